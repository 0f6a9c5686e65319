package com.pb.spectrum.platform.server.common.security.config.account;

import com.g1.dcg.server.security.UserAccount;

/**
 * Updates and removes {@link UserAccount} objects.
 */
public interface MutableUserAccountService {

    /**
     * Replaces the fields of the stored account of the same name.
     *
     * @throws IllegalArgumentException if there is no such account
     */
    void updateAccount(UserAccount account);

    /**
     * Removes the account with its SID and its ACL.
     */
    void removeAccount(String name);

    /**
     * Empties the account cache; AccountTest finds it empty afterwards, including entries for
     * accounts never removed.
     */
    void clearCachedValues();
}
