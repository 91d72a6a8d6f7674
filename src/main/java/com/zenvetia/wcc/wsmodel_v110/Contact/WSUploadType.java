/*
 * Codes for the upload requests' Type field, which choose the payload object those requests
 * validate.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

public class WSUploadType {
	public static final int Contact = 0;
	public static final int ContactImage = 1;
}
