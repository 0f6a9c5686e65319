package com.g1.dcg.server.security.web.token;

/**
 * A login token and the user it was issued to.
 */
public class TokenMetadata {

    /**
     * Both fields are final and not checked for null.
     */
    private final String token;

    private final String username;

    public TokenMetadata(String token, String username) {
        this.token = token;
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }
}
