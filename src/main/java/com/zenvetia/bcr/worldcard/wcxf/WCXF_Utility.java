/*
 * Static helpers for the app's local SQLite card store and the WCXF card model. getSQLiteDatabase
 * shares one helper through Global.mMyOpenHelper. saveCardModel writes a card as a Contact row
 * plus WCCardField and WCCardGroup rows, and the batch methods queue captured cards in
 * WCCard_Batch and WCCardField_Batch for later recognition. parseRecognizeFields turns an engine
 * result buffer into fields, then changeMainField picks the main name, company and address and
 * copies them into the card info that saveCardModel stores. exportWCXF writes stored cards as a
 * JSON WCXF file, and several methods act on the shared model from CommonUtility.getCardModel.
 */
package com.zenvetia.bcr.worldcard.wcxf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Base64;

import com.zenvetia.addrconvert.JNISDK_ADDR;
import com.zenvetia.bcr.wcxf.JNISDK_WCXF;
import com.zenvetia.bcr.wcxf.WCXFModel;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.GroupInfo;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.utility.SettingUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel.WCCardField;
import com.zenvetia.wcc.repo.ContactImageRepoV110;
import com.zenvetia.wcc.repo.ContactRepo;
import com.zenvetia.wcc.repo.DbAction;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSContactImageInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Static helpers of the local card store: the shared database, saving and loading cards, fields,
 * groups and batch rows, name and address text, and WCXF files.
 */
public class WCXF_Utility {

	/** Import counters shown by the WCXF import progress text. */
	public static int mImportCount = 0;
	public static int mImportTotal = 0;

	// Database

	/**
	 * Returns the shared database, opening Global.mMyOpenHelper on first use; null when it can't be
	 * opened.
	 */
	public static synchronized SQLiteDatabase getSQLiteDatabase(Context aContext, boolean aWritable) {
		// Synchronized with closeDatabase, so two threads cannot create two helpers or use one
		// that is being closed.
		try {
			if (Global.mMyOpenHelper == null) {
				// Built on the application context, so the helper does not keep an activity alive.
				Global.mMyOpenHelper = new MySQLiteOpenHelper(aContext.getApplicationContext());
			}
			return aWritable ? Global.mMyOpenHelper.getWritableDatabase() : Global.mMyOpenHelper.getReadableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
			// The methods here that open the database check for this null and return early.
			return null;
		}
	}

	/** Closes the shared database; the next getSQLiteDatabase opens it again. */
	public static synchronized void closeDatabase() {
		if (Global.mMyOpenHelper != null) {
			Global.mMyOpenHelper.close();
			// Reset, so the next getSQLiteDatabase builds a fresh helper.
			Global.mMyOpenHelper = null;
		}
	}

	// Card records

	/** Group IDs of the default groups that initGroupToDatabase writes. */
	private static final String ALL_GROUP_ID = "1";
	/**
	 * The first two default group IDs; the unverified and unfiled IDs come from WCXF.
	 */
	private static final String FAVORITES_GROUP_ID = "2";

	/**
	 * Writes a card: its Contact row (with the index letters of the current index mode), one
	 * WCCardField row per field and its WCCardGroup rows, without which the WCCard view does not
	 * show it. The groups are the card's own, else aGroupID, else its default group; an unverified
	 * (batch-recognised) card goes to the unverified group only, and a card saved otherwise leaves
	 * that group. A card from the server is marked synced. Returns the Contact row id, or -1.
	 */
	public static long saveCardModel(Context aContext, SQLiteDatabase aDB, WCXF_CardModel aCardModel, boolean aReserved1,
			String aGroupID, boolean aReserved2, boolean aUnverified, boolean aFromServer) {
		// Precondition for a card that is already stored: its WCCardField rows must be deleted
		// first (updateFieldToDatabase), because every field below is inserted as a new row.
		if (aDB == null || aCardModel == null) {
			return -1;
		}
		WCXF_CardModel.WCCardInfo info = aCardModel.mWCCardInfo;
		String[] cardArgs = { info.mCardID };
		ContentValues values = new ContentValues();
		values.put("CardID", info.mCardID);
		values.put("DisplayName", info.mDisplayName);
		values.put("FirstName", info.mFirstName);
		values.put("MiddleName", info.mMiddleName);
		values.put("LastName", info.mLastName);
		values.put("DisplayCompany", info.mDisplayCompany);
		values.put("DisplayAddress", info.mDisplayAddress);
		values.put("DisplayGPS", info.mDisplayGPS);
		// Index letters are computed at save time from the current index mode;
		// updatePhoneticSection recomputes them when the mode changes.
		values.put("FirstNameSectionTitle", getSectionTitle(aContext, info.mFirstName));
		values.put("LastNameSectionTitle", getSectionTitle(aContext, info.mLastName));
		values.put("CompanySectionTitle", getSectionTitle(aContext, info.mDisplayCompany));
		values.put("CreateTime", info.mCreateTime);
		values.put("UploadTime", info.mUploadTime);
		values.put("ModifiedTime", info.mModifiedTime);
		values.put("RecognizedTime", info.mRecognizedTime);
		values.put("FrontRecogLang", info.mCardFrontRecogLang);
		values.put("RearRecogLang", info.mCardRearRecogLang);
		// A server card is always stored as synced; a local one keeps the model's flag.
		values.put("IsSync", aFromServer ? 1 : info.mIsSync);
		// An empty category is stored as NULL, not as "".
		values.put("PublicCategory", info.mCategoryID == null || info.mCategoryID.length() == 0 ? null : info.mCategoryID);
		values.put("RowVersion", info.mRowVersion);
		values.put("SHA1", info.mSHA1);
		values.put("OwnerName", info.mOwnerName);
		long rowID;
		// An existing row is updated, so the columns this does not write (ToPublicCategory...) stay.
		if (aDB.update("Contact", values, "CardID=?", cardArgs) > 0) {
			// update does not return a rowid, so it is read back by CardID.
			rowID = DatabaseUtils.longForQuery(aDB, "SELECT rowid FROM Contact WHERE CardID=?", cardArgs);
		} else {
			rowID = aDB.insert("Contact", null, values);
		}
		// insert returns -1 on failure, and the method then stops before writing fields or groups.
		if (rowID == -1) {
			return -1;
		}

		for (WCCardField field : aCardModel.mWCCardField) {
			ContentValues fieldValues = new ContentValues();
			fieldValues.put("CardID", info.mCardID);
			fieldValues.put("FieldSource", field.mFieldSource);
			fieldValues.put("FieldType", field.mFieldType);
			fieldValues.put("FieldSubtype", field.mFieldSubtype);
			fieldValues.put("FieldOrder", field.mFieldOrder);
			fieldValues.put("MainField", field.mIsMain ? 1 : 0);
			fieldValues.put("FieldValue", field.mFieldValue);
			fieldValues.put("Data1", field.mData1);
			fieldValues.put("Data2", field.mData2);
			fieldValues.put("Data3", field.mData3);
			fieldValues.put("Data4", field.mData4);
			fieldValues.put("Data5", field.mData5);
			fieldValues.put("Data6", field.mData6);
			fieldValues.put("Data7", field.mData7);
			fieldValues.put("Data8", field.mData8);
			fieldValues.put("Data9", field.mData9);
			fieldValues.put("Data10", field.mData10);
			fieldValues.put("Data11", field.mData11);
			fieldValues.put("ValueType", field.mValueType);
			fieldValues.put("data_sync1", field.mDataSync1);
			// The first field insert that fails ends the method with -1.
			if (aDB.insert("WCCardField", null, fieldValues) == -1) {
				return -1;
			}
		}

		// A copy, so the model's own group list is not changed.
		ArrayList<String> groups = new ArrayList<String>(info.mGroupID);
		// Removed first, so only aUnverified decides this group. A card in the unverified group
		// and group G is stored in G alone, or in the unverified group alone when aUnverified is
		// set.
		groups.remove(WCXF.WCXF_UNVERIFIED_GROUP_ID);
		if (aUnverified) {
			groups.clear();
			groups.add(WCXF.WCXF_UNVERIFIED_GROUP_ID);
		} else if (groups.isEmpty()) {
			// A card in no group gets aGroupID, or its default group when aGroupID is null.
			groups.add(aGroupID != null ? aGroupID : info.mDefaultGroupID);
		}
		// The card's old memberships are deleted and the chosen set is written fresh.
		aDB.delete("WCCardGroup", "CardID=?", cardArgs);
		for (String groupID : groups) {
			ContentValues groupValues = new ContentValues();
			groupValues.put("CardID", info.mCardID);
			groupValues.put("GroupID", groupID);
			// CONFLICT_IGNORE turns a pair the table rejects as a conflict into a no-op instead of
			// an error.
			aDB.insertWithOnConflict("WCCardGroup", null, groupValues, SQLiteDatabase.CONFLICT_IGNORE);
		}
		return rowID;
	}

