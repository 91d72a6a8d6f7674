package com.zenvetia.wcc.wsmodel_v110.Category;

import com.zenvetia.wcc.wsmodel_v110.Base.IWSBaseEntry;
import com.zenvetia.wcc.wsmodel_v110.Base.WSDateTime;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;

/**
 * Category entity; these fields shadow the IWSBaseEntry constants.
 */
public class WSCategory implements IWSBaseEntry {
    // the category's GUID
    public WSGuid Guid;

    // favorite category Guid of current category
    public WSGuid FavoriteCategoryGuid;

    // usual category Guid of current category
    public WSGuid UsualCategoryGuid;

    // the UTC time when the object is created.
    public WSDateTime CreatedTimeUTC;

    // the last UTC time when the object is modified
    public WSDateTime ModifiedTimeUTC;

    // the last upload UTC time to CloudService.
    public WSDateTime UploadTimeUTC;

    // the category's name
    public String Name;

    // the category's description
    public String CategoryDescription;

    // a flag to indicate if a "Contact" exists in current category.
    public boolean IsContactExisted;

    // the UTC time of the most recent modified contact list in current category.
    public WSDateTime ContactModifiedTimeUTC;

    // the row version of current category.
    public String RowVersion;

    // the MD5 code of current category
    public String MD5;

    // the permission of current category
    public long Permission;
}
