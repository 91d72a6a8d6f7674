/*
 * Holds the data of one business card as public fields, read and written directly: recognition
 * data and images in WCCardRecogInfo, identity, names, times and groups in WCCardInfo, an ordered
 * list of WCCardField, plus image info objects and a change status per image side. The card ID is
 * set at construction. clear() and the two init() methods reset the nested objects in place. Apart
 * from WCImageModifiedStatus, the nested classes are inner classes, so their instances are created
 * through an existing model, as in model.new WCCardField().
 */
package com.zenvetia.bcr.worldcard.wcxf;

import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSContactImageInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.UUID;

public class WCXF_CardModel {

	/**
	 * Holds one of the WCImageModifiedStatus constants; clear() does not reset it, and neither
	 * does it reset the rear status below.
	 */
	public int mFrontImageModifiedStatus = WCImageModifiedStatus.Image_No_Change; // image modified status
	public int mRearImageModifiedStatus = WCImageModifiedStatus.Image_No_Change;

	public boolean mIsDuplicate = false;

	/**
	 * Created once with the model; clear() resets it in place through init() rather than replacing
	 * it, so references to it held elsewhere keep seeing the current data.
	 */
	public WCCardRecogInfo mWCCardRecogInfo = new WCCardRecogInfo();

	public WCCardInfo mWCCardInfo = new WCCardInfo();

	public LinkedList<WCCardField> mWCCardField = new LinkedList<WCXF_CardModel.WCCardField>();

	/**
	 * clear() does not empty this list, nor does it reset mIsDuplicate.
	 */
	public ArrayList<WSContactImageInfo> mWSImageInfos = new ArrayList<WSContactImageInfo>();

	/**
	 * Gives every new model its own ID at once: UUID.toString() yields a 36-character string of
	 * five hyphen-separated hex groups.
	 */
	public WCXF_CardModel()
	{
		mWCCardInfo.mCardID = UUID.randomUUID().toString();
	}

	/**
	 * Stores the given ID without any check, so null or an empty string is kept as is.
	 */
	public WCXF_CardModel(String aCardID)
	{
		mWCCardInfo.mCardID = aCardID;
	}

	/**
	 * Because WCCardInfo.init() sets mCardID to an empty string, a cleared model has an empty card
	 * ID, not the one from its constructor, until a new one is assigned.
	 */
	public void clear() {
		mWCCardRecogInfo.init();
		mWCCardInfo.init();
		mWCCardField.clear();
	}

	/**
	 * Static, so the constants can be read without a model; they are plain ints, so the status
	 * fields accept any int.
	 */
	public static class WCImageModifiedStatus {
		public static final int Image_No_Change = 0; 	// card image is no change
		public static final int Image_Added = 1; 		// card image is add
		public static final int Image_Updated = 2; 		// card image is updated
	}

	/**
	 * Inner class, so each instance belongs to an enclosing model. init() restores most fields to
	 * their initial values, but mEsignature, mIsLinkMode, mJpegZoomSize, mSourceType, mSwitchSide
	 * and mImageProcessMode keep theirs.
	 */
	public class WCCardRecogInfo {
		public byte 	mBinaryBitmapFront[] = null;		//binary matrix
		public byte 	mBinaryBitmapRear[] = null;			//binary matrix
		public byte 	mCardImageFront[] = null;			//jpeg file in the form of binary array.
		public byte 	mCardImageRear[] = null;			//jpeg file in the form of binary array.
		public char 	mCardRecogFrontResult [] = null;	//UniCode result from card recognition process.
		public char 	mCardRecogRearResult [] = null;	//UniCode result from card recognition process.
		public char		mEsignature[] = null;				//Only for E-signature

		public int 		mCardTranslateLang = 0;
		public byte 		mCardImageFrontDirection = 0;     //referred to the system constant.
		public byte 		mCardImageRearDirection = 0;      //referred to the system constant.
		public int 		mCardImageFrontDegree = 0;			//0, 90, 180, 270
		public int 		mCardImageRearDegree = 0;			//0, 90, 180, 270
		public int 		mKerenlFrontRatio = 1;
		public int 		mKerenlRearRatio = 1;
		public boolean 	mIsFrontBinarize = false;			// Flag for binarization done or not
		public boolean 	mIsRearBinarize = false;			// Flag for binarization done or not
		public boolean 	mIsESignature = false;				// Only for E-signature
		public boolean  mIsLinkMode = false;
		public int  mIsJpegFormat = 1;
		public int  mJpegZoomSize = 1;						// 1:100%, 2:50%, 3:25%
		public int  mIsAuto = 1;							// 1:True (Default) 2:False
		public int  mBinaryZoomSizeFront = 1;				// 1:100%, 2:50%, 3:25%
		public int  mBinaryZoomSizeRear = 1;				// 1:100%, 2:50%, 3:25%
		public int  mCardImageFrontWidth = 0;
		public int  mCardImageFrontHeight = 0;
		public int  mCardImageBackWidth = 0;
		public int  mCardImageBackHeight = 0;
		public int  mCardImagePhotoWidth = 0;
		public int  mCardImagePhotoHeight = 0;
		
		/**
		 * Defaults to 3 here and in init(), like the same-named fields of WCCardInfo; the two
		 * copies are separate and this class does not keep them in step.
		 */
		public int mCardFrontRecogLang = 3;
		public int mCardRearRecogLang = 3;
		public int mSourceType = 1;
		public int mSwitchSide = 1; // 1: Yes, 2: No
		/**
		 * Starts at 0, which is neither of the values in its comment, and init() sets it back to
		 * 0.
		 */
		public int mCardSideCount = 0; // ( 1:one side, 2:two side )
		public int mImageProcessMode = 0;
		
