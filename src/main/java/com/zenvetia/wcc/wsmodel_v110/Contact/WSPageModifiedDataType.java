/*
 * Integer codes 0 to 2 for contact, contact image and moved-out contact queries.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

public class WSPageModifiedDataType {
    public final static int Contact = 0;
    public final static int ContactImage = 1;
    public static final int ContactMoveOut = 2;
}
