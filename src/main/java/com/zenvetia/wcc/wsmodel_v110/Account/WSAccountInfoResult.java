/*
 * Call status plus account settings: whether export and favorites are on, and hash codes for
 * permissions, favorites and usual categories.
 */
package com.zenvetia.wcc.wsmodel_v110.Account;

import com.zenvetia.wcc.wsmodel_v110.Base.WSResult;

public class WSAccountInfoResult extends WSResult {
    public boolean ExportEnabled;
    public String PermissionHashCode;
    public boolean FavoriteEnabled;
    public String FavoriteHashCode;
    public String UsualCategoryHashCode;
}
