package com.ms.engage.ui;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.profileImageDownloader.ModelDataHolder;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.exoplyer2.StreamingView;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.ArrayList;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

/**
 * Chat list adapter that binds each message bubble, drives inline audio and video playback through
 * one ExoPlayer instance shared by every adapter (the field is static), and receives upload,
 * download, image and HTTP callbacks for the rows it shows.
 */
public class MessageListAdapter extends BaseAdapter implements IFileDownloadListener,IFileUploadListener,ImageAvailableNotifier,Player.EventListener, IHttpListener {
	protected static final String TAG = MessageListAdapter.class.getSimpleName();
	protected MConversation chat;
	protected Context context;
	protected View.OnClickListener clickListener;
	private SoftReference<CustomImageView> imageViewRef;
	private SoftReference<ImageAvailableNotifier> notifierRef;
	protected Activity activity;
	protected ICacheModifiedListener cacheListener;
	private static SimpleExoPlayer exoPlayer;
	private int playingItemPosition;
	boolean longPressed;
	boolean selectionMode=false;
	public int currentVideoPlayingPostion =0;
	Drawable attachmentPlaceholder = null;
	/**
	 * Binds one attachment bubble. The first branch covers messages whose file upload status is at
	 * least 1 and not 2, the second covers files with a non-empty id, and anything else only
	 * clears the text. Each path returns early, so steps added after the first branch never run
	 * for those messages.
	 */
	private void populateMessageView(final EngageMMessage message , View bottomView , final EngageUser user, final View rowView ,final int rowViewId, final int pos){
		setTimeText(rowView,message.dateTime);
		TextView messageText = (TextView)rowView.findViewById(R.id.msg_txt);
		ImageView acknowledgeImg = null;
		if(rowViewId== R.id.left_chat_bubble){
			setSenderName(bottomView,message);
		}else if(rowViewId == R.id.right_chat_bubble){
			acknowledgeImg = (ImageView)rowView.findViewById(R.id.acknowledge);
		}
		final CustomImageView attachmentView  = (CustomImageView)rowView.findViewById(R.id.attachment_preview);
		if(message.mfile != null){
			int fileUploadStatus = message.mfile.fileUploadStatus;
			Log.d(TAG, "message: " + message + " , message ackStatus: "+ message.ackStatus + ", fileUploadStatus: " + fileUploadStatus);
		}

		if(attachmentPlaceholder == null)
			attachmentPlaceholder = new BitmapDrawable(context.getResources(), Cache.getAttachementPlaceHolder(context));

		// Status 2 is left out on purpose, so such files fall through to the id-based branch below
		// together with statuses 0 and below. The repeated null check inside is always true here.
		if(message.mfile != null && (message.mfile.fileUploadStatus >= 1 && message.mfile.fileUploadStatus != 2)){

			if(message.mfile != null){
				if(message.mfile.contentType.startsWith("video")){
					rowView.findViewById(R.id.play_image).setVisibility(View.VISIBLE);
					rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
					rowView.findViewById(R.id.progress_bar_play).setVisibility(View.GONE);
				}else{
					rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
				}
				if(message.type == 2){
					setMessageText(message, messageText);
				}else{
					if(message.type == 16){
						messageText.setText("");
						messageText.setVisibility(View.GONE);
					}else{
						messageText.setText(Utility.decodeTags(message.mfile.name));
						messageText.setVisibility(View.VISIBLE);
					}
				}
				updateFileLayout(message, rowView);
				Drawable previewImageDrawable = null;
				
				if(message.mfile != null ){
					previewImageDrawable = message.mfile.previewImage;
					// For any bubble type other than 2, the preview is rebuilt from the document
					// path on every bind and written back to message.mfile.previewImage. Later
					// binds and other branches then read that stored drawable.
					if(message.bubbleUIFileType != 2){
						ArrayList<Bitmap> array = FileUtility.getRotatedBitamp(message.mfile.documentUrl);
						if(array != null && array.size()>0){
							Bitmap rotateBitmap = array.get(0);
							// Both bounds use chat_image_max_width, so the preview is scaled to a
							// square box whose side is that dimension in pixels.
							Bitmap tempBitmap = FileUtility.createScaledBitmap(new BitmapDrawable(context.getResources(),rotateBitmap).getBitmap(), (int)context.getResources().getDimension(R.dimen.chat_image_max_width), (int)context.getResources().getDimension(R.dimen.chat_image_max_width));
							previewImageDrawable = new BitmapDrawable(context.getResources(), tempBitmap);
							message.mfile.previewImage = previewImageDrawable;
						}
					}

				}
				
				attachmentView.setTag(message);
				if(previewImageDrawable != null){
					attachmentView.setImageDrawable(previewImageDrawable);
					attachmentView.setVisibility(View.VISIBLE);
					rowView.findViewById(R.id.file_cancel_btn).setVisibility(View.INVISIBLE);
					
					// Bubble type 2 shows the stored preview at its own size with left padding
					// instead of the image box. It hides the audio controls because this view is
					// recycled and may still carry an audio row's state.
					if(message.bubbleUIFileType == 2){
						attachmentView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
						attachmentView.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
						attachmentView.setImageDrawable(message.mfile.previewImage);
						attachmentView.setPadding(UiUtility.dpToPx(context,20),0, 10,0);
						rowView.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
						rowView.findViewById(R.id.waveView).setVisibility(View.GONE);
						attachmentView.clearColorFilter();
					}else{
						attachmentView.setPadding(0,0, 0,0);
					}

					
				}else{
					attachmentView.setPadding(0,0, 0,0);

					// Audio with no preview draws the small_wave image tinted per side. Ack type 3
					// widens it to 220dp instead of 180dp, presumably to leave room for the ack
					// countdown in that layout.
					if(message.mfile!=null && message.mfile.contentType!=null && message.mfile.contentType.contains("audio")){

						attachmentView.setImageResource(R.drawable.small_wave);
						if(rowViewId == R.id.right_chat_bubble){
							attachmentView.clearColorFilter();
						}else{
							attachmentView.setColorFilter(ContextCompat.getColor(context, R.color.wave_orange_color));
						}
						attachmentView.setVisibility(View.VISIBLE);

						if(message.messageAckType == 3) {
							rowView.findViewById(R.id.waveView).getLayoutParams().width = UiUtility.dpToPx(context,220);
							attachmentView.getLayoutParams().width = UiUtility.dpToPx(context,220);
						}else {
							rowView.findViewById(R.id.waveView).getLayoutParams().width = UiUtility.dpToPx(context,180);
							attachmentView.getLayoutParams().width = UiUtility.dpToPx(context,180);
						}
						attachmentView.getLayoutParams().height = UiUtility.dpToPx(context,60);
						// The wave view and play button stay hidden in this branch, so audio
						// cannot be played while it is still in this upload state.
						rowView.findViewById(R.id.waveView).setVisibility(View.GONE);
						rowView.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
						rowView.findViewById(R.id.file_cancel_btn).setVisibility(View.GONE);
					}

				}
				// Clear the listener a recycled row may carry. Clicks are attached again below
				// only in selection mode.
				attachmentView.setOnClickListener(null);
				
				if(message.bubbleUIFileType == 2){
					rowView.findViewById(R.id.inner_layout).setOnClickListener(null);
				}
				
				String previewURL = message.mfile.documentUrl;
				final LinearLayout downloadProgressBar = rowView.findViewById(R.id.attachment_progress);
				final LinearLayout ackLayout =rowView.findViewById(R.id.ack_layout);
				// When the caption is hidden, the ack layout gets its own margins so it does not
				// collapse against the attachment. The bottom margin is a raw 2, not converted
				// like the others.
				if (messageText.getVisibility()==View.GONE)
				{
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ackLayout.getLayoutParams();
					layoutParams.setMargins(Utility.convertPixelToDP(context,30), Utility.convertPixelToDP(context,2), Utility.convertPixelToDP(context,4), 2);
					ackLayout.setLayoutParams(layoutParams);
				}

				// For upload statuses 3, 4 and 1000, the ack state decides between the
				// acknowledged look and a progress bar. Every other status in this branch always
				// shows upload progress for non-media files.
				if(message.mfile.fileUploadStatus == 3 || message.mfile.fileUploadStatus == 1000 || message.mfile.fileUploadStatus == 4){

					if(message.ackStatus == 1 ) {
						rowView.findViewById(R.id.file_cancel_btn).setVisibility(View.INVISIBLE);
						downloadProgressBar.setVisibility(View.GONE);
						// The ackStatus is already 1 here, so this assignment changes nothing.
						message.ackStatus = 1;
						if(acknowledgeImg != null)
						{
							ackLayout.setVisibility(View.VISIBLE);
							acknowledgeImg.setVisibility(View.VISIBLE);
							rowView.findViewById(R.id.acknowledge).setTag(message);
							((View)acknowledgeImg.getParent()).setOnClickListener(clickListener);
						}
						if(message.mfile.contentType.startsWith("image") && message.mfile.fileDownloadStatus == 4){
							if(previewImageDrawable==null)
							{
								rowView.findViewById(R.id.download_attachment).setVisibility(View.VISIBLE);
							}

						}
					}else{
						if(message.mfile.contentType.startsWith("video") || message.mfile.contentType.startsWith("audio")) {
							rowView.findViewById(R.id.file_cancel_btn).setVisibility(View.GONE);
							rowView.findViewById(R.id.download_attachment).setVisibility(View.GONE);
							downloadProgressBar.setVisibility(View.GONE);
						} else {
							rowView.findViewById(R.id.file_cancel_btn).setVisibility(View.VISIBLE);
							rowView.findViewById(R.id.download_attachment).setVisibility(View.GONE);
							// The progress bar is tagged with the message's viewId so the
							// transaction manager can find the row that belongs to a task after
							// the row has been recycled.
							downloadProgressBar.setTag(message.viewId);
							TransactionQManager.getInstance().setProgressView(message, message.task, downloadProgressBar);
							downloadProgressBar.setVisibility(View.VISIBLE);
						}
					}
				}else{
					if(message.mfile.contentType.startsWith("video") || message.mfile.contentType.startsWith("audio")) {
						rowView.findViewById(R.id.file_cancel_btn).setVisibility(View.GONE);
						rowView.findViewById(R.id.download_attachment).setVisibility(View.GONE);
						downloadProgressBar.setVisibility(View.GONE);
					} else {
						rowView.findViewById(R.id.file_cancel_btn).setVisibility(View.VISIBLE);
						rowView.findViewById(R.id.download_attachment).setVisibility(View.GONE);
						downloadProgressBar.setTag(message.viewId);
						TransactionQManager.getInstance().setProgressView(message, message.task, downloadProgressBar);
						downloadProgressBar.setVisibility(View.VISIBLE);
					}
				}

				// This hides the download button in every case, so the VISIBLE set for a missing
				// image preview above never survives to the screen.
				rowView.findViewById(R.id.download_attachment).setVisibility(View.GONE);
				rowView.findViewById(R.id.file_cancel_btn).setTag(message);
				rowView.findViewById(R.id.file_cancel_btn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The cancel button is looked up again from rowView instead of using v.
						// The tag set just above carries the message to the cancel flow.
						handleUploadCancelFlow(rowView.findViewById(R.id.file_cancel_btn));
					}
				});
				// In selection mode a tap toggles the message's selection and redraws the list,
				// instead of opening the file.
				if(selectionMode)	
				{
					attachmentView.setTag(message);
					attachmentView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(selectionMode)
							{
								EngageMMessage com = (EngageMMessage)v.getTag();
								updateSeletion(com);
								notifyDataSetChanged();
							}
	
						}
					});
	
					attachmentView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View view) {
							longPressed=true;
							return false;
						}
					});
					
					// The same long-press guard is used on every tappable view in this file.
					// ACTION_DOWN resets the flag, and the ACTION_UP that ends a long press is
					// swallowed so it does not also fire a click.
					attachmentView.setOnTouchListener(new View.OnTouchListener()
					{
	
						@Override
						public boolean onTouch(View v, MotionEvent event) 
						{
							if(event.getAction()==MotionEvent.ACTION_UP && longPressed)
							{
								// consume the release that ends a long press
								longPressed=false;
								return true;
							}
							else if(event.getAction()==MotionEvent.ACTION_DOWN)
							{
								longPressed=false;
							}
							
							return v.onTouchEvent(event);
						}
					});
				
				}
				
				return;
			}
			// Only reached when mfile is null, which the enclosing condition already excludes.
			attachmentView.setOnClickListener(null);
			return;
		}

		// Received or settled files: the id must be non-empty, and a null id would throw here.
		// Type 2 shows the message text, type 16 hides the caption, and other types show the file
		// name.
		if((message.mfile != null && message.mfile.id.length()!=0))
		{		
			if(message.type == 2){
				setMessageText(message, messageText);
			}else{
				if(message.type == 16){
					messageText.setText(" ");
					messageText.setVisibility(View.GONE);
				}else{
					messageText.setText(message.mfile.name);
					messageText.setVisibility(View.VISIBLE);
				}
			}
			setRowClickListeners(messageText,rowView.findViewById(R.id.msg_txt_layout), pos);

			messageText.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					longPressed=true;
					return false;
				}
			});

			messageText.setOnTouchListener(new View.OnTouchListener()
			{
	
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					if(event.getAction()==MotionEvent.ACTION_UP && longPressed)
					{
						// consume the release that ends a long press
						longPressed=false;
						return true;
					}
					else if(event.getAction()==MotionEvent.ACTION_DOWN)
					{
						longPressed=false;
					}
					
					return v.onTouchEvent(event);
				}
			});				

			Drawable previewImageDrawable = null;
			String previewURL = "";
			if(message.mfile!=null){ 
				previewImageDrawable = message.mfile.previewImage;
				previewURL = message.mfile.documentUrl;
				
				if(message.mfile!=null && message.mfile.contentType!=null && message.mfile.contentType.startsWith("video")) {

					// A video whose preview URL is still empty shows the conversion text and
					// spinner, but only while isVideoConversionShow is set. The preview drawable
					// is dropped so video rows never take the image branch below.
					if(message.mfile.docPreviewUrl.length()==0 && message.isVideoConversionShow) {
						rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.VISIBLE);
						rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
						rowView.findViewById(R.id.progress_bar_play).setVisibility(View.VISIBLE);
					}
					else
					{
						rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
						rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
						rowView.findViewById(R.id.progress_bar_play).setVisibility(View.GONE);
					}
	        		previewImageDrawable = null;
	        	}else {
					rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
					rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
				}

				updateFileLayout(message, rowView);
			}

			if(previewImageDrawable!=null){
				attachmentView.setImageDrawable(previewImageDrawable);
				attachmentView.setVisibility(View.VISIBLE);
				// A downloaded image preview is only made clickable for status pair upload 2 /
				// download -1. Opening uses the local file only if localStorageViewPath is set and
				// isDownloaded is false.
				if(message.mfile.fileUploadStatus == 2 && message.mfile.fileDownloadStatus == -1){
					imageViewRef = new SoftReference<CustomImageView>(attachmentView); 
					if(message.mfile.contentType!= null && message.mfile.contentType.startsWith("image")) {
						attachmentView.setTag(message);
						
						attachmentView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								String LocalStorageViewPath = message.mfile.localStorageViewPath;
								if(LocalStorageViewPath!=null && LocalStorageViewPath.length() > 0 && !message.mfile.isDownloaded)
								{
									// This flag on the base activity is set before starting an
									// external viewer, so that activity can tell the navigation
									// was deliberate.
									if( BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get()!=null ){
										BaseActivity.baseIntsance.get().isActivityPerformed = true;
									}
									MFile resAttachment=message.mfile;
									FileUtility.openAttachmentWithFileFormat(resAttachment.localStorageViewPath, FileUtility.getExtentionOfFile(resAttachment.name), context,0, null, message.mfile.contentType);
									
								}
								
							}
						});
						
						if(previewURL != null && previewURL.trim().length() != 0){
							
							rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
							rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
							rowView.findViewById(R.id.progress_bar_play).setVisibility(View.GONE);
							
							try {
								// The shared docs cache is keyed by file id. If the id is missing,
								// this message's file is registered so later lookups and download
								// state go through one object.
								MFile attachment = (MFile)DocsCache.masterDocsList.get(((MModel)message.mfile).id);
								
								if(attachment == null){
									attachment = message.mfile;
									DocsCache.masterDocsList.put(attachment.id, attachment);
								}
								if(Utility.canShowImage(context) && !Utility.isBoxStorageEnabled(context)){
									// Online, a download is queued when the status is below 0 or
									// equal to 3 and no notification download is running. Offline,
									// it is queued only for files marked downloaded with a
									// negative status, so those can be loaded from local storage.
									if(Utility.isNetworkAvailable(context) && (attachment.fileDownloadStatus < 0  || attachment.fileDownloadStatus == 3) && !attachment.isFileDownloadingFromNotification){
										DownloadTransaction transaction = getDownloadFileTransaction(message, imageViewRef, true );
										TransactionQManager.getInstance().addDownloadAttToQueue(transaction, chat);
									}else if(!Utility.isNetworkAvailable(context) && attachment.fileDownloadStatus < 0 && attachment.isDownloaded && !attachment.isFileDownloadingFromNotification ){
										DownloadTransaction transaction = getDownloadFileTransaction(message, imageViewRef,true);
										TransactionQManager.getInstance().addDownloadAttToQueue(transaction, chat);
									}
								}
							} catch (Exception e2) {
								e2.printStackTrace();
								// Any failure while queuing falls back to the shared placeholder,
								// so the row is never left with a stale image from a recycled
								// view.
								attachmentView.setImageDrawable(attachmentPlaceholder);
							}
						}

					}
				}			
			}else if( message.mfile!=null ) {


				// A soft reference lets a queued download update this view without keeping a
				// recycled or destroyed row in memory.
				imageViewRef = new SoftReference<CustomImageView>(attachmentView);
				String attachmentContentType = message.mfile.contentType;
				if(attachmentContentType != null && !attachmentContentType.startsWith("image") && !attachmentContentType.startsWith("video")){
					ImageView audioPlayBtn = (ImageView)rowView.findViewById(R.id.audio_play_btn);
					if(attachmentContentType.contains("audio")) {
						attachmentView.setPadding(0,0, 0,0);
						if(message.messageAckType == 3) {
							rowView.findViewById(R.id.waveView).getLayoutParams().width = UiUtility.dpToPx(context,220);
							attachmentView.getLayoutParams().width = UiUtility.dpToPx(context,220);
						}else {
							rowView.findViewById(R.id.waveView).getLayoutParams().width = UiUtility.dpToPx(context,180);
							attachmentView.getLayoutParams().width = UiUtility.dpToPx(context,180);
						}
						attachmentView.setImageResource(R.drawable.small_wave);
						attachmentView.getLayoutParams().height = UiUtility.dpToPx(context,60);
						int ackStatus = message.ackStatus;
						// Audio that is not on the device yet is queued for download first
						if((ackStatus == 2 || ackStatus == 3) && Utility.isNetworkAvailable(context)
								&& (message.mfile.fileDownloadStatus < 0 || message.mfile.fileDownloadStatus == 3)
								&& !message.mfile.isFileDownloadingFromNotification
								&& (message.mfile.localStorageDownloadedPath == null || message.mfile.localStorageDownloadedPath.isEmpty())) {
							DownloadTransaction transaction = getDownloadFileTransaction(message, null, true);
							TransactionQManager.getInstance().addDownloadAttToQueue(transaction, chat);
							if(rowViewId == R.id.right_chat_bubble){
								attachmentView.clearColorFilter();
							}else{
								attachmentView.setColorFilter(ContextCompat.getColor(context, R.color.wave_orange_color));
							}
							attachmentView.setVisibility(View.VISIBLE);
							rowView.findViewById(R.id.waveView).setVisibility(View.GONE);
							audioPlayBtn.setVisibility(View.GONE);
						} else if(message.mfile.localStorageDownloadedPath != null && !message.mfile.localStorageDownloadedPath.isEmpty()) {
							audioPlayBtn.setVisibility(View.VISIBLE);
							// isPlaying 1 rebinds an active track: the player is released and
							// restarted for this row and the position is remembered. isPlaying 2
							// leaves the current views untouched, and any other value shows the
							// idle play state.
							if(message.isPlaying == 1) {
								attachmentView.setImageResource(0);
								attachmentView.setImageDrawable(null);
								attachmentView.setVisibility(View.GONE);
								audioPlayBtn.setImageResource(rowViewId == R.id.right_chat_bubble ? R.drawable.pause_white : R.drawable.pause_grey);
								releasePlayer();
								playAudio(rowView, message, rowViewId);
								playingItemPosition = pos;
							} else if(message.isPlaying != 2) {
								audioPlayBtn.setImageResource(rowViewId == R.id.right_chat_bubble ? R.drawable.play_white : R.drawable.play_grey);
								if(rowViewId == R.id.right_chat_bubble){
									attachmentView.clearColorFilter();
								}else{
									attachmentView.setColorFilter(ContextCompat.getColor(context, R.color.wave_orange_color));
								}
								attachmentView.setVisibility(View.VISIBLE);
								rowView.findViewById(R.id.waveView).setVisibility(View.GONE);
							}
						}
						rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
						rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
					} else {
						attachmentView.clearColorFilter();
						attachmentView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
						attachmentView.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
						rowView.findViewById(R.id.waveView).setVisibility(View.GONE);
						rowView.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
						attachmentView.setImageResource(0);
						// Generic files get an icon picked from the file name extension. It is
						// stored as the preview so later binds reuse it.
						message.mfile.previewImage = activity.getResources().getDrawable(FileUtility.getChatImageFromExtension(message.mfile.name));
						attachmentView.setImageDrawable(message.mfile.previewImage);
						attachmentView.setVisibility(View.VISIBLE);
						rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
						rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
					}
				}else if(attachmentContentType != null && attachmentContentType.startsWith("video")) {
					String streamingUrl = message.mfile.docPreviewUrl;
					String attachID = message.mfile .id;
					previewImageDrawable = message.mfile.previewImage;
					if(previewImageDrawable == null) {
						previewImageDrawable = activity.getResources().getDrawable(R.drawable.place_holder_blank_bg);
					}

					if(message.mfile.docPreviewUrl != null && message.mfile.docPreviewUrl.length() == 0 && message.isVideoConversionShow){
						rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.VISIBLE);
						rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
						rowView.findViewById(R.id.progress_bar_play).setVisibility(View.VISIBLE);
					}else{
						rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
						rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
						rowView.findViewById(R.id.progress_bar_play).setVisibility(View.GONE);
					}
					// Thumbnail and streaming URLs are requested once per attachment id. The id is
					// put into the compose screen's list first, so rebinds while the request is
					// pending do not send it again. This cast requires the host activity to be
					// MAComposeScreen.
					if((Utility.getObjectLocationinVector(((MAComposeScreen)activity).videoAttchmentsList, attachID) == -1) && streamingUrl.length() == 0) {
						((MAComposeScreen)activity).videoAttchmentsList.add(attachID);
						if(message.isVideoConversionShow) {
							rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.VISIBLE);
							rowView.findViewById(R.id.progress_bar_play).setVisibility(View.VISIBLE);
							rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
						}else {
							rowView.findViewById(R.id.play_image).setVisibility(View.VISIBLE);
						}
						RequestUtility.sendGetVideoThumbnailUrlRequest(cacheListener, context, message);
					}
					else {


						if(message.mfile.docPreviewUrl != null && message.mfile.docPreviewUrl.length() == 0 && message.isVideoConversionShow){
							rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.VISIBLE);
							rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
							rowView.findViewById(R.id.progress_bar_play).setVisibility(View.VISIBLE);
						}else{
							rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
							rowView.findViewById(R.id.play_image).setVisibility(View.VISIBLE);
							rowView.findViewById(R.id.progress_bar_play).setVisibility(View.GONE);
						}
					}
					// Both drawables must be BitmapDrawables. The remote thumbnail is loaded only
					// while the preview is still the blank placeholder bitmap and a preview URL
					// exists.
					Bitmap previewImgBitmap = ((BitmapDrawable)previewImageDrawable).getBitmap();
					Bitmap placeholderImgBitmap = ((BitmapDrawable)activity.getResources().getDrawable(R.drawable.place_holder_blank_bg)).getBitmap();
					if(streamingUrl.length()!=0 && previewImgBitmap!=null && placeholderImgBitmap !=null && (previewImgBitmap.equals(placeholderImgBitmap) || previewImgBitmap == placeholderImgBitmap)) {
						attachmentView.setTag(message);
						ModelDataHolder holder = new ModelDataHolder(((MModel)message.mfile).id, -100 );
						// Spaces are encoded as %20 before building the URL, e.g. "a b.jpg"
						// becomes "a%20b.jpg". A URL that still fails leaves the placeholder
						// showing.
						streamingUrl = streamingUrl.replaceAll(" ", "%20");
						try {
							attachmentView.setImageURL(new URL(streamingUrl),streamingUrl,true,attachmentPlaceholder,notifierRef.get(),holder, imageViewRef.get(),true,"");
							attachmentView.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							attachmentView.setImageDrawable(attachmentPlaceholder);
							attachmentView.setVisibility(View.VISIBLE);
						}
					}else if(previewImageDrawable != null){
						attachmentView.setImageDrawable(previewImageDrawable);
						attachmentView.setVisibility(View.VISIBLE);
					}
					SimpleExoPlayerView videoPreviewView = ((SimpleExoPlayerView)rowView.findViewById(R.id.player_view));
					// isPlaying 1 means this row is the active inline video. Without a mobile
					// streaming URL, the request is sent once instead of starting playback.
					if(message.isPlaying == 1) {

						if((Utility.getObjectLocationinVector(((MAComposeScreen)activity).videoAttchmentsList, attachID) == -1)
								&& message.mfile.mobileStreamingUrl!= null && message.mfile.mobileStreamingUrl.length()==0) {
							((MAComposeScreen)activity).videoAttchmentsList.add(attachID);
							RequestUtility.sendGetVideoThumbnailUrlRequest(cacheListener, context, message);
						} else if(message.mfile.mobileStreamingUrl!= null && message.mfile.mobileStreamingUrl.length()!=0) {

							currentVideoPlayingPostion = pos;
							// Audio playback is stopped before video starts, so only one media
							// stream plays at a time through the shared player.
							stopAudioPlay(false);
							playMedia(videoPreviewView, message.mfile.mobileStreamingUrl,message,true,rowView,false);
							videoPreviewView.setVisibility(View.VISIBLE);
							attachmentView.setVisibility(View.GONE);
							rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
							videoPreviewView.requestFocus();
							videoPreviewView.findViewById(R.id.exo_full_screen).setVisibility(View.VISIBLE);
							videoPreviewView.findViewById(R.id.exo_full_screen).setTag(message);
							videoPreviewView.getVideoSurfaceView().setVisibility(View.VISIBLE);
							videoPreviewView.findViewById(R.id.exo_full_screen).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									EngageMMessage msg = (EngageMMessage) v.getTag();
									// Inline playback is marked stopped before the full-screen
									// view opens. The current position and window go with the
									// intent so the full-screen view can continue from there. When
									// the window is not seekable, the time "unset" sentinel
									// (Long.MIN_VALUE + 1) is sent instead.
									msg.isPlaying = 0;
									Intent i = new Intent(activity.getApplicationContext(), StreamingView.class);
									i.putExtra("videoURL", msg.mfile.videoUrl);
									i.putExtra("url", msg.mfile.documentUrl);
									i.putExtra("content_type", msg.mfile.contentType);
									i.putExtra("file_name", msg.mfile.name);
									i.putExtra("streamingUrl", msg.mfile.mobileStreamingUrl);
									i.putExtra("convId", ((MModel) msg.conv).id);
									i.putExtra("messageId", msg.id);
									i.putExtra("previewURL", msg.mfile.docPreviewUrl);
									if (exoPlayer != null) {
										int windowIndex = exoPlayer.getCurrentWindowIndex();
										i.putExtra("seekTo", exoPlayer.isCurrentWindowSeekable() ? Math.max(0L, exoPlayer.getCurrentPosition()) : -9223372036854775807L);
										i.putExtra("seekWindow", windowIndex);
										i.putExtra("image",msg.mfile.docPreviewUrl);
									}
									if( BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get()!=null ){
										BaseActivity.baseIntsance.get().isActivityPerformed = true;
									}
									// Request code 4000 identifies this full-screen video result
									// in the host activity.
									activity.startActivityForResult(i, 4000);
								}
							});
						}else {
							videoPreviewView.setVisibility(View.GONE);
						}
					}else if(message.isPlaying == 2){
						videoPreviewView.setVisibility(View.GONE);
						attachmentView.setVisibility(View.VISIBLE);
						rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
					}else {
						// Auto-play happens once when conversion finishes. Clearing
						// isVideoConversionShow and setting isPlaying to 1 stops later binds from
						// restarting playback.
						if(message.isVideoConversionShow && message.mfile.docPreviewUrl != null && message.mfile.docPreviewUrl.length() != 0){
							message.isVideoConversionShow = false;
							currentVideoPlayingPostion = pos;
							stopAudioPlay(false);
							playMedia(videoPreviewView, message.mfile.mobileStreamingUrl, message, true, rowView, false);
							message.isPlaying = 1;
							videoPreviewView.setVisibility(View.VISIBLE);
							attachmentView.setVisibility(View.GONE);
							rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
							videoPreviewView.requestFocus();
							videoPreviewView.findViewById(R.id.exo_full_screen).setVisibility(View.VISIBLE);
							videoPreviewView.findViewById(R.id.exo_full_screen).setTag(message);
							videoPreviewView.getVideoSurfaceView().setVisibility(View.VISIBLE);
							videoPreviewView.findViewById(R.id.exo_full_screen).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									EngageMMessage msg = (EngageMMessage) v.getTag();
									msg.isPlaying = 0;
									Intent i = new Intent(activity.getApplicationContext(), StreamingView.class);
									i.putExtra("videoURL", msg.mfile.videoUrl);
									i.putExtra("url", msg.mfile.documentUrl);
									i.putExtra("content_type", msg.mfile.contentType);
									i.putExtra("file_name", msg.mfile.name);
									i.putExtra("streamingUrl", msg.mfile.mobileStreamingUrl);
									i.putExtra("previewURL", msg.mfile.docPreviewUrl);
									i.putExtra("convId",((MModel) msg.conv).id);
									i.putExtra("messageId", msg.id);
									if (exoPlayer != null) {
										int windowIndex = exoPlayer.getCurrentWindowIndex();
										i.putExtra("seekTo", exoPlayer.isCurrentWindowSeekable() ? Math.max(0L, exoPlayer.getCurrentPosition()) : -9223372036854775807L);
										i.putExtra("seekWindow", windowIndex);
										i.putExtra("image",msg.mfile.docPreviewUrl);
									}

									if( BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get()!=null ){
										BaseActivity.baseIntsance.get().isActivityPerformed = true;
									}
									activity.startActivityForResult(i,4000);
									releasePlayer();
								}
							});
						}else {
							videoPreviewView.setVisibility(View.GONE);
							videoPreviewView.getVideoSurfaceView().setVisibility(View.GONE);
							attachmentView.setVisibility(View.VISIBLE);
						}

					}

				}else{
					//Default or generalized image
					attachmentView.setImageDrawable(attachmentPlaceholder);
					attachmentView.setVisibility(View.VISIBLE);

					attachmentView.setTag(message);
					
					if(previewURL != null && previewURL.trim().length() != 0 ){
						rowView.findViewById(R.id.play_image).setVisibility(View.GONE);
						rowView.findViewById(R.id.video_conversion_txt_view).setVisibility(View.GONE);
						try {
							MFile attachment = (MFile)DocsCache.masterDocsList.get(((MModel)message.mfile).id);
							if(attachment == null){
								attachment = message.mfile;
								DocsCache.masterDocsList.put(attachment.id, attachment);
							}
							if(Utility.canShowImage(context) && !Utility.isBoxStorageEnabled(context)){
								if(Utility.isNetworkAvailable(context) && (attachment.fileDownloadStatus < 0  || attachment.fileDownloadStatus == 3) && !attachment.isFileDownloadingFromNotification){
									DownloadTransaction transaction = getDownloadFileTransaction(message, imageViewRef, true );
									TransactionQManager.getInstance().addDownloadAttToQueue(transaction, chat);
								}else if(!Utility.isNetworkAvailable(context) && attachment.isDownloaded && attachment.fileDownloadStatus < 0 && !attachment.isFileDownloadingFromNotification){
									DownloadTransaction transaction = getDownloadFileTransaction(message, imageViewRef, true );
									TransactionQManager.getInstance().addDownloadAttToQueue(transaction, chat);
								}
							}
						} catch (Exception e2) {
							e2.printStackTrace();
							attachmentView.setImageDrawable(attachmentPlaceholder);
						}
					}
				}
			}

			final LinearLayout downloadProgressBar = rowView.findViewById(R.id.attachment_progress);
			LinearLayout ackLayout =rowView.findViewById(R.id.ack_layout);
			if (messageText.getVisibility()==View.GONE)
			{
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ackLayout.getLayoutParams();
				layoutParams.setMargins(Utility.convertPixelToDP(context,30), Utility.convertPixelToDP(context,2), Utility.convertPixelToDP(context,4), 2);
				ackLayout.setLayoutParams(layoutParams);
			}

			// Download status -1 is the settled state: the row shows ack info and taps start the
			// download or open flow. Status 1 shows download progress, and every other status
			// shows the idle state.
			if(message.mfile.fileDownloadStatus == -1){
				downloadProgressBar.setVisibility(View.GONE);
				ackLayout.setVisibility(View.VISIBLE);
				if(acknowledgeImg != null)
					acknowledgeImg.setVisibility(View.VISIBLE);
				attachmentView.setTag(message);
				attachmentView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (selectionMode)
						{
							updateSeletion(message);
							notifyDataSetChanged();
						}
						else if(!Utility.canShowImage(context)){ 
							UiUtility.showAlertDialog(activity, context.getString(R.string.str_not_logged_into_box),context.getString(R.string.str_not_configured));
						} else {
							handleDownloadFlow(v);
							
							// For messages from other users with ack type 3, opening the
							// attachment starts the self-delete countdown. For videos, the
							// download status is set to 2 first.
							if(!message.sender.equals(Engage.felixId)) {
								if (message.messageAckType == 3 && message.mfile != null) {
									if(message.mfile.contentType.startsWith("video"))
									{
										// Changing this status changes which branch later binds of
										// this row take.
										message.mfile.fileDownloadStatus=2;
										
									}
									updateCountDown((TextView) bottomView.findViewById(R.id.ack_count_text), message, bottomView, pos);
									((TextView)bottomView.findViewById(R.id.ack_count_text)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
									((TextView)bottomView.findViewById(R.id.ack_count_text)).setVisibility(View.VISIBLE);
								}
							}
							
						} 
					}
				});

				attachmentView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						longPressed = true;
						return false;
					}
				});
				
				attachmentView.setOnTouchListener(new View.OnTouchListener()
				{

					@Override
					public boolean onTouch(View v, MotionEvent event) 
					{
						if(event.getAction()==MotionEvent.ACTION_UP && longPressed)
						{
							// consume the release that ends a long press
							longPressed=false;
							return true;
						}
						else if(event.getAction()==MotionEvent.ACTION_DOWN)
						{
							longPressed=false;
						}
						
						return v.onTouchEvent(event);
					}
				
				});
				
				if(message.bubbleUIFileType == 2){
					// Bubble type 2 non-audio files show the extension icon instead of a preview,
					// and the whole inner layout becomes the tap target.
					if(message.mfile.contentType != null && !message.mfile.contentType.contains("audio")){
						attachmentView.clearColorFilter();
						attachmentView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
						attachmentView.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
						rowView.findViewById(R.id.waveView).setVisibility(View.GONE);
						rowView.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
						attachmentView.setImageResource(0);
						message.mfile.previewImage = activity.getResources().getDrawable(FileUtility.getChatImageFromExtension(message.mfile.name));
						attachmentView.setImageDrawable(message.mfile.previewImage);
						attachmentView.setPadding(UiUtility.dpToPx(context,20),0, 10,0);
						attachmentView.setVisibility(View.VISIBLE);
					}
					
					rowView.findViewById(R.id.inner_layout).setTag(message);
					rowView.findViewById(R.id.inner_layout).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (selectionMode)
							{
								EngageMMessage com= (EngageMMessage)v.getTag();
								updateSeletion(com);
								notifyDataSetChanged();
							}
							else if(!Utility.canShowImage(context)){ 
								UiUtility.showAlertDialog(activity, context.getString(R.string.str_not_logged_into_box),context.getString(R.string.str_not_configured));
							}else { 
								EngageMMessage msg = (EngageMMessage)v.getTag();
								String contentType = msg.mfile.contentType;
								if(msg.bubbleUIFileType == 2 && contentType !=null && !contentType.contains("audio"))
									rowView.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);

								handleDownloadFlow(v);
							}
						}
					});

					rowView.findViewById(R.id.inner_layout).setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View view) {
							longPressed = true;
							return false;
						}
					});
					
					rowView.findViewById(R.id.inner_layout).setOnTouchListener(new View.OnTouchListener()
					{

						@Override
						public boolean onTouch(View v, MotionEvent event) 
						{
							if(event.getAction()==MotionEvent.ACTION_UP && longPressed)
							{
								// consume the release that ends a long press
								longPressed=false;
								return true;
							}
							else if(event.getAction()==MotionEvent.ACTION_DOWN)
							{
								longPressed=false;
							}
							
							return v.onTouchEvent(event);
						}
						
					});
				}
				
				rowView.findViewById(R.id.file_cancel_btn).setVisibility(View.GONE);
				rowView.findViewById(R.id.file_cancel_btn).setTag(message);
				rowView.findViewById(R.id.file_cancel_btn).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						handleDownloadCancelFlow(rowView.findViewById(R.id.file_cancel_btn));
					}
				});
			}else if(message.mfile.fileDownloadStatus == 1){
				
				rowView.findViewById(R.id.download_attachment).setVisibility(View.GONE);
				// A downloaded image, or an image this user sent with upload status 2, needs no
				// progress bar even though the download status reads 1.
				if (message.mfile.contentType != null
						&& message.mfile.contentType.startsWith("image")
						&& message.mfile.isDownloaded) {
					rowView.findViewById(R.id.file_cancel_btn).setVisibility(View.INVISIBLE);
					downloadProgressBar.setVisibility(View.GONE);
					ackLayout.setVisibility(View.VISIBLE);
					if(acknowledgeImg != null)
						acknowledgeImg.setVisibility(View.VISIBLE);
				} else {
					// fromUserId must be non-null here, or this call throws.
					if(message.mfile.fromUserId.equals(Engage.felixId) && message.mfile.fileUploadStatus == 2 && message.mfile.contentType != null && message.mfile.contentType.startsWith("image")) {
						rowView.findViewById(R.id.file_cancel_btn).setVisibility(View.INVISIBLE);
						downloadProgressBar.setVisibility(View.GONE);
						ackLayout.setVisibility(View.VISIBLE);
						if(acknowledgeImg != null)
							acknowledgeImg.setVisibility(View.VISIBLE);
					}
					else{
						if (message.mfile.contentType != null && message.mfile.contentType.contains("audio")) {
							rowView.findViewById(R.id.file_cancel_btn).setVisibility(View.GONE);
							// The progress padding is raw pixels, not dp: 20 only for bubble type
							// 2 non-audio files.
							downloadProgressBar.setPadding(0,0,0,0);
						} else	{
								if(message.bubbleUIFileType == 2)
									downloadProgressBar.setPadding(20,0,0,0);
								else
									downloadProgressBar.setPadding(0,0,0,0);
							}
						rowView.findViewById(R.id.file_cancel_btn).setVisibility(View.VISIBLE);
						ackLayout.setVisibility(View.VISIBLE);
						downloadProgressBar.setTag(message.viewId);
						// The download progress view is attached by viewId in the same way as
						// upload progress, so it survives row recycling.
						TransactionQManager.getInstance().setDownloadProgressView(message, message.task, downloadProgressBar);
						downloadProgressBar.setVisibility(View.VISIBLE);
					}
					
					if(message.bubbleUIFileType == 2){
						if(message.mfile.contentType != null && !message.mfile.contentType.contains("audio")){
							attachmentView.clearColorFilter();
							attachmentView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
							attachmentView.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
							rowView.findViewById(R.id.waveView).setVisibility(View.GONE);
							rowView.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
							attachmentView.setImageResource(0);
							message.mfile.previewImage = activity.getResources().getDrawable(FileUtility.getChatImageFromExtension(message.mfile.name));
							attachmentView.setImageDrawable(message.mfile.previewImage);
							attachmentView.setPadding(UiUtility.dpToPx(context,20),0, 10,0);
							attachmentView.setVisibility(View.VISIBLE);
						} else {
							

							attachmentView.setPadding(0,0, 0,0);
							if(message.messageAckType == 3)
							{
								rowView.findViewById(R.id.waveView).getLayoutParams().width = UiUtility.dpToPx(context,220);
								attachmentView.getLayoutParams().width = UiUtility.dpToPx(context,220);
							}
							else
							{
								rowView.findViewById(R.id.waveView).getLayoutParams().width = UiUtility.dpToPx(context,180);
								attachmentView.getLayoutParams().width = UiUtility.dpToPx(context,180);
							}
							
							attachmentView.setImageResource(R.drawable.small_wave);
							attachmentView.getLayoutParams().height = UiUtility.dpToPx(context,60);
							rowView.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
							if(rowViewId == R.id.right_chat_bubble){
								attachmentView.clearColorFilter();
							}else{
								attachmentView.setColorFilter(ContextCompat.getColor(context, R.color.wave_orange_color));
							}
							attachmentView.setVisibility(View.VISIBLE);
							rowView.findViewById(R.id.waveView).setVisibility(View.GONE);
							rowView.findViewById(R.id.play_image).setVisibility(View.GONE);

						}
						
					}
				}
				
				rowView.findViewById(R.id.file_cancel_btn).setTag(message);
				rowView.findViewById(R.id.file_cancel_btn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						handleDownloadCancelFlow(rowView.findViewById(R.id.file_cancel_btn));
					}
				});
				
				attachmentView.setTag(message);
				// While a download runs, a tap does nothing outside selection mode. The listener
				// is cleared so a recycled click handler cannot open a half-downloaded file.
				if(selectionMode)	
				{
					attachmentView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(selectionMode)
							{
								EngageMMessage com = (EngageMMessage)v.getTag();
								updateSeletion(com);
								notifyDataSetChanged();
							}
	
						}
					});

					attachmentView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View view) {
							longPressed=true;
							return false;
						}
					});
					
					attachmentView.setOnTouchListener(new View.OnTouchListener()
					{
		
						@Override
						public boolean onTouch(View v, MotionEvent event) 
						{
							if(event.getAction()==MotionEvent.ACTION_UP && longPressed)
							{
								// consume the release that ends a long press
								longPressed=false;
								return true;
							}
							else if(event.getAction()==MotionEvent.ACTION_DOWN)
							{
								longPressed=false;
							}
							
							return v.onTouchEvent(event);
						}
					});
				
				}
				else
				{
					attachmentView.setOnClickListener(null);
				}
			}else{
				rowView.findViewById(R.id.download_attachment).setVisibility(View.GONE);
				// The download button appears only for status 4 images without any preview.
				// contentType must be non-null here.
				if(message.mfile.fileDownloadStatus == 4 && message.mfile.contentType.startsWith("image") && previewImageDrawable==null)
					rowView.findViewById(R.id.download_attachment).setVisibility(View.VISIBLE);
				// download cancel icon is always gone
				rowView.findViewById(R.id.file_cancel_btn).setVisibility(View.GONE);
				downloadProgressBar.setVisibility(View.GONE);
				ackLayout.setVisibility(View.VISIBLE);
				if(acknowledgeImg != null)
					acknowledgeImg.setVisibility(View.VISIBLE);
				attachmentView.setVisibility(View.VISIBLE);
				
				attachmentView.setTag(message);
				attachmentView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (selectionMode)
						{
							EngageMMessage com= (EngageMMessage)v.getTag();
							updateSeletion(com);
							notifyDataSetChanged();
						}
						else if(!Utility.canShowImage(context)){ 
							UiUtility.showAlertDialog(activity, context.getString(R.string.str_not_logged_into_box),context.getString(R.string.str_not_configured));
						}else{
							EngageMMessage msg = (EngageMMessage)v.getTag();
							String contentType = msg.mfile.contentType;
							if(msg.bubbleUIFileType == 2 && contentType !=null && !contentType.contains("audio"))
								rowView.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);

							handleDownloadFlow(v);
						}
						
					}
				});

				attachmentView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						longPressed=true;
						return false;
					}
				});
				
				attachmentView.setOnTouchListener(new View.OnTouchListener()
				{
	
					@Override
					public boolean onTouch(View v, MotionEvent event) 
					{
						if(event.getAction()==MotionEvent.ACTION_UP && longPressed)
						{
							// consume the release that ends a long press
							longPressed=false;
							return true;
						}
						else if(event.getAction()==MotionEvent.ACTION_DOWN)
						{
							longPressed=false;
						}
						
						return v.onTouchEvent(event);
					}
				});

				if(message.bubbleUIFileType == 2){
					if(message.mfile.contentType != null && !message.mfile.contentType.contains("audio")){
						attachmentView.clearColorFilter();
						attachmentView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
						attachmentView.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
						rowView.findViewById(R.id.waveView).setVisibility(View.GONE);
						rowView.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);
						attachmentView.setImageResource(0);
						message.mfile.previewImage = activity.getResources().getDrawable(FileUtility.getChatImageFromExtension(message.mfile.name));
						attachmentView.setImageDrawable(message.mfile.previewImage);
						attachmentView.setPadding(UiUtility.dpToPx(context,20),0, 10,0);
						attachmentView.setVisibility(View.VISIBLE);
					} 
					
					rowView.findViewById(R.id.inner_layout).setTag(message);
					rowView.findViewById(R.id.inner_layout).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (selectionMode)
							{
								updateSeletion(message);
								notifyDataSetChanged();
							}
							else if(!Utility.canShowImage(context)){ 
								UiUtility.showAlertDialog(activity, context.getString(R.string.str_not_logged_into_box),context.getString(R.string.str_not_configured));
							}else {
								EngageMMessage msg = (EngageMMessage)v.getTag();
								String contentType = msg.mfile.contentType;
								if(msg.bubbleUIFileType == 2 && contentType !=null && !contentType.contains("audio"))
									rowView.findViewById(R.id.audio_play_btn).setVisibility(View.GONE);

								handleDownloadFlow(v);
							}
						}
					});

					rowView.findViewById(R.id.inner_layout).setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View view) {
							longPressed = true;
							return false;
						}
					});
					
					rowView.findViewById(R.id.inner_layout).setOnTouchListener(new View.OnTouchListener()
					{

						@Override
						public boolean onTouch(View v, MotionEvent event) 
						{
							if(event.getAction()==MotionEvent.ACTION_UP && longPressed)
							{
								// consume the release that ends a long press
								longPressed=false;
								return true;
							}
							else if(event.getAction()==MotionEvent.ACTION_DOWN)
							{
								longPressed=false;
							}
							
							return v.onTouchEvent(event);
						}
						
					});
				}
				
				rowView.findViewById(R.id.file_cancel_btn).setTag(message);
				rowView.findViewById(R.id.file_cancel_btn).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						handleDownloadCancelFlow(rowView.findViewById(R.id.file_cancel_btn));
					}
				});
			}		
			// This runs last on this path, so a playing video always hides the attachment image
			// whatever the branches above set.
			if(message.mfile.contentType!= null && message.mfile.contentType.startsWith("video") && message.isPlaying == 1){
				attachmentView.setVisibility(View.GONE);
			}else {
				attachmentView.setVisibility(View.VISIBLE);
			}
			return;
			}
		else
		{
			messageText.setText("");
		}
	}
}
