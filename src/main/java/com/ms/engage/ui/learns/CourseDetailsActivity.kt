/*
 * The screen is built from the cached course when there is one, and the course is always requested
 * again, as a lite request when a cached copy was already drawn. cacheModified merges a returned
 * course into Cache.learnMasterMap or reduces a prerequisite list to the unfinished names. It then
 * posts a what=1 message with arg1 set to the request type, arg2 set to 3 or 4, and obj holding
 * that data or the error text. handleUI clears the progress indicators, redraws the header and
 * buttons, and tells only the visible tab to refresh. Tabs are created once, when the course is
 * first known, and are switched by show and hide rather than replace. Coming back from the rating
 * screen or the course player triggers a full reload.
 */
package com.ms.engage.ui.learns

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListPopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.ILTSessionModel
import com.ms.engage.model.LearnModel
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.learns.adapters.EnrollSessionClickListener
import com.ms.engage.ui.learns.adapters.OnCurricullumCourseListener
import com.ms.engage.ui.learns.fragments.CourseContentFragment
import com.ms.engage.ui.learns.fragments.CourseInfoFragment
import com.ms.engage.ui.learns.fragments.CurriculumContentFragment
import com.ms.engage.ui.learns.fragments.ILTCourseFragment
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.TextAwesome
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction
import java.lang.ref.WeakReference

/**
 * One course: its info tab (CourseInfoFragment) and its content tab, which is the chapters
 * (CourseContentFragment), the curriculum steps (CurriculumContentFragment) or the instructor led
 * sessions (ILTCourseFragment). Extras: "courseId", "courseName", "from_curriculum",
 * "is_instructor_led", "from_certificate" (opened from a certificate preview). The course comes
 * from Cache.learnMasterMap and is refreshed with getCourseDetail; the tabs send their requests
 * with this activity as listener and the answers go back to the tab on screen.
 */
class CourseDetailsActivity : EngageBaseActivity(), OnCurricullumCourseListener, EnrollSessionClickListener {

    /**
     * A weak reference is passed to the toolbar, the listeners and the requests. It is set before
     * super.onCreate.
     */
    lateinit var instance: WeakReference<CourseDetailsActivity>
    lateinit var headerBar: MAToolBar
    /**
     * This is null until the course is in the cache, and most methods return early while it is
     * null.
     */
    var learnModel: LearnModel? = null
    /**
     * This is set only by showMoreActionMenu, so it must not be read before that method has run.
     */
    lateinit var moreOptionsPopup: ListPopupWindow

    /** Asks the curriculum tab for one lite refresh when it next shows its steps. */
    var isCurriculumRefreshLite = false
    /**
     * Set to true when the rating screen or the course player is started for a result, and again
     * when either returns.
     */
    var isFromActivityResult = false
    var isFromReviewActivity = false
    var isToolbarExpanded = false
    @JvmField
    var isFromCertificatePreview = false
    /**
     * getSelectedFilters copies these from the sessions tab, and both stay null until it runs.
     */
    var selectedLocationString: String? = null
    var selectedTimeString: String? = null

    private var courseIdValue = ""
    private var fromCurriculum = false
    private var isInstructorLed = false
    /** A pull-to-refresh is under way: its spinner is the only progress shown. */
    private var isRefreshLite = false
    /**
     * The tabs in tab order: index 0 is always the info tab and index 1 is the single content tab
     * chosen in setUpTabs. The list stays empty until a course is known.
     */
    private val fragments = ArrayList<Fragment>()

    /** The tab on screen. */
    val currentFragment: Fragment?
        get() = fragments.firstOrNull { it.isAdded && !it.isHidden }

    fun getCourseId(): String = courseIdValue

