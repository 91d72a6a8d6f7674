/*
 * Entry identity paired with the shared result base, used as the element type of
 * WSMultiEntryInfoResult; unlike WSEntryInfo, it has no UploadTimeUTC.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

import com.zenvetia.wcc.wsmodel_v110.Base.IWSBaseEntry;
import com.zenvetia.wcc.wsmodel_v110.Base.WSDateTime;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;
import com.zenvetia.wcc.wsmodel_v110.Base.WSResult;

public class WSEntryInfoResult extends WSResult implements IWSBaseEntry {

    public WSGuid Guid;
    public WSDateTime CreatedTimeUTC;
    public WSDateTime ModifiedTimeUTC;
    public String SHA1;
    public String RowVersion;

}
