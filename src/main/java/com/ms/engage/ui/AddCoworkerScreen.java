/*
 * Shows a list of colleagues and lets the user pick them. Picking means ticking one or several,
 * which updates two shared maps in Cache. Cached colleagues are listed first, and the list is
 * rebuilt when the colleague request answers or when a server search adds matches. Server replies
 * reach handleUI through cacheModified and mHandler, using what 1 with the request type in arg1
 * and 3 or 4 in arg2. Done either closes the screen with the chosen ids at once or, for a group
 * chat, sends them to the server first and closes only after a successful reply.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;

/**
 * Picks colleagues. The list is the cached colleagues (not the user), filtered by the search
 * box and, with "canServerSearch", completed by a server search. With "isDirectMessage" several
 * can be ticked, otherwise one. "Done" returns the chosen ids in the "data" extra (the users
 * themselves in Cache.selectionMap, keyed by id) and, when the screen offered it
 * ("showGenerateFeedSetting"), the "userFlag" choice Y or N.
 */
public class AddCoworkerScreen extends EngageBaseActivity {

    /**
     * This self-reference is passed as context and listener to the toolbar, the adapter and the
     * requests.
     */
    private WeakReference<AddCoworkerScreen> instance;
    /** "Y" when the generate-a-feed box is ticked. */
    public String userFlag = "N";
    private MAToolBar headerBar;
    private AddCoworkerListAdapter adapter;
    private final Vector<EngageUser> colleagues = new Vector<>();
    /**
     * Set to 1 when "isDirectMessage" is true, which allows several ticks; 0 allows one, and
     * toggle clears the earlier choice.
     */
    private int selectionMode;
    /**
     * When true, users whose userType is "G" (in any case) are left out of both the cached list
     * and the server-search results.
     */
    private boolean excludeGuestUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = new WeakReference<>(this);
        setContentView(R.layout.add_coworker_layout);
        // An empty Bundle stands in for missing extras, so every lookup below falls back to its
        // default.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        selectionMode = extras.getBoolean("isDirectMessage", false) ? 1 : 0;
        excludeGuestUser = extras.getBoolean("excludeGuestUser", false);

        Toolbar toolbar = findViewById(R.id.header_bar);
        headerBar = new MAToolBar(instance.get(), toolbar);
        String title = extras.getString("list_title");
        headerBar.setActivityName(title != null ? title : getString(R.string.str_coworkers), instance.get(), true);
        headerBar.setTextButtonAction(R.string.done, getString(R.string.done), instance.get());
        toolbar.setNavigationOnClickListener(v -> handleBack());

        // Colleagues chosen before are ticked again.
        Cache.selectedComposeUsers.clear();
        // The two maps are kept in step: selectedComposeUsers maps emailId to name, and
        // selectionMap maps id to the user.
        Cache.selectionMap = new HashMap<>();
        ArrayList<String> preselected = extras.getStringArrayList("colleague_id_list");
        if (preselected != null) {
            for (String id : preselected) {
                EngageUser user = MAColleaguesCache.getColleague(id);
                // A preselected id that is not in the colleague cache is skipped.
                if (user != null) {
                    select(user);
                }
            }
        }

        CheckBox generateFeed = findViewById(R.id.generate_feed_checkbox);
        generateFeed.setVisibility(extras.getBoolean("showGenerateFeedSetting", false) ? View.VISIBLE : View.GONE);
        generateFeed.setOnCheckedChangeListener(new CoworkerCheckedChangeListener(this));

