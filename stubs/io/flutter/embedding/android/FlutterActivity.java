/*
 * Stand-in for Flutter's FlutterActivity, the host engine that this app plugs into. It keeps the
 * method-channel handlers that the app registers and passes each call from the Dart side to the
 * handler of its channel. No engine, renderer or Dart code runs here.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class FlutterActivity extends Activity {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureFlutterEngine();
    }

    /** Called once the engine is ready, as Flutter does; subclasses register their channels here. */
    public void configureFlutterEngine() {
    }

    /**
     * Flutter's FlutterActivity has no such method; there, handlers are set on a MethodChannel
     * built on the engine's messenger.
     */
    public final void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /** Delivers a call from the Dart side; a channel without a handler answers "not implemented". */
    public final void invokeMethod(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}
