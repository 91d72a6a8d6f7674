package com.zenvetia.wcc.wsmodel_v110.Account;

import com.zenvetia.wcc.wsmodel_v110.Base.WSDateTime;
import com.zenvetia.wcc.wsmodel_v110.Common.WSClientType;

import java.util.Date;

/**
 * Adds a timestamp to sign-in; ClientTimeUTC defaults to the UTC time of construction, and
 * ClientType defaults to Mobile.
 */
public class WSAccount_v101 extends WSAccount {
    // the (UTC time)AesEncrypt((DateTime)ClientTimeUTC) RijndaelManaged-based  and a predefined online AD service key.
    public String EncryptTimestamp;

    // the UTC time of current client.
    public WSDateTime ClientTimeUTC = new WSDateTime(new Date());

    // the operation system type of current client.
    public WSClientType ClientType = WSClientType.Mobile;

}
