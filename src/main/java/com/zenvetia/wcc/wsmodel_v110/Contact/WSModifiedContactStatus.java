/*
 * Integer status codes 0 to 2, for updated, deleted and moved-out changes.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

public class WSModifiedContactStatus {
    public final static int Updated = 0;
    public final static int Deleted = 1;
    public final static int MoveOut = 2;

}
