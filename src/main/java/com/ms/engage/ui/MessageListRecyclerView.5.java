package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import app.text.CommonHelpers;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.communication.CommunicationManager;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.TextAwesome;
import ms.imfusion.model.MConversation;

public class MessageListRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IFileDownloadListener, IFileUploadListener,
        ImageAvailableNotifier {

    protected Context context;
    protected MConversation chat;
    protected View.OnClickListener clickListener;
    protected Activity activity;


    public class ChatHeaderItemHolder extends RecyclerView.ViewHolder {
        TextView messageText;
        View rootView;

        public ChatHeaderItemHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            messageText = itemView.findViewById(R.id.old_chat_message_id);
            MAThemeUtil.INSTANCE.setTextViewThemeColor(messageText);
        }
    }


    /**
     * Binds the read-receipt and auto-delete row for one message. It only shows the row when
     * messageAckType is non-zero and ackStatus is 2 or 3; otherwise the row, the delete area and
     * the time are hidden. Group chats show counts against chat.memberTotalCount, one-to-one chats
     * show the other member's first name. The early returns below leave the views as the recycled
     * holder had them, so every view touched in a branch should be set before any return.
     */
    private void updateAckStatusViews(EngageMMessage item, LinearLayout ll_ack, TextView ackView,
                                      LinearLayout ll_delete, TextView delete_hint_text, TextView messageContent, TextView uiTime) {
        // The delete area carries the message id as its tag, so the shared click listener can tell
        // which message was tapped.
        ll_delete.setTag(item.id);
        boolean adjustWidth = false;
        // normal ack
        if (item.messageAckType != 0 && (item.ackStatus == 2 || item.ackStatus == 3)) {
            ll_ack.setVisibility(View.VISIBLE);
            if (chat.isGroup) {
                ll_delete.setOnClickListener(clickListener);
                // With no acks and no known member count there is nothing meaningful to show, so
                // the ack text is hidden.
                if (!(item.messageAckCount == 0 && chat.memberTotalCount == 0)) {
                    ll_delete.setVisibility(View.VISIBLE);
                    ackView.setVisibility(View.VISIBLE);
                    if (item.messageAckType == 1) {
                        ll_ack.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                        ackView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        // A count equal to the member total means everyone has read it. A count of
                        // 0 with a zero dateTime leaves the text as it was before.
                        if (item.messageAckCount == chat.memberTotalCount) {
                            ackView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_read_receipt_selector, 0, 0);
                            ackView.setText(context.getString(R.string.str_read_by_all));
                        } else if (item.messageAckCount > 0) {
                            StringBuilder readByAll = new StringBuilder();
                            CommonHelpers.appendContextStringAndText(context, R.string.str_read_by, readByAll, "\n");
                            // Shows the read count against the member total, for example 3 acks
                            // out of 5 members reads as "3/5" after the read-by label.
                            readByAll.append(item.messageAckCount).append("/").append(chat.memberTotalCount);
                            ackView.setText(readByAll.toString());
                        } else if (item.dateTime != 0) {
                            ackView.setText(context.getString(R.string.str_sent_msg));
                            uiTime.setVisibility(View.VISIBLE);
                            uiTime.setText(TimeUtility.getAckFormatTime(item.dateTime));
                        }
                        delete_hint_text.setVisibility(View.GONE);
                    } else if (item.messageAckType == 3) {
                        uiTime.setVisibility(View.GONE);
                        if (item.messageAckCount == chat.memberTotalCount) {
                            ackView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
                            ackView.setSelected(true);
                            ackView.setText(context.getString(R.string.str_read_by_all));
                            delete_hint_text.setText(context.getString(R.string.refresh_auto_delete_txt));
                            delete_hint_text.setVisibility(View.VISIBLE);
                        } else if (item.messageAckCount > 0) {
                            ackView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_one_read_delete, 0, 0);
                            ackView.setSelected(false);
                            ackView.setText(item.messageAckCount + "/" + chat.memberTotalCount);
                            delete_hint_text.setText(context.getString(R.string.auto_delete_when_all_recipients_read_it_txt));
                        } else {
                            ackView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
                            ackView.setSelected(false);
                            ackView.setText(item.messageAckCount + "/" + chat.memberTotalCount);
                            delete_hint_text.setText(context.getString(R.string.auto_delete_when_all_recipients_read_it_txt));
                        }
                        delete_hint_text.setVisibility(View.VISIBLE);
                    } else if (item.messageAckType == 5) {
                        ll_ack.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                        ackView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        // The receipt drawable is tinted with the theme color before it is set,
                        // and is swapped for the filled variant once everyone has read.
                        Drawable unfilledReceipt = ContextCompat.getDrawable(context,
                                R.drawable.ic_read_receipt_selected_unfilled_attachment);
                        unfilledReceipt.setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(context), PorterDuff.Mode.SRC_ATOP);
                        ackView.setCompoundDrawablesWithIntrinsicBounds(null, unfilledReceipt, null, null);
                        ackView.setSelected(true);
                        if (item.messageAckCount == chat.memberTotalCount) {
                            Drawable filledReceipt = ContextCompat.getDrawable(context,
                                    R.drawable.ic_read_recipt_selected_attachment);
                            filledReceipt.setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(context), PorterDuff.Mode.SRC_ATOP);
                            ackView.setCompoundDrawablesWithIntrinsicBounds(null, filledReceipt, null, null);
                            ackView.setText(context.getString(R.string.str_read_by_all));
                        } else if (item.messageAckCount > 0) {
                            StringBuilder readByAll = new StringBuilder();
                            CommonHelpers.appendContextStringAndText(context, R.string.str_read_by, readByAll, "\n");
                            readByAll.append(item.messageAckCount).append("/").append(chat.memberTotalCount);
                            ackView.setText(readByAll.toString());
                        } else if (item.dateTime != 0) {
                            ackView.setText(context.getString(R.string.str_sent_msg));
                            uiTime.setVisibility(View.VISIBLE);
                            uiTime.setText(TimeUtility.getAckFormatTime(item.dateTime));
                        }
                        delete_hint_text.setVisibility(View.GONE);
                    }
                } else {
                    ackView.setVisibility(View.GONE);
                }
            } else {
                // One-to-one chat: any non-zero ack count is shown as read by the chat's named
                // user.
                ll_delete.setVisibility(View.VISIBLE);
                if (item.messageAckType == 1) {
                    ll_delete.setOnClickListener(null);
                    ll_ack.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    delete_hint_text.setVisibility(View.GONE);
                    ackView.setVisibility(View.VISIBLE);
                    ackView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    if (item.messageAckCount == 0) {
                        ackView.setSelected(false);
                        if (item.ackStatus == 2) {
                            // A sent message with no dateTime shows no time.
                            if (item.dateTime == 0)
                                return;
                            ackView.setText(context.getString(R.string.str_sent_msg));
                            uiTime.setVisibility(View.VISIBLE);
                            uiTime.setText(TimeUtility.getAckFormatTime(item.dateTime));
                        } else {
                            String updatedAt = item.updatedAt;
                            // The delivered time comes from updatedAt as a decimal string of a
                            // long; an empty or null value skips it. A non-numeric value would
                            // make parseLong throw.
                            if (updatedAt == null || updatedAt.length() == 0)
                                return;
                            ackView.setText(context.getString(R.string.str_delivered_at));
                            uiTime.setVisibility(View.VISIBLE);
                            uiTime.setText(TimeUtility.getAckFormatTime(Long.parseLong(item.updatedAt)));
                        }
                    } else {
                        if (item.lastTimeMsgAcked == 0)
                            return;
                        StringBuilder readBy = new StringBuilder();
                        CommonHelpers.appendContextStringAndText(context, R.string.str_read_by, readBy, "\n");
                        ackView.setText(readBy.append(Utility.getUserFirstName(chat.name)).toString());
                        uiTime.setVisibility(View.VISIBLE);
                        uiTime.setText(TimeUtility.getAckFormatTime(item.lastTimeMsgAcked));
                    }
                } else if (item.messageAckType == 5) {
                    ll_delete.setOnClickListener(null);
                    ll_ack.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    delete_hint_text.setVisibility(View.GONE);
                    ackView.setVisibility(View.VISIBLE);
                    ackView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    Drawable unfilledReceipt = ContextCompat.getDrawable(context,
                            R.drawable.ic_read_receipt_selected_unfilled_attachment);
                    unfilledReceipt.setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(context), PorterDuff.Mode.SRC_ATOP);
                    ackView.setCompoundDrawablesWithIntrinsicBounds(null, unfilledReceipt, null, null);
                    if (item.messageAckCount == 0) {
                        ackView.setSelected(false);
                        if (item.ackStatus == 2) {
                            if (item.dateTime == 0)
                                return;
                            ackView.setText(context.getString(R.string.str_sent_msg));
                            uiTime.setVisibility(View.VISIBLE);
                            uiTime.setText(TimeUtility.getAckFormatTime(item.dateTime));
                        } else {
                            String updatedAt = item.updatedAt;
                            if (updatedAt == null || updatedAt.length() == 0)
                                return;
                            ackView.setText(context.getString(R.string.str_delivered_at));
                            uiTime.setVisibility(View.VISIBLE);
                            uiTime.setText(TimeUtility.getAckFormatTime(Long.parseLong(item.updatedAt)));
                        }
                    } else {
                        if (item.lastTimeMsgAcked == 0)
                            return;
                        StringBuilder readBy = new StringBuilder();
                        CommonHelpers.appendContextStringAndText(context, R.string.str_read_by, readBy, "\n");
                        ackView.setText(readBy.append(Utility.getUserFirstName(chat.name)).toString());
                        Drawable filledReceipt = ContextCompat.getDrawable(context,
                                R.drawable.ic_read_recipt_selected_attachment);
                        filledReceipt.setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(context), PorterDuff.Mode.SRC_ATOP);
                        ackView.setCompoundDrawablesWithIntrinsicBounds(null, filledReceipt, null, null);
                        uiTime.setVisibility(View.VISIBLE);
                        uiTime.setText(TimeUtility.getAckFormatTime(item.lastTimeMsgAcked));
                    }
                } else if (item.messageAckType == 3) {
                    uiTime.setVisibility(View.GONE);
                    ll_delete.setOnClickListener(clickListener);
                    delete_hint_text.setVisibility(View.VISIBLE);
                    ackView.setVisibility(View.VISIBLE);
                    ackView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
                    if (item.messageAckCount == 0) {
                        delete_hint_text.setText(context.getString(R.string.auto_delete_when_the_recipient_read_it_txt));
                        ackView.setSelected(false);
                        delete_hint_text.setVisibility(View.VISIBLE);
                        // A recipient count of 1 is fixed in one-to-one chats, so an unread
                        // message reads as "0/1".
                        ackView.setText(item.messageAckCount + "/1");
                    } else {
                        ackView.setSelected(true);
                        // If the sender equals Engage.felixId, the other user's first name is
                        // shown; otherwise "you" is shown.
                        CommonHelpers.setTextFromBuilder(new StringBuilder().append(context.getString(R.string.str_read_by)),
                                item.sender.equals(Engage.felixId) ? Utility.getUserFirstName(chat.name) : context.getString(R.string.you_txt), ackView);
                        delete_hint_text.setText(context.getString(R.string.refresh_auto_delete_txt));
                        delete_hint_text.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // Reset path for messages without an ack display. The width is restored so a recycled
            // row does not keep WRAP_CONTENT.
            uiTime.setVisibility(View.GONE);
            ll_delete.setOnClickListener(null);
            ll_ack.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
            ll_ack.setVisibility(View.GONE);
            ll_delete.setVisibility(View.GONE);

        }
        // auto-delete messages refit the ack row, except for bubble types 14 and 13
        if (item.messageAckType == 3 && item.bubbleUIFileType != 14 && item.bubbleUIFileType != 13)
            adjustWidth = true;
        // For auto-delete messages, the hint text, not the time view, is passed to be measured
        // against the content.
        if (adjustWidth)
            adjustBubbleWidth(item, ll_ack, messageContent, delete_hint_text);
    }

    /**
     * Refits the ack row from measured widths: it shrinks to WRAP_CONTENT only when the measured
     * bubble content is no wider than the measured hint text and the message either has no file or
     * is not one of bubble types 10, 9, 17 or 18. In every other case it is MATCH_PARENT. Text
     * sizes are set before measuring so the measured widths match what is drawn.
     */
    private void adjustBubbleWidth(EngageMMessage item, LinearLayout ulAck, TextView mMessageContent, TextView uiTime) {
        uiTime.setTextSize(10);
        mMessageContent.setTextSize(14);
        bindText(item, mMessageContent);
        // measure(0, 0) passes UNSPECIFIED specs, so each view reports its natural single-line
        // width, not the width the parent would grant.
        mMessageContent.measure(0, 0);
        uiTime.measure(0, 0);
        ViewGroup.MarginLayoutParams mParam = (ViewGroup.MarginLayoutParams) mMessageContent.getLayoutParams();
        // Content width counts padding and side margins of the message text; the hint side counts
        // padding only.
        float mContentSize = mMessageContent.getMeasuredWidth() + mMessageContent.getPaddingLeft()
                + mMessageContent.getPaddingRight() + mParam.leftMargin + mParam.rightMargin;
        float mSeenSize = uiTime.getMeasuredWidth() + uiTime.getPaddingLeft() + uiTime.getPaddingRight();
        if (mContentSize <= mSeenSize) {
            if (item.mfile == null) {
                ulAck.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                return;
            }
            // bubble types 10, 9, 17 and 18 always take the full width
            if (item.bubbleUIFileType != 10 && item.bubbleUIFileType != 9
                    && item.bubbleUIFileType != 17 && item.bubbleUIFileType != 18) {
                ulAck.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                return;
            }
        }
        ulAck.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
    }

    private void adjustBubbleWidthWithAck(EngageMMessage item, LinearLayout ulAck, TextView mMessageContent,
                                          TextView uiTime, LinearLayout ll_delete) {
        uiTime.setTextSize(10);
        mMessageContent.setTextSize(14);
        bindText(item, mMessageContent);
        mMessageContent.measure(0, 0);
        uiTime.measure(0, 0);
        ViewGroup.MarginLayoutParams mParam = (ViewGroup.MarginLayoutParams) mMessageContent.getLayoutParams();
        float mContentSize = mMessageContent.getMeasuredWidth() + mMessageContent.getPaddingLeft()
                + mMessageContent.getPaddingRight() + mParam.leftMargin + mParam.rightMargin;
        float mSeenSize = uiTime.getMeasuredWidth() + uiTime.getPaddingLeft() + uiTime.getPaddingRight();
        // The delete row is measured too, since its width takes part in the choice below.
        ll_delete.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ViewGroup.MarginLayoutParams mAckParam = (ViewGroup.MarginLayoutParams) ll_delete.getLayoutParams();
        float mAckSize = ll_delete.getMeasuredWidth() + ll_delete.getPaddingLeft() + ll_delete.getPaddingRight()
                + mAckParam.leftMargin + mAckParam.rightMargin;
        // When content fits inside the hint (content <= seen), go full width if the delete row has
        // no width or is at least as wide as the hint. Otherwise go full width only if the delete
        // row has some width and is at least as wide as the content. Example: content 120, seen
        // 80, ack 150 gives MATCH_PARENT; with ack 0 it gives WRAP_CONTENT.
        if (mContentSize <= mSeenSize ? mAckSize == 0 || mAckSize >= mSeenSize : mAckSize != 0 && mAckSize >= mContentSize) {
            ulAck.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
        } else {
            ulAck.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * Type 2 binds the message body as the file name. Type 16 sets a blank and hides the view.
     * Other types need a non-null mfile.
     */
    private void setFileNameOrHide(EngageMMessage item, TextView mFileName) {
        if (item.type == 2)
            bindText(item, mFileName);
        else {
            if (item.type == 16)
                mFileName.setText(" ");
            else
                mFileName.setText(item.mfile.name);
            mFileName.setVisibility(item.type == 16 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Any exception, including a null mfile, leaves both views as they were. A null size string
     * hides the size view.
     */
    private void setFileNameAndSize(EngageMMessage item, TextView mFileName, TextView mFileSize) {
        try {
            String mSize = FileUtility.getFileSize(item.mfile.size);
            mFileName.setText(item.mfile.name);
            if (mSize == null) {
                mFileSize.setVisibility(View.GONE);
            } else {
                mFileSize.setText("(" + mSize + ")");
                mFileSize.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            //Do nothing
        }
    }

    /**
     * A user already in the cache supplies the photo. An unknown sender is added to the colleague
     * master cache, built from the message's sender id and name. Spaces in the URL are encoded as
     * %20 before parsing, and for unknown senders the message's stored URL is rewritten in place.
     * Uri.EMPTY leaves only the name-based placeholder.
     */
    private void loadSenderAvatar(EngageMMessage item, SimpleDraweeView dv_userAvatar, EngageUser user) {
        Uri photoUri = Uri.EMPTY;
        if (user != null) {
            GenericDraweeHierarchy hierarchy = dv_userAvatar.getHierarchy();
            hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromUserNameChat(context, user));
            if (user.hasDefaultPhoto) {
                photoUri = Uri.EMPTY;
            } else if (user.imageUrl == null) {
                photoUri = Uri.EMPTY;
            } else {
                photoUri = Uri.parse(user.imageUrl.replaceAll(" ", "%20"));
            }
        } else {
            final EngageUser newUser = new EngageUser(item.sender, item.fromUserName);
            MAColleaguesCache.getInstance();
            MAColleaguesCache.addColleaguetoMaster(newUser);
            GenericDraweeHierarchy hierarchy = dv_userAvatar.getHierarchy();
            hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromUserNameChat(context, newUser));
            if (item.senderImageUrl == null || Utility.isDefaultPhoto(item.senderImageUrl)) {
                photoUri = Uri.EMPTY;
            } else {
                item.senderImageUrl = item.senderImageUrl.replaceAll(" ", "%20");
                photoUri = Uri.parse(item.senderImageUrl);
            }
        }
        dv_userAvatar.setImageURI(photoUri);


    }

    /**
     * Only sends the redirect request when the file has a non-empty mobile video URL, so the
     * listener gets no callback otherwise.
     */
    private void requestVideoRedirection(EngageMMessage item, IHttpListener httpListener) {
        if (item.mfile.videoMobileURL != null && !item.mfile.videoMobileURL.isEmpty()) {
            CommunicationManager communicationManager = new CommunicationManager();
            communicationManager.sendRequestForRedirection(item.mfile.name, item.mfile.contentType,
                    item.mfile.videoMobileURL, httpListener);
        }
    }

    /**
     * Maps ackStatus to the tick icon. Statuses 0 and 4 show a single dark check and dim audio and
     * video rows to half alpha. Status 1 shows the delete area with the message as its tag. Status
     * 3 shows a double green check. Status 2 shows a single green check. Statuses 2 and 3 restore
     * full alpha because rows are recycled. Any other value only recolors the icon.
     */
    private void updateTickIcon(EngageMMessage chatMessage, TextAwesome ackImageview, LinearLayout ll_delete, LinearLayout ll_ack) {
        if (chatMessage.ackStatus == 0 || chatMessage.ackStatus == 4) {
            // contains("audio") but startsWith("video"): the two content-type checks differ.
            if (chatMessage.mfile != null && chatMessage.mfile.contentType != null && (chatMessage.mfile.contentType.contains("audio") || chatMessage.mfile.contentType.startsWith("video"))) {
                ll_ack.setAlpha(0.5F);
            }

            ll_delete.setVisibility(View.GONE);
            ackImageview.setText(context.getResources().getString(R.string.far_fa_check));
            ackImageview.setTextColor(ContextCompat.getColor(context, R.color.black_dark));
        } else if (chatMessage.ackStatus == 1) {
            ll_delete.setTag(chatMessage);
            ll_delete.setVisibility(View.VISIBLE);
            ll_delete.setOnClickListener(clickListener);
            ackImageview.setText("");
            ackImageview.setTextColor(ContextCompat.getColor(context, R.color.chat_tick_green_color));
        } else if (chatMessage.ackStatus == 3) {
            ll_delete.setVisibility(View.GONE);
            ackImageview.setText(context.getResources().getString(R.string.far_fa_check_double));
            ll_ack.setAlpha(1);
            ackImageview.setTextColor(ContextCompat.getColor(context, R.color.chat_tick_green_color));
        } else if (chatMessage.ackStatus == 2) {
            ll_ack.setAlpha(1);
            ll_delete.setVisibility(View.GONE);
            if (!chat.isGroup) {
                ackImageview.setText(context.getResources().getString(R.string.far_fa_check));
            } else {
                ackImageview.setText(context.getResources().getString(R.string.far_fa_check));
            }
            ackImageview.setTextColor(ContextCompat.getColor(context, R.color.chat_tick_green_color));

        } else {
            ackImageview.setTextColor(ContextCompat.getColor(context, R.color.chat_tick_green_color));
        }
    }

    /**
     * Same mapping as updateTickIcon, but the row being dimmed is a CardView.
     */
    private void updateTickIconWithCard(EngageMMessage chatMessage, TextAwesome ackImageview, LinearLayout ll_delete, CardView ll_ack) {
        if (chatMessage.ackStatus == 0 || chatMessage.ackStatus == 4) {
            if (chatMessage.mfile != null && chatMessage.mfile.contentType != null && (chatMessage.mfile.contentType.contains("audio") || chatMessage.mfile.contentType.startsWith("video"))) {
                ll_ack.setAlpha(0.5F);
            }
            ll_delete.setVisibility(View.GONE);
            ackImageview.setText(context.getResources().getString(R.string.far_fa_check));
            ackImageview.setTextColor(ContextCompat.getColor(context, R.color.black_dark));
        } else if (chatMessage.ackStatus == 1) {
            ll_delete.setTag(chatMessage);
            ll_delete.setVisibility(View.VISIBLE);
            ll_delete.setOnClickListener(clickListener);
            ackImageview.setText("");
            ackImageview.setTextColor(ContextCompat.getColor(context, R.color.chat_tick_green_color));
        } else if (chatMessage.ackStatus == 3) {
            ll_delete.setVisibility(View.GONE);
            ackImageview.setText(context.getResources().getString(R.string.far_fa_check_double));
            ll_ack.setAlpha(1);
            ackImageview.setTextColor(ContextCompat.getColor(context, R.color.chat_tick_green_color));
        } else if (chatMessage.ackStatus == 2) {
            ll_ack.setAlpha(1);
            ll_delete.setVisibility(View.GONE);
            if (!chat.isGroup) {
                ackImageview.setText(context.getResources().getString(R.string.far_fa_check));
            } else {
                ackImageview.setText(context.getResources().getString(R.string.far_fa_check));
            }
            ackImageview.setTextColor(ContextCompat.getColor(context, R.color.chat_tick_green_color));

        } else {
            ackImageview.setTextColor(ContextCompat.getColor(context, R.color.chat_tick_green_color));
        }
    }

    /**
     * The header row offers a tap to load earlier messages only after an API error; otherwise it
     * shows a loading label with no click. The activity must be a MAComposeScreen, or the cast
     * throws.
     */
    private void bindChatHeaderHolder(ChatHeaderItemHolder chatHeaderItemHolder) {
        chatHeaderItemHolder.rootView.setVisibility(View.VISIBLE);
        chatHeaderItemHolder.rootView.setVisibility(View.VISIBLE);
        chatHeaderItemHolder.messageText.setVisibility(View.VISIBLE);

        if (((MAComposeScreen) activity).isErrorInApiCalling) {
            chatHeaderItemHolder.messageText.setText(context.getString(R.string.load_earlier_messages));
            chatHeaderItemHolder.messageText.setOnClickListener(clickListener);
        } else {
            chatHeaderItemHolder.messageText.setText(context.getString(R.string.loading_str));
            MAThemeUtil.INSTANCE.setTextViewThemeColor(chatHeaderItemHolder.messageText);
            chatHeaderItemHolder.messageText.setOnClickListener(null);
        }
    }
}
