package com.pb.spectrum.platform.common.security.persistence.api.type;

import java.util.List;

/**
 * Stores type metadata keyed on type name. The host hands in the implementation.
 */
public interface TypeMetadataPersistenceManager {

    List<TypeMetadata> listTypeMetadatas();

    /**
     * @return the types whose names contain the filter
     */
    List<TypeMetadata> listTypeMetadatas(String filter);

    /**
     * Looked up by type name, the storage key.
     */
    TypeMetadata findById(String typeName);

    void persist(TypeMetadata metadata);

    /**
     * Removes by type name, the same key findById uses.
     */
    void remove(String typeName);
}
