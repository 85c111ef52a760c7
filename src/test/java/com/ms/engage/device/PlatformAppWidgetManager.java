package com.ms.engage.device;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** As the platform does, an update for a widget id that is not placed is dropped (Robolectric's shadow fails on it). */
@Implements(AppWidgetManager.class)
public class PlatformAppWidgetManager extends ShadowAppWidgetManager {
    @Implementation
    @Override
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        if (placed(appWidgetId))
            super.updateAppWidget(appWidgetId, views);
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
