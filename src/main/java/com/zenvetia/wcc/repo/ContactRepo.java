/*
 * Reads and writes contact rows, card-to-group links and category and sync fields in the local
 * SQLite database returned by WCXF_Utility.getSQLiteDatabase, asking for a writable handle (true)
 * before changes and passing false for most reads. Most methods fall back to false, null or an
 * empty string when that handle is null. Cards with IsSync=0 and a PublicCategory are gathered by
 * getPrepareUploadPairs. setHasUploadedCard and setNotUploadCardAsMyCard then set IsSync to 1, so
 * those cards drop out of the next gathering. removeContact clears a card from the contact, field,
 * batch and group tables, and removeContactsInDB repeats that for every card in a public category
 * while also removing images through ContactImageRepoV110.
 */
package com.zenvetia.wcc.repo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.toolbox.Util;
import com.zenvetia.wcc.model.LinkToMyCateGuids;
import com.zenvetia.wcc.model.PrepareUploadPair;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ContactRepo {
    private static final String TAG = "ContactRepo";
    private static final boolean DEBUG = false;
    private final Context mContext;

    /**
     * Created lazily by getInstance on the first call; later calls return the same object and
     * ignore the Context they pass.
     */
    static ContactRepo sInstance = null;

    public static ContactRepo getInstance(Context ctx) {
        if (sInstance == null)
            sInstance = new ContactRepo(ctx);
        return sInstance;

    }

    private ContactRepo(Context ctx) {
        mContext = ctx;
    }

    /**
     * The body is empty, so every log call in this class builds its message and writes nothing.
     */
    private void log(String m) {
    }

    /**
     * Removes every WCCardGroup link that points to the group, whatever the card; the Contact rows
     * of those cards are not touched.
     */
    public void deleteCardGroupByGroupID(String groupGuid) {
        SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);
        if (mySQL != null) {
            mySQL.delete("WCCardGroup", "GroupID" + "=?",
                    new String[]{groupGuid});

        }
    }

    /**
     * Removes all group links of one card, however many groups it was in.
     */
    public void deleteCardGroupByCardID(String cardGuid) {
        SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);
        if (mySQL != null) {
            mySQL.delete("WCCardGroup", "CardID" + "=?",
                    new String[]{cardGuid});

        }
    }

    /**
     * Removes only the single link whose card and group both match; other links of either side
     * remain.
     */
    public void deleteCardGroup(String cardGuid, String groupGuid) {
        SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);
        if (mySQL != null) {
            mySQL.delete("WCCardGroup", "CardID" + "=? AND " + "GroupID" + "=?",
                    new String[]{cardGuid, groupGuid});

        }

    }

    /**
     * Returns true whenever a database handle was obtained, even if no row matched cardGuid; it
     * returns false only when getSQLiteDatabase returns null.
     */
    public boolean removeContact(String cardGuid) {
        boolean ret = false;
        log("removeContact");
        SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);

        if (mySQL != null) {

            mySQL.delete("Contact", "CardID=?", new String[]{cardGuid});
            mySQL.delete("WCCardField", "CardID=?", new String[]{cardGuid});
            mySQL.delete("WCCard_Batch", "CardID=?", new String[]{cardGuid});
            mySQL.delete("WCCardField_Batch", "CardID=?", new String[]{cardGuid});

            // Group links are removed through deleteCardGroupByCardID, which fetches its own
            // database handle.
            deleteCardGroupByCardID(cardGuid);
            ret = true;
        }

        return ret;
    }

    /**
     * <p> Save card group
     */
    public boolean saveCardGroup(String cardGuid, String groupGuid) {
        // With CONFLICT_REPLACE, an insert that clashes with a unique constraint replaces the old
        // row instead of failing. insertWithOnConflict returns -1 on error, which the rowID>=0
        // test turns into false.
        boolean ret;
        long rowID;
        SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);

        if (mySQL != null) {
            ContentValues newInstance = new ContentValues();
            newInstance.put("CardID", cardGuid);
            // When groupGuid is null the GroupID column is left out of the insert, so it gets
            // whatever default the table defines.
            if (groupGuid != null)
                newInstance.put("GroupID", groupGuid);
            rowID = mySQL.insertWithOnConflict("WCCardGroup", null, newInstance,
                    SQLiteDatabase.CONFLICT_REPLACE);
            ret=(rowID>=0L);
        } else {
            ret = false;
        }
        return ret;    
    }

    /**
     * Returns true without touching the database.
     */
    public boolean saveContact() {

        return true;
    }

    /**
     * Set the public category GUID of a specific card
     * @param cardGuid the specific card GUID
     * @param pubCateGuid the public category GUID, or null to clear it
     */
    public void setPubCateGuid(String cardGuid, String pubCateGuid) {
        log("setPubCateGuid");
        SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);
        if (mySQL != null) {
            ContentValues cv = new ContentValues();
            // A null GUID is written as SQL NULL rather than being skipped, so passing null really
            // clears the column.
            if (pubCateGuid != null)
                cv.put("PublicCategory", pubCateGuid);
            else
                cv.putNull("PublicCategory");

            // update only changes existing rows: when no Contact row has this CardID the count is
            // 0 and no row is created.
            int affectedRowCount = mySQL.update(
                    "Contact",
                    cv,
                    "CardID"
                            + "=?",
                    new String[]{cardGuid});
            log("setPubCateGuid affected row count=" + affectedRowCount);
        }
    }



    /**
     * Set the category GUIDs of user's cloud to a specific card
     * @param cardGuid the specific card GUID
     * @param guids the category GUIDs of user's cloud
     */
    public void setLinkToMyCateGuids(String cardGuid, List<String> guids) {
        SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);
        if (mySQL != null) {
            ContentValues cv = new ContentValues();
            String guidsJson;
            // Generate card to my category JSON data
            if (guids != null && guids.size() > 0) {
                // The list is wrapped in a LinkToMyCateGuids object, so the stored JSON is an
                // object holding the list, which getLinkToMyCateGuids parses back with the same
                // class.
                LinkToMyCateGuids myCategory = new LinkToMyCateGuids();
                myCategory.guids = guids;
                guidsJson = Util.getGson().toJson(myCategory);
                cv.put("ToMyCategory", guidsJson);
            } else {
                cv.putNull("ToMyCategory");
            }

            int affectedRowCount = mySQL.update(
                    "Contact",
                    cv,
                    "CardID"
                            + "=?",
                    new String[]{cardGuid});
            log("setLinkToMyCateGuids affected row count=" + affectedRowCount);
        }
    }

    /**
     * Get the category GUIDs of user's cloud from  a specific card
     * @param cardGuid the specific card GUID
     */
    public List<String> getLinkToMyCateGuids(String cardGuid) {
        SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);
        if (mySQL != null) {
            String[] columns = {"ToMyCategory"};
            Cursor c = mySQL
                    .query("Contact",
                            columns,
                            "CardID" + "=?",
                            new String[]{cardGuid},
                            null, null, null);
            LinkToMyCateGuids linkToMyCateGuids;
            // Only the first matching row is read.
            if (c.moveToNext()) {
                String json = c.getString(0);
                // A NULL column gives a null string, which Gson turns into a null object, so the
                // method falls through to return null.
                linkToMyCateGuids = Util.getGson().fromJson(json, LinkToMyCateGuids.class);
                c.close();
                if (linkToMyCateGuids != null) {
                    c.close();
                    return linkToMyCateGuids.guids;
                }
            }
            c.close();
        }
        return null;
    }

    /**
     * Clear the link-to-my-category GUIDs, move the to-public category into the public category
     * and mark the card as synchronized
     * @param cardGuid the specific card GUID
     */
    public void setNotUploadCardAsMyCard(String cardGuid) {
        SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);
        if (mySQL != null) {
            String[] columns = {"ToPublicCategory"};
            Cursor c = mySQL
                    .query("Contact",
                            columns,
                            "CardID" + "=?",
                            new String[]{cardGuid},
                            null, null, null);

            // When the card has no Contact row, nothing is updated.
            if (c.moveToNext()) {
                String pubCate = c.getString(0);
                c.close();

                ContentValues cv = new ContentValues();
                cv.putNull("ToMyCategory");
                // ToPublicCategory is copied into PublicCategory as read, so a NULL there also
                // clears PublicCategory.
                cv.put("PublicCategory", pubCate);
                cv.putNull("ToPublicCategory");
                // IsSync=1 keeps the card out of getPrepareUploadPairs from now on.
                cv.put("IsSync", 1);
                int affectedRowCount = mySQL.update(
                        "Contact",
                        cv,
                        "CardID"
                                + "=?",
                        new String[]{cardGuid});
                log("setNotUploadCardAsMyCard affected row count=" + affectedRowCount);

            }
            c.close();
        }
    }

    /**
     * Mark the card as uploaded to the cloud
     * @param cardGuid  the specific card GUID
     */
    public void setHasUploadedCard(String cardGuid) {
        SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);
        if (mySQL != null) {
            ContentValues cv = new ContentValues();
            // Only IsSync changes; the category columns keep their values.
            cv.put("IsSync", 1);

            int affectedRowCount = mySQL.update(
                    "Contact",
                    cv,
                    "CardID" + "=?",
                    new String[]{cardGuid});
            log("setHasUploadedCard affected row count=" + affectedRowCount);
        }
    }

    /**
     * Collect the card GUID and a public category to be uploaded
     * @return the list of PrepareUploadPair
     */
    public List<PrepareUploadPair> getPrepareUploadPairs() {
        // Unlike most methods here, the handle is not checked for null before the query.
        SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, false);
        String[] columns = {
                "CardID",
                "PublicCategory"};
        // Picks rows that are not yet synced and have a public category. For example, a row with
        // IsSync=0 and PublicCategory NULL is skipped, and a row with IsSync=1 is skipped whatever
        // its category.
        Cursor cursor = mySQL.query(
                "Contact",
                columns,
                "IsSync"
                        + "=0 AND "
                        + "PublicCategory"
                        + " IS NOT NULL",
                null,
                null, null, null);

        List<PrepareUploadPair> result = new ArrayList<PrepareUploadPair>();
        // Each row becomes one pair in cursor order; when no row matches, an empty list is
        // returned.
        while (cursor.moveToNext()) {
            PrepareUploadPair pair = new PrepareUploadPair();
            pair.cardId = cursor.getString(0);
            pair.pubCateId = cursor.getString(1);
            result.add(pair);
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Check if the specific contact exist
     * @param contactGuid the specific card GUID in string format
     * @return true for exist, otherwise false
     */
    public boolean isContactExist(String contactGuid) {
        // UUID.fromString throws IllegalArgumentException for text that is not a UUID, so this
        // overload fails instead of returning false.
        return isContactExist(UUID.fromString(contactGuid));
    }

    /**
     * Check if the specific contact exist
     * @param contactGuid the specific card GUID in UUID format
     * @return true for exist, otherwise false
     */
	public boolean isContactExist(UUID contactGuid) {
		SQLiteDatabase db = WCXF_Utility.getSQLiteDatabase(mContext, false);
		// Counts the matching rows. The match is on the text of UUID.toString(), which is
		// lowercase hex with hyphens, so the stored CardID must have that exact form to be found.
		long count = DatabaseUtils.longForQuery(db,
				"SELECT COUNT(" + "CardID" + ") FROM "
						+ "Contact" + " WHERE "
						+ "CardID" + "=?",
				new String[] { contactGuid.toString() });

		// Any count above zero means the contact exists, so duplicate rows still give true.
		return (count > 0) ? true : false;
	}

    /**
     * Check if the specific contact is synchronized
     * @param cardId the specific card GUID in string format
     * @return true for synchronized, otherwise false
     */
    public boolean isSynchronized(String cardId) {
        boolean ret = false;
        SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, false);
        if (mySQL != null) {
            Cursor c = mySQL.query("Contact",
                            new String[]{"IsSync"},
                            "CardID" + "=?",
                            new String[]{cardId}, null, null, null);
            // With no matching row, ret stays false, so an unknown card reads as not synchronized.
            if (c != null && c.moveToFirst()) {
                log("***isSynchronized success");
                // Any positive IsSync value counts as synchronized, not only 1.
                ret = c.getInt(0) > 0;
                c.close();
            }
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * Get group GUID who the card belongs to
     * @param cardGuid the card GUID
     * @return the group GUID who the card belongs to
     */
    public String getCardGroup(String cardGuid) {
        SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);
        String groupID = null;
        if (mySQL != null) {
            String[] columns = {"GroupID"};
            Cursor c = mySQL
                    .query("WCCardGroup",
                            columns,
                            "CardID" + "=?",
                            new String[]{cardGuid},
                            null, null, null);

            // If a card has several group links, only the first row the query returns is used;
            // with none, null is returned.
            if (c.moveToNext()) {
                groupID = c.getString(0);
            }
            if (c != null) {
                c.close();
            }

        }
        return groupID;
    }

    /**
     * Get the display name of the card ID, combined in the name order set in preferences
     */
    public String getDisplayNameFromId(String cardId) {
        SQLiteDatabase db = WCXF_Utility.getSQLiteDatabase(mContext, false);
        String displayName = "";
        if (db != null) {
            String[] columns =
                    new String[]{"FirstName", "MiddleName",
                            "LastName"};
            Cursor c = db.query("Contact",
                    columns,
                    "CardID"
                            + "=?", new String[]{cardId}, null, null, null);
            if (c.moveToNext()) {
                // The western and eastern name-order indexes come from preferences and tell
                // getCombinedName how to arrange the three name parts.
                int nWest = PreferenceInfo.getInstance().getIndexByName(mContext);
                int nEast = PreferenceInfo.getInstance().getIndexByEastName(mContext);
                String firstName = c.getString(0);
                String middleName = c.getString(1);
                String lastName = c.getString(2);

                displayName = WCXF_Utility.getCombinedName(firstName, middleName, lastName, nWest, nEast);

            }
            if (c != null) {
                c.close();
            }
        }
        // An empty string means no Contact row was found or the database was unavailable.
        return displayName;
    }

    /**
     * Fetch modified time of given cardId
     *
     * @param cardId the cardID given to get modified time
     * @return modified time
     */
    public String getModifiedTimeFromId(String cardId) {
    	SQLiteDatabase db = WCXF_Utility.getSQLiteDatabase(mContext, false);
		String modifyTime = "";
        if (db != null) {
            String[] columns = new String[] { "ModifiedTime" };
            Cursor c = db.query("Contact", columns, "CardID"
                    + "=?", new String[] { cardId }, null, null, null);
			if (c.moveToNext()) {
				// Returns the empty string when no row matches, and null when the row exists but
				// ModifiedTime is NULL.
				int columnIndex = c.getColumnIndex("ModifiedTime");
				modifyTime = c.getString(columnIndex);
			}
            if (c != null) {
                c.close();
            }
        }

        return modifyTime;
    }

    /**
     * Rewrites the CardID of the Contact row from cardId to newId. Other tables keyed by CardID,
     * such as WCCardField and WCCardGroup, are not changed here.
     */
    public void setNewGuid(String cardId, String newId) {
        log("setNewGuid");
        log("cardId = " + cardId + ", newId = " + newId);
        SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);
        if (mySQL != null) {
            ContentValues cv = new ContentValues();
            if (cardId != null)
                cv.put("CardID", newId);
            else
                cv.putNull("CardID");

            int affectedRowCount = mySQL.update(
                    "Contact",
                    cv,
                    "CardID" + "=?",
                    new String[]{cardId});
            log("setNewGuid affected row count=" + affectedRowCount);
        }
    }

    public void removeContactsInDB(String categoryID){
        SQLiteDatabase db = WCXF_Utility.getSQLiteDatabase(mContext, true);
        // All IDs are collected first and the deletions happen afterwards, so no cursor over
        // Contact is open while its rows are deleted.
        ArrayList<String> cardIDs = getAllCardIDInCategory(db, categoryID);

        // Because the constructor is private and getInstance is the only place that creates an
        // instance, this returns the shared instance, normally this same object.
        ContactRepo contactRepo = ContactRepo.getInstance(mContext);
        ContactImageRepoV110 contactImageRepoV110 = ContactImageRepoV110.getInstance(mContext);
        // getAllCardIDInCategory returns null when the database is unavailable, in which case
        // nothing is removed.
        if (cardIDs == null || contactRepo == null || contactImageRepoV110 == null) {
            return;
        }

        log("cardIDs.size : " + cardIDs.size());

        for (String ids : cardIDs) {
            // Each card is cleared from the contact tables first, then its images are removed.
            contactRepo.removeContact(ids);
            contactImageRepoV110.removeContactImageDel(ids);
        }

    }

    /**
     * Returns null only when db is null; otherwise it returns a list, which may be empty.
     */
    public ArrayList<String> getAllCardIDInCategory(SQLiteDatabase db, String categoryID) {
        if (db == null) return null;

        ArrayList<String> ids = new ArrayList<String>();
        Cursor c = db.rawQuery("select " + "CardID" + " from " + "Contact"
                + " where " + "PublicCategory" + "=?", new String[]{String.valueOf(categoryID)});

        while (c.moveToNext()) {
            String cardID = c.getString(0);
            // Rows with a NULL CardID are skipped.
            if (cardID != null) {
                ids.add(cardID);
            }
        }

        c.close();

        return ids;
    }

    /**
     * Null groupGuid or sha1 leave those columns unchanged, and CardID is written back with its
     * own value.
     */
    public boolean updateCardCategory(String cardGuid, String groupGuid, String sha1) {
        boolean ret;
        long rowID;
        SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);
        if (mySQL != null) {
            ContentValues newInstance = new ContentValues();
            newInstance.put("CardID", cardGuid);
            if (groupGuid != null)
                newInstance.put("PublicCategory", groupGuid);
            if (sha1 != null)
                newInstance.put("SHA1", sha1);

            // updateWithOnConflict returns the number of rows changed, not a row ID. For example,
            // an unknown cardGuid gives 0, and 0>=0 makes the method return true even though
            // nothing was updated.
            rowID = mySQL.updateWithOnConflict("Contact", newInstance,
                    "CardID" + "=?",
                    new String[]{cardGuid},
                    SQLiteDatabase.CONFLICT_REPLACE);
            ret=(rowID>=0);
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Get the SHA1 of the contact
     */
    public String getSHA1(String contactGuid) {
       String result = null;
        SQLiteDatabase db = WCXF_Utility.getSQLiteDatabase(mContext, false);
        if (db != null) {
            String[] columns = new String[]{
                    "SHA1"
            };
            Cursor c = db.query("Contact", columns,
                    "CardID" + "=?",
                    new String[]{contactGuid}, null, null, null);

            // Returns null when no Contact row exists and "" when the row exists but SHA1 is NULL,
            // so callers can tell a missing contact from a missing hash.
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                int columnIndex = c.getColumnIndex("SHA1");
                result = c.getString(columnIndex);
                if (result == null) {
                    result = "";
                }
            }
            if (c != null) {
                c.close();
            }
        }

        return result;
    }
}
