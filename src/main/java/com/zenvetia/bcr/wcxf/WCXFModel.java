/*
 * Holds the data for one header and one card record in memory, as a tree of plain holder classes
 * with public fields. Each holder's constructor creates its own empty strings, zeroed dates and
 * empty lists, so callers can append into the existing lists without null checks. Multi-valued
 * contact data is split by label into separate lists, for example work, home and other. clear()
 * runs from WCXFModel down through the header, the record and every nested holder, resetting
 * values in place so the same objects can be filled again. logAll() walks the same tree and writes
 * each value to the Android debug log.
 */
package com.zenvetia.bcr.wcxf;

import android.util.Log;

import java.util.ArrayList;

/**
 * Root of the model: one header, one card record, an image path and three file extensions. The
 * nested types are static, so callers can create them on their own and add them to the record's
 * lists.
 */
public class WCXFModel
{
	/**
	 * Bit values for which images a card has. Each constant is a single distinct bit, so they can
	 * be OR-ed into one int and tested with AND, e.g. FRONT | PHOTO = 0x5, and 0x5 & BACK == 0.
	 */
	public static final class IMAGE_FLAG
	{
		public static final int NONE  = 0x0;
		public static final int FRONT = 0x1;
		public static final int BACK  = 0x2;
		public static final int PHOTO = 0x4;
	}
	
	/**
	 * Date and time held as six separate ints with no time zone field. An all-zero value marks a
	 * date that was never set, and isValidDate() rejects it.
	 */
	public static class WCXFDate
	{
		public int mYear;
		public int mMonth;
		public int mDay;
		public int mHour;
		public int mMinute;
		public int mSecond;
		public WCXFDate()
		{
			mYear   = 0;
			mMonth  = 0;
			mDay    = 0;
			mHour   = 0;
			mMinute = 0;
			mSecond = 0;
		}
		/**
		 * Resets to the same all-zero state as the constructor. The object is reset in place
		 * rather than replaced, so any holder that refers to this instance sees the reset.
		 */
		public void clear()
		{
			mYear   = 0;
			mMonth  = 0;
			mDay    = 0;
			mHour   = 0;
			mMinute = 0;
			mSecond = 0;
		}
		/**
		 * Checks each field against a fixed range on its own. The month is not consulted, so the
		 * day bound is 31 for every month.
		 */
		public boolean isValidDate()
		{
			// The lower bound is the Unix epoch year, so a zeroed or cleared date (year 0) is
			// always invalid.
			if( mYear < 1970 )
				return false;
			if( mMonth < 1 || mMonth > 12 )
				return false;
			if( mDay < 1 || mDay > 31 )
				return false;
			// Hour, minute and second are zero-based and exclusive at the top, so 23:59:59 passes
			// and 24:00:00 fails.
			if( mHour < 0 || mHour >= 24 )
				return false;
			if( mMinute < 0 || mMinute >= 60 )
				return false;
			if( mSecond < 0 || mSecond >= 60 )
				return false;
			return true;
		}
		/**
		 * Builds a zero-padded timestamp with a literal trailing Z and does no time zone
		 * conversion. Example: year 2015, month 3, day 7, 9:05:00 gives "2015-03-07T09:05:00Z". An
		 * unset date gives "0000-00-00T00:00:00Z". %04d is only a minimum width, so a five-digit
		 * year prints in full.
		 */
		public String getDateString()
		{
			return String.format("%04d-%02d-%02dT%02d:%02d:%02dZ", mYear, mMonth, mDay, mHour, mMinute, mSecond);
		}
		/**
		 * Same padding as getDateString(), but with a space between date and time and no Z.
		 * Example: "2015-03-07 09:05:00".
		 */
		public String getDisplayDateString()
		{
			return String.format("%04d-%02d-%02d %02d:%02d:%02d", mYear, mMonth, mDay, mHour, mMinute, mSecond);
		}
	}

