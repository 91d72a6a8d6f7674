/*
 * Paged change query for one Guid from a start time.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;

public class WSPageModifiedDataRequest {
    public WSGuid Guid;
    public int Type;
    public int QueryType;
    public int PageNum;
    public int NumPerPage;
    public WSContactDateRange DateRange;

    public boolean IsValidInputParameter(){
        boolean result = false;

        // DateRange is checked only after its null test passes; Type, QueryType, PageNum and
        // NumPerPage are not part of the check.
        result = !WSGuid.IsNullOrEmpty(Guid) &&
                null != DateRange;

        if(result){
            result = result && DateRange.IsValidInputParameter();
        }

        return result;
    }
}
