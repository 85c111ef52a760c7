/*
 * Binds a list of chat conversations into rows and opens the compose screen for a conversation
 * when its row is tapped, dismissing the hosting popup window first. Each bind fills in the name,
 * an important badge, a last-message preview, a delivery or important indicator, the time and an
 * avatar with presence. It also toggles a divider after the row at index importantMessageCount - 1
 * and, when the server version check allows, shows a per-row action. That action either opens the
 * conversation or hands the row's conversation id to the caller's listener. The adapter works on
 * its own Vector copy of the conversations, filled by the constructor and replaced by setData.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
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

import java.lang.ref.SoftReference;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;

import org.jetbrains.annotations.NotNull;

public class ChatNotificationsRecyclerAdapter extends RecyclerView.Adapter<ChatNotificationsRecyclerAdapter.ConversationViewHolder>{


    /**
     * Every use of contextRef.get() in this class dereferences the result directly, so binding and
     * inflating rely on the context still being reachable.
     */
    private SoftReference<Context> contextRef;
    private Activity activity;
    /**
     * May be null; it is dismissed only if it is showing when a conversation is opened.
     */
    private PopupWindow popupWindow = null;
    /**
     * Supplied by the caller for the mark-as-read action; it receives the container view, whose
     * tag holds the conversation id.
     */
    View.OnClickListener markAsReadListener;
    /**
     * Computed once in the constructor, so a later server version change does not affect an
     * existing adapter.
     */
    boolean markAsReadEnabled = false;
    /**
     * The divider is shown only on the row at index count - 1, so a count of 3 puts it under row
     * 2, and 0 hides it on every row.
     */
    int importantMessageCount;

    /**
     * Non-static so it can reach the adapter's contextRef when tinting the push image.
     */
    class ConversationViewHolder extends RecyclerView.ViewHolder {
        TextView nameText = null;
        TextView messageText = null;
        TextView timeText = null;
        TextView pushImage;
        ImageView ackImage = null;
        int[] ackPadding;
        ImageView presenceImage = null;
        SimpleDraweeView profileImage = null;
        View markAsReadContainer;

        public ConversationViewHolder(View view){
            super(view);
            nameText = view.findViewById(R.id.name_txt);
            messageText = view.findViewById(R.id.msg_txt);
            profileImage = view.findViewById(R.id.profile_img);
            timeText = view.findViewById(R.id.msg_time_txt);
            ackImage = view.findViewById(R.id.ack_img);
            // The layout padding is captured so own-message binds can restore it after an earlier
            // bind set the important-icon padding (2,5,2,0) on this recycled view.
            ackPadding = new int[]{ackImage.getPaddingLeft(), ackImage.getPaddingTop(), ackImage.getPaddingRight(), ackImage.getPaddingBottom()};
            presenceImage = view.findViewById(R.id.presence_bottom_imageview);
            markAsReadContainer = view.findViewById(R.id.markAsRead);
            pushImage = view.findViewById(R.id.push_img);
            // The push image is made visible and tinted with the theme color for every row,
            // whatever the conversation.
            pushImage.setVisibility(View.VISIBLE);
            MAThemeUtil.INSTANCE.setViewBackgroundColor(pushImage,ContextCompat.getColor(contextRef.get(), R.color.theme_color));
        }
    }

    /**
     * The adapter's own copy, so later changes to the caller's vector are not seen until setData
     * is called.
     */
    private Vector<MConversation> conversations;

    public ChatNotificationsRecyclerAdapter(Activity activity, Context context,
											Vector<MConversation> arrlstPushConversation,PopupWindow popupWindow, View.OnClickListener markAsReadListener)
    {
        contextRef = new SoftReference<>(context);
        conversations = new Vector<>();
        // Copies the elements rather than keeping the caller's vector.
        conversations.addAll(arrlstPushConversation);
        this.activity = activity;
        this.popupWindow = popupWindow;

        final String previousVersion = PulsePreferencesUtility.INSTANCE.get(this.activity).getString("mangoapps_current_version", "0.0");
        // the comparison result is not used
        previousVersion.compareTo("12.93");
        markAsReadEnabled = Utility.isServerVersion13_1(contextRef.get());
        this.markAsReadListener = markAsReadListener;
    }

    /**
     * Builds an intent for MAComposeScreen that always marks the conversation as existing. Group
     * conversations pass their own id. One-to-one conversations pass the other member's id and
     * that member's conversationId. FROM_NOTIFICATION is added only when the relevant conversation
     * data is not stale.
     */
    private void openConversation(MConversation conv) {
        Intent intent = null;
        boolean fromInfo = false;
        intent = new Intent(activity, MAComposeScreen.class);
        intent.putExtra("isNewConversation", false);
        intent.putExtra("fromInfo", fromInfo);

        // The flag is set on a BaseActivity host before the new screen starts.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).isActivityPerformed = true;
        }

        // A null conversation adds no conversation extras, but the compose screen is still started
        // below.
        if(conv == null) {
            // Error Scenario
        } else if(conv.isGroup) {
            intent.putExtra("conv_id", conv.id);
            if(!conv.isDataStale) {
                intent.putExtra("FROM_NOTIFICATION", true);
            }
		} else if(!conv.isGroup && conv.members != null && !conv.members.isEmpty()){
			EngageUser user = findColleagueForConversation(conv);
			if(user != null && !user.id.equals(Engage.felixId)){
				intent.putExtra("colleague_felix_id", user.id);
				intent.putExtra("conv_id", user.conversationId);
				// Staleness here is read from the master cache entry for the colleague's
				// conversation, not from the conv passed in.
				MConversation masterConversation = MAConversationCache.getInstance().getConversationFromMaster(user.conversationId);
				if(masterConversation != null && !masterConversation.isDataStale){
					intent.putExtra("FROM_NOTIFICATION", true);
				}
			}
		}

        // The popup is closed before the launch so it does not remain over the new screen.
        if(popupWindow != null && popupWindow.isShowing())
        {
            popupWindow.dismiss();
        }
        activity.startActivity(intent);
    }

    /**
     * Takes the first non-null member whose user id differs from Engage.felixId, then swaps it for
     * the colleague cache's entry with that id. If the cache has no entry, the result is null. An
     * empty or null member list also gives null.
     */
    private EngageUser findColleagueForConversation(MConversation masterConversation) {
        EngageUser colleague = null;
        int hasColleagueORMe = 0;
        if(masterConversation.members != null && !masterConversation.members.isEmpty()) {
            for(int i=0;i<masterConversation.members.size();i++) {
                MMember member = masterConversation.members.get(i);
                if(member != null){
                    MModel memberUser = member.user;
                    if(memberUser != null && !memberUser.id.equals(Engage.felixId)) {
                        // The cast assumes member users are EngageUser instances; any other type
                        // throws ClassCastException.
                        colleague =((EngageUser) member.user);
                        hasColleagueORMe = 1;
                        break;
                    }
                }
            }
            if(colleague != null){
                colleague = MAColleaguesCache.getInstance().getColleague(colleague.id);
            }
            if(colleague == null && hasColleagueORMe == 2){
                colleague = Engage.myUser;
            }
        }
        return colleague;
    }

    /**
     * When the stored self presence is "Offline" (also the default when unset), every user shows
     * the offline bullet. Otherwise the icon comes from UiUtility. A presence string of "On
     * mobile" or "Online on mobile" (any case) overrides it with the mobile bullet and writes 3
     * into the user's presence field.
     */
    private void updatePresenceIcon(EngageUser user, ImageView presenceIcon) {
        String selfPresence = PulsePreferencesUtility.INSTANCE.get(contextRef.get()).getString("self_presence", "Offline");
        byte presenceCode  = user.presence;
        String presenceStr = user.presenceStr;
        presenceIcon.setVisibility(View.VISIBLE);
        if(selfPresence.equalsIgnoreCase("Offline")){
            presenceIcon.setVisibility(View.VISIBLE);
            presenceIcon.setImageResource(R.drawable.offline_bullet);
        }else{
            presenceIcon.setImageResource(UiUtility.getPresenceStatusIcon(user));
            if (presenceStr.length() != 0 && presenceStr.equalsIgnoreCase("On mobile")
                    || presenceStr.equalsIgnoreCase("Online on mobile")) {
                presenceIcon.setVisibility(View.VISIBLE);
                presenceIcon.setImageResource(R.drawable.onmobile_bullet);
                // This mutates the shared user object, so other readers of user.presence see 3
                // afterwards.
                user.presence = 3;
            }
        }
    }

    /**
     * Returns null rather than throwing when the position is at or past the end of the list.
     */
    public Object getItem(int position)
    {
        if(conversations!=null && position < conversations.size())
            return conversations.get(position);
        else
            return null;
    }

    @Override
    public int getItemCount() {
        if(conversations!=null)
            return conversations.size();
        return 0;
    }

    /**
     * The id is the position itself, so ids follow positions rather than conversations;
     * out-of-range positions give 0.
     */
    @Override
    public long getItemId(int position)
    {
        if(conversations!=null && position <conversations.size())
            return position;
        else
            return 0;
    }


    /**
     * Inflates a row only when convertView is null. onBindViewHolder always passes holder.itemView
     * with a null parent, so in that path the method only sets the divider on the existing view.
     */
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View msgLayout = convertView;

        if (convertView == null)
        {
            LayoutInflater layoutInflater = (LayoutInflater) contextRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            msgLayout = layoutInflater.inflate(R.layout.swipe_chat_notification_list_item, parent, false);
        }


        ImageView divider =  msgLayout.findViewById(R.id.important_divider);
        // Hidden when no count is set or the row is not the last one counted; for example, a count
        // of 2 shows the divider only at position 1.
        if(importantMessageCount == 0 || position!= importantMessageCount - 1)
            divider.setVisibility(View.GONE);
        else
            divider.setVisibility(View.VISIBLE);
        return msgLayout;
    }

    /**
     * Fills the row in a fixed order: the name and important badge, the preview and ack icon, the
     * time, the avatar and presence, the click handler, then the mark-as-read action. Every branch
     * sets visibility explicitly, because holders are recycled across rows.
     */
    @Override
    public void onBindViewHolder(@NonNull ConversationViewHolder holder, int position) {
        MConversation conversation = (MConversation) getItem(position);
        getView(position, holder.itemView, null);
        if(conversation != null) {
            holder.nameText.setText(conversation.name);
            TextView importantTxt = holder.itemView.findViewById(R.id.important_txt);
            if(conversation.hasImportantMessage == 1)
                importantTxt.setVisibility(View.VISIBLE);
            else
                importantTxt.setVisibility(View.GONE);
        }

        if (conversation != null && conversation.lastMessage != null) {
            holder.messageText.setVisibility(View.VISIBLE);
            // The message bytes become a String using the platform default charset before tags are
            // decoded. A blank result falls back to the name of the attached file, if there is
            // one.
            String message = Utility.decodeTags(new String(conversation.lastMessage.data));
            if (message == null || message.trim().length() == 0)
            {
                // The cast assumes lastMessage is an EngageMMessage.
                if(((EngageMMessage) conversation.lastMessage).mfile != null)
                {
                    message = ((EngageMMessage) conversation.lastMessage).mfile.name;
                }
            }

            // Group rows prefix the sender's first word in bold; for example, a sender name "A B"
            // renders as "<b>A</b>: message".
            if (conversation.isGroup)
            {
                String userName = Utility.decodeTags(conversation.lastMessage.fromUserName);
                // The literal text "null" is treated the same as a missing name.
                if(userName == null || userName.equals("null"))
                    userName = "";

                String splitName = "";
                if (userName.length() != 0)
                {
                    if(userName.indexOf(" ")!=-1)
                        splitName = userName.substring(0, userName.indexOf(" "));
                    else
                        splitName = userName;

                    // getColor returns an int, so the font color attribute receives that decimal
                    // integer, which fromHtml then parses.
                    String text = "<b>" + splitName + "</b>" + ":" +" "+
                            "<font color='" + contextRef.get().getResources().getColor(R.color.black) + "'>" + message+ "</font>";

                    holder.messageText.setText(KUtility.INSTANCE.fromHtml(text));
                }
                else
                {
                    holder.messageText.setText(KUtility.INSTANCE.fromHtml("<font color='" + contextRef.get().getResources().getColor(R.color.black) + "'>" + message+ "</font>"));
                }
            } else {
                holder.messageText.setText(KUtility.INSTANCE.fromHtml("<font color='" + contextRef.get().getResources().getColor(R.color.black) + "'>" + message+ "</font>"));
            }

            // This branch covers own messages whose type is not 1. The ack icon is always shown
            // and picked by ackStatus: 3 shows delivered, 2 shows sent, 1 shows retry, and
            // anything else shows sending. For statuses 3 and 2, a messageAckType of 1 swaps in
            // the red important icon.
            if (conversation.lastMessage.sender != null && conversation.lastMessage.sender.equals(Engage.felixId) && conversation.lastMessage.type != 1)
            {
                EngageMMessage engage_message = (EngageMMessage) conversation.lastMessage;
                holder.ackImage.setVisibility(View.VISIBLE);
                // The captured padding is restored first, because this view may carry (2,5,2,0)
                // from an earlier important bind.
                holder.ackImage.setPadding(holder.ackPadding[0], holder.ackPadding[1], holder.ackPadding[2], holder.ackPadding[3]);
                if (engage_message.ackStatus == 3) {
                    if(conversation.lastMessage.messageAckType == 1 && conversation.lastMessage.sender.equals(Engage.felixId))
                    {
                        // Extra top padding realigns the smaller important icon; the original
                        // padding is restored before each bind of an own message.
                        holder.ackImage.setPadding(2,5,2,0);
                        holder.ackImage.setImageDrawable(ContextCompat.getDrawable(contextRef.get(), R.drawable.important_white));
                        holder.ackImage.setColorFilter(ContextCompat.getColor(contextRef.get(), R.color.red));
                    }
                    else
                    {
                        holder.ackImage.setImageDrawable(ContextCompat.getDrawable(contextRef.get(), R.drawable.delivered));
                        // The color filter is cleared, so a red tint left from a recycled
                        // important row does not stay.
                        holder.ackImage.setColorFilter(null);
                    }

                } else if (engage_message.ackStatus == 2) {
                    if(conversation.lastMessage.messageAckType == 1 && conversation.lastMessage.sender.equals(Engage.felixId))
                    {
                        holder.ackImage.setPadding(2,5,2,0);
                        holder.ackImage.setImageDrawable(ContextCompat.getDrawable(contextRef.get(), R.drawable.important_white));
                        holder.ackImage.setColorFilter(ContextCompat.getColor(contextRef.get(), R.color.red));
                    }
                    else
                    {
                        holder.ackImage.setImageDrawable(ContextCompat.getDrawable(contextRef.get(), R.drawable.sent));
                        holder.ackImage.setColorFilter(null);
                    }

                } else if (engage_message.ackStatus == 1) {
                    holder.ackImage.setImageDrawable(ContextCompat.getDrawable(contextRef.get(), R.drawable.small_retry_icon));
                    holder.ackImage.setColorFilter(null);

                } else {
                    holder.ackImage.setImageDrawable(ContextCompat.getDrawable(contextRef.get(), R.drawable.sending));
                    holder.ackImage.setColorFilter(null);

                }
            } else {
                // This path covers other senders and own messages of type 1. The icon appears only
                // for statuses 3 or 2 when messageAckType is 1 and the sender is the current user;
                // otherwise it is hidden.
                EngageMMessage engage_message = (EngageMMessage) conversation.lastMessage;
                if (engage_message.ackStatus == 3) {
                    if(conversation.lastMessage.messageAckType == 1 && conversation.lastMessage.sender != null && conversation.lastMessage.sender.equals(Engage.felixId))
                    {
                        holder.ackImage.setVisibility(View.VISIBLE);
                        holder.ackImage.setPadding(2,5,2,0);
                        holder.ackImage.setImageDrawable(ContextCompat.getDrawable(contextRef.get(), R.drawable.important_white));
                        holder.ackImage.setColorFilter(ContextCompat.getColor(contextRef.get(), R.color.red));
                    }
                    else
                    {
                        holder.ackImage.setVisibility(View.GONE);
                        holder.ackImage.setColorFilter(null);
                    }
                } else if (engage_message.ackStatus == 2) {
                    if (conversation.lastMessage.messageAckType == 1 && conversation.lastMessage.sender != null && conversation.lastMessage.sender.equals(Engage.felixId)) {
                        holder.ackImage.setVisibility(View.VISIBLE);
                        holder.ackImage.setPadding(2, 5, 2, 0);
                        holder.ackImage.setImageDrawable(ContextCompat.getDrawable(contextRef.get(), R.drawable.important_white));
                        holder.ackImage.setColorFilter(ContextCompat.getColor(contextRef.get(), R.color.red));
                    } else {
                        holder.ackImage.setVisibility(View.GONE);
                        holder.ackImage.setColorFilter(null);
                    }
                } else {
                    holder.ackImage.setVisibility(View.GONE);
                    holder.ackImage.setColorFilter(null);
                }
            }
        } else {
            // With no conversation or no last message, both the preview and the ack icon are
            // hidden.
            holder.messageText.setVisibility(View.GONE);
            holder.ackImage.setVisibility(View.GONE);
        }

        if(conversation != null) {
            long raw_time = conversation.getTimeOfLastActivity();
            // A zero activity time is treated as unknown and hides the time text.
            if (raw_time != 0) {
                holder.timeText.setVisibility(View.VISIBLE);
                holder.timeText.setText(TimeUtility.formatMessegeTime(conversation.getTimeOfLastActivity()));
            } else
                holder.timeText.setVisibility(View.GONE);

        }else
            holder.timeText.setVisibility(View.GONE);


        // Runs even for a null conversation; processView then fails the SingleUserConversation
        // path and falls into its catch block.
        processView(holder.profileImage, position,conversation, holder.presenceImage);

        // The lambda captures the bind-time position and looks the item up again when clicked. If
        // the list has shrunk since, getItem returns null and openConversation starts the screen
        // without conversation extras.
        holder.itemView.setOnClickListener((v)->{
            MConversation conv = (MConversation) getItem(position);
            openConversation(conv);
        });
        // Shown only when the version check passed in the constructor and a conversation exists at
        // this position.
        if(markAsReadEnabled && conversation != null) {
            holder.markAsReadContainer.setVisibility(View.VISIBLE);
            // Conversations with an important message get a "view" action that opens them, but
            // only while the network is available.
            if (conversation.hasImportantMessage == 1) {
                ((ImageView) holder.markAsReadContainer.findViewById(R.id.mark_as_read_img)).setImageResource(R.drawable.view_chat);
                ((TextView) holder.markAsReadContainer.findViewById(R.id.mark_as_read_txt)).setText(R.string.str_view);
                holder.markAsReadContainer.setOnClickListener((v) -> {
                    if (Utility.isNetworkAvailable(activity)) {
                        openConversation(conversation);
                    }
                });
            } else {
                ((ImageView) holder.markAsReadContainer.findViewById(R.id.mark_as_read_img)).setImageResource(R.drawable.feed_read_icon);
                ((TextView) holder.markAsReadContainer.findViewById(R.id.mark_as_read_txt)).setText(R.string.str_mark_as_read);
                // The conversation id is stored as the tag because the shared listener is the
                // caller's and has no other way to know the row.
                holder.markAsReadContainer.setTag(conversation.id);
                holder.markAsReadContainer.setOnClickListener(markAsReadListener);
            }
        }else{
            holder.markAsReadContainer.setVisibility(View.GONE);
        }

    }

    @NonNull
    @Override
    public ConversationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates the same row layout that getView would use, attached later by the RecyclerView
        // rather than here.
        LayoutInflater li = LayoutInflater.from(contextRef.get());
        View headerView =  li.inflate(
                R.layout.swipe_chat_notification_list_item, parent, false);

        return new ConversationViewHolder(headerView);
    }

    /**
     * Sets up the avatar. It rounds it as a circle when the photo shape setting is 2 and the
     * hierarchy already has rounding params, then loads a project image or a
     * colleague/conversation image with a matching placeholder. Spaces in image URLs are encoded
     * as %20 before parsing, and Uri.EMPTY is loaded whenever a default photo applies or the URL
     * is missing.
     */
    public void processView(SimpleDraweeView userImageView, int position, MConversation conv, ImageView presenceIconImageview) {

        userImageView.setVisibility(View.VISIBLE);
        int photoShape = Utility.getPhotoShape(contextRef.get());
        if(photoShape == 2){
            RoundingParams roundingParams = userImageView.getHierarchy().getRoundingParams();
            if(roundingParams != null) {
                roundingParams.setRoundAsCircle(true);
                userImageView.getHierarchy().setRoundingParams(roundingParams);
            }
        }
        Uri uri = null;
        EngageUser engageUser = null;
        Project project = null;
        try {
            if (conv instanceof Project)
            {
                project = (Project) conv;
                // Project rows never show presence, so the icon is hidden here.
                presenceIconImageview.setVisibility(View.GONE);
                userImageView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName(contextRef.get(),project, UiUtility.dpToPx(contextRef.get(),50)));
                if(!conv.hasDefaultPhoto) {
                    uri = project.profileImageUrl != null ? Uri.parse(project.profileImageUrl.replaceAll(" ", "%20")): Uri.EMPTY;
                }else{
                    uri = Uri.EMPTY;
                }
                userImageView.setImageURI(uri);

            }
            else
            {

                // Any conversation that is neither a Project nor a SingleUserConversation fails
                // this cast, and the catch block handles it.
                SingleUserConversation cfu= (SingleUserConversation)conv;

                engageUser = findColleagueForConversation(conv);

                // Without a default photo, the conversation URL is preferred. If the URL is
                // absent, a non-empty member list is needed; if both are absent, the image view is
                // left as it was.
                if(!conv.hasDefaultPhoto) {
                    if (conv.profileImageUrl != null) {
                        String strUri = conv.profileImageUrl;
                        // A resolved colleague who is not the current user gets a name-based
                        // placeholder, and the colleague's own default-photo flag can force
                        // Uri.EMPTY.
                        if (engageUser != null && !(engageUser.id.equals(Engage.felixId))) {
                            userImageView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(), engageUser, UiUtility.dpToPx(contextRef.get(), 50)));
                            uri = engageUser.hasDefaultPhoto ? Uri.EMPTY : strUri != null ? Uri.parse(strUri.replaceAll(" ", "%20")) : Uri.EMPTY;
                        } else if (engageUser == null) {
                            userImageView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName(contextRef.get(), cfu, UiUtility.dpToPx(contextRef.get(), 50)));
                            uri = strUri != null ? Uri.parse(strUri.replaceAll(" ", "%20")) : Uri.EMPTY;
                        } else {
                            uri = Uri.EMPTY;
                        }
                        userImageView.setImageURI(uri);
                    } else if(conv.members != null && !conv.members.isEmpty()) {
                        if (engageUser != null && !(engageUser.id.equals(Engage.felixId))) {
                            userImageView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(), engageUser, UiUtility.dpToPx(contextRef.get(), 50)));
                            if(!engageUser.hasDefaultPhoto) {
                                String urlStr = cfu.profileImageUrl;
                                uri = urlStr != null ? Uri.parse(urlStr.replaceAll(" ", "%20")) : Uri.EMPTY;
                            }else{
                                uri = Uri.EMPTY;
                            }
                        } else {
                            String urlStr = cfu.profileImageUrl;
                            userImageView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName(contextRef.get(),cfu,UiUtility.dpToPx(contextRef.get(), 50)));
                            uri = urlStr != null ? Uri.parse(urlStr.replaceAll(" ", "%20")) : Uri.EMPTY;
                        }
                        userImageView.setImageURI(uri);
                    }
                }else {
                    // With a default photo, only a placeholder is shown: the colleague's initials
                    // drawable if one resolved, otherwise the conversation-name drawable.
                    if(engageUser != null) {
                        userImageView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(),engageUser, UiUtility.dpToPx(contextRef.get(), 50)));
                        uri = Uri.EMPTY;
                    }else {
                        userImageView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName(contextRef.get(),cfu, UiUtility.dpToPx(contextRef.get(), 50)));
                        uri = Uri.EMPTY;
                    }
                    userImageView.setImageURI(uri);
                }
                // Presence is updated only when a colleague resolved.
                if (engageUser != null){
                    updatePresenceIcon(engageUser, presenceIconImageview);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            // A placeholder is chosen in this order: the colleague if resolved, then the project.
            // With neither, the method returns and leaves the image untouched.
            if(engageUser != null)
            {
                userImageView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(), engageUser, UiUtility.dpToPx(contextRef.get(), 50)));
            }
            else
            {
                if (project == null) {
                    return;
                }
                userImageView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName(contextRef.get(), project, UiUtility.dpToPx(contextRef.get(), 50)));
            }

            userImageView.setImageURI(Uri.EMPTY);
        }

    }

    /**
     * Replaces the list with a fresh copy. No notify call is made here, so the RecyclerView
     * rebinds only after the caller triggers a refresh.
     */
    public void setData(@NotNull MModelVector<MConversation> conversations) {
        this.conversations = new Vector<>();
        this.conversations.addAll(conversations);
    }

    /**
     * Only stores the count; the divider changes on the next bind of each row.
     */
    public void setImportantMessageCount(int count){
        this.importantMessageCount = count;
    }
}
