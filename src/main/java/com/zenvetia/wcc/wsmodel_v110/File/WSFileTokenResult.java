/*
 * Web service result that adds a file token to the base result.
 */
package com.zenvetia.wcc.wsmodel_v110.File;

import com.zenvetia.wcc.wsmodel_v110.Base.WSResult;

public class WSFileTokenResult extends WSResult {
	public WSFileToken Token;
}
