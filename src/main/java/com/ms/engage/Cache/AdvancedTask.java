package com.ms.engage.Cache;

import com.ms.engage.model.HashtagModel;

import java.util.ArrayList;
import java.util.Vector;

/**
 * A task of the task app (personal or team task) as TaskCache.cacheAdvancedTask builds it from the
 * server's task map; TaskCache keeps one instance per id and refreshes it with merge.
 */
public class AdvancedTask extends Task {

    public int personalPriority;
    public String type;                 // task_property_type_id
    public String bucket;
    public String projectId;
    public String projectName;
    public String priorityID;           // task_property_priority_id
    public int profilePosition;
    public int projectPosition;
    public int projectPriority;
    // estimates; -1 means not given (sent as "" by RequestUtility.sendCreateTaskRequest)
    public int worstCase = -1;
    public String worstCaseUnit;
    public int bestCase = -1;
    public String bestCaseUnit;
    public ArrayList<String> actions = new ArrayList<>();
    public String createdAt;
    public String updatedAt;
    public ArrayList<Attachment> attachments = new ArrayList<>();
    public String mLink;
    public String mileStoneName = "";
    public String mileStoneID = "";
    public String taskIdentifier = "";
    // Reviewer entries from the server, or EngageUser entries chosen when creating a task
    public Vector reviewerList = new Vector();
    public boolean isDelegated;
    // used when creating a task
    public String feedId;
    public String taskDue;
    public String taskVisibility;
    public ArrayList<HashtagModel> hashTags = new ArrayList<>();

    public AdvancedTask(String id, boolean isPrivate, boolean isProject, int priority, String status,
                        String assigneeId, String notes, String date, String title, String assignerId,
                        String personalPriority) {
        super(id, isPrivate, isProject, priority, status, assigneeId, notes, date, title, assignerId);
        // A missing or non-numeric personal priority leaves it at 0.
        if (personalPriority != null && personalPriority.trim().length() > 0) {
            try {
                this.personalPriority = Integer.parseInt(personalPriority.trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes every server-side value of the newer copy; the attachments of this copy are replaced
     * only when the newer one has some, so uploads in progress are kept.
     */
    public boolean merge(AdvancedTask task) {
        isPrivate = task.isPrivate;
        isProject = task.isProject;
        priority = task.priority;
        status = task.status;
        assigneeId = task.assigneeId;
        notes = task.notes;
        date = task.date;
        title = task.title;
        assignerId = task.assignerId;
        assignerName = task.assignerName;
        assigneeName = task.assigneeName;
        personalPriority = task.personalPriority;
        type = task.type;
        bucket = task.bucket;
        projectId = task.projectId;
        projectName = task.projectName;
        priorityID = task.priorityID;
        profilePosition = task.profilePosition;
        projectPosition = task.projectPosition;
        projectPriority = task.projectPriority;
        worstCase = task.worstCase;
        worstCaseUnit = task.worstCaseUnit;
        bestCase = task.bestCase;
        bestCaseUnit = task.bestCaseUnit;
        actions = task.actions;
        createdAt = task.createdAt;
        updatedAt = task.updatedAt;
        if (task.attachments != null && !task.attachments.isEmpty()) {
            attachments = task.attachments;
        }
        mLink = task.mLink;
        mileStoneName = task.mileStoneName;
        mileStoneID = task.mileStoneID;
        taskIdentifier = task.taskIdentifier;
        reviewerList = task.reviewerList;
        isDelegated = task.isDelegated;
        return true;
    }
}
