/*
 * Exercises three radio-channel methods, getHotspotCapability, queryHistoricalUsage and
 * probeNetworkPath, by preparing stats entries, network state, a gateway address and the
 * usage-access grant through the ui field, then comparing each reply as a map or as JSON text. The
 * expected replies show which condition wins: a missing usage-access grant outranks any stored
 * data, and tethering is reported only once a tethering entry exists.
 */
package com.drasanix.netdash_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The radio channel's calls that run on the activity's executor. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NetStats.class, NetStats.Summary.class})
public class UsageStatsTest {
    // JUnit makes a new instance for each test method, so stats and settings made in one test
    // never reach another.
    private final Ui ui = new Ui();

    @Test
    public void hotspotCapabilitySumsTetheringBuckets() throws Exception {
        // With no stats entries the reason is service_unavailable, and one mobile entry alone only
        // moves it to os_restricts_tethering_counters.
        assertEquals("service_unavailable", ui.call(Ui.RADIO, "getHotspotCapability", null).map().get("reason"));
        ui.stats("mobile", 900, 100);
        assertEquals("os_restricts_tethering_counters", ui.call(Ui.RADIO, "getHotspotCapability", null).map().get("reason"));
        ui.stats("tethering", 2000, 1000);
        ui.stats("tethering", 48, 24);
        // The two tethering entries are summed, 2000 + 48 = 2048 received and 1000 + 24 = 1024
        // sent, while the mobile entry's 900 and 100 stay out.
        assertEquals("{\"supported\":true,\"rx_bytes\":2048,\"tx_bytes\":1024,\"reason\":\"uid_tethering_bucket\"}",
                ui.call(Ui.RADIO, "getHotspotCapability", null).text);
        // Revoking usage access wins over the tethering data already present, and the reply then
        // carries only supported and reason.
        ui.usageAccess(false);
        assertEquals("{\"supported\":false,\"reason\":\"usage_access_not_granted\"}",
                ui.call(Ui.RADIO, "getHotspotCapability", null).text);
    }

    @Test
    public void historicalUsageReportsDeviceBytesForTheWindow() throws Exception {
        ui.stats("wifi", 120000, 34000);
        ui.stats("mobile", 5000, 700);
        Map<String, Object> window = new HashMap<>();
        // The start goes in as an int yet comes back as 1000L, so both bounds are returned as
        // longs; the end, 5_000_000_000L, is beyond int range.
        window.put("startUtcMs", 1000);
        window.put("endUtcMs", 5_000_000_000L);
        Map<String, Object> usage = ui.call(Ui.RADIO, "queryHistoricalUsage", window).map();
        assertEquals("supported", usage.get("availability"));
        assertEquals(120000L, usage.get("wifi_rx_bytes"));
        assertEquals(700L, usage.get("mobile_tx_bytes"));
        assertEquals(1000L, usage.get("window_start_utc_ms"));
        assertEquals(5_000_000_000L, usage.get("window_end_utc_ms"));
        // Without arguments the window spans 86400000 ms, that is 24 hours.
        usage = ui.call(Ui.RADIO, "queryHistoricalUsage", null).map();
        assertEquals(86400000L, (long) usage.get("window_end_utc_ms") - (long) usage.get("window_start_utc_ms"));
        ui.usageAccess(false);
        assertEquals("permissionRequired", ui.call(Ui.RADIO, "queryHistoricalUsage", null).map().get("availability"));
    }

    @Test
    public void probeTimesTheGatewayOrReportsOffline() throws Exception {
        ui.network("wifi");
        ui.gateway("127.0.0.1");
        Map<String, Object> probe = ui.call(Ui.RADIO, "probeNetworkPath", null).map();
        assertEquals("127.0.0.1", probe.get("gateway_ip"));
        assertEquals("inet_reachable", probe.get("gateway_method"));
        // Robolectric's Network cannot resolve names, so the DNS half fails.
        assertEquals("dns_failed", probe.get("reason"));
        // A failed DNS lookup leaves dns_ms null while the gateway fields are still filled in.
        assertNull(probe.get("dns_ms"));
        ui.network("none");
        // Offline, the reply holds only the reason, with no gateway fields.
        assertEquals("{\"reason\":\"offline\"}", ui.call(Ui.RADIO, "probeNetworkPath", null).text);
    }
}