	/**
	 * File-level metadata: card count, format version, generator text, file ID and creation time.
	 * The constructor gives every field a non-null starting value.
	 */
	public static class WCXFHeaderInfo
	{
		public int mCardCount;
		public int mFormatVersion;
		public String mGenerator;
		public String mFileID;
		public WCXFDate mFileCreateTime;
		public WCXFHeaderInfo()
		{
			mCardCount      = 0;
			mFormatVersion  = 0;
			mGenerator      = new String();
			mFileID         = new String();
			mFileCreateTime = new WCXFDate();
		}
		/**
		 * Writes one line to the Android debug log under the tag "WCXFHeaderInfo".
		 */
		public void print(String aMsg)
		{
			Log.d("WCXFHeaderInfo", aMsg);
		}
		/**
		 * Logs every header field, one line each. The creation time goes through getDateString(),
		 * so an unset time shows as all zeros.
		 */
		public void logAll()
		{
			print("CardCount : "+mCardCount);
			print("FormatVersion : "+mFormatVersion);
			print("Generator : "+mGenerator);
			print("FileID : "+mFileID);
			print("FileCreateTime: "+mFileCreateTime.getDateString());
		}
		/**
		 * Resets the two ints to 0 and the strings to "", and clears the existing date object
		 * rather than replacing it. mFileCreateTime therefore stays the same non-null instance.
		 */
		public void clear()
		{
			mCardCount      = 0;
			mFormatVersion  = 0;
			mGenerator      = "";
			mFileID         = "";
			mFileCreateTime.clear();
		}
	}
	
	/**
	 * A single name entry; a record keeps these in a list and may hold several. There is no
	 * clear() here: entries are removed as a whole when the record's name list is cleared.
	 */
	public static class WCCardName
	{
		public String mFull;
		public String mFirst;
		public String mMiddle;
		public String mLast;
		public String mPhoneticFull;
		public String mPhoneticFirst;
		public String mPhoneticMiddle;
		public String mPhoneticLast;
		public String mPrefix;
		public String mSuffix;
		public WCCardName()
		{
			mFull           = new String();
			mFirst          = new String();
			mMiddle         = new String();
			mLast           = new String();
			mPhoneticFull   = new String();
			mPhoneticFirst  = new String();
			mPhoneticMiddle = new String();
			mPhoneticLast   = new String();
			mPrefix         = new String();
			mSuffix         = new String();
		}
	}

	/**
	 * A single company entry with name, phonetic form, department and job. Like WCCardName, it has
	 * no clear() and is dropped when the record's company list is cleared.
	 */
	public static class WCCardCompany
	{
		public String mName;
		public String mPhonetic;
		public String mDepartment;
		public String mJob;
		public WCCardCompany()
		{
			mName           = new String();
			mPhonetic       = new String();
			mDepartment     = new String();
			mJob            = new String();
		}
	}

	/**
	 * Phone numbers sorted into twelve lists by label. The same number can appear in more than one
	 * list, since nothing here checks for duplicates.
	 */
	public static class WCCardPhone
	{
		public ArrayList<String> mWorkArray;
		public ArrayList<String> mHomeArray;
		public ArrayList<String> mOtherArray;
		public ArrayList<String> mMobileArray;
		public ArrayList<String> mMainArray;
		public ArrayList<String> mPrimaryArray;
		public ArrayList<String> mGoogleVoiceArray;
		public ArrayList<String> mIPhoneArray;
		public ArrayList<String> mPagerArray;
		public ArrayList<String> mWorkFaxArray;
		public ArrayList<String> mHomeFaxArray;
		public ArrayList<String> mOtherFaxArray;
		public WCCardPhone()
		{
			mWorkArray        = new ArrayList<String>();
			mHomeArray        = new ArrayList<String>();
			mOtherArray       = new ArrayList<String>();
			mMobileArray      = new ArrayList<String>();
			mMainArray        = new ArrayList<String>();
			mPrimaryArray     = new ArrayList<String>();
			mGoogleVoiceArray = new ArrayList<String>();
			mIPhoneArray      = new ArrayList<String>();
			mPagerArray       = new ArrayList<String>();
			mWorkFaxArray     = new ArrayList<String>();
			mHomeFaxArray     = new ArrayList<String>();
			mOtherFaxArray    = new ArrayList<String>();
		}
		/**
		 * Empties each list in place, so every list keeps its identity and the record can be
		 * filled again. The null checks only matter if a caller has set a list field to null.
		 */
		public void clear()
		{
			if( mWorkArray != null && mWorkArray.isEmpty() == false )
				mWorkArray.clear();
			if( mHomeArray != null )
				mHomeArray.clear();
			if( mOtherArray != null )
				mOtherArray.clear();
			if( mMobileArray != null )
				mMobileArray.clear();
			if( mMainArray != null )
				mMainArray.clear();
			if( mPrimaryArray != null )
				mPrimaryArray.clear();
			if( mGoogleVoiceArray != null )
				mGoogleVoiceArray.clear();
			if( mIPhoneArray != null )
				mIPhoneArray.clear();
			if( mPagerArray != null )
				mPagerArray.clear();
			if( mWorkFaxArray != null )
				mWorkFaxArray.clear();
			if( mHomeFaxArray != null )
				mHomeFaxArray.clear();
			if( mOtherFaxArray != null )
				mOtherFaxArray.clear();

		}
	}
	/**
	 * E-mail addresses in three lists by label: work, home and other.
	 */
	public static class WCCardEmail
	{
		public ArrayList<String> mWorkArray;
		public ArrayList<String> mHomeArray;
		public ArrayList<String> mOtherArray;
		public WCCardEmail()
		{
			mWorkArray = new ArrayList<String>();
			mHomeArray  = new ArrayList<String>();
			mOtherArray = new ArrayList<String>();
		}
		public void clear()
		{
			if( mWorkArray != null )
				mWorkArray.clear();
			if( mHomeArray != null )
				mHomeArray.clear();
			if( mOtherArray != null )
				mOtherArray.clear();
		}
	}

