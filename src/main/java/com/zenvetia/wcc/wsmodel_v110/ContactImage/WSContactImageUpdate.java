/*
 * Result that holds a list of contact images along with the WSResult status.
 */
package com.zenvetia.wcc.wsmodel_v110.ContactImage;

import com.zenvetia.wcc.wsmodel_v110.Base.WSResult;

import java.util.ArrayList;

public class WSContactImageUpdate extends WSResult {
	public ArrayList<WSContactImage> Image;
}
