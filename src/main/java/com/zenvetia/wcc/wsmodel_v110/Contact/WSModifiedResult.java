/*
 * Result of a change query: the Guid, the favourite and usual category Guids, the contact
 * modification time, and the change entries in a list that starts empty.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

import com.zenvetia.wcc.wsmodel_v110.Base.WSDateTime;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;
import com.zenvetia.wcc.wsmodel_v110.Base.WSResult;

import java.util.ArrayList;
import java.util.List;

public class WSModifiedResult extends WSResult {

    public WSGuid Guid;
    public WSGuid FavoriteCategoryGuid;
    public WSGuid UsualCategoryGuid;
    public WSDateTime ContactModifiedTimeUTC;
    public List<WSModifiedInfo> ResultSet = new ArrayList<WSModifiedInfo>();

}
