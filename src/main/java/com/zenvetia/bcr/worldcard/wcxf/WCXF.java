/*
 * Holds integer and string codes that describe business-card fields: group ids, per-kind count
 * values, value types, field types, field sources, subtypes, combined-name and address parts, and
 * address formats. Nothing here has behaviour; every member is a compile-time constant grouped
 * into a nested class. Subtype codes follow a visible pattern: each is the matching WC_FieldType
 * number times 100 plus an offset. The combined-type codes instead use the field type times 1000.
 * The names of the nested classes mirror the FieldType, FieldSubtype, FieldSource and ValueType
 * columns of the card-field table.
 */
package com.zenvetia.bcr.worldcard.wcxf;

public class WCXF {

	/**
	 * Group ids are strings, matching the TEXT GroupID columns, so compare them with equals rather
	 * than ==.
	 */
	public static final String WCXF_UNFILED_GROUP_ID = "100";
	public static final String WCXF_UNVERIFIED_GROUP_ID = "3";
	
	/**
	 * One count per field kind: 1 for single-valued kinds such as birthday, sex and notes; 4 for
	 * name and date; 6 for company, department, title, web, email and address; 10 for instant
	 * messages; 16 for phone and custom fields.
	 */
	public static final class FieldNumberLimit {
		public static final int WC_FMC_Name = 4;
		public static final int WC_FMC_Birthday = 1;
		public static final int WC_FMC_NickName = 1;
		public static final int WC_FMC_MyNote = 1;
		public static final int WC_FMC_Note = 1;
		public static final int WC_FMC_Sex = 1;
		public static final int WC_FMC_UnifiedBusinessNumber = 1;
		public static final int WC_FMC_Date = 4;

		public static final int WC_FMC_Company = 6;
		public static final int WC_FMC_Department = 6;
		public static final int WC_FMC_JobTitle = 6;

		public static final int WC_FMC_Web = 6;
		public static final int WC_FMC_Email = 6;
		public static final int WC_FMC_Address = 6;
		public static final int WC_FMC_InstantMessage = 10;
		public static final int WC_FMC_Phone = 16;
		public static final int WC_FMC_Custom = 16;
	}
	
	/**
	 * Codes 0 to 4; the zero code keeps its WC_AF_None name, the same name as the zero code in
	 * WC_AddressFormat.
	 */
	public static final class ValueType
	{
		public static final int WC_AF_None = 0;
		public static final int VT_String = 1;
		public static final int VT_Integer = 2;
		public static final int VT_DateTime = 3;
		public static final int VT_Dictionary = 4;
	}
	
	/**
	 * Each subtype block starts at its field type times 100, with None at offset 0: phone is type
	 * 6, so its codes run from 600 to 612. Likewise address 3 gives 300 to 303, email 7 gives 700
	 * to 703, web 8 gives 800 to 810, instant message 9 gives 900 to 909, and date 10 gives 1000
	 * to 1003.
	 */
	public final static class WC_FT_PhoneSubtype {
		public static final int WC_FT_PS_None = 600 ;
		public static final int WC_FT_PS_Work = 601;
		public static final int WC_FT_PS_Home = 602;
		public static final int WC_FT_PS_Mobile = 603;
		public static final int WC_FT_PS_Main = 604;
		public static final int WC_FT_PS_iPhone = 605;
		public static final int WC_FT_PS_Pager = 606;
		public static final int WC_FT_PS_WorkFax = 607;
		public static final int WC_FT_PS_HomeFax = 608;
		public static final int WC_FT_PS_Other = 609;
		public static final int WC_FT_PS_OtherFax = 610;
		public static final int WC_FT_PS_GoogleVoice = 611;
		public static final int WC_FT_PS_Primary = 612;
	}
	public final static class WC_FT_AddressSubtype {
		public static final int WC_FT_AS_None = 300;
		public static final int WC_FT_AS_Work = 301;
		public static final int WC_FT_AS_Home = 302;
		public static final int WC_FT_AS_Other = 303;
	}
	public final static class WC_FT_EmailSubtype {
		public static final int WC_FT_ES_None = 700;
		public static final int WC_FT_ES_Work = 701;
		public static final int WC_FT_ES_Home = 702;
		public static final int WC_FT_ES_Other = 703;
	}
	public final static class WC_FT_WebSubtype {
		public static final int WC_FT_WS_None = 800;
		public static final int WC_FT_WS_HomePage = 801;
		public static final int WC_FT_WS_Work = 802;
		public static final int WC_FT_WS_Home = 803;		
		public static final int WC_FT_WS_Other = 804;
		public static final int WC_FT_WS_Facebook = 805;
		public static final int WC_FT_WS_Twitter = 806;
		public static final int WC_FT_WS_Plurk = 807;
		public static final int WC_FT_WS_LinkedIn = 808;
		public static final int WC_FT_WS_Blog = 809;
		public static final int WC_FT_WS_Profile = 810;
	}
	public final static class WC_FT_InstantMessageSubtype {
		public static final int WC_FT_IMS_None = 900;
		public static final int WC_FT_IMS_Skype = 901;
		public static final int WC_FT_IMS_MSN = 902;
		public static final int WC_FT_IMS_Yahoo = 903;
		public static final int WC_FT_IMS_ICQ = 904;
		public static final int WC_FT_IMS_QQ = 905;
		public static final int WC_FT_IMS_Jabber = 906;
		public static final int WC_FT_IMS_GoogleTalk = 907;
		public static final int WC_FT_IMS_AIM = 908;
		public static final int WC_FT_IMS_Other = 909;
	}
	public final static class WC_FT_DateSubtype {
		public static final int WC_FT_DS_None = 1000;
		public static final int WC_FT_DS_Birthday = 1001;
		public static final int WC_FT_DS_Anniversary = 1002;
		public static final int WC_FT_DS_Other = 1003;
	}
	/**
	 * The combined-type blocks use the field type times 1000 instead: name 1 gives 1000 to 1008,
	 * company 2 gives 2000 to 2002, and address 3 gives 3000 to 3008.
	 */
	public final static class WC_FT_NameCombinedType {
		public static final int WC_FT_NCT_None = 1000;
		public static final int WC_FT_NCT_First = 1001;
		public static final int WC_FT_NCT_FirstPhonetic = 1002;
		public static final int WC_FT_NCT_Last = 1003;
		public static final int WC_FT_NCT_LastPhonetic = 1004;
		public static final int WC_FT_NCT_Middle = 1005;
		public static final int WC_FT_NCT_Nick = 1006;
		public static final int WC_FT_NCT_Prefix = 1007;
		public static final int WC_FT_NCT_Suffix = 1008;
	}	

