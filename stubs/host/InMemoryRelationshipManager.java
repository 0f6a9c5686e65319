/*
 * Stand-in for the host's relationship manager, over the in-memory ACL store: the "parent" relationship makes the
 * stored ACL of the target id the parent of the stored ACL of the source id.
 */
package host;

import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.api.persistence.RelationshipProperty;
import com.pb.spectrum.platform.common.security.persistence.api.acl.AclMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.acl.ObjectIdentityMetadata;

public class InMemoryRelationshipManager implements RelationshipManager {

    private final InMemoryAclMetadataPersistenceManager acls;

    public InMemoryRelationshipManager(InMemoryAclMetadataPersistenceManager acls) {
        this.acls = acls;
    }

    @Override
    public void relate(Class<?> fromType, Object fromId, String relationship, Class<?> toType, Object toId,
            RelationshipProperty... properties) {
        if (!"parent".equals(relationship)) {
            throw new IllegalArgumentException("Unknown relationship: " + relationship);
        }
        AclMetadata child = acls.load((ObjectIdentityMetadata) fromId);
        child.setParent(acls.load((ObjectIdentityMetadata) toId));
        acls.persist(child);
    }
}
