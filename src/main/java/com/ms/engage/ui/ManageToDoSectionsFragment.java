package com.ms.engage.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.ItemTouchHelperViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ManageToDoSectionsFragment extends Fragment implements View.OnClickListener, ManageTodoActivity.SaveListener {
    public static String TAG = ManageToDoSectionsFragment.class.getSimpleName();

    ManageTodoActivity parentActivity;
    View rootView;
    EmptyRecyclerView recyclerView;

    ToDoPriorityRecyclerAdapter adapter;

    /**
     * Priority of the last tapped row, taken from that row's view tag.
     */
    ToDoItem.Priority selectedPriority;

    ArrayList<ToDoItem.Priority> priorities;

    /**
     * Set when a drag ends and cleared by onSave, including when the device is offline.
     */
    public boolean isDirty;

    public ManageToDoSectionsFragment() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.container:
                selectedPriority = (ToDoItem.Priority) view.getTag();
                // Hands the tapped row's priority to the parent's addEditToDoHeaderFragment.
                getParentActivity().addEditToDoHeaderFragment(selectedPriority);
                break;

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so fields such as the adapter and
        // isDirty survive while the view is inflated again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        WeakReference activityRef = new WeakReference(this);
        rootView = inflater.inflate(R.layout.manage_todo_fragment, container, false);
        init();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is read from the cache on every resume, so any change to the cached priorities
        // since the last resume is shown.
        priorities = ToDosCache.getToDoPriority();
        // The adapter is built once for each list view; later resumes refresh it with the cached priorities.
        if (adapter == null || recyclerView.getAdapter() == null) {
            adapter = new ToDoPriorityRecyclerAdapter(getContext(), priorities, this);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
            registerForContextMenu(recyclerView);
        } else {
            adapter.setData(priorities);
            adapter.notifyDataSetChanged();
        }
    }

    public ManageTodoActivity getParentActivity() {
        // Cached on first use; before the fragment is attached, getActivity() gives null, which is
        // returned and looked up again next time.
        if (parentActivity == null) {
            parentActivity = (ManageTodoActivity) getActivity();
        }
        return parentActivity;
    }

    public void init() {
        recyclerView = rootView.findViewById(R.id.listView);

        // Drag handling is attached to the newly inflated list before onResume sets its adapter.
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(touchCallback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

    }


    public void onDelete() {

    }

    @Override
    public void onSave() {
        int size = adapter.getData().size();
        String reorderingPriorityIds = "";
        // Pairs follow list order: priorities with ids 7, 3 and 9 give "7":"0","3":"1","9":"2",
        // with no braces; an empty list gives an empty string.
        for (int i = 0; i < size; i++) {
            ToDoItem.Priority priority = adapter.getData().get(i);
            if (!reorderingPriorityIds.isEmpty()) {
                reorderingPriorityIds += ",";
            }
            reorderingPriorityIds += "\"" + priority.id + "\":\"" + i + "\"";
        }
        isDirty = false;
        Log.d(TAG, "onSave: " + reorderingPriorityIds);
        if (Utility.isNetworkAvailable(getContext())) {
            ProgressDialogHandler.show(getParentActivity(), getString(R.string.processing_str), true, false, "101");
            RequestUtility.reorderPriorityRequest(getParentActivity(), reorderingPriorityIds);
            // The cache takes the adapter's list only when the request is sent; offline, the new
            // order is kept nowhere but the adapter.
            ToDosCache.toDoPriority = adapter.getData();
        }
    }

    /**
     * Adapter position where a drag began; it stays -1 until the first move is seen.
     */
    private int dragStartPosition = -1;
    ItemTouchHelper.Callback touchCallback = new ItemTouchHelper.Callback() {

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Only up and down drags are allowed; swipes are not enabled, so onSwiped does
            // nothing.
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, dragFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            int fromPosition = source.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            if (dragStartPosition == -1) {
                dragStartPosition = fromPosition;
            }
            if (source instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) source;
                itemViewHolder.onItemSelected();
            }
            if (adapter != null) {
                ArrayList<ToDoItem.Priority> toDoMaster = adapter.toDoPriorityMaster;
                // Moves the item one step by removing it at fromPosition and inserting it at
                // toPosition; dragging A from 0 to 1 in A, B, C gives B, A, C. Without an adapter,
                // false is returned and nothing moves.
                toDoMaster.add(toPosition, toDoMaster.remove(fromPosition));

                adapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }
            return false;
        }


        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Runs when the drag ends: it marks the order as unsaved and asks the parent to update
            // its header bar with both flags true.
            viewHolder.itemView.clearAnimation();
            isDirty = true;
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemClear();
                viewHolder.itemView.invalidate();
            }
            getParentActivity().updateHeaderBar(true, true);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder source, int dir) {

        }

    };
}
