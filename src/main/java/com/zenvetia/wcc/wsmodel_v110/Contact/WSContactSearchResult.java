/*
 * Search result holding paging, a contact type, the total count and the page of contact results,
 * with ResultSet initialised to an empty list.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

import com.zenvetia.wcc.wsmodel_v110.Base.WSResult;

import java.util.ArrayList;
import java.util.List;

public class WSContactSearchResult extends WSResult {

    public WSPageInfo PageInfo;
    public WSContactResultType ContactType;
    public int Total;
    public List<WSContactResult> ResultSet = new ArrayList<WSContactResult>();

}
