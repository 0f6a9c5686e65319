/*
 * Exercises the ACL service of ExampleHost: creating, reading, deleting, reparenting, renaming and
 * copying entity ACLs, plus per-SID permission overrides. The read path turns these overrides into
 * granting entries. Each test starts from a fresh host holding a Folder reports ACL that allows
 * children, and a Report q1 child owned by alice that does not. Reads go through readAclById, so
 * the assertions also cover conversion into ChildrenAwareAclImpl with its owner, parent, children
 * flag and entries.
 */
package com.pb.spectrum.platform.server.common.security.config.acl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pb.spectrum.platform.common.security.persistence.api.acl.AceOverride;
import com.pb.spectrum.platform.common.security.persistence.api.acl.AclMetadataOverride;
import com.pb.spectrum.platform.common.security.persistence.api.sid.SidIdentityMetadata;
import com.pb.spectrum.platform.server.common.security.acl.entity.acl.ChildrenAwareAclImpl;

import host.ExampleHost;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.security.acls.domain.BasePermission;
import org.springframework.security.acls.domain.GrantedAuthoritySid;
import org.springframework.security.acls.domain.ObjectIdentityImpl;
import org.springframework.security.acls.domain.PrincipalSid;
import org.springframework.security.acls.model.AlreadyExistsException;
import org.springframework.security.acls.model.ObjectIdentity;
import org.springframework.security.acls.model.Permission;
import org.springframework.security.acls.model.Sid;

class AclTest {

    private static final ObjectIdentity FOLDER = new ObjectIdentityImpl("Folder", "reports");
    private static final ObjectIdentity REPORT = new ObjectIdentityImpl("Report", "q1");
    private static final SidIdentityMetadata ALICE = new SidIdentityMetadata("alice", true);

    private final ExampleHost host;

    AclTest() throws Exception {
        host = new ExampleHost();
        // No parent and children allowed, so REPORT can be created beneath it on the next line.
        host.aclService.createAcl(FOLDER, null, true);
        // The trailing name makes alice the owner. Without it the owner is the current user,
        // admin, as the create test shows.
        host.aclService.createAcl(REPORT, FOLDER, false, "alice");
    }

    /**
     * Asks the read ACL whether this one SID holds the permission, with administrative mode off so
     * ordinary granting applies.
     */
    private boolean granted(ObjectIdentity identity, Sid sid, Permission permission) {
        return host.aclService.readAclById(identity).isGranted(List.of(permission), List.of(sid), false);
    }

    private String parentOf(ObjectIdentity identity) {
        // Renders the parent's object identity with toString. The assertions expect the form
        // type:id, for example Folder:reports.
        return host.aclService.readAclById(identity).getParentAcl().getObjectIdentity().toString();
    }

    private List<String> overrideIds() {
        // Lists every stored override as type:id, in the order getOverrides gives.
        return host.aclService.getOverrides().stream().map(o -> o.getObjectIdentity().toString())
                .collect(Collectors.toList());
    }

    @Test
    void readAclConvertsOwnerChildrenOverridesAndParent() {
        // One principal override and one authority override on the same report. Reading must turn
        // each into a granting entry of the matching Sid kind, PrincipalSid or
        // GrantedAuthoritySid.
        host.aclService.setOverrides(ALICE, List.of(new AceOverride("Report", "q1", BasePermission.WRITE.getMask())));
        host.aclService.setOverrides(new SidIdentityMetadata("ROLE_AUDIT", false),
                List.of(new AceOverride("Report", "q1", BasePermission.READ.getMask())));
        ChildrenAwareAclImpl acl = (ChildrenAwareAclImpl) host.aclService.readAclById(REPORT);
        assertEquals(new PrincipalSid("alice"), acl.getOwner());
        assertFalse(acl.isChildrenAllowed());
        // The parent is converted as well and keeps its own children flag.
        assertTrue(((ChildrenAwareAclImpl) acl.getParentAcl()).isChildrenAllowed());
        assertEquals("Folder:reports", parentOf(REPORT));
        assertTrue(granted(REPORT, new PrincipalSid("alice"), BasePermission.WRITE));
        assertTrue(granted(REPORT, new GrantedAuthoritySid("ROLE_AUDIT"), BasePermission.READ));
        // An identity that was never created reads as null rather than throwing.
        assertNull(host.aclService.readAclById(new ObjectIdentityImpl("Report", "none")));
    }

    @Test
    void readAclFailsWhenStoredParentIsGone() {
        // Deleting the folder without its children leaves REPORT pointing at a missing parent, so
        // reading REPORT then throws IllegalStateException.
        host.aclService.deleteAcl(FOLDER, false);
        assertThrows(IllegalStateException.class, () -> host.aclService.readAclById(REPORT));
    }

