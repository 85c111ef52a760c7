/*
 * Extends the shared activity base with session checks, one-time prompts, profile-photo changes,
 * routing of notification and chat results, and opening screens from notification intents. onStart
 * and onServiceStartCompleted send the user back to login when the cache holds no data, then
 * onStart shows the terms, privacy-policy, alert-post and upgrade dialogs where they apply. A
 * profile photo goes from the options popup through a permission check, the camera or gallery, and
 * cropping, to a handler message that queues the upload; onUploadFileHandled then applies the
 * result. The fields imagePath, imageSize and imageName carry the chosen image through all those
 * steps. cacheModified turns finished transactions into handler messages, and handleUI consumes
 * them to refresh counts, show toasts or open a note.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.util.ArrayUtils;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageNotification;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.AppUpgradeDownloadReceiver;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.NoteModel;
import com.ms.engage.model.UploadTransaction;
import com.ms.engage.reactactivity.RoosterReactActivity;
import com.ms.engage.storage.ConfigurationPreferencesManager;
import com.ms.engage.tour.AppIntro;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.status.CustomStatusScreen;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as a base activity that answers its own click events and upload callbacks, and receives
 * results through the mHandler messages it posts to itself.
 */
public class EngageBaseActivity extends BaseActivity implements View.OnClickListener, IFileUploadListener
{
	private static final String TAG = EngageBaseActivity.class.getSimpleName();
	/**
	 * Path of the image being turned into a profile photo; set by the gallery, camera or crop
	 * results and read when the upload is built and when its result is applied.
	 */
	private String imagePath;
	/**
	 * Size string of that image; when it is null the upload step skips the size and compression
	 * check.
	 */
	private String imageSize;
	/**
	 * File name sent with the upload, taken from the gallery item, the crop result or the last
	 * path segment of the captured file.
	 */
	private String imageName;
	private View chatCountView;
	protected boolean mNaviFirstHit = true;
	/**
	 * Options popup made by showProfileMenu; the click listener dismisses it after any action.
	 */
	private PopupWindow moreOptionsPopup;
	/**
	 * Take-or-choose photo dialog kept so restoreRecentModels can close it before the chosen
	 * option runs.
	 */
	private AppCompatDialog photoOptionsDialog;
	//CAPTURE_PICTURE INTENT RELATED FIELDS
	private File capturedImageFile;
	/**
	 * Copied from the FROM_NOTIFICATION extra so the notification branch in
	 * openScreenFromPendingIntent runs only when the extra is true.
	 */
	protected boolean fromNotification;
	/**
	 * isTakePhotoRequested records whether the pending photo action is camera or gallery, so the
	 * same action resumes after permission is granted; the other two flags gate which error and
	 * success results cacheModified forwards.
	 */
	private boolean isTakePhotoRequested, isChatNotificationRequested, isDirectMsgNotificationRequested;
	protected int notificationsItemPos;
	/**
	 * Only while this is true does cacheModified forward results for request types 137, 138, 346
	 * and 457.
	 */
	private boolean isNotificationUpdatePending;
	/**
	 * Cleared when a 138 response arrives, whether or not that result is forwarded.
	 */
	protected boolean isOlderNotificationsRequested;
	/**
	 * Cleared when a 275 response arrives.
	 */
	protected boolean isOlderChatNotificationsRequested;
	/**
	 * Cleared when a 318 response arrives.
	 */
	protected boolean isOlderDirectMsgNotificationsRequested;
	
