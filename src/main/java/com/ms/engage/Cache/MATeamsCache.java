/*
 * Holds the app's in-memory team state in static fields: an id-to-Project map plus lists split by
 * team type (projects, groups, departments, opportunities) and by view (all, pinned, pinned-all,
 * mine, search). Server data enters through addTeamsToCache or the batch add methods, which pass
 * each item through addTeam or addProject so that one id keeps one shared object in master,
 * reusing the object MAConversationCache already holds when there is one. Getters filter projects
 * or join pinned and non-pinned lists, pin and unpin calls move objects between lists, and remove
 * calls strip ids from lists and master. addProjects writes member teams to ProjectsTable on a
 * background thread under Cache.lock, while addTeamToDB and addTeamsToDB write MATeamsTable on the
 * caller's thread.
 */
package com.ms.engage.Cache;

import app.text.CommonHelpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MATeamsTable;
import com.ms.engage.storage.ProjectsTable;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.model.MConversation;

public class MATeamsCache {
	public static final String TAG = "MATeamsCache";
	/**
	 * Created lazily by getInstance; every field is static, so the static methods use it mainly to
	 * build the inner comparator classes, which need an enclosing instance.
	 */
	protected static MATeamsCache _instance = null;
	public static Project tempProject;
	/**
	 * Maps a team id to the single shared Project object for it; merges update that object in
	 * place, and getProject, getTeam and getProjectByFolderId read from this map.
	 */
	public static Hashtable<String, Project> master = new Hashtable<>();

	/**
	 * Filled by addTeam; addTeamsToDB writes it to MATeamsTable, and clearTeamsCacheServerData
	 * checks it against the server's list.
	 */
	public static MModelVector<Project> teamsList = new MModelVector<>();
	/**
	 * Teams added through addProject; addProjects(context) rebuilds it with member teams only, and
	 * the getMy* and getAll*Teams filters read from it.
	 */
	public static MModelVector<Project> projects = new MModelVector<>();

	/**
	 * Per-type lists selected by the type strings groups, depts, projects and opportunities in
	 * addProject(project, type), clearCacheType and getSizeByType.
	 */
	public static MModelVector<Project> allProjects = new MModelVector<>();
	public static MModelVector<Project> allGroup = new MModelVector<>();
	public static MModelVector<Project> allOpportunity = new MModelVector<>();
	public static MModelVector<Project> allDepartment = new MModelVector<>();

	/**
	 * Pinned teams by type; addProjectToPinned and removeProjectFromPinned move objects between
	 * these and the all and my lists.
	 */
	public static MModelVector<Project> pinnedProjects = new MModelVector<>();
	public static MModelVector<Project> pinnedGroup = new MModelVector<>();
	public static MModelVector<Project> pinnedOpportunity = new MModelVector<>();
	public static MModelVector<Project> pinnedDepartment = new MModelVector<>();


	/**
	 * Placed ahead of the matching all list by the get*WithPinned methods; addProjectToPinned
	 * inserts here only when the list already has entries.
	 */
	public static MModelVector<Project> pinnedProjectsAll = new MModelVector<>();
	public static MModelVector<Project> pinnedGroupAll = new MModelVector<>();
	public static MModelVector<Project> pinnedOpportunityAll = new MModelVector<>();
	public static MModelVector<Project> pinnedDepartmentAll = new MModelVector<>();

	/**
	 * Non-pinned member teams by type, placed after the pinned lists by the getMySorted* methods.
	 */
	public static MModelVector<Project> myProjects = new MModelVector<>();
	public static MModelVector<Project> myGroup = new MModelVector<>();
	public static MModelVector<Project> myOpportunity = new MModelVector<>();
	public static MModelVector<Project> myDepartment = new MModelVector<>();

	/**
	 * In this class searchProjectsList is read only by getProjectFromSearchList, and the other
	 * three lists here are only reset by clearCacheData.
	 */
	public static MModelVector<Project> searchProjectsList = new MModelVector<>();
	public static MModelVector<Project> searchListForShare = new MModelVector<>();
	public static MModelVector<Project> allFilteredProjects = new MModelVector<>();
	public static MModelVector<Project> recentActiveTeam = new MModelVector<>();

