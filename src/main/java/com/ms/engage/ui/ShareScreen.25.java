package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.text.CommonHelpers;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import com.ms.engage.widget.TextAwesome;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements View.OnClickListener, IPushNotifier, IFileUploadListener {
    private static final String TAG = ShareScreen.class.getSimpleName();
    private String actionType;
    private Bundle extras;
    private Intent launchIntent;
    Post currentPost;
    WeakReference<ShareScreen> activityRef;
    ArrayList<EngageUser> selectedUsers;
    private boolean isEditMode;
    Feed currentFeed;
    private String selectedRecipientId;
    private PopupWindow actionPopup;
    public MAToolBar headerBar;
    private MentionMultiAutoCompleteTextView messageInput;
    private boolean isDirectMessage;
    private boolean isProject;
    private boolean isColleague;
    private int screenType;
    Feed feed;
    boolean hasTitle;
    boolean hasMessage;
    private final ArrayList<CustomGalleryItem> attachments = new ArrayList<>();
    private Bundle savedState = null;
    private String postId;
    private boolean hasTeamSelection;
    private boolean isPosting;
    private boolean isDraft;
    private boolean isSharing;
    public boolean isHeaderTeamSelected;
    private boolean fromBlogSettings;
    private boolean hasWikiHeader;
    String draftId2;
    String featuredImagePath;
    private Boolean announceFlag;
    private Boolean featuredImageSet;
    Boolean isNotifyEnabled;
    Boolean isReviewHistoryRequested;
    private Boolean fromPostDetail;
    private Boolean awaitingPostDialog;
    String draftText;
    String iconClassNames;
    int iconColor;
    boolean hasChips;
    private final ArrayList<String> selectedTagIds;

    class PopupMenuClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Each popup row carries its string resource id as the view tag, and that id chooses
            // the action; a row without an Integer tag would throw here.
            if ((Integer) view.getTag() == R.string.save_as_draft_and_close) {
                featuredImageSet = true;
                if (fromBlogSettings) {
                    // Saving as a draft and closing only happens on servers that pass the 13.2
                    // version check; otherwise the popup just closes.
                    if (Utility.isServerVersion13_2(activityRef.get())) {
                        savePostAsDraft(ShareScreen.this);
                        Cache.selectedPostCategory.clear();
                        isActivityPerformed = true;
                        savedState = null;
                        ShareScreen.this.finish();
                    }
                }
            } else if ((Integer) view.getTag() == R.string.delete_draft_close) {
                featuredImageSet = true;
                if (fromBlogSettings)
                {
                    RequestUtility.sendPostDiscardDraftRequest(activityRef.get(), draftId2);
                    clearAndFinish();
                }
            } else if ((Integer) view.getTag() == R.string.send_for_review)
            {
                // A post already in the cached draft list can be sent for review directly;
                // otherwise it must first be saved as a draft with notify enabled.
                if (Cache.draftPost.contains(currentPost))
                {
                    sendReviewRequest();
                } else if (fromBlogSettings)
                {
                    if (Utility.isServerVersion13_2(activityRef.get())) {
                        // The isNotifyEnabled flag guards against saving the draft twice when the
                        // item is tapped again before the save completes.
                        if (!isNotifyEnabled) {
                            isNotifyEnabled = true;
                            savePostAsDraft(ShareScreen.this);
                        }
                    }
                }
            } else if ((Integer) view.getTag() == R.string.review_history)
            {
                // post is already in the cached draft list
                if (Cache.draftPost.contains(currentPost)) {
                    showPostReviewHistory();
                }else if (!isReviewHistoryRequested) {
                    isReviewHistoryRequested = true;
                    isNotifyEnabled = true;
                    savePostAsDraft(ShareScreen.this);
                }
            }
            // The popup is dismissed for every item, including rows with no matching action.
            actionPopup.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the toolbar home/up button is handled here; every other menu item, and any home
        // branch that does not return, falls through to the superclass.
        if (item.getItemId() == android.R.id.home)
        {

            final Fragment fragment = getSupportFragmentManager().findFragmentByTag("BlogSettingFragment");
            // The blog setting container is checked first: when it is visible and tagged as shared
            // notes, up refreshes the note share permission instead of leaving the screen.
            if (findViewById(R.id.blog_setting_container).getVisibility() == View.VISIBLE && findViewById(R.id.blog_setting_container).getTag()!=null && findViewById(R.id.blog_setting_container).getTag().equals(getString(R.string.shared_notes))) {
                refreshNoteSharePermission();
                return true;
            }
            else if (findViewById(R.id.blog_setting_container).getVisibility() == View.VISIBLE && findViewById(R.id.blog_setting_container).getTag()!=null) {
                closePollSettings(findViewById(R.id.blog_setting_container).getTag()+"");
                return true;
            }
            else
                if (fragment != null && fragment instanceof BlogSettingFragment) {

                // The fragment is only removed, keeping the compose screen, unless the screen came
                // both from blog settings and from post detail; in that case the activity
                // finishes.
                if (!fromBlogSettings || !fromPostDetail) {
                    removeBlogSettings((BlogSettingFragment) fragment);
                    return true;
                } else {
                    isActivityPerformed = true;
                    savedState = null;
                    // A result is set only when no featured image action has run from the popup
                    // menu; both popup paths that touch the draft set featuredImageSet to true
                    // first.
                    if (!featuredImageSet)
                        setResult(RESULT_OK, new Intent());
                    finish();
                }
            } else if (!extras.containsKey("subject")) {

                // A pending post dialog is backed out one step: the header returns to the
                // write-a-post title and the earlier models are restored, and the screen stays
                // open.
                if (awaitingPostDialog) {
                    awaitingPostDialog = false;
                    updateHeaderBar(getString(R.string.str_write_a_post), true);
                    restoreRecentModels();
                    return true;
                } else if (actionType != null && actionType.equals(getString(R.string.create_a_wiki)) && hasTeamSelection && !hasWikiHeader) {
                    setupWikiHeader();
                    return true;
                }
                Utility.hideKeyboard(activityRef.get());

                // With a menu drawer present none of the branches below run, and the call falls
                // through to the superclass.
                if (mMenuDrawer == null) {
                    String messageText = messageInput.getText().toString();
                    // A discard check is needed only when something could be lost: an attachment,
                    // non-blank text, or an open draft. Whitespace-only text counts as empty.
                    if (attachments.size() > 0 || !messageText.trim().isEmpty() || isDraft) {

                        if (currentFeed instanceof DirectMessage && actionType != null && actionType.equals(getString(R.string.send_direct_messages))) //DM
                        {
                            // For a direct message, if title, message or chips are missing, the
                            // screen closes without a dialog; pending data is cleared only when
                            // the feed is not a draft feed, so drafts keep their data.
                            if (!hasMessage || !hasTitle || !hasChips) {
                                if (feed != null && !FeedsCache.isDraftFeedID(feed.id)) {
                                    clearPendingData();
                                }
                            } else {
                                showDiscardDialog();
                                return true;
                            }
                            isActivityPerformed = true;
                            savedState = null;
                            finish();
                            return true;
                        } else if (actionType != null && (actionType.equals(getString(R.string.str_write_a_post))
                                || actionType.equals(getString(R.string.create_a_wiki)))) { //Blog / Wiki
                            // Because && binds tighter than ||, this reads as no message, or no
                            // title, or (no chips and header team selected); any of these closes
                            // without a discard dialog.
                            if (!hasMessage || !hasTitle || !hasChips && isHeaderTeamSelected) {
                                isActivityPerformed = true;
                                savedState = null;
                                finish();
                                return true;
                            } else {
                                showDiscardDialog();
                                return true;
                            }
                        }

                        // Action types other than direct message, blog and wiki always ask before
                        // discarding.
                        showDiscardDialog();
                        return true;
                    } else {
                        // Nothing to lose, so pending data and the hashtags chosen for compose are
                        // cleared before finishing.
                        clearPendingData();
                        isActivityPerformed = true;
                        savedState = null;

                        Cache.selectedHashTagsForCompose.clear();
                        finish();
                        return true;
                    }
                }
            } else {
                isActivityPerformed = true;
                savedState = null;
                ShareScreen.this.finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        Log.d("Share", "onPause() :: START ::");
        Utility.hideKeyboard(activityRef.get());
        super.onPause();
        PushService pushService = PushService.getPushService();
        if (pushService != null) {
            // The activity stops receiving push notifications while paused.
            pushService.unRegisterPushNotifier(activityRef.get());
        }
        Log.d("Share", "onPause() :: END ::");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 1000:
                final Fragment fragment = getSupportFragmentManager().findFragmentByTag("BlogSettingFragment");
                if (fragment != null && fragment instanceof BlogSettingFragment)
                    ((BlogSettingFragment) fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onServiceStartCompleted() {

        Log.d("Share", "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        Intent intent = getIntent();
        // The extras are read once, here, after the service has started, because the fields they
        // set (screen type, action type, flags) drive the rest of the setup.
        if (intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                clearAndFinish();
                return;
            }
            isDirectMessage = extras.getBoolean("isDirectMessage");
            isProject = extras.getBoolean("isProject");
            isColleague = extras.getBoolean("isColleague");
            screenType = extras.getInt(getString(R.string.share_value));
            // A FILTER_STRING extra supplies the action type directly; without one, the extras are
            // parsed in full.
            if (extras.containsKey("FILTER_STRING"))
                actionType = extras.getString("FILTER_STRING");
            else
                applyIntentExtras(extras);
            if (actionType != null && !actionType.isEmpty()) {
                handleListFilterActions(actionType);
            }
        }

        Log.d("Share", "onServiceStartCompleted() : END ");
    }

    @Override
    protected void onStart() 
    {
        Log.d("Share", "onStart() :: START ::");
        super.onStart();

        // Screen type 230 consumes the stored launch intent: a camera capture is added as an
        // attachment, and anything else goes through share handling. The intent is cleared
        // afterwards so that a later onStart does not add it again.
        if (screenType == 230) {
            if (launchIntent != null)
            {
                if (launchIntent.hasExtra("captured_item"))
                    addAttachment((CustomGalleryItem) launchIntent.getSerializableExtra("captured_item"));
                else
                    handleShareIntent(launchIntent);
            }
        }
        launchIntent = null;
        Intent intent = getIntent();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(intent.getAction()) && type != null) {
            if (type.equalsIgnoreCase("text/plain")) {
                String msg_body = intent.getStringExtra(Intent.EXTRA_TEXT);
                String msg_subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);

                // A shared subject goes on its own line ahead of the body; with no subject only
                // the body is used, and that may be null.
                String message = (msg_subject != null) ? CommonHelpers.concatThree(msg_subject,"\n", msg_body) : msg_body;

                messageInput.setText(message);
            }
        }
        Log.d("Share", "onStart() :: END ::");
    }

    @Override
    protected void onStop()
    {
        Log.d("Share", "onStop() :: START ::");

        super.onStop();
        Log.d("Share", "onStop() :: END ::");
    }

    public void setProgressUI(Attachment item) {
        Utility.setAttachmentUploadProgressUI(item, (LinearLayout) findViewById(R.id.container_layout), activityRef.get());
    }

    @Override
    public void onUploadFileHandled(Object result, Object callback) {
        Log.d(TAG, "onUploadFileHandled BEGIN ");

        updateAttachmentProgress();

        try {

            // Only featured image uploads are handled here: announceFlag must be set and the
            // callback tag must be "hashtable".
            if (announceFlag) {
                if (findViewById(R.id.pic_progress_bar) != null) {
                    findViewById(R.id.pic_progress_bar).setVisibility(View.GONE);
                }

                String callback2 = (String) callback;
                if (callback2 != null && callback2.equalsIgnoreCase("hashtable")) {
                    Hashtable storageDetails = (Hashtable) result;
                    if (storageDetails != null) {
                        String imageDetails = (String) storageDetails.get("extra_info");
                        if (imageDetails != null && imageDetails.trim().length() > 0) {
                            JSONObject respObj = new JSONObject(imageDetails);
                            JSONArray infoArray = respObj.getJSONArray("info");
                            // Only the first entry of the info array is used; an empty array
                            // throws JSONException, which is logged and ignored.
                            JSONObject finalObj = infoArray.getJSONObject(0);
                            // A storage URL of "error" is treated as a failure. Every failure path
                            // sends message 2 with -217 for both arguments.
                            if (finalObj.getString("storageURL") != null && !finalObj.getString("storageURL").equalsIgnoreCase("error")) {
                                featuredImagePath = finalObj.getString("storageURL");
                                // Servers before 15.2 update the award view with the publish
                                // label; newer ones enable publish inside the blog setting
                                // fragment.
                                if (!Utility.isServerVersion15_2(activityRef.get())) {
                                    setupAwardView(headerBar.getActionBtnTextByTag(R.string.str_publish));
                                } else {
                                    final Fragment fragment = getSupportFragmentManager().findFragmentByTag("BlogSettingFragment");
                                    if (fragment != null)
                                        ((BlogSettingFragment) fragment).enablePublishBtn();
                                }
                            } else {
                                Message msg = mHandler.obtainMessage(2, -217, -217);
                                mHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mHandler.obtainMessage(2, -217, -217);
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = mHandler.obtainMessage(2, -217, -217);
                        mHandler.sendMessage(msg);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("JSONERROR", e.getMessage());
        }

        Log.d(TAG, "onUploadFileHandled END ");
    }

    public void updateProgressUI(String item, int progress) {
        Utility.handleAttachmentUploadProgressUI(item, progress, (LinearLayout) findViewById(R.id.container_layout), activityRef.get());
    }

    public void updatedWikiHeader() {

        ((TextView) findViewById(R.id.wikiTitle)).setText(draftText);
        final TextAwesome textAwesome = (TextAwesome) findViewById(R.id.wikiIcon);
        // The prefix of iconClassNames picks the icon font: "fa " gets the empty font name, "fab"
        // the brand font, and anything else the default init.
        if (iconClassNames.startsWith("fa ")) {
            textAwesome.setFont("");
        } else if (iconClassNames.startsWith("fab")) {
            textAwesome.setFont("fab");
        } else {
            textAwesome.init();
        }

        // A value with a space holds several class names, so it goes through the overload that
        // applies the resource to the view itself.
        if (iconClassNames.contains(" ")) {
            Utility.getStringResourceByName(activityRef.get(), iconClassNames, textAwesome);
        } else {
            textAwesome.setText(Utility.getStringResourceByName(activityRef.get(), iconClassNames));
        }
        // Photo shape 2 gets a circular background and every other value a rounded one. The cast
        // below assumes both drawables load as GradientDrawable.
        textAwesome.setBackgroundResource(Utility.getPhotoShape(activityRef.get()) == 2 ? R.drawable.gray_circle1 : R.drawable.gray_round_couner);
        GradientDrawable bgShape = (GradientDrawable) textAwesome.getBackground();
        bgShape.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        findViewById(R.id.wikiHeader).setVisibility(View.VISIBLE);
    }

}
