package com.zenvetia.wcc.wsmodel_v110.Category;

/**
 * Operation codes start at 1 and are matched in WSCategoryOpRequest.
 */
public class WSCategoryOperationType {
    // Create a new category.
    public static final int Create = 1;
    // Update a category.
    public static final int Update = 2;
    // Delete a category.
    public static final int Delete = 3;
    //Create a category by relative path
    public static final int CreateByRelativePath = 4;
    // Query info of a category
    public static final int Query = 5;
}
