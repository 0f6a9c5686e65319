/*
 * Tests SID metadata storage through two parts. The loader reads metadata by SID identity and
 * collects default masks per type. The SID metadata service creates, reads, updates and deletes
 * SIDs. A fresh host per test holds the principal alice, with defaults Report 3 and Folder 0, and
 * the authority Analysts, with Report 1. The assertions read the host's sids store directly to see
 * what was written.
 */
package com.pb.spectrum.platform.server.common.security.config.sid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.pb.spectrum.platform.common.security.persistence.api.sid.SidIdentityMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.sid.SidMetadata;

import host.ExampleHost;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SidTest {

    private static final SidIdentityMetadata ALICE = new SidIdentityMetadata("alice", true);
    private static final SidIdentityMetadata ANALYSTS = new SidIdentityMetadata("Analysts", false);

    private final ExampleHost host;

    SidTest() throws Exception {
        host = new ExampleHost();
        host.sidMetadataService.createSid(ALICE, false, Map.of("Report", 3, "Folder", 0));
        host.sidMetadataService.createSid(ANALYSTS, true, Map.of("Report", 1));
    }

    @Test
    void loadSidMetadataLowerCasesPrincipalsAndKeepsNullForUnknown() {
        // The principal id ALICE finds alice, so principal names are matched regardless of case.
        // The unknown id keeps a null slot, so results line up with the request.
        List<SidMetadata> loaded = host.sidMetadataLoader.loadSidMetadataByIds(Arrays.asList(
                new SidIdentityMetadata("ALICE", true), new SidIdentityMetadata("nobody", true), ANALYSTS));
        assertEquals(Arrays.asList(ALICE, null, ANALYSTS),
                Arrays.asList(loaded.get(0).getId(), loaded.get(1), loaded.get(2).getId()));
        // Authority names are matched exactly: ANALYSTS does not find Analysts.
        assertNull(host.sidMetadataLoader.loadSidMetadataByIds(List.of(new SidIdentityMetadata("ANALYSTS", false))).get(0));
    }

    @Test
    void sidDefaultsKeepPositiveMasksOnly() {
        // Only positive masks count as defaults, so alice's Folder 0 leaves the Folder map empty.
        assertEquals(Map.of(ALICE, 3, ANALYSTS, 1), host.sidMetadataLoader.getSidDefaults("Report"));
        assertEquals(Map.of(), host.sidMetadataLoader.getSidDefaults("Folder"));
    }

    @Test
    void getSidMetadataCreatesOnlyWhenAsked() {
        SidIdentityMetadata bob = new SidIdentityMetadata("bob", true);
        // Without the create flag an unknown SID reads as null. With it, metadata for bob comes
        // back.
        assertNull(host.sidMetadataService.getSidMetadata(bob, false));
        assertEquals(bob, host.sidMetadataService.getSidMetadata(bob, true).getId());
        // For a stored SID the service returns the very instance the store holds.
        assertSame(host.sids.findById(ALICE), host.sidMetadataService.getSidMetadata(ALICE, false));
    }

    @Test
    void setSidDefaultsWritesChangedMasksOnly() {
        // Passing a map replaces alice's defaults: Report falls to 0 once only Job 7 is given.
        host.sidMetadataService.setSidDefaults(ALICE, Map.of("Job", 7));
        assertEquals(7, host.sids.findById(ALICE).getDefault("Job"));
        assertEquals(0, host.sids.findById(ALICE).getDefault("Report"));
        // The single-type form changes just that type's mask.
        host.sidMetadataService.setSidDefaults(ALICE, "Job", 5);
        assertEquals(5, host.sids.findById(ALICE).getDefault("Job"));

        SidIdentityMetadata bob = new SidIdentityMetadata("bob", true);
        // A zero mask for an unknown SID writes nothing, so bob is never stored.
        host.sidMetadataService.setSidDefaults(bob, "Job", 0);
        assertNull(host.sids.findById(bob));
    }

    @Test
    void deleteSidGivesWhatWasStored() {
        SidMetadata stored = host.sids.findById(ALICE);
        // deleteSid returns the stored instance it removed, and null once nothing is left.
        assertSame(stored, host.sidMetadataService.deleteSid(ALICE));
        assertNull(host.sidMetadataService.getSidMetadata(ALICE, false));
        assertNull(host.sidMetadataService.deleteSid(ALICE));
    }

    @Test
    void removeTypeAndListSids() {
        // Removing a type clears that type's defaults for every SID.
        host.sidMetadataService.removeType("Report");
        assertEquals(Collections.emptyMap(), host.sidMetadataLoader.getSidDefaults("Report"));
        // listAllSids(false) yields Analysts first and listAllSids(true) has one entry. Meanwhile
        // alice stays stored.
        SidMetadata listed = host.sidMetadataService.listAllSids(false).iterator().next();
        assertEquals(ANALYSTS, listed.getId());
        assertEquals(1, host.sidMetadataService.listAllSids(true).size());
        assertNotNull(host.sids.findById(ALICE));
    }
}
