/*
 * Regular expressions for password and category name input; category names allow inner spaces but
 * no whitespace at either end and none of the listed path symbols.
 */
package com.zenvetia.wcc.wsmodel_v110.Common;

public class WSVerifyFormat {

    /**
	 * 英、數及特殊符號"-"、"_"的組合，不分大小寫，允許重複，限6~32碼
	 */
	final public static String Password = "[a-zA-Z0-9_-]{6,32}";
	final public static String CategoryName = "(^[^\\\\/:：*<>|?？\\s][^\\\\/:：*<>|?？]{0,253}[^\\\\/:：*<>|?？\\s]$)|(^[^\\\\/:：*<>|?？\\s]{1,255}$)";
}
