package com.g1.dcg.server.security.account;

import com.g1.dcg.server.security.UserAccount;

import java.util.Map;

/**
 * Base of the account services: holds the account cache, keyed on account name, and the username converter.
 */
public class EntityUserAccountService {

    /**
     * Lower-cases names so accounts and principal SIDs match in that form.
     */
    protected UsernameConverter usernameConverter = new UsernameConverter();

    /**
     * Null until the host calls setUserAccountCache.
     */
    private Map<String, UserAccount> userAccountCache;

    public void setUserAccountCache(Map<String, UserAccount> userAccountCache) {
        this.userAccountCache = userAccountCache;
    }

    public Map<String, UserAccount> getUserAccountCache() {
        return userAccountCache;
    }
}
