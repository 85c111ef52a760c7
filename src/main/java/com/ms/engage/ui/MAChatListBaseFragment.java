/*
 * Drives a messenger conversation list inside the chat list activity, for either the unread tab or
 * the full tab, chosen by currentHeader. cacheModified turns a finished request into a handler
 * message on the host activity: what is 1 for unhandled results and 2 for handled errors, arg1 is
 * the request type and arg2 marks data or error. handleUI reads the same layout to refresh the
 * adapter, the paging footer, the refresh spinners and the toasts. Every list shown is rebuilt
 * from the shared conversation cache, sorted in place, with important conversations placed before
 * the rest. onViewCreated has to run first, because it sets chatListView, _instance and
 * fetchOldView, which almost every method dereferences.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.Log;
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
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;

/**
 * UI Class to handle the messenger list view.
 */

public class MAChatListBaseFragment extends Fragment implements OnLoadMoreListener {

    public static final int MESSAGES_SCREEN_REQUEST_CODE = 1001;
    private static final String logTag = MAChatListView.class.getSimpleName();
    /**
     * These are the two values of currentHeader; each branch that chooses between the unread lists
     * and the full lists compares against UNREAD, so any value other than UNREAD is treated as the
     * full list.
     */
    protected static final int UNREAD = 0, SHOW_ALL = 1;
    /**
     * Static weak reference to the host activity, replaced on each onViewCreated; requests, toasts
     * and dialogs use _instance.get() as their context, so these paths need onViewCreated to have
     * run, and an activity that has been collected yields null here.
     */
    public static WeakReference<MAChatListView> _instance;
    SwipeRefreshLayout swipeRefreshLayout;
    public MAMesaagerRecyclerAdapter adapter;
    public View root;
    public EditText messangerFilterEdittext;
    public SwipeMenuRecyclerView listView;
    /**
     * Chooses which conversation set this fragment loads, pages and shows; it is compared with
     * UNREAD throughout.
     */
    public int currentHeader;
    public PopupWindow popupWindow;
    public String currentFilter;
    /**
     * Host activity cast from getActivity() in onViewCreated; most methods dereference it without
     * a null check.
     */
    MAChatListView chatListView;
    /**
     * Built once by getMessangerFilterEdittext and reused as the hint whenever the filter field is
     * looked up again.
     */
    private SpannableString hintText;
    /**
     * Detached view inflated in onViewCreated; onLoadMore writes its "fetching older
     * conversations" label before each page request.
     */
    private View fetchOldView;
    /**
     * Kept in a field so the item and button listeners created inside showMuteOptionsDialog can
     * dismiss the dialog that holds them.
     */
    private Dialog muteOptionsDialog;
    /**
     * Paging guard: set by onLoadMore and cleared only when handleUI processes a 263 or 275
     * result, whether that result is data, an error or a handled failure, so further scrolls to
     * the end send no request until then.
     */
    private boolean isLoadingMore;
    /**
     * Set to true on every call of cacheModified, whatever the outcome.
     */
    public boolean gotRes = false;

