/*
 * Lists who has acknowledged a post and who has not, as two tabs of a ViewPager fed by
 * AckPagerAdapter. onCreate needs a "postID" extra, empties the shared acknowledgement lists in
 * Cache, and wires the toolbar and tabs. Replies to the two list requests (618 and 619) pass from
 * cacheModified through mHandler to handleUI, which hides the toolbar loader, shows any error and
 * tells the matching tab's fragment to redraw from Cache. The not-acknowledged tab title gets its
 * count through onReactionListloaded.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Who has acknowledged a post that asks for acknowledgement, and who has not yet
 * (posts/&lt;id&gt;/audience.json?type=ack|non_acked): one tab each. Extras: "postID" and
 * "isAlertPost".
 */
public class AlertAcknowledgedActivity extends EngageBaseActivity implements OnReactionListLoadedListener {

    /**
     * Request types of the two list requests; handleUI maps 618 to tab 0 and 619 to tab 1.
     */
    private static final int ACKED_LIST = 618;
    private static final int NON_ACKED_LIST = 619;

    private WeakReference<AlertAcknowledgedActivity> instance;
    private MAToolBar headerBar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private String postId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = new WeakReference<>(this);
        setContentView(R.layout.alert_acknowledged_layout);
        postId = getIntent().getStringExtra("postID");
        // Without a post id there is nothing to load, so the screen closes at once.
        if (postId == null) {
            isActivityPerformed = true;
            finish();
            return;
        }
        // Lists of another post must not show while this one loads.
        Cache.alertAcknowledgedList.clear();
        Cache.alertNonAcknowledgedList.clear();
        // Reset together with the lists so a previous post's count does not appear in the tab
        // title.
        Cache.nonAckCount = 0;

        Toolbar toolbar = findViewById(R.id.header_bar);
        headerBar = new MAToolBar(instance.get(), toolbar);
        headerBar.setActivityName(getString(R.string.str_ack_report), instance.get(), true);
        toolbar.setNavigationOnClickListener(v -> handleBack());

        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new AckPagerAdapter(getSupportFragmentManager()));
        tabLayout = findViewById(R.id.tabs);
        MAThemeUtil.INSTANCE.setTabLayoutColor(instance.get(), tabLayout);
        tabLayout.setupWithViewPager(viewPager);
    }

    /** Tab 1 shows how many have not acknowledged yet. */
    @Override
    public void onReactionListloaded(int position, int count) {
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        // Only tab 1 is retitled; e.g. a count of 5 gives "Not acknowledged (5)" in the user's
        // language.
        if (tab != null && position == 1) {
            tab.setText(getString(R.string.str_not_acknowledged) + " (" + count + ")");
        }
    }

    /**
     * Called by ResendAcknowledgedFragment when the resend choices change. This screen does not
     * show that page (the request layer has no resend call), so there is no action to update.
     */
    public void setActionBtnState() {
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        MResponse response = super.cacheModified(transaction);
        if (!response.isHandled && (transaction.requestType == ACKED_LIST || transaction.requestType == NON_ACKED_LIST)) {
            // arg2 carries 4 for an error (obj holds its text) or 3 for success, the same codes
            // handleUI reads.
            mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, response.isError ? 4 : 3,
                    response.isError ? response.errorString : null));
        }
        return response;
    }

    @Override
    public void handleUI(Message msg) {
        if (msg.what == 1 && (msg.arg1 == ACKED_LIST || msg.arg1 == NON_ACKED_LIST)) {
            headerBar.hideProgressLoaderInUI();
            // The error is shown, yet the fragment still redraws from whatever the cache holds.
            if (msg.arg2 == 4 && msg.obj != null) {
                Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
            }
            // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
            // this finds the tab's fragment; if that tab has not been created yet nothing is found
            // and nothing redraws.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + (msg.arg1 == ACKED_LIST ? 0 : 1));
            if (fragment instanceof AcknowledgedFragment) {
                ((AcknowledgedFragment) fragment).setListData(true);
            } else if (fragment instanceof NonAcknowledgedFragment) {
                ((NonAcknowledgedFragment) fragment).setListData(true);
            }
            return;
        }
        // Other messages go to the base class, so they must not end in the branch above.
        super.handleUI(msg);
    }

    private void handleBack() {
        isActivityPerformed = true;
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

    private class AckPagerAdapter extends FragmentPagerAdapter {
        AckPagerAdapter(FragmentManager fm) {
            // Only the visible tab is moved to the resumed state; the other stays started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Position 0 is the acknowledged list, every other position the not-acknowledged list;
            // each gets the post id as "postId".
            Fragment fragment = position == 0 ? new AcknowledgedFragment() : new NonAcknowledgedFragment();
            Bundle args = new Bundle();
            args.putString("postId", postId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.str_acknowledged : R.string.str_not_acknowledged);
        }
    }
}
