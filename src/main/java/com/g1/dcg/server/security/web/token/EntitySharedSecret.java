package com.g1.dcg.server.security.web.token;

import com.pb.spectrum.platform.common.security.persistence.api.token.SharedSecretEntry;

import java.util.Map;

/**
 * Base of the shared secret: reads the entry from the shared secret cache, where it is kept under the key "1".
 */
public class EntitySharedSecret {

    private Map<String, SharedSecretEntry> sharedSecretCache;

    public void setSharedSecretCache(Map<String, SharedSecretEntry> sharedSecretCache) {
        this.sharedSecretCache = sharedSecretCache;
    }

    public Map<String, SharedSecretEntry> getSharedSecretCache() {
        return sharedSecretCache;
    }

    /**
     * @return the cached entry, or null if there is none
     */
    protected SharedSecretEntry getEntry() {
        // Throws NullPointerException until a cache is set; the key matches
        // SharedSecretEntry.getId().
        return sharedSecretCache.get("1");
    }
}
