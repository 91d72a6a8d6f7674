/*
 * Keeps the client's sync identity, server settings and local reset helpers in one place.
 * Identifiers and server settings live in the app's default SharedPreferences, while custom fields
 * go to CustomFieldRepoV110. Settings are fetched through RestHelperV110, and the fetch methods
 * share one result convention: 1 for success, 0 when a request returned nothing, otherwise the
 * server's RetCode. translateRetCode turns any such code into a display message. The date helpers
 * convert strings between local time and UTC using one shared pattern.
 */
package com.zenvetia.wcc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.toolbox.Util;
import com.zenvetia.wcc.repo.CustomFieldRepoV110;
import com.zenvetia.wcc.repo.DbAction;
import com.zenvetia.wcc.repo.PublicCategoryRepo;
import com.zenvetia.wcc.wsmodel_v110.Account.WSAccountInfoResult;
import com.zenvetia.wcc.wsmodel_v110.Server.WSCustomFieldSettingResult;
import com.zenvetia.wcc.wsmodel_v110.Server.WSGlobalSettingResult;
import com.zenvetia.wcc.wsmodel_v110.Server.WSModifiedTimeResult;
import com.zenvetia.wcc.wsmodel_v110.Server.WSVersionResult;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

public class WccUtilV110 {
	private static final String TAG = "WccUtil";
	/**
	 * Because this is a compile-time false constant, log() prints nothing, though its argument
	 * strings are still built by the callers.
	 */
	private static final boolean DEBUG = false;
	/**
	 * The encode, decode and reset helpers all parse and format with this single pattern, so their
	 * output always keeps the same shape as their input.
	 */
	private static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Built once when the class loads, from the device model reported by the platform.
	 */
	public static final String DEVICE_NAME = "Android." + Build.MODEL;

	/**
	 * Clears every listed key through one editor and commits them together, then drops the stored
	 * account through AccountManagerV110. Only the keys named here are removed, so values such as
	 * SERVER_GUID and SERVER_MY_ROOT_GUID stay in preferences.
	 */
	public static void removeAllConfig(Context aContext) {
		SharedPreferences settings = PreferenceManager .getDefaultSharedPreferences(aContext);
		AccountManagerV110 accountManagerV110 = AccountManagerV110.getInstance(aContext);
		SharedPreferences.Editor editor = settings.edit();
		
		// With CLIENT_GUID gone, the next getClientGuid call derives and stores an identifier
		// again.
		editor.remove("CLIENT_GUID");
		editor.remove("LAST_SYNC_TIME");

		// remove all server settings.
		editor.remove("SERVER_GLOBAL_SETTING_LAST_MODIFY_TIME");
		editor.remove("SERVER_GLOBAL_SETTING_ENABLE_MY_CARD");
		editor.remove("SERVER_GLOBAL_SETTING_CLIENT_SYNC_INTERVAL");

		editor.remove("cardholder_category_id_key");
		editor.remove("cardholder_category_key");
		editor.remove("public_cardholder_category_key");
		editor.remove("public_cardholder_category_id_key");
		
		editor.remove("LOCAL_CONTACT_MODIFIED_TIME_KEY");
		editor.remove("LOCAL_CONTACT_IMAGE_MODIFIED_TIME_KEY");
		editor.remove("LOCAL_MOVE_OUT_MODIFIED_TIME_KEY");

		// commit writes synchronously, so the cleared preferences are on disk before the account
		// data is removed.
		editor.commit();

		accountManagerV110.removeAccountInfo();
		accountManagerV110.removeOldAccountName();
	}

	/**
	 * Deletes the card image folder and the thumbnail folder, each together with everything inside
	 * it.
	 */
	public static void removeAllImage(Context aContext)
	{
		String imagePath = CommonUtility.getStorageCardDirectory(aContext);
		File file = new File(imagePath);
		DeleteRecursive(file);
		
		String thumbnailPath=CommonUtility.getThumbCardDirectory(aContext);
		File file1=new File(thumbnailPath);
		DeleteRecursive(file1);
	}

