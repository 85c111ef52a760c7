package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.text.CommonHelpers;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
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
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.TypingIndicatorHandler;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ChatCustomEditText;
import com.ms.engage.widget.MACustomMultiAutoCompleteTextView;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;

@SuppressLint("InflateParams,ClickableViewAccessibility,ApplySharedPref")
public class MAComposeScreen extends ProjectBaseActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener, IGotIMPushCallback,
        IPushNotifier, IHttpResponseListener, ITypingTimeoutListener, IGotColleagueDetailsNotifier,IFileUploadListener, IMsgAckUpdateNotifier,
        IMsgDeliveryStatusPollNotifier, IUpdateFeedCountListener, MediaRecorder.OnInfoListener, IGotConversationsListener, IMSettingsPushNotifier,
        SpecialMessageAdapter.OnSpecialMenuItemClickListener, MessageListRecyclerView.MessageListActionListener, ChatCustomEditText.OnRichContentInsertedListener, OnComposeActionTouch, ReactionView.SelectedReactionListener {
    static final String TAG = MAComposeScreen.class.getSimpleName();

    private File videoFile;
    private String attachmentMimeType;
    private String attachmentFileName;
    private String attachmentFilePath;
    private SpecialMessageAdapter specialMessageAdapter;
    private String attachmentThumbPath;
    EmptyRecyclerView messageList;
    private ArrayList<EngageUser> colleagueList;
    View specialMenuView;
    private TypingIndicatorHandler typingIndicatorHandler;
    protected WeakReference<MAComposeScreen> _instance;
    protected MessageListRecyclerView adapter;
    protected boolean isFromInfo;

    protected LinearLayoutManager linearLayoutManager;
    public byte clPresence;

    public String clPresenceString;
    private MenuDrawer menuDrawer;
    protected EngageUser colleague;
    boolean attachmentPending;
    private int ackCounter;
    private boolean isBackPressed;
    TextAwesome specialMenuIcon;
    private MACustomMultiAutoCompleteTextView colleagueAutoComplete;
    Drawable placeholderDrawable2;

    private ChatCustomEditText messageEditText;
    private int scrollState;
    private String pendingEffect;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult() BEGIN");
        // Request 1023 turns on the acknowledgement indicator: result 0 sets ackCounter to 1,
        // result 1 sets it to 2, and any other result leaves the indicator untouched.
        if(requestCode == 1023){
            if(resultCode == 0){
                findViewById(R.id.ack_status_visibility_icon).setVisibility(View.VISIBLE);
                // The icon is registered for a context menu each time it is shown, so the menu
                // stays reachable after returning from the other screen.
                registerForContextMenu(findViewById(R.id.ack_status_visibility_icon));
                ackCounter = 1;
                // The typing handler may not exist yet when this result arrives, hence the null
                // check before flagging the acknowledgement.
                if(typingIndicatorHandler!=null) {
                    typingIndicatorHandler.setAck(true);
                }
                isFromInfo = true;
            }else if(resultCode == 1){
                findViewById(R.id.ack_status_visibility_icon).setVisibility(View.VISIBLE);
                registerForContextMenu(findViewById(R.id.ack_status_visibility_icon));
                ackCounter = 2;
                if(typingIndicatorHandler!=null) {
                    typingIndicatorHandler.setAck(true);
                }
                isFromInfo = true;
            }
        }else if(requestCode == 1024){
            // Both arguments carry the same code (-197), and handler message 2 runs on the UI
            // handler after this callback returns.
            Message message2 = mHandler.obtainMessage(2, -197, -197);
            mHandler.sendMessage(message2);
        }
        if (requestCode == 1000) {
            if (resultCode == 10) {

                if (data != null) {
                    // getExtras() is dereferenced without a check, so a non-null Intent with no
                    // extras throws here.
                    if (data.getExtras().getString("error") != null) {
                        Utility.showHeaderToast(_instance.get(), data.getExtras().getString("error"), Toast.LENGTH_SHORT);
                    }
                }
                // Result 10 rebuilds the whole chat list, while any other result for request 1000
                // only refreshes the adapter.
                buildChatList2();
            } else {
                notifyAdapterChanged();
            }
        }
        // Result code 3001 is matched for any request code. The chosen effect is stored only for
        // the duration of the send and is then reset to an empty string, so later messages go out
        // without it.
        if (resultCode == 3001 && data != null) {
            pendingEffect = data.getStringExtra("selectedEffect");
            sendChatMessage2(messageEditText.getText().toString().trim(), false);
            pendingEffect = "";
        }
            if (resultCode == RESULT_OK) {
                if (requestCode == 10) {
                    if (data != null) {
                        isBackPressed=true;
                        // Posted so the scroll runs after the message list has laid out.
                        messageList.post(() -> {
                            // The scroll only happens when the user is not mid-scroll (idle, or -1
                            // when no state has been recorded yet).
                            if ((scrollState == RecyclerView.SCROLL_STATE_IDLE || scrollState == -1) && messageList != null && (adapter.getItemCount() - 1) < 0) {
                                messageList.smoothScrollToPosition(adapter.getItemCount());
                            }
                        });
                        // Only the first captured item is sent, and it is also recorded as a
                        // recent GIF using its small URL.
                        ArrayList<CustomGalleryItem> arrCapturedImages = new ArrayList<>((ArrayList<CustomGalleryItem>) data.getSerializableExtra("captured_list"));
                        // Resetting ackCounter to 0 makes the next send go without a requested
                        // acknowledgement.
                        ackCounter = 0;
                        sendChatMessage2(arrCapturedImages.get(0).sdcardPath,true);
                        Utility.addGifUrlToRecent(_instance.get(),arrCapturedImages.get(0).sdcardPath,arrCapturedImages.get(0).gifSmallUrl );
                        attachmentPending = false;
                    }
                } else if (requestCode == 100) {
                    isFromInfo = true;
                    if (this.colleague != null) {
                        // The presence is only compared when a previous value was recorded: -1 and
                        // a null string both mean nothing is known yet.
                        if (this.clPresence != -1 || this.clPresenceString != null) {
                            // If clPresence is set but clPresenceString is null, equals() here
                            // throws a NullPointerException.
                            if (this.clPresence != this.colleague.presence || !this.clPresenceString.equals(this.colleague.presenceStr)) {
                                refreshPresenceInfo();
                            }
                        }
                    }
                    notifyAdapterChanged();
                } else if (requestCode == 300) {
                    // Same hand-off as request 1024, but with code -182.
                    Message message2 = mHandler.obtainMessage(2, -182, -182);
                    mHandler.sendMessage(message2);
                } else if (requestCode == 1) {
                    if (data != null && data.getStringArrayListExtra("data") != null) {
                        ArrayList<String> colleagueIds = data.getStringArrayListExtra("data");
                        // The picked colleague list replaces the previous one, and the field text
                        // is cleared so chips are rebuilt from scratch. A null entry from the
                        // cache would throw at colleague.name below.
                        colleagueList = new ArrayList<>();
                        colleagueAutoComplete.setText("");
                        for (int count = 0; count < colleagueIds.size(); count++) {
                            EngageUser colleague = MAColleaguesCache.getColleague(colleagueIds.get(count));
                            colleagueList.add(colleague);
                        }
                        for (EngageUser colleague : colleagueList) {

                            // Each name is appended with a trailing space as a separator, and the
                            // cursor is moved to the end before the chip for that colleague is
                            // added.
                            SpannableStringBuilder spannable = new SpannableStringBuilder(colleagueAutoComplete.getText());
                            // EditText#getText() is never null.
                            spannable.append(colleague.name).append(" ");
                            colleagueAutoComplete.setText(spannable,
                                    TextView.BufferType.SPANNABLE);
                            colleagueAutoComplete.setCursorVisible(true);
                            colleagueAutoComplete.resetFlags();
                            this.colleagueAutoComplete.setSelection(colleagueAutoComplete.getText().toString().length());
                            colleagueAutoComplete.addChip("", colleague);
                        }
                    }
                }else if(requestCode == 700){
                    if(data!=null && data.getExtras().containsKey("convID")){
                        String convID = (String) data.getExtras().get("convID");

                        // The conversation comes from the master cache; if convID is unknown
                        // there, this returns null and the dereference below fails.
                        MConversation conversation  = MAConversationCache.getInstance().getConversationFromMaster(convID);
                        Intent mintent = getComposeIntent(_instance.get());
                        mintent.putExtra("isNewConversation", false);
                        mintent.putExtra("fromInfo", false);
                        // For a one-to-one chat, the other party is the first member whose id
                        // differs from the signed-in user. If none is found, otherMember stays
                        // null and reading its id throws.
                        if (!conversation.isGroup) {
                            EngageUser otherMember = null;
                            for (int lCounter = 0; lCounter < conversation.members.size(); lCounter++) {
                                MMember member = conversation.members.get(lCounter);
                                if(member != null && member.user != null && member.user.id != null && Engage.myUser != null &&
                                        !member.user.id.equals(Engage.myUser.id)){
                                    otherMember = (EngageUser) member.user;
                                    break;
                                }
                            }
                            mintent.putExtra("colleague_felix_id", otherMember.id);
                            mintent.putExtra("conv_id", conversation.id);
                        } else {
                            mintent.putExtra("conv_id", conversation.id);
                            if(!conversation.isDataStale){
                                mintent.putExtra("SCROLL_TO_END",true);
                            }
                        }
                        // SCROLL_TO_END is put for every conversation, so the isDataStale check
                        // above has no visible effect.
                        mintent.putExtra("SCROLL_TO_END",true);
                        // Marks that this screen itself started the next activity, before
                        // startActivity is called.
                        isActivityPerformed = true;
                        startActivity(mintent);
                    }

                }else {
                    File mediaFile;
                    ArrayList<CustomGalleryItem> arrCapturedImages;

                    switch (requestCode) {
                        case 2:
                            Log.d(TAG, "onActivityResult() data " + data);
                            // The typed text is cleared before the attachments are sent, so they
                            // do not go out together with a half-written message.
                            messageEditText.setText("");

                            if (data != null) {
                                ArrayList<CustomGalleryItem> selectedFilesGallery = new ArrayList<>((ArrayList<CustomGalleryItem>) data.getSerializableExtra("captured_list"));
                                ackCounter = 0;
                                isBackPressed = true;
                                linearLayoutManager = (LinearLayoutManager) messageList.getLayoutManager();
                                // The scroll guard requires the item count to be 0, which means it
                                // fires only on an empty list.
                                if ((scrollState == RecyclerView.SCROLL_STATE_IDLE || scrollState == -1) && messageList != null && (adapter.getItemCount() - 1) < 0) {
                                    messageList.smoothScrollToPosition(adapter.getItemCount());
                                }
                                // Each selected item is uploaded as its own attachment, in the
                                // order given.
                                for (int g = 0; g < selectedFilesGallery.size(); g++) {
                                    sendAttachment3(selectedFilesGallery.get(g));
                                }
                                attachmentPending = false;
                            }
                            break;
                        case 4:
                            // Request 4 is video capture into the prepared videoFile.
                            mediaFile = videoFile;
                            if (mediaFile != null) {
                                // An empty target file means the capture went elsewhere: copy the last captured video into it
                                if (mediaFile.length() == 0) {
                                    try {
                                        String path = FileUtility.getLastCapturedVideoPath(_instance.get());
                                        // An empty path means no captured video was found, and
                                        // then nothing is copied.
                                        if (path.length() != 0) {
                                            Uri videoUri;
                                            // Above API 23, file: URIs cannot be shared with the
                                            // resolver, so a FileProvider URI is used instead.
                                            if (Build.VERSION.SDK_INT > 23) {
                                                videoUri = Utility.getFileProvider(_instance.get(), new File(path));
                                            } else {
                                                videoUri = Uri.fromFile(new File(path));
                                            }
                                            AssetFileDescriptor videoAsset = getContentResolver().openAssetFileDescriptor(videoUri, "r");

                                            FileInputStream in = videoAsset.createInputStream();
                                            FileOutputStream out = new FileOutputStream(videoFile);

                                            // The file is copied in 1 KB chunks until read()
                                            // returns 0 or -1. If an exception is thrown, the
                                            // streams are not closed because there is no finally
                                            // block.
                                            byte[] buf = new byte[1024];
                                            int len;
                                            while ( (len = in.read(buf)) > 0) {
                                                out.write(buf, 0, len);
                                            }
                                            in.close();
                                            out.close();
                                            videoAsset.close();

                                            Uri uri = null;
                                            if (Build.VERSION.SDK_INT > 23) {
                                                uri = Utility.getFileProvider(_instance.get(), new File(path));
                                            } else {
                                                uri = Uri.fromFile(new File(path));
                                            }
                                            // The source capture is deleted after copying, so only
                                            // videoFile keeps the video.
                                            getContentResolver().delete(uri, null, null);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                                attachmentFileName = videoFile.getName();
                                attachmentFilePath = videoFile.getPath();
                                // The MIME type is set to an empty string, and the thumbnail path
                                // field holds the file size in bytes as text (for example
                                // "52480").
                                attachmentMimeType = CommonHelpers.builderToString(CommonHelpers.newBuilder(""));
                                attachmentThumbPath = CommonHelpers.newBuilder("").append(videoFile.length()).toString();
                                clearUploadTransaction();
                            }
                            break;
                        case 6:
                            Log.d(TAG, "onActivityResult() data " + data);
                            messageEditText.setText("");
                            if (data != null && adapter != null) {
                                arrCapturedImages = new ArrayList<>((ArrayList<CustomGalleryItem>) data.getSerializableExtra("captured_list"));
                                ackCounter = 0;
                                linearLayoutManager = (LinearLayoutManager) messageList.getLayoutManager();
                                // Here the list jumps to the last item without animation. An empty
                                // adapter passes -1 as the position.
                                if (scrollState == RecyclerView.SCROLL_STATE_IDLE || scrollState == -1) {
                                    linearLayoutManager.scrollToPosition(adapter.getItemCount() - 1);
                                }
                                for (int g = 0; g < arrCapturedImages.size(); g++) {
                                    sendAttachment3(arrCapturedImages.get(g));
                                }
                                isBackPressed = true;
                            }
                            break;
                        case 8:
                            Log.d(TAG, "onActivityResult() data " + data);
                            if (data != null && data.getExtras() != null &&
                                    data.getExtras().containsKey("captured_list")) {
                                messageEditText.setText("");
                                // This repeats the containsKey check already made in the outer
                                // condition, so it is always true at this point.
                                if (data.getExtras().containsKey("captured_list")) {
                                    arrCapturedImages = new ArrayList<>((ArrayList<CustomGalleryItem>) data.getSerializableExtra("captured_list"));
                                    ackCounter = 0;
                                    for (int c = 0; c < arrCapturedImages.size(); c++) {
                                        sendAttachment3(arrCapturedImages.get(c));
                                    }
                                }
                                attachmentPending = false;
                            }
                            break;
                        case 0:
                        case 3:
                        case 5:
                        case 7:
                            messageEditText.setText("");
                            Log.d(TAG, "onActivityResult() data " + data);
                            if (data != null) {
                                arrCapturedImages = new ArrayList<>((ArrayList<CustomGalleryItem>) data.getSerializableExtra("captured_list"));
                                ackCounter = 0;
                                for (int g = 0; g < arrCapturedImages.size(); g++) {
                                    sendAttachment3(arrCapturedImages.get(g));
                                }
                                attachmentPending = false;
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                // Cancelling a camera or gallery pick (requests 2, 4 and 6) drops the pending
                // attachment state.
                switch (requestCode) {
                    case 2:
                    case 4:
                    case 6:
                        clearAttachment2();
                        break;
                    case 100:
                        if (this.colleague != null) {
                            if (this.clPresence != -1 || this.clPresenceString != null) {
                                // Unlike the RESULT_OK path, this calls equals() without negation,
                                // so presence is refreshed when the strings match.
                                if (this.clPresence != this.colleague.presence || this.clPresenceString.equals(this.colleague.presenceStr)) {
                                    refreshPresenceInfo();
                                }
                            }
                        }
                        break;
                    // Closing the special-menu picker without a choice resets the icon colour,
                    // deselects the title and reloads the list of special items.
                    case 3001:
                        onSpecialMenuItemRemoved();
                        MAThemeUtil.INSTANCE.setTextViewColor(specialMenuIcon, ContextCompat.getColor(_instance.get(),R.color.chat_icon_default_color));
                        specialMenuView.findViewById(R.id.title_special_menu).setSelected(false);
                        if (specialMessageAdapter != null) {
                            specialMessageAdapter.refreshList();
                        }
                        break;
                }
            } else if (resultCode == 1015) {
                if (requestCode == 1) {
                    // On a 1015 result from the colleague picker, the activity is only flagged as
                    // performed when this is not the root task.
                    isActivityPerformed = !isTaskRoot();
                    Utility.hideKeyboard(_instance.get());
                }
                // Results 1015 and 1020 close this screen and pass the code on to the caller.
                finishWithResult(1015);
            } else if (resultCode == 1020) {
                setResult(1020);
                finish();
            } else {
                if (requestCode == 1) {
                    if (this.colleague != null) {
                        if (this.clPresence != -1 || this.clPresenceString != null) {
                            if (this.clPresence != this.colleague.presence || this.clPresenceString.equals(this.colleague.presenceStr)) {
                                refreshPresenceInfo();
                            }
                        }
                    }
                    notifyAdapterChanged();
                }
            }
        // Called last, so superclass handling runs after all of this screen's state has been
        // updated.
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult() END");
    }

}
