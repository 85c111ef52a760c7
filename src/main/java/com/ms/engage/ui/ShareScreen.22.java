package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.text.CommonHelpers;

import com.chinalwb.are.AREditText;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.ThreadTask;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.upload.MAUploadModelQManager;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import com.ms.engage.widget.TextAwesome;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements View.OnClickListener, IPushNotifier, IFileUploadListener
{
	private String actionType;
	private Bundle extras;
	WeakReference<ShareScreen> activityRef;
	private String messageText;
	protected Date archiveDateObj;
	ArrayList<EngageUser> selectedUsers;
	Feed currentFeed;
	private Comment comment;
	private String ideaCampaignId;
	private String noteId;
	private MentionMultiAutoCompleteTextView messageInput;
	protected boolean isSchedule;
	private boolean isDirectMessage;
	private boolean isColleague;
	protected Date scheduleDateObj;
	private boolean isProject;
	private int screenType;
	Feed feed;
	private MAUploadModel uploadModel;
	private final ArrayList<CustomGalleryItem> galleryItems = new ArrayList<>();
	private final ArrayList<CustomGalleryItem> selectedItems = new ArrayList<>();
	private final ArrayList<CustomGalleryItem> attachmentItems = new ArrayList<>();
	private ArrayList<CustomGalleryItem> galleryItems2 = new ArrayList<>();
	private final ArrayList<CustomGalleryItem> attachments = new ArrayList<>();
	private String feedId = "";
	private boolean hasBundle;
	private boolean hasTeamSelection;
	private Boolean isNotifyEnabled2;
	private boolean isPosting;
	private boolean imageActionEnabled;
	boolean isDraftWiki;
	private boolean hasMention;
	String draftId2;
	String featuredImagePath;
	private Boolean featuredImageSet;
	Boolean isNotifyEnabled;
	private Boolean fromPostDetail;
	String draftText;
	String iconClassNames;
	int iconColor;
	private boolean isTeamPost;
	private String ideaTag;
	ArrayList<String> projectIds;
	private final ArrayList<String> recipientIds;
	int permissionIndex = 0;

	/**
	 * Validation order: a blank title is rejected first, then an empty description; nothing is
	 * sent or cached until both pass.
	 */
	private void submitIdea() {
		ideaTag = ((EditText) findViewById(R.id.compose_title)).getText()
				.toString();
		Project proj = null;
		// The first selected team is looked up in the teams cache and then in the search results;
		// it may stay null, and the idea is then posted with no team.
		if(projectIds.size()>0){
			proj = MATeamsCache.getProject(projectIds.get(0));
			if(proj ==null){
				proj = (Project) MATeamsCache.searchProjectsList.getElement(projectIds.get(0));

			}
		}
		String sendText = messageInput.getHtml();

		if (ideaTag != null && ideaTag.trim().length() == 0) {
			Utility.showMandatoryFieldToast(activityRef.get(),
					getString(R.string.title_cant_be_blank));
		} else if (sendText == null || sendText.length() <=  0) {
			Utility.showMandatoryFieldToast(activityRef.get(),
					getString(R.string.desc_cant_be_blank));
		} else {
			messageText=sendText;	
			// With no gallery or selected items the idea goes straight to the server; a local feed
			// is first built and put at the top of both the feed list and the wall so it shows at
			// once.
			if(galleryItems.size() <= 0 && selectedItems.size() <= 0){
				String verbString = "";
				if(proj != null && !proj.name.isEmpty())
					verbString = "<font color='"
							+ Constants.COLOR_FEED_TEXT
							+ "'>"
							+ getString(R.string.submitted_new_idea1)
							+ "  in "
							+ "<font color='"
							+ Constants.COLOR_BLACK
							+ "'><b>"
							+ UiUtility.formatConversation(proj.id, proj.name)
							+ "</b></font>" + " " + "</font>";
				else
					verbString = "<font color='" + Constants.COLOR_FEED_TEXT
							+ "'>"
							+ getString(R.string.submitted_new_idea);
				// The user's bold name goes before the verb text, giving "<name> submitted ... in
				// <team>".
				verbString = "<font color='" + Constants.COLOR_BLACK
						+ "'><b>" + Engage.myFullName
						+ "</b></font>" + " " + verbString;

				buildAndMergeFeed(this.feedId, "GRP", Engage.myFullName,
						Utility.decodeUnicode(sendText), "", "",
						Utility.getFelixID(activityRef.get()), "",
						String.valueOf(System.currentTimeMillis()), "N",
						"I", verbString,
						getMyImageUrl(), "0", "Y","Y",
						"N",1,"Y");
				if(proj != null){
					feed.convId = proj.id;
				}
				FeedsCache.getInstance().addFeed(feed, 0);
				FeedsCache.getInstance().addWallFeed(feed, 0);
				RequestUtility.sendIdeaRequest("[]",
						Utility.encodeChars(sendText), ideaTag, "false",
						feedId, activityRef.get(), ideaCampaignId,proj!=null ? proj.id : null);
				finishOrWait();
			}else{

				// With no upload model yet, attachments are uploaded first through the upload
				// queue, and the request is sent when the upload finishes, because isSendClicked
				// is set. When every attachment already has an ID, the request is sent now with
				// those IDs.
				if (uploadModel == null) {
					feed.feedRequestResponse=1;
					Object[] attachmentsData = Utility
							.getAttachmentIds(feed);
					String attachIds = (String) attachmentsData[0];
					ArrayList<String> createdAttachmentIds = (ArrayList<String>) attachmentsData[1];
					if (createdAttachmentIds != null
							&& createdAttachmentIds.size() > 0) {
						if (attachments.size() > 0) {
							createUploadModel(attachments);
							String shareText = "<font color='" + Constants.COLOR_BLACK
									+ "'><b>" + Engage.myFullName
									+ "</b></font>" + " ";
							shareText = shareText
									+ "<font color='"
									+ Constants.COLOR_FEED_TEXT
									+ "'>"
									+ ((proj == null) || (proj.name.isEmpty()) ? getString(R.string.submitted_new_idea)
									: getString(R.string.submitted_new_idea1))
									+ ((proj

									== null) || (proj.name.isEmpty()) ? ""
									: "  in "
									+ "<font color='"
									+ Constants.COLOR_BLACK
									+ "'><b>"
									+ UiUtility
									.formatConversation(
											proj.id,
											proj.name)
									+ "</b></font>"
									+ " " + "</font>");

							buildAndMergeFeed(feedId, "GRP",
									Engage.myFullName,
									Utility.decodeUnicode(sendText), "",
									"",
									Utility.getFelixID(activityRef.get()), "",
									String.valueOf(System.currentTimeMillis()),
									"N", "I", shareText,
									getMyImageUrl(), "0", "Y","Y",
									"N",1,"Y");
							feed.ideaTitle = ideaTag;
							feed.ideaCampId = ideaCampaignId;
							if(proj != null){
								feed.convId = proj.id;
							}

							// The queued model keeps its own feed object, so the final message
							// text must be copied into it or the queued request would send stale
							// text.
							MAUploadModel modelById = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
							((Feed)modelById.modelObj).feedMessage = sendText;

							modelById.isSendClicked = true;
						}
					} else {
						RequestUtility.sendIdeaRequest(attachIds,
								Utility.encodeChars(sendText), ideaTag, "false",
								feedId, activityRef.get(), ideaCampaignId,proj!=null ? proj.id : null);
					}
				} else {
					String shareText = "<font color='" + Constants.COLOR_BLACK
							+ "'><b>" + Engage.myFullName + "</b></font>" + " ";
					shareText = shareText
							+ "<font color='"
							+ Constants.COLOR_FEED_TEXT
							+ "'>"
							+ ((proj
							== null) || (proj.name.isEmpty()) ? getString(R.string.submitted_new_idea)
							: getString(R.string.submitted_new_idea1))
							+ ((proj
							== null) || (proj.name.isEmpty()) ? ""
							: "  in "
							+ "<font color='"
							+ Constants.COLOR_BLACK
							+ "'><b>"
							+ UiUtility
							.formatConversation(proj.id,
									proj.name)
							+ "</b></font>"
							+ " "
							+ "</font>");

					buildAndMergeFeed(feedId, "GRP", Engage.myFullName,
							Utility.decodeUnicode(sendText), "",
							"", Utility.getFelixID(activityRef.get()), "",
							String.valueOf(System.currentTimeMillis()),
							"N", "I", shareText,
							getMyImageUrl(), "0", "Y","Y",
							"N",1,"Y");
					feed.ideaTitle = ideaTag;
					feed.ideaCampId = ideaCampaignId;
					// Marks the local feed as waiting for the server response before it is handed
					// to the queue manager.
					feed.feedRequestResponse=1;
					if(proj != null){
						feed.convId = proj.id;
					}

					MAUploadModel modelById = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
					if(modelById != null){
						modelById.isSendClicked = true;

						((Feed)modelById.modelObj).feedMessage = sendText;
					}
					// The feed is queued for sending before it is added to the caches, so the
					// cached entry is the same object the queue updates.
					MAUploadModelQManager.getInstance().sendRequestForFeed(feed,fromPostDetail,isNotifyEnabled);

					FeedsCache.getInstance().addFeed(feed, 0);
					FeedsCache.getInstance().addWallFeed(feed, 0);

				}

				finishOrWait();
			}

		}
	}
	private void updateRichTextFlags(){
		Feed aFeed = FeedsCache.getInstance().getFeed(extras.getString("feedId"));

		// Direct messages that are not being posted skip the early-return checks and always reach
		// the flag updates below.
		if (!isDirectMessage || isPosting) {
			// screen type 224 always keeps rich text, 218 only for a rich comment
			if (screenType != 224 && (screenType != 218 || comment == null || !comment.msgContentType.equalsIgnoreCase("RICH"))) {
				if ((actionType == null || !actionType.equals(getString(R.string.post_an_idea)))
						&& (actionType == null || !actionType.equals(getString(R.string.start_an_idea_compaign)))
						&& (!(aFeed instanceof DirectMessage) || isPosting)) {
					return;
				}
			}
		}

			// The flags change only when the screen was opened with a bundle; image actions are
			// enabled only for direct messages.
			if (hasBundle) {
				isNotifyEnabled2 = true;

				if (isDirectMessage || aFeed instanceof DirectMessage) {
					imageActionEnabled = true;

				}
			}
	}

	private void submitIdeaCampaign() {

		String title = CommonHelpers
				.getTrimmedText((EditText) findViewById(R.id.compose_title));
		String msg = messageInput.getHtml();

		if (Utility.isNetworkAvailable(activityRef.get())) {

			if (attachments.size() > 0) {
				createUploadModel(attachments);
				buildAndMergeFeed(feedId, "GRP",
						Engage.myFullName, msg, "",
						"", Utility.getFelixID(activityRef.get()),
						"", String.valueOf(System.currentTimeMillis()),
						"", "S", title, getMyImageUrl(), "",
						"", "", "false",0,"false");
				// getModelById is assumed to return the model that createUploadModel just
				// registered; a null here would throw.
				MAUploadModel modelById = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
				((Feed)modelById.modelObj).feedMessage = msg;

				((Feed)modelById.modelObj).convId = isTeamPost ? projectIds.get(0) : "";

				modelById.isSendClicked = true;
			} else {
				RequestUtility.sendIdeaCampaignRequest("", title, msg,
						isTeamPost ? projectIds.get(0) : "", activityRef.get());
			}
			clearAndFinish();
		}
	}

	private void hideTeamSelector2() {
		if (!ConfigurationCache.isStatusUpdateEnabled
				|| Engage.isGuestUser) {
			findViewById(R.id.team_people_selector_layout)
					.setVisibility(View.GONE);
		}
	}

	private void shareNote() {

		if (Utility.isNetworkAvailable(activityRef.get())) {
			String permission = "2";
			// Maps the permission picker's position to a server permission code; any index outside
			// 0 to 2 keeps the default, "2".
			switch (permissionIndex) {
				case 0:
					permission = "2";
					break;
				case 1:
					permission = "3";
					break;
				case 2:
					permission = "8";
					break;
			}

			String title = CommonHelpers
					.getTrimmedText((EditText) findViewById(R.id.compose_title));
			String msg = messageInput.getText().toString().trim();
			ArrayList<String> recipients = new ArrayList<>();
			for (EngageUser user : selectedUsers){
				recipients.add(user.id);
			}
			String[] userIds = recipients.toArray(new String[0]);
			RequestUtility.shareNoteWithUsers(activityRef.get(), noteId, permission, title, msg,
					TextUtils.join(",", userIds));
			clearAndFinish();
		}
	}

	private void clearAttachments() {
		// Running uploads are cancelled before the lists are cleared, so no finished upload can
		// attach itself to a draft that was thrown away.
		for (CustomGalleryItem item : attachments) {
			Attachment attachmemt = item.attachmemt;
			if (attachmemt != null) {
				ThreadTask task = attachmemt.task;
				if (null != task) {
					task.cancelUpload(task);
				}
			}
		}
		attachments.clear();
		selectedItems.clear();
		attachmentItems.clear();
		galleryItems.clear();
		galleryItems2.clear();
	}
	private void updateStory() {
		String msg = messageInput.getText().toString();
		if (galleryItems.size()<=0 && selectedItems.size()<=0 && attachmentItems.size()<=0) {
			RequestUtility.sendUpdateStoryRequest(activityRef.get(),
					currentFeed.id, msg, getFirstMediaPath(), "");
		} else {
			// This assumes attachments has an item whenever a gallery, selected or attachment list
			// is non-empty. Status 1 means the upload finished, so its ID is sent now; status 2
			// falls through to a request without the attachment.
			if (attachments.get(0).attachmemt.status == 1) {
				RequestUtility.sendUpdateStoryRequest(activityRef.get(),
						currentFeed.id, msg, getFirstMediaPath(),
						attachments.get(0).attachmemt.id);
			}else {
				if (attachments.size() > 0&&attachments.get(0).attachmemt.status != 2){
					createUploadModel(attachments);
					String feedMessage = msg;
					String verbString="";
					buildAndMergeFeed(currentFeed.id,
							"GRP", Engage.myFullName, feedMessage, "",
							getFirstMediaPath(), Utility
							.getFelixID(activityRef.get()), "",
							String.valueOf(System.currentTimeMillis()), "",
							"STORY_COLLECTION_REQUEST", verbString, getMyImageUrl(), "",
							"", "", "false",0,"false");
					MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId).isSendClicked = true;
				}else{
					RequestUtility.sendUpdateStoryRequest(activityRef.get(),
							currentFeed.id, msg, getFirstMediaPath(), "");
				}
			}
		}
		clearAndFinish();
	}
	/** switch rich text to plain text */
	@SuppressWarnings("deprecation")
	private void switchToPlainText() {
	
		// Rich-text monitoring stops before the editor switches to plain mode, so formatting spans
		// are no longer tracked.
		AREditText.stopMonitor();
		findViewById(R.id.rich_text_icon).setBackground(ContextCompat.getDrawable(activityRef.get(), R.drawable.theme_ring));
		((TextView) findViewById(R.id.rich_text_icon)).setTextColor(ContextCompat.getColor(activityRef.get(), R.color.theme_color));
		if (getResources().getBoolean(R.bool.isAndrewsApp))
			((TextView) findViewById(R.id.rich_text_icon)).setTextColor(ContextCompat.getColor(activityRef.get(), R.color.white));

		((MentionMultiAutoCompleteTextView) findViewById(R.id.compose_msg)).setRichTextEnabled(false);
		SharedPreferences preferences = getSharedPreferences(
				Constants.PULSE_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		
		// The user's choice is remembered only in direct messages; apply() writes it in the
		// background.
		if(isDirectMessage)
			editor.putBoolean("richTextSelectedByUser", true);
		
		findViewById(R.id.footer_inner_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.richTextBar).setVisibility(View.GONE);
		
		editor.apply();
	}
	private void submitWithTeamCheck() {
		String message = UiUtility.getTextFromSpan(messageInput.getText());
		boolean isTeamMention = false;
		if (isTeamPost) {
			// A team post with no team selected stops here with a toast, so sendFeed is never
			// called without a team.
			if (null == projectIds || projectIds.isEmpty()) {
				Utility.showMandatoryFieldToast(activityRef.get(),
						getString(R.string.str_plz_select_team));
				return;
			}
			isTeamMention = true;
		}
		sendFeed(message,isTeamMention);
	}

	final void updateViewSize(final SimpleDraweeView simpleDraweeView, @Nullable ImageInfo imageInfo) {
		if (imageInfo != null) {
			// Integer sizes are cast to float before dividing so the ratio keeps its fraction (for
			// example 1200/800 gives 1.5, not 1); a height of 0 would give infinity.
			float aspectRatio = (float) imageInfo.getWidth() / imageInfo.getHeight();

			simpleDraweeView.setAspectRatio(aspectRatio);
			// Height follows the aspect ratio set above, so the view sizes itself to the image.
			simpleDraweeView.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		}
	}

	/** switch to rich text */
	@SuppressWarnings("deprecation")
	private void switchToRichText() {

		AREditText.startMonitor();
		if(findViewById(R.id.image_action_btn) != null)
			((TextAwesome)findViewById(R.id.image_action_btn)).setTextColor(ContextCompat.getColor(activityRef.get(), R.color.header_bar_title_txt_color));
		findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);
		findViewById(R.id.richTextBar).setVisibility(View.VISIBLE);
		findViewById(R.id.rich_text_icon).setBackground(ContextCompat.getDrawable(activityRef.get(), R.drawable.theme_circle));
		((TextView) findViewById(R.id.rich_text_icon)).setTextColor(ContextCompat.getColor(activityRef.get(), R.color.white));
		((MentionMultiAutoCompleteTextView) findViewById(R.id.compose_msg)).setRichTextEnabled(true);
		SharedPreferences preferences = getSharedPreferences(
				Constants.PULSE_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		if(isDirectMessage)
			editor.putBoolean("richTextSelectedByUser", true);
		editor.apply();
	}

	private void createWiki() {
		String title;
		if (!hasTeamSelection) {
			EditText wikiName = (EditText) findViewById(R.id.compose_title);
			title = CommonHelpers.getTrimmedText(wikiName);
			// Wiki names are required only when no team selection is shown; with a team selection
			// the draft text is used as the title instead.
			if (title.trim().isEmpty()) {
				MAToast.makeText(this, R.string.str_enter_wikiName, Toast.LENGTH_SHORT);
				wikiName.requestFocus();
				return;
			}
		} else {
			title = draftText;
		}
		String msg = messageInput.getHtml();
		// The composed text is kept in a shared cache before validation, so it survives if the
		// user is sent back to fix a field.
		Cache.lastComposeMsg= messageInput.getText();
		if (projectIds==null || projectIds.isEmpty()) {
			MAToast.makeText(this, R.string.str_plz_select_team, Toast.LENGTH_SHORT);
		} else if (msg.trim().isEmpty()) {
			MAToast.makeText(this, R.string.str_enter_text, Toast.LENGTH_SHORT);
			messageInput.requestFocus();
		} else {
			if (Utility.isNetworkAvailable(activityRef.get())) {
				Object[] attachmentsData = Utility.getAttachmentIds(feed);
				String attachIds = (String) attachmentsData[0];
				ArrayList<String> createdAttachmentIds = (ArrayList<String>) attachmentsData[1];
				// When attachments still need uploading, the wiki is sent after they finish
				// through the queued model; otherwise it is sent now with the attachment IDs
				// already known.
				if (createdAttachmentIds != null && createdAttachmentIds.size() > 0) {
					if (attachments.size() > 0) {
						createUploadModel(attachments);
						buildAndMergeFeed(feedId, "GRP",
								Engage.myFullName, msg, "", "", Utility
								.getFelixID(activityRef.get()), "",
								String.valueOf(System.currentTimeMillis()), "",
								"W", title, getMyImageUrl(), "", "", "", "false",0,"false");
						MAUploadModel modelById = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
						((Feed) modelById.modelObj).feedMessage = msg;
						((Feed) modelById.modelObj).isEdited = isDraftWiki;
						((Feed) modelById.modelObj).postVoiceUrl = draftId2;
						((Feed) modelById.modelObj).isSad = hasMention;
						((Feed) modelById.modelObj).convId = isTeamPost ?projectIds.get(0) : "";
						((Feed) modelById.modelObj).iconProperties = iconClassNames;
						((Feed) modelById.modelObj).colorCode = colorToRgbString(iconColor);
						modelById.isSendClicked = true;
					}
				} else {
					RequestUtility.sendCreateWikiRequest(attachIds,
							title, msg, isTeamPost ? projectIds.get(0) : "", activityRef.get(), isDraftWiki, draftId2,
							hasMention, iconClassNames,colorToRgbString(iconColor));
				}
				confirmSubmit();
			}
		}
	}


	private ArrayList<String> getSelectedUserIds() {
		ArrayList<String> selectedUserIdsList = new ArrayList<>();
		for (int i = 0; i < selectedUsers.size(); i++) {
            selectedUserIdsList.add(selectedUsers.get(i).id);
		}
		return selectedUserIdsList;
	}

	private void submitPost() {
		String message;
		// HTML is sent only when rich text is on and the notify flag is set; otherwise plain text
		// is read from the spans, while the content type below still follows the editor's
		// rich-text state alone.
		if (isNotifyEnabled2 && messageInput.isRichTextEnabled()){
            message = messageInput.getHtml();
        }else{
			message = UiUtility.getTextFromSpan(messageInput.getText());
        }

		String contentType = messageInput.isRichTextEnabled() ? "RICH" : "PLAIN";
		feed.msgContentType = contentType;
		// The archive check runs only for a scheduled post that has both dates; a scheduled post
		// with no archive date skips it.
		if ((this.isSchedule) && (this.scheduleDateObj != null) && (this.archiveDateObj!=null)) {
			String archiveDate = formatDate(archiveDateObj);
			String feedDate =  formatDate(scheduleDateObj);
			// The two dates are compared as formatted strings, so the order holds only when
			// formatDate yields a fixed-width, most-significant-first layout; an archive date
			// equal to or before the schedule date is rejected.
			int res = archiveDate.compareToIgnoreCase(feedDate);
			if(res <= 0) {
				MAToast.makeText(activityRef.get(), R.string.str_achive_date_schedule_error, Toast.LENGTH_LONG);
				return;
			}
		}
		Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag("BlogSettingFragment");

		if (fragmentByTag != null && fragmentByTag instanceof BlogSettingFragment){
			BlogSettingFragment fragment = (BlogSettingFragment)fragmentByTag;

			// An image picked in the blog settings fragment but not yet copied into this screen is
			// adopted here, so the prompt below does not ask for an image the user already chose.
			if(featuredImagePath == null && fragment.getTempFilePath() != null && !fragment.getTempFilePath().isEmpty()){
				featuredImagePath = fragment.getTempFilePath();
			}
			// The featured-image prompt appears only on servers that pass the 15.1 check, when no
			// featured image path exists, none has been set and the notify flag is off; either
			// button closes the dialog, and returning stops the share from running twice.
			if (Utility.isServerVersion15_1(activityRef.get()) && (featuredImagePath == null && !featuredImageSet && !isNotifyEnabled)) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(activityRef.get());
				alertDialog.setTitle(getString(R.string.str_featured_image_title));
				alertDialog.setMessage(hasMention ? String.format(getString(R.string.str_post_feature_image_request), getString(R.string.str_publish).toLowerCase(), getString(R.string.str_publish_now)) : String.format(getString(R.string.str_post_feature_image_request), getString(R.string.str_schedule).toLowerCase(), getString(R.string.str_schedule_feature_post)));
				alertDialog.setNegativeButton(hasMention ? getString(R.string.str_publish_now) : getString(R.string.str_schedule_feature_post), (dialog, which) -> {
					validateAndShare(message);
					dialog.dismiss();
				});
				alertDialog.setPositiveButton(getString(R.string.str_set_feature_image), (dialog, which) -> {
					// Dismiss the dialog before opening the image picker; the post is not sent
					// here, so the user must press send again once a featured image is chosen.
					dialog.dismiss();
					fragment.showPopupMenu(findViewById(R.id.uploadImageBtn));
				});
				AlertDialog alert = alertDialog.create();
				alert.show();
				alert.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
				alert.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
				alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(activityRef.get()));
				alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(activityRef.get()));

				return;
			}

		}

		validateAndShare(message);
	}

	private String getFirstMediaPath() {
		// An empty string stands for no media, so callers never receive null from an empty list.
		if (galleryItems2.isEmpty()) {
			return "";
		}
		return galleryItems2.get(0).sdcardPath;
	}
}
