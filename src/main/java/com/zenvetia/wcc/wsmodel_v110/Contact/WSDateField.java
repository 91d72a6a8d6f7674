/*
 * Labelled date value; WSContact uses it both for Birthday and for the Dates array.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

import com.zenvetia.wcc.wsmodel_v110.Base.WSDateTime;

public class WSDateField extends WSFieldBase {

    public WSDateTime DateValue;

}
