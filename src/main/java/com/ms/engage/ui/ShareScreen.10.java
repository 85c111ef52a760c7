package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import app.text.CommonHelpers;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.AwardSubCategoryModel;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.EllipsizeTextView;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import com.ms.engage.widget.TextAwesome;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements  View.OnClickListener, IPushNotifier, IFileUploadListener {

    private MentionMultiAutoCompleteTextView mentionInput;

    private boolean isSendEnabled;
    private boolean isInvitesEnabled;
    private Dialog progressDialog;
    private TextView titleTextView;

    WeakReference<ShareScreen>              activityRef;

    private AwardSubCategoryModel awardSubCategory;
    private String awardCategoryName;
    private String shareType;
    boolean isSharingAllowed;
    private boolean isAwardShare;
    private boolean isCategoryAwarded;
    private boolean isRecipientShare;

    private PopupWindow popupWindow;
    private boolean isArchiveChecked;

    private Intent shareIntent;
    private RelativeLayout guestLayout;

    private boolean canShowGuestLayout;
    private String pendingText;

    /**
     * Turns rich text mode off. The bar is hidden and the footer shown, all spans are cleared, and
     * the text is reset to its plain string with the cursor at the end.
     */
    private void resetRichTextEditor() {
        getDefaultRichTxtArr();
        findViewById(R.id.richTextBar).setTag("");
        activityRef.get().findViewById(R.id.richTextBar).setVisibility(View.GONE);
        findViewById(R.id.footer_inner_layout).setVisibility(View.VISIBLE);

        ((MentionMultiAutoCompleteTextView) mentionInput)
                .setRichTextEnabled(false);
        Editable edtiText = mentionInput.getEditableText();
        edtiText.clearSpans();
        mentionInput.clearComposingText();
        // Setting the text to its own plain string drops any leftover formatting. The selection is
        // then moved to the end.
        mentionInput.setText(mentionInput.getEditableText().toString());
        mentionInput.setSelection(mentionInput.getText().toString().length());
        if (findViewById(R.id.image_action_btn) != null) {
            ((TextAwesome) findViewById(R.id.image_action_btn))
                    .setTextColor(ContextCompat.getColor(activityRef.get(),
                            R.color.grey));
        }

    }

    /**
     * Builds the draft options popup and anchors it near the action button at the top end. The
     * vertical offset is half the header height plus the arrow padding.
     */
    private void showMoreOptions() {
        List<Integer> item = new ArrayList<>();
        item.add(R.string.save_as_draft_and_close);
        item.add(R.string.delete_draft_close);
        item.add(R.string.send_for_review);
        item.add(R.string.review_history);
        popupWindow = UiUtility.showMoreOptionsAsPopup(KUtility.INSTANCE.toIntArray(item), activityRef.get(), new PopupMenuClickListener(), getString(R.string.str_mark_everything_as_read) + getString(R.string.str_show_all));
        View v = findViewById(R.id.image_action_btn);
        popupWindow.showAtLocation(v, Gravity.TOP | Gravity.END, (int) getResources().getDimension(R.dimen.arrow_padding), (int) (getResources().getDimension(R.dimen.headerbar_height) / 2f) + (int) getResources().getDimension(R.dimen.arrow_padding));
    }

    /**
     * True when any team module is enabled: departments, groups or projects.
     */
    private boolean hasTeamModules() {
        return AppManager.isMangoDepartments || AppManager.isMangoGroups || AppManager.isMangoProjects;
    }


    private static final int MAX_IMAGE_HEIGHT = 320;
    private final ArrayList<CustomGalleryItem> attachments = new ArrayList<>();
    private ArrayList<CustomGalleryItem> galleryItems2 = new ArrayList<>();

    /**
     * Rebuilds the attachment strip from scratch: GIF items first, then regular attachments in
     * list order. The section is hidden when both lists are empty.
     */
    private void renderAttachments() {
        ScrollView scrollViewStory = findViewById(R.id.horizontal_scrollview);
        scrollViewStory.isSmoothScrollingEnabled();
        LinearLayout containerLayout = findViewById(R.id.container_layout);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // All old rows are removed first, so calling this again never duplicates entries.
        containerLayout.removeAllViews();
        if (attachments.isEmpty() && galleryItems2.isEmpty()) {
            findViewById(R.id.share_attachment_item).setVisibility(View.GONE);
        } else {
            findViewById(R.id.share_attachment_item).setVisibility(View.VISIBLE);
        }
        StringBuilder builder = CommonHelpers.newBuilderFromString("horizontalGalleryList size: ");
        CommonHelpers.logListSize(attachments, builder, "ShareScreen");
        int imgHeight = UiUtility.dpToPx(activityRef.get(), 50);
        int pabHeight = UiUtility.dpToPx(activityRef.get(), 60);
        int padding = UiUtility.dpToPx(activityRef.get(), 10);
        int circularPadding = UiUtility.dpToPx(activityRef.get(), 5);
        int layoutHeight = UiUtility.dpToPx(activityRef.get(), MAX_IMAGE_HEIGHT);
        // With nothing attached, the story collection request flag is cleared.
        if (galleryItems2.isEmpty() && attachments.isEmpty()) isStoryCollectionRequest = false;

        for (final CustomGalleryItem item : galleryItems2) {
            View itemLayout = inflater.inflate(
                    R.layout.gallery_item_share_screen, null);
            final SimpleDraweeView draweeView = itemLayout
                    .findViewById(R.id.imgView);
            itemLayout.setPadding(15, 15, 15, 15);
            ImageView imgQueue = itemLayout.findViewById(R.id.imgQueue);
            imgQueue.setVisibility(View.GONE);
            itemLayout.findViewById(R.id.gif_text).setVisibility(
                    View.VISIBLE);
            RelativeLayout progressBg = itemLayout
                    .findViewById(R.id.progress_bg);
            ProgressBar progressBar = itemLayout
                    .findViewById(R.id.progress_bar);
            TextView tvCounter = itemLayout
                    .findViewById(R.id.progress_bar_unit);
            progressBg.getLayoutParams().height = imgHeight;
            progressBg.getLayoutParams().width = imgHeight;
            progressBar.getLayoutParams().height = pabHeight;
            progressBar.getLayoutParams().width = pabHeight;
            tvCounter.setTextSize(15);

            draweeView.getLayoutParams().height = UiUtility.dpToPx(activityRef.get(), MAX_IMAGE_HEIGHT);
            draweeView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            draweeView.setVisibility(View.VISIBLE);

            TextView deleteView = itemLayout
                    .findViewById(R.id.deleteSelected);
            // GIF rows store the item itself under the deleteSelected key instead of an index.
            // This lets a click tell a GIF delete apart from an attachment delete, which is tagged
            // with a plain index.
            deleteView.setTag(R.id.deleteSelected, item);
            deleteView.setOnClickListener(this);

            GenericDraweeHierarchy hierarchy = draweeView.getHierarchy();
            hierarchy.setProgressBarImage(R.drawable.gif_loading_small);



            // Once Fresco reports the image, intermediate or final, the view is resized to the
            // image's real dimensions.
            BaseControllerListener controllerListener = new BaseControllerListener() {
                @Override
                public void onFinalImageSet(String id, Object imageInfo,
                                            Animatable anim) {
                    super.onFinalImageSet(id, imageInfo, anim);
                    updateViewSize(draweeView, (ImageInfo) imageInfo);
                }

                @Override
                public void onIntermediateImageSet(String id, Object imageInfo) {
                    super.onIntermediateImageSet(id, imageInfo);
                    updateViewSize(draweeView, (ImageInfo) imageInfo);
                }

            };


            // Auto-play is turned on so animated GIFs run in the preview.
            AbstractDraweeController controller = Fresco
                    .newDraweeControllerBuilder().setUri(item.sdcardPath)
                    .setAutoPlayAnimations(true)
                    .setControllerListener(controllerListener).build();
            draweeView.setHierarchy(hierarchy);
            draweeView.setController(controller);
            containerLayout.addView(itemLayout);
            draweeView.setOnClickListener(v -> Utility.openGIFView(activityRef.get(), item.sdcardPath));
        }
        for (int i = 0; i < attachments.size(); i++) {
            View itemLayout = inflater.inflate(
                    R.layout.gallery_item_share_screen, null);
            itemLayout.setPadding(15, 15, 15, 15);
            final SimpleDraweeView draweeView = itemLayout
                    .findViewById(R.id.imgView);
            final ImageView playImage = itemLayout
                    .findViewById(R.id.play_image);
            final TextView deleteView = itemLayout
                    .findViewById(R.id.deleteSelected);
            final TextView filenameView = itemLayout
                    .findViewById(R.id.filename);
            final ImageView statusView = itemLayout.findViewById(R.id.att_status);
            final ImageView imgQueue = itemLayout.findViewById(R.id.imgQueue);
            imgQueue.setVisibility(View.GONE);
            containerLayout.addView(itemLayout);

            // The index is stored as the tag on the preview, info area and delete view. Click
            // handling reads it back, so the tags must be renumbered whenever the list changes;
            // this method rebuilds every row from scratch.
            draweeView.setTag(i);
            draweeView.setOnClickListener(this);
            itemLayout.findViewById(R.id.item_info).setOnClickListener(this);
            itemLayout.findViewById(R.id.item_info).setTag(i);

            deleteView.setTag(i);
            deleteView.setOnClickListener(this);

            try {

                // Attachment rendering is chosen by MIME prefix: video and image types get a
                // preview, and everything else is shown as a file card. A null MIME skips all of
                // this styling but still reaches the status, progress and placeholder steps below.
                String mime = attachments.get(i).mimeType;
                if (mime != null) {
                    if (!mime.startsWith("video")
                            && !mime.equalsIgnoreCase("video")
                            && !mime.equalsIgnoreCase("image") && !mime.startsWith("image")) {
                        // Other files show their name and size on a card
                        ((TextView) itemLayout.findViewById(R.id.file_name_attachment)).setText(attachments.get(i).fileName);
                        ((TextView) itemLayout.findViewById(R.id.file_size_attachment)).setText(FileUtility.getFileSize(attachments.get(i).fileSize));
                        itemLayout.findViewById(R.id.file_name_attachment).setVisibility(View.VISIBLE);
                        itemLayout.findViewById(R.id.file_size_attachment).setVisibility(View.VISIBLE);

                        ((CardView) itemLayout.findViewById(R.id.container)).setCardBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.about_screen_bg_color));
                        ((CardView) itemLayout.findViewById(R.id.container)).setRadius(circularPadding);
                        draweeView.getHierarchy().setRoundingParams(null);
                        itemLayout.findViewById(R.id.item_info).setPadding(padding, padding, padding, padding);
                    } else {
                        RelativeLayout progressBg = itemLayout
                                .findViewById(R.id.progress_bg);
                        ProgressBar progressBar = itemLayout
                                .findViewById(R.id.progress_bar);
                        TextView tvCounter = itemLayout
                                .findViewById(R.id.progress_bar_unit);
                        progressBg.getLayoutParams().height = imgHeight;
                        progressBg.getLayoutParams().width = imgHeight;
                        progressBar.getLayoutParams().height = pabHeight;
                        progressBar.getLayoutParams().width = pabHeight;
                        tvCounter.setTextSize(15);

                        draweeView.getLayoutParams().height = layoutHeight;
                        draweeView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        itemLayout.findViewById(R.id.file_name_attachment).setVisibility(View.GONE);
                        itemLayout.findViewById(R.id.file_size_attachment).setVisibility(View.GONE);
                    }

                    if (mime.startsWith("video")
                            || mime.equalsIgnoreCase("video")) {
                        playImage.setVisibility(View.VISIBLE);
                    } else playImage.setVisibility(View.GONE);

                    if (mime.startsWith("video")
                            || mime.startsWith("image")
                            || mime.equalsIgnoreCase("image")) {
                        filenameView.setVisibility(View.GONE);
                    } else {
                        filenameView.setVisibility(View.GONE);
                        filenameView.setText(attachments.get(i).fileName);
                    }
                }

                // Attachment status 2 or 3 shows the status icon. Any status other than 1, 2 or 3
                // is treated as still in flight and gets a live progress view, so statuses 2 and 3
                // never show both.
                Attachment newAttachment = attachments.get(i).attachmemt;
                if (newAttachment != null
                        && (newAttachment.status == 2 || newAttachment.status == 3)) {
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setTag(i);
                    statusView.setOnClickListener(this);
                } else statusView.setVisibility(View.GONE);

                final LinearLayout attachmentProgress = itemLayout
                        .findViewById(R.id.attachment_progress);
                if (newAttachment != null
                        && (newAttachment.status != 1
                        && newAttachment.status != 2 && newAttachment.status != 3)) {
                    // The progress container is tagged with the attachment's view id and handed to
                    // TransactionQManager. The queue can then update this row while the
                    // attachment's task runs.
                    attachmentProgress.setTag(newAttachment.viewId);
                    TransactionQManager mInstance = TransactionQManager.getInstance();
                    mInstance.setProgressView(newAttachment, newAttachment.task, attachmentProgress);
                    attachmentProgress.setVisibility(View.VISIBLE);
                } else attachmentProgress.setVisibility(View.GONE);

                // The row is tagged with the gallery item id only when an attachment object
                // exists. Rows without one keep a null tag.
                if (newAttachment != null)
                    itemLayout.setTag(newAttachment.customGalleryItemId);

                draweeView.setVisibility(View.VISIBLE);
                deleteView.setVisibility(View.VISIBLE);

                if (mime != null && (mime.startsWith("video")
                        || mime.startsWith("image")
                        || mime.equalsIgnoreCase("image") || mime.equalsIgnoreCase("video"))) {
                    String source = attachments.get(i).sdcardPath.startsWith("http")
                            ? attachments.get(i).sdcardPath : "file://" + attachments.get(i).sdcardPath;

                    BaseControllerListener controllerListener = new BaseControllerListener() {
                        @Override
                        public void onFinalImageSet(String id, Object imageInfo,
                                                    Animatable anim) {
                            super.onFinalImageSet(id, imageInfo, anim);
                            updateViewSize(draweeView, (ImageInfo) imageInfo);
                        }

                        @Override
                        public void onIntermediateImageSet(String id, Object imageInfo) {
                            super.onIntermediateImageSet(id, imageInfo);
                            updateViewSize(draweeView, (ImageInfo) imageInfo);
                        }
                    };
                    DraweeController controller = Fresco
                            .newDraweeControllerBuilder()
                            .setImageRequest(ImageRequest.fromUri(source))
                            .setOldController(draweeView.getController())
                            .setControllerListener(controllerListener).build();
                    draweeView.setController(controller);

                } else {
                    // Non-media files get a static placeholder icon chosen by file extension
                    // instead of a loaded image.
                    String mExtension = FileUtility
                            .getExtentionOfFile(attachments.get(i).fileName);
                    int imageResId = FileUtility
                            .getImageForExtension(mExtension);
                    draweeView.getHierarchy().setPlaceholderImage(
                            getResources().getDrawable(imageResId));
                }
                Log.d("ShareScreen",
                        "File: file://" + attachments.get(i).sdcardPath + ":no:" + i);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * With recipients selected, the "give" label is set for award shares, and chips are drawn for
     * award or recipient shares, then the method returns. With none selected, the award
     * subcategory list may be opened, and the chip group is cleared.
     */
    private void refreshGiveRecipients() {
        String giveText = getString(R.string.str_give) + ": ";
        if (selectedUsers.size() > 0) {
            if (isAwardShare || isCategoryAwarded) {
                ((TextView) findViewById(R.id.to_text_view)).setText(giveText);
            }
            if (isAwardShare || isCategoryAwarded || isRecipientShare) {
                addSelectedUserChips((ChipGroup) findViewById(R.id.inputChipGroup));
            }
            return;
        }
        // Subcategories are offered only for a category award with a team chosen, no subcategory
        // picked yet and the keyboard flagged visible.
        if (isKeyboardVisible && project != null && isCategoryAwarded && awardSubCategory == null) {
            ((TextView) findViewById(R.id.to_text_view)).setText(giveText);
            showAwardSubCategories();
        }
        if (selectedUsers.size() == 0) {
            // Keep only the trailing input field of the chip group
            AutoCompleteTextView inputView = (AutoCompleteTextView) ((ChipGroup) findViewById(R.id.inputChipGroup))
                    .getChildAt(((ChipGroup) findViewById(R.id.inputChipGroup)).getChildCount() - 1);
            ((ChipGroup) findViewById(R.id.inputChipGroup)).removeAllViews();
            ((ChipGroup) findViewById(R.id.inputChipGroup)).addView(inputView);
        }
    }



    /**
     * Shows the not authorized toast and closes the screen.
     */
    private void showNotAuthorized() {
        MAToast.makeText(this, getString(R.string.not_authorized), 0);
        clearAndFinish();
    }



    /**
     * Hiding the team selector returns the screen to sharing with a team and marks the keyboard as
     * visible.
     */
    private void hideTeamSelector() {
        findViewById(R.id.team_people_selector_layout).setVisibility(View.GONE);
        setupShareWithTeam();
        isKeyboardVisible = true;
    }




    ArrayList<EngageUser> selectedUsers;

    private boolean isKeyboardVisible;

    /**
     * Switches to choosing people. The team and topic selection is cleared, the chip input is
     * reconfigured for people, and the coworker picker screen is started with the current selected
     * user ids.
     */
    private void openCoworkerPicker() {
        isCoworkerPickerShown = true;
        isKeyboardVisible = false;
        selectPeopleTab();
        isActivityPerformed = true;

        Intent addCoworker = new Intent(getApplicationContext(),
                AddCoworkerScreen.class);
        addCoworker.putExtra("action", 1);
        addCoworker.putExtra("list_type", 0);
        addCoworker.putExtra("canServerSearch", true);
        addCoworker.putStringArrayListExtra("colleague_id_list", getSelectedUserIds());
        addCoworker.putExtra("isDirectMessage", true);
        addCoworker.putExtra("allowSpace", true);

        addCoworker.putExtra("fromAward", true);
        addCoworker.putExtra("fromTask", true);
        isKeyboardVisible = false;
        // Choosing people drops any selected team and topics, so the two targets are never both
        // active.
        project = null;
        selectedTopicNames.clear();
        ((TextView) findViewById(R.id.to_text_view)).setText(getString(R.string.str_give_to));
        ((TextView) findViewById(R.id.notify_followers_switch)).setText(getString(R.string.str_notify_follower));
        findViewById(R.id.plus_icon).setOnClickListener(activityRef.get());
        findViewById(R.id.plus_icon).setVisibility(View.VISIBLE);
        findViewById(R.id.settings_icon).setVisibility(View.GONE);
        setupMentionInput((AutoCompleteTextView) findViewById(R.id.autoCompleteTextView),
                true, (ChipGroup) findViewById(R.id.inputChipGroup));
        ((ChipGroup) findViewById(R.id.inputChipGroup)).getChildAt(0)
                .setVisibility(View.VISIBLE);
    }

    private LinearLayout chipContainer;
    private boolean isCoworkerPickerShown;

    /**
     * Switches to sharing with a team. The first share option is applied, and the cc button is
     * hidden unless the type is a post, an idea or an idea campaign.
     */
    private void setupShareWithTeam() {
        selectTeamTab();
        ((TextView) findViewById(R.id.notify_followers_switch)).setText(getString(R.string.str_notify_to_all_team_setting));
        findViewById(R.id.chipGroupParent).setVisibility(View.VISIBLE);
        findViewById(R.id.to_layout_divider).setVisibility(View.VISIBLE);
        findViewById(R.id.inputChipGroup).setVisibility(View.VISIBLE);
        applyShareTarget(Utility.createOptions(activityRef.get(), false), 0);
        updateShareTargetViews();
        setIdeaCampaignTitle("");
        String shareWithText = getString(R.string.share_with) + ":";
        ((TextView) findViewById(R.id.to_text_view)).setText(shareWithText);
        if (!shareType.equals(getString(R.string.str_write_a_post)) &&
                !shareType.equals(getString(R.string.post_an_idea)) && !shareType.equals(getString(R.string.start_an_idea_compaign))) {
            findViewById(R.id.cc_btn).setVisibility(View.GONE);
            findViewById(R.id.plus_icon).setVisibility(View.GONE);
            findViewById(R.id.plus_icon).setOnClickListener(activityRef.get());
        } else {
            findViewById(R.id.plus_icon).setVisibility(View.GONE);
        }
        findViewById(R.id.settings_icon).setVisibility(View.GONE);

        setupMentionInput((AutoCompleteTextView) findViewById(R.id.autoCompleteTextView),
                false, (ChipGroup) findViewById(R.id.inputChipGroup));
    }

    /**
     * Sets up give mode: the team tab is selected, the input chip group is shown, and the notify
     * switch text and colour are set.
     */
    private void setupGiveMode() {
        isKeyboardVisible = true;
        selectTeamTab();
        ((TextView) findViewById(R.id.to_text_view)).setText(getString(R.string.str_give_to));
        findViewById(R.id.plus_icon).setVisibility(View.GONE);
        findViewById(R.id.inputChipGroup).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.notify_followers_switch)).setText(getString(R.string.str_notify_to_all_team_setting));
        setupMentionInput((AutoCompleteTextView) findViewById(R.id.autoCompleteTextView),
                false, (ChipGroup) findViewById(R.id.inputChipGroup));
        ((ChipGroup) findViewById(R.id.inputChipGroup)).getChildAt(0)
                .setVisibility(View.VISIBLE);

        SwitchCompat switchCompat = findViewById(R.id.notify_followers_switch);
        MAThemeUtil.INSTANCE.setSwitchColor(switchCompat);
    }

    /**
     * Shows the folder path, joined with " > ", as the folder description when the folder has a
     * parent. A folder linked to a conversation, or a checked archive, switches the input to
     * comment mode with a 250 limit. Every other case uses description mode with a 10000 limit.
     */
    private void updateFolderDescription() {
        MFolder folder = (MFolder) DocsCache.masterDocsList.get(uploadFolderId);
        if (folder != null) {
            String parentDocId = folder.parentDocID;
            if (parentDocId != null && !parentDocId.isEmpty()) {
                ArrayList<String> list = new ArrayList<>();
                list = buildFolderPath(folder, list);
                String result = TextUtils.join(" > ", list);
                ((EllipsizeTextView) findViewById(R.id.select_folder)).setText(result);
                String convoId = folder.convId;
                if ((convoId != null && !convoId.isEmpty()) || isArchiveChecked) {
                    mentionInput.setHint(R.string.upload_doc_comment_hint);
                    findViewById(R.id.select_folder).setTag("Comment");
                    setLengthLimit(250);
                } else {
                    mentionInput.setHint(R.string.str_enter_desc);
                    setLengthLimit(10000);
                    findViewById(R.id.select_folder).setTag("Description");
                }
            } else {
                // A root folder, or no folder found at all, shows the stored description text, or
                // the "select folder" prompt when the description is null or blank.
                if (description == null || description.trim().length() <= 0) {
                    mentionInput.setHint(R.string.str_enter_desc);
                    setLengthLimit(10000);
                    findViewById(R.id.select_folder).setTag("Description");
                    ((EllipsizeTextView) findViewById(R.id.select_folder)).setText(getString(R.string.str_select_folder));
                } else {
                    mentionInput.setHint(R.string.str_enter_desc);
                    setLengthLimit(10000);
                    findViewById(R.id.select_folder).setTag("Description");
                    ((EllipsizeTextView) findViewById(R.id.select_folder)).setText(description);
                }
            }
        } else {
            if (description == null || description.trim().length() <= 0) {
                mentionInput.setHint(R.string.str_enter_desc);
                setLengthLimit(10000);
                findViewById(R.id.select_folder).setTag("Description");
                ((EllipsizeTextView) findViewById(R.id.select_folder)).setText(getString(R.string.str_select_folder));
            } else {
                mentionInput.setHint(R.string.str_enter_desc);
                setLengthLimit(10000);
                findViewById(R.id.select_folder).setTag("Description");
                ((EllipsizeTextView) findViewById(R.id.select_folder)).setText(description);
            }
        }
    }

    Project project;
    private String description;
    private boolean isNotifyFollowers;
    private String uploadFolderId;
    private boolean isStoryReady;
    private boolean isStoryCollectionRequest;

    ArrayList<String> selectedTopicNames;
}
