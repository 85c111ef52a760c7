package com.ms.engage.ui;

import app.text.CommonHelpers;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Layout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAMessagesTable;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.exoplyer2.StreamingView;

import java.io.File;
import java.util.Vector;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;

public class MessageListRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier {

    boolean selectionMode = false;
    boolean contextMenuEnabled = false;
    protected Vector<MMessage> messageList = new Vector<>(1, 100);
    protected Context context;
    protected Activity activity;
    protected String sdcard_docs_downloaded_path;
    protected MConversation chat;
    private boolean audioPaused;
    private static SimpleExoPlayer exoPlayer;
    private boolean isPlaying = false;

    /**
     * Multi-line messages open in a full message view when tapped; single-line messages are not
     * tappable as text. The line count is only known once the TextView has a Layout, so an
     * unmeasured view is handled after it is laid out.
     */
    private void setupTextClickListeners(final TextView textView,final View mediaView,final int position) {
        // The position is stored first so the unmeasured branch below can recognise the first row
        // from the tag; it is replaced by the message once the layout exists.
        textView.setTag(position);
        Layout layout = textView.getLayout();
        if(layout != null) {
            EngageMMessage msg = (EngageMMessage) messageList.get(position);
            textView.setTag(msg);
            // One-line text: the text itself gets no listener, and the media view reacts only
            // while selection or context-menu mode is on.
            if (layout.getLineCount() < 2) {
                textView.setOnClickListener(null);

                // Outside both modes the media view gets no listener, so a tap on it does nothing.
                if(selectionMode || contextMenuEnabled) {
                    mediaView.setTag(msg);
                    mediaView.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    EngageMMessage msg = (EngageMMessage) v.getTag();

                                    if (selectionMode) {
                                        toggleCheck(msg);
                                        notifyListItemChanged(msg);
                                    } else if (contextMenuEnabled) {
                                        toggleToBeDeleteMessage(msg);
                                    }
                                }
                            }
                    );
                } else {
                    mediaView.setOnClickListener(null);
                }
            } else {
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EngageMMessage message = (EngageMMessage) v.getTag();

                        if (selectionMode) {
                            toggleCheck(message);
                            notifyListItemChanged(message);
                        } else if (contextMenuEnabled) {
                            toggleToBeDeleteMessage(message);
                        } else {
                            openMessageView(Utility.decodeTags(message.toString()), message.mfile.name);
                        }
                    }
                });

                mediaView.setTag(msg);
                mediaView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EngageMMessage msg = (EngageMMessage) v.getTag();
                                if (selectionMode) {
                                    toggleCheck(msg);
                                    notifyListItemChanged(msg);
                                } else {
                                    openMessageView(Utility.decodeTags(msg.toString()), msg.mfile.name);
                                }
                            }
                        }
                );
            }
        } else {
            // The row at position 0 is remembered in a field so the posted runnable below measures
            // that view for position 0.
            if((Integer)textView.getTag() == 0) firstTextField = textView;

            // the layout is not ready yet: measure the line count once the view has been laid out
            textView.post(new Runnable() {
                @Override
                public void run() {
                    // For position 0 the remembered first text field is measured instead of the
                    // captured view.
                    TextView txtView = (position == 0)?firstTextField:textView;

                    // By the time the runnable runs, the list may have shrunk, so the position is
                    // checked against the current size before it is read.
                    if(messageList.size() > 0 && messageList.size() > position) {
                        EngageMMessage msg = (EngageMMessage) messageList.get(position);
                        Layout layout = txtView.getLayout();
                        if(layout != null && layout.getLineCount() >= 2) {
                            textView.setTag(msg);
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    EngageMMessage message = (EngageMMessage) v.getTag();
                                    if (selectionMode) {
                                        toggleCheck(message);
                                        notifyListItemChanged(message);
                                    } else if (contextMenuEnabled) {
                                        toggleToBeDeleteMessage(message);
                                    } else {
                                        openMessageView(Utility.decodeTags(message.toString()), message.mfile.name);
                                    }
                                }
                            });

                            mediaView.setTag(msg);
                            mediaView.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            EngageMMessage msg = (EngageMMessage) v.getTag();
                                            if (selectionMode) {
                                                toggleCheck(msg);
                                                notifyListItemChanged(msg);
                                            } else if (contextMenuEnabled) {
                                                toggleToBeDeleteMessage(msg);
                                            } else {
                                                openMessageView(Utility.decodeTags(msg.toString()), msg.mfile.name);
                                            }
                                        }
                                    }
                            );
                        } else {
                            textView.setOnClickListener(null);

                            if(selectionMode || contextMenuEnabled) {
                                mediaView.setTag(msg);
                                mediaView.setOnClickListener(
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                EngageMMessage msg = (EngageMMessage) v.getTag();

                                                if (selectionMode) {
                                                    toggleCheck(msg);
                                                    notifyListItemChanged(msg);
                                                }
                                            }
                                        }
                                );
                            } else {
                                mediaView.setOnClickListener(null);
                            }
                        }
                    }
                }
            });
        }
    }

    TextView firstTextField;

    /**
     * Sender names appear only in group chats; in one-to-one chats the view is made INVISIBLE
     * rather than GONE, so it still takes up its space in the layout.
     */
    private void bindSenderName(TextView senderName,EngageMMessage msg) {
        if ((chat != null) && chat.isGroup) {
            senderName.setVisibility(View.VISIBLE);

            int color;
            // Senders with an entry in the conversation colour table keep their colour; any other
            // sender gets the default blue.
            if (MAConversationCache.getInstance().colorTable.containsKey(msg.sender)) {
                color = MAConversationCache.getInstance().colorTable.get(msg.sender);
            } else {
                color = context.getResources().getColor(R.color.blue_about);
            }
            senderName.setTextColor(color);
            String userName = "";
            // The current user's own messages show the "you" string in the normal chat text
            // colour, which overrides the colour chosen above.
            if (msg.sender != null && msg.sender.equals(Engage.felixId)) {
                userName = context.getString(R.string.you_txt);
                senderName.setTextColor(context.getResources().getColor(R.color.chat_msg_text_color));
            } else {
                // Only the first word of the sender's name is shown; e.g. "Ann Lee" becomes "Ann".
                // An empty name falls back to the platform's unknown-name string.
                if (msg.fromUserName.length() > 0) {
                    int spaceIndex = msg.fromUserName.indexOf(" ");
                    userName = msg.fromUserName;
                    if (spaceIndex != -1) userName = msg.fromUserName.substring(0, spaceIndex);
                } else {
                    userName = context.getResources().getString(android.R.string.unknownName);
                }
            }
            senderName.setText(userName);
        } else {
            senderName.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Drives the auto-delete countdown for a message shown in mTextField. The view's tag carries
     * the running timer between binds, so one recycled view never runs two timers.
     */
    private void startCountdown(TextView mTextField,EngageMMessage msg, View mContainer,int position) {

        CountDownTimer cdt = null;
        Log.d("", CommonHelpers.newBuilderFromString("Countdown: mTextField.getTag() ").append(mTextField.getTag()).toString());
        // The TextView's tag holds the MessageDeleteTimer already running for this view. A null
        // tag means no timer is attached yet, so a fresh one is created from the message's full
        // countDownTime.
        if ((mTextField.getTag() == null)) {

            Log.d("", CommonHelpers.newBuilderFromString("Countdown: msg.countDownTime ").append(msg.countDownTime).toString());
            cdt = new MessageDeleteTimer(msg.countDownTime, 1000, mTextField, msg, mContainer, position);

        } else {
            MessageDeleteTimer c = (MessageDeleteTimer) mTextField.getTag();
            CommonHelpers.logAppendInt(CommonHelpers.newBuilderFromString("else Countdown: cdt.messageDeleteType.id ").append(((MModel) c.message).id).append(" msg.id "), msg.id, "");

            // A recycled view bound again to the same message keeps its running timer; starting a
            // second one would tick the same message twice.
            if (c.message.id == msg.id) {
                return;
            } else {
                // The view now shows a different message, so the old timer is cancelled and its
                // stop time recorded on the old message. When that message is bound again, the
                // elapsed time can be subtracted from what it had left.
                c.message.countDownStoppedAt=System.currentTimeMillis();
                Log.e("stop at for message",c.message.toString()+" value "+c.message.countDownStoppedAt);
                c.cancel();
                Log.d("", "else Countdown: msg.countDownStoppedAt " + msg.countDownStoppedAt);
                // A stop time of zero or less means this message's countdown was never
                // interrupted, so it starts from its full countDownTime.
                if (msg.countDownStoppedAt <= 0) {
                    cdt = new MessageDeleteTimer(msg.countDownTime, 1000, mTextField, msg, mContainer, position);
                    cdt.start();
                    return;
                } else {
                    Log.d("", CommonHelpers.newBuilderFromString("else Countdown: System.currentTimeMillis() ").append(System.currentTimeMillis()).toString());
                    Log.e("calculation ",(System.currentTimeMillis() - msg.countDownStoppedAt)+"  msg.countDownTime=="+msg.countDownTime+"" +
                            "  main calculation"+((System.currentTimeMillis() - msg.countDownStoppedAt)-msg.countDownTime)+" message"+msg.toString());
                    // Remaining time = stored countdown minus the time elapsed since the timer
                    // stopped; e.g. 30000 ms left, stopped 12000 ms ago, gives 18000 ms. Zero or
                    // less means the message expired while it was off screen.
                    long newTime = msg.countDownTime - (System.currentTimeMillis() - msg.countDownStoppedAt);
                    if (newTime <= 0) {
                        // the remaining time ran out while the timer was stopped: delete the message now
                        Log.d("", "else Countdown: delete ");
                        // Clearing the tag detaches the view from any timer, so the next bind to
                        // this view starts a new one.
                        mTextField.setTag(null);
                        msg.countDownTime = 0;
                        msg.isDeleted = true;
                        // The message is removed from the conversation and from this adapter's
                        // list before the refresh, so the refreshed list no longer contains it.
                        chat.convers.remove(msg);
                        messageList.remove(msg);
                        refreshListSafely();
                        // A missing or unreadable local copy of the attachment must not stop the
                        // record from being deleted, so any failure here is swallowed.
                        try {
                            File deletefile = FileUtility.getFile(sdcard_docs_downloaded_path, msg.mfile.name);

                            if (deletefile.exists())
                                deletefile.delete();
                        }catch (Exception e)
                        {

                        }
                        SQLiteDatabase database = null;
                        try {
                            DBManager dbHelper = new DBManager(context);
                            database = dbHelper.getWritableDatabase();
                            MAMessagesTable.deleteRecord(database, ((MModel) msg.conv).id, msg.id);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (database != null)
                                database.close();
                        }
                        chat.convers.remove(msg.id);
                        return;
                    } else {
                        msg.countDownTime = newTime;
                            // The message's remaining time is overwritten, so a later bind
                            // subtracts elapsed time from this shortened value rather than from
                            // the original.
                            cdt = new MessageDeleteTimer(msg.countDownTime, 1000, mTextField, msg, mContainer, position);


                    }
                }
            }
        }
        // cdt stays null only when the same message's timer is already running; every other path
        // either returns early or assigns a timer here.
        if (cdt != null) {
            cdt.start();
        }
    }

    /**
     * Rounded 12 dp corners are applied only on Lollipop and above; older versions get square
     * corners.
     */
    private void setCardCorners(CardView card) {
            card.setRadius(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? UiUtility.dpToPx(context,12f) : 0);
    }
    private void setupFullScreenButton(final PlayerView ply, EngageMMessage msg) {
        ply.setVisibility(View.VISIBLE);
        ply.requestFocus();
        ply.findViewById(R.ViewIds.exo_full_screen).setVisibility(View.VISIBLE);
        ply.findViewById(R.ViewIds.exo_full_screen).setTag(msg);
        ply.getVideoSurfaceView().setVisibility(View.VISIBLE);
        ply.findViewById(R.ViewIds.exo_full_screen).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final EngageMMessage msg = (EngageMMessage) v.getTag();
                openStreamingView(msg);

            }
        });
    }

    /**
     * Opens the full-screen player for a video message. When the inline player exists, its current
     * window and position are passed so playback resumes where it was; a position that cannot be
     * seeked is sent as C.TIME_UNSET.
     */
    private void openStreamingView(EngageMMessage msg) {
        msg.isPlaying = 0;
        Intent i = new Intent(activity.getApplicationContext(), StreamingView.class);
        i.putExtra("videoURL", msg.mfile.videoUrl);
        i.putExtra("url", msg.mfile.documentUrl);
        i.putExtra("content_type", msg.mfile.contentType);
        i.putExtra("file_name", msg.mfile.name);
        i.putExtra("streamingUrl", msg.mfile.mobileStreamingUrl);
        i.putExtra("convId", ((MModel) msg.conv).id);
        i.putExtra("messageId", msg.id);
        i.putExtra("previewURL", msg.mfile.docPreviewUrl);
        if (exoPlayer != null) {
            int currentWindow = exoPlayer.getCurrentWindowIndex();
            long playbackPosition = exoPlayer.isCurrentWindowSeekable() ? Math.max(0, exoPlayer.getCurrentPosition()) : C.TIME_UNSET;

            i.putExtra("seekTo", playbackPosition);
            i.putExtra("seekWindow", currentWindow);
            i.putExtra("image", msg.mfile.docPreviewUrl);
        }
        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
            // Flags the base activity so it knows an activity is being started on purpose before
            // the new screen appears.
            BaseActivity.baseIntsance.get().isActivityPerformed = true;
        }
        // The inline player is released only after the playback position has been read above;
        // releasing it first would lose that position.
        activity.startActivityForResult(i, 4000);
        releasePlayer();

    }
    
    /**
     * Binds the acknowledgement and auto-delete area for a message. It is drawn only for messages
     * sent by others: type 1 asks for an acknowledgement, and type 3 auto-deletes once it has been
     * read.
     */
    private void bindAckStatus(EngageMMessage msg, int position, LinearLayout mMessageAckStatusLayout, LinearLayout messageAckBtnLayout, TextView messageAckTypeTV, TextView messageAckTypeTagTV, View mContainer, TextView mTextField, LinearLayout ownerIndicatorLayout, LinearLayout ackLayout, LinearLayout ackAcceptBtnLayout, ProgressBar ackProgressBar, LinearLayout fileDataLayout) {
        fileDataLayout.setAlpha(1f);
        if (msg.messageAckType != 0) {
            mMessageAckStatusLayout.setVisibility(View.VISIBLE);
            messageAckBtnLayout.setVisibility(View.VISIBLE);
            messageAckBtnLayout.setTag(msg.id);

            messageAckTypeTV.setTextColor(context.getResources().getColor(R.color.grey));

            if (msg.sender != null && !msg.sender.equals(Engage.felixId)) {

                if (msg.messageAckType == 1) {
                    ownerIndicatorLayout.setVisibility(View.GONE);
                    messageAckTypeTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    messageAckTypeTV.setVisibility(View.GONE);
                    messageAckTypeTagTV.setVisibility(View.GONE);
                    ackLayout.setVisibility(View.VISIBLE);
                    // The accept button shows only until the current user has acknowledged. The
                    // click listener receives the layout, the file area and the progress bar so it
                    // can update them itself.
                    if (!(msg.haveIAcked)) {

                        ackAcceptBtnLayout.setTag((msg));
                        ackAcceptBtnLayout.setVisibility(View.VISIBLE);
                        ackAcceptBtnLayout.setOnClickListener(new MessageLayoutClickListener(MessageListRecyclerView.this, ackAcceptBtnLayout, fileDataLayout, ackProgressBar));
                    } else {
                        ackAcceptBtnLayout.setVisibility(View.GONE);
                        ackProgressBar.setVisibility(View.GONE);
                    }
                } else if (msg.messageAckType == 3) {

                    ownerIndicatorLayout.setVisibility(View.GONE);
                    if (msg.mfile != null) {
                        // The countdown starts only once the file has reached the download status
                        // that counts as read for its bubble type. Until then, the "will delete
                        // when read" label is shown without a timer.
                        if ((msg.bubbleUIFileType != 15 && msg.mfile.fileDownloadStatus == 2) || (msg.mfile.fileDownloadStatus == 5) || ((msg.bubbleUIFileType == 15 || msg.bubbleUIFileType == 17) && (msg.mfile.fileDownloadStatus == 6))) {
                            startCountdown(messageAckTypeTV, msg, mContainer, position);
                            messageAckTypeTV.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_delete, 0, 0);
                            messageAckTypeTV.setVisibility(View.VISIBLE);
                            {
                                messageAckTypeTagTV.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));
                                messageAckTypeTagTV.setVisibility(View.VISIBLE);
                                messageAckTypeTV.setSelected(false);
                            }
                            messageAckTypeTV.setVisibility(View.VISIBLE);
                        } else {
                            messageAckTypeTagTV.setText(context.getString(R.string.auto_delete_when_recipients_read_it_txt));
                            messageAckTypeTagTV.setVisibility(View.VISIBLE);
                            messageAckTypeTV.setVisibility(View.GONE);
                        }
                        // Bubble type 13 gets no footer.
                        if (msg.bubbleUIFileType != 13) {

                            setupMessageFooter(msg,mMessageAckStatusLayout, mTextField, messageAckTypeTagTV);
                        }
                    }

                    ackLayout.setVisibility(View.GONE);
                    ackAcceptBtnLayout.setVisibility(View.GONE);
                }
                messageAckBtnLayout.setOnClickListener(null);
            }
        } else {
            mMessageAckStatusLayout.setVisibility(View.GONE);
            messageAckTypeTagTV.setVisibility(View.GONE);
            messageAckBtnLayout.setVisibility(View.GONE);

            ackLayout.setVisibility(View.GONE);
            ackAcceptBtnLayout.setVisibility(View.GONE);
            // Messages without acknowledgement restore full width, because this recycled view may
            // have been sized for an earlier message.
            mMessageAckStatusLayout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
            ownerIndicatorLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Same rules as bindAckStatus, applied to messages shown in a CardView; the accept click goes
     * to the card-specific listener.
     */
    private void bindCardAckStatus(EngageMMessage msg, int position, LinearLayout mMessageAckStatusLayout, LinearLayout messageAckBtnLayout, TextView messageAckTypeTV, TextView messageAckTypeTagTV, View mContainer, TextView mTextField, LinearLayout ownerIndicatorLayout, LinearLayout ackLayout, LinearLayout ackAcceptBtnLayout, ProgressBar ackProgressBar, CardView fileDataLayout) {
        fileDataLayout.setAlpha(1f);
        if (msg.messageAckType != 0) {
            mMessageAckStatusLayout.setVisibility(View.VISIBLE);
            messageAckBtnLayout.setVisibility(View.VISIBLE);
            messageAckBtnLayout.setTag(msg.id);

            messageAckTypeTV.setTextColor(context.getResources().getColor(R.color.grey));

            if (msg.sender != null && !msg.sender.equals(Engage.felixId)) {

                if (msg.messageAckType == 1) {
                    ownerIndicatorLayout.setVisibility(View.GONE);
                    messageAckTypeTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    messageAckTypeTV.setVisibility(View.GONE);
                    messageAckTypeTagTV.setVisibility(View.GONE);
                    ackLayout.setVisibility(View.VISIBLE);
                    if (!(msg.haveIAcked)) {

                        ackAcceptBtnLayout.setTag((msg));
                        ackAcceptBtnLayout.setVisibility(View.VISIBLE);
                        ackAcceptBtnLayout.setOnClickListener(new MessageCardClickListener(MessageListRecyclerView.this, ackAcceptBtnLayout, fileDataLayout, ackProgressBar));
                    } else {
                        ackAcceptBtnLayout.setVisibility(View.GONE);
                        ackProgressBar.setVisibility(View.GONE);
                    }
                } else if (msg.messageAckType == 3) {

                    ownerIndicatorLayout.setVisibility(View.GONE);
                    if (msg.mfile != null) {
                        // Same read conditions as the LinearLayout variant; the two must be kept
                        // in step.
                        if ((msg.bubbleUIFileType != 15 && msg.mfile.fileDownloadStatus == 2) || (msg.mfile.fileDownloadStatus == 5) || ((msg.bubbleUIFileType == 15 || msg.bubbleUIFileType == 17) && (msg.mfile.fileDownloadStatus == 6))) {
                            startCountdown(messageAckTypeTV, msg, mContainer, position);
                            messageAckTypeTV.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_delete, 0, 0);
                            messageAckTypeTV.setVisibility(View.VISIBLE);
                            {
                                messageAckTypeTagTV.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));
                                messageAckTypeTagTV.setVisibility(View.VISIBLE);
                                messageAckTypeTV.setSelected(false);
                            }
                            messageAckTypeTV.setVisibility(View.VISIBLE);
                        } else {
                            messageAckTypeTagTV.setText(context.getString(R.string.auto_delete_when_recipients_read_it_txt));
                            messageAckTypeTagTV.setVisibility(View.VISIBLE);
                            messageAckTypeTV.setVisibility(View.GONE);
                        }
                        if (msg.bubbleUIFileType != 13) {

                            setupMessageFooter(msg,mMessageAckStatusLayout, mTextField, messageAckTypeTagTV);
                        }
                    }

                    ackLayout.setVisibility(View.GONE);
                    ackAcceptBtnLayout.setVisibility(View.GONE);
                }
                messageAckBtnLayout.setOnClickListener(null);
            }
        } else {
            mMessageAckStatusLayout.setVisibility(View.GONE);
            messageAckTypeTagTV.setVisibility(View.GONE);
            messageAckBtnLayout.setVisibility(View.GONE);

            ackLayout.setVisibility(View.GONE);
            ackAcceptBtnLayout.setVisibility(View.GONE);
            mMessageAckStatusLayout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
            ownerIndicatorLayout.setVisibility(View.GONE);
        }
    }
    private void setupCancelButton(EngageMMessage msg, ImageView mMsgCancel) {
        mMsgCancel.setVisibility(View.VISIBLE);
        mMsgCancel.setTag((msg));
        mMsgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDownloadCancelFlow(v);
            }
        });
    }

    private void bindReactionCounts(EngageMMessage msg, LinearLayout mLikeTab, ImageView like_icon_IV, ImageView super_like_icon_IV, ImageView smile_icon_IV, ImageView yay_icon_IV, ImageView flower_icon_IV, ImageView cry_icon_IV, TextView mLikeCount) {
        // The reaction bar appears only when chat reactions are enabled and at least one reaction
        // count is non-zero; otherwise it is hidden.
        if ((ConfigurationCache.isChatReactionEnabled) && (msg.likeCount != 0 || msg.hahaCount != 0 || msg.yayCount != 0 || msg.wowCount != 0 || msg.superLikeCount != 0 || msg.sadCount != 0)) {
            isPlaying = false;
            applyItemMargin(msg.likeCount, like_icon_IV);
            applyItemMargin(msg.superLikeCount, super_like_icon_IV);
            applyItemMargin(msg.hahaCount, smile_icon_IV);
            applyItemMargin(msg.wowCount, flower_icon_IV);
            applyItemMargin(msg.yayCount, yay_icon_IV);
            applyItemMargin(msg.sadCount, cry_icon_IV);

            // The label shows the total of all six reaction counts; e.g. 2 likes and 1 haha show
            // "3".
            mLikeCount.setText(String.valueOf((msg.likeCount + msg.hahaCount + msg.yayCount + msg.wowCount + msg.superLikeCount + msg.sadCount)));
            mLikeTab.setVisibility(View.VISIBLE);

            // Each reaction icon opens the list of members who gave that reaction, identified by
            // the message id.
            like_icon_IV.setOnClickListener(v -> openLikeMembers("liked_list", msg.id));
            super_like_icon_IV.setOnClickListener(v -> openLikeMembers("superlike_list", msg.id));
            smile_icon_IV.setOnClickListener(v -> openLikeMembers("haha_list", msg.id));
            yay_icon_IV.setOnClickListener(v -> openLikeMembers("yay_list", msg.id));
            flower_icon_IV.setOnClickListener(v -> openLikeMembers("wow_list", msg.id));
            cry_icon_IV.setOnClickListener(v -> openLikeMembers("sad_list", msg.id));

        } else {
            mLikeTab.setVisibility(View.GONE);

        }
    }

    private void setupMessageFooter(EngageMMessage msg, LinearLayout mTextField, TextView mMessageFooterTV, View mContainer) {
        mTextField.setVisibility(View.VISIBLE);

        // The container is clickable only in selection or context-menu mode; outside them, its
        // listener is cleared.
        mContainer.setOnClickListener((selectionMode || contextMenuEnabled)
                ? new MessageFooterClickListener(MessageListRecyclerView.this)
                : null);

        bindText(msg, mMessageFooterTV);
    }
    interface EffectAnimationListener {
        void playEffectAnimation(String emoji);
    }
}
