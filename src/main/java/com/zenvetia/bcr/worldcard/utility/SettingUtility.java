/*
 * Builds device and settings information for the app. getDefaultUiLang turns the current
 * configuration locale into an integer language code. getFeedbackInfo assembles a
 * newline-separated text report of build, screen, memory, account, preference, camera and
 * contact-group details, calling getDefaultUiLang and the private getMemoryInfo and reading the
 * PreferenceInfo singleton. Sections are appended in a fixed order, and a RuntimeException in the
 * camera step ends the report early, so the contact-group section appears only when that step does
 * not throw.
 */
package com.zenvetia.bcr.worldcard.utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Build;
import android.provider.ContactsContract.Groups;
import android.view.WindowManager;

import com.zenvetia.bcr.worldcard.cloud.R;

import java.util.List;
import java.util.Locale;

public class SettingUtility {

	/**
	 * Compares only the locale's language, and for Chinese also its country, ignoring case; for
	 * example zh with country TW returns 0, zh with HK returns 1, and ja returns 15.
	 */
	public static int getDefaultUiLang(Context aContext) {
		// Returned unchanged when nothing matches, including a Chinese locale whose country is not
		// TW, CN or HK.
		int defalutLang = 3;
		String uiLang = aContext.getResources().getConfiguration().locale
				.getLanguage();
		// The separate if groups never conflict, because each compares the same language against
		// distinct codes, so at most one group assigns a value per call.
		if (uiLang.compareToIgnoreCase(java.util.Locale.CHINESE.getLanguage()) == 0) {
			String country = aContext.getResources().getConfiguration().locale
					.getCountry();
			if (country.compareToIgnoreCase(java.util.Locale.TAIWAN
					.getCountry()) == 0)
				defalutLang = 0;
			if (country.compareToIgnoreCase(java.util.Locale.CHINA.getCountry()) == 0)
				defalutLang = 2;
			if (country.compareToIgnoreCase("HK") == 0)
				defalutLang = 1;
		}

		if (uiLang.compareToIgnoreCase(java.util.Locale.JAPAN.getLanguage()) == 0)
			defalutLang = 15;
		if (uiLang.compareToIgnoreCase(java.util.Locale.KOREA.getLanguage()) == 0)
			defalutLang = 16;

		if (uiLang.compareToIgnoreCase(java.util.Locale.GERMANY.getLanguage()) == 0)
			defalutLang = 4;
		else if (uiLang.compareToIgnoreCase(java.util.Locale.FRANCE
				.getLanguage()) == 0)
			defalutLang = 5;
		else if (uiLang.compareToIgnoreCase(java.util.Locale.ITALY
				.getLanguage()) == 0)
			defalutLang = 6;
		else if (uiLang.compareToIgnoreCase("es") == 0)
			defalutLang = 7;
		else if (uiLang.compareToIgnoreCase("nl") == 0)
			// 荷蘭
			defalutLang = 12;
		else if (uiLang.compareToIgnoreCase("pt") == 0)
			defalutLang = 19;

		if (uiLang.compareToIgnoreCase("hu") == 0)
			defalutLang = 9;
		else if (uiLang.compareToIgnoreCase("pl") == 0)
			defalutLang = 10;
		else if (uiLang.compareToIgnoreCase("cs") == 0)
			defalutLang = 23;
		else if (uiLang.compareToIgnoreCase("sk") == 0)
			defalutLang = 24;

		if (uiLang.compareToIgnoreCase("no") == 0)
			defalutLang = 8;
		else if (uiLang.compareToIgnoreCase("sv") == 0)
			defalutLang = 11;
		else if (uiLang.compareToIgnoreCase("da") == 0)
			defalutLang = 17;
		else if (uiLang.compareToIgnoreCase("fi") == 0)
			defalutLang = 18;

		if (uiLang.compareToIgnoreCase("br") == 0)
			defalutLang = 21;
		else if (uiLang.compareToIgnoreCase("mx") == 0)
			defalutLang = 22;
		if (uiLang.compareToIgnoreCase("ru") == 0)
			defalutLang = 14;

		if (uiLang.compareToIgnoreCase("el") == 0)
			defalutLang = 20;

		if (uiLang.compareToIgnoreCase("tr") == 0)
			defalutLang = 13;

		return defalutLang;
	}

