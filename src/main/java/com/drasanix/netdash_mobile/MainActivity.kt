/*
 * Collects a snapshot of the device's current network state and reports permission-dialog outcomes
 * for the Flutter side, which reaches this activity through two method channels. Each channel gets
 * its own NetDashMethodHandler built with this activity and the integer 0 or 1.
 * collectNetworkSnapshot fills an ordered map with transport, link, traffic-counter and permission
 * fields, then adds Wi-Fi or cellular signal readings. onRequestPermissionsResult answers the
 * stored pendingCallback once, and only for permissionRequestCode. onDestroy shuts down the
 * single-thread executor.
 */
package com.drasanix.netdash_mobile

import app.network.NetDashMethodHandler
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodChannel

import android.Manifest
import android.app.AppOpsManager
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.TrafficStats
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Process
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoWcdma
import android.telephony.CellSignalStrengthNr
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.text.TextUtils

import java.lang.reflect.InvocationTargetException

class MainActivity : FlutterActivity() {
    val radioComponent = "com.drasanix.netdash/radio"
    val widgetComponent = "com.drasanix.netdash/widget"
    /**
     * onRequestPermissionsResult ignores any result whose request code differs from this value.
     */
    @JvmField val permissionRequestCode = 4201
    /**
     * A single worker thread runs submitted tasks one at a time, in submission order.
     */
    @JvmField val executor = java.util.concurrent.Executors.newSingleThreadExecutor()
    /**
     * Holds the reply for a permission request until its result arrives; it is cleared before
     * replying, so each stored result is answered at most once.
     */
    @JvmField var pendingCallback: MethodChannel.Result? = null

    override fun configureFlutterEngine() {
        super.configureFlutterEngine()
        setMethodCallHandler(radioComponent, NetDashMethodHandler(this, 0))
        setMethodCallHandler(widgetComponent, NetDashMethodHandler(this, 1))
    }

