/*
 * Stand-in for the host's shared secret repository: keeps entries in memory, keyed on their id.
 */
package host;

import com.pb.spectrum.platform.common.security.persistence.api.token.SharedSecretEntry;
import com.pb.spectrum.platform.common.security.persistence.api.token.SharedSecretEntryPersistenceManager;

import java.util.HashMap;
import java.util.Map;

public class InMemorySharedSecretEntryPersistenceManager implements SharedSecretEntryPersistenceManager {

    private final Map<String, SharedSecretEntry> entries = new HashMap<>();

    @Override
    public void persist(SharedSecretEntry entry) {
        entries.put(entry.getId(), entry);
    }

    @Override
    public SharedSecretEntry findById(String id) {
        return entries.get(id);
    }
}
