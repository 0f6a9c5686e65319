package com.pb.spectrum.platform.common.security.persistence.api.token;

/**
 * The stored shared secret. There is one, under the fixed id "1".
 */
public class SharedSecretEntry {

    private final byte[] secret;

    public SharedSecretEntry(byte[] secret) {
        // The array is kept, not copied, and getSecret returns it, so changing that array changes
        // the entry.
        this.secret = secret;
    }

    public String getId() {
        return "1";
    }

    public byte[] getSecret() {
        return secret;
    }
}
