package ms.imfusion.model;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * One app of the launcher grid and menu: which screen and level it sits on, how it is shown, what
 * it opens (actionClass with intentData) and the apps under it.
 */
public class BaseGridModel extends MModel {

    /** The app's name, which is also its id. */
    public String name;
    /** Shown to the user; the name until set. */
    public String displayName;
    /** A string resource for the shown name; 0 for none. */
    public int displayNameResID;
    public int iconResourceId;
    /** A newer icon to show instead; 0 for none. */
    public int updateIconResourceId;
    /** Icon glyph name for the menu. */
    public String menuIcon;
    public boolean isOldFont;

    public int screenNumber;
    public int index;
    public int level;
    public int type;
    public int action;
    /** 1 opens a conversation shortcut, -1 carries its own intent values, 0 neither. */
    public int isShortcut;
    public int extraIntentInfo;

    /** The screen the app opens, or null for an app that only groups others. */
    public Class<?> actionClass;
    public Bundle intentData;

    public String modelID;
    public String modelParentID;
    public boolean hasChild;
    public ArrayList<BaseGridModel> childGridModels = new ArrayList<BaseGridModel>();

    public BaseGridModel(String name) {
        super(name);
        this.name = name;
        this.displayName = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
