/*
 * Per-contact result combining the shared result base with the entry's identity, timestamps, a
 * SHA1 string, a deletion flag, a category Guid, and optional detail and info payloads.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

import com.zenvetia.wcc.wsmodel_v110.Base.IWSBaseEntry;
import com.zenvetia.wcc.wsmodel_v110.Base.WSDateTime;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;
import com.zenvetia.wcc.wsmodel_v110.Base.WSResult;

public class WSContactResult extends WSResult implements IWSBaseEntry {

    public WSGuid Guid;
    public WSDateTime ModifiedTimeUTC;
    public WSDateTime CreatedTimeUTC;
    public WSDateTime UploadTimeUTC;
    public String RowVersion;

    public String SHA1;
    public boolean IsDeleted;
    public WSContact Detail;
    public WSContactInfo Info;
    public WSGuid CategoryGuid;
    public int Type;

    /**
     * Type starts at WSContactResultType.Simple (0); callers must set IncludeInfo (1) or
     * IncludeDetail (2) explicitly.
     */
    public WSContactResult() {
        this.Type = WSContactResultType.Simple;
    }

}
