package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.R;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.recycler.SwipeMenuLayout;

import im.ene.toro.CacheManager;
import im.ene.toro.PlayerSelector;
import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.List;

@SuppressLint({"InflateParams"})
public class FeedsListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CacheManager {

    private SoftReference<Context> contextRef ;
    private View.OnCreateContextMenuListener contextMenuListener= null;
    private String searchQuery ="";

    // One feed row. Its whole attachment gallery acts as a single player toward the outer
    // container and drives the nested players itself.
    class FeedItemViewHolder extends RecyclerView.ViewHolder implements ToroPlayer {

        View swipeContentView;
        ImageView visibility_image1;
        LinearLayout cardViewContainer;
        LinearLayout feedInnerLayout;
        private SimpleDraweeView profile_pic_image;
        private TextView titleText;
        TextView feedTimeText;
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
        private TextView likeCountTxt;
        LinearLayout commentCountLayout;
        ImageView commentsImage;
        private TextView commentsCountTxt;
        RelativeLayout statusReactionLayout;
        RelativeLayout statusLayout;
        ImageView visibility_image2;
        View eventOptionLayout;
        View eventDetailLayout;
        LinearLayout integrationFeedLayout;
        RelativeLayout dueDateLayout;
        RelativeLayout projectLayout;
        TextView statusLabel;
        TextView statusTxt;
        TextView dueDateLabel;
        TextView dueDateTxt;
        LinearLayout pollLayout;
        TextView pollDurationLabel;
        LinearLayout viewPostLayout;
        private TextView viewPostBtn;
        LinearLayout awardPreviewLayout;
        LinearLayout pinItButtonParentLayout;
        SimpleDraweeView postPreviewImage;
        TextView tileTextView, postTextView;
        ChipGroup hashTagChipGroup;
        LinearLayout ccTeamPostLayout;
        LinearLayout quizTypeLayout;
        RelativeLayout quiz_img_layout;
        TextView quiz_question_count_view;
        TextView actionButton;
        RelativeLayout quizPlayerLayout;
        LinearLayout quiz_desc_layout;
        Container attachmentsGallery;
        private int playPosition = 0;
        FeedItemViewHolder(View v) {
            super(v);

            ((SwipeMenuLayout)v).shouldResizeMenu = true;

            swipeContentView = v.findViewById(R.id.smContentView);

            visibility_image1 = v.findViewById(R.id.feed_vis_img_1);
            cardViewContainer = v.findViewById(R.id.card_view_container);
            feedInnerLayout = v.findViewById(R.id.feed_inner_layout);
            profile_pic_image = v.findViewById(R.id.profile_img);
            gifImage = v.findViewById(R.id. gifImage);
            gifLayout = v.findViewById(R.id.gif_layout);
            titleText = v.findViewById(R.id.title_txt);
            feedTimeText = v.findViewById(R.id.feed_time_txt);
            wallFeedLayout = v.findViewById(R.id.wall_feed_layout);
            activityImage = v.findViewById(R.id.activity_img);
            badgeImage = v.findViewById(R.id.badge_img);
            feedText = v.findViewById(R.id.feed_txt);
            unreadImage = v.findViewById(R.id.unread_img);
            feedDeleteIcon = v.findViewById(R.id.feed_delete_icon);
            pinnedImage = v.findViewById(R.id.pinned_img);
            attachmentsLayout = v.findViewById(R.id.attachments_layout);
            cardLayout = cardViewContainer;
            likeLayout = v.findViewById(R.id.like_layout);
            likeText = v.findViewById(R.id.like_txt);
            commentLayout = v.findViewById(R.id.comment_layout);
            likeCountLayout = v.findViewById(R.id.like_count_layout);
            likeImage = v.findViewById(R.id.like_img);
            likeCountTxt = v.findViewById(R.id.like_txt_count);
            commentCountLayout = v.findViewById(R.id.comment_count_layout);
            commentsImage = v.findViewById(R.id.comments_img);
            commentsCountTxt = v.findViewById(R.id.comment_txt_count);
            statusReactionLayout = v.findViewById(R.id.feed_status_reaction_layout);
            statusLayout = v.findViewById(R.id.feed_retry_layout);
            visibility_image2 = v.findViewById(R.id.feed_vis_img_2);
            eventOptionLayout = v.findViewById(R.id.event_option_layout);
            eventDetailLayout = v.findViewById(R.id.event_detail_layout);
            integrationFeedLayout = v.findViewById(R.id.integration_feed_layout);
            dueDateLayout = v.findViewById(R.id.milestone_due_date_layout);
            projectLayout = v.findViewById(R.id.milestone_status_layout);
            statusLabel = v.findViewById(R.id.status_label);
            statusTxt = v.findViewById(R.id.status_txt);
            dueDateLabel = v.findViewById(R.id.due_date_label);
            dueDateTxt = v.findViewById(R.id.due_date_txt);
            pollLayout = v.findViewById(R.id.poll_layout);
            pollDurationLabel = v.findViewById(R.id.vote_close_time_view);
            viewPostLayout = v.findViewById(R.id.view_post_layout);
            viewPostBtn = v.findViewById(R.id.view_post_btn);
            ccTeamPostLayout = v.findViewById(R.id.cc_team_post_layout);

            markAsRead = v.findViewById(R.id.mark_as_read);
            markAsReadText = v.findViewById(R.id.mark_as_read_text);
            copyLink = v.findViewById(R.id.copy_link);
            pinIt = v.findViewById(R.id.pin_it);
            moreAction = v.findViewById(R.id.more_action);

            quizTypeLayout = v.findViewById(R.id.quiz_type_layout);
            quiz_img_layout = v.findViewById(R.id.quiz_img_layout);
            quiz_question_count_view = v.findViewById(R.id.quiz_question_count_view);
            actionButton = v.findViewById(R.id.quiz_action_button);
            quizPlayerLayout = v.findViewById(R.id.quiz_players_layout);
            quiz_desc_layout = v.findViewById(R.id.quiz_desc_layout);
            // The gallery is looked up under attachmentsLayout, so it has to be a descendant of
            // that layout.
            attachmentsGallery = attachmentsLayout.findViewById(R.id.attachment_gallery_with_img_repository);
            awardPreviewLayout = v.findViewById(R.id.award_preview_layout);
            pinItButtonParentLayout = v.findViewById(R.id.pin_it_btn_parent_layout);
            postPreviewImage = v.findViewById(R.id.postPreviewImage);
            tileTextView = v.findViewById(R.id.tileTextView);
            postTextView = v.findViewById(R.id.postText);
            hashTagChipGroup = v.findViewById(R.id.hashtags_layout);
            translationLayout = v.findViewById(R.id.translation_layout);
            // The listener is read when the holder is created, so a holder built before
            // contextMenuListener is set keeps null.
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
            Collection<Integer> orders = attachmentsGallery.getSavedPlayerOrders();
            // With nothing saved, a plain PlaybackInfo is returned. initialize() ignores it and
            // leaves playPosition as it is.
            if (orders.isEmpty()) {
                return new PlaybackInfo();
            }
            SparseArray<PlaybackInfo> actualInfo = new SparseArray<>();
            Utility.ExtraPlaybackInfo allInfo = new Utility.ExtraPlaybackInfo(actualInfo);
            List<ToroPlayer> invisiblePlayer = attachmentsGallery.filterBy(Container.Filter.PLAYING);

            // A playing player's live position takes precedence over any info saved earlier for
            // the same order.
            for (ToroPlayer player : invisiblePlayer) {
                int order = player.getPlayerOrder();
                actualInfo.put(order, player.getCurrentPlaybackInfo());
                // Collection has no remove-by-index, so this boxes the int and removes the order
                // by value. What is left is the set of saved orders with no playing player.
                orders.remove(order);
            }

            // Saved orders that had no playing player keep the info the gallery stored for them,
            // so paused videos keep their positions.
            for (int order : orders) {
                actualInfo.put(order, attachmentsGallery.getPlaybackInfo(order));
            }

            // The resume window is set only when some inner player was playing. It is the order of
            // the first one in the filter's list, which play() later scrolls back to.
            if (invisiblePlayer.size() >= 1) {
                allInfo.setResumeWindow(invisiblePlayer.get(0).getPlayerOrder());
            }

            return allInfo;
        }



