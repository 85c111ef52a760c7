/*
 * Shows a two-column grid of media gallery items, loading them page by page and handling taps on
 * each item and on its overflow menu. Lists come from one of three cache lists, chosen by whether
 * the host activity was opened from a link, has a project ID, or neither. Requests go out through
 * RequestUtility, and their replies come back through handleUI, which refills the adapter from the
 * same cache list. The shared loading flag and pendingDeletePosition link each request to the
 * reply that handles it. Messages this class does not consume are passed on to the host activity's
 * superHandleUI.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.RecentCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.model.MediaGalleryItem;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.exoplyer2.StreamingView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

/**
 * Fragment that serves as its own click, pull-to-refresh and load-more listener, so the adapter
 * and scroll listener call back into it.
 */
@SuppressWarnings("UnusedReturnValue")
public class MediaGalleryListFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    public static final String TAG = MediaGalleryListFragment.class.getName();
    EmptyRecyclerView recyclerView;
    LinearLayout progressLayout;
    SwipeRefreshLayout swipeRefreshLayout;
    RelativeLayout filterHeader;
    TextView selectedFilterCount;
    TextView clearAllFilters;
    MediaGalleryAdapter adapter;
    private MediaGalleryListActivity activity;
    /**
     * Set in onCreate before anything else runs; onCreateView and refreshAdapter pass
     * fragmentRef.get() as listeners, so they depend on onCreate having run first.
     */
    private WeakReference<MediaGalleryListFragment> fragmentRef;
    /**
     * The same list object is handed to the adapter, so filling it in setItems is what the adapter
     * displays.
     */
    private ArrayList<MediaGalleryItem> items = new ArrayList<>();
    private TextView emptyTextView;
    /**
     * True from the moment a page request is sent until a 562, 564 or 565 reply reaches handleUI;
     * while true, onLoadMore and the -130 message send nothing.
     */
    private boolean loading = false;
    /**
     * Row index of the item sent for deletion, or -1 when none is pending; handleUI resets it to
     * -1 after a 368 or 563 reply.
     */
    private int pendingDeletePosition = -1;

    /**
     * Hides the large progress view, then replaces the contents of items only when itemsTemp is
     * non-null. A null itemsTemp leaves the current items on screen. The adapter is refreshed on
     * every path, including when both lists are empty, so the empty view and header options still
     * update.
     */
    private void setItems(ArrayList<MediaGalleryItem> itemsTemp)
    {
        progressLayout.setVisibility(View.GONE);
        if (items.isEmpty() && (itemsTemp == null || itemsTemp.isEmpty())) {
            refreshAdapter();
        } else {
            if (itemsTemp != null) {
                items.clear();
                items.addAll(itemsTemp);
            }
            refreshAdapter();
        }
    }
    /**
     * The overflow button and the item container both route here; each reads the data it needs
     * from tags on the clicked view.
     */
    @Override
    public void onClick(@NonNull View v) {
        int id = v.getId();
        if (id == R.id.more_action_menu) {
            // The row position is stored under the R.id.pin_it tag key and the item under
            // R.id.copy_link, so these keys must match those used when the tags were set.
            int position = (int) v.getTag(R.id.pin_it);
            MediaGalleryItem featuredCard = (MediaGalleryItem) v.getTag(R.id.copy_link);
            PopupMenu popup = new PopupMenu(v.getContext(), v);
            popup.getMenuInflater().inflate(R.menu.media_list_menu, popup.getMenu());
            if (featuredCard.isPinned){
                popup.getMenu().findItem(R.id.pin_it).setTitle(R.string.str_unwatch);
            }

            // Delete is removed only when the creator ID is known and is not Engage.felixId; a
            // null creatorID keeps the Delete entry.
            if(featuredCard.creatorID!=null && !featuredCard.creatorID.equals(Engage.felixId))
                popup.getMenu().removeItem(R.id.delete);

            if(featuredCard.feedID == null || featuredCard.feedID.isEmpty())
                popup.getMenu().removeItem(R.id.comments);

            if(featuredCard.cardAttributes == null || featuredCard.cardAttributes.isEmpty()){
                popup.getMenu().removeItem(R.id.info);
            }
            // The listener captures this position and item, so later menu actions use the row as
            // it was when the popup opened.
            popup.setOnMenuItemClickListener(new MoreMenuClickListener(position,featuredCard));

            popup.show();

        } else if (id == R.id.media_item_container) {
            MediaGalleryItem item = (MediaGalleryItem) v.getTag();
            if (item == null) return;

            // The item is recorded as recently accessed before its type is checked, so attachments
            // that fail to open are recorded too.
            RecentCache.INSTANCE.getRecentlyAccessedMedia().add(item);
            // Type matching ignores case: "Image" goes to the image viewer, "Video" and "Audio" go
            // to StreamingView, and any other type is treated as an attachment.
            if (item.type.equalsIgnoreCase("Image")) {
                Intent intent = new Intent(activity, ImagePageViewerActivity.class);
                intent.putExtra("fromMediaGallery", true);
                intent.putExtra("mediaItemID", item.id);
                activity.makeActivityPerfromed();
                startActivity(intent);
            } else if (item.type.equalsIgnoreCase("Video") || item.type.equalsIgnoreCase("Audio")) {
                Intent intent = new Intent(activity, StreamingView.class);
                intent.putExtra("fromMediaGallery", true);
                intent.putExtra("mediaItemID", item.id);
                if (item.type.equalsIgnoreCase("Audio")) {
                    intent.putExtra("isAudio", true);
                }
                intent.putExtra("url", item.downloadUrl);
                intent.putExtra("content_type", item.contentType);
                intent.putExtra("file_name", item.name);
                activity.makeActivityPerfromed();
                startActivity(intent);
            } else { // Attachment
                try {
                    // Adds the lower-cased type as an extension only when the name has no dot:
                    // name "report" with type "PDF" gives "report.pdf", while "report.docx" stays
                    // unchanged.
                    String fileType = (item.name.contains(".")) ? "" : "." + item.type.toLowerCase();
                    String fileName = item.name + fileType;
                    String docUrl = item.downloadUrl;
                    String docId = item.id;
                    if (docUrl != null && docUrl.trim().length() > 0) {
                        // Counts as downloaded only if the file exists locally and the item is not
                        // marked as a new version; a new version always sends the user to the
                        // download screen.
                        item.isDownloaded = FileUtility.isFileExistsLocally(activity, fileName) && !item.isNewVersion;
                        if (!item.isDownloaded) {
                            Intent intent = new Intent(activity, AttachmentDownloadView.class);
                            intent.putExtra("doc_id", docId);
                            intent.putExtra("FROM_LINK", true);
                            startActivity(intent);
                        } else {
                            String attachmentfolderPath = getResources().getString(R.string.sdcard_docs_temp_path);
                            // Clears the temp folder under the docs path before opening the stored
                            // copy.
                            FileUtility.deleteTempFolderRecursive(new File(attachmentfolderPath + "/temp"));
                            activity.mHandler.post(() -> MAToast.makeText(activity, getString(R.string.str_opening_file), Toast.LENGTH_SHORT));
                            FileUtility.openAttachmentFromStore(docId, fileName, docUrl, activity, activity.mHandler, item.contentType);
                        }
                    } else
                        MAToast.makeText(activity, "Attachment URL is not valid", Toast.LENGTH_SHORT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, @NonNull Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.media_gallery_fragment, container, false);

        recyclerView = (EmptyRecyclerView) view.findViewById(R.id.media_gallery_list);
        progressLayout = (LinearLayout) view.findViewById(R.id.progress_large);
        emptyTextView = (TextView) view.findViewById(R.id.offline_empty_text_view);
        filterHeader = (RelativeLayout) view.findViewById(R.id.filterHeader);
        selectedFilterCount = (TextView) view.findViewById(R.id.selectedFilterCount);
        clearAllFilters = (TextView) view.findViewById(R.id.clearAllFilters);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // Registers this fragment as the refresh listener through the weak reference.
        swipeRefreshLayout.setOnRefreshListener(fragmentRef.get());
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout,getActivity());

        emptyTextView.setText(R.string.str_no_media);
        // Sets the layout manager before any adapter exists; refreshAdapter sets it again when it
        // creates the adapter.
        setupLayoutManager();
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(true);
            recyclerView.addOnScrollListener(new MediaGalleryScrollListener(this));
        }
        updateFilterHeader();
        // EmptyRecyclerView shows this layout in place of the grid while the adapter has no items.
        recyclerView.setEmptyView(view.findViewById(R.id.offline_empty_list_layout));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks the cache list that matches the activity's mode, in the order link, then project,
        // then main gallery.
        boolean isItemsCached;
        if (activity.isFromLink) {
            isItemsCached = Cache.tempMediaGalleryItems != null && Cache.tempMediaGalleryItems.size() > 0;
        } else if (activity.projectId != null && !activity.projectId.isEmpty()) {
            isItemsCached = Cache.projectMediaGalleryItems != null && Cache.projectMediaGalleryItems.size() > 0;
        } else {
            isItemsCached = Cache.mainMediaGalleryItems != null && Cache.mainMediaGalleryItems.size() > 0;
        }
        // Fetches page 1 only when that list is empty and no request is in flight;
        // Cache.isFromPostNotification forces the fetch even while loading is true.
        if (!isItemsCached && (!loading || Cache.isFromPostNotification)) {
            loadMediaPage(1, true);
        } else {
            // Selects the cache list by the same rule as the check above, so the list shown is the
            // one that was tested.
            ArrayList<MediaGalleryItem> lastItemsList = Cache.mainMediaGalleryItems;
            if(activity.isFromLink){
                lastItemsList = Cache.tempMediaGalleryItems;
            }else if (activity.projectId != null && !activity.projectId.isEmpty()) {
                lastItemsList = Cache.projectMediaGalleryItems;
            }
            setItems(lastItemsList);
        }
        updateFilterHeader();
    }

    /**
     * Sets loading before sending so that scroll and refresh triggers do not send a second
     * request; showLargeProgress is true only for the first page.
     */
    private void loadMediaPage(int page, boolean showLargeProgress) {
        if (showLargeProgress) progressLayout.setVisibility(View.VISIBLE);
        loading = true;
        if(activity.isFromLink){
            // Link mode sends the raw and encoded filter values, and other modes send the string
            // built by getFilterValuesForRequest; both pass the project ID, which may be null.
            RequestUtility.getTempMediaGalleryItems(activity, activity.projectId, activity.mediaGalleryFilters2, activity.encodedMediaGalleryFilters, activity.sortBy, page);
        }else {
            String filterValuesForRequest = activity.getFilterValuesForRequest();
            RequestUtility.getMediaGalleryItems(activity, activity.projectId, filterValuesForRequest, activity.sortBy, page, null);
        }
    }

    /**
     * Creates the adapter on the first call and rebinds the data on later calls. Header options
     * are cleared only when there are no items and defaultValues is non-null and empty; in every
     * other case they are shown.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter =
                    new MediaGalleryAdapter(activity, items, fragmentRef.get(), recyclerView, fragmentRef.get(), fragmentRef.get());
            setupLayoutManager();
            // On first creation the footer is hidden once there are 200 or more items.
            adapter.setNoFooter(items.size() >= 200);
            recyclerView.setAdapter(adapter);
        } else {
            int size = items.size();
            // On later refreshes the footer is hidden only for a non-zero multiple of 200. For
            // example, 400 items hide it, while 250 items show it.
            if(size%200 == 0 && size >= 200) {
                adapter.setNoFooter(true);
            }else {
                adapter.setNoFooter(false);
            }
            adapter.setData(items);
            adapter.notifyDataSetChanged();
        }
        if (activity.projectId != null && !activity.projectId.isEmpty()){
            adapter.setIsFromProject(true);
        }
        // An empty list inside a project where isMyGroup is false asks the activity to show its
        // join fragment.
        if (items.isEmpty() && activity.project != null && !activity.project.isMyGroup) {
            activity.setJointFragment();
        }
        if(items.isEmpty() && activity.defaultValues!= null && activity.defaultValues.isEmpty()){
            activity.clearHeaderBarOptions();
        }else {
            activity.showHeaderBarOptions();
        }
        // Stops the pull-to-refresh spinner whichever path set the data.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Shows the filter header only when the activity has default filter values and
     * serverVersion14_4 is set.
     */
    private void updateFilterHeader() {
        if(activity.defaultValues != null && !activity.defaultValues.isEmpty()) {
            filterHeader.setVisibility(activity.serverVersion14_4 ? View.VISIBLE : View.GONE);
            // Uses the team filter map when projectId is non-null, even if it is empty. When the
            // chosen map is empty, the count text keeps its previous value.
            if (activity.projectId != null) {
                if (Cache.teamSelectedFilterHashMap.size() > 0) {
                    selectedFilterCount.setText(String.format(getString(R.string.str_filter_count), String.valueOf(Cache.teamSelectedFilterHashMap.size())));
                }
            } else {
                if (Cache.selectedFilterHashMap.size() > 0) {
                    selectedFilterCount.setText(String.format(getString(R.string.str_filter_count), String.valueOf(Cache.selectedFilterHashMap.size())));
                }
            }
        }else {
            filterHeader.setVisibility(View.GONE);
        }
        // A new clear-all listener replaces the old one on each call, so the button always calls
        // restoreRecentModels on the current activity.
        clearAllFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.restoreRecentModels();
            }
        });
    }

    @NonNull
    public static MediaGalleryListFragment getInstance() {
        return new MediaGalleryListFragment();
    }

    /**
     * Style 0 from ConfigurationCache gives a uniform two-column grid, and any other value gives a
     * two-column vertical staggered grid.
     */
    private void setupLayoutManager() {
        RecyclerView.LayoutManager layoutManager;
        if (ConfigurationCache.mediaThumbnailStyle == 0) {
            layoutManager = new GridLayoutManager(activity, 2);
        } else {
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        }
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Sends nothing until the user confirms; cancelling or tapping outside leaves the list
     * unchanged.
     */
    void showDeleteDialog(int position, MediaGalleryItem item){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.str_delete);
        builder.setMessage(R.string.delete_alert_are_you_sure_you);
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            dialog.dismiss();
            // The position is stored before the request is sent so the 368 or 563 reply in
            // handleUI knows which row it applies to. The progress dialog with key "1" stays up
            // until any what == 1 message dismisses it.
            pendingDeletePosition = position;
            ProgressDialogHandler.show(activity, getString(R.string.processing_str), true, false, "1");
            RequestUtility.sendDeleteFolderFileRequest(activity, item.id, false);
        });
        builder.setNegativeButton(getString(android.R.string.no), (dialog, which) -> dialog.dismiss());
        builder.setCancelable(true);
        Dialog alertDialog = builder.create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    void openAccessHistory(MediaGalleryItem item){
        Intent intent = new Intent(activity, AccessHistoryScreen.class);
        activity.makeActivityPerfromed();
        intent.putExtra("fromMediaGallery",true);
        intent.putExtra("id",item.id);
        startActivity(intent);

    }

    /**
     * Redraws the row right after sending the pin request, without waiting for its reply.
     */
    void pinItem(int position, MediaGalleryItem item){

        RequestUtility.sendPinGalleryItemRequest(activity, item, activity);
        adapter.notifyItemChanged(position);

    }

    void openComments(MediaGalleryItem item){
        Intent intent = new Intent(activity, PostCommentListView.class);
        intent.putExtra("feedId",item.feedID);
        intent.putExtra("title",item.name);
        intent.putExtra("isPostRefreshed",true);
        // Passes the activity's project ID, which is null outside a project.
        intent.putExtra("projectId",activity.projectId);
        activity.makeActivityPerfromed();
        startActivity(intent);
    }

    /**
     * Adds one key and value row for each attribute whose value is non-empty. The dialog is shown
     * only when the item has at least one attribute, even if every value is empty.
     */
    void showInfoDialog(MediaGalleryItem item){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.media_gallery_info_layout, null);
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(R.string.info_str);
        MAThemeUtil.INSTANCE.setDialogTitleColor(alertDialog,getString(R.string.info_str));

        if(item.cardAttributes != null && !item.cardAttributes.isEmpty()) {
            for (Map.Entry<String, String> entry : item.cardAttributes.entrySet()) {
                if(entry.getValue() != null && !entry.getValue().isEmpty()) {
                    View keyValueView = inflater.inflate(R.layout.media_info_item_layout, null);
                    ((TextView)keyValueView.findViewById(R.id.key)).setText(entry.getKey());
                    ((TextView)keyValueView.findViewById(R.id.value)).setText(entry.getValue());
                    ((LinearLayout)dialogView.findViewById(R.id.keyvalue_layout)).addView(keyValueView);
                }
            }
            alertDialog.show();
        }
    }

    /**
     * Does nothing for an item with no link; the toast appears only when Utility.copytext returns
     * true.
     */
    void handleCopyLink(MediaGalleryItem item){
        if(item.mlink != null && !item.mlink.isEmpty()) {
            if (Utility.copytext(item.mlink, activity))
                MAToast.makeText(activity, getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT);
        }
    }

    void handleShare(MediaGalleryItem item){
        Intent intent = new Intent(activity, DocumentShareScreen.class);
        activity.makeActivityPerfromed();
        intent.putExtra("fromMediaGallery", true);
        intent.putExtra("id", item.id);

        startActivity(intent);
    }

    /**
     * Stops the refresh spinner first, then handles what == 1 and what == 2. Replies under what ==
     * 1, and what == 2 messages that fall through with a non-null activity, are passed on to
     * superHandleUI. Any other what value returns without passing it on.
     */
    public void handleUI(@NonNull Message msg) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        switch (msg.what) {
            case 1:
                // Dismisses the progress dialog with key "1" for every what == 1 message, whatever
                // arg2 is.
                ProgressDialogHandler.dismiss(activity,"1");
                switch (msg.arg2) {
                    case 562:
                    case 564:
                    case 565:
                        // When arg1 is 3, reloads the items from the cache list for the current
                        // mode and refreshes the filter header.
                        if (msg.arg1 == 3) {
                            activity.updateUniversalComposeOptions();
                            ArrayList<MediaGalleryItem> lastItemsList = Cache.mainMediaGalleryItems;
                            if(activity.isFromLink){
                                lastItemsList = Cache.tempMediaGalleryItems;
                            }else if (activity.projectId != null && !activity.projectId.isEmpty()) {
                                lastItemsList = Cache.projectMediaGalleryItems;
                            }
                            setItems(lastItemsList);
                            updateFilterHeader();
                        }else if (msg.arg1 == 4) {
                            final String errorMsg = (String) msg.obj;
                            if (errorMsg != null && errorMsg.trim().length() > 0) {
                                MAToast.makeText(BaseActivity.baseIntsance.get(), errorMsg, Toast.LENGTH_SHORT);
                            }
                            if (adapter != null) {
                                adapter.setNoFooter(false);
                                adapter.notifyDataSetChanged();
                            }
                            loading = false;
                        }
                        // Clears loading for these reply types whatever arg1 is, so paging can
                        // resume.
                        loading = false;
                        break;
                    case 368:
                        if (msg.arg1 == 3) {
                            // Removes the stored row only when a delete is pending and arg1 is 3;
                            // the header options are cleared when that leaves the adapter empty.
                            if (pendingDeletePosition != -1 && adapter != null) {
                                adapter.removeAndNotify(pendingDeletePosition);
                                if (adapter.getItemCount() == 0) {
                                    this.activity.clearHeaderBarOptions();
                                }
                            }
                        }
                        pendingDeletePosition = -1;
                        break;
                    case 563:
                        // When arg1 is 4, redraws the pending row in place.
                        if (msg.arg1 == 4) {
                            if (pendingDeletePosition != -1 && adapter != null) {
                                adapter.notifyItemChanged(pendingDeletePosition);
                            }
                        }
                        pendingDeletePosition = -1;
                        break;
                }
                break;

            case 2:
                switch (msg.arg1) {
                    // Starts a refresh with the spinner shown, unless a load is running; this
                    // message is not passed on to the activity.
                    case -130:
                        if (!loading) {
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(true);
                            }
                            onRefresh();
                        }
                        return;
                    case -131:
                        final ArrayList<String> arr = (ArrayList<String>) msg.obj;
                        // When no results come back and the empty view is not on screen, shows a
                        // toast and brings back the footer. The adapter's loading state is cleared
                        // in either case.
                        if (arr == null || arr.size() == 0) {
                            if (emptyTextView != null && !emptyTextView.isShown()) {
                                MAToast.makeText(BaseActivity.baseIntsance.get(), R.string.no_messages_avialable, Toast.LENGTH_SHORT);
                                adapter.setNoFooter(false);
                                adapter.notifyDataSetChanged();
                            }
                            adapter.setLoading(false);
                        }
                        return;
                    default:
                        // Other what == 2 messages are passed on to the activity only when it is
                        // set.
                        if (activity == null) {
                            return;
                        }
                }
                break;
            default:
                return;
        }
        activity.superHandleUI(msg);
    }

    @Override
    public void onCreate(@NonNull Bundle savedInstanceState) {
        // The weak reference is created before super.onCreate so that it is set before
        // onCreateView uses it.
        fragmentRef = new WeakReference<>(this);
        super.onCreate(savedInstanceState);
        items = new ArrayList<>();
        loading = false;
        // activity stays null unless the host is a MediaGalleryListActivity; the other methods
        // read its fields directly.
        if (getActivity() instanceof MediaGalleryListActivity)
            activity = (MediaGalleryListActivity) getActivity();
    }

    @Override
    public void onLoadMore() {
        if (!loading) {
            int size = items.size() / 200 + 1;
            if(items.size() % 200 != 0){
                size++;
            }
            loadMediaPage(size, false);
        }
    }

    @Override
    public void onRefresh() {
        if(activity.isFromLink){
            RequestUtility.getTempMediaGalleryItems(activity,activity.projectId, activity.mediaGalleryFilters2, activity.encodedMediaGalleryFilters, activity.sortBy, 1);
        }else {
            String filterValuesForRequest = activity.getFilterValuesForRequest();
            RequestUtility.getMediaGalleryItems(activity, activity.projectId, filterValuesForRequest, activity.sortBy, 1, null);
        }
    }

    /**
     * Holds the row position and item captured when the popup was built; the menu parameter named
     * item shadows the field, so the field is read as this.item.
     */
    class MoreMenuClickListener implements PopupMenu.OnMenuItemClickListener{

        private int position;
        private MediaGalleryItem item;
        MoreMenuClickListener(int position, MediaGalleryItem item){
            this.position = position;
            this.item = item;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int id = item.getItemId();
            if(id==R.id.pin_it){
                pinItem(position,this.item);
            }else if(id==R.id.copy_link){
                // handle copy link
                handleCopyLink(this.item);

            }else if(id==R.id.share){
                handleShare(this.item);
            }else if(id==R.id.comments){
                openComments(this.item);
            }else if(id==R.id.info){
                showInfoDialog(this.item);
            }else if(id==R.id.access_history){
                openAccessHistory(this.item);
            }else if(id==R.id.delete){
                showDeleteDialog(position,this.item);
            }
            // Returns false for every entry, including ones it handled.
            return false;
        }
    }
}