	/**
	 * Starts with a localized prompt and adds one "KEY = value" line per item; a section whose
	 * service, package info, account list or cursor is unavailable is left out rather than failing
	 * the whole report.
	 */
	public static String getFeedbackInfo(Context aContext) {
		String message;

		message = aContext.getResources().getString(
				R.string.main_about_feedback_email_prompt)
				+ "\n";
		message += "=================================" + "\n";
		message += "MANUFACTURER = " + Build.MANUFACTURER + "\n";
		message += "MODEL = " + Build.MODEL + "\n";
		message += "AD = " + CommonUtility.getAdUrl(aContext) + "\n";
		message += "VERSION.SDK = " + Build.VERSION.SDK + "\n";
		message += "VERSION.RELEASE = " + Build.VERSION.RELEASE + "\n";
		message += "PACKAGE_NAME = " + aContext.getApplicationInfo().packageName
				+ "\n";
		// A NameNotFoundException here drops only the version-code line; the rest of the report
		// still builds.
		try {
			PackageManager packageManager = aContext.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					aContext.getApplicationContext().getPackageName(), 0);
			// This local int hides android.os.Build only inside this try block, so the
			// Build.MANUFACTURER and Build.VERSION references above still read the platform class.
			int Build = packInfo.versionCode;
			message += "APP VersionCode = " + Build + "\n";
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		WindowManager wm = (WindowManager) aContext
				.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null) {
			message += "SCREEN WIDTH = " + wm.getDefaultDisplay().getWidth()
					+ "\n";
			message += "SCREEN HEIGHT = " + wm.getDefaultDisplay().getHeight()
					+ "\n";
		}
		// Available system memory in bytes, or -1 when the activity service is unavailable.
		long availabelMemory = getMemoryInfo(aContext);

		message += "AVAILABLE MEMORY = " + availabelMemory + "\n";
		// Only each account's type is reported, indexed from 0 in the order getAccounts returns
		// them.
		AccountManager accMgr = AccountManager.get(aContext);
		if (accMgr != null) {
			Account[] accountslog = accMgr.getAccounts();
			if (accountslog != null) {
				for (int j = 0; j < accountslog.length; j++)
					message += "ACCOUNT TYPE[" + j + "] = "
							+ accountslog[j].type + "\n";
			}
		}

		// Each getter result is joined by string concatenation, so a null value appears as the
		// text "null" instead of throwing.
		message += "getBackupImageValue = "
				+ PreferenceInfo.getInstance().getBackupImageValue() + "\n";
		message += "getExportToSystemValue = "
				+ PreferenceInfo.getInstance().getExportToSystemValue() + "\n";
		message += "getTargetAccountCategory = "
				+ PreferenceInfo.getInstance().getTargetAccountCategory(
						aContext) + "\n";
		message += "getTargetAccountName = "
				+ PreferenceInfo.getInstance().getTargetAccountName(aContext)
				+ "\n";
		message += "getTargetAccountType = "
				+ PreferenceInfo.getInstance().getTargetAccountType(aContext)
				+ "\n";
		message += "getExportToSystemValue = "
				+ PreferenceInfo.getInstance().getExportToSystemValue() + "\n";
		message += "getHomePageValue = "
				+ PreferenceInfo.getInstance().getHomePageValue() + "\n";
		message += "getIsMotoBlur = "
				+ PreferenceInfo.getInstance().getIsMotoBlur(aContext) + "\n";
		message += "getKernelVersion = "
				+ PreferenceInfo.getInstance().getKernelVersion(aContext)
				+ "\n";
		message += "getIndexByName = "
				+ PreferenceInfo.getInstance().getIndexByName(aContext) + "\n";
		message += "getCardholderCategoryID = "
				+ PreferenceInfo.getInstance().getCardholderCategoryID(
						aContext) + "\n";
		message += "getExportLang = "
				+ PreferenceInfo.getInstance().getExportLang(aContext) + "\n";
		message += "getDefaultUiLang = " + getDefaultUiLang(aContext) + "\n";
		// The camera is opened only to read its supported preview and picture sizes, and it must
		// be released on every path so that other code can open it afterwards.
		Camera SUPPORT_CAMERA = null;
		int index;

