/*
 * Records changed items as rows in the DirtyEntry table and reads them back. Each row holds the
 * entry id, the entry and event types stored as enum ordinals, a UTC modified time, and a Gson
 * JSON copy of optional extra data. The Context overloads open the database and forward to the
 * SQLiteDatabase overload that does the insert. commitDirtyEntry deletes an id's rows once
 * handled, and getDirtyEntryCount reports how many rows remain.
 */
package com.zenvetia.wcc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.toolbox.Util;
import com.zenvetia.wcc.model.DirtyEntryType;
import com.zenvetia.wcc.model.DirtyEventType;
import com.zenvetia.wcc.wsmodel_v110.Base.WSDateTime;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;

import java.util.Date;
import java.util.UUID;

public class DirtyEntryHelper {
   private static final String TAG = "DirtyEntryHelper";
   private static final boolean DEBUG = false;

   /**
    * Same as the full overload with no extra data.
    */
   public static void setDirtyEntry(SQLiteDatabase mySQL, String entryID, DirtyEntryType entryType, DirtyEventType eventType) {
      setDirtyEntry(mySQL, entryID, entryType, eventType, null);
   }

   /**
    * Opens the database for writing and does nothing if it cannot be opened.
    */
   public static void setDirtyEntry(Context ctx, UUID entryID, DirtyEntryType entryType, DirtyEventType eventType) {
      SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(ctx, true);
      if(mySQL != null) {
         setDirtyEntry(mySQL, entryID.toString(), entryType, eventType);
      }
   }

   public static void setDirtyEntry(Context ctx, UUID entryID, DirtyEntryType entryType, DirtyEventType eventType, Object extraData) {
      SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(ctx, true);
      if(mySQL != null) {
         setDirtyEntry(mySQL, entryID.toString(), entryType, eventType, extraData);
      }
   }

   /**
    * A null database is silently ignored.
    */
   public static void setDirtyEntry(SQLiteDatabase mySQL, String entryID, DirtyEntryType entryType, DirtyEventType eventType, Object extra) {
      if (mySQL != null) {
         log("entryType=" + entryType);
         log("entryType.ordinal()=" + entryType.ordinal());
         log("eventType.ordinal()=" + eventType.ordinal());
         ContentValues setValues = new ContentValues();

         setValues.put("EntryID", entryID);
         // Types are stored by ordinal, so reordering the constants of DirtyEntryType or
         // DirtyEventType changes the meaning of rows already saved.
         setValues.put("EntryType", entryType.ordinal());
         setValues.put("EventType", eventType.ordinal());
         String modifiedTime = WSDateTime.toWSDateUTC(new Date()).toString();
         setValues.put("ModifiedTime", modifiedTime);
         // A null extra is stored as the JSON text "null", which getDirtyEntryExtra turns back
         // into null.
         setValues.put("ExtraInfo", Util.getGson().toJson(extra));
         // A row that breaks a unique constraint on DirtyEntry replaces the existing row instead
         // of failing.
         mySQL.insertWithOnConflict("DirtyEntry", null, setValues, SQLiteDatabase.CONFLICT_REPLACE);
      }
   }

   /**
    * Returns the extra data of the entry parsed as clazz. It returns null when the database is
    * unavailable, when no row matches, or when the stored value is null.
    */
   public static <T> T getDirtyEntryExtra(Context ctx, UUID entryID, Class<T> clazz) {
      T result = null;
      SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(ctx, false);
      if(mySQL != null) {
         String[] columns = new String[]{"ExtraInfo"};
         Cursor cursor = mySQL.query("DirtyEntry", columns, "EntryID=?", new String[]{entryID.toString()}, null, null, null);

         String json = null;
         // Only the first matching row is read.
         if(cursor.moveToNext()) {
            json = cursor.getString(0);
         }
         cursor.close();
         if(json != null) {
            result = Util.getGson().fromJson(json, clazz);
         }
      }
      return result;
   }

   /**
    * Returns true only when at least one row with the given guid was deleted. Zero deleted rows or
    * an unavailable database give false.
    */
   public static boolean commitDirtyEntry(Context ctx, WSGuid deleteOrgGuid) {
      boolean result = true;
      SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(ctx, true);
      if(mySQL != null) {
         String[] v = new String[]{deleteOrgGuid.Guid};

         int cnt = mySQL.delete("DirtyEntry", "EntryID=?", v);
         // The database is closed after the delete and before the count is checked.
         WCXF_Utility.closeDatabase();
         if(cnt <= 0)
            result = false;
      } else {
         result = false;
      }
      return result;
   }
   
   /**
    * Returns 0 when the database cannot be opened.
    */
   public static long getDirtyEntryCount(Context ctx) {
       long cnt = 0;
       SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(ctx, false);
       if(mySQL != null) {
           String sql = "SELECT Count(*) FROM DirtyEntry";
           cnt = DatabaseUtils.longForQuery(mySQL, sql, null);
       }
       return cnt;
   }

   private static void log(String msg) {
   }
}
