/*
 * Manages the signed-in cloud account through one shared instance. Every server call goes through
 * RestHelperV110: the version check, the server list, and login or AD login. makeWSAccount
 * encrypts the account name, password and a UTC timestamp with one IV. saveAccountInfo,
 * getAccountInfo, isValidAccount and removeAccountInfo keep those encrypted values in the
 * ACCOUNT_PREF preferences. The last account name and URL are kept apart in PREF_OLD_ACCOUNT, so
 * they outlive removeAccountInfo.
 */
package com.zenvetia.wcc;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.widget.Toast;

import com.android.volley.Response;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.toolbox.AesClipher;
import com.zenvetia.wcc.wsmodel_v110.Account.WSAccount;
import com.zenvetia.wcc.wsmodel_v110.Account.WSAccount_v101;
import com.zenvetia.wcc.wsmodel_v110.Account.WSServerResultV11;
import com.zenvetia.wcc.wsmodel_v110.Base.WSDateTime;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;
import com.zenvetia.wcc.wsmodel_v110.Server.WSVersionResult;
import com.zenvetia.wcc.wsmodel_v150.ADAccount.WSMultiADServerResult;

import java.util.Date;

public class AccountManagerV110 {
	private static final String TAG = "AccountManagerV110";
	private static final boolean DEBUG = false;

	public static final String PREFS_NAME = "ACCOUNT_PREF";
	public static final String PREF_OLD_ACCOUNT = "PREF_OLD_ACCOUNT";

	/**
	 * Static, so it is shared by every caller. It is set only when getIsVersion succeeds, and
	 * getVersion returns null before that.
	 */
	private static String mVersion;
	private static AccountManagerV110 sInstance;
	private Context mContext;
	private RestHelperV110 mRestHelper;

	private AccountManagerV110(Context ctx) {
		this.mContext = ctx;
		this.mRestHelper = RestHelperV110.getInstance(this.mContext);
	}

	/**
	 * Only the Context from the first call is kept; contexts passed on later calls are ignored.
	 */
	public static AccountManagerV110 getInstance(Context ctx) {
		if (sInstance == null)
			sInstance = new AccountManagerV110(ctx);

		return sInstance;
	}

	/**
	 * Returns 1 when the server's minimum allowed version passes the LIMIT_SERVER_VERSION check,
	 * and 0 when it does not. Returns -1 when the server reports an error, gives no version, or
	 * getVersion throws IllegalArgumentException; the error cases also show a toast.
	 */
	public int getIsVersion() {
		int result = -1;

		try {
			WSVersionResult ret = mRestHelper.getVersion();
			// A null ret skips this branch and is handled by the null check below.
			if (ret != null && ret.RetCode < 0) {
				String gerrorString = mContext.getString(R.string.error_server_error_failed) + ":"
						+ ret.Desc + "(" + ret.RetCode + ")";
				Toast.makeText(mContext, String.format(gerrorString), Toast.LENGTH_LONG).show();
			} else if (ret == null || ret.CurrentVersion == null) {
				result = -1;
			} else {
				mVersion = ret.CurrentVersion;

				// The result is 1 when LIMIT_SERVER_VERSION compares equal to or above
				// AllowedMinVersion, and 0 otherwise.
				boolean versionS = (WebApiV110.LIMIT_SERVER_VERSION.compareTo(ret.AllowedMinVersion) >= 0);

				result = versionS ? 1 : 0;
			}
		} catch (IllegalArgumentException e) {
			// An IllegalArgumentException is turned into a result with code -5021 and the
			// exception message, so the toast matches the server-error format.
			WSVersionResult ret = new WSVersionResult();
			ret.RetCode = -5021;
			ret.Desc = e.getMessage();
			String gerrorString = mContext.getString(R.string.error_server_error_failed) + ":"
					+ ret.Desc + "(" + ret.RetCode + ")";
			Toast.makeText(mContext, String.format(gerrorString), Toast.LENGTH_LONG).show();
			result = -1;
		}

		return result;
	}

	/**
	 * Unlike getIsVersion, this returns the raw result with no toast and does not set mVersion.
	 * The exception case yields RetCode -5021, and a null from the helper is passed straight
	 * through.
	 */
	public WSVersionResult IsVersion() {
		WSVersionResult ret;
		try {
			ret = mRestHelper.getVersion();
		} catch (IllegalArgumentException e) {
			ret = new WSVersionResult();

			ret.RetCode = -5021;
			ret.Desc = e.getMessage();
		}

		return ret;
	}

