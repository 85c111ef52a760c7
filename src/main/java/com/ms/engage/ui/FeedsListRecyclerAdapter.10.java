package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.Feed;
import com.ms.engage.R;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomWebView;
import com.ms.engage.widget.piechart.OnChartValueSelectedListener;
import com.ms.engage.widget.recycler.SwipeMenuLayout;

import im.ene.toro.CacheManager;
import im.ene.toro.PlayerSelector;
import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressLint("InflateParams")
public class FeedsListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CacheManager{

    private ArrayList<Feed> feeds;
    Handler handler;

    private SoftReference<Context> contextRef;
    private WeakReference<Activity> activityRef;
    private View.OnCreateContextMenuListener contextMenuListener;
    private boolean hasItems;
    private boolean isEmpty;
    private boolean footerError;
    private boolean canFetchOlder;
    private int searchState;
    private String searchQuery = "";
    private OnChartValueSelectedListener chartValueListener;

    public static class ClickableMovementMethod extends LinkMovementMethod 
    {
        private static ClickableMovementMethod sInstance;

        public static ClickableMovementMethod getInstance()
        {
            // Lazily created single shared instance, with no synchronization.
            if (sInstance == null)
                sInstance = new ClickableMovementMethod();

            return sInstance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
        {
            int action = event.getAction();

            // Only press and release are handled. Any other action, or a touch outside a
            // CustomSpan, returns false and clears the selection.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN)
            {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Convert the touch point to layout coordinates: remove padding, then add scroll,
                // so the offset matches the character under the finger.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // Only CustomSpan subclasses react. Other clickable spans are not handled here
                // because the parent's onTouchEvent is never called. When spans overlap, the first
                // one found wins.
                CustomSpan[] link = buffer.getSpans(off, off, CustomSpan.class);

                if (link.length != 0)
                {
                    // A press highlights the span's range and a release fires its click. Both
                    // consume the event.
                    if (action == MotionEvent.ACTION_UP)
                        link[0].onClick(widget);
                    else
                        Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    
                    return true;
                }
                else
                    Selection.removeSelection(buffer);
            }

            return false;
        }
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder{
        View footerLayout;
        TextView footerText;
        ProgressBar footerProgressBar;
        FooterViewHolder(View inflate, TranslateResultCallback activityRef) {
            super(inflate);

            footerLayout = inflate.findViewById(R.id.old_feeds_list_layout_id);
            footerText = inflate.findViewById(R.id.old_feeds_id);

            footerProgressBar = inflate.findViewById(R.id.old_feeds_footer_progressbar);

            MAThemeUtil.INSTANCE.setTextViewThemeColor(footerText);
            MAThemeUtil.INSTANCE.setProgressBarColor(footerProgressBar);
        }
    }
    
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
            // Both contextRef and activityRef must still be held when holders are created. They
            // are read directly here and below.
            webView.setActivity(activityRef.get());
            // Fully transparent, so the card background shows through the web view.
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
            // The player container is looked up inside the attachments layout and must be a
            // Container.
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

            // Every feed holder shares the adapter's context menu listener, as set when the holder
            // is created.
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
            // With nothing saved there is no per-child state to report, so a plain PlaybackInfo is
            // returned instead of an ExtraPlaybackInfo.
            Collection<Integer> keySet = playerContainer.getSavedPlayerOrders();
            if (keySet.isEmpty()) {
                return new PlaybackInfo();
            }
            SparseArray<PlaybackInfo> children = new SparseArray<>();
            Utility.ExtraPlaybackInfo result = new Utility.ExtraPlaybackInfo(children);
            List<ToroPlayer> resetPlayers = playerContainer.filterBy(Container.Filter.PLAYING);
            // Players that are playing right now report live positions. Their orders are dropped
            // from keySet so the loop below never overwrites them with older saved values.
            for (ToroPlayer player : resetPlayers) {
                children.put(player.getPlayerOrder(), player.getCurrentPlaybackInfo());
                keySet.remove(player.getPlayerOrder());
            }
            for (Integer key : keySet) {
                children.put(key, playerContainer.getPlaybackInfo(key));
            }
            // The first playing child becomes the resume window, which play() scrolls back to
            // after initialize() restores it.
            if (resetPlayers.size() >= 1) {
                result.setResumeWindow(resetPlayers.get(0).getPlayerOrder());
            }
            return result;
        }

        @Override
        public int getPlayerOrder() {
            // The player order is the adapter position, so it shifts when items are inserted or
            // removed above.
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
            // Only ExtraPlaybackInfo carries per-child state. A plain or null PlaybackInfo leaves
            // the saved state and playbackWindow unchanged.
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
            // Selection by visible area is enabled only after the saved child state has been
            // restored.
            playerContainer.setPlayerSelector(PlayerSelector.BY_AREA);
        }

        @Override
        public boolean isPlaying() {
            // The holder counts as playing while any child in its container is playing.
            return playerContainer.filterBy(Container.Filter.PLAYING).size() > 0;
        }

        @Override
        public void pause() {
            // pause the players
            playerContainer.setPlayerSelector(PlayerSelector.NONE);
        }

        @Override
        public void play() {
            // Scroll to the saved window before enabling the selector, so the child chosen for
            // playback is the one that was playing.
            playerContainer.scrollToPosition(playbackWindow);
            // resume play
            playerContainer.setPlayerSelector(PlayerSelector.DEFAULT);
        }