    fun collectNetworkSnapshot(): LinkedHashMap<String, Any?> {
        val now = System.currentTimeMillis()
        val monotonic = android.os.SystemClock.elapsedRealtime()
        // getOffset returns milliseconds, so dividing by 60000 gives minutes; for example,
        // UTC+5:30 gives 19,800,000 ms, which becomes 330.
        val timezoneOffset = java.util.TimeZone.getDefault().getOffset(now) / 60000
        val connectivity = getSystemService(ConnectivityManager::class.java)
        val activeNetwork = connectivity.activeNetwork
        val capabilities = activeNetwork?.let(connectivity::getNetworkCapabilities)
        val linkProperties = activeNetwork?.let(connectivity::getLinkProperties)
        val hasWifi = capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
        val hasCellular = capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true
        val hasVpn = capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
        // The order of checks decides the label: a network with both Wi-Fi and cellular reports
        // "wifi", and a VPN over Wi-Fi also reports "wifi", with vpn_active true. Null
        // capabilities mean there is no active network.
        val networkType = when {
            capabilities == null -> "none"
            hasWifi -> "wifi"
            hasCellular -> "cellular"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            hasVpn -> "vpn"
            else -> "unknown"
        }
        val telephony = getSystemService(TelephonyManager::class.java)
        // If no valid default data subscription exists, the unscoped TelephonyManager is used
        // instead.
        val effectiveSubscription = SubscriptionManager.getDefaultDataSubscriptionId()
        val effectiveTelephony = if (SubscriptionManager.isValidSubscriptionId(effectiveSubscription)) {
            telephony.createForSubscriptionId(effectiveSubscription)
        } else {
            telephony
        }
        // TrafficStats returns a negative value when a counter is unsupported, and takeIf turns it
        // into null, so zero stays distinct from unavailable.
        val dataScopeRx = TrafficStats.getTotalRxBytes().takeIf { it >= 0L }
        val dataScopeTx = TrafficStats.getTotalTxBytes().takeIf { it >= 0L }
        val cellularRx = TrafficStats.getMobileRxBytes().takeIf { it >= 0L }
        val cellularTx = TrafficStats.getMobileTxBytes().takeIf { it >= 0L }
        val appRx = TrafficStats.getUidRxBytes(Process.myUid()).takeIf { it >= 0L }
        val appTx = TrafficStats.getUidTxBytes(Process.myUid()).takeIf { it >= 0L }
        // Gateway of the first default route. It is null when there are no link properties, no
        // default route, or no gateway.
        val gateway = linkProperties?.routes
            ?.firstOrNull { it.isDefaultRoute }
            ?.gateway
            ?.hostAddress
        // linkedMapOf keeps insertion order; the Wi-Fi and cellular steps below overwrite
        // "generation" and append signal keys.
        val map = linkedMapOf<String, Any?>(
            "simulated" to false,
            "network_type" to networkType,
            "network_id" to (activeNetwork?.toString() ?: "none"),
            "interface_name" to linkProperties?.interfaceName,
            "gateway_ip" to gateway,
            "connected" to (capabilities != null),
            "validated" to (capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true),
            "metered" to connectivity.isActiveNetworkMetered,
            "vpn_active" to hasVpn,
            "operator_name" to if (hasCellular) {
                // Any exception from the telephony call, and any blank name, both yield null.
                runCatching { effectiveTelephony.networkOperatorName }
                    .getOrNull()
                    ?.takeIf(String::isNotBlank)
            } else {
                null
            },
            "generation" to when {
                // This label is provisional; the cellular block replaces it with 5G, LTE, 3G or 2G
                // when a registered cell is found.
                hasWifi -> "Wi-Fi"
                hasCellular -> "Cellular"
                else -> networkType
            },
            "rx_bytes" to dataScopeRx,
            "tx_bytes" to dataScopeTx,
            "mobile_rx_bytes" to cellularRx,
            "mobile_tx_bytes" to cellularTx,
            "app_rx_bytes" to appRx,
            "app_tx_bytes" to appTx,
            "traffic_scope" to "deviceAllInterfaces",
            "monotonic_ms" to monotonic,
            "capture_utc_ms" to now,
            "tz_offset_min" to timezoneOffset,
            "usage_access_granted" to hasUsageAccess(),
            "radio_permission" to (checkSelfPermission(
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED)
        )
        // A Wi-Fi RSSI outside -126..-1 and a link speed of zero or less are stored as null, but
        // signal_method is still set to "wifi_rssi".
        if (hasWifi) {
            val wifiInfo = (applicationContext.getSystemService(WifiManager::class.java)).connectionInfo
            map["rssi_dbm"] = wifiInfo?.rssi?.takeIf { it in -126..-1 }
            map["signal_method"] = "wifi_rssi"
            map["link_speed_mbps"] = wifiInfo?.linkSpeed?.takeIf { it > 0 }
        }
        // Reads the permission back from the map, so the cell lookup uses the same check that the
        // snapshot reports.
        val hasRadioPermission = map["radio_permission"] == true
        if (hasCellular && hasRadioPermission) {
            // Uses the first registered cell. If the call throws, or no cell is registered, no
            // signal keys are added and generation stays "Cellular".
            val registeredCell = runCatching { effectiveTelephony.allCellInfo?.firstOrNull { cell ->
                cell.isRegistered
            } }.getOrNull()
            if (registeredCell != null) {
                when {
                    // CellInfoNr is only checked on API Q and above. A registered cell of any type
                    // not matched here (NR, LTE, WCDMA, GSM) adds nothing.
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && registeredCell is CellInfoNr -> {
                        val signal = registeredCell.cellSignalStrength as CellSignalStrengthNr
                        map["generation"] = "5G"
                        map["signal_method"] = "nr_ss_rsrp"
                        // Readings outside the accepted range become null, while in-range values
                        // are kept; for example, an RSRP of -95 is stored, but Int.MAX_VALUE
                        // becomes null.
                        map["rsrp_dbm"] = signal.ssRsrp.takeIf { it in -150..-30 }
                        map["rsrq_db"] = signal.ssRsrq.takeIf { it in -40..10 }
                        map["sinr_db"] = signal.ssSinr.takeIf { it in -30..50 }
                    }
                    registeredCell is CellInfoLte -> {
                        map["generation"] = "LTE"
                        map["signal_method"] = "lte_rsrp"
                        map["rsrp_dbm"] = registeredCell.cellSignalStrength.rsrp.takeIf {
                            it in -150..-30
                        }
                        map["rsrq_db"] = registeredCell.cellSignalStrength.rsrq.takeIf {
                            it in -40..10
                        }
                    }
                    registeredCell is CellInfoWcdma -> {
                        map["generation"] = "3G"
                        map["signal_method"] = "wcdma_rssi"
                        map["rssi_dbm"] = registeredCell.cellSignalStrength.dbm.takeIf {
                            it in -130..-1
                        }
                    }
                    registeredCell is CellInfoGsm -> {
                        map["generation"] = "2G"
                        map["signal_method"] = "gsm_rssi"
                        map["rssi_dbm"] = registeredCell.cellSignalStrength.dbm.takeIf {
                            it in -130..-1
                        }
                    }
                }
            }
        }
        return map
    }

    /**
     * Returns true only for MODE_ALLOWED, so MODE_DEFAULT, MODE_IGNORED and a missing
     * AppOpsManager all count as no access.
     */
    fun hasUsageAccess(): Boolean {
        val manager = getSystemService(AppOpsManager::class.java) ?: return false
        val mode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // API Q and above use unsafeCheckOpNoThrow; older releases fall back to the deprecated
            // checkOpNoThrow with the same arguments.
            manager.unsafeCheckOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(),
                packageName
            )
        } else {
            @Suppress("DEPRECATION")
            manager.checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(),
                packageName
            )
        }
        return mode == AppOpsManager.MODE_ALLOWED
    }

    override fun onDestroy() {
        // shutdownNow interrupts a running task and drops any queued ones before the activity is
        // destroyed.
        executor.shutdownNow()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != permissionRequestCode) {
            return
        }
        // With no stored result there is nobody to answer, so the outcome is dropped.
        val callback = pendingCallback ?: return
        pendingCallback = null
        // Pairs each permission with its grant result by index; getOrNull guards against
        // grantResults being shorter than permissions.
        val permissionMap = permissions.mapIndexed { index, permission ->
            val result = grantResults.getOrNull(index)
            val state = when {
                result == PackageManager.PERMISSION_GRANTED -> "granted"
                // An empty grantResults array means the request was interrupted, so every
                // permission is reported as "cancelled".
                grantResults.isEmpty() -> "cancelled"
                else -> {
                    val sdk = Build.VERSION.SDK_INT
                    // Before TIRAMISU, POST_NOTIFICATIONS is forced to no rationale, so a
                    // non-granted result for it maps to "permanently_denied".
                    val showRationale = if (sdk < Build.VERSION_CODES.TIRAMISU &&
                        TextUtils.equals(Manifest.permission.POST_NOTIFICATIONS, permission)
                    ) {
                        false
                    } else if (sdk >= Build.VERSION_CODES.S_V2) {
                        shouldShowRequestPermissionRationale(permission)
                    } else if (sdk == Build.VERSION_CODES.S) {
                        // On Android 12 the package manager is asked directly, falling back to the activity
                        try {
                            // On API S, PackageManager.shouldShowRequestPermissionRationale is
                            // called through reflection; any of the three reflection failures
                            // falls back to the activity's own check.
                            PackageManager::class.java
                                .getMethod("shouldShowRequestPermissionRationale", String::class.java)
                                .invoke(application.packageManager, permission) as Boolean
                        } catch (e: NoSuchMethodException) {
                            shouldShowRequestPermissionRationale(permission)
                        } catch (e: InvocationTargetException) {
                            shouldShowRequestPermissionRationale(permission)
                        } catch (e: IllegalAccessException) {
                            shouldShowRequestPermissionRationale(permission)
                        }
                    } else {
                        shouldShowRequestPermissionRationale(permission)
                    }
                    // A rationale means the dialog may be shown again, giving "denied"; no
                    // rationale gives "permanently_denied". For example, a first refusal usually
                    // gives denied.
                    if (showRationale) "denied" else "permanently_denied"
                }
            }
            permission to state
        }.toMap()
        val locationManager = getSystemService(LocationManager::class.java)
        // API P and above ask LocationManager directly; older releases count location as on if the
        // network or GPS provider is enabled.
        val locationEnabled = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            locationManager.isLocationEnabled
        } else {
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }
        // Replies once with the per-permission state map and the location-services flag.
        callback.success(
            mapOf(
                "permissions" to permissionMap,
                "location_services_enabled" to locationEnabled
            )
        )
    }
}
