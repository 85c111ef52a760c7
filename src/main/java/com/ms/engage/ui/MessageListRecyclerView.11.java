package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.WaveFormView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import java.util.Timer;
import java.util.Vector;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;

public class MessageListRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier {

    protected static final String TAG;
    private ImageView audioIconView;
    int activeIndex;
    protected Activity activity;
    private LinearLayoutManager layoutManager;
    Timer playbackTimer;
    boolean selectionMode = false;
    boolean contextMenuEnabled = false;
    protected Context context;
    private EffectAnimationListener effectListener;
    private boolean hasHeaderbar = false;
    private boolean autoPlay = false;
    private MediaPlayer mediaPlayer;
    private RecyclerView.ViewHolder audioHolder;

    EmptyRecyclerView recyclerView;
    protected MConversation chat;
    /**
     * Starts with capacity 1 and grows in steps of 100 elements instead of doubling.
     */
    protected Vector<MMessage> messageList = new Vector<>(1, 100);
    private CustomImageView attachmentImage;
    private WaveFormView waveFormView;
    private boolean isPlaying;
    private EngageMMessage playingMessage;

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        try {
            // getAdapterPosition() can be -1 (NO_POSITION) while an update is pending. -1 passes
            // this check, and get(-1) then throws ArrayIndexOutOfBoundsException, which the outer
            // catch absorbs.
            if (holder.getAdapterPosition() < messageList.size()) {
                // The cast assumes every element of messageList is an EngageMMessage.
                EngageMMessage message = (EngageMMessage) messageList.get(holder.getAdapterPosition());
                // Effect animation plays only for the last message, and only once per message
                if (message.anim != null && holder.getAdapterPosition() == messageList.size() - 1
                        && !message.anim.equals("")) {
                    try {
                        if (holder instanceof LeftChatItemHolder) {

                            Log.d(TAG, "Animation: Message Id " + message.id);
                            Log.d(TAG, "Animation: Left Database Last Id " + Utility.getLastAnimatedMessageIDForConv(message.conv, ((LeftChatItemHolder) holder).rootView.getContext()));

                            Log.d(TAG, "Animation: Conv last Message " + message.conv.lastAnimatedMsgId);
                            // With no stored id for the conversation, the effect plays and this
                            // message's id is recorded both on the conversation object and through
                            // Utility. When the row is attached again, the stored id matches and
                            // the effect is not replayed.
                            if (Utility.getLastAnimatedMessageIDForConv(message.conv, ((LeftChatItemHolder) holder).rootView.getContext()) == null) {
                                effectListener.playEffectAnimation(message.anim);
                                message.conv.lastAnimatedMsgId = message.id;
                                Utility.updateLastAnimatedIdForConv(message.conv, ((LeftChatItemHolder) holder).rootView.getContext());
                            } else {

                                // A different stored id means a newer last message has arrived, so
                                // its effect plays and the stored id moves to it.
                                if (!Utility.getLastAnimatedMessageIDForConv(message.conv, ((LeftChatItemHolder) holder).rootView.getContext()).equals(message.id)) {
                                    effectListener.playEffectAnimation(message.anim);
                                    message.conv.lastAnimatedMsgId = message.id;
                                    Utility.updateLastAnimatedIdForConv(message.conv, ((LeftChatItemHolder) holder).rootView.getContext());

                                }
                            }

                        } if (holder instanceof RightChatItemHolder) {
                            // Right-side rows animate only when ackStatus equals 2. Any other
                            // status skips the effect without recording the id, so the check runs
                            // again on the next attach.
                            if (message.ackStatus == 2) {

                                Log.d(TAG, "Animation: Message Id " + message.id);
                                Log.d(TAG, "Animation: Right Database Last Id " + Utility.getLastAnimatedMessageIDForConv(message.conv, ((RightChatItemHolder) holder).rootView.getContext()));

                                Log.d(TAG, "Animation: Conv last Message " + message.conv.lastAnimatedMsgId);
                                if (Utility.getLastAnimatedMessageIDForConv(message.conv, ((RightChatItemHolder) holder).rootView.getContext()) == null) {
                                    effectListener.playEffectAnimation(message.anim);
                                    message.conv.lastAnimatedMsgId = message.id;
                                    Utility.updateLastAnimatedIdForConv(message.conv, ((RightChatItemHolder) holder).rootView.getContext());
                                } else {

                                    if (!Utility.getLastAnimatedMessageIDForConv(message.conv, ((RightChatItemHolder) holder).rootView.getContext()).equals(message.id)) {
                                        effectListener.playEffectAnimation(message.anim);
                                        message.conv.lastAnimatedMsgId = message.id;
                                        Utility.updateLastAnimatedIdForConv(message.conv, ((RightChatItemHolder) holder).rootView.getContext());

                                    }
                                }

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch (ArrayIndexOutOfBoundsException arrEx){
            arrEx.printStackTrace();
        }
        // The superclass call runs on every path, including after either exception is caught.
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Requires activity to be a MAComposeScreen, otherwise the cast throws. The intent is built
     * and started with the adapter's own context, not the context parameter.
     */
    protected void openGifImage(Context context, EngageMMessage conMessage) {
        if (recyclerView != null) {
            // Stores the first visible row on the screen before leaving it. This happens only when
            // recyclerView is set.
            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            ((MAComposeScreen) activity).index = layoutManager.findFirstVisibleItemPosition();
        }
        Intent i = ((MAComposeScreen) activity).getGifViewerIntent(this.context);
        i.putExtra("name", "");
        // The image URL passed to the viewer is the message's toString() value.
        i.putExtra("image_url", conMessage.toString());
        i.putExtra("fromChat", true);

        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
            BaseActivity.baseIntsance.get().isActivityPerformed = true;
        this.context.startActivity(i);
    }

    /**
     * Needs message.integrationMessage to be non-null, because its URL and name are read before
     * the activity starts.
     */
    public void redirectToWeb(EngageMMessage message) {

        Intent i = new Intent(context, MAWebView.class);
        i.putExtra("url", message.integrationMessage.integrationUrl);
        i.putExtra("title", message.integrationMessage.externalUserName);
        i.putExtra("isRefresh", false);

        context.startActivity(i);
        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
            BaseActivity.baseIntsance.get().isActivityPerformed = true;

    }

    public void releasePlayer() {

    }

    public void releaseVideoPlayer() {

    }

    /**
     * Clears play state and play time on every message, then stops playback with isPlay false.
     * That also resets playingMessage.
     */
    protected void resetAllAudioFlag() {

        Log.d("Reset audio flag", "true");
        // The raw double cast is unchecked. A non-EngageMMessage element fails here with
        // ClassCastException during iteration.
        for (EngageMMessage message : (Vector<EngageMMessage>) (Vector) messageList) {
            message.isPlaying = 0;
            message.playtime = 0;

        }
        releasePlayer();
        stopAudioPlay(false);
    }

    /**
     * Audio messages are fully reset. Video messages are set to isPlaying 2 rather than 0, and
     * their playtime is left as it is.
     */
    protected void resetVideoAudioFlag() {

        Log.d("Reset audio/Video flag", "true");

        for (EngageMMessage message : (Vector<EngageMMessage>) (Vector) messageList) {

            int msgType = message.bubbleUIFileType;
            // 15 and 16 are audio bubbles, 17 and 18 video bubbles
            if (msgType == 15 || msgType == 16) {
                message.isPlaying = 0;
                message.playtime = 0;
            } else if (msgType == 17 || msgType == 18) {
                message.isPlaying = 2;
            }

        }
        stopAudioPlay(false);
    }

    /**
     * Only video messages are touched. Audio state and the active player are not changed.
     */
    protected void resetVideoFlag() {

        Log.d("Reset video flag", "true");

        for (EngageMMessage message : (Vector<EngageMMessage>) (Vector) messageList) {

            int msgType = message.bubbleUIFileType;
            if (msgType == 17 || msgType == 18) {
                message.isPlaying = 0;
            }

        }

    }

    public void setAckBottomMessage(EngageMMessage conMessage, TextView txtAckMessage, TextView textMessage, View txtBottom) {
        String message = Utility.decodeTags(conMessage.toString());
        // 3: auto-delete once all recipients have read it
        if (conMessage.messageAckType == 3) {
            txtAckMessage.setVisibility(View.VISIBLE);
            txtAckMessage.setText(context.getString(R.string.auto_delete_when_all_recipients_read_it_txt));
            // The ack note takes space in the bubble, so text is capped at 2 lines here and at 3
            // lines otherwise.
            textMessage.setMaxLines(2);

            // Type 16 hides the bottom text even when the decoded message text is non-empty.
            if (message == null || message.length() == 0 || conMessage.type == 16) {
                txtBottom.setVisibility(View.GONE);
            } else {
                txtBottom.setVisibility(View.VISIBLE);
            }
        } else {
            txtAckMessage.setVisibility(View.GONE);
            textMessage.setMaxLines(3);
            txtBottom.setVisibility(View.GONE);
        }
    }

    public void setAutoPlay(boolean isAutoPlay) {
        this.autoPlay = isAutoPlay;
    }

    /**
     * Stops any audio before the conversation is swapped, so no playing message points into the
     * old list.
     */
    public void setData(final MConversation chat) {
        this.resetAllAudioFlag();
        this.chat = null;
        this.chat = chat;
        // The list swap is posted to run after pending UI work. If a layout pass is in progress
        // when the post runs, the update is skipped entirely and not retried.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if(!recyclerView.isComputingLayout()){

                    if (messageList == null) {
                        messageList = new Vector<>();
                    }
                    messageList.clear();
                    // Copies the element references from chat.convers. Later changes to convers do
                    // not appear here until the next setData or setMessageData.
                    messageList.addAll(chat.convers);
                    notifyDataSetChanged();
                }
            }
        });
    }

    public void setHeaderbar(boolean headerbar) {
        this.hasHeaderbar = headerbar;
    }

    public void setInternalExternalShare(boolean contextMenuEnabled) {
        this.contextMenuEnabled = contextMenuEnabled;
    }

    public void setIsDeleted(boolean _selectionMode) {
        this.selectionMode = _selectionMode;
    }

    /**
     * Shows the ack note only for messages this user has acked with a non-zero ack type. Every
     * path except the text-bearing type 3 case ends by hiding the bottom text.
     */
    public void setLeftBottomMessage(EngageMMessage conMessage, TextView txtAckMessage, TextView textMessage, View txtBottom, LinearLayout lytAckNotes) {
        String message = Utility.decodeTags(conMessage.toString());

        if (conMessage.haveIAcked && conMessage.messageAckType != 0) {
            textMessage.setMaxLines(2);
            if (conMessage.messageAckType == 3) {
                txtAckMessage.setVisibility(View.VISIBLE);
                txtAckMessage.setText(context.getString(R.string.auto_delete_when_recipients_read_it_txt));
                setLayoutHeight(conMessage, lytAckNotes, textMessage, txtAckMessage);

                if (message == null || message.length() == 0 || conMessage.type == 16) {
                    txtBottom.setVisibility(View.GONE);
                } else {
                    txtBottom.setVisibility(View.VISIBLE);
                    // Returns early so the final hide does not undo the visible bottom text.
                    return;
                }
            } else if (conMessage.messageAckType == 1) {
                // Type 1 widens the note layout to full width and keeps the 2-line cap set above.
                lytAckNotes.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                txtAckMessage.setVisibility(View.GONE);
            } else {
                txtAckMessage.setVisibility(View.GONE);
                textMessage.setMaxLines(3);
            }
        } else {
            txtAckMessage.setVisibility(View.GONE);
            textMessage.setMaxLines(3);
        }
        txtBottom.setVisibility(View.GONE);
    }

    /**
     * Replaces the data synchronously but does not notify the adapter. The caller must trigger a
     * refresh.
     */
    public void setMessageData(MConversation chat) {
        this.chat = null;
        this.chat = chat;
        if (messageList == null) {
            messageList = new Vector<>();
        }
        messageList.clear();
        messageList.addAll(chat.convers);
    }

    /**
     * Returns the audio views to their idle look and frees the player and timer. isPlay true keeps
     * playingMessage marked as playing.
     */
    public void stopAudioPlay(boolean isPlay) {

        if (waveFormView != null) {
            waveFormView.setVisibility(View.INVISIBLE);
            waveFormView = null;
        }
        if (audioIconView != null) {
            audioIconView.setImageResource(R.drawable.play_grey);
            audioIconView.setImageResource(R.drawable.play_grey);
        }
        if (attachmentImage != null) {
            // For activeIndex 16 the wave icon is shown untinted. Every other value tints it
            // orange.
            if (activeIndex == 16) {
                attachmentImage.setImageResource(R.drawable.small_wave);
                attachmentImage.clearColorFilter();
            } else {
                attachmentImage.setImageResource(R.drawable.small_wave);
                attachmentImage.setColorFilter(ContextCompat.getColor(context, R.color.wave_orange_color));
            }
            attachmentImage.setVisibility(View.VISIBLE);
            // View references are cleared after restoring them, so a later call does not touch
            // recycled rows.
            attachmentImage = null;
        }
        if (mediaPlayer != null) {
            // stop() and reset() run only while the player is playing. release() always runs, and
            // the reference is then dropped.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (playbackTimer != null) {
            // A cancelled Timer cannot schedule new tasks. The field stays non-null, so the next
            // playback has to create a new Timer.
            playbackTimer.purge();
            playbackTimer.cancel();
        }

        if (!isPlay && playingMessage != null) {
            playingMessage.isPlaying = 0;
        }

    }

    public void updateSettings() {
        if (chat.isGroup) {
            String teamChatSettings = Engage.teamChatSettings;
        } else {
            String privateChatSettings = Engage.privateChatSettings;
        }
    }

    interface EffectAnimationListener {
        void playEffectAnimation(String effect);
    }

    /**
     * An inner, non-static class, because the font lookup below uses the adapter's context.
     */
    private class LeftTextChatItemHolder extends RecyclerView.ViewHolder {
        TextView messageText;
        TextView senderNameText;
        TextView timeText;
        TextView bottomText;
        TextView ackCountText;
        TextView importantAckCountText;
        LinearLayout ackLayout;
        TextView replayButton;
        ProgressBar progressBar;
        LinearLayout reactionViewHolder;
        ImageView likeImage,superLikeImage,hahaImage,wowImage,yayImage,sadImage;
        TextView reactionCountText;

        TextView videoCallJoinText;
        View rootView;
        SimpleDraweeView profileImage;
        CheckBox selectCheckBox;
        public LeftTextChatItemHolder(View view) {
            super(view);
            rootView = view;

            messageText = (TextView) view.findViewById(R.id.left_msg_txt);
            timeText = (TextView) view.findViewById(R.id.left_time_txt);
            bottomText = (TextView) view.findViewById(R.id.left_txt_bottom);
            ackCountText = (TextView) view.findViewById(R.id.left_ack_count_text);
            importantAckCountText = (TextView) view.findViewById(R.id.left_important_ack_count_text);
            LinearLayout fileVisibilityLayout = (LinearLayout) view.findViewById(R.id.left_ack_visibility_layout);
            LinearLayout ackLayoutVisibilityLayout = (LinearLayout) view.findViewById(R.id.left_lyt_ack_note);
            ackLayout = (LinearLayout) view.findViewById(R.id.left_ack_layout);
            LinearLayout innerLayout = (LinearLayout) view.findViewById(R.id.left_bubble_inner_layout);
            profileImage = (SimpleDraweeView) view.findViewById(R.id.left_profile_image);
            selectCheckBox = (CheckBox) view.findViewById(R.id.left_chat_check);
            senderNameText = (TextView) view.findViewById(R.id.left_sender_name_txt);
            ImageView decisionIcon = (ImageView) view.findViewById(R.id.left_decision_icon);
            LinearLayout decisionLayout = (LinearLayout) view.findViewById(R.id.left_decision_layout);
            LinearLayout importantNotesLayout = (LinearLayout) view.findViewById(R.id.left_chat_important_notes);
            TextAwesome awesomeIcon = (TextAwesome) view.findViewById(R.id.left_avc_important_icon);
            // Loads the solid icon font for the important-note icon. This needs a non-null adapter
            // context when the holder is created.
            awesomeIcon.setTypeface(ResourcesCompat.getFont(context, R.font.fa_solid_900));
            LinearLayout markAsRead = (LinearLayout) view.findViewById(R.id.chat_mark_as_read);
            progressBar = view.findViewById(R.id.left_chat_ack_progress_bar);
            TextView textAck = view.findViewById(R.id.left_ack_time);
            videoCallJoinText = (TextView) view.findViewById(R.id.video_call_join);
            replayButton = view.findViewById(R.id.replay_btn_spl_msg);
            Drawable replay_btn = AppCompatResources.getDrawable(view.getContext(), R.drawable.ic_replay_black_18dp);
            // Tints the replay drawable with the theme color. SRC_IN keeps the drawable's shape
            // and replaces its colors.
            replay_btn.setColorFilter(new PorterDuffColorFilter(view.getContext().getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_IN));
            replayButton.setCompoundDrawablesWithIntrinsicBounds(replay_btn, null, null, null);
            MAThemeUtil.INSTANCE.setProgressBarColor(progressBar);
            MAThemeUtil.INSTANCE.setCheckBoxColor(selectCheckBox);
            MAThemeUtil.INSTANCE.setTextViewThemeColor(ackCountText);
            MAThemeUtil.INSTANCE.setTextViewThemeColor(importantAckCountText);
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
     * A static holder. It does not use adapter state, and only the checkbox is themed.
     */
    public static class LeftGifChatItemHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        SimpleDraweeView previewImage;
        TextView senderNameText;
        TextView tenorIcon;
        View rootView;
        SimpleDraweeView profileImage;
        CheckBox selectCheckBox;
        LinearLayout reactionViewHolder;
        ImageView likeImage,superLikeImage,hahaImage,wowImage,yayImage,sadImage;
        TextView reactionCountText;

        public LeftGifChatItemHolder(View view) {
            super(view);
            rootView = view;
            timeText = (TextView) view.findViewById(R.id.left_gif_time_txt);
            LinearLayout ackLayout = (LinearLayout) view.findViewById(R.id.left_gif_ack_layout);
            previewImage = (SimpleDraweeView) view.findViewById(R.id.left_gif_priview_img);
            tenorIcon = (TextView) view.findViewById(R.id.left_tenor_icon);
            profileImage = (SimpleDraweeView) view.findViewById(R.id.left_gif_profile_image);
            senderNameText = (TextView) view.findViewById(R.id.left_gif_sender_name_txt);
            selectCheckBox = (CheckBox) view.findViewById(R.id.left_gif_check);
            LinearLayout innerLayout = (LinearLayout) view.findViewById(R.id.left_gif_inner_layout);
            ImageView decisionIcon = (ImageView) view.findViewById(R.id.left_gif_decision_icon);
            LinearLayout decisionLayout = (LinearLayout) view.findViewById(R.id.left_gif_decision_layout);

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
     * Keeps failVisibilityLayout, acknowledgeIcon and innerLayout as fields so binding code can
     * change them after creation.
     */
    public class RightGifChatItemHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        TextAwesome acknowledgeIcon;
        SimpleDraweeView previewImage;
        View rootView;
        TextView tenorIcon;
        LinearLayout failVisibilityLayout;
        CheckBox selectCheckBox;
        LinearLayout innerLayout;
        LinearLayout reactionViewHolder;
        ImageView likeImage,superLikeImage,hahaImage,wowImage,yayImage,sadImage;
        TextView reactionCountText;


        public RightGifChatItemHolder(View view) {
            super(view);
            rootView = view;
            timeText = (TextView) view.findViewById(R.id.right_gif_time_txt);
            LinearLayout ackLayout = (LinearLayout) view.findViewById(R.id.right_image_ack_layout);
            failVisibilityLayout = (LinearLayout) view.findViewById(R.id.right_gif_fail_visibility_layout);
            acknowledgeIcon = (TextAwesome) view.findViewById(R.id.right_gif_acknowledge);
            previewImage = (SimpleDraweeView) view.findViewById(R.id.right_gif_priview_img);
            tenorIcon = (TextView) view.findViewById(R.id.right_tenor_icon);
            selectCheckBox = view.findViewById(R.id.right_gif_check);
            innerLayout = (LinearLayout) view.findViewById(R.id.right_gif_inner_layout);
            ImageView failMsgIcon = (ImageView) view.findViewById(R.id.right_gif_fail_msg);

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

}
