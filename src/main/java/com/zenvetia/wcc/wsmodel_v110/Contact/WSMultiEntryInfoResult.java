/*
 * Batch result holding one WSEntryInfoResult per entry, in a list initialised empty.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

import com.zenvetia.wcc.wsmodel_v110.Base.WSResult;

import java.util.ArrayList;
import java.util.List;

public class WSMultiEntryInfoResult extends WSResult {

    public List<WSEntryInfoResult> ResultSet = new ArrayList<WSEntryInfoResult>();

}
