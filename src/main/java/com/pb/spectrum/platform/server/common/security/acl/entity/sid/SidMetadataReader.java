package com.pb.spectrum.platform.server.common.security.acl.entity.sid;

import com.pb.spectrum.platform.common.security.persistence.api.sid.SidIdentityMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.sid.SidMetadata;

import java.util.Collections;
import java.util.Map;

/**
 * Reads SID metadata from the SID cache, then through the {@link SidMetadataLoader}.
 */
public class SidMetadataReader
{
    private Map<SidIdentityMetadata, SidMetadata> sidCache;

    private SidMetadataLoader sidMetadataLoader;

    public void setSidCache(Map<SidIdentityMetadata, SidMetadata> sidCache)
    {
        this.sidCache = sidCache;
    }

    public void setSidMetadataLoader(SidMetadataLoader sidMetadataLoader)
    {
        this.sidMetadataLoader = sidMetadataLoader;
    }

    /**
     * @return the cached or stored metadata; where there is none, new metadata for the id if createIfNotPresent is
     *         set, otherwise null
     */
    public SidMetadata readSidMetadataById(SidIdentityMetadata sidId, boolean createIfNotPresent)
    {
        // Cache first. On a miss the loader gets a one-element list, so element 0 is the answer
        // for sidId.
        SidMetadata metadata = sidCache.get(sidId);
        if (metadata == null)
        {
            metadata = sidMetadataLoader.loadSidMetadataByIds(Collections.singletonList(sidId)).get(0);
        }
        // New metadata made here is neither cached nor stored, so a later read without the flag
        // still gives null.
        if (metadata == null && createIfNotPresent)
        {
            metadata = new SidMetadata(sidId);
        }
        return metadata;
    }
}
