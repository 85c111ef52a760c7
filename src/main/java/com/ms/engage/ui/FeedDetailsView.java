/*
 * Shows one feed with its comments and handles likes, translation and comment actions on one
 * screen. onCreate reads the feed from FeedsCache or the team feeds list, draws it with showFeed,
 * and requests fresh details. Every unhandled server answer reaches handleUI, which rereads the
 * cache and redraws. The feed field is shared state: sendComment, toggleLike and the translation
 * handler change it in place and then redraw. Comment taps from the adapter arrive through
 * onParentClick and onChildClick, and openCommentComposer and confirmCommentDelete are static so
 * other screens can reuse them.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.handlers.AsyncHandler;
import com.amazonaws.services.translate.AmazonTranslateAsyncClient;
import com.amazonaws.services.translate.model.TranslateTextRequest;
import com.amazonaws.services.translate.model.TranslateTextResult;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.FeedCommentCreator;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.expandablerecyclerview.OnExpandableItemClickListner;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.WeakReference;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * One feed with its comments: the sender, the message (translatable when the server's language
 * differs from the user's), likes, and the comment list with a box to add a comment. The feed is
 * taken from the cache by its "feedId" extra and fetched again (feeds/&lt;id&gt;.json); a feed the
 * cache does not have yet is shown once it arrives.
 */
