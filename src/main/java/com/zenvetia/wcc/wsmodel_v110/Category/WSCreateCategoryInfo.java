package com.zenvetia.wcc.wsmodel_v110.Category;

import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;

/**
 * Data for creating a child category.
 */
public class WSCreateCategoryInfo {
    //the parent category GUID
    public WSGuid ParentGuid;

    //the new category name
    public String Name;

    //the new category description
    public String CategoryDescription;

    // option flag, default is Normal.
    // Options are defined in WSCreateCategoryOptionEnum, Normal represents "create current category only".
    public int Option;

    /**
     * Needs a parent GUID and a non-empty name; the description is optional.
     */
    public boolean IsValidInputParameter() {
        return !(WSGuid.IsNullOrEmpty(this.ParentGuid) || this.Name == null || this.Name.length() == 0);
    }
}
