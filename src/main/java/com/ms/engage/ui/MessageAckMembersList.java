/*
 * Shows who has and has not acknowledged one message. onCreate reads msgId and convId from the
 * launch extras, finds the conversation and the message in the caches, and draws a preview of the
 * message in a layout picked by its ack type and bubble file type. It then fills ackSections with
 * two member lists. For ack type 3 these may be built locally from conversation members; otherwise
 * it sends a server request. Replies arrive in cacheModified, which posts what=2 to the handler;
 * handleUI then calls restoreRecentModels, which builds the sectioned list. Tapping a member opens
 * the compose screen for that colleague through showComposeScreen.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import app.text.CommonHelpers;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.SectionedAdapter;
import com.ms.engage.widget.TextAwesome;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MModel;

/**
 * Listens for its own header clicks and list item clicks; only the header logos react, by closing
 * the screen.
 */
public class MessageAckMembersList extends EngageBaseActivity
		implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Log tag used by every Log.d call in this class, including those in the inner adapter.
	 */
	private String TAG13 = "MessageAckMembersList";

	/**
	 * Soft reference to this activity, passed wherever a Context or Activity is needed, including
	 * as the response target of requests.
	 */
	private SoftReference<MessageAckMembersList> activityRef;
	private MConversation conversation;
	private String convId, msgId;
	private ListView membersListView;
	private SectionedAdapter sectionedAdapter;

	/**
	 * Once non-empty, restoreRecentModels reads both get(0) and get(1), so every fill adds the
	 * read list and then the not-read list as a pair. cacheModified replaces the whole list, while
	 * the local paths in onCreate and handleUI append to it.
	 */
	private ArrayList<ArrayList<AckModel>> ackSections = new ArrayList<>();

	/*
	 * Array Format
	 * 0->Read Users
	 * 1-> Not Read Users
	 * */

	EngageMMessage ackMessage;


	/**
	 * Wrapper around the layout's Toolbar, set up in onCreate before any message lookup.
	 */
	private MAToolBar toolBar;


	/**
	 * Runs the whole screen setup in one pass. It sets the header, resolves the conversation and
	 * message, picks a preview layout, then either fills ackSections locally or starts a request.
	 * It finishes by building the list if data is already present.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.ack_members_list_layout);
		activityRef = new SoftReference<>(this);
		Bundle bundle = getIntent().getExtras();

		// Without extras there is no message to report on, so the else branch closes the screen at
		// once.
		if (bundle != null) {
			msgId = bundle.getString("msgId");
			convId = bundle.getString("convId");

			Toolbar toolbar = (Toolbar) findViewById(R.id.headerBar);
			toolBar = new MAToolBar(activityRef.get(), toolbar);

			String channelName = getString(R.string.str_ack_report);

			// App type 6 gets its header from Utility.setOCHeaderBar; other types clear action
			// views and set title and color on the toolbar directly.
			if (EngageApp.getAppType() == 6) {
				Utility.setOCHeaderBar(toolBar, channelName,activityRef.get());
			} else {
				toolBar.removeAllActionViews();
				toolBar.setActivityName(channelName, activityRef.get(), true);
				toolBar.setTitleTextColor(R.color.header_bar_title_txt_color);
			}

			// Lookup falls back in a fixed order: active conversation cache, then the master
			// conversation list, then the teams cache cast to MConversation.
			conversation = MAConversationCache.getInstance().getConversation(
					convId);

			if (conversation == null) {
				conversation = MAConversationCache.getInstance()
						.getConversationFromMaster(convId);
				if (conversation == null)
					conversation = (MConversation) MATeamsCache.getProject(convId);
			}

			if (conversation != null){
				ackMessage = (EngageMMessage) conversation.getMessageById(msgId);

				// An ack type of -1 skips the preview, leaving the layout's default visibility in
				// place.
				if (ackMessage != null && ackMessage.messageAckType != -1) {
					View view = null;
					CustomImageView placeholder = null;
					// Types 3 and 5 use the right bubble layout and type 1 uses the important
					// layout; any other value draws no preview.
					switch (ackMessage.messageAckType) {
						case 3:
							findViewById(R.id.right_bubble_main_layout).setVisibility(View.VISIBLE);
							findViewById(R.id.important_layout).setVisibility(View.GONE);
							// The "next delete" text shows in a group only when every member has
							// acked, and in a one-to-one chat when at least one ack exists. For
							// example, a group with memberTotalCount 5 and messageAckCount 3 hides
							// it.
							if (!(conversation.isGroup ? (ackMessage.messageAckCount == conversation.memberTotalCount)
									: ackMessage.messageAckCount != 0))
								findViewById(R.id.txt_next_delete).setVisibility(View.GONE);
							else
								findViewById(R.id.txt_next_delete).setVisibility(View.VISIBLE);
							// Bubble file types 9 and 18 use the image layout, 14 and 16 use the
							// file layout, and anything else uses the text-only layout. Each
							// branch hides the other two so only one shows.
							if (ackMessage.bubbleUIFileType == 9 ||
									ackMessage.bubbleUIFileType == 18) {
								view = findViewById(R.id.with_image_attachment);
								findViewById(R.id.with_file_attach_layout).setVisibility(View.GONE);
								findViewById(R.id.without_attach_layout).setVisibility(View.GONE);
								view.setVisibility(View.VISIBLE);

								placeholder = view.findViewById(R.id.attachment_preview);
								// Generic attachment bitmap from the cache, shown only when the
								// file has no previewImage.
								Drawable ph = new BitmapDrawable(activityRef.get().getResources(),
										Cache.getAttachementPlaceHolder(activityRef.get()));
								view.findViewById(R.id.play_image).setVisibility(View.GONE);
								placeholder.setVisibility(View.VISIBLE);
								((TextView) view.findViewById(R.id.time_txt)).setText(TimeUtility.formatMessegeTime(ackMessage.dateTime));
								String messageTxt = Utility.decodeTags(ackMessage.toString());
								// Message type 2 shows the decoded text, type 16 clears it, and
								// other types leave the view's text untouched.
								if (ackMessage.type == 2) {
									((TextView) view.findViewById(R.id.msg_txt)).setText(messageTxt);
								} else if (ackMessage.type == 16) {
									((TextView) view.findViewById(R.id.msg_txt)).setText("");
								}
								// For videos, an empty docPreviewUrl shows the conversion notice
								// instead of the play icon; either way the preview image is the
								// file's previewImage.
								if (ackMessage.mfile.contentType != null && ackMessage.mfile.contentType.startsWith("video")) {
									if (ackMessage.mfile.docPreviewUrl.length() == 0) {
										view.findViewById(R.id.video_conversion_txt_view).setVisibility(View.VISIBLE);
										view.findViewById(R.id.play_image).setVisibility(View.GONE);
										placeholder.setImageDrawable(ackMessage.mfile.previewImage);
									} else {
										view.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
										view.findViewById(R.id.play_image).setVisibility(View.VISIBLE);
										placeholder.setImageDrawable(ackMessage.mfile.previewImage);
									}
								} else {
									view.findViewById(R.id.play_image).setVisibility(View.GONE);
									view.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
									if (ackMessage.mfile.previewImage != null) {
										placeholder.setImageDrawable(ackMessage.mfile.previewImage);
									} else {
										placeholder.setImageDrawable(ph);
									}
								}
							} else if (ackMessage.bubbleUIFileType == 14 ||
									ackMessage.bubbleUIFileType == 16) {
								view = findViewById(R.id.with_file_attach_layout);
								findViewById(R.id.with_image_attachment).setVisibility(View.GONE);
								findViewById(R.id.without_attach_layout).setVisibility(View.GONE);
								view.setVisibility(View.VISIBLE);
								String messageTxt = Utility.decodeTags(ackMessage.toString());
								if (ackMessage.type == 2) {
									((TextView) view.findViewById(R.id.msg_txt)).setText(messageTxt);
								} else if (ackMessage.type == 16) {
									((TextView) view.findViewById(R.id.msg_txt)).setText("");
								}
								((TextView) view.findViewById(R.id.time_txt)).setText(TimeUtility.formatMessegeTime(ackMessage.dateTime));
								placeholder = view.findViewById(R.id.attachment_preview);
								// Non-audio files get a name, a size in parentheses and an icon
								// chosen from the file extension. Audio gets the wave image at a
								// fixed 180 by 50 dp with a play button.
								if (ackMessage.mfile == null ||
										(ackMessage.mfile.contentType == null ||
												!ackMessage.mfile.contentType.contains("audio"))) {
									String fileSize = FileUtility.getFileSize(ackMessage.mfile.size);
									((TextView) view.findViewById(R.id.file_name_txt)).setText(ackMessage.mfile.name);
									((TextView) view.findViewById(R.id.file_size_txt)).setText("(" + fileSize + ")");
									view.findViewById(R.id.file_layout).setVisibility(View.VISIBLE);
									// Wraps its content, as the type 5 branch
									// does.
									placeholder.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
									placeholder.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
									placeholder.setPadding(60, 0, 60, 0);
									view.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
									try {
										// If the extension maps to a missing resource, the
										// exception is printed and the preview keeps whatever
										// image it had.
										placeholder.setImageDrawable(getResources().getDrawable(FileUtility.getChatImageFromExtension(ackMessage.mfile.name)));
									} catch (Resources.NotFoundException e) {
										e.printStackTrace();
									}
								} else {
									placeholder.setImageResource(R.drawable.small_wave);
									// dpToPx converts to pixels so the wave keeps the same
									// physical size on every screen density.
									placeholder.getLayoutParams().height = UiUtility.dpToPx(activityRef.get(), 50);
									placeholder.getLayoutParams().width = UiUtility.dpToPx(activityRef.get(), 180);
									view.findViewById(R.id.audio_play_btn).setVisibility(View.VISIBLE);
									view.findViewById(R.id.file_layout).setVisibility(View.GONE);
									placeholder.setPadding(0, 0, 0, 0);
								}
							} else {
								view = findViewById(R.id.without_attach_layout);
								findViewById(R.id.with_file_attach_layout).setVisibility(View.GONE);
								findViewById(R.id.with_image_attachment).setVisibility(View.GONE);
								view.setVisibility(View.VISIBLE);
								// Text-only bubbles render the decoded message as HTML through
								// KUtility.fromHtml, so markup in the text is styled rather than
								// shown raw.
								String chatMeg = Utility.decodeTags(ackMessage.toString());

								TextView tvName = (TextView) findViewById(R.id.txt_file_name);
								((TextView) view.findViewById(R.id.msg_txt)).setText(KUtility.INSTANCE.fromHtml(chatMeg));
								((TextView) view.findViewById(R.id.time_txt)).setText(TimeUtility.formatMessegeTime(ackMessage.dateTime));
							}
							break;
						// Ack type 1 uses the important layout. Its status icon is "delivered" for
						// ackStatus 3 and "sent" for 2; other statuses leave the layout's default
						// image.
						case 1:
							findViewById(R.id.right_bubble_main_layout).setVisibility(View.GONE);
							findViewById(R.id.important_layout).setVisibility(View.VISIBLE);
							String msgTxt = Utility.decodeTags(ackMessage.toString());
							ImageView ackImgView = (ImageView) findViewById(R.id.acknowledge);

							if (ackMessage.ackStatus == 3) {
								ackImgView.setImageDrawable(activityRef.get()
										.getResources().getDrawable(R.drawable.delivered));
							} else if (ackMessage.ackStatus == 2) {
								if (conversation.isGroup)
									ackImgView.setImageDrawable(activityRef.get()
											.getResources().getDrawable(R.drawable.sent));

								else
									ackImgView.setImageDrawable(activityRef.get()
											.getResources().getDrawable(R.drawable.sent));

							}

							TextView tvName = (TextView) findViewById(R.id.txt_msg);
							TextView tvFile_name = (TextView) findViewById(R.id.txt_file_name);

							// Types 2 and 16 carry a file, so the file name row gets an attach
							// icon and the whole layout gets a click listener. Plain messages
							// instead hide that row and linkify URLs, emails and phone numbers in
							// the text.
							if (ackMessage.type == 2 || ackMessage.type == 16) {

								tvFile_name.setText(ackMessage.mfile.name);
								tvFile_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_attach, 0, 0, 0);
								tvFile_name.setVisibility(View.VISIBLE);
								findViewById(R.id.important_layout).setOnClickListener(new MessageAckLinkClickListener(this));

								tvName.setText(KUtility.INSTANCE.fromHtml(msgTxt));
							} else {
								tvName.setText(KUtility.INSTANCE.fromHtml(msgTxt));
								tvFile_name.setVisibility(View.GONE);

								Linkify.addLinks(tvName, Linkify.ALL);
							}

							TextView time = (TextView) findViewById(R.id.important_time_txt);
							time.setText(TimeUtility.formatMessegeTime(ackMessage.dateTime));
							break;
						case 5:
							findViewById(R.id.right_bubble_main_layout).setVisibility(View.VISIBLE);
							findViewById(R.id.important_layout).setVisibility(View.GONE);
							// Unlike type 3, type 5 hides the "next delete" text unconditionally;
							// the rest of the preview logic matches type 3.
							findViewById(R.id.txt_next_delete).setVisibility(View.GONE);
							if (ackMessage.bubbleUIFileType == 9 ||
									ackMessage.bubbleUIFileType == 18) {
								view = findViewById(R.id.with_image_attachment);
								findViewById(R.id.with_file_attach_layout).setVisibility(View.GONE);
								findViewById(R.id.without_attach_layout).setVisibility(View.GONE);
								view.setVisibility(View.VISIBLE);
								placeholder = view.findViewById(R.id.attachment_preview);
								Drawable ph = new BitmapDrawable(activityRef.get().getResources(),
										Cache.getAttachementPlaceHolder(activityRef.get()));
								view.findViewById(R.id.play_image).setVisibility(View.GONE);
								placeholder.setVisibility(View.VISIBLE);
								((TextView) view.findViewById(R.id.time_txt)).setText(TimeUtility.formatMessegeTime(ackMessage.dateTime));
								String messageTxt = Utility.decodeTags(ackMessage.toString());
								if (ackMessage.type == 2) {
									((TextView) view.findViewById(R.id.msg_txt)).setText(messageTxt);
								} else if (ackMessage.type == 16) {
									((TextView) view.findViewById(R.id.msg_txt)).setText("");
								}
								if (ackMessage.mfile.contentType != null && ackMessage.mfile.contentType.startsWith("video")) {
									if (ackMessage.mfile.docPreviewUrl.length() == 0) {
										view.findViewById(R.id.video_conversion_txt_view).setVisibility(View.VISIBLE);
										view.findViewById(R.id.play_image).setVisibility(View.GONE);
										placeholder.setImageDrawable(ackMessage.mfile.previewImage);
									} else {
										view.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
										view.findViewById(R.id.play_image).setVisibility(View.VISIBLE);
										placeholder.setImageDrawable(ackMessage.mfile.previewImage);
									}
								} else {
									view.findViewById(R.id.play_image).setVisibility(View.GONE);
									view.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
									if (ackMessage.mfile.previewImage != null) {
										placeholder.setImageDrawable(ackMessage.mfile.previewImage);
									} else {
										placeholder.setImageDrawable(ph);
									}
								}
							} else if (ackMessage.bubbleUIFileType == 14 ||
									ackMessage.bubbleUIFileType == 16) {
								view = findViewById(R.id.with_file_attach_layout);
								findViewById(R.id.with_image_attachment).setVisibility(View.GONE);
								findViewById(R.id.without_attach_layout).setVisibility(View.GONE);
								view.setVisibility(View.VISIBLE);
								String messageTxt = Utility.decodeTags(ackMessage.toString());
								if (ackMessage.type == 2) {
									((TextView) view.findViewById(R.id.msg_txt)).setText(messageTxt);
								} else if (ackMessage.type == 16) {
									((TextView) view.findViewById(R.id.msg_txt)).setText("");
								}
								((TextView) view.findViewById(R.id.time_txt)).setText(TimeUtility.formatMessegeTime(ackMessage.dateTime));
								placeholder = view.findViewById(R.id.attachment_preview);

								if (ackMessage.mfile == null ||
										(ackMessage.mfile.contentType == null ||
												!ackMessage.mfile.contentType.contains("audio"))) {
									String fileSize = FileUtility.getFileSize(ackMessage.mfile.size);
									((TextView) view.findViewById(R.id.file_name_txt)).setText(ackMessage.mfile.name);
									((TextView) view.findViewById(R.id.file_size_txt)).setText("(" + fileSize + ")");
									view.findViewById(R.id.file_layout).setVisibility(View.VISIBLE);
									placeholder.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
									placeholder.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
									placeholder.setPadding(60, 0, 60, 0);
									view.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
									try {
										placeholder.setImageDrawable(getResources().getDrawable(FileUtility.getChatImageFromExtension(ackMessage.mfile.name)));
									} catch (Resources.NotFoundException e) {
										e.printStackTrace();
									}
								} else {
									placeholder.setImageResource(R.drawable.small_wave);
									placeholder.getLayoutParams().height = UiUtility.dpToPx(activityRef.get(), 50);
									placeholder.getLayoutParams().width = UiUtility.dpToPx(activityRef.get(), 180);
									view.findViewById(R.id.audio_play_btn).setVisibility(View.VISIBLE);
									view.findViewById(R.id.file_layout).setVisibility(View.GONE);
									placeholder.setPadding(0, 0, 0, 0);
								}
							} else {
								view = findViewById(R.id.without_attach_layout);
								findViewById(R.id.with_file_attach_layout).setVisibility(View.GONE);
								findViewById(R.id.with_image_attachment).setVisibility(View.GONE);
								view.setVisibility(View.VISIBLE);
								String chatMeg = Utility.decodeTags(ackMessage.toString());
								tvName = (TextView) findViewById(R.id.txt_file_name);
								((TextView) view.findViewById(R.id.msg_txt)).setText(KUtility.INSTANCE.fromHtml(chatMeg));
								((TextView) view.findViewById(R.id.time_txt)).setText(TimeUtility.formatMessegeTime(ackMessage.dateTime));
							}
							break;
					}
				}

			}
			// Only ack type 3 may build the lists without the server; a missing message or any
			// other type goes straight to sendRequest at the else branch.
			if (ackMessage != null && ackMessage.messageAckType == 3) {
				// The conversation is looked up again with the same three-step fallback as above.
				conversation = MAConversationCache.getInstance()
						.getConversation(convId);

				if (conversation == null) {
					conversation = MAConversationCache.getInstance()
							.getConversationFromMaster(convId);
					if (conversation == null)
						conversation = (MConversation) MATeamsCache.getProject(convId);
				}


				if (conversation != null) {
					if (ackMessage == null)
						ackMessage = (EngageMMessage) conversation.getMessageById(msgId);
					if (ackMessage != null) {

						// In a group where every member has acked, the read list is all members
						// except the current user (Engage.felixId), each with updateAt 0, and the
						// not-read list is empty. If members are not loaded yet, a team members
						// request is sent and its reply is handled in handleUI.
						if (conversation.isGroup) {
							if (ackMessage.messageAckCount == conversation.memberTotalCount) {
								if (conversation.members != null && !conversation.members.isEmpty()) {
									ArrayList<?> membersList = new ArrayList<>(this.conversation.members);

									ArrayList<AckModel> readItCollection = new ArrayList<>();

									for (int i = 0; i < membersList.size(); i++) {
										if (!((MModel) ((MMember) membersList.get(i)).user).id
												.equals(Engage.felixId)) {
											EngageUser member = (EngageUser) ((MMember) membersList
													.get(i)).user;
											AckModel temp = new AckModel(member.id,
													member.imageUrl, " ", member.name, 0);
											readItCollection.add(temp);
										}
									}
									ackSections.add(readItCollection);
									ackSections.add(new ArrayList<>());
								} else {
									// The spinner replaces the list until the team members reply
									// arrives.
									findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
									findViewById(R.id.members_list).setVisibility(View.GONE);
									RequestUtility.sendOCGetTeamMembersRequest(activityRef.get(), activityRef.get(), this.conversation,
											Cache.responseHandler);

								}
							} else {
								sendRequest();
							}
						} else {
							// In a one-to-one chat with zero acks the server is asked. Otherwise
							// the other party is taken from the first two members, skipping the
							// current user. For example, members [me, bob] give a read list
							// holding bob.
							if (ackMessage.messageAckCount == 0)
								sendRequest();
							else {
								if (this.conversation.members != null && !this.conversation.members.isEmpty()) {
									// With fewer than two members nothing is added, ackSections
									// stays empty and restoreRecentModels draws nothing.
									if (this.conversation.members.size() >= 2) {
										MModel userModel;
										if (((MModel) this.conversation.members.get(0).user).id.equals(Engage.felixId))
											userModel = (MModel) (this.conversation.members.get(1)).user;
										else
											userModel = (MModel) (this.conversation.members.get(0)).user;
										EngageUser member = (EngageUser) (userModel);
										AckModel temp = new AckModel(member.id,
												member.imageUrl, " ", member.name, 0);
										ArrayList<AckModel> readItCollection = new ArrayList<>();
										readItCollection.add(temp);
										ackSections.add(readItCollection);
										ackSections.add(new ArrayList<>());
									}
								} else {
									sendRequest();
								}
							}

						}
					}
				}
			} else {
				sendRequest();
			}

			// If the lists were filled locally they are drawn now. When a request is pending,
			// ackSections is still empty, so this returns early and handleUI calls it again later.
			restoreRecentModels();
		} else {
			// The flag is set before finishing here, as on every other exit path in this class.
			isActivityPerformed = true;
			finish();
		}
		// Runs after both branches of the extras check and applies the solid icon font to the
		// important icon.
		TextAwesome ImportantIcon = findViewById(R.id.ack_important_icon);
		Typeface iconFont = ResourcesCompat.getFont(activityRef.get(), R.font.fa_solid_900);
		ImportantIcon.setTypeface(iconFont);
	}


	/**
	 * Sets the flag, attaches the result only when isResult is true, finishes, then plays the
	 * closing transition through UiUtility.
	 */
	private void finishWithResult(boolean isResult, int result, Intent i) {
		isActivityPerformed = true;
		if (isResult)
			setResult(result, i);
		finish();
		UiUtility.endActivityTransition(activityRef.get());
	}

	/**
	 * Opens the given URL with an ACTION_VIEW intent.
	 */
	final void isPasscodeExpired(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Shows a non-cancelable dialog on BaseActivity.baseIntsance, so only OK closes it; OK
	 * dismisses it and finishes without a result.
	 */
	private void showErrorDialog(String message) {
		Dialog dialog;
		AlertDialog.Builder alert = new AlertDialog.Builder(BaseActivity.baseIntsance.get(), R.style.customMaterialDialogNoTiitle);
		alert.setMessage(message);
		alert.setPositiveButton(getString(R.string.ok),
				(dialog2, which) -> {
					dialog2.dismiss();
					finishWithResult(false, -1, null);
				});
		alert.setCancelable(false);
		dialog = alert.create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
	}

	/**
	 * Builds the sectioned list from ackSections and does nothing while it is empty. Captions are
	 * made only for non-empty lists, singular or plural by size. For example, 3 read and 0
	 * not-read give one caption, "have read it", and one section.
	 */
	private void restoreRecentModels() {

		Log.d(TAG13, "buildColleaguesListView() - BEGIN");
		if (ackSections != null && ackSections.size() > 0) {
			membersListView = (ListView) findViewById(R.id.members_list);
			try {

				String[] m;
				if (ackSections.get(0).size() > 0 && ackSections.get(1).size() > 0)
					m = new String[]{getReadIt(ackSections.get(0)), getNotReadIt(ackSections.get(1))};
				else if (ackSections.get(0).size() > 0 && ackSections.get(1).size() == 0)
					m = new String[]{getReadIt(ackSections.get(0))};
				else if (ackSections.get(0).size() == 0 && ackSections.get(1).size() > 0)
					m = new String[]{getNotReadIt(ackSections.get(1))};
				else
					m = new String[]{};

				String[] captions = m;
				// The header shows each section's caption followed by its current row count, for
				// example "have read it (3)", and writes that text back into the section.
				sectionedAdapter = new SectionedAdapter() {
					@Override
					protected View getHeaderView(String caption, int index, View convertView,
							ViewGroup parent, Integer sectionValue) {
						HeaderViewHolder headerHolder;

						if (convertView == null) {
							headerHolder = new HeaderViewHolder();
							convertView = (LinearLayout) getLayoutInflater().inflate(R.layout.header_item,
									null);
							headerHolder.titleView = convertView.findViewById(R.id.headerTitle);

						} else {
							// A reused header view keeps its holder in the tag, so only the title
							// text and section value change.
							headerHolder = (HeaderViewHolder) convertView.getTag();
							headerHolder.sectionValue = sectionValue;
						}

						convertView.setTag(headerHolder);
						headerHolder.titleView.setPadding(10, 10, 0, 10);
						convertView.findViewById(R.id.select_all_btn).setVisibility(View.GONE);
						Section section = sections.get(index);
						String captionText = captions[index].equals(getResources().getString(R.string.have_read_it))
								|| captions[index].equals(getResources().getString(R.string.has_read_it)) ?
								captions[index] + " (" + section.getAdapter().getCount() + ")" :
								captions[index] + " (" + section.getAdapter().getCount() + ")";

						section.setCaption(captionText);

						headerHolder.titleView.setText(captionText);
						convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
								AbsListView.LayoutParams.WRAP_CONTENT));

						convertView.setVisibility(View.VISIBLE);
						return convertView;
					}
				};

				// Readers are sorted newest read time first and non-readers by name. Section
				// values are 1 for the first section added and 2 for the second.
				if (ackSections.get(0).size() > 0 && ackSections.get(1).size() > 0) {
					sortAckMemberByTime(ackSections.get(0));
					sectionedAdapter.addSection(" " + m[0], new MessageAckMembersSubListAdapter(activityRef.get(),
									activityRef.get(), ackSections.get(0),
									sectionedAdapter),
							1);
					sortAckMemberByName(ackSections.get(1));
					sectionedAdapter.addSection(" " + m[1], new MessageAckMembersSubListAdapter(activityRef.get(),
									activityRef.get(), ackSections.get(1),
									sectionedAdapter),
							2);
				} else if (ackSections.get(0).size() > 0 && ackSections.get(1).size() == 0) {
					sortAckMemberByTime(ackSections.get(0));
					sectionedAdapter.addSection(" " + m[0], new MessageAckMembersSubListAdapter(activityRef.get(),
									activityRef.get(), ackSections.get(0),
									sectionedAdapter),
							1);
				} else if (ackSections.get(0).size() == 0 && ackSections.get(1).size() > 0) {
					sortAckMemberByName(ackSections.get(1));
					// When only non-readers exist, theirs is the sole section, so it takes the
					// first caption and section value 1.
					sectionedAdapter.addSection(" " + m[0], new MessageAckMembersSubListAdapter(activityRef.get(),
									activityRef.get(), ackSections.get(1),
									sectionedAdapter),
							1);
				}

				findViewById(R.id.members_list).setVisibility(View.VISIBLE);
				membersListView.setAdapter(sectionedAdapter);
				membersListView.setOnItemClickListener(activityRef.get());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adapter for one section. It keeps the list passed in as-is, and the sorting done before
	 * addSection decides its row order.
	 */
	public class MessageAckMembersSubListAdapter extends BaseAdapter {

		private View itemView = null;
		private SoftReference<Context> contextRef;

		/**
		 * Registration is empty, so observers passed in are never stored.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		private ArrayList items;

		public MessageAckMembersSubListAdapter(Activity activity, Context context,
				ArrayList<AckModel> list, SectionedAdapter sectionAdapter) {
			this.contextRef = new SoftReference<>(context);
			items = list;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Always reports non-empty, even when the list has no items.
		 */
		public boolean isEmpty() {
			return false;
		}

		/**
		 * Fills one member row. A nonzero updateAt shows the formatted ack time, prefixed with the
		 * read label for ack types 1, 3 and 5. A zero updateAt shows the sent label for those
		 * types and hides the time for any other.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.d(TAG13, "getView() - BIGIN ");
			String eachItem = "";

			this.itemView = convertView;
			AckModel contact = (AckModel) getItem(position);
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) contextRef.get()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				itemView = vi.inflate(R.layout.msg_ack_member_item_layout, parent, false);

				// A freshly inflated view with a null item is returned without any binding.
				if (contact == null)
					return itemView;
			} else
				itemView = convertView;

			SimpleDraweeView view = itemView.findViewById(R.id.rprofile_img);
			TextView initials = itemView.findViewById(R.id.initials);
			TextView time = itemView.findViewById(R.id.time);

			TextView title = itemView.findViewById(R.id.name);

			if (contact != null) {
				eachItem = contact.name;
				if (contact.updateAt != 0) {
					time.setVisibility(View.VISIBLE);
					time.setText(ackMessage != null && (ackMessage.messageAckType == 1 ||
							ackMessage.messageAckType == 5 ||
							ackMessage.messageAckType == 3) ?
							contextRef.get().getString(R.string.str_read) + " \n" + TimeUtility.getAckFormatTime(contact.updateAt) :
							TimeUtility.getAckFormatTime(contact.updateAt));
				} else {
					if (ackMessage != null && (ackMessage.messageAckType == 1 ||
							ackMessage.messageAckType == 5 ||
							ackMessage.messageAckType == 3))
						time.setText(contextRef.get().getString(R.string.str_sent_msg));
					time.setVisibility((ackMessage != null && (ackMessage.messageAckType == 1 ||
							ackMessage.messageAckType == 5 ||
							ackMessage.messageAckType == 3)) ? View.VISIBLE : View.GONE);
				}

				processView(view, contact);

				itemView.setTag(contact);

				// The row's tag holds its AckModel, so the click opens the compose screen for the
				// member in that row.
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AckModel model = (AckModel) v.getTag();
						showComposeScreen(model);
					}
				});
			}

			title.setText(eachItem);
			title.setTag(contact.initials);
			return itemView;
		}

		/**
		 * Sets the member photo. Photo shape 2 rounds it into a circle. A known colleague's cached
		 * image URL is used in place of the model's, and the colleague's name is set to the
		 * model's name. Without a usable photo, a default drawable built from the colleague is
		 * shown.
		 */
		public void processView(SimpleDraweeView targetView, Object item) {
			if (targetView != null) {
				AckModel pModel = (AckModel) item;

				EngageUser colleague = MAColleaguesCache.getInstance().getColleague(pModel.id);
				if (Utility.getPhotoShape(activityRef.get()) == 2) {
					RoundingParams roundingParams = targetView.getHierarchy().getRoundingParams();
					if (roundingParams != null) {
						roundingParams.setRoundAsCircle(true);
						targetView.getHierarchy().setRoundingParams(roundingParams);
					}
				}

				// The remote image is used only when the model has a URL and the colleague is
				// unknown or does not have a default photo.
				if (pModel.imageUrl != null && (colleague == null || !colleague.hasDefaultPhoto)) {
					targetView.setVisibility(View.VISIBLE);
					String imgUrl = pModel.imageUrl;
					if (colleague != null) {
						colleague.name = pModel.name;
						imgUrl = colleague.imageUrl;
						targetView.getHierarchy().setPlaceholderImage(Cache.getInstance()
								.getDefaultDrawableFromUserName(contextRef.get(), colleague));
					} else {
						targetView.getHierarchy().setPlaceholderImage(
								Cache.getInstance().getDefaultDrawableFromMessageSenderName(
										contextRef.get(), pModel.name));
					}

					// Spaces are encoded as %20 before parsing; an empty URL loads Uri.EMPTY so
					// only the placeholder shows.
					if (imgUrl != null && imgUrl.length() != 0)
						targetView.setImageURI(Uri.parse(imgUrl.replaceAll(" ", "%20")));
					else
						targetView.setImageURI(Uri.EMPTY);

				} else {
					targetView.setVisibility(View.VISIBLE);
					targetView.getHierarchy().setPlaceholderImage(Cache.getInstance()
							.getDefaultDrawableFromUserName(contextRef.get(), colleague));
					targetView.setImageURI(Uri.EMPTY);
				}
			}
		}
	}

	public void onClick(View v) {
		isActivityPerformed = true;
		int id = v.getId();
		if (id == R.id.activity_title_logo || id == R.id.app_header_logo) {
			finishWithResult(false, -1, null);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/*** Called when back button is pressed ***/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with no result and plays the end transition; returning true stops
		// the default back handling.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finishWithResult(false, -1, null);
				return true;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home button finishes directly, without the end transition that
		// finishWithResult plays.
		if (item.getItemId() == android.R.id.home) {
			isActivityPerformed = true;
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Shows the spinner, hides the list and asks the server for the ack members of convId and
	 * msgId. The reply comes back through cacheModified, which hides the spinner again.
	 */
	private void sendRequest() {

		findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
		findViewById(R.id.members_list).setVisibility(View.GONE);

		RequestUtility.sendGetMsgAckMembersRequest(convId, msgId, activityRef.get());
	}

	/**
	 * Handles server replies after the base class. It hides the spinner on every reply and acts
	 * only on replies not yet handled. Request 280 replaces ackSections from the reply data and
	 * posts what=2; request 268 posts what=2 with arg1 268 so handleUI builds the list from
	 * members. Error replies end in a dialog or a finish with a result.
	 */
	@Override
	public MResponse cacheModified(MTransaction transaction) {
		Log.d(TAG13, "cacheModified() - BEGIN ");
		MResponse mResponse = super.cacheModified(transaction);
		CommonHelpers.logBuilderBoolean(CommonHelpers.newBuilderFromString("cacheModified() - transaction.mResponse.isHandled "),
				transaction.mResponse.isHandled, TAG13);
		findViewById(R.id.progress_large).setVisibility(View.GONE);
		findViewById(R.id.members_list).setVisibility(View.VISIBLE);
		if (!transaction.mResponse.isHandled) {
			if (!transaction.mResponse.isError) {
				switch (transaction.requestType) {
					case 280:
						ackSections = new ArrayList<>();
						// The acknowledged list becomes section 0 and the other list section 1.
						// The counts are updated too: 4 readers and 2 non-readers give
						// messageAckCount 4 and memberTotalCount 6.
						HashMap<String, Object> map = (HashMap<String, Object>) mResponse.response.get("data");
						CommonHelpers.logWithMap("cacheModified() - data ", map, TAG13);
						ackSections.add((ArrayList<AckModel>) map.get("acknowledge_users"));
						ackSections.add((ArrayList<AckModel>) map.get("not_acknowledge_users"));
						if (ackMessage != null && !ackSections.isEmpty()) {
							ackMessage.messageAckCount = ackSections.get(0).size();
							if (conversation != null)
								conversation.memberTotalCount = ackMessage.messageAckCount +
										ackSections.get(1).size();
						}
						mHandler.sendMessage(mHandler.obtainMessage(
								2));

						break;
					case 268:
						mHandler.sendMessage(mHandler.obtainMessage(
								2, transaction.requestType, 3));

						break;
				}
			} else {
				// An error reply without an "error" entry is returned unchanged, with no dialog.
				if (mResponse.response == null || mResponse.response.get("error") == null) return mResponse;

				switch (transaction.requestType) {
					case 268: {
						showErrorDialog(getString(R.string.str_no_ack_report));
					}
					break;
					case 280: {
						StringBuilder errorMsg = CommonHelpers.newBuilderFromString("");
						HashMap<String, Object> error = (HashMap<String, Object>) mResponse.response.get("error");
						// The error's status picks the outcome. MSG_DELETED finishes with result
						// code 10 and the error text as the "error" extra. INVALID_MESSAGE shows
						// the no-report dialog. A null, blank or other status does nothing
						// further.
						String status = CommonHelpers.appendMapValue(error, "status", errorMsg);
						if (status == null) {
							return mResponse;
						}
						if (status.trim().length() == 0) return mResponse;

						if (status.equals("MSG_DELETED")) {
							finishWithResult(true, 10, new Intent().putExtra("error", mResponse.errorString));
						} else if (status.equals("INVALID_MESSAGE")) {
							showErrorDialog(getString(R.string.str_no_ack_report));
						} else {
							return mResponse;
						}
					}
					break;
				}
			}
		}
		return mResponse;
	}

	/*** Return Intent to be called***/
	protected Intent getIntent(Context context) {
		// This overload takes a Context and is separate from Activity.getIntent();
		// showComposeScreen uses it to target MAComposeScreen.
		return new Intent(context, MAComposeScreen.class);
	}

	/**
	 * More than one entry gives the plural string and zero or one the singular; for example, 2
	 * gives "have not read it yet".
	 */
	public String getNotReadIt(ArrayList<AckModel> collection) {
		return collection.size() > 1 ? MessageAckMembersList.this.getResources().getString(R.string.have_not_read_it_yet) :
				MessageAckMembersList.this.getResources().getString(R.string.has_not_read_it_yet);
	}

	/**
	 * Same size rule as getNotReadIt, for the readers' caption.
	 */
	public String getReadIt(ArrayList<AckModel> collection) {
		return collection.size() > 1 ? MessageAckMembersList.this.getResources().getString(R.string.have_read_it) :
				MessageAckMembersList.this.getResources().getString(R.string.has_read_it);

	}

	@Override
	public void handleUI(Message msg) {

		// A reply to request 280 posts what=2 with default arg1 0, so it skips the member rebuild
		// and only redraws the list from the sections cacheModified already set.
		if (msg.what == 2) {
			if (msg.arg1 == 268) {
				// After a team members reply with no members, the error dialog is shown and no
				// list is built.
				if (conversation.members.isEmpty() || conversation.members.size() == 0) {
					showErrorDialog(getString(R.string.str_no_ack_report));
					return;
				}
				ArrayList<?> membersList = new ArrayList<>(conversation.members);

				ArrayList<AckModel> readItCollection = new ArrayList<>();

				// Every member except the current user is listed as having read, with updateAt 0
				// and a blank initials value, matching the local group path in onCreate.
				for (int i = 0; i < membersList.size(); i++) {
					if (!((MModel) ((MMember) membersList.get(i)).user).id
							.equals(Engage.felixId)) {
						EngageUser member = (EngageUser) ((MMember) membersList.get(i)).user;
						AckModel temp = new AckModel(member.id,
								member.imageUrl, " ", member.name, 0);
						readItCollection.add(temp);
					}
				}
				ackSections.add(readItCollection);
				ackSections.add(new ArrayList<>());
			}

			restoreRecentModels();
		}


	}

	/**
	 * Opens the compose screen for the tapped member. It passes the colleague id, and adds the
	 * conversation id when the cached colleague has one. FROM_NOTIFICATION is added as true only
	 * for a conversation that is not stale. The screen is started for result with request code
	 * 100.
	 */
	public void showComposeScreen(AckModel model) {

		Log.d(TAG13, "showComposeScreen() : BEGIN");
		isActivityPerformed = true;

		Intent i = getIntent(activityRef.get());
		i.putExtra("isNewConversation", false);
		i.putExtra("fromInfo", false);
		i.putExtra("colleague_felix_id", model.id);
		EngageUser mEngageUser = MAColleaguesCache.getInstance()
				.getColleague(model.id);
		if (mEngageUser != null && mEngageUser.conversationId != null) {
			i.putExtra("conv_id", mEngageUser.conversationId);
		}

		if (conversation != null && !conversation.isDataStale)
			i.putExtra("FROM_NOTIFICATION", true);

		startActivityForResult(i, 100);
		UiUtility.startActivityTransition(activityRef.get());
		Log.d(TAG13, "showComposeScreen() : END");
	}

	/**
	 * Sorts the list in place; any exception is printed instead of thrown.
	 */
	public void sortAckMemberByName(ArrayList<AckModel> arrayList) {

		try {
			Collections.sort(arrayList, new AckModelNameComparer());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sortAckMemberByTime(ArrayList<AckModel> arrayList) {

		try {
			Collections.sort(arrayList, new AckModelTimeComparer());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Compares lower-cased names, so "alice" and "Bob" order as alice, bob.
	 */
	public class AckModelNameComparer implements Comparator<AckModel> {
		@Override
		public int compare(AckModel filterItem1, AckModel filterItem2) {
			return filterItem1.name.toLowerCase().compareTo(filterItem2.name.toLowerCase());
		}
	}

	/**
	 * Orders by updateAt descending: 200 comes before 100, and equal values compare as 0.
	 */
	public class AckModelTimeComparer implements Comparator<AckModel> {
		@Override
		public int compare(AckModel filterItem1, AckModel filterItem2) {
			return (filterItem1.updateAt == filterItem2.updateAt ? 0 : (filterItem1.updateAt > filterItem2.updateAt ? -1 : 1));
		}
	}

	/**
	 * One row of the report. updateAt 0 means no read time, which getView treats as not yet read.
	 */
	public static class AckModel {

		public String id, name, initials, imageUrl;
		public long updateAt;

		public AckModel(String id, String imageUrl, String initials, String name, long updateAt) {
			this.id = id;
			this.name = name;
			this.initials = initials;
			this.imageUrl = imageUrl;
			this.updateAt = updateAt;
		}
	}
}
