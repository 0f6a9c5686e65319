package com.pb.spectrum.platform.server.common.security.config.sid;

import com.pb.spectrum.platform.common.security.persistence.api.sid.SidIdentityMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.sid.SidMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.sid.SidMetadataPersistenceManager;
import com.pb.spectrum.platform.server.common.security.acl.entity.sid.SidMetadataLoader;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * This sid metadata loader relies on the {@link SidMetadataPersistenceManager} for retrieving
 * the initial access levels for users, groups and roles.
 */
public class EntityManagerSidMetadataLoader implements SidMetadataLoader
{
    final static private Logger logger = LoggerFactory.getLogger(SidMetadataLoader.class);

    /** Persistence manager for SID metadata */
    private SidMetadataPersistenceManager sidMetadataPersistenceManager;

    /**
     * Must be set before any load call; the loader holds no cache of its own.
     */
    public void setSidMetadataPersistenceManager(SidMetadataPersistenceManager sidMetadataPersistenceManager)
    {
        this.sidMetadataPersistenceManager = sidMetadataPersistenceManager;
    }

    @Transactional
    public List<SidMetadata> loadSidMetadataByIds(List<SidIdentityMetadata> sidIds)
    {
        // Each id is looked up on its own, so the result keeps the input order and holds null
        // where no metadata exists.
        return sidIds.stream().map(this::loadSidMetadata).collect(Collectors.toList());
    }

    /**
     * Load metadata for a single SID. Principal names are lower-cased before the lookup.
     */
    private SidMetadata loadSidMetadata(SidIdentityMetadata sidId)
    {
        logger.debug("Getting metadata for SID id={}", sidId);
        // Principal names are matched in lower case; this changes the caller's id object as well.
        if (sidId.isPrincipal())
            sidId.setSidName(sidId.getSidName().toLowerCase());
        return sidMetadataPersistenceManager.findById(sidId);
    }

    /**
     * Get a map of the defaults for this SID type, by SID id
     *
     * @param type The default type to retrieve
     * @return A Map containing all sid IDs as keys with defaults for the specified type as values
     */
    @Override
    public Map<SidIdentityMetadata, Integer> getSidDefaults(String type)
    {
        final Map<SidIdentityMetadata, Integer> defaults = new HashMap<>();

        queryAll().forEach(currentSidMetadata -> {
            int mask = currentSidMetadata.getDefault(type);
            // Only positive masks are kept, so SIDs with a zero or negative default for this type
            // are absent from the map.
            if (mask > 0)
            {
                defaults.put(currentSidMetadata.getId(), mask);
            }
        });

        return defaults;
    }

    private Collection<SidMetadata> queryAll()
    {
        return sidMetadataPersistenceManager.listAll();
    }
}
