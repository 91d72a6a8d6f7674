/*
 * Batch of delete requests. It is valid when the array is non-empty and each item passes, and the
 * loop stops at the first item that fails.
 */
package com.zenvetia.wcc.wsmodel_v110.ContactImage;

public class WSMultiDeleteImageRequest {
	public WSDelImageRequest[] RequestSet;
	
	public boolean IsValidInputParameter() {
        boolean valid = true;
        valid = (RequestSet != null && RequestSet.length != 0);
        if (!valid)
            return false;

        for (WSDelImageRequest one : RequestSet) {
            valid = valid && one.IsValidInputParameter();
            if (!valid)
                break;
        }

        return valid;
    }
}
