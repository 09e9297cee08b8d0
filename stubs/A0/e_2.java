/* Stand-in for Kotlin's listOf over an array. */
package A0;

import java.util.Arrays;
import java.util.List;

public final class e_2 {
    private e_2() {
    }

    public static <T> List<T> L(T[] array) {
        return Arrays.asList(array);
    }
}
