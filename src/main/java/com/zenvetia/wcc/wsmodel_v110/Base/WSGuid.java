/*
 * Wraps a GUID in its string form; the no-arg constructor draws a random UUID, and IsNullOrEmpty
 * treats a null wrapper, a null string and an empty string alike.
 */
package com.zenvetia.wcc.wsmodel_v110.Base;

import java.util.UUID;

public class WSGuid {
    public String Guid;

    public WSGuid() {
        this.Guid = java.util.UUID.randomUUID().toString();
    }

    public WSGuid(UUID guid) {
        this.Guid = guid.toString();
    }

    public WSGuid(String guid) {
        this.Guid = guid;
    }

    /**
     * UUID.fromString throws if Guid is not in UUID text form.
     */
    public UUID toGuid() {
        return UUID.fromString(Guid);
    }

    @Override
    public String toString() {
        return this.Guid;
    }

    public static boolean IsNullOrEmpty(WSGuid guid) {
        return (guid == null) || (guid.Guid == null) || (guid.Guid.length() == 0);
    }
}
