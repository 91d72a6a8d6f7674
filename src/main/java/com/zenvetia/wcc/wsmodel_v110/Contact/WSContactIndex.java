/*
 * Index filter used by list and search requests: an index string with its index type and key type.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

import com.zenvetia.wcc.wsmodel_v110.Common.WSContactIndexKeyType;
import com.zenvetia.wcc.wsmodel_v110.Common.WSContactIndexType;

public class WSContactIndex {
    public String Index;
    public WSContactIndexType IndexType;
    public WSContactIndexKeyType KeyType;
    public boolean IsValidInputParameter() {
        // Accepts strings of zero to two characters, so "ab" passes and "abc" fails; IndexType and
        // KeyType are not checked.
        return (2 >= Index.length());
    }
}
