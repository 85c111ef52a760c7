package com.ms.engage.device;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * As the platform does, an update for a widget id that is not placed is dropped (Robolectric's shadow fails on it); a
 * full update replaces the widget's views with the ones sent, a partial update changes what it sets on the views shown.
 */
@Implements(AppWidgetManager.class)
public class PlatformAppWidgetManager extends ShadowAppWidgetManager {
    @Implementation
    @Override
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        setAlwaysRecreateViewsDuringUpdate(true);
        if (placed(appWidgetId))
            super.updateAppWidget(appWidgetId, views);
    }

    @Implementation
    protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
        if (placed(appWidgetId))
            views.reapply(getViewFor(appWidgetId).getContext(), getViewFor(appWidgetId));
    }

    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        for (int appWidgetId : appWidgetIds)
            partiallyUpdateAppWidget(appWidgetId, views);
    }

    /** Whether a widget of this id is on the home screen (the shadow keeps no provider info for the ones it places). */
    private boolean placed(int appWidgetId) {
        try {
            return getViewFor(appWidgetId) != null;
        } catch (NullPointerException notPlaced) {
            return false;
        }
    }
}