        @Override
        public void release() {
            // stop and release the player
            playerContainer.setPlayerSelector(PlayerSelector.NONE);
            for (ToroPlayer player : playerContainer.filterBy(Container.Filter.MANAGING)) {
                // Only playing children have their position saved. Paused ones are released
                // without updating their stored info.
                if (player.isPlaying()) {
                    playerContainer.savePlaybackInfo(player.getPlayerOrder(), player.getCurrentPlaybackInfo());
                    player.pause();
                }
                player.release();
            }
        }

        @Override
        public boolean wantsToPlay() {
            Rect drawRect = new Rect();
            // get the drawRect coordination of ourselves
            boolean isPointVisible = playerContainer.getGlobalVisibleRect(drawRect, new Point());
            if (!isPointVisible) return false;

            Rect elementRect = new Rect();
            playerContainer.getDrawingRect(elementRect);

            final int totalElementArea = elementRect.width() * elementRect.height();
            // Zero-area guard: a container with no drawn size never plays. Otherwise at least 85%
            // of it must be on screen, e.g. 17000 visible pixels of a 100x200 (20000) rect gives
            // 0.85 and plays, 16900 does not.
            float areaRate = totalElementArea <= 0
                    ? 0 : (drawRect.width() * drawRect.height()) / (float) totalElementArea;
            return areaRate >= 0.85;
        }
    }

    private class BlankSpan extends CustomSpan {
        BlankSpan(TranslateResultCallback activityRef) {
            super(Color.BLACK, null);
        }

        /**
         * Clicking does nothing, but ClickableMovementMethod still matches it as a CustomSpan, so
         * a touch on it is consumed and highlighted.
         */
        @Override
        public void onClick(View view) {}
    }

    /**
     * Base type that ClickableMovementMethod looks for. The activityRef argument is not kept.
     */
    public abstract static class CustomSpan extends ForegroundColorSpan {
        CustomSpan(int color, TranslateResultCallback activityRef) {
            super(color);
        }

        protected abstract void onClick(View widget);
    }

    private Object getItem(int index){
        // Returns null for NO_POSITION and for any index at or past the end, including the footer
        // slot.
        if (index != RecyclerView.NO_POSITION && index < feeds.size())
            return feeds.get(index);
        return null;
    }

    public Feed getItemByPosition(int index){
        // No bounds check: the footer position or -1 throws instead of returning null.
        return feeds.get(index);
    }

    @Override
    public int getItemCount() {
        // When the footer is on, it takes one extra slot after the last feed, at position
        // feeds.size().
        if(this.hasItems)
            return feeds != null ? 1 + feeds.size() : 1;
        else
            return feeds != null ? feeds.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        // when it is last element show footer view
        if (hasItems && feeds.size() == position)
            return 2;
        if(getItem(position) instanceof Feed){
            Feed feed=(Feed)getItem(position);

            //if feed have additional view
            if(feed.viewProperty.showCommentView && (feed.comments!=null && !feed.comments.isEmpty()))
                return 3;
        }
        // otherwise show list view
        return 1;
    }

    @Override
    public @NonNull
    Object getKeyForOrder(int order) {
        return order;
    }

    @Override
    public @Nullable
    Integer getOrderForKey(@NonNull Object key) {
        return key instanceof Integer ? (Integer) key : null;
    }

    public int getPositionByID(String id) {
        for (int i = 0; i < feeds.size(); i++) {
            boolean equalTo = feeds.get(i).id.equals(id);
            if (equalTo) {
                return i;
            }
        }
        // Returns the first match, or -1 when no feed has this id.
        return -1;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // return footer item when view type is footer
        if (viewType == 2) {
            // Footer holders are given no callback.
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
        if (holder instanceof FeedItemViewHolder)
            ((FeedItemViewHolder)holder).attachmentsLayout.requestFocus();
        else if (holder instanceof FeedViewHolder)
            ((FeedViewHolder)holder).attachmentsLayout.requestFocus();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Every detach unhooks the shared snapHelper from whatever RecyclerView it was attached
        // to.
        Utility.snapHelper.attachToRecyclerView(null);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() != 2) {
            // Non-footer holders get their container height reset to MATCH_PARENT before reuse.
            holder.itemView.findViewById(R.id.container).getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (holder.itemView.findViewById(R.id.feed_txt) != null) {
            holder.itemView.findViewById(R.id.feed_txt).invalidate();
        }
        super.onViewRecycled(holder);
    }

    public void setChartValueSelectedListener(OnChartValueSelectedListener pListener) {
        this.chartValueListener = pListener;
    }

    public void setFeedList(ArrayList<Feed> list) {
        // An empty list turns the footer off. A non-empty list leaves the footer flag as setFooter
        // last left it.
        if(list.size() == 0)
            this.hasItems = false;
        // notifyDataSetChanged runs only when an old list existed, and it runs before the new
        // items are added.
        if(feeds != null) {
            feeds.clear();
            notifyDataSetChanged();
        } else
            feeds = new ArrayList<>();
        feeds.addAll(list);
    }

    public void setFooter(boolean showFooter) {
        this.hasItems = showFooter;
    }

    public void setFooterError(){
        this.footerError = true;
    }

    public void setIsLoading(boolean isLoading){
        this.isEmpty = isLoading;
    }

    public void setIsSearchView(boolean canFetchOlder){
        this.canFetchOlder = canFetchOlder;
    }

    public void setSearchViewVisibility(int searchState){
        this.searchState = searchState;
    }

}
