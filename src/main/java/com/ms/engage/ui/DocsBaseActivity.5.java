package com.ms.engage.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.text.CommonHelpers;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Cache.Project;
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
import com.ms.engage.storage.AdvancedDocumentsTable;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.SavedDocsTables;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;
import ms.imfusion.model.MModel;

public class DocsBaseActivity extends ProjectBaseActivity implements IGotDocsList,View.OnClickListener,IPushNotifier,IUpdateFeedCountListener,IFileDownloadListener, OnHeaderItemClickListener, DialogInterface.OnCancelListener, SwipeRefreshLayout.OnRefreshListener, OnComposeActionTouch, OnLoadMoreListener, IFileUploadListener {
	protected WeakReference<DocsBaseActivity> _instance;
	final String logTag7 = DocsBaseActivity.class.getSimpleName();
	protected NewAdvancedDocsRecyclerAdapter adapter;
	protected MAToolBar headerBar;
	private final Vector<AdvancedDocument> docsList = new Vector<>();
	protected String docID = "";
	protected String folderId = "";
	private boolean isFromUpload;
	private final Vector<AdvancedDocument> filteredDocs = new Vector<>();
	private int fileTypeIndex = 0;
	protected String emptyDocTypeMessage = "";
	private String mimeType = "*/*";

	Dialog activeDialog;
	protected boolean isFromCreateFolder;
	protected boolean isLatestServer;
	protected String projectId;
	protected boolean isFromProjectAction = false;
	public EditText filterEditText;
	public boolean isSavedDocsList = false;
	private int selectedPosition = -1;
	protected int pageNumber = 1;
	private DownloadTransaction downloadTransaction;

