package com.ms.engage.ui;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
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
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;
import ms.imfusion.model.MModel;

public class DocsBaseActivity extends ProjectBaseActivity  implements IGotDocsList, View.OnClickListener, IPushNotifier, IUpdateFeedCountListener, IFileDownloadListener, OnHeaderItemClickListener, DialogInterface.OnCancelListener, SwipeRefreshLayout.OnRefreshListener, OnComposeActionTouch, OnLoadMoreListener, IFileUploadListener {

	final String logTag7	= DocsBaseActivity.class.getSimpleName();
	protected NewAdvancedDocsRecyclerAdapter adapter;
	private final Vector<AdvancedDocument>	docsList			= new Vector<AdvancedDocument>();
	protected String projectId;
	protected MAToolBar headerBar;
	private PopupWindow					filterPopup;
	protected String docID="";
	private int fileTypeIndex = 0;
	protected String emptyDocTypeMessage = "";
	private String mimeType = "*/*";
	protected boolean isShortcutFlow = false;
	protected boolean isFromProjectAction = false;
	public boolean isSavedDocsList = false;
	protected boolean fromLink = false;

	private Dialog actionDialog;
    public
    EditText filterEditText;

	protected WeakReference<DocsBaseActivity>  _instance;

	protected void removeHeaderActions(){
		// The header is driven through the handler with what = 2 and the same code in arg1 and
		// arg2; -155 removes the header actions.
		Message msg = mHandler.obtainMessage(2);
	    msg.arg1 = -155;
	    msg.arg2 = -155;
	    mHandler.sendMessage(msg);	
	}

	protected void removeFilterText() {

	}

	protected void resetEmptyText(boolean noNw){
		fileTypeIndex = 0;
		mimeType = "*/*";
		int textID;
		// In search mode with no network, and outside the saved docs list, a query of two or more
		// characters shows the searching-on-server text. A shorter query shows the empty-list
		// text.
		if (isInSearchMode() && noNw && !isSavedDocsList) {
			textID = filterEditText.getText().length() >= 2 ? R.string.searching_on_server :	R.string.empty_doc_list_msg;
		} else
			textID = filterEditText == null || !filterEditText.getText().toString().isEmpty() ? R.string.no_results_available : R.string.empty_doc_list_msg;
		emptyDocTypeMessage = getString(textID);
	}

	protected void setDocHeaderTitle (String title) {
		// Code -157 carries the title in msg.obj. The header actions are set right after queuing,
		// before the handler has run.
		Message msg = mHandler.obtainMessage(2);
		msg.arg1 = -157;
		msg.arg2 = -157;
		msg.obj = title;
		mHandler.sendMessage(msg);
		setHeaderActions2();
	}

	/**
	 * Rebuilds docsList from scratch on every call, so the previous listing is always discarded
	 * first. In the shortcut flow, or in the share flow at the root ("0"), only folders are kept
	 * and the pseudo folders RECENT, PINNED and Offline Files are dropped. Files are added only
	 * when neither the share nor the shortcut flow is active. The file vector is passed to addAll
	 * unchecked, so it must not be null in that case.
	 */
	protected void setDocsForList(Vector<MFolder>	folders, Vector<MFile> file)
	{
		Log.d(logTag7, "setDocsForList() :: BEGIN " + docsList);
		docsList.clear();
		if(folders!=null && folders.size()>0){
			// At the root of the share or shortcut flow the pseudo folders are filtered out by id,
			// compared without case.
			if (isShortcutFlow || (isShareFlow && docID.equals("0"))) {
				for (int i = 0; i < folders.size(); i++) {
					String id = folders.get(i).id;
					if (!id.equalsIgnoreCase("RECENT")&& !id.equalsIgnoreCase("PINNED") && !id.equalsIgnoreCase("Offline Files"))
						docsList.add(folders.get(i));
				}
			}else {
				// Folders are sorted by name only below the root in the share flow; elsewhere they
				// keep the order they arrive in.
				if(!docID.equals("0") && isShareFlow) Cache.sortAdvancedDocumentsByName(folders);
				docsList.addAll(folders);
			}
		}
		if (!isShareFlow && !isShortcutFlow)docsList.addAll(file);
		
		Log.d(logTag7, "setDocsForList() :: END " + docsList.size());
	}
	
