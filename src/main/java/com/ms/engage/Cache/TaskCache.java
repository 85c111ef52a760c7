/*
 * Keeps a static, process-wide cache of tasks, keyed by id in master, and mirrors each one into
 * pending, completed and delegated vectors and into a project map whose key 7 holds pending
 * project tasks. A server task map goes into cacheAdvancedTask, which builds an AdvancedTask,
 * attaches reviewers and hands it to addNewTask. addNewTask compares it with any cached copy,
 * pulls that copy out of the lists when a relevant field changed, merges, and re-files the task
 * through addTask. Lookup tables for types, priorities and bucket labels, the request-sent flags
 * and two comparators for descending sorts share this state, and init, initProjectTaskMap and
 * clear reset parts of it.
 */
package com.ms.engage.Cache;

import android.util.Log;

import static app.text.CommonHelpers.appendMapAndDecodeTags;
import static app.text.CommonHelpers.appendMapValue;
import static app.text.CommonHelpers.logBuilderText;
import static app.text.CommonHelpers.newBuilderFromString;

import com.ms.engage.Engage;
import com.ms.engage.callback.IGotTasksList;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;

public class TaskCache {
	
	public static boolean	 dataParsed				   = false;
	/**
	 * Not set here except by clear(), which sets it to -1, so it reads 0 until the first clear.
	 */
	public static int		 delegatedDataParsed;
	/**
	 * init() resets all six request-sent flags, initProjectTaskMap() resets the three project
	 * flags, and clear() resets the pending, completed and delegated ones.
	 */
	public static boolean	 isPendingTaskRequestSent = false;
	public static boolean	 isCompletedTaskRequestSent = false;
	public static boolean	 isDelegatedTaskRequestSent = false;
	public static boolean	 isPendingProjectTaskRequestSent = false;
	public static boolean	 isDelegatedProjectTaskRequestSent = false;
	public static boolean	 isCompletedProjectTaskRequestSent = false;
	
	public static String taskNameSingular = "Task";
	public static String taskNamePlural = "Tasks";
	public static String taskLabel = "Tasks";
	/**
	 * Built once when the class loads, so changing taskNamePlural later does not change this
	 * string.
	 */
	public static String taskWorkViewName = "All My "+ taskNamePlural;
	
	public static String milestoneNameSingular;
	public static String milestonePlural;
	
	private static TaskCache instance;
	
	/**
	 * Every bucket vector and the project map hold the same AdvancedTask instances as this table,
	 * so a merge into a master entry shows in every list that holds it. Hashtable rejects null
	 * keys, so every task needs a non-null id.
	 */
	public static Hashtable<String, AdvancedTask> master = new Hashtable<String, AdvancedTask>();
	
	/**
	 * Maps a type id to {name, icon}; insertion order decides which key getKeysFromValue finds
	 * first when names repeat.
	 */
	public static LinkedHashMap<String,String[]> taskTypeList = new LinkedHashMap<String, String[]>();
	/**
	 * Maps a priority id to {name, color}, read by index 0 for the name and index 1 for the color.
	 */
	public static LinkedHashMap<String,String[]> taskPriorityList = new LinkedHashMap<String, String[]>();
	public static HashMap<String,String> taskBucketTypeList = new HashMap<String, String>();
	/**
	 * A delegated task can sit in currentTaskList or completedTaskList and in delegatedTaskList at
	 * the same time.
	 */
	public static Vector<AdvancedTask> currentTaskList = new Vector<AdvancedTask>();//Pending
	public static Vector<AdvancedTask> delegatedTaskList = new Vector<AdvancedTask>();//Delegated
	public static Vector<AdvancedTask> completedTaskList = new Vector<AdvancedTask>();//Completed
	/**
	 * addNewTask looks tasks up here by id through getElement when the id is not yet in master.
	 */
	public static MModelVector<AdvancedTask> searchTaskList = new MModelVector<AdvancedTask>();
	public static Vector<AdvancedTask> searchedTaskList = new Vector<AdvancedTask>();
	
	/**
	 * initProjectTaskMap creates keys 7, 8 and 9, and this file reads only key 7, for pending
	 * project tasks. While the map is empty, project tasks are not mirrored into it.
	 */
	public static HashMap<Integer, Vector<AdvancedTask>> projectTempTaskList = new HashMap<>();
	
	public static final String[] ADVANCED_TASK_LABLES = new String[]{"Overdue", "Today", "Tomorrow", "This Week", "On Date", "Unspecified"};
	
