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
import com.ms.engage.callback.InlineDownloadFile;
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

/**
 * Documents screen base: list browsing, offline files, per-document actions and uploads. Several
 * mode flags are static, so they are shared by every instance and outlive a single screen.
 */
public class DocsBaseActivity extends ProjectBaseActivity
		implements IGotDocsList, View.OnClickListener, IPushNotifier, IUpdateFeedCountListener, IFileDownloadListener, OnHeaderItemClickListener, DialogInterface.OnCancelListener, SwipeRefreshLayout.OnRefreshListener, OnComposeActionTouch, OnLoadMoreListener, IFileUploadListener {

	private MAUploadModel uploadModel;
	private boolean isFromUpload;

	public static final int SELECT_MEDIA_FILE = 8;
	public static final int BACK_KEY_PRESSED_RESULT_CODE = 0;
	protected static boolean isCamera = false;
	protected static boolean isCreateFolder = false;
	protected static boolean isUploadFile = false;
	protected static boolean isRecordAudio = false;
	protected static boolean isFromSharePhotoVideo = false;
	protected static boolean isMove = false;
	public static boolean isShareFlow;
	private static String searchText;

	SharedPreferences preferences;
	final String logTag7 = DocsBaseActivity.class.getSimpleName();
	private final Vector<AdvancedDocument> docsList = new Vector<>();
	protected WeakReference<DocsBaseActivity> _instance;
	protected String docID = "";
	protected String folderId = "";
	private int listItemPosition = 0;
	public EditText filterEditText;
	private final Vector<AdvancedDocument> filteredDocs = new Vector<>();
	private int fileTypeIndex = 0;
	protected boolean isServerVersion12_9;
	protected boolean isLatestServer;
	protected boolean isFromCreateFolder;
	private int searchPageNumber = 1;
	protected String emptyDocTypeMessage = "";
	int downloadStatusCode;
	private String mimeType = "*/*";
	private DownloadTransaction downloadTransaction;
	protected boolean isShortcutFlow = false;
	protected boolean isFromProjectAction = false;
	protected String projectId;
	public boolean showHeader = true;
	public boolean isSavedDocsList = false;
	protected View footerView;
	private int currentFilterMode = 0;
	private int selectedPosition = -1;
	AppCompatDialog dialogBox;
	protected MAToolBar headerBar;
	private Dialog confirmDialog;

	protected NewAdvancedDocsRecyclerAdapter adapter;
	protected SwipeRefreshLayout swipeRefreshLayout;
	private SwipeMenuRecyclerView recyclerView;
	protected boolean fromLink = false;
	BottomSheetMenu bottomSheetMenu = new BottomSheetMenu();
	protected int pageNumber = 1;

	private boolean isDownloadPending;
	boolean isRequestPending = false;
	Dialog activeDialog;

	private PopupWindow moreOptionsPopup4;
	private PopupWindow filterPopup;
	private Dialog actionDialog;

	private ArrayList<String> composeOptions = new ArrayList<>();

	/**
	 * Handles taps on the per-document bottom sheet. The sheet is dismissed before anything else,
	 * so an early return never leaves it open.
	 */
	View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (bottomSheetMenu != null) {
				bottomSheetMenu.dismiss();
			}
			AdvancedDocument currentDoc = openGalleryPicker();
			// Every action below needs a selected document, so with none the tap is ignored after
			// the sheet closes.
			if (currentDoc == null) {
				return;
			}
			// The view tag must be an Integer. A missing tag throws on unboxing, and tags outside
			// the cases below do nothing.
			int tag = (Integer) v.getTag();
			if (tag == 1001) {
				shareDocumentLink();
				return;
			}
			if (tag == 1002) {
				deleteDownloadedDocument();
				return;
			}
			switch (tag) {
				case 200:
					downloadSelectedDocument();
					break;
				case 201:
					// Cases 201-203, 209, 210 and 212 cast to MFile, so those tags must only be
					// offered for files, never for folders.
					likeFile(DocsBaseActivity.this, (MFile) currentDoc);
					break;
				case 202:
					showLikeMembers((MFile) currentDoc);
					break;
				case 203:
					openCommentList((MFile) currentDoc);
					break;
				case 204: {
					// tempSelection is cleared first so that the delete and move flows act on
					// exactly this one document, not on an earlier multi-selection.
					DocsCache.tempSelection.clear();
					DocsCache.tempSelection.put(currentDoc.id, currentDoc);
					boolean isFolder = currentDoc.isFolder;
					StringBuilder message = new StringBuilder();
					message.append(getString(R.string.delete_alert_are_you_sure_you));
					message.append(" ");
					// The wording of the confirmation depends on the type. A folder gets its own
					// sentence, while a file gets the lowercased word for "file" and a question
					// mark.
					if (isFolder) {
						message.append(getString(R.string.delete_folder_confirm_txt));
					} else {
						message.append(getString(R.string.file).toLowerCase());
						message.append("?");
					}
					dialogBox = UiUtility.getDialogBox(_instance.get(), null, getString(R.string.str_delete), message.toString());
					// The folder flag is passed to the confirm listener, so the delete path taken
					// later matches the question shown.
					dialogBox.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new DeleteConfirmClickListener(DocsBaseActivity.this, isFolder));
					dialogBox.findViewById(R.id.signout_no_btn_id).setOnClickListener(new DeleteCancelClickListener(DocsBaseActivity.this));
					dialogBox.show();
					break;
				}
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
	 * Routes a tap on a list row. An itemId of -1 marks a row without a document. Outside the
	 * saved-docs list, such a row triggers the next search page.
	 */
	private void handleListItemClick(int position, int itemId) {
		Utility.hideKeyboard(_instance.get());
		if (itemId != -1) {
			listItemPosition = position;
			MModel item = adapter.getItemAt(position);
			// The "Offline Files" entry switches the screen to filter mode 1 and the saved list
			// instead of opening a document. The filter text is removed before loading and cleared
			// after.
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
		if (Utility.canShowImage(_instance.get())) {
			if (isSavedDocsList) {
				if (adapter != null && adapter.getTaskList() != null) {
					// In the saved list, if any queued download task is already downloaded, itemId
					// is forced to -1 and the tap starts no new download.
					for (int i = 0; i < adapter.getTaskList().size(); i++) {
						if (((InlineDownloadFile) adapter.getTaskList().get(i)).getDocument().isDownloaded) {
							itemId = -1;
							break;
						}
					}
				}
				if (itemId != -1) {
					try {
						// Download needs mounted external storage, storage permission and network,
						// checked in that order. Without permission, the app asks for it and the
						// tap ends there. The user must tap again after granting it.
						if (Environment.getExternalStorageState().equalsIgnoreCase("mounted")) {
							if (!PermissionUtil.checkStoragePermission(_instance.get())) {
								PermissionUtil.askStorageStatePermission(_instance.get());
								return;
							}
							if (Utility.isNetworkAvailable(_instance.get())) {
								AdvancedDocument item = adapter.getItemAt(position);
								((MFile) item).isSavedOnly = false;
								if (adapter.fileDownloadListener == null) {
									adapter.setFileDownloadListener();
								}
								int fileDownloadStatus = ((MFile) item).fileDownloadStatus;
								// Status values 1 and 0 are skipped, so a file in either state is
								// not queued again.
								if (fileDownloadStatus != 1 && fileDownloadStatus != 0) {
									downloadTransaction = createDownloadTransaction((MFile) item, true, false, false, adapter.fileDownloadListener);
									TransactionQManager.getInstance().addDownloadAttToQueue(downloadTransaction, item);
								}
								return;
							}
							MAToast.makeText(_instance.get(), getString(R.string.network_error), 1);
						} else {
							MAToast.makeText(_instance.get(), getString(R.string.sdcard_not_mounted_str), 1);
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
						// A file whose upload status from the master list is 3 opens the
						// long-press menu instead of the file.
						if (adapter.getUploadStatusFromMaster((MFile) item) == 3) {
							selectedPosition = position;
							recyclerViewLongListener(position);
							return;
						}
						if (Utility.isBoxStorageEnabled(_instance.get())) {
							AdvancedDocument document = DocsCache.masterDocsList.get(item.id);
							// The file is looked up in the master list first and then in the
							// search results. If neither holds it, a malformed-URL toast is shown.
							MFile file = (MFile) (document == null
									? (AdvancedDocument) DocsCache.searchDocsList.getElement(item.id) : document);
							if (file != null) {
								Intent intent = new Intent(_instance.get(), MAWebView.class);
								intent.putExtra("url", "https://" + Engage.domain + "." + Engage.url
										+ "/mobile/files/box_viewer?file_id=" + file.id);
								intent.putExtra("title", file.name);
								_instance.get().isActivityPerformed = true;
								// 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK.
								intent.setFlags(268435456);
								_instance.get().startActivity(intent);
							} else {
								MAToast.makeText(_instance.get(), getString(R.string.EXP_MALFORMED_URL), 1);
							}
						} else if (getResources().getBoolean(R.bool.isYard4App)) {
							RequestUtility.getDocumentRelatedActionsRequest(_instance.get(), _instance.get(), item);
						} else {
							openDocument(item);
						}
					} else {
						if (swipeRefreshLayout != null) {
							swipeRefreshLayout.setRefreshing(false);
						}
						updateFilterUI();
						docID = item.id;
						// The folder is taken from the master list, then from the search results,
						// and finally from the row item itself. It is therefore never null at the
						// line below.
						MFolder folder = (MFolder) DocsCache.masterDocsList.get(docID);
						if (folder == null) {
							folder = (MFolder) DocsCache.searchDocsList.getElement(docID);
						}
						if (folder == null) {
							folder = (MFolder) item;
						}
						setDocsForList(folder.folders, folder.files);
						// The load-more footer is shown only for a full first page, 50 or more
						// rows, outside the saved and share flows. Note that adapter is
						// null-checked here but not in the else branch.
						if (!isSavedDocsList && !isShareFlow && adapter != null && docsList.size() >= 50) {
							adapter.setFooter(true);
						} else {
							adapter.setFooter(false);
						}
						// the folder's cached contents are stale when they were sorted differently than the current sort
						boolean sameSortField = folder.isFileNameSorting ? DocsCache.currentSortPos == 1 : DocsCache.currentSortPos == 0;
						boolean sameSortOrder = folder.isAscSorting ? DocsCache.currentSortOrder == 0 : DocsCache.currentSortOrder == 1;
						if (!sameSortField || !sameSortOrder) {
							// A requestStatus of -1 marks the cached contents for reload. They are
							// fetched again only when uploadFolders has more than one entry.
							// Otherwise the stale cache is shown as it is.
							folder.requestStatus = -1;
							if (folder.uploadFolders.size() > 1) {
								showListProgress();
								requestFolderDocs();
								return;
							}
						}
						buildDocsList();
					}
				} else {
					// no item id: the footer row asks the server for the next page of search results
					Log.d(logTag7, "sendSearchRequest() - Search on Server :: " + searchPageNumber);
					// Sends handler message 2 with both arguments set to -148 before the request
					// is queued.
					Message message = mHandler.obtainMessage(2, -148, -148);
					mHandler.sendMessage(message);
					// The page size is fixed at 10. searchPageNumber starts at 1 and is not
					// advanced here.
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

	static void likeFile(DocsBaseActivity activity, MFile file) {
		RequestUtility.sendLikeFileRequest(file, activity._instance.get());
	}

	/**
	 * Opens the share screen on latest servers and the legacy import screen otherwise. Result code
	 * 103 identifies the returning activity.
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
			// A docID of "0" is treated as the root. No folder extras are sent, and no upload
			// rights are checked.
			if (this.docID != null && !this.docID.equalsIgnoreCase("0")) {
				AdvancedDocument rootDoc = DocsCache.masterDocsList.get(docID);
				if (rootDoc == null) {
					rootDoc = (AdvancedDocument) DocsCache.searchDocsList.getElement(docID);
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
					if (folder.parentDocID != null) {
						MFolder checkFolder = (MFolder) DocsCache.masterDocsList.get(folder.parentDocID);
						if (checkFolder == null) {
							checkFolder = (MFolder) DocsCache.searchDocsList.getElement(folder.parentDocID);
						}
						// The parent's upload right is enforced only for a parent found in the
						// caches. Parent IDs "0", "GROUP", "PROJECT", "DEPARTMENT", "OPPORTUNITY"
						// and "REPORTS_FOLDER_NAME" are exempt.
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

	private void loadOfflineDocs() {
		// An empty offline cache is filled from the database on a background thread. The list is
		// hidden behind the large progress view until that thread finishes. A filled cache is
		// shown at once, with files only.
		if (DocsCache.downloadDocuments.size() == 0) {
			recyclerView.setVisibility(View.GONE);
			swipeRefreshLayout.setVisibility(View.GONE);
			findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
			new LoadDocsFromDbThread(this).start();
			Log.d(logTag7, "loadDocsFromDB() : END");
		} else {
			setDocsForList(new Vector<>(), DocsCache.downloadDocuments);
			buildDocsList();
			refreshListView();
		}
	}
}
