/*
 * Home-screen widget provider whose two final callbacks both redraw through
 * WidgetRenderer.updateWidget, so every subclass shares the same drawing path and cannot override
 * it.
 */
package com.drasanix.netdash_mobile;

import kotlin.jvm.internal.Intrinsics;

import widget.WidgetRenderer;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

public class NetDashWidgetProvider extends AppWidgetProvider {
    @Override
    public final void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(manager, "manager");
        Intrinsics.checkNotNullParameter(ids, "ids");
        // Redraws each id the system passes; an empty array draws nothing.
        for (int id : ids) {
            WidgetRenderer.updateWidget(context, manager, id);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(
            Context context,
            AppWidgetManager manager,
            int appWidgetId,
            Bundle newOptions
    ) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(manager, "manager");
        Intrinsics.checkNotNullParameter(newOptions, "options");
        // A resize or other options change redraws only the affected widget; newOptions is checked
        // for null but never read.
        WidgetRenderer.updateWidget(context, manager, appWidgetId);
    }
}
