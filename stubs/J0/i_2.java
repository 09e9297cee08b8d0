/* Stand-in for Kotlin's Intrinsics: the null checks the compiler inserts. */
package J0;

import java.util.Objects;

public final class i_2 {
    private i_2() {
    }

    /** A parameter declared non-null. */
    public static void e(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    /** An expression declared non-null. */
    public static void d(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static boolean a(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
