package com.pb.spectrum.platform.server.common.security.acl;

import org.springframework.security.core.Authentication;

/**
 * Helpers for reading the current user.
 */
public final class AclSecurityHelper {

    private AclSecurityHelper() {
    }

    /**
     * @return the name of the authenticated user
     */
    public static String getUsername(Authentication authentication) {
        // A null authentication throws NullPointerException.
        return authentication.getName();
    }
}