	/**
	 * Web addresses in ten lists, by context or by site kind. clear() below empties each one in
	 * place.
	 */
	public static class WCCardURL
	{
		public ArrayList<String> mWorkArray;
		public ArrayList<String> mHomeArray;
		public ArrayList<String> mOtherArray;
		public ArrayList<String> mHomePageArray;
		public ArrayList<String> mFacebookArray;
		public ArrayList<String> mTwitterArray;
		public ArrayList<String> mPlurkArray;
		public ArrayList<String> mLinkedInArray;
		public ArrayList<String> mProfileArray;
		public ArrayList<String> mBlogArray;
		public WCCardURL()
		{
			mWorkArray          = new ArrayList<String>();
			mHomeArray          = new ArrayList<String>();
			mOtherArray         = new ArrayList<String>();
			mHomePageArray      = new ArrayList<String>();
			mFacebookArray      = new ArrayList<String>();
			mTwitterArray       = new ArrayList<String>();
			mPlurkArray         = new ArrayList<String>();
			mLinkedInArray      = new ArrayList<String>();
			mProfileArray       = new ArrayList<String>();
            mBlogArray          = new ArrayList<String>();
		}
		public void clear()
		{
			if( mWorkArray != null )
				mWorkArray.clear();
			if( mHomeArray != null )
				mHomeArray.clear();
			if( mOtherArray != null )
				mOtherArray.clear();
			if( mHomePageArray != null )
				mHomePageArray.clear();
			if( mFacebookArray != null )
				mFacebookArray.clear();
			if( mTwitterArray != null )
				mTwitterArray.clear();
			if( mPlurkArray != null )
				mPlurkArray.clear();
			if( mLinkedInArray != null )
				mLinkedInArray.clear();
			if( mProfileArray != null )
				mProfileArray.clear();
			if( mBlogArray != null )
				mBlogArray.clear();
		}
	}

	/**
	 * Extra dates in two lists by label. Both lists hold WCXFDate objects, and clearing a list
	 * only removes them; it does not reset the removed dates.
	 */
	public static class WCCardDate
	{
		public ArrayList<WCXFDate> mAnniversaryArray;
		public ArrayList<WCXFDate> mOtherArray;
		public WCCardDate()
		{
			mAnniversaryArray = new ArrayList<WCXFDate>();
			mOtherArray       = new ArrayList<WCXFDate>();
		}
		public void clear()
		{
			if( mAnniversaryArray != null )
				mAnniversaryArray.clear();
			if( mOtherArray != null )
				mOtherArray.clear();
		}
	}

