/*
 * Walks a caller-supplied list of permissions one at a time and reports the outcome through the
 * caller's Handler. An internal Handler drives the loop: each step records a (requested, granted)
 * pair and posts a message that advances mCounts and re-enters permissionsManager. Once the index
 * passes the end, a finish message makes goBack send a PermissionsResult to the caller.
 * Permissions missing from the DangerousPermissions list count as granted without a request; the
 * rest are checked, may get a rationale dialog, and are requested from the Activity held in
 * mContext, while a per-permission request counter kept by DangerousPermissions decides whether
 * the dont-ask-again toast appears.
 */
package com.zenvetia.permissionsmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * The Context passed in must be an Activity, because it is cast to Activity for rationale checks
 * and requests. Android delivers permission answers to that Activity, so
 * onRequestPermissionsResult here runs only if the Activity forwards its own callback to this
 * object.
 */
public class PermissionNewMain implements ActivityCompat.OnRequestPermissionsResultCallback {
	
	//private class variable
	private Context mContext;
	/**
	 * Receives the single final report from goBack, tagged with the caller's own what code.
	 */
	private Handler mCalleUserHandler;
	private int mCallFinishID;
	/**
	 * The rationale and dont-ask-again lists are read at index mCounts, in step with this list, so
	 * they need an entry at every position that reaches a dialog or toast.
	 */
	private ArrayList<String> mUserPermissions = null;
	private ArrayList<String> mDialogRationaleString = null;
	private ArrayList<String> mDontAskAgainString = null;
	private ArrayList<String> mPackagePermissions = null;
	private String[] mGetDangerousPermissions;
	/**
	 * Parallel lists filled by setResultData, one pair per processed permission in list order;
	 * when a denied necessary permission ends the run early, they are shorter than
	 * mUserPermissions.
	 */
	private ArrayList<Boolean> mHasRequest;
	private ArrayList<Boolean> mIsGranted;
	private PermissionsResult mPermissionsResult;
	private DangerousPermissions mDangerousPermissions;
	/**
	 * Loop driver: every step ends by posting to this handler instead of calling the next step
	 * directly.
	 */
	private Handler mPermissionMainActivityHandler;
	
	//private const variable 
	private final int PERMISSIONS_REQUEST_CODE = 2000;
	private final int BELOW_MARSHMALLOW = 0;
	
	//private tool variable 
	private int mCounts = 0;
	/**
	 * When true, the first denial ends the whole run instead of moving on to the next permission.
	 */
	private boolean mIsNecessary = false;
	/**
	 * Set when the current permission's stored request count is zero; onRequestPermissionsResult
	 * then raises that count by one. It stays true once set.
	 */
	private boolean mIsFirst = false;
	
	
	public PermissionNewMain(Context aContext, Handler aCalleUserHandler, int aCallFinishID) {
		
		//App
		mContext = aContext;
		
		//Callsite
		mCalleUserHandler = aCalleUserHandler;
		mCallFinishID = aCallFinishID;	
		
		// Must run before any step, since the result lists, the dangerous list and the loop
		// handler are all created here.
		init();
	}
	
	public void setUserPermission(ArrayList<String> aUserPermissions) {
		mUserPermissions = aUserPermissions;
	}
	
	public void setDialogRationaleString(ArrayList<String> aDialogRationaleString) {
		mDialogRationaleString = aDialogRationaleString;
	}
	
	public void setDontAskAgainString(ArrayList<String> aDontAskAgainString) {
		mDontAskAgainString = aDontAskAgainString;
	}
	
	public void setIsNecessary(boolean aIsNecessary) {
		mIsNecessary = aIsNecessary;
	}
	
	/**
	 * Returns false and does nothing when the list is null or empty; otherwise it starts the first
	 * step, and the outcome arrives later on the caller's Handler.
	 */
	public boolean startAskPermissions() {
		boolean isStart = false;
		if(mUserPermissions != null && mUserPermissions.size() > 0) {
			permissionsManager();
			isStart = true;
		}
		return isStart;
	}
	
