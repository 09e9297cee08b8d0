/*
 * Builds the netdash_widget RemoteViews for one widget id from the private preferences file, then
 * pushes them through AppWidgetManager. Every stored value is read with a fallback and passed
 * through score, number or text, which turn negative, null or empty values into DASH. history
 * parses a stored JSON array into one line. The helpers are pure formatters that share no state,
 * so updateWidget does all the reading itself.
 */
package widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.drasanix.netdash_mobile.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Draws a home-screen widget from what updateWidget stored in "netdash_widget_prefs". Values that
 * were never stored read as the handler's own missing values; -1, empty and absent values show as
 * a dash. Every widget variant is drawn the same way.
 */
public final class WidgetRenderer {
    /**
     * Em dash, shown wherever a value is absent.
     */
    private static final String DASH = "\u2014";

    private WidgetRenderer() {
    }

    public static void updateWidget(Context context, AppWidgetManager manager, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("netdash_widget_prefs", Context.MODE_PRIVATE);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.netdash_widget);
        views.setTextViewText(R.id.widget_score, "Score " + score(prefs.getInt("score", -1))
                + " \u00b7 " + text(prefs.getString("grade", "Awaiting check")));
        // Ping, jitter and loss fall back to 0, not -1, so before any store they show "0.0" rather
        // than a dash. Only a stored negative value turns them into a dash.
        views.setTextViewText(R.id.widget_latency, "Ping " + number(prefs.getFloat("ping_ms", 0f)) + " ms ("
                + text(prefs.getString("metrics_kind", "https")) + ") \u00b7 Jitter "
                + number(prefs.getFloat("jitter_ms", 0f)) + " ms \u00b7 Loss "
                + number(prefs.getFloat("loss_pct", 0f)) + "%");
        // The speeds fall back to -1, so an unset speed reads "Down — Mbps".
        views.setTextViewText(R.id.widget_speed, "Down " + number(prefs.getFloat("down_mbps", -1f))
                + " Mbps \u00b7 Up " + number(prefs.getFloat("up_mbps", -1f)) + " Mbps");
        // network_type falls back to null and signal falls back to DASH itself; text maps the
        // first to DASH and passes the second through unchanged.
        views.setTextViewText(R.id.widget_network, text(prefs.getString("operator_name", "Provider unknown"))
                + " \u00b7 " + text(prefs.getString("network_type", null))
                + " \u00b7 Signal " + text(prefs.getString("signal", DASH)));
        views.setTextViewText(R.id.widget_scores, "Coverage " + score(prefs.getInt("coverage_score", -1))
                + " \u00b7 Setup " + score(prefs.getInt("setup_score", -1))
                + " \u00b7 Provider " + score(prefs.getInt("provider_score", -1)));
        // metered falls back to true, so an unset flag reads "Metered".
        views.setTextViewText(R.id.widget_data, text(prefs.getString("data_status", ""))
                + " \u00b7 " + text(prefs.getString("traffic_summary", ""))
                + " \u00b7 " + (prefs.getBoolean("metered", true) ? "Metered" : "Unmetered"));
        views.setTextViewText(R.id.widget_diagnosis, text(prefs.getString("diagnosis", null)));
        // The fallback "[]" joins to an empty string, which text turns into DASH.
        views.setTextViewText(R.id.widget_history, "History " + history(prefs.getString("history", "[]")));
        // A zero or negative timestamp shows a dash. Any later one is formatted as a short date
        // and time in the device's default locale.
        long updatedAt = prefs.getLong("updated_at", 0L);
        views.setTextViewText(R.id.widget_updated, (prefs.getBoolean("simulated", false) ? "Simulated" : "Measured")
                + " \u00b7 Updated " + (updatedAt > 0
                ? DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(updatedAt))
                : DASH));
        manager.updateAppWidget(appWidgetId, views);
    }

    private static String score(int value) {
        // Every negative value, not just -1, shows as a dash; 0 shows "0".
        return value < 0 ? DASH : Integer.toString(value);
    }

    private static String number(float value) {
        // Locale.US fixes the decimal point to "." on every device: 23.456f becomes "23.5" and 0f
        // becomes "0.0". NaN is not below zero, so it prints as "NaN".
        return value < 0 ? DASH : String.format(Locale.US, "%.1f", value);
    }

    private static String text(String value) {
        return value == null || value.isEmpty() ? DASH : value;
    }

    private static String history(String json) {
        try {
            JSONArray values = new JSONArray(json);
            StringBuilder joined = new StringBuilder();
            for (int i = 0; i < values.length(); i++) {
                // Each element is appended as its toString with single spaces between, so
                // [12,"a",3.5] gives "12 a 3.5".
                joined.append(i == 0 ? "" : " ").append(values.get(i));
            }
            return text(joined.toString());
        } catch (JSONException e) {
            // Text that isn't a valid JSON array shows a dash instead of failing the whole widget
            // update.
            return DASH;
        }
    }
}
