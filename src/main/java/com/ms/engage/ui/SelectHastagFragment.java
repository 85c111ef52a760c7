/*
 * Lets the user pick hashtags from a paged list kept in Cache.hashtagList, with a local filter and
 * a server search when few local matches remain. onResume shows the cache or starts a load.
 * Responses arrive in cacheModified only while the host is a DocMetadataView, are posted through
 * uiHandler, and reach handleUI, which calls refreshHashtagList. A footer row triggers onLoadMore
 * when it becomes visible. isLoadingMore blocks overlapping page loads, and showFooter and
 * lastHashtagCount end paging once a load adds nothing. Picks are kept in
 * selectedHashtagsRecieved, seeded from Cache.tempFileMetaData.
 */
package com.ms.engage.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.callback.IUIHandlerListener;
import com.ms.engage.handler.MangoUIHandler;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import app.text.CommonHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * A fragment containing a simple view.
 */
public class SelectHastagFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,IUIHandlerListener, ICacheModifiedListener, OnLoadMoreListener {
    public final static String TAG = "SelectHastagFragment";
    /**
     * Public so the host can read the picks; row clicks add and remove models here and every bind
     * reads it.
     */
    public ArrayList<HashtagModel> selectedHashtagsRecieved = new ArrayList<>();
    public HashtagAdapter hashtagAdapter;
    private EmptyRecyclerView hashtagRecycler;
    private TextView emptyView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MangoUIHandler uiHandler;
    private ProgressBar progressBar;
    /**
     * Passed on to the search requests sent from the filter, and cleared once any response is
     * handled.
     */
    private boolean isRefreshing;
    private TextInputEditText searchEditText;
    private boolean isLoadingMore = false;
    /**
     * Read by HashtagAdapter.getItemCount, so changing it adds or removes the footer row that
     * drives paging.
     */
    private boolean showFooter = true;
    /**
     * Cache size after the previous load; compared with the new size to decide whether paging can
     * continue.
     */
    private int lastHashtagCount = 0;


    @Override
    public void onResume() {
        super.onResume();
        Utility.hideKeyboard(getActivity());
        // A non-empty cache is shown at once without a request; otherwise the first page is
        // fetched with the progress bar showing.
        if (Cache.hashtagList != null && !Cache.hashtagList.isEmpty()) {
            refreshHashtagList(false);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            loadHashtags(false);
        }
        if(searchEditText==null)
            setSearchHint();
        // The search box is reset on each resume and stays uneditable until touched, so the
        // keyboard does not open on its own.
        searchEditText.setText("");
        setSearchEnabled(false);

        // Touch turns editing back on; returning false lets the EditText still handle the touch
        // itself.
        searchEditText.setOnTouchListener((view, motionEvent) -> {
            if (searchEditText != null) {
                searchEditText.setCursorVisible(true);
                searchEditText.setFocusable(true);
                searchEditText.setFocusableInTouchMode(true);
            }
            return false;
        });

        new EditTextDebounce(searchEditText, editable -> {
            if (editable != null && hashtagAdapter != null) {
                // Restores the full cached list before filtering, because the filter replaces the
                // adapter's items with its result and would otherwise narrow an earlier result.
                hashtagAdapter.setData(Cache.hashtagList);
                hashtagAdapter.getFilter().filter(editable.trim());
                hashtagAdapter.notifyDataSetChanged();
            }
        }).init();
    }

    private void loadHashtags(boolean isRefresh) {
        // A refresh starts at offset 0; a page load starts at the current cache size, e.g. offset
        // 40 when 40 hashtags are cached. The query is empty here; searches are sent from the
        // filter.
        RequestUtility.sendHashtagRequest(this,isRefresh,isRefresh ? 0 : Cache.hashtagList.size(),"");
    }

