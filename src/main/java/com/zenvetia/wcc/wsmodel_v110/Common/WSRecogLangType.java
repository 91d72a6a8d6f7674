/*
 * Recognition language codes; EngAndNum is 0, the default of an unset int.
 */
package com.zenvetia.wcc.wsmodel_v110.Common;

public class WSRecogLangType {
	
	final public static int CJK = 1;
	final public static int EngAndNum = 0;
	
}
