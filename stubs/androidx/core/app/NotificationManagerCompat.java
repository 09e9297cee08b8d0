/* Stand-in for AndroidX's NotificationManagerCompat. */
package androidx.core.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public final class NotificationManagerCompat {
    /** Every notification is posted under this id, so a new one replaces the last. */
    private static final int NOTIFICATION_ID = 1;

    private final NotificationManager notificationManager;

    private NotificationManagerCompat(Context context) {
        this.notificationManager = context.getSystemService(NotificationManager.class);
    }

    public static NotificationManagerCompat from(Context context) {
        return new NotificationManagerCompat(context);
    }

    public boolean areNotificationsEnabled() {
        return notificationManager.areNotificationsEnabled();
    }

    /**
     * AndroidX's notify takes the id as a parameter; this one has none.
     */
    public void notify(Notification notification) {
        notificationManager.notify(NOTIFICATION_ID, notification);
    }
}
