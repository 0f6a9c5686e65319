package com.pb.spectrum.platform.server.common.security.config.token;

import com.g1.dcg.server.security.web.token.EntitySharedSecret;
import com.g1.dcg.server.security.web.token.MutableSharedSecret;
import com.pb.spectrum.platform.common.security.persistence.api.token.SharedSecretEntry;
import com.pb.spectrum.platform.common.security.persistence.api.token.SharedSecretEntryPersistenceManager;

import java.security.SecureRandom;

import org.springframework.transaction.annotation.Transactional;

/**
 * A shared secret implementation that is persistent and runtime refreshable
 */
public class EntityMutableSharedSecret extends EntitySharedSecret implements MutableSharedSecret
{
    /** Entry persistence manager */
    private SharedSecretEntryPersistenceManager sharedSecretEntryPersistenceManager;

    /**
     * @param sharedSecretEntryPersistenceManager the sharedSecretEntryPersistenceManager to set
     */
    public void setSharedSecretEntryPersistenceManager(SharedSecretEntryPersistenceManager sharedSecretEntryPersistenceManager)
    {
        // Must be set before initialize, which may create and store a new secret.
        this.sharedSecretEntryPersistenceManager = sharedSecretEntryPersistenceManager;
    }

    /**
     * Initialize the shared secret by calling getEntry
     */
    public void initialize()
    {
        // Populate the cache entry, creating a secret if necessary
        getEntry();
    }

    /**
     * The old cache entry is dropped after the new one is written, so the next getEntry reloads
     * from storage rather than returning the old secret.
     */
    @Override
    public void refresh()
    {
        // Create a new entry, replacing any that exists
        createEntry();

        // Clear from cache
        getSharedSecretCache().remove("1");

        // Get and store in cache
        getEntry();
    }

    /**
     * Load a shared secret entry from the database. Creates a new entry and stores it in the database if no entry
     * exists
     *
     * @return SharedSecretEntry with a secret
     */
    @Override
    protected SharedSecretEntry getEntry()
    {
        // Try to retrieve from the cache
        SharedSecretEntry entry = super.getEntry();
        // Order of lookup is cache, then storage, then a newly made secret, so at most one secret
        // is created when none exists.
        if (entry == null)
        {
            // If not in the cache, read from the database
            entry = loadEntry();
            if (entry == null)
            {
                // if it's not in the database, create one
                entry = createEntry();
            }

            // Add this new entry to the cache
            getSharedSecretCache().put("1", entry);
        }
        // The entry found or created is cached under the fixed key "1", the same id used for the
        // storage lookup.
        return entry;
    }

    @Transactional
    SharedSecretEntry createEntry()
    {
        // Generate a set of random bytes to be used as an encryption key and make it a secure random
        final byte[] bytes = new byte[32];
        // 32 random bytes give a 256-bit key.
        SecureRandom random = new SecureRandom();
        random.nextBytes(bytes);

        // Persist new entry
        final SharedSecretEntry newEntry = new SharedSecretEntry(bytes);
        sharedSecretEntryPersistenceManager.persist(newEntry);

        // Return the entry
        return newEntry;
    }

    @Transactional
    SharedSecretEntry loadEntry()
    {
        return sharedSecretEntryPersistenceManager.findById("1");
    }
}
