/*
 * Holds one ACL's stored identity, its parent, its children-allowed flag and its owner SID. The
 * parent is held as another AclMetadata object, not as an id. Ancestors are therefore reached by
 * following getParent from object to object. All fields are mutable and default to null or false
 * until set.
 */
package com.pb.spectrum.platform.common.security.persistence.api.acl;

import com.pb.spectrum.platform.common.security.persistence.api.sid.SidIdentityMetadata;

/**
 * The stored form of an ACL: its object identity, its parent, whether it allows children and its owner.
 */
public class AclMetadata {

    /**
     * The type-and-id identity. Its equals is what stores use to match it.
     */
    private ObjectIdentityMetadata id;

    private AclMetadata parent;

    private boolean childrenAllowed;

    /**
     * Owner SID, compared on both name and principal flag.
     */
    private SidIdentityMetadata owner;

    public ObjectIdentityMetadata getId() {
        return id;
    }

    public void setId(ObjectIdentityMetadata id) {
        this.id = id;
    }

    public AclMetadata getParent() {
        return parent;
    }

    public void setParent(AclMetadata parent) {
        this.parent = parent;
    }

    public boolean isChildrenAllowed() {
        return childrenAllowed;
    }

    public void setChildrenAllowed(boolean childrenAllowed) {
        this.childrenAllowed = childrenAllowed;
    }

    public SidIdentityMetadata getOwner() {
        return owner;
    }

    public void setOwner(SidIdentityMetadata owner) {
        this.owner = owner;
    }
}
