package com.ms.engage.Cache;

import com.ms.engage.ui.ToDoModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import ms.imfusion.model.MModel;

public class ToDoItem extends MModel implements ToDoModel {

    /**
     * Starts at NORMAL (0); the constructors change only this object's level, never the reference.
     */
    public Priority priority = new Priority(Priority.NORMAL);

    public String title, category, activityStatus, dueDateReadable = "";
    public boolean isRestrict, isClickable, underProcessing;
    public long dueDate;
    public boolean isCompleted;
    public int position;
    public String duedateColor = "";
    public String clickType = "";
    public int status;

    public ToDoItem(String id, String name) {
        super(id);
        this.title = name;
    }

    public ToDoItem(String id, String title, int priority, int position, long lastActiveAt, boolean isCompleted) {
        this(id, title);
        this.priority.priority = priority;
        this.position = position;

        try {
            new Date(lastActiveAt);
            this.lastActiveAt = lastActiveAt;
        } catch (Exception e) {
            this.lastActiveAt = lastActiveAt * 1000;
        }
        this.isCompleted = isCompleted;
    }

    public ToDoItem(String id, String title, int priority, int position, long lastActiveAt, boolean isCompleted, boolean isRestrict, String category, String activityStatus, long dueDate, String dueDateReadable, String duedateColor) {
        this(id, title, priority, position, lastActiveAt, isCompleted);
        this.isRestrict = isRestrict;
        this.activityStatus = activityStatus;
        this.category = category;
        this.dueDate = dueDate;
        this.dueDateReadable = dueDateReadable;
        this.duedateColor = duedateColor;
    }

    @Override
    public String getName() {
        return title;
    }

    /**
     * Gives id, title and completion state, such as "7 Call back false".
     */
    @Override
    public String toString() {
        return id + " " + title + " " + isCompleted;
    }

    public static class Priority implements ToDoModel {

        public static final int NORMAL = 0;
        public static final int LOW = 1;
        public static final int MEDIUM = 2;
        public static final int HIGH = 3;

        public String name;
        public int priority = NORMAL;
        public String color;
        public String id;
        public boolean is_readonly;
        public boolean is_enable = true, is_restrict;
        public String description;
        public String shareType = "0";
        public ArrayList<ToDoItem> data = new ArrayList<>();
        public ArrayList<EngageUser> shareUsersList;

        public Priority(int prio) {
            priority = prio;
        }

        /**
         * Only the level is compared, so indexOf, contains or remove on a list of Priority entries
         * matches any Priority with the same level.
         */
        @Override
        public boolean equals(Object obj) {

            if (this == obj) return true;
            if (obj == null || Priority.class != obj.getClass()) return false;

            Priority that = (Priority) obj;

            return priority == that.priority;
        }

        /**
         * Hashes the level alone so that it agrees with equals.
         */
        @Override
        public int hashCode() {
            return Objects.hash(priority);

        }
    }
}