    /**
     * Of the three callbacks only afterTextChanged acts: it re-runs the adapter filter through
     * updateTextWatcher after each edit.
     */
    private final TextWatcher filterTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            updateTextWatcher();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };

    /**
     * Converts a finished transaction into a message on chatListView.mHandler and returns the same
     * response on every path. Unhandled errors and successes use what = 1, handled errors use what
     * = 2, and arg1 is the request type. Request types not listed, handled successes and
     * notification-driven 275 requests return without posting, and request 121 updates the adapter
     * directly instead of posting.
     */
    public MResponse cacheModified(MTransaction trans) {
        Log.d(logTag, "cacheModified() - BEGIN");

        HashMap<String, Object> dataMap = trans.mResponse.response;

        //Cancel Progress Dialog
        ProgressDialogHandler.dismiss(chatListView, "IMPLICIT_LOGGING");
        Message msg = null;
        MResponse response = trans.mResponse;
        int tranNumber = trans.requestType;
        gotRes = true;

        // The activity's own progress dialog is cancelled for every result, if one exists.
        if (null != chatListView.progressDialog_new)
            chatListView.progressDialog_new.cancel();
        // Messages carry arg2 = 3 for updated data and arg2 = 4 for an error
        if (!response.isHandled) {
            if (response.isError) {
                Object err = response.errorString;

                // Errors per request type: 51 posts no payload, 256 and 263 pass the error string
                // as obj, 275 wraps it in a map, and every other type is dropped without a
                // message.
                switch (tranNumber) {
                    case 51:
                       msg =  chatListView.mHandler.obtainMessage(1, tranNumber, 4);
                        break;
                    case 256:
                    case 263:
                        msg = chatListView.mHandler.obtainMessage(1, tranNumber, 4, err);
                        break;
                    case 275:

                        // requestParam[0] carries a boolean as text; Boolean.parseBoolean gives
                        // true only for "true" in any letter case, so null or any other text
                        // counts as a request the user started.
                        String fromNotification = trans.requestParam[0];
                        boolean isNotification = Boolean.parseBoolean(fromNotification);
                        if (isNotification) {
                            return response;
                        }
                        // handleUI case 275 reads back the keys "err" and "fromNotificatoion" with
                        // exactly these spellings, so both sides must change together.
                        HashMap<String, Object> errMap = new HashMap<>();
                        errMap.put("err", response.errorString);
                        errMap.put("fromNotificatoion", isNotification);
                        msg = chatListView.mHandler.obtainMessage(1, tranNumber, 4, errMap);
                        break;
                    default:
                        return response;

                }

            } else {
                switch (tranNumber) {
                    case 286:
                        // extraInfo holds the conversation id as text; the message carries the
                        // cached conversation from the master list, which handleUI case 286 reads
                        // for the group check and the mute end time.
                        String convId = trans.extraInfo.toString();
                        MConversation obj = MAConversationCache.getInstance().getConversationFromMaster(convId);
                         msg =  chatListView.mHandler.obtainMessage(1, tranNumber, 3, obj);
                        break;
                    case 51:
                        try {
                            // The reconnect flag decides whether the push listener is started.
                            // When the flag is set, it is consumed here by resetting it to false
                            // with a synchronous commit, so only this one success skips starting
                            // the listener.
                            SharedPreferences prefs = chatListView.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
                            boolean isReConnect = prefs.getBoolean("isReconnect", false);
                            Log.d(logTag, "------------------ isReconnect --------------" + isReConnect);

                            if (!isReConnect) {
                                PushService.getPushService().startPushListener(Engage.pushUrl);
                            } else {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("isReconnect", false);
                                editor.commit();
                            }

                            // The host activity is registered as push notifier only when the push
                            // service exists and onViewCreated has already stored _instance.
                            if (PushService.getPushService() != null && null != _instance) {
                                PushService.getPushService().registerPushNotifier(_instance.get());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Cached message lists are cleared and marked stale so each conversation
                        // reloads its messages after this request succeeds; the chat open on screen keeps the ones it shows.
                        Vector<MConversation> allConversations = getAllConversationList();
                        for (int i = 0; i < allConversations.size(); i++) {
                            MConversation conv = allConversations.get(i);
                            if (null != conv.convers && conv.convers.size() > 0) {
                                conv.isDataStale = true;
                                if (!conv.isOpen)
                                    conv.convers.clear();
                            }
                        }
                        msg = chatListView.mHandler.obtainMessage(1, tranNumber, 3);
                        break;

                    case 275:

                        String fromNotification = trans.requestParam[0];
                        boolean isNotification = Boolean.parseBoolean(fromNotification);

                        if (isNotification) {
                            return response;
                        }

                        HashMap<String, Object> errMap = new HashMap<>();
                        // extraInfo for request 275 must be an Integer count; handleUI adds it to
                        // the current unread list size to decide the footer. A null or non-Integer
                        // value fails here.
                        errMap.put("size", (Integer) trans.extraInfo);
                        errMap.put("fromNotificatoion", isNotification);
                        msg = chatListView.mHandler.obtainMessage(1, tranNumber, 3, errMap);
                        break;

                    case 263:
                        // For request 263 the Integer count in extraInfo goes straight into obj;
                        // handleUI case 263 uses it for the footer of the full list.
                        int count = (Integer) trans.extraInfo;
                        msg = chatListView.mHandler.obtainMessage(1, tranNumber, 3, count);
                        break;
                    case 256:
                         msg = chatListView.mHandler.obtainMessage(1, tranNumber, 3);
                        break;
                    case 121:
                        // Request 121 refreshes the adapter in place and returns without posting.
                        // The important count comes from the list matching the current tab, so it
                        // equals the number of leading important rows in tempList.
                        if (null != adapter) {
                            MModelVector<MConversation> tempList = null;
                            if (currentHeader == UNREAD) {
                                tempList = getSortedUnreadTempList();
                                adapter.setImportantMessageCount(MAConversationCache.unreadImportnatConvList.size());
                            } else {
                                adapter.setImportantMessageCount(MAConversationCache.importnatConvList.size());
                                tempList = getSortedReadTempList();
                            }

                            adapter.setData(tempList);
                            adapter.notifyDataSetChanged();
                        }
                        return response;
                    case 287:
                        msg = chatListView.mHandler.obtainMessage(1, tranNumber, 3);
                        break;
                    default:
                        return response;
                }
            }
        } else {
            // handle failure
            if (!response.isError) {
                return response;
            } else {
                msg = chatListView.mHandler.obtainMessage(2, tranNumber, 4);
            }

        }

        // Each path that reaches this point has assigned msg; the paths meant to post nothing have
        // already returned.
        chatListView.mHandler.sendMessage(msg);
        return response;
    }

    /**
     * The first call finds the filter field in the activity layout and gives it a hint built from
     * a search icon and text. Later calls keep the same field and clear its text. Each call
     * registers filterTextWatcher on the field before returning it.
     */
    public EditText getMessangerFilterEdittext() {

        if (null == messangerFilterEdittext) {
            messangerFilterEdittext = chatListView.findViewById(R.id.filter_edit_text1);

            if (null == hintText) {
                // The hint starts with two spaces: the ImageSpan over index 0 to 1 replaces the
                // first with the search icon, and the second separates the icon from the text that
                // CommonHelpers.appendHint adds.
                final StringBuilder b = CommonHelpers.builderOf("  ");
                String hint = CommonHelpers.appendHint(messangerFilterEdittext, b);

                hintText = new SpannableString(hint);

                Drawable image = getResources().getDrawable(R.drawable.search_icon);
                // The icon side is 1.25 times the text size, truncated by the int cast; for
                // example a 30 px text size gives 37.5, so the icon is 37 px square.
                double imageSize = messangerFilterEdittext.getTextSize() * 1.25;
                image.setBounds(0, 0, (int) imageSize, (int) imageSize);

                hintText.setSpan(new ImageSpan(image), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            messangerFilterEdittext.setHint(hintText);
        } else {
            // Clearing the text fires the watcher, so the adapter filter runs again with an empty
            // string and the full list comes back.
            messangerFilterEdittext.setText("");
        }

        messangerFilterEdittext.addTextChangedListener(filterTextWatcher);

        return messangerFilterEdittext;
    }

    @Override
    public void onLoadMore() {
        Log.d(logTag, "handleOlderConversationRequest() :: BEGIN");
        // Only one page request runs at a time; isLoadingMore is cleared by handleUI when the 263
        // or 275 result arrives.
        if (!isLoadingMore) {

            isLoadingMore = true;
            String time = "0";

            if (currentHeader == UNREAD) {
                Vector<MConversation> convList = getSortedUnreadTempList();
                if (null != convList) {
                    int size = convList.size();
                    int offset = 0;
                    if (size > 0) {
                        offset = size;
                    }

                    if (offset != 0) {
                        MModelVector<MConversation> list = new MModelVector<>();
                        list.addAll(convList);
                        MAConversationCache.getInstance().sortConversationsByTime(list);
                        // getLastUpdatedTime reads index offset - 1, which here is always the last
                        // element, because offset equals the list size.
                        time = getLastUpdatedTime(list, offset);
                    }

                    ((TextView) fetchOldView.findViewById(R.id.old_feeds_id))
                            .setText(getString(R.string.fetching_older) + " " + getString(R.string.str_conversations) + "...");

                    // The unread page goes out with the unread request; the fetching label is set
                    // first, so it already reads correctly when the footer shows it.
                    refreshUnreadConversationData(offset, time);
                }
            } else {
                Vector<MConversation> convList = getSortedReadTempList();

                if (null != convList) {
                    int size = convList.size();
                    int offset = 0;

                    if (size > 0) {
                        offset = size;
                    }

                    if (offset != 0) {
                        MModelVector<MConversation> list = new MModelVector<>();
                        list.addAll(convList);
                        MAConversationCache.getInstance().sortConversationsByTime(list);
                        time = getLastUpdatedTime(list, offset);
                    }

                    ((TextView) fetchOldView.findViewById(R.id.old_feeds_id))
                            .setText(getString(R.string.fetching_older) + " " + getString(R.string.str_conversations) + "...");

                    // The full-list page uses the general conversations request with the same
                    // offset and time rules as the unread branch.
                    refreshConversationData(offset, time);
                }
            }
        }

        Log.d(logTag, "handleOlderConversationRequest() :: END");
    }

    @Override
    public void onStart() {

        super.onStart();
        if (null != PushService.getPushService()) {
            Log.d(logTag, "callOnStart() : END ");
        }
    }

    /**
     * Builds a new unsorted vector with the important unread conversations first and the other
     * unread ones after them; a null unreadConvList is skipped. Callers use its size as a refresh
     * offset and in the footer arithmetic.
     */
    private MModelVector<MConversation> getUnreadConversationList() {
        MModelVector<MConversation> tempList = new MModelVector<>();

        tempList.addAll(MAConversationCache.getInstance().unreadImportnatConvList);
        if (null != MAConversationCache.getInstance().unreadConvList) {
            tempList.addAll(MAConversationCache.getInstance().unreadConvList);
        }
        return tempList;
    }

    /**
     * Redraws every row if an adapter exists; it is used after local mute changes, on mute and
     * unmute errors, and when the mute dialog closes.
     */
    private void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Precondition: 1 <= offset <= convList.size(), or get throws. A null or blank timestamp comes
     * back as "", so the request then carries an empty time instead of the "0" used for an empty
     * list.
     */
    private String getLastUpdatedTime(MModelVector<MConversation> convList, int offset) {

        String updatedTime = convList.get(offset - 1).updatedTime;
        if (null == updatedTime || updatedTime.trim().length() == 0) {
            updatedTime = "";
        }
        return updatedTime;
    }

    /**
     * Sends the all-conversations request with the paging offset and time, then sets
     * Cache.inboxRequestResponse to 1; the result comes back through Cache.responseHandler.
     */
    private void refreshConversationData(int offset, String time) {
        Log.d(logTag, "refreshConversationData() :: BEGIN");
        RequestUtility.sendOCGetConversationsRequest(_instance.get(),offset,getApplicationContext(),time,Cache.responseHandler);
        Cache.inboxRequestResponse = 1;
        Log.d(logTag, "refreshConversationData() :: END");
    }

    /**
     * Unread counterpart of refreshConversationData: it sends the unread request with the same
     * offset and time, then sets Cache.unreadInboxRequestResponse to 1.
     */
    private void refreshUnreadConversationData(int offset, String time) {
        Log.d(logTag, "refreshUnreadConversationData() :: BEGIN");
        RequestUtility.sendOCGetUnreadConversationsRequest(_instance.get(),offset,getApplicationContext(),time,false,Cache.responseHandler);
        Cache.unreadInboxRequestResponse = 1;
        Log.d(logTag, "refreshUnreadConversationData() :: END");
    }

    /**
     * Unsorted concatenation of the important conversations followed by the others; unlike the
     * unread version, neither cache list is null-checked.
     */
    private MModelVector<MConversation> getAllConversationList() {
        MModelVector<MConversation> tempList = new MModelVector<>();

        tempList.addAll(MAConversationCache.getInstance().importnatConvList);
        tempList.addAll(MAConversationCache.getInstance().convList);
        return tempList;
    }

    /**
     * Delegates to the host activity, so it needs onViewCreated to have set chatListView.
     */
    public Context getApplicationContext() {
        return chatListView.getApplicationContext();
    }

    /**
     * Sorts both cache lists in place by updated time, then copies the important ones ahead of the
     * rest. Because the sort changes the shared cache, other readers of these lists see the new
     * order too.
     */
    public MModelVector<MConversation> getSortedReadTempList() {

        MAConversationCache.getInstance().sortConversationsByUpdatedTime();
        MAConversationCache.getInstance().sortImportantConversationsByUpdatedTime();

        MModelVector<MConversation> tempList = new MModelVector<>();
        tempList.addAll(MAConversationCache.getInstance().importnatConvList);
        tempList.addAll(MAConversationCache.getInstance().convList);
        return tempList;
    }

    /**
     * Sorts the two unread cache lists in place by updated time, then copies important unread
     * conversations ahead of the other unread ones, skipping a null unreadConvList.
     */
    public MModelVector<MConversation> getSortedUnreadTempList() {
        MAConversationCache.getInstance().sortImportantUnreadConversationsByUpdatedTime();
        MAConversationCache.getInstance().sortUnreadConversationsByUpdatedTime();

        MModelVector<MConversation> tempList = new MModelVector<>();
        tempList.addAll(MAConversationCache.getInstance().unreadImportnatConvList);
        if (null != MAConversationCache.getInstance().unreadConvList) {
            tempList.addAll(MAConversationCache.getInstance().unreadConvList);
        }
        return tempList;
    }

    /**
     * Stops the loaders and shows the list layout with the full sorted list, setting the empty
     * label as the list's empty view. On the first call it binds listView and the refresh
     * listener. It creates the adapter with its footer on, or swaps in new data on an existing
     * adapter.
     */
    public void handleEmptyConvList() {

        chatListView.showActionBar();
        chatListView.headerBar.hideProgressLoaderInUI();
        chatListView.updateUnreadCount();
        root.findViewById(R.id.progress).setVisibility(View.GONE);
        root.findViewById(R.id.messenger_list_layout).setVisibility(View.VISIBLE);

        TextView emptyLabel;

        if (null == listView) {
            listView = root.findViewById(R.id.messeges_list);
            swipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);

            // Pull-to-refresh asks the server again with the number of conversations held as the
            // offset and "0" as the time. It is registered only while listView is unbound, so
            // whichever method binds the list first supplies the listener.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (currentHeader == UNREAD) {
                        Vector<MConversation> list = getUnreadConversationList();
                        refreshUnreadConversationData(list.size(), "0");
                    } else {
                        Vector<MConversation> list = getAllConversationList();
                        refreshConversationData(list.size(), "0");
                    }
                }
            });
        }
        emptyLabel = root.findViewById(R.id.messenger_empty_list_label);
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout,_instance.get());
        UiUtility.setRecyclerDecoration(listView,R.id.failure_msg,_instance.get(),swipeRefreshLayout);
        emptyLabel.setText(getString(R.string.empty_conv_msg));
        listView.setEmptyView(emptyLabel);
        MModelVector<MConversation> tempList = getSortedReadTempList();
        if (adapter == null) {
                // A newly created adapter for the full list gets its footer turned on even when
                // tempList is empty, unlike the unread variant below.
                adapter = new MAMesaagerRecyclerAdapter(getContext(), tempList, MAChatListBaseFragment.this,listView,_instance.get());
                adapter.isFooter(true);
                adapter.setImportantMessageCount(MAConversationCache.importnatConvList.size());
                adapter.setHasStableIds(true);
                listView.setAdapter(adapter);
        } else {
            adapter.setImportantMessageCount(MAConversationCache.importnatConvList.size());
                adapter.setData(tempList);
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Unread counterpart of handleEmptyConvList. Here the footer depends on whether the list is
     * empty, an existing adapter also has its footer recalculated, and the filter bar can be
     * hidden.
     */
    public void handleEmptyUnreadConvList() {
        chatListView.showActionBar();
        chatListView.headerBar.hideProgressLoaderInUI();
        chatListView.updateUnreadCount();
        root.findViewById(R.id.progress).setVisibility(View.GONE);
        root.findViewById(R.id.messenger_list_layout).setVisibility(View.VISIBLE);
        TextView emptyLabel;

        if (null == listView) {
            listView = root.findViewById(R.id.messeges_list);
            swipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (currentHeader == UNREAD) {
                        Vector<MConversation> list = getUnreadConversationList();
                        refreshUnreadConversationData(list.size(), "0");
                    } else {
                        Vector<MConversation> list = getAllConversationList();
                        refreshConversationData(list.size(), "0");
                    }
                }
            });
        }
        emptyLabel = root.findViewById(R.id.messenger_empty_list_label);
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout,_instance.get());
        UiUtility.setRecyclerDecoration(listView,R.id.failure_msg,_instance.get(),swipeRefreshLayout);

        emptyLabel.setText(getString(R.string.empty_conv_msg));
        listView.setEmptyView(emptyLabel);

        MModelVector<MConversation> tempList = getSortedUnreadTempList();

        if (adapter == null) {
                adapter = new MAMesaagerRecyclerAdapter(getContext(), tempList, MAChatListBaseFragment.this,listView,_instance.get());
                // The footer is shown only when there is at least one unread conversation, for
                // example none for an empty unread list.
                adapter.isFooter(!tempList.isEmpty());
                adapter.setImportantMessageCount(MAConversationCache.unreadImportnatConvList.size());
                adapter.setHasStableIds(true);
                listView.setAdapter(adapter);

        } else {
            adapter.setImportantMessageCount(MAConversationCache.unreadImportnatConvList.size());
            adapter.setData(tempList);
            adapter.notifyDataSetChanged();
            // Passing the list size hides the footer below 20 entries without a toast, for example
            // 12 unread conversations leave it hidden.
            setFooter(tempList.size(), false);
        }

        // The filter bar is hidden only when this is the unread subclass and the fragment is
        // currently visible to the user.
        if (this instanceof MAChatListUnreadFragment && getUserVisibleHint()) {
            chatListView.findViewById(R.id.messenger_filter_layout).setVisibility(View.GONE);
        }

        listView.setEmptyView(emptyLabel);
    }

    /**
     * With no data to show, it puts a full-screen spinner over hidden list, filter and failure
     * views, provided the fragment view exists. With data, it keeps the list, shows the header
     * spinner and closes an open popup.
     */
    public void handleInvalidRequest(MModelVector<MConversation> dataVector) {

        chatListView.showActionBar();

        if (null == dataVector || dataVector.size() == 0) {
            if (root != null) {
                root.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                hideNoConvView();

                View listlayout = root.findViewById(R.id.messenger_list_layout);
                if (listlayout != null)
                    listlayout.setVisibility(View.GONE);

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
     * position follows the order of the mute option list: 0 = 30 min, 1 = 1 h, 2 = 8 h, 3 = 1 day,
     * 4 = 1 week. Any other position (5, "until unmuted") leaves both times as "" and muteEndMillis
     * as 0.
     */
    protected void handleMuteConversation(int position, MConversation conv) {
        // The timezone offset is taken once and sent as decimal text. Each case adds a fixed span
        // to the current time: position 2 adds 8*60*60*1000 = 28,800,000 ms, position 4 adds
        // 86400*7*1000 = 604,800,000 ms.
        int timezoneOffset = TimeUtility.getTimeZoneOffset();
        String muteStartTime = "";
        String muteEndTime = "";
        long muteEndMillis = 0L;

        if (position == 0) {
            muteStartTime = TimeUtility.formatTimeForMute(System.currentTimeMillis());
            long l = System.currentTimeMillis() + 30 * 60 * 1000;
            muteEndTime = TimeUtility.formatTimeForMute(l);

            muteEndMillis = 30 * 60 * 1000 + System.currentTimeMillis();

        } else if (position == 1) {
            muteStartTime = TimeUtility.formatTimeForMute(System.currentTimeMillis());
            long l = System.currentTimeMillis() + 60 * 60 * 1000;
            muteEndTime = TimeUtility.formatTimeForMute(l);

            muteEndMillis = 60 * 60 * 1000 + System.currentTimeMillis();

        } else if (position == 2) {
            muteStartTime = TimeUtility.formatTimeForMute(System.currentTimeMillis());
            long l = System.currentTimeMillis() + 8 * 60 * 60 * 1000;
            muteEndTime = TimeUtility.formatTimeForMute(l);

            muteEndMillis = 8 * 60 * 60 * 1000 + System.currentTimeMillis();

        } else if (position == 3) {
            muteStartTime = TimeUtility.formatTimeForMute(System.currentTimeMillis());
            long l = System.currentTimeMillis() + ((long) 86400) * 1000;
            muteEndTime = TimeUtility.formatTimeForMute(l);

            muteEndMillis = ((long) 86400) * 1000 + System.currentTimeMillis();

        } else if (position == 4) {
            muteStartTime = TimeUtility.formatTimeForMute(System.currentTimeMillis());
            long l = System.currentTimeMillis() + ((long) 86400) * 7 * 1000;
            muteEndTime = TimeUtility.formatTimeForMute(l);

            muteEndMillis = ((long) 86400) * 7 * 1000 + System.currentTimeMillis();
        }

        // Without a network it returns before touching conv, so neither the local state nor the
        // server changes; the caller still dismisses the dialog.
        if (!Utility.isNetworkAvailable(_instance.get())) {
            return;
        }

        // Local state changes before the request so the row shows as muted at once. muteEndTime
        // stores epoch milliseconds as text, "0" for "until unmuted"; handleUI case 286 checks for
        // "0" to leave out the "until" suffix.
        conv.isMute = true;
        conv.muteEndTime = CommonHelpers.concatLong("", muteEndMillis);
        notifyAdapterChanged();

        RequestUtility.sendMuteConversationRequest(conv.id,muteStartTime,muteEndTime,
                CommonHelpers.concatInt("",timezoneOffset),_instance.get(),Cache.responseHandler);
    }

    /**
     * Always hides the empty label. The failure layout replaces the list only when there is
     * nothing to show; otherwise the current list stays on screen. LinkMovementMethod makes links
     * in the failure text clickable, and the caller's listener receives clicks on it.
     */
    public void handleRequestFailure(MModelVector<MConversation> dataVector, View.OnClickListener l) {
        root.findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);
        chatListView.showActionBar();
        if (null == dataVector || dataVector.size() == 0) {
            root.findViewById(R.id.progress).setVisibility(View.GONE);
            hideNoConvView();
            root.findViewById(R.id.messenger_list_layout).setVisibility(View.GONE);
            // Only the unread subclass hides the shared filter bar on failure.
            if (this instanceof MAChatListUnreadFragment) {
                chatListView.findViewById(R.id.messenger_filter_layout).setVisibility(View.GONE);
            }
            View view = root.findViewById(R.id.failure_layout);
            TextView failureTextView = view.findViewById(R.id.failure_msg);
            view.setVisibility(View.VISIBLE);
            failureTextView.setMovementMethod(LinkMovementMethod.getInstance());
            failureTextView.setOnClickListener(l);
        }
    }

    /**
     * Works like handleInvalidRequest and also hides the empty label. When data already exists, it
     * makes the list visible again and redraws it while the header spinner runs.
     */
    public void handleRequestSent(MModelVector<MConversation> dataVector) {
        root.findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);
        chatListView.showActionBar();

        if (null == dataVector || dataVector.size() == 0) {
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
            root.findViewById(R.id.messeges_list).setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Dispatches on what, then on arg1 (request type or local event code) and arg2 (3 for data, 4
     * for error). Cases that break out of the inner switch end in showMessages at the bottom,
     * cases that return skip it, and any what other than 1 or 2 is ignored.
     */
    public void handleUI(Message message) {

        switch (message.what) {
            case 1:
                switch (message.arg1) {
                    case 263: {
                        // On a 263 error, a non-blank error becomes a header toast. If the list is
                        // not yet built and the full tab is active, showMessages renders it;
                        // otherwise the refresh and header spinners stop.
                        if (message.arg2 == 4) {
                            String err = (String) message.obj;
                            if (err != null && err.trim().length() > 0) {
                                Utility.showHeaderToast(_instance.get(), err, Toast.LENGTH_SHORT);
                            }
                            if (null == listView) {
                                if (currentHeader == SHOW_ALL) {
                                    showMessages();
                                }
                            } else {
                                swipeRefreshLayout.setRefreshing(false);
                                chatListView.headerBar.hideProgressLoaderInUI();
                                chatListView.updateUnreadCount();
                            }
                        } else if (message.arg2 == 3) {
                            // The footer decision runs only in the MAChatListAllFragment subclass.
                            // For example, count 20 with 40 held gives total 60 and setFooter(60,
                            // false), which shows the footer. Count 0 makes total equal size, so
                            // setFooter(0, true) hides the footer and shows the "no more" toast.
                            int count = (Integer) message.obj;
                            MAConversationCache.getInstance().isConvCacheStale = false;
                            if (null != listView) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            if (currentHeader == SHOW_ALL) {
                                showMessages();
                            }
                            if (null != listView) {
                                int size = getSortedReadTempList().size();
                                int total = count + size;
                                if (this instanceof MAChatListAllFragment) {
                                    if (total == size) {
                                        setFooter(0, true);
                                    } else if (count != 0) {
                                        setFooter(total, false);
                                    } else {
                                        setFooter(count, true);
                                    }
                                }
                            }
                        } else {
                            // Any other arg2 returns here, leaving isLoadingMore unchanged.
                            return;
                        }
                        isLoadingMore = false;
                        return;
                    }
                    case 275: {
                        if (message.arg2 == 4) {
                            HashMap<String, Object> errMap = (HashMap<String, Object>) message.obj;
                            String err = (String) errMap.get("err");
                            // An error flagged as coming from a notification skips this block and
                            // falls through to handleUIinParent, leaving isLoadingMore unchanged.
                            if (!(Boolean) errMap.get("fromNotificatoion")) {
                                if (err != null && err.trim().length() > 0) {
                                    Utility.showHeaderToast(_instance.get(), err, Toast.LENGTH_SHORT);
                                }
                                if (null == listView) {
                                    if (currentHeader == UNREAD) {
                                        showUnreadMessages();
                                    }
                                } else {
                                    swipeRefreshLayout.setRefreshing(false);
                                    chatListView.headerBar.hideProgressLoaderInUI();
                                    chatListView.updateUnreadCount();
                                }
                                isLoadingMore = false;
                                return;
                            }
                        } else if (message.arg2 == 3) {
                            HashMap<String, Object> dataMap = (HashMap<String, Object>) message.obj;
                            int count = (Integer) dataMap.get("size");
                            // A missing flag counts as a request the user started.
                            if (dataMap.get("fromNotificatoion") == null || !(Boolean) dataMap.get("fromNotificatoion")) {
                                MAConversationCache.getInstance().isConvCacheStale = false;
                                if (null != listView) {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                                if (currentHeader == UNREAD) {
                                    showUnreadMessages();
                                }
                                if (null != listView) {
                                    int size = getUnreadConversationList().size();
                                    int total = count + size;
                                    if (this instanceof MAChatListUnreadFragment) {
                                        // Unread footer. A count above 0 calls setFooter(total,
                                        // false); for example 5 added to 10 held gives 15, below
                                        // 20, so the footer is hidden without a toast. A count of
                                        // 0 with conversations held hides it with the toast, and 0
                                        // with none held hides it silently.
                                        if (total != size) {
                                            if (count != 0) {
                                                setFooter(total, false);
                                            } else {
                                                setFooter(count, true);
                                            }
                                        } else if (size != 0) {
                                            setFooter(0, true);
                                        } else {
                                            setFooter(0, false);
                                        }
                                    }
                                }
                                isLoadingMore = false;
                                return;
                            }
                        } else {
                            return;
                        }
                        // Results flagged as coming from a notification, data or error, are handed
                        // to the activity's own handler.
                        chatListView.handleUIinParent(message);
                        return;
                    }
                    // For 51, any result hides the header loader. On success the unread tab shows
                    // its list, and the full tab falls through to showMessages at the end.
                    case 51: {
                        if (message.arg2 == 4) {
                            MAToolBar headerBar = chatListView.headerBar;
                            if (headerBar != null) {
                                headerBar.hideProgressLoaderInUI();
                            }
                            return;
                        }
                        if (message.arg2 != 3) {
                            return;
                        }
                        MAToolBar headerBar = chatListView.headerBar;
                        if (headerBar != null) {
                            headerBar.hideProgressLoaderInUI();
                        }
                        if (currentHeader == UNREAD) {
                            showUnreadMessages();
                            return;
                        }
                        break;
                    }
                    case 286: {
                        // On a mute error only the rows are redrawn; the conversation keeps the
                        // isMute value set by handleMuteConversation.
                        if (message.arg2 == 4) {
                            notifyAdapterChanged();
                            return;
                        }
                        if (message.arg2 != 3) {
                            return;
                        }
                        String successText = getResources().getString(R.string.str_mute_response_success);
                        MConversation conv = (MConversation) message.obj;
                        // The "until" suffix is added only for group conversations whose
                        // muteEndTime is neither empty nor "0"; Long.parseLong needs that text to
                        // be digits, and the time is formatted with the current timezone offset.
                        if (conv != null && conv.isGroup && conv.muteEndTime.length() != 0 && !conv.muteEndTime.equals("0")) {
                            successText = getResources().getString(R.string.str_mute_response_success) + " "
                                    + getString(R.string.str_until) + " "
                                    + TimeUtility.formatTimeForMuteNotification(TimeUtility.formatTimeForMute(Long.parseLong(conv.muteEndTime)),
                                    CommonHelpers.builderOf("").append(TimeUtility.getTimeZoneOffset()).toString());
                        }
                        MAToast.makeText(_instance.get(), successText, Toast.LENGTH_SHORT);
                        return;
                    }
                    case 287: {
                        // On an unmute error only the rows are redrawn; on success a toast
                        // confirms the unmute.
                        if (message.arg2 == 4) {
                            notifyAdapterChanged();
                            return;
                        }
                        if (message.arg2 != 3) {
                            return;
                        }
                        MAToast.makeText(_instance.get(), getResources().getString(R.string.str_unmute_response_success), Toast.LENGTH_SHORT);
                        return;
                    }
                    // Any other request type under what 1 goes to the activity's own handler.
                    default:
                        chatListView.handleUIinParent(message);
                        return;

                }
                break;

            // what 2 carries handled failures for the page requests and local event codes posted
            // with a negative or small arg1.
            case 2:
                switch (message.arg1) {
                    case 263:
                    case 275:
                        // The spinners stop only if the list exists, but isLoadingMore is cleared
                        // in either case so paging can resume.
                        if (message.arg2 == 4 && null != listView) {
                            swipeRefreshLayout.setRefreshing(false);
                            chatListView.headerBar.hideProgressLoaderInUI();
                            chatListView.updateUnreadCount();
                        }
                        isLoadingMore = false;
                        return;
                    case 1:
                    case -1:
                        // For codes 1 and -1 the unread tab shows its list, and the full tab falls
                        // through to showMessages.
                        if (currentHeader == UNREAD) {
                            showUnreadMessages();
                            return;
                        }
                        break;
                    case -163: {
                        // obj is an EngageMMessage whose data bytes become the dialog text using
                        // the platform default charset. The conversation is deleted before the
                        // dialog appears, and because the dialog cannot be cancelled, only OK
                        // closes it.
                        MMessage msgObj = (EngageMMessage) message.obj;
                        AlertDialog.Builder builder = new AlertDialog.Builder(_instance.get(),
                                R.style.customMaterialDialogNoTiitle);
                        builder.setMessage(new String(msgObj.data));
                        Utility.deleteConv(_instance.get(), ((MModel) msgObj.conv).id);
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ((NotificationManager) chatListView.getSystemService(Context.NOTIFICATION_SERVICE))
                                        .cancel(R.layout.chat_main_layout);
                                if (adapter != null) {
                                    if (currentHeader == UNREAD) {
                                        MModelVector<MConversation> tempList = getSortedUnreadTempList();
                                        adapter.setImportantMessageCount(MAConversationCache.unreadImportnatConvList.size());
                                        adapter.setData(tempList);
                                        if (tempList == null || tempList.size() == 0) {
                                            handleEmptyUnreadConvList();
                                        }
                                    } else {
                                        MModelVector<MConversation> tempList = getSortedReadTempList();
                                        adapter.setImportantMessageCount(MAConversationCache.importnatConvList.size());
                                        adapter.setData(tempList);
                                        if (tempList == null || tempList.size() == 0) {
                                            handleEmptyConvList();
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                        builder.setCancelable(false);
                        builder.create().show();
                        return;
                    }
                    case -164: {
                        // obj is an Integer count. The footer arithmetic matches the 263 and 275
                        // branches but runs for both tabs without a subclass check, and it stops
                        // early if the list is not built. When total equals size, both tabs reach
                        // setFooter(0, true).
                        int count = (Integer) message.obj;
                        int total;
                        if (currentHeader == UNREAD) {
                            showUnreadMessages();
                            if (null == listView) {
                                return;
                            }
                            int size = getUnreadConversationList().size();
                            total = count + size;
                            if (total != size) {
                                if (count != 0) {
                                    setFooter(total, false);
                                    return;
                                }
                                setFooter(count, true);
                                return;
                            }
                        } else {
                            showMessages();
                            if (null == listView) {
                                return;
                            }
                            int size = getAllConversationList().size();
                            total = count + size;
                            if (total != size) {
                                if (count != 0) {
                                    setFooter(total, false);
                                    return;
                                }
                                setFooter(count, true);
                                return;
                            }
                        }
                        setFooter(0, true);
                        return;
                    }
                    case -165: {
                        // This branch dereferences adapter without a null check. It reloads the
                        // current tab's sorted data and important count.
                        MModelVector<MConversation> tempList;
                        if (currentHeader == UNREAD) {
                            adapter.setImportantMessageCount(MAConversationCache.unreadImportnatConvList.size());
                            tempList = getSortedUnreadTempList();
                        } else {
                            adapter.setImportantMessageCount(MAConversationCache.importnatConvList.size());
                            tempList = getSortedReadTempList();
                        }
                        adapter.setData(tempList);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    case -148:
                        // -148 only starts the header spinner.
                        chatListView.headerBar.showProgressLoaderInUI();
                        return;
                    // -133 clears the header action views, refreshes the unread count and redraws
                    // the bottom menu if it exists.
                    case -133: {
                        MAToolBar headerBar = chatListView.headerBar;
                        if (headerBar == null) {
                            return;
                        }
                        headerBar.removeAllActionViews();
                        chatListView.updateUnreadCount();
                        if (chatListView.bottomMenuAdapter != null) {
                            chatListView.bottomMenuAdapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    // -166 redraws every row if an adapter exists.
                    case -166:
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        return;
                    case -167:
                        // Redraws the side menu list when the drawer, its menu view and the list
                        // all exist; any exception, such as a cast failure on the adapter, is
                        // printed and ignored.
                        try {
                            if (chatListView.mMenuDrawer != null && chatListView.mMenuDrawer.getMenuView() != null
                                    && chatListView.mMenuDrawer.getMenuView().findViewById(R.id.menu_list_view) != null) {
                                ((BaseAdapter) ((ListView) chatListView.mMenuDrawer.getMenuView()
                                        .findViewById(R.id.menu_list_view)).getAdapter()).notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    // -201 is passed straight to the activity's own handler.
                    case -201:
                        chatListView.handleUIinParent(message);
                        return;
                    default:
                        // Any other code under what 2 shows the unread list on the unread tab; on
                        // the full tab it falls through to showMessages.
                        if (currentHeader == UNREAD) {
                            showUnreadMessages();
                            return;
                        }

                        break;

                }
                break;

            default:
                return;
        }
        // Reached only through the break paths: 51 success on the full tab, and codes 1, -1 and
        // unlisted what-2 codes on the full tab.
        showMessages();
    }

    /**
     * Empty hook called before lists or failure views are shown; subclasses can override it to
     * hide their own no-conversation view.
     */
    public void hideNoConvView() {
    }

    /**
     * Only the mute control is handled; its tag must hold the row's MConversation, and clicks on
     * other views are ignored.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.mute_chat_layout) {
            MConversation conversation = (MConversation) v.getTag();
            showMuteOptionsDialog(conversation);
            return;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, and the progress bar gets
        // the theme colour before the view is returned.
        root = inflater.inflate(R.layout.chat_fragment_layout, container, false);
        ProgressBar progressBar = root.findViewById(R.id.progress_bar);
        MAThemeUtil.INSTANCE.setProgressBarColor(progressBar);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fragment must be hosted by MAChatListView, or this cast throws; the same activity is
        // stored in the static weak reference.
        chatListView = (MAChatListView) getActivity();
        _instance = new WeakReference<>(chatListView);
        // The fetching-older view is inflated without a parent; onLoadMore later only changes its
        // label text.
        fetchOldView =  ((LayoutInflater) chatListView.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fetch_old_layout, null);
    }

    /**
     * Requests the first page of the current tab: offset 0 and time "0" ask for the newest
     * conversations instead of a following page.
     */
    public void refreshView() {
        if (currentHeader == UNREAD) {
            refreshUnreadConversationData(0, "0");
        } else {
            refreshConversationData(0, "0");
        }
    }

    /**
     * Shows the paging footer only when offset is at least 20, for example 20 shows it while 19 or
     * 0 hide it. showAlert adds the "no more conversations available" toast only when the footer
     * is hidden. Nothing happens until both listView and the adapter exist.
     */
    public void setFooter(int offset, boolean showAlert) {

        if (null != listView && null != adapter) {
            if (offset != 0 && offset >= 20) {
                adapter.isFooter(true);
            } else {
                adapter.isFooter(false);
                if (showAlert)
                    MAToast.makeText(_instance.get(), getString(R.string.no_more_tasks_available) + " " + getString(R.string.str_conversations) + " " + getString(R.string.available_txt).toLowerCase(), Toast.LENGTH_SHORT);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows dataVector as the current list, hiding the spinner, empty label and failure views and
     * showing the filter bar. The first call binds the list, the refresh listener and the
     * decorations. The adapter is then created with a footer or given the new data, any active
     * filter text is applied, and the footer is finally set from the data size.
     */
    public void setUpListAdapter(MModelVector<MConversation> dataVector) {

        chatListView.showActionBar();
        chatListView.headerBar.hideProgressLoaderInUI();
        chatListView.updateUnreadCount();
        root.findViewById(R.id.progress).setVisibility(View.GONE);
        root.findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);
        hideNoConvView();
        root.findViewById(R.id.messenger_list_layout).setVisibility(View.VISIBLE);

        chatListView.findViewById(R.id.messenger_filter_layout).setVisibility(View.VISIBLE);
        root.findViewById(R.id.failure_layout).setVisibility(View.GONE);
        if (null == listView) {
            listView = root.findViewById(R.id.messeges_list);
            swipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);

            // Same refresh rule as the other binders: current count as the offset and "0" as the
            // time, chosen by tab when the gesture happens.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                if (currentHeader == UNREAD) {
                    refreshUnreadConversationData(getUnreadConversationList().size(), "0");
                } else {
                    refreshConversationData(getAllConversationList().size(), "0");
                }
            });

            UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout,_instance.get());
            UiUtility.setRecyclerDecoration(listView,R.id.failure_msg,_instance.get(),swipeRefreshLayout);
        }

        if (adapter == null) {
                adapter = new MAMesaagerRecyclerAdapter(getContext(), dataVector, this,listView,_instance.get());
                adapter.setImportantMessageCount(MAConversationCache.importnatConvList.size());
                adapter.isFooter(true);
                adapter.setHasStableIds(true);
                listView.setAdapter(adapter);
        } else {
            adapter.setImportantMessageCount(MAConversationCache.importnatConvList.size());
            adapter.setData(dataVector);
        }

        // The first call looks up the filter field and sets its hint, then redraws. A non-empty
        // filter is applied again to the new data, and an empty filter only needs a redraw.
        if (null == messangerFilterEdittext) {
            messangerFilterEdittext = getMessangerFilterEdittext();
            adapter.notifyDataSetChanged();
        } else if (messangerFilterEdittext.getText().length() != 0) {
            updateTextWatcher();
        } else {
            adapter.notifyDataSetChanged();
        }

        // Runs last, so the footer follows the size of dataVector even after updateTextWatcher has
        // hidden it for a filter; dataVector must not be null here.
        setFooter(dataVector.size(), false);
    }

    /**
     * Empty hook that handleUI calls to render the full list; subclasses can override it.
     */
    protected void showMessages() {
    }

    /**
     * For a conversation that is not muted, the dialog offers a list of mute durations, and
     * tapping one calls handleMuteConversation with its position. For a muted conversation, it
     * asks to confirm unmuting with yes and no buttons. In both cases closing the dialog redraws
     * the rows.
     */
    protected void showMuteOptionsDialog(final MConversation conversation) {
        muteOptionsDialog = UiUtility.getDialogBox(_instance.get(), null, 0, 0);

        TextView title_txt = muteOptionsDialog.findViewById(R.id.message_txt);
        if (conversation.isMute) {
            muteOptionsDialog.findViewById(R.id.dialog_layout).setVisibility(View.VISIBLE);
            ((TextView) muteOptionsDialog.findViewById(R.id.title)).setText(R.string.str_unmute);
            title_txt.setText(R.string.str_unmute_notif_title);
        } else {
            title_txt.setVisibility(View.GONE);
            ((TextView) muteOptionsDialog.findViewById(R.id.title)).setGravity(Gravity.CENTER);
            ((TextView) muteOptionsDialog.findViewById(R.id.title)).setTextSize(16);
            ((TextView) muteOptionsDialog.findViewById(R.id.title)).setText(getString(R.string.str_mute_text_settings) + "?");
            ((TextView) muteOptionsDialog.findViewById(R.id.title)).setPadding(Utility.convertPixelsToDP(0, _instance.get()), Utility.convertPixelsToDP(15, _instance.get()),
                    0, Utility.convertPixelsToDP(15, _instance.get()));
        }

        if (!conversation.isMute) {
            // The six labels must keep the order of the positions described on
            // handleMuteConversation, because the tapped position is passed straight through.
            MoreOptionsAdapter optionAdapter = new MoreOptionsAdapter(_instance.get(), new int[]{R.string.str_for_30_mins, R.string.str_for_1_hour, R.string.str_for_8_hours, R.string.str_for_a_day, R.string.str_for_a_week, R.string.str_until_unmuted}, -1, true);

            ListView listView = new ListView(_instance.get());
            // The alpha byte is 00, so the list background is fully transparent and the dialog's
            // own background shows through.
            listView.setBackgroundColor(0x00f5f5f5);
            listView.setAdapter(optionAdapter);
            listView.setClickable(true);
            listView.setItemsCanFocus(false);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    handleMuteConversation(position, conversation);
                    muteOptionsDialog.dismiss();
                }
            });

            ((ViewGroup) muteOptionsDialog.findViewById(R.id.delete_txt_layout)).addView(listView, 2);

            muteOptionsDialog.findViewById(R.id.signout_btn_layout).setVisibility(View.GONE);
            muteOptionsDialog.findViewById(R.id.seperator_line1).setVisibility(View.VISIBLE);

        } else {
            muteOptionsDialog.findViewById(R.id.signout_btn_layout).setVisibility(View.VISIBLE);
            muteOptionsDialog.findViewById(R.id.seperator_line1).setVisibility(View.GONE);

            ((Button) muteOptionsDialog.findViewById(R.id.signout_yes_btn_id)).setText(R.string.unmute);
            ((Button) muteOptionsDialog.findViewById(R.id.signout_no_btn_id)).setText(R.string.cancel_txt);

            muteOptionsDialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(_instance.get());
            muteOptionsDialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(_instance.get());

            // Unmuting changes local state and sends the request only when a network is available;
            // the dialog closes either way.
            muteOptionsDialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (Utility.isNetworkAvailable(_instance.get())) {
                        conversation.isMute = false;
                        notifyAdapterChanged();

                        RequestUtility.sendUnmuteConversationRequest(conversation.id,_instance.get(),Cache.responseHandler);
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

        // Every dismissal, from an option, a button or the system, redraws the rows so the mute
        // icons match the conversations' isMute values.
        muteOptionsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                notifyAdapterChanged();
            }
        });

        muteOptionsDialog.show();
    }

    /**
     * Empty hook that handleUI calls to render the unread list; subclasses can override it.
     */
    protected void showUnreadMessages() {
    }

    /**
     * Passes the current filter text to the adapter's filter. Non-empty text hides the paging
     * footer without a toast, and nothing happens before the adapter exists.
     */
    public void updateTextWatcher() {
        String text = CommonHelpers.textOf(messangerFilterEdittext);

        if (adapter != null) {
            adapter.getFilter().filter(text);
            if (text.length() != 0) {
                setFooter(0, false);
            }
        }
    }
}