		try {
			SUPPORT_CAMERA = Camera.open();
			if (SUPPORT_CAMERA != null) {
				Camera.Parameters param = SUPPORT_CAMERA.getParameters();
				List<Camera.Size> presize = param.getSupportedPreviewSizes();
				// Each size becomes a WIDTH and HEIGHT line pair sharing one index; for example,
				// two preview sizes yield CAMERA[0] and CAMERA[1] entries.
				if (presize != null && presize.size() > 0) {
					for (index = 0; index < presize.size(); index++) {
						message += "CAMERA[" + index + "].WIDTH = "
								+ param.getSupportedPreviewSizes().get(index).width
								+ "\n";
						message += "CAMERA[" + index + "].HEIGHT = "
								+ param.getSupportedPreviewSizes().get(index).height
								+ "\n";
					}
				}
				List<Camera.Size> jpgsize = param.getSupportedPictureSizes();
				if (jpgsize != null && jpgsize.size() > 0) {
					for (index = 0; index < jpgsize.size(); index++) {
						message += "JPG[" + index + "].WIDTH = "
								+ param.getSupportedPictureSizes().get(index).width
								+ "\n";
						message += "JPG[" + index + "].HEIGHT = "
								+ param.getSupportedPictureSizes().get(index).height
								+ "\n";
					}
				}
				SUPPORT_CAMERA.release();
			}
		} catch (RuntimeException e) {
			// A RuntimeException from opening or querying the camera releases it and returns the
			// report built so far, so the contact-group section below is omitted.
			if (SUPPORT_CAMERA != null)
				SUPPORT_CAMERA.release();
			return message;
		}

		// Column order here fixes the cursor indexes read below: 0 type, 1 name, 2 title, 3 id, 4
		// SYNC1, 5 SYNC3.
		final String[] GROUP_PROJECTION = new String[] { Groups.ACCOUNT_TYPE,
				Groups.ACCOUNT_NAME, Groups.TITLE, Groups._ID, Groups.SYNC1,
				Groups.SYNC3 };
		Cursor getCursor;
		ContentResolver resolver = aContext.getContentResolver();
		// Queries every contact group with no selection, sorted by _ID.
		getCursor = resolver.query(Groups.CONTENT_URI, GROUP_PROJECTION, null,
				null, Groups._ID);

		if (getCursor != null) {
			message += "getCount = " + getCursor.getCount() + "\n";
			while (getCursor.moveToNext()) {
				message += "Account TYPE = " + getCursor.getString(0) + "\n";
				message += "Account NAME = " + getCursor.getString(1) + "\n";
				message += "Account TITLE = " + getCursor.getString(2) + "\n";
				message += "Account ID = " + getCursor.getString(3) + "\n";
				message += "Account SYNC1 = " + getCursor.getString(4) + "\n";
				message += "Account SYNC3 = " + getCursor.getString(5) + "\n";
			}
			getCursor.close();
		}
		return message;
	}

	/**
	 * Fills a new MemoryInfo from the activity service and returns its availMem field in bytes;
	 * when the service is null it returns -1, which the report prints as is.
	 */
	private static long getMemoryInfo(Context aContext) {
		ActivityManager activityManager = (ActivityManager) aContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager != null) {
			ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
			if (outInfo != null) {
				activityManager.getMemoryInfo(outInfo);
				return outInfo.availMem;
			}
		}
		return -1L;
	}

}
