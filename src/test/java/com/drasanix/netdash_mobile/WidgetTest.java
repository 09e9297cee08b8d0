/*
 * Checks the text of the four placed widgets after the widget channel's updateWidget call and
 * after MintPingConsoleWidget.onUpdate draws from the netdash_widget_prefs preferences. Every
 * variant renders the same rows, so each is compared against one expected text or the same
 * fragments.
 */
package com.drasanix.netdash_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.appwidget.AppWidgetManager;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Ui ui = new Ui();

    private static final String DEFAULTS = "Score \u2014 \u00b7 Awaiting check | Ping 0.0 ms (https) \u00b7 Jitter 0.0 ms"
            + " \u00b7 Loss 0.0% | Down \u2014 Mbps \u00b7 Up \u2014 Mbps | Provider unknown \u00b7 \u2014 \u00b7 Signal \u2014"
            + " | Coverage \u2014 \u00b7 Setup \u2014 \u00b7 Provider \u2014 | \u2014 \u00b7 \u2014 \u00b7 Metered | \u2014"
            + " | History \u2014 | Measured \u00b7 Updated \u2014";

    @Test
    public void placedWidgetsShowTheMissingValueDefaults() throws Exception {
        for (String shown : ui.widgets()) {
            assertEquals(DEFAULTS, shown);
        }
        ui.call(Ui.WIDGET, "updateWidget", AppStart.map(new JSONObject("{\"score\": 50}")));
        // Calling updateWidget with no argument brings widget 2 back to the defaults, so the
        // earlier score of 50 does not persist.
        ui.call(Ui.WIDGET, "updateWidget", null);
        assertEquals(DEFAULTS, ui.widgets().get(2));
    }

    @Test
    public void updateWidgetRedrawsEveryVariant() throws Exception {
        Ui.Reply reply = ui.call(Ui.WIDGET, "updateWidget", AppStart.map(new JSONObject("{\"score\": 87, \"grade\": \"Good\","
                + " \"pingMs\": 23.5, \"downMbps\": 120, \"upMbps\": 20.5, \"operatorName\": \"Carrier\","
                + " \"networkType\": \"wifi\", \"signalDbm\": -60, \"coverageScore\": 80, \"metered\": false,"
                + " \"diagnosis\": \"All good\", \"simulated\": true, \"history\": [80, 85, 87], \"updatedAtMs\": 1765843200000}")));
        assertEquals(true, reply.value);
        List<String> shown = ui.widgets();
        assertEquals(4, shown.size());
        for (String widget : shown) {
            // downMbps 120 is drawn as 120.0, metered false gives Unmetered and simulated true
            // gives Simulated, while Setup and Provider stay dashes because the payload has no
            // value for them.
            assertTrue(widget, widget.startsWith("Score 87 \u00b7 Good | Ping 23.5 ms (https)"));
            assertTrue(widget, widget.contains("Down 120.0 Mbps \u00b7 Up 20.5 Mbps | Carrier \u00b7 wifi \u00b7 Signal -60"));
            assertTrue(widget, widget.contains("Coverage 80 \u00b7 Setup \u2014 \u00b7 Provider \u2014 | \u2014 \u00b7 \u2014 \u00b7 Unmetered"));
            // Only the start of the formatted update time is compared.
            assertTrue(widget, widget.contains("| All good | History 80 85 87 | Simulated \u00b7 Updated 12/"));
        }
    }

    @Test
    public void providerUpdateDrawsTheStoredValues() {
        // commit() writes synchronously, so the score and grade are stored before onUpdate reads
        // them.
        ui.activity.getSharedPreferences("netdash_widget_prefs", 0).edit().putInt("score", 42).putString("grade", "Fair").commit();
        int id = ui.widgetIds.get(3);
        // Only the fourth widget id is passed, so widget 0 keeps the defaults while widget 3 shows
        // the stored score and grade.
        new MintPingConsoleWidget().onUpdate(ui.activity, AppWidgetManager.getInstance(ui.activity), new int[]{id});
        assertTrue(ui.widgets().get(3).startsWith("Score 42 \u00b7 Fair |"));
        assertTrue(ui.widgets().get(0).startsWith("Score \u2014 \u00b7 Awaiting check |"));
    }
}
