/* Stand-in for Kotlin's Ref.ObjectRef: a value that a lambda shares with its caller. */
package refs;

public final class ObjectHolder {
    public Object value;
}
