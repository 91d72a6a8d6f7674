package com.zenvetia.wcc.wsmodel_v110.Base;

/**
 * Interface fields are static final; implementers shadow them with their own instance fields.
 */
public interface IWSRowVersion {
    // If set this flag to true, then current transaction will ignore all the RowVersion checking.
    public boolean IgnoreRowVersion = false;
    // the row version of current operated object.
    public String RowVersion = null;
}
