/* Stand-in for Flutter's MethodChannel: its call handler and the reply to one method call. */
package io.flutter.plugin.common;

public final class MethodChannel {
    /**
     * Unlike Flutter's, this channel cannot be constructed.
     */
    private MethodChannel() {
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        /** The call succeeded with this result. */
        void success(Object result);

        /** The call failed. */
        void error(String errorCode, String errorMessage, Object errorDetails);

        /** The method is not implemented. */
        void notImplemented();
    }
}
