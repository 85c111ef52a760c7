package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import app.text.CommonHelpers;
import com.chinalwb.are.colorpicker.ColorPickerView;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.model.AwardSubCategoryModel;
import com.ms.engage.model.NoteModel;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.TextAwesome;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import ms.imfusion.model.MModel;
import ms.imfusion.model.MUser;

@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements View.OnClickListener, IPushNotifier, IFileUploadListener {
	Feed currentFeed = null;
	NoteModel note=null;
	private String actionType = null;
	
	private EngageUser selectedUser = null;
	ArrayList<EngageUser> selectedUsers;
	
	private final ArrayList<CustomGalleryItem> attachments = new ArrayList<>();
	private int maxAttachments;

	private String categoryName = null, messageText;
	
	private boolean isTeamPost = false;
	public boolean isHeaderTeamSelected = false;
	
	private AutoCompleteTextView teamInput;
	
	private String projectId, ideaCampaignId;

	Project mProject = null;

	private boolean isGreetingMode = false;
	private boolean awardPending = false;
	private Dialog progressDialog = null;
	private ColorPickerView colorPickerView;
	private boolean hasBundle, hasGuestEnabled, guestBlocked;
	
	private AwardSubCategoryModel awardSubCategory;
	
	ArrayList<String> projectIds;

	WeakReference<ShareScreen> activityRef;
	
	/**
	 * Switches to individual recipients. The state flags are cleared before onRecipientModeChanged
	 * so it sees the new mode. The team button is then styled as unselected and the people button
	 * as selected.
	 */
	private void selectPeopleTab() {
		isHeaderTeamSelected = false;
		isTeamPost = false;
		onRecipientModeChanged();
		TextView txtBtn=findViewById(R.id.select_team_btn);
		txtBtn.setBackground(ContextCompat.getDrawable(activityRef.get(), R.drawable.team_selector_bg_unselected));
		LayerDrawable ld = (LayerDrawable)txtBtn.getBackground();
		(ld.findDrawableByLayerId(R.id.layer1))
				.setColorFilter(ContextCompat.getColor(activityRef.get() ,R.color.compose_tab_selected), PorterDuff.Mode.SRC_IN);
        (ld.findDrawableByLayerId(R.id.layer2))
				.setColorFilter(ContextCompat.getColor(activityRef.get() ,R.color.compose_tab_unselected), PorterDuff.Mode.SRC_IN);
        txtBtn.setTextColor(ContextCompat.getColor(activityRef.get() ,R.color.compose_tab_selected));
		
		TextView txtBtn1=findViewById(R.id.select_people_btn);
		txtBtn1.setBackground(ContextCompat.getDrawable(activityRef.get(), R.drawable.people_selector_bg_selected));
		LayerDrawable ld1 = (LayerDrawable)txtBtn1.getBackground();
		(ld1.findDrawableByLayerId(R.id.layer1))
				.setColorFilter(ContextCompat.getColor(activityRef.get() ,R.color.compose_tab_selected), PorterDuff.Mode.SRC_IN);
        (ld1.findDrawableByLayerId(R.id.layer2))
				.setColorFilter(ContextCompat.getColor(activityRef.get() ,R.color.compose_tab_selected), PorterDuff.Mode.SRC_IN);
        txtBtn1.setTextColor(ContextCompat.getColor(activityRef.get() ,R.color.ack_done_color));
		// These brand flags override the unselected tab's text colour. Because it is checked
		// later, the second check wins when both apply.
		if(getResources().getBoolean(R.bool.isAlteon)){
			txtBtn.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.home_text_color));
		}
		if(getResources().getBoolean(R.bool.isLeapApp) || getResources().getBoolean(R.bool.isColgateApp) || getResources().getBoolean(R.bool.showComposeTabSelectionWhite)){
			txtBtn.setTextColor(ContextCompat.getColor(activityRef.get() ,R.color.ack_done_color));
		}

		// The chip row and hint are shown in people mode only for awards and greetings; otherwise
		// the recipient area is hidden.
		if (awardPending || isGreetingMode) {
			if (teamInput != null)
				teamInput.setHint(R.string.select_colleague);
			findViewById(R.id.chipGroupParent).setVisibility(View.VISIBLE);
			findViewById(R.id.to_layout_divider).setVisibility(View.VISIBLE);
		} else {
			if (teamInput != null)
				teamInput.setHint("");
			findViewById(R.id.chipGroupParent).setVisibility(View.GONE);
			findViewById(R.id.to_layout_divider).setVisibility(View.GONE);
		}
	}
	
	private void addShareIcon () {
		FlowLayout container = findViewById(R.id.shareWithNote);
		TextAwesome shareText = (TextAwesome) LayoutInflater.from(activityRef.get()).inflate(R.layout.note_share_icon, container, false);
		int resid;
		// Each layout inflated with attachToRoot false is added by hand, so every call appends
		// another icon to the container. note must be non-null.
		if(note.isLinkSharingOn()) {
			shareText
					.getBackground()
					.setColorFilter(activityRef
							.get()
							.getResources()
							.getColor(
									R.color.rsvp_attending_border_selected),
							PorterDuff.Mode.SRC_IN);
			resid = R.string.far_fa_link;
		} else {
			shareText
					.getBackground()
					.setColorFilter(activityRef.get().getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_IN);
			resid = R.string.far_fa_lock_alt;
		}
		shareText.setText(resid);
		container.addView(shareText);
	}

	/**
	 * Mirror of selectPeopleTab for team posting; here the chip row is always shown.
	 */
	private void selectTeamTab(){
		isHeaderTeamSelected = true;
		isTeamPost = true;
		onRecipientModeChanged();
		if (teamInput != null)
			teamInput.setHint(R.string.mangoprojects_display_name);
		TextView teamBtns=findViewById(R.id.select_team_btn);
		teamBtns.setBackground(ContextCompat.getDrawable(activityRef.get(), R.drawable.team_selector_bg_selected));
		LayerDrawable ilayerDrawable2 = (LayerDrawable)teamBtns.getBackground();
		(ilayerDrawable2.findDrawableByLayerId(R.id.layer1))
				.setColorFilter(ContextCompat.getColor(activityRef.get() ,R.color.compose_tab_selected), PorterDuff.Mode.SRC_IN);
        (ilayerDrawable2.findDrawableByLayerId(R.id.layer2))
				.setColorFilter(ContextCompat.getColor(activityRef.get() ,R.color.compose_tab_selected), PorterDuff.Mode.SRC_IN);
		teamBtns.setTextColor(ContextCompat.getColor(activityRef.get() ,R.color.ack_done_color));
		TextView pepBtn=findViewById(R.id.select_people_btn);
		pepBtn.setBackground(ContextCompat.getDrawable(activityRef.get(), R.drawable.people_selector_bg_unselected));
		LayerDrawable ilayerDrawable = (LayerDrawable)pepBtn.getBackground();
		(ilayerDrawable.findDrawableByLayerId(R.id.layer1))
				.setColorFilter(ContextCompat.getColor(activityRef.get() ,R.color.compose_tab_selected), PorterDuff.Mode.SRC_IN);
        (ilayerDrawable.findDrawableByLayerId(R.id.layer2))
				.setColorFilter(ContextCompat.getColor(activityRef.get() ,R.color.compose_tab_unselected), PorterDuff.Mode.SRC_IN);
        pepBtn.setTextColor(ContextCompat.getColor(activityRef.get() ,R.color.compose_tab_selected));
		if(getResources().getBoolean(R.bool.isAlteon)){
			pepBtn.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.home_text_color));
		}
		if(getResources().getBoolean(R.bool.isLeapApp) || getResources().getBoolean(R.bool.isColgateApp) || getResources().getBoolean(R.bool.showComposeTabSelectionWhite)){
			pepBtn.setTextColor(ContextCompat.getColor(activityRef.get() ,R.color.ack_done_color));
		}
		findViewById(R.id.chipGroupParent).setVisibility(View.VISIBLE);
		findViewById(R.id.to_layout_divider).setVisibility(View.VISIBLE);
	}

	private ArrayList<String> ccIds;
	/**
	 * Passes the CC team ids already chosen, if any, so the selector can preselect them.
	 */
	private void openCcTeamSelector(){
		isActivityPerformed = true;
		Intent teams = new Intent(getApplicationContext(), SelectProjects.class);
		teams.putExtra("action", 100);
		teams.putExtra("whichTeam", "TEAM");
		teams.putExtra("CCTEAM", true);

		if(ccIds!=null && ccIds.size()>0)
			teams.putExtra("projectId", ccIds);
		startActivityForResult(teams,5000);
	}
	
	/**
	 * Counts attachments whose status is 1 (completed) or 2 (failed); any other status is still in
	 * progress and gets no progress UI update. The action button is enabled only once every
	 * attachment has finished one way or the other, e.g. 3 attachments with 2 done and 1 failed
	 * enables it, while 2 done and 1 pending does not. Nothing runs when the list is empty.
	 */
	private void updateAttachmentProgress() {
		int count = attachments.size();
		if (count > 0) {
			int completedCount = 0;
			int failCount = 0;

			for (int i = 0; i < attachments.size(); i++) {
				CustomGalleryItem item = attachments.get(i);
				if (item != null) {
					Attachment attachment = item.attachmemt;
					if (attachment != null) {
						// A null item or a null attachment counts as neither completed nor failed,
						// so a list containing one can never reach the total and the button stays
						// disabled.
						int status = attachment.status;
						// 1 = upload completed, 2 = upload failed
						if (status == 1) {
							completedCount += 1;
						} else if (status == 2) {
							failCount += 1;
						} else {
							continue;
						}
						updateProgressUI(attachment.customGalleryItemId, status);
					}
				}
			}
			// The third condition alone covers the first two, because all-completed and all-failed
			// both make completedCount + failCount equal count.
			if (completedCount == count || failCount == count
					|| completedCount + failCount == count)
				updateActionButton(true, false);
		}
	}
	
	private void openCamera() {
		Intent intent = new Intent(activityRef.get(), CameraActivity.class);
		intent.putExtra("fromCompose", true);
		// Story collection requests open the front camera in mode 2.
		if (actionType != null && actionType.equalsIgnoreCase("STORY_COLLECTION_REQUEST")) {
			intent.putExtra("cameraFront", true);
			intent.putExtra("mode", 2);
		}
		isActivityPerformed = true;
		startActivityForResult(intent, 8);
	}

	/**
	 * feedId is read from currentFeed only when selectedUsers is non-null, so currentFeed must
	 * then be non-null as well.
	 */
	private void openDirectMessageColleagues() {
		isActivityPerformed = true;
		Intent personList = new Intent(activityRef.get(), AddCoworkerScreen.class);
		if(selectedUsers != null) {
			personList.putExtra("feedId", ((MModel) currentFeed).id);
			personList.putExtra("action", 1);
			personList.putExtra("list_type", 2);
            StringBuilder listTitle = new StringBuilder();
			CommonHelpers.appendContextStringAndText(this, R.string.select_str, listTitle, " ");
			CommonHelpers.putBuilderExtra(listTitle, ConfigurationCache.ColleaguePluralName, personList, "list_title");
			personList.putStringArrayListExtra("colleague_id_list",getSelectedUserIds());
		}

		personList.putExtra("isDirectMessage",true);
		personList.putExtra("canServerSearch",true);
		startActivityForResult(personList, 42);
	}

	private void openColleagueSelector() {
		isActivityPerformed = true;
		Intent personList = new Intent(activityRef.get(), AddCoworkerScreen.class);
		if(selectedUsers != null) {
			personList.putExtra("action", 1);
			personList.putExtra("list_type", 0);
			StringBuilder listTitle = new StringBuilder();
			CommonHelpers.appendContextStringAndText(this, R.string.select_str, listTitle, " ");
			CommonHelpers.putBuilderExtra(listTitle, ConfigurationCache.ColleaguePluralName, personList, "list_title");
			personList.putStringArrayListExtra("colleague_id_list",getSelectedUserIds());
		}

		personList.putExtra("isDirectMessage",true);
		personList.putExtra("canServerSearch",true);
		startActivityForResult(personList, 42);
	}

	private void openGifList() {
		Intent gifIntent = new Intent(activityRef.get(), GifListActivity.class);
        gifIntent.putExtra("fromShare", true);
		// The flag is set before the transition is overridden so it is not replaced by the base
		// activity's default animation.
		isActivityPerformed = true;
		isOverridePendingTransition = true;
		startActivityForResult(gifIntent, 10);
		overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
	}
	
	private void openIdeaCampaignSelector() {
		isActivityPerformed = true;
		Intent intent = new Intent(getApplicationContext(), SelectIdeaCampaign.class);
		if (ideaCampaignId != null && !ideaCampaignId.isEmpty())
			intent.putExtra("selected_id", ideaCampaignId);
		if (projectId != null && !projectId.isEmpty())
		    intent.putExtra("projectID", projectId);
		// The shared selection is cleared before launching so a result read from Cache reflects
		// only this pick.
		Cache.selectedIdeaCampaigns.clear();
		startActivityForResult(intent,231);
	}

	private void showSharePermission() {
		getSupportFragmentManager().beginTransaction().
				replace(R.id.blog_setting_container, NoteSharePermission.Companion.getObject(),
						"NoteSharePermission")
				.commit();
		findViewById(R.id.blog_setting_container).setVisibility(View.VISIBLE);
		// The tag records which action opened the settings panel.
		findViewById(R.id.blog_setting_container).setTag(actionType);
		updateHeaderBar(actionType, true);
	}

	private void openAudioRecorder() {
		Intent intent = new Intent(activityRef.get(), AudioRecordingForAttachment.class);
		intent.putExtra("convId", "");
		intent.putExtra("isChat", false);
		intent.putExtra("defaultMessage", "");
		intent.putExtra("fromCompose", true);
		isActivityPerformed = true;
		startActivityForResult(intent, 6);
	}

	private void openAwardCategories() {
		Intent intent = new Intent(activityRef.get(), AwardCategoryListScreen.class);
		if (awardSubCategory != null)
			intent.putExtra("selSubCat", awardSubCategory.id);
		intent.putExtra("isGreeting", isGreetingMode);
		isActivityPerformed = true;
		startActivityForResult(intent, 108);
	}

	/**
	 * Builds a local "FAV" feed from the given ids and message, with every other field left empty
	 * or false.
	 */
	private Feed createFavoriteFeed(String id, String entityId, String message, String messageType, String parentFeedId, String userId) {
		Feed feed = new Feed(id, "FAV", entityId, "", "",
				"", message, "", "Android", messageType,
				"", "", "", "",
				"", parentFeedId, userId, false, "",
				"", "", "", "", "false", 0, "false");

		feed.feedRawTitle = "";
        // The colleague is looked up with an empty id; when that lookup finds nothing, the header
        // title starts from an empty name.
        MUser userModel = MAColleaguesCache.getColleague("");
		String str1 = userModel != null ? userModel.name : "";
		feed.feedHeaderTitle = UiUtility.processFeedHeaderTitle(str1, "", entityId,
				message, "", "", feed.feedRawTitle, "FAV");
		feed.feedHeaderMessage= UiUtility.processFeedHeaderMessage("");

		return feed;
	}

	/**
	 * Returns "EMPLOYEE_ONLY" only when maxAttachments is 1 and guests are enabled. With exactly
	 * one selected project, that project's own flag decides; otherwise the aggregate
	 * hasGuestEnabled decides. projectIds must be non-null, and with a single id, project must be
	 * non-null.
	 */
	private String resolveAudience(Project project) {
		if (projectIds.size() == 1) {
			if (project.isGuestEnabled && maxAttachments == 1)
				return "EMPLOYEE_ONLY";
		} else if (hasGuestEnabled && maxAttachments == 1) {
			return "EMPLOYEE_ONLY";
		}
		return "DEFAULT";
	}

	private String formatDate(Date date) {
		if (date != null) {
			// Formats as year/month/day, e.g. 2-digit month and day like 2024/03/07. A null date
			// gives an empty string.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
			return formatter.format(date);
		}
		return  "";
	}

	/**
	 * Builds the folder's path from the root down by prepending each ancestor's name, e.g. folder
	 * "B" under "A" under parent id "0" gives [files label, "A", "B"]. The parent id "0" marks the
	 * top level and adds the files label. Stops early if a parent is not found in DocsCache, so
	 * the path may then start at a non-root folder. A parent chain that loops back on itself would
	 * recurse without end.
	 */
	private ArrayList<String> buildFolderPath(MFolder folder, ArrayList<String> path) {
		path.add(0, folder.name);
		if (folder.parentDocID != null && !folder.parentDocID.isEmpty()) {
			if (folder.parentDocID.equals("0"))
				path.add(0, getString(R.string.str_files));
			else {
				MFolder parent = (MFolder) DocsCache.masterDocsList.get(folder.parentDocID);
				if (parent != null)
					path = buildFolderPath(parent, path);
			}
		}
		return path;
	}
	
}
