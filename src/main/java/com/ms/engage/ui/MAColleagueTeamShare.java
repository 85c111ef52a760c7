/*
 * Lets the user send content shared from another app to one team or colleague, picked from two
 * tabs. callOnCreate reads the incoming intent. Plain text is kept in sharedText and sent directly
 * as a chat message. Streamed files are resolved to local paths by ShareIntentTask, collected in
 * capturedList and handed to AttachmentPreviewActivity when Next is tapped. Setup runs only once
 * PushService is up, from onCreate or from onServiceStartCompleted. Server replies arrive in
 * cacheModified and gotPush and are posted through mHandler (what 1, arg1 the request type, arg2 3
 * for success or 4 for failure); handleUI then routes them to a fragment, shows a toast or closes
 * the screen.
 */
package com.ms.engage.ui;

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
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IGotColleaguesListener;
import com.ms.engage.callback.IMsgAckUpdateNotifier;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAConversationTable;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomProgressDialog;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.PressEffectHelper;

import app.text.CommonHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;

public class MAColleagueTeamShare extends EngageBaseActivity implements View.OnClickListener, IPushNotifier, IMsgAckUpdateNotifier, IGotColleaguesListener {

	private static final String TAG10 = MAColleagueTeamShare.class.getSimpleName();
	/**
	 * Weak self-reference set in onCreate. Listener registrations, the dialog and toasts all go
	 * through it, so it must be assigned before callOnCreate or callOnStart run.
	 */
	protected WeakReference<MAColleagueTeamShare> _instance;

	/**
	 * Category codes for a multi-file share. commonType holds the first file's code, where 0 means
	 * no file yet. Video also counts as imageType, so a mix of images and videos still shares one
	 * category.
	 */
	private int commonType=0;
	private int imageType=1;
	private int audioType=2;
	private int fileType=3;
	/**
	 * Set once two files fall into different categories; every captured item is then relabelled
	 * "File".
	 */
	private boolean mixedTypes=false;
	/**
	 * Header label passed to the preview screen: "Gallery", "Audio" or "File", whichever
	 * ShareIntentTask set last.
	 */
	private String mediaType;
	private CustomProgressDialog progressDialog;
	ViewPager viewPager;
	protected EditText filterEditText;
	TabPagerAdapter pagerAdapter;

	private MModel selectedModel;

	/**
	 * True while ShareIntentTask runs. During that time cacheModified leaves the progress dialog
	 * open, so a server reply cannot hide it before the files are resolved.
	 */
	private boolean loading=false;
	private String sharedText;
	private boolean hasSharedText=false;

	/**
	 * Serves as the request code when the preview screen is started. In onActivityResult it is
	 * compared with the result code.
	 */
	private int attachmentRequestCode=2;
	private int captureRequestCode=3;

	private MConversation conversation;
	/**
	 * Cleared by cacheModified and gotColleaguesData. While it is true, onPostExecute keeps the
	 * progress dialog showing.
	 */
	private boolean waitingForServer=false;

	/**
	 * Builds the screen and reads the share intent. It needs _instance set and the push service
	 * running, so onCreate and onServiceStartCompleted both call it.
	 */
	protected void callOnCreate() {
		setContentView(R.layout.colleague_team_share);

		// Selections live globally in Cache; clearing them keeps a choice from an earlier share
		// from carrying over.
		Cache.selectedComposeUsers.clear();
		Cache.selectedProjects.clear();
		Utility.setAutoDestrucationFlag(_instance.get());

		viewPager = findViewById(R.id.viewpager);
		// Keeps both tab pages created while the user switches between them.
		viewPager.setOffscreenPageLimit(2);

		TabLayout tabLayout = findViewById(R.id.tabs);
		MAThemeUtil.INSTANCE.setTabLayoutColor(_instance.get(), tabLayout);
		tabLayout.setupWithViewPager(viewPager);

		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

		Bundle bundle = new Bundle();
		Fragment fragment = TeamListFragment.getInstance();
		fragment.setArguments(bundle);
		// Order matters: handleUI and refreshColleaguesView treat index 0 as TeamListFragment and
		// index 1 as ColleagueListFragment.
		pagerAdapter.addFragment(fragment, getString(R.string.str_header_teams));

		fragment = ColleagueListFragment.getInstance();
		fragment.setArguments(bundle);
		pagerAdapter.addFragment(fragment, getString(R.string.str_coworkers));

		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new TeamSharePageChangeListener(this));

		setFilterUI();

		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();