	/**
	 * Saves a card made on this device (see saveCardModel); aUnverified for a batch-recognised card.
	 */
	public static long saveFieldToDatabase(Context aContext, SQLiteDatabase aDB, WCXF_CardModel aCardModel, boolean aReserved1,
			String aGroupID, boolean aReserved2, boolean aUnverified) {
		// Local saves never pass aFromServer, so IsSync keeps the model's value.
		return saveCardModel(aContext, aDB, aCardModel, aReserved1, aGroupID, aReserved2, aUnverified, false);
	}

	/** updateFieldToDatabase for the current card model. */
	public static long updateFieldToDatabase(Context aContext) {
		// Acts on the shared current card model.
		return updateFieldToDatabase(aContext, CommonUtility.getCardModel());
	}

	/**
	 * Removes the stored fields of an edited card before it is saved again, so they are not doubled.
	 * Returns the number of rows removed, or -1.
	 */
	public static long updateFieldToDatabase(Context aContext, WCXF_CardModel aCardModel) {
		SQLiteDatabase db = getSQLiteDatabase(aContext, true);
		if (db == null || aCardModel == null) {
			return -1;
		}
		// Only the field rows are deleted; the Contact and group rows stay for saveCardModel to
		// update and rewrite.
		return db.delete("WCCardField", "CardID=?", new String[] { aCardModel.mWCCardInfo.mCardID });
	}

	/** Fills the current card model with the stored card. */
	public static void queryCardRecord(Context aContext, String aCardID) {
		queryCardRecordForWCXF(aContext, CommonUtility.getCardModel(), aCardID);
	}

	/**
	 * Fills the given card model with the stored card (DbAction.getCardModel); an owner name
	 * already set is kept when the card has none.
	 */
	public static void queryCardRecordForWCXF(Context aContext, WCXF_CardModel aCardModel, String aCardID) {
		// The stored model replaces only the given model's info and fields; its images and
		// recognition data are left as they were.
		WCXF_CardModel stored = DbAction.getInstance(aContext).getCardModel(aCardID);
		if (stored.mWCCardInfo.mOwnerName == null || stored.mWCCardInfo.mOwnerName.length() == 0) {
			// Keeps an owner name already in the model when the stored card has none.
			stored.mWCCardInfo.mOwnerName = aCardModel.mWCCardInfo.mOwnerName;
		}
		aCardModel.mWCCardInfo = stored.mWCCardInfo;
		aCardModel.mWCCardField = stored.mWCCardField;
	}

