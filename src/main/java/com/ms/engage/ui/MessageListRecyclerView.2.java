package com.ms.engage.ui;

import app.text.CommonHelpers;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;
import ms.imfusion.model.MConversation;

/**
 * Adapter for one conversation's message list. It also receives file download/upload and
 * image-ready callbacks. onBindViewHolder branches on the item view type, so every type returned
 * for a position must have a matching branch below, and the holder created for that type must be
 * the class cast to there.
 */
public class MessageListRecyclerView  extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements IFileDownloadListener, IFileUploadListener,ImageAvailableNotifier {
    protected static final String TAG;
    protected Context context;
    protected MConversation chat;
    private RecyclerView.ViewHolder audioHolder;
    private MessageEffectPlayer effectListener;
    protected View.OnClickListener clickListener;
    private boolean audioPaused;
    private boolean autoPlayEnabled;

    /**
     * Holder for the chat header row. The text color is themed once, when the holder is created,
     * not on each bind.
     */
    public class ChatHeaderItemHolder extends RecyclerView.ViewHolder {
        TextView messageText;
        View rootView;

        public ChatHeaderItemHolder(View inflate) {
            super(inflate);
            this.rootView = inflate;
            this.messageText = inflate.findViewById(R.id.old_chat_message_id);
            MAThemeUtil.INSTANCE.setTextViewThemeColor(this.messageText);
        }

    }

    /**
     * Holder for system messages. The selection checkbox is themed once, when the holder is
     * created.
     */
    public class SystemItemHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView systemMessageText;
        RelativeLayout infoLayout;
        TextView timeText;
        CheckBox checkBox;

