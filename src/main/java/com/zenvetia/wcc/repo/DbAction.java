/*
 * Reads and writes the app's SQLite card store through one shared DbAction instance that keeps the
 * first Context it is given. Every method gets the database from WCXF_Utility.getSQLiteDatabase,
 * and does nothing when that returns null: it returns null, 0, false or an empty model.
 * getCardModel builds a card model from the card table, the field table and per-field batch rows,
 * and puts phone fields in a fixed subtype order. The two save methods pass a model to
 * WCXF_Utility inside a transaction. resetAllTable empties the tables and then re-creates the
 * default groups.
 */
package com.zenvetia.wcc.repo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.GroupInfo;
import com.zenvetia.bcr.worldcard.utility.AddressUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.lite.JNISDK_LITE;

import java.util.LinkedList;
import java.util.UUID;

public class DbAction {
	
	private static final String TAG = "DbAction";
	
	private static final boolean DEBUG = false;
	
	/**
	 * Lazily filled by getInstance and never replaced, so the Context given on the first call is
	 * the one every later call uses.
	 */
	static DbAction mInstance = null;
	
	Context mContext;
	
	private DbAction(Context context) {
		mContext = context;
	}

	/**
	 * Only the first call creates the instance; the context passed to any later call is ignored.
	 */
	public static DbAction getInstance(Context context) {
		if(mInstance == null) {
			mInstance = new DbAction(context);
		}
		return mInstance;
	}
	
