/*
 * Image size codes; Large is 2, and no constant takes 1.
 */
package com.zenvetia.wcc.wsmodel_v110.Common;

public class WSImageSubType {
	
	final public static int Thumbnail = 0;
	final public static int Large = 2;

}
