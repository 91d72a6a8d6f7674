/*
 * Integer language codes; all but Undefined (0) and CHINESE_AUTO lie between 1025 and 2074. The
 * values are sparse and unordered, so they work only as identifiers, not as array indexes or sort
 * keys, and a switch or map is needed to turn one into a name. As static final int literals they
 * are compile-time constants copied into the classes that use them, so a number changed here takes
 * effect elsewhere only after those classes are recompiled.
 */
package com.zenvetia.wcc.wsmodel_v110.Common;

public class WSLanguageCode {
	
	final public static int Undefined       = 0;
	final public static int AFRIKAANS        = 1078;
	final public static int ALBANIAN         = 1052;
	final public static int ARABIC           = 1025;
	final public static int ARMENIAN         = 1067;
	final public static int AZERI            = 1068;
	final public static int BASQUE           = 1069;
	final public static int BELARUSIAN       = 1059;
	final public static int BULGARIAN        = 1026;
	final public static int CATALAN          = 1027;
	/**
	 * CHINESE_AUTO is 4, far below every other language code, so a range check such as code >=
	 * 1025 rejects it. Chinese is further split into CHINESE_SC (2052) and CHINESE_TC (1028).
	 */
	final public static int CHINESE_AUTO     = 4;
	final public static int CHINESE_SC       = 2052;
	final public static int CHINESE_TC       = 1028;
	final public static int CROATIAN         = 1050;
	final public static int CZECH            = 1029;
	final public static int DANISH           = 1030;
	final public static int DUTCH            = 1043;
	final public static int ENGLISH          = 1033;
	final public static int ESTONIAN         = 1061;
	final public static int FAEROESE         = 1080;
	final public static int FARSI            = 1065;
	final public static int FINNISH          = 1035;
	final public static int FRENCH           = 1036;
	final public static int GEORGIAN         = 1079;
	final public static int GERMAN           = 1031;
	final public static int GREECE           = 1032;
	final public static int HEBREW           = 1037;
	final public static int HINDI            = 1081;
	final public static int HUNGARIAN        = 1038;
	final public static int ICELANDIC        = 1039;
	final public static int INDONESIAN       = 1057;
	final public static int ITALIAN          = 1040;
	final public static int JAPANESE         = 1041;
	final public static int KAZAKH           = 1087;
	final public static int KONKANI          = 1111;
	final public static int KOREAN           = 1042;
	final public static int LATVIAN          = 1062;
	final public static int LITHUANIAN       = 1063;
	final public static int MACEDONIAN       = 1071;
	final public static int MALAY            = 1086;
	final public static int MARATHI          = 1102;
	final public static int NORWEGIAN        = 1044;
	final public static int POLISH           = 1045;
	/**
	 * Portuguese has two entries, PORTUGUESE at 2070 and PORTUGUESE_BZ at 1046, so a test for
	 * Portuguese has to check both.
	 */
	final public static int PORTUGUESE       = 2070;
	final public static int PORTUGUESE_BZ    = 1046;
	final public static int ROMANIAN         = 1048;
	final public static int RUSSIAN          = 1049;
	final public static int SANSKRIT         = 1103;
	final public static int SERBIAN          = 2074;
	final public static int SLOVAK           = 1051;
	final public static int SLOVENIAN        = 1060;
	final public static int SPANISH          = 1034;
	final public static int SWAHILI          = 1089;
	final public static int SWEDISH          = 1053;
	final public static int TAMIL           = 1097;
	final public static int TATAR            = 1092;
	final public static int THAI             = 1054;
	final public static int TURKISH          = 1055;
	final public static int UKRAINIAN        = 1058;
	final public static int URDU            = 1056;
	final public static int UZBEK            = 1091;
	final public static int VIETNAMESE       = 1066;
	
}
