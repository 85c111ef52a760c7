/*
 * Shows a single-choice list of the categories of one team kind, built from the cache, and at the
 * same time asks the server for fresh categories. buildList rebuilds rows and labels together: the
 * "All" row first, then the category tree flattened depth-first with indentation. It then checks
 * the row whose id matches the cached selection. cacheModified turns an answer of the three
 * category request types into a handler message. handleUI then hides the spinner and runs
 * buildList again. A tap returns the row's id and closes the screen.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.model.FilterTeamCategory;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Lets the user pick the category that filters a team list. The categories of the team kind
 * ("whichTeam" extra) are requested from the server; the first row, "All", stands for no filter.
 * The choice goes back as "SELECTED_PROJECT_CATEGORY_ID" ("0" for All).
 */
public class CategoryChooserView extends EngageBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Used as the context for the toolbar and the list adapter and as the listener of the category
     * request.
     */
    private WeakReference<CategoryChooserView> instance;
    /**
     * Stays "PRJ" when the extra is absent; any value other than GRP or DEP is treated as project
     * by categories and selectedId.
     */
    private String whichTeam = "PRJ";
    /**
     * Parallel to the adapter's labels: list position i is rows.get(i), which lets onItemClick
     * read the id by position.
     */
    private final ArrayList<FilterTeamCategory> rows = new ArrayList<>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = new WeakReference<>(this);
        setContentView(R.layout.category_chooser_view);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("whichTeam") != null) {
            whichTeam = extras.getString("whichTeam");
        }
        MAToolBar headerBar = new MAToolBar(instance.get(), (Toolbar) findViewById(R.id.headerBar));
        headerBar.setActivityName(getString(R.string.str_select_category), instance.get(), true);

        listView = findViewById(R.id.category_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(this);
        // Cached categories show at once; the spinner appears only when the list holds nothing but
        // the "All" row.
        buildList();
        if (rows.size() <= 1) {
            findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
        }
        // The request is sent on every open, even when the cache already has categories.
        RequestUtility.sendProjectCategoryRequest(instance.get(), getApplicationContext(), whichTeam);
    }

    /**
     * The team kind is compared ignoring case, so "grp" also selects the group lists.
     */
    private ArrayList<FilterTeamCategory> categories() {
        if ("GRP".equalsIgnoreCase(whichTeam))
            return Cache.categoryGrouplistItems;
        if ("DEP".equalsIgnoreCase(whichTeam))
            return Cache.categoryDepartmentlistItems;
        return Cache.categoryProjectlistItems;
    }

    private String selectedId() {
        String id;
        if ("GRP".equalsIgnoreCase(whichTeam))
            id = Cache.selectedGroupCategoryID;
        else if ("DEP".equalsIgnoreCase(whichTeam))
            id = Cache.selectedDepartmentCategoryID;
        else
            id = Cache.selectedProjectCategoryID;
        // A null selection becomes "0", which matches the "All" row.
        return id == null ? "0" : id;
    }

    /** Flattens the category tree (parents before their children) behind the "All" row. */
    private void addAll(ArrayList<FilterTeamCategory> list, ArrayList<String> labels, String indent) {
        // A category whose childrenList is null ends the recursion for that branch.
        if (list == null)
            return;
        for (FilterTeamCategory category : list) {
            rows.add(category);
            // Each level adds four spaces: a top-level category has no indent, its child has four
            // spaces and a grandchild eight.
            labels.add(indent + category.name);
            addAll(category.childrenList, labels, indent + "    ");
        }
    }

    private void buildList() {
        rows.clear();
        ArrayList<String> labels = new ArrayList<>();
        // The "All" row always sits at position 0 with id "0" and an empty child list.
        rows.add(new FilterTeamCategory("0", getString(R.string.str_all_categories), new ArrayList()));
        labels.add(getString(R.string.str_all_categories));
        addAll(categories(), labels, "");
        listView.setAdapter(new ArrayAdapter<>(instance.get(), android.R.layout.simple_list_item_single_choice, labels));
        String selected = selectedId();
        // Only the first row with the matching id is checked; if the saved id no longer exists, no
        // row is checked.
        for (int i = 0; i < rows.size(); i++) {
            if (selected.equals(rows.get(i).id)) {
                listView.setItemChecked(i, true);
                break;
            }
        }
        ((TextView) findViewById(R.id.empty_list_label)).setVisibility(rows.size() <= 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // Position 0 returns "0", so the caller gets "0" for All.
        data.putExtra("SELECTED_PROJECT_CATEGORY_ID", rows.get(position).id);
        setResult(RESULT_OK, data);
        isActivityPerformed = true;
        finish();
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        MResponse response = super.cacheModified(transaction);
        int requestType = transaction.requestType;
        // Only unhandled answers of request types 475, 476 and 477 lead to messages; every answer
        // is still returned unchanged.
        if (!response.isHandled && (requestType == 475 || requestType == 476 || requestType == 477)) {
            if (response.isError && response.errorString != null && response.errorString.trim().length() > 0) {
                // Error text that is not blank is posted as a what -1 message, which reaches the
                // base handleUI because this override only takes what 1.
                mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, response.errorString));
            }
            // A what 1 message follows in either case, with arg2 4 on error and 3 otherwise, so
            // the spinner is hidden and the list rebuilt even after a failure.
            mHandler.sendMessage(mHandler.obtainMessage(1, requestType, response.isError ? 4 : 3));
        }
        return response;
    }

    @Override
    public void handleUI(Message msg) {
        // arg2 is not read: success or failure alike rebuilds the list from whatever the cache now
        // holds.
        if (msg.what == 1 && (msg.arg1 == 475 || msg.arg1 == 476 || msg.arg1 == 477)) {
            findViewById(R.id.progress_large).setVisibility(View.GONE);
            buildList();
            return;
        }
        super.handleUI(msg);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow finishes without setResult, so the caller gets RESULT_CANCELED and no data.
        if (item.getItemId() == android.R.id.home) {
            isActivityPerformed = true;
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
