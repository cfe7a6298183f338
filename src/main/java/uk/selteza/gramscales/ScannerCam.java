/*
 * Connects the GameMaker runner to Android's camera, gallery picker and QR decoding. The launch
 * methods start another app's activity on RunnerActivity.CurrentActivity and return 1.0 or -1.0 at
 * once. The real outcome comes later in onActivityResult, which matches the request code and posts
 * a RunnerJNILib map with "type", "os" and a "path" or "data" entry as an async event. The camera
 * path is kept in the static PhotoPath from CameraAndroid_Start until its result is handled, so it
 * must be set before the camera returns.
 */
package uk.selteza.gramscales;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.yoyogames.runner.RunnerJNILib;

import java.io.File;

public class ScannerCam extends RunnerSocial {
    private static final int REQUEST_CODE_QR_SCAN = 49374;
    private static final int REQUEST_CAPTURE_QR_CODE = 1;
    static final int PICK_IMAGE_URI = 2;

    int MY_PERMISSIONS = 9;
    /**
     * Static, so the path written at camera launch is shared by every instance; a second launch
     * before the first result arrives overwrites it.
     */
    public static String PhotoPath = "" ;
    /**
     * Event kind handed to CreateAsynEventWithDSMap with every map this class posts.
     */
    int EVENT_OTHER_SOCIAL = 70;
    /**
     * Request code that tags the camera launch so onActivityResult can report PhotoPath for it.
     */
    int REQUEST_CODE_CAMERA = 100;

    public ScannerCam() {
        // A VmPolicy built with no detect calls turns off every VM-wide StrictMode check for the
        // process whenever a ScannerCam is constructed.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

    }

    /**
     * Returns 1.0 once the camera app is launched, not once a photo exists; the path is reported
     * later by onActivityResult. Any throw, such as getUriForFile finding no FileProvider with
     * this authority that covers the cache directory, leaves -1.0.
     */
    public double CameraAndroid_Start(String _DestPath, String _DestFile) {
        Log.i("yoyo", "Camera Success");
        double ret = -1.0;

        try {

            // The photo goes in the app's cache directory, e.g. _DestFile "shot.jpg" gives
            // <cache>/shot.jpg.
            String dir = RunnerActivity.CurrentActivity.getCacheDir().getAbsolutePath();


            File imgFile = new File(dir, _DestFile);


            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Stored before launch because onActivityResult reports this field rather than reading
            // anything from the returned Intent.
            PhotoPath= imgFile.getAbsolutePath();


            // The camera app writes the image through this content URI, whose authority is the
            // package name plus ".3glprovider".
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(RunnerActivity.CurrentActivity, RunnerActivity.CurrentActivity.getPackageName() + ".3glprovider", imgFile));



            Log.d("yoyo", "Starting using Path: " + dir + "  --  Name: " + _DestFile + "  -- Abs Path: " + PhotoPath  );

            RunnerActivity.CurrentActivity.startActivityForResult(intent, REQUEST_CODE_CAMERA);


            ret = 1.0;

        } catch (Exception e) {
            Log.d("yoyo", "Error taking photo: " + e.getMessage());
        }

