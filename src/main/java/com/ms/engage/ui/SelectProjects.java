/*
 * Builds the team list once in onCreate from the cache list chosen by the extras, sorts it by
 * name, adds and marks the preselected teams, and hands it to SelectProjectRecyclerAdapter. Picks
 * are kept in the shared Cache.selectedProjects, which onCreate clears first and the adapter edits
 * on each tap; Done copies its keys out. Typing filters the adapter, which may ask the server for
 * more teams. The reply comes back as message 1 with type 423, and handleUI merges those teams
 * into the list and runs the filter again.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.reactactivity.RoosterModule;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Team picker. The "action" extra tells what the team is for and so which teams are offered:
 * 100 or "CCTEAM" (teams to copy an update to, several allowed), 15 (teams with wikis),
 * RoosterModule.CALENDAR_ENABLED_PROJECTS (teams with a calendar), "shareInIdea" (teams with ideas),
 * "my_teams" (only the user's teams), otherwise the teams that take posts. "projectId" holds the
 * ids already picked. Done returns the picked ids as the string list "data".
 */
public class SelectProjects extends EngageBaseActivity implements View.OnClickListener {

    /**
     * Weak self-reference used as the context, the toolbar's owner and the adapter's cache
     * listener.
     */
    private WeakReference<SelectProjects> instance;
    private SelectProjectRecyclerAdapter adapter;
    private EditText filterEditText;
    /**
     * The adapter's source; handleUI appends server matches here and passes it back through
     * setData.
     */
    private final Vector<Project> teams = new Vector<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = new WeakReference<>(this);
        setContentView(R.layout.select_projects_layout);

        Bundle extras = getIntent().getExtras();
        // Defaults to 10 when there are no extras or no action extra.
        int action = extras != null ? extras.getInt("action", 10) : 10;
        boolean ccTeam = extras != null && extras.getBoolean("CCTEAM", false);
        // Only the copy-to teams allow several picks; every other list picks one team.
        boolean multiple = ccTeam || action == 100;

        // Drops picks left in the shared map, so only this call's preselection is marked.
        Cache.selectedProjects.clear();
        ArrayList<String> preselected = extras != null ? extras.getStringArrayList("projectId") : null;

        // The first matching case wins, and CCTEAM or 100 is checked before the other extras. A
        // call with both CCTEAM and shareInIdea lists the copy-to teams.
        Vector<Project> source;
        if (ccTeam || action == 100)
            source = MATeamsCache.getAllPostCCTeams();
        else if (action == 15)
            source = MATeamsCache.getAllWikiTeams();
        else if (action == RoosterModule.CALENDAR_ENABLED_PROJECTS)
            source = MATeamsCache.getAllCalendarTeams();
        else if (extras != null && extras.getBoolean("shareInIdea", false))
            source = MATeamsCache.getAllIdeaProjects();
        else if (extras != null && extras.getBoolean("my_teams", false))
            source = MATeamsCache.getMyTeams();
        else
            source = MATeamsCache.getAllPostTeams();
        teams.addAll(source);
        // Sorted before preselected teams are appended, so teams found only through a search stay
        // unsorted at the end.
        Collections.sort(teams, MATeamsCache.getInstance().new TeamNameComparer());
        if (preselected != null) {
            // Each id is looked up in the team cache, then in the search lists. Ids found nowhere
            // are neither listed nor marked.
            for (String id : preselected) {
                Project project = MATeamsCache.getProject(id);
                if (project == null) // a team found by a search (the Cc field's or this picker's), listed here chosen
                    project = MATeamsCache.getProjectFromSearchList(id) != null ? MATeamsCache.getProjectFromSearchList(id) : MATeamsCache.searchListForShare.getElement(id);
                // Added only when not already listed, so no team appears twice.
                if (project != null && MATeamsCache.getProject(teams, id) == null)
                    teams.add(project);
                if (project != null)
                    Cache.selectedProjects.put(id, project.name);
            }
        }

        MAToolBar headerBar = new MAToolBar(instance.get(), (Toolbar) findViewById(R.id.headerBar));
        headerBar.setActivityName(getString(R.string.select_teams_share), instance.get(), true);
        // Done is a text button whose tag is the string id, which onClick compares.
        headerBar.setTextButtonAction(R.string.done, getString(R.string.done), instance.get());

        EmptyRecyclerView list = findViewById(R.id.projects_list);
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(this));
        list.setEmptyView(findViewById(R.id.empty_list_label));
        ((TextView) findViewById(R.id.empty_list_label)).setText(R.string.empty_project_list_msg);
        // Multiple mode is used only for copy-to teams; the adapter edits Cache.selectedProjects
        // directly.
        adapter = new SelectProjectRecyclerAdapter(instance.get(), R.layout.select_project_list_item, teams,
                multiple ? SelectProjectRecyclerAdapter.MODE_MULTIPLE : SelectProjectRecyclerAdapter.MODE_SINGLE);
        // Lets this activity receive the adapter's server search replies (request 423) in
        // cacheModified.
        adapter.setCacheModifiedListener(instance.get());
        list.setAdapter(adapter);

        filterEditText = findViewById(R.id.filter_edit_text);
        filterEditText.setHint(R.string.select_teams_share);
        filterEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke with the trimmed text; the adapter decides whether to
                // also ask the server.
                adapter.getFilter().filter(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The tag check matches the toolbar's Done button; every other click goes to the base
        // class.
        if (view.getTag() instanceof Integer && (Integer) view.getTag() == R.string.done) {
            Intent data = new Intent();
            // The keys of the shared map are the picked team ids. With none picked, an empty list
            // still returns with RESULT_OK.
            data.putStringArrayListExtra("data", new ArrayList<>(Cache.selectedProjects.keySet()));
            setResult(RESULT_OK, data);
            isActivityPerformed = true;
            finish();
            return;
        }
        super.onClick(view);
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        MResponse response = super.cacheModified(transaction);
        // Passes on only successful, unhandled answers to the team search. extraInfo goes as obj
        // and is compared with the current text in handleUI.
        if (!response.isHandled && !response.isError && transaction.requestType == 423) {
            mHandler.sendMessage(mHandler.obtainMessage(1, 423, 3, transaction.extraInfo));
        }
        return response;
    }

    @Override
    public void handleUI(Message msg) {
        if (msg.what == 1 && msg.arg1 == 423) {
            // Server matches are added behind the local teams, if the search text is still current.
            String query = filterEditText.getText().toString().trim();
            // A reply for older text is dropped. Example: if the user searches "ma" and types
            // "mar" before the reply arrives, the "ma" teams are not merged.
            if (msg.obj != null && query.equalsIgnoreCase(msg.obj.toString())) {
                // Appends every search team not already listed, so the list only grows while the
                // picker is open.
                for (Project project : MATeamsCache.searchListForShare) {
                    if (MATeamsCache.getProject(teams, project.id) == null)
                        teams.add(project);
                }
                // setData resets the adapter to the full list, so the filter runs again to show
                // only matches for the current text. The adapter's last query equals this text, so
                // the rerun does not send another search.
                adapter.setData(teams);
                adapter.getFilter().filter(query);
            }
            return;
        }
        super.handleUI(msg);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow cancels. Picks made here stay in Cache.selectedProjects but are not
        // returned.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            isActivityPerformed = true;
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
