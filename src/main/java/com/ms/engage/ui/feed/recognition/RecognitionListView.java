/*
 * Hosts the recognition screen as a two-tab pager, with the awards feed at index 0 and the
 * leaderboard at index 1, plus a search mode that swaps the tabs for a SearchCommonFragment. Cache
 * updates and UI messages arrive at the activity and are routed to one of the two pages by request
 * code, so the page order set up in onCreate must stay fixed. The selected tab is written to
 * preferences on destroy or back and read again on the next create, unless the intent's header_pos
 * overrides it.
 */
package com.ms.engage.ui.feed.recognition;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.RecentCache;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.SearchBarListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.EngageBaseActivity;
import com.ms.engage.ui.LeaderboardParentFragment;
import com.ms.engage.ui.RecentItemClick;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.feed.search.SearchCommonFragment;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import app.text.CommonHelpers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

import org.jetbrains.annotations.NotNull;

public class RecognitionListView extends EngageBaseActivity implements View.OnClickListener,IUpdateFeedCountListener, IPushNotifier,OnComposeActionTouch, SearchBarListener,RecentItemClick{
	
	private WeakReference<RecognitionListView> activityRef;
	private static final String TAG20= RecognitionListView.class.getSimpleName();
	
	private ViewPager viewPager;
	/**
	 * Stays null when onCreate takes the early path with no running PushService; each routing
	 * method checks it before touching the pages.
	 */
	RecognitionPagerAdapter pagerAdapter;
	private SharedPreferences preferences;
	public String landingPage;
	
	public static final int AWARDS = 0;
	public boolean isUpdating;
	/**
	 * Set by makeActivityPerfromed and cleared in onResume and onServiceStartCompleted; while set,
	 * onPause does not mark isActivityPerformed itself.
	 */
	public boolean isKeyPressed =  false;
	/**
	 * Filled by updateUniversalComposeOptions; an empty list keeps the compose button hidden.
	 */
	private ArrayList<String> composeShareActions;
	protected int currentHeader = 0;
	public MAToolBar headerBar;
	public int selectedFilterPosition;
	