	/**
	 * Database tables are reset first, with keepUnuploadData passed on to resetAllTable, then
	 * image files, then preference and account data.
	 */
	public static void removeAllLocalData(Context aContext, boolean keepUnuploadData) {
		DbAction action = DbAction.getInstance(aContext);
		action.resetAllTable(keepUnuploadData);
		removeAllImage(aContext);
		removeAllConfig(aContext);
	}

	/**
	 * Depth-first: children are deleted before their parent, because File.delete removes a
	 * directory only once it is empty. The boolean results of delete are ignored, so an entry that
	 * cannot be deleted is silently left in place.
	 */
	static void DeleteRecursive(File fileOrDirectory)
	{
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
			{
				DeleteRecursive(child);
			}

		fileOrDirectory.delete();
	}


	/**
	 * Builds a name-based UUID from the hardware serial, so the same serial always yields the same
	 * UUID string. When the serial equals the fixed value compared here, it falls back to the
	 * telephony device id. If that is null as well, it uses a random UUID, which differs on every
	 * call.
	 */
	public static String getUniqueId(Context aContext) {
		UUID uuid;
		try {
			if (!"9774d56d682e549c".equals(Build.SERIAL))
			{
				// "utf8" is a charset alias Java accepts, so the UnsupportedEncodingException
				// handled below is only rethrown unchecked, and callers need not declare it.
				uuid = UUID.nameUUIDFromBytes(Build.SERIAL.getBytes("utf8"));
			}
			else
			{ // try telephony id
				final TelephonyManager tm = (TelephonyManager) aContext.getSystemService(Context.TELEPHONY_SERVICE);
				String deviceId = tm.getDeviceId();
				if (deviceId != null)
				{
					uuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
				}
				else
				{// use random uuid
					uuid = UUID.randomUUID();
				}
			}
		}
		catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		log("Android Serial=" + Build.SERIAL);
		String resultUUID = uuid.toString();
		log("resultUUID=" + uuid);
		return resultUUID;
	} 
	
	/**
	 * An empty string marks "not yet created". The first call derives an id and stores it, and
	 * every later call returns the stored value. Because of this, even a random fallback id stays
	 * stable until removeAllConfig clears it.
	 */
	public static String getClientGuid(Context aContext) {
		SharedPreferences settings = PreferenceManager .getDefaultSharedPreferences(aContext);
		String clientGuid = settings.getString("CLIENT_GUID", "");

		if (clientGuid.equals("")) {
			clientGuid = getUniqueId(aContext);
			SharedPreferences.Editor editor = settings.edit();
		
			editor.putString("CLIENT_GUID", clientGuid);
			editor.commit();
		}
		return clientGuid;
	}
	
	/**
	 * Stores the server's GUID under SERVER_GUID. getServerGuid returns "" until this has been
	 * called.
	 */
	public static void saveServerGuid(Context aContext, String serverGuid) {
		SharedPreferences settings = PreferenceManager .getDefaultSharedPreferences(aContext);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("SERVER_GUID", serverGuid);
		editor.commit();
	}

	public static String getServerGuid(Context aContext) {
		SharedPreferences settings = PreferenceManager .getDefaultSharedPreferences(aContext);
		String serverGuid = settings.getString("SERVER_GUID", "");
		return serverGuid;
	}
	
	/**
	 * Stores the given value under SERVER_MY_ROOT_GUID, despite the parameter's name.
	 * getMyRootGuid returns "" if nothing was saved.
	 */
	public static void saveMyRootGuid(Context aContext, String serverGuid) {
		SharedPreferences settings = PreferenceManager .getDefaultSharedPreferences(aContext);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("SERVER_MY_ROOT_GUID", serverGuid);
		editor.commit();
	}

	public static String getMyRootGuid(Context aContext) {
		SharedPreferences settings = PreferenceManager .getDefaultSharedPreferences(aContext);
		return settings.getString("SERVER_MY_ROOT_GUID", "");
	}

