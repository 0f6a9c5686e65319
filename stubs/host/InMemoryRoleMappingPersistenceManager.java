/*
 * Stand-in for the host's role mapping repository: keeps mappings in memory, keyed on their value.
 */
package host;

import com.pb.spectrum.platform.common.security.persistence.api.role.RoleMapping;
import com.pb.spectrum.platform.common.security.persistence.api.role.RoleMappingPersistenceManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InMemoryRoleMappingPersistenceManager implements RoleMappingPersistenceManager {

    private final Map<String, RoleMapping> mappings = new LinkedHashMap<>();

    @Override
    public void persist(RoleMapping mapping) {
        mappings.put(mapping.getValue(), mapping);
    }

    @Override
    public void remove(String value) {
        mappings.remove(value);
    }

    @Override
    public RoleMapping findById(String value) {
        return mappings.get(value);
    }

    @Override
    public List<RoleMapping> listAll() {
        return new ArrayList<>(mappings.values());
    }
}
