/*
 * Base of the labelled contact fields such as name, address and date; Label is inherited by each
 * of them and is never checked.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

public class WSFieldBase {
    public String Label;
}
