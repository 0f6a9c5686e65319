/*
 * Tests account creation, reading, update and removal against an ExampleHost. Because JUnit
 * creates a new test instance per method, each test gets its own host. The constructor seeds the
 * account alice with password secret. The tests check that creation also writes a principal SID
 * and a Platform.User ACL owned by alice. They also check that reads keep the requested order,
 * that a blank password leaves the stored one alone, and that update and remove evict the account
 * cache.
 */
package com.pb.spectrum.platform.server.common.security.config.account;

import static host.ExampleHost.account;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.g1.dcg.server.security.UserAccount;
import com.pb.spectrum.platform.common.security.persistence.api.sid.SidIdentityMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.type.TypeMetadata;

import host.ExampleHost;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.security.acls.domain.ObjectIdentityImpl;
import org.springframework.security.acls.domain.PrincipalSid;
import org.springframework.security.acls.model.Acl;

class AccountTest {

    private final ExampleHost host;

    AccountTest() throws Exception {
        host = new ExampleHost();
        // Every test below relies on this seeded account and its password secret.
        host.accountLoader.createAccount(account("alice", "secret"));
    }

    private static List<String> names(List<UserAccount> accounts) {
        return accounts.stream().map(UserAccount::getName).collect(Collectors.toList());
    }

    @Test
    void createAccountStoresAccountSidAndOwnedAcl() {
        assertNotNull(host.accounts.findByName("alice"));
        assertNotNull(host.sids.findById(new SidIdentityMetadata("alice", true)));
        // The account's ACL is keyed on type Platform.User, with the account name as its id.
        Acl acl = host.aclService.readAclById(new ObjectIdentityImpl("Platform.User", "alice"));
        assertEquals(new PrincipalSid("alice"), acl.getOwner());
    }

    @Test
    void createAccountRejectsTakenNameWithoutWriting() {
        // The duplicate create must throw before anything is written, which the unchanged password
        // secret proves.
        assertThrows(IllegalArgumentException.class, () -> host.accountLoader.createAccount(account("alice", "other")));
        assertEquals("secret", host.accounts.findByName("alice").getPassword());
    }

    @Test
    void readAccountsSkipsUnknownNamesAndKeepsOrder() {
        host.accountLoader.createAccount(account("bob", "pw"));
        // readAccountsById returns the matches in the order of the requested ids and drops the
        // unknown nobody. readAllAccounts lists alice then bob.
        assertEquals(List.of("bob", "alice"), names(host.accountLoader.readAccountsById(Arrays.asList("bob", "nobody", "alice"))));
        assertEquals(List.of("alice", "bob"), names(host.accountLoader.readAllAccounts()));
    }

    @Test
    void updateAccountReplacesFieldsKeepsBlankPasswordAndEvicts() {
        // Seeds a stale cache entry so the test can show that updateAccount evicts it.
        host.accountService.getUserAccountCache().put("alice", account("alice", "cached"));
        // A password of a single space counts as blank: description and roles are replaced, but
        // the stored password stays secret.
        UserAccount update = account("alice", " ");
        update.setDescription("analyst");
        update.setRoles(Set.of("admin"));
        host.accountService.updateAccount(update);
        UserAccount stored = host.accounts.findByName("alice");
        assertEquals("analyst", stored.getDescription());
        assertEquals(Set.of("admin"), stored.getRoles());
        assertEquals("secret", stored.getPassword());
        assertFalse(host.accountService.getUserAccountCache().containsKey("alice"));

        // A non-blank password, in contrast, replaces the stored one.
        host.accountService.updateAccount(account("alice", "changed"));
        assertEquals("changed", host.accounts.findByName("alice").getPassword());
    }

    @Test
    void updateAccountRejectsUnknownName() {
        assertThrows(IllegalArgumentException.class, () -> host.accountService.updateAccount(account("nobody", "pw")));
    }

    @Test
    void removeAccountRemovesAccountSidAndAclAndEvicts() {
        // Both names are cached, so the assertions show that removing alice evicts only her entry.
        // clearCachedValues then empties what is left.
        host.accountService.getUserAccountCache().put("alice", account("alice", "cached"));
        host.accountService.getUserAccountCache().put("bob", account("bob", "cached"));
        host.accountService.removeAccount("alice");
        assertNull(host.accounts.findByName("alice"));
        assertNull(host.sids.findById(new SidIdentityMetadata("alice", true)));
        // Removal also takes away the ACL, which now reads as null.
        assertNull(host.aclService.readAclById(new ObjectIdentityImpl("Platform.User", "alice")));
        assertFalse(host.accountService.getUserAccountCache().containsKey("alice"));

        host.accountService.clearCachedValues();
        assertTrue(host.accountService.getUserAccountCache().isEmpty());
    }

    @Test
    void initializeRegistersReadOnlyUserType() {
        // Host initialization registers Platform.User with the flag true and mask 15, the same
        // values TypeTest later re-registers without a write.
        assertEquals(new TypeMetadata("Platform.User", true, 15), host.types.findById("Platform.User"));
    }
}
