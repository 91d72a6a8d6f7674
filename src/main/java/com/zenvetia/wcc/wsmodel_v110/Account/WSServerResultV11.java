package com.zenvetia.wcc.wsmodel_v110.Account;

import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;

/**
 * Sign-in result with session timeout and the user's root category added.
 */
public class WSServerResultV11 extends WSServerResult
{    
    // the current session timeout.
    public double SessionTimeout;

    // the client's root category Guid used to represent the current user
    public WSGuid MyRootCategory;
}
