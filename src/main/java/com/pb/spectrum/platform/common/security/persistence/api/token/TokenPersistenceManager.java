package com.pb.spectrum.platform.common.security.persistence.api.token;

import com.g1.dcg.server.security.web.token.TokenMetadata;

import java.util.List;

/**
 * Stores login tokens. The host hands in the implementation.
 */
public interface TokenPersistenceManager {

    /**
     * Looks a token up by its token string.
     */
    TokenMetadata find(String token);

    List<TokenMetadata> listTokens();

    /**
     * The user is compared as given; no conversion is applied here.
     */
    List<TokenMetadata> listTokens(String user);

    void persist(TokenMetadata token);

    void remove(String token);
}