	@Override
	public void setFilterListActions (String query) {
		
	}

	public void setProgressUI(MFile file)
	{
		// Only a file whose parent is the folder on screen triggers a refresh, so progress in
		// other folders causes no redraw. A file with a null parentDocID throws here.
		if(file.parentDocID.equals(docID) && adapter != null){	
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Builds a launcher INSTALL_SHORTCUT broadcast intent. The inner intent reopens this document
	 * by id through the LAUNCH_DOC action, outside the share flow. A folder named "root", compared
	 * without case, gets the app's docs display name instead.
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
	 * Shows a breadcrumb popup of the ancestors of the current folder. Nothing is shown at the
	 * root, in Offline Files, or when the folder is not in DocsCache.masterDocsList.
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
			// In the project flow, a folder whose parent is one of the container ids is already at
			// the top, so there is no hierarchy to show.
			if((isFromProjectAction && (parentDoc.parentDocID.equalsIgnoreCase("GROUP")||parentDoc.parentDocID.equalsIgnoreCase("REPORTS_FOLDER_NAME")||parentDoc.parentDocID.equalsIgnoreCase("PROJECT")||parentDoc.parentDocID.equalsIgnoreCase("DEPARTMENT")||parentDoc.parentDocID.equalsIgnoreCase("0")||parentDoc.parentDocID.equalsIgnoreCase("Offline Files")|| parentDoc.parentDocID.equalsIgnoreCase("OPPORTUNITY"))))
				return;
			// Walks up parentDocID links and stops before a container id (project flow) or the
			// root "0" (otherwise). Each ancestor is added as it is looked up, so a missing cache
			// entry adds null and the next pass throws on it.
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
			
			// The walk collects nearest-first, so reversing gives a top-down path. Outside the
			// project flow the root "0" is then put in front.
			Collections.reverse(list);

			if(!isFromProjectAction)
				list.add(0, DocsCache.masterDocsList.get("0"));
		
			final FileHierarchyAdapter hierarchyAdapter = new FileHierarchyAdapter(list);

			final ListView subpagesList = (ListView)layout.findViewById(R.id.subpages_list_id);
			subpagesList.setAdapter(hierarchyAdapter);
			
			subpagesList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View convertView, int position, long id)
				{
					// Opened from a link, the breadcrumb is display only and taps do nothing.
					if(fromLink)
						return;
					docID	= ((MModel)hierarchyAdapter.getItem(position)).id;
					// Items are cast to MFolder, so every ancestor in the list must be a folder.
					// The share flow lists uploadFolders instead of folders.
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
						// Clearing filterPopup after dismiss lets the dismiss listener below skip
						// its own work, so it does not run twice.
						filterPopup = null;
					return false;
				}
			});

			// On API 25 and above the list is pushed down by the header bar height so it is not
			// drawn under the toolbar.
			if(Build.VERSION.SDK_INT >= 25) {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)notificationLayout.getLayoutParams();
				layoutParams.setMargins(0,(int)getResources().getDimension(R.dimen.headerbar_height),0,0);
				notificationLayout.setLayoutParams(layoutParams);
			}

			filterPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			filterPopup.setOutsideTouchable(true);
			filterPopup.setBackgroundDrawable(new BitmapDrawable());
			
			// When this activity is hosted inside ProjectDetailsView, the popup anchors to the
			// parent's toolbar.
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

			// The null check keeps the down icon from being reset twice when the touch handler has
			// already dismissed the popup and cleared the field.
			filterPopup.setOnDismissListener(() -> {
				if (filterPopup != null) {
					filterPopup.dismiss();
					headerBar.setDownIcon();
					filterPopup = null;
				}
			});
		}
	}

	Dialog activeDialog;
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
		// Places the dialog 60 px above the bottom edge of the header bar. For example, a 56 px
		// header gives y = -4.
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
		// location is never filled here, so both logged values use width - 0.
		int[] location = new int[2];
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		final android.graphics.Point size = new android.graphics.Point();
		display.getSize(size);
		int width = size.x;
		Log.e(logTag7, "showOptionDialog: " + (width - location[0]) + " " + UiUtility.pxToDp(_instance.get(), width - location[0]));
		Log.e(logTag7, "showOptionDialog: " + UiUtility.dpToPx(_instance.get(), 10));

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
	 * Both calls to getActionBtnTextByTag discard their result. The button that is actually used
	 * is taken from the headerBar argument further down.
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

		PressEffectHelper.attach((TextView) byRecentlyUpdated);
		PressEffectHelper.attach((TextView) byRecentlyCreated);
		PressEffectHelper.attach((TextView) byNameAsc);
		PressEffectHelper.attach((TextView) byNameDesc);

		// Action 0 ticks "updated at"; any other action ticks "name". A currentSortOrder other
		// than 0 ticks descending, and 0 ticks ascending.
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
		Log.e(logTag7, "showOptionDialog: " + (width - location[0]) + " " + UiUtility.pxToDp(_instance.get(), width - location[0]));
		Log.e(logTag7, "showOptionDialog: " + UiUtility.dpToPx(_instance.get(), 10));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Offsets the arrow from the right edge so it sits under the middle of the sort button.
		// For example, screen width 1080, button x 900 and width 100 give 1080 - 900 - 50 = 130 px
		// plus 5 dp. The AUTO_DELETE_FILES folder uses only the 5 dp.
		int offset = docID.equalsIgnoreCase("AUTO_DELETE_FILES") ? UiUtility.dpToPx(_instance.get(), 5)
				: ((width - location[0]) - (int)wd) + UiUtility.dpToPx(_instance.get(), 5);

		params.setMargins(0, 30, offset, UiUtility.dpToPx(_instance.get(), -2) + 3);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		actionDialog.findViewById(R.id.arrow_up).setLayoutParams(params);

		actionDialog.setOnDismissListener(dialog -> dialog.dismiss());
		actionDialog.show();
	}

    public void updateProgressUI(String fileId, int filePosition) {
		if(adapter!=null)
			adapter.notifyDataSetChanged();
	}

	protected void updateFilterUI(){}

	@Override
	public void updateCounts() {
		// Counts are refreshed through the handler (code -133) only at the root folder.
		if(docID!=null && docID.equalsIgnoreCase("0")){
			Message msg = mHandler.obtainMessage(2);
		    msg.arg1 = -133;
		    msg.arg2 = -133;
		    mHandler.sendMessage(msg);
		}
	}

	/**
	 * Static, so the share flag is shared by every instance and outlives the activity that set it.
	 */
	public static boolean isShareFlow;

	private ArrayList<String> composeOptions = new ArrayList<>();

	@Override
	public void updateWhatsNewChats(){
	}

	@Override
	public void onUploadFileHandled(Object obj1, Object obj2){
	   Log.d(logTag7,"onUploadFileHandled BEGIN ");
		CustomGalleryItem item =((CustomGalleryItem)obj1);
		// A new version of an existing file reloads the current folder from the cache. Once the
		// status is 2, the item is marked as no longer a new version and its current id is kept as
		// oldVersionDocId. Any other upload only redraws the list.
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
			}
		}
		else if(adapter!=null)
			adapter.notifyDataSetChanged();
		Log.d(logTag7,"onUploadFileHandled END ");
	}


	@Override
	public void updateUniversalComposeOptions(){
		// If no compose actions apply to the docs area, the compose button is hidden. It is never
		// made visible again here.
		String[] strings = Utility.getAppsRelatedShareActions(_instance.get(), "MangoDocs", false);
		composeOptions = new ArrayList<>(Arrays.asList(strings));
		if(composeOptions.isEmpty())
			findViewById(R.id.compose_btn).setVisibility(View.GONE);
	}

}
