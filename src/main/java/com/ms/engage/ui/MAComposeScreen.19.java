package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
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
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ChatCustomEditText;
import com.ms.engage.widget.FontDrawable;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import im.ene.toro.ToroPlayer;
import im.ene.toro.widget.Container;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;

@SuppressLint({"InflateParams", "ClickableViewAccessibility", "ApplySharedPref"})
public class MAComposeScreen extends ProjectBaseActivity implements
		View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener,
		IGotIMPushCallback, IPushNotifier, IHttpResponseListener,
		ITypingTimeoutListener, IGotColleagueDetailsNotifier,
		IFileUploadListener, IMsgAckUpdateNotifier,
		IMsgDeliveryStatusPollNotifier, IUpdateFeedCountListener,MediaRecorder.OnInfoListener
		, IGotConversationsListener,IMSettingsPushNotifier
		,SpecialMessageAdapter.OnSpecialMenuItemClickListener, MessageListRecyclerView.EffectAnimationCallback
		, ChatCustomEditText.OnRichContentInsertedListener, OnComposeActionTouch,ReactionView.SelectedReactionListener {

	static final String TAG = MAComposeScreen.class.getSimpleName();

	protected boolean									isRefreshRequired;

	private boolean fromLandingPage;
	protected MessageListRecyclerView adapter;
	EmptyRecyclerView messageList;
	protected LinearLayoutManager linearLayoutManager;
	protected WeakReference<MAComposeScreen> _instance;
	protected PopupWindow popupWindow;

	protected boolean									isDelete;
	protected int index;
	public MConversation conv;
	private MenuDrawer menuDrawer;
	private ChatCustomEditText messageEditText;
	protected String convId;
	protected boolean isFromInfo;
	boolean attachmentPending;
	private SpecialMessageAdapter specialMessageAdapter;
	TextAwesome specialMenuIcon;
	View specialMenuView;

	@Override
	public void updateComposeActions() {
		View addBtn = findViewById(R.id.compose_btn);
		// The inherited compose actions are shown only when this screen is not hosted inside a
		// parent activity and was launched with a "fromProject" extra; any other combination hides
		// the compose button.
		if(getParent() == null && addBtn != null && (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("fromProject"))) {
			super.updateComposeActions();
		} else if (addBtn != null){
			addBtn.setVisibility(View.GONE);
		}
	}

	protected void toggleRightDrawer() {
		if (menuDrawer != null)
			menuDrawer.toggleMenu();
	}

	protected void shareToInternalApp() {
		// The first visible row is stored so the list can be returned to the same position after
		// the share screen closes.
		index = linearLayoutManager.findFirstVisibleItemPosition();
		Intent sendIntent = getShareIntent();
		sendIntent.putExtra("isInternalShare", true);
		ArrayList<String> messageList = new ArrayList<>();
		ArrayList list = adapter.getToBeDeleteMessage();
		// Selected messages are sorted by time so their ids are passed to the share screen in
		// chronological order, not selection order.
		Collections.sort(list, Cache.getInstance().new ChatMessageTimeComparer());
		int totalCount = list.size() - 1;
		for (int i = 0; i <= totalCount; i++) {

			messageList.add(((EngageMMessage) list.get(i)).id);
		}

		sendIntent.putStringArrayListExtra("msgIds", messageList);

		// Request code 700 identifies this share when the result comes back; it must match the
		// code checked in onActivityResult.
		sendIntent.putExtra("convId", conv.id);

		isActivityPerformed = true;
		startActivityForResult(sendIntent, 700);

	}

	protected void showAckReport(String msgId) {
		isActivityPerformed = true;

		// These flags are set before launching so that, on return, the list is refreshed and the
		// screen treats the return as coming back from a sub-screen rather than from conversation
		// info.
		isFromInfo = false;
		isRefreshRequired = true;
		attachmentPending = true;
		Intent intent = new Intent(getApplicationContext(),
				MessageAckMembersList.class);
		intent.putExtra("msgId", msgId);
		intent.putExtra("convId", convId);
		// Request code 1000 identifies the acknowledgement report result.
		startActivityForResult(intent, 1000);
		UiUtility.startActivityTransition(_instance.get());
	}

	@Override
	public void updateCounts() {

	}

	public AlertDialog showAlertDialog(int shareType, String chatId, ArrayList<Uri> uriArrayList
			, boolean isMewSharing) {

		AlertDialog.Builder builder = new AlertDialog.Builder(_instance.get(), R.style.AppCompatAlertDialogStyle);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.str_error_external_share));
		builder.setPositiveButton(getString(R.string.ok), (dialog, arg1) -> {
			shareChat(shareType, chatId, uriArrayList, isMewSharing);
			dialog.dismiss();
		});

		AlertDialog dialog = builder.create();
		dialog.show();
			TextView title = dialog.findViewById(getResources().
					getIdentifier("alertTitle", "id", "android"));
		if (title != null) {
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		}

		TextView message = dialog.findViewById(android.R.id.message);
		if(message != null){
			message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
		return dialog;
	}
	@Override
	public void showComposeBtn() {
		findViewById(R.id.compose_btn).setAlpha(1f);

	}

	protected void showGroupSettings() {
		isActivityPerformed = true;
		Intent intent = new Intent(getApplicationContext(),
				MAGroupSettingsScreen.class);
		intent.putExtra("projectId", conv.id);
		intent.putExtra("canInvite", conv.invitationSettings);
		startActivityForResult(intent, 1);
		UiUtility.startActivityTransition(_instance.get());

	}
	protected void showLearnMoreScreen() {
		if (Utility.isNetworkAvailable(_instance.get())) {
			Intent intent = new Intent(_instance.get(), BaseWebView.class);
			isActivityPerformed = true;
			String url = new StringBuilder().append("https://")
					.append(Engage.domain).append(".").append(Engage.url)
					.append("/mangoapps/security_levels").toString();
			intent.putExtra("url", url);
			intent.putExtra("showHeaderBar", true);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
		}
	}

	protected void showPlanDialog(View view) {
		float widthPix = getResources().getDisplayMetrics().widthPixels;
		// The popup is 40 px narrower than the screen, e.g. 1080 px wide gives 1040 px.
		int maxWidth = ((int) widthPix) - 40;

		View contentView = ((LayoutInflater) getSystemService(
				_instance.get().LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.plan_dialog_info_layout, null, false);
		popupWindow = new PopupWindow(contentView, maxWidth,
				RelativeLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable must be set for outside touches to dismiss the popup; the
		// empty-path bitmap only supplies that background.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), ""));
		popupWindow.setTouchable(true);
		popupWindow.setAnimationStyle(R.style.Animations_PopDownMenu_Center);
		popupWindow.setTouchInterceptor((v, event) -> {
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				popupWindow.dismiss();

				return true;
			}

			return false;
		});

		contentView.findViewById(R.id.btnClose).setOnClickListener(v -> popupWindow.dismiss());

		// The "learn more" link is offered only for app type 6.
		if (EngageApp.getAppType() == 6) {
			contentView.findViewById(R.id.learn_more_view).setVisibility(
					View.VISIBLE);
			contentView.findViewById(R.id.learn_more_view).setOnClickListener(
					v -> {
						popupWindow.dismiss();
						showLearnMoreScreen();

					});
		} else {
			contentView.findViewById(R.id.learn_more_view).setVisibility(
					View.GONE);
		}

		String currentSubscriptionPlanCode = PulsePreferencesUtility.INSTANCE.get(_instance.get()).
				getString("current_plan", "");

		String stringToSet = getString(R.string.str_security_level) + " "
				+ getString(R.string.str_security_basic);
		String msgText = getString(R.string.str_plan_basic_text);

		// The null check covers only the enterprise test; the premium branch relies on getString
		// returning the "" default rather than null. Any other plan code keeps the basic texts.
		if (currentSubscriptionPlanCode != null
				&& currentSubscriptionPlanCode.equals("enterprise")) {
			stringToSet = getString(R.string.str_security_level) + " "
					+ getString(R.string.str_security_enterprise);
			msgText = getString(R.string.str_plan_enterprise_text);
		} else if (currentSubscriptionPlanCode.equals("premium")) {
			stringToSet = getString(R.string.str_security_level) + " "
					+ getString(R.string.str_security_premium);
			msgText = getString(R.string.str_plan_premium_text);

		}

		((TextView) contentView.findViewById(R.id.title)).setText(stringToSet);
		((TextView) contentView.findViewById(R.id.msg_text)).setText(msgText);

		int xoffset = (int) getResources().getDimension(R.dimen.popup_xOffset);
		// The extra 17 px lifts the popup a little further above the anchor than the dimen alone.
		int yoffset = (int) getResources().getDimension(R.dimen.popup_yOffset)
				+ 17;
		popupWindow.showAsDropDown(view, -xoffset, -yoffset);

		// Runs after showAsDropDown so the final position is adjusted to the screen bounds.
		Utility.showPopupAtLocation(_instance.get(), popupWindow, contentView, view,
				getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().heightPixels);

	}

	protected void showPremiumPlanUI() {

	}

	public void showSpecialMessagePreview() {
		AlertDialog.Builder alertDialog;

		LayoutInflater inflater = LayoutInflater.from(_instance.get());
		View layoutView = inflater.inflate(R.layout.dialog_special_message_preview, null);
		// messageSettings values: 3 self-destruct, 1 important, 5 read receipt; only these match
		// the switchTo methods that set them. Any other value shows no preview section.
		switch (Cache.messageSettings) {
			case 3:
				layoutView.findViewById(R.id.self_destruct_msg_preview_layout).setVisibility(View.VISIBLE);
				layoutView.findViewById(R.id.important_msg_preview_layout).setVisibility(View.GONE);
				layoutView.findViewById(R.id.read_reciept_msg_preview_layout).setVisibility(View.GONE);
				break;
			case 1:
				layoutView.findViewById(R.id.important_msg_preview_layout).setVisibility(View.VISIBLE);
				layoutView.findViewById(R.id.self_destruct_msg_preview_layout).setVisibility(View.GONE);
				layoutView.findViewById(R.id.read_reciept_msg_preview_layout).setVisibility(View.GONE);
				((TextView) layoutView.findViewById(R.id.right_msg_txt)).
						setText(!(messageEditText.getText().toString().isEmpty() || messageEditText.getText().toString().equals("")) ?
								messageEditText.getText().toString() : getString(R.string.str_your_text_here));
				break;
			case 5:
				layoutView.findViewById(R.id.self_destruct_msg_preview_layout).setVisibility(View.GONE);
				layoutView.findViewById(R.id.important_msg_preview_layout).setVisibility(View.GONE);
				layoutView.findViewById(R.id.read_reciept_msg_preview_layout).setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}

		alertDialog = new AlertDialog.Builder(_instance.get());
		alertDialog.setView(layoutView);
		AlertDialog dialog = alertDialog.create();
		dialog.show();
		dialog.getWindow().setBackgroundDrawable(
				ContextCompat.getDrawable(_instance.get(), R.drawable.dialog_ack_msg_preview_bg));
		// Removing the special mode also resets the menu icon colour and selection so the menu no
		// longer shows it as active.
		layoutView.findViewById(R.id.dialog_remove_btn).setOnClickListener(v -> {
			onSpecialMenuItemRemoved();
			MAThemeUtil.INSTANCE.setTextViewColor(specialMenuIcon,
					ContextCompat.getColor(_instance.get(), R.color.chat_icon_default_color));
			specialMenuView.findViewById(R.id.title_special_menu).setSelected(false);
			if (specialMessageAdapter != null) specialMessageAdapter.refreshList();
			dialog.dismiss();
		});

		layoutView.findViewById(R.id.dialog_close_btn).setOnClickListener(v -> dialog.dismiss());
	}

	protected void showTeamMembers() {
		Intent intent = new Intent(getApplicationContext(),
				ProjectMembersScreen.class);
		intent.putExtra("projectId", conv.id);
		intent.putExtra("FROM_LINK", false);
		intent.putExtra("showHeader", true);
		isActivityPerformed = true;
		startActivityForResult(intent, 1);
		UiUtility.startActivityTransition(_instance.get());
	}

	@Override
	protected void socketConnected() {
		Log.d(TAG, "socketConnected() : START");
		// The conversation is marked stale so the next load fetches from the server; missed
		// messages may have arrived while the socket was down.
		if (conv != null) {
			conv.isDataStale = true;
			isRefreshRequired = false;
			if(!fromLandingPage) {

				refreshMessageList();
			}
		}

		PushService pushService = PushService.getPushService();

		if (pushService != null) {
			// With the socket connected, delivery status arrives by push, so polling stops.
			pushService.stopMessagePollStatusChecking();
		}
		// The presence request and list refresh are skipped when opened from the landing page.
		if(!fromLandingPage) {
			RequestUtility
					.sendColleaguesPresenceRequest(_instance.get(),
							getIHttpTransactionListener());
		}

		Log.d(TAG, "socketConnected() : END");
	}

	protected void startAudioRecordingIntent() {

	}

	public void switchToSelfDestruct() {
		collapseOptionsSheet();
		collapseAttachSheet();
		ImageView ivack = findViewById(R.id.img_ack);
		ivack.setImageResource(R.drawable.ic_self_destruct_selected_attachment);
		ivack.setBackground(null);
		ivack.setVisibility(View.VISIBLE);
		ivack.setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(_instance.get()),
				PorterDuff.Mode.SRC_ATOP);
		ivack.setOnClickListener(_instance.get());
		// The chosen mode is stored globally together with the conversation id so it can be tied
		// to this conversation and not carried into another.
		Cache.messageSettings = 3;
		if(conv != null) {
			Cache.prevConvIDForMessageSettings = conv.id;
		}
		updateAttachmentOptions();

	}

	public void switchToImportantMessage() {
		collapseOptionsSheet();
		collapseAttachSheet();
		ImageView ivack = findViewById(R.id.img_ack);
		ivack.setImageDrawable(
				new FontDrawable.Builder(_instance.get(), '\uf2f3', Utility.getBrandingFont(_instance.get()))
						.setColor(ContextCompat.getColor(_instance.get(), R.color.white))
						.setSizeDp(14)
						.build());
		ivack.setColorFilter(null);
		ivack.setBackground(ContextCompat.getDrawable(_instance.get(), R.drawable.important_icon_red_circle_bg));
		// Padding keeps the icon inside the red circle background.
		ivack.setPadding(10, 10, 10, 10);
		ivack.setVisibility(View.VISIBLE);
		ivack.setOnClickListener(_instance.get());
		Cache.messageSettings = 1;
		// Unlike switchToSelfDestruct, conv is not null-checked here, so this must only be called
		// once a conversation is loaded.
		Cache.prevConvIDForMessageSettings = conv.id;
		updateAttachmentOptions();
	}

	public void switchToEffectMessage() {
		collapseOptionsSheet();
		collapseAttachSheet();
		String message = messageEditText.getText().toString().trim();
		isActivityPerformed = true;
		SpecialEffectPreviewActivity.start(_instance.get(), message);
	}

	@Override
	public void startActivity(Intent intent) {
		boolean started = false;

		// Links tapped in message text carry this app's package as the browser application id;
		// those are offered to LinkifyWithMangoApps first, and only if it does not handle them
		// does the normal activity launch run.
		if (TextUtils.equals(intent.getAction(),
				Intent.ACTION_VIEW)) {
			String packageName = intent
					.getStringExtra("com.android.browser.application_id");
			if (TextUtils.equals(getApplicationContext().getPackageName(),
					packageName)) {
				LinkifyWithMangoApps helper = new LinkifyWithMangoApps(
						_instance.get(), intent);
				started = helper.handleLinkifyText();
			}
		}

		if (started == false) {
			super.startActivity(intent);
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// When hosted inside ProjectDetailsView, the request is routed through the parent so its
		// onActivityResult receives the result; calling super here would deliver the result to the
		// embedded child instead.
		if(getParent() != null && getParent() instanceof ProjectDetailsView) {
			getParent().startActivityForResult(intent, requestCode);
		} else {
			super.startActivityForResult(intent, requestCode);
		}
	}

	@Override
	public void typingTimedOut(String convId_) {
		// Both arguments carry the same -175 marker, which the handler uses to recognise a typing
		// timeout; keep them matched to the handler's check.
		Message msg = mHandler.obtainMessage(2, -175, -175);
		mHandler.sendMessage(msg);
	}

	void releasePlayingPlayers() {
		if (messageList != null) {
			List<ToroPlayer> players = messageList.filterBy(Container.Filter.PLAYING);
			// Only players in the PLAYING state are released; paused ones keep their resources.
			for (ToroPlayer player : players) { player.release(); }
		}
		}

	public void unRegisterIMsettingsChange(){
		Cache.imSettingNotifier = null;
		}

	protected void updateFooterBar() {
		// Delete mode swaps the compose bar for the delete bar and locks the side drawer (touch
		// mode 0) so swipes do not open it during selection.
		if (isDelete) {
			if (menuDrawer != null)
				menuDrawer.setTouchMode(0);
			findViewById(R.id.delete_message_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.text_compose_layout).setVisibility(View.GONE);
			findViewById(R.id.delete_message_layout).setOnClickListener(_instance.get());
			findViewById(R.id.gallery_container).setVisibility(View.GONE);
			findViewById(R.id.typing_text_view_layout).setVisibility(View.GONE);
			if (menuDrawer != null)
				menuDrawer.setTouchMode(0);
		} else {
			ViewGroup deleteLayout = findViewById(R.id.delete_message_layout);
			// The delete bar's click listener is cleared only when leaving a visible delete bar,
			// so it does not hold the activity while hidden.
			if (deleteLayout != null && deleteLayout.getVisibility() == View.VISIBLE) {
				findViewById(R.id.delete_message_layout).setVisibility(View.GONE);
				findViewById(R.id.text_compose_layout).setVisibility(View.VISIBLE);
				deleteLayout.setOnClickListener(null);
			}
			if (findViewById(R.id.text_compose_layout) != null) {
				findViewById(R.id.text_compose_layout).setVisibility(View.VISIBLE);
			}
			// Touch mode 1 re-enables drawer swipes once delete mode ends.
			if (menuDrawer != null)
				menuDrawer.setTouchMode(1);
		}
	}

	protected void updateFooterBarForForward() {

	}

	@Override
	public void settingChange(HashMap hashMap) {
		MConversation conversation = null;
		if(hashMap !=null){
			if(hashMap.containsKey("data")) {
				EngageMMessage message = (EngageMMessage) hashMap.get("data");
				if (message != null && message.conv != null) {
					conversation = message.conv;
					// Reference comparison: the pushed settings apply only when the message's
					// conversation is the very object this screen holds, not an equal copy.
					if (conversation == conv) {
						// Only a conversation that is not yet admin-restricted is switched to
						// ONLY_ADMIN, so a repeated push for an already restricted conversation
						// sends no second notice or conversations request.
						if (!(conv.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN)
								|| conv.imPermission.
								equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR))) {
							message.conv.imPermission = Constants.ONLY_ADMIN;
							Message msg = mHandler.obtainMessage(2, -3, -3,
									"CONV_004");
							mHandler.sendMessage(msg);
							RequestUtility.sendOCGetConversationsRequest(_instance.get(), 0, _instance.get(),
									"0", getIHttpTransactionListener());
						}
						// Returns for the current conversation whether or not it changed, so the
						// "not allowed to share" notice below is shown only for other
						// conversations.
						return;
					}

				}
			}

			if (conversation != null){
				Message msg = mHandler.obtainMessage(-1, -162, 1,
						getString(R.string.str_not_allow_to_share, conversation.name));
				mHandler.sendMessage(msg);
			}
		}
	}
		}
