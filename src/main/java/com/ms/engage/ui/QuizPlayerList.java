/*
 * Pages through the players of one quiz or survey. onCreate resolves the content id, clears the
 * shared player cache and sends the first request. Scrolling to the bottom after a full page sends
 * the next one. isRequestSent allows one request at a time and is cleared when the 394 reply
 * reaches handleUI, which rebuilds players from Cache.quizPlayerList. PlayersAdapter reads players
 * directly, and each row opens a profile.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Who took the quiz (category "QZ") or survey of a feed (extras "feedID", "category"): the players
 * come 20 a page (request 394) into Cache.quizPlayerList; a tap opens the player's profile.
 */
public class QuizPlayerList extends EngageBaseActivity {

	private static final int PAGE_SIZE = 20;

	private WeakReference<QuizPlayerList> instance;
	private final ArrayList<EngageUser> players = new ArrayList<>();
	private PlayersAdapter adapter;
	/**
	 * Id sent with each request, or null, in which case no request is ever sent.
	 */
	private String contentId;
	private String category;
	private int page = 1;
	private boolean isRequestSent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = new WeakReference<>(this);
		setContentView(R.layout.quiz_player_list);
		String feedId = getIntent().getStringExtra("feedID");
		category = getIntent().getStringExtra("category");
		if (category == null)
			category = "QZ";
		Feed feed = feedId != null ? FeedsCache.getMasterFeedsList().get(feedId) : null;
		// Prefers the feed's non-empty quizID; without it, or with no cached feed, the raw feed id
		// is used.
		contentId = feed != null && feed.quizID != null && !feed.quizID.isEmpty() ? feed.quizID : feedId;

		MAToolBar headerBar = new MAToolBar(instance.get(), (Toolbar) findViewById(R.id.headerBar));
		headerBar.setActivityName(getString(R.string.uirest2_quiz_players), instance.get(), true);

		EmptyRecyclerView list = findViewById(R.id.quiz_player_list);
		list.setLayoutManager(new LinearLayoutManager(this));
		list.setEmptyView(findViewById(R.id.quiz_player_empty));
		adapter = new PlayersAdapter();
		list.setAdapter(adapter);
		list.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				// Needs a downward scroll, the bottom reached and a full last page: on page 1, 20
				// players lead to page 2, while 15 mean no more pages.
				if (dy > 0 && !recyclerView.canScrollVertically(1) && players.size() >= page * PAGE_SIZE) {
					page++;
					sendRequest();
				}
			}
		});

		// The cache is shared, so it is cleared before the first request to keep another list's
		// players out.
		Cache.quizPlayerList.clear();
		sendRequest();
	}

	private void sendRequest() {
		// Blocks overlapping requests until handleUI clears the flag.
		if (isRequestSent || contentId == null)
			return;
		isRequestSent = true;
		findViewById(R.id.quiz_player_progress).setVisibility(View.VISIBLE);
		RequestUtility.getQuizPlayer(instance.get(), contentId, page, this, category, false);
	}

	@Override
	public MResponse cacheModified(MTransaction transaction) {
		MResponse response = super.cacheModified(transaction);
		// Only player replies (394) are passed on: arg2 is 4 on error and 3 otherwise, with the
		// error text as obj.
		if (!response.isHandled && transaction.requestType == 394) {
			mHandler.sendMessage(mHandler.obtainMessage(1, 394, response.isError ? 4 : 3, response.errorString));
		}
		return response;
	}

	@Override
	public void handleUI(Message msg) {
		if (msg.what != 1 || msg.arg1 != 394) {
			super.handleUI(msg);
			return;
		}
		// Nothing is touched once the activity is gone.
		if (!UiUtility.isActivityAlive(instance.get()))
			return;
		isRequestSent = false;
		findViewById(R.id.quiz_player_progress).setVisibility(View.GONE);
		if (msg.arg2 == 4) {
			// A failed page is rolled back so that the next scroll asks for it again: page 2
			// fails, page becomes 1, and 20 players still meet the 1*20 test.
			if (page > 1)
				page--;
			if (msg.obj != null && !msg.obj.toString().trim().isEmpty())
				Utility.showHeaderToast(this, msg.obj.toString(), Toast.LENGTH_SHORT);
			return;
		}
		// The list is rebuilt from the whole cache rather than appended.
		players.clear();
		players.addAll(Cache.quizPlayerList);
		adapter.notifyDataSetChanged();
	}

	private void openProfile(EngageUser user) {
		// The signed-in user's own id opens the self profile, and any other id opens the colleague
		// profile, both on tab 1.
		Intent intent = new Intent(this, user.id.equals(Engage.felixId) ? SelfProfileView.class : ColleagueProfileView.class);
		intent.putExtra("felixId", user.id);
		intent.putExtra("currentTabNumber", 1);
		isActivityPerformed = true;
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isActivityPerformed = true;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Uses an anonymous ViewHolder and looks up the row's views on every bind.
	 */
	private class PlayersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quiz_player_item, parent, false);
			return new RecyclerView.ViewHolder(view) {
			};
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			EngageUser user = players.get(position);
			((TextView) holder.itemView.findViewById(R.id.quiz_player_name)).setText(user.name);
			SimpleDraweeView image = holder.itemView.findViewById(R.id.quiz_player_image);
			// A missing image URL is passed as an empty string.
			image.setImageURI(user.imageUrl != null ? user.imageUrl : "");
			// The listener is rebound on every bind, so a recycled row opens the user it now
			// shows.
			holder.itemView.setOnClickListener(v -> openProfile(user));
		}

		@Override
		public int getItemCount() {
			return players.size();
		}
	}
}
