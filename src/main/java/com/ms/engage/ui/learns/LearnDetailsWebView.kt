/*
 * onCreate prepares the toolbar, a web view with JavaScript and DOM storage, pull to refresh and
 * the back and forward buttons. It then posts LoadWebViewUrlRunnable to the handler, so loading
 * waits until onCreate has returned. The chapter list sits in a panel over the page, and its
 * fragment is created the first time the panel opens; a tapped chapter hides the panel and loads
 * the course URL with that chapter. Answers to requests 600 and 624 are merged into
 * Cache.learnMasterMap and then refresh the chapter list. Back closes the panel first, then steps
 * back through the page history, and only then closes the screen.
 */
package com.ms.engage.ui.learns

import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.AppBarLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.learns.adapters.ChapterClickListener
import com.ms.engage.ui.learns.fragments.CourseContentFragment
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.NestedWebView
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction
import java.lang.ref.WeakReference

/**
 * Plays a course in a web view: extras "courseId", "courseName" and "courseUrl" (the page the
 * course starts on). The header's list button shows the course's chapters (CourseContentFragment),
 * and a tapped chapter opens in the same page. The page closes the screen with an exit signal
 * (LearnDetailsWebViewClient); the result is RESULT_OK so the course is read again.
 */
class LearnDetailsWebView : EngageBaseActivity(), ChapterClickListener {

    /**
     * Weak handle given to the toolbar, the header actions and the end transition.
     */
    lateinit var instance: WeakReference<LearnDetailsWebView>
    /**
     * Starting page from the "courseUrl" extra; chapter links are built on it, not on the page now
     * shown.
     */
    var courseUrl: String = ""
    /** The page is reloading from a pull, whose spinner replaces the overlay. */
    var isFromRefresh = false
    private var courseId = ""
    private var courseName = ""
    private lateinit var headerBar: MAToolBar

