/*
 * Labelled custom value: a string tied to a custom-field Guid.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;

public class WSCustomField extends WSFieldBase {

    public WSGuid CustomGuid;
    public String StrValue;

}
