/*
 * Overall status plus one WSCategoryOpResult per operation; the constructor starts the list empty.
 */
package com.zenvetia.wcc.wsmodel_v110.Category;

import com.zenvetia.wcc.wsmodel_v110.Base.WSResult;

import java.util.ArrayList;
import java.util.List;

public class WSMultiCategoryOpResult extends WSResult {
    public List<WSCategoryOpResult> ResultSet;

    public WSMultiCategoryOpResult() {
        ResultSet = new ArrayList<WSCategoryOpResult>();
    }
}
