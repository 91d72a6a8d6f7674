/*
 * Builds and drives the account login and change-password screens. A tap on login validates the
 * form and then takes one of three routes: online login, offline login against the stored
 * encrypted credentials, or a task that wipes local data before logging in as a different account.
 * Online login checks the Wi-Fi-only preference, queries the server version on a worker thread,
 * and for login type 1 first lists servers so one can be picked. The shared response callback then
 * saves the account, login time and server GUID and fetches global and custom-field settings.
 * Outcomes reach OnLoginListener or OnChangePasswordListener, some of them from worker threads.
 */
package com.zenvetia.bcr.worldcard.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.main.OnlineHelpActivity;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.toolbox.AesClipher;
import com.zenvetia.toolbox.Util;
import com.zenvetia.wcc.AccountManagerV110;
import com.zenvetia.wcc.RestHelperV110;
import com.zenvetia.wcc.WccUtilV110;
import com.zenvetia.wcc.WebApiV110;
import com.zenvetia.wcc.wsmodel_v110.Account.WSAccount;
import com.zenvetia.wcc.wsmodel_v110.Account.WSAccount_v101;
import com.zenvetia.wcc.wsmodel_v110.Account.WSResetPassword;
import com.zenvetia.wcc.wsmodel_v110.Account.WSServerResult;
import com.zenvetia.wcc.wsmodel_v110.Account.WSServerResultV11;
import com.zenvetia.wcc.wsmodel_v110.Base.WSDateTime;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;
import com.zenvetia.wcc.wsmodel_v110.Base.WSResult;
import com.zenvetia.wcc.wsmodel_v110.Server.WSVersionResult;
import com.zenvetia.wcc.wsmodel_v150.ADAccount.WSADServerResult;
import com.zenvetia.wcc.wsmodel_v150.ADAccount.WSMultiADServerResult;

import java.util.Date;

/**
 * Every member is static. Most login state is kept in the private "ACCOUNT_PREF" shared
 * preferences, plus the three static password fields used by the change-password view.
 */
public class LoginUtility {


    /// Define constant value
    public static final String SETTINGS_KEY_KEEP_LOGIN = "SETTINGS_KEY_KEEP_LOGIN";
    /**
     * Holds the server GUID from the last successful online login. The login callback compares a
     * new response against it, and an empty value means none has been saved yet.
     */
    public static final String SETTINGS_LAST_SERVER_GUID = "SETTINGS_LAST_SERVER_GUID";
    /**
     * Holds the wall-clock milliseconds of the last successful online login. isAllowOfflineMode
     * measures the offline allowance from it, and -1 is returned when nothing has been saved.
     */
    public static final String SETTINGS_LAST_LOGIN_TIME = "SETTINGS_LAST_LOGIN_TIME";
	
	/// 紀錄目前登入帳號中所選的服務器版本
	public static final String SETTINGS_KEY_SERVER_VERSION = "SETTINGS_KEY_SERVER_VERSION"; 
	/**
	 * Stored as an int. The login view reads it to set the radio buttons, and onlineLoginAction
	 * reads it to choose between the server-list path and the direct login path.
	 */
	public static final String SETTINGS_KEY_LOGIN_TYPE = "SETTINGS_KEY_LOGIN_TYPE"; 
	
