package app.network;

import com.drasanix.netdash_mobile.MainActivity;

import java.util.Map;

import channel.PermissionCallback;

/**
 * Delivers a result map to the callback when run, typically via runOnUiThread. Every mode behaves
 * the same.
 */
public final class ResultPoster implements Runnable {
    public final int mode;
    public final PermissionCallback callback;
    public final Map result;

    public ResultPoster(PermissionCallback callback, Map map, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.result = map;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                int ignored = MainActivity.ZERO;
                callback.onResult(result);
                return;
            }
            default: {
                int ignored = MainActivity.ZERO;
                callback.onResult(result);
                return;
            }
        }
    }
}
