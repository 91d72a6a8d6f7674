/*
 * Integer codes for WSSearchScope.ScopeType. Codes 0 to 2 pass that class's check without GUIDs,
 * while codes 5 to 7 need InGuids.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

public class WSSearchScopeType {
    public static final int AllCategory = 0;
    public static final int AllFavorite = 1;
    public static final int AllUsualCategory = 2;
    public static final int InCategory = 5;
    public static final int InFavorite = 6;
    public static final int InUsualCategory = 7;
}
