/*
 * Test harness around a real MainActivity that Robolectric builds and starts. It holds the
 * activity, the ids of four placed widgets and, once the stats helper first runs, the NetStats
 * shadow. call hands a MethodCall to the activity and waits on its executor and the main looper,
 * so replies and side effects are in place on return. The other helpers change what the shadowed
 * system services report, answer the permission dialog, read back widget text and run a PDF
 * conversion through PdfPrintCallback. Reply and Printed record what the app sent back.
 */
package com.drasanix.netdash_mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import print.PdfPrintCallback;
import printing.PdfConversionCallback;

/**
 * Plays the parts of the Flutter UI, the home screen and the system around a started MainActivity.
 * Shared by the start command's runner (AppStart) and the tests.
 */
final class Ui {
    /**
     * These strings are passed to invokeMethod as the channel name.
     */
    static final String RADIO = "com.drasanix.netdash/radio";
    static final String WIDGET = "com.drasanix.netdash/widget";
    /**
     * One widget of each provider is placed, all with the same netdash_widget layout.
     */
    static final Class<?>[] PROVIDERS = {NetDashWidgetProvider.class, MintPingQuickWidget.class,
            MintPingLinkWidget.class, MintPingConsoleWidget.class};

    /**
     * setup() drives the activity through create, start and resume before any helper touches it.
     */
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    final List<Integer> widgetIds = new ArrayList<>();
    /**
     * Null until the first stats call, which installs the shadow once so later calls fill the same
     * tables.
     */
    NetStats stats;

    /** The reply to one call, as the Dart side would receive it. */
    static final class Reply implements MethodChannel.Result {
        /**
         * Counts every reply of any kind, which lets tests prove a result was answered exactly
         * once; text and value hold the latest reply.
         */
        int answers;
        String text = "no reply";
        Object value;

        @Override
        public void notImplemented() {
            answer("not implemented", null);
        }

        @Override
        public void error(String code, String message, Object details) {
            answer("error " + code + " " + message, null);
        }

        @Override
        public void success(Object result) {
            // JSONObject.wrap renders maps and lists as JSON, so {granted=true} prints
            // {"granted":true}.
            answer(String.valueOf(JSONObject.wrap(result)), result);
        }

