package com.g1.dcg.server.security.web.role;

/**
 * Maps a role attribute value (username or group name) to a role name.
 */
public interface RoleMappings {

    /**
     * @return the role name mapped to the value, or null if there is none
     */
    String getRoleName(String value);
}
