/* Stand-in for AndroidX's NotificationManagerCompat. */
package q;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public final class g_2 {
    /** Every notification is posted under this id, so a new one replaces the last. */
    private static final int NOTIFICATION_ID = 1;

    public final NotificationManager b;

    public g_2(Context context) {
        this.b = context.getSystemService(NotificationManager.class);
    }

    public void a(Notification notification) {
        b.notify(NOTIFICATION_ID, notification);
    }
}
