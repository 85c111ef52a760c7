package com.ms.engage.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.text.CommonHelpers;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IGotDocsList;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

public class DocsBaseActivity extends ProjectBaseActivity
		implements IGotDocsList, View.OnClickListener, IPushNotifier,
		IUpdateFeedCountListener, IFileDownloadListener,OnHeaderItemClickListener,
		DialogInterface.OnCancelListener,SwipeRefreshLayout.OnRefreshListener,
        OnComposeActionTouch,OnLoadMoreListener,IFileUploadListener
{
	private SwipeMenuRecyclerView recyclerView;
	public static boolean isShareFlow;
	protected static boolean isCamera;
	protected static boolean isRecordAudio;
	protected static boolean isFromSharePhotoVideo;
	protected static boolean isUploadFile;
	protected static boolean isCreateFolder;
	protected static boolean isMove;
	private boolean isDownloadPending;
	int downloadStatusCode;
	SharedPreferences preferences;
	final String logTag7 = DocsBaseActivity.class.getSimpleName();

	private final Vector<AdvancedDocument> docsList = new Vector<>();
	protected NewAdvancedDocsRecyclerAdapter adapter;
	protected SwipeRefreshLayout swipeRefreshLayout;
	protected String docID = "";
	protected String projectId;
	protected boolean isFromCreateFolder;
	private boolean isFromUpload;
	protected boolean isFromProjectAction = false;//This variable is getting used when the request comes from Project action

	public boolean showHeader = true;
	public boolean isSavedDocsList = false;
	public EditText filterEditText;
	protected MAToolBar headerBar;
	private PopupWindow filterPopup;

	protected WeakReference<DocsBaseActivity> _instance;

    private int currentFilterMode = 0;
    private int selectedPosition = -1;
    protected boolean isServerVersion12_9;
	protected boolean isLatestServer;
    protected boolean fromLink = false;
    protected int pageNumber = 1;

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.d(logTag7, "onCreate() :: BEGIN ");
		super.onCreate(savedInstanceState);
		_instance = new WeakReference<>(this);
		preferences = getSharedPreferences(Constants.PULSE_PREF, MODE_PRIVATE);
		// An activity hosted inside a parent uses the no-title theme. Only a top-level launch that
		// carries a projectId gets the project drawer layout.
		if(getParent()!=null)
		{
			setTheme(R.style.AppThemeNoTitle);
		}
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

		MAThemeUtil.INSTANCE.setProgressBarColor((ProgressBar)findViewById(R.ViewIds.progress));
		findViewById(R.ViewIds.refresh_btn_view).setOnClickListener(_instance.get());
		String serverVersion = PulsePreferencesUtility.INSTANCE.get(_instance.get()).getString("mangoapps_current_version",
				"0.0");
		// Version strings are compared lexically, not numerically: "12.94" sorts above "12.9" and
		// "9.0" sorts above "12.9", so this flag is only reliable while versions share the same
		// digit count before the dot. A missing preference yields "0.0", which leaves both flags
		// false.
		isServerVersion12_9 = serverVersion.compareTo("12.9") > -1;

		isDownloadPending = serverVersion.compareTo("12.94") > -1;
		isFontAwesomeEnabled = ConfigurationCache.fontAwesomeIconStyle!=-1;

		Intent intent = getIntent();

		findViewById(R.ViewIds.compose_btn).setVisibility(View.GONE);

		// Extras are read only for non-search intents, so a search launch keeps the empty default
		// docID.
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
				downloadStatusCode = extras.getInt("shareValue");
				if (extras.containsKey("showHeader"))
					showHeader = extras.getBoolean("showHeader");
				if (extras.containsKey("FROM_LINK"))
					fromLink = extras.getBoolean("FROM_LINK");
				//Handle Share from Photo/Video
				if (isFromSharePhotoVideo) {
					//If the share value is 230, open the attachment preview
					if (downloadStatusCode == 230) {
						Intent intent1 = new Intent(_instance.get(), AttachmentPreviewActivity.class);
						intent1.putExtra("shareValue", 230);
						intent1.putExtra("folderId", docID);
						intent1.putExtra("headerName", "File");
						intent1.putExtra("capturedList", intent.getSerializableExtra("capturedList"));
						makeActivityPerfromed();
						startActivityForResult(intent1, 0x08);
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
		if (!Utility.isCurrentSever(_instance.get()))
			isLatestServer = false;
		else
			isLatestServer = Utility.isLatestServer(_instance.get()) == 1;

		if (PushService.isRunning)
		{
			setHeaderView2();
			swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.ViewIds.swipeRefreshLayout);
			swipeRefreshLayout.setOnRefreshListener(_instance.get());
			swipeRefreshLayout.setVisibility(View.VISIBLE);

			recyclerView = findViewById(R.ViewIds.main_files_list);
			recyclerView.setVisibility(View.VISIBLE);
			
			UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout,_instance.get());

			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
			{


						@Override
						public void onScrolled(RecyclerView recyclerView, int dx, int dy)
						{
							super.onScrolled(recyclerView, dx, dy);
							final LinearLayoutManager layoutManager = (LinearLayoutManager)DocsBaseActivity.this.recyclerView.getLayoutManager();
							// Pull-to-refresh is only allowed while the list is scrolled to its
							// very top or has no children. Scrolling down disables it at once, so
							// a downward swipe inside the list is not taken as a refresh.
							if((dy <= 0 && layoutManager.findFirstCompletelyVisibleItemPosition()==0) || DocsBaseActivity.this.recyclerView.getChildCount() == 0)
							{
								// The re-enable check waits 500 ms and then applies the same rules
								// as the initial setup. The one difference is that the saved-docs
								// list may refresh here when it has downloaded items.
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

			// Runs after layout so the initial enabled state is set once the view is attached.
			// Refresh is enabled only for a real folder docID, never in the saved-docs list or in
			// the share flow.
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

			UiUtility.setRecyclerDecoration(recyclerView,R.ViewIds.empty_list_label,_instance.get(),swipeRefreshLayout);
			Cache.docsListener = _instance.get();
		}
		Log.d(logTag7, "onCreate() :: END");
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, View v, ContextMenu.ContextMenuInfo contextMenuInfo)
	{
		Log.d(logTag7, "onCreateContextMenu() - BEGIN");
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
				// If any queued download task's document is already downloaded, the whole remove
				// menu is discarded, so no entry can be removed while tasks are pending.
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
				// The download option appears only when the docs app is enabled and present in the
				// app list, and only for files not already in the downloaded set.
				boolean isAnnotationPresent = AppManager.isMangoDocs && Utility.getAppIndexByAppName("MangoDocs") != -1;

				{
					if (isAnnotationPresent &&  !DocsCache.downloadDocuments.contains(mFile)){
						menu.add(0, 1001, 0, getString(R.string.str_download_file));
					}
				}

				menu.add(0, 1002, 1, getString(R.string.str_get_link));

				// Like, view-likes and document-feed actions are offered only on the latest
				// server, each depending on the file's own state.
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
		Log.d(logTag7, "onCreateContextMenu() - END");

	}
	
	
	@Override
	protected void onDestroy()
	{
		Log.d(logTag7, "onDestroy() :: BEGIN ");
		super.onDestroy();
		if (isSavedDocsList)
		{
			clearFileVersionUpdateTaskList();
		}
		Log.d(logTag7, "onDestroy() :: BEGIN ");
	}


	@Override
	public void onDownloadStarted(Object obj, Object object) {
		// The activity is reached through the weak reference, so callbacks that arrive after it
		// has been collected just do nothing.
		if(_instance!=null && _instance.get() !=null && _instance.get().adapter!=null) {
			_instance.get().adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFileHandled(Object obj,String _statusCode) {

		int statusCode=-1;
		// A null or empty status is stored as -1. A non-numeric status throws
		// NumberFormatException from parseInt. The cast assumes obj is always an MFile.
		if(_statusCode!=null && !_statusCode.isEmpty())
			statusCode=Integer.parseInt(_statusCode);
		MFile mFile=(MFile)obj;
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
		
	if(keyCode == KeyEvent.KEYCODE_MENU){
		isActivityPerformed = true;
		showMoreOptionPopup();
	}
		return super.onKeyDown(keyCode, event);
	}



    @Override
	public void onLoadMore() {
        if (docsList == null) {
            return;
        }

        if (isInSearchMode()) {
			// The page to fetch comes from how many rows are already loaded, at 50 per page. With
			// 120 rows: 120/50 = 2, the remainder 20 makes it 3 pages held, and the final
			// increment requests page 4. With exactly 100 rows: 2 pages held, page 3 is requested.
			int pageNo = (docsList.size() / 50);
			if (docsList.size() % 50 != 0)
				pageNo++;
			pageNo++;

			RequestUtility.searchAdvancedDocsRequestPage(_instance.get(),379, CommonHelpers.getTrimmedText(filterEditText),_instance.get(), docID, isShareFlow,
			                                                    pageNo);
		}
		else
		{
			// The page count is rebuilt from the list size only while pageNumber is still 1. After
			// that, each call just advances the stored counter, so pageNumber must be reset to 1
			// whenever the list is reloaded from the start. Otherwise paging would continue past a
			// fresh first page.
			if (pageNumber == 1) {
				pageNumber = (docsList.size() / 50);
				if (docsList.size() % 50 != 0)
					pageNumber++;
			}

			pageNumber++;

			// The RECENT, SHARED and PINNED views use a separate request only on the latest
			// server. Every other docID, including these three on older servers, is paged as an
			// ordinary folder. docID must be non-null here or equalsIgnoreCase throws.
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
		Log.d(logTag7, "onLowMemory : BEGIN");
		Utility.handleLowMemory();
		super.onLowMemory();
		Log.d(logTag7, "onLowMemory : END");
	}
	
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
				isShareFlow = bundle.getBoolean("isShareFlow");
				isMove= bundle.getBoolean("isMove");
				isFromProjectAction = bundle.getBoolean("isFromProjectAction");
			}
		}
		CommonHelpers.logBuilderBoolean(CommonHelpers.newBuilderFromString("onNewIntent() - BEGIN isShareFlow : "), isShareFlow, logTag7);
		Log.d(logTag7, "onNewIntent() - END");
	}
	
	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		
		case android.R.id.home:
			if(filterPopup != null && filterPopup.isShowing())
			{
				filterPopup.dismiss();
				filterPopup = null;
			}	
			else
			{
				// Home closes the filter popup first if it is open. The activity is finished only
				// when no menu drawer is present, and the pending temporary selection is cleared
				// first.
				if (mMenuDrawer == null) {
					DocsCache.tempSelectionObj = null;
					makeActivityPerfromed();
					finish();
				}
			}
			break;
		
		case R.ViewIds.pin_it:
		{
			// Assumes the current docID exists in masterDocsList. A missing entry passes null to
			// setupShortcut.
			AdvancedDocument doc = DocsCache.masterDocsList.get(docID);
			Intent shortcutIntent = setupShortcut(doc);
			sendBroadcast(shortcutIntent);
		}
		break;
		case R.ViewIds.filter:
			showFileTypeFilter();
			break;
			
			
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	
	
	@Override
	protected void onPause() {

		Log.d(logTag7, "onPause() :: BEGIN ");
		Log.d(logTag7,"onPause() :: isActivityPerformed "+isActivityPerformed+" "+this);
		super.onPause();
		PushService pushService = PushService.getPushService(); // Get Push service instance
		if (pushService != null) {
			pushService.unRegisterPushNotifier(_instance.get());
			pushService.setGotIMListener(null);
		}
		unRegisterFeedCountListener();
		Log.d(logTag7, "onPause() :: END ");
	}
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The saved-docs list shows no options menu at all.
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
		// Without a network the spinner is stopped straight away, because no response would ever
		// end it.
		if (Utility.isNetworkAvailable(getApplicationContext()))
		{
			clearFilterText();
			if (isSavedDocsList)
				sendReadOnReceipts();
			else
				refreshDocs2();
		}
		else
			swipeRefreshLayout.setRefreshing(false);
	}

	 @Override
	 public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults)
	 {

		 // Code 1000 is this screen's permission request. If the permission is denied and no
		 // rationale can be shown (typically "don't ask again"), the user is sent to the settings
		 // dialog instead.
		 if (requestCode == 1000 && permissions.length > 0)
		 {
			 if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])
					     && ContextCompat.checkSelfPermission(this,permissions[0]) != PackageManager.PERMISSION_GRANTED)
			 {
				 PermissionUtil.showPermissionDialogSetting(_instance.get(),permissions[0],false);
			 }
		 }
		 super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	 }
	
	@Override
	protected void onResume() {

		Log.d(logTag7, "onResume() :: BEGIN ");
		super.onResume();
		if (PushService.isRunning) {

			Intent intent1 = getIntent();
			if(intent1!=null && intent1.getAction()!=null && Intent.ACTION_SEARCH.equals(intent1.getAction()))
			{
				Log.d(logTag7, "onResume() :: search action ");
				headerBar.removeAllActionViews();
				removeHeaderActions();
			}
			buildDocsList();
			if(adapter!=null) {
				// A list with fewer than 50 rows means the first page was short, so there is
				// nothing more to load and the footer is hidden. A full page of 50 or more keeps
				// the footer for load-more.
				adapter.setFooter(!(docsList!=null && docsList.size()<50));
			}
		}
		registerFeedCountListener(_instance.get());
		Log.d(logTag7, "onResume() :: END ");
	}

	@Override
	public void onServiceStartCompleted() {
		super.onServiceStartCompleted();

		// When the service finishes starting, this resets to the normal, unfiltered folder view
		// and rebinds the refresh listener, the list and the docs listener.
		currentFilterMode = 0;
		isSavedDocsList = false;

		setHeaderView2();

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.ViewIds.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(this);

		recyclerView = findViewById(R.ViewIds.main_files_list);

		Cache.docsListener = _instance.get();
		resetEmptyText(false);
		PushService pushService = PushService.getPushService();
		if (pushService != null) {
			pushService.registerPushNotifier(_instance.get());
		}
	}
	
	
	@Override
	protected void onStart() {
		
		Log.d(logTag7, "onStart() :: BEGIN ");
		super.onStart();

		// Push and IM listeners and the compose button are set up only for the folder with docID
		// "0". The onPause unregistering runs for every folder.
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
		Log.d(logTag7, "onStart() :: END ");
	}

	@Override
	protected void onStop() {
		
		Log.d(logTag7, "onStop() :: BEGIN ");
		super.onStop();
		// Clearing the docs listener on stop keeps cache callbacks from reaching a screen that is
		// no longer visible. It is set again in onCreate and onServiceStartCompleted.
		Cache.docsListener = null;
		CommonHelpers.logBuilderBoolean(CommonHelpers.newBuilderFromString("onStop() :: isActivityPerformed "), isActivityPerformed, logTag7);
		Log.d(logTag7, "onStop() :: END ");

	}
	
	private ArrayList<String> composeOptions=new ArrayList<>();

	boolean isFontAwesomeEnabled = false;

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (v.getId()) {
			case R.ViewIds.compose_btn:
				// On touch-up the compose options are rebuilt before the dialog opens, so the
				// dialog reflects the current state. Returning true consumes every touch on this
				// view.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.startAnimation(UiUtility.getAnimation(1f, 0.5f));
						break;
					case MotionEvent.ACTION_UP:
						int id =	CommonHelpers.animateViewId(1f,0.5f,v);
						if (id == R.ViewIds.compose_btn) {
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
}
