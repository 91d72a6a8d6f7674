/*
 * Shows the account login screen and starts the login flow before handing off to
 * CardHolderFragmentActivity. onCreate builds the login view, sets up the card groups in the
 * database, and adds a layout listener that shows or hides the URL field and the offline warning
 * as connectivity changes. On API 23 and later, onResume first makes sure the stored permission
 * flag is set, launching PermissionMain when it is not; onActivityResult then stores the outcome
 * and starts the login. accountLogin either blocks when online login is required and there is no
 * network, or auto-logs in a kept-signed-in user. mLoginListener handles progress, success and
 * per-code errors, and shares state through Global and PreferenceInfo.
 */
package com.zenvetia.bcr.worldcard.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.LoginUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.permissionsmanager.PermissionMain;
import com.zenvetia.permissionsmanager.PermissionsPref;
import com.zenvetia.permissionsmanager.PermissionsResult;
import com.zenvetia.wcc.AccountManagerV110;
import com.zenvetia.wcc.WccUtilV110;
import com.zenvetia.wcc.WebApiV110;
import com.zenvetia.wcc.wsmodel_v110.Account.WSAccount_v101;
import com.zenvetia.wcc.wsmodel_v110.Account.WSServerResult;

import java.util.ArrayList;

/**
 * Login entry activity; dialogs are created through the managed showDialog/onCreateDialog ids 60,
 * 61 and 70.
 */
public class WorldCard extends Activity
{
	/**
	 * Permission request configuration sent to PermissionMain; rebuilt on each checkPermissions
	 * call.
	 */
	private PermissionsPref mPermissionsPref;
	/**
	 * Result read back from PermissionMain in onActivityResult.
	 */
	private PermissionsResult mPermissionsResult;
	/**
	 * Request code that lets onActivityResult recognise the PermissionMain result.
	 */
	private final int PERMISSIONS_MANAGER_REQUESTCODE = 2011;
	
	/**
	 * Makes the offline dialog (id 70) appear once per loss of connectivity; set in
	 * onCreateDialog, cleared when the layout listener sees a connection again and in onDestroy.
	 */
	private boolean mIsOfflineDialogShowed = false;
	/**
	 * onActivityResult runs before the onResume that follows the return from PermissionMain; this
	 * flag lets that onResume skip a second accountLogin call.
	 */
	private boolean mLoginStartedFromPermissionResult = false;

