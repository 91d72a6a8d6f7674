/*
 * Adds a string value to the fields inherited from WSFieldBase.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

public class WSStringField extends WSFieldBase {
	public String StrValue;
}
