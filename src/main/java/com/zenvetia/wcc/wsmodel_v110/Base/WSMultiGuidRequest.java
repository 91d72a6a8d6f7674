/*
 * Request carrying several GUIDs. It is valid only when the array is non-empty and every entry
 * holds a non-empty GUID string.
 */
package com.zenvetia.wcc.wsmodel_v110.Base;

public class WSMultiGuidRequest {
    public WSGuid[] GuidList;

    public boolean IsValidInputParameter() {
        boolean vaild = false;
        if (GuidList == null || GuidList.length == 0) return vaild;

        vaild = true;
        // Stops at the first null or empty entry, which makes the whole request invalid.
        for (WSGuid guid : GuidList) {
            if (guid == null || guid.Guid == null || guid.Guid.length() == 0) {
                vaild = false;
                break;
            }
        }
        return vaild;
    }
}
