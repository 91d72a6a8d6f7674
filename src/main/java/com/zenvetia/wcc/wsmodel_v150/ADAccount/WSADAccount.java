/*
 * Plain data record holding a client GUID and name, a server GUID, a web service URL and three
 * more strings, with no checks.
 */
package com.zenvetia.wcc.wsmodel_v150.ADAccount;

import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;

public class WSADAccount {
    public WSGuid ClientGuid; //Client unique ID
    public String ClientName;
    public WSGuid ADServerGuid; //Server GUID
    public String CloudURL; //WebService URL
    public String EncryptAccount;
    public String EncryptPassword;
    public String IV;
}