	/**
	 * Runs a session check, then the terms and privacy prompts, then the alert post, then an
	 * upgrade prompt, and ends by refreshing the chat badge, which the early return also does.
	 */
	@Override
	protected void onStart() 
	{
		Log.d(TAG, "onStart() : BEGIN " );
		super.onStart();
		Log.d(TAG, "onStart() : PushService.isRunning "+PushService.isRunning);
		// The session check runs only while the push service reports that it is running and the
		// launching intent carries extras.
		if(PushService.isRunning)
		{
			if(getIntent().getExtras()!=null)
			{
				SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
				// The minimized and non-minimized branches do the same work; they differ only in
				// the launch flags and in whether a share intent is exempt.
				boolean isMinimized = preferences.getBoolean("isMinimized", false);
				Log.d(TAG, "onStart() : min ---------------------------- "+isMinimized);
				Log.d(TAG, "onStart() : Cache.dataAvailable ---------------------------- "+Cache.isDataAvailable());
				if(isMinimized)
				{
					// With no cached data the screen has nothing to show, so the push listener is
					// stopped and the user either goes to the login screen or is logged in again
					// through login().
					if(!Cache.isDataAvailable())
					{
						// Read only for the log line below.
						boolean deviceReboot = preferences.getBoolean("deviceReboot", false);
						Log.d(TAG, "onStart() : deviceReboot ---------------------------- "+deviceReboot);

						if(PushService.getPushService() != null)
						{
							PushService.getPushService().stopPushListener();
						}
						// A missing key counts as true, so a missing value sends the user to the
						// login screen.
						boolean lastLoggedIn = preferences.getBoolean("last_logged_in", true);
						if(lastLoggedIn)
						{
							showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP |
									Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
							// Finishing keeps this screen, which has no data, off the back stack
							// under the login screen.
							finish();
						}
						else
						{
							login();
						}
					}
				}
				else
				{
					if(!Cache.isDataAvailable())
					{
						boolean deviceReboot = preferences.getBoolean("deviceReboot", false);
						Log.d(TAG, "onStart() : deviceReboot ---------------------------- "+deviceReboot);

						if(PushService.getPushService() != null)
						{
							PushService.getPushService().stopPushListener();
						}
						boolean lastLoggedIn = preferences.getBoolean("last_logged_in", true);
						if(lastLoggedIn)
						{
							// An ACTION_SEND intent (content shared into the app) is not
							// redirected, and in that case this branch does nothing at all.
							if(!Intent.ACTION_SEND.equals(getIntent().getAction()))
							{
								isActivityPerformed = true;
								showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP |
										Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
										Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
								finish();
							}
						}
						else
						{
							login();
						}
					}
				}	    
			}
		}

		SharedPreferences appVersionPreference = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
		// A missing stored version defaults to "0.0", which compares below "12.8", so the terms
		// and privacy checks are skipped.
		String appVersion = appVersionPreference.getString("mangoapps_current_version", "0.0");
		// The versions are compared numerically, part by part. For example, "9.0" ranks below
		// "12.8", while "12.10" ranks above it.
		int versionChange = compareVersions(appVersion, "12.8");
		// Any result of 0 or more passes: "12.8" gives 0 and "13.1" gives 1, while "12.7.9" gives
		// -1 and is skipped.
		if(versionChange > -1)
		{
			boolean is_term_of_accept = appVersionPreference.getBoolean("terms_of_service_accept", false);
			String terms_of_content = appVersionPreference.getString("terms_of_service_content", null);
			// The terms dialog needs four things together: the terms are not yet accepted, terms
			// content is stored, the network is up, and the screen is not one of those where
			// canShowPrompts is false.
			if(!is_term_of_accept && terms_of_content != null && Utility.isNetworkAvailable(baseIntsance.get())
					&& canShowPrompts())
			{
				FragmentManager fragmentManager = getSupportFragmentManager();
				// Looking the dialog up by tag reuses one that is already attached instead of
				// adding a second copy.
				Fragment fragment = fragmentManager.findFragmentByTag("TOSFragment");
				if(fragment != null)
				{
					// An attached dialog that is already visible is left alone; one that is
					// attached but hidden is shown again.
					if(!fragment.isVisible())
					{
						TermAndServiceDialog termAndServiceDialog = (TermAndServiceDialog) fragment;
						termAndServiceDialog.show(fragmentManager, "TOSFragment");
						// With cancelable off, back and outside taps cannot dismiss the terms
						// dialog, so the user must act inside it.
						termAndServiceDialog.setCancelable(false);
					}
				}
				else
				{
					TermAndServiceDialog termAndServiceDialog = new TermAndServiceDialog();
					termAndServiceDialog.show(fragmentManager, "TOSFragment");
					termAndServiceDialog.setCancelable(false);
				}
			}
			else if(is_term_of_accept)
			{
				//To hide the terms of dialog if it is visible in previous screen after accepting the dialog
				Fragment fragment = getSupportFragmentManager().findFragmentByTag("TOSFragment");

				if(fragment != null && fragment.isVisible())
				{
					((TermAndServiceDialog)fragment).dismiss();
				}

				SharedPreferences privacyPreference = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
				// Both defaults come from ConfigurationCache, so the in-memory configuration
				// applies until the preference is written.
				boolean isPrivacyPolicy = privacyPreference.getBoolean("is_privacy_policy_of_service_accept", ConfigurationCache.isPrivacyPolicyAccepted);
				String title = privacyPreference.getString("privacy_policy_title", ConfigurationCache.privacyPolicyTitle);
				// This repeats the canShowPrompts screen checks inline and adds a non-empty policy
				// title and an active network.
				if(!isPrivacyPolicy && !title.isEmpty()
						&& Utility.isNetworkAvailable(baseIntsance.get())
						&& !(baseIntsance.get() instanceof SetPasswordScreen)
						&& !(baseIntsance.get() instanceof ChangePasswordScreen)
						&& !(baseIntsance.get() instanceof AppIntro))
				{
					FragmentManager fragmentManager = getSupportFragmentManager();
					TermAndServiceDialog termAndServiceDialog = new TermAndServiceDialog();
					Bundle bundle = new Bundle();
					// The same dialog class serves the privacy policy when this argument is set,
					// and it uses the same tag, so the terms branch above also finds it.
					bundle.putBoolean("fromPrivacyPolicy", true);
					termAndServiceDialog.setArguments(bundle);
					termAndServiceDialog.show(fragmentManager, "TOSFragment");
					termAndServiceDialog.setCancelable(false);
				}
			}
		}

		// Shows the post whose id is in Cache.alertPostID, but not on the password or intro
		// screens.
		if(canShowPrompts())
		{
			//Post with ID param to be shown in details page
			showAlertPostDialog(Cache.alertPostID);
		}

		// Upgrade prompts apply only to builds whose package is not com.ms.engage and that
		// Utility.isStoreVersion does not report as a store build.
		if(!getPackageName().equals("com.ms.engage") && !Utility.isStoreVersion(baseIntsance.get()) && canShowPrompts())
		{
			SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
			SharedPreferences.Editor prefsEditor = preferences.edit();
			String version  = Utility.getAppVersion(baseIntsance.get());
			AlertDialog.Builder builder;
			// This chooses between the optional and the mandatory dialog. Example: installed 5.0,
			// not mandatory, last mandatory 4.0, latest 5.2 takes the optional branch; with last
			// mandatory 6.0 and latest 6.1 neither part holds, so the mandatory dialog with only
			// Upgrade is built.
			if((!ConfigurationCache.is_mandatory_upgrade && compareVersions(ConfigurationCache.last_mandatory_version, version) <= 0)
					|| (compareVersions(ConfigurationCache.app_version, version) <= 0))
			{
				// No dialog appears when no latest version is known, when the installed build is
				// current, or when the stored "View" value shows the user already chose Not now
				// for this exact version.
				if(ConfigurationCache.app_version.isEmpty() || compareVersions(ConfigurationCache.app_version, version) <= 0 || preferences.getString("View", "").equals(ConfigurationCache.app_version))
				{
					updateChatNotifUI();
					Log.d(TAG, "onStart() : END");
					return;
				}
				builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
				builder.setTitle(R.string.upgrade_available);
				StringBuilder message = new StringBuilder();
				message.append(String.format(getString(R.string.upgrade_message_optinal),getString(R.string.app_name)));
				message.append("\n\n");
				// The release notes may hold literal backslash-n pairs; they are turned into real
				// line breaks before display.
				message.append(ConfigurationCache.releaseNotes.replace("\\n", "\n"));
				message.append("\n\n");
				builder.setMessage(message);
				builder.setPositiveButton(getString(R.string.upgrade), (dialog, which) -> {
					restoreConfigSetting();
					dialog.dismiss();
				});

				builder.setNegativeButton(getString(R.string.str_not_now), (dialog, which) -> {
					dialog.dismiss();
					// Saving the declined version silences the optional prompt until the
					// configuration reports a different app_version.
					prefsEditor.putString("View", ConfigurationCache.app_version);
					prefsEditor.commit();
				});
			}
			else
			{
				builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
				builder.setTitle(R.string.upgrade_available);
				StringBuilder message = new StringBuilder();
				message.append(String.format(getString(R.string.upgrade_message_mandatory),getString(R.string.app_name)));
				message.append("\n\n");
				message.append(ConfigurationCache.releaseNotes.replace("\\n", "\n"));
				message.append("\n\n");
				builder.setMessage(message);
				builder.setPositiveButton(getString(R.string.upgrade), (dialog, which) -> {
					restoreConfigSetting();
					dialog.dismiss();
				});
			}

			// Both dialogs ignore back presses and outside taps; in the mandatory case Upgrade is
			// the only button.
			Dialog alert = builder.create();
			alert.setCanceledOnTouchOutside(false);
			alert.setCancelable(false);
			alert.show();
		}

		updateChatNotifUI();
		Log.d(TAG, "onStart() : END" );
	}

	/**
	 * Closes the photo options dialog if it is showing; onClick calls this before acting on any
	 * option from that dialog.
	 */
	private void restoreRecentModels()
	{
		if(photoOptionsDialog != null && photoOptionsDialog.isShowing())
			photoOptionsDialog.dismiss();
	}

	/**
	 * Shows an alert when Utility.canShowImage is false; otherwise it opens the take-or-choose
	 * photo dialog and keeps a reference so it can be closed later.
	 */
	private void storeRecentModels() 
	{
		if(!Utility.canShowImage(baseIntsance.get()))
			UiUtility.showAlertDialog(baseIntsance.get(), getString(R.string.str_not_logged_into_box), getString(R.string.str_not_configured));
		else 
		{
			photoOptionsDialog = UiUtility.showTakePhotoLibraryDialog(this);
			photoOptionsDialog.setTitle(R.string.str_change_profile_photo);
		}
	}

