package com.pb.spectrum.platform.server.common.security.acl.entity.acl;

import com.pb.spectrum.platform.common.security.persistence.api.acl.AclMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.acl.AclMetadataOverride;
import com.pb.spectrum.platform.common.security.persistence.api.sid.SidIdentity;

import java.util.List;

import org.springframework.security.acls.domain.AclAuthorizationStrategy;
import org.springframework.security.acls.domain.DefaultPermissionFactory;
import org.springframework.security.acls.domain.GrantedAuthoritySid;
import org.springframework.security.acls.domain.PrincipalSid;
import org.springframework.security.acls.model.MutableAcl;
import org.springframework.security.acls.model.PermissionGrantingStrategy;
import org.springframework.security.acls.model.Sid;

/**
 * Converts stored {@link AclMetadata} and its overrides to a Spring {@link MutableAcl}.
 */
public class AclModelConverter {

    private final DefaultPermissionFactory permissionFactory = new DefaultPermissionFactory();

    /**
     * Creates an ACL owned by the metadata's owner, inheriting entries, with one granting entry per override. Adding
     * the entries is checked by the {@link AclAuthorizationStrategy} against the current user.
     */
    public MutableAcl createAcl(AclMetadata metadata, List<AclMetadataOverride> overrides,
            AclAuthorizationStrategy aclAuthorizationStrategy, PermissionGrantingStrategy permissionGrantingStrategy) {
        // The metadata id serves as both the object identity and the ACL id. A null parent means
        // no parent is set here, and null loaded SIDs mark the ACL as loaded for every SID.
        MutableAcl acl = new ChildrenAwareAclImpl(metadata.getId(), metadata.getId(), aclAuthorizationStrategy,
                permissionGrantingStrategy, null, null, true, toSid(metadata.getOwner()),
                metadata.isChildrenAllowed());
        for (AclMetadataOverride override : overrides) {
            // Inserting at the current entry count appends, so entries keep the order of the
            // overrides. The final true makes every entry granting, never denying.
            acl.insertAce(acl.getEntries().size(), permissionFactory.buildFromMask(override.getMask()),
                    toSid(override.getSid()), true);
        }
        return acl;
    }

    private Sid toSid(SidIdentity sid) {
        // A principal SID names a user; any other SID becomes an authority under the same name.
        return sid.isPrincipal() ? new PrincipalSid(sid.getSidName()) : new GrantedAuthoritySid(sid.getSidName());
    }
}
