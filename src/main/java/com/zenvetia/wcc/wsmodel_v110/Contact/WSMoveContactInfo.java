/*
 * Move operation details; both the source and target category Guids must be non-null and
 * non-empty.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;

public class WSMoveContactInfo {

    public WSGuid FromCategoryGuid;
    public WSGuid ToCategoryGuid;

    public boolean IsValidInputParameter() {
        return !WSGuid.IsNullOrEmpty(FromCategoryGuid) && !WSGuid.IsNullOrEmpty(ToCategoryGuid);
    }
}
