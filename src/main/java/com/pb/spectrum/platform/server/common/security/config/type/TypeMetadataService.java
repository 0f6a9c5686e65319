/*
 * Exposes stored type metadata as a map from each type name to its allowed-permissions integer,
 * and keeps that store in step as types are registered and unregistered. Every method delegates to
 * the persistence manager, which must be supplied through the setter before any call.
 */
package com.pb.spectrum.platform.server.common.security.config.type;

import com.pb.spectrum.platform.common.security.persistence.api.type.TypeMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.type.TypeMetadataPersistenceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

/**
 * Type metadata service.
 */
public class TypeMetadataService 
{
    /**
     * Injected through the setter and left null until then, so a call made before injection fails
     * on this field.
     */
    private TypeMetadataPersistenceManager typeMetadataPersistenceManager;

    public void setTypeMetadataPersistenceManager( TypeMetadataPersistenceManager typeMetadataPersistenceManager )
    {
        this.typeMetadataPersistenceManager = typeMetadataPersistenceManager;
    }

    public Map<String, Integer> getTypePermissions()
    {
        // A type name listed twice keeps only the later entry's permissions, and an empty list
        // yields an empty map.
        Map<String, Integer> typePermissions = new HashMap<String, Integer>();
        List<TypeMetadata> typeMetadatas = typeMetadataPersistenceManager.listTypeMetadatas();
        
        for ( TypeMetadata currentTypeMetadata : typeMetadatas )
        {
            typePermissions.put( currentTypeMetadata.getTypeName(), currentTypeMetadata.getAllowedPermissions() );
        }
        
        return typePermissions;
    }
    
	public Map<String, Integer> getTypePermissions(String filter){
		Map<String, Integer> typePermissions = new HashMap<String, Integer>();
        // The filter is handed to the persistence manager unchanged, and it decides which types
        // match.
        List<TypeMetadata> typeMetadatas = typeMetadataPersistenceManager.listTypeMetadatas(filter);
        for ( TypeMetadata currentTypeMetadata : typeMetadatas )
        {
            typePermissions.put( currentTypeMetadata.getTypeName(), currentTypeMetadata.getAllowedPermissions() );
        }
        
        return typePermissions;
	}

    /**
     * Persists the type only when it differs from the stored metadata.
     */
    @Transactional
    public void registerType( String type, int availableBitmapPermissions, boolean readOnly )
    {
        TypeMetadata newTypeMetadata = new TypeMetadata(type, readOnly, availableBitmapPermissions);
        
        TypeMetadata typeMetadata = typeMetadataPersistenceManager.findById(type);
        
        // If the lookup returns null, the equals contract makes this comparison false, so a new
        // type is persisted.
        if (!newTypeMetadata.equals(typeMetadata))
        {
            typeMetadataPersistenceManager.persist(newTypeMetadata);
        }
    }

    @Transactional
    public void unregisterType( String type )
    {
        typeMetadataPersistenceManager.remove( type );
    }
}
