/*
 * Date range with only a lower bound; it is valid whenever FromModifiedTimeUTC is set.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

import com.zenvetia.wcc.wsmodel_v110.Base.WSDateTime;

public class WSContactDateRange {
    public WSDateTime FromModifiedTimeUTC;

    public boolean IsValidInputParameter(){
        return (null != FromModifiedTimeUTC);
    }
}
