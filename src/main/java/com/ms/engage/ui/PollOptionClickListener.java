/*
 * Row click handler that reports the tapped poll option's entry to the adapter's chart selection
 * listener.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.widget.piechart.PieEntry;

class PollOptionClickListener implements View.OnClickListener {
    final PollOptionAdapter adapter;
    final PieEntry entry;

    PollOptionClickListener(PollOptionAdapter pollOptionAdapter, PieEntry pieEntry) {
        this.adapter = pollOptionAdapter;
        this.entry = pieEntry;
    }

    @Override
    public void onClick(View view) {
        // The listener is read from the adapter at click time, with null as the second argument.
        this.adapter.listener.onValueSelected(this.entry, null);
    }
}