        private void answer(String text, Object value) {
            answers++;
            this.text = text;
            this.value = value;
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> map() {
            // Unchecked cast that fails if the last success was not a Map; after an error or
            // notImplemented it returns null.
            return (Map<String, Object>) value;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    @SuppressWarnings("unchecked")
    Ui() {
        AppWidgetManager widgets = AppWidgetManager.getInstance(activity);
        for (Class<?> provider : PROVIDERS) {
            // createWidget returns the new widget's id, kept in PROVIDERS order for widgets().
            widgetIds.add(shadowOf(widgets).createWidget(
                    (Class<? extends android.appwidget.AppWidgetProvider>) provider, R.layout.netdash_widget));
        }
    }

    /** A method call from the UI; the app's executor and main looper finish it before this returns. */
    Reply call(String channel, String method, Map<String, Object> arguments) throws Exception {
        Reply reply = new Reply();
        activity.invokeMethod(channel, new MethodCall(method, arguments), reply);
        // Waits, for up to 30 seconds, until an empty task submitted after the call has run; the
        // get throws TimeoutException past that. If the executor runs tasks in order, the call's
        // queued work is done by then.
        activity.executor.submit(() -> { }).get(30, TimeUnit.SECONDS);
        // Runs everything posted to the main looper, such as replies handed back to the main
        // thread.
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    void grant(String... permissions) {
        // Permissions are granted on the application's shadow, which covers checks made through
        // the activity as well.
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    void usageAccess(boolean allowed) {
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), activity.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    void notifications(boolean on) {
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(on);
    }

    /** Makes the active network one of this transport: wifi, cellular, ethernet, vpn, or none. */
    void network(String transport) {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // The list order matches both arrays below, so "vpn" at index 3 picks TYPE_VPN and
        // TRANSPORT_VPN. Any other string gives -1.
        int index = Arrays.asList("cellular", "wifi", "ethernet", "vpn").indexOf(transport);
        if (index < 0) {
            // Only the active info is cleared; networks added by earlier calls stay registered.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            return;
        }
        int type = new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI,
                ConnectivityManager.TYPE_ETHERNET, ConnectivityManager.TYPE_VPN}[index];
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        Network network = ShadowNetwork.newInstance(type);
        shadowOf(connectivity).addNetwork(network, info);
        shadowOf(connectivity).setActiveNetworkInfo(info);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(new int[]{NetworkCapabilities.TRANSPORT_CELLULAR,
                NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_ETHERNET,
                NetworkCapabilities.TRANSPORT_VPN}[index]);
        // The capabilities are tied to the same Network that was registered, so a lookup by the
        // active network finds its transport.
        shadowOf(connectivity).setNetworkCapabilities(network, capabilities);
    }

    /** Gives the active network a default route through this gateway. */
    void gateway(String ip) throws Exception {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        LinkProperties properties = new LinkProperties();
        properties.setInterfaceName("test0");
        // RouteInfo is built from the gateway address alone. An IP literal is parsed without any
        // name lookup.
        properties.addRoute(new RouteInfo(InetAddress.getByName(ip)));
        // The route applies to whichever network is active now, so network should run first.
        shadowOf(connectivity).setLinkProperties(connectivity.getActiveNetwork(), properties);
    }

    /** Sets device byte totals: which is wifi, mobile, or tethering (adds a bucket). */
    void stats(String which, long rx, long tx) {
        if (stats == null) {
            stats = NetStats.install(activity);
        }
        if (which.equals("tethering")) {
            stats.tethering.add(new long[]{rx, tx});
        } else {
            // Any word other than "wifi" or "tethering" writes index 0, the mobile slot. A new
            // call replaces the previous totals, while tethering entries only accumulate.
            stats.device[which.equals("wifi") ? 1 : 0] = new long[]{rx, tx};
        }
    }

    /** Answers the open permission request as the system dialog would; null when none is open. */
    Reply answer(boolean granted) {
        // The cast assumes the pending callback is a Reply, which holds when the request came
        // through call.
        Reply reply = (Reply) activity.pendingCallback;
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (reply == null || request == null) {
            return null;
        }
        if (granted) {
            // The permissions are granted before the result is dispatched, so any check the app
            // makes while handling it already sees them.
            grant(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        // Every requested permission gets the same result.
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // dispatchRequestPermissionsResult is the Activity method that carries a dialog's outcome
        // to the activity; it is reached by reflection because it is not public.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, data));
        return reply;
    }

    /** The text of each placed widget's views, one entry a widget. */
    List<String> widgets() {
        List<String> shown = new ArrayList<>();
        for (int id : widgetIds) {
            View view = shadowOf(AppWidgetManager.getInstance(activity)).getViewFor(id);
            StringBuilder text = new StringBuilder();
            // Assumes the layout's root is a ViewGroup whose direct children are all TextViews;
            // their texts are joined with " | ".
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                text.append(i == 0 ? "" : " | ").append(((TextView) group.getChildAt(i)).getText());
            }
            shown.add(text.toString());
        }
        return shown;
    }

    /** What the caller of a PDF conversion received: the written file, or the failure's message. */
    static final class Printed implements PdfConversionCallback {
        /**
         * Exactly one of file and error is expected to be set; both stay null if neither callback
         * ran.
         */
        File file;
        String error;

        @Override
        public void onError(String message) {
            error = message;
        }

        @Override
        public void onWritten(File written) {
            file = written;
        }
    }

    /**
     * Converts through PdfPrintCallback as the printing plugin does, with an adapter that finishes
     * the layout at once and writes the source file's bytes, or fails when it can't be read.
     */
    Printed print(File source) {
        PrintDocumentAdapter adapter = new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancel,
                    LayoutResultCallback callback, Bundle extras) {
                // Tests read the result right after print returns, so this adapter finishes its
                // layout at once instead of later.
                callback.onLayoutFinished(new PrintDocumentInfo.Builder(source.getName()).build(), true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancel,
                    WriteResultCallback callback) {
                // AutoCloseOutputStream closes the destination descriptor when the stream closes,
                // on both the success and the failure path.
                try (OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(destination)) {
                    out.write(Files.readAllBytes(source.toPath()));
                } catch (IOException e) {
                    // For a missing source, readAllBytes throws NoSuchFileException, whose
                    // toString includes the path that PrintTest looks for.
                    callback.onWriteFailed(e.toString());
                    return;
                }
                callback.onWriteFinished(pages);
            }
        };
        Printed printed = new Printed();
        // onLayout is called directly with null attributes, signal and extras, which this adapter
        // never reads.
        adapter.onLayout(null, null, null, new PdfPrintCallback(activity, printed, adapter), null);
        return printed;
    }
}
