/*
 * Integer codes choosing the field contacts are sorted by; time-based orders take 1 and 2, text
 * fields take 10 to 24, and 3 to 9 are unused.
 */
package com.zenvetia.wcc.wsmodel_v110.Common;

public class WSContactOrderType {
	
	final public static int Undefined           = 0;
	final public static int CreateTimeUTC        = 1;
	final public static int ModifiedTimeUTC      = 2;
	/**
	 * MiddleName is 11 although it is declared before FirstName (10); the numbers, not the source
	 * order, carry the meaning, so moving lines changes nothing but renumbering does.
	 */
	final public static int MiddleName           = 11;
	final public static int FirstName            = 10;
	final public static int LastName             = 12;
	final public static int Name                 = 13;
	final public static int DisplayFirstLastName = 14;
	final public static int DisplayLastFirstName = 15;
	final public static int Company              = 16;
	final public static int Job                  = 17;
	final public static int Department           = 18;
	final public static int Url                  = 19;
	final public static int Email                = 20;
	final public static int Address              = 21;
	final public static int Phone                = 22;
	final public static int Fax                  = 23;
	final public static int CellPhone            = 24;
	
}