	public final static class WC_FT_CompanyCombinedType {
		public static final int WC_FT_CCT_None = 2000;
		public static final int WC_FT_CCT_Company = 2001;
		public static final int WC_FT_CCT_CompanyPhonetic = 2002;
	}

	public final static class WC_FT_AddressCombinedType {
		public static final int WC_FT_ACT_None = 3000;
		public static final int WC_FT_ACT_Street = 3001;
		public static final int WC_FT_ACT_City = 3002;
		public static final int WC_FT_ACT_State = 3003;
		public static final int WC_FT_ACT_ZIP = 3004;
		public static final int WC_FT_ACT_Country = 3005;
		public static final int WC_FT_ACT_CountryCode = 3006;
		public static final int WC_FT_ACT_Format = 3007;
		public static final int WC_FT_ACT_GPS = 3008;
	}
	
	/**
	 * Codes run consecutively from 0 (none) to 10, one for each regional address layout.
	 */
	public final static class WC_AddressFormat {
		public static final int WC_AF_None = 0;
		public static final int WC_AF_Taiwan = 1;
		public static final int WC_AF_USA = 2;
		public static final int WC_AF_Europe = 3;
		public static final int WC_AF_Japan = 4;
		public static final int WC_AF_Korean = 5;
		public static final int WC_AF_Singapore = 6;
		public static final int WC_AF_India = 7;
		public static final int WC_AF_Canada = 8;		
		public static final int WC_AF_Russia = 9;
		public static final int WC_AF_Hungary = 10;
	}
	
	/**
	 * Ordinary card field types are numbered consecutively from 1 to 16, with 0 meaning none.
	 */
	public final static class WC_FieldType
	{
		public static final int WC_FT_None = 0;
		public static final int WC_FT_Name = 1;
		public static final int WC_FT_Company = 2;
		public static final int WC_FT_Address = 3;
		public static final int WC_FT_Department = 4;	
		public static final int WC_FT_JobTitle = 5;	
		
		public static final int WC_FT_Phone = 6;
		public static final int WC_FT_Email = 7;
		public static final int WC_FT_Web = 8;
		public static final int WC_FT_InstantMessage = 9;	
		
		public static final int WC_FT_Date = 10;
		public static final int WC_FT_Note = 11;
		public static final int WC_FT_Sex = 12;
		public static final int WC_FT_Other = 13;		
		public static final int WC_FT_UnifiedBusinessNumber = 14;
		public static final int WC_FT_NickName = 15;
		public static final int WC_FT_Birthday = 16;
		/**
		 * Declared among the ordinary types, but its value 1003 continues the 1000-based system
		 * codes declared below it.
		 */
		public static final int WC_FT_CustomField_local = 1003;
		
		//Special Field for System
		public static final int WC_FT_Organization = 100;
		/**
		 * These system codes lie outside the 1 to 16 range of ordinary types: 100 for
		 * organization, then 1000 to 1002.
		 */
		public static final int WC_FT_CustomField = 1000;
		public static final int WC_FT_MyNote = 1001;
		public static final int WC_FT_Owner = 1002;
	}
	
	/**
	 * Records where a field's value came from: 0 for entry by the user, 1 and 2 for recognition of
	 * the card's front and rear, which lines up with the FrontRecogLang and RearRecogLang contact
	 * columns.
	 */
	public final static class WC_FieldSource
	{
		public static final int WC_FS_UserCreate = 0;
		public static final int WC_FS_FrontRecog = 1;
		public static final int WC_FS_RearRecog = 2;
	}
	
}
