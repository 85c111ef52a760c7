package com.ms.engage.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAMessagesTable;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.WaveFormView;
import com.ms.engage.widget.exoplyer2.EventLogger;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;

public class MessageListAdapter extends BaseAdapter implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier, Player.EventListener, IHttpListener {

	protected static final String TAG = MessageListAdapter.class.getSimpleName();
	String ackMode = "";
	protected Vector<MMessage> messageList = new Vector<>(1, 100);
	ArrayList<EngageMMessage> selectedMessages;
	boolean selectionMode = false;
	MediaPlayer audioPlayer;
	EngageMMessage playingMessage;
	int messagePosition;
	ImageView audioPlayButton;
	CustomImageView attachmentPreview;
	private WaveFormView waveFormView;
	protected MConversation chat;
	protected Context context;
	protected ICacheModifiedListener cacheListener;
	protected Activity activity;
	ListView listView;
	protected Handler handler;
	private LayoutTransition layoutTransition;
	private boolean animatingDelete;
	private int audioPlayingPosition;
	public View currentView;

	public static int timerCounter = 0;

	public void updateSettings() {
		ackMode = chat.isGroup ? Engage.teamChatSettings :Engage.privateChatSettings;
	}

	public void setIsDeleted(boolean flag) {
		this.selectionMode = flag;
	}

	public void setData(MConversation chat) {
		// Audio flags and the player are reset against the old list before it is replaced.
		// Otherwise a message left marked as playing would stay stuck.
		resetAllAudioFlag();
		releasePlayer();
		// The adapter keeps its own copy of chat.convers, so later changes to the conversation
		// show up only after setData or an explicit update.
		this.chat = null;
		this.chat = chat;

		if (messageList == null)
			messageList = new Vector<MMessage>();

		messageList.clear();
		messageList.addAll(chat.convers);

		notifyDataSetChanged();
	}

	protected String sdcard_docs_downloaded_path;
	@Override
	public void onFileHandled(Object obj, String statusCode) {
		Log.d(TAG,"onFileHandled()  BEGIN");
		// objArray[0] is always the message. objArray[1] is an optional soft reference to the
		// preview view, which may already be cleared.
		Object[] objArray = (Object[]) obj;
		final EngageMMessage engageMessage = (EngageMMessage) objArray[0];
		Log.d(TAG,"onFileHandled() engageMessage: " + engageMessage);
		try
		{
			if (statusCode != null) {
				// Download status codes: 2 success, 1, 3 or 1003 failure, 4 cancel, 5 opened. A
				// non-numeric code skips the status update, but the list is still refreshed below.
				int errorCode = Integer.parseInt(statusCode);
				if (errorCode == 2){
					Log.d(TAG,"onFileHandled()  set engageMessage.mfile.fileDownloadStatus as success ");
					engageMessage.mfile.fileDownloadStatus = 2;
					if(objArray[1] != null)
					{
						SoftReference<CustomImageView> imgRef = (SoftReference<CustomImageView>) objArray[1];
						if(imgRef != null && imgRef.get() != null)
						{
							CustomImageView attachPreview = imgRef.get();
							MFile file = engageMessage.mfile;
							if(file != null){
								attachPreview.setImageDrawable(file.previewImage);
							}
							attachPreview.setTag(engageMessage);
						}
					}
					
					if(engageMessage.conv != null)
					{
						if (engageMessage.conv.isGroup) 
							AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_success", "attachment_download_success");
						else 
							AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_success", "attachment_download_success");
					}

				}

				if (errorCode == 3 || errorCode == 1 || errorCode == 1003) {
					Log.d(TAG,"onFileHandled()  set engageMessage.mfile.fileDownloadStatus as failure ");
					engageMessage.mfile.fileDownloadStatus = 3;
					
					if(engageMessage.conv != null)
					{
						if (engageMessage.conv.isGroup) 
							AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_failure", "attachment_download_failure");
						else 
							AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_failure", "attachment_download_failure");
					}
					
					// Only 1003 and 3 post a user-visible error through the handler. A plain
					// failure (1) only marks the status.
					if(statusCode.equals("1003"))
					{
						Message msg = this.handler.obtainMessage(-1, -162, 0, context.getString(R.string.EXP_MALFORMED_URL));
						this.handler.sendMessage(msg);
					}
					else if(statusCode.equalsIgnoreCase("3"))
					{
						Message msg = this.handler.obtainMessage(-1, -162, 0, context.getString(R.string.str_ssl_exception));
						this.handler.sendMessage(msg);
					}
				}

				if (errorCode == 4) {
					Log.d(TAG,"onFileHandled()  set engageMessage.mfile.fileDownloadStatus as cancel");
					engageMessage.mfile.fileDownloadStatus = 4;
				}

				if (errorCode == 5) {
					Log.d(TAG,"onFileHandled()  set engageMessage.mfile.fileDownloadStatus as fileOpened");
					engageMessage.mfile.fileDownloadStatus = 5;
					
				}
			}
		}
		catch(NumberFormatException e)
		{
			e.printStackTrace();
		}
		// The refresh is sent on every callback, including an unparsable or null status.
		sendRefreshMessage();
	}

