/* Stand-in for Flutter's MethodChannel.Result: the reply to one method call. */
package q0;

public interface k_2 {
    /** The method is not implemented. */
    void a();

    /** The call failed. */
    void b(String code, String message, Object details);

    /** The call succeeded with this result. */
    void c(Object result);
}
