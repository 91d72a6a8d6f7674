/*
 * Labelled messaging account: a user name and the service it belongs to.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

public class WSInstantMessageField extends WSFieldBase {

    public String User;
    public String Service;

}
