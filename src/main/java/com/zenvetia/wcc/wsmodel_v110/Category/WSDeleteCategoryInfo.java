package com.zenvetia.wcc.wsmodel_v110.Category;

import com.zenvetia.wcc.wsmodel_v110.Base.IWSCategoryMD5;
import com.zenvetia.wcc.wsmodel_v110.Base.IWSRowVersion;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;

/**
 * Delete data; the fields shadow the interface constants.
 */
public class WSDeleteCategoryInfo implements IWSRowVersion, IWSCategoryMD5 {

    // the row version of current operated object.
    public String RowVersion;

    // If set this flag to true, then current transaction will ignore all the RowVersion checking.
    public boolean IgnoreRowVersion;

    // the MD5 code of current operated category
    public String MD5;

    // If set this flag to true, then current transaction will ignore all the MD5 checking.
    public boolean IgnoreMD5;

    public WSGuid Guid;

    public boolean IsValidInputParameter() {
        // A RowVersion is always required, even when IgnoreRowVersion is true.
        return !(this.RowVersion == null || this.RowVersion.length() == 0);
    }
}
