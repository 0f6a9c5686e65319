package com.pb.spectrum.platform.server.common.security.acl.entity.sid;

/**
 * Base of the SID metadata services: reads SID metadata through its {@link SidMetadataReader}.
 */
public class EntitySidMetadataService implements SidMetadataService
{
    /**
     * Null until setReader is called.
     */
    private SidMetadataReader reader;

    public void setReader(SidMetadataReader reader)
    {
        this.reader = reader;
    }

    public SidMetadataReader getReader()
    {
        return reader;
    }
}
