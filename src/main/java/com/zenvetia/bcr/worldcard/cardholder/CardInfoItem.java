/*
 * Holds one card's list data: its ID, name parts, company, section letter and title, category and
 * image IDs, sync flags and an optional bitmap. The package comparators order these items by
 * letter, display name or company, while the item's own compare and compareTo order by card ID
 * alone. Image details gather in a list created on first use by addCardImageInfo. Once set, the
 * bitmap is freed by recycleBitmap, and getCardBitmap hides a recycled one.
 */
package com.zenvetia.bcr.worldcard.cardholder;

import android.graphics.Bitmap;

import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;

import java.util.ArrayList;
import java.util.Comparator;

public class CardInfoItem implements Comparable<CardInfoItem>, Comparator<CardInfoItem> {
	private String mCardID;
	private String mSectionTitle;
	private String mLetter;
	private String mDisplayName;
	private String mMiddleName;
	private String mFirstName;
	private String mLastName;
	private String mCompany;
	private Bitmap mCardImage;
	private boolean mIsSeparation = false;
	private int mThumbnailType;
	private boolean mIsCardImageExist = false;
	private boolean mIsUnverified = false;
	private boolean mIsSynchronized;
	private boolean mIsUploading;
	private String mCategoryID;
	private String mDisplayImageID;
	private String mToPublicCategoryID;
	private String mRowVersion;
	private String mSHA1;

    /**
     * Stays null until the first addCardImageInfo call.
     */
    private ArrayList<CardImageInfo> mCardImageInfos;

	public CardInfoItem(String aCardID) {
		mCardID = aCardID;
	}
	
	public CardInfoItem(String aCardID, String aLetter, String aDisplayName, 
			String aFirstName, String aMiddleName, String aLastName,
			String aCompany, String aSectionTitle, boolean aIsSeparation, boolean aIsSynchronized) {
		
		mCardID = aCardID;
		mLetter = aLetter;
		mDisplayName = aDisplayName;
        mFirstName = aFirstName;
        mMiddleName = aMiddleName;
        mLastName = aLastName;
		mCompany = aCompany;
		mIsSeparation = aIsSeparation;
		mSectionTitle = aSectionTitle;
		mCardImage = null;
		mIsSynchronized = aIsSynchronized;
	}
	
	/** Clean the bitmap we have */
	public void recycleBitmap() {
		if(mCardImage != null) {
			mCardImage.recycle();
			mCardImage = null;
		}
	}
	
	public String getCardID() {
		return mCardID;
	}
	
	public void setCardID(String cardID) {
		mCardID = cardID;
	}
	
	public void setCardBitmap(Bitmap aBitmap) {
		mCardImage = aBitmap;
	}
	
	public Bitmap getCardBitmap() {
		// A bitmap recycled elsewhere after being set is reported as absent, so callers only get
		// one that can still be drawn.
		if (mCardImage == null || mCardImage.isRecycled())
			return null;
		return mCardImage;
	}
	
	public String getSectionTitle() {
		return mSectionTitle;
	}
	
	public String getLetter() {
		return mLetter;
	}
	
	public String getDisplayName() {
		return mDisplayName;
	}

	public void setDisplayName(String aDisplayName) {
		mDisplayName = aDisplayName;
	}

    /**
     * Builds the name from the first, middle and last name fields through WCXF_Utility rather than
     * from the stored display name, so setDisplayName does not change this result.
     */
    public String getDisplayName(int aWestNameType, int aEastNameType) {
        return WCXF_Utility.getCombinedName(mFirstName, mMiddleName, mLastName, aWestNameType, aEastNameType);
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String aFirstName) {
        mFirstName = aFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String aLastName) {
        mLastName = aLastName;
    }

	public String getCompany() {
		return mCompany;
	}
	
	public void setCompany(String aCompany) {
		mCompany = aCompany;
	}
	
	public boolean getIsSeparation() {
		return mIsSeparation;
	}
	
	public void setThumbnailType(int aImageType) {
		mThumbnailType = aImageType;
	}
	
	public int getThumbnailType() {
		return mThumbnailType;
	}
	
	public boolean isCardImageExist() {
		return mIsCardImageExist;
	}
	
	public boolean setCardImageExist(boolean aIsCardImage) {
		return mIsCardImageExist = aIsCardImage;
	}

	public void setIsUnverified(boolean aIsUnverified) {
		mIsUnverified = aIsUnverified;
	}
	
	public boolean getIsUnverified() {
		return mIsUnverified;
	}

	public void setSHA1(String sha1) {
		mSHA1 = sha1;
	}
	
	public String getSHA1() {
		return mSHA1;
	}

	public void setRowVersion(String rowVersion) {
		mRowVersion = rowVersion;
	}
	
	public String getRowVersion() {
		return mRowVersion;
	}

	public void setCategoryID(String aCategoryID) {
		mCategoryID = aCategoryID;
	}
	
	public String getCategoryID() {
		return mCategoryID;
	}
	
	public String getToPublicCategoryID() {
		return mToPublicCategoryID;
	}
	
	public void setDisplayImageID(String imageID) {
		mDisplayImageID = imageID;
	}
	
	public String getDisplayImageID() {
		return mDisplayImageID;
	}

    public void addCardImageInfo(int imageType, String imageId, String sha1) {
	    // The list is created before the input checks, so after any call, even a rejected one,
	    // getImageInfos returns a non-null list, possibly empty.
	    if (mCardImageInfos == null)
	        mCardImageInfos = new ArrayList<CardImageInfo>();

		// An entry needs both a non-empty image ID and a non-empty SHA-1, or nothing is added;
		// duplicates are not checked.
		if (imageId== null || imageId.length() == 0)
			return;

		if (sha1 == null || sha1.length() == 0)
			return;

        CardImageInfo info = new CardImageInfo();
        info.imageType = imageType;
        info.imageId = imageId;
        info.mSHA1 = sha1;
        mCardImageInfos.add(info);
    }

    /**
     * Returns the field itself, so changes to it change this item; null if addCardImageInfo was
     * never called.
     */
    public ArrayList<CardImageInfo> getImageInfos() {
	    return mCardImageInfos;
    }

	public class CardImageInfo {
        public int imageType;
        public String imageId;
        public String mSHA1;
    }
	
	public boolean isSynchronized() {
		return mIsSynchronized;
	}
	
	public void setIsSynchronized(boolean isSynchronized) {
		mIsSynchronized = isSynchronized;
	}
	
	public void setIsUploading(boolean isUploading) {
		mIsUploading = isUploading;
	}
	
	public boolean isUploading() {
		return mIsUploading;
	}

	@Override
	public int compare(CardInfoItem object1, CardInfoItem object2) {
		return object1.getCardID().compareTo(object2.getCardID());
	}
	
	@Override
	public int compareTo(CardInfoItem aItem) {
		// Uses natural String order on the ID, matching compare; for example "A10" sorts before
		// "A9" since '1' is less than '9'.
		return mCardID.compareTo(aItem.getCardID());
	}
}
