/*
 * Keeps business-card images in two places that must agree: a JPEG file in the card storage
 * directory, named by card ID plus a Photo, Front or Back suffix, and a metadata row in the
 * WCImage table of the database that WCXF_Utility opens. Image type 0 means photo, 1 front and 2
 * back; that number picks the file name and fills the ImageType column. The make methods turn JPEG
 * bytes into a WSContactImage with a Base64 payload, and the save methods write the file first and
 * then upsert the row. The read methods rebuild image infos from rows, and getContactImage reloads
 * the payload from the file. Deletion removes rows outright, or only marks them by setting
 * IsDelete to 1.
 */
package com.zenvetia.wcc.repo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import com.zenvetia.bcr.worldcard.utility.BitmapUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.wcc.wsmodel_v110.Base.WSDateTime;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSContactImage;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSContactImageInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * A process-wide repository. Each method opens the database through WCXF_Utility on every call
 * instead of keeping a handle, so the only state held between calls is the context.
 */
public class ContactImageRepoV110 {
	
	/**
	 * The lazily created single instance. getInstance fills it on first use and checks it without
	 * locking.
	 */
	static ContactImageRepoV110 sInstance = null;
	/**
	 * The context passed to the first getInstance call. Later calls reuse this instance and ignore
	 * their own context argument.
	 */
	private final Context mContext;
	private static final String TAG = "ContactImageRepoV110";
	private static final boolean DEBUG = false;
	
	private ContactImageRepoV110(Context context){
		mContext = context;
	}
	
	/**
	 * Returns the shared instance, creating it on the first call with the given context.
	 */
	public static ContactImageRepoV110 getInstance(Context ctx){
		if(sInstance == null){
			sInstance = new ContactImageRepoV110(ctx);
		}
		return sInstance;
	}
	
