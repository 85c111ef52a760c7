/*
 * Screen for moving a wiki to another team and, optionally, under a parent wiki in that team. The
 * user first picks a team through SelectProjects (request 225) and may then pick a destination
 * wiki through ChooseWikiScreen (request 383). The action button sends the move with the first
 * team id and the chosen parent id, or an empty string. These choices also create or mark nodes as
 * explored in the shared Cache.masterPostList. The reply for request type 392 goes from
 * cacheModified to handleUI through mHandler, and on success the screen finishes with a result
 * naming the wiki to refresh.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class MoveWiki extends EngageBaseActivity implements View.OnClickListener
{
	/**
	 * Weak self reference set in onCreate and used as context, click listener and request
	 * callback, so it must exist before any click or request.
	 */
	public static WeakReference<MoveWiki> _instance;

	private MAToolBar toolBar;
	/**
	 * Tag that pairs the progress dialog shown on move with its dismissal in cacheModified.
	 */
	String progressDialogTag = "DIALOG";

	/**
	 * Id of the wiki being moved, read from the wikiID extra; the screen finishes if it is null or
	 * empty.
	 */
	String currentWikiId;
	/**
	 * Id returned by the destination wiki picker; it is reset to null whenever a new team is
	 * chosen.
	 */
	String selectedWikiId;

	TextView teamNameText;
	TextView parentWikiText;

	/**
	 * Resolved destination parent wiki; while it is null the move request carries an empty parent
	 * id.
	 */
	Post selectedPost;
	/**
	 * Team ids from the team picker. Only the first is used for requests, and the team name is
	 * shown only when exactly one comes back.
	 */
	ArrayList<String> selectedProjectIds = new ArrayList<>();

	/**
	 * Type extra from the caller; value 1 makes lookups try Cache.masterPostListProject first and
	 * makes a successful move return no result data.
	 */
	int wikiType;

	@Override
	public void onClick(View v)
	{
		int viewId = v.getId();
		if(viewId == R.id.teamName || viewId == R.id.selectTeam)
		{
			isActivityPerformed=true;
			Intent projectselectionActivity = new Intent(getApplicationContext(), SelectProjects.class);
			projectselectionActivity.putExtra("action", 15);
			projectselectionActivity.putExtra("whichTeam", "TEAM");
			if(selectedProjectIds!=null)
				projectselectionActivity.putExtra("projectId", selectedProjectIds);
			// Empties the shared picker selection before the picker opens, so only this launch's
			// picks fill it.
			Cache.selectedProjects.clear();
			// The picked team ids arrive in onActivityResult under request code 225.
			startActivityForResult(projectselectionActivity, 225);
		}
		else if(viewId == R.id.select_folder_layout)
		{
			Intent selectDestinationWikiActivity = new Intent(getApplicationContext(), ChooseWikiScreen.class);
			isActivityPerformed=true;
			// The wiki picker is scoped to a team, so without one only a toast is shown.
			if(!selectedProjectIds.isEmpty())
			{
				selectDestinationWikiActivity.putExtra("projectId", selectedProjectIds.get(0));
				selectDestinationWikiActivity.putExtra("currentWiki", currentWikiId);
				if(selectedPost != null)
					selectDestinationWikiActivity.putExtra("wikiID", selectedPost.id);

				// The picked wiki id arrives in onActivityResult under request code 383.
				startActivityForResult(selectDestinationWikiActivity, 383);
			}
			else
			{
				MAToast.makeText(MoveWiki.this, getString(R.string.select_destination_team), Toast.LENGTH_SHORT);
			}
		}
		else if(viewId == R.id.action_btn)
		{
			if(selectedProjectIds.isEmpty())
			{
				MAToast.makeText(MoveWiki.this, getString(R.string.select_destination_team), Toast.LENGTH_SHORT);
			}
			else
			{
				// Dismissed in cacheModified through the same tag.
				ProgressDialogHandler.show(_instance.get(), getString(R.string.processing_str), true, false, progressDialogTag);

				// Marks the chosen parent, the picked wiki, the team's node and the all-wikis root
				// as explored in the shared cache before the request goes out.
				if(selectedPost != null)
					selectedPost.isExplored = true;

				if(selectedWikiId != null && Cache.masterPostList.get(selectedWikiId) != null)
					Cache.masterPostList.get(selectedWikiId).isExplored = true;

				if(Cache.masterPostList.get(selectedProjectIds.get(0)) != null)
					Cache.masterPostList.get(selectedProjectIds.get(0)).isExplored = true;

				if(Cache.masterPostList.get(Constants.ALL_WIKIS_ID) != null)
					Cache.masterPostList.get(Constants.ALL_WIKIS_ID).isExplored = true;

				// This activity also receives the reply, in cacheModified.
				RequestUtility.sendMoveWiki(_instance.get(), currentWikiId, (selectedPost!=null) ? selectedPost.id : "", selectedProjectIds.get(0), _instance.get());
			}
		}
		else
		{
			// Any other view falls through to the base class handler.
			super.onClick(v);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must be set before the toolbar and listeners below, which all use it.
		_instance = new WeakReference<>(this);

		setContentView(R.layout.activity_create_or_duplicate_wiki);

		Bundle bundle = getIntent().getExtras();

		if (bundle != null)
		{
			currentWikiId = bundle.getString("wikiID");
			wikiType = bundle.getInt("type");
		}

		if(currentWikiId == null || currentWikiId.isEmpty())
		{
			isActivityPerformed=true;
			finish();
		}

		Toolbar toolbar = findViewById(R.id.headerBar);
		toolBar = new MAToolBar(_instance.get(), toolbar);
		toolBar.setActivityName(getString(R.string.str_choose_a_destination), _instance.get(), true);
		toolBar.setLastActionTextBtn(R.string.str_move, getString(R.string.str_move), _instance.get());

		teamNameText = findViewById(R.id.teamName);
		parentWikiText = findViewById(R.id.parentWiki);

		// This activity handles clicks on the team name, the team selector and the folder row in
		// onClick.
		teamNameText.setOnClickListener(_instance.get());
		findViewById(R.id.selectTeam).setOnClickListener(_instance.get());
		findViewById(R.id.select_folder_layout).setOnClickListener(_instance.get());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Home closes the screen; every item, not only home, is reported as handled.
		if (item.getItemId() == android.R.id.home)
		{
			isActivityPerformed=true;
			finish();
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled picker leaves the current choices unchanged.
		if(resultCode == RESULT_OK)
		{
			switch(requestCode)
			{
				case 225:
					// The new team list replaces the old one and drops any chosen parent wiki.
					selectedProjectIds = data.getExtras().getStringArrayList("data");
					selectedPost = null;

					// The team is looked up only for exactly one id: first in the teams cache,
					// then in its search list, then in the share search list.
					if(selectedProjectIds != null && selectedProjectIds.size() == 1)
					{
						Project project = MATeamsCache.getInstance().getProject(selectedProjectIds.get(0));

						if(project == null)
							project = MATeamsCache.getInstance().getProjectFromSearchList(selectedProjectIds.get(0));

						if(project == null)
							project = MATeamsCache.searchListForShare.getElement(selectedProjectIds.get(0));

						if(project != null)
						{
							String projectName = project.name;

							// Shows the team name as a dimmed chip with a close icon, clears the
							// parent wiki label and id, and installs ClearWikiSearchTouchListener
							// on it.
							if(teamNameText!=null)
							{
								teamNameText.setText(projectName);
								teamNameText.setHint("");

								parentWikiText.setText("");
					
								teamNameText.setAlpha((float) 0.65);
								selectedWikiId = null;

								teamNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0,  R.drawable.close_coworker, 0);
								teamNameText.setBackgroundResource(R.drawable.black_fill_round_rect);
								teamNameText.setOnTouchListener(new ClearWikiSearchTouchListener(this));
							}

							// If the team has no node in the wiki tree, a type 5 node is built
							// under the all-wikis root, which is restored first if absent. The
							// node is added both to the id map and to the root's children.
							if(Cache.masterPostList.get(project.id) == null)
							{
								if(Cache.masterPostList.get(Constants.ALL_WIKIS_ID) == null)
								{
									Utility.restoreRootWiki(_instance.get());
								}

								Post WikiItem = new Post(selectedProjectIds.get(0));
								WikiItem.name = project.name;
								WikiItem.type = 5;
								WikiItem.uiParentId = Constants.ALL_WIKIS_ID;
								WikiItem.isExplored = true;

								Cache.masterPostList.get(Constants.ALL_WIKIS_ID).isExplored = true;

								Cache.masterPostList.put(WikiItem.id, WikiItem);
								Cache.masterPostList.get(Constants.ALL_WIKIS_ID).posts.add(WikiItem);

							}
							else if(Cache.masterPostList.get(Constants.ALL_WIKIS_ID) != null)
							{
								// When the team already has a node, only the all-wikis root is
								// marked explored.
								Cache.masterPostList.get(Constants.ALL_WIKIS_ID).isExplored = true;
							}

							if(wikiType == 1 && Cache.masterPostListProject.get(Constants.ALL_WIKIS_ID) != null)
								Cache.masterPostListProject.get(Constants.ALL_WIKIS_ID).isExplored = true;
						}
					}
					break;

				case 383:
					// A missing or empty pick clears the parent choice and its label; the
					// assignment inside the condition stores the picked id.
					if((data == null || data.getExtras() == null) || ((selectedWikiId = data.getExtras().getString("data")) == null || selectedWikiId.isEmpty()))
					{
						selectedPost = null;
						parentWikiText.setText("");
						break;
					}

					// A parent wiki is resolved only while a team is selected.
					if(selectedProjectIds == null || selectedProjectIds.isEmpty())
						break;

					selectedPost = null;
					// For type 1 the project wiki map is tried first, then the general map.
					if(wikiType == 1)
						selectedPost = Cache.masterPostListProject.get(selectedWikiId);

					if(selectedPost == null)
						selectedPost = Cache.masterPostList.get(selectedWikiId);

					if(selectedPost != null)
					{
						parentWikiText.setText(selectedPost.name);

						// A parent found only in the project map is attached under the team's node
						// in the general map.
						if(Cache.masterPostList.get(selectedPost.id) == null
							&& (selectedProjectIds != null && !selectedProjectIds.isEmpty()) )
						{
							Cache.masterPostList.get(selectedProjectIds.get(0)).posts.add(selectedPost);
						}
					}
					break;
			}
		}
	}

	@Override
	public MResponse cacheModified(MTransaction transaction)
	{
		// Clears the global in-progress flag before the base class processes the response.
		Cache.requestInProgress = false;

		MResponse response = super.cacheModified(transaction);

		int requestType = transaction.requestType;
		// The progress dialog is dismissed for every reply that reaches here.
		ProgressDialogHandler.dismiss(_instance.get(), progressDialogTag);
		// Only responses the base class left unhandled are routed. Type 392 goes to handleUI with
		// arg2 4 carrying the error text, or arg2 3 carrying the response's data map.
		if(!response.isHandled)
		{
			if (response.isError)
			{
				switch (requestType)
				{
					case 392:
						Message message = mHandler.obtainMessage(1, requestType, 4, response.errorString);
						mHandler.sendMessage(message);
						break;

					default:
						break;
				}
			}
			else
			{
				switch (requestType)
				{
					case 392:
						Message message = mHandler.obtainMessage(1, requestType, 3, response.response.get("data"));
						mHandler.sendMessage(message);
						break;

					default:
						break;
				}
			}
		}

		return response;
	}

	@Override
	public void handleUI(Message msg)
	{
		// Messages with what 1 come from cacheModified; all others go to the base class.
		if(msg.what == 1)
		{
			switch (msg.arg1)
			{
				case 392:
					if (msg.arg2 == 4)
					{
						MAToast.makeText(_instance.get(), (String) msg.obj, Toast.LENGTH_LONG);
					}
					else
					{
						HashMap<String, String> messageMap;
						// Success needs a non-null data map with a message entry; otherwise
						// nothing happens and the screen stays open.
						if ((messageMap = (HashMap<String, String>) msg.obj) != null && messageMap.get("message") != null)
						{
							MAToast.makeText(_instance.get(), messageMap.get("message"), Toast.LENGTH_LONG);

							isActivityPerformed=true;

							Intent refreshWikiData = null;
							// Type 1 returns RESULT_OK with no data. Otherwise the result names
							// the team id, which is overwritten by the parent wiki id, with
							// isSubWiki true, when a parent was chosen.
							if(wikiType == 1)
							{
								refreshWikiData = null;
							}
							else
							{
								refreshWikiData = new Intent();
								refreshWikiData.putExtra("wikiID", selectedProjectIds.get(0));
								if(selectedPost != null)
								{
									refreshWikiData.putExtra("wikiID", selectedPost.id);
									refreshWikiData.putExtra("isSubWiki", true);
								}
							}
							setResult(RESULT_OK, refreshWikiData);
							finish();
						}
					}
					break;

				default:
					break;
			}
		}
		else
		{
			super.handleUI(msg);
		}
	}
}
