package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.model.AwardCategoryModel;
import com.ms.engage.model.AwardSubCategoryModel;
import com.ms.engage.model.CoreValue;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import app.text.CommonHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Screen to share a post (text and attachments).
 */
@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements View.OnClickListener, IPushNotifier,
        IFileUploadListener {

    // Action name for reference
    private String actionType;
    private MentionPickerAdapter mentionAdapter;
    private Intent launchIntent;
    private boolean canShowGuestInfo;
    private boolean guestBlocked;
    WeakReference<ShareScreen> activityRef;
    private RelativeLayout ccLayout;
    private TextView ccTitle;
    protected boolean announcement;
    // List of users selected for share document
    ArrayList<EngageUser> selectedUsers;
    private boolean awardPending;
    private boolean isGreetingMode;
    private AwardSubCategoryModel awardSubCategory;
    String projectId;
    private String pendingTitle;
    protected String expireOn;
    private String ideaCampaignId;
    private String colleagueId;
    private MentionMultiAutoCompleteTextView messageInput;
    protected boolean mustRead;
    protected String mustReadAckOption;
    private int screenType;
    private boolean hasAttachments;
    private final File attachmentFile = null;
    private ArrayList<CustomGalleryItem> galleryItems2 = new ArrayList<>();
    protected boolean commentsEnabled = true;
    protected String expireOption = "N";
    private Bundle savedState = null;
    private String description;
    private String uploadFolderId;
    private boolean hasBundle;
    private boolean ccEnabled;
    private boolean isDraft;
    private ArrayList<CoreValue> selectedCoreValues;
    private boolean isPosting;
    private boolean isAwardMode;
    public boolean isShareStory;
    ArrayList<String> projectIds;
    private ArrayList<String> ccIds;
    private ArrayList<String> ccNames;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        Log.d("Share",
                "onActivityResult() requestCode : " + requestCode + " resultCode : " + resultCode);
        super.onActivityResult(requestCode, resultCode, intent);
        // Cleared on every result, so a stored intent only survives a camera result while
        // screenType is 230, which sets it again below.
        launchIntent = null;
        if (resultCode == Activity.RESULT_OK) {
            CustomGalleryItem item;
            if (requestCode == 42) {
                ArrayList<String> selection = intent.getExtras().getStringArrayList("data");

                // The previous recipients are always dropped, even when the result carries no
                // list, so the chips and the selection come only from this result.
                selectedUsers.clear();
                if (selection != null) {
                    for (String id : selection) {
                        EngageUser user = MAColleaguesCache.getColleague(id);
                        selectedUsers.add(user);
                    }

                    if (selection.size() > 0) {
                        ChipGroup chipGroup = findViewById(R.id.inputChipGroup);
                        showSelectedUserChips(chipGroup);
                    } else {
                        // Keep only the input field in the chip group
                        AutoCompleteTextView edittext = (AutoCompleteTextView) (((ChipGroup) findViewById(R.id.inputChipGroup)).getChildAt(((ChipGroup) findViewById(R.id.inputChipGroup)).getChildCount() - 1));
                        ((ChipGroup) findViewById(R.id.inputChipGroup)).removeAllViews();
                        ((ChipGroup) findViewById(R.id.inputChipGroup)).addView(edittext);
                    }

                    // Direct-message recipients are handled at once only for a new message; a
                    // draft keeps its selection without that step.
                    if (actionType != null && actionType.equals(getString(R.string.send_direct_messages)) && !isDraft) {
                        onDirectMessageUsersSelected(selection);
                    }
                }
                return;
            }
            if (requestCode == 203) {
                ArrayList<String> selection = intent.getExtras().getStringArrayList("data");
                if (selection != null && selection.size() > 0) {
                    // Only the first id is kept; an empty or missing list clears the colleague.
                    colleagueId = selection.get(0);
                } else colleagueId = null;
                // While an award is pending, the colleague is not applied right away; the To field
                // is refreshed below instead.
                if (!awardPending) onColleagueSelected(colleagueId);
                if (Cache.selectionMap != null) {
                    collectSelectedUsers();
                }
                if(awardPending || isGreetingMode || isAwardMode) updateToField();
                return;
            }
            if (requestCode == 225) {
                // With a pending award and a bundle, this result is read as a member selection
                // rather than a project choice.
                if (awardPending && hasBundle) {
                    updateMemberSelection(intent.getExtras());
                    return;
                }
                this.projectIds = intent.getExtras().getStringArrayList("data");
                if (projectIds != null && projectIds.size() > 0) {
                    String firstId = projectIds.get(0);
                    // The first id replaces projectId when it differs. When it matches, projectId
                    // is set to the same value, so it stays unchanged either way.
                    if (firstId.equalsIgnoreCase(projectId)) {
                        if (projectIds != null && projectIds.size() > 1) {
                            projectId = firstId;
                        }
                    } else projectId = firstId;
                } else {
                    // An empty string, not null, marks "no project" here, and onProjectSelected
                    // gets that value.
                    projectId = "";
                }
                onProjectSelected(projectId);
                // A new project choice always clears the idea campaign, and its title is reset to
                // an empty string.
                ideaCampaignId = null;
                setIdeaCampaignTitle("");
                findViewById(R.id.autoCompleteTextView).requestFocus();
                if (awardPending || isGreetingMode) updateToField();
                return;
            }
            if (requestCode == 109) {
                selectedCoreValues = intent.getExtras().getParcelableArrayList("selectedCoreValues");

                if (selectedCoreValues != null) {
                    FlowLayout flowLayout = (FlowLayout) findViewById(R.id.flowlayout_core_value);
                    flowLayout.removeAllViews();
                    UiUtility.showCoreValues(selectedCoreValues, flowLayout, true, false, null);
                }
                return;
            }
            if (requestCode == 112) {
                // Starts from an empty list, so a missing or null "data" extra still yields a
                // specific-member bundle with no members.
                ArrayList<String> selectedEmployees = new ArrayList<String>();
                Bundle bundle = new Bundle();
                if (intent != null && intent.getExtras() != null && intent.getExtras().getStringArrayList("data") != null) {
                    selectedEmployees = intent.getExtras().getStringArrayList("data");
                }
                // These flags mark the result as a specific-member choice, not all members.
                bundle.putBoolean("allMember", false);
                bundle.putBoolean("specificMember", true);
                bundle.putStringArrayList("data", selectedEmployees);
                if (awardPending && hasBundle) {
                    updateMemberSelection(bundle);
                }
                return;
            }
            if (requestCode == 8) {
                if (resultCode == Activity.RESULT_OK) {
                    if (screenType == 230) {
                        // For screenType 230 the captured intent is only stored and no attachment
                        // is added on this pass.
                        launchIntent = intent;
                        return;
                    }
                    if (intent == null) return;
                    if (intent.hasExtra("captured_item")) {
                        item = (CustomGalleryItem) intent.getSerializableExtra("captured_item");
                        // A story holds one attachment set, so earlier attachments are cleared
                        // before the new one is added.
                        if (isShareStory) clearAttachments();
                        addAttachment(item);
                    } else {
                        if (isShareStory) clearAttachments();
                        handleShareIntent(intent);
                    }
                    hasAttachments = true;
                    refreshViews();
                }
                return;
            }
            if (requestCode == 6) {
                if (intent == null) return;
                // The list is copied so that later changes do not touch the object held by the
                // result intent. Only its first item is attached.
                ArrayList<CustomGalleryItem> selectedList = new ArrayList<>((ArrayList<CustomGalleryItem>) intent.getSerializableExtra("updated_list"));
                findViewById(R.id.share_attachment_item).setVisibility(View.VISIBLE);
                if (isShareStory) clearAttachments();
                hasAttachments = true;
                item = selectedList.get(0);
                addAttachment(item);
                return;
            }

            if (requestCode == 108) {
                String awardId = intent.getExtras().getString("selAward");
                this.pendingTitle = intent.getExtras().getString("selCatAward");
                // The category is looked up in the greeting list or the award list depending on
                // the mode, then the sub-award is found by its id inside it.
                AwardCategoryModel categoryModel = (AwardCategoryModel) (isGreetingMode ? Cache.greetingCategoryList : Cache.awardCategoryList).getElement(pendingTitle);

                awardSubCategory = (AwardSubCategoryModel) categoryModel.subAwards.getElement(awardId);
                // When the sub-award is not found, none of the award views change, but
                // refreshViews still runs.
                if (awardSubCategory != null) {
                    TextView awardCategory = findViewById(R.id.awardCategory);
                    awardCategory.setText(awardSubCategory.name);
                    findViewById(R.id.awardCategory).setVisibility(View.VISIBLE);
                    findViewById(R.id.award_desc_text_view).setVisibility(View.VISIBLE);
                    SimpleDraweeView previewImage = (SimpleDraweeView) findViewById(R.id.award_preview_image);

                    // Control Listener
                    DraweeSizeListener controllerListener = new DraweeSizeListener(ShareScreen.this, previewImage);
                    // The old controller is passed in so Fresco can reuse it when showing the new
                    // preview image.
                    AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(ImageRequest.fromUri(awardSubCategory.attachment_url))
                            .setOldController(previewImage.getController())
                            .setAutoPlayAnimations(true) // whether your animation starts playing immediately
                            .setControllerListener(controllerListener)
                            .build();
                    if (draweeController != null)
                        previewImage.setController(draweeController);
                    findViewById(R.id.award_title_view).setVisibility(View.GONE);
                    TextView desTextView = (TextView) findViewById(R.id.award_desc_text_view);
                    String html;

                    // On this server version the description is put into the message input for
                    // editing. The header then shows only the bold name.
                    if (Utility.isServerVersion14_2(activityRef.get())) {
                        // The description goes into the message input instead of the header
                        messageInput.setText(awardSubCategory.description);
                        html = CommonHelpers.newBuilderFromString("<big><b>").append(awardSubCategory.name).append("</b></big><br>").toString();
                    } else {
                        html = CommonHelpers.newBuilderFromString("<big><b>").append(awardSubCategory.name).append("</b></big><br>").append(awardSubCategory.description).toString();
                    }
                    desTextView.setText(KUtility.INSTANCE.fromHtml(html));
                    desTextView.setVisibility(View.VISIBLE);

                    // Reward points are shown only when the value is non-empty and reward points
                    // are turned on in the configuration. Otherwise the row is hidden, so a value
                    // left from an earlier pick does not stay on screen.
                    if (awardSubCategory.rewardPoints != null && !awardSubCategory.rewardPoints.isEmpty() && ConfigurationCache.enableRewardPoints) {
                        findViewById(R.id.reward_points_layout).setVisibility(View.VISIBLE);
                        String rewardText = String.format(activityRef.get().getString(R.string.str_reward_point_fromated), awardSubCategory.rewardPoints);
                        TextView rewardPoints = findViewById(R.id.reward_points);
                        rewardPoints.setText(rewardText);
                    } else {
                        findViewById(R.id.reward_points_layout).setVisibility(View.GONE);
                    }
                    // Gamification points follow the same rule, gated by their own global flag.
                    if (Constants.showGamificationPoints && awardSubCategory.gamificationPoints != null && !awardSubCategory.gamificationPoints.isEmpty()) {
                        findViewById(R.id.points_layout).setVisibility(View.VISIBLE);
                        TextView points = findViewById(R.id.points);
                        points.setText(getString(R.string.str_gamification_point_fromated, awardSubCategory.gamificationPoints));
                    } else {
                        findViewById(R.id.points_layout).setVisibility(View.GONE);
                    }

                    findViewById(R.id.awardDescLayout).setVisibility(View.VISIBLE);
                }
                refreshViews();
                return;
            }
            if (requestCode == 5000) {
                this.ccIds = intent.getExtras().getStringArrayList("data");

                // Starts a fresh name list on every CC result.
                ccNames = new ArrayList<>();
                if (ccIds != null && ccIds.size()>0) {
                    // A CC selection clears projectId, except when it equals the first chosen
                    // project and only one project was chosen.
                    if (projectIds.get(0).equalsIgnoreCase(projectId)) {
                        if (projectIds != null && projectIds.size() > 1) {
                            projectId = null;
                        }
                    } else projectId = null;
                    TextView ccPlusButton = findViewById(R.id.cc_plus_icon);
                    ccPlusButton.setText(R.string.fal_fa_users);
                    findViewById(R.id.cc_plus_icon).setVisibility(View.VISIBLE);
                } else {
                    // An empty or missing CC list always clears projectId and hides the CC icon.
                    if (ccIds == null || ccIds.size() == 0) {
                        projectId = null;
                        findViewById(R.id.cc_plus_icon).setVisibility(View.GONE);
                    }
                }
                // CC chips are rebuilt only for the plain post screen while the CC row is visible.
                // Each id becomes a chip, and the title is made invisible, not gone, so the row
                // keeps its layout.
                if(Utility.getViewTag(messageInput) == R.string.str_write_a_post && ccLayout.getVisibility() == View.VISIBLE){
                    if (ccIds!=null&&!ccIds.isEmpty()) {
                        ChipGroup chipGroup = findViewById(R.id.cc_title_chips);
                        resetCcChips();
                        for (String item1 : ccIds) {
                            addProjectChip2(chipGroup, item1);
                        }
                        ccTitle.setVisibility(View.INVISIBLE);
                        chipGroup.setVisibility(View.VISIBLE);
                        return;
                    }
                    // With no CC ids, the CC title text is cleared.
                    ccTitle.setText("");
                }
                return;
            }

            if (requestCode == 231) {
                if (intent != null && intent.getExtras() != null) {
                    Bundle b = intent.getExtras();
                    if (b.get("ideaCampId") != null)
                        ideaCampaignId = (String) b.get("ideaCampId");
                    // The title is refreshed even when the result has no campaign id, using
                    // whatever id is already held.
                    setIdeaCampaignTitle(ideaCampaignId);
                }
                return;
            }
            if (requestCode == 205) {
                File imgFile = attachmentFile;
                if (imgFile == null) return;
                // The image is read back with its rotation applied, then the first frame is
                // written over the same file as a JPEG at quality 100.
                ArrayList<Bitmap> bitmapFiles = FileUtility.getRotatedBitamp(imgFile.getAbsolutePath());
                if (bitmapFiles == null || bitmapFiles.size() <= 0) return;

                Bitmap frame = bitmapFiles.get(0);
                try {
                    FileOutputStream out = new FileOutputStream(attachmentFile);
                    frame.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                findViewById(R.id.share_attachment_item).setVisibility(View.VISIBLE);

                item = new CustomGalleryItem();
                // The id is built from the current time, and fileSize is the file length in bytes
                // as a string, for example "20480".
                item.id = CommonHelpers.appendCurrentTime(CommonHelpers.newBuilderFromString(""));
                item.fileName = attachmentFile.getName();
                item.fileSize = CommonHelpers.newBuilderFromString("").append(attachmentFile.length()).toString();
                item.sdcardPath = attachmentFile.getPath();
                item.mimeType = "image";

                item.updatedAt = System.currentTimeMillis();
                item.isSeleted = true;
                if (isShareStory) clearAttachments();
                hasAttachments = true;
                refreshViews();
                addAttachment(item);
                return;
            }

            if (requestCode == 10) {
                if (intent == null) return;
                ArrayList<CustomGalleryItem> selectedList = new ArrayList<>((ArrayList<CustomGalleryItem>) (intent.getSerializableExtra("captured_list")));
                // The first picked item's path and small GIF link are recorded as recently used
                // before the list replaces the gallery items.
                com.ms.engage.utils.Utility.addGifUrlToRecent(activityRef.get(), selectedList.get(0).sdcardPath, selectedList.get(0).gifSmallUrl);
                if (isShareStory) clearAttachments();
                hasAttachments = true;
                refreshViews();
                // The whole selection replaces the current gallery items instead of being appended
                // to them.
                galleryItems2 = selectedList;
                showGalleryItems();
                Log.d("", selectedList.toString());
                return;
            }

            if (requestCode == 9) {

                if (intent == null || intent.getExtras() == null) return;
                // The returned options are kept in savedState so the options screen can be opened
                // again with the same values.
                savedState = intent.getExtras();
                commentsEnabled = savedState.getBoolean(Constants.COMMENT_ENABLE);
                mustRead = savedState.getBoolean(Constants.MUST_READ);
                mustReadAckOption = savedState.getString(Constants.MUST_READ_OPT);
                announcement = savedState.getBoolean(Constants.ANNOUNCEMENT);

                expireOn = savedState.getString(Constants.EXPIRE_ON);

                // An expiry date that is non-empty and not "NEVER" (in any case) sets option "C".
                // Anything else falls back to "N".
                if (expireOn != null && expireOn.length() > 0 && !expireOn.equalsIgnoreCase("NEVER")) {
                    expireOption = "C";
                    return;
                }
                expireOption = "N";
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancel closes the screen only when it was opened with an "action" extra.
            if (getIntent().hasExtra("action"))
                finish();
        } else if (resultCode == 501) {
            // Result code 501 carries the chosen document folder for request 100. Its path and id
            // update the folder label and the upload progress.
            if (requestCode == 100 && intent != null) {
                description = intent.getStringExtra("docFolderPath");
                uploadFolderId = intent.getStringExtra("folderId");
                updateFolderDescription();
                updateAttachmentProgress();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            setResult(Activity.RESULT_CANCELED);
            clearAndFinish();
        }
    }
}
