/*
 * Batch result holding one WSModifiedResult per query, in a list initialised empty.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

import com.zenvetia.wcc.wsmodel_v110.Base.WSResult;

import java.util.ArrayList;
import java.util.List;

public class WSMultiModifiedResult extends WSResult {

    public List<WSModifiedResult> ResultSet = new ArrayList<WSModifiedResult>();

}