	/** Deletes a card's rows, its image records and its image files. */
	public static void deleteCardRecordData(Context aContext, String aCardID) {
		// Rows and image records are removed before the files; an IOException while deleting files
		// is only logged.
		ContactRepo.getInstance(aContext).removeContact(aCardID);
		ContactImageRepoV110.getInstance(aContext).removeContactImageDel(aCardID);
		try {
			CommonUtility.deleteImageFile(aContext, aCardID);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps a copy of the card model in Global.mBackupCardModel (its info, fields and recognition
	 * data copied; image bytes shared), which the editor restores on discard.
	 */
	public static void backupCardModel(WCXF_CardModel aCardModel) {
		WCXF_CardModel copy = new WCXF_CardModel();
		// copyFields copies references first, so each nested object is then replaced by a fresh
		// copy; otherwise later edits to the original would show in the backup.
		copyFields(aCardModel, copy);
		// copy.new is needed because the model's parts are inner classes bound to their outer
		// model.
		copy.mWCCardRecogInfo = copy.new WCCardRecogInfo();
		copyFields(aCardModel.mWCCardRecogInfo, copy.mWCCardRecogInfo);
		copy.mWCCardInfo = copy.new WCCardInfo();
		copyFields(aCardModel.mWCCardInfo, copy.mWCCardInfo);
		// The group list gets its own copy, so edits to the original list do not reach the backup.
		copy.mWCCardInfo.mGroupID = new ArrayList<String>(aCardModel.mWCCardInfo.mGroupID);
		copy.mWCCardField = new LinkedList<WCCardField>();
		for (WCCardField field : aCardModel.mWCCardField) {
			WCCardField fieldCopy = copy.new WCCardField();
			copyFields(field, fieldCopy);
			copy.mWCCardField.add(fieldCopy);
		}
		// A new list that holds the same image info objects.
		copy.mWSImageInfos = new ArrayList<WSContactImageInfo>(aCardModel.mWSImageInfos);
		Global.mBackupCardModel = copy;
	}

	/** Copies the public instance fields of one model object to another of the same class. */
	private static void copyFields(Object aFrom, Object aTo) {
		try {
			// getFields lists public fields, inherited ones included. Static fields are skipped,
			// so shared values are not written.
			for (Field field : aFrom.getClass().getFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					field.set(aTo, field.get(aFrom));
				}
			}
		} catch (IllegalAccessException e) {
			// Reflection failures, such as setting a public final field, surface as an unchecked
			// IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	// Batch tables

	/**
	 * Queues a captured card for BatchService: a WCCard_Batch row with Status aStatus (0 waiting,
	 * 2 stopped part way, -1 done), the front direction (Angle), JPEG zoom, front language, image
	 * process mode and the current group; Data1 is "side count,link mode", Data2 "rear language,rear
	 * direction" and Data3 the card's category.
	 */
	public static void saveWCCardBatchToDatabase(Context aContext, SQLiteDatabase aDB, WCXF_CardModel aCardModel,
			int aImageProcess, int aStatus) {
		// The row keeps everything readBatchWCCard needs to recognise the card later without the
		// model.
		WCXF_CardModel.WCCardRecogInfo recog = aCardModel.mWCCardRecogInfo;
		ContentValues values = new ContentValues();
		values.put("CardID", aCardModel.mWCCardInfo.mCardID);
		values.put("Status", aStatus);
		values.put("Angle", recog.mCardImageFrontDirection);
		values.put("ZoomSize", recog.mJpegZoomSize);
		values.put("Language", recog.mCardFrontRecogLang);
		values.put("ImageProcess", aImageProcess);
		// The group current at capture time; readBatchWCCard restores it as the card's default
		// group.
		values.put("GroupID", Global.mDefaultGroupID);
		// Two sides in link mode give "2,1"; readBatchWCCard splits this on the comma.
		values.put("Data1", recog.mCardSideCount + "," + (recog.mIsLinkMode ? 1 : 0));
		// Rear language 4 with rear direction 1 gives "4,1"; readUnverfiledWCCardDirection also
		// reads the part after the comma.
		values.put("Data2", recog.mCardRearRecogLang + "," + recog.mCardImageRearDirection);
		values.put("Data3", aCardModel.mWCCardInfo.mCategoryID);
		aDB.insert("WCCard_Batch", null, values);
	}

	/**
	 * Loads the first waiting batch card into the model. Returns 1, or 0 when none is waiting.
	 */
	public static int readBatchWCCard(Context aContext, SQLiteDatabase aDB, WCXF_CardModel aCardModel) {
		// Returns the oldest waiting row: status 0 only, ordered by RecordID, limit 1.
		Cursor cursor = aDB.query("WCCard_Batch", null, "Status=0", null, null, null, "RecordID", "1");
		int result = 0;
		if (cursor.moveToFirst()) {
			WCXF_CardModel.WCCardRecogInfo recog = aCardModel.mWCCardRecogInfo;
			WCXF_CardModel.WCCardInfo info = aCardModel.mWCCardInfo;
			String[] sides = cursor.getString(cursor.getColumnIndex("Data1")).split(",");
			String[] rear = cursor.getString(cursor.getColumnIndex("Data2")).split(",");
			info.mCardID = cursor.getString(cursor.getColumnIndex("CardID"));
			recog.mCardImageFrontDirection = (byte) cursor.getInt(cursor.getColumnIndex("Angle"));
			recog.mJpegZoomSize = cursor.getInt(cursor.getColumnIndex("ZoomSize"));
			recog.mImageProcessMode = cursor.getInt(cursor.getColumnIndex("ImageProcess"));
			// Data1 and Data2 must each hold two comma-separated numbers, as
			// saveWCCardBatchToDatabase writes them; otherwise parsing throws.
			recog.mCardSideCount = Integer.parseInt(sides[0]);
			recog.mIsLinkMode = "1".equals(sides[1]);
			recog.mCardRearRecogLang = Integer.parseInt(rear[0]);
			recog.mCardImageRearDirection = Byte.parseByte(rear[1]);
			recog.mCardFrontRecogLang = cursor.getInt(cursor.getColumnIndex("Language"));
			// The card info gets the same languages that recognition will use.
			info.mCardFrontRecogLang = recog.mCardFrontRecogLang;
			info.mCardRearRecogLang = recog.mCardRearRecogLang;
			info.mCategoryID = cursor.getString(cursor.getColumnIndex("Data3"));
			// The queued group becomes the default group that saveCardModel falls back to.
			info.mDefaultGroupID = cursor.getString(cursor.getColumnIndex("GroupID"));
			result = 1;
		}
		cursor.close();
		return result;
	}

	/** Sets the Status of a card's batch row. */
	public static void updateWCCardBatchToDatabase(Context aContext, SQLiteDatabase aDB, String aCardID, int aStatus) {
		ContentValues values = new ContentValues();
		values.put("Status", aStatus);
		// Updates every batch row of the card; with no row, nothing changes.
		aDB.update("WCCard_Batch", values, "CardID=?", new String[] { aCardID });
	}

	/**
	 * Rewrites the card's WCCardField_Batch rows: the rectangle of each field with a data_sync1 key,
	 * with its FieldSource in Data1 (DbAction.getCardModel reads them back).
	 */
	public static void saveFieldBatchToDatabase(SQLiteDatabase aDB, WCXF_CardModel aCardModel) {
		// The old rectangles are deleted first, so saving again replaces them instead of adding
		// more.
		deleteCardFiledsOnBatchTable(aDB, aCardModel.mWCCardInfo.mCardID);
		for (WCCardField field : aCardModel.mWCCardField) {
			// Fields without a data_sync1 key are skipped; the key ties a batch rectangle back to
			// its field.
			if (field.mDataSync1 == null || field.mDataSync1.length() == 0) {
				continue;
			}
			ContentValues values = new ContentValues();
			values.put("CardID", aCardModel.mWCCardInfo.mCardID);
			values.put("data_sync1", field.mDataSync1);
			values.put("Left", field.mLeft);
			values.put("Top", field.mTop);
			values.put("Right", field.mRight);
			values.put("Bottom", field.mBottom);
			// FieldSource is stored as text in Data1.
			values.put("Data1", String.valueOf(field.mFieldSource));
			aDB.insert("WCCardField_Batch", null, values);
		}
	}

	/**
	 * Delegates to the form that takes no context.
	 */
	public static void saveFieldBatchToDatabase(Context aContext, SQLiteDatabase aDB, WCXF_CardModel aCardModel) {
		saveFieldBatchToDatabase(aDB, aCardModel);
	}

	public static void deleteCardOnBatchTable(SQLiteDatabase aDB, String aCardID) {
		aDB.delete("WCCard_Batch", "CardID=?", new String[] { aCardID });
	}

	public static void deleteCardFiledsOnBatchTable(SQLiteDatabase aDB, String aCardID) {
		aDB.delete("WCCardField_Batch", "CardID=?", new String[] { aCardID });
	}

	/** Restores the image directions of a batch-recognised card from its batch row. */
	public static void readUnverfiledWCCardDirection(Context aContext, SQLiteDatabase aDB, WCXF_CardModel aCardModel) {
		// Does nothing without a database, and leaves the directions unchanged when the card has
		// no batch row.
		if (aDB == null) {
			return;
		}
		Cursor cursor = aDB.query("WCCard_Batch", new String[] { "Angle", "Data2" }, "CardID=?",
				new String[] { aCardModel.mWCCardInfo.mCardID }, null, null, null);
		if (cursor.moveToFirst()) {
			aCardModel.mWCCardRecogInfo.mCardImageFrontDirection = (byte) cursor.getInt(0);
			// Only the rear direction is taken from Data2, from the part after its comma.
			aCardModel.mWCCardRecogInfo.mCardImageRearDirection = Byte.parseByte(cursor.getString(1).split(",")[1]);
		}
		cursor.close();
	}

	// Groups

	/**
	 * Writes the four default groups unless they are there: All "1", Favorites "2", Unverified "3"
	 * and Unfiled (WCXF.WCXF_UNFILED_GROUP_ID).
	 */
	public static void initGroupToDatabase(Context aContext, String aAll, String aUnfiled, String aFavorites, String aUnverified) {
		SQLiteDatabase db = getSQLiteDatabase(aContext, true);
		if (db == null) {
			return;
		}
		// Each pair is a group ID and its display name.
		String[][] groups = { { ALL_GROUP_ID, aAll }, { FAVORITES_GROUP_ID, aFavorites },
				{ WCXF.WCXF_UNVERIFIED_GROUP_ID, aUnverified }, { WCXF.WCXF_UNFILED_GROUP_ID, aUnfiled } };
		for (String[] group : groups) {
			ContentValues values = new ContentValues();
			values.put("GroupID", group[0]);
			values.put("GroupName", group[1]);
			// An existing group is left untouched, so calling again with other names renames
			// nothing.
			db.insertWithOnConflict("WCGroup", null, values, SQLiteDatabase.CONFLICT_IGNORE);
		}
	}

	/** Writes a new group, stamped with the current time. */
	public static void insertGroupRecord(Context aContext, GroupInfo aGroupInfo) {
		SQLiteDatabase db = getSQLiteDatabase(aContext, true);
		if (db == null) {
			return;
		}
		// The created and modified times get the same value.
		String now = CommonUtility.getBuildDateInfo();
		ContentValues values = new ContentValues();
		values.put("GroupID", aGroupInfo.mGroupID);
		values.put("GroupName", aGroupInfo.mGroupName);
		values.put("CreatedTime", now);
		values.put("ModifiedTime", now);
		values.put("ParentID", aGroupInfo.mParentID);
		db.insert("WCGroup", null, values);
	}

	/** Reloads Global.mGroupList: the user's groups, and the default ones too when aWithDefaults. */
	public static void queryGroupRecord(Context aContext, boolean aWithDefaults) {
		// One flag controls all four default groups.
		Global.mGroupList = queryGroupRecordList(aContext, aWithDefaults, aWithDefaults, aWithDefaults, aWithDefaults);
	}

	/**
	 * The groups in the order they were written: every user group, and each default group whose
	 * flag is set.
	 */
	public static LinkedList<GroupInfo> queryGroupRecordList(Context aContext, boolean aAll, boolean aUnfiled,
			boolean aFavorites, boolean aUnverified) {
		LinkedList<GroupInfo> groups = new LinkedList<GroupInfo>();
		SQLiteDatabase db = getSQLiteDatabase(aContext, false);
		if (db == null) {
			return groups;
		}
		// Default groups whose flag is false are filtered out while reading; user groups always
		// pass.
		List<String> skipped = new ArrayList<String>();
		if (!aAll) skipped.add(ALL_GROUP_ID);
		if (!aUnfiled) skipped.add(WCXF.WCXF_UNFILED_GROUP_ID);
		if (!aFavorites) skipped.add(FAVORITES_GROUP_ID);
		if (!aUnverified) skipped.add(WCXF.WCXF_UNVERIFIED_GROUP_ID);
		Cursor cursor = db.query("WCGroup", new String[] { "GroupID", "GroupName", "CreatedTime", "ModifiedTime", "ParentID" },
				null, null, null, null, "rowid");
		while (cursor.moveToNext()) {
			if (skipped.contains(cursor.getString(0))) {
				continue;
			}
			GroupInfo group = new GroupInfo();
			group.mGroupID = cursor.getString(0);
			group.mGroupName = cursor.getString(1);
			group.mCreatedTime = cursor.getString(2);
			group.mModifiedTime = cursor.getString(3);
			group.mParentID = cursor.getString(4);
			groups.add(group);
		}
		cursor.close();
		return groups;
	}

	/** The IDs of the groups a card is in. */
	public static List<String> queryGroupList(Context aContext, String aCardID) {
		List<String> groups = new ArrayList<String>();
		SQLiteDatabase db = getSQLiteDatabase(aContext, false);
		// Without a database the result is an empty list, not null.
		if (db != null) {
			Cursor cursor = db.query("WCCardGroup", new String[] { "GroupID" }, "CardID=?", new String[] { aCardID },
					null, null, null);
			while (cursor.moveToNext()) {
				groups.add(cursor.getString(0));
			}
			cursor.close();
		}
		return groups;
	}

	/** Puts the current card in the given groups. */
	public static void updateCardInfoGroupRecord(List<String> aGroupList) {
		WCXF_CardModel.WCCardInfo info = CommonUtility.getCardModel().mWCCardInfo;
		// Replaces the card's groups in place; saveCardModel writes them on the next save.
		info.mGroupID.clear();
		info.mGroupID.addAll(aGroupList);
	}

	/** True if the card is in the unverified group (recognised in a batch, not checked yet). */
	public static boolean isUnverifiedCard(Context aContext, String aCardID) {
		SQLiteDatabase db = getSQLiteDatabase(aContext, false);
		// Returns false when the database cannot be opened.
		return db != null && DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM WCCardGroup WHERE CardID=? AND GroupID=?",
				new String[] { aCardID, WCXF.WCXF_UNVERIFIED_GROUP_ID }) > 0;
	}

	/** True if the card is one of the favourite contacts. */
	public static boolean queryFavorites(Activity aActivity, String aCardID) {
		// aCardID must be a UUID string, or UUID.fromString throws IllegalArgumentException.
		return DbAction.getInstance(aActivity).isCardExistsInFavoriteContact(UUID.fromString(aCardID));
	}

	// Images

	/** Reads the card's front (or rear) image file into the model, with its size. */
	public static void readCardImage(Context aContext, WCXF_CardModel aCardModel, boolean aIsRear) {
		// Image kind 2 is the rear and 1 the front, the same codes toWCXFCard uses.
		String path = ContactImageRepoV110.getInstance(aContext).getContactImagePath(aCardModel.mWCCardInfo.mCardID, aIsRear ? 2 : 1);
		byte[] image = readImageFile(path);
		// A missing file gives null bytes and a size of 0 by 0.
		BitmapFactory.Options size = getImageSize(image);
		WCXF_CardModel.WCCardRecogInfo recog = aCardModel.mWCCardRecogInfo;
		if (aIsRear) {
			recog.mCardImageRear = image;
			recog.mCardImageBackWidth = size.outWidth;
			recog.mCardImageBackHeight = size.outHeight;
		} else {
			recog.mCardImageFront = image;
			recog.mCardImageFrontWidth = size.outWidth;
			recog.mCardImageFrontHeight = size.outHeight;
		}
	}

	/** Reads the card's front, rear and photo image files from aImageDir into the current model. */
	public static void readItemImage(String aImageDir, String aCardID) {
		WCXF_CardModel model = CommonUtility.getCardModel();
		// Files are named by the card ID followed by "Front.jpg", "Back.jpg" or "Photo.jpg",
		// inside aImageDir.
		String path = aImageDir + File.separator + aCardID;
		model.mWCCardRecogInfo.mCardImageFront = readImageFile(path + "Front.jpg");
		model.mWCCardRecogInfo.mCardImageRear = readImageFile(path + "Back.jpg");
		model.mWCCardInfo.mPhotoImage = readImageFile(path + "Photo.jpg");
		BitmapFactory.Options size = getImageSize(model.mWCCardRecogInfo.mCardImageFront);
		model.mWCCardRecogInfo.mCardImageFrontWidth = size.outWidth;
		model.mWCCardRecogInfo.mCardImageFrontHeight = size.outHeight;
		size = getImageSize(model.mWCCardRecogInfo.mCardImageRear);
		model.mWCCardRecogInfo.mCardImageBackWidth = size.outWidth;
		model.mWCCardRecogInfo.mCardImageBackHeight = size.outHeight;
		size = getImageSize(model.mWCCardInfo.mPhotoImage);
		// The photo's size is kept in the recognition info, next to the card sides.
		model.mWCCardRecogInfo.mCardImagePhotoWidth = size.outWidth;
		model.mWCCardRecogInfo.mCardImagePhotoHeight = size.outHeight;
	}

	/** Loads the image records of the card into the current model. */
	public static void readItemImageInfo(Context aContext, String aCardID) {
		WCXF_CardModel model = CommonUtility.getCardModel();
		List<WSContactImageInfo> infos = ContactImageRepoV110.getInstance(aContext).getContactImageInfos(UUID.fromString(aCardID),
				model.mWCCardInfo.mCardFrontRecogLang, model.mWCCardInfo.mCardRearRecogLang);
		// When the repository returns null, the model's image list is left as it was.
		if (infos != null) {
			model.mWSImageInfos = new ArrayList<WSContactImageInfo>(infos);
		}
	}

	/** The bytes of an image file, or null when there is none. */
	private static byte[] readImageFile(String aPath) {
		try {
			// A path that is not a plain file gives null without an exception; read errors are
			// logged and also give null.
			return new File(aPath).isFile() ? CommonUtility.readFile(aPath) : null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Width and height of an encoded image (0 for none). */
	private static BitmapFactory.Options getImageSize(byte[] aImage) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the header is decoded, so no bitmap memory is allocated.
		options.inJustDecodeBounds = true;
		if (aImage != null) {
			BitmapFactory.decodeByteArray(aImage, 0, aImage.length, options);
		}
		// BitmapFactory leaves -1 when it cannot decode; clamping makes callers see 0.
		options.outWidth = Math.max(options.outWidth, 0);
		options.outHeight = Math.max(options.outHeight, 0);
		return options;
	}

	// Names, addresses, fields

	/**
	 * Joins the name parts; a CJK name in the default eastern order (last name first).
	 */
	public static String getCombinedName(String aFirst, String aMiddle, String aLast, int aWestOrder) {
		// CJK names use east order 1, last name first.
		return getCombinedName(aFirst, aMiddle, aLast, aWestOrder, 1);
	}

	/**
	 * Joins the name parts in the eastern order for a CJK name, else in the western order; order 0
	 * is "First Middle Last", 1 is "Last First Middle". CJK parts are joined without spaces.
	 */
	public static String getCombinedName(String aFirst, String aMiddle, String aLast, int aWestOrder, int aEastOrder) {
		// One CJK character in any part makes the whole name CJK. "John", "", "Smith" give "John
		// Smith" with west order 0 and "Smith John" with 1. CJK parts with east order 1 are joined
		// last then first, with no space.
		boolean isCJK = isCJKString(aFirst) || isCJKString(aMiddle) || isCJKString(aLast);
		int order = isCJK ? aEastOrder : aWestOrder;
		String[] parts = order == 1 ? new String[] { aLast, aFirst, aMiddle } : new String[] { aFirst, aMiddle, aLast };
		return joinParts(parts, isCJK ? "" : " ");
	}

	/** The non-empty parts, trimmed, joined with the separator. */
	private static String joinParts(String[] aParts, String aSeparator) {
		StringBuilder text = new StringBuilder();
		for (String part : aParts) {
			// Null and blank parts are skipped and the rest are trimmed, so separators are never
			// doubled.
			if (part != null && part.trim().length() > 0) {
				text.append(text.length() > 0 ? aSeparator : "").append(part.trim());
			}
		}
		return text.toString();
	}

	/**
	 * The address text of an address field, in the language of the side it was read from.
	 */
	public static String getCombinedAddress(WCCardField aField, int aFrontLang, int aRearLang) {
		int format = 0;
		// A blank Data8 leaves format 0, which getFullAddress resolves from the country code.
		if (aField.mData8 != null && aField.mData8.trim().length() > 0) {
			format = Integer.parseInt(aField.mData8.trim());
		}
		// Fields recognised from the rear use the rear language; all others use the front one.
		int lang = aField.mFieldSource == WCXF.WC_FieldSource.WC_FS_RearRecog ? aRearLang : aFrontLang;
		return getFullAddress(aField.mData1, aField.mData2, aField.mData3, aField.mData4, aField.mData5, aField.mData6,
				format, -1, lang);
	}

	/**
	 * The address text by WCXF.WC_AddressFormat (0 = the format of the country code or language):
	 * Taiwan, Japan and Korea from country down to street; Europe, Russia and Hungary "street, ZIP
	 * city, state, country"; the others "street, city, state ZIP, country".
	 */
	public static String getFullAddress(String aStreet, String aCity, String aState, String aZip, String aCountry,
			String aCountryCode, int aFormat, int aReserved, int aLang) {
		if (aFormat == WCXF.WC_AddressFormat.WC_AF_None) {
			// When no format is stored, JNISDK_ADDR picks one from the country code and the
			// language.
			aFormat = JNISDK_ADDR.AddressFormatID(null, null, null, null, null, -1,
					aCountryCode == null ? null : aCountryCode.toCharArray(), aLang, aLang);
		}
		switch (aFormat) {
		case WCXF.WC_AddressFormat.WC_AF_Taiwan:
		case WCXF.WC_AddressFormat.WC_AF_Japan:
		case WCXF.WC_AddressFormat.WC_AF_Korean:
			// With parts S street, C city, T state, Z ZIP and N country, this gives "N Z T C S".
			return joinParts(new String[] { aCountry, aZip, aState, aCity, aStreet }, " ");
		case WCXF.WC_AddressFormat.WC_AF_Europe:
		case WCXF.WC_AddressFormat.WC_AF_Russia:
		case WCXF.WC_AddressFormat.WC_AF_Hungary:
			// The same parts give "S, Z C, T, N"; with T empty, "S, Z C, N".
			return joinParts(new String[] { aStreet, joinParts(new String[] { aZip, aCity }, " "), aState, aCountry }, ", ");
		default:
			// The same parts give "S, C, T Z, N".
			return joinParts(new String[] { aStreet, aCity, joinParts(new String[] { aState, aZip }, " "), aCountry }, ", ");
		}
	}

	/**
	 * The recognition language code of the system language (SettingUtility.getDefaultUiLang).
	 */
	public static short getSystemLanguage() {
		// A ContextWrapper with a null base whose getResources returns the system resources, so
		// the result follows the system locale, not the app's. getDefaultUiLang must use nothing
		// but getResources, since any other Context call would reach the null base.
		return (short) SettingUtility.getDefaultUiLang(new ContextWrapper(null) {
			@Override
			public Resources getResources() {
				return Resources.getSystem();
			}
		});
	}

	/** True if the text has a Chinese, Japanese or Korean character. */
	public static boolean isCJKString(String aText) {
		if (aText == null) {
			return false;
		}
		for (int i = 0; i < aText.length(); i++) {
			// Checks each char, not each code point.
			Character.UnicodeScript script = Character.UnicodeScript.of(aText.charAt(i));
			if (script == Character.UnicodeScript.HAN || script == Character.UnicodeScript.HIRAGANA
					|| script == Character.UnicodeScript.KATAKANA || script == Character.UnicodeScript.HANGUL) {
				return true;
			}
		}
		return false;
	}

	/** The main name field, or null. */
	public static WCCardField getMainName(WCXF_CardModel aCardModel) {
		for (WCCardField field : aCardModel.mWCCardField) {
			// Returns the first field that is both of name type and marked main.
			if (field.mFieldType == WCXF.WC_FieldType.WC_FT_Name && field.mIsMain) {
				return field;
			}
		}
		return null;
	}

	/** Takes the main mark off the main name field; false when there was none. */
	public static boolean removeMainName(WCXF_CardModel aCardModel) {
		WCCardField field = getMainName(aCardModel);
		if (field != null) {
			field.mIsMain = false;
		}
		return field != null;
	}

	/** The name of a name field with its prefix and suffix, in the given order. */
	public static String getViewerCombinedName(Context aContext, WCCardField aField, int aOrder) {
		// Concatenation turns a null part into the text "null", which is not CJK, so null parts do
		// not change the result.
		boolean isCJK = isCJKString(aField.mData2 + aField.mData3 + aField.mData4);
		// The same order is used for western and CJK names.
		String name = getCombinedName(aField.mData2, aField.mData3, aField.mData4, aOrder, aOrder);
		if (name.length() == 0) {
			// When all name parts are empty, the field's whole value is used.
			name = aField.mFieldValue;
		}
		// Prefix, name and suffix, joined with no space for a CJK name.
		return joinParts(new String[] { aField.mData1, name, aField.mData5 }, isCJK ? "" : " ");
	}

	/** The name shown at the top of the viewer: as getViewerCombinedName. */
	public static String getViewerCombinedMainName(Context aContext, WCCardField aField, int aOrder) {
		return getViewerCombinedName(aContext, aField, aOrder);
	}

	/**
	 * Gives the card one main name, company and address among the exported fields (the marked
	 * one, else the first) and copies them into the card info; a missing one blanks its text.
	 */
	public static void changeMainField(Context aContext, WCXF_CardModel aCardModel) {
		WCCardField name = null;
		WCCardField company = null;
		WCCardField address = null;
		// The first pass picks one field of each kind.
		for (WCCardField field : aCardModel.mWCCardField) {
			if (field.mFieldType == WCXF.WC_FieldType.WC_FT_Name) {
				name = pickMainField(name, field);
			} else if (field.mFieldType == WCXF.WC_FieldType.WC_FT_Company) {
				company = pickMainField(company, field);
			} else if (field.mFieldType == WCXF.WC_FieldType.WC_FT_Address) {
				address = pickMainField(address, field);
			}
		}
		// The second pass makes the chosen fields the only main ones of their kinds; unexported
		// fields of these kinds lose any mark.
		for (WCCardField field : aCardModel.mWCCardField) {
			if (field.mFieldType == WCXF.WC_FieldType.WC_FT_Name || field.mFieldType == WCXF.WC_FieldType.WC_FT_Company
					|| field.mFieldType == WCXF.WC_FieldType.WC_FT_Address) {
				field.mIsMain = field == name || field == company || field == address;
			}
		}
		WCXF_CardModel.WCCardInfo info = aCardModel.mWCCardInfo;
		// The name values are blanked first, so a card without a name field keeps no old name.
		info.mDisplayName = "";
		info.mFirstName = "";
		info.mMiddleName = "";
		info.mLastName = "";
		if (name != null) {
			info.mDisplayName = getCombinedName(name.mData2, name.mData3, name.mData4,
					PreferenceInfo.getInstance().getIndexByName(aContext), PreferenceInfo.getInstance().getIndexByEastName(aContext));
			if (info.mDisplayName.length() == 0) {
				// When all name parts are empty, the field's full value is shown.
				info.mDisplayName = name.mFieldValue;
			}
			info.mFirstName = name.mData2;
			info.mMiddleName = name.mData3;
			info.mLastName = name.mData4;
		}
		info.mDisplayCompany = company == null ? "" : company.mFieldValue;
		// The address text is built in the language of the side the field came from.
		info.mDisplayAddress = address == null ? "" : getCombinedAddress(address, info.mCardFrontRecogLang, info.mCardRearRecogLang);
	}

	/** The exported field to be main: a marked one before an unmarked one, else the first. */
	private static WCCardField pickMainField(WCCardField aChosen, WCCardField aField) {
		// An exported unmarked A followed by an exported marked B gives B. Two marked fields give
		// the first one. An unexported field is never picked.
		if (aField.mIsExport && (aChosen == null || (aField.mIsMain && !aChosen.mIsMain))) {
			return aField;
		}
		return aChosen;
	}

	/** The company name without its Japanese legal-form words, for the phonetic lookup. */
	public static String getTrimCompany(String aCompany) {
		if (aCompany == null) {
			return null;
		}
		String company = aCompany;
		// Each form is removed wherever it appears, not only at the start or end.
		for (String form : new String[] { "株式会社", "有限会社", "合同会社", "合資会社", "合名会社", "(株)", "（株）", "(有)", "（有）" }) {
			company = company.replace(form, "");
		}
		return company.trim();
	}

	/** Recomputes the index letters of every card for the current index mode. */
	public static void updatePhoneticSection(Context aContext) {
		SQLiteDatabase db = getSQLiteDatabase(aContext, true);
		if (db == null) {
			return;
		}
		// Reads every card and updates it one by one.
		Cursor cursor = db.query("Contact", new String[] { "CardID", "FirstName", "LastName", "DisplayCompany" },
				null, null, null, null, null);
		while (cursor.moveToNext()) {
			ContentValues values = new ContentValues();
			values.put("FirstNameSectionTitle", getSectionTitle(aContext, cursor.getString(1)));
			values.put("LastNameSectionTitle", getSectionTitle(aContext, cursor.getString(2)));
			values.put("CompanySectionTitle", getSectionTitle(aContext, cursor.getString(3)));
			// Updates run while the cursor is still open over the same table.
			db.update("Contact", values, "CardID=?", new String[] { cursor.getString(0) });
		}
		cursor.close();
	}

	/**
	 * The index letter of a name for the current index mode: its first letter in capitals, the
	 * hiragana of its reading in Japanese mode (3), its hangul reading in Korean mode (4); "#" for
	 * no text or a first character that is no letter.
	 */
	private static String getSectionTitle(Context aContext, String aText) {
		if (aText == null || aText.trim().length() == 0) {
			return "#";
		}
		String text = aText.trim();
		int indexMode = PreferenceInfo.getInstance().getIndexMode(aContext);
		// Modes 3 and 4 replace the text with its reading when CommonUtility.getPhonetic returns
		// one; otherwise the text itself is used.
		if (indexMode == 3 || indexMode == 4) {
			String phonetic = CommonUtility.getPhonetic(aContext, text);
			if (phonetic != null && phonetic.trim().length() > 0) {
				text = phonetic.trim();
			}
		}
		// In a mode without readings, "smith" gives "S" and "3M" gives "#", because '3' is not a
		// letter.
		char letter = Character.toUpperCase(text.charAt(0));
		if (indexMode == 3) {
			// In mode 3 the letter is turned into hiragana before the letter check.
			letter = CommonUtility.getHiragana(letter);
		}
		return Character.isLetter(letter) ? String.valueOf(letter) : "#";
	}

	// WCXF files

	/** Date format of the WCXF time values. */
	private static final String WCXF_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	/**
	 * Writes the cards to a WCXF file: a JSON object of the root keys (WCXF_Key.kWCXF_R_*) whose
	 * kWCXF_R_CardArray holds one object per card, keyed by the kWCXF_CDL1_* keys (field lists of
	 * objects keyed by kWCXF_CDL2_* / kWCXF_CDL3_*, images in Base64). JNISDK_WCXF reads it back.
	 * aHandler is unused. Returns the number of cards written, or -1.
	 */
	public static int exportWCXF(Context aContext, String aPath, ArrayList<String> aCardIDs, Handler aHandler) {
		try {
			// Each card is read with DbAction.getCardModel and converted. An exception here comes
			// before the file is opened, so no file is written.
			JSONArray cards = new JSONArray();
			for (String cardID : aCardIDs) {
				cards.put(toWCXFCard(aContext, DbAction.getInstance(aContext).getCardModel(cardID)));
			}
			JSONObject root = new JSONObject();
			root.put(WCXF_Key.kWCXF_R_FormatVersion, 1);
			root.put(WCXF_Key.kWCXF_R_Generator, aContext.getPackageName());
			root.put(WCXF_Key.kWCXF_R_FileID, UUID.randomUUID().toString());
			root.put(WCXF_Key.kWCXF_R_CardCount, cards.length());
			// Locale.US keeps the digits ASCII whatever the device language.
			root.put(WCXF_Key.kWCXF_R_FileCreateTime, new SimpleDateFormat(WCXF_DATE_FORMAT, Locale.US).format(new Date()));
			root.put(WCXF_Key.kWCXF_R_CardArray, cards);
			FileOutputStream out = new FileOutputStream(aPath);
			// Written as UTF-8 in one piece.
			out.write(root.toString().getBytes("UTF-8"));
			out.close();
			// Equals the number of IDs given, since every ID adds one card or the export fails.
			return cards.length();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/** One card as a WCXF card object. */
	private static JSONObject toWCXFCard(Context aContext, WCXF_CardModel aCardModel) throws JSONException {
		WCXF_CardModel.WCCardInfo info = aCardModel.mWCCardInfo;
		JSONObject card = new JSONObject();
		card.put(WCXF_Key.kWCXF_CDL1_UniqueID, info.mCardID);
		card.put(WCXF_Key.kWCXF_CDL1_CreateTime, toWCXFDate(info.mCreateTime));
		card.put(WCXF_Key.kWCXF_CDL1_ModifiedTime, toWCXFDate(info.mModifiedTime));
		card.put(WCXF_Key.kWCXF_CDL1_RecognizedTime, toWCXFDate(info.mRecognizedTime));
		card.put(WCXF_Key.kWCXF_CDL1_RecogLang, new JSONObject().put(WCXF_Key.kWCXF_CDL2_RecogLang_Front, info.mCardFrontRecogLang)
				.put(WCXF_Key.kWCXF_CDL2_RecogLang_Back, info.mCardRearRecogLang));
		for (WCCardField field : aCardModel.mWCCardField) {
			JSONObject value = new JSONObject();
			String key;
			// Name, company and address build structured values; every other type leaves value
			// empty for the fallback below.
			switch (field.mFieldType) {
			case WCXF.WC_FieldType.WC_FT_Name:
				key = WCXF_Key.kWCXF_CDL1_Name;
				// JSONObject.put with a null value removes the key, so null name parts are simply
				// absent.
				value.put(WCXF_Key.kWCXF_CDL2_Name_Prefix, field.mData1).put(WCXF_Key.kWCXF_CDL2_Name_First, field.mData2)
						.put(WCXF_Key.kWCXF_CDL2_Name_Middle, field.mData3).put(WCXF_Key.kWCXF_CDL2_Name_Last, field.mData4)
						.put(WCXF_Key.kWCXF_CDL2_Name_Suffix, field.mData5).put(WCXF_Key.kWCXF_CDL2_Name_PhoneticFirst, field.mData6)
						.put(WCXF_Key.kWCXF_CDL2_Name_PhoneticLast, field.mData8).put(WCXF_Key.kWCXF_CDL2_Name_Full, field.mFieldValue);
				break;
			case WCXF.WC_FieldType.WC_FT_Company:
				key = WCXF_Key.kWCXF_CDL1_Company;
				value.put(WCXF_Key.kWCXF_CDL2_Company_Name, field.mFieldValue).put(WCXF_Key.kWCXF_CDL2_Company_Phonetic, field.mData1);
				break;
			case WCXF.WC_FieldType.WC_FT_Address:
				key = WCXF_Key.kWCXF_CDL1_Address;
				// The address object sits under its subtype's label key.
				value.put(getWCXFLabel(field.mFieldSubtype), new JSONObject().put(WCXF_Key.kWCXF_CDL3_Address_Street, field.mData1)
						.put(WCXF_Key.kWCXF_CDL3_Address_City, field.mData2).put(WCXF_Key.kWCXF_CDL3_Address_State, field.mData3)
						.put(WCXF_Key.kWCXF_CDL3_Address_ZIP, field.mData4).put(WCXF_Key.kWCXF_CDL3_Address_Country, field.mData5)
						.put(WCXF_Key.kWCXF_CDL3_Address_CountryCode, field.mData6).put(WCXF_Key.kWCXF_CDL3_Address_GPS, field.mData7)
						.put(WCXF_Key.kWCXF_CDL3_Address_Format, field.mData8));
				break;
			case WCXF.WC_FieldType.WC_FT_Department: key = WCXF_Key.kWCXF_CDL1_Department; break;
			case WCXF.WC_FieldType.WC_FT_JobTitle: key = WCXF_Key.kWCXF_CDL1_Position; break;
			case WCXF.WC_FieldType.WC_FT_Phone: key = WCXF_Key.kWCXF_CDL1_Phone; break;
			case WCXF.WC_FieldType.WC_FT_Email: key = WCXF_Key.kWCXF_CDL1_Email; break;
			case WCXF.WC_FieldType.WC_FT_Web: key = WCXF_Key.kWCXF_CDL1_URL; break;
			case WCXF.WC_FieldType.WC_FT_InstantMessage: key = WCXF_Key.kWCXF_CDL1_InstantMessage; break;
			case WCXF.WC_FieldType.WC_FT_Date: key = WCXF_Key.kWCXF_CDL1_Date; break;
			case WCXF.WC_FieldType.WC_FT_Birthday: key = WCXF_Key.kWCXF_CDL1_Birthday; break;
			case WCXF.WC_FieldType.WC_FT_Note: key = WCXF_Key.kWCXF_CDL1_Note; break;
			case WCXF.WC_FieldType.WC_FT_Sex: key = WCXF_Key.kWCXF_CDL1_Sex; break;
			case WCXF.WC_FieldType.WC_FT_NickName: key = WCXF_Key.kWCXF_CDL1_NickName; break;
			case WCXF.WC_FieldType.WC_FT_UnifiedBusinessNumber: key = WCXF_Key.kWCXF_CDL1_UnifiedBusinessNumber; break;
			default: key = WCXF_Key.kWCXF_CDL1_Other; break;
			}
			// An empty value becomes a single entry: the subtype's label mapped to the field's
			// text. A name or company field whose parts are all null also ends up here.
			if (value.length() == 0) {
				value.put(getWCXFLabel(field.mFieldSubtype), field.mFieldValue);
			}
			// append collects values under the key in a JSONArray, so two phone fields become a
			// two-element array under the phone key.
			card.append(key, value);
		}
		JSONObject images = new JSONObject();
		// Image kinds for getContactImagePath: 1 front, 2 back, 0 ID photo.
		String[][] sides = { { WCXF_Key.kWCXF_CDL2_Image_Front, "1" }, { WCXF_Key.kWCXF_CDL2_Image_Back, "2" },
				{ WCXF_Key.kWCXF_CDL2_Image_IDPhoto, "0" } };
		for (String[] side : sides) {
			byte[] image = readImageFile(ContactImageRepoV110.getInstance(aContext).getContactImagePath(info.mCardID, Integer.parseInt(side[1])));
			if (image != null) {
				// NO_WRAP keeps line breaks out of the Base64 text; a missing image file leaves
				// its key out.
				images.put(side[0], Base64.encodeToString(image, Base64.NO_WRAP));
			}
		}
		card.put(WCXF_Key.kWCXF_CDL1_Image, images);
		return card;
	}

	/** The WCXF label key of a field subtype (work, home, mobile ...), or the field's own subtype. */
	private static String getWCXFLabel(int aSubtype) {
		// Case labels must be distinct constants, so subtype values differ across all families. An
		// unlisted subtype 99 gives "99".
		switch (aSubtype) {
		case WCXF.WC_FT_PhoneSubtype.WC_FT_PS_Mobile: return WCXF_Key.kWCXF_CDL2_Phone_Mobile;
		case WCXF.WC_FT_PhoneSubtype.WC_FT_PS_Primary: return WCXF_Key.kWCXF_CDL2_Phone_Primary;
		case WCXF.WC_FT_PhoneSubtype.WC_FT_PS_Pager: return WCXF_Key.kWCXF_CDL2_Phone_Pager;
		case WCXF.WC_FT_PhoneSubtype.WC_FT_PS_Work: return WCXF_Key.kWCXF_CDL2_Phone_Work;
		case WCXF.WC_FT_PhoneSubtype.WC_FT_PS_WorkFax: return WCXF_Key.kWCXF_CDL2_Phone_WorkFax;
		case WCXF.WC_FT_PhoneSubtype.WC_FT_PS_OtherFax: return WCXF_Key.kWCXF_CDL2_Phone_OtherFax;
		case WCXF.WC_FT_PhoneSubtype.WC_FT_PS_Home: return WCXF_Key.kWCXF_CDL2_Phone_Home;
		case WCXF.WC_FT_PhoneSubtype.WC_FT_PS_HomeFax: return WCXF_Key.kWCXF_CDL2_Phone_HomeFax;
		case WCXF.WC_FT_PhoneSubtype.WC_FT_PS_iPhone: return WCXF_Key.kWCXF_CDL2_Phone_iPhone;
		case WCXF.WC_FT_PhoneSubtype.WC_FT_PS_Main: return WCXF_Key.kWCXF_CDL2_Phone_Main;
		case WCXF.WC_FT_PhoneSubtype.WC_FT_PS_Other: return WCXF_Key.kWCXF_CDL2_Phone_Other;
		case WCXF.WC_FT_EmailSubtype.WC_FT_ES_Work: return WCXF_Key.kWCXF_CDL2_Email_Work;
		case WCXF.WC_FT_EmailSubtype.WC_FT_ES_Home: return WCXF_Key.kWCXF_CDL2_Email_Home;
		case WCXF.WC_FT_EmailSubtype.WC_FT_ES_Other: return WCXF_Key.kWCXF_CDL2_Email_Other;
		case WCXF.WC_FT_WebSubtype.WC_FT_WS_HomePage: return WCXF_Key.kWCXF_CDL2_URL_HomePage;
		case WCXF.WC_FT_WebSubtype.WC_FT_WS_Work: return WCXF_Key.kWCXF_CDL2_URL_Work;
		case WCXF.WC_FT_WebSubtype.WC_FT_WS_Home: return WCXF_Key.kWCXF_CDL2_URL_Home;
		case WCXF.WC_FT_WebSubtype.WC_FT_WS_Facebook: return WCXF_Key.kWCXF_CDL2_URL_Facebook;
		case WCXF.WC_FT_WebSubtype.WC_FT_WS_Twitter: return WCXF_Key.kWCXF_CDL2_URL_Twitter;
		case WCXF.WC_FT_WebSubtype.WC_FT_WS_Plurk: return WCXF_Key.kWCXF_CDL2_URL_Plurk;
		case WCXF.WC_FT_WebSubtype.WC_FT_WS_LinkedIn: return WCXF_Key.kWCXF_CDL2_URL_LinkedIn;
		case WCXF.WC_FT_WebSubtype.WC_FT_WS_Other: return WCXF_Key.kWCXF_CDL2_URL_Other;
		case WCXF.WC_FT_AddressSubtype.WC_FT_AS_Work: return WCXF_Key.kWCXF_CDL2_Address_Work;
		case WCXF.WC_FT_AddressSubtype.WC_FT_AS_Home: return WCXF_Key.kWCXF_CDL2_Address_Home;
		case WCXF.WC_FT_AddressSubtype.WC_FT_AS_Other: return WCXF_Key.kWCXF_CDL2_Address_Other;
		case WCXF.WC_FT_DateSubtype.WC_FT_DS_Anniversary: return WCXF_Key.kWCXF_CDL2_Date_Anniversary;
		case WCXF.WC_FT_DateSubtype.WC_FT_DS_Other: return WCXF_Key.kWCXF_CDL2_Date_Other;
		case WCXF.WC_FT_InstantMessageSubtype.WC_FT_IMS_Skype: return WCXF_Key.kWCXF_CDL1_Skype;
		case WCXF.WC_FT_InstantMessageSubtype.WC_FT_IMS_MSN: return WCXF_Key.kWCXF_CDL3_IM_MSN;
		case WCXF.WC_FT_InstantMessageSubtype.WC_FT_IMS_Yahoo: return WCXF_Key.kWCXF_CDL3_IM_YahooMessenger;
		case WCXF.WC_FT_InstantMessageSubtype.WC_FT_IMS_ICQ: return WCXF_Key.kWCXF_CDL3_IM_ICQ;
		case WCXF.WC_FT_InstantMessageSubtype.WC_FT_IMS_QQ: return WCXF_Key.kWCXF_CDL3_IM_QQ;
		case WCXF.WC_FT_InstantMessageSubtype.WC_FT_IMS_Jabber: return WCXF_Key.kWCXF_CDL3_IM_Jabber;
		case WCXF.WC_FT_InstantMessageSubtype.WC_FT_IMS_GoogleTalk: return WCXF_Key.kWCXF_CDL3_IM_GoogleTalk;
		case WCXF.WC_FT_InstantMessageSubtype.WC_FT_IMS_AIM: return WCXF_Key.kWCXF_CDL3_IM_AIM;
		default: return String.valueOf(aSubtype);
		}
	}

	/** A stored "yyyy-MM-dd HH:mm:ss" time as a WCXF date ("" when there is none). */
	private static String toWCXFDate(String aTime) {
		// The space between date and time becomes 'T' and a 'Z' is appended; null or "" gives "".
		return aTime == null || aTime.length() == 0 ? "" : aTime.trim().replace(' ', 'T') + "Z";
	}

	/** The card count in a WCXF file's header, or 0 when it can't be read. */
	public static int getWCXFRecordNumber(String aPath) {
		WCXFModel model = new WCXFModel("Front.jpg", "Back.jpg", "Photo.jpg");
		// The file is opened with 0 and closed with 0; a negative open result gives 0.
		if (JNISDK_WCXF.OpenWCXFFile(aPath.getBytes(), 0) < 0) {
			return 0;
		}
		JNISDK_WCXF.GetRootInfo(model);
		JNISDK_WCXF.CloseWCXFFile(0);
		return model.mWCXFHeaderInfo.mCardCount;
	}

	/**
	 * Splits a file into pieces of aSegSize bytes in the temporary folder (emptied first), in
	 * order. Returns their paths, or null.
	 */
	public static ArrayList<String> devideFileWithSegSize(String aPath, long aSegSize, Context aContext) {
		String tmpDir = CommonUtility.getStorageTmpDirectory(aContext);
		// The folder is emptied first, so pieces from an earlier split do not mix in.
		CommonUtility.deleteFilesInDir(tmpDir);
		new File(tmpDir).mkdirs();
		ArrayList<String> pieces = new ArrayList<String>();
		// Every piece holds aSegSize bytes except possibly the last; a size of 0 gives an empty
		// list.
		byte[] buffer = new byte[(int) aSegSize];
		try {
			FileInputStream in = new FileInputStream(aPath);
			int length;
			while ((length = readFully(in, buffer)) > 0) {
				// Pieces are named after the source file plus ".0", ".1" and so on. A 25-byte file
				// with size 10 gives .0 and .1 of 10 bytes and .2 of 5.
				String piece = tmpDir + File.separator + new File(aPath).getName() + "." + pieces.size();
				FileOutputStream out = new FileOutputStream(piece);
				out.write(buffer, 0, length);
				out.close();
				pieces.add(piece);
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return pieces;
	}

	/** Reads until the buffer is full or the stream ends; returns the bytes read. */
	private static int readFully(FileInputStream aIn, byte[] aBuffer) throws IOException {
		int total = 0;
		int length;
		// A read of 0 or -1 stops the loop, so the count is below the buffer size only at the end
		// of the file.
		while (total < aBuffer.length && (length = aIn.read(aBuffer, total, aBuffer.length - total)) > 0) {
			total += length;
		}
		return total;
	}

	// Recognition results

	/**
	 * Turns the engine's result buffer of one side (the rear one when aIsRear) into card fields,
	 * each with its source side, its rectangle on the card image and a data_sync1 key for the
	 * batch table. aIsReset first drops the fields that came from that side. The buffer is the
	 * JNISDK stand-in's: [0] field count, then for each field its type, subtype, left, top, right,
	 * bottom (0xFFFF = -1), value length and value; the engine has already typed a single field
	 * (aIsSingleField, area code aFieldType) and a batch field (aIsBatch), so these need nothing
	 * else here.
	 */
	public static void parseRecognizeFields(Context aContext, WCXF_CardModel aCardModel, boolean aIsSingleField,
			boolean aIsReset, boolean aIsBatch, int aFieldType, boolean aIsRear) {
		// The buffer of the side asked for.
		char[] result = aIsRear ? aCardModel.mWCCardRecogInfo.mCardRecogRearResult : aCardModel.mWCCardRecogInfo.mCardRecogFrontResult;
		int source = aIsRear ? WCXF.WC_FieldSource.WC_FS_RearRecog : WCXF.WC_FieldSource.WC_FS_FrontRecog;
		// Dropping the side's old fields first keeps a re-recognised side from adding them twice;
		// fields of the other side stay.
		if (aIsReset) {
			java.util.Iterator<WCXF_CardModel.WCCardField> fields = aCardModel.mWCCardField.iterator();
			while (fields.hasNext()) {
				if (fields.next().mFieldSource == source)
					fields.remove();
			}
		}
		// With no buffer, only the reset is done and main fields are not chosen again.
		if (result == null)
			return;

		// Company, department and title found together share one organization key.
		String organizationID = String.valueOf(new java.util.Date().getTime());
		int p = 1;
		// Stops after result[0] fields, or when fewer than 7 header chars are left. A buffer [1,
		// type, sub, l, t, r, b, 3, x, y, z] gives one field with value "xyz" and moves p from 1
		// to 11.
		for (int i = 0; i < result[0] && p + 7 <= result.length; i++) {
			WCXF_CardModel.WCCardField field = aCardModel.new WCCardField();
			field.mFieldType = result[p];
			field.mFieldSubtype = result[p + 1];
			// The short cast turns 0xFFFF into -1.
			field.mLeft = (short) result[p + 2];
			field.mTop = (short) result[p + 3];
			field.mRight = (short) result[p + 4];
			field.mBottom = (short) result[p + 5];
			field.mFieldValue = new String(result, p + 7, result[p + 6]);
			p += 7 + result[p + 6];
			field.mFieldSource = source;
			field.mIsRear = aIsRear;
			// A fresh key per field ties it to its WCCardField_Batch row.
			field.mDataSync1 = java.util.UUID.randomUUID().toString();

			if (field.mFieldType == WCXF.WC_FieldType.WC_FT_Name) {
				// The last word is the last name; in a CJK name the first character is.
				String name = field.mFieldValue.trim();
				// "Ann Lee" gives first name "Ann" and last name "Lee". A single word such as
				// "Lee" gives only a last name. A three-character CJK name gives its first
				// character as the last name and the other two as the first name.
				int cut = isCJKString(name) ? 1 : name.lastIndexOf(' ') + 1;
				field.mData2 = isCJKString(name) ? name.substring(cut) : name.substring(0, Math.max(0, cut - 1));
				field.mData4 = isCJKString(name) ? name.substring(0, cut) : name.substring(cut);
				// The shown value is rebuilt from the parts in the user's western order.
				field.mFieldValue = getCombinedName(field.mData2, field.mData3, field.mData4,
						PreferenceInfo.getInstance().getIndexByName(aContext));
			} else if (field.mFieldType == WCXF.WC_FieldType.WC_FT_Address) {
				// The whole address text goes into Data1, the street part, and Data9 keeps the
				// language code as text.
				field.mData1 = field.mFieldValue;
				field.mData9 = String.valueOf(aIsRear ? aCardModel.mWCCardRecogInfo.mCardRearRecogLang
						: aCardModel.mWCCardRecogInfo.mCardFrontRecogLang);
			} else if (field.mFieldType == WCXF.WC_FieldType.WC_FT_Company
					|| field.mFieldType == WCXF.WC_FieldType.WC_FT_Department
					|| field.mFieldType == WCXF.WC_FieldType.WC_FT_JobTitle) {
				field.mData11 = organizationID;
			}
			aCardModel.mWCCardField.add(field);
		}
		// Picks main fields again, now that the field list has changed.
		changeMainField(aContext, aCardModel);
	}

	/**
	 * Whether the current card already holds as many fields as WCXF.FieldNumberLimit allows of
	 * the kind an area recognition code (5051-5072, SelectImageActivity) asks for.
	 */
	public static boolean haveOverMaxFieldNumberByType(int aEngineFieldType) {
		int type;
		int limit;
		// Each area code maps to one field type and its limit; unknown codes return false.
		switch (aEngineFieldType) {
		case 5051: case 5063:
			type = WCXF.WC_FieldType.WC_FT_Name;
			limit = WCXF.FieldNumberLimit.WC_FMC_Name;
			break;
		case 5055: case 5056: case 5058: case 5070:
			type = WCXF.WC_FieldType.WC_FT_Phone;
			limit = WCXF.FieldNumberLimit.WC_FMC_Phone;
			break;
		case 5059:
			type = WCXF.WC_FieldType.WC_FT_Email;
			limit = WCXF.FieldNumberLimit.WC_FMC_Email;
			break;
		case 5061:
			type = WCXF.WC_FieldType.WC_FT_Web;
			limit = WCXF.FieldNumberLimit.WC_FMC_Web;
			break;
		case 5054: case 5066:
			type = WCXF.WC_FieldType.WC_FT_Company;
			limit = WCXF.FieldNumberLimit.WC_FMC_Company;
			break;
		case 5053: case 5065:
			type = WCXF.WC_FieldType.WC_FT_JobTitle;
			limit = WCXF.FieldNumberLimit.WC_FMC_JobTitle;
			break;
		case 5071: case 5072:
			type = WCXF.WC_FieldType.WC_FT_Department;
			limit = WCXF.FieldNumberLimit.WC_FMC_Department;
			break;
		case 5052: case 5064:
			type = WCXF.WC_FieldType.WC_FT_Address;
			limit = WCXF.FieldNumberLimit.WC_FMC_Address;
			break;
		default:
			return false;
		}
		WCXF_CardModel cardModel = CommonUtility.getCardModel();
		int count = 0;
		// Without a current model the count is 0. Every field of the type counts, exported or not.
		if (cardModel != null) {
			for (WCXF_CardModel.WCCardField field : cardModel.mWCCardField) {
				if (field.mFieldType == type)
					count++;
			}
		}
		// With a limit of 2 phones and 2 phone fields on the card, code 5055 gives true.
		return count >= limit;
	}

	/**
	 * When the duplicate filter setting is on, drops each field that repeats an earlier one's
	 * type, subtype and value.
	 */
	public static void doDuplicateFieldsFilter(WCXF_CardModel aCardModel) {
		// With the setting off, the card is left unchanged.
		if (PreferenceInfo.getInstance().getFilterDuplicate())
			removeDuplicateFields(aCardModel, true);
	}

	/**
	 * Drops each field that repeats an earlier one's type and value, such as a field a
	 * re-recognised side found again.
	 */
	public static void doRemoveDuplicateFieldsFilter(WCXF_CardModel aCardModel) {
		// Runs regardless of the setting and ignores subtype, so a work phone and a home phone
		// with the same number count as duplicates.
		removeDuplicateFields(aCardModel, false);
	}

	private static void removeDuplicateFields(WCXF_CardModel aCardModel, boolean aBySubtype) {
		ArrayList<WCXF_CardModel.WCCardField> kept = new ArrayList<WCXF_CardModel.WCCardField>();
		java.util.Iterator<WCXF_CardModel.WCCardField> fields = aCardModel.mWCCardField.iterator();
		while (fields.hasNext()) {
			WCXF_CardModel.WCCardField field = fields.next();
			boolean isDuplicate = false;
			// Compares only against fields already kept, so the first of a run of equal fields
			// stays.
			for (WCXF_CardModel.WCCardField earlier : kept) {
				// Values are trimmed and compared ignoring case. A null or blank value is never a
				// duplicate, and a null earlier value counts as "".
				isDuplicate |= earlier.mFieldType == field.mFieldType
						&& (!aBySubtype || earlier.mFieldSubtype == field.mFieldSubtype)
						&& field.mFieldValue != null && field.mFieldValue.trim().length() > 0
						&& field.mFieldValue.trim().equalsIgnoreCase(earlier.mFieldValue == null ? "" : earlier.mFieldValue.trim());
			}
			// Removing through the iterator is what allows deletion while the list is being
			// walked.
			if (isDuplicate)
				fields.remove();
			else
				kept.add(field);
		}
	}
}
