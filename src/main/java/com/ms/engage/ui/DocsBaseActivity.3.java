package com.ms.engage.ui;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IGotDocsList;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.model.Transaction;
import com.ms.engage.storage.AdvancedDocumentsTable;
import com.ms.engage.storage.DBManager;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MModel;

/**
 * Activity base for the document screens. It handles results returned by the child screens
 * (upload, pick, move, shortcut), header and list clicks, and context-menu actions on a document.
 */
public class DocsBaseActivity extends ProjectBaseActivity implements IGotDocsList, View.OnClickListener,
		IPushNotifier, IUpdateFeedCountListener,IFileDownloadListener, OnHeaderItemClickListener,DialogInterface.OnCancelListener, SwipeRefreshLayout.OnRefreshListener,OnComposeActionTouch,
		OnLoadMoreListener,IFileUploadListener
{

	final String logTag7= DocsBaseActivity.class.getSimpleName();
	/**
	 * Backing list for the recycler adapter. onActivityResult inserts into it directly when it
	 * shows an upload folder at the top.
	 */
	private final Vector<AdvancedDocument> docsList = new Vector<AdvancedDocument>();
	protected NewAdvancedDocsRecyclerAdapter adapter;
	protected String docID = "",folderId = "";
	protected SwipeRefreshLayout swipeRefreshLayout;
	protected MAToolBar headerBar;
	protected WeakReference<DocsBaseActivity> _instance;
	protected boolean isFromCreateFolder= false,isFromProjectAction = false;

	/**
	 * Static flag, so it is shared by every instance of this activity. When set, the done button
	 * returns 555 instead of 501, so the caller sees a move target rather than a plain folder
	 * pick.
	 */
	protected static boolean isMove = false;
	protected static boolean isFromSharePhotoVideo=false;
	private boolean isFromUpload = false;
	public static boolean isShareFlow = false;
	public boolean isSavedDocsList = false;
	private int currentFilterMode=0;
	protected 	boolean fromLink = false;
	private SwipeMenuRecyclerView recyclerView;
	Dialog activeDialog;
	private Dialog actionDialog;
	//get SharedPreferences object
	SharedPreferences preferences;


	/**
	 * Dispatches on requestCode. Codes 2, 6 and 8 are upload results. 13, 106, 100, 103 and 107
	 * are handled in the else branch, which clears bNotifyActivity. Only that cleared flag lets a
	 * resultCode of 0 finish the screen further down.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		Log.d(logTag7, "onActivityResult() - BEGIN DATA "+data);
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(logTag7, "onActivityResult() - BEGIN "+"data "+requestCode + " resultCode "+resultCode);

		boolean bNotifyActivity = true;

		// handle shortcut install
		if(requestCode == 106&&data != null && data.getAction() != null && data.getAction().equals("com.android.launcher.action.INSTALL_SHORTCUT")) {
			setResult(resultCode, data);
			makeActivityPerfromed();
			finish();
		}

		if(requestCode == 2 || requestCode == 6 || requestCode == 8)
		{
			if(data!= null && resultCode == RESULT_OK){
				isShareFlow= false;
				// The extras are dereferenced without a null check. An intent with no extras
				// throws here. An absent key falls back to folder id "0".
				docID = data.getExtras().getString("folderId","0");

				ArrayList<CustomGalleryItem> imdataList = new ArrayList<>();
				// addAll throws if "captured_list" is missing, because the extra is cast and
				// copied without a null check.
				imdataList.addAll((ArrayList<CustomGalleryItem>) data.getSerializableExtra("captured_list"));

				// checking for the 200 file size limit
				ArrayList<CustomGalleryItem> sizeHitModelList = new ArrayList<>();
				if(imdataList.size() > 0)
				{
					String tempFileName = "";
					boolean showErrorMessage = false;
					for(CustomGalleryItem model : imdataList)
					{
						// Items at or over the 200 limit are collected and then dropped from the
						// upload batch. Every rejected name goes into a single message, for
						// example "a.mp4,b.mov" followed by the size error text.
						if(FileUtility.checkForFileSize(model.fileSize, 200))
						{
							sizeHitModelList.add(model);
							tempFileName = tempFileName + model.fileName+",";
							showErrorMessage = true;
						}
					}
					if(showErrorMessage)
					{
						// substring strips the trailing comma left by the loop. This is reached
						// only when at least one name was added, so the string is never empty
						// here.
						Message msg = mHandler.obtainMessage(-1, 1, 1, tempFileName.substring(0, tempFileName.length()-1)+" "+String.format(getString(R.string.error_in_uploading_video_file), "200"));
						mHandler.sendMessage(msg);
					}

					// Oversized items are removed before any MFile is created, so they never
					// appear in the cache or the database.
					imdataList.removeAll(sizeHitModelList);
				}

				AdvancedDocument model = DocsCache.masterDocsList.get(docID);
				if(data.getExtras().containsKey("fromUploadNewVersion"))
				{
					String  currentSelDocID = data.getExtras().getString("currentSelDocID");
					if(model != null && currentSelDocID!= null && !currentSelDocID.isEmpty())
					{
						ArrayList<MFile> uploadedFile = new ArrayList<>();
						// A new version takes only the first captured item. If every item was
						// dropped for size, imdataList.get(0) throws.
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
						// This transaction is keyed by folderId, not docID. All files in the batch
						// share one transaction id and one uploadedFile list.
						MTransaction transaction= new Transaction(1,new String[]{folderId},uploadedFile);
						((HashMap) Cache.fileUploadTransactionHashMap).put(transaction.id, transaction);
						// Cache.lock serialises cache and table writes against other users of the
						// shared docs cache.
						synchronized (Cache.lock) {

							SQLiteDatabase db = null;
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
									AdvancedDocumentsTable.addFile(fileModel,db);
								}
							}
							catch (Exception e) {
								// Adding file model to master file model list as well
								for(CustomGalleryItem item : imdataList)
								{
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

				// Rebuilds the visible list from the folder's current children. The early return
				// skips the cancel and finish handling at the end of the method.
				if(model != null)
				{
					MFolder folderModel = (MFolder)model;
					setDocsForList(folderModel.folders, folderModel.files);
					buildDocsList();
				}
				return;
			}
		}
		else
		{
			if(requestCode == 13)
			{
				if(resultCode == RESULT_OK){
					Message msg = mHandler.obtainMessage(2, -154, -154);
					mHandler.sendMessage(msg);
				}
			}
			else if(requestCode == 106){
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
					// Request 100 with result 555 comes back from the move-target picker. data
					// must be non-null here.
					String selectedFolderId = data.getExtras().getString("folderId", "0");
					Iterator it = DocsCache.tempSelection.entrySet().iterator();
					// it.next() throws on an empty selection. Only the first selected entry
					// decides the source parent and whether this is a file move or a folder move,
					// so the selection is assumed to be all files or all folders from one parent.
					Map.Entry pair = (Map.Entry)it.next();

					String key = (String) pair.getKey();
					AdvancedDocument value = (AdvancedDocument) pair.getValue();

					Log.d(logTag7, "sendMoveFilesRequest: "+TextUtils.join(",", DocsCache.tempSelection.keySet()));

					// Moving into the folder the items already live in is refused with a toast,
					// and no request is sent.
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
						MAToast.makeText(DocsBaseActivity.this, R.string.err_move_same_folder, 0);
				}
				else if(resultCode != 501)
				{
					makeActivityPerfromed();
					setResult(501, data);
					finish();
				}
			}
			else if(requestCode == 103 || requestCode == 107)
			{
				isShareFlow= false;
				isSavedDocsList = false;
				currentFilterMode= 0;
				boolean uploadFolderShown = false;

				// Request 107 takes this path whatever the resultCode is. Request 103 takes it
				// only on 102.
				if(resultCode == 102 || requestCode == 107)
				{
					if(data!= null)
					{
						// With no "folderId" but an "UploadFolderId", the upload target is pinned
						// to the top of the list. It is looked up first in the master cache and
						// then in the search results.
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
				else if(resultCode == 0 && data != null)
				{
					Bundle bundle = data.getExtras();
					// A cancelled result restores the folder that was open before, defaulting to
					// "0".
					docID = bundle.getString("oldFolderId","0");
				}

				if(!uploadFolderShown)
				{
					if(isFromUpload)
						isShareFlow= true;

					MModel model = (AdvancedDocument) DocsCache.masterDocsList.get(docID);

					if(model != null)
					{
						docID = model.id;
						MFolder folderModel = (MFolder)model;
						// Result 102 sets the folder's requestStatus to -1. This appears to make
						// the folder's contents be requested again.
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


		// Finishes on cancel only for the non-upload request codes, and never for 103. Screens
		// opened from the side navigation first restore the stored landing tab so the drawer
		// highlight matches.
		if(resultCode == 0 && requestCode!= 103 && !bNotifyActivity){
			setResult(RESULT_CANCELED);
			if (getIntent().hasExtra("from_side_navigation")) {
				int selectedTab = preferences.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
				MenuDrawer.setSelectedIndex(selectedTab);
				Utility.setActiveScreenPosition(_instance.get(), selectedTab);
			}
			makeActivityPerfromed();
			finish();
		}

		// In the share photo/video flow the screen always closes once any result comes back.
		if(isFromSharePhotoVideo) {
			makeActivityPerfromed();
			finish();
		}

		Log.d(logTag7, "onActivityResult() - END "+ isShareFlow);
	}

	@Override
	public void onClick(View v)
	{
		Log.d(logTag7, "onClick() :: BEGIN ");

		switch(v.getId())
		{

			case R.id.action_btn: {

				Log.d("", "intent "+getIntent());
				Log.d("", "intent "+getIntent().getAction());

				// When launched to create a launcher shortcut, the done button returns the
				// shortcut intent for the current folder instead of a folder selection.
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

				Log.d(logTag7, "***** DOC ID ***** " + docID);
				if(docID  == null || docID.trim().length() == 0)
				{
					strDocFolderPath = getString(R.string.mango_docs_cloud);
				}

				else if(docID.equalsIgnoreCase("c")){
					strDocFolderPath = getString(R.string.files_in_cloud);
					docID = "";
				}else{
					// Returns the checked folder as the result. tempSelectionObj must be set by
					// the checkbox handler, otherwise this throws. It is cleared before finishing
					// so the selection does not carry over to the next screen.
					docID= ((MModel)DocsCache.tempSelectionObj).id;
					if(!checkFolderUploadAccess())
						return;
					AdvancedDocument model = DocsCache.masterDocsList.get(((MModel)DocsCache.tempSelectionObj).id);
					if(model ==  null)
						model = (AdvancedDocument) DocsCache.searchDocsList.getElement(docID);
					if(model != null && model.isFolder){
						MFolder modelFolder = (MFolder)model;
						strDocFolderPath = model.name;
					}
					Log.d(logTag7, "***** folderName ***** "+strDocFolderPath);
					Intent intent = new Intent();
					intent.putExtra("docFolderPath",strDocFolderPath);
					intent.putExtra("folderId", ((MModel)DocsCache.tempSelectionObj).id);

					makeActivityPerfromed();
					DocsCache.tempSelectionObj= null;
					setResult(isMove ? 555 : 501, intent);
					finish();
				}

				break;
			}

			case R.id.image_action_btn:
			{

				// The tag holds the drawable resource id of the icon, which identifies which
				// header action was tapped.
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
				RequestUtility.sendRootDocRequest(BaseActivity.baseIntsance.get(), getApplicationContext());
				break;
			}
			case R.id.feeds_list_item_id:{
				int position = (Integer) v.getTag();
				v.findViewById(R.id.file_update_progress_view).setVisibility(View.VISIBLE);
				v.findViewById(R.id.progress_bar_unit).setVisibility(View.GONE);
				handleItemClick(position,v.getId());
				DocsCache.tempSelectionObj = null;

				break;
			}
			case R.id.create_folder:
			{

				isFromUpload = false;
				if(activeDialog != null)
					activeDialog.dismiss();
				if(storeRecentModels()){
					// The flag is set only for the duration of the passcode check, so that call
					// can tell it came from create-folder.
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
			case R.id.multi_selection:{
				if(activeDialog !=  null)
					activeDialog.dismiss();

				if(adapter != null){
					// Toggles multi-select mode. Entering it clears the previous selection and
					// wires the move and delete buttons. Leaving it unwires them.
					if(adapter.b()){
						adapter.a(false);
						findViewById(R.id.move_delete_panel).setVisibility(View.GONE);
						findViewById(R.id.delete_btn).setOnClickListener(null);
						findViewById(R.id.move_btn).setOnClickListener(null);
					}
					else{
						adapter.a(true);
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
				if(isShareFlow)
					handleItemClick(position, v.getId());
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
				final String id = (String) v.getTag();
				MFolder model = (MFolder)DocsCache.masterDocsList.get(id);

				if(((CheckBox) v).isChecked()){
					if(model!= null)
					{
						// The done button is enabled for any folder not at parent "0", and for a
						// top-level folder only when its folderRel is set and is not "g".
						// Otherwise the selection is cleared.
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
			case R.id.by_priority:{
				if(actionDialog != null && actionDialog.isShowing())
					actionDialog.dismiss();

				// Each sort option reloads only when the value actually changes, which avoids a
				// refetch when the current choice is tapped again.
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
		Log.d(logTag7, "onClick() :: END ");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Log.d(logTag7, "onContextItemSelected() - begin");
		// The returned document is the target of the context action. When it is null, no action
		// runs and the call still goes to super.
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

}
