/*
 * Resolves a team from the launching intent, builds the right-hand drawer menu of team modules,
 * sends menu taps and compose-dialog choices to the screen for each module, and handles joining a
 * team. onCreate runs readIntent. A subclass then calls setProjectMenuDrawer, which binds the
 * drawer list and fills it through canShowPrompts, and toggleDrawerLayoutNew rebuilds the list
 * each time the drawer opens. Menu taps reach onItemClick, which compares the tapped tag with
 * currentTab and landingPage, starts the target screen and often finishes this one, so module
 * screens replace each other. Join requests go out with request type 126, and cacheModified
 * handles the reply by showing a toast, finishing, or attaching ProjectJoinFragment. Shared state
 * lives in Cache, MATeamsCache, ConfigurationCache and TaskCache, mainly
 * Cache.tempprojectActionsList, the ordered module list that onStart fills when it is empty.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.drawerlayout.widget.DrawerLayout

import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.AppManager
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.DocsCache
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.Cache.Project
import com.ms.engage.Cache.TaskCache
import com.ms.engage.Engage
import com.ms.engage.EngageApp
import com.ms.engage.R
import com.ms.engage.reactactivity.RoosterReactActivity
import com.ms.engage.service.AudioExoService
import com.ms.engage.ui.feed.team.ProjectWallScreen
import com.ms.engage.ui.learns.LMSActivity
import com.ms.engage.ui.trackers.TrackersListView
import com.ms.engage.utils.Constants
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

/**
 * Subclasses are told apart by runtime is-checks in canShowPrompts, onClick, onItemClick and
 * storeRecentModels, so a new module screen only gets highlighted or special-cased once those
 * checks name its class.
 */
@SuppressLint("Registered")
open class ProjectBaseActivity : EngageBaseActivity(), AdapterView.OnItemClickListener {
    /**
     * Drawer ListView bound in setProjectMenuDrawer when isContain is true. canShowPrompts
     * dereferences it with !!, so that call has to happen before the menu is built for a resolved
     * project.
     */
    private var optionsList: ListView? = null
    /**
     * Weak self-reference used as the Context and listener throughout this class. It is set in
     * onCreate and restored by checkActivityInstance if its referent has been cleared.
     */
    private var activityRef: WeakReference<ProjectBaseActivity?>? = null
    protected var project: Project? = null
    /**
     * Taken from the FROM_LINK extra. It lets readIntent fall back to MATeamsCache.tempProject,
     * and it is forwarded to the wall, members, ideas and summary screens.
     */
    private var fromLink = false
    /**
     * Taken from the fromChat extra. The start-chat compose option then finishes this screen
     * instead of opening another chat, when the project is missing or the user is a member.
     */
    private var fromChat = false
    private var profileHeaderView: View? = null
    /**
     * Taken from the isAdhoc extra. When true, canShowPrompts skips the module rows built from
     * Cache.tempprojectActionsList.
     */
    private var adhocGroup = false
    /**
     * When true, onItemClick returns after launching a module instead of finishing this screen.
     */
    private var projectLanding = false
    /**
     * Latest join view built by restoreRecentModels. canShowPrompts removes it before adding a
     * fresh one, so repeated drawer openings do not stack join views.
     */
    private var joinFooterView: View? = null
    /**
     * Labels offered by the compose dialog. updateUniversalComposeOptions rebuilds the list, and
     * onTouch adds or removes the start-chat entry before the dialog opens.
     */
    private var composeActions: ArrayList<String>? = null
    /**
     * Team id taken from the first matching extra in readIntent; it stays empty when none is
     * present.
     */
    var projectId: String = ""
    /**
     * Value of the type extra, or -1 if absent. On PostView, canShowPrompts reads 0 as the posts
     * tab and 1 as the wikis tab, which matches what openPostView sends.
     */
    private var pageType = -1
    /**
     * Name of the module this screen shows. setProjectMenuDrawer seeds it from the landing page,
     * and canShowPrompts overwrites it when the screen class matches a menu entry. onItemClick
     * compares taps with it so the module already shown is not opened again.
     */
    private var currentTab: String = ""
    /**
     * Decides which public teamType 3 message restoreRecentModels formats. It is private and never
     * reassigned in this class.
     */
    private var newServer = true
    /**
     * Menu position passed as selTagIndex by a redirecting screen; -1 when absent.
     */
    private var selTagIndex = -1
    /**
     * Comma-separated filter codes from the mediaGalleryFilters extra. onItemClick translates them
     * into Cache.teamMediaFilter before opening the media gallery.
     */
    private var mediaGalleryFilters: String? = ""
    /**
     * Module name treated as the team's landing screen. Choosing it again in the menu finishes
     * this screen instead of opening a new one.
     */
    var landingPage: String = ""
    /**
     * Container view id from the last attacheProjectJoinFragment call, reused when a join reply
     * arrives; -1 until then.
     */
    private var joinContainerId = -1

    /**
     * Opens ShareScreen with request code 55 for the compose item named by filterString, and
     * attaches projectId only when the team may receive that item. Wiki and idea items need a team
     * that is not adhoc, is not archived and has that module enabled, and where the user is a
     * member (isMyGroup or listed in MATeamsCache.projects) or the team is public. Any other item
     * also needs the wall among Cache.tempprojectActionsList. Without projectId, ShareScreen gets
     * only the filter string.
     */
    private fun isPasscodeExpired(filterString: String) {
        // Restores activityRef before it is dereferenced, because the Intent below needs a live
        // Context.
        checkActivityInstance()
        val shareExtLink = activityRef!!.get()
        val shareIntent =
            Intent(shareExtLink, ShareScreen::class.java).putExtra("FILTER_STRING", filterString)
        val activeProject = project
        if (getString(R.string.create_a_wiki).equals(filterString, ignoreCase = true)) {
            if (activeProject != null) {
                if (!Utility.isAdhocGroup(activeProject)) {
                    if (!activeProject.isArchived) {
                        if (activeProject.isWikiEnabled) {
                            if (activeProject.isMyGroup || MATeamsCache.projects.contains(activeProject)) {
                                shareIntent.putExtra("projectId", activeProject.id)
                            } else {
                                if (!activeProject.isPrivate) {
                                    shareIntent.putExtra("projectId", activeProject.id)
                                }
                            }
                        }
                    }
                }
            }
        } else if (getString(R.string.post_an_idea).equals(filterString, ignoreCase = true)) {
            if (activeProject != null) {
                if (!Utility.isAdhocGroup(activeProject)) {
                    if (!activeProject.isArchived) {
                        if (activeProject.isIdeaEnabled) {
                            if (activeProject.isMyGroup || MATeamsCache.projects.contains(activeProject)) {
                                shareIntent.putExtra("projectId", activeProject.id)
                            } else {
                                if (!activeProject.isPrivate) {
                                    shareIntent.putExtra("projectId", activeProject.id)
                                }
                            }
                        }
                    }
                }
            }
        } else if (activeProject != null) {
            if (!Utility.isAdhocGroup(activeProject)) {
                if (!activeProject.isArchived) {
                    var found = false
                    // Looks for the wall entry in the module list: index 0 is tested first and the
                    // loop covers indexes 1 onward, so every element is checked. A null or empty
                    // list leaves found false, and no projectId is attached.
                    if (Cache.tempprojectActionsList != null && Cache.tempprojectActionsList.size > 0) {
                        found =
                            (Cache.tempprojectActionsList[0] == Constants.PROJECT_ACTIONS_WALL)
                        if (!found) {
                            for (i in 1..<Cache.tempprojectActionsList.size) {
                                if (Cache.tempprojectActionsList[i] == Constants.PROJECT_ACTIONS_WALL) {
                                    found = true
                                    break
                                }
                            }
                        }
                    }
                    if (found) {
                        // A private team the user has not joined gets the share screen without
                        // projectId. The early return launches it exactly as the end of the method
                        // would.
                        if (!activeProject.isMyGroup && !MATeamsCache.projects.contains(activeProject)
                            && activeProject.isPrivate
                        ) {
                            markActivityAsPerformed()
                            startActivityForResult(shareIntent, 55)
                            return
                        }
                        // On servers matched by isServerVersion13_1, a team award needs team
                        // awards allowed in ConfigurationCache and a team that is not secret.
                        // Every other item attaches the id on any server.
                        if (Utility.isServerVersion13_1(activityRef!!.get())) {
                            if (getString(R.string.str_give_an_award).equals(
                                    filterString,
                                    ignoreCase = true
                                )
                            ) {
                                if (ConfigurationCache.allowTeamAwards) {
                                    if (!activeProject.isSecret) {
                                        shareIntent.putExtra("projectId", activeProject.id)
                                    }
                                }
                            } else {
                                shareIntent.putExtra("projectId", activeProject.id)
                            }
                        } else {
                            shareIntent.putExtra("projectId", activeProject.id)
                        }
                    }
                }
            }
        }
        markActivityAsPerformed()
        startActivityForResult(shareIntent, 55)
    }

