/* Stand-in for Kotlin's Result: a boxed outcome, either a value or a c_2 failure. */
package z0;

public final class d_2 {
    public final Object value;

    public d_2(Object value) {
        this.value = value;
    }

    /** exceptionOrNull: the failure's exception, or null for a value. */
    public static Throwable a(Object outcome) {
        return outcome instanceof c_2 ? ((c_2) outcome).exception : null;
    }
}
