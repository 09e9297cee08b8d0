/* Stand-in for Kotlin's EmptyList. */
package A0;

import java.util.Collections;
import java.util.List;

public final class l_2 {
    public static final List<Object> e = Collections.emptyList();

    private l_2() {
    }
}
