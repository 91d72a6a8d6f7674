/*
 * Batch of category operation requests. It is valid only when the array is non-empty and every
 * entry passes its own check.
 */
package com.zenvetia.wcc.wsmodel_v110.Category;

public class WSMultiCategoryOpRequest {
    public WSCategoryOpRequest[] RequestSet;

    public boolean IsValidInputParameter() {
        boolean vaild = true;
        if (RequestSet == null || RequestSet.length == 0) vaild = false;

        if (vaild) {
            // Stops at the first entry that fails, and that failure makes the whole batch invalid.
            for (WSCategoryOpRequest req : RequestSet) {
                vaild = vaild && req.IsValidInputParameter();
                if (!vaild) break;
            }
        }

        return vaild;
    }

    /**
     * Same walk, using the type-specific check on each entry; for type 1, a single entry without
     * DoCreate fails the whole batch.
     */
    public boolean IsValidInputParameter(int wsCategoryOperationType) {
        boolean vaild = true;
        if (RequestSet == null || RequestSet.length == 0) vaild = false;

        if (vaild) {
            for (WSCategoryOpRequest req : RequestSet) {
                vaild = vaild && req.IsValidInputParameter(wsCategoryOperationType);
                if (!vaild) break;
            }
        }

        return vaild;
    }
}
