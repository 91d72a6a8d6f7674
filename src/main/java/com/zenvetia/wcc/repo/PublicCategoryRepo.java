/*
 * Mirrors a server-side category tree into a local SQLite table named PublicCategory and answers
 * the app's category queries from that copy. A single shared instance reads and writes rows keyed
 * by the category's UUID string, storing absent UUIDs as empty strings and mapping them back to
 * null on every read. updatePublicGroupToDatabase logs in, decides from server modification times
 * and account hash codes whether the tree must be fetched again, and then diffs the fetched list
 * against the local rows inside one transaction. getPublicCardToCardModel first refreshes the
 * categories and then downloads one contact with its images into the global card model list. The
 * mIsCancel flag is shared by both long operations and is checked between their network steps.
 */
package com.zenvetia.wcc.repo;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;

import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.main.CategoryNameComparator;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.wcc.AccountManagerV110;
import com.zenvetia.wcc.RestHelperV110;
import com.zenvetia.wcc.WSModelConvertV110;
import com.zenvetia.wcc.WccUtilV110;
import com.zenvetia.wcc.WebApiV110;
import com.zenvetia.wcc.model.PublicCategory;
import com.zenvetia.wcc.wsmodel_v110.Account.WSAccountInfoResult;
import com.zenvetia.wcc.wsmodel_v110.Account.WSAccount_v101;
import com.zenvetia.wcc.wsmodel_v110.Account.WSServerResultV11;
import com.zenvetia.wcc.wsmodel_v110.Base.WSDateTime;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;
import com.zenvetia.wcc.wsmodel_v110.Base.WSStringResult;
import com.zenvetia.wcc.wsmodel_v110.Category.WSCategoryTreeNode;
import com.zenvetia.wcc.wsmodel_v110.Category.WSCategoryTreeResult;
import com.zenvetia.wcc.wsmodel_v110.Common.WSPermissionType;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSContact;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSMultiContactResult;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSContactImageInfo;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSContactImageResult;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSGetImageRequest;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSMultiGetImageRequest;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSMultiImageResult;
import com.zenvetia.wcc.wsmodel_v110.Server.WSModifiedTimeResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Each method opens the database through WCXF_Utility.getSQLiteDatabase and treats a null handle
 * as "nothing to do", returning false, 0, null or an empty list depending on the method. The list
 * readers all decode a row the same way, so a new column has to be added to every column array,
 * every reader and both writers together.
 */
public class PublicCategoryRepo {

    /**
     * Lazily created by getInstance and never replaced, so every caller in the process shares one
     * instance and one mIsCancel flag.
     */
    private static PublicCategoryRepo mInstance = null;
    /**
     * Context captured by the first getInstance call; it is used to open the database, reach
     * preferences and resources, and send local broadcasts.
     */
    private final Context mContext;
    /**
     * Cancel request flag. Each long operation sets it back to false when it starts, and callers
     * may set it to true; the operation then returns 0 at its next check instead of continuing.
     */
    public boolean mIsCancel = false;

    /**
     * Called only from getInstance. Pointing WebApiV110 at its BASE_URL here means the base
     * address is set once, when the shared instance is first built.
     */
    private PublicCategoryRepo(Context aContext) {

        this.mContext = aContext;
        WebApiV110.updateBaseURL(WebApiV110.BASE_URL);
    }

    /**
     * Only the first call builds the instance; the Context passed on any later call is ignored,
     * because the instance keeps the one it was built with.
     */
    public static PublicCategoryRepo getInstance(Context aContext) {

        if (mInstance == null) {
            mInstance = new PublicCategoryRepo(aContext);
        }

        return mInstance;
    }

    /**
     * Overwrites the row whose ID equals pubCate.id with every field of pubCate. Null parent,
     * favorite and usual ids are written as empty strings, which the readers turn back into null
     * and the favorite and usual queries exclude. The method returns true in every case, including
     * when no handle is available or no row has that ID, so the result says nothing about whether
     * a row changed. pubCate and pubCate.id must be non-null.
     */
    public boolean updatePublicCategory(PublicCategory pubCate) {

        SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);

