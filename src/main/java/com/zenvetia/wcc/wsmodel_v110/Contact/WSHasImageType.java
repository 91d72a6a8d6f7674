/*
 * Image kind codes; 1, 2 and 4 are distinct bits, so Front|IDPhoto gives 5 and None (0) sets no
 * bit.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

public class WSHasImageType {
    public static final int None = 0;
    public static final int Front = 1;
    public static final int Rear = 2;
    public static final int IDPhoto = 4;
}
