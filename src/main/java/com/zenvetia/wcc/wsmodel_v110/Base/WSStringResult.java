/*
 * Call status from WSResult plus one string value.
 */
package com.zenvetia.wcc.wsmodel_v110.Base;

public class WSStringResult extends WSResult
{
    public String Value;
}
