package com.pb.spectrum.platform.server.common.security.acl.entity.acl;

import com.pb.spectrum.platform.common.security.persistence.api.acl.AclMetadataOverride;

import java.util.List;
import java.util.Map;

import org.springframework.security.acls.model.MutableAcl;
import org.springframework.security.acls.model.ObjectIdentity;
import org.springframework.security.acls.model.Sid;

/**
 * Loads ACLs and their children from storage.
 */
public interface AclLoader {

    /**
     * @return the ACL of each identity that has one, keyed on the identity as given
     */
    Map<ObjectIdentity, MutableAcl> loadAclsById(List<ObjectIdentity> objects, List<Sid> sids);

    /**
     * Returns identities only; their ACLs come from loadAclsById.
     */
    List<ObjectIdentity> loadChildren(ObjectIdentity identity);

    /**
     * Returns stored overrides as AclMetadataOverride, with each object's identity and SID.
     */
    List<AclMetadataOverride> getOverrides();
}
