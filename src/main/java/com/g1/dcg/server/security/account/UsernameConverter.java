package com.g1.dcg.server.security.account;

/**
 * Converts a user name to the lower-case form in which accounts and principal SIDs are matched.
 */
public class UsernameConverter {

    public String convertUsername(String username) {
        // Uses the default locale; a null name throws NullPointerException.
        return username.toLowerCase();
    }
}
