/*
 * Holds the app grid as a static list of screens, each a list of grid models, and offers static
 * methods to place, look up, filter, move and remove tiles. init must run first, because update
 * and the three-argument getApps read screens 0 and 1 directly. update rebuilds both screens from
 * their current tiles plus the tasks and other tiles passed in, then saves each screen on a
 * background thread through Utility.storeAppsInDB. All methods read and change the same shared
 * gridItems.
 */
package com.ms.engage.Cache;

import android.content.Context;

import com.ms.engage.utils.Utility;

import java.util.Vector;

import ms.imfusion.exception.MSException;
import ms.imfusion.model.BaseGridModel;

public class GridData {
    public static Vector<Vector<BaseGridModel>> gridItems = new Vector<>();
    public static int defaultScreen = 1;

    /**
     * Level-1 tiles go to screen 0, followed by tasks. Non-level-1 tiles named Home or Unread go
     * to the front of screen 1, followed by other. Any other non-level-1 tile is dropped, except
     * the last one named Reorder, which is appended to other. Example: screens [[A(level 1),
     * Home(level 2)], [X(level 2), Reorder(level 2)]], tasks [T] and other [O] give [[A, T],
     * [Home, O, Reorder]], and X is dropped.
     */
    public static void update(Vector<BaseGridModel> tasks, Vector<BaseGridModel> other, Context context) {
        int size = gridItems.size();
        Vector<BaseGridModel> newScreenItems = new Vector<>();
        Vector<BaseGridModel> holdItems = new Vector<>();
        BaseGridModel _reorder = null;
        for (int i = 0; i < size; i++) {
            Vector<BaseGridModel> items = gridItems.get(i);
            for (int j = 0; j < items.size(); j++) {
                BaseGridModel gridModel = items.elementAt(j);
                if (gridModel.level == 1) {
                    newScreenItems.add(gridModel);
                } else {
                    if (gridModel.displayName.equalsIgnoreCase("Home")
                            || gridModel.displayName.equalsIgnoreCase("Unread")) {
                        holdItems.add(gridModel);
                    } else if (gridModel.displayName.equalsIgnoreCase("Reorder")) {
                        _reorder = gridModel;
                    }
                }

            }
        }

        // Adds the "Reorder" tile at the end of other. If no "Reorder" tile was found, nothing is
        // added.
        if (_reorder != null) {
            // Changes the caller's other vector, so the Reorder tile is still in it after update
            // returns.
            other.add(_reorder);
        }
        // Every screen is cleared only after all tiles are collected, because the collected tiles
        // come from these same vectors.
        for (int i = 0; i < gridItems.size(); i++) {
            gridItems.get(i).clear();
        }

        gridItems.get(0).addAll(newScreenItems);
        gridItems.get(0).addAll(tasks);

        gridItems.get(1).addAll(holdItems);
        gridItems.get(1).addAll(other);
        // Saving runs off the calling thread, so update returns before the database write
        // finishes; the thread reads the shared screens as they are at the time it runs.
        Thread t1 = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < gridItems.size(); i++) {
                    Vector<BaseGridModel> screenItems = gridItems.get(i);
                    Utility.storeAppsInDB(screenItems, context);
                }
            }
        });
        t1.start();
    }

    public static void addGridItem(BaseGridModel gridModel, int screen) throws MSException {

        // An index at or past the screen count throws MSException; a negative index fails inside
        // Vector.get instead.
        if (screen >= gridItems.size()) {
            throw new MSException(("Given screen position is greater than defined screen size " + screen + " > " + gridItems.size()));

        } else {
            // The tile records its screen before it is appended, so screenNumber matches where it
            // is stored.
            gridModel.screenNumber = screen;
            gridItems.get(screen).add(gridModel);
        }
    }

    public static void addGridItemAt(BaseGridModel gridModel, int screen, int pos) throws MSException {
        if (screen >= gridItems.size()) {
            throw new MSException(("Given screen position is greater than defined screen size " + screen + " > " + gridItems.size()));
        } else if (gridItems.get(screen).size() < pos) {
            throw new MSException(("Given position is greater than defined grid size " + pos + " > " + gridItems.get(screen).size()));
        } else {
            gridModel.screenNumber = screen;
            gridItems.get(screen).insertElementAt(gridModel, pos);
        }
    }

    //returns all apps first screen is first
    public static Vector<BaseGridModel> getAllApps() {
        int size = gridItems.size();
        Vector<BaseGridModel> ret = new Vector<BaseGridModel>();
        for (int i = 0; i < size; i++) {
            Vector<BaseGridModel> items = gridItems.get(i);
            for (int j = 0; j < items.size(); j++) {
                ret.add(items.elementAt(j));
            }
        }
        return ret;

    }

    //returns all apps of particular type
    public static Vector<BaseGridModel> getAllApps(int type) {
        int size = gridItems.size();
        Vector<BaseGridModel> ret = new Vector<BaseGridModel>();
        for (int i = 0; i < size; i++) {
            Vector<BaseGridModel> items = gridItems.get(i);
            for (int j = 0; j < items.size(); j++) {
                BaseGridModel gridModel = items.elementAt(j);
                if (gridModel.type == type) {
                    ret.add(gridModel);
                }
            }
        }
        return ret;

    }

    //adds to gridModel the items (after the first) whose parent id matches parentID
    public static void getAllChildApps(Vector<BaseGridModel> allItems, BaseGridModel gridModel, String parentID) {
        int size = allItems.size();

        for (int i = 1; i < size; i++) {
            BaseGridModel item = allItems.elementAt(i);
            if (item.modelParentID.equals(parentID)) {
                gridModel.childGridModels.add(item);
            }
        }
    }

    //total size of all apps
    public static int getAllSize() {
        int size = 0;
        for (int i = 0; i < gridItems.size(); i++) {
            size += gridItems.get(i).size();
        }
        return size;
    }

    //returns all apps that have an action class or child apps
    public static Vector<BaseGridModel> getApps(int screen, int type) {
        int size = gridItems.size();
        Vector<BaseGridModel> ret = new Vector<BaseGridModel>();
        for (int i = 0; i < size; i++) {
            Vector<BaseGridModel> items = gridItems.get(i);
            for (int j = 0; j < items.size(); j++) {
                BaseGridModel gridModel = items.elementAt(j);
                if (gridModel.actionClass != null || gridModel.hasChild && !gridModel.childGridModels.isEmpty())
                    ret.add(gridModel);

            }
        }
        return ret;

    }

    //returns all apps of a particular screen and particular type and particular level
    public static Vector<BaseGridModel> getApps(int screen, int type, int level) {
        int size = gridItems.get(screen).size();
        Vector<BaseGridModel> ret = new Vector<BaseGridModel>();

        for (int i = 0; i < size; i++) {
            BaseGridModel gridModel = gridItems.get(screen).elementAt(i);
            if (gridModel.displayName.equalsIgnoreCase("Home") || gridModel.displayName.equalsIgnoreCase("Reorder")) {
                continue;
            }
            if ((gridModel.type == type && gridModel.level == level) || (level == 0 && gridModel.level == level)) {
                ret.add(gridModel);
            }
        }
        // the first screen holds fewer than 9 apps: move one app over from the second screen
        if (level == 0 && screen == 0 && ret.size() < 9) {
            for (int i = 0; i < gridItems.get(1).size(); i++) {
                if (gridItems.get(1).get(i).displayName.equalsIgnoreCase("Home") || gridItems.get(1).get(i).displayName.equalsIgnoreCase("Reorder")) {
                    continue;
                }
                gridItems.get(0).add(gridItems.get(1).get(i));
                ret.add(gridItems.get(1).remove(i));
                break;
            }

        }
        return ret;
    }

    /**
     * Returns the first tile named MangoTasks, ignoring case, searching screen by screen, or null
     * if none is found.
     */
    public static BaseGridModel getTaskModel() {
        int size = gridItems.size();
        for (int i = 0; i < size; i++) {
            Vector<BaseGridModel> items = gridItems.get(i);
            for (int j = 0; j < items.size(); j++) {
                BaseGridModel gridModel = items.elementAt(j);
                if (gridModel.name.equalsIgnoreCase("MangoTasks")) {
                    return gridModel;
                }
            }

        }
        return null;
    }

    //create new gridItems vector with two empty screens
    public static void init() {
        // Replaces the reference with a new object, so code still holding the old vector of
        // screens keeps seeing the old content.
        gridItems = new Vector<Vector<BaseGridModel>>();
        gridItems.add(new Vector<BaseGridModel>());
        gridItems.add(new Vector<BaseGridModel>());

    }

    //remove gridmodel from vector which matches gridModel
    public static void removeApp(BaseGridModel gridModel) {
        int size = gridItems.size();
        //walk through all screen first to last and remove item which matches
        for (int i = 0; i < size; i++) {
            Vector<BaseGridModel> items = gridItems.get(i);
            for (int j = 0; j < items.size(); j++) {
                //if matches then remove
                if (items.elementAt(j).name.equalsIgnoreCase(gridModel.name)) {
                    items.remove(j);
                    return;
                }
            }
        }
    }

    public static void setGridItem(BaseGridModel gridModel, int screen, int pos) throws MSException {
        if (screen >= gridItems.size()) {
            throw new MSException(("Given screen position is greater than defined screen size " + screen + " > " + gridItems.size()));

        } else {
            gridModel.screenNumber = screen;
            // There is no position check here, so a pos outside the current screen size fails
            // inside Vector.setElementAt; the old tile at pos is replaced.
            gridItems.get(screen).setElementAt(gridModel, pos);
        }
    }
}
