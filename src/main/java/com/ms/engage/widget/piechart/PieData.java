package com.ms.engage.widget.piechart;

import android.graphics.Color;

/** The data a {@link PieChart} draws: one data set and how its values are written on the slices. */
public class PieData {

    private final PieDataSet dataSet;
    private PercentFormatter valueFormatter;
    private float valueTextSizeDp = 10f;
    private int valueTextColor = Color.BLACK;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public void setValueFormatter(PercentFormatter formatter) {
        valueFormatter = formatter;
    }

    /** Size of the values written on the slices, in dp. */
    public void setValueTextSize(float sizeDp) {
        valueTextSizeDp = sizeDp;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    PieDataSet getDataSet() {
        return dataSet;
    }

    PercentFormatter getValueFormatter() {
        return valueFormatter;
    }

    float getValueTextSizeDp() {
        return valueTextSizeDp;
    }

    int getValueTextColor() {
        return valueTextColor;
    }
}
