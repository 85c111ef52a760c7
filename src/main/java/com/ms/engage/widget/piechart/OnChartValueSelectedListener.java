package com.ms.engage.widget.piechart;

/** Told when a slice of a chart is tapped, or a tap hits no slice. */
public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
