package com.pb.spectrum.platform.server.common.security.config.acl;

import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.platform.common.security.persistence.api.acl.AceOverride;
import com.pb.spectrum.platform.common.security.persistence.api.acl.AclMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.acl.AclMetadataOverride;
import com.pb.spectrum.platform.common.security.persistence.api.acl.AclMetadataPersistenceManager;
import com.pb.spectrum.platform.common.security.persistence.api.acl.ObjectIdentityMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.sid.SidIdentity;
import com.pb.spectrum.platform.common.security.persistence.api.sid.SidIdentityMetadata;
import com.pb.spectrum.platform.server.common.security.acl.AclSecurityHelper;
import com.pb.spectrum.platform.server.common.security.acl.AclSecurityUtil;
import com.pb.spectrum.platform.server.common.security.acl.entity.acl.ChildrenAwareAclImpl;
import com.pb.spectrum.platform.server.common.security.acl.entity.acl.EntityAclService;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.security.acls.domain.ObjectIdentityImpl;
import org.springframework.security.acls.domain.PrincipalSid;
import org.springframework.security.acls.model.Acl;
import org.springframework.security.acls.model.AclCache;
import org.springframework.security.acls.model.AlreadyExistsException;
import org.springframework.security.acls.model.ChildrenExistException;
import org.springframework.security.acls.model.MutableAcl;
import org.springframework.security.acls.model.NotFoundException;
import org.springframework.security.acls.model.ObjectIdentity;
import org.springframework.security.acls.model.Sid;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation of {@link MutableAclService} based upon {@link EntityAclService}. All of the state changes that occur
 * in this implementation interact with a sub-component of this class, defined by the interface
 * {@link AclMetadataPersistenceManager}. That persistence manager is used to operate with the database in an
 * implementation specific manner.
 * 
 */
public class EntityMutableAclService extends EntityAclService implements SpectrumMutableAclService {

    private static final String PARENT_RELATIONSHIP = "parent";

    private AclCache aclCache;

    private AclMetadataPersistenceManager aclMetadataPersistenceManager;

    private RelationshipManager relationshipManager;

    public void setAclCache(AclCache aclCache) {
        this.aclCache = aclCache;
    }

    public void setAclMetadataPersistenceManager(AclMetadataPersistenceManager aclMetadataPersistenceManager) {
        this.aclMetadataPersistenceManager = aclMetadataPersistenceManager;
    }

    public void setRelationshipManager(RelationshipManager relationshipManager) {
        this.relationshipManager = relationshipManager;
    }

    /**
     * This is here to satisfy interface implementation, mirrors to
     * {@link EntityMutableAclService#createAcl(ObjectIdentity, ObjectIdentity, boolean)}
     */
    @Transactional
    public MutableAcl createAcl(ObjectIdentity objectIdentity) throws AlreadyExistsException {
        // Creates an ACL with no parent that does not allow children, owned by the current user.
        return createAcl(objectIdentity, null, false);
    }

    /**
     * Mirrors to {@link EntityMutableAclService#createAcl(ObjectIdentity, ObjectIdentity, boolean, String)} with the
     * current user as owner.
     */
    public MutableAcl createAcl(ObjectIdentity objectIdentity, ObjectIdentity parent, boolean canHaveChildren)
            throws AlreadyExistsException {
        return createAcl(objectIdentity, parent, canHaveChildren, null);
    }

    /**
     * Creates an Acl for a given Object Identity. In other words if you have an entity, you defined an Acl for that
     * object.
     * 
     * @throws AlreadyExistsException
     *             if there is already an Acl for the specified objectIdentity
     */
    @Override
    public MutableAcl createAcl(ObjectIdentity objectIdentity, ObjectIdentity parent, boolean canHaveChildren,
            String owner) throws AlreadyExistsException {
        // check for already existing
        Acl acl = readAclById(objectIdentity);

        // Existence is checked through readAclById, so an existing ACL makes the call fail before
        // any metadata is written.
        if (acl != null) {
            throw new AlreadyExistsException(
                    "Acl for " + objectIdentity.getIdentifier().toString() + ":" + objectIdentity.getType()
                    + " already exists");
        }

        ObjectIdentityMetadata localObjectIdentity = createObjectIdentityMetadata(objectIdentity);
        ObjectIdentityMetadata localParentIdentity = createObjectIdentityMetadata(parent);

        // A parent is accepted only if its ACL is a ChildrenAwareAclImpl that allows children; a
        // parent with no ACL is rejected as well.
        if (localParentIdentity != null && !isChildrenAllowed(localParentIdentity)) {
            throw new IllegalArgumentException("Specified parent does not allow children");
        }

        // With no parent, a null identity is passed to the persistence manager to load the parent
        // metadata.
        AclMetadata localParent = aclMetadataPersistenceManager.load(localParentIdentity);

        AclMetadata metadata = createAclMetadata(localObjectIdentity, localParent, canHaveChildren, owner);

        aclMetadataPersistenceManager.persist(metadata);

        // Always returns null instead of the created ACL; callers must read it back with
        // readAclById if they need it.
        return null;
    }

