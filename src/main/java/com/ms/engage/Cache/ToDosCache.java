package com.ms.engage.Cache;

import com.ms.engage.ui.ToDoModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class ToDosCache {

    /**
     * Keyed by to-do id. The getters look up each list entry here, so the object stored here wins
     * over the one in a list, and an id missing here drops that entry from the rebuilt list.
     */
    public static HashMap<String, ToDoItem> masterToDos = new HashMap<>();
    public static ArrayList<ToDoModel> pendingToDos = new ArrayList<>();
    public static ArrayList<ToDoModel> completedToDos = new ArrayList<>();
    public static LinkedHashMap<Integer, ToDoItem.Priority> toDoPriorityMaster = new LinkedHashMap<>();
    public static ArrayList<ToDoItem.Priority> toDoPriority = new ArrayList<>();
    public static boolean isConfigurationReqCompeleted = false;
    public static boolean isPendingFetched, isCompletedFetched;
    public static ArrayList<EngageUser> shareUser = new ArrayList<>();
    public static boolean isShareUserReqSend = false;
    public static int newTodoAddPosition = 0;
    public static HashMap<String, ToDoItem> masterToDosOther = new HashMap<>();
    public static ArrayList<ToDoModel> pendingToDosOther = new ArrayList<>();
    public static ArrayList<ToDoModel> completedToDosOther = new ArrayList<>();
    public static ArrayList<ToDoItem.Priority> toDoPriorityOther = new ArrayList<>();
    public static LinkedHashMap<Integer, ToDoItem.Priority> toDoPriorityMasterOther = new LinkedHashMap<>();
    public static String selectedUserId = "";

    /**
     * Puts the to-do at the head of the completed list, so the newest completion comes first. It
     * neither takes the item off pendingToDos nor sets isCompleted.
     */
    public static void addToCompleted(ToDoItem todo) {
        masterToDos.put(todo.id, todo);
        completedToDos.add(0, todo);
    }


    public static void cleanUpPriority() {
        int size = toDoPriorityMaster.size();
        List<Integer> keys = new ArrayList<>(toDoPriorityMaster.keySet());

        for (int i = 0; i < size; i++) {
            ToDoItem.Priority tmpData = toDoPriorityMaster.get(keys.get(i));
            if (tmpData != null && tmpData.data != null) {
                tmpData.data.clear();
            }
        }
    }


    public static void addToPending(ToDoItem toDo) {

        masterToDos.put(toDo.id, toDo);
        cleanUpPriority();

        // position is one-based: position 3 with five entries inserts at index 2, while 0, a
        // negative value or a value past the size appends. sortPending then regroups the list, so
        // this index only decides where ties land, since Collections.sort is stable.
        if (pendingToDos.size() >= toDo.position && toDo.position - 1 > -1) {
            pendingToDos.add(toDo.position - 1, toDo);
        } else {
            pendingToDos.add(toDo);
        }

        sortPending();
    }

    /**
     * Appends at the end and clears the priority data lists but does not call sortPending, so the
     * new item sits after the last group until the list is sorted again.
     */
    public static void insertToPending(ToDoItem toDo, int position) {

        masterToDos.put(toDo.id, toDo);
        pendingToDos.add(toDo);
        cleanUpPriority();
    }

    /**
     * The returned size counts Priority headers as well as items.
     */
    public static int removeFromPending(ToDoItem toDo) {

        pendingToDos.remove(toDo);
        return pendingToDos.size();
    }

    /**
     * Replaces completedToDos with a new list and marks each item completed. masterToDos keeps
     * entries from earlier calls, and a repeated id overwrites the older object.
     */
    public static void setcompletedToDoList(ArrayList<ToDoItem> completedList) {
        int size = completedList.size();
        completedToDos = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            ToDoItem toDo = completedList.get(i);
            toDo.isCompleted = true;
            masterToDos.put(toDo.id, toDo);
            completedToDos.add(toDo);
        }
    }

    /**
     * A null argument throws. An empty one leaves pendingToDos empty and skips sorting.
     */
    public static void setPendingToDoList(ArrayList<ToDoItem> toDos) {
        int size = toDos.size();
        pendingToDos = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            ToDoItem toDo = toDos.get(i);
            masterToDos.put(toDo.id, toDo);
            pendingToDos.add(toDo);
        }

        cleanUpPriority();
        if (size > 0) {
            sortPending();
        }
    }

    /**
     * Copies the todo and sets its priority and position from its place in the pending list
     *
     * @param toDo ToDoItem to look up
     * @return copy of the ToDoItem with the derived priority and position
     */
    public static ToDoItem getNewPositionWithItem(ToDoItem toDo) {

        // The copy comes from the six-argument constructor, so fields it does not take, such as
        // category and dueDate, keep their defaults.
        ToDoItem newToDo = new ToDoItem(toDo.id, toDo.title, toDo.priority.priority, toDo.position, toDo.getTimeOfLastActivity(), toDo.isCompleted);
        newToDo.isCompleted = toDo.isCompleted;
        int index = pendingToDos.indexOf(toDo);
        int count = -1;
        // Walks back from the item to the nearest Priority header. For an item at index 5 under a
        // header at index 2, count reaches 3 and the position becomes 2, its zero-based offset
        // within the group. If the item is not in the list, or no header sits above it, the copy
        // keeps the original priority and position.
        while (index >= 0) {
            ++count;
            if (pendingToDos.get(index) instanceof ToDoItem.Priority) {
                newToDo.priority.priority = ((ToDoItem.Priority) pendingToDos.get(index)).priority;
                newToDo.position = --count;
                break;
            }
            --index;
        }
        return newToDo;
    }

    public static void replaceToDo(ToDoItem oldToDo, ToDoItem newToDo) {
        // Stored under the new id; if the ids differ, the old id stays in masterToDos.
        masterToDos.put(newToDo.id, newToDo);

        int index = pendingToDos.indexOf(oldToDo);

        if (index != -1) {
            pendingToDos.remove(oldToDo);
            pendingToDos.add(index, newToDo);
            cleanUpPriority();
            sortPending();

        } else {
            // Not pending: the item is replaced in place in the completed list without sorting. If
            // it is in neither list, only masterToDos changes.
            index = completedToDos.indexOf(oldToDo);
            if (index != -1) {
                completedToDos.remove(oldToDo);
                completedToDos.add(index, newToDo);
            }

        }
    }

    public static void clearCompletedToDos() {

        ToDoItem toDo;
        int size = completedToDos.size();

        for (int i = 0; i < size; i++) {
            toDo = (ToDoItem) completedToDos.get(i);
            masterToDos.remove(toDo.id);
        }
        completedToDos.clear();
    }

    public static void addCompletedTodoForOther(ArrayList<ToDoItem> completed_todo) {
        // A null or empty argument leaves the previous Other lists as they are. Otherwise the list
        // is refilled in place, so references to it stay current.
        if (completed_todo != null && completed_todo.size() > 0) {
            for (ToDoItem todo : completed_todo) {
                todo.isRestrict = true;
                masterToDosOther.put(todo.id, todo);
            }
            completedToDosOther.clear();
            completedToDosOther.addAll(completed_todo);
        }
    }

    public static void addPendingTodoForOther(ArrayList<ToDoItem> pending_todo) {
        int i, j;
        if (pending_todo != null && pending_todo.size() > 0) {

            for (ToDoItem todo : pending_todo) {
                todo.isRestrict = true;
                masterToDosOther.put(todo.id, todo);
            }

            pendingToDosOther.clear();
            pendingToDosOther.addAll(pending_todo);


            ArrayList<ToDoModel> data = pendingToDosOther;

            ArrayList<ToDoModel> tmp = new ArrayList<>(data);

            // Stepping j back after each removal keeps the element that shifted into slot j from
            // being skipped.
            for (j = 0; j < tmp.size(); j++) {
                if (tmp.get(j) instanceof ToDoItem.Priority) {
                    tmp.remove(j);
                    j--;
                }
            }
            data.clear();

            for (j = 0; j < tmp.size(); j++) {
                ToDoItem toDo = (ToDoItem) tmp.get(j);
                ToDoItem.Priority tmpPrio = toDoPriorityMasterOther.get(toDo.priority.priority);

                if (tmpPrio != null && tmpPrio.data != null) {
                    tmpPrio.data.add(toDo);
                }
            }


            int size = toDoPriorityOther.size();
            ToDosCache.CustomComparator customComparator = new ToDosCache.CustomComparator();
            for (i = 0; i < size; i++) {
                ToDoItem.Priority prio = toDoPriorityOther.get(i);
                if (prio.data.size() > 0 && prio.is_enable) {
                    Collections.sort(prio.data, customComparator);
                    data.add(prio);
                    data.addAll(prio.data);
                }
            }
        }
    }


    public static void sortPending() {
        int i, j;

        ArrayList<ToDoModel> pendingList = pendingToDos;

        ArrayList<ToDoModel> tmp = new ArrayList<>(pendingList);

        for (j = 0; j < tmp.size(); j++) {
            if (tmp.get(j) instanceof ToDoItem.Priority) {
                tmp.remove(j);
                j--;
            }
        }

        // A new list is assigned to the field before it is filled, so a list obtained earlier
        // keeps the old, unsorted contents.
        pendingList = new ArrayList<>();
        pendingToDos = pendingList;

        for (j = 0; j < tmp.size(); j++) {
            ToDoItem toDo = (ToDoItem) tmp.get(j);
            ToDoItem.Priority tmpPrio = toDoPriorityMaster.get(toDo.priority.priority);

            if (tmpPrio != null) {
                if (tmpPrio.data == null) {
                    tmpPrio.data = new ArrayList<ToDoItem>();
                }
                tmpPrio.data.add(toDo);
            }
        }


        int size = toDoPriority.size();
        CustomComparator customComparator = new CustomComparator();
        for (i = 0; i < size; i++) {
            ToDoItem.Priority prio = toDoPriority.get(i);
            if (prio.data != null && prio.data.size() > 0 && prio.is_enable) {
                Collections.sort(prio.data, customComparator);
                pendingList.add(prio);
                pendingList.addAll(prio.data);
            }
        }

    }

    /**
     * Resets only this user's lists and fetch flags. The priority maps and lists, the Other fields
     * and shareUser keep their contents, and the priority data lists keep their items until
     * cleanUpPriority runs.
     */
    public static void init() {

        masterToDos = new HashMap<>();
        pendingToDos = new ArrayList<>();
        completedToDos = new ArrayList<>();
        isCompletedFetched = false;
        isPendingFetched = false;
    }

    /**
     * Rebuilds pendingToDos from masterToDos, dropping items that are gone from it or now
     * completed and keeping every header, so a header can remain with no items below it. The new
     * list is assigned to the field and returned, so callers share it.
     */
    public static ArrayList<ToDoModel> getPendingToDosList() {

        ArrayList<ToDoModel> tmpPendingToDos = new ArrayList<>();
        ToDoItem toDo;
        int size = pendingToDos.size();

        for (int i = 0; i < size; i++) {
            Object tmp = pendingToDos.get(i);
            if (tmp instanceof ToDoItem) {
                toDo = masterToDos.get(((ToDoItem) tmp).id);
                if (toDo != null && !toDo.isCompleted) {
                    tmpPendingToDos.add(toDo);
                }
            } else {
                tmpPendingToDos.add((ToDoModel) tmp);
            }
        }
        pendingToDos = tmpPendingToDos;
        return pendingToDos;
    }

    /**
     * Uses the same filter as getPendingToDosList, but returns only the items in a new list and
     * leaves pendingToDos alone.
     */
    public static ArrayList<ToDoItem> getPendingToDosItemsList() {

        ArrayList<ToDoItem> tmpPendingToDosItems = new ArrayList<>();
        ToDoItem toDo;
        int size = pendingToDos.size();

        for (int i = 0; i < size; i++) {
            Object tmp = pendingToDos.get(i);
            if (tmp instanceof ToDoItem) {
                toDo = masterToDos.get(((ToDoItem) tmp).id);
                if (toDo != null && !toDo.isCompleted) {
                    tmpPendingToDosItems.add(toDo);
                }
            }
        }
        return tmpPendingToDosItems;
    }

    public static ArrayList<ToDoModel> getCompletedTodoList() {

        ArrayList<ToDoModel> tmpcompletedToDos = new ArrayList<>();
        ToDoItem toDo;
        int size = completedToDos.size();

        for (int i = 0; i < size; i++) {
            Object tmp = completedToDos.get(i);
            if (tmp instanceof ToDoItem) {
                toDo = masterToDos.get(((ToDoItem) tmp).id);
                if (toDo != null && toDo.isCompleted) {
                    tmpcompletedToDos.add(toDo);
                }
            } else {
                tmpcompletedToDos.add((ToDoModel) tmp);
            }
        }
        completedToDos = tmpcompletedToDos;

        return completedToDos;
    }

    public static ArrayList<ToDoItem.Priority> getToDoPriority() {
        return toDoPriority;
    }

    /**
     * Counts the matching header and each entry after it, up to the next different header. For
     * [HIGH header, a, b, NORMAL header, c] and HIGH it returns 3; a level with no header returns
     * 0.
     */
    public static int getLastPositionOfPriority(int priorityId) {

        int count = 0;
        Object item;
        int size = pendingToDos.size();
        for (int i = 0; i < size; i++) {
            item = pendingToDos.get(i);
            if (item instanceof ToDoItem.Priority) {
                if (((ToDoItem.Priority) item).priority != priorityId) {
                    if (count > 0) {
                        break;
                    }
                } else {
                    count++;
                }

            } else {
                if (count > 0) {
                    count++;
                }
            }
        }
        return count;

    }

    public static void deleteTodoPriority(ToDoItem.Priority todoPriority) {
        //delete priority
        toDoPriorityMaster.remove(todoPriority.priority);
        toDoPriority.remove(todoPriority);

        Iterator<ToDoItem> itr = todoPriority.data.iterator();
        ToDoItem temp;
        while (itr.hasNext()) {
            temp = itr.next();
            temp.priority = new ToDoItem.Priority(ToDoItem.Priority.NORMAL);
        }
    }

    public static ArrayList<ToDoItem.Priority> getTodoPriorityForChangesPriority() {
        ArrayList<ToDoItem.Priority> tmpToDoPriority = new ArrayList<>();
        int size = toDoPriority.size();
        for (int i = 0; i < size; i++) {
            ToDoItem.Priority prio = toDoPriority.get(i);
            if (!prio.is_restrict && prio.is_enable)
                tmpToDoPriority.add(prio);

        }
        return tmpToDoPriority;
    }

    public static boolean deletePendingToDo(String toDoId) {

        ToDoItem toDo = masterToDos.get(toDoId);
        // The list is read anew from masterToDos, where an answer may have put a newer object of the to-do; a
        // missing id gives null, which contains() finds only if the list holds a null.
        if (getPendingToDosList().contains(toDo)) {
            removeFromPending(toDo);
            masterToDos.remove(toDoId);
            return true;
        }
        return false;
    }

    public static boolean deleteCompletedToDo(String toDoId) {

        ToDoItem toDo = masterToDos.get(toDoId);
        // getCompletedTodoList rebuilds completedToDos first, so the removal runs on the list read
        // back from masterToDos.
        if (getCompletedTodoList().contains(toDo)) {
            completedToDos.remove(toDo);
            masterToDos.remove(toDoId);
            return true;
        }
        return false;
    }

    /**
     * Tries the pending list first and falls back to the completed list only when the id was not
     * removed there.
     */
    public static void deleteToDo(String toDoId) {

        if (!deletePendingToDo(toDoId)) {

            deleteCompletedToDo(toDoId);
        }
    }

    /**
     * Orders by last activity, oldest first; a failed cast or any other exception yields -1.
     */
    public static class CompletedCustomComparator implements Comparator<ToDoModel> {
        @Override
        public int compare(ToDoModel o1, ToDoModel o2) {
            try {
                if (((ToDoItem) o1).getTimeOfLastActivity() > ((ToDoItem) o2).getTimeOfLastActivity()) {
                    return 1;

                } else if (((ToDoItem) o1).getTimeOfLastActivity() == ((ToDoItem) o2).getTimeOfLastActivity()) {
                    return 0;
                }
            } catch (Exception e) {
            }
            return -1;
        }
    }

    /**
     * Orders by position, then dueDate, then last activity.
     */
    public static class CustomComparator implements Comparator<ToDoItem> {
        /**
         * Each key ascends: with equal positions, dueDate 100 sorts before dueDate 200, and when
         * all three keys are equal the result is 0.
         */
        @Override
        public int compare(ToDoItem o1, ToDoItem o2) {

            if (o1.position > o2.position) {
                return 1;
            } else if (o1.position == o2.position) {
                if (o1.dueDate > o2.dueDate) {
                    return 1;
                } else if (o1.dueDate == o2.dueDate) {
                    if (o1.getTimeOfLastActivity() > o2.getTimeOfLastActivity()) {
                        return 1;
                    } else if (o1.getTimeOfLastActivity() == o2.getTimeOfLastActivity()) {
                        return 0;
                    } else {
                        return -1;
                    }
                } else {
                    return -1;
                }

            }

            return -1;
        }
    }
}
