package com.pb.spectrum.api.persistence;

/**
 * A property of a relationship made through the {@link RelationshipManager}.
 */
public class RelationshipProperty {
}
