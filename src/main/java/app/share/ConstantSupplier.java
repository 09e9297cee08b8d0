/*
 * Returns a constant chosen by kind when invoked: PendingIntent.FLAG_MUTABLE for kind 0, or a new
 * InitialValue(1) for any other kind.
 */
package app.share;

import android.app.PendingIntent;

import kotlin.jvm.functions.Function0;

import defaults.InitialValue;

public final class ConstantSupplier implements Function0<Object> {
    public final int kind;

    public ConstantSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return PendingIntent.FLAG_MUTABLE;
            default:
                return new InitialValue(1);
        }
    }
}