	/**
	 * Only the global setting response decides the result. For example, null gives 0, Success
	 * false with RetCode -203 gives -203, and success gives 1 and writes the values below. The
	 * account info response affects only the two flags.
	 */
	public static int getAndSaveGlobalSetting(Context aContext) {
		int result = 0;

		RestHelperV110 rest = RestHelperV110.getInstance(aContext);
		WSGlobalSettingResult response = rest.getGlobalSetting();
		WSAccountInfoResult infoResult = rest.getAccountInfo();

		if (response == null) {
			result = 0;
		} else if (!response.Success) {
			result = response.RetCode;
		} else {
			result = 1;
			SharedPreferences settings = PreferenceManager .getDefaultSharedPreferences(aContext);
			SharedPreferences.Editor editor = settings.edit();
			
			// The two feature flags come from the account info call, while the intervals come from
			// the global setting call; both requests are made before checking either result. A
			// failed account info call leaves the flags as they were.
			if (infoResult != null && infoResult.Success) {
				editor.putBoolean("SERVER_GLOBAL_SETTING_ENABLE_MY_CARD", infoResult.FavoriteEnabled);
				editor.putBoolean("SERVER_GLOBAL_SETTING_ENABLE_EXPORT", infoResult.ExportEnabled);
			}
			// The sync interval and upload interval keys both receive response.UploadTimeInterval.
			editor.putInt("SERVER_GLOBAL_SETTING_CLIENT_SYNC_INTERVAL", response.UploadTimeInterval);
			editor.putInt("SERVER_GLOBAL_SETTING_CLIENT_UPLOAD_INTERVAL", response.UploadTimeInterval);
			editor.putInt("SERVER_GLOBAL_SETTING_ALLOW_OFFLINE_MODE_HOURS", response.AllowedOfflineModeHours);
			editor.commit();
		}
		return result;
	}
    
	/**
	 * Asks the server for its last-modified times and downloads custom fields only when the
	 * CustomField value differs from the locally saved one, or when nothing is saved. The saved
	 * time is read here but written only by saveLastModifyTimeSetting, so a caller must store it
	 * for later checks to skip the download.
	 */
	public static int getAndSaveCustomFieldSetting(Context aContext) {
		int result = 0;
			RestHelperV110 restHelper = RestHelperV110.getInstance(aContext);
			WSModifiedTimeResult modifiedTimeResult = restHelper.getServerLastModifiedTime();

			if (modifiedTimeResult == null) {
				result = 0;
			} else if (!modifiedTimeResult.Success) {
				result = modifiedTimeResult.RetCode;
			} else {
				log("modifiedTimeResult.CustomField = " + modifiedTimeResult.CustomField.toString());
				result = 1;
	
				boolean bNeedUpdate = false;
	
				// read the locally saved last modified time.
				WSModifiedTimeResult lastModifyTimeSetting = readLastModifyTimeSetting(aContext);
	
				if (lastModifyTimeSetting == null) {
					bNeedUpdate = true;
				} else if (!lastModifyTimeSetting.CustomField.toString().equals(modifiedTimeResult.CustomField.toString())) {
					bNeedUpdate = true;
				}
	
				if (bNeedUpdate) {
					// Here the result is overwritten by this second request. If the time check
					// succeeded but this fetch fails, the method returns 0 or this request's
					// RetCode.
					WSCustomFieldSettingResult response = restHelper.getCustomFieldSetting();
					if (response == null) {
						result = 0;
					} else if (!response.Success) {
						result = response.RetCode;
					} else {
						result = 1;
	
						CustomFieldRepoV110 cfRepo = CustomFieldRepoV110.getInstance(aContext);
						cfRepo.saveAllV110(response.CustomFields);
					}
				} else {
					// Nothing changed on the server, so the call counts as success without a
					// download.
					result = 1;
				}
			}

		return result;
	}
    
	/**
	 * Serializes the whole result object to JSON with Gson under one key.
	 * readLastModifyTimeSetting reverses this.
	 */
	public static void saveLastModifyTimeSetting(Context aContext, WSModifiedTimeResult modifiedTimeResult) {
		SharedPreferences settings = PreferenceManager .getDefaultSharedPreferences(aContext);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("SERVER_GLOBAL_SETTING_LAST_MODIFY_TIME", Util.getGson().toJson(modifiedTimeResult));
		editor.commit();
	}

