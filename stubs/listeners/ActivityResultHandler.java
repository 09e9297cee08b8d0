/* Stand-in for Flutter's PluginRegistry.ActivityResultListener. */
package listeners;

import android.content.Intent;

public interface ActivityResultHandler {
    boolean onActivityResult(int requestCode, int resultCode, Intent intent);
}
