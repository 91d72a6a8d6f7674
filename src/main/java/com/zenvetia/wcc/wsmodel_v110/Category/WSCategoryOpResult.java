package com.zenvetia.wcc.wsmodel_v110.Category;

import com.zenvetia.wcc.wsmodel_v110.Base.WSDateTime;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;
import com.zenvetia.wcc.wsmodel_v110.Base.WSResult;

/**
 * Echoes the category state after the operation.
 */
public class WSCategoryOpResult extends WSResult {
    public WSGuid Guid;

    public WSGuid FavoriteGuid;

    public WSGuid UsualCategoryGuid;

    public WSDateTime CreateTimeUTC;

    public WSDateTime ModifiedTimeUTC;

    public WSDateTime ContactModifiedTimeUTC;

    public String Name;

    public String CategoryDescription;

    // operation type
    public int OpType;

    // the row version of current category.
    public String RowVersion;

    // the MD5 code of current category
    public String MD5;

    public long Permission;
}
