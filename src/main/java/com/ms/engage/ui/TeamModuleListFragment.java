/*
 * Shows a team's modules in a drag-to-reorder list and turns that list back into JSON object
 * strings for saving. onCreateView inflates the layout and sends the module request through the
 * parent AddEditTeamScreen. handleUI receives the reply; for request type 434 it builds the
 * adapter, sets chat availability from the project's member count and attaches drag support.
 * During a drag the touch callback moves items in adapter.list, and when the drag ends on a new
 * slot other than the top it mirrors the move in Cache.tempTeamModule and sets isDirty. getData
 * reads adapter.list, so it needs handleUI to have built the adapter first.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.model.TeamModule;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.widget.recycler.ItemTouchHelperViewHolder;

import java.util.ArrayList;
import java.util.Collections;

@SuppressLint("ValidFragment")
public class TeamModuleListFragment extends Fragment {
    private TeamModuleAdapter adapter;
    protected AddEditTeamScreen parentActivity;
    private LinearLayout progressLayout;
    private RecyclerView recyclerView;
    public static String Tag = "TeamModuleListFragment";
    public boolean isDirty;

    /**
     * Messages whose what is not 1, and what-1 messages of any request type other than 434, go to
     * the parent activity's handler. For 434 the progress view is hidden in both branches; when
     * arg2 is 4 it stops there without building a list.
     */
    public void handleUI(Message message) {
        int i = 8;
        int what = message.what;
        if (what == 1) {
            int requestType = message.arg1;
            if (requestType != 434) {
                getParentActivity().handleUIParent(message);
            } else if (message.arg2 == 4) {
                this.progressLayout.setVisibility(i);
            } else {
                boolean canEnableChat = true;
                this.progressLayout.setVisibility(i);
                // Each time this branch runs, a new adapter replaces the earlier one, so getData
                // and the drag callback read the fresh list.
                TeamModuleAdapter teamModuleAdapter = new TeamModuleAdapter(getContext(), this);
                this.adapter = teamModuleAdapter;
                this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                TeamModuleAdapter currentAdapter = this.adapter;
                // Chat stays allowed only while the member total is at most
                // Constants.TEAM_CHAT_ENABLE_COUNT. With a limit of 50, 50 members keep chat and
                // 51 disable it. This reads the parentActivity field directly, which
                // getParentActivity has already filled from onCreateView.
                if (this.parentActivity.project.memberTotalCount > Constants.TEAM_CHAT_ENABLE_COUNT) {
                    canEnableChat = false;
                }
                currentAdapter.canEnableChatModule(canEnableChat);
                this.recyclerView.setAdapter(this.adapter);
                new ItemTouchHelper(this.touchCallback).attachToRecyclerView(this.recyclerView);
            }
        } else {
            getParentActivity().handleUIParent(message);
        }
    }

    public static TeamModuleListFragment getInstance() {
        return new TeamModuleListFragment();
    }

    /**
     * Caches the hosting activity on first use. The cast throws ClassCastException if the host is
     * not an AddEditTeamScreen.
     */
    private AddEditTeamScreen getParentActivity() {
        if (parentActivity == null)
            parentActivity = (AddEditTeamScreen) getActivity();
        return parentActivity;
    }

    ArrayList<String> getData() {
        ArrayList<String> arrayList = new ArrayList<>();
        for (TeamModule teamModule : this.adapter.list) {
            // Builds each JSON object by concatenation, inserting the values as they are, with
            // enabled_at_team_level quoted as a string. For key "wiki" and a value that prints as
            // true, the entry is {"module_key":"wiki","enabled_at_team_level":"true"}.
            arrayList.add("{\"module_key\":\"" + teamModule.moduleKey + "\",\"enabled_at_team_level\":\"" + teamModule.enabledAtTeamLevel + "\"}");
        }
        return arrayList;
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        View inflate = layoutInflater.inflate(R.layout.team_modules_list, viewGroup, false);
        this.recyclerView = (RecyclerView) inflate.findViewById(R.id.teamModuleList);
        this.progressLayout = (LinearLayout) inflate.findViewById(R.id.progress_large);
        // adapter stays null until handleUI builds it from the reply, so getData and the drag
        // callback depend on that step.
        RequestUtility.sendTeamModule(getParentActivity().whichTeam, getParentActivity(), getParentActivity().project);
        return inflate;
    }

    /**
     * dragFromPosition and dragToPosition hold the first and latest positions of the current drag,
     * and both are reset to -1 once the drag ends.
     */
    ItemTouchHelper.Callback touchCallback = new ItemTouchHelper.Callback() {
        int dragFromPosition = -1;
        int dragToPosition = -1;
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // A drag counts only when both ends are set and differ, and a drop at position 0 is
            // also excluded. onMove has already moved the item in adapter.list in every case. For
            // example, 3 to 1 counts, but 3 to 0 does not.
            boolean reallyMoved = dragFromPosition != -1 && dragToPosition != -1 && dragFromPosition != dragToPosition;
            if (dragFromPosition == -1) {
                reallyMoved = false;
            }
            if (dragToPosition == 0) {
                reallyMoved = false;
            }
            if (reallyMoved) {
                Log.e("reallyMoved: ", dragFromPosition + " " + dragToPosition);
                if (adapter.list.get(dragToPosition) != null) {
                    TeamModule teamModule = adapter.list.get(dragToPosition);
                    // Removing the module and re-inserting it at the drop index leaves it at the
                    // same index in Cache.tempTeamModule as in adapter.list.
                    Cache.tempTeamModule.remove(teamModule);
                    Cache.tempTeamModule.add(dragToPosition, teamModule);
                    Collections.swap(adapter.list, dragToPosition, dragToPosition);
                    isDirty = true;
                }
            }
            // Resetting here lets the next drag record its own start in onMove.
            dragFromPosition = dragToPosition = -1;
            // Only view type 1 holders are cast to ItemTouchHelperViewHolder; onItemClear ends the
            // state that onItemSelected began in onMove.
            if (viewHolder.getItemViewType() == 1) {
                ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
                viewHolder.itemView.invalidate();
            }
            recyclerView.clearAnimation();
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }


        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Only up and down drags are allowed. With no swipe directions, onSwiped is never
            // reached.
            return ItemTouchHelper.Callback.makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN);
        }

        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            // The start is kept from the first step of a drag, while the target follows every
            // step. For example, moves 4→3 then 3→2 leave from 4 and to 2 for clearView.
            if (dragFromPosition == -1) {
                dragFromPosition = fromPosition;
            }
            dragToPosition = toPosition;
            // Removing and re-inserting shifts the items in between by one, which matches what
            // notifyItemMoved tells the view.
            adapter.list.add(toPosition, adapter.list.remove(fromPosition));
            if (viewHolder.getItemViewType() == 1) {
                ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
            }
            adapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }
    };
}
