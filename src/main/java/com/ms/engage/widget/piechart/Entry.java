package com.ms.engage.widget.piechart;

/** One value of a chart's data. */
public class Entry {

    private float y;

    public Entry(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }
}
