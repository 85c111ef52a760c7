/*
 * Finds out which colleague to show from the intent and builds the tabs in a fixed order, with the
 * awards and learning tabs only when they are enabled. Each selected tab swaps its fragment into
 * one container. tabTags lists the tab tags in tab order, so a tab position maps to the tag that
 * showTab uses to reuse or create the fragment. Server answers come through cacheModified, which
 * posts messages for a few request types and offers the transaction to each tab that has a view.
 * handleUI passes what 1 messages on in the same way. The tabs and this activity share the follow
 * flag, the static felixId and the wall filter fields.
 */
package com.ms.engage.ui;

import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.datetimepicker.SlideDateTimePicker;
import com.ms.engage.ui.learns.fragments.ColleagueLearnFragment;
import com.ms.engage.ui.orgchart.OrgChartActivity;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Profile of a colleague ("felixId" extra), in tabs: info card, wall, awards, badges and learning.
 * The tabs are fragments that send their requests with this activity as listener; the answers are
 * handed back to them here (cacheModified, then handleUI on the main thread). The wall can be
 * filtered (all, pinned, mentions or a date range) from the header.
 */
public class ColleagueProfileView extends EngageBaseActivity implements View.OnClickListener {

    /** Id of the colleague on screen; the wall and push handling compare feeds against it. */
    public static String felixId = "";

    /** Tag the learning tab is found by (the course lists look it up). */
    private static final String LEARN_TAG = "ColleagueLearnFragment";

    /**
     * Assigned before super.onCreate; used as the context and listener for the toolbar, popups,
     * dialogs and requests.
     */
    protected WeakReference<ColleagueProfileView> instance;
    /**
     * Not null once onCreate has run: a placeholder with an empty name stands in when the cache
     * lacks the id, and cacheModified swaps in the cached object after a successful profile
     * answer.
     */
    public EngageUser colleague;
    public MAToolBar headerBar;
    /**
     * Read from the FROM_LINK extra, and forced to true when the colleague is not in the cache.
     */
    public boolean isFromLink;
    /** Set before a share or award is started from the profile; its return refreshes the wall. */
    public boolean pendingShareProfile;
    /** Only the own profile may change its photo. */
    public boolean canUploadPhoto;
    /** Wall filter: 0 all, 1 pinned, 2 mentions, 3 date range (fromDateMillis..toDateMillis). */
    public int wallFilterPosition;
    /**
     * Read by the wall only when wallFilterPosition is 3.
     */
    public long fromDateMillis;
    public long toDateMillis;

    /**
     * Entry i is the tag of tab i; addTab appends to both, so they stay in step.
     */
    private final ArrayList<String> tabTags = new ArrayList<>();
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = new WeakReference<>(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.colleague_profile_view);

        Bundle extras = getIntent().getExtras();
        String id = null;
        int currentTab = 0;
        boolean openLearn = false;
        if (extras != null) {
            // The id comes from the felixId extra, then ID_FROM_LINK, and falls back to the
            // signed-in user's own id when both are missing or empty, so a bare intent opens the
            // own profile.
            id = extras.getString("felixId");
            if (id == null)
                id = extras.getString("ID_FROM_LINK");
            isFromLink = extras.getBoolean("FROM_LINK", false);
            // The starting tab is later replaced by the learning tab's index when openLearnModule
            // is set and that tab exists, and reset to 0 when out of range.
            currentTab = extras.getInt("currentTabNumber", 0);
            openLearn = extras.getBoolean("openLearnModule", false);
        }
        if (id == null || id.isEmpty())
            id = Engage.felixId;
        // The static id is set before any tab exists, so newFragment and the fragments read this
        // colleague's id.
        felixId = id;
        Cache.otherCourse.clear(); // the Learns tab's courses are this colleague's, asked anew
        // True only when the shown id equals the signed-in user's id; it also decides whether the
        // info tab gets the pencil.
        canUploadPhoto = felixId.equals(Engage.felixId);
        colleague = MAColleaguesCache.getColleague(felixId);
        if (colleague == null) {
            // Opened from a link or a name in a feed: the office card request fills the details.
            colleague = new EngageUser(felixId, "");
            isFromLink = true;
        }

