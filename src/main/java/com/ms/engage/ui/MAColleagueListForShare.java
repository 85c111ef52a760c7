package com.ms.engage.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.FileCopyListener;
import com.ms.engage.callback.IGotColleaguesListener;
import com.ms.engage.callback.IMsgAckUpdateNotifier;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.runnable.CopyFileRunnable;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAConversationTable;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.StringUtils;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomProgressDialog;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.PinnedHeaderExpandableListAdapter;
import com.ms.engage.widget.PinnedHeaderExpandableListView;
import com.ms.engage.widget.PressEffectHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

/**
 * Registers itself as the push notifier, acknowledgement notifier, colleague-list listener and
 * feed-count listener in callOnStart and callOnResume, and removes those registrations in onPause
 * and onStop; CopyFileRunnable reports back through the FileCopyListener methods.
 */
public class MAColleagueListForShare extends EngageBaseActivity implements View.OnClickListener, IPushNotifier, IMsgAckUpdateNotifier, IGotColleaguesListener, FileCopyListener, IUpdateFeedCountListener {
    private static final String TAG = MAColleagueListForShare.class.getSimpleName();
    /**
     * One inner vector per expandable-list section, kept in step with the header list built in
     * loadColleagueList: allowed teams first when any exist, then coworkers.
     */
    private Vector<Vector<MModel>> groupedItems = new Vector<>();
    private Vector<MModel> projectList;
    private Vector<MModel> colleaguesExceptMe;
    /**
     * Assigned in onCreate before any other setup, because nearly every call passes
     * _instance.get() as its Context or listener.
     */
    protected WeakReference<MAColleagueListForShare> _instance;
    private SelectConversationExpandableListAdapter listAdapter;
    private EditText filterEditText;
    /**
     * Attachments to share: taken from the capturedList extra, filled by FileShareTask, or
     * replaced by the preview screen's result; an empty list after loading makes FileShareTask
     * close the screen.
     */
    private ArrayList<CustomGalleryItem> capturedItems = new ArrayList<>();
    /**
     * Label sent to the preview screen; each item FileShareTask classifies overwrites it, so with
     * several items the last one wins unless mixed kinds force File.
     */
    private String headerName;
    /**
     * The single recipient for external shares; null means nothing is picked, and tapping the
     * picked row again resets it to null.
     */
    private MModel selectedModel;
    /**
     * Recipients for internal forwarding, where several rows may be picked; cacheModified can drop
     * a user from here when creating that user's conversation fails.
     */
    private Vector<MModel> selectedItems = new Vector<>();
    /**
     * Zero means no kind recorded yet, which is why the kind values below start at 1.
     */
    private int firstMediaType = 0;
    private int imageType = 1;
    private int audioType = 2;
    private int fileType = 3;
    /**
     * Set once any multi-share item's kind differs from firstMediaType; video counts as imageType,
     * so images plus videos are not mixed.
     */
    private boolean mixedMediaTypes = false;
    private String sharedText;
    /**
     * True from FileShareTask.onPreExecute until onPostExecute; cacheModified leaves the progress
     * dialog up while it is set.
     */
    private boolean isLoadingFiles = false;
    private boolean isTextShare = false;
    /**
     * onActivityResult compares the result code it receives, not the request code, against this
     * value and capturedRequestCode.
     */
    private int attachmentRequestCode = 2;
    private int capturedRequestCode = 3;
    private PinnedHeaderExpandableListView coworkerList;
    private CustomProgressDialog progressDialog;
    /**
     * True while the colleague request sent from callOnCreate is outstanding;
     * FileShareTask.onPostExecute leaves the progress dialog showing while it is set.
     */
    private boolean isWaitingColleagues = false;
    /**
     * Count of new-conversation requests still outstanding during a forward; the forward itself
     * (restoreRecentModels) runs when it reaches zero in onClick or cacheModified.
     */
    private int pendingSendCount = 0;
    /**
     * Conversation the current send targets; sendMessage and sendPreparedMessage read it to choose
     * between chat and groupchat.
     */
    private MConversation currentConversation;
    private boolean isInternalShare;
    /**
     * Ids of the messages to forward, taken from the msgIds extra; restoreRecentModels later
     * replaces it with the ids it did not send directly.
     */
    private ArrayList<String> selectedMsgIds;
    /**
     * Number of messages in the forward, used only as the analytics label, e.g. 3 gives 3_message.
     */
    private int messageCount = 0;
    /**
     * Id of the conversation the forwarded messages come from; message objects are looked up in it
     * by id.
     */
    private String convId;
    /**
     * Maps each target conversation id to the message objects built for it, which
     * restoreRecentModels hands to CopyFileRunnable.
     */
    Hashtable<String, ArrayList<EngageMMessage>> forwardedMessages = new Hashtable<>();
    /**
     * Reapplies the list filter after every edit with surrounding blanks trimmed, so typing "  ann
     * " filters by "ann"; the other two callbacks are unused.
     */
    public final TextWatcher mTextEditorWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            MAColleagueListForShare.this.refreshColleaguesView(editable.toString().trim());
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }
    };

    /**
     * Resolves shared stream URIs into CustomGalleryItems on a background thread, adding them to
     * the activity's capturedItems and setting headerName; the result string is null on every path
     * and only marks completion.
     */
    private class FileShareTask extends AsyncTask<String, Integer, String> {
        String action;
        Uri uri;
        ArrayList<Uri> uris;
        String mimeType;

        public FileShareTask(ArrayList<Uri> uris, String action, Uri uri, String mimeType) {
            this.action = action;
            this.uri = uri;
            this.uris = uris;
            this.mimeType = mimeType;
        }

        @Override
        protected void onPreExecute() {
            // Setting the flag before the dialog appears stops cacheModified from dismissing the
            // dialog while files are still being read.
            MAColleagueListForShare.this.isLoadingFiles = true;
            MAColleagueListForShare.this.showProgressDialog();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String path;
            String strConcat;
            String fileName;
            CustomGalleryItem galleryItem;
            CustomGalleryItem multiShareItem;
            String itemMimeType;
            String encodedPath;
            String tempFileName;
            // A single share needs both a MIME type and a stream URI; if either is missing,
            // neither branch runs and onPostExecute sees an empty list and closes with an error.
            if ("android.intent.action.SEND".equals(this.action) && this.mimeType != null && this.uri != null) {
                // File URIs carry their path directly; other URIs go through getPath, which reads
                // the _data column and may return null.
                if ("file".equalsIgnoreCase(this.uri.getScheme())) {
                    path = this.uri.getPath();
                } else {
                    path = MAColleagueListForShare.this.getPath(this.uri);
                }
                // Uri.encode returns null for a null path, so a URI with no readable path takes
                // the copy branch, as URIs matched by isGooglePhotosUri and isDownloadsDocument
                // do.
                String strEncode = Uri.encode(path);
                if (MAColleagueListForShare.this.isGooglePhotosUri(this.uri) || MAColleagueListForShare.this.isDownloadsDocument(this.uri) || strEncode == null) {
                    // resolveFileName keeps the URI's last segment if it has an extension, else
                    // builds a timestamp name; savefile copies the stream and returns its path, or
                    // an empty string on failure.
                    String savedFileName = MAColleagueListForShare.this.resolveFileName("" + this.uri, this.mimeType);
                    strConcat = MAColleagueListForShare.this.savefile(this.uri, savedFileName);
                } else {
                    // Decoding reverses the encode above, so the path is used unchanged.
                    strConcat = Uri.decode(strEncode);
                }
                // Images and videos go under the Gallery header, audio under Audio, and everything
                // else under File; a null item ends the task early, leaving the list empty.
                if (this.mimeType.startsWith("image/")) {
                    MAColleagueListForShare.this.headerName = "Gallery";
                    galleryItem = MAColleagueListForShare.this.createGalleryItem(this.uri, "Image", strConcat);
                    if (galleryItem == null) {
                        return null;
                    }
                } else if (this.mimeType.startsWith("video/")) {
                    MAColleagueListForShare.this.headerName = "Gallery";
                    galleryItem = MAColleagueListForShare.this.createGalleryItem(this.uri, "Video", strConcat);
                    if (galleryItem == null) {
                        return null;
                    }
                } else if (this.mimeType.startsWith("audio/")) {
                    MAColleagueListForShare mAColleagueListForShare = MAColleagueListForShare.this;
                    mAColleagueListForShare.headerName = "Audio";
                    galleryItem = mAColleagueListForShare.createGalleryItem(this.uri, mAColleagueListForShare.headerName, strConcat);
                    if (galleryItem == null) {
                        return null;
                    }
                } else {
                    MAColleagueListForShare mAColleagueListForShare2 = MAColleagueListForShare.this;
                    mAColleagueListForShare2.headerName = "File";
                    galleryItem = mAColleagueListForShare2.createGalleryItem(this.uri, mAColleagueListForShare2.headerName, strConcat);
                    if (galleryItem == null) {
                        return null;
                    }
                }
                MAColleagueListForShare.this.capturedItems.add(galleryItem);
            } else if ("android.intent.action.SEND_MULTIPLE".equals(this.action) && this.mimeType != null && this.uris != null) {
                // Each URI gets its own MIME type, so mixed selections can be detected; an item
                // that yields null is skipped rather than ending the task.
                for (int i = 0; i < this.uris.size(); i++) {
                    int mediaType;
                    if ("file".equalsIgnoreCase(this.uris.get(i).getScheme())) {
                        // The resolver's type is preferred; when it is null or empty the type is
                        // guessed from the path's extension through getMimeType(String).
                        itemMimeType = MAColleagueListForShare.this._instance.get().getContentResolver().getType(this.uris.get(i));
                        if (itemMimeType == null || itemMimeType.length() == 0) {
                            itemMimeType = MAColleagueListForShare.this.getMimeType(Uri.encode(this.uris.get(i).getPath()));
                        }
                        encodedPath = Uri.encode(this.uris.get(i).getPath());
                    } else {
                        itemMimeType = MAColleagueListForShare.this._instance.get().getContentResolver().getType(this.uris.get(i));
                        if (itemMimeType == null || itemMimeType.length() == 0) {
                            itemMimeType = MAColleagueListForShare.this.getMimeType(Uri.encode(this.uris.get(i).getPath()));
                        }
                        encodedPath = Uri.encode(MAColleagueListForShare.this.getPath(this.uris.get(i)));
                    }
                    // Same rule as the single-item case: URIs without a readable path, or matching
                    // isGooglePhotosUri or isDownloadsDocument, are copied into the temp folder
                    // first.
                    if (MAColleagueListForShare.this.isGooglePhotosUri(this.uris.get(i)) || MAColleagueListForShare.this.isDownloadsDocument(this.uris.get(i)) || encodedPath == null) {
                        tempFileName = MAColleagueListForShare.this.resolveFileName("" + this.uris.get(i), itemMimeType);
                        fileName = MAColleagueListForShare.this.savefile(this.uris.get(i), tempFileName);
                    } else {
                        fileName = Uri.decode(encodedPath);
                    }
                    if (itemMimeType != null && itemMimeType.startsWith("image/")) {
                        MAColleagueListForShare.this.headerName = "Gallery";
                        mediaType = MAColleagueListForShare.this.imageType;
                        multiShareItem = MAColleagueListForShare.this.createGalleryItem(this.uris.get(i), "Image", fileName);
                        if (multiShareItem != null) {
                            MAColleagueListForShare.this.capturedItems.add(multiShareItem);
                        }
                    } else if (itemMimeType != null && itemMimeType.startsWith("video/")) {
                        MAColleagueListForShare.this.headerName = "Gallery";
                        mediaType = MAColleagueListForShare.this.imageType;
                        multiShareItem = MAColleagueListForShare.this.createGalleryItem(this.uris.get(i), "Video", fileName);
                        if (multiShareItem != null) {
                            MAColleagueListForShare.this.capturedItems.add(multiShareItem);
                        }
                    } else if (itemMimeType != null && itemMimeType.startsWith("audio/")) {
                        MAColleagueListForShare.this.headerName = "Audio";
                        mediaType = MAColleagueListForShare.this.audioType;
                        multiShareItem = MAColleagueListForShare.this.createGalleryItem(this.uris.get(i), "Audio", fileName);
                        if (multiShareItem != null) {
                            MAColleagueListForShare.this.capturedItems.add(multiShareItem);
                        }
                    } else {
                        MAColleagueListForShare.this.headerName = "File";
                        mediaType = MAColleagueListForShare.this.fileType;
                        multiShareItem = MAColleagueListForShare.this.createGalleryItem(this.uris.get(i), "File", fileName);
                        if (multiShareItem != null) {
                            MAColleagueListForShare.this.capturedItems.add(multiShareItem);
                        }
                    }
                    // Example: image, image, audio sets firstMediaType to imageType (1) on the
                    // first item, and the audio item's audioType (2) then sets mixedMediaTypes.
                    if (MAColleagueListForShare.this.firstMediaType == 0) {
                        MAColleagueListForShare.this.firstMediaType = mediaType;
                    }
                    if (mediaType != MAColleagueListForShare.this.firstMediaType && !MAColleagueListForShare.this.mixedMediaTypes) {
                        MAColleagueListForShare.this.mixedMediaTypes = true;
                    }
                }
                // Mixed media kinds are all shared as plain files
                if (MAColleagueListForShare.this.mixedMediaTypes) {
                    // Only the item labels change; paths and file details are kept.
                    int size = MAColleagueListForShare.this.capturedItems.size();
                    for (int i = 0; i < size; i++) {
                        CustomGalleryItem customGalleryItem = MAColleagueListForShare.this.capturedItems.get(i);
                        customGalleryItem.mimeType = "File";
                        MAColleagueListForShare.this.capturedItems.set(i, customGalleryItem);
                        MAColleagueListForShare.this.headerName = "File";
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // While the colleague request is still pending the dialog stays up.
            if (MAColleagueListForShare.this.progressDialog != null && !MAColleagueListForShare.this.isWaitingColleagues) {
                MAColleagueListForShare.this.progressDialog.dismiss();
            }
            MAColleagueListForShare.this.isLoadingFiles = false;
            // An empty list means no item could be read, so the user sees an error and the screen
            // closes instead of offering an empty share.
            if (MAColleagueListForShare.this.capturedItems != null && MAColleagueListForShare.this.capturedItems.size() == 0) {
                Utility.showHeaderToast(MAColleagueListForShare.this._instance.get(), MAColleagueListForShare.this.getString(R.string.EXP_MALFORMED_URL), Toast.LENGTH_LONG);
                MAColleagueListForShare.this.handleBackKey();
                return;
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Rebuilds both sections from the caches and replaces the list adapter. useProjects chooses
     * MATeamsCache.projects over teamsList unless EngageApp.getAppType() returns 6; callOnCreate
     * passes false and handleUI passes true once the colleague reply arrives.
     */
    private void loadColleagueList(boolean useProjects) {
        this.groupedItems.clear();
        this.colleaguesExceptMe = new Vector<>();
        this.projectList = new Vector<>();
        // The current user is left out so nobody can pick themselves, and the coworkers are sorted
        // by name.
        MModelVector<EngageUser> usersExceptMe = MAColleaguesCache.getInstance().getUsersExceptMeFromList(MAColleaguesCache.getInstance().colleaguesList);
        Cache.sortColleaguesByName(usersExceptMe);
        this.colleaguesExceptMe.addAll(usersExceptMe);
        MModelVector vector;
        if (EngageApp.getAppType() != 6 && useProjects) {
            vector = MATeamsCache.getInstance().projects;
            try {
                // The sort runs on the shared cache vector itself; a failing comparison is only
                // logged.
                Collections.sort(vector, MATeamsCache.getInstance().new TeamNameComparer());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            vector = MATeamsCache.getInstance().teamsList;
            try {
                Collections.sort(vector, MATeamsCache.getInstance().new TeamNameComparer());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.projectList.addAll(vector);
        ArrayList<String> groupHeaders = new ArrayList<>();
        // Starts as a copy of every team and drops those the user may not message. Domain admins
        // keep all of them; otherwise a team stays only if its imPermission is ANY_USER, or it is
        // ONLY_ADMIN_GROUP_CREATOR and the user created the team or is its team admin.
        Vector allowedTeams = new Vector(this.projectList);
        for (int i = 0; i < this.projectList.size(); i++) {
            Project project = (Project) this.projectList.get(i);
            String creatorID = project.creatorID;
            boolean isCreator = creatorID != null && creatorID.equals(Utility.getFelixID(this._instance.get()));
            if (!Utility.isDomainAdmin(this._instance.get()) && !project.imPermission.equalsIgnoreCase(Constants.ANY_USER) && (!project.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR) || (!isCreator && !project.isTeamAdmin))) {
                allowedTeams.remove(project);
            }
        }
        // Empty sections are left out and headers are appended with their vectors, so group index
        // 0 is coworkers when no team is allowed.
        if (allowedTeams.size() > 0) {
            groupHeaders.add(getString(R.string.str_header_teams).toUpperCase());
            this.groupedItems.add(allowedTeams);
        }
        Vector<MModel> colleagues = this.colleaguesExceptMe;
        if (colleagues != null && colleagues.size() > 0) {
            groupHeaders.add(getString(R.string.str_coworkers).toUpperCase());
            this.groupedItems.add(this.colleaguesExceptMe);
        }
        // With no sections the method returns before the adapter, click listener and filter
        // watcher are set up.
        if (groupHeaders.size() == 0) {
            return;
        }
        SelectConversationExpandableListAdapter selectConversationExpandableListAdapter = new SelectConversationExpandableListAdapter(this._instance.get(), getApplicationContext(), R.layout.ma_contact_item_layout, this.groupedItems, groupHeaders, "conversationTab");
        this.listAdapter = selectConversationExpandableListAdapter;
        // The pinned-header wrapper is what the view gets; the inner adapter keeps a reference to
        // the view through setExpandableList.
        this.coworkerList.setAdapter(new PinnedHeaderExpandableListAdapter(selectConversationExpandableListAdapter));
        this.listAdapter.setExpandableList(this.coworkerList);
        // Every section starts expanded so all recipients are visible without tapping headers.
        for (int i = 0; i < this.listAdapter.getGroupCount(); i++) {
            this.coworkerList.expandGroup(i);
        }
        // Internal forwarding toggles each tapped row in and out of selectedItems and the matching
        // Cache map, allowing many recipients. External sharing keeps one recipient: picking a
        // user clears team picks and the reverse, and tapping the picked row again clears it.
        // Users are keyed by emailId and teams by id.
        this.coworkerList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                EngageUser engageUser;
                MModel child = MAColleagueListForShare.this.listAdapter.getChild(groupPosition, childPosition);
                if (child != null) {
                    if (MAColleagueListForShare.this.isInternalShare) {
                        if (child.objectType == 0) {
                            engageUser = (EngageUser) child;
                            if (Cache.selectedComposeUsers.get(engageUser.emailId) == null) {
                                MAColleagueListForShare.this.selectedItems.add(child);
                                Cache.selectedComposeUsers.put(engageUser.emailId, engageUser.name);
                            } else {
                                MAColleagueListForShare.this.selectedItems.remove(child);
                                Cache.selectedComposeUsers.remove(engageUser.emailId);
                            }
                        } else if (child.objectType == 1) {
                            Project project = (Project) child;
                            if (Cache.selectedProjects.get(project.id) == null) {
                                Cache.selectedProjects.put(project.id, project.name);
                                MAColleagueListForShare.this.selectedItems.add(child);
                            } else {
                                MAColleagueListForShare.this.selectedItems.remove(child);
                                Cache.selectedProjects.remove(project.id);
                            }
                        }
                    } else if (child.objectType == 0) {
                        Cache.selectedProjects.clear();
                        engageUser = (EngageUser) child;
                        if (Cache.selectedComposeUsers.get(engageUser.emailId) == null) {
                            MAColleagueListForShare.this.selectedModel = child;
                            Cache.selectedComposeUsers.clear();
                            Cache.selectedComposeUsers.put(engageUser.emailId, engageUser.name);
                        } else {
                            Cache.selectedComposeUsers.clear();
                            MAColleagueListForShare.this.selectedModel = null;
                        }
                    } else if (child.objectType == 1) {
                        Cache.selectedComposeUsers.clear();
                        Project project = (Project) child;
                        if (Cache.selectedProjects.get(project.id) == null) {
                            Cache.selectedProjects.clear();
                            Cache.selectedProjects.put(project.id, project.name);
                            MAColleagueListForShare.this.selectedModel = child;
                        } else {
                            Cache.selectedProjects.clear();
                            MAColleagueListForShare.this.selectedModel = null;
                        }
                    }
                    // Redraws the rows so their selected state matches the Cache maps.
                    MAColleagueListForShare.this.listAdapter.notifyDataSetChanged();
                }
                // Returning true consumes the click so the list does not also toggle the section.
                return true;
            }
        });
        // The field is cleared before the watcher is attached, so the reset does not start a
        // filter pass.
        this.filterEditText.setText("");
        this.filterEditText.addTextChangedListener(this.mTextEditorWatcher);
        // The search box starts without a cursor and without focus;
        // updateFilterCursorVisibility(true) makes it editable again.
        updateFilterCursorVisibility(false);
        this.filterEditText.setOnTouchListener(new ColleagueSearchTouchListener(this));
    }

    /**
     * Builds the screen and starts loading; it runs from onCreate or from onServiceStartCompleted.
     * The Cache selection maps are shared, so they are cleared first to drop choices left by an
     * earlier screen.
     */
    protected void callOnCreate() {
        setContentView(R.layout.colleague_list_for_link_share);
        Cache.selectedComposeUsers.clear();
        Cache.selectedProjects.clear();
        Utility.setAutoDestrucationFlag(this._instance.get());
        this.coworkerList = (PinnedHeaderExpandableListView) findViewById(R.id.coworker_list);
        this.coworkerList.setVisibility(View.VISIBLE);
        EditText editText = (EditText) findViewById(R.id.filter_edit_text);
        this.filterEditText = editText;
        editText.setHint(getString(R.string.str_search));
        // Leading spaces leave room for the search icon drawn over the first character
        StringBuilder hintBuilder = new StringBuilder("   ");
        String hintText = hintBuilder.append(this.filterEditText.getHint()).toString();
        Spannable spannable = new SpannableString(hintText);
        // The icon is a square 1.25 times the text size, e.g. 40 px text gives a 50 px icon; the
        // span replaces the first of the three leading spaces.
        Drawable searchIcon = getResources().getDrawable(R.drawable.search_icon);
        double textSize = this.filterEditText.getTextSize();
        int iconSize = (int) (textSize * 1.25);
        searchIcon.setBounds(0, 0, iconSize, iconSize);
        spannable.setSpan(new ImageSpan(searchIcon), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.filterEditText.setHint(spannable);
        Utility.setEmojiFilter(this.filterEditText);
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // Launch sources are checked in a fixed order: a ready capturedList extra, then internal
        // forwarding, then a plain-text SEND, then a stream SEND, then SEND_MULTIPLE; a text SEND
        // without EXTRA_TEXT falls back to reading its stream.
        if (intent.getSerializableExtra("capturedList") != null) {
            this.capturedItems = (ArrayList) getIntent().getSerializableExtra("capturedList");
        } else if (intent.getBooleanExtra("isInternalShare", false)) {
            this.isInternalShare = true;
            this.selectedMsgIds = intent.getStringArrayListExtra("msgIds");
            this.convId = intent.getStringExtra("convId");
        } else if ("android.intent.action.SEND".equals(action) && "text/plain".equalsIgnoreCase(type)) {
            this.sharedText = intent.getStringExtra("android.intent.extra.TEXT");
            if (this.sharedText != null) {
                this.isTextShare = true;
            } else {
                new FileShareTask(null, action, (Uri) intent.getParcelableExtra("android.intent.extra.STREAM"), type).execute(new String[0]);
            }
        } else if ("android.intent.action.SEND".equals(action) && type != null) {
            new FileShareTask(null, action, (Uri) intent.getParcelableExtra("android.intent.extra.STREAM"), type).execute(new String[0]);
        } else if ("android.intent.action.SEND_MULTIPLE".equals(action) && type != null) {
            ArrayList parcelableArrayListExtra = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
            if (parcelableArrayListExtra != null) {
                // More than ten streams are refused and the screen closes; exactly ten are
                // accepted, and a missing list does nothing.
                if (parcelableArrayListExtra.size() > 10) {
                    Utility.showHeaderToast(this._instance.get(), getString(R.string.str_cannot_share_media_file), Toast.LENGTH_LONG);
                    handleBackKey();
                } else {
                    new FileShareTask(parcelableArrayListExtra, action, null, type).execute(new String[0]);
                }
            }
        }
        // When Cache.colleaguesRequestResponse is 1 or 2 the cached list is shown at once, built
        // from teamsList; otherwise a colleague request is sent and the list is built from
        // projects when handleUI receives the reply.
        int colleaguesResponse = Cache.colleaguesRequestResponse;
        if (colleaguesResponse == 1 || colleaguesResponse == 2) {
            loadColleagueList(false);
        } else {
            showProgressDialog();
            this.isWaitingColleagues = true;
            RequestUtility.sendOCColleaguesTeamsRequest(this._instance.get(), getApplicationContext(), getIHttpTransactionListener(), 0);
        }
        // The title and action tag depend on the share kind: text shares get Share, forwarding
        // gets Send, and attachment shares get Next; onClick branches on this tag.
        String title = this.isTextShare ? getString(R.string.share_with) : this.isInternalShare ? getString(R.string.str_forward_to) : getString(R.string.share_with);
        updateHeader(title, this.isTextShare ? R.string.str_share : this.isInternalShare ? R.string.str_send : R.string.str_next, this.isTextShare ? getString(R.string.str_share) : this.isInternalShare ? getString(R.string.str_send) : getString(R.string.str_next));
    }

    @Override
    public void onClick(View view) {
        boolean canShare;
        String selectMessage;
        int id = view.getId();
        // The logo and back controls all leave the screen the same way, hiding the keyboard first.
        if (id == R.id.activity_title_logo || id == R.id.app_header_logo || id == R.id.header_back_btn) {
            Utility.hideKeyboard(this._instance.get());
            handleBackKey();
        } else if (id == R.id.drawer_txt) {
            // Reset to 0 before any send; sendChatMessage allows keyword animations only while
            // messageSettings is 0.
            Cache.messageSettings = 0;
            int viewTag = Utility.getViewTag(view);
            SQLiteDatabase sQLiteDatabase = null;
            // Next needs a selected recipient and a non-empty attachment list. An empty list
            // closes the screen; with no recipient the user is asked to choose one, with singular
            // or plural wording depending on the number of items.
            if (viewTag == R.string.str_next) {
                if (this.selectedModel != null) {
                    ArrayList<CustomGalleryItem> arrayList = this.capturedItems;
                    if (arrayList != null && arrayList.size() != 0) {
                        Intent intentAttachmentPreviewIntent = attachmentPreviewIntent();
                        intentAttachmentPreviewIntent.putExtra("headerName", this.headerName);
                        intentAttachmentPreviewIntent.putExtra("captured_list", this.capturedItems);
                        intentAttachmentPreviewIntent.putExtra("fromShare", true);
                        intentAttachmentPreviewIntent.putExtra("fromGallery", true);
                        MModel selected = this.selectedModel;
                        // A user target passes the user's id, conversation id and name, and marks
                        // the chat as one-to-one for the preview screen.
                        if (selected.objectType == 0) {
                            EngageUser engageUser = (EngageUser) selected;
                            if (engageUser != null) {
                                intentAttachmentPreviewIntent.putExtra("colleague_felix_id", engageUser.id);
                                intentAttachmentPreviewIntent.putExtra("convId", engageUser.conversationId);
                                intentAttachmentPreviewIntent.putExtra("userName", engageUser.name);
                                intentAttachmentPreviewIntent.putExtra("isGroup", false);
                            }
                            this.isActivityPerformed = true;
                            startActivityForResult(intentAttachmentPreviewIntent, this.attachmentRequestCode);
                            return;
                        }
                        // For a team the permission is checked before the preview opens. If the
                        // team carries an imPermission value it is checked directly; otherwise the
                        // conversation is looked up in the cache and then the database and checked
                        // instead. A conversation found nowhere is allowed.
                        if (selected.objectType == 1) {
                            Project project = (Project) this.selectedModel;
                            project.isGroup = true;
                            if (project.imPermission.length() != 0) {
                                String creatorID = project.creatorID;
                                boolean isCreator = creatorID != null && creatorID.equals(Utility.getFelixID(this._instance.get()));
                                canShare = Utility.isDomainAdmin(this._instance.get()) || project.imPermission.equalsIgnoreCase(Constants.ANY_USER) || (project.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR) && (isCreator || project.isTeamAdmin));
                            } else {
                                this.currentConversation = MAConversationCache.getInstance().getConversationFromMaster(project.id);
                                if (this.currentConversation == null) {
                                    try {
                                        // The database is opened only for this lookup and closed
                                        // in finally, even when loading throws.
                                        sQLiteDatabase = new DBManager(this._instance.get()).getReadableDatabase();
                                        this.currentConversation = MAConversationTable.loadToCacheConversation(sQLiteDatabase, this._instance.get(), project.id);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        if (sQLiteDatabase != null) {
                                            sQLiteDatabase.close();
                                        }
                                    }
                                }
                                MConversation conversation = this.currentConversation;
                                if (conversation == null) {
                                    canShare = true;
                                } else {
                                    String creatorID = conversation.creatorID;
                                    boolean isCreator = creatorID != null && creatorID.equals(Utility.getFelixID(this._instance.get()));
                                    canShare = Utility.isDomainAdmin(this._instance.get()) || this.currentConversation.imPermission.equalsIgnoreCase(Constants.ANY_USER) || (this.currentConversation.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR) && (isCreator || this.currentConversation.isTeamAdmin));
                                }
                            }
                            // The refusal text names domain admins and group admins for
                            // ONLY_ADMIN_GROUP_CREATOR, and domain admins alone otherwise.
                            if (!canShare) {
                                if (project.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR)) {
                                    MAToast.makeText(this._instance.get(), String.format(getString(R.string.str_IM_settings_tooltip__share), getString(R.string.str_domain_admin_group_admin)), Toast.LENGTH_LONG);
                                } else {
                                    MAToast.makeText(this._instance.get(), String.format(getString(R.string.str_IM_settings_tooltip__share), getString(R.string.str_domain_admin)), Toast.LENGTH_LONG);
                                }
                                return;
                            }
                            intentAttachmentPreviewIntent.putExtra("convId", project.id);
                            intentAttachmentPreviewIntent.putExtra("userName", project.name);
                            intentAttachmentPreviewIntent.putExtra("isGroup", true);
                            this.isActivityPerformed = true;
                            startActivityForResult(intentAttachmentPreviewIntent, this.attachmentRequestCode);
                            return;
                        }
                        // Object types other than users and teams do nothing.
                        return;
                    }
                    handleBackKey();
                    return;
                }
                Context context = this._instance.get();
                if (this.capturedItems.size() == 1) {
                    selectMessage = getString(R.string.str_select_colleague_share_attachment);
                } else {
                    selectMessage = getString(R.string.str_select_colleague_share_attachments);
                }
                Utility.showHeaderToast(context, selectMessage, Toast.LENGTH_LONG);
            } else if (viewTag == R.string.str_share) {
                boolean isNetworkAvailable = Utility.isNetworkAvailable(getApplicationContext());
                // Without a network the user is told through mHandler and nothing is sent;
                // airplane mode gets its own message.
                if (Utility.isAirplaneMode(getApplicationContext()) && !isNetworkAvailable) {
                    this.mHandler.sendMessage(this.mHandler.obtainMessage(-1, -162, 1, getString(R.string.in_airplane_mode) + " " + getString(R.string.app_name)));
                    return;
                }
                if (!isNetworkAvailable) {
                    this.mHandler.sendMessage(this.mHandler.obtainMessage(2, -168, -168));
                    return;
                }
                MModel selected = this.selectedModel;
                // With no recipient the tap is ignored; the select prompt near the end of this
                // branch appears only for recipients that are neither users nor teams.
                if (selected == null) {
                    return;
                }
                if (selected.objectType == 0) {
                    EngageUser engageUser = (EngageUser) this.selectedModel;
                    String conversationId = engageUser.conversationId;
                    // A user with a known conversation id gets a local conversation, reused from
                    // the cache or created, and the text is sent at once. Without an id a
                    // new-conversation request goes out, and cacheModified sends the text when the
                    // reply carries the conversation.
                    if (conversationId != null) {
                        showProgressDialog();
                        this.currentConversation = MAConversationCache.getInstance().getConversationFromMaster(conversationId);
                        if (this.currentConversation == null) {
                            this.currentConversation = MAConversationCache.getInstance().addChat(conversationId, new String[]{engageUser.id, Engage.felixId}, getApplicationContext(), true, true, engageUser.name);
                            this.currentConversation.isGroup = false;
                        }
                        sendChatMessage(this.sharedText, conversationId, false, this.currentConversation, false);
                        return;
                    }
                    showProgressDialog();
                    RequestUtility.startOCNewConversationRequest(this._instance.get(), this._instance.get(), engageUser.id, "", "", "", 1, "", "", "", getIHttpTransactionListener());
                } else if (this.selectedModel.objectType == 1) {
                    Project project = (Project) this.selectedModel;
                    String projectId = project.id;
                    if (project.imPermission.length() != 0) {
                        // A team that carries its own permission value is used directly as the
                        // target conversation.
                        this.currentConversation = project;
                        String creatorID = project.creatorID;
                        boolean isCreator = creatorID != null && creatorID.equals(Utility.getFelixID(this._instance.get()));
                        canShare = Utility.isDomainAdmin(this._instance.get()) || project.imPermission.equalsIgnoreCase(Constants.ANY_USER) || (project.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR) && (isCreator || this.currentConversation.isTeamAdmin));
                    } else {
                        this.currentConversation = MAConversationCache.getInstance().getConversationFromMaster(projectId);
                        if (this.currentConversation == null) {
                            try {
                                sQLiteDatabase = new DBManager(this._instance.get()).getReadableDatabase();
                                this.currentConversation = MAConversationTable.loadToCacheConversation(sQLiteDatabase, this._instance.get(), project.id);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (sQLiteDatabase != null) {
                                    sQLiteDatabase.close();
                                }
                            }
                        }
                        MConversation conversation = this.currentConversation;
                        // A team with no stored conversation becomes the conversation itself: it
                        // is marked as a group, added to the cache, and allowed.
                        if (conversation == null) {
                            this.currentConversation = (MConversation) this.selectedModel;
                            this.currentConversation.isGroup = true;
                            MAConversationCache.getInstance().addConversation(this.currentConversation, this._instance.get(), false);
                            canShare = true;
                        } else {
                            String creatorID = conversation.creatorID;
                            boolean isCreator = creatorID != null && creatorID.equals(Utility.getFelixID(this._instance.get()));
                            canShare = Utility.isDomainAdmin(this._instance.get()) || this.currentConversation.imPermission.equalsIgnoreCase(Constants.ANY_USER) || (this.currentConversation.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR) && (isCreator || this.currentConversation.isTeamAdmin));
                        }
                    }
                    if (canShare) {
                        showProgressDialog();
                        sendChatMessage(this.sharedText, projectId, true, this.currentConversation, false);
                        return;
                    }
                    if (project.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR)) {
                        MAToast.makeText(this._instance.get(), String.format(getString(R.string.str_IM_settings_tooltip__share), getString(R.string.str_domain_admin_group_admin)), Toast.LENGTH_LONG);
                    } else {
                        MAToast.makeText(this._instance.get(), String.format(getString(R.string.str_IM_settings_tooltip__share), getString(R.string.str_domain_admin)), Toast.LENGTH_LONG);
                    }
                } else {
                    Utility.showHeaderToast(this._instance.get(), getString(R.string.str_select_colleague_share_link), Toast.LENGTH_LONG);
                }
            } else if (viewTag == R.string.str_send) {
                // Forwarding prepares each user recipient: a missing local conversation is created
                // from the known id, and a missing id triggers a server request counted in
                // pendingSendCount. Teams need no preparation. The forward starts now only if
                // nothing is pending; otherwise cacheModified starts it when the count reaches
                // zero.
                if (this.selectedItems.size() != 0) {
                    for (int i = 0; i < this.selectedItems.size(); i++) {
                        if (this.selectedItems.get(i).objectType == 0) {
                            EngageUser engageUser = (EngageUser) this.selectedItems.get(i);
                            if (engageUser.conversationId != null) {
                                if (MAConversationCache.getInstance().getConversationFromMaster(engageUser.conversationId) == null) {
                                    this.currentConversation = MAConversationCache.getInstance().addChat(engageUser.conversationId, new String[]{engageUser.id, Engage.felixId}, getApplicationContext(), true, true, engageUser.name);
                                    this.currentConversation.isGroup = false;
                                }
                            } else {
                                Log.e(TAG, "Conversation does not exist");
                                showProgressDialog();
                                RequestUtility.startOCNewConversationRequest(this._instance.get(), this._instance.get(), engageUser.id, "", "", "", 1, "", "", "", getIHttpTransactionListener());
                                this.pendingSendCount++;
                            }
                        }
                    }
                    if (this.pendingSendCount == 0) {
                        restoreRecentModels();
                    }
                    return;
                }
                Utility.showHeaderToast(this._instance.get(), getString(R.string.str_select_colleague_share_message), Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Copies a content stream into the temp folder configured in sdcard_temp_folder_path under
     * fileName and returns the absolute path; every failure returns an empty string, which
     * createGalleryItem turns into a null item.
     */
    public String savefile(Uri uri, String fileName) {
        try {
            File file = new File(getResources().getString(R.string.sdcard_temp_folder_path), fileName);
            File parentDir = file.getParentFile();
            if (parentDir == null || !parentDir.getCanonicalFile().equals(file.getCanonicalFile().getParentFile())) {
                return "";
            }
            // mkdirs on the file path creates the folder chain plus a directory with the file's
            // own name, and the delete that follows removes that directory or any older file,
            // leaving the parent folders ready for the output stream.
            if (!file.exists()) {
                file.mkdirs();
            }
            if (file.exists()) {
                file.delete();
            }
            try (InputStream inputStreamOpenInputStream = getContentResolver().openInputStream(uri)) {
                int iAvailable = inputStreamOpenInputStream.available();
                try (FileOutputStream fileOutputStream = new FileOutputStream(file, false)) {
                    // A fixed buffer: available() may report 0, or the whole size of a large file
                    byte[] buffer = new byte[8192];
                    while (true) {
                        // Copies until read reports end of stream, then flushes and returns the
                        // path; an exception part way through is caught below and returns an empty
                        // string.
                        int bytesRead = inputStreamOpenInputStream.read(buffer);
                        if (bytesRead != -1) {
                            fileOutputStream.write(buffer, 0, bytesRead);
                        } else {
                            fileOutputStream.flush();
                            fileOutputStream.close();
                            inputStreamOpenInputStream.close();
                            return file.getAbsolutePath();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Builds the item from the local copy of a shared stream; a null or empty path returns null.
     * The id is the File hash, so the same path always gives the same id, and updatedAt ends up as
     * the file's modification time. type receives the lowercase extension returned by
     * getMimeType(Uri); any exception yields null.
     */
    private CustomGalleryItem createGalleryItem(Uri uri, String itemType, String filePath) {
        try {
            CustomGalleryItem customGalleryItem = new CustomGalleryItem();
            String mimeType = getMimeType(uri);
            customGalleryItem.id = "" + System.currentTimeMillis();
            if (filePath != null && filePath.length() != 0) {
                customGalleryItem.sdcardPath = Uri.decode(filePath);
                File file = new File(customGalleryItem.sdcardPath);
                customGalleryItem.mimeType = itemType;
                customGalleryItem.id = String.valueOf(file.hashCode());
                customGalleryItem.updatedAt = System.currentTimeMillis();
                customGalleryItem.fileName = file.getName();
                customGalleryItem.type = mimeType;
                customGalleryItem.isSeleted = false;
                customGalleryItem.fileSize = "" + file.length();
                customGalleryItem.updatedAt = file.lastModified();
                if (itemType.equals("Audio")) {
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    mediaMetadataRetriever.setDataSource(customGalleryItem.sdcardPath);
                    // The extracted value is read as milliseconds and shown as minutes and
                    // seconds, e.g. 125000 becomes 125 seconds and then 02:05.
                    String strExtractMetadata = mediaMetadataRetriever.extractMetadata(9);
                    if (strExtractMetadata != null && strExtractMetadata.length() != 0) {
                        long jConvert = TimeUnit.SECONDS.convert(Long.parseLong(strExtractMetadata), TimeUnit.MILLISECONDS);
                        customGalleryItem.duration = String.format("%02d:%02d", Long.valueOf(jConvert / 60), Long.valueOf(jConvert % 60));
                    }
                }
                return customGalleryItem;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a fresh outgoing copy of a forwarded attachment for one target: a time-based id, the
     * current user as sender, the same text and type, and an MFile that reuses the source URLs,
     * preview and local paths.
     */
    private EngageMMessage createAttachmentMessage(EngageMMessage engageMMessage, MConversation mConversation) {
        Log.d(TAG, "sendAttachment(msgTobeSend) BEGIN");
        long jCurrentTimeMillis = System.currentTimeMillis();
        EngageMMessage attachmentMessage = new EngageMMessage(Engage.felixId, "" + jCurrentTimeMillis, engageMMessage.toString().getBytes(), engageMMessage.type, (byte) 1, Long.parseLong("" + jCurrentTimeMillis), Engage.myFullName);
        attachmentMessage.messageAckType = Cache.messageSettings;
        MFile mFile = engageMMessage.mfile;
        MFile attachmentFile = new MFile(new StringBuilder("").append(System.currentTimeMillis()).toString(), mFile.name, "", mFile.documentUrl, mFile.docPreviewUrl, new StringBuilder("").append(engageMMessage.mfile.updatedAt).toString(), engageMMessage.mfile.size, "", new StringBuilder("").append(engageMMessage.sender).toString(), "", "", "", engageMMessage.fromUserName, "", "0", "", "", "N", "N", "N", "", "");
        MFile sourceFile = engageMMessage.mfile;
        attachmentFile.previewImage = sourceFile.previewImage;
        attachmentFile.localStorageDownloadedPath = sourceFile.localStorageDownloadedPath;
        attachmentFile.localStorageViewPath = sourceFile.localStorageViewPath;
        attachmentFile.contentType = sourceFile.contentType;
        attachmentFile.localStorageViewPath = sourceFile.documentUrl;
        attachmentFile.mLink = sourceFile.mLink;
        attachmentFile.contentType = sourceFile.contentType;
        int bubbleType = engageMMessage.bubbleUIFileType;
        // Source bubble types are folded in pairs, 9 or 10 to 9, 15 or 16 to 16, and 17 or 18 to
        // 18; any other type becomes 14.
        if (bubbleType == 9 || bubbleType == 10) {
            attachmentMessage.bubbleUIFileType = 9;
        } else if (bubbleType == 16 || bubbleType == 15) {
            attachmentMessage.bubbleUIFileType = 16;
        } else if (bubbleType == 18 || bubbleType == 17) {
            attachmentMessage.bubbleUIFileType = 18;
        } else {
            attachmentMessage.bubbleUIFileType = 14;
        }
        attachmentMessage.mfile = attachmentFile;
        // Only attachments without text are added to the target conversation here;
        // OnSuccessfulCopy adds the rest later and skips ids that are already present.
        if (mConversation != null) {
            attachmentMessage.conv = mConversation;
            if (attachmentMessage.toString() == null || attachmentMessage.toString().length() == 0) {
                mConversation.addMessage(attachmentMessage);
                mConversation.lastMessage = attachmentMessage;
                mConversation.setLastActiveAt(attachmentMessage.dateTime);
            }
        }
        Log.d(TAG, "sendAttachment(msgTobeSend) END");
        return attachmentMessage;
    }

    /**
     * Produces one JSON object for the copy request, e.g. ids f1, true, c9, 123 give
     * {"id":"f1","isText":"true","conversationId":"c9","clientMsgId":"123"}; values are inserted
     * as given, so a null file id appears as "null".
     */
    private String buildAttachmentJson(String fileId, String isText, String conversationId, String clientMsgId) {
        return "{\"id\":\"" + fileId + "\",\"isText\":\"" + isText + "\",\"conversationId\":\"" + conversationId + "\",\"clientMsgId\":\"" + clientMsgId + "\"}";
    }

    /**
     * Sends a message that is already built, taking the body from its data bytes and the target
     * from its conversation; the ten parameters are session, conversation id, sender id, chat
     * kind, message id, sender name, body, acknowledgement flag, acknowledgement code and file id.
     */
    private void sendPreparedMessage(EngageMMessage engageMMessage) {
        Log.d(TAG, "sendMessage() BEGIN ");
        boolean isNetworkAvailable = Utility.isNetworkAvailable(getApplicationContext());
        if (Utility.isAirplaneMode(getApplicationContext()) && !isNetworkAvailable) {
            this.mHandler.sendMessage(this.mHandler.obtainMessage(-1, -162, 1, getString(R.string.in_airplane_mode) + " " + getString(R.string.app_name)));
        } else if (!isNetworkAvailable) {
            this.mHandler.sendMessage(this.mHandler.obtainMessage(2, -168, -168));
        }
        int ackType = engageMMessage.messageAckType;
        String ackCode = "";
        int needsAck = 0;
        // Acknowledgement types 1, 3 and 5 map to codes T, D and R with the flag true; any other
        // type sends an empty code and false.
        if (ackType == 1) {
            ackCode = "T";
            needsAck = 1;
        } else if (ackType != 3) {
            if (ackType == 5) {
                ackCode = "R";
                needsAck = 1;
            }
        } else {
            ackCode = "D";
            needsAck = 1;
        }
        if (engageMMessage.messageAckType != 0) {
            engageMMessage.haveIAcked = true;
        }
        String[] params = new String[10];
        params[0] = Engage.sessionId;
        params[1] = ((MModel) engageMMessage.conv).id;
        params[2] = Engage.felixId;
        MConversation mConversation = this.currentConversation;
        // The chat kind follows currentConversation, not the message's own conversation: groupchat
        // whenever it is null or a group.
        params[3] = (mConversation == null || mConversation.isGroup) ? "groupchat" : "chat";
        params[4] = engageMMessage.id;
        params[5] = Engage.myFullName;
        params[6] = new String(engageMMessage.data);
        params[7] = needsAck != 0 ? "true" : "false";
        params[8] = ackCode;
        MFile mFile = engageMMessage.mfile;
        params[9] = mFile != null ? mFile.id : "";
        Log.d(TAG, "sendMessage() msgObj.id " + engageMMessage.id);
        Utility.sendChatMessage(params, engageMMessage, this._instance.get());
        Log.d(TAG, "sendMessage() END");
    }

    /**
     * Runs after onResume only when the push service exists, and after onServiceStartCompleted;
     * onPause undoes both registrations.
     */
    private void callOnResume() {
        registerFeedCountListener(this._instance.get());
        Cache.registerGotColleaguesListener(this._instance.get());
    }

    /**
     * Both notifiers are registered only when the push service instance exists; onStop clears
     * them.
     */
    private void callOnStart() {
        if (PushService.getPushService() != null) {
            PushService.getPushService().registerPushNotifier(this._instance.get());
            Cache.setIMsgAckNotifier(this._instance.get());
        }
    }

    /**
     * Forwards the selected messages to every recipient in two phases. First, messages at the
     * start of the list with bubble type 6, 7, 11 or 12 are sent directly, stopping at the first
     * other type. Everything after that point, texts included, is rebuilt per recipient and sent
     * through CopyFileRunnable. If nothing remains, the screen finishes here.
     */
    private void restoreRecentModels() {
        this.messageCount = this.selectedMsgIds.size();
        MConversation conversationFromMaster = MAConversationCache.getInstance().getConversationFromMaster(this.convId);
        ArrayList<String> remainingMsgIds = new ArrayList<>(this.selectedMsgIds);
        // The progress dialog exists from onCreate, so it can be queried before anything else.
        if (!this.progressDialog.isShowing() && this.selectedMsgIds != null && this.selectedMsgIds.size() >= 1) {
            showProgressDialog();
        }
        // Leading text and GIF messages are sent directly; the rest go through the file copy request
        for (int i = 0; i <= this.selectedMsgIds.size() - 1; i++) {
            EngageMMessage engageMMessage = (EngageMMessage) conversationFromMaster.getMessageById(this.selectedMsgIds.get(i));
            int bubbleType = engageMMessage.bubbleUIFileType;
            // Example: ids [t1, t2, f3, t4], where f3 has a file bubble type, send t1 and t2 here
            // and leave [f3, t4] for the copy request.
            if (bubbleType != 6 && bubbleType != 7 && bubbleType != 11 && bubbleType != 12) {
                break;
            }
            for (int j = 0; j < this.selectedItems.size(); j++) {
                MConversation targetConversation;
                if (this.selectedItems.get(j).objectType == 0) {
                    EngageUser engageUser = (EngageUser) this.selectedItems.get(j);
                    targetConversation = MAConversationCache.getInstance().getConversationFromMaster(engageUser.conversationId);
                    int messageType = engageMMessage.bubbleUIFileType;
                    // Types 11 and 12 are sent as GIFs, and every other type in this phase as
                    // plain text.
                    sendChatMessage(engageMMessage.toString(), targetConversation.id, false, targetConversation, messageType == 11 || messageType == 12);
                } else if (this.selectedItems.get(j).objectType == 1) {
                    targetConversation = (Project) this.selectedItems.get(j);
                    int messageType = engageMMessage.bubbleUIFileType;
                    sendChatMessage(engageMMessage.toString(), targetConversation.id, true, targetConversation, messageType == 11 || messageType == 12);
                } else {
                    continue;
                }
                if (targetConversation != null && MAConversationCache.getInstance().getConversationFromMaster(targetConversation.id) == null) {
                    MAConversationCache.getInstance().addConversation(targetConversation, this._instance.get(), true);
                }
            }
            remainingMsgIds.remove(this.selectedMsgIds.get(i));
        }
        if (remainingMsgIds.size() != 0) {
            this.selectedMsgIds = remainingMsgIds;
            // One buffer collects the JSON entries for all recipients, so two recipients
            // forwarding one file give two comma-separated entries.
            StringBuffer stringBuffer = new StringBuffer();
            int size = this.selectedItems.size();
            for (int i = 0; i < size; i++) {
                ArrayList<EngageMMessage> forwarded = new ArrayList<>();
                String targetId;
                if (this.selectedItems.get(i).objectType == 0) {
                    EngageUser engageUser = (EngageUser) this.selectedItems.get(i);
                    MConversation targetConversation = MAConversationCache.getInstance().getConversationFromMaster(engageUser.conversationId);
                    int lastIndex = this.selectedMsgIds.size() - 1;
                    for (int j = 0; j <= lastIndex; j++) {
                        EngageMMessage message = (EngageMMessage) conversationFromMaster.getMessageById(remainingMsgIds.get(j));
                        Log.d(TAG, "forwardMessage: " + message.anim);
                        int bubbleType = message.bubbleUIFileType;
                        EngageMMessage model;
                        if (bubbleType != 6 && bubbleType != 7 && bubbleType != 11 && bubbleType != 12) {
                            String isText = message.toString().length() == 0 ? "false" : "true";
                            String fileId = message.mfile != null ? message.mfile.id : null;
                            // Attachments get a copy message and a JSON entry; texts and GIFs are
                            // only built with CreateMessage, and OnSuccessfulCopy sends them
                            // later.
                            model = createAttachmentMessage(message, targetConversation);
                            if (stringBuffer.length() != 0 && j != remainingMsgIds.size()) {
                                stringBuffer.append(",");
                            }
                            stringBuffer.append(buildAttachmentJson(fileId, isText, targetConversation.id, model.id));
                        } else {
                            int messageType = message.bubbleUIFileType;
                            model = CreateMessage(message.toString(), targetConversation.id, false, targetConversation, messageType == 11 || messageType == 12);
                            if (targetConversation != null && MAConversationCache.getInstance().getConversationFromMaster(targetConversation.id) == null) {
                                MAConversationCache.getInstance().addConversation(targetConversation, this._instance.get(), true);
                            }
                        }
                        forwarded.add(model);
                    }
                    if (targetConversation != null && MAConversationCache.getInstance().getConversationFromMaster(targetConversation.id) == null) {
                        MAConversationCache.getInstance().addConversation(targetConversation, this._instance.get(), true);
                    }
                    targetId = targetConversation.id;
                } else if (this.selectedItems.get(i).objectType == 1) {
                    Project project = (Project) this.selectedItems.get(i);
                    int lastIndex = this.selectedMsgIds.size() - 1;
                    for (int j = 0; j <= lastIndex; j++) {
                        EngageMMessage message = (EngageMMessage) conversationFromMaster.getMessageById(remainingMsgIds.get(j));
                        int bubbleType = message.bubbleUIFileType;
                        EngageMMessage model;
                        if (bubbleType != 6 && bubbleType != 7 && bubbleType != 11 && bubbleType != 12) {
                            String isText = message.toString().length() == 0 ? "false" : "true";
                            String fileId = message.mfile != null ? message.mfile.id : null;
                            model = createAttachmentMessage(message, project);
                            if (stringBuffer.length() != 0 && j != remainingMsgIds.size()) {
                                stringBuffer.append(",");
                            }
                            stringBuffer.append(buildAttachmentJson(fileId, isText, project.id, model.id));
                            if (project != null && MAConversationCache.getInstance().getConversationFromMaster(project.id) == null) {
                                MAConversationCache.getInstance().addConversation(project, this._instance.get(), true);
                            }
                        } else {
                            int messageType = message.bubbleUIFileType;
                            model = CreateMessage(message.toString(), project.id, true, project, messageType == 11 || messageType == 12);
                        }
                        forwarded.add(model);
                    }
                    if (project != null && MAConversationCache.getInstance().getConversationFromMaster(project.id) == null) {
                        MAConversationCache.getInstance().addConversation(project, this._instance.get(), true);
                    }
                    targetId = project.id;
                } else {
                    continue;
                }
                // forwardedMessages receives the messages built for each target, in the order of
                // remainingMsgIds, keyed by the target conversation id.
                this.forwardedMessages.put(targetId, forwarded);
            }
            Log.e("string is", stringBuffer.toString());
            String[] requestParams = {stringBuffer.toString()};
            // Posts the JSON entries to the copy endpoint built from Engage.domain and Engage.url,
            // and hands over the recipients, remaining ids and built messages; the result arrives
            // in OnSuccessfulCopy or OnFailure.
            new CopyFileRunnable(this._instance.get(), "https://" + Engage.domain + "." + Engage.url + "/cp?attachment_type=IM&felix_id=" + Engage.felixId, 436, requestParams, this.selectedItems, remainingMsgIds, this.convId, this.forwardedMessages, this.mHandler).execute(new String[0]);
            return;
        }
        AnalyticsUtility.sendEventOnScreen("a_chat_forward", "conversation", this.messageCount + "_message", "forward_chat");
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        MAConversationCache.getInstance().sortConversationsByUpdatedTime();
        // With exactly one recipient its conversation id (a user's conversationId or a team's id)
        // is returned as RESULT_OK; with more the screen simply closes.
        if (this.selectedItems.size() == 1) {
            Intent intent = new Intent();
            intent.putExtra("convID", this.selectedItems.get(0).objectType == 0 ? ((EngageUser) this.selectedItems.get(0)).conversationId : this.selectedItems.get(0).id);
            setResult(RESULT_OK, intent);
            this.isActivityPerformed = true;
            finish();
        } else {
            handleBackKey();
        }
    }

    /**
     * Marks isActivityPerformed with the internal-share flag before finishing and runs the closing
     * transition.
     */
    private void handleBackKey() {
        this.isActivityPerformed = this.isInternalShare;
        finish();
        UiUtility.endActivityTransition(this._instance.get());
    }

    /**
     * Builds a text or GIF message the way sendChatMessage does but does not add it to the
     * conversation and does not send it; a null text returns null.
     */
    protected EngageMMessage CreateMessage(String text, String conversationId, boolean isGroup, MConversation mConversation, boolean isGif) {
        Log.d(TAG, "sendChatMessage() BEGIN");
        if (text != null) {
            long jCurrentTimeMillis = System.currentTimeMillis();
            EngageMMessage engageMMessage = new EngageMMessage(Engage.felixId, "" + jCurrentTimeMillis, text.getBytes(), (byte) 0, (byte) 1, jCurrentTimeMillis, Engage.myFullName);
            engageMMessage.strDateTime = TimeUtility.formatTime(engageMMessage.dateTime);
            if (!this.isInternalShare) {
                AnalyticsUtility.sendEventOnScreen("share_user/group_list", "conversation", "messages_stats", "shared_from_other_app");
            }
            if (engageMMessage.messageAckType != 0) {
                engageMMessage.haveIAcked = true;
            }
            if (mConversation != null) {
                engageMMessage.conv = mConversation;
            }
            if (isGif) {
                engageMMessage.bubbleUIFileType = 12;
                engageMMessage.subType = (byte) 20;
            } else {
                engageMMessage.bubbleUIFileType = 7;
            }
            return engageMMessage;
        }
        Log.d(TAG, "sendChatMessage() END");
        return null;
    }

    /**
     * Runs when the copy request fails. The messages still in selectedMsgIds (only those the
     * direct phase did not send) are walked again, and those with bubble type 6, 7, 11 or 12 are
     * stored and sent to each recipient directly; messages of other types are not sent on this
     * path. The screen then finishes as in restoreRecentModels.
     */
    @Override
    public void OnFailure() {
        AnalyticsUtility.sendEventOnScreen("a_chat_share", "conversation", this.messageCount + "_message", "forward_chat");
        for (int i = 0; i <= this.selectedMsgIds.size() - 1; i++) {
            EngageMMessage engageMMessage = (EngageMMessage) MAConversationCache.getInstance().getConversationFromMaster(this.convId).getMessageById(this.selectedMsgIds.get(i));
            int bubbleType = engageMMessage.bubbleUIFileType;
            if (bubbleType == 6 || bubbleType == 7 || bubbleType == 11 || bubbleType == 12) {
                for (int j = 0; j < this.selectedItems.size(); j++) {
                    MConversation conversationFromMaster;
                    if (this.selectedItems.get(j).objectType == 0) {
                        EngageUser engageUser = (EngageUser) this.selectedItems.get(j);
                        conversationFromMaster = MAConversationCache.getInstance().getConversationFromMaster(engageUser.conversationId);
                        int messageType = engageMMessage.bubbleUIFileType;
                        Utility.addMessageToDB(engageMMessage, conversationFromMaster.id, this._instance.get());
                        sendChatMessage(engageMMessage.toString(), conversationFromMaster.id, false, conversationFromMaster, messageType == 11 || messageType == 12);
                    } else if (this.selectedItems.get(j).objectType == 1) {
                        conversationFromMaster = (Project) this.selectedItems.get(j);
                        int messageType = engageMMessage.bubbleUIFileType;
                        Utility.addMessageToDB(engageMMessage, conversationFromMaster.id, this._instance.get());
                        sendChatMessage(engageMMessage.toString(), conversationFromMaster.id, true, conversationFromMaster, messageType == 11 || messageType == 12);
                    } else {
                        continue;
                    }
                    if (conversationFromMaster != null && MAConversationCache.getInstance().getConversationFromMaster(conversationFromMaster.id) == null) {
                        MAConversationCache.getInstance().addConversation(conversationFromMaster, this._instance.get(), true);
                    }
                }
            }
        }
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        MAConversationCache.getInstance().sortConversationsByUpdatedTime();
        if (this.selectedItems.size() == 1) {
            Intent intent = new Intent();
            intent.putExtra("convID", this.selectedItems.get(0).objectType == 0 ? ((EngageUser) this.selectedItems.get(0)).conversationId : this.selectedItems.get(0).id);
            setResult(RESULT_OK, intent);
            this.isActivityPerformed = true;
            finish();
        } else {
            handleBackKey();
        }
    }

    /**
     * Runs after the copy request succeeds, with the messages built per target conversation id. A
     * non-empty buffer lists targets that refused the share and is shown as a notice. Each target
     * conversation is found in the cache, then the database, then the team cache, and skipped if
     * none has it.
     */
    @Override
    public void OnSuccessfulCopy(Hashtable<String, ArrayList<EngageMMessage>> hashtable, StringBuffer stringBuffer) {
        AnalyticsUtility.sendEventOnScreen("a_chat_forward", "conversation", this.messageCount + "_message", "forward_chat");
        if (stringBuffer != null && stringBuffer.length() != 0) {
            this.mHandler.sendMessage(this.mHandler.obtainMessage(-1, -162, 1, getString(R.string.str_not_allow_to_share, stringBuffer.toString())));
        }
        String lastConversationId = null;
        SQLiteDatabase sQLiteDatabase = null;
        // The database is opened once for the whole loop; if opening fails the lookup moves
        // straight to the team cache.
        try {
            sQLiteDatabase = new DBManager(this._instance.get()).getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            for (Map.Entry<String, ArrayList<EngageMMessage>> entry : hashtable.entrySet()) {
                lastConversationId = entry.getKey();
                MConversation conversationFromMaster = MAConversationCache.getInstance().getConversationFromMaster(lastConversationId);
                if (conversationFromMaster == null && sQLiteDatabase != null) {
                    conversationFromMaster = MAConversationTable.loadToCacheConversation(sQLiteDatabase, this._instance.get(), lastConversationId);
                }
                if (conversationFromMaster == null) {
                    conversationFromMaster = MATeamsCache.getTeam(lastConversationId);
                }
                if (conversationFromMaster != null) {
                    ArrayList<EngageMMessage> value = entry.getValue();
                    int size = value.size();
                    for (int i = 0; i < size; i++) {
                        EngageMMessage engageMMessage = value.get(i);
                        // Messages whose id is already in the conversation are skipped.
                        // Attachments are added, stored and sent with sendPreparedMessage; texts
                        // and GIFs are sent with sendMessage and then added.
                        if (((EngageMMessage) conversationFromMaster.getMessageById(engageMMessage.id)) == null) {
                            int bubbleType = engageMMessage.bubbleUIFileType;
                            if (bubbleType != 6 && bubbleType != 7 && bubbleType != 11 && bubbleType != 12) {
                                conversationFromMaster.addMessage(engageMMessage);
                                conversationFromMaster.lastMessage = engageMMessage;
                                conversationFromMaster.setLastActiveAt(engageMMessage.dateTime);
                                Utility.addMessageToDB(engageMMessage, conversationFromMaster.id, this._instance.get());
                                sendPreparedMessage(engageMMessage);
                            } else {
                                // Ampersands are escaped before sending, e.g. "A & B" goes out as
                                // "A &amp; B".
                                sendMessage(engageMMessage.toString().replaceAll("&", "&amp;"), engageMMessage.id, engageMMessage, conversationFromMaster.id, conversationFromMaster.isGroup);
                                conversationFromMaster.addMessage(engageMMessage);
                                conversationFromMaster.lastMessage = engageMMessage;
                                conversationFromMaster.setLastActiveAt(conversationFromMaster.lastMessage.dateTime);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sQLiteDatabase != null) {
                sQLiteDatabase.close();
            }
        }
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        MAConversationCache.getInstance().sortConversationsByUpdatedTime();
        // With exactly one target its id is returned as RESULT_OK; the id is that of the last key
        // the loop visited.
        if (hashtable.size() == 1) {
            Intent intent = new Intent();
            intent.putExtra("convID", lastConversationId);
            setResult(RESULT_OK, intent);
            this.isActivityPerformed = true;
            finish();
        } else {
            handleBackKey();
        }
    }

    /**
     * Keeps the URI's last path segment when it contains a dot; otherwise builds a timestamp name
     * with the MIME subtype as extension, e.g. .../media/42 with image/jpeg gives a timestamp name
     * ending in .jpeg.
     */
    String resolveFileName(String uriText, String mimeType) {
        String lastSegment = uriText.substring(uriText.lastIndexOf("/") + 1);
        return lastSegment.indexOf(".") == -1 ? TimeUtility.attachFileFormatDateAndTimeWithMileSecond(System.currentTimeMillis()) + "." + mimeType.substring(mimeType.indexOf("/") + 1) : lastSegment;
    }

    /**
     * Intent for the preview screen; onClick adds the attachment and recipient extras before
     * starting it.
     */
    protected Intent attachmentPreviewIntent() {
        return new Intent(this._instance.get(), (Class<?>) AttachmentPreviewActivity.class);
    }

    /**
     * Responses the superclass has already handled are ignored. Failures dismiss the dialog unless
     * files are loading. For request type 256 the failure posts an error that handleUI shows
     * before rebuilding the list. For 261 during forwarding, the failed recipient is dropped and
     * the forward starts once none are pending. For 12 the sent message is removed from
     * currentConversation and from the database.
     */
    @Override
    public MResponse cacheModified(MTransaction mTransaction) {
        Log.d(TAG, "cacheModified() : BEGIN");
        MResponse mResponseCacheModified = super.cacheModified(mTransaction);
        int requestType = mTransaction.requestType;
        if (!mResponseCacheModified.isHandled) {
            if (mResponseCacheModified.isError) {
                Dialog progress = this.progressDialog;
                if (progress != null && !this.isLoadingFiles) {
                    progress.dismiss();
                }
                String errorString = mResponseCacheModified.errorString;
                if (requestType == 256) {
                    this.isWaitingColleagues = false;
                    this.mHandler.sendMessage(this.mHandler.obtainMessage(1, requestType, 4, errorString));
                } else if (requestType == 261) {
                    if (this.isInternalShare && mTransaction.requestParam != null && mTransaction.requestParam[0] != null) {
                        String requestedId = mTransaction.requestParam[0];
                        int index = 0;
                        while (true) {
                            if (index < this.selectedItems.size()) {
                                // A recipient is matched by its id against requestParam[0]; when
                                // one matches, the pending count falls and that recipient leaves
                                // the forward.
                                if (this.selectedItems.get(index).id != requestedId) {
                                    index++;
                                } else {
                                    this.pendingSendCount--;
                                    this.selectedItems.remove(index);
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        if (this.pendingSendCount == 0) {
                            restoreRecentModels();
                        }
                    }
                } else if (requestType == 12) {
                    final EngageMMessage engageMMessage = (EngageMMessage) mTransaction.extraInfo;
                    if (this.currentConversation != null) {
                        engageMMessage.isDeleted = true;
                        this.currentConversation.convers.remove(engageMMessage.id);
                        // The last remaining message becomes the conversation's lastMessage so the
                        // conversation list keeps a valid preview.
                        if (this.currentConversation.convers.size() > 0) {
                            MConversation mConversation = this.currentConversation;
                            mConversation.lastMessage = mConversation.convers.get(mConversation.convers.size() - 1);
                        }
                        // The database cleanup runs on its own thread, so the main thread does not
                        // wait for it.
                        new Thread() {
                            @Override
                            public void run() {
                                MAConversationCache.getInstance().cleanMessageFromDB(MAColleagueListForShare.this.currentConversation.id, engageMMessage.id);
                            }
                        }.start();
                    }
                    this.mHandler.sendMessage(this.mHandler.obtainMessage(1, requestType, 4, errorString));
                }
            } else if (requestType == 256) {
                this.isWaitingColleagues = false;
                Dialog progress = this.progressDialog;
                if (progress != null && !this.isLoadingFiles) {
                    progress.dismiss();
                }
                this.mHandler.sendMessage(this.mHandler.obtainMessage(1, requestType, 3));
            } else if (requestType != 12) {
                // A created conversation either counts down a pending forward or, for an external
                // share, becomes the target that receives the shared text.
                if (requestType == 261 && mTransaction.extraInfo != null && (mTransaction.extraInfo instanceof MConversation)) {
                    String conversationId = ((MConversation) mTransaction.extraInfo).id;
                    if (conversationId != null && conversationId.length() != 0) {
                        if (this.isInternalShare) {
                            this.pendingSendCount--;
                            if (this.pendingSendCount == 0) {
                                restoreRecentModels();
                            }
                        } else {
                            this.currentConversation = (MConversation) mTransaction.extraInfo;
                            this.mHandler.sendMessage(this.mHandler.obtainMessage(1, requestType, 3));
                            showProgressDialog();
                            sendChatMessage(this.sharedText, conversationId, false, this.currentConversation, false);
                        }
                    }
                }
            } else {
                // Success for type 12 posts status 3, which handleUI treats as a completed
                // external share.
                if (!this.isInternalShare) {
                    Dialog progress = this.progressDialog;
                    if (progress != null && !this.isLoadingFiles) {
                        progress.dismiss();
                    }
                }
                this.mHandler.sendMessage(this.mHandler.obtainMessage(1, requestType, 3, ""));
            }
        }
        Log.d(TAG, "cacheModified() : END");
        // The transaction's own response object is returned, not the one the superclass produced.
        return mTransaction.mResponse;
    }

    @Override
    protected IHttpTransactionListener getIHttpTransactionListener() {
        // Every request sent here is answered through the shared Cache.responseHandler, which is
        // how replies reach cacheModified.
        return Cache.responseHandler;
    }

    /**
     * Returns a lowercase file extension rather than a MIME type: content URIs map the resolver's
     * type to an extension; other URIs are turned into a file URI (through a file provider above
     * API 23) and the extension is read from it. A null extension throws, and createGalleryItem's
     * catch turns that into a null item.
     */
    public String getMimeType(Uri uri) {
        String extension;
        if (uri.getScheme().equals("content")) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                extension = Utility.getFileProvider(this._instance.get(), new File(uri.getPath())).toString();
            } else {
                extension = Uri.fromFile(new File(uri.getPath())).toString();
            }
            extension = MimeTypeMap.getFileExtensionFromUrl(extension);
        }
        return extension.toLowerCase();
    }

    /**
     * Maps a path's extension to a MIME type, e.g. .../photo.PNG gives png and then image/png; no
     * extension or an unknown one gives null.
     */
    public String getMimeType(String path) {
        String strLowerCase = null;
        String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(path);
        if (fileExtensionFromUrl != null) {
            strLowerCase = fileExtensionFromUrl.toLowerCase();
        }
        if (strLowerCase != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(strLowerCase);
        }
        return null;
    }

    /**
     * Reads the _data column for the URI: a null cursor gives null, and any exception, including
     * an empty cursor, is logged and gives whatever path was read so far.
     */
    public String getPath(Uri uri) {
        String path = null;
        try {
            Cursor cursorQuery = getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            if (cursorQuery != null) {
                try {
                    int columnIndexOrThrow = cursorQuery.getColumnIndexOrThrow("_data");
                    cursorQuery.moveToFirst();
                    path = cursorQuery.getString(columnIndexOrThrow);
                } finally {
                    cursorQuery.close();
                }
                return path;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return path;
        }
    }

    @Override
    public void gotColleaguesData() {
        this.isWaitingColleagues = false;
        this.mHandler.sendMessage(this.mHandler.obtainMessage(1, 256, 3));
    }

    @Override
    public void gotPush(HashMap map) {
        try {
            Log.d(TAG, "gotPush() BEGIN " + map);
            PulsePreferencesUtility.INSTANCE.get(this._instance.get());
            // Push type 9 posts the success status for type 12, which closes an external share.
            // Type -1 with code CONV_003 from a cached conversation posts a not-allowed notice
            // under type 256, which handleUI shows before rebuilding the list.
            if (map != null && map.containsKey("pushType")) {
                int pushType = ((Integer) map.get("pushType")).intValue();
                if (pushType == 9) {
                    if (!this.isInternalShare && this.progressDialog != null) {
                        this.progressDialog.dismiss();
                    }
                    this.mHandler.sendMessage(this.mHandler.obtainMessage(1, 12, 3, getResources().getString(R.string.str_success_share_link)));
                } else if (pushType == -1 && map.containsKey("code") && ((String) map.get("code")).equalsIgnoreCase("CONV_003")) {
                    String fromId = (String) map.get("from");
                    MConversation conversationFromMaster = MAConversationCache.getInstance().getConversationFromMaster(fromId);
                    if (conversationFromMaster != null) {
                        if (!this.isInternalShare && this.progressDialog != null) {
                            this.progressDialog.dismiss();
                        }
                        this.mHandler.sendMessage(this.mHandler.obtainMessage(1, 256, 4, getString(R.string.str_not_allow_to_share, conversationFromMaster.name.toString())));
                    }
                }
                Log.d(TAG, "gotPush() END ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread for messages posted to mHandler. what 1 is routed by the request
     * type in arg1 and the status in arg2, where 3 means success and 4 means error. what 2 with
     * arg1 4 shows obj as a notice, and everything else goes to the superclass.
     */
    @Override
    public void handleUI(Message message) {
        int what = message.what;
        if (what != 1) {
            if (what == 2 && message.arg1 == 4) {
                String text = (String) message.obj;
                Utility.showHeaderToast(this._instance.get(), text, Toast.LENGTH_LONG);
                return;
            }
            super.handleUI(message);
            return;
        }
        int requestType = message.arg1;
        // For the colleague request, success rebuilds the list with teams from projects. An error
        // with text shows it first and then rebuilds; an error with blank text is ignored.
        if (requestType == 256) {
            int status = message.arg2;
            if (status != 4) {
                if (status != 3) {
                    return;
                }
            } else {
                String errorMessage = (String) message.obj;
                if (errorMessage != null && errorMessage.trim().length() > 0) {
                    Utility.showHeaderToast(this._instance.get(), errorMessage, Toast.LENGTH_LONG);
                } else {
                    return;
                }
            }
            loadColleagueList(true);
            return;
        }
        if (requestType != 12) {
            return;
        }
        int status = message.arg2;
        if (status == 4) {
            String errorMessage = (String) message.obj;
            if (errorMessage != null && errorMessage.trim().length() > 0) {
                MAToast.makeText(this._instance.get(), errorMessage, Toast.LENGTH_LONG);
            }
            return;
        }
        // Success for a send completes an external share: the target conversation is added to the
        // cache if missing, the message is shown and the screen closes. During forwarding this
        // status does nothing.
        if (status == 3) {
            if (!this.isInternalShare) {
                if (this.currentConversation != null && MAConversationCache.getInstance().getConversationFromMaster(this.currentConversation.id) == null) {
                    MAConversationCache.getInstance().addConversation(this.currentConversation, this._instance.get(), true);
                }
                String successMessage = (String) message.obj;
                if (successMessage != null && successMessage.trim().length() > 0) {
                    MAToast.makeText(this._instance.get(), successMessage, Toast.LENGTH_LONG);
                }
                handleBackKey();
            }
            return;
        }
        super.handleUI(message);
    }

    /**
     * Matches only the Downloads documents provider authority; such URIs are copied locally rather
     * than read by path.
     */
    public boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Matches any authority that contains com.google.android.apps, so those streams are copied to
     * a local file.
     */
    public boolean isGooglePhotosUri(Uri uri) {
        return uri.getAuthority().contains("com.google.android.apps");
    }

    /**
     * An acknowledgement update for a message in currentConversation is treated as a failed send:
     * the message is removed from memory and the database, and an error is posted.
     */
    @Override
    public void messageAckUpdated(final EngageMMessage engageMMessage, int status) {
        if (engageMMessage != null && engageMMessage.conv != null && engageMMessage.conv.id != null && this.currentConversation != null && this.currentConversation.id != null && engageMMessage.conv.id.equals(this.currentConversation.id) && this.currentConversation != null) {
            engageMMessage.isDeleted = true;
            this.currentConversation.convers.remove(engageMMessage.id);
            if (this.currentConversation.convers.size() > 0) {
                MConversation mConversation = this.currentConversation;
                mConversation.lastMessage = mConversation.convers.get(mConversation.convers.size() - 1);
            }
            new Thread() {
                @Override
                public void run() {
                    MAConversationCache.getInstance().cleanMessageFromDB(MAColleagueListForShare.this.currentConversation.id, engageMMessage.id);
                }
            }.start();
            if (!this.isInternalShare && this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
            this.mHandler.sendMessage(this.mHandler.obtainMessage(1, 12, 4, getResources().getString(R.string.EXP_MALFORMED_URL)));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The preview screen's result code closes this screen and stores the minimized state:
        // false when isActivityPerformed is set, otherwise true together with a passcode reset
        // and, under auto-destruct, message cleanup. The flag is then reset.
        if (resultCode == this.attachmentRequestCode) {
            handleBackKey();
            SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(this._instance.get());
            SharedPreferences.Editor editor = preferences.edit();
            if (this.isActivityPerformed) {
                Log.d(TAG, "onPause()  : storing min val as false.... for " + this);
                editor.putBoolean("isMinimized", false);
            } else {
                Log.d(TAG, "onPause()  : storing min val as true.... for " + this);
                editor.putBoolean("isMinimized", true);
                editor.putBoolean("isPasscodeScreenShown", false);
                if (Engage.autoDestruct) {
                    Utility.cleanLastMessagesAndCurrentConv(BaseActivity.baseIntsance.get());
                }
            }
            this.isActivityPerformed = false;
            editor.commit();
            return;
        }
        // The capture screen's result replaces the attachment list; an empty list closes the
        // screen with the same preference handling.
        if (resultCode == this.capturedRequestCode) {
            this.capturedItems.clear();
            this.capturedItems.addAll((ArrayList) intent.getSerializableExtra("captured_list"));
            if (this.capturedItems.size() <= 0) {
                handleBackKey();
                SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(this._instance.get());
                SharedPreferences.Editor editor = preferences.edit();
                if (this.isActivityPerformed) {
                    Log.d(TAG, "onPause()  : storing min val as false.... for " + this);
                    editor.putBoolean("isMinimized", false);
                } else {
                    Log.d(TAG, "onPause()  : storing min val as true.... for " + this);
                    editor.putBoolean("isMinimized", true);
                    editor.putBoolean("isPasscodeScreenShown", false);
                    if (Engage.autoDestruct) {
                        Utility.cleanLastMessagesAndCurrentConv(BaseActivity.baseIntsance.get());
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Feature 1 is requested before super.onCreate because window features must be set before
        // content is added.
        requestWindowFeature(1);
        super.onCreate(bundle);
        this._instance = new WeakReference<>(this);
        // The dialog is created before any check, because showProgressDialog, restoreRecentModels
        // and the callbacks use it without testing for null.
        this.progressDialog = new CustomProgressDialog(this._instance.get(), R.layout.progress_component_layout);
        // Setup runs here only if the push service is running and the last_logged_in flag is
        // false; otherwise it waits for onServiceStartCompleted.
        if (!PushService.isRunning || PulsePreferencesUtility.INSTANCE.get(this._instance.get()).getBoolean("last_logged_in", true)) {
            return;
        }
        callOnCreate();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy() :: BEGIN ");
        // Clears the attachment list and dismisses the dialog so it is not left attached to a
        // destroyed window.
        this.capturedItems.clear();
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        super.onDestroy();
        Log.d(TAG, "onDestroy() :: END ");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            handleBackKey();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        // Drops the IM listener and the colleague and feed-count listeners while in the
        // background; onResume registers the latter two again.
        super.onPause();
        if (PushService.getPushService() != null) {
            PushService.getPushService().setGotIMListener(null);
        }
        Cache.unRegisterGotColleaguesListener();
        unRegisterFeedCountListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (PushService.getPushService() != null) {
            callOnResume();
        }
    }

    @Override
    public void onServiceStartCompleted() {
        Log.d(TAG, "onServiceStartCompleted() : BEGIN ");
        // Runs the deferred setup, then the start and resume registrations in lifecycle order,
        // because onStart and onResume may have skipped them before the service was ready.
        super.onServiceStartCompleted();
        callOnCreate();
        callOnStart();
        callOnResume();
        Log.d(TAG, "onServiceStartCompleted() : END ");
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart() :: BEGIN ");
        super.onStart();
        if (PushService.isRunning) {
            callOnStart();
        }
        Log.d(TAG, "onStart() :: END ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The acknowledgement notifier is cleared first, even when no push service exists.
        Cache.setIMsgAckNotifier(null);
        if (PushService.getPushService() != null) {
            PushService.getPushService().unRegisterPushNotifier(this._instance.get());
        }
    }

    public void refreshColleaguesView(String filterText) {
        SelectConversationExpandableListAdapter selectConversationExpandableListAdapter;
        // Ignored until loadColleagueList has created the adapter, and for a null filter.
        if (filterText != null && (selectConversationExpandableListAdapter = this.listAdapter) != null) {
            selectConversationExpandableListAdapter.getFilter().filter(filterText);
        }
    }

    /**
     * Builds a text or GIF message, attaches it to the conversation, and sends it with ampersands
     * escaped; a null text does nothing. The message joins the conversation's list only when
     * auto-destruct is off, but it always becomes the conversation's last message.
     */
    protected void sendChatMessage(String text, String conversationId, boolean isGroup, MConversation mConversation, boolean isGif) {
        Log.d(TAG, "sendChatMessage() BEGIN");
        if (text != null) {
            long jCurrentTimeMillis = System.currentTimeMillis();
            EngageMMessage engageMMessage = new EngageMMessage(Engage.felixId, "" + jCurrentTimeMillis, text.getBytes(), (byte) 0, (byte) 1, jCurrentTimeMillis, Engage.myFullName);
            engageMMessage.strDateTime = TimeUtility.formatTime(engageMMessage.dateTime);
            if (!this.isInternalShare) {
                AnalyticsUtility.sendEventOnScreen("share_user/group_list", "conversation", "messages_stats", "shared_from_other_app");
            }
            if (engageMMessage.messageAckType != 0) {
                engageMMessage.haveIAcked = true;
            }
            if (mConversation != null) {
                engageMMessage.conv = mConversation;
                if (!Engage.autoDestruct) {
                    mConversation.addMessage(engageMMessage);
                }
                mConversation.lastMessage = engageMMessage;
                mConversation.setLastActiveAt(mConversation.lastMessage.dateTime);
            }
            if (isGif) {
                engageMMessage.bubbleUIFileType = 12;
                engageMMessage.subType = (byte) 20;
            } else {
                engageMMessage.bubbleUIFileType = 7;
            }
            // Animations are added only when special messages are allowed and messageSettings is
            // 0. Text containing Constants.HAPPY_BIRTHDAY gets balloons, which win over confetti
            // when a congratulation keyword also appears.
            if (Engage.canSendSpecialMessage && Cache.messageSettings == 0) {
                if (StringUtils.containsIgnoreCase(text, Constants.HAPPY_BIRTHDAY)) {
                    engageMMessage.anim = "effectBalloons";
                } else if (StringUtils.containsIgnoreCase(text, Constants.CONGRATULATION) || StringUtils.containsIgnoreCase(text, Constants.CONGRATS)) {
                    engageMMessage.anim = "effectConfetti";
                } else {
                    engageMMessage.anim = "";
                }
            } else {
                engageMMessage.anim = "";
            }
            sendMessage(text.replaceAll("&", "&amp;"), engageMMessage.id, engageMMessage, conversationId, isGroup);
        }
        Log.d(TAG, "sendChatMessage() END");
    }

    /**
     * Sends a text using the given conversation id and text with the same acknowledgement mapping
     * as sendPreparedMessage. Every message gets the animation as an eleventh parameter; GIF
     * messages (subType 20) also get GIF as a twelfth.
     */
    protected void sendMessage(String text, String messageId, EngageMMessage engageMMessage, String conversationId, boolean isGroup) {
        Log.d(TAG, "sendMessage() BEGIN ");
        int ackType = engageMMessage.messageAckType;
        String ackCode = "";
        int needsAck = 0;
        if (ackType == 1) {
            ackCode = "T";
            needsAck = 1;
        } else if (ackType != 3) {
            if (ackType == 5) {
                ackCode = "R";
                needsAck = 1;
            }
        } else {
            ackCode = "D";
            needsAck = 1;
        }
        if (engageMMessage.messageAckType != 0) {
            engageMMessage.haveIAcked = true;
        }
        if (engageMMessage.subType != 0 && engageMMessage.subType == 20) {
            String[] params = new String[12];
            params[0] = Engage.sessionId;
            params[1] = conversationId;
            params[2] = Engage.felixId;
            MConversation conversation = this.currentConversation;
            params[3] = (conversation == null || conversation.isGroup) ? "groupchat" : "chat";
            params[4] = engageMMessage.id;
            params[5] = Engage.myFullName;
            params[6] = text;
            params[7] = needsAck != 0 ? "true" : "false";
            params[8] = ackCode;
            MFile mFile = engageMMessage.mfile;
            params[9] = mFile != null ? mFile.id : "";
            params[10] = engageMMessage.anim;
            params[11] = "GIF";
            Log.d(TAG, "sendMessage() msgObj.id " + engageMMessage.id);
            Utility.sendChatMessage(params, engageMMessage, this._instance.get());
        } else {
            String[] params = new String[11];
            params[0] = Engage.sessionId;
            params[1] = conversationId;
            params[2] = Engage.felixId;
            MConversation conversation = this.currentConversation;
            params[3] = (conversation == null || conversation.isGroup) ? "groupchat" : "chat";
            params[4] = engageMMessage.id;
            params[5] = Engage.myFullName;
            params[6] = text;
            params[7] = needsAck != 0 ? "true" : "false";
            params[8] = ackCode;
            MFile mFile = engageMMessage.mfile;
            params[9] = mFile != null ? mFile.id : "";
            params[10] = engageMMessage.anim;
            Log.d(TAG, "sendMessage() msgObj.id " + engageMMessage.id);
            Utility.sendChatMessage(params, engageMMessage, this._instance.get());
        }
        Log.d(TAG, "sendMessage() END");
    }

    @Override
    public void showProgressDialog() {
        // Showing the dialog on a finished activity would fail, so the call is skipped once the
        // activity is no longer alive.
        if (UiUtility.isActivityAlive(this._instance.get())) {
            this.progressDialog.show();
        }
    }

    @Override
    public void updateCounts() {
    }

    /**
     * Cursor, focus and touch focus are switched together, so the field is either fully editable
     * or inert.
     */
    public void updateFilterCursorVisibility(boolean visible) {
        EditText editText = this.filterEditText;
        if (editText != null) {
            editText.setCursorVisible(visible);
            this.filterEditText.setFocusable(visible);
            this.filterEditText.setFocusableInTouchMode(visible);
        }
    }

    /**
     * Inflates the chat header into share_header_layout. The back button and the action text both
     * call onClick, and the action text carries actionTag as the tag onClick dispatches on. The
     * select-one hint appears only for external shares.
     */
    protected void updateHeader(String title, int actionTag, String actionText) {
        Log.d(TAG, "updateHeader() BEGIN");
        View viewInflate = ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.chat_header_layout, null);
        ImageButton imageButton = (ImageButton) viewInflate.findViewById(R.id.header_back_btn);
        TextView textView = (TextView) viewInflate.findViewById(R.id.drawer_txt);
        imageButton.setOnClickListener(this._instance.get());
        imageButton.setBackgroundResource(UiUtility.getHeaderBarSelector());
        imageButton.setImageResource(R.drawable.logo_with_arrow);
        PressEffectHelper.attach(imageButton);
        textView.setVisibility(View.VISIBLE);
        if (!getResources().getBoolean(R.bool.isOfficeChatApp)) {
            textView.setTextColor(ContextCompat.getColor(this._instance.get(), R.color.header_bar_title_txt_color));
        }
        textView.setText(actionText);
        textView.setOnClickListener(this._instance.get());
        textView.setTag(Integer.valueOf(actionTag));
        PressEffectHelper.attach(textView);
        ((TextView) viewInflate.findViewById(R.id.conv_name_text)).setText(title);
        if (!getResources().getBoolean(R.bool.isOfficeChatApp)) {
            ((TextView) viewInflate.findViewById(R.id.conv_name_text)).setTextColor(ContextCompat.getColor(this._instance.get(), R.color.header_bar_title_txt_color));
        } else {
            ((TextView) viewInflate.findViewById(R.id.conv_name_text)).setTextColor(getResources().getColor(R.color.theme_color));
        }
        viewInflate.findViewById(R.id.info_btn).setVisibility(View.GONE);
        viewInflate.findViewById(R.id.drawer_btn).setVisibility(View.GONE);
        if (!this.isInternalShare) {
            TextView statusText = (TextView) viewInflate.findViewById(R.id.status_text);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(getResources().getString(R.string.str_select_one));
            statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            statusText.setTextColor(getResources().getColor(R.color.header_bar_title_txt_color));
        } else {
            viewInflate.findViewById(R.id.status_text).setVisibility(View.GONE);
        }
        viewInflate.findViewById(R.id.mute_img).setVisibility(View.GONE);
        viewInflate.findViewById(R.id.plan_img).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.share_header_layout)).addView(viewInflate);
        Log.d(TAG, "updateHeader() END");
    }

    /**
     * No action is needed for these notifications on this screen.
     */
    @Override
    public void updateWhatsNewChats() {
    }
}
