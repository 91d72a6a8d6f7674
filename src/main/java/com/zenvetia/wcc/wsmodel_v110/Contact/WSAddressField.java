/*
 * Holds one labelled contact address as plain public fields; Format and LangCode are integers with
 * no check here.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

public class WSAddressField extends WSFieldBase {

    public String City;
    public String Country;
    public String CountryCode;
    public String GPS;
    public int Format;
    public int LangCode;
    public String State;
    public String Street;
    public String Zip;

}
