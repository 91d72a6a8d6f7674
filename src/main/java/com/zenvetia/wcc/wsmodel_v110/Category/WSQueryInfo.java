/*
 * Payload that names the category to query by its GUID.
 */
package com.zenvetia.wcc.wsmodel_v110.Category;

import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;

public class WSQueryInfo {
    public WSGuid Guid;
}
