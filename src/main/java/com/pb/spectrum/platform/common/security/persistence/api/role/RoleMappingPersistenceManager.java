package com.pb.spectrum.platform.common.security.persistence.api.role;

import java.util.List;

/**
 * Stores role mappings keyed on their value. The host hands in the implementation.
 */
public interface RoleMappingPersistenceManager {

    void persist(RoleMapping mapping);

    /**
     * Both remove and findById take the value, not the role name.
     */
    void remove(String value);

    RoleMapping findById(String value);

    List<RoleMapping> listAll();
}
