/*
 * Defines, as public constants, the string keys and fixed values of the card exchange format; the
 * class has no behaviour. Root keys describe a whole file and its card array. The CDL1, CDL2 and
 * CDL3 keys name card data at growing detail, with later levels splitting a category such as Phone
 * or Address into kinds or parts. Two group names and two sex values complete the set. Each key
 * string equals its own constant name, so the stored text can be read off the name.
 */
package com.zenvetia.bcr.worldcard.wcxf;

/**
 * Holds only static final Strings, so no instance is needed. Changing a string changes the key
 * itself, and data stored under the old string would then no longer match.
 */
public class WCXF_Key {

	// Root key 
	public static final String kWCXF_R_CardArray = "kWCXF_R_CardArray";

	/**
	 * File-level values; WCCardInfo in the card model has fields with matching names:
	 * mFormatVersion, mGenerator, mFileID, mCardCount and mFileCreateTime.
	 */
	public static final String kWCXF_R_FormatVersion = "kWCXF_R_FormatVersion";
	public static final String kWCXF_R_Generator = "kWCXF_R_Generator";
	public static final String kWCXF_R_FileID = "kWCXF_R_FileID";
	public static final String kWCXF_R_CardCount = "kWCXF_R_CardCount";
	public static final String kWCXF_R_FileCreateTime = "kWCXF_R_FileCreateTime";
	
	// WCXF All group name
	public static final String WCXF_ALL_GROUP = "All";
	/**
	 * Unlike the keys, these are plain words rather than prefixed identifiers, and String.equals
	 * matches them only when the text and its case are exactly "All" or "Unfiled".
	 */
	public static final String WCXF_UNFILED_GROUP = "Unfiled";
	
	// CDL1 - Card data
	public static final String kWCXF_CDL1_UniqueID = "kWCXF_CDL1_UniqueID";
	/**
	 * Name, Company, Email, Phone, URL, Date, Address, RecogLang and Image come back as the middle
	 * part of CDL2 keys, and InstantMessage comes back as IM. The other first-level keys have no
	 * finer keys in this class.
	 */
	public static final String kWCXF_CDL1_Name = "kWCXF_CDL1_Name";
	public static final String kWCXF_CDL1_Birthday = "kWCXF_CDL1_Birthday";
	public static final String kWCXF_CDL1_Sex = "kWCXF_CDL1_Sex";
	public static final String kWCXF_CDL1_Company = "kWCXF_CDL1_Company";
	public static final String kWCXF_CDL1_Department = "kWCXF_CDL1_Department";
	public static final String kWCXF_CDL1_Position = "kWCXF_CDL1_Position";
	public static final String kWCXF_CDL1_Address = "kWCXF_CDL1_Address";
	public static final String kWCXF_CDL1_Phone = "kWCXF_CDL1_Phone";
	public static final String kWCXF_CDL1_Email = "kWCXF_CDL1_Email";
	public static final String kWCXF_CDL1_URL = "kWCXF_CDL1_URL";
	public static final String kWCXF_CDL1_Note = "kWCXF_CDL1_Note";
	public static final String kWCXF_CDL1_RecogLang = "kWCXF_CDL1_RecogLang";
	/**
	 * WCCardInfo has fields of matching names for these three timestamps: mCreateTime,
	 * mModifiedTime and mRecognizedTime.
	 */
	public static final String kWCXF_CDL1_CreateTime = "kWCXF_CDL1_CreateTime"; 
	public static final String kWCXF_CDL1_ModifiedTime = "kWCXF_CDL1_ModifiedTime"; 
	public static final String kWCXF_CDL1_RecognizedTime = "kWCXF_CDL1_RecognizedTime"; 
	public static final String kWCXF_CDL1_Date = "kWCXF_CDL1_Date";
	public static final String kWCXF_CDL1_Group = "kWCXF_CDL1_Group";
	/**
	 * One image key at this level; CDL2 below has Image_Front, Image_Back and Image_IDPhoto for
	 * the separate pictures.
	 */
	public static final String kWCXF_CDL1_Image = "kWCXF_CDL1_Image";
	public static final String kWCXF_CDL1_Skype = "kWCXF_CDL1_Skype";
	public static final String kWCXF_CDL1_Other = "kWCXF_CDL1_Other";
	public static final String kWCXF_CDL1_NickName = "kWCXF_CDL1_NickName";
	public static final String kWCXF_CDL1_UnifiedBusinessNumber = "kWCXF_CDL1_UnifiedBusinessNumber";
	public static final String kWCXF_CDL1_InstantMessage = "kWCXF_CDL1_InstantMessage";
	
