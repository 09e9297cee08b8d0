package app.share;

import functions.UnaryFunction;

import refs.ObjectHolder;

import channel.PermissionCallback;

import base.Outcome;
import base.NoResult;

public final class ShareResultHandler implements UnaryFunction {
    public final ObjectHolder pending;
    public final PermissionCallback callback;

    public ShareResultHandler(ObjectHolder pending, PermissionCallback callback) {
        this.pending = pending;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object obj) {
        ((Outcome) obj).getClass();
        Throwable th = Outcome.exceptionOrNull(null);
        // On failure, the pending listener is marked completed and its callback cleared before the
        // error is reported. A later activity result then cannot send a second reply.
        if (th != null) {
            SharePendingResultListener sharePendingResultListener = (SharePendingResultListener) pending.value;
            sharePendingResultListener.completed.set(true);
            sharePendingResultListener.callback = null;
            String message = th.getMessage();
            callback.onError("Share failed", message, th);
        }
        return NoResult.INSTANCE;
    }
}
