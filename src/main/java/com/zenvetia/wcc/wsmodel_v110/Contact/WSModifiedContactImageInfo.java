/*
 * Change record for a contact image: the owning contact's Guid, an image type code, a deletion
 * flag and a SHA1 string.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;

public class WSModifiedContactImageInfo {

    public WSGuid ContactGuid;
    public int ImageType;
    public boolean IsDeleted;
    public String SHA1;

}