	/**
	 * Turning search on puts a new SearchCommonFragment in recognitionContainer under the tag
	 * SearchCommonFragment, which searchOnServer and filterQuery look up, and hides the tabs,
	 * pager, compose button, search bar and bottom navigation. Turning it off hides the container
	 * but does not remove the fragment.
	 */
	@Override
	public void isSearchUIEnable(boolean status) {

		if (status) {
			findViewById(R.id.recognitionContainer).setVisibility(View.VISIBLE);
			FragmentManager fragmentManager=getSupportFragmentManager();
			if (fragmentManager != null) {
				Fragment fragment = new SearchCommonFragment();
				fragmentManager.beginTransaction().replace(R.id.recognitionContainer, fragment, "SearchCommonFragment").commitAllowingStateLoss();
			}
			findViewById(R.id.tabs).setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
			findViewById(R.id.compose_btn).setVisibility(View.GONE);
			findViewById(R.id.searchBarToolBar).setVisibility(View.GONE);
			findViewById(R.id.bottomNavigation).setVisibility(View.GONE);
		} else {
			headerBar.hideSearchIcon();
			findViewById(R.id.recognitionContainer).setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
			findViewById(R.id.tabs).setVisibility(View.VISIBLE);
			findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
			findViewById(R.id.bottomNavigation).setVisibility(View.VISIBLE);
			findViewById(R.id.searchBarToolBar).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Called when the activity is first created.
	 * */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// With no PushService only openScreenFromPendingIntent runs, so no layout is set and
		// pagerAdapter, viewPager and headerBar stay null. Otherwise the layout goes into the menu
		// drawer when bottom navigation is on or the screen came from side navigation.
		super.onCreate(savedInstanceState);
		activityRef=new WeakReference<RecognitionListView>(this);
		Intent intent=getIntent();
		Log.d(TAG20, "onCreate:");

		preferences = PulsePreferencesUtility.INSTANCE.get(activityRef.get()) ;
		landingPage=preferences.getString("domain_landing_page","D");
		currentHeader = preferences.getInt("RECOGNITION_SELECTED_POS", 0);
		
		if(PushService.getPushService() == null)
		{
			openScreenFromPendingIntent(intent);
		}
		else
		{
			if(BaseActivity.isBottomNavigationOn || getIntent().hasExtra("from_side_navigation"))
				super.setMenuDrawer(R.layout.recognition_view);
			else
				setContentView(R.layout.recognition_view);

			
			Bundle bundle = intent.getExtras();

			// With no extras the screen is marked performed and finish is called, but finish does
			// not return, so the rest of setup still runs on this instance.
			if (bundle != null) {
				openScreenFromPendingIntent(intent);
			}
			else
			{
				makeActivityPerfromed();
				finish();
			}
			
			if (bundle != null && bundle.containsKey("header_pos")) {
				currentHeader = bundle.getInt("header_pos");
			}
			

			// Must run before the compose button check below, which reads composeShareActions.
			updateUniversalComposeOptions();
			
			CollapsingToolbarLayout searchBar = (CollapsingToolbarLayout) findViewById(R.id.searchBarToolBar);
			searchBar.setVisibility(View.VISIBLE);
			MAThemeUtil.INSTANCE.setViewThemeDarkBackground(searchBar);
			
			MAThemeUtil.INSTANCE.setSearchBtnTheme(findViewById(R.id.searchContainer));
			
			// headerBar is assigned a few lines later, so the check happens at click time.
			findViewById(R.id.filter_edit_text).setOnClickListener(v -> {
				if (headerBar != null)
					headerBar.activateSearch();
			});
			Toolbar toolbar = findViewById(R.id.headerBar);

			headerBar = new MAToolBar(activityRef.get(), toolbar);
			headerBar.setSearchBar(this);
			headerBar.removeAllActionViews();
			headerBar.setActivityName(ConfigurationCache.RecognitionLabel, activityRef.get(), false, false, true);
			headerBar.setWhatsNewIcon(activityRef.get(), Cache.allUnreadNotifyCount,
					MAConversationCache.getInstance().convUnreadCount);

			if (this.getParent() != null)
				this.getSupportActionBar().hide();

			viewPager = findViewById(R.id.viewpager);
			viewPager.setOffscreenPageLimit(1);
			TabLayout tabLayout = findViewById(R.id.tabs);
			MAThemeUtil.INSTANCE.setTabLayoutColor(activityRef.get(), tabLayout);
			tabLayout.setupWithViewPager(viewPager);

			pagerAdapter = new RecognitionPagerAdapter(getSupportFragmentManager());
			Fragment fragment = null;
			Bundle args = new Bundle();
			// Page order fixes the indices used by handleUI and cacheModified: awards feed at 0,
			// matching AWARDS, and leaderboard at 1.
			fragment = new RecognitionFeedListViewFragment();
			fragment.setArguments(args);
			pagerAdapter.addFragment(fragment,getString(R.string.str_awards));
			
			fragment =  new LeaderboardParentFragment();
			fragment.setArguments(args);
			pagerAdapter.addFragment(fragment,getString(R.string.str_leaderboard));
			
			viewPager.setAdapter(pagerAdapter);
			viewPager.addOnPageChangeListener(new RecognitionPageChangeListener(this));
			viewPager.setCurrentItem(currentHeader);

			View composeBtn = findViewById(R.id.compose_btn);

			// Shown only when opened from side navigation and at least one share action exists.
			if (getIntent().hasExtra("from_side_navigation") && composeShareActions != null && !composeShareActions.isEmpty()) {
				composeBtn.setVisibility(View.VISIBLE);
				Utility.setComposeBtnColor(activityRef.get(),composeBtn);
				composeBtn.setOnTouchListener(activityRef.get());
			} else
				composeBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Saves the current tab index to RECOGNITION_SELECTED_POS, which onCreate reads next time;
	 * apply writes asynchronously. Skipped when pagerAdapter is null, which also means viewPager
	 * was never set.
	 */
	private void restoreRecentModels() {
		if (pagerAdapter != null) {
			SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).edit();
			editor.putInt("RECOGNITION_SELECTED_POS", viewPager.getCurrentItem()) ;
			editor.apply();
		}
	}
	
	
	/**
	 * Sets both isKeyPressed and the inherited isActivityPerformed flag; called before leaving via
	 * back, home, or a start without extras.
	 */
	public void makeActivityPerfromed() {
		isKeyPressed  = true;
		isActivityPerformed = true;
	}

	
	@Override
	public void onServiceStartCompleted() {
		super.onServiceStartCompleted();
		
		isKeyPressed = false;
	}

	/**
	 * Posts what 2 with both args -133; this class's handleUI override acts only on what 1.
	 */
	@Override
	public void updateCounts() {

		Message msg = mHandler.obtainMessage(2);
		msg.arg1 = -133;
		msg.arg2 = -133;

		mHandler.sendMessage(msg);

	}


	/**
	 * Only push types 1, 3 and 5 refresh the notification list; a null or empty map, a missing
	 * pushType key or any other type is ignored. Example: pushType 3 calls
	 * updateNotificationList(3).
	 */
	@Override
	public void gotPush(HashMap parameters) {

		CommonHelpers.logWithValue("gotPush - begin -", parameters, TAG20);

		if (parameters != null && parameters.size() > 0 && parameters.containsKey("pushType")) {

			int pushType = (Integer) parameters.get("pushType");
			if (pushType == 1 || pushType == 3
					|| pushType == 5) {
				updateNotificationList(pushType);
			} 
		}
	}

	@Override
	public void updateWhatsNewChats() {
	}
	
	/**
	 * Drops the IM and feed count listeners added in onStart and onResume; isActivityPerformed is
	 * set here only when isKeyPressed is false and a parent activity exists.
	 */
	@Override
	protected void onPause() {
		PushService pushService = PushService.getPushService();
		if (pushService != null) {
			pushService.setGotIMListener(null);
		}
		
		if (!isKeyPressed && getParent() != null) {
			isActivityPerformed = true;
		}
		
		unRegisterFeedCountListener();
		super.onPause();

	}
	
	/**
	 * isKeyPressed is cleared before super.onResume so a later pause can mark the screen again. An
	 * ACTION_SEARCH intent hides the large progress view, and the app bar is expanded on every
	 * resume.
	 */
	@Override
	protected void onResume() {
		isKeyPressed  = false;
		super.onResume();

		if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
		} else if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
			findViewById(R.id.progress_large).setVisibility(View.GONE);

		}
		registerFeedCountListener(activityRef.get());
		expandTabLayout();

	}
	
