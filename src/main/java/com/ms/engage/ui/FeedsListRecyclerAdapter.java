/*
 * Binds a list of Feed objects into a RecyclerView with three row kinds: a plain feed row, a feed
 * row that also previews one comment, and a footer that pages in older feeds. getItemViewType
 * chooses the kind, onCreateViewHolder inflates the matching holder, and onBindViewHolder calls
 * many private bind helpers that set visibility, text, images and tags, then send taps to the one
 * shared itemClickListener, which tells views apart by their tags. Paging depends on the flags
 * hasItems, isEmpty, canFetchOlder and footerError, set by the host through public setters. Both
 * row holders implement ToroPlayer so attachment videos can pause, resume and keep their position.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.ms.engage.Cache.Feed;
import com.ms.engage.R;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.RoundCornersDrawable;
import com.ms.engage.widget.piechart.OnChartValueSelectedListener;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

import im.ene.toro.CacheManager;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import app.text.CommonHelpers;
import android.graphics.Color;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Engage;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.feed.FeedsList;
import com.ms.engage.ui.feed.questions.QuestionsActivity;
import com.ms.engage.ui.feed.recognition.RecognitionListView;
import com.ms.engage.ui.feed.team.ProjectWallScreen;
import com.ms.engage.utils.KUtility;
import com.ms.engage.widget.TextAwesome;
import java.util.List;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.LinearLayout;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.widget.TextDrawable;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.util.Linkify;
import com.chinalwb.are.android.inner.Html;
import com.chinalwb.are.render.AreTagHandler;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.widget.CustomWebView;
import java.util.Calendar;
import java.util.Date;
import org.json.JSONException;
import org.json.JSONObject;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.piechart.PercentFormatter;
import com.ms.engage.widget.piechart.PieChart;
import com.ms.engage.widget.piechart.PieData;
import com.ms.engage.widget.piechart.PieDataSet;
import com.ms.engage.widget.piechart.PieEntry;
import com.ms.engage.widget.piechart.Utils;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import android.widget.RelativeLayout;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.widget.FontDrawable;
import com.ms.engage.widget.PressEffectHelper;
import android.graphics.drawable.Animatable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.widget.Toast;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.ms.engage.Cache.AppMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.utils.Constants;
import com.ms.engage.widget.customspan.RoundedCornersBackgroundSpan;
import ms.imfusion.model.MModel;
import android.text.Layout;
import android.text.style.StyleSpan;
import androidx.core.widget.ContentLoadingProgressBar;
import com.ms.engage.Cache.TaskCache;
import androidx.annotation.Nullable;
import com.amazonaws.services.translate.AmazonTranslateAsyncClient;
import com.amazonaws.services.translate.model.TranslateTextRequest;
import com.facebook.drawee.generic.RoundingParams;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.model.ApprovalInfo;
import com.ms.engage.model.FeedActions;
import java.util.LinkedHashMap;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.Selection;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import androidx.annotation.NonNull;
import com.ms.engage.widget.recycler.SwipeMenuLayout;
import im.ene.toro.PlayerSelector;
import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;
import java.util.Collection;

/**
 * As a Toro CacheManager the adapter gives the player container a key for each adapter order;
 * getKeyForOrder and getOrderForKey use the order number itself as the key, so a saved playback
 * state stays with its row position.
 */
@SuppressLint("InflateParams")
public class FeedsListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CacheManager {

    // Black span whose click does nothing
    private class DefaultSpan extends CustomSpan {
        DefaultSpan() {
            super(Color.BLACK, null);
        }

        @Override
        public void onClick(View view) {}
    }

    /**
     * The hosting list. The footer bind reads its LinearLayoutManager to find which rows are
     * visible, and bindAttachments passes it on to Utility.filterAttachments so attachment views
     * can work with the list they sit in.
     */
    private SwipeMenuRecyclerView recyclerView;
    /**
     * Set on the root view of each row in both holder constructors, so a long press that no
     * handler consumes can open this context menu.
     */
    private View.OnCreateContextMenuListener contextMenuListener;
    /**
     * Attached only by bindItemClickListeners, which bindLikeButton calls for like and acknowledge
     * buttons; guests without write access to the feed's team get no long-click listener at all.
     */
    private View.OnLongClickListener itemLongClickListener;

    /**
     * Written by setSearchViewVisibility. The footer bind checks only for the value 8, which
     * blanks the footer text instead of showing the search-on-server prompt; other values show the
     * prompt.
     */
    private int searchState;

    /**
     * Edge length of tile images in bindFeedImages, worked out once in the constructor by passing
     * 100 through Utility.convertPixelToDP for the current screen.
     */
    private int imageSizeDp;

    /**
     * The theme color with its alpha scaled by 0.3, painted over the bar or bars holding the
     * highest percentage in a bar-chart poll result.
     */
    private int highlightColor;
    /**
     * Edge length of award images (category 17) in bindFeedImages, derived from 30 the same way
     * imageSizeDp is derived from 100.
     */
    private int awardSize;

    /**
     * Controls the footer row. When true, getItemCount adds one row after the feeds and
     * getItemViewType returns 2 at position feeds.size(). It is cleared for an empty list in the
     * constructor and in setFeedList, and by the footer bind once the last feed is fully visible;
     * setFooter sets it directly.
     */
    private boolean hasItems;
    /**
     * Set to true in the constructor. While true, a category-8 post with no pending
     * acknowledgement is drawn with the post tile from bindFeedPost instead of the regular sender
     * layout.
     */
    private boolean isLayoutEnabled;
    /**
     * Rounded backgrounds created only on pre-Lollipop devices. They are static, so every adapter
     * instance shares the set made by the most recently constructed adapter; newer devices use
     * plain color resources instead.
     */
    private static RoundCornersDrawable feedBackgroundDrawable;
    private static RoundCornersDrawable commentBackgroundDrawable;
    private static RoundCornersDrawable roundedDrawableTintedAlt;
    private static RoundCornersDrawable roundedDrawableWhiteAlt;
    /**
     * The TextView last bound at index 0 before it had a layout. The delayed work posted by
     * setCommentText for index 0 uses this view rather than the one it captured, so it acts on
     * whichever holder shows row 0 at that moment.
     */
    private TextView firstTextView;
    /**
     * Result of Utility.isServerVersionLatest taken at construction. It gates the mark-as-read
     * swipe action, the watched state of the pin button, the award card for categories 0 and 21,
     * and whether category 0 falls back to the old award icon.
     */
    private boolean awardIconEnabled;
    private boolean isLoading;
    /**
     * Used to post notifyDataSetChanged out of the footer bind, and handed to
     * Utility.filterAttachments for attachment work.
     */
    Handler handler;

    /**
     * The constructor replaces this with a space followed by the continue-reading label, formatted
     * in the black_dark color. setCommentText appends it, after another space, to a message cut at
     * the visible line limit.
     */
    private String searchQuery = "";
    /**
     * Target language code for translations. The constructor reads user_locale from the settings
     * preferences, falling back to default_lang; both translation click handlers shorten values
     * starting with en or the simplified-Chinese constant and write the short code back here.
     */
    private String emptyText = "";

    /**
     * Context and activity are held through soft and weak references, so the adapter alone does
     * not keep them from being collected; get() on either returns null once that has happened.
     */
    private SoftReference<Context> contextRef;
    private WeakReference<Activity> activityRef;
    /**
     * Adapter-owned list. The constructor and setFeedList copy element references into it, so
     * later adds or removes on the caller's list are not seen, while the Feed objects themselves
     * are shared and changes to them are.
     */
    private ArrayList<Feed> feeds;
    /**
     * The one click listener used by nearly every tappable view in a row. Views carry different
     * tags (an Integer position, the Feed, or a HashMap of extras) and the listener uses the tag
     * and view id to decide what the tap means.
     */
    private View.OnClickListener itemClickListener;
    /**
     * Called from the footer bind to load older feeds, only when the footer is on screen,
     * canFetchOlder is false, there are fewer than 400 feeds and isEmpty is false.
     */
    private OnLoadMoreListener loadMoreListener;
    /**
     * Captured once at construction. It turns on hashtag linkify and the hashtag chip group, and
     * changes how bindFeedPost treats posts without a usable tile image.
     */
    private boolean isServerVersion14_2;
    private Resources resources;

    /**
     * Set through setChartValueSelectedListener and passed to every pie chart and
     * PollOptionAdapter built in bindPollView; it stays null until the host sets it.
     */
    private OnChartValueSelectedListener chartValueListener;
    /**
     * Paging latch. The footer calls onLoadMore only while this is false and sets it to true right
     * after, so later binds of the footer do not request again; setIsLoading writes it, and the
     * constructor sets it true for an empty list.
     */
    private boolean isEmpty;
    /**
     * Set by setFooterError. While set, the automatic-loading footer shows click_to_reload instead
     * of fetch_older_updates; loading itself still starts in the same way.
     */
    private boolean footerError;
    /**
     * Written by setIsSearchView. When true, the footer no longer loads on its own: it shows the
     * search-on-server prompt (or nothing when searchState is 8) and waits for a tap.
     */
    private boolean canFetchOlder;


