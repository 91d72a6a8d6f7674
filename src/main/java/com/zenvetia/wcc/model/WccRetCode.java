/*
 * Adds client-side error codes to the return codes inherited from WSRetCode, so one int can be
 * checked against both sets through this class. The added values run without gaps from -5000 to
 * -5021, each used once. UpdateResult starts its failure code at ERROR_UNKNOWN.
 */
package com.zenvetia.wcc.model;

import com.zenvetia.wcc.wsmodel_v110.Common.WSRetCode;

public class WccRetCode extends WSRetCode {

    /***
     * Local Data Upload Error Code. <br>
     * <br>
     * -5000:未知錯誤
     * <br>-5001:WCC Service正在停止中
     * <br>-5002:HTTP錯誤
     * <br>-5003:名片圖片不存在
     * <br>-5004:網路連接錯誤
     * <br>-5005:忽略使用Wi-Fi，但偵測到行動網路無法使用。
     ***/
    public static final int ERROR_UNKNOWN	                     = -5000;
    public static final int ERROR_STOP_SERVICE                   = -5001;
    public static final int ERROR_HTTP_ERROR                     = -5002;
    public static final int ERROR_IMAGE_NOT_EXIST			     = -5003;
    public static final int ERROR_NO_INTERNET				     = -5004;
    public static final int ERROR_IGNORE_WIFI_AND_USE_3G         = -5005;
    /**
     * Codes from -5006 onward are not listed in the comment above; a new code would continue the
     * sequence at -5022.
     */
    public static final int ERROR_CURRENT_SERVICE_RUNNING        = -5006;
    public static final int ERROR_CURRENT_EDITING                = -5007;
    public static final int ERROR_HTTP_CONNECT_TIMEOUT           = -5008;
    public static final int ERROR_HTTP_FAILED                    = -5009;
    public static final int ERROR_DIFF_SERVER_GUID_ASK_RESET_DATA = -5010;
    public static final int ERROR_NO_MEMORY                        = -5011;
    public static final int ERROR_EXPORT_PERMISSION                = -5012;
    public static final int ERROR_INVALID_URL                      = -5013;
    public static final int ERROR_FILE_NOT_FOUND                   = -5014;
    public static final int ERROR_NEW_PASSWD_CHECK_DIFF            = -5015;
    public static final int ERROR_WRONG_ORIGINAL_PASSWD            = -5016;
    public static final int ERROR_DECODE_IMAGE_FAILED              = -5017;
    public static final int ERROR_UPLOAD_IMAGE_FAILED              = -5018;
    public static final int ERROR_HTTP_DENIED                      = -5019;
    public static final int ERROR_NOT_SUPPORT_API                   = -5020;
    public static final int ERROR_ILLEGAL_ARGUMENT                   = -5021;
}
