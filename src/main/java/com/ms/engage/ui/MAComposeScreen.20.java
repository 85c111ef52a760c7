package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomDrawable;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageUser;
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
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ChatCustomEditText;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;

@SuppressLint("InflateParams,ClickableViewAccessibility,ApplySharedPref")
public class MAComposeScreen extends ProjectBaseActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener, IGotIMPushCallback,
        IPushNotifier, IHttpResponseListener, ITypingTimeoutListener, IGotColleagueDetailsNotifier, IFileUploadListener, IMsgAckUpdateNotifier,
        IMsgDeliveryStatusPollNotifier, IUpdateFeedCountListener, MediaRecorder.OnInfoListener, IGotConversationsListener, IMSettingsPushNotifier,
        SpecialMessageAdapter.OnSpecialMenuItemClickListener, MessageListRecyclerView.EffectAnimationCallback, ChatCustomEditText.OnRichContentInsertedListener, OnComposeActionTouch,
        ReactionView.SelectedReactionListener{

    static final String TAG = MAComposeScreen.class.getSimpleName();
    protected boolean isDelete;
    protected WeakReference<MAComposeScreen> _instance;
    EmptyRecyclerView messageList;
    protected MessageListRecyclerView adapter;

    public MConversation conv;
    private boolean isConversationStale;
    private MenuDrawer menuDrawer;
    private ListView listView;

    protected View chatHeaderView;
    private MAToolBar composeToolbar;
    private BottomSheetBehavior bottomSheetBehavior2;
    View specialMenuView;
    Toolbar toolbar;
    private MediaRecorder mediaRecorder;
    private File audioFile;
    private Chronometer recordingChronometer;
    Handler recordHandler;
    private final Handler uiHandler;
    private int pendingState;
    private int audioDragPosition;
    private String audioFilePath;
    private int dragPosition;

    private boolean isNewConversation;

    @Override
    public void updateUniversalComposeOptions() {
        // The compose button is shown only when share actions exist and this screen is hosted
        // inside a parent activity.
        String[] shareActions = Utility.getAppsRelatedShareActions(_instance.get(), "MangoTalk",false);
        ArrayList<String> options = new ArrayList<>(Arrays.asList(shareActions));
        // With no share actions the button is hidden, even when there is a parent.
        if(options.isEmpty()){
            findViewById(R.ViewIds.compose_btn).setVisibility(View.GONE);
        }else {
            if(getParent()!=null){
                findViewById(R.ViewIds.compose_btn).setVisibility(View.VISIBLE);
                Utility.setComposeBtnColor(_instance.get(),findViewById(R.ViewIds.compose_btn));
                findViewById(R.ViewIds.compose_btn).setOnTouchListener(_instance.get());
            }
        }
    }

    @Override
    public void updateWhatsNewChats() {

    }

    // Throws any throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * These views are looked up when the listener is constructed, so it must be created after the
     * layout holding them is set.
     */
    class RecordDragListener implements View.OnDragListener {
        TextView deleteAudioText = findViewById(R.ViewIds.txt_audio_delete);
        TextView deleteVideoText = findViewById(R.ViewIds.txt_video_delete);
        ImageView videoButton = findViewById(R.ViewIds.start_video_recording);
        ImageView audioButton = findViewById(R.ViewIds.start_audio_recording);

        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
                // Each drag start resets both delete labels to the "drag to cancel" prompt, so no
                // selected state is left over from a previous drag.
                case DragEvent.ACTION_DRAG_STARTED:
                    if (v.getId() == R.ViewIds.invisible_video) {
                        deleteAudioText.setSelected(false);
                        deleteAudioText.setText(R.string.str_drag_to_cancel);
                    } else if (v.getId() == R.ViewIds.invisible_audio) {
                        deleteVideoText.setText(R.string.str_drag_to_cancel);
                        deleteVideoText.setSelected(false);
                    }
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    // Entering the target view turns the matching delete label red and dims the
                    // recording button, showing that release will cancel.
                    if (dragPosition == pendingState && v.getId() == R.ViewIds.invisible_video) {
                        deleteAudioText.setSelected(true);
                        deleteAudioText.setText(R.string.str_cancel_recording);
                        ((ImageView) findViewById(R.ViewIds.img_delete_audio)).setColorFilter(ContextCompat.getColor(_instance.get(), R.color.red));
                        audioButton.setImageResource(R.drawable.audio_talk);
                        audioButton.setAlpha(.5f);
                        audioButton.clearColorFilter();
                    } else if (dragPosition == audioDragPosition && v.getId() == R.ViewIds.invisible_audio) {
                        deleteVideoText.setSelected(true);
                        deleteVideoText.setText(R.string.str_cancel_recording);
                        ((ImageView) findViewById(R.ViewIds.img_delete_video)).setColorFilter(ContextCompat.getColor(_instance.get(), R.color.red));
                        videoButton.setImageResource(R.drawable.video_talk);
                        videoButton.setAlpha(.5f);
                        videoButton.clearColorFilter();
                    } else if (dragPosition == pendingState && v.getId() == R.ViewIds.invisible_audio) {
                        ((ImageView)findViewById(R.ViewIds.img_delete_audio)).clearColorFilter();
                        audioButton.setImageResource(R.drawable.audio_pressed);
                        audioButton.setAlpha(1.f);
                        audioButton.setColorFilter(ContextCompat.getColor(_instance.get(), R.color.home_text_color));
                    } else if (dragPosition == audioDragPosition && v.getId() == R.ViewIds.invisible_video) {
                        ((ImageView)findViewById(R.ViewIds.img_delete_video)).clearColorFilter();
                        videoButton.setImageResource(R.drawable.video_pressed);
                        videoButton.setAlpha(1.f);
                        videoButton.setColorFilter(ContextCompat.getColor(_instance.get(), R.color.home_text_color));
                    }

                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    if (dragPosition == pendingState && v.getId() == R.ViewIds.invisible_video) {
                        deleteAudioText.setSelected(false);
                        deleteAudioText.setText(R.string.str_drag_to_cancel);
                        ((ImageView)findViewById(R.ViewIds.img_delete_audio)).clearColorFilter();
                        audioButton.setImageResource(R.drawable.audio_pressed);
                        audioButton.setAlpha(1.f);
                        audioButton.setColorFilter(ContextCompat.getColor(_instance.get(), R.color.home_text_color));
                    } else if (dragPosition == audioDragPosition && v.getId() == R.ViewIds.invisible_audio) {
                        deleteVideoText.setSelected(false);
                        deleteVideoText.setText(R.string.str_drag_to_cancel);
                        ((ImageView)findViewById(R.ViewIds.img_delete_video)).clearColorFilter();
                        videoButton.setImageResource(R.drawable.video_pressed);
                        videoButton.setAlpha(1.f);
                        videoButton.setColorFilter(ContextCompat.getColor(_instance.get(), R.color.home_text_color));
                    }
                    break;
                case DragEvent.ACTION_DROP:
                    Message message;
                    // The drop target and the recording kind must match: an audio drag is only
                    // acted on when it lands on the invisible_video view, and a video drag only on
                    // invisible_audio.
                    if (dragPosition==pendingState && v.getId()==R.ViewIds.invisible_video){
                        ((View) event.getLocalState()).setVisibility(View.VISIBLE);
                        // A chronometer showing the "completed" text means recording already
                        // stopped, so the existing file is sent instead of stopping the recorder.
                        if(recordingChronometer.getText().toString().equalsIgnoreCase(getString(R.string.completed))) {
                            if( audioFile.exists()){
                                // A zero-length audio file is not attached and no message is
                                // posted to recordHandler.
                                if(audioFile.length()!=0L){
                                    addRecordingAttachment();
                                    message = new Message();
                                } else {
                                    return true;
                                }
                            } else {
                                return true;
                            }
                        }else if(mediaRecorder!=null) {
                            stopAudioRecording3(true);
                            message = new Message();
                        }else{
                            return true;
                        }
                        recordHandler.sendMessage(message);
                    }else if (dragPosition==audioDragPosition && v.getId()==R.ViewIds.invisible_audio){
                        ((View) event.getLocalState()).setVisibility(View.VISIBLE);
                        if(recordingChronometer.getText().toString().equalsIgnoreCase(getString(R.string.completed))) {
                            // Only existence is checked for the video file, not its length, unlike
                            // the audio branch.
                            if(new File(audioFilePath).exists()){
                                sendRecordedVideo();
                                message = new Message();
                            } else {
                                return true;
                            }

                        }else if(mediaRecorder!=null){
                            MAComposeScreen.stopVideoRecording(MAComposeScreen.this, true);
                            message = new Message();
                        }else{
                            return true;
                        }
                        recordHandler.sendMessage(message);
                    }
                    break;

                // ACTION_DRAG_ENDED is delivered to every listening view after each drag,
                // including after a successful drop, so it also runs after ACTION_DROP.
                case DragEvent.ACTION_DRAG_ENDED: {
                    if (dragPosition == pendingState && v.getId() == R.ViewIds.invisible_video) {
                        // With a completed recording still on disk at drag end, the file is
                        // deleted and the delete icon is animated.
                        if(recordingChronometer.getText().toString().equalsIgnoreCase(getString(R.string.completed))) {
                            if( audioFile.exists()){
                                audioFile.delete();
                            }
                            animateDeleteIcon(true);
                        }else{
                            stopAudioRecording3(false);
                        }
                    } else if (dragPosition == audioDragPosition && v.getId() == R.ViewIds.invisible_audio) {
                      if(recordingChronometer.getText().toString().equalsIgnoreCase(getString(R.string.completed))){
                          // This local File shadows the audioFile field; only the video file at
                          // audioFilePath is removed here.
                          File audioFile = new File(audioFilePath);
                          if(audioFile.exists()){
                              audioFile.delete();
                          }
                          animateDeleteIcon(false);
                      }else{
                          MAComposeScreen.stopVideoRecording(MAComposeScreen.this, false);
                      }
                    }
                    break;
                }
            }
            return true;
        }

    }

    protected void updateHeader() {
        Log.d(TAG, "updateHeader() BEGIN");
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        chatHeaderView = inflater.inflate(R.layout.chat_header_layout, null);

        MAThemeUtil.INSTANCE .setViewBackgroundColor(chatHeaderView,MAThemeUtil.INSTANCE.getThemeColorDark(_instance.get()));

        final ImageButton backBtn = chatHeaderView.findViewById(R.ViewIds.header_back_btn);
        MAThemeUtil.INSTANCE.setProgressBarColor( chatHeaderView.findViewById(R.ViewIds.progress_loader));
        backBtn.setOnClickListener(_instance.get());

        backBtn.setBackgroundResource(UiUtility.getHeaderBarSelector());

        backBtn.setImageResource(R.drawable.logo_with_arrow);
        backBtn.setColorFilter(ContextCompat.getColor(_instance.get(), R.color.header_bar_icon_txt_color), PorterDuff.Mode.SRC_IN);
        PressEffectHelper.attach(chatHeaderView.findViewById(R.ViewIds.header_back_btn));
        ((TextAwesome) chatHeaderView.findViewById(R.ViewIds.drawer_btn)).setText(R.string.far_fa_list_ul);

        if (isNewConversation) {
            chatHeaderView.findViewById(R.ViewIds.info_btn).setVisibility(View.INVISIBLE);
            ((TextView) chatHeaderView.findViewById(R.ViewIds.conv_name_text)).setText(R.string.str_new_chat);
            chatHeaderView.findViewById(R.ViewIds.status_text).setVisibility(View.GONE);
        } else {
            // App type 6 uses a drawer-style header; for a deleted conversation only groups keep
            // the text drawer entry, and the mute icon is hidden.
            if (EngageApp.getAppType() == 6) {
                if(!isDelete) {
                    View box_btn_info = chatHeaderView.findViewById(R.ViewIds.drawer_btn);
                    chatHeaderView.findViewById(R.ViewIds.drawer_txt).setVisibility(View.GONE);
                    chatHeaderView.findViewById(R.ViewIds.drawer_txt).setOnClickListener(null);
                    box_btn_info.setVisibility(View.VISIBLE);
                    PressEffectHelper.attach(box_btn_info);
                    box_btn_info.setOnClickListener(_instance.get());
                }else{
                    if (conv != null && conv.isGroup) {
                        chatHeaderView.findViewById(R.ViewIds.drawer_btn).setVisibility(View.GONE);
                        chatHeaderView.findViewById(R.ViewIds.drawer_txt).setVisibility(View.VISIBLE);
                        chatHeaderView.findViewById(R.ViewIds.drawer_txt).setOnClickListener(_instance.get());
                    } else {
                        chatHeaderView.findViewById(R.ViewIds.drawer_btn).setVisibility(View.GONE);
                        chatHeaderView.findViewById(R.ViewIds.drawer_txt).setVisibility(View.GONE);
                    }
                    chatHeaderView.findViewById(R.ViewIds.mute_img).setVisibility(View.GONE);
                }
            } else {
                // The drawer button replaces the info button only for group conversations opened
                // with the "fromProject" intent extra.
                if (conv != null && conv.isGroup  && getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("fromProject")) {
                    chatHeaderView.findViewById(R.ViewIds.drawer_btn).setVisibility(View.VISIBLE);
                    chatHeaderView.findViewById(R.ViewIds.drawer_btn).setOnClickListener(_instance.get());
                    chatHeaderView.findViewById(R.ViewIds.info_btn).setVisibility(View.GONE);
                } else {
                    PressEffectHelper.attach(chatHeaderView.findViewById(R.ViewIds.info_btn));
                    // The info button is shown only for ad hoc groups; group conversations also
                    // get the list icon on it.
                    if (Utility.isAdhocGroup(conv))
                        chatHeaderView.findViewById(R.ViewIds.info_btn).setVisibility(View.VISIBLE);
                    else
                        chatHeaderView.findViewById(R.ViewIds.info_btn).setVisibility(View.GONE);
                    if(conv!=null && conv.isGroup) {
                        ((TextAwesome) chatHeaderView.findViewById(R.ViewIds.info_btn)).setText(R.string.far_fa_list_ul);
                    }
                    chatHeaderView.findViewById(R.ViewIds.drawer_btn).setVisibility(View.GONE);
                    PressEffectHelper.attach(chatHeaderView.findViewById(R.ViewIds.info_btn));
                }
            }

        }
        MAThemeUtil.INSTANCE.setTextViewColor((TextView) chatHeaderView.findViewById(R.ViewIds.conv_name_text), ContextCompat.getColor(_instance.get(), R.color.header_bar_title_txt_color));

        chatHeaderView.findViewById(R.ViewIds.conv_name_text).setOnClickListener(_instance.get());

        composeToolbar = new MAToolBar(_instance.get(), toolbar);
        composeToolbar.toolbar.addView(chatHeaderView);

        // When hosted inside a parent activity, the support action bar is hidden so only the
        // custom chat header shows.
        if (getParent() != null) {
            if (getSupportActionBar() != null)
                getSupportActionBar().hide();
        }
        Log.d(TAG, "updateHeader() END");
    }

    protected void updateRightDrawerOptionsList(EngageUser selectedUser, MConversation conv) {
        ArrayList<String> optionsName = new ArrayList<>();
        ArrayList<Integer> optionIDs = new ArrayList<>();
        // With a null conversation the list adapter is left unchanged.
        if (conv != null) {
            if (conv.isGroup){
                // Members are listed unless canViewMember is "G", in which case only admins, team
                // admins or the creator see them; settings are always listed for groups.
                if (!conv.canViewMember.equalsIgnoreCase("G") || Engage.isAdmin || conv.isTeamAdmin || conv.creatorID.equalsIgnoreCase(Engage.felixId)) {
                    optionsName.add(getString(R.string.members_txt));
                    optionIDs.add(R.drawable.project_member);

                }
                optionsName.add(getString(R.string.settings_str));
                optionIDs.add(R.drawable.project_settings);
            }

            CustomOptionAdapter optionAdapter = new CustomOptionAdapter(optionsName, optionIDs);
            listView.setAdapter(optionAdapter);
        }
    }

    private final class RecordingLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            // dragView stays null if v is neither recording button, and the getTag call below
            // would then throw.
            View dragView = null;
            if(v.getId()==R.ViewIds.start_audio_recording) {
                // Recording starts only once the permission is granted; otherwise permission is
                // requested and no drag begins.
                if (PermissionUtil.checkAudioPermission(_instance.get())) {
                    MAComposeScreen.prepareAudioRecording(MAComposeScreen.this);
                    startAudioRecording();
                    dragView = findViewById(R.ViewIds.invisible_audio);
                    dragView.setTag("audio");
                } else {
                    // The permission request goes through the parent activity when this screen is
                    // hosted inside one, so the parent receives the result.
                    Context context = getParent() == null ? _instance.get() : getParent();
                    PermissionUtil.askAudioPermission((BaseActivity) context);
                    return true;
                }
            }else if(v.getId()==R.ViewIds.start_video_recording){
                if (PermissionUtil.checkVideoPermission(_instance.get())) {
                    MAComposeScreen.prepareVideoRecording(MAComposeScreen.this);
                    startVideoRecording2();
                    dragView = findViewById(R.ViewIds.invisible_video);
                    dragView.setTag("video");
                } else {
                    Context context = getParent() == null ? _instance.get() : getParent();
                    PermissionUtil.askVideoPermission((BaseActivity) context);
                    return true;
                }
            }
            // The tag ("audio" or "video") is sent both as the clip label and as the plain-text
            // clip item.
            ClipData.Item item = new ClipData.Item("" + dragView.getTag());
            String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
            ClipData dragData = new ClipData((CharSequence) dragView.getTag(),mimeTypes, item);
            View.DragShadowBuilder myShadow = new View.DragShadowBuilder(dragView);
            // Passing dragView as local state lets the drop handler get back the source view
            // through event.getLocalState().
            dragView.startDrag(dragData,   // the data to be dragged
                    myShadow,  // the drag shadow builder
                    dragView,      // local state handed to the drag listener
                    0          // flags
            );
            return true;
        }
    }

    private class AttachmentSendTask extends AsyncTask implements Serializable {
        CustomGalleryItem customGalleryItem;

        @Override
        protected Object doInBackground(Object[] params) {
            int index = (Integer) params[0];
            customGalleryItem = (CustomGalleryItem) params[1];
            try {
                BitmapDrawable bitmapDrawable = null;

                // Only video items get a thumbnail drawable cached; other types go straight on to
                // sendAttachment3 with no cache entry.
                if (customGalleryItem.mimeType.startsWith("video")) {
                    Bitmap source = null;
                    // createVideoThumbnail returns null when no frame can be decoded; any
                    // exception from the scaling step is caught and only logged.
                    source = ThumbnailUtils.createVideoThumbnail(customGalleryItem.sdcardPath, 2);
                    Bitmap scaledBmp = FileUtility.createScaledBitmap(source, (int) getResources().getDimension(R.dimen.chat_image_max_width), (int) getResources().getDimension(R.dimen.chat_image_max_width));
                    // The source bitmap is recycled once the scaled copy exists, so only the
                    // scaled bitmap is kept in the drawable.
                    if(source!=null) {
                        source.recycle();
                    }
                    bitmapDrawable = new BitmapDrawable(_instance.get().getResources(), scaledBmp);
                }

                if (bitmapDrawable != null)
                    Cache.attachmentDrawable.add(new CustomDrawable(index, bitmapDrawable, customGalleryItem.sdcardPath));

            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object aVoid) {
            super.onPostExecute(aVoid);
            // sendAttachment3 runs on the UI thread even when thumbnail creation failed, because
            // the background errors are caught above.
            sendAttachment3(customGalleryItem);
        }
    }

    private class SafeLinearLayoutManager extends LinearLayoutManager {

        public SafeLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // An IndexOutOfBoundsException during layout is swallowed here instead of crashing the
            // activity; this typically happens when the adapter's data changed without a matching
            // notify call before layout ran.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                if (MAComposeScreen.this.messageList != null) {
                    // The full refresh is posted rather than run inline because
                    // notifyDataSetChanged may not be called while RecyclerView is still computing
                    // a layout.
                    MAComposeScreen.this.messageList.post(() -> {
                        // Rechecked inside the posted runnable because the adapter may have been
                        // cleared, or another layout pass started, by the time it runs.
                        if (MAComposeScreen.this.adapter != null && !MAComposeScreen.this.messageList.isComputingLayout()) {
                            MAComposeScreen.this.adapter.notifyDataSetChanged();
                        }
                    });
                }
                Log.w("MRV", "IndexOutOfBoundsException");

            }
        }
    }

}
