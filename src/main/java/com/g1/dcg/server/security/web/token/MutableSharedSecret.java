package com.g1.dcg.server.security.web.token;

/**
 * A shared secret that can be replaced at runtime.
 */
public interface MutableSharedSecret {

    /**
     * Replaces the secret with a new one.
     */
    void refresh();
}