    /**
     * Reads resources, theme colors, preferences and server-version flags from the context and
     * activity right away, so both must be live when the adapter is built. The incoming list is
     * copied, not kept.
     */
    public FeedsListRecyclerAdapter(Activity activity, Context context, ArrayList<Feed> mFeeds,
                                    Handler aHandler, View.OnClickListener mListener,
                                    final OnLoadMoreListener loadMoreListener,
                                    View.OnCreateContextMenuListener createContextMenuListener,
                                    SwipeMenuRecyclerView recyclerView, View.OnLongClickListener onLongClickListener) {
        this.contextRef = new SoftReference<>(context);
        this.activityRef = new WeakReference<>(activity);
        this.feeds = new ArrayList<>();
        this.feeds.addAll(mFeeds);
        itemClickListener = mListener;
        this.handler = aHandler;
        hasItems = true;
        this.loadMoreListener = loadMoreListener;
        this.recyclerView = recyclerView;
        this.contextMenuListener = createContextMenuListener;
        itemLongClickListener = onLongClickListener;
        // An empty initial list removes the footer row and sets isEmpty, so the footer cannot call
        // onLoadMore until the host calls setIsLoading(false) and setFooter(true).
        if (mFeeds.size() == 0) {
            hasItems = false;
            isEmpty = true;
        } else
            isEmpty = false;

        this.footerError = false;
        this.canFetchOlder = false;
        searchState = 0;
        // Both server-version flags are read once here; a change on the server side during the
        // adapter's life is not reflected until a new adapter is created.
        awardIconEnabled = Utility.isServerVersionLatest(context);
        isLayoutEnabled = true;
        isServerVersion14_2 = Utility.isServerVersion14_2(context);
        resources = contextRef.get().getResources();
        // Pixel sizes for the two image kinds in bindFeedImages: 100 for tile images and 30 for
        // award images, both converted by Utility.convertPixelToDP.
        imageSizeDp = Utility.convertPixelToDP(contextRef.get(), 100);
        awardSize = Utility.convertPixelToDP(contextRef.get(), 30);
        // The label is formatted once with the black_dark color and stored with a leading space;
        // setCommentText adds one more space before it, so truncated text reads as text, two
        // spaces, then the label.
        searchQuery = new StringBuilder().append(' ').append(UiUtility.formatContinueReading(activityRef.get().getResources().getString(R.string.str_continue_reading), ContextCompat.getColor(activityRef.get(), R.color.black_dark))).toString();
        // Five density-independent pixels converted to screen pixels; for example a display
        // density of 2.0 gives a radius of 10, truncated to an int.
        int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, resources.getDisplayMetrics());
        // Pre-Lollipop devices get bitmap-backed rounded backgrounds
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Both pre-Lollipop bitmaps are 500 by 500 in ARGB_4444, each erased to one solid
            // color: the system-message background for feeds and white for comments. Each bitmap
            // backs two of the static rounded drawables.
            Bitmap feedBackgroundBitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_4444);
            feedBackgroundBitmap.eraseColor(ContextCompat.getColor(activityRef.get(), R.color.chat_system_msg_bg_color));
            Bitmap commentBackgroundBitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_4444);
            commentBackgroundBitmap.eraseColor(ContextCompat.getColor(activityRef.get(), R.color.white));
            feedBackgroundDrawable = new RoundCornersDrawable(feedBackgroundBitmap, radius, 0, false, true);
            commentBackgroundDrawable = new RoundCornersDrawable(commentBackgroundBitmap, radius, 0, false, false);
            roundedDrawableTintedAlt = new RoundCornersDrawable(feedBackgroundBitmap, radius, 0, false, true);
            roundedDrawableWhiteAlt = new RoundCornersDrawable(commentBackgroundBitmap, radius, 0, true, false);
        }

        // The theme color keeps its hue but its alpha is scaled by 0.3 through
        // UiUtility.adjustAlpha, giving a light tint for the leading poll bars.
        highlightColor = UiUtility.adjustAlpha(MAThemeUtil.INSTANCE.getThemeColor(activityRef.get()), 0.3f);
        SharedPreferences prefs = SettingPreferencesUtility.INSTANCE.get(context);
        // The saved user locale, or the default_lang string when none is stored, becomes the
        // initial translation target; the translation handlers may shorten it later.
        emptyText = prefs.getString("user_locale", context.getString(R.string.default_lang));

    }


    /**
     * Footer row that drives paging. The text and progress bar are themed once when the holder is
     * created; onBindViewHolder later changes only the text, the progress visibility and the click
     * listener.
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {
        ProgressBar footerProgressBar;
        TextView footerText;
        View footerLayout;

        FooterViewHolder(View view, TranslateResultCallback actionLabel) {
            super(view);
            footerLayout = view.findViewById(R.id.old_feeds_list_layout_id);
            footerText = view.findViewById(R.id.old_feeds_id);
            footerProgressBar = view.findViewById(R.id.old_feeds_footer_progressbar);
            MAThemeUtil.INSTANCE.setTextViewThemeColor(footerText);
            MAThemeUtil.INSTANCE.setProgressBarColor(footerProgressBar);
        }
    }

    /**
     * Shared between bindReactions and bindFeedView for one row at a time: bindReactions clears it
     * before the six reaction icons are bound, the first visible icon sets it, and every icon
     * after that gets a negative left margin so the icons overlap.
     */
    private boolean hasPendingUpdates;



    /**
     * A span with a no-op click. bindCcTeams subclasses it for each team name and overrides
     * onClick; because it extends CustomSpan, ClickableMovementMethod can find it under a touch.
     */
    private class BlankSpan extends CustomSpan {

        BlankSpan(TranslateResultCallback actionLabel) {
            super(Color.BLACK, null);
        }

        @Override
        public void onClick(View view) {
        }
    }

    
    /**
     * Dispatches on view type: 2 is the footer, 3 a feed with a previewed comment in a
     * FeedViewHolder, and any other type a plain feed in a FeedItemViewHolder. Each branch sets
     * the visibility of its views in both directions because holders are recycled and would
     * otherwise keep the look of the previous feed.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        Feed feed;
        Object object = null;

        // Only non-footer rows map to a feed; the footer sits at position feeds.size(), where
        // getItem would return null.
        if (viewHolder.getItemViewType() != 2) {
            object = getItem(position);
            feed = (Feed) object;
        } else {
            FooterViewHolder footerViewHolder = (FooterViewHolder) viewHolder;

            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // With no feeds there is nothing to page, so the footer is left as it is.
            if (feeds.size() == 0) {
                return;
            }
            // If the last feed is already fully on screen and the list does not hold exactly 400
            // feeds, there is nothing below to page into: the footer is removed and the whole list
            // refreshed. Example: 12 feeds with the last completely visible index at 11 gives 11 +
            // 1 >= 12, so the footer goes away.
            if (layoutManager != null && (layoutManager.findLastCompletelyVisibleItemPosition() + 1) >= feeds.size() && feeds.size() != 400) {
                hasItems = false;
                isEmpty = true;
                // Posted to the handler rather than called here, because RecyclerView rejects
                // data-change notifications while it is still binding or laying out rows.
                Runnable runnable = this::notifyDataSetChanged;
                handler.post(runnable);
                return;
            }

            // The footer text is updated only when the footer is the row right after the last
            // visible one, that is, as it scrolls into view.
            if (layoutManager != null && (layoutManager.findLastVisibleItemPosition() + 1) == position) {

                // From 400 feeds on, paging stops being automatic: the footer asks the user to
                // fetch more and, further down, gets the click listener so a tap continues.
                if (feeds.size() >= 400) {
                    footerViewHolder.footerText.setText(resources.getString(R.string.fetch_more));

                } else if (!canFetchOlder) {
                    if (footerError) {
                        footerViewHolder.footerText.setText(resources.getString(R.string.click_to_reload));
                    } else {
                        footerViewHolder.footerText.setText(resources.getString(R.string.fetch_older_updates));
                    }
                    footerViewHolder.footerProgressBar.setVisibility(View.VISIBLE);
                    footerViewHolder.footerLayout.setOnClickListener(null);

                    // The latch is set right after the call so that repeated binds of the footer
                    // while the load runs do not fire onLoadMore again; the host clears it through
                    // setIsLoading(false).
                    if (loadMoreListener != null && !isEmpty) {
                        loadMoreListener.onLoadMore();
                        isEmpty = true;
                    }
                    // Returning here skips the lines below that would hide the spinner and make
                    // the footer tappable.
                    return;
                } else {
                    // Search mode: searchState 8 empties the footer text; any other value shows
                    // the prompt to search further on the server.
                    if(searchState == 8){
                        footerViewHolder.footerText.setText("");
                    }else{
                        footerViewHolder.footerText.setText(resources.getString(R.string.search_next_on_server));
                    }
                }
                // Reached for the fetch-more and search cases only: no spinner, and a tap reaches
                // itemClickListener with the footer layout as its view.
                footerViewHolder.footerProgressBar.setVisibility(View.GONE);
                footerViewHolder.footerLayout.setOnClickListener(itemClickListener);
            }
            return;
        }

        // getItem returns null for a position outside the list, for example when the list shrank
        // between layout and bind; such a row is left unbound.
        if (feed == null) {
            return;
        }

        if (viewHolder.getItemViewType() == 3) {
            //Normal Feed
            FeedViewHolder feedViewHolder = (FeedViewHolder) viewHolder;



            // Group posts whose project visibility is set and not DEFAULT get highlight
            // backgrounds on the inner, reaction, action and comment areas and show the
            // network-user marker; the else branch resets the same views to translucent for
            // recycled holders.
            if (isProjectGroupFeed(feed)) {
                feedViewHolder.itemView.findViewById(R.id.networkUser).setVisibility(View.VISIBLE);
                feedViewHolder.itemView.findViewById(R.id.feed_inner_layout)
                        .setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.feed_color_highlight));
                feedViewHolder.reactionLayout
                        .setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.feed_color_highlight));
                feedViewHolder.itemView.findViewById(R.id.feed_action_layout)
                        .setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.feed_color_highlight));
                feedViewHolder.itemView.findViewById(R.id.comment_view_layout)
                        .setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.feed_comment_color_highlight));
            } else {
                feedViewHolder.itemView.findViewById(R.id.networkUser).setVisibility(View.GONE);
                feedViewHolder.itemView.findViewById(R.id.feed_inner_layout)
                        .setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.translucent_100));
                feedViewHolder.reactionLayout
                        .setBackgroundColor(ContextCompat.getColor(activityRef.get(),R.color.translucent_100));
                feedViewHolder.itemView.findViewById(R.id.feed_action_layout)
                        .setBackgroundColor(ContextCompat.getColor(activityRef.get(),R.color.translucent_100));
                feedViewHolder.itemView.findViewById(R.id.comment_view_layout)
                        .setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.translucent_100));
            }

            // The swipe content area is repainted with the item background on every bind, since
            // swipe menus and highlights may have left a different color on a recycled holder.
            feedViewHolder.swipeContentView.setBackgroundColor(activityRef.get().getResources().getColor(R.color.feed_item_bg));
            feedViewHolder.swipeContentView.invalidate();
            // A tap on the previewed-comment area reaches itemClickListener with the Feed as tag
            // rather than a position.
            feedViewHolder.commentViewLayout.setOnClickListener(itemClickListener);
            feedViewHolder.commentViewLayout.setTag(feed);

            // Older devices get the bitmap-backed rounded drawables on the card and comment areas;
            // newer devices keep the backgrounds set in the layout.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                feedViewHolder.cardViewContainer.setBackground(feedBackgroundDrawable);
                feedViewHolder.commentViewLayout.setBackground(commentBackgroundDrawable);
                feedViewHolder.cardViewContainer.invalidate();
                feedViewHolder.commentViewLayout.invalidate();
            }


            String text = feed.title,text1;

            // Favorite and wall feeds show feedHeaderTitle as the sender line instead of title,
            // except for categories 9, 13 and 21, which keep title.
            if ((feed.feedType != null) && (feed.feedType.equals("FAV") || feed.feedType.equals("WAL"))) {
                if (feed.intCategory != 9 && feed.intCategory != 13 && feed.intCategory != 21) {
                    text = feed.feedHeaderTitle;
                }
            }


            bindFeedText(feedViewHolder.senderText, feed, text);
            feedViewHolder.senderText.setLinksClickable(false);

            // Integration feeds (18), quizzes and surveys (19, 20) and any feed with extra
            // properties hide the plain message text; their content is drawn as key-value rows by
            // bindFeedItem or as the quiz card by bindQuizViews.
            if (((feed.intCategory == CATEGORY_INTEGRATION) || (feed.intCategory == 19) || (feed.intCategory == 20)) || !feed.extraPropertiesMap.isEmpty()) {
                feedViewHolder.feedText.setVisibility(View.GONE);
            } else {
                feedViewHolder.feedText.setVisibility(View.VISIBLE);

                // Category 0 with an empty message hides the whole sender layout; otherwise it
                // shows the original message, without looking at any translation.
                if (feed.intCategory == 0) {
                    if (feed.fullFeedMessage == null || feed.fullFeedMessage.length() == 0) {
                        feedViewHolder.senderLayout.setVisibility(View.GONE);
                    }
                    else
                    {
                        feedViewHolder.senderLayout.setVisibility(View.VISIBLE);
                        feedViewHolder.feedText.setText(KUtility.INSTANCE.fromHtml(feed.fullFeedMessage));
                        feedViewHolder.feedText.setLinksClickable(true);
                        Utility.linkifyTextView(feedViewHolder.feedText, activityRef.get(), false, true);
                    }
                } else {
                    feedViewHolder.senderLayout.setVisibility(View.VISIBLE);
                    // The translation is shown only when the user switched it on and a non-empty
                    // translated text exists; otherwise the original full message is used.
                    if(feed.isShowingTranslatedlText && feed.feedTranslatedText != null && !feed.feedTranslatedText.isEmpty()) {
                        text1 = feed.feedTranslatedText;
                    } else {
                        text1 = feed.fullFeedMessage;
                    }

                    Spanned spanFromHtml = KUtility.INSTANCE.fromHtml(text1);
                    feedViewHolder.feedText.setText(spanFromHtml);
                    feedViewHolder.feedText.setLinksClickable(true);
                    // The last argument turns on hashtag links, only when the server is 14.2 or
                    // newer and the feed is marked as carrying hashtags.
                    Utility.linkifyTextView(feedViewHolder.feedText, activityRef.get(), false, true, isServerVersion14_2 && feed.isHashTag);
                }
            }

            // A tap on the message text is passed on as a tap on the swipe content view, whose tag
            // is the position, so the host treats it as a tap on the row.
            feedViewHolder.feedText.setOnClickListener(v -> itemClickListener.onClick(feedViewHolder.swipeContentView));

            // The row header time uses the feed's own creation time; the comment's time is set
            // further down on timeText.
            setTimestamp(feedViewHolder.feedTime, object,null);


            // Category-8 posts still awaiting acknowledgement keep the sender layout and category
            // images; acknowledged ones switch to the post tile when tiles are enabled; every
            // other feed shows the sender layout.
            if (feed.intCategory == 8 && feed.isAckRequired && !feed.isAcknowledge) {
                feedViewHolder.itemView.findViewById(R.id.feed_sender_layout).setVisibility(View.VISIBLE);
                feedViewHolder.itemView.findViewById(R.id.post_tile_layout).setVisibility(View.GONE);
                bindFeedImages(feedViewHolder.activityImage, feedViewHolder.badgeImage, object);
            } else if (feed.intCategory == 8 && isLayoutEnabled) {
                bindFeedPost(feedViewHolder.postPreviewImage, feedViewHolder.postText,
                        feedViewHolder.tileText,feed,feedViewHolder.itemView,position);
                feedViewHolder.itemView.findViewById(R.id.feed_sender_layout).setVisibility(View.GONE);
                feedViewHolder.itemView.findViewById(R.id.post_tile_layout).setVisibility(View.VISIBLE);
            } else {
                feedViewHolder.itemView.findViewById(R.id.feed_sender_layout).setVisibility(View.VISIBLE);
                feedViewHolder.itemView.findViewById(R.id.post_tile_layout).setVisibility(View.GONE);
                bindFeedImages(feedViewHolder.activityImage, feedViewHolder.badgeImage, object);
            }

            // The pinned marker is hidden on every bind of this row.
            feedViewHolder.pinnedImage.setVisibility(View.GONE);

            //-----------Mark-As-Read/Unread-----------
            if (feed.isUnseen) {
                // The mark-as-read swipe action flips its color, label and icon with isUnseen;
                // when award icons are off the action is hidden. Its tag is the position so the
                // click handler can look up the feed.
                feedViewHolder.unreadImage.setVisibility(View.VISIBLE); // Show Unread
                MAThemeUtil.INSTANCE.setViewBackgroundThemeColor((TextView) feedViewHolder.unreadImage); // Unread
                if(!awardIconEnabled){
                    feedViewHolder.markAsReadLayout.setVisibility(View.GONE); // mark as read/unread action

                }else {
                    feedViewHolder.markAsReadLayout.setVisibility(View.VISIBLE); // mark as read/unread action
                    feedViewHolder.markAsReadLayout.setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.file_action_more_color));
                    feedViewHolder.markAsReadText.setText(contextRef.get().getString(R.string.str_mark_as_read));
                    ((ImageView) feedViewHolder.markAsReadLayout.findViewById(R.id.mark_as_read_img)).setImageResource(R.drawable.feed_read_icon);
                    bindOptionTag(feedViewHolder.markAsReadLayout, position, null, null);
                }
            } else {
                feedViewHolder.unreadImage.setVisibility(View.GONE); // not display Unread
                if(!awardIconEnabled){
                    feedViewHolder.markAsReadLayout.setVisibility(View.GONE); // mark as read/unread action
                }else {
                    feedViewHolder.markAsReadLayout.setVisibility(View.VISIBLE); // mark as read/unread action
                    feedViewHolder.markAsReadLayout.setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.mark_as_unread_color));
                    feedViewHolder.markAsReadText.setText(contextRef.get().getString(R.string.str_mark_as_unread));
                    ((ImageView) feedViewHolder.markAsReadLayout.findViewById(R.id.mark_as_read_img)).setImageResource(R.drawable.feed_unread_icon);
                    bindOptionTag(feedViewHolder.markAsReadLayout, position, null, null);
                }
            }
            //---------------copy link-------------------
            if(null == feed.mLink || feed.mLink.length() == 0){
                // The copy-link action exists only for feeds with a link; for other feeds
                // bindOptionTag makes it visible again and tags it with the position.
                feedViewHolder.copyLinkLayout.setVisibility(View.GONE);
            }else {
                bindOptionTag(feedViewHolder.copyLinkLayout, position, null, null);
            }

            // pin it layout
            bindOptionTag(feedViewHolder.pinItLayout, position, null, null);
            // On a newer server a watched feed shows the solid pin icon and the unwatch label;
            // init() restores the default icon so a recycled row does not keep the watched look.
            if(awardIconEnabled && feed.isWatched){
                ((TextAwesome) feedViewHolder.pinItLayout.findViewById(R.id.pin_icon_view)).setFont("fas");
                ((TextView) feedViewHolder.pinItLayout.findViewById(R.id.pin_it_label)).setText(R.string.str_dm_unwatch_it);
            }else{
                ((TextAwesome) feedViewHolder.pinItLayout.findViewById(R.id.pin_icon_view)).init();
                ((TextView) feedViewHolder.pinItLayout.findViewById(R.id.pin_it_label)).setText(R.string.str_watch);
            }


            // showMoreView returns key 0 as a Boolean, 1 as the list of Integer options and 2 as
            // the list of String links. The casts below depend on exactly that layout, and a
            // missing key 0 fails on unboxing.
            SparseArray<Object> mArray = UiUtility.showMoreView(feed,feedViewHolder.cardViewContainer,(BaseActivity) contextRef.get());
            boolean showMore = (boolean) mArray.get(0);
            ArrayList<Integer> feedUnFavList = (ArrayList<Integer>) mArray.get(1);
            List<String> integerArrayList = (List<String>) mArray.get(2);

            // The more-actions item gets a HashMap tag with pos, optionList and feedLink, unlike
            // the other swipe actions, whose tag is just the position.
            if (showMore) {
                bindOptionTag(feedViewHolder.moreActionLayout, position, feedUnFavList, integerArrayList);
            } else {
                feedViewHolder.moreActionLayout.setVisibility(View.GONE); //view more
            }

            // Picks the comment to preview. For questions (category 14) an accepted answer in
            // first place is kept; otherwise, and for other categories, the choice follows
            // Engage.commentsOrder: NTO takes the first comment, any other value takes what
            // CommonHelpers.getFromEndList returns for offset 1.
            Comment feedComment = null;
            if (feed.comments.size() != 0) {
                if (feed.intCategory == 14) {
                    feedComment = feed.comments.get(0);
                    if (!feedComment.isAcceptedAnswer) {
                        if(!Engage.commentsOrder.equalsIgnoreCase("NTO"))
                            feedComment = (Comment) CommonHelpers.getFromEndList(feed.comments, 1);
                        else
                            feedComment = feed.comments.get(0);
                    }
                } else {
                    if(!Engage.commentsOrder.equalsIgnoreCase("NTO"))
                        feedComment = (Comment) CommonHelpers.getFromEndList(feed.comments, 1);
                    else
                        feedComment = feed.comments.get(0);
                }
            }

            // If the chosen comment has replies, the first reply is previewed in its place, and
            // all comment-based binds below use that reply.
            if(feedComment != null){
                if(feedComment.childCommentList != null && feedComment.childCommentList.size() > 0){
                    feedComment = feedComment.childCommentList.get(0);
                }
            }

            // With no comment to preview the title is empty; setFormattedText still parses it as
            // HTML.
            String titleForFeed = "";
            if (feedComment != null) {
                titleForFeed = feedComment.titleForFeed;
            }
            // HTML mode removes profile and project anchors, so the comment title shows their text
            // without links.
            setFormattedText(feedViewHolder.titleText, titleForFeed,true);
            // Comment path: the event, wall and progress views are null because this layout lacks
            // them, and the whole row view is passed so bindFeedItem can look up feed_txt inside
            // it.
            bindFeedItem(feedViewHolder.feedCommentText, feedViewHolder.viewPostButton,
                    feedViewHolder.itemView, null, null, null,
                    feedViewHolder.viewPostLayout, object, feedComment,
                    feedViewHolder.integrationFeedLayout, feedViewHolder.quizCommentText,
                    position, feedViewHolder.teamPostLayout,
                    feedViewHolder.awardPreviewLayout,
                    feedViewHolder.webView,
                    feedViewHolder.webLoadingIndicator,
                    feedViewHolder.integrationCommentLayout);

            // The comment line shows the comment's time, platform and edited mark when a comment
            // is previewed, or the feed's when none is.
            setTimestamp(feedViewHolder.timeText, object, feedComment);
            feedViewHolder.visibilityImage1.setVisibility(View.GONE);
            feedViewHolder.visibilityImage2.setVisibility(View.GONE);

            // Attachments are bound twice: once for the feed itself and once for the previewed
            // comment, each in its own layout.
            bindAttachments(feedViewHolder.feedAttachmentsLayout, feed, null);
            bindAttachments(feedViewHolder.attachmentsLayout, feed, feedComment);

            bindQuizViews(feedViewHolder.quizTypeLayout,feedViewHolder.quizImageLayout,
                    feedViewHolder.quizQuestionCountText,feedViewHolder.quizActionButton,feedViewHolder.quizPlayersLayout,
                    feedViewHolder.quizDescLayout, feed);

            // The comment author goes into profileImage and the feed author into feedProfileImage;
            // tapping the latter opens the feed author's profile.
            bindFeedAvatars(feedViewHolder.profileImage, object, feedComment, feedViewHolder.feedProfileImage);
            bindReactions(feedViewHolder.reactionLayout,object);

            // Like button, like count, comment button and comment count are bound in that order,
            // each hiding itself for categories where it does not apply.
            bindLikeButton(feedViewHolder.likeLayout, feedViewHolder.likeText,feed,position);
            bindLikeCount(feedViewHolder.likeCountLayout,feedViewHolder.likeCountText,feedViewHolder.likeImage,object);
            feedViewHolder.likeLayout.getVisibility();
            bindCommentButton(feedViewHolder.commentLayout, object, position);
            bindCommentInfo(feedViewHolder.commentCountLayout, feedViewHolder.commentCountText,feedViewHolder.commentsImage,object);

            feedViewHolder.feedText.invalidate();
            // Cuts the comment text at its line limit and appends the continue-reading label,
            // possibly after the next layout pass.
            setCommentText(feedViewHolder.feedCommentText,position,feedComment);
            feedViewHolder.swipeContentView.setEnabled(true);
            feedViewHolder.commentsImage.setClickable(true);
            feedViewHolder.likeImage.setClickable(true);
            // Long press is sent to the onLongRecyclerItem of whichever known screen hosts the
            // list, with the bound position. Returning false does not consume it, so Android goes
            // on to show the context menu from contextMenuListener.
            feedViewHolder.swipeContentView.setOnLongClickListener(view -> {
                if (activityRef.get() instanceof FeedsList) {
                    ((FeedsList) activityRef.get()).onLongRecyclerItem(view,position);
                } else if (activityRef.get() instanceof BaseFeedListActivity) {
                    ((BaseFeedListActivity) activityRef.get()).onLongRecyclerItem(view,position);
                }
                else if (activityRef.get() instanceof ProjectWallScreen) {
                    ((ProjectWallScreen) activityRef.get()).onLongRecyclerItem(view,position);
                }
                else if (activityRef.get() instanceof ColleagueProfileView) {
                    ((ColleagueProfileView) activityRef.get()).onLongRecyclerItem(view,position);
                }
                else if (activityRef.get() instanceof QuestionsActivity) {
                    ((QuestionsActivity) activityRef.get()).onLongRecyclerItem(view,position);
                }
                else if (activityRef.get() instanceof RecognitionListView) {
                    ((RecognitionListView) activityRef.get()).onLongRecyclerItem(view,position);
                }
                return false;
            });

            // The row's tap also goes to itemClickListener, with the adapter position as tag set
            // just below.
            feedViewHolder.swipeContentView.setOnClickListener(itemClickListener);

            feedViewHolder.swipeContentView.setTag(position);

            // The feed GIF is bound always and the comment GIF only when a comment is previewed;
            // bindGifImage hides the layout when the list has no usable URL.
            bindGifImage(feedViewHolder.gifImage,feedViewHolder.gifLayout,feed.gifList);
            if(feedComment != null)
                bindGifImage(feedViewHolder.gifCommentImage,feedViewHolder.gifCommentLayout,feedComment.gifList);
            // The pin button in the action row mirrors the watched state set on the swipe pin
            // action above.
            bindPinButton(feedViewHolder.pinItButtonParent,feed,position);

            TextView iEmailTv = feedViewHolder.itemView.findViewById(R.id.inboundEmailBtn);

            // Inbound e-mail feeds show the subject button and hide the feed text instead
            if (feed.intCategory == 23) {
                iEmailTv.setVisibility(View.VISIBLE);
                StringBuilder builder = new StringBuilder();
                CommonHelpers.appendContextStringAndText(contextRef.get(), R.string.str_subject, builder, ": ");
                // Subject line: the subject label and the trimmed raw title, or a dash when the
                // trimmed title is empty; the result is parsed as HTML.
                builder.append(feed.feedRawTitle.trim().isEmpty() ? "-" : feed.feedRawTitle.trim());
                text = builder.toString();
                iEmailTv.setText(KUtility.INSTANCE.fromHtml(text));
                // The variable now points at the message text, so the GONE below hides the message
                // and leaves the subject button visible; for other categories the same line hides
                // the button.
                iEmailTv = feedViewHolder.feedText;
            }

            iEmailTv.setVisibility(View.GONE);

            // Hashtag chips appear only for hashtag feeds on 14.2 or newer servers.
            bindHashTags(feed, feedViewHolder.hashtagsLayout);

            // Separate translation toggles for the feed text and for the previewed comment; each
            // hides itself when translation is not offered.
            bindFeedTranslation(feed, feedViewHolder.translationLayout, position);
            bindCommentTranslation(feedComment, feedViewHolder.commentTranslationLayout, position);

            // Team request feeds replace the message text with the approval tracker card; other
            // feeds hide the card.
            if (isTeamRequestFeed(feed)) {
                feedViewHolder.itemView.findViewById(R.id.approvalTrackerContainer).setVisibility(View.VISIBLE);
                feedViewHolder.feedText.setVisibility(View.GONE);
                bindApprovalStatus(feed, feedViewHolder.itemView.findViewById(R.id.approvalTrackerContainer));
            } else {
                feedViewHolder.itemView.findViewById(R.id.approvalTrackerContainer).setVisibility(View.GONE);
            }

        } else {
            // Plain feed row: the same steps as the comment row, without a previewed comment, plus
            // status rows, polls and the pending-post states.
            FeedItemViewHolder feedItemViewHolder = (FeedItemViewHolder) viewHolder;

            // Same highlight rule as the comment row; here the parent of the message text is
            // repainted instead of a comment area.
            if (isProjectGroupFeed(feed)) {
                feedItemViewHolder.itemView.findViewById(R.id.networkUser).setVisibility(View.VISIBLE);
                feedItemViewHolder.feedInnerLayout.setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.feed_color_highlight));
                ((View) feedItemViewHolder.feedText.getParent()).setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.feed_color_highlight));
                feedItemViewHolder.statusReactionLayout.setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.feed_color_highlight));
                feedItemViewHolder.itemView.findViewById(R.id.feed_action_layout)
                        .setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.feed_color_highlight));
            }
            else {
                feedItemViewHolder.itemView.findViewById(R.id.networkUser).setVisibility(View.GONE);
                feedItemViewHolder.itemView.findViewById(R.id.feed_inner_layout)
                        .setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.translucent_100));
                feedItemViewHolder.statusReactionLayout
                        .setBackgroundColor(ContextCompat.getColor(activityRef.get(),R.color.translucent_100));
                feedItemViewHolder.itemView.findViewById(R.id.feed_action_layout)
                        .setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.translucent_100));
                ((View) feedItemViewHolder.feedText.getParent()).setBackgroundColor(ContextCompat.getColor(activityRef.get(),R.color.translucent_100));
            }

            feedItemViewHolder.swipeContentView.setBackgroundColor(activityRef.get().getResources().getColor(R.color.feed_item_bg));
            feedItemViewHolder.swipeContentView.invalidate();

            // Pre-Lollipop rows use the bitmap-backed rounded drawables on the card, inner layout
            // and card layout.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                feedItemViewHolder.cardViewContainer.setBackground(roundedDrawableTintedAlt);
                feedItemViewHolder.feedInnerLayout.setBackground(roundedDrawableWhiteAlt);
                feedItemViewHolder.cardLayout.setBackground(roundedDrawableTintedAlt);

                feedItemViewHolder.cardViewContainer.invalidate();
                feedItemViewHolder.feedInnerLayout.invalidate();
                feedItemViewHolder.cardLayout.invalidate();
            }

            // The sender line here always uses feed.title, with no favorite or wall override.
            bindFeedText(feedItemViewHolder.titleText, feed, feed.title);

            // The event views are hidden and the wall layout shown before bindFeedItem, which
            // turns the event views back on only for category-12 events with category V.
            feedItemViewHolder.itemView.findViewById(R.id.event_option_layout).setVisibility(View.GONE);
            feedItemViewHolder.itemView.findViewById(R.id.event_detail_layout).setVisibility(View.GONE);
            feedItemViewHolder.itemView.findViewById(R.id.wall_feed_layout).setVisibility(View.VISIBLE);
            // Feed path of bindFeedItem: no comment, no web view, and the row's own event, wall
            // and integration layouts.
            bindFeedItem(feedItemViewHolder.feedText, feedItemViewHolder.viewPostButton,
                    feedItemViewHolder.itemView, feedItemViewHolder.eventOptionLayout,
                    feedItemViewHolder.eventDetailLayout, feedItemViewHolder.wallFeedLayout,
                    feedItemViewHolder.viewPostLayout, object, null,
                    feedItemViewHolder.integrationFeedLayout, null, position, feedItemViewHolder.ccTeamPostLayout,
                    feedItemViewHolder.awardPreviewLayout,
                    null, null, null);

            // Taps on the message text count as taps on the row, as in the comment row.
            feedItemViewHolder.feedText.setOnClickListener(v -> itemClickListener.onClick(feedItemViewHolder.swipeContentView));

            //STATUS and DUE DATES
            if (feed.intCategory == 10) {
                feedItemViewHolder.milestoneStatusLayout.setVisibility(View.VISIBLE);
                feedItemViewHolder.statusLabel.setText(R.string.str_status);
                feedItemViewHolder.statusText.setText(feed.milestoneStatus);

                feedItemViewHolder.milestoneDueDateLayout.setVisibility(View.VISIBLE);
                feedItemViewHolder.dueDateLabel.setText(R.string.task_due_dialog);
                feedItemViewHolder.dueDateText.setText(feed.milestoneDueDate);

            } else if (feed.intCategory == 3 || feed.intCategory == 13) {
                if (feed.intCategory == 13) {
                    feedItemViewHolder.milestoneDueDateLayout.setVisibility(View.GONE);
                    if (feed.ideaStatus != null && !feed.ideaStatus.isEmpty()) {
                        feedItemViewHolder.milestoneStatusLayout.setVisibility(View.VISIBLE);
                        feedItemViewHolder.statusLabel.setText(R.string.str_status);
                        feedItemViewHolder.statusText.setText(feed.ideaStatus);

                    } else {
                        feedItemViewHolder.milestoneStatusLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (feed.ideaStatus == null || feed.ideaStatus.isEmpty()) {
                        feedItemViewHolder.milestoneStatusLayout.setVisibility(View.GONE);
                        feedItemViewHolder.milestoneDueDateLayout.setVisibility(View.GONE);
                    } else {
                        feedItemViewHolder.milestoneDueDateLayout.setVisibility(View.VISIBLE);
                        feedItemViewHolder.dueDateLabel.setText(R.string.str_status);
                        feedItemViewHolder.dueDateText.setText(feed.ideaStatus);

                        if (feed.ideaCampTitle != null && !feed.ideaCampTitle.isEmpty()) {
                            feedItemViewHolder.milestoneStatusLayout.setVisibility(View.VISIBLE);
                            feedItemViewHolder.statusLabel.setText(R.string.str_campaign);
                            // The campaign title is wrapped in a font tag with a fixed color value
                            // before HTML parsing.
                            String text = CommonHelpers.appendTwoAndString(new StringBuilder().append("<font color='39372'>"), feed.ideaCampTitle, "</font>");
                            feedItemViewHolder.statusText.setText(KUtility.INSTANCE.fromHtml(text));
                            if (feed.ideaCampId != null && !feed.ideaCampId.isEmpty()) {
                                // The campaign row's tag is the position, so the click handler can
                                // find the feed and open its campaign.
                                feedItemViewHolder.milestoneStatusLayout.setOnClickListener(itemClickListener);
                                feedItemViewHolder.milestoneStatusLayout.setTag(position);
                            }
                        } else {
                            feedItemViewHolder.milestoneStatusLayout.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                feedItemViewHolder.milestoneStatusLayout.setVisibility(View.GONE);
                feedItemViewHolder.milestoneDueDateLayout.setVisibility(View.GONE);
            }

            setTimestamp(feedItemViewHolder.feedTime, object,null);

            // The regular wall layout and category images are used unless this is a category-8
            // post without a pending acknowledgement and tiles are enabled; such posts get the
            // tile layout from bindFeedPost.
            if((feed.intCategory == 8 && feed.isAckRequired && !feed.isAcknowledge) || feed.intCategory != 8 || !isLayoutEnabled){
                feedItemViewHolder.itemView.findViewById(R.id.wall_feed_layout).setVisibility(View.VISIBLE);
                feedItemViewHolder.itemView.findViewById(R.id.post_tile_layout).setVisibility(View.GONE);
                bindFeedImages(feedItemViewHolder.activityImage, feedItemViewHolder.badgeImage, object);
            }else{
                bindFeedPost(feedItemViewHolder.postPreviewImage, feedItemViewHolder.postText,
                        feedItemViewHolder.tileText,feed,feedItemViewHolder.itemView,position);
                feedItemViewHolder.itemView.findViewById(R.id.wall_feed_layout).setVisibility(View.GONE);
                feedItemViewHolder.itemView.findViewById(R.id.post_tile_layout).setVisibility(View.VISIBLE);
            }

            feedItemViewHolder.pinnedImage.setVisibility(View.GONE);

            //-----------Mark-As-Read/Unread-----------
            if (feed.isUnseen) {
                // Same mark-as-read rules as in the comment row, applied to this holder's views.
                feedItemViewHolder.unreadImage.setVisibility(View.VISIBLE); // Show Unread
                MAThemeUtil.INSTANCE.setViewBackgroundThemeColor((TextView) feedItemViewHolder.unreadImage); // Unread
                if(!awardIconEnabled){
                    feedItemViewHolder.markAsRead.setVisibility(View.GONE); // mark as read/unread action
                }else {
                    feedItemViewHolder.markAsRead.setVisibility(View.VISIBLE); // mark as read/unread action
                    feedItemViewHolder.markAsRead.setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.file_action_more_color));
                    feedItemViewHolder.markAsReadText.setText(contextRef.get().getString(R.string.str_mark_as_read));
                    ((ImageView) feedItemViewHolder.markAsRead.findViewById(R.id.mark_as_read_img)).setImageResource(R.drawable.feed_read_icon);
                    bindOptionTag(feedItemViewHolder.markAsRead, position, null, null);
                }
            } else {
                feedItemViewHolder.unreadImage.setVisibility(View.GONE); // not display Unread
                if(!awardIconEnabled){
                    feedItemViewHolder.markAsRead.setVisibility(View.GONE); // mark as read/unread action
                }else {
                    feedItemViewHolder.markAsRead.setVisibility(View.VISIBLE); // mark as read/unread action
                    feedItemViewHolder.markAsRead.setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.mark_as_unread_color));
                    feedItemViewHolder.markAsReadText.setText(contextRef.get().getString(R.string.str_mark_as_unread));
                    ((ImageView) feedItemViewHolder.markAsRead.findViewById(R.id.mark_as_read_img)).setImageResource(R.drawable.feed_unread_icon);
                    bindOptionTag(feedItemViewHolder.markAsRead, position, null, null);
                }
            }
            //---------------copy link-------------------
            if(null == feed.mLink || feed.mLink.length() == 0){
                feedItemViewHolder.copyLink.setVisibility(View.GONE);
            }else {
                bindOptionTag(feedItemViewHolder.copyLink, position, null, null);
            }

            // pin it layout
            bindOptionTag(feedItemViewHolder.pinIt, position, null, null);
            // Same watched-state handling as in the comment row.
            if(awardIconEnabled && feed.isWatched){
                ((TextAwesome) feedItemViewHolder.pinIt.findViewById(R.id.pin_icon_view)).setFont("fas");
                ((TextView) feedItemViewHolder.pinIt.findViewById(R.id.pin_it_label)).setText(R.string.str_dm_unwatch_it);
            }else{
                ((TextAwesome) feedItemViewHolder.pinIt.findViewById(R.id.pin_icon_view)).init();
                ((TextView) feedItemViewHolder.pinIt.findViewById(R.id.pin_it_label)).setText(R.string.str_watch);
            }

            // Same showMoreView contract as in the comment row: key 0 a Boolean, key 1 the option
            // list, key 2 the link list.
            SparseArray<Object> mArray = UiUtility.showMoreView(feed,feedItemViewHolder.cardViewContainer,(BaseActivity) contextRef.get());
            boolean showMore = (boolean) mArray.get(0);
            ArrayList<Integer> feedUnFavList = (ArrayList<Integer>) mArray.get(1);
            List<String> integerArrayList = (List<String>) mArray.get(2);

            if (showMore) {
                bindOptionTag(feedItemViewHolder.moreAction, position, feedUnFavList, integerArrayList);
            } else {
                feedItemViewHolder.moreAction.setVisibility(View.GONE); //view more
            }

            // Poll block: the close-time text and the vote or result area; non-poll feeds hide it.
            bindPollView(feedItemViewHolder.voteCloseTimeView,feedItemViewHolder.pollLayout,feed,position);

            feedItemViewHolder.visibilityImage1.setVisibility(View.GONE);
            feedItemViewHolder.visibilityImage2.setVisibility(View.GONE);

            // Only feed-level attachments exist in this layout.
            bindAttachments(feedItemViewHolder.attachmentsLayout, feed, null);
            bindQuizViews(feedItemViewHolder.quizTypeLayout,feedItemViewHolder.quizImageLayout,
                    feedItemViewHolder.quizQuestionCountView,feedItemViewHolder.quizActionButton,
                    feedItemViewHolder.quizPlayersLayout, feedItemViewHolder.quizDescLayout, feed);

            // No comment and no owner image here, so only the sender avatar is bound.
            bindFeedAvatars(feedItemViewHolder.profileImage, object, null, null);
            bindReactions(feedItemViewHolder.statusReactionLayout, object);

            bindLikeButton(feedItemViewHolder.likeLayout, feedItemViewHolder.likeText, feed,position);
            bindLikeCount(feedItemViewHolder.likeCountLayout, feedItemViewHolder.likeCountText, feedItemViewHolder.likeImage, object);
            feedItemViewHolder.likeLayout.getVisibility();
            bindCommentButton(feedItemViewHolder.commentLayout, object, position);
            bindCommentInfo(feedItemViewHolder.commentCountLayout, feedItemViewHolder.commentCountText, feedItemViewHolder.commentsImage, object);

            // Cuts the feed text at its line limit and appends the continue-reading label,
            // possibly after layout.
            setCommentText(feedItemViewHolder.feedText,position,null);

            // Negative ids belong to posts not yet accepted by the server
            if (Integer.parseInt(feed.id) < 0 && feed.feedRequestResponse == 3) {
                feedItemViewHolder.cardLayout.setVisibility(View.GONE);
                feedItemViewHolder.retryLayout.setVisibility(View.VISIBLE);
                feedItemViewHolder.retryLayout.setTag(feed);
                feedItemViewHolder.retryLayout.setOnClickListener(itemClickListener);

                feedItemViewHolder.feedDeleteIcon.setVisibility(View.VISIBLE);
                feedItemViewHolder.feedDeleteIcon.setOnClickListener(itemClickListener);
                feedItemViewHolder.feedDeleteIcon.setTag(feed);
            } else {
                feedItemViewHolder.feedDeleteIcon.setVisibility(View.GONE);
                feedItemViewHolder.cardLayout.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    feedItemViewHolder.cardLayout.setBackground(roundedDrawableTintedAlt);
                }else{
                    feedItemViewHolder.cardLayout.setBackgroundResource(R.color.grey_comment_background);
                }
                feedItemViewHolder.cardLayout.setEnabled(false);
                if(feedItemViewHolder.likeLayout != null && feedItemViewHolder.likeLayout.getParent() != null){
                    ((ViewGroup)feedItemViewHolder.likeLayout.getParent()).setVisibility(View.GONE);
                }
                feedItemViewHolder.cardLayout.invalidate();

                feedItemViewHolder.retryLayout.setVisibility(View.GONE);
                feedItemViewHolder.retryLayout.setOnClickListener(null);
            }

            // Second pass on the id's sign only. Negative ids keep the row non-interactive; other
            // ids re-enable it, repaint it white and show the like row again. Example: id -3 with
            // response 1 ends grey and disabled; id 42 ends white and tappable.
            if (Integer.parseInt(feed.id) < 0) {
                feedItemViewHolder.swipeContentView.setEnabled(false);
                feedItemViewHolder.commentsImage.setClickable(false);
                feedItemViewHolder.likeImage.setClickable(false);
                feedItemViewHolder.swipeContentView.setOnClickListener(itemClickListener);
            } else {
                feedItemViewHolder.feedDeleteIcon.setVisibility(View.GONE);
                feedItemViewHolder.swipeContentView.setEnabled(true);
                feedItemViewHolder.retryLayout.setVisibility(View.GONE);
                feedItemViewHolder.commentsImage.setClickable(true);
                feedItemViewHolder.likeImage.setClickable(true);
                feedItemViewHolder.cardLayout.setEnabled(true);
                feedItemViewHolder.cardLayout.setBackgroundResource(R.color.white);
                feedItemViewHolder.cardLayout.invalidate();
                if(feedItemViewHolder.likeLayout != null && feedItemViewHolder.likeLayout.getParent() != null) {
                    ((ViewGroup) feedItemViewHolder.likeLayout.getParent()).setVisibility(View.VISIBLE);
                    // Category 22 keeps the comment button's space but hides it.
                    if(feed.intCategory == 22)
                        feedItemViewHolder.commentLayout.setVisibility(View.INVISIBLE);
                }
            }

            // Same long-press routing as the comment row; returning false lets the context menu
            // appear.
            feedItemViewHolder.swipeContentView.setOnLongClickListener(view -> {
                if (activityRef.get() instanceof FeedsList) {
                    ((FeedsList) activityRef.get()).onLongRecyclerItem(view,position);
                } else if (activityRef.get() instanceof BaseFeedListActivity) {
                    ((BaseFeedListActivity) activityRef.get()).onLongRecyclerItem(view,position);
                }else if (activityRef.get() instanceof ProjectWallScreen) {
                    ((ProjectWallScreen) activityRef.get()).onLongRecyclerItem(view,position);
                }
                else if (activityRef.get() instanceof ColleagueProfileView) {
                    ((ColleagueProfileView) activityRef.get()).onLongRecyclerItem(view,position);
                }
                else if (activityRef.get() instanceof QuestionsActivity) {
                    ((QuestionsActivity) activityRef.get()).onLongRecyclerItem(view,position);
                }
                else if (activityRef.get() instanceof RecognitionListView) {
                    ((RecognitionListView) activityRef.get()).onLongRecyclerItem(view,position);
                }
                return false;
            });


            // The row tap again goes to itemClickListener, with the position as tag.
            feedItemViewHolder.swipeContentView.setOnClickListener(itemClickListener);

            feedItemViewHolder.swipeContentView.setTag(position);


            bindGifImage(feedItemViewHolder.gifImage,feedItemViewHolder.gifLayout,feed.gifList);
            bindPinButton(feedItemViewHolder.pinItButtonParentLayout,feed,position);
            // Hashtags and the feed translation toggle are bound as in the comment row.
            bindHashTags(feed, feedItemViewHolder.hashtagsLayout);

            bindFeedTranslation(feed, feedItemViewHolder.translationLayout, position);

            // Team request feeds swap the message text for the approval card.
            if (isTeamRequestFeed(feed)) {
                feedItemViewHolder.itemView.findViewById(R.id.approvalTrackerContainer).setVisibility(View.VISIBLE);
                feedItemViewHolder.feedText.setVisibility(View.GONE);

                bindApprovalStatus(feed, feedItemViewHolder.itemView.findViewById(R.id.approvalTrackerContainer));
            } else {
                feedItemViewHolder.itemView.findViewById(R.id.approvalTrackerContainer).setVisibility(View.GONE);
            }
        }
    }

    private int IMG_SIZE;

    /**
     * Chooses the small image next to the feed: the award image for category 17; a tile image when
     * one is available and no acknowledgement is pending; a generated text icon for tracker feeds
     * (16) except some subcategories; otherwise the category drawable. Category -1 hides both
     * views.
     */
    private void bindFeedImages(ImageView ivCategory, SimpleDraweeView simpleDraweeView, Object item) {
        Feed feed = (Feed) item;
        if(feed.intCategory != -1)
        {
            // Award feeds show the award image instead of the category icon
            if (feed.intCategory ==17)
            {
                ivCategory.setVisibility(View.GONE);
                simpleDraweeView.setVisibility(View.VISIBLE);
                // The image view's parent must be a LinearLayout, since its layout params are cast
                // to that type.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) simpleDraweeView.getLayoutParams();
                params.width = awardSize;
                params.height = awardSize;

                simpleDraweeView.setLayoutParams(params);
                simpleDraweeView.setBackgroundResource(R.color.transparentColor);
                final String url = feed.activityImgurl;
                Drawable placeHolder = (ContextCompat.getDrawable(contextRef.get(), R.drawable.award));
                simpleDraweeView.getHierarchy().setPlaceholderImage(placeHolder);
                if (url != null) {
                    try {
                        // Spaces are replaced with %20 before parsing so the loader gets an
                        // encoded URL; any error in parsing or setup falls back to an empty URI,
                        // which shows the award placeholder.
                        simpleDraweeView.setImageURI(Uri.parse(url.replaceAll(" ", "%20")));
                    } catch (Throwable t) {
                        simpleDraweeView.setImageURI(Uri.EMPTY);
                        Log.d("NewFeedListAdapter", "Exception trying to fetch image", t);
                    }
                } else {
                    simpleDraweeView.setImageURI(Uri.EMPTY);
                }
                simpleDraweeView.setOnClickListener(null);
            }
            else {
                if (Utility.isTileImageAvailable(feed)) {
                    // Tile image is shown only when no acknowledgement is pending
                    if (!feed.isAckRequired || feed.isAcknowledge) {

                        ivCategory.setVisibility(View.GONE);
                        simpleDraweeView.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) simpleDraweeView.getLayoutParams();
                        params.width = imageSizeDp;
                        params.height = imageSizeDp;

                        simpleDraweeView.setLayoutParams(params);
                        simpleDraweeView.setBackgroundResource(R.color.post_bg_color);
                        simpleDraweeView.getHierarchy().setPlaceholderImage(R.drawable.place_holder_blank_bg);
                        if (feed.tileUrl != null) {
                            // The tile controller retries on tap, keeps the last image on failure
                            // and plays animations when loaded.
                            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
                            controller.setAutoPlayAnimations(true);
                            controller.setTapToRetryEnabled(true);
                            controller.setRetainImageOnFailure(true);
                            simpleDraweeView.setController(controller.setImageRequest(ImageRequest.fromUri(feed.tileUrl.replaceAll(" ", "%20"))).build());
                        } else {
                            simpleDraweeView.setImageURI(Uri.EMPTY);
                        }
                        // The tile is tappable, with the Feed as its tag.
                        simpleDraweeView.setOnClickListener(itemClickListener);
                        simpleDraweeView.setTag(feed);
                        // Returning skips setCategoryIcon, so the category icon stays hidden
                        // behind the tile.
                        return;
                    }
                } else if (feed.intCategory == 16) {
                    simpleDraweeView.setVisibility(View.GONE);
                    final String subCategory = feed.subCategory;
                    // Tracker entries with subcategory R, TAR, F or M and team requests show no
                    // icon at all; other trackers get a generated text icon.
                    if (subCategory != null && (subCategory.equalsIgnoreCase("R") || subCategory.equalsIgnoreCase("TAR") || subCategory.equalsIgnoreCase("F") || subCategory.equalsIgnoreCase("M"))) {
                        ivCategory.setVisibility(View.GONE);
                    } else if (subCategory != null && isTeamRequestFeed(feed)) {
                        ivCategory.setVisibility(View.GONE);
                    } else {
                        ivCategory.setVisibility(View.VISIBLE);
                        // The icon text comes from icon_url (empty when null) and its color from
                        // colorCode, or the theme color when colorCode is empty; Color.parseColor
                        // throws on a code it does not understand.
                        ivCategory.setImageDrawable(TextDrawable.createDrawable(contextRef.get(), feed.icon_url == null ? "" : feed.icon_url, 85.0, feed.colorCode != null && !feed.colorCode.isEmpty() ? Color.parseColor(feed.colorCode) : resources.getColor(R.color.theme_color), 150, Color.parseColor("#FFFFFF"), 2, true));
                    }
                    return;
                }
                // Reached when no tile applies or a tile awaits acknowledgement, for every
                // category other than 16 and 17.
                simpleDraweeView.setVisibility(View.GONE);
                setCategoryIcon(ivCategory, feed);
            }
        }
        else
        {
            ivCategory.setVisibility(View.GONE);
            simpleDraweeView.setVisibility(View.GONE);
        }
    }

    /**
     * HTML mode renders markup with links not clickable; when the text contains profile or project
     * link markers, anchors are removed first so only their text remains. Plain mode strips link
     * underlines and makes links tappable through LinkMovementMethod.
     */
    private void setFormattedText(final TextView textView, String msg, boolean isHtml) {
        if (isHtml) {
            // Strip anchor tags that point to sender, recipient or project links
            if (msg.contains("senderId/") || msg.contains("recipientId/") || msg.contains("projectId/")) {
                int indexTag = msg.indexOf("<a href");
                // Each pass takes the first remaining opening anchor tag up to its '>', removes
                // every copy of that exact tag and every '</a>', and searches again. Once any
                // marker is present every anchor goes, not only profile ones. Example: 'Hi <a
                // href="/senderId/5">Ann</a>' becomes 'Hi Ann'.
                while (indexTag != -1) {
                    int index2 = msg.indexOf(">", indexTag) + 1;
                    // indexOf returned -1, so the tag has no closing '>' and the loop stops,
                    // leaving the rest as it is.
                    if (index2 == 0) break;
                    try {
                        String aTag = msg.substring(indexTag, index2);
                        msg = msg.replace(aTag, "");
                        msg = msg.replace("</a>", "");
                        indexTag = msg.indexOf("<a href");
                    } catch (Exception e) {

                    }
                }
            }
            textView.setText(KUtility.INSTANCE.fromHtml(msg));
            textView.setLinksClickable(false);
        } else {
            textView.setText(UiUtility.removeUnderlines(msg));
            textView.setLinksClickable(true);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    // This method binds a single feed or comment item to all its views and manages visibility
    private void bindFeedItem(TextView feedHeader, TextView categoryLabel, View eventDialogView, View attachLayout,
                              View progressBar, LinearLayout integrationFeedLayout, LinearLayout labelLayout,
                              Object object, Comment comment, LinearLayout integrationFields, TextView richTextView,
                              int position, LinearLayout ccTeamLayout, LinearLayout awardLayoutDetail,
                              CustomWebView webView, ProgressBar progressWeb, LinearLayout commentIntegrationFields) {
        // check if is it a comment
        if (comment == null) {
            // Feed path. The parameters are reused across layouts: feedHeader is the message text,
            // categoryLabel the view button, eventDialogView the row, attachLayout and progressBar
            // the event option and detail areas, integrationFeedLayout the wall area. The
            // comment-row holder passes null for several of these.
            Feed feed = (Feed) object;
            LinearLayout labelParent = null;

            // highlight categories 19 and 20 with the quiz background
            if (feed.intCategory == 19 || feed.intCategory == 20) {
                feedHeader.setTypeface(feedHeader.getTypeface(), Typeface.BOLD);
                labelParent = (LinearLayout) feedHeader.getParent().getParent();
                labelParent.setBackgroundResource(R.color.quiz_feed_bg);
            } else {
                feedHeader.setTypeface(null, Typeface.NORMAL);
                // Quiz and survey headers get bold text and the quiz background on the header's
                // grandparent, which must be a LinearLayout; the else branch resets typeface and
                // background for recycled rows.
                labelParent = (LinearLayout) feedHeader.getParent().getParent();
                labelParent.setBackgroundResource(R.color.white);
            }

            String feedTxt;
            // Same translation choice as the rows: the translated text only when switched on and
            // non-empty.
            if (feed.isShowingTranslatedlText && feed.feedTranslatedText != null && !feed.feedTranslatedText.isEmpty()) {
                feedTxt = feed.feedTranslatedText;
            } else {
                feedTxt = feed.fullFeedMessage;
            }

            // Team requests, integrations, and tracker entries with subcategory R or M that carry
            // extra properties are drawn as key-value rows by bindIntegrationFields; the message,
            // event areas and CC row are hidden, and the method returns before the label and award
            // steps.
            if (isTeamRequestFeed(feed) || feed.intCategory == CATEGORY_INTEGRATION
                    || (feed.intCategory == 16 && feed.subCategory != null
                    && (feed.subCategory.equalsIgnoreCase("R")
                    || feed.subCategory.equalsIgnoreCase("M"))
                    && !feed.extraPropertiesMap.isEmpty() && integrationFeedLayout != null)) {
                awardLayoutDetail.setVisibility(View.GONE);
                integrationFeedLayout.setVisibility(View.VISIBLE);
                // Integration feeds hide the view button; team requests and tracker entries show
                // it with their own label.
                if (feed.intCategory == CATEGORY_INTEGRATION) {
                    labelLayout.setVisibility(View.GONE);
                } else {
                    setViewLabel(categoryLabel, feed.intCategory, feed);
                    labelLayout.setVisibility(View.VISIBLE);
                }

                ccTeamLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                attachLayout.setVisibility(View.GONE);
                feedHeader.setVisibility(View.GONE);
                integrationFields.setVisibility(View.VISIBLE);

                bindIntegrationFields(feed.extraPropertiesMap, integrationFields, false);
                return;
            } else {
                integrationFields.setVisibility(View.GONE);

                // Category 7 shows only its stripped description, or hides the wall area when
                // there is none, then returns before the CC-team and award handling.
                if (feed.intCategory == 7 && integrationFeedLayout != null) {
                    if (feed.strippedDesc != null && feed.strippedDesc.trim().length() > 0) {
                        integrationFeedLayout.setVisibility(View.VISIBLE);
                        integrationFeedLayout.findViewById(R.id.integration_feed_layout).setVisibility(View.GONE);
                        setHtmlText(feedHeader, feed.strippedDesc);
                    } else {
                        integrationFeedLayout.setVisibility(View.GONE);
                    }
                    labelLayout.setVisibility(View.GONE);
                    ccTeamLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    return;
                } else if (((feedTxt != null && feedTxt.trim().length() > 0) || feed.intCategory == 23 || feed.intCategory == 12 || feed.intCategory == 0) && integrationFeedLayout != null) {

                    integrationFeedLayout.setVisibility(View.VISIBLE);
                    integrationFeedLayout.findViewById(R.id.integration_feed_layout).setVisibility(View.GONE);
                    // The line limit comes from the feed's view property; setCommentText later
                    // cuts the text to the same limit.
                    feedHeader.setMaxLines(feed.viewProperty.maxLineCountToShow);
                    feedHeader.setVisibility(View.VISIBLE);
                    feedHeader.setText("");
                    if (feed.intCategory == -1) {
                        setHtmlText(feedHeader, feedTxt);
                    } else if (feed.intCategory == 4 || feed.isAcked) {
                        setHtmlText(feedHeader, feedTxt);
                    } else if (feed.intCategory == 12) {
                        // Only events with category V get the event card; other category-12 feeds
                        // switch back to the wall layout.
                        if (feed.category.equals("V")) {
                            eventDialogView.findViewById(R.id.event_option_layout).setVisibility(View.VISIBLE);
                            eventDialogView.findViewById(R.id.event_detail_layout).setVisibility(View.VISIBLE);
                            eventDialogView.findViewById(R.id.wall_feed_layout).setVisibility(View.GONE);
                            ((TextView) eventDialogView.findViewById(R.id.feed_txt)).setText("");
                            // RSVP controls are hidden when the current user sent the event.
                            if (!Engage.felixId.equalsIgnoreCase(feed.fromUserId)) {
                                String rsvpt = "";
                                if (feed.event_detail_hash != null && feed.event_detail_hash.length() > 0) {
                                    try {
                                        // The saved RSVP is read from the rsvp key of
                                        // event_detail_hash; a missing key or unparsable JSON is
                                        // caught and leaves rsvpt empty, which counts as still
                                        // open.
                                        rsvpt = (String) new JSONObject(feed.event_detail_hash).get("rsvp");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // RSVP is offered when rsvpt is empty or O. Once the user has
                                // answered, the button shows that answer: N and Y get white text
                                // on their own selectors and any other answer the maybe style;
                                // with no answer it reads RSVP now.
                                if (rsvpt.isEmpty() || rsvpt.equalsIgnoreCase("O")) {
                                    if (feed.feedEventRSVPValue != null && !feed.feedEventRSVPValue.trim().equalsIgnoreCase("")) {
                                        ((TextView) eventDialogView.findViewById(R.id.rsvp_now)).setText(Utility.getMessageFromValue(feed.feedEventRSVPValue, contextRef.get()));
                                        if (feed.feedEventRSVPValue != null && !feed.feedEventRSVPValue.trim().equals("")) {
                                            if (feed.feedEventRSVPValue.equalsIgnoreCase("N")) {
                                                eventDialogView.findViewById(R.id.rsvp_now).setBackgroundResource(R.drawable.rsvp_not_attending_bg_selector);
                                            } else if (feed.feedEventRSVPValue.equalsIgnoreCase("Y")) {
                                                eventDialogView.findViewById(R.id.rsvp_now).setBackgroundResource(R.drawable.rsvp_attending_bg_selector);
                                            } else {
                                                eventDialogView.findViewById(R.id.rsvp_now).setBackgroundResource(R.drawable.rsvp_maybe_bg_selector);
                                            }
                                            if (feed.feedEventRSVPValue.equalsIgnoreCase("N")) {
                                                ((TextView) eventDialogView.findViewById(R.id.rsvp_now)).setTextColor(contextRef.get().getResources().getColor(R.color.white));
                                            } else if (feed.feedEventRSVPValue.equalsIgnoreCase("Y")) {
                                                ((TextView) eventDialogView.findViewById(R.id.rsvp_now)).setTextColor(contextRef.get().getResources().getColor(R.color.white));
                                            } else {
                                                ((TextView) eventDialogView.findViewById(R.id.rsvp_now)).setTextColor(contextRef.get().getResources().getColor(R.color.msg_summary_color));
                                            }
                                        } else {
                                            eventDialogView.findViewById(R.id.rsvp_now).setBackgroundResource(R.drawable.addto_calendar_bg_selector);
                                        }
                                    } else {
                                        ((TextView) eventDialogView.findViewById(R.id.rsvp_now)).setText(R.string.str_rsvp_now);
                                    }
                                    eventDialogView.findViewById(R.id.rsvp_now).setVisibility(View.VISIBLE);
                                } else {
                                    eventDialogView.findViewById(R.id.rsvp_now).setVisibility(View.GONE);
                                }
                            } else {
                                eventDialogView.findViewById(R.id.rsvp_now).setVisibility(View.GONE);
                            }
                            // The RSVP button carries the Feed as plain tag and the position under
                            // the key R.id.rsvp_now, so the click handler can update that row
                            // after the answer.
                            eventDialogView.findViewById(R.id.rsvp_now).setOnClickListener(itemClickListener);
                            eventDialogView.findViewById(R.id.rsvp_now).setTag(feed);
                            eventDialogView.findViewById(R.id.rsvp_now).setTag(R.id.rsvp_now, position);

                            eventDialogView.findViewById(R.id.add_to_calendar).setOnClickListener(itemClickListener);
                            eventDialogView.findViewById(R.id.add_to_calendar).setTag(feed);

                            MAThemeUtil.INSTANCE.setThemeToEventBtnFeed((TextView) eventDialogView.findViewById(R.id.add_to_calendar), contextRef.get());
                            MAThemeUtil.INSTANCE.setThemeToEventBtnFeed((TextView) eventDialogView.findViewById(R.id.rsvp_now), contextRef.get());
                            eventDialogView.findViewById(R.id.event_detail_layout).setVisibility(View.VISIBLE);

                            // A missing or literal 'null' date is replaced with '0', the epoch, so
                            // Long.parseLong below does not throw; this writes back into the Feed.
                            if (feed.feedEventStartDate == null || feed.feedEventStartDate.equals("null"))
                                feed.feedEventStartDate = "0";
                            if (feed.feedEventEndDate == null || feed.feedEventEndDate.equals("null"))
                                feed.feedEventEndDate = "0";

                            Date strtDate = new Date(Long.parseLong(feed.feedEventStartDate));
                            Date endDate = new Date(Long.parseLong(feed.feedEventEndDate));
                            // duration in hours
                            long diff = (endDate.getTime() - strtDate.getTime()) / 3600000L;

                            // Day of month of start and end, used with the hour count to tell a
                            // same-day event from one that crosses midnight. Example: 23:00 to
                            // 01:00 the next day gives diff 2 but two different day numbers.
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(strtDate);
                            int startDate = cal.get(Calendar.DATE);
                            cal.setTime(endDate);
                            int endSplittedDate = cal.get(Calendar.DATE);

                            String when = "";
                            long endAt = 0;
                            TextView feed_event_startTime = ((TextView) eventDialogView.findViewById(R.id.feed_event_start_time_txt));
                            TextView feed_event_tv_recLast = ((TextView) eventDialogView.findViewById(R.id.feed_event_rec_last));
                            // A recurring event whose recurrence has started shows 'started on'
                            // and a second line: the last occurrence end when no next occurrence
                            // exists and the last has passed, otherwise the next occurrence end.
                            if (feed.isRecEvent && Long.parseLong(feed.feedEventRecStartDate) <= System.currentTimeMillis()) {
                                when = contextRef.get().getString(R.string.str_started_on) + TimeUtility.formatTimeForEvent(Long.parseLong(feed.feedEventStartDate));
                                feed_event_startTime.setText(KUtility.INSTANCE.fromHtml(when));
                                feed_event_tv_recLast.setVisibility(View.VISIBLE);
                                String previousOccurrence = "";
                                if (feed.feedEventNextRecEndDate == null && feed.feedEventLastRecEndDate != null && Long.parseLong(feed.feedEventLastRecEndDate) < System.currentTimeMillis()) {
                                    endAt = Long.parseLong(feed.feedEventLastRecEndDate);
                                    previousOccurrence = contextRef.get().getString(R.string.str_last_rec_on) + TimeUtility.formatTimeForEvent(endAt);
                                    feed_event_tv_recLast.setText(KUtility.INSTANCE.fromHtml(previousOccurrence));
                                } else if (feed.feedEventNextRecEndDate != null) {
                                    endAt = Long.parseLong(feed.feedEventNextRecEndDate);
                                    previousOccurrence = contextRef.get().getString(R.string.str_next_rec_on) + TimeUtility.formatTimeForEvent(endAt);
                                    feed_event_tv_recLast.setText(KUtility.INSTANCE.fromHtml(previousOccurrence));
                                }
                            } else {
                                when = contextRef.get().getString(R.string.str_when) + TimeUtility.formatTimeForEvent(Long.parseLong(feed.feedEventStartDate));
                                feed_event_startTime.setText(KUtility.INSTANCE.fromHtml(when));
                                feed_event_tv_recLast.setVisibility(View.GONE);
                            }

                            String currentTimeZone = TimeUtility.getTimeZoneObjectDisplayName();
                            String currentTimeZoneMsg = "";
                            // Time-zone suffix. At most 24 hours on one day adds only the zone; 24
                            // to 47 hours adds the next-day note; anything else adds 'on' and the
                            // end date. Example: 23:00 to 01:00 the next day gives diff 2 on
                            // different days and so shows the end date.
                            if ((diff <= 24L) && (startDate == endSplittedDate)) {
                                currentTimeZoneMsg = CommonHelpers.concat(" ", currentTimeZone);
                            } else if (24L <= diff && diff < 48L) {
                                String str_next_day = contextRef.get().getString(R.string.str_next_day);
                                StringBuilder strOnDate = CommonHelpers.builderOf(" ", currentTimeZone, " ( ");
                                currentTimeZoneMsg = CommonHelpers.appendAndBuild(strOnDate, str_next_day, " )");
                            } else {
                                if (feed.isRecEvent) {
                                    // For recurring events the end date shown is the end of the
                                    // whole recurrence, not of this occurrence.
                                    endAt = Long.parseLong(feed.feedEventRecEndDate);
                                } else {
                                    endAt = Long.parseLong(feed.feedEventEndDate);
                                }
                                String endOnDate = TimeUtility.formatTimeForEvent(endAt);
                                StringBuilder strOnDate = CommonHelpers.builderOf(" ", currentTimeZone, " ( ");
                                CommonHelpers.appendResString(contextRef.get(), R.string.str_on, strOnDate, " ");
                                currentTimeZoneMsg = CommonHelpers.appendAndBuild(strOnDate, endOnDate, " )");
                            }
                            String timeData = contextRef.get().getString(R.string.str_time);

                            // The start time uses the recurrence start for recurring events; the
                            // end time always uses feedEventEndDate.
                            String startTimeEvent = TimeUtility.getTimeFormateForEventStart(feed.isRecEvent
                                    ? feed.feedEventRecStartDate : feed.feedEventStartDate);
                            String endTimeEvent = TimeUtility.getTimeFormateForEventStart(feed.feedEventEndDate);
                            String finalEventTime = timeData + startTimeEvent + " - " + endTimeEvent + currentTimeZoneMsg;
                            ((TextView) eventDialogView.findViewById(R.id.feed_event_time_txt)).setText(KUtility.INSTANCE.fromHtml(finalEventTime));
                            // All-day events hide the time line and show either the single date
                            // with the all-day label or a start-to-end date range.
                            if (feed.event_day_based_flag.equals("true")) {
                                eventDialogView.findViewById(R.id.feed_event_time_txt).setVisibility(View.GONE);
                                if (startDate == endSplittedDate) {
                                    String endDateSplit = contextRef.get().getString(R.string.str_when) + TimeUtility.formatTimeForEvent(Long.parseLong(feed.feedEventStartDate)) + " (" + contextRef.get().getString(R.string.str_all_day) + ")";
                                    feed_event_startTime.setText(KUtility.INSTANCE.fromHtml(endDateSplit));
                                } else {
                                    String endDateSplit = contextRef.get().getString(R.string.str_when) + TimeUtility.formatTimeForEvent(Long.parseLong(feed.feedEventStartDate)) + " - " + TimeUtility.formatTimeForEvent(Long.parseLong(feed.feedEventEndDate));
                                    feed_event_startTime.setText(KUtility.INSTANCE.fromHtml(endDateSplit));
                                }
                            } else {
                                eventDialogView.findViewById(R.id.feed_event_time_txt).setVisibility(View.VISIBLE);
                            }

                            if (!TextUtils.isEmpty(feed.feedMessage)) {
                                // The notes text is passed through Utility.encodeArrowTags and
                                // written back to the Feed before being shown after the notes
                                // label.
                                feed.feedMessage = Utility.encodeArrowTags(feed.feedMessage);
                                TextView message = ((TextView) eventDialogView.findViewById(R.id.feed_event_agenda_txt));
                                StringBuilder notesTxt = new StringBuilder();
                                CommonHelpers.appendResString(contextRef.get(), R.string.notes_txt, notesTxt, ": ");
                                message.setText(KUtility.INSTANCE.fromHtml(notesTxt.append(feed.feedMessage).toString()));
                                eventDialogView.findViewById(R.id.feed_event_agenda_txt).setVisibility(View.VISIBLE);
                            } else {
                                eventDialogView.findViewById(R.id.feed_event_agenda_txt).setVisibility(View.GONE);
                            }

                            if (!TextUtils.isEmpty(feed.feedEventLocation)) {
                                ((TextView) eventDialogView.findViewById(R.id.feed_event_where_txt)).setText(
                                        KUtility.INSTANCE.fromHtml(contextRef.get().getString(R.string.str_where) + feed.feedEventLocation));
                                eventDialogView.findViewById(R.id.feed_event_where_txt).setVisibility(View.VISIBLE);
                            } else {
                                eventDialogView.findViewById(R.id.feed_event_where_txt).setVisibility(View.GONE);
                            }
                            // Past events hide RSVP and show the past-event label in the timestamp
                            // color instead of the attendance line.
                            if (feed.isPastEvent) {
                                eventDialogView.findViewById(R.id.rsvp_now).setVisibility(View.GONE);
                                ((TextView) eventDialogView.findViewById(R.id.feed_event_end_time_txt)).setText(R.string.str_past_event);
                                eventDialogView.findViewById(R.id.feed_event_end_time_txt).setVisibility(View.VISIBLE);
                                ((TextView) eventDialogView.findViewById(R.id.feed_event_end_time_txt)).setTextColor(contextRef.get().getResources().getColor(R.color.time_stamp_color));
                            } else {
                                // Attendance line by answer: N shows not-attending, Y shows the
                                // org_by label plus the lower-cased attending word with the
                                // organizer label added for the sender, and any other answer shows
                                // maybe-attending.
                                if (feed.feedEventRSVPValue != null && !feed.feedEventRSVPValue.trim().equals("")) {
                                    if (feed.feedEventRSVPValue.equalsIgnoreCase("N")) {
                                        String attendingStatus = contextRef.get().getString(R.string.str_not_attending);
                                        ((TextView) eventDialogView.findViewById(R.id.feed_event_end_time_txt)).setText(attendingStatus);
                                    } else if (feed.feedEventRSVPValue.equalsIgnoreCase("Y")) {
                                        StringBuilder orgByBuilder = new StringBuilder();
                                        CommonHelpers.appendResString(contextRef.get(), R.string.str_org_by, orgByBuilder, " ");
                                        String str_org_by = orgByBuilder.append(contextRef.get().getString(R.string.str_attending).toLowerCase()).toString();
                                        if (Engage.felixId.equalsIgnoreCase(feed.fromUserId)) {
                                            StringBuilder organizerBuilder = CommonHelpers.startBuilder(str_org_by, " ");
                                            str_org_by = CommonHelpers.appendResStringAndBuild(contextRef.get(), R.string.str_organizer, organizerBuilder);
                                        }
                                        ((TextView) eventDialogView.findViewById(R.id.feed_event_end_time_txt)).setText(str_org_by);
                                    } else {
                                        String mayBeAttendingStatus = contextRef.get().getString(R.string.str_maybe_attending);
                                        ((TextView) eventDialogView.findViewById(R.id.feed_event_end_time_txt)).setText(mayBeAttendingStatus);
                                    }
                                    ((TextView) eventDialogView.findViewById(R.id.feed_event_end_time_txt)).setTextColor(contextRef.get().getResources().getColor(R.color.black));
                                    eventDialogView.findViewById(R.id.feed_event_end_time_txt).setVisibility(View.VISIBLE);
                                } else {
                                    eventDialogView.findViewById(R.id.feed_event_end_time_txt).setVisibility(View.GONE);
                                }
                            }
                        } else {
                            eventDialogView.findViewById(R.id.event_option_layout).setVisibility(View.GONE);
                            eventDialogView.findViewById(R.id.event_detail_layout).setVisibility(View.GONE);
                            eventDialogView.findViewById(R.id.wall_feed_layout).setVisibility(View.VISIBLE);
                        }
                    } else {
                        // RICH messages go through the rich-text Html parser with an AreTagHandler
                        // after Utility.decodeTags, then are linkified and stripped of trailing
                        // blank lines; Html.sContext is set to the current context before each
                        // parse.
                        if (feed.msgContentType != null && feed.msgContentType.equalsIgnoreCase("RICH")) {
                            //rich text case support
                            Html.sContext = contextRef.get();
                            AreTagHandler areTagHandler = new AreTagHandler();
                            feedHeader.setText(Html.noTrailingwhiteLines(Utility.linkifyHtml(
                                    Html.fromHtml(Utility.decodeTags(feedTxt),
                                            1, null, areTagHandler), Linkify.ALL)));
                        } else if (feedTxt != null && !feedTxt.isEmpty()) {
                            setHtmlText(feedHeader, feedTxt);
                        } else {
                            feedHeader.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // No text and no special category: hide the message, the view button and the
                    // CC row and stop before the award handling.
                    feedHeader.setVisibility(View.GONE);
                    if (labelLayout != null) {
                        labelLayout.setVisibility(View.GONE);
                        ccTeamLayout.setVisibility(View.GONE);
                    }
                    return;
                }
            }

            // attach category-based fields (CC teams, categories)
            if (feed.intCategory == 8 || feed.intCategory == 15
                    || feed.intCategory == 9 || feed.intCategory == 11
                    || feed.intCategory == 3 || feed.intCategory == 13
                    || feed.intCategory == 16 || feed.intCategory == 23
                    || feed.intCategory == 5) {
                // Posts, pages, wikis, ideas, idea campaigns, trackers, subject feeds and tasks
                // show the view button; posts and subject feeds with CC teams also show the CC
                // row.
                setViewLabel(categoryLabel, feed.intCategory, feed);
                labelLayout.setVisibility(View.VISIBLE);
                if ((feed.intCategory == 8 || feed.intCategory == 23) && !feed.ccTeamDataMap.isEmpty()) {
                    ccTeamLayout.setVisibility(View.VISIBLE);
                    bindCcTeams(ccTeamLayout, feed.ccTeamDataMap);
                } else {
                    ccTeamLayout.setVisibility(View.GONE);
                }
            } else if (labelLayout != null) {
                ccTeamLayout.setVisibility(View.GONE);
                labelLayout.setVisibility(View.GONE);
            }

            // handle award or subject information
            if (feed.intCategory == 23) {
                // Subject feeds hide the view button and show the subject line as the message; an
                // empty raw title shows a dash.
                labelLayout.setVisibility(View.GONE);
                feedHeader.setVisibility(View.VISIBLE);
                StringBuilder msg = new StringBuilder();
                CommonHelpers.appendResString(contextRef.get(), R.string.str_subject, msg, ": ");
                feedHeader.setText(KUtility.INSTANCE.fromHtml(
                        msg.append(feed.feedRawTitle.isEmpty() ? "-" : feed.feedRawTitle.trim()).toString()));
            } else if (feed.intCategory == 0 || feed.intCategory == 21) {
                // Award categories (0 and 21) show the award card when the newer server was
                // detected; otherwise the card is hidden, if there is one.
                if (awardIconEnabled) {
                    bindAwardView(awardLayoutDetail, feed);
                    return;
                }
                if (awardLayoutDetail == null) return;
                awardLayoutDetail.setVisibility(View.GONE);
            } else {
                if (awardLayoutDetail == null) return;
                awardLayoutDetail.setVisibility(View.GONE);
            }
        } else {
            // comment branch (else if comment != null)
            Feed feed = (Feed) object;
            if (isTeamRequestFeed(feed)) {
                integrationFields.setVisibility(View.VISIBLE);
                bindIntegrationFields(feed.extraPropertiesMap, integrationFields, false);
            } else if (feed.intCategory != -1 && (feed.intCategory == CATEGORY_INTEGRATION
                    || (feed.intCategory == 16 && feed.subCategory != null
                    && (feed.subCategory.equalsIgnoreCase("R")
                    || feed.subCategory.equalsIgnoreCase("M"))))) {
                if (!feed.extraPropertiesMap.isEmpty()) {
                    integrationFields.setVisibility(View.VISIBLE);
                    bindIntegrationFields(feed.extraPropertiesMap, integrationFields, false);
                } else {
                    integrationFields.setVisibility(View.GONE);
                }
            } else {
                integrationFields.setVisibility(View.GONE);
            }
            feedHeader.setVisibility(View.VISIBLE);
            // The comment's own view property sets the line limit for the comment text.
            feedHeader.setMaxLines(comment.viewProperty.maxLineCountToShow);

            // display comment text or hide for subject
            if (feed.intCategory == 23) {
                feedHeader.setVisibility(View.GONE);
            } else if (feed.intCategory == 19
                    || feed.intCategory == 20) {
                richTextView.setText(KUtility.INSTANCE.fromHtml(feed.fullFeedMessage));
                richTextView.setLinksClickable(false);
                Utility.linkifyTextView(richTextView, activityRef.get(), false, false);
                richTextView.setVisibility(View.VISIBLE);
                LinearLayout parentLayout = (LinearLayout) richTextView.getParent().getParent();
                parentLayout.setBackgroundResource(R.color.white);
            } else {
                richTextView.setVisibility(View.GONE);
                LinearLayout parentLayout = (LinearLayout) richTextView.getParent().getParent();
                parentLayout.setBackgroundResource(android.R.color.transparent);
            }

            // handle HTML content
            if (comment.msgContentType != null && comment.msgContentType.equals("HTML")) {
                progressWeb.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                feedHeader.setVisibility(View.GONE);
                webView.loadUrl(comment.msgContentUrl);
                webView.setFeedWebListener((v, url) -> {
                    progressWeb.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                });
            } else if (comment.msgContentType != null && comment.msgContentType.equals("RICH")) {
                progressWeb.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                feedHeader.setVisibility(View.VISIBLE);
                feedHeader.setText(KUtility.INSTANCE.fromHtml(Utility.decodeTags(comment.fullMessage)));
                feedHeader.setLinksClickable(false);
            } else {
                progressWeb.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                // Comments with extra properties are drawn as key-value rows with convLinkify set;
                // otherwise the comment, or its translation when switched on and non-empty, is
                // shown as HTML.
                if (comment.extraPropertiesMap != null && !comment.extraPropertiesMap.isEmpty()) {
                    feedHeader.setVisibility(View.GONE);
                    commentIntegrationFields.setVisibility(View.VISIBLE);
                    bindIntegrationFields(comment.extraPropertiesMap, commentIntegrationFields, true);
                } else {
                    commentIntegrationFields.setVisibility(View.GONE);
                    feedHeader.setVisibility(View.VISIBLE);
                    String feedTxt = comment.isShowingTranslatedlText && comment.commentTranslatedText != null && !comment.commentTranslatedText.isEmpty()
                            ? comment.commentTranslatedText : comment.fullMessage;
                    setHtmlText(feedHeader, feedTxt);
                    // For tracker comments whose subcategory is not R, the row's feed_txt view is
                    // found and filled with the feed's header message through the rich-text
                    // parser.
                    if (feed.intCategory == 16 && feed.subCategory != null
                            && !feed.subCategory.equalsIgnoreCase("R")) {
                        View feedHeadercommentapprove = eventDialogView.findViewById(R.id.feed_txt);
                        if (feedHeadercommentapprove != null) {
                            feedHeadercommentapprove.setVisibility(View.VISIBLE);
                            Html.sContext = contextRef.get();
                            AreTagHandler areTagHandler = new AreTagHandler();
                            ((TextView) feedHeadercommentapprove).setText(
                                    Html.noTrailingwhiteLines(
                                            Utility.linkifyHtml(
                                                    Html.fromHtml(Utility.decodeTags(feed.feedHeaderMessage),
                                                            1, null, areTagHandler), Linkify.ALL)));
                        }
                    }
                }
            }

            // show or hide CC teams
            if ((feed.intCategory == 8
                    || feed.intCategory == 23) && !feed.ccTeamDataMap.isEmpty()) {
                ccTeamLayout.setVisibility(View.VISIBLE);
                bindCcTeams(ccTeamLayout, feed.ccTeamDataMap);
            } else {
                ccTeamLayout.setVisibility(View.GONE);
            }

            // show or hide award icon
            if (feed.intCategory == -1 || (feed.intCategory != 0
                    && feed.intCategory != 21)) {
                if (awardLayoutDetail != null) {
                    awardLayoutDetail.setVisibility(View.GONE);
                }
            } else {
                if (awardIconEnabled) {
                    bindAwardView(awardLayoutDetail, feed);
                } else {
                    if (awardLayoutDetail != null) {
                        awardLayoutDetail.setVisibility(View.GONE);
                    }
                }
            }

            // set category label
            if (feed.intCategory == 8 || feed.intCategory == 16) {
                setViewLabel(categoryLabel, feed.intCategory, feed);
                labelLayout.setVisibility(View.VISIBLE);
            } else {
                labelLayout.setVisibility(View.GONE);
            }
        }
    }

	/**
	 * Draws poll feeds (category 6): first the close-time or closed text, then results as a pie or
	 * bar chart when the poll is closed or the user has voted, otherwise the voting controls.
	 * Non-poll feeds hide the whole poll block.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void bindPollView(TextView pollText, LinearLayout pollView, Feed feed, int position) {
		long timeMillis;
		String formatTimeOfFeedToString;
		StringBuilder closePollTimeValue;

		if (feed != null && feed.intCategory == CATEGORY_POLL) {

			Set<Map.Entry<Integer, Integer>> polslSet = feed.pollOptionsValuesMap.entrySet();

			pollView.setVisibility(View.VISIBLE);
			pollView.findViewById(R.id.chart1).setVisibility(View.GONE);
			pollView.findViewById(R.id.optionsRecycler).setVisibility(View.GONE);
			LinearLayout voteLayout = pollView.findViewById(R.id.voteLayout);


			int totalVotes = 0;
            // With no close time the line is hidden while the poll is open and shows the closed
            // text in red once closed.
            if(feed.pollCloseTime == null || feed.pollCloseTime.isEmpty()) {
            	if(!feed.isPollClosed){
					pollText.setVisibility(View.GONE);
				}else{
					pollText.setText(R.string.poll_closed_txt);
					pollText.setTextColor(resources.getColor(R.color.light_red));
					pollText.setVisibility(View.VISIBLE);
				}
            }else{
            	if(!feed.isPollClosed) {

					// pollCloseTime may be in seconds or milliseconds. Example: '1234567890' has
					// 10 characters, so it becomes 1234567890000 ms; a 13-character value is used
					// as it is.
					timeMillis = Long.parseLong(feed.pollCloseTime);
					// a 10-digit close time is in seconds
					if (new StringBuilder(CommonHelpers.newBuilderFromString("").append(feed.pollCloseTime).toString()).length() == 10) {
						timeMillis *= 1000;
					}
					formatTimeOfFeedToString = TimeUtility.formatTimeOfFeedToString(timeMillis, Engage.pollTimeFormat);
					closePollTimeValue = new StringBuilder();
					closePollTimeValue.append(resources.getString(R.string.voting_closes));
					closePollTimeValue.append(" ");
					closePollTimeValue.append(formatTimeOfFeedToString);
					pollText.setText(closePollTimeValue.toString());
					pollText.setTextColor(resources.getColor(R.color.grey));
					pollText.setVisibility(View.VISIBLE);
				}else{
					pollText.setText(R.string.poll_closed_txt);
					pollText.setTextColor(resources.getColor(R.color.light_red));
					pollText.setVisibility(View.VISIBLE);
				}
			}

			// Results are shown when the poll is closed or the user's vote is recorded; the vote
			// button and input lists are hidden and the option list is copied so removals below do
			// not touch the Feed.
			if(feed.isPollClosed || (!(feed.yourVote == null || feed.yourVote.isEmpty()))) {

				voteLayout.setVisibility(View.VISIBLE);
				LinearLayout pollMultiVoteLayout = voteLayout.findViewById(R.id.voteMultiChoiceLayout);
				pollMultiVoteLayout.removeAllViews();
				pollMultiVoteLayout.setVisibility(View.VISIBLE);
				voteLayout.findViewById(R.id.voteRadioGrpLayout).setVisibility(View.GONE);
				Button voteBtn = pollView.findViewById(R.id.voteBtn);
				voteBtn.setVisibility(View.GONE);
				ArrayList<String> pollOptions = new ArrayList<>(feed.pollOptionsList);
				pollView.findViewById(R.id.optionsRecycler).setVisibility(View.GONE);

				// [start] to display Poll Chart
				PieChart pieChart = pollView.findViewById(R.id.chart1);
				LinearLayout barChartLayout = pollView.findViewById(R.id.barChartLayout);

				// calculate total votes
				for(Map.Entry<Integer, Integer> entry: polslSet) {
					totalVotes = totalVotes + entry.getValue();
				}
				
				// to avoid divide by zero
				if(totalVotes != 0) {
					if (feed.chartResultFormat.equalsIgnoreCase("pie")) {
						barChartLayout.setVisibility(View.GONE);
						pieChart.setVisibility(View.VISIBLE);

						pieChart.setUsePercentValues(true);
						pieChart.getDescription().setEnabled(false);
						pieChart.setExtraOffsets(5, 10, 5, 5);

						pieChart.setDragDecelerationFrictionCoef(0.95f);

						pieChart.setDrawHoleEnabled(false);
						pieChart.setTransparentCircleAlpha(110);
						pieChart.setTransparentCircleRadius(32f);
						pieChart.setDrawCenterText(true);
						pieChart.setRotationAngle(270);
						pieChart.setRotationEnabled(false);
						pieChart.setHighlightPerTapEnabled(true);
						pieChart.getLegend().setEnabled(false);
						pieChart.setEntryLabelColor(Color.WHITE);
						pieChart.setEntryLabelTextSize(Utils.convertDpToPixel(12F));
						ArrayList<PieEntry> yVals1 = new ArrayList<>();
						// A list of exactly four options whose first entry is empty holds a blank
						// slot at index 0: it is dropped for display and display index i reads
						// vote key i + 1. Example: ['', 'Yes', 'No', 'Maybe'] shows three slices
						// keyed 1, 2 and 3.
						if(pollOptions.size() == 4 && pollOptions.get(0).isEmpty()){
							pollOptions.remove(0);
						}
						for (int i = 0; i < pollOptions.size(); i++) {
							int optPosition = i;
							if(feed.pollOptionsList.size() == 4){
								String post = feed.pollOptionsList.get(0);
								if(post.isEmpty()){
									optPosition = i+1;
								}
							}
							Integer valInt = feed.pollOptionsValuesMap.get(optPosition);
							if (valInt == null) valInt = 0;
							// Example: 3 of 8 votes gives 37.5, drawn as a 37.5 percent slice with
							// the label 'Yes 3 [38%]'. An option with no entry in the map counts
							// as 0.
							float votePerct = (valInt * 100.0f) / totalVotes;
							// Each entry carries its vote key and the feed id, so the chart and
							// option list listeners can tell which option of which feed was
							// chosen.
							yVals1.add(new PieEntry(votePerct, pollOptions.get(i) + " " + valInt + " [" + Math.round(votePerct) + "%]", optPosition, feed.id));
						}

						PieDataSet dataSet = new PieDataSet(yVals1, "");
						dataSet.setColors(FeedDetailsView.pieColors,contextRef.get());
						dataSet.setSliceSpace(2f);
						dataSet.setSelectionShift(1f);

						PieData data = new PieData(dataSet);
						data.setValueFormatter(new PercentFormatter());
						data.setValueTextSize(5f);
						data.setValueTextColor(Color.WHITE);
						pieChart.setData(data);
						pieChart.invalidate();
						pieChart.getLegend().setEnabled(false);

						// To display poll options
						RecyclerView optionsRecycler = pollView.findViewById(R.id.optionsRecycler);
						optionsRecycler.setVisibility(View.VISIBLE);
						optionsRecycler.setNestedScrollingEnabled(false);
						optionsRecycler.setLayoutManager(new LinearLayoutManager(contextRef.get()));
						PollOptionAdapter pollOptionAdapter = new PollOptionAdapter(contextRef.get(), yVals1, chartValueListener);
						optionsRecycler.setAdapter(pollOptionAdapter);
						// [end] To display poll options

						pieChart.setOnChartValueSelectedListener(chartValueListener);
						// [end] to display pie Chart
					} else {
						pieChart.setVisibility(View.GONE);
						barChartLayout.setVisibility(View.VISIBLE);

						if(pollOptions.size() == 4 && pollOptions.get(0).isEmpty()){
							pollOptions.remove(0);
						}
						// Bars are rebuilt from scratch on every bind, with the same blank-slot
						// mapping as the pie.
						barChartLayout.removeAllViews();
						ArrayList<Integer> percentValues = new ArrayList<>();
						for (int i = 0; i < pollOptions.size(); i++) {
							int optPosition = i;
							if(feed.pollOptionsList.size() == 4){
								String post = feed.pollOptionsList.get(0);
								if(post.isEmpty()){
									optPosition = i+1;
								}
							}
							Integer votes = feed.pollOptionsValuesMap.get(optPosition);
							int votesInt = (votes != null ? votes : 0);
							// Example: 3 of 8 votes rounds 37.5 to 38 percent, which is also the
							// bar's progress value.
							int percntTxt = Math.round((votesInt * 100.0f) / totalVotes);
							percentValues.add(percntTxt);
						}
						
						for(int i =0; i< pollOptions.size(); i++) {
							// Every bar equal to the highest percentage is tinted with
							// highlightColor, so ties share it. Example: [50, 25, 25] tints one
							// bar; [40, 40, 20] tints two.
							int maxValue = Collections.max(percentValues);

							View view = LayoutInflater.from(contextRef.get()).inflate(R.layout.bar_chart_item_layout,null);
							TextView percentTxt = view.findViewById(R.id.optionLabel);
							percentTxt.setText(percentValues.get(i)+"%");

							ProgressBar progressBar = view.findViewById(R.id.barItem);
							progressBar.setProgress(percentValues.get(i));

							TextView optionTxt = view.findViewById(R.id.barLabel);

							if(maxValue <= percentValues.get(i)) {
								progressBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(highlightColor, PorterDuff.Mode.SRC_IN));
							}

							optionTxt.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.poll_bar_txt_color));
							// A tap on a bar opens PollCommentsList for the feed with optionId
							// '-1'; it starts only when the host is a BaseFeedListActivity or a
							// ProjectWallScreen, which are first marked as having started an
							// activity.
							progressBar.setOnClickListener(view1 -> {

								String feedId = feed.feedId;
                                String optId = "-1";

                                Intent intent = new Intent(contextRef.get(), PollCommentsList.class);
                                intent.putExtra("feedId", feedId);
                                intent.putExtra("optionId", optId);
                                if (activityRef.get() instanceof BaseFeedListActivity) {
                                    ((BaseFeedListActivity) activityRef.get()).isActivityPerformed = true;

                                    ((BaseFeedListActivity) activityRef.get()).startActivity(intent);
                                } else if (activityRef.get() instanceof ProjectWallScreen) {
                                    ((ProjectWallScreen) activityRef.get()).isActivityPerformed = true;
                                    ((ProjectWallScreen) activityRef.get()).startActivity(intent);
                                }
							});
							optionTxt.setText(pollOptions.get(i));
							barChartLayout.addView(view);
						}
					}
				} else {
					// With zero votes both chart views are hidden, so nothing is divided by zero.
					pieChart.setVisibility(View.GONE);
					barChartLayout.setVisibility(View.GONE);
				}


			}else{
				// when poll is open
				voteLayout.setVisibility(View.VISIBLE);
				voteLayout.findViewById(R.id.voteRadioGrpLayout).setVisibility(View.GONE);
				LinearLayout pollMultiVoteLayout = voteLayout.findViewById(R.id.voteMultiChoiceLayout);
				RadioGroup pollRadioLayout = voteLayout.findViewById(R.id.voteRadioGrpLayout);
				if(feed.pollMultiplVoteAllowed) {
					pollMultiVoteLayout.removeAllViews();
					pollMultiVoteLayout.setVisibility(View.VISIBLE);
					pollRadioLayout.setVisibility(View.GONE);
					for (int i = 0; i < feed.pollOptionsList.size(); i++) {
						LayoutInflater inflater1 = LayoutInflater.from(contextRef.get());
						View view = inflater1.inflate(R.layout.checkbox_layout, null);
						CheckBox optionRadioButton =  view.findViewById(R.id.checktxtview);
						optionRadioButton.setText(feed.pollOptionsList.get(i));
						// Checkbox ids equal the option index, and the vote handler reads the
						// child index, which is the same because every option is added in order.
						optionRadioButton.setId(i);
						MAThemeUtil.INSTANCE.setCheckBoxColor(optionRadioButton);
						pollMultiVoteLayout.addView(optionRadioButton);
					}
				}else{
					pollMultiVoteLayout.setVisibility(View.GONE);
					pollRadioLayout.setVisibility(View.VISIBLE);

					pollRadioLayout.clearCheck();
					pollRadioLayout.removeAllViews();
					for (int i = 0; i < feed.pollOptionsList.size(); i++) {
						String option = feed.pollOptionsList.get(i);
						// Radio buttons skip empty options but keep their original index as id, so
						// the checked id maps straight back into pollOptionsList.
						if (option != null && !option.isEmpty()) {
							RadioButton optionRadioButton;
							LayoutInflater inflater1 = LayoutInflater.from(contextRef.get());
							View view = inflater1.inflate(R.layout.checkbox_radio_button, null);
							optionRadioButton = view.findViewById(R.id.radio_button);
							optionRadioButton.setText(option);
							optionRadioButton.setId(i);
							MAThemeUtil.INSTANCE.setRadioColor(optionRadioButton); //optional button theme
							pollRadioLayout.addView(view);
						}
					}
				}
				
				Button voteBtn = pollView.findViewById(R.id.voteBtn);
				// The vote button carries the Feed as plain tag and the position under the key
				// R.id.voteBtn.
				voteBtn.setTag(feed);
				voteBtn.setTag(R.id.voteBtn, position);
				voteBtn.setVisibility(View.VISIBLE);
				MAThemeUtil maThemeUtil = MAThemeUtil.INSTANCE;
				maThemeUtil.setThemeSelectorBackground(voteBtn);
				// On vote, the button's tag is replaced with a map holding the feed, optionID and,
				// for single choice, optionString, and itemClickListener is called; with nothing
				// chosen a toast asks for a choice and nothing is sent.
				voteBtn.setOnClickListener(view -> {
					HashMap<String, Object> data1 = new HashMap<>();
					data1.put("feed", feed);
					if(pollRadioLayout.getVisibility() == View.VISIBLE) {
						int selectedPollOption = pollRadioLayout.getCheckedRadioButtonId();
						if (selectedPollOption != -1) {
							String optionName = feed.pollOptionsList.get(selectedPollOption);
							data1.put("optionID", "" + selectedPollOption);
							data1.put("optionString", optionName);
							view.setTag(data1);
							itemClickListener.onClick(view);
						} else {
							MAToast.makeText(activityRef.get(), activityRef.get().getResources().getString(R.string.str_select_poll_choice), Toast.LENGTH_SHORT);
						}
					} else if(pollMultiVoteLayout.getVisibility() == View.VISIBLE){
						StringBuilder selectedMultiOption = new StringBuilder();
						// Multiple choice sends the indexes of checked boxes joined by commas.
						// Example: boxes 0 and 2 checked give '0,2,' and then '0,2' after the last
						// comma is cut.
						int size = pollMultiVoteLayout.getChildCount();
						for (int i = 0; i < size; i++) {
							CheckBox item = (CheckBox) pollMultiVoteLayout.getChildAt(i);
							if(item.isChecked()){
								selectedMultiOption.append(i).append(",");
							}
						}
						if(selectedMultiOption.length() > 0){
							selectedMultiOption = new StringBuilder(selectedMultiOption.substring(0, selectedMultiOption.length() - 1));
							data1.put("optionID", selectedMultiOption.toString());
							view.setTag(data1);
							itemClickListener.onClick(view);
						}else {
							MAToast.makeText(activityRef.get(), activityRef.get().getResources().getString(R.string.str_select_poll_choice), Toast.LENGTH_SHORT);
						}
					}
				});
				pollView.findViewById(R.id.chart1).setVisibility(View.GONE);
				pollView.findViewById(R.id.barChartLayout).setVisibility(View.GONE);
			}
		}else {
			// Non-poll rows hide the poll block and its chart and option list.
			pollView.setVisibility(View.GONE);
			pollView.findViewById(R.id.chart1).setVisibility(View.GONE);
			pollView.findViewById(R.id.optionsRecycler).setVisibility(View.GONE);
		}
	}

    /**
     * Fills the quiz card for quizzes (19) and surveys (20), and for category 23, which reuses the
     * card as a read-full-message box. Other categories hide all six views passed in.
     */
    private void bindQuizViews(LinearLayout quizFlag, RelativeLayout quizLayout, TextView counts, TextView actionButton, RelativeLayout quizPlayerCount, LinearLayout quiz_layout_root, final Feed feed) {
        String quizLabel;
        if (feed.intCategory == 19 || feed.intCategory == 20 || feed.intCategory == 23) {
            boolean isTestQuiz = Utility.isTestQuiz(feed);
            // Quizzes use the quiz singular name from ConfigurationCache; surveys and category 23
            // use the survey singular name.
            quizLabel = feed.intCategory == 19 ? ConfigurationCache.QuizSingularName : ConfigurationCache.SurveySingularName;
            // The flag row shows only when at least one of test, mandatory or anonymous applies;
            // each text inside it is shown or hidden separately.
            if (isTestQuiz || feed.isquizMandatory || feed.isAnonymousQuizSurvey) {
                quizFlag.setVisibility(View.VISIBLE);
                if (feed.isquizMandatory) {
                    ((TextView) quizFlag.findViewById(R.id.quiz_text1)).setText(R.string.mandatory_quiz);
                    quizFlag.findViewById(R.id.quiz_text1).setVisibility(View.VISIBLE);
                } else {
                    quizFlag.findViewById(R.id.quiz_text1).setVisibility(View.GONE);
                }

                View quiz_text2 = quizFlag.findViewById(R.id.quiz_text2);
                if (isTestQuiz) {
                    ((TextView) quiz_text2).setText(String.format(contextRef.get().getString(R.string.test_quiz), quizLabel));
                    quizFlag.findViewById(R.id.quiz_text2).setVisibility(View.VISIBLE);
                } else {
                    quiz_text2.setVisibility(View.GONE);
                }

                if (feed.intCategory == 20 && feed.isAnonymousQuizSurvey)
                    quizFlag.findViewById(R.id.quiz_text3).setVisibility(View.VISIBLE);
                else
                    quizFlag.findViewById(R.id.quiz_text3).setVisibility(View.GONE);
            } else {
                quizFlag.setVisibility(View.GONE);
            }
            quizLayout.setVisibility(View.VISIBLE);

            String quizName = quizLabel.toLowerCase();

            quizLayout.setBackgroundResource(R.color.quiz_feed_list_bg);
            quizLayout.findViewById(R.id.quiz_image).setVisibility(View.VISIBLE);
            quizLayout.findViewById(R.id.quiz_fontawsome_image).setVisibility(View.GONE);
            // Category 23 shows the font icon, a transparent background, a read-full-message
            // button and an empty count, then returns before players, status and dates.
            if (feed.intCategory == 23) {
                quizLayout.findViewById(R.id.quiz_image).setVisibility(View.GONE);
                quizLayout.findViewById(R.id.quiz_fontawsome_image).setVisibility(View.VISIBLE);
                quizLayout.setBackgroundResource(android.R.color.transparent);
                quizLayout.setVisibility(View.VISIBLE);
                actionButton.setText(R.string.str_read_full_msg);
                actionButton.setBackgroundResource(R.drawable.quiz_feed_result_bg);
                actionButton.setTextColor(contextRef.get().getResources().getColor(R.color.black));
                ((TextView) quizFlag.findViewById(R.id.quiz_text1)).setText(R.string.mandatory_quiz);
                quizFlag.findViewById(R.id.quiz_text1).setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                counts.setVisibility(View.VISIBLE);
                counts.setText("");
                return;
            }
            if (feed.intCategory == 20) { // survey
                ((ImageView) quizLayout.findViewById(R.id.quiz_image)).setImageResource(R.drawable.survey_icon);
            } else {
                ((ImageView) quizLayout.findViewById(R.id.quiz_image)).setImageResource(R.drawable.quiz_icon);
            }

            // Example: 1 question shows '1' with the singular word, 5 shows '5' with the plural;
            // zero hides the count.
            if (feed.noOfQuestions != 0) {
                counts.setVisibility(View.VISIBLE);
                counts.setText(feed.noOfQuestions + " " + (feed.noOfQuestions == 1 ? contextRef.get().getString(R.string.str_question) : contextRef.get().getString(R.string.str_questions)));
            } else {
                counts.setVisibility(View.GONE);
            }

            actionButton.setVisibility(View.VISIBLE);
            if (!feed.quizUserNameList.isEmpty()) {
                quizPlayerCount.setVisibility(View.VISIBLE);
                TextView quizPlayerTxt;
                String quizPlayerStr;
                View.OnClickListener listener;
                // to display player list
                if (feed.intCategory == 20
                        && feed.isAnonymousQuizSurvey
                ) {
                    int totalUsers = feed.quizUserNameList.size();
                    if (feed.hidden_player_count != null && !feed.hidden_player_count.isEmpty())
                        totalUsers += Integer.parseInt(feed.hidden_player_count);
                    quizPlayerStr = "<b>" + totalUsers + " " +
                            (totalUsers == 1 ?
                                    resources.getString(R.string.str_user) + "</b>" + " " + resources.getString(R.string.str_has_taken)
                                    :
                                    resources.getString(R.string.str_users) + "</b>" +
                                            " " + resources.getString(R.string.str_have_taken)
                            ) + " " + quizName;
                    listener = null;
                } else {
                    // Names are joined with commas in bold, followed by 'and N other(s) have
                    // taken' when hidden_player_count is non-zero, or by the has/have-taken verb
                    // chosen from the list size.
                    quizPlayerStr = CommonHelpers.concatThree("<b>", TextUtils.join(", ", feed.quizUserNameList), "</b>");
                    if (!feed.hidden_player_count.isEmpty() && !feed.hidden_player_count.equals("0")) {
                        quizPlayerStr = CommonHelpers.newBuilderConcatTwo(quizPlayerStr, " ")
                                .append(resources.getString(R.string.str_and)).append(" ")
                                .append("<b>")
                                .append(feed.hidden_player_count)
                                .append(feed.hidden_player_count.equals("1") ?
                                        CommonHelpers.newBuilderFromString(" ").append(resources.getString(R.string.other)).append("</b>")
                                                .append(" ").append(resources.getString(R.string.str_have_taken)).append(" ").append(quizName).toString()
                                        :
                                        CommonHelpers.newBuilderFromString(" ")
                                                .append(resources.getString(R.string.others)).append("</b>")
                                                .append(" ").append(resources.getString(R.string.str_have_taken)).append(" ").append(quizName).toString()
                                ).toString();
                    } else {
                        int playerCount = feed.quizUserNameList.size();
                        quizPlayerStr = CommonHelpers.newBuilderConcatTwo(quizPlayerStr, " ")
                                .append((playerCount == 1) ? resources.getString(R.string.str_has_taken) : resources.getString(R.string.str_have_taken))
                                .append(" ")
                                .append(quizName)
                                .toString();
                    }
                    // The feed id is kept in the row's tag; the click opens QuizPlayerList with
                    // that id and the feed's category, for result with request code 13.
                    quizPlayerCount.setTag(feed.id);
                    listener = view -> {
                        final String intCategory = feed.category;
                        String feedID = (String) view.getTag();
                        Intent intent = new Intent(activityRef.get(), QuizPlayerList.class);
                        intent.putExtra("feedID", feedID);
                        intent.putExtra("category", intCategory);
                        if (activityRef.get() instanceof ColleagueProfileView) {
                            ((ColleagueProfileView) activityRef.get()).isActivityPerformed = true;
                            ((ColleagueProfileView) activityRef.get()).updateWallTabDetails();
                        } else if (activityRef.get() instanceof ProjectWallScreen)
                            ((ProjectWallScreen) activityRef.get()).makeActivityPerfromed();
                        else if (activityRef.get() instanceof BaseActivity)
                            ((BaseActivity) activityRef.get()).isActivityPerformed = true;
                        activityRef.get().startActivityForResult(intent, 13);
                    };
                }
                quizPlayerCount.setOnClickListener(listener);
                quizPlayerTxt = quizPlayerCount.findViewById(R.id.quiz_players_txt);
                quizPlayerTxt.setText(KUtility.INSTANCE.fromHtml(quizPlayerStr));
            } else {
                quizPlayerCount.setVisibility(View.GONE);
            }

            // Button state: 1 start (not yet taken, -1), 2 resume (in progress, 0), 3 view result
            // (quizzes only, completed 1). Start and resume need the quiz enabled; all states need
            // a test quiz or a viewer who is not the author, and surveys also pass for start and
            // resume.
            int actionBtnState = 0;
            if (feed.isQuizEnabled && (feed.isQuizCompleted == -1) && (isTestQuiz || feed.intCategory == 20 || !feed.fromUserId.equals(Engage.felixId))) {
                actionBtnState = 1;
                actionButton.setText(String.format(contextRef.get().getString(R.string.start_quiz), quizLabel));
                actionButton.setOnClickListener(view -> openQuizActivity(view, false, feed.intCategory));
                actionButton.setTag(feed.id);
                actionButton.setBackgroundColor(contextRef.get().getResources().getColor(R.color.theme_color));
                actionButton.setTextColor(contextRef.get().getResources().getColor(R.color.white));
                PressEffectHelper.attach(actionButton);
            } else if (feed.isQuizEnabled && (feed.isQuizCompleted == 0) && (isTestQuiz || feed.intCategory == 20 || !feed.fromUserId.equals(Engage.felixId))) {
                actionBtnState = 2;
                actionButton.setOnClickListener(view -> openQuizActivity(view, false, feed.intCategory));
                actionButton.setTag(feed.id);
                actionButton.setText(String.format(contextRef.get().getString(R.string.str_resume_quiz), quizLabel));
                actionButton.setBackgroundColor(contextRef.get().getResources().getColor(R.color.theme_color));
                actionButton.setTextColor(contextRef.get().getResources().getColor(R.color.white));
                PressEffectHelper.attach(actionButton);
            } else if ((feed.intCategory == 19) && (feed.isQuizCompleted == 1) && (isTestQuiz || !feed.fromUserId.equals(Engage.felixId))) {
                actionBtnState = 3;
                actionButton.setText(R.string.view_my_result);
                actionButton.setOnClickListener(view -> openQuizActivity(view, true, feed.intCategory));
                actionButton.setTag(feed.id);
                actionButton.setBackgroundResource(R.drawable.quiz_feed_result_bg);
                actionButton.setTextColor(contextRef.get().getResources().getColor(R.color.theme_color));
                PressEffectHelper.attach(actionButton);
            } else {
                actionButton.setVisibility(View.GONE);
            }

            // Set to 1 when any of description, end date or status text is shown; the description
            // box is hidden only when none is.
            int showStatusLayout = 0;
            if ((feed.strippedDesc != null) && (!feed.strippedDesc.isEmpty())) {
                quiz_layout_root.findViewById(R.id.quiz_desc_text).setVisibility(View.VISIBLE);
                ((TextView) quiz_layout_root.findViewById(R.id.quiz_desc_text)).setText(KUtility.INSTANCE.fromHtml(feed.strippedDesc));
                showStatusLayout = 1;
            } else {
                quiz_layout_root.findViewById(R.id.quiz_desc_text).setVisibility(View.GONE);
            }

            // With an end date, a closed quiz shows the closed text in a colored font tag and
            // italics, and an open one shows the closes label with the formatted expireOn time.
            if (feed.isEndDateEnabled && (feed.expireOn != null) && (!feed.expireOn.isEmpty())) {
                quiz_layout_root.findViewById(R.id.quiz_end_date_text).setVisibility(View.VISIBLE);
                String endTimeStr;
                if (!feed.isQuizEnabled) {
                    endTimeStr = CommonHelpers.newBuilderFromString("<font color='0xff1d1d'>")
                            .append(String.format(CommonHelpers.newBuilderFromString("<i>").append(resources.getString(R.string.quiz_closed)).toString(), quizName))
                            .append("</font></i>")
                            .toString();
                } else {
                    endTimeStr = new StringBuilder()
                            .append(String.format(CommonHelpers.newBuilderFromString("<i>").append(resources.getString(R.string.quiz_closes)).toString(), quizLabel))
                            .append("</i>")
                            .append(" ")
                            .append(TimeUtility.formatTimeOfFeedToString(Long.parseLong(feed.expireOn))).toString();
                }
                ((TextView) quiz_layout_root.findViewById(R.id.quiz_end_date_text)).setText(KUtility.INSTANCE.fromHtml(endTimeStr));
                showStatusLayout = 1;
            } else if (feed.isQuizEnabled) {
                quiz_layout_root.findViewById(R.id.quiz_end_date_text).setVisibility(View.GONE);
            } else {
                quiz_layout_root.findViewById(R.id.quiz_end_date_text).setVisibility(View.VISIBLE);
                String endTimeStr = new StringBuilder().append("<font color='0xff1d1d'>")
                        .append(String.format(CommonHelpers.newBuilderFromString("<i>").append(resources.getString(R.string.quiz_closed)).toString(), quizName))
                        .append("</font></i>").toString();
                ((TextView) quiz_layout_root.findViewById(R.id.quiz_end_date_text)).setText(KUtility.INSTANCE.fromHtml(endTimeStr));
                showStatusLayout = 1;
            }

            // The status line appears only when the action button is visible; its text follows the
            // button state.
            if (actionButton.getVisibility() == View.VISIBLE) {
                quiz_layout_root.findViewById(R.id.quiz_status_text).setVisibility(View.VISIBLE);
                String statusText = "<i>" + resources.getString(R.string.str_your_status) + " ";
                if ((feed.isQuizCompleted == -1) && (actionBtnState == 1)) {
                    statusText = CommonHelpers.newBuilderFromString(statusText)
                            .append(resources.getString(R.string.str_not_yet_taken))
                            .append(" ")
                            .append(quizName)
                            .append("</i>")
                            .toString();
                } else if (actionBtnState == 2) {
                    // Example: 3 answered of 10 gives '3/10' followed by the answered label.
                    statusText = CommonHelpers.newBuilderFromString(statusText)
                            .append(feed.answeredCount).append("/").append(feed.noOfQuestions)
                            .append(" ")
                            .append(resources.getString(R.string.str_questions_answered))
                            .append("</i>")
                            .toString();
                } else if (actionBtnState == 3) {
                    if ((feed.takenOn != null) && (!feed.takenOn.isEmpty())) {
                        String takenOn = CommonHelpers.newBuilderFromString(statusText).append(resources.getString(R.string.str_you_took)).append(" ").append(quizName).append(" ").append(resources.getString(R.string.str_on)).append(" ").append(TimeUtility.formatTimeOfFeedToString(Long.parseLong(feed.takenOn))).append("</i>").toString();
                        statusText = takenOn;
                    }
                }
                ((TextView) quiz_layout_root.findViewById(R.id.quiz_status_text)).setText(KUtility.INSTANCE.fromHtml(statusText));
                showStatusLayout = 1;
            } else {
                quiz_layout_root.findViewById(R.id.quiz_status_text).setVisibility(View.GONE);
            }

            // Completed surveys always show a status line, with the taken-on date when known, even
            // though they have no action button.
            if (feed.intCategory == 20
                    && feed.isQuizCompleted == 1
            ) {
                quiz_layout_root.findViewById(R.id.quiz_status_text).setVisibility(View.VISIBLE);
                String takenOn = "<i>" + resources.getString(R.string.str_your_status) + " ";

                if ((feed.takenOn != null) && (!feed.takenOn.isEmpty()))
                    takenOn = CommonHelpers.newBuilderFromString(takenOn).append(resources.getString(R.string.str_you_took)).append(" ").append(quizName).append(" ").append(resources.getString(R.string.str_on)).append(" ").append(TimeUtility.formatTimeOfFeedToString(Long.parseLong(feed.takenOn))).append("</i>").toString();
                ((TextView) quiz_layout_root.findViewById(R.id.quiz_status_text)).setText(KUtility.INSTANCE.fromHtml(takenOn));
                showStatusLayout = 1;
            }

            if (showStatusLayout == 1) {
                quiz_layout_root.setVisibility(View.VISIBLE);
                return;
            }
            quiz_layout_root.setVisibility(View.GONE);
            return;
        }
        quizFlag.setVisibility(View.GONE);
        quizLayout.setVisibility(View.GONE);
        counts.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        quizPlayerCount.setVisibility(View.GONE);
        quiz_layout_root.setVisibility(View.GONE);
    }

    /**
     * Shows one reaction icon when its count is positive. The first visible icon of the row gets
     * no left margin and each later one a margin of -20, because bindReactions clears
     * hasPendingUpdates before the six calls. Example: like 2, haha 1, sad 0 gives like at 0, haha
     * at -20, sad hidden.
     */
    private void bindFeedView(int i, View feedView, Feed feed) {
        if (i > 0) {
            LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) feedView.getLayoutParams();
            if (!hasPendingUpdates) {
                lp1.setMargins(0, 0, 0, 0);
                hasPendingUpdates = true;
            } else {
                lp1.setMargins(-20, 0, 0, 0);
            }
            feedView.setTag(feed);
            feedView.setVisibility(View.VISIBLE);
            feedView.setOnClickListener(itemClickListener);
            feedView.setLayoutParams(lp1);
        } else {
            feedView.setVisibility(View.GONE);
        }
    }

    /**
     * Makes a swipe action visible and tags it for itemClickListener: a plain Integer position,
     * or, when an option list is given, a HashMap with pos, optionList and feedLink.
     */
    private void bindOptionTag(View v, int pos, ArrayList<Integer> optionList, List<String> feedLink) {

        v.setVisibility(View.VISIBLE);
        if (optionList == null) {
            v.setTag(pos);
        } else {
            HashMap<String, Object> tag = new HashMap<>();
            tag.put("pos", pos);
            tag.put("optionList", optionList);
            tag.put("feedLink", feedLink);
            v.setTag(tag);
        }
        v.setOnClickListener(itemClickListener);
    }

    /**
     * Reads the feed id from the tapped view's tag, set by bindQuizViews, opens QuizActivity for
     * category 19 and SurveyActivity otherwise, marks the host as having started an activity, and
     * starts for result with request code 13.
     */
    private void openQuizActivity(View view, boolean showResults, int category) {
        final String quizFeedID = (String) view.getTag();
        Intent intent;
        if (category == 19) {
            intent = new Intent(activityRef.get(), QuizActivity.class);
        } else {
            intent = new Intent(activityRef.get(), SurveyActivity.class);
        }
        intent.putExtra("quizFeedID", quizFeedID);
        intent.putExtra("showResults", showResults);
        if (activityRef.get() instanceof ColleagueProfileView) {
            ((ColleagueProfileView) activityRef.get()).isActivityPerformed = true;
            ((ColleagueProfileView) activityRef.get()).updateWallTabDetails();
        } else if (activityRef.get() instanceof ProjectWallScreen)
            ((ProjectWallScreen) activityRef.get()).makeActivityPerfromed();
        else if (activityRef.get() instanceof BaseActivity)
            ((BaseActivity) activityRef.get()).isActivityPerformed = true;
        activityRef.get().startActivityForResult(intent, 13);
    }

    /**
     * Maps a category to its drawable. Polls draw a glyph from the branding font with padding and
     * return early; unknown categories and -1 hide the icon. Category 0 gets the award drawable
     * only while award icons are off; with them on it counts as unknown.
     */
    private void setCategoryIcon(ImageView icon, Feed feed) {
        int iconResource;
        if (feed.intCategory != -1) {
            icon.setVisibility(View.VISIBLE);
            if (feed.intCategory == 1)
                iconResource = R.drawable.gifts;
            else if (feed.intCategory == 2)
                iconResource = R.drawable.poke;
            else if (feed.intCategory == 3)
                iconResource = R.drawable.idea;
            else if (feed.intCategory == 8 || feed.intCategory == 9)
                iconResource = R.drawable.post;
            else if (feed.intCategory == 5)
                iconResource = R.drawable.task;
            else if (feed.intCategory == 0 && !awardIconEnabled)
                iconResource = R.drawable.award;
            else if (feed.intCategory == 10)
                iconResource = R.drawable.release;
            else if (feed.intCategory == 14) {
                iconResource = R.drawable.question;
            } else if (feed.intCategory == 16)
                iconResource = R.drawable.tracker;
            else if (feed.intCategory == 15) {
                iconResource = R.drawable.page_feed_icon;
            } else if (feed.intCategory == CATEGORY_POLL) { // chart glyph drawn from the branding font
                icon.setImageDrawable(new FontDrawable.Builder(activityRef.get(), '\uf080', Utility.getBrandingFont(activityRef.get())).setColor(ContextCompat.getColor(activityRef.get(), R.color.black)).setSizeDp(10).build());
                icon.setPadding(15, 15, 15, 15);
                return;
            } else if (feed.intCategory == 11) {
                iconResource = R.drawable.wiki;
            } else if (feed.intCategory == 13) {
                iconResource = R.drawable.idea_camp;
            } else {
                icon.setVisibility(View.GONE);
                return;
            }
            icon.setImageResource(iconResource);
            return;
        }
        icon.setVisibility(View.GONE);
    }

    private ArrayList<Feed> feedsList;

    /**
     * Shows the comment count (responses for questions) or, for polls, the user's vote text. The
     * row is hidden for category 22 and for quizzes and surveys that are not test quizzes.
     */
    private void bindCommentInfo(LinearLayout comment_info_layout, TextView fullCommentInfoTextView, ImageView mi_img, final Object item) {
        final Feed agenda = (Feed) item;
        int iCategory = agenda.intCategory;
        if (iCategory == 22 || (
                (iCategory == 19 || iCategory == 20) && !Utility.isTestQuiz(agenda))) {
            comment_info_layout.setVisibility(View.GONE);
            return;
        }

        fullCommentInfoTextView.setText(String.valueOf(0));
        int commentCount = agenda.commentCount;


        // A zero count falls back to the size of the local comment list, except when that list
        // holds a single comment with a negative id. Example: count 0 with one comment id '-7'
        // stays 0; count 0 with two comments shows 2.
        if (commentCount == 0 && (agenda.comments.size() != 1 || Long.parseLong(((MModel) agenda.comments.get(0)).id) >= 0)) {
            commentCount = agenda.comments.size();
        }

        int category = agenda.intCategory;
        String your_vote1 = agenda.yourVote;
        final String yourVote = " ";
        // A space followed by the your-vote label, reused by all vote text branches below.
        final String  your_vote_txt = CommonHelpers.appendContextString(contextRef.get(), R.string.your_vote_txt, CommonHelpers.newBuilderFromString(yourVote));

        // No comments: non-poll rows hide the count, while polls still show either not-voted or
        // the vote label from UiUtility.getVoteLabel.
        if (commentCount <= 0) {
            if (category != CATEGORY_POLL) {
                comment_info_layout.setVisibility(View.GONE);
            } else {
                comment_info_layout.setVisibility(View.VISIBLE);
                mi_img.setVisibility(View.GONE);
                if (your_vote1 == null || your_vote1.length() == 0) {
                    StringBuilder notVoted = new StringBuilder();
                    CommonHelpers.appendFourToBuilder(notVoted,"<font color='0'>", your_vote_txt, "</font>", " ");
                    fullCommentInfoTextView.setText(KUtility.INSTANCE.fromHtml(notVoted.append(contextRef.get().getString(R.string.not_voted_txt)).toString()));
                } else {
                    StringBuilder voted = new StringBuilder();
                    CommonHelpers.appendFourToBuilder(voted,"<font color='0'>", your_vote_txt, "</font>", " ");
                    fullCommentInfoTextView.setText(KUtility.INSTANCE.fromHtml(voted.append(UiUtility.getVoteLabel(agenda, false)).toString()));
                }
                fullCommentInfoTextView.setVisibility(View.VISIBLE);
            }
        } else {
            comment_info_layout.setVisibility(View.VISIBLE);
            if (category != CATEGORY_POLL) {
                // Questions count responses and other feeds count comments, both using the
                // singular form only for exactly 1.
                if (category == 14) {
                    StringBuilder recent = new StringBuilder();
                    recent.append(commentCount).append(" ");
                    recent.append(contextRef.get().getString((commentCount == 1)  ? R.string.str_response : R.string.str_responses));
                    fullCommentInfoTextView.setText(recent.toString());
                } else {
                    StringBuilder recent = new StringBuilder();
                    recent.append(commentCount).append(" ");
                    recent.append(contextRef.get().getString((commentCount == 1) ? R.string.one_comment_str : R.string.comments_str));
                    fullCommentInfoTextView.setText(recent.toString());
                }
                fullCommentInfoTextView.setVisibility(View.VISIBLE);
                fullCommentInfoTextView.setClickable(false);
            } else {
                mi_img.setVisibility(View.GONE);
                if (your_vote1 == null || your_vote1.length() == 0) {
                    StringBuilder notVoted = new StringBuilder();
                    CommonHelpers.appendFourToBuilder(notVoted,"<font color='0'>", your_vote_txt, "</font>", " ");
                    fullCommentInfoTextView.setText(KUtility.INSTANCE.fromHtml(notVoted.append(contextRef.get().getString(R.string.not_voted_txt)).toString()));
                } else {
                    StringBuilder voted = new StringBuilder();
                    CommonHelpers.appendFourToBuilder(voted,"<font color='0'>", your_vote_txt, "</font>", " ");
                    fullCommentInfoTextView.setText(KUtility.INSTANCE.fromHtml(voted.append(UiUtility.getVoteLabel(agenda, false)).toString()));
                }
                fullCommentInfoTextView.setVisibility(View.VISIBLE);
            }
        }

        // Non-poll rows get press feedback and open through itemClickListener with the Feed as
        // tag. Guests get the listener only when the feed has no team or its team is cached and
        // not read-only for guests; poll rows get no click.
        if (category != CATEGORY_POLL) {
            PressEffectHelper.attach(comment_info_layout);
            comment_info_layout.setTag(agenda);
            if (!Engage.isGuestUser) {
                comment_info_layout.setOnClickListener(itemClickListener);
                comment_info_layout.setTag(agenda);
            } else {
                comment_info_layout.setOnClickListener(agenda.convId == null  ||
                        (MATeamsCache.getProject(agenda.convId) != null && !MATeamsCache.getProject(agenda.convId).isReadOnlyAccessForGuest) ? itemClickListener : null);
            }
        } else {
            PressEffectHelper.remove(comment_info_layout);
            comment_info_layout.setOnClickListener(null);
        }
    }

    /**
     * Polls with comments and no vote show a people glyph; ideas (3) hide the button; category 22
     * keeps its space empty; milestones (4) and acknowledged feeds show an acknowledge glyph until
     * liked, then hide it; other feeds show a thumbs-up in the theme color when liked.
     */
    private void bindLikeButton(LinearLayout like_parent_layout, TextView like_txt, Object item, int position) {
        Feed agenda = (Feed) item;
        int iCategory = agenda.intCategory;

        // The position is stored under the key R.id.like_txt so the click handler can refresh the
        // right row.
        like_txt.setTag(R.id.like_txt, position);
        if (iCategory == CATEGORY_POLL) {
            if (agenda.commentCount == 0) {
                like_parent_layout.setVisibility(View.GONE);
                return;
            } else {
                String your_vote = agenda.yourVote;
                if (your_vote != null && !your_vote.isEmpty()) {
                    like_parent_layout.setVisibility(View.GONE);
                    return;
                } else {
                    like_parent_layout.setVisibility(View.VISIBLE);
                    like_parent_layout.setTag(agenda);
                    like_txt.setText(activityRef.get().getString(R.string.far_fa_poll_people));
                    like_parent_layout.setOnClickListener(itemClickListener);
                }
            }
        } else if (agenda.intCategory == 3) {
            like_parent_layout.setVisibility(View.GONE);
            return;
        } else if (agenda.intCategory == 22) {
            like_parent_layout.setVisibility(View.INVISIBLE);
            return;
        } else if (iCategory == 4 || agenda.isAcked) {
            if (agenda.isLiked) {
                like_parent_layout.setVisibility(View.GONE);
                return;
            } else {
                like_parent_layout.setVisibility(View.VISIBLE);
                like_txt.setText(activityRef.get().getString(R.string.far_fa_user_check));
                bindItemClickListeners(like_parent_layout, agenda);
            }
        } else {
            like_parent_layout.setVisibility(View.VISIBLE);
            TextView likeTxt = like_parent_layout.findViewById(R.id.like_txt);
            likeTxt.setText(activityRef.get().getString(R.string.far_fa_thumbs_up));
            like_txt.setTextColor(agenda.isLiked ? MAThemeUtil.INSTANCE.getThemeColor(activityRef.get()) : ContextCompat.getColor(activityRef.get(), R.color.black_dark));
            bindItemClickListeners(like_parent_layout, agenda);
        }
        PressEffectHelper.attach(like_parent_layout);
    }


    /**
     * Fills the award card: core values, the award image sized from its aspect ratio, title points
     * and description when pollLable2 is set, a recipient avatar for AppMessage feeds with one
     * recipient, and a story strip for automation feeds with stories.
     */
    private void bindAwardView(LinearLayout desc_layout, final Feed agenda) {
        desc_layout.setVisibility(View.VISIBLE);
                final SimpleDraweeView previewImage = desc_layout.findViewById(R.id.award_preview_image);
        if (agenda.recFeedCoreValues != null && !agenda.recFeedCoreValues.isEmpty()) {
            desc_layout.findViewById(R.id.core_values_layout).setVisibility(View.VISIBLE);
            FlowLayout coreValueFlow = desc_layout.findViewById(R.id.core_values_flow_layout);
            UiUtility.showCoreValues(agenda.recFeedCoreValues, coreValueFlow, true, false, null);
        } else
            desc_layout.findViewById(R.id.core_values_layout).setVisibility(View.GONE);

        BaseControllerListener subcategoryLoadListener = new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                ImageInfo info = (ImageInfo) imageInfo;
                Log.i("AwardDraweeUpdate", "Image is fully loaded!");
                setImageAspectRatio(previewImage, info);
            }

            @Override
            public void onIntermediateImageSet(String id, Object imageInfo) {
                ImageInfo info = (ImageInfo) imageInfo;
                super.onIntermediateImageSet(id, info);
                setImageAspectRatio(previewImage, info);
            }
        };

        // Reusing the old controller lets Fresco keep work in flight when a recycled row binds the
        // same image again.
        AbstractDraweeController dc = Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequest.fromUri(agenda.activityImgurl))
                .setOldController(previewImage.getController())
                .setAutoPlayAnimations(true)
                .setControllerListener(subcategoryLoadListener)
                .build();

        if (dc != null) {
            previewImage.setController(dc);
        }
        // With pollLable2 set, the description shows pollLable1 in bold, a line break and the
        // stripped description, while the title view is hidden.
        if(agenda.pollLable2 != null && !agenda.pollLable2.isEmpty()) {
            desc_layout.findViewById(R.id.award_title_view).setVisibility(View.GONE);
            desc_layout.findViewById(R.id.award_desc_text_view).setVisibility(View.VISIBLE);
            ((TextView) desc_layout.findViewById(R.id.award_title_view)).setText(agenda.pollLable2);
            desc_layout.findViewById(R.id.points_layout).setVisibility(View.GONE);

            // Reward points show only when Utility.shouldShowRewardPoints allows them for this
            // feed.
            if(Utility.shouldShowRewardPoints(contextRef.get(), agenda)) {
                String rewardPoints;
                desc_layout.findViewById(R.id.reward_points_layout).setVisibility(View.VISIBLE);
                rewardPoints = String.format(contextRef.get().getString(R.string.str_reward_point_fromated), agenda.rewardPoints);
                ((TextView) desc_layout.findViewById(R.id.reward_points)).setText(rewardPoints);
            } else  {
                desc_layout.findViewById(R.id.reward_points_layout).setVisibility(View.GONE);
            }

            if(Constants.showGamificationPoints && agenda.gamificationPoints != null && !agenda.gamificationPoints.isEmpty()) {
                desc_layout.findViewById(R.id.points_layout).setVisibility(View.VISIBLE);
                ((TextView) desc_layout.findViewById(R.id.points)).setText(contextRef.get().getString(R.string.str_gamification_point_fromated, agenda.gamificationPoints));
            } else  {
                desc_layout.findViewById(R.id.points_layout).setVisibility(View.GONE);
            }
            SpannableString desc = new SpannableString(KUtility.INSTANCE.fromHtml(CommonHelpers.newBuilderFromString("<b>").append(agenda.pollLable1).append("</b><br>").append(agenda.strippedDesc).toString()));
            // Enlarges the first pollLable1.length() characters of the parsed text by 10 percent.
            // Example: 'Star' enlarges the first 4 characters; this matches the label only when
            // pollLable1 has no markup that parsing would remove.
            desc.setSpan(new RelativeSizeSpan(1.1f), 0, agenda.pollLable1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) desc_layout.findViewById(R.id.award_desc_text_view)).setText((desc));
        } else {
            desc_layout.findViewById(R.id.award_title_view).setVisibility(View.GONE);
            desc_layout.findViewById(R.id.award_desc_text_view).setVisibility(View.GONE);
        }

        if(agenda instanceof AppMessage ) {
            AppMessage msg = (AppMessage) agenda;
            // Only a single recipient gets an avatar; several recipients hide it.
            if(msg.toUsers.size()==1) {
                desc_layout.findViewById(R.id.to_awardee_img_view).setVisibility(View.VISIBLE);
                desc_layout.findViewById(R.id.to_awardee_img).setVisibility(View.VISIBLE);
                bindUserAvatar((SimpleDraweeView) desc_layout.findViewById(R.id.to_awardee_img), msg.toUsers.get(0));
            } else {
                desc_layout.findViewById(R.id.to_awardee_img).setVisibility(View.GONE);
                desc_layout.findViewById(R.id.to_awardee_img_view).setVisibility(View.GONE);
            }
        }  else {
            desc_layout.findViewById(R.id.to_awardee_img).setVisibility(View.GONE);
            desc_layout.findViewById(R.id.to_awardee_img_view).setVisibility(View.GONE);
        }

        // The story strip appears only for AppMessage automation feeds with stories; it rebuilds
        // one avatar per story user and a sentence naming them in bold.
        if(!agenda.isAutomationFeed || !agenda.hasStories || !(agenda instanceof AppMessage)) {
            desc_layout.findViewById(R.id.story_info_layout).setVisibility(View.GONE);
        } else {
            desc_layout.findViewById(R.id.story_info_layout).setVisibility(View.VISIBLE);
            ArrayList<String> userNameList = new ArrayList<>();
            ((LinearLayout) desc_layout.findViewById(R.id.user_story_img_layout)).removeAllViews();
            desc_layout.findViewById(R.id.user_story_img_layout).setVisibility(View.VISIBLE);
            for (EngageUser user: ((AppMessage) agenda).storyUsersList) {
                SimpleDraweeView imageView = (SimpleDraweeView) LayoutInflater.from(contextRef.get()).inflate(R.layout.simple_drawee_view_layout, (ViewGroup) desc_layout.findViewById(R.id.user_story_img_layout), false);
                bindUserAvatar(imageView, user);
                ((LinearLayout) desc_layout.findViewById(R.id.user_story_img_layout)).addView(imageView);
                userNameList.add("<b>"+user.name+"</b>");
            }
            if(!userNameList.isEmpty()) {
                String remainingText = null;
                String s = TextUtils.join(", ", userNameList);
                // With a remaining audience count the singular or plural format is chosen by
                // whether that count is '1'; without one the posted-to-celebrate text is used.
                if (agenda.remaining_audience_count != null && !agenda.remaining_audience_count.isEmpty()) {
                    String str = agenda.remaining_audience_count.equals("1") ? contextRef.get().getString(R.string.str_story_user_formatted) : contextRef.get().getString(R.string.str_story_users_formatted);
                    remainingText = String.format(str, s, agenda.remaining_audience_count);
                } else {
                    String str = contextRef.get().getString(R.string.str_posted_to_celebrate);
                    remainingText = String.format(str, s);
                }
                ((TextView)(desc_layout.findViewById(R.id.user_story_text))).setText(KUtility.INSTANCE.fromHtml(remainingText));
            }
            desc_layout.findViewById(R.id.view_user_stories).setOnClickListener(v -> {
                BaseActivity baseActivity= (BaseActivity) activityRef.get();
                UiUtility.openShowMyStory(baseActivity, agenda);
            });
        }
    }
    /**
     * A watched feed on the newer server rotates the pin glyph 45 degrees and uses the theme
     * color; otherwise rotation and color are reset. The tag is the position.
     */
    private void bindPinButton(LinearLayout desc_layout, Feed agenda, int position) {
        // Pin button
        final TextAwesome pin_it_btn_parent = desc_layout.findViewById(R.id.pin_it_btn_parent);
        pin_it_btn_parent.setTag(position);
        if(awardIconEnabled && agenda.isWatched) {
            pin_it_btn_parent.setRotation(45.0f);
            MAThemeUtil.INSTANCE.setTextViewThemeColor(pin_it_btn_parent);
        } else {
            pin_it_btn_parent.setRotation(0.0f);
            pin_it_btn_parent.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.black_dark));
        }
        pin_it_btn_parent.setOnClickListener(itemClickListener);
        PressEffectHelper.attach(pin_it_btn_parent);
    }

    /**
     * Polls and feeds with comments turned off hide the button but keep its space. Guests lose the
     * click when the feed's team is unknown to MATeamsCache or read-only for guests. Tags: the
     * Feed, and the position under R.id.comment_txt.
     */
    private void bindCommentButton(LinearLayout desc_layout, Object item, int position) {
        // Comment button
        final Feed agenda = (Feed) item;
        if (agenda.intCategory == CATEGORY_POLL || !agenda.areCommentsEnabled) {
            desc_layout.setVisibility(View.INVISIBLE);
        } else {
            //For guest, user Comment button based on "readOnly" flag
            desc_layout.setVisibility(View.VISIBLE);
            desc_layout.setTag(agenda);
            desc_layout.setTag(R.id.comment_txt, position);
            PressEffectHelper.attach(desc_layout);
            if(Engage.isGuestUser) {
                if (agenda.convId != null) {
                    if (MATeamsCache.getProject(agenda.convId) == null || MATeamsCache.getProject(agenda.convId).isReadOnlyAccessForGuest) {
                        desc_layout.setOnClickListener(null);
                        return;
                    }
                }
            }

            desc_layout.setOnClickListener(itemClickListener);
        }
    }

    /**
     * Builds a 'CC:' line of grey chips, one per team name, each a clickable span that opens
     * ProjectDetailsView for the map key; ClickableMovementMethod sends taps to those spans.
     */
    private void bindCcTeams(LinearLayout desc_layout, HashMap<String, String> ccTeamsList) {
        desc_layout.findViewById(R.id.cc_team_view).setPadding(10, 10, 10, 10);
        ((TextView) desc_layout.findViewById(R.id.cc_team_view)).setMovementMethod(ClickableMovementMethod.getInstance());
        ((TextView) desc_layout.findViewById(R.id.cc_team_view)).setHighlightColor(Color.TRANSPARENT);

        RoundedCornersBackgroundSpan.Builder builder = new RoundedCornersBackgroundSpan.Builder(contextRef.get())
                .setTextPadding(10)
                .setCornersRadius(0)
                .setTextAlignment(View.TEXT_ALIGNMENT_INHERIT)
                .setPartsSpacing(20);
        builder.addTextPart("CC:");
        for (final Map.Entry<String, String> entry : ccTeamsList.entrySet()) {
            final String teamName = entry.getValue();
            SpannableString sb1 = new SpannableString(teamName);
            sb1.setSpan(new BlankSpan(null) {
                @Override
                public void onClick(View tv) {
                    super.onClick(tv);
                    String projectId = entry.getKey();
                    Project teamObj = MATeamsCache.getProject(projectId);
                    // Guests who are not members of the team, or a null team id, get a
                    // no-permission toast instead of the team page.
                    if ((Engage.isGuestUser && (teamObj == null || !teamObj.isMyGroup)) || projectId == null) {
                        MAToast.makeText(contextRef.get(),
                                contextRef.get().getString(R.string.str_you_do_not_permission), Toast.LENGTH_SHORT);
                    } else {
                        tv.invalidate();
                        Intent teamDetailsIntent = new Intent(contextRef.get(), ProjectDetailsView.class);
                        teamDetailsIntent.putExtra("projectId", projectId);
                        teamDetailsIntent.putExtra("FROM_LINK", true);
                        if (activityRef.get() instanceof ColleagueProfileView) {
                            ((ColleagueProfileView) activityRef.get()).isActivityPerformed = true;
                            ((ColleagueProfileView) activityRef.get()).updateWallTabDetails();
                        } else if (activityRef.get() instanceof ProjectWallScreen) {
                            // On a team wall, tapping the chip of that same team does nothing.
                            if (((ProjectWallScreen) activityRef.get()).projectId.equals(projectId)) {
                                return;
                            } else {
                                ((ProjectWallScreen) activityRef.get()).makeActivityPerfromed();
                            }
                        } else if (activityRef.get() instanceof BaseActivity) {
                            ((BaseActivity) activityRef.get()).isActivityPerformed = true;
                        }
                        contextRef.get().startActivity(teamDetailsIntent);
                    }
                }
            },0, sb1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.addTextPart(sb1, contextRef.get().getResources().getColor(R.color.grey_tag_color));
        }
        ((TextView) desc_layout.findViewById(R.id.cc_team_view)).setText(builder.build());
    }

    /**
     * Hidden for feed-level attachments of category-8 posts and while acknowledgement is pending;
     * otherwise the comment's or the feed's attachments are passed to Utility.filterAttachments
     * when the list is non-empty.
     */
    private void bindAttachments(RelativeLayout msgAttch,Feed agenda,Comment comment){
        if ((agenda.intCategory == 8 && comment == null) || (agenda.isAckRequired &&
                !agenda.isAcknowledge)) {
            msgAttch.setVisibility(View.GONE);
            return;
        }

        if (((comment != null) ? comment.attachments : agenda.attachments).size() > 0){
            msgAttch.setVisibility(View.VISIBLE);
            if (comment != null) {
                Utility.filterAttachments(msgAttch, comment, activityRef.get(), handler, agenda.id,recyclerView);
            } else {
                Utility.filterAttachments(msgAttch, agenda, activityRef.get(), handler, agenda.id,recyclerView);
            }
        }else{
            msgAttch.setVisibility(View.GONE);
        }
    }

    /**
     * Cuts long text at the row's line limit and appends the continue-reading label. Without a
     * layout yet, the work is posted to run after layout and re-reads feeds at the index, since
     * the list may have changed; index 0 uses firstTextView.
     */
    private void setCommentText(final TextView txtView, final int index, final Comment comment) {
        txtView.setTag(index);
        Layout layout = txtView.getLayout();
        boolean isContainsHashTag;
        if (comment != null) {
            // Comment text
            if (layout == null) {
                // The tag was set to the index just above, so this is true only for row 0.
                if ((Integer) txtView.getTag() == 0) {
                    firstTextView = txtView;
                }
                txtView.post(() -> {
                    final TextView finalTxtView = (index == 0) ? firstTextView : txtView;
                    if (feeds.size() > 0 && feeds.size() > index) {
                        final Feed tempFeed = feeds.get(index);
                        Comment temp;
                        if (tempFeed.comments.size() > 0) {
                            // The posted work chooses the comment again from the list: first for
                            // NTO, last for any other order.
                            if (Engage.commentsOrder.equalsIgnoreCase("NTO")) {
                                temp = tempFeed.comments.get(0);
                            } else {
                                temp = tempFeed.comments.get(tempFeed.comments.size() - 1);
                            }
                            Layout layout1 = finalTxtView.getLayout();
                            int line = 0;
                            int lineEndPos = 0;
                            // Example with a limit of 3: a 5-line layout gives line index 2; if
                            // the third line ends at offset 120 and the message is longer than 120
                            // characters, the first 120 are kept and the label appended.
                            line = tempFeed.viewProperty.maxLineCountToShow;
                            finalTxtView.setMaxLines(line);
                            if (layout1 != null && layout1.getLineCount() >= line) {
                                line = line - 1;
                                lineEndPos = layout1.getLineEnd(line);
                                int g = finalTxtView.getText().toString().length();
                                if (temp.fullMessage.length() > lineEndPos) {
                                    String t;
                                    // When the cut point lies beyond the length of the text on
                                    // screen, 20 more characters are removed from the cut.
                                    if (lineEndPos > g) {
                                        t = temp.fullMessage.substring(0, lineEndPos - (20)) + " " + searchQuery;
                                    } else {
                                        t = temp.fullMessage.substring(0, lineEndPos) + " " + searchQuery;
                                    }
                                    CharSequence mSpanText = KUtility.INSTANCE.fromHtml(t);

                                    finalTxtView.setText(mSpanText, TextView.BufferType.SPANNABLE);
                                    finalTxtView.setLinksClickable(false);
                                }
                            }

                            // The label is styled after the text is set, whether or not the text
                            // was cut.
                            applyContinueReadingStyle(finalTxtView, temp.isContainsHashTag);
                        }
                    }
                });
                return;
            } else {
                // The direct path bails out when the feed has no comments, and reads the same
                // first or last comment as the posted path.
                if (feeds.get(index).comments.size() <= 0) {
                    return;
                }

                Comment comment1;
                if (Engage.commentsOrder.equalsIgnoreCase("NTO")) {
                    comment1 = feeds.get(index).comments.get(0);
                } else {
                    comment1 = feeds.get(index).comments.get(feeds.get(index).comments.size() - 1);
                }

                txtView.setMaxLines(comment1.viewProperty.maxLineCountToShow);
                int line = 0;
                int lineEndPos = 0;
                line = comment1.viewProperty.maxLineCountToShow;
                if (layout.getLineCount() >= line) {
                    line = line - 1;
                    lineEndPos = layout.getLineEnd(line);

                    int g = txtView.getText().toString().length();
                    if (comment1.fullMessage.length() > lineEndPos) {
                        String t;
                        if (lineEndPos > g) {
                            t = comment1.fullMessage.substring(0, lineEndPos - (20)) + " " +  searchQuery;
                        } else {
                            t = comment1.fullMessage.substring(0, lineEndPos) + " " +  searchQuery;
                        }

                        CharSequence mSpanText = KUtility.INSTANCE.fromHtml(t);
                        txtView.setText(mSpanText, TextView.BufferType.SPANNABLE);
                        txtView.setLinksClickable(false);
                    }
                }

                isContainsHashTag = comment1.isContainsHashTag;
            }
        } else {
            // Feed text
            final Feed tempFeed = feeds.get(index);
            if (layout == null) {
                if ((Integer) txtView.getTag() == 0) {
                    firstTextView = txtView;
                }
                txtView.post(() -> {
                    final TextView finalTxtView = (index == 0) ? firstTextView : txtView;
                    if (feeds.size() > 0 && feeds.size() > index) {
                        Feed tempFeed1 = feeds.get(index);
                        Layout layout1 = finalTxtView.getLayout();
                        int line = 0;
                        int lineEndPos = 0;
                        line = tempFeed1.viewProperty.maxLineCountToShow;

                        // Feed text with comments is capped at 5 lines; without comments the
                        // feed's own limit applies.
                        if (tempFeed.comments.isEmpty()) {
                            finalTxtView.setMaxLines(tempFeed.viewProperty.maxLineCountToShow);
                        } else {  // Posted with comments
                            finalTxtView.setMaxLines(5);
                            line = 5;
                        }

                        if (layout1 != null && layout1.getLineCount() >= line) {
                            line = line - 1;
                            lineEndPos = layout1.getLineEnd(line);

                            int g = finalTxtView.getText().toString().length();
                            if (tempFeed1.fullFeedMessage.length() > lineEndPos) {
                                String t;
                                if (lineEndPos > g) {
                                    t = tempFeed1.fullFeedMessage.substring(0, lineEndPos - (20)) + " " +  searchQuery;
                                } else {
                                    t = tempFeed1.fullFeedMessage.substring(0, lineEndPos) + " " +  searchQuery;
                                }

                                CharSequence mSpanText = KUtility.INSTANCE.fromHtml(t);

                                finalTxtView.setText(mSpanText, TextView.BufferType.SPANNABLE);
                                finalTxtView.setLinksClickable(false);
                            }
                        }
                        applyContinueReadingStyle(finalTxtView, tempFeed1.isHashTag);
                    }
                });
                return;
            } else {
                int line = feeds.get(index).viewProperty.maxLineCountToShow;
                if (tempFeed.comments.isEmpty()) {
                    txtView.setMaxLines(tempFeed.viewProperty.maxLineCountToShow);
                } else {
                    txtView.setMaxLines(5);
                    line = 5;
                }

                if (layout.getLineCount() >= line) {
                    line = line - 1;
                    int lineEndPos = layout.getLineEnd(line);

                    int g = txtView.getText().toString().length();
                    if (tempFeed.fullFeedMessage.length() > lineEndPos) {
                        String t;
                        if (lineEndPos > g) {
                            t = tempFeed.fullFeedMessage.substring(0, lineEndPos - (20)) + " " +  searchQuery;
                        } else {
                            t = tempFeed.fullFeedMessage.substring(0, lineEndPos) + " " +  searchQuery;
                        }

                        CharSequence mSpanText = KUtility.INSTANCE.fromHtml(t);

                        txtView.setText(mSpanText, TextView.BufferType.SPANNABLE);
                        txtView.setLinksClickable(false);
                    }
                }
                isContainsHashTag = tempFeed.isHashTag;
            }
        }
        // Reached only on the direct path; the posted paths style the label themselves.
        applyContinueReadingStyle(txtView, isContainsHashTag);
    }

    /**
     * Polls and ideas show only the divider. Category 22 hides the row. Milestones and
     * acknowledged feeds hide the reactions and hide the row when likes are zero. Others show up
     * to six reaction icons and a total when any count is non-zero, otherwise hide the row when
     * there are no comments or it is a non-test quiz or survey.
     */
    private void bindReactions(RelativeLayout reactionLayout, Object holder) {
        final Feed feed = (Feed) holder;
        int category = feed.intCategory;
        reactionLayout.setVisibility(View.VISIBLE);
        if (category != CATEGORY_POLL && category != 3) {
            if (category != 22) {
                if (category == 4 || feed.isAcked) {
                    if (feed.likeCount == 0) {
                        reactionLayout.setVisibility(View.GONE);
                    }
                    reactionLayout.findViewById(R.id.feed_reaction_layout).setVisibility(View.GONE);
                    reactionLayout.findViewById(R.id.divider_feed_reaction).setVisibility(View.GONE);
                } else if (feed.likeCount != 0 || feed.superlikeCount != 0 || feed.hahaCount != 0 || feed.yayCount != 0 || feed.wowCount != 0 || feed.sadCount != 0) {
                    hasPendingUpdates = false;
                    reactionLayout.findViewById(R.id.feed_reaction_layout).setVisibility(View.VISIBLE);
                    reactionLayout.findViewById(R.id.divider_feed_reaction).setVisibility(View.VISIBLE);
                    bindFeedView(feed.likeCount, reactionLayout.findViewById(R.id.reaction_like_img), feed);
                    bindFeedView(feed.superlikeCount, reactionLayout.findViewById(R.id.reaction_superlike_img), feed);
                    bindFeedView(feed.hahaCount, reactionLayout.findViewById(R.id.reaction_haha_img), feed);
                    bindFeedView(feed.wowCount, reactionLayout.findViewById(R.id.reaction_wow_img), feed);
                    bindFeedView(feed.yayCount, reactionLayout.findViewById(R.id.reaction_yay_img), feed);
                    bindFeedView(feed.sadCount, reactionLayout.findViewById(R.id.reaction_sad_img), feed);

                    // Example: 3 likes and 1 wow give 4, formatted by Utility.formatTotalCount;
                    // the total is tappable with the Feed as tag.
                    int tCount = feed.likeCount + feed.superlikeCount + feed.sadCount + feed.wowCount + feed.yayCount + feed.hahaCount;
                    TextView reactionTotal = reactionLayout.findViewById(R.id.reaction_count_total);
                    reactionTotal.setTag(feed);
                    reactionTotal.setOnClickListener(itemClickListener);
                    reactionTotal.setText(Utility.formatTotalCount(tCount));
                } else {
                    reactionLayout.findViewById(R.id.feed_reaction_layout).setVisibility(View.GONE);
                    reactionLayout.findViewById(R.id.divider_feed_reaction).setVisibility(View.GONE);
                    if (feed.commentCount == 0) {
                        reactionLayout.setVisibility(View.GONE);
                    } else if (feed.intCategory == 19 || feed.intCategory == 20) {
                        if (!Utility.isTestQuiz(feed)) {
                            reactionLayout.setVisibility(View.GONE);
                        }

                    }
                }
            } else {
                reactionLayout.setVisibility(View.GONE);
            }
        } else {
            reactionLayout.findViewById(R.id.feed_reaction_layout).setVisibility(View.GONE);
            reactionLayout.findViewById(R.id.divider_feed_reaction).setVisibility(View.VISIBLE);
        }

        // The divider is turned on when there are comments, except for quizzes and surveys that
        // are not test quizzes.
        if (feed.commentCount != 0) {
            if (feed.intCategory == 19 || feed.intCategory == 20) {
                if (Utility.isTestQuiz(feed)) {
                    reactionLayout.findViewById(R.id.divider_feed_reaction).setVisibility(View.VISIBLE);
                }
            } else {
                reactionLayout.findViewById(R.id.divider_feed_reaction).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets the view-button label by category. A pending acknowledgement overrides everything with
     * tap_to_view. Posts set view_post but hide it. Trackers use view_entry for subcategories R,
     * F, P and M, otherwise view_tracker, and hide it for TAR. Other categories keep their old
     * text; all except -1 get the Feed tag.
     */
    private void setViewLabel(TextView textView, int viewType, Feed feed) {
        String label;
        if (viewType != -1) {
            if (feed.isAckRequired && !feed.isAcknowledge) {
                label = contextRef.get().getString(R.string.tap_to_view);
                textView.setText(label);
                textView.setVisibility(View.VISIBLE);
            } else if (viewType == 8 || viewType == 9) {
                textView.setText(contextRef.get().getString(R.string.view_post));
                textView.setVisibility(View.GONE);
            } else if (viewType == 15) {
                textView.setText(contextRef.get().getString(R.string.view_page));
                textView.setVisibility(View.VISIBLE);
            } else if (viewType == 11) {
                textView.setText(contextRef.get().getString(R.string.view_wiki));
                textView.setVisibility(View.VISIBLE);
            } else if (viewType == 3) {
                textView.setText(contextRef.get().getString(R.string.view_idea));
                textView.setVisibility(View.VISIBLE);
            } else if (viewType == 13) {
                textView.setText(contextRef.get().getString(R.string.view_idea_camp));
                textView.setVisibility(View.VISIBLE);
            } else if (viewType == 16) {
                if (feed.subCategory != null && (feed.subCategory.equalsIgnoreCase("R") || feed.subCategory.equalsIgnoreCase("F") || feed.subCategory.equalsIgnoreCase("P") || feed.subCategory.equalsIgnoreCase("M"))) {
                    textView.setText(contextRef.get().getString(R.string.str_view_entry));
                } else {
                    textView.setText(contextRef.get().getString(R.string.view_tracker));
                }

                if (feed.subCategory != null && feed.subCategory.equalsIgnoreCase("TAR")) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                }
            } else if (viewType == 5) {
                String taskText = String.format(activityRef.get().getResources().getString(R.string.str_format_view), TaskCache.taskNameSingular);
                textView.setText(taskText);
                textView.setVisibility(View.VISIBLE);
            }

            textView.setTag(feed);
            PressEffectHelper.attach(textView);
            textView.setOnClickListener(itemClickListener);
        }
    }


    /**
     * Hides the title when it is blank, and for group feeds from platform E; otherwise shows it
     * trimmed, as plain text with tappable links.
     */
    private void bindFeedText(TextView textView, Feed feed, String feedTitle) {
        if (feedTitle != null && feedTitle.trim().length() > 0) {
            textView.setVisibility(View.VISIBLE);
            feedTitle = feedTitle.trim();
        } else {
            textView.setVisibility(View.GONE);
            return;
        }

        if ("E".equals(feed.platform)) {
            if ("GRP".equals(feed.feedType)) {
                textView.setVisibility(View.GONE);
                return;
            }
        }

        setFormattedText(textView, feedTitle, false);

    }

    /**
     * Formats the feed or comment creation time, combines it with the platform label when
     * Utility.getPlatform returns one, and adds the edited label. createdAt must be a string of
     * digits or Long.parseLong throws.
     */
    private void setTimestamp(TextView txtTimeStamp, Object holder, Comment comment) {
        final Feed feed = (Feed) holder;
        String createdTime;
        String platform;
        txtTimeStamp.setVisibility(View.VISIBLE);

        if (comment == null) {
            createdTime = feed.createdAt;
            platform = feed.platform;
        } else {
            createdTime = comment.createdAt;
            platform = comment.platform;
        }

        platform = Utility.getPlatform(contextRef.get(), platform);
        String dateTime = TimeUtility.formatTime(Long.parseLong(createdTime));
        if (platform.length() > 0) {
            dateTime = CommonHelpers.concatTwo(dateTime, platform);
        }

        if (comment == null) {
            if (feed.isEdited) {
                dateTime = dateTime + " . " + resources.getString(R.string.str_edited);
            }
        } else {
            if (comment.isEdited) {
                dateTime = dateTime + " . " + resources.getString(R.string.str_edited);
            }

        }

        txtTimeStamp.setText(dateTime);
    }

    /**
     * Links inside the parsed HTML stay tappable.
     */
    private void setHtmlText(TextView txtMessage, String html) {
        txtMessage.setText(KUtility.INSTANCE.fromHtml(html));
        txtMessage.setLinksClickable(true);
    }

    /**
     * Linkifies the text. When that succeeds and the text ends with the continue-reading label,
     * the label without its leading space is made bold. Example: '... text <label>' bolds from the
     * label's first character to the end.
     */
    private void applyContinueReadingStyle(final TextView tv, final boolean isHashTag) {

        final String suffix = CommonHelpers.newBuilder(" ").append(activityRef.get().getResources().getString(R.string.str_continue_reading)).toString();
        if (Utility.linkifyTextView(tv, activityRef.get(), false, false, (isServerVersion14_2 && isHashTag))) {
            if (tv.getText().toString().endsWith(suffix)) {
                // The cast needs text stored as a Spannable, which setCommentText ensures by using
                // BufferType.SPANNABLE.
                Spannable span = (Spannable) tv.getText();
                int start = span.toString().indexOf(suffix);
                span.setSpan(new StyleSpan(Typeface.BOLD), start + 1, span.length(), 0);
            }
        }
    }

    /**
     * Shows the first GIF with autoplay and sizes the view from the image's aspect ratio as it
     * loads. An empty list or an empty first URL hides the GIF layout. A tap opens the GIF viewer
     * for that URL.
     */
    private void bindGifImage(final SimpleDraweeView mImageView, View progressBar, ArrayList<String> imgUrls) {

        if (imgUrls == null || imgUrls.isEmpty() || imgUrls.get(0).isEmpty()) {
            progressBar.setVisibility(View.GONE);
            return;
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }

        mImageView.getHierarchy().setPlaceholderImage(R.drawable.placeholder_5);
        BaseControllerListener listener = new BaseControllerListener() {
            @Override
            public void onFinalImageSet(
                    String id,
                    Object imageInfo,
                    Animatable anim) {
                Log.i("DraweeUpdate", "Image is fully loaded!");
                setImageAspectRatio(mImageView, (ImageInfo) imageInfo);
            }

            @Override
            public void onIntermediateImageSet(String id, Object imageInfo) {
                super.onIntermediateImageSet(id, imageInfo);

                setImageAspectRatio(mImageView, (ImageInfo) imageInfo);
            }
        };

        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequest.fromUri(imgUrls.get(0)))
                .setOldController(mImageView.getController())
                .setAutoPlayAnimations(true);

        AbstractDraweeController draw = controller.setControllerListener(listener).build();
        if (draw != null)
            mImageView.setController(draw);

        mImageView.setOnClickListener(view -> Utility.openGIFView(contextRef.get(), imgUrls.get(0)));
    }

    /**
     * Post tile: an icon tile when iconProperties is set, a remote tile image when a usable
     * tileUrl exists, otherwise plain text on a color picked from its first letter (newer servers)
     * or the empty splash image (older ones). The description and translation row are set in every
     * case.
     */
    private void bindFeedPost(SimpleDraweeView mFeedPostimageView, TextView feedTextDesc, TextView docTextView, Feed feed, View mContainerView, int position) {
        feedTextDesc.setVisibility(View.VISIBLE);
        String msgToBeDisplayed;
        if (!(feed.isShowingTranslatedlText && feed.feedTranslatedText != null && !feed.feedTranslatedText.isEmpty())) {
            msgToBeDisplayed = feed.fullFeedMessage;
        } else {
            msgToBeDisplayed = feed.feedTranslatedText;
        }

        BaseControllerListener listener = new BaseControllerListener() {
            @Override
            public void onFinalImageSet(
                    String id,
                    Object imageInfo,
                    Animatable anim) {
                Log.i("DraweeUpdate", "Image is fully loaded!");
                setImageAspectRatio(mFeedPostimageView, (ImageInfo) imageInfo);
            }

            @Override
            public void onIntermediateImageSet(String id, Object imageInfo) {
                super.onIntermediateImageSet(id, imageInfo);

                setImageAspectRatio(mFeedPostimageView, (ImageInfo) imageInfo);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                // A failed tile load shows the default post background instead of an empty view.
                mFeedPostimageView.setActualImageResource(R.drawable.post_default_bg);
            }
        };

        if (feed.iconProperties == null || feed.iconProperties.isEmpty()) {
            mContainerView.findViewById(R.id.post_text_awsome_view).setVisibility(View.GONE);
            // On 14.2 or newer servers a tile image is used only when it is not the default post
            // URL and the post has an image URL; older servers use any non-empty tileUrl.
            if (feed.tileUrl != null && !feed.tileUrl.isEmpty() && ((isServerVersion14_2 && (!Utility.isDefaultPostUrl(feed.tileUrl) && feed.imgUrl != null && !feed.imgUrl.isEmpty())) || !isServerVersion14_2)) {
                AbstractDraweeController mDraweeController = Fresco.newDraweeControllerBuilder()
                        .setAutoPlayAnimations(true)
                        .setTapToRetryEnabled(true)
                        .setRetainImageOnFailure(true)
                        .setControllerListener(listener)
                        .setImageRequest(ImageRequest.fromUri(feed.tileUrl.replaceAll(" ", "%20")))
                        .build();
                mFeedPostimageView.setController(mDraweeController);
                docTextView.setVisibility(View.GONE);
                mFeedPostimageView.setVisibility(View.VISIBLE);
            } else {
                if (isServerVersion14_2) { // Need to show Plain Text
                    docTextView.setVisibility(View.VISIBLE);
                    mFeedPostimageView.setVisibility(View.GONE);
                    String htmlStr = KUtility.INSTANCE.fromHtml(msgToBeDisplayed).toString();
                    docTextView.setText(htmlStr);
                    // The background color is picked from the first character of the lower-cased
                    // plain text; an empty text keeps the current background.
                    if (!htmlStr.isEmpty())
                        docTextView.setBackgroundColor(Color.parseColor(Utility.getPostColorOfChar(htmlStr.toLowerCase().charAt(0))));
                    docTextView.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.white));
                    feedTextDesc.setVisibility(View.GONE);
                } else { // Need to show splash
                    docTextView.setVisibility(View.GONE);
                    mFeedPostimageView.setVisibility(View.VISIBLE);
                }
                mFeedPostimageView.setImageURI(Uri.EMPTY);
            }
        } else {
            docTextView.setVisibility(View.GONE);
            mFeedPostimageView.setVisibility(View.GONE);
            TextView awsomeView = mContainerView.findViewById(R.id.post_text_awsome_view);
            awsomeView.setVisibility(View.VISIBLE);

            try {

                // Expected as 'icon:background:fontColor', for example 'name:#336699:#FFFFFF'; a
                // short list or an unparsable color is caught and leaves the view partly set.
                String[] iconProp = feed.iconProperties.split(":");

                String iconStr = iconProp[0];
                String bgColor = iconProp[1];
                String fontColor = iconProp[2];

                awsomeView.setBackgroundColor(Color.parseColor(bgColor));
                awsomeView.setTextColor(Color.parseColor(fontColor));
                Typeface type = TextDrawable.getFont(contextRef.get(), iconStr);
                awsomeView.setTypeface(type);
                awsomeView.setText(Utility.getStringResourceByName(contextRef.get(), iconStr));
            } catch (Exception e) {

            }
        }

        // The tile image is tappable, with the Feed as tag.
        mFeedPostimageView.setOnClickListener(itemClickListener);
        mFeedPostimageView.setTag(feed);
        feedTextDesc.setText(KUtility.INSTANCE.fromHtml(msgToBeDisplayed));

        LinearLayout mTranslationContainer = mContainerView.findViewById(R.id.post_translation_layout);
        // The post tile has its own translation row, bound and themed here like the row-level one.
        bindFeedTranslation(feed, mTranslationContainer, position);
        TextAwesome translationIcon = mContainerView.findViewById(R.id.post_translation_layout).findViewById(R.id.translation_icon);
        translationIcon.setTextColor(contextRef.get().getResources().getColor(R.color.home_text_color));
        TextView textViewTitle = (TextView) mContainerView.findViewById(R.id.post_translation_layout).findViewById(R.id.translation_txt);
        textViewTitle.setTextColor(contextRef.get().getResources().getColor(R.color.home_text_color));
        MAThemeUtil.INSTANCE.setProgressBarColor((ContentLoadingProgressBar) mContainerView.findViewById(R.id.post_translation_layout).findViewById(R.id.translation_action_progress));
    }

    // ==================== CONSTANTS ====================
    private static final int CATEGORY_INTEGRATION = 18;
    /**
     * Named categories; other category numbers appear as literals throughout the bind code.
     */
    private static final int CATEGORY_POLL = 6;
    private static final int CATEGORY_MILESTONE = 4;
    private static final int CATEGORY_APPROVAL = 3;

    /**
     * Width over height of the decoded image; for example 800 by 400 gives 2.0. Height becomes
     * WRAP_CONTENT so the view takes its height from its width and this ratio. A null info is
     * ignored.
     */
    private void setImageAspectRatio(final SimpleDraweeView view, @Nullable final ImageInfo imageInfo) {
        if (imageInfo == null) {
            return;
        }
        final float aspectRatio = (float) imageInfo.getWidth() / imageInfo.getHeight();
        view.setAspectRatio(aspectRatio);
        view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /** Bind a single user avatar. */
    private void bindUserAvatar(final SimpleDraweeView imageView, final EngageUser user) {
        // Photo shape 2 turns the avatar into a circle, when the hierarchy already has rounding
        // params to change.
        if (Utility.getPhotoShape(contextRef.get()) == 2) {
            final RoundingParams roundingParams = imageView.getHierarchy().getRoundingParams();
            if (roundingParams != null) {
                roundingParams.setRoundAsCircle(true);
                imageView.getHierarchy().setRoundingParams(roundingParams);
            }
        }
        imageView.getHierarchy().setPlaceholderImage(
                Cache.getDefaultDrawableFromUserName(contextRef.get(), user));
        imageView.setImageURI(!user.hasDefaultPhoto && null != user.imageUrl
                ? Uri.parse(user.imageUrl.replaceAll(" ", "%20"))
                : Uri.EMPTY);
    }

    // ==================== BIND HELPERS ====================

    /** Bind sender + owner avatars for a feed row (each only if its view is present). */
    private void bindFeedAvatars(final SimpleDraweeView senderImg,
                                 final Object item,
                                 final Comment comment,
                                 final SimpleDraweeView ownerImg) {
        // On a feed row the sender is the feed author; on a comment row the sender is the comment
        // author and the owner image shows the feed author. A user missing from MAColleaguesCache
        // is built from the feed data and added, so later lookups find it.
        final Feed feed = (Feed) item;
        final String senderId;
        final String senderName;
        final String senderImgUrl;
        final String ownerFelixId;
        if (null == comment) {
            senderId = feed.fromUserId;
            senderName = feed.name;
            senderImgUrl = feed.imgUrl;
            ownerFelixId = "";
        } else {
            senderId = comment.fromUserId;
            senderName = comment.senderName;
            senderImgUrl = comment.senderImgURL;
            ownerFelixId = feed.fromUserId;
        }
        if (senderImg != null) {
            PressEffectHelper.attach(senderImg);
            // Tapping the sender avatar opens that user's profile through openProfile.
            senderImg.setOnClickListener(v -> openProfile(senderId, feed));
            EngageUser senderUser = MAColleaguesCache.getColleague(senderId);
            if (senderUser == null) {
                senderUser = new EngageUser(senderId, senderName);
                senderUser.presence = 1;
                senderUser.presenceStr = "";
                senderUser.userType = "";
                senderUser.imageUrl = senderImgUrl;
                senderUser.profileImage = null;
                MAColleaguesCache.addColleaguetoMasterAll(senderUser);
                senderUser.hasDefaultPhoto = Utility.isDefaultPhoto(senderUser.imageUrl);
            }
            senderImg.setVisibility(View.VISIBLE);
            if (Utility.getPhotoShape(contextRef.get()) == 2) {
                final RoundingParams roundingParams =
                        senderImg.getHierarchy().getRoundingParams();
                if (roundingParams != null) {
                    roundingParams.setRoundAsCircle(true);
                    senderImg.getHierarchy().setRoundingParams(roundingParams);
                }
            }
            // Integration feeds take their placeholder from the sender name rather than from a
            // colleague record; it is scaled into the view (the layout sets no placeholder to scale).
            senderImg.getHierarchy().setPlaceholderImage(feed.intCategory == CATEGORY_INTEGRATION
                    ? Cache.getDefaultDrawableFromMessageSenderName(contextRef.get(), senderName)
                    : Cache.getDefaultDrawableFromUserName(contextRef.get(), senderUser), ScalingUtils.ScaleType.CENTER_INSIDE);
            // The photo URL is used only when the user has no default photo and the URL is
            // non-null; otherwise the placeholder built from the name stays.
            senderImg.setImageURI(!senderUser.hasDefaultPhoto && senderImgUrl != null
                    ? Uri.parse(senderImgUrl.replaceAll(" ", "%20"))
                    : Uri.EMPTY);
        }
        if (ownerImg != null) {
            final String ownerId = feed.fromUserId;
            final String ownerName = feed.name;
            final String ownerImgUrl = feed.imgUrl;
            PressEffectHelper.attach(ownerImg);
            // The owner avatar is tappable only on comment rows, where ownerFelixId holds the feed
            // author; on feed rows it is empty and the tap does nothing.
            ownerImg.setOnClickListener(v -> {
                if (!ownerFelixId.isEmpty()) {
                    openProfile(ownerFelixId, feed);
                }
            });
            EngageUser ownerUser = MAColleaguesCache.getColleague(ownerId);
            if (ownerUser == null) {
                ownerUser = new EngageUser(ownerId, ownerName);
                ownerUser.presence = 1;
                ownerUser.presenceStr = "";
                ownerUser.userType = "";
                ownerUser.imageUrl = ownerImgUrl;
                ownerUser.profileImage = null;
                MAColleaguesCache.addColleaguetoMasterAll(ownerUser);
                ownerUser.hasDefaultPhoto = Utility.isDefaultPhoto(ownerUser.imageUrl);
            }
            ownerImg.setVisibility(View.VISIBLE);
            if (Utility.getPhotoShape(contextRef.get()) == 2) {
                final RoundingParams roundingParams =
                        ownerImg.getHierarchy().getRoundingParams();
                if (roundingParams != null) {
                    roundingParams.setRoundAsCircle(true);
                    ownerImg.getHierarchy().setRoundingParams(roundingParams);
                }
            }
            ownerImg.getHierarchy().setPlaceholderImage(feed.intCategory == CATEGORY_INTEGRATION
                    ? Cache.getDefaultDrawableFromMessageSenderName(contextRef.get(), ownerName)
                    : Cache.getDefaultDrawableFromUserName(contextRef.get(), ownerUser), ScalingUtils.ScaleType.CENTER_INSIDE);
            ownerImg.setImageURI(!ownerUser.hasDefaultPhoto && ownerImgUrl != null
                    ? Uri.parse(ownerImgUrl.replaceAll(" ", "%20"))
                    : Uri.EMPTY);
        }
    }

    /** Bind comment-level translation row. */
    private void bindCommentTranslation(final Comment comment,
                                        final LinearLayout translation,
                                        final int position) {
        // Toggle for the previewed comment. Tapping switches between original and translation;
        // when no translation is stored it asks Amazon Translate asynchronously with a spinner,
        // and TranslateResultHandler receives the answer. The local toggles refresh the row with
        // notifyItemChanged.
        if (null == comment || !comment.showTranslatedText) {
            translation.setVisibility(View.GONE);
            return;
        }
        translation.setVisibility(View.VISIBLE);
        translation.findViewById(R.id.comment_translation_action_progress)
                .setVisibility(View.GONE);
        ((TextView) translation.findViewById(R.id.comment_translation_txt))
                .setText(comment.isShowingTranslatedlText
                        ? R.string.str_see_original
                        : R.string.str_see_translation);
        translation.setOnClickListener(v -> {
            if (comment.isShowingTranslatedlText) {
                comment.isShowingTranslatedlText = false;
            } else if (null == comment.commentTranslatedText
                    || comment.commentTranslatedText.isEmpty()) {
                translation.findViewById(R.id.comment_translation_action_progress)
                        .setVisibility(View.VISIBLE);
                // Locales starting with en become en and those starting with the
                // simplified-Chinese constant become zh; the short code is written back so later
                // requests reuse it. Example: 'en_US' becomes 'en'.
                if (emptyText.startsWith("en")) {
                    emptyText = "en";
                } else if (emptyText.startsWith(Constants.LANGUAGE_CHINESE_SIMPLIFIED)) {
                    emptyText = "zh";
                }
                AmazonTranslateAsyncClient translateAsyncClient =
                        new AmazonTranslateAsyncClient(
                                Utility.getTranslationInfo(activityRef.get()));
                // <br> tags become newlines so line breaks survive the translation; the source
                // language is the comment's stored locale.
                TranslateTextRequest request = new TranslateTextRequest()
                        .withText(comment.fullMessage.replaceAll("<br>", "\n"))
                        .withSourceLanguageCode(comment.commentMsgLocale)
                        .withTargetLanguageCode(emptyText);
                Log.d("AWS Translate", "sourcelang:" + request.getSourceLanguageCode());
                Log.d("AWS Translate", "targetlang:" + request.getTargetLanguageCode());
                translateAsyncClient.translateTextAsync(request,
                        new TranslateResultHandler(this, comment, position));
                return;
            } else {
                comment.isShowingTranslatedlText = true;
            }
            notifyItemChanged(position);
        });
    }

    /** Bind feed-level translation row. */
    private void bindFeedTranslation(final Feed feed,
                                     final LinearLayout translation,
                                     final int position) {
        // Same toggle for the feed text. The client here uses the context instead of the activity,
        // and the answer goes to TranslateResultCallback with the feed and position.
        if (!feed.showTranslatedText) {
            translation.setVisibility(View.GONE);
            return;
        }
        translation.setVisibility(View.VISIBLE);
        translation.findViewById(R.id.translation_action_progress)
                .setVisibility(View.GONE);
        ((TextView) translation.findViewById(R.id.translation_txt))
                .setText(feed.isShowingTranslatedlText
                        ? R.string.str_see_original
                        : R.string.str_see_translation);
        translation.setOnClickListener(v -> {
            if (feed.isShowingTranslatedlText) {
                feed.isShowingTranslatedlText = false;
            } else if (null == feed.feedTranslatedText
                    || feed.feedTranslatedText.isEmpty()) {
                translation.findViewById(R.id.translation_action_progress)
                        .setVisibility(View.VISIBLE);
                if (emptyText.startsWith("en")) {
                    emptyText = "en";
                } else if (emptyText.startsWith(Constants.LANGUAGE_CHINESE_SIMPLIFIED)) {
                    emptyText = "zh";
                }
                AmazonTranslateAsyncClient translateAsyncClient =
                        new AmazonTranslateAsyncClient(
                                Utility.getTranslationInfo(contextRef.get()));
                TranslateTextRequest request = new TranslateTextRequest()
                        .withText(feed.fullFeedMessage.replaceAll("<br>", "\n"))
                        .withSourceLanguageCode(feed.feedMsgLocale)
                        .withTargetLanguageCode(emptyText);
                Log.d("AWS Translate", "sourcelang:" + request.getSourceLanguageCode());
                Log.d("AWS Translate", "targetlang:" + request.getTargetLanguageCode());
                translateAsyncClient.translateTextAsync(request,
                        new TranslateResultCallback(this, feed, position));
                return;
            } else {
                feed.isShowingTranslatedlText = true;
            }
            notifyItemChanged(position);
        });
    }

    /** Bind hashtag chip group for a feed row. */
    private void bindHashTags(final Feed feed, final ChipGroup chipGroup) {
        // Chips are shown only for hashtag feeds on 14.2 or newer servers, filled by
        // KUtility.updateTagsToLayout.
        if (feed.isHashTag && isServerVersion14_2) {
            chipGroup.setVisibility(View.VISIBLE);
            KUtility.INSTANCE.updateTagsToLayout(
                    chipGroup, contextRef.get(), feed.hashTags, false);
        } else {
            chipGroup.setVisibility(View.GONE);
        }
    }

    /** Opens the profile view for a given userId unless the feed is an integration feed. */
    private void openProfile(final String userId, final Feed feed) {
        // Integration feeds open no profile. The current user opens SelfProfileView, others
        // ColleagueProfileView, and guests open nothing, although the colleague action list is
        // built first in every case.
        if (feed.intCategory == CATEGORY_INTEGRATION) {
            return;
        }
        Cache.getInstance().buildColleaguesActionList(contextRef.get());
        final Intent intent;
        if (userId.equals(Engage.felixId)) {
            intent = Engage.isGuestUser ? null :
                    new Intent(activityRef.get(), SelfProfileView.class);
        } else {
            intent = Engage.isGuestUser ? null :
                    new Intent(activityRef.get(), ColleagueProfileView.class);
        }
        if (intent == null) return;
        intent.putExtra("felixId", userId);
        intent.putExtra("following", "");
        intent.putExtra("currentTabNumber", 1);
        if (activityRef.get() instanceof ColleagueProfileView) {
            ((ColleagueProfileView) activityRef.get()).isActivityPerformed = true;
            ((ColleagueProfileView) activityRef.get()).updateWallTabDetails();
        } else if (activityRef.get() instanceof ProjectWallScreen) {
            ((ProjectWallScreen) activityRef.get()).makeActivityPerfromed();
        } else if (activityRef.get() instanceof BaseActivity) {
            ((BaseActivity) activityRef.get()).isActivityPerformed = true;
        }
        activityRef.get().startActivity(intent);
    }

    /** Populate integration key-value fields into a linear layout. */
    private void bindIntegrationFields(
            final LinkedHashMap<String, String> integration,
            final LinearLayout integrationFieldsLayout,
            final boolean convLinkify) {
        // Rebuilds the rows from scratch in map order, which LinkedHashMap keeps as insertion
        // order; keys and values are limited to two lines with an ellipsis. Values are parsed and
        // linkified; for comments below Android N the rich-text parser is used instead. Child ids
        // count from 1.
        integrationFieldsLayout.removeAllViews();
        int componentId = 0;
        for (Map.Entry<String, String> entry : integration.entrySet()) {
            componentId++;
            final View entryView = LayoutInflater.from(contextRef.get())
                    .inflate(R.layout.integration_feed_item, null);
            final TextView intFeedKey = (TextView) entryView.findViewById(R.id.int_feed_key);
            intFeedKey.setMaxLines(2);
            intFeedKey.setEllipsize(TextUtils.TruncateAt.END);
            intFeedKey.setText(KUtility.INSTANCE.fromHtml(entry.getKey().toString()));
            final TextView intFeedValue = (TextView) entryView.findViewById(R.id.int_feed_value);
            intFeedValue.setMaxLines(2);
            intFeedValue.setEllipsize(TextUtils.TruncateAt.END);
            final CharSequence value;
            if (!convLinkify || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                value = Utility.linkifyHtml(
                        KUtility.INSTANCE.fromHtml(entry.getValue().toString()),
                        Linkify.ALL);
            } else {
                Html.sContext = contextRef.get();
                final AreTagHandler tagHandler = new AreTagHandler();
                value = Html.noTrailingwhiteLines(Utility.linkifyHtml(
                        Html.fromHtml(Utility.decodeTags(entry.getValue().toString()),
                                1, null, tagHandler),
                        Linkify.ALL));
            }
            intFeedValue.setText(value);
            intFeedValue.setMovementMethod(LinkMovementMethod.getInstance());
            entryView.setId(componentId);
            // Tracker mentions in the value are handled after the text and movement method are
            // set.
            KUtility.INSTANCE.handTrackerMention(entry, intFeedValue, contextRef.get());
            integrationFieldsLayout.addView(entryView);
        }
    }

    /** Check if a feed is a team request feed. */
    private boolean isTeamRequestFeed(final Feed feed) {
        // True only on 15.1 or newer servers for category TR with subcategory P, F or M; category
        // must be non-null.
        return Utility.isServerVersion15_1(activityRef.get()) && feed.category.equals("TR")
                && feed.subCategory != null && (feed.subCategory.equals("P")
                || feed.subCategory.equals("F") || feed.subCategory.equals("M"));
    }

    /** Check if a feed is a group feed with a non-default project visibility. */
    private boolean isProjectGroupFeed(final Object item) {
        // True for GRP feeds whose project visibility is set and is not DEFAULT in any case; a
        // blank or missing visibility gives false.
        final Feed feed = (Feed) item;
        if (feed.feedType != null && feed.feedType.trim().length() > 0
                && feed.feedType.equalsIgnoreCase("GRP")
                && feed.prjFeedVisibility != null
                && feed.prjFeedVisibility.trim().length() != 0
                && !"DEFAULT".equalsIgnoreCase(feed.prjFeedVisibility)) {
            return true;
        }
        return false;
    }

    /** Bind like count row. */
    private void bindLikeCount(final LinearLayout likeLayout,
                               final TextView likeCount,
                               final ImageView likeIcon,
                               final Object item) {
        // The like count row shows only for milestones, acknowledged feeds and ideas with at least
        // one like. Ideas use like icons and the others acknowledge icons, tinted with the theme
        // color when the user liked; guests without write access get no click.
        final Feed feed = (Feed) item;
        final int category = feed.intCategory;
        if (category != CATEGORY_POLL
                && (category == CATEGORY_MILESTONE || feed.isAcked
                || category == CATEGORY_APPROVAL) && feed.likeCount > 0) {
            likeLayout.setVisibility(View.VISIBLE);
            likeCount.setTextColor(resources.getColor(R.color.comment_color));
            likeCount.setText(String.valueOf(feed.likeCount));
            if (category == CATEGORY_APPROVAL) {
                ((View) likeLayout.getParent()).findViewById(R.id.divider_feed_reaction)
                        .setVisibility(View.VISIBLE);
                if (!feed.isLiked) {
                    likeIcon.setImageResource(R.drawable.like_small);
                    likeIcon.clearColorFilter();
                } else {
                    likeIcon.setImageResource(R.drawable.like_highlight);
                    likeIcon.setColorFilter(
                            ContextCompat.getColor(contextRef.get(), R.color.theme_color));
                }
            } else {
                ((View) likeLayout.getParent()).findViewById(R.id.divider_feed_reaction)
                        .setVisibility(View.VISIBLE);
                if (!feed.isLiked) {
                    likeIcon.setImageResource(R.drawable.ack_small);
                    likeIcon.clearColorFilter();
                } else {
                    likeIcon.setImageResource(R.drawable.ack_small_highlight);
                    likeIcon.setColorFilter(
                            ContextCompat.getColor(contextRef.get(), R.color.theme_color));
                }
            }
            likeIcon.setTag(feed);
            PressEffectHelper.attach(likeIcon);
            if (Engage.isGuestUser && null != feed.convId && (null == MATeamsCache.getProject(feed.convId)
                    || MATeamsCache.getProject(feed.convId).isReadOnlyAccessForGuest)) {
                likeIcon.setOnClickListener(null);
            } else {
                likeIcon.setOnClickListener(itemClickListener);
            }
        } else {
            likeLayout.setVisibility(View.GONE);
        }
    }

    /** Bind click + long-click on a feed/category layout. */
    private void bindItemClickListeners(final LinearLayout layout, final Feed feed) {
        // The layout always carries the Feed as tag; guests whose team is unknown or read-only
        // lose both click and long click.
        layout.setTag(feed);
        if (Engage.isGuestUser && null != feed.convId && (null == MATeamsCache.getProject(feed.convId)
                || MATeamsCache.getProject(feed.convId).isReadOnlyAccessForGuest)) {
            layout.setOnClickListener(null);
            layout.setOnLongClickListener(null);
            return;
        }
        layout.setOnClickListener(itemClickListener);
        layout.setOnLongClickListener(itemLongClickListener);
    }

    /** Bind the approval/requisition status card.  Handles both v15.2+ and older. */
    private void bindApprovalStatus(final Feed feed, final View customView) {
        // With feed actions and a subcategory other than M: subject and body on 15.2 or newer, the
        // header message otherwise, plus a status pill. Requested and pending share one color, and
        // any other unknown status shows as declined. Without actions, F and M subcategories show
        // the plain tracker message.
        if (feed.feedAction != null && !feed.subCategory.equals("M")) {
            final FeedActions feedActions = feed.feedAction;
            if (Utility.isServerVersion15_2(contextRef.get())) {
                final ApprovalInfo action = feed.feedAction.getApprovalInfo();
                Html.sContext = activityRef.get();
                final AreTagHandler tagHandler = new AreTagHandler();
                if (action.getSubject().isEmpty()) {
                    customView.findViewById(R.id.trackerApprovalTitle)
                            .setVisibility(View.GONE);
                } else {
                    final Spanned titleSpan = Utility.linkifyHtml(
                            Html.fromHtml(Utility.decodeTags(action.getSubject()),
                                    1, null, tagHandler),
                            Linkify.ALL);
                    final String titleStr = titleSpan.toString().trim();
                    customView.findViewById(R.id.trackerApprovalTitle)
                            .setVisibility(View.VISIBLE);
                    ((TextView) customView.findViewById(R.id.trackerApprovalTitle))
                            .setText(titleSpan.subSequence(0, titleStr.length()));
                }
                final Spanned messageSpan = Utility.linkifyHtml(
                        Html.fromHtml(Utility.decodeTags(action.getBody()),
                                1, null, tagHandler),
                        Linkify.ALL);
                final String messageStr = messageSpan.toString().trim();
                customView.findViewById(R.id.trackerApprovalDes)
                        .setVisibility(View.VISIBLE);
                ((TextView) customView.findViewById(R.id.trackerApprovalDes))
                        .setText(messageSpan.subSequence(0, messageStr.length()));
            } else {
                Html.sContext = activityRef.get();
                final AreTagHandler tagHandler = new AreTagHandler();
                final Spanned descSpan = Utility.linkifyHtml(
                        Html.fromHtml(Utility.decodeTags(feed.feedHeaderMessage),
                                1, null, tagHandler),
                        Linkify.ALL);
                final String descStr = descSpan.toString().trim();
                customView.findViewById(R.id.trackerApprovalDes)
                        .setVisibility(View.VISIBLE);
                ((TextView) customView.findViewById(R.id.trackerApprovalDes))
                        .setText(descSpan.subSequence(0, descStr.length()));
                customView.findViewById(R.id.trackerApprovalTitle).setVisibility(View.GONE);
            }
            final Chip statusPill = (Chip) customView.findViewById(R.id.statusChip);
            final String status = Utility.isServerVersion15_2(contextRef.get())
                    ? feedActions.getApprovalInfo().getProcessStatus()
                    : feedActions.getStatus();
            int pillColor, statusTxtColor;
            String statusTxt;
            // Status is compared case-insensitively; approved and cancelled get their own colors
            // and labels.
            if (status.equalsIgnoreCase("requested")
                    || status.equalsIgnoreCase("pending")) {
                pillColor = ContextCompat.getColor(activityRef.get(), R.color.pending_approval);
                statusTxt = activityRef.get().getString(R.string.pending);
                statusTxtColor = R.color.pending_approval;
            } else if (status.equalsIgnoreCase("approved")) {
                pillColor = ContextCompat.getColor(activityRef.get(), R.color.approved_approval);
                statusTxt = activityRef.get().getString(R.string.approved);
                statusTxtColor = R.color.approved_approval;
            } else if (status.equalsIgnoreCase("cancelled")) {
                pillColor = ContextCompat.getColor(activityRef.get(), R.color.cancelled_approval);
                statusTxt = activityRef.get().getString(R.string.cancelled_txt);
                statusTxtColor = R.color.cancelled_approval;
            } else {
                pillColor = ContextCompat.getColor(activityRef.get(), R.color.decline_approval);
                statusTxt = activityRef.get().getString(R.string.str_decline);
                statusTxtColor = R.color.decline_approval;
            }
            statusPill.setChipStrokeColorResource(statusTxtColor);
            customView.findViewById(R.id.trackerApprovalStatus).setBackgroundColor(pillColor);
            customView.findViewById(R.id.trackerMsg).setVisibility(View.GONE);
            customView.findViewById(R.id.trackerApprovalTitleLayout)
                    .setVisibility(View.VISIBLE);
            statusPill.setText(statusTxt);
            statusPill.setTextColor(pillColor);
        } else if (feed.subCategory != null && (feed.subCategory.equals("F")
                || feed.subCategory.equals("M"))) {
            // F and M subcategories without actions show the tracker message with trailing
            // whitespace cut and hide the title row.
            final TextView trackerMsg = (TextView) customView.findViewById(R.id.trackerMsg);
            final Spanned msgSpan = KUtility.INSTANCE.fromHtml(
                    Utility.encodeArrowTags(feed.feedMessage));
            trackerMsg.setText(msgSpan.subSequence(0, msgSpan.toString().trim().length()));
            trackerMsg.setVisibility(View.VISIBLE);
            customView.findViewById(R.id.trackerApprovalTitleLayout).setVisibility(View.GONE);
        } else if (customView != null) {
            customView.setVisibility(View.GONE);
        }
    }

    /**
     * Link movement method that reacts to CustomSpan instead of ClickableSpan: a press selects the
     * span's text and a release calls its onClick. One shared instance is created on first use.
     */
    public static class ClickableMovementMethod extends LinkMovementMethod 
    {
        private static ClickableMovementMethod sInstance;

        public static ClickableMovementMethod getInstance()
        {
            if (sInstance == null)
                sInstance = new ClickableMovementMethod();

            return sInstance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
        {
            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN)
            {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // The touch point is turned into text coordinates by removing padding and adding
                // scroll, then into a line and a character offset.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                CustomSpan[] link = buffer.getSpans(off, off, CustomSpan.class);

                if (link.length != 0)
                {
                    if (action == MotionEvent.ACTION_UP)
                        link[0].onClick(widget);
                    else
                        Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    
                    // A touch on a span is consumed; elsewhere the selection is removed and the
                    // touch is left to others.
                    return true;
                }
                else
                    Selection.removeSelection(buffer);
            }

            return false;
        }
    }
    
    /**
     * Holder for feeds with a previewed comment. As a ToroPlayer it lets the list's player
     * container run the videos inside its attachment gallery, which is itself a Container.
     */
    class FeedViewHolder extends RecyclerView.ViewHolder  implements ToroPlayer{
        View swipeContentView;
        ImageView visibilityImage1, activityImage;
        LinearLayout cardViewContainer, commentViewLayout,integrationFeedLayout, senderLayout,likeCountLayout,commentCountLayout ,likeLayout,translationLayout,commentTranslationLayout,integrationCommentLayout,teamPostLayout,commentLayout
                ,quizDescLayout,quizTypeLayout;
        RelativeLayout feedAttachmentsLayout,reactionLayout,quizImageLayout,quizPlayersLayout;
        private RelativeLayout attachmentsLayout;
        View unreadImage,markAsReadLayout,copyLinkLayout,moreActionLayout,pinItLayout;
        ImageView pinnedImage, likeImage, commentsImage ;
        ProgressBar webLoadingIndicator;
        TextView senderText, feedText,likeText ,feedTime, timeText,markAsReadText,feedCommentText
                ,tileText,postText,quizCommentText,quizQuestionCountText,quizActionButton;
        private TextView likeCountText, commentCountText, titleText;
        private TextView viewPostButton;
        SimpleDraweeView badgeImage, postPreviewImage,feedProfileImage;
        private SimpleDraweeView profileImage;
        private SimpleDraweeView gifImage;
        SimpleDraweeView gifCommentImage;
        private LinearLayout awardPreviewLayout;
        View gifLayout,gifCommentLayout;
        CustomWebView webView;
        ImageView visibilityImage2;
        ChipGroup hashtagsLayout;
        LinearLayout pinItButtonParent,viewPostLayout;
        Container playerContainer;
        private int playbackWindow = 0;
        @SuppressLint({"ClickableViewAccessibility", "CutPasteId"})
        FeedViewHolder(View view){
            super(view);
            ((SwipeMenuLayout) view).shouldResizeMenu = true;
            swipeContentView = view.findViewById(R.id.smContentView);
            visibilityImage1 = view.findViewById(R.id.feed_vis_img_1);
            cardViewContainer = view.findViewById(R.id.card_view_container);
            commentViewLayout = view.findViewById(R.id.comment_view_layout);
            senderText =  view.findViewById(R.id.feed_sender);
            senderLayout =  view.findViewById(R.id.feed_sender_layout);
            activityImage =  view.findViewById(R.id.activity_img);
            badgeImage = view.findViewById(R.id.badge_img);
            gifImage = view.findViewById(R.id.gifImage);
            gifCommentImage = view.findViewById(R.id.gifImageComment);
            gifLayout = view.findViewById(R.id.gif_layout);
            gifCommentLayout = view.findViewById(R.id.gif_layout_Comment);
            feedText =  view.findViewById(R.id.feed_txt);
            feedTime = view.findViewById(R.id.feed_time);
            integrationFeedLayout = view.findViewById(R.id.integration_feed_layout);
            unreadImage = view.findViewById(R.id.unread_img);
            pinnedImage = view.findViewById(R.id.pinned_img);
            attachmentsLayout = view.findViewById(R.id.attachments_layout);
            feedAttachmentsLayout = view.findViewById(R.id.feed_attachments_layout);
            likeLayout = view.findViewById(R.id.like_layout);
            likeText = view.findViewById(R.id.like_txt);
            commentLayout = view.findViewById(R.id.comment_layout);
            likeCountLayout =  view.findViewById(R.id.like_count_layout);
            likeImage= view.findViewById(R.id.like_img);
            likeCountText = view.findViewById(R.id.like_txt_count);
            commentCountLayout = view.findViewById(R.id.comment_count_layout);
            commentsImage =  view.findViewById(R.id.comments_img);
            commentCountText = view.findViewById(R.id.comment_txt_count);
            reactionLayout = view.findViewById(R.id.feed_status_reaction_layout);
            profileImage = view.findViewById(R.id.profile_img);
            titleText =  view.findViewById(R.id.title_txt);
            timeText = view.findViewById(R.id.time_txt);
            feedCommentText =  view.findViewById(R.id.feed_comment_txt);
            webView = view.findViewById(R.id.feed_web_view);
            // The web view for HTML comments gets the activity and a transparent background so the
            // row color shows through.
            webView.setActivity(activityRef.get());
            webView.setBackgroundColor(0x00000000);
            webLoadingIndicator = view.findViewById(R.id.web_feed_loading_indicator);
            visibilityImage2 =  view.findViewById(R.id.feed_vis_img_2);
            markAsReadLayout = view.findViewById(R.id.mark_as_read);
            markAsReadText = view.findViewById(R.id.mark_as_read_text);
            copyLinkLayout = view.findViewById(R.id.copy_link);
            pinItLayout = view.findViewById(R.id.pin_it);
            moreActionLayout =  view.findViewById(R.id.more_action);
            quizTypeLayout = view.findViewById(R.id.quiz_type_layout);
            quizImageLayout =  view.findViewById(R.id.quiz_img_layout);
            quizQuestionCountText = view.findViewById(R.id.quiz_question_count_view);
            quizActionButton =  view.findViewById(R.id.quiz_action_button);
            quizCommentText = view.findViewById(R.id.quiz_feed_comment_text);
            quizPlayersLayout =  view.findViewById(R.id.quiz_players_layout);
            quizDescLayout = view.findViewById(R.id.quiz_desc_layout);
            // The attachments layout must contain the gallery container, since it is cast to a
            // Toro Container.
            View playerMRContainer = attachmentsLayout.findViewById(R.id.attachment_gallery_with_img_repository);
            playerContainer = (Container) playerMRContainer;
            teamPostLayout = view.findViewById(R.id.cc_team_post_layout);
            awardPreviewLayout = view.findViewById(R.id.award_preview_layout);
            feedProfileImage = view.findViewById(R.id.feed_profile_img);
            pinItButtonParent = view.findViewById(R.id.pin_it_btn_parent_layout);
            viewPostLayout = view.findViewById(R.id.view_post_layout);
            viewPostButton = view.findViewById(R.id.view_post_btn);
            postPreviewImage = view.findViewById(R.id.postPreviewImage);
            tileText =  view.findViewById(R.id.tileTextView);
            postText = view.findViewById(R.id.postText);
            hashtagsLayout = view.findViewById(R.id.hashtags_layout);
            translationLayout = view.findViewById(R.id.translation_layout);
            commentTranslationLayout = view.findViewById(R.id.comment_translation_layout);
            integrationCommentLayout = view.findViewById(R.id.integration_comment_layout);

            // The context menu listener set here is what the long-press handler's false return
            // leads to.
            view.setOnCreateContextMenuListener(contextMenuListener);

            // Set feed Translation Layout Theme
            TextView icon =  translationLayout.findViewById(R.id.translation_icon);
            icon.setTextColor(contextRef.get().getResources().getColor(R.color.home_text_color));
            TextView txt =  translationLayout.findViewById(R.id.translation_txt);
            txt.setTextColor(contextRef.get().getResources().getColor(R.color.home_text_color));
            MAThemeUtil.INSTANCE.setProgressBarColor(translationLayout.findViewById(R.id.translation_action_progress));

            // Set feed comment Translation Layout Theme
            icon =  commentTranslationLayout.findViewById(R.id.comment_translation_icon);
            icon.setTextColor(contextRef.get().getResources().getColor(R.color.home_text_color));
            txt =  commentTranslationLayout.findViewById(R.id.comment_translation_txt);
            txt.setTextColor(contextRef.get().getResources().getColor(R.color.home_text_color));
            MAThemeUtil.INSTANCE.setProgressBarColor(commentTranslationLayout.findViewById(R.id.comment_translation_action_progress));
        }

        @NonNull
        @Override
        public PlaybackInfo getCurrentPlaybackInfo() {
            // Collects child playback states from the nested gallery: playing children report live
            // info, others their saved info, and the first playing child becomes the resume
            // window. With no saved children a fresh PlaybackInfo is returned.
            Collection<Integer> keySet = playerContainer.getSavedPlayerOrders();
            if (keySet.isEmpty()) {
                return new PlaybackInfo();
            }
            SparseArray<PlaybackInfo> children = new SparseArray<>();
            Utility.ExtraPlaybackInfo result = new Utility.ExtraPlaybackInfo(children);
            List<ToroPlayer> resetPlayers = playerContainer.filterBy(Container.Filter.PLAYING);
            for (ToroPlayer player : resetPlayers) {
                children.put(player.getPlayerOrder(), player.getCurrentPlaybackInfo());
                keySet.remove(player.getPlayerOrder());
            }
            for (Integer key : keySet) {
                children.put(key, playerContainer.getPlaybackInfo(key));
            }
            if (resetPlayers.size() >= 1) {
                result.setResumeWindow(resetPlayers.get(0).getPlayerOrder());
            }
            return result;
        }

        @Override
        public int getPlayerOrder() {
            // The player order is the adapter position, matching the CacheManager keys above.
            return getAdapterPosition();
        }

        @NonNull
        @Override
        public View getPlayerView() {
            return playerContainer;
        }

        @Override
        public void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo) {
            Log.i("", "initialize: " + playbackInfo);
            if (playbackInfo instanceof Utility.ExtraPlaybackInfo) {
                final SparseArray<PlaybackInfo> children = ((Utility.ExtraPlaybackInfo) playbackInfo).actualInfo;
                if (children != null) {
                    for (int i = 0; i < children.size(); i++) {
                        int index = children.keyAt(i);
                        playerContainer.savePlaybackInfo(index, children.get(index));
                    }
                }
                playbackWindow = playbackInfo.getResumeWindow();
            }
            playerContainer.setPlayerSelector(PlayerSelector.BY_AREA);
        }

        @Override
        public boolean isPlaying() {
            return playerContainer.filterBy(Container.Filter.PLAYING).size() > 0;
        }

        @Override
        public void pause() {
            // pause the players
            playerContainer.setPlayerSelector(PlayerSelector.NONE);
        }

        @Override
        public void play() {
            // Scrolls the gallery back to the saved child before letting it play.
            playerContainer.scrollToPosition(playbackWindow);
            // resume play
            playerContainer.setPlayerSelector(PlayerSelector.DEFAULT);
        }

        @Override
        public void release() {
            // stop and release the player
            playerContainer.setPlayerSelector(PlayerSelector.NONE);
            // Playing children save their position and pause before every managed player is
            // released.
            for (ToroPlayer player : playerContainer.filterBy(Container.Filter.MANAGING)) {
                if (player.isPlaying()) {
                    playerContainer.savePlaybackInfo(player.getPlayerOrder(), player.getCurrentPlaybackInfo());
                    player.pause();
                }
                player.release();
            }
        }

        @Override
        public boolean wantsToPlay() {
            // Plays only when at least 85 percent of the container's area is on screen. Example: a
            // 1000 by 500 container with 1000 by 450 visible gives 0.9 and plays; 1000 by 400
            // gives 0.8 and does not.
            Rect drawRect = new Rect();
            // get the drawRect coordination of ourselves
            boolean isPointVisible = playerContainer.getGlobalVisibleRect(drawRect, new Point());
            if (!isPointVisible) return false;

            Rect elementRect = new Rect();
            playerContainer.getDrawingRect(elementRect);

            final int totalElementArea = elementRect.width() * elementRect.height();
            float areaRate = totalElementArea <= 0
                    ? 0 : (drawRect.width() * drawRect.height()) / (float) totalElementArea;
            return areaRate >= 0.85;
        }
    }

    /**
     * A colored span that ClickableMovementMethod can find under a touch and send a click to.
     */
    public abstract static class CustomSpan extends ForegroundColorSpan {
        CustomSpan(int color, TranslateResultCallback activityRef) {
            super(color);
        }

        protected abstract void onClick(View widget);
    }

    /**
     * Returns null for NO_POSITION and for positions past the last feed, such as the footer.
     */
    private Object getItem(int index){
        if (index != RecyclerView.NO_POSITION && index < feeds.size())
            return feeds.get(index);
        return null;
    }

    /**
     * No range check: the footer position or any other index past the list throws.
     */
    public Feed getItemByPosition(int index){
        return feeds.get(index);
    }

    @Override
    public int getItemCount() {
        // Example: 10 feeds with the footer give 11 rows; without it, 10.
        if(this.hasItems)
            return feeds != null ? 1 + feeds.size() : 1;
        else
            return feeds != null ? feeds.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is type 2 at index feeds.size() while it is enabled.
        super.getItemViewType(position);
        // when it is last element show footer view
        if (hasItems && feeds.size() == position)
            return 2;
        if(getItem(position) instanceof Feed){
            Feed feed=(Feed)getItem(position);

            //if feed have additional view: its previewed comment, unless that is a poll's vote with no text of its own
            if(feed.viewProperty.showCommentView && (feed.comments!=null && !feed.comments.isEmpty())) {
                // The previewed comment is the first for NTO and the last otherwise. Type 3 unless
                // that comment is a bare poll vote: it needs no option id, or message text, or
                // attachments. Example: option '2', blank message, no attachments gives type 1.
                Comment previewed = Engage.commentsOrder.equalsIgnoreCase("NTO") ? feed.comments.get(0) : feed.comments.get(feed.comments.size() - 1);
                if (previewed.optionID == null || previewed.optionID.isEmpty() || !previewed.message.trim().isEmpty() || !previewed.attachments.isEmpty())
                    return 3;
            }
        }
        // otherwise show list view
        return 1;
    }

    @Override
    public @NonNull
    Object getKeyForOrder(int order) {
        // Order and key are the same Integer, so saved playback states follow adapter positions.
        return order;
    }

    @Override
    public @Nullable
    Integer getOrderForKey(@NonNull Object key) {
        return key instanceof Integer ? (Integer) key : null;
    }

    public int getPositionByID(String id) {
        // Linear search by id; -1 when no feed matches.
        for (int i = 0; i < feeds.size(); i++) {
            boolean equalTo = feeds.get(i).id.equals(id);
            if (equalTo) {
                return i;
            }
        }
        return -1;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // return footer item when view type is footer
        if (viewType == 2) {
            return new FooterViewHolder(LayoutInflater.from(contextRef.get()).inflate(R.layout.old_feeds_footer_layout, parent, false),null);
        }
        // return feed item with comments when view type is comment view
        else if (viewType == 3) {
            return new FeedViewHolder(LayoutInflater.from(contextRef.get()).inflate(R.layout.feeds_with_comment_item_basic, parent, false));
        }
        // otherwise return basic feed item
        return new FeedItemViewHolder(LayoutInflater.from(contextRef.get()).inflate(R.layout.feeds_item_basic, parent, false));
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Focus goes to the attachments layout when a row appears.
        if (holder instanceof FeedItemViewHolder)
            ((FeedItemViewHolder)holder).attachmentsLayout.requestFocus();
        else if (holder instanceof FeedViewHolder)
            ((FeedViewHolder)holder).attachmentsLayout.requestFocus();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Any row leaving the window detaches the shared snap helper from whatever list it was on.
        Utility.snapHelper.attachToRecyclerView(null);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Non-footer rows reset their container height to MATCH_PARENT before reuse, since image
        // binds may have changed it.
        if (holder.getItemViewType() != 2) {
            holder.itemView.findViewById(R.id.container).getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (holder.itemView.findViewById(R.id.feed_txt) != null) {
            holder.itemView.findViewById(R.id.feed_txt).invalidate();
        }
        super.onViewRecycled(holder);
    }

    public void setChartValueSelectedListener(OnChartValueSelectedListener pListener) {
        this.chartValueListener = pListener;
    }

    /**
     * Replaces the contents. An empty list hides the footer, but a non-empty one does not turn it
     * back on. The clear is announced before the new items are added, so the caller has to notify
     * again afterwards.
     */
    public void setFeedList(ArrayList<Feed> list) {
        if(list.size() == 0)
            this.hasItems = false;
        if(feeds != null) {
            feeds.clear();
            notifyDataSetChanged();
        } else
            feeds = new ArrayList<>();
        feeds.addAll(list);
    }

    /**
     * Only sets the flag; the caller has to notify for the footer row to appear or go.
     */
    public void setFooter(boolean showFooter) {
        this.hasItems = showFooter;
    }

    /**
     * Turns on the reload text for the footer.
     */
    public void setFooterError(){
        this.footerError = true;
    }

    /**
     * Writes the paging latch: false allows the next footer bind to call onLoadMore.
     */
    public void setIsLoading(boolean isLoading){
        this.isEmpty = isLoading;
    }

    /**
     * True stops automatic paging in favor of the search prompt.
     */
    public void setIsSearchView(boolean canFetchOlder){
        this.canFetchOlder = canFetchOlder;
    }

    /**
     * Value 8 blanks the search prompt in the footer.
     */
    public void setSearchViewVisibility(int searchState){
        this.searchState = searchState;
    }

    /**
     * Holder for plain feed rows; its attachment gallery is the Toro Container used for playback.
     */
    class FeedItemViewHolder extends RecyclerView.ViewHolder implements ToroPlayer {

        View swipeContentView;
        ImageView visibilityImage1;
        LinearLayout cardViewContainer;
        LinearLayout feedInnerLayout;
        private SimpleDraweeView profileImage;
        private TextView titleText;
        TextView feedTime;
        SimpleDraweeView badgeImage;
        LinearLayout wallFeedLayout;
        ImageView activityImage;
        private SimpleDraweeView gifImage;
        View gifLayout;
        TextView feedText;
        View markAsRead;
        TextView markAsReadText;
        View copyLink;
        View pinIt;
        View moreAction;
        View unreadImage;
        ImageView feedDeleteIcon;
        ImageView pinnedImage;
        protected RelativeLayout attachmentsLayout;
        LinearLayout cardLayout;
        LinearLayout likeLayout;
        TextView likeText;
        LinearLayout commentLayout;
        LinearLayout translationLayout;
        LinearLayout likeCountLayout;
        ImageView likeImage;
        private TextView likeCountText;
        LinearLayout commentCountLayout;
        ImageView commentsImage;
        private TextView commentCountText;
        RelativeLayout statusReactionLayout;
        RelativeLayout retryLayout;
        ImageView visibilityImage2;
        View eventOptionLayout;
        View eventDetailLayout;
        LinearLayout integrationFeedLayout;
        RelativeLayout milestoneDueDateLayout;
        RelativeLayout milestoneStatusLayout;
        TextView statusLabel;
        TextView statusText;
        TextView dueDateLabel;
        TextView dueDateText;
        LinearLayout pollLayout;
        TextView voteCloseTimeView;
        LinearLayout viewPostLayout;
        private TextView viewPostButton;
        LinearLayout awardPreviewLayout;
        LinearLayout pinItButtonParentLayout;
        SimpleDraweeView postPreviewImage;
        TextView tileText, postText;
        ChipGroup hashtagsLayout;
        LinearLayout ccTeamPostLayout;
        LinearLayout quizTypeLayout;
        RelativeLayout quizImageLayout;
        TextView quizQuestionCountView;
        TextView quizActionButton;
        RelativeLayout quizPlayersLayout;
        LinearLayout quizDescLayout;
        Container attachmentsGallery;
        private int playPosition = 0;
        FeedItemViewHolder(View v) {
            super(v);

            ((SwipeMenuLayout)v).shouldResizeMenu = true;

            swipeContentView = v.findViewById(R.id.smContentView);

            visibilityImage1 = v.findViewById(R.id.feed_vis_img_1);
            cardViewContainer = v.findViewById(R.id.card_view_container);
            feedInnerLayout = v.findViewById(R.id.feed_inner_layout);
            profileImage = v.findViewById(R.id.profile_img);
            gifImage = v.findViewById(R.id. gifImage);
            gifLayout = v.findViewById(R.id.gif_layout);
            titleText = v.findViewById(R.id.title_txt);
            feedTime = v.findViewById(R.id.feed_time_txt);
            wallFeedLayout = v.findViewById(R.id.wall_feed_layout);
            activityImage = v.findViewById(R.id.activity_img);
            badgeImage = v.findViewById(R.id.badge_img);
            feedText = v.findViewById(R.id.feed_txt);
            unreadImage = v.findViewById(R.id.unread_img);
            feedDeleteIcon = v.findViewById(R.id.feed_delete_icon);
            pinnedImage = v.findViewById(R.id.pinned_img);
            attachmentsLayout = v.findViewById(R.id.attachments_layout);
            // cardLayout and cardViewContainer are the same view, so a background set through
            // either replaces the other's.
            cardLayout = cardViewContainer;
            likeLayout = v.findViewById(R.id.like_layout);
            likeText = v.findViewById(R.id.like_txt);
            commentLayout = v.findViewById(R.id.comment_layout);
            likeCountLayout = v.findViewById(R.id.like_count_layout);
            likeImage = v.findViewById(R.id.like_img);
            likeCountText = v.findViewById(R.id.like_txt_count);
            commentCountLayout = v.findViewById(R.id.comment_count_layout);
            commentsImage = v.findViewById(R.id.comments_img);
            commentCountText = v.findViewById(R.id.comment_txt_count);
            statusReactionLayout = v.findViewById(R.id.feed_status_reaction_layout);
            retryLayout = v.findViewById(R.id.feed_retry_layout);
            visibilityImage2 = v.findViewById(R.id.feed_vis_img_2);
            eventOptionLayout = v.findViewById(R.id.event_option_layout);
            eventDetailLayout = v.findViewById(R.id.event_detail_layout);
            integrationFeedLayout = v.findViewById(R.id.integration_feed_layout);
            milestoneDueDateLayout = v.findViewById(R.id.milestone_due_date_layout);
            milestoneStatusLayout = v.findViewById(R.id.milestone_status_layout);
            statusLabel = v.findViewById(R.id.status_label);
            statusText = v.findViewById(R.id.status_txt);
            dueDateLabel = v.findViewById(R.id.due_date_label);
            dueDateText = v.findViewById(R.id.due_date_txt);
            pollLayout = v.findViewById(R.id.poll_layout);
            voteCloseTimeView = v.findViewById(R.id.vote_close_time_view);
            viewPostLayout = v.findViewById(R.id.view_post_layout);
            viewPostButton = v.findViewById(R.id.view_post_btn);
            ccTeamPostLayout = v.findViewById(R.id.cc_team_post_layout);

            markAsRead = v.findViewById(R.id.mark_as_read);
            markAsReadText = v.findViewById(R.id.mark_as_read_text);
            copyLink = v.findViewById(R.id.copy_link);
            pinIt = v.findViewById(R.id.pin_it);
            moreAction = v.findViewById(R.id.more_action);

            quizTypeLayout = v.findViewById(R.id.quiz_type_layout);
            quizImageLayout = v.findViewById(R.id.quiz_img_layout);
            quizQuestionCountView = v.findViewById(R.id.quiz_question_count_view);
            quizActionButton = v.findViewById(R.id.quiz_action_button);
            quizPlayersLayout = v.findViewById(R.id.quiz_players_layout);
            quizDescLayout = v.findViewById(R.id.quiz_desc_layout);
            // The gallery is looked up inside the attachments layout and must be a Container.
            attachmentsGallery = attachmentsLayout.findViewById(R.id.attachment_gallery_with_img_repository);
            awardPreviewLayout = v.findViewById(R.id.award_preview_layout);
            pinItButtonParentLayout = v.findViewById(R.id.pin_it_btn_parent_layout);
            postPreviewImage = v.findViewById(R.id.postPreviewImage);
            tileText = v.findViewById(R.id.tileTextView);
            postText = v.findViewById(R.id.postText);
            hashtagsLayout = v.findViewById(R.id.hashtags_layout);
            translationLayout = v.findViewById(R.id.translation_layout);
            v.setOnCreateContextMenuListener(contextMenuListener);

            v.setOnCreateContextMenuListener(contextMenuListener);

            TextView translationIcon = translationLayout.findViewById(R.id.translation_icon);
            translationIcon.setTextColor(contextRef.get().getResources().getColor(R.color.home_text_color));
            TextView translationTextView = translationLayout.findViewById(R.id.translation_txt);
            translationTextView.setTextColor(contextRef.get().getResources().getColor(R.color.home_text_color));
            MAThemeUtil.INSTANCE.setProgressBarColor(translationLayout.findViewById(R.id.translation_action_progress));

        }

        @NonNull
        @Override
        public PlaybackInfo getCurrentPlaybackInfo() {
            // Same playback bundling as the comment-row holder: live info for playing children,
            // saved info for the rest, and the first playing child as resume window.
            Collection<Integer> orders = attachmentsGallery.getSavedPlayerOrders();
            if (orders.isEmpty()) {
                return new PlaybackInfo();
            }
            SparseArray<PlaybackInfo> actualInfo = new SparseArray<>();
            Utility.ExtraPlaybackInfo allInfo = new Utility.ExtraPlaybackInfo(actualInfo);
            List<ToroPlayer> invisiblePlayer = attachmentsGallery.filterBy(Container.Filter.PLAYING);

            for (ToroPlayer player : invisiblePlayer) {
                int order = player.getPlayerOrder();
                actualInfo.put(order, player.getCurrentPlaybackInfo());
                orders.remove(order);
            }

            for (int order : orders) {
                actualInfo.put(order, attachmentsGallery.getPlaybackInfo(order));
            }

            if (invisiblePlayer.size() >= 1) {
                allInfo.setResumeWindow(invisiblePlayer.get(0).getPlayerOrder());
            }

            return allInfo;
        }



        @Override
        public int getPlayerOrder() {
            // The player order is the adapter position.
            return getAdapterPosition();
        }

        @NonNull
        @Override
        public View getPlayerView() {
            return attachmentsGallery;
        }

        @Override
        public void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo) {
            Log.i("", "initialize: " +playbackInfo);
            // Restores saved child states and the resume window, then lets the gallery pick
            // players by visible area.
            if (playbackInfo instanceof Utility.ExtraPlaybackInfo) {
                SparseArray<PlaybackInfo> actualInfo = ((Utility.ExtraPlaybackInfo) playbackInfo).actualInfo;
                if (actualInfo != null) {
                    for (int i = 0; i < actualInfo.size(); i++) {
                        int order = actualInfo.keyAt(i);
                        attachmentsGallery.savePlaybackInfo(order, actualInfo.get(order));
                    }
                }

                playPosition = playbackInfo.getResumeWindow();
            }

            attachmentsGallery.setPlayerSelector(PlayerSelector.BY_AREA);

        }

        @Override
        public boolean isPlaying() {
            List<ToroPlayer> visiblePlayers = attachmentsGallery.filterBy(Container.Filter.PLAYING);
            return visiblePlayers.size()>0;

        }

        @Override
        public void pause() {
            attachmentsGallery.setPlayerSelector(PlayerSelector.NONE);
        }

        @Override
        public void play() {
            // Scrolls to the saved child before playing again.
            attachmentsGallery.scrollToPosition(playPosition);
            attachmentsGallery.setPlayerSelector(PlayerSelector.DEFAULT);

        }

        @Override
        public void release() {
            // Playing children save their position and pause before each managed player is
            // released.
            attachmentsGallery.setPlayerSelector(PlayerSelector.NONE);
            List<ToroPlayer> managedPlayers = attachmentsGallery.filterBy(Container.Filter.MANAGING);
            for (ToroPlayer player : managedPlayers) {
                if (player.isPlaying()) {
                    attachmentsGallery.savePlaybackInfo(player.getPlayerOrder(), player.getCurrentPlaybackInfo());
                    player.pause();
                }
                player.release();
            }
        }

        @Override
        public boolean wantsToPlay() {
            // Same 85 percent visible-area rule as the comment-row holder; a zero-sized gallery
            // never wants to play.
            Rect videoRect = new Rect();
            boolean visible = attachmentsGallery.getGlobalVisibleRect(videoRect, new Point());
            if (!visible) return false;
            Rect drawRect = new Rect();
            attachmentsGallery.getDrawingRect(drawRect);
            int drawArea = drawRect.width() * drawRect.height();
            float visibleAreaPercentage = 0;
            if (drawArea > 0) {
                int visibleArea = videoRect.height() * videoRect.width();
                visibleAreaPercentage = visibleArea / (float) drawArea;
            }
            return visibleAreaPercentage >= 0.85;
        }
    }

}
