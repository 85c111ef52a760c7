/*
 * Shows a web page or an attachment preview in a WebView. onCreate takes the URL from the intent
 * or from an Attachment's or MFile's boxURL. When the item has no boxURL, it asks the server for
 * one, and cacheModified picks up the reply for request type 350: it either sets url and starts
 * loading, or reports an error and finishes. LoadWebViewTask sets the session cookie in the
 * CookieManager, waits one second, then configures the WebView, installs its clients and loads
 * url. File choosers opened by the page start a content pick, and onActivityResult returns the
 * result to the stored callback; with no URL and the terms flag set, terms-of-service HTML is
 * shown instead.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class MAWebView extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code used by both file-chooser paths and checked in onActivityResult.
	 */
	private static final int FILE_SELECT_CODE = 2234;
	/**
	 * Set in onCreate and used as the context for network checks, dialogs, the toolbar and
	 * preference lookups.
	 */
	public static WeakReference<MAWebView> _instance;
	WebView webView;
	String url;
	String title;
	RelativeLayout progressLayout;
	boolean fromTos;
	MAToolBar toolBar;
	/**
	 * Pending chooser callbacks: uploadCallback for the single-Uri openFileChooser path,
	 * uploadCallbacks for onShowFileChooser; onActivityResult clears the one it answers.
	 */
	private ValueCallback<Uri> uploadCallback;
	ValueCallback<Uri[]> uploadCallbacks;
	/**
	 * Read in onActivityResult as the fallback result when the returned intent has neither a data
	 * string nor clip data.
	 */
	String mediaPath;
	@Override
	public void onPause() {
		super.onPause();
		// Pauses the WebView together with the activity; onResume resumes it.
		if(webView != null)
			webView.onPause();
		
	}

	@Override
	public MResponse cacheModified(final MTransaction transaction) {
		String strError;
		HashMap<String, Object> hashtable = transaction.mResponse.response;
        // The superclass sees the response first; only responses it leaves unhandled are processed
        // here.
        final MResponse mResponse = super.cacheModified(transaction);
        if (!mResponse.isHandled) {
            final int reqType = transaction.requestType; 
            Message message;
            if(mResponse.isError){
            	strError = mResponse.errorString;
            	if(strError != null && strError.trim().length() > 0){
            	 // An error text of literally "null" becomes the malformed-URL message; a blank or
            	 // missing error posts no message, but the activity still finishes below.
            	 if (strError.equalsIgnoreCase("null")) {
            		strError = getString(R.string.EXP_MALFORMED_URL); 
                 }
            		message = mHandler.obtainMessage(-1, 0, 0, strError);
            		mHandler.sendMessage(message);
            	}
            }else{
            	// Successful responses of any other request type are returned without finishing
            	// the activity.
            	if (reqType != 350) {
            		return mResponse;
            	}
				// The item attached to the request supplies boxURL; a missing or empty boxURL
				// leaves url as it was.
				if (transaction.extraInfo instanceof Attachment) {
					Attachment sourceItem = (Attachment) transaction.extraInfo;
					if (sourceItem != null && sourceItem.boxURL != null && !sourceItem.boxURL.isEmpty()) {
						this.url = sourceItem.boxURL;
					}
				} else if (transaction.extraInfo instanceof MFile) {
					MFile sourceItem = (MFile) transaction.extraInfo;
					if (sourceItem != null && sourceItem.boxURL != null && !sourceItem.boxURL.isEmpty()) {
						this.url = sourceItem.boxURL;
					}
				}
				// With a URL, loading starts and the activity stays open; otherwise the
				// malformed-URL message is posted and the activity finishes.
				if (url != null && !url.isEmpty()){
					new LoadWebViewTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					return mResponse;
				}
				message = mHandler.obtainMessage(-1, 0, 0, getString(R.string.EXP_MALFORMED_URL));
				mHandler.sendMessage(message);
			}
            // Reached for every unhandled error and for a type-350 reply that produced no URL.
            isActivityPerformed = true;
            finish();
        }
        return mResponse;
	}

	/**
	 * The background step only waits; onPreExecute sets cookies and onPostExecute sets up and
	 * loads the WebView, both on the main thread.
	 */
	class LoadWebViewTask extends AsyncTask<Void, Void, Boolean> {
		final MAWebView owner = MAWebView.this;
		CookieManager cookieManager;
		String cookieValue;

		@Override
		protected Boolean doInBackground(Void... voids) {
			// Leaves one second between the cookie setup in onPreExecute and the page load in
			// onPostExecute.
			SystemClock.sleep(1000);
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
			// JavaScript is on, pinch zoom works without on-screen controls, and file access is
			// allowed while file URLs may not reach other files or origins.
			WebSettings settings = webView.getSettings();
			if (settings != null) {
				settings.setJavaScriptEnabled(true);
				settings.setBuiltInZoomControls(true);
				settings.setDisplayZoomControls(false);
				settings.setJavaScriptCanOpenWindowsAutomatically(true);
				settings.setBuiltInZoomControls(true);
				settings.setAllowFileAccess(true);
				settings.setAllowUniversalAccessFromFileURLs(false);
				settings.setAllowFileAccessFromFileURLs(false);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
					// Compatibility mode blocks insecure scripts and frames on secure pages.
					settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
				}

				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
					// Media may start playing without a tap from the user.
					settings.setMediaPlaybackRequiresUserGesture(false);
				}
				
			}
			// Online, the normal cache rules apply; offline, the WebView reads only from its
			// cache, so a page that was never cached does not load.
			if (Utility.isNetworkAvailable(_instance.get())) {
				webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			} else {
				webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
			}
			
			webView.setWebChromeClient(new WebChromeClient(){
				// Not marked @Override; it accepts any MIME type, keeps uploadMsg for
				// onActivityResult and starts the picker directly.
				public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
					if (Utility.isNetworkAvailable(_instance.get())) {
						uploadCallback = uploadMsg;
					    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					    intent.addCategory(Intent.CATEGORY_OPENABLE);
					    intent.setType("*/*");
					    startActivityForResult(intent, FILE_SELECT_CODE);
					} else {
						showMessageDialog(getString(R.string.network_error));
					}
				}

				//Android 5.0+
				@Override
				public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, WebChromeClient.FileChooserParams fileChooserParams) {
			        // Keeps the callback and offers only MP4 video through a chooser, then returns
			        // true so the page waits for onActivityResult; if opening the chooser throws,
			        // the callback is dropped and false is returned.
			        if (Utility.isNetworkAvailable(_instance.get())) {
			            uploadCallbacks = uploadMsg;
			            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			            intent.addCategory(Intent.CATEGORY_OPENABLE);
			            intent.setType("video/mp4");
			            try {
			            	showFileChooserDialog(intent);
			           
			            } catch (Exception e) {
			            	uploadCallbacks = null;
			                MAToast.makeText(getApplicationContext(), ""+e, Toast.LENGTH_LONG);
			                return false;
			            }
			            return true;
			        } else {
						// Offline, a dialog is shown and false is returned, so the WebView does
						// not wait on the callback.
						showMessageDialog(getString(R.string.network_error));
			        }
					return false;
			    }
			});
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {
					// The progress overlay is visible from page start to page finish.
					progressLayout.setVisibility(View.GONE);
					super.onPageFinished(view, url);
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					progressLayout.setVisibility(View.VISIBLE);
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// A link whose URL contains the starting url stays in this WebView, for
					// example a sub-page below the first address. Any other link goes to
					// ACTION_VIEW, and a dialog reports when no app can open it; both branches
					// return true.
					if (url.contains(MAWebView.this.url)) {
						view.loadUrl(url);
						return true;
					} else {
						try {
							Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(viewIntent);
						} catch (Exception e) {
							showMessageDialog(getString(R.string.no_app_found));
						}
						return true;
					}

				}
			});	
			webView.loadUrl(url);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the wait, so the cookies are set before onPostExecute
			// loads the page.
			CookieSyncManager.createInstance(MAWebView.this).startSync();
			cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieValue = Utility.getCookie(); 
			if (cookieValue != null){ 
				String host = Uri.parse(url).getHost();
				// The cookie goes on url only when its host equals Engage.url or ends with "."
				// plus Engage.url, ignoring case; a host that only contains the name elsewhere is
				// skipped.
				if (host != null && (host.equalsIgnoreCase(Engage.url) || host.toLowerCase().endsWith("." + Engage.url.toLowerCase()))) {
					cookieManager.setCookie(url, cookieValue);
				}
				// The same cookie goes to the page URL when it is on the Engage host, the bare
				// Engage host and the domain-qualified https host.
				cookieManager.setCookie(Engage.url, cookieValue + " ; Domain="+Engage.url);
				cookieManager.setCookie("https://"+Engage.domain+"."+Engage.url+"/", cookieValue);
				CookieSyncManager.getInstance().sync();
		        }
			
			// The check is strictly greater than Lollipop, so third-party cookies are accepted
			// only from API 22 up.
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
				cookieManager.setAcceptThirdPartyCookies(webView, true);
			}
			
			super.onPreExecute();
		}
	} 

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FILE_SELECT_CODE) {
			// No callback is pending, so the result is dropped.
			if (uploadCallback == null && uploadCallbacks == null){
				return;
			}
			if (resultCode == Activity.RESULT_OK) {
				if (uploadCallback != null) {
					Uri result = null;
					try{
						// The single-Uri path passes the intent's Uri, or null when reading it
						// throws, for example because data is null.
						result=data.getData(); 
					}catch(Exception e){
						MAToast.makeText(getApplicationContext(), ""+e, Toast.LENGTH_LONG);
					}
					uploadCallback.onReceiveValue(result);
					uploadCallback = null;
				} else {
					Uri[] results = null;
					try{
						// Results come from the first source that applies: mediaPath when the
						// intent carries nothing, the data string as one Uri, or one Uri per clip
						// item; three files returned as clip data give a three-element array.
						if (data == null ||((data.getDataString() == null) && data.getClipData() == null)){
							if (mediaPath != null) {
								results = new Uri[]{Uri.parse(mediaPath)};
							}
						}else {
							if (data.getDataString() != null) {
								results = new Uri[]{Uri.parse(data.getDataString())};
							} else {
								int currentVersion = Build.VERSION.SDK_INT;
								if (currentVersion >= Build.VERSION_CODES.JELLY_BEAN) {
									if(data.getClipData() != null) {
										final int numSelectedFiles = data.getClipData().getItemCount();
										results = new Uri[numSelectedFiles];
										for (int i = 0; i < numSelectedFiles; i++) {
											results[i] = data.getClipData().getItemAt(i).getUri();
										}
									}
								}
							}
						}
						uploadCallbacks.onReceiveValue(results);
					}catch(Exception exp){ }
					
					try{
					    uploadCallbacks = null;
					}catch(Exception e){
						MAToast.makeText(getApplicationContext(), ""+e, Toast.LENGTH_LONG);
					}
				}
			} else {
				if (uploadCallbacks != null) {
				    // On cancel the multi-Uri callback receives null so the page can open its
				    // chooser again.
				    uploadCallbacks.onReceiveValue(null);
				    uploadCallbacks = null;
				}
			}
		} else {
			if (uploadCallbacks != null) {
			    // A result for any other request code also answers a pending multi-Uri callback
			    // with null.
			    uploadCallbacks.onReceiveValue(null);
			    uploadCallbacks = null;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view){
		switch(view.getId()) {
			case R.id.activity_title_logo:
			case R.id.app_header_logo:
				// The header logos close the screen directly, without stepping back through the
				// WebView history.
				isActivityPerformed = true;
			  	finish();
			  	break;
		}
	}
	
	/** Shows the message in a dialog that OK closes. */
	void showMessageDialog(String message) {
		// The dialog is built on the activity held in _instance.
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(_instance.get(), R.style.customMaterialDialogNoTiitle);
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss());
		builder.create().show();
	}

	/** Lets the user pick the file for the page's chooser; the pick comes back in onActivityResult. */
	void showFileChooserDialog(Intent intent) {
		isActivityPerformed = true;
		startActivityForResult(Intent.createChooser(intent, null), FILE_SELECT_CODE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		_instance = new WeakReference<>(this);
		setContentView(R.layout.basewebview_layout);
		
		webView = findViewById(R.id.webview);
		Attachment sourceItem = null;
		MFile mFile = null;
		Toolbar toolbar = findViewById(R.id.headerBar);
		toolBar = new MAToolBar(_instance.get(), toolbar);
		progressLayout = findViewById(R.id.progress_large);
		findViewById(R.id.compose_btn).setVisibility(View.GONE);
		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			// Reads the url, title, fromTOS, isRefresh and attachment extras; swipe-to-refresh is
			// on only when isRefresh is present and true.
			url = extras.getString("url");
			this.title = extras.getString("title");
			this.fromTos = extras.getBoolean("fromTOS"); 
			SwipeRefreshLayout mSwipeView = findViewById(R.id.mSwipeView);
			if(extras.containsKey("isRefresh")) {
				mSwipeView.setEnabled(extras.getBoolean("isRefresh"));
			} else {
				mSwipeView.setEnabled(false);
			}
			// The attachment extra may be an Attachment or an MFile, and its name replaces the
			// title extra.
			if (extras.getSerializable("attachment") != null) {
				if(extras.getSerializable("attachment") instanceof Attachment) {
					sourceItem = (Attachment) extras.getSerializable("attachment");
					this.title = sourceItem.name;
				}
				else if(extras.getSerializable("attachment") instanceof MFile) {
					mFile = (MFile) extras.getSerializable("attachment");
					this.title = mFile.name;
				}
			}
		}
		toolBar.setActivityName(this.title,_instance.get(),true);
		toolBar.setTitleTextColor(R.color.header_bar_title_txt_color);
		
		// A boxURL replaces the url extra. Without one, the progress overlay shows while the
		// server is asked for the URL, and cacheModified continues from there.
		if(sourceItem != null) {
			if (sourceItem.boxURL != null && !sourceItem.boxURL.isEmpty()) {
				this.url = sourceItem.boxURL;
			} else {
				progressLayout.setVisibility(View.VISIBLE);
				RequestUtility.getAttachmentBoxUrlRequest(sourceItem,  _instance.get());
			}
		}else if(mFile != null) {
			if (mFile.boxURL != null && !mFile.boxURL.isEmpty()) {
				this.url = mFile.boxURL;
			} else {
				progressLayout.setVisibility(View.VISIBLE);
				RequestUtility.getAttachmentBoxUrlRequest(mFile,  _instance.get());
			}
		}
		
		// With no URL yet, the screen waits for cacheModified; with the terms flag set, the terms
		// HTML is loaded at once.
		if(this.url != null && !this.url.isEmpty()) {
			new LoadWebViewTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else if (this.fromTos) {
			String tosContent = ConfigurationCache.tosContent;
			// fall back to the stored terms of service when the cached copy is missing
			if (tosContent == null || tosContent.isEmpty()) {
				PulsePreferencesUtility preferencesUtility = PulsePreferencesUtility.INSTANCE;
				SharedPreferences preferences = preferencesUtility.get(_instance.get());
				tosContent = preferences.getString("terms_of_service_content", ConfigurationCache.tosContent);
			}
			// Loaded as UTF-8 HTML data, not as a URL, so the settings and clients that
			// LoadWebViewTask installs do not apply to it.
			webView.loadData(tosContent, "text/html", "utf-8");
	}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Child views are removed and the WebView destroyed after the superclass teardown.
		webView.removeAllViews();
		webView.destroy();
	}
	 
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first steps through the WebView history and finishes the activity only at its
			// start; the key is consumed in both cases.
			if (webView.canGoBack()) {
			    webView.goBack();
			} else {
				isActivityPerformed = true;
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				isActivityPerformed = true;
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(webView != null)
			this.webView.onResume();
	}	
}
