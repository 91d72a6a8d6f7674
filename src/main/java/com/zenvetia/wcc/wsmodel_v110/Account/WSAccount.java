package com.zenvetia.wcc.wsmodel_v110.Account;

import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;

/**
 * Request body for signing in a client; account and password travel only in encrypted form, and IV
 * is the hex text needed to decrypt them.
 */
public class WSAccount {
    // the GUID of the current client.
    public WSGuid ClientGuid;

    // the AesEncrypt(UTF8(account)) RijndaelManaged-based with IV  and a predefined online AD service key.
    public String EncryptAccount;

    // the AesEncrypt(UTF8(password)) RijndaelManaged-based with IV  and a predefined online AD service key.
    public String EncryptPassword;

    // the hex string result for Rijndael-based managed IV(256).
    public String IV;

    // the cloud url.
    public String CloudURL;

    // the API key for going into the  AD  chain.
    public WSGuid ADServerGuid;

    // optional account name of current client.
    public String ClientName;
}
