/*
 * Delete operation details; the check requires a non-null, non-empty RowVersion even when
 * IgnoreRowVersion is true, because that flag is not read here.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

import com.zenvetia.wcc.wsmodel_v110.Base.IWSRowVersion;

public class WSDeleteContactInfo implements IWSRowVersion {

    public String RowVersion;
    public boolean IgnoreRowVersion;

    public boolean IsValidInputParameter() {
        return null != RowVersion && 0 != RowVersion.length();
    }
}
