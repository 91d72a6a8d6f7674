/*
 * Marker strings for contact field labels, each a lowercase key wrapped in _$< and >$_, holding
 * the same eighteen values as WCCLabelType.
 */
package com.zenvetia.wcc.wsmodel_v110.Common;

public class WSLabelType {
	
	final public static String Anniversary              = "_$<anniversary>$_";
	final public static String Birthday                 = "_$<birthday>$_";
	final public static String Blog                     = "_$<blog>$_";
	final public static String GoogleVoice              = "_$<googlevoice>$_";
	final public static String Home                     = "_$<home>$_";
	final public static String HomeFax                  = "_$<homefax>$_";
	/**
	 * HomePage and UnifiedBusinessNumber keep an underscore inside the key while HomeFax, OtherFax
	 * and WorkFax do not, so keys can't be rebuilt from field names by one rule.
	 */
	final public static String HomePage                 = "_$<home_page>$_";
	final public static String IPhone                   = "_$<iphone>$_";
	final public static String Main                     = "_$<main>$_";
	final public static String Mobile                   = "_$<mobile>$_";
	/**
	 * Nickname is cased differently from WCCLabelType.NickName but holds the same string, so code
	 * moving between the two classes must rename the field, not change the value.
	 */
	final public static String Nickname                 = "_$<nickname>$_";
	final public static String Other                    = "_$<other>$_";
	final public static String OtherFax                 = "_$<otherfax>$_";
	final public static String Pager                    = "_$<pager>$_";
	final public static String Profile                  = "_$<profile>$_";
	final public static String UnifiedBusinessNumber    = "_$<unified_business_number>$_";
	final public static String Work                     = "_$<work>$_";
	final public static String WorkFax                  = "_$<workfax>$_";

}
