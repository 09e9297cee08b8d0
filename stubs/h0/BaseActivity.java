/*
 * Stand-in for Flutter's FlutterActivity, the host engine that this app plugs into. It keeps the
 * method-channel handlers that the app registers and passes each call from the Dart side to the
 * handler of its channel. No engine, renderer or Dart code runs here.
 */
package h0;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import O.P_2;
import r0.k_2;

public class BaseActivity extends Activity {
    private final Map<String, k_2> handlers = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureFlutterEngine();
    }

    /** Called once the engine is ready, as Flutter does; subclasses register their channels here. */
    public void configureFlutterEngine() {
    }

    public final void setMethodCallHandler(String channel, k_2 handler) {
        handlers.put(channel, handler);
    }

    /** Delivers a call from the Dart side; a channel without a handler answers "not implemented". */
    public final void invokeMethod(String channel, P_2 call, q0.k_2 result) {
        k_2 handler = handlers.get(channel);
        if (handler == null) {
            result.a();
        } else {
            handler.c(call, result);
        }
    }
}