	public static WSModifiedTimeResult readLastModifyTimeSetting(Context aContext) {
		SharedPreferences settings = PreferenceManager .getDefaultSharedPreferences(aContext);
		String value = settings.getString("SERVER_GLOBAL_SETTING_LAST_MODIFY_TIME", "");

		// A missing or empty value means no time has been saved, and null tells
		// getAndSaveCustomFieldSetting to fetch.
		if ((value == null) || (value.length() == 0)) {
			return null;
		}

		WSModifiedTimeResult modifiedTimeResult = Util.getGson().fromJson(value, WSModifiedTimeResult.class);
		
		return modifiedTimeResult;
	}
	
	/**
	 * Unlike getAndSaveCustomFieldSetting, this always downloads and saves custom fields, with no
	 * time check, and it uses the same result codes.
	 */
	public static int UpdateCustomFieldSetting(Context aContext) {
		int result = 0;
		RestHelperV110 restHelper = RestHelperV110.getInstance(aContext);
		WSCustomFieldSettingResult response = restHelper.getCustomFieldSetting();
		if (response == null) {
			result = 0;
		} else if (!response.Success) {
			result = response.RetCode;
		} else {
			result = 1;

			// update to database.
			CustomFieldRepoV110 cfRepo = CustomFieldRepoV110.getInstance(aContext);
			cfRepo.saveAllV110(response.CustomFields);
		}

		return result;
	}
	
	private static void log(String msg) {
		if (DEBUG) {
			Log.w(TAG, msg);
		}
	}
	
	/**
	 * Shows the message built by translateRetCode as a long toast. Toast.makeText must run on a
	 * thread that has a Looper.
	 */
	public static void toastErrorRetCode(Context c, int retCode) {
		Toast.makeText(c, WccUtilV110.translateRetCode(c,retCode), Toast.LENGTH_LONG).show();
	}

	/**
	 * Appends the numeric code to any message. For example, "Success" with 1 gives "Success(error
	 * code 1)".
	 */
	public static String getErrorMsg(String aMessage, int retCode) {
		return String.format("%s(error code %d)", aMessage, retCode);
	}
	