	private void init() {
		mHasRequest = new ArrayList<Boolean>();
		mIsGranted = new ArrayList<Boolean>();
		mDangerousPermissions = new DangerousPermissions(mContext);
		mGetDangerousPermissions = mDangerousPermissions.getDangerousPermissions();
		// Handler() with no Looper argument binds to the looper of the thread that runs the
		// constructor, so every step runs on that thread, one message at a time.
		mPermissionMainActivityHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == R.id.permissionsManager_next_permissions){
					// mCounts is the index of the permission being handled and is advanced only
					// here, before re-entering, so the next step sees the following entry.
					mCounts++;
					permissionsManager();
				}else if(msg.what == R.id.permissionsManager_permissions_request_finish){
					goBack(PermissionsResult.onActivityPermissionsResultStatus.DONE);
				}
				super.handleMessage(msg);
			}   
        };
	}
	
	private void permissionsManager(){
		// Example: with two permissions, mCounts 0 and 1 are processed, and at mCounts 2 the
		// finish message is posted.
		if(mUserPermissions.size() > mCounts){
			// A permission absent from the dangerous list needs no runtime request, so it is
			// recorded as not requested but granted.
			if(checkIsNormalPermissions(mCounts)){
				setResultData(false, true);
				callHandlerNextPermissions();
			}else{
				checkPermissions(mUserPermissions.get(mCounts));
			}
		}else{
			Message wsg = new Message();
			wsg.what = R.id.permissionsManager_permissions_request_finish;
			mPermissionMainActivityHandler.sendMessage(wsg);
		}
	}
	
	private void setResultData(boolean aHasRequest, boolean aIsGranted){
		mHasRequest.add(aHasRequest);
		mIsGranted.add(aIsGranted);
	}
	
	/**
	 * Linear scan with an exact string match; any match marks the permission as dangerous.
	 */
	private boolean checkIsNormalPermissions(int aCounts){
		boolean isNormalPermissions = true;
		for(int i=0; i<mGetDangerousPermissions.length; i++){
			if(mGetDangerousPermissions[i].equals(mUserPermissions.get(aCounts))){
				isNormalPermissions = false;
			}
		}
		
		return isNormalPermissions;
	}	
	
	/**
	 * For BELOW_MARSHMALLOW, msg.obj stays null and only arg1 carries the status.
	 */
	private void goBack(int aActivityPermissionsResultStatus) {
		Bundle myBundle = new Bundle();
		Intent myI = new Intent();
		Message msg = new Message();
		
		switch(aActivityPermissionsResultStatus){
			case PermissionsResult.onActivityPermissionsResultStatus.BELOW_MARSHMALLOW:
				myBundle.putInt("ActivityPermissionsResultStatus", aActivityPermissionsResultStatus);
				myI.putExtras(myBundle);
				break;
			case PermissionsResult.onActivityPermissionsResultStatus.DONE:
				// The request number is the count of recorded pairs. Example: INTERNET (not
				// dangerous) gives (false, true) and a granted CAMERA gives (true, true), so the
				// number is 2.
				mPermissionsResult =  new PermissionsResult(mUserPermissions,mHasRequest, mIsGranted, mHasRequest.size());
				msg.obj = mPermissionsResult;
				myBundle.putInt("ActivityPermissionsResultStatus", aActivityPermissionsResultStatus); 
				myBundle.putSerializable("PermissionsResultStatus", mPermissionsResult);
				myI.putExtras(myBundle);
				break;
		}
		msg.arg1 = aActivityPermissionsResultStatus;
		msg.what = mCallFinishID;
		
		mCalleUserHandler.sendMessage(msg);
	}
	
	// The permission ID is the index of the permission in mGetDangerousPermissions
	private int getPermissionID(String aPermissions){
		// Keeps the last matching index and returns 0 when nothing matches. Callers reach this
		// only with a permission already found in the list.
		int ID = 0;
		for(int i=0; i<mGetDangerousPermissions.length; i++){
			if(mGetDangerousPermissions[i].equals(aPermissions)){
				ID = i;
			}
		}
		return ID;
	}
	
	private int getPermissionsPreferences(int aPermissionsID){
		int aTimes = 0;
		// The case numbers must follow the order of the array from getDangerousPermissions,
		// because the ID is an index into it; for example, index 2 reads the camera counter. Any
		// ID outside 0 to 23 yields 0.
		switch(aPermissionsID){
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
				aTimes = mDangerousPermissions.getAccessFineLocationRequestTimes();
				break;
			case 7:
				aTimes = mDangerousPermissions.getAccessCoarseLocationRequestTimes();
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
				aTimes = mDangerousPermissions.getProcessOutgoingCallsRequestTimes();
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
				aTimes = mDangerousPermissions.getReadExternalStorageRequestTimes();
				break;
			case 23:
				aTimes = mDangerousPermissions.getWriteExternalStorageRequestTimes();
				break;
		}

		return aTimes;
	}
	
	private void setPermissionsPreferences(int aPermissionsID, int aTimes){
		// Uses the same index-to-counter mapping as getPermissionsPreferences; IDs outside 0 to 23
		// change nothing.
		switch(aPermissionsID){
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
				mDangerousPermissions.setAccessFineLocationRequestTimes(aTimes);
				break;
			case 7:
				mDangerousPermissions.setAccessCoarseLocationRequestTimes(aTimes);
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
				mDangerousPermissions.setProcessOutgoingCallsRequestTimes(aTimes);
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
				mDangerousPermissions.setReadExternalStorageRequestTimes(aTimes);
				break;
			case 23:
				mDangerousPermissions.setWriteExternalStorageRequestTimes(aTimes);
				break;
		}
	}
	
	private void getAppManifest(){
		
		PackageManager pm = mContext.getPackageManager();
		PackageInfo info;
		try {
			info = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_PERMISSIONS);
			String[] packagePermissions = info.requestedPermissions;
			
			if (packagePermissions != null) {
		        for (int j = 0; j < packagePermissions.length; j++) {
		           mPackagePermissions.add(packagePermissions[j]);
		        }
		    } else {
		        Log.d("20151126PermissionsLog", info.packageName + ": no permissions");
		    }
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}	
	
	private void checkPermissions(final String aPermissions){
		// A permission that is already granted skips the request and is recorded as requested and
		// granted.
		if ((ContextCompat.checkSelfPermission(mContext, aPermissions) != PackageManager.PERMISSION_GRANTED)) {
			// Rationale case: the dialog shows the text at mCounts followed by the permission
			// name. OK issues the request, whose answer comes back through
			// onRequestPermissionsResult, and Cancel records a denial and moves on. The return
			// keeps the toast and direct request below from also running.
			if (ActivityCompat.shouldShowRequestPermissionRationale((Activity)mContext, aPermissions)) {
               showMessageOKCancel(mDialogRationaleString.get(mCounts) + aPermissions,
                       new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions((Activity) mContext,
                                   new String[]{aPermissions},
                                   PERMISSIONS_REQUEST_CODE);
						}
				   },
                   new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callHandlerNextPermissions();
							setResultData(true, false);
						}
				   });
               return;
            }    
			
			// [0] is the permission's index and [1] its stored request count. A count of zero
			// marks a first request; any other count shows the dont-ask-again text before asking
			// again.
			int[] TempPermissionsIdAndRequestPreferencesTimes = getPermissionsIdAndRequestPreferencesTimes();
			if(TempPermissionsIdAndRequestPreferencesTimes[1] == 0){
				mIsFirst = true;
			}
			
			if(TempPermissionsIdAndRequestPreferencesTimes[1] != 0)
				Toast.makeText(mContext, mDontAskAgainString.get(mCounts), Toast.LENGTH_SHORT).show();
			
			ActivityCompat.requestPermissions((Activity) mContext, new String[]{aPermissions}, PERMISSIONS_REQUEST_CODE);                  
		}else{
			setResultData(true, true);
			callHandlerNextPermissions();
		}
	}
	
	/**
	 * Both values refer to the permission at mCounts, so this must be called while mCounts still
	 * points at the permission being requested.
	 */
	private int[] getPermissionsIdAndRequestPreferencesTimes(){
		int[] PermissionsIDAndRequestTimes = new int[2];
		PermissionsIDAndRequestTimes[0] = getPermissionID(mUserPermissions.get(mCounts));
		PermissionsIDAndRequestTimes[1] = getPermissionsPreferences(PermissionsIDAndRequestTimes[0]);
		
		return PermissionsIDAndRequestTimes;
	}
	
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        // Not cancelable, so the user has to press one of the two buttons and the sequence
        // continues through one of the listeners.
        new AlertDialog.Builder(mContext)
                .setMessage(message)
                .setPositiveButton(mContext.getString(R.string.permissionsManager_confirm), okListener)
                .setNegativeButton(mContext.getString(R.string.permissionsManager_cancel), cancelListener)
                .setCancelable(false)
                .show();
    }
	
	/**
	 * sendMessage only queues the message; the next step runs later on the handler's thread, after
	 * the current callback returns.
	 */
	private void callHandlerNextPermissions(){
		Message wsg = new Message();
		wsg.what = R.id.permissionsManager_next_permissions;
		mPermissionMainActivityHandler.sendMessage(wsg);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only request code 2000 is handled; answers with any other code are ignored.
		switch (requestCode) {
		case PERMISSIONS_REQUEST_CODE:
			int[] TempPermissionsIdAndRequestPreferencesTimes = getPermissionsIdAndRequestPreferencesTimes();
			
			// The counter update comes before the grant check, so it is stored whether the user
			// allows or denies.
			if(mIsFirst)
				setPermissionsPreferences(TempPermissionsIdAndRequestPreferencesTimes[0] ,TempPermissionsIdAndRequestPreferencesTimes[1] + 1);  
			
			// Only the first result is read, since each request asks for a single permission. If
			// grantResults is empty, neither branch runs, so nothing is recorded and no message is
			// posted.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setResultData(true, true);
				callHandlerNextPermissions();
			} else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
				setResultData(true, false);
				// Necessary mode: a denial posts finish at once, so the later permissions are
				// never processed.
				if(mIsNecessary){
					Message wsg = new Message();
					wsg.what = R.id.permissionsManager_permissions_request_finish;
					mPermissionMainActivityHandler.sendMessage(wsg);
				}else{
					callHandlerNextPermissions();
				}
			}
			break;
		}
	}
}
