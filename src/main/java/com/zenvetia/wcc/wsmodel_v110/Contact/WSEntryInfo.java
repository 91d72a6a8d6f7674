/*
 * Bare entry identity with timestamps, a SHA1 string and a RowVersion, carrying no contact data;
 * it implements IWSBaseEntry like WSContact and WSContactResult do.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

import com.zenvetia.wcc.wsmodel_v110.Base.IWSBaseEntry;
import com.zenvetia.wcc.wsmodel_v110.Base.WSDateTime;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;

public class WSEntryInfo implements IWSBaseEntry {

    public WSGuid Guid;
    public WSDateTime CreatedTimeUTC;
    public WSDateTime ModifiedTimeUTC;
    public WSDateTime UploadTimeUTC;
    public String SHA1;
    public String RowVersion;

}
