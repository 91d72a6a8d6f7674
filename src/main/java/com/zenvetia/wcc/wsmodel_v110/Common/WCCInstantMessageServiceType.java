/*
 * Marker strings naming instant-messaging services, each a key wrapped in _$< and >$_; only the
 * Jabber key keeps an uppercase letter.
 */
package com.zenvetia.wcc.wsmodel_v110.Common;

public class WCCInstantMessageServiceType {
	
	final public static String AIM = "_$<aim>$_";
	final public static String GoogleTalk = "_$<google_talk>$_";
	final public static String ICQ = "_$<icq>$_";
	final public static String Jabber = "_$<Jabber>$_";
	final public static String Messenger = "_$<msn>$_";
	final public static String QQ = "_$<qq>$_";
	final public static String Skype = "_$<skype>$_";
	final public static String YahooMessage = "_$<yahoo_message>$_";

}
