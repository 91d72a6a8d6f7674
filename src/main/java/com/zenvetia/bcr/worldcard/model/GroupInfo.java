/*
 * Plain holder for one group row. Fields start as "" and are overwritten as read, so a NULL column
 * becomes null.
 */
package com.zenvetia.bcr.worldcard.model;

/**
 * One row of the local WCGroup table.
 */
public class GroupInfo {
    public String mGroupID = "";
    public String mGroupName = "";
    public String mCreatedTime = "";
    public String mModifiedTime = "";
    public String mParentID = "";
}