    override fun onCreate(savedInstanceState: Bundle?) {
        instance = WeakReference(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.learn_details_webview)
        courseId = intent.getStringExtra("courseId") ?: ""
        courseName = intent.getStringExtra("courseName") ?: ""
        // An empty URL makes loadwebViewUrl close the screen straight away.
        courseUrl = intent.getStringExtra("courseUrl") ?: ""

        headerBar = MAToolBar(instance.get(), findViewById<Toolbar>(R.id.toolbar))
        findViewById<AppBarLayout>(R.id.app_bar).addOnOffsetChangedListener(LearnAppBarOffsetListener(this))

        val webView = findViewById<NestedWebView>(R.id.learnCourseWebView)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = LearnDetailsWebViewClient(this)
        webView.setDownloadListener(LearnWebViewDownloadListener(this))

        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            // Set before the reload; refreshPageState clears it once the spinner has stopped.
            isFromRefresh = true
            findViewById<NestedWebView>(R.id.learnCourseWebView).reload()
        }
        findViewById<Button>(R.id.learn_web_back).setOnClickListener {
            val view = findViewById<NestedWebView>(R.id.learnCourseWebView)
            // With no history nothing happens.
            if (view.canGoBack()) view.goBack()
        }
        findViewById<Button>(R.id.learn_web_forward).setOnClickListener {
            val view = findViewById<NestedWebView>(R.id.learnCourseWebView)
            if (view.canGoForward()) view.goForward()
        }
        updateHeaderBar()
        mHandler.post(LoadWebViewUrlRunnable(this))
    }

    /** Hands the session cookie to the web view and opens the course page. */
    fun loadwebViewUrl() {
        // With nothing to show, the screen closes with RESULT_OK at once.
        if (courseUrl.isEmpty()) {
            closeActivity()
            return
        }
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        val cookie = Utility.getCookie()
        if (cookie != null) {
            cookieManager.setCookie(courseUrl, cookie)
            cookieManager.setCookie("https://" + Engage.domain + "." + Engage.url + "/", cookie)
            cookieManager.flush()
        }
        // Third-party cookies are allowed only on versions above Lollipop.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            cookieManager.setAcceptThirdPartyCookies(findViewById(R.id.learnCourseWebView), true)
        findViewById<NestedWebView>(R.id.learnCourseWebView).loadUrl(courseUrl)
    }

    /** Title from the page (or the course), and the chapters button when the course has chapters. */
    fun updateHeaderBar() {
        headerBar.removeAllActionViews()
        val title = findViewById<NestedWebView>(R.id.learnCourseWebView).title
        // courseName wins, then the page title, then the singular course label.
        headerBar.setActivityName(if (courseName.isNotEmpty()) courseName else title ?: ConfigurationCache.lmsCourseLabelSingular,
            instance.get(), true)
        val model = Cache.learnMasterMap[courseId]
        // Only a cached course that is not a curriculum gets the chapters button, whose tag
        // onClick matches.
        if (model != null && !model.isCurriculum)
            headerBar.setTextAwesomeButtonAction(R.string.far_fa_list_ul, R.string.far_fa_list_ul, this)
    }

    /** The page's back and forward buttons follow its history; the pull spinner ends with the load. */
    fun refreshPageState() {
        val view = findViewById<NestedWebView>(R.id.learnCourseWebView)
        findViewById<Button>(R.id.learn_web_back).isEnabled = view.canGoBack()
        findViewById<Button>(R.id.learn_web_forward).isEnabled = view.canGoForward()
        // isFromRefresh stays set while the pull spinner runs and is cleared once the spinner has
        // stopped.
        if (!findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing)
            isFromRefresh = false
    }

    fun closeActivity() {
        setResult(RESULT_OK)
        isActivityPerformed = true
        finish()
        // The closing transition runs after finish.
        UiUtility.endActivityTransition(instance.get())
    }

    override fun onClick(v: View) {
        if (v.id == R.id.image_action_btn && v.tag == R.string.far_fa_list_ul) {
            toggleChapters()
            return
        }
        super.onClick(v)
    }

    private fun toggleChapters() {
        val container = findViewById<FrameLayout>(R.id.learn_chapters_container)
        if (container.visibility == View.VISIBLE) {
            container.visibility = View.GONE
            return
        }
        container.visibility = View.VISIBLE
        // The fragment is created only once; later taps just show or hide the panel, keeping its
        // state.
        if (supportFragmentManager.findFragmentById(R.id.learn_chapters_container) == null) {
            val fragment = CourseContentFragment().apply {
                arguments = Bundle().apply {
                    putString("courseId", courseId)
                    putBoolean("fromDetailsWebView", true)
                }
            }
            supportFragmentManager.beginTransaction().replace(R.id.learn_chapters_container, fragment).commit()
        }
    }

    /** Opens the tapped chapter in the course page. */
    override fun chapterClicked(chapterId: String) {
        findViewById<FrameLayout>(R.id.learn_chapters_container).visibility = View.GONE
        // For example "…/course?id=5" with chapter 7 gives "…/course?id=5&chapter_id=7", and
        // "…/course" gives "…/course?chapter_id=7".
        val separator = if (courseUrl.contains("?")) "&" else "?"
        findViewById<NestedWebView>(R.id.learnCourseWebView).loadUrl(courseUrl + separator + "chapter_id=" + chapterId)
    }

    override fun cacheModified(transaction: MTransaction): MResponse {
        val response = super.cacheModified(transaction)
        // Only unhandled, successful answers to requests 600 and 624 are used.
        if (!response.isHandled && !response.isError && (transaction.requestType == 600 || transaction.requestType == 624)) {
            val data = transaction.mResponse.response?.get("data")
            if (data is com.ms.engage.model.LearnModel) {
                val cached = Cache.learnMasterMap[data.id]
                // An already cached course is updated in place by merge; an unknown one is stored
                // as it came.
                if (cached != null) cached.merge(data) else Cache.learnMasterMap[data.id] = data
            }
            // The chapter list refresh goes through the handler, and only a CourseContentFragment
            // in the panel with a view is refreshed.
            mHandler.post {
                val fragment = supportFragmentManager.findFragmentById(R.id.learn_chapters_container)
                if (fragment is CourseContentFragment && fragment.view != null) fragment.setListData(true)
            }
        }
        return response
    }

    @Deprecated("Back goes back in the course page first.")
    override fun onBackPressed() {
        val container = findViewById<FrameLayout>(R.id.learn_chapters_container)
        // The order is the chapters panel, then the page history, then closing.
        if (container.visibility == View.VISIBLE) {
            container.visibility = View.GONE
            return
        }
        val view = findViewById<NestedWebView>(R.id.learnCourseWebView)
        if (view.canGoBack()) {
            view.goBack()
            return
        }
        closeActivity()
    }
}
