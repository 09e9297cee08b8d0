/*
 * Builds the share content-provider authority string from the holder's package name when invoked.
 */
package app.share;

import android.app.Activity;
import android.content.Context;

import kotlin.jvm.functions.Function0;

import sharing.ShareContext;

public final class ShareAuthorityProvider implements Function0<Object> {
    public final ShareContext holder;

    public ShareAuthorityProvider(ShareContext shareContext) {
        this.holder = shareContext;
    }

    @Override
    public final Object invoke() {
        Activity activity = holder.activity;
        // The activity is preferred when attached; otherwise holder.context must be non-null. A
        // package "com.example.app" yields "com.example.app.flutter.share_provider".
        Context context = activity != null ? activity : holder.context;
        return context.getPackageName() + ".flutter.share_provider";
    }
}