	// Instant Messenger
	public static class WCCardIMDetail
	{
		public ArrayList<String> mAIMArray;
		public ArrayList<String> mYahooMessengerArray;
		public ArrayList<String> mMSNArray;
		public ArrayList<String> mICQArray;
		public ArrayList<String> mJabberArray;
		public ArrayList<String> mQQArray;
        public ArrayList<String> mGoogleTalkArray;
		/**
		 * Creates one empty list per messaging service, seven in all. WCCardIM holds three of
		 * these objects, one per context.
		 */
		public WCCardIMDetail()
		{
			mAIMArray           = new ArrayList<String>();
			mYahooMessengerArray = new ArrayList<String>();
			mMSNArray           = new ArrayList<String>();
			mICQArray           = new ArrayList<String>();
			mJabberArray        = new ArrayList<String>();
			mQQArray            = new ArrayList<String>();
            mGoogleTalkArray    = new ArrayList<String>();
		}
		public void clear()
		{
			if( mAIMArray != null )
				mAIMArray.clear();
			if( mYahooMessengerArray != null )
				mYahooMessengerArray.clear();
			if( mMSNArray != null )
				mMSNArray.clear();
			if( mICQArray != null )
				mICQArray.clear();
			if( mJabberArray != null )
				mJabberArray.clear();
			if( mQQArray != null )
				mQQArray.clear();
            if( mGoogleTalkArray != null )
		        mGoogleTalkArray.clear();
		}
	}
	/**
	 * Two-level grouping: the context (work, home or other) picks a WCCardIMDetail, and the
	 * service picks the list inside it.
	 */
	public static class WCCardIM
	{
		public WCCardIMDetail mWork;
		public WCCardIMDetail mHome;
		public WCCardIMDetail mOther;
		public WCCardIM()
		{
			mWork         = new WCCardIMDetail();
			mHome         = new WCCardIMDetail();
			mOther        = new WCCardIMDetail();
		}
		/**
		 * Passes clear() down to each of the three detail objects, which empty their lists. The
		 * three objects themselves are kept.
		 */
		public void clear()
		{
			if( mWork != null )
				mWork.clear();
			if( mHome != null )
				mHome.clear();
			if( mOther != null )
				mOther.clear();
		}
	}

	/**
	 * A single postal address entry with a GPS text field and an int mFormat. The constructor
	 * starts mFormat at 0; the meaning of its values is not defined here.
	 */
	public static class WCCardAddressDetail
	{
		public String mStreet;
		public String mCity;
		public String mState;
		public String mZIP;
		public String mCountry;
        public String mCountryCode;
        public String mGPS;
        public int mFormat;
        public WCCardAddressDetail()
        {
            mStreet         = new String();
            mCity           = new String();
            mState          = new String();
            mZIP            = new String();
            mCountry        = new String();
            mCountryCode    = new String();
            mGPS            = new String();
            mFormat			= 0;
        }
	}
	/**
	 * Address entries in three lists by label. Each entry is a whole WCCardAddressDetail, so
	 * clearing a list drops the entries and does not reset them.
	 */
	public static class WCCardAddress
	{
		public ArrayList<WCCardAddressDetail> mWorkArray;
		public ArrayList<WCCardAddressDetail> mHomeArray;
		public ArrayList<WCCardAddressDetail> mOtherArray;
		public WCCardAddress()
		{
			mWorkArray  = new ArrayList<WCCardAddressDetail>();
			mHomeArray  = new ArrayList<WCCardAddressDetail>();
			mOtherArray = new ArrayList<WCCardAddressDetail>();
		}
		public void clear()
		{
			if( mWorkArray != null )
				mWorkArray.clear();
			if( mHomeArray != null )
				mHomeArray.clear();
			if( mOtherArray != null )
				mOtherArray.clear();
		}
	}

	/**
	 * A free-form label and content pair, for values that have no dedicated field in the record.
	 */
	public static class WCCardUserDefine
	{
		public String mLabel;
		public String mContent;
		public WCCardUserDefine()
		{
			mLabel   = new String();
			mContent = new String();
		}
	}

	/**
	 * A name and data pair kept in the record's mTagArray.
	 */
	public static class WCCardTag
	{
		public String mName;
		public String mData;
		public WCCardTag()
		{
			mName = new String();
			mData = new String();
		}
	}

	/**
	 * Two string lists, mDefaults and mDefines, that belong together as one group entry in the
	 * record's mV2GroupArray.
	 */
	public static class WCCardV2Group
	{
		public ArrayList<String> mDefaults;
		public ArrayList<String> mDefines;
		public WCCardV2Group()
		{
			mDefaults = new ArrayList<String>();
			mDefines  = new ArrayList<String>();
		}
	}

