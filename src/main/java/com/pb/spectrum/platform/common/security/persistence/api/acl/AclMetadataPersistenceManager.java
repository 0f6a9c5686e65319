package com.pb.spectrum.platform.common.security.persistence.api.acl;

import com.pb.spectrum.platform.common.security.persistence.api.sid.SidIdentity;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import org.springframework.security.acls.model.ObjectIdentity;

/**
 * Stores ACL metadata and the overrides of SIDs on objects. The host hands in the implementation.
 */
public interface AclMetadataPersistenceManager {

    /**
     * Unlike load, no result is stated here for a null identity.
     */
    AclMetadata findByObjectIdentity(ObjectIdentityMetadata identity);

    /**
     * @return the stored metadata, or null if there is none or the identity is null
     */
    AclMetadata load(ObjectIdentityMetadata identity);

    void persist(AclMetadata metadata);

    void deleteAcl(ObjectIdentity identity);

    List<AclMetadata> listAclMetadatas(String type, String id);

    List<AclMetadata> queryAllForType(String type);

    /**
     * The parent is taken as a plain ObjectIdentity, with no conversion to ObjectIdentityMetadata.
     */
    List<AclMetadata> loadChildAclMetadata(ObjectIdentity parent);

    List<AclMetadataOverride> getOverrides();

    List<AclMetadataOverride> getOverrides(ObjectIdentity identity);

    /**
     * Returns overrides in the form setOverrides takes, so the result can be passed back to it.
     */
    Collection<AceOverride> getOverrides(SidIdentity sid);

    /**
     * Replaces all overrides of the SID with the given ones.
     */
    void setOverrides(SidIdentity sid, Collection<AceOverride> overrides);

    void updateOverridesForRename(ObjectIdentityMetadata identity, String newId);

    void copyOverrides(Serializable identifier, String type, String newId);

    /**
     * Drops all overrides of the SID.
     */
    void sidDeleted(SidIdentity sid);
}
