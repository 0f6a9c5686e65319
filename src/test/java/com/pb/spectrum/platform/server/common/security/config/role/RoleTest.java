/*
 * Tests the role mapping component of ExampleHost, which maps a group name to a role name and
 * keeps a cache in front of the role store. Several tests remove stored rows and then read the
 * mapping again, showing that lookups are served from the cache once a mapping has been loaded.
 * The last test drives the same component as a JMX MBean on the platform MBean server.
 */
package com.pb.spectrum.platform.server.common.security.config.role;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pb.spectrum.platform.common.security.persistence.api.role.RoleMapping;

import host.ExampleHost;

import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;
import org.springframework.jmx.export.annotation.AnnotationMBeanExporter;

class RoleTest {

    private final ExampleHost host;

    RoleTest() throws Exception {
        host = new ExampleHost();
    }

    @Test
    void initializeStoresPredefinedMappingsSkipsBlanksAndCachesStored() {
        host.roles.persist(new RoleMapping("stored", "viewer"));
        Map<String, String> predefined = new HashMap<>();
        predefined.put("admins", "admin");
        // A blank key, a blank value and a null value are all skipped. That is why only two rows,
        // stored and admins, are counted below.
        predefined.put(" ", "blank-key");
        predefined.put("blank-value", " ");
        predefined.put("null-value", null);
        host.roleMappings.setPredefinedMappings(predefined);
        host.roleMappings.initialize();
        assertEquals(2, host.roles.listAll().size());
        // Removing both rows from storage shows that initialize cached them, since both names
        // still resolve.
        host.roles.remove("stored");
        host.roles.remove("admins");
        assertEquals("viewer", host.roleMappings.getRoleName("stored"));
        assertEquals("admin", host.roleMappings.getRoleName("admins"));
    }

    @Test
    void mappingsAreAddedLookedUpListedAndRemoved() {
        host.roleMappings.addMapping("analysts", "reporting");
        assertEquals("reporting", host.roleMappings.getRoleName("analysts"));
        // getMappingsString writes each mapping as group->role and is empty when there are none.
        assertEquals("analysts->reporting", host.roleMappings.getMappingsString());
        host.roleMappings.removeMapping("analysts");
        assertNull(host.roleMappings.getRoleName("analysts"));
        assertEquals("", host.roleMappings.getMappingsString());
    }

    @Test
    void getRoleNameFallsBackToStorageAndCaches() {
        host.roles.persist(new RoleMapping("late", "editor"));
        // The first lookup misses the cache, reads the store and caches the result, so the second
        // lookup succeeds after the row is gone.
        assertEquals("editor", host.roleMappings.getRoleName("late"));
        host.roles.remove("late");
        assertEquals("editor", host.roleMappings.getRoleName("late"));
    }

    @Test
    void mappingsOverJmx() throws Exception {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        AnnotationMBeanExporter exporter = new AnnotationMBeanExporter();
        exporter.setServer(server);
        // Spring's AnnotationMBeanExporter builds the object name and the exposed operations and
        // attributes from the bean's annotations.
        ObjectName name = exporter.registerManagedResource(host.roleMappings);
        try {
            // JMX invoke picks an operation by its parameter type names, so addMapping needs two
            // String entries and removeMapping needs one.
            String[] signature = { String.class.getName(), String.class.getName() };
            server.invoke(name, "addMapping", new Object[] { "ops", "operator" }, signature);
            assertEquals("ops->operator", server.getAttribute(name, "MappingsString"));
            server.invoke(name, "removeMapping", new Object[] { "ops" }, new String[] { String.class.getName() });
            assertEquals("", server.getAttribute(name, "MappingsString"));
        } finally {
            // Unregistering in finally frees the object name even when an assertion fails.
            server.unregisterMBean(name);
        }
    }
}
