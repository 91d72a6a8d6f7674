/*
 * Keeps a per-permission request count in a private SharedPreferences file, with each permission's
 * name as the key. getDangerousPermissions lists the 24 permissions in a fixed order, which
 * callers use as IDs. Each getter and setter pair wraps the two private helpers with one
 * permission name. Instances share no memory, but they read and write the same preference file, so
 * a count set through one instance is read by any other.
 */
package com.zenvetia.permissionsmanager;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The dangerous permissions this manager knows, and how many times each has been requested. The
 * counts are kept in SharedPreferences under the permission's name; 0 means never asked.
 */
public class DangerousPermissions {
    /**
     * Renaming this file would leave the existing counts behind, and every getter would read 0
     * again.
     */
    private static final String PREF_NAME = "DangerousPermissions";

    private SharedPreferences mPref;

    public DangerousPermissions(Context aContext) {
        // MODE_PRIVATE limits the counts to this app.
        mPref = aContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A permission's index in this array is its ID in PermissionMain and PermissionNewMain.
     */
    public String[] getDangerousPermissions() {
        // A new array is built on each call, so a caller may change its copy freely; adding or
        // reordering entries shifts every ID after the change.
        return new String[] {
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.ADD_VOICEMAIL,
                Manifest.permission.USE_SIP,
                Manifest.permission.PROCESS_OUTGOING_CALLS,
                Manifest.permission.BODY_SENSORS,
                Manifest.permission.SEND_SMS,
                Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_WAP_PUSH,
                Manifest.permission.RECEIVE_MMS,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    private int getRequestTimes(String aPermission) {
        // A key that has never been written returns 0.
        return mPref.getInt(aPermission, 0);
    }

    private void setRequestTimes(String aPermission, int aTimes) {
        // apply() updates memory at once and writes to disk in the background, so a getter right
        // after a setter already sees the new count.
        mPref.edit().putInt(aPermission, aTimes).apply();
    }

    public int getReadCalendarRequestTimes() {
        // READ_CALENDAR is index 0 in getDangerousPermissions.
        return getRequestTimes(Manifest.permission.READ_CALENDAR);
    }

    public void setReadCalendarRequestTimes(int aTimes) {
        // Setters overwrite the count; to record one more request, the caller reads it, for
        // example 2, and stores 3.
        setRequestTimes(Manifest.permission.READ_CALENDAR, aTimes);
    }

    public int getWriteCalendarRequestTimes() {
        // WRITE_CALENDAR has its own key, index 1, apart from READ_CALENDAR's count.
        return getRequestTimes(Manifest.permission.WRITE_CALENDAR);
    }

    public void setWriteCalendarRequestTimes(int aTimes) {
        setRequestTimes(Manifest.permission.WRITE_CALENDAR, aTimes);
    }

    public int getCameraRequestTimes() {
        // CAMERA, index 2; 0 means it has never been asked for.
        return getRequestTimes(Manifest.permission.CAMERA);
    }

    public void setCameraRequestTimes(int aTimes) {
        setRequestTimes(Manifest.permission.CAMERA, aTimes);
    }

    public int getReadContactsRequestTimes() {
        // READ_CONTACTS is index 3.
        return getRequestTimes(Manifest.permission.READ_CONTACTS);
    }

    public void setReadContactsRequestTimes(int aTimes) {
        setRequestTimes(Manifest.permission.READ_CONTACTS, aTimes);
    }

    public int getWriteContactsRequestTimes() {
        // WRITE_CONTACTS is index 4, counted apart from READ_CONTACTS.
        return getRequestTimes(Manifest.permission.WRITE_CONTACTS);
    }

    public void setWriteContactsRequestTimes(int aTimes) {
        setRequestTimes(Manifest.permission.WRITE_CONTACTS, aTimes);
    }

    public int getGetAccountsRequestTimes() {
        // GET_ACCOUNTS is index 5.
        return getRequestTimes(Manifest.permission.GET_ACCOUNTS);
    }

    public void setGetAccountsRequestTimes(int aTimes) {
        setRequestTimes(Manifest.permission.GET_ACCOUNTS, aTimes);
    }

    public int getAccessFineLocationRequestTimes() {
        // ACCESS_FINE_LOCATION is index 6; asking for fine location does not change the coarse
        // count.
        return getRequestTimes(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public void setAccessFineLocationRequestTimes(int aTimes) {
        setRequestTimes(Manifest.permission.ACCESS_FINE_LOCATION, aTimes);
    }

    public int getAccessCoarseLocationRequestTimes() {
        // ACCESS_COARSE_LOCATION is index 7.
        return getRequestTimes(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public void setAccessCoarseLocationRequestTimes(int aTimes) {
        setRequestTimes(Manifest.permission.ACCESS_COARSE_LOCATION, aTimes);
    }

    public int getRecordAudioRequestTimes() {
        // RECORD_AUDIO is index 8.
        return getRequestTimes(Manifest.permission.RECORD_AUDIO);
    }

    public void setRecordAudioRequestTimes(int aTimes) {
        setRequestTimes(Manifest.permission.RECORD_AUDIO, aTimes);
    }

    public int getReadPhoneStateRequestTimes() {
        // READ_PHONE_STATE is index 9.
        return getRequestTimes(Manifest.permission.READ_PHONE_STATE);
    }

    public void setReadPhoneStateRequestTimes(int aTimes) {
        setRequestTimes(Manifest.permission.READ_PHONE_STATE, aTimes);
    }

    public int getCallPhoneRequestTimes() {
        // CALL_PHONE is index 10.
        return getRequestTimes(Manifest.permission.CALL_PHONE);
    }

    public void setCallPhoneRequestTimes(int aTimes) {
        setRequestTimes(Manifest.permission.CALL_PHONE, aTimes);
    }

    public int getReadCallLogRequestTimes() {
        // READ_CALL_LOG is index 11.
        return getRequestTimes(Manifest.permission.READ_CALL_LOG);
    }

    public void setReadCallLogRequestTimes(int aTimes) {
        setRequestTimes(Manifest.permission.READ_CALL_LOG, aTimes);
    }

    public int getWriteCallLogRequestTimes() {
        // WRITE_CALL_LOG is index 12.
        return getRequestTimes(Manifest.permission.WRITE_CALL_LOG);
    }

    public void setWriteCallLogRequestTimes(int aTimes) {
        setRequestTimes(Manifest.permission.WRITE_CALL_LOG, aTimes);
    }

    public int getAddVoicemailRequestTimes() {
        // ADD_VOICEMAIL is index 13.
        return getRequestTimes(Manifest.permission.ADD_VOICEMAIL);
    }

    public void setAddVoicemailRequestTimes(int aTimes) {
        setRequestTimes(Manifest.permission.ADD_VOICEMAIL, aTimes);
    }

    public int getUseSipRequestTimes() {
        // USE_SIP is index 14.
        return getRequestTimes(Manifest.permission.USE_SIP);
    }

    public void setUseSipRequestTimes(int aTimes) {
        setRequestTimes(Manifest.permission.USE_SIP, aTimes);
    }

    public int getProcessOutgoingCallsRequestTimes() {
        // PROCESS_OUTGOING_CALLS is index 15.
        return getRequestTimes(Manifest.permission.PROCESS_OUTGOING_CALLS);
    }

    public void setProcessOutgoingCallsRequestTimes(int aTimes) {
        setRequestTimes(Manifest.permission.PROCESS_OUTGOING_CALLS, aTimes);
    }

    public int getBodySensorsRequestTimes() {
        // BODY_SENSORS is index 16.
        return getRequestTimes(Manifest.permission.BODY_SENSORS);
    }

    public void setBodySensorsRequestTimes(int aTimes) {
        setRequestTimes(Manifest.permission.BODY_SENSORS, aTimes);
    }

    public int getSendSMSRequestTimes() {
        // SEND_SMS is index 17; each SMS permission keeps its own count.
        return getRequestTimes(Manifest.permission.SEND_SMS);
    }

    public void setSendSMSRequestTimes(int aTimes) {
        setRequestTimes(Manifest.permission.SEND_SMS, aTimes);
    }

    public int getReceiveSMSRequestTimes() {
        // RECEIVE_SMS is index 18.
        return getRequestTimes(Manifest.permission.RECEIVE_SMS);
    }

    public void setReceiveSMSRequestTimes(int aTimes) {
        setRequestTimes(Manifest.permission.RECEIVE_SMS, aTimes);
    }

    public int getReadSMSRequestTimes() {
        // READ_SMS is index 19.
        return getRequestTimes(Manifest.permission.READ_SMS);
    }

    public void setReadSMSRequestTimes(int aTimes) {
        setRequestTimes(Manifest.permission.READ_SMS, aTimes);
    }

    public int getReceiveWapPushRequestTimes() {
        // RECEIVE_WAP_PUSH is index 20.
        return getRequestTimes(Manifest.permission.RECEIVE_WAP_PUSH);
    }

    public void setReceiveWapPushRequestTimes(int aTimes) {
        setRequestTimes(Manifest.permission.RECEIVE_WAP_PUSH, aTimes);
    }

    public int getReceiveMMSRequestTimes() {
        // RECEIVE_MMS is index 21.
        return getRequestTimes(Manifest.permission.RECEIVE_MMS);
    }

    public void setReceiveMMSRequestTimes(int aTimes) {
        setRequestTimes(Manifest.permission.RECEIVE_MMS, aTimes);
    }

    public int getReadExternalStorageRequestTimes() {
        // READ_EXTERNAL_STORAGE is index 22.
        return getRequestTimes(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public void setReadExternalStorageRequestTimes(int aTimes) {
        // Any int is stored as given, including 0, which makes the permission look never asked
        // again.
        setRequestTimes(Manifest.permission.READ_EXTERNAL_STORAGE, aTimes);
    }

    public int getWriteExternalStorageRequestTimes() {
        // WRITE_EXTERNAL_STORAGE is the last entry, index 23.
        return getRequestTimes(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void setWriteExternalStorageRequestTimes(int aTimes) {
        // Like every setter, this writes only its own key and leaves the other counts untouched.
        setRequestTimes(Manifest.permission.WRITE_EXTERNAL_STORAGE, aTimes);
    }
}
