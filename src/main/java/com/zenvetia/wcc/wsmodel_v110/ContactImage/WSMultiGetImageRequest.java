/*
 * Batch of image fetches. Each item needs a valid GUID and an ImageSubType that appears in the
 * constraint map. A null or empty array fails at once, and the loop stops at the first failure.
 */
package com.zenvetia.wcc.wsmodel_v110.ContactImage;

import java.util.HashMap;

public class WSMultiGetImageRequest {
	public WSGetImageRequest[] RequestSet;
	
	private static final int MaxSize = 5;

    public boolean IsValidInputParameter() {
        boolean valid = true;
        valid = (RequestSet != null && RequestSet.length != 0);
        if (!valid)
            return false;

        // Allowed image sub types; a sub type without a positive limit is rejected.
        HashMap<Integer, Integer> constraint = new HashMap<Integer, Integer>();
        // Only sub types 2 and 0 map to a positive limit. For example, an item with ImageSubType 1
        // gets null from the map and fails the batch. The limit values are only tested for being
        // positive, never compared with anything else.
        constraint.put(2, MaxSize);
        constraint.put(0, 80);

        for (WSGetImageRequest one : RequestSet) {
            // Once valid is false the loop breaks, so && here only ever sees true on its left.
            valid = valid && one.IsValidInputParameter();
            if (valid) {
                Integer limit = constraint.get(one.ImageSubType);
                if (limit == null || limit <= 0) {
                    valid = false;
                    break;
                }
            } else {
                break;
            }
        }

        return valid;
    }
}
