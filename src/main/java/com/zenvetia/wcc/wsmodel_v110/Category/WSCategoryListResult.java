/*
 * Call status plus a flat array of categories.
 */
package com.zenvetia.wcc.wsmodel_v110.Category;

import com.zenvetia.wcc.wsmodel_v110.Base.WSResult;

public class WSCategoryListResult extends WSResult {
    public WSCategory[] Categories;
}
