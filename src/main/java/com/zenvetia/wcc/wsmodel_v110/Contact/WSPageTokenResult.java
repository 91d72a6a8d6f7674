/*
 * Result carrying a page token together with from and to times.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

import com.zenvetia.wcc.wsmodel_v110.Base.WSDateTime;
import com.zenvetia.wcc.wsmodel_v110.Base.WSResult;

public class WSPageTokenResult extends WSResult {
    public WSPageToken Token;
    public WSDateTime ToDateTimeUTC;
    public WSDateTime FromDateTimeUTC;
}
