/*
 * Change query for one Guid from a start time; it is valid only with a non-empty Guid and a
 * DateRange whose start is set, and Type is not checked.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;

public class WSModifiedDataRequest {

    public WSGuid Guid;
    public int Type;
    public WSContactDateRange DateRange;

    public boolean IsValidInputParameter(){
        return !WSGuid.IsNullOrEmpty(Guid) &&
                null != DateRange &&
                DateRange.IsValidInputParameter();
    }
}
