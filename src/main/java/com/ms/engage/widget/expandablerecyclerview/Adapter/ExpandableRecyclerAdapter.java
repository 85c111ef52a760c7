package com.ms.engage.widget.expandablerecyclerview.Adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.widget.expandablerecyclerview.Model.ParentListItem;
import com.ms.engage.widget.expandablerecyclerview.Model.ParentWrapper;
import com.ms.engage.widget.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.ms.engage.widget.expandablerecyclerview.ViewHolder.ParentViewHolder;

import java.util.List;

/**
 * A RecyclerView adapter over parent items and their children. The rows are kept flat in
 * {@link #mItemList}: a {@link ParentWrapper} per parent, followed by its children while it is
 * expanded; tapping a parent row expands or collapses it. With {@link #isHeader} set (the default)
 * a header row comes first, with {@link #isFooter} set a footer row comes last; a subclass that
 * gives no view holder for them gets an empty row.
 * <p>
 * The position handed to the bind methods is the row's index in {@link #mItemList} (without the
 * header row).
 */
public abstract class ExpandableRecyclerAdapter<PVH extends ParentViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ParentViewHolder.ParentListItemExpandCollapseListener {

    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;
    private static final int TYPE_HEADER = 2;
    private static final int TYPE_FOOTER = 3;

    /** The flat list of rows: parent wrappers and child items. */
    protected List<Object> mItemList;
    protected List<? extends ParentListItem> mParentItemList;
    /** Whether a header row comes before the items. */
    protected boolean isHeader = true;
    /** Whether a footer row comes after the items. */
    protected boolean isFooter = false;

    public ExpandableRecyclerAdapter(@NonNull List<? extends ParentListItem> parentItemList) {
        setData(parentItemList);
    }

    /** Replaces the parent items (the caller notifies the change). */
    public void setData(List<? extends ParentListItem> parentItemList) {
        mParentItemList = parentItemList;
        mItemList = ExpandableRecyclerAdapterHelper.generateParentChildItemList(parentItemList);
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup);

    public abstract RecyclerView.ViewHolder onCreateHeaderHolder(ViewGroup headerViewGroup);

    public abstract RecyclerView.ViewHolder onCreateFooterHolder(ViewGroup footerViewGroup);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int position, ParentListItem parentListItem);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int position, Object childListItem);

    protected abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);

    protected abstract void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position);

    private int headerCount() {
        return isHeader ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return mItemList.size() + headerCount() + (isFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader && position == 0) {
            return TYPE_HEADER;
        }
        int index = position - headerCount();
        if (index >= mItemList.size()) {
            return TYPE_FOOTER;
        }
        return mItemList.get(index) instanceof ParentWrapper ? TYPE_PARENT : TYPE_CHILD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case TYPE_HEADER:
                holder = onCreateHeaderHolder(parent);
                break;
            case TYPE_FOOTER:
                holder = onCreateFooterHolder(parent);
                break;
            case TYPE_PARENT:
                PVH parentHolder = onCreateParentViewHolder(parent);
                parentHolder.setParentListItemExpandCollapseListener(this);
                holder = parentHolder;
                break;
            default:
                holder = onCreateChildViewHolder(parent);
                break;
        }
        return holder != null ? holder : new EmptyHolder(new View(parent.getContext()));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EmptyHolder) {
            return;
        }
        int viewType = getItemViewType(position);
        int index = position - headerCount();
        switch (viewType) {
            case TYPE_HEADER:
                onBindHeaderViewHolder(holder, position);
                break;
            case TYPE_FOOTER:
                onBindFooterViewHolder(holder, position);
                break;
            case TYPE_PARENT:
                onBindParentViewHolder((PVH) holder, index, ((ParentWrapper) mItemList.get(index)).getParentListItem());
                break;
            default:
                onBindChildViewHolder((CVH) holder, index, mItemList.get(index));
                break;
        }
    }

    @Override
    public void onParentToggled(int adapterPosition) {
        int index = adapterPosition - headerCount();
        if (index < 0 || index >= mItemList.size() || !(mItemList.get(index) instanceof ParentWrapper)) {
            return;
        }
        ParentWrapper wrapper = (ParentWrapper) mItemList.get(index);
        List<?> children = wrapper.getChildItemList();
        int childCount = children != null ? children.size() : 0;
        if (wrapper.isExpanded()) {
            wrapper.setExpanded(false);
            for (int i = 0; i < childCount; i++) {
                mItemList.remove(index + 1);
            }
            notifyItemRangeRemoved(adapterPosition + 1, childCount);
        } else {
            wrapper.setExpanded(true);
            if (childCount > 0) {
                mItemList.addAll(index + 1, children);
            }
            notifyItemRangeInserted(adapterPosition + 1, childCount);
        }
    }

    /** The row shown when a subclass gives no header or footer holder. */
    private static final class EmptyHolder extends RecyclerView.ViewHolder {
        EmptyHolder(View itemView) {
            super(itemView);
        }
    }
}
