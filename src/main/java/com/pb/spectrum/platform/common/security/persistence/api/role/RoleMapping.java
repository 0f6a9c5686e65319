package com.pb.spectrum.platform.common.security.persistence.api.role;

/**
 * Maps a role attribute value (username or group name) to a role name.
 */
public class RoleMapping {

    /**
     * The value is the key under which the persistence manager stores the mapping.
     */
    private final String value;

    private final String roleName;

    public RoleMapping(String value, String roleName) {
        this.value = value;
        this.roleName = roleName;
    }

    public String getValue() {
        return value;
    }

    public String getRoleName() {
        return roleName;
    }
}