	@Override
	@SuppressLint("HandlerLeak")
	public void onCreate(Bundle aIcicle)
	{
		// begin onCreate
		super.onCreate(aIcicle);

		// The same listener is passed to every login view and dialog, so all login paths report
		// through mLoginListener.
		setContentView(LoginUtility.getLoginView(this, mLoginListener));
		
		// permitAll removes every StrictMode thread check, so disk or network work done on the UI
		// thread by later calls is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		// Initialises languages only when the list exists and is empty; a null list skips this
		// step.
		if((Global.mSupportRecogLangName != null) && (Global.mSupportRecogLangName.size() == 0))
		{
			CommonUtility.initKernelSupportLanguage(this);			
		}
		
		// The first two group names are fixed strings, while the favorites and unverified names
		// come from localized resources.
		String defaultGroup = "All";
		String newGroup = "Unfiled";
		String newFavoriteGroup = getResources().getString(R.string.sql_database_group_favorites);
		String newEmptyGroup = getResources().getString(R.string.sql_database_group_unverified);
		
		WCXF_Utility.initGroupToDatabase(this, defaultGroup, newGroup, newFavoriteGroup, newEmptyGroup);
		
		// Warn the user when no SD card is mounted.
		if (!CommonUtility.hasMountedSDCard())
		{
			// Notify user that SD card is removed. (Error!)
			Toast.makeText(this, R.string.common_warning_no_sdcard, Toast.LENGTH_LONG).show();
		}
		
		  //註冊GlobalListener讓寬度發生變化時會自動重新計算
        final View activityRootView = findViewById(R.id.activityRoot);

        /*
         * 測量元件關鍵在於透過addOnGlobalLayoutListener它為View Observer
         * 它能夠監控所有影響佈局的變化，從而發出事件來觸發 OnGlobalLayout()
         */
        ViewTreeObserver vto = activityRootView.getViewTreeObserver();
        // Runs on every global layout pass, so connectivity is checked again whenever the layout
        // changes, not just once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                	
                	LinearLayout loginView = (LinearLayout)activityRootView.findViewById(R.id.AccountLogin_Login_Layout);
                	
    		    	EditText urlEditText = (EditText)loginView.findViewById(R.id.AccountLogin_URL_EditText);
    		    	if(CommonUtility.checkInternetConnection(WorldCard.this))
    		    	{
    		    		urlEditText.setVisibility(View.VISIBLE);
    		    		// Clearing the flag here means a later loss of connection will show the
    		    		// offline dialog again.
    		    		mIsOfflineDialogShowed = false;
    		    	}
    		    	else
    		    	{
    		    		urlEditText.setVisibility(View.GONE);
    		    	
    		    		// not show dialog if only allow online login
    		    		if(!mIsOfflineDialogShowed && !LoginUtility.isOnlyAllowedOnlineLogin(WorldCard.this))
    		    		{
    		    			// onCreateDialog sets mIsOfflineDialogShowed for id 70, so later
    		    			// layout passes do not request it again.
    		    			showDialog(70);
    		    		}

    		    	}
                }
        }); 
		
		// In debug builds the check runs only to record camera features in Global; otherwise a
		// device without Wi-Fi gets a toast and the activity finishes.
		if (CommonUtility.isDebug(this) == true)
			checkSupportHardware();
		else if (checkSupportHardware() == false)
		{
			toast(getString(R.string.this_is_unsupport_device_exit));
			finish();
		}
	}
	
	/**
	 * Builds three parallel lists where index i of each refers to the same permission, so all
	 * three must stay in the same order and length. The result comes back in onActivityResult
	 * under PERMISSIONS_MANAGER_REQUESTCODE.
	 */
	private void checkPermissions()
	{
		Log.d("20180206devloga", "checkPermissions()");
		ArrayList<String> tempPermission = new ArrayList<String>();
		ArrayList<String> tempDialogReasonString = new ArrayList<String>();
		ArrayList<String> tempDontAskAgainShowToast = new ArrayList<String>();
		tempPermission.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		tempPermission.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
		tempPermission.add(android.Manifest.permission.WRITE_CONTACTS);
		tempPermission.add(android.Manifest.permission.READ_CONTACTS);
		tempPermission.add(android.Manifest.permission.GET_ACCOUNTS);
		tempDialogReasonString.add(getResources().getString(R.string.Com_permissions_write_external_reason));
		tempDialogReasonString.add(getResources().getString(R.string.Com_permissions_read_external_reason));
		tempDialogReasonString.add(getResources().getString(R.string.Com_permissions_write_contacts_reason));
		tempDialogReasonString.add(getResources().getString(R.string.Com_permissions_read_contacts_reason));
		tempDialogReasonString.add(getResources().getString(R.string.Com_permissions_get_account_reason));			
		tempDontAskAgainShowToast.add(getResources().getString(R.string.Com_permissions_manual_write_external));
		tempDontAskAgainShowToast.add(getResources().getString(R.string.Com_permissions_manual_read_external));
		tempDontAskAgainShowToast.add(getResources().getString(R.string.Com_permissions_manual_write_contacts));
		tempDontAskAgainShowToast.add(getResources().getString(R.string.Com_permissions_manual_read_contacts));
		tempDontAskAgainShowToast.add(getResources().getString(R.string.Com_permissions_manual_get_account));

		mPermissionsPref = new PermissionsPref(tempPermission, 
											   tempDialogReasonString,
											   tempDontAskAgainShowToast,
											   true);
		Intent userMuti = new Intent();
		Bundle myBundle = new Bundle();
		// Passed as a Serializable extra under "PERMISSION_PREF", the key PermissionMain reads.
		myBundle.putSerializable("PERMISSION_PREF", mPermissionsPref);
		userMuti.putExtras(myBundle);
	
		userMuti.setClass(this, PermissionMain.class);
		startActivityForResult(userMuti, PERMISSIONS_MANAGER_REQUESTCODE);
	}

  /**
   * Get the screen size.
   * 
   * @param aDisplay
   * @return
   */
  @SuppressLint("NewApi")
  private Point getDisplaySize(Display aDisplay)
  {
    final Point point = new Point();
    // API 13 added Display.getSize; older versions fall back to the separate width and height
    // getters.
    if (Build.VERSION.SDK_INT >= 13)
    {
      aDisplay.getSize(point);
    }
    else
    {
      point.x = aDisplay.getWidth();
      point.y = aDisplay.getHeight();
    }
    return point;
  }
	
	

  /**
   * Show a long toast message.
   * 
   * @param aMessage
   */
  private void toast(String aMessage)
  {
    Toast.makeText(this, aMessage, Toast.LENGTH_LONG).show();
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Disconnects the native SDK and closes the WCXF database; the flag is reset so a new instance
    // starts without a shown offline dialog.
    JNISDK.Disconnect();
    mIsOfflineDialogShowed = false;
    WCXF_Utility.closeDatabase();
  }

	@Override
	public void onConfigurationChanged(Configuration aNewConfig)
	{
		super.onConfigurationChanged(aNewConfig);

		// This callback only runs for configuration changes the activity handles itself, so the
		// login view is rebuilt here instead of through a restart.
		setContentView(LoginUtility.getLoginView(this, mLoginListener));
	}

  @Override
  public boolean onKeyDown(int aKeyCode, KeyEvent aEvent)
  {
    // Back finishes the activity and still falls through to the default handling; search and menu
    // return true so their default actions are suppressed.
    if (aKeyCode == KeyEvent.KEYCODE_BACK)
    {
      finish();
    }
    else if (aKeyCode == KeyEvent.KEYCODE_SEARCH || aKeyCode == KeyEvent.KEYCODE_MENU)
    {
      return true;
    }

    return super.onKeyDown(aKeyCode, aEvent);

  }
  
  @Override
  protected void onResume()
  {
	  super.onResume();
	  
	Log.d("20180206devloga", "onResume()");
	  // Runtime permissions apply from API 23, so only there is the stored permission flag checked
	  // before login.
	  if(Build.VERSION.SDK_INT >= 23) 
	  {
			boolean hasPermissions = PreferenceInfo.getInstance().getPermissionsGranted(this);
			
			CommonUtility.stopAllService(this);
			
			Global.mIsInsertContact = false;
		
			Global.mIsMainCamera = false; 
			 
			// Three cases: permissions still missing starts the permission flow; a login already
			// started by onActivityResult only clears the flag; otherwise log in.
			if(!hasPermissions)
				checkPermissions();	
			else if(mLoginStartedFromPermissionResult)
				mLoginStartedFromPermissionResult = false;
			else
				accountLogin();
	  }
	  else
	  {
			CommonUtility.stopAllService(this);
			Global.mIsInsertContact = false;
		 
			Global.mIsMainCamera = false; 
			 
			accountLogin();	  
	  }
  }
  
	/**
	 * Id 60 gives the login dialog, 61 an indeterminate "connecting" progress dialog, 70 the
	 * offline warning; any other id returns null.
	 */
	protected Dialog onCreateDialog(int aID)
	{
		Dialog dialog = null;
		
		if (aID == 60)
			dialog = LoginUtility.getLoginDialog(this, mLoginListener);
		else if (aID == 61)
			dialog = ProgressDialog.show(this, null, getString(R.string.login_message_connecting), true);
		else if (aID == 70)
		{
			// Set while the dialog is built so the layout listener stops asking for it.
			mIsOfflineDialogShowed = true;
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.login) // set dialog title
			.setCancelable(false) // prevent back
			.setMessage(R.string.offline_login_warning_2) // dialog message
			.setPositiveButton(R.string.common_no_label, new DialogInterface.OnClickListener() //important: no is +
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			})
			.setNegativeButton(R.string.common_yes_label, null)
			.create();
		}
		
		return dialog;
	}
	
	private void accountLogin()
	{
  	AccountManagerV110 am = AccountManagerV110.getInstance(this);
  	WSAccount_v101 wsAccount = am.getAccountInfo();
  	// Points WebApiV110 at the stored cloud URL before any login call uses it.
  	if(wsAccount.CloudURL != null)
  		WebApiV110.updateBaseURL(wsAccount.CloudURL);
  			
		// online login only
		if(LoginUtility.isOnlyAllowedOnlineLogin(this))
		{
			// With online-only login and no network, a non-cancelable dialog appears and its
			// button finishes the activity.
			if(!CommonUtility.checkInternetConnection(this))
			{
				AlertDialog dialog = new AlertDialog.Builder(this).setMessage(R.string.login_error_first_login_no_network).setCancelable(false).setPositiveButton(R.string.common_done_label, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
					}
				}).show();
				return;
			}
		}
		// automatic login when kept signed in
		else if(CommonUtility.checkInternetConnection(this))
		{
  		// Auto-login happens only when there is a connection and keep-signed-in is set; otherwise
  		// nothing happens here and the user logs in through the view.
  		if (LoginUtility.isKeepSignIn(this)) 
  		{
  			String oldUsername = am.getOldAccountName();
  			LoginUtility.onlineLogin(this, oldUsername, wsAccount, this.mLoginListener, true);
  			return;
  		}
		}
	}

	private boolean checkSupportHardware()
	{
		
		if (this.hasRequiredFeature())
			return true;
		else
			return false;
	}

	/**
	 * The return value depends only on the Wi-Fi feature; rear camera and autofocus are stored in
	 * Global as a side effect. A null PackageManager returns false before Global is touched.
	 */
	private boolean hasRequiredFeature()
	{
		PackageManager pm = getPackageManager();
		boolean hasRearCam = false, hasAutoFocus = false;

		if (pm == null)
			return false;

		// hasRearCam
		hasRearCam = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
		// hasAutoFocus
		hasAutoFocus = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
		
		boolean hasWifi = pm.hasSystemFeature(PackageManager.FEATURE_WIFI);

		Global.mHasRearCam = hasRearCam;
		Global.mHasAutoFocus = hasAutoFocus;
		
		return hasWifi;
	}
	
	private LoginUtility.OnLoginListener mLoginListener = new LoginUtility.OnLoginListener()
	{
		@Override
		public void onBegin()
		{
			// Dialog 61 is the progress dialog; onEnd and onError remove it.
			showDialog(61);
		}
		
		@Override
		public void onEnd()
		{
			removeDialog(61);
		}
		
		@Override
		public void onSuccess()
		{
			// Creates a fresh card model owned by the last account name and clears the banned flag
			// before going to the card holder screen.
			CommonUtility.initCardModel();
			CommonUtility.getCardModel().mWCCardInfo.mOwnerName = AccountManagerV110.getInstance(WorldCard.this).getOldAccountName();
			
			PreferenceInfo pi = PreferenceInfo.getInstance();
			pi.saveAccountIsBanned(WorldCard.this, false);
				
			Global.mPhotoMode = 2000;
			// The fragment index is reset only when Global.mOnlineLogin is false.
			if(Global.mOnlineLogin == false)
				Global.CURRENT_FRAGMENT = 0;
			
			// Saves the checkbox state from the current login view as the keep-signed-in
			// preference read by accountLogin.
			CheckBox saveButton = (CheckBox)findViewById(R.id.AccountLogin_KeepMeSignedIn_Toggle);	
			Boolean isChecked = saveButton.isChecked();
			if (isChecked != null)
			{
				LoginUtility.setKeepSignIn(WorldCard.this, isChecked);
			}
		
			Global.mIsFirstLogin = true;
			CommonUtility.startActivity(WorldCard.this, CardHolderFragmentActivity.class, true);
			
		}
		
		@Override
		public void onError(int aErrorCode, String aErrorMessage)
		{
			// The progress dialog is removed first so every error branch below starts with it
			// gone.
			removeDialog(61);
			switch (aErrorCode) 
			{
				case -5020:
					toast(getString(R.string.login_error_not_support));
					break;
				case -5013:
				case -183:
				case -181:
				case -180:
					toast(WccUtilV110.translateRetCode(WorldCard.this, aErrorCode));
					break;
				case -5010:
				{
					// Confirming with "Yes" runs RemoveAllLocalDataAndLoginTask with the stored
					// account and last account name; "No" only closes the dialog.
					AlertDialog dialog = new AlertDialog.Builder(WorldCard.this).setTitle(R.string.login).setMessage(R.string.login_error_server_is_different).setNegativeButton(R.string.common_yes_label, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							AccountManagerV110 am = AccountManagerV110.getInstance(WorldCard.this);
							WSAccount_v101 wsAccount = am.getAccountInfo();
							String oldUsername = am.getOldAccountName();
						
							LoginUtility.RemoveAllLocalDataAndLoginTask task = new LoginUtility.RemoveAllLocalDataAndLoginTask(WorldCard.this, oldUsername, wsAccount, mLoginListener, true, false);
							task.execute(true);
						}
						
					}).setPositiveButton(R.string.common_no_label, null).show();
					break;
				}
				case -5002:
					 {
						 // Shows the server text with the code appended, for example "Timeout,
						 // errorCode = -5002"; an empty or null message uses the translated code
						 // instead.
						 if(aErrorMessage != null && aErrorMessage.length() > 0)
							 toast(aErrorMessage + ", errorCode = " + aErrorCode);
						 else
							 toast(WccUtilV110.translateRetCode(WorldCard.this, aErrorCode));
						 
						 EditText accountEdit = (EditText)findViewById(R.id.AccountLogin_Account_EditText);
						 EditText passwordEdit = (EditText)findViewById(R.id.AccountLogin_Password_EditText);
						 EditText urlEdit = (EditText)findViewById(R.id.AccountLogin_URL_EditText);
						 
						 String account = accountEdit.getText().toString();
						 String password = passwordEdit.getText().toString();
						 String url = urlEdit.getText().toString();
						 
						 // The offline-login dialog is offered only when the entered account,
						 // password and URL pass isParamValid.
						 if (LoginUtility.isParamValid(account, password, url, this, WorldCard.this)) 
						 {
							 AccountManagerV110 am = AccountManagerV110.getInstance(WorldCard.this);
							 
							 // The new account reuses the stored IV; the URL gets a trailing
							 // slash, so "host/api" becomes "host/api/" and "host/api/" stays the
							 // same.
							 final WSAccount_v101 wsAccount = am.makeWSAccount(account, password, am.getAccountInfo().IV);
							 wsAccount.CloudURL = url.endsWith("/") ? url : url + "/";
							 
							 AlertDialog.Builder builder = new AlertDialog.Builder(WorldCard.this);
							 builder.setTitle(R.string.login);
							 builder.setMessage(R.string.offline_login_warning);
							 builder.setPositiveButton(R.string.common_no_label, null);
							 // As in dialog 70, "Yes" is the negative button; it starts offline
							 // login with the account built above.
							 builder.setNegativeButton(R.string.common_yes_label, new DialogInterface.OnClickListener() 
							 {
									@Override
									public void onClick(DialogInterface dialog, int which) 
									{
										LoginUtility.offlineLogin(WorldCard.this, wsAccount, mLoginListener);
									}
							 });
										
							 builder.show();
						 }
						 
						 break;
					 }
				case -10:
					toast(WccUtilV110.translateRetCode(WorldCard.this, aErrorCode));
					break;
				case 0:
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(WorldCard.this);
					builder.setTitle(R.string.login);
					// A null server message falls back to the "server not connectable" text;
					// otherwise the server text is shown.
					if (aErrorMessage == null)
						builder.setMessage(R.string.login_error_server_not_connectable);
					else
						builder.setMessage(aErrorMessage);
					builder.setPositiveButton(R.string.common_done_label, null);
					builder.show();
					break;
				}
				case 1:
					break;
				case 2:
					if(mMessageHandler != null) 
					{
						// Sends the message text through mMessageHandler, which shows it as a
						// toast when it is not empty.
						mMessageHandler.obtainMessage(R.id.udm_connect_finish, 0, 0, aErrorMessage).sendToTarget();
					}
					break;
				case 11:
					// Only sets the Global flag here; no dialog is shown.
					Global.mIsShowChangePasswdDlg = true;
					break; 
				default:
					toast(WccUtilV110.translateRetCode(WorldCard.this, aErrorCode));
					break;
			}
		}

		@Override
		public void onError(WSServerResult aWsServerResult)
		{
			Log.i("Zenvetia", "onError wsServerResult.RetCode=" + aWsServerResult.RetCode);
			// client time differs from server time and needs adjusting
			if (aWsServerResult.RetCode == -300)
			{
				String errMsg = getString(R.string.login_error_client_time_need_adjust, aWsServerResult.CurrentServerTimeUTC);
				Toast.makeText(WorldCard.this, WccUtilV110.getErrorMsg(errMsg, aWsServerResult.RetCode), Toast.LENGTH_LONG).show();
			}
			else
			{
				onError(aWsServerResult.RetCode, aWsServerResult.Desc);
			}
		}
		
	};
	
	/**
	 * Created during field initialisation on the UI thread, so messages run on that thread; only
	 * udm_connect_finish is handled.
	 */
	public Handler mMessageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message aMessage)
		{
			int what = aMessage.what;
			if (what == R.id.udm_connect_finish)
			{
				String getMessage = (String) aMessage.obj;
				if (getMessage != null && (getMessage.length() > 0))
				{
					toast(getMessage);
				}
			}
		}
	};
	
	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData)
	{
		super.onActivityResult(aRequestCode, aResultCode, aData);
		switch(aRequestCode)
		{
			case PERMISSIONS_MANAGER_REQUESTCODE:
				// A null result or a status other than 0 leaves the permission flag unset, so the
				// next onResume launches PermissionMain again.
				if(aData != null)
				{
					int Success = aData.getExtras().getInt("ActivityPermissionsResultStatus");
					switch(Success)
					{
						case 0:
						{	
							mPermissionsResult = (PermissionsResult) aData.getSerializableExtra("PermissionsResultStatus");
							boolean isAllGranted = true;
							// A single denied entry among the first mRequestNumber results makes
							// isAllGranted false.
							for(int i = 0; i < mPermissionsResult.mRequestNumber; ++i)
							{
								if(! mPermissionsResult.mIsGranted.get(i))
									isAllGranted = false;
								Log.d("20151207devLog", "mPermissionsResult.mManifestPermission.get(" + i + "): " +  mPermissionsResult.mManifestPermission.get(i));
								Log.d("20151207devLog", "mPermissionsResult.mHasRequest.get(" + i + "): " + String.valueOf(mPermissionsResult.mHasRequest.get(i)));
								Log.d("20151207devLog", "mPermissionsResult.mIsGranted.get(" + i + "): " + String.valueOf(mPermissionsResult.mIsGranted.get(i)));
							}
							PreferenceInfo.getInstance().setPermissionsGranted(this, isAllGranted);
							if(isAllGranted)
							{
								// Set before accountLogin so the onResume that follows this
								// callback does not log in a second time.
								mLoginStartedFromPermissionResult = true;
								accountLogin();
							}
							else
								finish();
								
							break;
						}
					}
				}
				break;
		}
		
	}

}
