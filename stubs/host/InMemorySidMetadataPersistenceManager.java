/*
 * Stand-in for the host's SID metadata repository: keeps SID metadata in memory, keyed on a copy of its id.
 */
package host;

import com.pb.spectrum.platform.common.security.persistence.api.sid.SidIdentityMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.sid.SidMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.sid.SidMetadataPersistenceManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class InMemorySidMetadataPersistenceManager implements SidMetadataPersistenceManager {

    private final Map<SidIdentityMetadata, SidMetadata> sids = new LinkedHashMap<>();

    @Override
    public SidMetadata findById(SidIdentityMetadata id) {
        return sids.get(id);
    }

    @Override
    public Collection<SidMetadata> listAll() {
        return new ArrayList<>(sids.values());
    }

    @Override
    public Collection<SidMetadata> listAllSids(boolean principal) {
        return sids.values().stream().filter(s -> s.getId().isPrincipal() == principal).collect(Collectors.toList());
    }

    @Override
    public void persist(SidMetadata metadata) {
        sids.put(new SidIdentityMetadata(metadata.getId().getSidName(), metadata.getId().isPrincipal()), metadata);
    }

    @Override
    public SidMetadata remove(SidIdentityMetadata id) {
        return sids.remove(id);
    }
}
