/*
 * Extends Spring's AclImpl with one extra flag that records whether the ACL may have children. The
 * flag is set once in the constructor and only read afterwards, through isChildrenAllowed.
 * AclModelConverter fills it from the stored metadata.
 */
package com.pb.spectrum.platform.server.common.security.acl.entity.acl;

import java.io.Serializable;
import java.util.List;

import org.springframework.security.acls.domain.AclAuthorizationStrategy;
import org.springframework.security.acls.domain.AclImpl;
import org.springframework.security.acls.model.Acl;
import org.springframework.security.acls.model.ObjectIdentity;
import org.springframework.security.acls.model.PermissionGrantingStrategy;
import org.springframework.security.acls.model.Sid;

/**
 * An {@link AclImpl} that knows whether it allows children.
 */
public class ChildrenAwareAclImpl extends AclImpl {

    /**
     * Final and fixed at construction. The ACL tests expect it to be true for a folder that takes
     * children and false for a leaf report.
     */
    private final boolean childrenAllowed;

    public ChildrenAwareAclImpl(ObjectIdentity objectIdentity, Serializable id,
            AclAuthorizationStrategy aclAuthorizationStrategy, PermissionGrantingStrategy grantingStrategy,
            Acl parentAcl, List<Sid> loadedSids, boolean entriesInheriting, Sid owner, boolean childrenAllowed) {
        // Every other argument goes to AclImpl unchanged. The converter passes a null parent ACL
        // and null loaded SIDs, and sets entries inheriting to true.
        super(objectIdentity, id, aclAuthorizationStrategy, grantingStrategy, parentAcl, loadedSids,
                entriesInheriting, owner);
        this.childrenAllowed = childrenAllowed;
    }

    public boolean isChildrenAllowed() {
        return childrenAllowed;
    }
}