        ListView listView = findViewById(R.id.coworker_list);
        // The list is filled before the first adapter is made; adapter is still null here, so
        // nothing is notified yet.
        restoreRecentModels();
        showColleagues();
        // the company's colleagues are asked for, and listed when they come
        RequestUtility.sendOCColleaguesRequest(instance.get(), instance.get(), getIHttpTransactionListener());
        listView.setEmptyView(findViewById(R.id.empty_list_label));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Object item = adapter.getItem(position);
            // A row whose item is not an EngageUser does nothing when tapped.
            if (item instanceof EngageUser) {
                toggle((EngageUser) item);
            }
        });

        EditText search = findViewById(R.id.search_edit_text);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change to the text filters again through the current adapter, which
                // showColleagues replaces.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /** A new adapter over the colleagues, so that its search works on all of them. */
    private void showColleagues() {
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        // Each call builds a fresh adapter over the whole colleagues vector, and the search filter
        // runs on that vector.
        adapter = new AddCoworkerListAdapter(instance.get(), R.layout.add_coworker_list_item, selectionMode, colleagues);
        adapter.allowSearchSpace(extras.getBoolean("allowSpace", false));
        adapter.setCanServerSearch(extras.getBoolean("canServerSearch", false));
        adapter.setCacheModifiedListener(instance.get());
        adapter.setFromTask(extras.getBoolean("fromTask", false));
        adapter.setFromAward(extras.getBoolean("fromAward", false));
        ((ListView) findViewById(R.id.coworker_list)).setAdapter(adapter);
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        MResponse response = super.cacheModified(transaction);
        // Search results (290) are forwarded only when the request succeeded and was not already
        // handled.
        if (transaction.requestType == 290 && !response.isError && !response.isHandled)
            mHandler.sendMessage(mHandler.obtainMessage(1, 290, 3));
        // Requests 289 and 267 are forwarded on failure too, with arg2 set to 4 instead of 3.
        if ((transaction.requestType == 289 || transaction.requestType == 267) && !response.isHandled)
            mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, response.isError ? 4 : 3));
        return response;
    }

    /** The server's matches for the search box join the list. */
    @Override
    public void handleUI(Message msg) {
        if (msg.what == 1 && msg.arg1 == 290) {
            for (EngageUser user : MAColleaguesCache.getInstance().getUsersExceptMeFromList(MAColleaguesCache.searchColleaguesList))
                if (!colleagues.contains(user) && (!excludeGuestUser || !"G".equalsIgnoreCase(user.userType)))
                    colleagues.add(user);
            // The server-search adapter is rebuilt right after the new matches are merged, so they
            // show up in the list.
            showColleagues();
            CharSequence query = ((EditText) findViewById(R.id.search_edit_text)).getText();
            if (query.length() > 0) {
                // The new adapter's filter has not seen this query; without it, the filter would
                // send the same server search again.
                adapter.getFilter().lastQuery = query.toString().trim();
                adapter.getFilter().filter(query);
            }
            return;
        }
        if (msg.what == 1 && msg.arg1 == 289) {
            // The list is reloaded from the cache and a new adapter is made, which drops any
            // server matches merged earlier.
            restoreRecentModels();
            showColleagues();
            return;
        }
        // the picked colleagues were added to the group chat (or the server refused them)
        if (msg.what == 1 && msg.arg1 == 267) {
            if (progressDialog_new != null)
                progressDialog_new.cancel();
            // On failure (arg2 4) only the progress dialog closes and the picker stays open.
            if (msg.arg2 == 3)
                returnSelection();
            return;
        }
        super.handleUI(msg);
    }

    /** Reloads the colleagues from the cache. */
    public void restoreRecentModels() {
        colleagues.clear();
        // Colleagues are sorted by name before the guest filter, so the list keeps that order.
        MModelVector<EngageUser> users = MAColleaguesCache.getInstance().getUsersExceptMeFromList(MAColleaguesCache.getInstance().colleaguesList);
        Cache.sortColleaguesByName(users);
        for (EngageUser user : users) {
            if (!excludeGuestUser || !"G".equalsIgnoreCase(user.userType)) {
                colleagues.add(user);
            }
        }
        // The adapter is null only during the first call from onCreate.
        if (adapter != null) {
            adapter.notifyAdapters();
            adapter.notifyDataSetChanged();
        }
    }

    private void select(EngageUser user) {
        Cache.selectedComposeUsers.put(user.emailId, user.name);
        Cache.selectionMap.put(user.id, user);
    }

    /** Ticks or unticks a colleague; a single choice replaces the one before. */
    private void toggle(EngageUser user) {
        if (Cache.selectionMap.containsKey(user.id)) {
            Cache.selectionMap.remove(user.id);
            Cache.selectedComposeUsers.remove(user.emailId);
        } else {
            // In single mode a new tick first clears both maps, so at most one colleague stays
            // selected.
            if (selectionMode == 0) {
                Cache.selectionMap.clear();
                Cache.selectedComposeUsers.clear();
            }
            select(user);
        }
        adapter.notifyDataSetChanged();
    }

    private void returnSelection() {
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        com.ms.engage.Cache.Project project = com.ms.engage.Cache.MATeamsCache.getProject(extras.getString("projectId"));
        // The team request is sent only when action is 1, the projectId names a cached project and
        // something is picked.
        if (extras.getInt("action") == 1 && project != null && !Cache.selectionMap.isEmpty()) {
            // a team's members screen: the picked colleagues are added to the team (request 29)
            ArrayList<String> ids = new ArrayList<>(Cache.selectionMap.keySet());
            // teamType 2 gives "groups", 3 gives "departments" and any other value gives
            // "projects". For example, teamType 3 with id P gives the path
            // departments/P/members/manage.json.
            String kind = project.teamType == 2 ? "groups" : project.teamType == 3 ? "departments" : "projects";
            HashMap<String, Object> projectMap = new HashMap<>();
            projectMap.put("selectedColleagueList", ids);
            projectMap.put("project_id", project.id);
            // The first parameter is "group" only for teamType 2, so departments also send
            // "project".
            String[] params = {project.teamType == 2 ? "group" : "project", com.ms.engage.utils.Utility.encodeData(ids), "", userFlag};
            com.ms.engage.model.Transaction transaction = new com.ms.engage.model.Transaction(1, "PUT", com.ms.engage.utils.Constants.JSON_GET_URL
                    + kind + "/" + project.id + "/members/manage.json?send_member_list=false", com.ms.engage.utils.Utility.getCookie(), 29,
                    params, Cache.responseHandler, instance.get(), projectMap, 1);
            com.ms.engage.handler.TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
        Intent result = new Intent();
        // The ids come from a HashMap's key set, so their order is not defined.
        result.putStringArrayListExtra("data", new ArrayList<>(Cache.selectionMap.keySet()));
        result.putExtra("userFlag", userFlag);
        // felixId is added only when exactly one colleague is picked.
        if (Cache.selectionMap.size() == 1) {
            result.putExtra("felixId", Cache.selectionMap.keySet().iterator().next());
        }
        setResult(RESULT_OK, result);
        isActivityPerformed = true;
        finish();
    }

    @Override
    public void onClick(View view) {
        // Any click that is not the Done button, identified by its id and a tag equal to
        // R.string.done, goes to the base class.
        if (view.getId() == R.id.action_btn && view.getTag() != null && (Integer) view.getTag() == R.string.done) {
            Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            MConversation chat = MAConversationCache.master.get(extras.getString("projectId", ""));
            // For an ad hoc chat, returnSelection runs only later, from handleUI, when request 267
            // succeeds.
            if (extras.getBoolean("isAdhoc", false) && chat != null && !Cache.selectionMap.isEmpty()) {
                // a group chat's picked colleagues are added on the server before the picker closes
                showProgressDialog();
                RequestUtility.sendOCAddColleaguesToChat(instance.get(), instance.get(),
                        Utility.encodeData(new ArrayList<>(Cache.selectionMap.keySet())), "", chat, getIHttpTransactionListener());
            } else {
                returnSelection();
            }
        } else {
            super.onClick(view);
        }
    }

    private void handleBack() {
        // Back returns RESULT_CANCELED with no data extras.
        setResult(RESULT_CANCELED);
        isActivityPerformed = true;
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key and the toolbar's home item both end in handleBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            handleBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