	public String getVersion() {
		return mVersion;
	}

	/**
	 * Only the success listener is required; failure is handed to the helper unchecked and may be
	 * null.
	 */
	public void list(Response.Listener<WSMultiADServerResult> success,
			Response.ErrorListener failure) {
		if (success == null) {
			throw new IllegalArgumentException();
		}

		mRestHelper.list(success, failure);
	}

	public void login(WSAccount_v101 input, Response.Listener<WSServerResultV11> success,
			Response.ErrorListener failure, int aType) {
		if (input == null || success == null) {
			throw new IllegalArgumentException();
		}

		// An aType of 0 selects the normal login; any other value selects the AD login.
		if (aType == 0)
			mRestHelper.login(input, success, failure);
		else
			mRestHelper.adlogin(input, success, failure);
	}

	public void logout() {
		mRestHelper.logout();
	}

	/**
	 * A null IV makes a fresh one. Otherwise the given Base64 IV is decoded, so the same IV can be
	 * reused to encrypt the same input again.
	 */
	public WSAccount_v101 makeWSAccount(String userAccount, String userPassword, String IV) {
		AesClipher aesClipher = new AesClipher();
		byte[] iv;
		if (IV == null) {
			iv = aesClipher.generateIV();
		} else {
			iv = Base64.decode(IV, Base64.NO_WRAP);
		}
		String str = WSDateTime.toWSDateUTC(new Date()).toString();

		// 建立一組Account Object
		WSAccount_v101 wsaccount = new WSAccount_v101();
		// Each value is copied into a fresh byte array of the same length before it is encrypted.
		byte[] bUserAccount = getCleanBytes(userAccount.getBytes());
		byte[] bUserPassword = getCleanBytes(userPassword.getBytes());
		byte[] bStr = getCleanBytes(str.getBytes());
		wsaccount.EncryptAccount = aesClipher.encodeToBase64Str(bUserAccount, iv);
		wsaccount.EncryptPassword = aesClipher.encodeToBase64Str(bUserPassword, iv);
		wsaccount.EncryptTimestamp = aesClipher.encodeToBase64Str(bStr, iv);
		// The IV is stored as NO_WRAP Base64 so it can be saved and later passed back in as the IV
		// argument, as isValidAccount does.
		wsaccount.IV = Base64.encodeToString(iv, Base64.NO_WRAP);
		wsaccount.ClientGuid = new WSGuid(WccUtilV110.getClientGuid(mContext));
		wsaccount.ClientName = WccUtilV110.DEVICE_NAME;
		return wsaccount;
	}

	/**
	 * Returns a new array holding the same bytes in the same order.
	 */
	private byte[] getCleanBytes(byte[] dirtyBytes) {
		int len = dirtyBytes.length;
		byte[] cleanBytes = new byte[len];
		for (int i = 0; i < len; i++) {
			cleanBytes[i] = dirtyBytes[i];
		}
		return cleanBytes;
	}

	/**
	 * Re-encrypts the given credentials with the stored IV and compares only the account and
	 * password ciphertexts with the stored ones. Missing preference values read as empty strings.
	 */
	public boolean isValidAccount(String accountName, String apssword) {

		SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);

		WSAccount acc = new WSAccount();
		acc.EncryptAccount = settings.getString("EncryptAccount", "");
		acc.EncryptPassword = settings.getString("EncryptPassword", "");
		acc.IV = settings.getString("IV", "");

		// Passing the stored IV makes the new encryption use the same IV as the saved values, so
		// equal inputs can be compared by their encrypted form.
		WSAccount comp = makeWSAccount(accountName, apssword, acc.IV);

		if (acc.EncryptAccount.equals(comp.EncryptAccount)
				&& acc.EncryptPassword.equals(comp.EncryptPassword))
			return true;

