/*
 * Runs a one-at-a-time permission request flow for the permission list handed in through the
 * launching intent, then returns per-permission results to the caller through setResult. onCreate
 * reads the settings in init, and permissionsManager examines the entry at index mCounts. Each
 * finished step posts a next message to the Handler, which increments mCounts and calls
 * permissionsManager again, until the list is exhausted or a required permission is denied; a
 * finish message then makes goBack pack the results and close the activity. Permissions not in the
 * dangerous list are recorded as granted without asking, while dangerous ones are checked,
 * explained in a dialog when a rationale is due, and requested through ActivityCompat. A
 * per-permission request count kept by DangerousPermissions decides whether a don't-ask-again
 * toast appears and is raised after a first request.
 */
package com.zenvetia.permissionsmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Implements the callback interface so the system's answer to each
 * ActivityCompat.requestPermissions call arrives in onRequestPermissionsResult, which records it
 * and continues the flow.
 */
public class PermissionMain extends Activity implements
        ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Request code passed with every requestPermissions call; onRequestPermissionsResult only acts
     * on results carrying this value.
     */
    private final int PERMISSIONS_REQUEST_CODE = 2000;
    /**
     * Status value that the finish message hands to goBack; it selects the branch that returns the
     * full PermissionsResult.
     */
    private final int BELOW_MARSHMALLOW = 0;
    /**
     * Index of the permission being handled in mUserPermissions, also used to pick the matching
     * rationale and don't-ask-again text; it only advances in the Handler's next-permission
     * branch.
     */
    private int mCounts = 0;
    /**
     * Copied from the preferences; when true, the first denial from the system's request ends the
     * whole flow instead of moving on.
     */
    private boolean mIsNecessary = false;
    // Permissions Preference setting
    private boolean mIsFirst = false;
    /**
     * Receives the next and finish messages; it is created in onCreate after init and before the
     * first call to permissionsManager, so no step posts to it earlier.
     */
    private Handler mPermissionMainActivityHandler;
    /**
     * Dangerous permission names from DangerousPermissions; the position of a name in this array
     * is the ID used by the request-count switches.
     */
    private String[] mGetDangerousPermissions;
    /**
     * Permissions to process, in order, taken from the preferences object.
     */
    private ArrayList<String> mUserPermissions;
    private PermissionsPref mPermissionsPref;
    private DangerousPermissions mDangerousPermissions;
    /**
     * Filled only by getAppManifest.
     */
    private ArrayList<String> mPackagePermissions;
    /**
     * Indexed by mCounts, so this list and the next must have an entry at every position of
     * mUserPermissions that reaches the rationale dialog or the toast, or get throws
     * IndexOutOfBoundsException.
     */
    private ArrayList<String> mDialogRationaleString;
    private ArrayList<String> mDontAskAgainString;
    /**
     * Parallel result lists, one entry appended per completed permission in processing order:
     * whether the permission went through the request check, and whether it ended up granted.
     */
    private ArrayList<Boolean> mHasRequest;
    private ArrayList<Boolean> mIsGranted;
    /**
     * Built in goBack from the permission list and both result lists, then returned to the caller
     * as a Serializable extra.
     */
    private PermissionsResult mPermissionsResult;

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_main_layout);

        init();

        // ====== 用Handler來判斷先後順序 ======
        mPermissionMainActivityHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // Posting messages instead of calling permissionsManager directly makes each step
                // run after the current callback (dialog click or permission result) returns, so a
                // result recorded after posting is already in the lists when the next step starts.
                if (msg.what == R.id.permissionsManager_next_permissions) {

                    // This is the only place mCounts changes, so the result callback still sees
                    // the index of the permission that was requested.
                    mCounts = mCounts + 1;
                    permissionsManager();


                } else if (msg.what == R.id.permissionsManager_permissions_request_finish) {

                    // Status 0 returns the collected results; goBack then finishes the activity.
                    goBack(BELOW_MARSHMALLOW);

                }

                super.handleMessage(msg);

            }
        };
        // ====== 用Handler來判斷先後順序 ======

        // Start checking the requested permissions one by one
        if (mUserPermissions != null && mUserPermissions.size() > 0)
            permissionsManager();

    }

    /**
     * Initialization
     */
    private void init() {

        mPackagePermissions = new ArrayList<String>();
        mDialogRationaleString = new ArrayList<String>();
        mDontAskAgainString = new ArrayList<String>();
        // The result lists start empty for this run and receive one entry per permission whose
        // handling completes.
        mHasRequest = new ArrayList<Boolean>();
        mIsGranted = new ArrayList<Boolean>();

        // The launching intent must carry a PermissionsPref under PERMISSION_PREF; without it
        // getSerializableExtra returns null and the next line throws NullPointerException.
        mPermissionsPref = (PermissionsPref) getIntent().getSerializableExtra(
                "PERMISSION_PREF");
        // The activity keeps references to the preference object's lists rather than copies.
        mUserPermissions = mPermissionsPref.mManifestPermission;

        mDialogRationaleString = mPermissionsPref.mDialogRationaleString;
        mDontAskAgainString = mPermissionsPref.mDontAskAgainString;
        mIsNecessary = mPermissionsPref.mIsNecessary;

        // DangerousPermissions gets this activity as its context and supplies both the dangerous
        // name list and the stored request counts.
        mDangerousPermissions = new DangerousPermissions(
                PermissionMain.this);
        mGetDangerousPermissions = mDangerousPermissions.getDangerousPermissions();
    }

    /**
     * Permission manager
     */
    private void permissionsManager() {

        // mCounts equal to the list size means every entry was handled: with two permissions,
        // after two next messages mCounts is 2, the test fails and the flow finishes.
        if (mUserPermissions.size() > mCounts) {

            // Check Normal or Dangerous permissions
            if (checkIsNormalPermissions(mCounts)) {

                // Non-dangerous permissions are recorded as not requested but granted and are
                // skipped without asking the system.
                setResultData(false, true);
                callHandlerNextPermissions();

            } else {

                checkPermissions(mUserPermissions.get(mCounts));

            }

        } else {

            // Finishing also goes through the Handler, so goBack runs after the current step
            // returns.
            Message wsg = new Message();
            wsg.what = R.id.permissionsManager_permissions_request_finish;
            mPermissionMainActivityHandler.sendMessage(wsg);

        }

    }

    /**
     * Set Permissions Result Data
     *
     * @param aHasRequest
     * @param aIsGranted
     */
    private void setResultData(boolean aHasRequest, boolean aIsGranted) {
        // Both lists grow together, keeping index i of each aligned with the i-th processed
        // permission.
        mHasRequest.add(aHasRequest);
        mIsGranted.add(aIsGranted);
    }

    /**
     * Check Is Normal Permissions or not
     *
     * @param aCounts
     * @return
     */
    private boolean checkIsNormalPermissions(int aCounts) {

        // A permission counts as normal unless it exactly matches, by case-sensitive equals, one
        // entry of the dangerous list; the loop checks every entry.
        boolean isNormalPermissions = true;

        for (int i = 0; i < mGetDangerousPermissions.length; i++) {

            if (mGetDangerousPermissions[i].equals(mUserPermissions
                    .get(aCounts)))
                isNormalPermissions = false;

        }

        return isNormalPermissions;
    }

    /**
     * aActivityPermissionsResultStatus: 0 == Back with Permissions String Array
     * aActivityPermissionsResultStatus: 1 == Back with Empty Permissions String
     * Array
     *
     * @param aActivityPermissionsResultStatus
     */
    private void goBack(int aActivityPermissionsResultStatus) {

        // Whatever the status, the Intent returns with RESULT_OK; status 1 carries only the status
        // int, and other values return an Intent with no extras.
        Bundle myBundle = new Bundle();
        Intent myI = new Intent();
        switch (aActivityPermissionsResultStatus) {

            case BELOW_MARSHMALLOW:

                // The count passed is the number of processed entries, which can be below the list
                // size: with three permissions and mIsNecessary set, denying the second leaves two
                // entries in each result list and a count of 2.
                mPermissionsResult = new PermissionsResult(mUserPermissions,
                        mHasRequest, mIsGranted, mHasRequest.size());
                myBundle.putInt("ActivityPermissionsResultStatus",
                        aActivityPermissionsResultStatus);
                myBundle.putSerializable("PermissionsResultStatus",
                        mPermissionsResult);
                myI.putExtras(myBundle);

                break;

            case 1:

                myBundle.putInt("ActivityPermissionsResultStatus",
                        aActivityPermissionsResultStatus);
                myI.putExtras(myBundle);

                break;

            default:

                break;
        }

        setResult(RESULT_OK, myI);
        finish();

    }

    /**
     * Get Permission ID
     *
     * @param aPermissions
     * @return
     */
    private int getPermissionID(String aPermissions) {
        // Returns the index of the last matching entry, or 0 when nothing matches, the same value
        // as the first entry's index; callers only pass permissions already classed as dangerous.
        int ID = 0;
        for (int i = 0; i < mGetDangerousPermissions.length; i++) {
            if (mGetDangerousPermissions[i].equals(aPermissions))
                ID = i;
        }
        return ID;
    }

    /**
     * Get Permissions Preferences
     *
     * @param aPermissionsID
     * @return
     */
    private int getPermissionsPreferences(int aPermissionsID) {
        int aTimes = 0;
        // Each case number must equal the position of the matching name in
        // getDangerousPermissions(); an ID outside 0 to 23 leaves the count at 0.
        switch (aPermissionsID) {

            case 0:
                aTimes = mDangerousPermissions.getReadCalendarRequestTimes();
                break;
            case 1:
                aTimes = mDangerousPermissions.getWriteCalendarRequestTimes();
                break;
            case 2:
                aTimes = mDangerousPermissions.getCameraRequestTimes();
                break;
            case 3:
                aTimes = mDangerousPermissions.getReadContactsRequestTimes();
                break;
            case 4:
                aTimes = mDangerousPermissions.getWriteContactsRequestTimes();
                break;
            case 5:
                aTimes = mDangerousPermissions.getGetAccountsRequestTimes();
                break;
            case 6:
                aTimes = mDangerousPermissions
                        .getAccessFineLocationRequestTimes();
                break;
            case 7:
                aTimes = mDangerousPermissions
                        .getAccessCoarseLocationRequestTimes();
                break;
            case 8:
                aTimes = mDangerousPermissions.getRecordAudioRequestTimes();
                break;
            case 9:
                aTimes = mDangerousPermissions.getReadPhoneStateRequestTimes();
                break;
            case 10:
                aTimes = mDangerousPermissions.getCallPhoneRequestTimes();
                break;
            case 11:
                aTimes = mDangerousPermissions.getReadCallLogRequestTimes();
                break;
            case 12:
                aTimes = mDangerousPermissions.getWriteCallLogRequestTimes();
                break;
            case 13:
                aTimes = mDangerousPermissions.getAddVoicemailRequestTimes();
                break;
            case 14:
                aTimes = mDangerousPermissions.getUseSipRequestTimes();
                break;
            case 15:
                aTimes = mDangerousPermissions
                        .getProcessOutgoingCallsRequestTimes();
                break;
            case 16:
                aTimes = mDangerousPermissions.getBodySensorsRequestTimes();
                break;
            case 17:
                aTimes = mDangerousPermissions.getSendSMSRequestTimes();
                break;
            case 18:
                aTimes = mDangerousPermissions.getReceiveSMSRequestTimes();
                break;
            case 19:
                aTimes = mDangerousPermissions.getReadSMSRequestTimes();
                break;
            case 20:
                aTimes = mDangerousPermissions.getReceiveWapPushRequestTimes();
                break;
            case 21:
                aTimes = mDangerousPermissions.getReceiveMMSRequestTimes();
                break;
            case 22:
                aTimes = mDangerousPermissions
                        .getReadExternalStorageRequestTimes();
                break;
            case 23:
                aTimes = mDangerousPermissions
                        .getWriteExternalStorageRequestTimes();
                break;

        }

        return aTimes;
    }

    /**
     * Set Permission Times to preference
     *
     * @param aPermissionsID
     * @param aTimes
     */
    private void setPermissionsPreferences(int aPermissionsID, int aTimes) {
        // Uses the same index mapping as getPermissionsPreferences; an ID outside 0 to 23 stores
        // nothing.
        switch (aPermissionsID) {

            case 0:
                mDangerousPermissions.setReadCalendarRequestTimes(aTimes);
                break;
            case 1:
                mDangerousPermissions.setWriteCalendarRequestTimes(aTimes);
                break;
            case 2:
                mDangerousPermissions.setCameraRequestTimes(aTimes);
                break;
            case 3:
                mDangerousPermissions.setReadContactsRequestTimes(aTimes);
                break;
            case 4:
                mDangerousPermissions.setWriteContactsRequestTimes(aTimes);
                break;
            case 5:
                mDangerousPermissions.setGetAccountsRequestTimes(aTimes);
                break;
            case 6:
                mDangerousPermissions
                        .setAccessFineLocationRequestTimes(aTimes);
                break;
            case 7:
                mDangerousPermissions
                        .setAccessCoarseLocationRequestTimes(aTimes);
                break;
            case 8:
                mDangerousPermissions.setRecordAudioRequestTimes(aTimes);
                break;
            case 9:
                mDangerousPermissions.setReadPhoneStateRequestTimes(aTimes);
                break;
            case 10:
                mDangerousPermissions.setCallPhoneRequestTimes(aTimes);
                break;
            case 11:
                mDangerousPermissions.setReadCallLogRequestTimes(aTimes);
                break;
            case 12:
                mDangerousPermissions.setWriteCallLogRequestTimes(aTimes);
                break;
            case 13:
                mDangerousPermissions.setAddVoicemailRequestTimes(aTimes);
                break;
            case 14:
                mDangerousPermissions.setUseSipRequestTimes(aTimes);
                break;
            case 15:
                mDangerousPermissions
                        .setProcessOutgoingCallsRequestTimes(aTimes);
                break;
            case 16:
                mDangerousPermissions.setBodySensorsRequestTimes(aTimes);
                break;
            case 17:
                mDangerousPermissions.setSendSMSRequestTimes(aTimes);
                break;
            case 18:
                mDangerousPermissions.setReceiveSMSRequestTimes(aTimes);
                break;
            case 19:
                mDangerousPermissions.setReadSMSRequestTimes(aTimes);
                break;
            case 20:
                mDangerousPermissions.setReceiveWapPushRequestTimes(aTimes);
                break;
            case 21:
                mDangerousPermissions.setReceiveMMSRequestTimes(aTimes);
                break;
            case 22:
                mDangerousPermissions
                        .setReadExternalStorageRequestTimes(aTimes);
                break;
            case 23:
                mDangerousPermissions
                        .setWriteExternalStorageRequestTimes(aTimes);
                break;

        }
    }

    /**
     * Collects the permissions requested in the app's manifest
     */
    private void getAppManifest() {

        // Appends every permission the app declares in PackageInfo.requestedPermissions to
        // mPackagePermissions; a null array only logs, and a missing package only prints the stack
        // trace, leaving the list unchanged.
        PackageManager pm = getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(this.getPackageName(),
                    PackageManager.GET_PERMISSIONS);

            // Get Permissions
            String[] packagePermissions = info.requestedPermissions;

            if (packagePermissions != null) {
                for (int j = 0; j < packagePermissions.length; j++) {
                    mPackagePermissions.add(packagePermissions[j]);
                }

            } else {
                Log.d("PermissionMainLog", info.packageName
                        + ": no permissions");

            }

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();

        }
    }

    /**
     * Check Permissions
     *
     * @param aPermissions
     */
    private void checkPermissions(final String aPermissions) {

        // An already granted permission is recorded as requested and granted, and the flow moves
        // on without showing anything.
        if (ContextCompat.checkSelfPermission(PermissionMain.this,
                aPermissions) != PackageManager.PERMISSION_GRANTED) {

            // When a rationale is due, the dialog shows the rationale entry at the same index as
            // the permission.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    PermissionMain.this, aPermissions)) {

                showMessageOKCancel(
                        mDialogRationaleString.get(mCounts),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Accepting requests this single permission; the outcome arrives
                                // in onRequestPermissionsResult, which records it and advances.
                                ActivityCompat
                                        .requestPermissions(
                                                PermissionMain.this,
                                                new String[]{aPermissions},
                                                PERMISSIONS_REQUEST_CODE);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                // The next message is only queued here, so the denial below is
                                // appended before the Handler moves on; this cancel path ignores
                                // mIsNecessary and continues with the next permission.
                                callHandlerNextPermissions();
                                setResultData(true, false);

                            }
                        });

            } else {

                // Without a rationale, the stored count tells a first request from a repeated one:
                // a count of 0 sets mIsFirst so onRequestPermissionsResult stores 1, and on a
                // later run the count 1 shows the toast before requesting again.
                int[] TempPermissionsIdAndRequestPreferencesTimes = getPermissionsIdAndRequestPreferencesTimes();
                if (TempPermissionsIdAndRequestPreferencesTimes[1] == 0) {
                    mIsFirst = true;
                }
                if (TempPermissionsIdAndRequestPreferencesTimes[1] != 0) {
                    Toast.makeText(PermissionMain.this, mDontAskAgainString.get(mCounts), Toast.LENGTH_SHORT).show();
                }
                ActivityCompat.requestPermissions(PermissionMain.this,
                        new String[]{aPermissions},
                        PERMISSIONS_REQUEST_CODE);

            }

        } else {

            setResultData(true, true);
            callHandlerNextPermissions();

        }

    }

    /**
     * Get Permissions Id And Request Preferences Times
     *
     * @return
     */
    private int[] getPermissionsIdAndRequestPreferencesTimes() {

        // Index 0 holds the permission's position in the dangerous list and index 1 its stored
        // request count; both derive from mCounts, so the pair refers to the permission currently
        // being handled.
        int[] PermissionsIDAndRequestTimes = new int[2];

        PermissionsIDAndRequestTimes[0] = getPermissionID(mUserPermissions
                .get(mCounts));
        PermissionsIDAndRequestTimes[1] = getPermissionsPreferences(PermissionsIDAndRequestTimes[0]);

        return PermissionsIDAndRequestTimes;
    }

    /**
     * Warning Message
     *
     * @param aMessage
     * @param okListener
     */
    private void showMessageOKCancel(String aMessage,
                                     DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        // Not cancelable, so the dialog closes only through a button, and one of the two listeners
        // keeps the flow moving.
        new AlertDialog.Builder(PermissionMain.this,
                android.R.style.Theme_DeviceDefault_Dialog)
                .setMessage(aMessage)
                .setPositiveButton(
                        getString(R.string.permissionsManager_confirm),
                        okListener)
                .setNegativeButton(
                        getString(R.string.permissionsManager_cancel),
                        cancelListener).setCancelable(false).show();
    }

    /**
     * Check Next Permission for Handler
     */
    private void callHandlerNextPermissions() {
        // A step that completes without ending the flow ends here; the Handler then increments
        // mCounts and processes the next entry.
        Message wsg = new Message();
        wsg.what = R.id.permissionsManager_next_permissions;
        mPermissionMainActivityHandler.sendMessage(wsg);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE:
                // mCounts has not moved since the request, so this recomputes the ID and count of
                // the permission just asked for.
                int[] TempPermissionsIdAndRequestPreferencesTimes = getPermissionsIdAndRequestPreferencesTimes();

                // Only when mIsFirst is set is the stored count raised by one, for example from 0
                // to 1.
                if (mIsFirst) {
                    setPermissionsPreferences(
                            TempPermissionsIdAndRequestPreferencesTimes[0],
                            TempPermissionsIdAndRequestPreferencesTimes[1] + 1);
                }
                // An empty grantResults matches neither branch, so nothing is recorded and no
                // message is posted.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setResultData(true, true);
                    callHandlerNextPermissions();

                } else if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_DENIED) {

                    setResultData(true, false);

                    // With mIsNecessary the denial ends the flow early, and goBack returns only
                    // the entries recorded so far.
                    if (mIsNecessary) {
                        Message wsg = new Message();
                        wsg.what = R.id.permissionsManager_permissions_request_finish;
                        mPermissionMainActivityHandler.sendMessage(wsg);
                    } else {

                        callHandlerNextPermissions();

                    }

                }

                break;
            default:
                break;
        }
        // The results are also passed on to the Activity implementation after this handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
