/*
 * Change record for a contact: its category Guid, an integer status code and a SHA1 string.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;

public class WSModifiedContactInfo {

    public WSGuid CategoryGuid;
    public int Status;
    public String SHA1;
}