        public SystemItemHolder(View inflate) {
            super(inflate);
            this.infoLayout = (RelativeLayout) inflate.findViewById(R.id.chat_system_msg_info_main);
            this.timeText =  inflate.findViewById(R.id.time_txt);
            this.systemMessageText =  inflate.findViewById(R.id.system_msg_txt);
            this.checkBox = inflate.findViewById(R.id.system_check);
            MAThemeUtil.INSTANCE.setCheckBoxColor(this.checkBox);
            this.rootView = inflate;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view type picks the holder class. Each branch casts to the holder created for that
        // type, so type numbers and holder classes must stay paired.
        if (holder.getItemViewType() == 5) {
            SystemItemHolder message = (SystemItemHolder) holder;
            EngageMMessage engageMessage = getItem(position);
            message.rootView.setVisibility(View.VISIBLE);
            bindMessageSelection(engageMessage, (ViewGroup) message.rootView, message.checkBox);
            message.infoLayout.setVisibility(View.VISIBLE);
            EngageUser user = null;

            // The current user is matched by id and taken from Engage.myUser. Everyone else is
            // looked up in the colleague cache, and a null sender leaves the user null.
            if (engageMessage.sender != null) {
            if (engageMessage.sender.equals(Engage.felixId))
                user = Engage.myUser;
            else
               user =  MAColleaguesCache.getInstance().getColleague(engageMessage.sender);
             }

            message.infoLayout.setTag(engageMessage);

            ((Activity) context).registerForContextMenu(message.infoLayout);
            String systemChatMessage = engageMessage.toString();
            // The text carries literal backslash-n pairs, not real newlines. Html.fromHtml treats
            // whitespace as a single space, so each pair becomes an HTML break to keep the line
            // breaks.
            systemChatMessage = systemChatMessage.replace("\\n", "<br>");
            message.systemMessageText.setText(Html.fromHtml(systemChatMessage));
            message.timeText.setText(TimeUtility.formatMessegeTime(engageMessage.dateTime));

            // The long-press and touch listeners let the row start the context menu registered
            // above.
            message.infoLayout.setOnLongClickListener(new MessageLongClickListener6(this));
            message.infoLayout.setOnTouchListener(new MessageListTouchListener6(this));

            message.infoLayout.setTag(engageMessage);
            message.infoLayout.setOnClickListener(new MessageItemClickListener5(this));

        } else if (holder.getItemViewType() == 4) {

            IntegrationItemHolder message = (IntegrationItemHolder) holder;
            EngageMMessage engageMessage = getItem(position);

            message.rootView.setVisibility(View.VISIBLE);
            bindMessageSelection(engageMessage, (ViewGroup) message.rootView, message.selectCheckBox);
            message.bubbleLayout.setVisibility(View.VISIBLE);
            EngageUser user = null;
            if (engageMessage.sender != null){
                if (engageMessage.sender.equals(Engage.felixId))
                user = Engage.myUser;
                else
                user =  MAColleaguesCache.getInstance().getColleague(engageMessage.sender);
            }
            message.rootView.setTag(engageMessage);

            ((Activity) context).registerForContextMenu(message.rootView);
            String sysMsg = engageMessage.toString();
            sysMsg = sysMsg.replace("\\n", "<br>");
            message.messageText.setText(Html.fromHtml(sysMsg));
            message.timeText.setText(TimeUtility.formatMessegeTime(engageMessage.dateTime));
            bindSenderName(message.senderNameText, engageMessage);
            // Photo shape 2 turns on circular avatars. This changes only a hierarchy that already
            // has rounding params, so a hierarchy without them stays as it is.
            if (Utility.getPhotoShape(context) == 2) {
                RoundingParams ro = message.profileImage.getHierarchy().getRoundingParams();
                if (ro != null) {
                    ro.setRoundAsCircle(true);
                    message.profileImage.getHierarchy().setRoundingParams(ro);
                }
            }
            message.profileImage.setVisibility(View.VISIBLE);
            // The placeholder is set in both branches. A recycled holder must never show the
            // previous row's icon while the new image loads or when there is none.
            Drawable systemDrawable = new BitmapDrawable(context.getResources(), Cache.getSystemPlaceHolder(context));
            if (engageMessage.integrationMessage != null && engageMessage.integrationMessage.externalUrl != null && (!(engageMessage.integrationMessage.externalUrl.length()==0))) {
                // Spaces are encoded before Uri.parse so the URL is valid for the image loader.
                // This writes back to the message, so later binds see the encoded value, and
                // encoding again has no effect because no spaces remain.
                engageMessage.integrationMessage.externalUrl = engageMessage.integrationMessage.externalUrl.replaceAll(" ", "%20");
                message.profileImage.getHierarchy().setPlaceholderImage(systemDrawable);
                message.profileImage.setImageURI(Uri.parse(engageMessage.integrationMessage.externalUrl));
            } else {
                message.profileImage.getHierarchy().setPlaceholderImage(systemDrawable);
                // Uri.EMPTY clears the image a recycled holder may still be showing from another
                // integration message.
                message.profileImage.setImageURI(Uri.EMPTY);
            }

            // With no integration link, only the root click listener is cleared and the arrow is
            // hidden. The inner layout and text listeners are attached only in the else branch.
            if (engageMessage.integrationMessage == null || engageMessage.integrationMessage.integrationUrl == null || engageMessage.integrationMessage.integrationUrl.length()==0) {
                message.arrowImage.setVisibility(View.GONE);
                message.rootView.setOnClickListener(null);
            } else {
                message.arrowImage.setVisibility(View.VISIBLE);
                message.innerLayout.setTag(engageMessage);

                message.innerLayout.setOnClickListener(new MessageItemClickListener6(this));
                message.messageText.setTag(engageMessage);
                message.messageText.setOnClickListener(new MessageItemTapListener(this));
                message.messageText.setOnLongClickListener(new MessageListLongClickListener2(this));
                message.messageText.setOnTouchListener(new MessageListTouchListener7(this));
                message.innerLayout.setOnLongClickListener(new MessageListLongPressListener(this));
                message.innerLayout.setOnTouchListener(new MessageTouchListener(this));
                bindReactionCounts(engageMessage, message.reactionViewHolder, message.likeImage, message.superLikeImage,
                        message.hahaImage, message.wowImage, message.yayImage, message.sadImage, message.reactionCountText);
            }

        } else if (holder.getItemViewType() == 7) {

            RightChatItemHolder messageTextHolder = (RightChatItemHolder) holder;
            EngageMMessage engageMessage = getItem(position);

            messageTextHolder.rootView.setVisibility(View.VISIBLE);
            messageTextHolder.rootView.setTag(engageMessage);
            // Highlighting runs before selection binding, so the selection state is applied over
            // the highlight.
            highlightItem(position, (ViewGroup) messageTextHolder.rootView);
            bindMessageSelection(engageMessage, (ViewGroup) messageTextHolder.rootView, messageTextHolder.selectCheckBox);

            EngageUser user = null;
            if (engageMessage.sender != null) {
                if (engageMessage.sender.equals(Engage.felixId))
                    user = Engage.myUser;
            }
            messageTextHolder.ackTimeText.setVisibility(View.GONE);
            messageTextHolder.ackVisibilityLayout.setTag(engageMessage.id);
            // Acknowledgement UI for a sent message appears only when the message has an ack type
            // (non-zero) and its ack status is 2 or 3. Every other case falls to the final else,
            // which hides all ack views.
            if (engageMessage.messageAckType != 0 && (engageMessage.ackStatus==2 || engageMessage.ackStatus==3)) {
                messageTextHolder.ackLayout.setVisibility(View.VISIBLE);
                String item;
                // One-to-one chat. Counts are shown against a single recipient, so "0/1" means
                // unread and any non-zero count means the other person has read it.
                if (!chat.isGroup) {
                    messageTextHolder.ackVisibilityLayout.setVisibility(View.VISIBLE);
                    if (engageMessage.messageAckType == 3) {
                        messageTextHolder.ackVisibilityLayout.setOnClickListener(clickListener);
                        messageTextHolder.ackTimeText.setVisibility(View.GONE);
                        messageTextHolder.failVisibilityLayout.setVisibility(View.GONE);
                        messageTextHolder.importantNoteLayout.setVisibility(View.GONE);
                        messageTextHolder.bottomText.setVisibility(View.VISIBLE);
                        messageTextHolder.ackStatusText.setVisibility(View.VISIBLE);
                        messageTextHolder.ackStatusText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
                        if (engageMessage.messageAckCount == 0) {
                            messageTextHolder.bottomText.setText(context.getString(R.string.auto_delete_when_the_recipient_read_it_txt));
                            messageTextHolder.ackStatusText.setSelected(false);
                            messageTextHolder.bottomText.setVisibility(View.VISIBLE);
                            messageTextHolder.ackStatusText.setText(CommonHelpers.appendIntStrBuilder(new StringBuilder(), engageMessage.messageAckCount, "/1"));
                        } else {
                            messageTextHolder.ackStatusText.setSelected(true);
                            // The name shown depends on who sent the message: the chat partner's
                            // first name if the sender is the current user, otherwise the "you"
                            // string.
                            item = engageMessage.sender.equals(Engage.felixId) ? Utility.getUserFirstName(chat.name) : context.getString(R.string.you_txt);
                            TextView textView = messageTextHolder.ackStatusText;
                            CommonHelpers.setTextFromBuilder(new StringBuilder(context.getString(R.string.str_read_by)), item, textView);
                            messageTextHolder.bottomText.setText(context.getString(R.string.refresh_auto_delete_txt));
                        }
                        messageTextHolder.bottomText.setVisibility(View.VISIBLE);

                    } else if (engageMessage.messageAckType == 1) {
                        messageTextHolder.ackVisibilityLayout.setOnClickListener(null);
                        messageTextHolder.importantNoteLayout.setVisibility(View.VISIBLE);
                        messageTextHolder.failVisibilityLayout.setVisibility(View.GONE);
                        // The ack row is stretched to the bubble width so its status text lines up
                        // under the message text.
                        messageTextHolder.ackLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        messageTextHolder.bottomText.setVisibility(View.GONE);
                        messageTextHolder.ackStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        if (engageMessage.messageAckCount == 0) {
                            if (engageMessage.ackStatus == 2) {
                                if (engageMessage.dateTime != 0) {
                                    messageTextHolder.ackStatusText.setVisibility(View.VISIBLE);
                                    messageTextHolder.ackStatusText.setText(context.getString(R.string.str_sent_msg));
                                    messageTextHolder.ackTimeText.setVisibility(View.VISIBLE);
                                    messageTextHolder.ackTimeText.setText(TimeUtility.getAckFormatTime(engageMessage.dateTime));
                                }
                            } else if (engageMessage.updatedAt != null && engageMessage.updatedAt.length() != 0) {
                                messageTextHolder.ackStatusText.setVisibility(View.VISIBLE);
                                messageTextHolder.ackStatusText.setText(context.getString(R.string.str_delivered_at));
                                messageTextHolder.ackTimeText.setVisibility(View.VISIBLE);
                                // updatedAt holds epoch time as digit text. Long.parseLong throws
                                // NumberFormatException on any non-digit content, and the empty
                                // case is excluded just above.
                                messageTextHolder.ackTimeText.setText(TimeUtility.getAckFormatTime(Long.parseLong(engageMessage.updatedAt)));
                            }
                        } else {
                            if (engageMessage.lastTimeMsgAcked != 0) {
                                messageTextHolder.ackStatusText.setVisibility(View.VISIBLE);
                                StringBuilder builder = new StringBuilder();
                                CommonHelpers.appendContextStringAndText(context, R.string.str_read_by, builder, "\n");
                                messageTextHolder.ackStatusText.setText(builder.append(Utility.getUserFirstName(chat.name)).toString());

                                messageTextHolder.ackTimeText.setVisibility(View.VISIBLE);
                                messageTextHolder.ackTimeText.setText(TimeUtility.getAckFormatTime(engageMessage.lastTimeMsgAcked));
                            }
                        }
                    } else if (engageMessage.messageAckType == 5) {
                        messageTextHolder.ackVisibilityLayout.setOnClickListener(null);
                        messageTextHolder.importantNoteLayout.setVisibility(View.GONE);
                        messageTextHolder.failVisibilityLayout.setVisibility(View.GONE);
                        messageTextHolder.ackLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        messageTextHolder.bottomText.setVisibility(View.GONE);

                        messageTextHolder.ackStatusText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_read_receipt_selected_unfilled_attachment, 0, 0);
                        Drawable image = ContextCompat.getDrawable(context, R.drawable.ic_read_receipt_selected_unfilled_attachment);
                        // The icon is tinted with the theme color. SRC_ATOP keeps the drawable's
                        // own transparency, so only the visible pixels change color.
                        image.setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(context), PorterDuff.Mode.SRC_ATOP);
                        messageTextHolder.ackStatusText.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);
                        messageTextHolder.ackStatusText.setSelected(true);
                        if (engageMessage.messageAckCount == 0) {
                            if (engageMessage.ackStatus == 2) {
                                if (engageMessage.dateTime != 0) {
                                    messageTextHolder.ackStatusText.setVisibility(View.VISIBLE);
                                    messageTextHolder.ackStatusText.setText(context.getString(R.string.str_sent_msg));
                                    messageTextHolder.ackTimeText.setVisibility(View.VISIBLE);

                                    messageTextHolder.ackTimeText.setText(TimeUtility.getAckFormatTime(engageMessage.dateTime));
                                }
                            } else if (engageMessage.updatedAt != null && engageMessage.updatedAt.length() != 0) {
                                messageTextHolder.ackStatusText.setVisibility(View.VISIBLE);
                                messageTextHolder.ackStatusText.setText(context.getString(R.string.str_delivered_at));
                                messageTextHolder.ackTimeText.setVisibility(View.VISIBLE);
                                messageTextHolder.ackTimeText.setText(TimeUtility.getAckFormatTime(Long.parseLong(engageMessage.updatedAt)));
                            }
                        } else {
                            if (engageMessage.lastTimeMsgAcked != 0) {
                                messageTextHolder.ackStatusText.setVisibility(View.VISIBLE);
                                StringBuilder builder = new StringBuilder();
                                CommonHelpers.appendContextStringAndText(context, R.string.str_read_by, builder, "\n");
                                messageTextHolder.ackStatusText.setText(builder.append(Utility.getUserFirstName(chat.name)).toString());

                                // Once read, the unfilled receipt icon set earlier is swapped for
                                // the filled variant, tinted the same way.
                                image = ContextCompat.getDrawable(context, R.drawable.ic_read_recipt_selected_attachment);
                                image.setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(context), PorterDuff.Mode.SRC_ATOP);
                                messageTextHolder.ackStatusText.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);
                                messageTextHolder.ackTimeText.setVisibility(View.VISIBLE);
                                messageTextHolder.ackTimeText.setText(TimeUtility.getAckFormatTime(engageMessage.lastTimeMsgAcked));
                            }
                        }

                    }

                } else {
                    // Group chat. Tapping the ack row goes to the shared click listener, which
                    // works from the message id set as the tag above.
                    messageTextHolder.ackVisibilityLayout.setOnClickListener(clickListener);
                    messageTextHolder.ackVisibilityLayout.setVisibility(View.VISIBLE);
                    messageTextHolder.ackStatusText.setVisibility(View.VISIBLE);

                    if (engageMessage.messageAckType == 3) {
                        messageTextHolder.ackTimeText.setVisibility(View.GONE);
                        messageTextHolder.importantNoteLayout.setVisibility(View.GONE);
                        messageTextHolder.failVisibilityLayout.setVisibility(View.GONE);
                        // Read-by-all is an exact match of the ack count against the group's
                        // member total. For example, 5 of 5 shows the "read by all" state, while 3
                        // of 5 falls to the next branch and shows "3/5".
                        if (engageMessage.messageAckCount == chat.memberTotalCount) {
                            messageTextHolder.ackStatusText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
                            messageTextHolder.ackStatusText.setSelected(true);
                            messageTextHolder.ackStatusText.setText(context.getString(R.string.str_read_by_all));
                            messageTextHolder.bottomText.setText(context.getString(R.string.refresh_auto_delete_txt));
                            messageTextHolder.bottomText.setVisibility(View.VISIBLE);
                        } else if (engageMessage.messageAckCount > 0) {
                            messageTextHolder.ackStatusText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_one_read_delete, 0, 0);
                            messageTextHolder.ackStatusText.setSelected(false);
                            messageTextHolder.ackStatusText.setText(new StringBuilder().append(engageMessage.messageAckCount).append("/").append(chat.memberTotalCount).toString());
                            messageTextHolder.bottomText.setText(context.getString(R.string.auto_delete_when_all_recipients_read_it_txt));
                        } else {
                            messageTextHolder.ackStatusText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
                            messageTextHolder.ackStatusText.setSelected(false);
                            messageTextHolder.ackStatusText.setText(new StringBuilder().append(engageMessage.messageAckCount).append("/").append(chat.memberTotalCount).toString());
                            messageTextHolder.bottomText.setText(context.getString(R.string.auto_delete_when_all_recipients_read_it_txt));

                        }
                        messageTextHolder.bottomText.setVisibility(View.VISIBLE);

                    } else if (engageMessage.messageAckType == 1) {
                        messageTextHolder.importantNoteLayout.setVisibility(View.VISIBLE);
                        messageTextHolder.failVisibilityLayout.setVisibility(View.GONE);
                        messageTextHolder.ackLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        messageTextHolder.ackStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        if (engageMessage.messageAckCount == chat.memberTotalCount) {
                            messageTextHolder.ackStatusText.setVisibility(View.VISIBLE);
                            messageTextHolder.ackStatusText.setText(context.getString(R.string.str_read_by_all));
                        } else if (engageMessage.messageAckCount > 0) {
                            messageTextHolder.ackStatusText.setVisibility(View.VISIBLE);
                            StringBuilder builder = new StringBuilder();
                            CommonHelpers.appendContextStringAndText(context, R.string.str_read_by, builder, "\n");
                            messageTextHolder.ackStatusText.setText(builder.append(engageMessage.messageAckCount).append("/").append(chat.memberTotalCount).toString());
                        } else if (engageMessage.dateTime != 0) {
                            messageTextHolder.ackStatusText.setVisibility(View.VISIBLE);
                            messageTextHolder.ackStatusText.setText(context.getString(R.string.str_sent_msg));

                            messageTextHolder.ackTimeText.setVisibility(View.VISIBLE);
                            messageTextHolder.ackTimeText.setText(TimeUtility.getAckFormatTime(engageMessage.dateTime));
                        }
                        messageTextHolder.bottomText.setVisibility(View.GONE);
                    } else if (engageMessage.messageAckType == 5) {
                        messageTextHolder.importantNoteLayout.setVisibility(View.GONE);
                        messageTextHolder.failVisibilityLayout.setVisibility(View.GONE);
                        messageTextHolder.ackLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        Drawable image = ContextCompat.getDrawable(context, R.drawable.ic_read_receipt_selected_unfilled_attachment);
                        image.setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(context), PorterDuff.Mode.SRC_ATOP);
                        messageTextHolder.ackStatusText.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);
                        messageTextHolder.ackStatusText.setSelected(true);
                        if (engageMessage.messageAckCount == chat.memberTotalCount) {
                            messageTextHolder.ackStatusText.setVisibility(View.VISIBLE);
                            messageTextHolder.ackStatusText.setText(context.getString(R.string.str_read_by_all));
                            image = ContextCompat.getDrawable(context, R.drawable.ic_read_recipt_selected_attachment);
                            image.setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(context), PorterDuff.Mode.SRC_ATOP);
                            messageTextHolder.ackStatusText.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);
                        } else if (engageMessage.messageAckCount > 0) {
                            messageTextHolder.ackStatusText.setVisibility(View.VISIBLE);
                            StringBuilder builder = new StringBuilder();
                            CommonHelpers.appendContextStringAndText(context, R.string.str_read_by, builder, "\n");
                            messageTextHolder.ackStatusText.setText(builder.append(engageMessage.messageAckCount).append("/").append(chat.memberTotalCount).toString());
                        } else if (engageMessage.dateTime != 0) {
                            messageTextHolder.ackStatusText.setVisibility(View.VISIBLE);
                            messageTextHolder.ackStatusText.setText(context.getString(R.string.str_sent_msg));
                            messageTextHolder.ackTimeText.setVisibility(View.VISIBLE);
                            messageTextHolder.ackTimeText.setText(TimeUtility.getAckFormatTime(engageMessage.dateTime));
                        }
                        messageTextHolder.bottomText.setVisibility(View.GONE);
                    }
                }
            } else {
                // No acknowledgement to show. The important-note banner still follows the ack
                // type, but every ack row view is hidden.
                messageTextHolder.ackTimeText.setVisibility(View.GONE);
                if (engageMessage.messageAckType == 1) {
                    messageTextHolder.importantNoteLayout.setVisibility(View.VISIBLE);
                } else {
                    messageTextHolder.importantNoteLayout.setVisibility(View.GONE);
                }
                messageTextHolder.failVisibilityLayout.setVisibility(View.GONE);
                messageTextHolder.ackLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                messageTextHolder.ackLayout.setVisibility(View.GONE);
                messageTextHolder.ackVisibilityLayout.setVisibility(View.GONE);
            }


            // Set width for bubble if AckNoteType and attachmentType set
            if(engageMessage.messageAckType == 3) {
                // Bubble width is adjusted only for auto-delete messages whose file type is
                // neither 13 nor 14.
                if(engageMessage.bubbleUIFileType != 14 && engageMessage.bubbleUIFileType != 13) {
                    adjustBubbleWidth(engageMessage, messageTextHolder.ackLayout, messageTextHolder.messageText, messageTextHolder.bottomText);
                }
            }

            setupMessageFooter(engageMessage, messageTextHolder.bubbleLayout,
                    messageTextHolder.messageText, messageTextHolder.rootView);

            setTimeText(messageTextHolder.timeText, engageMessage.dateTime);

            // Recycled holders may carry a line limit from another binding, so the limit is reset
            // to unlimited each time.
            messageTextHolder.messageText.setMaxLines(Integer.MAX_VALUE);

            updateTickIcon(engageMessage, messageTextHolder.acknowledgeIcon, messageTextHolder.failVisibilityLayout, messageTextHolder.bubbleMainLayout);

            // This runs after the branches above and settles the final visibility of the ack row
            // and bottom text. Only auto-delete (type 3) messages keep them, whatever the earlier
            // branches set.
            if (engageMessage.messageAckType == 3) {
                messageTextHolder.bottomText.setVisibility(View.VISIBLE);
                messageTextHolder.ackLayout.setVisibility(View.VISIBLE);
            } else {
                messageTextHolder.bottomText.setVisibility(View.GONE);
                messageTextHolder.ackLayout.setVisibility(View.GONE);
            }

            if (engageMessage.messageAckType == 1) {

                // Applied after the footer and ticks are bound, so the banner width is aligned
                // against the final text and bubble layout.
                alignImportantNoteWidth(messageTextHolder.importantNoteLayout, messageTextHolder.messageText, messageTextHolder.bubbleLayout);
            }
            // The replay button appears only when an effect name is present. When audio is paused
            // it is drawn at half opacity but still accepts taps.
            if(engageMessage.anim != null && !engageMessage.anim.equals("")) {
                messageTextHolder.replayButton.setVisibility(View.VISIBLE);
                if(audioPaused)
                    messageTextHolder.replayButton.setAlpha(0.5f);
                else
                    messageTextHolder.replayButton.setAlpha(1.0f);
                // The lambda captures this bind's message. A recycled holder gets a new listener
                // on every bind, so it never replays an earlier row's effect.
                messageTextHolder.replayButton.setOnClickListener(view -> {
                    effectListener.playEffectAnimation(engageMessage.anim);
                });
            }
            else
                messageTextHolder.replayButton.setVisibility(View.GONE);

            bindReactionCounts(engageMessage, messageTextHolder.reactionViewHolder, messageTextHolder.likeImage,
                    messageTextHolder.superLikeImage, messageTextHolder.hahaImage, messageTextHolder.wowImage,
                    messageTextHolder.yayImage, messageTextHolder.sadImage, messageTextHolder.reactionCountText);

        } else if(holder.getItemViewType() == 12) {
            RightGifChatItemHolder gifHolder =  (RightGifChatItemHolder) holder;
            EngageMMessage engageMessage = getItem(position);

            gifHolder.rootView.setVisibility(View.VISIBLE);
            gifHolder.rootView.setTag(engageMessage);
            highlightItem(position, (ViewGroup) gifHolder.rootView);
            bindMessageSelection(engageMessage, (ViewGroup) gifHolder.rootView, gifHolder.selectCheckBox);

            setTimeText(gifHolder.timeText, engageMessage.dateTime);
            updateTickIcon(engageMessage, gifHolder.acknowledgeIcon, gifHolder.failVisibilityLayout, gifHolder.bubbleMainLayout);
            gifHolder.tenorIcon.setText(KUtility.INSTANCE.fromHtml(context.getString(R.string.str_via_tenor)));

            // The preview is rebuilt only when this holder last showed a different message object
            // (compared by reference, not equals). Rebinding the same message keeps the running
            // controller, so the GIF does not restart or flash its loading image each time the row
            // is rebound. Any change to what is stored in the preview tag must keep this
            // comparison working.
            if(gifHolder.previewImage.getTag() == null || (EngageMMessage)gifHolder.previewImage.getTag() != engageMessage) {
                GenericDraweeHierarchy hierarchy = gifHolder.previewImage.getHierarchy();

                hierarchy.setProgressBarImage(R.drawable.gif_loading);
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);

                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(engageMessage.toString())
                        .setAutoPlayAnimations(true)
                        .setRetainImageOnFailure(true)
                        .build();
                gifHolder.previewImage.setHierarchy(hierarchy);
                gifHolder.previewImage.setController(controller);
                // The reuse check above reads this tag. Setting it only after the controller is
                // attached means a failed build leaves the tag unset, and the next bind retries.
                gifHolder.previewImage.setTag(engageMessage);

                gifHolder.previewImage.setOnClickListener(new RightGifClickListener(this, engageMessage));

            }

            // Long-press and touch listeners are attached on every bind, even when the preview is
            // reused. Only the click listener depends on the reuse check.
            gifHolder.previewImage.setOnLongClickListener(new MessageListLongClickListener(this));

            gifHolder.previewImage.setOnTouchListener(new MessageListTouchListener4(this));
            gifHolder.previewImage.setVisibility(View.VISIBLE);
            bindReactionCounts(engageMessage, gifHolder.reactionViewHolder, gifHolder.likeImage, gifHolder.superLikeImage,
                    gifHolder.hahaImage, gifHolder.wowImage, gifHolder.yayImage, gifHolder.sadImage, gifHolder.reactionCountText);

        } else if(holder.getItemViewType() == 11) {
            LeftGifChatItemHolder gifHolder =  (LeftGifChatItemHolder) holder;
            EngageMMessage engageMessage = getItem(position);

            gifHolder.rootView.setTag(engageMessage);
            gifHolder.rootView.setVisibility(View.VISIBLE);
            highlightItem(position, (ViewGroup) gifHolder.rootView);
            bindMessageSelection(engageMessage, (ViewGroup) gifHolder.rootView, gifHolder.selectCheckBox);
            EngageUser user = null;
            if (engageMessage.sender != null) {
                user = MAColleaguesCache.getInstance().getColleague(engageMessage.sender);
            }
            loadSenderAvatar(engageMessage, gifHolder.profileImage, user);
            bindSenderName(gifHolder.senderNameText, engageMessage);

            setTimeText(gifHolder.timeText, engageMessage.dateTime);
            gifHolder.tenorIcon.setText(KUtility.INSTANCE.fromHtml(context.getString(R.string.str_via_tenor)));

            // This compares the tag's toString() with the message's toString(). The tag that is
            // finally stored is the message object itself, so the test holds only while a
            // message's toString() gives the same text on each call.
            if(gifHolder.previewImage.getTag() == null || !gifHolder.previewImage.getTag().toString().equalsIgnoreCase(engageMessage.toString())) {
                GenericDraweeHierarchy hierarchy = gifHolder.previewImage.getHierarchy();

                hierarchy.setProgressBarImage(R.drawable.gif_loading);
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);


                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(engageMessage.toString())
                        .setAutoPlayAnimations(true)
                        .setRetainImageOnFailure(true)
                        .build();
                gifHolder.previewImage.setHierarchy(hierarchy);
                gifHolder.previewImage.setBackground(ContextCompat.getDrawable(context, R.drawable.left_chat_bubble_bg));
                gifHolder.previewImage.setController(controller);
                gifHolder.previewImage.setTag(engageMessage.toString());
                // This replaces the string tag set just before. The reuse check above and any
                // click handler that reads the tag see the message object, not its text.
                gifHolder.previewImage.setTag(engageMessage);

                gifHolder.previewImage.setOnClickListener(new MessageItemClickListener3(this, engageMessage));

            }

            gifHolder.previewImage.setOnLongClickListener(new MessageLongClickListener4(this));

            gifHolder.previewImage.setOnTouchListener(new MessageListTouchListener3(this));
            gifHolder.previewImage.setVisibility(View.VISIBLE);
            bindReactionCounts(engageMessage, gifHolder.reactionViewHolder, gifHolder.likeImage, gifHolder.superLikeImage,
                    gifHolder.hahaImage, gifHolder.wowImage, gifHolder.yayImage, gifHolder.sadImage, gifHolder.reactionCountText);
        }
        else if (holder.getItemViewType() == 10)                     //Handle received image
            bindLeftImageMessage((LeftImageChatItemHolder) holder, getItem(position), position);

        else if (holder.getItemViewType() == 6) {

            LeftChatItemHolder messageTextHolder = (LeftChatItemHolder) holder;
            EngageMMessage engageMessage = getItem(position);
            // Deleted incoming messages collapse the whole row and return before any other
            // binding. A later bind of a non-deleted message sets the row visible again below.
            if (engageMessage.isDeleted) {
                // Deleted messages are not shown.
                messageTextHolder.rootView.setVisibility(View.GONE);
                return;
            }

            EngageUser user = null;
            if (engageMessage.sender != null) {
                user = MAColleaguesCache.getInstance().getColleague(engageMessage.sender);
            }

            setupMessageFooter(engageMessage, messageTextHolder.leftBubbleLayout,
                    messageTextHolder.leftMessageText, messageTextHolder.rootView);

            setTimeText(messageTextHolder.leftTimeText, engageMessage.dateTime);
            messageTextHolder.rootView.setVisibility(View.VISIBLE);
            messageTextHolder.rootView.setTag(engageMessage);
            highlightItem(position, (ViewGroup) messageTextHolder.rootView);

            bindMessageSelection(engageMessage, (ViewGroup) messageTextHolder.rootView, messageTextHolder.leftCheckBox);

            loadSenderAvatar(engageMessage, messageTextHolder.leftProfileImage, user);

            // Opacity is reset because recycled rows may have been dimmed by another binding.
            messageTextHolder.leftMessageContainer.setAlpha(1.0f);
            if (engageMessage.messageAckType != 0) {
                messageTextHolder.leftAckLayout.setVisibility(View.VISIBLE);
                messageTextHolder.leftAckTimeText.setVisibility(View.GONE);
                messageTextHolder.leftAckVisibilityLayout.setVisibility(View.VISIBLE);
                messageTextHolder.leftAckVisibilityLayout.setTag(engageMessage.id);
                // The ack controls in this branch are bound only for messages from other users.
                // For the current user's own messages, the ack row is made visible above and left
                // as the recycled holder had it.
                if (engageMessage.sender != null && !engageMessage.sender.equals(Engage.felixId)) {
                    if (engageMessage.messageAckType == 3) {
                        messageTextHolder.leftAckInfoLayout.setVisibility(View.GONE);
                        // Auto-delete messages start the countdown here. The position is passed so
                        // the countdown can refer back to this row.
                        startCountdown(messageTextHolder.leftAckCountText, engageMessage, messageTextHolder.rootView, position);
                        messageTextHolder.leftAckCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_delete, 0, 0);
                        messageTextHolder.leftAckCountText.setVisibility(View.VISIBLE);
                        messageTextHolder.leftBottomText.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));
                        messageTextHolder.leftBottomText.setVisibility(View.VISIBLE);

                        if (engageMessage.messageAckType == 3) {
                            adjustBubbleWidth(engageMessage, messageTextHolder.leftAckLayout, messageTextHolder.leftMessageText, messageTextHolder.leftBottomText);
                        }

                        messageTextHolder.leftAckCountText.setSelected(false);
                        messageTextHolder.leftDecisionLayout.setVisibility(View.GONE);
                        messageTextHolder.leftImportantNotesLayout.setVisibility(View.GONE);
                        messageTextHolder.leftMarkAsReadLayout.setVisibility(View.GONE);
                        messageTextHolder.leftAckVisibilityLayout.setOnClickListener(null);
                        messageTextHolder.leftAckStatusText.setVisibility(View.GONE);
                    } else if (engageMessage.messageAckType == 1) {
                        messageTextHolder.leftAckCountText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        messageTextHolder.leftAckCountText.setVisibility(View.GONE);
                        messageTextHolder.leftDecisionLayout.setVisibility(View.GONE);
                        // Until the current user acknowledges the message, only the mark-as-read
                        // control is offered. Its tag carries the message for the click handler.
                        if (!engageMessage.haveIAcked) {
                            messageTextHolder.leftAckVisibilityLayout.setOnClickListener(null);
                            messageTextHolder.leftAckInfoLayout.setVisibility(View.GONE);
                            messageTextHolder.leftMarkAsReadLayout.setVisibility(View.VISIBLE);
                            messageTextHolder.leftMarkAsReadLayout.setTag(engageMessage);
                            messageTextHolder.leftAckStatusText.setVisibility(View.GONE);
                            messageTextHolder.leftMarkAsReadLayout.setOnClickListener(new LeftChatClickListener(this, messageTextHolder));
                        } else {
                            messageTextHolder.leftAckStatusText.setVisibility(View.VISIBLE);
                            messageTextHolder.leftAckCountText.setVisibility(View.GONE);
                            messageTextHolder.leftMarkAsReadLayout.setVisibility(View.GONE);
                            messageTextHolder.leftAckInfoLayout.setVisibility(View.GONE);
                            if (!chat.isGroup) {
                                messageTextHolder.leftAckVisibilityLayout.setOnClickListener(null);
                                // In a one-to-one chat, the read time is shown only when a
                                // non-zero acknowledgement time exists.
                                if (engageMessage.lastTimeMsgAcked != 0) {
                                    messageTextHolder.leftAckStatusText.setText(context.getString(R.string.str_read));
                                    messageTextHolder.leftAckTimeText.setVisibility(View.VISIBLE);
                                    messageTextHolder.leftAckTimeText.setText(TimeUtility.getAckFormatTime(engageMessage.lastTimeMsgAcked));
                                }
                            } else {
                                messageTextHolder.leftAckVisibilityLayout.setOnClickListener(clickListener);
                                messageTextHolder.leftAckStatusText.setVisibility(View.VISIBLE);
                                messageTextHolder.leftAckTimeText.setVisibility(View.GONE);

                                if (engageMessage.messageAckCount == chat.memberTotalCount) {
                                    messageTextHolder.leftAckStatusText.setText(context.getString(R.string.str_read_by_all));
                                } else if (engageMessage.messageAckCount >= 0) {
                                    StringBuilder builder = new StringBuilder();
                                    CommonHelpers.appendContextStringAndText(context, R.string.str_read_by, builder, "\n");
                                    messageTextHolder.leftAckStatusText.setText(builder.append(engageMessage.messageAckCount).append("/").append(chat.memberTotalCount).toString());
                                } else
                                    messageTextHolder.leftAckStatusText.setVisibility(View.VISIBLE);
                            }

                        }
                        messageTextHolder.leftImportantNotesLayout.setVisibility(View.VISIBLE);
                        // Measuring with UNSPECIFIED gives each view's natural, unconstrained
                        // width for the values read below.
                        messageTextHolder.leftMessageText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                        messageTextHolder.leftBubbleLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                        messageTextHolder.leftImportantNotesLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                        ViewGroup.MarginLayoutParams lpleftMessageText = (ViewGroup.MarginLayoutParams) messageTextHolder.leftMessageText.getLayoutParams();
                        ViewGroup.MarginLayoutParams lpimportantNotesText = (ViewGroup.MarginLayoutParams) messageTextHolder.leftMessageText.getLayoutParams();
                        ViewGroup.MarginLayoutParams lpBubbleLayout = (ViewGroup.MarginLayoutParams) messageTextHolder.leftBubbleLayout.getLayoutParams();
                        int defLPTxtAckNote = messageTextHolder.leftMessageText.getMeasuredWidth(), senderTxtMarginStartTxtAckNote = lpleftMessageText.leftMargin, senderTxtMarginEndTxtAckNote = lpleftMessageText.rightMargin;
                        int defLPimportantNotesText = messageTextHolder.leftImportantNotesLayout.getMeasuredWidth(), senderTxtMarginStartLPimportantNotesText = lpimportantNotesText.leftMargin, senderTxtMarginEndLPimportantNotesText = lpimportantNotesText.rightMargin;
                        int defLPBubbleLayout = messageTextHolder.leftBubbleLayout.getMeasuredWidth(), senderTxtMarginStartLPBubbleLayout = lpBubbleLayout.leftMargin, senderTxtMarginEndLPBubbleLayout = lpBubbleLayout.rightMargin;

                    }else {
                        messageTextHolder.leftAckLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                messageTextHolder.leftAckInfoLayout.setVisibility(View.GONE);
                messageTextHolder.leftImportantNotesLayout.setVisibility(View.GONE);
                messageTextHolder.leftAckLayout.setVisibility(View.GONE);
                messageTextHolder.leftAckStatusText.setVisibility(View.GONE);
                messageTextHolder.leftAckVisibilityLayout.setVisibility(View.GONE);
                messageTextHolder.leftAckCountText.setVisibility(View.GONE);
                messageTextHolder.leftDecisionLayout.setVisibility(View.GONE);
                messageTextHolder.leftMarkAsReadLayout.setVisibility(View.GONE);
            }
            messageTextHolder.rootView.setTag(engageMessage);
            messageTextHolder.leftMessageText.setMaxLines(Integer.MAX_VALUE);
            // The bottom text is first made visible for every row. Only type 1 hides it again, so
            // other non-zero types keep whatever text the holder last had.
            messageTextHolder.leftBottomText.setVisibility(View.VISIBLE);

            if (engageMessage.messageAckType == 3) {
                messageTextHolder.leftBottomText.setVisibility(View.VISIBLE);
            } else if (engageMessage.messageAckType == 1) {
                messageTextHolder.leftBottomText.setVisibility(View.GONE);
            }

            bindReactionCounts(engageMessage, messageTextHolder.leftReactionViewHolder, messageTextHolder.leftReactionLikeImage,
                    messageTextHolder.leftReactionSuperlikeImage,  messageTextHolder.leftReactionHahaImage,
                    messageTextHolder.leftReactionWowImage, messageTextHolder.leftReactionYayImage,
                    messageTextHolder.leftReactionSadImage, messageTextHolder.leftReactionCountText);
            // Logs the bubble file type of each incoming text message as it is bound.
            CommonHelpers.logAppendedInt(CommonHelpers.startBuilder("processLeftMessageView: "), engageMessage.bubbleUIFileType, TAG);
            if(engageMessage.anim != null && !engageMessage.anim.equals("")) {
                messageTextHolder.leftReplayButton.setVisibility(View.VISIBLE);
                if(audioPaused)
                    messageTextHolder.leftReplayButton.setAlpha(0.5f);
                else
                    messageTextHolder.leftReplayButton.setAlpha(1.0f);
                messageTextHolder.leftReplayButton.setTag(engageMessage.anim);
                messageTextHolder.leftReplayButton.setOnClickListener(view -> {
                    effectListener.playEffectAnimation(engageMessage.anim);
                });
            }
            else
                messageTextHolder.leftReplayButton.setVisibility(View.GONE);
            bindSenderName(messageTextHolder.leftSenderName, engageMessage);
        } else if (holder.getItemViewType() == 13) {
            bindLeftFileMessage((LeftFileChatItemHolder) holder, getItem(position), position);
        } else if (holder.getItemViewType() == 15) {
            bindLeftAudioMessage((LeftAudioChatItemHolder) holder, getItem(position), position);
        } else if (holder.getItemViewType() == 16) {
            bindAudioChatItem((RightAudioChatItemHolder) holder, getItem(position), position);
        } else if (holder.getItemViewType() == 14) {
            bindFileChatItem((RightFileChatItemHolder) holder, getItem(position), position);
        } else if (holder.getItemViewType() == 9) {        // Handle sent image in holder
            bindImageChatItem((RightImageChatItemHolder) holder, getItem(position), position);
        } else if (holder.getItemViewType() == 8) {
            AckChatItemHolder ackHolder = (AckChatItemHolder) holder;
            EngageMMessage engageMessage = getItem(position);

            ackHolder.rootView.setVisibility(View.VISIBLE);
            ackHolder.rootView.setTag(engageMessage);
            highlightItem(position, (ViewGroup) ackHolder.rootView);
            bindMessageSelection(engageMessage, (ViewGroup) ackHolder.rootView, ackHolder.ackCheckBox);
            bindSenderName(ackHolder.ackSenderName, engageMessage);
            setTimeText(ackHolder.ackTimeText, engageMessage.dateTime);

            EngageUser user = null;
            if (engageMessage.sender != null) {
                user = MAColleaguesCache.getInstance().getColleague(engageMessage.sender);
            }
            loadSenderAvatar(engageMessage, ackHolder.ackProfileImage, user);

            // A recycled ack holder may still show progress from an earlier row, so it is stopped
            // and hidden before rebinding.
            ackHolder.ackProgressBar.stopProgress();
            ackHolder.ackProgressBar.setVisibility(View.INVISIBLE);
            ackHolder.ackBubbleLayout.setTag(engageMessage);
            CommonHelpers.logAppendedInt(CommonHelpers.startBuilder("setAckReceivedMessageAndUpdateUI: "), engageMessage.messageAckType, TAG);
            CommonHelpers.logAppendedText(CommonHelpers.startBuilder("setAckReceivedMessageAndUpdateUI: "), engageMessage.mLink, TAG);
            // Each ack type gets its own click listener and caption. Types other than 3, 1 and 5
            // keep the listener and text from the previous binding.
            if (engageMessage.messageAckType == 3) {
                ackHolder.ackDecisionLayout.setVisibility(View.GONE);
                ackHolder.ackBubbleLayout.setOnClickListener(new AckClickListener(this, engageMessage, ackHolder));
                ackHolder.ackBottomText.setText(context.getString(R.string.auto_delete_when_recipients_read_it_txt));
            } else if (engageMessage.messageAckType == 1) {
                ackHolder.ackDecisionLayout.setVisibility(View.GONE);
                ackHolder.ackBubbleLayout.setOnClickListener(new AckChatItemClickListener(this, engageMessage, ackHolder));
                ackHolder.ackBottomText.setText(context.getString(R.string.require_read_receipt_receiver_txt));
            } else if (engageMessage.messageAckType == 5) {
                ackHolder.ackDecisionLayout.setVisibility(View.GONE);
                ackHolder.ackBubbleLayout.setOnClickListener(new AckChatButtonClickListener(this, engageMessage, ackHolder));
                ackHolder.ackBottomText.setText(context.getString(R.string.require_read_receipt_receiver_txt));
            }

            ackHolder.ackBubbleLayout.setOnLongClickListener(new MessageLongClickListener5(this));
            ackHolder.ackBubbleLayout.setOnTouchListener(new MessageListTouchListener5(this));
            bindReactionCounts(engageMessage, ackHolder.reactionViewHolder, ackHolder.likeImage, ackHolder.superLikeImage,
                    ackHolder.hahaImage, ackHolder.wowImage, ackHolder.yayImage, ackHolder.sadImage, ackHolder.reactionCountText);
        }
        else if (holder.getItemViewType() == 18) {
            bindRightVideoItem((RightVideoChatItemHolder) holder, getItem(position), position);
        } else if (holder.getItemViewType() == 17) {
            bindLeftVideoMessage((LeftVideoChatItemHolder) holder, getItem(position), position);
        } else if (holder.getItemViewType() == 19) {
            bindChatHeaderHolder((ChatHeaderItemHolder) holder);
        } else if (holder.getItemViewType() == 20) {
            bindLeftAvcView((LeftTextChatItemHolder)holder, getItem(position), position);
        } else if (holder.getItemViewType() == 21) {
            bindLeftUrlView((RightReplayItemHolder)holder, getItem(position), position);
        }
    }

}
