/*
 * Keeps authentication tokens in persistent storage and mirrors them in a token cache map. Adding
 * goes through persist, which stores the token and caches it under its token string. Lookups
 * always query storage and refresh the cache with any hit, and listings come straight from
 * storage. Removal drops the cache entry, writes an audit event when the token was cached and
 * auditing is enabled, then deletes it from storage. invalidateTokensForUser applies that removal
 * to each stored token of one user.
 */
package com.pb.spectrum.platform.server.common.security.config.token;

import com.g1.dcg.server.security.web.token.TokenManager;
import com.g1.dcg.server.security.web.token.TokenMetadata;
import com.pb.spectrum.api.audit.log.AuditLogger;
import com.pb.spectrum.api.audit.log.LogEvent;
import com.pb.spectrum.platform.common.security.persistence.api.token.TokenPersistenceManager;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * Token manager implementation backed by persistent storage and a token cache
 */
public class TokenConfigurationManagerImpl implements TokenManager
{
    /** Class logger */
    final static private Logger logger = LoggerFactory.getLogger(TokenManager.class);

    private TokenPersistenceManager tokenPersistenceManager;

    /** Cache of all currently associated tokens */
    private Map<String, TokenMetadata> tokenCache;

    /** AuditLog **/
    private AuditLogger auditLogger;

    /** Indicate whether or not successful login events are logged */
    private boolean enableSuccessfulLoginAudit;

    public void setTokenPersistenceManager(TokenPersistenceManager tokenPersistenceManager)
    {
        this.tokenPersistenceManager = tokenPersistenceManager;
    }

    /**
     * @param tokenCache the tokenCache to set
     */
    public void setTokenCache(Map<String, TokenMetadata> tokenCache)
    {
        this.tokenCache = tokenCache;
    }

    public void setAuditLogger(AuditLogger auditLogger)
    {
        this.auditLogger = auditLogger;
    }

    public void setEnableSuccessfulLoginAudit(boolean enableSuccessfulLoginAudit)
    {
        this.enableSuccessfulLoginAudit = enableSuccessfulLoginAudit;
    }

    @Override
    public void addToken(TokenMetadata token)
    {
        persist(token);
        // persist has already cached the token, so this puts the same entry again under the same
        // key.
        tokenCache.put(token.getToken(), token);
    }

    @Override
    public void removeToken(String token, String reason)
    {
        // Delete from the cache and log as needed
        TokenMetadata tokenMetadata = tokenCache.remove(token);
        // Only a token that was in the cache gets an audit event and a debug line here. A token
        // held only in storage is still deleted, but without either.
        if (tokenMetadata != null)
        {
            logEvent(tokenMetadata.getUsername(),reason);
            logger.debug("Invalidating token for user: {}", tokenMetadata.getUsername());
        }
        delete(token);
        tokenCache.remove(token);
    }

    @Override
    public TokenMetadata getTokenMetadata(String token)
    {
        // Load the token via the persistent manager, caching it if found
        TokenMetadata tokenMetadata = find(token);
        if (tokenMetadata != null)
        {
            // The cache is not read in this method, only refreshed, so each lookup makes a
            // persistence call.
            tokenCache.put(tokenMetadata.getToken(), tokenMetadata);
        }
        return tokenMetadata;
    }

    @Override
    public List<TokenMetadata> listTokens()
    {
        return tokenPersistenceManager.listTokens();
    }

    @Override
    public List<TokenMetadata> listTokens(String forUser)
    {
        return tokenPersistenceManager.listTokens(forUser);
    }

    @Transactional
    void persist(TokenMetadata tokenMetadata)
    {
        tokenPersistenceManager.persist(tokenMetadata);
        tokenCache.put(tokenMetadata.getToken(), tokenMetadata);
    }

    @Transactional
    void delete(String token)
    {
        tokenPersistenceManager.remove(token);
    }

    @Transactional
    TokenMetadata find(String token)
    {
        return tokenPersistenceManager.find(token);
    }

    private void logEvent(String user, String event)
    {
        // The audit event is written only when enableSuccessfulLoginAudit is true, and the
        // caller's reason is passed as the event's message.
        if (enableSuccessfulLoginAudit)
        {
            LogEvent logEvent = new LogEvent(user, "Account", "Authentication");
            logEvent.tag("Security");
            logEvent.tag("Login");
            auditLogger.log("Platform", AuditLogger.Level.INFO, logEvent, event);
        }
    }

    @Transactional
    public void invalidateTokensForUser(String forUser, final String reason)
    {
        // Tokens are listed from storage, not the cache, so each stored token of the user is
        // removed. Tokens that are not cached at that moment are deleted without an audit event.
        listTokens(forUser).forEach(t -> removeToken(t.getToken(),reason));
    }
}
