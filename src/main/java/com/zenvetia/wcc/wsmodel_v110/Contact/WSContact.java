/*
 * Full contact record: arrays of labelled phone, email, URL, name, address, company, date, custom
 * and messaging entries, plus identity, category and timestamp fields. IsValidInputParameter
 * checks the required identity fields and the name entries.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

import com.zenvetia.wcc.wsmodel_v110.Base.IWSBaseEntry;
import com.zenvetia.wcc.wsmodel_v110.Base.WSDateTime;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSContactImageInfo;

public class WSContact implements IWSBaseEntry {

    public WSStringField[] Phones;
    public WSStringField[] Emails;
    public WSStringField[] Urls;
    public WSStringField Note;
    public WSStringField[] Others;
    public WSNameField[] Names;
    public WSAddressField[] Addresses;
    public WSCompanyField[] Companies;
    public WSDateField Birthday;
    public WSDateField[] Dates;
    public WSCustomField[] CustomFields;
    public WSInstantMessageField[] InstantMessages;
    public WSContactImageInfo[] ContactImageInfos;

    public boolean IsValidInputParameter() {
        boolean result = false;

        // Requires a non-empty Guid and CategoryGuid, at least one name and a CreatedTimeUTC;
        // ModifiedTimeUTC, UploadTimeUTC and the other arrays are not checked.
        result = !WSGuid.IsNullOrEmpty(Guid) &&
                !WSGuid.IsNullOrEmpty(CategoryGuid) &&
                null != Names &&
                0 != Names.length &&
                null != CreatedTimeUTC;

        // The loop needs its own null guard because a for-each over a null array would throw, even
        // though result is already false by then.
        if (null != Names) {
            for (WSNameField item : Names) {
                // Short-circuit evaluation means that once result is false, the remaining names
                // are not checked, so the first failing name decides the outcome.
                result = result && item.IsValidInputParameter();
            }
        }

        return result;

    }

    public WSGuid CategoryGuid;
    public WSGuid Guid;
    public WSDateTime CreatedTimeUTC;
    public WSDateTime ModifiedTimeUTC;
    public WSDateTime UploadTimeUTC;
    public String OwnerName;
    public String RowVersion;

}
