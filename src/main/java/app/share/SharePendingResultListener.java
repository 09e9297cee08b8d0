/*
 * Answers the pending share call when the activity result with request code 22643 arrives, passing
 * along the status stored in SharePlusPendingIntent.result. The completed flag is shared with
 * ShareResultHandler, which sets it on failure so this listener does not answer a second time.
 */
package app.share;

import android.content.Intent;

import dev.fluttercommunity.plus.share.SharePlusPendingIntent;

import java.util.concurrent.atomic.AtomicBoolean;

import io.flutter.plugin.common.MethodChannel;

import io.flutter.plugin.common.PluginRegistry;

public final class SharePendingResultListener implements PluginRegistry.ActivityResultListener {
    public MethodChannel.Result callback;
    public AtomicBoolean completed;

    @Override
    public final boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 22643) {
            String status = SharePlusPendingIntent.result;
            // Deliver the result only once.
            if (completed.compareAndSet(false, true)) {
                MethodChannel.Result cb = callback;
                if (cb != null) {
                    cb.success(status);
                    // Clearing the callback releases it after its single use.
                    callback = null;
                }
            }
            // Returns true to consume the matching result; other request codes are left for other
            // listeners.
            return true;
        }
        return false;
    }
}
