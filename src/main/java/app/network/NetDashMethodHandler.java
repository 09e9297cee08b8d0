/*
 * Answers Flutter method-channel calls for MainActivity, with the set of methods chosen by the
 * kind fixed at construction. Kind 0 maps method names to telemetry, usage-statistics, settings,
 * notification and permission actions. Slow work goes to the activity's executor as
 * NetworkProbeTask or NetworkUsageTask, and that task keeps the Result and replies later;
 * requestPermissions parks the Result in the activity's pendingCallback; the other branches reply
 * before returning. Any other kind handles only updateWidget, which stores dashboard values in the
 * netdash_widget_prefs preferences and then redraws every placed instance of the four widget
 * provider classes through WidgetRenderer.
 */
package app.network;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.drasanix.netdash_mobile.MainActivity;
import com.drasanix.netdash_mobile.MintPingConsoleWidget;
import com.drasanix.netdash_mobile.MintPingLinkWidget;
import com.drasanix.netdash_mobile.MintPingQuickWidget;
import com.drasanix.netdash_mobile.NetDashWidgetProvider;
import com.drasanix.netdash_mobile.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import notifications.AlertsChannel;

import base.Failure;
import base.Outcome;

import widget.WidgetRenderer;

/**
 * Method-call handler. Kind 0 serves the main set of methods, and any other kind serves only
 * "updateWidget". Any unmatched or null method name is answered with result.notImplemented().
 */
public final class NetDashMethodHandler implements MethodChannel.MethodCallHandler {
    /**
     * Host activity that supplies the executor, package name, usage-access check, permission state
     * and preferences used by the branches.
     */
    public final MainActivity activity;

    /**
     * Selects the method table: 0 for the main channel, and any other value for the widget
     * channel, which knows only updateWidget.
     */
    public final int kind;

    /**
     * Stores the host and kind without validation, so any kind other than 0 behaves like the
     * widget channel.
     */
    public NetDashMethodHandler(MainActivity host, int kind) {
        this.kind = kind;
        this.activity = host;
    }

