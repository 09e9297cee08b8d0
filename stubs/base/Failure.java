/* Stand-in for Kotlin's Result.Failure: a failed outcome carrying its exception. */
package base;

public final class Failure {
    public final Throwable exception;

    public Failure(Throwable exception) {
        this.exception = exception;
    }
}
