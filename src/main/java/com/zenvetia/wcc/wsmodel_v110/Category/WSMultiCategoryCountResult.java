/*
 * Overall status plus one WSCategoryCountResult per category; the constructor starts the list
 * empty so results can be added directly.
 */
package com.zenvetia.wcc.wsmodel_v110.Category;

import com.zenvetia.wcc.wsmodel_v110.Base.WSResult;

import java.util.ArrayList;
import java.util.List;

public class WSMultiCategoryCountResult extends WSResult {
    public List<WSCategoryCountResult> ResultSet;

    public WSMultiCategoryCountResult() {
        ResultSet = new ArrayList<WSCategoryCountResult>();
    }
}
