package com.pb.spectrum.api.persistence;

/**
 * Relates two stored entities. The host hands in the implementation.
 */
public interface RelationshipManager {

    /**
     * The properties may be left out; they then arrive as an empty array.
     */
    void relate(Class<?> fromType, Object fromId, String relationship, Class<?> toType, Object toId,
            RelationshipProperty... properties);
}