    /**
     * Rebuilds the drawer list in this order: a header with the team photo, name and last-activity
     * time; one row per module with its configured label and icon; extra members and settings
     * rows; and a join view for non-members. It also works out defSelection, the row highlighted
     * for this screen, and records the matching module in currentTab. It returns at once when no
     * project is resolved.
     */
    private fun canShowPrompts() {
        if (project == null) return
        // Removes the profile header before re-adding it, so each rebuild keeps exactly one copy
        // at the top of the header block.
        if (optionsList!!.headerViewsCount != 0) optionsList!!.removeHeaderView(profileHeaderView)
        // The header is inflated and filled only once per activity. Later rebuilds reuse it, so
        // name, time and photo keep the values from the first build.
        if (profileHeaderView == null) {
            if (profileHeaderView == null) profileHeaderView =
                LayoutInflater.from(activityRef!!.get()).inflate(
                    R.layout.team_profile_heder_layout,
                    null,
                    false
                )
            profileHeaderView!!.findViewById<View>(R.id.profile_layout)
                .setOnClickListener { showSummaryScreen() }
            val mImage =
                profileHeaderView!!.findViewById<View?>(R.id.profile_image) as SimpleDraweeView
            val mName = profileHeaderView!!.findViewById<View?>(R.id.project_name) as TextView
            mName.text = project!!.name
            val mLastTimeTxt =
                profileHeaderView!!.findViewById<View?>(R.id.last_active_time) as TextView
            mLastTimeTxt.text =
                getString(R.string.last_activity) + " " + TimeUtility.formatTime(project!!.timeOfLastActivity)
            mImage.visibility = View.VISIBLE
            // When getPhotoShape returns 2, the drawee's existing rounding params are switched to
            // a circle. If there are no rounding params, the image keeps its shape.
            if (Utility.getPhotoShape(activityRef!!.get()) == 2) {
                val roundParams = mImage.hierarchy.roundingParams
                if (roundParams != null) {
                    roundParams.setRoundAsCircle(true)
                    mImage.hierarchy.roundingParams = roundParams
                }
            }
            // A zero bgColor is replaced with the next palette colour before the placeholder is
            // drawn, so the default drawable gets a colour. The colour is written onto the shared
            // Project object.
            if (project!!.bgColor == 0) project!!.bgColor = UiUtility.getNextColor()
            mImage.hierarchy.setPlaceholderImage(
                Cache.getDefaultDrawableFromConvName(
                    activityRef!!.get(), project, UiUtility.dpToPx(activityRef!!.get(), 110f)
                )
            )
            // Spaces in the URL become %20. A team flagged as having the default photo, or with no
            // URL, passes an empty string.
            val imageURL =
                if (!project!!.hasDefaultPhoto) if (project!!.profileImageUrl != null) project!!.profileImageUrl.replace(
                    " ".toRegex(),
                    "%20"
                ) else "" else ""
            mImage.setImageURI(imageURL)
        }
        optionsList!!.addHeaderView(profileHeaderView)
        val subTitleResList = java.util.ArrayList<String?>()
        val iconList = java.util.ArrayList<Int?>()
        // Starts from the team's landingPageIndex; the loop below replaces it when this screen's
        // class matches a module.
        var defSelection = project!!.landingPageIndex
        if (!adhocGroup) {
            if (Cache.tempprojectActionsList.size > 0) {
                // menuTiles keeps each module's resource id, except that the wall becomes
                // tab_feeds_str and the calendar becomes str_calendar. The per-screen checks and
                // the icon lookup work on these names.
                val menuTiles = IntArray(Cache.tempprojectActionsList.size)
                for (i in Cache.tempprojectActionsList.indices) {
                    if (Cache.tempprojectActionsList[i] == Constants.PROJECT_ACTIONS_WALL) menuTiles[i] =
                        R.string.tab_feeds_str
                    else if (Cache.tempprojectActionsList[i] == Constants.PROJECT_ACTIONS_CALENDAR) menuTiles[i] =
                        R.string.str_calendar
                    else menuTiles[i] = Cache.tempprojectActionsList[i]
                }
                for (i in Cache.tempprojectActionsList.indices) {
                    // Builds the label shown in the menu. Modules with a configurable name use the
                    // label from ConfigurationCache, TaskCache.taskNamePlural or the team's
                    // pageLable, and the rest show their menuTiles string. For example, a files
                    // entry shows ConfigurationCache.FilesLabel whatever its default text is.
                    var realTabName =
                        getString(Cache.tempprojectActionsList[i]!!).toString() as String?
                    realTabName =
                        if (realTabName.equals(getString(R.string.str_pages), ignoreCase = true)) {
                            project!!.pageLable
                        } else if (realTabName.equals(
                                getString(R.string.str_media_galleries),
                                ignoreCase = true
                            )
                        ) {
                            ConfigurationCache.mediaGalleryLabel
                        } else if (realTabName.equals(
                                getString(R.string.str_trackers_module_title),
                                ignoreCase = true
                            )
                        ) {
                            ConfigurationCache.TrackersLabel
                        } else if (realTabName.equals(
                                getString(R.string.str_learns_module_title),
                                ignoreCase = true
                            )
                        ) {
                            ConfigurationCache.LearnsLabel
                        } else if (realTabName.equals(
                                getString(R.string.str_wikis),
                                ignoreCase = true
                            )
                        ) {
                            ConfigurationCache.WikisLabel
                        } else if (realTabName.equals(
                                getString(R.string.tab_wall_str),
                                ignoreCase = true
                            )
                        ) {
                            ConfigurationCache.InboxLabel
                        } else if (realTabName.equals(
                                getString(R.string.str_files),
                                ignoreCase = true
                            )
                        ) {
                            ConfigurationCache.FilesLabel
                        } else if (realTabName.equals(
                                getString(R.string.str_posts),
                                ignoreCase = true
                            )
                        ) {
                            ConfigurationCache.PostLable
                        } else if (realTabName.equals(
                                getString(R.string.str_tasks),
                                ignoreCase = true
                            )
                        ) {
                            TaskCache.taskNamePlural
                        } else if (realTabName.equals(
                                getString(R.string.str_learns_module_project),
                                ignoreCase = true
                            )
                        ) {
                            ConfigurationCache.LearnsLabel
                        } else {
                            getString(menuTiles[i])
                        }
                    subTitleResList.add(realTabName)
                    iconList.add(getModuleIcon(menuTiles[i]))

                    // Matching uses the default name from menuTiles rather than the configured
                    // label, combined with this screen's runtime class. A match also stores the
                    // module's name in currentTab.
                    val tabName = getString(menuTiles[i])
                    // true when this screen shows the module of the current menu entry
                    var isCurrentTab = true
                    if (tabName.equals(getString(R.string.members_txt), ignoreCase = true)
                        && (this is ProjectMembersScreen)
                    ) {
                        currentTab = getString(R.string.members_txt)
                    } else if (tabName.equals(getString(R.string.tab_feeds_str), ignoreCase = true)
                        && (this is ProjectWallScreen)
                    ) {
                        currentTab = getString(R.string.tab_feeds_str)
                    } else if (tabName.equals(getString(R.string.str_files), ignoreCase = true)
                        && (this is DocsListActivity)
                    ) {
                        currentTab = getString(R.string.str_files)
                    } else if ((tabName.equals(getString(R.string.str_tasks), ignoreCase = true)
                                || tabName.equals(TaskCache.taskNamePlural, ignoreCase = true))
                        && (this is TaskListNewScreen)
                    ) {
                        currentTab = getString(R.string.str_tasks)
                    } else if (tabName.equals(getString(R.string.str_posts), ignoreCase = true)
                        && (this is PostView && pageType == 0)
                    ) {
                        currentTab = getString(R.string.str_posts)
                    } else if (tabName.equals(getString(R.string.str_wikis), ignoreCase = true)
                        && (this is PostView && pageType == 1)
                    ) {
                        currentTab = ConfigurationCache.WikisLabel
                    } else if (tabName.equals(getString(R.string.settings_str), ignoreCase = true)) {
                        // the settings entry is selected without changing the current tab
                    } else if ((tabName.equals(getString(R.string.str_pages), ignoreCase = true)
                                || tabName.equals(project!!.pageLable, ignoreCase = true))
                        && (this is NewReaderPostDetailActivityAsLandingPage
                                || this is PageDetailActivity
                                || this is CompanyInfoActivity)
                    ) {
                        currentTab = project!!.pageLable
                    } else if ((tabName.equals(ConfigurationCache.IdeaLabel, ignoreCase = true)
                                || tabName.equals(getString(R.string.str_ideas), ignoreCase = true))
                        && (this is IdeaListView)
                    ) {
                        currentTab = getString(R.string.str_ideas)
                    } else if (tabName.equals(getString(R.string.str_messenger), ignoreCase = true)
                        && (this is MAComposeScreen)
                    ) {
                        currentTab = getString(R.string.str_messenger)
                    } else if ((tabName.startsWith(getString(R.string.str_calendar)))
                        && (this is RoosterReactActivity)
                    ) {
                        currentTab = getString(R.string.str_calendar)
                    } else if (tabName.equals(ConfigurationCache.mediaGalleryLabel, ignoreCase = true)
                        && (this is MediaGalleryListActivity)
                    ) {
                        currentTab = ConfigurationCache.mediaGalleryLabel
                    } else if (tabName.startsWith(getString(R.string.str_media_galleries))
                        && (this is MediaGalleryListActivity)
                    ) {
                        currentTab = ConfigurationCache.mediaGalleryLabel
                    } else if ((tabName.equals(ConfigurationCache.TrackersLabel, ignoreCase = true)
                                || tabName.startsWith(getString(R.string.str_trackers_module_title)))
                        && (this is TrackersListView)
                    ) {
                        currentTab = ConfigurationCache.TrackersLabel
                    } else if ((tabName.equals(ConfigurationCache.LearnsLabel, ignoreCase = true)
                                || tabName.startsWith(getString(R.string.str_learns_module_title)))
                        && (this is LMSActivity)
                    ) {
                        currentTab = ConfigurationCache.LearnsLabel
                    } else {
                        isCurrentTab = false
                    }

                    // The last matching entry wins. On ProjectSummaryScreen every non-matching
                    // entry resets defSelection to -1; for example, with modules [wall, files]
                    // neither entry matches there, so defSelection ends at -1.
                    if (isCurrentTab) {
                        defSelection = i
                    } else if (activityRef!!.get() is ProjectSummaryScreen) {
                        defSelection = -1
                    }
                }
            }
        }

        // Adhoc teams get a members row, and teams in MATeamsCache.master get a settings row. Both
        // are appended after the module rows, so their indexes follow the module count.
        if (Utility.isAdhocGroup(project)) {
            subTitleResList.add(getString(R.string.members_txt))
            iconList.add(getModuleIcon(R.string.members_txt))
        }

        if (MATeamsCache.master.contains(project)) {
            subTitleResList.add(getString(R.string.settings_str))
            iconList.add(getModuleIcon(R.string.settings_str))
        }

        // On the settings screen the last row is highlighted, which is the settings row appended
        // above when the team is in MATeamsCache.master.
        if (activityRef!!.get() is MAGroupSettingsScreen) {
            defSelection = iconList.size - 1
        }

        // Teams the user has not joined (isMyGroup false) get a new join view, whether public or
        // private. For joined teams, only the old join view is removed. The whole step is skipped
        // when the app type is 7 and the team's creatorID equals Engage.felixId.
        if (EngageApp.getAppType() != 7 || project!!.creatorID != Engage.felixId) {
            if (!project!!.isPrivate) {
                if (project!!.isMyGroup) {
                    if (optionsList!!.headerViewsCount != 0) optionsList!!.removeHeaderView(
                        joinFooterView
                    )
                } else {
                    if (optionsList!!.headerViewsCount != 0) optionsList!!.removeHeaderView(
                        joinFooterView
                    )
                    optionsList!!.addHeaderView(restoreRecentModels())
                }
            } else {
                if (project!!.isMyGroup) {
                    if (optionsList!!.headerViewsCount != 0) optionsList!!.removeHeaderView(
                        joinFooterView
                    )
                } else {
                    if (optionsList!!.headerViewsCount != 0) optionsList!!.removeHeaderView(
                        joinFooterView
                    )
                    optionsList!!.addHeaderView(restoreRecentModels())
                }
            }
        }

        // A redirected screen highlights the tapped row. onItemClick positions count header views,
        // and the redirect runs only for a private team the user has not joined, where the list
        // carries the profile header and the join view. So subtracting 2 turns, for example,
        // position 4 into adapter row 2.
        if (selTagIndex != -1) {
            defSelection = selTagIndex - 2
        }
        // The adapter receives parallel lists: labels and icon resources line up by index, and
        // defSelection indexes into them.
        val optionsAdapter = RHSCustomOptionAdapter(
            subTitleResList, iconList, defSelection,
            activityRef!!.get()
        )
        optionsList!!.adapter = optionsAdapter

        // A landing page stored as the generic pages string is replaced with the team's own page
        // label before the adapter marks it, because the menu rows carry that label.
        if (landingPage.equals(getString(R.string.str_pages), ignoreCase = true)) {
            landingPage = project!!.pageLable
        }
        optionsAdapter.setLandingPage(landingPage)
    }

