package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import app.text.CommonHelpers;
import com.chinalwb.are.colorpicker.ColorPickerView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.model.IdeaCampaign;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements View.OnClickListener, IPushNotifier, IFileUploadListener {
    Feed feed;
    Feed currentFeed;
    String featuredImagePath;
    Project project;
    private final ArrayList<String> recipientIds;
    Post currentPost;
    private Bundle savedState = null;
    final ArrayList<Project> selectedProjects;
    private MentionMultiAutoCompleteTextView messageInput;
    String projectId;
    ArrayList<String> projectIds;
    private final ArrayList<CustomGalleryItem> galleryItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> selectedItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> attachments = new ArrayList<>();
    private MentionPickerAdapter mentionAdapter;
    private AutoCompleteTextView teamInput;
    private ColorPickerView colorPicker;

    private String uploadFolderId;
    private MAUploadModel uploadModel;
    private Bundle extras;
    private boolean hasTeamSelection;
    private boolean guestBlocked;
    String createdFeedId;
    private String actionType;
    String draftText;
    Boolean isNotifyEnabled;
    private boolean acknowledge;
    private int maxAttachments;
    public MAToolBar headerBar;
    private boolean isPosting;
    private boolean hasMention;
    private boolean isTeamPost;
    private boolean hasWikiHeader;
    private boolean fromBlogSettings;
    private Boolean featuredImageSet;
    private Boolean announceFlag;
    private Boolean fromPostDetail;
    private Boolean awaitingPostDialog;
    private String anonymousValue;
    WeakReference<ShareScreen> activityRef;
    protected boolean isSchedule;
    private AutoCompleteTextView activeMentionInput;

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        Log.d("Share", "cacheModified() - BEGIN ");
        HashMap<String, Object> responseHash = (HashMap<String, Object>) transaction.mResponse.response;

        MResponse response = super.cacheModified(transaction);
        Log.d("Share", "cacheModified() - BEGIN " + response);
        // When the base class has already consumed the transaction, its response is returned
        // unchanged and none of the screen-specific handling below runs.
        if (response.isHandled) {
            return response;
        }

        int requestCode = transaction.requestType;
        // Error path: every progress dialog tag this screen uses ("0", "1" and "2") is dismissed,
        // so no spinner stays up whichever request failed.
        if (response.isError) {
            ProgressDialogHandler.dismiss(activityRef.get(), "1");
            String errorMsg = response.errorString;
            // A toast message is queued only for a non-blank error string; a null or
            // whitespace-only error just dismisses the dialogs.
            if (errorMsg != null && errorMsg.trim().length() > 0) {
                Message msg = mHandler.obtainMessage(-1, 0, 0, errorMsg);
                mHandler.sendMessage(msg);
            }
            ProgressDialogHandler.dismiss(activityRef.get(), "0");
            ProgressDialogHandler.dismiss(activityRef.get(), "2");

            // A failure of 566 or 568 closes the screen outright rather than leaving the composer
            // in a half-loaded state.
            if (requestCode == 566 ||
                    requestCode == 568) {
                clearAndFinish();
                return response;
            } else if (requestCode == 340 ||
                    requestCode == 680 ||
                    requestCode == 537) {
                // For these post requests the failure is reported with arg2 = 4 and no payload,
                // and the pending upload model is dropped so a later attempt starts from a fresh
                // one.
                mHandler.sendMessage(mHandler.obtainMessage(1, requestCode, 4));
                uploadModel = null;
                return response;
            } else if (requestCode == 386) {
                // Unlike the post failures above, 386 passes the error text along with the failure
                // code.
                mHandler.sendMessage(mHandler.obtainMessage(1, requestCode, 4, errorMsg));
                uploadModel = null;
                return response;
            }
            return response;
        }

        // On success, arg2 = 3 marks a success message to the handler and arg2 = 4 a reported
        // failure; what 1 and 2 select in "what" is left to the handler.
        switch (requestCode) {
            case 290:
                if (messageInput != null) {
                    HashMap tinfo = (HashMap) transaction.extraInfo;
                    String searchString = CommonHelpers.appendMapAndText(tinfo, "searchString", new StringBuilder(), "");
                    boolean fromTo = (Boolean) tinfo.get("fromTo");

                    // A "fromTo" search was started from the team input, so its result is only
                    // shown if that field's current filter still matches; otherwise the
                    // message-body mention adapter is checked instead.
                    if (fromTo) {
                        TeamPeopleSelector peopleSelector = (TeamPeopleSelector) teamInput.getAdapter();
                        String filterCons2 = peopleSelector.getMyFilter().getMyConstraint();
                        // Results are dropped when the user has typed on since the request was
                        // sent, because the live constraint no longer equals the searched string
                        // (compared ignoring case).
                        if (filterCons2 != null && searchString.equalsIgnoreCase(filterCons2)) {
                            Message message = mHandler.obtainMessage(1, requestCode, 3, true);
                            mHandler.sendMessage(message);
                        }
                    } else {
                        MentionMultiAutoCompleteTextView multiAutoCompleteTextView = messageInput;
                        if (multiAutoCompleteTextView.getAdapter() != null && ((MentionPickerAdapter) multiAutoCompleteTextView.getAdapter()).contactFilter != null) {
                            CharSequence filterCons = ((MentionPickerAdapter) multiAutoCompleteTextView.getAdapter()).contactFilter.currentConstraint;
                            if (filterCons != null) {
                                if (searchString.equalsIgnoreCase(filterCons.toString())) {
                                    Message message = mHandler.obtainMessage(1, requestCode, 3);
                                    mHandler.sendMessage(message);
                                }
                            }
                        }
                    }
                }
                break;
            case 406:
            case 407:
                guestBlocked = true;
                headerBar.hideProgressLoaderInUI();

                // The cached campaign list is passed on as is unless the code is 405, in which
                // case it is replaced by the team's lite list and the team ID is remembered.
                MModelVector<IdeaCampaign> ideaCampaignList = Cache.getIdeaCampaignsForShare();
                if (requestCode == 405) {
                    Cache.teamLastIdeaCampaignID = projectId;
                    ideaCampaignList.clear();
                    ideaCampaignList.addAll(Project.teamIdeaCampaignListLite);
                }

                updateIdeaCampaignTitle(ideaCampaignList, true);
                break;
			case 566:
				HashMap<String, Object> dataComposePermission = (HashMap<String, Object>) responseHash.get("data");
				// The server reports permission denial inside "data" rather than as a transport
				// error; a false "success" is sent as a failure carrying the server message,
				// prefixed with "" so a null message becomes the text "null" instead of throwing.
				if (!(Boolean) dataComposePermission.get("success")) {
					String message = "" + dataComposePermission.get("message");
					Message message2 = mHandler.obtainMessage(1, requestCode, 4, message);
					mHandler.sendMessage(message2);
				} else {
					Message message = mHandler.obtainMessage(1, requestCode, 3, dataComposePermission);
					mHandler.sendMessage(message);
				}
				return response;
            case 679:
                // "history" is forwarded only when "data" is a map; here arg1 and arg2 are given
                // as 3 and the request code, the reverse of the other cases.
                if (response.response.get("data") != null && response.response.get("data") instanceof HashMap) {
                    ArrayList<HashMap<String, Object>> response1 = new ArrayList<>();
                    if (response.response.get("data") != null)
                        response1 = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) response.response.get("data")).get("history");
                    Message message = mHandler.obtainMessage(1, 3, requestCode, response1);
                    mHandler.sendMessage(message);
                }
                break;
            case 539: {
                String searchString = CommonHelpers.appendMapAndText((HashMap) transaction.extraInfo, "searchString", new StringBuilder(), "");

                // The search result is matched against the adapter that started it, in this order:
                // the create-wiki fragment's adapter, then the team input if it has focus, then
                // the mention input last used; when none applies the result is ignored.
                Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("CreateWikiFragment");

                TeamPeopleSelector peopleSelector;
                if (currentFragment != null && ((CreateWikiFragment) currentFragment).getAdapter() != null) {
                    peopleSelector = ((CreateWikiFragment) currentFragment).getAdapter();
                } else {
                    if (teamInput.isFocused()) {
                        peopleSelector = ((TeamPeopleSelector) teamInput.getAdapter());
                    } else {
                        if (activeMentionInput != null) {
                            peopleSelector = ((TeamPeopleSelector) activeMentionInput.getAdapter());
                        } else {
                            break;
                        }
                    }
                }
                String filterCons2 = peopleSelector.getMyFilter().getMyConstraint();

                if (filterCons2 != null && searchString.equalsIgnoreCase(filterCons2)) {
                    Message message = mHandler.obtainMessage(1, requestCode, 3, true);
                    mHandler.sendMessage(message);
                }
                break;
            }
            case 524:
                HashMap<String, Object> fetchTeamIdResponse = (HashMap<String, Object>) responseHash.get("data");
                if (fetchTeamIdResponse.containsKey("feed")) {
                    Feed f = (Feed) fetchTeamIdResponse.get("feed");
                    Message message = mHandler.obtainMessage(1, requestCode, 3, f);
                    mHandler.sendMessage(message);
                }
                // falls through: the feed is posted once more below
            case 527:
                HashMap<String, Object> shareNoteResponse = (HashMap<String, Object>) responseHash.get("data");
                if (shareNoteResponse.containsKey("feed")) {
                    Feed f = (Feed) shareNoteResponse.get("feed");
                    Message message = mHandler.obtainMessage(1, requestCode, 3, f);
                    mHandler.sendMessage(message);
                }
				break;
			case 422:
                // The ID is reset first so that a response without "feed_id" sends null instead of
                // an ID left over from an earlier request.
                createdFeedId = null;
                HashMap<String, Object> fetchFeedIdResponse = (HashMap<String, Object>) responseHash.get("data");
				if (fetchFeedIdResponse != null && fetchFeedIdResponse.get("feed_id") != null)
                    createdFeedId = (String) fetchFeedIdResponse.get("feed_id");

                mHandler.sendMessage(mHandler.obtainMessage(1, requestCode, 3, createdFeedId));
				break;
			case 611:
                if (messageInput != null) {
                    String searchString = CommonHelpers.appendMapAndText((HashMap) transaction.extraInfo, "searchString", new StringBuilder(), "");
                    if (messageInput.getAdapter() != null && ((MentionPickerAdapter) messageInput.getAdapter()).contactFilter != null) {
                        CharSequence filterCons = ((MentionPickerAdapter) messageInput.getAdapter()).contactFilter.currentConstraint;
                        if (filterCons != null) {
                            if (searchString.equalsIgnoreCase(filterCons.toString())) {
                                Message message = mHandler.obtainMessage(1, requestCode, 3);
                                mHandler.sendMessage(message);
                            }
                        }
                    }
                }
                break;
            case 568:
                final HashMap<String, Object> attachmentResponse = (HashMap<String, Object>) responseHash.get("data");
                // This cast unboxes "success" directly, so a response without that key throws
                // instead of being taken as a failure.
                boolean success1 = (boolean) attachmentResponse.get("success");
                if (success1) {
                    if (attachmentResponse.containsKey("attachmentList")) {
                        ArrayList attachmentsItems = (ArrayList) attachmentResponse.get("attachmentList");
                        // The server's attachment list replaces the post's list wholesale, so
                        // locally removed items do not come back.
                        if (currentPost != null) {
                            currentPost.attachments.clear();
                            currentPost.attachments.addAll(attachmentsItems);
                        }
                    }
                    Message message = mHandler.obtainMessage(1, requestCode, 3, attachmentResponse);
                    mHandler.sendMessage(message);
                } else {
                    String errorMessage = "" + attachmentResponse.get("message");
                    Message message = mHandler.obtainMessage(1, requestCode, 4, errorMessage);
                    mHandler.sendMessage(message);
                }
                break;

            case 614:
            case 615:
                mHandler.sendMessage(mHandler.obtainMessage(2, requestCode, 3));
                break;

            case 352:
                ProgressDialogHandler.dismiss(activityRef.get(), "1");
                final HashMap<String, Object> uploadDocumentData = (HashMap<String, Object>) responseHash.get("data");
                // An empty server status message falls back to the built-in success text.
                String status_message = CommonHelpers.getMapString(uploadDocumentData, "status_message", CommonHelpers.newBuilderFromString(""));
                if (status_message.isEmpty())
                    status_message = getString(R.string.doc_uploaded_successfully);

                MAToast.makeText(activityRef.get(), status_message, Toast.LENGTH_SHORT);
                Intent intent = new Intent();
                // The folder ID is both returned as the result and kept in the cache, so the
                // caller can refresh that folder even if it ignores the result intent.
                intent.putExtra("folderId", uploadFolderId);
                Cache.lastUploadFolderId = uploadFolderId;
                setResult(102, intent);

                clearAndFinish();
                break;

            case 112:
            case 386:
            case 549:
                mHandler.sendMessage(mHandler.obtainMessage(1, requestCode, 3));
                break;

            case 523:
                HashMap<String, Object> data = (HashMap<String, Object>) responseHash.get("data");
                Message message = mHandler.obtainMessage(1, requestCode, 3, data);
                mHandler.sendMessage(message);
                return response;

            case 340:
            case 537:
            case 680:
                // When notify is enabled the handler needs the created post, taken as the first
                // element of "posts"; an empty list would throw here.
                if (isNotifyEnabled) {
                    HashMap<String, Object> data2 = (HashMap<String, Object>) response.response.get("data");
                    ArrayList posts = (ArrayList) data2.get("posts");
                    Post post = (Post) posts.get(0);
                    Message message1 = mHandler.obtainMessage(1, requestCode, 3, post);
                    mHandler.sendMessage(message1);
                    return response;
                }
                message = mHandler.obtainMessage(1, requestCode, 3);
                mHandler.sendMessage(message);
                return response;
        }

        return response;
    }

    void restoreRecentModels() {
        Bundle bundle = new Bundle();
        if (savedState != null) {
            bundle.putAll(savedState);
        }

        // The saved state is copied first so that the flags written below override any stale
        // values it holds.
        int actionTypeRes = isTeamPost ? R.string.share_with_team : R.string.to_all_my_followers;
        // Only the team and everyone targets set "toEveryone"; the followers target leaves it out
        // of the bundle.
        if (actionTypeRes == R.string.share_with_team) {
            bundle.putBoolean("toEveryone", false);

            if (this.project != null) {
                bundle.putBoolean("canPostAnnouncement", this.project.canPostAnnouncement);
                bundle.putBoolean("isTeamAdmin", this.project.isTeamAdmin);
            }
        } else if (actionTypeRes == R.string.to_everyone) {
            bundle.putBoolean("toEveryone", true);
        }
        if (featuredImagePath != null) {
            bundle.putString("featuredImagePath", featuredImagePath);
        }

        // The flag is written only when true, so the fragment must read a missing key as false.
        if (fromPostDetail)
            bundle.putBoolean("fromPostDetail", fromPostDetail);

        findViewById(R.id.main_view).setVisibility(View.GONE);
        findViewById(R.id.blog_setting_container).setVisibility(View.VISIBLE);
        headerBar.removeAllActionViews();

        // Servers at version 15.2 or later get an overflow menu button; older ones get a direct
        // Publish action.
        if (Utility.isServerVersion15_2(activityRef.get())) {
            headerBar.setTextAwesomeButtonAction(R.string.far_fa_ellipsis_v, R.string.far_fa_ellipsis_v, activityRef.get());
        } else {
            headerBar.setLastActionTextBtn(R.string.str_publish, getString(R.string.str_publish), activityRef.get());
            setupAwardView(headerBar.getActionBtnTextByTag(R.string.str_publish));
        }
        headerBar.setBackIcon(R.drawable.logo_with_arrow);

        Fragment f = BlogSettingFragment.Companion.getInstanceObj();
        f.setArguments(bundle);

        // replace() keeps a single settings fragment in the container, and the tag is what
        // onKeyDown looks up to handle back presses.
        getSupportFragmentManager().beginTransaction().replace(R.id.blog_setting_container, f, "BlogSettingFragment").commit();
        announceFlag = true;
    }

    void storeRecentModels() {
        boolean isSecretProject = false;

        // The loop stops at the first secret team, so team mentions are turned off if any selected
        // team is secret; with no selection they stay on.
        for (Project project : selectedProjects) {
            if (project.isSecret) {
                isSecretProject = true;
                break;
            } else {
                isSecretProject = false;
            }
        }
        if (actionType.equals(getString(R.string.create_a_wiki))) {
            Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("CreateWikiFragment");
            if (currentFragment != null) {
                ((CreateWikiFragment) currentFragment).enableNextBtn();
            }
        }
        mentionAdapter.setTeamMentionFlag(!isSecretProject);
    }

    @Override
    public void gotPush(HashMap decodedObject) {
    }

    /**
     * Team mentions are off for a secret team or a "FAV" feed and on otherwise, including when
     * neither a team nor a feed is set.
     */
    void launchCameraCapture() {
        if (project != null) {
            if (project.isSecret) {
                mentionAdapter.setTeamMentionFlag(false);
            } else {
                mentionAdapter.setTeamMentionFlag(true);
            }
        } else if (currentFeed != null) {
            if (currentFeed.feedType.equalsIgnoreCase("FAV"))
                mentionAdapter.setTeamMentionFlag(false);
            else
                mentionAdapter.setTeamMentionFlag(true);
        } else {
            mentionAdapter.setTeamMentionFlag(true);
        }
    }

    void openGalleryPicker() {
        // Mentions stay enabled only for immediate posts, never for scheduled ones.
        hasMention = !isSchedule;
        int actionTypeRes = isTeamPost ? R.string.share_with_team : R.string.to_all_my_followers;
        if (actionTypeRes == R.string.share_with_team) {
            // A team post cannot go ahead without a team, and any pending media must first pass
            // the upload check for the chosen teams.
            if (project == null) {
                Utility.showMandatoryFieldToast(activityRef.get(), getString(R.string.str_plz_select_team));
                return;
            }
            if (galleryItems.size() > 0 || selectedItems.size() > 0) {
                if (!canUploadToProjects()) {
                    return;
                }
            }
        } else if (actionTypeRes == R.string.to_all_my_followers || actionTypeRes == R.string.to_everyone) {
            if (galleryItems.size() > 0 || selectedItems.size() > 0) {
                if (!canUploadToProjects()) {
                    return;
                }
            }
        } else
            return;

        submitPost();
    }

    void loadPopularHashTags() {
        ArrayList<HashtagModel> hashtagModelArrayList = Cache.hashTagCatList.get("POPULAR");
        // Popular tags are fetched only when none are cached, and the compose selection is cleared
        // first so it cannot point at stale tags.
        if (hashtagModelArrayList == null || hashtagModelArrayList.isEmpty()) {
            Cache.selectedHashTagsForCompose.clear();
            RequestUtility.getHashTagCategories(this, "POPULAR", 0);
        }
    }

    void updateHashTagLayout() {
        // With hashtag creation enabled, the footer shows only the hashtag strip and hides the
        // media buttons.
        if (Engage.canCreateHashTagFromCompose) {
            findViewById(R.id.hashTagLayout).setVisibility(View.VISIBLE);
            Cache.selectedHashTagsForCompose.clear();
            loadPopularHashTags();
        } else {
            findViewById(R.id.hashTagLayout).setVisibility(View.GONE);
        }
    }

    void updateFooterLayout() {
        if (Engage.canCreateHashTagFromCompose) {
            findViewById(R.id.footer_inner_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.hashTagLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.camera_layout).setVisibility(View.GONE);
            findViewById(R.id.gallery_view_layout).setVisibility(View.GONE);
            findViewById(R.id.audio_rec_layout).setVisibility(View.GONE);
            findViewById(R.id.attachment_layout).setVisibility(View.GONE);
            findViewById(R.id.gif_layout).setVisibility(View.GONE);
            loadPopularHashTags();
        } else {
            findViewById(R.id.footer_inner_layout).setVisibility(View.GONE);
            findViewById(R.id.hashTagLayout).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        Log.d("Share", "onDestroy() :: START ::");
        super.onDestroy();
        // Clearing selections and the shared attachment counter on destroy keeps the next compose
        // screen from inheriting this one's counts.
        resetSelections();
        draftText = "";
        Cache.SELECTED_ATTACHMENT_COUNT = 0;

        Log.d("Share", "onDestroy() :: END ::");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("BlogSettingFragment");
            // Back presses are handled innermost first: open shared-note or poll settings, then
            // blog settings, then wiki or post-dialog steps, then the drawer, and last a discard
            // prompt.
            if (findViewById(R.id.blog_setting_container).getVisibility() == View.VISIBLE && findViewById(R.id.blog_setting_container).getTag() != null
                    && findViewById(R.id.blog_setting_container).getTag().equals(getString(R.string.shared_notes))) {
                refreshNoteSharePermission();
                return true;
            } else if (findViewById(R.id.blog_setting_container).getVisibility() == View.VISIBLE && findViewById(R.id.blog_setting_container).getTag() != null) {
                closePollSettings("" + findViewById(R.id.blog_setting_container).getTag());
                return true;
            } else if (fragment instanceof BlogSettingFragment) {
                // Blog settings opened straight from post detail end the whole screen; the result
                // is OK only when no featured image was set.
                if (fromBlogSettings && fromPostDetail) {
                    isActivityPerformed = true;
                    savedState = null;
                    if (!featuredImageSet)
                        setResult(RESULT_OK, new Intent());
                    finish();
                } else {
                    removeBlogSettings((BlogSettingFragment) fragment);
                    return true;
                }
            } else if (!extras.containsKey("subject")) {
                if (awaitingPostDialog) {
                    awaitingPostDialog = false;
                    updateHeaderBar(getString(R.string.str_write_a_post), true);
                    restoreRecentModels();
                    return true;
                } else if (hasTeamSelection && actionType != null && actionType.equals(getString(R.string.create_a_wiki)) && !hasWikiHeader) {
                    setupWikiHeader();
                    return true;
                }
            } else {
                isActivityPerformed = true;
                savedState = null;
                finish();
            }

            if (mMenuDrawer != null) {
                int drawerState = mMenuDrawer.getDrawerState();
                // Drawer states other than 8 and 4 are taken as closed: back then leaves compose,
                // restoring the landing-page selection if the screen was opened from side
                // navigation. In states 8 and 4 back only closes the drawer.
                if (drawerState != 8 && drawerState != 4) {
                    if (getIntent().hasExtra("from_side_navigation")) {
                        int landingPageIndex = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
                        MenuDrawer.setSelectedIndex(landingPageIndex);
                        Utility.setActiveScreenPosition(activityRef.get(), landingPageIndex);
                    }
                    String messageText = messageInput.getText().toString();
                    // Typed text or any attachment asks for confirmation before being discarded;
                    // an empty composer leaves without asking.
                    if (attachments.size() > 0 || messageText.length() > 0) {
                        showDiscardDialog();
                    } else {
                        clearPendingData();
                        savedState = null;
                        clearAndFinish();
                    }
                    return true;
                }
                this.mMenuDrawer.closeMenu();
                return true;
            }

            String messageText = messageInput.getText().toString();
            if (attachments.size() > 0 || messageText.length() > 0) {
                showDiscardDialog();
            } else {
                clearPendingData();
                isActivityPerformed = true;
                savedState = null;
                Cache.selectedHashTagsForCompose.clear();
                finish();
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
