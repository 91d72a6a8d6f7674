/*
 * Result that wraps one contact image along with the WSResult status.
 */
package com.zenvetia.wcc.wsmodel_v110.ContactImage;

import com.zenvetia.wcc.wsmodel_v110.Base.WSResult;

public class WSContactImageResult extends WSResult {
	public WSContactImage Image;
}
