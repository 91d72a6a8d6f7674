/*
 * Integer codes that tell contact changes (0) apart from contact image changes (1).
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

public class WSModifiedType {

    public final static int Contact = 0;
    public final static int ContactImage = 1;

}
