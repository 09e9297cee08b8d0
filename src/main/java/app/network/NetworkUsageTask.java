/*
 * Reads device-wide Wi-Fi and mobile byte totals for a time window on a background thread, then
 * replies on the UI thread with a map whose availability key says what happened. The checks run in
 * order: missing usage access gives permissionRequired, a missing statistics service gives
 * unsupported, and otherwise both summaries are queried. After the query, a SecurityException maps
 * to permissionRequired, any other throwable maps to error with its message, and success maps to
 * supported with four byte counts and the window bounds.
 */
package app.network;

import kotlin.collections.MapsKt;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.net.ConnectivityManager;

import com.drasanix.netdash_mobile.MainActivity;

import java.util.Map;

import base.Outcome;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Pair;

public final class NetworkUsageTask implements Runnable {
    public final MainActivity activity;

    /**
     * Window bounds in epoch milliseconds; they are passed straight to querySummaryForDevice and
     * echoed back in the successful reply.
     */
    public final long startUtcMs;

    public final long endUtcMs;

    public final MethodChannel.Result result;

    public NetworkUsageTask(MainActivity host, long startUtcMs, long endUtcMs, MethodChannel.Result result) {
        this.activity = host;
        this.startUtcMs = startUtcMs;
        this.endUtcMs = endUtcMs;
        this.result = result;
    }

    @Override
    public void run() {
        // Checked first, so no query is attempted without usage access.
        if (!activity.hasUsageAccess()) {
            Map denied = MapsKt.mapOf(new Pair("availability", "permissionRequired"), new Pair("reason", "usage_access_not_granted"));
            activity.runOnUiThread(new ResultPoster(this.result, denied, 0));
            return;
        }
        Object systemService = activity.getSystemService("netstats");
        NetworkStatsManager networkStatsManager = systemService instanceof NetworkStatsManager ? (NetworkStatsManager) systemService : null;
        if (networkStatsManager == null) {
            Map unsupported = MapsKt.mapOf(new Pair("availability", "unsupported"), new Pair("reason", "service_unavailable"));
            activity.runOnUiThread(new ResultPoster(this.result, unsupported, 0));
            return;
        }
        Object outcome;
        try {
            // A null bucket reports 0 for its received and sent counts instead of failing the
            // reply.
            NetworkStats.Bucket wifi = networkStatsManager.querySummaryForDevice(ConnectivityManager.TYPE_WIFI, "", startUtcMs, endUtcMs);
            NetworkStats.Bucket mobile = networkStatsManager.querySummaryForDevice(ConnectivityManager.TYPE_MOBILE, null, startUtcMs, endUtcMs);
            outcome = MapsKt.mapOf(
                    new Pair("availability", "supported"),
                    new Pair("reason", "network_stats_manager"),
                    new Pair("wifi_rx_bytes", wifi != null ? wifi.getRxBytes() : 0L),
                    new Pair("wifi_tx_bytes", wifi != null ? wifi.getTxBytes() : 0L),
                    new Pair("mobile_rx_bytes", mobile != null ? mobile.getRxBytes() : 0L),
                    new Pair("mobile_tx_bytes", mobile != null ? mobile.getTxBytes() : 0L),
                    new Pair("window_start_utc_ms", startUtcMs),
                    new Pair("window_end_utc_ms", endUtcMs));
        } catch (Throwable error) {
            outcome = Outcome.failure(error);
        }
        Throwable failure = Outcome.exceptionOrNull(outcome);
        if (failure != null) {
            if (failure instanceof SecurityException) {
                outcome = MapsKt.mapOf(new Pair("availability", "permissionRequired"), new Pair("reason", "security_exception"));
            } else {
                Pair[] pairs = new Pair[2];
                pairs[0] = new Pair("availability", "error");
                String message = failure.getMessage();
                if (message == null) {
                    // A throwable without a message still gives a reason, "query_failed".
                    message = "query_failed";
                }
                pairs[1] = new Pair("reason", message);
                outcome = MapsKt.mapOf(pairs);
            }
        }
        // Each path ends with exactly one ResultPoster run on the UI thread, the thread that
        // method-channel replies belong on.
        activity.runOnUiThread(new ResultPoster(this.result, (Map) outcome, 0));
    }
}
