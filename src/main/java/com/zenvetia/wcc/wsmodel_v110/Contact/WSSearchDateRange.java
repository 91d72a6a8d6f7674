/*
 * Date-range filter for contact search with UTC bounds. It counts as valid when at least one bound
 * is set, so an open-ended range passes.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

import com.zenvetia.wcc.wsmodel_v110.Base.WSDateTime;

public class WSSearchDateRange {
    public WSDateTime BeginTimeUTC;
    public WSDateTime EndTimeUTC;
    public boolean IsCreateTime;

    public boolean IsValidInputParameter() {
        return (BeginTimeUTC != null || EndTimeUTC != null);
    }
}
