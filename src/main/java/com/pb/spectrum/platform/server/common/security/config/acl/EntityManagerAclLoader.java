package com.pb.spectrum.platform.server.common.security.config.acl;

import com.pb.spectrum.platform.common.security.persistence.api.acl.AclMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.acl.AclMetadataOverride;
import com.pb.spectrum.platform.common.security.persistence.api.acl.AclMetadataPersistenceManager;
import com.pb.spectrum.platform.common.security.persistence.api.acl.ObjectIdentityMetadata;
import com.pb.spectrum.platform.server.common.security.acl.entity.acl.AclLoader;
import com.pb.spectrum.platform.server.common.security.acl.entity.acl.AclModelConverter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.security.acls.domain.AclAuthorizationStrategy;
import org.springframework.security.acls.domain.ObjectIdentityImpl;
import org.springframework.security.acls.model.AclCache;
import org.springframework.security.acls.model.MutableAcl;
import org.springframework.security.acls.model.ObjectIdentity;
import org.springframework.security.acls.model.PermissionGrantingStrategy;
import org.springframework.security.acls.model.Sid;

/**
 * Loads ACL's using the {@link AclMetadataPersistenceManager}. Parent ACL's are taken from the {@link AclCache} when
 * they are cached there, otherwise they are loaded as well. These ACL's describe how the rules of the ACL should be
 * applied to the ObjectIdentities based upon the owner of the ACL (the SID) and the ObjectIdentities being affected.
 * <p>
 * Overrides of the ACL are read through the underlying {@link AclMetadataPersistenceManager}.
 * </p>
 * 
 */
public class EntityManagerAclLoader implements AclLoader {

    private AclCache aclCache;

    private AclModelConverter aclModelConverter;

    private PermissionGrantingStrategy permissionGrantingStrategy;

    private AclAuthorizationStrategy aclAuthorizationStrategy;

    private AclMetadataPersistenceManager aclMetadataPersistenceManager;

    public void setAclCache(AclCache aclCache) {
        this.aclCache = aclCache;
    }

    public void setPermissionGrantingStrategy(PermissionGrantingStrategy permissionGrantingStrategy) {
        this.permissionGrantingStrategy = permissionGrantingStrategy;
    }

    public void setAclAuthorizationStrategy(AclAuthorizationStrategy aclAuthorizationStrategy) {
        this.aclAuthorizationStrategy = aclAuthorizationStrategy;
    }

    public void setAclModelConverter(AclModelConverter aclModelConverter) {
        this.aclModelConverter = aclModelConverter;
    }

    public void setAclMetadataPersistenceManager(AclMetadataPersistenceManager aclMetadataPersistenceManager) {
        this.aclMetadataPersistenceManager = aclMetadataPersistenceManager;
    }

    /**
     * Given an input list of ObjectIdentity objects and a list of SID's, this method calculates the ACL of those
     * ObjectIdentity'ies.
     * <p>
     * Note: the SID's are passed in but they are not used to define the ACL's.
     * </p>
     * <p>
     * The get ACL load method is used for each association retrieved.
     * </p>
     * <p>
     * If the ObjectIdentity has a parent, then the parent Acl is loaded as well.
     * </p>
     * 
     * @param objects
     *            - a list of ObjectIdentities.
     * @param sids
     *            - a list of {@link Sid}
     * @return {@link Map} - a map of {@link ObjectIdentity} to {@link MutableAcl} associations
     */
    @Override
    public Map<ObjectIdentity, MutableAcl> loadAclsById(List<ObjectIdentity> objects, List<Sid> sids) {
        Map<ObjectIdentity, MutableAcl> acls = new HashMap<>();
        for (ObjectIdentity currentId : objects) {
            // Identities with no stored metadata are left out of the map rather than mapped to
            // null.
            MutableAcl acl = load(currentId);
            if (acl != null) {
                acls.put(currentId, acl);
            }
        }

        return acls;
    }

    /**
     * Given an ObjectIdentity it reads the AclMetadata and fetches any AclMetadataOverride objects for it. The native
     * AclMetadata is converted to a Spring ACL of type MutableAcl. The AclMetadataOverride is used in conjunction with
     * the AclAuthorizationStrategy and PermissionGrantingStrategy to determine the settings for the Acl.
     * <p>
     * If the AclMetadata has a defined parent then the parent's ACL is taken from the cache or loaded, and assigned to
     * the child ACL.
     * </p>
     * 
     * @param objectIdentity
     *            - the {@link ObjectIdentity} (or {@link ObjectIdentityMetadata}) to use to load data.
     * @return {@link MutableAcl} - the converted AclMetadata, or null if there is none
     */
    private MutableAcl load(ObjectIdentity objectIdentity) {
        AclMetadata metadata = aclMetadataPersistenceManager
                .findByObjectIdentity(createIdentityMetadata(objectIdentity));

        if (metadata == null) {
            return null;
        }
        // Overrides are fetched with the original identity, while the metadata lookup above uses
        // the converted ObjectIdentityMetadata.
        List<AclMetadataOverride> aclMetadataOverrides = aclMetadataPersistenceManager.getOverrides(objectIdentity);

        MutableAcl acl = aclModelConverter.createAcl(metadata, aclMetadataOverrides, aclAuthorizationStrategy,
                permissionGrantingStrategy);

        // The parent chain is resolved recursively: a cached parent stops the recursion, otherwise
        // each ancestor is loaded in turn. A cycle in stored parents would not terminate.
        if (metadata.getParent() != null) {
            MutableAcl parentAcl = aclCache.getFromCache(metadata.getParent().getId());
            if (parentAcl == null) {
                parentAcl = load(metadata.getParent().getId());
            }
            // A parent that is referenced but absent from both the cache and the store fails the
            // whole load instead of returning an ACL without a parent.
            if (parentAcl == null) {
                throw new IllegalStateException("Cannot find referenced parent acl: " + metadata.getParent().getId());
            }
            // The loaded parent is not put into the cache here, so uncached ancestors are reloaded
            // on each call.
            acl.setParent(parentAcl);
        }

        return acl;
    }

    @Override
    public List<ObjectIdentity> loadChildren(ObjectIdentity identity) {
        // Child metadata is mapped to plain ObjectIdentityImpl values built from type and id.
        return aclMetadataPersistenceManager.loadChildAclMetadata(identity).stream()
                .map((m) -> new ObjectIdentityImpl(m.getId().getType(), m.getId().getId()))
                .collect(Collectors.toList());
    }

    @Override
    public List<AclMetadataOverride> getOverrides() {
        return aclMetadataPersistenceManager.getOverrides();
    }

    private ObjectIdentityMetadata createIdentityMetadata(ObjectIdentity identity) {
        // An ObjectIdentityMetadata is used as-is; any other identity is wrapped. A null identity
        // is not handled here.
        return identity instanceof ObjectIdentityMetadata ? (ObjectIdentityMetadata) identity
                : new ObjectIdentityMetadata(identity);
    }
}
