/*
 * Builds an intro screen in code: a full-screen ViewPager with a bottom bar that holds a page
 * indicator and a Next/Done button. onCreate lays out the views, then calls the subclass's init so
 * it can add slides and reach pager. Only after that does it wrap the collected fragments in the
 * adapter and size the indicator. Selecting a page moves the indicator and relabels the button,
 * while the button and Back move one slide at a time and hand off to onDonePressed or
 * onSkipPressed at the ends.
 */
package com.ms.engage.tour;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ms.engage.R;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.widget.ReflectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A full-screen pager of intro slides with a page indicator and a Next button that becomes Done
 * on the last slide. A subclass adds its slides in {@link #init(Bundle)} and decides what Done and
 * Back (skipping the rest) do. Page changes scroll slowly, so each slide glides in.
 */
public abstract class AppIntro extends BaseActivity {

    /**
     * Passed to the custom scroller that replaces the pager's own, setting how long page changes
     * take.
     */
    private static final double SCROLL_DURATION_FACTOR = 2;

    /**
     * Slides in order; the adapter gets this same list, and its size decides when the button reads
     * Done.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private FragmentListPagerAdapter pagerAdapter;
    protected ViewPager pager;
    private IndicatorController indicatorController;
    private Button nextButton;

    /** Adds the slides with {@link #addSlide(Fragment)}. */
    protected abstract void init(Bundle savedInstanceState);

    /** The Done button on the last slide was tapped. */
    protected abstract void onDonePressed();

    /** Back was pressed before the last slide; the rest of the slides are skipped. */
    protected abstract void onSkipPressed();

    /**
     * Until onCreate builds the adapter it is null, so slides added from init are only collected;
     * later additions also tell the adapter to refresh.
     */
    protected void addSlide(Fragment fragment) {
        fragments.add(fragment);
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_color));

        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        float density = getResources().getDisplayMetrics().density;
        LinearLayout bottomBar = new LinearLayout(this);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp converted to pixels, e.g. 24 px at density 2.
        int padding = Math.round(12 * density);
        bottomBar.setPadding(padding, padding, padding, padding);
        indicatorController = new DefaultIndicatorController();
        // Zero width with weight 1 lets the indicator take all the width the button leaves.
        bottomBar.addView(indicatorController.newInstance(this), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        nextButton = new Button(this);
        nextButton.setAllCaps(true);
        nextButton.setTextColor(Color.WHITE);
        nextButton.setBackgroundColor(Color.TRANSPARENT);
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        nextButton.setOnClickListener(v -> {
            // With 4 slides the last index is 3; with none, size − 1 is −1, so a tap goes straight
            // to onDonePressed.
            if (pager.getCurrentItem() < fragments.size() - 1) {
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            } else {
                onDonePressed();
            }
        });
        bottomBar.addView(nextButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(bottomBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);

        // Runs after setContentView so pager exists, and before the adapter is made so the slides
        // it adds are already in the list.
        init(savedInstanceState);

        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(pagerAdapter);
        ScrollerCustomDuration scroller = new ScrollerCustomDuration(this, new DecelerateInterpolator());
        scroller.setScrollDurationFactor(SCROLL_DURATION_FACTOR);
        // ReflectionUtils puts the scroller into ViewPager's private mScroller field.
        ReflectionUtils.setFieldValue(ViewPager.class, "mScroller", pager, scroller);
        // The indicator reads the slide count once, here, after init has added the slides.
        indicatorController.initialize(fragments.size());
        updateButton(0);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicatorController.selectPosition(position);
                updateButton(position);
            }
        });
    }

    private void updateButton(int position) {
        // Position 3 of 4 slides, or any position when there are no slides, shows Done.
        nextButton.setText(position >= fragments.size() - 1 ? R.string.done : R.string.str_next);
    }

    @Override
    public void onBackPressed() {
        // Back steps to the previous slide; onSkipPressed runs only on the first slide or before
        // the pager exists.
        if (pager != null && pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        } else {
            onSkipPressed();
        }
    }
}
