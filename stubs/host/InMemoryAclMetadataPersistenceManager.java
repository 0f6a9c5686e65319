/*
 * Stand-in for the host's ACL repository: keeps ACL metadata and overrides in memory. Each ACL is stored under its
 * type and id as they are when it is persisted, and reads give a copy, so that a change reaches the store only when
 * it is persisted and a child's parent is the parent as it was stored.
 */
package host;

import com.pb.spectrum.platform.common.security.persistence.api.acl.AceOverride;
import com.pb.spectrum.platform.common.security.persistence.api.acl.AclMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.acl.AclMetadataOverride;
import com.pb.spectrum.platform.common.security.persistence.api.acl.AclMetadataPersistenceManager;
import com.pb.spectrum.platform.common.security.persistence.api.acl.ObjectIdentityMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.sid.SidIdentity;
import com.pb.spectrum.platform.common.security.persistence.api.sid.SidIdentityMetadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.security.acls.model.ObjectIdentity;

public class InMemoryAclMetadataPersistenceManager implements AclMetadataPersistenceManager {

    private final Map<String, AclMetadata> acls = new LinkedHashMap<>();

    private final List<AclMetadataOverride> overrides = new ArrayList<>();

    private static String key(String type, Serializable id) {
        return type + ":" + id;
    }

    private static String key(ObjectIdentity identity) {
        return key(identity.getType(), identity.getIdentifier());
    }

    @Override
    public AclMetadata findByObjectIdentity(ObjectIdentityMetadata identity) {
        AclMetadata stored = acls.get(key(identity));
        if (stored == null) {
            return null;
        }
        AclMetadata copy = new AclMetadata();
        copy.setId(new ObjectIdentityMetadata(stored.getId().getId(), stored.getId().getType()));
        copy.setParent(stored.getParent());
        copy.setChildrenAllowed(stored.isChildrenAllowed());
        copy.setOwner(stored.getOwner());
        return copy;
    }

    @Override
    public AclMetadata load(ObjectIdentityMetadata identity) {
        return identity == null ? null : findByObjectIdentity(identity);
    }

    @Override
    public void persist(AclMetadata metadata) {
        acls.put(key(metadata.getId()), metadata);
    }

    @Override
    public void deleteAcl(ObjectIdentity identity) {
        acls.remove(key(identity));
        overrides.removeIf(o -> isOn(o, identity));
    }

    @Override
    public List<AclMetadata> listAclMetadatas(String type, String id) {
        AclMetadata metadata = acls.get(key(type, id));
        return metadata == null ? List.of() : List.of(metadata);
    }

    @Override
    public List<AclMetadata> queryAllForType(String type) {
        return acls.values().stream().filter(m -> m.getId().getType().equals(type)).collect(Collectors.toList());
    }

    @Override
    public List<AclMetadata> loadChildAclMetadata(ObjectIdentity parent) {
        return acls.values().stream()
                .filter(m -> m.getParent() != null && key(m.getParent().getId()).equals(key(parent)))
                .collect(Collectors.toList());
    }

    @Override
    public List<AclMetadataOverride> getOverrides() {
        return new ArrayList<>(overrides);
    }

    @Override
    public List<AclMetadataOverride> getOverrides(ObjectIdentity identity) {
        return overrides.stream().filter(o -> isOn(o, identity)).collect(Collectors.toList());
    }

    @Override
    public Collection<AceOverride> getOverrides(SidIdentity sid) {
        return overrides.stream().filter(o -> isOf(o, sid))
                .map(o -> new AceOverride(o.getObjectIdentity().getType(), o.getObjectIdentity().getId(), o.getMask()))
                .collect(Collectors.toList());
    }

    @Override
    public void setOverrides(SidIdentity sid, Collection<AceOverride> newOverrides) {
        sidDeleted(sid);
        SidIdentityMetadata sidId = new SidIdentityMetadata(sid.getSidName(), sid.isPrincipal());
        newOverrides.forEach(o -> overrides.add(
                new AclMetadataOverride(new ObjectIdentityMetadata(o.getId(), o.getTypeName()), sidId, o.getMask())));
    }

    @Override
    public void updateOverridesForRename(ObjectIdentityMetadata identity, String newId) {
        overrides.replaceAll(o -> isOn(o, identity)
                ? new AclMetadataOverride(new ObjectIdentityMetadata(newId, identity.getType()), o.getSid(), o.getMask())
                : o);
    }

    @Override
    public void copyOverrides(Serializable identifier, String type, String newId) {
        getOverrides(new ObjectIdentityMetadata(identifier.toString(), type)).forEach(o -> overrides.add(
                new AclMetadataOverride(new ObjectIdentityMetadata(newId, type), o.getSid(), o.getMask())));
    }

    @Override
    public void sidDeleted(SidIdentity sid) {
        overrides.removeIf(o -> isOf(o, sid));
    }

    private static boolean isOn(AclMetadataOverride override, ObjectIdentity identity) {
        return key(override.getObjectIdentity()).equals(key(identity));
    }

    private static boolean isOf(AclMetadataOverride override, SidIdentity sid) {
        return override.getSid().getSidName().equals(sid.getSidName())
                && override.getSid().isPrincipal() == sid.isPrincipal();
    }
}
