/*
 * Call status plus the top-level tree nodes as an array.
 */
package com.zenvetia.wcc.wsmodel_v110.Category;

import com.zenvetia.wcc.wsmodel_v110.Base.WSResult;

public class WSCategoryTreeResult extends WSResult {
    public WSCategoryTreeNode[] Categories;
}
