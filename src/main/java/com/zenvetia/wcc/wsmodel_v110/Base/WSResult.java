/*
 * Status of an API call: a return code, a description and a success flag, which Failed and Done
 * set together.
 */
package com.zenvetia.wcc.wsmodel_v110.Base;

public class WSResult {
    public int RetCode;
    public String Desc;
    public boolean Success;

    public void Failed(int retCode, String description) {
        Success = false;
        RetCode = retCode;
        Desc = description;
    }

    public void Done(String description) {
        // A null or empty description becomes "Success", and RetCode 1 marks success.
        if (description == null || description.length() == 0) description = "Success";
        Success = true;
        RetCode = 1;
        Desc = description;
    }

    /**
     * Unlike Done(String), this leaves Success as it was and stores the given code as is.
     */
    public void Done(int retCode, String description) {
        if (description == null || description.length() == 0) description = "Success";
        RetCode = retCode;
        Desc = description;
    }
}
