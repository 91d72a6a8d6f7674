/*
 * Update request for one contact. Validation needs a contact and a non-empty RowVersion, and it
 * checks RowVersion even when IgnoreRowVersion is true.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

import com.zenvetia.wcc.wsmodel_v110.Base.IWSRowVersion;

public class WSUpdateContactInfo implements IWSRowVersion {
    public WSContact Contact;
    public String RowVersion;
    public boolean IgnoreRowVersion;

    public boolean IsValidInputParameter() {
        return (Contact != null && RowVersion != null && RowVersion.length() != 0);
    }
}
