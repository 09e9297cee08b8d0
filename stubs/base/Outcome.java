/* Stand-in for Kotlin's Result: a boxed outcome, either a value or a Failure. */
package base;

public final class Outcome {
    public final Object value;

    public Outcome(Object value) {
        this.value = value;
    }

    /** Kotlin's createFailure: the failed outcome of this exception. */
    public static Failure failure(Throwable exception) {
        return new Failure(exception);
    }

    /** The failure's exception, or null for a value. */
    public static Throwable exceptionOrNull(Object outcome) {
        return outcome instanceof Failure ? ((Failure) outcome).exception : null;
    }
}
