package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.R.ViewIds;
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
import com.ms.engage.communication.PushService;
import com.ms.engage.model.UploadTransaction;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TypingIndicatorHandler;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ChatCustomEditText;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

@SuppressLint("InflateParams,ClickableViewAccessibility,ApplySharedPref")
public class MAComposeScreen extends ProjectBaseActivity implements View.OnClickListener,
		ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener, IGotIMPushCallback, IPushNotifier,
		IHttpResponseListener, ITypingTimeoutListener, IGotColleagueDetailsNotifier, IFileUploadListener,
		IMsgAckUpdateNotifier, IMsgDeliveryStatusPollNotifier, IUpdateFeedCountListener, MediaRecorder.OnInfoListener,
		IGotConversationsListener, IMSettingsPushNotifier, SpecialMessageAdapter.OnSpecialMenuItemClickListener,
		MessageListRecyclerView.EffectAnimationCallback, ChatCustomEditText.OnRichContentInsertedListener,
		OnComposeActionTouch, ReactionView.SelectedReactionListener {

	static final String TAG = MAComposeScreen.class.getSimpleName();

	EmptyRecyclerView messageList;

	private ChatCustomEditText messageEditText;

	private boolean isNewConversation;

	private Intent intent;

	private EngageMMessage pendingMessage;

	private int requestCode;

	protected WeakReference<MAComposeScreen> _instance;
	TextAwesome specialMenuIcon;
	View specialMenuView;
	private LinearLayout newMessageLayout;


	public MConversation conv;
	protected String convId;
	protected String colleagueFelixID;

	protected LinearLayoutManager linearLayoutManager;

	protected int index;
	protected int top;

	/**
	 * Keeps the record of error occurred while calling API's.
	 */
	public boolean isErrorInApiCalling;

	protected MessageListRecyclerView adapter;
	protected boolean isRefreshRequired;

	protected boolean isDelete;
	private MenuDrawer menuDrawer;

	private BottomSheetBehavior bottomSheetBehavior;

	private Dialog attachmentDialog;
	private TextView headerTextView;

	private TypingIndicatorHandler typingIndicatorHandler;

	private int ackCounter;

	private int scrollState;

	private boolean isComposeEnabled;

	private boolean isBackPressed;

	private SpecialMessageAdapter specialMessageAdapter;
	private BottomSheetBehavior bottomSheetBehavior2;

	protected boolean isFromInfo;

	private UploadTransaction uploadTransaction;

	/**
	 * Loads older messages off the main thread. Failures are only logged, and the result is always
	 * null and unused.
	 */
	private class GetChatDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			Log.d(TAG, "GetChatDataTask doInBackground() BEGIN");
			try {
				fetchOldMessages2();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.d(TAG, "GetChatDataTask doInBackground() END");
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			Log.d(TAG, "onPostExecute() - BEGIN");
			super.onPostExecute(result);
			Log.d(TAG, "onPostExecute() - END");
		}

	}

	boolean shouldShowEffect;
	private String attachmentFilePath;

	private File photoFile;
	private File videoFile;
	boolean attachmentPending;
	private Camera camera;


	@Override
	public void onClick(final View v) {
		Log.d(TAG, "onClick() BEGIN");
		final int id = v.getId();
		if (id == ViewIds.left_ack_visibility_layout || id == ViewIds.left_audio_ack_visibility_layout
					  || id == ViewIds.left_file_ack_visibility_layout
					  || id == ViewIds.left_image_ack_visibility_layout
					  || id == ViewIds.left_video_ack_visibility_layout
					  || id == ViewIds.right_ack_visibility_layout || id == ViewIds.right_audio_ack_visibility_layout
					  || id == ViewIds.right_file_ack_visibility_layout
					  || id == ViewIds.right_image_ack_visibility_layout
					  || id == ViewIds.right_video_ack_visibility_layout) {
			if (!isDelete) {
				index = linearLayoutManager.findFirstVisibleItemPosition();
				showAckReport((String) v.getTag());
			}
		} else if (id == ViewIds.old_chat_message_id) {
				isErrorInApiCalling = false;
				messageList.post(() -> {
					// RecyclerView throws if the adapter is notified while it is computing a
					// layout. Both the post() and the isComputingLayout() check keep this
					// notification out of a layout pass.
					if (adapter != null
							&& messageList != null && !messageList.isComputingLayout()) {
						adapter.setHeaderbar(false);
						adapter.notifyDataSetChanged();
					}
				});

				// The load runs on a background thread and the header progress is shown right
				// after it starts. The header bar is reset through post() so the adapter change
				// waits for the next frame.
				new GetChatDataTask().execute();
				showHeaderProgress();
		} else if (id == ViewIds.important_layout) {
				index = linearLayoutManager.findFirstVisibleItemPosition();
				Intent intent = getImportantIntent();
				intent.putExtra("convId", convId);
				attachmentPending = true;
				isActivityPerformed = true;
				startActivityForResult(intent, 1024);
		} else if (id == ViewIds.info_btn || id == ViewIds.drawer_btn || id == ViewIds.conv_name_text) {
				// The header controls do nothing while delete or forward selection mode is active.
				if (!isDelete && !isComposeEnabled) {
					// App type 6 always opens the right drawer, whatever the conversation type.
					if (EngageApp.getAppType() != 6) {
						if (conv != null) {
							if (conv.isGroup) {
								if (Utility.isAdhocGroup(conv)) {
									// An ad hoc group with no loaded members first requests them,
									// and the drawer opens either way.
									if (conv.members != null && conv.members.size() != 0) {
										toggleRightDrawer();
									} else {
										RequestUtility.sendOCGetTeamMembersRequest(_instance.get(),
												_instance.get(),
												conv, getIHttpTransactionListener());

										toggleRightDrawer();
									}
								} else if (isFromInfo) {
									toggleDrawerLayoutNew();
								} else {
									openDetailsScreen();
								}
							} else {
								// For a one-to-one chat opened from the info screen, closing this
								// screen returns to that screen instead of opening a second one.
								if (isFromInfo) {
									isActivityPerformed = true;
									finish();
								} else {
									openDetailsScreen();
								}
							}
						}
					} else {
						toggleRightDrawer();
					}
				}
		} else if (id == ViewIds.gallery_view_layout) {
				index = linearLayoutManager.findFirstVisibleItemPosition();
				collapseOptionsSheet();

				collapseAttachSheet();


				// Choosing an attachment drops the important message mode (1) and hides its
				// indicator.
				if (Cache.messageSettings == 1) {
					findViewById(ViewIds.img_ack).setVisibility(View.GONE);
					Cache.messageSettings = 0;

				}

				if (checkProjectUploadAccess()) {
					intent = getGalleryIntent();
					intent.putExtra("convId", convId);
					intent.putExtra("mediatType", "gallery");
					intent.putExtra("fromChat", true);
					intent.putExtra("defaultMessage", messageEditText.getText().toString().trim());
					//noinspection unchecked,unchecked
					intent.putExtra("selected_list", new ArrayList());
					attachmentPending = true;
					isActivityPerformed = true;
					startActivityForResult(intent, 0);
					UiUtility.startActivityTransitionFromBottom(_instance.get());

					// Gallery picks are recorded as 1007, which the view option does not map to a
					// MIME type.
					requestCode = 1007;
				}
		} else if (id == ViewIds.add_camera_layout) {

				if (Cache.messageSettings == 1) {
					findViewById(ViewIds.img_ack).setVisibility(View.GONE);
					Cache.messageSettings = 0;

				}

				index = linearLayoutManager.findFirstVisibleItemPosition();
				collapseOptionsSheet();

				collapseAttachSheet();
				// Release the camera this screen holds before opening the camera screen, so the
				// camera is free for it.
				if (camera != null) {
					releaseCamera();
				}

				if (checkProjectUploadAccess()) {
					Intent intent = getCameraIntent();
					intent.putExtra("defaultMessage", messageEditText.getText().toString().trim());
					intent.putExtra("fromChat", true);
					intent.putExtra("convId", convId);
					attachmentPending = true;
					isActivityPerformed = true;
					startActivityForResult(intent, 2);
					UiUtility.startActivityTransitionFromBottom(_instance.get());
					requestCode = 1000;
				}
		} else if (id == ViewIds.add_giphy_layout) {
				index = linearLayoutManager.findFirstVisibleItemPosition();
				collapseOptionsSheet();
				// Picking a GIF always hides the ack indicator and clears an important (1)
				// setting.
				findViewById(ViewIds.img_ack).setVisibility(View.GONE);
				if (Cache.messageSettings == 1) {
					Cache.messageSettings = 0;
				}
				Intent intent = getGifImageIntent();
				intent.putExtra("convId", convId);
				intent.putExtra("isChat", true);
				intent.putExtra("fromChat", true);
				intent.putExtra("defaultMessage", messageEditText.getText().toString().trim());
				attachmentPending = true;
				isActivityPerformed = true;
				startActivityForResult(intent, 10);
		} else if (id == ViewIds.add_file_layout) {
				index = linearLayoutManager.findFirstVisibleItemPosition();
				collapseOptionsSheet();
				collapseAttachSheet();

				findViewById(ViewIds.img_ack).setVisibility(View.GONE);
				if (Cache.messageSettings == 1) {
					Cache.messageSettings = 0;
				}
				isActivityPerformed = true;

				// File picking requires mounted external storage. Otherwise a header toast is
				// shown and nothing opens.
				String state = Environment.getExternalStorageState();
				if (!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
					Utility.showHeaderToast(_instance.get(), getString(R.string.sdcard_not_mounted_str), 1);
				} else {
					hideAttachmentPopup2();

					if (checkProjectUploadAccess()) {
						try {
							Intent intent = getFileChooserIntent();
							intent.putExtra("defaultMessage", messageEditText.getText().toString());
							intent.putExtra("isMultipleSelection", true);
							intent.putExtra("convId", convId);
							intent.putExtra("fromChat", true);
							attachmentPending = true;
							isActivityPerformed = true;
							startActivityForResult(intent, 8);
						} catch (Exception e) {
							e.printStackTrace();
						}
						requestCode = 1006;
					}
				}
		} else if (id == ViewIds.option_one) {
					// These option buttons carry a string resource id as an Integer tag that names
					// the action. An untagged button maps to -1 and does nothing.
					int settingValue = -1;
					if (v.getTag() == null) {
						settingValue = -1;
					} else {
						settingValue = (Integer) v.getTag();
					}

					if (settingValue != -1) {
						dismissProgressDialog();

						if (settingValue == R.string.take_photo_txt) {
							String state = Environment.getExternalStorageState();
							if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
								// The capture goes to a fresh file in the temp docs folder.
								// photoFile is kept so the result can be found after the camera
								// returns.
								photoFile = new File(FileUtility.getTempDocsFolder(_instance.get()), FileUtility.getAttachmentFileName(1));
								Intent intent = Utility.getImageCaptureIntent(_instance.get(), photoFile);
								isActivityPerformed = true;
								startActivityForResult(intent, 2);
							} else {
								Utility.showHeaderToast(_instance.get(), getString(R.string.sdcard_not_mounted_str), 1);
							}
							requestCode = 1000;
						} else if (settingValue == R.string.take_video_txt) {
							String state = Environment.getExternalStorageState();
							if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
								videoFile = null;
								videoFile = new File(FileUtility.getTempDocsFolder(_instance.get()), FileUtility.getAttachmentFileName(2));
								Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
								// The recording is capped at 30 seconds.
								intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
								if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
									intent.putExtra(MediaStore.EXTRA_OUTPUT, Utility.getFileProvider(_instance.get(), videoFile));
								} else {
									intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
								}
								isActivityPerformed = true;
								startActivityForResult(intent, 4);
							} else {
								Utility.showHeaderToast(_instance.get(), getString(R.string.sdcard_not_mounted_str), 1);
							}
							requestCode = 1001;
						} else if (settingValue == R.string.record_audio_txt) {
							startAudioRecordingIntent();
							requestCode = 1002;
						} else if (settingValue == R.string.view_txt) {
							if (requestCode != -1 && attachmentFilePath != null) {
								String type = "";
								if (requestCode == 1000) {
									type = "image/*";
								} else if (requestCode == 1001) {
									type = "video/*";
								} else if (requestCode == 1002) {
									type = "audio/*";
								} else if (requestCode == 1006) {
									type = "*/*";
								}
								FileUtility.openAttachmentWithFileFormat(attachmentFilePath, type, _instance.get(), mHandler);
							}
						} else if (settingValue == R.string.edit_ack_txt) {
							isActivityPerformed = true;
							isRefreshRequired = true;

							// For app type 6, editing acknowledgements requires the premium
							// preference, which defaults to false when it is unset.
							if (!PulsePreferencesUtility.INSTANCE.get(_instance.get()).getBoolean("premium_subscribe_pref", false) && EngageApp.getAppType() == 6) {
								showPremiumPlanUI();
							} else {
								Intent intent = new Intent(_instance.get(), CreateAckMsgScreen.class);
								// ackCounter looks 1-based, while the screen takes a 0-based
								// index. A counter of 3 opens index 2, and a counter of 0 opens
								// index 0.
								intent.putExtra("selectedIndex", ackCounter != 0 ? (ackCounter - 1) : 0);
								startActivityForResult(intent, 1023);
								UiUtility.startActivityTransitionFromBottom(_instance.get());
							}

						}
					}
		} else if (id == ViewIds.option_two) {
					int settingValue = -1;
					if (v.getTag() == null) {
						settingValue = -1;
					} else {
						settingValue = (Integer) v.getTag();
					}

					if (settingValue != -1) {
						dismissProgressDialog();

						if (settingValue == R.string.choose_photo_txt) {
							intent = new Intent(_instance.get(), CustomGalleryActivity.class);
							intent.putExtra("mediatType", "image");
							//noinspection unchecked
							intent.putExtra("selected_list", (ArrayList) new ArrayList());
							isActivityPerformed = true;
							intent.setAction("mangoapps.ACTION_PICK");
							startActivityForResult(intent, 3);
							UiUtility.startActivityTransitionFromBottom(_instance.get());

							requestCode = 1000;
						} else if (settingValue == R.string.choose_video_txt) {
							intent = new Intent(_instance.get(), CustomGalleryActivity.class);
							intent.putExtra("mediatType", "video");
							//noinspection unchecked
							intent.putExtra("selected_list", (ArrayList) new ArrayList());
							isActivityPerformed = true;
							intent.setAction("mangoapps.ACTION_PICK");
							startActivityForResult(intent, 5);
							UiUtility.startActivityTransitionFromBottom(_instance.get());
							requestCode = 1001;
						} else if (settingValue == R.string.select_audio_txt) {
							intent = new Intent(_instance.get(), CustomGalleryActivity.class);
							intent.putExtra("mediatType", "audio");
							//noinspection unchecked
							intent.putExtra("selected_list", (ArrayList) new ArrayList());
							isActivityPerformed = true;
							intent.setAction("mangoapps.ACTION_PICK");
							startActivityForResult(intent, 7);
							UiUtility.startActivityTransitionFromBottom(_instance.get());
							requestCode = 1002;
						} else if (settingValue == R.string.str_remove) {
							clearUploadTransaction();
							clearAttachment2();
						} else if (settingValue == R.string.delete_ack_txt) {
							resetAckState();
						}
					}
		} else if (id == ViewIds.option_cancel) {
				dismissProgressDialog();
		} else if (id == ViewIds.discard_btn_id) {
				clearUploadTransaction();

				isActivityPerformed = true;
				Intent intent = new Intent();
				intent.putExtra("convId", convId);
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
		} else if (id == ViewIds.send_btn_lyt) {
				// Register for push updates before sending, so delivery events for this message
				// reach this screen.
				if (PushService.getPushService() != null) {
					PushService.getPushService().registerPushNotifier(_instance.get());
				}

				collapseOptionsSheet();
				collapseAttachSheet();

				if (v.getTag() != null) {
					String tag = (String) v.getTag();

					if (tag != null) {
						if (tag.equals("camera")) {
							Intent intent = getCameraIntent();
							isActivityPerformed = true;
							intent.putExtra("convId", convId);
							startActivityForResult(intent, 2);
							UiUtility.startActivityTransitionFromBottom(_instance.get());
							requestCode = 1000;
						} else if (tag.equals("send")) {
							if (convId != null && convId.length() != 0) {
								if (adapter != null && adapter.getItemCount() > 0) {
									// Jump to the newest message only when the list is not in the
									// middle of a scroll (scrollState 0 or -1). The 100 ms delay
									// lets the new row be added first.
									if (scrollState == 0 || scrollState == -1) {
										new Handler().postDelayed(() -> {
											linearLayoutManager = (LinearLayoutManager) messageList.getLayoutManager();
											linearLayoutManager.scrollToPosition(adapter.getItemCount() - 1);
										}, 100);
									}
								}

								// Blank or whitespace-only text is never sent.
								if (messageEditText.getText().toString().trim().length() != 0) {

									// When a special message mode is active and its "never show"
									// preference is set (1 important, 3 self-destruct, 5 read
									// receipt), a settings dialog is shown instead of sending
									// right away. Any other setting sends the trimmed text
									// directly.
									if ((Cache.messageSettings == 1 && Utility.isNeverShowImportantDialog(_instance.get()))
											|| (Cache.messageSettings == 3 && Utility.isNeverShowSelfDestructDialog(_instance.get())
											|| (Cache.messageSettings == 5 && Utility.isNeverShowReadReceiptDialog(_instance.get())))) {
										showMessageSettingDialog();
									} else {
										sendChatMessage2(messageEditText.getText().toString().trim(), false);
									}

								}
							} else if (isNewConversation) {
								Utility.hideKeyboard(_instance.get());
								handleNewConversation2("");
							} else {
								RequestUtility.startNewConversation(colleagueFelixID, getApplicationContext(), _instance.get());
							}

							if (conv != null && !conv.isGroup) {
								typingIndicatorHandler.resetTypingTextAttributes();
							}
						}
					}
				}
		} else if (id == ViewIds.img_ack) {
				showSpecialMessagePreview();
		} else if (id == ViewIds.lyt_new_message) {
				if (messageList != null) {
					int size = adapter.getItemCount();
					// positionToJump is -1 for an empty list, so no scroll is attempted. The
					// banner hides either way.
					int positionToJump = size - 1;
					if (messageList != null && positionToJump >= 0) {
						messageList.smoothScrollToPosition(adapter.getItemCount() - 1);
					}
				}
				Animation bottomDown = AnimationUtils.loadAnimation(_instance.get(), R.anim.bottom_down);
				bottomDown.setDuration(700);
				newMessageLayout.startAnimation(bottomDown);
				newMessageLayout.setVisibility(View.GONE);
		} else if (id == ViewIds.old_chat_message_list_layout_id) {
				showHeaderProgress();
				// Store the offset of the first visible child, or 0 when the list has no children,
				// next to index so the scroll position can be restored after older messages are
				// added at the top.
				View v1 = messageList.getChildAt(0);
				top = (v1 == null) ? 0 : (v1.getTop());
				new GetChatDataTask().execute();
				if (adapter != null) {
					// The header row is inserted at position 0 only after the current layout pass,
					// for the same reason as the post() above.
					messageList.post(() -> {
						if (adapter != null
								&& !messageList.isComputingLayout()) {
							adapter.setHeaderbar(true);
							adapter.notifyItemInserted(0);
						}
					});
				}
		} else if (id == ViewIds.drawer_txt) {
				showDeleteMessagesDialog(true);
		} else if (id == ViewIds.signout_yes_btn_id) {
				// Unmuting needs a network and a muted conversation. The dialog is dismissed in
				// every case.
				if (Utility.isNetworkAvailable(_instance.get())) {
					if (conv.isMute) {
						showHeaderProgress();
						RequestUtility.sendUnmuteConversationRequest(((MModel) conv).id, _instance.get(), getIHttpTransactionListener());
					}

				}
				attachmentDialog.dismiss();
		} else if (id == ViewIds.signout_no_btn_id) {
				if (attachmentDialog != null) {
					attachmentDialog.dismiss();
				}
		} else if (id == ViewIds.img_permission_msg) {
				// Opens the learn-more link in the in-app web view with an empty title.
				Intent intent = new Intent(_instance.get(), MAWebView.class);
				intent.putExtra("url", _instance.get().getString(R.string.str_learn_more_link));
				intent.putExtra("title", "");
				isActivityPerformed = true;
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_bottom,
						R.anim.slide_out_to_top);
		} else if (id == ViewIds.add_special_message) {
				Utility.hideKeyboard(_instance.get());
				collapseOptionsSheet();
				// The same button closes the special message sheet when it is showing, and builds
				// and opens it when it is hidden.
				if (bottomSheetBehavior2.getState() != BottomSheetBehavior.STATE_HIDDEN) {
					collapseBottomSheet();
				} else {

					List<String> specialMessage = new ArrayList<>();

					boolean isPermissionAllow = false;
					boolean isGroupAdmin = false;

					// Whether the current user may send important messages in this conversation.
					if (Engage.canSendImportantMessage) {
						if (conv != null) {
							if (conv.isGroup) {
								if (conv.creatorID != null && conv.creatorID.equals(Engage.felixId))
									isGroupAdmin = true;
								if (conv.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN)) {
									isPermissionAllow = Engage.isAdmin;
								} else if (conv.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR)) {
									if (conv.importantMsgPermission.equalsIgnoreCase(Constants.ONLY_ADMIN) && Engage.isAdmin) {
										isPermissionAllow = true;
									} else if (conv.importantMsgPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR)
											&& (Engage.isAdmin || isGroupAdmin || conv.isTeamAdmin)) {
										isPermissionAllow = true;
									} else {
										isPermissionAllow = conv.importantMsgPermission.equalsIgnoreCase(Constants.ANY_USER);
									}
								} else if (conv.imPermission.equalsIgnoreCase(Constants.ANY_USER)) {
									if (conv.importantMsgPermission.equalsIgnoreCase(Constants.ONLY_ADMIN) && Engage.isAdmin) {
										isPermissionAllow = true;
									} else if (conv.importantMsgPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR)
											&& (Engage.isAdmin || isGroupAdmin || conv.isTeamAdmin)) {
										isPermissionAllow = true;
									} else {
										isPermissionAllow = conv.importantMsgPermission.equalsIgnoreCase(Constants.ANY_USER);
									}
								} else {
									isPermissionAllow = true;
								}
							} else {
								isPermissionAllow = true;
							}
						}
					}

					if (isPermissionAllow) {
						specialMessage.add("important");
					}
					// Read receipt is always offered. The important and special entries depend on
					// permission.
					specialMessage.add("read_recipt");
					if (canSendSpecialEffectMessage()) {
						specialMessage.add("special");
					}

					RecyclerView recyclerView = findViewById(ViewIds.special_message_rv);
					specialMessageAdapter = new SpecialMessageAdapter(specialMessage, this);
					recyclerView.setAdapter(specialMessageAdapter);
					recyclerView.setLayoutManager(new LinearLayoutManager(_instance.get()));

					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					layoutParams.setMargins(UiUtility.dpToPx(_instance.get(), 8), UiUtility.dpToPx(_instance.get(), 16),
							UiUtility.dpToPx(_instance.get(), 8), (findViewById(ViewIds.wrapper).getHeight() - 2));
					recyclerView.setLayoutParams(layoutParams);
					MAThemeUtil.INSTANCE.setTextViewColor(specialMenuIcon, ContextCompat.getColor(_instance.get(), R.color.theme_color));
					specialMenuView.findViewById(ViewIds.title_special_menu).setSelected(true);
					bottomSheetBehavior2.setState(BottomSheetBehavior.STATE_EXPANDED);
				}
		} else if (id == ViewIds.add_talk_layout) {
				Utility.hideKeyboard(_instance.get());
				index = linearLayoutManager.findFirstVisibleItemPosition();
				if (adapter != null)
					adapter.notifyListItemChangedForPlayer();
				updateMessageTypeLabel();
				collapseOptionsSheet();
				collapseAttachSheet();
				((CardView) findViewById(ViewIds.card_view)).setRadius(Build.VERSION.SDK_INT < 21 ? 0 : 20.0F);
				findViewById(ViewIds.divider_view).setVisibility(View.GONE);
				findViewById(ViewIds.start_audio_recording).setTag("audio");
				findViewById(ViewIds.start_video_recording).setTag("video");
				updateTalkButtonState(true);
				// Recording starts from a long press. The tags tell the listener whether to record
				// audio or video.
				findViewById(ViewIds.start_audio_recording).setOnLongClickListener(new RecordingLongClickListener());
				findViewById(ViewIds.start_video_recording).setOnLongClickListener(new RecordingLongClickListener());
				bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
				specialMenuView.findViewById(ViewIds.add_talk_layout).setBackgroundResource(R.drawable.talk_anchor_layout);
				specialMenuView.findViewById(ViewIds.talk_divider_view).setVisibility(View.VISIBLE);
				// measure(0,0) measures with UNSPECIFIED specs, so getMeasuredHeight gives the
				// menu's natural height. That height is used as the recording panel's bottom
				// margin to keep the panel above the menu.
				specialMenuView.measure(0, 0);
				findViewById(ViewIds.edit_layout).setVisibility(View.INVISIBLE);
				RelativeLayout recordingView = findViewById(ViewIds.talk_layout);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recordingView.getLayoutParams();
				layoutParams.bottomMargin = specialMenuView.getMeasuredHeight();
				recordingView.setLayoutParams(layoutParams);
		} else if (id == ViewIds.add_coworker_btn) {
				addColleagues();
		} else if (id == ViewIds.mute_img) {
				if (conv != null && conv.isMute) {
					attachmentDialog = UiUtility.getDialogBox(_instance.get(), _instance.get(), R.string.str_unmute, R.string.str_unmute_notif_title);
					((Button) attachmentDialog.findViewById(ViewIds.signout_yes_btn_id)).setText(R.string.str_unmute);
					((Button) attachmentDialog.findViewById(ViewIds.signout_no_btn_id)).setText(R.string.cancel_txt);
					attachmentDialog.findViewById(ViewIds.signout_yes_btn_id).setOnClickListener(_instance.get());
					attachmentDialog.findViewById(ViewIds.signout_no_btn_id).setOnClickListener(_instance.get());
					attachmentDialog.show();
				}
		} else if (id == ViewIds.header_back_btn) {
				// Back first leaves delete selection mode, then forward selection mode, and only
				// finishes the screen when neither is active.
				isBackPressed = true;
				clearAutoDestructData();
				if (isDelete) {
					isDelete = false;
					if (adapter != null) {
						adapter.setIsDeleted(false);
						adapter.stopAudioPlay(false);
						adapter.releasePlayer();
						adapter.clearToBeDeleteMessage();
						notifyAdapterChanged();
					}
					updateFooterBar();
					updateChatHeaderButtons();
				} else if (isComposeEnabled) {
					isComposeEnabled = false;
					if (adapter != null) {
						adapter.setInternalExternalShare(false);
						adapter.clearToBeDeleteMessage();
						notifyAdapterChanged();
					}
					updateFooterBarForForward();
					updateChatHeaderButtons();

				} else {
					// An upload that has not yet been added to the conversation is cancelled on
					// leaving. One that has been added keeps running.
					if (uploadTransaction != null) {
						Log.d(TAG, "cancel Upload");
						clearUploadTransaction();
					} else {
						Log.d(TAG, "uploadmsg is added to convers so don't cancel the upload!!!");
					}
					// The flag is set only when another activity remains below this one in the
					// task.
					isActivityPerformed = !isTaskRoot();
					Utility.hideKeyboard(_instance.get());
					finishWithResult(Activity.RESULT_OK);
				}
		} else if (id == ViewIds.fail_visibility_layout || id == ViewIds.right_audio_fail_visibility_layout
					  || id == ViewIds.right_fail_visibility_layout
					  || id == ViewIds.right_file_fail_visibility_layout
					  || id == ViewIds.right_gif_fail_visibility_layout
					  || id == ViewIds.right_image_fail_visibility_layout
					  || id == ViewIds.right_video_fail_visibility_layout) {
				// A failed-send indicator carries its message as the tag. The retry dialog appears
				// only for messages whose ackStatus is 1.
				if (v.getTag() != null) {
					Object obj = v.getTag();
					if (obj instanceof EngageMMessage) {
						pendingMessage = (EngageMMessage) obj;

						if (pendingMessage.ackStatus == 1) {
							showRetryDialog(pendingMessage);
						}
					}
				}
		} else if (id == ViewIds.ack_layout) {
				if (v.getTag() != null) {
					Object obj = v.getTag();
					if (obj instanceof EngageMMessage) {
						pendingMessage = (EngageMMessage) obj;
						if (pendingMessage.ackStatus == 1) {
							// Types 2 and 16 go through the handler as message 2 with both
							// arguments set to -178. Other types are retried directly.
							if (pendingMessage.type == 2 || pendingMessage.type == 16) {
								Message msg = mHandler.obtainMessage(2, -178, -178);
								mHandler.sendMessage(msg);

							} else if (pendingMessage.ackStatus == 1) {
								retryMessage(pendingMessage);
							}
						}
					}
				}
		} else if (id == ViewIds.auto_destruct_cancel) {
				Utility.updateautodestructionVisibility(_instance.get(), false);
				findViewById(ViewIds.auto_destruct_layout).setVisibility(View.GONE);
		} else {
				super.onClick(v);
		}
		Log.d(TAG, "onClick() END");
	}
}
