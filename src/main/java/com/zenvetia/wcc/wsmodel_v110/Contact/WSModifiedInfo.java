/*
 * One change entry: identity and timestamps as an IWSBaseEntry, an integer Type, and slots for a
 * contact change record and a contact image change record.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

import com.zenvetia.wcc.wsmodel_v110.Base.IWSBaseEntry;
import com.zenvetia.wcc.wsmodel_v110.Base.WSDateTime;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;

public class WSModifiedInfo implements IWSBaseEntry {

    public WSGuid Guid;
    public WSDateTime CreatedTimeUTC;
    public WSDateTime ModifiedTimeUTC;
    public WSDateTime UploadTimeUTC;
    public String RowVersion;

    public int Type;
    public WSModifiedContactInfo ContactInfo;
    public WSModifiedContactImageInfo ContactImageInfo;
}
