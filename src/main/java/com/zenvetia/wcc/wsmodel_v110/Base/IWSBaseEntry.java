package com.zenvetia.wcc.wsmodel_v110.Base;

/**
 * Constants in an interface are implicitly static final, so these nulls are never instance state;
 * implementers declare their own same-named fields.
 */
public interface IWSBaseEntry {
    // the GUID of current object.
    public WSGuid Guid = null;

    // the UTC time when the object is created.
    public WSDateTime CreatedTimeUTC = null;

    // the last UTC time when the object is modified
    public WSDateTime ModifiedTimeUTC = null;

    // the last upload UTC time to CloudService.
    public WSDateTime UploadTimeUTC = null;

    // the last row version of this object.
    public String RowVersion = null;
}