	/**
	 * Sorts teamsList in place by case-insensitive name; any exception from the sort, such as one
	 * from a null name, is printed and swallowed.
	 */
	public static void sortTeamsByName(){
		try{
			Collections.sort(MATeamsCache.teamsList, getInstance().new TeamNameComparer());
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Orders a caller's list newest activity first using TimeComparator; the Vector overload below
	 * does the same for the static MModelVector lists.
	 */
	public static void sortTeamsByUpdateAt(ArrayList<Project> list){
		try{
			Collections.sort(list, getInstance().new TimeComparator());
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	public static void sortTeamsByUpdateAt(Vector<Project> list){
		try{
			Collections.sort(list, getInstance().new TimeComparator());
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Applies the name order of sortTeamsByName to a caller's list; addProjectsToSearchList uses
	 * it for search results.
	 */
	public static void sortSearchTeamsByName(Vector<Project> list){
		try{
			Collections.sort(list, getInstance().new TeamNameComparer());
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Ascending order by lowercased name, so "beta" comes before "Gamma" because the comparison
	 * sees "beta" and "gamma".
	 */
	public class TeamNameComparer implements Comparator<Project> {
		@Override
		public int compare(Project o1, Project o2) {
			String teamNameA = o1.name;
			String teamNameB = o2.name;
			return teamNameA.toLowerCase().compareTo(teamNameB.toLowerCase());
		}
	}

	/**
	 * Puts unpinned teams before pinned ones and returns 0 for two teams with the same pin state,
	 * so a stable sort keeps their earlier order; addProjectsToSearchList reverses the result to
	 * bring pinned teams to the front.
	 */
	public class TeamPinnedComparer implements Comparator<Project> {
		@Override
		public int compare(Project o1, Project o2) {
			boolean isAPinned = o1.isPinned;
			boolean isBPinned = o2.isPinned;

			if (isBPinned != isAPinned) {
				return isBPinned ? -1 : 1;
			}
			return 0;
		}
	}

	/**
	 * Compares the string forms of getTimeOfLastActivity in reverse, so the larger text sorts
	 * first: with equal-length values "200" comes before "150".
	 */
	public class TimeComparator implements Comparator<Project> {

		@Override
		public int compare(Project o1, Project o2) {
			String dateA = "" + o1.getTimeOfLastActivity();
			String dateB = "" + o2.getTimeOfLastActivity();

			return dateB.toLowerCase().compareTo(dateA.toLowerCase());
		}
	}

	/**
	 * Adds the entries of inputProjectsList whose toString contains strSearch, ignoring case, to
	 * outputProjectsList, and strSearch must not be null. With isPostCC set, only entries whose
	 * canPost is 2 are kept, whether or not projects already holds them. Elements already in
	 * outputProjectsList stay there, and the whole list is re-sorted at the end.
	 */
	public static void addProjectsToSearchList(ArrayList<Project> inputProjectsList, Vector outputProjectsList, boolean isPostCC, String strSearch) {

		for (int index = 0; index < inputProjectsList.size(); index++) {
			Project inputProject = inputProjectsList.get(index);
			String strProjectId = inputProject.id;
			// Refreshes the master copy from the incoming data, but the result added below comes
			// from projects or from the input, not from master.
			Project projectWithMember = master.get(strProjectId);
			if (projectWithMember != null) {
				projectWithMember.merge(inputProject);
			}
			int canPost = inputProject.canPost;
			if (canPost == 0) {
				canPost = 0;
			}
			// Prefers the entry already held in projects so the output shares that object; ids
			// that projects does not hold fall back to the incoming object.
			Project project = projects.getElement(strProjectId);
			if (project == null) {
				if (isPostCC) {
					if (canPost != 2)
						project = null;
					else
						project = inputProject;
				} else
					project = inputProjectsList.get(index);
			} else {
				if (isPostCC) {
					if (canPost != 2)
						project = null;
				}
			}
			if (project != null) {
			    // Copies the input's idea flag onto the chosen object, which matters when that
			    // object is the cached entry from projects.
			    project.isIdeaEnabled = inputProject.isIdeaEnabled;
				// Pattern.quote makes regex characters in the search text literal, so this works
				// as a substring test: "ar" matches "Marketing" once both are lowercased.
				if (project.toString().toLowerCase().matches("(.*)" + Pattern.quote(strSearch.toLowerCase()) + "(.*)")) {
					outputProjectsList.add(project);
				}
			}
		}
		
		// When Utility.isServerVersion13_1 holds, pinned teams move to the front: the sort puts
		// unpinned first and the reverse flips it, e.g. [A unpinned, B pinned, C unpinned] sorts
		// to A, C, B and reverses to B, C, A, which also reverses the order inside each group.
		// Otherwise the list gets a plain name sort.
		if(Utility.isServerVersion13_1((Context) BaseActivity.getBaseInstance().get())) {
			try
			{
				Collections.sort(outputProjectsList, getInstance().new TeamPinnedComparer());
				Collections.reverse(outputProjectsList);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		} else {
			sortSearchTeamsByName(outputProjectsList);
		}


	}

	/*
	 * Will add projects in the default list and in the cache
	 */
	public static void addTeam(Project project) {
		// Keeps one object per id. An id already in master has the new data merged into the
		// existing object, whose name and image are then overwritten and whose isGroup flag is
		// set. A new id reuses and merges the object MAConversationCache holds for it, so chat and
		// team views share it. In both cases teamsList gains the object only if it is not already
		// present.
		if (master.containsKey(project.id)) {
			master.get(project.id).merge(project);
			Project item = master.get(project.id);
			item.name = project.name;
			item.profileImageUrl = project.profileImageUrl;
			item.isGroup = true;
			if(!teamsList.contains(item))
				teamsList.add(item);
		} else {
			if (MAConversationCache.getInstance().master.containsKey(project.id)) {
				MAConversationCache.getInstance().master.get(project.id).merge(project);
				project = (Project) MAConversationCache.getInstance().master.get(project.id);
			}
			if(!teamsList.contains(project))
				teamsList.add(project);
			master.put(project.id, project);
		}
	}

	/*
	 * Will add the team to the master cache only
	 */
	public static void addTeamToMaster(Project project) {
		// Replaces any existing entry for the id without merging and leaves every list untouched.
		Log.d(TAG, "addTeamToMaster() :: BEGIN ");
		master.put(project.id, project);
		Log.d(TAG, "addTeamToMaster() :: END ");
	}
	/*
	 * Will return the shared instance
	 */
	public static MATeamsCache getInstance() {
		// Creates the instance on the first call, with no locking; it holds no state of its own.
		if (_instance == null) {
				_instance = new MATeamsCache();
		}
		return _instance;
	}

	/*
	 * Will add projects in the default list and in the cache
	 */
	public static void addProject(Project project) {
		// Works like addTeam but targets projects. An id already in master gets the new data
		// merged, its name overwritten and isGroup set, and the master object joins projects if it
		// is absent. For a new id, the conversation-cache object is reused only when it is a
		// Project; for a SingleUserConversation the conversation is merged but the incoming object
		// is the one stored.
		if (master.containsKey(project.id)) {
			Project projectWithMember = master.get(project.id);
			projectWithMember.merge(project);
			projectWithMember.name = project.name;
			projectWithMember.isGroup = true;
			if (!projects.contains(projectWithMember))
				projects.add(projectWithMember);
		} else {
			if (MAConversationCache.master.containsKey(project.id)) {
				MAConversationCache.master.get(project.id).merge(project);
				if(MAConversationCache.master.get(project.id) instanceof SingleUserConversation){
				    SingleUserConversation _singleUserConversation = (SingleUserConversation)MAConversationCache.master.get(project.id);
					Log.d(TAG, "addProject() singleUser Conversation id: "+ _singleUserConversation.id +", conversation name: "+ _singleUserConversation.name);
				}else{
					MConversation _conversation = MAConversationCache.master.get(project.id);
					if(_conversation instanceof Project){
						project = (Project)_conversation;
					}
					Log.d(TAG, "addProject() Project Conversation id: "+ project.id +", conversation name: "+ project.name);
				}
			}
			// Appended without a contains check, because this branch runs only for ids that are
			// not yet in master.
			projects.add(project);
			master.put(project.id, project);
		}
	}

	/*
	 * Will remove project from cache
	 */
	public static void removeProject(String remove) {
		// Removes the id from teamsList, projects and the department, group and project my and
		// pinned lists. The master entry is kept with isMyGroup cleared, so later lookups still
		// find the team as a non-member. The all and pinned-all lists are not changed. The id must
		// already be in master, because the looked-up object is used without a null check.
		if (projects != null) {

			/**
			 * update member property
			 * */
			Project project = master.get(remove);
			project.isMyGroup = false;
			MATeamsCache.teamsList.remove(remove);
			projects.remove(remove);
			myDepartment.remove(remove);
			myGroup.remove(remove);
			myProjects.remove(remove);
			pinnedGroup.remove(remove);
			pinnedDepartment.remove(remove);
			pinnedProjects.remove(remove);
		}
	}
	/*
	 * Will remove project from cache
	 */
	public static void removeProjectFromMaster(String remove) {

			// Removes only the master entry; any list that holds the object keeps it.
			master.remove(remove);

	}

	/*
	 * Will remove project frome list cache
	 */
	public static void removeProjectFromList(String removeProjectId){

		// Removes the id from teamsList, projects and the per-type lists, but leaves master as it
		// is; a null id does nothing.
		if(removeProjectId != null) {
			MATeamsCache.teamsList.remove(removeProjectId);
			MATeamsCache.projects.remove(removeProjectId);
			removeFromAllTeamLists(removeProjectId);
		}
	}

	/*
	 * remove project from all team local list
	 */
	private static void removeFromAllTeamLists(String removeProjectId){
		// Covers departments, groups and projects across the all, pinned, pinned-all and my lists;
		// the opportunity lists are not touched.
		MATeamsCache.myDepartment.remove(removeProjectId);
		MATeamsCache.myGroup.remove(removeProjectId);
		MATeamsCache.myProjects.remove(removeProjectId);
		MATeamsCache.pinnedGroup.remove(removeProjectId);
		MATeamsCache.pinnedDepartment.remove(removeProjectId);
		MATeamsCache.pinnedProjects.remove(removeProjectId);
		MATeamsCache.allDepartment.remove(removeProjectId);
		MATeamsCache.allProjects.remove(removeProjectId);
		allGroup.remove(removeProjectId);
		MATeamsCache.pinnedGroupAll.remove(removeProjectId);
		MATeamsCache.pinnedProjectsAll.remove(removeProjectId);
		MATeamsCache.pinnedDepartmentAll.remove(removeProjectId);
	}

	/**
	 * Removes the id from the lists of one type and from master: 1 is projects, 2 is groups and 3
	 * is departments, and any other value clears the id from every department, group and project
	 * list through removeFromAllTeamLists. No branch touches the opportunity lists. A null id does
	 * nothing.
	 */
	public static void removeProjectFromAllList(String removeProjectId, int projectType) {

		if (removeProjectId != null) {
			if (projectType == 2) {
				allGroup.remove(removeProjectId);
				pinnedGroup.remove(removeProjectId);
				myGroup.remove(removeProjectId);
				pinnedGroupAll.remove(removeProjectId);
			} else if (projectType == 1) {
				allProjects.remove(removeProjectId);
				pinnedProjects.remove(removeProjectId);
				myProjects.remove(removeProjectId);
				pinnedProjectsAll.remove(removeProjectId);
			} else if (projectType == 3) {
				allDepartment.remove(removeProjectId);
				pinnedDepartment.remove(removeProjectId);
				myDepartment.remove(removeProjectId);
				pinnedDepartmentAll.remove(removeProjectId);
			} else {
				allProjects.remove(removeProjectId);
				pinnedProjects.remove(removeProjectId);
				allGroup.remove(removeProjectId);
				pinnedGroup.remove(removeProjectId);
				allDepartment.remove(removeProjectId);
				pinnedDepartment.remove(removeProjectId);
				removeFromAllTeamLists(removeProjectId);
			}
			master.remove(removeProjectId);
		}
	}

	/**
	 * Matches by id rather than by object equality, so a different Project instance with the same
	 * id still removes the entry; only the first match is removed.
	 */
	private static void removeProjectById(Project removeProject, MModelVector<Project> localList){
		for (int i=0;i<localList.size();i++){
			if(localList.get(i).id.equals(removeProject.id)){
				localList.remove(i);
				break;
			}
		}
	}

	/**
	 * Updates master like addProject(Project) but never touches projects. It then appends the team
	 * to the all list for type ("groups", "depts", "projects" or "opportunities", case ignored) if
	 * the team is not already there. A null, empty or unknown type stops after the master update.
	 */
	public static void addProject(Project project, String type) {
		if (master.containsKey(project.id)) {
			Project projectWithMember = master.get(project.id);
			projectWithMember.merge(project);
			projectWithMember.name = project.name;
			projectWithMember.isGroup = true;
		} else {
			if (MAConversationCache.getInstance().master.containsKey(project.id)) {
				MAConversationCache.getInstance().master.get(project.id).merge(project);
				if (MAConversationCache.getInstance().master.get(project.id) instanceof SingleUserConversation) {
					SingleUserConversation _singleUserConversation = (SingleUserConversation) MAConversationCache.getInstance().master.get(project.id);
					Log.d(TAG, "addProject() singleUser Conversation id: " + _singleUserConversation.id + ", conversation name: " + _singleUserConversation.name);
				} else {
					project = (Project) MAConversationCache.getInstance().master.get(project.id);
					Log.d(TAG, "addProject() Project Conversation id: " + project.id + ", conversation name: " + project.name);
				}
			}
			master.put(project.id, project);
		}

		if (type == null || type.isEmpty())
			return;

		// The list receives whatever project now refers to: the incoming object when master
		// already had the id, or the conversation-cache Project when one was reused.
		if (type.equalsIgnoreCase("groups")) {
			if (!allGroup.contains(project))
				allGroup.add(project);
		} else if (type.equalsIgnoreCase("depts")) {
			if (!allDepartment.contains(project))
				allDepartment.add(project);
		} else if (type.equalsIgnoreCase("projects")) {
			if (!allProjects.contains(project))
				allProjects.add(project);
		} else if (type.equalsIgnoreCase("opportunities")) {
			if (!allOpportunity.contains(project))
				allOpportunity.add(project);
		}
	}

	/**
	 * Deletes the local conversation of each teamsList entry whose id is missing from the server
	 * list, and an empty server list deletes all of them. Each team is compared with every map's
	 * id value as a string, so 50 teams against 40 entries can take 2000 comparisons.
	 */
	public static void clearTeamsCacheServerData(ArrayList projectList){
		int optimizedLength = projectList.size();

		if(optimizedLength == 0){
			for(int i=0; i<teamsList.size(); i++)
			{
				MConversation chat = (MConversation) teamsList.get(i);
				Utility.deleteConv(PushService.getPushService().getApplicationContext(), chat.id);
			}
		}else{
			for (int i=0; i<teamsList.size(); i++){
				boolean isTeamExist = false;
				MConversation chat = (MConversation) teamsList.get(i);
				for (int j=0; j<optimizedLength; j++){
					String c_id = "";
					c_id = CommonHelpers.appendValue((HashMap<String, Object>)projectList.get(j), "id", CommonHelpers.newBuilder(c_id));
					if(chat.id.equals(c_id))
					{
						isTeamExist = true;
						break;
					}
				}
				if(isTeamExist == false && chat != null)
				{
					Utility.deleteConv(PushService.getPushService().getApplicationContext(), chat.id);
				}
			}
		}
	}

	/**
	 * Rebuilds team entries from server maps. It first purges local conversations for teams the
	 * server no longer lists, then parses each map into a new Project and hands it to addTeam,
	 * which merges it into any object master already holds. Entries without a usable id are
	 * skipped.
	 */
	public static void addTeamsToCache(ArrayList projectList){

		String c_id = "",conversationName = "", photo = "",creatorId="",conversationSubType="",isMute="",muteEndTime="";
		boolean hasdefaultphoto = true;
		boolean isDefaultTeam = false;
		boolean canInviteMembers = false;

		clearTeamsCacheServerData(projectList);

		for (int j = 0;j<projectList.size();j++) {

			// Reset for each entry so values from one map cannot carry into the next; the other
			// fields are assigned on every path.
			c_id = "";
			photo = "";
			conversationName = "";
			creatorId = "";
			isDefaultTeam = false;
			canInviteMembers = false;

			// When the map has no id, the cast value is null; the check further down skips an id
			// that comes out empty or as the text null.
			c_id = CommonHelpers.newBuilder(c_id).append((Integer) ((HashMap<String, Object>) projectList.get(j)).get("id")).toString();
			photo = CommonHelpers.appendValue((HashMap<String, Object>) projectList.get(j), "photo", CommonHelpers.newBuilder(photo));
			conversationName = CommonHelpers.appendEntry((HashMap<String, Object>) projectList.get(j), "name", CommonHelpers.newBuilder(conversationName));
			creatorId = CommonHelpers.appendValue((HashMap<String, Object>) projectList.get(j), "creator_id", CommonHelpers.newBuilder(""));
			hasdefaultphoto = CommonHelpers.appendValueEquals((HashMap<String, Object>) projectList.get(j), "has_default_photo", CommonHelpers.newBuilder(""), "true");
			conversationSubType = CommonHelpers.appendValue((HashMap<String, Object>) projectList.get(j), "conv_sub_type", CommonHelpers.newBuilder(""));
			isMute = CommonHelpers.appendValue((HashMap<String, Object>) projectList.get(j), "is_muted", CommonHelpers.newBuilder(""));
			if (((HashMap<String, Object>) projectList.get(j)).containsKey("mute_end_time")) {
				muteEndTime = CommonHelpers.appendValue((HashMap<String, Object>) projectList.get(j), "mute_end_time", CommonHelpers.newBuilder(""));
			} else {
				muteEndTime = "0";
			}
			// A ten-character value gets three zeros appended, so 1234567890 becomes
			// 1234567890000; the default "0" and values of any other length are kept as they are.
			if (muteEndTime.trim().length() != 0 && muteEndTime.trim().length() == 10) {
				muteEndTime = CommonHelpers.concat(muteEndTime, "000");
			}

			if (((HashMap<String, Object>) projectList.get(j)).containsKey("is_default")) {
				isDefaultTeam = CommonHelpers.appendValue((HashMap<String, Object>) projectList.get(j), "is_default", CommonHelpers.newBuilder("")).equalsIgnoreCase("true");
			}

			if (((HashMap<String, Object>) projectList.get(j)).containsKey("allow_members_to_invite")) {
				canInviteMembers = CommonHelpers.appendValue((HashMap<String, Object>) projectList.get(j), "allow_members_to_invite", CommonHelpers.newBuilder("")).equalsIgnoreCase("true");
			}

			if(c_id.length()==0||c_id.equalsIgnoreCase("null"))
				continue;

            Project project = new Project(c_id, conversationName);
            project.isGroup = true;
			project.profileImageUrl = Utility.convertToHDImage(photo);
			project.creatorID = creatorId;
			project.hasDefaultPhoto = hasdefaultphoto;
			project.convSubType = conversationSubType;
			// Every entry draws a new color, but teams already in master get their earlier color
			// back below.
			project.bgColor = UiUtility.getNextColor();
			project.isMute = isMute.equalsIgnoreCase("true");
            project.muteEndTime = muteEndTime;

			// A non-empty photo URL replaces the has_default_photo flag with the result of
			// Utility.isDefaultPhoto.
			if(photo!=null && photo.length()>0) {
                project.hasDefaultPhoto = Utility.isDefaultPhoto(photo);
            }

			project.isDefaultTeam = isDefaultTeam;
			project.canInviteMembers = canInviteMembers;
			// Who may write in the team's chat (any_user, only_admin, only_admin_group_creator); the share screens read it.
			project.imPermission = CommonHelpers.appendValue((HashMap<String, Object>) projectList.get(j), "im_permission", CommonHelpers.newBuilder(""));
			// Copies client-side state that the server map does not carry (unread flag, color,
			// member count) from the existing entry, so these values survive this rebuild.
			if(master.containsKey(c_id)) {
                project.isUnread = master.get(c_id).isUnread;
                project.bgColor = master.get(c_id).bgColor;
                project.memberTotalCount = master.get(c_id).memberTotalCount;
            }
			addTeam(project);
		}
	}


	/*
	 * Will return a project from cache
	 */
	public static Project getProject(String id) {
		// Looks up master directly; a null id returns null rather than reaching Hashtable.get,
		// which rejects null keys.
		if(id!=null) {
            Project project = master.get(id);
            return project;
        } else{
            return null;
        }
	}

    /**
     * Same lookup as getProject(String).
     */
    public static Project getTeam(String id){
	    if(id!=null)
            return master.get(id);
	    else
	        return null;
    }

	/*
	 * Will return the cached project whose documents folder is folderId
	 */
	public static Project getProjectByFolderId(String folderId) {
		// Scans master linearly; if several projects share a folder id, which one is returned
		// depends on the Hashtable's iteration order.
		if (folderId == null)
			return null;
		for (Project project : master.values()) {
			if (folderId.equals(project.folderID))
				return project;
		}
		return null;
	}

	/*
	 * Will return a project from cache
	 */
	public static Project getProjectFromSearchList(String id) {
		// Returns null when the search list is empty, without calling getElement.
		Project _project = null;
		if(searchProjectsList != null && searchProjectsList.size() > 0){
			_project = searchProjectsList.getElement(id);
		}
		return _project;
	}

	/*
	 * Will return a project from list
	 */
	public static Project getProject(Vector<Project> projects, String id) {
		// Compares ids with equals and returns the first match, or null if none matches.
		for (int index = 0; index < projects.size(); index++) {
			if (projects.get(index).id.equals(id))
				return projects.get(index);
		}
		return null;
	}

    /**
     * Resets all cached state. master, teamsList, projects, the all, pinned-all and my lists,
     * recentActiveTeam and both search lists get new objects, so references taken earlier keep
     * their old contents. The four pinned lists and allFilteredProjects are cleared in place, so
     * earlier references to them see them empty.
     */
    public static void clearCacheData(){
        getInstance().master = new Hashtable<String, Project>();
        getInstance().teamsList = new MModelVector<>();
        getInstance().projects = new MModelVector<>();
        getInstance().allProjects = new MModelVector<>();
        getInstance().allGroup = new MModelVector<>();
        getInstance().allOpportunity = new MModelVector<>();
        getInstance().allDepartment = new MModelVector<>();
        getInstance().searchListForShare = new MModelVector<>();

        pinnedOpportunity.clear();
        pinnedDepartment.clear();
        pinnedProjects.clear();
        pinnedGroup.clear();
        recentActiveTeam = new MModelVector<>();
        allFilteredProjects.clear();

        pinnedProjectsAll = new MModelVector<>();
        pinnedGroupAll = new MModelVector<>();
        pinnedOpportunityAll = new MModelVector<>();
        pinnedDepartmentAll = new MModelVector<>();

        myProjects = new MModelVector<>();
        myGroup = new MModelVector<>();
        myOpportunity = new MModelVector<>();
        myDepartment = new MModelVector<>();

        searchProjectsList = new MModelVector<>();
    }

	/**
	 * Returns a new Vector of member, non-archived teams of teamType 1 from projects. The next
	 * three methods differ only in their filter: groups need type 2 and no opportunity flag,
	 * opportunities need only isOpportunity, and departments need type 3.
	 */
	public static Vector<Project> getMyProjects() {
		Vector<Project> projects = new Vector<Project>();
		for (int index = 0; index < MATeamsCache.projects.size(); index++) {
			Project project = MATeamsCache.projects.get(index);
			if (project.teamType == 1 && !project.isArchived && project.isMyGroup)
				projects.add(project);
		}
		return projects;
	}

	public static Vector<Project> getMyGroups() {
		Vector<Project> groups = new Vector<Project>();
		for (int index = 0; index < MATeamsCache.projects.size(); index++) {
			Project project = MATeamsCache.projects.get(index);
			if (project.teamType == 2 && !project.isOpportunity && !project.isArchived && project.isMyGroup) {
				groups.add(project);
			}
		}
		return groups;
	}

	public static Vector<Project> getMyOpportunities() {
		Vector<Project> opportunities = new Vector<Project>();
		for (int index = 0; index < projects.size(); index++) {
			Project project = MATeamsCache.projects.get(index);
			if (project.isOpportunity && !project.isArchived && project.isMyGroup) {
				opportunities.add(project);
			}
		}
		return opportunities;
	}

	public static Vector<Project> getMyDepartments() {
		Vector<Project> departments = new Vector<Project>();
		for (int index = 0; index < MATeamsCache.projects.size(); index++) {
			Project project = MATeamsCache.projects.get(index);
			if (project.teamType == 3 && !project.isArchived && project.isMyGroup) {
				departments.add(project);
			}
		}
		return departments;
	}

	/**
	 * Sorts the shared pinned list in place by name and returns that same list, so the caller and
	 * any later reader see the new order; the three methods below do the same for their types.
	 */
	public static Vector<Project> getPinnedProjects() {
		Collections.sort(pinnedProjects, getInstance().new TeamNameComparer());
		return pinnedProjects;
	}

	public static Vector<Project> getPinnedOpportunities() {
		Collections.sort(pinnedOpportunity, getInstance().new TeamNameComparer());
		return pinnedOpportunity;
	}

	public static Vector<Project> getPinnedDepartments() {
		Collections.sort(pinnedDepartment, getInstance().new TeamNameComparer());
		return pinnedDepartment;
	}

	public static Vector<Project> getPinnedGroups() {
		Collections.sort(pinnedGroup, getInstance().new TeamNameComparer());
		return pinnedGroup;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public static Vector<Project> getAllDepartments() {
		return allDepartment;
	}

	/**
	 * Sorts both source lists in place, newest first, then returns a new list with pinned-all
	 * entries ahead of all entries; no de-duplication is done, so a team held in both lists
	 * appears twice.
	 */
	public static Vector<Project> getAllDeptWithPinned() {
		Vector<Project> _allDepartments = new MModelVector<>();
		sortTeamsByUpdateAt(pinnedDepartmentAll);
		sortTeamsByUpdateAt(allDepartment);
		_allDepartments.addAll(0, pinnedDepartmentAll);
		_allDepartments.addAll(allDepartment);
		return _allDepartments;
	}

	/**
	 * Same pattern as getAllDeptWithPinned, applied to the pinned and my department lists.
	 */
	public static Vector<Project> getMySortedDepartment() {
		Vector<Project> _myDepartments = new MModelVector<>();
		sortTeamsByUpdateAt(pinnedDepartment);
		sortTeamsByUpdateAt(myDepartment);
		_myDepartments.addAll(0, pinnedDepartment);
		_myDepartments.addAll(myDepartment);
		return _myDepartments;
	}

	public static Vector<Project> getAllProjects() {
		return allProjects;
	}

	/**
	 * Same pattern as getAllDeptWithPinned, applied to the pinned-all and all project lists.
	 */
	public static Vector<Project> getAllProjectsWithPinned() {
			Vector<Project> _AllProjects = new MModelVector<>();
			sortTeamsByUpdateAt(pinnedProjectsAll);
			sortTeamsByUpdateAt(allProjects);
			_AllProjects.addAll(0, pinnedProjectsAll);
			_AllProjects.addAll(allProjects);
			return _AllProjects;
	}

	/**
	 * Same pattern, applied to the pinned and my project lists.
	 */
	public static Vector<Project> getMySortedProject() {
		Vector<Project> _myProjects = new MModelVector<>();
		sortTeamsByUpdateAt(pinnedProjects);
		sortTeamsByUpdateAt(myProjects);
		_myProjects.addAll(0, pinnedProjects);
		_myProjects.addAll(myProjects);
		return _myProjects;
	}

	public static Vector<Project> getAllGroups() {
		return allGroup;
	}

	/**
	 * Same pattern, applied to the pinned-all and all group lists.
	 */
	public static Vector<Project> getAllGroupsWithPinned() {
		Vector<Project> _AllGroups = new MModelVector<>();
		sortTeamsByUpdateAt(pinnedGroupAll);
		sortTeamsByUpdateAt(allGroup);
		_AllGroups.addAll(0, pinnedGroupAll);
		_AllGroups.addAll(allGroup);
		return _AllGroups;
	}

	/**
	 * Same pattern, applied to the pinned and my group lists.
	 */
	public static Vector<Project> getMySortedGroup() {
		Vector<Project> _myGroups = new MModelVector<>();
		sortTeamsByUpdateAt(pinnedGroup);
		sortTeamsByUpdateAt(myGroup);
		_myGroups.addAll(0, pinnedGroup);
		_myGroups.addAll(myGroup);
		return _myGroups;
	}

	public static Vector<Project> getAllOpportunities() {
		return allOpportunity;
	}

	/**
	 * Gathers the four member lists, then drops teamType 4, archived and opportunity teams. Every
	 * entry from getMyOpportunities has isOpportunity set, so none of them survive, and an
	 * opportunity of type 1 or 3 is dropped here as well.
	 */
	public static Vector<Project> getMyTeams(){
		Vector<Project> allTeams = new Vector<>();
		allTeams.addAll(getMyDepartments());
		allTeams.addAll(getMyGroups());
		allTeams.addAll(getMyOpportunities());
		allTeams.addAll(getMyProjects());

		Vector<Project> _groups = new Vector<Project>();
		for(int i=0; i<allTeams.size(); i++)
		{
			Project _project=allTeams.get(i);
			if(_project.teamType != 4 && !_project.isArchived && !_project.isOpportunity){
				_groups.add(_project);
			}
		}
		return _groups;
	}
	
	/**
	 * Keeps non-archived, non-opportunity teams from projects other than teamType 4, whether or
	 * not the user is a member.
	 */
	public static Vector<Project> getAllTeams(){
		Vector<Project> projects = new Vector<Project>();
		for(int index = 0; index < MATeamsCache.projects.size(); index++){
			Project _project = MATeamsCache.projects.get(index);
			if(_project.teamType != 4 && !_project.isArchived && !_project.isOpportunity){
				projects.add(_project);
			}
		}
		return projects;
	}

	/**
	 * Filters the caller's list rather than projects and, unlike the other filters, keeps
	 * opportunities.
	 */
	public static MModelVector<Project> getAllChatProjects(MModelVector<Project> teams){
		MModelVector<Project> chatProjects = new MModelVector<>();
		for(int index = 0; index < teams.size(); index++){
			Project _project = teams.get(index);
			if(_project.teamType != 4 && _project.isChatEnabled && !_project.isArchived){
				chatProjects.add(_project);
			}
		}
		return chatProjects;
	}
	
	/**
	 * Only teamType 1 teams with tasks enabled qualify.
	 */
	public static Vector<Project> getAllTaskProjects(){
		Vector<Project> projects = new Vector<Project>();
		for(int index = 0; index < MATeamsCache.projects.size(); index++){
			Project _project = MATeamsCache.projects.get(index);
			if(_project.teamType == 1 && _project.isTaskEnabled && !_project.isArchived){
				projects.add(_project);
			}
		}
		return projects;
	}

	/**
	 * Checks only the calendar and archive flags, with no type or opportunity filter.
	 */
	public static Vector<Project> getAllCalendarTeams(){
		Vector<Project> projects = new Vector<Project>();
		for(int index = 0; index < MATeamsCache.projects.size(); index++){
			Project _project = MATeamsCache.projects.get(index);
			if(_project.isCalendarEnabled && !_project.isArchived){
				projects.add(_project);
			}
		}
		return projects;
	}
	
	public static Vector<Project> getAllPostTeams(){
		Vector<Project> projects = new Vector<Project>();
		for(int index = 0; index < MATeamsCache.projects.size(); index++){
			Project _project = MATeamsCache.projects.get(index);
			if(_project.teamType != 4 && !_project.isArchived && !_project.isOpportunity && _project.isPostEnabled){
				projects.add(_project);
			}
		}
		return projects;
	}
	
	/**
	 * Applies the post-team filter of getAllPostTeams and also requires mentions to be enabled and
	 * the team not to be secret.
	 */
	public static Vector<Project> getAllPostCCTeams(){

		Vector<Project> projects = new Vector<Project>();
		for(int index = 0; index < MATeamsCache.projects.size(); index++){
			Project _project = MATeamsCache.projects.get(index);
			if(_project.teamType != 4 && !_project.isArchived && !_project.isOpportunity && _project.isPostEnabled && _project.isMentionEnabled && !_project.isSecret){
				projects.add(_project);
			}
		}
		return projects;
	}

	public static Vector<Project> getAllMentionProjects() {
		Vector<Project> projects = new Vector<Project>();
		for (int index = 0; index < MATeamsCache.projects.size(); index++) {
			Project project = MATeamsCache.projects.get(index);
			// A private team qualifies only for members, while a public one qualifies either way.
			if (project.isMentionEnabled && !project.isArchived && !project.isSecret && (project.isMyGroup || !project.isPrivate)) {
				projects.add(project);
			}
		}
		return projects;
	}
	
	public static Vector<Project> getAllIdeaProjects() {
		Vector<Project> projects = new Vector<Project>();
		for (int index = 0; index < MATeamsCache.projects.size(); index++) {
			Project project = MATeamsCache.projects.get(index);
			if (project.isIdeaEnabled && !project.isArchived) {
				projects.add(project);
			}
		}
		return projects;
	}
	
	public static Vector<Project> getAllWikiTeams(){
		Vector<Project> projects = new Vector<Project>();
		for(int index = 0; index < MATeamsCache.projects.size(); index++){
			Project _project = MATeamsCache.projects.get(index);
			if(_project.teamType != 4 && !_project.isArchived && !_project.isOpportunity && _project.isWikiEnabled){
				projects.add(_project);
			}
		}
		return projects;
	}

	/*
	 * Will add or update list of projects
	 */
	public void addProjects(ArrayList<Project> projects, final Context context) {
		// Rebuilds projects from the member teams of the input; non-members are skipped, and their
		// master entries are left as they are. The list is then written to ProjectsTable on a
		// background thread. Sorting the input only sets the order in which addProject is called;
		// the sort after the loop sets the final order.
		Collections.sort(projects, getInstance().new TeamNameComparer());
		MATeamsCache.projects.clear();

		for (int index = 0, size = projects.size(); index < size; index++) {
			Project project = projects.get(index);
			if(!project.isMyGroup) {
				continue;
			}
			addProject(project);
		}
		Collections.sort(MATeamsCache.projects,getInstance().new TeamNameComparer());
		final ArrayList<Project> projectsSnapshot = new ArrayList<>(MATeamsCache.projects);
		new Thread() {
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				// Cache.lock serializes this rewrite with other code that takes the same lock; the
				// table is emptied before the inserts, so an exception partway through leaves only
				// the rows written so far.
				synchronized (Cache.lock) {
					SQLiteDatabase db = null;
					try {
						DBManager dbManager = new DBManager(context);
						db = dbManager.getWritableDatabase();
						ProjectsTable.deleteProjects(db);
						// The background thread writes a copy of the shared list taken before it
						// started, so changes on other threads do not affect the rows written.
						int size = projectsSnapshot.size();
	                    for(int i=0; i<size; i++)
	                    {
							ProjectsTable.addRecord(db, projectsSnapshot.get(i));
	                    }
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						if (db != null)
							db.close();
					}
				}
			}
		}.start();
	}

	/*
	 * Will add or update list of projects
	 */
	public void addProjects(ArrayList<Project> projects, Context context, String pinnedType) {
		// Passes each project through addProject(project, pinnedType), which updates master and
		// that type's all list and leaves projects alone.
		Collections.sort(projects, getInstance().new TeamNameComparer());

		for (int index = 0, size = projects.size(); index < size; index++) {
			Project project = projects.get(index);
			addProject(project, pinnedType);
		}

	}

	/*
	 * Will add or update list of projects
	 */
	public void addProjectNew(Project project) {
		// Adds the team through addProject, then appends it to one pinned or my list chosen by
		// type: teamType 2 without the opportunity flag goes to groups, 1 to projects, 3 to
		// departments, and any other opportunity to opportunities. Archived teams and non-members
		// are added to none of these lists. Because the type is checked first, an opportunity of
		// type 1 lands in the project lists. There is no contains check, so repeated calls list a
		// team twice.
		addProject(project);

		if(project.teamType==2 && !project.isOpportunity && !project.isArchived) 
		{
			if(project.isPinned){
				if(!project.isMyGroup){
					return;
				}else{
					pinnedGroup.add(project);
				}
			}else{
				if(!project.isMyGroup){
					return;
				}else{
					myGroup.add(project);
				}
			}

		}
		else if(project.teamType==1 && !project.isArchived)
		{
			if(project.isPinned){
				if(!project.isMyGroup){
					return;
				}else{
					pinnedProjects.add(project);
				}
			}else{
				if(!project.isMyGroup){
					return;
				}else{
					myProjects.add(project);
				}
			}

		}
		else if(project.teamType== 3 && !project.isArchived)
		{
			if(project.isPinned){
				if(!project.isMyGroup){
					return;
				}else{
					pinnedDepartment.add(project);
				}
			}else{
				if(!project.isMyGroup){
					return;
				}else{
					myDepartment.add(project);
				}
			}

		}
		else if(project.isOpportunity && !project.isArchived)
		{
			if(project.isPinned){
				if(!project.isMyGroup){
					return;
				}else{
					pinnedOpportunity.add(project);
				}
			}else{
				if(!project.isMyGroup){
					return;
				}else{
					myOpportunity.add(project);
				}
			}

		}

	}


	/**
	 * Like the batch methods below, passes each project through addProject (master and projects),
	 * then puts the incoming objects into the target list. clearPinned true replaces the list's
	 * contents, and false appends after the existing entries. The list holds the incoming objects
	 * even where addProject merged them into a different master object.
	 */
	public void addProjectAllPinnedList(ArrayList<Project> projects, boolean clearPinned) {


		for (int index = 0, size = projects.size(); index < size; index++) {
			Project project = projects.get(index);
			addProject(project);
		}
		if (clearPinned) {
			pinnedProjectsAll.clear();
		}
		pinnedProjectsAll.addAll(projects);
	}

	/**
	 * Always replaces the contents of pinnedProjects with the given projects.
	 */
	public void addProjectPinnedList(ArrayList<Project> projects) {
		for (int index = 0, size = projects.size(); index < size; index++) {
			Project project = projects.get(index);
			addProject(project);
		}

		pinnedProjects.clear();
		pinnedProjects.addAll(projects);

	}
	
	/**
	 * clearPinned true replaces the contents of allProjects, and false appends to them.
	 */
	public void addAllProject(ArrayList<Project> projects, boolean clearPinned) {
		
		/* Add to cache */
		for (int index = 0, size = projects.size(); index < size; index++) {
			Project project = projects.get(index);
			addProject(project);
		}
		
		/* Add to all projects list */
		if (clearPinned) {
			allProjects.clear();
		}
		allProjects.addAll(projects);
	}
	
	/**
	 * Always replaces the contents of myProjects.
	 */
	public void  addMyProject(ArrayList<Project> projects)
	{
		for (int index = 0, size = projects.size(); index < size; index++) {
			Project project = projects.get(index);
			addProject(project);
		}
		myProjects.clear();
		myProjects.addAll(projects);
	}

	public void addGroupAllPinnedList(ArrayList<Project> projects, boolean clearPinned) {
		for (int index = 0, size = projects.size(); index < size; index++) {
			Project project = projects.get(index);
			addProject(project);
		}
		if (clearPinned) {
			pinnedGroupAll.clear();
		}
		pinnedGroupAll.addAll(projects);
	}

	/**
	 * Always replaces the contents of pinnedGroup.
	 */
	public void addGroupPinnedList(ArrayList<Project> projects) {
		for (int index = 0, size = projects.size(); index < size; index++) {
			Project project = projects.get(index);
			addProject(project);
		}

		pinnedGroup.clear();
		pinnedGroup.addAll(projects);
	}

	public void addAllGroups(ArrayList<Project> projects, boolean clearPinned) {
		for (int index = 0, size = projects.size(); index < size; index++) {
			Project project = projects.get(index);
			addProject(project);
		}
		if (clearPinned) {
			allGroup.clear();
		}
		allGroup.addAll(projects);
	}

	/**
	 * Always replaces the contents of myGroup.
	 */
	public void  addMyGroup(ArrayList<Project> projects)
	{
		for (int index = 0, size = projects.size(); index < size; index++) {
			Project project = projects.get(index);
			addProject(project);
		}
		myGroup.clear();
		myGroup.addAll(projects);
	}

	public void addOpportunityAllPinnedList(ArrayList<Project> projects, boolean clearPinned) {
		for (int index = 0, size = projects.size(); index < size; index++) {
			Project project = projects.get(index);
			addProject(project);
		}
		if (clearPinned) {
			pinnedOpportunityAll.clear();
		}
		pinnedOpportunityAll.addAll(projects);
	}

	/**
	 * Always replaces the contents of pinnedOpportunity.
	 */
	public void addOpportunityPinnedList(ArrayList<Project> projects) {

		for (int index = 0, size = projects.size(); index < size; index++) {
			Project project = projects.get(index);
			addProject(project);
		}
		pinnedOpportunity.clear();
		pinnedOpportunity.addAll(projects);
	}

	public void addDepartmentAllPinnedList(ArrayList<Project> projects, boolean clearPinned) {

		for (int index = 0, size = projects.size(); index < size; index++) {
			Project project = projects.get(index);
			addProject(project);
		}
		if (clearPinned) {
			pinnedDepartmentAll.clear();
		}
		pinnedDepartmentAll.addAll(projects);
	}

	/**
	 * Always replaces the contents of pinnedDepartment.
	 */
	public void addDepartmentPinnedList(ArrayList<Project> projects) {
		for (int index = 0, size = projects.size(); index < size; index++) {
			Project project = projects.get(index);
			addProject(project);
		}
		pinnedDepartment.clear();
		pinnedDepartment.addAll(projects);
	}

	public void addMyOpportunity(ArrayList<Project> projects) {
		for (int index = 0, size = projects.size(); index < size; index++) {
			Project project = projects.get(index);
			addProject(project);
		}
		myOpportunity.clear();
		myOpportunity.addAll(projects);
	}

	public void addMyDepartment(ArrayList<Project> projects) {
		for (int index = 0, size = projects.size(); index < size; index++) {
			Project project = projects.get(index);
			addProject(project);
		}
		myDepartment.clear();
		myDepartment.addAll(projects);
	}

	public void addAllDepartment(ArrayList<Project> projects, boolean clearPinned) {
		for (int index = 0, size = projects.size(); index < size; index++) {
			Project project = projects.get(index);
			addProject(project);
		}
		if (clearPinned) {
			allDepartment.clear();
		}
		allDepartment.addAll(projects);
	}

	/**
	 * Joins the all lists for departments, groups and projects (opportunities are not included)
	 * and falls back to projects when all three are empty. Secret teams are then dropped, and a
	 * team held in more than one list appears once for each list.
	 */
	public static Vector<Project> getAllTeamsInCache(){
		Vector<Project>allTeams = new Vector<>();
		allTeams.addAll(getAllDepartments());
		allTeams.addAll(getAllGroups());
		allTeams.addAll(getAllProjects());
		if(allTeams.size()==0) {
			allTeams.addAll(projects);
		}
		Vector<Project> _projects = new Vector<Project>();
		for(int index = 0; index < allTeams.size(); index++){
			Project _project = allTeams.get(index);
			if(!_project.isSecret)
				_projects.add(_project);
		}
		return _projects;
	}

	/**
	 * Moves a team into the pinned list of its type and out of the all and my lists; any teamType
	 * other than 1, 2 or 3 is treated as an opportunity. The pinned-all list gets the team at the
	 * front only when it already has entries, so an empty pinned-all list stays empty. The pinned
	 * list is appended to without a contains check.
	 */
	public static void addProjectToPinned(Project obj){


		if(obj.teamType == 3){
			MATeamsCache.pinnedDepartment.add(obj);
			if(!MATeamsCache.pinnedDepartmentAll.isEmpty())
				MATeamsCache.pinnedDepartmentAll.add(0,obj);
			MATeamsCache.allDepartment.removeElement(obj);
			MATeamsCache.myDepartment.removeElement(obj);
		} else if(obj.teamType == 2){
			MATeamsCache.pinnedGroup.add(obj);
			if(!MATeamsCache.pinnedGroupAll.isEmpty())
				MATeamsCache.pinnedGroupAll.add(0,obj);
			MATeamsCache.allGroup.removeElement(obj);
			MATeamsCache.myGroup.removeElement(obj);
		} else if(obj.teamType == 1){
			MATeamsCache.pinnedProjects.add(obj);
			if(!MATeamsCache.pinnedProjectsAll.isEmpty())
				MATeamsCache.pinnedProjectsAll.add(0,obj);
			MATeamsCache.allProjects.removeElement(obj);
			MATeamsCache.myProjects.removeElement(obj);
		} else {
			MATeamsCache.pinnedOpportunity.add(obj);
			if(!MATeamsCache.pinnedOpportunityAll.isEmpty())
				MATeamsCache.pinnedOpportunityAll.add(0,obj);
			MATeamsCache.allOpportunity.removeElement(obj);
			MATeamsCache.myOpportunity.removeElement(obj);
		}
	}

	/**
	 * Reverses addProjectToPinned. The team leaves the pinned list by id through removeProjectById
	 * and the pinned-all list by equality. It returns to the all list only if that list already
	 * has entries, and to the my list only if the user is a member. Both are appended at the end
	 * with no contains check.
	 */
	public static void removeProjectFromPinned(Project obj){

		if(obj.teamType == 3){
			MATeamsCache.removeProjectById(obj, MATeamsCache.pinnedDepartment);
			MATeamsCache.pinnedDepartmentAll.removeElement(obj);
			if(!MATeamsCache.allDepartment.isEmpty())
				MATeamsCache.allDepartment.add(obj);
			if(obj.isMyGroup)
				MATeamsCache.myDepartment.add(obj);
		} else if(obj.teamType == 2){
			MATeamsCache.removeProjectById(obj, MATeamsCache.pinnedGroup);
			MATeamsCache.pinnedGroupAll.removeElement(obj);
			if(!MATeamsCache.allGroup.isEmpty())
				MATeamsCache.allGroup.add(obj);
			if(obj.isMyGroup)
				MATeamsCache.myGroup.add(obj);
		} else if(obj.teamType == 1){
			MATeamsCache.removeProjectById(obj, MATeamsCache.pinnedProjects);
			MATeamsCache.pinnedProjectsAll.removeElement(obj);
			if(!MATeamsCache.allProjects.isEmpty())
				MATeamsCache.allProjects.add(obj);
			if(obj.isMyGroup)
				MATeamsCache.myProjects.add(obj);
		} else {
			MATeamsCache.removeProjectById(obj, MATeamsCache.pinnedOpportunity);
			MATeamsCache.pinnedOpportunityAll.removeElement(obj);
			if(!MATeamsCache.allOpportunity.isEmpty())
				MATeamsCache.allOpportunity.add(obj);
			if(obj.isMyGroup)
				MATeamsCache.myOpportunity.add(obj);
		}
	}

	/**
	 * @desc getting team from given list by given id
	 **/
	public static Project getTeamFromList(Vector<Project> teamList, String teamId){

		// Skips null entries and entries without an id, and returns the first entry whose id
		// matches, or null.
		for (int index = 0; index < teamList.size(); index++) {
			Project project = teamList.get(index);
			if(project!=null && project.id!=null) {
				if(project.id.equals(teamId)) {
					return teamList.get(index);
				}
			}
		}
		return null;
	}

	/**
	 * Uses the same type keys as addProject(project, type); a null, empty or unknown type does
	 * nothing.
	 */
	public void clearCacheType(String type){

		if(type==null||type.isEmpty())
			return;

		if(type.equalsIgnoreCase("groups")){
			MATeamsCache.allGroup.clear();
		} else if(type.equalsIgnoreCase("depts")){
			MATeamsCache.allDepartment.clear();
		} else if(type.equalsIgnoreCase("projects")){
			MATeamsCache.allProjects.clear();
		} else if(type.equalsIgnoreCase("opportunities")){
			MATeamsCache.allOpportunity.clear();
		}

	}

	/**
	 * Returns 0 for a null, empty or unknown type.
	 */
	public int getSizeByType(String type){

		int size=0;

		if(type==null||type.isEmpty())
			return size;

		if(type.equalsIgnoreCase("groups")){
			size = MATeamsCache.allGroup.size();
		} else if(type.equalsIgnoreCase("depts")){
			size = MATeamsCache.allDepartment.size();
		} else if(type.equalsIgnoreCase("projects")){
			size = MATeamsCache.allProjects.size();
		} else if(type.equalsIgnoreCase("opportunities")){
			size = MATeamsCache.allOpportunity.size();
		}
		return size;
	}

	/**
	 * Clears only the pinned list of the type, not its pinned-all list.
	 */
	public void clearCachePinnedType(String type){

		if(type==null||type.isEmpty())
			return;

		if(type.equalsIgnoreCase("groups")){
			pinnedGroup.clear();
		} else if(type.equalsIgnoreCase("depts")){
			pinnedDepartment.clear();
		} else if(type.equalsIgnoreCase("projects")){
			pinnedProjects.clear();
		} else if(type.equalsIgnoreCase("opportunities")){
			pinnedOpportunity.clear();
		}

	}

	/**
	 * Returns 0 for a null, empty or unknown type, and counts only the pinned list, not
	 * pinned-all.
	 */
	public int getPinnedSizeByType(String type){

		int size=0;

		if(type==null||type.isEmpty())
			return size;

		if(type.equalsIgnoreCase("groups")){
			size = MATeamsCache.pinnedGroup.size();
		} else if(type.equalsIgnoreCase("depts")){
			size = MATeamsCache.pinnedDepartment.size();
		} else if(type.equalsIgnoreCase("projects")){
			size = MATeamsCache.pinnedProjects.size();
		} else if(type.equalsIgnoreCase("opportunities")){
			size = MATeamsCache.pinnedOpportunity.size();
		}
		return size;
	}

	/**
	 * Writes one team row on the calling thread without taking Cache.lock; failures are printed,
	 * and the database is closed in finally.
	 */
	public static void addTeamToDB(Project project){
		SQLiteDatabase db = null;
		try {
			DBManager dbManager = new DBManager(BaseActivity.baseIntsance.get());
			db = dbManager.getWritableDatabase();
			MATeamsTable.addRecord(db, project);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * Empties MATeamsTable and refills it from teamsList on the calling thread; a failure partway
	 * through the loop leaves only the rows written so far.
	 */
	public static void addTeamsToDB(){
		Log.d(TAG, "addTeamsToDB() : BEGIN");
		SQLiteDatabase db = null;
		try {
			DBManager dbManager = new DBManager(BaseActivity.baseIntsance.get());
			db = dbManager.getWritableDatabase();
			MATeamsTable.deleteRecord(db);
			int size = teamsList.size();

			for(int i=0; i<size; i++)
			{
				MATeamsTable.addRecord(db, teamsList.get(i));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		Log.d(TAG, "addTeamsToDB() : END");
	}

	/**
	 * Filter passed list by selected module type
	 * */
	public static void filterProjectByModule(ArrayList<Project> sourceList, MModelVector<Project> targetList, String filterType){
		// Appends to targetList the teams from sourceList that suit the action named by
		// filterType, which is compared with localized strings. Null entries and adhoc groups are
		// skipped, and private teams require membership. An action that matches no branch keeps
		// every eligible team. A null or empty filterType copies sourceList unfiltered, including
		// nulls, adhoc and private teams. targetList is not cleared first.
		if(filterType!=null && !filterType.isEmpty()){
			for(Project project : sourceList){
				if(project!=null && !Utility.isAdhocGroup(project))
				{
					if(project.isMyGroup || !project.isPrivate)
					{
						if(filterType.equals(BaseActivity.getBaseInstance().get().getString(R.string.str_write_a_post))){

							//Filter for Post Post option
							if(project.isPostEnabled) {
								targetList.add(project);
							}

						} else if(filterType.equals(BaseActivity.getBaseInstance().get().getString(R.string.post_an_idea)) || filterType.equals(BaseActivity.getBaseInstance().get().getString(R.string.start_an_idea_compaign))){

							//Filter for Post Idea, Start An Idea Campaign option
							if(project.isIdeaEnabled)
							{
								if((project.isMyGroup || !project.isPrivate))
								{
									targetList.add(project);
								}
							}

						} else if(filterType.equals(BaseActivity.getBaseInstance().get().getString(R.string.share_an_update))){

							//Filter for Share An Update option
							if(project.isWallEnabled){
								targetList.add(project);
							}
						}  else if(filterType.equals(BaseActivity.getBaseInstance().get().getString(R.string.str_create_a_poll)) || filterType.equals(BaseActivity.getBaseInstance().get().getString(R.string.str_ask_a_question))){

							//Filter for Create a Poll, String Ask Question option
							if(project.isWallEnabled){
								targetList.add(project);
							}
						} else if(filterType.equals(BaseActivity.getBaseInstance().get().getString(R.string.create_a_wiki))){

							//Filter for Create A Wiki option
							if(project.isWikiEnabled){
								targetList.add(project);
							}
						} else if(filterType.equals(BaseActivity.getBaseInstance().get().getString(R.string.str_give_an_award))){

							//Filter for Give An Award option
							if(!project.isSecret){
								targetList.add(project);
							}
						} else{
							targetList.add(project);
						}
					}
				}
			}
		}
		else
		{
			targetList.addAll(sourceList);
		}
	}
}
