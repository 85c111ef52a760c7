/*
 * One node of the event filter tree: an id, a display name, the parent's id and its child nodes,
 * plus the selection mode the adapter uses while those children are shown.
 */
package com.ms.engage.reactactivity;

import java.util.ArrayList;

public class EventFilterCategory {

    private boolean checked = false;
    public String parentID;
    public String id;
    public String name;
    /**
     * Defaults to single choice; the activity sets multiple choice for the custom-events node.
     */
    public int selectionMode = EventChooserViewItemCheckboxBaseAdapter.SINGLE_CHOICE;

    public ArrayList<EventFilterCategory> childrenList = new ArrayList<>();

    public EventFilterCategory() {
    }

    /**
     * The given list is stored as is, replacing the default empty list.
     */
    public EventFilterCategory(String categoryID, String categoryName, ArrayList<EventFilterCategory> childCategoryList) {
        id = categoryID;
        name = categoryName;
        childrenList = childCategoryList;

    }

    public String getItemID() {
        return id;
    }

    public String getItemText() {
        return name;
    }

    public String getName(){
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    // SETTER
    public void setItemID(String id) {
        this.id = id;
    }

    public void setItemText(String name) {
        this.name = name;
    }
}
