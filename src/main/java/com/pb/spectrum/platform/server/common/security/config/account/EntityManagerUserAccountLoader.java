package com.pb.spectrum.platform.server.common.security.config.account;

import com.g1.dcg.server.security.UserAccount;
import com.g1.dcg.server.security.account.UserAccountLoader;
import com.pb.spectrum.platform.common.security.persistence.api.sid.SidIdentityMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.user.UserAccountPersistenceManager;
import com.pb.spectrum.platform.server.common.security.config.acl.SpectrumMutableAclService;
import com.pb.spectrum.platform.server.common.security.config.sid.MutableSidMetadataService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.security.acls.domain.ObjectIdentityImpl;
import org.springframework.transaction.annotation.Transactional;

/**
 * Handles the reading and creating of {@link UserAccount} objects. The data is loaded and stored by the
 * persistence manager. Creating an account also registers its SID and its ACL.
 */
public class EntityManagerUserAccountLoader implements UserAccountLoader {

    private UserAccountPersistenceManager userAccountPersistenceManager;

    private SpectrumMutableAclService aclService;

    private MutableSidMetadataService sidMetadataService;

    public void setUserAccountPersistenceManager(UserAccountPersistenceManager userAccountPersistenceManager) {
        this.userAccountPersistenceManager = userAccountPersistenceManager;
    }

    public void setAclService(SpectrumMutableAclService aclService) {
        this.aclService = aclService;
    }

    public void setSidMetadataService(MutableSidMetadataService sidMetadataService) {
        this.sidMetadataService = sidMetadataService;
    }

    /**
     * Reads the {@link UserAccount} for each of the given names through the {@link UserAccountPersistenceManager}.
     * Names without an account are skipped.
     */
    @Override
    @Transactional
    public List<UserAccount> readAccountsById(List<String> ids) {
        // Each name is looked up separately; names with no account are dropped, so the result may
        // be shorter than the input and keeps input order.
        return ids.stream().map(this::loadAccount).filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * Reads all of the UserAccount objects through the {@link UserAccountPersistenceManager}.
     */
    @Override
    @Transactional
    public List<UserAccount> readAllAccounts() {
        // Unlike readAccountsById, this reads straight from the persistence manager with no name
        // filtering.
        return userAccountPersistenceManager.listAll();
    }

    /**
     * Loads a single UserAccount by name through the {@link UserAccountPersistenceManager}.
     */
    private UserAccount loadAccount(String name) {
        return userAccountPersistenceManager.findByName(name);
    }

    /**
     * Rejects a duplicate name with IllegalArgumentException before anything is written.
     */
    @Override
    @Transactional
    public void createAccount(UserAccount acct) {
        // The lookup reuses the batch read, so a name with no account yields an empty list rather
        // than null; any non-empty result means the name is taken.
        List<UserAccount> existingAccounts = this.readAccountsById(Arrays.asList(acct.getName()));
        if (existingAccounts != null && existingAccounts.size() > 0) {
            throw new IllegalArgumentException("Account with name " + acct.getName() + " exists");
        }
        // The account row is stored first, then its SID and ACL; all three run in one transaction,
        // so a failure in the later steps rolls back the account as well.
        userAccountPersistenceManager.persist(acct);
        sidMetadataService.createSid(new SidIdentityMetadata(acct.getName(), true), false, Collections.emptyMap());
        // The ACL has no parent, does not allow children, and is owned by the new account itself
        // rather than by the current user.
        aclService.createAcl(new ObjectIdentityImpl("Platform.User", acct.getName()), null, false, acct.getName());
    }
}