        @Override
        public int getPlayerOrder() {
            // The row's adapter position doubles as the player order the outer container keys
            // playback info by.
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
            // Only the extended info carries per-video state. A plain PlaybackInfo skips the
            // restore and keeps the current playPosition.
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
            // Any playing video inside the gallery counts as the row playing.
            List<ToroPlayer> visiblePlayers = attachmentsGallery.filterBy(Container.Filter.PLAYING);
            return visiblePlayers.size()>0;

        }

        @Override
        public void pause() {
            // Setting no selector lets the gallery stop choosing players, which pauses the row
            // without releasing anything.
            attachmentsGallery.setPlayerSelector(PlayerSelector.NONE);
        }

        @Override
        public void play() {
            // Scrolling before switching the selector lets the selector start from the restored
            // video, not from wherever the gallery was left.
            attachmentsGallery.scrollToPosition(playPosition);
            attachmentsGallery.setPlayerSelector(PlayerSelector.DEFAULT);

        }

        @Override
        public void release() {
            // The selector goes to NONE first, so the gallery does not start another player while
            // this loop releases them.
            attachmentsGallery.setPlayerSelector(PlayerSelector.NONE);
            List<ToroPlayer> managedPlayers = attachmentsGallery.filterBy(Container.Filter.MANAGING);
            for (ToroPlayer player : managedPlayers) {
                // Position is saved before pause so that a later getCurrentPlaybackInfo or
                // initialize can resume each video where it stopped.
                if (player.isPlaying()) {
                    attachmentsGallery.savePlaybackInfo(player.getPlayerOrder(), player.getCurrentPlaybackInfo());
                    player.pause();
                }
                player.release();
            }
        }

        @Override
        public boolean wantsToPlay() {
            Rect videoRect = new Rect();
            boolean visible = attachmentsGallery.getGlobalVisibleRect(videoRect, new Point());
            // A gallery wholly off screen has no global visible rect and never wants to play.
            if (!visible) return false;
            Rect drawRect = new Rect();
            attachmentsGallery.getDrawingRect(drawRect);
            int drawArea = drawRect.width() * drawRect.height();
            float visibleAreaPercentage = 0;
            if (drawArea > 0) {
                int visibleArea = videoRect.height() * videoRect.width();
                visibleAreaPercentage = visibleArea / (float) drawArea;
            }
            // Plays only when at least 85% of the gallery is on screen. For a 1000x600 drawing
            // area (600000 px), 510 visible rows give 510000/600000 = 0.85 and play; 500 rows give
            // about 0.83 and do not. A zero-size drawing area leaves the ratio at 0, so it never
            // plays.
            return visibleAreaPercentage >= 0.85;
        }
    }
}
