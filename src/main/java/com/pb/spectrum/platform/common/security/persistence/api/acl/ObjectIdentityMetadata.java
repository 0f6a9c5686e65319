/*
 * Stores an object identity as a type plus a string id, so any identifier is kept in text form.
 * Equality and hash code are built from exactly those two fields. The type is fixed but the id can
 * be changed in place.
 */
package com.pb.spectrum.platform.common.security.persistence.api.acl;

import java.io.Serializable;
import java.util.Objects;

import org.springframework.security.acls.model.ObjectIdentity;

/**
 * The stored form of an {@link ObjectIdentity}: a type and a string id, equal on both.
 */
public class ObjectIdentityMetadata implements ObjectIdentity {

    private String id;

    private final String type;

    public ObjectIdentityMetadata(ObjectIdentity identity) {
        // Converts the identifier with toString. For example, ObjectIdentityImpl("Report", "q1")
        // becomes id "q1" with type "Report", and a Long identifier 42 becomes "42".
        this(identity.getIdentifier().toString(), identity.getType());
    }

    public ObjectIdentityMetadata(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    /**
     * Changing the id also changes equals and hashCode, so an instance already used as a hash key
     * can no longer be found under its old value.
     */
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public Serializable getIdentifier() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        // Only another ObjectIdentityMetadata can be equal. A different ObjectIdentity
        // implementation with the same type and id is not.
        if (!(obj instanceof ObjectIdentityMetadata)) {
            return false;
        }
        ObjectIdentityMetadata other = (ObjectIdentityMetadata) obj;
        return type.equals(other.type) && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, id);
    }

    @Override
    public String toString() {
        // Prints as type, colon, id, for example "Report:q1".
        return type + ":" + id;
    }
}
