/*
 * Tests the token manager and the shared secret of ExampleHost. Each test starts with tokens t1
 * and t2 for alice and t3 for bob. Removals are checked against the token store and against the
 * lines captured by the host's audit logger. The shared secret test checks that host setup leaves
 * an entry with id 1, that a second instance over the same store picks it up, and that refresh
 * replaces it in both store and cache.
 */
package com.pb.spectrum.platform.server.common.security.config.token;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.g1.dcg.server.security.web.token.TokenMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.token.SharedSecretEntry;

import host.ExampleHost;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class TokenTest {

    private final ExampleHost host;

    TokenTest() throws Exception {
        host = new ExampleHost();
        host.tokenManager.addToken(new TokenMetadata("t1", "alice"));
        host.tokenManager.addToken(new TokenMetadata("t2", "alice"));
        // Every test below starts from these three tokens.
        host.tokenManager.addToken(new TokenMetadata("t3", "bob"));
    }

    private static List<String> tokens(List<TokenMetadata> tokens) {
        return tokens.stream().map(TokenMetadata::getToken).collect(Collectors.toList());
    }

    @Test
    void tokensAreAddedFoundAndListed() {
        assertEquals("bob", host.tokenManager.getTokenMetadata("t3").getUsername());
        assertNull(host.tokenManager.getTokenMetadata("none"));
        // Listings come back in insertion order, and the per-user form keeps only that user's
        // tokens.
        assertEquals(List.of("t1", "t2", "t3"), tokens(host.tokenManager.listTokens()));
        assertEquals(List.of("t1", "t2"), tokens(host.tokenManager.listTokens("alice")));
    }

    @Test
    void removeTokenAuditsOnlyCachedTokensWhenAuditIsOn() {
        // Removing a cached token with audit on writes one line that names the user and ends with
        // the reason.
        host.tokenManager.removeToken("t3", "Expired");
        assertEquals(1, host.auditLogger.getLines().size());
        assertTrue(host.auditLogger.getLines().get(0).contains("user=bob"));
        assertTrue(host.auditLogger.getLines().get(0).endsWith("Expired"));
        assertNull(host.tokens.find("t3"));

        // An empty cache makes t2 unknown to the manager. It is still deleted from the store but
        // adds no audit line, which the count of one below confirms.
        host.tokenManager.setTokenCache(new HashMap<>());
        host.tokenManager.removeToken("t2", "Expired");
        assertNull(host.tokens.find("t2"));
        // With audit switched off, removing t4 also leaves no line.
        host.tokenManager.setEnableSuccessfulLoginAudit(false);
        host.tokenManager.addToken(new TokenMetadata("t4", "carol"));
        host.tokenManager.removeToken("t4", "Expired");
        assertEquals(1, host.auditLogger.getLines().size());
    }

    @Test
    void invalidateTokensForUserRemovesAndAuditsEach() {
        // Both of alice's tokens are removed with one audit line each, and bob's t3 remains.
        host.tokenManager.invalidateTokensForUser("alice", "Logged out");
        assertEquals(List.of("t3"), tokens(host.tokenManager.listTokens()));
        assertEquals(2, host.auditLogger.getLines().size());
    }

    @Test
    void sharedSecretIsCreatedReusedAndRefreshed() {
        SharedSecretEntry created = host.secrets.findById("1");
        // Host setup already created a 32-byte secret under id 1.
        assertEquals(32, created.getSecret().length);
        // A second instance with an empty cache over the same store loads an entry equal to the
        // stored one on initialize.
        EntityMutableSharedSecret reloaded = new EntityMutableSharedSecret();
        reloaded.setSharedSecretCache(new HashMap<>());
        reloaded.setSharedSecretEntryPersistenceManager(host.secrets);
        reloaded.initialize();
        assertEquals(created, reloaded.getSharedSecretCache().get("1"));

        // refresh writes new secret bytes to the store and puts the same bytes in the cache.
        host.sharedSecret.refresh();
        SharedSecretEntry refreshed = host.secrets.findById("1");
        assertFalse(Arrays.equals(created.getSecret(), refreshed.getSecret()));
        assertArrayEquals(refreshed.getSecret(), host.sharedSecret.getSharedSecretCache().get("1").getSecret());
    }
}