	/**
	 * Both this and handleUIinParent call the inherited handleUI directly, skipping this class's
	 * routing of what 1 messages to the pages.
	 */
	public void superHandleUI(Message msg)
	{
		super.handleUI(msg);
	}

	public void handleUIinParent(Message msg)
	{
		super.handleUI(msg);
	}
	
	public void expandTabLayout() {
		if (findViewById(R.id.appBar) != null)
			((AppBarLayout) findViewById(R.id.appBar)).setExpanded(true, true);
	}

	/**
	 * The award action opens ShareScreen with the give-an-award label as FILTER_STRING;
	 * sort_action only logs; any other view goes to the base handler.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.image_action_btn) {
			Intent createIdea = new Intent(activityRef.get(),ShareScreen.class);
			createIdea.putExtra("FILTER_STRING", getString((R.string.str_give_an_award)));
			isActivityPerformed = true;
			startActivity(createIdea);
		} else if (id == R.id.sort_action) {
			Log.e(TAG20, "sort ideas");
		} else {
			super.onClick(view);
		}
	}

	/**
	 * Loads Recognition share actions with the flag false; an empty result hides the compose
	 * button at once.
	 */
	public void updateUniversalComposeOptions(){
		String []items = Utility.getAppsRelatedShareActions(activityRef.get(), "Recognition", false);
		composeShareActions = new ArrayList<String>(Arrays.asList(items));
		if (composeShareActions.isEmpty())
			findViewById(R.id.compose_btn).setVisibility(View.GONE);
	}
	
