/*
 * Integer result codes for service calls: Failed is 0, Success is 1 and Success_AccountForceUpdate
 * is 11, while every error is negative. Errors are grouped by range: -180s for account, -200s for
 * request and server checks, -300 for clock adjustment, -700s for contacts, -800s for categories,
 * -1000s for format checks and -1200s for file jobs. Each value occurs once, so a code maps back
 * to exactly one name.
 */
package com.zenvetia.wcc.wsmodel_v110.Common;

public class WSRetCode {
	
	final public static int Failed                               =  0;
	final public static int Success                              =  1;
	/**
	 * This is also a success, so a check of code == Success alone misses it, while code > 0
	 * accepts both 1 and 11.
	 */
	final public static int Success_AccountForceUpdate			 =  11;
	
	final public static int Error_VersionNotSupported 			 =  -10;
	
	final public static int Error_ContactImage_NotFound          =  -703;
	final public static int Error_Contact_GuidExisted            =  -701;
	final public static int Error_Contact_NotFound               =  -700;
	final public static int Error_Contact_NotUploaded            =  -702;
	final public static int Error_ContactImage_IsDeleted         =  -707;
	final public static int Error_Contact_InvalidSourceCategory  =  -704;
	final public static int Error_Contact_InvalidDestCategory    =  -705;
	final public static int Error_Contact_IsDeleted              =  -706;

	final public static int Error_Category_NotFound              =  -801;
	final public static int Error_Category_ParentNotFound        =  -800;
	final public static int Error_Category_HasChildren           =  -807;
	final public static int Error_Category_HasContacts           =  -806;
	final public static int Error_Category_HasDuplicateName      =  -808;
	final public static int Error_Category_InvalidMD5            =  -809;
	final public static int Error_Category_ExceedDepthLimit      =  -810;



	/**
	 * These lookups sit at -802 and -803, inside the range of the category errors above.
	 */
	final public static int Error_FavoriteCategory_NotFound      =  -802;
	final public static int Error_UsualCategory_NotFound         =  -803;


	final public static int Error_CurrentClientTimeNeedAdjust    =  -300;

	final public static int Error_InvalidGuidFormat			     = -1001;
	final public static int Error_InvalidRowVersion			     = -1002;
	final public static int Error_InvalidRequestToken	         = -1003;
	final public static int Error_InvalidStringFormat	         = -1004;
	final public static int Error_InvalidEncryptTimestamp		 = -1005;

	final public static int Error_RuntimeException               = -202;
	final public static int Error_InvalidAuthorization           = -203;
	final public static int Error_InvalidRequestParameters       = -204;
	final public static int Error_PermissionDenied               = -205;
	final public static int Error_InvalidSyncTask			     = -206;

	final public static int ErrorServer_DeviceLimitation		 = -207;
	final public static int ErrorServer_NonRegistered			 = -208;
	final public static int ErrorServer_IsExpired				 = -209;

	/**
	 * It falls between account errors -183 and -185, so a range test on -180 to -186 for account
	 * failures also catches it.
	 */
	final public static int Error_UnexpectedError				 = -184;

	final public static int ErrorAccount_InvalidName            = -180;
	final public static int ErrorAccount_InvalidPassword        = -181;
	final public static int ErrorAccount_InvalidMyRootGuid      = -182;
	final public static int ErrorAccount_Disabled               = -183;
	final public static int ErrorAccount_DisallowAdmin          = -185;
	final public static int ErrorAccount_InvalidMyFavoriteWithMyRoot     = -186;

	final public static int Error_File_JobQueueNotReady			 = -1200;
	final public static int Error_File_JobQueueExceedLimit       = -1201;
	final public static int Error_File_JobQueueAddFailed         = -1202;  
	final public static int Error_File_JobQueueQueryFailed       = -1203;
	/**
	 * File codes are not declared in numeric order: -1216 and -1215 come before -1210 to -1213,
	 * and -1204 to -1209 and -1214 are unused.
	 */
	final public static int Error_File_InvalidChunkSize			 = -1216; 
	final public static int Error_File_InvalidStatus             = -1215;  
	final public static int Error_File_IOError 	                 = -1210;
	final public static int Error_File_Aborted 				     = -1211;
	final public static int Error_File_InvalidChunk 			 = -1212;
	final public static int Error_File_InvalidToken 			 = -1213;
}
