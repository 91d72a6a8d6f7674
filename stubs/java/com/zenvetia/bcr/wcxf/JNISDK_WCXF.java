package com.zenvetia.bcr.wcxf;

// Stand-in for the native WCXF file reader, which can't be had here: reads the header of the JSON
// WCXF files that WCXF_Utility.exportWCXF writes (root keys WCXF_Key.kWCXF_R_*).

import com.zenvetia.bcr.worldcard.wcxf.WCXF_Key;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

public class JNISDK_WCXF {

	/** The open files, by handle. */
	private static final HashMap<Integer, JSONObject> sFiles = new HashMap<Integer, JSONObject>();

	/** Opens the file at aPath under aHandle; 1, or -1 when it is no readable WCXF file. */
	public static synchronized int OpenWCXFFile(byte[] aPath, int aHandle) {
		try {
			byte[] data = Files.readAllBytes(new File(new String(aPath, StandardCharsets.UTF_8)).toPath());
			sFiles.put(aHandle, new JSONObject(new String(data, StandardCharsets.UTF_8)));
			return 1;
		} catch (Exception e) {
			sFiles.remove(aHandle);
			return -1;
		}
	}

	/** Fills aModel's header from the file opened under handle 0; 1, or -1 when none is open. */
	public static synchronized int GetRootInfo(WCXFModel aModel) {
		JSONObject root = sFiles.get(0);
		aModel.mWCXFHeaderInfo.clear();
		if (root == null) {
			return -1;
		}
		WCXFModel.WCXFHeaderInfo header = aModel.mWCXFHeaderInfo;
		header.mCardCount = root.optInt(WCXF_Key.kWCXF_R_CardCount);
		header.mFormatVersion = root.optInt(WCXF_Key.kWCXF_R_FormatVersion);
		header.mGenerator = root.optString(WCXF_Key.kWCXF_R_Generator);
		header.mFileID = root.optString(WCXF_Key.kWCXF_R_FileID);
		String[] time = root.optString(WCXF_Key.kWCXF_R_FileCreateTime).split("[^0-9]+");
		if (time.length >= 6) {
			header.mFileCreateTime.mYear = Integer.parseInt(time[0]);
			header.mFileCreateTime.mMonth = Integer.parseInt(time[1]);
			header.mFileCreateTime.mDay = Integer.parseInt(time[2]);
			header.mFileCreateTime.mHour = Integer.parseInt(time[3]);
			header.mFileCreateTime.mMinute = Integer.parseInt(time[4]);
			header.mFileCreateTime.mSecond = Integer.parseInt(time[5]);
		}
		return 1;
	}

	/** Closes the file opened under aHandle. */
	public static synchronized int CloseWCXFFile(int aHandle) {
		return sFiles.remove(aHandle) != null ? 1 : -1;
	}
}
