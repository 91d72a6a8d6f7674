/*
 * Batch of images to add. It is valid when the array is non-empty and each image passes its own
 * check. The loop stops at the first image that fails.
 */
package com.zenvetia.wcc.wsmodel_v110.ContactImage;

public class WSMultiAddImageRequest {
	public WSContactImage[] Images;

    public boolean IsValidInputParameter() {
        boolean valid = true;
        valid = (Images != null && Images.length != 0);

        if (valid){
            for (WSContactImage one : Images) {
                // A null element in Images would throw a NullPointerException here.
                if (!one.IsValidInputParameter()) {
                    valid = false;
                    break;
                }
            }
        }

        return valid;
    }
}
