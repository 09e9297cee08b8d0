/*
 * Runs one network report and answers a Flutter method call with the resulting map. Mode 0 sums
 * tethering traffic over the last day from NetworkStatsManager. Any other mode checks the active
 * network, finds its default-route gateway, times a DNS lookup made through that network and times
 * a reachability check to the gateway. Each completed path builds a map of string keys that always
 * includes "reason" and posts it through ResultPoster with runOnUiThread, so the channel callback
 * is answered on the main thread.
 */
package app.network;

import kotlin.collections.MapsKt;

import kotlin.jvm.internal.Intrinsics;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.RouteInfo;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.drasanix.netdash_mobile.MainActivity;

import java.net.InetAddress;
import java.util.Iterator;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Pair;
import base.Failure;
import base.Outcome;

/**
 * The activity supplies system services, the usage-access check and the UI thread; the callback
 * receives the finished map.
 */
public final class NetworkProbeTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final MethodChannel.Result callback;

    public NetworkProbeTask(MainActivity activity, MethodChannel.Result callback, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                Map map;
                // Without usage access the stats query is never attempted, and the caller gets
                // supported=false with a fixed reason.
                if (!activity.hasUsageAccess()) {
                    map = MapsKt.mapOf(
                            new Pair("supported", false),
                            new Pair("reason", "usage_access_not_granted"));
                } else {
                    Object systemService = activity.getSystemService("netstats");
                    NetworkStatsManager networkStatsManager = null;
                    // The instanceof test also covers a null service, so both cases fall through
                    // to "service_unavailable".
                    if (systemService instanceof NetworkStatsManager) {
                        networkStatsManager = (NetworkStatsManager) systemService;
                    }
                    if (networkStatsManager == null) {
                        map = MapsKt.mapOf(
                                new Pair("supported", false),
                                new Pair("reason", "service_unavailable"));
                    } else {
                        long currentTimeMillis = System.currentTimeMillis();
                        Object openedStats = null;
                        NetworkStats networkStats = null;
                        // The window is the last 24 hours: for example, a now of 90,000,000 ms
                        // gives a start of 3,600,000 ms.
                        long startMillis = currentTimeMillis - DateUtils.DAY_IN_MILLIS;
                        try {
                            // Sum the tethering bucket over the last 24 hours.
                            networkStats = networkStatsManager.querySummary(ConnectivityManager.TYPE_MOBILE, null, startMillis, currentTimeMillis);
                            // Remembers that the query returned a cursor, so the finally block
                            // closes only a cursor that was actually opened; if querySummary
                            // throws, nothing is closed.
                            openedStats = networkStats;
                            // One Bucket is reused, and each getNextBucket call overwrites its
                            // fields.
                            NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                            long txBytes = 0;
                            long rxBytes = 0;
                            boolean found = false;
                            while (networkStats.hasNextBucket()) {
                                networkStats.getNextBucket(bucket);
                                // Every bucket with the tethering UID is added in, so buckets of
                                // 1000 and 500 received bytes give rx_bytes 1500.
                                if (bucket.getUid() == NetworkStats.Bucket.UID_TETHERING) {
                                    rxBytes += bucket.getRxBytes();
                                    txBytes += bucket.getTxBytes();
                                    found = true;
                                }
                            }
                            // Reports supported=true whenever any tethering bucket appeared, even
                            // one with zero bytes; with none, the absence is reported as an OS
                            // restriction.
                            if (found) {
                                map = MapsKt.mapOf(
                                        new Pair("supported", true),
                                        new Pair("rx_bytes", rxBytes),
                                        new Pair("tx_bytes", txBytes),
                                        new Pair("reason", "uid_tethering_bucket"));
                            } else {
                                map = MapsKt.mapOf(
                                        new Pair("supported", false),
                                        new Pair("reason", "os_restricts_tethering_counters"));
                            }
                        } catch (SecurityException unused) {
                            map = MapsKt.mapOf(
                                    new Pair("supported", false),
                                    new Pair("reason", "permission_restricted"));
                        } catch (Exception e) {
                            // An exception with no message falls back to "unavailable" as its
                            // reason.
                            String message = e.getMessage();
                            map = MapsKt.mapOf(
                                    new Pair("supported", false),
                                    new Pair("reason", message == null ? "unavailable" : message));
                        } finally {
                            if (openedStats != null) {
                                try {
                                    networkStats.close();
                                } catch (Throwable closeError) {
                                    // A failure while closing is wrapped and dropped, so it cannot
                                    // replace the map already built.
                                    Outcome.failure(closeError);
                                }
                            }
                        }
                    }
                }
                activity.runOnUiThread(new ResultPoster(callback, map, 2));
                return;
            }
            default:
                // Every mode other than 0 runs this connectivity probe.
                Object connectivityService = activity.getSystemService("connectivity");
                ConnectivityManager connectivityManager = null;
                if (connectivityService instanceof ConnectivityManager) {
                    connectivityManager = (ConnectivityManager) connectivityService;
                }
                if (connectivityManager == null) {
                    // Early results carry only a reason, with no timing or gateway keys.
                    Map unavailableResult = MapsKt.mapOf(new Pair("reason", "connectivity_unavailable"));
                    activity.runOnUiThread(new ResultPoster(callback, unavailableResult, 1));
                    return;
                }
                Network activeNetwork = connectivityManager.getActiveNetwork();
                if (activeNetwork == null) {
                    Map offlineResult = MapsKt.mapOf(new Pair("reason", "offline"));
                    activity.runOnUiThread(new ResultPoster(callback, offlineResult, 1));
                    return;
                }
                // Link properties may be null; the gateway then stays null and the gateway timing
                // below is skipped.
                LinkProperties linkProperties = connectivityManager.getLinkProperties(activeNetwork);
                InetAddress inetAddress = null;
                RouteInfo routeInfo = null;
                if (linkProperties != null) {
                    Iterable<RouteInfo> routes = linkProperties.getRoutes();
                    if (routes != null) {
                        Iterator<RouteInfo> it = routes.iterator();
                        while (true) {
                            if (it.hasNext()) {
                                RouteInfo next = it.next();
                                // The first default route wins; without one, inetAddress stays
                                // null.
                                if (next.isDefaultRoute()) {
                                    routeInfo = next;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        if (routeInfo != null) {
                            inetAddress = routeInfo.getGateway();
                        }
                    }
                }
                // Time a DNS lookup on the active network.
                long nowNs = SystemClock.elapsedRealtimeNanos();
                // Stays null unless the gateway answers within the timeout.
                Double gatewayMs = null;
                Object hostsOrNull;
                try {
                    // Resolving through activeNetwork sends the lookup over that network rather
                    // than the process default.
                    InetAddress[] all = activeNetwork.getAllByName("www.gstatic.com");
                    Intrinsics.checkNotNullExpressionValue(all, "getAllByName(...)");
                    // Holds a Boolean on success or a Failure if the lookup throws; an empty
                    // answer counts as false.
                    hostsOrNull = all.length != 0;
                } catch (Throwable failure) {
                    hostsOrNull = Outcome.failure(failure);
                }
                boolean dnsOk = (Boolean) (hostsOrNull instanceof Failure ? Boolean.FALSE : hostsOrNull);
                // Elapsed nanoseconds become milliseconds: 12,500,000 ns gives 12.5. A failed
                // lookup reports null, not its elapsed time.
                Double dnsMs = dnsOk ? ((double) (SystemClock.elapsedRealtimeNanos() - nowNs)) / 1000000.0f : null;
                String gatewayMethod = null;
                if (inetAddress != null) {
                    long gatewayStartNs = SystemClock.elapsedRealtimeNanos();
                    Object reachable;
                    try {
                        // Builds a new address from the gateway's raw bytes before probing it.
                        InetAddress address = InetAddress.getByAddress(inetAddress.getAddress());
                        // Waits at most 1200 ms and returns false on timeout.
                        reachable = address.isReachable(1200);
                    } catch (Throwable failure) {
                        reachable = Outcome.failure(failure);
                    }
                    // Any thrown failure counts as unreachable.
                    boolean gatewayReachable = (Boolean) (reachable instanceof Failure ? Boolean.FALSE : reachable);
                    if (gatewayReachable) {
                        // For example, 300,000,000 ns elapsed gives 300.0 ms.
                        gatewayMs = Double.valueOf((double) (SystemClock.elapsedRealtimeNanos() - gatewayStartNs) / 1000000.0f);
                        gatewayMethod = "inet_reachable";
                    } else {
                        gatewayMethod = null;
                    }
                }
                // gateway_ip is reported whenever a gateway was found, even if unreachable. The
                // reason depends only on the DNS result.
                Map probeResult = MapsKt.mapOf(
                        new Pair("dns_ms", dnsMs),
                        new Pair("gateway_ms", gatewayMs),
                        new Pair("gateway_method", gatewayMethod),
                        new Pair("gateway_ip", inetAddress != null ? inetAddress.getHostAddress() : null),
                        new Pair("reason", dnsOk ? "ok" : "dns_failed"));
                activity.runOnUiThread(new ResultPoster(callback, probeResult, 1));
                return;
        }
    }
}
