/*
 * Shows a single-choice list of idea campaigns and returns the tapped campaign's id to the caller
 * as a result. Every load step runs only while PushService.isRunning is true. onStart reads the
 * "selected_id" and "projectID" extras and fills ideaCampaigns from the shared cache, either the
 * global lite list or the team list. If that cache cannot be used, it requests page 0 of 20 and
 * waits. Replies reach cacheModified, which posts a message to mHandler; handleUI then reloads
 * from the cache and calls showCampaigns, which filters the list and feeds CampaignAdapter. Typing
 * in the quick-find box filters locally, and a footer row triggers onLoadMore for the next page.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.IdeaCampaign;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import app.text.CommonHelpers;

import java.lang.ref.SoftReference;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class SelectIdeaCampaign extends EngageBaseActivity implements View.OnClickListener, OnLoadMoreListener {

    /**
     * Created on the first showCampaigns call and reused afterwards through setData.
     */
    private SelectIdeaCampaign.CampaignAdapter listAdapter;
    private EmptyRecyclerView campaignList;
    /**
     * The activity's own working list, cleared and refilled on each onStart; handleUI replaces it
     * when there is no project.
     */
    private MModelVector<IdeaCampaign> ideaCampaigns;
    /**
     * Set when onLoadMore sends a page request and cleared by cacheModified on success or error of
     * requests 406, 407 and 366, so only one page request is pending at a time.
     */
    private boolean loadingMore;
    /**
     * An empty string leaves every radio button unchecked; a tap overwrites it just before the
     * result is returned.
     */
    private String selectedId = "";
    /**
     * Empty selects the global campaign list; any other value selects the team list and is passed
     * with every request.
     */
    private String projectId = "";
    private SoftReference<SelectIdeaCampaign> activityRef;
    /**
     * Captured in onCreate and replaced in onNewIntent; onStart reads its extras.
     */
    private Intent intent;
    /**
     * Looked up in onStart, so onResume, which follows onStart, can use it.
     */
    EditText filterEditText;
    private final String logTag = SelectIdeaCampaign.class.getSimpleName();

    @Override
    protected void onResume() {
        Log.d(logTag, "onResume() Start");
        super.onResume();
        // Clearing search text when reseting adapter to default
        if (PushService.isRunning) {
            // The text is cleared before the watcher is added, so on the first resume the clearing
            // runs no filter.
            filterEditText.setText("");
            filterEditText.addTextChangedListener(filterWatcher);
            updateFilterCursorVisibility(false);
            filterEditText.setOnTouchListener(new CampaignTouchListener(this));
        }

        Log.d(logTag, "onResume() End");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Extras are read on every start, so an intent delivered through onNewIntent takes effect
        // here.
        if(PushService.isRunning) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                selectedId = bundle.getString("selected_id", "");
                projectId = bundle.getString("projectID","");
            }

            if (ideaCampaigns == null) {
                ideaCampaigns = new MModelVector<>();
            }

            // Clearing first keeps repeated starts from adding the cached entries twice.
            ideaCampaigns.clear();

            if(projectId == null || projectId.isEmpty()){

                // Guest users get an empty list and no request; filterCampaigns then adds no
                // "None" row, so the empty view shows.
                if(Engage.isGuestUser) {
                    ideaCampaigns.clear();
                    showCampaigns(ideaCampaigns);

                }
                else {
                    // The global cache is copied rather than used directly, so local filtering
                    // never changes it.
                    ideaCampaigns.addAll(Cache.ideaCampaignListLite);

                    if (ideaCampaigns == null || ideaCampaigns.isEmpty()) {

                        // This flag tells "never fetched" apart from "fetched and empty". The
                        // first case requests page 0 of 20 with the list hidden behind the
                        // spinner; the second shows the empty list.
                        if (!Cache.isIdeaCampaignListFetched) {
                            findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                            RequestUtility.sendGetIdeaCampaignRequestLite(activityRef.get(), 0, 20, false, projectId);
                            campaignList.setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.progress_large).setVisibility(View.GONE);
                            // Refresh the list from In Memory
                            showCampaigns(ideaCampaigns);
                        }
                    } else {
                        findViewById(R.id.progress_large).setVisibility(View.GONE);
                        // Refresh the list from In Memory
                        showCampaigns(ideaCampaigns);
                    }
                }
            } else{
                // The team cache is reused only when it is non-empty and was last filled for this
                // same projectId.
                if(Cache.teamLastIdeaCampaignID.equalsIgnoreCase(projectId) && Project.teamIdeaCampaignListLite.size()>0){
                    //use cache
                    ideaCampaigns.addAll(Project.teamIdeaCampaignListLite);
                    findViewById(R.id.progress_large).setVisibility(View.GONE);
                    showCampaigns(ideaCampaigns);
                    Cache.teamLastIdeaCampaignID = projectId;
                } else{
                    // Otherwise the team list is cleared, so entries from another team cannot mix
                    // with the new reply, and page 0 is requested with the flag set to true.
                    if(Project.teamIdeaCampaignListLite != null){
                        Project.teamIdeaCampaignListLite.clear();
                    }
                    findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                    RequestUtility.sendGetIdeaCampaignRequestLite(activityRef.get(), 0, 20, true, projectId);
                    campaignList.setVisibility(View.GONE);
                }
            }

            findViewById(R.id.search_box_layout).setVisibility(View.VISIBLE);

            if(filterEditText == null) {
                filterEditText = findViewById(R.id.filter_edit_text);
            }

            filterEditText.setHint(getString(R.string.quick_find));
            // The hint gets a three-space prefix whose first character is then covered by the
            // search icon.
            StringBuilder text =   CommonHelpers.newBuilderFromString("   ");
            String formattedString =  CommonHelpers.appendHintText(filterEditText, text);

            SpannableString ss =  new SpannableString(formattedString);
            Drawable d = ContextCompat.getDrawable(activityRef.get(), R.drawable.search_icon);
            // The icon is a square 1.25 times the text size; for example, 40 px text gives 50 by
            // 50 bounds after the int cast.
            double height = filterEditText.getTextSize() * 1.25;
            int intHeight = (int) height;
            if (d != null) {
                d.setBounds(0, 0, intHeight, intHeight);
            }
            ImageSpan span = new ImageSpan(d);
            // The span covers only index 0 to 1, the first prefix space, so the hint text itself
            // stays visible.
            ss.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            filterEditText.setHint(ss);
        }
    }

    /**
     * When the box is empty, paging follows the raw cached list size, not the filtered size. For
     * example, 20 cached campaigns with 3 closed give 18 rows (17 plus "None"), but listSize is
     * 20, so the footer still shows.
     */
    private void showCampaigns(MModelVector<IdeaCampaign> list) {
        /**
         * Filter the list
         * and add none idea campaign to the list
         */
        MModelVector<IdeaCampaign> filteredList = filterCampaigns(list);
        campaignList.setVisibility(View.VISIBLE);
        // An empty filter box means the adapter holds the default list, so the cache size counts;
        // otherwise the filtered size counts.
        int listSize;
        // Empty text indicates that adapter has default values.
        if (filterEditText == null || filterEditText.getText().length() == 0) {
            if (projectId == null || projectId.isEmpty()) {
                listSize = Cache.ideaCampaignListLite.size();
            } else {
                listSize = Project.teamIdeaCampaignListLite.size();
            }
        } else {
            listSize = filteredList.size();
        }

        ((TextView) findViewById(R.id.empty_list_txt)).setText(R.string.empty_idea_camp_msg);
        campaignList.setEmptyView(findViewById(R.id.empty_list_txt));

        // The constructor's own hasMoreItems value is overwritten here.
        if (listAdapter == null) {
            listAdapter = new SelectIdeaCampaign.CampaignAdapter(activityRef.get(), filteredList, null);
            if (listSize >= 20) {
                listAdapter.hasMoreItems = true;
            } else {
                listAdapter.hasMoreItems = false;
            }
            campaignList.setAdapter(listAdapter);
        } else {
            listAdapter.setData(filteredList);
            // For a reused adapter, more pages are assumed only when listSize is a positive
            // multiple of 20: 40 gives true, while 45 and 0 give false.
            if (listSize % 20 != 0 || listSize < 20) {
                listAdapter.hasMoreItems = false;
            } else {
                Log.d(logTag, CommonHelpers.newBuilderFromString("buildSelectList: size of list ").append(filteredList.size()).toString());
                listAdapter.hasMoreItems = true;
            }
            listAdapter.notifyDataSetChanged();
        }
        campaignList.setVisibility(View.VISIBLE);
    }

    /**
     * Campaigns with a null or "closed" status are dropped. With no project, only campaigns with a
     * null or empty teamId are kept; with a project, every open campaign is kept. For example,
     * with no project, [A open with no team, B closed, C open with team "7"] gives [None, A].
     */
    private MModelVector<IdeaCampaign> filterCampaigns(MModelVector<IdeaCampaign> list) {
        MModelVector<IdeaCampaign> filteredList = new MModelVector<>();

        for (IdeaCampaign ideaCampaign : list) {
            if (projectId == null || projectId.isEmpty()) {
                if (ideaCampaign.status == null || ideaCampaign.status.equalsIgnoreCase("closed")) {
                    continue;
                }

                if (ideaCampaign.teamId == null || ideaCampaign.teamId.isEmpty()) {
                    filteredList.add(ideaCampaign);
                }
            } else {
                if (ideaCampaign.status == null || ideaCampaign.status.equalsIgnoreCase("closed")) {
                    continue;
                }

                filteredList.add(ideaCampaign);
            }
        }

        // Adding None IdeaCampaign
        if (filteredList.size() != 0) {
            // "None" with id "-1" is placed first only when something was kept, so an empty result
            // stays empty and the empty view can appear.
            filteredList.add(0, new IdeaCampaign("-1", "None"));
        }

        return filteredList;
    }
    /**
     * On each edit, the adapter is first reset to the full filtered list, so narrowing always
     * starts from every campaign and not from an earlier filter's result.
     */
    private final TextWatcher filterWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence str, int arg1, int arg2, int arg3) {
            // The query is trimmed before it reaches CampaignFilter.
            if (str != null) {
                if (listAdapter != null) {
                    listAdapter.setData(filterCampaigns(ideaCampaigns));
                    listAdapter.getFilter().filter(str.toString().trim());
                }
            }
        }

        @Override
        public void afterTextChanged(Editable arg0) {

        }
    };

    /**
     * The cursor and both focus flags always change together.
     */
    void updateFilterCursorVisibility(boolean isVisible) {
        if (filterEditText != null) {
            filterEditText.setCursorVisible(isVisible);
            filterEditText.setFocusable(isVisible);
            filterEditText.setFocusableInTouchMode(isVisible);
        }
    }

    /**
     * The base class sees the transaction first; if it has handled it, nothing more is done here.
     * Only 406, 407 and 366 are handled; any other type passes through unchanged.
     */
    @Override
    public MResponse cacheModified(MTransaction transaction) {
        MResponse mResponse = super.cacheModified(transaction);
        int requestType = transaction.requestType;
        if (mResponse.isHandled) {
            return mResponse;
        }
        // On error, a non-blank error text is posted as message -1. A message with what 2, arg1
        // set to the request type and arg2 set to 4 always follows, so handleUI still hides the
        // spinner.
        if (mResponse.isError) {
            String errorString = mResponse.errorString;
            if (requestType == 406) {
                if (errorString != null && errorString.trim().length() > 0) {
                    Message msg = mHandler.obtainMessage(-1, 0, 0, errorString);
                    mHandler.sendMessage(msg);
                }
                Message msg = mHandler.obtainMessage(2, requestType, 4);
                mHandler.sendMessage(msg);
                loadingMore = false;
            } else if (requestType == 407) {
                if (errorString != null && errorString.trim().length() > 0) {
                    Message msg = mHandler.obtainMessage(-1, 0, 0, errorString);
                    mHandler.sendMessage(msg);
                }
                Message msg = mHandler.obtainMessage(2, requestType, 4);
                mHandler.sendMessage(msg);
                loadingMore = false;
            } else if (requestType == 366) {
                if (errorString != null && errorString.trim().length() > 0) {
                    Message msg = mHandler.obtainMessage(-1, 0, 0, errorString);
                    mHandler.sendMessage(msg);
                }
                Message msg = mHandler.obtainMessage(2, requestType, 4);
                mHandler.sendMessage(msg);
                loadingMore = false;
            }
        } else if (requestType == 406) {
            // On success, arg2 is 3 and obj carries transaction.extraInfo; handleUI checks only
            // what and arg1.
            Message msg = mHandler.obtainMessage(2, requestType, 3, transaction.extraInfo);
            mHandler.sendMessage(msg);
            loadingMore = false;
        } else if (requestType == 407) {
            Message msg = mHandler.obtainMessage(2, requestType, 3, transaction.extraInfo);
            mHandler.sendMessage(msg);
            loadingMore = false;
        } else if (requestType == 366) {
            Message msg = mHandler.obtainMessage(2, requestType, 3, transaction.extraInfo);
            mHandler.sendMessage(msg);
            loadingMore = false;
        }
        return mResponse;
    }

    /**
     * Only messages with what 2 are handled; among them only 366, 406 and 407 do anything.
     */
    @Override
    public void handleUI(Message msg) {
        int requestType = msg.what;
        if (requestType != 2) {
            return;
        }
        int whichRequest = msg.arg1;
        if (whichRequest != 406
                && whichRequest != 407
                ) {
            // Request 366 is the server search. Its reply is shown only if its extraInfo still
            // equals the box text, so a reply for "inn" is dropped once the user has typed "inno".
            if (whichRequest == 366) {
                findViewById(R.id.progress_large).setVisibility(View.GONE);
                // Concatenation turns a null obj, as on the error path, into the string "null".
                String extra = msg.obj + "";
                if (!extra.equals(filterEditText.getText().toString())) {
                    return;
                }
                showCampaigns(Cache.searchIdeaCampaignList);
            }
            return;
        }
        // Requests 406 and 407 reload from the cache whichever way they ended.
        findViewById(R.id.progress_large).setVisibility(View.GONE);

        if(projectId == null || projectId.isEmpty()){
            // With no project, this copies the shared cache list into the activity's own vector,
            // as the project branch does.
            ideaCampaigns = new MModelVector<>();
            ideaCampaigns.addAll(Cache.ideaCampaignListLite);
        } else {
            ideaCampaigns.clear();
            ideaCampaigns.addAll(Project.teamIdeaCampaignListLite);
            // Recording the team here lets the next onStart reuse the team cache without a
            // request.
            Cache.teamLastIdeaCampaignID = projectId;
        }

        showCampaigns(ideaCampaigns);
    }

    /**
     * Either logo closes the screen without setting a result.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_title_logo || v.getId() == R.id.app_header_logo) {
            isActivityPerformed = true;
            finish();
        }
    }

    /**
     * activityRef is created before anything else, because the toolbar, the decoration and later
     * requests all use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(logTag, "onCreate : BEGIN");
        super.onCreate(savedInstanceState);
        // The layout is shared with team member screens, so its recipient row, divider and plain
        // list are hidden, and only listRecycler is used.
        setContentView(R.layout.manage_team_member_layout);
        activityRef = new SoftReference<>(this);
        intent = getIntent();

        findViewById(R.id.to_layout).setVisibility(View.GONE);
        findViewById(R.id.contact_item_divider).setVisibility(View.GONE);

        Toolbar headerBar = findViewById(R.id.headerBar);
        MAToolBar toolbar = new MAToolBar(activityRef.get(), headerBar);
        String header = getString(R.string.select_str)+ " " +getString(R.string.str_idea_campaign);
        toolbar.setActivityName(header, activityRef.get(), true);

        campaignList = findViewById(R.id.listRecycler);
        UiUtility.setRecyclerDecoration(campaignList, R.id.empty_list_txt, activityRef.get(), null);
        campaignList.setHasFixedSize(true);

        findViewById(R.id.list).setVisibility(View.GONE);

        Log.d(logTag, "onCreate : END");
    }

    /**
     * Back marks the activity as performed and finishes, and the key event still goes on to the
     * base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isActivityPerformed = true;
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The next page number comes from the size of the cached list for the current mode.
     */
    @Override
    public void onLoadMore() {
        MModelVector<IdeaCampaign> modelVector;
        if (projectId == null || projectId.isEmpty()) {
            modelVector = Cache.ideaCampaignListLite;

        } else {
            modelVector = Project.teamIdeaCampaignListLite;
        }

        // Integer division happens before Math.floor. For example, 40 cached items give 2, and
        // after adding 1 the request asks for page 3.
        int nextPageNo = (int) Math.floor(modelVector.size() / 20);
        nextPageNo = nextPageNo + 1;
        // A footer bound again while a request is pending sends nothing more.
        if (!loadingMore) {
            RequestUtility.sendGetIdeaCampaignRequestLite(activityRef.get(), nextPageNo, 20, false, projectId);
            loadingMore = true;
        }
    }

    /**
     * The new intent is stored in the activity's own field, which onStart reads, rather than only
     * replacing getIntent().
     */
    @Override
    protected void onNewIntent(Intent intent) {
        activityRef.get().intent = intent;
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's up button.
        if (item.getItemId() == android.R.id.home) {
                isActivityPerformed = true;
                finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only logs around the base call.
     */
    @Override
    protected void onStop() {
        Log.d(logTag, "onStop() Start");
        super.onStop();
        Log.d(logTag, "onStop() End");
    }

    /**
     * Rows of type 1 are campaigns, and one extra row of type 2, the loading footer, is added when
     * hasMoreItems is true.
     */
    private class CampaignAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

        /**
         * The unfiltered base that CampaignFilter reads; it is kept in step by setData under a
         * lock.
         */
        private final MModelVector<IdeaCampaign> allItems;
        /**
         * The rows shown; publishResults may replace this reference with the filter's result
         * vector.
         */
        private MModelVector<IdeaCampaign> items = new MModelVector<>();
        private final LayoutInflater inflater;
        private CampaignFilter campaignFilter;
        private boolean hasMoreItems;

        /**
         * The tl argument is not stored; hasMoreItems set here is later replaced by showCampaigns.
         */
        CampaignAdapter(Context context, MModelVector temp, CampaignTouchListener tl) {
            items.addAll(temp);
            allItems = (MModelVector) items.clone();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            hasMoreItems = temp.size() >= 20;

        }

        /**
         * Campaign rows check their radio button when their id equals selectedId.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder.getItemViewType() == 1) {
                final CampaignViewHolder holder1 = (CampaignViewHolder) holder;

                holder1.titleView.setText(items.get(position).title);
                MAThemeUtil.INSTANCE.setRadioColor(holder1.radioButton);

                if(!selectedId.isEmpty() && selectedId.equals(items.get(position).id))
                {
                    holder1.radioButton.setChecked(true);
                }
                else
                {
                    holder1.radioButton.setChecked(false);
                }

                holder1.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            // The tap stores the id of the bound position and returns it at once
                            // with RESULT_OK.
                            SelectIdeaCampaign.this.selectedId = items.get(position).id;
                             holder1.radioButton.setChecked(true);
                            // Refresh List
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }

                            if (selectedId != null) {
                                Intent intent = new Intent();
                                intent.putExtra("ideaCampId", selectedId);
                                // The chosen id, which may
                                // be "-1" for "None", is returned under "ideaCampId".
                                setResult(RESULT_OK, intent);
                                isActivityPerformed = true;
                                finish();
                            }
                    }
                });

            } else {
                // The footer branch both ends and drives paging.
                LinearLayoutManager layoutManager = (LinearLayoutManager) campaignList.getLayoutManager();
                if (items.size() == 0) return;
                // If the last fully visible row reaches the end of the item list, the list is
                // treated as complete: the footer is dropped and the adapter refreshes after 200
                // ms, outside the current bind pass.
                if (layoutManager.findLastCompletelyVisibleItemPosition() + 1 >= items.size()) {
                    hasMoreItems = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }

                    }, 200);
                    return;
                }
                // Otherwise the next page loads when the footer's position is just past the last
                // visible row. For example, with 25 items and row 24 last visible, total 25 equals
                // the footer position.
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int total = lastVisibleItemPosition + 1;
                if (total == position) {
                    onLoadMore();
                }
            }
        }

        /**
         * A single filter instance is kept, so its lastQ survives between queries.
         */
        @Override
        public CampaignFilter getFilter() {
            if (campaignFilter == null) {
                campaignFilter = new SelectIdeaCampaign.CampaignAdapter.CampaignFilter();
            }
            return campaignFilter;
        }

        /**
         * One extra row is added for the footer.
         */
        @Override
        public int getItemCount() {
            return hasMoreItems ? (items.size() + 1) : items.size();
        }

        /**
         * The position one past the last item is the footer.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == items.size()) {
                return 2;
            } else {
                return 1;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new SelectIdeaCampaign.CampaignAdapter.CampaignViewHolder(inflater.inflate(R.layout.select_project_list_item, parent, false), null);
            } else {
                return new SelectIdeaCampaign.CampaignAdapter.FooterViewHolder(inflater.inflate(R.layout.old_feeds_footer_layout, parent, false));
            }
        }

        /**
         * A null list is ignored. Both items and allItems are replaced, so later filtering starts
         * from the new data.
         */
        public void setData(MModelVector<IdeaCampaign> items) {
            if (items != null) {
                if (this.items == null) {

                    this.items = new MModelVector<>();
                }

                this.items.clear();
                this.items.addAll(items);
                // The lock matches the one in performFiltering, which Android's Filter runs on a
                // worker thread.
                synchronized (allItems) {
                    allItems.clear();
                    allItems.addAll(this.items);
                }
            }
        }

        /**
         * Matches on word prefixes of the title and, when few rows match, also asks the server.
         */
        private class CampaignFilter extends Filter {

            /**
             * The count of the last published result.
             */
            int res = 0;
            /**
             * The last published query, used so the same text is not searched on the server twice
             * in a row.
             */
            CharSequence lastQ = "";

            /**
             * With an empty query, a full copy of allItems is returned; otherwise each campaign is
             * tested word by word.
             */
            @Override
            protected FilterResults performFiltering(CharSequence charseq) {
                String filter;
                if (charseq == null) {
                    filter = "";
                } else {
                    filter = charseq.toString().toLowerCase().trim();
                }
                FilterResults filterResults = new FilterResults();
                MModelVector<IdeaCampaign> source;
                synchronized (allItems) {
                    source = (MModelVector<IdeaCampaign>) allItems.clone();
                }
                // For example, the title "Green Energy Ideas" matches "ene" through the word
                // "energy", but does not match "rgy".
                if (!TextUtils.isEmpty(filter)) {
                    Vector seekers = new MModelVector();
                    for (IdeaCampaign com : source) {
                        String firstName;

                        String[] result = com.title.toLowerCase().split(" ");
                        for (String res : result) {
                            firstName = res;
                            if (firstName.startsWith(filter) || firstName.equalsIgnoreCase(filter)) {

                                // Closed campaigns are skipped even when a word matches.
                                if (com.status.equalsIgnoreCase("closed"))
                                    continue;

                                seekers.add(com);
                                break;
                            }

                        }
                    }
                    filterResults.values = seekers;
                    filterResults.count = seekers.size();
                } else {
                    filterResults.values = source;
                    filterResults.count = source.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence cs, FilterResults fr) {
                if (fr.values != null) {
                    // The adapter switches to the filter's vector, and for an empty query this is
                    // a copy of allItems.
                    items = (MModelVector<IdeaCampaign>) fr.values;
                    res = fr.count;
                    // The footer appears only for more than 20 matches: 21 shows it, while 20 does
                    // not.
                    if (res > 20) {
                        hasMoreItems = true;
                    } else {
                        hasMoreItems = false;
                    }
                    notifyDataSetChanged();

                    // With three or fewer matches and a non-empty query that differs from the last
                    // one, ignoring case, a server search is sent with projectId; its reply
                    // arrives as request 366.
                    if (res <= 3) {
                        if (lastQ != null && cs.length() > 0 && !lastQ.toString().equalsIgnoreCase(cs.toString())) {
                            RequestUtility.sendSearchIdeaCampaignRequest(cs.toString(), activityRef.get(), activityRef.get(), projectId);
                        }
                    }
                    lastQ = cs;
                }
            }
        }

        /**
         * Reuses the project list row, hiding its project layout and checkbox so that only the
         * radio button and the title show.
         */
        private class CampaignViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            View checkBox;
            RadioButton radioButton;

            CampaignViewHolder(View view, CampaignTouchListener tl) {
                super(view);
                titleView = (TextView) view.findViewById(R.id.project_name);
                checkBox = view.findViewById(R.id.checkBox);
                radioButton = view.findViewById(R.id.radio_btn);

                view.findViewById(R.id.project_item_layout).setVisibility(View.GONE);
                checkBox.setVisibility(View.GONE);
                radioButton.setVisibility(View.VISIBLE);
            }

        }

        /**
         * The footer is given its campaign-specific text and the theme colours for its text and
         * progress bar.
         */
        class FooterViewHolder extends RecyclerView.ViewHolder {

            final TextView footerText;

            public FooterViewHolder(View itemView) {
                super(itemView);
                footerText = (TextView) itemView.findViewById(R.id.old_feeds_id);
                footerText.setText(getString(R.string.str_fetch_idea_camp));
                MAThemeUtil.INSTANCE.setThemColorTextSelector(footerText);
                ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.old_feeds_footer_progressbar);
                MAThemeUtil.INSTANCE.setProgressBarColor(progressBar);
            }
        }
    }
}
