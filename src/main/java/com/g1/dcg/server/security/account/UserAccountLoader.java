/*
 * Contract for reading accounts by id or in full, and for creating one account.
 */
package com.g1.dcg.server.security.account;

import com.g1.dcg.server.security.UserAccount;

import java.util.List;

/**
 * Reads and creates {@link UserAccount} objects.
 */
public interface UserAccountLoader {

    List<UserAccount> readAccountsById(List<String> ids);

    List<UserAccount> readAllAccounts();

    void createAccount(UserAccount account);
}