    @Test
    void createAclOwnedByCurrentUserAndRejectsExistingOrChildlessParent() {
        ObjectIdentity draft = new ObjectIdentityImpl("Report", "draft");
        host.aclService.createAcl(draft);
        assertEquals(new PrincipalSid("admin"), host.aclService.readAclById(draft).getOwner());
        // REPORT already has an ACL, so creating it again throws AlreadyExistsException even with
        // a different owner.
        assertThrows(AlreadyExistsException.class, () -> host.aclService.createAcl(REPORT, null, false, "bob"));
        // REPORT does not allow children, so it is rejected as a parent.
        assertThrows(IllegalArgumentException.class,
                () -> host.aclService.createAcl(new ObjectIdentityImpl("Report", "q2"), REPORT, false));
        // A parent identity with no ACL is rejected with the same exception.
        assertThrows(IllegalArgumentException.class, () -> host.aclService
                .createAcl(new ObjectIdentityImpl("Report", "q3"), new ObjectIdentityImpl("Folder", "none"), false));
    }

    @Test
    void deleteAclWithAndWithoutChildren() {
        // With the children flag true, the delete cascades to REPORT.
        host.aclService.deleteAcl(FOLDER, true);
        assertNull(host.aclService.readAclById(FOLDER));
        assertNull(host.aclService.readAclById(REPORT));

        host.aclService.createAcl(FOLDER, null, true);
        host.aclService.createAcl(REPORT, FOLDER, false);
        // deleteAcls takes the type and id as strings and removes the child as well.
        host.aclService.deleteAcls("Folder", "reports");
        assertNull(host.aclService.readAclById(REPORT));
    }

    @Test
    void updateParentMovesAcl() {
        ObjectIdentity archive = new ObjectIdentityImpl("Folder", "archive");
        host.aclService.createAcl(archive, null, true);
        host.aclService.updateParent(REPORT, archive);
        assertEquals("Folder:archive", parentOf(REPORT));
        // After the move the old folder has no children left.
        assertEquals(List.of(), host.aclService.findChildren(FOLDER));
    }

    @Test
    void renameAceMovesAclChildrenAndOverrides() {
        host.aclService.setOverrides(ALICE, List.of(new AceOverride("Folder", "reports", BasePermission.CREATE.getMask())));
        // Renaming must update three places: the folder's ACL id, the child's parent link and
        // alice's override. The lines below check each one.
        host.aclService.renameAce(FOLDER, "renamed");
        ObjectIdentity renamed = new ObjectIdentityImpl("Folder", "renamed");
        assertNull(host.aclService.readAclById(FOLDER));
        assertEquals("Folder:renamed", parentOf(REPORT));
        assertTrue(granted(renamed, new PrincipalSid("alice"), BasePermission.CREATE));
        assertEquals(List.of("Folder:renamed"), overrideIds());
    }

    @Test
    void copyAceCopiesAclAndOverridesAndKeepsSource() {
        host.aclService.setOverrides(ALICE, List.of(new AceOverride("Report", "q1", BasePermission.WRITE.getMask())));
        // Copies REPORT under FOLDER as q1-copy and takes its overrides along. The source stays,
        // so both reports grant alice WRITE.
        host.aclService.copyAce(REPORT, "q1-copy", FOLDER);
        ObjectIdentity copy = new ObjectIdentityImpl("Report", "q1-copy");
        assertEquals("Folder:reports", parentOf(copy));
        // getEntities maps each id of a type to its children flag, false for both reports here.
        assertEquals(Map.of("q1", false, "q1-copy", false), host.aclService.getEntities("Report"));
        assertTrue(granted(copy, new PrincipalSid("alice"), BasePermission.WRITE));
        assertTrue(granted(REPORT, new PrincipalSid("alice"), BasePermission.WRITE));
    }

    @Test
    void overridesAreSetListedAndDroppedWithTheSid() {
        // The override reads back with its type name, id and mask unchanged. The flat list carries
        // the SID that owns it.
        host.aclService.setOverrides(ALICE, List.of(new AceOverride("Folder", "reports", 1)));
        AceOverride override = host.aclService.getOverrides(ALICE).iterator().next();
        assertEquals(List.of("Folder", "reports", 1), List.of(override.getTypeName(), override.getId(), override.getMask()));
        List<AclMetadataOverride> all = host.aclService.getOverrides();
        assertEquals(ALICE, all.get(0).getSid());
        assertEquals(List.of("Folder:reports"), overrideIds());
        // sidDeleted drops every override of that SID. Alice is the only SID with overrides, so
        // the list ends up empty.
        host.aclService.sidDeleted(ALICE);
        assertTrue(host.aclService.getOverrides().isEmpty());
    }

    @Test
    void entitiesAndChildren() {
        // The folder is the only Folder entity and allows children.
        assertEquals(Map.of("reports", true), host.aclService.getEntities("Folder"));
        assertEquals(List.of(REPORT), host.aclLoader.loadChildren(FOLDER));
        // The loader and the service both report REPORT as the folder's only child.
        assertEquals(List.of(REPORT), host.aclService.findChildren(FOLDER));
    }
}
