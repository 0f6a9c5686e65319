package com.pb.spectrum.platform.server.common.security.config.role;

import com.g1.dcg.server.security.web.role.RoleMappings;
import com.pb.spectrum.platform.common.security.persistence.api.role.RoleMapping;
import com.pb.spectrum.platform.common.security.persistence.api.role.RoleMappingPersistenceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedOperationParameter;
import org.springframework.jmx.export.annotation.ManagedOperationParameters;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.transaction.annotation.Transactional;

/**
 * This class is a {@link RoleMappings} implementation that loads and stores its cache of role mappings from JPA
 * persistence, so they are configurable at runtime.
 */
@ManagedResource(objectName = "com.pb.spectrum.platform.common.security.role:mappings=RoleMappings",
                 description = "Handles mapping role attribute values to Spectrum roles")
public class MutableEntityRoleMappings implements RoleMappings
{
    /**
     * Role mappings. Keyed on role attribute values.
     */
    private Map<String, RoleMapping> roleMappingCache;

    /** Persistence manager for role mappings */
    private RoleMappingPersistenceManager roleMappingPersistenceManager;

    /** Pre-defined role mappings. value:roleName */
    private Map<String, String> predefinedMappings;

    /**
     * Set the role mapping cache.
     *
     * @param cache The cache to set
     */
    public void setRoleMappingCache(Map<String, RoleMapping> cache)
    {
        // The map is used as given, not copied; every read and write in this class goes through
        // it, so it must be set before initialize or any lookup.
        this.roleMappingCache = cache;
    }

    /**
     * Set the persistence manager.
     *
     * @param rolePersistenceManager Persistence manager to set
     */
    public void setRoleMappingPersistenceManager(RoleMappingPersistenceManager rolePersistenceManager)
    {
        this.roleMappingPersistenceManager = rolePersistenceManager;
    }

    /**
     * Set up pre-defined role mappings. Keyed on attribute value (username or group name), with a role name value
     *
     * @param mappings Mappings from attribute value to role name
     */
    public void setPredefinedMappings(Map<String, String> mappings)
    {
        this.predefinedMappings = mappings;
    }

    /**
     * Initialize the role mapping cache. Add predefined mappings, then load persistent mappings into the cache
     */
    public void initialize()
    {
        // Set up predefined mappings.
        if (predefinedMappings != null)
        {
            for (String key : predefinedMappings.keySet())
            {
                // Blank or null keys and values are skipped rather than stored, so a partly filled
                // predefined map never yields an empty mapping.
                if (key != null && !key.trim().isEmpty())
                {
                    String value = predefinedMappings.get(key);
                    if (value != null && !value.trim().isEmpty())
                    {
                        // Each predefined mapping is also persisted, so after the first start it
                        // sits in storage like any other mapping.
                        addMapping(key, value);
                    }
                }
            }
        }

        // Load all mappings into the cache
        loadAllMappings().forEach(m -> roleMappingCache.put(m.getValue(), m));
    }

    /**
     * Enumerate all mappings
     *
     * @return A Map of mappings in the form account/group->role
     */
    private Map<String, String> listMappings()
    {
        final Map<String, String> mappings = new HashMap<>();
        // This reads storage rather than the cache, so the JMX summary shows what is persisted,
        // not lookups cached since.
        for (RoleMapping mapping : loadAllMappings())
        {
            mappings.put(mapping.getValue(), mapping.getRoleName());
        }

        return mappings;
    }

    /**
     * Get all mappings in a String summary (for JMX attribute)
     *
     * @return A String containing role mappings in the form group->role, group->role, etc.
     */
    @ManagedAttribute(description = "Defined role mappings (Authenticator -> spectrum)")
    public String getMappingsString()
    {
        StringBuilder builder = new StringBuilder();
        final Map<String, String> mappings = listMappings();
        // The flag keeps the separator out of the front, giving for example "a->r1, b->r2"; the
        // order follows the HashMap and is not stable.
        boolean first = true;
        for (String key : mappings.keySet())
        {
            if (!first)
            {
                builder.append(", ");
            }
            builder.append(key).append("->").append(mappings.get(key));
            first = false;
        }
        return builder.toString();
    }

    /**
     * Add a role mapping from an attribute value (username or group name) to a role name
     *
     * @param value
     *            Attribute value to map from
     * @param roleName
     *            Spectrum role to map to
     */
    @ManagedOperation(description = "Add a role mapping")
    @ManagedOperationParameters(
    {
        @ManagedOperationParameter(name = "value", description = "Attribute value to map from"),
        @ManagedOperationParameter(name = "roleName", description = "Spectrum role name to map to")
    })
    public void addMapping(String value, String roleName)
    {
        // Build a new mapping
        RoleMapping mapping = new RoleMapping(value, roleName);

        // Persist the mapping
        persistMapping(mapping);

        // Add to the cache - note this will overwrite any existing cache value
        roleMappingCache.put(value, mapping);
    }

    /**
     * Remove a role mapping by its attribute value
     *
     * @param value
     *            Attribute value to remove a mapping for
     */
    @ManagedOperation(description = "Remove a role mapping")
    @ManagedOperationParameters(
    {
        @ManagedOperationParameter(name = "value", description = "Attribute value to map from")
    })
    public void removeMapping(String value)
    {
        // Remove the mapping, if it exists
        removePersistentMapping(value);

        // Remove from the cache
        roleMappingCache.remove(value);
    }

    /**
     * Obtain a Spectrum role name from an attribute value (username or group name)
     *
     * @param value
     *            Attribute value to look up
     * @return The Spectrum role name for this value
     */
    public String getRoleName(String value)
    {
        // Look up the value in cache
        RoleMapping mapping = roleMappingCache.get(value);

        // If there's not a mapping for this value in cache...
        if (mapping == null)
        {
            // Try to load one from persistent storage
            mapping = loadMapping(value);

            // Add it to the cache if there is a persistent value and return the mapping
            if (mapping != null)
            {
                roleMappingCache.put(value, mapping);
            }
        }

        // Return the mapping, if one was found
        return mapping != null ? mapping.getRoleName() : null;
    }

    /**
     * Persist a mapping within a transaction so changes are committed.
     */
    @Transactional
    void persistMapping(RoleMapping mapping)
    {
        // The @Transactional on this and the methods below applies only when called through a
        // Spring proxy; the calls from inside this class bypass the proxy.
        roleMappingPersistenceManager.persist(mapping);
    }

    @Transactional
    void removePersistentMapping(String key)
    {
        roleMappingPersistenceManager.remove(key);
    }

    @Transactional
    RoleMapping loadMapping(String key)
    {
        return roleMappingPersistenceManager.findById(key);
    }

    @Transactional
    List<RoleMapping> loadAllMappings()
    {
        return roleMappingPersistenceManager.listAll();
    }
}
