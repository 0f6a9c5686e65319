package com.pb.spectrum.platform.common.security.persistence.api.token;

/**
 * Stores the shared secret entry. The host hands in the implementation.
 */
public interface SharedSecretEntryPersistenceManager {

    void persist(SharedSecretEntry entry);

    /**
     * The id is "1", the only one SharedSecretEntry.getId() returns.
     */
    SharedSecretEntry findById(String id);
}
