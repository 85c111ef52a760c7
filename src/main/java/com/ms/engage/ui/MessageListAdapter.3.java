package com.ms.engage.ui;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.communication.CommunicationManager;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

public class MessageListAdapter extends BaseAdapter implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier,Player.EventListener,IHttpListener{

	protected static final String TAG = MessageListAdapter.class.getSimpleName();
	protected Context context;
	protected Activity activity;
	protected MConversation chat;
	protected ICacheModifiedListener cacheListener;
	public View currentView;
	Rect visibleRect;
	enum VideoFormat{
		STREAMING,
		M3U8,
		MP4,
		STATUS_LAST
	};
	VideoFormat playbackFormat;
	EngageMMessage playingMessage2;
	private static SimpleExoPlayer exoPlayer;
	/**
	 * return the full visibility percents of the current video item
	 */
	public int getVisibilityPercents()
	{
		// Returns how much of currentView is on screen, in percent. Example: a 400px view whose
		// visible rect has top 100 gives (400-100)*100/400 = 75. When neither edge is cut off, 100
		// is returned.
		visibleRect =new Rect();
		currentView.getLocalVisibleRect(visibleRect);
		boolean isViewVisible = visibleRect.top > 0 || (visibleRect.bottom > 0 && visibleRect.bottom < currentView.getHeight());
		int visibleHeight=visibleRect.bottom;
		if (visibleRect.top > 0)
		{
			visibleHeight=currentView.getHeight()-visibleRect.top;
		}
		else if(visibleRect.bottom < currentView.getHeight())
		{
			visibleHeight=visibleRect.bottom;
		}
		// Integer division truncates; a view of height 0 would divide by zero when it counts as
		// partly visible.
		int visibilityPercents=isViewVisible?(visibleHeight*100)/currentView.getHeight():100;
		return visibilityPercents;
	}



	@Override
	public void onPlayerError(ExoPlaybackException error) {
		// Playback falls back in a fixed order: M3U8 first, then MP4, then a redirect lookup for
		// the mobile URL; only after all three fail is the user told. The static player is
		// released before the retry so only one player instance exists.
		if(playbackFormat == VideoFormat.M3U8)
		{
			playbackFormat = VideoFormat.MP4;
			if(exoPlayer != null)
			{
				exoPlayer.release();
				exoPlayer = null;
			}
			// If the message or its view is gone, the retry is skipped and the item is marked as
			// not playing so the list redraws without a player.
			if(playingMessage2 != null && playingMessage2.mfile != null && playingMessage2.mfile.videoUrl != null&& currentView != null)
			{
				SimpleExoPlayerView videoView = (SimpleExoPlayerView)currentView.findViewById(R.id.player_view);
				playMedia(videoView,playingMessage2.mfile.videoUrl,playingMessage2, true,currentView,true );
			}
			else
			{
				playingMessage2.isPlaying=0;
				notifyDataSetChanged();
			}
			Log.e(TAG, "onPlayerError: M3U8 fail to play ");
			return;
		}
		if(playbackFormat == VideoFormat.MP4)
		{
			// STATUS_LAST is set before the redirect request so that a further error from the
			// redirected URL falls through to the final failure branch instead of looping.
			playbackFormat = VideoFormat.STATUS_LAST;
			if(playingMessage2 != null)
			{
				String url;
				url=playingMessage2.mfile.videoMobileURL;
				if(url != null && !url.isEmpty())
				{
					CommunicationManager comman = new CommunicationManager();
					// The adapter is passed as the IHttpListener, so the redirect response comes
					// back to this adapter.
					comman.sendRequestForRedirection(playingMessage2.mfile.name, playingMessage2.mfile.contentType, url, MessageListAdapter.this);
				}
			}
			else
			{
				notifyDataSetChanged();
			}
			return;
		}
		//Notify user 'fail to play'
		MAToast.makeText(context,"Sorry, this video cannot be played", Toast.LENGTH_LONG);
		releasePlayer();
		notifyDataSetChanged();
		Log.e(TAG, "onPlayerError: fail in all case ");
	}


