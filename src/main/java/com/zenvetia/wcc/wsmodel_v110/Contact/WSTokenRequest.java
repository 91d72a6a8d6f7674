/*
 * Asks for a token for a contact in a category. It is valid only when both GUIDs pass the
 * WSGuid.IsNullOrEmpty check.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;

public class WSTokenRequest {
    public WSGuid ContactGuid;
    public WSGuid CategoryGuid;

    public boolean IsValidInputParameter() {
        return (!(WSGuid.IsNullOrEmpty(ContactGuid)) &&
                !(WSGuid.IsNullOrEmpty(CategoryGuid)));
    }
}
