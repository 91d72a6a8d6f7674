/*
 * Batch of contact requests; the check only requires a non-null, non-empty array, and the elements
 * are not validated here.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

public class WSMultiContactRequest {

    public WSContactRequest[] RequestSet;
    public boolean IsValidInputParameter() {
        return null != RequestSet && 0 != RequestSet.length;
    }

}