	/**
	 * All data for one card. It holds scalar fields, four dates, lists of strings and entry
	 * objects, and six label-grouped holders. Every field starts non-null, and clear() resets the
	 * record in place so the same instance can be filled again.
	 */
	public static class WCCardRecord
	{
		/**
		 * Starts at 0, the same value as IMAGE_FLAG.NONE.
		 */
		public int    mImageFlag;
		/**
		 * The three image sizes and two recognition-language ints all start at 0. No method here
		 * reads them besides clear().
		 */
		public int    mFrontImageSize;
		public int    mBackImageSize;
		public int    mIDPhotoImageSize;
		public int    mFrontRecogLang;
		public int    mBackRecogLang;
		public String mUniqueID;
		public String mBloodType;
		public String mSex;
		public String mHoroscope;
		public String mEducation;
		public String mNote;
		/**
		 * Each date starts all zeros, which isValidDate() rejects, until a caller sets its fields.
		 */
		public WCXFDate mBirthday;
		public WCXFDate mCreateTime;
		public WCXFDate mModifiedTime;
		public WCXFDate mRecognizedTime;
		public ArrayList<String> mUnifiedBusinessNumberArray;
		public ArrayList<String> mChildrenArray;
		public ArrayList<String> mSpouseArray;
		public ArrayList<String> mOtherArray;
		public ArrayList<String> mGroupArray;
		public ArrayList<String> mNickNameArray;
		public ArrayList<String> mPositionArray;
		public ArrayList<String> mDepartmentArray;
		public ArrayList<String> mSkypeArray;
		public ArrayList<WCCardV2Group> mV2GroupArray;
		public ArrayList<WCCardUserDefine> mUserDefineArray;
		public ArrayList<WCCardTag> mTagArray;
		public ArrayList<String> mPPAccountArray;
		public ArrayList<WCCardName> mNameArray;
		public ArrayList<WCCardCompany> mCompanyArray;
		public WCCardPhone mPhone;
		public WCCardEmail mEmail;
		public WCCardURL mURL;
		public WCCardIM mIM;
		public WCCardDate mDate;
		public WCCardAddress mAddress;
		/**
		 * Every list and nested holder is created empty here. That is what lets logAll() iterate
		 * without null checks.
		 */
		public WCCardRecord()
		{
			mImageFlag                  = 0;
			mFrontImageSize             = 0;
			mBackImageSize              = 0;
			mIDPhotoImageSize           = 0;
			mFrontRecogLang             = 0;
			mBackRecogLang              = 0;
			mUniqueID                   = new String();
			mBloodType                  = new String();
			mSex                        = new String();
			mHoroscope                  = new String();
			mEducation                  = new String();
			mNote                       = new String();
			
			mBirthday                   = new WCXFDate();
			mCreateTime                 = new WCXFDate();
			mModifiedTime               = new WCXFDate();
			mRecognizedTime             = new WCXFDate();

			mUnifiedBusinessNumberArray = new ArrayList<String>();
			mChildrenArray              = new ArrayList<String>();
			mSpouseArray                = new ArrayList<String>();
			mOtherArray                 = new ArrayList<String>();
			mGroupArray                 = new ArrayList<String>();
			mNickNameArray              = new ArrayList<String>();
            mPositionArray              = new ArrayList<String>();
            mDepartmentArray            = new ArrayList<String>();
			mSkypeArray                 = new ArrayList<String>();

			mV2GroupArray               = new ArrayList<WCCardV2Group>();
			mUserDefineArray            = new ArrayList<WCCardUserDefine>();
			mTagArray                   = new ArrayList<WCCardTag>();
			mPPAccountArray             = new ArrayList<String>();

			mNameArray                  = new ArrayList<WCCardName>();

			mCompanyArray               = new ArrayList<WCCardCompany>();

			mPhone                      = new WCCardPhone();
			mEmail                      = new WCCardEmail();
			mURL                        = new WCCardURL();
			mIM                         = new WCCardIM();
			mDate                       = new WCCardDate();
			mAddress                    = new WCCardAddress();
		}
		/**
		 * Writes one line to the Android debug log under the tag "WCXFHeaderInfo", the same tag
		 * that WCXFHeaderInfo.print uses.
		 */
		public void print(String aMsg)
		{
			Log.d("WCXFHeaderInfo", aMsg);
		}
		/**
		 * Logs the scalar strings and the four dates first, and then every entry of every list. An
		 * empty list writes no lines, while a date is always written, as zeros if unset. Six
		 * fields are not logged: mImageFlag, the three image sizes and the two
		 * recognition-language ints.
		 */
		public void logAll()
		{
			print("uniqueID : "+mUniqueID);
			print("BloodType : "+mBloodType);
			print("Sex : "+mSex);
			print("Horoscope : "+mHoroscope);
			print("Education : "+mEducation);
			print("Note : "+mNote);
			print("Birthday : "+mBirthday.getDateString());
			print("CreateTime : "+mCreateTime.getDateString());
			print("ModifiedTime : "+mModifiedTime.getDateString());
			print("RecognizedTime : "+mRecognizedTime.getDateString());
			for( String unifiedBusinessNumber : mUnifiedBusinessNumberArray )
				print("UnifiedBusinessNumber : "+unifiedBusinessNumber);
			for( String children : mChildrenArray )
				print("Children : "+children);
			for( String spouse : mSpouseArray )
				print("Spouse : "+spouse);
			for( String other : mOtherArray )
				print("Other : "+other);
			for( String group : mGroupArray )
				print("Group : "+group);
			for( String nickname : mNickNameArray )
				print("NickName : "+nickname);
			for( String position : mPositionArray )
				print("Position : "+position);
			for( String department : mDepartmentArray )
				print("Department : "+department);
			for( String skype : mSkypeArray )
				print("Skype : "+skype);
			// Writes the name parts in a fixed order that differs from the field order: full,
			// first, last, middle, then the phonetic forms, prefix and suffix. Every part ends
			// with ", ".
			for( WCCardName name : mNameArray )
				print("name : "+name.mFull+", "+name.mFirst+", "+name.mLast+", "+name.mMiddle+", "+name.mPhoneticFirst+", "+name.mPhoneticFull+", "+name.mPhoneticLast+", "+name.mPhoneticMiddle+", "+name.mPrefix+", "+name.mSuffix+", ");
			for( WCCardCompany company : mCompanyArray )
				print("company : "+company.mName+", "+company.mPhonetic+", "+company.mJob+", "+company.mDepartment);
			// The phone lists are walked in a fixed order that differs from the field order. Each
			// line carries its label in parentheses.
			for( String phone : mPhone.mWorkArray )
				print("phone (work) : "+phone);
			for( String phone : mPhone.mHomeArray )
				print("phone (Home) : "+phone);
			for( String phone : mPhone.mMobileArray )
				print("phone (Mobile) : "+phone);
			for( String phone : mPhone.mGoogleVoiceArray )
				print("phone (GoogleVoice) : "+phone);
			for( String phone : mPhone.mHomeFaxArray )
				print("phone (HomeFax) : "+phone);
			for( String phone : mPhone.mIPhoneArray )
				print("phone (IPhone) : "+phone);
			for( String phone : mPhone.mMainArray )
				print("phone (Main) : "+phone);
			for( String phone : mPhone.mOtherArray )
				print("phone (Other) : "+phone);
			for( String phone : mPhone.mOtherFaxArray )
				print("phone (OtherFax) : "+phone);
			for( String phone : mPhone.mPagerArray )
				print("phone (Pager) : "+phone);
			for( String phone : mPhone.mPrimaryArray )
				print("phone (Primary) : "+phone);
			for( String phone : mPhone.mWorkFaxArray )
				print("phone (WorkFax) : "+phone);
			for( String email : mEmail.mHomeArray )
				print("email (home) : "+email);
			for( String email : mEmail.mOtherArray )
				print("email (other) : "+email);
			for( String email : mEmail.mWorkArray )
				print("email (work) : "+email);
			for( String url : mURL.mHomeArray )
				print("URL (Home) : "+url);
			for( String url : mURL.mProfileArray )
				print("URL (Profile) : "+url);
			for( String url : mURL.mPlurkArray )
				print("URL (Plurk) : "+url);
			for( String url : mURL.mOtherArray )
				print("URL (Other) : "+url);
			for( String url : mURL.mHomePageArray )
				print("URL (HomePage) : "+url);
            for( String url : mURL.mBlogArray )
                print("URL (Blog) : "+url);
			for( String url : mURL.mLinkedInArray )
				print("URL (LinkedIn) : "+url);
			for( String url : mURL.mFacebookArray )
				print("URL (Facebook) : "+url);
			for( String url : mURL.mTwitterArray )
				print("URL (Twitter) : "+url);
			for( String url : mURL.mWorkArray )
				print("URL (Work) : "+url);
			// The messaging lists are walked by context in the order home, other, work. Each line
			// names only the service, not the context.
			for( String im : mIM.mHome.mAIMArray )
				print("IM (A) : "+im);
			for( String im : mIM.mHome.mGoogleTalkArray )
				print("IM (GoogleTalk) : "+im);
			for( String im : mIM.mHome.mICQArray )
				print("IM (ICQ) : "+im);
			for( String im : mIM.mHome.mJabberArray )
				print("IM (Jabber) : "+im);
			for( String im : mIM.mHome.mMSNArray )
				print("IM (MSN) : "+im);
			for( String im : mIM.mHome.mQQArray )
				print("IM (QQ) : "+im);
			for( String im : mIM.mHome.mYahooMessengerArray )
				print("IM (YahooMessenger) : "+im);
			for( String im : mIM.mOther.mAIMArray )
				print("IM (A) : "+im);
			for( String im : mIM.mOther.mGoogleTalkArray )
				print("IM (GoogleTalk) : "+im);
			for( String im : mIM.mOther.mICQArray )
				print("IM (ICQ) : "+im);
			for( String im : mIM.mOther.mJabberArray )
				print("IM (Jabber) : "+im);
			for( String im : mIM.mOther.mMSNArray )
				print("IM (MSN) : "+im);
			for( String im : mIM.mOther.mQQArray )
				print("IM (QQ) : "+im);
			for( String im : mIM.mOther.mYahooMessengerArray )
				print("IM (YahooMessenger) : "+im);
			for( String im : mIM.mWork.mAIMArray )
				print("IM (A) : "+im);
			for( String im : mIM.mWork.mGoogleTalkArray )
				print("IM (GoogleTalk) : "+im);
			for( String im : mIM.mWork.mICQArray )
				print("IM (ICQ) : "+im);
			for( String im : mIM.mWork.mJabberArray )
				print("IM (Jabber) : "+im);
			for( String im : mIM.mWork.mMSNArray )
				print("IM (MSN) : "+im);
			for( String im : mIM.mWork.mQQArray )
				print("IM (QQ) : "+im);
			for( String im : mIM.mWork.mYahooMessengerArray )
				print("IM (YahooMessenger) : "+im);
			// Both date lists are formatted with getDateString(), the same format used for the
			// record's own dates.
			for( WCXFDate date : mDate.mAnniversaryArray )
				print("Date (Anniversary) : "+date.getDateString() );
			for( WCXFDate date : mDate.mOtherArray )
				print("Date (Other) : "+date.getDateString() );
			// Each address is written as one comma-separated line in this field order: city,
			// street, country, country code, state, GPS, ZIP, format.
			for( WCCardAddressDetail address : mAddress.mWorkArray )
			{
				print("Address (Work) : "+address.mCity+", "+address.mStreet+", "+address.mCountry+", "+address.mCountryCode+", "+address.mState+", "+address.mGPS+", "+address.mZIP+", "+address.mFormat);
			}
			for( WCCardAddressDetail address : mAddress.mHomeArray )
				print("Address (Work) : "+address.mCity+", "+address.mStreet+", "+address.mCountry+", "+address.mCountryCode+", "+address.mState+", "+address.mGPS+", "+address.mZIP+", "+address.mFormat);
			for( WCCardAddressDetail address : mAddress.mOtherArray )
				print("Address (Work) : "+address.mCity+", "+address.mStreet+", "+address.mCountry+", "+address.mCountryCode+", "+address.mState+", "+address.mGPS+", "+address.mZIP+", "+address.mFormat);
			for( WCCardUserDefine userDefine : mUserDefineArray )
				print("UserDefine : "+userDefine.mLabel+", "+userDefine.mContent);
			// Each group writes its default strings before its defined strings, so group entries
			// follow one another in list order.
			for( WCCardV2Group v2Group : mV2GroupArray )
			{
				for( String data : v2Group.mDefaults )
					print("V2 Group (default): "+data);
				for( String data : v2Group.mDefines )
					print("V2 Group (define): "+data);
			}
			for( WCCardTag tag : mTagArray )
				print("Tag : "+tag.mName+", "+tag.mData);
			for( String account : mPPAccountArray )
				print("PPAcount : "+account);
		}
		/**
		 * Resets the record in place: ints go to 0 and strings to "". Dates and holders are
		 * cleared through their own clear(), and lists are emptied. Because no field is replaced,
		 * a reference to any list or holder taken before the call still points at the now-empty
		 * object.
		 */
		public void clear()
		{
			mImageFlag                  = 0;
			mFrontImageSize             = 0;
			mBackImageSize              = 0;
			mIDPhotoImageSize           = 0;
			mFrontRecogLang             = 0;
			mBackRecogLang              = 0;
			mUniqueID                   = "";
			mBloodType                  = "";
			mSex                        = "";
			mHoroscope                  = "";
			mEducation                  = "";
			mNote                       = "";
			// The null checks matter only if a caller has set a field to null. In that case the
			// field stays null and is skipped.
			if( mBirthday != null )
				mBirthday.clear();
			if( mCreateTime != null )
				mCreateTime.clear();
			if( mModifiedTime != null )
				mModifiedTime.clear();
			if( mRecognizedTime != null )
				mRecognizedTime.clear();
			if( mUnifiedBusinessNumberArray != null )
				mUnifiedBusinessNumberArray.clear();
			if( mChildrenArray != null )
				mChildrenArray.clear();
			if( mSpouseArray != null )
				mSpouseArray.clear();
			if( mOtherArray != null )
				mOtherArray.clear();
			if( mGroupArray != null )
				mGroupArray.clear();
			if( mNickNameArray != null )
				mNickNameArray.clear();
            if( mPositionArray != null )
                mPositionArray.clear();
            if( mDepartmentArray != null )
                mDepartmentArray.clear();
			if( mSkypeArray != null )
				mSkypeArray.clear();
			// Removes the name and company entries without resetting them. An entry kept elsewhere
			// still holds its old values.
			if( mNameArray != null )
				mNameArray.clear();
			if( mCompanyArray != null )
				mCompanyArray.clear();
			if( mPhone != null )
				mPhone.clear();
			if( mEmail != null )
				mEmail.clear();
			if( mURL != null )
				mURL.clear();
			if( mIM != null )
				mIM.clear();
			if( mDate != null )
				mDate.clear();
			if( mAddress != null )
				mAddress.clear();
			if( mUserDefineArray != null )
				mUserDefineArray.clear();
			if( mV2GroupArray != null )
				mV2GroupArray.clear();
			if( mTagArray != null )
				mTagArray.clear();
			if( mPPAccountArray != null )
				mPPAccountArray.clear();
		}
	}

