package com.ms.engage.widget.recycler;

/**
 * A view holder that reacts while an ItemTouchHelper drags it: highlighted when picked up,
 * restored when released.
 */
public interface ItemTouchHelperViewHolder {

    /** The row was picked up for a drag or swipe. */
    void onItemSelected();

    /** The drag or swipe ended; the row returns to its normal look. */
    void onItemClear();
}
