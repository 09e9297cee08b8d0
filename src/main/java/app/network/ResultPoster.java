/*
 * Delivers a prepared map to a Flutter MethodChannel result when run, usually posted to the UI
 * thread by NetworkProbeTask.
 */
package app.network;

import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

public final class ResultPoster implements Runnable {
    public final int mode;
    public final MethodChannel.Result callback;
    public final Map result;

    public ResultPoster(MethodChannel.Result callback, Map map, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.result = map;
    }

    @Override
    public final void run() {
        // Mode 0 and every other mode both pass the map to success unchanged.
        switch (mode) {
            case 0: {
                callback.success(result);
                return;
            }
            default: {
                callback.success(result);
                return;
            }
        }
    }
}
