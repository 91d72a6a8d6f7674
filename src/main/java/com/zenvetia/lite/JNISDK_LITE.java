/*
 * Static bindings to functions in the native library pplite, with no Java bodies. Callers pass
 * arrays such as target or result alongside inputs and get an int back. The constants hold mode
 * and version selectors plus error codes. ERROR_NONE is 0, and every other ERROR_ value is
 * negative, grouped in the -1xx, -2xx and -3xx ranges.
 */
package com.zenvetia.lite;

public class JNISDK_LITE  {
	/**
	 * Every native method returns int; the ERROR_ constants below are negative, and only
	 * ERROR_NONE is zero.
	 */
	public static native int EncodeID(char[] org_id_str, int len, char[] target);
	public static native int VerifyPaymentFile(byte[] key, byte[] file, int len);
	public static native int VerifyPaymentFile2(byte[] result, char[] target);
	public static native int QueryActiveMode(byte[] target);
	public static native int GetCount(byte[] target, int mode);
	public static native int GeneratePaymentFile(byte[] key, byte[] org_id_str, byte[] product, byte[] target);
	public static native int ServerEasyDecodeEx_Bin(byte[] organizationID, byte[] signature, int signatureLen, char[] result);
	public static native int UrlEasyEncodeEx_Bin(byte[] organizationID, int outLen, byte[] result);
	public static native int ExportFieldEx(byte[] file, byte[] key, int time, char[] appName, char[] result);
	public static native int ExportFieldEx2(byte[] file, char[] appName, char[] key, char[] result);
	public static native int Protection(byte[] file, byte[] infile, int len, char[] packagename, int len_pckName, char[] outfile, int time, char[] result, int len_result);

	public static final short MAX_PLAINTEXT_LENGTH = 8;
	public static final short MAX_REPRESENT_NUMBER_LENGTH = 10;
	/**
	 * These four error codes sit apart from the main list but share its -3xx range.
	 */
	public static final short ERROR_PACKAGENAME = -311;
	public static final short ERROR_INIT = -312;
	public static final short ERROR_INPUT_DATA = -307;
	public static final short ERROR_DECODE = -306;
	/**
	 * BILLING_MODE and RECOG_MODE are both 1, and IMPORT_MODE and ACTIVE_CODE_MODE are both 2. So
	 * the number alone doesn't show which name the caller meant.
	 */
	public static final short BILLING_MODE = 1;
	public static final short IMPORT_MODE = 2;
	public static final short ACTIVE_CODE_MODE = 2;	
	public static final short RECOG_MODE = 1;
	public static final short WEUP_VERSION = 1;
	public static final short CHINESE_VERSION = 2;
	public static final short JAPANESE_VERSION = 3;
	public static final short KOREAN_VERSION = 4;
	
	public static final short ERROR_NONE = 0;
	public static final short ERROR_TIMES_STRING = -100;
	public static final short ERROR_DATE_STRING = -101;
	public static final short ERROR_MODEL_STRING = -102;
	public static final short ERROR_MANUFACTURE_STRING = -103;
	public static final short ERROR_IMEI_STRING =-104;
	public static final short ERROR_NAME_STRING = -105;
	public static final short ERROR_RECOG_TIMES_STRING = -300;
	public static final short ERROR_IMPORT_TIMES_STRING = -301;
	public static final short ERROR_OTHER_TIMES_STRING = -302;
	public static final short ERROR_ALLOC_MEMORY = -303;
	public static final short ERROR_OVER_RECOG_TIMES_STRING = -304;
	public static final short ERROR_OVER_IMPORT_TIMES_STRING = -305;
	public static final short ERROR_ENCODE_STRING_EMPTY = -200;
	public static final short ERROR_TIMES_CHECKSUM = -201;
	public static final short ERROR_TIMES_OPENFILE = -202;
	public static final short ERROR_VERIFY_FAILED = -203;
	public static final short ERROR_NOT_FOUND_FILE = -308;
	public static final short ERROR_PATH = -310;
	public static final short ERROR_ACCOUNT = -309;
	public static final short ERROR_VERSION = -314;
	public static final short ERROR_PRODUCTID = -313;

	
	static {
		// Runs on first use of the class. If the library can't be loaded, UnsatisfiedLinkError
		// propagates, and every native call on this class then fails.
		System.loadLibrary("pplite");
    }
}
