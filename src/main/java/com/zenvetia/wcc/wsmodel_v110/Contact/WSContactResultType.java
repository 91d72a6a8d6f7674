/*
 * Integer levels for WSContactResult.Type: 0 is Simple, 1 is IncludeInfo and 2 is IncludeDetail.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

public class WSContactResultType {
    public static final int Simple = 0;
    public static final int IncludeInfo = 1;
    public static final int IncludeDetail = 2;
}
