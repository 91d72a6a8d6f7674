/*
 * Paging and sort settings shared by list and search requests.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

public class WSPageInfo {

    public int NumPerPage;
    public int PageNum;
    public int OrderBy;
    public boolean Descending;

    public boolean IsValidInputParameter() {
        // Page size must be 10 to 1000 inclusive and PageNum at least 1, so 9 or 1001 per page
        // fails and PageNum 0 fails; OrderBy and Descending are not checked.
        boolean result = (10 <= NumPerPage && NumPerPage <= 1000) &&
                (1 <= PageNum);
        return result;
    }

}
