package com.pb.spectrum.platform.server.common.security.config.account;

import com.g1.dcg.server.security.UserAccount;
import com.g1.dcg.server.security.account.EntityUserAccountService;
import com.pb.spectrum.platform.common.security.persistence.api.sid.SidIdentityMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.user.UserAccountPersistenceManager;
import com.pb.spectrum.platform.server.common.security.config.acl.SpectrumMutableAclService;
import com.pb.spectrum.platform.server.common.security.config.sid.MutableSidMetadataService;
import com.pb.spectrum.platform.server.common.security.config.type.TypeMetadataService;

import org.springframework.security.acls.domain.ObjectIdentityImpl;
import org.springframework.transaction.annotation.Transactional;

/**
 * Updates and removes {@link UserAccount} objects and handles the nuances of the the persistence layer.
 * <p>
 * Removing an account also removes its SID and its ACL.
 * </p>
 * 
 */
public class EntityMutableUserAccountService extends EntityUserAccountService implements MutableUserAccountService {

    private UserAccountPersistenceManager userAccountPersistenceManager;

    private SpectrumMutableAclService aclService;

    private MutableSidMetadataService sidMetadataService;

    private TypeMetadataService typeMetadataService;


    public void setUserAccountPersistenceManager(UserAccountPersistenceManager userAccountPersistenceManager) {
        this.userAccountPersistenceManager = userAccountPersistenceManager;
    }

    public void setAclService(SpectrumMutableAclService aclService) {
        this.aclService = aclService;
    }

    public void setSidMetadataService(MutableSidMetadataService sidMetadataService) {
        this.sidMetadataService = sidMetadataService;
    }

    public void initialize() throws Exception {
        // Registers the user type under the same "Platform.User" name that the account ACLs use as
        // their object identity type.
        typeMetadataService.registerType("Platform.User", 15, true);
    }

    public void setTypeMetadataService(TypeMetadataService typeMetadataService) {
        this.typeMetadataService = typeMetadataService;
    }

    /**
     * Locates an existing account and applies update operations to it.
     * <p>
     * If the account is found through the persistence manager, then its properties are replaced by the account
     * parameter's properties.
     * </p>
     * <p>
     * The password is only replaced if the account parameter has a non-blank password. The updated UserAccount is
     * then forwarded to the persistence manager to be saved.
     * <p>
     * If the account does not exist, then an exception is thrown.
     * <p>
     * The cached entry for the account is removed before saving.
     */
    @Override
    @Transactional
    public void updateAccount(UserAccount account) {
        UserAccount existingAccount = findAccount(account.getName());
        if (existingAccount == null) {
            throw new IllegalArgumentException("Account with name " + account.getName() + " does not exist");
        }
        existingAccount.setDescription(account.getDescription());
        existingAccount.setEmailAddress(account.getEmailAddress());
        existingAccount.setEnabled(account.isEnabled());
        // The name is copied from the parameter and is normalised by the username converter again
        // in persistAccount before saving.
        existingAccount.setName(account.getName());
        existingAccount.setRoles(account.getRoles());

        // A null, empty or whitespace-only password leaves the stored password unchanged, so
        // callers can update other fields without resending it.
        if (account.getPassword() != null && account.getPassword().trim().length() > 0) {
            existingAccount.setPassword(account.getPassword());
        }
        // The previous password set is always replaced, even when the password itself is kept.
        existingAccount.setPreviousPasswordSet(account.getPreviousPasswordSet());
        // The cache entry is evicted before persisting, so later reads go to the persistence
        // manager.
        getUserAccountCache().remove(account.getName());
        persistAccount(existingAccount);
    }

    @Override
    @Transactional
    public void removeAccount(String name) {
        // Evicts the cache first, then removes the account, its SID and its ACL; the ACL is
        // deleted without children, and all steps share one transaction.
        getUserAccountCache().remove(name);
        userAccountPersistenceManager.remove(name);
        sidMetadataService.deleteSid(new SidIdentityMetadata(name, true));
        aclService.deleteAcl(new ObjectIdentityImpl("Platform.User", name), false);
    }

    @Override
    public void clearCachedValues() {
        getUserAccountCache().clear();
    }

    @Transactional
    UserAccount findAccount(String name) {
        // Lookups use the converted username so they match names stored through persistAccount.
        name = usernameConverter.convertUsername(name);
        return userAccountPersistenceManager.findByName(name);
    }

    private void persistAccount(UserAccount userAccount) {
        userAccount.setName(usernameConverter.convertUsername(userAccount.getName()));
        userAccountPersistenceManager.persist(userAccount);
    }
}
