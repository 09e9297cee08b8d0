/* Stand-in for AndroidX's notification channel helpers, as the minified build calls them: the app's alerts channel. */
package notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public final class AlertsChannel {
    public static final String CHANNEL_ID = "netdash_alerts";

    private AlertsChannel() {
    }

    /** The library's API-level gate before channels are used; channels exist on every level run here. */
    public static void checkApiLevel() {
    }

    public static NotificationChannel create() {
        return new NotificationChannel(CHANNEL_ID, "Usage alerts", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void describe(NotificationChannel channel) {
        channel.setDescription("Data usage alerts");
    }
}
