package com.pb.spectrum.platform.common.security.persistence.api.sid;

/**
 * Identifies a SID: a principal name or a granted authority.
 */
public interface SidIdentity {

    String getSidName();

    /**
     * True for a principal name, false for a granted authority.
     */
    boolean isPrincipal();
}