public class FeedDetailsView extends EngageBaseActivity implements View.OnClickListener,
        OnExpandableItemClickListner, OnLoadMoreListener {

    private static final String TAG = FeedDetailsView.class.getSimpleName();

    /** Colours of poll options, in option order; they repeat after ten options. */
    public static int[] pieColors = {R.color.pie_c1, R.color.pie_c2, R.color.pie_c3, R.color.pie_c4, R.color.pie_c5,
            R.color.pie_c6, R.color.pie_c7, R.color.pie_c8, R.color.pie_c9, R.color.pie_c10};

    WeakReference<FeedDetailsView> instance;
    /**
     * Null until the cache holds the feed; showFeed and refreshCommentsView check for null before
     * using it.
     */
    public Feed feed;
    public View rootView;
    String feedId;
    MAToolBar headerBar;
    private RecyclerView commentsView;
    private CommentListExpandableRecyclerAdapter commentAdapter;
    /**
     * Created on the first translation request and reused after that; onDestroy shuts it down.
     */
    private AmazonTranslateAsyncClient translateClient;
    /**
     * A one-shot flag: it is cleared after the comment box first gets focus, so later redraws do
     * not pull focus back.
     */
    private boolean focusComments;
    /** Opened from a shared-message link ("fromReadOnlyDMView"): its attachments are not opened. */
    public boolean isReadOnlyDMView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = new WeakReference<>(this);
        setContentView(R.layout.feed_details_layout);
        rootView = findViewById(R.id.feed_details_container);

        Bundle extras = getIntent().getExtras();
        feedId = extras != null ? extras.getString("feedId") : null;
        // Missing extras also leave feedId null, so after this check extras is known to be
        // non-null.
        if (feedId == null) {
            isActivityPerformed = true;
            finish();
            return;
        }
        // Either extra asks for the comment box to be focused.
        focusComments = extras.getBoolean("focusComments", false) || extras.getBoolean("forCommentEntry", false);
        isReadOnlyDMView = extras.getBoolean("fromReadOnlyDMView", false);

        Toolbar toolbar = findViewById(R.id.headerBar);
        headerBar = new MAToolBar(instance.get(), toolbar);
        headerBar.setActivityName(getString(R.string.comments_str), instance.get(), true);
        // The toolbar arrow, the back key and the home menu item all go through handleBack, which
        // sets RESULT_OK.
        toolbar.setNavigationOnClickListener(v -> handleBack());

        commentsView = findViewById(R.id.comments_list);
        commentsView.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.send_btn_lyt).setOnClickListener(this);
        findViewById(R.id.like_layout).setOnClickListener(this);
        findViewById(R.id.translation_layout).setOnClickListener(this);

        // The feed may still be null here; showFeed then shows only the large progress indicator.
        feed = findFeed();
        showFeed();
        // Without a network only the cached state is shown and no loader appears.
        if (Utility.isNetworkAvailable(instance.get())) {
            headerBar.showProgressLoaderInUI();
            RequestUtility.sendGetFeedDetailsRequest(instance.get(), getApplicationContext(), feedId, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshCommentsView(); // an edit or reply written in the composer shows on return
    }

    @Override
    protected void onDestroy() {
        if (translateClient != null) {
            translateClient.shutdown();
            translateClient = null;
        }
        super.onDestroy();
    }

    private Feed findFeed() {
        // FeedsCache is checked first, and the team feeds list only when it misses.
        Feed cached = FeedsCache.getInstance().getFeed(feedId);
        if (cached == null) {
            cached = Project.masterTeamFeedsList.get(feedId);
        }
        return cached;
    }

    /** Fills the screen from feed; with no feed yet only the progress shows. */
    void showFeed() {
        if (feed == null) {
            findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
            rootView.setVisibility(View.GONE);
            return;
        }
        findViewById(R.id.progress_large).setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);

        SimpleDraweeView senderImage = findViewById(R.id.sender_profile_img);
        String sender = feed.name != null ? feed.name : "";
        senderImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(instance.get(), sender));
        // Spaces in the image URL become %20. A null, empty or default photo gives Uri.EMPTY, so
        // the placeholder built from the sender's name shows instead.
        senderImage.setImageURI(feed.imgUrl == null || feed.imgUrl.isEmpty() || Utility.isDefaultPhoto(feed.imgUrl)
                ? Uri.EMPTY : Uri.parse(feed.imgUrl.replaceAll(" ", "%20")));
        ((TextView) findViewById(R.id.sender_name)).setText(TextUtils.isEmpty(feed.feedHeaderTitle) ? sender
                : HtmlCompat.fromHtml(feed.feedHeaderTitle, HtmlCompat.FROM_HTML_MODE_LEGACY));
        ((TextView) findViewById(R.id.feed_time)).setText(TimeUtility.formatTimeOfFeedToString(feed.createdAt));

        // Text priority: the translation when it is switched on and not empty, then
        // fullFeedMessage, then feedMessage.
        String message = feed.isShowingTranslatedlText && !TextUtils.isEmpty(feed.feedTranslatedText)
                ? feed.feedTranslatedText : feed.fullFeedMessage != null ? feed.fullFeedMessage : feed.feedMessage;
        setContent(message, findViewById(R.id.feed_txt));
        Utility.filterAttachments(findViewById(R.id.attachments_layout), feed, instance.get(), mHandler, feed.feedId, null);
        updateTranslationLabel();

        ((TextView) findViewById(R.id.like_count_txt)).setText(String.valueOf(feed.likeCount));
        findViewById(R.id.like_layout).setSelected(feed.isLiked);
        ((TextView) findViewById(R.id.comment_count)).setText(String.valueOf(feed.commentCount));
        // The comment box is hidden when comments are disabled on the feed.
        findViewById(R.id.bottom_comment_layout).setVisibility(feed.areCommentsEnabled ? View.VISIBLE : View.GONE);
        refreshCommentsView();
        // When comments are disabled the flag is not cleared, so it is checked again on the next
        // redraw.
        if (focusComments && feed.areCommentsEnabled) {
            findViewById(R.id.message_edit_text).requestFocus();
            focusComments = false;
        }
    }

    /** Shows the feed text as HTML with its links clickable. */
    public void setContent(String content, TextView textView) {
        if (content == null) {
            content = "";
        }
        textView.setText(HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_LEGACY)); // already HTML: Feed(HashMap) decoded the server's entities
        Utility.linkifyTextView(textView, instance.get(), true, true);
    }

    /**
     * The translate link shows only for a message in another language than the user's.
     */
    private void updateTranslationLabel() {
        View layout = findViewById(R.id.translation_layout);
        String userLocale = getUserLocale();
        // The feed locale is compared by prefix with the user's language code. "fr-FR" against
        // "en" shows the link; "en-US" against a stored "en-GB", which is cut to "en", hides it.
        boolean canTranslate = !TextUtils.isEmpty(feed.feedMsgLocale) && !feed.feedMsgLocale.startsWith(userLocale);
        layout.setVisibility(canTranslate ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.translation_txt)).setText(feed.isShowingTranslatedlText
                ? R.string.str_see_original : R.string.str_see_translation);
    }

    private String getUserLocale() {
        SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(instance.get());
        String locale = prefs.getString("user_locale", getString(R.string.default_lang));
        // Every English variant becomes "en" and the simplified Chinese code becomes "zh"; other
        // locales are returned unchanged.
        if (locale.startsWith("en")) {
            return "en";
        } else if (locale.startsWith(Constants.LANGUAGE_CHINESE_SIMPLIFIED)) {
            return "zh";
        }
        return locale;
    }

    private void toggleTranslation() {
        // There are three cases: turning the translation off, fetching a translation that is not
        // held yet, and showing a translation already held with no new request.
        if (feed.isShowingTranslatedlText) {
            feed.isShowingTranslatedlText = false;
            showFeed();
        } else if (TextUtils.isEmpty(feed.feedTranslatedText)) {
            View layout = findViewById(R.id.translation_layout);
            // The spinner is hidden by the translation handler; on error it also empties
            // feedTranslatedText, so the next tap sends a new request.
            layout.findViewById(R.id.translation_action_progress).setVisibility(View.VISIBLE);
            if (translateClient == null) {
                translateClient = new AmazonTranslateAsyncClient(Utility.getTranslationInfo(instance.get()));
            }
            AmazonTranslateAsyncClient client = translateClient;
            TranslateTextRequest request = new TranslateTextRequest()
                    .withText((feed.fullFeedMessage != null ? feed.fullFeedMessage : feed.feedMessage).replaceAll("<br>", "\n"))
                    .withSourceLanguageCode(feed.feedMsgLocale)
                    .withTargetLanguageCode(getUserLocale());
            // The request runs asynchronously; FeedTranslationHandler posts its result to the main
            // thread.
            client.translateTextAsync(request, new FeedTranslationHandler(this, layout));
        } else {
            feed.isShowingTranslatedlText = true;
            showFeed();
        }
    }

    /** Redraws the comment list from the feed's comments. */
    void refreshCommentsView() {
        if (feed == null) {
            return;
        }
        // The adapter is built once. Later calls give it feed.comments again, because handleUI may
        // have replaced feed with a different cached object.
        if (commentAdapter == null) {
            commentAdapter = new CommentListExpandableRecyclerAdapter(instance.get(), instance.get(), instance.get(),
                    R.layout.feed_comment_item, feed.comments, mHandler, true, instance.get());
            commentAdapter.setCanComment(feed.areCommentsEnabled);
            commentsView.setAdapter(commentAdapter);
        } else {
            commentAdapter.setCommentList(feed.comments);
        }
        // "Previous comments" while some are not held: after the comments when the newest come first, before them otherwise
        boolean more = feed.comments.size() < feed.commentCount;
        // With 20 comments held out of 45 the "previous comments" row shows; once all 45 are held
        // it goes.
        commentAdapter.setFooter(more && Engage.commentsOrder.equalsIgnoreCase("NTO"));
        commentAdapter.setHeader(more && !Engage.commentsOrder.equalsIgnoreCase("NTO"));
        commentAdapter.notifyDataSetChanged(); // the row shows or goes at a notify
        // The empty label follows the list held, not commentCount.
        findViewById(R.id.empty_list_label).setVisibility(feed.comments.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Adds the typed comment at once and sends it. */
    private void sendComment() {
        EditText editText = findViewById(R.id.message_edit_text);
        String content = UiUtility.getTextFromSpan(editText.getText());
        // Blank or whitespace-only text, or a feed not loaded yet, sends nothing and leaves the
        // box as it is.
        if (content == null || content.trim().isEmpty() || feed == null) {
            return;
        }
        // shown as HTML till the server's list comes, as the server gives it: the typed text's signs and line breaks kept
        Comment comment = new FeedCommentCreator().createComment(String.valueOf(Constants.tempId), Utility.encodeArrowTags(content).replace("\n", "<br>"),
                Engage.myFullName, "Android", String.valueOf(System.currentTimeMillis()), Engage.felixId,
                Engage.myUser != null ? Engage.myUser.imageUrl : "", false, 0, false);
        // The PLAIN content type goes with the request only when Utility.isServerVersion13_00
        // holds; otherwise an empty string is sent.
        comment.msgContentType = "PLAIN";
        // The temporary comment is placed where the server order puts new comments: at the front
        // for "NTO", at the end otherwise.
        if (Engage.commentsOrder.equalsIgnoreCase("NTO")) {
            feed.comments.insertElementAt(comment, 0);
        } else {
            feed.comments.add(comment);
        }
        // Raising the count together with the list size keeps the "previous comments" check in
        // refreshCommentsView unchanged.
        feed.commentCount++;
        headerBar.showProgressLoaderInUI();
        RequestUtility.sendFeedCommentRequest("[]", content, feed.feedId, comment, instance.get(),
                Utility.isServerVersion13_00(instance.get()) ? comment.msgContentType : "");
        // The box is cleared and the keyboard hidden only after the request is sent; showFeed then
        // draws the new comment.
        editText.setText("");
        Utility.hideKeyboard(instance.get());
        showFeed();
    }

    private void toggleLike() {
        if (feed == null || !Utility.isNetworkAvailable(instance.get())) {
            return;
        }
        // The requests update the feed's like flag and count themselves.
        if (feed.isLiked) {
            RequestUtility.sendUndoLikeFeedRequest(feed, instance.get(), "Like");
        } else {
            RequestUtility.sendLikeFeedRequest(feed, instance.get(), "ALL");
        }
        // The screen is redrawn straight away, with whatever like state the request call has left
        // on the feed.
        showFeed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks not matched here go to the base class.
        if (id == R.id.send_btn_lyt) {
            sendComment();
        } else if (id == R.id.like_layout) {
            toggleLike();
        } else if (id == R.id.translation_layout) {
            toggleTranslation();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onParentClick(Object object, int viewId, View v) {
        // Parent comments and child replies are handled the same way.
        onCommentClick(object, v);
    }

    @Override
    public void onChildClick(Object object, int viewId, View v) {
        onCommentClick(object, v);
    }

    /**
     * Tapping a comment's like (an answer's upvote) likes it; tapping its like count lists who reacted to it; its Edit
     * and Reply open the composer, its Delete asks first.
     */
    private void onCommentClick(Object object, View v) {
        // The checks run in order: delete, like, like count, then the composer, which ignores any
        // view other than Edit and Reply.
        if (object instanceof Comment && v.getId() == R.id.comment_delete_txt) {
            confirmCommentDelete(this, (Comment) object, feedId);
        } else if (object instanceof Comment && v.getId() == R.id.comment_like_txt) {
            // An already-liked comment is left alone; this tap never removes a like.
            if (!((Comment) object).iLiked && Utility.isNetworkAvailable(instance.get())) {
                RequestUtility.sendLikeCommentRequest((Comment) object, instance.get());
                refreshCommentsView();
            }
        } else if (object instanceof Comment && v.getId() == R.id.like_layout) {
            Comment comment = (Comment) object;
            Intent intent = new Intent(instance.get(), ListMemberReactionListView.class);
            intent.putExtra("commentId", comment.id);
            intent.putExtra("feedId", feedId);
            intent.putExtra("from", 0);
            isActivityPerformed = true;
            startActivity(intent);
        } else if (object instanceof Comment) {
            openCommentComposer(this, feedId, (Comment) object, v.getId());
        }
    }

    /** A comment's Edit (the composer's edit, 218) or Reply (its reply, 207) on the feed's comments; false for other taps. */
    static boolean openCommentComposer(BaseActivity screen, String feedId, Comment comment, int viewId) {
        // Static so other screens can reuse it; it returns false for any view other than Edit and
        // Reply.
        if (viewId != R.id.comment_edit_txt && viewId != R.id.comment_reply_txt) {
            return false;
        }
        boolean edit = viewId == R.id.comment_edit_txt;
        Intent intent = new Intent(screen, ShareScreen.class);
        intent.putExtra("shareValue", edit ? 218 : 207);
        intent.putExtra("feedId", feedId);
        intent.putExtra("commentId", comment.id);
        // parentCommentId is added only for an edit, and only when parentID is not "-1".
        if (edit && !comment.parentID.equals("-1")) {
            intent.putExtra("parentCommentId", comment.parentID);
        }
        // An edit starts with the comment's text; a reply starts empty.
        intent.putExtra("data", edit ? comment.message : "");
        screen.isActivityPerformed = true;
        screen.startActivity(intent);
        return true;
    }

    /** Asks before deleting the comment; the cached feed drops it once the server answers. */
    static void confirmCommentDelete(BaseActivity screen, Comment comment, String feedId) {
        // The cast below means screen must implement ICacheModifiedListener.
        AppCompatDialog dialog = UiUtility.getDialogBox(screen, null, screen.getString(R.string.str_delete_comment),
                screen.getString(R.string.delete_alert_are_you_sure_you) + "?");
        dialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(b -> {
            // The dialog closes before the request is sent, so a second tap cannot send it twice.
            dialog.dismiss();
            RequestUtility.sendDeleteCommentRequest(comment, (ICacheModifiedListener) screen, feedId);
        });
        dialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(b -> dialog.dismiss());
        dialog.show();
    }

    /** Pages in the comments not loaded yet: the server's pages hold 20, the latest first, so the next is the one after those held. */
    @Override
    public void onLoadMore() {
        if (feed != null && Utility.isNetworkAvailable(instance.get())) {
            // The page number is the count held divided by 20, plus one: with 20 held it asks for
            // page 2, and with 45 held, 45/20+1 gives page 3.
            RequestUtility.sendOlderCommentsRequest(instance.get(), feed.feedId, 8, feed.comments.size() / 20 + 1);
        }
    }

    /** A comment's or reply's answer (8, 323): the comments redrawn, the one just sent taking taps. */
    @Override
    public void UIStale(int operation) {
        if (operation == 8 || operation == 323) {
            // Redrawn through runOnUiThread so the adapter is changed on the main thread.
            runOnUiThread(this::refreshCommentsView);
        }
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        MResponse response = super.cacheModified(transaction);
        // Every unhandled answer is posted, whatever its request type; the error string is
        // attached only on error.
        if (!response.isHandled) {
            mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, response.isError ? 4 : 3,
                    response.isError ? response.errorString : null));
        }
        return response;
    }

    @Override
    public void handleUI(Message msg) {
        if (msg.what == 1) {
            // The loader is hidden for any answer, even while other requests are still running.
            headerBar.hideProgressLoaderInUI();
            if (msg.arg2 == 4) {
                if (msg.obj instanceof String && !((String) msg.obj).trim().isEmpty()) {
                    Utility.showHeaderToast(instance.get(), (String) msg.obj, Toast.LENGTH_SHORT);
                }
                // An error on request type 136 while no feed is held closes the screen, since
                // there is nothing to show.
                if (feed == null && msg.arg1 == 136) {
                    isActivityPerformed = true;
                    finish();
                }
                return;
            }
            // Any answer (details, comments, likes) may have changed the cached feed.
            Feed cached = findFeed();
            // A cache miss keeps the feed already held instead of setting it to null.
            if (cached != null) {
                feed = cached;
            }
            showFeed();
            return;
        }
        super.handleUI(msg);
    }

    private void handleBack() {
        isActivityPerformed = true;
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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

    /**
     * Receives the translation of the feed and shows it on the main thread; on failure the
     * original text stays.
     */
    static class FeedTranslationHandler implements AsyncHandler<TranslateTextRequest, TranslateTextResult> {
        final FeedDetailsView feedDetailsView;
        final View contentView;
        /**
         * Bound to the main looper, so both callbacks change views on the UI thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        FeedTranslationHandler(FeedDetailsView feedDetailsView, View contentView) {
            this.feedDetailsView = feedDetailsView;
            this.contentView = contentView;
        }

        @Override
        public void onSuccess(TranslateTextRequest request, TranslateTextResult result) {
            // The result is handed to FeedTranslateRunnable after a 500 ms delay.
            handler.postDelayed(new FeedTranslateRunnable(this, result), 500L);
        }

        @Override
        public void onError(Exception exception) {
            Log.e("AWS Translate", "Error occurred in translating the text: " + exception.getLocalizedMessage());
            // The flag is cleared and the stored translation emptied, so the next tap on the link
            // sends a new request.
            handler.postDelayed(() -> {
                feedDetailsView.feed.isShowingTranslatedlText = false;
                feedDetailsView.feed.feedTranslatedText = "";
                contentView.findViewById(R.id.translation_action_progress).setVisibility(View.GONE);
            }, 500L);
        }
    }
}
