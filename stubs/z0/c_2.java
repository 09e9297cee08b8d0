/* Stand-in for Kotlin's Result.Failure: a failed outcome carrying its exception. */
package z0;

public final class c_2 {
    public final Throwable exception;

    public c_2(Throwable exception) {
        this.exception = exception;
    }
}
