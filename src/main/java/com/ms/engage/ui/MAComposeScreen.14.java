package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaRecorder;
import android.os.Message;
import android.util.Log;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.SingleUserConversation;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IGotColleagueDetailsNotifier;
import com.ms.engage.callback.IGotConversationsListener;
import com.ms.engage.callback.IGotIMPushCallback;
import com.ms.engage.callback.IMSettingsPushNotifier;
import com.ms.engage.callback.IMsgAckUpdateNotifier;
import com.ms.engage.callback.IMsgDeliveryStatusPollNotifier;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.ITypingTimeoutListener;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.model.CustomStatusModel;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.FollowingColleaguesTable;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.widget.ChatCustomEditText;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.reactions.ReactionView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

import org.jetbrains.annotations.NotNull;

@SuppressLint("InflateParams,ClickableViewAccessibility,ApplySharedPref")
public class MAComposeScreen extends ProjectBaseActivity implements View.OnClickListener,
		ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener, IGotIMPushCallback,
		IPushNotifier, IHttpResponseListener, ITypingTimeoutListener, IGotColleagueDetailsNotifier,
		IFileUploadListener, IMsgAckUpdateNotifier, IMsgDeliveryStatusPollNotifier, IUpdateFeedCountListener, MediaRecorder.OnInfoListener,
		IGotConversationsListener, IMSettingsPushNotifier, SpecialMessageAdapter.OnSpecialMenuItemClickListener,
		MessageListRecyclerView.EffectAnimationCallback, ChatCustomEditText.OnRichContentInsertedListener, OnComposeActionTouch, ReactionView.SelectedReactionListener {
	final static String				TAG							= MAComposeScreen.class.getSimpleName();
	public MConversation conv;
	protected String convId;
	private ChatCustomEditText messageEditText;
	protected MessageListRecyclerView adapter;
	private MenuDrawer menuDrawer;
	private boolean needsReload;
	private String pendingText;
	private TextView headerTextView;
	private BottomSheetBehavior bottomSheetBehavior2;
	private MediaRecorder   mediaRecorder;
	protected WeakReference<MAComposeScreen> _instance = null;
	ActionMode actionMode;
	protected boolean isDelete;
	boolean isSelectionMode,forceReload,isHistoryExhausted,isFileSaved;
	protected EngageUser colleague;


	@Override
	@NotNull
	public MResponse cacheModified(MTransaction mTransaction) {
		Log.d(TAG, "cacheModified() : BEGIN");

		HashMap<String, Object> data = mTransaction.mResponse.response;

		String errorMessage = "";

		MResponse mResponse = super.cacheModified(mTransaction);
		int requestType = mTransaction.requestType;
		Message message= null;

		// The progress dialog is cancelled before anything else, so it closes even on the paths
		// that return early without posting a message.
		if (progressDialog_new != null){
			progressDialog_new.cancel();
		}

			// Responses the base class already handled are dropped, except errors for request
			// types 258, 286 and 287 on an open conversation, which still post a failure message.
			if (mResponse.isHandled) {
				if (mResponse.isError && (requestType == 258 || requestType == 286 || requestType == 287) && conv != null) {
					message = mHandler.obtainMessage(2, requestType, 4);
				} else {
					return mResponse;
				}
			} else if (mResponse.isError) {
				String errMessage = mResponse.errorString;
				// This generic message is sent at once for every unhandled error, before the
				// request-specific message built below.
				message = mHandler.obtainMessage(2, -149,-149);
				mHandler.sendMessage(message);
				if (requestType == 270) {
					// For request type 270 the extra info is taken to be an EngageMMessage whose
					// mfile is an MModel; any other type there throws ClassCastException.
					String fileId = ((MModel) ((EngageMMessage) mTransaction.extraInfo).mfile).id;
					message = mHandler.obtainMessage(1, requestType,
							4, fileId);
				} else if (requestType == 353) {
					Object tempExtraInfo = mTransaction.extraInfo;
					if (tempExtraInfo != null) {
						// For request type 353 the extra info is a String array, and index 2 holds
						// the "true"/"false" flag that the success branch also reads.
						String status = ((String[]) tempExtraInfo)[2];
						// Delete mode is kept only when the server gave an error code other than
						// "200" and the flag is "false". In every other case the pending deletions
						// are cleared and the footer and header are refreshed.
						if (mTransaction.mResponse.response.containsKey("error_code")
								&& !mTransaction.mResponse.response.get("error_code").toString().equalsIgnoreCase("200")
								&& status.equalsIgnoreCase("false")) {
							isDelete = true;
							if (adapter != null) {
								adapter.setIsDeleted(true);
							}
						} else {
							isDelete = false;
							if (adapter != null) {
								adapter.clearToBeDeleteMessage();
							}
							if (adapter != null) {
								adapter.setIsDeleted(false);
							}
						}
						message = mHandler.obtainMessage(1, requestType,
								4, errMessage);
						mHandler.sendMessage(message);
						updateFooterBar();
						updateChatHeaderButtons();
					}
					return mResponse;
				}  else if (requestType == 262 || requestType == 285) {
					message = mHandler.obtainMessage(1, requestType,
							4, errMessage);
				} else if (requestType == 1
						|| requestType == 251) {
					message = mHandler.obtainMessage(1, requestType,
							4, errMessage);
				} else if (requestType == 269
						|| requestType == 283
						|| requestType == 282
						|| requestType == 281) {
					// For request types 269, 281, 282 and 283 the error text comes from
					// data["error"]["message"]. If there is no error map, nothing is posted.
					HashMap<String, Object> errorMap = (HashMap<String, Object>) data.get("error");
					if (errorMap == null) {
						return mResponse;
					}
					String message2 = (String) errorMap.get("message");
					message = mHandler.obtainMessage(-1, -162, 0, message2);
				} else {
					if (data != null && data.get("error") != null) {
						StringBuilder builder = new StringBuilder("");
						// Appending to a StringBuilder turns a missing status into the text
						// "null", so the checks below never meet a null string.
						errorMessage = builder.append(((HashMap<String, Object>) data.get("error")).get("status")).toString();

						if (errorMessage.trim().length() != 0
								&& (errorMessage.equals("USER_DEACTIVATED")
								|| errorMessage.equals("CONV_DELETED")
								|| errorMessage.equals("INAPPROPRIATE_USER"))) {
							// A deactivated user, a deleted conversation or an inappropriate user
							// makes the conversation unusable, so its cached messages are dropped.
							if (conv != null)
								conv.convers.clear();


							// Only USER_DEACTIVATED sends a map holding both the status and the
							// error string. The other two statuses send the error string alone.
							if(errorMessage.equals("USER_DEACTIVATED")){
								HashMap<String,String>map=new HashMap<>();
								map.put("status",errorMessage);
								map.put("errString",errMessage);
								message = mHandler.obtainMessage(2, 4,
										4, map);
							}else {
								message = mHandler.obtainMessage(2, 4,
										4, errMessage);
							}
							mHandler.sendMessage(message);

						} else if (errMessage != null && !errMessage.isEmpty() ) {
							message = mHandler.obtainMessage(-1, -162, 0, errMessage);
							mHandler.sendMessage(message);
						}
					}
					// When loading the conversation (258) fails, the conversation is marked stale.
					// A send that was waiting on that load still goes out, using pendingText if it
					// is set and otherwise the trimmed text in the editor.
					if (requestType == 258
							&& conv != null) {
						conv.isDataStale = true;
						isSelectionMode = false;
						if (needsReload) {
							String text = messageEditText.getText().toString().trim();
							if(pendingText!=null){
								text=pendingText;
							}
							sendToExistingConversation(text);
							needsReload = false;
						}
						message = mHandler.obtainMessage(1, requestType,
								4);
					} else if (requestType == 279 || requestType == 280){
						HashMap<String, Object> errorMap = new HashMap<>();
						if (data != null && data.get("error") != null) {
							HashMap<String, Object> error = (HashMap<String, Object>) data.get("error");
							String status = "" + error.get("status");
							errorMap.put("status",status);
						}
						Object tempExtraInfo = mTransaction.extraInfo;
						if(tempExtraInfo instanceof EngageMMessage){
							errorMap.put("engagemessage",(EngageMMessage)tempExtraInfo);
						}else{
							// If the extra info is not an EngageMMessage, it must be a String
							// array with the message id at index 0; anything else throws
							// ClassCastException.
							errorMap.put("message_id",((String[]) tempExtraInfo)[0]);
						}
						errorMap.put("err",errMessage);
						message = mHandler.obtainMessage(1, requestType,
								4, errorMap);
					}
					else if(requestType == 111){
						if (data != null && data.get("error") != null) {
							StringBuilder builder = new StringBuilder("");
							errorMessage = builder.append(((HashMap<String, Object>) data.get("error")).get("status")).toString();
						}
						HashMap<String, String> errorMap = new HashMap<>();
						// clear() does nothing on a map that was just created.
						errorMap.clear();
						errorMap.put("status", errorMessage);
						errorMap.put("err", errMessage);
						message = mHandler.obtainMessage(1, requestType,
								4, errorMap);
					} else if (requestType == 12 || requestType == 688) {
						message = mHandler.obtainMessage(1, requestType, 4, errMessage);
					} else {
						// An unrecognized request type with a blank error string posts nothing.
						if (errMessage == null || errMessage.trim().length() == 0)
							return mResponse;
						message = mHandler.obtainMessage(-1, -162,
								-162, errMessage);
					}
				}
			}else if (requestType == 12) {
				message = mHandler.obtainMessage(1, requestType,
						3, "");

			} else {
				HashMap<String, Object> responseData;
				switch(requestType){
					case 121:
				// The reply must hold data["team"] as a Project. Only then is the conversation
				// created in the cache and the screen notified.
				if (!data.containsKey("data")) {
					return mResponse;
				}
				responseData = (HashMap<String, Object>) data.get("data");
				if (!responseData.containsKey("team")) {
					return mResponse;
				}

						Project project = (Project) responseData.get("team");
						// _instance must be set before this runs, or get() throws a
						// NullPointerException.
						conv = MAConversationCache.getInstance().addConversation(project, _instance.get(), true);
						conv.isGroup = project.isGroup;
						mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3));
						return mResponse;


					case 111:
				message = mHandler.obtainMessage(1, requestType,
						3);
				break;
					case 257:
				String colleagueId = null;
				HashMap<String, Object> responseData1 = mTransaction.mResponse.response;
				if (responseData1 != null && responseData1.get("data") != null) {
					responseData = (HashMap<String, Object>) mTransaction.mResponse.response.get("data");
					// data["group_id"] is required; if it is missing, toString() throws a
					// NullPointerException.
					String convID = responseData.get("group_id").toString();

					setConversation(MAConversationCache.getInstance().getConversationFromMaster(convID));
					convId = convID;
					sendFBEventForNewChat();

					if (conv != null) {
						if (!conv.isGroup) {
							// For a one-to-one chat the extra info is the colleague id. The new
							// conversation id is written to the cached colleague and also stored
							// in FollowingColleaguesTable.
							colleagueId = (String) mTransaction.extraInfo;
							EngageUser colleague = MAColleaguesCache.getColleague(colleagueId);

							if (colleague != null)
								colleague.conversationId = convID;

						}
						message = mHandler.obtainMessage(1, requestType,
								3);
						mHandler.sendMessage(message);

						// The try-with-resources block closes the database. A failed write is only
						// logged and does not stop the success path.
						try (SQLiteDatabase database = new DBManager(getApplicationContext()).getWritableDatabase()) {
							int value;
							if (colleagueId != null) {
								value = FollowingColleaguesTable.updateConverstaionID(database, colleagueId, convID);
								Log.d(TAG, "conv to coll table saved " + value);
							}

						} catch (Exception ex) {
							ex.printStackTrace();
						}

					} else {
						message = mHandler.obtainMessage(2, -149,
								-149);
						mHandler.sendMessage(message);
					}
					AnalyticsUtility.sendScreenName("a_coworker_conversation");

					Log.d(TAG, "gotResponse START_CONVERSATION 2" + convID + this.conv);

					return mResponse;
				}

				message = mHandler.obtainMessage(2, -149,
						-149);
						break;
					case 279:
						HashMap<String, Object> ackMap = new HashMap<>();
						Object tempExtraInfo = mTransaction.extraInfo;
						if(tempExtraInfo instanceof EngageMMessage){
							ackMap.put("engagemessage",(EngageMMessage)tempExtraInfo);
						}else{
							ackMap.put("message_id",((String[]) tempExtraInfo)[0]);
						}
						message = mHandler.obtainMessage(1, requestType,
								3, ackMap);
						break;
					case 261:
						Object conversationInfo = mTransaction.extraInfo;
						// The conversation is switched only when the extra info is an
						// MConversation with a non-empty id.
						if (!(conversationInfo instanceof MConversation)
								|| ((MConversation) conversationInfo).id == null
								|| ((MConversation) conversationInfo).id.length() == 0) {
							return mResponse;
						}
						String newConvId = ((MConversation) conversationInfo).id;
						setConversation((MConversation) mTransaction.extraInfo);
						convId = newConvId;
				message = mHandler.obtainMessage(1, requestType,
						3);
				break;
					case 286:
					case 287:
						message = mHandler.obtainMessage(1, requestType,
								3);

				break;
					case 688:
						message = mHandler.obtainMessage(1, requestType, 3, "");
						break;
					case 281:
					case 282:
							HashMap<String, Object> responseData2 = (HashMap<String, Object>) data.get("data");
							message = mHandler.obtainMessage(1, requestType,
									3, responseData2);
				break;
					case 262:
				HashMap<String, Object> successData = (HashMap<String, Object>) data.get("data");
				if (successData != null && successData.get("success") != null) {
							HashMap<String, Object> successMap = (HashMap<String, Object>) successData.get("success");
							String successMessage = (String) successMap.get("message");
							message = mHandler.obtainMessage(-1, -162, 0, successMessage);
						mHandler.sendMessage(message);

				}
				message = mHandler.obtainMessage(1, requestType,
						3, mTransaction.requestParam[0]);
				break;
					case 258:
						isSelectionMode = false;
						ArrayList<EngageMMessage> allMessages = null;
					HashMap<String, Object> messageMap = (HashMap<String, Object>) data.get("data");
							if (messageMap != null && messageMap.get("CHAT_MESSAGE_LIST") != null) {
								allMessages = (ArrayList<EngageMMessage>) messageMap.get("CHAT_MESSAGE_LIST");
								Log.d(TAG, "cacheModified()----" + allMessages);
							}

				// History paging. When a forced reload returns fewer than 10 messages for a page
				// size of "50" or "10", there is no more history. The "10" case also sets
				// isFileSaved. For example, a reload with page size "50" that returns 7 messages
				// ends paging.
				if(forceReload) {
							// requestParam[3] holds the page size as a string, so requestParam
							// needs at least 4 entries here.
							if (mTransaction.requestParam[3].equals("50")){
							if (allMessages != null && allMessages.size() < 10) {
								isHistoryExhausted = true;
							}
							} else if (mTransaction.requestParam[3].equals("10")){
								if (allMessages != null && allMessages.size() < 10) {
									isHistoryExhausted = true;
									isFileSaved = true;
			}
		}
				}
					if (data.containsKey("other_custom_status")) {
						if (conv != null && conv instanceof SingleUserConversation) {
							EngageUser engageUser = getOtherParticipant();
							 CustomStatusModel otherCustomStatusModel = (CustomStatusModel) data.get("other_custom_status");

							if (engageUser != null) {
								// An invalid or missing custom status clears the other
								// participant's status instead of leaving an old one in place.
								if (otherCustomStatusModel != null && otherCustomStatusModel.isValidStatus()) {
									engageUser.customStatusModel = otherCustomStatusModel;
								} else {
								    engageUser.customStatusModel = null;
                                }
							}

						}
					}

				message = mHandler.obtainMessage(1, requestType,
						3, allMessages);

				// A successful message load sends two messages: the message list first, then the
				// generic -149 message sent at the end of the method.
				mHandler.sendMessage(message);

				message = mHandler.obtainMessage(2, -149,-149);
				break;
					case 269:
					case 283:
				// Success for request types 269 and 283 closes the screen with result code 1015.
				setResult(1015);
				finish();
				return mResponse;
					case 270:
				message = mHandler.obtainMessage(1, requestType,
						3, mTransaction.extraInfo);
				break;
					case 353:
						Object tempExtraInfo1 = mTransaction.extraInfo;
						if (tempExtraInfo1 == null) {
							return mResponse;
						}
							String status = ((String[]) tempExtraInfo1)[2];
				// A "true" flag clears the important-message counts and unread lists and keeps the
				// conversation in convList. A "false" flag that leaves the conversation empty
				// closes the action mode and posts -176.
				if (status.equalsIgnoreCase("true")) {
					if (conv != null) {
						conv.hasImportantMessage = 0;
						conv.importantMessageCount = 0;
						MAConversationCache.unreadConvList.remove(conv.id);
						MAConversationCache.unreadImportnatConvList.remove(conv.id);
						MAConversationCache.importnatConvList.remove(conv.id);
								if (!MAConversationCache.convList.contains(conv)) {
									MAConversationCache.convList.add(conv);
				}
					}
					message = mHandler.obtainMessage(1, requestType,
									3);
				} else {

					if(conv!=null && conv.convers!=null && conv.convers.size()==0){
						if(actionMode!=null){
						  actionMode.finish();
						}

						message = mHandler.obtainMessage(2, -176,
								-176);
					}else{
					message = mHandler.obtainMessage(1, requestType,
							3);
				}
						}
						mHandler.sendMessage(message);

				if (adapter != null) {
					adapter.clearToBeDeleteMessage();
					}
					isDelete = false;
				if (adapter != null) {
					adapter.setIsDeleted(false);
					}
					updateFooterBar();
					updateChatHeaderButtons();
					return mResponse;
					default:
						return mResponse;
				}
			}

			// Every case that reaches here has assigned message. Cases that sent their own message
			// returned before this point.
			mHandler.sendMessage(message);


		return mResponse;
	}



	// Self-destructing messages are allowed unless the chat setting is "N" or "A".
	public boolean canSendSelfDestructMessage() {
		boolean isEnabled = true;
		if(conv!=null){
			switch (conv.isGroup? Engage.teamChatSettings : Engage.privateChatSettings) {
				case "N":
				case "A":
					isEnabled = false;
				break;
				case "U":
					isEnabled = true;
				break;
			}
		}
		return isEnabled;
	}

	public boolean canSendSpecialEffectMessage() {
		return Engage.canSendSpecialMessage;
	}


	protected void cancelNotification() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The chat notification is posted under the layout resource id as its notification id, so
		// cancelling needs that same id. Notifications cached for this conversation are removed as
		// well.
		mNotificationManager.cancel(R.layout.chat_main_layout);
		Cache.removeNotificationFromCache(mNotificationManager, convId);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any exception during dispatch is swallowed and the touch is reported as not consumed.
		try {
			ev.getX();
			ev.getY();

			// Focus is read before dispatch so the cursor is restored on the view that had focus
			// when the touch began.
			View view = getCurrentFocus();
			boolean ret = super.dispatchTouchEvent(ev);

			if (view instanceof EditText) {
				if (view.getId() == R.ViewIds.add_initials_view) {
					((EditText) view).setCursorVisible(true);
				}
			}
			return ret;
		} catch (Exception exp) {
		}
		return false;
	}

	protected void dismissRightDrawer() {
		if (menuDrawer != null) {
			int menuDrawerState = menuDrawer.getDrawerState();
			// Drawer states 8 and 4 are the ones in which the menu is closed; in every other state
			// the drawer is left alone.
			if (menuDrawerState == 8 ||
					menuDrawerState == 4) {
				menuDrawer.closeMenu();
			}
		}
	}
	protected void dismissRightDrawerWithAnimation() {
		if (menuDrawer != null) {
			int menuDrawerState = menuDrawer.getDrawerState();
			if (menuDrawerState == 8 ||
					menuDrawerState == 4) {

				menuDrawer.closeMenu(true);
			}
		}
	}

}
