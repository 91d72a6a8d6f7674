/*
 * Upload request whose Type chooses the payload to validate. A non-empty RequestToken is always
 * required. Contact and ContactImage types also need their own object to pass its check. Any other
 * Type value needs only the token.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSContactImage;

public class WSUplaodRequest {
    public WSGuid RequestToken;
    public int Type;
    public WSContact Contact;
    public WSContactImage ContactImage;

    public boolean IsValidInputParameter() {
        boolean valid = true;

        valid = !WSGuid.IsNullOrEmpty(RequestToken);

        // The type branches only narrow the token result with &&, so a missing token fails
        // whatever the payload.
        if (Type == WSUploadType.Contact) { // Contact
            valid = valid &&
                    (Contact != null && Contact.IsValidInputParameter());
        } else if (Type == WSUploadType.ContactImage) { // ContactImage
            valid = valid &&
                    (ContactImage != null && ContactImage.IsValidInputParameter());
        }


        return valid;
    }
}
