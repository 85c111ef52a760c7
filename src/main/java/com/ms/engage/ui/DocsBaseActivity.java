/*
 * Shows a folder tree of documents from DocsCache in a recycler list and runs the actions on it:
 * opening, downloading, uploading, moving, deleting, sharing, filtering and sorting. Entering a
 * folder or getting a server answer usually ends in setDocsForList, which fills docsList from the
 * folder's cached lists, followed by buildDocsList, which binds the adapter and header or shows
 * the spinner or the empty text. Requests go out through RequestUtility and TransactionQManager;
 * replies come back in cacheModified and gotDocsList, which update the caches and post
 * what/arg1/arg2 messages that handleUI applies. docID names the folder shown, while isShareFlow,
 * isSavedDocsList and isShortcutFlow switch between folder picking, the offline list and normal
 * browsing. Long-presses build a bottom sheet whose integer codes menuClickListener dispatches.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import androidx.appcompat.app.AppCompatDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DocsCache;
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
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.model.Transaction;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.BottomSheetMenu;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;
import ms.imfusion.model.MModel;
import android.app.Service;
import android.database.sqlite.SQLiteDatabase;
import app.text.CommonHelpers;
import app.util.prefs.version.VersionCompareHelper;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.communication.PushService;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.SavedDocsTables;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.CheckBox;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.storage.AdvancedDocumentsTable;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import java.util.Map;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.EngageApp;
import com.ms.engage.model.MAMenuItem;
import com.ms.engage.upload.MAUploadModelQManager;
import com.ms.engage.widget.exoplyer2.StreamingView;
import android.view.Gravity;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import com.ms.engage.Cache.Project;
import java.io.File;
import androidx.appcompat.widget.Toolbar;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MAConversationCache;
import android.content.pm.PackageManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import java.util.Arrays;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.TextAwesome;
import java.util.Collections;

public class DocsBaseActivity extends ProjectBaseActivity
		implements IGotDocsList, View.OnClickListener, IPushNotifier, IUpdateFeedCountListener, IFileDownloadListener, OnHeaderItemClickListener, DialogInterface.OnCancelListener, SwipeRefreshLayout.OnRefreshListener, OnComposeActionTouch, OnLoadMoreListener, IFileUploadListener {

	/**
	 * Holds the MAUploadModel most recently handed to MAUploadModelQManager by queueUpload; each
	 * queued upload replaces it, so it only ever refers to the last one.
	 */
	private MAUploadModel uploadModel;
	/**
	 * Read from the "isFromUpload" extra in onCreate. When true, setAdapterToDocList shows the
	 * create-folder row for ordinary folders, and a return from request 103 or 107 puts the screen
	 * back into the share flow. The create_folder click clears it before starting the create flow.
	 */
	private boolean isFromUpload;

	/**
	 * Request code for the file chooser and the gallery picker. onActivityResult handles it
	 * together with 2 (camera) and 6 (audio recorder), turning the returned captured_list into
	 * placeholder uploads.
	 */
	public static final int SELECT_MEDIA_FILE = 8;
	public static final int BACK_KEY_PRESSED_RESULT_CODE = 0;
	/**
	 * These static flags are read from the launching intent's extras in onCreate and pick which
	 * capture or picker screen a share-from-photo launch opens first. Being static, the values
	 * from the latest onCreate are seen by every instance of this class and its subclasses.
	 */
	protected static boolean isCamera = false;
	protected static boolean isCreateFolder = false;
	protected static boolean isUploadFile = false;
	protected static boolean isRecordAudio = false;
	protected static boolean isFromSharePhotoVideo = false;
	/**
	 * Chooses the result code of the Done action: 555 when true, 501 otherwise. onActivityResult
	 * for request 100 treats 555 plus a folderId extra as the target of a move.
	 */
	protected static boolean isMove = false;
	/**
	 * Static and public, so it also carries across instances. When true the screen acts as a
	 * folder picker: setDocsForList adds folders only, swipe refresh stays off, and the header
	 * reads "select folder" with the search box hidden.
	 */
	public static boolean isShareFlow;
	/**
	 * Used as the query of the footer search request built in handleListItemClick; no code in this
	 * class assigns it.
	 */
	private static String searchText;

	/**
	 * Opened in onCreate from Constants.PULSE_PREF. It is read for the stored server version in
	 * recyclerViewLongListener and for landing_page_index when the screen is cancelled after
	 * opening from side navigation.
	 */
	SharedPreferences preferences;
	final String TAG = DocsBaseActivity.class.getSimpleName();
	/**
	 * The rows shown by the adapter. The adapter receives this same vector, so setDocsForList,
	 * canShowPrompts and the response handlers that clear or refill it change the list in place
	 * and then only need a notify or buildDocsList.
	 */
	private final Vector<AdvancedDocument> docsList = new Vector<>();
	/**
	 * Set first thing in onCreate. Almost every helper takes _instance.get() as its context or
	 * listener, so no other method may run before onCreate has assigned it.
	 */
	protected WeakReference<DocsBaseActivity> _instance;
	/**
	 * Id of the folder now shown. "0" is the root; RECENT, SHARED, PINNED, AUTO_DELETE_FILES and
	 * "Offline Files" are ids the code treats specially. gotDocsList and request 352 compare
	 * replies against it, so it must change before the request for a new folder is sent.
	 */
	protected String docID = "";
	/**
	 * Passed as the folder parameter of the upload transactions built in onActivityResult and
	 * addUploadedDocument.
	 */
	protected String folderId = "";
	/**
	 * The row last tapped; echoed as listItemPos in the maps that cacheModified posts for search
	 * results.
	 */
	private int listItemPosition = 0;
	public EditText filterEditText;
	/**
	 * Scratch vector for canShowPrompts: matching files are collected here, then copied back into
	 * docsList.
	 */
	private final Vector<AdvancedDocument> filteredDocs = new Vector<>();
	/**
	 * Checked row of the file-type dialog; resetEmptyText sets it back to 0 together with
	 * mimeType.
	 */
	private int fileTypeIndex = 0;
	/**
	 * Set in onCreate when the stored server version compares at or above "12.9"; the -156 header
	 * branch shows the sort button only when it is true.
	 */
	protected boolean isServerVersion12_9;
	protected boolean isLatestServer;
	protected boolean isFromCreateFolder;
	/**
	 * Page sent with the footer search request of type 38. It starts at 1 and grows by one only
	 * when a type 38 response adds at least one file to DocsCache.masterDocsList.
	 */
	private int searchPageNumber = 1;
	/**
	 * Text for the empty-list label. canShowPrompts fills it per file type, resetEmptyText per
	 * search state, and buildDocsList and handleUI fall back to the generic empty message when it
	 * is null or blank.
	 */
	protected String emptyDocTypeMessage = "";
	/**
	 * The "shareValue" extra; in a share-from-photo launch a value of 230 opens
	 * AttachmentPreviewActivity instead of a picker.
	 */
	int downloadStatusCode;
	private String mimeType = "*/*";
	private DownloadTransaction downloadTransaction;
	protected boolean isShortcutFlow = false;
	protected boolean isFromProjectAction = false;
	protected String projectId;
	/**
	 * From the "showHeader" extra. When false, the handleUI branches that would change the toolbar
	 * (-148, 38, -155, -156, -157 and -133) return without touching it.
	 */
	public boolean showHeader = true;
	public boolean isSavedDocsList = false;
	protected View footerView;
	/**
	 * 0 while the folder tree is shown, 1 while offline files are; handleListFilterActions returns
	 * at once when asked for the mode already set.
	 */
	private int currentFilterMode = 0;
	/**
	 * Row of the last long-press, also set by handleListItemClick for a row with upload status 3.
	 * openGalleryPicker reads the document through it, so the bottom-sheet and context-menu
	 * actions all act on this row.
	 */
	private int selectedPosition = -1;
	AppCompatDialog dialogBox;
	protected MAToolBar headerBar;
	private Dialog confirmDialog;

	protected NewAdvancedDocsRecyclerAdapter adapter;
	protected SwipeRefreshLayout swipeRefreshLayout;
	private SwipeMenuRecyclerView recyclerView;
	/**
	 * From the FROM_LINK extra. When true, title taps do not open the breadcrumb flyout, flyout
	 * taps are ignored, setHeaderView leaves the down icon off, and showComposeBtnOld shows the
	 * compose button.
	 */
	protected boolean fromLink = false;
	/**
	 * One menu object reused for every long-press; recyclerViewLongListener replaces its items,
	 * listener, document and flags each time before showing it under the fragment tag "bottom".
	 */
	BottomSheetMenu bottomSheetMenu = new BottomSheetMenu();
	/**
	 * Last folder page requested. refreshDocs and reloadCurrentFolder reset it to 1, and
	 * onLoadMore recomputes it from the loaded files when it is 1 before asking for the next page.
	 */
	protected int pageNumber = 1;

	/**
	 * True when the stored server version compares at or above "12.94"; recyclerViewLongListener
	 * adds the metadata action (code 213) for files only when it is set.
	 */
	private boolean isDownloadPending;
	boolean isRequestPending = false;
	/**
	 * The dialog last built by showOptionDialog or showOptionsDialog; the click handlers for its
	 * rows dismiss it before acting.
	 */
	Dialog activeDialog;

	/**
	 * Popup of showMoreOptionPopup; MoreOptionClickListener dismisses it for the filter choice.
	 */
	private PopupWindow moreOptionsPopup;
	/**
	 * Breadcrumb popup of showFlyout, set back to null when dismissed; onOptionsItemSelected
	 * checks it to decide whether Home closes the popup or the screen.
	 */
	private PopupWindow filterPopup;
	/**
	 * Sort dialog of showPopWindowForSortOpt; the sort option clicks in onClick dismiss it when it
	 * is showing.
	 */
	private Dialog actionDialog;

	/**
	 * Compose actions from Utility.getAppsRelatedShareActions; updateUniversalComposeOptions
	 * refreshes them before the compose dialog opens.
	 */
	private ArrayList<String> composeOptions = new ArrayList<>();

	/**
	 * Receives taps from the bottom-sheet menu. It dismisses the sheet, reads the selected
	 * document through openGalleryPicker and switches on the integer tag of the tapped view; the
	 * values match the codes given to the menu items in recyclerViewLongListener and in handleUI's
	 * -130 branch.
	 */
	View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (bottomSheetMenu != null) {
				bottomSheetMenu.dismiss();
			}
			// A null document means selectedPosition no longer maps to a row, so every action is
			// skipped rather than run on the wrong item.
			AdvancedDocument currentDoc = openGalleryPicker();
			if (currentDoc == null) {
				return;
			}
			int tag = (Integer) v.getTag();
			// Codes 1001 and 1002 are handled before the switch; their helpers read the selected
			// row again through openGalleryPicker.
			if (tag == 1001) {
				downloadSelectedDocument();
				return;
			}
			if (tag == 1002) {
				shareDocumentLink();
				return;
			}
			switch (tag) {
				case 200:
					deleteDownloadedDocument();
					break;
				case 201:
					likeFile(DocsBaseActivity.this, (MFile) currentDoc);
					break;
				case 202:
					showLikeMembers((MFile) currentDoc);
					break;
				case 203:
					openCommentList((MFile) currentDoc);
					break;
				// DocsCache.tempSelection is emptied and given only this document so the delete
				// confirmation acts on exactly one item. The prompt is the "are you sure you" text
				// followed by the folder text, or by the lowercased file word and "?".
				case 204: {
					DocsCache.tempSelection.clear();
					DocsCache.tempSelection.put(currentDoc.id, currentDoc);
					boolean isFolder = currentDoc.isFolder;
					StringBuilder message = new StringBuilder();
					message.append(getString(R.string.delete_alert_are_you_sure_you));
					message.append(" ");
					if (isFolder) {
						message.append(getString(R.string.delete_folder_confirm_txt));
					} else {
						message.append(getString(R.string.file).toLowerCase());
						message.append("?");
					}
					dialogBox = UiUtility.getDialogBox(_instance.get(), null, getString(R.string.str_delete), message.toString());
					dialogBox.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new DeleteConfirmClickListener(DocsBaseActivity.this, isFolder));
					dialogBox.findViewById(R.id.signout_no_btn_id).setOnClickListener(new DeleteCancelClickListener(DocsBaseActivity.this));
					dialogBox.show();
					break;
				}
				// Move also works from tempSelection: onActivityResult for request 100 reads its
				// first entry to find the source folder and to choose between a file move and a
				// folder move.
				case 205:
					DocsCache.tempSelection.clear();
					DocsCache.tempSelection.put(currentDoc.id, currentDoc);
					openMoveDocsList();
					break;
				case 206:
					UiUtility.handleRenameDocument(_instance.get(), "1", currentDoc.id, _instance.get(), currentDoc.name);
					break;
				case 207:
					Intent intent = new Intent(_instance.get(), AccessHistoryScreen.class);
					makeActivityPerfromed();
					intent.putExtra("fromDoc", true);
					intent.putExtra("id", currentDoc.id);
					startActivity(intent);
					break;
				case 208:
					Intent shareIntent = new Intent(_instance.get(), DocumentShareScreen.class);
					makeActivityPerfromed();
					shareIntent.putExtra("fromDoc", true);
					shareIntent.putExtra("id", currentDoc.id);
					startActivity(shareIntent);
					break;
				case 209:
					removeDocument((MFile) currentDoc);
					break;
				case 210:
					addUploadedDocument((MFile) currentDoc);
					break;
				case 211:
					RequestUtility.sendPinDocumentRequest(_instance.get(), currentDoc, _instance.get(), docID);
					break;
				case 212:
					// Opens the capture choices for uploading a new version of this file; each
					// choice is tagged with the file's id.
					showOptionsDialog((MFile) currentDoc);
					break;
				case 213:
					openMetadataView(currentDoc);
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Opens whatever a tapped row stands for. itemId is the tapped view's id; -1 means the row has
	 * no document, which in the folder view becomes a request for the next page of server search
	 * results. A file is opened or downloaded, a folder becomes the shown folder and is listed
	 * from DocsCache, and the "Offline Files" row switches the screen to the offline list.
	 */
	private void handleListItemClick(int position, int itemId) {
		Utility.hideKeyboard(_instance.get());
		if (itemId != -1) {
			listItemPosition = position;
			MModel item = adapter.getItemAt(position);
			// The "Offline Files" row does not list like a real folder: it sets mode 1, turns on
			// the saved-docs flag, clears the filter text and loads DocsCache.downloadDocuments.
			if (item.id.equalsIgnoreCase("Offline Files")) {
				currentFilterMode = 1;
				docID = item.id;
				isSavedDocsList = true;
				emptyDocTypeMessage = "";
				removeFilterText();
				loadOfflineDocs();
				clearFilterText();
				return;
			}
		}
		// Utility.canShowImage gates all row actions; when false only the "not configured" alert
		// is shown.
		if (Utility.canShowImage(_instance.get())) {
			if (isSavedDocsList) {
				// While any adapter task's document is downloaded, itemId is forced to -1 and a
				// tap in the offline list does nothing.
				if (adapter != null && adapter.getTaskList() != null) {
					for (int i = 0; i < adapter.getTaskList().size(); i++) {
						if (adapter.getTaskList().get(i).getDocument().isDownloaded) {
							itemId = -1;
							break;
						}
					}
				}
				if (itemId != -1) {
					try {
						// The literal "mounted" equals Environment.MEDIA_MOUNTED; without storage
						// no download is tried and a toast explains why.
						if (Environment.getExternalStorageState().equalsIgnoreCase("mounted")) {
							if (!PermissionUtil.checkStoragePermission(_instance.get())) {
								PermissionUtil.askStorageStatePermission(_instance.get());
								return;
							}
							if (Utility.isNetworkAvailable(_instance.get())) {
								AdvancedDocument item = adapter.getItemAt(position);
								((MFile) item).isSavedOnly = false;
								// The adapter's listener is created on first use so the
								// DownloadTransaction below always gets a non-null callback.
								if (adapter.fileDownloadListener == null) {
									adapter.setFileDownloadListener();
								}
								int fileDownloadStatus = ((MFile) item).fileDownloadStatus;
								// A file whose fileDownloadStatus is 0 or 1 is not queued again;
								// any other value, including the -1 that onFileHandled stores for
								// an empty status, queues a new download. The method returns
								// either way, so the network toast below only shows when offline.
								if (fileDownloadStatus != 1 && fileDownloadStatus != 0) {
									downloadTransaction = createDownloadTransaction((MFile) item, true, false, false, adapter.fileDownloadListener);
									TransactionQManager.getInstance().addDownloadAttToQueue(downloadTransaction, item);
								}
								return;
							}
							MAToast.makeText(_instance.get(), getString(R.string.network_error), Toast.LENGTH_LONG);
						} else {
							MAToast.makeText(_instance.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				listItemPosition = position;
				if (itemId != -1) {
					AdvancedDocument item = adapter.getItemAt(position);
					if (!item.isFolder) {
						// A row whose upload status from the adapter is 3 opens the action sheet
						// instead, where an id below zero gets Retry and Remove.
						if (adapter.getUploadStatusFromMaster((MFile) item) == 3) {
							selectedPosition = position;
							recyclerViewLongListener(position);
							return;
						}
						// When this Utility storage check is true, files open in MAWebView at a
						// viewer URL built from Engage.domain, Engage.url and the file id; a file
						// missing from both caches gets the malformed-URL toast.
						if (Utility.isBoxStorageEnabled(_instance.get())) {
							AdvancedDocument document = DocsCache.masterDocsList.get(item.id);
							MFile file = (MFile) (document == null
									? DocsCache.searchDocsList.getElement(item.id) : document);
							if (file != null) {
								Intent intent = new Intent(_instance.get(), MAWebView.class);
								intent.putExtra("url", "https://" + Engage.domain + "." + Engage.url
										+ "/mobile/files/box_viewer?file_id=" + file.id);
								intent.putExtra("title", file.name);
								_instance.get().isActivityPerformed = true;
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								_instance.get().startActivity(intent);
							} else {
								MAToast.makeText(_instance.get(), getString(R.string.EXP_MALFORMED_URL), Toast.LENGTH_LONG);
							}
						} else if (getResources().getBoolean(R.bool.isYard4App)) {
							// With this resource flag set, the file is not opened here; the
							// related-actions request is sent with the item instead. handleUI's
							// -130 branch for request type 381 opens a document payload only when
							// its role allows download.
							RequestUtility.getDocumentRelatedActionsRequest(_instance.get(), _instance.get(), item);
						} else {
							openDocument(item);
						}
					} else {
						if (swipeRefreshLayout != null) {
							swipeRefreshLayout.setRefreshing(false);
						}
						updateFilterUI();
						// The tapped folder becomes the shown folder before the list is rebuilt,
						// so buildDocsList, the header and later replies all use the new id. The
						// cached copy is preferred over the row object.
						docID = item.id;
						MFolder folder = (MFolder) DocsCache.masterDocsList.get(docID);
						if (folder == null) {
							folder = (MFolder) DocsCache.searchDocsList.getElement(docID);
						}
						if (folder == null) {
							folder = (MFolder) item;
						}
						setDocsForList(folder.folders, folder.files);
						// A page holds up to 50 rows, so a folder showing 50 or more gets the
						// load-more footer; saved and share lists never do.
						if (!isSavedDocsList && !isShareFlow && adapter != null && docsList.size() >= 50) {
							adapter.setFooter(true);
						} else {
							adapter.setFooter(false);
						}
						// the folder's cached contents are stale when they were sorted differently than the current sort
						boolean sameSortField = folder.isFileNameSorting ? DocsCache.currentSortPos == 1 : DocsCache.currentSortPos == 0;
						boolean sameSortOrder = folder.isAscSorting ? DocsCache.currentSortOrder == 0 : DocsCache.currentSortOrder == 1;
						// Marking requestStatus -1 makes buildDocsList fetch the folder again.
						// With more than one upload folder the list is hidden behind the progress
						// view and refreshDocs runs now; otherwise buildDocsList below sends the
						// folder request itself when the folder has rows.
						if (!sameSortField || !sameSortOrder) {
							folder.requestStatus = -1;
							if (folder.uploadFolders.size() > 1) {
								showListProgress();
								refreshDocs();
								return;
							}
						}
						buildDocsList();
					}
				} else {
					// no item id: the footer row asks the server for the next page of search results
					Log.d(TAG, "sendSearchRequest() - Search on Server :: " + searchPageNumber);
					// Message -148 shows the header progress loader; the what 2, arg1 38 message
					// posted from the type 38 reply hides it.
					Message message = mHandler.obtainMessage(2, -148, -148);
					mHandler.sendMessage(message);
					// Parameters in order: session, query, the "DOCU" scope, a count of 10 and the
					// page number.
					String[] params = {Engage.sessionId, searchText, "DOCU", "10", "" + searchPageNumber};
					Transaction transaction = new Transaction(1, "POST", Engage.completeUrl, Utility.getCookie(), 38,
							params, Cache.responseHandler, _instance.get(), null, 0);
					TransactionQManager.getInstance().addRoRToQueue(transaction);
				}
			}
		} else {
			UiUtility.showAlertDialog(_instance.get(), getString(R.string.str_not_logged_into_box),
					getString(R.string.str_not_configured));
		}
	}

	/**
	 * Sends the like through the activity's weak reference; menuClickListener and
	 * MoreOptionClickListener use it.
	 */
	static void likeFile(DocsBaseActivity activity, MFile file) {
		RequestUtility.sendLikeFileRequest(file, activity._instance.get());
	}

	/**
	 * Opens the upload screen for the shown folder with request code 103. On the latest server it
	 * is ShareScreen with shareValue 230, else UploadImportedDocument in share flow. A folder
	 * without upload rights stops here with the error dialog unless a team admin opened it from a
	 * project.
	 */
	private void openUploadOrShareScreen() {
		if (Utility.canShowImage(_instance.get())) {
			Intent intent;
			if (isLatestServer) {
				intent = new Intent(_instance.get(), ShareScreen.class);
				intent.putExtra("isProject", isFromProjectAction);
				intent.putExtra("shareValue", 230);
			} else {
				intent = new Intent(getApplicationContext(), UploadImportedDocument.class);
				intent.putExtra("isShareFlow", true);
			}
			// At the root ("0") no folder checks run and no folder extras are sent.
			if (this.docID != null && !this.docID.equalsIgnoreCase("0")) {
				AdvancedDocument rootDoc = DocsCache.masterDocsList.get(docID);
				if (rootDoc == null) {
					rootDoc = DocsCache.searchDocsList.getElement(docID);
				}
				if (rootDoc != null && rootDoc.isFolder) {
					MFolder folder = (MFolder) rootDoc;
					// without upload rights only a team admin of the project may go on
					if (!folder.canUpload) {
						if (!isFromProjectAction || projectId == null || !MATeamsCache.master.containsKey(projectId)
								|| !MATeamsCache.getProject(projectId).isTeamAdmin) {
							isPasscodeExpired(projectId);
							return;
						}
					}
					// A parent folder that is cached and is not the root or one of the GROUP,
					// REPORTS_FOLDER_NAME, PROJECT, DEPARTMENT or OPPORTUNITY ids also needs
					// upload rights; a parent in neither cache skips the check.
					if (folder.parentDocID != null) {
						MFolder checkFolder = (MFolder) DocsCache.masterDocsList.get(folder.parentDocID);
						if (checkFolder == null) {
							checkFolder = (MFolder) DocsCache.searchDocsList.getElement(folder.parentDocID);
						}
						if (checkFolder != null && !folder.parentDocID.equalsIgnoreCase("GROUP")
								&& !folder.parentDocID.equalsIgnoreCase("REPORTS_FOLDER_NAME")
								&& !folder.parentDocID.equalsIgnoreCase("PROJECT")
								&& !folder.parentDocID.equalsIgnoreCase("DEPARTMENT")
								&& !folder.parentDocID.equalsIgnoreCase("OPPORTUNITY")
								&& !folder.parentDocID.equalsIgnoreCase("0") && !checkFolder.canUpload) {
							isPasscodeExpired(null);
							return;
						}
					}
					intent.putExtra("docFolderPath", rootDoc.name);
					intent.putExtra("folderId", docID);
				}
			}
			makeActivityPerfromed();
			startActivityForResult(intent, 103);
		} else {
			UiUtility.showAlertDialog(_instance.get(), getString(R.string.str_not_logged_into_box),
					getString(R.string.str_not_configured));
		}
	}

	/**
	 * Shows the offline documents. With the cache empty, the list hides behind the large progress
	 * view and LoadDocsFromDbThread is started with this activity; otherwise the cached downloads
	 * are listed at once, with no folders.
	 */
	private void loadOfflineDocs() {
		if (DocsCache.downloadDocuments.size() == 0) {
			recyclerView.setVisibility(View.GONE);
			swipeRefreshLayout.setVisibility(View.GONE);
			findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
			new LoadDocsFromDbThread(this).start();
			Log.d(TAG, "loadDocsFromDB() : END");
		} else {
			setDocsForList(new Vector<>(), DocsCache.downloadDocuments);
			buildDocsList();
			refreshListView();
		}
	}

	/* Hides the list behind the large progress view while a folder is fetched */
	private void showListProgress() {
		recyclerView.setVisibility(View.GONE);
		swipeRefreshLayout.setVisibility(View.GONE);
		findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
	}

	private void refreshListView() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/* The selected document (the long-pressed row), whose actions the sheet asked the server for */
	private AdvancedDocument getCurrentDocument() {
		return openGalleryPicker();
	}


	/**
	 * Receives every server reply for this screen after super.cacheModified. Errors and successes
	 * not handled by super are sorted by request type; then, handled or not, folder-list and
	 * search results are processed outside the offline list, and pin and related-action results
	 * outside share flow. Screen changes are posted to mHandler as what/arg1/arg2 messages for
	 * handleUI.
	 */
	@Override
	public MResponse cacheModified(MTransaction transation) {

		HashMap table = transation.mResponse.response;
		// super runs first; its isHandled and isError decide which branches below run.
		MResponse localMResponse = super.cacheModified(transation);
		CommonHelpers.logWithMap("table ", table, TAG);
		CommonHelpers.logWithBoolean(CommonHelpers.newBuilder("response.isError ").toString(), localMResponse.isError, TAG);
		int requestType = transation.requestType;
		// Every reply dismisses the progress dialog tagged "1", which the move in onActivityResult
		// opens.
		ProgressDialogHandler.dismiss(_instance.get(),"1");
		CommonHelpers.logDConcat("requestType ", requestType, TAG);
		Message msg;
		if (!localMResponse.isHandled) {
			
			if (localMResponse.isError) {
				switch (requestType) {
				
				// Outside the offline list, the folder named by extraInfo gets requestStatus 3,
				// which buildDocsList treats as finished and answers with the empty label instead
				// of the spinner; the error text goes to handleUI as arg2 4.
				case 38:
				case 55:
				case 278:
				case 382:
					if (!this.isSavedDocsList) {
						String errorMessage = localMResponse.errorString;
						String folderID = (String) transation.extraInfo;
						MFolder folder = null;
						if (folderID != null) {

							folder = (MFolder) DocsCache.masterDocsList.get(folderID);

							if (folder == null) {
								folder = (MFolder) DocsCache.searchDocsList.getElement(folderID);
							}

							if (folder != null) {
								folder.requestStatus = 3;
							}
						}
						if (swipeRefreshLayout != null)
							swipeRefreshLayout.setRefreshing(false);
						msg = mHandler.obtainMessage(1, requestType, 4, errorMessage);
						mHandler.sendMessage(msg);

						// For 278 and 382 an arg2 3 message with the data map's ServerFileSize, or
						// -1, is posted as well, and the block after this switch posts another for
						// the same types.
						if ((requestType == 278) || (requestType == 382)) {
							int error = -1;
							if ((table.get("data") != null) && (null != adapter)) {
								HashMap dataMap = (HashMap) table.get("data");
								if (dataMap.containsKey("ServerFileSize")) {
									error = (Integer) ((HashMap) table.get("data")).get("ServerFileSize");
								}
							}
							msg = mHandler.obtainMessage(1, requestType, 3, error);
							mHandler.sendMessage(msg);

							if (swipeRefreshLayout != null) {
								swipeRefreshLayout.setRefreshing(false);
							}
						}
					}
					break;
				case 368:
				case 369:
				case 373:
					ProgressDialogHandler.dismiss(_instance.get(),"1");
					msg = mHandler.obtainMessage(1, requestType, 4, localMResponse.errorString);
					mHandler.sendMessage(msg);
					break;

					// An error on request 125 still checks versions for one file. The second
					// request parameter is taken as a file id and ids with ':' are skipped; when
					// the downloaded copy's version differs from the one in tempSavedDocuments,
					// the new version is stored in memory and in SavedDocsTables, then -129
					// redraws the offline list.
					case 125:
					if (isSavedDocsList) {
						if (swipeRefreshLayout != null)
							swipeRefreshLayout.setRefreshing(false);
						String error = localMResponse.errorString;
						if ((error != null) && (error.trim().length() > 0)) {
							msg = mHandler.obtainMessage(-1, 1, 1, error);
							mHandler.sendMessage(msg);
						}

						String fileID = transation.requestParam[1];

						if ((fileID != null) && (!fileID.contains(":"))) {

							if ((DocsCache.downloadDocuments != null) && (DocsCache.downloadDocuments.size() > 0)) {
								MFile savedFile = DocsCache.downloadDocuments.getElement(fileID);
								MFile mainFile = (MFile) DocsCache.tempSavedDocuments.getElement(fileID);
								if ((savedFile != null) && (mainFile != null)) {
									// If the version has changed, refresh the list for download
									if (!savedFile.versionNumber.equalsIgnoreCase(mainFile.versionNumber)) {
										savedFile.versionNumber = mainFile.versionNumber;
										// The database opens through PushService's application
										// context, so the row is only updated while the service
										// exists; the handle is closed in finally even when the
										// update throws.
										Service parsingService = PushService.getPushService();
										if (parsingService != null) {
											SQLiteDatabase writeDB = null;
											DBManager introDBManager = new DBManager(parsingService.getApplicationContext());
											writeDB = introDBManager.getWritableDatabase();
											try {
												SavedDocsTables.updateFileVersionNumber(writeDB, fileID, mainFile.versionNumber);
											} catch (Exception ex) {
												ex.printStackTrace();
											} finally {
												if (writeDB != null && writeDB.isOpen())
													writeDB.close();
											}
										}

										msg = mHandler.obtainMessage(2, -129, -129);
										mHandler.sendMessage(msg);
									}
								}
							}
						}
					}
					break;

				// These errors dismiss the loading dialog and post their text as a what -1
				// message.
				case 349:
				case 371:
				case 376:
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					msg = mHandler.obtainMessage(-1, 0, 0, localMResponse.errorString);
					mHandler.sendMessage(msg);
					break;
				case 352:
					// A 352 error redraws the list only when it concerns the folder now shown.
					if (transation.extraInfo.equals(docID)) {
						msg = mHandler.obtainMessage(2, -130, -130);
						mHandler.sendMessage(msg);
					}
					break;
				case 420:
					msg = mHandler.obtainMessage(2, -130, -130);
					mHandler.sendMessage(msg);
					break;
				default:
					String message = localMResponse.errorString;
					msg = mHandler.obtainMessage(1, requestType, 4, message);
					mHandler.sendMessage(msg);
					break;
				}
			} else {
				// The type 38 reply is one server search page. Only files are kept, stored in
				// DocsCache.masterDocsList; folders are dropped. If nothing was added, the
				// next-page marker is blanked and searchPageNumber stays, so the next footer
				// search asks for the same page.
				if (requestType == 38) {
					if (!isSavedDocsList) {

						boolean updated = false;
						ArrayList<AdvancedDocument> searchresultsV;
						String nextPageStr = (String) table.get("PE");

						try {
							searchresultsV = (ArrayList<AdvancedDocument>) table.get("DOCS_LIST");
							Log.d(TAG, "addFeedsToSearchList() - :: " + searchresultsV);

							int list_size = 0;
							if (searchresultsV != null) {
								list_size = searchresultsV.size();
								for (int index = 0; index < list_size; ++index) {
									AdvancedDocument file = searchresultsV.get(index);

									if (!file.isFolder) {
										DocsCache.masterDocsList.put(file.id, file);
										updated = true;
									}

								}
								searchresultsV.clear();
							}
						} catch (Exception ex) {
						}
						if (!updated) {
							nextPageStr = "";
						} else {
							searchPageNumber++;
							// what 2 with arg1 38 makes handleUI hide the header loader shown by
							// message -148.
							msg = mHandler.obtainMessage(2, requestType, 3);
							mHandler.sendMessage(msg);
						}
						// docsList is emptied before handleUI receives the arg2 3 map with
						// listItemPos and the page marker.
						docsList.clear();
						HashMap<String, Object> updateMap = new HashMap<String, Object>();
						updateMap.put("listItemPos", listItemPosition);
						updateMap.put("searchPageStr", nextPageStr);

						msg = mHandler.obtainMessage(1, requestType, 3, updateMap);
						mHandler.sendMessage(msg);
					}

				} else if (requestType == 125) {

					// Reply to sendReadOnReceipts. tempSavedDocuments is rebuilt from DOCS_LIST,
					// keeping only maps whose AG value matches the id of a downloaded file;
					// recyclerViewLongListener compares versions against these, and -129 redraws
					// the offline list.
					if (isSavedDocsList) {
						if (swipeRefreshLayout != null)
							swipeRefreshLayout.setRefreshing(false);
						ArrayList<HashMap> searchresultsV = (ArrayList<HashMap>) table.get("DOCS_LIST");
						DocsCache.tempSavedDocuments.clear();
						if (searchresultsV != null) {
							int list_size = searchresultsV.size();

							for (int count = 0; count < list_size; ++count) {

								HashMap tmap = searchresultsV.get(count);

								for (int index = 0; index < DocsCache.downloadDocuments.size(); ++index) {
									MModel fileObj = (MModel) DocsCache.downloadDocuments.get(index);

									if (fileObj.id.equalsIgnoreCase((String) tmap.get("AG"))) {
										MFile file = new MFile((String) tmap.get("AG"), (String) tmap.get("FQ"), "", (String) tmap.get("AU"), (String) tmap.get("SL"), (String) tmap.get("SB"), (String) tmap.get("SZ"), (String) tmap.get("OU"), "", "", "", "", "", "", (String) tmap.get("VN"), "", "", "N", "N", "N", "", "");
										DocsCache.tempSavedDocuments.add(file);
										break;
									}

								}

							}

						}
						msg = mHandler.obtainMessage(2, -129, -129);
						mHandler.sendMessage(msg);
					}

				} else if (requestType == 349) {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					// The reply carries a feed id; a non-empty one opens FeedDetailsView with
					// from_task and clears that feed's updating flag.
					String mLeadId = (String) localMResponse.response.get("id");

					if ((mLeadId != null) && (mLeadId.trim().length() > 0)) {
						Intent mIntent = null;
						mIntent = new Intent(_instance.get(), FeedDetailsView.class);

						mIntent.putExtra("feedId", mLeadId);
						mIntent.putExtra("from_task", true);

						FeedsCache.getInstance().updateIsUpdatingFlag(mLeadId, false);
						isActivityPerformed = true;
						startActivity(mIntent);
					}

				} else if (requestType == 368) {
					// For 368 handleUI removes the tempSelection documents from the shown folder
					// locally, without a server refresh.
					ProgressDialogHandler.dismiss(_instance.get(),"1");
					msg = mHandler.obtainMessage(1, requestType, 3);
					mHandler.sendMessage(msg);

				} else if ((requestType == 373) || (requestType == 369)) {
					// For 369 and 373 the second request parameter becomes docID before handleUI
					// refreshes that folder from the server.
					docID = transation.requestParam[1];
					ProgressDialogHandler.dismiss(_instance.get(),"1");
					msg = mHandler.obtainMessage(1, requestType, 3);
					mHandler.sendMessage(msg);
				}
			}
		}

		// This block runs even when super handled the reply. For 277, 55, 278 and 382, error or
		// not, arg2 3 is posted with the data map's ServerFileSize, which handleUI compares with
		// 50 for the footer.
		if (!isSavedDocsList) {
			if ((requestType == 277) || (requestType == 55) || (requestType == 278) || (requestType == 382)) {

				int error = -1;
				if ((table.get("data") != null) && (null != adapter)) {
					HashMap dataMap = (HashMap) table.get("data");
					if (dataMap.containsKey("ServerFileSize")) {
						error = (Integer) ((HashMap) table.get("data")).get("ServerFileSize");
					}
				}
				msg = mHandler.obtainMessage(1, requestType, 3, error);
				mHandler.sendMessage(msg);

				if (swipeRefreshLayout != null)
					swipeRefreshLayout.setRefreshing(false);

			} else if ((requestType == 325) || (requestType == 379)) {
				// Search results count only when their searchString equals the current filter
				// text, trimmed and ignoring case; an answer to an older query is dropped.
				String searchStr = (String) ((HashMap<String, Object>) transation.extraInfo).get("searchString");
				if ((searchStr != null) && (searchStr.equalsIgnoreCase(filterEditText.getText().toString().trim()))) {
					String id = (String) ((HashMap<String, Object>) transation.extraInfo).get("searchDocID");
					if (id != null) {

						AdvancedDocument selectedDocument = DocsCache.masterDocsList.get(id);
						// Type 379 is the next page requested by onLoadMore, so earlier results
						// stay; any other type starts the result list over.
						if (transation.requestType != 379) {
							DocsCache.searchDocsList.clear();
						}
						if (selectedDocument != null) {
							DocsCache.getInstance().handleAddFilesAndFolderstoSearchList((MFolder) selectedDocument, table, isShareFlow);
						}
					}

					// Folders are listed before files
					MModelVector<AdvancedDocument> folders = new MModelVector<AdvancedDocument>();
					MModelVector<AdvancedDocument> files = new MModelVector<AdvancedDocument>();
					MModelVector<AdvancedDocument> arrayToSort = DocsCache.searchDocsList;
					Iterator<AdvancedDocument> iterator = arrayToSort.iterator();
					AdvancedDocument advanceddocument = null;

					while (iterator.hasNext()) {
						advanceddocument = iterator.next();
						if (advanceddocument.isFolder) {
							folders.add(advanceddocument);
						} else {
							files.add(advanceddocument);
						}
					}

					// The vector is reordered in place and each group keeps its order: folders A,
					// B and files f1, f2 arriving as [f1, A, f2, B] become [A, B, f1, f2].
					arrayToSort.clear();
					arrayToSort.addAll(folders);
					arrayToSort.addAll(files);

					docsList.clear();
					docsList.addAll(DocsCache.searchDocsList);
					

					HashMap<String, Object> updateMap = new HashMap<String, Object>();
					updateMap.put("listItemPos", listItemPosition);
					updateMap.put("searchPageStr", "");

					// serverListSize is the count of files in this reply; handleUI turns the
					// footer on at the root only for 50 or more.
					if ((table.get("data") != null) && (((HashMap) table.get("data")).get("files") != null)) {
						List attachmentsV = (List) ((HashMap) table.get("data")).get("files");
						int attachmentsS = attachmentsV.size();
						updateMap.put("serverListSize", attachmentsS);
					}

					msg = mHandler.obtainMessage(1, requestType, 3, updateMap);
					mHandler.sendMessage(msg);
				}
			}
		}

		if (!isShareFlow) {
			// Results of 371, 376 and 420 redraw the list; a 420 while PINNED is shown also
			// reloads that folder.
			if (requestType == 371 || requestType == 376 || requestType == 420) {
				if (requestType == 420 && docID.equals("PINNED")) {
					HashMap<String, Object> extr = (HashMap<String, Object>) transation.extraInfo;
					if (extr != null) {
						if (extr.get("documentID") != null) {
							String idP = (String) extr.get("documentID");
							AdvancedDocument document = DocsCache.masterDocsList.get(idP);
							// A document no longer pinned is taken out of the cached PINNED folder
							// so the redraw drops it from the list.
							if (!document.isPinned) {

								MFolder pinFolder = (MFolder) DocsCache.masterDocsList.get("PINNED");
								if (pinFolder != null) {
								    if (document.isFolder) {
										int idx = pinFolder.folders.indexOf(document);
										if (idx != -1) {
											pinFolder.folders.remove(document);
										}
								    } else {
										int idx = pinFolder.files.indexOf(document);
										if (idx != -1) {
											pinFolder.files.remove(document);
										}
								    }
								}
							}
						}
					}
					msg = mHandler.obtainMessage(2, -130, requestType);
					mHandler.sendMessage(msg);
				} else {
					msg = mHandler.obtainMessage(2, -130, -130);
					mHandler.sendMessage(msg);
				}

			} else if (requestType == 381 && transation.extraInfo != null) {
				// The selected document decides how a 381 reply is used: extraInfo equal to its id
				// sends a message with no payload, which fills the open bottom sheet; anything
				// else goes as the payload, which handleUI treats as a document to open.
				MModel currentDocument = getCurrentDocument();
				Object extraInfo = transation.extraInfo;
				if (!(extraInfo instanceof String) || !extraInfo.equals(currentDocument != null ? currentDocument.id : "")) {
					msg = mHandler.obtainMessage(2, -130, requestType, transation.extraInfo);
				} else {
					msg = mHandler.obtainMessage(2, -130, requestType);
				}
				mHandler.sendMessage(msg);
			}
		}

		Log.d(TAG, "gotResponse() - end");
		return localMResponse;
	}


	/**
	 * Handles the results of the screens this one starts. Request codes 2, 6 and SELECT_MEDIA_FILE
	 * bring files to upload; 100 comes from openMoveDocsList, 103 from openUploadOrShareScreen and
	 * 107 from launchCameraCapture. For every code outside the picker codes bNotifyActivity is
	 * cleared, so the check at the end finishes the screen with RESULT_CANCELED when such a result
	 * is cancelled, except 103.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		Log.d(TAG, "onActivityResult() - BEGIN DATA "+data);
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult() - BEGIN "+"data "+requestCode + " resultCode "+resultCode);

		boolean bNotifyActivity = true;

		// handle shortcut install
		if(requestCode == 106&&data != null && data.getAction() != null && data.getAction().equals("com.android.launcher.action.INSTALL_SHORTCUT")) {
			// The shortcut result is passed to the caller and finish is requested, but handling
			// goes on below; the screen closes after this method returns.
			setResult(resultCode, data);
			makeActivityPerfromed();
			finish();
		}

		if(requestCode == 2 || requestCode == 6 || requestCode == SELECT_MEDIA_FILE)
		{
			if(data!= null && resultCode == RESULT_OK){
				// Coming back from a picker ends folder-picking mode and shows the folder the
				// picker chose, "0" when it returns none.
				isShareFlow= false;
				docID = data.getExtras().getString("folderId","0");

				ArrayList<CustomGalleryItem> imdataList = new ArrayList<>();
				imdataList.addAll((ArrayList<CustomGalleryItem>) data.getSerializableExtra("captured_list"));

				// checking for the 200 file size limit
				ArrayList<CustomGalleryItem> sizeHitModelList = new ArrayList<>();
				if(imdataList.size() > 0)
				{
					String tempFileName = "";
					boolean showErrorMessage = false;
					for(CustomGalleryItem model : imdataList)
					{
						// FileUtility.checkForFileSize(size, 200) marks an item over the limit.
						// Names are joined with commas and the last comma is cut off: a.mp4 and
						// b.mov over the limit give "a.mp4,b.mov" plus the formatted error. Those
						// items are removed before any upload is created.
						if(FileUtility.checkForFileSize(model.fileSize, 200))
						{
							sizeHitModelList.add(model);
							tempFileName = tempFileName + model.fileName+",";
							showErrorMessage = true;
						}
					}
					if(showErrorMessage)
					{
						Message msg = mHandler.obtainMessage(-1, 1, 1, tempFileName.substring(0, tempFileName.length()-1)+" "+String.format(getString(R.string.error_in_uploading_video_file), "200"));
						mHandler.sendMessage(msg);
					}

					imdataList.removeAll(sizeHitModelList);
				}

				// The placeholder rows go into this cached folder, so the chosen folder must
				// already be in DocsCache.masterDocsList; otherwise nothing is listed or uploaded
				// from here.
				AdvancedDocument model = DocsCache.masterDocsList.get(docID);
				// A new-version upload uses only the first returned item. Its transaction holds
				// the old file's id, the notify flag and the caption, and its placeholder goes
				// first in the folder, marked with that old id.
				if(data.getExtras().containsKey("fromUploadNewVersion"))
				{
					String  currentSelDocID = data.getExtras().getString("currentSelDocID");
					if(model != null && currentSelDocID!= null && !currentSelDocID.isEmpty())
					{
						ArrayList<MFile> uploadedFile = new ArrayList<>();
						MTransaction transaction= new Transaction(1,new String[]{currentSelDocID,data.getExtras().getBoolean("notify_new_version")+"",imdataList.get(0).caption},uploadedFile);
						((HashMap) Cache.fileUploadTransactionHashMap).put(transaction.id, transaction);
						MFile file = createUploadFile(imdataList.get(0), transaction.id, uploadedFile,true,currentSelDocID);
						file.parentDocID = docID;
						((MFolder)model).files.add(0,file);
						DocsCache.masterDocsList.put(file.id, file);
					}
				}
				else
				{
					if(model != null)
					{
						if(model.name.equalsIgnoreCase("root"))
							removeHeaderActions();
						else
							setDocHeaderTitle(isFromProjectAction ? getString(R.string.str_files) : UiUtility.getFolderName(model, _instance.get()));

						ArrayList<MFile> uploadedFile = new ArrayList<>();
						// The transaction is registered in Cache.fileUploadTransactionHashMap
						// under its id, and createUploadFile gets that id to tag each item and its
						// upload model.
						MTransaction transaction= new Transaction(1,new String[]{folderId},uploadedFile);
						((HashMap) Cache.fileUploadTransactionHashMap).put(transaction.id, transaction);
						// Holding Cache.lock keeps these inserts apart from the other database
						// writes in this class. If addFile throws, the catch adds the rest to the
						// cache only: with three items and a failure on the second, added is
						// already 2, so only the third is added there and the second stays cached
						// without a row.
						synchronized (Cache.lock) {

							SQLiteDatabase db = null;
							int added = 0;
							try
							{
								db = new DBManager(_instance.get()).getWritableDatabase();
								// Adding file model to master file model list as well
								for(CustomGalleryItem item : imdataList)
								{
									MFile fileModel = createUploadFile(item, transaction.id,uploadedFile,false,"");
									fileModel.parentDocID = docID;
									((MFolder)model).files.add(0,fileModel);
									DocsCache.masterDocsList.put(fileModel.id, fileModel);
									added++;
									AdvancedDocumentsTable.addFile(fileModel,db);
								}
							}
							catch (Exception e) {
								// Adding file model to master file model list as well
								for(int i = added; i < imdataList.size(); i++)
								{
									CustomGalleryItem item = imdataList.get(i);
									MFile fileModel = createUploadFile(item, transaction.id,uploadedFile,false,"");
									fileModel.parentDocID = docID;
									((MFolder)model).files.add(0,fileModel);
									DocsCache.masterDocsList.put(fileModel.id, fileModel);
								}
							}
							finally{
								if(db != null)
									db.close();
							}
						}

					}
				}

				// Lists the folder with its new placeholders first, since each was inserted at
				// index 0.
				if(model != null)
				{
					MFolder folderModel = (MFolder)model;
					setDocsForList(folderModel.folders, folderModel.files);
					buildDocsList();
				}
				// Returning here skips the result and finish handling at the end, so a successful
				// pick keeps the screen open.
				return;
			}
		}
		else
		{
			if(requestCode == 13)
			{
				if(resultCode == RESULT_OK){
					// -154 makes handleUI rebuild the list.
					Message msg = mHandler.obtainMessage(2, -154, -154);
					mHandler.sendMessage(msg);
				}
			}
			else if(requestCode == 106){
				// A 501 from request 106 is passed up and this screen closes.
				if(resultCode  == 501)
				{
					makeActivityPerfromed();
					setResult(501, data);
					finish();
				}
			}
			else if(requestCode == 100)
			{
				if(resultCode == 555){
					// Result of the folder picker opened by openMoveDocsList. The first
					// tempSelection entry gives the source folder and decides between a file move
					// and a folder move for every selected id; moving into the same folder only
					// shows a toast.
					String selectedFolderId = data.getExtras().getString("folderId", "0");
					Iterator it = DocsCache.tempSelection.entrySet().iterator();
					Map.Entry pair = (Map.Entry)it.next();

					String key = (String) pair.getKey();
					AdvancedDocument value = (AdvancedDocument) pair.getValue();

					Log.d(TAG, "sendMoveFilesRequest: "+TextUtils.join(",", DocsCache.tempSelection.keySet()));

					if(!value.parentDocID.equalsIgnoreCase(selectedFolderId))
					{
						ProgressDialogHandler.show(_instance.get(),getString(R.string.moving_progress), true, false, "1");

						ArrayList<String> list = new ArrayList<>();
						for (String keys : DocsCache.tempSelection.keySet()) list.add(keys);

						if(!value.isFolder)
							RequestUtility.sendMoveFileRequest(_instance.get(),list, selectedFolderId,value.parentDocID);
						else
							RequestUtility.sendMoveFolderRequest(_instance.get(),list,selectedFolderId,value.parentDocID);
					}
					else
						MAToast.makeText(DocsBaseActivity.this, R.string.err_move_same_folder, Toast.LENGTH_SHORT);
				}
				else if(resultCode != 501)
				{
					// Any result other than 555 and 501 is reported to the caller as 501 and this
					// screen closes.
					makeActivityPerfromed();
					setResult(501, data);
					finish();
				}
			}
			else if(requestCode == 103 || requestCode == 107)
			{
				// Returning from request 103 or 107 resets to the normal folder view before
				// deciding which folder to show.
				isShareFlow= false;
				isSavedDocsList = false;
				currentFilterMode= 0;
				boolean uploadFolderShown = false;

				if(resultCode == 102 || requestCode == 107)
				{
					if(data!= null)
					{
						// Without folderId but with UploadFolderId, the upload folder is put first
						// in the list in share flow; with folderId, that folder becomes docID.
						if(data.getExtras().getString("folderId") == null)
						{
							if(data.getExtras().getString("UploadFolderId") != null)
							{
								isShareFlow= true;
								String uploadFolderId = data.getExtras().getString("UploadFolderId");

								MFolder uploadFolder = (MFolder)DocsCache.masterDocsList.get(uploadFolderId);
								if(uploadFolder == null)
									uploadFolder = (MFolder)DocsCache.searchDocsList.getElement(uploadFolderId);

								if(uploadFolder != null)
								{
									docsList.add(0, uploadFolder);
									buildDocsList();
									uploadFolderShown = true;
								}
							}
						}
						else
						{
							docID = data.getExtras().getString("folderId");
						}
					}
				}
				else if(resultCode == RESULT_CANCELED && data != null)
				{
					Bundle bundle = data.getExtras();
					// On cancel, the upload screen's oldFolderId, or "0" when missing, is shown
					// again.
					docID = bundle.getString("oldFolderId","0");
				}

				if(!uploadFolderShown)
				{
					if(isFromUpload)
						isShareFlow= true;

					MModel model = DocsCache.masterDocsList.get(docID);

					if(model != null)
					{
						docID = model.id;
						MFolder folderModel = (MFolder)model;
						// Result 102 marks the folder stale so buildDocsList fetches it again and
						// the new upload appears.
						if(resultCode == 102)
							folderModel.requestStatus = -1;

						if(folderModel.name.equalsIgnoreCase("root"))
							removeHeaderActions();

						setDocsForList(folderModel.folders, folderModel.files);
						buildDocsList();
					}
				}
			}
			bNotifyActivity = false;
		}


		// Reached with bNotifyActivity false only for codes other than 2, 6 and SELECT_MEDIA_FILE.
		// When opened from side navigation, the stored landing page index is restored in the menu
		// drawer before closing.
		if(resultCode == RESULT_CANCELED && requestCode!= 103 && !bNotifyActivity){
			setResult(RESULT_CANCELED);
			if (getIntent().hasExtra("from_side_navigation")) {
				int selectedTab = preferences.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
				MenuDrawer.setSelectedIndex(selectedTab);
				Utility.setActiveScreenPosition(_instance.get(), selectedTab);
			}
			makeActivityPerfromed();
			finish();
		}

		// A share-from-photo launch closes after any result that reaches this point.
		if(isFromSharePhotoVideo) {
			makeActivityPerfromed();
			finish();
		}

		Log.d(TAG, "onActivityResult() - END "+ isShareFlow);
	}

	/**
	 * Routes clicks from the header, rows, dialogs and popups by view id; anything not matched
	 * goes to super.
	 */
	@Override
	public void onClick(View v)
	{
		Log.d(TAG, "onClick() :: BEGIN ");

		switch(v.getId())
		{

			case R.id.action_btn: {

				Log.d("", "intent "+getIntent());
				Log.d("", "intent "+getIntent().getAction());

				// When launched to create a launcher shortcut, the Done button returns the
				// shortcut intent for the shown folder and closes.
				if(getIntent() != null && getIntent().getAction() != null &&
						getIntent().getAction().equals(Intent.ACTION_CREATE_SHORTCUT)){
					Intent i = setupShortcut(DocsCache.masterDocsList.get(docID));
					Log.d("", "i " + i);
					setResult(RESULT_OK, i);
					makeActivityPerfromed();
					finish();
					return;
				}

				String strDocFolderPath = getString(R.string.mango_docs_cloud);

				Log.d(TAG, "***** DOC ID ***** " + docID);
				if(docID  == null || docID.trim().length() == 0)
				{
					strDocFolderPath = getString(R.string.mango_docs_cloud);
				}

				else if(docID.equalsIgnoreCase("c")){
					// For "c", docID becomes "" and no result is sent.
					strDocFolderPath = getString(R.string.files_in_cloud);
					docID = "";
				}else{
					// Otherwise Done returns the folder checked through the checkbox, held in
					// DocsCache.tempSelectionObj, after checkFolderUploadAccess passes; the result
					// code is 555 in a move and 501 otherwise, and the selection is cleared.
					docID= DocsCache.tempSelectionObj.id;
					if(!checkFolderUploadAccess())
						return;
					AdvancedDocument model = DocsCache.masterDocsList.get(DocsCache.tempSelectionObj.id);
					if(model ==  null)
						model = DocsCache.searchDocsList.getElement(docID);
					if(model != null && model.isFolder){
						MFolder modelFolder = (MFolder)model;
						strDocFolderPath = model.name;
					}
					Log.d(TAG, "***** folderName ***** "+strDocFolderPath);
					Intent intent = new Intent();
					intent.putExtra("docFolderPath",strDocFolderPath);
					intent.putExtra("folderId", DocsCache.tempSelectionObj.id);

					makeActivityPerfromed();
					DocsCache.tempSelectionObj= null;
					setResult(isMove ? 555 : 501, intent);
					finish();
				}

				break;
			}

			case R.id.image_action_btn:
			{

				// The tag is the drawable id that names the header button; the -156 handler adds
				// these buttons.
				int actionType = (Integer)v.getTag();
				if(actionType == R.drawable.more_action){
					showMoreOptionPopup();
				}
				else if(actionType ==  R.drawable.md_upload){
					openUploadOrShareScreen();
				}
				else if(actionType ==  R.drawable.sort_action){
					showPopWindowForSortOpt(DocsCache.currentSortPos, headerBar);
				}
				else if(actionType == R.drawable.main_menu_logo){
					toggleDrawerLayoutNew();
				}
				else if(actionType ==  R.drawable.action_add){
					showActionMenu();
				}


				break;
			}

			case R.id.activity_title_logo:{
				if(mMenuDrawer != null)
				{
					// using side menu
					mMenuDrawer.toggleMenu();
				}
				else
				{
					// not using side menu
					makeActivityPerfromed();
					finish();
				}
				break;
			}
			case R.id.refresh_btn_view:{
				findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
				swipeRefreshLayout.setVisibility(View.GONE);
				// The refresh view asks for the root again behind the large progress view.
				RequestUtility.sendRootDocRequest(BaseActivity.baseIntsance.get(), getApplicationContext());
				break;
			}
			case R.id.feeds_list_item_id:{
				// The row's tag is its position; the row's progress view shows before the tap is
				// handled, and the checkbox selection is cleared after.
				int position = (Integer) v.getTag();
				v.findViewById(R.id.file_update_progress_view).setVisibility(View.VISIBLE);
				v.findViewById(R.id.progress_bar_unit).setVisibility(View.GONE);
				handleListItemClick(position,v.getId());
				DocsCache.tempSelectionObj = null;

				break;
			}
			case R.id.create_folder:
			{

				// A folder whose role forbids creation gets the create-folder error;
				// isFromCreateFolder is set only around the call because isPasscodeExpired reads
				// it to choose that message.
				isFromUpload = false;
				if(activeDialog != null)
					activeDialog.dismiss();
				if(storeRecentModels()){
					isFromCreateFolder= true;
					isPasscodeExpired((String)null);
					isFromCreateFolder= false;
				}
				else
				{
					if(Utility.canShowImage(_instance.get())){
						launchCameraCapture();
					}
					else{
						UiUtility.showAlertDialog(_instance.get(), getString(R.string.str_not_logged_into_box),getString(R.string.str_not_configured));
					}
				}
				break;
			}
			// Toggles multi-select. Entering clears DocsCache.tempSelection and shows the
			// move/delete panel with its listeners; leaving hides the panel and removes them.
			case R.id.multi_selection:{
				if(activeDialog !=  null)
					activeDialog.dismiss();

				if(adapter != null){
					if(adapter.isSelectionMode()){
						adapter.setSelectionMode(false);
						findViewById(R.id.move_delete_panel).setVisibility(View.GONE);
						findViewById(R.id.delete_btn).setOnClickListener(null);
						findViewById(R.id.move_btn).setOnClickListener(null);
					}
					else{
						adapter.setSelectionMode(true);
						DocsCache.tempSelection.clear();
						findViewById(R.id.move_delete_panel).setVisibility(View.VISIBLE);
						findViewById(R.id.delete_btn).setOnClickListener(_instance.get());
						findViewById(R.id.move_btn).setOnClickListener(_instance.get());
					}
					adapter.notifyDataSetChanged();
				}
				break;
			}
			case R.id.delete_btn:{
				break;
			}
			case R.id.move_btn:{
				openMoveDocsList();
				break;
			}
			case R.id.more_action:
			{
				final int position = (Integer) v.getTag();
				recyclerView.requestFocus();
				// In share flow the more button opens the row like a tap, since the picker shows
				// no action sheet.
				if(isShareFlow)
					handleListItemClick(position, v.getId());
				else
					recyclerViewLongListener(position);
				break;
			}
			case R.id.upload_file_layout:
			{
				openUploadOrShareScreen();
				break;
			}

			case R.id.checkBox:{
				// The tag is the folder's id. A checked folder shows Done and becomes
				// DocsCache.tempSelectionObj when its parent is not "0", or is "0" with folderRel
				// set and not "g"; otherwise, and on uncheck, the header empties and the selection
				// is cleared.
				final String id = (String) v.getTag();
				MFolder model = (MFolder)DocsCache.masterDocsList.get(id);

				if(((CheckBox) v).isChecked()){
					if(model!= null)
					{
						if(model.parentDocID != null && (model.parentDocID.equalsIgnoreCase("0") && (model.folderRel != null && !model.folderRel.equalsIgnoreCase("g")) || !model.parentDocID.equalsIgnoreCase("0")))
						{
							headerBar.removeAllActionViews();
							headerBar.setTextButtonAction(R.string.done, getString(R.string.done).toUpperCase(), _instance.get());
							DocsCache.tempSelectionObj =model;
						}
						else{
							headerBar.removeAllActionViews();
							DocsCache.tempSelectionObj =null;
						}
					}
				}
				else{

					headerBar.removeAllActionViews();
					DocsCache.tempSelectionObj =null;
				}


				adapter.notifyDataSetChanged();

				break;
			}

			case R.id.activity_title_img:
			case R.id.activity_title:
			{
				// The title opens the breadcrumb flyout, except on screens opened from a link.
				if(!fromLink){
					Utility.hideKeyboard(_instance.get());
					showFlyout();
				}
				break;
			}
			case R.id.take_photo_layout:{
				if(activeDialog != null)
					activeDialog.dismiss();
				handleTakePhotoVideo(v.getTag());
				break;
			}
			case R.id.choose_file_layout:
			case R.id.pick_from_gallery_layout:{
				if(activeDialog != null)
					activeDialog.dismiss();
				handlePickFromGallery(v.getTag());
				break;
			}
			case R.id.record_audio_layout:{
				if(activeDialog != null)
					activeDialog.dismiss();
				handleRecordAudio(v.getTag());
				break;
			}
			case R.id.choose_file_chooser:{
				if(activeDialog != null)
					activeDialog.dismiss();
				handleSelectFiles(v.getTag());
				break;
			}
			case R.id.create_folder_layout:{
				handleCreateAFolder();
				break;
			}
			// The four sort rows reuse this layout's ids: by_priority sets sort position 0 and
			// by_sequence position 1, by_due_date order 0 and sort_by_desc order 1, with labels
			// from showPopWindowForSortOpt. Each reloads the folder only when the value changes.
			case R.id.by_priority:{
				if(actionDialog != null && actionDialog.isShowing())
					actionDialog.dismiss();

				if(DocsCache.currentSortPos != 0){
					DocsCache.currentSortPos = 0;
					reloadCurrentFolder();
				}

				break;

			}
			case R.id.by_sequence:{
				if(actionDialog != null && actionDialog.isShowing())
					actionDialog.dismiss();

				if(DocsCache.currentSortPos != 1) {
					DocsCache.currentSortPos = 1;
					reloadCurrentFolder();
				}
				break;
			}
			case R.id.by_due_date:{
				if(actionDialog != null && actionDialog.isShowing())
					actionDialog.dismiss();
				if(DocsCache.currentSortOrder != 0){
					DocsCache.currentSortOrder = 0;
					reloadCurrentFolder();
				}
				break;
			}
			case R.id.sort_by_desc:{
				if(actionDialog != null && actionDialog.isShowing())
					actionDialog.dismiss();
				if(DocsCache.currentSortOrder != 1){
					DocsCache.currentSortOrder = 1;
					reloadCurrentFolder();
				}
				break;
			}
			default:
			{
				super.onClick(v);
				break;
			}
		}
		Log.d(TAG, "onClick() :: END ");
	}

	/**
	 * Handles the long-press context menu built in onCreateContextMenu; the codes are the same as
	 * the bottom sheet's.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Log.d(TAG, "onContextItemSelected() - begin");
		AdvancedDocument model = openGalleryPicker();
		if (model != null) {
			switch (item.getItemId()) {
				case 200:
					deleteDownloadedDocument();
					break;
				case 201:
					RequestUtility.sendLikeFileRequest((MFile)model,_instance.get());
					break;
				case 202:
					showLikeMembers((MFile)model);
					break;
				case 203:
					openCommentList((MFile)model);
					break;

				case 1001:
					downloadSelectedDocument();
					break;
				case 1002:
					shareDocumentLink();
					break;

				default:
					break;
			}
		}

		return super.onContextItemSelected(item);
	}

    final String logTag = DocsBaseActivity.class.getSimpleName();
    /**
     * Builds and shows the bottom-sheet actions for the row at position, highlighting that row,
     * and returns false in every case. The items depend on role checks in Utility, server flags,
     * offline mode and whether the downloaded copy is current; an id below zero gets only Retry
     * (209) and Remove (210).
     */
    public boolean recyclerViewLongListener(int position) {
        selectedPosition = position;

        // A sheet from an earlier long-press is dismissed so two never show at once.
        final DialogFragment fb = (DialogFragment) getSupportFragmentManager()
                .findFragmentByTag("bottom");
        if (fb != null && fb.getDialog() != null && fb.getDialog().isShowing()) {
            fb.dismiss();
        }
        bottomSheetMenu.hideProgress();
        AdvancedDocument document = openGalleryPicker();

        if (!Utility.canShowImage(_instance.get()))
            return false;

        adapter.setSelectedPostion(position);
        adapter.notifyItemChanged(position);

        ArrayList<MAMenuItem> menuItemList = new ArrayList<>();
        if (Utility.canShowImage(_instance.get())) {
            if (document != null && (document.isFolder || Integer.parseInt(document.id) > 0)) {
                // A copy in tempSavedDocuments with a different version marks the file out of
                // date, which hides share and, in the offline list, rename.
                final MFile fileFromTemp = (MFile) DocsCache.tempSavedDocuments.getElement(document.id);
                boolean isVersionUpToDate = true;
                if (fileFromTemp != null) {
                    isVersionUpToDate = fileFromTemp.versionNumber.equalsIgnoreCase(((MFile) document).versionNumber);
                }
                if (Utility.canShareFileFolder(document.docRole) && isVersionUpToDate && isLatestServer) {
                    MAMenuItem mainMenuItem = new MAMenuItem();
                    CommonHelpers.setMenuItemTitleCode(this, (document.isFolder ? R.string.share_folder : R.string.str_share), mainMenuItem, 208);
                    menuItemList.add(mainMenuItem);
                }
                // Get link (1002) is offered for every document with a folder or a positive id.
                MAMenuItem mainMenuItem = new MAMenuItem();
                CommonHelpers.setMenuItemTitleCode(this, R.string.str_get_link, mainMenuItem, 1002);
                menuItemList.add(mainMenuItem);
                if (isSavedDocsList) {
                    if (Utility.canShowAccessTrakingFolderFile(document.docRole) && isLatestServer) {
                        mainMenuItem = new MAMenuItem();
                        CommonHelpers.setMenuItemTitleCode(this, R.string.get_access_model, mainMenuItem, 207);
                        menuItemList.add(mainMenuItem);
                    }
                    if (isLatestServer && !document.isFolder) {
                        if (Utility.canRenameFolderFile(new StringBuilder().append(document.docRole).toString(), document.parentDocID) && isVersionUpToDate) {
                            mainMenuItem = new MAMenuItem();
                            CommonHelpers.setMenuItemTitleCode(this, R.string.str_rename, mainMenuItem, 206);
                            menuItemList.add(mainMenuItem);
                        }
                        if (!((MFile) document).isLiked) {
                            mainMenuItem = new MAMenuItem();
                            CommonHelpers.setMenuItemTitleCode(this, R.string.str_like, mainMenuItem, 201);
                            menuItemList.add(mainMenuItem);
                        }
                        if (((MFile) document).likeCount > 0) {
                            mainMenuItem = new MAMenuItem();
                            CommonHelpers.setMenuItemTitleCode(this, R.string.str_view_like, mainMenuItem, 202);
                            menuItemList.add(mainMenuItem);
                        }
                        if (((MFile) document).hasActivity) {
                            mainMenuItem = new MAMenuItem();
                            CommonHelpers.setMenuItemTitleCode(this, R.string.str_view_comments, mainMenuItem, 203);
                            menuItemList.add(mainMenuItem);
                        }
                    }

                    mainMenuItem = new MAMenuItem();
                    CommonHelpers.setMenuItemTitleCode(this, R.string.remove_from_device, mainMenuItem, 200);
                    menuItemList.add(mainMenuItem);

                    // In the offline list, an adapter task with a downloaded document clears all
                    // items, so no sheet is shown.
                    for (int i = 0; i < NewAdvancedDocsRecyclerAdapter.taskList.size(); i++) {
                        if ((NewAdvancedDocsRecyclerAdapter.taskList.get(i).getDocument()).isDownloaded) {
                            menuItemList.clear();
                            break;
                        }

                    }
                } else {
                    // Available offline (1001) is offered for a file not yet in
                    // DocsCache.downloadDocuments whose fileDownloadStatus is neither 0 nor 1 and
                    // whose role allows download.
                    if (!document.isFolder && AppManager.isMangoDocs && Utility.getAppIndexByAppName("MangoDocs") != -1 && !DocsCache.downloadDocuments.contains(document)) {
                        int fileDownloadStatus = ((MFile) document).fileDownloadStatus;
                        if (fileDownloadStatus != 0 && fileDownloadStatus != 1 && Utility.canDownloadFolderFile(document.docRole)) {
                            mainMenuItem = new MAMenuItem();
                            CommonHelpers.setMenuItemTitleCode(this, R.string.available_offline, mainMenuItem, 1001);
                            menuItemList.add(mainMenuItem);
                        }
                    }
                    if (Utility.canShowAccessTrakingFolderFile(document.docRole) && isLatestServer) {
                        mainMenuItem = new MAMenuItem();
                        CommonHelpers.setMenuItemTitleCode(this, R.string.get_access_model, mainMenuItem, 207);
                        menuItemList.add(mainMenuItem);
                    }
                    if (Utility.canRenameFolderFile(new StringBuilder().append(document.docRole).toString(), document.parentDocID) && isLatestServer) {
                        mainMenuItem = new MAMenuItem();
                        CommonHelpers.setMenuItemTitleCode(this, R.string.str_rename, mainMenuItem, 206);
                        menuItemList.add(mainMenuItem);
                    }
                    if (isDownloadPending && !document.isFolder) {
                        mainMenuItem = new MAMenuItem();
                        CommonHelpers.setMenuItemTitleCode(this, R.string.str_metadata, mainMenuItem, 213);
                        menuItemList.add(mainMenuItem);
                    }

                    // Move and delete come as a pair, from one role and parent check.
                    if (Utility.canMoveDeleteFolderFile(new StringBuilder().append(document.docRole).toString(), document.parentDocID)) {
                        mainMenuItem = new MAMenuItem();
                        CommonHelpers.setMenuItemTitleCode(this, R.string.str_move, mainMenuItem, 205);
                        menuItemList.add(mainMenuItem);

                        mainMenuItem = new MAMenuItem();
                        CommonHelpers.setMenuItemTitleCode(this, R.string.str_delete, mainMenuItem, 204);
                        menuItemList.add(mainMenuItem);
                    }

                    if (isLatestServer && !document.isFolder) {
                        if (!((MFile) document).isLiked) {
                            mainMenuItem = new MAMenuItem();
                            CommonHelpers.setMenuItemTitleCode(this, R.string.str_like, mainMenuItem, 201);
                            menuItemList.add(mainMenuItem);
                        }
                        if (((MFile) document).likeCount > 0) {
                            mainMenuItem = new MAMenuItem();
                            CommonHelpers.setMenuItemTitleCode(this, R.string.str_view_like, mainMenuItem, 202);
                            menuItemList.add(mainMenuItem);
                        }
                        if (((MFile) document).hasActivity) {
                            mainMenuItem = new MAMenuItem();
                            CommonHelpers.setMenuItemTitleCode(this, R.string.str_view_comments, mainMenuItem, 203);
                            menuItemList.add(mainMenuItem);
                        }
                    }


                    // Versions are compared number by number: "12.1" and "13.0" pass, "9.0" does
                    // not. The default "0.0" hides both items.
                    String currentVersion = preferences.getString("mangoapps_current_version", "0.0");
                    if (VersionCompareHelper.compare(currentVersion, "12.1") >= 0) {
                        if (!document.isFolder && Utility.canUploadNewVersionOfFile(new StringBuilder().append(document.docRole).toString())) {
                            mainMenuItem = new MAMenuItem();
                            CommonHelpers.setMenuItemTitleCode(this, R.string.str_upload_new_version, mainMenuItem, 212);
                            menuItemList.add(mainMenuItem);
                        }

                        // The watch item reads as unwatch for a pinned document; both send code
                        // 211.
                        MAMenuItem menuItem = new MAMenuItem();
                        menuItem.setTittle(getString(document.isPinned ? R.string.str_dm_unwatch : R.string.str_watch)).setCode(211);
                        menuItemList.add(menuItem);
                    }
                }
            } else if (document != null && Integer.parseInt(document.id) < 0) {
                menuItemList.clear();
                MAMenuItem mainMenuItem = new MAMenuItem();
                CommonHelpers.setMenuItemTitleCode(this, R.string.str_retry, mainMenuItem, 209);
                menuItemList.add(mainMenuItem);
                MAMenuItem menuItem = new MAMenuItem();
                menuItem.setTittle(getString(R.string.str_remove)).setCode(210);
                menuItemList.add(menuItem);
            }
        }


        // With no items the sheet is not shown.
        if (menuItemList.size() == 0) {
            return false;
        }

        bottomSheetMenu.setMenuItems(menuItemList);
        bottomSheetMenu.setListener(menuClickListener);
        bottomSheetMenu.setDocument(document);
        bottomSheetMenu.setIsSavedDoc(isSavedDocsList);
        bottomSheetMenu.setStateExpanded(true);
        // Only ids that are all digits and above zero, and not named "My Drive", ask the server
        // for more actions; the sheet shows progress until handleUI's -130 branch for 381 adds
        // items at the top and hides it.
        if (document != null && TextUtils.isDigitsOnly(document.id) && Long.parseLong(document.id) > 0 && !document.name.equalsIgnoreCase("My Drive")) {
            bottomSheetMenu.showProgress();
            RequestUtility.getDocumentRelatedActionsRequest(_instance.get(), _instance.get(), document.id, document.isFolder);

        } else {
            bottomSheetMenu.hideProgress();
        }
        Dialog sheetDialog = bottomSheetMenu.getDialog();
        if (sheetDialog != null && sheetDialog.isShowing()) {
            sheetDialog.dismiss();
        }
        bottomSheetMenu.show(getSupportFragmentManager(), "bottom");
        // Closing the sheet removes the row highlight.
        bottomSheetMenu.setDismissListener(dialog -> {
            if(adapter != null) {
                adapter.setSelectedPostion(-1);
                adapter.notifyDataSetChanged();
            }
        });
        return false;
    }

    /**
     * Binds docsList to the recycler. The adapter is built once and then updated in place;
     * canShowPrompts sets it to null to force a new one. Swipe refresh, header actions, the search
     * box and the create-folder row are also set from the current mode.
     */
    protected void setAdapterToDocList(){

        Log.d(logTag, new StringBuilder().append("setAdapterToDocList() - begin").append(docsList.size()).toString());

        findViewById(R.id.progress_large).setVisibility(View.GONE);

        boolean hasFilePickerMode ;
        // File-picker mode is false only when docID is null and the filter box is empty; it is
        // passed to a new adapter, or as the updated-time flag of a reused one.
        if(this.isSavedDocsList) {
            hasFilePickerMode = true;
        } else if(this.docID == null) {
            hasFilePickerMode = !filterEditText.getText().toString().trim().isEmpty();
            swipeRefreshLayout.setEnabled(false);
        } else {
            hasFilePickerMode  = true;
            if(isShareFlow) {
                swipeRefreshLayout.setEnabled(false);
            } else {
                swipeRefreshLayout.setEnabled(true);
            }
        }

        if(adapter == null) {
            adapter = new NewAdvancedDocsRecyclerAdapter(_instance.get(),_instance.get(), docsList,
                    hasFilePickerMode , mHandler, _instance.get(),recyclerView);

            adapter.setIsSavedDocsList(this.isSavedDocsList);
            // The extra information appears only on servers at 13.1 or later and only in
            // AUTO_DELETE_FILES.
            adapter.setShowExtraInfo(Utility.isServerVersion13_1(_instance.get()) && this.docID.equalsIgnoreCase("AUTO_DELETE_FILES"));

            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        } else {
            adapter.setIsSavedDocsList(this.isSavedDocsList);
            adapter.setShowUpdatedTime(hasFilePickerMode );
            adapter.setShowExtraInfo(Utility.isServerVersion13_1(_instance.get()) && this.docID.equalsIgnoreCase("AUTO_DELETE_FILES"));
            adapter.setData(docsList);
            // Back at the root, multi-select is switched off.
            if(this.docID.equalsIgnoreCase("0")){
                adapter.setSelectionMode(false);
            }
            adapter.notifyDataSetChanged();
        }

        adapter.setIsShareFlow(isShareFlow);
        adapter.setCurrentDocID(this.docID);

        if(showHeader) {
            setHeaderActions();
        }

        if(!isShareFlow) {
            // The search box hides when there is nothing to list and no query is typed, and stays
            // while searching so the query can be changed.
            if ((docsList.isEmpty() && !isInSearchMode())) {
                findViewById(R.id.search_box_layout).setVisibility(View.GONE);
            } else {
                findViewById(R.id.search_box_layout).setVisibility(View.VISIBLE);
            }
        }

        if(isFromUpload) {
            // In upload mode the create-folder row is hidden in the root and in the PROJECT,
            // GROUP, REPORTS_FOLDER_NAME, "u", "s", SHARED, DEPARTMENT and OPPORTUNITY folders,
            // and shown in any other.
            if((docID != null && docID.equalsIgnoreCase("PROJECT"))
                    || docID.equalsIgnoreCase("GROUP")
                    || docID.equalsIgnoreCase("REPORTS_FOLDER_NAME")
                    || docID.equalsIgnoreCase("u")
                    || docID.equalsIgnoreCase("s")
                    || docID.equalsIgnoreCase("0")
                    || docID.equalsIgnoreCase("SHARED")
                    || docID.equalsIgnoreCase("DEPARTMENT")
                    || docID.equalsIgnoreCase("OPPORTUNITY"))
            {
                findViewById(R.id.create_folder_layout).setVisibility(View.GONE);
                findViewById(R.id.create_folder_layout).setOnClickListener(null);
            }
            else
            {
                findViewById(R.id.create_folder_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.create_folder_layout).setOnClickListener(_instance.get());
            }

        } else {
            findViewById(R.id.create_folder_layout).setVisibility(View.GONE);
            findViewById(R.id.create_folder_layout).setOnClickListener(null);
        }

        Log.d(logTag, "setAdapterToDocList() - end");
    }

    /**
     * Makes the local placeholder MFile for one picked item and queues its upload. The id comes
     * from decrementing Constants.tempFileId, the owner is the current user with the owner role,
     * and the version is "1". position is the upload transaction's id, stored as the item's tag;
     * the placeholder also goes first in arrayList, the transaction's file list.
     */
    private MFile createUploadFile(CustomGalleryItem gItem,int position,
                                        ArrayList<MFile> arrayList,boolean isNewVersionUpload,String oldVersionDocId){

        MFile mFile = new MFile(String.valueOf(--Constants.tempFileId)
                ,gItem.fileName, "", CommonHelpers.appendCurrentTime(new StringBuilder()),
                gItem.fileSize, "", Engage.myFullName, "N", "","USER");

        String contentType = gItem.type;
        // Type codes "4" and "6" are replaced by the MIME type FileUtility derives from the file
        // name.
        if(contentType != null && (contentType.equals("4") || contentType.equals("6"))) {
            contentType = FileUtility.getMimeType(mFile.name);
        }

        mFile.contentType = contentType;
        mFile.uploadedBy = Utility.decodeTags(Engage.myFullName);
        mFile.docFeedId = "";
        mFile.versionNumber = "1";

        mFile.carrierFeedId = "";

        if(contentType != null && (contentType.startsWith("image") || contentType.startsWith("video")
                || gItem.mimeType.startsWith("image") || gItem.mimeType.startsWith("video") )) {
            mFile.docPreviewUrl = new StringBuilder().append("file://").append(Utility.convertToHDImage(gItem.sdcardPath)).toString();
        }
        mFile.isCommentEnabled = false;
        mFile.followerCount = 0;
        mFile.isLiked = false;
        mFile.likeCount = 0;
        // Both local paths point at the picked file on the device; addUploadedDocument later reads
        // localStorageViewPath to upload it again.
        mFile.localStorageDownloadedPath = mFile.localStorageViewPath = gItem.sdcardPath;
        mFile.description = gItem.caption;
        mFile.docRole = Constants.OWNER;
        if(isNewVersionUpload) {
            mFile.isNewVersion=isNewVersionUpload;
            mFile.oldVersionDocId=oldVersionDocId;
        }

        gItem.attachmemt = Utility.getAttachment(gItem, String.valueOf(System.currentTimeMillis()), "","");
        gItem.uploadedTempFile = mFile;
        mFile.parentDocID = this.docID;
        MFolder folder = (MFolder) DocsCache.masterDocsList.get(mFile.parentDocID);
        gItem.uploadedTempFile.hasActivity =false;
        gItem.tag = position;

        arrayList.add(0, mFile);
        queueUpload(gItem,position);
        return  mFile;
    }
    /**
     * Builds the download request of type 284 with two null parameters. The extras are, in order,
     * isVideo, isTemp, false and isLibrary; handleListItemClick and openDocument pass isVideo
     * true, downloadSelectedDocument passes isLibrary true.
     */
    private DownloadTransaction createDownloadTransaction(MFile selectedAttach, boolean isVideo, boolean isTemp,
                                                          boolean isLibrary , IFileDownloadListener fileDownloadHandlerGL){

        String[] requestParams = new String[2];
        requestParams[0] = null;
        requestParams[1] = null;

        boolean[] extras = new boolean[4];
        extras[0] = isVideo;

        extras[1] = isTemp; extras[2] = false;
        extras[3] = isLibrary;

        return new DownloadTransaction(284, requestParams, fileDownloadHandlerGL,
                selectedAttach, extras);
    }

    /**
     * Marks the active sort row with a checkmark at its end, tinted with the theme color unless
     * the app type is 6.
     */
    private void applyCheckmarkStyle(TextView textview) {
        textview.setEms(8);
        textview.setCompoundDrawablePadding(4);
        Drawable drawable = getResources().getDrawable(R.drawable.checkmark);
        if(EngageApp.getAppType() != 6) {
            drawable.setColorFilter(new PorterDuffColorFilter(_instance.get().getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_IN));
        }
        textview.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    private void openMetadataView(AdvancedDocument advancedDocument) {
        Intent intent = new Intent(_instance.get(), DocMetadataView.class);
        intent.putExtra("docId", advancedDocument.id);
        isActivityPerformed = true;
        startActivity(intent);
    }


    /**
     * The upload is queued as a "File" upload whose position string is the transaction id.
     */
    private void queueUpload(CustomGalleryItem gItem,int position) {
        uploadModel = new MAUploadModel(null,
                gItem, CommonHelpers.concatStringInt("",position),
                "File", "");
        MAUploadModelQManager.getInstance().addModelToQueue(uploadModel);
    }

    /**
     * Lets the user pick a new version of tempFile. Each row carries the file's id as its tag,
     * which onClick passes to the handlers; a non-null tag makes them send fromUploadNewVersion
     * and currentSelDocID.
     */
    private void showOptionsDialog(MFile tempFile) {

        activeDialog = new Dialog(_instance.get(), R.style.customMaterialDialogNoTiitle);
        activeDialog.setContentView(R.layout.app_rating_layout);

        activeDialog.findViewById(R.id.layout_rate).setVisibility(View.GONE);
        activeDialog.findViewById(R.id.take_photo_video_layout).setVisibility(View.VISIBLE);
        activeDialog.findViewById(R.id.choose_file_chooser).setVisibility(View.VISIBLE);
        activeDialog.findViewById(R.id.record_audio_layout).setVisibility(View.VISIBLE);
        activeDialog.findViewById(R.id.take_photo_layout).setOnClickListener(_instance.get());
        activeDialog.findViewById(R.id.choose_file_layout).setOnClickListener(_instance.get());
        activeDialog.findViewById(R.id.choose_file_chooser).setOnClickListener(_instance.get());
        activeDialog.findViewById(R.id.record_audio_layout).setOnClickListener(_instance.get());

        activeDialog.findViewById(R.id.take_photo_layout).setTag(tempFile.id);
        activeDialog.findViewById(R.id.choose_file_layout).setTag(tempFile.id);
        activeDialog.findViewById(R.id.choose_file_chooser).setTag(tempFile.id);
        activeDialog.findViewById(R.id.record_audio_layout).setTag(tempFile.id);

        activeDialog.setCanceledOnTouchOutside(true);

        activeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        activeDialog.show();

    }


    /**
     * Opens a file from the list. Without mounted storage only a toast shows, and the cached copy
     * replaces the row object. Video and audio not yet downloaded stream in StreamingView; other
     * files need storage permission, and a file whose fileDownloadStatus is 0 or 1 is left alone.
     * Anything else is queued for download.
     */
    private void openDocument(AdvancedDocument tmpdocument) {
        if (!Environment.getExternalStorageState().equalsIgnoreCase(
                Environment.MEDIA_MOUNTED)) {
            MAToast.makeText(_instance.get(),
                    getString(R.string.sdcard_not_mounted_str),
                    Toast.LENGTH_LONG);
            return;
        }

        AdvancedDocument updatedDocument = DocsCache.masterDocsList
                .get(tmpdocument.id);
        if (updatedDocument == null)
            updatedDocument = DocsCache.searchDocsList
                    .getElement(tmpdocument.id);

        if (updatedDocument != null)
            tmpdocument = updatedDocument;

        if(adapter.fileDownloadListener == null){
            adapter.setFileDownloadListener();
        }

        MFile document = (MFile) tmpdocument;

        if (FileUtility.isVideoFile(document) || FileUtility.isAudio(tmpdocument.name)) {

            int downloadStatus = document.fileDownloadStatus;

            if (!document.isDownloaded) {

                Intent intent = new Intent(_instance.get(),
                        StreamingView.class);

                intent.putExtra("url", document.documentUrl);
                intent.putExtra("streamingUrl",
                        document.mobileStreamingUrl);
                intent.putExtra("videoURL", document.videoUrl);
                intent.putExtra("content_type", "video/mp4");
                intent.putExtra("file_name", tmpdocument.name);
                if (FileUtility.isAudio(tmpdocument.name)) {
                    intent.putExtra("isAudio", true);
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                // The streamed file moves to the front of the cached RECENT folder; if that list
                // is empty it is not added.
                AdvancedDocument savedFolder = DocsCache.masterDocsList.get("RECENT");
                if (savedFolder != null) {
                    Vector<MFile> savedList = ((MFolder) savedFolder).files;
                    if (!savedList.isEmpty()) {
                        if (savedList.contains(tmpdocument)) {
                            savedList.removeElement(tmpdocument);
                        }
                        savedList.add(0, (MFile) tmpdocument);
                    }
                }

                isActivityPerformed = true;
                startActivity(intent);
                return;
            } else if (downloadStatus == 1
                    || downloadStatus == 0) {
                // A downloaded media file with status 0 or 1 is left alone; any other status falls
                // through to the download below.
                return;
            }
        } else if (!PermissionUtil.checkStoragePermission(_instance.get())) {
            PermissionUtil.askStorageStatePermission(_instance.get());
            return;
        }
        else if (document.fileDownloadStatus == 1
                || document.fileDownloadStatus == 0) {
            return;
        }
        else {
            document.isSavedOnly = false;
        }
        downloadTransaction = createDownloadTransaction(document, true,
                false, false, adapter.fileDownloadListener);
        TransactionQManager.getInstance().addDownloadAttToQueue(downloadTransaction, tmpdocument);
    }


    private void openCommentList(MFile file) {
        Intent intent = new Intent(_instance.get(), DocumentCommentListView.class);
        intent.putExtra("docId", file.id);
        intent.putExtra("projectId", projectId);
        isActivityPerformed = true;
        startActivity(intent);
    }

	/**
	 * Shows an error dialog when creating a folder or uploading a file is not allowed
	 * @param convID
	 */
	private void isPasscodeExpired(String convID){
		// The message is chosen in order: the create-folder flag, then a project uploadAccess of
		// 1, then the general upload error. Callers pass a project or conversation id, or null.
		Project p = MATeamsCache.getProject(convID);
		String message;

		if(isFromCreateFolder){
			message = getString(R.string.create_folder_error);
		}else if(p != null && p.uploadAccess == 1){
			message = getString(R.string.upload_file_in_grp_error);
		}else {
			message = getString(R.string.upload_file_error);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(_instance.get(), R.style.customMaterialDialogNoTiitle);
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.ok), new Dialog.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void showLikeMembers(MFile document) {
		// Both like lists are emptied so LikeMembersListView starts without another document's
		// likes.
		Cache.likeList.clear();
		Cache.allLikeList.clear();

		Intent intent = new Intent(_instance.get(), LikeMembersListView.class);
		intent.putExtra("docId", document.id);
		isActivityPerformed = true;
		startActivity(intent);
	}

	/**
	 * Removes the document from the shown folder's files, from DocsCache.masterDocsList and from
	 * AdvancedDocumentsTable. Only the first match is removed; the folder is then listed again.
	 */
	private void removeDocument(MFile document) {
		/* To remove from the 'Docs List' */
		MFolder folder =(MFolder) DocsCache.masterDocsList.get(docID);
		if(folder != null){
			for(int i =0 ; i<folder.files.size() ;i++){
				MModel docsModel = (MModel) folder.files.get(i);
				if(docsModel.id.equals(document.id)  ){
					folder.files.remove(i);

					DocsCache.masterDocsList.remove(document.id);
					synchronized (Cache.lock) {
						SQLiteDatabase database = null;
						try {
							database  = new DBManager(_instance.get().getApplicationContext()).getWritableDatabase();
							AdvancedDocumentsTable.deleteDocument(database, document.id);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (database != null) {
								database.close();
							}
						}

					}
					break;
				}
			}

			setDocsForList(folder.folders, folder.files);
			setAdapterToDocList();
		}
	}

	/**
	 * Queues a placeholder's upload again: a new transaction is registered in
	 * Cache.fileUploadTransactionHashMap and a CustomGalleryItem is rebuilt from the file's local
	 * path, type, name and size. The file's updatedAt text must parse as a long.
	 */
	private void addUploadedDocument(MFile document) {
		/* To add to the 'Docs List' */
		ArrayList<MFile> files = new ArrayList<MFile>();
		String[] folderIDs = {folderId};
		Transaction mTransaction = new Transaction(1, folderIDs, files);
		Cache.fileUploadTransactionHashMap.put(mTransaction.id,mTransaction);
		files.add(document);

		CustomGalleryItem itemTobeUploaded = new CustomGalleryItem();
		itemTobeUploaded.id = CommonHelpers.appendCurrentTime(CommonHelpers.newBuilderFromString(""));
		/* to set the file's location from where it has to be read */
		itemTobeUploaded.sdcardPath = document.localStorageViewPath;
		/* to set the file's content type */
		itemTobeUploaded.mimeType = document.contentType;
		/* to set the updated at value */
		itemTobeUploaded.updatedAt = Long.parseLong(document.updatedAt);
		/* to set the file name */
		itemTobeUploaded.fileName = document.name;
		itemTobeUploaded.type = FileUtility.getExtentionOfFile(itemTobeUploaded.fileName);


		itemTobeUploaded.fileSize = CommonHelpers.newBuilderFromString("").append(document.size).toString();
		itemTobeUploaded.uploadedTempFile = document;

		itemTobeUploaded.attachmemt = Utility.getAttachment(itemTobeUploaded, CommonHelpers.newBuilderFromString("").append(System.currentTimeMillis()).toString(), "", "");
		itemTobeUploaded.uploadedTempFile = document;
		document.parentDocID = docID;
		itemTobeUploaded.tag = mTransaction.id;
		// The item's tag and the upload model's position both hold the transaction id.
		queueUpload(itemTobeUploaded, itemTobeUploaded.tag);
		if(adapter!=null)
		adapter.notifyDataSetChanged();
	}

	/* Returns true when the current folder's role does not allow creating folders */
	private boolean storeRecentModels() {
		// The cached folder's role decides; a folder in neither cache, or one with no role, counts
		// as allowed and returns false.
		MFolder folderModel = (MFolder) DocsCache.masterDocsList.get(docID);

		if(folderModel==null) {
			folderModel = (MFolder) DocsCache.searchDocsList.getElement(docID);
		}
		if( folderModel!=null) {
			String role = folderModel.docRole;
			if (role != null) {
				return !Utility.canCreateFolder(role);
			}

		}
		return false;
	}

	/**
	 * Opens CreateFileOrFolder for the shown folder with request code 107. Inside a parent
	 * activity the parent starts it, so that parent receives the result.
	 */
	private void launchCameraCapture(){

		if (activeDialog != null){
			activeDialog.dismiss();
		}

		Intent intent = new Intent(_instance.get(), CreateFileOrFolder.class);
		intent.putExtra("folderID", docID);
		intent.putExtra("isFromUpload", isFromUpload);
		makeActivityPerfromed();
		if(getParent() == null){
			startActivityForResult(intent, 107);
		} else {
			getParent().startActivityForResult(intent, 107);
		}
	}

	/* Filters the current documents by the selected file type and rebuilds the list */
	private void canShowPrompts() {

		CommonHelpers.logBuilderText(CommonHelpers.newBuilderFromString("Doc ID "), docID, "Doc Id");
		if(filteredDocs != null) filteredDocs.clear();

		// The list is rebuilt from the cache first so each filter starts from all the folder's
		// documents, not from the last filtered set.
		if(isSavedDocsList){
			setDocsForList(null, DocsCache.downloadDocuments);
		} else {
			MFolder docsModel;
			if(docID != null){
				docsModel = (MFolder) DocsCache.masterDocsList.get(docID);
				if(docsModel==null){
					docsModel = (MFolder) DocsCache.searchDocsList.getElement(docID);
				}
				if(docsModel != null)
					setDocsForList(docsModel.folders, docsModel.files);
			}
		}
		// With a type chosen, folders are dropped and files kept when their contentType matches:
		// "6" keeps video types, "4" image types, "other" the literal "null", and any other code
		// an exact match ignoring case. With mimeType "" nothing is filtered and folders stay.
		if(!mimeType.trim().equals("")){
			for(int i = 0; i < docsList.size(); i++){
				String type = null;
				if(!docsList.get(i).isFolder){
					type = ((MFile) docsList.get(i)).contentType;

					if(type != null){
						if((mimeType.equals("6") && type.startsWith("video")) ||
								(mimeType.equals("4") && type.startsWith("image")) ||
								type.equalsIgnoreCase(mimeType)  ||
								(type.equalsIgnoreCase("null") && mimeType.equalsIgnoreCase("other"))){
							filteredDocs.add(docsList.get(i));
						}
					}
				}
			}
			docsList.clear();
			docsList.addAll(filteredDocs);
		}

		// An empty result gets the empty text for that type; an unlisted code keeps the previous
		// text.
		if(docsList != null && docsList.size() == 0){
			int message = -1;
			if(mimeType.equals("")){
				message = R.string.empty_doc_list_msg;
			}else if(mimeType.equals("1")){
				message = R.string.empty_document_list_msg;
			}else if(mimeType.equals("3")){
				message = R.string.empty_spreadsheet_list_msg;
			}else if(mimeType.equals("2")){
				message = R.string.empty_presentation_list_msg;
			}else if(mimeType.equals("4")){
				message = R.string.empty_image_list_msg;
			}else if(mimeType.equals("5")){
				message = R.string.empty_audio_list_msg;
			}else if(mimeType.equals("6")){
				message = R.string.empty_video_list_msg;
			}else if(mimeType.equals("8")){
				message = R.string.empty_pdf_list_msg;
			}else if(mimeType.equals("other")){
				message = R.string.empty_other_list_msg;
			}else if(mimeType.equals("7")){
				message = R.string.empty_compressed_list_msg;
			}

			if(!(message == -1)){
				emptyDocTypeMessage = getString(message);
			}
		}

		// Dropping the adapter makes setAdapterToDocList build a new one with the filtered rows.
		adapter = null;
		buildDocsList();
	}

	/* Returns the document at the selected position, or null if there is none */
	private AdvancedDocument openGalleryPicker() {
		// Any exception from getItemAt, including a null adapter or the initial selectedPosition
		// of -1, is swallowed.
		try{
			return adapter.getItemAt(selectedPosition);
		}catch (Exception ignore){ }
		return null;
	}

	private void shareDocumentLink() {
		AdvancedDocument document = openGalleryPicker();
		if(document==null){
			// In the offline list, when the adapter gives no document, the downloaded copy with
			// the same row id is used.
			if(isSavedDocsList){
				document = (AdvancedDocument)DocsCache.downloadDocuments.getElement(docsList.get(selectedPosition).id);
			}
		}

		final Intent intent = new Intent(_instance.get(), ShareDocumentLink.class);
		intent.putExtra("docId", document.id);
		intent.putExtra("docLink", document.mLink);
		isActivityPerformed = true;
		startActivity(intent);

	}
	/**
	 * Marks the selected file for offline use and queues its download. Storage permission is asked
	 * first; no selection or no network gives the network toast, and unmounted storage gives the
	 * storage toast.
	 */
	private void downloadSelectedDocument() {

		if(!PermissionUtil.checkStoragePermission(_instance.get())){
			PermissionUtil.askStorageStatePermission(_instance.get());
			return;
		}

		AdvancedDocument document = openGalleryPicker();
		if (document == null || !Utility.isNetworkAvailable(_instance.get())) {
			MAToast.makeText(_instance.get(), getString(R.string.network_error), Toast.LENGTH_LONG);
			return;
		}
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			if (adapter.fileDownloadListener == null) {
				adapter.setFileDownloadListener();
			}

			((MFile) document).isSavedOnly = true;

			downloadTransaction = createDownloadTransaction((MFile) document,
					false,
					false,
					true,
					adapter.fileDownloadListener);
			TransactionQManager.getInstance().addDownloadAttToQueue(downloadTransaction, document);
		} else{

			MAToast.makeText(_instance.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
		}
	}

	/**
	 * Returns false, after the error dialog, when the shown folder may not take uploads. GROUP,
	 * REPORTS_FOLDER_NAME, PROJECT, DEPARTMENT, OPPORTUNITY and "0" pass, as does any id not
	 * cached as a folder. A cached folder needs canUpload and a role that allows download, where a
	 * null or empty role counts as allowed, unless a team admin opened it from a project.
	 */
	private boolean checkFolderUploadAccess(){
		if(docID != null && docID.equalsIgnoreCase("PROJECT") || docID.equalsIgnoreCase("GROUP") || docID.equalsIgnoreCase("REPORTS_FOLDER_NAME") || docID.equalsIgnoreCase("0") || docID.equalsIgnoreCase("DEPARTMENT") || docID.equalsIgnoreCase("OPPORTUNITY")){
			return true;
		} else if (docID != null && !docID.equalsIgnoreCase("0")){
			AdvancedDocument document = DocsCache.masterDocsList.get(docID);

			if(document==null) {
				document = DocsCache.searchDocsList.getElement(docID);
			}
			if(document != null && document.isFolder){
				MFolder folder = (MFolder) document;
				boolean hasFolderDownloadAccess = Utility.canDownloadFolderFile(folder.docRole);
				if(folder.docRole == null || folder.docRole.isEmpty()) hasFolderDownloadAccess = true;
				if((folder.canUpload && hasFolderDownloadAccess) || (isFromProjectAction && projectId != null && MATeamsCache.master.containsKey(projectId) && MATeamsCache.getProject(projectId).isTeamAdmin)){
					if(folder.parentDocID != null) return true;
					else return true;
				} else {
					// The folder's own conversation id, or else projectId, picks the project whose
					// uploadAccess chooses the message.
					String convID = folder.convId != null ? folder.convId : projectId;
					isPasscodeExpired(convID);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Opens DocsListActivity from the root as a move target picker (isShareFlow and isMove); its
	 * result comes back as request 100.
	 */
	private void openMoveDocsList() {
		Intent intent = new Intent(_instance.get(), DocsListActivity.class);
		intent.putExtra("isShareFlow", true);
		intent.putExtra("isMove", true);
		intent.putExtra("intentDocId", "0");
		isActivityPerformed = true;
		startActivityForResult(intent, 100);
	}

	/**
	 * This method sends request for root and folder docId(s) based on the current docId
	 * @short_desc:	This method sends request for root and folder docId(s) based on the current docId
	 *
	 */
	private void refreshDocs() {
		// The root uses the root request; RECENT, SHARED and PINNED on the latest server use
		// sendNewDocsDetails; every other folder the folder request, each for page 1. pageNumber
		// goes back to 1 so onLoadMore counts again.
		CommonHelpers.logBuilderText(CommonHelpers.newBuilderFromString("refreshDocs() :: BEGIN :: docid :: "), docID, TAG);
		if(docID != null){
			if(docID.equalsIgnoreCase("0")){
				RequestUtility.sendRootDocRequest(BaseActivity.baseIntsance.get(), getApplicationContext());
			}else {
				if((docID.equalsIgnoreCase("RECENT") || docID.equalsIgnoreCase("SHARED") || docID.equalsIgnoreCase("PINNED")) && isLatestServer){
					RequestUtility.sendNewDocsDetails(_instance.get(), docID, _instance.get(),1);
				} else {
					RequestUtility.sendFolderDocRequest(docID, _instance.get(), getApplicationContext(),1);
				}
			}
			pageNumber = 1;
		}
		Log.d(TAG, "refreshDocs() :: END ");
	}

	/**
	 * Used after a sort change. Only a cached folder reloads: the loader shows in the parent's
	 * header when embedded, the down icon hides, the filter is cleared and page 1 is requested.
	 */
	private void reloadCurrentFolder() {
		AdvancedDocument folderModel = DocsCache.masterDocsList.get(docID);
		if(folderModel != null && folderModel.isFolder){
			if(getParent() != null)
				((ProjectDetailsView) getParent()).headerBar.showProgressLoaderInUI();
			else
				headerBar.showProgressLoaderInUI();

			headerBar.hideDownIcon();
			filterEditText.setText("");
			refreshDocs();
			pageNumber = 1;
		}
	}

	/**
	 * Deletes the offline copy of the selected row, starting with its SavedDocsTables row. If the
	 * downloaded copy has the same version as the cached remote entry, the remote entry's path is
	 * deleted, else the copy's own path; the remote entry then loses its local paths and
	 * downloaded flag. -129 redraws the offline list.
	 */
	private void deleteDownloadedDocument() {
		String id = docsList.get(selectedPosition).id;
		MFile remoteEntry = (MFile) DocsCache.masterDocsList.get(id);

		if(remoteEntry==null){
			remoteEntry = (MFile) DocsCache.searchDocsList.getElement(id);
		}

		File file = null;
		synchronized (Cache.lock) {
			SQLiteDatabase database = null;
			try {

				database = new DBManager(_instance.get()).getReadableDatabase();
				SavedDocsTables.deleteDownloadedDocument(database, id);

				if(remoteEntry != null){
					MFile localFile = DocsCache.downloadDocuments.getElement(id);
					if(localFile != null && localFile.versionNumber.equals(remoteEntry.versionNumber)){
						if(remoteEntry.localStorageDownloadedPath != null){
							file = new File(remoteEntry.localStorageDownloadedPath);
							if(file.exists())
								file.delete();
						}
					} else if(localFile != null){
						if(localFile.localStorageDownloadedPath != null){
							file = new File(localFile.localStorageDownloadedPath);
							if(file.exists())
								file.delete();
						}
					}
					DocsCache.downloadDocuments.remove(remoteEntry.id);
					remoteEntry.localStorageViewPath = null;
					remoteEntry.localStorageDownloadedPath = null;
					remoteEntry.isDownloaded = false;
				} else {
					// With no remote entry, only the downloaded copy's file and cache entry are
					// removed.
					MFile localFile = DocsCache.downloadDocuments.getElement(id);
					if(localFile.localStorageDownloadedPath != null){
						file = new File(localFile.localStorageDownloadedPath);
						if(file.exists())
							file.delete();
					}
					DocsCache.downloadDocuments.remove(localFile.id);
				}

				Message message = mHandler.obtainMessage(2, -129,-129);
				mHandler.sendMessage(message);

			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(database != null)
					database.close();
			}
		}
	}

	/**
	 * Offers Pin it for a folder and Filter when the folder has files; with neither, no popup
	 * opens. The popup sits at the window's top end, offset by the arrow padding and half the
	 * header height.
	 */
	private void showMoreOptionPopup(){
		int[] keys;
		ArrayList<Integer> list = new ArrayList<>();

		if(docID != null){
			AdvancedDocument document = DocsCache.masterDocsList.get(docID);
			MFolder folder = (MFolder) document;
			if(document != null && !document.id.equalsIgnoreCase("0")){
				if(document.isFolder){
					list.add(R.string.str_pin_it);
				}
				if(folder.files.size() > 0){
					list.add(R.string.str_filter);
				}
			}
		}

		keys = new int[list.size()];

		for (int i = 0; i < list.size(); i++) {
			keys[i] = (int) list.get(i);
		}
		if(keys.length > 0){
			moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(keys, _instance.get(), new MoreOptionClickListener(null), getString(R.string.share_an_update));
			View anchor = findViewById(R.id.image_action_btn);
			moreOptionsPopup.showAtLocation(anchor, Gravity.TOP | Gravity.END, (int)getResources().getDimension(R.dimen.arrow_padding), (int)(getResources().getDimension(R.dimen.headerbar_height)/(float) 2) + (int)getResources().getDimension(R.dimen.arrow_padding));
		}
	}

	/**
	 * Sends request 125 with the ids of every listed row, encoded by Utility; cacheModified uses
	 * the reply to refresh tempSavedDocuments and stored versions. An empty list sends nothing.
	 */
	private void sendReadOnReceipts(){
		if(docsList != null && docsList.size()>0){
			ArrayList<String> baseColl = new ArrayList<>();
			for(int i=0; i<docsList.size(); i++){
				baseColl.add(docsList.elementAt(i).id);
			}

			String[] values = { Engage.sessionId, Utility.encodeData(baseColl)};

			Transaction mTransaction = new Transaction(1,"POST",Engage.completeUrl,Utility.getCookie(),125, values,Cache.responseHandler,_instance.get(),null,0);
			TransactionQManager.getInstance().addRoRToQueue(mTransaction);
		}

	}

	/**
	 * Shows the file-type choice with the current one checked. The chosen label maps to a mimeType
	 * code, the search text is cleared and canShowPrompts filters; "PDF" is matched literally, and
	 * a label not listed closes the dialog without change.
	 */
	private void showFileTypeFilter() {

		final String fileTypes[] = getResources().getStringArray(R.array.file_types);

		AlertDialog.Builder builder = new AlertDialog.Builder(_instance.get(), R.style.AppCompatAlertDialogStyle);
		builder.setIcon(0);
		builder.setTitle(getString(R.string.select_file_type));
		builder.setSingleChoiceItems(fileTypes, fileTypeIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				filterEditText.setText("");
				fileTypeIndex = which;
				String temp = fileTypes[which];
				final String all = getString(R.string.all);
				if(temp.equalsIgnoreCase(all)){
					mimeType = "";
				} else if(temp.equalsIgnoreCase(getString(R.string.documents))){
					mimeType = "1";
				} else if(temp.equalsIgnoreCase(getString(R.string.presentations))){
					mimeType = "2";
				} else if(temp.equalsIgnoreCase(getString(R.string.spreadsheets))){
					mimeType = "3";
				} else if(temp.equalsIgnoreCase("PDF")){
					mimeType = "8";
				} else if(temp.equalsIgnoreCase(getString(R.string.images))){
					mimeType = "4";
				} else if(temp.equalsIgnoreCase(getString(R.string.audios))){
					mimeType = "5";
				} else if(temp.equalsIgnoreCase(getString(R.string.videos))){
					mimeType = "6";
				} else if(temp.equalsIgnoreCase(getString(R.string.compressed))){
					mimeType = "7";
				} else if(temp.equalsIgnoreCase(getString(R.string.other))){
					mimeType = "other";
				} else {
					dialog.dismiss();
					return;
				}
				canShowPrompts();
				dialog.dismiss();
			}
		});
		builder.show();
	}

    @Override
    public void OnUploadStarted(Object uploadItem, Object uploadInfo) {
        Log.d(TAG, "OnUploadStarted BEGIN ");
        Log.d(TAG, "OnUploadStarted END ");
    }

    /**
     * The download callbacks only redraw the adapter, and only while the activity and adapter
     * still exist.
     */
    @Override
    public void OnDownloadCancel() {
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

    /**
     * The buttons themselves are set by handleUI's -156 branch; search intents keep the header as
     * it is.
     */
    private void setHeaderActions() {
        Log.d(TAG, CommonHelpers.newBuilderFromString("setHeaderActions() :: BEGIN ").append(docID).toString());

        Intent intent = getIntent();

        if (intent != null && intent.getAction() != null) {
            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                return;
            }
        }

        Message msg = mHandler.obtainMessage(2, -156, -156);
        mHandler.sendMessage(msg);
        CommonHelpers.logBuilderText(CommonHelpers.newBuilderFromString("setHeaderActions() :: END "), docID, TAG);
    }

    /**
     * Sets the title, hint and down icon for the shown folder. The first call creates the
     * MAToolBar; when embedded in a parent with an action bar, that bar is hidden and the method
     * returns before any title work.
     */
    private void setHeaderView() {
        Log.d(TAG, "setHeaderView() :: BEGIN ");

        if (headerBar == null) {
            headerBar = new MAToolBar(_instance.get(), (Toolbar) findViewById(R.id.headerBar));

            if (getParent() != null && getSupportActionBar() != null) {
                getSupportActionBar().hide();
                return;
            }
        }
        headerBar.hideWhatsNewIcon();
        // At the root the title is Files, or "select folder" in share flow with the search box
        // hidden.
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
                AdvancedDocument advdoc = DocsCache.masterDocsList.get(docID);
                if (advdoc == null) {
                    fold = (MFolder) DocsCache.searchDocsList.getElement(docID);
                } else {
                    fold = (MFolder) advdoc;
                }

                if (fold != null) {
                    String folderName = UiUtility.getFolderName(fold, _instance.get());
                    if (isFromProjectAction) {
                        // From a project the header shows the folder's name, or Files when it has
                        // none, with the down icon.
                        setDocHeaderTitle((folderName == null || folderName.isEmpty()) ? getString(R.string.str_files) : folderName);
                        headerBar.setDownIcon();
                    } else {
                        if (isShareFlow) {
                            String name = getString(R.string.str_select_folder) + "<br><small>" + folderName + " </small></br>";
                            headerBar.setActivityName(name, _instance.get(), true);
                            findViewById(R.id.search_box_layout).setVisibility(View.GONE);
                        } else {
                            // A folder named after its project is titled with
                            // ConfigurationCache.FilesLabel.
                            if (projectId != null && MATeamsCache.getProject(projectId) != null && MATeamsCache.getProject(projectId).name.equalsIgnoreCase(folderName)) {
                                folderName = ConfigurationCache.FilesLabel;
                            }
                            headerBar.setActivityName(folderName, _instance.get(), true);
                            setHeaderActions();
                        }

                    }
                    // The down icon hides for "Offline Files" and, when opened from a project, for
                    // a folder whose parent is "0" or one of the top-level ids; otherwise it shows
                    // unless opened from a link.
                    if (((fold.parentDocID.equalsIgnoreCase("0")) || (fold.parentDocID.equalsIgnoreCase("PROJECT")) || (fold.parentDocID.equalsIgnoreCase("GROUP")) || (fold.parentDocID.equalsIgnoreCase("REPORTS_FOLDER_NAME")) || (fold.parentDocID.equalsIgnoreCase("DEPARTMENT")) || (fold.parentDocID.equalsIgnoreCase("OPPORTUNITY")))
                            && isFromProjectAction || (fold.id.equalsIgnoreCase("Offline Files"))) {
                        headerBar.hideDownIcon();
                    } else {
                        if (!fromLink) {
                            headerBar.setDownIcon();
                        }
                    }
                }
            }
        }
        if (isFromProjectAction && getParent() != null) {
            AdvancedDocument advfold = DocsCache.masterDocsList.get(docID);
            MFolder folder = (MFolder) advfold;
            // An embedded project screen is told the shown folder id; the down icon hides for a
            // top-level folder.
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
        Log.d(TAG, "setHeaderView() :: END ");
    }

    @Override
    public void OnUploadFailure(String errorMsg) {
        // The failure text goes to handleUI as a what -1 message before the list redraws.
        Message msg = mHandler.obtainMessage(-1, 0, 0, errorMsg);
        mHandler.sendMessage(msg);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void OnUploadSuccess(Object postPNewsObj) {
        Log.d(TAG, "OnUploadSuccess BEGIN ");
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        Log.d(TAG, "OnUploadSuccess END ");
    }

    @Override
    public void OnUploadCancel() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws the screen for docsList and the shown folder. The offline list shows its rows or its
     * empty layout. For folders it sets drawer and refresh states and the header, then shows rows,
     * fetching a folder marked -1 again, or reads requestStatus: 1 or -1 shows the spinner, 2 or 3
     * the empty label. Finally a project folder whose isMyGroup is false shows the join view when
     * empty.
     */
    protected void buildDocsList() {

        Log.d(TAG, CommonHelpers.newBuilderFromString("buildDocsList() :: BEGIN docs.size :").append(docsList.size()).toString());
        if (isSavedDocsList) {
            setHeaderView();
            if (docsList.size() > 0) {
                swipeRefreshLayout.setEnabled(true);
                setAdapterToDocList();
                recyclerView.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);

                findViewById(R.id.progress_large).setVisibility(View.GONE);
                findViewById(R.id.offline_empty_list_layout).setVisibility(View.GONE);
            } else {
                // An empty offline list turns pull-to-refresh off and shows the offline empty
                // layout.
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
                        // The drawer touch mode is set to bezel at the root and to none inside
                        // subfolders.
                        mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
                    } else {
                        mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
                    }
                }
            }
            if (!isShareFlow) {
                // The offline folder allows pull-to-refresh only when it has downloads.
                if (docID != null && docID.equalsIgnoreCase("Offline Files")) {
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
            setHeaderView();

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

                // Cached rows show at once and a folder marked stale is fetched in the background;
                // the root is never re-requested here.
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
                        CommonHelpers.logBuilderText(CommonHelpers.newBuilderFromString("buildDocsList() :: fold.requestStatus :").append(fold.requestStatus).append(" fold.id ").append(fold.id).append(" docID "), docID, TAG);
                        recyclerView.setVisibility(View.GONE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                        findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                        // Only -1 sends a request here; for 1 the spinner stays until a later
                        // message rebuilds the list.
                        if (fold.requestStatus == -1) {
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
                        Log.d(TAG, "buildDocsList() :: ----- :");
                        if (docsList.size() == 0) {
                            findViewById(R.id.progress_large).setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            swipeRefreshLayout.setVisibility(View.VISIBLE);
                            if (emptyDocTypeMessage == null
                                    || emptyDocTypeMessage.trim().length() == 0) {
                                emptyDocTypeMessage = getString(R.string.empty_doc_list_msg);
                            }

                            // In share flow the empty text says there are no folders and the
                            // footer is removed, since only folders are listed.
                            if (isShareFlow) {
                                emptyDocTypeMessage = getString(R.string.no_folders_msg);

                                if (adapter != null)
                                    adapter.setFooter(false);
                            }
                            ((TextView) findViewById(R.id.empty_list_label)).setText(emptyDocTypeMessage);
                            setAdapterToDocList();
                            setHeaderActions();

                        }
                    }
                }
            }
        }
        Log.d(TAG, CommonHelpers.newBuilderFromString("buildDocsList() :: END docs.size :").append(docsList.size()).toString());
        // When the project's own folder is empty and the project's isMyGroup is false, the join
        // fragment replaces the list and the search header hides.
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
     * Same create-folder check as the create_folder click, without clearing isFromUpload; onCreate
     * also calls it for a share launch.
     */
    public void handleCreateAFolder() {

        if (null != activeDialog) {
            activeDialog.dismiss();
        }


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
        if (currentFilterMode == filterMode) {
            return;
        }
        switch (filterMode) {
            // Mode 0 shows the root; its rows are set only when the cached root is named "root".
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
                loadOfflineDocs();
                break;
            }
        }

    }


    /**
     * The four capture handlers below share a pattern: checkFolderUploadAccess first, then the
     * screen opens with fromUploadFile and folderId; a non-null arg is a file id sent as
     * currentSelDocID with fromUploadNewVersion. Inside a parent the parent starts it, so the
     * result goes there. This one uses request code 6.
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
        // The file chooser allows several files only for a normal upload; a new version takes one.
        if (checkFolderUploadAccess()) {
            Intent intent = new Intent(_instance.get(), FileChooserView.class);
            intent.putExtra("fromUploadFile", true);
            intent.putExtra("folderId", docID);
            if (arg != null) {
                intent.putExtra("currentSelDocID", "" + arg.toString());
                intent.putExtra("fromUploadNewVersion", true);
                intent.putExtra("isMultipleSelection", false);
            } else {
                intent.putExtra("isMultipleSelection", true);
            }
            makeActivityPerfromed();
            if (getParent() == null) {
                startActivityForResult(intent, SELECT_MEDIA_FILE);
            } else {
                getParent().startActivityForResult(intent, SELECT_MEDIA_FILE);
            }
        }

    }

    public void handlePickFromGallery(Object arg) {

        // The gallery also needs mounted storage; for a new version the intent's action is
        // "mangoapps.ACTION_PICK".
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
                startActivityForResult(intent, SELECT_MEDIA_FILE);
            } else {
                getParent().startActivityForResult(intent, SELECT_MEDIA_FILE);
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



    /**
     * Push types 1, 3 and 5 update the notification list; others are ignored.
     */
    @Override
    public void gotPush(HashMap paramsMap) {
        CommonHelpers.logWithMap("gotPush - begin -", paramsMap, "DocsBaseActivity");

        if (paramsMap != null && paramsMap.size() > 0) {
            if (paramsMap.containsKey("pushType")) {
                int pushType = (Integer) paramsMap.get("pushType");
                if (pushType == 1 || pushType == 3
                        || pushType == 5) {
                    updateNotificationList(pushType);
                }
            }
        }
    }

    /**
     * Codes 2 and 3 go to handleUI as -153; others are ignored.
     */
    @Override
    public void gotDocsList(int errorCode) {
        CommonHelpers.logBuilderText(CommonHelpers.newBuilderFromString("gotDocsList(response) *** begin docID ").append(docID).append(" Doc type: "), mimeType, TAG);

        Message msg;
        if (errorCode == 2 || errorCode == 3) {
            msg = mHandler.obtainMessage(2, -153, errorCode);
            mHandler.sendMessage(msg);
        }
        Log.d(TAG, "gotDocsList(response) *** END ");
    }

    @Override
    public void gotDocsList(int errorCode, String docId) {
        Log.d(TAG, "gotDocsList() - begin ");
        AdvancedDocument advdoc;
        MFolder folder;
        Message msg;
        Log.d(TAG, CommonHelpers.newBuilderFromString("gotDocsList() - begin cuurentUI docID=").append(docID).append("gotresponse docId=").append(docId).toString());

        // Replies for another folder are ignored, since the user may have moved on. Code 2 sends
        // the folder to handleUI's -152 branch.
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

                    // Code 3 marks the folder failed and sends docsList; handleUI shows the empty
                    // label when it is empty and then clears this same vector.
                    folder.requestStatus = 3;
                }

                msg = mHandler.obtainMessage(2, -152, errorCode, docsList);
                mHandler.sendMessage(msg);
            }
        }
        Log.d(TAG, "gotDocsList() - end");
    }

    /**
     * Cancels every version-check task of the adapter and empties tempSavedDocuments; onDestroy
     * runs it for the offline list.
     */
    protected void clearFileVersionUpdateTaskList() {
        if (adapter != null) {
            if (adapter.getTaskList().size() > 0) {
                for (int i = 0; i < adapter.getTaskList().size(); i++) {
                    adapter.getTaskList().get(i).cancel(true);
                }
            }
        }

        DocsCache.tempSavedDocuments.clear();
    }


    /**
     * Empty here; onRefresh and handleListItemClick call it, so a subclass can clear its own
     * filter.
     */
    protected void clearFilterText() {
    }

    /**
     * Applies posted messages. what 2 carries screen events in arg1; what 1 carries request
     * results with arg2 3 for success and 4 for error. Each handled case returns; unmatched arg1
     * values reach super.handleUI, other what values do not.
     */
    @Override
    public void handleUI(Message msg) {
        switch (msg.what) {

            case 2:
                switch (msg.arg1) {
                    case -152: {
                        // arg2 3 is the failure from gotDocsList(errorCode, docId): the empty
                        // label shows when the payload is empty, and the payload, which is
                        // docsList itself, is cleared.
                        if (msg.arg2 == 3) {
                            Vector docs = (Vector) msg.obj;
                            findViewById(R.id.progress_large).setVisibility(View.GONE);
                            if (docs == null || docs.size() == 0) {
                                TextView listEmptyTxt = (TextView) findViewById(R.id.empty_list_label);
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
                        // On success a folder with no folders and no files shows the empty label;
                        // otherwise the title is set, a chosen type filter runs through
                        // canShowPrompts, and the folder is listed, with upload folders in share
                        // flow.
                        MFolder folderPayload = (MFolder) msg.obj;
                        if (folderPayload == null || folderPayload.folders.size() == 0
                                && folderPayload.files.size() == 0) {

                            findViewById(R.id.progress_large).setVisibility(View.GONE);
                            TextView listEmptyTxt = (TextView) findViewById(R.id.empty_list_label);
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
                        if (isShareFlow)
                            setDocsForList(folderPayload.uploadFolders, folderPayload.files);
                        else
                            setDocsForList(folderPayload.folders, folderPayload.files);
                        buildDocsList();
                        return;
                    }

                    case -153: {
                        // -153 comes from gotDocsList(errorCode). On failure a folder found only
                        // in search results is marked 3; the empty label shows for an empty list,
                        // and the list is cleared.
                        if (msg.arg2 == 3) {
                            findViewById(R.id.progress_large).setVisibility(View.GONE);
                            if (docID != null && DocsCache.masterDocsList.get(docID) == null) {
                                MFolder docFolder = ((MFolder) DocsCache.searchDocsList.getElement((docID)));
                                if (docFolder != null) {
                                    docFolder.requestStatus = 3;
                                }
                            }
                            if (docsList == null || docsList.size() == 0) {
                                TextView listEmptyTxt = (TextView) findViewById(R.id.empty_list_label);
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
                                // Success marks the folder loaded (2), which buildDocsList reads
                                // as finished.
                                docFolder.requestStatus = 2;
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

                    // -148 and 38 bracket a server search with the header loader.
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

                    // Rebuilds header buttons after setting the compose button. Below the root,
                    // sort, add and menu buttons go only to a cached folder not in the listed ids
                    // and outside share flow; sort also needs a 12.9 server, files and an id other
                    // than REPORTS_FOLDER_NAME, and menu a standalone screen with projectId. At
                    // the root the what's-new icon shows unread counts, or share flow gets the
                    // picker title.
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
                            // Header sort, add and menu actions appear only for a real folder, not for
                            // the "p", "g", "c" and "op" ids, and not for the virtual RECENT,
                            // SHARED, PINNED, AUTO_DELETE_FILES and "Offline Files" folders, and
                            // never in the share flow.
                            if (!docID.equalsIgnoreCase("p") && !docID.equalsIgnoreCase("g") && !docID.equalsIgnoreCase("c")
                                    && !docID.equalsIgnoreCase("op") && !isShareFlow
                                    && docFolder != null && !docFolder.id.equalsIgnoreCase("RECENT")
                                    && !docFolder.id.equalsIgnoreCase("SHARED") && !docFolder.id.equalsIgnoreCase("PINNED")
                                    && !docFolder.id.equalsIgnoreCase("AUTO_DELETE_FILES")
                                    && !docFolder.id.equalsIgnoreCase("Offline Files")) {
                                if (isServerVersion12_9 && !docFolder.id.equalsIgnoreCase("REPORTS_FOLDER_NAME") && !docFolder.files.isEmpty())
                                    headerBar.setTextAwesomeButtonAction(R.drawable.sort_action, R.string.far_fa_exchange, _instance.get());
                                headerBar.setTextAwesomeButtonAction(R.drawable.action_add, R.string.far_fa_plus_circle, _instance.get());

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
                        if (docID != null && docID.equalsIgnoreCase("0")) {
                            if (!isShareFlow) {
                                headerBar.setWhatsNewIcon(_instance.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
                            } else {
                                headerBar.setActivityName(getString(R.string.str_select_folder), _instance.get(), true);
                                findViewById(R.id.search_box_layout).setVisibility(View.GONE);
                            }

                        } else {
                            headerBar.hideWhatsNewIcon();
                        }
                        return;
                    }

                    // Sets the title. In a shortcut flow the header empties, and a guest at the
                    // Files title gets Done when the folder's parent is not "0", or is "0" with
                    // folderRel set and not "g". Outside share flow, a folder named after its
                    // project shows FilesLabel.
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

                    // -187 and -129 both list the downloaded documents; -187 also notifies the
                    // adapter.
                    case -187:
                        setDocsForList(new Vector<>(), DocsCache.downloadDocuments);
                        buildDocsList();
                        refreshListView();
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
                        // 381 replies: without payload they fill the open bottom sheet; with a
                        // document payload the document opens if its role allows download,
                        // otherwise a toast says it may not be downloaded.
                        if (msg.arg2 == 381) {
                            Object docObject = msg.obj;
                            if (docObject == null) {
                                DialogFragment newFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("bottom");
                                if (newFragment != null && newFragment.getDialog() != null && newFragment.getDialog().isShowing()) {

                                    // Adds the permission-dependent actions to the open bottom sheet
                                    AdvancedDocument doc = openGalleryPicker();
                                    // Items are added at the top only when the sheet lacks them,
                                    // as judged by MAMenuItem's contains; the sheet's data is
                                    // refreshed only when one was added, and its progress always
                                    // hides.
                                    String docRole = CommonHelpers.newStringBuilder("").append(doc.docRole).toString();
                                    boolean updated = false;
                                    if (Utility.canRenameFolderFile(docRole, doc.parentDocID)) {

                                        MAMenuItem currentItem = new MAMenuItem();
                                        CommonHelpers.setMenuItemTitleCode(this, R.string.str_rename, currentItem, 206);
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
                                openDocument(doc);
                                return;
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            MAToast.makeText(this, getString(R.string.not_download_permistion), Toast.LENGTH_SHORT);
                            return;
                        }
                        // Other -130 messages just redraw; only 420 lists the folder again,
                        // marking "u" stale first.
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
                        // Search results for 38, 325 and 379. An error hides the loader, shows the
                        // text and removes the footer.
                        if (msg.arg2 == 4) {
                            String failureMsg = (String) msg.obj;
                            if (showHeader)
                                headerBar.hideProgressLoaderInUI();
                            if (failureMsg != null && failureMsg.trim().length() > 0) {
                                MAToast.makeText(getApplicationContext(), failureMsg, Toast.LENGTH_SHORT);
                            }

                            adapter.setFooter(false);
                            resetEmptyText(false);
                            return;
                        }
                        if (msg.arg2 == 3) {
                            HashMap<String, Object> serverDocsMap = (HashMap<String, Object>) msg.obj;
                            String searchPageStr = (String) serverDocsMap.get("searchPageStr");

                            int totalRecords = 0;
                            if (serverDocsMap.get("serverListSize") != null) {
                                totalRecords = (int) serverDocsMap.get("serverListSize");
                            }
                            // At the root the footer needs a list size that is a multiple of 5 and
                            // 50 or more files sent: 50 rows with 50 sent turn it on, 47 rows turn
                            // it off. Off the root a multiple of 5 leaves it unchanged.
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

                            // No search results at all shows the empty text from resetEmptyText.
                            if (DocsCache.searchDocsList.size() == 0) {
                                if (adapter != null) {
                                    adapter.setFooter(false);
                                    adapter.notifyDataSetChanged();
                                    resetEmptyText(false);
                                    TextView listEmptyTxt = (TextView) findViewById(R.id.empty_list_label);
                                    listEmptyTxt.setText(emptyDocTypeMessage);
                                }
                            }
                            setAdapterToDocList();
                        }
                        return;
                    }

                    // Folder-list results. The down icon always hides first, and an error on a
                    // screen opened with FROM_LINK closes it.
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
                                MAToast.makeText(getApplicationContext(), failureMsg, Toast.LENGTH_SHORT);
                            }
                            if (adapter != null) {
                                adapter.setFooter(false);
                            }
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
                                    // The sort used for this load is stored on the folder;
                                    // handleListItemClick compares it with the current sort to
                                    // tell whether the cached rows are stale.
                                    docFolder.isFileNameSorting = DocsCache.currentSortPos != 0;
                                    docFolder.isAscSorting = DocsCache.currentSortOrder == 0;
                                }
                            }

                            // msg.obj is the ServerFileSize value, or -1 when missing, which
                            // leaves the footer unchanged: 50 or more turns it on, 12 turns it
                            // off.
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
                        // Results of 368, 369 and 373. An error only shows a toast; success ends
                        // multi-select and lists the shown folder again.
                        if (msg.arg2 == 4) {
                            MAToast.makeText(_instance.get(), (String) msg.obj, Toast.LENGTH_LONG);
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
                                // For 368 the selected documents are removed from every list of
                                // the folder and the screen stops there; for 369 and 373 it
                                // refreshes from the server with the spinner showing.
                                if (msg.arg1 == 368) {
                                    docFolder.folders.removeAll(DocsCache.tempSelection.values());
                                    docFolder.files.removeAll(DocsCache.tempSelection.values());
                                    docFolder.uploadFolders.removeAll(DocsCache.tempSelection.values());
                                }
                                setDocsForList(docFolder.folders, docFolder.files);
                            }
                        }
                        buildDocsList();
                        findViewById(R.id.move_delete_panel).setVisibility(View.GONE);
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
        // Messages not matched above go to the base handler.
        super.handleUI(msg);
    }

    /**
     * Search mode is any text in the filter box, even spaces.
     */
    protected boolean isInSearchMode() {
        return filterEditText != null && !filterEditText.getText().toString().isEmpty();
    }

    protected void makeActivityPerfromed() {
        isActivityPerformed = true;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
    }

    /**
     * Alpha 0 hides the compose button while it keeps its space and listeners; showComposeBtn
     * restores it.
     */
    @Override
    public void hideComposeBtn() {
        findViewById(R.id.compose_btn).setAlpha(0f);
    }

    /**
     * Sets up the screen: it picks the layout, reads server flags and the intent's extras, and may
     * start a picker at once for a share launch. The list and refresh views are wired only if
     * PushService is already running; otherwise onServiceStartCompleted wires them.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreate() :: BEGIN ");
		super.onCreate(savedInstanceState);
		_instance = new WeakReference<>(this);
		preferences = getSharedPreferences(Constants.PULSE_PREF, MODE_PRIVATE);
		if(getParent()!=null)
		{
			setTheme(R.style.AppThemeNoTitle);
		}
		// A standalone screen for a project gets the project drawer layout; others use the drawer
		// layout with bottom or side navigation, or the plain layout.
		if(getParent() == null && getIntent()!=null && getIntent().getExtras()!=null && getIntent().getExtras().getString("projectId")!=null){
			projectId=getIntent().getExtras().getString("projectId");
			setProjectMenuDrawer(R.layout.file_base_layout_navigation,true);
		}
		else{
			if(BaseActivity.isBottomNavigationOn || getIntent().hasExtra("from_side_navigation"))
                super.setMenuDrawer(R.layout.file_base_layout);
			else
                setContentView(R.layout.file_base_layout);
		}

		MAThemeUtil.INSTANCE.setProgressBarColor((ProgressBar)findViewById(R.id.progress));
		findViewById(R.id.refresh_btn_view).setOnClickListener(_instance.get());
		String serverVersion = PulsePreferencesUtility.INSTANCE.get(_instance.get()).getString("mangoapps_current_version",
				"0.0");
		// Version strings are compared number by number: "12.94" is above "12.9" and "9.0" below
		// it. A missing preference yields "0.0", which leaves both flags false.
		isServerVersion12_9 = VersionCompareHelper.compare(serverVersion, "12.9") > -1;

		// The same stored version against "12.94" sets isDownloadPending, which gates the metadata
		// action.
		isDownloadPending = VersionCompareHelper.compare(serverVersion, "12.94") > -1;
		isFontAwesomeEnabled = ConfigurationCache.fontAwesomeIconStyle!=-1;

		Intent intent = getIntent();

		findViewById(R.id.compose_btn).setVisibility(View.GONE);

		// Search intents skip the extras, so docID keeps its initial "" for them.
		if (!(intent.getAction() != null && intent.getAction().equalsIgnoreCase(Intent.ACTION_SEARCH)))
		{
			Bundle extras = intent.getExtras();
			if (extras != null)
			{
				docID = extras.getString("intentDocId");
				isShareFlow = extras.getBoolean("isShareFlow");
				isFromUpload = extras.getBoolean("isFromUpload");
				isFromCreateFolder = extras.getBoolean("isFromCreateFolder");
				isMove= extras.getBoolean("isMove");
				isFromSharePhotoVideo = extras.getBoolean("isFromSharePhotoVideo");
				isCamera = extras.getBoolean("isCamera");
				isUploadFile = extras.getBoolean("isUploadFile");
				isCreateFolder = extras.getBoolean("isCreateFolder");
				isRecordAudio = extras.getBoolean("isRecordAudio");
				// Missing extras read as false or 0, so a later intent with extras but without
				// these clears the static flags too.
				downloadStatusCode = extras.getInt("shareValue");
				if (extras.containsKey("showHeader"))
					showHeader = extras.getBoolean("showHeader");
				if (extras.containsKey("FROM_LINK"))
					fromLink = extras.getBoolean("FROM_LINK");
				//Handle Share from Photo/Video
				if (isFromSharePhotoVideo) {
					//If the share value is 230, open the attachment preview
					if (downloadStatusCode == 230) {
						Intent previewIntent = new Intent(_instance.get(), AttachmentPreviewActivity.class);
						previewIntent.putExtra("shareValue", 230);
						previewIntent.putExtra("folderId", docID);
						previewIntent.putExtra("headerName", "File");
						previewIntent.putExtra("capturedList", intent.getSerializableExtra("capturedList"));
						makeActivityPerfromed();
						// The preview returns with request code 0x08, equal to SELECT_MEDIA_FILE,
						// so onActivityResult handles it like a picker result.
						startActivityForResult(previewIntent, 0x08);
					} else if (isRecordAudio) {
						//If the isRecordAudio is true call, handleRecordAudio()
						handleRecordAudio(null);
					} else if (isUploadFile) {
						handleSelectFiles(null);
					} else if (isCamera) {
						handleTakePhotoVideo(null);
					} else if (isCreateFolder) {
						handleCreateAFolder();
					} else {
						handlePickFromGallery(null);
					}
					//If the number of folder list exist is 1, otherwise if it is empty also send root folder request
					if (DocsCache.masterDocsList.size() == 1 || DocsCache.masterDocsList.isEmpty()) {
						//Request for root folder
						RequestUtility.sendRootDocRequest(BaseActivity.baseIntsance.get(), getApplicationContext());
					}
				}
				readIntent();
			}
		}
		// isLatestServer is false unless Utility.isCurrentSever is true and Utility.isLatestServer
		// returns 1.
		if (!Utility.isCurrentSever(_instance.get()))
			isLatestServer = false;
		else
			isLatestServer = Utility.isLatestServer(_instance.get()) == 1;

		if (PushService.isRunning)
		{
			setHeaderView();
			swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
			swipeRefreshLayout.setOnRefreshListener(_instance.get());
			swipeRefreshLayout.setVisibility(View.VISIBLE);

			recyclerView = findViewById(R.id.main_files_list);
			recyclerView.setVisibility(View.VISIBLE);
			
			UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout,_instance.get());

			// Pull-to-refresh is enabled only when the first row is fully visible and the list is
			// not scrolling down, or the list is empty, and then 500 ms later by mode; at any
			// other position it is disabled, so a pull inside the list scrolls instead of
			// refreshing.
			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
			{


						@Override
						public void onScrolled(RecyclerView recyclerView, int dx, int dy)
						{
							super.onScrolled(recyclerView, dx, dy);
							final LinearLayoutManager layoutManager = (LinearLayoutManager)DocsBaseActivity.this.recyclerView.getLayoutManager();
							if((dy <= 0 && layoutManager.findFirstCompletelyVisibleItemPosition()==0) || DocsBaseActivity.this.recyclerView.getChildCount() == 0)
							{
								swipeRefreshLayout.postDelayed(new Runnable()
								{
									@Override
									public void run()
									{
										if (isSavedDocsList)
										{
											if (DocsCache.downloadDocuments.isEmpty())
												swipeRefreshLayout.setEnabled(false);
											else
												swipeRefreshLayout.setEnabled(true);
										}
										else if (isShareFlow)
											swipeRefreshLayout.setEnabled(false);
										else if (docID != null && !docID.isEmpty())
											swipeRefreshLayout.setEnabled(true);
										else
											swipeRefreshLayout.setEnabled(false);
									}
								},500);
							}
							else
							{
								swipeRefreshLayout.post(new Runnable() {
									@Override public void run() {
										swipeRefreshLayout.setEnabled(false) ;
									}
								});
							}
						}
					}
			                                   );

			// Posted so it runs after the current setup: refresh starts off in offline and share
			// modes and for an empty or null docID.
			swipeRefreshLayout.post(new Runnable()
			{
				@Override
				public void run()
				{

					if (isSavedDocsList)
						swipeRefreshLayout.setEnabled(false);
					else if (isShareFlow)
						swipeRefreshLayout.setEnabled(false);
					else if (docID != null && !docID.isEmpty())
						swipeRefreshLayout.setEnabled(true);
					else
						swipeRefreshLayout.setEnabled(false);
				}
			});

			UiUtility.setRecyclerDecoration(recyclerView,R.id.empty_list_label,_instance.get(),swipeRefreshLayout);
			// Registers this screen as Cache.docsListener; onStop clears it and
			// onServiceStartCompleted sets it again.
			Cache.docsListener = _instance.get();
		}
		Log.d(TAG, "onCreate() :: END");
	}

	/**
	 * Context menu for a long-pressed row. The offline list offers Remove (200), cleared while an
	 * adapter task has a downloaded document. A file gets Download (1001) when not yet downloaded
	 * and the app check passes, Get link (1002), and on the latest server Like, View likes and
	 * feeds by the file's state.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, View v, ContextMenu.ContextMenuInfo contextMenuInfo)
	{
		Log.d(TAG, "onCreateContextMenu() - BEGIN");
		if (Utility.canShowImage(_instance.get()))
		{
            AdvancedDocument doc = openGalleryPicker();
			if (isSavedDocsList)
			{
				if (doc == null)
					doc = (AdvancedDocument) DocsCache.downloadDocuments.getElement(docsList.get(selectedPosition).id);

				if (doc != null)
				{
					menu.setHeaderTitle(doc.name);
					menu.add(0, 200, 0, getString(R.string.str_remove));
				}
				for (int i = 0; i < NewAdvancedDocsRecyclerAdapter.taskList.size(); i++)
				{
					if (NewAdvancedDocsRecyclerAdapter.taskList.get(i).getDocument().isDownloaded)
					{
						menu.clear();
						break;
					}
				}
			}
			else if(doc!=null && !doc.isFolder)
			{
				MFile mFile = (MFile)doc;
				menu.setHeaderTitle(mFile.name);
				boolean isAnnotationPresent = AppManager.isMangoDocs && Utility.getAppIndexByAppName("MangoDocs") != -1;

				{
					if (isAnnotationPresent &&  !DocsCache.downloadDocuments.contains(mFile)){
						menu.add(0, 1001, 0, getString(R.string.str_download_file));
					}
				}

				menu.add(0, 1002, 1, getString(R.string.str_get_link));

				if (isLatestServer)
				{
					if (!mFile.isLiked)
						menu.add(0, 201, 2,
						         getString(R.string.str_like));
					if (mFile.likeCount > 0)
						menu.add(0, 202, 3,
						         getString(R.string.str_view_like));

					if (mFile.hasActivity)
						menu.add(0, 203, 4,
						         getString(R.string.str_document_feeds));
				}
			}
		}

		super.onCreateContextMenu(menu, v, contextMenuInfo);
		Log.d(TAG, "onCreateContextMenu() - END");

	}
	
	
	@Override
	protected void onDestroy()
	{
		Log.d(TAG, "onDestroy() :: BEGIN ");
		super.onDestroy();
		// Version-check tasks started for the offline list are cancelled on destroy.
		if (isSavedDocsList)
		{
			clearFileVersionUpdateTaskList();
		}
		Log.d(TAG, "onDestroy() :: BEGIN ");
	}


	@Override
	public void onDownloadStarted(Object obj, Object object) {
		if(_instance!=null && _instance.get() !=null && _instance.get().adapter!=null) {
			_instance.get().adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFileHandled(Object handledFile,String _statusCode) {

		int statusCode=-1;
		// A null or empty status is stored as -1. A non-numeric status throws
		// NumberFormatException from parseInt. The cast assumes handledFile is always an MFile.
		if(_statusCode!=null && !_statusCode.isEmpty())
			statusCode=Integer.parseInt(_statusCode);
		// The status is stored on the file itself; handleListItemClick, openDocument and the menus
		// read fileDownloadStatus to decide whether to queue a download.
		MFile mFile=(MFile)handledFile;
		mFile.fileDownloadStatus=statusCode;
		if(_instance!=null && _instance.get() !=null && _instance.get().adapter!=null) {
			_instance.get().adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFileOpened() {
		if(_instance!=null && _instance.get() !=null && _instance.get().adapter!=null) {
			_instance.get().adapter.notifyDataSetChanged();
		}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		super.onItemClick(parent, view, position, id);
	}
	
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
	// The hardware menu key opens the more-options popup.
	if(keyCode == KeyEvent.KEYCODE_MENU){
		isActivityPerformed = true;
		showMoreOptionPopup();
	}
		return super.onKeyDown(keyCode, event);
	}



    /**
     * Asks for the next page when the list reaches its end. In search mode the page follows from
     * the rows: 100 rows give 100/50 = 2 with no remainder, then one more, so page 3. Otherwise
     * the next folder page is asked with the same request split as refreshDocs.
     */
    @Override
	public void onLoadMore() {
        if (docsList == null) {
            return;
        }

        if (isInSearchMode()) {
			int pageNo = (docsList.size() / 50);
			if (docsList.size() % 50 != 0)
				pageNo++;
			pageNo++;

			RequestUtility.searchAdvancedDocsRequestPage(_instance.get(),379, CommonHelpers.getTrimmedText(filterEditText),_instance.get(), docID, isShareFlow,
			                                                    pageNo);
		}
		else
		{
			if (pageNumber == 1) {
				int files = 0; // the folders, listed with the first page, count for no page
				for (AdvancedDocument doc : docsList)
					if (doc instanceof MFile)
						files++;
				// On the first call after a reset the page is counted from files only: 50 files
				// and 7 folders give 50/50 = 1, so page 2 is requested; after that each call adds
				// one.
				pageNumber = (files / 50);
				if (files % 50 != 0)
					pageNumber++;
			}

			pageNumber++;

			if ((docID.equalsIgnoreCase("RECENT") || docID.equalsIgnoreCase("SHARED")
					|| docID.equalsIgnoreCase("PINNED")) && isLatestServer) {
				RequestUtility.sendNewDocsDetails(_instance.get(), docID, _instance.get(), pageNumber);
			} else {
				RequestUtility.sendFolderDocRequest(docID, _instance.get(), getApplicationContext(), pageNumber);
			}
		}
	}

	
	@Override
	public void onLowMemory() {
		Log.d(TAG, "onLowMemory : BEGIN");
		Utility.handleLowMemory();
		super.onLowMemory();
		Log.d(TAG, "onLowMemory : END");
	}
	
	/**
	 * Opens the compose dialog with this app's share actions.
	 */
	@Override
	public void onMoreClick() {
		String[] composeActions = Utility.getAppsRelatedShareActions(_instance.get(),"MangoDocs",true);
		Utility.openComposeDialog(_instance.get(),new ArrayList<>(Arrays.asList(composeActions))).show();
	}
	
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		if(intent!=null)
		{
			Bundle bundle=intent.getExtras();
			if(bundle!=null)
			{
				// A reused screen only updates these three flags; docID and the list stay.
				isShareFlow = bundle.getBoolean("isShareFlow");
				isMove= bundle.getBoolean("isMove");
				isFromProjectAction = bundle.getBoolean("isFromProjectAction");
			}
		}
		CommonHelpers.logBuilderBoolean(CommonHelpers.newBuilderFromString("onNewIntent() - BEGIN isShareFlow : "), isShareFlow, TAG);
		Log.d(TAG, "onNewIntent() - END");
	}
	
	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		
		case android.R.id.home:
			// Home closes the breadcrumb popup first; otherwise it closes the screen only when
			// there is no drawer, clearing the checked folder.
			if(filterPopup != null && filterPopup.isShowing())
			{
				filterPopup.dismiss();
				filterPopup = null;
			}	
			else
			{
				if (mMenuDrawer == null) {
					DocsCache.tempSelectionObj = null;
					makeActivityPerfromed();
					finish();
				}
			}
			break;
		
		case R.id.pin_it:
		{
			AdvancedDocument doc = DocsCache.masterDocsList.get(docID);
			// Pin it broadcasts the launcher shortcut install intent for the shown folder.
			Intent shortcutIntent = setupShortcut(doc);
			sendBroadcast(shortcutIntent);
		}
		break;
		case R.id.filter:
			showFileTypeFilter();
			break;
			
			
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	
	
	@Override
	protected void onPause() {

		Log.d(TAG, "onPause() :: BEGIN ");
		Log.d(TAG,"onPause() :: isActivityPerformed "+isActivityPerformed+" "+this);
		super.onPause();
		// Push and chat listeners are dropped while paused; onStart registers them again at the
		// root.
		PushService pushService = PushService.getPushService(); // Get Push service instance
		if (pushService != null) {
			pushService.unRegisterPushNotifier(_instance.get());
			pushService.setGotIMListener(null);
		}
		unRegisterFeedCountListener();
		Log.d(TAG, "onPause() :: END ");
	}
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The offline list shows no options menu.
		if (isSavedDocsList)
		{
			menu.clear();
			return true;
		}
		else
			return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRefresh()
	{
		// Without network the spinner stops at once. The offline list re-checks versions with
		// sendReadOnReceipts; the folder view reloads its first page.
		if (Utility.isNetworkAvailable(getApplicationContext()))
		{
			clearFilterText();
			if (isSavedDocsList)
				sendReadOnReceipts();
			else
				refreshDocs();
		}
		else
			swipeRefreshLayout.setRefreshing(false);
	}

	 @Override
	 public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults)
	 {

		 // PERMISSION_REQUEST_CODE is this screen's permission request. If the permission is denied and no
		 // rationale can be shown (typically "don't ask again"), the user is sent to the settings
		 // dialog instead.
		 if (requestCode == PermissionUtil.PERMISSION_REQUEST_CODE && permissions.length > 0)
		 {
			 if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])
					     && ContextCompat.checkSelfPermission(this,permissions[0]) != PackageManager.PERMISSION_GRANTED)
			 {
				 PermissionUtil.showPermissionDialogSetting(_instance.get(),permissions[0],false);
			 }
		 }
		 super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	 }
	
	/**
	 * Rebuilds the list each time the screen returns. The footer shows unless fewer than 50 rows
	 * are listed: 49 rows hide it, 50 show it.
	 */
	@Override
	protected void onResume() {

		Log.d(TAG, "onResume() :: BEGIN ");
		super.onResume();
		if (PushService.isRunning) {

			Intent launchIntent = getIntent();
			if(launchIntent!=null && launchIntent.getAction()!=null && Intent.ACTION_SEARCH.equals(launchIntent.getAction()))
			{
				Log.d(TAG, "onResume() :: search action ");
				headerBar.removeAllActionViews();
				removeHeaderActions();
			}
			buildDocsList();
			if(adapter!=null) {
				adapter.setFooter(!(docsList!=null && docsList.size()<50));
			}
		}
		registerFeedCountListener(_instance.get());
		Log.d(TAG, "onResume() :: END ");
	}

	/**
	 * Does the view setup onCreate skipped when PushService was not running yet, resetting to the
	 * folder view first; the scroll listener is not added here.
	 */
	@Override
	public void onServiceStartCompleted() {
		super.onServiceStartCompleted();

		currentFilterMode = 0;
		isSavedDocsList = false;

		setHeaderView();

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(this);

		recyclerView = findViewById(R.id.main_files_list);

		Cache.docsListener = _instance.get();
		resetEmptyText(false);
		PushService pushService = PushService.getPushService();
		if (pushService != null) {
			pushService.registerPushNotifier(_instance.get());
		}
	}
	
	
	@Override
	protected void onStart() {
		
		Log.d(TAG, "onStart() :: BEGIN ");
		super.onStart();

		// Push and chat listeners and the compose button belong to the root only.
		if (docID!=null && docID.equalsIgnoreCase("0"))
		{
			if (PushService.isRunning)
			{
				PushService pushService = PushService.getPushService();
				if (pushService != null)
				{
					pushService.registerPushNotifier(_instance.get());
					pushService.setGotIMListener(_instance.get());
				}
			}

			updateUniversalComposeOptions();
			if(composeOptions!=null && !composeOptions.isEmpty()) {
				showComposeBtn();
			}
		}

		updateCounts();
		Log.d(TAG, "onStart() :: END ");
	}

	@Override
	protected void onStop() {
		
		Log.d(TAG, "onStop() :: BEGIN ");
		super.onStop();
		// Cache stops calling this screen while it is not visible; onCreate and
		// onServiceStartCompleted set it again.
		Cache.docsListener = null;
		CommonHelpers.logBuilderBoolean(CommonHelpers.newBuilderFromString("onStop() :: isActivityPerformed "), isActivityPerformed, TAG);
		Log.d(TAG, "onStop() :: END ");

	}

	/**
	 * Set in onCreate from ConfigurationCache.fontAwesomeIconStyle not being -1.
	 */
	boolean isFontAwesomeEnabled = false;

	/**
	 * Animates the compose button on press and opens the compose dialog on release when
	 * CommonHelpers.animateViewId returns its id; other views go to super. It always returns true,
	 * so this listener consumes every touch it gets.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (v.getId()) {
			case R.id.compose_btn:
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.startAnimation(UiUtility.getAnimation(1f, 0.5f));
						break;
					case MotionEvent.ACTION_UP:
						int id =	CommonHelpers.animateViewId(1f,0.5f,v);
						if (id == R.id.compose_btn) {
							updateUniversalComposeOptions();
							Utility.openComposeDialog(_instance.get(), composeOptions).show();
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						v.startAnimation(UiUtility.getAnimation(0.5f, 1f));
						break;
				}

				break;
			default:
				super.onTouch(v, event);
		}
		return true;
	}

	/**
	 * Posts -155 so handleUI empties the header's action area.
	 */
	protected void removeHeaderActions(){
		Message msg = mHandler.obtainMessage(2);
	    msg.arg1 = -155;
	    msg.arg2 = -155;
	    mHandler.sendMessage(msg);	
	}

	protected void removeFilterText() {

	}

	/**
	 * Resets the type filter and picks the empty text. While searching with noNw set outside the
	 * offline list, 2 or more characters give the searching text. Otherwise any typed text, or a
	 * missing filter box, gives "no results", and an empty box the generic empty text.
	 */
	protected void resetEmptyText(boolean noNw){
		fileTypeIndex = 0;
		mimeType = "*/*";
		int textID;
		if (isInSearchMode() && noNw && !isSavedDocsList) {
			textID = filterEditText.getText().length() >= 2 ? R.string.searching_on_server :	R.string.empty_doc_list_msg;
		} else
			textID = filterEditText == null || !filterEditText.getText().toString().isEmpty() ? R.string.no_results_available : R.string.empty_doc_list_msg;
		emptyDocTypeMessage = getString(textID);
	}

	/**
	 * The title message is posted before setHeaderActions' -156, so the header buttons are added
	 * after -157 has emptied the action area.
	 */
	protected void setDocHeaderTitle (String title) {
		Message msg = mHandler.obtainMessage(2);
		msg.arg1 = -157;
		msg.arg2 = -157;
		msg.obj = title;
		mHandler.sendMessage(msg);
		setHeaderActions();
	}

	/**
	 * Fills docsList from a folder's lists. In a shortcut flow, or in share flow at the root, the
	 * RECENT, PINNED and "Offline Files" folders are left out; in share flow below the root the
	 * given vector is sorted by name in place. Files are added only outside share and shortcut
	 * flows; folders may be null.
	 */
	protected void setDocsForList(Vector<MFolder>	folders, Vector<MFile> file)
	{
		Log.d(TAG, "setDocsForList() :: BEGIN " + docsList);
		docsList.clear();
		if(folders!=null && folders.size()>0){
			if (isShortcutFlow || (isShareFlow && docID.equals("0"))) {
				for (int i = 0; i < folders.size(); i++) {
					String id = folders.get(i).id;
					if (!id.equalsIgnoreCase("RECENT")&& !id.equalsIgnoreCase("PINNED") && !id.equalsIgnoreCase("Offline Files"))
						docsList.add(folders.get(i));
				}
			}else {
				if(!docID.equals("0") && isShareFlow) Cache.sortAdvancedDocumentsByName(folders);
				docsList.addAll(folders);
			}
		}
		if (!isShareFlow && !isShortcutFlow)docsList.addAll(file);
		
		Log.d(TAG, "setDocsForList() :: END " + docsList.size());
	}
	
	@Override
	public void setFilterListActions (String query) {
		
	}

	/**
	 * Redraws only when the file belongs to the shown folder.
	 */
	public void setProgressUI(MFile file)
	{
		if(file.parentDocID.equals(docID) && adapter != null){	
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Builds the launcher's install-shortcut intent for docObj. The inner intent opens
	 * CreateFileShortcuts with action LAUNCH_DOC and the document's id; the root is named with the
	 * display-name string. onOptionsItemSelected broadcasts it and the Done button returns it as a
	 * result.
	 */
	protected Intent setupShortcut(AdvancedDocument docObj) {
		Intent	shortcutIntent	= new Intent();
		shortcutIntent.setClassName(this, "com.ms.engage.ui.CreateFileShortcuts");
		shortcutIntent.putExtra("com.ms.engage.ui.CreateFileShortcuts", Utility.getApplicationName(_instance.get()) + " " + getString(R.string.str_provided_shortcut));
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent.setAction("com.ms.engage.action.LAUNCH_DOC");
		shortcutIntent.putExtra("intentDocId", "" + docObj.id);
		shortcutIntent.putExtra("isShareFlow", false);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, docObj.name.equalsIgnoreCase("root")?getString(R.string.mangodocs_display_name):docObj.name);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.appicon));
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		return intent;
	}
	
	/**
	 * Opens the add menu, or the "not configured" alert.
	 */
	public void showActionMenu() {
		Utility.hideKeyboard(_instance.get());
		if(Utility.canShowImage(_instance.get()))
			showOptionDialog(headerBar);
		else {
			UiUtility.showAlertDialog(_instance.get(), getString(R.string.str_not_logged_into_box), getString(R.string.str_not_configured));
		}
	}

	@Override
	public void showComposeBtn(){
		findViewById(R.id.compose_btn).setAlpha(1f);
	}

	/**
	 * The root of a standalone, non-share screen, or a link-opened one, gets the compose button
	 * with its color and touch handling; a project screen gets it visible without a touch
	 * listener.
	 */
	public void showComposeBtnOld(){
		View view= findViewById(R.id.compose_btn);
		/*If MangoDocs is selected from Menu and it's first flow from menu page or link, then compose btn in
		 * docsPage can be set to be visible & properly set with proper click listener*/
		if((!isShareFlow && docID != null && docID.equalsIgnoreCase("0") && getParent() == null) || fromLink){
			view.setVisibility(View.VISIBLE);
				Utility.setComposeBtnColor(_instance.get(), view);
				view.setOnTouchListener(_instance.get());

		}else if(isFromProjectAction && projectId!=null && docID!=null)
			view.setVisibility(View.VISIBLE);
		else
			view.setVisibility(View.GONE);
	}
	
	
	/**
	 * Shows the breadcrumb of the shown folder's parents and lets the user jump to one. It returns
	 * early for the root, offline files, a folder missing from the cache, and a top-level folder
	 * opened from a project.
	 */
	protected void showFlyout() {
		if(docID==null || docID.equalsIgnoreCase("0") || docID.equalsIgnoreCase("Offline Files"))
			return;
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.intranet_subpages_list, null, false);
		layout.findViewById(R.id.arrow_up).setVisibility(View.GONE);
		
		View notificationLayout = layout.findViewById(R.id.notifications_list_container);
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_top);
		notificationLayout.startAnimation(animation);

		AdvancedDocument currentFolder = DocsCache.masterDocsList.get(docID);
		ArrayList<AdvancedDocument> list = new ArrayList<>();
		
		if(currentFolder == null){
			return;
		}
		else{
			String parentID;
			AdvancedDocument	parentDoc = currentFolder;
			if((isFromProjectAction && (parentDoc.parentDocID.equalsIgnoreCase("GROUP")||parentDoc.parentDocID.equalsIgnoreCase("REPORTS_FOLDER_NAME")||parentDoc.parentDocID.equalsIgnoreCase("PROJECT")||parentDoc.parentDocID.equalsIgnoreCase("DEPARTMENT")||parentDoc.parentDocID.equalsIgnoreCase("0")||parentDoc.parentDocID.equalsIgnoreCase("Offline Files")|| parentDoc.parentDocID.equalsIgnoreCase("OPPORTUNITY"))))
				return;
			// Walks up from the shown folder adding each parent until the parent is "0", or a
			// top-level id from a project. For C in B in A at the root, B and A are added,
			// reversed to A, B, then the root goes first; the shown folder itself is not listed.
			do
			{
				if((isFromProjectAction && (parentDoc.parentDocID.equalsIgnoreCase("GROUP")||parentDoc.parentDocID.equalsIgnoreCase("REPORTS_FOLDER_NAME")||parentDoc.parentDocID.equalsIgnoreCase("PROJECT")||parentDoc.parentDocID.equalsIgnoreCase("DEPARTMENT")||parentDoc.parentDocID.equalsIgnoreCase("0")
						||parentDoc.parentDocID.equalsIgnoreCase("OPPORTUNITY")))
						||(!isFromProjectAction && (parentDoc.parentDocID.equalsIgnoreCase("0"))))
				break;
				parentID = parentDoc.parentDocID;
				parentDoc	= DocsCache.masterDocsList.get(parentID);
				list.add(parentDoc);
			}while(parentID!=null);
			
			Collections.reverse(list);

			if(!isFromProjectAction)
				list.add(0, DocsCache.masterDocsList.get("0"));
		
			final FileHierarchyAdapter hierarchyAdapter = new FileHierarchyAdapter(list);

			final ListView subpagesList = (ListView)layout.findViewById(R.id.subpages_list_id);
			subpagesList.setAdapter(hierarchyAdapter);
			
			subpagesList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View convertView, int position, long id)
				{
					if(fromLink)
						return;
					// The chosen folder becomes docID and is listed from its cached lists without
					// a server request.
					docID	= ((MModel)hierarchyAdapter.getItem(position)).id;
					MFolder	doc = ((MFolder)hierarchyAdapter.getItem(position));
					if(isShareFlow)
						setDocsForList(doc.uploadFolders, doc.files);
					else
						setDocsForList(doc.folders, doc.files);
					if(adapter != null)adapter.setFooter(false);
					buildDocsList();
					filterPopup.dismiss();
				}
			});

			layout.findViewById(R.id.intranet_pages_layout).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					filterPopup.dismiss();
						filterPopup = null;
					return false;
				}
			});

			// On Android 7.1 and later the list drops by the header height so it opens below the
			// toolbar.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)notificationLayout.getLayoutParams();
				layoutParams.setMargins(0,(int)getResources().getDimension(R.dimen.headerbar_height),0,0);
				notificationLayout.setLayoutParams(layoutParams);
			}

			filterPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			filterPopup.setOutsideTouchable(true);
			filterPopup.setBackgroundDrawable(new BitmapDrawable());
			
			// Inside ProjectDetailsView the parent's toolbar anchors the popup.
			MAToolBar bar = getParent()!= null
					? ((ProjectDetailsView)getParent()).headerBar :	headerBar;
			Toolbar	anchor = bar.toolbar;
			layout.findViewById(R.id.intranet_pages_layout).setOnClickListener(_instance.get());
			
			if (anchor != null) {
				UiUtility.showPopupWindowWithPointer(BaseActivity.baseIntsance.get(), filterPopup, layout, anchor, (int) getResources().getDimension(R.dimen.notification_popup_xoffset), (int) getResources().getDimension(R.dimen.notification_popup_xoffset));
			}

			if (headerBar.toolbar != null) {
				TextView textTitle = headerBar.toolbar.findViewById(R.id.activity_title);
				Drawable drawable = ContextCompat.getDrawable(BaseActivity.baseIntsance.get(), R.drawable.nav_down_arrow);
				if (drawable != null && textTitle != null) {
					drawable.setColorFilter(ContextCompat.getColor(BaseActivity.baseIntsance.get(), R.color.home_text_color), PorterDuff.Mode.SRC_ATOP);
					textTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
				}
			}

			// The dismiss listener restores the down icon and clears filterPopup.
			filterPopup.setOnDismissListener(() -> {
				if (filterPopup != null) {
					filterPopup.dismiss();
					headerBar.setDownIcon();
					filterPopup = null;
				}
			});
		}
	}
	/**
	 * The add menu: create folder, camera, gallery, recorder and file chooser rows all go to
	 * onClick. No tags are set here, unlike showOptionsDialog, so these rows start a normal upload
	 * rather than a new version.
	 */
	protected void showOptionDialog(MAToolBar bar)
	{
		activeDialog =new Dialog(_instance.get());
		activeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activeDialog.setContentView(R.layout.file_option_dialog_layout);
		activeDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		activeDialog.setCanceledOnTouchOutside(true);

		WindowManager.LayoutParams wlmp =activeDialog.getWindow().getAttributes();
		wlmp.gravity = Gravity.CENTER;
		wlmp.x =  10;   //x position
		wlmp.y =  (int) getResources().getDimension(R.dimen.headerbar_height) - 60; //y

		activeDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				dialog.dismiss();

			}
		});

		activeDialog.findViewById(R.id.create_folder).setOnClickListener(_instance.get());
		activeDialog.findViewById(R.id.arrow_up).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (activeDialog != null)
				{
					activeDialog.dismiss();
				}
			}
		});
		activeDialog.findViewById(R.id.arrow_up).setVisibility(View.GONE);
		int[] location = new int[2];
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		final android.graphics.Point size = new android.graphics.Point();
		display.getSize(size);
		int width = size.x;
		Log.e(TAG, "showOptionDialog: " + (width - location[0]) + " " + UiUtility.pxToDp(_instance.get(), width - location[0]));
		Log.e(TAG, "showOptionDialog: " + UiUtility.dpToPx(_instance.get(), 10));

		activeDialog.findViewById(R.id.take_photo_layout).setOnClickListener(_instance.get());
		activeDialog.findViewById(R.id.pick_from_gallery_layout).setOnClickListener(_instance.get());
		activeDialog.findViewById(R.id.record_audio_layout).setOnClickListener(_instance.get());
		activeDialog.findViewById(R.id.choose_file_layout).setOnClickListener(_instance.get());

		if(getResources().getBoolean(R.bool.isYMCAApp)) {
			((TextAwesome) activeDialog.findViewById(R.id.create_folder_icon)).setTextColor(ContextCompat.getColor(_instance.get(), R.color.theme_color));
			((TextAwesome) activeDialog.findViewById(R.id.take_photo_icon)).setTextColor(ContextCompat.getColor(_instance.get(), R.color.theme_color));
			((TextAwesome) activeDialog.findViewById(R.id.pick_from_gallery_icon)).setTextColor(ContextCompat.getColor(_instance.get(), R.color.theme_color));
			((TextAwesome) activeDialog.findViewById(R.id.record_audio_icon)).setTextColor(ContextCompat.getColor(_instance.get(), R.color.theme_color));
			((TextAwesome) activeDialog.findViewById(R.id.choose_file_icon)).setTextColor(ContextCompat.getColor(_instance.get(), R.color.theme_color));
		}

		activeDialog.show();

	}


	/**
	 * Shows the sort choices at the top end with an arrow under the sort button. The reused layout
	 * is relabeled: by_priority is the updated-at choice (position 0), by_sequence the name choice
	 * (1), by_due_date ascending (order 0) and sort_by_desc descending (order 1); the active ones
	 * get checkmarks.
	 */
	protected void showPopWindowForSortOpt(int action, MAToolBar headerBar) {

		if(getParent() != null && getParent() instanceof ProjectDetailsView) {
			((ProjectDetailsView) getParent()).headerBar.getActionBtnTextByTag(R.drawable.sort_action);
		}else{
			headerBar.getActionBtnTextByTag(R.drawable.sort_action);
		}


		actionDialog =new Dialog(_instance.get());
		actionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		actionDialog.setContentView(R.layout.task_sort_layout);
		actionDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		actionDialog.setCanceledOnTouchOutside(true);

		WindowManager.LayoutParams wlmp = actionDialog.getWindow().getAttributes();
		wlmp.gravity = Gravity.TOP|Gravity.END;
		wlmp.x =  10;   //x position
		wlmp.y =  (int) getResources().getDimension(R.dimen.headerbar_height) - 60; //y

		ImageView arrow = (ImageView) actionDialog.findViewById(R.id.arrow_up);
		TextView byRecentlyUpdated = (TextView) actionDialog.findViewById(R.id.by_sequence);
		TextView byRecentlyCreated = (TextView) actionDialog.findViewById(R.id.by_priority);
		TextView byNameAsc = (TextView) actionDialog.findViewById(R.id.by_due_date);
		TextView byNameDesc = (TextView) actionDialog.findViewById(R.id.sort_by_desc);
		View divider = actionDialog.findViewById(R.id.divider);
		divider.setVisibility(View.VISIBLE);
		byRecentlyCreated.setText(R.string.str_updated_at);
		byRecentlyUpdated.setText(getString(R.string.lbl_name).replace(":",""));
		byNameAsc.setText(R.string.sort_by_asc);
		byNameDesc.setText(R.string.sort_by_desc);
		byNameDesc.setVisibility(View.VISIBLE);

		byRecentlyUpdated.setOnClickListener(this);
		byRecentlyCreated.setOnClickListener(this);
		byNameAsc.setOnClickListener(this);
		byNameDesc.setOnClickListener(this);

		PressEffectHelper.attach(byRecentlyUpdated);
		PressEffectHelper.attach(byRecentlyCreated);
		PressEffectHelper.attach(byNameAsc);
		PressEffectHelper.attach(byNameDesc);

		applyCheckmarkStyle(action == 0 ? byRecentlyCreated : byRecentlyUpdated);
		applyCheckmarkStyle(DocsCache.currentSortOrder != 0 ? byNameDesc : byNameAsc);

		View actionBtn = headerBar.getActionBtnTextByTag(R.drawable.sort_action);

		int[] location = new int[2];
		actionBtn.getLocationInWindow(location);
		float wd = (float) actionBtn.getWidth() / 2;
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		final android.graphics.Point size = new android.graphics.Point();
		display.getSize(size);
		int width = size.x;
		Log.e(TAG, "showOptionDialog: " + (width - location[0]) + " " + UiUtility.pxToDp(_instance.get(), width - location[0]));
		Log.e(TAG, "showOptionDialog: " + UiUtility.dpToPx(_instance.get(), 10));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The arrow's right margin centers it under the button: on a 1080 px screen with the
		// button at x 900 and 100 px wide, 180 minus 50 gives 130 px, plus 5 dp. In
		// AUTO_DELETE_FILES it is just 5 dp.
		int offset = docID.equalsIgnoreCase("AUTO_DELETE_FILES") ? UiUtility.dpToPx(_instance.get(), 5)
				: ((width - location[0]) - (int)wd) + UiUtility.dpToPx(_instance.get(), 5);

		params.setMargins(0, 30, offset, UiUtility.dpToPx(_instance.get(), -2) + 3);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		actionDialog.findViewById(R.id.arrow_up).setLayoutParams(params);

		actionDialog.setOnDismissListener(dialog -> dialog.dismiss());
		actionDialog.show();
	}

    /**
     * Both arguments are ignored; any progress change redraws the whole list.
     */
    public void updateProgressUI(String fileId, int filePosition) {
		if(adapter!=null)
			adapter.notifyDataSetChanged();
	}

	protected void updateFilterUI(){}

	/**
	 * Only the root shows the what's-new counts, so -133 is posted only there.
	 */
	@Override
	public void updateCounts() {
		if(docID!=null && docID.equalsIgnoreCase("0")){
			Message msg = mHandler.obtainMessage(2);
		    msg.arg1 = -133;
		    msg.arg2 = -133;
		    mHandler.sendMessage(msg);
		}
	}

	@Override
	public void updateWhatsNewChats(){
	}

	@Override
	public void onUploadFileHandled(Object uploadedItem, Object extraInfo){
	   Log.d(TAG,"onUploadFileHandled BEGIN ");
		CustomGalleryItem item =((CustomGalleryItem)uploadedItem);
		// A new version of an existing file reloads the current folder from the cache. Once the
		// status is 2, the item is marked as no longer a new version and its current id is kept as
		// oldVersionDocId, and the folder is asked for again, so the file's row holds the server's
		// record (its link, comments and type), not the upload's placeholder. Any other upload
		// redraws the list, and once done (status 2) asks the folder again the same way.
		if(item !=null && item.uploadedTempFile!=null && item.uploadedTempFile.isNewVersion)
		{
			AdvancedDocument parentDoc = DocsCache.masterDocsList.get(docID);
			if (parentDoc != null){
				MFolder parentFolder = (MFolder) parentDoc;
				setDocsForList(parentFolder.folders, parentFolder.files);
				setAdapterToDocList();
			}
			if (item.uploadedTempFile.fileUploadStatus == 2) {
				item.uploadedTempFile.isNewVersion = false;
				item.uploadedTempFile.oldVersionDocId = item.uploadedTempFile.id;
				refreshDocs();
			}
		}
		else if(adapter!=null) {
			adapter.notifyDataSetChanged();
			if(item != null && item.uploadedTempFile != null && item.uploadedTempFile.fileUploadStatus == 2)
				refreshDocs();
		}
		Log.d(TAG,"onUploadFileHandled END ");
	}


	/**
	 * The compose button hides when no actions are available.
	 */
	@Override
	public void updateUniversalComposeOptions(){
		String[] strings = Utility.getAppsRelatedShareActions(_instance.get(), "MangoDocs", false);
		composeOptions = new ArrayList<>(Arrays.asList(strings));
		if(composeOptions.isEmpty())
			findViewById(R.id.compose_btn).setVisibility(View.GONE);
	}

    // Handles taps on the "more options" list, optionally bound to one file.
    private class MoreOptionClickListener implements AdapterView.OnItemClickListener {
        MFile file = null;

        MoreOptionClickListener(MFile pfile) {
            file = pfile;
        }

        @Override
        public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {

            int adapterId = adapter.getId();
            // Only taps on the more-options list are handled; the filter choice closes the popup
            // and opens the file-type dialog.
            if (adapterId == R.id.more_option_list) {
                int selectedItem = (Integer) v.getTag();

                if (selectedItem == R.string.str_filter) {
                    moreOptionsPopup.dismiss();
                    showFileTypeFilter();

                } else if (selectedItem == R.string.str_like) {
                    confirmDialog.dismiss();
                    if (file != null)
                        likeFile(DocsBaseActivity.this, file);

                } else if (selectedItem == R.string.str_view_like) {
                    confirmDialog.dismiss();
                    if (file != null)
                        showLikeMembers(file);

                } else if (selectedItem == R.string.str_document_feeds) {
                    confirmDialog.dismiss();
                    if (file != null)
                        openCommentList(file);
                }

            }
        }
    }
}
