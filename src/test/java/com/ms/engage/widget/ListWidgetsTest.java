/*
 * Robolectric checks of the app's recycler rows, sticky section headers and pie chart, each placed
 * in a themed activity and laid out at a fixed 480 by 800. A test builds its widget and hands it
 * to show, which makes the widget the activity's content and runs layout. The test then drives the
 * widget with synthetic MotionEvents from swipe or tap and reads back child positions, scroll
 * offsets or listener calls. The main looper is idled around each layout pass and after gestures,
 * so work the widgets post runs before any assertion reads their state.
 */
package com.ms.engage.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.R;
import com.ms.engage.ui.FeedDetailsView;
import com.ms.engage.widget.piechart.Entry;
import com.ms.engage.widget.piechart.Highlight;
import com.ms.engage.widget.piechart.OnChartValueSelectedListener;
import com.ms.engage.widget.piechart.PercentFormatter;
import com.ms.engage.widget.piechart.PieChart;
import com.ms.engage.widget.piechart.PieData;
import com.ms.engage.widget.piechart.PieDataSet;
import com.ms.engage.widget.piechart.PieEntry;
import com.ms.engage.widget.recycler.BigramHeaderAdapterColleague;
import com.ms.engage.widget.recycler.StickyHeadersBuilder;
import com.ms.engage.widget.recycler.StickyHeadersItemDecoration;
import com.ms.engage.widget.recycler.SwipeMenuLayout;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import com.ms.engage.Cache.EngageUser;

import static org.robolectric.Shadows.shadowOf;

/** The app's list widgets laid out and used as its screens use them: swipe rows, sticky section headers, a poll's pie. */
@RunWith(RobolectricTestRunner.class)
public class ListWidgetsTest {
    /** A screen in the app's theme. */
    public static class Host extends AppCompatActivity {
        /**
         * The theme is set before super.onCreate so it is in place when the window is created and
         * when views are later built with this activity as their context.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
    }

    /**
     * Each call builds its own Host, so the view may have been made with another activity's
     * context than the one showing it; the same view is returned for chaining.
     */
    private static <V extends View> V show(V view) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout(view);
        return view;
    }

