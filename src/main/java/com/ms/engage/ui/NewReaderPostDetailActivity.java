/*
 * Shows a post or wiki page in a web view with its feed's comments below, and lets the user
 * comment, delete the post or edit and discard a draft. onCreate reads the extras, loads the
 * address into the web view and fires the post-details and feed-details requests, then draws at
 * once from the caches through loadPost and loadComments. Server answers arrive in cacheModified,
 * which posts unhandled ones to the handler as message 1; handleUI then either closes the screen
 * after a delete or redraws both parts from the refreshed caches. commentsList is shared with the
 * comment adapter, and the static wv and webTitle outlive the screen for the media notification.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.expandablerecyclerview.OnExpandableItemClickListner;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.WeakReference;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Reader of a post or a wiki page: the page itself ("url") in a web view, then the comments of
 * its feed ("feed_id") with a box to add one. Other extras: "id" (post id), "post_type" ("W" for
 * a wiki, else a post), "projectID", "headertitle", "isDraftPost". The post's details
 * (posts|v2/wikis/&lt;id&gt;.json) decide whether it can be deleted or commented on.
 */
public class NewReaderPostDetailActivity extends ProjectBaseActivity implements View.OnClickListener,
        OnExpandableItemClickListner, OnLoadMoreListener {

    /** Post request types of sendWikiPostRequest: post, wiki, site page. */
    protected static final int POST_REQUEST = 314;
    protected static final int WIKI_REQUEST = 315;
    protected static final int PAGE_REQUEST = 316;
    /**
     * Compared with msg.arg1 in handleUI, which carries the answering transaction's request type.
     */
    private static final int DELETE_REQUEST = 387;
    private static final int DISCARD_DRAFT_REQUEST = 567;
    private static final int DELETE_COMMENT = 9;

    /** The web view on screen, for the media notification's play and pause. */
    public static WebView wv;
    /** Title of the page on screen, for the media notification. */
    public static String webTitle = "";

    public WeakReference<NewReaderPostDetailActivity> instance;
    public MAToolBar headerBar;
    public PopupWindow headerPopupWindow;
    public PopupWindow wikiHierarchyPopup;
    public AppCompatDialog deleteDialog;
    /**
     * Null until the post is found in Cache.masterPostList; while null the screen offers no delete
     * action and no comment box.
     */
    public Post mPost;
    public String postId;
    public String feedId;
    public String selectedWikiId;
    /** Team the post belongs to, sent with a delete so the team's lists drop it too. */
    public String deleteRequestExtra;
    /**
     * The same vector is handed to the comment adapter, so it is cleared and refilled in place,
     * never replaced.
     */
    public MModelVector<Comment> commentsList = new MModelVector<>();

    private CommentListExpandableRecyclerAdapter commentAdapter;
    private boolean isDraft;
    /** The comment whose delete was sent, dropped from the list when the server answers. */
    private Comment deletedComment;
    /** The content last put in the web view when opened without an address. */
    private String loadedDescription;

    public WeakReference<NewReaderPostDetailActivity> getInstance() {
        return instance;
    }

    /**
     * Overridable hooks; onCreate, onKeyDown and onDestroy all find the web view through
     * webViewId.
     */
    protected int layoutId() {
        return R.layout.post_reader_layout;
    }

    protected int webViewId() {
        return R.id.postWebView;
    }

    /** Request type of the post's details. */
    protected int postRequestType() {
        // The literal is the receiver, so a missing "post_type" gives POST_REQUEST; "w" or "W"
        // gives WIKI_REQUEST.
        return "W".equalsIgnoreCase(getIntent().getStringExtra("post_type")) ? WIKI_REQUEST : POST_REQUEST;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = new WeakReference<>(this);
        setContentView(layoutId());
        Bundle extras = getIntent().getExtras();
        // Without extras there is nothing to show, so the screen closes before any view is wired.
        if (extras == null) {
            isActivityPerformed = true;
            finish();
            return;
        }
        // Each value is read under its first key, then under the alternate key; for example, an
        // intent with only "postId" still sets postId.
        postId = extras.getString("id", extras.getString("postId"));
        feedId = extras.getString("feed_id", extras.getString("feedId"));
        deleteRequestExtra = extras.getString("projectID", extras.getString("projectId", ""));
        isDraft = extras.getBoolean("isDraftPost", extras.getBoolean("isDraft", false));
        webTitle = extras.getString("headertitle", extras.getString("title", ""));

        Toolbar toolbar = findViewById(R.id.headerBar);
        headerBar = new MAToolBar(instance.get(), toolbar);
        headerBar.setActivityName(webTitle, instance.get(), true);
        toolbar.setNavigationOnClickListener(v -> handleBack());

        WebView webView = findViewById(webViewId());
        wv = webView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        String url = extras.getString("url");
        // The session cookie is set for the address before loading, so the page request carries
        // it.
        if (!TextUtils.isEmpty(url)) {
            String cookie = Utility.getCookie();
            if (cookie != null) {
                CookieManager.getInstance().setAcceptCookie(true);
                CookieManager.getInstance().setCookie(url, cookie);
            }
            webView.loadUrl(url);
        }

        RecyclerView comments = findViewById(R.id.comments_list);
        comments.setLayoutManager(new LinearLayoutManager(this));
        comments.setNestedScrollingEnabled(false);
        findViewById(R.id.message_edit_text).getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener());
        findViewById(R.id.send_btn_lyt).setOnClickListener(commentSendListener());
        findViewById(R.id.post_author).setOnClickListener(v -> {
            if (mPost != null) {
                showColleagueProfileView(mPost.creatorID);
            }
        });
        // Only wiki pages get the title tap that opens the page hierarchy.
        if (postRequestType() == WIKI_REQUEST) {
            toolbar.setOnClickListener(v -> showHierarchyPopup());
        }
        BottomNavigationView bottomNav = findViewById(R.id.bottomNav);
        bottomNav.setOnItemSelectedListener(item -> {
            handleBottomNavAction();
            return true;
        });

        // The loader shown here is hidden in handleUI when any request answers.
        if (postId != null && Utility.isNetworkAvailable(instance.get())) {
            headerBar.showProgressLoaderInUI();
            RequestUtility.sendWikiPostRequest(instance.get(), getApplicationContext(), postRequestType(), postId);
        }
        if (feedId != null && Utility.isNetworkAvailable(instance.get())) {
            RequestUtility.sendGetFeedDetailsRequest(instance.get(), getApplicationContext(), feedId, true);
        }
        // Draws from the caches right away; both are redrawn after each server answer in handleUI.
        loadPost();
        loadComments();
    }

    protected View.OnClickListener commentSendListener() {
        return new NewReaderCommentSendListener(this);
    }

    protected android.view.ViewTreeObserver.OnGlobalLayoutListener keyboardListener() {
        return new NewReaderKeyboardLayoutListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate already built the adapter through loadComments, so this also redraws on the
        // first resume.
        if (commentAdapter != null) {
            refreshCommentsView(); // an edit or reply written in the composer shows on return
        }
    }

    /** Header and actions from the cached post. */
    private void loadPost() {
        Post cached = postId != null ? Cache.masterPostList.get(postId) : null;
        if (cached != null) {
            mPost = cached;
            // With no feed id in the intent, the post's own feed holds its comments; the fetch is
            // sent once that id is known here.
            if ((feedId == null || feedId.isEmpty()) && !TextUtils.isEmpty(mPost.assocFeedID)) {
                // the page's own feed holds its comments: fetched once its id is known
                feedId = mPost.assocFeedID;
                if (Utility.isNetworkAvailable(instance.get())) {
                    RequestUtility.sendGetFeedDetailsRequest(instance.get(), getApplicationContext(), feedId, true);
                }
            }
        }
        TextView author = findViewById(R.id.post_author);
        if (mPost != null) {
            webTitle = mPost.name;
            headerBar.setActivityName(mPost.name, instance.get(), true);
            author.setText(mPost.creatorName);
            author.setVisibility(TextUtils.isEmpty(mPost.creatorName) ? View.GONE : View.VISIBLE);
            // The comment box shows only for a post that allows comments and is not a draft.
            findViewById(R.id.bottom_comment_layout).setVisibility(mPost.canComment && !isDraft ? View.VISIBLE : View.GONE);
            // opened without an address (a company page from its list): the content the server sent
            if (TextUtils.isEmpty(getIntent().getStringExtra("url")) && !TextUtils.isEmpty(mPost.description)
                    && !mPost.description.equals(loadedDescription)) {
                loadedDescription = mPost.description;
                wv.loadDataWithBaseURL(mPost.postURL, mPost.description, "text/html", "UTF-8", null);
            }
        } else {
            author.setVisibility(View.GONE);
        }
        // Actions are removed first because loadPost runs repeatedly and would otherwise add them
        // again; a draft gets Edit and Discard, any other post a trash button only when it can be
        // deleted.
        headerBar.removeAllActionViews();
        if (isDraft) {
            headerBar.setTextButtonAction(R.string.str_edit, getString(R.string.str_edit), instance.get());
            headerBar.setTextButtonAction(R.string.discard, getString(R.string.discard), instance.get());
        } else if (mPost != null && mPost.canDelete) {
            headerBar.setTextAwesomeButtonAction(R.drawable.material_delete, R.string.far_fa_trash_alt, instance.get());
        }
    }

    /** Comments of the post's feed, as cached. */
    private void loadComments() {
        // comments the user posted here stay listed until the cached feed holds them
        java.util.ArrayList<Comment> shown = new java.util.ArrayList<>(commentsList);
        commentsList.clear();
        Feed feed = feedId != null ? FeedsCache.getInstance().getFeed(feedId) : null;
        if (feed != null) {
            commentsList.addAll(feed.comments);
        }
        for (Comment comment : shown) {
            boolean listed = false;
            for (Comment cached : commentsList) {
                // A kept comment counts as listed when it is the same object or has the same
                // non-null id; for example, a kept comment with id "c1" is dropped once the cached
                // feed holds "c1", and one with a null id is matched only by identity.
                listed |= cached == comment || (cached.id != null && cached.id.equals(comment.id));
            }
            if (!listed) {
                commentsList.add(comment);
            }
        }
        Cache.sortFeedComments(commentsList); // in the order an older page takes
        refreshCommentsView();
    }

    public void refreshCommentsView() {
        RecyclerView comments = findViewById(R.id.comments_list);
        if (commentAdapter == null) {
            // Created once; later calls only hand it the same list and redraw.
            commentAdapter = new CommentListExpandableRecyclerAdapter(instance.get(), instance.get(), instance.get(),
                    R.layout.feed_comment_item, commentsList, mHandler, true, instance.get());
            commentAdapter.setCanComment(mPost != null && mPost.canComment && !isDraft);
            comments.setAdapter(commentAdapter);
        } else {
            commentAdapter.setCanComment(mPost != null && mPost.canComment && !isDraft);
            commentAdapter.setCommentList(commentsList);
        }
        // "Previous comments" while some are not held, as on a post's details
        Feed feed = feedId != null ? FeedsCache.getInstance().getFeed(feedId) : null;
        // For example, a feed holding 20 of its 35 comments has more to load; with order "NTO" the
        // "previous comments" row goes at the bottom, otherwise at the top.
        boolean more = feed != null && feed.comments.size() < feed.commentCount;
        commentAdapter.setFooter(more && Engage.commentsOrder.equalsIgnoreCase("NTO"));
        commentAdapter.setHeader(more && !Engage.commentsOrder.equalsIgnoreCase("NTO"));
        commentAdapter.notifyDataSetChanged();
        findViewById(R.id.empty_list_label).setVisibility(commentsList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Pages above this one, root first, as cached (uiParentId chain). */
    protected java.util.ArrayList<Post> ancestors() {
        java.util.ArrayList<Post> chain = new java.util.ArrayList<>();
        Post post = mPost;
        // The walk stops at an empty or "0" parent, at a parent missing from the cache, or at a
        // page already in the chain, which guards against a parent loop.
        while (post != null && post.uiParentId != null && !post.uiParentId.isEmpty() && !post.uiParentId.equals("0")) {
            post = Cache.masterPostList.get(post.uiParentId);
            if (post == null || chain.contains(post)) {
                break;
            }
            chain.add(post);
        }
        // Built child-upward, then reversed; for page C under B under A (whose parent is "0"), the
        // chain [B, A] becomes [A, B].
        java.util.Collections.reverse(chain);
        return chain;
    }

    /** Header title tap on a wiki page: the pages above it, to move up the hierarchy. */
    protected void showHierarchyPopup() {
        java.util.ArrayList<Post> chain = ancestors();
        // A top-level page has no hierarchy to show, so no popup opens.
        if (chain.isEmpty()) {
            return;
        }
        View content = getLayoutInflater().inflate(R.layout.intranet_subpages_list, null, false);
        WikiHierarchyAdapter adapter = new WikiHierarchyAdapter(chain, getProject(), 1);
        android.widget.ListView list = content.findViewById(R.id.subpages_list_id);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new WikiHierarchyItemClickListener(this, adapter));
        content.findViewById(R.id.intranet_pages_layout).setOnTouchListener(new PopupTouchDismissListener(this));
        wikiHierarchyPopup = new PopupWindow(content, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, true);
        wikiHierarchyPopup.setOutsideTouchable(true);
        wikiHierarchyPopup.setOnDismissListener(new PopupDismissListener(this));
        // Also stored as the header popup, and the header shows its down icon while it is open.
        headerPopupWindow = wikiHierarchyPopup;
        headerBar.setDownIcon();
        wikiHierarchyPopup.showAsDropDown(headerBar.toolbar);
    }

    /** Bottom bar: jumps to the comments and opens the comment box. */
    public void handleBottomNavAction() {
        View commentBox = findViewById(R.id.message_edit_text);
        findViewById(R.id.comments_list).requestFocus();
        // The box takes focus only when it and its layout are both visible, so drafts and posts
        // without comments only scroll to the list.
        if (commentBox.getVisibility() == View.VISIBLE && findViewById(R.id.bottom_comment_layout).getVisibility() == View.VISIBLE) {
            commentBox.requestFocus();
        }
    }

    /** Opens the profile of the user with this id (or, failing that, this name). */
    public void showColleagueProfileView(String user) {
        if (TextUtils.isEmpty(user)) {
            return;
        }
        EngageUser colleague = MAColleaguesCache.getColleague(user);
        // Without a cached colleague, the given string itself is used as the id; a match with the
        // signed-in user's id opens the own-profile screen.
        String felixId = colleague != null ? colleague.id : user;
        Intent intent = new Intent(instance.get(), felixId.equalsIgnoreCase(Engage.felixId) ? SelfProfileView.class : ColleagueProfileView.class);
        intent.putExtra("felixId", felixId);
        isActivityPerformed = true;
        startActivity(intent);
    }

    private void showDeleteDialog() {
        deleteDialog = new AppCompatDialog(instance.get(), R.style.AppCompatAlertDialogStyle);
        deleteDialog.setContentView(R.layout.signout_dialog_layout);
        ((TextView) deleteDialog.findViewById(R.id.message_txt)).setText(R.string.delete_alert_are_you_sure_you);
        deleteDialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new PostDeleteConfirmListener(this));
        deleteDialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(new PostDeleteDismissListener(this));
        deleteDialog.show();
    }

    private void showDiscardDialog() {
        AppCompatDialog dialog = new AppCompatDialog(instance.get(), R.style.AppCompatAlertDialogStyle);
        dialog.setContentView(R.layout.signout_dialog_layout);
        ((TextView) dialog.findViewById(R.id.message_txt)).setText(R.string.str_discard_draft);
        dialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new DiscardDraftClickListener(this, dialog));
        dialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // Actions are told apart by view id and by tag, compared with the resource ids loadPost
        // passes when it adds them; any other tap goes to the base class.
        if (view.getId() == R.id.image_action_btn && view.getTag() != null && (Integer) view.getTag() == R.drawable.material_delete) {
            showDeleteDialog();
        } else if (view.getId() == R.id.action_btn && view.getTag() != null && (Integer) view.getTag() == R.string.discard) {
            showDiscardDialog();
        } else if (view.getId() == R.id.action_btn && view.getTag() != null && (Integer) view.getTag() == R.string.str_edit) {
            // a draft is edited in the composer, which reads it by "isDraftPost" and "postId"
            Intent intent = new Intent(instance.get(), ShareScreen.class);
            intent.putExtra("isDraftPost", true);
            intent.putExtra("postId", postId);
            intent.putExtra("FILTER_STRING", getString(R.string.str_write_a_post));
            isActivityPerformed = true;
            startActivity(intent);
            // This screen closes once the composer opens, so returning from the edit does not land
            // on the old draft.
            finish();
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onParentClick(Object object, int viewId, View v) {
        onCommentClick(object, viewId);
    }

    @Override
    public void onChildClick(Object object, int viewId, View v) {
        onCommentClick(object, viewId);
    }

    /** A comment's Like likes it, its Edit and Reply open the composer, its Delete asks first. */
    private void onCommentClick(Object object, int viewId) {
        // openCommentComposer returns true when it took the tap itself (edit or reply), and
        // nothing more is done here.
        if (!(object instanceof Comment) || feedId == null || FeedDetailsView.openCommentComposer(this, feedId, (Comment) object, viewId)) {
            return;
        }
        Comment comment = (Comment) object;
        if (viewId == R.id.comment_delete_txt) {
            // Remembered so handleUI can drop it from the lists when the delete's answer arrives.
            deletedComment = comment;
            FeedDetailsView.confirmCommentDelete(this, comment, feedId);
        } else if (viewId == R.id.comment_like_txt && !comment.iLiked && Utility.isNetworkAvailable(instance.get())) {
            RequestUtility.sendLikeCommentRequest(comment, instance.get());
            refreshCommentsView();
        }
    }

    /** A comment's or reply's answer (8, 323): the comments redrawn, the one just sent taking taps. */
    @Override
    public void UIStale(int operation) {
        // The redraw is posted to the UI thread because loadComments touches views.
        if (operation == 8 || operation == 323) {
            runOnUiThread(this::loadComments);
        }
    }

    @Override
    public void onLoadMore() {
        if (feedId != null && Utility.isNetworkAvailable(instance.get())) {
            // The page number comes from the comments held, 20 to a page; for example, 45 comments
            // give 45 / 20 + 1 = 3.
            RequestUtility.sendOlderCommentsRequest(instance.get(), feedId, 8, commentsList.size() / 20 + 1);
        }
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        MResponse response = super.cacheModified(transaction);
        if (!response.isHandled) {
            // Unhandled answers become message 1: arg1 is the request type, arg2 is 4 on error and
            // 3 on success, and obj is the error text on error.
            mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, response.isError ? 4 : 3,
                    response.isError ? response.errorString : null));
        }
        return response;
    }

    @Override
    public void handleUI(Message msg) {
        if (msg.what != 1) {
            super.handleUI(msg);
            return;
        }
        // Any answer ends the loader and progress dialog, error or not.
        headerBar.hideProgressLoaderInUI();
        ProgressDialogHandler.dismiss(instance.get(), "DIALOG");
        if (msg.arg2 == 4) {
            // Only a non-blank error text is shown; an error never redraws the screen.
            if (msg.obj instanceof String && !((String) msg.obj).trim().isEmpty()) {
                Utility.showHeaderToast(instance.get(), (String) msg.obj, Toast.LENGTH_SHORT);
            }
            return;
        }
        if (msg.arg1 == DELETE_COMMENT && deletedComment != null) {
            // the cached feed dropped it; the comments posted here and kept listed drop it too
            commentsList.remove(deletedComment);
            Cache.tempCommentList.remove(deletedComment);
            deletedComment = null;
        }
        // A draft discard only counts while this screen shows a draft; the result carries the post
        // id under "wikiID" for the opener.
        if (msg.arg1 == DELETE_REQUEST || (isDraft && msg.arg1 == DISCARD_DRAFT_REQUEST)) {
            // The post is gone (deleted, or its draft discarded): the list that opened it reloads.
            isActivityPerformed = true;
            setResult(RESULT_OK, new Intent().putExtra("wikiID", postId));
            finish();
            return;
        }
        // Every other successful answer redraws the header, actions and comments from the
        // refreshed caches.
        loadPost();
        loadComments();
    }

    private void handleBack() {
        isActivityPerformed = true;
        finish();
        UiUtility.endActivityTransition(instance.get());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            WebView webView = findViewById(webViewId());
            // The back key first walks back through the web view's own history before closing the
            // screen.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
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

    @Override
    protected void onDestroy() {
        WebView webView = findViewById(webViewId());
        // The static reference is cleared only when it still points at this screen's view, so a
        // newer reader's view stays in place.
        if (webView != null && wv == webView) {
            wv = null;
        }
        super.onDestroy();
    }
}
