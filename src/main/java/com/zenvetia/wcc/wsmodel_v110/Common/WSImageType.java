/*
 * Codes for a contact's photo and the two card sides, 0 to 2.
 */
package com.zenvetia.wcc.wsmodel_v110.Common;

public class WSImageType {
	
	final public static int IDPhoto = 0;
	final public static int FrontCard = 1;
	final public static int RearCard = 2;

}