	// get a group record from sqlite
	public GroupInfo getGroupRecord(UUID aGroupID) {
		GroupInfo ptrGroupInfo = null;

		// The second argument is false here, while the save and reset methods pass true. A null
		// result makes the method return null.
		SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, false);
		if (mySQL != null) {
			String[] columns = { "GroupID",
	    			"GroupName", "CreatedTime",
					"ModifiedTime", "ParentID" };
			String selection = "GroupID=?";
	        String[] selectionArgs = { aGroupID.toString() };
			// The cursor columns come back in the order of the columns array, so the positional
			// getString indexes 0 to 4 below depend on that order.
			Cursor cursor = mySQL.query(
					"WCGroup", columns,
					selection, selectionArgs, null, null, null);

			// Only the first matching row is read. Null is returned when no group has this ID.
			if (cursor.moveToNext()) {
				ptrGroupInfo = new GroupInfo();
				ptrGroupInfo.mGroupID = cursor.getString(0);
				ptrGroupInfo.mGroupName = cursor.getString(1);
				ptrGroupInfo.mCreatedTime = cursor.getString(2);
				ptrGroupInfo.mModifiedTime = cursor.getString(3);
				ptrGroupInfo.mParentID = cursor.getString(4);
			}

			if (cursor != null) {
				cursor.close();
			}
		}
		return ptrGroupInfo;
	}
	
	// insert CardModel into sqlite
	public long saveCardModel(WCXF_CardModel aCardModel) {
		long lCardRowID = 0;
		log("*****saveCardModel");
		// A row ID of 0 is returned when the database cannot be opened. Otherwise the result is
		// whatever WCXF_Utility.saveCardModel returns.
		SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);
		if (mySQL != null) {
			mySQL.beginTransaction();
			// Field data is pushed to the database before the card itself is saved, and both run
			// inside the same transaction.
			WCXF_Utility.updateFieldToDatabase(mContext, aCardModel);
			lCardRowID = WCXF_Utility.saveCardModel(mContext, mySQL, aCardModel, false, null, false, false, false);
			mySQL.setTransactionSuccessful();
			mySQL.endTransaction();
		}
		
		return lCardRowID;
	}
	
	// insert CardModel into sqlite
	public long syncSaveCardModel(WCXF_CardModel aCardModel) {
		long lCardRowID = 0;
		
		SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);
		if (mySQL != null) {
			mySQL.beginTransaction();
			WCXF_Utility.updateFieldToDatabase(mContext, aCardModel);
			// This is the same flow as saveCardModel except for the last flag, which is true here.
			lCardRowID = WCXF_Utility.saveCardModel(mContext, mySQL, aCardModel, false, null, false, false, true);
			
			mySQL.setTransactionSuccessful();
			
			mySQL.endTransaction();
		}
		
		return lCardRowID;
	}
	
	// load a card model by card ID; the returned model has no card info if the card is not found
	public WCXF_CardModel getCardModel(String aCardID) {
		// The model is created up front, so callers always get an object back, even when the
		// database is missing or the card is not found.
		WCXF_CardModel ptrCardModel = new WCXF_CardModel();
		Cursor getCursor;
		int rowCount = 0;
		
		SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, false);
		if (mySQL != null) {
			// get from main table
			boolean doFillMainTable = false;
			getCursor = mySQL.rawQuery("SELECT * FROM WCCard WHERE CardID=?",
					new String[]{ String.valueOf(aCardID) });
			// The card table can hold several rows for one CardID. Only the first row fills the
			// main card info; every row then adds its GroupID.
			while (getCursor != null && getCursor.moveToNext()) {
				rowCount++;
				if (!doFillMainTable) {
					ptrCardModel.mWCCardInfo = ptrCardModel.new WCCardInfo();
					ptrCardModel.mWCCardInfo.mCardID =
							getCursor.getString(getCursor.getColumnIndex("CardID"));
					// The encoder writes into a fixed 74-char buffer. String.valueOf copies the
					// whole buffer, so the resulting string always has length 74.
					char[] getEncodeCardID = new char[74]; 
					JNISDK_LITE.EncodeID(ptrCardModel.mWCCardInfo.mCardID.toCharArray(), ptrCardModel.mWCCardInfo.mCardID.length(), getEncodeCardID);
					ptrCardModel.mWCCardInfo.mEncodeCardID = String.valueOf(getEncodeCardID);
					ptrCardModel.mWCCardInfo.mDisplayName =
							getCursor.getString(getCursor.getColumnIndex("DisplayName"));
					ptrCardModel.mWCCardInfo.mFirstName =
							getCursor.getString(getCursor.getColumnIndex("FirstName"));
					ptrCardModel.mWCCardInfo.mMiddleName =
							getCursor.getString(getCursor.getColumnIndex("MiddleName"));
					ptrCardModel.mWCCardInfo.mLastName =
							getCursor.getString(getCursor.getColumnIndex("LastName"));
					ptrCardModel.mWCCardInfo.mDisplayCompany =
							getCursor.getString(getCursor.getColumnIndex("DisplayCompany"));
					ptrCardModel.mWCCardInfo.mDisplayAddress =
							getCursor.getString(getCursor.getColumnIndex("DisplayAddress"));
					ptrCardModel.mWCCardInfo.mDisplayGPS =
							getCursor.getString(getCursor.getColumnIndex("DisplayGPS"));
					
					ptrCardModel.mWCCardInfo.mFirstNameSectionTitle =
							getCursor.getString(getCursor.getColumnIndex("FirstNameSectionTitle"));
					ptrCardModel.mWCCardInfo.mLastNameSectionTitle =
							getCursor.getString(getCursor.getColumnIndex("LastNameSectionTitle"));
					ptrCardModel.mWCCardInfo.mCompanySectionTitle =
							getCursor.getString(getCursor.getColumnIndex("CompanySectionTitle"));
					
					ptrCardModel.mWCCardInfo.mOwnerName =
							getCursor.getString(getCursor.getColumnIndex("OwnerName"));
					
					String getDate = null;
					getDate = getCursor.getString(getCursor.getColumnIndex("CreateTime"));
					if (getDate != null) {
						// Every uppercase letter becomes a space, then the ends are trimmed. A
						// value such as date T time Z becomes date, a space, then the time, with
						// the Z trimmed away.
						ptrCardModel.mWCCardInfo.mCreateTime = getDate.replaceAll("[A-Z]", " ").trim();
					}
					getDate = getCursor.getString(getCursor.getColumnIndex("ModifiedTime"));
					if (getDate != null) {
						ptrCardModel.mWCCardInfo.mModifiedTime = getDate.replaceAll("[A-Z]", " ").trim();
					}
					getDate = getCursor.getString(getCursor.getColumnIndex("RecognizedTime"));
					if (getDate != null) {
						ptrCardModel.mWCCardInfo.mRecognizedTime = getDate.replaceAll("[A-Z]", " ").trim();
					}
					ptrCardModel.mWCCardInfo.mCardFrontRecogLang =
							getCursor.getInt(getCursor.getColumnIndex("FrontRecogLang"));
					ptrCardModel.mWCCardInfo.mCardRearRecogLang =
							getCursor.getInt(getCursor.getColumnIndex("RearRecogLang"));
					doFillMainTable = true;
				}

				// there may be more than one row (one per group), so only the group list grows after the first row
				String groupStr = getCursor.getString(getCursor.getColumnIndex("GroupID"));
				ptrCardModel.mWCCardInfo.mGroupID.add(groupStr);

				// This is overwritten on every row, so the card ends up with the PublicCategory of
				// the last row the cursor returns.
				ptrCardModel.mWCCardInfo.mCategoryID =
						getCursor.getString(getCursor.getColumnIndex("PublicCategory"));
			}

			if(getCursor != null) {
				getCursor.close();
			}
			
			log("select from card_table rowCount=" + rowCount);
	
			// get from field table
			rowCount = 0;
			// use another list to queue all phone type fields
	        LinkedList<WCXF_CardModel.WCCardField> getPhoneFields = new LinkedList<WCXF_CardModel.WCCardField>();
	        getCursor = mySQL.rawQuery("SELECT * FROM WCCardField WHERE CardID=?",
	        		new String[]{ String.valueOf(aCardID) });
	        while (getCursor != null && getCursor.moveToNext()) {
				rowCount++;
				
				WCXF_CardModel.WCCardField object = ptrCardModel.new WCCardField();
				if(object != null) {
					object.mCardID = getCursor.getString(
							getCursor.getColumnIndex("CardID"));
					object.mFieldID = getCursor.getInt(
							getCursor.getColumnIndex("FieldID"));
					object.mFieldSource = getCursor.getInt(
							getCursor.getColumnIndex("FieldSource"));
					object.mFieldSubtype = getCursor.getInt(
							getCursor.getColumnIndex("FieldSubtype"));
					object.mFieldType = getCursor.getInt(
							getCursor.getColumnIndex("FieldType"));
					// Field type 10 gets the same letter-stripping cleanup as the card's time
					// columns. Other types keep FieldValue exactly as stored.
					if (object.mFieldType == 10) {
						String getDate = getCursor.getString(
								getCursor.getColumnIndex("FieldValue"));
						if (getDate != null) {
							object.mFieldValue = getDate.replaceAll("[A-Z]", " ").trim();
						}
					} else {
						object.mFieldValue = getCursor.getString(
								getCursor.getColumnIndex("FieldValue"));
					}
					if (object.mFieldType == 1) {
						log("query get WC_FT_Name");
					}
					object.mFieldOrder = getCursor.getInt(
							getCursor.getColumnIndex("FieldOrder"));
					// unusual type, convert int 0/1 to boolean
					int iMainField = getCursor.getInt(
							getCursor.getColumnIndex("MainField"));
					// Any positive stored value counts as main. Zero and negative values both give
					// false.
					if (iMainField > 0) {
						object.mIsMain = true;
					} else {
						object.mIsMain = false;
					}
					
					object.mValueType = getCursor.getInt(
							getCursor.getColumnIndex("ValueType"));
					
					object.mData1 = getCursor.getString(
							getCursor.getColumnIndex("Data1"));
					object.mData2 = getCursor.getString(
							getCursor.getColumnIndex("Data2"));
					object.mData3 = getCursor.getString(
							getCursor.getColumnIndex("Data3"));
					object.mData4 = getCursor.getString(
							getCursor.getColumnIndex("Data4"));
					object.mData5 = getCursor.getString(
							getCursor.getColumnIndex("Data5"));
					object.mData6= getCursor.getString(
							getCursor.getColumnIndex("Data6"));
					object.mData7 = getCursor.getString(
							getCursor.getColumnIndex("Data7"));
					object.mData8 = getCursor.getString(
							getCursor.getColumnIndex("Data8"));
					object.mData9 = getCursor.getString(
							getCursor.getColumnIndex("Data9"));
					object.mData10 = getCursor.getString(
							getCursor.getColumnIndex("Data10"));
					object.mData11 = getCursor.getString(
							getCursor.getColumnIndex("Data11"));
					
					object.mDataSync1 = getCursor.getString(getCursor.getColumnIndex("data_sync1"));
					// if the field is address, we should parse a combined string for display
					if (object.mFieldType == 3) {
						// when the country name is missing, try to query it from the country code
						if ((object.mData5 == null || object.mData5.length() == 0) && 
							object.mData6 != null && 
							object.mData6.length() > 0) {
							object.mData5 = AddressUtility.queryCountryNameByCode(mContext, object.mData6, -1);
						}
						// The combined string replaces FieldValue and also the card's
						// DisplayAddress. With several type-3 fields, the last one read sets
						// DisplayAddress.
						object.mFieldValue = WCXF_Utility.getCombinedAddress(object, ptrCardModel.mWCCardInfo.mCardFrontRecogLang, ptrCardModel.mWCCardInfo.mCardRearRecogLang);
						// update ptrCardModel.mWCCardInfo.mDisplayAddress
						ptrCardModel.mWCCardInfo.mDisplayAddress = object.mFieldValue;
					}
					// Layout bounds come from WCCardField_Batch rows that share this card's ID and
					// this field's data_sync1 value. Fields with an empty data_sync1 keep their
					// default bounds.
					if (object.mDataSync1 != null && object.mDataSync1.length() > 0) {
						Cursor getBatchCursor = mySQL.rawQuery(
								"SELECT * FROM WCCardField_Batch WHERE CardID=? AND data_sync1=?",
								new String[]{ String.valueOf(aCardID), object.mDataSync1 });
						while (getBatchCursor != null && getBatchCursor.moveToNext()) {
							// the data1 field stores FieldSource type value, and it may be empty sometimes
							int iFieldSourceType = 1;
							String getFieldSourceType = getBatchCursor.getString(getBatchCursor.getColumnIndex("Data1"));
							if (getFieldSourceType != null && getFieldSourceType.length() > 0) {
								// Integer.parseInt throws NumberFormatException if Data1 is not a
								// plain integer. A null or empty Data1 keeps the default source of
								// 1.
								iFieldSourceType = Integer.parseInt(getFieldSourceType);
							}
							// matching fieldSource type
							if (object.mFieldSource == iFieldSourceType) {
								//last insert at the same source
								object.mLeft = getBatchCursor.getInt(
										getBatchCursor.getColumnIndex("Left"));
								object.mTop = getBatchCursor.getInt(
										getBatchCursor.getColumnIndex("Top"));
								object.mRight = getBatchCursor.getInt(
										getBatchCursor.getColumnIndex("Right"));
								object.mBottom = getBatchCursor.getInt(
										getBatchCursor.getColumnIndex("Bottom"));
							}
							
						}	
						if (getBatchCursor != null) {
							getBatchCursor.close();
						}
					}
					// keeps all phone type field until loop end (there may be more data)
			        if (object.mFieldType == 6) {
			        	getPhoneFields.add(object);
			        	// continue skips the add below, so phone fields are never added twice;
			        	// they enter the model only through the ordering loops after the cursor
			        	// closes.
			        	continue;
			        }

					ptrCardModel.mWCCardField.add(object);
				}
			}
			
			if (getCursor != null) {
				getCursor.close();
			}
			log("select from field_table rowCount before phone field=" + rowCount);
			
			// iterate to push phone fields, ordered by subtype
	        for (WCXF_CardModel.WCCardField ptrField : getPhoneFields) {
	        	// Each loop scans the whole queue for one subtype, in the order 603, 601, 602,
	        	// 605, 604, 607, 608, 606, 609. Fields with the same subtype keep their query
	        	// order. For example, queued subtypes 601, 999, 603 end up as 603, 601 and then
	        	// 999.
	        	if (ptrField.mFieldSubtype == 603) {
	        		ptrCardModel.mWCCardField.add(ptrField);
				}
			}
	        for (WCXF_CardModel.WCCardField ptrField : getPhoneFields) {
	        	if (ptrField.mFieldSubtype == 601) {
	        		ptrCardModel.mWCCardField.add(ptrField);
				}
			}
	        for (WCXF_CardModel.WCCardField ptrField : getPhoneFields) {
	        	if (ptrField.mFieldSubtype == 602) {
	        		ptrCardModel.mWCCardField.add(ptrField);
				}
			}

	        for (WCXF_CardModel.WCCardField ptrField : getPhoneFields) {
	        	if (ptrField.mFieldSubtype == 605) {
	        		ptrCardModel.mWCCardField.add(ptrField);
				}
			}
	        for (WCXF_CardModel.WCCardField ptrField : getPhoneFields) {
	        	if (ptrField.mFieldSubtype == 604) {
	        		ptrCardModel.mWCCardField.add(ptrField);
				}
			}
	        for (WCXF_CardModel.WCCardField ptrField : getPhoneFields) {
	        	if (ptrField.mFieldSubtype == 607) {
	        		ptrCardModel.mWCCardField.add(ptrField);
				}
			}
	        for (WCXF_CardModel.WCCardField ptrField : getPhoneFields) {
	        	if (ptrField.mFieldSubtype == 608) {
	        		ptrCardModel.mWCCardField.add(ptrField);
				}
			}
	        for (WCXF_CardModel.WCCardField ptrField : getPhoneFields) {
	        	if (ptrField.mFieldSubtype == 606) {
	        		ptrCardModel.mWCCardField.add(ptrField);
				}
			}
	        for (WCXF_CardModel.WCCardField ptrField : getPhoneFields) {
	        	if (ptrField.mFieldSubtype == 609) {
	        		ptrCardModel.mWCCardField.add(ptrField);
				}
			}
	        // This picks up phone fields whose subtype is none of the nine above and adds them
	        // last, in query order, skipping any field the model's list already contains.
	        for (WCXF_CardModel.WCCardField ptrField : getPhoneFields) {
	        	if (!ptrCardModel.mWCCardField.contains(ptrField)) {
	        		ptrCardModel.mWCCardField.add(ptrField);
				}
			}
	        // Only the temporary queue is cleared; the fields themselves stay in the model.
	        getPhoneFields.clear();
		}
		
		// rowCount still holds the field-table count here, because the phone loops do not change
		// it.
		log("select from field_table rowCount after phone field=" + rowCount);
		log("ptrCardModel.mWCCardField.size()=" + ptrCardModel.mWCCardField.size());
		
		return ptrCardModel;
	}

	private void log(String aMsg) {
	}
	
	/**
	 * Counts rows in FavoriteContact for this card; false also when the database cannot be
	 * opened.
	 */
	public boolean isCardExistsInFavoriteContact(UUID cardGuid) {
		boolean bDataExist = false;
		
		SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);
		if (mySQL != null) { 
			long getCount = DatabaseUtils.longForQuery(mySQL, 
	    			"SELECT COUNT(CardID) FROM FavoriteContact WHERE CardID=?",
					new String[]{cardGuid.toString()});
			if (getCount > 0) {
				bDataExist = true;
			}
		}
		
		return bDataExist;
	}
	
	/**
	 * Returns false only when the database cannot be opened. Otherwise it returns true after the
	 * deletes and the group re-seeding have been issued, without checking their results.
	 */
	public boolean resetAllTable(boolean aKeepUnuploadCard) {
		boolean bResetOk = false;
		
		SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);
		
		if (mySQL != null) {
			//delete categories
			mySQL.delete("PublicCategory", null, null);
	
			//delete images
			mySQL.delete("WCImage", null, null);
			
			//delete dirty
			mySQL.delete("DirtyEntry", null, null);
			
			//delete data in group table
			mySQL.delete("WCGroup", null, null);
			
			//delete favorite contacts
			mySQL.delete("FavoriteContact", null, null);
			
			//delete all data in card_field table
			mySQL.delete("WCCardField", null, null);
			
			//delete all data in card_group table
			mySQL.delete("WCCardGroup", null, null);
			
			//delete data in card table
			if (aKeepUnuploadCard) {
				// When keeping unuploaded cards, rows with IsSync=1 are deleted and rows with
				// IsSync=0 are kept. Rows with any other IsSync value, including NULL, are neither
				// deleted nor updated.
				mySQL.delete("Contact", "IsSync=1", null);
				
				ContentValues updateValues = new ContentValues();
				// The kept contacts lose their ToPublicCategory link, because the PublicCategory
				// table was emptied above.
				updateValues.putNull("ToPublicCategory");
				mySQL.update("Contact", updateValues, "IsSync=0", null);
			} else {
				mySQL.delete("Contact", null, null);
			}
			// re-insert the default groups
			String getFavoritesString = mContext.getResources().getString(R.string.sql_database_group_favorites);
			String getUnverifiedString = mContext.getResources().getString(R.string.sql_database_group_unverified);
			String all = "All";
			String unfiled = "Unfiled";
			// The groups are seeded with two fixed names and two localized names read from
			// resources, so a reset database again holds the default groups.
			WCXF_Utility.initGroupToDatabase(mContext, all, unfiled, getFavoritesString, getUnverifiedString);
			
			bResetOk = true;
		}
		
		return bResetOk;
	}

}
