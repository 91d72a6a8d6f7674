/*
 * Holds small static helpers shared across the app: one lazily built Gson instance, a copy of the
 * SQLite database into the backup folder, a count formatter capped at 99, and a static last-error
 * code that GetLastError returns.
 */
package com.zenvetia.toolbox;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.FileUtils;

import java.io.File;
import java.io.IOException;

public class Util {
	static Gson mGson = null;
	public static int sLastErrorCode = 0;

	/**
	 * Builds the Gson with default settings on first use and returns that same cached instance on
	 * every later call.
	 */
	public static Gson getGson() {
		if (mGson == null) {
			GsonBuilder gBuilder = new GsonBuilder();

			mGson = gBuilder.create();
		}
		return mGson;
	}

	public static void backupDB(Context ctx) {
		// The backup file is named after CommonUtility.getBackupBuildDateInfo() with a ".db"
		// suffix. An IOException from the copy is only printed, so the caller is not told the
		// backup failed.
		String sourceDB = ctx.getApplicationInfo().dataDir + "/databases/worldcard.sqlite";
		String destFolder = CommonUtility.getStorageBackupDirectory(ctx);
		String destDB = destFolder + File.separator + CommonUtility.getBackupBuildDateInfo() + ".db";

		try {
			FileUtils.copy(new File(sourceDB), new File(destDB));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts above 99 collapse to a fixed label: 100 gives "99+", while 99 gives "99".
	 */
	public static String num99ToStr(long cnt) {
		return (cnt > 99) ? "99+" : String.valueOf(cnt);
	}

	public static int GetLastError() {
		return sLastErrorCode;
	}
}
