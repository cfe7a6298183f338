/*
 * Drives ScannerCam inside a Robolectric runner activity. Each test calls an extension method,
 * takes the intent it started for a result, replays the other app's answer through receiveResult
 * and checks the single async event the native bridge recorded. Setup builds a fresh activity,
 * then the extension, and empties the static event list, so onlyEvent sees only the current test's
 * event. Picks are answered by OtherApps, and QR images are drawn with ZXing.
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
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.yoyogames.runner.RunnerJNILib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;
import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ScannerCamTest {

    private RunnerActivity activity;
    private ScannerCam scannerCam;

    @Before
    public void startRunner() {
        // Built before the extension because the activity's onCreate empties the extension list.
        activity = Robolectric.buildActivity(RunnerActivity.class).setup().get();
        scannerCam = new ScannerCam();
        // The event list is static and outlives each test, so it is emptied here.
        RunnerJNILib.events.clear();
    }

    private IntentForResult started() {
        // Consumes the oldest recorded start. It is null when nothing was started, which is how a
        // launch that should not happen is checked.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private Map<String, String> onlyEvent() {
        // Exactly one event, of type 70, is expected for each reported result.
        assertEquals(1, RunnerJNILib.events.size());
        assertEquals(70, RunnerJNILib.events.get(0).type);
        return RunnerJNILib.events.get(0).map;
    }

    @Test
    public void photoIsReportedWithItsCachePathUnlessCancelled() {
        // The test expects 1 for a started camera, and only the second argument appears in the
        // expected URI and path.
        assertEquals(1.0, scannerCam.CameraAndroid_Start("ignored", "shot.jpg"), 0);
        IntentForResult camera = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(100, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The camera gets a content URI under the app's own provider authority, ending in the file
        // name, rather than a file URI.
        assertEquals("uk.selteza.gramscales.3glprovider", output.getAuthority());
        assertEquals("shot.jpg", output.getLastPathSegment());

        // Both results carry null data, so the path checked below must come from the name given at
        // start. The cancelled result must report nothing.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertTrue(RunnerJNILib.events.isEmpty());

        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Map<String, String> event = onlyEvent();
        assertEquals("Camera", event.get("type"));
        assertEquals("Android", event.get("os"));
        // For shot.jpg the expected path is the cache directory with /shot.jpg appended.
        assertEquals(new File(activity.getCacheDir(), "shot.jpg").getAbsolutePath(), event.get("path"));
    }

    @Test
    public void galleryOpensOnlyWithAnAppAndReportsTheDataColumn() throws Exception {
        scannerCam.GalleryAndroid_Open();
        // With no app able to pick images, nothing is started.
        assertNull(started());

        IntentFilter filter = new IntentFilter(Intent.ACTION_PICK);
        filter.addDataType("image/*");
        OtherApps.install(activity, "com.example.gallery", filter);

        scannerCam.GalleryAndroid_Open();
        IntentForResult pick = started();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        // The picked row holds the file path in the data column, and that value is what the event
        // must report.
        Uri picked = OtherApps.serveRow("com.example.gallery", MediaStore.Images.ImageColumns.DATA, "/sdcard/DCIM/cat.jpg");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Map<String, String> event = onlyEvent();
        assertEquals("Gallery", event.get("type"));
        assertEquals("Android", event.get("os"));
        assertEquals("/sdcard/DCIM/cat.jpg", event.get("path"));

        // a picker whose provider has no file path column: the URI's own path is reported
        RunnerJNILib.events.clear();
        Uri document = OtherApps.serveRow("com.example.documents", MediaStore.Images.ImageColumns.DISPLAY_NAME, "cat.jpg");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(document));
        assertEquals(document.getPath(), onlyEvent().get("path"));
    }

    @Test
    public void storagePathsAreTheDevicesDirectories() {
        assertEquals(Environment.getExternalStorageDirectory().toString(), scannerCam.Android_getExternalPath());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString(), scannerCam.Android_getDCIMPath());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString(), scannerCam.Android_getPicturesPath());
    }

    @Test
    public void qrScannerAppIsStartedAndItsResultReported() {
        assertEquals(1.0, scannerCam.CameraAndroid_ScanQRCode(), 0);
        IntentForResult scan = started();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        assertEquals("QR_CODE_MODE", scan.intent.getStringExtra("SCAN_MODE"));
        assertEquals(49374, scan.requestCode);

        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "hello"));
        Map<String, String> event = onlyEvent();
        assertEquals("QRCode", event.get("type"));
        assertEquals("Android", event.get("os"));
        assertEquals("hello", event.get("data"));
    }

    @Test
    public void withoutAScannerAppTheScanGivesMinusOne() {
        // Makes starting an intent that no installed app resolves fail, as on a device, so the
        // missing scanner app must give -1.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals(-1.0, scannerCam.CameraAndroid_ScanQRCode(), 0);
    }

    @Test
    public void qrCodeInAnImageIsReadAndAnImageWithoutOneIsRefused() throws Exception {
        // Draws the code's modules black on white into a 200 by 200 image. The image is written as
        // PNG so the method gets a real file path.
        BitMatrix matrix = new QRCodeWriter().encode("https://example.com/q", BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File withCode = new File(activity.getCacheDir(), "code.png");
        ImageIO.write(image, "png", withCode);
        assertEquals(1.0, scannerCam.CameraAndroid_ScanQRCode_fromImage(withCode.getPath(), "unused"), 0);
        Map<String, String> event = onlyEvent();
        assertEquals("QRCode", event.get("type"));
        assertEquals("https://example.com/q", event.get("data"));

        RunnerJNILib.events.clear();
        File blank = new File(activity.getCacheDir(), "blank.png");
        // A new TYPE_INT_RGB image is all black, so it holds no code. A file that does not exist
        // is refused too, and neither may report anything.
        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", blank);
        assertEquals(-1.0, scannerCam.CameraAndroid_ScanQRCode_fromImage(blank.getPath(), "unused"), 0);
        assertEquals(-1.0, scannerCam.CameraAndroid_ScanQRCode_fromImage(new File(activity.getCacheDir(), "none.png").getPath(), "unused"), 0);
        assertTrue(RunnerJNILib.events.isEmpty());
    }
}