    /**
     * The first idle runs what setContentView or a new decoration posted. The exact 480 by 800
     * pass gives every test one width whatever the default display, which is why a row's content
     * is expected at 480. The second idle runs what layout posted.
     */
    private static void layout(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Rows as the feed list's: a SwipeMenuLayout whose content is smContentView and whose other child is the menu. */
    static class SwipeRows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<String> items;

        SwipeRows(List<String> items) {
            this.items = items;
        }

        /**
         * The content goes in first, with the smContentView id that onBindViewHolder looks up, and
         * the menu second at a fixed width of 120, which is how far an opened row is expected to
         * scroll. The holder is an empty anonymous subclass because RecyclerView.ViewHolder is
         * abstract.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            SwipeMenuLayout row = new SwipeMenuLayout(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView content = new TextView(parent.getContext());
            content.setId(R.id.smContentView);
            content.setPadding(0, 30, 0, 30);
            row.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView menu = new TextView(parent.getContext());
            menu.setText("Delete");
            row.addView(menu, new FrameLayout.LayoutParams(120, ViewGroup.LayoutParams.MATCH_PARENT));
            ((SwipeMenuLayout) row).shouldResizeMenu = true;
            return new RecyclerView.ViewHolder(row) {
            };
        }

        /**
         * Only the content text depends on position; the menu keeps "Delete", so a recycled row
         * needs nothing else reset.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView.findViewById(R.id.smContentView)).setText(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Sends one down, five even moves and one up, 10 ms apart at half the row's height, straight
     * to the row, so coordinates are in the row's own space. From 400 to 100 the moves land at
     * 340, 280, 220, 160 and 100, and the up comes 60 ms after the down.
     */
    private static void swipe(View row, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 5; i++) {
            float x = fromX + (toX - fromX) * i / 5;
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void swipeRowsLayOutAndOpenTheirMenu() throws Exception {
        SwipeMenuRecyclerView list = new SwipeMenuRecyclerView(Robolectric.buildActivity(Host.class).setup().get());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(new SwipeRows(Arrays.asList("First feed", "Second feed", "Third feed")));
        show(list);
        assertEquals(3, list.getChildCount());
        SwipeMenuLayout first = (SwipeMenuLayout) list.getChildAt(0);
        assertEquals(480, first.getContentView().getWidth());
        assertTrue(first.getContentView().getHeight() > 0);
        assertEquals("First feed", ((TextView) first.getContentView()).getText().toString());
        assertTrue(list.getChildAt(1).getTop() >= first.getBottom());
        assertFalse(first.isMenuOpen());

        swipe(first, 400, 100); // a swipe to the left slides the menu into view
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertTrue(first.isMenuOpen());
        // The scroll equals the menu's fixed width, so the whole menu is in view.
        assertEquals(120, first.getScrollX());
    }

    @Test
    public void stickyHeadersTakeRoomAboveEachSection() throws Exception {
        // Ids "1" to "4" and names giving two A's, one B and one C; the same names feed the rows,
        // so rows and people match index for index.
        Vector<EngageUser> people = new Vector<>();
        for (String name : new String[]{"Alice Admin", "Anna Archer", "Bob Builder", "Carol Chen"}) {
            EngageUser user = new EngageUser(String.valueOf(people.size() + 1), name);
            people.add(user);
        }
        List<String> names = new ArrayList<>();
        for (EngageUser u : people) names.add(u.getName());
        SwipeMenuRecyclerView list = new SwipeMenuRecyclerView(Robolectric.buildActivity(Host.class).setup().get());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        SwipeRows rows = new SwipeRows(names);
        list.setAdapter(rows);
        show(list);
        // The decoration is built after the list was shown, so the first layout had no headers;
        // layout runs again once it is added so the rows move to make room.
        StickyHeadersItemDecoration headers = new StickyHeadersBuilder().setAdapter(rows).setRecyclerView(list)
                .setStickyHeadersAdapter(new BigramHeaderAdapterColleague(people)).build();
        list.addItemDecoration(headers);
        layout(list);
        int gapAboveA = list.getChildAt(0).getTop();
        assertTrue("room for the A header", gapAboveA > 0);
        assertEquals("no header between two A rows", list.getChildAt(0).getBottom(), list.getChildAt(1).getTop());
        // The third row starts a new section, so the gap above it must equal the A header's
        // height, read from the first row's top; the fourth row repeats the check for C.
        assertEquals("B header above Bob", gapAboveA, list.getChildAt(2).getTop() - list.getChildAt(1).getBottom());
        assertEquals(gapAboveA, list.getChildAt(3).getTop() - list.getChildAt(2).getBottom());
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Nothing is asserted on the bitmap: drawing the decoration over the laid-out list only
        // has to run without throwing.
        list.draw(new Canvas(shot)); // the pinned header draws over the list
    }

    @Test
    public void pollPieTakesItsDataAndReportsATappedSlice() throws Exception {
        PieChart chart = new PieChart(Robolectric.buildActivity(Host.class).setup().get());
        chart.setUsePercentValues(true);
        chart.getDescription().setEnabled(false);
        chart.setDrawHoleEnabled(false);
        chart.setRotationAngle(270);
        chart.setRotationEnabled(false);
        chart.setHighlightPerTapEnabled(true);
        chart.getLegend().setEnabled(false);
        ArrayList<PieEntry> slices = new ArrayList<>();
        // The third argument is what getID returns later, 0 for "Yes" and 1 for "No".
        slices.add(new PieEntry(75f, "Yes 3 [75%]", 0, "301"));
        slices.add(new PieEntry(25f, "No 1 [25%]", 1, "301"));
        PieDataSet set = new PieDataSet(slices, "");
        set.setColors(FeedDetailsView.pieColors, chart.getContext());
        set.setSliceSpace(2f);
        PieData data = new PieData(set);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextColor(Color.WHITE);
        chart.setData(data);
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals; onNothingSelected clears it.
        PieEntry[] picked = new PieEntry[1];
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                picked[0] = (PieEntry) e;
            }

            @Override
            public void onNothingSelected() {
                picked[0] = null;
            }
        });
        show(chart);
        Bitmap shot = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(shot));
        // starting at the top (270 degrees), "Yes" covers three quarters clockwise: the right, bottom and left;
        // "No" the top-left quarter
        float cx = chart.getWidth() / 2f;
        float cy = chart.getHeight() / 2f;
        // The centre comes from the chart's own laid-out size; 50 px right of and 5 px below it is
        // the right-hand quarter, inside "Yes".
        tap(chart, cx + 50, cy + 5);
        assertEquals("Yes 3 [75%]", picked[0].getLabel());
        // Screen y grows downward, so 30 px left of and 60 px above the centre is the top-left
        // quarter, "No", whose id is 1.
        tap(chart, cx - 30, cy - 60);
        assertEquals(1, picked[0].getID());
    }

    /**
     * A down and an up at one point 20 ms apart with no move between. Idling afterwards lets any
     * listener call the chart posts happen before picked is read.
     */
    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