        if (mySQL != null) {
            ContentValues getValues = new ContentValues();
            getValues.put("ID", pubCate.id.toString());
            getValues.put("Name", pubCate.name);
            getValues.put("Permission", pubCate.permission);
            getValues.put("ContactCount", pubCate.count);
            getValues.put("RowVersion", pubCate.rowVersion);
            getValues.put("ModifiedTime", pubCate.modifyTime);
            getValues.put("MD5", pubCate.md5);
            getValues.put("IsUpdate", pubCate.isUpdate);
			getValues.put("ContactTokenTime", pubCate.contactTokenTime);
			getValues.put("ImageTokenTime", pubCate.imageTokenTime);
			getValues.put("MoveoutTokenTime", pubCate.moveoutTokenTime);

            // ContactModifiedTime is left out of the values when it is null or empty, so an UPDATE
            // keeps whatever value the row already had in that column.
            if (pubCate.contactModifyTime != null && pubCate.contactModifyTime.length() != 0)
                getValues.put("ContactModifiedTime", pubCate.contactModifyTime);
            // Empty string, not SQL NULL, is the stored form of "no parent". That is why root
            // categories are listed by passing "" to getPublicCategoryList, and why the favorite
            // and usual queries test against ''.
            if (pubCate.parentId == null)
                getValues.put("ParentID", "");
            else
                getValues.put("ParentID", pubCate.parentId.toString());
            if (pubCate.favoriteId == null)
                getValues.put("FavoriteContactID", "");
            else
                getValues.put("FavoriteContactID", pubCate.favoriteId.toString());
            if (pubCate.usualId == null)
                getValues.put("UsualCategoryGuid", "");
            else
                getValues.put("UsualCategoryGuid", pubCate.usualId.toString());
            getValues.put("HasContact", pubCate.hasContact);
            // Matches on ID only; if no row has that ID, nothing is written and no row is created.
            // savePublicCategory is the call that creates rows.
            mySQL.updateWithOnConflict("PublicCategory", getValues,
                    "ID=?", new String[] { pubCate.id.toString() },
                    SQLiteDatabase.CONFLICT_REPLACE);
        }
        return true;
    }

    /**
     * Inserts pubCate as a new row, using the same column mapping as updatePublicCategory. With
     * CONFLICT_REPLACE, an insert that breaks a uniqueness constraint makes SQLite delete the
     * conflicting row first, so an existing row is replaced whole rather than merged. Columns left
     * out of the values, such as an empty ContactModifiedTime, are then not carried over from the
     * old row. The method always returns true.
     */
    public boolean savePublicCategory(PublicCategory pubCate) {
        SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);
        if (mySQL != null) {
            ContentValues getValues = new ContentValues();
            getValues.put("ID", pubCate.id.toString());
            getValues.put("Name", pubCate.name);
            getValues.put("Permission", pubCate.permission);
            getValues.put("ContactCount", pubCate.count);
            getValues.put("RowVersion", pubCate.rowVersion);
            getValues.put("ModifiedTime", pubCate.modifyTime);
            getValues.put("MD5", pubCate.md5);
            getValues.put("IsUpdate", pubCate.isUpdate);
			getValues.put("ContactTokenTime", pubCate.contactTokenTime);
			getValues.put("ImageTokenTime", pubCate.imageTokenTime);
			getValues.put("MoveoutTokenTime", pubCate.moveoutTokenTime);
            if (pubCate.contactModifyTime != null && pubCate.contactModifyTime.length() != 0)
                getValues.put("ContactModifiedTime", pubCate.contactModifyTime);
            if (pubCate.parentId == null)
                getValues.put("ParentID", "");
            else
                getValues.put("ParentID", pubCate.parentId.toString());
            if (pubCate.favoriteId == null)
                getValues.put("FavoriteContactID", "");
            else
                getValues.put("FavoriteContactID", pubCate.favoriteId.toString());
            if (pubCate.usualId == null)
                getValues.put("UsualCategoryGuid", "");
            else
                getValues.put("UsualCategoryGuid", pubCate.usualId.toString());
            getValues.put("HasContact", pubCate.hasContact);
            // The null column hack argument is null because the values always contain ID and Name,
            // so the insert is never empty.
            mySQL.insertWithOnConflict("PublicCategory", null, getValues,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }
        return true;
    }

    /**
     * Deletes the row for categoryId and reports true only when exactly one row was removed. It
     * returns false when the ID is absent or the handle is null. Contacts that belong to the
     * category are not touched here; updatePublicGroupToDatabase removes them separately through
     * ContactRepo.
     */
    public boolean deletePublicCategory(UUID categoryId) {

        boolean result = false;
        SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);

        if (mySQL != null) {
            // The ID is put straight into the WHERE text instead of a bound argument. This works
            // because UUID.toString yields only hex digits and hyphens.
            if (1 == mySQL.delete("PublicCategory", "ID='" + categoryId.toString() + "'", null))
                result = true;
        }

        return result;
    }

    /**
     * Empties the PublicCategory table, leaving WCCard rows as they are. It returns false only
     * when no database handle could be obtained.
     */
    public boolean clearAllPublicCategory() {
        boolean result = true;
        SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);

        if (mySQL != null) {
            mySQL.delete("PublicCategory", null, null);
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Returns every category whose Name equals name exactly, decoded the same way as the other
     * readers. The result is an empty list when no handle is available or nothing matches.
     */
    public ArrayList<PublicCategory> getPublicCategoryByName(String name) {

        ArrayList<PublicCategory> list = new ArrayList<PublicCategory>();
        SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);

        if (mySQL != null) {
            String[] cols = new String[] { "ID", "Name", "ParentID",
                    "Permission", "UsualCategoryGuid", "ContactCount",
                    "RowVersion", "ModifiedTime", "FavoriteContactID",
                    "ContactModifiedTime", "HasContact", "MD5" , "IsUpdate", "ContactTokenTime",
					"ImageTokenTime", "MoveoutTokenTime" };
            // The SQL ordering is overridden by the Collections.sort at the end, so the final
            // order is whatever CategoryNameComparator defines.
            String orderBy = "Name DESC";
            Cursor cur = mySQL.query("PublicCategory", cols, "Name=?",
                    new String[] { name }, null, null, orderBy, null);
            while (cur.moveToNext()) {
                PublicCategory publicCategory = new PublicCategory();
                int idIndex = cur.getColumnIndex("ID");
                int nameIndex = cur.getColumnIndex("Name");
                int parentIdIndex = cur.getColumnIndex("ParentID");
                int permissionIndex = cur.getColumnIndex("Permission");
                int usualIdIndex = cur.getColumnIndex("UsualCategoryGuid");
                int countIndex = cur.getColumnIndex("ContactCount");
                int rowVersionIndex = cur.getColumnIndex("RowVersion");
                int modifyTimeIndex = cur.getColumnIndex("ModifiedTime");
                int favoriteIdIndex = cur.getColumnIndex("FavoriteContactID");
                int contactModifyTimeIndex = cur.getColumnIndex("ContactModifiedTime");
                int hasContactIndex = cur.getColumnIndex("HasContact");
                int md5Index = cur.getColumnIndex("MD5");
                int isupdateIndex = cur.getColumnIndex("IsUpdate");
				int contactTokenIndex = cur.getColumnIndex("ContactTokenTime");
				int imageTokenIndex = cur.getColumnIndex("ImageTokenTime");
				int moveoutTokenIndex = cur.getColumnIndex("MoveoutTokenTime");
                // UUID.fromString throws IllegalArgumentException on a malformed ID, so one bad
                // row aborts the whole read. The cursor is then left open.
                publicCategory.id = UUID.fromString(cur.getString(idIndex));
                publicCategory.name = cur.getString(nameIndex);
                publicCategory.permission = cur.getLong(permissionIndex);
                publicCategory.count = cur.getInt(countIndex);
                publicCategory.rowVersion = cur.getString(rowVersionIndex);
                publicCategory.modifyTime = cur.getString(modifyTimeIndex);
                publicCategory.contactModifyTime = cur.getString(contactModifyTimeIndex);
                // HasContact is stored as an integer, and any non-zero value reads as true.
                publicCategory.hasContact = cur.getInt(hasContactIndex) != 0 ? true : false;
                publicCategory.md5 = cur.getString(md5Index);
                // getColumnIndex returns -1 for a column the cursor does not carry. In that case
                // the field keeps the default from the PublicCategory constructor instead of
                // failing.
                if(isupdateIndex >= 0) {
                    publicCategory.isUpdate = cur.getInt(isupdateIndex) != 0;
                }
                if(contactTokenIndex >= 0) {
                    publicCategory.contactTokenTime = cur.getString(contactTokenIndex);
                }
                if(imageTokenIndex >= 0) {
                    publicCategory.imageTokenTime = cur.getString(imageTokenIndex);
                }
                if(moveoutTokenIndex >= 0) {
                    publicCategory.moveoutTokenTime = cur.getString(moveoutTokenIndex);
                }
                // Turns the empty-string form written by the writers back into null. A stored ""
                // therefore round-trips to a null parentId, and only a non-empty value is parsed
                // as a UUID.
                if (cur.getString(parentIdIndex) == null || cur.getString(parentIdIndex).length() == 0)
                    publicCategory.parentId = null;
                else
                    publicCategory.parentId = UUID.fromString(cur.getString(parentIdIndex));
                if (cur.getString(favoriteIdIndex) == null || cur.getString(favoriteIdIndex).length() == 0)
                    publicCategory.favoriteId = null;
                else
                    publicCategory.favoriteId = UUID.fromString(cur.getString(favoriteIdIndex));
                if (cur.getString(usualIdIndex) == null || cur.getString(usualIdIndex).length() == 0)
                    publicCategory.usualId = null;
                else
                    publicCategory.usualId = UUID.fromString(cur.getString(usualIdIndex));
                list.add(publicCategory);
            }
            if (cur != null)
                cur.close();
        }
        // Sorting happens even when the database was unavailable; it is then a no-op on the empty
        // list.
        Collections.sort(list, new CategoryNameComparator());
        return list;
    }

    /**
     * Returns null only when aGuid is null or empty. Otherwise an object is created before the
     * query runs, so a missing row still produces a non-null PublicCategory with constructor
     * defaults. Callers cannot tell "not found" from the result being null. A failed database open
     * also returns null.
     */
    public PublicCategory getPublicCategory(String aGuid) {

        PublicCategory category = null;

        if (aGuid == null || aGuid.length() == 0)
            return category;
        SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);
        if (mySQL != null) {
            String[] cols = new String[] { "ID", "Name", "ParentID",
                    "Permission", "UsualCategoryGuid", "ContactCount",
                    "RowVersion", "ModifiedTime", "FavoriteContactID",
                    "ContactModifiedTime", "HasContact", "MD5" , "IsUpdate", "ContactTokenTime",
					"ImageTokenTime", "MoveoutTokenTime" };
            // The object is created before the query, which is why an unmatched ID still returns
            // an object rather than null.
            category = new PublicCategory();
            String orderBy = "Name DESC";
            Cursor cur = mySQL.query("PublicCategory", cols, "ID=?",
                    new String[] { aGuid }, null, null, orderBy, null);
            // Rows are written into the same object, so if more than one row matched, the last row
            // read would win.
            while (cur.moveToNext()) {

                int idIndex = cur.getColumnIndex("ID");
                int nameIndex = cur.getColumnIndex("Name");
                int parentIdIndex = cur.getColumnIndex("ParentID");
                int permissionIndex = cur.getColumnIndex("Permission");
                int usualIdIndex = cur.getColumnIndex("UsualCategoryGuid");
                int countIndex = cur.getColumnIndex("ContactCount");
                int rowVersionIndex = cur.getColumnIndex("RowVersion");
                int modifyTimeIndex = cur.getColumnIndex("ModifiedTime");
                int favoriteIdIndex = cur.getColumnIndex("FavoriteContactID");
                int contactModifyTimeIndex = cur.getColumnIndex("ContactModifiedTime");
                int hasContactIndex = cur.getColumnIndex("HasContact");
                int md5Index = cur.getColumnIndex("MD5");
                int isupdateIndex = cur.getColumnIndex("IsUpdate");
				int contactTokenIndex = cur.getColumnIndex("ContactTokenTime");
				int imageTokenIndex = cur.getColumnIndex("ImageTokenTime");
				int moveoutTokenIndex = cur.getColumnIndex("MoveoutTokenTime");
                category.id = UUID.fromString(cur.getString(idIndex));
                category.name = cur.getString(nameIndex);
                category.permission = cur.getLong(permissionIndex);
                category.count = cur.getInt(countIndex);
                category.rowVersion = cur.getString(rowVersionIndex);
                category.modifyTime = cur.getString(modifyTimeIndex);
                category.contactModifyTime = cur.getString(contactModifyTimeIndex);
                category.hasContact = cur.getInt(hasContactIndex) != 0 ? true : false;
                category.md5 = cur.getString(md5Index);
                if(isupdateIndex >= 0) {
                    category.isUpdate = cur.getInt(isupdateIndex) != 0;
                }
                if(contactTokenIndex >= 0) {
                    category.contactTokenTime = cur.getString(contactTokenIndex);
                }
                if(imageTokenIndex >= 0) {
                    category.imageTokenTime = cur.getString(imageTokenIndex);
                }
                if(moveoutTokenIndex >= 0) {
                    category.moveoutTokenTime = cur.getString(moveoutTokenIndex);
                }
                if (cur.getString(parentIdIndex) == null || cur.getString(parentIdIndex).length() == 0)
                    category.parentId = null;
                else
                    category.parentId = UUID.fromString(cur.getString(parentIdIndex));
                if (cur.getString(favoriteIdIndex) == null || cur.getString(favoriteIdIndex).length() == 0)
                    category.favoriteId = null;
                else
                    category.favoriteId = UUID.fromString(cur.getString(favoriteIdIndex));
                if (cur.getString(usualIdIndex) == null || cur.getString(usualIdIndex).length() == 0)
                    category.usualId = null;
                else
                    category.usualId = UUID.fromString(cur.getString(usualIdIndex));
            }
            if (cur != null)
                cur.close();
        }

        return category;
    }

    /**
     * Counts WCCard rows whose PublicCategory column equals aGuid. String.valueOf turns a null
     * aGuid into the text "null", which is then compared like any other value. The result is 0
     * when no handle is available.
     */
    public long getCategoryCardCount(String aGuid) {
        long result = 0;

        SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);

        if (mySQL != null) {
            result = DatabaseUtils.longForQuery(mySQL, "SELECT COUNT(*) FROM WCCard WHERE PublicCategory = ?", new String[] { String.valueOf(aGuid) });
        }

        return result;
    }

    /**
     * Total number of WCCard rows, across all categories; 0 when no handle is available.
     */
    public long getAllCardCount() {
        long result = 0;

        SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);

        if (mySQL != null) {
            result = DatabaseUtils.longForQuery(mySQL, "SELECT COUNT(*) FROM WCCard", null);
        }

        return result;
    }

    /**
     * Counts cards whose IsSync column is 0; any other value, including NULL, is not counted.
     */
    public long getUnuploadedCardCount() {
        long result = 0;

        SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);

        if (mySQL != null) {
            result = DatabaseUtils.longForQuery(mySQL, "SELECT COUNT(*) FROM WCCard WHERE IsSync=0", null);
        }

        return result;
    }

    /**
     * Returns the stored Permission value for one category ID, or 0 when the row is missing or no
     * handle is available. checkPermission relies on 0 meaning "no bits set", so an unknown
     * category never passes a permission test.
     */
    public long getPermission(String aPublicCategoryGuid) {

        long result = 0;

        SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);

        if (mySQL != null) {

            String[] cols = new String[] { "Permission" };
            Cursor cur = mySQL.query("PublicCategory", cols, "ID=?",
                    new String[] { aPublicCategoryGuid }, null, null, null,
                    null);

            // Only the first matching row is read, because ID identifies a single category.
            if (cur != null && cur.moveToNext())
                result = cur.getLong(0);

            if (cur != null)
                cur.close();
        }
        return result;
    }

    /**
     * Passing WSPermissionType.None skips the permission filter, so every direct child of
     * parentGuid is returned.
     */
    public List<PublicCategory> getPublicCategoryList(String parentGuid) {
        return getPublicCategoryList(parentGuid, WSPermissionType.None);
    }

    /**
     * Returns the direct children of parentGuid, optionally keeping only rows whose Permission is
     * at least permission. This is a numeric comparison, unlike checkPermission, which tests bits.
     * Passing "" returns the top-level categories, because a missing parent is stored as an empty
     * string. The result is null when no handle is available, and an empty list when no child
     * matches.
     */
    public List<PublicCategory> getPublicCategoryList(String parentGuid,
            long permission) {

        List<PublicCategory> aCateList = null;

        SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);

        if (mySQL != null) {
            String[] cols = new String[] { "ID", "Name", "Permission",
                    "ParentID", "UsualCategoryGuid", "ContactCount",
                    "RowVersion", "ModifiedTime", "FavoriteContactID",
                    "ContactModifiedTime", "HasContact", "MD5" , "IsUpdate", "ContactTokenTime",
					"ImageTokenTime", "MoveoutTokenTime" };
            String orderBy = "Name DESC";

            Cursor cur;
            // An equality test against None selects the unfiltered query; any other value,
            // including one with fewer bits than None, takes the filtered path.
            if (permission == WSPermissionType.None) {
                cur = mySQL.query("PublicCategory", cols, "ParentID=?",
                        new String[] { parentGuid }, null, null, orderBy, null);
            } else {
                cur = mySQL.query("PublicCategory", cols,
                        "ParentID=? AND Permission>=?",
                        new String[] { parentGuid, String.valueOf(permission) },
                        null, null, orderBy, null);
            }

            // The list is created only after a handle exists, so null (not empty) is what signals
            // "database unavailable" to callers.
            aCateList = new ArrayList<PublicCategory>();

            while (cur != null && cur.moveToNext()) {
                int idIndex = cur.getColumnIndex("ID");
                int nameIndex = cur.getColumnIndex("Name");
                int permissionIndex = cur.getColumnIndex("Permission");
                int parentIdIndex = cur.getColumnIndex("ParentID");
                int usualIdIndex = cur.getColumnIndex("UsualCategoryGuid");
                int countIndex = cur.getColumnIndex("ContactCount");
                int rowVersionIndex = cur.getColumnIndex("RowVersion");
                int modifyTimeIndex = cur.getColumnIndex("ModifiedTime");
                int favoriteIdIndex = cur.getColumnIndex("FavoriteContactID");
                int contactModifyTimeIndex = cur.getColumnIndex("ContactModifiedTime");
                int hasContactIndex = cur.getColumnIndex("HasContact");
                int md5Index = cur.getColumnIndex("MD5");
                int isupdateIndex = cur.getColumnIndex("IsUpdate");
				int contactTokenIndex = cur.getColumnIndex("ContactTokenTime");
				int imageTokenIndex = cur.getColumnIndex("ImageTokenTime");
				int moveoutTokenIndex = cur.getColumnIndex("MoveoutTokenTime");

                PublicCategory pc = new PublicCategory();
                pc.id = UUID.fromString(cur.getString(idIndex));
                pc.name = cur.getString(nameIndex);
                pc.permission = cur.getLong(permissionIndex);
                // Same empty-to-null rule as the other readers, written inline. The string is read
                // up to three times per field, which has no effect on the result.
                pc.parentId = (cur.getString(parentIdIndex) != null && cur.getString(parentIdIndex).length() != 0) ? UUID.fromString(cur.getString(parentIdIndex)) : null;
                pc.usualId = (cur.getString(usualIdIndex) != null && cur.getString(usualIdIndex).length() != 0) ? UUID.fromString(cur.getString(usualIdIndex)) : null;
                pc.count = cur.getInt(countIndex);
                pc.rowVersion = cur.getString(rowVersionIndex);
                pc.modifyTime = cur.getString(modifyTimeIndex);
                pc.favoriteId = (cur.getString(favoriteIdIndex) != null && cur.getString(favoriteIdIndex).length() != 0) ? UUID.fromString(cur.getString(favoriteIdIndex)) : null;
                pc.contactModifyTime = cur.getString(contactModifyTimeIndex);
                pc.hasContact = cur.getInt(hasContactIndex) != 0 ? true : false;
                pc.md5 = cur.getString(md5Index);
                if(isupdateIndex >= 0) {
                    pc.isUpdate = cur.getInt(isupdateIndex) != 0;
                }
                if(contactTokenIndex >= 0) {
                    pc.contactTokenTime = cur.getString(contactTokenIndex);
                }
                if(imageTokenIndex >= 0) {
                    pc.imageTokenTime = cur.getString(imageTokenIndex);
                }
                if(moveoutTokenIndex >= 0) {
                    pc.moveoutTokenTime = cur.getString(moveoutTokenIndex);
                }
                aCateList.add(pc);
            }

            if (cur != null)
                cur.close();

            // Sorted by CategoryNameComparator, so any order produced by SQL is replaced.
            Collections.sort(aCateList, new CategoryNameComparator());
        }

        return aCateList;
    }

    /**
     * The full table with no permission filter. updatePublicGroupToDatabase uses it both to detect
     * an empty local copy and as the "local" side of its diff.
     */
    public List<PublicCategory> getAllPublicCategoryList() {
        return getAllPublicCategoryList(WSPermissionType.None);
    }

    /**
     * Same decoding as getPublicCategoryList but with no parent condition, so categories at every
     * depth come back in one list sorted by name. The result is null when no handle is available.
     */
    public List<PublicCategory> getAllPublicCategoryList(long permission) {

        List<PublicCategory> aCateList = null;

        SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);

        if (mySQL != null) {
            String[] cols = new String[] { "ID", "Name", "Permission",
                    "ParentID", "UsualCategoryGuid", "ContactCount",
                    "RowVersion", "ModifiedTime", "FavoriteContactID",
                    "ContactModifiedTime", "HasContact", "MD5", "IsUpdate", "ContactTokenTime",
					"ImageTokenTime", "MoveoutTokenTime" };
            String orderBy = "Name DESC";

            Cursor cur;
            if (permission == WSPermissionType.None) {
                // With None, every row of the table is read.
                cur = mySQL.query("PublicCategory", cols, null, null, null, null, orderBy, null);
            } else {
                cur = mySQL.query("PublicCategory", cols, "Permission>=?", new String[] { String.valueOf(permission) }, null, null, orderBy, null);
            }

            aCateList = new ArrayList<PublicCategory>();

            while (cur.moveToNext()) {
                int idIndex = cur.getColumnIndex("ID");
                int nameIndex = cur.getColumnIndex("Name");
                int permissionIndex = cur.getColumnIndex("Permission");
                int parentIdIndex = cur.getColumnIndex("ParentID");
                int usualIdIndex = cur.getColumnIndex("UsualCategoryGuid");
                int countIndex = cur.getColumnIndex("ContactCount");
                int rowVersionIndex = cur.getColumnIndex("RowVersion");
                int modifyTimeIndex = cur.getColumnIndex("ModifiedTime");
                int favoriteIdIndex = cur.getColumnIndex("FavoriteContactID");
                int contactModifyTimeIndex = cur.getColumnIndex("ContactModifiedTime");
                int hasContactIndex = cur.getColumnIndex("HasContact");
                int md5Index = cur.getColumnIndex("MD5");
                int isupdateIndex = cur.getColumnIndex("IsUpdate");
				int contactTokenIndex = cur.getColumnIndex("ContactTokenTime");
				int imageTokenIndex = cur.getColumnIndex("ImageTokenTime");
				int moveoutTokenIndex = cur.getColumnIndex("MoveoutTokenTime");

                PublicCategory pc = new PublicCategory();
                pc.id = UUID.fromString(cur.getString(idIndex));
                pc.name = cur.getString(nameIndex);
                pc.permission = cur.getLong(permissionIndex);
                pc.parentId = (cur.getString(parentIdIndex) != null && cur.getString(parentIdIndex).length() != 0) ? UUID.fromString(cur.getString(parentIdIndex)) : null;
                pc.usualId = (cur.getString(usualIdIndex) != null && cur.getString(usualIdIndex).length() != 0) ? UUID.fromString(cur.getString(usualIdIndex)) : null;
                pc.count = cur.getInt(countIndex);
                pc.rowVersion = cur.getString(rowVersionIndex);
                pc.modifyTime = cur.getString(modifyTimeIndex);
                pc.favoriteId = (cur.getString(favoriteIdIndex) != null && cur.getString(favoriteIdIndex).length() != 0) ? UUID.fromString(cur.getString(favoriteIdIndex)) : null;
                pc.contactModifyTime = cur.getString(contactModifyTimeIndex);
                pc.hasContact = cur.getInt(hasContactIndex) != 0 ? true : false;
                pc.md5 = cur.getString(md5Index);
                if(isupdateIndex >= 0) {
                    pc.isUpdate = cur.getInt(isupdateIndex) != 0;
                } else {
                    // Unlike several sibling readers, this one resets isUpdate to false when the
                    // IsUpdate column is absent, instead of keeping the constructor default.
                    pc.isUpdate = false;
                }
                if(contactTokenIndex >= 0) {
                    pc.contactTokenTime = cur.getString(contactTokenIndex);
                }
                if(imageTokenIndex >= 0) {
                    pc.imageTokenTime = cur.getString(imageTokenIndex);
                }
                if(moveoutTokenIndex >= 0) {
                    pc.moveoutTokenTime = cur.getString(moveoutTokenIndex);
                }
                aCateList.add(pc);
            }

            if (cur != null)
                cur.close();

            Collections.sort(aCateList, new CategoryNameComparator());
        }

        return aCateList;
    }

    /**
     * Direct children of parentGuid that have a favorite contact id, with no permission filter.
     */
    public List<PublicCategory> getFavoriteCategoryList(String parentGuid) {
        return getFavoriteCategoryList(parentGuid, WSPermissionType.None);
    }

    /**
     * Like getPublicCategoryList, but keeps only rows whose FavoriteContactID is non-empty. In
     * SQLite, <> and != mean the same thing, so the two query branches differ only in the added
     * Permission bound. The result is null when no handle is available.
     */
    public List<PublicCategory> getFavoriteCategoryList(String parentGuid, long permission) {

        List<PublicCategory> aCateList = null;

        SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);

        if (mySQL != null) {
            String[] cols = new String[] { "ID", "Name", "Permission",
                    "ParentID", "UsualCategoryGuid", "ContactCount",
                    "RowVersion", "ModifiedTime", "FavoriteContactID",
                    "ContactModifiedTime", "HasContact", "MD5" , "IsUpdate", "ContactTokenTime",
					"ImageTokenTime", "MoveoutTokenTime" };
            String orderBy = "Name DESC";

            Cursor cur;
            if (permission == WSPermissionType.None) {
                // A NULL FavoriteContactID makes the comparison NULL, so such rows are excluded
                // along with empty ones.
                cur = mySQL.query("PublicCategory", cols, "ParentID=? AND FavoriteContactID<>''",
                new String[] { parentGuid }, null, null, orderBy, null);
            } else {
                cur = mySQL.query("PublicCategory", cols,
                        "ParentID=? AND FavoriteContactID!='' AND Permission>=?",
                        new String[] { parentGuid, String.valueOf(permission) },
                        null, null, orderBy, null);
            }

            aCateList = new ArrayList<PublicCategory>();
            while (cur.moveToNext()) {
                int idIndex = cur.getColumnIndex("ID");
                int nameIndex = cur.getColumnIndex("Name");
                int permissionIndex = cur.getColumnIndex("Permission");
                int parentIdIndex = cur.getColumnIndex("ParentID");
                int usualIdIndex = cur.getColumnIndex("UsualCategoryGuid");
                int countIndex = cur.getColumnIndex("ContactCount");
                int rowVersionIndex = cur.getColumnIndex("RowVersion");
                int modifyTimeIndex = cur.getColumnIndex("ModifiedTime");
                int favoriteIdIndex = cur.getColumnIndex("FavoriteContactID");
                int contactModifyTimeIndex = cur.getColumnIndex("ContactModifiedTime");
                int hasContactIndex = cur.getColumnIndex("HasContact");
                int md5Index = cur.getColumnIndex("MD5");
                int isupdateIndex = cur.getColumnIndex("IsUpdate");
				int contactTokenIndex = cur.getColumnIndex("ContactTokenTime");
				int imageTokenIndex = cur.getColumnIndex("ImageTokenTime");
				int moveoutTokenIndex = cur.getColumnIndex("MoveoutTokenTime");

                PublicCategory pc = new PublicCategory();
                pc.id = UUID.fromString(cur.getString(idIndex));
                pc.name = cur.getString(nameIndex);
                pc.permission = cur.getLong(permissionIndex);
                pc.parentId = (cur.getString(parentIdIndex) != null && cur.getString(parentIdIndex).length() != 0) ? UUID.fromString(cur.getString(parentIdIndex)) : null;
                pc.usualId = (cur.getString(usualIdIndex) != null && cur.getString(usualIdIndex).length() != 0) ? UUID.fromString(cur.getString(usualIdIndex)) : null;
                pc.count = cur.getInt(countIndex);
                pc.rowVersion = cur.getString(rowVersionIndex);
                pc.modifyTime = cur.getString(modifyTimeIndex);
                pc.favoriteId = (cur.getString(favoriteIdIndex) != null && cur.getString(favoriteIdIndex).length() != 0) ? UUID.fromString(cur.getString(favoriteIdIndex)) : null;
                pc.contactModifyTime = cur.getString(contactModifyTimeIndex);
                pc.hasContact = cur.getInt(hasContactIndex) != 0 ? true : false;
                pc.md5 = cur.getString(md5Index);
                if(isupdateIndex >= 0) {
                    pc.isUpdate = cur.getInt(isupdateIndex) != 0;
                } else {
                    pc.isUpdate = false;
                }
                if(contactTokenIndex >= 0) {
                    pc.contactTokenTime = cur.getString(contactTokenIndex);
                }
                if(imageTokenIndex >= 0) {
                    pc.imageTokenTime = cur.getString(imageTokenIndex);
                }
                if(moveoutTokenIndex >= 0) {
                    pc.moveoutTokenTime = cur.getString(moveoutTokenIndex);
                }

                // A row is added only when its favorite id decoded to a UUID, so the returned list
                // never holds an entry with a null favoriteId.
                if (pc.favoriteId != null) {
                    aCateList.add(pc);
                }

            }
            if (cur != null)
                cur.close();

            Collections.sort(aCateList, new CategoryNameComparator());
        }
        return aCateList;
    }

    /**
     * Favorite categories at every depth, with no permission filter.
     */
    public List<PublicCategory> getAllFavoriteCategoryList() {
        return getAllFavoriteCategoryList(WSPermissionType.None);
    }

    /**
     * Every category with a non-empty FavoriteContactID regardless of parent, optionally limited
     * to Permission at least permission. It is sorted by name, or null when no handle is
     * available.
     */
    public List<PublicCategory> getAllFavoriteCategoryList(long permission) {

        List<PublicCategory> aCateList = null;

        SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);

        if (mySQL != null) {
            String[] cols = new String[] { "ID", "Name", "Permission",
                    "ParentID", "UsualCategoryGuid", "ContactCount",
                    "RowVersion", "ModifiedTime", "FavoriteContactID",
                    "ContactModifiedTime", "HasContact", "MD5" , "IsUpdate", "ContactTokenTime",
					"ImageTokenTime", "MoveoutTokenTime"};
            String orderBy = "Name DESC";
            Cursor cur;
            if (permission == WSPermissionType.None) {
                cur = mySQL.query("PublicCategory", cols, "FavoriteContactID<>''", null, null, null, orderBy, null);
            } else {
                cur = mySQL.query("PublicCategory", cols, "FavoriteContactID!='' AND Permission>=?", new String[] { String.valueOf(permission) }, null, null, orderBy, null);
            }

            aCateList = new ArrayList<PublicCategory>();
            while (cur.moveToNext()) {
                int idIndex = cur.getColumnIndex("ID");
                int nameIndex = cur.getColumnIndex("Name");
                int permissionIndex = cur.getColumnIndex("Permission");
                int parentIdIndex = cur.getColumnIndex("ParentID");
                int usualIdIndex = cur.getColumnIndex("UsualCategoryGuid");
                int countIndex = cur.getColumnIndex("ContactCount");
                int rowVersionIndex = cur.getColumnIndex("RowVersion");
                int modifyTimeIndex = cur.getColumnIndex("ModifiedTime");
                int favoriteIdIndex = cur.getColumnIndex("FavoriteContactID");
                int contactModifyTimeIndex = cur.getColumnIndex("ContactModifiedTime");
                int hasContactIndex = cur.getColumnIndex("HasContact");
                int md5Index = cur.getColumnIndex("MD5");
                int isupdateIndex = cur.getColumnIndex("IsUpdate");
				int contactTokenIndex = cur.getColumnIndex("ContactTokenTime");
				int imageTokenIndex = cur.getColumnIndex("ImageTokenTime");
				int moveoutTokenIndex = cur.getColumnIndex("MoveoutTokenTime");

                PublicCategory pc = new PublicCategory();
                pc.id = UUID.fromString(cur.getString(idIndex));
                pc.name = cur.getString(nameIndex);
                pc.permission = cur.getLong(permissionIndex);
                pc.parentId = (cur.getString(parentIdIndex) != null && cur.getString(parentIdIndex).length() != 0) ? UUID.fromString(cur.getString(parentIdIndex)) : null;
                pc.usualId = (cur.getString(usualIdIndex) != null && cur.getString(usualIdIndex).length() != 0) ? UUID.fromString(cur.getString(usualIdIndex)) : null;
                pc.count = cur.getInt(countIndex);
                pc.rowVersion = cur.getString(rowVersionIndex);
                pc.modifyTime = cur.getString(modifyTimeIndex);
                pc.favoriteId = (cur.getString(favoriteIdIndex) != null && cur.getString(favoriteIdIndex).length() != 0) ? UUID.fromString(cur.getString(favoriteIdIndex)) : null;
                pc.contactModifyTime = cur.getString(contactModifyTimeIndex);
                pc.hasContact = cur.getInt(hasContactIndex) != 0 ? true : false;
                pc.md5 = cur.getString(md5Index);
                if(isupdateIndex >= 0) {
                    pc.isUpdate = cur.getInt(isupdateIndex) != 0;
                }
                if(contactTokenIndex >= 0) {
                    pc.contactTokenTime = cur.getString(contactTokenIndex);
                }
                if(imageTokenIndex >= 0) {
                    pc.imageTokenTime = cur.getString(imageTokenIndex);
                }
                if(moveoutTokenIndex >= 0) {
                    pc.moveoutTokenTime = cur.getString(moveoutTokenIndex);
                }

                // The list is limited to entries whose favorite id decoded to a UUID.
                if (pc.favoriteId != null)
                    aCateList.add(pc);
            }
            if (cur != null)
                cur.close();

            Collections.sort(aCateList, new CategoryNameComparator());
        }
        return aCateList;
    }

    /**
     * Categories at every depth that carry a usual-category id, with no permission filter.
     */
    public List<PublicCategory> getAllUsualCategoryList() {

        return getAllUsualCategoryList(WSPermissionType.None);
    }

    /**
     * Every category with a non-empty UsualCategoryGuid, optionally limited to Permission at least
     * permission, and sorted by name. It logs the permission and each accepted name at info level.
     * The result is null when no handle is available.
     */
    public List<PublicCategory> getAllUsualCategoryList(long permission) {

        List<PublicCategory> aCateList = null;

        SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);

        if (mySQL != null) {
            String[] cols = new String[] { "ID", "Name", "Permission",
                    "ParentID", "UsualCategoryGuid", "ContactCount",
                    "RowVersion", "ModifiedTime", "FavoriteContactID",
                    "ContactModifiedTime", "HasContact", "MD5" , "IsUpdate", "ContactTokenTime",
					"ImageTokenTime", "MoveoutTokenTime"};
            String orderBy = "Name DESC";
            Log.i("Zenvetia", "getAllUsualCategoryList permission="+permission);
            Cursor cur;
            if (permission == WSPermissionType.None) {
                cur = mySQL.query("PublicCategory", cols, "UsualCategoryGuid<>''", null, null, null, orderBy, null);
            } else {
                cur = mySQL.query("PublicCategory", cols, "UsualCategoryGuid!='' AND Permission>=?", new String[] { String.valueOf(permission) }, null, null, orderBy, null);
            }

            aCateList = new ArrayList<PublicCategory>();
            while (cur.moveToNext()) {
                int idIndex = cur.getColumnIndex("ID");
                int nameIndex = cur.getColumnIndex("Name");
                int permissionIndex = cur.getColumnIndex("Permission");
                int parentIdIndex = cur.getColumnIndex("ParentID");
                int usualIdIndex = cur.getColumnIndex("UsualCategoryGuid");
                int countIndex = cur.getColumnIndex("ContactCount");
                int rowVersionIndex = cur.getColumnIndex("RowVersion");
                int modifyTimeIndex = cur.getColumnIndex("ModifiedTime");
                int favoriteIdIndex = cur.getColumnIndex("FavoriteContactID");
                int contactModifyTimeIndex = cur.getColumnIndex("ContactModifiedTime");
                int hasContactIndex = cur.getColumnIndex("HasContact");
                int md5Index = cur.getColumnIndex("MD5");
                int isupdateIndex = cur.getColumnIndex("IsUpdate");
				int contactTokenIndex = cur.getColumnIndex("ContactTokenTime");
				int imageTokenIndex = cur.getColumnIndex("ImageTokenTime");
				int moveoutTokenIndex = cur.getColumnIndex("MoveoutTokenTime");

                PublicCategory pc = new PublicCategory();
                pc.id = UUID.fromString(cur.getString(idIndex));
                pc.name = cur.getString(nameIndex);
                pc.permission = cur.getLong(permissionIndex);
                pc.parentId = (cur.getString(parentIdIndex) != null && cur.getString(parentIdIndex).length() != 0) ? UUID.fromString(cur.getString(parentIdIndex)) : null;
                pc.usualId = (cur.getString(usualIdIndex) != null && cur.getString(usualIdIndex).length() != 0) ? UUID.fromString(cur.getString(usualIdIndex)) : null;
                pc.count = cur.getInt(countIndex);
                pc.rowVersion = cur.getString(rowVersionIndex);
                pc.modifyTime = cur.getString(modifyTimeIndex);
                pc.favoriteId = (cur.getString(favoriteIdIndex) != null && cur.getString(favoriteIdIndex).length() != 0) ? UUID.fromString(cur.getString(favoriteIdIndex)) : null;
                pc.contactModifyTime = cur.getString(contactModifyTimeIndex);
                pc.hasContact = cur.getInt(hasContactIndex) != 0 ? true : false;
                pc.md5 = cur.getString(md5Index);
                if(isupdateIndex >= 0) {
                    pc.isUpdate = cur.getInt(isupdateIndex) != 0;
                }
                if(contactTokenIndex >= 0) {
                    pc.contactTokenTime = cur.getString(contactTokenIndex);
                }
                if(imageTokenIndex >= 0) {
                    pc.imageTokenTime = cur.getString(imageTokenIndex);
                }
                if(moveoutTokenIndex >= 0) {
                    pc.moveoutTokenTime = cur.getString(moveoutTokenIndex);
                }

                // A row is added only when its usual id decoded to a UUID.
                if (pc.usualId != null) {
                    Log.i("Zenvetia", "getAllUsualCategoryList pc.name="+pc.name);
                    aCateList.add(pc);
                }
            }
            if (cur != null)
                cur.close();

            Collections.sort(aCateList, new CategoryNameComparator());
        }
        return aCateList;
    }

    /**
     * Flattens the server's tree into a pre-order list: each node comes before all of its
     * descendants, and the roots keep their array order. For roots A (children B, D) and E, where
     * B has child C, the result is A, B, C, D, E. cateList.Categories must be non-null.
     */
    public ArrayList<PublicCategory> convertTreeToList(
            WSCategoryTreeResult cateList) {

        ArrayList<PublicCategory> listCate = new ArrayList<PublicCategory>();
        for (WSCategoryTreeNode cateInfo : cateList.Categories) {
            listCate.addAll(getNodeCategory(cateInfo));
        }
        return listCate;
    }

    /**
     * Recursive helper for convertTreeToList. It returns an empty list for a null node; otherwise
     * it returns the node followed by each child's subtree in order. Recursion depth equals tree
     * depth.
     */
    private ArrayList<PublicCategory> getNodeCategory(WSCategoryTreeNode aNode) {

        ArrayList<PublicCategory> listCate = new ArrayList<PublicCategory>();

        if (aNode != null) {
            PublicCategory pc = new PublicCategory();

            // The server GUID wrappers are converted to java.util.UUID. A null ParentGuid,
            // FavoriteCategoryGuid or UsualCategoryGuid becomes a null field, which the writers
            // then store as an empty string.
            pc.id = aNode.Guid.toGuid();
            pc.name = aNode.Name;
            pc.permission = aNode.Permission;
            pc.parentId = (aNode.ParentGuid == null) ? null : aNode.ParentGuid.toGuid();
            pc.favoriteId = (aNode.FavoriteCategoryGuid == null) ? null : aNode.FavoriteCategoryGuid.toGuid();
            pc.usualId = (aNode.UsualCategoryGuid == null) ? null : aNode.UsualCategoryGuid.toGuid();
            // The contact count is set to 0, and isUpdate and the three token-time fields are not
            // set at all. When such an object is written by updatePublicCategory or
            // savePublicCategory, those columns take these values rather than the local ones.
            pc.count = 0;
            pc.rowVersion = aNode.RowVersion;
            // Both time wrappers are stored in their toString form. updatePublicGroupToDatabase
            // compares contactModifyTime as a string, so the local and server strings must match
            // exactly for a category to count as unchanged.
            pc.modifyTime = aNode.ModifiedTimeUTC.toString();
            pc.contactModifyTime = aNode.ContactModifiedTimeUTC.toString();
            pc.hasContact = aNode.IsContactExisted;
            pc.md5 = aNode.MD5;
            listCate.add(pc);

            // Children are appended right after their parent and before the parent's later
            // siblings, which is what gives the pre-order sequence.
            if (aNode.Children != null && aNode.Children.size() > 0) {
                for (WSCategoryTreeNode child : aNode.Children) {
                    ArrayList<PublicCategory> _listCate = getNodeCategory(child);
                    if (_listCate != null && _listCate.size() > 0) {
                        listCate.addAll(_listCate);
                    }
                }
            }
        }
        return listCate;
    }

    /**
     * Builds a breadcrumb from a synthetic Home entry down to aCurrentCategory. It starts with a
     * copy of the current category, then follows ParentID upward one query at a time, appending
     * each ancestor, and finally appends Home and reverses the list. Example: C's parent is B, B's
     * parent is A, and A's parent is ""; the list grows as C, B, A, Home and is returned as Home,
     * A, B, C. If B fails the CardRead check, the walk stops and the result is Home, C.
     */
    public ArrayList<PublicCategory> getPublicCategoryPath(PublicCategory aCurrentCategory) {
        ArrayList<PublicCategory> listCate = new ArrayList<PublicCategory>();

        if (aCurrentCategory != null) {
            SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);

            if (mySQL != null) {
                String[] cols = new String[] { "ID", "Name", "ParentID",
                        "Permission", "UsualCategoryGuid", "ContactCount",
                        "RowVersion", "ModifiedTime", "FavoriteContactID",
                        "ContactModifiedTime", "HasContact", "MD5" , "IsUpdate", "ContactTokenTime",
						"ImageTokenTime", "MoveoutTokenTime" };

                // A field-by-field copy is added instead of aCurrentCategory itself, so changing
                // the returned path does not change the caller's object.
                PublicCategory firstPublicCategory = new PublicCategory();
                firstPublicCategory.id = aCurrentCategory.id;
                firstPublicCategory.name = aCurrentCategory.name;
                firstPublicCategory.permission = aCurrentCategory.permission;
                firstPublicCategory.parentId = aCurrentCategory.parentId;
                firstPublicCategory.usualId = aCurrentCategory.usualId;
                firstPublicCategory.favoriteId = aCurrentCategory.favoriteId;
                firstPublicCategory.count = aCurrentCategory.count;
                firstPublicCategory.rowVersion = aCurrentCategory.rowVersion;
                firstPublicCategory.modifyTime = aCurrentCategory.modifyTime;
                firstPublicCategory.contactModifyTime = aCurrentCategory.contactModifyTime;
                firstPublicCategory.hasContact = aCurrentCategory.hasContact;
                firstPublicCategory.md5 = aCurrentCategory.md5;
                firstPublicCategory.isUpdate = aCurrentCategory.isUpdate;
				firstPublicCategory.contactTokenTime = aCurrentCategory.contactTokenTime;
				firstPublicCategory.imageTokenTime = aCurrentCategory.imageTokenTime;
				firstPublicCategory.moveoutTokenTime = aCurrentCategory.moveoutTokenTime;
				listCate.add(firstPublicCategory);

                // A null parentId stops the walk before any query, so a top-level category yields
                // just Home followed by itself.
                String stringCurrentParentId = (aCurrentCategory.parentId == null) ? null : aCurrentCategory.parentId.toString();

                // Each step issues one query by ID. The loop ends at an empty or null ParentID, at
                // a missing row, or at the first ancestor without CardRead permission.
                while (stringCurrentParentId != null && stringCurrentParentId.length() != 0) {
                    Cursor cur = mySQL.query("PublicCategory", cols, "ID=?", new String[] { stringCurrentParentId }, null, null, null, null);

                    if(cur != null) {
                        // If the parent row is missing, moveToFirst fails and the walk stops at
                        // that point.
                        if (!cur.moveToFirst()) {
                            cur.close();
                            break;
                        }

                        int indexId = cur.getColumnIndex("ID");
                        int indexName = cur.getColumnIndex("Name");
                        int indexPermission = cur.getColumnIndex("Permission");
                        int indexParentId = cur.getColumnIndex("ParentID");
                        int indexUsualId = cur.getColumnIndex("UsualCategoryGuid");
                        int indexFavoriteId = cur.getColumnIndex("FavoriteContactID");
                        int indexCount = cur.getColumnIndex("ContactCount");
                        int indexRowVersion = cur.getColumnIndex("RowVersion");
                        int indexModifyTime = cur.getColumnIndex("ModifiedTime");
                        int indexContactModifyTime = cur.getColumnIndex("ContactModifiedTime");
                        int indexHasContact = cur.getColumnIndex("HasContact");
                        int indexMd5 = cur.getColumnIndex("MD5");
                        int isupdateIndex = cur.getColumnIndex("IsUpdate");
						int contactTokenIndex = cur.getColumnIndex("ContactTokenTime");
						int imageTokenIndex = cur.getColumnIndex("ImageTokenTime");
						int moveoutTokenIndex = cur.getColumnIndex("MoveoutTokenTime");

                        String stringId = cur.getString(indexId);
                        String stringName = cur.getString(indexName);
                        Long longPermission = cur.getLong(indexPermission);
                        String stringParentId = cur.getString(indexParentId);
                        String stringUsualId = cur.getString(indexUsualId);
                        String stringFavoriteId = cur.getString(indexFavoriteId);
                        int intCount = cur.getInt(indexCount);
                        String stringRowVersion = cur.getString(indexRowVersion);
                        String stringModifyTime = cur.getString(indexModifyTime);
                        String stringContactModifyTime = cur.getString(indexContactModifyTime);
                        String md5 = cur.getString(indexMd5);
                        boolean booleanHasContact = (cur.getInt(indexHasContact) != 0);

                        // The permission check goes through WccUtilV110.checkPermission with this
                        // category's ID and CardRead. When it fails, this ancestor and everything
                        // above it are left out, so the breadcrumb jumps straight from Home to the
                        // nearest readable level.
                        boolean hasPermission = WccUtilV110.checkPermission(mContext, stringId, WSPermissionType.CardRead);

                        if(!hasPermission) {
                            cur.close();
                            break;
                        }

                        PublicCategory currentPublicCategory = new PublicCategory();
                        // Unlike the list readers, this also turns an empty name, row version,
                        // modify time or MD5 into null.
                        currentPublicCategory.id = (stringId == null || stringId.length() == 0) ? null : UUID.fromString(stringId);
                        currentPublicCategory.name = (stringName == null || stringName
                                .length() == 0) ? null : stringName;
                        currentPublicCategory.permission = longPermission;
                        currentPublicCategory.parentId = (stringParentId == null || stringParentId.length() == 0) ? null : UUID.fromString(stringParentId);
                        currentPublicCategory.usualId = (stringUsualId == null || stringUsualId.length() == 0) ? null : UUID.fromString(stringUsualId);
                        currentPublicCategory.favoriteId = (stringFavoriteId == null || stringFavoriteId.length() == 0) ? null : UUID.fromString(stringFavoriteId);
                        currentPublicCategory.count = intCount;
                        currentPublicCategory.rowVersion = (stringRowVersion == null || stringRowVersion
                                .length() == 0) ? null : stringRowVersion;
                        currentPublicCategory.modifyTime = (stringModifyTime == null || stringModifyTime
                                .length() == 0) ? null : stringModifyTime;
                        currentPublicCategory.contactModifyTime = (stringContactModifyTime == null || stringContactModifyTime
                                .length() == 0) ? null : stringContactModifyTime;
                        currentPublicCategory.hasContact = booleanHasContact;
                        currentPublicCategory.md5 = (md5 == null || md5.length() == 0) ? null : md5;
                        if(isupdateIndex >= 0) {
                            currentPublicCategory.isUpdate = cur.getInt(isupdateIndex) != 0;
                        }
                        if(contactTokenIndex >= 0) {
                            currentPublicCategory.contactTokenTime = cur.getString(contactTokenIndex);
                        }
                        if(imageTokenIndex >= 0) {
                            currentPublicCategory.imageTokenTime = cur.getString(imageTokenIndex);
                        }
                        if(moveoutTokenIndex >= 0) {
                            currentPublicCategory.moveoutTokenTime = cur.getString(moveoutTokenIndex);
                        }

                        listCate.add(currentPublicCategory);
                        cur.close();
                        // Moves the walk one level up; the parent read from this row becomes the
                        // next ID to query.
                        stringCurrentParentId = stringParentId;
                    }
                }
            }
        }

        // The Home entry is added even when aCurrentCategory is null or no handle is available;
        // the result is then a single-element list holding only Home. Its id is null, its name
        // comes from the category_home string resource, and hasContact is true.
        PublicCategory rootPublicCategory = new PublicCategory();
        rootPublicCategory.id = null;
        rootPublicCategory.name = mContext.getResources().getString(
                R.string.category_home);
        rootPublicCategory.permission = 0;
        rootPublicCategory.parentId = null;
        rootPublicCategory.usualId = null;
        rootPublicCategory.favoriteId = null;
        rootPublicCategory.count = 0;
        rootPublicCategory.rowVersion = null;
        rootPublicCategory.modifyTime = null;
        rootPublicCategory.contactModifyTime = null;
        rootPublicCategory.hasContact = true;
        rootPublicCategory.md5 = null;

        listCate.add(rootPublicCategory);
        // The list is built from the leaf upward, so reversing it puts Home first and the current
        // category last.
        Collections.reverse(listCate);
        return listCate;
    }

    /**
     * Same breadcrumb walk as getPublicCategoryPath, but an ancestor also ends the walk when its
     * FavoriteContactID is empty. Only an unbroken chain of favorite, readable ancestors appears
     * between Home and the current category. Example: C's parent B has a favorite id and B's
     * parent A has none; the result is Home, B, C.
     */
    public ArrayList<PublicCategory> getFavoriteCategoryPath(PublicCategory aCurrentCategory) {

        ArrayList<PublicCategory> listCate = new ArrayList<PublicCategory>();

        if (aCurrentCategory != null) {
            SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);

            if(mySQL != null) {

                // This column list leaves out IsUpdate and the three token-time columns. For
                // ancestors, getColumnIndex therefore returns -1 for them, and the guarded reads
                // below leave those fields at their defaults.
                String[] cols = new String[] {
                        "ID", "Name", "ParentID", "Permission", "UsualCategoryGuid", "ContactCount", "RowVersion", "ModifiedTime", "FavoriteContactID", "ContactModifiedTime", "HasContact", "MD5"
                };

                // The starting category is copied whole, including isUpdate and token times, even
                // though the ancestor rows read below cannot supply those fields.
                PublicCategory firstPublicCategory = new PublicCategory();
                firstPublicCategory.id = aCurrentCategory.id;
                firstPublicCategory.name = aCurrentCategory.name;
                firstPublicCategory.permission = aCurrentCategory.permission;
                firstPublicCategory.parentId = aCurrentCategory.parentId;
                firstPublicCategory.usualId = aCurrentCategory.usualId;
                firstPublicCategory.favoriteId = aCurrentCategory.favoriteId;
                firstPublicCategory.count = aCurrentCategory.count;
                firstPublicCategory.rowVersion = aCurrentCategory.rowVersion;
                firstPublicCategory.modifyTime = aCurrentCategory.modifyTime;
                firstPublicCategory.contactModifyTime = aCurrentCategory.contactModifyTime;
                firstPublicCategory.hasContact = aCurrentCategory.hasContact;
                firstPublicCategory.md5 = aCurrentCategory.md5;
                firstPublicCategory.isUpdate = aCurrentCategory.isUpdate;
				firstPublicCategory.contactTokenTime = aCurrentCategory.contactTokenTime;
				firstPublicCategory.imageTokenTime = aCurrentCategory.imageTokenTime;
				firstPublicCategory.moveoutTokenTime = aCurrentCategory.moveoutTokenTime;
				listCate.add(firstPublicCategory);

                String stringCurrentParentId = (aCurrentCategory.parentId == null) ? null : aCurrentCategory.parentId.toString();
                while(stringCurrentParentId != null && stringCurrentParentId.length() != 0) {
                    Cursor cur = mySQL.query(
                            "PublicCategory",
                            cols,
                            "ID=?",
                            new String[] { stringCurrentParentId },
                            null,
                            null,
                            null,
                            null);

                    if(cur != null) {
                        cur.moveToFirst();

                        int indexId = cur.getColumnIndex("ID");
                        int indexName = cur.getColumnIndex("Name");
                        int indexPermission = cur.getColumnIndex("Permission");
                        int indexParentId = cur.getColumnIndex("ParentID");
                        int indexUsualId = cur.getColumnIndex("UsualCategoryGuid");
                        int indexFavoriteId = cur.getColumnIndex("FavoriteContactID");
                        int indexCount = cur.getColumnIndex("ContactCount");
                        int indexRowVersion = cur.getColumnIndex("RowVersion");
                        int indexModifyTime = cur.getColumnIndex("ModifiedTime");
                        int indexContactModifyTime = cur.getColumnIndex("ContactModifiedTime");
                        int indexHasContact = cur.getColumnIndex("HasContact");
                        int indexMd5 = cur.getColumnIndex("MD5");
                        int isupdateIndex = cur.getColumnIndex("IsUpdate");
						int contactTokenIndex = cur.getColumnIndex("ContactTokenTime");
						int imageTokenIndex = cur.getColumnIndex("ImageTokenTime");
						int moveoutTokenIndex = cur.getColumnIndex("MoveoutTokenTime");

                        String stringId = cur.getString(indexId);
                        String stringName = cur.getString(indexName);
                        Long longPermission = cur.getLong(indexPermission);
                        String stringParentId = cur.getString(indexParentId);
                        String stringUsualId = cur.getString(indexUsualId);
                        String stringFavoriteId = cur.getString(indexFavoriteId);
                        int intCount = cur.getInt(indexCount);
                        String stringRowVersion = cur.getString(indexRowVersion);
                        String stringModifyTime = cur.getString(indexModifyTime);
                        String stringContactModifyTime = cur.getString(indexContactModifyTime);
                        String md5 = cur.getString(indexMd5);
                        boolean booleanHasContact = (cur.getInt(indexHasContact) != 0);

                        // Both conditions are checked before the ancestor object is built, so a
                        // failing ancestor never reaches the list.
                        boolean hasPermission = WccUtilV110.checkPermission(mContext, stringId, WSPermissionType.CardRead);

                        if(!hasPermission || (stringFavoriteId == null || stringFavoriteId.length() == 0)) {
                            cur.close();
                            break;
                        }
                        PublicCategory currentPublicCategory = new PublicCategory();
                        currentPublicCategory.id = (stringId == null || stringId.length() == 0) ? null : UUID.fromString(stringId);
                        currentPublicCategory.name = (stringName == null || stringName.length() == 0) ? null : stringName;
                        currentPublicCategory.permission = longPermission;
                        currentPublicCategory.parentId = (stringParentId == null || stringParentId.length() == 0) ? null : UUID.fromString(stringParentId);
                        currentPublicCategory.usualId = (stringUsualId == null || stringUsualId.length() == 0) ? null : UUID.fromString(stringUsualId);
                        currentPublicCategory.favoriteId = (stringFavoriteId == null || stringFavoriteId.length() == 0) ? null : UUID.fromString(stringFavoriteId);
                        currentPublicCategory.count = intCount;
                        currentPublicCategory.rowVersion = (stringRowVersion == null || stringRowVersion.length() == 0) ? null : stringRowVersion;
                        currentPublicCategory.modifyTime = (stringModifyTime == null || stringModifyTime.length() == 0) ? null : stringModifyTime;
                        currentPublicCategory.contactModifyTime = (stringContactModifyTime == null || stringContactModifyTime.length() == 0) ? null : stringContactModifyTime;
                        currentPublicCategory.hasContact = booleanHasContact;
                        currentPublicCategory.md5 = (md5 == null || md5.length() == 0) ? null : md5;
                        if(isupdateIndex >= 0) {
                            currentPublicCategory.isUpdate = cur.getInt(isupdateIndex) != 0;
                        }
                        if(contactTokenIndex >= 0) {
                            currentPublicCategory.contactTokenTime = cur.getString(contactTokenIndex);
                        }
                        if(imageTokenIndex >= 0) {
                            currentPublicCategory.imageTokenTime = cur.getString(imageTokenIndex);
                        }
                        if(moveoutTokenIndex >= 0) {
                            currentPublicCategory.moveoutTokenTime = cur.getString(moveoutTokenIndex);
                        }
                        listCate.add(currentPublicCategory);
                        cur.close();
                        // Moves the walk to the next ancestor up.
                        stringCurrentParentId = stringParentId;
                    }
                }
            }
        }

        // The Home entry is appended last and becomes first after the reverse, exactly as in
        // getPublicCategoryPath.
        PublicCategory rootPublicCategory = new PublicCategory();
        rootPublicCategory.id = null;
        rootPublicCategory.name = mContext.getResources().getString(R.string.category_home);
        rootPublicCategory.permission = 0;
        rootPublicCategory.parentId = null;
        rootPublicCategory.usualId = null;
        rootPublicCategory.favoriteId = null;
        rootPublicCategory.count = 0;
        rootPublicCategory.rowVersion = null;
        rootPublicCategory.modifyTime = null;
        rootPublicCategory.contactModifyTime = null;
        rootPublicCategory.hasContact = true;
        rootPublicCategory.md5 = null;

        listCate.add(rootPublicCategory);
        Collections.reverse(listCate);
        return listCate;
    }

    /**
     * Synchronises the local category table with the server. It returns 1 on success, 0 when a
     * call returns nothing or the operation is cancelled, and the server's RetCode when a call
     * reports failure. The steps run in order: log in, read the admin e-mail and server
     * modification times, decide whether the tree must be fetched, diff and apply changes inside
     * one transaction, then save the new times and hash codes. Those markers are saved only after
     * the transaction block finishes, so any early return leaves the old markers in place and the
     * next call compares against them again.
     */
    public int updatePublicGroupToDatabase(boolean isCount) {

        boolean isUpdate = false;
        // Clears any cancel request left over from an earlier call, so only requests made while
        // this call runs can stop it.
        mIsCancel = false;

        int retCode;

        RestHelperV110 restHelper = RestHelperV110.getInstance(mContext);
        PreferenceInfo preferenceInfo = PreferenceInfo.getInstance();

        WSAccount_v101 ptrAccount = AccountManagerV110.getInstance(mContext).getAccountInfo();
        // A fresh login is made on every call, even when nothing has changed on the server.
        WSServerResultV11 login = restHelper.login(ptrAccount, mContext);

        if (login == null) {
            retCode = 0;
            return retCode;
        }
        else if (!login.Success) {

            // RetCode -183 sets the saved banned flag, and any other login failure clears it. The
            // failure code is returned either way.
            if (login.RetCode == -183) {
                preferenceInfo.saveAccountIsBanned(mContext, true);
            }
            else {
                preferenceInfo.saveAccountIsBanned(mContext, false);
            }

            retCode = login.RetCode;
            return retCode;
        }

        // The server's root category GUID is copied into Global only when it is present and
        // non-empty; otherwise the previous value stays.
        if (login.MyRootCategory != null && login.MyRootCategory.Guid != null && login.MyRootCategory.Guid.length() != 0) {
            Global.mPublicRootGroupID = login.MyRootCategory.Guid;
        }

        if (mIsCancel) {
            retCode = 0;
            return retCode;
        }

        // Step 2. Get the administrator e-mail and the change time for permission and categories.
        WSStringResult adminResult = restHelper.getAdminEmail();

        // A null or empty admin e-mail is ignored and does not stop the sync; Global.mManagerEmail
        // keeps its previous value.
        if (adminResult != null) {
            if (adminResult.Value != null && adminResult.Value.length() != 0) {
                Global.mManagerEmail = adminResult.Value;
            }
        }

        // This result is needed both for the change decision below and to be saved as the new
        // marker at the end, so a missing or failed answer aborts the whole call.
        WSModifiedTimeResult timeResult = restHelper.getServerLastModifiedTime();

        if (timeResult == null) {
            retCode = 0;
            return retCode;
        }

        if (!timeResult.Success) {
            retCode = timeResult.RetCode;
            return retCode;
        }

        // Step 3. Compare saved time. If same, it means current data is new and not need to update it.
        WSModifiedTimeResult savedResult = WccUtilV110.readLastModifyTimeSetting(mContext);

        // A fetch is forced when no saved marker exists yet, or when the PublicCategory or
        // Permission time differs from the saved one. Times are compared as strings, so any
        // difference in their toString form counts as a change.
        if (savedResult == null) {
            isUpdate = true;
        }
        else if (!timeResult.PublicCategory.toString().equals(savedResult.PublicCategory.toString())) {
            isUpdate = true;
        }
        else if (!timeResult.Permission.toString().equals(savedResult.Permission.toString())) {
            isUpdate = true;
        }

        // The last known hash codes are loaded before the account query, so a missing server hash
        // below leaves the stored value unchanged and it is written back unchanged at the end.
        String lastFavoriteCategoryHashCode = PreferenceInfo.getInstance().getFavoriteCategoryHashCode(mContext);
        String lastUsualCategoryHashCode = PreferenceInfo.getInstance().getUsualCategoryHashCode(mContext);
        String lastPermissionHashCode = PreferenceInfo.getInstance().getPermissionHashCode(mContext);

        WSAccountInfoResult infoResult = restHelper.getAccountInfo();

        if (infoResult == null) {
            retCode = 0;
            return retCode;
        }
        if (!infoResult.Success) {
            retCode = infoResult.RetCode;
            return retCode;
        }

        // Each hash code the server sends that differs from the stored one forces a fetch, and the
        // new value is kept to be saved after a successful sync. A null hash from the server
        // neither forces a fetch nor replaces the stored one.
        if (infoResult.FavoriteHashCode != null && !infoResult.FavoriteHashCode.equals(lastFavoriteCategoryHashCode)) {
            lastFavoriteCategoryHashCode = infoResult.FavoriteHashCode;
            isUpdate = true;
        }
        if (infoResult.UsualCategoryHashCode != null && !infoResult.UsualCategoryHashCode.equals(lastUsualCategoryHashCode)) {
            lastUsualCategoryHashCode = infoResult.UsualCategoryHashCode;
            isUpdate = true;
        }
        if (infoResult.PermissionHashCode != null && !infoResult.PermissionHashCode.equals(lastPermissionHashCode)) {
            lastPermissionHashCode = infoResult.PermissionHashCode;
            isUpdate = true;
        }

        // An empty local table always forces a fetch, so a fresh install or a cleared table gets
        // filled even when all markers match.
        List<PublicCategory> tmpPublicCategories = getAllPublicCategoryList();
        if (tmpPublicCategories.size() == 0) {
            isUpdate = true;
        }

        List<PublicCategory> newPublicCategories = null;

        if (isUpdate) {
            // Fetches the whole category tree in one call; the argument 0 is passed through to
            // RestHelperV110 as given.
            WSCategoryTreeResult ressult = restHelper.getCategoryTree(0);

            if (ressult == null) {
                return 0;
            }

            if (!ressult.Success) {
                return ressult.RetCode;
            }

            // A tree with no categories counts as success, but it returns before the diff and
            // before the markers are saved. Local rows stay as they are, and the next call fetches
            // again.
            if (ressult.Categories.length == 0) {
                return 1;
            }

            if (mIsCancel) {
                retCode = 0;
                return retCode;
            }

            newPublicCategories = convertTreeToList(ressult);
        }
        else {
            // When nothing changed, the local list is diffed against a fresh read of the same
            // rows. Each row then matches itself and none is deleted, updated or inserted, but the
            // favorite and permission cleanup further down still runs.
            newPublicCategories = tmpPublicCategories;
        }

        if (mIsCancel) {
            retCode = 0;
            return retCode;
        }

        ContactRepo contactRepo = ContactRepo.getInstance(mContext);

        // The handle used for the transaction. The helper methods called inside the try block open
        // their own handles through the same WCXF_Utility call, so their writes are inside this
        // transaction only if that call returns the same connection.
        SQLiteDatabase db = WCXF_Utility.getSQLiteDatabase(mContext, true);

        // This opens a transaction on the handle returned here, which is assumed to be non-null.
        // The transaction is ended in the finally block below.
        db.beginTransaction();
        try {

        // 判斷目前本地端有的資料，新資料有沒有?
        ArrayList<PublicCategory> updateCategories = new ArrayList<PublicCategory>();
        // IDs collected here get their contacts removed. Later the list is extended with
        // categories whose favorite or permission was cleared, and the final loop uses the
        // combined list to decide whether to broadcast.
        ArrayList<String> deleteCategory = new ArrayList<String>();

        // getInstance returns the same singleton, so this is this object under another name.
        PublicCategoryRepo pureGroupRepo = PublicCategoryRepo.getInstance(mContext);
        List<PublicCategory> localCategories = pureGroupRepo.getAllPublicCategoryList();
        // Nested-loop match by ID. Each local category is checked against every server category,
        // so the cost grows with the product of the two list sizes.
        for (PublicCategory _localCategory : localCategories) {

            boolean deletedFlag = true;

            for (PublicCategory _newCategory : newPublicCategories) {

                // On a match, the server copy is queued for rewrite when any of three checks finds
                // a difference: MD5 or permission; then parent, usual or favorite id; then the
                // contact modification time. A category is queued at most once because the checks
                // are chained with else.
                if (_localCategory.id.equals(_newCategory.id)) {
                    deletedFlag = false;

                    // md5 is compared with equals on the local value, so a local row read with a
                    // null MD5 column would throw here.
                    if (!_localCategory.md5.equals(_newCategory.md5)
                            || _localCategory.permission != _newCategory.permission) {
                        _newCategory.isUpdate = true;
                        updateCategories.add(_newCategory);
                    }
                    else if (_localCategory.md5.equals(_newCategory.md5)
                            && (((_localCategory.parentId == null || _newCategory.parentId == null) && (_localCategory.parentId != _newCategory.parentId)) || (_localCategory.parentId != null && !_localCategory.parentId
                            .equals(_newCategory.parentId)))
                            || (((_localCategory.usualId == null || _newCategory.usualId == null) && (_localCategory.usualId != _newCategory.usualId)) || (_localCategory.usualId != null && !_localCategory.usualId
                                    .equals(_newCategory.usualId)))
                            || (((_localCategory.favoriteId == null || _newCategory.favoriteId == null) && (_localCategory.favoriteId != _newCategory.favoriteId)) || (_localCategory.favoriteId != null && !_localCategory.favoriteId
                                    .equals(_newCategory.favoriteId)))) {

                        // The id comparisons in the condition above are null-aware. Two null ids
                        // count as equal; one null and one set id count as different; two set ids
                        // are compared with equals. For example, local parentId null against
                        // server parentId X is a change, and null against null is not. Because &&
                        // binds tighter than ||, the usual and favorite tests do not depend on the
                        // md5 test, but by this point the md5 values already match.
                        _newCategory.isUpdate = true;
                        updateCategories.add(_newCategory);
                    }
                    else if ((((_localCategory.contactModifyTime == null || _newCategory.contactModifyTime == null) && (_localCategory.contactModifyTime != _newCategory.contactModifyTime)) || (_localCategory.contactModifyTime != null && !_localCategory.contactModifyTime
                            .equals(_newCategory.contactModifyTime)))) {

                        // The contact modification time is compared as a string with the same
                        // null-aware rule, so a server-side contact change alone is enough to
                        // rewrite the category with isUpdate set.
                        _newCategory.isUpdate = true;
                        updateCategories.add(_newCategory);
                    }
                    // Stops at the first server category with the same ID; IDs are expected to be
                    // unique in the server list.
                    break;
                }
            }
            // A local category with no server counterpart is removed from the table right away and
            // its ID kept so that its contacts are removed below.
            if (deletedFlag) {
                deleteCategory.add(_localCategory.id.toString());
                deletePublicCategory(_localCategory.id);
            }
        }

        // Server categories with no local row are new. They are marked isUpdate and inserted after
        // the deletes and updates have run.
        ArrayList<PublicCategory> newCategories = new ArrayList<PublicCategory>();
        for (PublicCategory _newCategory : newPublicCategories) {

            boolean newFlag = true;

            for (PublicCategory _localCategory : localCategories) {
                if (_localCategory.id.equals(_newCategory.id)) {
                    newFlag = false;
                    break;
                }
            }
            // A category is new only if its ID matched no local row; the comparison uses the local
            // list read before any delete.
            if (newFlag) {
                _newCategory.isUpdate = true;
                newCategories.add(_newCategory);
            }
        }

        // Contacts are removed only after both diff loops have finished, followed by the row
        // updates and then the inserts. All of this runs before the transaction is marked
        // successful.
        for (String _pcGuid : deleteCategory)
            contactRepo.removeContactsInDB(_pcGuid);
        for (PublicCategory _pc : updateCategories)
            updatePublicCategory(_pc);
        for (PublicCategory _pc : newCategories)
            savePublicCategory(_pc);

        // The table is read again after the writes so that the favorite and permission check sees
        // the merged state.
        List<PublicCategory> localNewCategories = getAllPublicCategoryList();
        for (PublicCategory _pc : localNewCategories) {
            // A category without a favorite id, or with permission equal to None, keeps its row
            // but loses its contacts, and its ID joins deleteCategory so that it is considered for
            // the broadcast below.
            if (_pc.favoriteId == null
                    || _pc.favoriteId.toString().length() == 0
                    || _pc.permission == WSPermissionType.None) {

                contactRepo.removeContactsInDB(_pc.id.toString());
                deleteCategory.add(_pc.id.toString());
                _pc.contactModifyTime = WSDateTime.utcFromString(null).toString();
            }
        }
        // At most one broadcast is sent. If the default group ID is "1", any entry in the list
        // triggers it. Otherwise it fires only when the default group itself is in the list and
        // now lacks a favorite id or the CardRead bit. If the list is empty, no broadcast is sent.
        for (String _pcGuid : deleteCategory) {

            if (Global.mDefaultGroupID.equals("1")) {
                reportCategory();
                break;
            }
            else if (Global.mDefaultGroupID.equals(_pcGuid)) {
                PublicCategoryRepo publicCategoryRepo = PublicCategoryRepo.getInstance(mContext);
                PublicCategory defaultCategory = publicCategoryRepo.getPublicCategory(Global.mDefaultGroupID);
                // Bit test against CardRead: a permission whose bits do not include CardRead gives
                // 0 and triggers the broadcast, as does a missing favorite id.
                if (defaultCategory.favoriteId == null || (defaultCategory.permission & WSPermissionType.CardRead) <= 0) {
                    reportCategory();
                    break;
                }
            }
        }

        // Reached only when nothing above threw. Without it, endTransaction rolls back every
        // delete, update and insert made in the try block.
        db.setTransactionSuccessful();
        } finally {
            // endTransaction runs on every path out of the try block. On an exception the changes
            // are rolled back and the exception propagates, so the markers below are not saved.
            db.endTransaction();
        }

        // The new modification times and hash codes are stored only after the transaction block
        // completes. A later call with no server change then skips the tree fetch.
        WccUtilV110.saveLastModifyTimeSetting(mContext, timeResult);
        PreferenceInfo.getInstance().setFavoriteCategoryHashCode(mContext, lastFavoriteCategoryHashCode);
        PreferenceInfo.getInstance().setUsualCategoryHashCode(mContext, lastUsualCategoryHashCode);
        PreferenceInfo.getInstance().setPermissionHashCode(mContext, lastPermissionHashCode);
        retCode = 1;
        // Global settings are refreshed last. Its outcome does not change the returned code, which
        // is already 1.
        WccUtilV110.getAndSaveGlobalSetting(mContext);

        return retCode;
    }

    /**
     * Tells listeners through LocalBroadcastManager that category data changed. The action is the
     * SyncManager broadcast string, with STATUS set to "Category" and DATACHANGED set to true.
     * Delivery stays inside this app's process.
     */
    private void reportCategory() {
        Intent localIntent = new Intent("com.zenvetia.wcc.SyncManager.BROADCAST");
        localIntent.putExtra("com.zenvetia.wcc.SyncManager.STATUS",
                "Category");
        localIntent.putExtra("com.zenvetia.wcc.SyncManager.DATACHANGED",
                true);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(localIntent);

    }

    /**
     * Convenience form: image sub-type 2, with the photo, front and back images all requested.
     */
    public int getPublicCardToCardModel(String cardID) {
        return getPublicCardToCardModel(cardID, 2, true, true, true);
    }

    /**
     * Downloads one contact by ID and appends it, with any requested images, to Global.mCardModel.
     * Result codes: 1 on success; 0 for a null response, an empty contact result or cancellation;
     * the server's RetCode on a reported failure; -5011 when the phone reports too little memory;
     * -5017 when an image cannot be decoded or has zero size. A category refresh runs first, so
     * the card's category is present locally.
     */
    public int getPublicCardToCardModel(String cardID,
            int imgSubType,
            boolean isPhoto,
            boolean isFront,
            boolean isBack) {

        mIsCancel = false;

        // cardID must be a valid UUID string; a malformed one throws IllegalArgumentException
        // before any network call.
        UUID cId = UUID.fromString(cardID);

        int result = 1;

        // Do login.
        RestHelperV110 restHelper = RestHelperV110.getInstance(mContext);
        WSAccount_v101 ptrAccount = AccountManagerV110.getInstance(mContext).getAccountInfo();
        // This login is separate from the one updatePublicGroupToDatabase makes below, so one card
        // download logs in twice.
        WSServerResultV11 login = restHelper.login(ptrAccount, mContext);

        // Check return result of login.
        if (login == null) {
            result = 0;
            return result;
        }
        else if (!login.Success) {
            result = login.RetCode;
            return result;
        }

        if (mIsCancel) {
            result = 0;
            return result;
        }

        // Its return code is not examined; only cancellation stops the download. It also resets
        // mIsCancel at its own start, so a cancel set before this call does not survive into it.
        updatePublicGroupToDatabase(false);

        if (mIsCancel) {
            result = 0;
            return result;
        }

        ArrayList<WSGuid> guids = new ArrayList<WSGuid>();

        guids.add(new WSGuid(cId));

        // Requests a single contact; the constant 2 is passed through to RestHelperV110 as given.
        WSMultiContactResult contactResult = restHelper.getContacts(2, guids);

        if (contactResult == null) {
            result = 0;
            return result;
        }
        else if (!contactResult.Success) {
            result = contactResult.RetCode;
            return result;
        }
        else if (contactResult.ResultSet == null || contactResult.ResultSet.size() == 0) {
            result = 0;
            return result;
        }

        // Only the first entry of the result set is used, matching the single GUID that was
        // requested.
        WSContact ptrCard = contactResult.ResultSet.get(0).Detail;

        // The card model carries the contact's SHA1 from the result entry along with its details.
        WCXF_CardModel ptrCardModel = WSModelConvertV110.toCardModel(mContext, ptrCard, contactResult.ResultSet.get(0).SHA1);

        if (mIsCancel) {
            result = 0;
            return result;
        }

        // Photo, Front image and Back image.
        if (isPhoto || isFront || isBack) {

            ArrayList<WSGetImageRequest> requestList = new ArrayList<WSGetImageRequest>();

            if (ptrCard.ContactImageInfos != null && ptrCard.ContactImageInfos.length > 0) {
                for (WSContactImageInfo imgInfo : ptrCard.ContactImageInfos) {

                    // Memory is checked once per image entry, before any image is requested, so a
                    // low-memory phone returns -5011 without downloading anything.
                    if (!CommonUtility.isEnoughPhoneMemory(mContext)) {
                        return -5011;
                    }

                    // Photos (image type 0) are always requested with sub-type 0.
                    int type = imgSubType;
                    if (imgInfo.ImageType == 0)
                        type = 0;

                    WSGetImageRequest request = new WSGetImageRequest();
                    request.Guid = imgInfo.Guid;
                    request.ImageSubType = type;
                    // Requests that fail their own validity check are dropped without an error, so
                    // an image with bad parameters is simply not downloaded.
                    if (request.IsValidInputParameter()) {
                        boolean isDownload = false;
                        // The three flags select image kinds by ImageType: 0 photo, 1 front, 2
                        // rear. Any other type is never requested.
                        switch (imgInfo.ImageType) {
                        case 0: // photo
                            isDownload = isPhoto;
                            break;
                        case 1: // front
                            isDownload = isFront;
                            break;
                        case 2: // rear
                            isDownload = isBack;
                            break;
                        default:
                            break;
                        }

                        if (isDownload) {
                            requestList.add(request);
                        }
                    }
                }
            }

            // All selected images go to the server in one batch request. When nothing was
            // selected, no request is made and the card is stored without images.
            if (requestList.size() != 0) {
                WSMultiGetImageRequest requestSet = new WSMultiGetImageRequest();
                requestSet.RequestSet = requestList
                        .toArray(new WSGetImageRequest[requestList.size()]);

                WSMultiImageResult imgResult = restHelper.getImages(requestSet);

                if (imgResult == null) {
                    result = 0;
                    return result;
                }
                else if (!imgResult.Success) {
                    result = imgResult.RetCode;
                    return result;
                }
                else {
                    if (imgResult.Success) {
                        // The first image entry that reports failure stops the whole download with
                        // that entry's RetCode. Images decoded before it are not stored, because
                        // the card model is added to Global only at the end.
                        for (WSContactImageResult imageResult : imgResult.ResultSet) {
                            if (imageResult.Success) {
                                // The image arrives as Base64 text without line breaks; an empty
                                // decode result returns -5017.
                                byte[] img = Base64.decode(
                                        imageResult.Image.RawData,
                                        Base64.NO_WRAP);
                                if (img == null || img.length == 0) {
                                    result = -5017;
                                    return result;
                                }

                                // Decode image size
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // inJustDecodeBounds makes BitmapFactory read only the width and
                                // height without allocating pixels. A zero width or height returns
                                // -5017.
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeByteArray(img, 0, img.length, options);
                                int imgWidth = options.outWidth;
                                int imgHeight = options.outHeight;

                                if (imgWidth != 0 && imgHeight != 0) {

                                    WSContactImageInfo contactImageInfo = new WSContactImageInfo();
                                    contactImageInfo.Guid = imageResult.Image.Guid;
                                    contactImageInfo.ContactGuid = imageResult.Image.ContactGuid;
                                    contactImageInfo.CreatedTimeUTC = imageResult.Image.CreatedTimeUTC;
                                    contactImageInfo.UploadTimeUTC = imageResult.Image.UploadTimeUTC;
                                    contactImageInfo.ModifiedTimeUTC = imageResult.Image.ModifiedTimeUTC;
                                    contactImageInfo.ImageType = imageResult.Image.ImageType;
                                    contactImageInfo.RowVersion = imageResult.Image.RowVersion;
                                    contactImageInfo.RecognizeLanguage = imageResult.Image.RecognizeLanguage;
                                    contactImageInfo.SHA1 = imageResult.Image.SHA1;
                                    // Image metadata is copied field by field into a new info
                                    // object and appended to the card model, whatever the image
                                    // type.
                                    ptrCardModel.mWSImageInfos.add(contactImageInfo);

                                    if (contactImageInfo.ImageType == 1) {
                                        ptrCardModel.mWCCardRecogInfo.mCardImageFrontWidth = imgWidth;
                                        ptrCardModel.mWCCardRecogInfo.mCardImageFrontHeight = imgHeight;
                                        // The front image bytes are copied into a fresh array
                                        // along with their measured width and height; the back
                                        // image follows the same pattern.
                                        ptrCardModel.mWCCardRecogInfo.mCardImageFront = new byte[img.length];
                                        System.arraycopy(img, 0,
                                                ptrCardModel.mWCCardRecogInfo.mCardImageFront,
                                                0, img.length);
                                    }
                                    else if (contactImageInfo.ImageType == 2) {
                                        ptrCardModel.mWCCardRecogInfo.mCardImageBackWidth = imgWidth;
                                        ptrCardModel.mWCCardRecogInfo.mCardImageBackHeight = imgHeight;
                                        ptrCardModel.mWCCardRecogInfo.mCardImageRear = new byte[img.length];
                                        System.arraycopy(img, 0,
                                                ptrCardModel.mWCCardRecogInfo.mCardImageRear,
                                                0, img.length);
                                    }
                                    else if (contactImageInfo.ImageType == 0) {
                                        // A photo is stored on the card info with no width or
                                        // height, unlike the front and back images.
                                        ptrCardModel.mWCCardInfo.mPhotoImage = new byte[img.length];
                                        System.arraycopy(img, 0,
                                                ptrCardModel.mWCCardInfo.mPhotoImage,
                                                0, img.length);
                                    }
                                }
                                else {
                                    result = -5017;
                                    return result;
                                }
                            }
                            else {
                                result = imageResult.RetCode;
                                return result;
                            }
                        }
                    }
                }
            }
        }

        if (mIsCancel) {
            result = 0;
            return result;
        }

        // The model is stored only after every step succeeded and no cancel arrived. The slot at
        // Global.mCardModelIndex is cleared, the new model is appended, and then it is passed to
        // backupCardModel.
        CommonUtility.clearCardModel(Global.mCardModelIndex);
        Global.mCardModel.add(ptrCardModel);
        WCXF_Utility.backupCardModel(ptrCardModel);

        return result;
    }

    // check permission only for category.
    public boolean checkPermission(String pubCateGuid, long perm) {
        // Bitwise test on the stored permission: true when any bit of perm is also set. For stored
        // 5 (binary 101), perm 4 gives 4 and passes, while perm 2 gives 0 and fails. A missing
        // category reads as 0, so it always fails.
        boolean result = false;
        long getPerm = getPermission(pubCateGuid);
        if ((getPerm & perm) > 0) {
            result = true;
        }

        return result;
    }

    /**
     * Counts only the direct children of aCategory, not grandchildren. It returns 0 when no handle
     * is available. aCategory and its id must be non-null.
     */
    public long countSubCategory(PublicCategory aCategory) {

        long result = 0;
        SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, false);

        if(mySQL != null) {
            // The ID is placed in the SQL text instead of a bound argument; a UUID string contains
            // only hex digits and hyphens.
            result = DatabaseUtils.longForQuery(mySQL, "SELECT COUNT(*) FROM PublicCategory WHERE ParentID = '" + aCategory.id.toString() + "'", null);
        }
        return result;
    }
}
