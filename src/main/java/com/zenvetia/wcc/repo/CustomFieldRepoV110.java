/*
 * Keeps the CustomField table of custom field settings in the local SQLite database, as one shared
 * instance handed out by getInstance. saveAll and saveAllV110 replace the whole table in one
 * transaction: they delete every row, then insert each setting with its HashCode computed from the
 * hashCode of its GUID string. getHashmap reads every row back as a WSMyCustomFieldSetting into a
 * SparseArray keyed by that stored HashCode. getHashcodeList returns just those keys.
 */
package com.zenvetia.wcc.repo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;
import com.zenvetia.wcc.wsmodel_v110.Server.WSCustomFieldSetting;
import com.zenvetia.wcc.wsmodel_v110.Server.WSMyCustomFieldSetting;

import java.util.ArrayList;
import java.util.List;

public class CustomFieldRepoV110 {
    private static final String TAG = "ContactRepo";
    private static final boolean DEBUG = false;
    private final Context mContext;

    /**
     * Created lazily by getInstance; later calls reuse it and ignore their Context.
     */
    static CustomFieldRepoV110 sInstance = null;

    public static CustomFieldRepoV110 getInstance(Context ctx) {
        if (sInstance == null)
            sInstance = new CustomFieldRepoV110(ctx);
        return sInstance;

    }

    private CustomFieldRepoV110(Context ctx) {
        mContext = ctx;
    }

    /**
     * The body is empty, so log calls here have no effect.
     */
    private void log(String m) {
    }


    /**
     * Returns null when the database is unavailable and an empty list when the table is empty.
     * SparseArray keeps its keys in ascending order, so the list is sorted.
     */
    public List<Integer> getHashcodeList() {
        SparseArray<WSCustomFieldSetting> hashmap = getHashmap();
        List<Integer> hashcodeList = null;
        if (hashmap != null) {
            hashcodeList = new ArrayList<Integer>();
            for (int i = 0; i < hashmap.size(); i++) {
                hashcodeList.add(hashmap.keyAt(i));
            }
            log("getHashcodeList size=" + hashcodeList.size());

        }
        return hashcodeList;
    }

    /**
     * Keyed by the stored HashCode, so two rows with the same hash keep only the one read last.
     */
    public SparseArray<WSCustomFieldSetting> getHashmap() {
        SparseArray<WSCustomFieldSetting> map = null;
        SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, false);
        if (mySQL != null) {
            map = new SparseArray<WSCustomFieldSetting>();
            String[] columns = {"CustomFieldGuid",
                    "CustomFieldName",
                    "IsRecog",
                    "KeywordRecog",
                    "KeywordLang",
                    "HashCode",
            };
            Cursor c = mySQL
                    .query("CustomField",
                            columns,
                            null, null, null, null, null);

            while (c.moveToNext()) {
                WSMyCustomFieldSetting info = new WSMyCustomFieldSetting();
                info.Guid = new WSGuid(c.getString(0));
                info.FieldName = c.getString(1);
                // IsRecog holds 1 for true because ContentValues stores a Boolean as an integer 1
                // or 0, which the == 1 test reads back.
                info.IsRecongnized = c.getInt(2) == 1;
                info.KeywordRecog = c.getString(3);
                info.KeywordLang = c.getInt(4);
                info.HashCode = c.getInt(5);

                map.put(info.HashCode, info);
            }
            if (c != null) {
                c.close();
            }
        }
        return map;
    }

    public void saveAll(List<WSCustomFieldSetting> fieldInfos) {
        SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);
        if (mySQL != null) {
            mySQL.beginTransaction();
            // Clearing the table before the inserts makes the save a full replacement: settings
            // missing from the list are gone afterwards, and an empty list leaves the table empty.
            mySQL.delete("CustomField", null, null);
            for (WSCustomFieldSetting info : fieldInfos) {
                ContentValues v = new ContentValues();
                v.put("CustomFieldGuid", info.Guid.toString());
                v.put("CustomFieldName", info.FieldName);
                v.put("IsRecog", info.IsRecongnized);
                v.put("KeywordRecog", info.KeywordRecog);
                v.put("KeywordLang", info.KeywordLang);
                // HashCode comes from String.hashCode of the GUID text, which is deterministic, so
                // the same GUID gets the same key on every save and getHashmap can look it up by
                // that key.
                v.put("HashCode", info.Guid.toString().hashCode());
                mySQL.insertWithOnConflict(
                        "CustomField", null, v, SQLiteDatabase.CONFLICT_REPLACE);
            }

            // Marking the transaction successful before endTransaction makes the delete and all
            // inserts commit together.
            mySQL.setTransactionSuccessful();
            mySQL.endTransaction();
        }
    }

    /**
     * Does the same full replacement as saveAll, but reads the settings from an array instead of a
     * list.
     */
    public void saveAllV110(WSCustomFieldSetting[] CustomFields) {
        SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);
        if (mySQL != null) {
            mySQL.beginTransaction();
            mySQL.delete("CustomField", null, null);
            for (WSCustomFieldSetting info : CustomFields) {
                ContentValues v = new ContentValues();
                v.put("CustomFieldGuid", info.Guid.toString());
                v.put("CustomFieldName", info.FieldName);
                v.put("IsRecog", info.IsRecongnized);
                v.put("KeywordRecog", info.KeywordRecog);
                v.put("KeywordLang", info.KeywordLang);
                v.put("HashCode", info.Guid.toString().hashCode());
                mySQL.insertWithOnConflict(
                        "CustomField", null, v, SQLiteDatabase.CONFLICT_REPLACE);
            }

            mySQL.setTransactionSuccessful();
            mySQL.endTransaction();
        }
    }
}
