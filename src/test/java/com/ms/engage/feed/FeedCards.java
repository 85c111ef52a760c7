package com.ms.engage.feed;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.AppDriver;

/** The feed's cards and its compose button, reached as a user reaches them. */
final class FeedCards {
    private FeedCards() {
    }

    /** The card of a shown feed list that holds the text, the list scrolled down to it as a user would. */
    static View card(Activity screen, String text) throws Exception {
        View[] card = new View[1];
        assertTrue("no card with " + text + ":\n" + AppDriver.texts(screen),
                AppDriver.idleUntil(() -> (card[0] = scrolledTo(AppDriver.tick(screen).getWindow().getDecorView(), text)) != null, 30000));
        return card[0];
    }

    private static View scrolledTo(View v, String text) {
        if (v instanceof RecyclerView && v.isShown() && ((RecyclerView) v).getAdapter() != null) {
            RecyclerView list = (RecyclerView) v;
            for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
                list.scrollToPosition(position);
                AppDriver.layOut(list.getRootView());
                View row = OpenPostTest.rowShowing(list, text);
                if (row != null)
                    return row;
            }
            return null;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View row = scrolledTo(((ViewGroup) v).getChildAt(i), text);
                if (row != null)
                    return row;
            }
        return null;
    }

    /** Taps a text where it shows the part (a link in a post's text), as a finger on the screen would. */
    static void tapText(android.widget.TextView text, String part) {
        AppDriver.layOut(text.getRootView());
        assertTrue("not shown: " + text, text.isShown() && text.getWidth() > 0 && text.getHeight() > 0 && text.getLayout() != null);
        int at = text.getText().toString().indexOf(part) + 1;
        android.text.Layout layout = text.getLayout();
        int line = layout.getLineForOffset(at);
        float x = layout.getPrimaryHorizontal(at) + text.getTotalPaddingLeft() - text.getScrollX();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + text.getTotalPaddingTop() - text.getScrollY();
        long t = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
