/*
 * Search condition made of keyword fields, an IsOr flag and an optional date range.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

public class WSQueryCondition {

    public WSQueryField[] QuerySet;
    public WSSearchDateRange DateRange; // (optional)
    public boolean IsOr;

    public boolean IsValidInputParameter() {
        boolean result = false;

        // A missing DateRange counts as valid; one that is present must pass its own check before
        // QuerySet is examined.
        if(null == DateRange || DateRange.IsValidInputParameter() ){
            result = true;
        }

        if(result){
            // At least one query field is required and each keyword must be non-empty; the loop
            // stops checking after the first failure.
            result = null != QuerySet && 0 != QuerySet.length;

            if(result){
                for(WSQueryField item : QuerySet){
                    result = result && item.IsValidInputParameter();
                }
            }
        }

        return result;
    }

}
