/*
 * Gives the runner one object for phone, SMS, camera and device-info calls. The forwarding methods
 * hand each request to one of three inner helpers created with the instance. Phone_GM dials, calls
 * or opens a contact picker, and from its onActivityResult posts the chosen number as a runner
 * async event. PhoneMessage sends an SMS and CameraClass starts a capture into external storage.
 * The device getters read Build fields or a secure setting directly.
 */
package uk.selteza.gramscales;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SmsManager;

import com.yoyogames.runner.RunnerJNILib;

import java.io.File;

public class ServiceRiaz {

    /**
     * Phone_GM's onActivityResult is where contact-pick results become events.
     */
    Phone_GM mPhone_GM = new Phone_GM();
    CameraClass mCameraClass = new CameraClass();
    PhoneMessage mPhoneMessage = new PhoneMessage();

    public void PhoneMessage_Send(String _phoneno , String _Message){
            mPhoneMessage.PhoneMessage_Send(_phoneno , _Message);
    }
    public void Phone_Call(String _phoneno){
        mPhone_GM.Phone_Call(_phoneno);
    }
    public void Phone_Call_Direct(String _phoneno){
        mPhone_GM.Phone_Call_Direct(_phoneno);
    }
    public void Phone_SearchNum(){
        mPhone_GM.Phone_SearchNum();
    }
    /**
     * Forwards the bare name; CameraClass adds the directory and the .jpg extension.
     */
    public void CameraClass_Start(String _Destination){    mCameraClass.CameraClass_Start(_Destination);  }

    public String getExternalPath() {
        return Environment.getExternalStorageDirectory().toString();
    }

    public String getdevicemodel() {
        return Build.MODEL;
    }


    public String getdevicename() {
        // Reads the "bluetooth_name" secure setting; Settings.Secure.getString returns null when
        // the device has no such entry.
        return   Settings.Secure.getString(RunnerActivity.CurrentActivity.getContentResolver(), "bluetooth_name");
    }


    public String getdeviceman() {
        String manufacturer = Build.MANUFACTURER;
        return capitalize(manufacturer);
    }


    /**
     * Only the first character changes: null or "" give "", "HTC" is returned as is, and "samsung"
     * becomes "Samsung".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    private class Phone_GM extends RunnerSocial {

        int EVENT_OTHER_SOCIAL = 70;

        public void Phone_Call(String _phoneno){

            // ACTION_DIAL only opens the dialer with the number filled in, e.g. "123" becomes
            // tel:123; the user still places the call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + _phoneno));

            // Skipped silently when no dialer app resolves.
            if (intent.resolveActivity(RunnerActivity.CurrentActivity.getPackageManager()) != null) {
                RunnerActivity.CurrentActivity.startActivity(intent);
            }
        }

        static final int PICK_CONTACT_REQUEST = 3;
        public void Phone_Call_Direct(String _phoneno){
            // ACTION_CALL places the call straight away and needs the CALL_PHONE permission;
            // startActivity throws SecurityException without it, and there is no resolve check
            // here.
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + _phoneno));
            RunnerActivity.CurrentActivity.startActivity(intent);
        }
        public void Phone_SearchNum() {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    Uri.parse("content://contacts"));
            // setType clears the data URI set by the constructor, so the picker is chosen by the
            // phone-number content type alone.
            intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            RunnerActivity.CurrentActivity.startActivityForResult(intent, PICK_CONTACT_REQUEST);
        }


        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

            // Only successful contact-pick results are handled; any other request code is ignored
            // here.
            if (requestCode == PICK_CONTACT_REQUEST && resultCode == Activity.RESULT_OK) {
                // Get the URI of the selected contact
                Uri contactUri = data.getData();
                // Get the contact's phone number
                String[] projection = { ContactsContract.CommonDataKinds.Phone.NUMBER };
                Cursor cursor = RunnerActivity.CurrentActivity.getContentResolver().query(contactUri, projection, null, null, null);
                // Reads the first row of the single-column NUMBER projection.
                cursor.moveToFirst();
                int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String phoneNumber = cursor.getString(column);
                cursor.close();




                // Generate List sending event back to GameMaker
                int dsMapIndex = RunnerJNILib.jCreateDsMap(null, null, null);
                RunnerJNILib.DsMapAddString(dsMapIndex, "type", "phone");
                // Posted with type "phone" and the number string exactly as the contacts provider
                // stores it.
                RunnerJNILib.DsMapAddString(dsMapIndex, "number", phoneNumber);

                RunnerJNILib.CreateAsynEventWithDSMap(dsMapIndex, EVENT_OTHER_SOCIAL);


            }
        }


    }

    private class PhoneMessage
    {
        public void PhoneMessage_Send(String _phoneno , String _Message){
            // Null sent and delivery intents mean no confirmation comes back; sending needs the
            // SEND_SMS permission.
            SmsManager.getDefault().sendTextMessage(_phoneno, null, _Message, null, null);
        }
    }

    private class CameraClass
    {
        public void CameraClass_Start(String _Destination) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            File outputDir = new File(getExternalPath());
            // E.g. _Destination "scan" gives <external storage root>/scan.jpg.
            File outputFile = new File(outputDir, _Destination + ".jpg");

            Uri outputFileUri = Uri.fromFile(outputFile);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);


                // Started with startActivity, not for a result, so no event reports when the photo
                // is saved.
                RunnerActivity.CurrentActivity.startActivity(intent);




        }


    }



}
