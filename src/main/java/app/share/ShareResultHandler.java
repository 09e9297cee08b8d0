package app.share;

import functions.UnaryFunction;

import refs.ObjectHolder;

import q0.k_2;

import z0.d_2;

import base.NoResult;

public final class ShareResultHandler implements UnaryFunction {
    public final ObjectHolder pending;
    public final k_2 callback;

    public ShareResultHandler(ObjectHolder pending, k_2 callback) {
        this.pending = pending;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object obj) {
        ((d_2) obj).getClass();
        Throwable th = d_2.a(((d_2) obj).value);
        // On failure, the pending listener is marked completed and its callback cleared before the
        // error is reported. A later activity result then cannot send a second reply.
        if (th != null) {
            SharePendingResultListener sharePendingResultListener = (SharePendingResultListener) pending.value;
            sharePendingResultListener.completed.set(true);
            sharePendingResultListener.callback = null;
            String message = th.getMessage();
            callback.b("Share failed", message, th);
        }
        return NoResult.INSTANCE;
    }
}
