package com.zenvetia.wcc.wsmodel_v110.Category;

import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;
import com.zenvetia.wcc.wsmodel_v110.Base.WSResult;

/**
 * Count per category; the default -1 distinguishes "not counted" from zero.
 */
public class WSCategoryCountResult extends WSResult {
    // the operated category Guid
    public WSGuid Guid;

    // category type
    public int Type;

    // the count of category.
    public int Count = -1;
}
