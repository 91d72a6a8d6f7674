package com.zenvetia.wcc.wsmodel_v110.Base;

/**
 * Fields here are static final constants; implementing classes must declare their own MD5 and
 * IgnoreMD5 fields to carry values.
 */
public interface IWSCategoryMD5 {

    // If set this flag to true, then current transaction will ignore all the MD5 checking.
    public boolean IgnoreMD5 = false;

    // the MD5 code of current operated category
    public String MD5 = null;
}
