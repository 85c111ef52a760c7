package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.os.SystemClock;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomDrawable;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MFile;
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
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ChatCustomEditText;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import app.text.CommonHelpers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MModel;

@SuppressLint("InflateParams,ClickableViewAccessibility,ApplySharedPref")
public class MAComposeScreen extends ProjectBaseActivity
        implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener,  IGotIMPushCallback, IPushNotifier ,IHttpResponseListener ,ITypingTimeoutListener,  IGotColleagueDetailsNotifier, IFileUploadListener, IMsgAckUpdateNotifier, IMsgDeliveryStatusPollNotifier, IUpdateFeedCountListener, MediaRecorder.OnInfoListener, IGotConversationsListener, IMSettingsPushNotifier, SpecialMessageAdapter.OnSpecialMenuItemClickListener, MessageListRecyclerView.G, ChatCustomEditText.OnRichContentInsertedListener, OnComposeActionTouch, ReactionView.SelectedReactionListener {

    //region private Variables
    static final String TAG = MAComposeScreen.class.getSimpleName();
    private boolean isComposeEnabled;
    private String lastSearchText;
    private boolean needsReload;
    boolean forceReload;
    private String audioFilePath;
    private ArrayList<PrintJob> printJobs;
    boolean attachmentPending;
    int specialMessageType;

    protected WeakReference<MAComposeScreen> _instance;
    protected String convId;
    protected boolean isFromInfo;
    protected boolean isRefreshRequired;
    protected MessageListRecyclerView adapter;
    protected View chatHeaderView;
    private TextView headerTextView;
    private MenuDrawer menuDrawer;
    protected boolean isDelete;
    public MConversation conv;
    protected EngageUser colleague;
    protected String colleagueFelixID;
    protected PopupWindow popupWindow;

    //endregion

    //region MenuDrawer
    private BottomSheetBehavior bottomSheetBehavior2;
    View specialMenuView;
    Toolbar toolbar;
    EmptyRecyclerView messageList;
    private SpecialMessageAdapter specialMessageAdapter;
    //endregion

    private Drawable placeholderDrawable;
    private MediaRecorder mediaRecorder;

    //region Fragment Special Menu
    boolean isPresenceInfoHidden;
    private Chronometer recordingChronometer;
    TextAwesome specialMenuIcon;
    //endregion

    //region Voice Message


    private void sendRecordedVideo() {
        // Only recordings of at least two seconds (chronometer base to now) with a non-empty path
        // and a non-empty file are sent; shorter or empty recordings are dropped without notice.
        if (TimeUnit.MILLISECONDS.toSeconds(SystemClock.elapsedRealtime() - recordingChronometer.getBase()) >= 2 && audioFilePath != null && audioFilePath.length() > 0 && new File(audioFilePath).length() != 0) {
            CustomGalleryItem customGalleryItem = new CustomGalleryItem();
            customGalleryItem.id = CommonHelpers.appendCurrentTime(CommonHelpers.newBuilderFromString(""));
            customGalleryItem.sdcardPath = audioFilePath;
            customGalleryItem.mimeType = "video";
            customGalleryItem.updatedAt = System.currentTimeMillis();
            customGalleryItem.fileName = audioFilePath.substring(audioFilePath.lastIndexOf('/') + 1);
            customGalleryItem.type = FileUtility.getExtentionOfFile(customGalleryItem.fileName);

            File file = new File(audioFilePath);
            if (!audioFilePath.startsWith("file://"))
                audioFilePath = CommonHelpers.newBuilderFromString("file://").append(audioFilePath).toString();
            if (file.exists())
                customGalleryItem.fileSize = CommonHelpers.newBuilderFromString("").append(file.length()).toString();
            // The current size of Cache.attachmentDrawable is passed as the first task argument,
            // so the new item is placed after any attachments already cached.
            new AttachmentSendTask(null).execute(Cache.attachmentDrawable.size(), customGalleryItem);
            // Clearing the path makes a second call fail the non-empty check above, so the same
            // recording cannot be sent twice.
            audioFilePath = "";
        }
    }
    //endregion

    private void refreshMessageList() {
        // While an attachment is pending the list is not reloaded, so the attachment's optimistic
        // bubble is not replaced before it is sent.
        if(!attachmentPending) {
            if (conv.convers.size() > 0) {
                // The id of the message at index 0 is kept as the paging anchor; conv is
                // dereferenced here before the null check that follows.
                lastSearchText = ((MModel) conv.getMessage(0)).id;
            }

            if (conv != null) {
                // What 2 and -176 mean is decided by mHandler; -176 is passed in both arg slots.
                Message message = mHandler.obtainMessage(2, -176, -176);
                mHandler.sendMessage(message);

            }
        }
    }

    private void fetchOldMessages2() {
        Log.d(TAG, "fetchOldMessages() " + "BEGIN");
        if (conv.convers.size() > 0) {
            lastSearchText = ((MModel) conv.getMessage(0)).id;
        }
        // The "-50" count, with the oldest loaded message id as anchor, asks for the batch of
        // messages before that anchor; with no loaded messages the previous anchor is reused.
        RequestUtility.sendOlderChatsRequest(_instance.get(), convId, lastSearchText, "-50", _instance.get(), getIHttpTransactionListener(), forceReload);
        Log.d(TAG, "fetchOldMessages() " + "END");
        if(isFromInfo){
        }
    }

    //region Create/Destroy Events

    private EngageUser getConversationColleague() {
        EngageUser conversationColleague = null;
        if (conv.members != null && !conv.members.isEmpty()) {
            // Only conversations with at least two members give a colleague; the first member who
            // is not the current user (Engage.felixId) is picked, so in a group the result is the
            // first or second member only.
            if (conv.members.size() >= 2) {
                MMember engageMember = conv.members.get(0);
                String id = ((MModel) engageMember.user).id;

                // id is dereferenced without a null check, so a first member with a user that has
                // no id throws here.
                if (id.equals(Engage.felixId)) {
                    engageMember = conv.members.get(1);
                }

                MModel engageUser = engageMember.user;
                if (engageUser != null) {
                    conversationColleague = MAColleaguesCache.getColleague(engageUser.id);
                }
            }
        }
        return conversationColleague;
    }

    private void autoDestructView(){
        String autodetructValue;
        String autodetructTittle;
        if(Engage.autoDestruct && Utility.isautodestructionkLayoutVisible(_instance.get())){
            findViewById(R.id.auto_destruct_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.auto_destruct_cancel).setOnClickListener(_instance.get());
            // The stored value is either "r" (destruct once read by all) or a whole number of
            // hours; the default "n" matches neither and makes parseInt below throw.
            autodetructValue = PulsePreferencesUtility.INSTANCE.get(_instance.get()).getString("auto_destruct_value", "n");
            TextView autoDestructMessageView = findViewById(R.id.txt_auto_destrucation_message);
            autodetructTittle = "";
            if (autodetructValue.equalsIgnoreCase("r")) {
                autodetructTittle = getString(R.string.str_auto_destrucation_read_by_all);
            } else {
                int time = Integer.parseInt(autodetructValue);
                autodetructTittle = getString(R.string.str_auto_destrucation);
                // Hours are shown as days from 24 upward, using integer division: 1 gives "hour",
                // 12 gives "12 hours", 24 gives "day", 72 gives "3 days", and 36 also gives "day".
                int tempTime = time / 24;
                if (tempTime < 1) {
                    if (autodetructValue.equalsIgnoreCase("1"))
                        autodetructTittle = String.format(
                                autodetructTittle,
                                getString(R.string.str_hour));
                    else
                        autodetructTittle = String.format(
                                autodetructTittle,
                                CommonHelpers.newBuilderConcatTwo(autodetructValue, " ").append(getString(R.string.str_hours)).toString());
                } else {
                    if (tempTime == 1)
                        autodetructTittle = String.format(
                                autodetructTittle,
                                getString(R.string.str_day));
                    else
                        autodetructTittle = String.format(
                                autodetructTittle,
                                tempTime + " " + getString(R.string.str_days));
                }
            }
            autoDestructMessageView.setText(autodetructTittle);
        }else {
            findViewById(R.id.auto_destruct_layout).setVisibility(View.GONE);
        }

    }

    private void deleteConversationAndFinish() {
        if (conv != null) {
            // The conversation is deleted through the base activity's context, then the colleague
            // entry is removed from the cache only if it still points at this same conversation.
            Utility.deleteConv(BaseActivity.baseIntsance.get(), conv.id);
            if (colleague != null) {
                String colleagueConvId = colleague.conversationId;
                if (colleagueConvId != null && colleagueConvId.equals(conv.id)) {
                    MAColleaguesCache.getInstance().deleteUser(colleague.id, _instance.get());
                }
            }
        }
        // Result code 1015 tells the calling screen that the conversation was deleted;
        // isActivityPerformed is set before finish() so the base activity handles the close as a
        // deliberate action.
        setResult(1015);
        isActivityPerformed = true;
        finish();
    }
    //endregion

    private void hideAttachmentPopup2() {
        Log.d(TAG, "hideAttachmentPopup() " + "BEGIN");
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        Log.d(TAG, "hideAttachmentPopup() " + "END");
    }

    private void updateComposeVisibility() {
        if (isDelete) {
            findViewById(R.id.text_compose_layout).setVisibility(View.GONE);
            findViewById(R.id.delete_message_layout).setVisibility(View.VISIBLE);
            updateDeleteCount();
        } else {
            // When isComposeEnabled is true the compose bar is hidden; only the false branch shows
            // the list and compose bar and hides the delete bar.
            if (isComposeEnabled) {
                findViewById(R.id.text_compose_layout).setVisibility(View.GONE);
            } else {
                if (findViewById(R.id.chat_messages_list) != null) {
                    findViewById(R.id.chat_messages_list).setVisibility(View.VISIBLE);
                    findViewById(R.id.text_compose_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.delete_message_layout).setVisibility(View.GONE);
                    findViewById(R.id.delete_message_layout).setOnClickListener(null);
                }
            }
        }
        findViewById(R.id.progress_large).setVisibility(View.GONE);
        if (isFromInfo) {
        }
    }

    private void updateChatHeader() {
        if (chatHeaderView != null) {
            chatHeaderView.findViewById(R.id.progress_loader).setVisibility(View.GONE);
            // The status line is shown only for a one-to-one chat whose colleague's conversation
            // id matches this conversation.
            if (colleague != null && colleague.conversationId != null && conv != null && colleague.conversationId.equals(conv.id)) {
                TextView status_text = chatHeaderView.findViewById(R.id.status_text);
                status_text.setVisibility(View.VISIBLE);
            }
        }
        hideDecryptingLoader();
    }

    private void collapseBottomSheet(){
        bottomSheetBehavior2.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void showEditLayout() {
        findViewById(R.id.edit_layout).setVisibility(View.VISIBLE);
        updateTalkButtonState(false);
        specialMenuView.findViewById(R.id.talk_divider_view).setVisibility(View.GONE);
        specialMenuView.findViewById(R.id.add_talk_layout).setBackgroundResource(0);
        BottomSheetBehavior.from(findViewById(R.id.layout_bottom_sheet)).setState(BottomSheetBehavior.STATE_HIDDEN);
        findViewById(R.id.divider_view).setVisibility(View.VISIBLE);
    }



    private void notifyAdapterChanged() {
        if (messageList != null)
            messageList.post(() -> {
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            });
    }

    //region ColleagueDelegate
    private String getStatusText(EngageUser user) {
        String text = "";
        if (user.customStatusModel != null)
            text = new StringBuilder().append(user.customStatusModel.getDisplayStatus()).append(" ")
                    .append(user.customStatusModel.isDND() ? CommonHelpers.newBuilderFromString("| ").append(getString(R.string.str_do_not_distrub_until)).
                            append(user.customStatusModel.getStatusExpireTime() != 0 ? CommonHelpers.newBuilderFromString(" ").append(String.format(getString(R.string.str_until_format), TimeUtility.getAckFormatTime(user.customStatusModel.getStatusExpireTime()))).toString() : "").toString() : "").toString();
        else
            text = user.customStatus;

        return text;
    }
    //endregion

    //region ShareChat
    private void shareChat(int msgSize, String text, ArrayList<Uri> uri, boolean isFileType) {

        AnalyticsUtility.sendEventOnScreen("a_chat_share", "conversation", msgSize + "_message", "share_chat");
        Intent shareIntent = new Intent();
        if (text.length() != 0) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        }

        if ((uri == null || uri.size() == 0)) {
            // Nothing is shared when there is neither text nor a stream.
            if (text.length() == 0) return;
            shareIntent.setType("text/plain");
            shareIntent.setAction(Intent.ACTION_SEND);

        } else {
            shareIntent.setType(isFileType ? "*/*" : "image/*");

            // Several URIs need ACTION_SEND_MULTIPLE with a list extra; a single URI uses
            // ACTION_SEND with one stream extra.
            if (uri.size() > 1) {
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uri);

            } else {
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri.get(0));
            }
        }

        startActivity(Intent.createChooser(shareIntent, getString(R.string.str_share)));
    }




    @RequiresApi(api = 19)
    private void printWebView(WebView webView) {


        if (Build.VERSION.SDK_INT >= 19) {

            PrintManager printManager = (PrintManager) _instance.get().getSystemService(Context.PRINT_SERVICE);
            PrintJob printJob;
            PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();

            String jobName = getString(R.string.app_name) + " Document";

            printJob = printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());

            // Jobs are kept in printJobs; this list must be created before the first print or
            // add() throws.
            printJobs.add(printJob);
        }
    }

    private void setupPresenceInfoIcon(TextView presenceInfoTv) {
        if (!isPresenceInfoHidden) {
            // Index 2 of getCompoundDrawables is the right-hand (end) drawable, so its width marks
            // the tap area for the info icon.
            placeholderDrawable = presenceInfoTv.getCompoundDrawables()[2];
            if (placeholderDrawable == null)
                placeholderDrawable = ContextCompat.getDrawable(_instance.get(), R.drawable.info_icon);
            findViewById(R.id.presence_info_view).setOnTouchListener((v, event) -> {
                // A touch on the right-hand info icon opens the presence info screen
                if (presenceInfoTv.getCompoundDrawables()[2] != null
                        && event.getX() > (presenceInfoTv.getWidth() - presenceInfoTv.getPaddingRight()
                        - placeholderDrawable.getIntrinsicWidth())) {
                    // Only ACTION_DOWN opens the screen; the other events of the same gesture are
                    // still consumed so the animation does not fire.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        Intent presenceInfoIntent = new Intent(_instance.get(), PresenceInfoActivity.class);
                        isActivityPerformed = true;
                        startActivity(presenceInfoIntent);
                        UiUtility.startActivityTransition(_instance.get());
                    }
                    return true;
                }
                animatePresenceInfo();
                return true;
            });
        } else {
            presenceInfoTv.setCompoundDrawables(null, null, null, null);
            findViewById(R.id.presence_info_view).setOnTouchListener((v, event) -> {
                animatePresenceInfo();
                return true;
            });
        }
    }

    private void sendAttachment3(CustomGalleryItem item) {

        Log.d(TAG, "sendAttachment(msgTobeSend) " + "BEGIN");
        CommonHelpers.logBuilderText(CommonHelpers.newBuilderFromString("sendAttachment  item.fileName "), item.fileName, TAG);

        if (item.fileName != null && item.fileName.trim().length() > 0) {
            if (Environment.getExternalStorageState().equalsIgnoreCase(
                    Environment.MEDIA_MOUNTED)) {
                // Send Attachment Message
                long now = System.currentTimeMillis();
                // Type 16 is a plain attachment and 2 is an attachment with a caption;
                // caption.getBytes() below is called even for the 16 case, so a null caption
                // throws there.
                byte msgtype = 16;
                if (item.caption != null && item.caption.length() != 0)
                    msgtype = 2;
                EngageMMessage engageMessage = new EngageMMessage(Engage.felixId,
                        CommonHelpers.concatLong("", now),
                        item.caption.getBytes(),
                        msgtype, (byte) 1, Long
                        .parseLong("" + now), Engage.myFullName);

                // The message takes its current special setting (ack, time bomb) from the global
                // Cache.messageSettings; value 3 is also logged as a time bomb attachment.
                engageMessage.messageAckType = Cache.messageSettings;
                // Analytics code
                if (engageMessage.messageAckType == 3) {
                    MConversation convdata = engageMessage.conv;
                    AnalyticsUtility.sendEventOnScreen(convdata != null && convdata.isGroup ? "a_team_conversation" : "a_coworker_conversation", "conversation", "messages_stats", "time_bomb_attachment");
                }

                MFile mFile = new MFile(CommonHelpers.appendCurrentTime(CommonHelpers.newBuilderFromString("")),
                        item.fileName, "", item.sdcardPath, "",
                        CommonHelpers.newBuilderFromString("").append(item.updatedAt).toString(), item.fileSize, "",
                        CommonHelpers.newBuilderFromString("").append(engageMessage.sender).toString(),
                        "", "", "", engageMessage.fromUserName, "", "0",
                        "", "", "N", "N", "N", "", "");

                if (FileUtility.isImage(FileUtility
                        .getExtentionOfFile(item.sdcardPath))) {
                    try {
                        int index = new CustomDrawable().getIndexOfPath(item.sdcardPath);
                        // -1 means no cached drawable exists for this path, so a preview is
                        // decoded and scaled to the chat image width; otherwise the cached
                        // drawable is reused.
                        if (index == -1) {
                            Bitmap previewBitmap = FileUtility.decodeFile(item.sdcardPath,
                                    (int) getResources().getDimension(R.dimen.chat_image_max_width),
                                    (int) getResources().getDimension(R.dimen.chat_image_max_width));
                            Bitmap originalbitmap = FileUtility.createScaledBitmap(previewBitmap, (int) getResources().getDimension(R.dimen.chat_image_max_width),
                                    (int) getResources().getDimension(R.dimen.chat_image_max_width));
                            mFile.previewImage = new BitmapDrawable(getResources(), originalbitmap);

                            // The decoded bitmap is recycled after the scaled copy is made; this
                            // relies on createScaledBitmap returning a separate bitmap.
                            if (previewBitmap != null) {
                                previewBitmap.recycle();
                            }

                        } else {
                            mFile.previewImage = Cache.attachmentDrawable.get(index).mDrawable;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mFile.contentType = "image";
                    mFile.localStorageViewPath = item.sdcardPath;
                    // The bubble types (9 image, 18 video, 16 audio, 14 other file) choose how the
                    // list draws the attachment.
                    engageMessage.bubbleUIFileType = 9;
                } else if (FileUtility.isVideo(FileUtility
                        .getExtentionOfFile(item.sdcardPath))) {

                    int index = new CustomDrawable().getIndexOfPath(item.sdcardPath);
                    mFile.previewImage = (index == -1) ? new BitmapDrawable(getResources(), Cache.getAttachementPlaceHolder(_instance.get())) : Cache.attachmentDrawable.get(index).mDrawable;
                    mFile.contentType = "video";
                    engageMessage.bubbleUIFileType = 18;
                } else if (FileUtility.isAudio(FileUtility
                        .getExtentionOfFile(item.sdcardPath))) {
                    mFile.contentType = "audio";
                    mFile.duration = item.durationStr;
                    engageMessage.bubbleUIFileType = 16;
                } else {
                    engageMessage.bubbleUIFileType = 14;
                    mFile.previewImage = ContextCompat.getDrawable(_instance.get(),
                            FileUtility.getChatImageFromExtension(item.sdcardPath));
                }


                engageMessage.mfile = mFile;



                // The one-shot special modes 1, 3 and 5 are turned off after one attachment, and
                // the special menu icon and list are reset.
                if (Cache.messageSettings == 1
                        || Cache.messageSettings == 3 || Cache.messageSettings == 5) {
                    onSpecialMenuItemRemoved();
                    MAThemeUtil.INSTANCE.setTextViewColor(specialMenuIcon,
                            ContextCompat.getColor(_instance.get(), R.color.chat_icon_default_color));
                    specialMenuView.findViewById(R.id.title_special_menu).setSelected(false);
                    specialMessageAdapter.refreshList();
                }

                showEditLayout();
                if (conv != null) {
                    conv.addMessage(engageMessage);

                    conv.lastMessage = engageMessage;
                    conv.setLastActiveAt(engageMessage.dateTime);
                    // The message is linked to the conversation after it is added and marked last,
                    // so the bubble drawn from this handler message can reach conv.
                    engageMessage.conv = engageMessage.conv = conv;
                    AnalyticsUtility.sendEventOnScreen("attachment", "conversation", "messages_stats", item.type);

                    Message handlerMessage = mHandler.obtainMessage(2,
                            -180, -180, engageMessage);
                    mHandler.sendMessage(handlerMessage);
                }
            } else {
                Utility.showHeaderToast(_instance.get(), getString(R.string.sdcard_not_mounted_str), 1);
            }
        }
        Log.d(TAG, "sendAttachment(msgTobeSend) " + "END");
    }

    private void updatePresenceIcon(EngageUser user, ImageView presenceIconIV) {
        presenceIconIV.setImageResource(UiUtility.getPresenceStatusIcon(user));
        if (EngageApp.getAppType() == 6) {
            // On app type 6 the presence icon is hidden for a colleague whose presence is 2 and
            // whose activeAt is -1; this reads the colleague field rather than the user argument.
            if (colleague.presence == 2 && colleague.activeAt == -1) {
                presenceIconIV.setVisibility(View.GONE);
            } else {
                presenceIconIV.setVisibility(View.VISIBLE);
            }
        } else {
            presenceIconIV.setVisibility(View.VISIBLE);
        }
    }

    private void handleExistingConversation2(EngageUser colleague, String text) {
        Log.d(TAG, "handleExistingConversation() : " + "BEGIN ");

        convId = colleague.conversationId;
        this.colleague = colleague;
        colleagueFelixID = colleague.id;

        setConversation(MAConversationCache.getInstance().getConversationFromMaster(convId));
        // When the cache does not have this conversation, a two-member chat is created locally and
        // marked stale so it will be fetched from the server.
        if (conv == null) {
            MConversation tempConv = MAConversationCache.getInstance().addChat(convId, new String[]{colleagueFelixID, ((MModel) Engage.myUser).id},
                    getApplicationContext(), true, true, this.colleague.name);
            setConversation(tempConv);

            if(conv != null) {
                conv.isDataStale = true;
                isRefreshRequired = false;
            }
        } else if (!conv.isDataStale && conv.convers.size() == 0) {
            conv.isDataStale = true;
            isRefreshRequired = false;
        }
        refreshConversationView();
        refreshMessageList();
        // The text is sent right away only when the messages are loaded and fresh; otherwise
        // needsReload defers the send until after the reload, and conv is used here without a null
        // check.
        if (conv.convers.size() == 0 || conv.isDataStale) {
            needsReload = true;
        } else {
            sendToExistingConversation(text);
            needsReload = false;
        }
        Log.d(TAG, "handleExistingConversation() : " + "END ");
    }


}
