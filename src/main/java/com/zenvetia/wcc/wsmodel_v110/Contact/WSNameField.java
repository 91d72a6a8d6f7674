/*
 * Labelled structured name with prefix, suffix, middle name and phonetic parts.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

public class WSNameField extends WSFieldBase {

    public String Prefix;
    public String FirstName;
    public String LastName;
    public String MiddleName;
    public String Suffix;
    public String PhoneticFirstName;
    public String PhoneticLastName;

    public boolean IsValidInputParameter() {
        // Both names must be non-null and at least one must be non-empty: FirstName "" with
        // LastName "X" passes, while a null FirstName fails.
        return (null != FirstName && null != LastName
                 && (0 != FirstName.length() || 0 != LastName.length() ));
    }

}
