package window;

import B.U_2;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.view.WindowInsets;
import android.view.WindowManager;

public final class WindowInsetsHelper {
    public static final WindowInsetsHelper INSTANCE = new WindowInsetsHelper();

    /**
     * getCurrentWindowMetrics exists only from API 30, so this must not run on older devices.
     */
    public final U_2 getWindowInsets(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        WindowInsets insets = context.getSystemService(WindowManager.class)
                .getCurrentWindowMetrics()
                .getWindowInsets();
        Intrinsics.checkNotNullExpressionValue(insets, "context.getSystemService…indowMetrics.windowInsets");
        return new U_2(insets);
    }
}
