/*
 * Starts the runner activity under Robolectric, makes the three extensions and prints what a few
 * of their calls return. It then launches the camera and feeds a RESULT_OK back through the
 * activity, as Android would.
 */
package uk.selteza.gramscales;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the game runner under Robolectric: starts its activity, creates the extensions, calls them
 * and hands the camera's result back as Android would. Run with: mvn test -Dtest=RunnerExample
 */
@RunWith(RobolectricTestRunner.class)
public class RunnerExample {

    @Test
    public void run() {
        // The activity is built first, since its onCreate empties the extension list and publishes
        // itself as the current activity.
        RunnerActivity activity = Robolectric.buildActivity(RunnerActivity.class).setup().get();
        ScannerCam scannerCam = new ScannerCam();
        ServiceRiaz serviceRiaz = new ServiceRiaz();
        WebViewEmbed webViewEmbed = new WebViewEmbed();

        System.out.println("WebView_Init -> " + webViewEmbed.WebView_Init(0, 0));
        System.out.println("WebView_Create -> " + webViewEmbed.WebView_Create("https://example.com/", 0, 400, 999, 0));
        // Runs what the calls above queued on the main looper before the created flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("WebView_IsCreated -> " + webViewEmbed.WebView_IsCreated());
        System.out.println("getdeviceman -> " + serviceRiaz.getdeviceman());

        System.out.println("CameraAndroid_Start -> " + scannerCam.CameraAndroid_Start("", "photo.jpg"));
        // This is null, and so throws a NullPointerException here, if the camera call started
        // nothing for a result.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        System.out.println("camera app started: " + camera.getAction());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
    }
}
