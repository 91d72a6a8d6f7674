/*
 * Result of a contact list call: it extends the shared result base with a Guid, a type code, a
 * contact modification time, a total count and the page of entries.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

import com.zenvetia.wcc.wsmodel_v110.Base.WSDateTime;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;
import com.zenvetia.wcc.wsmodel_v110.Base.WSResult;

import java.util.ArrayList;
import java.util.List;

public class WSContactListResult extends WSResult {

    public WSGuid Guid;
    public int Type;
    public WSDateTime ContactModifiedTimeUTC;
    public int Total;
    /**
     * Initialised as an empty list rather than null.
     */
    public List<WSContactResult> ResultSet = new ArrayList<WSContactResult>();

}
