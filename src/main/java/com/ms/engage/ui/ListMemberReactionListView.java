/*
 * Builds parallel lists of tab types and titles from the reaction counts, then gives each tab a
 * ListMemberReactionFragmentNew for its type. All tabs share the same feed, comment and mode.
 * tabTypes and tabTitles must stay index-aligned, because the pager reads both by position. The
 * downvote flag decides both the title and the mode, and it suppresses every tab except "All".
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ms.engage.R;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Reactions of a feed or a comment, one tab per reaction type that has reactions ("All" first).
 * Extras: "feedId", "commentId" for a comment, "reactionCount" (counts of Like, SuperLike, Haha,
 * Yay, Wow and Sad in that order), "inital_reaction_type" or "type" for the tab to open, and
 * "from" = R.string.str_downvote to list a comment's downvotes instead.
 */
public class ListMemberReactionListView extends BaseActivity {

    /** Reaction types in the order of the "reactionCount" extra. */
    private static final String[] REACTION_TYPES = {"Like", "SuperLike", "Haha", "Yay", "Wow", "Sad"};

    private WeakReference<ListMemberReactionListView> instance;
    /**
     * Index 0 is always "", which the fragment treats as every reaction.
     */
    private final ArrayList<String> tabTypes = new ArrayList<>();
    private final ArrayList<String> tabTitles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = new WeakReference<>(this);
        setContentView(R.layout.reaction_members_layout);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            isActivityPerformed = true;
            finish();
            return;
        }
        String feedId = extras.getString("feedId");
        String commentId = extras.getString("commentId");
        // The "from" extra holds a string resource id, and only R.string.str_downvote switches the
        // screen to downvotes.
        boolean downvotes = extras.getInt("from", 0) == R.string.str_downvote;

        Toolbar toolbar = findViewById(R.id.header_bar);
        MAToolBar headerBar = new MAToolBar(instance.get(), toolbar);
        headerBar.setActivityName(getString(downvotes ? R.string.str_downvote : R.string.str_reactions), instance.get(), true);
        toolbar.setNavigationOnClickListener(v -> handleBack());

        ArrayList<String> counts = extras.getStringArrayList("reactionCount");
        tabTypes.add("");
        tabTitles.add(getString(R.string.all));
        if (!downvotes && counts != null) {
            // Counts are matched to types by index. Entries beyond the sixth are ignored, and a
            // shorter list simply yields fewer tabs. For example, ["3","0","x","1"] gives the tabs
            // All, "Like 3" and "Yay 1": SuperLike has 0, and "x" parses as 0.
            for (int i = 0; i < REACTION_TYPES.length && i < counts.size(); i++) {
                int count = parseCount(counts.get(i));
                if (count > 0) {
                    tabTypes.add(REACTION_TYPES[i]);
                    tabTitles.add(REACTION_TYPES[i] + " " + count);
                }
            }
        }

        String mode = downvotes ? ListMemberReactionFragmentNew.MODE_DOWNVOTES : ListMemberReactionFragmentNew.MODE_LIKES;
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new ReactionPagerAdapter(getSupportFragmentManager(), mode, feedId, commentId));
        TabLayout tabLayout = findViewById(R.id.tabs);
        MAThemeUtil.INSTANCE.setTabLayoutColor(instance.get(), tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        // With only the All tab, as is always the case for downvotes, the tab strip is hidden.
        tabLayout.setVisibility(tabTypes.size() > 1 ? View.VISIBLE : View.GONE);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // "inital_reaction_type" takes precedence, then "type", then "" for All.
        String initial = extras.getString("inital_reaction_type", extras.getString("type", ""));
        int index = tabTypes.indexOf(initial == null ? "" : initial);
        // A type without a tab, such as one whose count was 0, gives index -1, which becomes the
        // All tab.
        viewPager.setCurrentItem(Math.max(0, index));
    }

    private static int parseCount(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private void handleBack() {
        isActivityPerformed = true;
        // Leaving always reports RESULT_OK to the caller.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            handleBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class ReactionPagerAdapter extends FragmentPagerAdapter {
        private final String mode;
        private final String feedId;
        private final String commentId;

        ReactionPagerAdapter(FragmentManager fm, String mode, String feedId, String commentId) {
            // With this behavior only the page on screen is resumed; neighbouring pages are
            // created but held at started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.mode = mode;
            this.feedId = feedId;
            this.commentId = commentId;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Each page's fragment sends its own request once its view is created; messageId is
            // null because these pages never use chat mode.
            return ListMemberReactionFragmentNew.newInstance(mode, feedId, commentId, tabTypes.get(position), null);
        }

        @Override
        public int getCount() {
            return tabTypes.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
    }
}
