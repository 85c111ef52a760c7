package com.ms.engage.widget.piechart;

import java.text.DecimalFormat;

/** Writes a slice's value as a percentage with one decimal, e.g. "37.5 %". */
public class PercentFormatter {

    private final DecimalFormat format = new DecimalFormat("###,###,##0.0");

    public PercentFormatter() {
    }

    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}
