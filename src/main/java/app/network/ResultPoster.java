package app.network;

import com.drasanix.netdash_mobile.MainActivity;

import java.util.Map;

import q0.k_2;

/**
 * Delivers a result map to the callback when run, typically via runOnUiThread. Every mode behaves
 * the same.
 */
public final class ResultPoster implements Runnable {
    public final int mode;
    public final k_2 callback;
    public final Map result;

    public ResultPoster(k_2 callback, Map map, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.result = map;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                int ignored = MainActivity.ZERO;
                callback.c(result);
                return;
            }
            default: {
                int ignored = MainActivity.ZERO;
                callback.c(result);
                return;
            }
        }
    }
}
