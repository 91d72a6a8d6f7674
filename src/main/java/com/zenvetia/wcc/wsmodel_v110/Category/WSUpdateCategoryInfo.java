package com.zenvetia.wcc.wsmodel_v110.Category;

import com.zenvetia.wcc.wsmodel_v110.Base.IWSRowVersion;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;

/**
 * Update data; the MD5 fields are declared here even though only IWSRowVersion is implemented.
 */
public class WSUpdateCategoryInfo implements IWSRowVersion {
    // the Guid of current category.
    public WSGuid Guid;

    // the new name of category.
    public String Name;

    // the new description of category.
    public String CategoryDescription;

    // the row version of current operated object.
    public String RowVersion;

    // If set this flag to true, then current transaction will ignore all the RowVersion checking.
    public boolean IgnoreRowVersion;

    // the MD5 code of current operated category
    public String MD5;

    // If set this flag to true, then current transaction will ignore all the MD5 checking.
    public boolean IgnoreMD5;

    /**
     * Needs RowVersion plus a non-empty name or description; && binds tighter than ||.
     */
    public boolean IsValidInputParameter() {
        return !(this.RowVersion == null || this.RowVersion.length() == 0 ||
                (this.Name == null || this.Name.length() == 0) && (this.CategoryDescription == null || this.CategoryDescription.length() == 0));
    }
}
