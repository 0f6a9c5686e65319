/*
 * Stand-in for the host's type metadata repository: keeps types in memory, keyed on type name; the filter matches
 * names that contain it.
 */
package host;

import com.pb.spectrum.platform.common.security.persistence.api.type.TypeMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.type.TypeMetadataPersistenceManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class InMemoryTypeMetadataPersistenceManager implements TypeMetadataPersistenceManager {

    private final Map<String, TypeMetadata> types = new LinkedHashMap<>();

    @Override
    public List<TypeMetadata> listTypeMetadatas() {
        return new ArrayList<>(types.values());
    }

    @Override
    public List<TypeMetadata> listTypeMetadatas(String filter) {
        return types.values().stream().filter(t -> t.getTypeName().contains(filter)).collect(Collectors.toList());
    }

    @Override
    public TypeMetadata findById(String typeName) {
        return types.get(typeName);
    }

    @Override
    public void persist(TypeMetadata metadata) {
        types.put(metadata.getTypeName(), metadata);
    }

    @Override
    public void remove(String typeName) {
        types.remove(typeName);
    }
}
