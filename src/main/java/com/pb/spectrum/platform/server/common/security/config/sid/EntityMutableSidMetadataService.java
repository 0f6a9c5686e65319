/*
 * Keeps SID metadata in persistent storage and mirrors it in a SID cache map. Reads go through the
 * inherited reader. Every create or change ends in update, which stores the metadata and then
 * caches it under its id; deleteSid and removeType also act on storage first and then keep the
 * cache in step.
 */
package com.pb.spectrum.platform.server.common.security.config.sid;

import com.pb.spectrum.platform.common.security.persistence.api.sid.SidIdentityMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.sid.SidMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.sid.SidMetadataPersistenceManager;
import com.pb.spectrum.platform.server.common.security.acl.entity.sid.EntitySidMetadataService;

import java.util.Collection;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

public class EntityMutableSidMetadataService extends EntitySidMetadataService implements MutableSidMetadataService
{
        /** Map of SID metadata */
        private Map<SidIdentityMetadata, SidMetadata> sidCache;
        private SidMetadataPersistenceManager sidMetadataPersistenceManager;

        /**
         * @param map
         *            The sidCache to set
         */
        public void setSidCache(Map<SidIdentityMetadata, SidMetadata> map)
        {
            this.sidCache = map;
        }

        public void setSidMetadataPersistenceManager(SidMetadataPersistenceManager sidMetadataPersistenceManager)
        {
            this.sidMetadataPersistenceManager = sidMetadataPersistenceManager;
        }

        @Override
        public SidMetadata getSidMetadata(SidIdentityMetadata sidId, boolean createIfNotPresent)
        {
            // The create and set methods below pass true, so the reader may create metadata for an
            // unknown id before they change it.
            return getReader().readSidMetadataById(sidId, createIfNotPresent);
        }


        @Override
        @Transactional
        public void createSid(SidIdentityMetadata sidId, boolean readOnly, Map<String,Integer> permissionMap)
        {
            SidMetadata metadata = getSidMetadata(sidId, true);
            metadata.setDefaults(permissionMap);
            metadata.setReadOnly(readOnly);
            update(metadata);
        }

        @Override
        @Transactional
        public void setSidDefaults(SidIdentityMetadata sidId, Map<String,Integer> permissionMap)
        {
            SidMetadata metadata = getSidMetadata(sidId, true);
            metadata.setDefaults(permissionMap);
            update(metadata);
        }

        @Override
        @Transactional
        public void setSidDefaults(SidIdentityMetadata sidId, String type, int permissionBitmask)
        {

            // Writes only when the stored mask differs: with a stored mask of 5, a new 5 skips
            // persisting, while a new 7 replaces it and calls update.
            SidMetadata metadata = getSidMetadata(sidId, true);
            int perms = metadata.getDefault(type);
            if (perms != permissionBitmask)
            {
                metadata.setDefault(type, permissionBitmask);
                update(metadata);
            }
        }

        @Override
        @Transactional
        public SidMetadata deleteSid(SidIdentityMetadata sidId)
        {
            // The entry is removed from storage first, and the cache entry is dropped even when
            // storage held nothing for this id.
            SidMetadata existingMetadata = sidMetadataPersistenceManager.remove(sidId);
            sidCache.remove(sidId);
            return existingMetadata;
        }

        @Override
        @Transactional
        public void removeType(String type)
        {
            // Every stored SID is rewritten, including those with no default for this type, so
            // each one is persisted and recached.
            queryAll().forEach(currentSidMetadata -> {
                currentSidMetadata.removeDefault(type);
                update(currentSidMetadata);
            });
        }

        @Override
        @Transactional
        public Collection<SidMetadata> listAllSids(boolean principal)
        {
            return sidMetadataPersistenceManager.listAllSids(principal);
        }

        private Collection<SidMetadata> queryAll()
        {
            return sidMetadataPersistenceManager.listAll();
        }

        private void update(SidMetadata metadata)
        {
            // Because persisting comes first, a failing persist throws before the cache is
            // touched.
            sidMetadataPersistenceManager.persist(metadata);
            sidCache.put(metadata.getId(), metadata);
        }
}
