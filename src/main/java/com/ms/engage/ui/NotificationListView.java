package com.ms.engage.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageNotification;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.util.ArrayList;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * All notifications, in an "all" and an "unread" tab ("filter" extra "unread" opens the latter).
 * Older notifications load on scrolling; the header shows how many are unread.
 */
public class NotificationListView extends EngageBaseActivity {

    private MAToolBar headerBar;
    private ViewPager viewPager;
    private final ArrayList<NotificationsPage> pages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_list_view);
        headerBar = new MAToolBar(this, (Toolbar) findViewById(R.id.headerBar));
        pages.add(NotificationsPage.newInstance(false));
        pages.add(NotificationsPage.newInstance(true));
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.str_all_notifications : R.string.str_unread);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new NotificationPageChangeListener(this));
        if ("unread".equals(getIntent().getStringExtra("filter")))
            viewPager.setCurrentItem(1);
        refereshUnreadCount();
        if (Cache.notificationsList.isEmpty())
            RequestUtility.sendNotificationsRequest(this, 0, this);
    }

    public Fragment getCurrentFragment() {
        return viewPager == null || pages.isEmpty() ? null : pages.get(viewPager.getCurrentItem());
    }

    /** Title with the number of unread notifications. */
    public void refereshUnreadCount() {
        int unread = 0;
        for (EngageNotification notification : Cache.notificationsList) {
            if (!notification.isRead)
                unread++;
        }
        String title = getString(R.string.str_notifications) + (unread > 0 ? " (" + unread + ")" : "");
        headerBar.setActivityName(title, this, true);
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        MResponse response = super.cacheModified(transaction);
        if (!response.isHandled) {
            if (response.isError && response.errorString != null && response.errorString.trim().length() > 0)
                mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, response.errorString));
            mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, response.isError ? 4 : 3));
        }
        return response;
    }

    @Override
    public void handleUI(Message msg) {
        if (msg.what == 1) {
            for (NotificationsPage page : pages)
                page.buildList();
            refereshUnreadCount();
            return;
        }
        super.handleUI(msg);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            isActivityPerformed = true;
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** One tab: all notifications, or only the unread ones. */
    public static class NotificationsPage extends Fragment implements OnLoadMoreListener {

        private NotificationsRecyclerAdapter adapter;
        private boolean unreadOnly;
        private boolean loading;

        static NotificationsPage newInstance(boolean unreadOnly) {
            NotificationsPage page = new NotificationsPage();
            Bundle args = new Bundle();
            args.putBoolean("unreadOnly", unreadOnly);
            page.setArguments(args);
            return page;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            unreadOnly = getArguments() != null && getArguments().getBoolean("unreadOnly");
            View view = inflater.inflate(R.layout.notification_list_page, container, false);
            EmptyRecyclerView list = view.findViewById(R.id.notificationsList);
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.setEmptyView(view.findViewById(R.id.emptyLabel));
            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            buildList();
        }

        void buildList() {
            loading = false;
            if (getView() == null)
                return;
            ArrayList<EngageNotification> shown = new ArrayList<>();
            shown.addAll(Cache.specialNotificationsList);
            for (EngageNotification notification : Cache.notificationsList) {
                if (!unreadOnly || !notification.isRead)
                    shown.add(notification);
            }
            EmptyRecyclerView list = getView().findViewById(R.id.notificationsList);
            if (adapter == null) {
                adapter = new NotificationsRecyclerAdapter(getActivity(), getContext(), shown, this, list);
                list.setAdapter(adapter);
            } else {
                adapter.setData(shown);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onLoadMore() {
            if (!loading && getActivity() instanceof NotificationListView) {
                loading = true;
                NotificationListView host = (NotificationListView) getActivity();
                RequestUtility.sendNotificationsRequest(host, Cache.notificationsList.size(), host);
            }
        }
    }
}
