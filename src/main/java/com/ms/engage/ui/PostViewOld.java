/*
 * Lists posts or wikis, either for one project looked up in MATeamsCache by the intent's "id"
 * extra or from the global Cache lists, with the kind chosen by the intent's "type" extra held in
 * contentType. Startup runs through onCreate when PushService is already running, or through
 * onServiceStartCompleted, and both reach launchCameraCapture: it shows cached items through
 * storeRecentModels or requests page 1 from the server. Server replies arrive in cacheModified,
 * which forwards them as messages on mHandler so that handleUI redraws the list. The quick-find
 * box filters the shared posts list through PostsAdapter's filter, which also queries the server
 * when three or fewer items match. Binding the footer row calls onLoadMore to fetch the next page,
 * tracked by currentPage and loadingMore.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.GreaterThanElevenHelper;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.RecyclerItemClickListener;

import app.text.CommonHelpers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MModel;

/**
 * Activity that serves as its own refresh, load-more, push and feed-count listener, so the adapter
 * and the push service call back into it directly.
 */
public class PostViewOld extends EngageBaseActivity implements
		View.OnClickListener, IUpdateFeedCountListener, IPushNotifier,
		SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {
	/**
	 * Weak self reference handed to requests, listeners and intents; it is created first in
	 * onCreate because every later setup step reads it.
	 */
	private WeakReference<PostViewOld> activityRef;
	/**
	 * Backing list that PostsAdapter renders and filters; setData clears and refills it, and
	 * publishResults replaces it with a new filtered list.
	 */
	private ArrayList<Post> posts;
	private EmptyRecyclerView postsList;
	/**
	 * Project loaded from MATeamsCache by the "id" extra for types 0 and 1; it stays null for the
	 * global types 2 and 3.
	 */
	private Project project;
	/**
	 * Created on the first refreshAdapter call for every type except 0 and reused after that.
	 */
	private PostsAdapter postsAdapter;
	// 0 project posts, 1 project wikis, 2 posts, 3 wikis
	private int contentType;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * loadingMore blocks repeated onLoadMore requests until cacheModified clears it; isSearchMode
	 * is reset to false on every startup path, so the header shows the normal title.
	 */
	private boolean loadingMore, isSearchMode;
	public MAToolBar headerBar;
	/**
	 * One-based page of the last request: onLoadMore increments it, onRefresh resets it to 1, an
	 * empty page (-131) decrements it, and launchCameraCapture derives it from the cached item
	 * count.
	 */
	private int currentPage = 1;
	/**
	 * Items per page; launchCameraCapture's page arithmetic also uses 20, so the two values must
	 * change together.
	 */
	private int pageSize = 20;
	/**
	 * Share actions offered by the compose dialog; onLoadMore does nothing while this list is
	 * empty.
	 */
	private ArrayList<String> shareActions;
	private ProjectPostRecyclerAdapter projectPostsAdapter;
	/**
	 * Read from the "showHeader" extra; when it is false setupHeader does nothing and headerBar
	 * stays null.
	 */
	private boolean showHeader = true;
	/**
	 * Quick-find box, assigned in setFilterUI; filterWatcher reacts to its edits, and onLoadMore
	 * picks paging or server search by whether it is empty.
	 */
	EditText filterEditText;
	/**
	 * Set by makeActivityPerfromed when this screen starts a navigation itself, cleared in
	 * onResume and checked in onPause.
	 */
	public boolean isKeyPressed = false;
	/**
	 * Last non-empty empty-list message, so a zero-result filter can blank the empty view and
	 * later searches can restore the message.
	 */
	private String emptyText = "";
	/**
	 * Avatar placeholder size in pixels; onCreate replaces the raw 16 with 16dp converted to
	 * pixels.
	 */
	private int placeholderSize = 16;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are built here only when PushService is already running; otherwise
		// onServiceStartCompleted inflates the layout once the service is up.
		super.onCreate(savedInstanceState);
		activityRef = new WeakReference<PostViewOld>(this);
		Intent intent = getIntent();

		if (PushService.isRunning) {

			// A side-navigation launch wraps the same layout in the menu drawer, and only then is
			// the compose button shown and routed to onTouch.
			if (getIntent().hasExtra("from_side_navigation"))
				super.setMenuDrawer(R.layout.posts_list_layout);
			else
				setContentView(R.layout.posts_list_layout);

			View composeBtn = findViewById(R.id.compose_btn);
			if (getIntent().hasExtra("from_side_navigation")) {
				composeBtn.setVisibility(View.VISIBLE);
				composeBtn.setOnTouchListener(activityRef.get());
			} else
				composeBtn.setVisibility(View.GONE);

			// posts must exist before any adapter is built, because PostsAdapter's constructor
			// reads its size to decide on the footer.
			posts = new ArrayList<>();
			currentPage = 1;
			Bundle extras = intent.getExtras();
			if (extras != null) {
				if (extras.containsKey("showHeader"))
					showHeader = extras.getBoolean("showHeader");
			}
			placeholderSize = UiUtility.dpToPx(activityRef.get(), 16);

			swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
			swipeRefreshLayout.setOnRefreshListener(this);
			UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout,
					activityRef.get());

			postsList = (EmptyRecyclerView) findViewById(R.id.posts_list);
			UiUtility.setRecyclerDecoration(postsList, R.id.empty_text,
					activityRef.get(), swipeRefreshLayout);

			postsList.addOnItemTouchListener(new RecyclerItemClickListener(
					PostViewOld.this,
					new RecyclerItemClickListener.OnItemClickListener() {
						@Override
						public void onItemClick(View view, int position) {
							// Rows come from projectPostsAdapter when it exists; otherwise the
							// bounds check drops taps on the footer row, whose position equals
							// posts.size().
							Post post = null;
							PostViewOld activity = activityRef.get();
							if (activity.projectPostsAdapter != null)
								post = activity.projectPostsAdapter
										.getItem(position);
							else {
								if (activity.postsAdapter == null || position >= activity.posts.size())
									return;
								post = activity.postsAdapter.activity.posts
										.get(position);
							}
							Intent intent = new Intent(activity.activityRef.get(),
									NewReaderPostDetailActivity.class);
							intent.putExtra("id", post.id);

							// Without a project, the post's conversation_id becomes the project ID
							// as a string, so a conversation_id of 42 is sent as "42".
							intent.putExtra(
									"projectID",
									activity.project != null ? activity.project.id
											: (new StringBuilder("")
													.append(post.conversation_id)
													.toString()));
							// Post type 2 opens as "P"; every other type opens as "W".
							intent.putExtra("post_type", post.type == 2 ? "P"
									: "W");
							intent.putExtra("headertitle",
									post.name == null ? "" : post.name);
							intent.putExtra("showHeaderBar", true);
							// Marked before leaving so that onPause treats the transition as an
							// action this screen started.
							activity.makeActivityPerfromed();
							activity.startActivity(intent);
							activity.overridePendingTransition(
									R.anim.slide_in_to_top_fast, 0);
						}
					}));
			registerForContextMenu(postsList);

			// A view intent forwards its data URL to BaseWebView and finishes this activity.
			boolean isViewAction = Intent.ACTION_VIEW.equals(intent.getAction());
			isSearchMode = false;
			if (isViewAction) {
				String projectUrl = intent.getDataString();
				Intent viewProject = new Intent(activityRef.get(),
						BaseWebView.class);
				viewProject.putExtra("url", projectUrl);
				viewProject.putExtra("type", contentType);
				viewProject.putExtra("headertitle", "");
				viewProject.putExtra("showHeaderBar", true);
				makeActivityPerfromed();
				startActivity(viewProject);
				overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
				finish();
			}

			// contentType must be read from the "type" extra before launchCameraCapture, because
			// that method switches on it to pick the project or global source.
			setupHeader();
			int gotID;
			if (!isSearchMode) {
				gotID = getIntent().getIntExtra("type", -1);
				contentType = gotID;
				launchCameraCapture();
			}
			// setFilterUI runs last and assigns filterEditText, which onResume and onLoadMore use
			// later.
			setFilterUI();
		}
		// The stored time defaults to now, so when nothing has been saved yet the difference is
		// about zero and no refresh starts; only the first-page global wiki response (177) saves
		// this time.
		if (getIntent().hasExtra("from_side_navigation")) {
			long lastRefreshTime = PulsePreferencesUtility.INSTANCE
					.get(activityRef.get()).getLong("wiki_refresh_time",
							System.currentTimeMillis());
			long currentTime = System.currentTimeMillis();

			// refresh when the wikis were last loaded four hours or more ago
			if (currentTime - lastRefreshTime >= 14400000L) {

				// swipeRefreshLayout is null when the service was not running during onCreate, and
				// then the scheduled refresh is skipped.
				if (swipeRefreshLayout != null) {
					swipeRefreshLayout.setRefreshing(true);
					onRefresh();
				}
			}

		}
		String[] actions = Utility.getAppsRelatedShareActions(activityRef.get());
		shareActions = new ArrayList<>(Arrays.asList(actions));

	}

	/**
	 * On each edit the adapter is first reset to the full source list for the content type and
	 * filtered after that, so shortening "abc" to "ab" searches the whole list again instead of
	 * the earlier results.
	 */
	private final TextWatcher filterWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
			if (cs != null) {
				if (postsAdapter != null) {
					// Type 2 reads Cache.posts, type 1 reads the project's wikis and type 3 reads
					// Cache.wikis; type 0 is handled by the project adapter below.
					if (contentType == 2)
						postsAdapter.setData(Cache.posts);
					else if (contentType == 1) {
						if (project != null && project.wikis != null)
							postsAdapter.setData(project.wikis);
					}

					else if (contentType == 3)
						postsAdapter.setData(Cache.wikis);
					// only filter when the list has items
					if (postsAdapter.getItemCount() != 0)
						postsAdapter.getFilter().filter(cs.toString().trim());
				}
			}

			if (cs != null && contentType == 0) {
				if (projectPostsAdapter != null) {
					if (project != null && project.posts != null)
						projectPostsAdapter.setData(project.posts);
					// only filter when the list has items
					if (projectPostsAdapter.getItemCount() != 0)
						projectPostsAdapter.getFilter().filter(cs.toString().trim());
				}

			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
		}
	};

	/**
	 * Called when PostsAdapter binds its footer row; loadingMore makes later calls no-ops until
	 * cacheModified clears the flag.
	 */
	@Override
	public void onLoadMore() {
		if (shareActions.size() == 0) {
			return;
		}
		if (!loadingMore) {
			loadingMore = true;

			// An empty box means paging; any text means a server search for that text instead.
			if (filterEditText.getText().toString().trim().length() == 0) {
				if (posts != null && posts.size() >= 200) {
					Intent linkIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(new StringBuilder("https://")
									.append(Engage.domain).append(".")
									.append(Engage.url).toString()));
					makeActivityPerfromed();
					startActivity(linkIntent);

				} else if (posts != null) {
					// The page number goes up before the request; an empty-page message lowers it
					// again so the next scroll asks for the same page.
					currentPage++;
					// Passing 3 as the loading mode keeps the list visible, because
					// showLoadingState reacts only to 1.
					if (contentType == 0
							|| contentType == 1)
						fetchProjectPosts(3, currentPage);
					else
						fetchGlobalPosts(3, currentPage);
				}
			} else {
				// Search request types: 294 for project posts, 295 for project wikis, 296 for
				// global posts and 297 for global wikis; the search asks for page 1 with
				// Constants.SEARCH_COUNT_POST_WIKI items.
				int searchType = -1;

				if (contentType == 2)
					searchType = 296;
				else if (contentType == 3)
					searchType = 297;
				else if (contentType == 0)
					searchType = 294;
				else if (contentType == 1)
					searchType = 295;

				String id = getIntent().getStringExtra("id") != null ? getIntent().getStringExtra("id") : null;
				RequestUtility.searchProjectPostsOrWikis(activityRef.get(), id, getApplicationContext(), searchType, 1, Constants.SEARCH_COUNT_POST_WIKI, CommonHelpers.getTrimmedText(filterEditText));
			}
		}
		Log.e(PostViewOld.class.getName(), "onloadmore");
	}

	/**
	 * Runs on pull-to-refresh and on the four-hour check in onCreate; without a network it only
	 * stops the spinner.
	 */
	@Override
	public void onRefresh() {
		if (Utility.isNetworkAvailable(getApplicationContext())) {

			// The watcher is detached while the box is cleared, so clearing does not start a
			// filter pass or a search, and is then attached again.
			if (filterEditText != null) {
				filterEditText.removeTextChangedListener(filterWatcher);
				filterEditText.setText("");
				filterEditText.addTextChangedListener(filterWatcher);
			}

			if (contentType == 0
					|| contentType == 1) {
				Message message = mHandler.obtainMessage(2, -148, -148);
				mHandler.sendMessage(message);
				MATeamsCache.getInstance();
				// The project is looked up again so the refresh uses the current cache entry; if
				// it is missing, a toast is shown and no request goes out.
				project = MATeamsCache.getProject(getIntent().getStringExtra("id"));
				if (project == null) {
					MAToast.makeText(getApplicationContext(),
							getString(R.string.str_unable_to_reload), Toast.LENGTH_SHORT);
					swipeRefreshLayout.setRefreshing(false);
					return;
				}
				fetchProjectPosts(3, 1);
			} else if (contentType == 2 ||
					contentType == 3) {
				Message message = mHandler.obtainMessage(2, -148, -148);
				mHandler.sendMessage(message);
				fetchGlobalPosts(3, 1);
			}
			// Paging restarts at page 1 at once, while the reply arrives later through
			// cacheModified.
			pageSize = 20;
			currentPage = 1;
		} else
			swipeRefreshLayout.setRefreshing(false);
	}

	@Override
	protected void onResume() {
		// Reset before super.onResume so a navigation started by this screen no longer counts once
		// the user is back.
		isKeyPressed = false;
		super.onResume();
		if (!Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			if (Intent.ACTION_SEARCH.equals(getIntent().getAction()))
				findViewById(R.id.progress_large).setVisibility(
						View.GONE);
		}
		// Header and content are rebuilt on every resume, so changes made to the caches by a
		// detail screen appear when the user returns.
		setupHeader();
		if (!isSearchMode) {
			int gotID = getIntent().getIntExtra("type", -1);
			contentType = gotID;
			launchCameraCapture();
		}
		filterEditText.removeTextChangedListener(filterWatcher);
		filterEditText.setText("");
		filterEditText.addTextChangedListener(filterWatcher);

		// The box starts unfocusable so it does not take focus on resume; the first touch makes it
		// editable, and returning false lets the EditText handle that touch as usual.
		updateFilterCursorVisibility(false);
		filterEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionevent) {
				updateFilterCursorVisibility(true);
				return false;
			}
		});

	}

	/**
	 * Global fetch with no project ID: type 2 uses request type 178 for page 1 and 179 for later
	 * pages, other types use 177 and 180; cacheModified routes all four.
	 */
	private void fetchGlobalPosts(int isFromScrolled, int pageNo) {
		showLoadingState(isFromScrolled);
		if (contentType == 2)
			RequestUtility
					.getProjectPostsOrWikis(
							pageNo == 1 ? activityRef.get() : activityRef.get(),
							null, getApplicationContext(),
							pageNo == 1 ? 178
									: 179,
							pageNo, pageSize);
		else
			RequestUtility.getProjectPostsOrWikis(pageNo == 1 ? activityRef
					.get() : activityRef.get(), null,
					getApplicationContext(),
					pageNo == 1 ? 177
							: 180,
					pageNo, pageSize);
	}

	/**
	 * Copies every element of the given list into posts and redraws; a null list detaches the
	 * scroll listener and redraws the current posts.
	 */
	private void limitToTen(ArrayList<Post> listRequired) {
		if (listRequired == null) {
			postsList.setOnScrollListener(null);
		} else {
			posts.clear();
			posts.addAll(listRequired);
		}
		refreshAdapter();
	}

	/**
	 * Only mode 1 (the first load from launchCameraCapture) hides the list behind the large
	 * spinner; mode 3 for refresh and paging leaves the list on screen.
	 */
	private void showLoadingState(int isFromScrolling) {
		if (isFromScrolling == 1) {
			postsList.setVisibility(View.GONE);
			swipeRefreshLayout.setRefreshing(true);
			findViewById(R.id.progress_large).setVisibility(
					View.VISIBLE);
		}
	}

	/**
	 * Project fetch: type 0 uses request type 176 for page 1 and 182 later, other types use 175
	 * and 181; project must be non-null, which launchCameraCapture and onRefresh check before
	 * calling.
	 */
	private void fetchProjectPosts(int isFromScrolling, int pageNo) {
		showLoadingState(isFromScrolling);
		if (contentType == 0)
			RequestUtility
					.getProjectPostsOrWikis(
							pageNo == 1 ? activityRef.get() : activityRef
									.get(),
							((MModel) project).id,
							activityRef.get(),
							pageNo == 1 ? 176
									: 182,
							pageNo, pageSize);
		else
			RequestUtility
					.getProjectPostsOrWikis(
							pageNo == 1 ? activityRef.get() : activityRef
									.get(),
							((MModel) project).id,
							activityRef.get(),
							pageNo == 1 ? 175
									: 181,
							pageNo, pageSize);
	}

	/**
	 * Shows the list, hides the spinner and sets the empty-view text; only non-empty text is
	 * stored in emptyText, so a zero-result filter passing "" keeps the real message for later.
	 */
	private void isPasscodeExpired(String str) {
		postsList.setVisibility(View.VISIBLE);
		findViewById(R.id.progress_large).setVisibility(
				View.GONE);
		((TextView) findViewById(R.id.empty_text)).setText(str);
		if (str.length() != 0)
			this.emptyText = str;
	}

	/**
	 * Redraws from the cache for the current type: when both the shown list and the cache are
	 * empty it invalidates the menu and redraws the empty state, otherwise it copies the cache
	 * into posts; types 0 and 1 dereference project.
	 */
	private void storeRecentModels() {
		switch (contentType) {
			case 2:
				isPasscodeExpired(getString(R.string.no_posts));
				if (posts.isEmpty()
						&& (Cache.posts == null || Cache.posts
						.isEmpty())) {
					openGalleryPicker();
					refreshAdapter();
					return;
				}
				canShowPrompts();
				limitToTen(Cache.posts);
				break;
			case 1:
				isPasscodeExpired(getString(R.string.no_wikis));
				if (posts.isEmpty()
						&& (project.wikis == null || project.wikis
						.isEmpty())) {
					openGalleryPicker();
					refreshAdapter();
					return;
				}
				canShowPrompts();
				limitToTen(project.wikis);
				break;
			case 3:
				isPasscodeExpired(getString(R.string.no_wikis));
				if (posts.isEmpty()
						&& (Cache.wikis == null || Cache.wikis.isEmpty())) {
					openGalleryPicker();
					refreshAdapter();
					return;
				}
				canShowPrompts();
				limitToTen(Cache.wikis);
				break;
			case 0:
				isPasscodeExpired(getString(R.string.no_posts));
				if (posts.isEmpty()
						&& (project.posts == null || project.posts
						.isEmpty())) {
					openGalleryPicker();
					refreshAdapter();
					return;
				}
				canShowPrompts();
				limitToTen(project.posts);
				break;
			default:
				break;
		}
	}

	/**
	 * Hides the large spinner and shows the list before cached items are copied in.
	 */
	private void canShowPrompts() {
		findViewById(R.id.progress_large).setVisibility(
				View.GONE);
		postsList.setVisibility(View.VISIBLE);
	}

	/**
	 * Posts message 2/-135, which handleUI answers by invalidating the options menu.
	 */
	private void openGalleryPicker() {
		Message message = mHandler.obtainMessage(2, -135, -135);
		mHandler.sendMessage(message);
	}

	/**
	 * Builds a new MAToolBar on each call (onCreate, onResume and service start); the title comes
	 * from the "action" extra and falls back to the wikis string when it is absent or empty.
	 */
	private void setupHeader() {
		if (showHeader) {
			String defaultTitle = getIntent().getStringExtra("action");
			if (defaultTitle == null || defaultTitle.isEmpty())
				defaultTitle = getString(R.string.str_wikis);

			Toolbar toolbar = findViewById(R.id.headerBar);

			headerBar = new MAToolBar(activityRef.get(), toolbar);
			headerBar.removeAllActionViews();
			if (PostViewOld.this.isSearchMode) {
				headerBar
						.setActivityName(getResources().getString(R.string.str_search_results), activityRef.get(), true);
			} else
				headerBar
						.setActivityName(defaultTitle, activityRef.get(), true);

			// Side-navigation screens set the title again and show the unread notification and
			// conversation counts on the header.
			if (getIntent().hasExtra("from_side_navigation")) {

				headerBar.setActivityName(defaultTitle, activityRef.get());
				headerBar.setWhatsNewIcon(activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.getInstance().convUnreadCount);
			}
		}
	}

	/**
	 * Type 0 uses projectPostsAdapter, where setNoFooter(true) turns the footer on when posts
	 * exist; other types build PostsAdapter once and then just notify it. The spinner is stopped
	 * at the end of every call.
	 */
	private void refreshAdapter() {
		if (contentType == 0) {
			if (projectPostsAdapter == null)
				postsList.setAdapter(projectPostsAdapter);
			else {
				if (posts.size() > 0)
					projectPostsAdapter.setNoFooter(true);
				projectPostsAdapter.setData(posts);
				projectPostsAdapter.notifyDataSetChanged();
			}
		} else {
			if (postsAdapter == null) {
				postsAdapter = new PostsAdapter();
				postsList.setAdapter(postsAdapter);
			} else
				postsAdapter.notifyDataSetChanged();
		}
		swipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * Flags that this screen started the navigation; when hosted inside a ProjectDetailsView
	 * parent, that parent's flag is set too, and the cast requires the parent to be of that type.
	 */
	private void makeActivityPerfromed() {
		isKeyPressed = true;
		isActivityPerformed = true;
		if (getParent() != null)
			((ProjectDetailsView) (getParent())).isActivityPerformed = true;
	}

	/**
	 * The hint becomes three spaces plus the hint text, and its first character is replaced by the
	 * search icon as an ImageSpan.
	 */
	private void setFilterUI() {

		View searchlayout = findViewById(R.id.search_box_layout);
		searchlayout.setVisibility(View.VISIBLE);

		if (filterEditText == null)
			filterEditText = findViewById(R.id.filter_edit_text);

		filterEditText.setHint(getString(R.string.quick_find));

		StringBuilder placeholderBuilder = CommonHelpers.newBuilderFromString("   ");
		String placeholder = CommonHelpers.appendHintText(filterEditText, placeholderBuilder);
		Spannable wordToSpan = new SpannableString(placeholder);

		Drawable drawable = getResources().getDrawable(R.drawable.search_icon);
		// The icon is 1.25 times the text size, so 40px text gives a 50px square icon.
		int size = (int) (1.25 * filterEditText.getTextSize());

		if (drawable != null) {
			drawable.setBounds(0, 0, size, size);

			ImageSpan span = new ImageSpan(drawable);
			wordToSpan.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		}
		filterEditText.setHint(wordToSpan);
	}

	/**
	 * One flag sets the cursor and both focusable states together; false makes the box unfocusable
	 * until it is touched.
	 */
	void updateFilterCursorVisibility(boolean isreadOnly) {
		if (filterEditText != null) {
			filterEditText.setCursorVisible(isreadOnly);
			filterEditText.setFocusable(isreadOnly);
			filterEditText.setFocusableInTouchMode(isreadOnly);
		}
	}

	/**
	 * A stale first page of project posts (176 while type is 0) or request type 1 is re-run
	 * through handleUI: arg2 1 calls onRefresh, and 176 falls to the default branch that redraws
	 * from the cache.
	 */
	@Override
	public void UIStale(int requestType) {
		if ((contentType == 0 && requestType == 176)
				|| requestType == 1) {
			mHandler.sendMessage(mHandler.obtainMessage(1, 3,
					requestType));
		} else
			super.UIStale(requestType);
	}

	/**
	 * The base class handles the reply first; when it reports isHandled this method only clears
	 * nothing and returns. Otherwise every outcome goes to handleUI through mHandler.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public MResponse cacheModified(MTransaction txn) {
		HashMap<String, Object> results = txn.mResponse.response;
		MResponse resp = super.cacheModified(txn);
		int reqType = txn.requestType;
		Message message = mHandler.obtainMessage(2, -149, -149);
		mHandler.sendMessage(message);

		if (!resp.isHandled) {
			loadingMore = false;

			// Errors show a toast through arg1 4, which also redraws from the cache, and then
			// invalidate the menu.
			if (resp.isError) {
				String errorStr = resp.errorString;
				mHandler.sendMessage(mHandler.obtainMessage(1, 4,
						4, errorStr));
				openGalleryPicker();
			} else {
				Message mgs;
				switch (reqType) {

					// List replies all become arg1 3 with arg2 3, which reaches handleUI's default
					// branch; that branch redraws from the caches and does not read the results
					// map.
					case 176:
					case 175:
					case 178:
						mgs = mHandler.obtainMessage(1, 3, 3, results);
						break;
					case 182:
					case 181:
					case 179:
						mgs = mHandler.obtainMessage(1, 3, 3, results);
						break;
					case 177:
						// Saves the time of the first-page global wiki load, which onCreate's
						// refresh check compares against.
						PulsePreferencesUtility.INSTANCE.get(activityRef.get()).edit().putLong("wiki_refresh_time", System
								.currentTimeMillis()).commit();
						mgs = mHandler.obtainMessage(1, 3, 3, results);
						break;
					case 180:
						mgs = mHandler.obtainMessage(1, 3, 3, results);
						break;
					// Search replies keep their request type as arg2 and carry txn.extraInfo as
					// obj, which handleUI compares with the current box text.
					case 296:
					case 295:
					case 294:
					case 297:
						mgs = mHandler.obtainMessage(1, 3, txn.requestType,
								txn.extraInfo);
						break;
					// Request types not listed here return without posting any message.
					default:
						return resp;
				}
				mHandler.sendMessage(mgs);
			}
		}
		return resp;
	}

	/**
	 * Push types 1, 3 and 5 update the notification list, and all other pushes are ignored; the
	 * cast expects "pushType" to hold an Integer.
	 */
	@Override
	public void gotPush(HashMap hashmap) {
		CommonHelpers.logWithMap("gotPush - begin -", hashmap, "DocsBaseActivity");
		if (hashmap != null) {
			if (hashmap.size() > 0) {
				if (hashmap.containsKey("pushType")) {
					int pushType = ((Integer) hashmap.get("pushType")).intValue();
					if (pushType == 1
							|| pushType == 3
							|| pushType == 5) {
						updateNotificationList(pushType);
					}
				}
			}
		}
	}

	@Override
	public void handleUI(Message message) {
		// what 1 carries server outcomes: arg1 4 is an error, arg1 3 is a result whose arg2 names
		// the request.
		if (message.what == 1) {
			if (message.arg1 == 4) {
				String errorString = (String) message.obj;
				if (errorString != null && errorString.trim().length() > 0)
					MAToast.makeText(activityRef.get(), errorString,
							Toast.LENGTH_SHORT);
				swipeRefreshLayout.setRefreshing(false);
				storeRecentModels();
			} else if (message.arg1 == 3) {
				switch (message.arg2) {
					// Results are shown only while the box still holds the searched text, compared
					// ignoring case, so a late reply for "rep" is ignored once the user has typed
					// "repo".
					case 294: {
						String searchTxt = (String) message.obj;
						if (project != null && project.posts != null
								&& Cache.searchPosts != null
								&& Cache.searchPosts.size() > 0) {
							if (postsAdapter != null && contentType == 2 && postsAdapter.getItemCount() > Constants.SEARCH_COUNT_POST_WIKI)
								postsAdapter.setNoFooter(true);
							else if (projectPostsAdapter != null && projectPostsAdapter.getItemCount() > Constants.SEARCH_COUNT_POST_WIKI)
								projectPostsAdapter.setNoFooter(true);
							if (filterEditText != null
									&& filterEditText.getText()
									.toString().length() > 0) {
								if (filterEditText.getText().toString()
										.equalsIgnoreCase(searchTxt)) {
									isPasscodeExpired(emptyText);
									limitToTen(Cache.searchPosts);
								}
							}
						}
						break;
					}
					case 295: {
						String searchTxt = (String) message.obj;
						if (project != null && project.wikis != null) {
							if (filterEditText != null
									&& filterEditText.getText()
									.toString().length() > 0) {
								if (filterEditText.getText().toString()
										.equalsIgnoreCase(searchTxt)) {
									isPasscodeExpired(emptyText);
									limitToTen(Cache.searchWikis);
								}
							}
							break;
						}
					}
					// without project wikis, handled like a wiki search
					case 297: {
						StringBuilder sb = CommonHelpers.newBuilderFromString("____________________________SEARCH COUNT WIKIS ");
						CommonHelpers.logListSize(Cache.searchWikis, sb, "POST VIEW_____");
						String searchTxt = (String) message.obj;
						if (filterEditText != null
								&& filterEditText.getText()
								.toString().length() > 0) {
							if (filterEditText.getText().toString()
									.equalsIgnoreCase(searchTxt)) {
								isPasscodeExpired(emptyText);
								limitToTen(Cache.searchWikis);
							}
						}
						break;
					}
					case 296: {
						String searchTxt = (String) message.obj;
						if (filterEditText != null
								&& filterEditText.getText()
								.toString().length() > 0) {
							if (filterEditText.getText().toString()
									.equalsIgnoreCase(searchTxt)) {
								isPasscodeExpired(emptyText);
								limitToTen(Cache.searchPosts);
							}
						}
						StringBuilder sb = CommonHelpers.newBuilderFromString("____________________________SEARCH COUNT POSTS");
						CommonHelpers.logListSize(Cache.searchPosts, sb, "POST VIEW_____");
						break;
					}

					// arg2 1 comes only from UIStale and reloads from the server.
					case 1:
						onRefresh();
						break;

					// Plain list replies redraw from the caches, which the base class has filled
					// by this point.
					default:
						swipeRefreshLayout.setRefreshing(false);
						storeRecentModels();
						break;
				}
				// Only arg1 3 messages are also passed to the base handler.
				super.handleUI(message);
			}
		} else if (message.what == 2) {
			if (message.arg1 == -135) {
				GreaterThanElevenHelper.invalidateOptionsMenu(activityRef.get());
			} else if (message.arg1 == -149) {
			} else if (message.arg1 == -148) {

			} else if (message.arg1 == -131) {
				// On an empty page, "no more" is toasted only when the empty view is hidden,
				// meaning items are still on screen; the footer is removed and currentPage is
				// lowered to undo onLoadMore's increment.
				@SuppressWarnings("unchecked")
				ArrayList<Post> newPostsData = (ArrayList<Post>) message.obj;
				if (newPostsData == null || newPostsData.size() == 0) {
					if (findViewById(R.id.empty_text) != null) {
						if (findViewById(R.id.empty_text)
								.getVisibility() != View.VISIBLE) {
							MAToast.makeText(
									getApplicationContext(),
									contentType == 0
											|| contentType == 2 ? getString(R.string.no_more_posts)
											: getString(R.string.no_more_wikis), Toast.LENGTH_SHORT);
							if (contentType == 0) {
								projectPostsAdapter.setNoFooter(false);
								projectPostsAdapter.notifyDataSetChanged();
							} else {
								postsAdapter.setNoFooter(false);
								postsAdapter.notifyDataSetChanged();

							}
						}

					}
					if (contentType == 0)
						projectPostsAdapter.setLoading(false);
					postsList.setOnScrollListener(null);
					postsAdapter.setLoading(false);
					currentPage--;
				}
			} else if (message.arg1 == -133) {
				if (headerBar != null) {
					headerBar.setWhatsNewIcon(activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.getInstance().convUnreadCount);
				}
			}
		}
	}

    @Override
	public void updateWhatsNewChats() {
	}

	/**
	 * The title logo toggles the menu drawer when this screen has one; other clicks go to the base
	 * class.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.activity_title_logo) {
			if (mMenuDrawer != null) {
				mMenuDrawer.toggleMenu();
			}
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Back first closes an open or opening drawer. Otherwise it cleans the project data when
	 * hosted in a parent and finishes; drawer screens then reset the drawer selection to the
	 * stored landing page index.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mMenuDrawer != null) {
				final int drawerState = mMenuDrawer.getDrawerState();
				if (drawerState == MenuDrawer.STATE_OPEN
						|| drawerState == MenuDrawer.STATE_OPENING) {
					mMenuDrawer.closeMenu();
					return true;
				}
				makeActivityPerfromed();
				if (getParent() != null) {
					Utility.cleanProjectData(project);
				}
				finish();
				int defIndex = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
				MenuDrawer.setSelectedIndex(defIndex);
				Utility.setActiveScreenPosition(activityRef.get(),defIndex);
				return true;
			}
			makeActivityPerfromed();
			if (getParent() != null) {
				Utility.cleanProjectData(project);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home toggles the drawer only for global lists shown in a drawer; project screens and
		// screens without a drawer finish.
		if (item.getItemId() == android.R.id.home) {
			if (mMenuDrawer != null && project == null)
				mMenuDrawer.toggleMenu();
			else {
				makeActivityPerfromed();
				finish();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// When hosted in a parent and not leaving through this screen's own action, the parent's
		// pause state decides isActivityPerformed; the IM listener is then removed from the push
		// service.
		if (!isKeyPressed && getParent() != null) {
			isActivityPerformed = !((ProjectDetailsView) (getParent())).isParentOnPauseCalled();
		}

		super.onPause();
		PushService pushSrvr = PushService.getPushService();
		if (pushSrvr != null) {
			pushSrvr.setGotIMListener(null);
		}
	}

	/**
	 * Startup path for when the push service finishes starting: it inflates the layout, forwards
	 * view intents to BaseWebView, and loads content using contentType as onCreate or onResume
	 * last set it.
	 */
	@Override
	public void onServiceStartCompleted() {
		super.onServiceStartCompleted();
		if (activityRef == null || activityRef.get() == null) {
			activityRef = new WeakReference<>(this);
		}
		if (getIntent().hasExtra("from_side_navigation")) {

			super.setMenuDrawer(R.layout.posts_list_layout);
		} else {
			setContentView(R.layout.posts_list_layout);

		}

		if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			isSearchMode = false;
			String projectUrl = getIntent().getDataString();
			Intent viewProject = new Intent(activityRef.get(),
					BaseWebView.class);
			viewProject.putExtra("url", projectUrl);

			viewProject.putExtra("headertitle", "");
			viewProject.putExtra("showHeaderBar", true);
			makeActivityPerfromed();
			startActivity(viewProject);
			overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
			finish();
		}

		setupHeader();
		if (!isSearchMode) {
			launchCameraCapture();
		}
		setFilterUI();
	}

	/**
	 * Types 0 and 1 need the project from MATeamsCache and finish the activity when it is missing;
	 * every type shows cached items when there are any and otherwise fetches page 1 behind the
	 * large spinner.
	 */
	private void launchCameraCapture() {

		boolean hasContentInside = false;
		switch (contentType) {
			case 0:
			case 1:
				MATeamsCache.getInstance();
				project = MATeamsCache.getProject(getIntent().getStringExtra("id"));
				if (project == null) {
					finish();
					return;
				}
				if (contentType == 0) {
					if (project.posts != null && !project.posts.isEmpty())
						hasContentInside = true;
				} else if (contentType == 1) {
					if (project.wikis != null && !project.wikis.isEmpty())
						hasContentInside = true;
				}
				if (!hasContentInside)
					fetchProjectPosts(1, 1);
				else
					storeRecentModels();
				break;
			case 2:
			case 3:
				if (contentType == 2)
					hasContentInside = Cache.posts != null
							&& !Cache.posts.isEmpty();
				else if (contentType == 3)
					hasContentInside = Cache.wikis != null
							&& !Cache.wikis.isEmpty();
				if (!hasContentInside)
					fetchGlobalPosts(1, 1);
				else {
					int dataSize = 0;
					switch (contentType) {
						case 0:
							dataSize = project.posts == null ? 0 : project.posts
									.size();
							break;
						case 1:
							dataSize = project.wikis == null ? 0 : project.wikis
									.size();
							break;
						case 2:
							dataSize = Cache.posts
									.size();
							break;
						case 3:
							dataSize = Cache.wikis.size();
							break;
						default:
							break;
					}
					// Rounds the cached count up to a multiple of 20 to find the loaded page: 45
					// items become 60, so page 3; 40 items stay 40, so page 2; the next onLoadMore
					// asks for the following page.
					if (dataSize % 20 != 0)
						dataSize = ((dataSize / 20) + 1) * 20;
					currentPage = dataSize / 20;
					storeRecentModels();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Feed-count, push and IM listeners are registered only for side-navigation launches while
		// the service runs; onStop unregisters the feed and push listeners whenever a service
		// instance exists.
		if (getIntent().hasExtra("from_side_navigation") && PushService.isRunning) {
			PushService pushSrvr = PushService.getPushService();

			if (pushSrvr != null) {
				registerFeedCountListener(activityRef.get());
				pushSrvr.registerPushNotifier(activityRef.get());
				pushSrvr.setGotIMListener(activityRef.get());
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		PushService pushService = PushService.getPushService();
		if (pushService != null) {
			unRegisterFeedCountListener();
			pushService.unRegisterPushNotifier(activityRef.get());
		}
	}

	/**
	 * The compose button animates from 1.0 to 0.5 on press and back on cancel; on release the
	 * dialog opens only if CommonHelpers.animateViewId returns the button's id. Every event is
	 * consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.compose_btn) {
			float startingValue, endingValue;
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startingValue = 1.0f;
					endingValue = 0.5f;
					v.startAnimation(UiUtility.getAnimation(startingValue,
							endingValue));
					break;

				case MotionEvent.ACTION_UP:
					int res=CommonHelpers.animateViewId(1.0f,0.5f,v);
					if (res == R.id.compose_btn) {
						Utility.openComposeDialog(activityRef.get(), shareActions)
								.show();
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					startingValue = 0.5f;
					endingValue = 1.0f;
					v.startAnimation(UiUtility.getAnimation(startingValue,
							endingValue));
					break;
			}
		} else
			super.onTouch(v, event);
		return true;
	}

	@Override
	public void updateCounts() {
		// Only side-navigation screens show badges, so only they post the -133 header refresh.
		if (getIntent().hasExtra("from_side_navigation")) {
			Message message = mHandler.obtainMessage(2, -133, -133);
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Renders the activity's posts list plus an optional footer row, whose binding triggers
	 * paging; it also provides the word-prefix filter.
	 */
	class PostsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
		/**
		 * When true, one extra footer row follows the posts; it is set when posts is non-empty and
		 * cleared by the filter and by the footer binding.
		 */
		private boolean hasFooter = false;
		final PostViewOld activity;
		final LayoutInflater inflater;
		private final OnLoadMoreListener loadMoreListener;
		private postFilter filter;

		public PostsAdapter() {
			super();
			activity = PostViewOld.this;
			inflater = PostViewOld.this.getLayoutInflater();
			loadMoreListener = activity;
			hasFooter = activity.posts.size() > 0;
		}

		@Override
		public int getItemCount() {
			// Five posts with a footer give six rows.
			if (hasFooter) {
				return activity.posts.size() + 1;
			} else
				return activity.posts.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// The row at index posts.size(), just past the last post, is the footer (type 2);
			// every other row is a post (type 1).
			return (position == activity.posts.size()) ? 2 : 1;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder viewHolder = null;
			if (viewType == 1)
				viewHolder = new PostViewHolder(
						inflater.inflate(R.layout.posts_item_old, parent, false));
			else
				viewHolder = new FooterViewHolder(
						inflater.inflate(R.layout.old_feeds_footer_layout, parent, false));
			return viewHolder;
		}

		/**
		 * A null list is ignored; the copy is made under the adapter lock so performFiltering's
		 * snapshot never sees a half-filled list. No notify is sent here, so callers must redraw.
		 */
		public void setData(ArrayList<Post> postsData) {
			if (postsData != null) {
				if (activity.posts == null) {
					activity.posts = new ArrayList<>();
				}
				synchronized (PostsAdapter.this) {
					activity.posts.clear();
					activity.posts.addAll(postsData);
				}
				hasFooter = activity.posts.size() > 0;
			}
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
			if (holder.getItemViewType() == 1) {
				PostViewHolder postViewHolder = (PostViewHolder) holder;
				Post post = activity.posts.get(position);
				postViewHolder.title.setText(post.name);
				// updatedAt is parsed as a millisecond count, and "ago" is removed from the
				// relative time text.
				if (post.updatedAt != null) {
					postViewHolder.createdAt.setText(TimeUtility.formatActiveAtTime(Long.parseLong(post.updatedAt), true).replace("ago", ""));
				}
				// The updater's name is preferred over the creator's; when the post's
				// conversation_id matches a cached project, the project's string form is added
				// after "in".
				if (post.updatedByName != null) {
					if (MATeamsCache.getProject("" + post.conversation_id) == null) {
						postViewHolder.createdBy.setText(post.updatedByName);
					} else
						postViewHolder.createdBy.setText(String.format("%s in %s", post.updatedByName, MATeamsCache.getProject("" + post.conversation_id)));

				} else {
					if (MATeamsCache.getProject("" + post.conversation_id) == null) {
						postViewHolder.createdBy.setText(post.creatorName);
					} else
						postViewHolder.createdBy.setText(String.format("%s in %s", post.creatorName, MATeamsCache.getProject("" + post.conversation_id)));
				}
				if (post.stripDesc != null && post.stripDesc.trim().length() != 0) {
					postViewHolder.shortDesc.setVisibility(View.VISIBLE);
					postViewHolder.shortDesc.setText(post.stripDesc.trim());
				} else
					postViewHolder.shortDesc.setVisibility(View.GONE);
				if (post.isAnnouncement || post.isCompanyAnnouncement)
					postViewHolder.announcementText.setVisibility(View.VISIBLE);
				else
					postViewHolder.announcementText.setVisibility(View.GONE);

				if (post.isCompanyMustRead || post.isDepartmentMustRead)
					postViewHolder.mustReadText.setVisibility(View.VISIBLE);
				else
					postViewHolder.mustReadText.setVisibility(View.GONE);

				// The placeholder comes from the updater, or else from the creator: a colleague
				// found in MAColleaguesCache by ID gives a user-based drawable, otherwise the name
				// gives a name-based one.
				if (postViewHolder.creatorImage != null) {
					Post chat = activity.posts.get(position);
					if (chat != null) {
						EngageUser user = null;
						if (chat.updatedByID != null || chat.updatedByName != null) {
							if (chat.updatedByID != null) {
								user = MAColleaguesCache.getInstance().master.get(chat.updatedByID);
							}
							if (user != null) {
								postViewHolder.creatorImage.getHierarchy()
										.setPlaceholderImage(Cache.getDefaultDrawableFromUserName(activity, user, activity.placeholderSize));
							} else {
								if (chat.updatedByName != null) {
									postViewHolder.creatorImage.getHierarchy()
											.setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(activity, chat.updatedByName, activity.placeholderSize));

								}
							}
						} else {
							if (chat.creatorID != null || chat.creatorName != null) {
								if (chat.creatorID != null) {
									user = MAColleaguesCache.getInstance().master.get(chat.creatorID);
								}
								if (user != null) {
									postViewHolder.creatorImage.getHierarchy()
											.setPlaceholderImage(Cache.getDefaultDrawableFromUserName(activity, user, activity.placeholderSize));
								} else {
									if (chat.creatorName != null) {
										postViewHolder.creatorImage.getHierarchy()
												.setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(activity, chat.creatorName, activity.placeholderSize));

									}
								}
							}
						}
                        // The avatar is drawn as a circle with a one-pixel grey border; an empty
                        // or default photo URL loads Uri.EMPTY so only the placeholder shows.
                        RoundingParams params = RoundingParams.fromCornersRadius(5f);
                        params.setBorder(activity.getResources().getColor(R.color.grey), 1.0f);
                        params.setRoundAsCircle(true);
						postViewHolder.creatorImage.getHierarchy().setRoundingParams(params);
						String imageURL = chat.updatedByImgUrl;
						postViewHolder.creatorImage.setImageURI(imageURL == null || imageURL.isEmpty() || Utility.isDefaultPhoto(chat.updatedByImgUrl) ? Uri.EMPTY : Uri.parse(chat.updatedByImgUrl));
					}
				}
			} else {
				// With 20 posts, a last fully visible row of 19 means everything fits, so the
				// footer is dropped; the notify is delayed 200ms so it happens outside the bind
				// pass.
				LinearLayoutManager layoutManager = ((LinearLayoutManager) activity.postsList.getLayoutManager());
				Log.e("last Visible item ", "" + (layoutManager.findLastVisibleItemPosition() + 1));
				Log.e("position ", "" + position);
				if (activity.posts.size() == 0) {
					return;
				}
				int lastposition = layoutManager.findLastCompletelyVisibleItemPosition();
				if ((lastposition + 1) >= activity.posts.size()) {
					hasFooter = false;
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							notifyDataSetChanged();
						}
					}, 200);
				} else if (layoutManager.findLastVisibleItemPosition() + 1 == position) {
					if (loadMoreListener != null) {
						loadMoreListener.onLoadMore();
					}
				}
			}
		}

		public void setLoading(boolean isLoading) {
		}

		/**
		 * The flag is stored as given: true shows the footer, false hides it.
		 */
		public void setNoFooter(boolean hasFooter) {
			this.hasFooter = hasFooter;
		}

		class PostViewHolder extends RecyclerView.ViewHolder {
			final TextView title, createdAt, createdBy, shortDesc, announcementText, mustReadText;
			final SimpleDraweeView creatorImage;
			final RelativeLayout container;

			public PostViewHolder(View v) {
				super(v);
				title = (TextView) v.findViewById(R.id.post_title);
				createdAt = (TextView) v
						.findViewById(R.id.post_created_at);
				createdBy = (TextView) v
						.findViewById(R.id.post_created_by);
				shortDesc = (TextView) v
						.findViewById(R.id.post_short_desc);
				announcementText = (TextView) v.findViewById(R.id.announcement_txt);
				mustReadText = (TextView) v.findViewById(R.id.mustread_txt);
				creatorImage = (SimpleDraweeView) v.findViewById(R.id.creator_profile_img);
				container = (RelativeLayout) v.findViewById(R.id.post_container);
				// Gives every post row the custom selector background for touch feedback.
				container.setBackgroundResource(R.drawable.custom_selector);
			}
		}

		class FooterViewHolder extends RecyclerView.ViewHolder {
			final TextView footerText;

			public FooterViewHolder(View v) {
				super(v);
				footerText = (TextView) v
						.findViewById(R.id.old_feeds_id);
				// The footer label and the progress bar take the theme colours.
				footerText.setText(activity.getString(R.string.fetch_older_wikis));
				MAThemeUtil.INSTANCE.setThemColorTextSelector(footerText);
				MAThemeUtil.INSTANCE.setProgressBarColor((ProgressBar) v.findViewById(R.id.old_feeds_footer_progressbar));
			}
		}

		@Override
		public Filter getFilter() {
			// One filter instance is kept, so lastConstraint survives between filter passes.
			if (filter == null) {
				filter = new postFilter();
			}
			return filter;
		}

		/**
		 * Remembers the previous constraint and match count, which decide whether publishResults
		 * also searches the server.
		 */
		public class postFilter extends android.widget.Filter {
			CharSequence lastConstraint = "";
			int lastResultCount = 0;

			@Override
			protected android.widget.Filter.FilterResults performFiltering(
					CharSequence constraint) {
				// A null or blank constraint matches every post.
				if (constraint == null)
					constraint = "";

				String filterString = constraint.toString().toLowerCase();

				FilterResults results = new FilterResults();

				final ArrayList<Post> list = new ArrayList<>();
				final ArrayList<Post> source;
				// Filters a snapshot taken under the same lock as setData.
				synchronized (PostsAdapter.this) {
					source = new ArrayList<>(activity.posts);
				}

				if (TextUtils.isEmpty(filterString.trim())) {
					for (int i = 0; i < source.size(); i++) {
						list.add(source.get(i));
					}
				} else {
					if (!source.isEmpty())
						for (int i = 0; i < source
								.size(); i++) {
							Post post = source
									.get(i);
							// A post matches when any space-separated word of its name starts with
							// the lower-cased filter text; posts without a name are skipped.
							if (post.name == null)
								continue;
							String[] words = post.name
									.toLowerCase().split(" ");
							for (String word : words) {
								// With the name "Quarterly Report Draft", filter "rep" matches the
								// word "report", but "port" matches no word.
								if (word.startsWith(filterString) || word.equalsIgnoreCase(filterString)) {
									list.add(post);
									break;
								}
							}
						}
				}
				results.values = list;
				results.count = list.size();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,
										  android.widget.Filter.FilterResults results) {
				// The filtered list replaces the activity's posts reference; when values is null
				// the previous count is reused.
				if (results.values != null) {
					PostsAdapter.this.activity.posts = (ArrayList<Post>) results.values;
					lastResultCount = results.count;
				}

				// Zero matches blank the empty-view text; in both branches the footer is then
				// turned off before the redraw.
				if (lastResultCount == 0) {
					activity.isPasscodeExpired("");
					hasFooter = false;
				} else
					activity.isPasscodeExpired(activity.emptyText);
				hasFooter = false;
				notifyDataSetChanged();

				// few local matches: ask the server as well
				if (lastResultCount <= 3) {
					// The server is asked only when the previous and current constraints are both
					// non-empty and differ ignoring case: typing "r" on an empty box sends
					// nothing, then "re" with two matches requests page 1 of 50 results.
					if (lastConstraint != null && lastConstraint.length() > 0 && constraint.length() > 0
							&& !(lastConstraint.toString().equalsIgnoreCase(constraint.toString()))) {
						int searchType = -1;
						if (contentType == 2)
							searchType = 296;
						else if (contentType == 3)
							searchType = 297;
						else if (contentType == 0)
							searchType = 294;
						else if (contentType == 1)
							searchType = 295;

						String id = activity.getIntent().getStringExtra("id") != null ? activity.getIntent().getStringExtra("id") : null;

						RequestUtility.searchProjectPostsOrWikis(activity.activityRef.get(), id, activity.getApplicationContext(), searchType, 1, 50, constraint.toString());
					}
					Log.d("POST VIEW_____",
							"____________________________REQUEST SENT");
				}
				// Stored after the comparison, so the next pass compares against this constraint.
				lastConstraint = constraint;
			}
		}

	}
}
