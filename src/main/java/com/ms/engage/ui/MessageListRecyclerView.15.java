package com.ms.engage.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAMessagesTable;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;

/**
 * Adapter for a conversation's message list. It also listens for file downloads, file uploads and
 * image availability, and runs the countdown timers that delete self-destructing messages.
 */
public class MessageListRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier {

    /**
     * Shared by every adapter instance. Each new MessageDeleteTimer increments it to get a unique
     * timerId, so a row can tell its current timer from older ones.
     */
    public static int timerCounter;
    private boolean audioPaused;
    private boolean autoPlayEnabled;
    private int currentAudioIndex;
    MessageListAdapter.ActionListener actionListener;
    private LinearLayoutManager layoutManager;
    /**
     * Starts with capacity 1 and grows by 100 slots at a time rather than doubling.
     */
    protected Vector<MMessage> messageList = new Vector<>(1, 100);
    protected Context context;
    protected MConversation chat;
    EmptyRecyclerView recyclerView;
    protected String sdcard_docs_downloaded_path;
    /**
     * Messages currently ticked in selection mode. A timer that deletes one of them must also drop
     * it from here.
     */
    ArrayList<EngageMMessage> selectedMessages;

    /**
     * Holder for a sent message row with an image attachment. It is an inner class because it
     * reads the adapter's context to load the icon font.
     */
    public class RightImageChatItemHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView messageText;
        public TextView timeText;
        public TextView bottomText;
        public TextView ackCountText;
        public LinearLayout ackVisibilityLayout;
        public LinearLayout ackLayout;
        public LinearLayout failVisibilityLayout;
        public TextAwesome acknowledgeIcon;
        public View separatorView;
        public CustomImageView attachmentPreview;
        public LinearLayout attachmentProgress;
        public ImageView fileCancelButton;
        public LinearLayout downloadAttachmentLayout;
        public LinearLayout messageTextLayout;
        public CheckBox selectCheckBox;
        public CardView innerCardView;
        public ImageView failMessageIcon;
        public LinearLayout importantNotesLayout;
        public TextView ackTimeText;
        LinearLayout reactionViewHolder;
        ImageView likeImage, superLikeImage, hahaImage, wowImage, yayImage, sadImage;
        TextView reactionCountText;

