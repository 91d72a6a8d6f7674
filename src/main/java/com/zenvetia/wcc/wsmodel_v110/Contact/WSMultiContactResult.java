/*
 * Batch result holding one WSContactResult per entry, in a list initialised empty.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

import com.zenvetia.wcc.wsmodel_v110.Base.WSResult;

import java.util.ArrayList;
import java.util.List;

public class WSMultiContactResult extends WSResult {

    public List<WSContactResult> ResultSet = new ArrayList<WSContactResult>();

}
