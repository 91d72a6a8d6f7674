/*
 * Batch of change queries; it is valid only when the array is non-empty and its requests pass
 * their own checks.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

public class WSMultiModifiedDataRequest {

    public WSModifiedDataRequest[] RequestSet;

    public boolean IsValidInputParameter() {
        boolean result = false;
        result = null != RequestSet && 0 != RequestSet.length;

        if(result){
            for(WSModifiedDataRequest item : RequestSet){
                // Short-circuit evaluation means that after the first failing request, the later
                // ones are skipped.
                result = result && item.IsValidInputParameter();
            }
        }

        return result;
    }

}