	/**
	 * Each case picks either a localized resource string or a fixed English label, and getErrorMsg
	 * always appends the code. A code with no case, such as 42, gives "UNKNOWN ERROR(error code
	 * 42)".
	 */
	public static String translateRetCode(Context c, int retCode) {
		String result;

		switch (retCode) {
		case 11:
			result = getErrorMsg("AccountForceUpdate", retCode);
			break;
		case -10:
			// The message first takes the client's AD_VERSION and an empty server version. When
			// online and getVersion returns a result, it is rebuilt with the server's
			// CurrentVersion, which makes a blocking network request inside this method.
			String msg = String.format(c.getString(R.string.msg_server_version_error), WebApiV110.AD_VERSION, "");
			
			// when online, query the server's current version for the message.
			if (CommonUtility.checkInternetConnection(c)) {
				RestHelperV110 restHelper = RestHelperV110.getInstance(c);
				WSVersionResult versionResult = restHelper.getVersion();
				
				if (versionResult != null) {
					msg = String.format(c.getString(R.string.msg_server_version_error), WebApiV110.AD_VERSION, versionResult.CurrentVersion);
				}
			}

			result = getErrorMsg(msg, retCode);
			break;
		case -186:
			result = getErrorMsg(c.getString(R.string.error_account_invalid_my_favorite_with_my_root), retCode);
			break;
		case -185:
			result = getErrorMsg(c.getString(R.string.error_account_disallow_admin), retCode);
			break;
		case -184:
			result = getErrorMsg(c.getString(R.string.error_account_invalid_my_root_guid), retCode);
			break;
		case -183:
			result = getErrorMsg(c.getString(R.string.error_account_disable), retCode);
			break;
		case -182:
			result = getErrorMsg(c.getString(R.string.cardholder_load_permission_denied), retCode);
			break;
		case -181:
			result = getErrorMsg(c.getString(R.string.login_error_password_fault), retCode);
			break;
		case -180:
			result = getErrorMsg(c.getString(R.string.login_error_account_fault), retCode);
			break;
		case -209:
			result = getErrorMsg(c.getString(R.string.error_server_is_expired), retCode);
			break;
		case -208:
			result = getErrorMsg(c.getString(R.string.error_server_nonregistered), retCode);
			break;
		case -207:
			result = getErrorMsg(c.getString(R.string.error_server_device_limitation), retCode);
			break;
		case -206:
			result = getErrorMsg("InvalidSyncTask", retCode);
			break;
		case -205:
			result = getErrorMsg(c.getString(R.string.cardholder_load_permission_denied), retCode);
			break;
		case -204:
			result = getErrorMsg("InvalidRequestParameters", retCode);
			break;
		case -203:
			result = getErrorMsg("InvalidAuthorization", retCode);
			break;
		case -202:
			result = getErrorMsg(c.getString(R.string.error_server_error_failed), retCode);
			break;
		case -300:
			result = getErrorMsg(c.getString(R.string.login_error_client_time_need_adjust), retCode);
			break;
		case -705:
			result = getErrorMsg(c.getString(R.string.error_contact_invalid_dest_category), retCode);
			break;
		case -704:
			result = getErrorMsg(c.getString(R.string.error_contact_invalid_source_category), retCode);
			break;
		case -703:
			result = getErrorMsg(c.getString(R.string.error_contact_image_not_found), retCode);
			break;
		case -702:
			result = getErrorMsg(c.getString(R.string.error_contact_not_uploaded), retCode);
			break;
		case -701:
			result = getErrorMsg("Contact_GuidExisted", retCode);
			break;
		case -700:
			result = getErrorMsg(c.getString(R.string.error_contact_not_found), retCode);
			break;
		case -800:
			result = getErrorMsg(c.getString(R.string.error_category_parent_not_found), retCode);
			break;
		case -801:
			result = getErrorMsg("Category_NotFound", retCode);
			break;
		case -802:
			result = getErrorMsg("FavoriteCategory_NotFound", retCode);
			break;
		case -803:
			result = getErrorMsg("UsualCategory_NotFound", retCode);
			break;
		// Both codes share the same "category has data" message.
		case -806:
		case -807:
			result = getErrorMsg(c.getString(R.string.error_category_has_data), retCode);
			break;
		case -808:
			result = getErrorMsg(c.getString(R.string.group_warning_same_name_string), retCode);
			break;
		case -809:
			result = getErrorMsg("Category_InvalidMD5", retCode);
			break;
		case -810:
			result = getErrorMsg(c.getString(R.string.error_category_limit), retCode);
			break; 

		case -1004:
			result = getErrorMsg(c.getString(R.string.error_invalidStringFormat), retCode);
			break;
		case -1003:
			result = getErrorMsg(c.getString(R.string.error_invalid_request_token), retCode);
			break;
		case -1002:
			result = getErrorMsg("InvalidRowVersion", retCode);
			break;
		case -1005:
			result = getErrorMsg(c.getString(R.string.error_invalid_encrypt_time_stamp), retCode);
			break;
		case -1001:
			result = getErrorMsg(c.getString(R.string.error_invalid_guid_format), retCode);
			break;

		case -5001:
			result = getErrorMsg("STOP_SERVICE", retCode);
			break;
		case -5002:
			result = getErrorMsg(c.getString(R.string.msg_network_no_network_warning), retCode);
			break;
		case -5003:
			result = getErrorMsg(c.getString(R.string.error_card_image_not_exist), retCode);
			break;
		case -5004:
			// The same code yields different text depending on connectivity: a Wi-Fi-only hint
			// when a connection exists, otherwise the no-network warning.
			if (CommonUtility.checkInternetConnection(c)) {
				result = getErrorMsg(c.getString(R.string.msg_network_only_wifi_network), retCode);
			} else {
				result = getErrorMsg(c.getString(R.string.msg_network_no_network_warning), retCode);
			}
			break;
		case -5005:
			result = getErrorMsg("IGNORE_WIFI_AND_USE_3G", retCode);
			break;
		case -5006:
			result = getErrorMsg("CURRENT_SERVICE_RUNNING", retCode);
			break;
		case -5007:
			result = getErrorMsg("CURRENT_EDITING", retCode);
			break;
		case -5008:
			result = getErrorMsg(c.getString(R.string.http_connect_timeout), retCode);
			break;
		case -5009:
			result = getErrorMsg("HTTP_FAILED", retCode);
			break;
		case -5010:
			result = getErrorMsg("DIFF_SERVER_GUID_ASK_RESET_DATA", retCode);
			break;
		case -5011:
			result = getErrorMsg(c.getString(R.string.no_enough_memory), retCode);
			break;
		case -5012:
			result = getErrorMsg(c.getString(R.string.alert_contact_export_disable), retCode);
			break;
		case -5013:
			result = getErrorMsg(c.getString(R.string.login_error_url_fault), retCode);
			break;
		case -5014:
			result = getErrorMsg(c.getString(R.string.main_setting_file_notfound_warning), retCode);
			break;
		case -5015:
			result = getErrorMsg(c.getString(R.string.alert_new_passwd_check_failed), retCode);
			break;
		case -5016:
			result = getErrorMsg(c.getString(R.string.alert_old_passwd_wrong), retCode);
			break;
		case -5017:
			result = getErrorMsg(c.getString(R.string.decode_image_failed), retCode);
			break;
		case -5019:
			result = getErrorMsg("ERROR_HTTP_DENIED", retCode);
			break;
		// 0 is what the fetch methods return when a request produced no response, so it maps to
		// the generic server failure message.
		case 0:
			result = getErrorMsg(c.getString(R.string.error_server_error_failed), retCode);
			break;
		case 1:
			result = getErrorMsg("Success", retCode);
			break;
		default:
			result = getErrorMsg("UNKNOWN ERROR", retCode);
			break;
		}

		return result;
	}

