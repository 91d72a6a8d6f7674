/*
 * Overall status plus one WSGuidResult per item; the list starts empty.
 */
package com.zenvetia.wcc.wsmodel_v110.Base;

import java.util.ArrayList;
import java.util.List;

public class WSMultiGuidResult extends WSResult {
    public List<WSGuidResult> ResultSet = new ArrayList<WSGuidResult>();
}
