/*
 * Collects per-item WSResult values in a list that starts empty.
 */
package com.zenvetia.wcc.wsmodel_v110.Base;

import java.util.ArrayList;
import java.util.List;

public class WSMultiResult {
    public List<WSResult> ResultSet = new ArrayList<WSResult>();
}
