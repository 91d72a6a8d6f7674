/*
 * Pairs a page token with a page number.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

public class WSPageTokenRequest {

    public WSPageToken Token;
    public int PageNum;
}
