/*
 * Plain holder of a request token, a contact GUID and one image, with no validation of its own.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSContactImage;

public class WSUploadImageRequest {
	public WSGuid RequestToken;
	public WSGuid ContactGuid;
	public WSContactImage Image;
}
