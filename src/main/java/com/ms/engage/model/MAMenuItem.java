/*
 * Describes one menu entry with a title, short text, priority, code, color and an optional on/off
 * switch. Setters return the item so calls can be chained.
 */
package com.ms.engage.model;

public class MAMenuItem {

    protected String shorDesc;

    protected String tittle;


    protected int priorityl;

    protected int code;


    protected boolean showSwitch = false;

    public boolean switchState = false;


    /**
     * Compares titles only, so two items with the same title but different codes count as equal.
     */
    @Override
    public boolean equals(Object o) {
        return ((MAMenuItem) o).tittle.equals(this.tittle);
    }

    @Override
    public int hashCode() {
        return tittle == null ? 0 : tittle.hashCode();
    }

    /**
     * Once called, the switch stays shown; no method sets showSwitch back to false.
     */
    public void showSwitch(boolean state) {
        showSwitch = true;
        switchState = state;
    }

    public boolean isSwitcheOn() {
        return switchState;
    }

    public boolean shouldShowSwitch() {
        return showSwitch;
    }

    public String getTittle() {
        return tittle;
    }

    public MAMenuItem setTittle(String tittle) {
        this.tittle = tittle;
        return this;
    }

    public String getShorDesc() {
        return shorDesc;
    }

    public MAMenuItem setShorDesc(String shorDesc) {
        this.shorDesc = shorDesc;
        return this;
    }

    public int getPriorityl() {
        return priorityl;
    }

    public MAMenuItem setPriorityl(int priorityl) {
        this.priorityl = priorityl;
        return this;
    }

    public int getCode() {
        return code;
    }

    public MAMenuItem setCode(int code) {
        this.code = code;
        return this;
    }

    /**
     * Stays -1 until setColor is called.
     */
    protected int color = -1;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
