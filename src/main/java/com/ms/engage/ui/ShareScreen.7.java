package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import androidx.core.content.res.ResourcesCompat;
import com.chinalwb.are.colorpicker.ColorPickerView;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.upload.MAUploadModelQManager;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MModel;
import ms.imfusion.model.MUser;

@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity
		implements
			View.OnClickListener,
			 IPushNotifier, IFileUploadListener {

	private String					actionType;
	private Intent					launchIntent;
	Post							currentPost;
	WeakReference <ShareScreen>		activityRef;
	private String					messageText;
	Project							project;
	protected boolean				announcement;
	protected Date					archiveDateObj;
	ArrayList <EngageUser>			selectedUsers;
	protected Date					expireOnDate;
	private String					ideaCampaignId;
	private String					sharedText;
	private MentionMultiAutoCompleteTextView	messageInput;
	private ColorPickerView			colorPicker;
	protected boolean				isArchivePost;
	protected boolean				isSchedule;
	protected boolean				isVoiceEnable;
	protected boolean				mustRead;
	protected String				mustReadAckOption;
	private boolean					isProject;
	protected Date					scheduleDateObj;
	Feed							feed;
	private AutoCompleteTextView	teamInput;
	private MAUploadModel			uploadModel;
	boolean							hasMessage;
	private final ArrayList <CustomGalleryItem>	galleryItems	= new ArrayList<>();
	private final ArrayList <CustomGalleryItem>	selectedItems	= new ArrayList<>();
	private final ArrayList <CustomGalleryItem>	attachmentItems	= new ArrayList<>();
	private final ArrayList <CustomGalleryItem>	attachments		= new ArrayList<>();
	private String					feedId			= "";
	private String					sharedSubject	= null;
	protected boolean				commentsEnabled	= true;
	protected String				expireOption	= "N";
	private boolean					fromNotification;
	private boolean					isEdited;
	private boolean					isDraft;
	private int						maxAttachments;
	public boolean					isHeaderTeamSelected;
	private boolean					fromBlogSettings;
	private boolean					hasMention;
	private String					postCategories;
	String							featuredImagePath;
	Boolean							isNotifyEnabled;
	private Boolean					fromPostDetail;
	boolean							hasChips;
	boolean							hasGuestTeam;
	private boolean					isTeamPost;
	private String					ideaTag;
	final ArrayList <Project>		selectedProjects;
	private ArrayList <String>		ccIds;
	private ArrayList <String>		ccNames;
	private final ArrayList <String>	recipientIds;

	@Override
	protected void onResume() {
		Log.d("Share", "onResume() :: START ::");
		super.onResume();
		final PushService pushService = PushService.getPushService();
		// The push service may not exist yet. Registration is then skipped for this resume.
		if (pushService != null) {
			pushService.registerPushNotifier(activityRef.get());
		}

		// Attachments are rendered again on every resume, so items added while the activity was
		// paused appear.
		renderAttachments();

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		Log.d("Share", "onResume() :: END ::");
	}


	/**
	 * Submit the message to server
	 *
	 * @param message
	 *            message to send
	 * @param isGroupBoxSelected
	 *            true/false
	 */
	private void submitPost(String message, boolean isGroupBoxSelected) {
		String title = ((EditText) findViewById(R.id.compose_title)).getText().toString();
		Cache.lastComposeMsg = messageInput.getText();
		// The category list is flattened from its toString form. For example, [a, b] becomes "a,
		// b".
		if (!Cache.selectedPostCategory.isEmpty())
			postCategories	= Cache.selectedPostCategory.toString().replace("[", "").replace("]", "");
		// A blank or whitespace-only title stops the submit with a toast, and nothing is cached
		// except lastComposeMsg and the categories.
		if (title.trim().length() == 0) {
			final String errorMessage	= getString(R.string.title_cant_be_blank);
			Utility.showMandatoryFieldToast(activityRef.get(), errorMessage);
		} else {
			String scheduleText	= "Scheduled";
			String isVoice	= "1";
			if (message != null && message.length() > 0) {
				messageText	= message;
				// fromNotification takes precedence over isProject, and -1 marks neither case.
				Cache.fromScreen	= fromNotification
										? R.string.from_notification
										: (isProject ? R.string.from_project : -1);
				send: {
					Project selectedProject;
					String isComment;
					String isMustRead;
					String ackOption;
					String isPublic;
					String announcementEndOption;
					String announcementEndDate;
					ICacheModifiedListener activityListener;
					String scheduleDate;
					String scheduleTime;
					boolean mention;
					boolean isArchive;
					String archiveDate;
					String category;
					String featureImage;
					boolean postDetail;
					boolean notifyEnabled;
					String attachmentIds;
					int audienceLabel;
					String shareWith;
					String postFeedId;
					String ccList;
					String msgContentType;
					boolean blogSettings;
					String parentId;
					// No gallery, selected or attachment items means a text-only post, sent
					// immediately with the empty JSON array "[]" as attachment ids.
					if (galleryItems.size() <= 0 && selectedItems.size() <= 0 && attachmentItems.size() <= 0) {
						audienceLabel	= isTeamPost ? R.string.share_with_team : R.string.to_all_my_followers;
						prepareForSend();
						if (isGroupBoxSelected) {
							final String jsonString	= Utility.processFeedTitleJSON("",
																					"",
																					Engage.myFullName,
																					Utility.getFelixID(activityRef.get()),
																					"P",
																					"GRP",
																					"Android",
																					project.name,
																					"has created a post",
																					title.trim(),
																					((MModel) project).id);
							buildAndMergeFeed(feedId,
												"GRP",
												Engage.myFullName,
												message,
												project.id,
												project.name,
												Utility.getFelixID(activityRef.get()),
												"",
												String.valueOf(System.currentTimeMillis()),
												String.valueOf(project.isPrivate),
												"P",
												jsonString,
												getMyImageUrl(),
												"",
												"",
												"",
												"false",
												0,
												"false");
							// Group posts carry the team's visibility and copy CC teams into the
							// feed. ccIds and ccNames are paired by index, so ccNames must be at
							// least as long as ccIds or the loop throws.
							feed.prjFeedVisibility	= resolveAudience(project);
							if (!ccIds.isEmpty() && !ccNames.isEmpty())
								for (int i = 0; i < ccIds.size(); i++)
									feed.ccTeamDataMap.put(ccIds.get(i), ccNames.get(i));
						} else {
							final String jsonString	= Utility.processFeedTitleJSON("",
																					"",
																					Engage.myFullName,
																					Utility.getFelixID(activityRef.get()),
																					"P",
																					"FAV",
																					"Android",
																					"",
																					"has created a post",
																					title.trim(),
																					"");
							buildAndMergeFeed(feedId,
												"GRP",
												Engage.myFullName,
												message,
												"",
												"",
												Utility.getFelixID(activityRef.get()),
												"",
												String.valueOf(System.currentTimeMillis()),
												"",
												"P",
												jsonString,
												getMyImageUrl(),
												"",
												"",
												"",
												"false",
												0,
												"false");
							feed.prjFeedVisibility	= "";
						}
						// Stores the untrimmed title on the feed. Only the feed header JSON
						// received the trimmed title.
						title	= feed.ideaTitle = title;
						selectedProject	= isHeaderTeamSelected ? project : null;
						shareWith	= feed.prjFeedVisibility;
						postFeedId	= feedId;
						isComment	= commentsEnabled ? "Y" : "N";
						isMustRead	= mustRead ? "Y" : "N";
						ackOption	= mustReadAckOption;
						isPublic	= announcement ? "Y" : "N";
						announcementEndOption	= expireOption;
						announcementEndDate	= formatDate(expireOnDate);
						activityListener	= activityRef.get();
						ccList	= ccIds.isEmpty() ? "" : TextUtils.join(",", ccIds);
						// The content type is sent only when Utility.isServerVersion13_1 is true.
						// Otherwise it is an empty string.
						msgContentType	= Utility.isServerVersion13_1(activityRef.get()) ? messageInput.isRichTextEnabled()
																							? "RICH"
																							: "PLAIN"
												: "";
						if (!isVoiceEnable)
							isVoice	= "0";
						if (!isSchedule)
							scheduleText	= "";
						scheduleDate	= isSchedule ? formatDate(scheduleDateObj) : "";
						scheduleTime	= isSchedule ? formatTime(scheduleDateObj) : "";
						blogSettings	= fromBlogSettings;
						if (blogSettings && currentPost != null)
							parentId	= ((MModel) currentPost).id;
						else
							parentId	= "";
						mention	= hasMention;
						isArchive	= isArchivePost;
						archiveDate	= formatDate(archiveDateObj);
						category	= postCategories;
						featureImage	= featuredImagePath;
						postDetail	= fromPostDetail;
						notifyEnabled	= isNotifyEnabled;
						attachmentIds	= "[]";
					} else {
						// An existing upload model means the attachments are already queued. The
						// feed is rebuilt and sent through MAUploadModelQManager instead of as a
						// direct write request, and the method returns here so confirmSubmit is
						// called exactly once.
						if (uploadModel != null) {
							if (isGroupBoxSelected) {
								final String jsonString	= Utility.processFeedTitleJSON("",
																						"",
																						Engage.myFullName,
																						Utility.getFelixID(activityRef.get()),
																						"P",
																						"GRP",
																						"Android",
																						project.name,
																						"has created a post",
																						title.trim(),
																						((MModel) project).id);
								buildAndMergeFeed(feedId,
													"GRP",
													Engage.myFullName,
													message,
													project.id,
													project.name,
													Utility.getFelixID(activityRef.get()),
													"",
													String.valueOf(System.currentTimeMillis()),
													String.valueOf(project.isPrivate),
													"P",
													jsonString,
													getMyImageUrl(),
													"",
													"",
													"",
													"false",
													0,
													"false");
								feed.prjFeedVisibility	= resolveAudience(project);
								if (!ccIds.isEmpty() && !ccNames.isEmpty())
									for (int i = 0; i < ccIds.size(); i++)
										feed.ccTeamDataMap.put(ccIds.get(i), ccNames.get(i));
							} else {
								final String jsonString	= Utility.processFeedTitleJSON("",
																						"",
																						Engage.myFullName,
																						Utility.getFelixID(activityRef.get()),
																						"P",
																						"FAV",
																						"Android",
																						"",
																						"has created a post",
																						title.trim(),
																						"");
								buildAndMergeFeed(feedId,
													"GRP",
													Engage.myFullName,
													message,
													"",
													"",
													Utility.getFelixID(activityRef.get()),
													"",
													String.valueOf(System.currentTimeMillis()),
													"",
													"P",
													jsonString,
													getMyImageUrl(),
													"",
													"",
													"",
													"false",
													0,
													"false");
								feed.prjFeedVisibility	= "";
							}
							final Feed currentFeed	= feed;
							currentFeed.feedRequestResponse	= 1;
							currentFeed.ideaTitle	= title;
							currentFeed.msgContentType	= messageInput.isRichTextEnabled() ? "RICH" : "PLAIN";
							feed.isEdited	= isEdited;
							// This re-check is always true inside the enclosing uploadModel !=
							// null branch. The queued model's own Feed gets the final message and
							// the send flag, so the queue posts the edited text rather than the
							// text held when the upload started.
							if (uploadModel != null) {
								MAUploadModel uploadModelObj = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
								if (uploadModelObj != null) {
									((Feed) uploadModelObj.modelObj).feedMessage	= message;
									uploadModelObj.isSendClicked	= true;
								}
							}
							prepareForSend();
							// prepareForSend runs before the queue request, matching the order
							// used on the direct-send paths.
							MAUploadModelQManager.getInstance().sendRequestForFeed(feed, fromPostDetail, isNotifyEnabled);
							confirmSubmit();
							return;
						}
						audienceLabel	= isTeamPost ? R.string.share_with_team : R.string.to_all_my_followers;
						final Feed currentFeed	= feed;
						currentFeed.feedRequestResponse	= 1;
						currentFeed.ideaTitle	= title;
						prepareForSend();
						// Element 0 is the attachment-id string sent to the server, and element 1
						// is the list of image ids not yet uploaded. A non-empty element 1 sends
						// control into the upload-queue path.
						final Object[] dataArray	= Utility.getAttachmentIds(feed);
						final ArrayList imageIds	= (ArrayList) dataArray[1];
						// attachments still to upload: no write request is sent here
						if (imageIds != null && imageIds.size() > 0) {
							if (attachments.size() > 0) {
								createUploadModel((Collection) attachments);
								if (isGroupBoxSelected) {
									final String jsonString	= Utility.processFeedTitleJSON("",
																							"",
																							Engage.myFullName,
																							Utility.getFelixID(activityRef.get()),
																							"P",
																							"GRP",
																							"Android",
																							project.name,
																							"has created a post",
																							title.trim(),
																							((MModel) project).id);
									// Unlike the other group branches, team id and name are filled
									// only when the header team is selected. isPrivate is still
									// read from project, so project must be non-null here.
									buildAndMergeFeed(feedId,
														"GRP",
														Engage.myFullName,
														message,
														isHeaderTeamSelected
																				? ((MModel) project).id
												: "",
														isHeaderTeamSelected
																				? project.name
												: "",
														Utility.getFelixID(activityRef.get()),
														"",
														String.valueOf(System.currentTimeMillis()),
														String.valueOf(project.isPrivate),
														"P",
														jsonString,
														getMyImageUrl(),
														"",
														"",
														"",
														"false",
														0,
														"false");
									feed.prjFeedVisibility	= resolveAudience(project);
									if (!ccIds.isEmpty() && !ccNames.isEmpty())
										for (int i = 0; i < ccIds.size(); i++)
											feed.ccTeamDataMap.put(ccIds.get(i), ccNames.get(i));
								} else {
									final String jsonString	= Utility.processFeedTitleJSON("",
																							"",
																							Engage.myFullName,
																							Utility.getFelixID(activityRef.get()),
																							"P",
																							"FAV",
																							"Android",
																							"",
																							"has created a post",
																							title.trim(),
																							"");
									buildAndMergeFeed(feedId,
														"GRP",
														Engage.myFullName,
														message,
														"",
														"",
														Utility.getFelixID(activityRef.get()),
														"",
														String.valueOf(System.currentTimeMillis()),
														"",
														"P",
														jsonString,
														getMyImageUrl(),
														"",
														"",
														"",
														"false",
														0,
														"false");
									feed.prjFeedVisibility	= "";
								}
								// uploadModel here is the field, which the earlier branch already
								// found null. Any assignment to it must happen inside
								// createUploadModel before this lookup, and the lookup result is
								// used without a null check.
								MAUploadModel uploadModelObj = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
								((Feed) uploadModelObj.modelObj).feedMessage	= message;
								uploadModelObj.isSendClicked	= true;
							}
							// Leaves the send block without building request arguments, for both
							// the empty and non-empty attachments cases. Control continues at
							// confirmSubmit after the block.
							break send;
						}
						// Reached only when every attachment already has a server id, so the post
						// can be written directly with dataArray[0].
						final Feed visibilityFeed	= feed;
						if (isGroupBoxSelected)
							visibilityFeed.prjFeedVisibility	= resolveAudience(project);
						else
							visibilityFeed.prjFeedVisibility	= "";
						attachmentIds	= (String) dataArray[0];
						selectedProject	= isHeaderTeamSelected ? project : null;
						shareWith	= feed.prjFeedVisibility;
						postFeedId	= feedId;
						isComment	= commentsEnabled ? "Y" : "N";
						isMustRead	= mustRead ? "Y" : "N";
						ackOption	= mustReadAckOption;
						isPublic	= announcement ? "Y" : "N";
						announcementEndOption	= expireOption;
						announcementEndDate	= formatDate(expireOnDate);
						parentId	= "";
						activityListener	= activityRef.get();
						ccList	= ccIds.isEmpty() ? "" : TextUtils.join(",", ccIds);
						// Reuses the content type already stored on the feed instead of reading
						// the editor's rich-text state as the other paths do.
						msgContentType	= Utility.isServerVersion13_1(activityRef.get()) ? feed.msgContentType : "";
						if (!isVoiceEnable)
							isVoice	= "0";
						if (!isSchedule)
							scheduleText	= "";
						scheduleDate	= isSchedule ? formatDate(scheduleDateObj) : "";
						scheduleTime	= isSchedule ? formatTime(scheduleDateObj) : "";
						blogSettings	= fromBlogSettings;
						if (blogSettings) {
							if (currentPost != null)
								parentId	= ((MModel) currentPost).id;
						}
						mention	= hasMention;
						isArchive	= isArchivePost;
						archiveDate	= formatDate(archiveDateObj);
						category	= postCategories;
						featureImage	= featuredImagePath;
						postDetail	= fromPostDetail;
						notifyEnabled	= isNotifyEnabled;
					}
					RequestUtility.sendWritePostRequest(attachmentIds,
														message,
														audienceLabel,
														selectedProject,
														shareWith,
														postFeedId,
														title,
														isComment,
														isMustRead,
														ackOption,
														isPublic,
														announcementEndOption,
														announcementEndDate,
														activityListener,
														ccList,
														msgContentType,
														isVoice,
														scheduleText,
														scheduleDate,
														scheduleTime,
														blogSettings,
														parentId,
														mention,
														isArchive,
														archiveDate,
														category,
														featureImage,
														postDetail,
														notifyEnabled);
				}
				confirmSubmit();
			} else if (fromPostDetail) {
				final int shareWithTeam	= R.string.share_with_team;
				final Project selectedProject	= isHeaderTeamSelected ? project : null;
				// Reads feed.prjFeedVisibility as it stands, since this path does not rebuild the
				// feed.
				final String shareWith	= feed.prjFeedVisibility;
				final String postFeedId	= feedId;
				final String isComment	= commentsEnabled ? "Y" : "N";
				final String isMustRead	= mustRead ? "Y" : "N";
				final String ackOption	= mustReadAckOption;
				final String isPublic	= announcement ? "Y" : "N";
				final String announcementEndOption	= expireOption;
				final String announcementEndDate	= formatDate(expireOnDate);
				final ICacheModifiedListener activityListener	= activityRef
																	.get();
				final String ccList	= ccIds.isEmpty() ? "" : TextUtils.join(",", ccIds);
				final String msgContentType	= Utility.isServerVersion13_1(activityRef.get()) ? messageInput.isRichTextEnabled()
																								? "RICH"
																								: "PLAIN"
																: "";
				if (!isVoiceEnable)
					isVoice	= "0";
				if (!isSchedule)
					scheduleText	= "";
				final String scheduleDate	= isSchedule ? formatDate(scheduleDateObj) : "";
				final String scheduleTime	= isSchedule ? formatTime(scheduleDateObj) : "";
				final boolean blogSettings	= fromBlogSettings;
				final String parentId;
				if (blogSettings && currentPost != null)
					parentId	= ((MModel) currentPost).id;
				else
					parentId	= "";
				RequestUtility.sendWritePostRequest("[]",
													message,
													shareWithTeam,
													selectedProject,
													shareWith,
													postFeedId,
													title,
													isComment,
													isMustRead,
													ackOption,
													isPublic,
													announcementEndOption,
													announcementEndDate,
													activityListener,
													ccList,
													msgContentType,
													isVoice,
													scheduleText,
													scheduleDate,
													scheduleTime,
													blogSettings,
													parentId,
													hasMention,
													isArchivePost,
													formatDate(archiveDateObj),
													postCategories,
													featuredImagePath,
													fromPostDetail,
													isNotifyEnabled);
			} else {
				final String errorMessage	= getString(R.string.content_cant_be_blank);
				Utility.showMandatoryFieldToast(activityRef.get(), errorMessage);
			}
		}
	}

	/**
	 * Builds a temporary Feed from the arguments and merges it into the screen's feed, keeping the
	 * current attachments and GIFs. Requires feed to be non-null.
	 */
	private void buildAndMergeFeed(String feedId, String key, String senderName, String message, String projectId,
			String projectName, String owner, String id, String time, String isPublic, String latestActivity,
			String feedTitle, String profileImageUrl, String IsLiked, String attachmentsJson, String readCount,
			String likeCount, int refIdeaId, String isDraft) {
		final Feed tempFeed;
		// Only idea activity ("I") passes the decoded idea tag and campaign id to Feed. Every
		// caller here passes "P", so the shorter constructor is used.
		if (latestActivity != null && latestActivity.equals("I")) {
			tempFeed	= new Feed (feedId,
									key,
									senderName,
									message,
									projectId,
									projectName,
									owner,
									id,
									"Android",
									time,
									isPublic,
									latestActivity,
									"",
									"",
									"",
									feedTitle,
									profileImageUrl,
									false,
									IsLiked,
									"",
									attachmentsJson,
									readCount,
									"",
									likeCount,
									refIdeaId,
									isDraft,
									Utility.decodeUnicode(ideaTag),
									ideaCampaignId);
		} else {
			tempFeed	= new Feed (feedId,
									key,
									senderName,
									message,
									projectId,
									projectName,
									owner,
									id,
									"Android",
									time,
									isPublic,
									latestActivity,
									"",
									"",
									"",
									feedTitle,
									profileImageUrl,
									false,
									IsLiked,
									"",
									attachmentsJson,
									readCount,
									"",
									likeCount,
									refIdeaId,
									isDraft);
		}
		// The raw title is emptied before the header title is built from it.
		tempFeed.feedRawTitle = "";
		final MUser colleagueObj = MAColleaguesCache.getColleague(id);
		tempFeed.feedHeaderTitle	= UiUtility.processFeedHeaderTitle(colleagueObj != null ? colleagueObj.name : "",
																		id,
																		senderName,
																		owner,
																		latestActivity,
																		projectName,
																		tempFeed.feedRawTitle,
																		key);
		tempFeed.feedHeaderMessage	= UiUtility.processFeedHeaderMessage(message);
		final Feed currentFeed	= feed;
		tempFeed.attachments	= currentFeed.attachments;
		tempFeed.gifList		= currentFeed.gifList;
		tempFeed.isFeedArchived	= isArchivePost;
		tempFeed.postCategories	= postCategories;
		// icon_url receives the formatted archive date, so it follows archiveDateObj rather than
		// holding an image link.
		tempFeed.icon_url	= formatDate(archiveDateObj);

		ArrayList <HashtagModel> hList	= new ArrayList<>();
		// Tags are fetched again by the entry key's string form. A key whose lookup returns
		// nothing adds null to the list.
		for (final Map.Entry stringStringEntry : Cache.selectedHashTagsForCompose.entrySet())
			hList.add(Cache.selectedHashTagsForCompose.get(stringStringEntry.getKey()
							.toString()));
		tempFeed.hashTags	= hList;


		// Attachment filtering runs after the merge so it sees the merged attachment list. An
		// empty list skips it.
		feed.merge(tempFeed);
		if (!feed.attachments.isEmpty())
			Utility.filterAttachments(feed);
	}

	/**
	 * A single remaining child is treated as the empty state. The selection, team, guest flags and
	 * the CC state for posts are all reset.
	 */
	void handleChipGroupChange(ChipGroup g) {
		if (g.getChildCount() == 1) {
			// The remaining child is made visible again because it stays as the only element of
			// the group.
			g.getChildAt(0).setVisibility(View.VISIBLE);
			maxAttachments	= 0;
			((TextView) findViewById(R.id.settings_icon)).setTypeface(ResourcesCompat.getFont(activityRef.get(),
					R.font.fa_light_300));
			selectedUsers.clear();
			project	= null;
			hasChips	= false;
			hasGuestTeam	= false;
			((TeamPeopleSelector) teamInput.getAdapter()).updateOriginalList();
			if (actionType.equalsIgnoreCase(getString(R.string.send_direct_messages))
					|| actionType.equals(getString(R.string.str_give_an_award))) {
				findViewById(R.id.settings_icon).setVisibility(View.GONE);
				((TeamPeopleSelector) teamInput.getAdapter()).getSelectedUsersIds()
						.clear();
			}
			if (actionType.equalsIgnoreCase(getString(R.string.str_write_a_post))) {
				findViewById(R.id.cc_btn).setVisibility(View.GONE);
				findViewById(R.id.cc_layout).setVisibility(View.GONE);
				ccIds.clear();
				ccNames.clear();
				resetCcChips();
			}
		}
		// These run on every change, not only on reset, so the project limit, To field, header and
		// camera launch follow each chip edit.
		limitToTen(selectedProjects);
		updateToField(teamInput);
		refreshHeader();
		launchCameraCapture();
	}

}