    /**
     * Dispatches first on kind, then on call.method. Branches that handle a call return at once,
     * and a path that falls out of either switch ends at notImplemented.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String signalText;
        // Default for the widget's metered flag, kept when the call has no metered argument; only
        // the updateWidget branch reads it.
        boolean metered = true;
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(call, "call");
                String method = call.method;
                if (method != null) {
                    // The hash selects a case and equals confirms it. A different string with the
                    // same hash falls through to break and then to result.notImplemented().
                    switch (method.hashCode()) {
                        case -2087047023:
                            if (method.equals("getHotspotCapability")) {
                                // The probe runs off the calling thread and the task holds the
                                // Result, so this branch returns without replying. Its last
                                // argument, 0 here and 1 for probeNetworkPath, is the only
                                // difference between the two calls.
                                this.activity.executor.execute(new NetworkProbeTask(this.activity, result, 0));
                                return;
                            }
                            break;
                        case -2013247756:
                            if (method.equals("getRadioTelemetry")) {
                                try {
                                    // Runs synchronously on the calling thread and sends whatever
                                    // collectNetworkSnapshot returns, unchanged.
                                    result.success(this.activity.collectNetworkSnapshot());
                                    return;
                                } catch (Exception error) {
                                    String message = error.getMessage();
                                    // An exception still gives a success reply, so the Dart side
                                    // gets a map rather than an error: network type unknown,
                                    // connected null, metered true, and the exception message or a
                                    // fixed text as error. For example, an exception with no
                                    // message gives error "OS telemetry unavailable". Both clocks
                                    // are attached; elapsedRealtime counts from boot and does not
                                    // move when the wall clock is changed.
                                    result.success(MapsKt.mapOf(
                                            new Pair("simulated", Boolean.FALSE),
                                            new Pair("network_type", "unknown"),
                                            new Pair("connected", null),
                                            new Pair("error", message == null ? "OS telemetry unavailable" : message),
                                            new Pair("metered", Boolean.TRUE),
                                            new Pair("monotonic_ms", SystemClock.elapsedRealtime()),
                                            new Pair("capture_utc_ms", System.currentTimeMillis())));
                                    return;
                                }
                            }
                            break;
                        case -509516034:
                            if (method.equals("openUsageAccessSettings")) {
                                Object outcome;
                                try {
                                    // The first attempt opens the usage-access screen with package
                                    // data naming this app.
                                    Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
                                    intent.setData(Uri.fromParts("package", this.activity.getPackageName(), null));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    this.activity.startActivity(intent);
                                    outcome = Boolean.TRUE;
                                } catch (Throwable error) {
                                    // Outcome.failure wraps the throwable, so the check below can
                                    // tell a failure apart from the Boolean success value.
                                    outcome = Outcome.failure(error);
                                }
                                // Fall back to the general settings screen without the package data.
                                if (Outcome.exceptionOrNull(outcome) != null) {
                                    Object retry;
                                    try {
                                        this.activity.startActivity(new Intent("android.settings.USAGE_ACCESS_SETTINGS")
                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                        retry = Boolean.TRUE;
                                    } catch (Throwable error) {
                                        retry = Outcome.failure(error);
                                    }
                                    // The reply is always a Boolean: true when either attempt
                                    // started an activity, false only when both threw.
                                    outcome = retry instanceof Failure ? Boolean.FALSE : retry;
                                }
                                result.success(outcome);
                                return;
                            }
                            break;
                        case -374628957:
                            if (method.equals("probeNetworkPath")) {
                                this.activity.executor.execute(new NetworkProbeTask(this.activity, result, 1));
                                return;
                            }
                            break;
                        case -68496113:
                            if (method.equals("queryHistoricalUsage")) {
                                // Arguments are read as Number, so both int and long values from
                                // Dart convert through longValue.
                                Number start = call.argument("startUtcMs");
                                // A missing start defaults to one day before now, and a missing
                                // end defaults to now. For example, with the clock at 100,000,000
                                // ms and no arguments, the window is 13,600,000 to about
                                // 100,000,000.
                                long startUtcMs = start != null ? start.longValue() : System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS;
                                Number end = call.argument("endUtcMs");
                                this.activity.executor.execute(new NetworkUsageTask(this.activity, startUtcMs, end != null ? end.longValue() : System.currentTimeMillis(), result));
                                return;
                            }
                            break;
                        case 220710401:
                            if (method.equals("getUsageAccessStatus")) {
                                // Replies with a one-entry map whose granted value comes straight
                                // from hasUsageAccess.
                                result.success(MapsKt.mapOf(new Pair("granted", this.activity.hasUsageAccess())));
                                return;
                            }
                            break;
                        case 880452859:
                            if (method.equals("postUsageAlert")) {
                                // A missing title or body falls back to a fixed title or an empty
                                // body; neither is rejected.
                                String title = call.argument("title");
                                if (title == null) {
                                    title = "Solver Ping usage alert";
                                }
                                String body = call.argument("body");
                                if (body == null) {
                                    body = "";
                                }
                                boolean posted;
                                // The labelled block lets the early checks leave with posted false
                                // and skip building; only the normal path and the catch set posted
                                // from outcome.
                                alert:
                                {
                                    Object outcome;
                                    try {
                                        NotificationManagerCompat notifications = NotificationManagerCompat.from(this.activity);
                                        // When notifications are turned off for the app, nothing
                                        // is posted and the reply is false.
                                        if (!notifications.areNotificationsEnabled()) {
                                            posted = false;
                                            break alert;
                                        }
                                        int sdk = Build.VERSION.SDK_INT;
                                        // From API 33 posting needs the POST_NOTIFICATIONS runtime
                                        // permission.
                                        if (sdk >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this.activity, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                                            posted = false;
                                            break alert;
                                        }
                                        // Channels exist from API 26, so the AlertsChannel channel
                                        // is registered before building. If no NotificationManager
                                        // is found, registration is skipped. Creating a channel
                                        // that already exists does not reset the importance the
                                        // user chose.
                                        if (sdk >= Build.VERSION_CODES.O) {
                                            NotificationManager manager = null;
                                            Object systemService = this.activity.getSystemService("notification");
                                            if (systemService instanceof NotificationManager) {
                                                manager = (NotificationManager) systemService;
                                            }
                                            AlertsChannel.checkApiLevel();
                                            NotificationChannel channel = AlertsChannel.create();
                                            AlertsChannel.describe(channel);
                                            if (manager != null) {
                                                manager.createNotificationChannel(channel);
                                            }
                                        }
                                        // Fields are set directly on the builder and its
                                        // Notification, and build() then produces the notification
                                        // that is posted.
                                        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.activity);
                                        Notification notification = builder.mNotification;
                                        notification.icon = R.mipmap.ic_launcher;
                                        // Title and text are capped at 5120 characters.
                                        builder.mContentTitle = title.length() > 5120 ? title.subSequence(0, 5120) : title;
                                        builder.mContentText = body.length() > 5120 ? body.subSequence(0, 5120) : body;
                                        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                                        // The expanded text uses the same cap, so a 6000-character
                                        // body keeps characters 0 to 5119 in both the short and
                                        // the expanded text.
                                        style.bigText(body.length() > 5120 ? body.subSequence(0, 5120) : body);
                                        builder.setStyle(style);
                                        // Priority applies only below API 26; from then on the
                                        // channel's importance decides how the alert is shown.
                                        builder.mPriority = Notification.PRIORITY_LOW;
                                        // Tapping the notification dismisses it.
                                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                                        Notification built = builder.build();
                                        Intrinsics.checkNotNullExpressionValue(built, "build(...)");
                                        notifications.notify(built);
                                        outcome = Boolean.TRUE;
                                    } catch (Throwable error) {
                                        outcome = Outcome.failure(error);
                                    }
                                    // A throwable while building or posting becomes false, so the
                                    // reply is a Boolean rather than an error.
                                    posted = (Boolean) (outcome instanceof Failure ? Boolean.FALSE : outcome);
                                }
                                result.success(posted);
                                return;
                            }
                            break;
                        case 1669188213:
                            if (method.equals("requestPermissions")) {
                                // Only one request may be open at a time. While pendingCallback
                                // still holds an earlier Result, a second call gets the
                                // permission_request_in_progress error instead of replacing it.
                                if (this.activity.pendingCallback != null) {
                                    result.error("permission_request_in_progress", "A permission request is already open",
                                            null);
                                    return;
                                }
                                MainActivity host = this.activity;
                                // This branch does not answer the Result; it stays in
                                // pendingCallback after the method returns.
                                host.pendingCallback = result;
                                String[] permissions = {"android.permission.READ_PHONE_STATE",
                                        "android.permission.ACCESS_FINE_LOCATION",
                                        "android.permission.ACCESS_COARSE_LOCATION"};
                                // Collect permissions that do not apply below API 33.
                                HashSet<Integer> skipped = new HashSet<>();
                                // An empty name throws IllegalArgumentException; below API 33, an
                                // entry equal to POST_NOTIFICATIONS has its index recorded in
                                // skipped.
                                for (int i = 0; i < 3; i++) {
                                    if (TextUtils.isEmpty(permissions[i])) {
                                        throw new IllegalArgumentException("Permission request for permissions "
                                                + Arrays.toString(permissions) + " must not contain null or empty values");
                                    }
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                                            && TextUtils.equals(permissions[i], "android.permission.POST_NOTIFICATIONS")) {
                                        skipped.add(i);
                                    }
                                }
                                int skippedCount = skipped.size();
                                String[] filtered = skippedCount > 0 ? new String[3 - skippedCount] : permissions;
                                if (skippedCount > 0) {
                                    if (skippedCount == 3) {
                                        return;
                                    }
                                    int index = 0;
                                    for (int i = 0; i < 3; i++) {
                                        if (!skipped.contains(i)) {
                                            filtered[index] = permissions[i];
                                            index++;
                                        }
                                    }
                                }
                                // Asks for all three permissions under permissionRequestCode, the
                                // code the answer carries back to the activity.
                                host.requestPermissions(permissions, host.permissionRequestCode);
                                return;
                            }
                            break;
                    }
                }
                result.notImplemented();
                return;
            default:
                Intrinsics.checkNotNullParameter(call, "call");
                // The widget channel accepts only this method. A value missing from the call falls
                // back to the default written below.
                if (Intrinsics.areEqual(call.method, "updateWidget")) {
                    Integer scoreArg = call.argument("score");
                    // -1 marks a missing score. The three sub-scores use the same sentinel, and
                    // the throughput values use -1f.
                    int score = scoreArg != null ? scoreArg.intValue() : -1;
                    String grade = call.argument("grade");
                    if (grade == null) {
                        grade = "Awaiting check";
                    }
                    Double pingArg = call.argument("pingMs");
                    // Ping, loss and jitter default to 0 rather than to a sentinel.
                    double pingMs = pingArg != null ? pingArg.doubleValue() : 0.0d;
                    String operatorName = call.argument("operatorName");
                    if (operatorName == null) {
                        operatorName = "Provider unknown";
                    }
                    String dataStatus = call.argument("dataStatus");
                    if (dataStatus == null) {
                        dataStatus = "";
                    }
                    Boolean meteredArg = call.argument("metered");
                    if (meteredArg != null) {
                        metered = meteredArg.booleanValue();
                    }
                    // All values go through one editor. The single apply() at the end updates the
                    // in-memory preferences at once and saves to disk in the background.
                    SharedPreferences.Editor editor = this.activity.getSharedPreferences("netdash_widget_prefs", Context.MODE_PRIVATE).edit();
                    String metricsKind = call.argument("metricsKind");
                    if (metricsKind == null) {
                        metricsKind = "https";
                    }
                    // A missing networkType, like a missing diagnosis below, is passed as null,
                    // which removes that key instead of storing a value.
                    editor.putString("metrics_kind", metricsKind).putString("network_type", call.argument("networkType"));
                    Integer coverageScore = call.argument("coverageScore");
                    editor.putInt("coverage_score", coverageScore != null ? coverageScore.intValue() : -1);
                    Integer setupScore = call.argument("setupScore");
                    editor.putInt("setup_score", setupScore != null ? setupScore.intValue() : -1);
                    Integer providerScore = call.argument("providerScore");
                    editor.putInt("provider_score", providerScore != null ? providerScore.intValue() : -1);
                    Double lossPct = call.argument("lossPct");
                    // Doubles are narrowed to float because SharedPreferences has no double type.
                    editor.putFloat("loss_pct", (float) (lossPct != null ? lossPct.doubleValue() : 0.0d));
                    Double jitterMs = call.argument("jitterMs");
                    editor.putFloat("jitter_ms", (float) (jitterMs != null ? jitterMs.doubleValue() : 0.0d));
                    Number downMbps = call.argument("downMbps");
                    // Throughput arrives as any Number and becomes -1f when absent, unlike loss
                    // and jitter, which become 0.
                    editor.putFloat("down_mbps", downMbps != null ? downMbps.floatValue() : -1.0f);
                    Number upMbps = call.argument("upMbps");
                    editor.putFloat("up_mbps", upMbps != null ? upMbps.floatValue() : -1.0f);
                    String trafficSummary = call.argument("trafficSummary");
                    if (trafficSummary == null) {
                        trafficSummary = "";
                    }
                    editor.putString("traffic_summary", trafficSummary);
                    Number signalDbm = call.argument("signalDbm");
                    // The signal is stored as text: an Integer -87 becomes "-87", a Double -87.5
                    // becomes "-87.5", and a missing value becomes an em dash.
                    editor.putString("signal", (signalDbm == null || (signalText = signalDbm.toString()) == null) ? "\u2014" : signalText).putString("diagnosis", call.argument("diagnosis"));
                    Boolean simulated = call.argument("simulated");
                    editor.putBoolean("simulated", simulated != null ? simulated.booleanValue() : false);
                    List history = call.argument("history");
                    // history is stored as JSON array text. Without it, an empty list is
                    // serialised instead.
                    editor.putString("history", new JSONArray(history == null ? CollectionsKt.emptyList() : history).toString()).putInt("score", score).putString("grade", grade).putFloat("ping_ms", (float) pingMs).putString("operator_name", operatorName).putString("data_status", dataStatus).putBoolean("metered", metered);
                    Number updatedAtMs = call.argument("updatedAtMs");
                    // updated_at becomes 0 when absent. This apply() puts the whole batch into
                    // memory before the widgets are redrawn below.
                    editor.putLong("updated_at", updatedAtMs != null ? updatedAtMs.longValue() : 0L).apply();
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.activity);
                    // Refresh every widget variant.
                    Iterator it = CollectionsKt.listOf(new Class[]{NetDashWidgetProvider.class, MintPingQuickWidget.class, MintPingLinkWidget.class, MintPingConsoleWidget.class}).iterator();
                    while (it.hasNext()) {
                        // Instances are looked up per provider class. A class with no placed
                        // widgets gives an empty array, and nothing is drawn for it.
                        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this.activity, (Class<?>) it.next()));
                        Intrinsics.checkNotNullExpressionValue(appWidgetIds, "getAppWidgetIds(...)");
                        for (int appWidgetId : appWidgetIds) {
                            WidgetRenderer.updateWidget(this.activity, appWidgetManager, appWidgetId);
                        }
                    }
                    // Replies true after the loop, including when no widgets are placed at all.
                    result.success(Boolean.TRUE);
                    return;
                }
                result.notImplemented();
                return;
        }
    }
}
