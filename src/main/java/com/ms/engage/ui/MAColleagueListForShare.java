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
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;

public class MAColleagueListForShare extends EngageBaseActivity implements View.OnClickListener, IPushNotifier, IMsgAckUpdateNotifier, IGotColleaguesListener, FileCopyListener, IUpdateFeedCountListener {
    private static final String logTag10 = MAColleagueListForShare.class.getSimpleName();
    private Vector<Vector<MModel>> groupedItems = new Vector<>();
    private Vector<MModel> projectList;
    private Vector<MModel> colleaguesExceptMe;
    protected WeakReference<MAColleagueListForShare> _instance;
    private SelectConversationExpandableListAdapter listAdapter;
    private EditText filterEditText;
    private ArrayList<CustomGalleryItem> capturedItems = new ArrayList<>();
    private String headerName;
    private MModel selectedModel;
    private Vector<MModel> selectedItems = new Vector<>();
    private int firstMediaType = 0;
    private int imageType = 1;
    private int audioType = 2;
    private int fileType = 3;
    private boolean mixedMediaTypes = false;
    private String sharedText;
    private boolean isLoadingFiles = false;
    private boolean isTextShare = false;
    private int attachmentRequestCode = 2;
    private int capturedRequestCode = 3;
    private PinnedHeaderExpandableListView coworkerList;
    private CustomProgressDialog progressDialog;
    private boolean isWaitingColleagues = false;
    private int pendingSendCount = 0;
    private MConversation currentConversation;
    private boolean isInternalShare;
    private ArrayList<String> selectedMsgIds;
    private int messageCount = 0;
    private String convId;
    Hashtable<String, ArrayList<EngageMMessage>> forwardedMessages = new Hashtable<>();
    public final TextWatcher mTextEditorWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            MAColleagueListForShare.this.refreshColleaguesView(editable.toString().trim());
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }
    };

    private class FileShareTask extends AsyncTask<String, Integer, String> {
        String action;
        Uri uri;
        ArrayList<Uri> uris;
        String mimeType;

        public FileShareTask(ArrayList<Uri> arrayList, String str, Uri uri, String str2) {
            this.action = str;
            this.uri = uri;
            this.uris = arrayList;
            this.mimeType = str2;
        }

        @Override
        protected void onPreExecute() {
            MAColleagueListForShare.this.isLoadingFiles = true;
            MAColleagueListForShare.this.showProgressDialog();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strArr) {
            String path;
            String strConcat;
            String fileName;
            CustomGalleryItem customGalleryItemCreateGalleryItem;
            CustomGalleryItem customGalleryItemCreateGalleryItem2;
            String type2;
            String path2;
            String path3;
            if ("android.intent.action.SEND".equals(this.action) && this.mimeType != null) {
                if ("file".equalsIgnoreCase(this.uri.getScheme())) {
                    path = this.uri.getPath();
                } else {
                    path = MAColleagueListForShare.this.getPath(this.uri);
                }
                String strEncode = Uri.encode(path);
                if (MAColleagueListForShare.this.isGooglePhotosUri(this.uri) || MAColleagueListForShare.this.isDownloadsDocument(this.uri) || strEncode == null) {
                    String fileName3 = MAColleagueListForShare.this.resolveFileName("" + this.uri, this.mimeType);
                    strConcat = MAColleagueListForShare.this.savefile(this.uri, fileName3);
                } else {
                    strConcat = Uri.decode(strEncode);
                }
                if (this.mimeType.startsWith("image/")) {
                    MAColleagueListForShare.this.headerName = "Gallery";
                    customGalleryItemCreateGalleryItem = MAColleagueListForShare.this.createGalleryItem(this.uri, "Image", strConcat);
                    if (customGalleryItemCreateGalleryItem == null) {
                        return null;
                    }
                } else if (this.mimeType.startsWith("video/")) {
                    MAColleagueListForShare.this.headerName = "Gallery";
                    customGalleryItemCreateGalleryItem = MAColleagueListForShare.this.createGalleryItem(this.uri, "Video", strConcat);
                    if (customGalleryItemCreateGalleryItem == null) {
                        return null;
                    }
                } else if (this.mimeType.startsWith("audio/")) {
                    MAColleagueListForShare mAColleagueListForShare = MAColleagueListForShare.this;
                    mAColleagueListForShare.headerName = "Audio";
                    customGalleryItemCreateGalleryItem = mAColleagueListForShare.createGalleryItem(this.uri, mAColleagueListForShare.headerName, strConcat);
                    if (customGalleryItemCreateGalleryItem == null) {
                        return null;
                    }
                } else {
                    MAColleagueListForShare mAColleagueListForShare2 = MAColleagueListForShare.this;
                    mAColleagueListForShare2.headerName = "File";
                    customGalleryItemCreateGalleryItem = mAColleagueListForShare2.createGalleryItem(this.uri, mAColleagueListForShare2.headerName, strConcat);
                    if (customGalleryItemCreateGalleryItem == null) {
                        return null;
                    }
                }
                MAColleagueListForShare.this.capturedItems.add(customGalleryItemCreateGalleryItem);
            } else if ("android.intent.action.SEND_MULTIPLE".equals(this.action) && this.mimeType != null && this.uris != null) {
                for (int i = 0; i < this.uris.size(); i++) {
                    int i2;
                    if ("file".equalsIgnoreCase(this.uris.get(i).getScheme())) {
                        type2 = MAColleagueListForShare.this._instance.get().getContentResolver().getType(this.uris.get(i));
                        if (type2 == null || type2.length() == 0) {
                            type2 = MAColleagueListForShare.this.getMimeType(Uri.encode(this.uris.get(i).getPath()));
                        }
                        path2 = Uri.encode(this.uris.get(i).getPath());
                    } else {
                        type2 = MAColleagueListForShare.this._instance.get().getContentResolver().getType(this.uris.get(i));
                        if (type2 == null || type2.length() == 0) {
                            type2 = MAColleagueListForShare.this.getMimeType(Uri.encode(this.uris.get(i).getPath()));
                        }
                        path2 = Uri.encode(MAColleagueListForShare.this.getPath(this.uris.get(i)));
                    }
                    if (MAColleagueListForShare.this.isGooglePhotosUri(this.uris.get(i)) || MAColleagueListForShare.this.isDownloadsDocument(this.uris.get(i)) || path2 == null) {
                        path3 = MAColleagueListForShare.this.resolveFileName("" + this.uris.get(i), type2);
                        fileName = MAColleagueListForShare.this.savefile(this.uris.get(i), path3);
                    } else {
                        fileName = Uri.decode(path2);
                    }
                    if (type2 != null && type2.startsWith("image/")) {
                        MAColleagueListForShare.this.headerName = "Gallery";
                        i2 = MAColleagueListForShare.this.imageType;
                        customGalleryItemCreateGalleryItem2 = MAColleagueListForShare.this.createGalleryItem(this.uris.get(i), "Image", fileName);
                        if (customGalleryItemCreateGalleryItem2 != null) {
                            MAColleagueListForShare.this.capturedItems.add(customGalleryItemCreateGalleryItem2);
                        }
                    } else if (type2 != null && type2.startsWith("video/")) {
                        MAColleagueListForShare.this.headerName = "Gallery";
                        i2 = MAColleagueListForShare.this.imageType;
                        customGalleryItemCreateGalleryItem2 = MAColleagueListForShare.this.createGalleryItem(this.uris.get(i), "Video", fileName);
                        if (customGalleryItemCreateGalleryItem2 != null) {
                            MAColleagueListForShare.this.capturedItems.add(customGalleryItemCreateGalleryItem2);
                        }
                    } else if (type2 != null && type2.startsWith("audio/")) {
                        MAColleagueListForShare.this.headerName = "Audio";
                        i2 = MAColleagueListForShare.this.audioType;
                        customGalleryItemCreateGalleryItem2 = MAColleagueListForShare.this.createGalleryItem(this.uris.get(i), "Audio", fileName);
                        if (customGalleryItemCreateGalleryItem2 != null) {
                            MAColleagueListForShare.this.capturedItems.add(customGalleryItemCreateGalleryItem2);
                        }
                    } else {
                        MAColleagueListForShare.this.headerName = "File";
                        i2 = MAColleagueListForShare.this.fileType;
                        customGalleryItemCreateGalleryItem2 = MAColleagueListForShare.this.createGalleryItem(this.uris.get(i), "File", fileName);
                        if (customGalleryItemCreateGalleryItem2 != null) {
                            MAColleagueListForShare.this.capturedItems.add(customGalleryItemCreateGalleryItem2);
                        }
                    }
                    if (MAColleagueListForShare.this.firstMediaType == 0) {
                        MAColleagueListForShare.this.firstMediaType = i2;
                    }
                    if (i2 != MAColleagueListForShare.this.firstMediaType && !MAColleagueListForShare.this.mixedMediaTypes) {
                        MAColleagueListForShare.this.mixedMediaTypes = true;
                    }
                }
                // Mixed media kinds are all shared as plain files
                if (MAColleagueListForShare.this.mixedMediaTypes) {
                    int size = MAColleagueListForShare.this.capturedItems.size();
                    for (int i3 = 0; i3 < size; i3++) {
                        CustomGalleryItem customGalleryItem = (CustomGalleryItem) MAColleagueListForShare.this.capturedItems.get(i3);
                        customGalleryItem.mimeType = "File";
                        MAColleagueListForShare.this.capturedItems.set(i3, customGalleryItem);
                        MAColleagueListForShare.this.headerName = "File";
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            if (MAColleagueListForShare.this.progressDialog != null && !MAColleagueListForShare.this.isWaitingColleagues) {
                MAColleagueListForShare.this.progressDialog.dismiss();
            }
            MAColleagueListForShare.this.isLoadingFiles = false;
            if (MAColleagueListForShare.this.capturedItems != null && MAColleagueListForShare.this.capturedItems.size() == 0) {
                Utility.showHeaderToast(MAColleagueListForShare.this._instance.get(), MAColleagueListForShare.this.getString(R.string.EXP_MALFORMED_URL), 1);
                MAColleagueListForShare.this.handleBackKey();
                return;
            }
            super.onPostExecute(str);
        }
    }

    private void loadColleagueList(boolean z) {
        this.groupedItems.clear();
        this.colleaguesExceptMe = new Vector<>();
        this.projectList = new Vector<>();
        MModelVector<EngageUser> usersExceptMe = MAColleaguesCache.getInstance().getUsersExceptMeFromList(MAColleaguesCache.getInstance().colleaguesList);
        Cache.sortColleaguesByName(usersExceptMe);
        this.colleaguesExceptMe.addAll(usersExceptMe);
        MModelVector vector;
        if (EngageApp.getAppType() != 6 && z) {
            vector = MATeamsCache.getInstance().projects;
            try {
                Collections.sort(vector, MATeamsCache.getInstance().new TeamNameComparer());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            vector = MATeamsCache.getInstance().teamsList;
            try {
                Collections.sort(vector, MATeamsCache.getInstance().new TeamNameComparer());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        this.projectList.addAll(vector);
        ArrayList<String> arrayList = new ArrayList<>();
        Vector vector3 = new Vector(this.projectList);
        for (int i = 0; i < this.projectList.size(); i++) {
            Project project = (Project) this.projectList.get(i);
            String str = project.creatorID;
            boolean z2 = str != null && str.equals(Utility.getFelixID(this._instance.get()));
            if (!Utility.isDomainAdmin(this._instance.get()) && !project.imPermission.equalsIgnoreCase(Constants.ANY_USER) && (!project.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR) || (!z2 && !project.isTeamAdmin))) {
                vector3.remove(project);
            }
        }
        if (vector3.size() > 0) {
            arrayList.add(getString(R.string.str_header_teams).toUpperCase());
            this.groupedItems.add(vector3);
        }
        Vector<MModel> vector4 = this.colleaguesExceptMe;
        if (vector4 != null && vector4.size() > 0) {
            arrayList.add(getString(R.string.str_coworkers).toUpperCase());
            this.groupedItems.add(this.colleaguesExceptMe);
        }
        if (arrayList.size() == 0) {
            return;
        }
        SelectConversationExpandableListAdapter selectConversationExpandableListAdapter = new SelectConversationExpandableListAdapter(this._instance.get(), getApplicationContext(), R.layout.ma_contact_item_layout, this.groupedItems, arrayList, "conversationTab");
        this.listAdapter = selectConversationExpandableListAdapter;
        this.coworkerList.setAdapter(new PinnedHeaderExpandableListAdapter(selectConversationExpandableListAdapter));
        this.listAdapter.setExpandableList(this.coworkerList);
        for (int i2 = 0; i2 < this.listAdapter.getGroupCount(); i2++) {
            this.coworkerList.expandGroup(i2);
        }
        this.coworkerList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i3, int i4, long j) {
                EngageUser engageUser;
                MModel child = MAColleagueListForShare.this.listAdapter.getChild(i3, i4);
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
                            Project project2 = (Project) child;
                            if (Cache.selectedProjects.get(project2.id) == null) {
                                Cache.selectedProjects.put(project2.id, project2.name);
                                MAColleagueListForShare.this.selectedItems.add(child);
                            } else {
                                MAColleagueListForShare.this.selectedItems.remove(child);
                                Cache.selectedProjects.remove(project2.id);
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
                        Project project3 = (Project) child;
                        if (Cache.selectedProjects.get(project3.id) == null) {
                            Cache.selectedProjects.clear();
                            Cache.selectedProjects.put(project3.id, project3.name);
                            MAColleagueListForShare.this.selectedModel = child;
                        } else {
                            Cache.selectedProjects.clear();
                            MAColleagueListForShare.this.selectedModel = null;
                        }
                    }
                    MAColleagueListForShare.this.listAdapter.notifyDataSetChanged();
                }
                return true;
            }
        });
        this.filterEditText.setText("");
        this.filterEditText.addTextChangedListener(this.mTextEditorWatcher);
        updateFilterCursorVisibility(false);
        this.filterEditText.setOnTouchListener(new ColleagueSearchTouchListener(this));
    }

    protected void callOnCreate() {
        setContentView(R.layout.colleague_list_for_link_share);
        Cache.selectedComposeUsers.clear();
        Cache.selectedProjects.clear();
        Utility.setAutoDestrucationFlag(this._instance.get());
        this.coworkerList = (PinnedHeaderExpandableListView) findViewById(R.id.coworker_list);
        this.coworkerList.setVisibility(0);
        EditText editText = (EditText) findViewById(R.id.filter_edit_text);
        this.filterEditText = editText;
        editText.setHint(getString(R.string.str_search));
        // Leading spaces leave room for the search icon drawn over the first character
        StringBuilder hintBuilder = new StringBuilder("   ");
        String hintText = hintBuilder.append(this.filterEditText.getHint()).toString();
        Spannable spannable = new SpannableString(hintText);
        Drawable searchIcon = getResources().getDrawable(R.drawable.search_icon);
        double textSize = this.filterEditText.getTextSize();
        int iconSize = (int) (textSize * 1.25);
        searchIcon.setBounds(0, 0, iconSize, iconSize);
        spannable.setSpan(new ImageSpan(searchIcon), 0, 1, 33);
        this.filterEditText.setHint(spannable);
        Utility.setEmojiFilter(this.filterEditText);
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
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
                if (parcelableArrayListExtra.size() > 10) {
                    Utility.showHeaderToast(this._instance.get(), getString(R.string.str_cannot_share_media_file), 1);
                    handleBackKey();
                } else {
                    new FileShareTask(parcelableArrayListExtra, action, null, type).execute(new String[0]);
                }
            }
        }
        int i = Cache.colleaguesRequestResponse;
        if (i == 1 || i == 2) {
            loadColleagueList(false);
        } else {
            showProgressDialog();
            this.isWaitingColleagues = true;
            RequestUtility.sendOCColleaguesTeamsRequest(this._instance.get(), getApplicationContext(), getIHttpTransactionListener(), 0);
        }
        String string = this.isTextShare ? getString(R.string.share_with) : this.isInternalShare ? getString(R.string.str_forward_to) : getString(R.string.share_with);
        updateHeader(string, this.isTextShare ? R.string.str_share : this.isInternalShare ? R.string.str_send : R.string.str_next, this.isTextShare ? getString(R.string.str_share) : this.isInternalShare ? getString(R.string.str_send) : getString(R.string.str_next));
    }

    @Override
    public void onClick(View view) {
        boolean canShare;
        String selectMessage;
        int id = view.getId();
        if (id == R.id.activity_title_logo || id == R.id.app_header_logo || id == R.id.header_back_btn) {
            Utility.hideKeyboard(this._instance.get());
            handleBackKey();
        } else if (id == R.id.drawer_txt) {
            Cache.messageSettings = 0;
            int viewTag = Utility.getViewTag(view);
            SQLiteDatabase sQLiteDatabase = null;
            if (viewTag == R.string.str_next) {
                if (this.selectedModel != null) {
                    ArrayList<CustomGalleryItem> arrayList = this.capturedItems;
                    if (arrayList != null && arrayList.size() != 0) {
                        Intent intentAttachmentPreviewIntent = attachmentPreviewIntent();
                        intentAttachmentPreviewIntent.putExtra("headerName", this.headerName);
                        intentAttachmentPreviewIntent.putExtra("captured_list", this.capturedItems);
                        intentAttachmentPreviewIntent.putExtra("fromShare", true);
                        intentAttachmentPreviewIntent.putExtra("fromGallery", true);
                        MModel mModel = this.selectedModel;
                        if (mModel.objectType == 0) {
                            EngageUser engageUser = (EngageUser) mModel;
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
                        if (mModel.objectType == 1) {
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
                                MConversation mConversation = this.currentConversation;
                                if (mConversation == null) {
                                    canShare = true;
                                } else {
                                    String creatorID = mConversation.creatorID;
                                    boolean isCreator = creatorID != null && creatorID.equals(Utility.getFelixID(this._instance.get()));
                                    canShare = Utility.isDomainAdmin(this._instance.get()) || this.currentConversation.imPermission.equalsIgnoreCase(Constants.ANY_USER) || (this.currentConversation.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR) && (isCreator || this.currentConversation.isTeamAdmin));
                                }
                            }
                            if (!canShare) {
                                if (project.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR)) {
                                    MAToast.makeText(this._instance.get(), String.format(getString(R.string.str_IM_settings_tooltip__share), getString(R.string.str_domain_admin_group_admin)), 1);
                                } else {
                                    MAToast.makeText(this._instance.get(), String.format(getString(R.string.str_IM_settings_tooltip__share), getString(R.string.str_domain_admin)), 1);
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
                        return;
                    }
                    handleBackKey();
                    return;
                }
                Context contextMakeText = this._instance.get();
                if (this.capturedItems.size() == 1) {
                    selectMessage = getString(R.string.str_select_colleague_share_attachment);
                } else {
                    selectMessage = getString(R.string.str_select_colleague_share_attachments);
                }
                Utility.showHeaderToast(contextMakeText, selectMessage, 1);
            } else if (viewTag == R.string.str_share) {
                boolean zIsNetworkAvailable = Utility.isNetworkAvailable(getApplicationContext());
                if (Utility.isAirplaneMode(getApplicationContext()) && !zIsNetworkAvailable) {
                    this.mHandler.sendMessage(this.mHandler.obtainMessage(-1, -162, 1, getString(R.string.in_airplane_mode) + " " + getString(R.string.app_name)));
                    return;
                }
                if (!zIsNetworkAvailable) {
                    this.mHandler.sendMessage(this.mHandler.obtainMessage(2, -168, -168));
                    return;
                }
                MModel mModel2 = this.selectedModel;
                if (mModel2 == null) {
                    return;
                }
                if (mModel2.objectType == 0) {
                    EngageUser engageUser3 = (EngageUser) this.selectedModel;
                    String str = engageUser3.conversationId;
                    if (str != null) {
                        showProgressDialog();
                        this.currentConversation = MAConversationCache.getInstance().getConversationFromMaster(str);
                        if (this.currentConversation == null) {
                            this.currentConversation = MAConversationCache.getInstance().addChat(str, new String[]{engageUser3.id, Engage.felixId}, getApplicationContext(), true, true, engageUser3.name);
                            this.currentConversation.isGroup = false;
                        }
                        sendChatMessage(this.sharedText, str, false, this.currentConversation, false);
                        return;
                    }
                    showProgressDialog();
                    RequestUtility.startOCNewConversationRequest(this._instance.get(), this._instance.get(), engageUser3.id, "", "", "", 1, "", "", "", getIHttpTransactionListener());
                } else if (this.selectedModel.objectType == 1) {
                    Project project2 = (Project) this.selectedModel;
                    String str2 = project2.id;
                    if (project2.imPermission.length() != 0) {
                        this.currentConversation = project2;
                        String creatorID = project2.creatorID;
                        boolean isCreator = creatorID != null && creatorID.equals(Utility.getFelixID(this._instance.get()));
                        canShare = Utility.isDomainAdmin(this._instance.get()) || project2.imPermission.equalsIgnoreCase(Constants.ANY_USER) || (project2.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR) && (isCreator || this.currentConversation.isTeamAdmin));
                    } else {
                        this.currentConversation = MAConversationCache.getInstance().getConversationFromMaster(str2);
                        if (this.currentConversation == null) {
                            try {
                                sQLiteDatabase = new DBManager(this._instance.get()).getReadableDatabase();
                                this.currentConversation = MAConversationTable.loadToCacheConversation(sQLiteDatabase, this._instance.get(), project2.id);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            } finally {
                                if (sQLiteDatabase != null) {
                                    sQLiteDatabase.close();
                                }
                            }
                        }
                        MConversation mConversation2 = this.currentConversation;
                        if (mConversation2 == null) {
                            this.currentConversation = (MConversation) this.selectedModel;
                            this.currentConversation.isGroup = true;
                            MAConversationCache.getInstance().addConversation(this.currentConversation, this._instance.get(), false);
                            canShare = true;
                        } else {
                            String creatorID = mConversation2.creatorID;
                            boolean isCreator = creatorID != null && creatorID.equals(Utility.getFelixID(this._instance.get()));
                            canShare = Utility.isDomainAdmin(this._instance.get()) || this.currentConversation.imPermission.equalsIgnoreCase(Constants.ANY_USER) || (this.currentConversation.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR) && (isCreator || this.currentConversation.isTeamAdmin));
                        }
                    }
                    if (canShare) {
                        showProgressDialog();
                        sendChatMessage(this.sharedText, str2, true, this.currentConversation, false);
                        return;
                    }
                    if (project2.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR)) {
                        MAToast.makeText(this._instance.get(), String.format(getString(R.string.str_IM_settings_tooltip__share), getString(R.string.str_domain_admin_group_admin)), 1);
                    } else {
                        MAToast.makeText(this._instance.get(), String.format(getString(R.string.str_IM_settings_tooltip__share), getString(R.string.str_domain_admin)), 1);
                    }
                } else {
                    Utility.showHeaderToast(this._instance.get(), getString(R.string.str_select_colleague_share_link), 1);
                }
            } else if (viewTag == R.string.str_send) {
                if (this.selectedItems.size() != 0) {
                    for (int i = 0; i < this.selectedItems.size(); i++) {
                        if (this.selectedItems.get(i).objectType == 0) {
                            EngageUser engageUser4 = (EngageUser) this.selectedItems.get(i);
                            if (engageUser4.conversationId != null) {
                                if (MAConversationCache.getInstance().getConversationFromMaster(engageUser4.conversationId) == null) {
                                    this.currentConversation = MAConversationCache.getInstance().addChat(engageUser4.conversationId, new String[]{engageUser4.id, Engage.felixId}, getApplicationContext(), true, true, engageUser4.name);
                                    this.currentConversation.isGroup = false;
                                }
                            } else {
                                Log.e(logTag10, "Conversation does not exist");
                                showProgressDialog();
                                RequestUtility.startOCNewConversationRequest(this._instance.get(), this._instance.get(), engageUser4.id, "", "", "", 1, "", "", "", getIHttpTransactionListener());
                                this.pendingSendCount++;
                            }
                        }
                    }
                    if (this.pendingSendCount == 0) {
                        restoreRecentModels();
                    }
                    return;
                }
                Utility.showHeaderToast(this._instance.get(), getString(R.string.str_select_colleague_share_message), 1);
            }
        }
    }

    public String savefile(Uri uri, String str) {
        try {
            File file = new File(getResources().getString(R.string.sdcard_temp_folder_path), str);
            File parentDir = file.getParentFile();
            if (parentDir == null || !parentDir.getCanonicalFile().equals(file.getCanonicalFile().getParentFile())) {
                return "";
            }
            if (!file.exists()) {
                file.mkdirs();
            }
            if (file.exists()) {
                file.delete();
            }
            try (InputStream inputStreamOpenInputStream = getContentResolver().openInputStream(uri)) {
                int iAvailable = inputStreamOpenInputStream.available();
                try (FileOutputStream fileOutputStream = new FileOutputStream(file, false)) {
                    byte[] bArr = new byte[iAvailable > 0 ? iAvailable : 8192];
                    while (true) {
                        int i = inputStreamOpenInputStream.read(bArr);
                        if (i != -1) {
                            fileOutputStream.write(bArr, 0, i);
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

    private CustomGalleryItem createGalleryItem(Uri uri, String str, String str2) {
        try {
            CustomGalleryItem customGalleryItem = new CustomGalleryItem();
            String mimeType = getMimeType(uri);
            customGalleryItem.id = "" + System.currentTimeMillis();
            if (str2 != null && str2.length() != 0) {
                customGalleryItem.sdcardPath = Uri.decode(str2);
                File file = new File(customGalleryItem.sdcardPath);
                customGalleryItem.mimeType = str;
                customGalleryItem.id = String.valueOf(file.hashCode());
                customGalleryItem.updatedAt = System.currentTimeMillis();
                customGalleryItem.fileName = file.getName();
                customGalleryItem.type = mimeType;
                customGalleryItem.isSeleted = false;
                customGalleryItem.fileSize = "" + file.length();
                customGalleryItem.updatedAt = file.lastModified();
                if (str.equals("Audio")) {
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    mediaMetadataRetriever.setDataSource(customGalleryItem.sdcardPath);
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

    private EngageMMessage createAttachmentMessage(EngageMMessage engageMMessage, MConversation mConversation) {
        Log.d(logTag10, "sendAttachment(msgTobeSend) BEGIN");
        long jCurrentTimeMillis = System.currentTimeMillis();
        EngageMMessage engageMMessage2 = new EngageMMessage(Engage.felixId, "" + jCurrentTimeMillis, engageMMessage.toString().getBytes(), engageMMessage.type, (byte) 1, Long.parseLong("" + jCurrentTimeMillis), Engage.myFullName);
        engageMMessage2.messageAckType = Cache.messageSettings;
        MFile mFile = engageMMessage.mfile;
        MFile mFile2 = new MFile(new StringBuilder("").append(System.currentTimeMillis()).toString(), mFile.name, "", mFile.documentUrl, mFile.docPreviewUrl, new StringBuilder("").append(engageMMessage.mfile.updatedAt).toString(), engageMMessage.mfile.size, "", new StringBuilder("").append(engageMMessage.sender).toString(), "", "", "", engageMMessage.fromUserName, "", "0", "", "", "N", "N", "N", "", "");
        MFile mFile3 = engageMMessage.mfile;
        mFile2.previewImage = mFile3.previewImage;
        mFile2.localStorageDownloadedPath = mFile3.localStorageDownloadedPath;
        mFile2.localStorageViewPath = mFile3.localStorageViewPath;
        mFile2.contentType = mFile3.contentType;
        mFile2.localStorageViewPath = mFile3.documentUrl;
        mFile2.mLink = mFile3.mLink;
        mFile2.contentType = mFile3.contentType;
        int i = engageMMessage.bubbleUIFileType;
        if (i == 9 || i == 10) {
            engageMMessage2.bubbleUIFileType = 9;
        } else if (i == 16 || i == 15) {
            engageMMessage2.bubbleUIFileType = 16;
        } else if (i == 18 || i == 17) {
            engageMMessage2.bubbleUIFileType = 18;
        } else {
            engageMMessage2.bubbleUIFileType = 14;
        }
        engageMMessage2.mfile = mFile2;
        if (mConversation != null) {
            engageMMessage2.conv = mConversation;
            if (engageMMessage2.toString() == null || engageMMessage2.toString().length() == 0) {
                mConversation.addMessage(engageMMessage2);
                mConversation.lastMessage = engageMMessage2;
                mConversation.setLastActiveAt(engageMMessage2.dateTime);
            }
        }
        Log.d(logTag10, "sendAttachment(msgTobeSend) END");
        return engageMMessage2;
    }

    private String buildAttachmentJson(String str, String str2, String str3, String str4) {
        return "{\"id\":\"" + str + "\",\"isText\":\"" + str2 + "\",\"conversationId\":\"" + str3 + "\",\"clientMsgId\":\"" + str4 + "\"}";
    }

    private void sendPreparedMessage(EngageMMessage engageMMessage) {
        Log.d(logTag10, "sendMessage() BEGIN ");
        boolean zIsNetworkAvailable = Utility.isNetworkAvailable(getApplicationContext());
        if (Utility.isAirplaneMode(getApplicationContext()) && !zIsNetworkAvailable) {
            this.mHandler.sendMessage(this.mHandler.obtainMessage(-1, -162, 1, getString(R.string.in_airplane_mode) + " " + getString(R.string.app_name)));
        } else if (!zIsNetworkAvailable) {
            this.mHandler.sendMessage(this.mHandler.obtainMessage(2, -168, -168));
        }
        int i = engageMMessage.messageAckType;
        String str = "";
        int i2 = 0;
        if (i == 1) {
            str = "T";
            i2 = 1;
        } else if (i != 3) {
            if (i == 5) {
                str = "R";
                i2 = 1;
            }
        } else {
            str = "D";
            i2 = 1;
        }
        if (engageMMessage.messageAckType != 0) {
            engageMMessage.haveIAcked = true;
        }
        String[] strArr = new String[10];
        strArr[0] = Engage.sessionId;
        strArr[1] = ((MModel) engageMMessage.conv).id;
        strArr[2] = Engage.felixId;
        MConversation mConversation = this.currentConversation;
        strArr[3] = (mConversation == null || mConversation.isGroup) ? "groupchat" : "chat";
        strArr[4] = engageMMessage.id;
        strArr[5] = Engage.myFullName;
        strArr[6] = new String(engageMMessage.data);
        strArr[7] = i2 != 0 ? "true" : "false";
        strArr[8] = str;
        MFile mFile = engageMMessage.mfile;
        strArr[9] = mFile != null ? mFile.id : "";
        Log.d(logTag10, "sendMessage() msgObj.id " + engageMMessage.id);
        Utility.sendChatMessage(strArr, engageMMessage, this._instance.get());
        Log.d(logTag10, "sendMessage() END");
    }

    private void callOnResume() {
        registerFeedCountListener(this._instance.get());
        Cache.registerGotColleaguesListener(this._instance.get());
    }

    private void callOnStart() {
        if (PushService.getPushService() != null) {
            PushService.getPushService().registerPushNotifier(this._instance.get());
            Cache.setIMsgAckNotifier(this._instance.get());
        }
    }

    private void restoreRecentModels() {
        this.messageCount = this.selectedMsgIds.size();
        MConversation conversationFromMaster = MAConversationCache.getInstance().getConversationFromMaster(this.convId);
        ArrayList<String> arrayList = new ArrayList<>(this.selectedMsgIds);
        if (!this.progressDialog.isShowing() && this.selectedMsgIds != null && this.selectedMsgIds.size() >= 1) {
            showProgressDialog();
        }
        // Leading text and GIF messages are sent directly; the rest go through the file copy request
        for (int i = 0; i <= this.selectedMsgIds.size() - 1; i++) {
            EngageMMessage engageMMessage = (EngageMMessage) conversationFromMaster.getMessageById(this.selectedMsgIds.get(i));
            int i2 = engageMMessage.bubbleUIFileType;
            if (i2 != 6 && i2 != 7 && i2 != 11 && i2 != 12) {
                break;
            }
            for (int i3 = 0; i3 < this.selectedItems.size(); i3++) {
                MConversation targetConversation;
                if (this.selectedItems.get(i3).objectType == 0) {
                    EngageUser engageUser = (EngageUser) this.selectedItems.get(i3);
                    targetConversation = MAConversationCache.getInstance().getConversationFromMaster(engageUser.conversationId);
                    int i4 = engageMMessage.bubbleUIFileType;
                    sendChatMessage(engageMMessage.toString(), targetConversation.id, false, targetConversation, i4 == 11 || i4 == 12);
                } else if (this.selectedItems.get(i3).objectType == 1) {
                    targetConversation = (Project) this.selectedItems.get(i3);
                    int i5 = engageMMessage.bubbleUIFileType;
                    sendChatMessage(engageMMessage.toString(), targetConversation.id, true, targetConversation, i5 == 11 || i5 == 12);
                } else {
                    continue;
                }
                if (targetConversation != null && MAConversationCache.getInstance().getConversationFromMaster(targetConversation.id) == null) {
                    MAConversationCache.getInstance().addConversation(targetConversation, this._instance.get(), true);
                }
            }
            arrayList.remove(this.selectedMsgIds.get(i));
        }
        if (arrayList.size() != 0) {
            this.selectedMsgIds = arrayList;
            StringBuffer stringBuffer = new StringBuffer();
            int size = this.selectedItems.size();
            for (int i6 = 0; i6 < size; i6++) {
                ArrayList<EngageMMessage> arrayList2 = new ArrayList<>();
                String targetId;
                if (this.selectedItems.get(i6).objectType == 0) {
                    EngageUser engageUser2 = (EngageUser) this.selectedItems.get(i6);
                    MConversation conversationFromMaster3 = MAConversationCache.getInstance().getConversationFromMaster(engageUser2.conversationId);
                    int size2 = this.selectedMsgIds.size() - 1;
                    for (int i7 = 0; i7 <= size2; i7++) {
                        EngageMMessage engageMMessage2 = (EngageMMessage) conversationFromMaster.getMessageById(arrayList.get(i7));
                        Log.d(logTag10, "forwardMessage: " + engageMMessage2.anim);
                        int i8 = engageMMessage2.bubbleUIFileType;
                        EngageMMessage model;
                        if (i8 != 6 && i8 != 7 && i8 != 11 && i8 != 12) {
                            String isText = engageMMessage2.toString().length() == 0 ? "false" : "true";
                            String str = engageMMessage2.mfile != null ? engageMMessage2.mfile.id : null;
                            model = createAttachmentMessage(engageMMessage2, conversationFromMaster3);
                            if (stringBuffer.length() != 0 && i7 != arrayList.size()) {
                                stringBuffer.append(",");
                            }
                            stringBuffer.append(buildAttachmentJson(str, isText, conversationFromMaster3.id, model.id));
                        } else {
                            int i9 = engageMMessage2.bubbleUIFileType;
                            model = CreateMessage(engageMMessage2.toString(), conversationFromMaster3.id, false, conversationFromMaster3, i9 == 11 || i9 == 12);
                            if (conversationFromMaster3 != null && MAConversationCache.getInstance().getConversationFromMaster(conversationFromMaster3.id) == null) {
                                MAConversationCache.getInstance().addConversation(conversationFromMaster3, this._instance.get(), true);
                            }
                        }
                        arrayList2.add(model);
                    }
                    if (conversationFromMaster3 != null && MAConversationCache.getInstance().getConversationFromMaster(conversationFromMaster3.id) == null) {
                        MAConversationCache.getInstance().addConversation(conversationFromMaster3, this._instance.get(), true);
                    }
                    targetId = conversationFromMaster3.id;
                } else if (this.selectedItems.get(i6).objectType == 1) {
                    Project project2 = (Project) this.selectedItems.get(i6);
                    int size3 = this.selectedMsgIds.size() - 1;
                    for (int i10 = 0; i10 <= size3; i10++) {
                        EngageMMessage engageMMessage3 = (EngageMMessage) conversationFromMaster.getMessageById(arrayList.get(i10));
                        int i11 = engageMMessage3.bubbleUIFileType;
                        EngageMMessage model;
                        if (i11 != 6 && i11 != 7 && i11 != 11 && i11 != 12) {
                            String isText = engageMMessage3.toString().length() == 0 ? "false" : "true";
                            String str3 = engageMMessage3.mfile != null ? engageMMessage3.mfile.id : null;
                            model = createAttachmentMessage(engageMMessage3, project2);
                            if (stringBuffer.length() != 0 && i10 != arrayList.size()) {
                                stringBuffer.append(",");
                            }
                            stringBuffer.append(buildAttachmentJson(str3, isText, project2.id, model.id));
                            if (project2 != null && MAConversationCache.getInstance().getConversationFromMaster(project2.id) == null) {
                                MAConversationCache.getInstance().addConversation(project2, this._instance.get(), true);
                            }
                        } else {
                            int i12 = engageMMessage3.bubbleUIFileType;
                            model = CreateMessage(engageMMessage3.toString(), project2.id, true, project2, i12 == 11 || i12 == 12);
                        }
                        arrayList2.add(model);
                    }
                    if (project2 != null && MAConversationCache.getInstance().getConversationFromMaster(project2.id) == null) {
                        MAConversationCache.getInstance().addConversation(project2, this._instance.get(), true);
                    }
                    targetId = project2.id;
                } else {
                    continue;
                }
                this.forwardedMessages.put(targetId, arrayList2);
            }
            Log.e("string is", stringBuffer.toString());
            String[] strArr = {stringBuffer.toString()};
            new CopyFileRunnable(this._instance.get(), "https://" + Engage.domain + "." + Engage.url + "/cp?attachment_type=IM&felix_id=" + Engage.felixId, 436, strArr, this.selectedItems, arrayList, this.convId, this.forwardedMessages, this.mHandler).execute(new String[0]);
            return;
        }
        AnalyticsUtility.sendEventOnScreen("a_chat_forward", "conversation", this.messageCount + "_message", "forward_chat");
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        MAConversationCache.getInstance().sortConversationsByUpdatedTime();
        if (this.selectedItems.size() == 1) {
            Intent intent = new Intent();
            intent.putExtra("convID", this.selectedItems.get(0).objectType == 0 ? ((EngageUser) this.selectedItems.get(0)).conversationId : ((MModel) this.selectedItems.get(0)).id);
            setResult(-1, intent);
            this.isActivityPerformed = true;
            finish();
        } else {
            handleBackKey();
        }
    }

    private void handleBackKey() {
        this.isActivityPerformed = this.isInternalShare;
        finish();
        UiUtility.endActivityTransition(this._instance.get());
    }

    protected EngageMMessage CreateMessage(String str, String str2, boolean z, MConversation mConversation, boolean z2) {
        Log.d(logTag10, "sendChatMessage() BEGIN");
        if (str != null) {
            long jCurrentTimeMillis = System.currentTimeMillis();
            EngageMMessage engageMMessage = new EngageMMessage(Engage.felixId, "" + jCurrentTimeMillis, str.getBytes(), (byte) 0, (byte) 1, jCurrentTimeMillis, Engage.myFullName);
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
            if (z2) {
                engageMMessage.bubbleUIFileType = 12;
                engageMMessage.subType = (byte) 20;
            } else {
                engageMMessage.bubbleUIFileType = 7;
            }
            return engageMMessage;
        }
        Log.d(logTag10, "sendChatMessage() END");
        return null;
    }

    @Override
    public void OnFailure() {
        AnalyticsUtility.sendEventOnScreen("a_chat_share", "conversation", this.messageCount + "_message", "forward_chat");
        for (int i = 0; i <= this.selectedMsgIds.size() - 1; i++) {
            EngageMMessage engageMMessage = (EngageMMessage) MAConversationCache.getInstance().getConversationFromMaster(this.convId).getMessageById(this.selectedMsgIds.get(i));
            int i2 = engageMMessage.bubbleUIFileType;
            if (i2 == 6 || i2 == 7 || i2 == 11 || i2 == 12) {
                for (int i3 = 0; i3 < this.selectedItems.size(); i3++) {
                    MConversation conversationFromMaster;
                    if (this.selectedItems.get(i3).objectType == 0) {
                        EngageUser engageUser = (EngageUser) this.selectedItems.get(i3);
                        conversationFromMaster = MAConversationCache.getInstance().getConversationFromMaster(engageUser.conversationId);
                        int i4 = engageMMessage.bubbleUIFileType;
                        Utility.addMessageToDB(engageMMessage, conversationFromMaster.id, this._instance.get());
                        sendChatMessage(engageMMessage.toString(), conversationFromMaster.id, false, conversationFromMaster, i4 == 11 || i4 == 12);
                    } else if (this.selectedItems.get(i3).objectType == 1) {
                        conversationFromMaster = (Project) this.selectedItems.get(i3);
                        int i5 = engageMMessage.bubbleUIFileType;
                        Utility.addMessageToDB(engageMMessage, conversationFromMaster.id, this._instance.get());
                        sendChatMessage(engageMMessage.toString(), conversationFromMaster.id, true, conversationFromMaster, i5 == 11 || i5 == 12);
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
            intent.putExtra("convID", this.selectedItems.get(0).objectType == 0 ? ((EngageUser) this.selectedItems.get(0)).conversationId : ((MModel) this.selectedItems.get(0)).id);
            setResult(-1, intent);
            this.isActivityPerformed = true;
            finish();
        } else {
            handleBackKey();
        }
    }

    @Override
    public void OnSuccessfulCopy(Hashtable<String, ArrayList<EngageMMessage>> hashtable, StringBuffer stringBuffer) {
        AnalyticsUtility.sendEventOnScreen("a_chat_forward", "conversation", this.messageCount + "_message", "forward_chat");
        if (stringBuffer != null && stringBuffer.length() != 0) {
            this.mHandler.sendMessage(this.mHandler.obtainMessage(-1, -162, 1, getString(R.string.str_not_allow_to_share, stringBuffer.toString())));
        }
        String lastConversationId = null;
        SQLiteDatabase sQLiteDatabase = null;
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
                        if (((EngageMMessage) conversationFromMaster.getMessageById(engageMMessage.id)) == null) {
                            int i2 = engageMMessage.bubbleUIFileType;
                            if (i2 != 6 && i2 != 7 && i2 != 11 && i2 != 12) {
                                conversationFromMaster.addMessage(engageMMessage);
                                conversationFromMaster.lastMessage = engageMMessage;
                                conversationFromMaster.setLastActiveAt(engageMMessage.dateTime);
                                Utility.addMessageToDB(engageMMessage, conversationFromMaster.id, this._instance.get());
                                sendPreparedMessage(engageMMessage);
                            } else {
                                sendMessage(engageMMessage.toString().replaceAll("&", "&amp;"), engageMMessage.id, engageMMessage, conversationFromMaster.id, conversationFromMaster.isGroup);
                                conversationFromMaster.addMessage(engageMMessage);
                                conversationFromMaster.lastMessage = engageMMessage;
                                conversationFromMaster.setLastActiveAt(conversationFromMaster.lastMessage.dateTime);
                            }
                        }
                    }
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            if (sQLiteDatabase != null) {
                sQLiteDatabase.close();
            }
        }
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        MAConversationCache.getInstance().sortConversationsByUpdatedTime();
        if (hashtable.size() == 1) {
            Intent intent = new Intent();
            intent.putExtra("convID", lastConversationId);
            setResult(-1, intent);
            this.isActivityPerformed = true;
            finish();
        } else {
            handleBackKey();
        }
    }

    String resolveFileName(String str, String str2) {
        String strSubstringAfterLastIndexOf = str.substring(str.lastIndexOf("/") + 1);
        return strSubstringAfterLastIndexOf.indexOf(".") == -1 ? TimeUtility.attachFileFormatDateAndTimeWithMileSecond(System.currentTimeMillis()) + "." + str2.substring(str2.indexOf("/") + 1) : strSubstringAfterLastIndexOf;
    }

    protected Intent attachmentPreviewIntent() {
        return new Intent(this._instance.get(), (Class<?>) AttachmentPreviewActivity.class);
    }

    @Override
    public MResponse cacheModified(MTransaction mTransaction) {
        Log.d(logTag10, "cacheModified() : BEGIN");
        MResponse mResponseCacheModified = super.cacheModified(mTransaction);
        int i = mTransaction.requestType;
        if (!mResponseCacheModified.isHandled) {
            if (mResponseCacheModified.isError) {
                Dialog dialog = this.progressDialog;
                if (dialog != null && !this.isLoadingFiles) {
                    dialog.dismiss();
                }
                String str = mResponseCacheModified.errorString;
                if (i == 256) {
                    this.isWaitingColleagues = false;
                    this.mHandler.sendMessage(this.mHandler.obtainMessage(1, i, 4, str));
                } else if (i == 261) {
                    if (this.isInternalShare && mTransaction.requestParam != null && mTransaction.requestParam[0] != null) {
                        String str2 = mTransaction.requestParam[0];
                        int i2 = 0;
                        while (true) {
                            if (i2 < this.selectedItems.size()) {
                                if (((MModel) this.selectedItems.get(i2)).id != str2) {
                                    i2++;
                                } else {
                                    this.pendingSendCount--;
                                    this.selectedItems.remove(i2);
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
                } else if (i == 12) {
                    final EngageMMessage engageMMessage = (EngageMMessage) mTransaction.extraInfo;
                    if (this.currentConversation != null) {
                        engageMMessage.isDeleted = true;
                        this.currentConversation.convers.remove(engageMMessage.id);
                        if (this.currentConversation.convers.size() > 0) {
                            MConversation mConversation = this.currentConversation;
                            mConversation.lastMessage = (MMessage) mConversation.convers.get(mConversation.convers.size() - 1);
                        }
                        new Thread() {
                            @Override
                            public void run() {
                                MAConversationCache.getInstance().cleanMessageFromDB(MAColleagueListForShare.this.currentConversation.id, engageMMessage.id);
                            }
                        }.start();
                    }
                    this.mHandler.sendMessage(this.mHandler.obtainMessage(1, i, 4, str));
                }
            } else if (i == 256) {
                this.isWaitingColleagues = false;
                Dialog dialog2 = this.progressDialog;
                if (dialog2 != null && !this.isLoadingFiles) {
                    dialog2.dismiss();
                }
                this.mHandler.sendMessage(this.mHandler.obtainMessage(1, i, 3));
            } else if (i != 12) {
                if (i == 261 && mTransaction.extraInfo != null && (mTransaction.extraInfo instanceof MConversation)) {
                    String str3 = ((MConversation) mTransaction.extraInfo).id;
                    if (str3 != null && str3.length() != 0) {
                        if (this.isInternalShare) {
                            this.pendingSendCount--;
                            if (this.pendingSendCount == 0) {
                                restoreRecentModels();
                            }
                        } else {
                            this.currentConversation = (MConversation) mTransaction.extraInfo;
                            this.mHandler.sendMessage(this.mHandler.obtainMessage(1, i, 3));
                            showProgressDialog();
                            sendChatMessage(this.sharedText, str3, false, this.currentConversation, false);
                        }
                    }
                }
            } else {
                if (!this.isInternalShare) {
                    Dialog dialog3 = this.progressDialog;
                    if (dialog3 != null && !this.isLoadingFiles) {
                        dialog3.dismiss();
                    }
                }
                this.mHandler.sendMessage(this.mHandler.obtainMessage(1, i, 3, ""));
            }
        }
        Log.d(logTag10, "cacheModified() : END");
        return mTransaction.mResponse;
    }

    @Override
    protected IHttpTransactionListener getIHttpTransactionListener() {
        return Cache.responseHandler;
    }

    public String getMimeType(Uri uri) {
        String extension;
        if (uri.getScheme().equals("content")) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
        } else {
            if (Build.VERSION.SDK_INT > 23) {
                extension = Utility.getFileProvider(this._instance.get(), new File(uri.getPath())).toString();
            } else {
                extension = Uri.fromFile(new File(uri.getPath())).toString();
            }
            extension = MimeTypeMap.getFileExtensionFromUrl(extension);
        }
        return extension.toLowerCase();
    }

    public String getMimeType(String str) {
        String strLowerCase = null;
        String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(str);
        if (fileExtensionFromUrl != null) {
            strLowerCase = fileExtensionFromUrl.toLowerCase();
        }
        if (strLowerCase != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(strLowerCase);
        }
        return null;
    }

    public String getPath(Uri uri) {
        String str = null;
        try {
            Cursor cursorQuery = getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            if (cursorQuery != null) {
                try {
                    int columnIndexOrThrow = cursorQuery.getColumnIndexOrThrow("_data");
                    cursorQuery.moveToFirst();
                    str = cursorQuery.getString(columnIndexOrThrow);
                } finally {
                    cursorQuery.close();
                }
                return str;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return str;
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
            Log.d(logTag10, "gotPush() BEGIN " + map);
            PulsePreferencesUtility.INSTANCE.get(this._instance.get());
            if (map != null && map.containsKey("pushType")) {
                int iIntValue = ((Integer) map.get("pushType")).intValue();
                if (iIntValue == 9) {
                    if (!this.isInternalShare && this.progressDialog != null) {
                        this.progressDialog.dismiss();
                    }
                    this.mHandler.sendMessage(this.mHandler.obtainMessage(1, 12, 3, getResources().getString(R.string.str_success_share_link)));
                } else if (iIntValue == -1 && map.containsKey("code") && ((String) map.get("code")).equalsIgnoreCase("CONV_003")) {
                    String strValueOf = (String) map.get("from");
                    MConversation conversationFromMaster = MAConversationCache.getInstance().getConversationFromMaster(strValueOf);
                    if (conversationFromMaster != null) {
                        if (!this.isInternalShare && this.progressDialog != null) {
                            this.progressDialog.dismiss();
                        }
                        this.mHandler.sendMessage(this.mHandler.obtainMessage(1, 256, 4, getString(R.string.str_not_allow_to_share, conversationFromMaster.name.toString())));
                    }
                }
                Log.d(logTag10, "gotPush() END ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleUI(Message message) {
        int i = message.what;
        if (i != 1) {
            if (i == 2 && message.arg1 == 4) {
                String str = (String) message.obj;
                Utility.showHeaderToast(this._instance.get(), str, 1);
                return;
            }
            super.handleUI(message);
            return;
        }
        int i2 = message.arg1;
        if (i2 == 256) {
            int i3 = message.arg2;
            if (i3 != 4) {
                if (i3 != 3) {
                    return;
                }
            } else {
                String str2 = (String) message.obj;
                if (str2 != null && str2.trim().length() > 0) {
                    Utility.showHeaderToast(this._instance.get(), str2, 1);
                } else {
                    return;
                }
            }
            loadColleagueList(true);
            return;
        }
        if (i2 != 12) {
            return;
        }
        int i4 = message.arg2;
        if (i4 == 4) {
            String str4 = (String) message.obj;
            if (str4 != null && str4.trim().length() > 0) {
                MAToast.makeText(this._instance.get(), str4, 1);
            }
            return;
        }
        if (i4 == 3) {
            if (!this.isInternalShare) {
                if (this.currentConversation != null && MAConversationCache.getInstance().getConversationFromMaster(this.currentConversation.id) == null) {
                    MAConversationCache.getInstance().addConversation(this.currentConversation, this._instance.get(), true);
                }
                String str3 = (String) message.obj;
                if (str3 != null && str3.trim().length() > 0) {
                    MAToast.makeText(this._instance.get(), str3, 1);
                }
                handleBackKey();
            }
            return;
        }
        super.handleUI(message);
    }

    public boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public boolean isGooglePhotosUri(Uri uri) {
        return uri.getAuthority().contains("com.google.android.apps");
    }

    @Override
    public void messageAckUpdated(final EngageMMessage engageMMessage, int i) {
        if (engageMMessage != null && engageMMessage.conv != null && engageMMessage.conv.id != null && this.currentConversation != null && this.currentConversation.id != null && engageMMessage.conv.id.equals(this.currentConversation.id) && this.currentConversation != null) {
            engageMMessage.isDeleted = true;
            this.currentConversation.convers.remove(engageMMessage.id);
            if (this.currentConversation.convers.size() > 0) {
                MConversation mConversation = this.currentConversation;
                mConversation.lastMessage = (MMessage) mConversation.convers.get(mConversation.convers.size() - 1);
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
    protected void onActivityResult(int i, int i2, Intent intent) {
        if (i2 == this.attachmentRequestCode) {
            handleBackKey();
            SharedPreferences sharedPreferencesOfApp = PulsePreferencesUtility.INSTANCE.get(this._instance.get());
            SharedPreferences.Editor editorEdit = sharedPreferencesOfApp.edit();
            if (this.isActivityPerformed) {
                Log.d(logTag10, "onPause()  : storing min val as false.... for " + this);
                editorEdit.putBoolean("isMinimized", false);
            } else {
                Log.d(logTag10, "onPause()  : storing min val as true.... for " + this);
                editorEdit.putBoolean("isMinimized", true);
                editorEdit.putBoolean("isPasscodeScreenShown", false);
                if (Engage.autoDestruct) {
                    Utility.cleanLastMessagesAndCurrentConv(BaseActivity.baseIntsance.get());
                }
            }
            this.isActivityPerformed = false;
            editorEdit.commit();
            return;
        }
        if (i2 == this.capturedRequestCode) {
            this.capturedItems.clear();
            this.capturedItems.addAll((ArrayList) intent.getSerializableExtra("captured_list"));
            if (this.capturedItems.size() <= 0) {
                handleBackKey();
                SharedPreferences sharedPreferencesOfApp2 = PulsePreferencesUtility.INSTANCE.get(this._instance.get());
                SharedPreferences.Editor editorEdit2 = sharedPreferencesOfApp2.edit();
                if (this.isActivityPerformed) {
                    Log.d(logTag10, "onPause()  : storing min val as false.... for " + this);
                    editorEdit2.putBoolean("isMinimized", false);
                } else {
                    Log.d(logTag10, "onPause()  : storing min val as true.... for " + this);
                    editorEdit2.putBoolean("isMinimized", true);
                    editorEdit2.putBoolean("isPasscodeScreenShown", false);
                    if (Engage.autoDestruct) {
                        Utility.cleanLastMessagesAndCurrentConv(BaseActivity.baseIntsance.get());
                    }
                }
            }
        }
        super.onActivityResult(i, i2, intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        requestWindowFeature(1);
        super.onCreate(bundle);
        this._instance = new WeakReference<>(this);
        this.progressDialog = new CustomProgressDialog(this._instance.get(), R.layout.progress_component_layout);
        if (!PushService.isRunning || PulsePreferencesUtility.INSTANCE.get(this._instance.get()).getBoolean("last_logged_in", true)) {
            return;
        }
        callOnCreate();
    }

    @Override
    protected void onDestroy() {
        Log.d(logTag10, "onDestroy() :: BEGIN ");
        this.capturedItems.clear();
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        super.onDestroy();
        Log.d(logTag10, "onDestroy() :: END ");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == 16908332) {
            handleBackKey();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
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
        Log.d(logTag10, "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        callOnCreate();
        callOnStart();
        callOnResume();
        Log.d(logTag10, "onServiceStartCompleted() : END ");
    }

    @Override
    protected void onStart() {
        Log.d(logTag10, "onStart() :: BEGIN ");
        super.onStart();
        if (PushService.isRunning) {
            callOnStart();
        }
        Log.d(logTag10, "onStart() :: END ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Cache.setIMsgAckNotifier(null);
        if (PushService.getPushService() != null) {
            PushService.getPushService().unRegisterPushNotifier(this._instance.get());
        }
    }

    public void refreshColleaguesView(String str) {
        SelectConversationExpandableListAdapter selectConversationExpandableListAdapter;
        if (str != null && (selectConversationExpandableListAdapter = this.listAdapter) != null) {
            selectConversationExpandableListAdapter.getFilter().filter(str);
        }
    }

    protected void sendChatMessage(String str, String str2, boolean z, MConversation mConversation, boolean z2) {
        Log.d(logTag10, "sendChatMessage() BEGIN");
        if (str != null) {
            long jCurrentTimeMillis = System.currentTimeMillis();
            EngageMMessage engageMMessage = new EngageMMessage(Engage.felixId, "" + jCurrentTimeMillis, str.getBytes(), (byte) 0, (byte) 1, jCurrentTimeMillis, Engage.myFullName);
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
            if (z2) {
                engageMMessage.bubbleUIFileType = 12;
                engageMMessage.subType = (byte) 20;
            } else {
                engageMMessage.bubbleUIFileType = 7;
            }
            if (Engage.canSendSpecialMessage && Cache.messageSettings == 0) {
                if (StringUtils.containsIgnoreCase(str, Constants.HAPPY_BIRTHDAY)) {
                    engageMMessage.anim = "effectBalloons";
                } else if (StringUtils.containsIgnoreCase(str, Constants.CONGRATULATION) || StringUtils.containsIgnoreCase(str, Constants.CONGRATS)) {
                    engageMMessage.anim = "effectConfetti";
                } else {
                    engageMMessage.anim = "";
                }
            } else {
                engageMMessage.anim = "";
            }
            sendMessage(str.replaceAll("&", "&amp;"), engageMMessage.id, engageMMessage, str2, z);
        }
        Log.d(logTag10, "sendChatMessage() END");
    }

    protected void sendMessage(String str, String str2, EngageMMessage engageMMessage, String str3, boolean z) {
        Log.d(logTag10, "sendMessage() BEGIN ");
        int i = engageMMessage.messageAckType;
        String str4 = "";
        int i2 = 0;
        if (i == 1) {
            str4 = "T";
            i2 = 1;
        } else if (i != 3) {
            if (i == 5) {
                str4 = "R";
                i2 = 1;
            }
        } else {
            str4 = "D";
            i2 = 1;
        }
        if (engageMMessage.messageAckType != 0) {
            engageMMessage.haveIAcked = true;
        }
        if (engageMMessage.subType != 0 && engageMMessage.subType == 20) {
            String[] strArr = new String[12];
            strArr[0] = Engage.sessionId;
            strArr[1] = str3;
            strArr[2] = Engage.felixId;
            MConversation mConversation = this.currentConversation;
            strArr[3] = (mConversation == null || mConversation.isGroup) ? "groupchat" : "chat";
            strArr[4] = engageMMessage.id;
            strArr[5] = Engage.myFullName;
            strArr[6] = str;
            strArr[7] = i2 != 0 ? "true" : "false";
            strArr[8] = str4;
            MFile mFile = engageMMessage.mfile;
            strArr[9] = mFile != null ? mFile.id : "";
            strArr[10] = engageMMessage.anim;
            strArr[11] = "GIF";
            Log.d(logTag10, "sendMessage() msgObj.id " + engageMMessage.id);
            Utility.sendChatMessage(strArr, engageMMessage, this._instance.get());
        } else {
            String[] strArr2 = new String[11];
            strArr2[0] = Engage.sessionId;
            strArr2[1] = str3;
            strArr2[2] = Engage.felixId;
            MConversation mConversation2 = this.currentConversation;
            strArr2[3] = (mConversation2 == null || mConversation2.isGroup) ? "groupchat" : "chat";
            strArr2[4] = engageMMessage.id;
            strArr2[5] = Engage.myFullName;
            strArr2[6] = str;
            strArr2[7] = i2 != 0 ? "true" : "false";
            strArr2[8] = str4;
            MFile mFile2 = engageMMessage.mfile;
            strArr2[9] = mFile2 != null ? mFile2.id : "";
            strArr2[10] = engageMMessage.anim;
            Log.d(logTag10, "sendMessage() msgObj.id " + engageMMessage.id);
            Utility.sendChatMessage(strArr2, engageMMessage, this._instance.get());
        }
        Log.d(logTag10, "sendMessage() END");
    }

    @Override
    public void showProgressDialog() {
        if (UiUtility.isActivityAlive(this._instance.get())) {
            this.progressDialog.show();
        }
    }

    @Override
    public void updateCounts() {
    }

    public void updateFilterCursorVisibility(boolean z) {
        EditText editText = this.filterEditText;
        if (editText != null) {
            editText.setCursorVisible(z);
            this.filterEditText.setFocusable(z);
            this.filterEditText.setFocusableInTouchMode(z);
        }
    }

    protected void updateHeader(String str, int i, String str2) {
        Log.d(logTag10, "updateHeader() BEGIN");
        View viewInflate = ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.chat_header_layout, null);
        ImageButton imageButton = (ImageButton) viewInflate.findViewById(R.id.header_back_btn);
        TextView textView = (TextView) viewInflate.findViewById(R.id.drawer_txt);
        imageButton.setOnClickListener(this._instance.get());
        imageButton.setBackgroundResource(UiUtility.getHeaderBarSelector());
        imageButton.setImageResource(R.drawable.logo_with_arrow);
        PressEffectHelper.attach(imageButton);
        textView.setVisibility(0);
        if (!getResources().getBoolean(R.bool.isOfficeChatApp)) {
            textView.setTextColor(ContextCompat.getColor(this._instance.get(), R.color.header_bar_title_txt_color));
        }
        textView.setText(str2);
        textView.setOnClickListener(this._instance.get());
        textView.setTag(Integer.valueOf(i));
        PressEffectHelper.attach(textView);
        ((TextView) viewInflate.findViewById(R.id.conv_name_text)).setText(str);
        if (!getResources().getBoolean(R.bool.isOfficeChatApp)) {
            ((TextView) viewInflate.findViewById(R.id.conv_name_text)).setTextColor(ContextCompat.getColor(this._instance.get(), R.color.header_bar_title_txt_color));
        } else {
            ((TextView) viewInflate.findViewById(R.id.conv_name_text)).setTextColor(getResources().getColor(R.color.theme_color));
        }
        viewInflate.findViewById(R.id.info_btn).setVisibility(8);
        viewInflate.findViewById(R.id.drawer_btn).setVisibility(8);
        if (!this.isInternalShare) {
            TextView textView2 = (TextView) viewInflate.findViewById(R.id.status_text);
            textView2.setVisibility(0);
            textView2.setText(getResources().getString(R.string.str_select_one));
            textView2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            textView2.setTextColor(getResources().getColor(R.color.header_bar_title_txt_color));
        } else {
            viewInflate.findViewById(R.id.status_text).setVisibility(8);
        }
        viewInflate.findViewById(R.id.mute_img).setVisibility(8);
        viewInflate.findViewById(R.id.plan_img).setVisibility(8);
        ((LinearLayout) findViewById(R.id.share_header_layout)).addView(viewInflate);
        Log.d(logTag10, "updateHeader() END");
    }

    @Override
    public void updateWhatsNewChats() {
    }
}
