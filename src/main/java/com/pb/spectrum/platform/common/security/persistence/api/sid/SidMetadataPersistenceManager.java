package com.pb.spectrum.platform.common.security.persistence.api.sid;

import java.util.Collection;

/**
 * Stores SID metadata. The host hands in the implementation.
 */
public interface SidMetadataPersistenceManager {

    SidMetadata findById(SidIdentityMetadata id);

    Collection<SidMetadata> listAll();

    /**
     * True lists principal SIDs, false lists authority SIDs.
     */
    Collection<SidMetadata> listAllSids(boolean principal);

    void persist(SidMetadata metadata);

    /**
     * @return what was stored, or null if there was nothing
     */
    SidMetadata remove(SidIdentityMetadata id);
}