    private boolean isChildrenAllowed(ObjectIdentityMetadata localParentIdentity) {
        Acl acl = readAclById(new ObjectIdentityImpl(localParentIdentity.getType(), localParentIdentity.getIdentifier()));
        return acl instanceof ChildrenAwareAclImpl && ((ChildrenAwareAclImpl) acl).isChildrenAllowed();
    }

    /**
     * Removes the Acl for a specified objectIdentity. The persistence manager handles the deletion on the concrete DB
     * impl, and the Acl is evicted from the cache.
     * <p>
     * If the deleteChildren flag is set to true, then all children of the Acl are deleted recursively before the Acl
     * itself.
     */
    @Override
    @Transactional
    public void deleteAcl(ObjectIdentity objectIdentity, boolean deleteChildren) throws ChildrenExistException {
        // Children are deleted depth-first before their parent. With deleteChildren false,
        // existing children are left in place.
        if (deleteChildren) {
            List<ObjectIdentity> children = findChildren(objectIdentity);
            for (ObjectIdentity child : children) {
                deleteAcl(child, true);
            }
        }
        aclMetadataPersistenceManager.deleteAcl(objectIdentity);
        // The cache is evicted after the store delete so stale entries cannot be read for a
        // deleted identity.
        aclCache.evictFromCache(objectIdentity);
    }

    /**
     * Delete the Acls for the given object type and identity.
     *
     * @param objectType     The type of object identity
     * @param objectIdentity The unique identifier for the object.
     */
    @Override
    @Transactional
    public void deleteAcls(String objectType, String objectIdentity) {
        // Delete *all* Acls for a given type/identity pair
        List<AclMetadata> aclMetadatas = aclMetadataPersistenceManager.listAclMetadatas(objectType, objectIdentity);
        // Each matching ACL is deleted together with its whole subtree.
        aclMetadatas.forEach(aclMetadata -> deleteAcl(aclMetadata.getId(), true));
    }

    /**
     * Not implemented.
     */
    @Override
    public MutableAcl updateAcl(MutableAcl acl) throws NotFoundException {
        throw new UnsupportedOperationException();
    }

    /**
     * Sets the Acl of the given parent as the parent of the Acl of the given object identity and persists it.
     */
    @Override
    public void updateParent(ObjectIdentity objectIdentity, ObjectIdentity parent) {
        ObjectIdentityMetadata localObjectIdentity = createObjectIdentityMetadata(objectIdentity);
        ObjectIdentityMetadata localParentIdentity = createObjectIdentityMetadata(parent);

        // Both identities must already have metadata; a missing object ACL fails on setParent. A
        // null parent identity loads a null parent and so clears the parent.
        AclMetadata aclMetadata = aclMetadataPersistenceManager.load(localObjectIdentity);
        AclMetadata parentAclMetadata = aclMetadataPersistenceManager.load(localParentIdentity);
        aclMetadata.setParent(parentAclMetadata);
        aclMetadataPersistenceManager.persist(aclMetadata);
    }

    /**
     * Stores the ACL metadata under the new ACE ID and removes the Acl of the old identity. Children and overrides are
     * updated to point to the new ACL metadata as well.
     */
    @Override
    @Transactional
    public void renameAce(ObjectIdentity objectIdentity, String newId) {
        ObjectIdentityMetadata localObjectIdentity = createObjectIdentityMetadata(objectIdentity);

        AclMetadata aclMetadata = aclMetadataPersistenceManager.load(localObjectIdentity);
        // Children are read before the id changes, because afterwards they can no longer be found
        // by the old identity.
        List<AclMetadata> childrenAcls = aclMetadataPersistenceManager.loadChildAclMetadata(localObjectIdentity);

        // Mutates the id of the loaded metadata in place; persisting it then stores the record
        // under the new id.
        aclMetadata.getId().setId(newId);

        aclMetadataPersistenceManager.persist(aclMetadata);

        // Children and overrides are repointed to the new id before the old identity's ACL is
        // deleted without children, so they are not removed with it.
        updateChildrenForRename(childrenAcls, aclMetadata);
        aclMetadataPersistenceManager.updateOverridesForRename(localObjectIdentity, newId);
        deleteAcl(objectIdentity, false);
    }

