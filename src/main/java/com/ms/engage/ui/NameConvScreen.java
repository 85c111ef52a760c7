/*
 * Activity where the user names a new group conversation and starts it. Recipient user ids, email
 * ids, group ids, a total size and an initial name arrive as intent extras, and the toolbar Start
 * action stays disabled until the name field holds non-blank text. Start, or the keyboard Done
 * action, sends a new group conversation request. The response comes back through cacheModified,
 * which posts messages to mHandler. handleUI then caches the conversation, opens the compose
 * screen and finishes with result 1015. Setup in callOnCreate runs from onCreate only if
 * PushService is already running, and otherwise from onServiceStartCompleted.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.text.CommonHelpers;

import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;

public class NameConvScreen extends EngageBaseActivity implements View.OnClickListener {
	private static final String TAG14 = NameConvScreen.class
			.getSimpleName();

	/**
	 * Weak reference to this activity, handed to helpers and listeners in place of a strong
	 * reference.
	 */
	private WeakReference<NameConvScreen> activityRef;
	private MAToolBar toolbar;
	private EditText nameField;
	/**
	 * Recipient data read from the intent extras in callOnCreate and sent unchanged with the
	 * creation request; these defaults remain only when the intent carries no extras bundle.
	 */
	String userIds = "";
	String emailIds = "";
	String groupIds = "";
	int totalSize = 0;


	/**
	 * Runs after the base class has processed a transaction response, and returns at once if the
	 * base marked it handled. On error it cancels the progress dialog. For request type 251 it
	 * posts what=1/arg2=4 so handleUI shows the error and logs out; for other types it may post
	 * what=-1 with -162 arguments carrying the error text. On a successful type 335 it posts the
	 * created conversation to handleUI.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public MResponse cacheModified(MTransaction mTransaction) {
		Log.d(TAG14, "cacheModified() : BEGIN");
		HashMap<String, Object> l_JSONHandler = mTransaction.mResponse.response;
		MResponse mMResponse = super.cacheModified(mTransaction);
		int type = mTransaction.requestType;

		if(mMResponse.isHandled)
			return mMResponse;

		if (mMResponse.isError) {
			if (progressDialog_new != null) {
				progressDialog_new.cancel();
			}
			String errorStr = mMResponse.errorString;
			if (type == 251) {
				Message msg = mHandler.obtainMessage(1,
						type, 4, errorStr);
				mHandler.sendMessage(msg);
			} else {
                // When the response carries an error map, its status decides reporting, and a null
                // or blank status is reported as well; without an error map, the plain error
                // string is reported only if it is non-blank.
                if (l_JSONHandler != null && l_JSONHandler.get("error") != null) {
                    StringBuilder mStringBuilder = CommonHelpers.newBuilderFromString("");
                    String mErrorStatus = CommonHelpers.appendMapValue((HashMap) l_JSONHandler.get("error"), "status", mStringBuilder);
                    // These statuses are not reported as errors here
                    if (mErrorStatus == null || mErrorStatus.trim().length() == 0
							|| !mErrorStatus.equals("USER_DEACTIVATED")
							&& !mErrorStatus.equals("CONV_DELETED")
							&& !mErrorStatus.equals("INAPPROPRIATE_USER")) {
						Message errorMsgHandler = mHandler.obtainMessage(-1,
								-162, -162, errorStr);
						mHandler.sendMessage(errorMsgHandler);
                    }
                } else if (errorStr != null && errorStr.trim().length() != 0) {
					Message errorMsgHandler = mHandler.obtainMessage(-1,
							-162, -162, errorStr);
					mHandler.sendMessage(errorMsgHandler);
                }
                // For app type 6, a failed type 335 request also closes the screen, with result
                // 1015.
                if (EngageApp.getAppType() == 6
                        && type == 335) {
                    handleBackKey(true);
                }
            }
		} else if (type == 335) {
			// On the success path for type 335, extraInfo holds the created MConversation; any
			// other extraInfo is ignored.
			Object obj=mTransaction.extraInfo;
			if(obj !=null && obj instanceof MConversation) {
				String[] requestParam = mTransaction.requestParam;
				// When requestParam[1] (colleaugeIds) is non-empty, a colleagues request is sent
				// as well.
				String colleaugeIds=	requestParam[1];
				if(colleaugeIds != null && !colleaugeIds.isEmpty()){
					RequestUtility.sendOCColleaguesRequest(activityRef.get(), getApplicationContext(), getIHttpTransactionListener());
				}

				MConversation conversation = (MConversation) mTransaction.extraInfo;
				String projID = conversation.id;

				// Only a conversation with a non-empty id is handed to handleUI, which is also
				// where the progress dialog is cancelled on this path.
				if(projID !=null && projID.length()!=0) {
					Message msg = mHandler
							.obtainMessage(1,
									type,
									3,
									(MConversation) mTransaction.extraInfo);
					mHandler.sendMessage(msg);
				}
				AnalyticsUtility.sendFBEvent("CustomAppEventNewTeamChat",activityRef.get());
			}
		}
		return mMResponse;
	}

	/**
	 * Builds the header bar with a disabled Start action, wires the text watcher, fills the fields
	 * from the intent extras, and maps the keyboard Done action to the same request as Start. The
	 * toolbar field must be created before this runs.
	 */
	private void callOnCreate() {
		Utility.setOCHeaderBar(toolbar, getString(R.string.str_new_conv),activityRef.get());
		toolbar.setLastActionTextBtn(R.string.str_start,getString(R.string.str_start),activityRef.get());
		Button submitBtn = toolbar.getActionButton();
		if (submitBtn != null){
			submitBtn.setEnabled(false);
		}

		nameField = (EditText) findViewById(R.id.edit_name_txt);

		// The watcher is attached before the setText below, so a prefilled non-blank name enables
		// Start at once.
		nameField.addTextChangedListener(textWatcher);

		Bundle bundle = getIntent().getExtras();
		String convName = "";

		if (bundle != null) {
			convName = bundle.getString("convName");
			userIds = bundle.getString("userIds");
			emailIds = bundle.getString("emailIds");
			groupIds = bundle.getString("groupIds");
			totalSize = bundle.getInt("totalSize");
		}

		nameField.setText(convName);
		// Puts the cursor at the end of the prefilled name.
		nameField.setSelection(convName.length());

		Utility.setEmojiFilter( nameField);
		nameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {

				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// A blank or whitespace-only name shows a toast instead of sending the
					// request.
					if (nameField.getText().toString().trim().length() > 0){
						restoreRecentModels();
					}else
						Utility.showHeaderToast(activityRef.get(), getString(R.string.str_enter_conv_name), Toast.LENGTH_SHORT);
				}
				// Returning true consumes every editor action, not only Done, so the keyboard's
				// default handling never runs.
				return true;
			}
		});

	}

	/**
	 * Shows the progress dialog and sends the new group conversation request with the stored
	 * recipients and the trimmed name. With no network it shows the no-network message and sends
	 * nothing.
	 */
	private void restoreRecentModels() {
		if (Utility.isNetworkAvailable(getApplicationContext())) {

			showProgressDialog();
			RequestUtility.startOCNewGroupConversationRequest(activityRef.get(), activityRef.get(), 
					userIds,emailIds,
					groupIds,"","",totalSize,
					CommonHelpers.getTrimmedText(nameField),
					"","",getIHttpTransactionListener());
		}else
			handleNoNetworkMessage("");
	}

	/**
	 * Closes the screen. When saveData is true, result code 1015 is set before finishing; when
	 * false, the default result is left.
	 */
	protected void handleBackKey(boolean saveData) {

		isActivityPerformed = true;
		if(saveData){
			setResult(1015);
		}
		finish();
		UiUtility.endActivityTransition(activityRef.get());
	}

	/**
	 * Enables the Start action only while the text has non-whitespace characters: "  " keeps it
	 * disabled, while " a" enables it. Only onTextChanged acts.
	 */
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			if (s != null && toolbar != null && toolbar.getActionButton() != null){
				boolean shouldEnable = false;

				if (s != null)
					shouldEnable = s.toString().trim().length() > 0;

				toolbar.getActionButton().setEnabled(shouldEnable);

			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};


	@SuppressWarnings({ "unused"})
	@Override
	public void handleUI(Message msg) {
		if (msg.what == 1) {
			switch (msg.arg1) {
				case 335:
					switch (msg.arg2) {
						case 3:
							if(progressDialog_new != null)
								progressDialog_new.cancel();
							MConversation conv = (MConversation) msg.obj;
							String convId = conv.id;
							// The conversation is cached before the alive check, so it is stored
							// even when the activity is already gone.
							MAConversationCache.getInstance().addConversationAtPosition(conv, activityRef.get(), true);
							if(!UiUtility.isActivityAlive(activityRef.get()))
								return;
							conv.isDataStale = true;
							// Opening the compose screen also finishes this one with result 1015.
							showComposeScreen(convId);
							AnalyticsUtility.sendScreenName("a_new_conversation");
							break;
						}

					break;
				case 251:
					switch (msg.arg2) {
						case 4:
							String errorStr = (String) msg.obj;
							if (errorStr != null && errorStr.trim().length() > 0) {
								Utility.showHeaderToast(activityRef.get(), errorStr, Toast.LENGTH_LONG);
							}
							Utility.logoutOnDeviceDisabledForService(activityRef.get(), getIHttpTransactionListener(), "");
							setResult(1020);
							finish();
							showLoginScreenUI();
							break;
					}
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		Log.d(TAG14, "onClick() BEGIN");
		isActivityPerformed = true;
		if (v.getId() == R.id.activity_title_logo
				|| v.getId() == R.id.app_header_logo) {
			handleBackKey(false);
		} else if (v.getId() == R.id.action_btn) {
			int action = Utility.getViewTag(v);
			switch (action) {
				case R.string.str_start:
					restoreRecentModels();
					break;

			}
		}
		Log.d(TAG14, "onClick() END");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG14, "onCreate() BEGIN");

		// The toolbar and fields are set up here only when the push service is already running;
		// otherwise onServiceStartCompleted does it later.
		super.onCreate(savedInstanceState);
		activityRef = new WeakReference<NameConvScreen>(this);

		setContentView(R.layout.name_conv_layout);
		if (PushService.isRunning) {
			Toolbar headerBar = (Toolbar) findViewById(R.id.headerBar);
			toolbar = new MAToolBar(activityRef.get(),headerBar);
			callOnCreate();
		}
		Log.d(TAG14, "onCreate() END");
	}


	@Override
	protected void onDestroy() {
		Log.d(TAG14, "onDestroy() - BEGIN");
		super.onDestroy();
		Log.d(TAG14, "onDestroy() - END");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen without a result and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			handleBackKey(false);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			// The toolbar home item closes without a result; the item is still passed on to the
			// base class.
			case android.R.id.home:
				handleBackKey(false);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		Log.d(TAG14, "onResume() - BEGIN");
		super.onResume();


		Log.d(TAG14, "onResume() - END");
	}

	@Override
	public void onServiceStartCompleted() {
		Log.d(TAG14, "onServiceStartCompleted() : BEGIN ");
		super.onServiceStartCompleted();
		Toolbar headerBar = (Toolbar) findViewById(R.id.headerBar);
		toolbar = new MAToolBar(activityRef.get(),headerBar);
		callOnCreate();
		Log.d(TAG14, "onServiceStartCompleted() : END ");
	}

	@Override
	protected void onStart() {
		Log.d(TAG14, "onStart() - BEGIN");
		super.onStart();
		Log.d(TAG14, "onStart() - END");
	}

	/**
	 * Opens the compose screen for the given conversation id and then finishes this screen with
	 * result 1015, so backing out of compose does not return here.
	 */
	protected void showComposeScreen(String convId) {
		Intent intent = new Intent(activityRef.get(), MAComposeScreen.class); 

		intent.putExtra("isNewConversation", false);

		intent.putExtra("fromInfo", true);

		intent.putExtra("conv_id", convId);

		intent.putExtra("show_rename", false);
		isActivityPerformed = true;
		startActivity(intent);
		UiUtility.startActivityTransition(activityRef.get());
		handleBackKey(true);
	}

}