        return ret;
    }

    /**
     * String.valueOf gives the directory as text, and would give "null" rather than throw if the
     * File were null; the two methods below work the same way.
     */
    public String Android_getExternalPath() {
        return String.valueOf(Environment.getExternalStorageDirectory());
    }

    public String Android_getDCIMPath() {
        return String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
    }

    public String Android_getPicturesPath() {
        return String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
    }

    /**
     * Nothing is launched and no event is posted when no app can handle the pick.
     */
    public void GalleryAndroid_Open() {

        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        // The type is set first: an app's pick filter names the type, so a bare pick matches none.
        photoPickerIntent.setType("image/*");
        // Ensure that there's an activity to handle the pick intent
        if (photoPickerIntent.resolveActivity(RunnerActivity.CurrentActivity.getPackageManager()) != null) {

            RunnerActivity.CurrentActivity.startActivityForResult(photoPickerIntent, PICK_IMAGE_URI);

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent handler sees every result before this class handles it.
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("yoyo","**** SCANNER **** resultCode = " + Integer.toString(resultCode));

        // Cancelled or failed results post no event, only the log line below.
        if (resultCode == Activity.RESULT_OK) {

            // Request codes 2, 100 and 49374 here must not collide with 3 used by Phone_GM.
            if (requestCode == PICK_IMAGE_URI) {

                // Each handled result builds a fresh map; its "type" value is what separates
                // Gallery, Camera and QRCode maps.
                int dsMapIndex = RunnerJNILib.jCreateDsMap(null, null, null);
                RunnerJNILib.DsMapAddString(dsMapIndex, "type", "Gallery");
                RunnerJNILib.DsMapAddString(dsMapIndex, "os", "Android");



                Uri selectedImageUri = data.getData();

                // The picked content URI is resolved to a file path; file.toString() gives that
                // same string back.
                File file = new File(getRealPathFromURI(selectedImageUri));

                RunnerJNILib.DsMapAddString(dsMapIndex, "path", file.toString());


                RunnerJNILib.CreateAsynEventWithDSMap(dsMapIndex, EVENT_OTHER_SOCIAL);

            }


            if (requestCode == REQUEST_CODE_CAMERA) {

                Log.d("yoyo", "**** SCANNER **** PhotoPath = " + PhotoPath);

                int dsMapIndex = RunnerJNILib.jCreateDsMap(null, null, null);
                RunnerJNILib.DsMapAddString(dsMapIndex, "type", "Camera");
                RunnerJNILib.DsMapAddString(dsMapIndex, "os", "Android");
                // The reported path is the one chosen at the latest CameraAndroid_Start.
                RunnerJNILib.DsMapAddString(dsMapIndex, "path", PhotoPath);
                RunnerJNILib.CreateAsynEventWithDSMap(dsMapIndex, EVENT_OTHER_SOCIAL);
            }

            if (requestCode == REQUEST_CODE_QR_SCAN) {
                // The scanner app returns the decoded text in the "SCAN_RESULT" extra.
                sendQRCodeEvent(data.getStringExtra("SCAN_RESULT"));
            }

        } else {
            Log.d("yoyo", "FOOKIN ERROR activity result not OK");
        }
    }


    /**
     * Reads the legacy DATA column of the first row. It falls back to the URI's own path when the
     * query returns null, no row, or no DATA value.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String result;
        // No projection is passed, so all columns come back and DATA is looked up by name.
        Cursor cursor = RunnerActivity.CurrentActivity.getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            result = contentUri.getPath();
        } else {
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            // moveToFirst is false on an empty cursor and idx is -1 when there is no DATA column;
            // both give null.
            result = cursor.moveToFirst() && idx != -1 ? cursor.getString(idx) : null;
            cursor.close();
        }
        return result != null ? result : contentUri.getPath();
    }

    /**
     * Returns 1.0 once the QR code in the image is read and reported, -1.0 when the file can't be
     * decoded or holds no code. _QRData is not used.
     */
    public double CameraAndroid_ScanQRCode_fromImage(String _imagepath , String _QRData) {
        double ret = -1.0;

        try {
            // decodeFile returns null for a missing or undecodable file, so getWidth throws and
            // the catch leaves -1.0.
            Bitmap bitmap = BitmapFactory.decodeFile(_imagepath);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // One ARGB int per pixel in row order with stride width; a 640x480 image needs 307200
            // entries.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

            RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
            // HybridBinarizer turns luminance into black and white; decode throws when it finds no
            // QR code, which the catch turns into -1.0.
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();

            // The event is posted before ret is set, so a 1.0 return always means a map was sent.
            sendQRCodeEvent(text);
            ret = 1.0;

        } catch (Exception e) {
            Log.d("yoyo", "Error reading QR code: " + e.getMessage());
        }

        return ret;
    }

    /**
     * Returns 1.0 once a QR scanner app is launched and -1.0 if starting it threw (no scanner app).
     */
    public double CameraAndroid_ScanQRCode() {
        double ret = -1.0;

        try {
            // Launched by action name, so any installed app registering this action handles it;
            // its result arrives in onActivityResult under REQUEST_CODE_QR_SCAN.
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            intent.putExtra("SCAN_MODE", "QR_CODE_MODE");

            RunnerActivity.CurrentActivity.startActivityForResult(intent, REQUEST_CODE_QR_SCAN);

            ret = 1.0;

        } catch (Exception e) {
            Log.d("yoyo", "Error starting QR scanner: " + e.getMessage());
        }

        return ret;
    }

    /**
     * Shared by the file decoder and the scanner-app result so both post the same map shape, with
     * the text under "data" rather than "path".
     */
    private void sendQRCodeEvent(String text) {
        int dsMapIndex = RunnerJNILib.jCreateDsMap(null, null, null);
        RunnerJNILib.DsMapAddString(dsMapIndex, "type", "QRCode");
        RunnerJNILib.DsMapAddString(dsMapIndex, "os", "Android");
        RunnerJNILib.DsMapAddString(dsMapIndex, "data", text);
        RunnerJNILib.CreateAsynEventWithDSMap(dsMapIndex, EVENT_OTHER_SOCIAL);
    }
}