    @Override
    public void copyAce(ObjectIdentity objectIdentity, String newId, ObjectIdentity parent) {
        ObjectIdentityMetadata localObjectIdentity = createObjectIdentityMetadata(objectIdentity);

        AclMetadata aclMetadata = aclMetadataPersistenceManager.load(localObjectIdentity);
        ObjectIdentityMetadata copiedIdentity = new ObjectIdentityMetadata(newId, localObjectIdentity.getType());
        // We are not just "renaming" the ACE for this situation so we preserve the AclMetadata but create a new one for the copied
        // version.  We also have copied versions of the overrides
        createAcl(copiedIdentity, parent, aclMetadata.isChildrenAllowed());
        // Overrides are copied by identifier and type from the source to newId.
        aclMetadataPersistenceManager.copyOverrides(objectIdentity.getIdentifier(), objectIdentity.getType(), newId);
    }

    @Override
    public void sidDeleted(SidIdentity sidId) {
        aclMetadataPersistenceManager.sidDeleted(sidId);
    }

    @Override
    @Transactional
    public Collection<AceOverride> getOverrides(SidIdentity sidIdentity) {
        return aclMetadataPersistenceManager.getOverrides(sidIdentity);
    }

    @Override
    @Transactional
    public void setOverrides(SidIdentity sidIdentity, Collection<AceOverride> overrides) {
        aclMetadataPersistenceManager.setOverrides(sidIdentity, overrides);
        // The whole cache is cleared, which already covers the per-override evictions that follow.
        aclCache.clearCache();
        overrides.forEach(o -> aclCache.evictFromCache(new ObjectIdentityImpl(o.getTypeName(), o.getId())));
    }

    @Override
    public List<AclMetadataOverride> getOverrides() {
        return aclMetadataPersistenceManager.getOverrides();
    }

    @Override
    public Map<String, Boolean> getEntities(String forType) {
        Map<String, Boolean> entities = new HashMap<>();
        for (AclMetadata metadata : aclMetadataPersistenceManager.queryAllForType(forType)) {
            // Keys are identifier strings; two identities of the same type with equal string forms
            // would collapse to one entry.
            entities.put(metadata.getId().getIdentifier().toString(), metadata.isChildrenAllowed());
        }

        return entities;
    }

    private ObjectIdentityMetadata createObjectIdentityMetadata(ObjectIdentity objectIdentity) {
        // Null maps to null so optional parents pass through.
        if (objectIdentity == null) {
            return null;
        }
        return objectIdentity instanceof ObjectIdentityMetadata ? (ObjectIdentityMetadata) objectIdentity
                : new ObjectIdentityMetadata(objectIdentity);
    }

    private AclMetadata createAclMetadata(ObjectIdentityMetadata objectIdentity, AclMetadata parent, boolean canHaveChildren, String owner) {
        AclMetadata metadata = new AclMetadata();
        metadata.setChildrenAllowed(canHaveChildren);
        metadata.setId(objectIdentity);
        metadata.setParent(parent);
        metadata.setOwner(createIdentity(owner));
        return metadata;
    }

    private SidIdentityMetadata createIdentity(String owner) {

        Sid sid = createOwnerSid(owner);
        return new SidIdentityMetadata(AclSecurityUtil.getSidName(sid), AclSecurityUtil.isPrincipal(sid));
    }

    private Sid createOwnerSid(String owner) {
        Sid sid;
        // A null owner means the currently authenticated user; otherwise the owner is taken as a
        // principal name.
        if (owner == null) {
            sid = getCurrentUser();
        } else {
            sid = new PrincipalSid(owner);
        }
        return sid;
    }

    private Sid getCurrentUser() {
        Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        // Reads the authentication from the thread's security context, so ownerless creation
        // depends on the calling thread's context.
        return new PrincipalSid(AclSecurityHelper.getUsername(auth));
    }

    private void updateChildrenForRename(List<AclMetadata> childrenAcls, AclMetadata parentAcl) {
        if (childrenAcls != null && !childrenAcls.isEmpty()) {
            for (AclMetadata metadata : childrenAcls) {
                // Only the parent relationship is rewritten; child metadata is not re-persisted.
                relationshipManager.relate(AclMetadata.class, metadata.getId(), PARENT_RELATIONSHIP, AclMetadata.class,
                        parentAcl.getId());
            }
        }
    }
}
