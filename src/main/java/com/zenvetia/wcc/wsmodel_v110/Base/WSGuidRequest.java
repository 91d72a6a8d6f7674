/*
 * Request carrying one GUID; IsValidInputParameter rejects a null wrapper, a null string or an
 * empty string.
 */
package com.zenvetia.wcc.wsmodel_v110.Base;

public class WSGuidRequest {
    public WSGuid Guid;

    public boolean IsValidInputParameter() {
        if (Guid == null || Guid.Guid == null || Guid.Guid.length() == 0) {
            return false;
        }
        return true;
    }
}
