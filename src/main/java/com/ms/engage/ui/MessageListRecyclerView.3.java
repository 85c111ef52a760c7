package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.TypingIndicatorHandler;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.WaveFormView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;

/**
 * Chat message list adapter. It also receives attachment download and upload callbacks and
 * image-ready notifications for the rows it shows.
 */
public class MessageListRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier {

    protected static final String TAG = MessageListRecyclerView.class.getSimpleName();

    private WaveFormView waveFormView;
    private int audioPosition;
    /**
     * Set by a long press and cleared on the next ACTION_DOWN or consumed ACTION_UP. It suppresses
     * the click that would otherwise fire when a long press is released.
     */
    boolean hasAudio;
    private LinearLayoutManager layoutManager;
    /**
     * Filled once from chat.convers in the constructor; later changes to the conversation are not
     * reflected here automatically.
     */
    protected Vector<MMessage> messageList = new Vector<>(1, 100);
    boolean selectionMode = false;
    boolean contextMenuEnabled = false;
    Handler amplitudeHandler;
    private boolean isPlaying;
    private boolean highlightPending;
    protected Context context;
    private LayoutInflater inflater;
    protected MConversation chat;
    private EffectAnimationListener effectListener;
    EmptyRecyclerView recyclerView;
    protected View.OnClickListener clickListener;
    protected Activity activity;
    protected Handler handler;
    protected IFileDownloadListener fileDownloadListener;
    protected IFileUploadListener fileUploadListener;
    protected ICacheModifiedListener cacheListener;
    protected String sdcard_docs_temp_path;
    protected String sdcard_docs_downloaded_path;
    protected int ATTACHMENT_IMAGE_MAX_WIDTH;
    protected int ATTACHMENT_IMAGE_MIN_WIDTH;
    protected float PROGRESS_MAX_WIDTH;
    protected float PROGRESS_MIN_WIDTH;
    protected TypingIndicatorHandler typingHandler;
    private SoftReference<ImageAvailableNotifier> cachedNotifierRef;
    public HashMap ackRequestedMap;
    ArrayList<EngageMMessage> selectedMessages;
    private MediaPlayer mediaPlayer;

    interface EffectAnimationListener {
        void playEffectAnimation(String eff);
    }