	protected void showEnterInitailsDialog(View view, final EngageMMessage message) {
		// The dialog is only shown for messages not yet acknowledged; otherwise nothing happens.
		if(!message.haveIAcked){
			final Dialog dialog= new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.enter_initials_view_dialog_layout);
			dialog.setCanceledOnTouchOutside(true);
			final EditText addInitialsView = dialog.findViewById(R.id.add_initials_view);
			addInitialsView.setHint(R.string.str_enter_initials);
			// Drops every non-letter character from the typed or pasted text. Returning null keeps
			// the input unchanged when all characters are letters; otherwise the filtered text is
			// returned, keeping spans copied from the source.
			InputFilter filter = new InputFilter() {
				public CharSequence filter(CharSequence source, int start,
										   int end, Spanned dest, int dstart, int dend) {
					boolean keepOriginal = true;
					StringBuilder sb = new StringBuilder(end - start);
					for (int i = start; i < end; i++) {
						char c = source.charAt(i);
						if (Character.isLetter(c))
							sb.append(c);
						else
							keepOriginal = false;
					}
					if (keepOriginal)
						return null;
					else {
						if (source instanceof Spanned) {
							SpannableString sp = new SpannableString(sb);
							TextUtils.copySpansFrom((Spanned) source, start, sb
									.length(), null, sp, 0);
							return sp;
						} else {
							return sb;
						}
					}
				}
			};

			// Filters run in order: letters only, then upper case, then at most two characters, so
			// the field always holds up to two capital letters.
			addInitialsView.setFilters(new InputFilter[] {filter,new InputFilter.AllCaps(),new InputFilter.LengthFilter(2)});
			TextView senderNameText = dialog.findViewById(R.id.sender_name_txt);
			// Falls back to the default colour when the sender has no entry in the colour table.
			int sendercolor = MAConversationCache.getInstance().colorTable.containsKey(message.sender) ? MAConversationCache.getInstance().colorTable.get(message.sender) : context.getResources().getColor(R.color.blue_about);
			senderNameText.setTextColor(sendercolor);
			if(message.sender != null && message.sender.equals(Engage.felixId)){
				senderNameText.setText(context.getString(R.string.you_txt));
				senderNameText.setTextColor(context.getResources().getColor(R.color.chat_msg_text_color));
			}else {
				String msgname = "";
				// Shows only the first word of the sender name, e.g. "Jane Doe" becomes "Jane".
				if (message.fromUserName.length() > 0) {
					int idx = message.fromUserName.indexOf(" ");
					if (idx == -1) {
						msgname = message.fromUserName;
					} else
						msgname = message.fromUserName.substring(0, idx);
				} else {
					msgname = context.getResources().getString(android.R.string.unknownName);
				}
				senderNameText.setText(msgname);
			}

			EngageUser colleague = null;
			if(message.sender!=null){
				if(message.sender.equals(Engage.felixId))
					colleague = Engage.myUser;
				else
					colleague = MAColleaguesCache.getInstance().getColleague(message.sender);
			}

			SimpleDraweeView profileImage = dialog.findViewById(R.id.profile_image);
			profileImage.setVisibility(View.VISIBLE);

			if(colleague != null){
					profileImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(context, colleague));
					if (colleague.hasDefaultPhoto) { // has default dp
						profileImage.setImageURI(Uri.EMPTY);
					} else {
						if (colleague.imageUrl == null)
							profileImage.setImageURI(Uri.EMPTY);
						else {
							String strUri = colleague.imageUrl.replaceAll(" ", "%20");

							Uri uri = Uri.parse(strUri);
							profileImage.setImageURI(uri);
						}
					}
				}else{
					// An unknown sender is added to the colleague cache so later lookups find it.
					colleague = new EngageUser(message.sender,message.fromUserName);
					MAColleaguesCache.getInstance().addColleaguetoMaster(colleague);
					profileImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(context, colleague));
					if (message.senderImageUrl == null)
						profileImage.setImageURI(Uri.EMPTY);
					else{
						colleague.imageUrl = message.senderImageUrl;
						if (Utility.isDefaultPhoto(colleague.imageUrl)) {
							profileImage.setImageURI(Uri.EMPTY);
						} else {
							// Spaces are encoded as %20 before parsing because a raw space is not
							// valid in a URI; the message field itself is updated.
							message.senderImageUrl = message.senderImageUrl.replaceAll(" ", "%20");
							Uri uri = Uri.parse(message.senderImageUrl);
							profileImage.setImageURI(uri);
						}
					}
				}

			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.show();
			addInitialsView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						// Keeps the soft keyboard visible while the initials field has focus.
						dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});

			// The watcher gets the row view and dialog so it can act once initials are entered.
			addInitialsView.addTextChangedListener(new InitialsTextWatcher(this, addInitialsView, view, message, dialog));
		}
	}

	// Sends the acknowledgement request for the message when online and not yet acknowledged
	static void sendAckRequest(MessageListAdapter adapter, EngageMMessage message, View view) {
		// No request is sent when offline or when the message is already acknowledged; the
		// progress bar on the row is shown only when a request goes out.
		if (Utility.isNetworkAvailable(adapter.context) && !message.haveIAcked) {
			Utility.hideKeyboard(adapter.activity);
			view.findViewById(R.id.ack_progress_bar).setVisibility(View.VISIBLE);
			RequestUtility.sendGetAckMsgRequest(((MModel) adapter.chat).id, message, "", adapter.cacheListener);
		}
	}

}