	/**
	 * Reads a JPEG file and wraps it as a new contact image. Passing a null image GUID means the
	 * database lookup is skipped and a fresh GUID is always created. Returns null if the file
	 * cannot be read.
	 */
	public WSContactImage makeContactImage(UUID contactGuid, int wsImageType, String jpegPath) {
		WSContactImage image = null;
		byte[] jpegRawData = null;
		try {
			jpegRawData = BitmapUtility.readFileToByteArray(new File(jpegPath));
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (jpegRawData != null) {
			image = makeContactImage(contactGuid, null, wsImageType, jpegRawData);
		}
		return image;
	}

	// For making a new WSContact image
	public WSContactImage makeContactImage(UUID contactGuid, UUID imageGuid, int wsImageType, byte[] jpegRawData) {
		Date currentDate = new Date();
		// A null imageGuid makes getContactImage return null right away, so that input always
		// leads to the build branch below.
		WSContactImage cntImg = getContactImage(imageGuid);
		if (cntImg == null) {
			cntImg = new WSContactImage();
			cntImg.Guid = new WSGuid();
			cntImg.ContactGuid = new WSGuid(contactGuid);
			cntImg.ImageType = wsImageType;
			cntImg.CreatedTimeUTC = WSDateTime.toWSDateUTC(currentDate);
			cntImg.ModifiedTimeUTC = WSDateTime.toWSDateUTC(currentDate);
			cntImg.UploadTimeUTC = WSDateTime.toWSDateUTC(currentDate);
			cntImg.RawData = Base64.encodeToString(jpegRawData, Base64.NO_WRAP);
			cntImg.ImageSubType = 2;
		}
		return cntImg;
	}
	
	/**
	 * Rejects a null contact GUID or empty JPEG bytes, and returns null when either ID string is
	 * not a valid UUID. Otherwise it builds or looks up the image and upserts its metadata row. No
	 * image file is written here.
	 */
	public WSContactImage makeAndSaveContactImage(String contactGuid, String imageID, int wsImageType, byte[] jpegRawData){
		WSContactImage cntImg = null;
		if(contactGuid == null || jpegRawData == null || jpegRawData.length == 0) return cntImg;
		log("makeAndSaveContactImage");
		UUID cntGuid;
		UUID imageGuid;
		try{
			cntGuid = UUID.fromString(contactGuid);
			imageGuid = UUID.fromString(imageID);
		}catch(IllegalArgumentException ex){
			return cntImg;
		}
	
		cntImg = makeContactImage(cntGuid, imageGuid, wsImageType, jpegRawData);
		// Writes the image's own GUID, which is the stored one when the row already existed, so
		// the upsert replaces that row instead of adding a second one.
		saveImageInfo(cntImg.Guid.toGuid(), cntGuid, wsImageType, 
					  cntImg.CreatedTimeUTC.toString(), cntImg.ModifiedTimeUTC.toString(),
					  cntImg.SHA1, cntImg.RowVersion);		
		return cntImg;
	}
	
	/**
	 * Writes one card image file and its metadata row from a card model. imageType must be one of
	 * the three file suffixes: "Front.jpg" gives type 1 from the front recognition image,
	 * "Back.jpg" gives type 2 from the rear image, and "Photo.jpg" gives type 0 from the photo.
	 */
	public boolean createImage(WCXF_CardModel aCardModel, String imageType) {
		log("createImage");
		boolean blResult = false;
		
		String getFileName = "";
		byte[] imageBytes = null;
		int wsImageType = 0;
		if( imageType.equals("Front.jpg")){
			getFileName = aCardModel.mWCCardInfo.mCardID + "Front.jpg";
			imageBytes = aCardModel.mWCCardRecogInfo.mCardImageFront;
			wsImageType = 1;
		}else if (imageType.equals("Back.jpg")){
			getFileName = aCardModel.mWCCardInfo.mCardID + "Back.jpg";
			imageBytes = aCardModel.mWCCardRecogInfo.mCardImageRear;
			wsImageType = 2;
		}else if (imageType.equals("Photo.jpg")){
			getFileName = aCardModel.mWCCardInfo.mCardID + "Photo.jpg";
			imageBytes = aCardModel.mWCCardInfo.mPhotoImage;
			wsImageType = 0;
		}
		// Reuses the image GUID the model already lists for this type, so that saving again keeps
		// the same row.
		String imgID = getImageID(aCardModel, wsImageType);
		UUID imageID = null;
		if (imgID != null) {
			try {
				imageID = UUID.fromString(imgID);
			} catch (IllegalArgumentException e) {
				// an invalid stored ID is treated as no ID
			}
		}
		
		CommonUtility.writeImageFile(mContext, getFileName, imageBytes);
		
		// The card ID must parse as a UUID. Unlike the image ID above, a bad value here is not
		// caught.
		UUID contactGuid = UUID.fromString(aCardModel.mWCCardInfo.mCardID);
		WSContactImage cntImg = makeContactImage(contactGuid, imageID, wsImageType, imageBytes);
		// When the image has no row version yet, it takes one from the model's image infos of the
		// same type. The loop does not stop at a match, so the last non-null match wins.
		if (cntImg.RowVersion == null || cntImg.RowVersion.length() == 0) {
			for(WSContactImageInfo info : aCardModel.mWSImageInfos){
				if (info.ImageType == wsImageType && info.RowVersion != null) {
					cntImg.RowVersion = info.RowVersion;
				}
			}
		}
		saveImageInfo(cntImg.Guid.toGuid(), contactGuid, wsImageType, cntImg.CreatedTimeUTC.toString(), cntImg.ModifiedTimeUTC.toString(),
					  cntImg.SHA1, cntImg.RowVersion);
		
		return blResult;
	}
	
	/**
	 * Returns the GUID string of the first info in the model whose type matches, or null when none
	 * does, including when the list is empty.
	 */
	public String getImageID(WCXF_CardModel model, int imageType){
		String imageID = null;
		List<WSContactImageInfo> infos = model.mWSImageInfos;
		for(WSContactImageInfo info : infos){
			if (info.ImageType == imageType) {
				return info.Guid.Guid;
			}
		}
		return imageID;
	}
	
	/**
	 * Rebuilds a full contact image from its WCImage row, or returns null if the GUID is null, the
	 * database is unavailable or no row matches. Columns are read by position in the order of
	 * cols, so both must change together.
	 */
	public WSContactImage getContactImage(UUID imageGuid){
		WSContactImage cntImg = null;
		if(imageGuid == null) return cntImg;
		
		SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, false);
		if(mySQL != null){
			String[] cols = {"ImageID", "CardID", "ImageType", "CreatedTime", "ModifiedTime", "SHA1", "RowVersion"};
			Cursor cursor = mySQL.query("WCImage", cols, "ImageID=?", new String[]{imageGuid.toString()}, null,  null, null);
			if(cursor.moveToNext()){
				cntImg = new WSContactImage();
				cntImg.Guid = new WSGuid(imageGuid);
				cntImg.ContactGuid = new WSGuid(cursor.getString(1));
				cntImg.ImageType = cursor.getInt(2);
				cntImg.CreatedTimeUTC = WSDateTime.utcFromString(cursor.getString(3));
				cntImg.ModifiedTimeUTC = WSDateTime.utcFromString(cursor.getString(4));
				// The payload is not stored in the row. It is read from the image file located by
				// card ID and type, not by image GUID.
				cntImg.RawData = readContactImageBase64(cntImg.ContactGuid.Guid, cntImg.ImageType);
				cntImg.SHA1 = cursor.getString(5);
				cntImg.RowVersion = cursor.getString(6);
				log("cntImg.ContactGuid : "+cntImg.ContactGuid.Guid);
			}
			if(cursor != null) cursor.close();
		}
		return cntImg;
	}
	