	@Override
	public void onUploadFileHandled(Object obj, Object result) {
		EngageMMessage engageMsg = (EngageMMessage) obj;
		Log.d(TAG,"onUploadFileHandled() engageMessage: " + engageMsg);
		String statusCode = (String) result;
		if(engageMsg != null)
		{
			if (statusCode.equals("2"))
			{
				Log.d(TAG,"onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as success ");
				// A success reported for an upload already marked failed (3) keeps the failed
				// state and only sets ackStatus. The message is not sent.
				if(engageMsg.mfile.fileUploadStatus == 3)
				{
					engageMsg.ackStatus = 1;
					engageMsg.mfile.fileUploadStatus = 3;
				}
				else 
				{
					engageMsg.mfile.fileUploadStatus = 2;
					// The timestamp is reset to the moment the upload finished, so the message
					// sorts as sent now.
					engageMsg.dateTime = System.currentTimeMillis();
					
					// To update the attachment upload status of FB as Successful
					((MAComposeScreen)activity).sendFBEventForUploadFileSuccess();

					int ack_type = engageMsg.messageAckType;
					String flag = "";
					boolean setAckMode = false;

					// Ack types map to wire flags: 1 is "T", 3 is "D", 5 is "R". Any other nonzero
					// type still marks the message as acked but sends no ack mode.
					if (ack_type == 1) {
						flag = "T";
						setAckMode = true;
					} else if (ack_type == 3) {
						flag = "D";
						setAckMode = true;
					} else if (ack_type == 5) {
						flag = "R";
						setAckMode = true;
					}

					if (ack_type != 0) {
						engageMsg.haveIAcked = true;
					}

					if (engageMsg.data != null && engageMsg.data.length > 0) {
						
						// Positional parameters for the chat send. Their order must match what
						// Utility.sendChatMessage reads.
						String[] msgParams = new String[10];
						msgParams[0] = Engage.sessionId;
						msgParams[1] = engageMsg.conv.id;
						msgParams[2] = Engage.felixId;
						msgParams[3] = engageMsg.conv != null && !engageMsg.conv.isGroup? "chat" : "groupchat";
						msgParams[4] = engageMsg.id;
						msgParams[5] = Engage.myFullName;
						msgParams[6] = new String(engageMsg.data);
						msgParams[7] = setAckMode ? "true" : "false";
						msgParams[8] = flag;
						msgParams[9] = ((MModel) engageMsg.mfile).id;
						Utility.sendChatMessage(msgParams, engageMsg , cacheListener);
					}
					
					// While the app is in the background, type-16 messages are also written to the
					// local database.
					if (Utility.isAppInBG(context)) {
						if (engageMsg.type == 16) 
							Utility.addMessageToDB(engageMsg, chat.id,context);
					}


					if(engageMsg.conv != null)
					{
						if (engageMsg.conv.isGroup) 
							AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_success", "attachment_upload_success");
						else 
							AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_success", "attachment_upload_success");
					}
					
					
					notifyDataSetChanged();
				}
			}

			else
			{
				// Upload codes other than "2": "0" means failed (3) and "3" means cancelled (4).
				// Any other code leaves the status unchanged but still records ackStatus 1 and
				// refreshes.
				if (statusCode.equals("0"))
				{
					Log.d(TAG,"onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as fail ");
					engageMsg.mfile.fileUploadStatus = 3;
				}
				else if (statusCode.equals("3")){
					Log.d(TAG,"onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as cancel ");
					engageMsg.mfile.fileUploadStatus = 4;
				}
				
				
				if(engageMsg.conv != null)
				{
					if (engageMsg.conv.isGroup) 
						AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_failure", "attachment_upload_failure");
					else 
						AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_failure", "attachment_upload_failure");
				}
				engageMsg.ackStatus = 1;
				sendRefreshMessage();
			}
		}
	}

	@Override
	public void onFileOpened() {
	}


	Timer progressTimer;
	private SoftReference<CustomImageView> imageViewRef;
	private static SimpleExoPlayer exoPlayer;
	private DefaultTrackSelector trackSelector;
	private EventLogger eventLogger;
	EngageMMessage videoMessage;

	

	@Override
	public void onLoadingChanged(boolean isLoading) {
	
	}

