/*
 * Copy operation details; only a non-null, non-empty ToCategoryGuid is required, and ResultType
 * and Type are not checked.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;

public class WSCopyContactInfo {

    public WSGuid ToCategoryGuid;
    public int ResultType;
    public int Type;

    public boolean IsValidInputParameter() {
        return !WSGuid.IsNullOrEmpty(ToCategoryGuid);
    }
}
