package com.ms.engage.widget.piechart;

/**
 * One slice of a poll's pie: its value (the share of votes in percent), its label, the poll
 * option it stands for and the poll's feed.
 */
public class PieEntry extends Entry {

    private final String label;
    private final int id;
    /** Id of the poll's feed. */
    public final String feedId;

    public PieEntry(float value, String label, int id, String feedId) {
        super(value);
        this.label = label;
        this.id = id;
        this.feedId = feedId;
    }

    public float getValue() {
        return getY();
    }

    public String getLabel() {
        return label;
    }

    /** The poll option's position. */
    public int getID() {
        return id;
    }
}
