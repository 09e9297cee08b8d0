/*
 * Scripted driver for the app under Robolectric. run reads the steps file, skips blank and "#"
 * lines, echoes each step and passes its first three whitespace-separated words to step. step
 * dispatches on the first word to Ui helpers, to channel calls, or straight to the share and
 * window classes. It prints each reply along with side effects such as newly posted notifications
 * and started activities. One Ui serves the whole file, so state set by grant, network, gateway or
 * stats carries into every later step.
 */
package com.drasanix.netdash_mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.WindowInsets;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.share.ConstantSupplier;
import app.share.ShareAuthorityProvider;
import app.share.SharePendingResultListener;
import app.share.ShareResultHandler;
import base.Outcome;
import dev.fluttercommunity.plus.share.SharePlusPendingIntent;
import io.flutter.plugin.common.MethodChannel;
import kotlin.jvm.internal.Ref;
import sharing.ShareContext;
import window.WindowInsetsHelper;

/**
 * The start command: starts MainActivity with one widget of each provider placed, then runs the
 * steps of the file named by -Dcalls (one a line; see README) and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NetStats.class, NetStats.Summary.class})
public class AppStart {
    @Test
    public void run() throws Exception {
        Ui ui = new Ui();
        // The path is read relative to the working directory; without -Dcalls it is
        // examples/calls.txt.
        for (String line : Files.readAllLines(new File(System.getProperty("calls", "examples/calls.txt")).toPath())) {
            if (!line.isBlank() && !line.startsWith("#")) {
                System.out.println("> " + line);
                // The limit of 3 keeps a JSON argument intact in words[2] even when it holds
                // spaces: radio postUsageAlert {"title": "a b"} splits into radio, postUsageAlert
                // and the whole object.
                step(ui, line.trim().split("\\s+", 3));
            }
        }
    }

    private static void step(Ui ui, String[] words) throws Exception {
        // rest rejoins every word after the first, so "stats wifi 100 200" gives words stats,
        // wifi, "100 200" and rest "wifi 100 200".
        String rest = words.length > 1 ? String.join(" ", Arrays.copyOfRange(words, 1, words.length)) : "";
        switch (words[0]) {
            case "radio":
            case "widget": {
                NotificationManager manager = ui.activity.getSystemService(NotificationManager.class);
                // The list is copied before the call, so only notifications that this call posted
                // are printed below.
                List<Notification> before = new ArrayList<>(shadowOf(manager).getAllNotifications());
                // Arguments are only sent when a third word is present; otherwise the call gets
                // null. A line holding only "radio" or "widget" has no words[1] and throws.
                Map<String, Object> arguments = words.length > 2 ? map(new JSONObject(words[2])) : null;
                Ui.Reply reply = ui.call(words[0].equals("radio") ? Ui.RADIO : Ui.WIDGET, words[1], arguments);
                System.out.println(words[1] + " -> " + reply);
                for (Notification posted : shadowOf(manager).getAllNotifications()) {
                    if (!before.contains(posted)) {
                        System.out.println("  notification: " + posted.extras.getCharSequence(Notification.EXTRA_TITLE)
                                + " / " + posted.extras.getCharSequence(Notification.EXTRA_TEXT));
                    }
                }
                // Each started intent is taken off the activity's queue as it is printed, so none
                // is reported again by a later step.
                for (Intent started; (started = shadowOf(ui.activity).getNextStartedActivity()) != null; ) {
                    System.out.println("  started: " + started.getAction() + " " + started.getData());
                }
                break;
            }
            case "grant":
                ui.grant(rest.split(" "));
                break;
            case "usage-access":
                // Only the exact word "allowed" sets MODE_ALLOWED; any other word sets
                // MODE_IGNORED.
                ui.usageAccess(rest.equals("allowed"));
                break;
            case "notifications":
                // Only "on" enables notifications; anything else disables them.
                ui.notifications(rest.equals("on"));
                break;
            case "network":
                ui.network(rest);
                break;
            case "gateway":
                ui.gateway(rest);
                break;
            case "stats": {
                String[] values = rest.split(" ");
                // Needs three values, which, rx and tx; "stats tethering 500 700" adds one
                // tethering bucket.
                ui.stats(values[0], Long.parseLong(values[1]), Long.parseLong(values[2]));
                break;
            }
            case "answer": {
                // Only "granted" grants every requested permission; anything else denies them all.
                Ui.Reply reply = ui.answer(rest.equals("granted"));
                System.out.println(reply == null ? "no open permission request" : "requestPermissions -> " + reply);
                break;
            }
            case "widgets":
                ui.widgets().forEach(System.out::println);
                break;
            case "print": {
                // The cache listing taken before the conversion is what the error branch compares
                // against.
                List<String> before = Arrays.asList(ui.activity.getCacheDir().list());
                Ui.Printed printed = ui.print(new File(rest));
                if (printed.file != null) {
                    byte[] bytes = Files.readAllBytes(printed.file.toPath());
                    // Up to the first 8 bytes are decoded as ISO-8859-1, which maps each byte to
                    // exactly one character, so the start of the file prints as it is.
                    System.out.println("file " + printed.file + " " + bytes.length + " bytes, starting "
                            + new String(bytes, 0, Math.min(8, bytes.length), StandardCharsets.ISO_8859_1));
                } else {
                    // containsAll is true when every name now in the cache was already there,
                    // meaning the failed conversion left no new file behind.
                    System.out.println("error " + printed.error + "; temporary file gone: "
                            + before.containsAll(Arrays.asList(ui.activity.getCacheDir().list())));
                }
                break;
            }
            case "share": {
                ShareContext share = new ShareContext(ui.activity.getApplicationContext(), ui.activity);
                // Prints the authority that ShareAuthorityProvider derives from the share context,
                // and the values ConstantSupplier gives for 0 and 1.
                System.out.println("authority " + new ShareAuthorityProvider(share).invoke() + ", constants "
                        + new ConstantSupplier(0).invoke() + " " + new ConstantSupplier(1).invoke());
                Ui.Reply reply = new Ui.Reply();
                // The listener is built and wired to the reply before the broadcast and the
                // activity results below reach it.
                SharePendingResultListener listener = pending(reply);
                new SharePlusPendingIntent().onReceive(ui.activity, new Intent()
                        .putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName.unflattenFromString(rest)));
                // Two results with code 22643 and one with code 1; ShareTest expects true, true,
                // false and a single answer on the reply.
                System.out.println("activity results: " + listener.onActivityResult(22643, Activity.RESULT_OK, null)
                        + " " + listener.onActivityResult(22643, Activity.RESULT_OK, null)
                        + " " + listener.onActivityResult(1, Activity.RESULT_OK, null));
                System.out.println("share callback got " + reply + ", answers: " + reply.answers);
                break;
            }
            case "share-fail": {
                Ui.Reply reply = new Ui.Reply();
                Ref.ObjectRef holder = new Ref.ObjectRef();
                holder.element = pending(reply);
                // The failure carries rest as its message; ShareTest expects the reply "error
                // Share failed" followed by that message.
                new ShareResultHandler(holder, reply).invoke(new Outcome(Outcome.failure(new RuntimeException(rest))));
                System.out.println("share -> " + reply);
                ((SharePendingResultListener) holder.element).onActivityResult(22643, Activity.RESULT_OK, null);
                System.out.println("answers after the activity result: " + reply.answers);
                break;
            }
            case "insets":
                // Prints the system-bar insets that WindowInsetsHelper reports for the activity.
                System.out.println("system bars " + WindowInsetsHelper.INSTANCE.getWindowInsets(ui.activity).toWindowInsets()
                        .getInsets(WindowInsets.Type.systemBars()));
                break;
            default:
                // An unknown step is only reported, and the file goes on with the next line.
                System.out.println("unknown step " + words[0]);
        }
    }

    /** A share's pending listener, as the share plugin registers it before the chooser opens. */
    static SharePendingResultListener pending(MethodChannel.Result callback) {
        SharePendingResultListener listener = new SharePendingResultListener();
        listener.callback = callback;
        // Each listener gets its own flag starting at false, so listeners never share completion
        // state.
        listener.completed = new AtomicBoolean(false);
        return listener;
    }

    /** JSON as Flutter's codec delivers it: Integer, Long, Double, String, Boolean, List, Map, null. */
    static Map<String, Object> map(JSONObject json) throws Exception {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Every value is converted by value, so nested objects and arrays become Maps and
            // Lists as well.
            map.put(key, value(json.get(key)));
        }
        return map;
    }

    private static Object value(Object json) throws Exception {
        if (json instanceof JSONObject) {
            return map((JSONObject) json);
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(value(((JSONArray) json).get(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes null, and other values stay as org.json parsed them:
        // {"a":[1,null]} becomes {a=[1, null]}.
        return json == JSONObject.NULL ? null : json;
    }
}
