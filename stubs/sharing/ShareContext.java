/* Stand-in for the share plugin's holder of the activity and context it shares from. */
package sharing;

import android.app.Activity;
import android.content.Context;

public final class ShareContext {
    public final Context context;
    public Activity activity;

    public ShareContext(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }
}