	/**
	 * Touches on other views go to the base handler and are always consumed. For the compose
	 * button, press starts an animation from 1.0 to 0.5, release opens the compose dialog when
	 * CommonHelpers.animateViewId returns compose_btn, and cancel animates from 0.5 back to 1.0.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (view.getId() != R.id.compose_btn) {
			super.onTouch(view, event);
			return true;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				view.startAnimation(UiUtility.getAnimation(1.0f, 0.5f));
				break;
			case MotionEvent.ACTION_UP:
				// open the compose dialog once the press animation reports the compose button
				switch (CommonHelpers.animateViewId(1.0f, 0.5f, view)) {
					case R.id.compose_btn:
						Utility.openComposeDialog(activityRef.get(), composeShareActions).show();
						break;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				view.startAnimation(UiUtility.getAnimation(0.5f, 1.0f));
				break;
		}
		return true;
	}

	/**
	 * Same lookup as updateUniversalComposeOptions but with the flag true; the list is built fresh
	 * each call and not stored.
	 */
	@Override
	public void onMoreClick() {
		String[] items = Utility.getAppsRelatedShareActions(activityRef.get(), "Recognition", true);
		ArrayList<String> composeList = new ArrayList<String>(Arrays.asList(items));
		Utility.openComposeDialog(activityRef.get(), composeList).show();
	}

	/**
	 * Only Home is handled, after marking the screen performed; every other item is consumed with
	 * true and does nothing.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			makeActivityPerfromed();
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Uses alpha rather than visibility, so the button keeps its place in the layout.
	 */
	@Override
	public void hideComposeBtn(){
		findViewById(R.id.compose_btn).setAlpha(0);
	}
	
	@Override
	public void showComposeBtn(){
		findViewById(R.id.compose_btn).setAlpha(1);
	}

	/**
	 * Registration happens only while PushService.isRunning; the feed count listener is registered
	 * even if getPushService returns null.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (PushService.isRunning ) {
			PushService pushService = PushService.getPushService();
			if (pushService != null) {
				pushService.registerPushNotifier(activityRef.get());
				pushService.setGotIMListener(activityRef.get());
			}
			registerFeedCountListener(activityRef.get());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		PushService pushService = PushService.getPushService() ; 
		if (pushService != null) {
			pushService.unRegisterPushNotifier(activityRef.get());
			unRegisterFeedCountListener();
		}
	}
	
	@Override
	public void onDestroy() {
		Log.d(TAG20, "onDestroy() - begin" + this);
		restoreRecentModels();
		super.onDestroy();
	}

	/**
	 * Joins str_search_in, a space and the configured plural name, writes it as the filter field's
	 * text rather than its hint, and returns it.
	 */
	@Override
	@NotNull
	public String getHintText() {
		String hintString = getString(R.string.str_search_in) + " " + ConfigurationCache.RecognitionPluralName;
		TextView textView = findViewById(R.id.filter_edit_text);
		textView.setText(hintString);
		return hintString;
	}

	/**
	 * Forwards a long press to the current page only when it is visible and a
	 * BaseRecognitionFeedListFragment; other page types ignore it.
	 */
	public void onLongRecyclerItem(View view, int position) {
		if (getSupportFragmentManager() != null) {
			if (pagerAdapter != null) {
				Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
				if(fragment != null && fragment.isVisible() && fragment instanceof BaseRecognitionFeedListFragment) {
					BaseRecognitionFeedListFragment feedListFragment = (BaseRecognitionFeedListFragment) fragment;
					feedListFragment.onLongRecyclerItem(view, position);
				}
			}
		}
	}

	/**
	 * arg1 of 479, 480, 88 or 99 picks index 0, any other value index 1, and the page gets the
	 * message only while visible. Example: arg1 480 reaches the awards feed if on screen, arg1 5
	 * the leaderboard. Other what values are ignored.
	 */
	@Override
	public void handleUI(Message msg) {
		if (msg.what == 1) {
			if (getSupportFragmentManager() != null) {
				if (pagerAdapter != null) {
					int index = 1;
					switch (msg.arg1) {
						case 479:
						case 480:
						case 88:
						case 99:
							index = 0;
							break;
					}
					Fragment fragment = pagerAdapter.getItem(index);
					if (fragment != null && fragment.isVisible()) {
						if (fragment instanceof BaseRecognitionFeedListFragment) {
							BaseRecognitionFeedListFragment feedListFragment = (BaseRecognitionFeedListFragment) fragment;
							feedListFragment.handleUI(msg);
						} else {
							LeaderboardParentFragment leaderboardParentFragment = (LeaderboardParentFragment) fragment;
							leaderboardParentFragment.handleUI(msg);
						}
					}
				}
			}
		}
	}

