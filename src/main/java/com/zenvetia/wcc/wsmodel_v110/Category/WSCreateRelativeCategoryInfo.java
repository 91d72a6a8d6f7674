package com.zenvetia.wcc.wsmodel_v110.Category;

import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;

/**
 * Creates a category chain below Guid, one path element per level.
 */
public class WSCreateRelativeCategoryInfo {
    //the specified category GUID to generate new relative category
    public WSGuid Guid;

    //the relative path , format as: A/B/C/D
    public String[] RelativePath;

    public int Option;

    public boolean IsValidInputParameter() {
        // An empty path array is rejected, but empty elements inside it are not.
        return !(WSGuid.IsNullOrEmpty(this.Guid) || this.RelativePath == null || this.RelativePath.length == 0);
    }
}
