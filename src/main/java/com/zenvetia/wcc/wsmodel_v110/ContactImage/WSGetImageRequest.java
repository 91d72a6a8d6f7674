/*
 * Fetch request for one image. Only the GUID is checked here, and WSMultiGetImageRequest checks
 * ImageSubType.
 */
package com.zenvetia.wcc.wsmodel_v110.ContactImage;

import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;

public class WSGetImageRequest {
	public WSGuid Guid;
	
	public int ImageSubType;
	
	public boolean IsValidInputParameter() {
        return (!WSGuid.IsNullOrEmpty(Guid));
    }
        
}