	public static IGotTasksList taskListener = null;
	
	/**
	 * Drops a task from the vector named by its bucket (compared case-insensitively) and from the
	 * delegated list. For project tasks in the pending bucket it also drops it from project key 7.
	 * Vector.remove matches by equals, so the instance passed need not be the one stored.
	 */
	private static void removeFromBuckets(AdvancedTask task) {
		
		String bucket = task.bucket;
		
		if (null != bucket && bucket.length() > 0)
		{
			if (bucket.equalsIgnoreCase("Pending_Tasks"))
			{
				currentTaskList.remove(task);
			}
			else if (bucket.equalsIgnoreCase("Completed_Tasks"))
			{
				completedTaskList.remove(task);
			}
		}
		if(delegatedTaskList.contains(task)){
			delegatedTaskList.remove(task);
		}
		
		if(task.isProject){
			if (null != bucket && bucket.length() > 0)
			{
				if(projectTempTaskList != null && !projectTempTaskList.isEmpty()){
					if (bucket.equalsIgnoreCase("Pending_Tasks"))
					{
						if(projectTempTaskList.get(7) != null){
							projectTempTaskList.get(7).remove(task);
						}
					}
				}
			}
		}
	}
	
	public static void addNewTask(AdvancedTask new_task) {
		// 0: new task, -1: existing task without relevant changes
		int changeCode = 0;

		/*
		 * If the object exist in the hashtable
		 */
		if(master.containsKey(new_task.id))
		{
			AdvancedTask old_task = master.get(new_task.id);
			// The checks below run in order and each match overwrites the code, so the last
			// differing field wins. Only whether the code is still -1 matters later. Example: if
			// the delegation flag and the priority both changed, the code ends at 4.
			// old_task.bucket and old_task.status must be non-null.
			changeCode = -1;
			if (old_task.isDelegated != new_task.isDelegated)
			{
				changeCode = 1;
			}
			if (!old_task.bucket.equalsIgnoreCase(new_task.bucket))
			{
				changeCode = 2;
			}
			if (old_task.isProject != new_task.isProject)
			{
				changeCode = 3;
			}
			if (old_task.priority != new_task.priority)
			{
				changeCode = 4;
			}
			// Both sides are judged against today's date, so a task can flip to overdue with no
			// server change.
			if (isTaskOverdue(old_task) != isTaskOverdue(new_task))
			{
				changeCode = 5;
			}
			if (old_task.status.equals("Delivered"))
			{
				changeCode = 6;
			}
			if (old_task.assigneeId == null ? new_task.assigneeId != null : !old_task.assigneeId.equals(new_task.assigneeId))
			{
				changeCode = 7;
			}
		}
		// A code of 0 means the id was not in master, so the copy from the search list is taken
		// out of its lists and merged in place. Any other changed code takes the master copy out
		// of its lists so addTask can re-file it under its new bucket and delegation.
		if (changeCode != -1)
		{
			/*
			 * If the object exists in the hashtable, the object should be updated in the exisitng lists. if new then added to the global list.
			 */
			if(changeCode == 0)
			{
				TaskCache tCacheObjLocal = TaskCache.getInstance();
				
				/**
				 * model in search model list
				 */
				AdvancedTask copy_task = tCacheObjLocal.searchTaskList.getElement(new_task.id);
			
				if(copy_task !=  null)
				{
					/**
					 * remove from lists of view 
					 */
					removeFromBuckets(copy_task);
										
					copy_task.merge(new_task);
					
				}
			}
			else
			{
				AdvancedTask copy_task = master.get(new_task.id);
				if(copy_task !=  null)
				{
					removeFromBuckets(copy_task);
				}
			}
		}
		// The merged master instance replaces new_task, so the lists keep pointing at one object
		// per id and the incoming object is dropped.
		if(master.containsKey(new_task.id))
		{
			master.get(new_task.id).merge(new_task);
			new_task = master.get(new_task.id);
		}
		addTask(new_task);
		
		// A pending project task goes into project key 7 only after initProjectTaskMap has filled
		// the map; the contains check stops duplicates.
		if(new_task.isProject)
		{
			String bucket = new_task.bucket;
			if(null != bucket && bucket.length() > 0)
			{
				if(projectTempTaskList != null && !projectTempTaskList.isEmpty()){
					/**
					 * pending task
					 */
					if(bucket.equalsIgnoreCase("Pending_Tasks"))
					{
						if(projectTempTaskList.get(7) != null && !projectTempTaskList.get(7).contains(new_task)){
							projectTempTaskList.get(7).add(new_task);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Stores the task by id, appends it to the vector for its bucket unless it is already there,
	 * then recomputes isDelegated and adds delegated tasks to delegatedTaskList. bucket must be
	 * non-null because length() is called on it. This method never removes an entry, so callers
	 * that re-file a task take it out of its old lists first.
	 */
	public static void addTask(AdvancedTask task)
	{
		master.put(task.id, task);
		
		String bucket = task.bucket;
		
		if(bucket.length() > 0)
		{
			if(bucket.equalsIgnoreCase("Pending_Tasks"))
			{
				if(!currentTaskList.contains(task))
				{
					currentTaskList.add(task);
				}
			}
			else if(bucket.equalsIgnoreCase("Completed_Tasks"))
			{
				if(!completedTaskList.contains(task))
				{
					completedTaskList.add(task);
				}
			}
		}
		// If Engage.felixId created the task, it counts as delegated unless the assignee is that
		// same id or the literal text "null". If someone else created it, it is marked not
		// delegated only when the assignee is Engage.felixId or "null". Example: creator "A" and
		// assignee "B", both different from Engage.felixId, keep whatever isDelegated the task
		// already had.
		if(task.assignerId != null && task.assigneeId != null)
		{
			if(task.assignerId.equals(Engage.felixId))
			{
				if(!task.assigneeId.equals(Engage.felixId) && !task.assigneeId.equals("null"))
				{
					task.isDelegated = true;
				}
				else
				{
					task.isDelegated = false;
				}
			}
			else if(task.assigneeId != null && (task.assigneeId.equals(Engage.felixId) || task.assigneeId.equals("null")))
			{
				task.isDelegated = false;
			}
		}
		else if(task.assigneeId != null && (task.assigneeId.equals(Engage.felixId) || task.assigneeId.equals("null")))
		{
			task.isDelegated = false;
		}
		if(task.isDelegated){
			if(!delegatedTaskList.contains(task))
			{
				delegatedTaskList.add(task);
			}
		}
	}
	
	/**
	 * Each default type uses its name as its id, so getTaskType("Defect") returns "Defect".
	 */
	public static void addDefaultTypes() {
		addTaskType("Feature", "Feature", "fa_star");
		addTaskType("Defect", "Defect", "fa_question_circle");
		addTaskType("Documentation", "Documentation","fa_file_text_o");
		addTaskType("Other", "Other", "fa_arrow_circle_o_right");
		addTaskType("Chore", "Chore", "fa_check_circle_o");
	}
	
	public static void addTaskBucketType(String bucket, String value)
	{
		taskBucketTypeList.put(bucket, value);
	}
	
	/**
	 * Falls back to the bucket key itself when no label was registered for it.
	 */
	public static String getTaskBucketType(String bucket)
	{
		return taskBucketTypeList.get(bucket) != null ?  taskBucketTypeList.get(bucket) : bucket;
	}
	
	public static void addTaskPriority(String priorityID, String name, String color)
	{
		String[] priorityDtl = {name, color};
		
		taskPriorityList.put(priorityID, priorityDtl);
	}
	
	/**
	 * Returns null for a null or blank id, or when the id is unknown.
	 */
	public static String getTaskPriorityString(String priorityID)
	{
		String priorityName = null;
		
		if(priorityID != null && priorityID.trim().length() > 0)
		{
			String[] priorityDtl = taskPriorityList.get(priorityID);
			
			if(priorityDtl != null && priorityDtl.length != 0)
			{
				priorityName = priorityDtl[0];
			}
		}
		return priorityName;
	}
	
	/**
	 * Reverse lookup from priority name to id with an exact, case-sensitive match;
	 * getTaskPriorityColor matches names ignoring case.
	 */
	public static String getTaskPriorityValue(String priority)
	{
		String priorityID = null;
		
		if(priority != null && priority.trim().length() > 0)
		{
			priorityID = TaskCache.getKeysFromValue(taskPriorityList, priority);
		}
		return priorityID;
	}
	
	/**
	 * Scans the priorities in insertion order and returns the color of the first name equal to the
	 * argument, ignoring case. The fixed default string is returned when nothing matches or the
	 * argument is blank.
	 */
	public static String getTaskPriorityColor(String priority)
	{
		String priorityColor = "#BEBEB7";
		
		if(priority != null && priority.trim().length() > 0)
		{
			for(Map.Entry<String,String[]> entry : taskPriorityList.entrySet())
			{
				String[] priorityDtl = entry.getValue();
				
				if(priorityDtl != null && priorityDtl.length != 0)
				{
					if(priorityDtl[0].equalsIgnoreCase(priority)) 
					{
						priorityColor = priorityDtl[1];
						break;
					}
				}
			}
		}
		return priorityColor;
	}
	
	/**
	 * The "reviewer" entry under "reviewers" is either a list of maps, one for each reviewer, or a
	 * single map. Both shapes become a Vector of Reviewer. When either key is missing,
	 * task.reviewerList is left as it was.
	 */
	public static void addTaskReviewers(HashMap response, AdvancedTask task)
	{
		HashMap reviewerhash =  (HashMap)response.get("reviewers");
		Object tempReviewerHash = null;
		
		if(reviewerhash != null) {
			tempReviewerHash = reviewerhash.get("reviewer");
		}
		
		if(tempReviewerHash != null)
		{
			if(tempReviewerHash instanceof ArrayList)
			{
				ArrayList<HashMap> responseArray = (ArrayList<HashMap>)reviewerhash.get("reviewer");
				Vector<Reviewer> reviewerList = new Vector<Reviewer>();
				for(int reviewerCounter = 0; reviewerCounter < responseArray.size(); reviewerCounter++){
					HashMap topicDetails = responseArray.get(reviewerCounter);
					Reviewer reviewObj = new Reviewer();
					reviewObj.userId =  appendMapValue(topicDetails, "user_id", newBuilderFromString(""));
					if(topicDetails.containsKey("user_name")){
						reviewObj.userName =  appendMapAndDecodeTags(topicDetails, "user_name", newBuilderFromString(""));
					}
					reviewerList.add(reviewObj);
				}
				task.reviewerList = reviewerList;
			}
			else
			{
				Reviewer reviewObj = new Reviewer();
				Vector<Reviewer> reviewerList = new Vector<Reviewer>();
				HashMap topicDetails = (HashMap)reviewerhash.get("reviewer");
				// A null single reviewer map still replaces reviewerList, with an empty vector.
				if(topicDetails!=null)
				{
					reviewObj.userId = (String)topicDetails.get("user_id");
					if(topicDetails.containsKey("user_name")){
						reviewObj.userName =  Utility.decodeTags((String)topicDetails.get("user_name"));
					}
					reviewerList.add(reviewObj);
				}
				task.reviewerList = reviewerList;
			}
		}
		
	}
	
	public static void addTaskType(String typeID, String name, String icon)
	{
		String[] typeDtl = {name, icon};
		
		taskTypeList.put(typeID, typeDtl);
	}
	
	/**
	 * "Not Specified" counts as no type, so the result is null, just as for a blank name.
	 */
	public static String getTaskType(String type)
	{
		String typeID = null;
		
		if(type != null && type.trim().length() > 0 && !type.equalsIgnoreCase("Not Specified"))
		{
			typeID = TaskCache.getKeysFromValue(taskTypeList, type);
		}
		return typeID;
	}
	
	/**
	 * Maps a due keyword to the priority code used by the other methods: "today" gives 1,
	 * "tomorrow" 2, "week" 3, "soon" 4 and "ondate" 5. A null or unknown keyword gives -1.
	 * isTaskOverdue treats code 5 as dated.
	 */
	public static int getTaskPriority(String due)
	{
		if(due != null)
		{
			if(due.equals("today"))
			{
				return 1;
			}
			if(due.equals("tomorrow"))
			{
				return 2;
			}
			if(due.equals("soon"))
			{
				return 4;
			}
			if(due.equals("week"))
			{
				return 3;
			}
			if(due.equals("ondate"))
			{
				return 5;
			}
		}
		return -1;
	}

	/**
	 * Builds today as "M-D-YYYY", adding 1 because Calendar months start at zero, and converts it
	 * to epoch milliseconds. task.date holds seconds, so "000" is appended before parsing. Only
	 * tasks with priority 5 and a negative interval are overdue. A non-numeric date throws
	 * NumberFormatException.
	 */
	public static boolean isTaskOverdue(AdvancedTask task) {
		
		boolean isOverdue = false;
		
		Calendar calendar = Calendar.getInstance();
	      
		String inputDate = calendar.get(Calendar.MONTH) + 1 + "-" + calendar.get(Calendar.DAY_OF_MONTH) + "-" + calendar.get(Calendar.YEAR);
		
		long today = TimeUtility.convertDateToEpochTime(inputDate);
		
		long tmpTimeStamp = Long.parseLong(task.date+"000");
		
		long timeInterval = TimeUtility.dateDifference(today, tmpTimeStamp);
		
		if(task.priority == 5)
		{
			if(timeInterval < 0)
			{
				isOverdue = true;
			}
		}
		return isOverdue;
	}
	
	/**
	 * Removes the id from master first, then removes the given instance from the bucket vectors
	 * and the project map.
	 */
	public static void deleteTask(AdvancedTask task) {
		Log.d("TaskCache", "removeTask(): BEGIN");
		
		master.remove(task.id);
		
		removeFromBuckets(task);
		
		Log.d("TaskCache", "removeTask(): END");
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void cacheAdvancedTask(HashMap task_handle) {
		Log.d("TaskCache", "cacheAdvancedTask(): Begin");
		if(task_handle != null)
		{
			
			String name = "";
			String notes = "";
			
			if(task_handle.get("name") != null)
			{
				name = Utility.decodeArrowTags((Utility.decodeUnicode((String)task_handle.get("name"))));
			}
			
			if(task_handle.get("notes") != null)
			{
				notes = Utility.decodeArrowTags((Utility.decodeUnicode((String)task_handle.get("notes"))));
			}
			
			String news_id = null;
			String id = null;
			
			if(task_handle.get("project_id") != null)
			{
				news_id = (String)task_handle.get("project_id");
			}
			
			if(task_handle.get("id") != null)
			{
				id = (String)task_handle.get("id");
			}
			
			AdvancedTask copy_task = new AdvancedTask(
					appendMapValue(task_handle, "id", newBuilderFromString("")), 
					task_handle.get("visibility").equals("public") ? false : true, 
					news_id != null ? true : false, 
					getTaskPriority((String)task_handle.get("due")), 
					(String)task_handle.get("status"),
					appendMapValue(task_handle, "assigned_to", newBuilderFromString("")),  
					notes, 
					appendMapValue(task_handle, "due_on", newBuilderFromString("")),  
					name, 
					appendMapValue(task_handle, "creator_id", newBuilderFromString("")), 
					(String)task_handle.get("personal_priority"));
					
					copy_task.type = (String)task_handle.get("task_property_type_id");
					copy_task.bucket = (String)task_handle.get("bucket");
					copy_task.projectId = news_id;
					copy_task.priorityID = appendMapValue(task_handle, "task_property_priority_id", newBuilderFromString(""));
					
					if(task_handle.containsKey("conversation_name")){
						copy_task.projectName = appendMapAndDecodeTags(task_handle,"conversation_name", newBuilderFromString(""));
					}
					
					if(task_handle.containsKey("assigned_to_name")){
						copy_task.assigneeName = appendMapAndDecodeTags(task_handle,"assigned_to_name", newBuilderFromString(""));
					}
					
					if(task_handle.containsKey("creator_name")){
						copy_task.assignerName = appendMapAndDecodeTags(task_handle,"creator_name", newBuilderFromString(""));
					}
					
					if(task_handle.get("profile_position") != null && !task_handle.get("profile_position").equals("")){
						// Positions are parsed as integers without a catch, so a non-numeric value
						// throws out of this method.
						copy_task.profilePosition = Integer.parseInt(""+task_handle.get("profile_position"));
					}
					
					if(task_handle.get("project_position") != null && !task_handle.get("project_position").equals("")){
						copy_task.projectPosition = Integer.parseInt(newBuilderFromString("").append(task_handle.get("project_position")).toString());
					}
					
					// Estimates are parsed as doubles and truncated, so "2.5" becomes 2. Blank
					// values and the literal text "null" leave the field unchanged.
					String worstCase = appendMapValue(task_handle, "worst_case", newBuilderFromString(""));
					
					if(worstCase != null && !worstCase.equalsIgnoreCase("null") && worstCase.trim().length() > 0)
					{
						copy_task.worstCase = (int) Double.parseDouble(worstCase);
					}
					copy_task.worstCaseUnit = (String)task_handle.get("worst_case_unit");
					
					String bestCase = appendMapValue(task_handle, "best_case", newBuilderFromString(""));
					
					if(bestCase != null && !bestCase.equalsIgnoreCase("null") && bestCase.trim().length() > 0)
					{
						copy_task.bestCase = (int) Double.parseDouble(bestCase);
					}
					copy_task.bestCaseUnit = (String)task_handle.get("best_case_unit");
					
					HashMap next_action_hash = (HashMap)task_handle.get("next_actions");
					
					if(next_action_hash != null)
					{
						Object actions = next_action_hash.get("action");
						
						if(actions != null )
						{
							// The server sends either a list or a single string of actions; the
							// single string is wrapped in a one-element list.
							if(actions instanceof ArrayList)
							{
								copy_task.actions= (ArrayList<String>)actions;
							}
							else if(actions instanceof String)
							{
								ArrayList<String> action_array = new ArrayList<String>();
								
								action_array.add((String)actions);
								
								copy_task.actions= action_array;
							}
						}
					}
			
			String priority = appendMapValue(task_handle, "project_priority", newBuilderFromString(""));
			
			if(priority != null && !priority.equalsIgnoreCase("null") && priority.trim().length() > 0)
			{
				// A bad project priority is only printed; projectPriority keeps its earlier value.
				try {
					copy_task.projectPriority = Integer.parseInt(priority);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			
			String created_at = "";
			String updated_at = "";
			
			if(task_handle.get("created_at") != null)
			{
				created_at = (String)task_handle.get("created_at");
			}
			
			if(task_handle.get("updated_at") != null)
			{
				updated_at = (String)task_handle.get("updated_at");
			}
			
			copy_task.createdAt = created_at;
			copy_task.updatedAt = updated_at;
			
			ArrayList<HashMap> attachments =  (ArrayList<HashMap>)task_handle.get("attachments");
			if(attachments != null && !attachments.isEmpty()){
				for(int i = 0; i < attachments.size() ;i++){
					// Direct attachments are built first. Referenced attachments are then
					// processed into the same list.
					Attachment attachment = Utility.createAttachment(attachments.get(i), copy_task.id);
					copy_task.attachments.add(attachment);
				}
			}
			
			ArrayList<HashMap> refAttachments =  (ArrayList<HashMap>)task_handle.get("attachment_references");
			
			Utility.processReferencedAttachments(refAttachments,copy_task.attachments, copy_task.id, false);
			
			if(task_handle.containsKey("mlink")){
				if(task_handle.get("mlink") != null){
					copy_task.mLink = appendMapValue(task_handle, "mlink", newBuilderFromString(""));
				}
			}
			// Milestone fields and the identifier default to empty strings rather than null.
			if (task_handle.get("milestone_name") != null) {
				copy_task.mileStoneName = Utility.decodeUnicode((String)task_handle.get("milestone_name"));
			}else{
				copy_task.mileStoneName = "";
			}
			if (task_handle.get("milestone_id") != null) {
				copy_task.mileStoneID = (String)task_handle.get("milestone_id");
			}else{
				copy_task.mileStoneID = "";
			}
			if (task_handle.get("task_identifier") != null) {
				copy_task.taskIdentifier= (String)task_handle.get("task_identifier");
			}else{
				copy_task.taskIdentifier= "";
			}
			// Reviewers are set before addNewTask, so they are part of what merges into any cached
			// copy.
			addTaskReviewers(task_handle,copy_task);
			addNewTask(copy_task);
		}
		Log.d("TaskCache", "cacheAdvancedTask(): END");
	}

	/**
	 * Bulk path for a list request. The target vector comes from the request type, and when
	 * isViewReload is set it is cleared first. Unlike addTask, tasks are appended with no contains
	 * check and isDelegated is not recomputed. For an unknown request type nothing is cached, not
	 * even in master.
	 */
	public static void cacheAdvancedTasks(ArrayList<AdvancedTask> taskList, int requestType, boolean isViewReload) {
		Log.d("TaskCache", "cacheAdvancedTasks(): BEGIN");
		if(taskList != null)
		{
			int task_count = taskList.size();
			
			Vector<AdvancedTask> listInstance = getListForRequestType(requestType);
			
			if(isViewReload && listInstance != null){
				listInstance.clear();
			}
			
			if(listInstance != null)
			{
				for(int i = 0; i < task_count; i++)
				{
					AdvancedTask tmp_task = taskList.get(i);
					
					master.put(tmp_task.id, tmp_task);
					
					listInstance.add(tmp_task);
				}
			}
		}
		Log.d("TaskCache", "cacheAdvancedTasks(): END");
	}
	
	/**
	 * Request codes 142 and 148 map to the pending list, 141 and 147 to completed, and 152 and 153
	 * to delegated. Any other code returns null.
	 */
	public static Vector<AdvancedTask> getListForRequestType(int type)
	{
		Vector<AdvancedTask> list = null;
		
		switch (type) 
		{
		case 142:
		case 148:
			list = currentTaskList;
			break;
		case 141:
		case 147:
			list = completedTaskList;
			break;
		case 152:
		case 153:
			list = delegatedTaskList;
			break;
		}
		
		return list;
	}
	
	/**
	 * Each map supplies "id" and "priority". Unknown ids are skipped, and an unparsable priority
	 * keeps the old personalPriority value.
	 */
	public static void updateTaskPriority(ArrayList<HashMap> taskList)
	{
		for(int i = 0; i < taskList.size(); i++)
		{
			HashMap<String, String> tMap = (HashMap<String, String>)taskList.get(i);
			AdvancedTask task = master.get(tMap.get("id")); 
			
			if(task != null)
			{
				try {
					task.personalPriority = Integer.parseInt(tMap.get("priority"));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				
				master.put(task.id, task);
				
				logBuilderText(new StringBuilder().append("gotResponse() - response data ").append(tMap).append(" Task Title :: "), task.title, "Taskcache");
			}
		}
	}
	
	/**
	 * Empties the three bucket vectors in place and resets all six request flags; master and the
	 * lookup tables are kept.
	 */
	public static void init()
	{
		initVector(currentTaskList);
		initVector(delegatedTaskList);
		initVector(completedTaskList); 
		isPendingTaskRequestSent = false;
		isCompletedTaskRequestSent = false;
		isDelegatedTaskRequestSent = false;
		isPendingProjectTaskRequestSent = false;
		isDelegatedProjectTaskRequestSent = false;
		isCompletedProjectTaskRequestSent = false;
	}
	
	/**
	 * Replaces keys 7, 8 and 9 with fresh empty vectors, which turns on project mirroring in
	 * addNewTask and removeFromBuckets.
	 */
	public static void initProjectTaskMap() {
		if(projectTempTaskList == null){
			projectTempTaskList = new HashMap<>();
		}
		projectTempTaskList.clear();
		
		projectTempTaskList.put(7, new Vector<AdvancedTask>());
		projectTempTaskList.put(8, new Vector<AdvancedTask>());
		projectTempTaskList.put(9, new Vector<AdvancedTask>());
		
		isPendingProjectTaskRequestSent = false;
		isDelegatedProjectTaskRequestSent = false;
		isCompletedProjectTaskRequestSent = false;
	}

	/**
	 * Empties master, the three bucket vectors and the type and priority tables. The bucket-label
	 * table, the search lists and the project map are left as they are.
	 */
	public static void clear()
	{
		taskTypeList.clear();
		taskPriorityList.clear();
		master.clear();
		currentTaskList.clear();
		delegatedTaskList.clear();
		completedTaskList.clear(); 
		dataParsed = false;
		delegatedDataParsed = -1;
		isPendingTaskRequestSent = false;
		isCompletedTaskRequestSent = false;
		isDelegatedTaskRequestSent = false;
		isCompletedTaskRequestSent = false;
	}
	
	/**
	 * Clears the passed vector in place, so every holder of that reference sees it empty.
	 */
	public static void initVector(Vector<AdvancedTask> taskVector)
	{
		if(taskVector == null)
		{
			taskVector = new Vector<AdvancedTask>();
		} 
		taskVector.clear();
	}
	
	public static void clearTaskBucket(Vector<AdvancedTask> taskVector)
	{
		initVector(taskVector);
	}
	
	/**
	 * Clears the vector for one project key and does nothing for a key that was never created.
	 */
	public static void clearProjectTaskBucket(int taskCode){
		
		if(projectTempTaskList != null && projectTempTaskList.containsKey(taskCode)){
			Vector<AdvancedTask> tempTaskList = projectTempTaskList.get(taskCode);
			tempTaskList.clear();
		}
	}
	
	/**
	 * The comparators are inner classes, so they need an enclosing TaskCache instance; this lazily
	 * creates one.
	 */
	public static TaskCache getInstance()
	{
		if(instance == null)
		{
			instance = new TaskCache();
		}
		return instance;
	}
	
	/**
	 * reverseOrder makes the highest value come first. Example: personal priorities 1, 3 and 2
	 * sort to 3, 2, 1.
	 */
	public static void sortTasksByPriority(Vector<AdvancedTask> taskList, int type) 
	{
		Collections.sort(taskList, Collections.reverseOrder(getInstance().new TaskPriorityComparator(type)));
	}
	
	public static void sortTasksByAction(Vector<AdvancedTask> taskList, int type, boolean projectUserPos) 
	{
		Collections.sort(taskList, Collections.reverseOrder(getInstance().new TaskActionComparator(type, projectUserPos)));
	}
	
	/**
	 * get the first key whose name matches the given value
	 */
	public static String getKeysFromValue(HashMap<String,String[]> myHash,  Object value)
	{
		List<Object> list = new  ArrayList<Object>();
		for(Object key : myHash.keySet())
		{
			if((myHash.get(key) != null) && myHash.get(key).length != 0 && myHash.get(key)[0].equals(value)) 
			{
				list.add(key);
			}
		}
		return list.isEmpty() ? null : (String)list.get(0);
	}
	
	/**
	 * Sort types below 3 compare personalPriority, types 3 to 6 compare the lowercased updatedAt
	 * strings as text, and type 7 or above compares projectPriority. Example: type 8 with project
	 * priorities 2 and 5 gives 5 before 2 under the reverse sort.
	 */
	class TaskPriorityComparator implements Comparator<AdvancedTask> {
		
		int sortType;
		
		@Override
		public int compare(AdvancedTask leftTask, AdvancedTask rightTask) {
		
		    Integer leftValue = 0;
		    Integer rightValue = 0;
		    
		    if(sortType < 7){
		    	if(sortType >= 3){
		    		return leftTask.updatedAt.toLowerCase().compareTo(rightTask.updatedAt.toLowerCase());
		    	}
		    	leftValue = leftTask.personalPriority;
		    	rightValue = rightTask.personalPriority;
		    }else{
		    	leftValue = leftTask.projectPriority;
		    	rightValue = rightTask.projectPriority;
		    }
		    
			return leftValue.compareTo(rightValue);
		}
		
		public TaskPriorityComparator(int type) {
			sortType = type;
		}
	}
	
	/**
	 * Type 2 compares the lowercased date strings as text, not as numbers. Type 1 compares
	 * priorityID as an integer. Any other type compares profilePosition, or projectPosition when
	 * useProjectPosition is set.
	 */
	class TaskActionComparator implements Comparator {
		
		int sortType;
		boolean useProjectPosition;
		
		public int compare(Object o1, Object o2) {
			
		    Integer leftValue = 0;
		    Integer rightValue = 0;
		    
		    int result = 0;
		    
		    AdvancedTask leftTask = (AdvancedTask) o1;
		    AdvancedTask rightTask = (AdvancedTask) o2;
		    
		    if(sortType == 2)
		    {
		    	return leftTask.date.toLowerCase().compareTo(rightTask.date.toLowerCase());
		    }
		    
		    if(sortType == 1){
			    // A missing, empty or "null" priorityID counts as -1, so under the reverse sort
			    // those tasks fall after every real id. A non-numeric id throws.
			    if(leftTask.priorityID != null && !leftTask.priorityID.equals("") && !leftTask.priorityID.equalsIgnoreCase("null"))
			    { 
			    	leftValue = Integer.parseInt(leftTask.priorityID);
			    }
			    else
			    {
			    	leftValue = -1;
			    }
			    if(rightTask.priorityID != null && !rightTask.priorityID.equals("") && !rightTask.priorityID.equalsIgnoreCase("null"))
			    {
			    	rightValue = Integer.parseInt(rightTask.priorityID);
			    }
			    else
			    {
			    	rightValue = -1;
			    }
		    }else{
		    	if(!useProjectPosition){
		    		leftValue = leftTask.profilePosition;
		    		rightValue = rightTask.profilePosition;
		    	}else{
		    		leftValue = leftTask.projectPosition;
		    		rightValue = rightTask.projectPosition;
		    	}
		    }
		    	
			result = leftValue.compareTo(rightValue);
			
			return result;
		}
		
		public TaskActionComparator(int type, boolean isProject) {
			sortType = type;
			useProjectPosition = isProject;
		}
	}
}
