package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.communication.ThreadTask;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.WaveFormView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

/**
 * Adapter for the chat message list. It also listens for attachment downloads and uploads so that
 * rows can be redrawn as their transfer state changes.
 */
public class MessageListRecyclerView  extends RecyclerView.Adapter<RecyclerView.ViewHolder>
implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier {
	protected static final String TAG = MessageListRecyclerView.class.getSimpleName();
	/**
	 * View type codes. The values 15 to 18 are the same numbers that
	 * notifyListItemChangedForPlayer compares against bubbleUIFileType, so changing an audio or
	 * video value here breaks that match.
	 */
	private static final int INTEGRATION_TYPE = 4;
	private static final int SYSTEM_TYPE  = 5;

	private static final int CHAT_LEFT_TYPE = 6;
	private static final int CHAT_RIGHT_TYPE = 7;
	private static final int ACK_TYPE = 8;
	private static final int IMG_RIGHT_TYPE = 9;
	private static final int IMG_LEFT_TYPE = 10;
	private static final int GIF_LEFT_TYPE = 11;
	private static final int GIF_RIGHT_TYPE = 12;
	private static final int FILE_LEFT_TYPE = 13;
	private static final int FILE_RIGHT_TYPE = 14;
	private static final int AUDIO_LEFT_TYPE = 15;
	private static final int AUDIO_RIGHT_TYPE = 16;
	private static final int VIDEO_LEFT_TYPE = 17;
	private static final int VIDEO_RIGHT_TYPE = 18;
	private static final int HEADER_TYPE = 19;
	private static final int TEXT_LEFT_TYPE = 20;
	private static final int TEXT_RIGHT_TYPE = 21;

	private RecyclerView.ViewHolder currentHolder;
	MessageListAdapter.VideoFormat actionListener;
	private boolean autoPlay = false;
	private LayoutInflater inflater;
	protected Context context;

	protected MConversation chat;
	protected Activity activity;
	protected ICacheModifiedListener cacheListener;
	private MediaPlayer mediaPlayer;

