/*
 * Shows a conversation's important messages, taken from MAConversationCache.importantMessages.
 * Setup in callOnCreate runs from onCreate when PushService is already running, otherwise from
 * onServiceStartCompleted. Each time it is followed by request 445 under a progress dialog.
 * cacheModified turns results for requests 445 and 279 into handler messages with what 1, arg1 the
 * request code and arg2 3 for success or 4 for error. handleUI then refreshes the adapter from the
 * cache or reports the error; a successful 279 removes the identified message from the cached
 * list.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;

public class ImportantMessageListScreen extends EngageBaseActivity implements View.OnClickListener {
	/**
	 * Weak reference to this activity, passed to the adapter, toolbar and request helper instead
	 * of a strong this.
	 */
	protected WeakReference<ImportantMessageListScreen> _instance;
	private EmptyRecyclerView messageList;
	private MConversation conversation;
	String conversationId;
	private ImportantMessageRecyclerAdapter messageAdapter;
	protected LinearLayoutManager linearLayoutManager;
	private String errorMessage;
	private MAToolBar maToolBar;

	/**
	 * Reads convId from the intent extras to look up the conversation, wires the list, adapter and
	 * toolbar, then fills the adapter from the cached list. A missing or empty list shows
	 * empty_list_layout instead.
	 */
	private void callOnCreate() {

		// make instance for BaseActivity
		_instance = new WeakReference(this);

		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			finish();
		} else {
			conversationId = extras.getString("convId");
			conversation = MAConversationCache.getInstance().getConversationFromMaster(conversationId);
		}

		messageList = (EmptyRecyclerView) findViewById(R.id.chat_messages_list);
		linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		messageList.setLayoutManager(linearLayoutManager);
		messageList.setEmptyView(findViewById(R.id.messenger_empty_list_label));
		messageList.addItemDecoration(new SimpleDividerItemDecoration(_instance.get()));//set divider
		// setup data in the adapter
		messageAdapter = new ImportantMessageRecyclerAdapter(_instance.get(), messageList,conversation,mHandler);
		// set the adapter to the list widget
		messageList.setAdapter(messageAdapter);

		messageList.setEmptyView(findViewById(R.id.empty_list_layout));


		// The cache is keyed by conversation id; a request 445 sent after setup triggers handleUI
		// to re-read this entry.
		ArrayList<EngageMMessage> list = MAConversationCache.getInstance().importantMessages.get(conversationId);


		if (list == null || list.size() == 0) {
			messageAdapter.setData(new ArrayList<>());
			messageList.setVisibility(View.GONE);
			findViewById(R.id.empty_list_layout).setVisibility(View.VISIBLE);
		} else {
			messageAdapter.setData(list);
			messageList.setVisibility(View.VISIBLE);
		}
		Toolbar toolbar = (Toolbar) findViewById(R.id.header_bar);
		maToolBar = new MAToolBar(_instance.get(), toolbar);
		// Toolbar navigation shares the same exit path as the back key and the home menu item.
		toolbar.setNavigationOnClickListener(v -> handleBackKey());
		maToolBar.getActionBar().setDisplayHomeAsUpEnabled(true);
		maToolBar.setActivityName(getString(R.string.str_unread_important_messages), _instance.get(), true, false);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleUI(Message msg) {

		// Handler messages from cacheModified: arg1 is the request code, arg2 is 3 for success or
		// 4 for error, and obj is an error string for 445 or a HashMap for 279.
		if(msg.what ==1){
			if(msg.arg1 == 445){
				// A failed 445 load shows the error text and closes the screen.
				if(msg.arg2 == 4){
					String msgs = (String) msg.obj;
					Utility.showHeaderToast(_instance.get(), msgs, Toast.LENGTH_LONG);
					handleBackKey();
				}else if(msg.arg2 == 3){
					// The adapter is recreated only when missing; the list is re-read from the
					// cache because the successful request has updated it.
					if(messageAdapter==null){
						messageAdapter = new ImportantMessageRecyclerAdapter(_instance.get(), messageList, conversation, mHandler);
						messageList.setAdapter(messageAdapter);
					}

					ArrayList<EngageMMessage> list = MAConversationCache.getInstance().importantMessages.get(conversationId);


					if (list == null || list.size() == 0) {
						messageAdapter.notifyDataSetChanged();
						findViewById(R.id.empty_list_layout).setVisibility(View.VISIBLE);
						messageList.setVisibility(View.GONE);
					}else {
						messageList.setVisibility(View.VISIBLE);
					}
					messageAdapter.setData(list);
				}

			}else if ((msg.arg1 == 279 || msg.arg1 == 280)) {
				HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
				ArrayList<EngageMMessage> list = null;
				// Error handling applies only to request 279 with an adapter present. A server
				// status of MSG_DELETED shows the err text, INVALID_MESSAGE opens a non-cancelable
				// dialog, and with no status the err text alone is shown. The method returns here
				// so the success branch never runs.
				if (msg.arg2 == 4) {

					String message = (hashMap.containsKey("status")) ? (String) hashMap.get("status") : "";
					String errorMessage = (String) hashMap.get("err");

					if (messageAdapter != null && msg.arg1 == 279) {

						if (message != null && message.trim().length() != 0) {

							if ((message.equals("MSG_DELETED"))) {

								Utility.showHeaderToast(_instance.get(), errorMessage, Toast.LENGTH_SHORT);
							}
							if (message.equals("INVALID_MESSAGE")) {

								String message_text = getString(R.string.str_no_ack_msg_found);
								int messageType = msg.arg1;
								String positiveButton = getString(R.string.ok);

								AlertDialog.Builder alert = new AlertDialog.Builder(BaseActivity.baseIntsance.get(), R.style.customMaterialDialogNoTiitle);
								alert.setMessage(message_text);
								DismissDialogListener dismissDialog = new DismissDialogListener(this);
								alert.setPositiveButton(positiveButton, dismissDialog);
								alert.setCancelable(false);
								AlertDialog alertDialog = alert.create();
								alertDialog.show();
							}
						} else if (errorMessage != null && errorMessage.trim().length() != 0) {

							Utility.showHeaderToast(_instance.get(), errorMessage, Toast.LENGTH_SHORT);
						}
						messageAdapter.notifyDataSetChanged();
					}
					return;
				} else if (msg.arg2 == 3 && msg.arg1 == 279) {
					if (hashMap.containsKey("engagemessage") && hashMap.get("engagemessage") instanceof EngageMMessage) {
						EngageMMessage selected_engage_message = (EngageMMessage) hashMap.get("engagemessage");
						if (selected_engage_message != null) {
							String msg_id = selected_engage_message.id;
							list = getMessageById(msg_id);
						}
					} else if (hashMap.containsKey("message_id")) {
						String msg_id = (String) hashMap.get("message_id");
						list = getMessageById(msg_id);
					}

					if(list.size()!=0){
						messageList.setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.empty_list_layout).setVisibility(View.VISIBLE);
						messageList.setVisibility(View.GONE);
					}

					messageAdapter.setData(list);
				}
			}

		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("ImportantMessageList", "onCreate() - BEGIN");
		// To hide activity title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.important_list);

		AnalyticsUtility.sendScreenName("a_important_messaging_lis");

		// If the service is not yet running, setup and the request wait for
		// onServiceStartCompleted.
		if (PushService.isRunning) {
			callOnCreate();
			showProgressDialog();
			RequestUtility.sendImportantChatsRequest(_instance.get(),conversationId, _instance.get(),getIHttpTransactionListener());
		}

		Log.d("ImportantMessageList", "onCreate() - END");
	}

	/**
	 * Handle Header Back Button Action
	 */
	private void handleBackKey() {

		isActivityPerformed = true;
		finish();
		UiUtility.endActivityTransition(_instance.get());
	}

	@SuppressWarnings("unchecked")
	@Override
	public MResponse cacheModified(MTransaction transaction) {
		Log.d("ImportantMessageList", "cacheModified() - BEGIN");
		HashMap response = transaction.mResponse.response;

		// The base class may handle the transaction itself; only results it leaves unhandled are
		// routed to the handler below.
		MResponse mres = super.cacheModified(transaction);
		int requestCode = transaction.requestType;
		// Reset on every call so an error from an earlier transaction is not reported again.
		errorMessage = "";
		if (!mres.isHandled) {
			Message msg;
			if (mres.isError) {
				errorMessage = mres.errorString;
				if (requestCode == 445) {
					dismissProgressDialog();
					msg = mHandler.obtainMessage(1, requestCode, 4, errorMessage);
					mHandler.sendMessage(msg);
				}else if(requestCode == 279){
					// The status text comes from the error map in the raw response, where handleUI
					// compares it with MSG_DELETED and INVALID_MESSAGE.
					HashMap hashMap = new HashMap();

					if (response != null) {

						if (response.get("error") != null) {
							HashMap messages = (HashMap) response.get("error");
							hashMap.put("status",""+messages.get("status"));
						}
					}
					// extraInfo identifies the message either as an EngageMMessage or as a String
					// array whose first element is the message id.
					if (transaction.extraInfo instanceof EngageMMessage) {
						EngageMMessage selected_engage_message = (EngageMMessage) transaction.extraInfo;
						if (selected_engage_message != null)
							hashMap.put("engagemessage", selected_engage_message);
					} else {
						String[] chatRemove = (String[]) transaction.extraInfo;
						hashMap.put("message_id", chatRemove[0]);
					}
					hashMap.put("err", errorMessage);
					msg = mHandler.obtainMessage(1, requestCode, 4, hashMap);
					mHandler.sendMessage(msg);
				}
			} else {
				// Success for 445 dismisses the progress dialog and is forwarded to the UI handler.
				if (requestCode == 445) {
					dismissProgressDialog();
					msg = mHandler.obtainMessage(1, requestCode, 3);
					mHandler.sendMessage(msg);
				}else if(requestCode == 279){
					// The success map carries the same message identity as the error map, so
					// handleUI can remove that message from the cached list.
					HashMap hashMap = new HashMap();

					if (transaction.extraInfo instanceof EngageMMessage) {
						EngageMMessage selected_engage_message = (EngageMMessage) transaction.extraInfo;
						if (selected_engage_message != null)
						hashMap.put("engagemessage", selected_engage_message);
					} else {
						String[] chatRemove = (String[]) transaction.extraInfo;

						hashMap.put("message_id", chatRemove[0]);
					}
					msg = mHandler.obtainMessage(1, requestCode, 3, hashMap);
					mHandler.sendMessage(msg);
				}
			}
		}

		Log.d("ImportantMessageList", "cacheModified() - END");
		return mres;
	}

	/**
	 * Removes the first message whose id matches case-insensitively from the cached list itself
	 * and returns that same list. For example, ids ["a1", "B2"] with id "b2" leave ["a1"].
	 * Stopping after the removal avoids indexing past the shrunk list.
	 */
	public ArrayList<EngageMMessage> getMessageById(String id) {

		ArrayList<EngageMMessage> list = MAConversationCache.getInstance().importantMessages.get(conversationId);
		int size = list.size();
		for (int i = 0; i < size; i++) {
			EngageMMessage msg = list.get(i);
			String msg_id = msg.id;

			if (msg_id != null) {
				if (msg_id.equalsIgnoreCase(id)) {
					list.remove(i);
					break;
				}
			}
		}

		return list;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View view) {
		if (view.getId() == R.id.img_back) {
			handleBackKey();
		} 

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {

		// Back is consumed here so the screen always leaves through handleBackKey.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackKey();
			return true;
		}

		return super.onKeyDown(keyCode, msg);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			// The home arrow enabled on the toolbar arrives as android.R.id.home.
			case android.R.id.home:
				handleBackKey();
				break;
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onServiceStartCompleted() {
		Log.d("ImportantMessageList", "onServiceStartCompleted() : BEGIN " );
		super.onServiceStartCompleted();


		// make instance for BaseActivity
		if (_instance == null || _instance.get() == null)
			_instance = new WeakReference(this);
		callOnCreate();
		showProgressDialog();
		RequestUtility.sendImportantChatsRequest(_instance.get(),conversationId, _instance.get(),getIHttpTransactionListener());
		Log.d("ImportantMessageList", "onServiceStartCompleted() : END " );
	}


}
