/*
 * Robolectric shadows that answer NetworkStatsManager and NetworkStats queries from two in-memory
 * tables: device byte totals per network type, and a list of tethering totals. install puts a
 * shadowed manager into a context and returns its shadow, and the caller then fills the tables on
 * that shadow. querySummaryForDevice answers with one device-wide bucket. querySummary builds a
 * NetworkStats whose Summary shadow hands out an app bucket and then every tethering bucket, in
 * order.
 */
package com.drasanix.netdash_mobile;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * Android's part of the "netstats" service, which Robolectric does not serve: answers the device
 * summaries from the byte totals a test or the runner sets. Register with
 * {@code @Config(shadows = {NetStats.class, NetStats.Summary.class})}.
 */
@Implements(NetworkStatsManager.class)
public class NetStats {
    /** Device totals {rx, tx} per network type (0 mobile, 1 Wi-Fi); null until set. */
    public final long[][] device = new long[2][];
    /**
     * Each entry is {rx, tx}, and every querySummary call, for either network type, adds all of
     * them.
     */
    public final List<long[]> tethering = new ArrayList<>();

    /** Makes getSystemService("netstats") of this context return a manager answered by the result. */
    public static NetStats install(ContextWrapper context) {
        // The manager is registered on the base ContextImpl, so getSystemService of this context
        // finds it. The manager's shadow is returned because its fields are what the queries read.
        NetworkStatsManager manager = Shadow.newInstanceOf(NetworkStatsManager.class);
        ((ShadowContextImpl) Shadow.extract(context.getBaseContext())).setSystemService(Context.NETWORK_STATS_SERVICE, manager);
        return Shadow.extract(manager);
    }

    @Implementation
    protected NetworkStats.Bucket querySummaryForDevice(int networkType, String subscriberId, long start, long end) {
        // networkType is used as an index, so only 0 and 1 work and any other type throws. A type
        // with no totals set reports zero bytes rather than null.
        long[] totals = device[networkType];
        return totals == null ? bucket(NetworkStats.Bucket.UID_ALL, 0, 0) : bucket(NetworkStats.Bucket.UID_ALL, totals[0], totals[1]);
    }

    @Implementation
    protected NetworkStats querySummary(int networkType, String subscriberId, long start, long end) {
        // A fresh NetworkStats is built for each call, so its Summary cursor starts at 0.
        NetworkStats stats = Shadow.newInstanceOf(NetworkStats.class);
        Summary summary = Shadow.extract(stats);
        if (device[networkType] != null) {
            // Device totals are attributed to this process's uid. With device[1]={100,200} and one
            // tethering entry {5,6}, querySummary(1, …) yields (myUid,100,200) followed by
            // (UID_TETHERING,5,6).
            summary.buckets.add(bucket(android.os.Process.myUid(), device[networkType][0], device[networkType][1]));
        }
        for (long[] bytes : tethering) {
            summary.buckets.add(bucket(NetworkStats.Bucket.UID_TETHERING, bytes[0], bytes[1]));
        }
        return stats;
    }

    private static NetworkStats.Bucket bucket(int uid, long rx, long tx) {
        // The three fields are written by reflection because Bucket offers no public setters.
        NetworkStats.Bucket bucket = new NetworkStats.Bucket();
        ReflectionHelpers.setField(bucket, "mUid", uid);
        ReflectionHelpers.setField(bucket, "mRxBytes", rx);
        ReflectionHelpers.setField(bucket, "mTxBytes", tx);
        return bucket;
    }

    /** The buckets of one querySummary answer. */
    @Implements(NetworkStats.class)
    public static class Summary {
        final List<NetworkStats.Bucket> buckets = new ArrayList<>();
        /**
         * Index of the next bucket to hand out; it is never reset, so each answer can be read
         * through only once.
         */
        private int next;

        @Implementation
        protected boolean hasNextBucket() {
            return next < buckets.size();
        }

        @Implementation
        protected boolean getNextBucket(NetworkStats.Bucket into) {
            if (!hasNextBucket()) {
                return false;
            }
            NetworkStats.Bucket from = buckets.get(next++);
            for (String field : new String[]{"mUid", "mRxBytes", "mTxBytes"}) {
                // Only uid, rx and tx are copied; every other field of the caller's bucket keeps
                // its previous value.
                ReflectionHelpers.setField(into, field, ReflectionHelpers.getField(from, field));
            }
            return true;
        }

        @Implementation
        protected void close() {
        }
    }
}