	/**
	 * Handles a tap on an attachment view whose tag is an EngageMMessage. Taps on any other view
	 * type or tag are ignored.
	 */
	protected void handleDownloadFlow(View v)
	{
		if(v instanceof ImageView || v instanceof LinearLayout || v instanceof WaveFormView)
		{
			if(v.getTag() != null && v.getTag() instanceof EngageMMessage)
			{
				// Saves the first visible position in the activity before anything is opened, so
				// the list can return to the same place afterwards.
				if(recyclerView != null) {
					layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
					int positionToGo = layoutManager.findFirstVisibleItemPosition();
					((MAComposeScreen)activity).index = positionToGo;
				}

				EngageMMessage engageMessage = (EngageMMessage)v.getTag();
				if(Utility.isBoxStorageEnabled(this.context))
				{
					if(null != engageMessage.mfile)
					{
						Intent intent = new Intent(this.context, MAWebView.class);
						StringBuilder url = new StringBuilder("https://").append(Engage.domain).append(".").append(Engage.url).append("/mobile/files/box_viewer?file_id=");
						intent.putExtra("url", url.append(((MModel) engageMessage.mfile).id).toString());
						intent.putExtra("title", engageMessage.mfile.name);
						if(BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
							BaseActivity.baseIntsance.get().isActivityPerformed = true;
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
					else {
						//show missing data message
						MAToast.makeText(context,context.getResources().getString(R.string.EXP_MALFORMED_URL),1);
					}
				}
				else
				{
					/*
					 * Streamable (video) message: toggle its play state.
					 * */
					if(Utility.canStream(engageMessage.mfile))
					{
						// A play state of 1 is treated as playing. A tap switches it to 2, or back
						// to 0 or 1 depending on autoPlay.
						boolean isPlaying = engageMessage.isPlaying == 1 ? true : false;
						if(engageMessage.mfile.docPreviewUrl == null || engageMessage.mfile.docPreviewUrl.length() == 0)
						{
							// An empty preview URL means the video cannot be played yet. In that
							// case only the conversion notice flag is set.
							engageMessage.isVideoConversionShow = true;
						}
						else 
						{
						    actionListener = MessageListAdapter.VideoFormat.M3U8;
							if(autoPlay){
								// Other rows' play flags are cleared before this row's flag is
								// set, so at most one row is marked as playing.
								resetVideoAudioFlag();
							}else{
								resetAllAudioFlag();
							}

							if(isPlaying)
							{
								engageMessage.isPlaying = 2;
							}
							else
							{
								if(autoPlay){
									engageMessage.isPlaying = 0;
								}else{
									engageMessage.isPlaying = 1;
								}
							}

						}
					}
					else
					{
						String fileId = ((MModel) engageMessage.mfile).id;
						// Prefers the shared cached file entry. If none exists, the message's own
						// file is stored in the cache under its id, so later lookups return the
						// same object.
						MFile file = (MFile) DocsCache.masterDocsList.get(fileId);
						if(file == null)
						{
							file = engageMessage.mfile;
							DocsCache.masterDocsList.put(file.id, file);
						}

						// contentType must be non-null here, because startsWith is called on it
						// before the null check used in the audio branch.
						if((file.contentType).startsWith("image"))
						{
							// The image opens locally only when there is a view path and the file
							// is marked downloaded. Otherwise it is queued for download.
							if(file.localStorageViewPath != null && file.localStorageViewPath.length() > 0 && file.isDownloaded)
							{
								if(BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
									BaseActivity.baseIntsance.get().isActivityPerformed = true;
								if (PermissionUtil.checkStoragePermission(context)) {
									String fileLocalPath = file.localStorageViewPath;
									String fileExtension = FileUtility.getExtentionOfFile(file.name);
									FileUtility.openAttachmentWithFileFormat(fileLocalPath,fileExtension,this.context,0,null,file.contentType);
								} else
									PermissionUtil.askStorageStatePermission((BaseActivity) context);
							}
							else
							{
								if(BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
									BaseActivity.baseIntsance.get().isActivityPerformed = true;
								if(PermissionUtil.checkStoragePermission(context)){
									DownloadTransaction transaction = getDownloadFileTransaction(engageMessage, null, false);
									TransactionQManager.getInstance().addDownloadAttToQueue(transaction, chat);
								}else {
									PermissionUtil.askStorageStatePermission((BaseActivity) context);
								}

							}
							// The image, file and undownloaded-audio branches return early and
							// skip the list refresh at the end. Their rows are updated later
							// through the download callbacks.
							return;
						}

						else if(file.contentType != null && file.contentType.contains("audio")) {
							if(file.localStorageDownloadedPath == null || file.localStorageDownloadedPath.isEmpty()){
								if(BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
									BaseActivity.baseIntsance.get().isActivityPerformed = true;

								if (PermissionUtil.checkStoragePermission(context)) {
									DownloadTransaction transaction = getDownloadFileTransaction(engageMessage, null,false);
									TransactionQManager.getInstance().addDownloadAttToQueue(transaction, chat);
								} else
									PermissionUtil.askStorageStatePermission((BaseActivity) context);

								return;
							}
							else{
								int vpos = 0;
								// For audio the states are 1 for playing and 2 for paused. Any
								// other value is handled like 2.
								int isPlaying = engageMessage.isPlaying;
								if(isPlaying == 1){
									if(mediaPlayer != null) {
										// The current playback position is stored in playtime
										// before the player stops, so playback can resume from the
										// same point.
										vpos = mediaPlayer.getCurrentPosition();
									}

									if(autoPlay){
										resetVideoAudioFlag();
									}else{
										resetAllAudioFlag();
									}
									engageMessage.isPlaying = 2;
									engageMessage.playtime = vpos;
									stopAudioPlay(true);
								}
								else{
									if(isPlaying == 2){
										if(autoPlay){
											resetVideoAudioFlag();
										}else{
											resetAllAudioFlag();
										}
										if(!autoPlay) {
											resetAllAudioFlag();
										}else{
											resetVideoAudioFlag();
										}
									}
									else{
										if(!autoPlay){
											resetAllAudioFlag();
										}else{
											resetVideoAudioFlag();
										}
									}
									engageMessage.isPlaying = 1;
								}
							}
						}
						else
						{
							if(BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
								BaseActivity.baseIntsance.get().isActivityPerformed = true;
							if (PermissionUtil.checkStoragePermission(context)) {
								DownloadTransaction transaction = getDownloadFileTransaction(engageMessage, null, false);
								TransactionQManager.getInstance().addDownloadAttToQueue(transaction, chat);
							}
							else {
								PermissionUtil.askStorageStatePermission((BaseActivity) context);
							}
							return;
						}
					}
					// Reached only for video toggles and played or paused local audio. These
					// change flags only, so the rows are redrawn here.
					refreshListSafely();
				}
			}
		}
	}

	/**
	 * Removes the tagged message from the transfer queue. Views without a message tag are ignored.
	 */
	protected void handleUploadCancelFlow(View v)
	{
		if(v.getTag() != null && v.getTag() instanceof EngageMMessage)
		{
			EngageMMessage engageMessage = (EngageMMessage)v.getTag();
			TransactionQManager.getInstance().removeMessage(engageMessage);
		}
	}

	EmptyRecyclerView recyclerView;

	/**
	 * Redraws the row that holds this exact message object. Rows are matched by reference, not by
	 * id, and only the visible range is searched.
	 */
	public void notifyListItemChanged(EngageMMessage engageMessage) {

		Log.d("MessageListRecyclerView", "notifyListItemChanged:BEGIN");
		int pos = -1;

		layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
		int lastVisibleItemPostion = layoutManager.findLastVisibleItemPosition();
		// The search starts at the first completely visible row. A row that is only partly visible
		// at the top is therefore not matched and falls back to a full refresh.
		int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();

		for(int i=firstVisibleItemPosition; i<=lastVisibleItemPostion; i++){
			RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
			boolean needChange = false;
			if(holder!=null){
				EngageMMessage data = (EngageMMessage) holder.itemView.getTag();
				if(data==engageMessage){
					needChange =true;

				}
			}
			// If several visible rows match, the last one found wins.
			if(needChange){
				pos = i;
			}
		}

		if(pos!=-1){
			final int p = pos;
			Log.d("MessageListRecyclerView", "Pos is===>" + pos);
			// The change is posted rather than applied directly. It is skipped if a layout pass is
			// running when the post runs, because notifying during layout is rejected by
			// RecyclerView.
			recyclerView.post(new Runnable() {
				@Override
				public void run() {
					if(!recyclerView.isComputingLayout()){
						notifyItemChanged(p);
					}

				}
			});
		}
		else{
			// If the message is not on screen, the whole list is refreshed instead.
			refreshListSafely();
		}
		Log.d("MessageListRecyclerView", "notifyListItemChanged:END");
	}

	/**
	 * Stops playback for visible rows. Audio rows count only while their state is 1. Video rows
	 * always count and are forced to state 2.
	 */
	public void notifyListItemChangedForPlayer() {

		Log.d("MessageListRecyclerView", "notifyListItemChanged:BEGIN");
		int pos = -1;

		layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
		int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

		for(int i=firstVisibleItemPosition; i<=lastVisibleItemPosition; i++){
			RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
			boolean needChange = false;
			if(holder!=null){
				EngageMMessage data = (EngageMMessage) holder.itemView.getTag();
				if(data!=null && data.isPlaying == 1 && (data.bubbleUIFileType == 16 || data.bubbleUIFileType == 15)){
					needChange =true;

				}

				if(data!=null && (data.bubbleUIFileType == 18 || data.bubbleUIFileType == 17)){
					data.isPlaying = 2;
					needChange =true;
				}
				if(needChange){
					pos = i;
				}

				// Runs for every visible holder once a playing item was found
				if(pos!=-1){
					final int p = pos;
					Log.d("MessageListRecyclerView", "Pos is===>" + pos);
					// Once a match has been found, this block runs again for every later visible
					// row. Each run stops audio, releases the player and posts another change for
					// the last matched position.
					stopAudioPlay(false);
					releasePlayer();
					recyclerView.post(new Runnable() {
						@Override
						public void run() {
							if(!recyclerView.isComputingLayout()){
								notifyItemChanged(p);
							}
						}
					});
				}
			}
		}
		Log.d("MessageListRecyclerView", "notifyListItemChanged:END");
	}
	private boolean autoPlayEnabled;
	public class ChatHeaderItemHolder extends RecyclerView.ViewHolder
	{
		View rootView;
		TextView messageText;
		public ChatHeaderItemHolder(View v)
		{
			super(v);
			rootView = v;
			messageText = v.findViewById(R.ViewIds.old_chat_message_id);
			com.ms.engage.utils.MAThemeUtil.INSTANCE.setTextViewThemeColor(messageText);
		}
	}
	private LinearLayoutManager layoutManager;

	public class SystemItemHolder extends RecyclerView.ViewHolder
	{
		RelativeLayout infoLayout;
		TextView timeText;
		TextView systemMessageText;
		CheckBox checkBox;
		View rootView;
		public SystemItemHolder(View v)
		{
			super(v);
			infoLayout = v.findViewById(R.ViewIds.chat_system_msg_info_main);
			timeText =v.findViewById(R.ViewIds.time_txt);
			systemMessageText = v.findViewById(R.ViewIds.system_msg_txt);
			checkBox = v.findViewById(R.ViewIds.system_check);
			com.ms.engage.utils.MAThemeUtil.INSTANCE.setCheckBoxColor(checkBox);
			rootView = v;
		}
	}


	/**
	 * Maps each view type to its layout and holder. Any unlisted type returns null.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if(viewType == SYSTEM_TYPE)
		{
			View v = inflater.inflate(R.layout.chat_system_message_layout, parent, false);
			SystemItemHolder holder = new SystemItemHolder(v);
			return holder;
		}
		else if(viewType == INTEGRATION_TYPE){
			View v = inflater.inflate(R.layout.chat_bubble_integration_layout, parent, false);
			IntegrationItemHolder holder = new IntegrationItemHolder(v);
			return holder;
		}
		else if(viewType == CHAT_RIGHT_TYPE)
		{
			View v = inflater.inflate(R.layout.right_chat_layout, parent, false);
			RightChatItemHolder holder = new RightChatItemHolder(v);
			return holder;
		}
		else if(viewType == CHAT_LEFT_TYPE)
		{
			View v = inflater.inflate(R.layout.left_chat_layout, parent, false);
			LeftChatItemHolder holder = new LeftChatItemHolder(v);
			return holder;
		}
		else if(viewType == ACK_TYPE)
		{
			View v = inflater.inflate(R.layout.ack_msg_bubble_layout, parent, false);
			AckChatItemHolder holder = new AckChatItemHolder(v);
			return holder;
		}
		else if(viewType == IMG_RIGHT_TYPE)
		{
			View v = inflater.inflate(R.layout.right_image_layout, parent, false);
			RightImageChatItemHolder holder = new RightImageChatItemHolder(v);
			return holder;
		}
		else if(viewType == IMG_LEFT_TYPE)
		{
			View v = inflater.inflate(R.layout.left_image_layout, parent, false);
			LeftImageChatItemHolder holder = new LeftImageChatItemHolder(v);
			return holder;
		}
		else if(viewType == GIF_LEFT_TYPE)
		{
			View v = inflater.inflate(R.layout.left_gif_layout, parent, false);
			LeftGifChatItemHolder holder = new LeftGifChatItemHolder(v);
			return holder;
		}
		else if(viewType == GIF_RIGHT_TYPE)
		{
			View v = inflater.inflate(R.layout.right_gif_layout, parent, false);
			RightGifChatItemHolder holder = new RightGifChatItemHolder(v);
			return holder;
		}
		else if(viewType == FILE_RIGHT_TYPE)
		{
			View v = inflater.inflate(R.layout.right_file_layout, parent, false);
			RightFileChatItemHolder holder = new RightFileChatItemHolder(v);
			return holder;
		}
		else if(viewType == FILE_LEFT_TYPE)
		{
			View v = inflater.inflate(R.layout.left_file_layout, parent, false);
			LeftFileChatItemHolder holder = new LeftFileChatItemHolder(v);
			return holder;
		}
		else if(viewType == AUDIO_RIGHT_TYPE)
		{
			View v = inflater.inflate(R.layout.right_audio_layout, parent, false);
			RightAudioChatItemHolder holder = new RightAudioChatItemHolder(v);
			return holder;
		}
		else if(viewType == AUDIO_LEFT_TYPE)
		{
			View v = inflater.inflate(R.layout.left_audio_layout, parent, false);
			LeftAudioChatItemHolder holder = new LeftAudioChatItemHolder(v);
			return holder;
		}
		else if(viewType == VIDEO_RIGHT_TYPE)
		{
			View v = inflater.inflate(R.layout.right_video_layout, parent, false);
			RightVideoChatItemHolder holder = new RightVideoChatItemHolder(v);
			return holder;
		}
		else if(viewType == VIDEO_LEFT_TYPE)
		{
			View v = inflater.inflate(R.layout.left_video_layout, parent, false);
			LeftVideoChatItemHolder holder = new LeftVideoChatItemHolder(v);
			return holder;
		}
		else if(viewType == HEADER_TYPE)
		{
			View v = inflater.inflate(R.layout.load_earlier_message_layout, parent, false);
			ChatHeaderItemHolder holder = new ChatHeaderItemHolder(v);
			return holder;
		}
		else if(viewType == TEXT_LEFT_TYPE)
		{
			View v = inflater.inflate(R.layout.left_avc_layout, parent, false);
			LeftTextChatItemHolder holder = new LeftTextChatItemHolder(v);
			return holder;
		}
		else if(viewType == TEXT_RIGHT_TYPE)
		{
			View v = inflater.inflate(R.layout.right_avc_layout, parent, false);
			RightReplayItemHolder holder = new RightReplayItemHolder(v);
			return holder;
		}


		return null;
	}

	@Override
	public void onDownloadStarted(Object task, Object status) {
		Log.d(TAG, "onDownloadStarted() BEGIN");
		ThreadTask threadModel = ((ThreadTask) task);
		Object[] extraInfo = (Object[])threadModel.threadModel.getTransaction().extraInfo;
		EngageMMessage engageMessage = (EngageMMessage) extraInfo[0];
		// Download status 1 marks the file as in progress. The task is kept on the message so the
		// transfer can be cancelled from the row.
		engageMessage.mfile.fileDownloadStatus = 1;
		engageMessage.viewId = (Integer)status;
		engageMessage.task = (ThreadTask) task;
		this.handleCancelUI();
		Log.d(TAG, "onDownloadStarted() END");
	}

	@Override
	public void onFileOpened() {

	}

	@Override
	public void onUploadFileHandled(Object tempMsg, Object status) {
		EngageMMessage engageMessage = (EngageMMessage)tempMsg;
		Log.d(TAG, "onUploadFileHandled() engageMessage: " + engageMessage);
		String statusString = (String)status;
		if(engageMessage != null)
		{
			if(statusString.equals("2"))
			{
				Log.d(TAG, "onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as success ");
				// A file already marked as failed (3) keeps that status on a later success report.
				// Only its ack status is set, and no message is sent.
				if(engageMessage.mfile.fileUploadStatus==3)
				{
					engageMessage.ackStatus = 1;
					engageMessage.mfile.fileUploadStatus = 3;

				}
				else
				{
					engageMessage.mfile.fileUploadStatus = 2;
					engageMessage.dateTime = System.currentTimeMillis();

					MAComposeScreen ma = ((MAComposeScreen)activity);
					ma.sendFBEventForUploadFileSuccess();

					boolean saveMessage  = false;
					String ackTypeStr = "";
					// Ack types 1, 3 and 5 map to the codes "T", "D" and "R" and mark the message
					// to be saved. Any non-zero ack type counts as already acked by the sender.
					if (engageMessage.messageAckType == 1){
						saveMessage = true;
						ackTypeStr = "T";
					} else if (engageMessage.messageAckType == 3){
						saveMessage = true;
						ackTypeStr = "D";
					}else if(engageMessage.messageAckType==5){
						ackTypeStr = "R";
						saveMessage = true;
					}

					if(engageMessage.messageAckType != 0){
						engageMessage.haveIAcked = true;
					}

					String dType = "false";
					// The chat message is sent only when the message has a non-empty body.
					if(engageMessage.data!=null&&engageMessage.data.length>0){
						if(saveMessage)
							dType = "true";

						// The positions are fixed: session, conversation id, felix id, message
						// type, message id, sender name, body, save flag, ack code and file id.
						String[] params = new String[10];
						params[0] = Engage.sessionId;
						params[1] = engageMessage.conv.id;
						params[2] = Engage.felixId;
						String msgType = "chat";
						// The message type is "groupchat" unless the conversation is known and is
						// not a group.
						if(engageMessage.conv!=null&&!engageMessage.conv.isGroup)
							msgType ="chat";
						else
							msgType = "groupchat";
						params[3] = msgType;

						params[4] =engageMessage.id;

						params[5] = Engage.myFullName;
						params[6] = new String(engageMessage.data);
						params[7] = dType;
						params[8] = ackTypeStr;
						params[9] = ((MModel) engageMessage.mfile).id;
						com.ms.engage.utils.Utility.sendChatMessage(params, engageMessage,cacheListener);
					}
					// While the app is in the background, messages of type 16 are also written to
					// the database.
					if (Utility.isAppInBG(context)) {
						if(engageMessage.type == 16) {
	                    	Utility.addMessageToDB(engageMessage,chat.id,context);
	                    }
					}

					if(engageMessage.conv!=null){
						if(engageMessage.conv.isGroup){
							AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_success", "attachment_upload_success");
						}
						else{
							AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_success", "attachment_upload_success");
						}
					}

					notifyListItemChanged(engageMessage);
				}

			}
			else
			{
				// Status strings other than "0" or "3" leave the upload status unchanged, but the
				// failure analytics event is still sent and the ack status is still set.
				if(statusString.equals("0"))
				{
					Log.d(TAG, "onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as fail ");
					engageMessage.mfile.fileUploadStatus = 3;
				}
				else if(statusString.equals("3"))
				{
					Log.d(TAG, "onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as cancel ");
					engageMessage.mfile.fileUploadStatus = 4;
				}
				if(engageMessage.conv!=null){
					if(engageMessage.conv.isGroup){
						AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_failure", "attachment_upload_failure");
					}
					else{
						AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_failure", "attachment_upload_failure");
					}
				}
				engageMessage.ackStatus = 1;
				this.handleCancelUI();		
			}

		}
	}
}
