/* Stand-in for AndroidX's NotificationCompat.Builder, building on the alerts channel. */
package q;

import android.app.Notification;
import android.content.Context;

import O.P_2;

public final class a_2 {
    private final Context context;
    private P_2 style;

    /** The notification under construction: its icon and flags are carried into the build. */
    public final Notification m = new Notification();
    public CharSequence e;
    public CharSequence f;
    public int g;

    public a_2(Context context) {
        this.context = context;
    }

    public void b(P_2 style) {
        this.style = style;
    }

    @SuppressWarnings("deprecation")
    public Notification a() {
        Notification.Builder builder = new Notification.Builder(context, C.d_2.CHANNEL_ID)
                .setSmallIcon(m.icon)
                .setContentTitle(e)
                .setContentText(f)
                .setPriority(g);
        if (style != null) {
            builder.setStyle(new Notification.BigTextStyle().bigText(style.g));
        }
        Notification built = builder.build();
        built.flags |= m.flags;
        return built;
    }
}
