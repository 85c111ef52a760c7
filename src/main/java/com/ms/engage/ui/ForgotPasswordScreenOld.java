/*
 * Screen that takes an email address and a server URL, checks them and sends a forgot-password
 * request, then shows the server's message and closes on success. The views are built by
 * setupViews, either in onCreate when PushService is already running or later in
 * onServiceStartCompleted. submitRequest shows a progress dialog and sends the request. The reply
 * arrives in cacheModified, which cancels the dialog and posts a message to mHandler. handleUI
 * receives the success message, shows its text and finishes the activity. The static instanceRef
 * supplies the activity as context to the toolbar, the dialog and the request helper.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.text.CommonHelpers;

import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomProgressDialog;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class ForgotPasswordScreenOld extends BaseActivity implements View.OnClickListener
{

	/**
	 * Holds the last validation or server error text, and is reset at the start of each
	 * cacheModified call.
	 */
	private String mErrorMessage = "";

	private View submit_btn;

	/**
	 * Submits when the keyboard's Done action fires. Returning false leaves the event unconsumed,
	 * so the editor's default handling still runs.
	 */
	private final TextView.OnEditorActionListener editorActionListener= (textView, actionId, keyEvent) -> {
		if (actionId == EditorInfo.IME_ACTION_DONE)
			submitRequest();
		return false;
	};

	/**
	 * Enables submit_btn only while both fields hold non-blank trimmed text, and attaches the Done
	 * listener to both fields once both are filled.
	 */
	private final TextWatcher textWatcher=new TextWatcher() {

		@Override
		public void afterTextChanged(Editable arg0) {
			String emailId=CommonHelpers.getTrimmedText(set_pwd_edit);
			String serverUrl=CommonHelpers.getTrimmedText(confirm_pwd_edit);
			if(emailId.length()>0&&serverUrl.length()>0)
			{
				submit_btn.setEnabled(true);
				set_pwd_edit.setOnEditorActionListener(editorActionListener);
				confirm_pwd_edit.setOnEditorActionListener(editorActionListener);
			}
			else{
				submit_btn.setEnabled(false);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {

		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
								  int arg3) {

		}
	};

	/**
	 * Holds the email address: setupViews gives it the email input type and hint, and
	 * submitRequest reads it as the email.
	 */
	private EditText set_pwd_edit;

	/**
	 * Holds the server URL, which setupViews gives the server hint.
	 */
	private EditText confirm_pwd_edit;

	private CustomProgressDialog mProgressDialog;

	/**
	 * Weak, so this static field does not keep a finished activity reachable. It is set in
	 * onCreate and restored in onServiceStartCompleted if it was cleared.
	 */
	private static WeakReference<ForgotPasswordScreenOld>instanceRef;


	private void setupViews()
	{
		Toolbar mToolbar	=	findViewById(R.id.headerBar);
		MAToolBar toolBar		=	new MAToolBar(instanceRef.get(), mToolbar);
		toolBar.removeAllActionViews();
		toolBar.setActivityName(getString(R.string.str_forgot_pwd), instanceRef.get(), true);
		toolBar.setBackgroundDrawable(R.drawable.mt_header);
		toolBar.setTitleTextColor(R.color.header_bar_title_txt_color);

		set_pwd_edit=findViewById(R.id.set_pwd_edit);
		set_pwd_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		set_pwd_edit.setHint(getString(R.string.str_email_address));
		confirm_pwd_edit=findViewById(R.id.confirm_pwd_edit);
		confirm_pwd_edit.setInputType(InputType.TYPE_CLASS_TEXT);
		confirm_pwd_edit.setHint(getString(R.string.server_hint));
		findViewById(R.id.sample_url_view).setVisibility(View.VISIBLE);
		submit_btn=findViewById(R.id.submit_btn);
		((TextView)submit_btn.findViewById(R.id.textView)).setText(getString(R.string.str_submit));
		// Prefills the fields from the launching intent. A blank or missing LoginID or DomainURL
		// disables submit, and the Done listener is attached only when an email is supplied. With
		// no extras the button keeps its layout state.
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null)
		{
			String emailId= bundle.getString("LoginID");
			if(emailId!=null&&emailId.trim().length()>0)
			{
				set_pwd_edit.setText(emailId);
				set_pwd_edit.setOnEditorActionListener(editorActionListener);
			}
			else{
				submit_btn.setEnabled(false);
			}
			String serverUrl= bundle.getString("DomainURL");
			if(serverUrl!=null&&serverUrl.trim().length()>0)
			{
				confirm_pwd_edit.setText(serverUrl);
			}
			else{
				submit_btn.setEnabled(false);
			}
		}
		submit_btn.setOnClickListener(this);
		TextView msgTextView = findViewById(R.id.set_pwd_text);
		msgTextView.setText(getString(R.string.str_email_hint_msg));
		set_pwd_edit.requestFocus();
		// The watchers are added after the prefill setText calls, so the prefill does not trigger
		// them.
		set_pwd_edit.addTextChangedListener(textWatcher);
		confirm_pwd_edit.addTextChangedListener(textWatcher);
		Utility.setEmojiFilter(confirm_pwd_edit);
		Utility.setEmojiFilter(set_pwd_edit);
	}

	/**
	 * Checks in this order: both fields non-blank, email format, server domain, then network. It
	 * stops with a toast at the first failure, and only when all checks pass does it show the
	 * progress dialog and send the request.
	 */
	private void submitRequest()
	{
		Utility.hideKeyboard(instanceRef.get());
		String emailId=CommonHelpers.getTrimmedText(set_pwd_edit);
		String serverUrl=CommonHelpers.getTrimmedText(confirm_pwd_edit);
		Log.w("FP", "ID:"+emailId);
		Log.w("FP", "DOMAIN:"+serverUrl);
		if(emailId.length()==0||serverUrl.length()==0)
		{
			Utility.showHeaderToast(ForgotPasswordScreenOld.this,getString(R.string.login_validation_msg),Toast.LENGTH_SHORT);
			// When both fields are blank, focus goes to the email field first.
			if(emailId.length()==0&&set_pwd_edit!= null)
			{
				set_pwd_edit.requestFocus();
				return;
			}
			if(serverUrl.length()==0&&confirm_pwd_edit!= null)
			{
				confirm_pwd_edit.requestFocus();
				return;
			}
			return;

		}
		if(!Utility.isValidEmail(emailId))
		{
			mErrorMessage = getString(R.string.str_enter_valid_email);
			Utility.showHeaderToast(ForgotPasswordScreenOld.this,mErrorMessage,Toast.LENGTH_SHORT);
			return;
		}
		serverUrl = Utility.sanitaizDomain(serverUrl);

		// Validate the domain part of the sanitized server URL
		String domainnName = "";
		// Only the part taken after a dot is checked by isValidServerUrl, while the full sanitized
		// URL is what gets sent.
		if (serverUrl.indexOf(".") > -1)
			domainnName = CommonHelpers.substringAfterIndexOf(serverUrl, ".", 1);

		if (Utility.isValidServerUrl(domainnName)) {
			if (!Utility.isNetworkAvailable(getApplicationContext())) {
				Utility.showHeaderToast(ForgotPasswordScreenOld.this, getString(R.string.network_error), Toast.LENGTH_SHORT);
				return;
			}
			// The dialog is shown before sending so that cacheModified can cancel it when the
			// reply arrives.
			showProgressDialog();
			RequestUtility.sendForgotPasswordRequest(instanceRef.get(), getApplicationContext(), emailId, serverUrl);
		}
		else{
			Utility.showHeaderToast(ForgotPasswordScreenOld.this,getString(R.string.server_url_field_validation_msg),Toast.LENGTH_SHORT);
			if(confirm_pwd_edit!=null)
				confirm_pwd_edit.requestFocus();
		}
	}



	@Override
	public MResponse cacheModified(MTransaction mTransaction) {
		Log.d("ForgotPasswordScreenOld", "cacheModified() - BEGIN");
		HashMap<String,Object> response = mTransaction.mResponse.response;
		MResponse mResponse=	super.cacheModified(mTransaction);
		int request = mTransaction.requestType;
		mErrorMessage = "";
		if(!mResponse.isHandled){
			if(mResponse.isError)
			{

				mErrorMessage = mResponse.errorString;
				if(request==252)
				{
					if(mProgressDialog!=null)
						mProgressDialog.cancel();
					// Blank error text posts nothing, so the user sees only the dialog closing.
					if(mErrorMessage!= null && mErrorMessage.trim().length()>0){
						Message msg = mHandler.obtainMessage(-1, -162, 1, mErrorMessage);
						mHandler.sendMessage(msg);
					}
				}
			}
			else
			{
				if(request==252)
				{
					if(mProgressDialog!=null)
						mProgressDialog.cancel();
					// Reads data.success.message when it is present. Without it the map has no msg
					// key, and handleUI closes the screen without a toast.
					HashMap<?, ?> data = (HashMap<?, ?>) response.get("data");
					HashMap<String,String> messageMap=new HashMap<>();
					if(data!=null&&data.get("success")!=null) {
						String msg = (String) ((HashMap<?, ?>) data.get("success")).get("message");
						messageMap.put("msg", msg);
					}
					messageMap.put("emailid", CommonHelpers.newBuilderFromString("").append(mTransaction.extraInfo).toString());
					// What 1, arg1 set to the request type and arg2 of 3 are the exact values
					// handleUI matches.
					Message msg1 = mHandler.obtainMessage(1, request, 3, messageMap);
					mHandler.sendMessage(msg1);
				}
			}
		}
		Log.d("ForgotPasswordScreenOld", "cacheModified() - END");
		return mResponse;

	}

	@Override
	public void handleUI(Message msg) {
		switch (msg.what) {
			case 1:
				if(msg.arg1==252&&msg.arg2==3)
				{
					HashMap<String,String> messageMap=(HashMap<String,String>)msg.obj;

					if(messageMap!=null&&messageMap.containsKey("msg"))
					{
						String mSuccessMessage=messageMap.get("msg");
						Utility.showHeaderToast(instanceRef.get(),mSuccessMessage,Toast.LENGTH_LONG);
					}
					isActivityPerformed=true;
					finish();
				}
				break;
		}
	}

	@Override
	public void onClick(View referancedView) {
		int id = referancedView.getId();
		if (id == R.id.submit_btn) {
			submitRequest();
		} else if (id == R.id.activity_title_logo || id == R.id.app_header_logo) {
			isActivityPerformed = true;
			finish();
		}

	}

	@Override
	protected void onCreate(Bundle icicle) {
		Log.d("ForgotPasswordScreenOld", "onCreate() - BEGIN");
		super.onCreate(icicle);
		// This is set before setupViews runs, because setupViews passes instanceRef.get() to the
		// toolbar.
		instanceRef=new WeakReference<>(this);
		setContentView(R.layout.forgot_password_layout);
		// If the service is not running yet, the views are built later in onServiceStartCompleted.
		if(PushService.isRunning)
		{
			setupViews();
		}
		Log.d("ForgotPasswordScreenOld", "onCreate() - END");
	}

	@Override
	protected void onDestroy() {
		Log.d("ForgotPasswordScreenOld", "onDestroy() - BEGIN");
		super.onDestroy();
		Log.d("ForgotPasswordScreenOld", "onDestroy() - END");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			isActivityPerformed = true;
			finish();
		}
		return true;
	}

	@Override
	protected void onResume() {
		Log.d("ForgotPasswordScreenOld", "onResume() - BEGIN");
		super.onResume();
		Log.d("ForgotPasswordScreenOld", "onResume() - END");
	}

	@Override
	public void onServiceStartCompleted()
	{
		Log.d("ForgotPasswordScreenOld", "onServiceStartCompleted() : BEGIN ") ;
		super.onServiceStartCompleted();
		// Recreates the reference if it was never set or has been cleared, because setupViews and
		// later calls dereference it.
		if(instanceRef==null||instanceRef.get()== null)
			instanceRef=new WeakReference<>(this);
		setupViews();
		Log.d("ForgotPasswordScreenOld", "onServiceStartCompleted() : END ") ;
	}

	@Override
	protected void onStart() {
		Log.d("ForgotPasswordScreenOld", "onStart() - BEGIN");
		super.onStart();
		Log.d("ForgotPasswordScreenOld", "onStart() - END");
	}

	@Override
	public void showProgressDialog() {
		// Each call creates a new dialog and overwrites the field, so cacheModified cancels only
		// the most recent one.
		mProgressDialog=new CustomProgressDialog(instanceRef.get(), R.layout.progress_component_layout);
		mProgressDialog.show();
	}
}
