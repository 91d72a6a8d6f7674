/*
 * Integer codes for contact operations, numbered 1 to 4, so 0 matches none of them.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

public class WSContactOpType {

    public final static int Update = 1;
    public final static int Delete = 2;
    public final static int MoveToCategory = 3;
    public final static int Copy = 4;
}
