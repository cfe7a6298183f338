/*
 * Drives ServiceRiaz inside a Robolectric runner activity and checks what it hands to Android.
 * That covers dial and call intents, a text sent through the shadow SmsManager, a contact pick
 * whose result becomes an async event, the camera's output file, and device facts taken from Build
 * and secure settings. Setup builds the activity before the extension and empties the static event
 * list.
 */
package uk.selteza.gramscales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SmsManager;

import com.yoyogames.runner.RunnerJNILib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ServiceRiazTest {

    private RunnerActivity activity;
    private ServiceRiaz serviceRiaz;

    @Before
    public void startRunner() {
        activity = Robolectric.buildActivity(RunnerActivity.class).setup().get();
        serviceRiaz = new ServiceRiaz();
        RunnerJNILib.events.clear();
    }

    @Test
    public void dialOpensTheDialerOnlyWhenOneIsThere() {
        serviceRiaz.Phone_Call("0123");
        // With no dialer installed nothing is started, so the call checks for a handler first.
        assertNull(shadowOf(activity).getNextStartedActivity());

        IntentFilter filter = new IntentFilter(Intent.ACTION_DIAL);
        filter.addDataScheme("tel");
        OtherApps.install(activity, "com.example.dialer", filter);

        serviceRiaz.Phone_Call("0123");
        // The installed filter's tel scheme matches tel:0123, so the dial intent now resolves.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:0123"), dial.getData());
    }

    @Test
    public void callDirectCallsTheNumber() {
        // No app is installed here, yet Robolectric still records the start, since it only refuses
        // unresolved intents after checkActivities(true).
        serviceRiaz.Phone_Call_Direct("0123");
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:0123"), call.getData());
    }

    @Test
    public void textMessageIsSentToTheNumber() {
        serviceRiaz.PhoneMessage_Send("0123", "hello");
        // The shadow keeps the parameters of the last text sent.
        TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("0123", sent.getDestinationAddress());
        assertEquals("hello", sent.getText());
    }

    @Test
    public void pickedContactNumberIsReportedOnlyForAnOkContactResult() {
        serviceRiaz.Phone_SearchNum();
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, pick.intent.getType());
        // Request code 3 is what the result below must come back with.
        assertEquals(3, pick.requestCode);

        Uri contact = OtherApps.serveRow("com.example.contacts", ContactsContract.CommonDataKinds.Phone.NUMBER, "0987 654");
        Intent result = new Intent().setData(contact);
        // First a cancelled result with code 3, then an OK result with code 4 sent straight to
        // onActivityResult: neither may give an event.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, result);
        activity.onActivityResult(4, Activity.RESULT_OK, result);
        assertTrue(RunnerJNILib.events.isEmpty());

        // Only an OK result with code 3 reports, taking the number column of the row the URI
        // names.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, result);
        assertEquals(1, RunnerJNILib.events.size());
        assertEquals(70, RunnerJNILib.events.get(0).type);
        Map<String, String> event = RunnerJNILib.events.get(0).map;
        assertEquals("phone", event.get("type"));
        assertEquals("0987 654", event.get("number"));
    }

    @Test
    public void cameraSavesToTheExternalRoot() {
        serviceRiaz.CameraClass_Start("scan1");
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The name gets .jpg and sits at the external storage root, so scan1 gives the file URI of
        // <external>/scan1.jpg.
        assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "scan1.jpg")), output);
    }

    @Test
    public void deviceFacts() {
        ShadowBuild.setManufacturer("samsung");
        // An all-lower-case manufacturer comes back with a capital first letter, and an
        // all-capital one comes back unchanged.
        assertEquals("Samsung", serviceRiaz.getdeviceman());
        ShadowBuild.setManufacturer("LGE");
        assertEquals("LGE", serviceRiaz.getdeviceman());

        ShadowBuild.setModel("SM-G991B");
        assertEquals("SM-G991B", serviceRiaz.getdevicemodel());

        // The device name is expected from the secure setting bluetooth_name.
        Settings.Secure.putString(activity.getContentResolver(), "bluetooth_name", "Sam's phone");
        assertEquals("Sam's phone", serviceRiaz.getdevicename());
    }
}
