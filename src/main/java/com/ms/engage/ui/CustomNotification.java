/*
 * Shows a small reply window for a chat notification and sends the typed text to that
 * conversation. Intent extras give the conversation, sender, app and notification id. Opening the
 * window cancels that notification. When the push service is running, the reply goes through
 * RequestUtility and is also added to the cached conversation; otherwise a background thread posts
 * it over HTTPS. A second control closes the window and opens the app instead.
 */
package com.ms.engage.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.text.CommonHelpers;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.JsonEncoder;
import com.ms.engage.communication.PushService;
import com.ms.engage.communication.RequestEncoder;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.model.MConversation;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CustomNotification extends AppCompatActivity implements View.OnClickListener{
	private static final String TAG = CustomNotification.class.getSimpleName();
	private SharedPreferences prefs;
	private String convId;
	private String appId;
	private String senderId;
	private EditText messageInput;
	private boolean isGroupConv;
	/**
	 * Id of the system notification this window replies to; it is cancelled once the intent is
	 * read.
	 */
	private int notifyId=0;
	Button sendButton;
	/**
	 * Kept so background code can reach the activity without holding a strong reference to it.
	 */
	protected WeakReference<CustomNotification> _instance;

	protected void callOnCreate() {
		setContentView(R.layout.activity_custom_notification);
		messageInput = (EditText) findViewById(R.id.edtMsg);
		sendButton = (Button) findViewById(R.id.btnSend);
		// Called only after sendButton and messageInput are found, because onNewIntent sets a
		// listener on sendButton.
		onNewIntent(getIntent());
		// The button starts disabled; the watcher registered below is given this activity.
		sendButton.setEnabled(false);
		sendButton.setBackgroundResource(R.drawable.custom_chat_send_disable_button);

		messageInput.addTextChangedListener(new CustomNotificationTextWatcher(this));
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		Log.d(TAG, "onNewIntent() Begin");

		Log.d(TAG, "getBundleData() Begin");
		convId = newIntent.getStringExtra("convId");
		appId = newIntent.getStringExtra("appId");
		senderId = newIntent.getStringExtra("senderId");
		notifyId = newIntent.getIntExtra("notifyId",0);
		isGroupConv = newIntent.getBooleanExtra("isGroupConv", false);
		// Looks up the conversation to show its name; if the cache has no entry, an empty name is
		// shown.
		MConversation conv = MAConversationCache.getInstance().getConversationFromMaster(convId);
		String surName = "";
		if (conv != null){
			surName = conv.name;
		}
		if (surName != null) {
			surName = CommonHelpers.concatTwo(" ", surName);
			TextView senderName = (TextView) findViewById(R.id.txtSender);
			senderName.setText(surName);
		}

		findViewById(R.id.txtlaunchApp).setOnClickListener(this);
		// For any app id other than "OfficeChat", the launch label becomes the "open app" text
		// followed by this app's name.
		if(!appId.equalsIgnoreCase("OfficeChat")){
			String appName = getString(R.string.str_open_app)+" "+getString(R.string.app_name);
			((TextView) findViewById(R.id.txtlaunchApp)).setText(appName);
		}
		sendButton.setOnClickListener(this);
		Log.d(TAG, "getBundleData() End");
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification that opened this window is removed from the tray.
		notificationManager.cancel(notifyId);

		super.onNewIntent(newIntent);
		Log.d(TAG, "onNewIntent() End");
	}

	protected IHttpTransactionListener getIHttpTransactionListener() {
		return Cache.responseHandler;
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnSend){
			boolean connected = Utility.isNetworkAvailable(getApplicationContext());



			String msg =  CommonHelpers.getTrimmedText(messageInput);
			if (connected) {
				if (PushService.isRunning) {
					Cache.isPushSubscribedSuccessfully = true;
					// Builds the acknowledgement for the conversation: the peer is the sender for
					// one-to-one chats, and "0" for group chats.
					String[] params = new String[8];
					params[0] = Engage.sessionId;
					if (isGroupConv){
						params[1] = "0";
					}
					else
						params[1] = senderId;
					params[2] = "";
					params[3] = "F";
					params[4] = "";
					params[5] = convId;
					params[6] = "";
					params[7] = "false";

					RequestUtility.sendAckMsgOverHttp(params, null, getIHttpTransactionListener());

						MConversation conv = MAConversationCache.getInstance().getConversationFromMaster(convId);
						// One timestamp serves as the local message id, its time and the time sent
						// to the server, so all three agree.
						long lTimeStamp = System.currentTimeMillis();
						if(conv != null) {
							// Adds the reply to the cached conversation and makes it the last
							// message, so the conversation shows it before the server answers.
							EngageMMessage msgObj = new EngageMMessage(Engage.felixId, CommonHelpers.concatLong("", lTimeStamp), msg.getBytes(), (byte) 0, (byte) 1, Long.parseLong("" + lTimeStamp),Engage.myFullName);
							msgObj.strDateTime = TimeUtility.formatTime(msgObj.dateTime);
								msgObj.conv = conv;
							conv.lastMessage = msgObj;
							conv.addMessage(msgObj);
							conv.setLastActiveAt(msgObj.dateTime);
						}

							String[]  subparams= new String[11];
					subparams[0] = Engage.sessionId;
					subparams[1] = convId;
					subparams[2] = Engage.felixId;
					subparams[3] = isGroupConv ? "groupchat" : "chat";
					subparams[4] = String.valueOf(lTimeStamp);
					subparams[5] = Engage.myFullName;
					// Ampersands are escaped as "&amp;" before sending, so "a & b" is sent as "a
					// &amp; b".
					subparams[6] = msg.replaceAll("&", "&amp;");
					subparams[7] = "false";
					subparams[8] = "";
					subparams[9] = "";
					subparams[10] = "true";

						AnalyticsUtility.sendEventOnScreen("NA", "conversation", "messages_stats", "replied_from_notif");
						RequestUtility.sendChatMsgOverHttpInBackground(subparams,null,null, getIHttpTransactionListener());



				} else  {

					// Without the push service, the reply is posted directly on a new thread
					// because network calls can't run on the main thread.
					new Thread(() -> {
						try {
								OkHttpClient client1 = new OkHttpClient.Builder()
										.connectTimeout(30, TimeUnit.SECONDS)
										.writeTimeout(10, TimeUnit.SECONDS)
										.readTimeout(60, TimeUnit.SECONDS)
										.build();

								long lTimeStamp2 = System.currentTimeMillis();
								String url = "https://" + Utility.getDomainUrl(this) + "/" + "api/httpsMessaging";
								String[]  subparams= new String[11];
						subparams[0] = Engage.sessionId;
						subparams[1] = convId;
						subparams[2] = Engage.felixId;
						subparams[3] = isGroupConv ? "groupchat" : "chat";
						subparams[4] = String.valueOf(lTimeStamp2);
						subparams[5] = Engage.myFullName;
						subparams[6] = msg.replaceAll("&", "&amp;");
						subparams[7] = "false";
						subparams[8] = "";
						subparams[9] = "";
						subparams[10] = "true";
								// The chat payload is encoded first, then wrapped in a JSON body
								// with the user id, session, conversation id and timestamp.
								String encodedString = RequestEncoder.getInstance().encode(-210, subparams);
								final String[] params1 = new String[5];
								MediaType JSON = MediaType.parse("application/json; charset=utf-8");

								params1[0] = Engage.felixId;
								params1[1] = Engage.sessionId;
								params1[2] = encodedString;
								params1[3] = subparams[1];
								params1[4] = subparams[4];
								String json = JsonEncoder.getInstance().encode(12, params1, new Object());
								RequestBody body = RequestBody.create(JSON, json.getBytes());
								// The server cookie is attached so the request runs under the
								// current session; _instance.get() is null if the activity is
								// already gone.
								okhttp3.Request request1 = new okhttp3.Request.Builder().addHeader("Cookie", Utility.getServerCookie(_instance.get())).url(url).post(body).build();
								try (Response response = client1.newCall(request1).execute()) {
								if(response.isSuccessful()&& response.code() == 200){
									Log.d("isValidaRedirectUrl", "isSuccessful: " + response.toString());
									// Closes the window only when the post returns 200.
									finish();
								} else {
									MAToast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_LONG);
								}
								}


						} catch (IOException e) {
							e.printStackTrace();
							MAToast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_LONG);
						}
					}).start();


				}
			} else
			{
				MAToast.makeText(CustomNotification.this,getString(R.string.network_error), Toast.LENGTH_LONG);
			}
			// Runs in every send case without waiting for the background post, so the window
			// closes right after the send starts.
			finish();
		}else if(v.getId() == R.id.txtlaunchApp){
			// Picks the "com.ms.officechat" package for that app id, else this app's own package.
			String packageName = appId.equalsIgnoreCase("OfficeChat") ? "com.ms.officechat":getPackageName();
			finish();
			Intent launchIntent = getPackageManager()
					.getLaunchIntentForPackage(packageName);
			// getLaunchIntentForPackage returns null when the package isn't installed or has no
			// launcher entry, so nothing opens then.
			if (launchIntent != null) {
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(launchIntent);
			}
		}

	}

	/**
	 * onCreate callback
	 *
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		Log.d(TAG, "onCreate() BEGIN");
		// Remove default title bar from the view
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(icicle);
		_instance = new WeakReference<CustomNotification>(this);
		prefs = PulsePreferencesUtility.INSTANCE.get(_instance.get());
		callOnCreate();
		Log.d(TAG, "onCreate() End");

	}

	@Override
	protected void onDestroy() {

		Log.d(TAG, "onDestroy() Begin");
		super.onDestroy();
		// Clears the flag that the send path sets while the push service is running.
		Cache.isPushSubscribedSuccessfully = false;
		Log.d(TAG, "onDestroy() End");
	}

	/**
	 * onResume callback; stores the isMinimized flag in the preferences.
	 */
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume() Begin");
		super.onResume();
		SharedPreferences.Editor editor = prefs.edit();
		// onStart writes false and then onResume writes true, so the stored flag is true while
		// this window is in front.
		editor.putBoolean("isMinimized", true);
		editor.apply();
		Log.d(TAG, "onResume() End");
	}

	@Override
	protected void onStart() {
		Log.d(TAG, "onStart() Begin");
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isMinimized", false);
		editor.apply();

		super.onStart();
		Log.d(TAG, "onStart() End");
	}
}
