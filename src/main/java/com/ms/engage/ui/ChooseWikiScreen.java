/*
 * Lets the user browse a project's wiki tree and pick one wiki, which is returned to the caller as
 * the "data" extra of a RESULT_OK intent. onCreate fills the shared posts list either with the
 * siblings of a given wiki or with the project's top-level wikis. When the cache is empty it
 * requests them through RequestUtility; cacheModified turns the finished request into a handler
 * message, and handleUI reloads posts from Cache.masterPostList. Tapping a row or a flyout entry
 * sets parentWikiId and calls launchCameraCapture, while back and home walk up the tree through
 * handleBackKey using each post's uiParentId. Lists built from the cache pass through
 * storeRecentModels before reaching the adapter.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MModel;

public class ChooseWikiScreen extends EngageBaseActivity implements View.OnClickListener, OnLoadMoreListener {
	/**
	 * Set in onCreate and handed to the toolbar, adapter and request helpers as context, listener
	 * and response target; being weak, it does not keep a finished screen alive.
	 */
	public static WeakReference<ChooseWikiScreen> _instance;
	Project project;
	/**
	 * parentWikiId is the wiki whose children are listed and stays null until a wiki is given or
	 * drilled into; currentWikiId is only used to drop that wiki from the list.
	 */
	String projectId,parentWikiId,currentWikiId;
	@SuppressWarnings("CanBeFinal")
	ArrayList<Post> posts = new ArrayList<>();
	EmptyRecyclerView wikiList;
	/**
	 * The wiki passed in through wikiID; storeRecentModels makes it the adapter's selection on
	 * every refresh.
	 */
	Post wikiPost;
	WikiChooseAdapter adapter;
	private MAToolBar toolBar;
	private PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be assigned before any _instance.get() call below, since those calls pass this
		// screen on.
		_instance = new WeakReference<>(ChooseWikiScreen.this);
		setContentView(R.layout.activity_choose_wiki);

		Toolbar toolbar = (Toolbar) findViewById(R.id.headerBar);  //the toolbar
		toolBar = new MAToolBar(_instance.get(),toolbar);
		ChooseWikiScreen.this.toolBar.setActivityName(getString(R.string.pick_parent_wiki),_instance.get(),true);
		ChooseWikiScreen.this.toolBar.setTextButtonAction(R.string.done,getString(R.string.done), _instance.get());


		wikiList = findViewById(R.id.wiki_list);
		UiUtility.setRecyclerDecoration(wikiList, R.id.empty_list_label1,_instance.get(),null);
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null) {
			if(bundle.containsKey("projectId")) {
				projectId = bundle.getString("projectId");
				project = MATeamsCache.getProject(projectId);
			}
			if(bundle.containsKey("currentWiki"))
				currentWikiId = bundle.getString("currentWiki");
			if(bundle.containsKey("wikiID")){
				// With a wiki id, parentWikiId starts at that wiki's uiParentId, so the list shows
				// the wiki and its siblings.
				wikiPost = Cache.masterPostList.get(bundle.getString("wikiID"));
				parentWikiId = wikiPost.uiParentId;
			} else
				wikiPost = null;
		}


		if(wikiPost!=null){
			// An empty child list returns here before storeRecentModels runs, so no adapter is
			// created.
			if(Cache.masterPostList.get(wikiPost.uiParentId).posts.size() == 0){
				return;
			}else{
				posts.addAll(Cache.masterPostList.get(wikiPost.uiParentId).posts);
				ChooseWikiScreen.this.toolBar.setActivityName(Cache.masterPostList.get(wikiPost.uiParentId).name,_instance.get(),true);
				ChooseWikiScreen.this.toolBar.setDownIcon();
			}
		}
		else if (projectId==null){
			// Neither a wiki nor a project id was passed, so there is nothing to list and the
			// screen closes.
			isActivityPerformed = true;
			finish();
			return;
		}else {
			// On a cache miss the spinner replaces the list and the first page (offset 0, 20
			// items) is requested; handleUI fills the list when the response arrives.
			if(Cache.masterPostList.get(projectId) == null || Cache.masterPostList.get(projectId).posts.size() == 0){
				findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
				wikiList.setVisibility(View.GONE);
				RequestUtility.getWikisById(_instance.get(), projectId,(projectId != null?projectId:""), _instance.get(),0, 20, true);
				return;
			}else{
				posts.clear();
				posts.addAll(Cache.masterPostList.get(projectId).posts);
				// Tags each top-level wiki with the project as its parent, which lets
				// handleBackKey and showFlyout stop at the project level.
				for (Post post: Cache.masterPostList.get(projectId).posts)
				{
					post.uiParentId = projectId;
				}
			}

		}

		storeRecentModels();
	}

	/**
	 * Removes the first post whose id matches currentWikiId or parentWikiId so it is not offered
	 * as a choice, then creates the adapter on the first call or hands it the list afterwards. For
	 * example, posts A, B, C with currentWikiId B leave A, C on screen.
	 */
	private void storeRecentModels() {

		MModel model = null;
		for (MModel m: posts
		) {
			if(m.id.equals(currentWikiId)){
				model = m;
				break;
			}else if(m.id.equals(parentWikiId)){
				model = m;
				break;
			}
		}

		if(model != null)
			posts.remove(model);
		wikiList.setVisibility(View.VISIBLE);
		if(adapter == null) {
			adapter = new WikiChooseAdapter(_instance.get(),posts,_instance.get(), _instance.get(), wikiList);
			wikiList.setAdapter(adapter);
		} else adapter.setData(posts);

		adapter.selectedPost = wikiPost;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Shows the children of parentWikiId and clears any selection. On a cache miss it shows the
	 * spinner and asks for sub-wikis at offset 0, limit 50, leaving handleUI to finish; otherwise
	 * it tags each child's uiParentId and refreshes directly.
	 */
	private void launchCameraCapture(){

		adapter.selectedPost = null;
		if(Cache.masterPostList.get(parentWikiId) == null || Cache.masterPostList.get(parentWikiId).posts.size() == 0){
			findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
			wikiList.setVisibility(View.GONE);
			RequestUtility.getSubWikisById(_instance.get(),parentWikiId,_instance.get(),0,50);
		}else {
			posts.clear();
			posts.addAll(Cache.masterPostList.get(parentWikiId).posts);
			for (Post post: posts
			) {
				post.uiParentId = parentWikiId;
			}
			storeRecentModels();
		}

		// Turns off the adapter footer whenever a sub-wiki level is shown.
		adapter.setFooter(false);
		if(Cache.masterPostList.get(parentWikiId)!=null) {
			ChooseWikiScreen.this.toolBar.setActivityName(Cache.masterPostList.get(parentWikiId).name, _instance.get(), true);
			ChooseWikiScreen.this.toolBar.setDownIcon();
		}

		// Back at the project level the title reverts to the default pick text and stops opening
		// the flyout.
		if(parentWikiId.equalsIgnoreCase(projectId)){
			ChooseWikiScreen.this.toolBar.hideDownIcon();
			ChooseWikiScreen.this.toolBar.getTitleView().setOnClickListener(null);
			ChooseWikiScreen.this.toolBar.setActivityName(getString(R.string.pick_parent_wiki),_instance.get(),true);

		}
	}

	private void handleBackKey(){
		// Walks up one level by using the cached uiParentId of the current parent as the new
		// parent; when that level is not cached the screen finishes instead.
		Post current = Cache.masterPostList.get(parentWikiId);
		// For example, with parent X whose uiParentId is P and P cached, the list becomes P's
		// children; if X or P is not cached, the screen closes.
		if(current == null || current.uiParentId == null || Cache.masterPostList.get(current.uiParentId) == null){
			isActivityPerformed = true;
			finish();
			return;
		}
		parentWikiId = current.uiParentId;
		posts.clear();
		posts.addAll(Cache.masterPostList.get(parentWikiId).posts);
		if(Cache.masterPostList.get(parentWikiId)!=null)
			ChooseWikiScreen.this.toolBar.setActivityName(Cache.masterPostList.get(parentWikiId).name,_instance.get(),true);
		if(parentWikiId.equalsIgnoreCase(projectId)) {
			ChooseWikiScreen.this.toolBar.hideDownIcon();
			ChooseWikiScreen.this.toolBar.getTitleView().setOnClickListener(null);
			ChooseWikiScreen.this.toolBar.setActivityName(getString(R.string.pick_parent_wiki),_instance.get(),true);
		}
		storeRecentModels();
	}




	@Override
	public MResponse cacheModified(MTransaction transaction) {
		// Only responses the base class left unhandled, and only request types 389 and 384, reach
		// this screen's handler. An error sends the error text as what -1 and then a what 1
		// message with arg2 4; success sends what 1 with arg2 3.
		MResponse resp = super.cacheModified(transaction);
		MResponse response = resp;
		int requestType = transaction.requestType;
		if(!response.isHandled) {
			if(response.isError) {
				Message msg ;
				switch(requestType) {
					case 389:
					case 384:
						msg = mHandler.obtainMessage(-1, 0, 0, response.errorString);
						Message msg1 = mHandler.obtainMessage(1, requestType, 4);
						mHandler.sendMessage(msg);
						mHandler.sendMessage(msg1);
						break;
					default:
						break;
				}
			}
			else {
				Message msg ;
				switch(requestType) {
					case 389:
					case 384:
						msg = mHandler.obtainMessage(1, requestType, 3);
						mHandler.sendMessage(msg);
						break;
					default : break;
				}
			}
			
		}
		return response;
	}
	
	
	@Override
	public void handleUI(Message msg) {
		switch (msg.what){
		case 1:
			findViewById(R.id.progress_large).setVisibility(View.GONE);
			// arg2 4 marks the error path: posts are kept as they were and only the spinner is
			// hidden before the list is redrawn.
			if(msg.arg2 != 4){

				posts.clear();
				// With no parent yet, the project's cached wikis are reloaded; otherwise the
				// parent's children are, with uiParentId re-tagged either way.
				if(parentWikiId == null){
					if(projectId != null ){
						posts.addAll(Cache.masterPostList.get(projectId).posts);
						for (Post post: Cache.masterPostList.get(projectId).posts)
						{
							post.uiParentId = projectId;
						}
					}
				}else{
					posts.addAll(Cache.masterPostList.get(parentWikiId).posts);
					for (Post post: Cache.masterPostList.get(parentWikiId).posts
					) {
						post.uiParentId = parentWikiId;
					}
				}
			}
			storeRecentModels();

			break;
		default:
			super.handleUI(msg);
		}
	}



	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.container) {
			// Each row's tag holds its Post, so tapping a row drills into that wiki.
			parentWikiId = ((Post) v.getTag()).id;
			launchCameraCapture();
		} else if (id == R.id.action_btn) {
			Intent intent = new Intent();
			// Without a selection RESULT_OK is still returned, just with no data extra.
			if(adapter != null && adapter.selectedPost != null)
				intent.putExtra("data", adapter.selectedPost.id);
			setResult(RESULT_OK, intent);
			isActivityPerformed = true;
			finish();
		} else if (id == R.id.activity_title_img || id == R.id.activity_title) {
			showFlyout();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode ==KeyEvent.KEYCODE_BACK){
			// Walks up only from a real sub-wiki; at the project or one of the all, my, recent or
			// pinned list ids the screen closes and the key still falls through to super.
			if(parentWikiId != null && !parentWikiId.equalsIgnoreCase(projectId) && !parentWikiId.equalsIgnoreCase(Constants.ALL_WIKIS_ID) && !parentWikiId.equalsIgnoreCase(Constants.MY_WIKIS_ID) && !parentWikiId.equalsIgnoreCase(Constants.RECENT_WIKI_ID) && !parentWikiId.equalsIgnoreCase(Constants.PINNED_WIKI_ID)) {
				handleBackKey();
				return true;
			} else {
				isActivityPerformed = true;
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLoadMore() {
		// Pagination offset is the number of posts already loaded, for example 20 loaded
		// posts request from offset 20.
		RequestUtility.getWikisById(_instance.get(), projectId,(projectId != null?projectId:""), _instance.get(),posts.size(),20,true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		int id = menuItem.getItemId();
		// Uses the same test as the back key, but the event is always reported as consumed.
		if (id == android.R.id.home) {
			if(parentWikiId != null && !parentWikiId.equalsIgnoreCase(projectId) && !parentWikiId.equalsIgnoreCase(Constants.ALL_WIKIS_ID) && !parentWikiId.equalsIgnoreCase(Constants.MY_WIKIS_ID) && !parentWikiId.equalsIgnoreCase(Constants.RECENT_WIKI_ID) && !parentWikiId.equalsIgnoreCase(Constants.PINNED_WIKI_ID)) {
				handleBackKey();
			} else {
				isActivityPerformed = true;
				finish();
			}
		}
		return true;
	}

	protected void showFlyout(){
		// Builds a breadcrumb of the ancestors of parentWikiId, not including that wiki itself.
		if(parentWikiId == null || parentWikiId.isEmpty())
			return;
		LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		final View pupupView = layoutInflater.inflate(R.layout.intranet_subpages_list, null, false);
		pupupView.findViewById(R.id.arrow_up).setVisibility(View.GONE);
		View notificationsListContainer = pupupView.findViewById(R.id.notifications_list_container);
		Animation slideIn = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slide_from_top);
		notificationsListContainer.startAnimation(slideIn);

		Post post = Cache.masterPostList.get(parentWikiId);
		ArrayList<Post> kLevelWikis = new ArrayList<>();
		if(post == null)
			return;
		// Follows uiParentId upward, with a null parent looked up under the empty key, and stops
		// at the project or at the first uncached entry. For example, C with parent B and B with
		// parent P (the project) collects B, P, which the reverse below turns into P, B.
		while (post != null){
			if(post.uiParentId == null)
				post = Cache.masterPostList.get("");
			else
				post = Cache.masterPostList.get(post.uiParentId);

			if(post == null)
				break;
			else
				kLevelWikis.add(post);

			if(post.id.equalsIgnoreCase(projectId))
				break;
		}
		Collections.reverse(kLevelWikis);
		MATeamsCache.getInstance();
		// The project comes from the intent's "id" extra, with "team_id" as the fallback.
		project = MATeamsCache.getProject(getIntent().getStringExtra("id"));
		if(project == null && getIntent().getStringExtra("team_id") != null) {
			MATeamsCache.getInstance();
			project = MATeamsCache.getProject(getIntent().getStringExtra("team_id"));
		}
		final WikiHierarchyAdapter wikiHierarchyAdapter = new WikiHierarchyAdapter(kLevelWikis,project,1);
		ListView listView = pupupView.findViewById(R.id.subpages_list_id);
		listView.setAdapter(wikiHierarchyAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a breadcrumb entry drills to that level and closes the popup.
				parentWikiId = ((MModel) wikiHierarchyAdapter.getItem(position)).id;
				launchCameraCapture();
				popupWindow.dismiss();
			}
		});

		pupupView.findViewById(R.id.intranet_pages_layout).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// A touch on the background closes the popup and clears the field; returning false
				// lets the touch continue to other handlers.
				popupWindow.dismiss();
				popupWindow = null;
				return false;
			}
		});

		// On API 25 and later the list container is pushed down by the header bar height.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1){
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) notificationsListContainer.getLayoutParams();
			layoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.headerbar_height), 0, 0);
			notificationsListContainer.setLayoutParams(layoutParams);
		}

		popupWindow = new PopupWindow(pupupView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set together with outside-touchable so that touches outside the
		// popup close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		Toolbar toolbar = toolBar.toolbar;
		if(toolBar == null)
			toolbar = ((ProjectDetailsView) getParent()).headerBar.toolbar;
		pupupView.findViewById(R.id.intranet_pages_layout).setOnClickListener(_instance.get());

		if(toolbar != null)
			UiUtility.showPopupWindowWithPointer (BaseActivity.baseIntsance.get(),popupWindow, pupupView, toolbar, (int) this.getResources().getDimension(R.dimen.notification_popup_xoffset), (int) this.getResources().getDimension(R.dimen.notification_popup_xoffset));

		// While the popup is open, the title shows a down arrow tinted with the home text color.
		if(toolBar.toolbar != null) {
			TextView title = toolBar.toolbar.findViewById(R.id.activity_title);
			Drawable img = ContextCompat.getDrawable(BaseActivity.baseIntsance.get(), R.drawable.nav_down_arrow);
			if (img != null) {
				img.setColorFilter(ContextCompat.getColor(BaseActivity.baseIntsance.get(), R.color.home_text_color), PorterDuff.Mode.SRC_ATOP);
				title.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
			}
		}
		// Restores the toolbar's down icon and clears the field; the null check skips this when
		// the touch handler has already cleared popupWindow.
		popupWindow.setOnDismissListener(() -> {
			if (popupWindow != null) {
				popupWindow.dismiss();
				toolBar.setDownIcon();
				popupWindow = null;
			}
		});


	}

}
