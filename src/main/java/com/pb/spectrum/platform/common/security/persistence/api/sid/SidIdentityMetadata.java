/*
 * Identifies a SID by name plus a flag telling a principal from an authority. Both fields take
 * part in equality and hashing. The name can be changed after construction; the flag cannot.
 */
package com.pb.spectrum.platform.common.security.persistence.api.sid;

import java.util.Objects;

/**
 * The stored identity of a SID, equal on name and principal flag.
 */
public class SidIdentityMetadata implements SidIdentity {

    private String sidName;

    private final boolean principal;

    public SidIdentityMetadata(String sidName, boolean principal) {
        this.sidName = sidName;
        this.principal = principal;
    }

    @Override
    public String getSidName() {
        return sidName;
    }

    /**
     * Renaming changes the hash code, so an instance used as a map key must be removed before
     * renaming and put back afterwards.
     */
    public void setSidName(String sidName) {
        this.sidName = sidName;
    }

    @Override
    public boolean isPrincipal() {
        return principal;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SidIdentityMetadata)) {
            return false;
        }
        SidIdentityMetadata other = (SidIdentityMetadata) obj;
        // ("bob", true) and ("bob", false) are different SIDs. Objects.equals also lets two null
        // names compare equal.
        return principal == other.principal && Objects.equals(sidName, other.sidName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sidName, principal);
    }

    @Override
    public String toString() {
        // For example, ("alice", true) prints as "principal:alice" and ("ROLE_ADMIN", false)
        // prints as "authority:ROLE_ADMIN".
        return (principal ? "principal:" : "authority:") + sidName;
    }
}
