/* Stand-in for the share plugin's boxed default value. */
package defaults;

public final class InitialValue {
    public final int value;

    public InitialValue(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "InitialValue(" + value + ")";
    }
}
