package com.zenvetia.wcc.wsmodel_v110.Account;

/**
 * Request body for changing a password; both passwords travel encrypted with the same IV.
 */
public class WSResetPassword {
    // the AesEncrypt(UTF8(OrigPassword)) RijndaelManaged-based with IV  and a predefined online AD service key.
    public String OrigEncryptedPassword;

    // the AesEncrypt(UTF8(NewPassword)) RijndaelManaged-based with IV  and a predefined online AD service key.
    public String NewEncryptedPassword;

    // the (UTC time)AesEncrypt((DateTime)ClientTimeUTC) RijndaelManaged-based  and a predefined online AD service key.
    public String EncryptTimestamp;

    // the hex string result for Rijndael-based managed IV(256).
    public String IV;

    /**
     * Requires both encrypted passwords and the IV to be non-null and non-empty; EncryptTimestamp
     * is not checked, so a null timestamp still passes.
     */
    public boolean IsValidInputParameter() {
        return  !(this.OrigEncryptedPassword == null || this.OrigEncryptedPassword.length() == 0 ||
                this.NewEncryptedPassword == null || this.NewEncryptedPassword.length() == 0 ||
                this.IV == null || this.IV.length() == 0);
    }
}
