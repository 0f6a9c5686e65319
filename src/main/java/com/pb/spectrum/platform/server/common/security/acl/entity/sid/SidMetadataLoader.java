package com.pb.spectrum.platform.server.common.security.acl.entity.sid;

import com.pb.spectrum.platform.common.security.persistence.api.sid.SidIdentityMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.sid.SidMetadata;

import java.util.List;
import java.util.Map;

/**
 * Loads SID metadata from storage.
 */
public interface SidMetadataLoader
{
    /**
     * @return the metadata for each id in input order, null where there is none
     */
    List<SidMetadata> loadSidMetadataByIds(List<SidIdentityMetadata> sidIds);

    /**
     * @return the positive default masks for the type, keyed on SID id
     */
    Map<SidIdentityMetadata, Integer> getSidDefaults(String type);
}
