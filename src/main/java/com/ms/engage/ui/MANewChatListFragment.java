/*
 * Shows the user's chats as an expandable, swipeable list with a pinned group and an active group,
 * both backed by the shared MAConversationCache lists. cacheModified turns server results into
 * Messages on the host activity's handler: arg1 holds the request type, and arg2 is 3 for success
 * or 4 for error. handleUI reads the same what/arg1/arg2 scheme. handleUI and showMessages then
 * pick a screen state from Cache.inboxRequestResponse and the cache contents: full-screen loading,
 * failure with retry, empty with a start-chat button, or the list. Swipe actions pin, unpin, mute,
 * unmute and clear conversations, updating the cache lists, the local database and the server.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.room.MARecentDatabase;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.swipeexpandablelistview.SwipeMenu;
import com.ms.engage.widget.swipeexpandablelistview.SwipeMenuExpandableCreator;
import com.ms.engage.widget.swipeexpandablelistview.SwipeMenuExpandableListView;
import com.ms.engage.widget.swipeexpandablelistview.SwipeMenuItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;

/**
 * Keeps its host activity both in a strong field and in a static weak reference. Both are set in
 * onViewCreated, so every method that uses them needs that call to have run first. It also edits
 * the static lists of MAConversationCache and flags of Cache directly, not copies of them.
 */
public class MANewChatListFragment extends Fragment {
    /**
     * Static weak reference to the host activity, replaced in onViewCreated. Most calls use
     * _instance.get() as context, click listener or request owner, which requires that
     * onViewCreated has run and the activity is still referenced.
     */
    public static WeakReference<MAChatListView> _instance;
    /**
     * Request code that onActivityResult reacts to; a result carrying it redraws the list and may
     * reset the new-chat badge.
     */
    public static final int MESSAGES_SCREEN_REQUEST_CODE = 1001;
    private static final String TAG = MAChatListView.class.getSimpleName();
    public View root;
    public MAChatSwipeExpandableAdapter adapter;
    public String currentFilter;
    MAChatListView chatListView;
    /**
     * Set to true by every call to cacheModified, whatever the request type or outcome.
     */
    public boolean gotRes = false;
    /**
     * Looked up from root the first time setUpListAdapter or handleEmptyConvList runs, and null
     * until then. Several handleUI branches test it to tell whether the list was ever shown, and
     * use that as the sign that swipeRefreshLayout is set too.
     */
    public SwipeMenuExpandableListView listView;
    /**
     * Cleared in onResume when it exists.
     */
    public EditText messangerFilterEdittext;
    /**
     * Dismissed when a request starts while conversations are already on screen.
     */
    public PopupWindow popupWindow;
    /**
     * Assigned in the same two places as listView and always together with it, and given the
     * pull-to-refresh listener there.
     */
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Group titles in display order, where the index equals the group position in the expandable
     * list; getConversationModel depends on that. Created in onViewCreated and refilled in place
     * by buildHeaderList.
     */
    private ArrayList<String> headerList = null;
    /**
     * Replaced on each showMuteOptionsDialog call; the dialog's listeners dismiss whatever this
     * field holds when they fire.
     */
    private Dialog muteOptionsDialog;