    /**
     * Handles taps on compose dialog entries (compose_title or compose_image, tagged with the
     * entry's label) and on the join button; every other view goes to EngageBaseActivity. The tag
     * text, not a view id, picks the action, so entries are told apart by exact or prefix string
     * matches in the order below.
     */
    override fun onClick(v: View?) {
        val id = v!!.id
        if (id == R.id.compose_title || id == R.id.compose_image) {
            val clickedTag = v.getTag() as String
            if (getString(R.string.create_a_note).equals(clickedTag, ignoreCase = true)) {
                // The note dialog is opened with no existing note and request code 538.
                UiUtility.showNoteDialog(activityRef!!.get(), null, 538)
            } else if (clickedTag.startsWith(getString(R.string.str_set_reminder))) {
                // Set-reminder opens the React calendar screen with an empty event id, scoped to
                // projectId through conv_id.
                val reminder = Intent(this, RoosterReactActivity::class.java).putExtra(
                    "eventID", ""
                ).putExtra(
                    "conv_id", projectId
                ).putExtra("screenType", "setreminder")
                startActivity(reminder)
            } else if (getString(R.string.add_a_todo).equals(clickedTag, ignoreCase = true)) {
                UiUtility.showAddTODOs(activityRef!!.get())
            } else if (clickedTag.startsWith(getString(R.string.str_create_a))) {
                // Entries starting with the str_create_a prefix split three ways: wiki or poll go
                // through isPasscodeExpired, write-a-post opens ShareScreen, and any other
                // create-a entry opens the task editor. The specific labels are tested before the
                // fallback.
                if (getString(R.string.create_a_wiki).equals(
                        clickedTag,
                        ignoreCase = true
                    ) || getString(R.string.str_create_a_poll).equals(
                        clickedTag, ignoreCase = true
                    )
                ) {
                    isPasscodeExpired(clickedTag)
                } else if (getString(R.string.str_write_a_post).equals(
                        clickedTag,
                        ignoreCase = true
                    )
                ) {
                    if (getString(R.string.str_write_a_post).equals(
                            clickedTag,
                            ignoreCase = true
                        )
                    ) {
                        checkActivityInstance()
                        val intent = Intent(
                            activityRef!!.get(), ShareScreen::class.java
                        ).putExtra("FILTER_STRING", clickedTag)
                        if (project != null) {
                            if (!Utility.isAdhocGroup(project)) {
                                if (project!!.isPostEnabled) {
                                    if (!project!!.isArchived) {
                                        if (project!!.isMyGroup || MATeamsCache.projects.contains(
                                                this.project
                                            )
                                        ) {
                                            intent.putExtra("projectId", project!!.id)
                                        } else {
                                            if (!project!!.isPrivate) {
                                                intent.putExtra("projectId", project!!.id)
                                            }
                                        }
                                    }
                                }
                            }
                            // isProject is set whenever a project is resolved, even when the
                            // checks above left out projectId.
                            intent.putExtra("isProject", true)
                        }
                        markActivityAsPerformed()
                        startActivityForResult(intent, 55)
                    }
                } else {
                    // Opens the task editor. Unlike the share flows, which use code 55, it is
                    // started without a result code.
                    val intent = Intent(
                        activityRef!!.get(), AdvancedTaskDetails::class.java
                    ).putExtra("feed_to_task", false)
                    if (project != null) {
                        if (!Utility.isAdhocGroup(project)) {
                            if (!project!!.isArchived) {
                                if (project!!.isTaskEnabled) {
                                    if (project!!.isMyGroup || MATeamsCache.projects.contains(
                                            project
                                        )
                                    ) {
                                        intent.putExtra(
                                            "createTaskForProjectID",
                                            project!!.id
                                        )
                                    } else {
                                        // For projects the user has not joined, only public
                                        // projects get the task target id attached here.
                                        if (!project!!.isPrivate) {
                                            intent.putExtra(
                                                "createTaskForProjectID",
                                                project!!.id
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                    markActivityAsPerformed()
                    startActivity(intent)
                }
            } else if (getString(R.string.add_to_media_lib) == clickedTag) {
                // The team-scoped media dialog needs a project the user can upload to whose
                // modulePrefs include media galleries. Otherwise the general dialog opens with a
                // null team id.
                if ((project != null) && Utility.canUploadTeamMedia(project)) {
                    if (project!!.modulePrefs.contains(getString(R.string.str_media_galleries))) {
                        UiUtility.showAddMediaDialog(this, projectId)
                        return
                    }
                }
                UiUtility.showAddMediaDialog(this, null)
            } else if (clickedTag.startsWith(getString(R.string.start_chat))) {
                // With fromChat set, a missing project or a team the user has joined finishes this
                // screen instead of opening another chat. A non-member gets the task list in chat
                // mode. Every remaining case reaches storeRecentModels.
                if (project == null) {
                    if (fromChat) {
                        isActivityPerformed = true
                        finish()
                        return
                    }
                } else {
                    if (!project!!.isMyGroup) {
                        openTaskList(true)
                        // toggleDrawerLayoutNew flips the drawer, so it closes it when it is open.
                        toggleDrawerLayoutNew()
                        return
                    } else {
                        if (fromChat) {
                            isActivityPerformed = true
                            finish()
                            return
                        }
                    }
                }
                storeRecentModels()
            } else if (clickedTag.startsWith(getString(R.string.str_post_photo_video))) {
                var folderId: String? = null
                // The team's folderID is passed so captured media can go into the team folder; it
                // stays null without a project.
                if (project != null) folderId = project!!.folderID
                UiUtility.showTakePhotoVideoDialog(activityRef!!.get(), folderId, projectId)
            } else if (clickedTag.startsWith(getString(R.string.str_plan_an_event))) {
                // Event creation is refused with a header toast when a team is present and the
                // team event category is disabled, or when no event category exists at all. Only
                // calendar-enabled teams are passed as conv_id and conv_name.
                if (((project != null) && !Utility.checkTeamEventCategoryIsEnabled()) || Utility.checkEventCategoryIsNull()) {
                    Utility.showHeaderToast(
                        activityRef!!.get(), getString(R.string.str_not_allowed_to_create_event),
                        Toast.LENGTH_LONG
                    )
                    return
                }
                val intent =
                    Intent(this, RoosterReactActivity::class.java).putExtra(
                        "eventID", ""
                    ).putExtra(
                        "screenType", "createevent"
                    )
                if (project != null) {
                    if (project!!.isCalendarEnabled) {
                        intent.putExtra(
                            "conv_id", project!!.id
                        ).putExtra(
                            "conv_name", project!!.name
                        )
                    }
                }
                startActivity(intent)
            } else {
                isPasscodeExpired(clickedTag)
            }
        } else if (id == R.id.join_btn) {
            // Guests only get a not-authorized toast. Other users send the join request (type 126)
            // under the progress dialog, and nothing is sent without a network.
            if (Engage.isGuestUser) {
                val message = getString(R.string.not_authorized)
                MAToast.makeText(activityRef!!.get(), message, Toast.LENGTH_SHORT)
            } else {
                if (Utility.isNetworkAvailable(activityRef!!.get())) {
                    ProgressDialogHandler.show(
                        activityRef!!.get(),
                        getString(R.string.processing_str), true, false, PostView.PROGRESS_DIALOG_TAG
                    )
                    RequestUtility.sendTeamJoinRequest(activityRef!!.get(), project, 126)
                    if (project!!.isPrivate) {
                        // For a private team, an empty entry in Cache.jointReqTeamList marks the
                        // request as pending, so the next join view hides the button.
                        // cacheModified later stores the server's message under the same key.
                        Cache.jointReqTeamList.put(projectId, "")
                    }
                }
            }
        } else {
            super.onClick(v)
        }
    }

    /**
     * Routes a drawer row tap by its tag text, comparing it with both the default module strings
     * and the configured labels. A private team the user has not joined is redirected through
     * ProjectDummyActivity for every row except wikis, pages and settings. Choosing the landing
     * page again finishes this screen. Otherwise each module either notes that it is already shown
     * or launches its screen, and two flags decide whether the drawer closes and whether this
     * screen finishes.
     */
    override fun onItemClick(aView: AdapterView<*>, clickView: View, position: Int, id: Long) {
        // Rows without a tag are ignored.
        if (clickView.tag != null) {
            val currentTab = clickView.tag.toString()
            var isRedirectFromProject = false
            // project is dereferenced with !!, so this handler needs readIntent to have resolved a
            // team.
            if (project!!.isPrivate) {
                if (!(project!!.isMyGroup) && (currentTab != getString(Constants.PROJECT_ACTIONS_GET_WIKIS)
                            && currentTab != getString(Constants.PROJECT_ACTIONS_GET_PAGES)
                            && currentTab != getString(Constants.PROJECT_ACTIONS_SETTINGS))
                ) {
                    isRedirectFromProject = true
                    toggleDrawerLayoutNew()
                }
            }
            // The redirect screen receives the tapped tag and its list position.
            // setProjectMenuDrawer or readIntent on that screen turn them into selTagIndex.
            if (isRedirectFromProject) {
                if (this !is MAGroupSettingsScreen) {
                    val callingIntent = Intent(this, ProjectDummyActivity::class.java)
                    callingIntent.putExtra("projectId", projectId)
                    callingIntent.putExtra("selTag", currentTab)
                    callingIntent.putExtra("selTagIndex", position)
                    startActivity(callingIntent)
                    // NewReaderPostDetailActivity stays open under the redirect screen, while
                    // other screens finish. MAGroupSettingsScreen finishes without starting the
                    // redirect at all.
                    if (this is NewReaderPostDetailActivity) {
                        return
                    }
                }
                isActivityPerformed = true
                finish()
                return
            }
            // Choosing the landing module finishes this screen rather than launching it again.
            // Wall and calendar landing pages also match through the feeds and calendar names used
            // by the menu.
            if (landingPage == currentTab) {
                handleBack()
                return
            } else if ((landingPage.equals(
                    getString(Constants.PROJECT_ACTIONS_WALL),
                    ignoreCase = true
                )) && (getString(R.string.tab_feeds_str) == currentTab)
            ) {
                handleBack()
                return
            } else if ((landingPage.equals(
                    getString(Constants.PROJECT_ACTIONS_CALENDAR),
                    ignoreCase = true
                )) && (getString(R.string.str_calendar) == currentTab)
            ) {
                handleBack()
                return
            }
            // false when the selected tab is already shown or no screen is opened for it
            var isHorizontalTab = true
            // false when the drawer is left as it is
            var closeDrawer = true
            if ((currentTab == getString(Constants.PROJECT_ACTIONS_GET_TASKS))
                || (currentTab == TaskCache.taskNamePlural)
            ) {
                // TaskCache.initProjectTaskMap is called before the task list opens; nothing is
                // opened when the tasks module is already shown.
                if (this.currentTab == getString(Constants.PROJECT_ACTIONS_GET_TASKS)
                    || (this.currentTab == TaskCache.taskNamePlural)
                ) {
                    isHorizontalTab = false
                } else {
                    TaskCache.initProjectTaskMap()
                    openTaskList(false)
                }
            } else if ((currentTab == getString(Constants.PROJECT_ACTIONS_GET_FILES))
                || (currentTab == ConfigurationCache.FilesLabel)
            ) {
                if (this.currentTab == currentTab) {
                    isHorizontalTab = false
                } else if (!Utility.canShowImage(activityRef!!.get())) {
                    UiUtility.showAlertDialog(
                        activityRef!!.get(),
                        getString(R.string.str_not_logged_into_box),
                        getString(R.string.str_not_configured)
                    )
                    closeDrawer = false
                } else if (project != null) {
                    // Nothing is opened when the team is not in MATeamsCache.
                    if (MATeamsCache.getProject(projectId) != null) {
                        val docsFolder = DocsCache.getInstance()
                            .getDocFromTeamId(projectId, project!!.folderID)
                        // A cached team folder opens in TeamFiles, with its parentDocID set to "0"
                        // first. Otherwise a folder request goes out under the progress dialog,
                        // and this call opens no screen.
                        if (docsFolder != null) {
                            docsFolder.parentDocID = "0"
                            val docsIntent = Intent(activityRef!!.get(), TeamFiles::class.java)
                            docsIntent.putExtra("intentDocId", docsFolder.id)
                            docsIntent.putExtra("isShareFlow", false)
                            docsIntent.putExtra("isShortcutFlow", false)
                            docsIntent.putExtra("isFromProjectAction", true)
                            docsIntent.putExtra("projectId", projectId)
                            markActivityAsPerformed()
                            startActivity(docsIntent)
                        } else {
                            ProgressDialogHandler.show(
                                activityRef!!.get(),
                                getString(R.string.processing_str), true, false, PostView.PROGRESS_DIALOG_TAG
                            )
                            RequestUtility.sendDocFolderRequestWithTeamID(
                                activityRef!!.get(),
                                project!!.folderID, getApplicationContext()
                            )
                        }
                    }
                }
            } else if ((currentTab == getString(Constants.PROJECT_ACTIONS_GET_WIKIS))
                || (currentTab == ConfigurationCache.WikisLabel)
            ) {
                if (this.currentTab == currentTab) {
                    isHorizontalTab = false
                } else {
                    // Wikis and posts both go through openPostView, which picks the screen class
                    // and the type extra.
                    openPostView(2)
                }
            } else if ((currentTab == getString(Constants.PROJECT_ACTIONS_GET_POSTS))
                || (currentTab == ConfigurationCache.PostLable)
            ) {
                if (this.currentTab == currentTab) {
                    isHorizontalTab = false
                } else {
                    openPostView(1)
                }
            } else if ((currentTab == getString(Constants.PROJECT_ACTIONS_WALL))
                || (currentTab == getString(R.string.tab_feeds_str))
                || (currentTab == ConfigurationCache.InboxLabel)
            ) {
                // The already-shown check compares this.currentTab with the wall and feeds names
                // only, not with the inbox label.
                if ((this.currentTab == getString(Constants.PROJECT_ACTIONS_WALL)) || (this.currentTab == getString(
                        R.string.tab_feeds_str)
                            )
                ) {
                    isHorizontalTab = false
                } else {
                    val startFeedIntent = Intent(activityRef!!.get(), ProjectWallScreen::class.java)
                    startFeedIntent.putExtra("showHeader", true)
                    startFeedIntent.putExtra("projectId", project!!.id)
                    startFeedIntent.putExtra("FROM_LINK", fromLink)
                    markActivityAsPerformed()
                    startActivity(startFeedIntent)
                }
            } else if (currentTab == getString(Constants.PROJECT_ACTIONS_MEMBERS)) {
                if (this.currentTab == currentTab) {
                    isHorizontalTab = false
                } else {
                    val membersIntent =
                        Intent(activityRef!!.get(), ProjectMembersScreen::class.java)
                    membersIntent.putExtra("projectId", project!!.id)
                    membersIntent.putExtra("FROM_LINK", fromLink)
                    membersIntent.putExtra("showHeader", true)
                    markActivityAsPerformed()
                    startActivity(membersIntent)
                }
            } else if ((currentTab == getString(Constants.PROJECT_ACTIONS_GET_IDEAS))) {
                if (this.currentTab == currentTab) {
                    isHorizontalTab = false
                } else {
                    val membersIntent =
                        Intent(activityRef!!.get(), IdeaListView::class.java)
                    membersIntent.putExtra("projectId", project!!.id)
                    membersIntent.putExtra("FROM_LINK", fromLink)
                    membersIntent.putExtra("showHeader", true)
                    markActivityAsPerformed()
                    startActivity(membersIntent)
                }
            } else if (currentTab == getString(Constants.PROJECT_ACTIONS_SETTINGS)) {
                if (this.currentTab == currentTab) {
                    isHorizontalTab = false
                } else {
                    val settingsIntent =
                        Intent(activityRef!!.get(), MAGroupSettingsScreen::class.java)
                    settingsIntent.putExtra("projectId", project!!.id)
                    markActivityAsPerformed()
                    // Settings open with request code 54, so this screen can react to the result.
                    startActivityForResult(settingsIntent, 54)
                }
            } else if ((currentTab == getString(Constants.PROJECT_ACTIONS_GET_PAGES))
                || (currentTab == project!!.pageLable)
            ) {
                // Pages count as already shown when this.currentTab holds the generic pages name
                // or the team's own label. Otherwise CompanyInfoActivity opens with isTemp and the
                // team type.
                if ((this.currentTab == getString(Constants.PROJECT_ACTIONS_GET_PAGES)) || (this.currentTab == project!!.pageLable)) {
                    isHorizontalTab = false
                } else {
                    val pageIntent = Intent(activityRef!!.get(), CompanyInfoActivity::class.java)
                    pageIntent.putExtra("projectId", project!!.id)
                    pageIntent.putExtra("isTemp", true)
                    pageIntent.putExtra("teamType", project!!.teamType)
                    pageIntent.putExtra("headerName", getString(R.string.str_pages))
                    markActivityAsPerformed()
                    startActivity(pageIntent)
                }
            } else if (currentTab == getString(R.string.share_an_update)) {
                // Share-an-update goes through the same ShareScreen path as compose items, and the
                // drawer is left as it is.
                isPasscodeExpired(currentTab)
                closeDrawer = false
            } else if (currentTab == getString(R.string.str_join)) {
                toggleDrawerLayoutNew()
                isHorizontalTab = false
                if (Engage.isGuestUser) {
                    val message = getString(R.string.not_authorized)
                    MAToast.makeText(activityRef!!.get(), message, Toast.LENGTH_SHORT)
                    closeDrawer = false
                } else {
                    ProgressDialogHandler.show(
                        activityRef!!.get(),
                        getString(R.string.processing_str), true, false, PostView.PROGRESS_DIALOG_TAG
                    )
                    RequestUtility.sendTeamJoinRequest(activityRef!!.get(), project, 126)
                }
            } else if ((currentTab == getString(Constants.PROJECT_ACTIONS_CHAT))) {
                // A member who is not already on chat gets the team chat through storeRecentModels
                // after the drawer is toggled here. A non-member gets the task list in chat mode.
                if (project!!.isMyGroup) {
                    if (this.currentTab == currentTab) {
                        isHorizontalTab = false
                    } else {
                        toggleDrawerLayoutNew()
                        storeRecentModels()
                        closeDrawer = false
                    }
                } else {
                    openTaskList(true)
                }
            } else if ((currentTab == getString(Constants.PROJECT_ACTIONS_CALENDAR))
                || (currentTab == getString(R.string.str_calendar))
            ) {
                // A prefix match is used because this.currentTab may carry text after the calendar
                // name. For example, a currentTab starting with the calendar string counts as
                // already shown.
                if (this.currentTab.startsWith(currentTab)) {
                    isHorizontalTab = false
                } else {
                    checkActivityInstance()
                    if (project != null) {
                        val intent = Intent(activityRef!!.get(), RoosterReactActivity::class.java)
                        intent.putExtra("conv_id", project!!.id)
                        intent.putExtra("screenType", "calendarproject")
                        intent.putExtra("conv_name", project!!.name)
                        markActivityAsPerformed()
                        startActivity(intent)
                    }
                }
            } else if ((currentTab == getString(Constants.PROJECT_ACTIONS_MEDIA_GALLERY))
                || (currentTab == ConfigurationCache.mediaGalleryLabel)
            ) {
                if (this.currentTab == currentTab) {
                    isHorizontalTab = false
                } else if (project != null) {
                    // Media galleries, trackers and learns open only for members or public teams;
                    // for other teams no screen is started.
                    if (project!!.isMyGroup || !(project!!.isPrivate)) {
                        val intent =
                            Intent(activityRef!!.get(), MediaGalleryListActivity::class.java)
                        intent.putExtra("projectId", projectId)
                        intent.putExtra("projectName", "")
                        // Maps gallery filter codes to team media filter indexes: 4 to 0, 6 to 1,
                        // 5 to 2, and the adjacent pair "2,8" to 3. For example, "4,2,8" yields
                        // "0,3", while "2" alone yields nothing, because the pair check is a plain
                        // substring test.
                        if (!mediaGalleryFilters.isNullOrEmpty()) {
                            // maps the gallery filter codes to team media filter indexes
                            val mediaFilter = java.util.ArrayList<String?>()
                            if (mediaGalleryFilters!!.contains("4")) {
                                mediaFilter.add("0")
                            }
                            if (mediaGalleryFilters!!.contains("6")) {
                                mediaFilter.add("1")
                            }
                            if (mediaGalleryFilters!!.contains("5")) {
                                mediaFilter.add("2")
                            }
                            if (mediaGalleryFilters!!.contains("2,8")) {
                                mediaFilter.add("3")
                            }
                            Cache.teamMediaFilter = TextUtils.join(",", mediaFilter)
                        }
                        markActivityAsPerformed()
                        startActivity(intent)
                    }
                }
            } else if ((currentTab == getString(Constants.PROJECT_ACTIONS_TRACKERS))
                || (currentTab == ConfigurationCache.TrackersLabel)
            ) {
                if (this.currentTab == currentTab) {
                    isHorizontalTab = false
                } else if (project != null) {
                    if (project!!.isMyGroup || !(project!!.isPrivate)) {
                        val intent =
                            Intent(activityRef!!.get(), TrackersListView::class.java)
                        intent.putExtra("projectId", projectId)
                        intent.putExtra("projectName", "")
                        markActivityAsPerformed()
                        startActivity(intent)
                    }
                }
            } else if ((currentTab == getString(Constants.PROJECT_ACTIONS_LEARNS))
                || (currentTab == ConfigurationCache.LearnsLabel)
            ) {
                if (this.currentTab == currentTab) {
                    isHorizontalTab = false
                } else if (project != null) {
                    if (project!!.isMyGroup || !(project!!.isPrivate)) {
                        val intent = Intent(activityRef!!.get(), LMSActivity::class.java)
                        intent.putExtra("projectId", projectId)
                        intent.putExtra("projectName", "")
                        markActivityAsPerformed()
                        startActivity(intent)
                    }
                }
            } else {
                // Unrecognised tags leave the drawer open.
                closeDrawer = false
            }

            // Closes the drawer unless a branch already toggled it or asked to keep it open.
            if (closeDrawer) {
                toggleDrawerLayoutNew()
            }
            // On CompanyInfoActivity for a team whose landing page is not the generic pages
            // string, RESULT_OK is set for the caller.
            if (this is CompanyInfoActivity && projectId.isNotEmpty() && !landingPage.equals(
                    getString(R.string.str_pages), ignoreCase = true
                )
            ) {
                setResult(Activity.RESULT_OK)
            }

            // A landing-page screen stays open under the module it launched. A top-level screen
            // (no parent) whose tap did not hit an already-shown module finishes, so module
            // screens replace each other rather than stacking.
            if (projectLanding) {
                return
            } else {
                if ((parent == null) && isHorizontalTab) {
                    handleBack()
                }
            }
        }
    }

    /**
     * Opens TaskListNewScreen for projectId. The extras fromProject, extra_info 7 and an empty
     * hName are always set, and isChat only in chat mode.
     */
    private fun openTaskList(isChat: Boolean) {
        val taskIntent = Intent(
            activityRef!!.get(), TaskListNewScreen::class.java
        ).putExtra("fromProject", true)
        if (isChat) {
            taskIntent.putExtra("isChat", true)
        }
        taskIntent.putExtra("extra_info", 7)
        taskIntent.putExtra("hName", "")
        taskIntent.putExtra("project_id", projectId)
        markActivityAsPerformed()
        startActivity(taskIntent)
    }

    /**
     * Maps a module's resource id to the string resource of its icon. It compares the resolved
     * text ignoring case and, for calendar, media, trackers and learns, also by prefix. Pages also
     * match the team's pageLable, and unmatched names fall back to the inbox icon.
     */
    private fun getModuleIcon(itemText: Int): Int {
        val moduleName = getString(itemText)
        if (moduleName.equals(getString(R.string.members_txt), ignoreCase = true)) {
            return R.string.far_fa_user
        } else if (moduleName.equals(getString(R.string.tab_wall_str), ignoreCase = true)) {
            return R.string.far_fa_inbox
        } else if (moduleName.equals(getString(R.string.str_files), ignoreCase = true)) {
            return R.string.far_fa_file
        } else if (moduleName.equals(
                getString(R.string.str_tasks),
                ignoreCase = true
            ) || moduleName.equals(TaskCache.taskNamePlural, ignoreCase = true)
        ) {
            return R.string.far_fa_tasks
        } else if (moduleName.equals(getString(R.string.str_posts), ignoreCase = true)) {
            return R.string.far_fa_quote_left
        } else if (moduleName.equals(getString(R.string.str_wikis), ignoreCase = true)) {
            return R.string.far_fa_file_word
        } else if (moduleName.equals(getString(R.string.settings_str), ignoreCase = true)) {
            return R.string.far_fa_cog
        } else if ((moduleName.equals(
                getString(R.string.str_pages),
                ignoreCase = true
            )) || moduleName.equals(project!!.pageLable, ignoreCase = true)
        ) {
            return R.string.far_fa_file
        } else if (moduleName.equals(ConfigurationCache.IdeaLabel, ignoreCase = true) || moduleName.equals(
                getString(R.string.str_ideas),
                ignoreCase = true
            )
        ) {
            return R.string.far_fa_lightbulb
        } else if (moduleName.equals(getString(R.string.str_messenger), ignoreCase = true)) {
            return R.string.far_fa_comment
        } else if ((moduleName.startsWith(getString(R.string.str_calendar)))) {
            return R.string.far_fa_calendar
        } else if ((moduleName.equals(
                getString(R.string.str_media_galleries),
                ignoreCase = true
            )) || (moduleName.startsWith(getString(R.string.str_media_gallery)))
        ) {
            return R.string.far_fa_video
        } else if ((moduleName.equals(
                getString(R.string.str_trackers_module_title),
                ignoreCase = true
            )) || (moduleName.startsWith(getString(R.string.str_trackers_module_title)))
        ) {
            return R.string.far_fa_table
        } else if ((moduleName.equals(
                getString(R.string.str_learns_module_title),
                ignoreCase = true
            )) || (moduleName.startsWith(getString(R.string.str_learns_module_title)))
        ) {
            return R.string.far_fa_book_reader
        } else {
            return R.string.far_fa_inbox
        }
    }

    /**
     * feedType 1 opens PostView for posts with type 0. feedType 2 opens wikis with type 1, in
     * PostView when isCurrentSever is true and in PostViewOld otherwise. The opened screen's
     * readIntent stores type as pageType, which lets its drawer mark posts or wikis. Any other
     * value opens PostView carrying only the team id.
     */
    private fun openPostView(feedType: Int) {
        val activity = activityRef!!.get()
        var postIntent = Intent(activity, PostView::class.java)
        when (feedType) {
            1 -> {
                postIntent.putExtra("action", "Posts")
                postIntent.putExtra("type", 0)
            }
            2 -> {
                val cls =
                    if (Utility.isCurrentSever(activityRef!!.get())) PostView::class.java else PostViewOld::class.java
                postIntent = Intent(activityRef!!.get(), cls)
                postIntent.putExtra("action", "Wikis")
                postIntent.putExtra("type", 1)
            }
        }
        postIntent.putExtra("id", project!!.id)
        markActivityAsPerformed()
        startActivity(postIntent)
    }

    /**
     * Recreates the weak reference when it is missing or its referent has been cleared, so later
     * !! dereferences find this activity.
     */
    private fun checkActivityInstance() {
        if (null == activityRef || null == activityRef!!.get()) activityRef = WeakReference(this)
    }

    /**
     * Inflates a new join view for a team the user has not joined and stores it in joinFooterView.
     * Its text is the team description when there is one. Otherwise it is a message chosen by
     * privacy and teamType (1, 2, 3 or other), with format args filled from the configured
     * singular name for that type. The join button shows only for teams that are not special, that
     * others can join and that are not teamType 3; once a join request is recorded, the button is
     * hidden in favour of the stored message.
     */
    @SuppressLint("InflateParams")
    private fun restoreRecentModels(): View? {
        val inflater = activityRef!!.get()!!
            .getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        joinFooterView = inflater.inflate(R.layout.join_footer_layout, null, false)
        joinFooterView!!.visibility = View.VISIBLE
        val textSummaryView = joinFooterView!!.findViewById<View>(R.id.join_txt) as TextView
        val isDept = project!!.teamType == 3
        var infoMsg = ""
        if (project!!.description != null && project!!.description.length > 0) {
            infoMsg = project!!.description
        } else {
            if (project!!.isPrivate) {
                if ((project!!.teamType == 1) && (!project!!.convSpecialType) && (project!!.otherUsersCanJoin)) {
                    val joinmsgTemp = resources.getString(R.string.str_join_private_team)
                    // For example, a private teamType 1 team named Design, with
                    // ProjectSingularName "Team", formats the args "'Design' Team", "Team", "Team"
                    // and "Team".
                    val args = arrayOfNulls<Any>(4)
                    args[0] = "'" + project!!.name + "' " + ConfigurationCache.ProjectSingularName
                    args[1] = ConfigurationCache.ProjectSingularName
                    args[2] = ConfigurationCache.ProjectSingularName
                    args[3] = ConfigurationCache.ProjectSingularName
                    infoMsg = String.format(joinmsgTemp, *args)
                } else if ((project!!.teamType == 1) && (project!!.convSpecialType || (!project!!.otherUsersCanJoin))) {
                    val joinmsgTemp = resources.getString(R.string.str_special_team_join_msg)
                    val args = arrayOfNulls<Any>(2)
                    args[0] = "'" + project!!.name + "' "
                    args[1] = ConfigurationCache.ProjectSingularName
                    infoMsg = String.format(joinmsgTemp, *args)
                } else if ((project!!.teamType == 2) && (!project!!.convSpecialType) && (project!!.otherUsersCanJoin)) {
                    val args1 = arrayOfNulls<Any>(4)
                    args1[0] = "'" + project!!.name + "' " + ConfigurationCache.GroupSingularName
                    args1[1] = ConfigurationCache.GroupSingularName
                    args1[2] = ConfigurationCache.GroupSingularName
                    args1[3] = ConfigurationCache.GroupSingularName
                    infoMsg = String.format(
                        resources.getString(R.string.str_join_private_team),
                        *args1
                    )
                } else if ((project!!.teamType == 2) && (project!!.convSpecialType || (!project!!.otherUsersCanJoin))) {
                    val joinmsgTemp = resources.getString(R.string.str_special_team_join_msg)
                    val args = arrayOfNulls<Any>(2)
                    args[0] = "'" + project!!.name + "' "
                    args[1] = ConfigurationCache.GroupSingularName
                    infoMsg = String.format(joinmsgTemp, *args)
                } else if ((project!!.teamType == 3)) {
                    val args1 = arrayOfNulls<Any>(3)
                    args1[0] = "'" + project!!.name + "' " + ConfigurationCache.DepartmentSingularName
                    args1[1] = ConfigurationCache.DepartmentSingularName
                    args1[2] = ConfigurationCache.DepartmentSingularName
                    infoMsg = String.format(
                        resources.getString(R.string.str_join_pvt_dept),
                        *args1
                    )
                } else {
                    // Private teams of any other type use the literal word Opportunity where a
                    // configured name would go.
                    val args2 = arrayOfNulls<Any>(4)
                    args2[0] = "'" + project!!.name + "' " + "Opportunity"
                    args2[1] = "Opportunity"
                    args2[2] = "Opportunity"
                    args2[3] = "Opportunity"
                    infoMsg = String.format(
                        resources.getString(R.string.str_join_private_team),
                        *args2
                    )
                }
            } else {
                if (project!!.teamType == 1) {
                    val args1 = arrayOfNulls<Any>(2)
                    args1[0] = ConfigurationCache.ProjectSingularName
                    args1[1] = ConfigurationCache.ProjectSingularName
                    infoMsg = String.format(
                        resources.getString(R.string.str_join_public_team),
                        *args1
                    )
                } else if (project!!.teamType == 2) {
                    val args1 = arrayOfNulls<Any>(2)
                    args1[0] = ConfigurationCache.GroupSingularName
                    args1[1] = ConfigurationCache.GroupSingularName
                    infoMsg = String.format(
                        resources.getString(R.string.str_join_public_team),
                        *args1
                    )
                } else if ((project!!.teamType == 3)) {
                    if (!newServer) {
                        val args1 = arrayOfNulls<Any>(2)
                        args1[0] = ConfigurationCache.DepartmentSingularName
                        args1[1] = ConfigurationCache.DepartmentSingularName
                        infoMsg = String.format(
                            resources.getString(R.string.str_join_public_dept_old_server),
                            *args1
                        )
                    } else {
                        val args1 = arrayOfNulls<Any>(2)
                        args1[0] = ConfigurationCache.DepartmentSingularName
                        args1[1] = ConfigurationCache.DepartmentSingularName
                        infoMsg = String.format(
                            resources.getString(R.string.str_join_public_dept),
                            *args1
                        )
                    }
                } else {
                    val args1 = arrayOfNulls<Any>(2)
                    args1[0] = "Opportunity"
                    args1[1] = "Opportunity"
                    infoMsg = String.format(
                        resources.getString(R.string.str_join_public_team),
                        *args1
                    )
                }
            }
        }
        if (!project!!.convSpecialType) {
            if (project!!.otherUsersCanJoin && !isDept) {
                joinFooterView!!.findViewById<View>(R.id.join_btn).visibility = View.VISIBLE
                // The button's click reaches onClick through its join_btn id, which sends the join
                // request.
                joinFooterView!!.findViewById<View>(R.id.join_btn).tag = "from"
                joinFooterView!!.findViewById<View>(R.id.join_btn).setOnClickListener(
                    activityRef!!.get()
                )
            } else {
                joinFooterView!!.findViewById<View>(R.id.join_btn).visibility = View.GONE
            }
        } else {
            joinFooterView!!.findViewById<View>(R.id.join_btn).visibility = View.GONE
        }
        // A recorded join request overrides the button setting above. The stored message is shown,
        // and it is empty while the request is still pending.
        if (Cache.jointReqTeamList.containsKey(project!!.id)) {
            joinFooterView!!.findViewById<View>(R.id.join_btn).visibility = View.GONE
            val message = Cache.jointReqTeamList[project!!.id]
            (joinFooterView!!.findViewById<View?>(R.id.joinSummary) as TextView).text = message
            joinFooterView!!.findViewById<View>(R.id.joinSummary).visibility = View.VISIBLE
        }
        textSummaryView.text = infoMsg
        return joinFooterView
    }

    /**
     * Opens the team chat in MAComposeScreen when the team is unarchived, joined and chat-enabled;
     * in every other case it opens the MAConversationScreen list. It returns without launching
     * anything when this screen is already MAComposeScreen.
     */
    private fun storeRecentModels() {
        checkActivityInstance()
        if (null != project) {
            if ((project == null) || (!project!!.isArchived && project!!.isMyGroup)
            ) if (project!!.isChatEnabled) {
                val intent =
                    Intent(activityRef!!.get(), MAComposeScreen::class.java)
                if (this is MAComposeScreen) {
                    return
                }
                // A team with a non-blank id but no cached conversation is marked stale and added
                // to Cache as a chat before the screen opens. FROM_NOTIFICATION is sent only for a
                // team that is not stale.
                if ((project!!.id != null) && project!!.id.trim { it <= ' ' }
                        .length != 0 && Cache.getConversation(project!!.id) == null
                ) {
                    project!!.isDataStale = true
                    Cache.getInstance().addChat(project)
                }
                intent.putExtra("conv_id", project!!.id)
                intent.putExtra("isNewConversation", false)
                intent.putExtra("fromInfo", true)
                intent.putExtra("fromProject", true)
                if (!(project!!.isDataStale)) intent.putExtra(
                    "FROM_NOTIFICATION", true
                )
                markActivityAsPerformed()
                startActivity(intent)
                return
            }
        }
        markActivityAsPerformed()
        startActivity(
            Intent(
                activityRef!!.get(),
                MAConversationScreen::class.java
            )
        )
    }

    /**
     * Called from the drawer header. It starts ProjectSummaryScreen and then toggles the drawer,
     * which closes it when it is open.
     */
    fun showSummaryScreen() {
        val captureIntent =
            Intent(activityRef!!.get(), ProjectSummaryScreen::class.java)
        captureIntent.putExtra("projectId", project!!.id)
        captureIntent.putExtra("FROM_LINK", fromLink)
        markActivityAsPerformed()
        startActivity(captureIntent)
        toggleDrawerLayoutNew()
    }

    /**
     * Sets isActivityPerformed before finishing, so EngageBaseActivity can tell this exit came
     * from the app's own navigation.
     */
    private fun handleBack() {
        isActivityPerformed = true
        finish()
    }

    /**
     * Subclasses call this with their layout. With isContain true, the layout goes inside the base
     * menu drawer, the options list is bound to onItemClick, currentTab and landingPage are
     * seeded, and the menu is built. With false, the plain layout is set and the drawer is locked
     * closed. In both cases the compose button is set up afterwards.
     */
    fun setProjectMenuDrawer(contentId: Int, isContain: Boolean = false) {
        if (isContain) {
            super.setMenuDrawer(contentId)
            optionsList =
                findViewById<View>(R.id.nav_view).findViewById<View>(R.id.options_list_id) as ListView
            optionsList!!.onItemClickListener = activityRef!!.get()
            if ((Cache.tempprojectActionsList.size > 0) && (project != null)) {
                // The stored landingPageIndex is used only when landingPage is the pages or wall
                // constant. For example, actions [wall, files, pages] with index 2 and a pages
                // landing page seed the pages name; any other case seeds the first action.
                if ((project!!.landingPageIndex != -1) && ((project!!.landingPage != null) && (project!!.landingPage == Constants.PROJECT_LANDING_PAGE_PAGES
                            || project!!.landingPage == Constants.PROJECT_LANDING_PAGE_WALL))
                ) {
                    currentTab = getString(Cache.tempprojectActionsList[project!!.landingPageIndex]!!)
                    landingPage = currentTab
                } else {
                    currentTab = getString(Cache.tempprojectActionsList[0]!!)
                    landingPage = currentTab
                }
            }
            // A project still missing at this point gets one more readIntent attempt before the
            // menu is built.
            if (project == null) {
                readIntent()
            }
            canShowPrompts()
        } else {
            super.setContentView(contentId)
            findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(
                DrawerLayout.LOCK_MODE_LOCKED_CLOSED
            )
        }
        updateComposeActions()
    }

    /**
     * Closes the end drawer when it is open. Otherwise it opens it and rebuilds the menu, so the
     * rows reflect current cache state each time. Layouts without drawer_layout are left alone.
     */
    fun toggleDrawerLayoutNew() {
        if (findViewById<View?>(R.id.drawer_layout) != null) {
            if ((findViewById<View>(R.id.drawer_layout) as DrawerLayout).isDrawerOpen(Gravity.END)) {
                (findViewById<View>(R.id.drawer_layout) as DrawerLayout).closeDrawer(Gravity.END)
            } else {
                (findViewById<View>(R.id.drawer_layout) as DrawerLayout).openDrawer(Gravity.END)
                if (project == null) {
                    readIntent()
                }
                canShowPrompts()
            }
        }
    }

    /**
     * When the layout has a compose button, it is shown, coloured and given onTouch as its touch
     * handler before the action list is built; layouts without one are left alone.
     */
    open fun updateComposeActions() {
        val composeBtn = findViewById<View?>(R.id.compose_btn)
        if (composeBtn != null) {
            composeBtn.visibility = View.VISIBLE
            Utility.setComposeBtnColor(activityRef!!.get(), composeBtn)
            composeBtn.setOnTouchListener(activityRef!!.get())
            updateUniversalComposeOptions()
        }
    }


    /**
     * Asks Utility for the share actions that apply to this project and hides the compose button
     * when there are none.
     */
    open fun updateUniversalComposeOptions() {
        val actionlist = Utility.getAppsRelatedShareActions(activityRef!!.get(), "", true, project)
        composeActions = ArrayList<String>(Arrays.asList(*actionlist))
        if (composeActions!!.isEmpty()) {
            findViewById<View>(R.id.compose_btn).visibility = View.GONE
        } else if (AudioExoService.player != null) {
            val layoutParams = findViewById<View>(R.id.compose_btn).layoutParams
            if (layoutParams is RelativeLayout.LayoutParams) {
                layoutParams.bottomMargin = UiUtility.dpToPx(activityRef!!.get(), 90f)
            } else if (layoutParams is LinearLayout.LayoutParams) {
                layoutParams.bottomMargin = UiUtility.dpToPx(activityRef!!.get(), 90f)
            }
        }
    }

    /**
     * Handles request replies after EngageBaseActivity has processed them, acting only when the
     * base class has not handled the reply. The progress dialog is dismissed for every
     * transaction. Join replies (126) either report their error or show the server message, update
     * join state and possibly close this screen.
     */
    override fun cacheModified(transaction: MTransaction): MResponse {
        val response = transaction.mResponse.response
        val ret = super.cacheModified(transaction)
        val requestType = transaction.requestType
        ProgressDialogHandler.dismiss(activityRef!!.get(), PostView.PROGRESS_DIALOG_TAG)
        if (!ret.isHandled) {
            if (ret.isError) {
                ProgressDialogHandler.dismiss(this, "DIALOG")
                var errorMsg: String? = ret.errorString
                // A non-blank error code of 1003 clears the message, so nothing is shown for it.
                if ((ret.code != null && ret.code.trim { it <= ' ' }
                        .isNotEmpty()) && ret.code.equals(
                        "1003",
                        ignoreCase = true
                    )
                ) errorMsg = null
                // Join errors go to mHandler with what -1, except blank messages and the
                // group_info_not_available text.
                if (requestType == 126) {
                    if (errorMsg != null) if (errorMsg.trim { it <= ' ' }
                            .isNotEmpty() && errorMsg != applicationContext.getString(R.string.group_info_not_available)) {
                        val message = mHandler.obtainMessage(-1, 0, 0, errorMsg)
                        mHandler.sendMessage(message)
                    }
                }
            } else {
                if (requestType == 126) {
                    // Assumes extraInfo is a map and the response's data entry is a map, as set up
                    // by the join request.
                    val map = transaction.extraInfo as HashMap<String, Any>
                    val res = response["data"] as HashMap<String, Any>
                    if (null != activityRef!!.get() && null != res["message"]) {
                        MAToast.makeText(
                            activityRef!!.get(),
                            res["message"].toString(),
                            Toast.LENGTH_SHORT
                        )
                    }
                    // When the server added the user to a public team, this screen closes.
                    if (map["addedProject"] != null) {
                        if (!(map["project"] as Project).isPrivate) {
                            val lParent = getParent()
                            markActivityAsPerformed()
                            // A top-level screen returns result 1016 and sets Cache.isTeamJoin.
                            // Inside ProjectDetailsView, the parent's own intent is started again
                            // after finishing.
                            if (lParent == null) {
                                setResult(1016)
                                Cache.isTeamJoin = true
                                finish()
                            } else {
                                finish()
                                startActivity((getParent() as ProjectDetailsView).intent)
                            }
                        }
                    }
                    // Runs even after the finish above: the reply message becomes the stored join
                    // text, and the join fragment is attached again in the container from the last
                    // call.
                    Cache.jointReqTeamList.put(projectId, res["message"].toString())
                    attacheProjectJoinFragment(joinContainerId, project!!)
                }
            }
        }
        return ret
    }

    /**
     * Replaces the content of container id with a ProjectJoinFragment for the given team and
     * remembers id for cacheModified. commitAllowingStateLoss lets the commit go through after
     * state has been saved, and any exception is only printed.
     */
    open fun attacheProjectJoinFragment(id: Int, project: Project) {
        val projectJoinFragment: ProjectJoinFragment = ProjectJoinFragment()
        projectJoinFragment.setProject(project)
        joinContainerId = id
        try {
            supportFragmentManager.beginTransaction().replace(
                id, projectJoinFragment, "tag"
            ).commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * These accessors let subclasses read or replace the compose action list that onTouch hands to
     * the dialog.
     */
    protected fun getList(): ArrayList<String>? {
        return composeActions
    }

    protected fun setList(list: ArrayList<String>?) {
        composeActions = list
    }

    protected fun isFromLink(): Boolean {
        return fromLink
    }

    protected fun setFromLink(fromLink: Boolean) {
        this.fromLink = fromLink
    }

    protected fun isProjectLanding(): Boolean {
        return projectLanding
    }

    protected fun setProjectLanding(projectLanding: Boolean) {
        this.projectLanding = projectLanding
    }

    /**
     * Called before most launches in this class. It sets the inherited isActivityPerformed flag
     * and, when the parent is ProjectDetailsView, tells the parent through
     * updateChildActivityPerformed.
     */
    fun markActivityAsPerformed() {
        isActivityPerformed = true
        if (parent is ProjectDetailsView) {
            (getParent() as ProjectDetailsView).updateChildActivityPerformed()
        }
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        // activityRef is set before super.onCreate, so the !! dereferences in this class do not
        // fail if they are reached during the base class's creation.
        activityRef = WeakReference<ProjectBaseActivity?>(this)
        super.onCreate(savedInstanceState)
        Utility.setApplicationLocale(this)
        readIntent()
    }

    /**
     * Builds the shared module list only when it is empty, so a list left by an earlier team
     * screen is reused as is.
     */
    protected override fun onStart() {
        super.onStart()
        if (((project != null) && Cache.tempprojectActionsList.isEmpty())) {
            Cache.getInstance().buildProjectActionList(activityRef!!.get(), project)
        }
        Log.d("ProjectBaseActivity", "onStart()")
    }

    /**
     * Animates the compose button on press and release, and opens the compose dialog on release.
     * Other views go to EngageBaseActivity. Every event returns true, so all touches are consumed.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (v.id == R.id.compose_btn) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> v.startAnimation(UiUtility.getAnimation(1.0f, 0.5f))
                MotionEvent.ACTION_UP -> {
                    v.startAnimation(UiUtility.getAnimation(0.5f, 1.0f))
                    if (v.id == R.id.compose_btn) {
                        // A guest in the chat app gets start-chat added after the action list is
                        // rebuilt, but only for teams that are chat-enabled and allow guest chat.
                        if ((Engage.isGuestUser) && AppManager.isMangoChat) {
                            if (project != null && project!!.isChatEnabled && project!!.canGuestDoChat) {
                                this.updateUniversalComposeOptions()
                                // In the team health app, start-chat goes in before the last
                                // entry; otherwise it is appended.
                                if (resources.getBoolean(R.bool.isTeamHealthApp)) composeActions!!.add(
                                    composeActions!!.size - 1,
                                    getString(R.string.start_chat)
                                )
                                else composeActions!!.add(getString(R.string.start_chat))
                            }
                        }
                        // Teams with chat disabled lose the start-chat entry, whatever built the
                        // list.
                        if ((project != null) && !(project!!.isChatEnabled)) {
                            composeActions!!.remove(getString(R.string.start_chat))
                        }
                        // The dialog opens only while the activity is alive, so a release after
                        // finishing shows nothing.
                        if (UiUtility.isActivityAlive(activityRef!!.get()))
                            Utility.openComposeDialog(
                                activityRef!!.get(),
                                composeActions
                            ).show()
                    }
                }

                MotionEvent.ACTION_CANCEL -> v.startAnimation(UiUtility.getAnimation(0.5f, 1.0f))
            }
        } else {
            super.onTouch(v, event)
        }
        return true
    }

    /**
     * Reads the launching extras into this screen's fields and resolves project from them. Without
     * extras, the screen finishes.
     */
    fun readIntent() {
        val callingIntent = intent
        val bundle = callingIntent.extras
        if (bundle != null) {
            // The team id comes from the first key found in the order projectId, projectID, id,
            // conv_id, project_id. For example, when both projectId and conv_id are present,
            // projectId wins.
            if (bundle.containsKey("projectId")) {
                projectId = bundle.getString("projectId", "")!!
            } else if (bundle.containsKey("projectID")) {
                projectId = bundle.getString("projectID", "")!!
            } else if (bundle.containsKey("id")) {
                projectId = bundle.getString("id", "")!!
            } else if (bundle.containsKey("conv_id")) {
                projectId = bundle.getString("conv_id", "")!!
            } else if (bundle.containsKey("project_id")) {
                projectId = bundle.getString("project_id")!!
            }
            if (bundle.containsKey("FROM_LINK")) {
                fromLink = bundle.getBoolean("FROM_LINK")
            }
            if (bundle.containsKey("type")) pageType = bundle.getInt("type")
            if (bundle.containsKey("isProjectLanding")) {
                projectLanding = bundle.getBoolean("isProjectLanding")
            }
            if (bundle.containsKey("selTag")) {
                // selTagIndex is read only when the selTag key is present, and defaults to -1.
                selTagIndex = bundle.getInt("selTagIndex", -1)
            }
            if (bundle.containsKey("mediaGalleryFilters")) {
                mediaGalleryFilters = bundle.getString("mediaGalleryFilters")
            }

            bundle.getBoolean("join")
            adhocGroup = bundle.getBoolean("isAdhoc")
            if (bundle.containsKey("fromChat")) {
                fromChat = bundle.getBoolean("fromChat")
            }
            // The team comes from MATeamsCache. If it is not there, a link launch uses
            // MATeamsCache.tempProject; otherwise project stays null.
            project = MATeamsCache.getProject(projectId)
            if (project == null) {
                if (fromLink) {
                    project = MATeamsCache.tempProject
                }
            }
        } else {
            handleBack()
        }
    }

    companion object {
    }
}
