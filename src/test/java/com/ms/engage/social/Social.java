package com.ms.engage.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ms.engage.AppDriver;
import com.ms.engage.R;

import org.robolectric.shadows.ShadowAlertDialog;

/** What the social tests share: waiting for a shown text, picking an action of the compose list. */
public final class Social {
    private Social() {
    }

    /** Waits (moving the clock) until the screen shows the text. */
    static boolean shows(Activity screen, String text, long ms) throws Exception {
        return AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(screen)).contains(text), ms);
    }

    /** The shown text view that holds exactly the text, or null. */
    static View withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE)
            return null;
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The first shown view of the kind under v, or null. */
    static <T extends View> T find(View v, Class<T> kind) {
        if (v.getVisibility() != View.VISIBLE)
            return null;
        if (kind.isInstance(v))
            return kind.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), kind);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Draws the screen's window once (a pager's smooth scroll moves on as it is drawn); true. */
    static boolean drawn(Activity activity) {
        View root = AppDriver.tick(activity).getWindow().getDecorView();
        AppDriver.layOut(root);
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    /** The screen comes back on top as when the one it started closes: left (paused, stopped), then back (started, resumed). */
    public static void backTo(Activity screen) {
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, screen, "performPause");
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, screen, "performStop",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, false),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "stop"));
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, screen, "performRestart",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, true));
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, screen, "performResume",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, false),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "resume"));
        AppDriver.tick(screen);
    }

    /** Taps the action of the compose list shown last (a compose button's dialog) that starts with the text. */
    public static void tapComposeAction(String action) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        AppDriver.layOut(dialog.getWindow().getDecorView());
        ListView actions = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        for (int position = 0; position < actions.getCount(); position++) {
            View title = actions.getAdapter().getView(position, null, actions).findViewById(R.id.compose_title);
            if (((String) title.getTag()).startsWith(action)) {
                actions.setSelection(position);
                AppDriver.layOut(dialog.getWindow().getDecorView());
                AppDriver.tap(actions.getChildAt(position - actions.getFirstVisiblePosition()).findViewById(R.id.compose_title));
                return;
            }
        }
        throw new AssertionError("no " + action + ":\n" + AppDriver.tree(actions, ""));
    }
}
