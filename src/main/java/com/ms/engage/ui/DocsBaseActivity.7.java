package com.ms.engage.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.text.CommonHelpers;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IGotDocsList;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.model.MAMenuItem;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.BottomSheetMenu;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Vector;

public class DocsBaseActivity extends ProjectBaseActivity implements IGotDocsList,
        View.OnClickListener, IPushNotifier, IUpdateFeedCountListener,
        IFileDownloadListener, OnHeaderItemClickListener,
        DialogInterface.OnCancelListener, SwipeRefreshLayout.OnRefreshListener, OnComposeActionTouch, OnLoadMoreListener, IFileUploadListener {

    private final Vector<AdvancedDocument> docsList = new Vector<>();
    protected String docID = "";

    public EditText filterEditText;
    protected boolean isServerVersion12_9;
    protected SwipeRefreshLayout swipeRefreshLayout;

    protected MAToolBar headerBar;
    BottomSheetMenu bottomSheetMenu = new BottomSheetMenu();
    public static boolean isShareFlow = false;
    protected NewAdvancedDocsRecyclerAdapter adapter;
    protected WeakReference<DocsBaseActivity> _instance;
    protected String emptyDocTypeMessage = "";
    protected String projectId;
    private String mimeType = "*/*";
    protected boolean isShortcutFlow = false;
    protected boolean isFromProjectAction = false;
    public boolean showHeader = true;

    @Override
    public void handleUI(Message msg) {
        switch (msg.what) {

            case 2:
                switch (msg.arg1) {
                    case -152: {
                        if (msg.arg2 == 3) {
                            Vector docs = (Vector) msg.obj;
                            findViewById(R.ViewIds.progress_large).setVisibility(View.GONE);
                            if (docs == null || docs.size() == 0) {
                                TextView listEmptyTxt = (TextView) findViewById(R.ViewIds.empty_list_label);
                                if (emptyDocTypeMessage == null || emptyDocTypeMessage.trim().length() == 0) {
                                    emptyDocTypeMessage = getString(R.string.empty_doc_list_msg);
                                }
                                listEmptyTxt.setText(emptyDocTypeMessage);
                                setAdapterToDocList();
                            }
                            if (docs == null) {
                                return;
                            }
                            docs.clear();
                            return;
                        }
                        if (msg.arg2 != 2) {
                            return;
                        }
                        MFolder folderPayload = (MFolder) msg.obj;
                        // Because && binds tighter than ||, this reads as "payload is null, or it
                        // has neither folders nor files"; a null payload never reaches the size
                        // checks.
                        if (folderPayload == null || folderPayload.folders.size() == 0
                                && folderPayload.files.size() == 0) {

                            findViewById(R.ViewIds.progress_large).setVisibility(View.GONE);
                            TextView listEmptyTxt = (TextView) findViewById(R.ViewIds.empty_list_label);
                            if (emptyDocTypeMessage == null || emptyDocTypeMessage.trim().length() == 0) {
                                emptyDocTypeMessage = getString(R.string.empty_doc_list_msg);
                            }
                            listEmptyTxt.setText(emptyDocTypeMessage);
                            setAdapterToDocList();

                            docsList.clear();
                            return;
                        }
                        setDocHeaderTitle(isFromProjectAction ? getString(R.string.str_files) :
                                UiUtility.getFolderName(folderPayload, _instance.get()));
                        if (!mimeType.equalsIgnoreCase("*/*")) {
                            canShowPrompts();
                            return;
                        }
                        // In the share flow, only the folders a file can be uploaded into are
                        // listed, next to the files; otherwise all child folders are shown.
                        if (isShareFlow)
                            setDocsForList(folderPayload.uploadFolders, folderPayload.files);
                        else
                            setDocsForList(folderPayload.folders, folderPayload.files);
                        buildDocsList();
                        return;
                    }

                    case -153: {
                        if (msg.arg2 == 3) {
                            findViewById(R.ViewIds.progress_large).setVisibility(View.GONE);
                            // A folder that is absent from the master list is looked up in the
                            // search results, and its request status is set to 3 so the failed
                            // load is recorded on that folder.
                            if (docID != null && DocsCache.masterDocsList.get(docID) == null) {
                                MFolder docFolder = ((MFolder) DocsCache.searchDocsList.getElement((docID)));
                                if (docFolder != null) {
                                    docFolder.requestStatus = 3;
                                }
                            }
                            if (docsList == null || docsList.size() == 0) {
                                TextView listEmptyTxt = (TextView) findViewById(R.ViewIds.empty_list_label);
                                // Unlike the -152 branch, a null message is not replaced here;
                                // only a blank non-null message falls back to the default text,
                                // and a null one is passed to setText as is.
                                if (emptyDocTypeMessage != null && emptyDocTypeMessage.trim().length() == 0) {
                                    emptyDocTypeMessage = getString(R.string.empty_doc_list_msg);
                                }
                                listEmptyTxt.setText(emptyDocTypeMessage);
                                setAdapterToDocList();
                            }
                            if (docsList == null) {
                                return;
                            }
                            docsList.clear();
                            return;
                        }
                        if (msg.arg2 != 2) {
                            return;
                        }
                        if (docID != null) {
                            AdvancedDocument doc = DocsCache.masterDocsList.get(docID);
                            MFolder docFolder = doc == null
                                    ? (MFolder) DocsCache.searchDocsList.getElement(docID) : (MFolder) doc;
                            if (docFolder != null) {
                                docFolder.requestStatus = 2;
                                // The folder named "root" gets no title and loses its header
                                // actions; other folders get their own name, or the files label
                                // when opened from a project action.
                                if (docFolder.name.equalsIgnoreCase("root")) {
                                    removeHeaderActions();
                                } else {
                                    setDocHeaderTitle(isFromProjectAction ? getString(R.string.str_files) :
                                            UiUtility.getFolderName(docFolder, _instance.get()));
                                }
                                setDocsForList(isShareFlow ? docFolder.uploadFolders : docFolder.folders, docFolder.files);
                            }
                        }
                        if (!mimeType.equalsIgnoreCase("*/*")) {
                            canShowPrompts();
                            return;
                        }
                        buildDocsList();
                        return;
                    }

                    case -148:
                        if (showHeader)
                            headerBar.showProgressLoaderInUI();
                        return;

                    case 38:
                        if (showHeader)
                            headerBar.hideProgressLoaderInUI();
                        return;

                    case -154:
                        buildDocsList();
                        return;

                    case -155:
                        if (showHeader)
                            headerBar.removeAllActionViews();
                        return;

                    case -156: {
                        if (!showHeader)
                            return;
                        headerBar.removeAllActionViews();
                        showComposeBtnOld();
                        if (docID != null && !docID.equalsIgnoreCase("0")) {
                            MFolder docFolder = null;
                            AdvancedDocument doc = DocsCache.masterDocsList.get(docID);
                            if (doc == null) {
                                doc = (MFolder) DocsCache.searchDocsList.getElement(docID);
                            }
                            if (doc != null && doc.isFolder) {
                                docFolder = ((MFolder) doc);
                            }
                            // Header sort and menu actions appear only for a real folder, not for
                            // the "p", "g", "c" and "op" ids, and not for the virtual RECENT,
                            // SHARED, PINNED, AUTO_DELETE_FILES and "Offline Files" folders, and
                            // never in the share flow.
                            if (!docID.equalsIgnoreCase("p") && !docID.equalsIgnoreCase("g") && !docID.equalsIgnoreCase("c")
                                    && !docID.equalsIgnoreCase("op") && !isShareFlow
                                    && docFolder != null && !docFolder.id.equalsIgnoreCase("RECENT")
                                    && !docFolder.id.equalsIgnoreCase("SHARED") && !docFolder.id.equalsIgnoreCase("PINNED")
                                    && !docFolder.id.equalsIgnoreCase("AUTO_DELETE_FILES")
                                    && !docFolder.id.equalsIgnoreCase("Offline Files")) {
                                // Sorting is offered only when server version 12.9 features are
                                // on, the folder is not the reports folder, and it holds at least
                                // one file.
                                if (isServerVersion12_9 && !docFolder.id.equalsIgnoreCase("REPORTS_FOLDER_NAME") && !docFolder.files.isEmpty())
                                    headerBar.setTextAwesomeButtonAction(R.drawable.sort_action, R.string.far_fa_exchange, _instance.get());

                                // The project menu button appears only when this activity is not
                                // embedded in a parent and a project id is set.
                                if (getParent() == null && projectId != null && !projectId.isEmpty()) {
                                    headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul, _instance.get());
                                }
                            }
                        } else if (!isShareFlow) {
                            if (getParent() == null && projectId != null && !projectId.isEmpty()) {
                                headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul, _instance.get());
                            }
                            headerBar.hideDownIcon();
                        }
                        // The root folder shows the what's-new counters outside the share flow; in
                        // the share flow it becomes a folder picker titled for selection, with
                        // search hidden.
                        if (docID != null && docID.equalsIgnoreCase("0")) {
                            if (!isShareFlow) {
                                headerBar.setWhatsNewIcon(_instance.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
                            } else {
                                headerBar.setActivityName(getString(R.string.str_select_folder), _instance.get(), true);
                                findViewById(R.ViewIds.search_box_layout).setVisibility(View.GONE);
                            }

                        } else {
                            headerBar.hideWhatsNewIcon();
                        }
                        return;
                    }

                    case -157: {
                        if (!showHeader)
                            return;
                        String payload = (String) msg.obj;
                        if (isShortcutFlow) {
                            headerBar.removeAllActionViews();
                            headerBar.setActivityName(payload, _instance.get(), true);
                            if (payload.equalsIgnoreCase(getString(R.string.str_files)) && Engage.isGuestUser) {
                                MFolder docFolder = (MFolder) DocsCache.masterDocsList.get(docID);
                                if (docFolder != null) {
                                    if (docFolder.parentDocID != null) {
                                        // A guest gets Done instead of upload for any nested
                                        // folder, or for a root-level folder whose relation is set
                                        // and is not "g".
                                        if ((docFolder.parentDocID.equalsIgnoreCase("0") && docFolder.folderRel != null &&
                                                !docFolder.folderRel.equalsIgnoreCase("g") || !docFolder.parentDocID.equalsIgnoreCase("0"))) {
                                            //Show Done button instead of upload
                                            headerBar.setTextButtonAction(R.string.done, getString(R.string.done).toUpperCase(), _instance.get());
                                        }
                                    }
                                }
                            }
                        } else if (!isShareFlow) {
                            headerBar.removeAllActionViews();
                            if (payload.equalsIgnoreCase(getString(R.string.str_files)) && Engage.isGuestUser) {
                                headerBar.setActivityName(payload, _instance.get(), isFromProjectAction);
                            } else {
                                // When the title equals the project name, it is swapped for the
                                // configured files label, so the screen does not repeat the
                                // project name.
                                if (projectId != null && MATeamsCache.getProject(projectId) != null) {
                                    if (MATeamsCache.getProject(projectId).name.equalsIgnoreCase(payload)) {
                                        payload = ConfigurationCache.FilesLabel;
                                    }
                                }
                                headerBar.setActivityName(payload, _instance.get(), true);
                            }
                        }
                        return;
                    }

                    case -133:
                        if (!showHeader)
                            return;
                        if (headerBar != null) {
                            if (!isShareFlow) {
                                headerBar.setWhatsNewIcon(_instance.get(), Cache.allUnreadNotifyCount, MAConversationCache.getInstance().convUnreadCount);
                            }
                        }
                        return;

                    case -187:
                        // Downloaded documents are shown as a flat list with no folders.
                        setDocsForList(new Vector<>(), DocsCache.downloadDocuments);
                        buildDocsList();
                        onDownloadListUpdated();
                        return;

                    case -129:
                        setDocsForList(new Vector<>(), DocsCache.downloadDocuments);
                        buildDocsList();
                        return;

                    case -132:
                        if (adapter != null)
                            adapter.handleCancelUI();
                        return;

                    case -130: {
                        if (msg.arg2 == 381) {
                            Object docObject = msg.obj;
                            if (docObject == null) {
                                DialogFragment newFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("bottom");
                                // Permission-based actions are added only while the "bottom" sheet
                                // dialog is still showing; if it was dismissed, the reply is
                                // ignored.
                                if (newFragment != null && newFragment.getDialog() != null && newFragment.getDialog().isShowing()) {

                                    // Adds the permission-dependent actions to the open bottom sheet
                                    AdvancedDocument doc = openGalleryPicker();
                                    // Appending to an empty builder turns a null role into the
                                    // text "null" instead of leaving it null.
                                    String docRole = CommonHelpers.newStringBuilder("").append(doc.docRole).toString();
                                    boolean updated = false;
                                    if (Utility.canRenameFolderFile(docRole, doc.parentDocID)) {

                                        MAMenuItem currentItem = new MAMenuItem();
                                        CommonHelpers.setMenuItemTitleCode(this, R.string.str_rename, currentItem, 206);
                                        // Each action is put first in the menu only if it is not
                                        // there already, so repeated replies add no duplicates;
                                        // the sheet is refreshed only when something was added.
                                        if (!bottomSheetMenu.menuItems.contains(currentItem)) {
                                            bottomSheetMenu.menuItems.add(0, currentItem);
                                            updated = true;
                                        }
                                    }
                                    if (Utility.canShowAccessTrakingFolderFile(doc.docRole)) {

                                        MAMenuItem currentItem = new MAMenuItem();
                                        CommonHelpers.setMenuItemTitleCode(this, R.string.get_access_model, currentItem, 207);
                                        if (!bottomSheetMenu.menuItems.contains(currentItem)) {
                                            bottomSheetMenu.menuItems.add(0, currentItem);
                                            updated = true;
                                        }
                                    }

                                    if (!doc.isFolder) {
                                        if (AppManager.isMangoDocs && Utility.getAppIndexByAppName("MangoDocs") != -1 && !DocsCache.downloadDocuments.contains(doc)) {
                                            int downloadStatus = ((MFile) doc).fileDownloadStatus;
                                            // The offline option is offered only for files whose
                                            // download status is neither 0 nor 1, and only when
                                            // MangoDocs is enabled and the file is not already in
                                            // the download list.
                                            if (downloadStatus != 0 && downloadStatus != 1) {
                                                if (Utility.canDownloadFolderFile(doc.docRole)) {

                                                    MAMenuItem currentItem = new MAMenuItem();
                                                    CommonHelpers.setMenuItemTitleCode(this, R.string.available_offline, currentItem, 1001);
                                                    if (!bottomSheetMenu.menuItems.contains(currentItem)) {
                                                        bottomSheetMenu.menuItems.add(0, currentItem);
                                                        updated = true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (Utility.canShareFileFolder(doc.docRole)) {

                                        MAMenuItem currentItem = new MAMenuItem();
                                        CommonHelpers.setMenuItemTitleCode(this, doc.isFolder ? R.string.share_folder : R.string.str_share, currentItem, 208);
                                        if (!bottomSheetMenu.menuItems.contains(currentItem)) {
                                            bottomSheetMenu.menuItems.add(0, currentItem);
                                            updated = true;
                                        }
                                    }
                                    if (updated) {
                                        bottomSheetMenu.notifyData();
                                    }
                                    bottomSheetMenu.hideProgress();
                                }
                                return;
                            }
                            AdvancedDocument doc = (AdvancedDocument) docObject;
                            if (Utility.canDownloadFolderFile(doc.docRole)) {
                                downloadDocument(doc);
                                return;
                            }
                            // Without download permission, the row is redrawn to clear any pending
                            // state before the toast is shown.
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            MAToast.makeText(this, getString(R.string.not_download_permistion), 0);
                            return;
                        }
                        if (msg.arg2 != 420) {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            return;
                        }
                        if (docID != null && docID.length() > 0) {
                            AdvancedDocument doc = DocsCache.masterDocsList.get(docID);
                            if (doc == null)
                                doc = (MFolder) DocsCache.searchDocsList.getElement(docID);
                            if (doc != null) {
                                MFolder docFolder = (MFolder) doc;
                                // For the "u" folder the request status is reset to -1, so its
                                // next open requests the data again.
                                if (docID.equalsIgnoreCase("u")) {
                                    docFolder.requestStatus = -1;
                                }
                                setDocsForList(docFolder.folders, docFolder.files);
                            }
                        }
                        buildDocsList();
                        return;
                    }
                }
                break;

            case 1:
                switch (msg.arg1) {
                    case 38:
                    case 325:
                    case 379: {
                        if (msg.arg2 == 4) {
                            String failureMsg = (String) msg.obj;
                            if (showHeader)
                                headerBar.hideProgressLoaderInUI();
                            if (failureMsg != null && failureMsg.trim().length() > 0) {
                                MAToast.makeText(getApplicationContext(), failureMsg, 0);
                            }

                            // The adapter is used here without a null check; this branch expects
                            // the list to be set up already.
                            adapter.setFooter(false);
                            resetEmptyText(false);
                            return;
                        }
                        if (msg.arg2 == 3) {
                            HashMap<String, Object> serverDocsMap = (HashMap<String, Object>) msg.obj;
                            String searchPageStr = (String) serverDocsMap.get("searchPageStr");

                            int totalRecords = 0;
                            if (serverDocsMap.get("serverListSize") != null) {
                                // The server count is unboxed from an Object, so the stored value
                                // has to be an Integer.
                                totalRecords = (int) serverDocsMap.get("serverListSize");
                            }
                            // The footer only turns on when the local list size is a multiple of 5
                            // and the root folder ("0") is shown with at least 50 server records;
                            // any other size means the last page arrived short, so no further page
                            // is offered.
                            if (docsList.size() % 5 == 0) {
                                if (docID.equalsIgnoreCase("0")) {
                                    if (totalRecords >= 50) {
                                        adapter.setFooter(true);
                                    } else {
                                        adapter.setFooter(false);
                                    }
                                }
                            } else {
                                adapter.setFooter(false);
                            }

                            // When the search returned nothing, the footer is hidden and the
                            // empty-list text is shown.
                            if (DocsCache.searchDocsList.size() == 0) {
                                if (adapter != null) {
                                    adapter.setFooter(false);
                                    adapter.notifyDataSetChanged();
                                    resetEmptyText(false);
                                    TextView listEmptyTxt = (TextView) findViewById(R.ViewIds.empty_list_label);
                                    listEmptyTxt.setText(emptyDocTypeMessage);
                                }
                            }
                            setAdapterToDocList();
                        }
                        return;
                    }

                    case 277:
                    case 55:
                    case 278:
                    case 382: {
                        headerBar.hideDownIcon();
                        if (msg.arg2 == 4) {
                            String failureMsg = (String) msg.obj;
                            if (showHeader)
                                headerBar.hideProgressLoaderInUI();
                            if (failureMsg != null && failureMsg.trim().length() > 0) {
                                MAToast.makeText(getApplicationContext(), failureMsg, 0);
                            }
                            if (adapter != null) {
                                adapter.setFooter(false);
                            }
                            // A screen opened from a link is closed after a failed load, since
                            // there is no folder to show.
                            Bundle extras = getIntent().getExtras();
                            if (extras != null) {
                                if (extras.containsKey("FROM_LINK") && extras.getBoolean("FROM_LINK")) {
                                    isActivityPerformed = true;
                                    finish();
                                }
                            }
                        } else if (msg.arg2 == 3) {

                            if (showHeader) {
                                headerBar.hideProgressLoaderInUI();
                            } else if (getParent() != null && ((ProjectDetailsView) getParent()).headerBar != null) {
                                ((ProjectDetailsView) getParent()).headerBar.hideProgressLoaderInUI();
                            }
                            if (docID != null && docID.length() > 0) {
                                resetEmptyText(false);
                                MFolder docFolder;
                                AdvancedDocument doc = DocsCache.masterDocsList.get(docID);
                                if (doc == null)
                                    doc = (MFolder) DocsCache.searchDocsList.getElement(docID);
                                if (doc != null) {
                                    docFolder = (MFolder) doc;
                                    if (docID.equalsIgnoreCase("u")) {
                                        docFolder.requestStatus = -1;
                                    }
                                    setDocsForList(docFolder.folders, docFolder.files);
                                    // The chosen sort is saved on the folder: any position other
                                    // than 0 means sorting by file name, and order 0 means
                                    // ascending.
                                    docFolder.isFileNameSorting = DocsCache.currentSortPos != 0;
                                    docFolder.isAscSorting = DocsCache.currentSortOrder == 0;
                                }
                            }

                            // A null payload becomes -1, which leaves the footer unchanged;
                            // otherwise fewer than 50 server entries means no further page exists,
                            // so the load-more footer is hidden, while 50 or more keeps it.
                            int serverListSize = msg.obj != null ? (int) msg.obj : -1;
                            if (serverListSize != -1 && adapter != null) {

                                if (serverListSize < 50) {
                                    adapter.setFooter(false);
                                } else {
                                    adapter.setFooter(true);
                                }

                            }

                            buildDocsList();
                        }

                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        return;
                    }

                    case 373:
                    case 369:
                    case 368: {
                        if (msg.arg2 == 4) {
                            MAToast.makeText(_instance.get(), (String) msg.obj, 1);
                            return;
                        }

                        if (adapter != null) {

                            adapter.setSelectionMode(false);
                            adapter.notifyDataSetChanged();
                        }
                        if (docID != null && docID.length() > 0) {
                            MFolder docFolder;
                            AdvancedDocument doc = DocsCache.masterDocsList.get(docID);
                            if (doc == null)
                                doc = (MFolder) DocsCache.searchDocsList.getElement(docID);
                            if (doc != null) {
                                docFolder = (MFolder) doc;
                                if (docID.equalsIgnoreCase("u")) {
                                    docFolder.requestStatus = -1;
                                }
                                setDocsForList(docFolder.folders, docFolder.files);
                            }
                        }
                        buildDocsList();
                        findViewById(R.ViewIds.move_delete_panel).setVisibility(View.GONE);
                        // After operation 368 the list is only rebuilt from the cache; for 369 and
                        // 373 a full refresh from the server follows.
                        if (msg.arg1 == 368)
                            return;
                        if (swipeRefreshLayout != null)
                            swipeRefreshLayout.setRefreshing(true);
                        onRefresh();
                        return;
                    }
                }
                break;

            default:
                return;
        }
        // Only message groups 1 and 2 that were not handled above reach the base handler; any
        // other group returns early.
        super.handleUI(msg);
    }

    protected boolean isInSearchMode() {
        // Search mode means the filter box holds any text, even whitespace.
        return filterEditText != null && !filterEditText.getText().toString().isEmpty();
    }

    protected void makeActivityPerfromed() {
        isActivityPerformed = true;
    }

    @Override
    public void onCancel(DialogInterface arg0) {
    }

    @Override
    public void hideComposeBtn() {
        findViewById(R.ViewIds.compose_btn).setAlpha(0f);
    }
}
