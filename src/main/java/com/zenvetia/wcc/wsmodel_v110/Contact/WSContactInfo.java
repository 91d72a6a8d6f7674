/*
 * Flattened summary of a contact: identity and timestamps, one string per name part, company, job
 * and contact channel, index strings, and a list of image infos. Unlike WSContact, it carries
 * single values rather than labelled arrays.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

import com.zenvetia.wcc.wsmodel_v110.Base.WSDateTime;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSContactImageInfo;

import java.util.ArrayList;
import java.util.List;

public class WSContactInfo {

    public WSGuid Guid;
    public WSGuid CategoryGuid;
    public WSDateTime CreatedTimeUTC;
    public WSDateTime ModifiedTimeUTC;
    public WSDateTime UploadTimeUTC;
    public String RowVersion;
    public String CompanyIndex;
    public String FirstNameIndex;
    public String LastNameIndex;
    public String LastName;
    public String MiddleName;
    public String FirstName;
    public String Company;
    public String Department;
    public String Job;
    /**
     * Starts as an empty list, so a freshly built instance never has a null list.
     */
    public List<WSContactImageInfo> ImageInfoSet = new ArrayList<WSContactImageInfo>();

    public String Phone;
    public String CellPhone;
    public String Fax;
    public String Email;
    public String Url;
    public String Address;

}