    private void refreshHashtagList(boolean isFromSearch) {
        // Created on every call but only attached on the first, when the adapter is built.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        if (hashtagAdapter != null) {
            // Despite its name, this is the current cache size. For example, a previous count of
            // 40 and a new size of 60 keeps the footer; 60 and 60 hides it.
            int scrollPosition = Cache.hashtagList.size();
            // The footer stays only while the last load added hashtags, so paging stops at the end.
            showFooter = scrollPosition > lastHashtagCount;
            lastHashtagCount = scrollPosition;
            if (Cache.hashtagList.isEmpty()) {
                showFooter = false;
            }

            // A response flagged as a search shows Cache.searchHashtagList; other responses show
            // the cache itself.
            hashtagAdapter.setData(isFromSearch ? Cache.searchHashtagList : Cache.hashtagList);
        } else {
            hashtagAdapter = new HashtagAdapter(Cache.hashtagList, this);
            hashtagRecycler.setAdapter(hashtagAdapter);
            hashtagRecycler.setLayoutManager(layoutManager);
        }
        // Ends every loading state for both first loads and later pages, and gives focus back to
        // the search box.
        hashtagRecycler.setEmptyView(emptyView);
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        isRefreshing = false;
        swipeRefreshLayout.setRefreshing(false);
        searchEditText.requestFocus();
    }


    private void setSearchEnabled(boolean isEnabled) {
        if (searchEditText != null) {
            searchEditText.setCursorVisible(isEnabled);
            searchEditText.setFocusable(isEnabled);
            searchEditText.setFocusableInTouchMode(isEnabled);
        }
    }

    private void setSearchHint() {
        searchEditText.setHint(getString(R.string.type_a_hashtag));
        // Three leading spaces are added so the first one can be replaced by the icon span. The
        // icon is sized at 1.25 times the text size, e.g. 20 px for 16 px text.
        SpannableString ss = new SpannableString(CommonHelpers.newBuilderFromString("   ").append(searchEditText.getHint()).toString());
        Drawable d = ContextCompat.getDrawable(getActivity(), R.drawable.search_icon);
        int size = (int) ((searchEditText.getTextSize()) * 1.25);
        d.setBounds(0, 0, size, size);
        ImageSpan is = new ImageSpan(d);
        ss.setSpan(is, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        searchEditText.setHint(ss);
    }

    @Override
    public MResponse cacheModified(MTransaction mTransaction) {
        // Only works inside DocMetadataView: that activity processes the response first, and
        // elsewhere this returns null without touching the UI.
        if (getActivity() != null && getActivity() instanceof DocMetadataView){
            MResponse mresponse = ((DocMetadataView) getActivity()).cacheModified(mTransaction);
            final int requestType = mTransaction.requestType;
            if (!mresponse.isHandled) {
                Message message;
                if (mresponse.isError) {
                    final String errorMessage = mresponse.errorString;
                    switch (requestType) {
                        case 85:
                            if (errorMessage != null && errorMessage.trim().length() > 0) {
                                // A non-blank error is shown as a toast through message -1, in
                                // addition to the failure message below.
                                Message msg = uiHandler.obtainMessage(-1, 0, 0, errorMessage);
                                uiHandler.sendMessage(msg);
                            }
                            message = uiHandler.obtainMessage(2, requestType, 4);
                            break;
                        default:
                            return mresponse;
                    }
                } else {
                    switch (requestType) {
                        case 85:
                            // Drops responses whose query differs from the current trimmed search
                            // text. For example, if the user typed "des" then "desi", the reply
                            // for "des" is ignored. obj records whether the URL was a search,
                            // which picks the list that refreshHashtagList shows.
                            if (mTransaction.requestParam[0].equals(searchEditText.getText().toString().trim()))
                                message = uiHandler.obtainMessage(2, requestType, 3, mTransaction.url.contains("search_by"));
                            else
                                return mresponse;
                            break;
                        default:
                            return mresponse;
                    }
                }

                uiHandler.sendMessage(message);
            }
            return mresponse;
        }
        return null;
    }

    @Override
    public void handleUI(Message message) {
        // Error toasts are skipped once the fragment has lost its context.
        if (message.what == -1 && message.obj != null && getContext() != null) {
            Toast.makeText(getContext(), (String) message.obj, Toast.LENGTH_SHORT).show();
        }
        if (message.what == 2) {
            final int action = message.arg1;
            final int respCode = message.arg2;
            switch (action) {
                case 85:
                    if (respCode == 3) {
                        // isLoadingMore is cleared on success and on failure, so onLoadMore can
                        // run again.
                        refreshHashtagList((Boolean) message.obj);
                        isLoadingMore = false;
                    } else if (respCode == 4) {
                        // A failed load stops all spinners but keeps the current list.
                        progressBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        isRefreshing = false;
                        isLoadingMore = false;
                    }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so layout parameters from the root element of the layout are
        // not applied.
        View view = inflater.inflate(R.layout.fragment_select_hastag, null, false);
        hashtagRecycler = view.findViewById(R.id.select_hash_tag);
        emptyView  = view.findViewById(R.id.emptyView);
        emptyView.setVisibility(View.GONE);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_view);
        swipeRefreshLayout.setOnRefreshListener(this);
        progressBar = view.findViewById(R.id.progressBar);
        searchEditText = view.findViewById(R.id.to_edit_text);
        searchEditText.requestFocus();
        setSearchHint();

        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, getContext());
        UiUtility.setRecyclerDecoration(hashtagRecycler, R.id.empty_view, getActivity(), swipeRefreshLayout);

        // Hashtags already attached to the file's metadata start out checked.
        if(Cache.tempFileMetaData != null && (Cache.tempFileMetaData.hashtagList != null && !Cache.tempFileMetaData.hashtagList.isEmpty())) {
            selectedHashtagsRecieved.addAll(Cache.tempFileMetaData.hashtagList);
        }
        uiHandler = new MangoUIHandler(getActivity(), this);
        // Clears search results left from an earlier visit, so a stale search list is not shown.
        Cache.searchHashtagList.clear();
        return view;
    }

    @Override
    public void onLoadMore() {
        // The footer can be attached again while a page is loading; this flag ensures only one
        // page request is in flight, and handleUI clears it on either outcome.
        if (!isLoadingMore) {
            isLoadingMore = true;
            loadHashtags(false);
        }
    }

    @Override
    public void onRefresh() {
        isRefreshing = true;
        // Resetting the count makes the next comparison start from zero, so the footer comes back
        // after a refresh that returns any hashtags.
        lastHashtagCount = 0;
        loadHashtags(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * HashtagAdapter class have implemented Filterable to search
     * text from fetched item's list.
     *
     */
    public class HashtagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

        /**
         * List of hashtags to be shown
         */
        List<HashtagModel> items;

        /**
         * HashtagFilter instance for filtering constraint applied from search layout.
         */
        protected HashtagFilter userFilter;

        private OnLoadMoreListener loadMoreListener;

        /**
         * The default constructor
         *
         * @param list list of items to be shown
         */
        public HashtagAdapter(List<HashtagModel> list, OnLoadMoreListener loadMoreListener) {
            // Keeps the reference without copying; setData and the filter later replace it.
            items = list;
            this.loadMoreListener = loadMoreListener;
            // Hides the fragment-level footer when nothing is cached, so an empty list does not
            // start paging.
            if(Cache.hashtagList.isEmpty()){
                showFooter = false;
            }
        }

        @Override
        public Filter getFilter() {
            if (userFilter == null){
                userFilter = new HashtagFilter();
            }
            return userFilter;
        }

        @Override
        public int getItemCount() {
            // The footer adds one extra row after the items, at position items.size().
            return showFooter ? items.size() + 1 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // 1: load-more footer, 2: hashtag row
            return (position == items.size()) ?
                    1 : 2;
        }

        @Override
        public void onBindViewHolder (final RecyclerView.ViewHolder holder, final int pos) {
            // Footer rows need no binding; only hashtag rows are filled in.
            if (holder.getItemViewType() == 2) {
                final ViewHolder viewHolder = ((ViewHolder) holder);
                final HashtagModel hashtagModel = items.get(pos);
                viewHolder.nameView.setText(hashtagModel.name);
                viewHolder.nameView.setTag(hashtagModel);
                // The model is read from the tag, as the row may be recycled. Selecting a hashtag
                // also clears a non-empty search box, so the user goes back to the full list after
                // a pick.
                viewHolder.nameView.setOnClickListener(view -> {
                    CheckedTextView chkView = (CheckedTextView) view;
                    if (chkView.isChecked()) {
                        chkView.setChecked(false);
                        selectedHashtagsRecieved.remove((HashtagModel) view.getTag());
                    } else {
                        selectedHashtagsRecieved.add((HashtagModel) view.getTag());
                        chkView.setChecked(true);
                        if (!searchEditText.getText().toString().trim().isEmpty())
                            searchEditText.setText("");
                    }
                });

                // Set on every bind so recycled rows show the right check state.
                if(selectedHashtagsRecieved.contains(hashtagModel))
                    viewHolder.nameView.setChecked(true);
                else
                    viewHolder.nameView.setChecked(false);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // View type 2 inflates a hashtag row; any other type inflates the load-more footer.
            if(i == 2){
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_skills_item, viewGroup, false);
                return new ViewHolder(view);
            } else {
                View view2 =  LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.old_feeds_footer_layout, viewGroup, false);
                return new FooterHolder(view2);
            }
        }


        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            // The footer's appearance on screen is the paging trigger; onLoadMore ignores repeats
            // while a load is running.
            if (holder.getItemViewType() == 1){
                loadMoreListener.onLoadMore();
            }
        }

        /**
         * Sets new data to the adapter
         *
         * @param list of hashtags to show
         */
        public void setData(ArrayList<HashtagModel> list) {
            // Accepts only ArrayList, so callers pass Cache lists directly and the adapter shares
            // them rather than copying them.
            items = list;
            notifyDataSetChanged();
        }

        /**
         * HashtagAdapter view holder
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            /**
             * View to show the hashtag's listing
             */
            AppCompatCheckedTextView nameView;


            /**
             * Default constructor
             *
             * @param view root view of the single row
             */
            public ViewHolder(View view) {
                super(view);
                nameView = view.findViewById(R.id.name);
            }
        }

        /**
         * FooterHolder have UI Views to show a progress bar and old feeds text to
         * show load more data on list when use scroll to the end of list.
         */
        public class FooterHolder extends RecyclerView.ViewHolder {

            TextView footerText;

            public FooterHolder(View itemView) {
                super(itemView);
                footerText = itemView.findViewById(R.id.old_feeds_id);
                MAThemeUtil.INSTANCE.setThemColorTextSelector(footerText);
                MAThemeUtil.INSTANCE.setProgressBarColor((ProgressBar) itemView.findViewById(R.id.old_feeds_footer_progressbar));
            }
        }

        /**
         * HashtagFilter class filter tags from the adapter's loaded items.
         */
        private class HashtagFilter extends Filter {

            /**
             * Last published query; a server search is sent only when the new query differs from
             * this.
             */
            String lastQuery = "";

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint counts as empty; matching is on trimmed lower-case text.
                String query = (constraint == null) ? "" :
                        constraint.toString().trim().toLowerCase();

                FilterResults results = new FilterResults();
                int count;

                if (!TextUtils.isEmpty(query)) {
                    Vector<HashtagModel> tempData = new Vector();
                    for (int i = 0; i < items.size(); ++i) {
                        HashtagModel item = items.get(i);
                        if (item == null) {
                            continue;
                        }
                        // Names are split on spaces and match if any word starts with the query.
                        // For example, "team spirit" matches "spi" but not "irit". Null items are
                        // skipped.
                        String[] queryTokens = item.name.toLowerCase().split(" ");
                        for (String token : queryTokens) {
                            if (token.startsWith(query) || token.equalsIgnoreCase(query)) {
                                tempData.add(item);
                                break;
                            }
                        }
                    }
                    results.values = tempData;
                    count = tempData.size();
                } else {
                    // An empty query returns the current items unchanged.
                    results.values = items;
                    count = items.size();
                }
                results.count = count;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results.values != null) {
                    // The filtered list replaces items, so the adapter now shows only the matches
                    // until setData restores the full list.
                    items = (List<HashtagModel>) results.values;
                }
                // Ten or fewer local matches with a new, non-empty query start a server search at
                // offset 0. For example, typing "des" after "de" with 3 matches sends one request;
                // publishing "des" again sends nothing.
                if (results.count <= 10) {
                    if (lastQuery != null && constraint.length() > 0
                            && !lastQuery.trim().equalsIgnoreCase(constraint.toString().trim())) {
                        RequestUtility.sendHashtagRequest(SelectHastagFragment.this, isRefreshing, 0, constraint.toString().trim());
                    }
                }
                // Updated for every query, including empty ones, so clearing and retyping the same
                // text searches again.
                lastQuery = constraint.toString().trim();
                notifyDataSetChanged();
            }
        }
    }
}
