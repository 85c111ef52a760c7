package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import app.text.CommonHelpers;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.upload.MAUploadModelQManager;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;
import ms.imfusion.model.MModel;

@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity
		implements View.OnClickListener, IPushNotifier, IFileUploadListener {

    // Views
	private MentionMultiAutoCompleteTextView messageInput;
    private AutoCompleteTextView teamInput;

	private LinearLayout composeLayout;

	// State
	private boolean isAnonymous;

	/** Whether the current share target is the Give Award flow. */
	private boolean awardPending;

	private RelativeLayout ccLayout;
	private MentionPickerAdapter mentionAdapter;
    private boolean canShowGuestInfo;

    /** Whether the current share target is the Give Greeting flow. */
	private boolean isGreetingMode;

	private boolean isCoworkerPickerShown;
	private String actionType;
	private Bundle extras;
	private RelativeLayout contentLayout;
	private boolean isSharing;
	WeakReference<ShareScreen> activityRef;
	private String messageText;
	Project project;
	private EngageUser selectedUser;
	ArrayList<EngageUser> selectedUsers;
	String projectId;
	private String colleagueId;
	public MAToolBar headerBar;
	private ImageView attachIcon;
	Feed feed;
	private MAUploadModel uploadModel;
	private int selectedIndex = -1;
	private final ArrayList<CustomGalleryItem> galleryItems = new ArrayList<>();
	private final ArrayList<CustomGalleryItem> selectedItems = new ArrayList<>();
	private final ArrayList<CustomGalleryItem> attachments = new ArrayList<>();
	private String feedId = "";
	private Bundle pendingBundle = null;
	private boolean isInitialized;
	private boolean hasBundle;
	private boolean canSelectCampaign;
	private boolean ideaCampaignRequested;
	private boolean guestBlocked;
	private boolean isPosting;
	public boolean isHeaderTeamSelected;
	Boolean isNotifyEnabled;
	private Boolean feedUploadFlag;
	private boolean isTeamPost;
	ArrayList<String> projectIds;
	private final ArrayList<String> selectedIdList;

	// ─── Setup methods for each intent type ────────────────────────────

	/**
	 * Configures the UI for the Give Award flow: shows the award and core value selectors
	 * and the message input. Hides subject and attachment fields.
	 */
    private void setupAwardView(String projectId) {

		awardPending = true;
		updateHeaderBar(getString(R.string.str_give_an_award), true);
        isPasscodeExpired(projectId);
        ((TextView) findViewById(R.ViewIds.select_team_btn)).setText(getString(R.string.team_txt));
		((TextView) findViewById(R.ViewIds.select_people_btn)).setText(getString(R.string.intranet_slide_five_header_text));
		findViewById(R.ViewIds.select_team_btn).setOnClickListener(activityRef.get());
		findViewById(R.ViewIds.select_people_btn).setOnClickListener(activityRef.get());
		contentLayout.setVisibility(View.GONE);
		// Bare lookup whose result is discarded; visibility of this selector is set further down,
		// once the award permission flags are known.
		findViewById(R.ViewIds.team_people_selector_layout);
		ccLayout.setVisibility(View.GONE);
		composeLayout.setVisibility(View.GONE);
		attachIcon.setVisibility(View.GONE);
		findViewById(R.ViewIds.direct_msg_hint_container).setVisibility(View.GONE);
		findViewById(R.ViewIds.compose_layout).setVisibility(View.VISIBLE);
		findViewById(R.ViewIds.upload_file_layout).setVisibility(View.GONE);
        findViewById(R.ViewIds.footer_inner_layout).setVisibility(View.GONE);
		findViewById(R.ViewIds.richTextBar).setVisibility(View.GONE);
		attachments.clear();
        clearGifSelection();
		findViewById(R.ViewIds.title_layout_idea).setVisibility(View.GONE);
		messageInput.setHint(R.string.enter_your_msg_here);
		messageInput.setTag(R.string.str_give_an_award);
        messageInput.setMinLines(1);
        findViewById(R.ViewIds.subject_view).setVisibility(View.GONE);
		findViewById(R.ViewIds.awardCategoryLayout).setVisibility(View.VISIBLE);
		findViewById(R.ViewIds.select_award_layout).setOnClickListener(activityRef.get());
		((TextView) findViewById(R.ViewIds.awardName))
				.setText(String.format(getString(R.string.str_select_formatted), getString(R.string.str_award)));
		findViewById(R.ViewIds.select_core_value_layout).setOnClickListener(activityRef.get());
		((SwitchCompat) findViewById(R.ViewIds.notify_followers_switch))
				.setOnCheckedChangeListener((buttonView, isChecked) -> isAnonymous = isChecked);
		Utility.setEmojiFilter(messageInput);
		messageInput.setAdapter(mentionAdapter);
		messageInput.requestFocus();

		// Check if changing mode for Project
		if (project != null) {
			isTeamPost = true;
		}

		if (project != null && hasBundle) {
			applyRecognitionBundle(extras);
		}
        if (isCoreValuesAvailable()) {
            findViewById(R.ViewIds.select_core_value_layout).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.ViewIds.core_value_select_label)).setText( String.format(getString(R.string.str_select_formatted), ConfigurationCache.CoreValuesLabel ));
        } else {
            findViewById(R.ViewIds.select_core_value_layout).setVisibility(View.GONE);
            findViewById(R.ViewIds.select_core_divider).setVisibility(View.GONE);
        }
		if (Utility.isServerVersion13_1(activityRef.get())) {
			findViewById(R.ViewIds.notify_followers_switch).setVisibility(View.VISIBLE);
			//noinspection ConstantConditions
			if (ConfigurationCache.notifyFollowersInAwards) {
				((SwitchCompat) findViewById(R.ViewIds.notify_followers_switch)).setChecked(true);
                // Mirrors the setChecked(true) above so the flag matches the switch even if the
                // listener has not fired.
                isAnonymous = true;
            }

			if (project != null) {
				((TextView) findViewById(R.ViewIds.notify_followers_switch)).setText(getString(R.string.str_notify_to_all_team_setting));
			}
		} else {
			findViewById(R.ViewIds.notify_follower_divider).setVisibility(View.GONE);
			findViewById(R.ViewIds.notify_followers_switch).setVisibility(View.GONE);
		}

		// Award target selection: both colleague and team awards allowed shows the team/people
		// toggle; only colleagues opens the coworker picker; only teams uses give mode; neither
		// shows not-authorized.
		if (ConfigurationCache.allowColleagueAwards && ConfigurationCache.allowTeamAwards) {
			findViewById(R.ViewIds.team_people_selector_layout).setVisibility(View.VISIBLE);
			if (!isCoworkerPickerShown) {
				setupGiveMode();
			}
		} else {
			findViewById(R.ViewIds.team_people_selector_layout).setVisibility(View.GONE);

			if (ConfigurationCache.allowColleagueAwards) {
				openCoworkerPicker();
                if (teamInput != null) teamInput.setHint(R.string.select_colleague);
			} else if (!ConfigurationCache.allowTeamAwards) {
				showNotAuthorized();
			} else {
				setupGiveMode();
				if (teamInput != null) {
					// Even inside the award flow the hint depends on actionType and on the blog
					// settings container being visible; actionType must be non-null here or equals
					// throws.
					if (actionType.equals(getString(R.string.create_a_wiki)) && findViewById(
							R.ViewIds.blog_setting_container).getVisibility() == View.VISIBLE) {
						teamInput.setHint(R.string.str_wiki_select_team_hint);
					} else {
						teamInput.setHint(R.string.mangoprojects_display_name);
					}
				}
			}
		}

		// A non-secret project from projectId takes precedence over colleagueId, so the screen
		// opens preselected with the whole team ("allMember"); colleagueId is only used when no
		// such project exists.
		Project targetProject = MATeamsCache.getProject(projectId);
		if (targetProject != null && !targetProject.isSecret) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("allMember", true);
			bundle.putString("projectId", targetProject.id);
			// project is assigned before applyRecognitionBundle so the bundle is applied with the
			// team already set as the target.
			this.project = targetProject;
			applyRecognitionBundle(bundle);
		} else if (colleagueId != null && !colleagueId.isEmpty()) {
			openCoworkerPicker();
			EngageUser colleague = MAColleaguesCache.getColleague(colleagueId);
			if (colleague != null) {
                // A colleague not in MAColleaguesCache is skipped silently; updateToField still
                // runs.
                selectedUsers.add(colleague);
			}
			// colleagueId is cleared after one use so a later setup call does not add the same
			// colleague to selectedUsers again.
			colleagueId = "";
			updateToField();
		}

		resetRichTextEditor();
		// Hidden again after resetRichTextEditor, which runs after the earlier hide on this line's
		// view.
		findViewById(R.ViewIds.footer_inner_layout).setVisibility(View.GONE);

		initComposeFields();
		updateFooterLayout();
	}

	/**
	 * Configures the UI for the Give Greeting flow: shows the team/people
	 * selector and the message input. Hides subject, attachment,
	 * and award-specific fields.
	 */
    private void setupGreetingView(String projectId) {

		// Greeting flow sets isGreetingMode but leaves awardPending untouched; both flags are read
		// elsewhere to tell the flows apart.
		isGreetingMode = true;
		findViewById(R.ViewIds.team_people_selector_layout).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.ViewIds.select_team_btn)).setText(getString(R.string.team_txt));
		((TextView) findViewById(R.ViewIds.select_people_btn)).setText(getString(R.string.intranet_slide_five_header_text));
		findViewById(R.ViewIds.select_team_btn).setOnClickListener(activityRef.get());
		findViewById(R.ViewIds.select_people_btn).setOnClickListener(activityRef.get());
		updateHeaderBar(getString(R.string.str_greeting), true);
        isPasscodeExpired(projectId);
		contentLayout.setVisibility(View.GONE);
		ccLayout.setVisibility(View.GONE);
		composeLayout.setVisibility(View.GONE);
		attachIcon.setVisibility(View.GONE);
		findViewById(R.ViewIds.direct_msg_hint_container).setVisibility(View.GONE);
		findViewById(R.ViewIds.compose_layout).setVisibility(View.VISIBLE);
		findViewById(R.ViewIds.upload_file_layout).setVisibility(View.GONE);
        findViewById(R.ViewIds.footer_inner_layout).setVisibility(View.GONE);
		attachments.clear();
        clearGifSelection();
		findViewById(R.ViewIds.title_layout_idea).setVisibility(View.GONE);
		messageInput.setHint(R.string.enter_your_msg_here);
		messageInput.setTag(R.string.str_greeting);
        messageInput.setMinLines(1);
        findViewById(R.ViewIds.subject_view).setVisibility(View.GONE);
		findViewById(R.ViewIds.awardCategoryLayout).setVisibility(View.VISIBLE);
		findViewById(R.ViewIds.awardCategoryLayout).setOnClickListener(activityRef.get());
		Utility.setEmojiFilter(messageInput);
		messageInput.setAdapter(mentionAdapter);
		messageInput.requestFocus();
		// Plus icon switches the greeting target from a team to people: it opens AddCoworkerScreen
		// (result code 203) with the current selection, then drops the team target by clearing
		// project, projectIds and isTeamPost and relabelling the To field and the notify switch.
		findViewById(R.ViewIds.plus_icon).setOnClickListener(view->{
			isActivityPerformed = true;
            Intent intent = new Intent(getApplicationContext(),
                    AddCoworkerScreen.class);
            intent.putExtra("action", 1);
            intent.putExtra("list_type", 0);
            intent.putExtra("canServerSearch", true);
            intent.putStringArrayListExtra("colleague_id_list", getSelectedUserIds());
            intent.putExtra("isDirectMessage", true);
            intent.putExtra("allowSpace", true);
            intent.putExtra("fromAward", true);
            intent.putExtra("fromTask", true);

            // The activity starts before the team state is cleared below; the result is delivered
            // later, so the clearing still happens first from the user's view.
            startActivityForResult(intent, 203);
			isTeamPost = false;
			project=null;
			projectIds.clear();
			((TextView) findViewById(R.ViewIds.to_text_view)).setText(getString(R.string.str_give_to_people));
			((TextView) findViewById(R.ViewIds.notify_followers_switch)).setText(getString(R.string.str_notify_follower));
		});
		((TextView) findViewById(R.ViewIds.awardName))
				.setText(String.format(getString(R.string.str_select_formatted), getString(R.string.str_greeting)));

		// Check if changing mode for Project
		if (project != null) {
			isTeamPost = true;
		}

        findViewById(R.ViewIds.select_core_value_layout).setVisibility(View.GONE);
		findViewById(R.ViewIds.notify_follower_divider).setVisibility(View.GONE);
        findViewById(R.ViewIds.select_core_divider).setVisibility(View.GONE);
        findViewById(R.ViewIds.notify_followers_switch).setVisibility(View.GONE);
		if (!isCoworkerPickerShown) {
			setupGiveMode();
		}

		// Unlike the award flow, any project found here is preselected, secret or not, and there
		// is no colleague fallback.
		Project targetProject = MATeamsCache.getProject(projectId);
		if (targetProject != null) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("allMember", true);
			bundle.putString("projectId", targetProject.id);
			this.project = targetProject;
			applyRecognitionBundle(bundle);
		}

		resetRichTextEditor();
		// Hidden again after resetRichTextEditor, matching the award flow.
		findViewById(R.ViewIds.footer_inner_layout).setVisibility(View.GONE);

		initComposeFields();
		updateFooterLayout();
	}

    // Posts the typed message to the selected colleague's wall, with or without attachments.
    private void sendMessage() {
		// Text is pulled from the span so mentions are flattened before the empty check.
		String message = UiUtility.getTextFromSpan(messageInput.getText());

        if (selectedUser != null) {
			// Empty or missing text shows a "please enter message" toast and sends nothing.
			if (message == null || message.length() <= 0) {
                StringBuilder error = new StringBuilder();
                CommonHelpers.appendContextStringAndText(this, R.string.please_enter, error, " ");
                error.append(getString(R.string.message));
                Utility.showMandatoryFieldToast(activityRef.get(), error.toString());
				return;
			}
			messageText = message;
            // Attachment path: items picked in either list route the post through the upload queue
            // instead of a direct wall request.
            if (galleryItems.size() > 0 || selectedItems.size() > 0) {
                // With an existing upload model the feed is built, its queued model is marked
                // send-clicked with the final message, and the feed is inserted at position 0 of
                // the colleague, main and wall caches before the upload finishes.
                if (uploadModel != null) {
                    String jsonTitle = Utility.processFeedTitleJSON(selectedUser.name, selectedUser.id, Engage.myFullName, Utility.getFelixID(activityRef.get()), "","WAL", "Android", "", "", message,"");
                    buildAndMergeFeed(feedId, "WAL", Engage.myFullName, message, "", "", Utility.getFelixID(activityRef.get()), ((MModel) selectedUser).id, String.valueOf(System.currentTimeMillis()), "", "", jsonTitle, getMyImageUrl(), "", "", "", "false", 0,"false");
                    feed.feedRequestResponse = 1;
                    MAUploadModel uploadModel1 = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                    Feed tmpFeed = (Feed) uploadModel1.modelObj;
                    tmpFeed.feedMessage = message;
                    uploadModel1.isSendClicked = true;
                    MAUploadModelQManager.getInstance().sendRequestForFeed(feed, feedUploadFlag, isNotifyEnabled);
                    FeedsCache.getInstance().addColleaguesFeed(feed, 0, true);
                    FeedsCache.getInstance().addFeed(feed, 0);
                    FeedsCache.getInstance().addWallFeed(feed, 0);
                    finishOrWait();
                    return;
                } else {
                    feed.feedRequestResponse = 1;
                    // getAttachmentIds returns an array whose slot 0 is the attachment id string
                    // and slot 1 the list of media still to upload.
                    Object arr[] = Utility.getAttachmentIds(feed);
                    ArrayList attachedMediaCS = (ArrayList) arr[1];
                    // Nothing left to upload: the ids in slot 0 can go straight out with the wall
                    // request.
                    if (attachedMediaCS == null || attachedMediaCS.size() <= 0) {
                        String attachmentIds = (String) arr[0];
                        RequestUtility.sendColleagueWallRequest(attachmentIds, message, ((MModel) selectedUser).id, feedId, getFirstMediaPath(), selectedHashTagsText(), activityRef.get());
                    } else if (attachments.size() > 0) {
                        // Media still pending: a new upload model is created from the attachments
                        // and then looked up by id, so createUploadModel must set uploadModel.
                        createUploadModel((Collection<CustomGalleryItem>) attachments);
                        String jsonTitle = Utility.processFeedTitleJSON(selectedUser.name, selectedUser.id, Engage.myFullName, Utility.getFelixID(activityRef.get()), "","WAL", "Android", "", "", message,"");
                        buildAndMergeFeed(feedId, "WAL", Engage.myFullName, message, "", "", Utility.getFelixID(activityRef.get()), ((MModel) selectedUser).id, String.valueOf(System.currentTimeMillis()), "", "", jsonTitle, getMyImageUrl(), "", "", "", "false", 0,"false");
                        MAUploadModel uploadModel1 = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                        Feed tmpFeed = (Feed) uploadModel1.modelObj;
                        tmpFeed.feedMessage = message;
                        uploadModel1.isSendClicked = true;
                    }
                }
			} else {
                // No attachments: the feed is cached locally first, then the request is sent with
                // an empty JSON array of attachment ids.
                String jsonTitle = Utility.processFeedTitleJSON(selectedUser.name, selectedUser.id, Engage.myFullName, Utility.getFelixID(activityRef.get()), "","WAL", "Android", "", "", message,"");
                buildAndMergeFeed(feedId, "WAL", Engage.myFullName, message, "", "", Utility.getFelixID(activityRef.get()), ((MModel) selectedUser).id, String.valueOf(System.currentTimeMillis()), "", "", jsonTitle, getMyImageUrl(), "", "", "", "false", 0,"false");
                FeedsCache.getInstance().addColleaguesFeed(feed, 0, true);
                FeedsCache.getInstance().addWallFeed(feed, 0);
                FeedsCache.getInstance().addFeed(feed, 0);
                RequestUtility.sendColleagueWallRequest("[]", message, ((MModel) selectedUser).id, feedId, getFirstMediaPath(), selectedHashTagsText(), activityRef.get());
			}
			finishOrWait();
		} else {
			// No colleague selected: nothing is validated or sent.
			Utility.showMandatoryFieldToast(activityRef.get(), getString(R.string.select_a_colleague));
		}
	}

	/**
	 * Configures the Post Idea flow: title and rich-text body, team/people buttons, and the idea
	 * campaign picker; campaignId may be null when no campaign is preselected.
	 */
	private void setupIdeaView(String campaignId) {

		updateHeaderBar(getString(R.string.post_an_idea), true);
		composeLayout.setVisibility(View.VISIBLE);
		findViewById(R.ViewIds.compose_layout).setVisibility(View.VISIBLE);
		findViewById(R.ViewIds.upload_file_layout).setVisibility(View.GONE);
		messageInput.setHint(R.string.str_idea_hint);
		messageInput.setTag(R.string.post_an_idea);
		EditText titleInput = findViewById(R.ViewIds.compose_title);
        findViewById(R.ViewIds.subject_view).setVisibility(View.GONE);
		titleInput.setHint(R.string.idea_title_hint);

		Utility.setEmojiFilter(titleInput);
		Utility.setEmojiFilter(messageInput);
        titleInput.requestFocus();
		findViewById(R.ViewIds.footer_inner_layout).setVisibility(View.GONE);
		setupTeamPeopleButtons();
		setupShareWithTeam();
		// Switch to rich text editor for post idea
		switchToRichText();
		addProjectId(projectId);
		if (projectId != null) {
			isPasscodeExpired(projectId);
		}

		// guestBlocked path: a real project id (not "-1") selects index 1; no project for a
		// non-guest turns off team mentions; a guest with no project also selects index 1 and
		// checks the passcode with an empty id.
		if (guestBlocked) {
			if (projectId != null) {
                if (!projectId.equals("-1")) {
					selectedIndex = 1;
					isPasscodeExpired(projectId);
				}
			} else if (!Engage.isGuestUser) {
				if (mentionAdapter != null) {
					mentionAdapter.setTeamMentionFlag(false);
				}
			} else {
				selectedIndex = 1;
				isPasscodeExpired(projectId == null ? "" : projectId);
			}
		}

		if (canShowGuestInfo) {
			// The campaign row is hidden only when the list is already fetched, has no shareable
			// campaigns and no team is selected in the header.
			if (Cache.isIdeaCampaignListFetched && Cache.getIdeaCampaignsForShare().isEmpty() && !isHeaderTeamSelected) {
                findViewById(R.ViewIds.title_layout_idea).setVisibility(View.GONE);
			} else {
				findViewById(R.ViewIds.title_layout_idea).setVisibility(View.VISIBLE);
			}

			findViewById(R.ViewIds.title_layout_idea).setOnClickListener(activityRef.get());
			if (!Engage.isGuestUser) {
				if (campaignId == null) {
					Vector unLaunchCampaign = Cache.getIdeaCampaignsForShare();
					// The campaign request is sent once: on a later call with the list fetched,
					// the row is simply made selectable.
					if (ideaCampaignRequested && Cache.isIdeaCampaignListFetched) {
						canSelectCampaign = true;
						findViewById(R.ViewIds.action_title_idea).setTag(R.string.post_an_idea);
						findViewById(R.ViewIds.title_layout_idea).setVisibility(View.VISIBLE);
					} else {
						ideaCampaignRequested = true;
						canSelectCampaign = !unLaunchCampaign.isEmpty();

                        StringBuilder buttonTitle = new StringBuilder();
						CommonHelpers.appendContextStringAndText(this, R.string.select_str, buttonTitle, " ");
						buttonTitle.append(getString(R.string.str_idea_campaign));
						((TextView) findViewById(R.ViewIds.action_title_idea)).setText(buttonTitle.toString());
						findViewById(R.ViewIds.action_title_idea).setTag(R.string.post_an_idea);

						// Request at least 20 campaigns
						int limit = Cache.ideaCampaignList.size();
						// The request limit is the cached campaign count but at least 20; e.g. 7
						// cached gives 20, 35 cached gives 35.
						if (limit < 20) {
							limit = 20;
						}
						// With a project id the campaign is selectable without a fetch; otherwise
						// the loader is shown and the lite campaign request runs.
						if (projectId != null && !projectId.isEmpty()) {
							canSelectCampaign = true;
						} else {
							headerBar.showProgressLoaderInUI();
							RequestUtility.sendGetIdeaCampaignRequestLite(activityRef.get(), 0, limit, true,projectId);
						}
					}
				} else {
					setIdeaCampaignTitle(campaignId);
					findViewById(R.ViewIds.action_title_idea).setTag(R.string.post_an_idea);
				}
			} else {
                // Guests skip the fetch; a null campaignId becomes an empty string.
                setIdeaCampaignTitle(campaignId == null ? "" : campaignId);
				canSelectCampaign = true;
				findViewById(R.ViewIds.action_title_idea).setTag(R.string.post_an_idea);
			}
		} else {
			findViewById(R.ViewIds.title_layout_idea).setVisibility(View.GONE);
			findViewById(R.ViewIds.title_layout_idea).setOnClickListener(null);
		}

		// When editing an existing feed, its body and idea title refill the inputs; empty values
		// leave the hints showing.
		if (feed != null) {
			if (feed.feedMessage != null && feed.feedMessage.length() > 0) {
				messageInput.setText(feed.feedMessage);
			}
		}

		if (feed != null) {
			if (feed.ideaTitle != null && feed.ideaTitle.length() > 0) {
				titleInput.setText(feed.ideaTitle);
			}
		}

		// Idea posts turn off team mentions and the mention adapter entirely, unlike the award and
		// greeting flows, which attach it.
		if (mentionAdapter != null) mentionAdapter.setTeamMentionFlag(false);

		messageInput.setAdapter(null);

		if (Engage.isGuestUser) {
			findViewById(R.ViewIds.team_people_selector_layout).setVisibility(View.GONE);
		}

		initComposeFields();
	}

}
