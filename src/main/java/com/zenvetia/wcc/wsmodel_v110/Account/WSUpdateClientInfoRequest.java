package com.zenvetia.wcc.wsmodel_v110.Account;

import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;
import com.zenvetia.wcc.wsmodel_v110.Common.WSClientType;

/**
 * Request to update the stored details of one device within an account.
 */
public class WSUpdateClientInfoRequest
{
    //Every client has a stable guid for mark different devices within the same account.
    public WSGuid ClientGuid;

    // current client type
    public WSClientType ClientType;
    public String DeviceName;
    public String ApplicationName;
    public String UserDefinedDeviceName;

    /**
     * Number of uploads the client announces it is about to send.
     */
    public int    WillUploadCount;	//upload count
}
