/*
 * Hosts the documents screen: a three-page pager whose pages all extend BaseDocsFragment, plus a
 * search container that hides the pager while the header search is open. Clicks, search callbacks
 * and request results all come to the activity. It routes them through getCurrentFragment, which
 * picks the search fragment while its container is visible and otherwise the pager's current page.
 * A request's result reaches the UI in two steps: cacheModified gets the finished transaction and
 * posts a message on mHandler, then handleUI redraws either the search results or the visible
 * page. The chosen tab index is saved on every tab selection and restored in onCreate.
 */
package com.ms.engage.ui.docs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.RecentCache;
import com.ms.engage.R;
import com.ms.engage.callback.SearchBarListener;
import com.ms.engage.ui.DocsListActivity;
import com.ms.engage.ui.EngageBaseActivity;
import com.ms.engage.ui.ProgressDialogHandler;
import com.ms.engage.ui.RecentItemClick;
import com.ms.engage.ui.SearchDocsFragment;
import com.ms.engage.ui.TeamBaseView;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.NonSwipeableViewPager;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Documents screen: tabs of recently opened, pinned and offline (saved on the device) files, a
 * search over all files, and a header action that opens the folder browser (DocsListActivity).
 * The tabs send their requests with this activity as listener; the answers go back to the tab on
 * screen. The chosen tab is kept under "docs_filter".
 */
public class DocsListView extends EngageBaseActivity implements View.OnClickListener, SearchBarListener, RecentItemClick {

    /**
     * Weak handle to this activity, set first in onCreate and passed wherever the toolbar, theme
     * or request helpers need a context or listener.
     */
    private WeakReference<DocsListView> instance;
    private MAToolBar headerBar;
    private SharedPreferences mPrefs;
    private TeamBaseView.ViewPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate; every later instance.get() in this class depends on it
        // being set.
        instance = new WeakReference<>(this);
        super.onCreate(savedInstanceState);
        setMenuDrawer(R.layout.docs_list_view);
        mPrefs = PulsePreferencesUtility.INSTANCE.get(this);
        // A launch that carries extras goes to the base class's pending-intent routing before the
        // header and pager are built.
        if (getIntent() != null && getIntent().getExtras() != null)
            openScreenFromPendingIntent(getIntent());

        headerBar = new MAToolBar(instance.get(), (Toolbar) findViewById(R.id.headerBar));
        updateHeaderBar();
        headerBar.setSearchBar(instance.get());

