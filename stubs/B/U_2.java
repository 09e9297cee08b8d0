/* Stand-in for AndroidX's WindowInsetsCompat: holds the platform insets. */
package B;

import android.view.WindowInsets;

public final class U_2 {
    public final WindowInsets insets;

    public U_2(WindowInsets insets) {
        this.insets = insets;
    }
}