	/*
	 * Convert a datetime string from local time zone to UTC timezone.
	 */
	public static String encodeDateTime(String dateTimeStr) {

		// Parses the string in the device's default time zone and formats the same instant in UTC.
		// In UTC+8, for example, 10:00:00 local becomes 02:00:00 UTC, and the date moves back a
		// day when the local hour is below 8. Unparseable input returns "".
		String getFieldValue = "";
		SimpleDateFormat sdf = new SimpleDateFormat(DATETIME_FORMAT);

		try {
			Date date = sdf.parse(dateTimeStr);
			SimpleDateFormat utcFormat = new SimpleDateFormat(DATETIME_FORMAT);
			utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			getFieldValue = utcFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return getFieldValue;
	}

	/*
	 * Convert a datetime string from UTC timezone to local time zone for display.
	 */
	public static String decodeDateTime(String dateTimeStr) {
		String res = "";

		// The reverse of encodeDateTime: it parses as UTC and formats in the default zone, so
		// 02:00:00 UTC shows as 10:00:00 in UTC+8. Unparseable input returns "".
		SimpleDateFormat sdf = new SimpleDateFormat(DATETIME_FORMAT);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

		try {
			Date date = sdf.parse(dateTimeStr);
			SimpleDateFormat displayFormat = new SimpleDateFormat(DATETIME_FORMAT);
			res = displayFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Normalize a local datetime string to the yyyy-MM-dd HH:mm:ss format.
	 */
	public static String resetDateTimeFormat(String dateTimeStr) {
		String res = "";

		// Parses and formats in the same zone, so only the text form changes. SimpleDateFormat is
		// lenient by default, so out-of-range fields roll over, and an hour of 25 becomes 01 on
		// the following day. Unparseable input returns "".
		SimpleDateFormat sdf = new SimpleDateFormat(DATETIME_FORMAT);

		try {
			Date date = sdf.parse(dateTimeStr);
			SimpleDateFormat displayFormat = new SimpleDateFormat(DATETIME_FORMAT);
			res = displayFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return res;
	}
	
	/**
	 * Tests the category's permission bits with a bitwise AND. With perm 6 (binary 110),
	 * permissionType 2 gives 2 > 0, which is true, while permissionType 1 gives 0, which is false.
	 * A mask with several bits passes if any one of them is set.
	 */
	public static boolean checkPermission(Context aContext, String categoryID, long permissionType) {
		PublicCategoryRepo pubCateRepo = PublicCategoryRepo.getInstance(aContext);
		long perm = pubCateRepo.getPermission(categoryID);		
		
		return (perm & permissionType) > 0;
	}
}
