package com.ms.engage.ui;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.text.CommonHelpers;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IGotDocsList;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.InlineDownloadFile;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Base screen for browsing a docs folder: it keeps the shown list in docsList, redraws the adapter
 * on upload and download callbacks, and routes server replies through mHandler so the UI changes
 * run on the handler's thread.
 */
public class DocsBaseActivity extends ProjectBaseActivity implements IGotDocsList, View.OnClickListener, IPushNotifier,
        IUpdateFeedCountListener, IFileDownloadListener, OnHeaderItemClickListener,
        DialogInterface.OnCancelListener, SwipeRefreshLayout.OnRefreshListener, OnComposeActionTouch, OnLoadMoreListener, IFileUploadListener {
    final         String                  logTag7                = DocsBaseActivity.class.getSimpleName();
    private final Vector<AdvancedDocument> docsList               = new Vector<>();
    protected     String                   docID                  = "";
    protected     NewAdvancedDocsRecyclerAdapter adapter;
    public        boolean                  isSavedDocsList        = false;
    protected     String                   emptyDocTypeMessage    = "";
    /**
     * Callbacks check both the reference and its target, since the activity may be gone by the
     * time a download finishes; a null adapter is skipped the same way.
     */
    protected     WeakReference<DocsBaseActivity> _instance;
    protected     MAToolBar                headerBar;
    private       SwipeMenuRecyclerView    recyclerView;
    protected     boolean                  isFromProjectAction    = false;

    @Override
    public void OnUploadStarted(Object uploadItem, Object uploadInfo) {
        Log.d(logTag7, "OnUploadStarted BEGIN ");
        Log.d(logTag7, "OnUploadStarted END ");
    }

    @Override
    public void OnDownloadCancel() {
        // A cancelled download only needs a redraw so the row drops its progress state; the cache
        // is not touched here.
        if (_instance != null && _instance.get() != null && _instance.get().adapter != null) {
            _instance.get().adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void OnDownloadFailure(String errorMsg) {
        if (_instance != null && _instance.get() != null && _instance.get().adapter != null) {
            _instance.get().adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void OnDownloadSuccess() {
        if (_instance != null && _instance.get() != null && _instance.get().adapter != null) {
            _instance.get().adapter.notifyDataSetChanged();
        }
    }

    protected boolean                    isLatestServer = false;
    protected SwipeRefreshLayout           swipeRefreshLayout;
    private   String                     mimeType               = "*/*";
    protected boolean isFromCreateFolder;
    Dialog activeDialog;
    private int currentFilterMode = 0;

    protected boolean fromLink = false;

    private void setHeaderActions2() {
        Log.d(logTag7, CommonHelpers.newBuilderFromString("setHeaderActions() :: BEGIN ").append(docID).toString());

        Intent intent = getIntent();

        if (intent != null && intent.getAction() != null) {
            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                return;
            }
        }

        // Message what=2 with arg1 and arg2 both -156 is left to mHandler to interpret; a search
        // intent returns early above, so header actions are never posted for a search screen.
        Message msg = mHandler.obtainMessage(2, -156, -156);
        mHandler.sendMessage(msg);
        CommonHelpers.logBuilderText(CommonHelpers.newBuilderFromString("setHeaderActions() :: END "), docID, logTag7);
    }

    private void setHeaderView2() {
        Log.d(logTag7, "setHeaderView() :: BEGIN ");

        // The toolbar wrapper is built only once. When hosted inside a parent activity, the
        // parent's header is used instead: the support action bar is hidden and the rest of the
        // setup is skipped on that first call.
        if (headerBar == null) {
            headerBar = new MAToolBar(_instance.get(), (Toolbar) findViewById(R.id.headerBar));

            if (getParent() != null && getSupportActionBar() != null) {
                getSupportActionBar().hide();
                return;
            }
        }
        headerBar.hideWhatsNewIcon();
        // The docID "0" marks the root folder; it gets the file-search hint and a fixed title
        // rather than a folder name.
        if (docID != null && docID.equalsIgnoreCase("0")) {
            if (filterEditText != null) {
                filterEditText.setHint(getString(R.string.str_search_file));
            }
            headerBar.removeAllActionViews();
            if (isShareFlow) {
                headerBar.setActivityName(getString(R.string.str_select_folder), _instance.get(), true);
                findViewById(R.id.search_box_layout).setVisibility(View.GONE);
            } else {
                headerBar.setActivityName(getString(R.string.str_files), _instance.get());
            }
        } else {
            if (filterEditText != null) {
                filterEditText.setHint(getString(R.string.quick_find));
            }
            findViewById(R.id.search_box_layout).setVisibility(View.VISIBLE);

            headerBar.removeAllActionViews();
            if (docID != null) {
                MFolder fold = null;
                // A folder is looked up in masterDocsList first and in searchDocsList second, so
                // folders reached only through search still resolve. Either result is cast to
                // MFolder, so the entry must be a folder.
                AdvancedDocument advdoc = DocsCache.masterDocsList.get(docID);
                if (advdoc == null) {
                    fold = (MFolder) DocsCache.searchDocsList.getElement(docID);
                } else {
                    fold = (MFolder) advdoc;
                }

                if (fold != null) {
                    String folderName = UiUtility.getFolderName(fold, _instance.get());
                    if (isFromProjectAction) {
                        setDocHeaderTitle((folderName == null || folderName.isEmpty()) ? getString(R.string.str_files) : folderName);
                        headerBar.setDownIcon();
                    } else {
                        if (isShareFlow) {
                            String name = getString(R.string.str_select_folder) + "<br><small>" + folderName + " </small></br>";
                            headerBar.setActivityName(name, _instance.get(), true);
                            findViewById(R.id.search_box_layout).setVisibility(View.GONE);
                        } else {
                            // When the folder's name equals the project's name, it is the
                            // project's own top folder, and the configured files label is shown in
                            // its place.
                            if (projectId != null && MATeamsCache.getProject(projectId) != null && MATeamsCache.getProject(projectId).name.equalsIgnoreCase(folderName)) {
                                folderName = ConfigurationCache.FilesLabel;
                            }
                            headerBar.setActivityName(folderName, _instance.get(), true);
                            setHeaderActions2();
                        }

                    }
                    // The && binds tighter than the ||. The up icon is hidden either when a
                    // project-scoped screen sits directly under a root-like parent ("0", PROJECT,
                    // GROUP, REPORTS_FOLDER_NAME, DEPARTMENT, OPPORTUNITY), or for the Offline
                    // Files folder in any mode.
                    if (((fold.parentDocID.equalsIgnoreCase("0")) || (fold.parentDocID.equalsIgnoreCase("PROJECT")) || (fold.parentDocID.equalsIgnoreCase("GROUP")) || (fold.parentDocID.equalsIgnoreCase("REPORTS_FOLDER_NAME")) || (fold.parentDocID.equalsIgnoreCase("DEPARTMENT")) || (fold.parentDocID.equalsIgnoreCase("OPPORTUNITY")))
                            && isFromProjectAction || (fold.id.equalsIgnoreCase("Offline Files"))) {
                        headerBar.hideDownIcon();
                    } else {
                        // A screen opened from a link never shows the up icon.
                        if (!fromLink) {
                            headerBar.setDownIcon();
                        }
                    }
                }
            }
        }
        // Inside a project detail parent, the parent is told the current folder so its own
        // navigation follows. The icon is shown first and then hidden again for top-level folders,
        // so the last rule applied wins.
        if (isFromProjectAction && getParent() != null) {
            AdvancedDocument advfold = DocsCache.masterDocsList.get(docID);
            MFolder folder = (MFolder) advfold;
            if (folder != null && getParent() != null) {
                ((ProjectDetailsView) getParent()).updateCurrentDocId(docID);
                if (((ProjectDetailsView) getParent()).headerBar != null) {
                    headerBar.setDownIcon();
                    if ((folder.parentDocID.equalsIgnoreCase("0")) || (folder.parentDocID.equalsIgnoreCase("PROJECT")) || (folder.parentDocID.equalsIgnoreCase("GROUP")) || (folder.parentDocID.equalsIgnoreCase("REPORTS_FOLDER_NAME")) || (folder.parentDocID.equalsIgnoreCase("DEPARTMENT")) || (folder.parentDocID.equalsIgnoreCase("OPPORTUNITY"))) {
                        headerBar.hideDownIcon();
                    }
                }
            }
        }
        Log.d(logTag7, "setHeaderView() :: END ");
    }

    @Override
    public void OnUploadFailure(String errorMsg) {
        // Upload failure posts what=-1 with the error text as obj, so the handler can report it.
        // The list is redrawn in both success and failure cases.
        Message msg = mHandler.obtainMessage(-1, 0, 0, errorMsg);
        mHandler.sendMessage(msg);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void OnUploadSuccess(Object postPNewsObj) {
        Log.d(logTag7, "OnUploadSuccess BEGIN ");
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        Log.d(logTag7, "OnUploadSuccess END ");
    }

    @Override
    public void OnUploadCancel() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Draws either the saved (offline) list, when isSavedDocsList is set, or the live folder. For
     * an empty live folder it also decides whether to fetch: requestStatus 1 or -1 shows the
     * spinner, -1 also sends a request, and 2 or 3 shows the empty message.
     */
    protected void buildDocsList() {

        Log.d(logTag7, CommonHelpers.newBuilderFromString("buildDocsList() :: BEGIN docs.size :").append(docsList.size()).toString());
        if (isSavedDocsList) {
            setHeaderView2();
            if (docsList.size() > 0) {
                // Pull-to-refresh is only enabled when there is something in the saved list.
                swipeRefreshLayout.setEnabled(true);
                setAdapterToDocList();
                recyclerView.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);

                findViewById(R.id.progress_large).setVisibility(View.GONE);
                findViewById(R.id.offline_empty_list_layout).setVisibility(View.GONE);
            } else {
                swipeRefreshLayout.setEnabled(false);
                recyclerView.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);

                findViewById(R.id.progress_large).setVisibility(View.GONE);
                findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
                findViewById(R.id.offline_empty_list_layout).setVisibility(View.VISIBLE);
                setAdapterToDocList();
            }
        } else {
            if (mMenuDrawer != null) {
                if (docID != null) {
                    if (docID.equals("0")) {
                        // The drawer touch mode is set to 1 at the root and to 0 inside
                        // subfolders.
                        mMenuDrawer.setTouchMode(1);
                    } else {
                        mMenuDrawer.setTouchMode(0);
                    }
                }
            }
            if (!isShareFlow) {
                if (docID != null && docID.equalsIgnoreCase("Offline Files")) {
                    // Refresh is disabled for an empty Offline Files folder and throughout the
                    // share flow.
                    if (DocsCache.downloadDocuments.isEmpty()) {
                        swipeRefreshLayout.setEnabled(false);
                    } else {
                        swipeRefreshLayout.setEnabled(true);
                    }
                } else {
                    swipeRefreshLayout.setEnabled(true);
                }
            } else {
                swipeRefreshLayout.setEnabled(false);
            }
            setHeaderView2();

            MFolder fold = null;
            if (docID != null && docID.length() > 0) {
                AdvancedDocument advFold = DocsCache.masterDocsList.get(docID);
                if (advFold == null) {
                    fold = (MFolder) DocsCache.searchDocsList.getElement(docID);
                } else {
                    fold = (MFolder) advFold;
                }
            }
            if (docsList.size() > 0) {
                findViewById(R.id.progress_large).setVisibility(View.GONE);
                findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
                findViewById(R.id.offline_empty_list_layout).setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                setAdapterToDocList();

                // Cached content is already shown, but a status of -1 still triggers a background
                // refresh. RECENT, SHARED and PINNED use the newer details call only when
                // isLatestServer is set; otherwise the generic folder request is used.
                if (fold != null && fold.requestStatus == -1 && !fold.id.equalsIgnoreCase("0")) {
                    if (((fold.id.equalsIgnoreCase("RECENT")) || (fold.id.equalsIgnoreCase("SHARED"))
                            || (fold.id.equalsIgnoreCase("PINNED"))) && isLatestServer) {
                        RequestUtility.sendNewDocsDetails(_instance.get(), fold.id, _instance.get(), 1);
                    } else {
                        RequestUtility.sendFolderDocRequest(docID, _instance.get(), getApplicationContext(), 1);
                    }
                }
            } else {
                if (fold != null) {
                    if (fold.requestStatus == 1
                            || fold.requestStatus == -1) {
                        CommonHelpers.logBuilderText(CommonHelpers.newBuilderFromString("buildDocsList() :: fold.requestStatus :").append(fold.requestStatus).append(" fold.id ").append(fold.id).append(" docID "), docID, logTag7);
                        recyclerView.setVisibility(View.GONE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                        findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                        if (fold.requestStatus == -1) {
                            // The root folder uses its own request, sent with the base activity as
                            // the listener instead of this screen.
                            if (fold.id.equalsIgnoreCase("0")) {
                                RequestUtility.sendRootDocRequest(BaseActivity.baseIntsance.get(), getApplicationContext());
                            } else if (((fold.id.equalsIgnoreCase("RECENT")) || (fold.id.equalsIgnoreCase("SHARED"))
                                    || (fold.id.equalsIgnoreCase("PINNED"))) && isLatestServer) {
                                RequestUtility.sendNewDocsDetails(_instance.get(), fold.id, _instance.get(), 1);
                            } else {
                                RequestUtility.sendFolderDocRequest(docID, _instance.get(), getApplicationContext(), 1);
                            }
                        }
                    } else if (fold.requestStatus == 3
                            || fold.requestStatus == 2) {
                        findViewById(R.id.progress_large).setVisibility(View.GONE);
                        Log.d(logTag7, "buildDocsList() :: ----- :");
                        if (docsList.size() == 0) {
                            findViewById(R.id.progress_large).setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            swipeRefreshLayout.setVisibility(View.VISIBLE);
                            if (emptyDocTypeMessage == null
                                    || emptyDocTypeMessage.trim().length() == 0) {
                                // Fall back to the generic empty text only when a caller gave no
                                // message; the share flow always overrides it and drops the
                                // footer.
                                emptyDocTypeMessage = getString(R.string.empty_doc_list_msg);
                            }

                            if (isShareFlow) {
                                emptyDocTypeMessage = getString(R.string.no_folders_msg);

                                if (adapter != null)
                                    adapter.setFooter(false);
                            }
                            ((TextView) findViewById(R.id.empty_list_label)).setText(emptyDocTypeMessage);
                            setAdapterToDocList();
                            setHeaderActions2();

                        }
                    }
                }
            }
        }
        Log.d(logTag7, CommonHelpers.newBuilderFromString("buildDocsList() :: END docs.size :").append(docsList.size()).toString());
        // For an empty top folder of a project the user has not joined, the join fragment is shown
        // in place of the list. docID is dereferenced here without a null check, so docID must be
        // non-null whenever this condition is reached.
        if (projectId != null && docsList.size() == 0 && !projectId.isEmpty() && MATeamsCache.getProject(projectId) != null
                && docID.equalsIgnoreCase(MATeamsCache.getProject(projectId).folderID)
                && (!MATeamsCache.getProject(projectId).isMyGroup)) {
            findViewById(R.id.container).setVisibility(View.VISIBLE);
            findViewById(R.id.search_header_layout_id).setVisibility(View.GONE);
            this.attacheProjectJoinFragment(R.id.container, MATeamsCache.getProject(projectId));
        } else {
            findViewById(R.id.container).setVisibility(View.GONE);
        }
    }

    /**
     * Static, so the share-flow mode is shared by every instance of this screen.
     */
    public static boolean isShareFlow;


    public EditText filterEditText;

    protected String projectId;

    public void handleCreateAFolder() {

        if (null != activeDialog) {
            activeDialog.dismiss();
        }


        // isFromCreateFolder is set only for the duration of the isPasscodeExpired call, so that
        // call can tell this case apart; it is cleared right after.
        if (!storeRecentModels()) {
            launchCameraCapture();
        } else {
            isFromCreateFolder = true;
            isPasscodeExpired(null);
            isFromCreateFolder = false;
        }
    }

    @Override
    public void handleListFilterActions(String actionName) {
    }

    @Override
    public void handleListFilterActions(int filterMode) {
        // Selecting the mode that is already active does nothing. Mode 0 shows the live root
        // folder, and mode 1 shows saved documents loaded from the database.
        if (currentFilterMode == filterMode) {
            return;
        }
        switch (filterMode) {
            case 0: {
                currentFilterMode = filterMode;
                isSavedDocsList = false;
                emptyDocTypeMessage = "";
                docID = "0";
                MFolder fold = null;
                AdvancedDocument advfold = DocsCache.masterDocsList.get(docID);
                if (advfold == null) {
                    fold = (MFolder) DocsCache.searchDocsList.getElement(docID);
                } else {
                    fold = (MFolder) advfold;
                }

                if (fold != null) {
                    // The list is refilled from the cached root only when its name is "root";
                    // otherwise the previous docsList is drawn as it is.
                    if (fold.name.equalsIgnoreCase("root")) {
                        setDocsForList(fold.folders, fold.files);
                    }
                }

                buildDocsList();

                findViewById(R.id.search_box_layout).setVisibility(View.VISIBLE);
                break;
            }
            case 1: {
                currentFilterMode = filterMode;
                isSavedDocsList = true;
                emptyDocTypeMessage = "";
                loadDocsFromDb();
                break;
            }
        }

    }


    /**
     * Each upload launcher passes the current folder as folderId. A non-null arg means a new
     * version of that document is being uploaded and it becomes currentSelDocID. The request code
     * (6 here) goes to the parent activity when one is hosting this screen, so the result reaches
     * the parent.
     */
    public void handleRecordAudio(Object arg) {
        if (checkFolderUploadAccess()) {
            Intent intent = new Intent(_instance.get(), AudioRecordingForAttachment.class);
            intent.putExtra("convId", "");
            intent.putExtra("isChat", false);
            intent.putExtra("fromUploadFile", true);
            intent.putExtra("defaultMessage", "");
            intent.putExtra("folderId", docID);
            if (arg != null) {
                intent.putExtra("currentSelDocID", "" + arg.toString());
                intent.putExtra("fromUploadNewVersion", true);
            }
            makeActivityPerfromed();
            if (getParent() == null) {
                startActivityForResult(intent, 6);
            } else {
                getParent().startActivityForResult(intent, 6);
            }
        }
    }

    public void handleSelectFiles(Object arg) {
        if (checkFolderUploadAccess()) {
            Intent intent = new Intent(_instance.get(), FileChooserView.class);
            intent.putExtra("fromUploadFile", true);
            intent.putExtra("folderId", docID);
            if (arg != null) {
                intent.putExtra("currentSelDocID", "" + arg.toString());
                intent.putExtra("fromUploadNewVersion", true);
                // A new version replaces one file, so multiple selection is only allowed for fresh
                // uploads.
                intent.putExtra("isMultipleSelection", false);
            } else {
                intent.putExtra("isMultipleSelection", true);
            }
            makeActivityPerfromed();
            if (getParent() == null) {
                startActivityForResult(intent, 8);
            } else {
                getParent().startActivityForResult(intent, 8);
            }
        }

    }

    public void handlePickFromGallery(Object arg) {

        // The gallery opens only while external storage is mounted; otherwise nothing happens.
        if (checkFolderUploadAccess() && Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(_instance.get(), CustomGalleryActivity.class);
            intent.putExtra("mediatType", "gallery");
            intent.putExtra("isChat", false);
            intent.putExtra("fromUploadFile", true);
            intent.putExtra("folderId", docID);
            intent.putExtra("selected_list", new ArrayList<>());
            if (arg != null) {
                intent.setAction("mangoapps.ACTION_PICK");
                intent.putExtra("currentSelDocID", "" + arg.toString());
                intent.putExtra("fromUploadNewVersion", true);
            }
            makeActivityPerfromed();
            if (getParent() == null) {
                startActivityForResult(intent, 8);
            } else {
                getParent().startActivityForResult(intent, 8);
            }
        }

    }

    public void handleTakePhotoVideo(Object arg) {
        if (checkFolderUploadAccess()) {
            Intent intent = new Intent(_instance.get(), CameraActivity.class);
            intent.putExtra("fromUploadFile", true);
            intent.putExtra("folderId", docID);
            if (arg != null) {
                intent.putExtra("currentSelDocID", "" + arg.toString());
                intent.putExtra("fromUploadNewVersion", true);
            }
            makeActivityPerfromed();
            if (getParent() == null) {
                startActivityForResult(intent, 2);
            } else {
                getParent().startActivityForResult(intent, 2);
            }
        }
    }



    @Override
    public void gotPush(HashMap paramsMap) {
        CommonHelpers.logWithMap("gotPush - begin -", paramsMap, "DocsBaseActivity");

        if (paramsMap != null && paramsMap.size() > 0) {
            if (paramsMap.containsKey("pushType")) {
                // The cast assumes the map holds an Integer under pushType. Only types 1, 3 and 5
                // refresh notifications.
                int pushType = (Integer) paramsMap.get("pushType");
                if (pushType == 1 || pushType == 3
                        || pushType == 5) {
                    updateNotificationList(pushType);
                }
            }
        }
    }

    @Override
    public void gotDocsList(int errorCode) {
        CommonHelpers.logBuilderText(CommonHelpers.newBuilderFromString("gotDocsList(response) *** begin docID ").append(docID).append(" Doc type: "), mimeType, logTag7);

        Message msg;
        // Responses with no folder id report only codes 2 and 3 to the handler, using arg1 -153.
        if (errorCode == 2 || errorCode == 3) {
            msg = mHandler.obtainMessage(2, -153, errorCode);
            mHandler.sendMessage(msg);
        }
        Log.d(logTag7, "gotDocsList(response) *** END ");
    }

    @Override
    public void gotDocsList(int errorCode, String docId) {
        Log.d(logTag7, "gotDocsList() - begin ");
        AdvancedDocument advdoc;
        MFolder folder;
        Message msg;
        Log.d(logTag7, CommonHelpers.newBuilderFromString("gotDocsList() - begin cuurentUI docID=").append(docID).append("gotresponse docId=").append(docId).toString());

        // Replies for any folder other than the one on screen are ignored.
        if (docID != null && docID.equals(docId)) {
            if (errorCode == 2) {
                if (docId != null) {
                    advdoc = DocsCache.masterDocsList.get(docId);
                    if (advdoc == null) {
                        folder = (MFolder) DocsCache.searchDocsList.getElement(docId);
                    } else {
                        folder = (MFolder) advdoc;
                    }

                    if (folder != null && folder.folders.size() == 0) {
                        folder.files.size();
                    }

                    msg = mHandler.obtainMessage(2, -152, errorCode, folder);
                    mHandler.sendMessage(msg);
                }
            } else if (errorCode == 3) {
                if (docId != null) {
                    advdoc = DocsCache.masterDocsList.get(docId);
                    if (advdoc == null) {
                        folder = (MFolder) DocsCache.searchDocsList.getElement(docId);
                    } else {
                        folder = (MFolder) advdoc;
                    }

                    // On code 3 the folder is marked with status 3 so buildDocsList shows the
                    // empty state. This throws if neither cache holds the id.
                    folder.requestStatus = 3;
                }

                msg = mHandler.obtainMessage(2, -152, errorCode, docsList);
                mHandler.sendMessage(msg);
            }
        }
        Log.d(logTag7, "gotDocsList() - end");
    }

    /**
     * Every inline version download still running is cancelled before the temporary saved
     * documents are dropped.
     */
    protected void clearFileVersionUpdateTaskList() {
        if (adapter != null) {
            if (adapter.getTaskList().size() > 0) {
                for (int i = 0; i < adapter.getTaskList().size(); i++) {
                    ((InlineDownloadFile) adapter.getTaskList().get(i)).cancel(true);
                }
            }
        }

        DocsCache.tempSavedDocuments.clear();
    }


    protected void clearFilterText() {
    }
}
