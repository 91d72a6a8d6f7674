/*
 * Integer codes selecting a regional address layout, numbered 0 to 10 without gaps; None is 0,
 * which is also the value an unset int field holds.
 */
package com.zenvetia.wcc.wsmodel_v110.Common;

public class WSAddressFormatType {
	
	final public static int None = 0;
	final public static int ChinaHongKong = 1;
	final public static int English = 2;
	final public static int Europe = 3;
	final public static int Japan = 4;
	final public static int TaiwanKorea = 5;
	final public static int Singapore= 6;
	final public static int India = 7;
	final public static int Canada = 8;
	final public static int Russia = 9;
	final public static int Hungary = 10;
	
}
