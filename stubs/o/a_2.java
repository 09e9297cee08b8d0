/* Stand-in for two minified helpers: Kotlin's createFailure and AndroidX's ContextCompat.checkSelfPermission. */
package o;

import android.content.Context;
import android.os.Process;

import z0.c_2;

public final class a_2 {
    private a_2() {
    }

    public static c_2 j(Throwable exception) {
        return new c_2(exception);
    }

    /** PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1) for this process. */
    public static int f(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
