package com.zenvetia.wcc.wsmodel_v110.Category;

/**
 * Type codes carried by the count and info results.
 */
public class WSCategoryTypeEnum {
    // Normal Category
    public static final int PublicCategory = 0;
    // Favorite Category
    public static final int FavoriteCategory = 1;
    // Usual Category
    public static final int UsualCategory = 2;
}
