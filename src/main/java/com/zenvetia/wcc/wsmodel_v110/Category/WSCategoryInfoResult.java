package com.zenvetia.wcc.wsmodel_v110.Category;

import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;
import com.zenvetia.wcc.wsmodel_v110.Base.WSResult;

/**
 * Per-category info result; RequestGuid echoes the caller's tag.
 */
public class WSCategoryInfoResult extends WSResult {
    // the operated category Guid
    public WSGuid Guid;

    // category type
    public int Type;

    // also return user-specified RequestGuid in the input parameter, for client easily identify.
    public WSGuid RequestGuid;
}