	/**
	 * Second level: each key adds a kind to a first-level category. Name, for example, splits into
	 * prefix, suffix, first, middle, last and full forms plus phonetic ones, and Phone splits into
	 * Mobile, Work, WorkFax and more.
	 */
	public static final String kWCXF_CDL2_Name_Prefix = "kWCXF_CDL2_Name_Prefix";
	public static final String kWCXF_CDL2_Name_Suffix = "kWCXF_CDL2_Name_Suffix";
	public static final String kWCXF_CDL2_Name_First = "kWCXF_CDL2_Name_First";
	public static final String kWCXF_CDL2_Name_Middle = "kWCXF_CDL2_Name_Middle";
	public static final String kWCXF_CDL2_Name_Last = "kWCXF_CDL2_Name_Last";
	public static final String kWCXF_CDL2_Name_Full = "kWCXF_CDL2_Name_Full";
	public static final String kWCXF_CDL2_Name_PhoneticFirst = "kWCXF_CDL2_Name_PhoneticFirst";
	public static final String kWCXF_CDL2_Name_PhoneticMiddle = "kWCXF_CDL2_Name_PhoneticMiddle";
	public static final String kWCXF_CDL2_Name_PhoneticLast = "kWCXF_CDL2_Name_PhoneticLast";
	public static final String kWCXF_CDL2_Name_PhoneticFull = "kWCXF_CDL2_Name_PhoneticFull";
	public static final String kWCXF_CDL2_Company_Name = "kWCXF_CDL2_Company_Name";
	public static final String kWCXF_CDL2_Company_Phonetic = "kWCXF_CDL2_Company_Phonetic";
	public static final String kWCXF_CDL2_Email_Work = "kWCXF_CDL2_Email_Work";
	public static final String kWCXF_CDL2_Email_Home = "kWCXF_CDL2_Email_Home";
	public static final String kWCXF_CDL2_Email_Other = "kWCXF_CDL2_Email_Other";
	public static final String kWCXF_CDL2_IM_Work = "kWCXF_CDL2_IM_Work";
	public static final String kWCXF_CDL2_IM_Home = "kWCXF_CDL2_IM_Home";
	public static final String kWCXF_CDL2_IM_Other = "kWCXF_CDL2_IM_Other";
	/**
	 * Eleven phone kinds follow, more than any other category here.
	 */
	public static final String kWCXF_CDL2_Phone_Mobile = "kWCXF_CDL2_Phone_Mobile";
	public static final String kWCXF_CDL2_Phone_Primary = "kWCXF_CDL2_Phone_Primary";
	public static final String kWCXF_CDL2_Phone_Pager = "kWCXF_CDL2_Phone_Pager";
	public static final String kWCXF_CDL2_Phone_Work = "kWCXF_CDL2_Phone_Work";
	public static final String kWCXF_CDL2_Phone_WorkFax = "kWCXF_CDL2_Phone_WorkFax";
	public static final String kWCXF_CDL2_Phone_OtherFax = "kWCXF_CDL2_Phone_OtherFax";
	public static final String kWCXF_CDL2_Phone_Home = "kWCXF_CDL2_Phone_Home";
	public static final String kWCXF_CDL2_Phone_HomeFax = "kWCXF_CDL2_Phone_HomeFax";
	public static final String kWCXF_CDL2_Phone_iPhone = "kWCXF_CDL2_Phone_iPhone";
	public static final String kWCXF_CDL2_Phone_Main = "kWCXF_CDL2_Phone_Main";
	public static final String kWCXF_CDL2_Phone_Other = "kWCXF_CDL2_Phone_Other";
	public static final String kWCXF_CDL2_URL_HomePage = "kWCXF_CDL2_URL_HomePage";
	public static final String kWCXF_CDL2_URL_Facebook = "kWCXF_CDL2_URL_Facebook";
	public static final String kWCXF_CDL2_URL_Twitter = "kWCXF_CDL2_URL_Twitter";
	public static final String kWCXF_CDL2_URL_Plurk = "kWCXF_CDL2_URL_Plurk";
	public static final String kWCXF_CDL2_URL_Work = "kWCXF_CDL2_URL_Work";
	public static final String kWCXF_CDL2_URL_Home = "kWCXF_CDL2_URL_Home";
	public static final String kWCXF_CDL2_URL_LinkedIn = "kWCXF_CDL2_URL_LinkedIn";
	public static final String kWCXF_CDL2_URL_Other = "kWCXF_CDL2_URL_Other";
	public static final String kWCXF_CDL2_Date_Anniversary = "kWCXF_CDL2_Date_Anniversary";
	public static final String kWCXF_CDL2_Date_Other = "kWCXF_CDL2_Date_Other";
	public static final String kWCXF_CDL2_Address_Work = "kWCXF_CDL2_Address_Work";
	public static final String kWCXF_CDL2_Address_Home = "kWCXF_CDL2_Address_Home";
	public static final String kWCXF_CDL2_Address_Other = "kWCXF_CDL2_Address_Other";
	/**
	 * Splits the recognition language by side; the card model keeps the same split in
	 * mCardFrontRecogLang and mCardRearRecogLang, naming the second side Rear rather than Back.
	 */
	public static final String kWCXF_CDL2_RecogLang_Front = "kWCXF_CDL2_RecogLang_Front";
	public static final String kWCXF_CDL2_RecogLang_Back = "kWCXF_CDL2_RecogLang_Back";
	public static final String kWCXF_CDL2_Image_Front = "kWCXF_CDL2_Image_Front";
	public static final String kWCXF_CDL2_Image_Back = "kWCXF_CDL2_Image_Back";
	public static final String kWCXF_CDL2_Image_IDPhoto = "kWCXF_CDL2_Image_IDPhoto";
	/**
	 * Third level, with no section comment of its own: address parts from Format and CountryCode
	 * down to Street and GPS, then messaging services by name.
	 */
	public static final String kWCXF_CDL3_Address_Format = "kWCXF_CDL3_Address_Format";
	public static final String kWCXF_CDL3_Address_CountryCode = "kWCXF_CDL3_Address_CountryCode";
	public static final String kWCXF_CDL3_Address_Country = "kWCXF_CDL3_Address_Country";
	public static final String kWCXF_CDL3_Address_State = "kWCXF_CDL3_Address_State";
	public static final String kWCXF_CDL3_Address_City = "kWCXF_CDL3_Address_City";
	public static final String kWCXF_CDL3_Address_ZIP = "kWCXF_CDL3_Address_ZIP";
	public static final String kWCXF_CDL3_Address_Street = "kWCXF_CDL3_Address_Street";
	public static final String kWCXF_CDL3_Address_GPS = "kWCXF_CDL3_Address_GPS";
	/**
	 * Names services one by one, finer than the Work, Home and Other kinds of the CDL2 IM keys.
	 */
	public static final String kWCXF_CDL3_IM_MSN = "kWCXF_CDL3_IM_MSN";
	public static final String kWCXF_CDL3_IM_YahooMessenger = "kWCXF_CDL3_IM_YahooMessenger";
	public static final String kWCXF_CDL3_IM_GoogleTalk = "kWCXF_CDL3_IM_GoogleTalk";
	public static final String kWCXF_CDL3_IM_Jabber = "kWCXF_CDL3_IM_Jabber";
	public static final String kWCXF_CDL3_IM_AIM = "kWCXF_CDL3_IM_AIM";
	public static final String kWCXF_CDL3_IM_ICQ = "kWCXF_CDL3_IM_ICQ";
	public static final String kWCXF_CDL3_IM_QQ = "kWCXF_CDL3_IM_QQ";

	// Value definition
	public static final String vWCXF_SEX_Male = "vWCXF_SEX_Male";			// <String>vWCXF_SEX_Male</String>
	/**
	 * Only these two sex values are defined; any other text has no constant here.
	 */
	public static final String vWCXF_SEX_Female = "vWCXF_SEX_Female";		// <String>vWCXF_SEX_Female</String>
}