        public RightImageChatItemHolder(View view) {
            super(view);
            rootView = view;
            messageText = view.findViewById(R.id.right_image_msg_txt);
            timeText = view.findViewById(R.id.right_image_time_txt);
            bottomText = view.findViewById(R.id.right_image_txt_bottom);
            ackCountText = view.findViewById(R.id.right_image_ack_count_text);
            ackVisibilityLayout = view.findViewById(R.id.right_image_ack_visibility_layout);
            ackLayout = view.findViewById(R.id.right_image_ack_layout);
            failVisibilityLayout = view.findViewById(R.id.right_image_fail_visibility_layout);
            acknowledgeIcon = view.findViewById(R.id.right_image_acknowledge);
            separatorView = view.findViewById(R.id.right_image_separator);
            attachmentPreview = view.findViewById(R.id.right_attachment_preview);
            attachmentProgress = view.findViewById(R.id.right_image_attachment_progress);
            fileCancelButton = view.findViewById(R.id.right_image_file_cancel_btn);
            downloadAttachmentLayout = view.findViewById(R.id.right_image_download_attachment);
            messageTextLayout = view.findViewById(R.id.right_image_msg_txt_layout);
            selectCheckBox = view.findViewById(R.id.right_image_check);
            innerCardView = view.findViewById(R.id.right_image_inner_layout);
            failMessageIcon = view.findViewById(R.id.right_image_fail_msg);
            importantNotesLayout = view.findViewById(R.id.right_image_important_notes);
            TextAwesome importantIcon = view.findViewById(R.id.right_image_important_icon);
            // The important-notes icon is a glyph, so it needs the solid icon font or it shows as
            // plain text.
            Typeface typeface = ResourcesCompat.getFont(context, R.font.fa_solid_900);
            importantIcon.setTypeface(typeface);
            ackTimeText = view.findViewById(R.id.right_image_ack_time);
            MAThemeUtil.INSTANCE.setCheckBoxColor(selectCheckBox);

            reactionViewHolder = view.findViewById(R.id.reaction_view_holder);
            likeImage = view.findViewById(R.id.reaction_like_img);
            superLikeImage = view.findViewById(R.id.reaction_superlike_img);
            hahaImage = view.findViewById(R.id.reaction_haha_img);
            wowImage = view.findViewById(R.id.reaction_wow_img);
            yayImage = view.findViewById(R.id.reaction_yay_img);
            sadImage = view.findViewById(R.id.reaction_sad_img);
            reactionCountText = view.findViewById(R.id.reaction_count_total);
        }
    }

    /**
     * Holder for a sent message row that has a replay button and a video-call join text.
     */
    private class RightReplayItemHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView messageText;
        public TextView timeText;
        public TextView bottomText;
        public TextView ackCountText;
        public LinearLayout ackNoteLayout;
        public LinearLayout ackLayout;
        public LinearLayout failVisibilityLayout;
        public TextAwesome acknowledgeIcon;
        public CheckBox selectCheckBox;
        public LinearLayout bubbleMainLayout;
        public LinearLayout importantNotesLayout;
        public TextView ackTimeText;
        public TextView replayButton;
        public TextView videoCallJoinText;
        LinearLayout reactionViewHolder;
        ImageView likeImage, superLikeImage, hahaImage, wowImage, yayImage, sadImage;
        TextView reactionCountText;

        public RightReplayItemHolder(View view) {
            super(view);
            rootView = view;
            messageText = view.findViewById(R.id.right_msg_txt);
            timeText = view.findViewById(R.id.right_time_txt);
            bottomText = view.findViewById(R.id.right_txt_bottom);
            ackCountText = view.findViewById(R.id.right_ack_count_text);
            // These two views are looked up but not kept as fields.
            LinearLayout ackVisibilityLayout = view.findViewById(R.id.right_ack_visibility_layout);
            ImageView failMessageIcon = view.findViewById(R.id.right_fail_msg);
            ackNoteLayout = view.findViewById(R.id.right_lyt_ack_note);
            ackLayout = view.findViewById(R.id.right_ack_layout);
            failVisibilityLayout = view.findViewById(R.id.right_fail_visibility_layout);
            acknowledgeIcon = view.findViewById(R.id.right_acknowledge);
            selectCheckBox = view.findViewById(R.id.right_chat_check);
            bubbleMainLayout = view.findViewById(R.id.right_bubble_main_layout);
            importantNotesLayout = view.findViewById(R.id.right_chat_important_notes);
            TextAwesome importantIcon = view.findViewById(R.id.right_avc_important_icon);
            Typeface typeface = ResourcesCompat.getFont(context, R.font.fa_solid_900);
            importantIcon.setTypeface(typeface);
            ackTimeText = view.findViewById(R.id.right_ack_time);
            replayButton = view.findViewById(R.id.replay_right_btn);
            // The replay icon is tinted with the theme colour using SRC_ATOP, so only its opaque
            // pixels take the colour.
            final Drawable replayDrawable = AppCompatResources.getDrawable(itemView.getContext(), R.drawable.ic_replay_black_18dp);
            replayDrawable.setColorFilter(new
                    PorterDuffColorFilter(itemView.getContext().getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_ATOP));
            replayButton.setCompoundDrawablesWithIntrinsicBounds(replayDrawable, null, null, null);
            videoCallJoinText = view.findViewById(R.id.video_call_join);
            ackTimeText.setTextColor(MAThemeUtil.INSTANCE.getThemeColor(ackTimeText.getContext()));
            ackCountText.setTextColor(MAThemeUtil.INSTANCE.getThemeColor(ackCountText.getContext()));
            MAThemeUtil.INSTANCE.setCheckBoxColor(selectCheckBox);
            MAThemeUtil.INSTANCE.setTextViewThemeColor(replayButton);

            reactionViewHolder = view.findViewById(R.id.reaction_view_holder);
            likeImage = view.findViewById(R.id.reaction_like_img);
            superLikeImage = view.findViewById(R.id.reaction_superlike_img);
            hahaImage = view.findViewById(R.id.reaction_haha_img);
            wowImage = view.findViewById(R.id.reaction_wow_img);
            yayImage = view.findViewById(R.id.reaction_yay_img);
            sadImage = view.findViewById(R.id.reaction_sad_img);
            reactionCountText = view.findViewById(R.id.reaction_count_total);

        }

    }

    /**
     * Holder for a plain sent text row. Its layout ids match RightReplayItemHolder apart from the
     * important-icon id.
     */
    public class RightChatItemHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView messageText;
        public TextView timeText;
        public TextView bottomText;
        public TextView ackCountText;
        public LinearLayout ackVisibilityLayout, ackNoteLayout;
        public LinearLayout ackLayout;
        public LinearLayout failVisibilityLayout;
        public TextAwesome acknowledgeIcon;
        public CheckBox selectCheckBox;
        public LinearLayout bubbleMainLayout;
        public LinearLayout importantNotesLayout;
        public TextView ackTimeText;
        public TextView replayButton;
        LinearLayout reactionViewHolder;
        ImageView likeImage, superLikeImage, hahaImage, wowImage, yayImage, sadImage;
        TextView reactionCountText;

        public RightChatItemHolder(View view) {
            super(view);
            rootView = view;
            messageText = view.findViewById(R.id.right_msg_txt);
            timeText = view.findViewById(R.id.right_time_txt);
            bottomText = view.findViewById(R.id.right_txt_bottom);
            ackCountText = view.findViewById(R.id.right_ack_count_text);
            ackVisibilityLayout = view.findViewById(R.id.right_ack_visibility_layout);
            ImageView failMessageIcon = view.findViewById(R.id.right_fail_msg);
            ackNoteLayout = view.findViewById(R.id.right_lyt_ack_note);
            ackLayout = view.findViewById(R.id.right_ack_layout);
            failVisibilityLayout = view.findViewById(R.id.right_fail_visibility_layout);
            acknowledgeIcon = view.findViewById(R.id.right_acknowledge);
            selectCheckBox = view.findViewById(R.id.right_chat_check);
            bubbleMainLayout = view.findViewById(R.id.right_bubble_main_layout);
            importantNotesLayout = view.findViewById(R.id.right_chat_important_notes);
            TextAwesome importantIcon = view.findViewById(R.id.right_chat_important_icon);
            Typeface typeface = ResourcesCompat.getFont(context, R.font.fa_solid_900);
            importantIcon.setTypeface(typeface);
            ackTimeText = view.findViewById(R.id.right_ack_time);
            replayButton = view.findViewById(R.id.replay_right_btn);
            // Tinted the same way as in RightReplayItemHolder so both row types show the same
            // replay icon.
            final Drawable replayDrawable = AppCompatResources.getDrawable(itemView.getContext(), R.drawable.ic_replay_black_18dp);
            replayDrawable.setColorFilter(new
                    PorterDuffColorFilter(itemView.getContext().getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_ATOP));
            replayButton.setCompoundDrawablesWithIntrinsicBounds(replayDrawable, null, null, null);

            ackCountText.setTextColor(MAThemeUtil.INSTANCE.getThemeColor(ackCountText.getContext()));
            ackTimeText.setTextColor(MAThemeUtil.INSTANCE.getThemeColor(ackTimeText.getContext()));
            MAThemeUtil.INSTANCE.setCheckBoxColor(selectCheckBox);
            MAThemeUtil.INSTANCE.setTextViewThemeColor(replayButton);

            reactionViewHolder = view.findViewById(R.id.reaction_view_holder);
            likeImage = view.findViewById(R.id.reaction_like_img);
            superLikeImage = view.findViewById(R.id.reaction_superlike_img);
            hahaImage = view.findViewById(R.id.reaction_haha_img);
            wowImage = view.findViewById(R.id.reaction_wow_img);
            yayImage = view.findViewById(R.id.reaction_yay_img);
            sadImage = view.findViewById(R.id.reaction_sad_img);
            reactionCountText = view.findViewById(R.id.reaction_count_total);
        }
    }

    /**
     * Holder for a message posted by an integration. It shows a sender name and profile image.
     */
    public class IntegrationItemHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public LinearLayout bubbleLayout;
        public TextView timeText;
        public TextView messageText;
        public SimpleDraweeView profileImage;
        public LinearLayout innerLayout;
        public ImageView arrowImage;
        public TextView senderNameText;
        public CheckBox selectCheckBox;
        LinearLayout reactionViewHolder;
        ImageView likeImage, superLikeImage, hahaImage, wowImage, yayImage, sadImage;
        TextView reactionCountText;

        public IntegrationItemHolder(View view) {
            super(view);
            rootView = view;
            bubbleLayout = view.findViewById(R.id.chat_bubble_integration);
            timeText = view.findViewById(R.id.time_txt);
            messageText = view.findViewById(R.id.msg_txt);
            profileImage = view.findViewById(R.id.profile_image);
            innerLayout = view.findViewById(R.id.integration_inner_layout);
            arrowImage = view.findViewById(R.id.arrow_img);
            senderNameText = view.findViewById(R.id.sender_name_txt);
            selectCheckBox = view.findViewById(R.id.integration_check);
            LinearLayout integrationInnerLayout = view.findViewById(R.id.integration_bubble_inner_layout);
            MAThemeUtil.INSTANCE.setCheckBoxColor(selectCheckBox);

            reactionViewHolder = view.findViewById(R.id.reaction_view_holder);
            likeImage = view.findViewById(R.id.reaction_like_img);
            superLikeImage = view.findViewById(R.id.reaction_superlike_img);
            hahaImage = view.findViewById(R.id.reaction_haha_img);
            wowImage = view.findViewById(R.id.reaction_wow_img);
            yayImage = view.findViewById(R.id.reaction_yay_img);
            sadImage = view.findViewById(R.id.reaction_sad_img);
            reactionCountText = view.findViewById(R.id.reaction_count_total);
        }
    }

    /**
     * Holder for a system notice row: info text, time and a selection checkbox.
     */
    public class SystemItemHolder extends RecyclerView.ViewHolder {
        public RelativeLayout infoLayout;
        public TextView timeText;
        public TextView systemMessageText;
        public CheckBox checkBox;
        public View rootView;

        public SystemItemHolder(View view) {
            super(view);
            infoLayout = view.findViewById(R.id.chat_system_msg_info_main);
            timeText = view.findViewById(R.id.time_txt);
            systemMessageText = view.findViewById(R.id.system_msg_txt);
            checkBox = view.findViewById(R.id.system_check);
            MAThemeUtil.INSTANCE.setCheckBoxColor(checkBox);
            rootView = view;
        }
    }

    // Shows the remaining time of a self-destructing message and removes the message when it runs out.
    private class MessageDeleteTimer extends CountDownTimer {
        private int timerId;
        private EngageMMessage message;
        private TextView countdownView;
        private View messageView;
        private int position = 0;

        /**
         * countDownTime and counterInterval are in milliseconds. position is the adapter position
         * at bind time and is used to choose between the animated and the immediate removal.
         */
        public MessageDeleteTimer(long countDownTime, long counterInterval, TextView countdown, EngageMMessage message, View messageView, int position) {
            super(countDownTime, counterInterval);
            countdownView = countdown;
            // Each timer takes a fresh id from the shared counter.
            timerId = ++timerCounter;
            // Tagging the view with this timer makes it the row's owner. When the view is recycled
            // and rebound, a newer timer replaces the tag, and the older timer's checks then fail
            // so it stops writing to the view.
            countdownView.setTag(this);
            this.message = message;
            this.messageView = messageView;
            this.position = position;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Only the timer that currently owns the view may update it. A stale timer keeps
            // running but changes nothing.
            if (countdownView.getTag() != null && ((MessageDeleteTimer) countdownView.getTag()).timerId == timerId) {
                long second = millisUntilFinished / 1000;
                // Shown as mm:ss with minutes not wrapped into hours. For example, 125000 ms gives
                // 125 s and "02:05", and 3700 s gives "61:40".
                countdownView.setText(String.format("%02d:%02d", (second / 60), (second % 60)));
                // The remaining time is stored on the message so a later bind can start a new
                // timer from where this one left off.
                message.countDownTime = millisUntilFinished;
            }
        }

        @Override
        public void onFinish() {
            // A stale timer must not delete the message, because the timer that now owns the view
            // handles it.
            if (countdownView.getTag() != null && ((MessageDeleteTimer) countdownView.getTag()).timerId == timerId) {
                // A selected message that disappears would leave the selection count wrong, so it
                // is removed and the selection UI is refreshed.
                if (selectedMessages.contains(message)) {
                    selectedMessages.remove(message);
                    sendRefreshMessage();
                }
                // Clearing the tag makes any callback still arriving for this view, from this or
                // an older timer, do nothing.
                countdownView.setTag(null);
                message.countDownTime = 0L;
                message.isDeleted = true;
                chat.convers.remove(message.id);
                // Removes the message from the conversation cache's stored copy.
                MAConversationCache.getInstance().cleanMessageFromDB(((MModel) chat).id, ((MModel) message).id);
                // The layout manager is read again here because the visible range must be measured
                // at the moment of deletion, not at bind time.
                layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstPosition = layoutManager.findFirstVisibleItemPosition();
                int lastPosition = layoutManager.findLastVisibleItemPosition();

                // If the row has no view or is scrolled out of view there is nothing to animate.
                // The message is dropped at once and the whole list is refreshed, with auto-play
                // turned off.
                if (messageView == null || firstPosition > position || lastPosition < position) {
                    autoPlayEnabled = false;
                    currentAudioIndex = position;
                    chat.convers.remove(message);
                    messageList.remove(message);
                    refreshListSafely();
                } else {
                    // A visible row fades out over 1000 ms first. The handler runs the removal
                    // after the same delay, so the row is gone only when the fade ends.
                    autoPlayEnabled = true;
                    Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);
                    fadeOut.setDuration(1000);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            currentAudioIndex = position;
                            try {
                                chat.convers.remove(message);
                                messageList.remove(message);
                                messageView.setVisibility(View.GONE);
                                // Audio play flags are reset before notifyItemRemoved shifts the
                                // positions below, so no flag points at the wrong row.
                                resetAllAudioFlag();
                                notifyItemRemoved(currentAudioIndex);
                                messageList.remove(message);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, fadeOut.getDuration());
                    messageView.startAnimation(fadeOut);
                }

                // The downloaded attachment file is deleted whether or not the row was visible.
                // Any failure, including a message with no file, is ignored.
                try {
                    File file = FileUtility.getFile(sdcard_docs_downloaded_path, message.mfile.name);
                    if (file.exists())
                        file.delete();
                } catch (Exception oe) {
                }

                // The database delete uses its own writable handle, which is always closed in
                // finally, even when deleteRecord throws.
                SQLiteDatabase db = null;
                try {
                    db = new DBManager(context).getWritableDatabase();
                    MAMessagesTable.deleteRecord(db, ((MModel) message.conv).id, ((MModel) message).id);
                    chat.convers.remove(((MModel) message).id);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (db != null)
                        db.close();
                }
            }
        }
    }

}
