/*
 * Request for one category operation, with one payload field per kind of operation. Validation
 * checks the payload that matches a WSCategoryOperationType code.
 */
package com.zenvetia.wcc.wsmodel_v110.Category;

import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;

public class WSCategoryOpRequest {
    // for current category operation, including Guid and operation parameter.
    public WSGuid Guid;

    public WSCreateCategoryInfo DoCreate;

    public WSUpdateCategoryInfo DoUpdate;

    public WSDeleteCategoryInfo DoDelete;

    public WSCreateRelativeCategoryInfo DoCreateByRelativePath;

    public WSQueryInfo DoQuery;

    /**
     * True when at least one of DoCreate, DoUpdate or DoDelete is set; DoCreateByRelativePath and
     * DoQuery do not count here.
     */
    public boolean IsValidInputParameter() {
        return !(DoCreate == null && DoUpdate == null && DoDelete == null);
    }

    public boolean IsValidInputParameter(int wsCategoryOperationType) {
        boolean isVaild = IsValidInputParameter();
        switch (wsCategoryOperationType) {
            case WSCategoryOperationType.Create:
                isVaild = isVaild && DoCreate != null && DoCreate.IsValidInputParameter();
                break;
            case WSCategoryOperationType.Update:
                isVaild = isVaild && DoUpdate != null && DoUpdate.IsValidInputParameter();
                break;
            case WSCategoryOperationType.Delete:
                isVaild = isVaild && DoDelete != null && DoDelete.IsValidInputParameter();
                break;
            case WSCategoryOperationType.CreateByRelativePath:
                // This replaces the general check instead of adding to it, so a request with only
                // DoCreateByRelativePath set passes for type 4.
                isVaild = DoCreateByRelativePath != null && DoCreateByRelativePath.IsValidInputParameter();
                break;
            // Other codes, Query (5) included, keep only the general check, so a request with only
            // DoQuery set gives false.
            default:
                break;
        }

        return isVaild;
    }
}
