/*
 * Backs a RecyclerView list of messenger conversations: one row per MConversation, with an
 * optional invite header at position 0 and an optional "fetching older" footer after the last
 * conversation. Rows are read from conversations, while allConversations is the unfiltered set
 * that MessageFilter searches by name-word prefix before publishing matches back into
 * conversations. setData, isHeader, isFooter and setImportantMessageCount only change state, so
 * callers must notify the adapter themselves. Binding an item row builds its preview text,
 * send-status icon, badges and avatar. Binding the footer either removes the footer when every row
 * already fits on screen or asks the load-more listener for older conversations.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.SingleUserConversation;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.FontDrawable;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

import java.lang.ref.SoftReference;
import java.util.Vector;

import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;

public class MAMesaagerRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Held softly and dereferenced on every bind; clear() drops it, after which the adapter must
     * not be bound again.
     */
    private SoftReference<Context> contextRef;
    /**
     * Unfiltered source searched by MessageFilter; after the constructor or setData it is the same
     * vector object as conversations.
     */
    private Vector<MConversation> allConversations;
    /**
     * Rows currently shown; replaced by the filtered vector when MessageFilter publishes results.
     */
    private Vector<MConversation> conversations;
    private MessageFilter messageFilter;

    private OnLoadMoreListener loadMoreListener;
    private SwipeMenuRecyclerView recyclerView;

    /**
     * Each flag adds one extra row to getItemCount and changes how positions map onto
     * conversations.
     */
    private boolean hasFooter = false;
    private boolean hasHeader = false;
    private LayoutInflater inflater;
    View.OnClickListener clickListener;
    /**
     * Number of leading conversations flagged important; the row at index count-1 draws the
     * old-important divider instead of the normal one.
     */
    int importantMessageCount;

    /**
     * Static and rebuilt by every constructor, so every ItemHolder created afterwards shows this
     * same drawable instance.
     */
    private static Drawable muteIcon;

    /**
     * Copies cons into a new vector, so later changes to the caller's vector do not show until
     * setData is called. allConversations ends up pointing at that same copy, not at a separate
     * one.
     */
    public MAMesaagerRecyclerAdapter(Context context, Vector<MConversation> cons, OnLoadMoreListener loadMoreListener, SwipeMenuRecyclerView recyclerView, View.OnClickListener listener){
        contextRef = new SoftReference<>(context);
        conversations = new Vector<>();
        conversations.addAll(cons);
        allConversations = new Vector<>();
        allConversations = conversations;
        this.loadMoreListener = loadMoreListener;
        this.recyclerView = recyclerView;
        this.clickListener = listener;
        inflater = (LayoutInflater) contextRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Builds the mute glyph from the branding font at 18dp in black_dark, ready for ItemHolder
        // to apply.
        muteIcon = new FontDrawable.Builder(context,'\uf1f6',Utility.getBrandingFont(context))
                .setColor(context.getResources().getColor(R.color.black_dark))
                .setSizeDp(18)
                .build();
    }
    /**
     * Caches the views of one conversation row; the mute icon and theme colour are applied once
     * here instead of on every bind.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView name1Text;
        TextView newNameText;
        TextView msgText;
        SimpleDraweeView profileImage;
        TextView msgTimeText;
        ImageView ackImage;
        public ImageView presenceImage;
        TextView pushImage;
        ImageView presenceBottomImage;
        ImageView muteImage;

        View contentView;
        ImageView importantDivider;
        ImageView oldImportantDivider;
        TextView importantText;
        View muteChatLayout;

        public ItemHolder(View itemView){
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.name_txt);
            name1Text = (TextView) itemView.findViewById(R.id.name1_txt);
            newNameText =  (TextView) itemView.findViewById(R.id.name_new_txt);
            msgText = (TextView) itemView.findViewById(R.id.msg_txt);
            profileImage = (SimpleDraweeView) itemView.findViewById(R.id.profile_img);
            msgTimeText = (TextView) itemView.findViewById(R.id.msg_time_txt);
            ackImage = (ImageView) itemView.findViewById(R.id.ack_img);
            presenceBottomImage =  (ImageView) itemView.findViewById(R.id.presence_bottom_imageview);
            muteImage = (ImageView) itemView.findViewById(R.id.mute_img);
            muteImage.setImageDrawable(muteIcon);
            pushImage = (TextView) itemView.findViewById(R.id.push_img);

            contentView = itemView.findViewById(R.id.smContentView);
            importantDivider = (ImageView) itemView.findViewById(R.id.important_divider);
            oldImportantDivider = (ImageView) itemView.findViewById(R.id.old_important_divider);
            importantText = (TextView) itemView.findViewById(R.id.important_txt);
            muteChatLayout = itemView.findViewById(R.id.mute_chat_layout);

            MAThemeUtil.INSTANCE.setViewBackgroundThemeColor(pushImage);

        }
    }
    /**
     * Header row holding the invite layout, which onBindViewHolder shows only for short lists.
     */
    class InviteMemberHolder extends RecyclerView.ViewHolder {
        LinearLayout inviteLayout;

        public InviteMemberHolder(View itemView) {
            super(itemView);
            inviteLayout = (LinearLayout) itemView.findViewById(R.id.invite_title_layout);
        }
    }

    /**
     * Footer row whose text is assembled from two string resources plus an ellipsis and tinted
     * with the theme colour, along with its progress bar.
     */
    class OldFeedsFooterHolder extends RecyclerView.ViewHolder{
        final TextView footerText;

        public OldFeedsFooterHolder(View itemView) {
            super(itemView);
            footerText = (TextView) itemView.findViewById(R.id.old_feeds_id);
            StringBuilder builder = new StringBuilder();
            builder.append(contextRef.get().getString(R.string.fetching_older)).append(" ");
            builder.append(contextRef.get().getString(R.string.str_conversations)).append("...");
            footerText.setText(builder.toString());
            MAThemeUtil.INSTANCE.setProgressBarColor((ProgressBar) itemView.findViewById(R.id.old_feeds_footer_progressbar));
            MAThemeUtil.INSTANCE.setTextViewThemeColor(footerText);
        }
    }
    
    /**
     * Counts conversations plus one row per enabled header or footer; for example 5 conversations
     * with both gives 7 rows.
     */
    @Override
    public int getItemCount() {
        if(hasFooter && hasHeader) return conversations.size()+2;
        else if(hasFooter || hasHeader) return conversations.size()+1;
        else return conversations.size();
    }

    /**
     * Sets the header flag and echoes it back; it does not notify, so the caller must refresh the
     * list.
     */
    public boolean isHeader(boolean value){
        this.hasHeader = value;
        return hasHeader;
    }

    /**
     * Sets the footer flag and echoes it back; onBindViewHolder also clears it when all rows fit
     * on screen.
     */
    public boolean isFooter(boolean value){
         hasFooter = value;
         return hasFooter;
    }

    /**
     * Returns the position itself for positions below conversations.size() and 0 for any other
     * position.
     */
    @Override
    public long getItemId(int position) {
        if(conversations != null && position < conversations.size()){
            return position;
        }else{
            return 0;
        }
    }

    /**
     * The argument is a row position. With 5 conversations, a header and a footer: position 6 (5 +
     * 1) gives footer type 2, position 0 gives header type 3, and positions 1 to 5 give item type
     * 1.
     */
    @Override
    public int getItemViewType(int viewType) {
        if(conversations.size() + (hasHeader ? 1 : 0) == viewType && hasFooter){
            return 2;
        }else if((viewType == 0) && (hasHeader))
            return 3;
        else
            return 1;
    }

    /**
     * Types 1, 2 and 3 match getItemViewType; any other value returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 1)
            return new ItemHolder(inflater.inflate(R.layout.messaenger_list_item_basic, parent,false));
        else if(viewType == 2)
            return new OldFeedsFooterHolder(LayoutInflater.from(contextRef.get()).inflate(R.layout.old_feeds_footer_layout, parent, false));
        else if(viewType == 3)
            return new InviteMemberHolder(LayoutInflater.from(contextRef.get()).inflate(R.layout.invite_member_list_layout, parent, false));
        else
            return null;
    }

    /**
     * Branches on the holder's view type: type 1 fills a conversation row, type 2 handles the
     * footer's load-more logic and type 3 shows or hides the invite header.
     */
    @SuppressWarnings("ResourceType")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder.getItemViewType() == 1){
            ItemHolder itemHolder = (ItemHolder) holder;
            // Shifts the position back by one when a header occupies row 0, so with a header,
            // position 1 binds conversations[0].
            int id;
            if(hasHeader)
                id = position-1;
            else
                id = position;

            // Stays null when the index falls outside conversations, and the rest of the bind then
            // blanks or hides the row's fields.
            MConversation obj = null;
            if((conversations != null) && (id < conversations.size()))
                obj = conversations.get(id);

            if(obj != null){
                itemHolder.nameText.setText(obj.name);
                itemHolder.name1Text.setText(obj.name);
            }else{
                itemHolder.nameText.setText("");
                itemHolder.name1Text.setText("");
            }

            // Example: with importantMessageCount 3, only the row at index 2 swaps the normal
            // divider for the old-important one; a count of 0 never does.
            if((importantMessageCount != 0) && (id == importantMessageCount-1)){
                itemHolder.oldImportantDivider.setVisibility(View.VISIBLE);
                itemHolder.importantDivider.setVisibility(View.GONE);
            }else{
                itemHolder.oldImportantDivider.setVisibility(View.GONE);
                itemHolder.importantDivider.setVisibility(View.VISIBLE);
            }

            // Both branches set every preview view's visibility, because recycled holders keep
            // whatever state the previous row left.
            if((obj != null) && (obj.lastMessage != null)){
                // The preview starts as the decoded text of the last message.
                String msg = Utility.decodeTags(obj.lastMessage.toString());
                itemHolder.msgText.setVisibility(View.VISIBLE);
                // For a blank text with an attached file, the file name is shown, except when the
                // message needs an acknowledgement that has not been given yet; then the decoded
                // text is used again.
                if ((msg == null) || msg.trim().length() == 0) {
                    if (((EngageMMessage) obj.lastMessage).mfile != null) {
                        if (!(obj.lastMessage.messageAckType != 0 && obj.lastMessage.haveIAcked)) {
                            if (obj.lastMessage.messageAckType != 0) {
                                msg = obj.lastMessage.toString();
                                msg = Utility.decodeTags(msg);
                            } else {
                                msg = ((EngageMMessage) obj.lastMessage).mfile.name;
                            }
                        } else {
                            msg = ((EngageMMessage) obj.lastMessage).mfile.name;
                        }
                    }
                }
                // A last message of subType 20 always shows the "sent GIF" string, overriding any
                // text or file name.
                if (((EngageMMessage)obj.lastMessage).subType == 20) {
                    msg = contextRef.get().getString(R.string.str_sent_gif);
                }
                // When Engage.autoDestruct is set, the preview is replaced with a grey "tap to
                // chat" prompt and the send-status icon is hidden.
                if(!Engage.autoDestruct) {
                    // Group rows prefix the preview with the sender's first word in bold; for
                    // example, sender "Jane Doe" and text "hi" show "Jane: hi" with only "Jane"
                    // bold.
                    if (obj.isGroup) {
                        String tempText = obj.lastMessage.fromUserName;
                        tempText = Utility.decodeTags(tempText);
                        // A literal "null" sender name is treated as empty, so the row falls back
                        // to the plain message text.
                        if (tempText == null || tempText.equals("null")) {
                            tempText = "";
                        }
                        if (tempText.length() != 0) {
                            if (tempText.indexOf(" ") != -1) {
                                tempText = tempText.substring(0, tempText.indexOf(" "));
                            }
                            // If building the spans throws, the catch renders the same prefix
                            // through HTML with the message part in grey.
                            try {
                                SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                                String names = tempText + ": ";
                                SpannableString spannableString = new SpannableString(names);
                                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, tempText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                stringBuilder.append(spannableString);
                                spannableString = new SpannableString(msg);
                                spannableString.setSpan(new StyleSpan(Typeface.NORMAL), 0, msg.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                stringBuilder.append(spannableString);
                                itemHolder.msgText.setText(stringBuilder);
                            } catch (Exception e) {
                                String names = "<b>" + tempText + "</b>" + ":" + " ";
                                names = names + "<font color='" + contextRef.get().getResources().getColor(R.color.grey) + "'>" + msg + "</font>";
                                itemHolder.msgText.setText(KUtility.INSTANCE.fromHtml(names));
                            }
                        } else {
                            itemHolder.msgText.setText(msg);
                        }
                    } else {
                        itemHolder.msgText.setText(msg);
                    }
                    // The send-status icon shows for non-blank one-to-one messages sent by the
                    // current user whose type is not 1. Status 3 uses the delivered drawable, 2
                    // the sent drawable, 1 the retry icon and any other value the sending
                    // drawable.
                    if (msg != null && msg.trim().length() != 0 && !obj.isGroup && obj.lastMessage.sender != null && obj.lastMessage.sender.equals(Engage.felixId) && obj.lastMessage.type != 1) {
                        EngageMMessage engageMMessage = (EngageMMessage) obj.lastMessage;
                        itemHolder.ackImage.setVisibility(View.VISIBLE);
                        // Default top padding is 12; the red important icon uses 5. Padding and
                        // colour filter are set on every path, so a recycled row does not keep the
                        // previous row's look.
                        itemHolder.ackImage.setPadding(2, 12, 2, 0);
                        if (engageMMessage.ackStatus == 3) {
                            if (obj.lastMessage.messageAckType == 1 && obj.lastMessage.sender.equals(Engage.felixId)) {
                                itemHolder.ackImage.setPadding(2, 5, 2, 0);
                                itemHolder.ackImage.setImageDrawable(ContextCompat.getDrawable(contextRef.get(), R.drawable.important_white));
                                itemHolder.ackImage.setColorFilter(ContextCompat.getColor(contextRef.get(), R.color.red));
                            } else {
                                itemHolder.ackImage.setImageDrawable(ContextCompat.getDrawable(contextRef.get(), R.drawable.delivered));
                                itemHolder.ackImage.setColorFilter(null);
                            }
                        } else if (engageMMessage.ackStatus == 2) {
                            if (obj.lastMessage.messageAckType == 1 && obj.lastMessage.sender.equals(Engage.felixId)) {
                                itemHolder.ackImage.setPadding(2, 5, 2, 0);
                                itemHolder.ackImage.setImageDrawable(ContextCompat.getDrawable(contextRef.get(), R.drawable.important_white));
                                itemHolder.ackImage.setColorFilter(ContextCompat.getColor(contextRef.get(), R.color.red));
                            } else {
                                itemHolder.ackImage.setImageDrawable(ContextCompat.getDrawable(contextRef.get(), R.drawable.sent));
                                itemHolder.ackImage.setColorFilter(null);
                            }
                        } else {
                            itemHolder.ackImage.setImageDrawable(ContextCompat.getDrawable(contextRef.get(), engageMMessage.ackStatus == 1 ? R.drawable.small_retry_icon : R.drawable.sending));
                            itemHolder.ackImage.setColorFilter(null);
                        }

                    } else {
                        // For other rows, the icon shows only as the red important marker on
                        // status 2 or 3 own messages with messageAckType 1; all other cases hide
                        // it and clear the tint.
                        if (((EngageMMessage) obj.lastMessage).ackStatus == 3) {
                            if (obj.lastMessage.messageAckType == 1 && obj.lastMessage.sender.equals(Engage.felixId)) {
                                itemHolder.ackImage.setVisibility(View.VISIBLE);
                                itemHolder.ackImage.setPadding(2, 5, 2, 0);
                                itemHolder.ackImage.setImageDrawable(ContextCompat.getDrawable(contextRef.get(), R.drawable.important_white));
                                itemHolder.ackImage.setColorFilter(ContextCompat.getColor(contextRef.get(), R.color.red));
                            } else {
                                itemHolder.ackImage.setVisibility(View.GONE);
                                itemHolder.ackImage.setColorFilter(null);
                            }
                        } else if (((EngageMMessage) obj.lastMessage).ackStatus == 2) {
                            if (obj.lastMessage.messageAckType == 1 && obj.lastMessage.sender.equals(Engage.felixId)) {
                                itemHolder.ackImage.setVisibility(View.VISIBLE);
                                itemHolder.ackImage.setPadding(2, 5, 2, 0);
                                itemHolder.ackImage.setImageDrawable(ContextCompat.getDrawable(contextRef.get(), R.drawable.important_white));
                                itemHolder.ackImage.setColorFilter(ContextCompat.getColor(contextRef.get(), R.color.red));
                            } else {
                                itemHolder.ackImage.setVisibility(View.GONE);
                                itemHolder.ackImage.setColorFilter(null);
                            }
                        } else {
                            itemHolder.ackImage.setVisibility(View.GONE);
                            itemHolder.ackImage.setColorFilter(null);
                        }
                    }
                }else{
                    itemHolder.msgText.setText(KUtility.INSTANCE.fromHtml("<font color='" + contextRef.get().getResources().getColor(R.color.grey) + "'>" + contextRef.get().getString(R.string.str_tap_to_chat) + "</font>"));
                    itemHolder.ackImage.setVisibility(View.GONE);
                }
            }else{
                // With no conversation or no last message, both the preview and the status icon
                // are hidden.
                itemHolder.msgText.setVisibility(View.GONE);
                itemHolder.ackImage.setVisibility(View.GONE);
            }

            if(obj != null){

                try {
                    // Shows the new label for a group only when TimeUtility.isMoreThanSevenWeek
                    // returns false for its creation time. If that call throws, the label keeps
                    // its previous visibility.
                    if (obj.isGroup && !TimeUtility.isMoreThanSevenWeek(obj.createdAt)) {
                        itemHolder.newNameText.setVisibility(View.VISIBLE);
                    } else {
                        itemHolder.newNameText.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    //Do Nothing
                }

                // The important label appears only when hasImportantMessage is exactly 1.
                if(obj.hasImportantMessage == 1)
                    itemHolder.importantText.setVisibility(View.VISIBLE);
                else
                    itemHolder.importantText.setVisibility(View.GONE);

                // An activity time of 0 hides the timestamp. Any other value is formatted by
                // TimeUtility.
                long time = obj.getTimeOfLastActivity();
                if (time == 0) {
                    itemHolder.msgTimeText.setVisibility(View.GONE);
                } else {
                    itemHolder.msgTimeText.setVisibility(View.VISIBLE);
                    String dateToDisplay = TimeUtility.formatActiveAtTime(obj.getTimeOfLastActivity(),true);
                    itemHolder.msgTimeText.setText(dateToDisplay);
                }

                // Read rows use INVISIBLE rather than GONE, so the unread dot's space stays
                // reserved and the layout does not shift.
                if(obj.isUnread){
                    itemHolder.pushImage.setVisibility(View.VISIBLE);
                }else{
                    itemHolder.pushImage.setVisibility(View.INVISIBLE);
                }

                // The mute glyph tracks isMute. Only group rows get the swipe mute action, whose
                // label and bell icon are flipped so the action offers the opposite state: unmute
                // with a bell, or mute with a struck-through bell.
                if(obj.isMute){
                    itemHolder.muteImage.setVisibility(View.VISIBLE);
                    if(!obj.isGroup){
                        itemHolder.muteChatLayout.setVisibility(View.GONE);
                    }else{
                        itemHolder.muteChatLayout.setVisibility(View.VISIBLE);
                        TextView muteChatItemName = (TextView) itemHolder.muteChatLayout.findViewById(R.id.mute_chat_text);
                        muteChatItemName.setText(R.string.unmute);
                        TextView muteChatItemIcon = (TextView) itemHolder.muteChatLayout.findViewById(R.id.mute_chat_icon);
                        muteChatItemIcon.setText(R.string.far_fa_bell);
                    }
                }else{
                    itemHolder.muteImage.setVisibility(View.GONE);
                    if(!obj.isGroup){
                        itemHolder.muteChatLayout.setVisibility(View.GONE);
                    }else{
                        itemHolder.muteChatLayout.setVisibility(View.VISIBLE);
                        TextView muteChatItemName = (TextView) itemHolder.muteChatLayout.findViewById(R.id.mute_chat_text);
                        muteChatItemName.setText(R.string.mute);
                        TextView muteChatItemIcon = (TextView) itemHolder.muteChatLayout.findViewById(R.id.mute_chat_icon);
                        muteChatItemIcon.setText(R.string.far_fa_bell_slash);
                    }
                }
            }else {
                // The mute swipe layout is left unchanged here; only the time, unread dot and mute
                // glyph are reset.
                itemHolder.msgTimeText.setVisibility(View.GONE);
                itemHolder.pushImage.setVisibility(View.INVISIBLE);
                itemHolder.muteImage.setVisibility(View.GONE);
            }
            SimpleDraweeView iconImageView = itemHolder.profileImage;
            ImageView presenceImageView = itemHolder.presenceBottomImage;
            iconImageView.setVisibility(View.VISIBLE);
            // Photo shape 2 makes the avatar a circle, but only when the hierarchy already has
            // rounding params to modify.
            int photoShape = Utility.getPhotoShape(contextRef.get());
            if (photoShape == 2) {
                RoundingParams roundingParams = iconImageView.getHierarchy()
                        .getRoundingParams();
                if (roundingParams != null) {
                    roundingParams.setRoundAsCircle(true);
                    iconImageView.getHierarchy().setRoundingParams(roundingParams);
                }
            }
            EngageUser colleague = null;
            Project project = null;
            try {
                // Project rows never show presence and use a placeholder derived from the
                // conversation name. Any exception in this block, including a failed cast to
                // SingleUserConversation, is handled by the catch below.
                if (obj instanceof Project) {
                    project = (Project) obj;
                    presenceImageView.setVisibility(View.GONE); // Hide Presence Icon for project
                    iconImageView.getHierarchy().setPlaceholderImage(Cache.getInstance().getDefaultDrawableFromConvName(contextRef.get(), project));

                    Uri uri;
                    // Spaces in the URL become %20 before parsing. Uri.EMPTY is passed instead of
                    // skipping the call, so a recycled view does not keep the last row's image.
                    if (!obj.hasDefaultPhoto && project.profileImageUrl != null) {
                        uri = Uri.parse(project.profileImageUrl.replaceAll(" ", "%20"));
                    } else {
                        uri = Uri.EMPTY;
                    }

                    iconImageView.setImageURI(uri);

                } else {
                    // Every non-project row is treated as a one-to-one conversation, and its
                    // avatar comes from the other member resolved through the colleague cache.
                    SingleUserConversation conversation = (SingleUserConversation) obj;
                    colleague = resolveUser(obj);

                    // When the conversation has its own photo URL, it is used unless the resolved
                    // colleague has a default photo. If no colleague resolves, the URL is shown
                    // over a name-based placeholder.
                    if (!conversation.hasDefaultPhoto) {
                        if (conversation.profileImageUrl != null) {
                            Uri uri;
                            if (colleague != null && !colleague.id.equals(Engage.felixId)) {
                                iconImageView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(), colleague));
                                if (colleague.hasDefaultPhoto) {
                                    uri = Uri.EMPTY;
                                } else {
                                    uri = Uri.parse(conversation.profileImageUrl.replaceAll(" ", "%20"));
                                }

                            } else if (colleague != null) {
                                uri = Uri.EMPTY;
                            } else {
                                iconImageView.getHierarchy().setPlaceholderImage(Cache.getInstance().getDefaultDrawableFromConvName(contextRef.get(), conversation));
                                uri = conversation.profileImageUrl == null ? Uri.EMPTY : Uri.parse(conversation.profileImageUrl.replaceAll(" ", "%20"));
                            }
                            iconImageView.setImageURI(uri);
                        } else if ((obj.members != null) && (!obj.members.isEmpty())) {
                            if (colleague != null && !colleague.id.equals(Engage.felixId)) {
                                iconImageView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(), colleague));
                                Uri uri;
                                if (colleague.hasDefaultPhoto || conversation.profileImageUrl == null) {
                                    uri = Uri.EMPTY;
                                } else {
                                    uri = Uri.parse(conversation.profileImageUrl.replaceAll(" ", "%20"));
                                }
                                iconImageView.setImageURI(uri);
                            } else {
                                iconImageView.getHierarchy().setPlaceholderImage(Cache.getInstance().getDefaultDrawableFromConvName(contextRef.get(), conversation));
                                Uri uri = conversation.profileImageUrl == null ? Uri.EMPTY : Uri.parse(conversation.profileImageUrl.replaceAll(" ", "%20"));
                                iconImageView.setImageURI(uri);
                            }
                        }
                    } else {
                        // A conversation marked with a default photo shows only a placeholder: the
                        // colleague's initials-style drawable when one resolves, otherwise one
                        // based on the conversation name.
                        if (colleague != null) {
                            iconImageView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(), colleague));
                        } else {
                            iconImageView.getHierarchy().setPlaceholderImage(Cache.getInstance().getDefaultDrawableFromConvName(contextRef.get(), conversation));
                        }
                        Uri uri = Uri.EMPTY;
                        iconImageView.setImageURI(uri);
                    }

                    // Presence is set only for a resolved colleague; otherwise the presence view
                    // keeps its previous state.
                    if (colleague != null) {
                        applyPresence(colleague, presenceImageView);
                    }
                }
            } catch (Exception ex) {
                // Falls back to a placeholder with an empty URI for whichever of colleague or
                // project was resolved before the failure.
                ex.printStackTrace();
                if (colleague != null) {
                    iconImageView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(), colleague));
                    iconImageView.setImageURI(Uri.EMPTY);
                } else if (project != null) {
                    iconImageView.getHierarchy().setPlaceholderImage(Cache.getInstance().getDefaultDrawableFromConvName(contextRef.get(), project));
                    iconImageView.setImageURI(Uri.EMPTY);
                }
            }

            // The row's conversation is stored as the tag on both the content view and the mute
            // action, so one shared listener can tell which row and which action was tapped.
            if(clickListener != null){
                ((ItemHolder) holder).contentView.setTag(obj);
                ((ItemHolder) holder).contentView.setOnClickListener(clickListener);
                ((ItemHolder) holder).muteChatLayout.setTag(obj);
                ((ItemHolder) holder).muteChatLayout.setOnClickListener(clickListener);
            }
        }//end of if itemHolder
        else if(holder.getItemViewType() == 2){
            // Binding the footer is the trigger for paging, because the footer is bound only as it
            // scrolls toward view.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if(conversations.size() == 0)
                return;

            // If every conversation is already fully visible, there is nothing more to scroll to,
            // so the footer is removed. The refresh is posted 200 ms later because RecyclerView
            // does not allow notifying changes while it is binding.
            if(layoutManager.findLastCompletelyVisibleItemPosition()+1 >= conversations.size()){
                hasFooter = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                },200L);
            }else{
                // Example: 20 conversations with no header put the footer at position 20; when the
                // last visible position is 19, onLoadMore is called.
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                if((lastVisibleItemPosition + 1) == position){
                    if((loadMoreListener != null))
                        loadMoreListener.onLoadMore();
                }
            }
        } else if(holder.getItemViewType() == 3){
            // The invite header is left untouched when there are no conversations.
            if(conversations.size() == 0)
                return;

            InviteMemberHolder inviteMemberHolder = (InviteMemberHolder) holder;
            // Lists with fewer than 20 conversations show the invite row, wired to the shared
            // click listener. Longer lists hide it and detach the listener.
            if(conversations.size() < 20) {
                inviteMemberHolder.inviteLayout.setVisibility(View.VISIBLE);
                inviteMemberHolder.inviteLayout.setOnClickListener(clickListener);
            }else{
                inviteMemberHolder.inviteLayout.setVisibility(View.GONE);
                inviteMemberHolder.inviteLayout.setOnClickListener(null);
            }
        }
    }

    /**
     * Returns the cached colleague entry for the first member whose user id differs from the
     * current user's. Returns null when there are no members, when every member is the current
     * user, or when the colleague cache has no entry for that id.
     */
    private EngageUser resolveUser(MConversation conversation) {
        EngageUser colleague = null;
        int includingMySelf = 0;
        if(conversation.members != null && !conversation.members.isEmpty()) {
            for(int n = 0; n < conversation.members.size(); n++) {
                MMember member = conversation.members.get(n);
                if (member != null && member.user != null && !member.user.id.equals(Engage.felixId)) {
                    colleague = (EngageUser) member.user;
                    includingMySelf = 1;
                    break;
                }
            }
            // The member's user object is swapped for the colleague cache's entry, so presence and
            // photo flags come from the cache.
            if(colleague != null) {
                colleague = MAColleaguesCache.getInstance().getColleague(colleague.id);
            }
            if(colleague == null && includingMySelf == 2) {
                colleague = Engage.myUser;
            }
        }
        return colleague;
    }

    /**
     * Shows the presence bullet for a user, based both on the current user's own stored presence
     * and on the other user's presence.
     */
    private void applyPresence(EngageUser user, ImageView imageView) {
        SharedPreferences sharedPreferences = PulsePreferencesUtility.INSTANCE.get(contextRef.get());
        // Missing preference defaults to "Offline", which shows the offline bullet for every row.
        String selfPresence = sharedPreferences.getString("self_presence", "Offline");
        String userPresence = user.presenceStr;

        imageView.setVisibility(View.VISIBLE);

        // While the current user is not offline, the icon comes from UiUtility. The "On mobile"
        // and "Online on mobile" strings (any case) override it with the mobile bullet and also
        // set presence 3 on the shared user object.
        if(!selfPresence.equalsIgnoreCase("Offline")) {
            imageView.setImageResource(UiUtility.getPresenceStatusIcon(user));

            if((userPresence.length() != 0 && userPresence.equalsIgnoreCase("On mobile")) || userPresence.equalsIgnoreCase("Online on mobile")){
                imageView.setImageResource(R.drawable.onmobile_bullet);
                user.presence = 3;
            }
        } else {
            imageView.setImageResource(R.drawable.offline_bullet);
        }
    }

    /**
     * Releases the context and both lists. getItemCount dereferences conversations, so the adapter
     * must be detached before this is called.
     */
    public void clear(){
        contextRef.clear();
        contextRef = null;
        conversations = null;
        messageFilter = null;
        allConversations = null;
    }

    /**
     * Creates the filter lazily and reuses it for every later call.
     */
    @Override
    public MessageFilter getFilter() {
        if(messageFilter == null){
            messageFilter = new MessageFilter();
        }
        return messageFilter;
    }

    /**
     * Refills the shown vector in place under its lock, then points allConversations at it. This
     * discards any active filter result. A null argument is ignored, and nothing is notified.
     */
    public void setData(Vector<MConversation> newMessages){
        if(newMessages != null){
            if(conversations == null){
                conversations = new Vector<>();
            }
            synchronized (conversations) {
                conversations.clear();
                conversations.addAll(newMessages);
            }
            allConversations = conversations;
        }
    }

    /**
     * Matches conversations by word prefix. Filtering runs on the Filter's worker thread, while
     * publishing runs on the main thread.
     */
    public class MessageFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence cs) {
            // The search term is lower-cased to match the lower-cased name words. Only the
            // emptiness check trims it, so a leading space prevents any match.
            String term = (cs == null) ? "" : cs.toString().toLowerCase();
            FilterResults filterResults = new FilterResults();
            if(!TextUtils.isEmpty(term.trim())){
                Vector<MConversation> vector = new Vector<>();
                // Iterates over an array snapshot, so a concurrent setData does not disturb the
                // loop.
                MConversation[] items = allConversations.toArray(new MConversation[0]);
                int size = items.length;
                String[] names;
                MConversation conversation;
                for(int n = 0; n < size; n++){
                    conversation = items[n];
                    // A conversation matches when any space-separated word of its name starts with
                    // the term. For example, "te" matches "Design Team", but "design t" matches
                    // nothing, because the term itself contains a space.
                    names = conversation.name.toLowerCase().split(" ");

                    for(int i = 0; i < names.length; i++) {
                        if(names[i].startsWith(term) || names[i].equalsIgnoreCase(term)){
                            vector.add(conversation);
                            break;
                        }
                    }
                }
                filterResults.values = vector;
            }else{
                // An empty or blank term restores the unfiltered vector itself, not a copy.
                filterResults.values = allConversations;
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence cs, FilterResults fr) {
            if(fr.values != null){
                // The result becomes the shown list; a null result keeps the current list, but the
                // view is still refreshed.
                conversations = (Vector<MConversation>)fr.values;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Stores the count without notifying; the next bind uses it to place the old-important
     * divider.
     */
    public void setImportantMessageCount(int count) {
        importantMessageCount =  count;
    }
}
