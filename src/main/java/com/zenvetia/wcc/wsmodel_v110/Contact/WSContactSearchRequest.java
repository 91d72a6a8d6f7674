/*
 * Search request combining a scope, a query condition, an optional index filter, a contact type
 * and paging.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

public class WSContactSearchRequest {

    public WSSearchScope Scope;
    public WSQueryCondition Condition;
    public WSContactIndex IndexInfo; // (optional)
    public int ContactType;
    public WSPageInfo PageInfo;

    public boolean IsValidInputParameter() {
        boolean result = false;

        // Each null check comes before the matching call, so short-circuit evaluation stops before
        // a null object is used; ContactType is not checked.
        result = null != PageInfo &&
                null != Condition &&
                null != Scope &&
                PageInfo.IsValidInputParameter() &&
                Condition.IsValidInputParameter() &&
                Scope.IsValidInputParameter();

        // The optional index filter is validated only when it is present.
        if(null != IndexInfo) {
            result = result &&  IndexInfo.IsValidInputParameter();
        }

        return result;

    }

}