    override fun onCreate(savedInstanceState: Bundle?) {
        instance = WeakReference(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.course_details_activity)
        courseIdValue = intent.getStringExtra("courseId") ?: ""
        fromCurriculum = intent.getBooleanExtra("from_curriculum", false)
        isInstructorLed = intent.getBooleanExtra("is_instructor_led", false)
        isFromCertificatePreview = intent.getBooleanExtra("from_certificate", false)

        headerBar = MAToolBar(instance.get(), findViewById<Toolbar>(R.id.headerBar))
        val courseName = intent.getStringExtra("courseName")
        // Until the course loads, the title is the passed name or, if that is empty, the
        // configured singular course label. updateUI later replaces it with the course's own name.
        headerBar.setActivityName(
            if (courseName.isNullOrEmpty()) ConfigurationCache.lmsCourseLabelSingular else courseName,
            instance.get(), true
        )

        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(CourseRefreshListener(this))
        findViewById<Button>(R.id.course_action_btn).setOnClickListener(CourseDetailsButtonClickListener(this))
        findViewById<Button>(R.id.course_secondary_btn).setOnClickListener(CourseDetailsSecondClickListener(this))
        findViewById<TextAwesome>(R.id.more_action_menu).setOnClickListener(MoreActionClickListener(this))

        // With a cached course the screen is drawn at once and a lite request follows. Without one
        // nothing is drawn, a full request is sent, and a later course answer in handleUI builds
        // the tabs.
        learnModel = Cache.learnMasterMap[courseIdValue]
        if (learnModel != null) {
            setUpTabs()
            updateUI()
        }
        sendRequest(learnModel != null)
    }

    /** Reloads the course (lite: without the parts the tabs load themselves). */
    @JvmOverloads
    fun sendRequest(isLite: Boolean, isRefresh: Boolean = false) {
        // The header loader is skipped for a pull refresh or while a lite refresh runs, so the
        // swipe spinner is the only progress shown. For example, sendRequest(true, true) adds no
        // loader, while sendRequest(false) shows it.
        if (!isRefresh && !isRefreshLite)
            headerBar.showProgressLoaderInUI()
        RequestUtility.getCourseDetail(instance.get(), courseIdValue, isLite)
    }

    fun setRefreshLite(value: Boolean) {
        // handleUI clears this again on any error and on every course answer.
        isRefreshLite = value
    }

    /**
     * Either the intent flag or the course's delivery mode makes the course instructor led.
     */
    private fun isILT(model: LearnModel): Boolean =
        isInstructorLed || model.deliveryMode == "lms_instructor_led_training"

