/*
 * Marker strings naming contact field labels, such as phone, fax, date and web-page kinds, each a
 * lowercase key wrapped in _$< and >$_. Every value equals the constant of the same meaning in
 * WSLabelType, so strings taken from either class compare equal with equals.
 */
package com.zenvetia.wcc.wsmodel_v110.Common;

public class WCCLabelType {
	
	final public static String Anniversary = "_$<anniversary>$_";
	final public static String Birthday = "_$<birthday>$_";
	final public static String Blog = "_$<blog>$_";
	/**
	 * GoogleVoice and IPhone keys are all lowercase with no separator, so a match must use that
	 * exact form.
	 */
	final public static String GoogleVoice = "_$<googlevoice>$_";
	final public static String Home = "_$<home>$_";
	final public static String HomeFax = "_$<homefax>$_";
	final public static String HomePage = "_$<home_page>$_";
	final public static String IPhone = "_$<iphone>$_";
	final public static String Main = "_$<main>$_";
	final public static String Mobile = "_$<mobile>$_";
	final public static String NickName = "_$<nickname>$_";
	final public static String Other = "_$<other>$_";
	final public static String OtherFax = "_$<otherfax>$_";
	final public static String Pager = "_$<pager>$_";
	final public static String Profile = "_$<profile>$_";
	final public static String UnifiedBusinessNumber = "_$<unified_business_number>$_";
	final public static String Work = "_$<work>$_";
	final public static String WorkFax = "_$<workfax>$_";

}