    /**
     * Turns a finished transaction into at most one UI message. For unhandled responses the
     * request type decides the payload: errors post what 1 with arg2 4, and successes post what 1
     * with arg2 3. For handled responses only errors are posted, as what 2 with arg2 4. Unlisted
     * types, type 121 and type 275 requests whose first parameter reads as true return without
     * posting. Returns the MResponse it received.
     */
    public MResponse cacheModified(MTransaction transaction) {
        Log.d(TAG, "cacheModified() - BEGIN");
        HashMap<String, Object> responseMap = transaction.mResponse.response;
        // Runs for every response before any branching, so the implicit-logging progress dialog
        // closes even when no message follows.
        ProgressDialogHandler.dismiss(chatListView, "IMPLICIT_LOGGING");
        MResponse response = transaction.mResponse;
        int requestType = transaction.requestType;
        gotRes = true;
        // Also runs before the type switch, so the activity's progress dialog is cancelled for
        // ignored request types too.
        if (chatListView.progressDialog_new != null)
            chatListView.progressDialog_new.cancel();
        Message message;
        if (!response.isHandled) {
            boolean isError = response.isError;
            boolean fromNotification;
            if (isError) {
                // Declared as Object so that type 275 can replace the raw error text with a map
                // while the other error cases send the text as it is.
                Object errorString = response.errorString;
                switch (requestType) {
                    case 51:
                        message = chatListView.mHandler.obtainMessage(1, requestType, 4);
                        break;
                    case 263:
                    case 691:
                        String errorText = response.errorString;
                        message = chatListView.mHandler.obtainMessage(1, requestType, 4, errorText);
                        break;
                    case 275:
                        // Boolean.parseBoolean gives true only for "true" in any letter case; null
                        // or any other text gives false. Example: a param of "false" sends the
                        // error map, while "TRUE" drops the error with no message.
                        fromNotification = Boolean.parseBoolean(transaction.requestParam[0]);
                        if (!fromNotification) {
                            errorString = new HashMap();
                            ((HashMap<String, Object>) errorString).put("err", response.errorString);
                            ((HashMap<String, Object>) errorString).put("fromNotificatoion", fromNotification);
                            message = chatListView.mHandler.obtainMessage(1, requestType, 4, errorString);
                            break;
                        }
                        return response;
                    case 256:
                        message = chatListView.mHandler.obtainMessage(1, requestType, 4, errorString);
                        break;
                    case 689:
                        Handler handler = chatListView.mHandler;
                        // Posts here and returns, so the shared send at the end of the method is
                        // skipped for this type.
                        handler.sendMessage(handler.obtainMessage(1, transaction.requestType, 4, errorString));
                        return response;
                    default:
                        return response;
                }
            } else {
                // Index for the conversation scan done by type 51 below.
                int j = 0;
                switch (requestType) {
                    case 263:
                    case 691:
                        // For these types extraInfo must hold an Integer; its value travels to
                        // handleUI as obj.
                        int conversationCount = ((Integer) transaction.extraInfo).intValue();
                        message = chatListView.mHandler.obtainMessage(1, requestType, 3, conversationCount);
                        break;
                    case 275:
                        fromNotification = Boolean.parseBoolean(transaction.requestParam[0]);
                        if (!fromNotification) {
                            HashMap resultMap = new HashMap();
                            // Size and source travel together in a map because handleUI reads both
                            // for type 275.
                            resultMap.put("size", (Integer) transaction.extraInfo);
                            resultMap.put("fromNotificatoion", fromNotification);
                            message = chatListView.mHandler.obtainMessage(1, requestType, 3, resultMap);
                        } else {
                            return response;
                        }
                        break;
                    case 51:
                        try {
                            SharedPreferences prefrences = chatListView.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
                            // A set isReconnect flag is cleared and the push listener is not
                            // started. When the flag is unset, the listener is started on
                            // Engage.pushUrl. Either way the activity is then registered as push
                            // notifier when both the service and _instance exist. Any exception in
                            // this block, including one from a null service on the start call, is
                            // printed, and the conversation scan below still runs.
                            boolean isReconnect = prefrences.getBoolean("isReconnect", false);
                            Log.d(TAG, "------------------ isReconnect --------------" + isReconnect);
                            if (isReconnect) {
                                SharedPreferences.Editor prefrencesEditor = prefrences.edit();
                                prefrencesEditor.putBoolean("isReconnect", false);
                                // commit writes synchronously, so the cleared flag is stored
                                // before this handler goes on.
                                prefrencesEditor.commit();
                            } else {
                                PushService.getPushService().startPushListener(Engage.pushUrl);
                            }
                            if (PushService.getPushService() != null && _instance != null)
                                PushService.getPushService().registerPushNotifier(_instance.get());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // After initialization succeeds, every pinned and active conversation that
                        // has loaded messages gets those messages cleared and is flagged stale, so
                        // they are fetched again when opened; the chat open on screen keeps the ones it shows.
                        Vector<MModel> convVect = new MModelVector();
                        // Pinned conversations first, then active ones, are copied into one
                        // temporary vector; the cache lists themselves keep their order.
                        convVect.addAll(MAConversationCache.pinnedConvList);
                        convVect.addAll(MAConversationCache.activeConvList);
                        while (j < convVect.size()) {
                            MConversation convObj = (MConversation) (convVect.get(j));
                            if ((convObj.convers != null) && (convObj.convers.size() > 0)) {
                                convObj.isDataStale = true;
                                if (!convObj.isOpen)
                                    convObj.convers.clear();
                            }
                            j++;
                        }
                        message = chatListView.mHandler.obtainMessage(1, requestType, 3);
                        break;
                    case 256:
                        message = chatListView.mHandler.obtainMessage(1, requestType, 3);
                        break;
                    case 689: {
                        // The response map must contain is_pinned, since unboxing a missing
                        // Boolean throws a NullPointerException.
                        boolean isPinned = ((Boolean) transaction.mResponse.response.get("is_pinned"));
                        Handler pinHandler = chatListView.mHandler;
                        message = pinHandler.obtainMessage(1, requestType, 3, isPinned);
                        pinHandler.sendMessage(message);
                        return response;
                    }
                    case 286:
                        // extraInfo carries the conversation id as text. The conversation is
                        // looked up in the master cache and sent on so handleUI can read its group
                        // flag and mute end time for the toast.
                        String conversationId = transaction.extraInfo.toString();
                        Object conversation = MAConversationCache.getInstance().getConversationFromMaster(conversationId);
                        message = chatListView.mHandler.obtainMessage(1, requestType, 3, conversation);
                        break;
                    case 287:
                        message = chatListView.mHandler.obtainMessage(1, requestType, 3);
                        break;
                    case 121:
                        // Type 121 refreshes the adapter here directly and posts nothing; if no
                        // adapter exists yet, the response has no effect on screen.
                        if (adapter != null) {
                            HashMap mes_data = getPinnedActiveHashmap(false);
                            adapter.setData(mes_data);
                            adapter.notifyDataSetChanged();
                        }
                        return response;
                    default:
                        return response;
                }
            }
        } else {
            // For a response already handled elsewhere, success needs no work here; only errors
            // are forwarded, as what 2.
            if (!response.isError)
                return response;
            message = chatListView.mHandler.obtainMessage(2, requestType, 4);
        }
        // Single send point for every case that breaks out of the two switches.
        chatListView.mHandler.sendMessage(message);
        return response;
    }

    public void onStart() {
        super.onStart();

        if (PushService.getPushService() != null)
            Log.d(TAG, "callOnStart() : END ");
    }

    /**
     * Wires row clicks, swipe-menu creation and swipe-menu clicks on listView. It is called only
     * right after the adapter is first created, in setUpListAdapter or handleEmptyConvList, so
     * listView, headerList and adapter are set before any listener can fire.
     */
    private void setUpListeners() {

        // Positions are resolved through headerList and the adapter's lists. Returning false
        // leaves the list's default child-click handling in place.
        listView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            MConversation tempMConversation = getConversationModel(groupPosition, childPosition);
            _instance.get().isActivityPerformed = true;
            _instance.get().showComposeScreen(tempMConversation);
            return false;
        });