	// Use to get data
	private static EditText edtOldPasswd = null;
	/**
	 * Each call to getChangePasswdView reassigns these fields. The listeners of every
	 * change-password view created so far read whatever the fields hold at the time.
	 */
	private static EditText edtNewPasswd = null;
	private static EditText edtNewPasswdAgain = null;
	/**
	 * Create a login widget.
	 * @param aActivity
	 * @param listener
	 * @return The layout of login widget.
	 */
	public static View getLoginView(final Activity aActivity, final OnLoginListener listener) {
		LayoutInflater inflater = (LayoutInflater) aActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
		// Inflated without a parent, so the caller decides where it goes; getLoginDialog uses it
		// as the dialog content.
		LinearLayout loginLayout = (LinearLayout) inflater.inflate(R.layout.account_login, null);
		if (loginLayout == null) {
			loginLayout = null;
		} else {
			// Only the help button, the version text and the radio group are null-checked below.
			// The other views must exist in the layout.
			final EditText accountEdit = (EditText) loginLayout.findViewById(R.id.AccountLogin_Account_EditText);		
			final EditText passwordEdit = (EditText) loginLayout.findViewById(R.id.AccountLogin_Password_EditText);
			final EditText urlEdit = (EditText) loginLayout.findViewById(R.id.AccountLogin_URL_EditText);
			final Button loginButton = (Button) loginLayout.findViewById(R.id.AccountLogin_Login_Button);
			final Button clearButton = (Button) loginLayout.findViewById(R.id.AccountLogin_Clear_Button);
			final CheckBox keepLoginButton = (CheckBox) loginLayout.findViewById(R.id.AccountLogin_KeepMeSignedIn_Toggle);
			final Button HelpButton = (Button)loginLayout.findViewById(R.id.AccountLogin_Help);
			if(HelpButton != null) {
				HelpButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View aView) {
						CommonUtility.startActivity(aActivity, OnlineHelpActivity.class, false);
					}
				});
			}
			
			
			// 目前的版本號
			TextView VersionTextView = (TextView) loginLayout.findViewById(R.id.Server_Version_TextView);
			if (VersionTextView != null) {
				try {
					// Shows the installed versionName prefixed with V, so versionName 2.3 is shown
					// as V2.3. If the package lookup fails, only the stack trace is printed and
					// the text keeps its layout value.
					PackageInfo pInfo = aActivity.getPackageManager().getPackageInfo(aActivity.getPackageName(), 0);
					if (pInfo != null) {
						VersionTextView.setText("V" + pInfo.versionName);
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}				
			}
			
			// The checkbox starts from the stored keep-sign-in flag, which is false when it was
			// never written.
			keepLoginButton.setChecked(isKeepSignIn(aActivity));
			AccountManagerV110 accountManager = AccountManagerV110.getInstance(aActivity);
			// The URL is pre-filled from the stored account info and the account name from the
			// saved last account name, each only when it is non-empty.
			final WSAccount_v101 wsAccount = accountManager.getAccountInfo();
			final String accountName = accountManager.getOldAccountName();
			
			if (wsAccount.CloudURL != null && wsAccount.CloudURL.length() != 0) {
				urlEdit.setText(wsAccount.CloudURL);				
			}
			if (accountName != null && accountName.length() != 0) {
				accountEdit.setText(accountName);				
			}
			
			// The cursor goes to the end of the URL. Focus goes to the account field when it is
			// still empty, otherwise to the password field, so a returning user only has to type
			// the password.
			urlEdit.setSelection(urlEdit.getText().length());
			if (accountEdit.length() == 0) {				
				accountEdit.requestFocus();
			} else {
				passwordEdit.requestFocus();
			}

			// Without a connection the URL field is hidden but not cleared. The login handler
			// still reads its pre-filled text, and offlineLogin compares that text with the saved
			// URL.
			if (!CommonUtility.checkInternetConnection(aActivity)) {
				EditText urlEditText = (EditText) loginLayout.findViewById(R.id.AccountLogin_URL_EditText);
				urlEditText.setVisibility(View.GONE);
			}
				
			loginButton.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					// Account and password are trimmed, so a value made only of spaces counts as
					// empty in isParamValid.
					final String account = accountEdit.getText().toString().trim();
					final String password = passwordEdit.getText().toString().trim();
					String cloudUrl = urlEdit.getText().toString().trim();					
					// isParamValid reports the first empty field to the listener and returns
					// false, and in that case nothing below runs.
					if (isParamValid(account, password, cloudUrl, listener, aActivity)) {
						// Adds a trailing slash when it is missing, so host/api becomes host/api/.
						// A value already ending in / is left unchanged.
						if (cloudUrl.lastIndexOf("/") != (cloudUrl.length() - 1)) {    // 不是"/"結尾
							cloudUrl = cloudUrl + "/";
						}
								
						AccountManagerV110 accountManager = AccountManagerV110.getInstance(aActivity);
						// The new account is built with the IV already stored for the account. Its
						// encrypted fields are what offlineLogin later compares, as strings, with
						// the saved ones.
						String iv = accountManager.getAccountInfo().IV;
						final WSAccount_v101 wsAccount = accountManager.makeWSAccount(account, password, iv);				
						wsAccount.CloudURL = cloudUrl;		
						
						// The base URL is switched before any request in this flow, so the version
						// check and the login below go to the typed server.
						WebApiV110.updateBaseURL(wsAccount.CloudURL);
						// A different account is handled by connectivity. Online, the user is
						// offered a wipe of local data followed by login. Offline, login cannot go
						// ahead: the user is offered the Wi-Fi settings, and the activity is
						// finished on either button.
						boolean isSameAccount = accountManager.isSameAccount(account);
						if (CommonUtility.checkInternetConnection(aActivity)) {
							// The button labelled No is set as the positive button and only
							// dismisses the dialog. The login action is on the negative button.
							if (!isSameAccount) {
								AlertDialog.Builder builder = new AlertDialog.Builder(aActivity);
								builder.setTitle(R.string.login);
								builder.setMessage(R.string.login_not_same_account);
								builder.setPositiveButton(R.string.common_no_label, null);
								builder.setNegativeButton(R.string.login, new DialogInterface.OnClickListener() {
				                
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										// run a async task to remove all local data and login
										RemoveAllLocalDataAndLoginTask removeAllLocalDataAndLoginTask = new RemoveAllLocalDataAndLoginTask(aActivity, account, wsAccount, listener, false);
										// Passing false means removeAllLocalData is not asked to
										// keep unuploaded data. After the wipe, the task calls
										// onlineLogin with server GUID checking enabled.
										removeAllLocalDataAndLoginTask.execute(new Boolean(false));
									}
								});
								builder.show();
							} else {
								// The five-argument overload turns server GUID checking on.
								onlineLogin(aActivity, account, wsAccount, listener, false);	// false: 沒有記錄過前一個登入帳號
							}
						} else {
							if (!isSameAccount) {
								AlertDialog.Builder builder = new AlertDialog.Builder(aActivity);
								builder.setTitle(R.string.login);
								builder.setMessage(R.string.offline_login_not_same_account);
								builder.setPositiveButton(R.string.common_no_label, new DialogInterface.OnClickListener() {
				                
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										aActivity.finish();
									}
								});
								
								builder.setNegativeButton(R.string.common_yes_label, new DialogInterface.OnClickListener() {
				                
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										aActivity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
										aActivity.finish();
									}
								});
								builder.show();
							} else {
								// Offline login takes the encrypted account built above and checks
								// it against the saved account, password and URL.
								offlineLogin(aActivity, wsAccount, listener);
							}
						}
					}
				}
			});
			clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					// Only account and password are cleared; the URL field keeps its text.
					accountEdit.setText("");
					passwordEdit.setText("");					
				}
			});
			keepLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
				}
			});

			// 設定帳號登入相關的東西, 如WCC, AD
			// 驗證WCC/AD登入類型的radio group
			RadioGroup getRadioGroup = (RadioGroup)loginLayout.findViewById(R.id.login_group);
			// The radio group is optional in the layout. Without it, the stored login type stays
			// as it is and is still used by onlineLoginAction.
			if (getRadioGroup != null)
			{
				// 選擇WCC/AD登入的元件
				final RadioButton getWCCRadio = (RadioButton)getRadioGroup.findViewById(R.id.login_wcc_account);
				final RadioButton getADRadio = (RadioButton)getRadioGroup.findViewById(R.id.login_ad_account);

				// 記錄目前的選項是WCC或AD帳號登入
				// 0: WCC, 1: AD
				int getAccountType = LoginUtility.getLoginType(aActivity);
				// A stored value other than 0 or 1 leaves both radio buttons in their layout
				// state.
				switch (getAccountType) {
					case 0:
					// 選擇WCC為登入狀態
					getWCCRadio.setChecked(true);
					getADRadio.setChecked(false);
					break;

					case 1:
					// 選擇AD為登入狀態
					getWCCRadio.setChecked(false);
					getADRadio.setChecked(true);
					break;

					default:
					break;
				}

				// Each change is written to preferences at once, so the next online login reads
				// the new type even if this view is discarded.
				getRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						//這里通過判斷checkedId來判斷是哪個按鈕
						RadioButton getWCCRadio = (RadioButton) group.findViewById(R.id.login_wcc_account);
						RadioButton getADRadio = (RadioButton) group.findViewById(R.id.login_ad_account);
						switch (checkedId) {
							case R.id.login_wcc_account:
								LoginUtility.setLoginType(aActivity,0);
								getWCCRadio.setChecked(true);
								getADRadio.setChecked(false);
								break;
							case R.id.login_ad_account:
								LoginUtility.setLoginType(aActivity,1);
								getWCCRadio.setChecked(false);
								getADRadio.setChecked(true);
								break;
						}
						group.check(group.getCheckedRadioButtonId());
					}
				});
			}
		}		
	
		return loginLayout;
	} 
	
	/**
	 * Fields are checked in the order account, password, URL, and only the first empty one is
	 * reported: -180, -181, then -5013. offlineLogin reuses the same three codes for mismatches
	 * against the saved values.
	 */
	public static boolean isParamValid(String account, String password, String cloudUrl, OnLoginListener listener, Context context) {
		boolean isValid = false;
		if (account == null || account.length() == 0) {			
			// 帳號為空
			listener.onError(-180, null);
			
		} else if (password == null || password.length() == 0) {
			// 密碼為空
			listener.onError(-181, null);
			
		} else if (cloudUrl == null || cloudUrl.length() == 0) {
			// URL為空
			listener.onError(-5013, null);
			} else {			
			isValid = true;
		}
		return isValid;
	}
	
	/**
	 * Create a login dialog.
	 * @param aActivity
	 * @param listener
	 * @return The dialog of login widget.
	 */
	public static Dialog getLoginDialog(final Activity aActivity, final OnLoginListener listener) {		
		// With setCancelable(false), the back key and taps outside the dialog do not dismiss it.
		LinearLayout loginLayout = (LinearLayout) getLoginView(aActivity, listener);
		AlertDialog.Builder builder = new AlertDialog.Builder(aActivity);
		builder.setView(loginLayout);
		builder.setCancelable(false);
		return builder.create();
	}
	
	/**
	 * Server GUID checking defaults to true, so logging in to a server whose GUID differs from the
	 * saved one is reported as -5010.
	 */
	public static void onlineLogin(final Activity aActivity, final String accountName, final WSAccount_v101 wsAccount, final OnLoginListener listener, final boolean isAccountExist) {
		onlineLogin(aActivity, accountName, wsAccount, listener, isAccountExist, true);
	}
	
	/**
	 * When Wi-Fi-only is set and no Wi-Fi is connected, the user is asked. Yes turns the
	 * preference off and continues the login; No finishes the activity.
	 */
	public static void onlineLogin(final Activity aActivity, final String accountName, final WSAccount_v101 wsAccount, final OnLoginListener listener, final boolean isAccountExist, final boolean checkServerGuid) {
		if (!checkInternetType (aActivity)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(aActivity);
			builder.setTitle(R.string.login);
			builder.setMessage(R.string.msg_network_only_wifi_warning);
			builder.setPositiveButton(R.string.common_yes_label, new DialogInterface.OnClickListener() {
            
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					PreferenceInfo.getInstance().setIsWifiOnly(aActivity, false);
					onlineLoginAction(aActivity, accountName, wsAccount, listener, isAccountExist, checkServerGuid);
				}
			});
			builder.setNegativeButton(R.string.common_no_label, new DialogInterface.OnClickListener() {
            
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					aActivity.finish();
				}
			});
			builder.show();
		} else {
			onlineLoginAction(aActivity, accountName, wsAccount, listener, isAccountExist, checkServerGuid);
		}
	}
	
	/**
	 * onBegin is called first. A worker thread then checks the server version and starts the
	 * login. Both login types share loginListener and errorListener, so everything after the login
	 * response is handled the same way for either type.
	 */
	private static void onlineLoginAction(final Activity aActivity, final String accountName, final WSAccount_v101 wsAccount, final OnLoginListener listener, final boolean isAccountExist, final boolean checkServerGuid) {
		listener.onBegin();
		final AccountManagerV110 accountManager = AccountManagerV110.getInstance(aActivity);
		final Response.Listener<WSServerResultV11> loginListener = new Response.Listener<WSServerResultV11>() {
			@Override
			public void onResponse(WSServerResultV11 wsServerResult) {
				
				Log.i("Zenvetia", "onResponse wsServerResult : json = " + Util.getGson().toJson(wsServerResult));
				
				// onEnd is signalled before the result is examined, so the busy state ends even
				// when a later step reports an error.
				listener.onEnd();				
				if (wsServerResult == null) {
					listener.onError(-5002, null);					
				} else {
					if (wsServerResult.Success) { 
						// A successful response with RetCode 11 is passed to onError(11) and
						// saving continues below.
						if (wsServerResult.RetCode == 11) {
							listener.onError(11, null);
						}
						// The account, name and URL are saved only after a successful response.
						// offlineLogin later checks against these values, and the saved time
						// starts the offline allowance window.
						accountManager.saveAccountInfo(wsAccount);
						accountManager.saveOldAccountName(accountName);
						accountManager.saveOldAccountUrl(wsAccount.CloudURL);
						
						saveLastLoginTime(aActivity);
						
						// Marks the session as online; offlineLogin sets the same flag to false.
						Global.mOnlineLogin = true;
						// 取得我的最上層群組的guid
						if (wsServerResult.MyRootCategory != null && wsServerResult.MyRootCategory.Guid != null && wsServerResult.MyRootCategory.Guid.length() != 0) {
							Global.mPublicRootGroupID = wsServerResult.MyRootCategory.Guid;
							WccUtilV110.saveMyRootGuid(aActivity, Global.mPublicRootGroupID);
						}
						
						// An empty saved GUID skips the comparison. When checking is on and the
						// GUID differs, -5010 is reported and the new GUID is not saved, so the
						// same comparison happens on the next login.
						String lastServerGuid = getLastServerGuid(aActivity);
						if (checkServerGuid && lastServerGuid.length() > 0 && !wsServerResult.ServerGuid.Guid.equals(lastServerGuid)) {
							listener.onError(-5010, null);
						} else {
							saveLastServerGuid(aActivity, wsServerResult.ServerGuid);
							RestHelperV110 restHelper = RestHelperV110.getInstance(aActivity);
							// The version is fetched again here and its result used directly. A
							// null result is reported as code 0, with a message that depends on
							// whether any network connection exists.
							WSVersionResult versionResult = restHelper.getVersion();
							if (versionResult == null) {
								if (CommonUtility.checkInternetConnection(aActivity)) {
									listener.onError(0, aActivity.getString(R.string.msg_network_only_wifi_network));
								} else {
									listener.onError(0, aActivity.getString(R.string.msg_network_no_network_warning));
								}
							} else if (!versionResult.Success) {
								listener.onError(versionResult.RetCode, versionResult.Desc);
							} else {
								// A compareTo result of 0 or more means the client's limit meets
								// the server's minimum. A null minimum goes to the error branch
								// and is reported with the server's code and description.
								if (versionResult.AllowedMinVersion != null && WebApiV110.LIMIT_SERVER_VERSION.compareTo(versionResult.AllowedMinVersion) >= 0) {
									// get and save global setting
									int getGlobalSettingRetCode = WccUtilV110.getAndSaveGlobalSetting(aActivity);
									int getSaveCustomFieldRetCode = WccUtilV110.getAndSaveCustomFieldSetting(aActivity);
									if (getGlobalSettingRetCode != 1) {
										listener.onError(getGlobalSettingRetCode, WccUtilV110.translateRetCode(aActivity, getGlobalSettingRetCode));
									} else if (getGlobalSettingRetCode == 1  && getSaveCustomFieldRetCode == 1) {
										listener.onSuccess();
									}
									if (getSaveCustomFieldRetCode != 1) {
										listener.onError(getSaveCustomFieldRetCode, WccUtilV110.translateRetCode(aActivity, getSaveCustomFieldRetCode));
									}

								} else {									
									listener.onError(versionResult.RetCode, versionResult.Desc);
								}
							}
						}
					} else {
						listener.onEnd();
						listener.onError(wsServerResult);
					}
					
				}
			}
		};
		// HTTP 404 maps to -5020. Any other status, or a failure with no network response at all,
		// maps to -5002.
		final Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				listener.onEnd();
				Log.i("Zenvetia", "onErrorResponse WccRetCode.ERROR_HTTP_ERROR");
				if (volleyError.networkResponse != null )
				{
					if (volleyError.networkResponse.statusCode == 404)
					{
						listener.onError(-5020, volleyError.getMessage());
					}
					else
					{
						listener.onError(-5002, volleyError.getMessage());
					}
				}
				else
				{
					listener.onError(-5002, volleyError.getMessage());
				}

			}
		};
		// Type 1 lists the servers first and picks one before login. Any other value goes straight
		// to the version check and login.
		final int getAccountType = LoginUtility.getLoginType(aActivity);
		if (getAccountType == 1)
		{
			final Response.Listener<WSMultiADServerResult> listListener = new Response.Listener<WSMultiADServerResult>()
			{
				@Override
				public void onResponse(final WSMultiADServerResult wsServerResult) {
					Log.i("Zenvetia", "onResponse wsServerResult : json = " + Util.getGson().toJson(wsServerResult));
					if (wsServerResult == null ){
						Log.i("Zenvetia", "onResponse wsServerResult == null");
						listener.onEnd();
						listener.onError(-5002, null);
					}else{
						if (wsServerResult.Success) {
							// Looks for the account's saved server GUID in the returned list, and
							// only when a saved GUID exists.
							boolean isSameServerGuid = false;
							if (wsAccount.ADServerGuid != null && wsAccount.ADServerGuid.Guid != null )
							{
								for ( WSADServerResult ptr: wsServerResult.ResultSet )
								{
									if ( ptr.Guid.Guid.equals(wsAccount.ADServerGuid.Guid) )
									{
										isSameServerGuid = true;
										break;
									}
								}
							}
							// The chooser is shown when the saved GUID is not found in the list
							// and either a non-empty saved GUID exists or the list does not hold
							// exactly one entry. With no saved GUID and one server, login goes
							// ahead with that server. With a saved GUID missing from a two-server
							// list, the user picks by alias name.
							if (((wsAccount.ADServerGuid != null && wsAccount.ADServerGuid.Guid != null && wsAccount.ADServerGuid.Guid.length() != 0)
									|| wsServerResult.ResultSet.size() != 1) && !isSameServerGuid) {
								// 讓使用者選擇要登入的AD服務器
								if (wsServerResult.ResultSet.size() >= 1 ) {
									String[] items = new String[wsServerResult.ResultSet.size()];
									int index = 0;
									for (WSADServerResult ptr : wsServerResult.ResultSet) {
										items[index++] = ptr.AliasName;
									}
									AlertDialog.Builder builder = new AlertDialog.Builder(aActivity);
									builder.setTitle(R.string.login);
									builder.setItems(items, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface aDialog, int aWhich) {
											aDialog.dismiss();
											// The chosen entry's GUID replaces the account's GUID
											// before login, so the login request targets that
											// server.
											wsAccount.ADServerGuid = wsServerResult.ResultSet.get(aWhich).Guid;
											accountManager.login(wsAccount, loginListener, errorListener, getAccountType);
										}

									});
									// Cancelling the chooser only calls onEnd; no error is
									// reported.
									builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface aDialog) {
											aDialog.dismiss();
											listener.onEnd();
										}
									});
									builder.show();
								}
							} else {
								// This branch is reached when the saved GUID was found or the list
								// has one entry. A found saved GUID is kept; otherwise the single
								// entry's GUID is used.
								if (!isSameServerGuid) {
									wsAccount.ADServerGuid = wsServerResult.ResultSet.get(0).Guid;
								}
								if (accountManager != null) {
									accountManager.login(wsAccount, loginListener, errorListener, getAccountType);
								}
							}
						} else {
							listener.onEnd();
							listener.onError(-5002, null);
						}
					}

				}
			};
			// The version check returns its result directly, so it runs off the main thread.
			// Listener calls made inside this runnable therefore also happen on that thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					WSVersionResult getVersion = accountManager.IsVersion();
					// A negative RetCode is reported as code 2, with the failure text followed by
					// the description and code. Desc X and RetCode -5 give "failure text:X(-5)".
					if ( getVersion != null && getVersion.RetCode <0 )
					{
						String msg = String.format(aActivity.getString(R.string.error_server_error_failed) + ":" + getVersion.Desc + ("(" + getVersion.RetCode) + ")");
						listener.onError(2, msg);
					}
					else
					{
						// If the result or its current version is null, this branch does nothing
						// further.
						if (getVersion != null && getVersion.CurrentVersion != null) {
							boolean rtn = (WebApiV110.LIMIT_SERVER_VERSION.compareTo(getVersion.AllowedMinVersion) >= 0);
							if (rtn) {
								// The server version is saved before listing starts, so it is
								// stored even if the list request fails.
								setServerVersion(aActivity, accountManager.getVersion());
								accountManager.list(listListener, errorListener);
							} else {
								String msg = String.format(aActivity.getString(R.string.error_server_error_failed) + ":" + getVersion.Desc + ("(" + getVersion.RetCode) + ")");
								listener.onError(2, msg);
							}
						}
					}

				}
			}).start();
		}
		else {
			// Direct login path used for every login type other than 1.
			new Thread(new Runnable() {
                	@Override
               	public void run() {
                		boolean rtn = true;
                		WSVersionResult getVersionResult = accountManager.IsVersion();
                		String msg = null;
                		// -5008 and -5021 get the generic failure text with description and code.
                		// Other negative codes get a version-mismatch message built from
                		// AD_VERSION and the account manager's version, or just the generic text
                		// when that version is empty.
                		if (getVersionResult != null && getVersionResult.RetCode == -5008 )
						{
							msg = String.format(aActivity.getString(R.string.error_server_error_failed) + ":" + getVersionResult.Desc + ("(" +  getVersionResult.RetCode) + ")");
							listener.onError(2, msg);
						}
                		else if ( getVersionResult != null && getVersionResult.RetCode <0 )
                		{
							if ( getVersionResult.RetCode == -5021)
								msg = String.format(aActivity.getString(R.string.error_server_error_failed) + ":" + getVersionResult.Desc + ("(" +  getVersionResult.RetCode) + ")");
							else {
								msg = String.format(aActivity.getString(R.string.msg_server_version_error), WebApiV110.AD_VERSION, accountManager.getVersion());
								if (accountManager.getVersion() == null || accountManager.getVersion().length() == 0) {
									msg = aActivity.getString(R.string.error_server_error_failed);
								}
							}
							listener.onError(2, msg);
						}
                		else if ( getVersionResult != null && getVersionResult.RetCode == 1 )
						{
							if ( getVersionResult != null && getVersionResult.CurrentVersion != null ) {
								rtn = (WebApiV110.LIMIT_SERVER_VERSION.compareTo(getVersionResult.AllowedMinVersion) >= 0);
								if (rtn) {
									accountManager.login(wsAccount, loginListener, errorListener, getAccountType);
									setServerVersion(aActivity, accountManager.getVersion());
								} else {
									listener.onEnd();
									msg = aActivity.getString(R.string.error_server_error_failed) + ":" + getVersionResult.Desc + "(" + getVersionResult.RetCode + ")";
									listener.onError(2, msg);
								}

							} else {
								listener.onEnd();
							}
						}
                		else
                		{
							// Reached when the result is null or RetCode is 0 or positive but not
							// 1. The account manager's current version is saved and code 1 is
							// reported with an empty message.
							setServerVersion(aActivity, accountManager.getVersion());
							listener.onError(1, "");
						}
                		
	
                	}
                }).start();
		}
	}
	
	/**
	 * commit writes synchronously. Every preference helper here uses ACCOUNT_PREF, except the
	 * offline-hours setting, which is read from the default shared preferences.
	 */
	private static void saveLastServerGuid(Context aContext, WSGuid serverGuid) {
		SharedPreferences settings = aContext.getSharedPreferences("ACCOUNT_PREF", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(SETTINGS_LAST_SERVER_GUID, serverGuid.Guid);
		editor.commit();		
	}
	
	/**
	 * Returns an empty string when no GUID has been saved, and onlineLoginAction then skips the
	 * GUID comparison.
	 */
	private static String getLastServerGuid(Context aContext) {
		SharedPreferences settings = aContext.getSharedPreferences("ACCOUNT_PREF", Context.MODE_PRIVATE);
		return settings.getString(SETTINGS_LAST_SERVER_GUID, "");
	}
	
	/**
	 * Returns true when Wi-Fi-only is off. Otherwise it returns true only when some network whose
	 * type name equals WIFI, ignoring case, is both connected and available.
	 */
	private static boolean checkInternetType(Context aContext) {
		if (PreferenceInfo.getInstance().isWifiOnly(aContext)){	
			ConnectivityManager manager = (ConnectivityManager)aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo[] netInfo = manager.getAllNetworkInfo();
	        for (NetworkInfo ni : netInfo) {
	            if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
	                if (ni.isConnected() && ni.isAvailable()) {
	                    return true;
	                }
	            }
	        }	        
		} else {
			return true;
		}
        return false;		
	}
	
	/**
	 * The elapsed time is whole hours, truncated by integer division. A last login 24.9 hours ago
	 * gives 24, which the default allowance of 24 permits; 25.2 hours gives 25, which it refuses.
	 * A missing last-login time of -1 always allows offline mode.
	 */
	public static boolean isAllowOfflineMode (Context aContext) {		
		int allowOfflineModeTime = getAllowOfflineModeTime(aContext);		
		long lastOnlineLoginTime = getLastLoginTime(aContext);
		long currentDateAndTime = System.currentTimeMillis();
		long offset = ((currentDateAndTime - lastOnlineLoginTime) / 3600L / 1000L);
	
		return (lastOnlineLoginTime == -1 || allowOfflineModeTime >= offset);		
	}
	
	/**
	 * Read from the default shared preferences, not ACCOUNT_PREF; the value is 24 hours when the
	 * key is absent.
	 */
	private static int getAllowOfflineModeTime(Context aContext) {		
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		return defaultSharedPreferences.getInt("SERVER_GLOBAL_SETTING_ALLOW_OFFLINE_MODE_HOURS", 24);		
	}
	
	/**
	 * Among the shown code, only the successful online-login callback calls this, so the offline
	 * window counts from the last online login.
	 */
	private static void saveLastLoginTime(Context aContext) {
		SharedPreferences settings = aContext.getSharedPreferences("ACCOUNT_PREF", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(SETTINGS_LAST_LOGIN_TIME, System.currentTimeMillis());		
		editor.commit();
	}
	
	private static long getLastLoginTime(Context aContext) {
		SharedPreferences settings = aContext.getSharedPreferences("ACCOUNT_PREF", Context.MODE_PRIVATE);
		return settings.getLong(SETTINGS_LAST_LOGIN_TIME, -1);				
	}
	/**
	 * Checks run in this order. First, login is refused when the stored credentials lack an
	 * encrypted account, password or IV. Next, it is refused when the offline allowance has
	 * expired. Otherwise the encrypted account, encrypted password and URL are compared with the
	 * saved ones.
	 */
	public static void offlineLogin(final Activity aActivity, WSAccount wsAccount, OnLoginListener listener) {
		if (isOnlyAllowedOnlineLogin(aActivity)) {
			new AlertDialog.Builder(aActivity)
			.setMessage(R.string.login_error_first_login_no_network)
			.setPositiveButton(R.string.common_done_label, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					aActivity.finish();
				}
			})
			.setCancelable(false)
			.show();
		} else if (!isAllowOfflineMode(aActivity)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(aActivity);
			builder.setTitle(R.string.login);
			builder.setMessage(R.string.login_not_allow_offline);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.common_no_label, new DialogInterface.OnClickListener() {
            
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					aActivity.finish();
				}
			});
			
			builder.setNegativeButton(R.string.common_yes_label, new DialogInterface.OnClickListener() {
            
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					aActivity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
					aActivity.finish();
				}
			});
			builder.show();		
			return; 
		}
		
		AccountManagerV110 accountManager = AccountManagerV110.getInstance(aActivity);
		WSAccount savedWsAccount = accountManager.getAccountInfo();
		boolean login = true;
		// Comparison is done on encrypted strings, so the typed values match only if they were
		// encrypted with the same IV as the saved ones. The URL is compared with the separately
		// saved last account URL, while its emptiness is checked on the stored account info.
		if (savedWsAccount.EncryptAccount == null || savedWsAccount.EncryptAccount.length() == 0 || wsAccount.EncryptAccount == null || wsAccount.EncryptAccount.compareTo(savedWsAccount.EncryptAccount) != 0) {
			// 輸入的帳號與本機所儲存的帳號不同
			listener.onError(-180, null);			
			login = false;
		} else if (savedWsAccount.EncryptPassword == null || savedWsAccount.EncryptPassword.length() == 0 || wsAccount.EncryptPassword == null || wsAccount.EncryptPassword.compareTo(savedWsAccount.EncryptPassword) != 0) {
			// 輸入的密碼與本機所儲存的密碼不同
			listener.onError(-181, null);
			login = false;
		} else if (savedWsAccount.CloudURL == null || savedWsAccount.CloudURL.length() == 0 || wsAccount.CloudURL == null || wsAccount.CloudURL.compareTo(accountManager.getOldAccountUrl()) != 0) {
			// 輸入的URL與本機所儲存的URL不同			
			listener.onError(-5013, null);
			login = false;
		}
		
		// A successful offline login clears the online flag and restores the root group GUID saved
		// by the last online login.
		if (login) {	
			Global.mOnlineLogin = false;
			listener.onSuccess();
			
			// 取得上層的群組GUID 		
			
			Global.mPublicRootGroupID =  WccUtilV110.getMyRootGuid(aActivity);
		}		
	}
	
	/**
     * 設定帳號登入所選擇的Server版本
     * @param aContext
     * @param aVersion
     * @return
     */
    public static boolean setServerVersion(Context aContext, String aVersion) {
        SharedPreferences settings = aContext.getSharedPreferences("ACCOUNT_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SETTINGS_KEY_SERVER_VERSION, aVersion);
        // Returns whether the synchronous commit succeeded. Online login calls this with the
        // account manager's current version.
        return editor.commit();
    }
    
    /**
     * 取得帳號登入所選擇的Server版本
     * @param aContext
     * @return
     */
    public static String getServerVersion(Context aContext) {
    	SharedPreferences settings = aContext.getSharedPreferences("ACCOUNT_PREF", Context.MODE_PRIVATE);
        // Returns an empty string when no version has been stored.
        return settings.getString(SETTINGS_KEY_SERVER_VERSION, "");
    }

	/**
	 * The login view writes 0 and 1. Any other value is stored as given, and onlineLoginAction
	 * then treats it like 0.
	 */
	public static boolean setLoginType(Context aContext,int aType) {
		SharedPreferences settings = aContext.getSharedPreferences("ACCOUNT_PREF", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(SETTINGS_KEY_LOGIN_TYPE, aType);
		return editor.commit();
	}

	public static int getLoginType(Context aContext) {
		SharedPreferences settings = aContext.getSharedPreferences("ACCOUNT_PREF", Context.MODE_PRIVATE);
		// Defaults to 0, so before any choice is made the direct login path is used.
		return settings.getInt(SETTINGS_KEY_LOGIN_TYPE, 0);
	}

	/**
     * 設定是否在登入狀態
     * @param aContext
     * @param enable
     * @return
     */
    public static boolean setKeepSignIn(Context aContext, boolean enable) {
        SharedPreferences settings = aContext.getSharedPreferences("ACCOUNT_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SETTINGS_KEY_KEEP_LOGIN, enable);
        return editor.commit();
    }
    
    /**
     * 取得是否在登入狀態
     * @param aContext
     * @return
     */
    public static boolean isKeepSignIn(Context aContext) {
    	SharedPreferences settings = aContext.getSharedPreferences("ACCOUNT_PREF", Context.MODE_PRIVATE);
        // Returns false when the flag has never been written.
        return settings.getBoolean(SETTINGS_KEY_KEEP_LOGIN, false);
    }
    
    /**
     * Returns true when the stored account info lacks any of the encrypted account, the encrypted
     * password or the IV. offlineLogin then refuses and finishes the activity.
     */
    public static boolean isOnlyAllowedOnlineLogin(Context aContext) {
    	AccountManagerV110 accountManager = AccountManagerV110.getInstance(aContext);
    	WSAccount_v101 wsAccount = accountManager.getAccountInfo();

    	return wsAccount.EncryptAccount == null || wsAccount.EncryptPassword == null || wsAccount.IV == null;
    }

    /**
     * On confirm, checks run in this order: the new password's format, then empty fields, then the
     * old password against the saved encrypted one, then the repeat of the new password. Only
     * after all of these does the server request run, on a worker thread.
     */
    public static View getChangePasswdView(final Activity aActivity, final OnChangePasswordListener listener) {
    		
		LinearLayout root = (LinearLayout) ((LayoutInflater) aActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.change_passwd, null);

		// These static fields are reassigned on every call, and the listeners below reach the text
		// fields only through them.
		edtOldPasswd = (EditText) root.findViewById(R.id.edt_oldpasswd);
		edtNewPasswd = (EditText) root.findViewById(R.id.edt_newpasswd);
		edtNewPasswdAgain = (EditText) root.findViewById(R.id.edt_newpasswd_again);
		
		edtOldPasswd.setText("");
		edtNewPasswd.setText("");
		edtNewPasswdAgain.setText("");
		
		final Button btnCancel = (Button) root.findViewById(R.id.btn_cancel);
		final Button btnConfirm = (Button) root.findViewById(R.id.btn_confirm);
		CheckBox checkBox = (CheckBox) root.findViewById(R.id.chk_show_passwd);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {					
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// Plain text input shows the passwords; adding TYPE_TEXT_VARIATION_PASSWORD
					// masks them again.
					edtOldPasswd.setInputType(InputType.TYPE_CLASS_TEXT);
					edtNewPasswd.setInputType(InputType.TYPE_CLASS_TEXT);
					edtNewPasswdAgain.setInputType(InputType.TYPE_CLASS_TEXT);					
				}else{
					edtOldPasswd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					edtNewPasswd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					edtNewPasswdAgain.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);						
				}
			}
		});
		
		View.OnClickListener mBtnListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				switch(v.getId()){				
				case R.id.btn_cancel:				
					// Cancel only calls onEnd; onBegin is never called on this path.
					listener.onEnd();
					break;
				case R.id.btn_confirm:					
					String oldPassword = edtOldPasswd.getText().toString();
					final String newPassword = edtNewPasswd.getText().toString();
					String newPasswordAgain = edtNewPasswdAgain.getText().toString();					

					// 新密碼需為6~32個英數字、底線或減號
					boolean isValidFormat = CommonUtility.checkString(newPassword, "[a-zA-Z0-9_-]{6,32}");
					if(!isValidFormat){
						toast(aActivity, aActivity.getString(R.string.alert_new_password_format_failed));
						break;
					}
					listener.onBegin();
					
					
					// Empty fields are reported after onBegin, followed by onEnd.
					if (oldPassword.length() == 0 || newPassword.length() == 0 || edtNewPasswdAgain.getText().length() == 0) {
						toast(aActivity, aActivity.getString(R.string.alert_empty_text));
						listener.onEnd();
					} else {
						final AesClipher clipher = new AesClipher();				
	
						final AccountManagerV110 accountManager = AccountManagerV110.getInstance(aActivity);
						String iv = accountManager.getAccountInfo().IV;
						final WSAccount savedWsAccount = accountManager.getAccountInfo();
					
						// The old password is encrypted with the stored IV and compared as a
						// Base64 string with the saved encrypted password. A mismatch gives -5016,
						// and differing new-password entries give -5015.
						final String encryptedOldPw = clipher.encodeToBase64Str(oldPassword.getBytes(), Base64.decode(iv, Base64.NO_WRAP));
					
						if (!encryptedOldPw.equals(savedWsAccount.EncryptPassword)) {
							listener.onError(-5016, null);
						} else if (!newPassword.equals(newPasswordAgain)){
							listener.onError(-5015, null);
						} else {						
						
							new Thread(new Runnable() {					
								@Override
								public void run() {								
									WSResetPassword reset = new WSResetPassword();
									WSAccount_v101 wsAccount = accountManager.getAccountInfo();
									// The IV is read again from the stored account info and
									// decoded from Base64 without line wrapping. The same IV
									// encrypts both the new password and the string form of the
									// current UTC time.
									reset.IV = wsAccount.IV;
									
									byte[] iv = Base64.decode(reset.IV, Base64.NO_WRAP);
									reset.NewEncryptedPassword = clipher.encodeToBase64Str(newPassword.getBytes(), iv);
									reset.OrigEncryptedPassword = encryptedOldPw;
									reset.EncryptTimestamp = clipher.encodeToBase64Str(WSDateTime.toWSDateUTC(new Date()).toString().getBytes(), iv);
									RestHelperV110 restHelper = RestHelperV110.getInstance(aActivity);
									
									WSResult result = restHelper.resetPassword(reset);
									// A null result is reported as -5002. On success the new
									// encrypted password is saved locally, so later offline logins
									// compare against it.
									if (result == null) {
										listener.onError(-5002, null);
									} else if (result.Success) {										
										wsAccount.EncryptPassword = reset.NewEncryptedPassword;
										accountManager.saveAccountInfo(wsAccount);
										listener.onSuccess();
									} else {
										listener.onError(result.RetCode, result.Desc);
									}
									// onEnd follows each of the three request outcomes and is
									// called from this worker thread.
									listener.onEnd();								
								}
							}).start();
						}
					}
					break;
				}	
			}	
		};	
		btnCancel.setOnClickListener(mBtnListener);
		btnConfirm.setOnClickListener(mBtnListener);
		return root;
	}
    
    private static void toast(Context c, String msg) {
		Toast.makeText(c, msg, Toast.LENGTH_LONG).show();
	}	
    
    /**
     * A non-cancelable progress dialog is shown while local data is wiped in the background, as
     * the Boolean argument directs. On the main thread the dialog is then dismissed and
     * onlineLogin runs with the stored account and flags.
     */
    public static class RemoveAllLocalDataAndLoginTask extends AsyncTask<Boolean, Integer, Void> {
    	private OnLoginListener mLoginListener;    	
    	private Activity mActivity;
    	private boolean mIsAccountExist;
		private boolean mCheckServerGuid;
    	
    	private ProgressDialog mProgressDialog;
    	private String mAccount;
		private WSAccount_v101 mWSAccount_v101;
    	
    	public RemoveAllLocalDataAndLoginTask(Activity activity, String account, WSAccount_v101 wsAccount_v101, OnLoginListener loginListener, boolean isAccountExist) {
    		mActivity = activity; 
    		mAccount = account;  
    		mWSAccount_v101 = wsAccount_v101;
    		mLoginListener = loginListener; 
    		mIsAccountExist = isAccountExist;
    		// Server GUID checking defaults to true; the six-argument constructor overrides it
    		// after delegating here.
    		mCheckServerGuid = true;
    		mProgressDialog = new ProgressDialog(mActivity);
    		mProgressDialog.setMessage(mActivity.getString(R.string.msg_processing));
    		mProgressDialog.setIndeterminate(true);
    		mProgressDialog.setCancelable(false);
    	}

		public RemoveAllLocalDataAndLoginTask(Activity activity, String account, WSAccount_v101 wsAccount_v101, OnLoginListener loginListener, boolean isAccountExist, boolean checkServerGuid) {
			this(activity, account, wsAccount_v101, loginListener, isAccountExist);
			mCheckServerGuid = checkServerGuid;
		}
    	
		@Override
		protected void onPreExecute() {				
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Boolean... isKeepUnUploadData) {
			// execute must supply at least one Boolean, because only index 0 is read; the login
			// view passes false.
			WccUtilV110.removeAllLocalData(mActivity, isKeepUnUploadData[0]);
	    	
			while(!mProgressDialog.isShowing()) {
				// wait progress dialog is shown
			}
	    	
			return null;
		}
		
		@Override
		protected void onPostExecute(Void parameter) {				
			mProgressDialog.dismiss();					
			// Login starts only after the wipe has finished, so the new account's data does not
			// mix with the removed data.
			onlineLogin(mActivity, mAccount, mWSAccount_v101, mLoginListener, mIsAccountExist, mCheckServerGuid);
		}    	
    }

	/**
	 * Errors arrive either as a numeric code with an optional description, such as -180, -181,
	 * -5013, -5002 or -5020, or as the raw server result when the login response reports failure.
	 */
	public interface OnLoginListener {
		void onBegin();

		void onSuccess();

		void onError(int aRetCode, String aErrDesc);

		void onError(WSServerResult result);

		void onEnd();
	}

	/**
	 * Unlike OnLoginListener, this interface has no server-result overload, so every error arrives
	 * as a code with an optional description.
	 */
	public interface OnChangePasswordListener {
		void onBegin();

		void onSuccess();

		void onError(int aRetCode, String aErrDesc);

		void onEnd();

	}

  
}
