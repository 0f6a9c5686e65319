/*
 * Holds a secured type's name, read-only flag and allowed-permissions integer, all fixed at
 * construction. Equality and hashing use all three fields. Two instances with the same name but a
 * different flag or permission value are therefore unequal. The read-only flag has no getter and
 * is seen only through equals and hashCode.
 */
package com.pb.spectrum.platform.common.security.persistence.api.type;

import java.util.Objects;

/**
 * The stored metadata of a secured type: its name, whether it is read-only and the permissions it allows.
 */
public class TypeMetadata {

    private final String typeName;

    private final boolean readOnly;

    private final int allowedPermissions;

    public TypeMetadata(String typeName, boolean readOnly, int allowedPermissions) {
        this.typeName = typeName;
        this.readOnly = readOnly;
        this.allowedPermissions = allowedPermissions;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getAllowedPermissions() {
        return allowedPermissions;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TypeMetadata)) {
            return false;
        }
        TypeMetadata other = (TypeMetadata) obj;
        return typeName.equals(other.typeName) && readOnly == other.readOnly
                && allowedPermissions == other.allowedPermissions;
    }

    @Override
    public int hashCode() {
        return Objects.hash(typeName, readOnly, allowedPermissions);
    }
}
