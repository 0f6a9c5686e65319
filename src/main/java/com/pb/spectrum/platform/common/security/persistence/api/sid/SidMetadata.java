package com.pb.spectrum.platform.common.security.persistence.api.sid;

import java.util.HashMap;
import java.util.Map;

/**
 * The stored metadata of a SID: whether it is read-only and its default permission masks by type.
 */
public class SidMetadata {

    private final SidIdentityMetadata id;

    private boolean readOnly;

    /**
     * Missing types read as 0, so an explicit 0 cannot be told apart from no default.
     */
    private Map<String, Integer> defaults = new HashMap<>();

    public SidMetadata(SidIdentityMetadata id) {
        this.id = id;
    }

    public SidIdentityMetadata getId() {
        return id;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * @return the default mask for the type, 0 when none is set
     */
    public int getDefault(String type) {
        return defaults.getOrDefault(type, 0);
    }

    public void setDefault(String type, int mask) {
        defaults.put(type, mask);
    }

    public void removeDefault(String type) {
        defaults.remove(type);
    }

    public void setDefaults(Map<String, Integer> defaults) {
        // Copies the map, so later changes to the caller's map are not seen; a null map throws
        // NullPointerException.
        this.defaults = new HashMap<>(defaults);
    }
}