    private fun setUpTabs() {
        // This runs only once. Later course answers call it again, but by then the list is not
        // empty and it returns.
        if (fragments.isNotEmpty()) return
        val model = learnModel ?: return
        // Fragments restored into the container after a recreation are removed, because the tabs
        // always use the new instances in fragments. commitAllowingStateLoss lets this run even
        // after state has been saved.
        val restored = supportFragmentManager.fragments.filter { it.id == R.id.course_fragment_container }
        if (restored.isNotEmpty()) {
            val cleanup = supportFragmentManager.beginTransaction()
            restored.forEach { cleanup.remove(it) }
            cleanup.commitAllowingStateLoss()
        }
        // Each tab gets its own copy of the same arguments, so no tab shares a Bundle instance
        // with another.
        val args = Bundle().apply {
            putString("courseId", courseIdValue)
            putBoolean("fromDetailsWebView", false)
        }
        val titles = ArrayList<String>()
        fragments.add(CourseInfoFragment().apply { arguments = Bundle(args) })
        titles.add(getString(R.string.uirest2_about))
        // The order of these branches matters. A curriculum wins over instructor led, so a
        // curriculum with the instructor-led delivery mode still gets the steps tab.
        when {
            model.isCurriculum -> {
                fragments.add(CurriculumContentFragment().apply { arguments = Bundle(args) })
                titles.add(ConfigurationCache.lmsStepLabel)
            }
            isILT(model) -> {
                fragments.add(ILTCourseFragment().apply { arguments = Bundle(args) })
                titles.add(ConfigurationCache.lmsSessionLabelPlural)
            }
            else -> {
                fragments.add(CourseContentFragment().apply { arguments = Bundle(args) })
                titles.add(ConfigurationCache.lmsChapterLabelPlural)
            }
        }
        val tabs = findViewById<TabLayout>(R.id.course_tabs)
        // The tabs are added before the listener, so the automatic selection of the first tab does
        // not call showTab. showTab(0) then shows the info tab explicitly.
        titles.forEach { tabs.addTab(tabs.newTab().setText(it)) }
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showTab(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        showTab(0)
    }

    /** The tabs stay added (their views keep listening to layout); the others are hidden. */
    private fun showTab(position: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        fragments.forEachIndexed { i, fragment ->
            if (i == position) {
                // For example, the first switch to tab 1 adds the content tab and hides the info
                // tab, and later switches only show and hide. A tab that is never selected is
                // never added, so currentFragment cannot return it.
                if (fragment.isAdded) transaction.show(fragment) else transaction.add(R.id.course_fragment_container, fragment)
            } else if (fragment.isAdded) {
                transaction.hide(fragment)
            }
        }
        // This commit may run after state is saved, for example when a tab is selected from a
        // handler message.
        transaction.commitAllowingStateLoss()
    }

    /** Header, buttons and certificate row from the course. */
    private fun updateUI() {
        val model = learnModel ?: return
        headerBar.setActivityName(model.name, instance.get(), true)
        val actionButton = findViewById<Button>(R.id.course_action_btn)
        // Instructors and instructor-led courses get no main button.
        if (model.isInstructor || isILT(model)) {
            actionButton.visibility = View.GONE
        } else {
            actionButton.visibility = View.VISIBLE
            // A server-given action name wins. Otherwise stage 0 shows Continue, stage 1 shows
            // View detail, and any other stage shows Start.
            actionButton.text = when {
                model.courseActionName.isNotEmpty() -> model.courseActionName
                model.stage == 0 -> getString(R.string.uirest2_continue)
                model.stage == 1 -> getString(R.string.str_view_detail)
                else -> getString(R.string.str_start)
            }
        }
        // Rating is offered once the course is under way or done and reviews are on.
        val secondaryButton = findViewById<Button>(R.id.course_secondary_btn)
        // For example, a course at stage 2, or a viewer who is the instructor, hides the button
        // even when reviews are on.
        secondaryButton.visibility =
            if (ConfigurationCache.isLMSReviewRatingShown && !model.isInstructor && (model.stage == 0 || model.stage == 1)) View.VISIBLE else View.GONE

        val certificateView = findViewById<TextView>(R.id.course_certificate_btn)
        val details = model.certificateDetails
        // The certificate row needs both certificate details and a non-empty preview url,
        // otherwise it is hidden.
        if (details != null && details.certificatePreviewUrl.isNotEmpty()) {
            certificateView.visibility = View.VISIBLE
            certificateView.setOnClickListener(CertificatePreviewClickListener(this, details, model))
        } else {
            certificateView.visibility = View.GONE
        }

        val sessionView = findViewById<TextView>(R.id.course_session_details)
        // An empty session id hides the session row, and the row's listener is not changed.
        if (model.iltSessionModel.iltSessionId.isNotEmpty()) {
            sessionView.visibility = View.VISIBLE
            sessionView.text = model.iltSessionModel.iltSessionTitle
            sessionView.setOnClickListener(SessionDetailsClickListener(this, model.iltSessionModel))
        } else {
            sessionView.visibility = View.GONE
        }
    }

    /** The main button: a curriculum starts or opens its steps, a course opens (after its prerequisites). */
    fun handleActionButtonClick() {
        val model = learnModel ?: return
        if (model.isCurriculum)
            // The real button is passed as the clicked view, so the listener behaves as if it had
            // been tapped.
            CurriculumClickListener(this).onClick(findViewById(R.id.course_action_btn))
        else
            PrerequisiteClickListener(this).onClick(findViewById(R.id.course_action_btn))
    }

    /** The second button rates the course. */
    fun handleSecondaryButtonClick() {
        val model = learnModel ?: return
        // The rating screen gets whether the course is already rated and whether it is done (stage
        // 1). Request code 2020 triggers a reload in onActivityResult.
        val intent = Intent(instance.get(), RatingActivity::class.java)
        intent.putExtra("courseId", courseIdValue)
        intent.putExtra("ratingDone", model.isRated)
        intent.putExtra("isCourseDone", model.stage == 1)
        isActivityPerformed = true
        isFromActivityResult = true
        startActivityForResult(intent, 2020)
    }

    fun showMoreActionMenu(anchor: View) {
        val model = learnModel ?: return
        // The first option follows the pin state: a pinned course offers unwatch, otherwise watch.
        // Share is offered only when the course has a link.
        val options = arrayListOf(if (model.isPinned) R.string.str_dm_unwatch_it else R.string.str_watch)
        if (model.mLink.isNotEmpty()) options.add(R.string.str_share)
        moreOptionsPopup = ListPopupWindow(this)
        moreOptionsPopup.anchorView = anchor
        moreOptionsPopup.width = resources.displayMetrics.widthPixels / 2
        // As with the options popup in other screens, the items are Int string ids. Their text is
        // loaded from the resource, and the id is kept as the tag for CourseOptionsClickListener.
        moreOptionsPopup.setAdapter(object : ArrayAdapter<Int>(this, android.R.layout.simple_list_item_1, options) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent) as TextView
                view.setText(options[position])
                view.tag = options[position]
                return view
            }
        })
        moreOptionsPopup.setOnItemClickListener(CourseOptionsClickListener(this))
        moreOptionsPopup.show()
    }

    /** Opens the course player on the course's own url. */
    fun openCourseWebView(model: LearnModel) {
        // The url is chosen in order: the go-to url, then the start url, then the learner url,
        // which may itself be empty.
        val url = when {
            model.gotoCourseUrl.isNotEmpty() -> model.gotoCourseUrl
            model.startCourseUrl.isNotEmpty() -> model.startCourseUrl
            else -> model.learnerCourseUrl
        }
        val intent = Intent(instance.get(), LearnDetailsWebView::class.java)
        intent.putExtra("courseId", model.id)
        intent.putExtra("courseName", model.name)
        intent.putExtra("courseUrl", url)
        isActivityPerformed = true
        isFromActivityResult = true
        // Request code 2021 makes onActivityResult reload the course when the player closes.
        startActivityForResult(intent, 2021)
    }

    fun sendPrerequisiteRequest(id: String) {
        RequestUtility.getCoursePreRequisiteList(instance.get(), id)
    }

    /** Shows the curriculum steps tab. */
    fun openCurriculum() {
        // Nothing happens when the course has no curriculum tab. Selecting the tab goes through
        // the tab listener, which shows it.
        val index = fragments.indexOfFirst { it is CurriculumContentFragment }
        if (index >= 0) findViewById<TabLayout>(R.id.course_tabs).getTabAt(index)?.select()
    }

    fun startCurriculumButtonClick() {
        // The overlay spinner stays visible until handleUI hides it on the next what=1 message.
        findViewById<LinearLayout>(R.id.llProgressBar).visibility = View.VISIBLE
        RequestUtility.startCurriculumCourse(instance.get(), courseIdValue)
    }

    fun showConfirmationDialog(title: String, message: String, type: Int) {
        // type is only logged. Every dialog gets a single OK button that just closes it.
        Log.d(TAG, "showConfirmationDialog() type $type")
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    /** The filters chosen on the sessions tab. */
    fun getSelectedFilters() {
        // When there is no sessions tab, nothing is copied and the previous values stay.
        val fragment = fragments.firstOrNull { it is ILTCourseFragment } as ILTCourseFragment? ?: return
        selectedLocationString = fragment.selectedLocationString
        selectedTimeString = fragment.selectedTimeString
    }

    override fun onCurricullumCourseClicked(model: LearnModel) {
        // Offline, a prerequisite course opens straight away without a check. Online, its
        // prerequisites are requested first and the answer decides.
        if (model.isPreRequisite && Utility.isNetworkAvailable(this)) {
            findViewById<LinearLayout>(R.id.llProgressBar).visibility = View.VISIBLE
            sendPrerequisiteRequest(model.id)
        } else {
            openCourseWebView(model)
        }
    }

    override fun enrolledSession(model: ILTSessionModel, isEnroll: Boolean) {
        findViewById<LinearLayout>(R.id.llProgressBar).visibility = View.VISIBLE
        // The spinner shows while the enrolment request runs. A 671 or 672 answer reloads the
        // course and its sessions.
        RequestUtility.enrollUnerollSession(instance.get(), courseIdValue, model.iltSessionId, isEnroll)
    }

    override fun cacheModified(transaction: MTransaction): MResponse {
        val response = super.cacheModified(transaction)
        if (!response.isHandled) {
            var extra: Any? = null
            if (!response.isError) {
                // This is the "data" entry of the parsed response, or null when the response has
                // none.
                val data = transaction.mResponse.response?.get("data")
                when (transaction.requestType) {
                    // A returned course is merged into the cached instance rather than replacing
                    // it. A course not yet cached is stored as it came.
                    600, 624 -> (data as? HashMap<*, *>)?.get("course")?.let { course ->
                        if (course is LearnModel) {
                            val cached = Cache.learnMasterMap[course.id]
                            if (cached != null) cached.merge(course) else Cache.learnMasterMap[course.id] = course
                        }
                    }
                    621 -> {
                        // The prerequisites still to complete before this course can open.
                        val pending = ArrayList<String>()
                        if (data is ArrayList<*>)
                            // For example, prerequisites A at stage 1 and B at stage 0 leave
                            // pending holding only B's name.
                            data.filterIsInstance<LearnModel>().filter { it.stage != 1 }.forEach { pending.add(it.name) }
                        // handleUI uses the first element as a key into Cache.learnMasterMap, and
                        // the second is the list of names.
                        extra = arrayOf(transaction.extraInfo?.toString() ?: "", pending)
                    }
                }
            } else {
                // On an error obj carries only the error text, whatever the request was.
                extra = response.errorString
            }
            // The message is posted for every unhandled answer, including request types that
            // handleUI then ignores.
            mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, if (response.isError) 4 else 3, extra))
        }
        return response
    }

    override fun handleUI(msg: Message) {
        if (msg.what != 1) {
            super.handleUI(msg)
            return
        }
        // If the activity is no longer alive, the message is dropped.
        if (!UiUtility.isActivityAlive(instance.get())) return
        // Both the header loader and the overlay spinner are cleared on every answer, success or
        // error.
        headerBar.hideProgressLoaderInUI()
        findViewById<LinearLayout>(R.id.llProgressBar).visibility = View.GONE
        if (msg.arg2 == 4) {
            // An error also ends a pull or lite refresh, so the next sendRequest shows the loader
            // again.
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            isRefreshLite = false
            if (msg.obj is String && (msg.obj as String).isNotBlank())
                Utility.showHeaderToast(this, msg.obj as String, Toast.LENGTH_SHORT)
            return
        }
        // The visible tab is read before the switch. Only that tab is refreshed, and hidden tabs
        // are left as they are.
        val fragment = currentFragment
        when (msg.arg1) {
            600, 624 -> {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                isRefreshLite = false
                // The course is read again from the cache that cacheModified just updated. The
                // first course answer also builds the tabs.
                learnModel = Cache.learnMasterMap[courseIdValue]
                setUpTabs()
                updateUI()
                // A tab is refreshed only if it is the visible one and still has a view.
                if (fragment is CourseInfoFragment && fragment.view != null) fragment.updateUI(learnModel)
                if (fragment is CourseContentFragment && fragment.view != null) fragment.setListData(true)
            }
            659, 660 -> if (fragment is CurriculumContentFragment && fragment.view != null) fragment.setListData(true)
            668 -> if (fragment is ILTCourseFragment && fragment.view != null) fragment.setListData(true)
            671, 672 -> {
                // Enrolment changed: the course and its sessions are read again.
                learnModel?.iltSessionModelList?.clear()
                // The sessions were cleared just before this, and then both the course and the
                // visible sessions tab are requested again.
                sendRequest(false)
                if (fragment is ILTCourseFragment && fragment.view != null) fragment.sendRequest()
            }
            661 -> {
                // After a curriculum starts, the steps tab is asked for one lite refresh, the
                // course is reloaded in full, and the steps tab is brought to the front.
                isCurriculumRefreshLite = true
                sendRequest(false)
                openCurriculum()
            }
            // Only the header, buttons and rows are redrawn from the current learnModel, with no
            // new request.
            602 -> updateUI()
            621 -> {
                val result = msg.obj as Array<*>
                @Suppress("UNCHECKED_CAST")
                val pending = result[1] as ArrayList<String>
                // The course named in the answer is used, falling back to this screen's course
                // when it is not cached.
                val model = Cache.learnMasterMap[result[0] as String] ?: learnModel
                // With no pending prerequisites the player opens. Otherwise their names, one per
                // line, are listed in an OK dialog and the course stays closed.
                if (pending.isEmpty()) {
                    if (model != null) openCourseWebView(model)
                } else {
                    showConfirmationDialog(getString(R.string.uirest2_prerequisite_title),
                        pending.joinToString("\n"), 0)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The sessions tab's filter screen is started from here, so its result is passed on.
        if (requestCode == 1000) {
            // Only the sessions tab receives this result, even while it is hidden.
            fragments.firstOrNull { it is ILTCourseFragment }?.onActivityResult(requestCode, resultCode, data)
            return
        }
        if (requestCode == 2020 || requestCode == 2021) {
            // Back from the rating or the course player: progress and ratings may have changed.
            isFromActivityResult = true
            // This is a full reload, not a lite one, and the loader shows because isRefresh is
            // false.
            sendRequest(false)
        }
    }

    @Deprecated("Back leaves the course.")
    override fun onBackPressed() {
        isActivityPerformed = true
        super.onBackPressed()
    }

    companion object {
        /**
         * This is the tag used for the debug log in showConfirmationDialog.
         */
        const val TAG = "CourseDetailsActivity"
    }
}
