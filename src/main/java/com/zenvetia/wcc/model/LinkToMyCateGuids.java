/*
 * Carries a list of GUID strings; the list is null until assigned.
 */
package com.zenvetia.wcc.model;

import java.util.List;

public class LinkToMyCateGuids {
    public List<String> guids;
}