		/**
		 * Only drops the references to the image and result arrays, so any array handed out
		 * earlier keeps its contents.
		 */
		public void init() {
			mBinaryBitmapFront = null;
			mBinaryBitmapRear = null;
			mCardImageFront = null;
			mCardImageRear = null;
			mCardRecogFrontResult = null;
			mCardRecogRearResult = null;
			mCardImageFrontDirection = 0;
			mCardImageRearDirection = 0;
			mCardImageFrontDegree = 0;
			mCardImageRearDegree = 0;
			mCardTranslateLang = 0;
			mKerenlFrontRatio = 1;
			mKerenlRearRatio = 1;
			mIsFrontBinarize = false;
			mIsRearBinarize = false;
			mIsESignature = false;
			mIsJpegFormat = 1;
			mIsAuto = 1;
			mBinaryZoomSizeFront = 1;
			mBinaryZoomSizeRear = 1;
			mCardImageFrontWidth = 0;
			mCardImageFrontHeight = 0;
			mCardImageBackWidth = 0;
			mCardImageBackHeight = 0;
			mCardImagePhotoWidth = 0;
			mCardImagePhotoHeight = 0;
			mCardFrontRecogLang = 3;
			mCardRearRecogLang = 3;
			mCardSideCount = 0;
		}
	}

	/**
	 * Inner class for the card's identity, display text, timestamps, sync state and groups;
	 * mCardID is the field that both model constructors set.
	 */
	public class WCCardInfo {
		public byte mPhotoImage[] = null;
		public int mPhotoDirection = 0; //referred to the system constant.

		public String mCardID = "";
		public String mEncodeCardID = "";
		public String mFileID = "";
		public String mDisplayName = "";
		public String mFirstName = "";
		public String mMiddleName = "";
		public String mLastName = "";
		public String mDisplayCompany = "";
		public String mDisplayAddress = "";
		public String mDisplayGPS = "";
		public String mFirstNameSectionTitle = "";
		public String mLastNameSectionTitle = "";
		public String mCompanySectionTitle = "";
		public String mCreateTime = "";
		public String mUploadTime = "";
		public String mModifiedTime = "";
		public String mRecognizedTime = "";
		public int	  mIsSync = 0;
		public String  mCategoryID = "";
		public String  mCategoryName = "";
		public String  mRowVersion = "";
		public long  mPermission = 0;
		public String  mFileCreateTime = "";
		public String  mFormatVersion = "";
		public String  mGenerator = "";
		public String  mSHA1 = "";
		public String mOwnerName = "";
		public int  mCardCount = 0;
		public int  mCardFrontRecogLang = 3;
		public int  mCardRearRecogLang = 3;
		public int  mSourceType = 1;
		public int  mFavoriteOrder = -1;
		public String  mDefaultGroupID = "1";
		public ArrayList<String> mGroupID = new ArrayList<String>();
		public boolean mIsGroupsDirty;

		/**
		 * mGroupID is emptied in place rather than replaced. mUploadTime, mIsSync, mCategoryID,
		 * mCategoryName, mRowVersion, mPermission, mSHA1, mSourceType, mDefaultGroupID and
		 * mIsGroupsDirty keep their values.
		 */
		public void init() {
			mGroupID.clear();
			mPhotoImage = null;
			mPhotoDirection = 0;
			mCardID = "";
			mEncodeCardID = "";
			mFileID = "";
			mDisplayName = "";
			mDisplayCompany = "";
			mDisplayAddress = "";
			mDisplayGPS = "";
			mFirstNameSectionTitle = "";
			mLastNameSectionTitle = "";
			mCompanySectionTitle = "";
			mFirstName = "";
			mMiddleName = "";
			mLastName = "";
			mCreateTime = "";
			mModifiedTime = "";
			mRecognizedTime = "";
			
			mFileCreateTime = "";
			mFormatVersion = "";
			mGenerator = "";
			
			mOwnerName = "";
			mCardCount = 0;
			mCardFrontRecogLang = 3;
			mCardRearRecogLang = 3;
			mFavoriteOrder = -1;
		}
	}

	/**
	 * Inner class for one field of a card. It has a type, subtype, source and order, a value with
	 * eleven extra data strings plus mDataSync1, and a box in mLeft, mTop, mRight and mBottom.
	 * mFieldID and the box start at -1, and mIsExport starts true. There is no init(), so reusing
	 * an instance means setting each field again.
	 */
	public class WCCardField {
		public String mCardID = "";
		public int mFieldID = -1;
		public int mFieldType;

		public int mFieldSubtype;
		public int mFieldSource = 0;
		/** The field's order among the card's fields of the same type. */
		public int mFieldOrder;
		public String mFieldValue = "";
		public String mData1 = "";
		public String mData2 = "";
		public String mData3 = "";
		public String mData4 = "";
		public String mData5 = "";
		public String mData6 = "";
		public String mData7 = "";
		public String mData8 = "";
		public String mData9 = "";
		public String mData10 = "";
		public String mData11 = "";
		public String mDataSync1 = "";
		public int mLeft = -1;
		public int mTop = -1;
		public int mRight = -1;
		public int mBottom = -1;
		public boolean mIsEnglish = false;
		public int  mValueType;
		public boolean mIsMain = false;
		public boolean mIsExpand = false;
		public boolean mIsExport = true;
		public boolean mIsRear = false;
	}

	/**
	 * mGroupID has no initializer and stays null until set, while the name starts as an empty
	 * string.
	 */
	public class WCGroup {
		public String	mGroupName = "";
		public String	mGroupID;
	}
}