        headerBar = new MAToolBar(instance.get(), (Toolbar) findViewById(R.id.headerBar));
        updateColleagueHeaderDetails();

        tabLayout = findViewById(R.id.tabs);
        addTab(getString(R.string.info_str), ColleagueInfoFragment.TAG);
        addTab(getString(R.string.tab_feeds_str), ColleagueWallFragment.TAG);
        // Tab order is info, wall, awards (optional), badges, learning (optional). For example,
        // with awards off and learning on, the tags sit at positions 0 to 3 and learning is at 3.
        if (AppManager.isMangoAwards)
            addTab(getString(R.string.str_awards), ColleagueAwardsListViewFragment.TAG);
        addTab(getString(R.string.str_badges), BadgesListViewFragment.TAG);
        if (AppManager.isMangoLearns && !Engage.isGuestUser)
            addTab(getString(R.string.str_learns_module_title), LEARN_TAG);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        if (openLearn && tabTags.contains(LEARN_TAG))
            currentTab = tabTags.indexOf(LEARN_TAG);
        // For example, a currentTabNumber of 7 with four tabs falls back to 0.
        if (currentTab < 0 || currentTab >= tabTags.size())
            currentTab = 0;
        TabLayout.Tab tab = tabLayout.getTabAt(currentTab);
        // Position 0 is shown directly; any other position goes through select(), which moves the
        // tab strip's indicator and reaches showTab through the listener.
        if (currentTab == 0 || tab == null)
            showTab(0);
        else
            tab.select();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another profile opened on top overwrites the static felixId, so returning here points it
        // back at this colleague.
        if (colleague != null)
            felixId = colleague.id;
    }

    private void addTab(String title, String tag) {
        tabTags.add(tag);
        // Passing false adds the tab without selecting it, so no listener fires while the tabs are
        // built.
        tabLayout.addTab(tabLayout.newTab().setText(title), false);
    }

    private Fragment newFragment(String tag) {
        if (ColleagueInfoFragment.TAG.equals(tag))
            return new ColleagueInfoFragment();
        if (ColleagueWallFragment.TAG.equals(tag))
            return new ColleagueWallFragment();
        if (ColleagueAwardsListViewFragment.TAG.equals(tag))
            return new ColleagueAwardsListViewFragment();
        if (BadgesListViewFragment.TAG.equals(tag))
            return new BadgesListViewFragment();
        // Any tag not matched above, which here can only be LEARN_TAG, gets a learning fragment
        // whose "colleagueId" argument is the current static id.
        ColleagueLearnFragment learn = new ColleagueLearnFragment();
        Bundle args = new Bundle();
        args.putString("colleagueId", felixId);
        learn.setArguments(args);
        return learn;
    }

    private void showTab(int position) {
        String tag = tabTags.get(position);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null)
            fragment = newFragment(tag);
        // replace removes the previous tab's fragment from the container; commitAllowingStateLoss
        // lets a tab switch go through after the state is saved instead of throwing, and such a
        // change can be lost if the activity is recreated.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, tag).commitAllowingStateLoss();
        updateHeaderActions(tag);
    }

    private <T extends Fragment> T visible(String tag, Class<T> type) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        // Gives null when no fragment has the tag, when it is of another type or when it has no
        // view, so tabs that are not on screen receive no answers. isInstance is false for null,
        // which guards the getView call.
        if (type.isInstance(fragment) && fragment.getView() != null)
            return type.cast(fragment);
        return null;
    }

    /** The wall tab offers the filter in the header. */
    private void updateHeaderActions(String tag) {
        // Buttons are cleared first so that switching tabs does not pile them up; the badges and
        // learning tabs end with no header button.
        headerBar.removeAllActionViews();
        if (ColleagueWallFragment.TAG.equals(tag)) {
            headerBar.setTextAwesomeButtonAction(R.drawable.feed_filter, R.string.far_fa_filter, instance.get());
        } else if (ColleagueInfoFragment.TAG.equals(tag) && canUploadPhoto) {
            // the own info card: the pencil turns the cards' edit icons on and off
            headerBar.setTextAwesomeButtonAction(R.string.far_fa_pencil_alt, R.string.far_fa_pencil_alt, instance.get());
        }
    }

    /** Title of the header: the colleague's name once known. */
    public void updateColleagueHeaderDetails() {
        // The title stays empty for a placeholder colleague until a later call after the profile
        // answer sets the name.
        String name = colleague != null && colleague.name != null ? colleague.name : "";
        headerBar.setActivityName(name, instance.get(), true);
    }

    public void markActivityAsPerformed() {
        isActivityPerformed = true;
    }

    /** Sends follow or unfollow for the colleague on screen and flips the flag and the following list at once. */
    public void handleFollowUnfollow() {
        if (colleague == null)
            return;
        // Null counts as not following. For example, "N" leads to a follow request; the flag
        // becomes "Y" and the colleague is added to colleaguesList if missing.
        boolean follow = colleague.IAmFollowing == null || !colleague.IAmFollowing.equals("Y");
        RequestUtility.userFollowingUnfollow(colleague.id, instance.get(), follow);
        // The flag and list change before the server answers; handleUI flips both back if the
        // follow answer fails.
        colleague.IAmFollowing = follow ? "Y" : "N";
        if (!follow)
            MAColleaguesCache.colleaguesList.remove(colleague);
        else if (!MAColleaguesCache.colleaguesList.contains(colleague))
            MAColleaguesCache.colleaguesList.add(colleague);
    }

    /** Redraws the wall tab after a feed changed elsewhere (attachment viewed, feed shared, ...). */
    public void updateWallTabDetails() {
        // Nothing happens when the wall tab is not the one on screen.
        ColleagueWallFragment wall = visible(ColleagueWallFragment.TAG, ColleagueWallFragment.class);
        if (wall != null)
            wall.refreshColleagueWall();
    }

    public void onLongRecyclerItem(View view, int position) {
        ColleagueWallFragment wall = visible(ColleagueWallFragment.TAG, ColleagueWallFragment.class);
        if (wall != null)
            wall.onLongRecyclerItem(view, position);
    }

    /** More actions of the profile card: follow or unfollow, and the org chart. */
    public void showMoreOptionPopup(boolean show, View anchor) {
        // With show false or no colleague, no popup appears.
        if (!show || colleague == null)
            return;
        PopupMenu popup = new PopupMenu(instance.get(), anchor);
        // The follow item (id 1) appears only for other colleagues and non-guest users; the org
        // chart item (id 2) is always there, and the listener treats every id except 1 as the org
        // chart.
        boolean self = colleague.id.equals(Engage.felixId);
        if (!self && !Engage.isGuestUser) {
            boolean following = colleague.IAmFollowing != null && colleague.IAmFollowing.equals("Y");
            popup.getMenu().add(0, 1, 0, following ? R.string.un_follow_txt : R.string.follow_txt);
        }
        popup.getMenu().add(0, 2, 1, R.string.str_org_chart);
        popup.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 1) {
                handleFollowUnfollow();
                ColleagueInfoFragment info = visible(ColleagueInfoFragment.TAG, ColleagueInfoFragment.class);
                if (info != null)
                    info.updateFollowIcon(false);
            } else {
                Intent intent = new Intent(instance.get(), OrgChartActivity.class);
                intent.putExtra("colleague_felix_id", colleague.id);
                markActivityAsPerformed();
                // onActivityResult does nothing for request code 13 beyond its pendingShareProfile
                // check.
                startActivityForResult(intent, 13);
            }
            return true;
        });
        popup.show();
    }

    @Override
    public void onClick(View view) {
        // The two header buttons are told apart by an Integer view tag equal to the resource id
        // they were added with; any other click goes to the base class.
        if (view.getId() == R.id.image_action_btn && view.getTag() instanceof Integer
                && (Integer) view.getTag() == R.drawable.feed_filter) {
            showWallFilter(view);
            return;
        }
        if (view.getId() == R.id.image_action_btn && view.getTag() instanceof Integer
                && (Integer) view.getTag() == R.string.far_fa_pencil_alt) {
            ColleagueInfoFragment info = visible(ColleagueInfoFragment.TAG, ColleagueInfoFragment.class);
            if (info != null)
                info.setEditMode();
            return;
        }
        super.onClick(view);
    }

    private void showWallFilter(View anchor) {
        String[] filters = getResources().getStringArray(R.array.colleague_wall_filters);
        PopupMenu popup = new PopupMenu(instance.get(), anchor);
        for (int i = 0; i < filters.length; i++) {
            // Item ids equal the array index, so a chosen id becomes the wallFilterPosition, and
            // the current filter shows checked.
            popup.getMenu().add(0, i, i, filters[i]).setCheckable(true).setChecked(i == wallFilterPosition);
        }
        popup.setOnMenuItemClickListener(item -> {
            // The date-range item does not change the filter by itself: it becomes 3 only when the
            // dialog's OK is pressed, and Cancel keeps the previous filter.
            if (item.getItemId() == 3) {
                showDateRangeDialog();
            } else {
                wallFilterPosition = item.getItemId();
                refreshWall();
            }
            return true;
        });
        popup.show();
    }

    private void refreshWall() {
        ColleagueWallFragment wall = visible(ColleagueWallFragment.TAG, ColleagueWallFragment.class);
        if (wall != null)
            wall.onRefresh();
    }

    /** Asks for the "from" and "to" dates of the wall's date range; OK needs both. */
    private void showDateRangeDialog() {
        final View view = LayoutInflater.from(instance.get()).inflate(R.layout.colleague_date_filter_dialog, null);
        final TextView fromView = view.findViewById(R.id.from_text_view);
        final TextView toView = view.findViewById(R.id.to_text_view);
        final AlertDialog dialog = new AlertDialog.Builder(instance.get())
                .setTitle(R.string.str_filter)
                .setView(view)
                .setPositiveButton(R.string.ok, (d, which) -> {
                    wallFilterPosition = 3;
                    refreshWall();
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        // Both pickers start at today and pick a date only; each listener is handed the text view
        // it fills.
        fromView.setOnClickListener(v -> new SlideDateTimePicker.Builder(getSupportFragmentManager())
                .setListener(new ColleagueDateTimeListener(instance.get(), fromView))
                .setInitialDate(new Date())
                .setShowDateOnly(true)
                .build().show());
        toView.setOnClickListener(v -> new SlideDateTimePicker.Builder(getSupportFragmentManager())
                .setListener(new ColleagueToDateTimeListener(instance.get(), toView))
                .setInitialDate(new Date())
                .setShowDateOnly(true)
                .build().show());
        // One watcher listens to both fields, so any change to either date re-checks the dialog.
        ColleagueProfileTextWatcher watcher = new ColleagueProfileTextWatcher(instance.get(), dialog, view);
        fromView.addTextChangedListener(watcher);
        toView.addTextChangedListener(watcher);
        dialog.show();
        // AlertDialog creates its buttons only in show, so OK can be disabled only after it; until
        // the watcher enables it, OK is off.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        MResponse response = super.cacheModified(transaction);
        int requestType = transaction.requestType;
        // Only successful, unhandled answers of 111, 426, 437 and 474 swap in the cached
        // colleague; colleague.id is safe to read because onCreate never leaves colleague null.
        if ((requestType == 111 || requestType == 426 || requestType == 437 || requestType == 474) && !response.isHandled && !response.isError) {
            // A profile opened from a link gets its colleague object from the office card answer.
            EngageUser user = MAColleaguesCache.getColleague(colleague.id);
            if (user != null)
                colleague = user;
            // The info card reads the v2 profile answer (474) from handleUI alone.
            if (requestType == 474)
                mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 2));
        }
        // The 598 answer is posted so that handleUI can refresh the learning tab; it still goes on
        // to the tabs below.
        if (requestType == 598 && !response.isHandled)
            mHandler.sendMessage(mHandler.obtainMessage(1, requestType, response.isError ? 4 : 3));
        // The follow answer returns early, so no tab sees it in cacheModified; only handleUI
        // reacts.
        if (requestType == 15 && !response.isHandled) {
            mHandler.sendMessage(mHandler.obtainMessage(1, requestType, response.isError ? 4 : 3));
            return response;
        }
        // Every other transaction is offered to each tab that has a view; the awards tab gets only
        // the transaction, not the response.
        ColleagueInfoFragment info = visible(ColleagueInfoFragment.TAG, ColleagueInfoFragment.class);
        if (info != null)
            info.cacheModified(transaction, response);
        ColleagueWallFragment wall = visible(ColleagueWallFragment.TAG, ColleagueWallFragment.class);
        if (wall != null)
            wall.cacheModified(transaction, response);
        ColleagueAwardsListViewFragment awards = visible(ColleagueAwardsListViewFragment.TAG, ColleagueAwardsListViewFragment.class);
        if (awards != null)
            awards.cacheModified(transaction);
        return response;
    }

    @Override
    public void handleUI(Message msg) {
        if (msg.what == 1 && msg.arg1 == 15) {
            // Follow or unfollow answered: on failure the flag goes back.
            if (msg.arg2 == 4 && colleague != null) {
                // On failure the flag flips back and the list follows: for example, an optimistic
                // "Y" becomes "N" and the colleague is removed. The icon is redrawn on success and
                // failure alike.
                colleague.IAmFollowing = "Y".equals(colleague.IAmFollowing) ? "N" : "Y";
                if (!"Y".equals(colleague.IAmFollowing))
                    MAColleaguesCache.colleaguesList.remove(colleague);
                else if (!MAColleaguesCache.colleaguesList.contains(colleague))
                    MAColleaguesCache.colleaguesList.add(colleague);
            }
            ColleagueInfoFragment info = visible(ColleagueInfoFragment.TAG, ColleagueInfoFragment.class);
            if (info != null)
                info.updateFollowIcon(false);
            return;
        }
        if (msg.what == 1) {
            // Badges refresh only after the 111, 426 and 437 answers, not after 474.
            if (msg.arg1 == 111 || msg.arg1 == 426 || msg.arg1 == 437) {
                BadgesListViewFragment badges = visible(BadgesListViewFragment.TAG, BadgesListViewFragment.class);
                if (badges != null)
                    badges.refreshBadges();
            }
            // Every what 1 message goes to the info, wall and awards tabs that have a view; the
            // learning tab only refreshes for 598.
            ColleagueInfoFragment info = visible(ColleagueInfoFragment.TAG, ColleagueInfoFragment.class);
            if (info != null)
                info.handleUI(msg);
            ColleagueWallFragment wall = visible(ColleagueWallFragment.TAG, ColleagueWallFragment.class);
            if (wall != null)
                wall.handleUI(msg);
            ColleagueAwardsListViewFragment awards = visible(ColleagueAwardsListViewFragment.TAG, ColleagueAwardsListViewFragment.class);
            if (awards != null)
                awards.handleUI(msg);
            ColleagueLearnFragment learn = visible(LEARN_TAG, ColleagueLearnFragment.class);
            if (msg.arg1 == 598 && learn != null)
                learn.refreshLearn();
            return;
        }
        // Messages other than what 1 fall through to the base class.
        super.handleUI(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The info card starts the status (300) and edit (1515) screens through this activity.
        if (requestCode == 300 || requestCode == 1515) {
            ColleagueInfoFragment info = visible(ColleagueInfoFragment.TAG, ColleagueInfoFragment.class);
            if (info != null)
                info.onActivityResult(requestCode, resultCode, data);
        }
        // The flag is cleared on any returning result, whatever its request or result code, and
        // the wall is redrawn once.
        if (pendingShareProfile) {
            pendingShareProfile = false;
            updateWallTabDetails();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the profile with the same flag the other exits set.
        if (item.getItemId() == android.R.id.home) {
            isActivityPerformed = true;
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
