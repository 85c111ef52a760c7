/*
 * Lists a team's posts or wikis, or one wiki's sub-pages, in a RecyclerView backed by the posts
 * field. onCreate picks the layout and header, then shows whatever is cached before asking the
 * server for the first page. Server replies arrive in cacheModified and are handed to mHandler as
 * message 1; handleUI then rebuilds the list from the cache through showPosts. Paging state lives
 * in page, which onRefresh resets and onLoadMore advances, and request turns page and type into a
 * request code. Row taps and the actions dialog all end in a(), which starts the reader with
 * request code 40001; an OK result refreshes the list.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.ui.wikis.WikiAdapter;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * A team's posts ("type" 0) or wikis ("type" 1), or the pages under a wiki ("isSubWiki" with the
 * wiki's "id"). Shown as a team tab inside ProjectDetailsView or on its own ("showHeader"). A tap
 * opens the post or page in NewReaderPostDetailActivity; the box above the list filters it.
 */
public class PostView extends ProjectBaseActivity implements View.OnClickListener, OnLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener {

    /** Tag of the processing dialog shown while a team request runs. */
    public static final String PROGRESS_DIALOG_TAG = "POST_VIEW_PROCESSING";
    /**
     * Same value as PROGRESS_DIALOG_TAG.
     */
    public static final String U0 = PROGRESS_DIALOG_TAG;

    /**
     * Request codes chosen in request(): first page or later pages, for posts or for wikis.
     */
    private static final int POSTS_FIRST = 176, POSTS_NEXT = 182, WIKIS_FIRST = 175, WIKIS_NEXT = 181;
    /**
     * Used for both the request size and the footer rules: a full page suggests more may follow.
     */
    private static final int PAGE_SIZE = 20;

    private WeakReference<PostView> instance;
    public WikiAdapter postAdapter;
    public boolean isKeyPressed;
    private MAToolBar headerBar;
    private Project team;
    private int type;
    private String wikiId;
    private boolean isSubWiki;
    /**
     * One-based page number: onRefresh resets it to 1 and onLoadMore increases it.
     */
    private int page = 1;
    /**
     * This one list instance is given to WikiAdapter, and showPosts refills it in place rather
     * than replacing it.
     */
    private final ArrayList<Post> posts = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    /** Set once the user touched the filter box, so only typed text filters the list. */
    private boolean touchActive;

