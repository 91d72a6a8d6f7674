package com.zenvetia.wcc.wsmodel_v110.Category;

/**
 * These fields are not final, so their values can be changed at run time.
 */
public class WSCreateCategoryOptionEnum
{   
    // create the relative category only
    public static int Normal = 0;
    
    // also include the favorite category
    public static int IncludeFavoriteCategory = 1;
    
    // also include the usual category
    public static int IncludeUsualCategory = 2;
}
