/* Stand-in for AndroidX's NotificationCompat: its builder, building on the alerts channel, and the big-text style. */
package androidx.core.app;

import android.app.Notification;
import android.content.Context;

import notifications.AlertsChannel;

public final class NotificationCompat {
    private NotificationCompat() {
    }

    public static final class Builder {
        private final Context context;
        private BigTextStyle style;

        /** The notification under construction: its icon and flags are carried into the build. */
        public final Notification mNotification = new Notification();
        public CharSequence mContentTitle;
        public CharSequence mContentText;
        public int mPriority;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Returns nothing here, unlike AndroidX, where setStyle returns the Builder for chaining.
         */
        public void setStyle(BigTextStyle style) {
            this.style = style;
        }

        @SuppressWarnings("deprecation")
        public Notification build() {
            // Always the alerts channel here; AndroidX's Builder(Context) sets no channel.
            Notification.Builder builder = new Notification.Builder(context, AlertsChannel.CHANNEL_ID)
                    .setSmallIcon(mNotification.icon)
                    .setContentTitle(mContentTitle)
                    .setContentText(mContentText)
                    .setPriority(mPriority);
            if (style != null) {
                builder.setStyle(new Notification.BigTextStyle().bigText(style.bigText));
            }
            Notification built = builder.build();
            built.flags |= mNotification.flags;
            return built;
        }
    }

    public static final class BigTextStyle {
        private CharSequence bigText;

        /** The text shown when the notification is expanded. */
        public BigTextStyle bigText(CharSequence text) {
            this.bigText = text;
            return this;
        }
    }
}