	/**
	 * Lists card ID, image GUID, type and SHA1 for front images only (ImageType=1), ordered by
	 * card ID. Returns null if the database cannot be opened.
	 */
	public List<WSContactImageInfo> getFrontContactImageInfos(){		
		List<WSContactImageInfo> getImageInfo = new ArrayList<WSContactImageInfo>();		
		SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, false);		
		if(mySQL != null){			
			String[] cols = {"CardID", "ImageID", "ImageType", "SHA1"};			
			// The loop's bound is the row count of the whole table, not only of front images.
			long number = DatabaseUtils.longForQuery(mySQL, "SELECT COUNT(*) FROM WCImage",null);			
			int offset = 0;			
			int pageSize = 3000;			
			// read in pages of pageSize rows
			while(offset < number){				
				// The limit argument takes the form "offset , count". For example, with 7000 rows
				// the loop queries "0 , 3000", "3000 , 3000" and "6000 , 3000", then stops because
				// the offset reaches 9000.
				Cursor cursor = mySQL.query(false, "WCImage", cols, "ImageType=1", null, null, null, "CardID ASC", offset +" , "+pageSize);						
				while(cursor.moveToNext()){					
					int contactGuidIndex = cursor.getColumnIndex("CardID");					
					int imageTypeIndex   = cursor.getColumnIndex("ImageType");					
					int SHA1Index        = cursor.getColumnIndex("SHA1");					
					int imageGuidIndex   = cursor.getColumnIndex("ImageID");					
					WSContactImageInfo imgInfo = new WSContactImageInfo();					
					imgInfo.ContactGuid = new WSGuid(cursor.getString(contactGuidIndex));					
					imgInfo.Guid        = new WSGuid(cursor.getString(imageGuidIndex));					
					imgInfo.ImageType   = cursor.getInt(imageTypeIndex);		
					imgInfo.SHA1        = cursor.getString(SHA1Index);									
					getImageInfo.add(imgInfo);				
					}				
				offset += pageSize;								
				if(cursor != null) cursor.close();			
				}		
			}else{			
				getImageInfo = null;		
				}		
		return getImageInfo;	
		}
	
	/**
	 * Same paged read as getFrontContactImageInfos, but over every image type. Rows marked deleted
	 * are included, because IsDelete is not filtered.
	 */
	public List<WSContactImageInfo> getAllContactImageInfos(){
		List<WSContactImageInfo> getImageInfo = new ArrayList<WSContactImageInfo>();
		SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, false);
		if(mySQL != null){
			String[] cols = {"CardID", "ImageID", "ImageType", "SHA1"};
			long number = DatabaseUtils.longForQuery(mySQL, "SELECT COUNT(*) FROM WCImage",null);
			
			int offset = 0;
			int pageSize = 3000;
			// Rows are read 3000 at a time, each page with its own cursor that is closed before
			// the next query. A table of 3000 rows takes one pass, and 3001 rows take two.
			while(offset < number){
				Cursor cursor = mySQL.query(false, "WCImage", cols, null, null, null, null, "CardID ASC", offset +" , "+pageSize);
			
				while(cursor.moveToNext()){
					int contactGuidIndex = cursor.getColumnIndex("CardID");
					int imageTypeIndex   = cursor.getColumnIndex("ImageType");
					int SHA1Index        = cursor.getColumnIndex("SHA1");
					int imageGuidIndex   = cursor.getColumnIndex("ImageID");
					
					WSContactImageInfo imgInfo = new WSContactImageInfo();
					imgInfo.ContactGuid = new WSGuid(cursor.getString(contactGuidIndex));
					imgInfo.Guid        = new WSGuid(cursor.getString(imageGuidIndex));
					imgInfo.ImageType   = cursor.getInt(imageTypeIndex);
					imgInfo.SHA1        = cursor.getString(SHA1Index);
					
					getImageInfo.add(imgInfo);
				}
				offset += pageSize;
				
				if(cursor != null) cursor.close();
			}
		}else{
			getImageInfo = null;
		}
		return getImageInfo;
	}
	
	/**
	 * Returns every image row of one card as infos with times and row version, or null when the
	 * database is unavailable. An empty list means the card has no rows. Soft-deleted rows are
	 * included.
	 */
	public List<WSContactImageInfo> getContactImageInfos(UUID contactGuid, int frontRecogLang, int rearRecogLang){
		List<WSContactImageInfo> getImageInfo = null;
		// query directly from image info
		SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, false);
		if(mySQL != null){
			String[] cols = {"ImageID", "CardID", "ImageType", "CreatedTime", "ModifiedTime", "SHA1", "RowVersion"};
			Cursor cursor = mySQL.query("WCImage", cols, "CardID=?", new String[]{contactGuid.toString()}, null,  null, null);
			getImageInfo = new ArrayList<WSContactImageInfo>();
			while(cursor.moveToNext()){
				int guidIndex = cursor.getColumnIndex("ImageID");
				int contactGuidIndex = cursor.getColumnIndex("CardID");
				int imageTypeIndex = cursor.getColumnIndex("ImageType");
				int createdTimeIndex = cursor.getColumnIndex("CreatedTime");
				int modifiedTimeIndex = cursor.getColumnIndex("ModifiedTime");
				int SHA1Index = cursor.getColumnIndex("SHA1");
				int rowVersionIndex = cursor.getColumnIndex("RowVersion");
				
				WSContactImageInfo imgInfo = new WSContactImageInfo();
				imgInfo.Guid = new WSGuid(cursor.getString(guidIndex));
				imgInfo.ContactGuid = new WSGuid(cursor.getString(contactGuidIndex));
				imgInfo.ImageType = cursor.getInt(imageTypeIndex);
				imgInfo.CreatedTimeUTC = WSDateTime.utcFromString(cursor.getString(createdTimeIndex));
				imgInfo.ModifiedTimeUTC = WSDateTime.utcFromString(cursor.getString(modifiedTimeIndex));
				// Only front (1) and back (2) images get a recognition language. A photo keeps the
				// field's default value.
				if ( imgInfo.ImageType == 1)
				imgInfo.RecognizeLanguage = frontRecogLang;
				else if(imgInfo.ImageType == 2)
				imgInfo.RecognizeLanguage = rearRecogLang;
				imgInfo.SHA1 = cursor.getString(SHA1Index);
				imgInfo.RowVersion = cursor.getString(rowVersionIndex);
				getImageInfo.add(imgInfo);
			}
			if(cursor != null) cursor.close();
		}else{
			getImageInfo = null;
		}
		return getImageInfo;
	}
	
	/**
	 * Looks up one image row by GUID, with the same fields as getContactImageInfos but no
	 * recognition language. Returns null if there is no match or no database.
	 */
	public WSContactImageInfo getContactImageInfo(UUID imageGuid) {
		WSContactImageInfo info = null;
		SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, false);
		if(mySQL != null){
			String[] cols = {"ImageID", "CardID", "ImageType", "CreatedTime", "ModifiedTime", "SHA1", "RowVersion"};
			Cursor cursor = mySQL.query("WCImage", cols, "ImageID=?", new String[]{imageGuid.toString()}, null, null, null);
			if(cursor.moveToNext()){
				int guidIndex = cursor.getColumnIndex("ImageID");
				int contactGuidIndex = cursor.getColumnIndex("CardID");
				int imageTypeIndex = cursor.getColumnIndex("ImageType");
				int createdTimeIndex = cursor.getColumnIndex("CreatedTime");
				int modifiedTimeIndex = cursor.getColumnIndex("ModifiedTime");
				int SHA1Index = cursor.getColumnIndex("SHA1");
				int rowVersionIndex = cursor.getColumnIndex("RowVersion");
				
				info = new WSContactImageInfo();
				info.Guid = new WSGuid(cursor.getString(guidIndex));
				info.ContactGuid = new WSGuid(cursor.getString(contactGuidIndex));
				info.ImageType = cursor.getInt(imageTypeIndex);
				info.CreatedTimeUTC = WSDateTime.utcFromString(cursor.getString(createdTimeIndex));
				info.ModifiedTimeUTC = WSDateTime.utcFromString(cursor.getString(modifiedTimeIndex));
				info.SHA1 = cursor.getString(SHA1Index);
				info.RowVersion = cursor.getString(rowVersionIndex);
			}
			if(cursor != null) cursor.close();
		}
		return info;
	}
	
    /**
     * Returns the file's contents as Base64. What it gives for a missing file, or for the empty
     * path of an unknown type, depends on BitmapUtility.
     */
    public String readContactImageBase64(String cardID, int wsImageType) {
		String imagePath = getContactImagePath(cardID, wsImageType);
		return BitmapUtility.readFileToBase64(imagePath);
	}

	/**
	 * Builds the image file path from card ID and type. For example, card ID "abc" with type 1
	 * gives the storage directory, then a separator, then "abcFront.jpg". Any type other than 0, 1
	 * or 2 gives an empty string.
	 */
	public String getContactImagePath(String cardID, int wsImageType) {
		String filePath = "";
		switch (wsImageType) {
		case 0:
			filePath = CommonUtility.getStorageCardDirectory(mContext) + File.separator + cardID
					+ "Photo.jpg";
			break;
		case 1:
			filePath = CommonUtility.getStorageCardDirectory(mContext) + File.separator + cardID
					+ "Front.jpg";
			break;
		case 2:
			filePath = CommonUtility.getStorageCardDirectory(mContext) + File.separator + cardID
					+ "Back.jpg";
			break;
		default:
			break;
		}
		return filePath;
	}
	
	/**
	 * Upserts one metadata row from UUIDs. CONFLICT_REPLACE deletes any row that breaks a table
	 * constraint and inserts this one. IsDelete is always written as 0, so saving again clears an
	 * earlier soft-delete mark. Nothing happens if the database cannot be opened for writing.
	 */
	public void saveImageInfo(UUID imgGuid, UUID cardGuid, int imgType, String createdTime, String modifiedTime
			, String SHA1, String rowVersion){
		SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);
		if(mySQL != null){
			ContentValues values = new ContentValues();
			values.put("ImageID", imgGuid.toString());
			values.put("CardID", cardGuid.toString());
			values.put("ImageType", imgType);
			values.put("CreatedTime", createdTime);
			values.put("ModifiedTime", modifiedTime);
			values.put("IsDelete", 0);
			values.put("SHA1", SHA1);
			values.put("RowVersion", rowVersion);
			mySQL.insertWithOnConflict("WCImage", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}
	
	 
	 /**
	  * Same upsert as the UUID overload, but the IDs are stored exactly as given, without parsing
	  * or normalising.
	  */
	 public void saveImageInfo(String imgGuid, String cardGuid, int imgType, String createdTime, String modifiedTime
			, String  SHA1, String rowVersion)
	                                   
{

		SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);
		if(mySQL != null){
			ContentValues values = new ContentValues();
			values.put("ImageID", imgGuid); 
			values.put("CardID", cardGuid);
			values.put("ImageType", imgType);
			values.put("CreatedTime", createdTime);
			values.put("ModifiedTime", modifiedTime);
			values.put("IsDelete", 0);
			values.put("SHA1", SHA1);
			values.put("RowVersion", rowVersion);
			mySQL.insertWithOnConflict("WCImage", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}
	 
	
	/**
	 * Same upsert, taking every column from a contact image. Its GUIDs and both timestamps must be
	 * non-null, because they are dereferenced.
	 */
	public void saveImageInfo(WSContactImage contactImage) {
		SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);
		if (mySQL != null) {
			ContentValues values = new ContentValues();
			values.put("ImageID", contactImage.Guid.Guid);
			values.put("CardID", contactImage.ContactGuid.Guid);
			values.put("ImageType", contactImage.ImageType);
			values.put("CreatedTime", contactImage.CreatedTimeUTC.toString());
			values.put("ModifiedTime", contactImage.ModifiedTimeUTC.toString());
			values.put("IsDelete", 0);
			values.put("SHA1", contactImage.SHA1);
			values.put("RowVersion", contactImage.RowVersion);
			mySQL.insertWithOnConflict("WCImage", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}
	
	/**
	 * Walks the model's image infos, writing each one's image bytes to its file and then upserting
	 * its row. It returns true as soon as one image is saved, so infos after that one in the list
	 * are not processed. Infos with no bytes, an unknown type or a failed file write are skipped.
	 */
	public boolean saveContactImage(WCXF_CardModel ptrCardModel)
	{
		log("saveContactImage");
		boolean blnRet = false;
		
		String wsContactGuid = ptrCardModel.mWCCardInfo.mCardID;
		for(WSContactImageInfo imageInfo : ptrCardModel.mWSImageInfos){
			log("imageInfo.ImageType = " + imageInfo.ImageType);
			log("imageInfo.ImageType = " + imageInfo.ImageType);
			
			byte[] imgBytes = null;
			String getSaveFileName = "";
			
			if (imageInfo.ImageType == 1) {
				getSaveFileName = wsContactGuid + "Front.jpg";
				imgBytes = ptrCardModel.mWCCardRecogInfo.mCardImageFront;
			} else if (imageInfo.ImageType == 2) {
				getSaveFileName = wsContactGuid + "Back.jpg";
				imgBytes = ptrCardModel.mWCCardRecogInfo.mCardImageRear;
			} else if (imageInfo.ImageType == 0) {
				getSaveFileName = wsContactGuid + "Photo.jpg";
				imgBytes = ptrCardModel.mWCCardInfo.mPhotoImage;
			}
			// The row is saved only after the file write succeeds, so a failed write never leaves
			// a row without its file.
			if (imgBytes != null && getSaveFileName.length() > 0 && CommonUtility.writeImageFile(mContext, getSaveFileName, imgBytes)) {
				saveImageInfo(imageInfo.Guid.toGuid(), UUID.fromString(wsContactGuid), imageInfo.ImageType, 
							  imageInfo.CreatedTimeUTC.toString(), imageInfo.ModifiedTimeUTC.toString(),
							  imageInfo.SHA1, imageInfo.RowVersion);
				blnRet = true;
				break;
			}
		}
		
		return blnRet;
	}
	
	/**
	 * Saves a downloaded image, but only for a contact that ContactRepo already has. An unknown
	 * type, or a failed file write, returns false and writes no row.
	 */
	public boolean saveContactImage(WSContactImage wsCntImg){
		boolean result = false;
		UUID wsCntGuid = wsCntImg.ContactGuid.toGuid();
		ContactRepo cntRepo = ContactRepo.getInstance(mContext);
		
		if(cntRepo.isContactExist(wsCntGuid)){
			// Decodes with the same NO_WRAP flag that makeContactImage uses to encode.
			byte[] imgBytes = Base64.decode(wsCntImg.RawData, Base64.NO_WRAP);
			
			String getSaveFileName    = "";
			
			switch (wsCntImg.ImageType) {
			case 0:
				getSaveFileName = wsCntGuid.toString() + "Photo.jpg";
				break;
			case 1:
				getSaveFileName = wsCntGuid.toString() + "Front.jpg";
				break;
			case 2:
				getSaveFileName = wsCntGuid.toString() + "Back.jpg";
				break;

			default:
				break;
			}
			
			if(getSaveFileName.length() > 0 && CommonUtility.writeImageFile(mContext, getSaveFileName, imgBytes)){
				saveImageInfo(wsCntImg.Guid.toGuid(), wsCntGuid, wsCntImg.ImageType, 
						  wsCntImg.CreatedTimeUTC.toString(), wsCntImg.ModifiedTimeUTC.toString(),
							  wsCntImg.SHA1, wsCntImg.RowVersion);
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Deletes the card's file of this type, then hard-deletes its WCImage rows. If the file
	 * deletion throws, it returns false before touching the database. It returns true only when at
	 * least one row existed to delete.
	 */
	public boolean deleteImage(String cardId, int imgType){
		try {
			CommonUtility.deletePhotoImageFile(mContext, cardId, imgType);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);
		boolean result = false;
		if(mySQL != null){
			final String[] cols = {"ImageID"}; 
			// The query only checks that a row exists. The delete below uses the same conditions
			// and removes every matching row.
			Cursor cursor = mySQL.query("WCImage", cols, "CardID=? AND ImageType=?", new String[]{cardId, String.valueOf(imgType)}, null,  null, null);
			if(cursor.moveToNext()){
				mySQL.delete("WCImage", "CardID=? AND ImageType=?", new String[]{cardId, String.valueOf(imgType)});
				result = true;
			}
			if(cursor != null) cursor.close();
		}
		return result;
	}
	
	/**
	 * Soft-deletes one image. It finds the image's card and type by GUID, deletes the matching
	 * file, and then sets IsDelete to 1 on the row instead of removing it. It returns false when
	 * the row is missing, the file deletion throws, or no row is updated.
	 */
	public boolean removeContactImage(WSGuid imageEntryGuid){
		WSContactImageInfo imgInfo = getContactImageInfoType(imageEntryGuid.toGuid());
		boolean result = false;
		if (imgInfo == null)
		{
			return result;			
		}
		else
		{
			result = true;
		}
		
		try {
			// The three image kinds use different file helpers: the boolean picks front (true) or
			// back (false), and the photo has its own call.
			switch (imgInfo.ImageType) {
			case 1:
				CommonUtility.deleteImageFile(mContext, imgInfo.ContactGuid.Guid, true);
				break;
			case 2:
				CommonUtility.deleteImageFile(mContext, imgInfo.ContactGuid.Guid, false);
				break;
			case 0:
				CommonUtility.deletePhotoImageFile(mContext, imgInfo.ContactGuid.Guid);
				break;
			default:
				break;
			}
		} catch (IOException e) {
			result = false;
			e.printStackTrace();
		}
		
		if (result) result = markContactImageInfoDelete(imageEntryGuid.toGuid());

		return result;
	}
	
	/**
	 * Sets IsDelete to 1 on the row with this GUID. It returns false when no row matched or the
	 * database is unavailable.
	 */
	public boolean markContactImageInfoDelete(UUID guid)
	{
		boolean result = true;
		SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);
		if(mySQL != null)
		{
			ContentValues v = new ContentValues();
			v.put("IsDelete", 1);
			int counts = mySQL.update("WCImage", v, "ImageID=?", new String[]{guid.toString()});
			if (counts <= 0) result = false;
		}
		else{
			result = false;
		}
		return result;
	}
	
	/**
	 * Hard-deletes the row with this GUID. It returns false when nothing was deleted.
	 */
	public boolean removeContactImageInfo(UUID guid)
	{
		boolean result = true;		
		SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);
		if(mySQL != null){
			int deleteCounts = mySQL.delete("WCImage", "ImageID=?", new String[]{guid.toString()});
			if(deleteCounts <= 0){
				result = false;
			}
		}else{
			result = false;
		}
		return result;
	}
	
	/**
	 * A light lookup that reads only the card ID and type of an image, which is what
	 * removeContactImage needs to find the file. Returns null when there is no match.
	 */
	public WSContactImageInfo getContactImageInfoType(UUID imageGuid)
	{
		WSContactImageInfo info = null;
		SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);
		if(mySQL != null){
			String[] cols = {"CardID", "ImageType"};
			Cursor cursor = mySQL.query("WCImage", cols, "ImageID=?", new String[]{imageGuid.toString()}, null, null, null);
			if(cursor.moveToNext()){
				info = new WSContactImageInfo();
				info.ContactGuid = new WSGuid(cursor.getString(0));
				info.ImageType = cursor.getInt(1);
			}
			if(cursor != null) cursor.close();
		}
		return info;
	}
	
	/**
	 * Returns the card UUID stored for an image, or null. A stored card ID that is not a valid
	 * UUID makes UUID.fromString throw.
	 */
	public UUID getContactGuidByImageGuid(UUID guid){
		UUID result = null;
		SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);
		if(mySQL != null){
			String[] cols = {"CardID"};
			Cursor cursor = mySQL.query("WCImage", cols, "ImageID=?", new String[]{guid.toString()}, null, null, null);
			if(cursor.moveToNext()){
				result = UUID.fromString(cursor.getString(0));
			}
			if(cursor != null) cursor.close();
		}
		return result;
	}
	
	/**
	 * Deletes all three image files of a card, and only if none of those calls throws does it
	 * hard-delete every WCImage row of the card. A null card ID returns false. So does a card that
	 * has no rows, because the row delete then reports a count of zero.
	 */
	public boolean removeContactImageDel(String cardID){
		boolean result = false;
		if (cardID != null){
			WSGuid wsGuid = new WSGuid(cardID);
			result = true;			
			try {
				CommonUtility.deleteImageFile(mContext, wsGuid.Guid, true);
				CommonUtility.deleteImageFile(mContext, wsGuid.Guid, false);
				CommonUtility.deletePhotoImageFile(mContext, wsGuid.Guid);
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
				log("removeContactImageDel image failed ioexception");
			}
			if (result){
				result = removeContactImageInfoByCardID(wsGuid.toGuid());
			}
		}
		return result;
	}
	
	/**
	 * Hard-deletes every row of the card. It returns true only if at least one row was removed.
	 */
	public boolean removeContactImageInfoByCardID(UUID guid){
		boolean result = true;		
		SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);
		if(mySQL != null){
			int deleteCounts = mySQL.delete("WCImage", "CardID=?", new String[]{guid.toString()});
			log("removeContactImageInfoByCardID deleteCounts : "+deleteCounts);
			if(deleteCounts <= 0){
				result = false;
			}
		}else{
			result = false;
		}
		return result;
	}
	
	
	/**
	 * Writes debug output only when DEBUG is true. With the constant set to false, these calls do
	 * nothing.
	 */
	private void log(String msg){
		if(DEBUG){
			Log.d(TAG, msg);
		}
	}
}