        pagerAdapter = new TeamBaseView.ViewPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(RecentlyAccessDocsFragment.Companion.getInstance(), getString(R.string.str_recent));
        pagerAdapter.addFragment(PinnedDocsFragment.Companion.getInstance(), getString(R.string.str_my_pinned));
        pagerAdapter.addFragment(OfflineDocsFragment.Companion.getInstance(), getString(R.string.presence_offline));
        NonSwipeableViewPager viewPager = findViewById(R.id.viewpager);
        // The limit equals the page count (three), so no page is destroyed while the user moves
        // between tabs.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabs);
        MAThemeUtil.INSTANCE.setTabLayoutColor(instance.get(), tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        // The saved index is range-checked before use. An out-of-range value, such as 5 with three
        // tabs, is ignored and the pager stays on its first page.
        int position = mPrefs.getInt("docs_filter", 0);
        if (position >= 0 && position < pagerAdapter.getCount())
            viewPager.setCurrentItem(position);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only changes of selection are saved; reselecting the current tab goes to
                // onTabReselected, which does nothing.
                mPrefs.edit().putInt("docs_filter", tab.getPosition()).apply();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    public void updateHeaderBar() {
        // Cleared first because this also runs when search closes, so each call rebuilds the
        // header from the start rather than adding to it.
        headerBar.removeAllActionViews();
        headerBar.setActivityName(ConfigurationCache.FilesLabel, instance.get(), false, false, true);
        headerBar.setWhatsNewIcon(instance.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
        // onClick recognises this button as an image_action_btn view whose Integer tag equals this
        // drawable id.
        headerBar.setTextAwesomeButtonAction(R.drawable.hollow_files_folder, R.string.far_fa_file, instance.get());
    }

    /** Text of the header search; empty when not searching. */
    public String getSearchQuery() {
        return headerBar.searchQuery();
    }

    private boolean isSearchOpen() {
        // Search mode is read from the container's visibility alone, which isSearchUIEnable
        // toggles together with the tabs and pager.
        return findViewById(R.id.docsContainer).getVisibility() == View.VISIBLE;
    }

    private SearchDocsFragment getSearchFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(SearchDocsFragment.TAG);
        // A fragment that is registered but has no view counts as absent, so callers never push
        // data into a layout that does not exist.
        return fragment != null && fragment.getView() != null ? (SearchDocsFragment) fragment : null;
    }

    /** The tab on screen, or the search results while searching. */
    public BaseDocsFragment getCurrentFragment() {
        // While searching, the search fragment is preferred; if it has no view, the pager's
        // current page is returned instead.
        if (isSearchOpen()) {
            SearchDocsFragment search = getSearchFragment();
            if (search != null)
                return search;
        }
        if (pagerAdapter == null)
            return null;
        NonSwipeableViewPager viewPager = findViewById(R.id.viewpager);
        // The cast relies on every page added in onCreate extending BaseDocsFragment.
        return (BaseDocsFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        BaseDocsFragment fragment = getCurrentFragment();
        // Row and overflow clicks carry the item's position as an Integer tag, and the visible
        // fragment resolves that position against its own list.
        if (id == R.id.feeds_list_item_id && view.getTag() instanceof Integer) {
            if (fragment != null)
                fragment.onItemClick((Integer) view.getTag());
            return;
        }
        if (id == R.id.more_action && view.getTag() instanceof Integer) {
            if (fragment != null)
                fragment.recyclerViewLongListener((Integer) view.getTag());
            return;
        }
        if (id == R.id.image_action_btn && view.getTag() instanceof Integer && (Integer) view.getTag() == R.drawable.hollow_files_folder) {
            Intent intent = new Intent(instance.get(), DocsListActivity.class);
            // Opens the folder browser at folder id "0", the same key cacheModified uses to fetch
            // the MFolder from DocsCache.masterDocsList.
            intent.putExtra("intentDocId", "0");
            // Set before leaving, as onBackPressed also does, for the base activity's own
            // handling.
            isActivityPerformed = true;
            startActivity(intent);
            return;
        }
        super.onClick(view);
    }

    @Override
    public String getHintText() {
        return getString(R.string.str_search_in) + " " + ConfigurationCache.FilesLabel;
    }

    @Override
    public void isSearchUIEnable(boolean isEnable) {
        FrameLayout container = findViewById(R.id.docsContainer);
        if (isEnable) {
            // Reuses the instance already registered under SearchDocsFragment.TAG; a new one is
            // created only when none is found.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(SearchDocsFragment.TAG);
            if (fragment == null)
                fragment = new SearchDocsFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.docsContainer, fragment, SearchDocsFragment.TAG).commit();
            findViewById(R.id.tabs).setVisibility(View.GONE);
            findViewById(R.id.viewpager).setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
            findViewById(R.id.tabs).setVisibility(View.VISIBLE);
            findViewById(R.id.viewpager).setVisibility(View.VISIBLE);
            updateHeaderBar();
            // On leaving search, the visible tab reloads its list with setListData(false); results
            // that arrive through handleUI use true instead.
            BaseDocsFragment fragment = getCurrentFragment();
            if (fragment != null && fragment.getView() != null)
                fragment.setListData(false);
        }
    }

    @Override
    public void filterQuery(String searchQuery) {
        SearchDocsFragment search = getSearchFragment();
        if (search != null)
            search.doFilter(searchQuery);
    }

    @Override
    public void searchOnServer(String query) {
        // The query goes into the recent search hints before the request is sent, so it is kept
        // even if the request fails.
        RecentCache.INSTANCE.getRecentlySearchHints().add(query);
        SearchDocsFragment search = getSearchFragment();
        if (search != null)
            search.setServerSearchingHint();
        // Request type 379 marks this search, and cacheModified and handleUI recognise the answer
        // by that number. The activity is passed as both context and listener.
        RequestUtility.searchAdvancedDocsRequest(instance.get(), 379, query, instance.get(), "0", false);
    }

    @Override
    public void searchItem(String searchKey) {
        // Picking a recent item fills the search field and runs the server search straight away.
        headerBar.setSearchQuery(searchKey);
        searchOnServer(searchKey);
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        // Transactions the base class has handled are returned untouched; only the rest are
        // processed here.
        MResponse response = super.cacheModified(transaction);
        if (!response.isHandled) {
            int requestType = transaction.requestType;
            if (requestType == 368)
                ProgressDialogHandler.dismiss(instance.get(), "1");
            // A non-blank error text is posted as a separate message with what = -1 for the base
            // handleUI; whitespace-only text is dropped.
            if (response.isError && response.errorString != null && response.errorString.trim().length() > 0)
                mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, response.errorString));
            Object extra = null;
            // The search string sent with request 379 is read back from extraInfo, so handleUI can
            // discard answers to an older query.
            if (requestType == 379 && transaction.extraInfo instanceof HashMap)
                extra = ((HashMap) transaction.extraInfo).get("searchString");
            if (requestType == 379 && !response.isError) {
                // On success the search list is emptied and rebuilt from the response against the
                // MFolder stored under "0". A failed search leaves the previous entries in
                // DocsCache.searchDocsList.
                DocsCache.searchDocsList.clear();
                DocsCache.getInstance().handleAddFilesAndFolderstoSearchList((MFolder) DocsCache.masterDocsList.get("0"), transaction.mResponse.response, false);
            }
            // Every unhandled transaction ends in one message: what = 1, arg1 = the request type,
            // arg2 = 3 on success or 4 on error, and obj = the search string (null unless the
            // request was 379).
            mHandler.sendMessage(mHandler.obtainMessage(1, requestType, response.isError ? 4 : 3, extra));
        }
        return response;
    }

    @Override
    public void handleUI(Message msg) {
        if (msg.what == 1) {
            if (msg.arg1 == 379) {
                SearchDocsFragment search = getSearchFragment();
                // Results are shown only for a successful search whose string equals the header
                // text, ignoring case. For example, an answer for "report" that arrives after the
                // user typed "reports" is ignored.
                if (search != null && msg.arg2 == 3 && msg.obj != null && msg.obj.toString().equalsIgnoreCase(getSearchQuery()))
                    search.setServerData(msg.obj.toString());
                return;
            }
            // Folder pages (382 and the like), deletes (368) and the offline load (-187) are drawn
            // by the tab on screen from the cache; a failed request shows what the cache holds
            // rather than asking again.
            BaseDocsFragment fragment = getCurrentFragment();
            if (fragment != null && fragment.getView() != null) {
                fragment.setListData(true);
            }
            return;
        }
        super.handleUI(msg);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While searching, the toolbar's up action only closes the search; the base handling runs
        // only when the tabs are showing.
        if (isSearchOpen()) {
            headerBar.cancelSearchView();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back likewise closes an open search first and leaves the screen only from the tabs.
        if (isSearchOpen()) {
            headerBar.cancelSearchView();
            return;
        }
        isActivityPerformed = true;
        super.onBackPressed();
    }
}
