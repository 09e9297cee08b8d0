/* Stand-in for Flutter's MethodChannel.MethodCallHandler. */
package r0;

import O.P_2;

public interface k_2 {
    void c(P_2 call, q0.k_2 result);
}