	/**
	 * Needs mounted external storage. The capture file name holds the current time in
	 * milliseconds, so each capture gets a new name, and the File is kept for the result with
	 * request code 205.
	 */
	private void launchCameraCapture()
	{
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
		{
			capturedImageFile = new File(FileUtility.getTempDocsFolder(baseIntsance.get()), "IMG_" + System.currentTimeMillis() + ".jpg");
			Intent intent = Utility.getImageCaptureIntent(baseIntsance.get(), capturedImageFile);
			// Open front camera by default when opening the camera app.
			Utility.openIntentCamerainFrontMode(intent);

			isActivityPerformed = true;
			startActivityForResult(intent, 205);
		}
		else
		{
			Utility.showHeaderToast(baseIntsance.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
		}
	}
	/**
	 * False on the set-password, change-password and intro screens, where none of the prompts in
	 * onStart may appear.
	 */
	private boolean canShowPrompts() {
		return !(baseIntsance.get() instanceof SetPasswordScreen)
				&& !(baseIntsance.get() instanceof ChangePasswordScreen)
				&& !(baseIntsance.get() instanceof AppIntro);
	}

	/**
	 * Returns -1, 0 or 1 like Long.compare, comparing the dot-separated parts from left to right
	 * and stopping at the first difference.
	 */
	private static int compareVersions(String first, String second)
	{
		String[] a = first.split("\\.");
		String[] b = second.split("\\.");
		for(int i = 0; i < Math.max(a.length, b.length); i++)
		{
			// A part missing on either side counts as 0, so "12.8" equals "12.8.0". For "12.10"
			// against "12.8", the first parts tie at 12 and then 10 beats 8, giving 1.
			int result = Long.compare(i < a.length ? versionPart(a[i]) : 0, i < b.length ? versionPart(b[i]) : 0);
			if(result != 0)
				return result;
		}
		return 0;
	}

	/**
	 * Keeps only the digit characters of a part: "8b" becomes 8, "rc" becomes 0, and "1-beta2"
	 * becomes 12.
	 */
	private static long versionPart(String part)
	{
		String digits = part.replaceAll("\\D", "");
		try {
			return digits.isEmpty() ? 0 : Long.parseLong(digits);
		} catch (NumberFormatException e) {
			// A run of digits too long for a long throws here and counts as 0.
			return 0;
		}
	}
	/**
	 * Opens the app's own gallery picker for images with an empty preselection; the result comes
	 * back as request code 3 in onActivityResult.
	 */
	private void openGalleryPicker()
	{
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
		{
			Intent intent = new Intent(baseIntsance.get(), CustomGalleryActivity.class);
			intent.putExtra("mediatType", "image");
			intent.putExtra("selected_list", new ArrayList<CustomGalleryItem>());
			isActivityPerformed = true;
			intent.setAction("mangoapps.ACTION_PICK");
			startActivityForResult(intent, 3);
		}
		else
		{
			Utility.showHeaderToast(baseIntsance.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
		}
	}

	@Override
	public void OnUploadCancel() {
	}

	@Override
	public void OnUploadFailure(String reqId) {
	}

	@Override
	public void OnUploadStarted(Object fileuploadObject, Object extraInfo) {
	}

	@Override
	public void OnUploadSuccess(Object fileuploadObject) {

	}

	/**
	 * Starts the app upgrade, either by downloading the file at download_url or by opening the
	 * store page.
	 */
	void restoreConfigSetting()
	{
		if((!ConfigurationCache.download_url.startsWith("https")) && (!ConfigurationCache.download_url.startsWith("https://"))
				|| !ConfigurationCache.download_url.startsWith("https://play.google.com"))
		{
			// Without storage permission the download does not start; permission is requested with
			// code 2000, and onRequestPermissionsResult calls this method again once it is
			// granted.
			if(!PermissionUtil.checkStoragePermission(this))
			{
				ActivityCompat.requestPermissions(baseIntsance.get(),
						new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
						2000);
				baseIntsance.get().isActivityPerformed = true;
				return;
			}
			String mime=null;
			Uri uri = null;
			// Only https URLs are acted on in this branch.
			if(ConfigurationCache.download_url.startsWith("https") || ConfigurationCache.download_url.startsWith("https://"))
			{
				// The MIME type found from the URL's extension decides the path: with a known type
				// the file goes to DownloadManager, and without one the URL is handed to a viewer
				// intent.
				String extension =MimeTypeMap.getFileExtensionFromUrl(ConfigurationCache.download_url);
				if (extension != null)
				{
					mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
				}


				if(mime!=null)
				{
					DownloadManager.Request req = new DownloadManager.Request(Uri.parse(ConfigurationCache.download_url));
					// Cookies the WebView cookie store holds for this URL are sent with the
					// download request.
					String cookie = CookieManager.getInstance().getCookie(ConfigurationCache.download_url);
					req.addRequestHeader("Cookie", cookie);
					req.allowScanningByMediaScanner();
					req.setMimeType(mime);
					req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

					try{
						// The text after the last slash serves as the file name hint for
						// guessFileName; any failure here is ignored, and the request then keeps
						// DownloadManager's default destination.
						String fileUrl = ConfigurationCache.download_url.substring(ConfigurationCache.download_url.lastIndexOf("/")+1, ConfigurationCache.download_url.length());
						req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(ConfigurationCache.download_url, "attachment; filename=\""+fileUrl, mime));
					}
					catch(Exception e){}

					req.setDescription(getString(R.string.str_download_via) + " " + Utility.getApplicationName(this) + "...");

					MAToast.makeText(this, R.string.str_download_started, Toast.LENGTH_LONG);
					DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
					if (dm != null) {
						// The download id is kept both in a static field and in preferences under
						// "download_url".
						AppUpgradeDownloadReceiver.downloadID = dm.enqueue(req);
						SharedPreferences.Editor prefsEditor=PulsePreferencesUtility.INSTANCE.get(baseIntsance.get()).edit();
						prefsEditor.putLong("download_url", AppUpgradeDownloadReceiver.downloadID);
						prefsEditor.commit();
					}
					// Once the download is queued, every activity in the task is closed.
					finishAffinity();
				}
				else
				{
					uri = Uri.parse(ConfigurationCache.download_url);
					Intent intent = new Intent(
							Intent.ACTION_VIEW,
							uri
							);
					startActivity(intent);
				}
			}
		}
		else 
		{
			Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.get_suite_uri)+getPackageName()));
			isActivityPerformed = true;
			startActivity(mIntent);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int currentOrientation = getResources().getConfiguration().orientation;
	}

	/**
	 * Starts the push service's background job only when the app was marked as minimized.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(PulsePreferencesUtility.INSTANCE.get(baseIntsance.get()).getBoolean("isMinimized", false) && PushService.getPushService() != null)
		{
			PushService.getPushService().startBackgroundJob();
		}
	}

	/**
	 * Calls super first and then routes on request type, marking a result handled and posting a
	 * what-1 message when this activity takes ownership of it.
	 */
	@Override
	public MResponse cacheModified(MTransaction transaction) {
		Log.d(TAG, "cacheModified() :BEGIN ");
		HashMap<String, Object> response=transaction.mResponse.response;
		MResponse mmResp=super.cacheModified(transaction);
		boolean lastLoggedIn = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get()).getBoolean("last_logged_in", true);
		// A null or empty response map skips all routing, and super's result is returned
		// unchanged.
		if (response!=null && response.size()>0)
		{
			int requestType=transaction.requestType;
			Log.d(TAG, "cacheModified() :requestType "+requestType);
			// Type 10 is returned straight after super's handling, with none of the routing below.
			if(requestType == 10) return mmResp;
			Message m;
			// message what 1 carries transaction results; arg2 is 4 on error and 3 on success
			if (mmResp.isError)
			{
				if(requestType == 137 || requestType == 138
						|| requestType == 346 || requestType == 457)
				{
					if(isNotificationUpdatePending)
					{
						mmResp.isHandled=true;
						m = this.mHandler.obtainMessage(1,requestType,
								4,mmResp.errorString);
						this.mHandler.sendMessage(m);
					}
				}
				else if(requestType == 275)
				{
					if(isChatNotificationRequested)
					{
						mmResp.isHandled=true;
						// The first request parameter is read as a boolean and passed on under the
						// key "fromNotificatoion", spelled as handleUI and other readers expect.
						boolean isComposeOpened=Boolean.parseBoolean(transaction.requestParam[0]);
						final HashMap<String, Object> hashTbl = new HashMap<>();
						hashTbl.put("err", mmResp.errorString);
						hashTbl.put("fromNotificatoion",isComposeOpened);
						m = this.mHandler.obtainMessage(1, requestType, 4,	hashTbl);
						this.mHandler.sendMessage(m);
					}
				}
				else if(requestType == 317 || requestType == 318)
				{
					if(isDirectMsgNotificationRequested)
					{
						mmResp.isHandled=true;
						m = this.mHandler.obtainMessage(1, requestType, 4,	mmResp.errorString);
						this.mHandler.sendMessage(m);
					}
				}			
			}
			else
			{
				if(requestType == 137 || requestType == 346 || requestType == 457)
				{
					if(isNotificationUpdatePending)
					{
						mmResp.isHandled=true;
						m = this.mHandler.obtainMessage(1,requestType,
								3);
						this.mHandler.sendMessage(m);
					}
				}
				else if(requestType == 538)
				{
					// Type 538 is taken only if super left it unhandled; the created note is read
					// from data.note and handed to handleUI, which opens it in edit mode.
					if(!mmResp.isHandled)
					{
						NoteModel noteModel = (NoteModel) ((HashMap<String, Object>) transaction.mResponse.response.get("data")).get("note");
						mmResp.isHandled = true;
						m = this.mHandler.obtainMessage(1,requestType, 3, noteModel);
						this.mHandler.sendMessage(m);
					}
				}
				else if(requestType == 138)
				{
					// The older-notifications flag is cleared before the pending check, so a new
					// page can be requested even when this result is not forwarded.
					isOlderNotificationsRequested = false;

					ArrayList<HashMap<String,Object>> notificationsList = null;
					HashMap<String, Object> data = (HashMap<String, Object>) response.get("data");
					if(data != null)
					{
						// The list stays null when data is missing; handleUI treats null the same
						// as an empty page.
						notificationsList = (ArrayList<HashMap<String, Object>>) data.get("notifications");
					}

					if(isNotificationUpdatePending)
					{
						mmResp.isHandled=true;
						m = this.mHandler.obtainMessage(1,requestType,
								3,notificationsList);
						this.mHandler.sendMessage(m);
					}	
				}
				else if(requestType == 275)
				{
					isOlderChatNotificationsRequested = false;
					if(isChatNotificationRequested)
					{
						mmResp.isHandled = true;
						boolean isComposeOpened=Boolean.parseBoolean(transaction.requestParam[0]);
						final HashMap<String, Object> hashTbl = new HashMap<>();
						// The transaction's extra info is taken to be an Integer count and is
						// passed on under "size".
						hashTbl.put("size", (Integer) transaction.extraInfo);
						hashTbl.put("fromNotificatoion",isComposeOpened);
						m = this.mHandler.obtainMessage(1, requestType, 3,	hashTbl);
						this.mHandler.sendMessage(m);
					}
				}
				else if(requestType == 317)
				{
					if(isDirectMsgNotificationRequested)
					{
						mmResp.isHandled=true;
						m = this.mHandler.obtainMessage(1, requestType, 3);
						this.mHandler.sendMessage(m);
					}
				}
				else if(requestType == 318)
				{
					// Cleared before the forwarding check, as with the 138 response.
					isOlderDirectMsgNotificationsRequested = false;
					ArrayList<HashMap<String,Object>> notificationsList = null;
					HashMap<String, Object> data = (HashMap<String, Object>) response.get("data");
					if(data != null)
					{
						notificationsList = (ArrayList<HashMap<String, Object>>) data.get("notifications");
					}
					if(isDirectMsgNotificationRequested)
					{
						mmResp.isHandled=true;
						m = this.mHandler.obtainMessage(1, requestType, 3,	notificationsList);
						this.mHandler.sendMessage(m);
					}
				}
			}
		}

		Log.d(TAG, "cacheModified() :END ");

		return mmResp;
	}

	/**
	 * On servers for which Utility.isServerVersion15_5 is true, this selects the chat entry in the
	 * side menu and opens the chat list; other servers get the combined notification screen.
	 */
	void openChatListOrNotifications()
	{
		isActivityPerformed = true;
		isOverridePendingTransition = true;
		if(Utility.isServerVersion15_5(this))
		{
			int pos = -1;
			// pos stays -1 when no menu item targets the chat list, and that value is still passed
			// to setSelectedIndex.
			for (int i = 0, size = slideMenuAdapter.items.size(); i < size; i++)
			{
				if (slideMenuAdapter.items.get(i).actionClass == MAChatListView.class)
				{
					pos = i;
					break;
				}
			}
			MenuDrawer.setSelectedIndex(pos);
			Intent refreshIntent=new Intent(BaseActivity.getBaseInstance().get(),MAChatListView.class);
			// Unread conversations open tab 0; with none but the new-chat flag set, tab 1 opens;
			// otherwise no tab extra is sent.
			if(MAConversationCache.convUnreadCount != 0)
				refreshIntent.putExtra("landing_tab_pos", 0);
			else if(ConfigurationCache.isNewChatNotification)
				refreshIntent.putExtra("landing_tab_pos", 1);
			startActivity(refreshIntent);
		}
		else
		{
			startActivity(new Intent(BaseActivity.getBaseInstance().get(), NotificationCombinationScreen.class));
			overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
		}
	}

	/**
	 * Protected so a subclass can supply a different crop screen; both the gallery and camera
	 * results use it with request code 9.
	 */
	protected Intent getCropImageIntent() {
		return new Intent(baseIntsance.get(), ImageCropActivity.class);
	}
	/**
	 * Messages with subtype 5 or 12 go to super; every other subtype only refreshes the chat
	 * badge.
	 */
	@Override
	public void gotIM(EngageMMessage message) {
		if(message.subType != 5 && message.subType != 12)
			updateChatNotifUI();
		else
			super.gotIM(message);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK skip all local handling, but super is always called
		// afterwards.
		if(resultCode == Activity.RESULT_OK)
		{
			if (requestCode == 3) //For CustomGalleryActivity
			{
				if(data == null || data.getSerializableExtra("updated_list") == null)
				{
					Utility.showHeaderToast(getApplicationContext(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
				}
				else
				{
					// The loop keeps the last item's values, so with several items only the last
					// one is used, and an empty list leaves the fields from an earlier pick in
					// place.
					ArrayList<CustomGalleryItem> list = (ArrayList<CustomGalleryItem>) data.getSerializableExtra("updated_list");
					for (CustomGalleryItem item : list)
					{
						imagePath	= item.sdcardPath;
						imageSize	= item.fileSize;
						imageName	= item.fileName;
					}

					if(imagePath == null)
					{
						Utility.showHeaderToast(getApplicationContext(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
					}
					else
					{
						// The crop screen is started with request code 9 and reports the final
						// image back under the same keys.
						Intent cropIntent = getCropImageIntent();
						cropIntent.putExtra("imagePath",imagePath);
						cropIntent.putExtra("reqCode",9);
						startActivityForResult(cropIntent,9);
						isActivityPerformed = true;
					}
				}
			}
			else if(requestCode == 9)
			{
				if(data != null)
				{
					imagePath = data.getStringExtra("imagePath");
					imageSize = data.getStringExtra("imageSize");
					imageName  = data.getStringExtra("imageName");
					if(imagePath == null)
					{
						Utility.showHeaderToast(baseIntsance.get(),
								getString(R.string.file_not_accessible),
								Toast.LENGTH_SHORT);
					}
					else
					{
						// A what-2 message with arg1 -169 makes handleUI build and queue the
						// profile upload for imagePath.
						Message message = mHandler.obtainMessage(2, -169, -169, imagePath);
						mHandler.sendMessage(message);
					}
				}
				else
				{
					// When the crop returns no data, the image already stored in imagePath is
					// uploaded as it is.
					if(imagePath!=null)
					{
						Message message = mHandler.obtainMessage(2, -169, -169, imagePath);
						mHandler.sendMessage(message);
					}
				}
				if(this.mMenuDrawer != null)
					this.mMenuDrawer.toggleMenu();
			}
			else if(requestCode==205)
			{
				//check again to avoid NullPointer Exceptions
				if(capturedImageFile != null)
				{
					try {
						// A failure here is only logged; the captured file is still passed on to
						// cropping.
						FileUtility.deleteLastCapturedImage(baseIntsance.get());
					} catch (Exception e) {
						e.printStackTrace();
					}
					imagePath = capturedImageFile.getPath();
					// The name is the text after the last slash, and the size is the file length
					// in bytes as decimal text, for example "204800".
					imageName= imagePath.substring(imagePath.lastIndexOf("/") + 1);
					imageSize = ""+capturedImageFile.length();
					if(imagePath==null)
					{
						//show toast message
						Utility.showHeaderToast(getApplicationContext(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
					}
					else 
					{
						Intent cropIntent = getCropImageIntent();
						cropIntent.putExtra("imagePath",imagePath);
						cropIntent.putExtra("reqCode",9);
						startActivityForResult(cropIntent,9);
						isActivityPerformed = true;
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each photo option's tag holds the string resource id of its label, and -1 is used when the
	 * tag is missing, so an untagged view matches neither option and only closes the dialog.
	 */
	@Override
	public void onClick(View view)
	{
		if(view.getId() == R.id.take_photo_layout)
		{
			int resid = view.getTag() != null ? (Integer)view.getTag() : -1;
			restoreRecentModels();
			if(resid==R.string.take_photo_txt)
			{
				// The flag is set before the permission request so onRequestPermissionsResult
				// knows to resume the camera.
				isTakePhotoRequested = true;
				if(PermissionUtil.checkCameraPermission(baseIntsance.get()))
				{
					launchCameraCapture();
				}
				else
				{
					// Camera and gallery share request code 12000; isTakePhotoRequested tells them
					// apart when the result arrives.
					PermissionUtil.askCameraStatePermission(baseIntsance.get(), 12000);
				}
			}
		}
		else if(view.getId() == R.id.choose_file_layout)
		{
			int resid = view.getTag() != null ? (Integer)view.getTag() : -1;
			restoreRecentModels();
			if(resid==R.string.choose_photo_txt)
			{
				isTakePhotoRequested = false;
				if(PermissionUtil.checkStoragePermission(baseIntsance.get()))
				{
					openGalleryPicker();
				}
				else
				{
					PermissionUtil.askStorageStatePermission(baseIntsance.get(), 12000);
				}
			}
		}
		else if(view.getId() == R.id.option_cancel)
		{
			restoreRecentModels();
		}
		else if(view.getId() == R.id.whats_new_action)
		{
			openChatListOrNotifications();
		}
		else if(view.getId() == R.id.accept_team_join)
		{
			// The notification to accept or reject travels in the button's tag.
			EngageNotification notification = (EngageNotification) view.getTag();
			RequestUtility.acceptRejectTeamJoinRequest(baseIntsance.get(),true,  notification);
		}
		else if(view.getId() == R.id.reject_team_join)
		{
			EngageNotification notification = (EngageNotification) view.getTag();
			RequestUtility.acceptRejectTeamJoinRequest(baseIntsance.get(),false,  notification);
		}
	}

	/**
	 * Code 2000 comes from the upgrade download and code 12000 from the photo options; super is
	 * called for every code.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		boolean permissionGranted = false;
		boolean shouldShowRequestPermissionRationale = false;
		if(requestCode == 2000)
		{
			// The outcome follows the last permission checked: [granted, rationale] ends false,
			// while [rationale, granted] ends true, and storage is then checked again before the
			// download resumes. A permanently denied permission opens the settings dialog and
			// stops the loop.
			for(String permission : permissions)
			{
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
				{
					permissionGranted = false;
					shouldShowRequestPermissionRationale = true;
				}
				else
				{
					if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
						permissionGranted = true;
					}
					else
					{
						PermissionUtil.showPermissionDialogSetting(baseIntsance.get(), permission, true);
						permissionGranted = false;
						break;
					}
				}
			}
			if(permissionGranted) {
				if (PermissionUtil.checkStoragePermission(baseIntsance.get()))
					restoreConfigSetting();
			}
			else
			{
				if(shouldShowRequestPermissionRationale) {
					isActivityPerformed=true;
					// When the user may still be shown a reason, this screen is closed instead of
					// retrying the upgrade.
					finish();
				}
			}
		}
		else if(requestCode==12000)
		{
			// Same rules as code 2000, but a refusal leaves this screen open.
			for(String permission : permissions)
			{
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
				{
					permissionGranted = false;
				}
				else
				{
					if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
						permissionGranted = true;
					}
					else
					{
						PermissionUtil.showPermissionDialogSetting(baseIntsance.get(), permission, true);
						permissionGranted = false;
						break;
					}
				}
			}
			if(permissionGranted) {
				// Resumes whichever of camera or gallery onClick recorded, after checking that
				// permission again.
				if(isTakePhotoRequested)
				{
					if (PermissionUtil.checkCameraPermission(baseIntsance.get()))
						launchCameraCapture();
				}
				else
				{
					if (PermissionUtil.checkStoragePermission(baseIntsance.get()))
						openGalleryPicker();
				}
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Registers the current activity with the push service's network-change notifier on every
		// resume.
		if(PushService.getPushService() != null && baseIntsance != null)
		{
			PushService.getPushService().registerNetworkChangeNotifier(baseIntsance.get());
		}
	}
	/**
	 * Repeats the no-data login redirect from onStart once the service has started; here both
	 * branches use NEW_TASK, CLEAR_TOP and CLEAR_TASK, which clear the whole task.
	 */
	@Override
	public void onServiceStartCompleted() {
		Log.d(TAG, "onServiceStartCompleted() : BEGIN ");
		super.onServiceStartCompleted();
		if(getIntent().getExtras()!=null)
		{
			SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get());
			boolean isMinimized = preferences.getBoolean("isMinimized", false);
			Log.d(TAG, "onServiceStartCompleted() : min ---------------------------- "+isMinimized);
			Log.d(TAG, "onServiceStartCompleted() : Cache.dataAvailable ---------------------------- "+Cache.isDataAvailable());
			if(isMinimized)
			{
				if(!Cache.isDataAvailable())
				{
					boolean deviceReboot = preferences.getBoolean("deviceReboot", false);
					Log.d(TAG, "onServiceStartCompleted() : deviceReboot ---------------------------- "+deviceReboot);

					if(PushService.getPushService() != null)
					{
						PushService.getPushService().stopPushListener();
					}

					boolean lastLoggedIn = preferences.getBoolean("last_logged_in", true);
					if(lastLoggedIn)
					{
						showLoginScreen(Intent.FLAG_ACTIVITY_NEW_TASK |
								Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_CLEAR_TASK);
						finish();
					}
					else
						login();
				}
			}
			else
			{
				if(!Cache.isDataAvailable())
				{
					boolean deviceReboot = preferences.getBoolean("deviceReboot", false);
					Log.d(TAG, "onServiceStartCompleted() : deviceReboot ---------------------------- "+deviceReboot);

					if(PushService.getPushService() != null)
					{
						PushService.getPushService().stopPushListener();
					}
					boolean lastLoggedIn = preferences.getBoolean("last_logged_in", true);
					if(lastLoggedIn)
					{
						showLoginScreen(Intent.FLAG_ACTIVITY_NEW_TASK |
								Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_CLEAR_TASK);
						finish();
					}
					else
						login();
				}
			}	    
		}
		Log.d(TAG, "onServiceStartCompleted() : END ");
	}

	/**
	 * Receives the profile photo upload result: it hides the progress indicators, then reads the
	 * JSON that the server returned under "extra_info".
	 */
	@Override
	public void onUploadFileHandled(Object fileuploadObject, Object extraInfo) {
		if(progressDialog_new != null)
			progressDialog_new.cancel();
		//Progress profile logo
		if(slideMenuAdapter!=null){
			slideMenuAdapter.showProfileProgress=false;
		}		
		try
		{
			if(extraInfo!=null)
			{
				// Only a result tagged with the text "hashtable" is processed; any other tag skips
				// everything except the final menu refresh.
				if(((String)extraInfo).equalsIgnoreCase("hashtable"))
				{
					Hashtable<String, Object> hashTbl	  =	(Hashtable<String, Object>)fileuploadObject;
					Message msg;
					if(hashTbl!=null)
					{
						String imageUrl    =  (String) hashTbl.get("extra_info");
						if(imageUrl!=null && imageUrl.trim().length()>0)
						{
							JSONObject uploadResponse=new JSONObject(imageUrl);

							// getString throws when the key is missing, which leads to the generic
							// failure message in the catch below; a value equal to the error text
							// counts as a failure too.
							if((uploadResponse.getString(getString(R.string.profile_image_url))!=null && !uploadResponse.getString(getString(R.string.profile_image_url)).equalsIgnoreCase(getString(R.string.error_txt))))
							{
								new BitmapDrawable(getResources(),Utility.getDrawableFromPath(imagePath));

								String profileURL=   uploadResponse.getString(getString(R.string.profile_image_url));
								if (Engage.myUser != null)
								{
									// The in-memory user gets the HD form of the new URL, while
									// preferences keep the URL exactly as returned.
									Engage.myUser.imageUrl		 = Utility.convertToHDImage(profileURL);
									Engage.myUser.hasDefaultPhoto = false;
								}

								SharedPreferences.Editor prefsEditor = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get()).edit();
								prefsEditor.putString("my_profile_url", profileURL);
								prefsEditor.commit();
								notifyMenuAdapter();

								// Feed entries showing the user's old image are updated on a
								// background-priority thread so this callback does not wait for
								// them.
								Thread feedImageUpdater = new Thread()
								{
									@Override
									public void run() {
										android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
										if(Engage.myUser != null)
											FeedsCache.getInstance().updateFeedImageUrl(Engage.myUser);
									}
								};
								feedImageUpdater.start();

								// The success message goes out with what -1 and arg1 and arg2 both
								// 1; handleUI ignores that value of what, so only another handler
								// in the chain can act on it.
								msg = mHandler.obtainMessage(-1,
										1,
										1,
										getString(R.string.conv_img_upload_success));
								mHandler.sendMessage(msg);
								// Only files inside the temporary folder path are deleted; a
								// gallery original stays untouched.
								if(imagePath.startsWith(getString(R.string.sdcard_temp_folder_path)))
									FileUtility.deleteFile(imagePath);
							}
							else
							{
								// A server error message is used when present; otherwise the
								// generic failure text is shown.
								String errorMsg = getString(R.string.img_upload_failed);
								try {
									if(uploadResponse.getString("errorMsg")!=null)
										errorMsg = uploadResponse.getString("errorMsg");
								}catch (Exception e) 
								{e.printStackTrace();}
								msg = mHandler.obtainMessage(2,
										-183,
										-183,
										errorMsg);
								mHandler.sendMessage(msg);
							}
						}
						else
						{
							msg = mHandler.obtainMessage(2,
									-183,
									-183,
									getString(R.string.img_upload_failed));
							mHandler.sendMessage(msg);
						}
					}
					else
					{
						msg = mHandler.obtainMessage(2,
								-183,
								-183,
								getString(R.string.img_upload_failed));
						mHandler.sendMessage(msg);
					}
				}
			}
		}
		catch(JSONException je)
		{
			Log.d("JSONERROR", je.getMessage());
			mHandler.sendMessage(mHandler.obtainMessage(2, -183, -183, getString(R.string.img_upload_failed)));
		}
		finally
		{
			// Runs in every outcome so the menu stops showing upload progress.
			notifyMenuAdapter();
		}		

	}

	/**
	 * Consumes what-1 results from cacheModified and what-2 local updates; a handled case returns
	 * early, and only unmatched what-1 or what-2 messages reach super.
	 */
	@Override
	public void handleUI(Message msg)
	{
		// what 1: transaction results, what 2: local UI updates
		if(msg.what == 1)
		{
			if(msg.arg1 == 137  || msg.arg1 == 138
					|| msg.arg1 == 346 || msg.arg1 == 457)
			{
				if(msg.arg2 == 4)
				{
					// Error toasts appear only for non-blank error text.
					if((String)msg.obj!=null && ((String)msg.obj).trim().length()>0)
						MAToast.makeText(baseIntsance.get(), (String)msg.obj, Toast.LENGTH_SHORT);
				}
				else if(msg.arg2 == 3)
				{
					if(msg.arg1 == 137 || msg.arg1 == 346 || msg.arg1 == 457)
					{
						if (bottomMenuAdapter == null)
							return;
						bottomMenuAdapter.notifyDataSetChanged();
					}
					else if(msg.arg1 == 138 && !(baseIntsance.get() instanceof NotificationListView))
					{
						ArrayList<?> notificationsList = (ArrayList<?>) msg.obj;
						if(notificationsList == null || notificationsList.size() == 0)
							MAToast.makeText(baseIntsance.get(), getString(R.string.no_more_notifications_available), Toast.LENGTH_SHORT);
					}
				}
				return;
			}
			else if(msg.arg1 == 275)
			{
				if(msg.arg2 == 4)
				{
					if(msg.obj!=null)
					{
						HashMap<String, Object> hashTbl = (HashMap<String, Object>)msg.obj;
						if (hashTbl == null || hashTbl.isEmpty())
							return;
						String errorString = (String)hashTbl.get("err");
						if(errorString!=null && errorString.trim().length()>0)
							MAToast.makeText(baseIntsance.get(), errorString, Toast.LENGTH_SHORT);
					}
				}
				else if(msg.arg2 == 3)
				{
					if(chatCountView!=null)
					{
						if(MAConversationCache.getInstance().unreadConvList.isEmpty() && 
								MAConversationCache.getInstance().unreadImportnatConvList.isEmpty())
						{
							if(msg.obj!=null)
							{
								int unreadCount = ((HashMap<String, Integer>)msg.obj).get("size");
							}
						}
						else
						{
							if(msg.obj!=null)
							{
								int unreadCount = ((HashMap<String, Integer>)msg.obj).get("size");
							}
							// Counts are refreshed through Cache.notifier only when unread or
							// important-unread conversations remain.
							if(Cache.notifier != null)
								Cache.notifier.updateCounts();
						}
					}
					if (bottomMenuAdapter != null)
						bottomMenuAdapter.notifyDataSetChanged();

					// The unread conversation count is saved to configuration preferences after
					// every chat notification success; the -202 message does the same.
					ConfigurationPreferencesManager.initializeInstance(baseIntsance.get());
					ConfigurationPreferencesManager.getInstance().setValue("convUnreadCount", MAConversationCache.convUnreadCount);
				}
				return;
			}
			else if(msg.arg1 == 538)
			{
				if(msg.arg2 == 3)
				{
					NoteModel note = (NoteModel) msg.obj;
					if(note != null){
						// Opens the note that was just created in edit mode, with request code
						// 1000.
						final Intent calendarEventIntent = new Intent(getApplicationContext(), NotesDetailsViewKt.class);
						calendarEventIntent.putExtra("noteId" , note.getId());
						calendarEventIntent.putExtra("EDIT_MODE", true);
						isActivityPerformed=true;
						startActivityForResult(calendarEventIntent, 1000);
					}
				}
				return;
			}
		}
		else if(msg.what == 2)
		{
			if(msg.arg1 == -169)
			{
				try {
					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					// Decoding only the bounds reads the width and height without loading the
					// pixels.
					bmOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(imagePath, bmOptions);
					int bitmapWidth = bmOptions.outWidth;
					int bitmapHeight = bmOptions.outHeight;
					if(imageSize != null)
					{
						// When the size and dimensions fail the profile upload check, the image is
						// compressed and imagePath is switched to the compressed file.
						if (FileUtility.checkForProfileFileUploadSize(imageSize, bitmapWidth, bitmapHeight)) {
							imagePath = FileUtility.compressImage(baseIntsance.get(), imagePath);
						}
					}

					// The upload URL keeps everything up to and including its last slash and
					// replaces the rest with fileupload and query parameters; the user name is
					// URL-encoded as UTF-8.
					String path = FileUtility.getUploadUrl().substring(0, FileUtility.getUploadUrl().lastIndexOf("/")+1)+ "fileupload?felix_id=" + Utility.getFelixID(baseIntsance.get()) + "&user_name="
							+ URLEncoder.encode(Engage.myFullName, "UTF-8")
							+ "&get_response=true" + "&upload_type=" + "UUP";


					// The entries are ordered as upload URL, local path, a fixed token and file
					// name.
					String files[] = new String[] { path, imagePath, "DEADBEEF", imageName };
					// This activity is the upload listener; onUploadFileHandled clears the
					// progress flag that is set just below.
					UploadTransaction uploadTransaction = new UploadTransaction(32,
							files,
							this,
							null);
					TransactionQManager.getInstance().addUploadProfileToQueue(uploadTransaction);
					if(slideMenuAdapter!=null)
					{
						slideMenuAdapter.showProfileProgress=true;
						notifyMenuAdapter();
					}
				}
				catch (UnsupportedEncodingException e) 
				{	
					e.printStackTrace();
				}
				return;
			}
			else if(msg.arg1 == -202)
			{
				// Posted by updateNotificationList.
				if (bottomMenuAdapter != null)
					bottomMenuAdapter.notifyDataSetChanged();

				ConfigurationPreferencesManager.initializeInstance(baseIntsance.get());
				ConfigurationPreferencesManager.getInstance().setValue("convUnreadCount", MAConversationCache.convUnreadCount);
				return;
			}
			else if(msg.arg1 == -133)
			{
				if (bottomMenuAdapter == null)
					return;
				bottomMenuAdapter.notifyDataSetChanged();
				return;
			}
		}
		else
		{
			// Messages with any other value of what are dropped here and never reach super.
			return;
		}
		super.handleUI(msg);
	}


	/**
	 * Checks for a post deep link before the notification extras; the notification branch chooses
	 * between the feed list, a feed, event or note detail, a conversation, or the chat list.
	 */
	public void openScreenFromPendingIntent(Intent intent)
	{
		if (intent != null) {
			Bundle extras = intent.getExtras();
			//for post deep linking
			if (extras != null && extras.containsKey("isPost")) {
				String strPostId = extras.getString("objectId");
				Intent postIntent = new Intent(this, NewReaderPostDetailActivity.class);
				postIntent.putExtra("id", strPostId);
				postIntent.putExtra("post_type", "P");
				postIntent.putExtra("showHeaderBar", true);
				postIntent.putExtra("FROM_NOTIFICATION", true);
				postIntent.putExtra("isFromLink", true);
				isActivityPerformed = true;
				startActivity(postIntent);
			}
			else if (extras != null && extras.containsKey("FROM_NOTIFICATION")) {
				fromNotification = extras.getBoolean("FROM_NOTIFICATION");

				String notificationType = extras.getString("NOTIFICATION_TYPE");
				// Join-request and moderation notifications open the feed list, but only in inbox
				// mode and only when this screen is not already that list.
				if (notificationType != null && !(this instanceof BaseFeedListActivity) && AppManager.isMangoInbox
						&& (notificationType.equals(Constants.NOTIFY_JOIN_REQUEST) || notificationType.equals(Constants.NOTIFY_MODERATION_CONTENT))) {
					Intent intentNext;
					Log.d(TAG, "openScreenFromPendingIntent: " + notificationType);
					intentNext = new Intent(baseIntsance.get(), BaseFeedListActivity.class);
					intentNext.putExtra("NOTIFICATION_TYPE", notificationType);
					isActivityPerformed = true;
					startActivity(intentNext);
				}
				else if (fromNotification)
				{
					if (extras.containsKey("feedId")) // Feeds
					{
						Intent calendarEventIntent = null;
						String strFrom = extras.getString("from");
						// The first non-null value among feedId, eventIDFromNotification and
						// noteIDFromNotification picks the target; if all three are null, nothing
						// opens.
						if (extras.getString("feedId") != null) {
							calendarEventIntent = new Intent(EngageBaseActivity.this, FeedDetailsView.class);
							calendarEventIntent.putExtra("feedId", extras.getString("feedId"));
						} else if (extras.getString("eventIDFromNotification") != null) {
							calendarEventIntent = new Intent(EngageBaseActivity.this, RoosterReactActivity.class);
							calendarEventIntent.putExtra("eventID", extras.getString("eventIDFromNotification"));
							calendarEventIntent.putExtra("screenType", "showeventdetails"); // For event details screen
							// Only the event screen is started with NEW_TASK.
							calendarEventIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						} else if (extras.getString("noteIDFromNotification") != null) {
							calendarEventIntent = new Intent(EngageBaseActivity.this, NotesDetailsViewKt.class);
							calendarEventIntent.putExtra("noteId", extras.getString("noteIDFromNotification"));
						}
						if (calendarEventIntent != null) {
							calendarEventIntent.putExtra("FROM_NOTIFICATION", true);
							calendarEventIntent.putExtra("from", strFrom);
							isActivityPerformed = true;
							startActivity(calendarEventIntent);
						}
					} else if (extras.containsKey("unread_count"))//Chat
					{
						if (extras.containsKey("isRedirect") && extras.getBoolean("isRedirect") && extras.containsKey("conv_id")) {
							String convId = extras.getString("conv_id");
							String convTitle = extras.getString("conv_name");

							try {
								// A conversation id saved under "conv_req" triggers one team
								// details request and is then cleared; any failure here is ignored
								// so the conversation still opens.
								String id = SettingPreferencesUtility.INSTANCE.get(this).getString("conv_req", "");
								if (!id.isEmpty()) {
									Project p = new Project(id, "New_Conversation");
									Utility.sendTeamDetailsRequest(p, this);
									SettingPreferencesUtility.INSTANCE.get(this).edit().putString("conv_req", "").apply();
								}

							} catch (Exception ignored) {
							}

							String colleagueFelixID = extras.getString("colleague_felix_id");
							Intent composeIntent = new Intent(EngageBaseActivity.this, MAComposeScreen.class);
							composeIntent.putExtra("FROM_NOTIFICATION", true);
							composeIntent.putExtra("SCROLL_TO_END", true);
							composeIntent.putExtra("conv_id", convId);
							composeIntent.putExtra("conv_name", convTitle);
							composeIntent.putExtra("colleague_felix_id", colleagueFelixID);
							isActivityPerformed = true;
							startActivity(composeIntent);
						}
						else
						{
							// Without a redirect target, this selects the chat app in the menu and
							// opens the chat list with its filter reset to "all".
							int pos = Utility.getAppIndexByAppName("Chat");
							MenuDrawer.setSelectedIndex(pos);
							Utility.setActiveScreenPosition(baseIntsance.get(), pos);

							isActivityPerformed = true;
							Intent chatListIntent = new Intent(baseIntsance.get(), MAChatListView.class);

							SharedPreferences.Editor prefsEditor = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get()).edit();
							prefsEditor.putString("messenger_filter", getResources().getString(R.string.all));
							prefsEditor.commit();
							startActivity(chatListIntent);
						}
					}
				}
			}
		}
	}

	/**
	 * setFlags replaces any flags on the intent with those passed in.
	 */
	protected void showLoginScreen(int flags)
	{
		final Intent intent = new Intent(baseIntsance.get(), LoginView.class);
		intent.setFlags(flags);
		startActivity(intent);
	}

	/**
	 * Builds the popup actions as string resource ids: set status, or edit and clear when a custom
	 * status exists; then show profile; and change photo unless "can_upload_photo" is false, which
	 * defaults to true.
	 */
	public void showProfileMenu()
	{
		ArrayList<Integer> actionList=new ArrayList<>();

		if(Engage.customStatusModel==null)
			actionList.add(R.string.str_status_txt);
		else
		{
			actionList.add(R.string.str_edit_status_txt);
			actionList.add(R.string.clear_status);
		}
		actionList.add(R.string.str_show_profile);

		boolean canUploadPhoto = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get()).getBoolean("can_upload_photo", true);
		if(canUploadPhoto)
			actionList.add(R.string.str_change_profile_photo);

		moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(ArrayUtils.toPrimitiveArray(actionList),
				baseIntsance.get(), new MoreOptionsClickListener(),getString(R.string.str_mark_everything_as_read)+getString(R.string.str_show_all));

		// The popup sits at the top right, lowered by 1.5 header heights; a 56-pixel header gives
		// an 84-pixel offset.
		moreOptionsPopup.showAtLocation(getWindow().getDecorView(),Gravity.TOP|Gravity.RIGHT,(int)getResources().getDimension(R.dimen.arrow_padding),(int)((int)getResources().getDimension(R.dimen.headerbar_height)*1.5));
	}

	/**
	 * Reads the chosen action from the tapped row's tag, which holds the same string resource id
	 * used to build the list.
	 */
	private class MoreOptionsClickListener implements AdapterView.OnItemClickListener 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) 
		{
			if( parent.getId() == R.id.more_option_list )
			{
				int action = (Integer) view.getTag();
				if(action==R.string.str_status_txt)
				{
					Intent intent = new Intent(baseIntsance.get(),
							CustomStatusScreen.class);
					isActivityPerformed = true;
					startActivity(intent);
					isOverridePendingTransition = true;
					overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
				}
				else if(action==R.string.str_edit_status_txt)
				{
					Intent intent = new Intent(baseIntsance.get(),
							CustomStatusScreen.class);
					intent.putExtra("isEdit",true);
					intent.putExtra("status",Engage.myCustomStatus);
					isActivityPerformed = true;
					startActivity(intent);
					isOverridePendingTransition = true;
					overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
				}
				else if(action==R.string.clear_status)
				{
					// Sends the clear request and empties the stored status at the same time,
					// without waiting for the server's answer.
					RequestUtility.clearCustomStatus(baseIntsance.get());

					SharedPreferences.Editor prefsEditor = PulsePreferencesUtility.INSTANCE.get(baseIntsance.get()).edit();
					prefsEditor.putString("my_custom_status", "");
					prefsEditor.commit();

					notifyMenuAdapter();
				}
				else if(action==R.string.str_show_profile)
				{
					final Intent intent = new Intent(baseIntsance.get(), SelfProfileView.class);
					intent.putExtra("felixId", Engage.felixId);
					intent.putExtra("currentTabNumber", 1);
					baseIntsance.get().isActivityPerformed = true;
					startActivity(intent);
				}
				else if(action==R.string.str_change_profile_photo)
				{
					// Opens the take-or-choose photo dialog, or the alert when
					// Utility.canShowImage is false.
					storeRecentModels();
				}
				
				// Dismissed after every tap in the list, including a tag that matches no action.
				moreOptionsPopup.dismiss();
			}
		}
	}

	/**
	 * Only for servers that Utility.isServerVersion13_2 accepts; the work is queued on mHandler
	 * and always ends by refreshing the bottom menu, even without an action bar.
	 */
	public void updateChatNotifUI()
	{
		if(Utility.isServerVersion13_2(baseIntsance.get()))
		{
			// HERE WE UPDATE NOTIFICATION UI AND FIND A NOTIFICATION BADGE AND SET ITS COUNT AND ITS VISIBILITY
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(getSupportActionBar()!=null)
					{
						TextView chatCountTextView=(TextView)findViewById(R.id.updateChatCountIcon);
						if(chatCountTextView!=null)
						{
							// A positive count is shown as a number; a zero count with the
							// new-chat flag shows the "new" label; anything else, negative values
							// included, hides the badge.
							if(MAConversationCache.convUnreadCount>0)
							{
								chatCountTextView.setVisibility(View.VISIBLE);
								chatCountTextView.setText(""+MAConversationCache.convUnreadCount);
							}
							else if(MAConversationCache.convUnreadCount==0 && ConfigurationCache.isNewChatNotification)
							{
								chatCountTextView.setText(getString(R.string.str_new));
								chatCountTextView.setVisibility(View.VISIBLE);
							}
							else
								chatCountTextView.setVisibility(View.GONE);
						}
					}
					notifyBottomMenuAdapter();
				}
			});
		}
	}

	/**
	 * Posts the -202 message, which refreshes the bottom menu and saves the unread conversation
	 * count.
	 */
	public void updateNotificationList(int offset) {
		Message msgNotify=mHandler.obtainMessage(2,-202,
				-202);
		mHandler.sendMessage(msgNotify);
	}
}
