/*
 * Call status from WSResult plus the GUID it concerns.
 */
package com.zenvetia.wcc.wsmodel_v110.Base;

public class WSGuidResult extends WSResult {
    public WSGuid Guid;
}
