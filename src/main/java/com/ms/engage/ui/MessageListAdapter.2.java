package com.ms.engage.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.Player;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.utils.Utility;
import java.util.ArrayList;
import ms.imfusion.model.MConversation;

/**
 * Adapter for a chat's message list. Every row uses one layout that holds four sibling containers
 * (left, right, integration and system bubbles), and getView shows exactly one of them by toggling
 * visibility.
 */
public class MessageListAdapter extends BaseAdapter implements IFileDownloadListener, 
IFileUploadListener, ImageAvailableNotifier, Player.EventListener, IHttpListener{
	protected LayoutInflater inflater;
	protected Context context;
	protected int currentInflatedLayout=0;
	protected int [] layouts;
	protected MConversation chat;
	private LayoutTransition layoutTransition;
	String ackMode = "";
	boolean selectionMode = false;
	ArrayList<EngageMMessage> selectedMessages;
	ListView listView;

	@Override
	public View getView(final int postion, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			// All message kinds share layouts[0], so a recycled row can arrive with any container
			// showing. Every branch below therefore sets the visibility of all four containers
			// explicitly.
			rowView = inflater.inflate(layouts[0], null);
		}
		// Any type other than 1 is a user bubble. Type 1 with subType 17 is an integration card.
		// Any other type 1 is a system line.
		if(getItem(postion).type != 1) {
			// A message is drawn on the right only when it was sent by the current user (sender
			// equals Engage.felixId). If myUser is null, even own messages fall to the left
			// bubble.
			if(Engage.myUser != null && TextUtils.equals(getItem(postion).sender, Engage.felixId)){
				rowView.findViewById(R.ViewIds.chat_system_msg_info_main).setVisibility(View.GONE);
				rowView.findViewById(R.ViewIds.left_chat_bubble).setVisibility(View.GONE);
				rowView.findViewById(R.ViewIds.chat_bubble_integration).setVisibility(View.GONE);
				rowView.findViewById(R.ViewIds.right_chat_bubble).setVisibility(View.VISIBLE);
				// currentInflatedLayout is a field that each getView call overwrites. It is copied
				// into locals (114, 270) so the rest of this call reads a fixed value.
				currentInflatedLayout = R.ViewIds.right_chat_bubble;
			}else{
				rowView.findViewById(R.ViewIds.chat_system_msg_info_main).setVisibility(View.GONE);
				rowView.findViewById(R.ViewIds.left_chat_bubble).setVisibility(View.VISIBLE);
				rowView.findViewById(R.ViewIds.right_chat_bubble).setVisibility(View.GONE);
				rowView.findViewById(R.ViewIds.chat_bubble_integration).setVisibility(View.GONE);
				currentInflatedLayout = R.ViewIds.left_chat_bubble;
			}
		}else if(getItem(postion).subType == 17){
			rowView.findViewById(R.ViewIds.chat_bubble_integration).setVisibility(View.VISIBLE);
			rowView.findViewById(R.ViewIds.chat_system_msg_info_main).setVisibility(View.GONE);
			rowView.findViewById(R.ViewIds.left_chat_bubble).setVisibility(View.GONE);
			rowView.findViewById(R.ViewIds.right_chat_bubble).setVisibility(View.GONE);
			currentInflatedLayout = R.ViewIds.chat_bubble_integration;
		}else {
			rowView.findViewById(R.ViewIds.chat_system_msg_info_main).setVisibility(View.VISIBLE);
			rowView.findViewById(R.ViewIds.chat_bubble_integration).setVisibility(View.GONE);
			rowView.findViewById(R.ViewIds.left_chat_bubble).setVisibility(View.GONE);
			rowView.findViewById(R.ViewIds.right_chat_bubble).setVisibility(View.GONE);
			currentInflatedLayout = R.ViewIds.chat_system_msg_info_main;

		}
		// A deleted message keeps its list position, so positions and counts stay the same. Its
		// row is shrunk to 1 px tall and hidden, and the method returns before any binding.
		if(getItem(postion).isDeleted){
			rowView.findViewById(R.ViewIds.chat_system_msg_info_main).setVisibility(View.GONE);
			rowView.findViewById(R.ViewIds.chat_bubble_integration).setVisibility(View.GONE);
			rowView.findViewById(R.ViewIds.left_chat_bubble).setVisibility(View.GONE);
			rowView.findViewById(R.ViewIds.right_chat_bubble).setVisibility(View.GONE);
			rowView.findViewById(R.ViewIds.main_chat_bubble).setVisibility(View.GONE);
			rowView.findViewById(R.ViewIds.main_chat_bubble).setPadding(0,0,0,0);
			rowView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1));
			rowView.setVisibility(View.GONE);
			return rowView;
		}
		// These three steps undo the collapse above. A recycled row may have been a deleted row,
		// and without them it would stay 1 px tall and hidden.
		rowView.setVisibility(View.VISIBLE);
		rowView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		rowView.findViewById(R.ViewIds.main_chat_bubble).setVisibility(View.VISIBLE);
		// The block at 104 always runs afterwards and sets padding again. The result is 5 px top
		// and bottom for integration rows and 0 for all others.
		if(currentInflatedLayout == R.ViewIds.left_chat_bubble) {
			rowView.findViewById(R.ViewIds.main_chat_bubble).setPadding(0,5,0,5);
		}else if(currentInflatedLayout == R.ViewIds.right_chat_bubble) {
			rowView.findViewById(R.ViewIds.main_chat_bubble).setPadding(0,2,0,2);
		}

		if(currentInflatedLayout == R.ViewIds.chat_bubble_integration) {

			rowView.findViewById(R.ViewIds.main_chat_bubble).setPadding(0,5,0,5);
		}else{
			rowView.findViewById(R.ViewIds.main_chat_bubble).setPadding(0,0,0,0);
		}

		((ViewGroup) rowView.findViewById(R.ViewIds.main_chat_bubble)).setLayoutTransition(null);
		((ViewGroup) rowView.findViewById(R.ViewIds.chat_system_msg_info_main)).setLayoutTransition(null);
		EngageMMessage message = getItem(postion);
		int currentInflatedLayoutIntLocal = currentInflatedLayout;
		// In selection mode, show a checkbox on messages that can be acknowledged
		if(selectionMode) {
			// In mode "A", only admins or the chat's creator get checkboxes. Among those rows,
			// only messages with ackStatus 1, 2 or 3 are selectable.
			if(ackMode.equals("A")){
				if(Engage.isAdmin || (chat.creatorID!=null && chat.creatorID.equals(Engage.felixId))){
					if(message.ackStatus==2 || message.ackStatus==3 || message.ackStatus==1) {
						// Index 2 is LayoutTransition.APPEARING. Newly shown children, such as the
						// checkbox, fade in over 300 ms with no delay.
						layoutTransition = new LayoutTransition();
					    layoutTransition.setDuration(2, 300);
					    layoutTransition.setStartDelay(2, 0);
						// Own (right) bubbles never animate the checkbox appearing.
						if(currentInflatedLayoutIntLocal == R.ViewIds.right_chat_bubble) {
							((ViewGroup) rowView.findViewById(R.ViewIds.main_chat_bubble)).setLayoutTransition(null);
							((ViewGroup) rowView.findViewById(R.ViewIds.chat_system_msg_info_main)).setLayoutTransition(null);
						}else {
							// The transition is attached only while the checkbox is still GONE.
							// Rebinding a row whose checkbox is already visible does not replay
							// the animation.
							if((currentInflatedLayoutIntLocal == R.ViewIds.left_chat_bubble
									|| currentInflatedLayoutIntLocal == R.ViewIds.chat_bubble_integration
									|| currentInflatedLayoutIntLocal == R.ViewIds.chat_bubble_integration)
									&& rowView.findViewById(R.ViewIds.checkMostOuter).getVisibility() == View.GONE ){

								((ViewGroup) rowView.findViewById(R.ViewIds.main_chat_bubble)).setLayoutTransition(layoutTransition);
								((ViewGroup) rowView.findViewById(R.ViewIds.chat_system_msg_info_main)).setLayoutTransition(layoutTransition);
							}else if((currentInflatedLayoutIntLocal == R.ViewIds.chat_system_msg_info_main)
									&& rowView.findViewById(R.ViewIds.chat_system_msg_info_main).findViewById(R.ViewIds.system_check).getVisibility() == View.GONE){
								((ViewGroup) rowView.findViewById(R.ViewIds.main_chat_bubble)).setLayoutTransition(layoutTransition);
								((ViewGroup) rowView.findViewById(R.ViewIds.chat_system_msg_info_main)).setLayoutTransition(layoutTransition);
							}else{
								((ViewGroup) rowView.findViewById(R.ViewIds.main_chat_bubble)).setLayoutTransition(null);
								((ViewGroup) rowView.findViewById(R.ViewIds.chat_system_msg_info_main)).setLayoutTransition(null);
							}
						}

						// System lines use the checkbox nested in the system container. Every
						// other kind uses checkMostOuter. The unused one is hidden so a row never
						// shows two checkboxes.
						if(message.type == 1 && message.subType != 17 ) {
							CheckBox check = (CheckBox)rowView.findViewById(R.ViewIds.chat_system_msg_info_main).findViewById(R.ViewIds.system_check);
							check.setVisibility(View.VISIBLE);
							rowView.findViewById(R.ViewIds.checkMostOuter).setVisibility(View.GONE);
							// The checked state is reapplied on every bind from selectedMessages.
							// Otherwise a recycled CheckBox would keep the previous row's state.
							if(!selectedMessages.contains(message)) {
								check.setChecked(false);
							}else {
								check.setChecked(true);
							}
							// In mode "A" the tag is the message id. In mode "U" (210, 221) the
							// tag is the message object, because the two modes use different click
							// listeners.
							check.setTag(message.id);
							check.setOnClickListener(new MessageSelectClickListener(this, message));
						}else {
							CheckBox check = (CheckBox)rowView.findViewById(R.ViewIds.checkMostOuter);
							rowView.findViewById(R.ViewIds.chat_system_msg_info_main).findViewById(R.ViewIds.system_check).setVisibility(View.GONE);
							check.setVisibility(View.VISIBLE);
							if(!selectedMessages.contains(message)) {
								check.setChecked(false);
							}else {
								check.setChecked(true);
							}
							check.setTag(message.id);
							check.setOnClickListener(new MessageSelectClickListener(this, message));
						}
					}else {
						rowView.findViewById(R.ViewIds.chat_system_msg_info_main).findViewById(R.ViewIds.system_check).setVisibility(View.GONE);
						rowView.findViewById(R.ViewIds.checkMostOuter).setVisibility(View.GONE);
					}
				}else {
					((CheckBox)rowView.findViewById(R.ViewIds.chat_system_msg_info_main).findViewById(R.ViewIds.system_check)).setVisibility(View.GONE);
					((CheckBox)rowView.findViewById(R.ViewIds.checkMostOuter)).setVisibility(View.GONE);
				}
			}else if(ackMode.equals("U")){
				// In mode "U", a message with ackStatus 1, 2 or 3 is selectable in two cases: the
				// chat is a group and the user is an admin or the creator, or the user sent the
				// message.
				if(message.ackStatus==2 || message.ackStatus==3 || message.ackStatus==1) {
					if(chat.isGroup && (Engage.isAdmin || (chat.creatorID!=null && chat.creatorID.equals(Engage.felixId)))
							|| message.sender.equals(Engage.felixId) || message.sender.equals(Engage.felixId)){
						layoutTransition = new LayoutTransition();
						layoutTransition.setDuration(2, 300);
						layoutTransition.setStartDelay(2, 0);

						if(currentInflatedLayoutIntLocal == R.ViewIds.right_chat_bubble) {
							((ViewGroup) rowView.findViewById(R.ViewIds.main_chat_bubble)).setLayoutTransition(null);
							((ViewGroup) rowView.findViewById(R.ViewIds.chat_system_msg_info_main)).setLayoutTransition(null);
						}else {
							if((currentInflatedLayoutIntLocal == R.ViewIds.left_chat_bubble
									|| currentInflatedLayoutIntLocal == R.ViewIds.chat_bubble_integration)
									&& rowView.findViewById(R.ViewIds.checkMostOuter).getVisibility() == View.GONE ){
								((ViewGroup) rowView.findViewById(R.ViewIds.main_chat_bubble)).setLayoutTransition(layoutTransition);
								((ViewGroup) rowView.findViewById(R.ViewIds.chat_system_msg_info_main)).setLayoutTransition(layoutTransition);
							}else if((currentInflatedLayoutIntLocal == R.ViewIds.chat_system_msg_info_main)
									&& rowView.findViewById(R.ViewIds.chat_system_msg_info_main).findViewById(R.ViewIds.system_check).getVisibility() == View.GONE){
								((ViewGroup) rowView.findViewById(R.ViewIds.main_chat_bubble)).setLayoutTransition(layoutTransition);
								((ViewGroup) rowView.findViewById(R.ViewIds.chat_system_msg_info_main)).setLayoutTransition(layoutTransition);
							}else{
								((ViewGroup) rowView.findViewById(R.ViewIds.main_chat_bubble)).setLayoutTransition(null);
								((ViewGroup) rowView.findViewById(R.ViewIds.chat_system_msg_info_main)).setLayoutTransition(null);
							}
						}
						if(message.type == 1 && message.subType != 17 ) {
							CheckBox check = (CheckBox)rowView.findViewById(R.ViewIds.chat_system_msg_info_main).findViewById(R.ViewIds.system_check);
							check.setVisibility(View.VISIBLE);
							rowView.findViewById(R.ViewIds.checkMostOuter).setVisibility(View.GONE);
							if(!selectedMessages.contains(message)) {
								check.setChecked(false);
							}else {
								check.setChecked(true);
							}
							check.setTag(message);
							check.setOnClickListener(new MessageSelectClickListener2(this));
						}else {
							CheckBox check = (CheckBox)rowView.findViewById(R.ViewIds.checkMostOuter);
							rowView.findViewById(R.ViewIds.chat_system_msg_info_main).findViewById(R.ViewIds.system_check).setVisibility(View.GONE);
							check.setVisibility(View.VISIBLE);
							if(!selectedMessages.contains(message)) {
								check.setChecked(false);
							}else {
								check.setChecked(true);
							}
							check.setTag(message);
							check.setOnClickListener(new MessageSelectClickListener2(this));
						}
					}else {
						rowView.findViewById(R.ViewIds.chat_system_msg_info_main).findViewById(R.ViewIds.system_check).setVisibility(View.GONE);
						rowView.findViewById(R.ViewIds.checkMostOuter).setVisibility(View.GONE);
					}
				}else {
					rowView.findViewById(R.ViewIds.chat_system_msg_info_main).findViewById(R.ViewIds.system_check).setVisibility(View.GONE);
					rowView.findViewById(R.ViewIds.checkMostOuter).setVisibility(View.GONE);
				}
			}else {
				((CheckBox)rowView.findViewById(R.ViewIds.chat_system_msg_info_main).findViewById(R.ViewIds.system_check)).setVisibility(View.GONE);
				((CheckBox)rowView.findViewById(R.ViewIds.checkMostOuter)).setVisibility(View.GONE);
			}
		}else {
			layoutTransition = new LayoutTransition();
			// Index 1 is LayoutTransition.CHANGE_DISAPPEARING, set to 300 ms with no delay, for
			// siblings moving when a checkbox disappears.
			layoutTransition.setDuration(1, 300);
			layoutTransition.setStartDelay(1, 0);
			if(currentInflatedLayoutIntLocal == R.ViewIds.right_chat_bubble) {
				((ViewGroup) rowView.findViewById(R.ViewIds.main_chat_bubble)).setLayoutTransition(null);
				((ViewGroup) rowView.findViewById(R.ViewIds.chat_system_msg_info_main)).setLayoutTransition(null);
			}else {
				if((currentInflatedLayoutIntLocal == R.ViewIds.left_chat_bubble
						|| currentInflatedLayoutIntLocal == R.ViewIds.chat_bubble_integration
						|| currentInflatedLayoutIntLocal == R.ViewIds.chat_bubble_integration)
						&& rowView.findViewById(R.ViewIds.checkMostOuter).getVisibility() == View.VISIBLE ){
					((ViewGroup) rowView.findViewById(R.ViewIds.main_chat_bubble)).setLayoutTransition(layoutTransition);
					((ViewGroup) rowView.findViewById(R.ViewIds.chat_system_msg_info_main)).setLayoutTransition(layoutTransition);
				}else if((currentInflatedLayoutIntLocal == R.ViewIds.chat_system_msg_info_main)
						&& rowView.findViewById(R.ViewIds.chat_system_msg_info_main).findViewById(R.ViewIds.system_check).getVisibility() == View.VISIBLE){
					((ViewGroup) rowView.findViewById(R.ViewIds.main_chat_bubble)).setLayoutTransition(layoutTransition);
					((ViewGroup) rowView.findViewById(R.ViewIds.chat_system_msg_info_main)).setLayoutTransition(layoutTransition);
				}else{
					((ViewGroup) rowView.findViewById(R.ViewIds.main_chat_bubble)).setLayoutTransition(null);
					((ViewGroup) rowView.findViewById(R.ViewIds.chat_system_msg_info_main)).setLayoutTransition(null);
				}
			}
			// Outside selection mode both checkboxes are hidden. Both containers and the ListView
			// end with no layout transition, whichever branch ran above.
			rowView.findViewById(R.ViewIds.chat_system_msg_info_main).findViewById(R.ViewIds.system_check).setVisibility(View.GONE);
			rowView.findViewById(R.ViewIds.checkMostOuter).setVisibility(View.GONE);
			((ViewGroup) rowView.findViewById(R.ViewIds.main_chat_bubble)).setLayoutTransition(null);
			((ViewGroup) rowView.findViewById(R.ViewIds.chat_system_msg_info_main)).setLayoutTransition(null);
		    listView.setLayoutTransition(null);

			layoutTransition.addTransitionListener(new MessageListTransitionListener(this));
		}
		
			
		// The lookup uses the same field value that was copied into currentInflatedLayoutInt on
		// the next line.
		View bubble = rowView.findViewById(currentInflatedLayout);	
		int currentInflatedLayoutInt = currentInflatedLayout;
		EngageMMessage msg = getItem(postion);
		EngageUser colleague = null;
		// A null sender leaves colleague null. The left-bubble branch then builds a placeholder
		// user from msg.sender and msg.fromUserName.
		if(msg.sender != null) {
			if(msg.sender.equals(Engage.felixId)) {
				colleague = Engage.myUser;
			}else {
				colleague = MAColleaguesCache.getInstance().getColleague(msg.sender);
			}
		}
		if (currentInflatedLayoutInt == R.ViewIds.left_chat_bubble) {
			bubble.findViewById(R.ViewIds.left_bubble_inner_layout).setTag(msg);
			((Activity) context).registerForContextMenu(bubble.findViewById(R.ViewIds.left_bubble_inner_layout));
			SimpleDraweeView imgProfile = (SimpleDraweeView)bubble.findViewById(R.ViewIds.profile_image);
			imgProfile.setVisibility(View.VISIBLE);
			// With Uri.EMPTY, only the placeholder is shown. It is replaced only when a real photo
			// URL exists.
			Uri imageUri = Uri.EMPTY;
			if(colleague != null) {
				imgProfile.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserNameChat(context,colleague));
				if(!colleague.hasDefaultPhoto && colleague.imageUrl != null){
					// Spaces are encoded as %20 before parsing so the image URL stays valid.
					imageUri = Uri.parse(colleague.imageUrl.replaceAll(" ", "%20"));
				}
			}else {
				// An unknown sender is added to the master colleague cache. Later rows from the
				// same sender then resolve through getColleague instead of taking this path again.
				EngageUser e = new EngageUser(msg.sender, msg.fromUserName);
				MAColleaguesCache.getInstance().addColleaguetoMaster(e);
				imgProfile.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserNameChat(context, e));
				if(msg.senderImageUrl != null && !Utility.isDefaultPhoto(msg.senderImageUrl)) {
					// The encoded URL is written back into the message, so later binds reuse the
					// encoded form.
					msg.senderImageUrl = msg.senderImageUrl.replaceAll(" ", "%20");
					imageUri = Uri.parse(msg.senderImageUrl);
				}
			}
			imgProfile.setImageURI(imageUri);
			bindBubbleContent(bubble, msg, colleague, currentInflatedLayoutInt, postion);
			setupBubbleViews(msg, bubble, postion, currentInflatedLayoutInt);

		} else if(currentInflatedLayoutInt == R.ViewIds.right_chat_bubble){
			bubble.findViewById(R.ViewIds.right_bubble_main_layout).setTag(msg);
			((Activity) context).registerForContextMenu(bubble.findViewById(R.ViewIds.right_bubble_main_layout));
			bindBubbleContent(bubble, msg, colleague, currentInflatedLayoutInt, postion);
			setupBubbleViews(msg, bubble, postion, currentInflatedLayoutInt);
		}else if(currentInflatedLayoutInt == R.ViewIds.chat_bubble_integration){
			bubble.findViewById(R.ViewIds.chat_bubble_integration).setTag(msg);
			((Activity) context).registerForContextMenu(bubble.findViewById(R.ViewIds.chat_bubble_integration));
			String message1 = msg.toString();
			// This replaces the two-character sequence backslash-n, not a real newline. It becomes
			// <br> because Html.fromHtml does not keep plain line breaks.
			message1 = message1.replace("\\n", "<br>");
			((TextView)bubble.findViewById(R.ViewIds.msg_txt)).setText(Html.fromHtml(message1));
			setMessageTime(bubble, msg.dateTime);
			bindIntegrationMessage(bubble, msg);
			SimpleDraweeView imgProfile = (SimpleDraweeView)bubble.findViewById(R.ViewIds.profile_image);

			GenericDraweeHierarchy hierarchy = imgProfile.getHierarchy();
			RoundingParams roundingParams = null;
			// Circle rounding is applied only when the photo shape setting is 2 and the hierarchy
			// already has RoundingParams. If those params are null, the image keeps its current
			// shape.
			if(Utility.getPhotoShape(context)== 2) {
				roundingParams = hierarchy.getRoundingParams();
				if (roundingParams != null) {
					roundingParams.setRoundAsCircle(true);
					hierarchy.setRoundingParams(roundingParams);
				}
			}
			imgProfile.setVisibility(View.VISIBLE);
			Uri imageUri = Uri.EMPTY;
			// The system placeholder is shown in both branches. Only an external URL that is not
			// empty also loads a remote image.
			BitmapDrawable dr = new BitmapDrawable(context.getResources(),Cache.getSystemPlaceHolder(context));
			if(msg.integrationMessage != null && msg.integrationMessage.externalUrl != null
					&& msg.integrationMessage.externalUrl.length() != 0) {
				msg.integrationMessage.externalUrl = msg.integrationMessage.externalUrl.replaceAll(" ", "%20");
				imgProfile.getHierarchy().setPlaceholderImage(dr);
				imageUri = Uri.parse(msg.integrationMessage.externalUrl);
			}else{
				imgProfile.getHierarchy().setPlaceholderImage(dr);
			}
			imgProfile.setImageURI(imageUri);
			// Tap, long-press and touch handling, plus the arrow, appear only when the integration
			// message has a non-empty integrationUrl. Without one, the arrow is hidden and the
			// bubble's click listener is cleared.
			if(msg.integrationMessage != null && msg.integrationMessage.integrationUrl != null && msg.integrationMessage.integrationUrl.length() != 0){
				bubble.findViewById(R.ViewIds.arrow_img).setVisibility(View.VISIBLE);
				bubble.findViewById(R.ViewIds.integration_bubble_inner_layout).setTag(msg);
				bubble.findViewById(R.ViewIds.integration_bubble_inner_layout).setOnClickListener(new MessageClickListener3(this,msg));

				bubble.findViewById(R.ViewIds.msg_txt).setTag(msg);
				bubble.findViewById(R.ViewIds.msg_txt).setOnClickListener(new MessageItemClickListener(this, msg));
				bubble.findViewById(R.ViewIds.msg_txt).setOnLongClickListener(new MessageLongClickListener2(this));
				bubble.findViewById(R.ViewIds.msg_txt).setOnTouchListener(new MessageListTouchListener2(this));

				bubble.findViewById(R.ViewIds.integration_bubble_inner_layout).setOnLongClickListener(new MessageLongClickListener3(this));
				bubble.findViewById(R.ViewIds.integration_bubble_inner_layout).setOnTouchListener(new IntegrationTouchListener(this));
			}else{
				bubble.findViewById(R.ViewIds.arrow_img).setVisibility(View.GONE);
				bubble.setOnClickListener(null);
			}

		}else if(currentInflatedLayoutInt == R.ViewIds.chat_system_msg_info_main){
			bubble.findViewById(R.ViewIds.chat_system_msg_info_main).setTag(msg);
			((Activity) context).registerForContextMenu(bubble.findViewById(R.ViewIds.chat_system_msg_info_main));
			String message1 = msg.toString();
			message1 = message1.replace("\\n", "<br>");
			((TextView)bubble.findViewById(R.ViewIds.system_msg_txt)).setText(Html.fromHtml(message1));
			setMessageTime(bubble, msg.dateTime);
			bubble.findViewById(R.ViewIds.chat_system_msg_info_main).setOnLongClickListener(new MessageLongClickAltListener(this));
			bubble.findViewById(R.ViewIds.chat_system_msg_info_main).setOnTouchListener(new MessageTouchAltListener(this));
			bubble.findViewById(R.ViewIds.chat_system_msg_info_main).setOnClickListener(new MessageActionClickListener(this, msg));
		}
		// The message is fetched again by position for the row-level listeners that follow.
		msg = getItem(postion);
		// In selection mode a tap anywhere on the row goes to MessageTagClickListener through the
		// row's message tag. Right bubbles also get their own click, long-click and touch
		// handlers.
		if(selectionMode) {
			rowView.setTag(msg);
			rowView.setOnClickListener(new MessageTagClickListener(this));
			if(currentInflatedLayout == R.ViewIds.right_chat_bubble) {
				rowView.findViewById(R.ViewIds.right_bubble_main_layout).setOnClickListener(new RightBubbleClickListener(this));
				rowView.findViewById(R.ViewIds.right_bubble_main_layout).setOnLongClickListener(new MessageLongClickListener(this));
				rowView.findViewById(R.ViewIds.right_bubble_main_layout).setOnTouchListener(new MessageListTouchListener(this));
			}
		}else {
			// Outside selection mode the row and right-bubble listeners are cleared, so a recycled
			// row stops reacting to selection taps.
			rowView.setOnClickListener(null);
			rowView.setClickable(false);
			rowView.findViewById(R.ViewIds.right_bubble_main_layout).setOnClickListener(null);
			rowView.findViewById(R.ViewIds.right_bubble_main_layout).setOnTouchListener(null);
			rowView.findViewById(R.ViewIds.right_bubble_main_layout).setOnLongClickListener(null);
		}
		return rowView;
	}


}
