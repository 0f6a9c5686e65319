package com.pb.spectrum.platform.common.security.persistence.api.acl;

import com.pb.spectrum.platform.common.security.persistence.api.sid.SidIdentityMetadata;

/**
 * An override as stored: the object's identity, the SID and the permission mask granted to it.
 */
public class AclMetadataOverride {

    /**
     * All fields are final; equals is not overridden, so two overrides compare by reference.
     */
    private final ObjectIdentityMetadata objectIdentity;

    private final SidIdentityMetadata sid;

    private final int mask;

    public AclMetadataOverride(ObjectIdentityMetadata objectIdentity, SidIdentityMetadata sid, int mask) {
        this.objectIdentity = objectIdentity;
        this.sid = sid;
        this.mask = mask;
    }

    public ObjectIdentityMetadata getObjectIdentity() {
        return objectIdentity;
    }

    public SidIdentityMetadata getSid() {
        return sid;
    }

    public int getMask() {
        return mask;
    }
}
