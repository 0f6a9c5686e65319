package com.pb.spectrum.platform.server.common.security.config.sid;

import com.pb.spectrum.platform.common.security.persistence.api.sid.SidIdentityMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.sid.SidMetadata;
import com.pb.spectrum.platform.server.common.security.acl.entity.sid.SidMetadataService;

import java.util.Collection;
import java.util.Map;

/**
 * Sid metadata service with mutable implementation. Calls to this implementation will update the repository as well.
 */
public interface MutableSidMetadataService extends SidMetadataService
{
    /**
     * List all SIDs.
     *
     * @param principal Whether to list principal SIDs
     * @return The matching {@link SidMetadata}
     */
    Collection<SidMetadata> listAllSids(boolean principal);

    /**
     * Retrieve SID metadata from a SID id.
     *
     * @param sidId                  The ID to retrieve metadata for
     * @param createIfNotPresent     Whether to create metadata if none is present
     * @return                       The {@link SidMetadata} loaded for the ID
     */
    SidMetadata getSidMetadata(SidIdentityMetadata sidId, boolean createIfNotPresent);

    /**
     * Create a SID with the given defaults
     *
     * @param sidId          SID identity
     * @param readOnly       Whether the SID metadata is read-only
     * @param permissionMap  Map with permissions in it
     */
    void createSid(SidIdentityMetadata sidId, boolean readOnly, Map<String,Integer> permissionMap);

    /**
     * Set defaults for the Sid with a map containing default aclIds and permission bitmaps keyed on default type.
     *
     * @param sidId
     *            SID metadata to add defaults for
     * @param permissionMap
     *            A map of permission ids keyed on default type
     */
    void setSidDefaults(SidIdentityMetadata sidId, Map<String, Integer> permissionMap);

    /**
     * Sets one default type to a permission bitmask, creating the SID metadata if it does not
     * exist.
     */
    void setSidDefaults(SidIdentityMetadata sidId, String defaultType, int defaults);

    /**
     * Delete a SID entirely
     *
     * @param sidId SID identity for the SID and type
     * @return {@link SidMetadata} that was removed or null if no entry was present
     */
    SidMetadata deleteSid(SidIdentityMetadata sidId);

    /**
     * Remove all references to a type.
     * @param defaultType The type to remove from default references
     */
    void removeType(String defaultType);
}