	@Override
	public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
	
	}

	@Override
	public void onRepeatModeChanged(int repeatMode) {

	}

	@Override
	public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

	}


	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		// When playback ends, the player is released, the playing message is cleared, and the rows
		// are rebound. On READY, only the loading spinner of the current view is hidden.
		if(playbackState==Player.STATE_ENDED) {
			Log.d("player status change",""+playbackState);
			releasePlayer();
			notifyDataSetChanged();
		}else if(currentView != null && playbackState==Player.STATE_READY)
		{
			currentView.findViewById(R.id.progress_bar_play).setVisibility(View.GONE);
		}

	}



	/**
	 * exoPlayer is static, so one video plays at a time across all adapter instances. Releasing
	 * here also stops playback started by another instance.
	 */
	public void releasePlayer() {
		if (exoPlayer != null) {
			exoPlayer.release();
			exoPlayer = null;
			trackSelector = null;
			eventLogger = null;
		}
if(videoMessage != null) {
	Log.e("engage message",videoMessage.toString());
	videoMessage.isPlaying = 0;
	videoMessage = null;
}
	}



	public void redirectToWeb(EngageMMessage enggMsg) {
		Intent i = new Intent(context, MAWebView.class);
		String url = enggMsg.integrationMessage.integrationUrl;
		i.putExtra("url", url);
		i.putExtra("title",enggMsg.integrationMessage.externalUserName);
		i.putExtra("isRefresh",false);
		context.startActivity(i);
		if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get()!=null)
			BaseActivity.baseIntsance.get().isActivityPerformed = true;
	}

	protected void openGifImage(Context context, EngageMMessage message) {
		Intent gifViewerIntent = ((MAComposeScreen) activity).getGifViewerIntent(this.context);
		gifViewerIntent.putExtra("name", "");
		gifViewerIntent.putExtra("image_url", message.toString());
		gifViewerIntent.putExtra("fromChat", true);
		if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get()!=null)
			BaseActivity.baseIntsance.get().isActivityPerformed = true;
		this.context.startActivity(gifViewerIntent);
	}

	protected void resetAllAudioFlag() {
		Log.d("Reset audio flag","true");
		// The raw cast treats every list entry as an EngageMMessage. A plain MMessage in the list
		// would throw ClassCastException here.
		for (EngageMMessage msg : (Vector<EngageMMessage>) (Vector) messageList)
		{
			msg.isPlaying = 0;
			msg.playtime = 0;
		}
		releasePlayer();
	}

	public void setAckBottomMessage(View convertView, EngageMMessage message, View retView, int position) {
		
		String bodyStr=Utility.decodeTags(message.toString());
		TextView text = (TextView) retView.findViewById(R.id.txt_bottom);
		TextView body = retView.findViewById(R.id.msg_txt);
		View separator = retView.findViewById(R.id.separator);
		// Only received messages that this user has acked show the ack footer. Type 1 or 2 hides
		// the footer and widens the bubble, and type 3 shows the auto-delete notice.
		if(message.haveIAcked && message.messageAckType != 0 &&!message.sender.equals(Engage.felixId)){

			body.setMaxLines(2);

			switch (message.messageAckType) {
				case 1:
				case 2: {
					text.setVisibility(View.GONE);
					View parent = convertView.findViewById(R.id.msg_txt_layout);
					LayoutParams params = parent.getLayoutParams();
					params.width = LayoutParams.MATCH_PARENT;
					separator.setVisibility(View.GONE);
				}


				break;
				case 3:
					text.setVisibility(View.VISIBLE);
					text.setText(context.getString(R.string.auto_delete_when_recipients_read_it_txt));
					adjustBubbleWidth(convertView, message, retView);
					
					// The separator appears only when there is body text and the message is not
					// type 16, so an attachment-only bubble gets no divider.
					if (bodyStr != null && bodyStr.length() != 0 && message.type != 16)
						separator.setVisibility(View.VISIBLE);
					else
						separator.setVisibility(View.GONE);

					break;
			}
		} else if (message.messageAckType == 3) {
				text.setVisibility(View.VISIBLE);
				text.setText(context.getString(R.string.auto_delete_when_all_recipients_read_it_txt));
				adjustBubbleWidth(convertView, message, retView);
				body.setMaxLines(2);
				if (bodyStr != null && bodyStr.length() != 0 && message.type != 16)
					separator.setVisibility(View.VISIBLE);
				else
					separator.setVisibility(View.GONE);
		} else {
			text.setVisibility(View.GONE);
			body.setMaxLines(3);
			separator.setVisibility(View.GONE);
		}

	}



	public void stopAudioPlay(boolean resetFlag) {
		if(waveFormView != null) {
			waveFormView.setVisibility(View.INVISIBLE);
			waveFormView = null;
		}
		if(audioPlayButton!=null)
			audioPlayButton.setImageResource((messagePosition == R.id.right_chat_bubble) ? R.drawable.play_white : R.drawable.play_grey);
		if(attachmentPreview != null)
		{
			if (messagePosition == R.id.right_chat_bubble) {
				attachmentPreview.setImageResource(R.drawable.small_wave);
				attachmentPreview.clearColorFilter();
			} else {
				attachmentPreview.setImageResource( R.drawable.small_wave);
				attachmentPreview.setColorFilter(ContextCompat.getColor(context, R.color.wave_orange_color)) ;
			}
			attachmentPreview.setVisibility(View.VISIBLE);
			attachmentPreview = null;
		}
		if (audioPlayer != null) {
			// stop and reset are called only while playing. release runs in every case, and the
			// field is nulled so the next play makes a new player.
			if (audioPlayer.isPlaying()) {
				audioPlayer.stop();
				audioPlayer.reset();
			}
			audioPlayer.release();
			audioPlayer = null;
		}

		// A cancelled Timer cannot be reused, so a new timer is needed for the next playback.
		if(progressTimer != null){
			progressTimer.purge();
			progressTimer.cancel();
		}

		
		// When resetFlag is true, the caller keeps the message's playing flag as it is.
		if (!resetFlag && playingMessage != null)
			playingMessage.isPlaying = 0;
	}

	enum VideoFormat {
		STREAMING,
		M3U8,
		MP4,

		STATUS_LAST
	}


	private class DeleteCountDownTimer extends CountDownTimer {
		TextView timerView;
		int timerId;
		EngageMMessage message;

		View messageView;

		int position = 0;

		@Override
		public void onFinish() {
			// Runs only if this timer still owns the view. A timer whose row was rebound to
			// another message must not delete anything.
			if (timerView.getTag() != null && ((DeleteCountDownTimer) timerView.getTag()).timerId == this.timerId) {
				if (selectedMessages.contains(message)) {
					selectedMessages.remove(message);
					MessageListAdapter.notifyMessageRemoved(MessageListAdapter.this);
				}

				timerView.setTag(null);
				message.countDownTime = 0L;
				message.isDeleted = true;
				// The message is taken out of the conversation, the cache and later the messages
				// table. This keeps it from coming back on the next setData or reload.
				chat.convers.remove(message.id);
				MAConversationCache.getInstance().cleanMessageFromDB(((MModel)chat).id, ((MModel) message).id);
				int firstVisible = listView.getFirstVisiblePosition();
				int lastVisible = listView.getLastVisiblePosition();

				// Trigger animation only if the item is in the current view
				if (messageView != null && firstVisible <= position && lastVisible >= position) {
					animatingDelete = true;
					// Play animation for the removal
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade_out);
					anim.setDuration(500);


					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							audioPlayingPosition = position;
							notifyDataSetChanged();
							
							try {
								animateListChanges(listView, messageView);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}, anim.getDuration());
					messageView.startAnimation(anim);

				} else {
					animatingDelete = false;
					audioPlayingPosition = position;
					notifyDataSetChanged();
					int scrollIndex = chat.indexOf(message);
					if (scrollIndex >  -1) {
						// The index is clamped to the list size, and an unknown index (-1) falls
						// back to the top of the list.
						scrollIndex = scrollIndex > messageList.size() ? messageList.size() - 1 : scrollIndex;
					} else {
						scrollIndex = 0;
					}
					listView.setSelection(scrollIndex);
				}
				File file;
				try {
					file = FileUtility.getFile(sdcard_docs_downloaded_path, message.mfile.name);
					if (file.exists()) {
						file.delete();
					}
				}catch (Exception e){
				}

				DBManager dbManager = null;
				SQLiteDatabase db = null;
				try {
					dbManager = new DBManager(context);
					db = dbManager.getWritableDatabase();
					MAMessagesTable.deleteRecord(db, message.conv.id, message.id);
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					// The database is closed in finally, so it is released even when the delete
					// throws.
					if (db != null)
						db.close();
				}
			}
		}

		public DeleteCountDownTimer(long millisInFuture, long countDownInterval, TextView timerView, EngageMMessage engageMessage, View messageView, int position) {
			super(millisInFuture, countDownInterval);
			this.timerView = timerView;
			// Each timer takes a new id from the shared counter and tags itself on the view, so a
			// recycled row points only at its latest timer. onTick and onFinish compare ids and do
			// nothing once a newer timer has claimed the view.
			this.timerId = ++MessageListAdapter.timerCounter;
			this.timerView.setTag(this);
			this.message = engageMessage;
			this.messageView = messageView;
			this.position = position;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (timerView.getTag() != null && ((DeleteCountDownTimer) timerView.getTag()).timerId == this.timerId) {
				// For example, 125000 ms left gives 125 s, which shows as "02:05". The remaining
				// time is stored on the message so a rebound row can resume from it.
				long seconds = millisUntilFinished / 1000;
				timerView.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
				message.countDownTime = millisUntilFinished;
			}
		}

	}
}
