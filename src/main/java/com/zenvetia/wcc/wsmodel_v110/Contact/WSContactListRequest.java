/*
 * Request for one page of contacts under Guid, with an optional index filter.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;

public class WSContactListRequest {

    public WSGuid Guid;
    public int CategoryType;
    public int ContactType;
    public WSContactIndex IndexInfo; // (optional)
    public WSPageInfo PageInfo; // (required)

    public boolean IsValidInputParameter() {
        boolean result = false;
        // PageInfo is null-checked before its own check is called, and both the Guid and PageInfo
        // are required; CategoryType and ContactType are not checked.
        result = !WSGuid.IsNullOrEmpty(Guid) && null != PageInfo && PageInfo.IsValidInputParameter();

        // IndexInfo is optional: null passes, but one that is present must be valid.
        if(null != IndexInfo) {
            result = result &&  IndexInfo.IsValidInputParameter();
        }

        return result;

    }

}
