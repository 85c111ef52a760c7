/*
 * Builds an expandable list of the teams the user may chat in and of their colleagues, and hands
 * the same models to the "To" field. On "Next", the field's selected models decide the target: one
 * team or colleague opens MAComposeScreen directly, while several go to NameConvScreen to create a
 * named group. If no colleagues are cached, they are requested first; a successful reply for
 * request 289 is posted through mHandler, and handleUI rebuilds the list. The shared selection
 * lists in Cache are emptied each time the screen is created.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.OCCustomMultiAutoCompleteTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MModel;

/**
 * New chat: choose the colleagues or the team to talk to, in the "To" field or from the list of
 * teams and colleagues below it. "Next" opens the chat: one colleague or one team goes straight
 * to the compose screen; several colleagues first get a group name (NameConvScreen).
 */
public class MAConversationScreen extends EngageBaseActivity {

    /**
     * The request code for NameConvScreen. onActivityResult closes this screen only when the
     * result code is also 1015.
     */
    private static final int NAME_GROUP_REQUEST = 1015;

    private WeakReference<MAConversationScreen> instance;
    OCCustomMultiAutoCompleteTextView toEditText;
    private ExpandableListView list;
    private SelectConversationExpandableListAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = new WeakReference<>(this);
        setContentView(R.layout.new_conversation_layout);
        Cache.selectedComposeUsers.clear();
        Cache.selectedProjects.clear();

        Toolbar toolbar = findViewById(R.id.header_bar);
        MAToolBar headerBar = new MAToolBar(instance.get(), toolbar);
        headerBar.setActivityName(getString(R.string.str_new_chat), instance.get(), true);
        headerBar.setTextButtonAction(R.string.str_next, getString(R.string.str_next), instance.get());
        // The toolbar arrow, the back key and the home item all lead to handleBack.
        toolbar.setNavigationOnClickListener(v -> handleBack());

