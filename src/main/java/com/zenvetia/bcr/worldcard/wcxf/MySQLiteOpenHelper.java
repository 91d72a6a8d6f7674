/*
 * Manages the app's local SQLite card database through Android's SQLiteOpenHelper. The database is
 * created at version 2. A fresh install runs onCreate, which builds every table, index and view
 * from the SQL constants at the bottom of the class. A database still at version 1 runs onUpgrade,
 * which adds the contact columns that version 2 expects and rebuilds the WCCard view. The
 * constants are plain SQL strings, and the order in which they are executed matters.
 */
package com.zenvetia.bcr.worldcard.wcxf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {

	/**
	 * Opens "worldcardcloud.sqlite" with the default cursor factory (null) at schema version 2;
	 * raising this number makes Android call onUpgrade with the stored and new versions on the
	 * next open.
	 */
	public MySQLiteOpenHelper(Context aContext) {
		super(aContext, "worldcardcloud.sqlite", null, 2);
	}

	@Override
	public void onOpen(SQLiteDatabase aSqliteDB) {

	}

	@Override
	public void onCreate(SQLiteDatabase aSqliteDB) {

		// Order matters: each index follows the table it indexes, and the WCCard view is created
		// only after both Contact and WCCardGroup exist, since it joins them.
		try {
			aSqliteDB.execSQL(CREATE_CONTACT_TABLE);
			aSqliteDB.execSQL(CREATE_CARD_FIELD_TABLE);
			aSqliteDB.execSQL(CREATE_GROUP_TABLE);
			aSqliteDB.execSQL(CREATE_CARD_INDEX);
			aSqliteDB.execSQL(CREATE_CARD_FIELD_INDEX);

			aSqliteDB.execSQL(CREATE_CARD_GROUP_TABLE);
			aSqliteDB.execSQL(CREATE_WCCARD_VIEW);
			aSqliteDB.execSQL(CREATE_BATCH_CARD_TABLE);
			aSqliteDB.execSQL(CREATE_BATCH_CARD_FIELD_TABLE);
			aSqliteDB.execSQL(CREATE_DIRTY_TABLE);
			aSqliteDB.execSQL(CREATE_FAVORITE_CONTACT_TABLE);
			aSqliteDB.execSQL(CREATE_CARD_IMAGE_TABLE);
			aSqliteDB.execSQL(CREATE_PUBLIC_CATEGORY_TABLE);
			aSqliteDB.execSQL(CREATE_CUSTOM_FIELD_TABLE);
		} catch (Exception ex) {
			// Any failure is logged and rethrown, with checked exceptions wrapped in
			// RuntimeException; SQLiteOpenHelper runs onCreate inside a transaction, so the throw
			// rolls back the tables created so far instead of leaving a partial schema.
			ex.printStackTrace();
			throw ex instanceof RuntimeException ? (RuntimeException) ex : new RuntimeException(ex);
		}

	}

	/**
	 * Only a stored version of 1 is migrated; for any other old version this method changes
	 * nothing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase aSqliteDB, int aOldVersion,
			int aNewVersion) {

		if(aOldVersion == 1) {
			// The columns are added before the view is rebuilt because the new view selects
			// c.OwnerName, c.ext1 and c.ext2; ALTER TABLE appends them last, the same position
			// they have in CREATE_CONTACT_TABLE.
			aSqliteDB.execSQL("ALTER TABLE Contact ADD OwnerName TEXT");
			aSqliteDB.execSQL("ALTER TABLE Contact ADD ext1 TEXT");
			aSqliteDB.execSQL("ALTER TABLE Contact ADD ext2 TEXT");
			// A view's select list is fixed by its stored SQL, so it is dropped and recreated to
			// expose the added columns; IF EXISTS keeps the drop from failing when the view is
			// absent.
			aSqliteDB.execSQL("DROP VIEW IF EXISTS WCCard");
			aSqliteDB.execSQL(CREATE_WCCARD_VIEW);
		}
	}

	/**
	 * CardID is the text primary key, while RecordID is only UNIQUE and, not being the primary
	 * key, is not an alias for the SQLite rowid.
	 */
	private static final String CREATE_CONTACT_TABLE = "CREATE TABLE Contact (RecordID INTEGER UNIQUE, "
			+ "CardID TEXT PRIMARY KEY, DisplayName TEXT, FirstName TEXT, "
			+ "MiddleName TEXT, LastName TEXT, "
			+ "DisplayCompany TEXT, DisplayAddress TEXT, DisplayGPS TEXT, "
			+ "FirstNameSectionTitle TEXT, LastNameSectionTitle TEXT, CompanySectionTitle TEXT, "
			+ "CreateTime TEXT,"
			+ "UploadTime TEXT, ModifiedTime TEXT, RecognizedTime TEXT, FrontRecogLang INTEGER, RearRecogLang INTEGER, "
			+ "IsSync INTEGER, ToPublicCategory TEXT, PublicCategory TEXT, ToMyCategory TEXT, RowVersion TEXT, SHA1 TEXT, "
			+ "OwnerName TEXT, ext1 TEXT, ext2 TEXT);";

	/**
	 * Because FieldID is declared INTEGER PRIMARY KEY, it aliases the SQLite rowid, so inserting
	 * without a FieldID assigns the next id automatically; CardID links each row to a Contact.
	 */
	private static final String CREATE_CARD_FIELD_TABLE = "CREATE TABLE WCCardField (CardID TEXT, "
			+ "FieldID INTEGER UNIQUE PRIMARY KEY, FieldSource INTEGER, FieldType INTEGER, "
			+ "FieldSubtype INTEGER, FieldOrder INTEGER, MainField BOOLEAN , "
			+ "FieldValue TEXT, "
			+ "Data1 TEXT, Data2 TEXT, Data3 TEXT, Data4 TEXT, Data5 TEXT, "
			+ "Data6 TEXT, Data7 TEXT, Data8 TEXT, Data9 TEXT, Data10 TEXT, Data11 TEXT, Data12 TEXT, Data13 TEXT, "
			+ "ValueType INTEGER, data_sync1 TEXT, data_sync2 TEXT, data_sync3 TEXT, data_sync4 TEXT"
			+ ");";

	private static final String CREATE_GROUP_TABLE = "CREATE TABLE WCGroup (GroupID TEXT UNIQUE PRIMARY KEY, "
			+ "GroupName TEXT, CreatedTime TEXT, ModifiedTime TEXT, ParentID TEXT);";

	private static final String CREATE_CARD_INDEX = "CREATE INDEX idx_WCCard ON Contact(CardID);";

	private static final String CREATE_CARD_FIELD_INDEX = "CREATE INDEX idx_WCCardField ON WCCardField(CardID, FieldID);";

	/**
	 * The composite key allows one card in many groups but rejects the same card-group pair twice.
	 */
	private static final String CREATE_CARD_GROUP_TABLE = "CREATE TABLE WCCardGroup (CardID TEXT, GroupID TEXT, "
			+ "PRIMARY KEY (GroupID, CardID));";

	/**
	 * The inner join yields one row per group membership: a card in groups A and B appears twice,
	 * and a card with no WCCardGroup row does not appear. ToPublicCategory and ToMyCategory are
	 * not selected.
	 */
	private static final String CREATE_WCCARD_VIEW = "CREATE VIEW WCCard AS SELECT c.recordid, c.cardid, cg.groupid, c.displayname, c.firstname, c.middlename, c.lastname, "
			+ "c.displaycompany, c.displayaddress, c.displaygps, c.firstNameSectionTitle, c.LastNameSectionTitle, c.CompanySectionTitle, c.CreateTime, "
			+ "c.UploadTime, c.ModifiedTime, c.RecognizedTime, c.FrontRecogLang, c.RearRecogLang, c.IsSync, c.PublicCategory, c.RowVersion, c.SHA1, "
			+ "c.OwnerName, c.ext1, c.ext2 " + "FROM Contact AS c "
			+ "JOIN WCCardGroup AS cg " + "ON c.cardid=cg.cardid";

	/**
	 * RecordID in this table, and FieldID in the batch field table below, are INTEGER PRIMARY KEY
	 * and therefore rowid aliases with automatic values.
	 */
	private static final String CREATE_BATCH_CARD_TABLE = "CREATE TABLE WCCard_Batch (RecordID INTEGER UNIQUE PRIMARY KEY, CardID TEXT, "
			+ "Status INTEGER, Angle INTEGER, ZoomSize INTEGER, Language INTEGER, ImageProcess INTEGER, GroupID INTEGER, "
			+ "Data1 TEXT, Data2 TEXT, Data3 TEXT);";

	private static final String CREATE_BATCH_CARD_FIELD_TABLE = "CREATE TABLE WCCardField_Batch (FieldID INTEGER UNIQUE PRIMARY KEY, CardID TEXT, "
			+ "data_sync1 TEXT, Left INTEGER, Top INTEGER, Right INTEGER, Bottom INTEGER, "
			+ "Data1 TEXT, Data2 TEXT, Data3 TEXT);";

	private static final String CREATE_DIRTY_TABLE = "CREATE TABLE DirtyEntry (EntryID TEXT UNIQUE PRIMARY KEY, EntryType INTEGER, EventType INTEGER, ModifiedTime TEXT, ExtraInfo TEXT);";

	private static final String CREATE_FAVORITE_CONTACT_TABLE = "CREATE TABLE FavoriteContact (FavoriteContactID TEXT, CardID TEXT, CreatedTime TEXT, ModifiedTime TEXT, MyNote TEXT, PRIMARY KEY (FavoriteContactID));";

	/**
	 * The key (CardID, ImageType) permits only one image row per image type for each card.
	 */
	private static final String CREATE_CARD_IMAGE_TABLE = "CREATE TABLE WCImage (ImageID TEXT, CardID TEXT, ImageType INTEGER, CreatedTime TEXT, ModifiedTime TEXT, IsDelete INTEGER, SHA1 TEXT, RowVersion TEXT, PRIMARY KEY (CardID, ImageType));";

	private static final String CREATE_PUBLIC_CATEGORY_TABLE = "CREATE TABLE PublicCategory (ID TEXT UNIQUE PRIMARY KEY, Name TEXT, ParentID TEXT, Permission INTEGER, UsualCategoryGuid TEXT, ContactCount INTEGER,"
			+ " RowVersion TEXT, ModifiedTime TEXT, FavoriteContactID TEXT, ContactModifiedTime TEXT, HasContact INTEGER, MD5 TEXT, IsUpdate INTEGER,"
			+ " ContactTokenTime TEXT, ImageTokenTime TEXT, MoveoutTokenTime TEXT);";

	private static final String CREATE_CUSTOM_FIELD_TABLE = "CREATE TABLE CustomField (" +
			"CustomFieldGuid TEXT PRIMARY KEY, CustomFieldName TEXT, " +
			"IsRecog INTEGER, KeywordRecog TEXT, KeywordLang INTEGER, HashCode INTEGER);";

}