	/**
	 * Path of the card's image file, set through setImagePath(). clear() does not reset it.
	 */
	public String mImageFilePath;
	/**
	 * The three extensions are fixed at construction and cannot be changed. Within this class,
	 * only logAll() reads them.
	 */
	private String mFrontExt;
	private String mRearExt;
	private String mIDPhotoExt;
	public WCXFHeaderInfo mWCXFHeaderInfo;
	public WCCardRecord mWCCardRecord;
	
	/**
	 * Stores the three extensions as given and creates an empty header and record, so both are
	 * non-null from the start.
	 */
	public WCXFModel(String aFrontExt, String aRearExt, String aIDPhotoExt)
	{
		mImageFilePath = new String();
		mFrontExt      = aFrontExt;
		mRearExt       = aRearExt;
		mIDPhotoExt    = aIDPhotoExt;
		mWCXFHeaderInfo= new WCXFHeaderInfo();
		mWCCardRecord  = new WCCardRecord();
	}
	
	/**
	 * Writes one line to the Android debug log under the tag "WCXFModel".
	 */
	public void print(String aMsg)
	{
		Log.d("WCXFModel", aMsg);
	}
	
	/**
	 * Logs the three extensions first, then the whole header, then the whole record.
	 * mImageFilePath is not logged.
	 */
	public void logAll()
	{
		print(mFrontExt);
		print(mRearExt);
		print(mIDPhotoExt);
		mWCXFHeaderInfo.logAll();
		mWCCardRecord.logAll();
	}

	/**
	 * Replaces the stored path as given, with no checks.
	 */
	public void setImagePath(String aImagePath)
	{
		mImageFilePath = aImagePath;
	}
	
	/**
	 * Cascades to the header and the record. The image path and the extensions are kept, so a
	 * model reused for another card still has its old path until setImagePath() is called again.
	 */
	public void clear()
	{
		if( mWCXFHeaderInfo != null )
			mWCXFHeaderInfo.clear();
		if( mWCCardRecord != null )
			mWCCardRecord.clear();
	}
}
