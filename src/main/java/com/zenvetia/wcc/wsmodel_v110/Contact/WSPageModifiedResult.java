/*
 * Page of change entries together with the query type, page number, page size, from and to times,
 * a 64-bit TotalCount, the contact modification time, and the favourite and usual category Guids;
 * ResultSet starts as an empty list.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

import com.zenvetia.wcc.wsmodel_v110.Base.WSDateTime;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;
import com.zenvetia.wcc.wsmodel_v110.Base.WSResult;

import java.util.ArrayList;
import java.util.List;

public class WSPageModifiedResult extends WSResult {

    public WSGuid Guid;
    public WSGuid FavoriteCategoryGuid;
    public WSGuid UsualCategoryGuid;
    public WSDateTime ContactModifiedTimeUTC;
    public WSDateTime FromDateTimeUTC;
    public WSDateTime ToDateTimeUTC;
    public int QueryType;
    public int PageNum;
    public int NumPerPage;
    public long TotalCount;
    public List<WSModifiedInfo> ResultSet = new ArrayList<WSModifiedInfo>();
}