	/**
	 * Shows an error dialog when creating a folder or uploading a file is not allowed
	 * @param convID
	 */
	private void isPasscodeExpired(String convID){
		// With isFromCreateFolder set, the folder message wins; otherwise a project with
		// uploadAccess 1 gets the group-specific upload message.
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

	private void showLikeMembers(MFile docsModel2) {
		Cache.likeList.clear();
		Cache.allLikeList.clear();

		Intent intent = new Intent(_instance.get(), LikeMembersListView.class);
		intent.putExtra("docId", docsModel2.id);
		isActivityPerformed = true;
		startActivity(intent);
	}

	private void removeDocument(MFile docsModel2) {
		/* To remove from the 'Docs List' */
		MFolder folder =(MFolder) DocsCache.masterDocsList.get(docID);
		if(folder != null){
			for(int i =0 ; i<folder.files.size() ;i++){
				MModel docsModel = (MModel) folder.files.get(i);
				if(docsModel.id.equals(docsModel2.id)  ){
					// Removal happens inside the loop, so the break right after it is needed to
					// avoid skipping or overrunning indexes.
					folder.files.remove(i);

					DocsCache.masterDocsList.remove(docsModel2.id);
					// Database writes share Cache.lock with other cache users; the database is
					// closed in finally even when the delete throws.
					synchronized (Cache.lock) {
						SQLiteDatabase database = null;
						try {
							database  = new DBManager(_instance.get().getApplicationContext()).getWritableDatabase();
							AdvancedDocumentsTable.deleteDocument(database, docsModel2.id);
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

			// The list is rebuilt only when the parent folder is cached; otherwise nothing changes
			// on screen.
			setDocsForList(folder.folders, folder.files);
			setAdapterToDocList();
		}
	}

	private void addUploadedDocument(MFile docsModel2) {
		/* To add to the 'Docs List' */
		ArrayList<MFile> files = new ArrayList<MFile>();
		String[] folderIDs = {folderId};
		// The file is added to the list after the transaction is built; the transaction holds the
		// same list, so it still sees the file.
		Transaction mTransaction = new Transaction(1, folderIDs, files);
		Cache.fileUploadTransactionHashMap.put(mTransaction.id,mTransaction);
		files.add(docsModel2);

		CustomGalleryItem itemTobeUploaded = new CustomGalleryItem();
		itemTobeUploaded.id = CommonHelpers.appendCurrentTime(CommonHelpers.newBuilderFromString(""));
		/* to set the file's location from where it has to be read */
		itemTobeUploaded.sdcardPath = docsModel2.localStorageViewPath;
		/* to set the file's content type */
		itemTobeUploaded.mimeType = docsModel2.contentType;
		/* to set the updated at value */
		itemTobeUploaded.updatedAt = Long.parseLong(docsModel2.updatedAt);
		/* to set the file name */
		itemTobeUploaded.fileName = docsModel2.name;
		itemTobeUploaded.type = FileUtility.getExtentionOfFile(itemTobeUploaded.fileName);


		itemTobeUploaded.fileSize = CommonHelpers.newBuilderFromString("").append(docsModel2.size).toString();
		itemTobeUploaded.uploadedTempFile = docsModel2;

		itemTobeUploaded.attachmemt = Utility.getAttachment(itemTobeUploaded, CommonHelpers.newBuilderFromString("").append(System.currentTimeMillis()).toString(), "", "");
		itemTobeUploaded.uploadedTempFile = docsModel2;
		// Links the uploaded file to the folder being shown so it appears there once stored.
		docsModel2.parentDocID = docID;
		itemTobeUploaded.tag = mTransaction.id;
		queueUpload(itemTobeUploaded, itemTobeUploaded.tag);
		if(adapter!=null)
		adapter.notifyDataSetChanged();
	}

	/* Returns true when the current folder's role does not allow creating folders */
	private boolean storeRecentModels() {
		MFolder folderModel = (MFolder) DocsCache.masterDocsList.get(docID);

		if(folderModel==null) {
			// Falls back to search results so folders opened from search are still found.
			folderModel = (MFolder) DocsCache.searchDocsList.getElement(docID);
		}
		if( folderModel!=null) {
			String role = ((MFolder) folderModel).docRole;
			if (role != null) {
				return !Utility.canCreateFolder(role);
			}

		}
		return false;
	}

	private void launchCameraCapture(){

		if (activeDialog != null){
			activeDialog.dismiss();
		}

		Intent intent = new Intent(_instance.get(), CreateFileOrFolder.class);
		intent.putExtra("folderID", docID);
		intent.putExtra("isFromUpload", isFromUpload);
		makeActivityPerfromed();
		// Inside a tab host the parent activity starts the request, so the result with code 107
		// goes to the parent.
		if(getParent() == null){
			startActivityForResult(intent, 107);
		} else {
			getParent().startActivityForResult(intent, 107);
		}
	}

	/* Filters the current documents by the selected file type and rebuilds the list */
	private void canShowPrompts() {

		CommonHelpers.logBuilderText(CommonHelpers.newBuilderFromString("Doc ID "), docID, "Doc Id");
		// Always clears before rebuilding so earlier filter results do not leak into this pass.
		if(filteredDocs != null) filteredDocs.clear();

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
		// The empty string means "All": filtering is skipped and the full folder contents stay in
		// docsList.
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
			// docsList is replaced by the filtered subset in place, so the next filter must start
			// from a rebuilt list, which the setDocsForList call above provides.
			docsList.clear();
			docsList.addAll(filteredDocs);
		}

		// The empty message depends on the active filter; an unknown code leaves the previous
		// emptyDocTypeMessage unchanged.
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

		// Clearing the adapter makes buildDocsList create a fresh one for the new list rather than
		// reuse the old one.
		adapter = null;
		buildDocsList();
	}

	/* Returns the document at the selected position, or null if there is none */
	private AdvancedDocument openGalleryPicker() {
		try{
			// Any failure, such as a null adapter or an out-of-range position, returns null.
			return ((NewAdvancedDocsRecyclerAdapter)adapter).getItemAt(selectedPosition);
		}catch (Exception ignore){ }
		return null;
	}

	private void shareDocumentLink() {
		AdvancedDocument document = openGalleryPicker();
		if(document==null){
			if(isSavedDocsList){
				// In the saved docs list the adapter may not hold the item, so it is looked up by
				// id in downloadDocuments.
				document = (AdvancedDocument)DocsCache.downloadDocuments.getElement(docsList.get(selectedPosition).id);
			}
		}

		final Intent intent = new Intent(_instance.get(), ShareDocumentLink.class);
		intent.putExtra("docId", document.id);
		intent.putExtra("docLink", document.mLink);
		isActivityPerformed = true;
		startActivity(intent);

	}
	private void downloadSelectedDocument() {

		// Without storage permission the request is made and the download is dropped; the user
		// must tap again.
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
			if (((NewAdvancedDocsRecyclerAdapter)adapter).fileDownloadListener == null) {
				((NewAdvancedDocsRecyclerAdapter)adapter).setFileDownloadListener();
			}

			((MFile) document).isSavedOnly = true;

			downloadTransaction = createDownloadTransaction((MFile) document,
					false,
					false,
					true,
					((NewAdvancedDocsRecyclerAdapter) adapter).fileDownloadListener);
			TransactionQManager.getInstance().addDownloadAttToQueue(downloadTransaction, document);
		} else{

			MAToast.makeText(_instance.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
		}
	}

	private boolean checkFolderUploadAccess(){
		// The && binds only to the first comparison, so docID is dereferenced for the remaining
		// checks even when it is null. Virtual root ids ("0", "PROJECT", "GROUP" and so on) always
		// allow the action.
		if(docID != null && docID.equalsIgnoreCase("PROJECT") || docID.equalsIgnoreCase("GROUP") || docID.equalsIgnoreCase("REPORTS_FOLDER_NAME") || docID.equalsIgnoreCase("0") || docID.equalsIgnoreCase("DEPARTMENT") || docID.equalsIgnoreCase("OPPORTUNITY")){
			return true;
		} else if (docID != null && !docID.equalsIgnoreCase("0")){
			AdvancedDocument document = DocsCache.masterDocsList.get(docID);

			if(document==null) {
				document = (AdvancedDocument) DocsCache.searchDocsList.getElement(docID);
			}
			if(document != null && document.isFolder){
				MFolder folder = (MFolder) document;
				boolean hasFolderDownloadAccess = Utility.canDownloadFolderFile(folder.docRole);
				// A folder with no role is treated as downloadable, so only canUpload decides for
				// it.
				if(folder.docRole == null || folder.docRole.isEmpty()) hasFolderDownloadAccess = true;
				// A team admin acting from a project may upload even when the folder itself
				// forbids it, but only when the project is in MATeamsCache.master.
				if((folder.canUpload && hasFolderDownloadAccess) || (isFromProjectAction && projectId != null && MATeamsCache.master.containsKey(projectId) && MATeamsCache.getProject(projectId).isTeamAdmin)){
					if(folder.parentDocID != null) return true;
					else return true;
				} else {
					// The error dialog picks its message from the folder's conversation, falling
					// back to the current project.
					String convID = folder.convId != null ? folder.convId : projectId;
					isPasscodeExpired(convID);
					return false;
				}
			}
		}
		return true;
	}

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
	private void refreshDocs2() {
		CommonHelpers.logBuilderText(CommonHelpers.newBuilderFromString("refreshDocs() :: BEGIN :: docid :: "), docID, logTag7);
		if(docID != null){
			if(docID.equalsIgnoreCase("0")){
				RequestUtility.sendRootDocRequest(BaseActivity.baseIntsance.get(), getApplicationContext());
			}else {
				// RECENT, SHARED and PINNED use the newer endpoint only when isLatestServer is
				// set; otherwise they are requested as ordinary folders.
				if((docID.equalsIgnoreCase("RECENT") || docID.equalsIgnoreCase("SHARED") || docID.equalsIgnoreCase("PINNED")) && isLatestServer){
					RequestUtility.sendNewDocsDetails(_instance.get(), docID, _instance.get(),1);
				} else {
					RequestUtility.sendFolderDocRequest(docID, _instance.get(), getApplicationContext(),1);
				}
			}
			// Paging restarts at page 1 after any refresh request.
			pageNumber = 1;
		}
		Log.d(logTag7, "refreshDocs() :: END ");
	}

	private void reloadCurrentFolder() {
		AdvancedDocument folderModel = DocsCache.masterDocsList.get(docID);
		if(folderModel != null && folderModel.isFolder){
			if(getParent() != null)
				((ProjectDetailsView) getParent()).headerBar.showProgressLoaderInUI();
			else
				headerBar.showProgressLoaderInUI();

			headerBar.hideDownIcon();
			// Clears the text filter so the reloaded list is shown unfiltered.
			filterEditText.setText("");
			refreshDocs2();
			pageNumber = 1;
		}
	}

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
					MFile localFile = (MFile) DocsCache.downloadDocuments.getElement(id);
					// When the saved copy matches the server version, the server entry's path is
					// the file to delete; otherwise the saved copy's own path is used.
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
					// The server entry is reset so it no longer shows as downloaded.
					DocsCache.downloadDocuments.remove(remoteEntry.id);
					remoteEntry.localStorageViewPath = null;
					remoteEntry.localStorageDownloadedPath = null;
					remoteEntry.isDownloaded = false;
				} else {
					// With no server entry, the saved copy is expected to exist here.
					MFile localFile = (MFile) DocsCache.downloadDocuments.getElement(id);
					if(localFile.localStorageDownloadedPath != null){
						file = new File(localFile.localStorageDownloadedPath);
						if(file.exists())
							file.delete();
					}
					DocsCache.downloadDocuments.remove(localFile.id);
				}

				// The -129 arguments are passed as given to the handler for message 2.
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

	private void showMoreOptionPopup(){
		int[] keys;
		ArrayList<Integer> list = new ArrayList<>();

		if(docID != null){
			AdvancedDocument document = DocsCache.masterDocsList.get(docID);
			MFolder folder = (MFolder) document;
			// Pin and filter are never offered at the root folder "0".
			if(document != null && !document.id.equalsIgnoreCase("0")){
				if(document.isFolder){
					list.add(R.string.str_pin_it);
				}
				// Filter appears only when the folder holds at least one file.
				if(folder.files.size() > 0){
					list.add(R.string.str_filter);
				}
			}
		}

		keys = new int[list.size()];

		for (int i = 0; i < list.size(); i++) {
			keys[i] = (int) list.get(i);
		}
		// No popup is shown when there are no options.
		if(keys.length > 0){
			moreOptionsPopup4 = UiUtility.showMoreOptionsAsPopup(keys, _instance.get(), new MoreOptionClickListener(), getString(R.string.share_an_update));
			View anchor = findViewById(R.id.image_action_btn);
			moreOptionsPopup4.showAtLocation(anchor, Gravity.TOP | Gravity.END, (int)getResources().getDimension(R.dimen.arrow_padding), (int)(getResources().getDimension(R.dimen.headerbar_height)/(float) 2) + (int)getResources().getDimension(R.dimen.arrow_padding));
		}
	}

	private PopupWindow moreOptionsPopup4;

	private void sendReadOnReceipts(){
		if(docsList != null && docsList.size()>0){
			ArrayList<String> baseColl = new ArrayList<>();
			for(int i=0; i<docsList.size(); i++){
				baseColl.add(docsList.elementAt(i).id);
			}

			// All ids in the current list are sent in one read receipt request.
			String[] values = { Engage.sessionId, Utility.encodeData(baseColl)};

			Transaction mTransaction = new Transaction(1,"POST",Engage.completeUrl,Utility.getCookie(),125, values,Cache.responseHandler,_instance.get(),null,0);
			TransactionQManager.getInstance().addRoRToQueue(mTransaction);
		}

	}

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
				// Each label maps to the code that canShowPrompts checks; PDF is matched by
				// literal text. An unmatched label closes the dialog without refiltering.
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
}
