/*
 * One search term: a keyword and the field type it applies to; it is valid only when the keyword
 * is non-null and non-empty, and ConditionField is not checked.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

import com.zenvetia.wcc.wsmodel_v110.Common.WSContactQueryFieldType;

public class WSQueryField {

    public String Keyword;
    public WSContactQueryFieldType ConditionField;

    public boolean IsValidInputParameter(){
        return (null != Keyword && 0 != Keyword.length());
    }

}
