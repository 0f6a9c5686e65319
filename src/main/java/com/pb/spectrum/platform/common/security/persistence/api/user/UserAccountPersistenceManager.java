package com.pb.spectrum.platform.common.security.persistence.api.user;

import com.g1.dcg.server.security.UserAccount;

import java.util.List;

/**
 * Stores user accounts by name. The host hands in the implementation.
 */
public interface UserAccountPersistenceManager {

    /**
     * Accounts are keyed on name; ExampleHost calls this after removal to show what is left.
     */
    UserAccount findByName(String name);

    List<UserAccount> listAll();

    void persist(UserAccount account);

    void remove(String name);
}
