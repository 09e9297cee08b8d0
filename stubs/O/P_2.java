/*
 * Stand-in for two library classes that the minified build merged under one name: Flutter's
 * MethodCall (the method name and its argument map) and AndroidX's NotificationCompat.BigTextStyle
 * (the expanded text of a notification).
 */
package O;

import java.util.Map;

public final class P_2 {
    /** The method name of a call. */
    public Object f_3;

    private Object arguments;

    /** The big text of a notification style. */
    public CharSequence g;

    public P_2(String method, Object arguments) {
        this.f_3 = method;
        this.arguments = arguments;
    }

    public P_2(int kind, boolean unused) {
    }

    /** One argument from the call's argument map, or null when the call has none. */
    public Object y(String key) {
        return arguments == null ? null : ((Map<?, ?>) arguments).get(key);
    }
}
