package com.pb.spectrum.platform.common.security.persistence.api.acl;

/**
 * One SID's permission mask on one object, given by type name and id.
 */
public class AceOverride {

    private final String typeName;

    private final String id;

    /**
     * Permission bit mask, as with BasePermission: WRITE gives 2.
     */
    private final int mask;

    public AceOverride(String typeName, String id, int mask) {
        this.typeName = typeName;
        this.id = id;
        this.mask = mask;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getId() {
        return id;
    }

    public int getMask() {
        return mask;
    }
}