	/**
	 * The base cacheModified always runs first; the page is picked by requestType with the same
	 * codes as handleUI but without a visibility check, and its response replaces the base one,
	 * which is returned only when no page is found.
	 */
	@Override
	public MResponse cacheModified(MTransaction msg) {
		MResponse updateMessage= super.cacheModified(msg);
		
		if (getSupportFragmentManager() != null) {
			if (pagerAdapter != null) {
				RecognitionPagerAdapter adapter = pagerAdapter;
				int index = 1;
				switch (msg.requestType) {
					case 479:
					case 480:
					case 88:
					case 99:
						index = 0;
						break;
				}
				Fragment fragment = adapter.getItem(index);
				if (fragment != null) {
					if (fragment instanceof BaseRecognitionFeedListFragment) {
						BaseRecognitionFeedListFragment feedListFragment = (BaseRecognitionFeedListFragment) fragment;
						return feedListFragment.cacheModified(msg);
					} else {
						LeaderboardParentFragment leaderboardParentFragment = (LeaderboardParentFragment) fragment;
						return leaderboardParentFragment.cacheModified(msg);

					}
				}
			}
		}
		
		return updateMessage;
	}
	

	@Override
	public void UIStale(int status) {

	}

	/**
	 * Back is first forwarded to any parent. An open or opening drawer only closes. Otherwise,
	 * unless the landing page is AWARD in any case, the stored landing_page_index becomes the
	 * selected menu entry and active screen, the tab is saved and the screen marked performed;
	 * then the activity finishes. Without a drawer the base handler decides.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.getParent() != null)
				this.getParent().onKeyDown(keyCode, event);

			if (mMenuDrawer != null) {
				int drawerState = mMenuDrawer.getDrawerState();
				// When the drawer is open or opening, Back only closes
				// the drawer.
				if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
					mMenuDrawer.closeMenu();
					return true;
				}

				SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
				String strLandingPage = preferences.getString("domain_landing_page", "D");
				if (!strLandingPage.equalsIgnoreCase("AWARD")) {
					int previousPosition = preferences.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
					MenuDrawer.setSelectedIndex(previousPosition);
					Utility.setActiveScreenPosition(activityRef.get(), previousPosition);

					restoreRecentModels();
					makeActivityPerfromed();
				}
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Calls onResume directly on the current page's fragment; the base refresh runs even when
	 * pagerAdapter is null.
	 */
	@Override
	protected void refreshView() {
		if (getSupportFragmentManager() != null) {
			if (pagerAdapter != null) {
				Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
				if(fragment != null) {
					fragment.onResume();
				}
			}
		}
			super.refreshView();

	}

	@Override
	public void searchItem(@NotNull String query) {
		if (headerBar != null) {
			headerBar.setSearchQuery(query);
			searchOnServer(query);
		}

	}

	/**
	 * Records the query in the recent hints and hides the keyboard; the search itself runs only if
	 * the fragment added by isSearchUIEnable is found.
	 */
	@Override
	public void searchOnServer(@NotNull String query) {
		RecentCache.INSTANCE.getRecentlySearchHints().add(query);
		Utility.hideKeyboard(activityRef.get());

		Fragment fragment = getSupportFragmentManager().findFragmentByTag("SearchCommonFragment");
		if (fragment != null)
			((SearchCommonFragment) fragment).doFilter(query);
	}

	/**
	 * Only a blank query after trim acts, showing recent searches; other queries do nothing here.
	 */
	@Override
	public void filterQuery(@NotNull String query) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("SearchCommonFragment");

		if (fragment != null && query.trim().isEmpty()) {
			((SearchCommonFragment) fragment).attacheRecent();
		}
	}

	/**
	 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the shown page reach RESUMED. fragments and
	 * titles are parallel lists, so addFragment order sets both page index and tab title.
	 */
	private class RecognitionPagerAdapter extends FragmentPagerAdapter {
		private final List<Fragment> fragments = new ArrayList<>();
		private final List<String> titles = new ArrayList<>();

		RecognitionPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		}

		void addFragment(Fragment fragment, String title) {
			fragments.add(fragment);
			titles.add(title);
		}


		@Override
		public int getCount() {
			return fragments.size();
		}
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}
	}
}