		// Checks run in this order: a capturedList extra from an in-app capture, then plain text,
		// then a single stream, then several streams. An intent that matches none leaves
		// capturedList empty, and no task runs.
		if (intent.getSerializableExtra("capturedList") != null) {
			capturedList = (ArrayList<CustomGalleryItem>) getIntent().getSerializableExtra("capturedList");
		} else if (Intent.ACTION_SEND.equals(action) && "text/plain".equalsIgnoreCase(type)) {
			/**
			 * Calls when local URL content is shared to engage.
			 */
			sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
			// A text/plain share without EXTRA_TEXT is handled as a single-file share of its
			// stream, so it lands in the "File" category.
			if(sharedText != null)
				hasSharedText = true;
			else {
				Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
				new ShareIntentTask(null, action, imageUri, type).execute(new String[0]);
			}
		} else if (Intent.ACTION_SEND.equals(action) && type != null) {
			/**
			 * Calls when single local resource is shared to engage.
			 */
			Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			new ShareIntentTask(null, action, imageUri, type).execute(new String[0]);
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
			/**
			 * Calls when multiple local resources are shared to engage.
			 */
			ArrayList<Uri> imageUri = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			if (imageUri != null) {
				// More than ten files are refused before any work starts: a toast is shown and the
				// screen closes.
				if(imageUri.size()>10) {
					Utility.showHeaderToast(_instance.get(), getString(R.string.str_cannot_share_media_file), Toast.LENGTH_LONG);
					handleBackKey();
				} else {
					new ShareIntentTask(imageUri, action, null, type).execute(new String[0]);
				}

			}
		}
		// The header action's tag picks the branch in onClick. str_share sends the text right
		// away; str_next opens the attachment preview.
		if (hasSharedText) {
			updateHeader(getString(R.string.share_with), R.string.str_share, getString(R.string.str_share));
		} else {
			updateHeader(getString(R.string.share_with), R.string.str_next, getString(R.string.str_next));
		}
	}

	/**
	 * Copies the content behind sourceuri into the temp folder named by sdcard_temp_folder_path,
	 * under filename, and returns the copy's absolute path. Any exception is printed and turned
	 * into an empty string. createGalleryItem treats that empty string like a missing path and
	 * rejects the item.
	 */
	public String savefile(Uri sourceuri, String filename) {
		try {
			File file = new File(getResources().getString(R.string.sdcard_temp_folder_path), filename);
			if (!file.exists())
				file.mkdirs();

			if (file.exists()) {
				// Any existing entry at the target path is removed so the copy writes a fresh
				// file.
				file.delete();
			}
			InputStream bis = getContentResolver().openInputStream(sourceuri);
			int fileSize = bis.available();

			OutputStream bos = new FileOutputStream(file, false);
			// A fixed buffer: available() may report 0, or the whole size of a large file
			byte[] buf = new byte[8192];

			int bytesRead;
			while ((bytesRead = bis.read(buf)) != -1)
				bos.write(buf, 0, bytesRead);

			bos.flush();
			bos.close();
			bis.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Keeps fragments and titles in two parallel lists filled by addFragment, so index i of one
	 * list matches index i of the other. getItem returns the stored instance rather than building
	 * a new fragment.
	 */
	class TabPagerAdapter extends FragmentPagerAdapter {

		private final List<Fragment> fragments = new ArrayList<>();
		private final List<String> pageTitles = new ArrayList<>();

		TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		void addFragment(Fragment fragment, String title) {
			fragments.add(fragment);
			pageTitles.add(title);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return pageTitles.get(position);
		}
	}

	private Vector<EngageMMessage> attachFailedMessages = new Vector<EngageMMessage>();

	private ArrayList<CustomGalleryItem> capturedList = new ArrayList<CustomGalleryItem>();


	/**
	 * Resolves shared URIs to local files off the main thread and fills capturedList. onPreExecute
	 * and onPostExecute wrap the work with the progress dialog and the loading flag. Work happens
	 * only for ACTION_SEND with one uri or ACTION_SEND_MULTIPLE with a list; any other combination
	 * leaves the list empty.
	 */
	private class ShareIntentTask extends AsyncTask {

		String action;
		Uri uri;
		String mimeType;
		ArrayList<Uri> uris;


		public ShareIntentTask(ArrayList<Uri> imageUri, String actionType, Uri uri, String mimeType) {
			super();
			this.action = actionType;
			this.uri = uri;
			this.uris = imageUri;
			this.mimeType=mimeType;
		}

		@Override
		protected void onPreExecute() {
			loading=true;
			showProgressDialog();
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// Get intent, action and MIME type
			if (Intent.ACTION_SEND.equals(action) && mimeType != null && uri != null) {
				CustomGalleryItem item;
				// A file URI already carries its path. A content URI is looked up through the
				// MediaStore data column, which yields null when the provider has no such column
				// value.
				String path = "file".equalsIgnoreCase(uri.getScheme()) ? uri.getPath() : getPath(uri);
				// Files inside this app's own data directory are not shared. Returning with
				// nothing added makes onPostExecute show an error and close.
				if (isInAppDataDir(path)) {
					return null;
				}
				String encodePathImage = Uri.encode(path);
				String decodePathImage;
				// Encoding and then decoding returns the same string, so a readable path is used
				// as it is. A null path, or a source matched by isGooglePhotosUri or
				// isDownloadsDocument, is first copied into the temp folder by savefile.
				if (!isGooglePhotosUri(uri) && !isDownloadsDocument(uri) && encodePathImage != null) {
					decodePathImage = Uri.decode(encodePathImage);
				} else{
				String name=buildFileName(uri+"",mimeType);
				decodePathImage =savefile(uri, name);
				}
				// The incoming MIME prefix picks the label: image and video become "Gallery",
				// audio becomes "Audio", anything else "File". If createGalleryItem returns null
				// the task ends with nothing added.
				if (mimeType.startsWith("image/")) {
					mediaType="Gallery";
					item = createGalleryItem(uri, "Image", decodePathImage);
					if(item==null) {
						return null;
					}
				} else if (mimeType.startsWith("video/")) {
						mediaType="Gallery";
						item = createGalleryItem(uri, "Video", decodePathImage);
						if(item==null) {
							return null;
						}
				} else if (mimeType.startsWith("audio/")) {
						mediaType = "Audio";
						item = createGalleryItem(uri, mediaType, decodePathImage);
						if(item==null) {
							return null;
						}
				} else {
					mediaType = "File";
					item = createGalleryItem(uri, mediaType, decodePathImage);
					if(item==null) {
						return null;
					}
				}
				capturedList.add(item);
			} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && mimeType != null && uris != null) {

				// Each URI gets its own MIME type, from the content resolver or, failing that,
				// from the path's extension. This is why one share can mix categories.
				for (int i = 0; i < uris.size(); i++) {
					String decodedPath;
					int type;
					String mimeTypeUri;
					String encodePathImage;
					if("file".equalsIgnoreCase(uris.get(i).getScheme())){
						mimeTypeUri=_instance.get().getContentResolver().getType(uris.get(i));
						if(mimeTypeUri == null || mimeTypeUri.length() == 0) {
							mimeTypeUri = getMimeType(Uri.encode(uris.get(i).getPath()));
						}
						// App-data paths are skipped one at a time; the rest of the list is still
						// processed.
						if (isInAppDataDir(uris.get(i).getPath())) {
							continue;
						}
						encodePathImage = Uri.encode(uris.get(i).getPath());
					} else {

						mimeTypeUri=_instance.get().getContentResolver().getType(uris.get(i));
						if(mimeTypeUri == null || mimeTypeUri.length() == 0) {
							mimeTypeUri = getMimeType(Uri.encode(uris.get(i).getPath()));
						}
						String contentPath = getPath(uris.get(i));
						if (isInAppDataDir(contentPath)) {
							continue;
						}
						encodePathImage = Uri.encode(contentPath);
					}
					if (!isGooglePhotosUri(uris.get(i)) && !isDownloadsDocument(uris.get(i)) && encodePathImage != null) {
						decodedPath = Uri.decode(encodePathImage);
					} else{
						String name=buildFileName(uris.get(i)+"",mimeTypeUri);
						decodedPath =savefile(uris.get(i), name);
					}
					CustomGalleryItem item;
					if (mimeTypeUri != null && mimeTypeUri.startsWith("image/")) {
						mediaType="Gallery";
						type=imageType;
						item = createGalleryItem(uris.get(i), "Image", decodedPath);
						if(item!=null) {
							capturedList.add(item);
						}
					} else if (mimeTypeUri != null && mimeTypeUri.startsWith("video/")) {
						mediaType="Gallery";
						type=imageType;
						item = createGalleryItem(uris.get(i), "Video", decodedPath);
						if(item!=null) {
							capturedList.add(item);
						}
					} else if (mimeTypeUri != null && mimeTypeUri.startsWith("audio/")) {
						mediaType="Audio";
						type=audioType;
						item = createGalleryItem(uris.get(i), "Audio", decodedPath);
						if(item!=null) {
							capturedList.add(item);
						}
					} else {
						mediaType = "File";
						type=fileType;
						item = createGalleryItem(uris.get(i), "File", decodedPath);
						if(item!=null) {
							capturedList.add(item);
						}

					}
							// Example: an image then an audio file gives commonType 1; the second
							// type, 2, differs, so mixedTypes becomes true and both items are
							// relabelled "File". An image followed by a video both give 1 and stay
							// "Gallery". A file's category is counted even when createGalleryItem
							// returned null for it.
							if(commonType==0){
					commonType=type;
					}
				if(type !=commonType&&!mixedTypes){
					mixedTypes=true;
				}
				}
				if(mixedTypes){
					for(int i=0;i<capturedList.size();i++){
							CustomGalleryItem item = capturedList.get(i);
							item.mimeType="File";
							capturedList.set(i,item);
							mediaType="File";
						}

				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// The dialog stays up while waitingForServer is set.
			if(progressDialog !=null && !waitingForServer)
				progressDialog.dismiss();
			loading=false;
			// An empty list, whether every file was skipped or failed, shows the malformed URL
			// message and closes the screen.
			if(capturedList !=null && capturedList.size() ==0){

				Utility.showHeaderToast(_instance.get(), getString(R.string.EXP_MALFORMED_URL), Toast.LENGTH_LONG);
				handleBackKey();
			} else {
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * Builds one capture entry from a local path. It returns null when the path is null or empty,
	 * or when any step throws. mimeType receives the category label ("Image", "Video", "Audio" or
	 * "File"); type receives whatever getMimeType(Uri) returns.
	 */
	private CustomGalleryItem createGalleryItem(Uri uri, String mimeType, String decodedPath) {
		try {
			CustomGalleryItem item= new CustomGalleryItem();
			String mime = getMimeType(uri);
			// Once a path is known, the clock-based id and updatedAt are replaced below by the
			// File object's hash code and the file's last-modified time.
			item.id = "" + System.currentTimeMillis();
			if (decodedPath != null && decodedPath.length() != 0) {
				item.sdcardPath = Uri.decode(decodedPath);
				File file = new File(item.sdcardPath);
				item.mimeType = mimeType;
				item.id = String.valueOf(file.hashCode());
				item.updatedAt = System.currentTimeMillis();
				item.fileName = file.getName();
				item.type=mime;
				item.isSeleted = false;
				item.fileSize = "" + file.length();
				item.updatedAt = file.lastModified();


				// Audio gets a duration: the metadata's milliseconds are truncated to whole
				// seconds and shown as mm:ss. For example, 125400 ms gives 125 s, printed "02:05".
				// An exception from the retriever drops the item through the catch below.
				if(mimeType.equals("Audio")){
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					retriever.setDataSource(item.sdcardPath);
					String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					if(duration !=null && duration.length()!=0){
						long l=Long.parseLong(duration);
						l = TimeUnit.SECONDS.convert(l, TimeUnit.MILLISECONDS);
						item.duration = String.format("%02d:%02d", l / 60, (l % 60));
					}
				}

			return item;
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Runs once the push service has started and completes the setup that onCreate skipped while
	 * the service was down.
	 */
	@Override
	public void onServiceStartCompleted() {
		Log.d(TAG10, "onServiceStartCompleted() : BEGIN ");

		super.onServiceStartCompleted();
		callOnCreate();
		callOnStart();
		Cache.registerGotColleaguesListener(_instance.get());
		Log.d(TAG10, "onServiceStartCompleted() : END ");
	}

	/**
	 * Registers for pushes and message acks only when the push service instance exists; onStop
	 * undoes both.
	 */
	private void callOnStart() {
		if(PushService.getPushService()!=null) {
			PushService.getPushService().registerPushNotifier(_instance.get());
			Cache.setIMsgAckNotifier(_instance.get());
		}
	}

	/**
	 * Each time the screen returns, the colleague listener is registered again and the filter is
	 * reset, as long as the push service exists.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(PushService.getPushService()!=null) {
			Cache.registerGotColleaguesListener(_instance.get());
			updateFilterUI();
		}
	}

	/**
	 * Dispatches on the result code, not the request code. Result 2 closes this screen and stores
	 * the minimized state in preferences. Result 3 replaces capturedList with the returned
	 * "captured_list" and closes the screen the same way if that list is empty.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode ==attachmentRequestCode){
			handleBackKey();
			SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get(_instance.get()).edit();
			if (isActivityPerformed) {
				Log.d(TAG10, "onPause()  : storing min val as false.... for " + this);
				editor.putBoolean("isMinimized", false);
			} else {
				Log.d(TAG10, "onPause()  : storing min val as true.... for " + this);
				editor.putBoolean("isMinimized", true);
				editor.putBoolean("isPasscodeScreenShown", false);
				if (Engage.autoDestruct) {
					Utility.cleanLastMessagesAndCurrentConv(BaseActivity.baseIntsance.get());
				}
			}
			isActivityPerformed = false;
			editor.commit();
			return;
		} else if(resultCode == captureRequestCode){
			capturedList.clear();
			capturedList.addAll((ArrayList<CustomGalleryItem>)data.getSerializableExtra("captured_list"));
			if(capturedList.size()>0){

			} else {
				handleBackKey();

				SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get(_instance.get()).edit();
				if (isActivityPerformed) {
					Log.d(TAG10, "onPause()  : storing min val as false.... for " + this);
					editor.putBoolean("isMinimized", false);
				} else {
					Log.d(TAG10, "onPause()  : storing min val as true.... for " + this);
					editor.putBoolean("isMinimized", true);
					editor.putBoolean("isPasscodeScreenShown", false);
					if (Engage.autoDestruct) {
						Utility.cleanLastMessagesAndCurrentConv(BaseActivity.baseIntsance.get());
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(bundle);
		_instance = new WeakReference<MAColleagueTeamShare>(this);

		// Created before any early return, so ShareIntentTask and onDestroy can always reach the
		// dialog.
		progressDialog = new CustomProgressDialog(_instance.get(), R.layout.progress_component_layout);

		// Without a running push service, setup waits for onServiceStartCompleted. With one,
		// callOnCreate runs here only when the "last_logged_in" preference is false; it defaults
		// to true.
		if(PushService.isRunning != true) {
			return;
		}

		if(!PulsePreferencesUtility.INSTANCE.get(_instance.get()).getBoolean("last_logged_in", true))
		{
			callOnCreate();
		}

	}

	/**
	 * This overload returns a lower-case file extension. For content URIs it maps the resolver's
	 * MIME type to an extension; for other URIs it reads the extension from the path.
	 */
	public String getMimeType(Uri uri)
	{
		String extension;
		if (uri.getScheme().equals("content")) {
			extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
		} else {
			// On API levels above M the path is wrapped through Utility.getFileProvider before the
			// extension is read; on older levels a plain file URI is used.
			Uri fileUri = Build.VERSION.SDK_INT > Build.VERSION_CODES.M
					? Utility.getFileProvider(_instance.get(), new File(uri.getPath()))
					: Uri.fromFile(new File(uri.getPath()));
			extension = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString());
		}
		return extension.toLowerCase();
	}

	/**
	 * Maps the extension of a URL or path to a MIME type. Returns null when no type is known for
	 * that extension.
	 */
	public String getMimeType(String url)
	{
		String type = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension != null) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
		}
		return type;
	}

	/**
	 * Clears captured items and dismisses the dialog before the window goes away.
	 */
	@Override
	protected void onDestroy() {
		Log.d(TAG10, "onDestroy() :: BEGIN ");
		capturedList.clear();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
		Log.d(TAG10, "onDestroy() :: END ");
	}

	/**
	 * The back controls close the screen. The header action (drawer_txt) runs the Next or Share
	 * flow chosen by the tag that updateHeader set.
	 */
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.activity_title_logo
				|| viewId == R.id.app_header_logo
				|| viewId == R.id.header_back_btn) {
				Utility.hideKeyboard(_instance.get());
				handleBackKey();
		} else if (viewId == R.id.drawer_txt) {
				Cache.messageSettings = 0;
				int viewTag = Utility.getViewTag(view);
				if (viewTag == R.string.str_next) {
					// The Next flow needs a selected target and at least one captured item. With
					// an empty list the screen closes; with no target a toast asks for a
					// selection.
					if(selectedModel!=null){
						if(capturedList !=null && capturedList.size()!=0) {
							Intent intent = attachmentPreviewIntent();
							intent.putExtra("headerName", mediaType);
							intent.putExtra("captured_list", capturedList);
							intent.putExtra("fromShare", true);
							intent.putExtra("fromGallery", true);

							// objectType 0 is a colleague, sent as a one-to-one chat. objectType 1
							// is a team, sent as a group chat after a permission check.
							if (selectedModel.objectType ==0) {
								EngageUser model = (EngageUser) selectedModel;
								if (model != null) {
									intent.putExtra("colleague_felix_id", model.id);
									intent.putExtra("convId", model.conversationId);
									intent.putExtra("userName", model.name);
									intent.putExtra("isGroup", false);
								}
								isActivityPerformed = true;
								startActivityForResult(intent,attachmentRequestCode);
							} else if(selectedModel.objectType ==1) {
								Project project = (Project) selectedModel;
								project.isGroup=true;
								boolean canShare;
								// A team that has its own imPermission is checked directly.
								// Sharing is allowed for a domain admin, for ANY_USER, or for
								// ONLY_ADMIN_GROUP_CREATOR when the user created the team or is a
								// team admin.
								if(project.imPermission.length()!=0) {
									boolean isAdmin = false;
									if (project.creatorID != null && project.creatorID.equals(Utility.getFelixID(_instance.get()))) {
										isAdmin = true;
									}
									if (Utility.isDomainAdmin(_instance.get())
											|| project.imPermission.equalsIgnoreCase(Constants.ANY_USER)
											|| (project.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR)
											&& (isAdmin || project.isTeamAdmin))) {
										canShare = true;
									} else {
										canShare = false;
									}
								} else {
									// If the team has no permission of its own, its conversation
									// is looked up in the cache and then in the database. If
									// neither has it, sharing is allowed. Otherwise the
									// conversation's permission is checked the same way, but
									// without the team-admin case.
									conversation = MAConversationCache.getInstance().getConversationFromMaster(project.id);

									if(conversation==null) {
										SQLiteDatabase sqLiteDatabase = null;
										try{
											sqLiteDatabase = new DBManager(_instance.get()).getReadableDatabase();
											conversation = MAConversationTable.loadToCacheConversation(sqLiteDatabase, _instance.get(),project.id);
										} catch (Exception e){
											e.printStackTrace();
										} finally {
											if(sqLiteDatabase!=null){
												sqLiteDatabase.close();
											}
										}
									}
									if(conversation==null) {
										canShare =true;
									} else {
										boolean isAdmin=false;
										if(conversation.creatorID !=null && conversation.creatorID.equals(Utility.getFelixID(_instance.get()))) {
											isAdmin=true;
										}
										if (Utility.isDomainAdmin(_instance.get())
												|| conversation.imPermission.equalsIgnoreCase(Constants.ANY_USER)
												|| (conversation.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR)
												&&isAdmin)){
											canShare =true;
										} else {
											canShare =false;
										}
									}
								}

									// A refused share shows which role is required, based on the
									// team's own permission value.
									if (canShare) {
										intent.putExtra("convId", project.id);
										intent.putExtra("userName", project.name);
										intent.putExtra("isGroup", true);
										isActivityPerformed = true;
										startActivityForResult(intent, attachmentRequestCode);
									} else {
										String text;
										if(project.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR)) {
											text=String.format(getString(R.string.str_IM_settings_tooltip__share),getString(R.string.str_domain_admin_group_admin));
										} else {
											text = String.format(getString(R.string.str_IM_settings_tooltip__share),getString(R.string.str_domain_admin));
										}
										MAToast.makeText(_instance.get(),text, Toast.LENGTH_LONG);
									}
								}
							// Selections are cleared after either outcome, so another attempt
							// needs a new pick.
							Cache.selectedComposeUsers.clear();
							Cache.selectedProjects.clear();
							} else{
								handleBackKey();
							}
					} else{
						// The prompt is singular or plural depending on the number of captured
						// files.
						if (capturedList.size() == 1) {
							Utility.showHeaderToast(_instance.get(), getString(R.string.str_select_colleague_share_attachment), Toast.LENGTH_LONG);
						} else {
							Utility.showHeaderToast(_instance.get(), getString(R.string.str_select_colleague_share_attachments), Toast.LENGTH_LONG);
						}
					}
				} else if (viewTag == R.string.str_share) {
					{
						// The Share flow checks connectivity first. Airplane mode without network,
						// and plain lack of network, each post their own error and stop.
						boolean networkAvailable = Utility.isNetworkAvailable(getApplicationContext());
						Message msg;
						if (Utility.isAirplaneMode(getApplicationContext()) && !networkAvailable) {
							msg = mHandler.obtainMessage(-1, -162, 1, getString(R.string.in_airplane_mode) + " " + getString(R.string.app_name));
							mHandler.sendMessage(msg);
							return;
						}
						if (!networkAvailable) {
							msg = mHandler.obtainMessage(2, -168, -168);
							mHandler.sendMessage(msg);
							return;
						}
					}
					if (selectedModel!=null) {
						final byte type = selectedModel.objectType;
						if(type == 0) {
							EngageUser selectedColleague = (EngageUser) selectedModel;
							String conversationId = selectedColleague.conversationId;
							// A colleague without a conversation id needs one created first. The
							// reply reaches cacheModified as request type 261, which stores the
							// conversation and sends the text.
							if (conversationId == null) {
								String userId = selectedColleague.id;
								showProgressDialog();
								RequestUtility.startOCNewConversationRequest(_instance.get(), _instance.get(), userId, "", "", "", 1, "", "", "", getIHttpTransactionListener());
							} else {
									showProgressDialog();
									// If the cache lacks this conversation id, a one-to-one chat
									// is added with the colleague and the current user as
									// participants.
									conversation = MAConversationCache.getInstance().getConversationFromMaster(conversationId);
									if(conversation == null){
										conversation = MAConversationCache.getInstance().addChat(conversationId,new String[]{selectedColleague.id,Engage.felixId}, getApplicationContext(), true, true, selectedColleague.name);
										conversation.isGroup=false;
								}
								sendChatMessage(sharedText, conversationId, false);
							}

						} else if (type == 1) {
							Project project=(Project) selectedModel;
							String projectId=project.id;
							boolean canShare;
							// Team text shares use the same rules as the Next flow, except that
							// being a team admin does not count here.
							if(project.imPermission.length()!=0) {
								conversation = project;
								boolean isAdmin = false;

								if (project.creatorID != null && project.creatorID.equals(Utility.getFelixID(_instance.get()))) {
									isAdmin = true;
								}
								if (Utility.isDomainAdmin(_instance.get())
										|| project.imPermission.equalsIgnoreCase(Constants.ANY_USER)
										|| (project.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR)
										&& isAdmin)) {
									canShare = true;
								} else {
									canShare = false;
								}
							} else {
								conversation = MAConversationCache.getInstance().getConversationFromMaster(projectId);

								if(conversation==null) {
									SQLiteDatabase sqLiteDatabase = null;
									try{
										sqLiteDatabase = new DBManager(_instance.get()).getReadableDatabase();
										conversation = MAConversationTable.loadToCacheConversation(sqLiteDatabase, _instance.get(),project.id);
									} catch (Exception e){
										e.printStackTrace();
									} finally {
										if(sqLiteDatabase!=null){
											sqLiteDatabase.close();
										}
									}
								}
								// With nothing in the cache or database, the selected team itself
								// becomes the conversation. It is marked as a group and added to
								// the cache so the message has a conversation to join.
								if(conversation==null) {
									conversation = (MConversation) selectedModel;
									conversation.isGroup=true;
									MAConversationCache.getInstance().addConversation(conversation, _instance.get(),false);
									canShare=true;
								} else {
									boolean isAdmin=false;
									if(conversation.creatorID !=null && conversation.creatorID.equals(Utility.getFelixID(_instance.get()))) {
										isAdmin=true;
									}
									if (Utility.isDomainAdmin(_instance.get())
											|| conversation.imPermission.equalsIgnoreCase(Constants.ANY_USER)
											|| (conversation.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR)
											&&isAdmin)){
										canShare =true;
									} else {
										canShare =false;
									}
								}
							}
							if (canShare){
								showProgressDialog();
								sendChatMessage(sharedText, projectId, true);
							} else {

								String text;
								if(project.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR)) {
									text=String.format(getString(R.string.str_IM_settings_tooltip__share),getString(R.string.str_domain_admin_group_admin));
								} else {
									text = String.format(getString(R.string.str_IM_settings_tooltip__share),getString(R.string.str_domain_admin));
								}
								MAToast.makeText(_instance.get(),text, Toast.LENGTH_LONG);
							}
						} else {
							Utility.showHeaderToast(_instance.get(), getString(R.string.str_select_colleague_share_link), Toast.LENGTH_LONG);
						}
					}
				}
		}
	}

	protected Intent attachmentPreviewIntent() {
		return new Intent(_instance.get(), AttachmentPreviewActivity.class);
	}

	/**
	 * Builds the outgoing text message with a client id taken from the current time. It attaches
	 * the message to the current conversation when there is one and passes it to sendMessage. A
	 * null message does nothing.
	 */
	protected void sendChatMessage(String message, String convId, boolean isGroup) {
		Log.d(TAG10, "sendChatMessage() BEGIN");
		EngageMMessage msgObj = null;
		if(message!= null){
			long clientId = System.currentTimeMillis();
			msgObj = new EngageMMessage(Engage.felixId, CommonHelpers.concat("", clientId), message.getBytes(), (byte) 0, (byte) 1, clientId, Engage.myFullName);
			msgObj.strDateTime=TimeUtility.formatTime(msgObj.dateTime);
			AnalyticsUtility.sendEventOnScreen("share_user/group_list", "conversation", "messages_stats", "shared_from_other_app");
			if(msgObj.messageAckType != 0) msgObj.haveIAcked	= true;

			if(conversation != null){
				msgObj.conv = conversation;
				// Under autoDestruct the message is not added to the conversation's list, but it
				// is still set as the last message.
				if(!Engage.autoDestruct){
					conversation.addMessage(msgObj);
				}
				conversation.lastMessage=msgObj;
			}

			// Only '&' is escaped before sending, so "a&b" goes out as "a&amp;b". The stored
			// message object was built before this step.
			message	= message.replaceAll("&", "&amp;");
			sendMessage(message, msgObj.id, msgObj, convId, isGroup);
		}
		Log.d(TAG10, "sendChatMessage() END");
	}

	/**
	 * Packs the message into the ten-field array that Utility.sendChatMessage receives, in this
	 * order: session, conversation, sender id, "chat" or "groupchat", message id, sender name,
	 * text, broadcast flag, ack letter, file id.
	 */
	protected void sendMessage(final String msg, final String id, EngageMMessage EngageMMessage, String convId, boolean isGroup) {
		Log.d(TAG10, "sendMessage() BEGIN ");

		boolean broadCastRequested = false;
		String ackType = "";

		// Ack types 3, 1 and 5 request a broadcast, with letters "D", "T" and "R". Any other value
		// sends "false" and an empty letter.
		if(EngageMMessage.messageAckType == 3){
			broadCastRequested = true;
			ackType = "D";
		} else if(EngageMMessage.messageAckType == 1){
			broadCastRequested = true;
			ackType = "T";
		} else if(EngageMMessage.messageAckType == 5){
			broadCastRequested = true;
			ackType = "R";
		}

		if(EngageMMessage.messageAckType != 0) EngageMMessage.haveIAcked = true;

		// Empty when the message has no attached file.
		final String fileId =EngageMMessage.mfile != null ? EngageMMessage.mfile.id : "";

		final String[] values	= new String[]{
				Engage.sessionId ,
				convId,
				Engage.felixId,
				isGroup ? "groupchat" : "chat",
				EngageMMessage.id,
				Engage.myFullName,
				msg,
				broadCastRequested?"true":"false",
				ackType,
				fileId
		};

		CommonHelpers.appendAndLog(CommonHelpers.newBuilderFromString("sendMessage() msgObj.id "), EngageMMessage.id, TAG10);
		Utility.sendChatMessage(values,EngageMMessage, _instance.get());

		Log.d(TAG10, "sendMessage() END");
	}

	/**
	 * Toggles a single selection. Picking a colleague clears any team and vice versa. Picking the
	 * current selection again clears it and resets selectedModel to null. Colleagues are keyed by
	 * email id, teams by id.
	 */
	public void onItemClick(MModel model) {
		if (model != null) {
			final byte type=model.objectType;
			if(type ==0){
				Cache.selectedProjects.clear();
				EngageUser selectedColleague = (EngageUser) model;
						if(Cache.selectedComposeUsers.get(selectedColleague.emailId) == null){
							selectedModel=model;
							Cache.selectedComposeUsers.clear();
							Cache.selectedComposeUsers.put(selectedColleague.emailId, selectedColleague.name);
						} else {
							Cache.selectedComposeUsers.clear();
							selectedModel=null;
						}
			} else if(type ==1) {
				Cache.selectedComposeUsers.clear();
				Project selectedTeam = (Project) model;
						if(Cache.selectedProjects.get(selectedTeam.id) == null){
							Cache.selectedProjects.clear();
							Cache.selectedProjects.put(selectedTeam.id, selectedTeam.name);
							selectedModel=model;
						} else {
							Cache.selectedProjects.clear();
							selectedModel=null;
						}
	 		}
		}
	}

	/**
	 * Messages with what 1 are routed by the request type in arg1: 256 and 423 go to the teams
	 * tab, 424 goes to the colleagues tab, and 12 acts on the outcome in arg2. A what-1 message of
	 * any other type stops here. Messages with what 2 and arg1 4 show their text in the header.
	 * Everything else, including type 12 with another arg2, reaches the base class.
	 */
	@Override
	public void handleUI(Message msg) {
		int flag = msg.what;
		if (flag == 1) {
				switch (msg.arg1) {
					case 256:
					case 423:
						TeamListFragment teamListFragment = (TeamListFragment) pagerAdapter.getItem(0);
						if(teamListFragment == null) return;
						teamListFragment.handleUI(msg);
						return;
					case 424:
						ColleagueListFragment colleagueListFragment = (ColleagueListFragment) pagerAdapter.getItem(1);
						if(colleagueListFragment != null)
							colleagueListFragment.handleUI(msg);
						return;
					case 12:
						if(msg.arg2==4){
							String message = (String) msg.obj;
							if(message != null && message.trim().length() > 0)
								MAToast.makeText(_instance.get(), message, Toast.LENGTH_LONG);
							return;
						} else if(msg.arg2==3){
							// On success the conversation is added to the cache if it is missing,
							// non-blank text is toasted and the screen closes. On failure only the
							// toast is shown.
							if(conversation !=null&&conversation.id!=null){
								if(MAConversationCache.getInstance().getConversationFromMaster(conversation.id)==null) {
									MAConversationCache.getInstance().addConversation(conversation, _instance.get(),true);
								}
							}
							String message = (String) msg.obj;
							if(message != null && message.trim().length() > 0)
								MAToast.makeText(_instance.get(), message, Toast.LENGTH_LONG);
							handleBackKey();
							return;
						}
						break;
					default:
						return;
				}
		} else if (flag == 2 && msg.arg1 == 4) {
			String errorMsg = (String) msg.obj;
			Utility.showHeaderToast(_instance.get(), errorMsg, Toast.LENGTH_LONG);
			return;
		}
		super.handleUI(msg);
	}

	/**
	 * Shows the dialog only while the activity is alive, since server callbacks can arrive after
	 * it has finished.
	 */
	@Override
	public void showProgressDialog() {
		if (UiUtility.isActivityAlive(_instance.get())) {
			progressDialog.show();
		}
	}

	/**
	 * Resets isActivityPerformed, finishes, then plays the exit transition.
	 */
	private void handleBackKey() {
		isActivityPerformed = false;
		finish();
		UiUtility.endActivityTransition(_instance.get());
	}

	/**
	 * Builds the search hint. The first character of the hint string is covered by the search
	 * icon, sized to 1.25 times the text size; for example, a 40 px font gives a 50 px square
	 * icon.
	 */
	private void setFilterUI() {
		filterEditText = findViewById(R.id.filter_edit_text);
		filterEditText.setHint(getString(R.string.str_search));

		StringBuilder builder = CommonHelpers.newBuilderFromString("   ");
		String s = CommonHelpers.appendHintText(filterEditText,builder);

		Spannable hint = new SpannableString(s);
		Drawable drawable = getResources().getDrawable(R.drawable.search_icon);
		double v=filterEditText.getTextSize()*1.25;
		int i = (int) v;
		drawable.setBounds(0, 0, i, i);
		ImageSpan imageSpan = new ImageSpan(drawable);
		hint.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		filterEditText.setHint(hint);
		Utility.setEmojiFilter(filterEditText);
	}

	/**
	 * Clears the filter without triggering a refresh: the watcher is detached while the text is
	 * set empty and then attached again. The cursor stays hidden until the field is touched.
	 */
	final void updateFilterUI() {
		if (filterEditText == null) {
			setFilterUI();
		}
		filterEditText.removeTextChangedListener(mTextEditorWatcher);
		filterEditText.setText("");
		filterEditText.addTextChangedListener(mTextEditorWatcher);

		updateFilterCursorVisibility(false);
		filterEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view,MotionEvent me){
				updateFilterCursorVisibility(true);
				return false;
			}
		});
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home){
			handleBackKey();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Drops the IM and colleague listeners while the screen is paused; onResume registers the
	 * colleague listener again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(PushService.getPushService()!=null) {
			PushService.getPushService().setGotIMListener(null);
		}
		Cache.unRegisterGotColleaguesListener();
	}

	/**
	 * Registers push and ack listeners only when the service is already running. Otherwise
	 * onServiceStartCompleted does it later.
	 */
	@Override
	protected void onStart() {
		Log.d(TAG10, "onStart() :: BEGIN ");
		super.onStart();
		if(PushService.isRunning) {
			callOnStart();
		}
		Log.d(TAG10, "onStart() :: END ");
	}

	/**
	 * Counterpart of callOnStart: the ack notifier is cleared and the push notifier is removed.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Cache.setIMsgAckNotifier(null);
		if(PushService.getPushService()!=null) {
			PushService.getPushService().unRegisterPushNotifier(_instance.get());
		}
	}

	/**
	 * Push type 9 reports a successful share. It is posted as a type-12 success, which closes the
	 * screen. Push type -1 with code CONV_003 for a cached conversation posts an IM error to the
	 * teams tab. Other pushes are ignored, and exceptions are printed.
	 */
	@Override
	public void gotPush(final HashMap map) {
		try {
			Log.d(TAG10, "gotPush() BEGIN " + map);
			PulsePreferencesUtility.INSTANCE.get(_instance.get());
				if(map != null && map.containsKey("pushType")){
					int pushType = (int) map.get("pushType");
					if(pushType == 9){
						if(progressDialog != null)
							progressDialog.dismiss();
						Message msg = mHandler.obtainMessage(1, 12, 3, getResources().getString(R.string.str_success_share_link));
						mHandler.sendMessage(msg);
					} else if(pushType ==-1){
						if(map.containsKey("code") && ((String) map.get("code")).equalsIgnoreCase("CONV_003")){
							String messageId=(String) map.get("from");
							if (MAConversationCache.getInstance().getConversationFromMaster(messageId)!=null){
								if(progressDialog !=null){
									progressDialog.dismiss();
								}
								Message msg = mHandler.obtainMessage(1, 256, 4 ,getString(R.string.im_error_msg));
								mHandler.sendMessage(msg);
							}
						}
					}
					Log.d(TAG10, "gotPush() END ");
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The base class handles the response first; only responses it left unhandled are processed
	 * here. Types 256, 12, 261, 423 and 424 are reported to handleUI, with arg2 3 for success or 4
	 * for failure. The method returns the transaction's own response object.
	 */
	@Override
	public MResponse cacheModified(MTransaction transaction) {
		Log.d(TAG10, "cacheModified() : BEGIN");
		Message msg;
		MResponse response =super.cacheModified(transaction);
		int requestType = transaction.requestType;
		if(!response.isHandled){
			if(response.isError){
				// The dialog stays while ShareIntentTask is still loading.
				if(progressDialog!=null && !loading){
					progressDialog.dismiss();
				}
				String errMsg  	= response.errorString;
				if(requestType == 256){
					waitingForServer=false;
					msg = mHandler.obtainMessage(1, requestType, 4, errMsg);
					mHandler.sendMessage(msg);
				} else if(requestType ==12){
						// A failed send removes the message from the current conversation and
						// moves lastMessage to the newest remaining entry. The database row is
						// deleted on a separate thread, and then the error is reported.
						EngageMMessage engageMMessage = (EngageMMessage) transaction.extraInfo;
							if(conversation !=null){
								engageMMessage.isDeleted =true;
								conversation.convers.remove(engageMMessage.id);
								if(conversation.convers.size()>0) {
									conversation.lastMessage = (MMessage) CommonHelpers.getFromEndVector(conversation.convers, 1);
								}
								final EngageMMessage tmsg=engageMMessage;

								new Thread() {
									@Override
									public void run() {
										MAConversationCache.getInstance().cleanMessageFromDB(conversation.id, tmsg.id);
									}
								}.start();
							}
							msg = mHandler.obtainMessage(1, requestType, 4, errMsg);
							mHandler.sendMessage(msg);
				}
			}
			else{
				if(requestType == 256) {
					waitingForServer=false;
					if (progressDialog != null && !loading) {
						progressDialog.dismiss();
					}
					msg = mHandler.obtainMessage(1, requestType, 3);
					mHandler.sendMessage(msg);
				}else if(requestType ==12){
					if(progressDialog !=null && !loading){
						progressDialog.dismiss();
					}
						msg = mHandler.obtainMessage(1, requestType, 3,"");
						mHandler.sendMessage(msg);
				} else if(requestType ==261){
						if(transaction.extraInfo != null && transaction.extraInfo instanceof MConversation){
							String conversationId = ((MConversation) transaction.extraInfo).id;
							if(conversationId != null && conversationId.length() != 0){
								this.conversation = (MConversation) transaction.extraInfo;
								msg = mHandler.obtainMessage(1, requestType, 3);
								mHandler.sendMessage(msg);

							showProgressDialog();
							sendChatMessage(sharedText, conversationId, false);
							Log.d(TAG10, CommonHelpers.newBuilderFromStrings("gotResponse START_CONVERSATION 2", conversationId).append(conversation).toString());
						}
					}
				} else if (requestType ==423||requestType == 424) {
					msg = mHandler.obtainMessage(1, requestType, 3, transaction.extraInfo);
					mHandler.sendMessage(msg);
					Log.d(TAG10, CommonHelpers.newBuilderFromString("gotResponse START_CONVERSATION 2").append(response.response).toString());
				}
			}
		}
		Log.d(TAG10, "cacheModified() : END");
		return transaction.mResponse;
	}

	/**
	 * Replies to new-conversation requests go to Cache.responseHandler.
	 */
	@Override
	protected IHttpTransactionListener getIHttpTransactionListener() {
		return Cache.responseHandler;
	}

	/**
	 * Reads the MediaStore data column of the first row. Returns null when the query gives no
	 * cursor or throws; callers then fall back to copying the content with savefile.
	 */
	public String getPath(Uri uri) {
		String path = null;
		try {
			String[] projection = { MediaStore.Files.FileColumns.DATA };
			Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null) {
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
				cursor.moveToFirst();
				path = cursor.getString(columnIndex);
				cursor.close();
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return path;
	}

	/**
	 * Compares canonical paths, so symbolic links and ".." segments are resolved first. The
	 * separator is appended so that a sibling does not match: with base "/data/data/app",
	 * "/data/data/app/files/a.jpg" is inside but "/data/data/appx/a.jpg" is not. A null path is
	 * not inside; a path that cannot be resolved counts as inside and is skipped.
	 */
	private boolean isInAppDataDir(String path) {
		if (path == null) {
			return false;
		}
		try {
			String base = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(base) || target.startsWith(base + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

	/**
	 * Both checks look only at the URI authority. A match sends the source through savefile
	 * instead of its own path.
	 */
	public boolean isGooglePhotosUri(Uri uri) {
		return uri.getAuthority().contains("com.google.android.apps");
	}

	public boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}


	/**
	 * Inflates the header bar and appends it to share_header_layout. The action text carries
	 * actionTag as its tag, which onClick reads to choose between the Next and Share flows. The
	 * info, drawer, mute and plan views are hidden, and the subtitle shows the "select one"
	 * string.
	 */
	protected void updateHeader(String name,int actionTag,String actionText) {
		Log.d(TAG10, "updateHeader() BEGIN");

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View header = inflater.inflate(R.layout.chat_header_layout, null);
		ImageButton backBtn = header.findViewById(R.id.header_back_btn);
		TextView drawerBtn = header.findViewById(R.id.drawer_txt);


		backBtn.setOnClickListener(_instance.get());
		backBtn.setBackgroundResource(UiUtility.getHeaderBarSelector());
		backBtn.setImageResource(R.drawable.logo_with_arrow);
		PressEffectHelper.attach(backBtn);

		drawerBtn.setVisibility(View.VISIBLE);
		drawerBtn.setTextColor(ContextCompat.getColor(_instance.get(), R.color.header_bar_title_txt_color));
		drawerBtn.setText(actionText);
		drawerBtn.setOnClickListener(_instance.get());
		drawerBtn.setTag(actionTag);
		PressEffectHelper.attach(drawerBtn);


		((TextView) header.findViewById(R.id.conv_name_text)).setText(name);
		((TextView) header.findViewById(R.id.conv_name_text)).setTextColor(ContextCompat.getColor(_instance.get(), R.color.header_bar_title_txt_color));

		View infoImageView = header.findViewById(R.id.info_btn);
		infoImageView.setVisibility(View.GONE);


		View sharedImageView = header.findViewById(R.id.drawer_btn);
		sharedImageView.setVisibility(View.GONE);


		TextView subNameTxt = header.findViewById(R.id.status_text);
		subNameTxt.setVisibility(View.VISIBLE);
		subNameTxt.setTextColor(ContextCompat.getColor(_instance.get(), R.color.header_bar_title_txt_color));
		subNameTxt.setText(getResources().getString(R.string.str_select_one));
		subNameTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

		View muteImg = header.findViewById(R.id.mute_img);
		muteImg.setVisibility(View.GONE);

		View planImg = header.findViewById(R.id.plan_img);
		planImg.setVisibility(View.GONE);

		LinearLayout headerLayout = findViewById(R.id.share_header_layout);

		headerLayout.addView(header);

		Log.d(TAG10, "updateHeader() END");
	}

	/**
	 * Drops a message of the current conversation whose ack came back and reports the failure.
	 */
	@Override
	public void messageAckUpdated(final EngageMMessage message,int messageAckType) {
		// Null checks on both sides. Only a message of the conversation currently being shared
		// into is handled.
		if(message == null) return;

		if(message.conv==null || message.conv.id==null) return;

		final String convId= message.conv.id;

		if(conversation==null || conversation.id==null) return;

		final String currentChatConvId=conversation.id;

		if(convId==null || currentChatConvId==null) return;

		// The message is removed as in a failed send. The malformed URL text is then posted as a
		// type-12 failure, so the screen stays open and shows a toast.
		if(convId.equals(currentChatConvId)){
			if(conversation !=null){
				message.isDeleted =true;
				conversation.convers.remove(message.id);
				if(conversation.convers.size()>0) {
					conversation.lastMessage = (MMessage) CommonHelpers.getFromEndVector(conversation.convers, 1);
				}
				new Thread() {
					@Override
					public void run() {
						MAConversationCache.getInstance().cleanMessageFromDB(conversation.id, message.id);
					}
				}.start();
			}
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			Message msg = mHandler.obtainMessage(1, 12, 4, getResources().getString(R.string.EXP_MALFORMED_URL));
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Clears waitingForServer and posts a type-256 success, which handleUI passes to the teams
	 * tab.
	 */
	@Override
	public void gotColleaguesData() {

		waitingForServer=false;
		Message msg = mHandler.obtainMessage(1, 256, 3);
		mHandler.sendMessage(msg);
	}

	// Method to sync data on search text change
	public void refreshColleaguesView(String searchText) {
		// Filters only the tab currently shown. Any fragment that is not a TeamListFragment is
		// treated as a ColleagueListFragment.
		Fragment fragment=pagerAdapter.getItem(viewPager.getCurrentItem());
		if(fragment instanceof TeamListFragment){
			((TeamListFragment) fragment).filterData(searchText);
		} else {
			((ColleagueListFragment) fragment).filterData(searchText);
		}
	}

	/**
	 * Cursor visibility and focusability are switched together, so a hidden cursor also means the
	 * field cannot take focus.
	 */
	public void updateFilterCursorVisibility(boolean isVisible) {
		if(filterEditText != null){
			filterEditText.setCursorVisible(isVisible);
			filterEditText.setFocusable(isVisible);
			filterEditText.setFocusableInTouchMode(isVisible);
		}
	}

	/**
	 * Filter List of colleagues on search text change
	 */
	public final TextWatcher mTextEditorWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int before, int count) {
		}
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		// Each edit filters the visible tab with the trimmed text.
		public void afterTextChanged(Editable editableMsg) {
			refreshColleaguesView(editableMsg.toString().trim());
		}
	};

	/**
	 * Builds the temp file name for savefile. The part of the URL that substringAfterLastIndexOf
	 * takes after "/" is kept when it contains a dot. Otherwise a timestamp with milliseconds is
	 * joined to the MIME type's part after "/" as the extension.
	 */
	String buildFileName(String url, String mimeType) {
		String name = CommonHelpers.substringAfterLastIndexOf(url, "/",1);
		if (name.indexOf(".") == (-1)) {
			String type = CommonHelpers.substringAfterIndexOf(mimeType, "/", 1);


			String TimeMileSecond = TimeUtility.attachFileFormatDateAndTimeWithMileSecond(System.currentTimeMillis());
			name = TimeMileSecond + "." + type;
		}
		return name;
	}
}
