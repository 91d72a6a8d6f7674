/*
 * One labelled company entry: the company name, its phonetic name, a department and a job title.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

public class WSCompanyField extends WSFieldBase {

    public String JobTitle;
    public String Department;
    public String Name;
    public String PhoneticName;

}
