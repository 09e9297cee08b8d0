/*
 * Drives the radio channel through Ui.call, which waits for the app's executor and main looper
 * before returning. The replies are checked against the system state Ui sets up: the active
 * network, the usage-access app op, the notification permission and switch, and the permission
 * dialog. Each test builds its own Ui and activity, so state never crosses tests.
 */
package com.drasanix.netdash_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The radio channel's direct replies, through MainActivity and the handler it registers. */
@RunWith(RobolectricTestRunner.class)
public class RadioChannelTest {
    private final Ui ui = new Ui();

    @Test
    public void telemetryDescribesTheActiveNetwork() throws Exception {
        ui.network("wifi");
        Map<String, Object> snapshot = ui.call(Ui.RADIO, "getRadioTelemetry", null).map();
        assertEquals("wifi", snapshot.get("network_type"));
        assertEquals("Wi-Fi", snapshot.get("generation"));
        assertEquals("wifi_rssi", snapshot.get("signal_method"));
        assertEquals(true, snapshot.get("connected"));
        // "none" clears the active network info, which should report connected false.
        ui.network("none");
        snapshot = ui.call(Ui.RADIO, "getRadioTelemetry", null).map();
        assertEquals("none", snapshot.get("network_type"));
        assertEquals(false, snapshot.get("connected"));
    }

    @Test
    public void usageAccessStatusFollowsTheAppOp() throws Exception {
        // Before any mode is set, the app op is expected to read as granted. The text is the reply
        // in its JSONObject.wrap form.
        assertEquals("{\"granted\":true}", ui.call(Ui.RADIO, "getUsageAccessStatus", null).text);
        ui.usageAccess(false);
        assertEquals("{\"granted\":false}", ui.call(Ui.RADIO, "getUsageAccessStatus", null).text);
    }

    @Test
    public void openUsageAccessSettingsStartsTheSettingsScreenForThisApp() throws Exception {
        // The reply value is true, and the started intent points the usage-access settings at this
        // app's package URI.
        assertEquals(true, ui.call(Ui.RADIO, "openUsageAccessSettings", null).value);
        Intent started = shadowOf(ui.activity).getNextStartedActivity();
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", started.getAction());
        assertEquals("package:com.drasanix.netdash_mobile", started.getDataString());
    }

    @Test
    public void usageAlertIsPostedOnlyWithPermissionAndNotificationsOn() throws Exception {
        Map<String, Object> alert = AppStart.map(new org.json.JSONObject("{\"title\":\"Data alert\",\"body\":\"2 GB\"}"));
        // Without POST_NOTIFICATIONS the call returns false, and posted.size() being 1 later
        // proves nothing was posted here.
        assertEquals(false, ui.call(Ui.RADIO, "postUsageAlert", alert).value);
        ui.grant("android.permission.POST_NOTIFICATIONS");
        assertEquals(true, ui.call(Ui.RADIO, "postUsageAlert", alert).value);
        List<Notification> posted = shadowOf(ui.activity.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Data alert", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("2 GB", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // With the permission still granted, turning notifications off makes the call return false
        // again.
        ui.notifications(false);
        assertEquals(false, ui.call(Ui.RADIO, "postUsageAlert", alert).value);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void permissionRequestIsAnsweredOnceTheSystemDialogIs() throws Exception {
        // While the dialog is open the first reply stays unanswered (0 answers), and a second
        // request gets an error at once.
        Ui.Reply reply = ui.call(Ui.RADIO, "requestPermissions", null);
        assertEquals(0, reply.answers);
        assertEquals("error permission_request_in_progress A permission request is already open",
                ui.call(Ui.RADIO, "requestPermissions", null).text);
        // answer returns that same pending reply, now filled. A denial is reported as
        // permanently_denied, across three permissions.
        assertEquals(reply, ui.answer(false));
        Map<String, Object> permissions = (Map<String, Object>) reply.map().get("permissions");
        assertEquals("permanently_denied", permissions.get("android.permission.ACCESS_FINE_LOCATION"));
        assertEquals(3, permissions.size());
        assertEquals(true, reply.map().get("location_services_enabled"));
        // The pending callback is cleared after the answer, which lets the next request open a
        // dialog.
        assertNull(ui.activity.pendingCallback);
        Ui.Reply second = ui.call(Ui.RADIO, "requestPermissions", null);
        ui.answer(true);
        assertEquals("granted", ((Map<String, Object>) second.map().get("permissions")).get("android.permission.READ_PHONE_STATE"));
    }

    @Test
    public void unknownMethodsAreNotImplementedOnBothChannels() throws Exception {
        // Each channel answers only its own methods; a method name from the other channel is not
        // implemented.
        assertEquals("not implemented", ui.call(Ui.RADIO, "noSuchMethod", null).text);
        assertEquals("not implemented", ui.call(Ui.WIDGET, "getRadioTelemetry", null).text);
        assertEquals("not implemented", ui.call(Ui.RADIO, "updateWidget", null).text);
    }
}