    static void setTouchActive(PostView postView, boolean active) {
        // onTextChanged filters only while this flag is true.
        postView.touchActive = active;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = new WeakReference<>(this);
        Bundle extras = getIntent().getExtras();
        // a team's own list, opened from its menu, offers the team's menu
        boolean teamMenu = getParent() == null && extras != null && !extras.getBoolean("isSubWiki", false);
        if (teamMenu)
            setProjectMenuDrawer(R.layout.posts_list_layout_navigation, true);
        else
            setContentView(R.layout.posts_list_layout);
        // The layout is already set, and without extras there is nothing to list, so the activity
        // closes at once.
        if (extras == null) {
            isActivityPerformed = true;
            finish();
            return;
        }
        type = extras.getInt("type", 0);
        isSubWiki = extras.getBoolean("isSubWiki", false);
        wikiId = extras.getString("id");
        // For a sub-wiki, "id" is the wiki and the team comes from "team_id"; otherwise "id" is
        // the team, and wikiId is then unused.
        String teamId = isSubWiki ? extras.getString("team_id") : extras.getString("id");
        // team stays null when there is no id or the cache lacks it; cachedPosts and request both
        // skip the team branch in that case.
        team = teamId != null ? MATeamsCache.getProject(teamId) : null;

        Toolbar toolbar = findViewById(R.id.headerBar);
        // When embedded, the parent's header bar is reused and this screen's own toolbar is
        // hidden.
        if (getParent() instanceof ProjectDetailsView) {
            headerBar = ((ProjectDetailsView) getParent()).headerBar;
            toolbar.setVisibility(View.GONE);
        } else {
            headerBar = new MAToolBar(instance.get(), toolbar);
            String action = extras.getString("action", getString(R.string.str_posts));
            // A sub-wiki is titled with its cached wiki name; otherwise the "action" extra is
            // used, defaulting to the posts label.
            Post wiki = isSubWiki && wikiId != null ? Cache.masterPostList.get(wikiId) : null;
            headerBar.setActivityName(wiki != null ? wiki.name : action, instance.get(), true);
            if (teamMenu)
                headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul, instance.get());
            toolbar.setNavigationOnClickListener(v -> handleBack());
        }

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, instance.get());
        RecyclerView list = findViewById(R.id.posts_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The activity is passed three times, as context and as the adapter's listeners.
        postAdapter = new WikiAdapter(posts, instance.get(), instance.get(), instance.get(), list);
        list.setAdapter(postAdapter);

        EditText filter = findViewById(R.id.filter_edit_text);
        filter.setOnTouchListener(new PostViewTouchListener(this));
        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (touchActive) {
                    // The footer shows only with an empty filter and at least a page of posts: 25
                    // posts and "" give true, while typing "a" gives false.
                    postAdapter.setFooter(s.length() == 0 && posts.size() >= PAGE_SIZE);
                    postAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Cached items appear at once, and the refresh then asks the server for page 1.
        showPosts();
        onRefresh();
    }

    /** The cached posts, wikis or sub-pages of this view. */
    private ArrayList<Post> cachedPosts() {
        ArrayList<Post> list = new ArrayList<>();
        // Sub-pages are found by scanning every cached post for a uiParentId equal to this wiki's
        // id.
        if (isSubWiki) {
            for (Post post : Cache.masterPostList.values()) {
                if (wikiId != null && wikiId.equals(post.uiParentId)) {
                    list.add(post);
                }
            }
        } else if (team != null) {
            // type 0 reads the team's posts and anything else reads its wikis; a null source
            // leaves the list empty.
            ArrayList<Post> source = type == 0 ? team.posts : team.wikis;
            if (source != null) {
                list.addAll(source);
            }
        }
        // A new list each time, so showPosts can clear posts without touching the cache source.
        return list;
    }

    private void showPosts() {
        posts.clear();
        posts.addAll(cachedPosts());
        postAdapter.setData(posts);
        // True only outside sub-wikis when the count reaches page*20: page 2 with 40 posts gives
        // true, with 35 gives false.
        postAdapter.setNoFooter(!isSubWiki && posts.size() >= page * PAGE_SIZE);
        postAdapter.notifyDataSetChanged();
        // The empty text is toggled from the unfiltered count.
        findViewById(R.id.empty_text).setVisibility(posts.isEmpty() ? View.VISIBLE : View.GONE);
        // Every redraw ends the swipe spinner, whether it came from success or error.
        swipeRefreshLayout.setRefreshing(false);
    }

    private void request(int pageNo) {
        // Offline, the spinner is stopped and no request is sent.
        if (!Utility.isNetworkAvailable(instance.get())) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        if (isSubWiki) {
            // Sub-wikis always ask for the first 20 from offset 0, whatever pageNo is.
            RequestUtility.getSubWikisById(instance.get(), wikiId, instance.get(), PAGE_SIZE, 0);
        } else if (team != null) {
            // Example: posts on page 1 give 176, wikis on page 3 give 181.
            int requestType = type == 0 ? (pageNo == 1 ? POSTS_FIRST : POSTS_NEXT) : (pageNo == 1 ? WIKIS_FIRST : WIKIS_NEXT);
            RequestUtility.getProjectPostsOrWikis(instance.get(), team.id, instance.get(), requestType, pageNo, PAGE_SIZE);
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        // The spinner is shown here and cleared by showPosts or by the offline branch of request.
        swipeRefreshLayout.setRefreshing(true);
        request(page);
    }

    @Override
    public void onLoadMore() {
        // Pre-increment sends the new number: with page 1, page 2 is requested and page stays 2.
        request(++page);
    }

    /** Opens a post or a wiki page. */
    void a(Post post) {
        // post_type is "P" for posts and "W" otherwise; projectID is empty without a team, and
        // 40001 is the code onActivityResult checks.
        Intent intent = new Intent(instance.get(), NewReaderPostDetailActivity.class);
        intent.putExtra("id", post.id);
        intent.putExtra("post_type", type == 0 ? "P" : "W");
        intent.putExtra("feed_id", post.assocFeedID);
        intent.putExtra("url", post.postURL);
        intent.putExtra("headertitle", post.name);
        intent.putExtra("projectID", team != null ? team.id : "");
        isActivityPerformed = true;
        isKeyPressed = true;
        startActivityForResult(intent, 40001);
    }

    /** Row tap from a position-based list. */
    public void onItemClick(View view, int position) {
        // Positions outside posts are ignored before asking the adapter for the item.
        if (position >= 0 && position < posts.size()) {
            a(postAdapter.getItem(position));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Row containers carry their Post as tag, the more button carries its row position, and
        // the header's menu button is recognised by its drawable id tag.
        if ((id == R.id.post_container || id == R.id.sub_post_container) && view.getTag() instanceof Post) {
            a((Post) view.getTag());
        } else if (id == R.id.more_action_wiki && view.getTag() instanceof Integer) {
            showActions((Integer) view.getTag());
        } else if (id == R.id.image_action_btn && Integer.valueOf(R.drawable.main_menu_logo).equals(view.getTag())) {
            toggleDrawerLayoutNew();
        } else {
            super.onClick(view);
        }
    }

    /** Actions of a row: open it or, when allowed, delete it. */
    private void showActions(int position) {
        Post post = postAdapter.getItem(position);
        // Marks the row whose actions are shown and redraws just that row.
        postAdapter.setSelectedPosition(position);
        postAdapter.notifyItemChanged(position);
        boolean canDelete = post.canDelete;
        // Index 0 is always "view"; any other index can only be delete, which is offered only when
        // post.canDelete.
        String[] actions = canDelete ? new String[]{getString(R.string.view_wiki), getString(R.string.str_delete)}
                : new String[]{getString(R.string.view_wiki)};
        AlertDialog dialog = new AlertDialog.Builder(instance.get()).setItems(actions, (d, which) -> {
            if (which == 0) {
                a(post);
            } else {
                // Deleting needs a second confirmation; type != 0 is passed, which is true for
                // wikis.
                AlertDialog confirm = new AlertDialog.Builder(instance.get())
                        .setMessage(getString(R.string.delete_alert_are_you_sure_you) + "?")
                        .setPositiveButton(R.string.str_delete, (c, w) -> RequestUtility.sendDeletePost(instance.get(), post.id,
                                instance.get(), type != 0, post.assocFeedID, team != null ? team.id : ""))
                        .setNegativeButton(R.string.cancel_txt, null)
                        .create();
                // Both dialogs get their own dismiss listener built with this view.
                confirm.setOnDismissListener(new PostViewDismissListener(this));
                confirm.show();
            }
        }).create();
        dialog.setOnDismissListener(new PostViewDialogDismissListener(this));
        dialog.show();
    }

    /** Header title tap inside a team: back to the first page of the list. */
    public void showFlyout() {
        RecyclerView list = findViewById(R.id.posts_list);
        // Jumps to the top and reloads page 1.
        list.scrollToPosition(0);
        onRefresh();
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        MResponse response = super.cacheModified(transaction);
        // Replies the base class did not handle are passed on as message 1, carrying the request
        // type in arg1, 4 on error or 3 otherwise in arg2, and the error text.
        if (!response.isHandled) {
            mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, response.isError ? 4 : 3,
                    response.isError ? response.errorString : null));
        }
        return response;
    }

    @Override
    public void handleUI(Message msg) {
        // Any message other than 1 is left to the base class.
        if (msg.what != 1) {
            super.handleUI(msg);
            return;
        }
        // Only a non-blank error string is shown; the list is redrawn from the cache in every
        // case.
        if (msg.arg2 == 4 && msg.obj instanceof String && !((String) msg.obj).trim().isEmpty()) {
            Utility.showHeaderToast(instance.get(), (String) msg.obj, Toast.LENGTH_SHORT);
        }
        showPosts();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the reader opened by a() triggers a refresh.
        if (requestCode == 40001 && resultCode == RESULT_OK) {
            onRefresh();
        }
    }

    private void handleBack() {
        isActivityPerformed = true;
        isKeyPressed = true;
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here only when standalone; embedded, the parent's handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && getParent() == null) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
