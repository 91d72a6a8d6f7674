package com.zenvetia.wcc.wsmodel_v110.Base;

/**
 * These interface fields are constants, not per-result state; WSResult declares the real fields.
 */
public interface IWSResult {
    // return code for current API Call. (=1 means success, other means error).
    public int RetCode = 0;

    // true only when the retcode==1 for current API Call.
    public boolean Success = false;

    // the describe string of current retcode.
    public String Desc = null;
}
