/*
 * Delete request for one image. A non-empty GUID is always needed, and a non-empty RowVersion only
 * when IgnoreRowVersion is false.
 */
package com.zenvetia.wcc.wsmodel_v110.ContactImage;

import com.zenvetia.wcc.wsmodel_v110.Base.IWSRowVersion;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;

public class WSDelImageRequest implements IWSRowVersion {
	public WSGuid Guid;
	public String RowVersion;
	public boolean IgnoreRowVersion;
	
	public boolean IsValidInputParameter() {
		boolean valid = true;
		valid = !WSGuid.IsNullOrEmpty(Guid);
		// When IgnoreRowVersion is true, a null or empty RowVersion still passes.
		if (!IgnoreRowVersion){
			valid = valid && 
					(RowVersion != null && RowVersion.length() != 0);
		}
		
		return valid;
	}
}
