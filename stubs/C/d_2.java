/* Stand-in for AndroidX's notification channel helpers: the app's alerts channel. */
package C;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public final class d_2 {
    public static final String CHANNEL_ID = "netdash_alerts";

    private d_2() {
    }

    /** The library's API-level gate before channels are used; channels exist on every level run here. */
    public static void o() {
    }

    public static NotificationChannel c() {
        return new NotificationChannel(CHANNEL_ID, "Usage alerts", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void p(NotificationChannel channel) {
        channel.setDescription("Data usage alerts");
    }
}
