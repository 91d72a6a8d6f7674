/*
 * Result that collects one WSContactImageResult per image. ResultSet starts as an empty list, so
 * callers can add to it without a null check.
 */
package com.zenvetia.wcc.wsmodel_v110.ContactImage;

import com.zenvetia.wcc.wsmodel_v110.Base.WSResult;

import java.util.ArrayList;
import java.util.List;

public class WSMultiImageResult extends WSResult {
	public List<WSContactImageResult> ResultSet = new ArrayList<WSContactImageResult>();
}
