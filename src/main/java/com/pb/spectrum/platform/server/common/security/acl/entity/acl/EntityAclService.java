/*
 * Implements Spring's read-only AclService by passing every lookup to an AclLoader, which must be
 * set through setAclLoader before any read. The single-object overloads and the overloads without
 * SIDs all lead into readAclsById(objects, sids), so one loader call serves all four read methods.
 * An identity the loader has no ACL for reads as null rather than failing.
 */
package com.pb.spectrum.platform.server.common.security.acl.entity.acl;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.security.acls.model.Acl;
import org.springframework.security.acls.model.AclService;
import org.springframework.security.acls.model.ObjectIdentity;
import org.springframework.security.acls.model.Sid;

/**
 * Reads ACLs through an {@link AclLoader}. An identity without an ACL reads as null rather than failing.
 */
public class EntityAclService implements AclService {

    /**
     * Stays null until setAclLoader runs, and every method below dereferences it.
     */
    private AclLoader aclLoader;

    public void setAclLoader(AclLoader aclLoader) {
        this.aclLoader = aclLoader;
    }

    @Override
    public List<ObjectIdentity> findChildren(ObjectIdentity parentIdentity) {
        return aclLoader.loadChildren(parentIdentity);
    }

    @Override
    public Acl readAclById(ObjectIdentity object) {
        return readAclById(object, null);
    }

    @Override
    public Acl readAclById(ObjectIdentity object, List<Sid> sids) {
        // Wraps the identity in a one-element list and picks it out of the result map. get gives
        // null when the loader returned nothing for it.
        return readAclsById(Collections.singletonList(object), sids).get(object);
    }

    @Override
    public Map<ObjectIdentity, Acl> readAclsById(List<ObjectIdentity> objects) {
        return readAclsById(objects, null);
    }

    @Override
    public Map<ObjectIdentity, Acl> readAclsById(List<ObjectIdentity> objects, List<Sid> sids) {
        // Copies the loader's result into a new HashMap, so the caller can change the returned map
        // without touching the loader's.
        return new HashMap<>(aclLoader.loadAclsById(objects, sids));
    }
}
