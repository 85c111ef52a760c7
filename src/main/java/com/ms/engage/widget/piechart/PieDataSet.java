package com.ms.engage.widget.piechart;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/** The slices of a pie with their colours, the gap between slices and how far a picked one moves out. */
public class PieDataSet {

    private final List<PieEntry> entries;
    private final String label;
    private int[] colors = {Color.GRAY};
    private float sliceSpace = 0f;
    private float selectionShift = 0f;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<>();
        this.label = label;
    }

    /** Slice colours from colour resources, used in turn (repeating when there are more slices). */
    public void setColors(int[] colorResIds, Context context) {
        if (colorResIds == null || colorResIds.length == 0 || context == null) {
            return;
        }
        colors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            colors[i] = ContextCompat.getColor(context, colorResIds[i]);
        }
    }

    /** Gap between slices in dp. */
    public void setSliceSpace(float spaceDp) {
        sliceSpace = Math.max(0f, spaceDp);
    }

    /** How far a picked slice moves out of the pie, in dp. */
    public void setSelectionShift(float shiftDp) {
        selectionShift = Math.max(0f, shiftDp);
    }

    List<PieEntry> getEntries() {
        return entries;
    }

    String getLabel() {
        return label;
    }

    int getColor(int index) {
        return colors[index % colors.length];
    }

    float getSliceSpace() {
        return sliceSpace;
    }

    float getSelectionShift() {
        return selectionShift;
    }
}
