package com.pb.spectrum.platform.server.common.security.acl.entity.sid;

/**
 * Service for SID metadata.
 */
public interface SidMetadataService
{
}
