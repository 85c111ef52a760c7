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
        if (getAppWidgetInfo(appWidgetId) != null)
            super.updateAppWidget(appWidgetId, views);
    }
}
