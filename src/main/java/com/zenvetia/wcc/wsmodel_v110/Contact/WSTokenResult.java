/*
 * Adds to WSResult a RequestToken GUID, the token that upload requests must carry.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;
import com.zenvetia.wcc.wsmodel_v110.Base.WSResult;

public class WSTokenResult extends WSResult {
    public WSGuid RequestToken;
}
