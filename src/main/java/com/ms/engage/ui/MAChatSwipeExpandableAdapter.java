/*
 * Turns a map of pinned and active chat conversations into a two-level swipeable list. Each header
 * string is a group, and the rows under it are conversation summaries plus an optional view-more
 * or view-less footer. The constructor and setData copy the map and call refreshLists, which
 * rebuilds the two flat lists and derives the collapse modes held in static Cache fields.
 * getChildrenCount, getChildType and getChild all read those same modes and must agree: in
 * collapsed mode the first five conversations show and row five is the footer. Clicking a footer
 * flips the mode and notifies, and updateMenu sets the swipe menu for each conversation row.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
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
import com.ms.engage.widget.swipeexpandablelistview.BaseSwipeMenuExpandableListAdapter;
import com.ms.engage.widget.swipeexpandablelistview.ContentViewWrapper;
import com.ms.engage.widget.swipeexpandablelistview.SwipeMenuView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;

public class MAChatSwipeExpandableAdapter extends BaseSwipeMenuExpandableListAdapter {
	/**
	 * Filled by refreshLists from the map's "PINNED" entry. Rows of any header named "PINNED"
	 * index into this list.
	 */
	ArrayList<MConversation> pinnedConversations = new ArrayList<>();
	/**
	 * Filled from the "ACTIVE" entry. Rows of every header other than "PINNED" index into this
	 * list, whatever that header's text is.
	 */
	ArrayList<MConversation> activeConversations = new ArrayList<MConversation>();
	/**
	 * The adapter's own copy of the caller's map. Only the "PINNED" and "ACTIVE" keys are ever
	 * read.
	 */
	HashMap<String,MModelVector<MConversation>> conversationMap;
	
	// Initialize a SoftReference as Global Variable
	private SoftReference<Context> contextRef = null;
	LayoutInflater inflater;
	
	/**
	 * Mute icon built from the branding font. It is static, so every instance shares it and each
	 * construction replaces it, and each ChildHolder installs it when created.
	 */
	private static Drawable fontIcon;
	/**
	 * Group labels in display order. The group position indexes this list, so its size is the
	 * group count.
	 */
	ArrayList<String> headerNames;
 
	@Override
	public ContentViewWrapper getChildViewAndReUsable(int parent, int child, boolean isLastChild,
			View convertView, ViewGroup parentView) {
		
		// Type 0 is a conversation row and type 1 is the footer. The type is fixed before a layout
		// is chosen, because a recycled view carries the holder for its own type.
		final int childType = getChildType(parent, child);
		Log.v("status", "parent : " + parent + "child : " + child + "View : " + convertView + "ViewGroup : " + parentView);
		// Reported back in the wrapper: false when a fresh view is inflated here, true when the
		// supplied view is reused.
		boolean mIsReUsable = true;
		
		// A recycled view without a tag is treated as absent and re-inflated, so the holder cast
		// below always finds a holder.
		if (convertView == null || convertView.getTag() == null) {
			if (childType == 0) {
				convertView = inflater.inflate(R.layout.chat_exp_list_child_item,
						parentView, false);
				ChildHolder holder = new ChildHolder(convertView);
				convertView.setTag(holder);
				mIsReUsable = false;
			}
			else if (childType == 1) {
				convertView = inflater.inflate(R.layout.chat_conv_footer_layout,
						parentView, false);
				FooterHolder holder = new FooterHolder(convertView);
				convertView.setTag(holder);
				mIsReUsable = false;
			}
		}
		if (childType == 0) {
			ChildHolder holder = (ChildHolder) convertView.getTag();
			
			TextView chatTitle = holder.nameText;
			TextView chatAlphaTitle = holder.name1Text;
			TextView msgBody = holder.msgText;
			SimpleDraweeView profileImg = holder.profileImage;
			TextView msgTime = holder.msgTimeText;
			ImageView ackImg = holder.ackImage;
			ImageView presenceImg = holder.presenceImage;
			ImageView muteImage = holder.muteImage;
			TextView pushImage = holder.pushImage;
			
			TextView newChatTitle = holder.newNameText;
			
			// Null when the section's list is empty. The code further down hides the time, push
			// and mute views in that case.
			MConversation chat = (MConversation) getChild(parent, child);
			
			if (chat != null){
				chatTitle.setText(chat.name);
				chatAlphaTitle.setText(chat.name);
			}else{
				chatTitle.setText("");
				chatAlphaTitle.setText("");
			}
			// This is the last-child flag, whatever its name says: the divider under a row is
			// hidden only for the last row in its group.
			boolean isExpanded = isLastChild;
			
			if (isExpanded)
				(holder.importantDivider).setVisibility(View.GONE);
			else
				(holder.importantDivider).setVisibility(View.VISIBLE);

			if (chat == null || chat.lastMessage == null){
				msgBody.setVisibility(View.GONE);
				ackImg.setVisibility(View.GONE);
			}else{
				// The preview starts as the decoded message text. A file name, a GIF label or a
				// sender prefix may replace or extend it below.
				String msg = Utility.decodeTags(chat.lastMessage.toString());
				msgBody.setVisibility(View.VISIBLE);
				// A message with no text but with a file shows the file name. The exception is a
				// message that needs an acknowledgement not yet given; it keeps the decoded, empty
				// text.
				if (msg == null || msg.trim().length() == 0) {
					if (chat.lastMessage.fileName != null) {
						if (chat.lastMessage.messageAckType != 0 && chat.lastMessage.haveIAcked) {
							msg = chat.lastMessage.fileName;
						}
						else {
							if (chat.lastMessage.messageAckType == 0){
								msg = chat.lastMessage.fileName;
							}else{
								msg = Utility.decodeTags(chat.lastMessage.toString());
							}
						}
					}
				}
				
				// Subtype 20 always shows the sent-GIF label, whatever text or file name was
				// chosen above.
				if (chat.lastMessage.subType == 20) {
					msg = contextRef.get().getString(R.string.str_sent_gif);
				}
				
				// With auto-destruct on, no preview or ack icon is shown, and the row reads a grey
				// tap-to-chat prompt instead.
				if (!Engage.autoDestruct){
					if (chat.isGroup){
					
						// Group previews are prefixed with the sender's first word in bold. A
						// missing sender or the literal "null" gives no prefix. For example,
						// sender "Ana Lee" with text "hi" renders as "Ana: hi" with "Ana" bold.
						String sender = Utility.decodeTags(chat.lastMessage.fromUserName);
						if(sender == null || sender.equals("null"))
							sender = "";
						if (sender.length() != 0)
						{
							int end = sender.indexOf(" ");
							if(end != -1)
							{
								sender = sender.substring(0, end);
							}
		
							try{
		
								SpannableStringBuilder builder=new SpannableStringBuilder();
		
								SpannableString senderText= new SpannableString(sender+": ");
								senderText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, sender.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
								builder.append(senderText);
								SpannableString messageText= new SpannableString(msg);
								messageText.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, msg.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
								builder.append(messageText);
		
		
								msgBody.setText(builder);
		
							}catch (Exception lException) {
		
								// If building the spans throws, the same prefix is built as HTML,
								// with the message in grey.
								String phrase="<b>"+sender+"</b>"+": "+"<font color='"+contextRef.get().getResources().getColor(R.color.grey)+"'>"+msg+"</font>";
								msgBody.setText(KUtility.INSTANCE.fromHtml(phrase));
		
							}
						}
						else
						{
							msgBody.setText(msg);
						}
					}else{
						msgBody.setText(msg);
					}
					
					// Delivery icons apply only to a one-to-one chat whose non-empty last message
					// came from Engage.felixId and whose type is not 1. Status 3 shows delivered,
					// 2 shows sent, 1 shows retry, and anything else shows sending.
					if (msg != null && msg.trim().length() != 0 && !chat.isGroup && chat.lastMessage.sender != null && chat.lastMessage.sender.equals(Engage.felixId) && chat.lastMessage.type != 1){
						ackImg.setVisibility(View.VISIBLE);
						// Tick icons use top padding 12. The important icon replaces this with 5
						// when it is chosen.
						ackImg.setPadding(2, 12, 2, 0);
						if (chat.lastMessage.ackStatus == 3) {
							// An own message of ack type 1 shows the red important icon instead of
							// the delivered or sent tick.
							if(chat.lastMessage.messageAckType == 1 && chat.lastMessage.sender.equals(Engage.felixId)) {
								ackImg.setPadding(2, 5, 2, 0);
								ackImg.setImageDrawable(ContextCompat.getDrawable(contextRef.get(), R.drawable.important_white));
								ackImg.setColorFilter(ContextCompat.getColor(contextRef.get(), R.color.red));
							}
							else {
								ackImg.setImageDrawable(ContextCompat.getDrawable(contextRef.get(), R.drawable.delivered));
								ackImg.setColorFilter(null);
							}
						}else if (chat.lastMessage.ackStatus == 2) {
							if(chat.lastMessage.messageAckType == 1 && chat.lastMessage.sender.equals(Engage.felixId)) {
								ackImg.setPadding(2, 5, 2, 0);
								ackImg.setImageDrawable(ContextCompat.getDrawable(contextRef.get(), R.drawable.important_white));
								ackImg.setColorFilter(ContextCompat.getColor(contextRef.get(), R.color.red));
							}
							else {
								ackImg.setImageDrawable(ContextCompat.getDrawable(contextRef.get(), R.drawable.sent));
								ackImg.setColorFilter(null);
							}
						}else if (chat.lastMessage.ackStatus == 1) {
							ackImg.setImageDrawable(ContextCompat.getDrawable(contextRef.get(), R.drawable.small_retry_icon));
							ackImg.setColorFilter(null);
						}else{
							ackImg.setImageDrawable(ContextCompat.getDrawable(contextRef.get(), R.drawable.sending));
							ackImg.setColorFilter(null);
						}
					}else{
						// Other messages show an icon only in the important case: status 2 or 3,
						// ack type 1, and sent by Engage.felixId. Every other case hides the icon
						// and clears the tint, so a recycled view keeps no red filter.
						if (chat.lastMessage.ackStatus == 3) {
							if(chat.lastMessage.messageAckType == 1 && chat.lastMessage.sender.equals(Engage.felixId)) {
								ackImg.setVisibility(View.VISIBLE);
								ackImg.setPadding(2, 5, 2, 0);
								ackImg.setImageDrawable(ContextCompat.getDrawable(contextRef.get(), R.drawable.important_white));
								ackImg.setColorFilter(ContextCompat.getColor(contextRef.get(), R.color.red));
							}
							else {
								ackImg.setVisibility(View.GONE);
								ackImg.setColorFilter(null);
							}
						}else if (chat.lastMessage.ackStatus == 2) {
							if(chat.lastMessage.messageAckType == 1 && chat.lastMessage.sender.equals(Engage.felixId)) {
								ackImg.setVisibility(View.VISIBLE);
								ackImg.setPadding(2, 5, 2, 0);
								ackImg.setImageDrawable(ContextCompat.getDrawable(contextRef.get(), R.drawable.important_white));
								ackImg.setColorFilter(ContextCompat.getColor(contextRef.get(), R.color.red));
							}
							else {
								ackImg.setVisibility(View.GONE);
								ackImg.setColorFilter(null);
							}
						}else{
							ackImg.setVisibility(View.GONE);
							ackImg.setColorFilter(null);
						}
					}
				}
				else{
					msgBody.setText(KUtility.INSTANCE.fromHtml("<font color='"+contextRef.get().getResources().getColor(R.color.grey)+"'>"+contextRef.get().getString(R.string.str_tap_to_chat)+"</font>"));
					ackImg.setVisibility(View.GONE);
				}
			}


			if (chat != null) {
				// SET NEW tag
				try {
					// The "new" tag marks group chats created within the TimeUtility window. The
					// top padding is larger when the important label is also shown, so the two do
					// not overlap. Errors from the date check hide the tag.
					if (chat.isGroup && !TimeUtility.isMoreThanSevenWeek(chat.createdAt)){
						newChatTitle.setVisibility(View.VISIBLE);
						if (chat.hasImportantMessage == 1) {
							newChatTitle.setPadding(UiUtility.dpToPx(contextRef.get(),15), UiUtility.dpToPx(contextRef.get(),16), 0, 0);
						}else{
							newChatTitle.setPadding(UiUtility.dpToPx(contextRef.get(),15), UiUtility.dpToPx(contextRef.get(),5), 0, UiUtility.dpToPx(contextRef.get(),4));
						}
					}else{
						newChatTitle.setVisibility(View.GONE);
					}
				}catch (Exception e) {
					newChatTitle.setVisibility(View.GONE);
				}
			
				// Each indicator below is set in both branches because the row may be recycled
				// from another conversation.
				if (chat.hasImportantMessage == 1) {
					(holder.importantText).setVisibility(View.VISIBLE);
				}
				else {
					(holder.importantText).setVisibility(View.GONE);
				}

				// SET Time of Last Message
				if (chat.getTimeOfLastActivity() != 0){
					// Reached only for a non-zero activity time. Zero hides the time view instead
					// of formatting it.
					msgTime.setVisibility(View.VISIBLE);	

					msgTime.setText(TimeUtility.formatActiveAtTime(chat
							.getTimeOfLastActivity(), true));
				}else{
					msgTime.setVisibility(View.GONE);
				}

				// SET Push Icon Visibility
				if (chat.isUnread){
					pushImage.setVisibility(View.VISIBLE);
				}else{
					pushImage.setVisibility(View.GONE);
				}
				if(chat.isMute) {
					muteImage.setVisibility(View.VISIBLE);
				}else{
					muteImage.setVisibility(View.GONE);
				}
			}else{
				// With no conversation, the per-conversation indicators are hidden so a recycled
				// row shows none of its old state.
				msgTime.setVisibility(View.GONE);
				pushImage.setVisibility(View.GONE);
				muteImage.setVisibility(View.GONE);
			}
			
			SimpleDraweeView peerProfileImg = profileImg;
			ImageView presenceImage = presenceImg;
			peerProfileImg.setVisibility(View.VISIBLE);

			// set round as circle
			if(Utility.getPhotoShape(contextRef.get()) == 2){
				RoundingParams roundingParams = peerProfileImg.getHierarchy().getRoundingParams();
				if(roundingParams != null) {
					roundingParams.setRoundAsCircle(true);
					peerProfileImg.getHierarchy().setRoundingParams(roundingParams);
				}
			}
			
			EngageUser peerUser = null;
			// Any failure while choosing the avatar falls back, in the catch, to a placeholder
			// with an empty image URI.
			try{				
				if (chat.isGroup) {
					presenceImg.setVisibility(View.GONE);
					// Groups get a name-based placeholder. The remote photo loads only when the
					// conversation has a non-default photo and a URL, with spaces escaped as %20.
					peerProfileImg.getHierarchy().setPlaceholderImage(Cache.getInstance().getDefaultDrawableFromConvName(contextRef.get(), chat));
					Uri uri = Uri.EMPTY;
					if( !chat.hasDefaultPhoto && chat.profileImageUrl != null ) {
						uri = Uri.parse(chat.profileImageUrl.replaceAll(" ", "%20"));
					}
					peerProfileImg.setImageURI( uri );

				}else{
					// Non-group conversations are cast to SingleUserConversation. A failed cast is
					// handled by the catch below.
					SingleUserConversation singleUserChat = (SingleUserConversation) chat;
					peerUser = findPeerUser(chat);

					Uri picUri = Uri.EMPTY;

					// With a custom photo URL there are three cases. A peer other than
					// Engage.felixId gets a name placeholder, plus the URL only if the peer has no
					// default photo. A peer matching Engage.felixId gets no image. An unresolved
					// peer gets the conversation placeholder and the URL.
					if( !singleUserChat.hasDefaultPhoto && singleUserChat.profileImageUrl != null ){

						if(peerUser != null && !peerUser.id.equals(Engage.felixId)){

							peerProfileImg.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(), peerUser));

							if(!peerUser.hasDefaultPhoto) {
								picUri = Uri.parse(singleUserChat.profileImageUrl.replaceAll(" ", "%20"));
							}
							
						}else if( peerUser != null ){

							picUri = Uri.EMPTY;
							
						}else{
							peerProfileImg.getHierarchy().setPlaceholderImage(Cache.getInstance().getDefaultDrawableFromConvName(contextRef.get(), singleUserChat));
							if(singleUserChat.profileImageUrl != null)
								picUri = Uri.parse(singleUserChat.profileImageUrl.replaceAll(" ", "%20"));
						}
					}else{
						
						// With a default photo or no URL, only a placeholder is set and the image
						// stays empty. The placeholder comes from the peer's name when the peer
						// resolved, otherwise from the conversation.
						if( peerUser == null ) {
							peerProfileImg.getHierarchy().setPlaceholderImage(Cache.getInstance().getDefaultDrawableFromConvName(contextRef.get(), singleUserChat));
						}
						else {
							peerProfileImg.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(), peerUser));
						}
					}
					peerProfileImg.setImageURI( picUri );

					// Presence shows only when the peer resolved to a colleague.
					if(peerUser != null)
						setPresenceIcon(peerUser, presenceImage);
					else
						presenceImage.setVisibility(View.GONE);
				}
			}catch (Exception e) {
				// On failure, a placeholder with an empty image is used, built from the peer's
				// name when known and from the conversation otherwise.
				e.printStackTrace();
				if(peerUser != null) {

					peerProfileImg.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(), peerUser));
					peerProfileImg.setImageURI(Uri.EMPTY);
				}
				else if(chat != null) {

					peerProfileImg.getHierarchy().setPlaceholderImage(Cache.getInstance().getDefaultDrawableFromConvName(contextRef.get(), chat));
					peerProfileImg.setImageURI(Uri.EMPTY);
				}
			}
		} else if (childType == 1) {
			FooterHolder holder = (FooterHolder) convertView.getTag();
			TextView viewMore = holder.moreText;
			// Collapsed mode 1 for this header's section shows view more with a down arrow. Any
			// other mode shows view less with an up arrow.
			if (headerNames.get(parent).equals("PINNED") ? (Cache.pinnedMode) == 1 : (Cache.activeMode) == 1){
				viewMore.setText(contextRef.get().getString(R.string.str_view_more) );
				viewMore.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.arrow_down_menu,0);
			}else{
				viewMore.setText(contextRef.get().getString(R.string.str_view_less) );
				viewMore.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.arrow_up_menu,0);
			}
			// The listener is replaced on every bind and captures this row's group position. With
			// more than five items it toggles between modes 1 and 2 and sets the matching expand
			// flag; otherwise it resets to mode 0. For example, 8 pinned items in mode 1: a click
			// gives mode 2, and after the notify the group has 9 rows with the footer last.
			holder.itemView.setOnClickListener(v -> {
				if(headerNames.get(parent).equals("PINNED")) {
					if (pinnedConversations.size() > 5){
						if (Cache.pinnedMode == 1){
							Cache.pinnedMode = 2;
							Cache.isPinnedExpand = true;
						}else if (Cache.pinnedMode == 2){
							Cache.pinnedMode = 1;
							Cache.isPinnedExpand = false;
						}
					}else{
						Cache.pinnedMode = 0;
						Cache.isPinnedExpand = false;
					}
				} else{
					if (activeConversations.size() > 5){
						if (Cache.activeMode == 1){
							Cache.activeMode = 2;
							Cache.isActiveExpand = true;
						}else if (Cache.activeMode == 2){
							Cache.activeMode = 1;
							Cache.isActiveExpand = false;
						}
					}else{
						Cache.activeMode = 0;
						Cache.isActiveExpand = false;
					}
				}
				notifyDataSetChanged();
			});
		}
		return new ContentViewWrapper(convertView, mIsReUsable);
	}
	
	/**
	 * The header list and the map are copied, so later changes to the caller's collections reach
	 * the adapter only through setHeaderListData or setData. The context must supply a layout
	 * inflater and is held only through a soft reference.
	 */
	public MAChatSwipeExpandableAdapter(Context context, ArrayList<String> headerList, HashMap<String, MModelVector<MConversation>> conversationMap, View.OnClickListener onClickListener) {
		contextRef = new SoftReference<>(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		headerNames = new ArrayList<>();
		headerNames.addAll(headerList);
		
		this.conversationMap = new HashMap<>();
		this.conversationMap.putAll(conversationMap);
		
		// Rebuilds the shared mute icon at 18dp in black_dark. This happens before any ChildHolder
		// reads it.
		fontIcon = new FontDrawable.Builder(context,(char) 0xf1f6, Utility.getBrandingFont(context))
		.setColor(context.getResources().getColor(R.color.black_dark))
		.setSizeDp(18)
		.build();
		
		// Splits the copied map into the two lists and sets the Cache modes before any count is
		// requested.
		refreshLists();
	}
	
	/**
	 * Takes the first member whose user id differs from Engage.felixId and swaps it for the
	 * colleague cache's entry with that id. Returns null when there are no members, no such
	 * member, or no cache entry.
	 */
	private EngageUser findPeerUser(MConversation localConversation) {
		EngageUser peerUser = null;
			
		int userCount = 0;
		if (localConversation.members != null && !localConversation.members.isEmpty()){
			for (int i = 0; i < localConversation.members.size(); i++){
				MMember member = localConversation.members.get(i);
				if (member != null && member.user != null && !member.user.id.equals(Engage.felixId)){
					userCount = 1;
					peerUser = (EngageUser)member.user;
					break;
				}
			}
			if (peerUser != null)
			peerUser = MAColleaguesCache.getInstance().getColleague(peerUser.id);
			if (peerUser == null && userCount == 2)
				peerUser = Engage.myUser;
		}

		return peerUser;
	}
	
	/**
	 * If the stored self_presence value is "Offline" (also the default when unset), every peer
	 * shows the offline bullet. Otherwise the icon comes from UiUtility. A peer presence of "On
	 * mobile" or "Online on mobile" switches to the mobile bullet and sets presence 3 on the
	 * passed user object.
	 */
	private void setPresenceIcon(EngageUser peerUser, ImageView presenceImage){
		String selfPresenceStr = (PulsePreferencesUtility.INSTANCE.get(contextRef.get())).getString("self_presence", "Offline");
		String peerPresenceStr = peerUser.presenceStr;
		
		presenceImage.setVisibility(View.VISIBLE);
		
		if(!selfPresenceStr.equalsIgnoreCase("Offline")){
			presenceImage.setImageResource(UiUtility.getPresenceStatusIcon(peerUser));
			if(peerPresenceStr.length() != 0  && peerPresenceStr.equalsIgnoreCase("On mobile") || peerPresenceStr.equalsIgnoreCase("Online on mobile") ){
				presenceImage.setImageResource(R.drawable.onmobile_bullet);
				peerUser.presence = 3;
			}
		}else{
			presenceImage.setImageResource(R.drawable.offline_bullet);
		}
	}
	
	//UI elements holder
	private class ChildHolder {
		TextView nameText;
		TextView name1Text;
		TextView newNameText;
		TextView msgText;
		SimpleDraweeView profileImage;
		TextView msgTimeText;
		ImageView ackImage;
		ImageView presenceImage;
		ImageView muteImage;
		TextView pushImage;
		ImageView importantDivider;
		TextView importantText;
		
		
		/**
		 * Looks up every row view once and themes the push badge. The mute view receives the
		 * static font icon, so the constructor must have built it first.
		 */
		public ChildHolder(View itemView) {
			nameText = (TextView) itemView.findViewById(R.id.name_txt);
			name1Text = (TextView) itemView.findViewById(R.id.name1_txt);
			newNameText = (TextView) itemView.findViewById(R.id.name_new_txt);	
			msgText = (TextView) itemView.findViewById(R.id.msg_txt);
			profileImage = (SimpleDraweeView) itemView
					.findViewById(R.id.profile_img);
			msgTimeText = (TextView) itemView.findViewById(R.id.msg_time_txt);
			ackImage = (ImageView) itemView.findViewById(R.id.ack_img);
			presenceImage = (ImageView) itemView
					.findViewById(R.id.presence_bottom_imageview);
			muteImage = (ImageView) itemView.findViewById(R.id.mute_img);
			muteImage.setImageDrawable(fontIcon);
			pushImage = (TextView) itemView.findViewById(R.id.push_img);
			importantDivider = (ImageView) itemView
					.findViewById(R.id.important_divider);
			importantText = (TextView) itemView
					.findViewById(R.id.important_txt);
			MAThemeUtil.INSTANCE.setViewBackgroundThemeColor(pushImage);
		}
	}

	private class FooterHolder {
		TextView moreText;
		/**
		 * Kept so the click listener covers the whole footer row.
		 */
		View itemView;
		public FooterHolder(View itemView) {
			this.itemView = itemView;
			moreText = (TextView) itemView
					.findViewById(R.id.view_more_layout);
			
		}
	}
	
	private class HeaderHolder {
		TextView headerText = null;
		public HeaderHolder(View itemView) {
			headerText = (TextView) itemView.findViewById(R.id.headerSeparator);
		}
	}
	
	/**
	 * Returns the conversation at a row, or null when the section's list is empty. In mode 1 it
	 * indexes only the first five items. The footer at row 5 is typed 1, and the footer view does
	 * not call this method.
	 */
	@Override
	public Object getChild(int parent, int child) {
		
		if (headerNames.get(parent).equals("PINNED")){
			if (!pinnedConversations.isEmpty()){
				if (Cache.pinnedMode  == 1){
					return pinnedConversations.subList(0, 5).get(child);
				}else
				return pinnedConversations.get(child);
			}
		}else{
			if (!activeConversations.isEmpty()){
				if (Cache.activeMode == 1){
						return activeConversations.subList(0, 5).get(child);
				}else
					return activeConversations.get(child);
			}
		}
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are row positions within a group, so the same id appears in different groups.
		return childPosition;
	}

	@Override
	public int getChildType(int parent, int child) {
		if (headerNames.get(parent).equals("PINNED")){
			if((Cache.pinnedMode) == 1 && pinnedConversations.size() > 5 && child == 5) {
				return 1;
			}
			else if((Cache.pinnedMode) == 2 && pinnedConversations.size() == child)
				return 1;
				else
			   return 0;
		}else{
			if(((Cache.activeMode) == 1) && activeConversations.size() > 5 && child == 5) {
				return 1;
			}else
				if(((Cache.activeMode) == 2) && activeConversations.size() == child)
					return 1;
				else
				return 0;
		}
	}

	@Override
	public int getChildTypeCount() {
		return 2;
	}

	@Override
	public int getChildrenCount(int parent) {
		// Counts must match getChildType: mode 1 gives five rows plus the footer, and mode 2 gives
		// every item plus the footer. Otherwise the expand flag decides, and refreshLists clears
		// it in mode 0, so 3 pinned items give exactly 3 rows.
		if (headerNames.get(parent).equals("PINNED")){
			if (!pinnedConversations.isEmpty()){
				if(Cache.pinnedMode  == 1)
					return pinnedConversations.subList(0, 5).size() + 1;		
				else if(Cache.pinnedMode  == 2 && Cache.isPinnedExpand == false)
					return pinnedConversations.size() + 1;
				else
					return Cache.isPinnedExpand ? pinnedConversations.size() + 1 : pinnedConversations.size();
			}else
				return 0;
		}else{
			if (!activeConversations.isEmpty()){
				if(Cache.activeMode  == 1)
					return activeConversations.subList(0, 5).size() + 1;		
				else if((Cache.activeMode ) == 2 && Cache.isActiveExpand == false)
					return activeConversations.size() + 1;
				else
					return Cache.isActiveExpand ? activeConversations.size() + 1 : activeConversations.size();
			}
			else
				return 0;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return headerNames.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return headerNames.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupTypeCount() {
		return 1;
	}

	@Override
	public ContentViewWrapper getGroupViewAndReUsable(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		Log.v("getGroupView", ""+groupPosition);
		boolean mIsReUsable = false;

		if (convertView == null) {
			// A header view is inflated only when none is supplied. A supplied view is expected to
			// carry a HeaderHolder and is marked reusable.
			convertView = inflater.inflate(R.layout.chat_conv_header_layout, parent, false);

			HeaderHolder holder = new HeaderHolder(convertView);
			convertView.setTag(holder);
		} else {
			mIsReUsable = true;
		}

		HeaderHolder holder = (HeaderHolder) convertView.getTag();
		(holder.headerText).setText(headerNames.get(groupPosition).toString());
		((ExpandableListView) parent).expandGroup(groupPosition);
		return new ContentViewWrapper(convertView, mIsReUsable);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Only conversation rows swipe. Footers do not, and isGroupSwipable keeps headers fixed.
	 */
	@Override
	public boolean isChildSwipable(int parent, int child) {
		int type = getChildType(parent, child);
		return (type == 0);
	}

	@Override
	public boolean isGroupSwipable(int groupPosition) {
		return false;
	}
	
	/**
	 * Replaces the conversations, recomputes the lists and modes, and redraws. The header list is
	 * left unchanged.
	 */
	public void setData(HashMap<String,MModelVector<MConversation>> conversationMap) {
		this.conversationMap.clear();
		this.conversationMap.putAll(conversationMap);
		refreshLists();
		notifyDataSetChanged();
	}
	
	/**
	 * More than five items gives mode 2 if the section was last expanded, otherwise mode 1. Five
	 * or fewer forces mode 0 and clears the flag. Because the flags are static Cache fields, the
	 * expanded state survives new data and is shared by every instance.
	 */
	private void refreshLists(){
		pinnedConversations.clear();
		activeConversations.clear();
		
		// pinned conversations
		if (conversationMap.containsKey("PINNED")){
			// A missing key leaves the section empty, which gives it zero rows.
			pinnedConversations.addAll(conversationMap.get("PINNED"));
		}
		if (pinnedConversations.size() > 5){
			if (Cache.isPinnedExpand)
				Cache.pinnedMode = 2; //Show less
			else
				Cache.pinnedMode = 1; //Show more
		}else{
			Cache.pinnedMode = 0;
			Cache.isPinnedExpand = false;
		}

		if (conversationMap.containsKey("ACTIVE")){
			activeConversations.addAll(conversationMap.get("ACTIVE"));
		}
		if (activeConversations.size() > 5){
			if (Cache.isActiveExpand)
				Cache.activeMode = 2; //Show less
			else
				Cache.activeMode = 1; //Show more
		}else{
			Cache.activeMode = 0;
			Cache.isActiveExpand = false;
		}
	}
	
	/**
	 * Replaces the group labels without notifying. The change appears on the next redraw, such as
	 * the one setData triggers.
	 */
	public void setHeaderListData(ArrayList<String> headerList) {
		this.headerNames.clear();
		this.headerNames.addAll(headerList);
	}

	@Override
	public void updateMenu(SwipeMenuView menu, int groupPosition, int childPosition) {

		// Menu items are found by the fixed ids 1001 to 1005. The pinned flag chooses which one of
		// 1001 and 1002 is visible.
		MConversation conv = (MConversation)getChild(groupPosition, childPosition);
		
		if (conv.isChatPinned){
			  menu.findViewById(1001).setVisibility(View.GONE);
			  menu.findViewById(1002).setVisibility(View.VISIBLE);
		}else{
			  menu.findViewById(1002).setVisibility(View.GONE);
			  menu.findViewById(1001).setVisibility(View.VISIBLE);
		}
		
		// Items 1003 and 1004 appear only for groups, one at a time according to mute state.
		// One-to-one chats hide both.
		if (conv.isGroup){
		  if (conv.isMute){
			  menu.findViewById(1003).setVisibility(View.GONE);
			  menu.findViewById(1004).setVisibility(View.VISIBLE);
		  }else{
			  menu.findViewById(1003).setVisibility(View.VISIBLE);
			  menu.findViewById(1004).setVisibility(View.GONE);
		  }
		}else{
			menu.findViewById(1003).setVisibility(View.GONE);
			menu.findViewById(1004).setVisibility(View.GONE);
		}

		
		// Item 1005 is hidden for rows in the PINNED section and for unread or important
		// conversations.
		if (headerNames.get(groupPosition).equals("PINNED") || conv.isUnread || conv.hasImportantMessage == 1){
			menu.findViewById(1005).setVisibility(View.GONE);
		}else{
			menu.findViewById(1005).setVisibility(View.VISIBLE);
		}
	}
	
}
