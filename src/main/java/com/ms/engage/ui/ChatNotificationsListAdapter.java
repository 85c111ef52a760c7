/*
 * Builds the rows of a conversation list shown inside a popup. Each row shows a name, a
 * last-message preview, an acknowledgement icon, the time of last activity, an avatar and a
 * presence bullet. getView binds each row and hands avatar and presence to processView.
 * processView and the row's click handler both rely on findConversationUser to resolve the other
 * member of a one-to-one chat. A click dismisses the popup if it is showing, then opens
 * MAComposeScreen with extras that identify the conversation; setImportantMessageCount decides
 * which row carries the important divider.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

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
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.SoftReference;
import java.util.Vector;

import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;

public class ChatNotificationsListAdapter extends BaseAdapter {
	/**
	 * The context is held softly, and every inflater, resource, preference and drawable lookup in
	 * the class goes through contextRef.get().
	 */
	private SoftReference<Context> contextRef;
	/**
	 * This is the adapter's own copy of the list, and no method adds to it or removes from it
	 * after construction.
	 */
	private Vector<MConversation> conversations;
	/**
	 * The activity is used to launch the compose screen on a click, and it is flagged first when
	 * it is a BaseActivity.
	 */
	private Activity activity;
	/**
	 * The popup is dismissed before a click starts the new activity, and it may be null.
	 */
	private PopupWindow popupWindow;
	/**
	 * This field is set through setImportantMessageCount, and 0 hides every divider; a value of 3,
	 * for example, shows the divider only on the row at position 2.
	 */
	int importantMessageCount;
	
	public ChatNotificationsListAdapter(Activity activity, Context context,
			Vector<MConversation> conversations, PopupWindow popupWindow) {
		super();
		this.contextRef = new SoftReference<Context>(context);
		// Only the references are copied into a fresh Vector, so adding to or removing from the
		// caller's collection later does not change this adapter's rows.
		this.conversations = new Vector<MConversation>();
		this.conversations.addAll(conversations);
		this.activity = activity;
		this.popupWindow = popupWindow;
	}

	/**
	 * Walks the members in order and keeps the first one whose user is non-null and whose id
	 * differs from Engage.felixId. It then swaps that user for the MAColleaguesCache entry with
	 * the same id, which can be null. For example, members [felixId user, A, B] give the cached A.
	 * The method returns null when members are null or empty, or when no member qualifies.
	 */
	private EngageUser findConversationUser(MConversation conversation) {
		// if not group conversation -> one to one
		EngageUser engageUser = null;
		int tmpUserId = 0;

		if (conversation.members != null && !conversation.members.isEmpty()) {
			for (int i = 0; i < conversation.members.size(); i++) {
				MMember user = conversation.members.get(i);
				if (user != null && user.user != null) {
					if (!user.user.id.equals(Engage.felixId)) {
						tmpUserId = 1;
						engageUser = (EngageUser) user.user;
					}
					// Breaks at the first qualifying member, so members after it are never looked
					// at.
					if (engageUser != null) {
						break;
					}
				}
			}

			if (engageUser != null) {
				engageUser = MAColleaguesCache.getInstance().getColleague(
						engageUser.id);
			}
			if (engageUser == null && tmpUserId == 2) {
				engageUser = Engage.myUser;
			}
		}
		return engageUser;
	}

	/**
	 * Looks up the user's conversationId in the master conversation cache, and the result may be
	 * null, which the click handler checks for.
	 */
	private MConversation getConversationForUser(EngageUser engageUser) {
		MConversation conversation = MAConversationCache.getInstance()
				.getConversationFromMaster(engageUser.conversationId);
		return conversation;
	}

	/**
	 * Reads the app user's own presence from preferences, defaulting to "Offline". While that is
	 * offline, every contact is shown with the offline bullet whatever their own state. Otherwise
	 * the icon comes from UiUtility, and the on-mobile presence strings override it with the
	 * on-mobile bullet.
	 */
	private void updatePresenceIcon(EngageUser engageUser,
			ImageView presenceImageView) {
		String selfPresence = PulsePreferencesUtility.INSTANCE
				.get(contextRef.get()).getString("self_presence", "Offline");
		byte presence = engageUser.presence;
		String presenceStr = engageUser.presenceStr;

		presenceImageView.setVisibility(View.VISIBLE);
		if (!selfPresence.equalsIgnoreCase("Offline")) {
			presenceImageView
					.setImageResource(UiUtility.getPresenceStatusIcon(engageUser));

			if (presenceStr.length() != 0
					&& presenceStr.equalsIgnoreCase("On mobile")
					|| presenceStr.equalsIgnoreCase("Online on mobile")) {
				presenceImageView.setVisibility(View.VISIBLE);
				presenceImageView
						.setImageResource(com.ms.engage.R.drawable.onmobile_bullet);
				// This writes presence 3 onto the shared EngageUser object itself, so other
				// readers of that user see the change.
				engageUser.presence = 3;
			}
		} else {
			presenceImageView.setVisibility(View.VISIBLE);
			presenceImageView
					.setImageResource(com.ms.engage.R.drawable.offline_bullet);
		}
	}

	@Override
	public int getCount() {
		return conversations != null ? conversations.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end gives null instead of an exception, and getView and the
		// click handler both check for that.
		if (conversations != null && position < conversations.size())
			return conversations.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Item ids are the positions themselves, not conversation ids.
		if (conversations != null && position < conversations.size())
			return position;
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row;
		// Rows are recycled, so each view below is set to visible or gone on every bind, which
		// keeps one conversation's state from showing on another.
		if (convertView != null) {
			row = convertView;
		}

		else {
			LayoutInflater inflater = (LayoutInflater) contextRef.get()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.chat_notification_list_item, parent,
					false);
		}

		ImageView divider = (ImageView) row.findViewById(R.id.important_divider);
		// The divider shows only on the row at index importantMessageCount minus 1.
		if(importantMessageCount != 0){
			if(position == (importantMessageCount - 1))
				divider.setVisibility(View.VISIBLE);
			else
				divider.setVisibility(View.GONE);
		}else{
			divider.setVisibility(View.GONE);
		}
		
		TextView nameTxt = (TextView) row.findViewById(R.id.name_txt);
		TextView msgTxt = (TextView) row.findViewById(R.id.msg_txt);
		SimpleDraweeView profileImg = (SimpleDraweeView) row
				.findViewById(R.id.profile_img);
		TextView msgTimeTxt = (TextView) row.findViewById(R.id.msg_time_txt);
		ImageView ackImg = (ImageView) row.findViewById(R.id.ack_img);
		// The first time a row is bound, its layout padding is saved in a tag keyed by the view
		// id. It is restored on every bind because the important-icon branches change the padding
		// to (2,5,2,0), and a recycled row would otherwise keep it.
		if (ackImg.getTag(R.id.ack_img) == null) {
			ackImg.setTag(R.id.ack_img, new int[] {ackImg.getPaddingLeft(), ackImg.getPaddingTop(),
					ackImg.getPaddingRight(), ackImg.getPaddingBottom()});
		}
		int[] ackPadding = (int[]) ackImg.getTag(R.id.ack_img);
		ackImg.setPadding(ackPadding[0], ackPadding[1], ackPadding[2], ackPadding[3]);
		final ImageView presenceView = (ImageView) row
				.findViewById(R.id.presence_bottom_imageview);

		MConversation conversation = (MConversation) getItem(position);
		if (conversation != null) {
			nameTxt.setText(conversation.name);
			
			TextView importantText = (TextView) row.findViewById(R.id.important_txt);
			if(conversation.hasImportantMessage == 1){
				importantText.setVisibility(View.VISIBLE);
			}else{
				importantText.setVisibility(View.GONE);
			}
		}

		if (conversation != null && conversation.lastMessage != null) {
			msgTxt.setVisibility(View.VISIBLE);
			// The preview is the message bytes turned into a String with the platform default
			// charset and then passed through Utility.decodeTags. When it is blank, the attached
			// file's name is used if the message has a file.
			String msg = Utility.decodeTags(new String(
					conversation.lastMessage.data));

			if (msg == null || msg.trim().length() == 0) {
				if (((EngageMMessage) conversation.lastMessage).mfile != null) {
					msg = ((EngageMMessage) conversation.lastMessage).mfile.name;
				}
			}

			Spanned spannable;
			// In a group, the preview starts with the sender's first word in bold. For example,
			// "Ana Lee" becomes "<b>Ana</b>: msg". A literal "null" name is treated as empty, and
			// then only the grey text is shown.
			if (conversation.isGroup) {
				String firstName = Utility
						.decodeTags(conversation.lastMessage.fromUserName);
				if (firstName == null || firstName.equals("null")) {
					firstName = "";
				}
				if (firstName.length() != 0) {
					firstName = firstName
							.indexOf(" ") != -1 ? firstName
							.substring(0, firstName.indexOf(" ")) : firstName;
					// The grey color goes into the font color attribute as the integer that
					// getColor returns.
					spannable = KUtility.INSTANCE.fromHtml("<b>"
							+ firstName
							+ "</b>"
							+ ":"
							+ " "
							+ "<font color='"
							+ contextRef.get().getResources()
									.getColor(R.color.grey)
							+ "'>"
							+ msg
							+ "</font>");
				} else {
					spannable = KUtility.INSTANCE.fromHtml("<font color='"
							+ contextRef.get().getResources()
									.getColor(R.color.grey) + "'>" + msg
							+ "</font>");
				}
			} else {
				spannable = KUtility.INSTANCE.fromHtml("<font color='"
						+ contextRef.get().getResources()
								.getColor(R.color.grey) + "'>" + msg + "</font>");
			}

			msgTxt.setText(spannable);

			// For the app user's own messages whose type is not 1, ackStatus picks the icon.
			// Status 3 shows delivered, 2 shows sent, 1 shows retry, and any other value shows
			// sending.
			if (conversation.lastMessage.sender != null
					&& conversation.lastMessage.sender.equals(Engage.felixId)
					&& ((EngageMMessage) conversation.lastMessage).type != 1) {
				ackImg.setVisibility(View.VISIBLE);
				if (((EngageMMessage) conversation.lastMessage).ackStatus == 3) {
					// For status 3 or 2, a messageAckType of 1 replaces the delivered or sent icon
					// with the red important icon and its tighter padding.
					if (conversation.lastMessage.messageAckType == 1
							&& conversation.lastMessage.sender
									.equals(Engage.felixId)) {
						ackImg.setPadding(2, 5, 2, 0);
						ackImg.setImageDrawable(ContextCompat.getDrawable(contextRef.get(), R.drawable.important_white));
						ackImg.setColorFilter(ContextCompat.getColor(contextRef.get(), R.color.red));
					} else {
						ackImg.setImageDrawable(ContextCompat.getDrawable(contextRef.get(), R.drawable.delivered));
						ackImg.setColorFilter(null);
					}
				} else if (((EngageMMessage) conversation.lastMessage).ackStatus == 2) {
					if (conversation.lastMessage.messageAckType == 1
							&& conversation.lastMessage.sender
									.equals(Engage.felixId)) {
						ackImg.setPadding(2, 5, 2, 0);
						ackImg.setImageDrawable(ContextCompat.getDrawable(contextRef.get(), R.drawable.important_white));
						ackImg.setColorFilter(ContextCompat.getColor(contextRef.get(), R.color.red));
					} else {
						ackImg.setImageDrawable(ContextCompat.getDrawable(contextRef.get(), R.drawable.sent));
						ackImg.setColorFilter(null);
					}
				} else if (((EngageMMessage) conversation.lastMessage).ackStatus == 1) {
					ackImg.setImageDrawable(ContextCompat.getDrawable(contextRef.get(), R.drawable.small_retry_icon));
					ackImg.setColorFilter(null);
				} else {
					ackImg.setImageDrawable(ContextCompat.getDrawable(contextRef.get(), R.drawable.sending));
					ackImg.setColorFilter(null);
				}
			} else {
				// The condition requires the sender to be felixId, so this branch can only show
				// the red important icon for the app user's own type-1 messages with status 2 or
				// 3. Every other message here hides the icon.
				if ((((EngageMMessage) conversation.lastMessage).ackStatus == 3
						&& conversation.lastMessage.messageAckType == 1 && conversation.lastMessage.sender != null
						&& conversation.lastMessage.sender
							.equals(Engage.felixId))
						|| (((EngageMMessage) conversation.lastMessage).ackStatus == 2
								&& conversation.lastMessage.messageAckType == 1 && conversation.lastMessage.sender != null
								&& conversation.lastMessage.sender
									.equals(Engage.felixId))) {
					ackImg.setVisibility(View.VISIBLE);
					ackImg.setPadding(2, 5, 2, 0);
					ackImg.setImageDrawable(ContextCompat.getDrawable(contextRef.get(), R.drawable.important_white));
					ackImg.setColorFilter(ContextCompat.getColor(contextRef.get(), R.color.red));
				} else {
					ackImg.setVisibility(View.GONE);
					ackImg.setColorFilter(null);
				}
			}
		} else {
			msgTxt.setVisibility(View.GONE);
			ackImg.setVisibility(View.GONE);
		}

		// A last-activity time of 0 is treated as no activity, and the time label is hidden.
		if (conversation != null && conversation.getTimeOfLastActivity() != 0) {
			msgTimeTxt.setVisibility(View.VISIBLE);
			msgTimeTxt.setText(TimeUtility.formatMessegeTime(conversation
					.getTimeOfLastActivity()));
		} else {
			msgTimeTxt.setVisibility(View.GONE);
		}

		processView(profileImg, position, conversation, presenceView);

		// The listener captures the position when the row is bound. The check against getCount and
		// the fresh getItem call keep a click from indexing past the list.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (position < getCount()) {
					Intent i = new Intent(activity,
							MAComposeScreen.class);
					i.putExtra("isNewConversation", false);
					i.putExtra("fromInfo", false);
					
					if (activity instanceof BaseActivity) {
						((BaseActivity) activity).isActivityPerformed = true;
					}

					MConversation conversation = (MConversation) getItem(position);
					if (conversation != null) {
						// For one-to-one chats, the ids come from the resolved user. If no user
						// other than felixId is found, the intent carries no conversation ids.
						// FROM_NOTIFICATION is added only when the cached conversation exists and
						// is not stale.
						if (!conversation.isGroup) {
							if (conversation.members != null
									&& !conversation.members.isEmpty()) {
								// get user
								EngageUser user = findConversationUser(conversation);
								if (user != null
										&& !user.id.equals(Engage.felixId)) {
									i.putExtra("colleague_felix_id",
											user.id);
									i.putExtra("conv_id",
											user.conversationId);

									MConversation conv = getConversationForUser(user);
									if (conv != null) {
										if (!conv.isDataStale)
											i.putExtra(
													"FROM_NOTIFICATION",
													true);
									}
								}
							}
						} else {
							// group conversation
							i.putExtra("conv_id", conversation.id);
							if (!conversation.isDataStale) {
								i.putExtra("FROM_NOTIFICATION",
										true);
							}
						}
					}
					// The popup is dismissed before the new screen starts, so it does not stay
					// open over it.
					if (popupWindow != null) {
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					}
					activity.startActivity(i);
				}
			}
		});
		return row;
	}
	
	public void processView(SimpleDraweeView iv, int position, MConversation conversation, ImageView presenceView) {
		iv.setVisibility(View.VISIBLE);
		// A photo shape of 2 makes the avatar a circle, but only when the view's hierarchy already
		// has rounding parameters to change.
		if(Utility.getPhotoShape(contextRef.get()) == 2){
			RoundingParams roundingParams = iv.getHierarchy().getRoundingParams();
			if(roundingParams != null)
			{
				roundingParams.setRoundAsCircle(true);
				iv.getHierarchy().setRoundingParams(roundingParams);
			}
		}
		
		EngageUser engageUser = null;
		Project project = null;
		try {
				// A project always hides presence and shows a placeholder built from its name.
				// Spaces in its photo URL become %20 before parsing. Uri.EMPTY is used when the
				// project has a default photo or no URL, which leaves only the placeholder
				// showing.
				if(conversation instanceof Project){
					// Project Conversation
					project = (Project)conversation;
					String projectPhotoUrl = project.profileImageUrl;
					ImageView presenceImageView = presenceView;
					presenceImageView.setVisibility(View.GONE);
					iv.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName(contextRef.get(), project));
					Uri uri = null;
					if (!conversation.hasDefaultPhoto) {
						if (projectPhotoUrl != null) {
							projectPhotoUrl = projectPhotoUrl.replaceAll(" ", "%20");
							uri = Uri.parse(projectPhotoUrl);
						} else {
							uri = Uri.EMPTY;
						}
					} else {
						uri = Uri.EMPTY;
					}
					iv.setImageURI(uri);
				}else{
					// SingleUserConversation
					conversation = (SingleUserConversation) conversation;
					engageUser = findConversationUser(conversation);
					Uri uri = null;
					
					// In every branch the URL comes from conversation.profileImageUrl. The
					// placeholder is built from the user's name when another user was resolved,
					// and from the conversation's name otherwise. Uri.EMPTY is chosen whenever the
					// conversation or the user has a default photo.
					if (!conversation.hasDefaultPhoto) {
						String photoUrl = conversation.profileImageUrl;
						if (photoUrl != null) {
							if (engageUser != null
									&& !engageUser.id.equals(Engage.felixId)) {
								iv.getHierarchy().setPlaceholderImage(
										Cache.getDefaultDrawableFromUserName(contextRef.get(), engageUser));
								if (!engageUser.hasDefaultPhoto) {
									if (photoUrl != null) {
										photoUrl = photoUrl.replaceAll(" ", "%20");
										uri = Uri.parse(photoUrl);
									} else {
										uri = Uri.EMPTY;
									}
								} else {
									uri = Uri.EMPTY;
								}
							} else if (engageUser == null) {
								// get conversation photo
								String convPhotoUrl = conversation.profileImageUrl;
								iv.getHierarchy().setPlaceholderImage(
										Cache.getDefaultDrawableFromConvName(contextRef.get(), conversation));
								if (convPhotoUrl != null) {
									if (convPhotoUrl != null) {
										convPhotoUrl = convPhotoUrl.replaceAll(" ", "%20");
										uri = Uri.parse(convPhotoUrl);
									} else {
										uri = Uri.EMPTY;
									}
								} else {
									uri = Uri.EMPTY;
								}
							} else {
								uri = Uri.EMPTY;
							}
						} else if (conversation.members != null
								&& !conversation.members.isEmpty()) {
							if (engageUser != null
									&& !engageUser.id.equals(Engage.felixId)) {
								iv.getHierarchy().setPlaceholderImage(
										Cache.getDefaultDrawableFromUserName(contextRef.get(), engageUser));
								if (engageUser.hasDefaultPhoto) {
									uri = Uri.EMPTY;
								} else {
									photoUrl = conversation.profileImageUrl;
									if (photoUrl != null) {
										photoUrl = photoUrl.replaceAll(" ", "%20");
										uri = Uri.parse(photoUrl);
									} else {
										uri = Uri.EMPTY;
									}
								}
							} else {
								String convPhotoUrl = conversation.profileImageUrl;
								iv.getHierarchy().setPlaceholderImage(
										Cache.getDefaultDrawableFromConvName(contextRef.get(), conversation));
								if (convPhotoUrl != null) {
									if (convPhotoUrl != null) {
										convPhotoUrl = convPhotoUrl.replaceAll(" ", "%20");
										uri = Uri.parse(convPhotoUrl);
									} else {
										uri = Uri.EMPTY;
									}
								} else {
									uri = Uri.EMPTY;
								}
							}
						}
					} else {
						// When the conversation has a default photo, only the placeholder is
						// shown. It comes from the user's name if a user was resolved, and from
						// the conversation's name if not.
						if (engageUser != null) {
							iv.getHierarchy().setPlaceholderImage(
									Cache.getDefaultDrawableFromUserName(contextRef.get(), engageUser));
							uri = Uri.EMPTY;
						} else {
							iv.getHierarchy().setPlaceholderImage(
									Cache.getDefaultDrawableFromConvName(contextRef.get(), conversation));
							uri = Uri.EMPTY;
						}
					}
					// no photo url and no members: the conversation placeholder is shown
					if (uri != null) {
						iv.setImageURI(uri);
					} else {
						iv.getHierarchy().setPlaceholderImage(
								Cache.getDefaultDrawableFromConvName(contextRef.get(), conversation));
						iv.setImageURI(Uri.EMPTY);
					}
					// Presence is drawn only for a resolved user; rows without one hide the
					// presence view.
					if (engageUser != null) {
						updatePresenceIcon(engageUser, presenceView);
					} else {
						presenceView.setVisibility(View.GONE);
					}
				}
				
		} catch (Exception e) {
			// On any failure, the placeholder is rebuilt from whichever of user or project was set
			// before the failure. If neither was set, the method returns and leaves the image view
			// as it was.
			e.printStackTrace();
				if (engageUser != null) {
					iv.getHierarchy().setPlaceholderImage(
							Cache.getDefaultDrawableFromUserName(contextRef.get(), engageUser));
				} else if (project != null) {
					iv.getHierarchy().setPlaceholderImage(
							Cache.getDefaultDrawableFromConvName(contextRef.get(), project));
				}else{
					return;
				}
				iv.setImageURI(Uri.EMPTY);
		}
	}
	
	/**
	 * The new count is used only by later getView calls, because this method does not call
	 * notifyDataSetChanged itself.
	 */
	public void setImportantMessageCount(int importantMessageCount) {
		this.importantMessageCount = importantMessageCount;
	}
}
