package com.ms.engage.ui;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.Player;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.R.ViewIds;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.utils.KUtility;
import com.ms.engage.widget.CustomImageView;
import ms.imfusion.model.MConversation;

public class MessageListAdapter extends BaseAdapter implements
        IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier,
        Player.EventListener, IHttpListener {
    boolean selectionMode = false;

    protected View.OnClickListener clickListener;
    protected Context context;

    protected MConversation chat;
    
    protected View attachMentViewLayout=null;

    boolean longPressed;

    /**
     * Binds one chat row for the given message. The row is a recycled view, so every branch sets
     * visibility, listeners and sizes explicitly; anything a branch leaves untouched keeps
     * whatever the previous message bound there. viewMode picks the left or right bubble, and only
     * the right bubble gets the delivery-status icons at the end.
     */
    private void bindMessageView(View view, EngageMMessage message,
                                 EngageUser userObj, int viewMode, int position) {
        if (!message.haveIAcked && message.messageAckType != 0) {
            // Incoming message that still waits for an acknowledgement: show the prompt instead of the content
            if (viewMode == ViewIds.left_chat_bubble) {
                view.findViewById(ViewIds.with_file_attach_layout).setVisibility(View.GONE);
                view.findViewById(ViewIds.with_image_attachment).setVisibility(View.GONE);
                // These width and max-line changes stay on the recycled view. The plain-text
                // branch later restores max lines to Integer.MAX_VALUE for that reason.
                view.findViewById(ViewIds.lyt_ack_note).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                view.findViewById(ViewIds.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                ((TextView) view.findViewById(ViewIds.msg_txt)).setMaxLines(3);
                view.findViewById(ViewIds.separator).setVisibility(View.GONE);
                // attachMentViewLayout is a shared field, overwritten on every bind. Listeners
                // built here capture the current value, so they don't depend on the field keeping
                // it.
                attachMentViewLayout = view
                        .findViewById(ViewIds.without_attach_layout);
                attachMentViewLayout.setVisibility(View.VISIBLE);
                attachMentViewLayout.findViewById(ViewIds.txt_bottom).setVisibility(View.VISIBLE);
                attachMentViewLayout.findViewById(
                        ViewIds.attachment_progress).setVisibility(
                        View.GONE);
                attachMentViewLayout.findViewById(ViewIds.msg_txt).setVisibility(View.GONE);
                attachMentViewLayout.findViewById(ViewIds.ack_message_layout).setVisibility(View.VISIBLE);
                attachMentViewLayout.findViewById(ViewIds.ack_progress_bar).setVisibility(View.GONE);
                attachMentViewLayout.findViewById(ViewIds.file_layout).setVisibility(View.GONE);
                // The click listener is cleared first so a listener from a recycled row can't
                // survive. This matters when none of ack types 1, 2 or 3 matches.
                view.findViewById(ViewIds.left_bubble_inner_layout).setOnClickListener(null);
                if (message.messageAckType == 3) {
                    view.findViewById(ViewIds.left_bubble_inner_layout).
                            setOnClickListener(new MessageItemClickListener7(this, message, attachMentViewLayout));
                    view.findViewById(ViewIds.txt_tap_here).setVisibility(View.VISIBLE);
                    attachMentViewLayout.findViewById(ViewIds.attachment_preview).setVisibility(View.GONE);
                    attachMentViewLayout.findViewById(ViewIds.gif_priview_img).setVisibility(View.GONE);
                    attachMentViewLayout.findViewById(ViewIds.txt_bottom).setVisibility(View.VISIBLE);
                    TextView bottomText = (TextView) attachMentViewLayout.findViewById(ViewIds.txt_bottom);
                    bottomText.setText(context
                            .getString(R.string.auto_delete_when_recipients_read_it_txt));
                } else if (message.messageAckType == 2) {
                    attachMentViewLayout.findViewById(ViewIds.txt_bottom).setVisibility(View.GONE);
                    view.findViewById(ViewIds.txt_tap_here).setVisibility(View.GONE);
                    view.findViewById(ViewIds.msg_txt_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    CustomImageView imageView = (CustomImageView) attachMentViewLayout
                            .findViewById(ViewIds.attachment_preview);
                    imageView.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    imageView.setLayoutParams(layoutParams);
                    imageView.setOnClickListener(new AckPreviewClickListener(this, message, attachMentViewLayout));
                    view.findViewById(ViewIds.left_bubble_inner_layout).
                            setOnClickListener(new AckBubbleClickListener(this, message, attachMentViewLayout));
                    imageView.setImageResource(R.drawable.initials);
                } else if (message.messageAckType == 1) {
                    view.findViewById(ViewIds.left_bubble_inner_layout).
                            setOnClickListener(new ReadReceiptClickListener(this, message, attachMentViewLayout));
                    attachMentViewLayout.findViewById(ViewIds.attachment_preview).setVisibility(View.GONE);
                    attachMentViewLayout.findViewById(ViewIds.gif_priview_img).setVisibility(View.GONE);
                    view.findViewById(ViewIds.txt_tap_here).setVisibility(View.VISIBLE);
                    attachMentViewLayout.findViewById(ViewIds.txt_bottom).setVisibility(View.VISIBLE);
                    TextView bottomText = (TextView) attachMentViewLayout.findViewById(ViewIds.txt_bottom);
                    bottomText.setText(context
                            .getString(R.string.require_read_receipt_receiver_txt));
                }
                // The long-click and touch listeners work together. They stop a tap from firing
                // right after a long press on the prompt bubble.
                view.findViewById(ViewIds.left_bubble_inner_layout).setOnLongClickListener(new BubbleLongClickListener(this));
                view.findViewById(ViewIds.left_bubble_inner_layout).setOnTouchListener(new BubbleTouchListener(this));
                setTimeText(view, message.dateTime);
                setSenderName(view, message);
            }
        } else {
            // Outside selection mode the left bubble's click listener is removed. The else branch
            // also runs when the layout is missing, but it only attaches a listener for left
            // bubbles, which do have it.
            if (view.findViewById(ViewIds.left_bubble_inner_layout) != null && !selectionMode) {
                view.findViewById(ViewIds.left_bubble_inner_layout).setOnClickListener(null);
            } else {
                if (viewMode == ViewIds.left_chat_bubble) {
                    view.findViewById(ViewIds.left_bubble_inner_layout).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // This is checked again at click time because selectionMode can change
                            // after the row was bound. The message comes from the view's tag, not
                            // from this bind's argument.
                            if (selectionMode) {
                                final EngageMMessage tagMsg = (EngageMMessage) v.getTag();
                                enableDisableMultiSelectMode(tagMsg);
                                notifyDataSetChanged();
                            }
                        }

                    });
                }
            }
            // bubbleUIFileType picks the layout. 1 uses the image layout with populateMessageView,
            // 2 the file layout, 3 the image layout as a GIF preview. Anything else is plain text.
            // Each branch hides the layouts it does not use.
            if (message.bubbleUIFileType == 1) {
                view.findViewById(ViewIds.without_attach_layout).setVisibility(
                        View.GONE);
                view.findViewById(ViewIds.with_file_attach_layout)
                        .setVisibility(View.GONE);
                attachMentViewLayout = view
                        .findViewById(ViewIds.with_image_attachment);
                attachMentViewLayout.findViewById(
                        ViewIds.attachment_progress).setVisibility(
                        View.GONE);
                attachMentViewLayout.findViewById(
                        ViewIds.player_view).setVisibility(
                        View.GONE);
                attachMentViewLayout.setVisibility(View.VISIBLE);
                setAckBottomMessage(view, message, attachMentViewLayout, viewMode);
                setWrapContentSize(attachMentViewLayout);
                attachMentViewLayout.findViewById(ViewIds.gif_priview_img).setVisibility(View.GONE);
                this.populateMessageView(message, view, userObj,
                        attachMentViewLayout, viewMode, position);

                // An outgoing video keeps the left-bubble background. progress_bar_play is hidden
                // only in the non-video case, so video rows leave it to populateMessageView.
                if (viewMode == ViewIds.right_chat_bubble) {
                    if(message.mfile!=null && message.mfile.contentType!=null && message.mfile.contentType.startsWith("video")) {
                        attachMentViewLayout
                                .setBackgroundResource(R.drawable.left_chat_bubble_background);
                    } else {
                        attachMentViewLayout
                                .setBackgroundResource(R.drawable.right_chat_bubble_background);
                        attachMentViewLayout
                                .findViewById(ViewIds.progress_bar_play).setVisibility(
                                View.GONE);
                    }
                } else {
                    attachMentViewLayout
                            .setBackgroundResource(R.drawable.left_chat_bubble_background);
                }
                attachMentViewLayout.findViewById(ViewIds.tenor_icon).setVisibility(View.GONE);
            } else if (message.bubbleUIFileType == 2) {
                view.findViewById(ViewIds.without_attach_layout).setVisibility(
                        View.GONE);
                view.findViewById(ViewIds.with_image_attachment).setVisibility(
                        View.GONE);
                attachMentViewLayout = view
                        .findViewById(ViewIds.with_file_attach_layout);
                attachMentViewLayout.findViewById(
                        ViewIds.attachment_progress).setVisibility(
                        View.GONE);
                attachMentViewLayout.setVisibility(View.VISIBLE);
                attachMentViewLayout.findViewById(
                        ViewIds.gif_priview_img).setVisibility(View.GONE);
                setAckBottomMessage(view, message, attachMentViewLayout, viewMode);
                setWrapContentSize(attachMentViewLayout);
                if (viewMode == ViewIds.right_chat_bubble) {
                    attachMentViewLayout
                            .setBackgroundResource(R.drawable.right_chat_bubble_background);
                } else {
                    attachMentViewLayout
                            .setBackgroundResource(R.drawable.left_chat_bubble_background);
                }
                this.populateMessageView(message, view, userObj,
                        attachMentViewLayout, viewMode, position);

            } else if (message.bubbleUIFileType == 3) {

                view.findViewById(ViewIds.without_attach_layout).setVisibility(
                        View.GONE);
                view.findViewById(ViewIds.with_file_attach_layout)
                        .setVisibility(View.GONE);
                attachMentViewLayout = view
                        .findViewById(ViewIds.with_image_attachment);
                attachMentViewLayout.findViewById(
                        ViewIds.player_view).setVisibility(
                        View.GONE);
                attachMentViewLayout.findViewById(
                        ViewIds.progress_bar_play).setVisibility(
                        View.GONE);
                // The GIF preview is drawn without a bubble background. Resource 0 clears any
                // background left by an earlier image row.
                attachMentViewLayout.setBackgroundResource(0);
                attachMentViewLayout.findViewById(
                        ViewIds.attachment_progress).setVisibility(
                        View.GONE);
                attachMentViewLayout.setVisibility(View.VISIBLE);
                setAckBottomMessage(view, message, attachMentViewLayout, viewMode);

                setWrapContentSize(attachMentViewLayout);
                // The time is set on the attachment layout here. For GIFs populateMessageView is
                // not called.
                setTimeText(attachMentViewLayout, message.dateTime);

                TextView tenorIcon = (TextView) attachMentViewLayout.findViewById(ViewIds.tenor_icon);
                tenorIcon.setVisibility(View.VISIBLE);
                tenorIcon.setText(KUtility.INSTANCE.fromHtml(context.getString(R.string.str_via_tenor)));
                attachMentViewLayout.findViewById(ViewIds.tenor_icon).setVisibility(View.VISIBLE);

                if (viewMode == ViewIds.left_chat_bubble) {
                    setSenderName(view, message);
                }

                attachMentViewLayout.findViewById(ViewIds.play_image).setVisibility(View.GONE);
                attachMentViewLayout.findViewById(ViewIds.video_conversion_txt_view).setVisibility(View.GONE);
                attachMentViewLayout.findViewById(ViewIds.file_cancel_btn).setVisibility(View.INVISIBLE);

                attachMentViewLayout.findViewById(ViewIds.attachment_preview).setVisibility(View.GONE);

                SimpleDraweeView gifPreview = (SimpleDraweeView) attachMentViewLayout
                        .findViewById(ViewIds.gif_priview_img);
                // Reload the GIF only when the view is bound to a different message
                if (gifPreview.getTag() == null ||
                        !gifPreview.getTag().toString()
                                .equalsIgnoreCase(message.toString())) {
                    GenericDraweeHierarchy hierarchy = gifPreview.getHierarchy();
                    // The progress image shows while loading. FIT_XY stretches the GIF to the view
                    // bounds without keeping its aspect ratio. With setRetainImageOnFailure, a
                    // failed retry keeps the last image.
                    hierarchy.setProgressBarImage(R.drawable.gif_loading);
                    hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(message.toString()).setAutoPlayAnimations(true)
                            .setRetainImageOnFailure(true).build();
                    gifPreview.setHierarchy(hierarchy);
                    gifPreview.setController(controller);
                    gifPreview.setTag(message.toString());

                    // The click listener is attached only when the GIF is reloaded. A row rebound
                    // to the same GIF keeps its earlier listener, which still reads the message
                    // from the view tag.
                    attachMentViewLayout.setTag(message);
                    attachMentViewLayout.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {

                            EngageMMessage tagMsg = (EngageMMessage) v.getTag();
                            if(selectionMode) {
                                enableDisableMultiSelectMode(tagMsg);
                                notifyDataSetChanged();
                            } else {
                                // Outside selection mode a tap opens the GIF. In selection mode it
                                // toggles the message's selection and redraws the list.
                                openGifImage(context, tagMsg);
                            }

                        }
                    });
                }

                attachMentViewLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning false leaves the long click unconsumed. The flag set here is
                        // what stops the following ACTION_UP from also counting as a click.
                        longPressed = true;
                        return false;
                    }
                });
                attachMentViewLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The ACTION_UP that ends a long press is swallowed so no click fires.
                        // ACTION_DOWN clears the flag, so a stale flag from an earlier gesture
                        // cannot eat the next tap. longPressed is one field shared by all rows.
                        if (event.getAction() == MotionEvent.ACTION_UP && longPressed) {
                            longPressed = false;
                            return true;
                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            longPressed = false;
                        }

                        // Every other event is handed to the view's own handler so normal clicks
                        // and long clicks still run.
                        return v.onTouchEvent(event);
                    }
                });
                gifPreview.setVisibility(View.VISIBLE);
                TextView messageText = (TextView) attachMentViewLayout.findViewById(ViewIds.msg_txt);
                setMessageText(message, messageText);

            } else {
                ((LinearLayout) view.findViewById(ViewIds.ack_layout)).setVisibility(View.VISIBLE);
                TextView messageText = (TextView) view.findViewById(ViewIds.msg_txt);
                // The whole row is clickable only in selection mode. Otherwise any listener left
                // from an earlier bind is cleared.
                view.setOnClickListener(selectionMode ? new MessageItemClickListener5(this, message) : null);
                setMessageText(message, messageText);
                setTimeText(view, message.dateTime);
                if (viewMode == ViewIds.left_chat_bubble) {
                    setSenderName(view, message);
                }
                view.findViewById(ViewIds.with_file_attach_layout).setVisibility(View.GONE);
                view.findViewById(ViewIds.with_image_attachment).setVisibility(View.GONE);
                attachMentViewLayout = view
                        .findViewById(ViewIds.without_attach_layout);
                attachMentViewLayout.setTag(message);
                attachMentViewLayout.setVisibility(View.VISIBLE);
                attachMentViewLayout.findViewById(ViewIds.separator).setVisibility(View.GONE);
                attachMentViewLayout.findViewById(
                        ViewIds.attachment_progress).setVisibility(
                        View.GONE);
                TextView msgText = (TextView) attachMentViewLayout.findViewById(ViewIds.msg_txt);
                // This resets the three-line limit the acknowledgement prompt sets on recycled
                // rows.
                msgText.setMaxLines(Integer.MAX_VALUE);
                view.findViewById(ViewIds.ack_message_layout).setVisibility(View.GONE);

                if (message.haveIAcked && message.messageAckType != 0
                        && !message.sender.equals(Engage.felixId)) {
                    TextView retryForTxtMessage = (TextView) attachMentViewLayout.findViewById(ViewIds.txt_bottom);
                    retryForTxtMessage.setVisibility(View.VISIBLE);
                    attachMentViewLayout.findViewById(
                            ViewIds.txt_bottom).setVisibility(
                            View.VISIBLE);
                    if (message.messageAckType == 3) {
                        retryForTxtMessage.setVisibility(View.VISIBLE);
                    } else if (message.messageAckType == 1 || message.messageAckType == 2) {
                        view.findViewById(ViewIds.msg_txt_layout).getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                        retryForTxtMessage.setVisibility(View.GONE);
                    }
                } else if (message.messageAckType == 3) {
                    attachMentViewLayout.findViewById(
                            ViewIds.txt_bottom).setVisibility(
                            View.VISIBLE);
                } else {
                    attachMentViewLayout.findViewById(
                            ViewIds.txt_bottom).setVisibility(
                            View.GONE);
                }
                if (viewMode == ViewIds.right_chat_bubble) {

                    attachMentViewLayout
                            .setBackgroundResource(R.drawable.right_chat_bubble_background);
                } else {
                    attachMentViewLayout
                            .setBackgroundResource(R.drawable.left_chat_bubble_background);
                }
                setWrapContentSize(attachMentViewLayout);
            }

            // Only outgoing (right) bubbles show delivery status. acknowledge is looked up inside
            // whichever attachment layout this bind chose, so that layout must contain it.
            if (viewMode == ViewIds.right_chat_bubble) {
                final ImageView acknowledgeView = (ImageView) attachMentViewLayout
                        .findViewById(ViewIds.acknowledge);
                View failLayout = view.findViewById(ViewIds.fail_visibility_layout);
                // Delivery state of an outgoing message
                switch (message.ackStatus) {

                    // Status 1 clears the status icon and shows the failure layout. The failure
                    // layout carries the message as its tag for the shared clickListener. Alpha is
                    // not touched here.
                    case 1:
                        acknowledgeView.setImageResource(0);
                        failLayout.setTag(message);
                        failLayout.setVisibility(View.VISIBLE);
                        failLayout.setOnClickListener(clickListener);
                        break;
                    case 0:
                    // Statuses 0 and 4 show the sending icon. Audio and video attachments are
                    // dimmed to half opacity while sending, and the content-type checks stop a
                    // null file or type from throwing.
                    case 4:
                        if (message.mfile != null && (message.mfile.contentType != null && (message.mfile.contentType.contains("audio") || message.mfile.contentType.startsWith("video")))) {
                            attachMentViewLayout.setAlpha(0.5f);
                        }
                        failLayout.setVisibility(View.GONE);
                        acknowledgeView.setImageDrawable(context.getResources().getDrawable(R.drawable.sending));
                        break;
                    case 2:
                        // Statuses 2 and 3 restore full opacity. Without that, a recycled row
                        // dimmed while sending would stay faded. Both also refresh the time on the
                        // attachment layout.
                        attachMentViewLayout.setAlpha(1.0f);
                        failLayout.setVisibility(View.GONE);
                        boolean isGroupChat = chat.isGroup;
                        acknowledgeView.setImageDrawable(context.getResources().getDrawable(R.drawable.sent));
                        setTimeText(attachMentViewLayout, message.dateTime);
                        break;
                    case 3:
                        failLayout.setVisibility(View.GONE);
                        acknowledgeView.setImageDrawable(context.getResources().getDrawable(R.drawable.delivered));
                        setTimeText(attachMentViewLayout, message.dateTime);
                        attachMentViewLayout.setAlpha(1.0f);
                        break;

                }

            }
        }


    }

}