		return false;
	}

	public boolean saveOldAccountName(String name) {
		SharedPreferences setAccount = mContext.getSharedPreferences(PREF_OLD_ACCOUNT,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setAccount.edit();
		editor.putString("AccountName", name);

		return editor.commit();
	}

	public String getOldAccountName() {
		SharedPreferences setAccount = mContext.getSharedPreferences(PREF_OLD_ACCOUNT,
				Context.MODE_PRIVATE);
		return setAccount.getString("AccountName", null);
	}

	public boolean removeOldAccountName() {
		SharedPreferences setAccount = mContext.getSharedPreferences(PREF_OLD_ACCOUNT,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setAccount.edit();
		editor.remove("AccountName");

		return editor.commit();
	}

	public boolean saveOldAccountUrl(String url) {
		SharedPreferences setAccount = mContext.getSharedPreferences(PREF_OLD_ACCOUNT,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setAccount.edit();
		editor.putString("url", url);

		return editor.commit();
	}

	public String getOldAccountUrl() {
		SharedPreferences setAccount = mContext.getSharedPreferences(PREF_OLD_ACCOUNT,
				Context.MODE_PRIVATE);
		return setAccount.getString("url", null);
	}

	/**
	 * With no saved old account name, any name counts as the same account.
	 */
	public boolean isSameAccount(String name) {
		String old = getOldAccountName();
		if (old == null)
			return true;

		if (name.equals(old))
			return true;

		return false;
	}

	/**
	 * CloudURL is not among the removed keys, so it stays in ACCOUNT_PREF after this call.
	 */
	public boolean removeAccountInfo() {
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("ADServerGuid");
		editor.remove("EncryptAccount");
		editor.remove("EncryptPassword");
		editor.remove("EncryptTimestamp");
		editor.remove("IV");
		return editor.commit();
	}

	/**
	 * A missing ADServerGuid is written as an empty string instead of leaving the key out.
	 * EncryptTimestamp is not saved here.
	 */
	public boolean saveAccountInfo(WSAccount_v101 wsaccount) {
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if(wsaccount.ADServerGuid != null) {
			editor.putString("ADServerGuid", wsaccount.ADServerGuid.Guid);
		}
		else {
			editor.putString("ADServerGuid", "");
		}
		editor.putString("EncryptAccount", wsaccount.EncryptAccount);
		editor.putString("EncryptPassword", wsaccount.EncryptPassword);
		editor.putString("IV", wsaccount.IV);
		editor.putString("CloudURL", wsaccount.CloudURL);

		return editor.commit();
	}

	/**
	 * Rebuilds the account from ACCOUNT_PREF, leaving fields at their defaults when a key is
	 * absent. It then adds this device's client guid and name and a freshly encrypted current
	 * timestamp.
	 */
	public WSAccount_v101 getAccountInfo() {
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		String ADServerGuidStr = settings.getString("ADServerGuid", null);
		String EncryptAccount = settings.getString("EncryptAccount", null);
		String EncryptPassword = settings.getString("EncryptPassword", null);
		String EncryptTimestamp = settings.getString("EncryptTimestamp", null);
		String IV = settings.getString("IV", null);
		String CloudURL = settings.getString("CloudURL", null);

		WSAccount_v101 wsAccount = new WSAccount_v101();
		// Any stored value, including the empty placeholder written by saveAccountInfo, yields a
		// WSGuid.
		if(ADServerGuidStr != null) {
			wsAccount.ADServerGuid = new WSGuid(ADServerGuidStr);
		}
		if(EncryptAccount != null) {
			wsAccount.EncryptAccount = EncryptAccount;
		}
		if(EncryptPassword != null) {
			wsAccount.EncryptPassword = EncryptPassword;
		}
		if(EncryptTimestamp != null) {
			wsAccount.EncryptTimestamp = EncryptTimestamp;
		}
		if(IV != null) {
			wsAccount.IV = IV;
		}
		if(CloudURL != null) {
			wsAccount.CloudURL = CloudURL;
		}
		wsAccount.ClientGuid = new WSGuid(WccUtilV110.getClientGuid(mContext));
		wsAccount.ClientName = WccUtilV110.DEVICE_NAME;

		String timestamp = WSDateTime.toWSDateUTC(new Date()).toString();
		AesClipher aesCipher = new AesClipher();
		byte[] iv;
		if (IV == null) {
			iv = aesCipher.generateIV();
		}else{
			iv = Base64.decode(IV, Base64.NO_WRAP);
		}
		// This replaces any stored EncryptTimestamp with the current time, encrypted under the
		// stored IV, or under a new IV if none is saved.
		wsAccount.EncryptTimestamp = aesCipher.encodeToBase64Str(timestamp.getBytes(), iv);

		return wsAccount;
	}

	/**
	 * A no-op, so the log calls cost nothing beyond building their arguments.
	 */
	private void log(String msg) {
	}
}
