/*
 * Tests type registration through the type metadata service of ExampleHost, whose setup already
 * registers Platform.User with mask 15. getTypePermissions maps type names to masks, either for
 * all types or for those matching a filter.
 */
package com.pb.spectrum.platform.server.common.security.config.type;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.pb.spectrum.platform.common.security.persistence.api.type.TypeMetadata;

import host.ExampleHost;

import java.util.Map;

import org.junit.jupiter.api.Test;

class TypeTest {

    private final ExampleHost host;

    TypeTest() throws Exception {
        host = new ExampleHost();
    }

    @Test
    void registerListAndUnregisterTypes() {
        host.typeMetadataService.registerType("Platform.Job", 3, false);
        assertEquals(Map.of("Platform.User", 15, "Platform.Job", 3), host.typeMetadataService.getTypePermissions());
        // The filter Job matches Platform.Job but not Platform.User.
        assertEquals(Map.of("Platform.Job", 3), host.typeMetadataService.getTypePermissions("Job"));
        host.typeMetadataService.unregisterType("Platform.Job");
        assertEquals(Map.of("Platform.User", 15), host.typeMetadataService.getTypePermissions());
    }

    @Test
    void registerTypeWritesOnlyWhenStoredTypeDiffers() {
        TypeMetadata stored = host.types.findById("Platform.User");
        // Re-registering with identical values leaves the stored object in place, while a changed
        // flag writes a new object.
        host.typeMetadataService.registerType("Platform.User", 15, true);
        assertSame(stored, host.types.findById("Platform.User"));
        host.typeMetadataService.registerType("Platform.User", 15, false);
        assertNotSame(stored, host.types.findById("Platform.User"));
    }
}