    /**
     * param must be an Object[] whose element 0 is the EngageMMessage. Element 1 may be null or a
     * SoftReference to the CustomImageView showing the preview.
     */
    @Override
    public void onFileHandled(Object param, String fileDownloadStatus) {
        Log.d(TAG,"onFileHandled()  BEGIN");
        Object[] objs = (Object[]) param;
        EngageMMessage engageMessage = (EngageMMessage) objs[0];
        Log.d(TAG,"onFileHandled() engageMessage: "+engageMessage);
        // A null or non-numeric status leaves fileDownloadStatus untouched, but the refresh
        // message at the end is still posted.
        if (fileDownloadStatus != null)
            try {
                int status = Integer.parseInt(fileDownloadStatus);
                // Status 2 is stored as 2 (success), and the preview is pushed straight into the
                // view if that view has not been collected.
                if (status == 2) {
                    Log.d(TAG,"onFileHandled()  set engageMessage.mfile.fileDownloadStatus as success ");
                    engageMessage.mfile.fileDownloadStatus = 2;
                    if(objs[1]!=null){
                        SoftReference<CustomImageView> ref = (SoftReference<CustomImageView>) objs[1];
                        if(ref != null && ref.get() != null) {
                            CustomImageView imgView= ref.get();
                            if(engageMessage.mfile !=null){
                                imgView.setImageDrawable(engageMessage.mfile.previewImage);
                            }
                            imgView.setTag(engageMessage);
                        }
                    }
                    if(engageMessage.conv!=null)
                        if(engageMessage.conv.isGroup) {
                            AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_success", "attachment_download_success");
                        } else {
                            AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_success", "attachment_download_success");
                        }
                }
                // Raw statuses 3, 1 and 1003 all collapse into stored status 3. Only 1003 and 3
                // raise a user-visible error; 1 fails silently.
                if (status == 3 || status == 1 || status == 1003) {
                    Log.d(TAG,"onFileHandled()  set engageMessage.mfile.fileDownloadStatus as failure ");
                    engageMessage.mfile.fileDownloadStatus = 3;

                    if(engageMessage.conv!=null)
                        if(engageMessage.conv.isGroup) {
                            AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_failure", "attachment_download_failure");
                        } else {
                            AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_failure", "attachment_download_failure");
                        }
                    Message msg;
                    if (fileDownloadStatus.equals("1003")){
                        msg = handler.obtainMessage(-1, -162, 0, context.getString(R.string.EXP_MALFORMED_URL));
                        handler.sendMessage(msg);
                    } else if(fileDownloadStatus.equalsIgnoreCase("3")){
                        msg = handler.obtainMessage(-1, -162, 0, context.getString(R.string.str_ssl_exception));
                        handler.sendMessage(msg);
                    }
                }

                // Raw statuses 4 and -1 both map to stored status 4.
                if (status == 4 || status == -1) {
                    Log.d(TAG,"onFileHandled()  set engageMessage.mfile.fileDownloadStatus as cancel");
                    engageMessage.mfile.fileDownloadStatus = 4;
                }

                if(status == 5) {
                    Log.d(TAG,"onFileHandled()  set engageMessage.mfile.fileDownloadStatus as fileOpened");
                    engageMessage.mfile.fileDownloadStatus = 5;
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }


        // Always sent, even when parsing failed. The handler re-reads the message from the
        // conversation by id, so it gets the cached instance rather than the callback's copy.
        Message msg = handler.obtainMessage(2, -214, -214, (EngageMMessage) chat.getMessageById(engageMessage.id));
        handler.sendMessage(msg);

    }

    /**
     * Type 16 and bubbleUIFileType 3 never show body text, even when toString() returns something.
     * An empty body hides the view.
     */
    private void bindText(EngageMMessage cacheObj, TextView textView) {
        String data = Utility.decodeTags(cacheObj.toString());
        if (data == null || cacheObj.type == 16 || cacheObj.bubbleUIFileType == 3)
            data = "";
        if (data.length() == 0) {
            textView.setText("");
            textView.setVisibility(View.GONE);
        } else if (cacheObj.subType == 21) {
            // For recent calls the message id is parsed as epoch milliseconds. A non-numeric id
            // would throw NumberFormatException here.
            if(isRecentMessage(cacheObj.id)) {
                SimpleDateFormat formatter = new SimpleDateFormat("MMM d, hh:mm aaa");
                Date date = new Date(Long.valueOf(cacheObj.id));
                textView.setText(new StringBuilder("Call Started at ").append(formatter.format(date)).toString());
            }else {
                textView.setText(R.string.str_video_call_msg);
            }
            textView.setVisibility(View.VISIBLE);
        } else if (data.contains(new StringBuilder("https://").append(Engage.domain).append(".").append(Engage.url).
                toString().toLowerCase() + "/ss/")
                || data.contains(new StringBuilder("https://").append(Engage.domain).append(".").append(Engage.url).
                toString().toLowerCase() + "/vc/")) {
            textView.setText(KUtility.INSTANCE.fromHtml(UiUtility.changeScreenShareUrlToJoinButton(context, data, false)), TextView.BufferType.SPANNABLE);
            Spannable sp = (Spannable) textView.getText();

            URLSpan[] urls = sp.getSpans(0,
                    textView.getText().length(), URLSpan.class);

            // Only the first screen-share or video-call span gets the border drawable; the loop
            // stops after it.
            for (URLSpan span : urls) {
                if (span.getURL().contains("/ss/") || span.getURL().contains("/vc/")) {
                    int start = sp.getSpanStart(span);
                    int end = sp.getSpanEnd(span);
                    Utility.BorderSpan span1 = new Utility.BorderSpan(ContextCompat.getDrawable(context, R.drawable.black_border_bg), 12, ContextCompat.getColor(activity, R.color.theme_color));
                    sp.setSpan(span1, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                }
            }
            // LinkMovementMethod is needed for the join link in the rebuilt HTML to react to taps.
            textView.setLinksClickable(true);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            textView.setText(data);
            Linkify.addLinks(textView, Linkify.ALL);
        }
        textView.setVisibility(View.VISIBLE);
        textView.setTag(cacheObj);
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EngageMMessage engageMsg = (EngageMMessage) v.getTag();
                if (selectionMode) {
                    selectMessage(engageMsg);
                    /* notify for selection */
                    notifyListItemChanged(engageMsg);
                } else if (contextMenuEnabled) {
                    toggleToBeDeleteMessage(engageMsg);
                }
            }
        });
        // Returning false lets the long press propagate to parent handlers, such as a context
        // menu, while recording that it happened.
        textView.setOnLongClickListener(v -> {
            MessageListRecyclerView.this.hasAudio = true;
            return false;
        });
        textView.setOnTouchListener((v, event) -> {
            // Swallowing this ACTION_UP keeps the release of a long press from also triggering
            // onClick.
            if (event.getAction() == MotionEvent.ACTION_UP && hasAudio) {
                hasAudio = false;
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hasAudio = false;
            }
            return v.onTouchEvent(event);
        });

    }

    MessageListRecyclerView(EmptyRecyclerView emptyRecyclerView, Context myFragment,
                            MConversation chat, View.OnClickListener listener, Activity activity,
                            Handler handler, TypingIndicatorHandler typingHandler, EffectAnimationListener effectAnimationListener) {
        // The created map is discarded; ackRequestedMap is assigned further down.
        new HashMap<>();
        // Updates the waveform and stops playback once the playing item scrolls out of view
        amplitudeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                float amplitude = (Float) msg.obj;
                if (waveFormView != null) {
                    waveFormView.updateAmplitude(amplitude, true);
                }
                if (recyclerView != null) {
                    layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstVisible = layoutManager.findFirstVisibleItemPosition();
                    // When audioPosition leaves the visible window, for example at 12 with visible
                    // rows 3 to 10, playback is stopped and all audio flags are reset.
                    if (layoutManager.findLastVisibleItemPosition() < audioPosition
                            || firstVisible > audioPosition) {
                        resetAllAudioFlag();
                        stopAudioPlay(false);
                        clearPlayingAudio();
                    }
                }
                super.handleMessage(msg);
            }
        };
        isPlaying = false;
        highlightPending = true;
        context = myFragment;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.chat = chat;
        this.effectListener = effectAnimationListener;
        messageList.addAll(chat.convers);
        recyclerView = emptyRecyclerView;
        clickListener = listener;
        this.activity = activity;
        this.handler = handler;

        fileDownloadListener = this;
        fileUploadListener = this;
        // The activity must implement ICacheModifiedListener. The later cast also requires it to
        // be an MAComposeScreen; a non-null activity of another type throws ClassCastException.
        cacheListener = (ICacheModifiedListener) activity;
        sdcard_docs_temp_path = context.getString(R.string.sdcard_docs_temp_path);
        sdcard_docs_downloaded_path = context.getString(R.string.sdcard_docs_downloaded_path);
        ATTACHMENT_IMAGE_MAX_WIDTH = (int) context.getResources().getDimension(R.dimen.chat_image_max_width);
        ATTACHMENT_IMAGE_MIN_WIDTH = (int) context.getResources().getDimension(R.dimen.chat_image_min_width);
        PROGRESS_MAX_WIDTH = context.getResources().getDimension(R.dimen.progressbar_max_width);
        PROGRESS_MIN_WIDTH = context.getResources().getDimension(R.dimen.progressbar_min_width);
        this.typingHandler = typingHandler;
        if(this.activity!=null) {
            ((MAComposeScreen)this.activity).videoAttchmentsList.clear();
        }
        // Soft reference, so holders of the notifier do not pin the adapter in memory on their
        // own.
        cachedNotifierRef = new SoftReference<ImageAvailableNotifier>(this);
        ackRequestedMap = new HashMap();
        selectedMessages = new ArrayList<EngageMMessage>();

        updateSettings();
        // Created eagerly, so every adapter instance owns one MediaPlayer.
        mediaPlayer = new MediaPlayer();

    }


    /**
     * Position 0 is always hidden. The first later row bound while isPlaying is false gets zero
     * margin and flips the flag; every row after that is shifted 20px left. The view's params must
     * be LinearLayout.LayoutParams.
     */
    private void applyItemMargin(int position, View viewHolder) {
        if (position > 0) {
            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.getLayoutParams();
            if (!isPlaying) {
                params.setMargins(0, 0, 0, 0);
                isPlaying = true;
            } else {
                params.setMargins(-20, 0, 0, 0);
            }
            viewHolder.setVisibility(View.VISIBLE);
            viewHolder.setLayoutParams(params);
        } else {
            viewHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Context must be an MAComposeScreen. The highlight runs at most once per adapter because
     * highlightPending is cleared. It targets row 0, or row 1 when that row is not view type 19.
     */
    private void highlightItem(int position, ViewGroup viewHolder) {
        if((((MAComposeScreen) context).forceReload && position == 0 && highlightPending)
                ||(getItemViewType(position) != 19 &&((MAComposeScreen) context).forceReload && position == 1 && highlightPending) ) {
            highlightPending = false;
            Handler handler = new Handler();
            handler.post(() -> viewHolder.setBackgroundColor(ContextCompat.getColor(context, R.color.message_selected_bg_color)));
            handler = new Handler();
            // The highlight colour is replaced by transparent after 3000 ms; a recycled view at
            // that moment is cleared too.
            handler.postDelayed(() -> viewHolder.setBackgroundColor(ContextCompat.getColor(context, R.color.transparentColor)), 3000);
        }
    }

    private void bindClickListeners(View imgView, EngageMMessage engageMsg) {
        imgView.setTag(engageMsg);
        imgView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EngageMMessage engageMsg = (EngageMMessage) v.getTag();
                if (selectionMode) {
                    selectMessage(engageMsg);
                    /* notify for selection */
                    notifyListItemChanged(engageMsg);
                } else if (contextMenuEnabled) {
                    toggleToBeDeleteMessage(engageMsg);
                } else {
                    // Image tap is blocked with an alert when images cannot be shown, so no
                    // download starts.
                    if (!Utility.canShowImage(MessageListRecyclerView.this.context)) {
                        UiUtility.showAlertDialog(activity, context.getString(R.string.str_not_logged_into_box), context.getString(R.string.str_not_configured));
                        return;
                    }
                    handleDownloadFlow(v);

                }
            }
        });
        imgView.setOnLongClickListener(v -> {
            MessageListRecyclerView.this.hasAudio = true;
            return false;
        });
        imgView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP && hasAudio) {
                hasAudio = false;
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hasAudio = false;
            }
            return v.onTouchEvent(event);
        });

    }

    /**
     * The cancel or retry button is always wired. The image itself only gets handlers in selection
     * or context-menu mode, leaving its existing listeners otherwise.
     */
    private void bindAttachmentListeners(ImageView actionImgView, CustomImageView imgView, EngageMMessage engageMsg) {
        actionImgView.setTag(engageMsg);
        actionImgView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleUploadCancelFlow(v);
            }
        });
        /* bind click listener */
        if (selectionMode || contextMenuEnabled) {
            imgView.setTag(engageMsg);
            imgView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    EngageMMessage engageMsg = (EngageMMessage) v.getTag();
                    if (selectionMode) {
                        selectMessage(engageMsg);
                        /* notify for selection */
                        notifyListItemChanged(engageMsg);
                    } else if (contextMenuEnabled) {
                        toggleToBeDeleteMessage(engageMsg);
                    }
                }
            });
            imgView.setOnLongClickListener(v -> {
                MessageListRecyclerView.this.hasAudio = true;
                return false;
            });
            imgView.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP && hasAudio) {
                    hasAudio = false;
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hasAudio = false;
                }
                return v.onTouchEvent(event);
            });
        }
    }

    /**
     * measure(0, 0) passes UNSPECIFIED specs, so each view reports its natural width including
     * margins. The container is widened to MATCH_PARENT only when the wider of the text and the
     * image exceeds the bubble. For example, text 180 and image 240 against a 200 bubble gives
     * 240, so it fills the parent.
     */
    private void adjustBubbleWidth(LinearLayout containerLayout, TextView msgView,
                                   LinearLayout imgLayout) {
        msgView.measure(0, 0);
        containerLayout.measure(0, 0);
        imgLayout.measure(0, 0);

        ViewGroup.MarginLayoutParams msgViewParams = (ViewGroup.MarginLayoutParams) msgView.getLayoutParams();
        ViewGroup.MarginLayoutParams imgLayoutParams = (ViewGroup.MarginLayoutParams) imgLayout.getLayoutParams();
        ViewGroup.MarginLayoutParams containerLayoutParams = (ViewGroup.MarginLayoutParams) containerLayout.getLayoutParams();
        float textWidth = msgView.getMeasuredWidth()+ msgViewParams.leftMargin +
                msgViewParams.rightMargin;
        float imgWidth = imgLayout.getMeasuredWidth()+ imgLayoutParams.leftMargin +
                imgLayoutParams.rightMargin;
        float bubbleWidth = containerLayout.getMeasuredWidth()+ containerLayoutParams.leftMargin +
                containerLayoutParams.rightMargin;
        if(textWidth < imgWidth){
            textWidth = imgWidth;
        }
        // This mutates the existing params object without calling setLayoutParams, so it takes
        // effect on the next layout pass.
        ViewGroup.LayoutParams imgContainerParams = containerLayout.getLayoutParams();
        imgContainerParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        if(textWidth > bubbleWidth){
            imgContainerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Same long-press-then-swallow-release pattern as the other message views.
     */
    private void bindLongPressListeners(TextView view) {
        view.setOnLongClickListener(v -> {
            MessageListRecyclerView.this.hasAudio = true;
            return false;
        });
        view.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP && hasAudio) {
                hasAudio = false;
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hasAudio = false;
            }
            return v.onTouchEvent(event);
        });
    }


    private void setTimeText(TextView timeTxt, long dateFromat) {
        timeTxt.setText(TimeUtility.formatMessegeTime(dateFromat));
    }

}
