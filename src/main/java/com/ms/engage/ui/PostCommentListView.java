/*
 * Shows and manages the comment thread of one feed, read from FeedsCache by the "feedId" extra.
 * onCreate builds the header and comment box, draws the cached comments, then asks the server for
 * fresh feed details. Replies that the base class leaves unhandled come back through
 * cacheModified, which posts message 1 to mHandler; handleUI then stops the loaders, shows any
 * error, drops a deleted comment and redraws. A long press stores the chosen comment, its id, its
 * sender and its links in fields, so a later choice in the actions dialog can act on them.
 * commentCount follows sends and deletes and is handed back on exit.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.FeedCommentCreator;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.expandablerecyclerview.OnExpandableItemClickListner;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Comments of a post, idea, tracker entry or media item, by the feed they belong to ("feedId").
 * The header shows the item ("title", "creatorName", "creatorImageURL"); "canComment" opens the
 * comment box. A long press on a comment offers its actions: like, who liked, edit, links,
 * attachments and delete; its Reply opens the composer.
 */
public class PostCommentListView extends EngageBaseActivity implements OnExpandableItemClickListner,
        OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request type of a comment delete. handleUI matches it against msg.arg1, which carries the
     * transaction's request type, so it knows when to remove the deleted comment.
     */
    private static final int DELETE_COMMENT = 9;

    /**
     * Weak reference to this activity; every adapter, request and dialog call here receives
     * instance.get().
     */
    private WeakReference<PostCommentListView> instance;
    private MAToolBar headerBar;
    private String feedId;
    private boolean canComment;
    /**
     * One vector, reused for the whole life of the screen: showComments clears it and refills it
     * from the cached feed, and the adapter always holds this same instance.
     */
    private final MModelVector<Comment> commentList = new MModelVector<>();
    private CommentListExpandableRecyclerAdapter commentAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<String> linkUrls;
    /**
     * Non-null only while a comment is being edited; sendComment then sends an edit instead of a
     * new comment and sets it back to null.
     */
    private Comment editedComment;
    /** Comment whose delete request was last sent. */
    private Comment deletingComment;
    /** The item's comment count, as the caller gave it and as changed here; handed back as comment_count. */
    private int commentCount;

    /** Comment whose actions are shown. */
    Comment selectedComment;
    /** Id of that comment, for its attachments. */
    String selectedEntityId;
    /** Name of that comment's sender, shown over its attachments. */
    String attachmentOwner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before anything else in onCreate, because every later step reads
        // instance.get().
        instance = new WeakReference<>(this);
        setContentView(R.layout.post_comment_list_layout);
        Bundle extras = getIntent().getExtras();
        feedId = extras != null ? extras.getString("feedId") : null;
        // Nothing can load without a feed id, so the screen closes at once. The
        // isActivityPerformed flag is set before each startActivity or finish in this class.
        if (feedId == null) {
            isActivityPerformed = true;
            finish();
            return;
        }
        // A missing "canComment" extra means commenting is allowed; a missing "commentCount" extra
        // starts the count at 0.
        canComment = extras.getBoolean("canComment", true);
        commentCount = extras.getInt("commentCount", 0);

        Toolbar toolbar = findViewById(R.id.headerBar);
        headerBar = new MAToolBar(instance.get(), toolbar);
        headerBar.setActivityName(getString(R.string.comments_str), instance.get(), true);
        toolbar.setNavigationOnClickListener(v -> handleBack());

        String title = extras.getString("title", "");
        // The header shows only for a non-empty title, and the creator row only when a creator
        // name is also given. For example, a title with no name shows the title alone.
        if (!title.isEmpty()) {
            String creatorName = extras.getString("creatorName", "");
            String creatorImage = extras.getString("creatorImageURL");
            if (!creatorName.isEmpty()) {
                findViewById(R.id.post_header_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.post_header_separator).setVisibility(View.VISIBLE);
                SimpleDraweeView image = findViewById(R.id.sender_profile_img);
                image.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(instance.get(), creatorName));
                // A null, empty or default photo URL loads Uri.EMPTY, so the placeholder built
                // from the creator's name stays visible.
                image.setImageURI(creatorImage == null || creatorImage.isEmpty() || Utility.isDefaultPhoto(creatorImage)
                        ? Uri.EMPTY : Uri.parse(creatorImage));
            }
            ((TextView) findViewById(R.id.post_title)).setText(title);
        }

        // The bottom bar shows only when commenting is allowed; the plain message_edit_text is
        // used, and the compose field stays hidden.
        findViewById(R.id.bottom_comment_layout).setVisibility(canComment ? View.VISIBLE : View.GONE);
        findViewById(R.id.compose_message_edit_text).setVisibility(View.GONE);
        findViewById(R.id.message_edit_text).setVisibility(View.VISIBLE);
        findViewById(R.id.send_btn_lyt).setOnClickListener(v -> sendComment());

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, instance.get());
        RecyclerView recycler = findViewById(R.id.comments_recycler_id);
        recycler.setLayoutManager(new LinearLayoutManager(this));

        // Cached comments are drawn first, so the list is filled while the refresh request is
        // still running.
        showComments();
        onRefresh();
    }

    /**
     * Rebuilds the list from the cached feed on every call. The adapter is created only on the
     * first call and gets the new list after that. An unknown feed leaves the list empty and shows
     * the empty label.
     */
    private void showComments() {
        commentList.clear();
        Feed feed = FeedsCache.getInstance().getFeed(feedId);
        if (feed != null) {
            commentList.addAll(feed.comments);
        }
        RecyclerView recycler = findViewById(R.id.comments_recycler_id);
        if (commentAdapter == null) {
            commentAdapter = new CommentListExpandableRecyclerAdapter(instance.get(), instance.get(), instance.get(),
                    R.layout.feed_comment_item, commentList, mHandler, true, instance.get());
            commentAdapter.setCanComment(canComment);
            recycler.setAdapter(commentAdapter);
        } else {
            commentAdapter.setCommentList(commentList);
            commentAdapter.notifyDataSetChanged();
        }
        findViewById(R.id.empty_list_label).setVisibility(commentList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRefresh() {
        // When the device is offline, no request is sent and the spinner stops straight away, so a
        // pull-to-refresh never hangs.
        if (Utility.isNetworkAvailable(instance.get())) {
            swipeRefreshLayout.setRefreshing(true);
            RequestUtility.sendGetFeedDetailsRequest(instance.get(), getApplicationContext(), feedId, true);
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onLoadMore() {
        if (Utility.isNetworkAvailable(instance.get())) {
            // The page number comes from the loaded count in steps of 20. For example, 45 comments
            // gives 45 / 20 + 1 = 3.
            RequestUtility.sendOlderCommentsRequest(instance.get(), feedId, 8, commentList.size() / 20 + 1);
        }
    }

    /** Sends the typed comment, or the edit of the comment being edited. */
    private void sendComment() {
        EditText editText = findViewById(R.id.message_edit_text);
        String content = UiUtility.getTextFromSpan(editText.getText());
        // Empty or whitespace-only text sends nothing.
        if (content == null || content.trim().isEmpty()) {
            return;
        }
        headerBar.showProgressLoaderInUI();
        // Edit path: the server request is sent, the cached feed is updated at once, and edit mode
        // ends.
        if (editedComment != null) {
            RequestUtility.sendEditCommentRequest(editedComment, content, editedComment.message, content, true, instance.get(), "");
            Feed feed = FeedsCache.getInstance().getFeed(feedId);
            if (feed != null) {
                feed.editFeedComment(editedComment, true, content);
            }
            editedComment = null;
        } else {
            // A new comment is built locally from the current user, the current time in
            // milliseconds and Constants.tempId as its id, so it can be shown before the server
            // answers.
            Comment comment = new FeedCommentCreator().createComment(String.valueOf(Constants.tempId), content,
                    Engage.myFullName, "Android", String.valueOf(System.currentTimeMillis()), Engage.felixId,
                    Engage.myUser != null ? Engage.myUser.imageUrl : "", false, 0, false);
            comment.msgContentType = "PLAIN";
            Feed feed = FeedsCache.getInstance().getFeed(feedId);
            if (feed != null) {
                // When Engage.commentsOrder equals "NTO", ignoring case, the new comment goes
                // first in the cached list; otherwise it is added last.
                if (Engage.commentsOrder.equalsIgnoreCase("NTO")) {
                    feed.comments.insertElementAt(comment, 0);
                } else {
                    feed.comments.add(comment);
                }
            }
            // The count rises when the comment is sent, not when the server confirms it.
            commentCount++;
            // The content type is passed only when Utility.isServerVersion13_00 is true; otherwise
            // an empty string is sent.
            RequestUtility.sendFeedCommentRequest("[]", content, feedId, comment, instance.get(),
                    Utility.isServerVersion13_00(instance.get()) ? comment.msgContentType : "");
        }
        // The box is cleared and the keyboard hidden, and the list is redrawn from the cache so
        // the new or edited comment shows at once.
        editText.setText("");
        Utility.hideKeyboard(instance.get());
        showComments();
    }

    @Override
    public void onParentClick(Object object, int viewId, View v) {
        // A tap on a comment's reply text opens the composer for that comment; any other parent
        // event opens the actions for a top-level comment.
        if (object instanceof Comment && viewId == R.id.comment_reply_txt) {
            FeedDetailsView.openCommentComposer(this, feedId, (Comment) object, viewId);
        } else if (object instanceof Comment) {
            showCommentActions((Comment) object, v, false);
        }
    }

    @Override
    public void onChildClick(Object object, int viewId, View v) {
        // Child items are replies, so they get the reply form of the actions dialog.
        if (object instanceof Comment) {
            showCommentActions((Comment) object, v, true);
        }
    }

    /** The actions a comment allows, in a dialog; replies get CommentReplyOptionsListener. */
    private void showCommentActions(Comment comment, View v, boolean isReply) {
        selectedComment = comment;
        selectedEntityId = comment.id;
        attachmentOwner = comment.senderName;
        linkUrls = new ArrayList<>();
        // Links come from the URL spans in the tapped row's comment_txt. A row without that view
        // gives no links.
        TextView text = v.findViewById(R.id.comment_txt);
        if (text != null) {
            for (URLSpan span : text.getUrls()) {
                linkUrls.add(span.getURL());
            }
        }
        // The comment is the user's own only when its sender id equals Engage.felixId; a null
        // sender never counts as own.
        boolean mine = comment.fromUserId != null && comment.fromUserId.equals(Engage.felixId);
        Vector<String> actions = new Vector<>();
        // The labels are built in a fixed order, and the dialog listener gets the same array. For
        // example, the user's own top-level comment, not yet liked, with no likes, links or files,
        // offers Like, Edit and Delete comment. System comments cannot be edited, and replies
        // never offer attachments.
        if (!comment.iLiked) actions.add(getString(R.string.str_like));
        if (comment.likeCount > 0) actions.add(getString(R.string.str_view_like));
        if (mine && !comment.isSystem) actions.add(getString(R.string.str_edit));
        if (!linkUrls.isEmpty()) actions.add(getString(R.string.str_view_link));
        if (!isReply && comment.attachments != null && !comment.attachments.isEmpty()) actions.add(getString(R.string.str_view_attachments));
        if (mine) actions.add(getString(isReply ? R.string.str_delete_reply : R.string.str_delete_comment));
        // With no action to offer, no dialog opens.
        if (actions.isEmpty()) {
            return;
        }
        String[] options = actions.toArray(new String[0]);
        new AlertDialog.Builder(instance.get())
                .setTitle(R.string.str_actions)
                .setItems(options, isReply ? new CommentReplyOptionsListener(this, options, comment) : new CommentOptionsClickListener(this, options))
                .show();
    }

    /**
     * A single link opens directly; two or more are offered in a chooser first.
     */
    void showLinks() {
        if (linkUrls == null || linkUrls.isEmpty()) {
            return;
        }
        if (linkUrls.size() == 1) {
            openLink(linkUrls.get(0));
            return;
        }
        String[] links = linkUrls.toArray(new String[0]);
        new AlertDialog.Builder(instance.get()).setTitle(R.string.select_str)
                .setItems(links, (dialog, which) -> openLink(links[which])).show();
    }

    private void openLink(String url) {
        Intent intent = new Intent(instance.get(), LinkShare.class);
        intent.putExtra("link", url);
        isActivityPerformed = true;
        startActivity(intent);
    }

    void doLikeComment(Comment comment) {
        // Sends the like request, then rebinds that comment's row by id.
        RequestUtility.sendLikeCommentRequest(comment, instance.get());
        if (commentAdapter != null) {
            commentAdapter.notifyItemByCommentID(comment.id);
        }
    }

    void doViewLikeComment(Comment comment) {
        Intent intent = new Intent(instance.get(), ListMemberReactionListView.class);
        intent.putExtra("commentId", comment.id);
        intent.putExtra("parentCommentId", comment.parentID);
        intent.putExtra("feedId", feedId);
        intent.putExtra("from", 0);
        isActivityPerformed = true;
        startActivity(intent);
    }

    /** Puts the comment's text in the box; sending it saves the edit. */
    void handleEditComment(Comment comment) {
        // Puts the comment's text in the box with the cursor at the end; the next send saves it as
        // an edit of this comment.
        editedComment = comment;
        EditText editText = findViewById(R.id.message_edit_text);
        editText.setText(comment.message);
        editText.setSelection(editText.getText().length());
        editText.requestFocus();
    }

    /** Lists a comment's files (or its file references) to open them. */
    void downloadAttachments(String owner, Long entityId, boolean references) {
        // Does nothing until a comment has been selected through the actions dialog.
        if (selectedComment == null) {
            return;
        }
        ArrayList<Attachment> files = new ArrayList<>();
        for (Attachment attachment : selectedComment.attachments) {
            // An attachment with a non-empty repositoryType counts as a file reference. Only
            // attachments of the requested kind are kept, so true lists references and false lists
            // uploaded files.
            boolean isReference = !TextUtils.isEmpty(attachment.repositoryType);
            if (isReference == references) {
                files.add(attachment);
            }
        }
        AttachmentsDialogFragment fragment = new AttachmentsDialogFragment();
        Bundle args = new Bundle();
        args.putString("ownerName", owner);
        args.putString("updatedAt", selectedComment.updatedAt);
        args.putString("fromUserId", selectedComment.fromUserId);
        args.putBoolean("isRepositoryAvailable", references);
        args.putString("feedId", feedId);
        args.putLong("commentId", entityId);
        args.putSerializable("attachment_list", files);
        fragment.setArguments(args);
        fragment.show(getSupportFragmentManager(), "AttachmentsDialogFragment");
    }

    /**
     * Both delete paths share one confirmation dialog; only the title differs between comment and
     * reply.
     */
    void showDeleteDialog(Comment comment) {
        confirmDelete(comment, R.string.str_delete_comment);
    }

    void showDeleteDialogParent(Comment comment) {
        confirmDelete(comment, R.string.str_delete_reply);
    }

    private void confirmDelete(Comment comment, int title) {
        AppCompatDialog dialog = UiUtility.getDialogBox(instance.get(), null, getString(title),
                getString(R.string.delete_alert_are_you_sure_you) + "?");
        dialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(v -> {
            dialog.dismiss();
            headerBar.showProgressLoaderInUI();
            // Stored before the request is sent, so handleUI can remove this comment from the
            // cache when the delete succeeds.
            deletingComment = comment;
            RequestUtility.sendDeleteCommentRequest(comment, instance.get(), feedId);
        });
        dialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        MResponse response = super.cacheModified(transaction);
        // Only replies the base class left unhandled reach the handler: what 1, arg1 the request
        // type, arg2 4 for an error or 3 for success, and obj the error text on error.
        if (!response.isHandled) {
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
        // Every reply stops both the header loader and the pull-to-refresh spinner.
        headerBar.hideProgressLoaderInUI();
        swipeRefreshLayout.setRefreshing(false);
        // The error toast shows only for a non-blank error string.
        if (msg.arg2 == 4 && msg.obj instanceof String && !((String) msg.obj).trim().isEmpty()) {
            Utility.showHeaderToast(instance.get(), (String) msg.obj, Toast.LENGTH_SHORT);
        }
        // On a successful delete, the stored comment is removed from the cached feed and the count
        // drops by one. The count drops even if no comment was stored.
        if (msg.arg1 == DELETE_COMMENT && msg.arg2 == 3) {
            Feed feed = FeedsCache.getInstance().getFeed(feedId);
            if (feed != null && deletingComment != null) {
                feed.comments.remove(deletingComment);
            }
            deletingComment = null;
            commentCount--;
        }
        showComments();
    }

    private void handleBack() {
        isActivityPerformed = true;
        // The updated count goes back to the caller as "comment_count" with RESULT_OK.
        setResult(RESULT_OK, new Intent().putExtra("comment_count", commentCount));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key and the toolbar's home item both leave through handleBack, so the count is
        // always returned.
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
}
