/*
 * Extends Spring's MutableAclService with owner-aware creation, reparenting, renaming or copying
 * an ACL entry, cleanup after a SID is deleted, per-SID overrides, and per-type listing and bulk
 * deletion.
 */
package com.pb.spectrum.platform.server.common.security.config.acl;

import com.pb.spectrum.platform.common.security.persistence.api.acl.AceOverride;
import com.pb.spectrum.platform.common.security.persistence.api.acl.AclMetadataOverride;
import com.pb.spectrum.platform.common.security.persistence.api.sid.SidIdentity;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.security.acls.model.AlreadyExistsException;
import org.springframework.security.acls.model.MutableAcl;
import org.springframework.security.acls.model.MutableAclService;
import org.springframework.security.acls.model.ObjectIdentity;

/**
 * API for operating with Acls, ACEs, and overrides.
 *
 */
public interface SpectrumMutableAclService extends MutableAclService {

    /**
     * In EntityMutableAclService a null owner becomes the current authenticated user, and a parent
     * whose ACL disallows children is rejected.
     */
    MutableAcl createAcl(ObjectIdentity objectIdentity, ObjectIdentity parent, boolean canHaveChildren, String owner) throws AlreadyExistsException;

    void updateParent(ObjectIdentity objectIdentity, ObjectIdentity parent);

    /**
     * Repoints child ACLs and overrides to newId, then deletes the old ACL without its children.
     */
    void renameAce(ObjectIdentity objectIdentity, String newId);

    void copyAce(ObjectIdentity objectIdentity, String newId, ObjectIdentity parent);

    void sidDeleted(SidIdentity sidId);

    Collection<AceOverride> getOverrides(SidIdentity sidIdentity);

    void setOverrides(SidIdentity sidIdentity, Collection<AceOverride> overrides);

    List<AclMetadataOverride> getOverrides();

    /**
     * Maps each identifier of the type to whether its ACL allows children.
     */
    Map<String, Boolean> getEntities(String forType);

    void deleteAcls(String objectType, String objectIdentity);
}
