package app.share;

import android.content.Intent;

import dev.fluttercommunity.plus.share.SharePlusPendingIntent;

import java.util.concurrent.atomic.AtomicBoolean;

import q0.k_2;

import listeners.ActivityResultHandler;

public final class SharePendingResultListener implements ActivityResultHandler {
    public k_2 callback;
    public AtomicBoolean completed;

    @Override
    public final boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only this request code is claimed. Returning false leaves other codes to other handlers.
        if (requestCode == 22643) {
            String status = SharePlusPendingIntent.a;
            // Deliver the result only once.
            if (completed.compareAndSet(false, true)) {
                k_2 cb = callback;
                if (cb != null) {
                    cb.c(status);
                    // The callback is cleared after use so it is never invoked twice.
                    callback = null;
                }
            }
            return true;
        }
        return false;
    }
}
