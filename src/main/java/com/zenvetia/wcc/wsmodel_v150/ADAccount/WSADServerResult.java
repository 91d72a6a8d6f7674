/*
 * Plain pair of a server GUID and its alias name.
 */
package com.zenvetia.wcc.wsmodel_v150.ADAccount;

import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;

public class WSADServerResult {

    public WSGuid Guid; //Server GUID

    public String AliasName;
}
