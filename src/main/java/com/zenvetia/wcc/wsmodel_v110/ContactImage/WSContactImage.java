/*
 * One contact image with its metadata and its Base64 payload. It extends WSResult, so it can also
 * carry a result status. Validation needs a non-empty ContactGuid, both the created and modified
 * times, and a non-empty RawData. Guid, RowVersion, SHA1 and UploadTimeUTC are not checked. The
 * batch and update requests call this check once for each image they hold.
 */
package com.zenvetia.wcc.wsmodel_v110.ContactImage;

import com.zenvetia.wcc.wsmodel_v110.Base.WSDateTime;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;
import com.zenvetia.wcc.wsmodel_v110.Base.WSResult;

public class WSContactImage extends WSResult {
	public WSGuid Guid;
	
	public String RowVersion;
	
	public WSDateTime CreatedTimeUTC;
	
	public WSDateTime ModifiedTimeUTC;
	
	public WSGuid ContactGuid;
	
	public int ImageType;
	
	public int ImageSubType;
	
    // The data is encoded by Base64
    public String RawData;
    
    public int RecognizeLanguage;
    
    public String SHA1;
    
    public WSDateTime UploadTimeUTC;
    
    public boolean IsValidInputParameter() {
        boolean valid = true;
        valid = !WSGuid.IsNullOrEmpty(ContactGuid) &&
                (CreatedTimeUTC != null) &&
                (ModifiedTimeUTC != null) &&
                (RawData != null && RawData.length() != 0);

        // isSizeOk runs only after the basic checks pass.
        if (valid) {
            valid = valid && isSizeOk();
        }

        return valid;
    }

    /**
     * Tests only that RawData is non-null and puts no limit on its length.
     */
    public boolean isSizeOk() {
        return (RawData != null);

    }


}
