/*
 * Result of an upload commit, giving entry info for the contact, front card, rear card and ID
 * photo.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

import com.zenvetia.wcc.wsmodel_v110.Base.WSResult;

public class WSUploadCommitResult extends WSResult {
	public WSEntryInfo Contact;
	public WSEntryInfo FrontCard;
	public WSEntryInfo RearCard;
	public WSEntryInfo IDPhoto;
}
