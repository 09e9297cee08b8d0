/* Stand-in for Kotlin's mapOf. */
package A0;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import z0.b_2;

public final class o_2 {
    private o_2() {
    }

    /** A map of the pairs, in their given order. */
    public static Map<Object, Object> N(b_2... pairs) {
        Map<Object, Object> map = new LinkedHashMap<>();
        for (b_2 pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }

    public static Map<Object, Object> M(b_2 pair) {
        return Collections.singletonMap(pair.first, pair.second);
    }
}
