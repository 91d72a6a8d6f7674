package com.zenvetia.wcc.wsmodel_v110.Contact;

import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;

public class WSSearchScope {
    public int ScopeType;
    // Not required when ScopeType is AllCategory, AllFavorite or AllUsualCategory.
    public WSGuid[] InGuids;

    /**
     * Scope types 0 to 2 pass without GUIDs; any other type, including unknown values, needs a
     * non-empty InGuids array.
     */
    public boolean IsValidInputParameter() {
        if ((ScopeType >= 0 && ScopeType <= 2) ||
                (InGuids != null && InGuids.length != 0))
            return true;

        return false;
    }
}