        // create the swipe menu for each conversation row
        SwipeMenuExpandableCreator creator = new SwipeMenuExpandableCreator() {

            @Override
            public void createGroup(SwipeMenu menu, int groupPosition) {
            }

            @Override
            public void createChild(SwipeMenu menu, int groupPosition, int childPosition) {
                // Every child row whose menu view type is 0 gets all five items, with ids 1001 to
                // 1005 at positions 0 to 4; other view types get no items. The click listener
                // below switches on these ids.
                MConversation conv = getConversationModel(groupPosition, childPosition);

                if (menu.getViewType() == 0) {
                    createMenuItem(conv, menu, 1001, 0, new ColorDrawable(ContextCompat.getColor(_instance.get(), R.color.chat_pin_bg_color)), _instance.get().getResources().getString(R.string.far_fa_thumbtack), R.string.str_chat_pin);
                    createMenuItem(conv, menu, 1002, 1, new ColorDrawable(ContextCompat.getColor(_instance.get(), R.color.chat_pin_bg_color)), _instance.get().getResources().getString(R.string.far_fa_thumbtack), R.string.str_dm_unwatch);
                    createMenuItem(conv, menu, 1003, 2, new ColorDrawable(ContextCompat.getColor(_instance.get(), R.color.chat_mute_bg_color)), _instance.get().getResources().getString(R.string.far_fa_bell_slash), R.string.mute);
                    createMenuItem(conv, menu, 1004, 3, new ColorDrawable(ContextCompat.getColor(_instance.get(), R.color.chat_mute_bg_color)), _instance.get().getResources().getString(R.string.far_fa_bell), R.string.str_chat_unmute);
                    createMenuItem(conv, menu, 1005, 4, new ColorDrawable(ContextCompat.getColor(_instance.get(), R.color.chat_delete_bg_color)), _instance.get().getResources().getString(R.string.far_fa_trash_alt), R.string.str_clear);
                }
            }

            private void createMenuItem(MConversation conv, SwipeMenu menu, int id, int position, ColorDrawable colorBackground, String icon, int title) {

                SwipeMenuItem item = new SwipeMenuItem(_instance.get());
                // set item background
                item.setId(id);
                item.setPosition(position);
                // The conversation is stored as the item's tag, so the item carries its row's
                // model.
                item.setTag(conv);
                item.setBackground(colorBackground);
                // set item width
                item.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics()));
                item.setIcon(icon);
                item.setTitle(title);
                item.setTitleColor(ContextCompat.getColor(_instance.get(), R.color.white));
                item.setTitleSize(14);
                menu.addMenuItem(item);
            }
        };

        // set creator
        listView.setMenuCreator(creator);

        // listener for menu item clicks
        listView.setOnMenuItemClickListener((groupPosition, childPosition, menu, index) -> {

            // The menu index is mapped to an item and its id picks the action: 1001 or 1002
            // toggles pinning, 1003 or 1004 opens the mute dialog, and 1005 clears the
            // conversation.
            int itemId = menu.getMenuItemById(index).getId();
            MConversation tempMConversation = getConversationModel(groupPosition, childPosition);
            if (itemId == 1001 || itemId == 1002) {

                // The direction comes from isChatPinned, not from which of 1001 or 1002 was
                // tapped. The conversation goes to the front of the other cache list and the
                // database is updated before the server request is sent. The result of that
                // request is not awaited here.
                if (tempMConversation.isChatPinned) {
                    // un-pin conversation
                    tempMConversation.isChatPinned = false;

                    MAConversationCache.activeConvList.add(0, tempMConversation);
                    MAConversationCache.pinnedConvList.remove(tempMConversation.id);

                    MARecentDatabase.Companion.updateConversationDB(_instance.get(), tempMConversation.id, false);
                } else {
                    // pin conversation
                    tempMConversation.isChatPinned = true;
                    MAConversationCache.pinnedConvList.add(0, tempMConversation);
                    MAConversationCache.activeConvList.remove(tempMConversation.id);
                    MARecentDatabase.Companion.updateConversationDB(_instance.get(), tempMConversation.id, true);

                }
                // Headers are rebuilt before the data is set. Moving the last conversation out of
                // a group removes that group, and positions must keep matching what
                // getConversationModel reads.
                buildHeaderList();
                adapter.setHeaderListData(headerList);
                adapter.setData(getPinnedActiveHashmap(false));
                //pin unpin api
                RequestUtility.pinUnpinChatConversation(_instance.get(), tempMConversation.id);

            } else if (itemId == 1003 || itemId == 1004) {
                showMuteOptionsDialog(tempMConversation);
            } else if (itemId == 1005) {
                // Clearing touches only the active list and the database. Headers are rebuilt only
                // when the active list becomes empty, because only then does the ACTIVE group
                // disappear; otherwise the group count stays the same.
                MAConversationCache.activeConvList.remove(tempMConversation.id);
                if (MAConversationCache.activeConvList.size() == 0) {
                    buildHeaderList();
                    adapter.setHeaderListData(headerList);
                }

                MARecentDatabase.Companion.deleteConversationDB(_instance.get(), tempMConversation.id);
                adapter.setData(getPinnedActiveHashmap(false));
            }
            adapter.notifyDataSetChanged(false);
            // false : if you don't want to close

            return false;
        });
    }

    private void refreshConversationData() {
        Log.d(TAG, "refreshConversationData() :: BEGIN");

        // Without a network connection, only the refresh spinner is stopped, and the request-state
        // flag is left as it was.
        if (Utility.isNetworkAvailable(_instance.get())) {

            // Asks for the pinned and active lists with false as the last argument. Setting
            // inboxRequestResponse to 1 makes the next showMessages take the request-sent path.
            // Reached from pull-to-refresh and refreshView.
            RequestUtility.getPinnedActiveConvRequest(_instance.get(), _instance.get(), Cache.responseHandler, false);
            Cache.inboxRequestResponse = 1;
        } else if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }

        Log.d(TAG, "refreshConversationData() :: END");
    }

    private void notifyAdapterChanged() {
        // Null-safe redraw, needed because mute changes can come in before any adapter exists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be an MAChatListView, or this cast throws ClassCastException.
        chatListView = (MAChatListView) getActivity();
        // Replaced on every view creation, so the static reference follows the latest host
        // activity.
        _instance = new WeakReference(chatListView);
        LayoutInflater inflater = (LayoutInflater) chatListView.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fetch_old_layout, null);
        // Created here; buildHeaderList and getConversationModel read it, so neither may run
        // before this point.
        headerList = new ArrayList<>();
    }

    /**
     * Clears headerList and refills it in place with PINNED and then ACTIVE, one for each
     * non-empty cache list. Example: 2 pinned and 0 active gives [PINNED]; 0 pinned and 3 active
     * gives [ACTIVE], so group 0 then means the active list. When both lists are empty, headerList
     * stays empty and the empty-state screen is shown.
     */
    private void buildHeaderList() {
        headerList.clear();
        if (MAConversationCache.pinnedConvList.size() > 0) {
            headerList.add("PINNED");
        }
        if (MAConversationCache.activeConvList.size() > 0) {
            headerList.add("ACTIVE");
        }
        if ((MAConversationCache.pinnedConvList.size() == 0) && (MAConversationCache.activeConvList.size() == 0)) {
            handleEmptyConvList();
        }
    }

    /**
     * Delegates to the host activity, so it needs onViewCreated to have run.
     */
    public Context getApplicationContext() {
        return chatListView.getApplicationContext();
    }

    /**
     * Takes adapter.pinnedConversations when the title at groupPosition is PINNED, and
     * adapter.activeConversations for any other title, then indexes by childPosition. It reads the
     * adapter's lists rather than the cache lists, so it returns what that row shows. A group
     * position outside headerList, or a child position past the chosen list, throws
     * IndexOutOfBoundsException.
     */
    public MConversation getConversationModel(int groupPosition, int childPosition) {

        List<MConversation> tempArrayList;
        if (headerList.get(groupPosition).equals("PINNED")) {
            tempArrayList = adapter.pinnedConversations;
        } else {
            tempArrayList = adapter.activeConversations;
        }
        return tempArrayList.get(childPosition);
    }

    /**
     * Puts a PINNED or ACTIVE key only for a non-empty cache list. Both lists empty gives an empty
     * map, never null, and callers treat size 0 as having no conversations. The values are the
     * cache's own vector objects, so later cache edits show through them.
     */
    public HashMap<String, MModelVector<MConversation>> getPinnedActiveHashmap(boolean isFilter) {
        HashMap<String, MModelVector<MConversation>> hashMap = new HashMap<>();
        if (MAConversationCache.pinnedConvList.size() > 0) {
            hashMap.put("PINNED", MAConversationCache.pinnedConvList);
        }
        if (MAConversationCache.activeConvList.size() > 0) {
            hashMap.put("ACTIVE", MAConversationCache.activeConvList);
        }
        return hashMap;
    }

    /**
     * Switches to the empty state: progress hidden, list layout shown with the empty image, label
     * and a start-chat button that opens MAConversationScreen. The refresh header, unread count
     * and action bar are updated first.
     */
    public void handleEmptyConvList() {

        chatListView.showActionBar();
        chatListView.headerBar.hideProgressLoaderInUI();
        chatListView.updateUnreadCount();
        root.findViewById(R.id.progress).setVisibility(View.GONE);
        root.findViewById(R.id.messenger_list_layout).setVisibility(View.VISIBLE);
        root.findViewById(R.id.messenger_list_empty_layout).setVisibility(View.VISIBLE);
        root.findViewById(R.id.startChatBtn).setVisibility(View.VISIBLE);
        MAThemeUtil.INSTANCE.setViewBackgroundThemeColor(root.findViewById(R.id.startChatBtn));
        root.findViewById(R.id.messenger_empty_image).setVisibility(View.VISIBLE);
        root.findViewById(R.id.startChatBtn).setOnClickListener((v) -> {
            Intent newConversationIntent = new Intent(_instance.get(), MAConversationScreen.class);
            chatListView.startActivity(newConversationIntent);
        });
        // On first use the list is found but hidden, and pull-to-refresh is wired. If
        // setUpListAdapter already found the list, this block is skipped and the list keeps its
        // state.
        if (listView == null) {
            listView = (SwipeMenuExpandableListView) root.findViewById(R.id.expandable_messeges_list);
            listView.setVisibility(View.GONE);
            swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefreshLayout);

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    refreshConversationData();
                }
            });
        }

        TextView emptyText = (TextView) root.findViewById(R.id.messenger_empty_list_label);
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, _instance.get());
        emptyText.setText(getString(R.string.str_empty_chat_conv_msg));
        // Registering the label as the list's empty view makes the list show the label whenever
        // its adapter has no rows.
        listView.setEmptyView(emptyText);
        HashMap<String, MModelVector<MConversation>> pinnedActiveHashmap = getPinnedActiveHashmap(false);
        // The adapter may be created here when the empty state comes first, so later
        // setUpListAdapter calls reuse it and do not wire the listeners twice.
        if (adapter == null) {
            listView.setmMenuStickTo(0);
            adapter = new MAChatSwipeExpandableAdapter(getContext(), headerList, pinnedActiveHashmap, _instance.get());
            listView.setAdapter(adapter);
            setUpListeners();
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * With no conversations and a created view, it shows the full-screen progress and hides the
     * list, filter and failure views. With conversations, it keeps the list and shows the header
     * loader instead, closing any open popup.
     */
    public void handleInvalidRequest(HashMap<String, MModelVector<MConversation>> pinneActiveHashmap) {
        chatListView.showActionBar();
        if (pinneActiveHashmap == null || pinneActiveHashmap.size() == 0) {

            if (root != null) {
                root.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                hideNoConvView();
                View convListLayout = root.findViewById(R.id.messenger_list_layout);
                if (convListLayout != null) {
                    convListLayout.setVisibility(View.GONE);
                }
                chatListView.findViewById(R.id.messenger_filter_layout).setVisibility(View.GONE);
                if (root.findViewById(R.id.failure_layout) != null)
                    root.findViewById(R.id.failure_layout).setVisibility(View.GONE);
            }
        } else {
            chatListView.headerBar.showProgressLoaderInUI();
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Maps the chosen option to a mute span: 0 gives 1,800,000 ms (30 minutes), 1 gives 3,600,000,
     * 2 gives 28,800,000, 3 gives 86,400,000 and 4 gives 604,800,000 (one week), all within int
     * range. Any other position, such as 5 for until-unmuted, leaves both time strings empty and
     * muteEndTime at 0. Each branch reads the clock separately, so the start, end and stored end
     * may differ by a few milliseconds.
     */
    protected void handleMuteConversation(int position, MConversation modelObj) {
        long muteEndTime = 0;
        int timeZone = TimeUtility.getTimeZoneOffset();
        String startTime = "";
        String endTime = "";

        if (position == 0) {
            startTime = TimeUtility.formatTimeForMute(System.currentTimeMillis());
            endTime = TimeUtility.formatTimeForMute(System.currentTimeMillis() + (30 * 60 * 1000));
            muteEndTime = System.currentTimeMillis() + (30 * 60 * 1000);
        } else if (position == 1) {
            startTime = TimeUtility.formatTimeForMute(System.currentTimeMillis());
            endTime = TimeUtility.formatTimeForMute(System.currentTimeMillis() + (60 * 60 * 1000));
            muteEndTime = System.currentTimeMillis() + (60 * 60 * 1000);
        } else if (position == 2) {
            startTime = TimeUtility.formatTimeForMute(System.currentTimeMillis());
            endTime = TimeUtility.formatTimeForMute(System.currentTimeMillis() + (8 * 60 * 60 * 1000));
            muteEndTime = System.currentTimeMillis() + (8 * 60 * 60 * 1000);
        } else if (position == 3) {
            startTime = TimeUtility.formatTimeForMute(System.currentTimeMillis());
            endTime = TimeUtility.formatTimeForMute(System.currentTimeMillis() + (24 * 60 * 60 * 1000));
            muteEndTime = System.currentTimeMillis() + (24 * 60 * 60 * 1000);
        } else if (position == 4) {
            startTime = TimeUtility.formatTimeForMute(System.currentTimeMillis());
            endTime = TimeUtility.formatTimeForMute(System.currentTimeMillis() + (24 * 60 * 60 * 1000 * 7));
            muteEndTime = System.currentTimeMillis() + (24 * 60 * 60 * 1000 * 7);
        }

        final String startTime_request = startTime;
        final String endTime_request = endTime;

        // When offline, nothing changes and no request is sent. When online, the conversation is
        // marked muted and its end time is stored as text before the request goes out, so the row
        // updates at once. Example: the until-unmuted option stores "0", which handleUI's mute
        // case treats as having no end time.
        if (Utility.isNetworkAvailable(_instance.get())) {
            modelObj.isMute = true;
            modelObj.muteEndTime = CommonHelpers.concatLong("", muteEndTime);
            notifyAdapterChanged();
            RequestUtility.sendMuteConversationRequest(modelObj.id, startTime_request, endTime_request, CommonHelpers.concatStringInt("", timeZone), _instance.get(), Cache.responseHandler);
        }
    }

    /**
     * Always hides the empty-state widgets. Only when there is no data does it hide progress and
     * list and show the failure layout. The retry listener is set on the message text, and
     * LinkMovementMethod lets links inside that text take touches. With data present, the list
     * stays as it was.
     */
    public void handleRequestFailure(HashMap<String, MModelVector<MConversation>> result, View.OnClickListener clickListener) {
        root.findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);
        root.findViewById(R.id.startChatBtn).setVisibility(View.GONE);

        root.findViewById(R.id.messenger_empty_image).setVisibility(View.GONE);
        chatListView.showActionBar();
        if (result == null || result.size() == 0) {
            root.findViewById(R.id.progress).setVisibility(View.GONE);
            hideNoConvView();
            root.findViewById(R.id.messenger_list_layout).setVisibility(View.GONE);
            View errorLayout = root.findViewById(R.id.failure_layout);
            TextView failureText = (TextView) errorLayout.findViewById(R.id.failure_msg);
            errorLayout.setVisibility(View.VISIBLE);
            failureText.setMovementMethod(LinkMovementMethod.getInstance());
            failureText.setOnClickListener(clickListener);
        }
    }

    /**
     * Marks a request in flight. With no data it shows the full-screen progress and hides the
     * list, filter and failure views. With data it keeps the list visible, shows the header
     * loader, closes any popup and redraws.
     */
    public void handleRequestSent(HashMap<String, MModelVector<MConversation>> pinneActiveHashmap) {
        root.findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);
        root.findViewById(R.id.startChatBtn).setVisibility(View.GONE);
        root.findViewById(R.id.messenger_empty_image).setVisibility(View.GONE);
        chatListView.showActionBar();
        if (pinneActiveHashmap == null || pinneActiveHashmap.size() == 0) {
            root.findViewById(R.id.progress).setVisibility(View.VISIBLE);
            hideNoConvView();
            root.findViewById(R.id.messenger_list_layout).setVisibility(View.GONE);
            chatListView.findViewById(R.id.messenger_filter_layout).setVisibility(View.GONE);
            root.findViewById(R.id.failure_layout).setVisibility(View.GONE);
        } else {
            chatListView.headerBar.showProgressLoaderInUI();
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            root.findViewById(R.id.expandable_messeges_list).setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * what 1 comes from cacheModified's unhandled responses; what 2 covers handled errors and the
     * negative arg1 codes. Cases that break fall through to the shared tail, which stops the
     * refresh spinner, hides the header loader and updates the unread count. Cases that return
     * skip the tail. Every breaking path first checks that listView is set, which the tail needs
     * for swipeRefreshLayout.
     */
    @SuppressWarnings("unchecked")
    public void handleUI(Message msg) {
        switch (msg.what) {
            case 1:
                switch (msg.arg1) {
                    case 691: // getNewConversationList
                        if (msg.arg2 == 4) {
                            String errorMsg = (String) msg.obj;
                            if (errorMsg != null && errorMsg.trim().length() > 0) {
                                Utility.showHeaderToast(_instance.get(), errorMsg, Toast.LENGTH_SHORT);
                            }
                            // Before the list exists, an error still tries to show cached data
                            // instead of reaching the tail.
                            if (listView == null) {
                                showMessages();
                                return;
                            }
                        } else if (msg.arg2 == 3) {
                            int noOfConv = (Integer) msg.obj;
                            // A successful list load marks the conversation cache fresh before the
                            // screen is rebuilt.
                            MAConversationCache.getInstance().isConvCacheStale = false;
                            if (listView != null)
                                swipeRefreshLayout.setRefreshing(false);
                            showMessages();
                            return;
                        } else {
                            return;
                        }
                        break;
                    case 275: // getForegroundConversationList
                        if (msg.arg2 == 4) {
                            HashMap<String, Object> errorMap = (HashMap<String, Object>) msg.obj;
                            String errorMsg = (String) errorMap.get("err");
                            // Must be present in the error map, as cacheModified always puts it
                            // there; notification-driven errors go to the activity instead of
                            // showing a toast.
                            boolean isnotification = (Boolean) errorMap.get("fromNotificatoion");
                            if (isnotification) {
                                chatListView.handleUIinParent(msg);
                                return;
                            }
                            if (errorMsg != null && errorMsg.trim().length() > 0) {
                                Utility.showHeaderToast(_instance.get(), errorMsg, Toast.LENGTH_SHORT);
                            }

                            if (listView == null)
                                return;
                        } else if (msg.arg2 == 3) {
                            HashMap<String, Object> resultMap = (HashMap<String, Object>) msg.obj;
                            int noOfConvCount = (Integer) resultMap.get("size");
                            // Defaults to true, so a success map without the flag is handed to the
                            // activity as if it came from a notification.
                            boolean isnotification = true;
                            if (resultMap.get("fromNotificatoion") != null) {
                                isnotification = (Boolean) resultMap.get("fromNotificatoion");
                            }
                            if (!isnotification) {
                                MAConversationCache.getInstance().isConvCacheStale = false;
                                if (listView != null)
                                    swipeRefreshLayout.setRefreshing(false);
                            } else {
                                chatListView.handleUIinParent(msg);
                            }
                            return;
                        } else {
                            return;
                        }
                        break;
                    case 51: // getinitializationData
                        // Both outcomes hide the header loader, and only success rebuilds the
                        // list; this type always returns before the shared tail.
                        if (msg.arg2 == 4) {
                            if (chatListView.headerBar != null) {
                                chatListView.headerBar.hideProgressLoaderInUI();
                            }
                        } else if (msg.arg2 == 3) {
                            if (chatListView.headerBar != null) {
                                chatListView.headerBar.hideProgressLoaderInUI();
                            }

                            showMessages();
                        }
                        return;
                    case 286: // mute conv
                        if (msg.arg2 == 4) {
                            notifyAdapterChanged();
                        } else if (msg.arg2 == 3) {
                            String mute_message = getResources().getString(R.string.str_mute_response_success);
                            MConversation conversation = (MConversation) msg.obj;
                            // The until suffix is added only for group conversations whose end
                            // time is non-empty and not "0"; "0" is what handleMuteConversation
                            // stores for until-unmuted. muteEndTime must be non-null here.
                            // Example: a group muted for one hour gets the success text, the until
                            // word and the formatted end time in the local zone.
                            if (conversation != null && conversation.isGroup && conversation.muteEndTime.length() != 0
                                    && !conversation.muteEndTime.equals("0")) {
                                mute_message = getResources().getString(R.string.str_mute_response_success) + " "
                                        + getString(R.string.str_until) + " "
                                        + TimeUtility.formatTimeForMuteNotification(TimeUtility.formatTimeForMute(Long.parseLong(conversation.muteEndTime)),
                                        CommonHelpers.newBuilderFromString("").append(TimeUtility.getTimeZoneOffset()).toString());
                            }
                            MAToast.makeText(_instance.get(), mute_message, Toast.LENGTH_SHORT);
                        }
                        return;
                    case 287: // unmute conv
                        if (msg.arg2 == 4) {
                            notifyAdapterChanged();
                        } else if (msg.arg2 == 3) {
                            MAToast.makeText(_instance.get(), getResources().getString(R.string.str_unmute_response_success), Toast.LENGTH_SHORT);
                        }
                        return;
                    case 689:
                        return;
                    default:
                        chatListView.handleUIinParent(msg);
                        return;
                }
                break;
            case 2:
                switch (msg.arg1) {
                    case 263:
                    case 275:
                    case 691:
                        // These three types reach the shared tail only for errors after the list
                        // exists; other cases return quietly.
                        if (msg.arg2 != 4 || listView == null)
                            return;
                        break;
                    case -163:
                        MMessage message = (EngageMMessage) msg.obj;
                        AlertDialog.Builder alert = new AlertDialog.Builder(_instance.get(), R.style.customMaterialDialogNoTiitle);
                        alert.setMessage(new String(message.data));
                        // The conversation is deleted as soon as the alert is built, before the
                        // user confirms. OK then cancels the notification with id
                        // R.layout.chat_main_layout and reloads the adapter, switching to the
                        // empty state when no conversations remain.
                        Utility.deleteConv(_instance.get(), message.conv.id);
                        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                NotificationManager manager = (NotificationManager) chatListView.getSystemService(Context.NOTIFICATION_SERVICE);
                                manager.cancel(R.layout.chat_main_layout);
                                if (adapter != null) {
                                    final HashMap<String, MModelVector<MConversation>> pinneActiveHashmap = getPinnedActiveHashmap(false);
                                    adapter.setData(pinneActiveHashmap);
                                    if (pinneActiveHashmap == null || pinneActiveHashmap.size() == 0) {
                                        handleEmptyConvList();
                                    }

                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });

                        // Not cancelable, so the back key cannot dismiss it; only OK closes it and
                        // runs the refresh.
                        alert.setCancelable(false);
                        AlertDialog alertDialog = alert.create();
                        alertDialog.show();
                        return;
                    case -165:
                        // Unlike -166 this assumes the adapter exists, so it relies on the list
                        // having been built already.
                        final HashMap<String, MModelVector<MConversation>> pinneActiveHashmap = getPinnedActiveHashmap(false);
                        adapter.setData(pinneActiveHashmap);
                        adapter.notifyDataSetChanged();
                        return;
                    case -148:
                        chatListView.headerBar.showProgressLoaderInUI();
                        return;
                    case -133:
                        if (chatListView.headerBar != null) {
                            chatListView.headerBar.removeAllActionViews();
                            chatListView.updateUnreadCount();
                            if (chatListView.bottomMenuAdapter != null)
                                chatListView.bottomMenuAdapter.notifyDataSetChanged();
                        }
                        return;
                    case -166:
                        if (adapter == null) {
                            return;
                        }
                        adapter.notifyDataSetChanged();
                        return;
                    case -167:   // notify buddy list
                        BaseAdapter buddyListAdapter;
                        ListView buddyListView;

                        try {
                            // Each link to the drawer's list is checked before use; any exception
                            // while redrawing it is printed and ignored.
                            if (chatListView.mMenuDrawer != null && chatListView.mMenuDrawer.getMenuView() != null && chatListView.mMenuDrawer.getMenuView().findViewById(R.id.menu_list_view) != null) {

                                buddyListView = chatListView.mMenuDrawer.getMenuView().findViewById(R.id.menu_list_view);
                                buddyListAdapter = (BaseAdapter) buddyListView.getAdapter();
                                buddyListAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    case -201:
                        chatListView.handleUIinParent(msg);
                        return;
                    case -164:
                        ((Integer) msg.obj).intValue();
                        showMessages();
                        return;
                    default:
                        showMessages();
                        return;
                }
                break;
        }
        // Shared tail for cases that broke out of the switches; what values other than 1 and 2 do
        // nothing.
        if ((msg.what == 2) || (msg.what == 1)) {
            swipeRefreshLayout.setRefreshing(false);
            chatListView.headerBar.hideProgressLoaderInUI();
            chatListView.updateUnreadCount();
        }
    }

    public void hideNoConvView() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the messages-screen code triggers a redraw; every result is still passed to the
        // superclass afterwards.
        switch (requestCode) {
            case MESSAGES_SCREEN_REQUEST_CODE:
                showMessages();
                // The new-chat badge flag is reset only when no unread conversations remain.
                if (MAConversationCache.convUnreadCount == 0) {
                    //reset notif badge
                    ConfigurationCache.isNewChatNotification = false;
                    // update unread count
                    chatListView.updateUnreadCount();

                }

                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // root is created here and used by every handle method, so they require onCreateView to
        // have run.
        root = inflater.inflate(R.layout.my_chat_fragment_layout, container, false);
        MAThemeUtil.INSTANCE.setProgressBarColor((ProgressBar) root.findViewById(R.id.progress_bar));
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {

        super.onResume();
        // getView is null before the view exists or after it is destroyed, and then nothing is
        // refreshed.
        if (getView() != null) {
            if (messangerFilterEdittext != null)
                messangerFilterEdittext.setText("");
            showMessages();
        }
    }

    public void refreshView() {
        refreshConversationData();
    }

    /**
     * Shows the list: hides progress, empty-state and failure views, and finds the list and
     * refresh layout on first use. Headers are rebuilt before the adapter gets them, then the
     * adapter is created with listeners or given the new headers and data.
     */
    public void setUpListAdapter(HashMap<String, MModelVector<MConversation>> pinneActiveHashmap) {
        chatListView.showActionBar();
        chatListView.headerBar.hideProgressLoaderInUI();
        chatListView.updateUnreadCount();
        root.findViewById(R.id.progress).setVisibility(View.GONE);
        root.findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);
        root.findViewById(R.id.startChatBtn).setVisibility(View.GONE);
        root.findViewById(R.id.messenger_empty_image).setVisibility(View.GONE);
        hideNoConvView();
        root.findViewById(R.id.messenger_list_layout).setVisibility(View.VISIBLE);
        chatListView.findViewById(R.id.messenger_filter_layout).setVisibility(View.GONE);
        root.findViewById(R.id.failure_layout).setVisibility(View.GONE);
        if (listView == null) {
            listView = (SwipeMenuExpandableListView) root.findViewById(R.id.expandable_messeges_list);
            listView.setVisibility(View.VISIBLE);
            swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefreshLayout);

            swipeRefreshLayout.setOnRefreshListener(() -> refreshConversationData());
            final WeakReference<Context> ref = new WeakReference(_instance.get());
            UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, ref.get());
        }
        buildHeaderList();
        if (adapter == null) {
            listView.setmMenuStickTo(0);
            adapter = new MAChatSwipeExpandableAdapter(getContext(), headerList, pinneActiveHashmap, _instance.get());
            listView.setAdapter(adapter);
            setUpListeners();
        } else {
            adapter.setHeaderListData(headerList);
            adapter.setData(pinneActiveHashmap);
        }

        // The redraw is skipped while the activity's filter box holds text, so adapter data
        // changes are not drawn until the filter is empty.
        if (chatListView.filterEditText == null || (chatListView.filterEditText != null && chatListView.filterEditText.getText().length() == 0)) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the list whenever the cache has conversations, then acts on
     * Cache.inboxRequestResponse: -1 triggers a first load, 3 shows the failure view, 1 shows the
     * request-sent state and 2 shows the empty state when there is no data. Any other value leaves
     * the screen as the first step left it.
     */
    protected void showMessages() {
        final HashMap<String, MModelVector<MConversation>> pinneActiveHashmap = getPinnedActiveHashmap(false);
        if (pinneActiveHashmap != null && pinneActiveHashmap.size() > 0) {
            setUpListAdapter(pinneActiveHashmap);
        }

        CommonHelpers.logAppendInt(CommonHelpers.newBuilderFromString(("Cache.inboxRequestResponse")), Cache.inboxRequestResponse, ("MAChatListAll"));
        switch (Cache.inboxRequestResponse) {
            case -1:

                root.findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);
                root.findViewById(R.id.startChatBtn).setVisibility(View.GONE);
                root.findViewById(R.id.messenger_empty_image).setVisibility(View.GONE);
                if (pinneActiveHashmap != null && pinneActiveHashmap.size() != 0) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                // One-shot guard: the first showMessages call in state -1 sets the dirty flag and
                // sends the request with true as the last argument, provided the network is up.
                // Later calls in the same state only redraw, so onResume and onActivityResult
                // together send a single request.
                if (!Cache.isPinnedChatListDirty) {
                    Cache.isPinnedChatListDirty = true;
                    handleInvalidRequest(pinneActiveHashmap);
                    if (Utility.isNetworkAvailable(_instance.get())) {
                        RequestUtility.getPinnedActiveConvRequest(_instance.get(), _instance.get(), Cache.responseHandler, true);
                    }
                }
                break;

            case 3:
                // Retry sends the request with false as the last argument and re-evaluates the
                // screen at once, before any response comes back.
                handleRequestFailure(pinneActiveHashmap, v -> {
                    RequestUtility.getPinnedActiveConvRequest(_instance.get(), _instance.get(), Cache.responseHandler, false);
                    showMessages();
                });

                break;

            case 1:
                handleRequestSent(pinneActiveHashmap);
                break;

            case 2:
                if (pinneActiveHashmap == null || pinneActiveHashmap.size() == 0) {
                    handleEmptyConvList();
                }
                break;
        }

    }

    /**
     * Shows one of two dialog layouts. A muted conversation gets an unmute confirmation with
     * unmute and cancel buttons. An unmuted one gets a list of six mute spans whose positions feed
     * handleMuteConversation.
     */
    protected void showMuteOptionsDialog(MConversation modelObj) {

        muteOptionsDialog = UiUtility.getDialogBox(_instance.get(), null, 0, 0);

        TextView titleTextView = (TextView) muteOptionsDialog.findViewById(R.id.message_txt);
        final MConversation conversation = modelObj;
        if (modelObj.isMute) {
            muteOptionsDialog.findViewById(R.id.dialog_layout).setVisibility(View.VISIBLE);

            ((TextView) muteOptionsDialog.findViewById(R.id.title)).setText(R.string.str_unmute);
            titleTextView.setText(R.string.str_unmute_notif_title);
        } else {
            titleTextView.setVisibility(View.GONE);
            ((TextView) muteOptionsDialog.findViewById(R.id.title)).setGravity(Gravity.CENTER);
            ((TextView) muteOptionsDialog.findViewById(R.id.title)).setTextSize(16);
            ((TextView) muteOptionsDialog.findViewById(R.id.title)).setText(getString(R.string.str_mute_text_settings) + "?");
            ((TextView) muteOptionsDialog.findViewById(R.id.title)).setPadding(Utility.convertPixelsToDP(0, _instance.get()), Utility.convertPixelsToDP(15, _instance.get()), 0, Utility.convertPixelsToDP(15, _instance.get()));
        }

        if (!modelObj.isMute) {
            // The six labels, in order, are positions 0 to 5 for handleMuteConversation; position
            // 5, until unmuted, reaches none of its time branches.
            final MoreOptionsAdapter mute_optionsAdapter = new MoreOptionsAdapter(_instance.get(), new int[]{R.string.str_for_30_mins, R.string.str_for_1_hour, R.string.str_for_8_hours, R.string.str_for_a_day, R.string.str_for_a_week, R.string.str_until_unmuted}, -1, true);
            ListView optionsList = new ListView(_instance.get());
            optionsList.setBackgroundColor(0xf5f5f5);
            optionsList.setAdapter(mute_optionsAdapter);
            optionsList.setClickable(true);
            optionsList.setItemsCanFocus(false);
            optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    handleMuteConversation(position, conversation);
                    muteOptionsDialog.dismiss();
                }
            });
            ((ViewGroup) muteOptionsDialog.findViewById(R.id.delete_txt_layout)).addView(optionsList, 2);
            muteOptionsDialog.findViewById(R.id.signout_btn_layout).setVisibility(View.GONE);
            muteOptionsDialog.findViewById(R.id.seperator_line1).setVisibility(View.VISIBLE);
        } else {
            muteOptionsDialog.findViewById(R.id.signout_btn_layout).setVisibility(View.VISIBLE);
            muteOptionsDialog.findViewById(R.id.seperator_line1).setVisibility(View.GONE);
            ((Button) muteOptionsDialog.findViewById(R.id.signout_yes_btn_id)).setText(R.string.unmute);
            ((Button) muteOptionsDialog.findViewById(R.id.signout_no_btn_id)).setText(R.string.cancel_txt);
            muteOptionsDialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(_instance.get());
            muteOptionsDialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(_instance.get());
            muteOptionsDialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // When offline, the tap only closes the dialog; when online, the row shows as
                    // unmuted before the request is sent.
                    if (Utility.isNetworkAvailable(_instance.get())) {
                        conversation.isMute = false;
                        notifyAdapterChanged();
                        RequestUtility.sendUnmuteConversationRequest(conversation.id, _instance.get(), Cache.responseHandler);

                    }
                    muteOptionsDialog.dismiss();
                }
            });
            muteOptionsDialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    muteOptionsDialog.dismiss();
                }
            });
        }
        // Every dismissal, by option, button or outside touch, redraws the rows so the swiped row
        // reflects the current mute state.
        muteOptionsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                notifyAdapterChanged();
            }
        });
        muteOptionsDialog.show();
    }

}