        toEditText = findViewById(R.id.to_edit_text);
        list = findViewById(R.id.conversation_list);
        // The first build uses whatever is cached, so it may show teams only until the colleagues
        // request is answered.
        loadList(list);
        list.setOnChildClickListener(new ConversationChildClickListener(this));
        // Colleagues not yet known on this device are asked for; the list is rebuilt when they come.
        if (MAColleaguesCache.getInstance().colleaguesList.isEmpty()) {
            RequestUtility.sendOCColleaguesRequest(instance.get(), getApplicationContext(), getIHttpTransactionListener());
        }
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        MResponse response = super.cacheModified(transaction);
        // Only successful replies for request 289 are posted, with arg2 set to 3.
        if (transaction.requestType == 289 && !response.isError) {
            mHandler.sendMessage(mHandler.obtainMessage(1, 289, 3));
        }
        return response;
    }

    @Override
    public void handleUI(Message msg) {
        // Messages for request 289 are consumed here even when the list is not rebuilt, for
        // example while the screen is finishing.
        if (msg.what == 1 && msg.arg1 == 289) {
            if (msg.arg2 == 3 && !isFinishing()) {
                loadList(list);
            }
            return;
        }
        super.handleUI(msg);
    }

    /** Teams the user may chat in, then colleagues, each group sorted by name. */
    private void loadList(ExpandableListView list) {
        Vector<Vector<MModel>> groups = new Vector<>();
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<MModel> all = new ArrayList<>();

        Vector<MModel> teams = new Vector<>();
        MModelVector projects = MATeamsCache.getInstance().projects;
        for (Object item : projects) {
            Project project = (Project) item;
            // A team whose creatorID is null never counts as created by the user.
            boolean isCreator = project.creatorID != null && project.creatorID.equals(Utility.getFelixID(instance.get()));
            // A team is listed only if chat is enabled and one of these holds: the user is a
            // domain admin, imPermission is ANY_USER, or imPermission is ONLY_ADMIN_GROUP_CREATOR
            // and the user created or administers the team. For example, an admin-only team is
            // left out for a user who is neither its creator, its admin nor a domain admin.
            if (project.isChatEnabled && (Utility.isDomainAdmin(instance.get())
                    || project.imPermission.equalsIgnoreCase(Constants.ANY_USER)
                    || (project.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR) && (isCreator || project.isTeamAdmin)))) {
                teams.add(project);
            }
        }
        // A team with a null name makes the comparator throw. The exception is logged and the list
        // is still shown.
        try {
            Collections.sort(teams, (a, b) -> ((Project) a).name.compareToIgnoreCase(((Project) b).name));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty group is left out together with its header, so labels and groups stay the same
        // length. Without teams, the colleagues become group 0.
        if (!teams.isEmpty()) {
            labels.add(getString(R.string.str_header_teams).toUpperCase());
            groups.add(teams);
            all.addAll(teams);
        }

        MModelVector<EngageUser> users = MAColleaguesCache.getInstance().getUsersExceptMeFromList(MAColleaguesCache.getInstance().colleaguesList);
        Cache.sortColleaguesByName(users);
        Vector<MModel> colleagues = new Vector<>(users);
        if (!colleagues.isEmpty()) {
            labels.add(getString(R.string.str_coworkers).toUpperCase());
            groups.add(colleagues);
            all.addAll(colleagues);
        }

        listAdapter = new SelectConversationExpandableListAdapter(instance.get(), getApplicationContext(),
                R.layout.ma_contact_item_layout, groups, labels, "conversationTab");
        list.setAdapter(listAdapter);
        listAdapter.setExpandableList(list);
        // Every group is expanded; the loop runs after setAdapter, so the adapter's count is
        // current.
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            list.expandGroup(i);
        }
        // The "To" field matches typed text against the flat list: teams first, then colleagues.
        toEditText.setData(listAdapter, all);
    }

    /** Opens the chat with the chosen people or team. */
    private void startChat() {
        ArrayList<MModel> chosen = toEditText.getSelectedModels();
        if (chosen == null || chosen.isEmpty()) {
            Utility.showHeaderToast(instance.get(), getString(R.string.str_select_colleague), Toast.LENGTH_SHORT);
            return;
        }
        Intent intent;
        // With one choice, a team opens by its conversation id. If no conversation is cached for
        // it yet, the team is marked stale and added as a chat first. A colleague opens by id, and
        // conv_id is added only when the colleague already has a non-empty conversation id.
        if (chosen.size() == 1) {
            MModel model = chosen.get(0);
            intent = new Intent(instance.get(), MAComposeScreen.class);
            intent.putExtra("isNewConversation", false);
            if (model instanceof Project) {
                Project project = (Project) model;
                if (Cache.getConversation(project.id) == null) {
                    project.isDataStale = true;
                    Cache.getInstance().addChat(project);
                }
                intent.putExtra("conv_id", project.id);
                intent.putExtra("conv_name", project.name);
            } else {
                EngageUser colleague = (EngageUser) model;
                intent.putExtra("colleague_felix_id", colleague.id);
                if (colleague.conversationId != null && !colleague.conversationId.isEmpty()) {
                    intent.putExtra("conv_id", colleague.conversationId);
                }
            }
            isActivityPerformed = true;
            startActivity(intent);
            // Finishing here removes this screen from the back stack, so back from the compose
            // screen does not return to it.
            finish();
            return;
        }
        // Several colleagues (and teams): a named group conversation is created first.
        StringBuilder userIds = new StringBuilder();
        // Colleague ids and team ids are joined separately. For example, colleagues u1 and u2 with
        // team t1 give userIds "u1:u2", groupIds "t1" and totalSize 3.
        StringBuilder groupIds = new StringBuilder();
        for (MModel model : chosen) {
            StringBuilder target = model instanceof Project ? groupIds : userIds;
            if (target.length() > 0) {
                target.append(":"); // the request encoder splits ids at ":"
            }
            target.append(model.id);
        }
        intent = new Intent(instance.get(), NameConvScreen.class);
        intent.putExtra("convName", "");
        intent.putExtra("userIds", userIds.toString());
        intent.putExtra("emailIds", "");
        intent.putExtra("groupIds", groupIds.toString());
        intent.putExtra("totalSize", chosen.size());
        isActivityPerformed = true;
        // The screen is started for a result, so NameConvScreen's 1015 result closes this screen
        // too; any other result leaves the selection open.
        startActivityForResult(intent, NAME_GROUP_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == NAME_GROUP_REQUEST && resultCode == 1015) {
            // The group conversation was created; the chat list shows it.
            isActivityPerformed = true;
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // "Next" is recognised by the action_btn id together with a tag equal to its string
        // resource id.
        if (view.getId() == R.id.action_btn && view.getTag() != null && (Integer) view.getTag() == R.string.str_next) {
            startChat();
        } else {
            super.onClick(view);
        }
    }

    private void handleBack() {
        isActivityPerformed = true;
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
