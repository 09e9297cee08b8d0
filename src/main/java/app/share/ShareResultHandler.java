/*
 * Reacts to the outcome of launching a share. On failure it marks the pending listener completed
 * and drops its callback, so a later activity result cannot answer again, then reports a "Share
 * failed" error. A successful outcome leaves the reply to SharePendingResultListener.
 */
package app.share;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

import io.flutter.plugin.common.MethodChannel;

import base.Outcome;

public final class ShareResultHandler implements Function1<Object, Object> {
    public final Ref.ObjectRef pending;
    public final MethodChannel.Result callback;

    public ShareResultHandler(Ref.ObjectRef pending, MethodChannel.Result callback) {
        this.pending = pending;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object outcome) {
        Throwable failure = Outcome.exceptionOrNull(((Outcome) outcome).value);
        if (failure != null) {
            // pending.element must already hold the listener before a failed outcome arrives.
            SharePendingResultListener listener = (SharePendingResultListener) pending.element;
            listener.completed.set(true);
            listener.callback = null;
            String message = failure.getMessage();
            callback.error("Share failed", message, failure);
        }
        // Returns Unit because the Kotlin function type expects a value even when nothing is
        // produced.
        return Unit.INSTANCE;
    }
}
