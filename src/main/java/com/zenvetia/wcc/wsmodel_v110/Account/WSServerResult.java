package com.zenvetia.wcc.wsmodel_v110.Account;

import com.zenvetia.wcc.wsmodel_v110.Base.WSDateTime;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;
import com.zenvetia.wcc.wsmodel_v110.Base.WSResult;

/**
 * Sign-in result that carries the account and client identity the server assigned.
 */
public class WSServerResult extends WSResult
{
    // the current login account Guid.
    public WSGuid AccountGuid;

    // the client Guid issued by the server.
    public WSGuid ServerGuid;

    // the current UTC time of server.
    public WSDateTime CurrentServerTimeUTC;

    public void Failed_InvalidVersion()
    {
        // Code -10 marks an unsupported client version; Success is cleared by Failed.
        this.Failed(-10, "Invalid client version. This server doesn't support this API any more.");
    }
}
