/*
 * Image metadata without a payload: the identity, version and time fields of WSContactImage, but
 * with no RawData or ImageSubType. getUpdateRequestFromWcxfCardModel matches ImageType here to
 * choose the Guid and RowVersion it sends.
 */
package com.zenvetia.wcc.wsmodel_v110.ContactImage;

import com.zenvetia.wcc.wsmodel_v110.Base.IWSBaseEntry;
import com.zenvetia.wcc.wsmodel_v110.Base.WSDateTime;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;

public class WSContactImageInfo implements IWSBaseEntry {
	public WSGuid Guid;
	
	public String RowVersion;
	
	public WSDateTime CreatedTimeUTC;
	
	public WSDateTime ModifiedTimeUTC;
	
	public WSGuid ContactGuid;
	
	public int ImageType;
	
		
    public int RecognizeLanguage;
    
    public String SHA1;
    
    public WSDateTime UploadTimeUTC;
}
