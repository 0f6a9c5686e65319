package com.g1.dcg.server.security.web.token;

import java.util.List;

/**
 * Keeps the login tokens issued to users.
 */
public interface TokenManager {

    /**
     * The token string is what removeToken and getTokenMetadata later take.
     */
    void addToken(TokenMetadata token);

    /**
     * Removes a token; the reason is recorded in the audit log.
     */
    void removeToken(String token, String reason);

    TokenMetadata getTokenMetadata(String token);

    List<TokenMetadata> listTokens();

    List<TokenMetadata> listTokens(String forUser);
}
