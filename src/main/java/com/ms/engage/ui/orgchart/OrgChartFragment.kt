/*
 * Shows an org chart: a horizontal strip holding one person followed by their siblings, a manager
 * header above it, and a vertical list of that person's reportees below. Every view is built from
 * OrgUserCache.master, which is keyed by user id. When an entry is missing, the fragment sends a
 * RequestUtility call and shows a progress bar. setDataList(true), updateList, updateSiblingFooter
 * and updateSiblingReportee then re-read the cache and clear isReqSend, so they are the re-entry
 * points once a request has finished. isReqSend blocks new requests and sibling swiping while a
 * request is pending. currentSibling picks whose reportees the lower list shows, and dataList is
 * the same list instance the reportee adapter draws.
 */
package com.ms.engage.ui.orgchart

import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.AppManager
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.OrgUser
import com.ms.engage.Cache.OrgUserCache
import com.ms.engage.Engage
import com.ms.engage.EngageApp
import com.ms.engage.R
import com.ms.engage.model.MAMenuItem
import com.ms.engage.ui.ColleagueProfileView
import com.ms.engage.ui.MAComposeScreen
import com.ms.engage.ui.SelfProfileView
import com.ms.engage.ui.ShareScreen
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.getPx
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.BaseFragment
import com.ms.engage.widget.BottomSheetMenu
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.SnapHelperOneByOne
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import kotlinx.android.synthetic.main.org_chart_fragment.*
import kotlinx.android.synthetic.main.org_chart_fragment.view.*

class OrgChartFragment : BaseFragment(), OnLoadMoreListener {

    // ROOT_ID is the cache key of the top-level node. The other constants are menu codes that
    // menuItemClick matches against the clicked view's tag.
    companion object {
        const val ROOT_ID = "0"
        const val VIEW_PROFILE = 1
        const val FOLLOW = 2
        const val UN_FOLLOW = 3
        const val SEND_IM = 4
        const val SEND_MAIL = 5
    }

    // The cast throws ClassCastException if the fragment is attached to any activity other than
    // OrgChartActivity.
    private val parentActivity: OrgChartActivity
        get() = activity as OrgChartActivity

    // Rebuilt on every setUserUI call, so it always reflects the person currently shown in the
    // strip.
    var sibLingAdapter: SibLingAdapter? = null
    private var userAdapter: OrgUserAdapter? = null
    // Set to true just before each request and set back to false by the update methods. While it
    // is true, the strip cannot be swiped, and taps, sibling paging and load-more are all ignored.
    var isReqSend = false
    // The sibling whose reportees fill the lower list. When it is null, the lower list belongs to
    // the activity's colleague id, and onLoadMore and updateList fall back to that id.
    var currentSibling: OrgUser? = null
    // Stored by updateList. When it is true, the reportee list is built without a load-more
    // footer.
    var isGotZero = false
    // Kept as a single instance that is cleared and refilled in place, because setupUserAdapter
    // hands this same list to the adapter.
    var dataList = ArrayList<OrgUser>()
    var isScrollOn = true
    // Read once in initUI to decide whether to attach the scroll listener, and read again on every
    // canScrollHorizontally call.
    var isHorizontalScrollEnable = true

    // Offset used when a tapped sibling is scrolled into place in the strip.
    val dp30 by lazy {
        getPx(30)
    }

    // When true and the person has no manager, the header shows the company icon instead of being
    // hidden.
    var isShowCompanyLogo = false

    override fun getLayoutId(): Int {
        return R.layout.org_chart_fragment
    }

    override fun initUI() {
        userList.layoutManager = LinearLayoutManager(requireContext())
        userList.setHasFixedSize(true)
        // Horizontal scrolling is refused while a request is pending, so the user cannot swipe to
        // another sibling while the reportees are still loading. Vertical scrolling is always
        // refused.
        val mgr: LinearLayoutManager = object : LinearLayoutManager(requireContext(), HORIZONTAL, false) {
            override fun canScrollHorizontally(): Boolean {
                return isHorizontalScrollEnable && !isReqSend
            }

            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        siblingsList.layoutManager = mgr
        siblingsList.setHasFixedSize(true)
        if (isHorizontalScrollEnable) {
            val onScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    when (newState) {
                        // Once a swipe settles, the first fully visible item becomes the selected
                        // sibling.
                        RecyclerView.SCROLL_STATE_IDLE -> {
                            val layoutManager = recyclerView.layoutManager!! as LinearLayoutManager
                            // If no item is fully visible, this returns RecyclerView.NO_POSITION
                            // and the list lookup below throws; the empty catch swallows that
                            // exception.
                            val index = layoutManager.findFirstCompletelyVisibleItemPosition()
                            Log.d("@@", "Load new list $index")
                            if (isReqSend || sibLingAdapter == null) {
                                return
                            }
                            try {
                                val orgUser = sibLingAdapter!!.currentList[index]
                                if (orgUser != null) {
                                    currentSibling = orgUser
                                    // A count of "0" means there is nothing to fetch, and
                                    // non-empty reportees mean they are already cached. Only the
                                    // remaining case shows the reportee spinner and requests the
                                    // first page, at offset 0.
                                    if (orgUser.reporteesCount == "0" || orgUser.reportees.isNotEmpty()) {
                                        updateSiblingReportee()
                                    } else {
                                        reporteeProgress.show()
                                        userList.hide()
                                        emptyView.hide()
                                        isReqSend = true
                                        RequestUtility.getUserSiblingOrgChart(parentActivity, orgUser.id,0)
                                    }
                                    // Redraws every sibling row after currentSibling has changed.
                                    sibLingAdapter?.notifyDataSetChanged()
                                }
                            } catch (ignored: Exception) {
                            }
                        }
                    }
                }
            }
            siblingsList.addOnScrollListener(onScrollListener)
        }
        userList.setEmptyView(emptyView)
        emptyText.text = ""
        // The snap helper lets the strip settle on a single item, and the idle listener above then
        // reads that item.
        val pagerSnapHelper = SnapHelperOneByOne()
        pagerSnapHelper.attachToRecyclerView(siblingsList)
        // In top mode, the root node's reportees are rendered straight from the cache when
        // present; otherwise they are requested. Any other mode shows the colleague set on the
        // activity.
        if (parentActivity.getForTop()) {
            if (OrgUserCache.master["0"] == null) {
                sendNavigateTop()
            } else {
                setOrgTop()
            }
        } else {
            setDataList()
        }
    }

    var bottomSheetMenu: BottomSheetMenu = BottomSheetMenu()
    var selectedUser: OrgUser? = null
    // The sheet is dismissed before anything else. Nothing happens when no user was selected
    // through showUserMenu.
    var menuItemClick: View.OnClickListener = View.OnClickListener { view ->
        bottomSheetMenu.dismiss()
        if (selectedUser == null) {
            return@OnClickListener
        }
        when (view.tag as Int) {
            VIEW_PROFILE -> {
                openProfile(selectedUser!!)
            }
            FOLLOW, UN_FOLLOW -> {
                // The request is sent and isFollowing is flipped locally at once, so the list
                // redraws before the server answers.
                var isFollow = true
                if (view.tag as Int == UN_FOLLOW) {
                    isFollow = false
                }
                RequestUtility.userFollowingUnfollow(selectedUser!!.id, parentActivity, isFollow)
                selectedUser!!.isFollowing = isFollow
                if (userList.adapter != null) {
                    userList.adapter!!.notifyDataSetChanged()
                }
                parentActivity.getHeaderBar().showProgressLoaderInUI()
            }
            SEND_IM -> {
                openComposeScreen(selectedUser!!)
            }
            SEND_MAIL -> {
                sendDirectMessage(selectedUser!!)
            }
        }
    }

    // Opens an existing conversation with the user using request code 13, and marks the activity
    // as having launched another screen.
    private fun openComposeScreen(user: OrgUser) {
        val intent = Intent(requireContext(), MAComposeScreen::class.java)
        intent.putExtra("colleague_felix_id", user.id)
        intent.putExtra("isNewConversation", false)
        intent.putExtra("fromInfo", true)
        intent.putExtra("FROM_NOTIFICATION", true)
        parentActivity.isActivityPerformed = true
        startActivityForResult(intent, 13)
    }

    private fun openProfile(user: OrgUser) {
        Cache.getInstance().buildColleaguesActionList(requireContext())
        // Guest users get no intent, so nothing opens. Your own id opens the self profile; any
        // other id opens a colleague profile.
        val intent: Intent? = if (user.id == Engage.felixId) {
            if (!Engage.isGuestUser) Intent(requireContext(), SelfProfileView::class.java) else null
        } else if (!Engage.isGuestUser) {
            Intent(requireContext(), ColleagueProfileView::class.java)
        } else {
            null
        }
        if (intent != null) {
            intent.putExtra("felixId", user.id)
            intent.putExtra("following", "")
            intent.putExtra("currentTabNumber", 1)
            intent.putExtra("currentTabNumber", 1)
            intent.putExtra("FROM_LINK", true)
            parentActivity.isActivityPerformed = true
            startActivity(intent)
        }
    }

    // Opens the share screen in direct-message mode for the user, with the same request code and
    // activity flag as openComposeScreen.
    fun sendDirectMessage(selectedUser: OrgUser) {
        val intent = Intent(requireContext(), ShareScreen::class.java)
        // For guests only the toast is shown and no screen is started.
        if (Engage.isGuestUser) {
            MAToast.makeText(requireContext(), getString(R.string.not_authorized), Toast.LENGTH_SHORT)
            return
        } else {
            intent.putExtra("FILTER_STRING", getString(R.string.send_direct_messages))
            intent.putExtra("felixId", selectedUser.id)
            intent.putExtra("isDirectMessage", true)
        }
        parentActivity.isActivityPerformed = true
        startActivityForResult(intent, 13)
    }

    // View profile is always the first item, so the list is never empty. Follow or unfollow is
    // offered only for other users, and which one depends on the user's current isFollowing.
    private fun showUserMenu(user: OrgUser) {

        val menuItemList = ArrayList<MAMenuItem>()

        val viewProfile = MAMenuItem()
        viewProfile.setTittle(getString(R.string.str_show_profile)).setCode(VIEW_PROFILE)
        menuItemList.add(viewProfile)

        // The IM item is left out only when the app type is 7 and isMangoChat is false.
        if (EngageApp.getAppType() != 7 || AppManager.isMangoChat) {
            val sendIM = MAMenuItem()
            sendIM.setTittle(getString(R.string.str_send_im)).setCode(SEND_IM)
            menuItemList.add(sendIM)
        }

        if (AppManager.isMangoMessages) {
            val sendMessage = MAMenuItem()
            sendMessage.setTittle(getString(R.string.msg_btn)).setCode(SEND_MAIL)
            menuItemList.add(sendMessage)
        }
        if (user.id != Engage.felixId) {
            if (user.isFollowing) {
                val unFollow = MAMenuItem()
                unFollow.setTittle(getString(R.string.un_follow_txt)).setCode(UN_FOLLOW)
                menuItemList.add(unFollow)

            } else {
                val follow = MAMenuItem()
                follow.setTittle(getString(R.string.follow_txt)).setCode(FOLLOW)
                menuItemList.add(follow)
            }
        }

        // Stored before the sheet is shown, so menuItemClick acts on this user.
        selectedUser = user
        if (menuItemList.size != 0) {
            bottomSheetMenu.setMenuItems(menuItemList)
            bottomSheetMenu.setListener(menuItemClick)
            bottomSheetMenu.setStateExpanded(true)
            bottomSheetMenu.setTittle(user.name)
            bottomSheetMenu.show(childFragmentManager, "bottom")
        }

    }

    fun getAdapter(): OrgUserAdapter? = userAdapter

    fun setAdapter(adapter: OrgUserAdapter?) {
        userAdapter = adapter
    }

    // If the root has exactly one reportee, that person goes into the strip and header, and their
    // reportees fill the list. With any other count, all top-level people are listed flat, with no
    // strip or header. Nothing is drawn if the root is not cached.
    fun setOrgTop() {
        dataList.clear()
        OrgUserCache.master[ROOT_ID]?.let { user ->
            dataList.addAll(user.reportees)

            if (dataList.size == 1) {
                progressBar.hide()
                scrollView.show()
                siblingsList.show()
                val singleUser = user.reportees[0]
                dataList.clear()
                dataList.addAll(singleUser.reportees)

                userList.show()
                hLine.show()
                setUserUI(singleUser)

            } else {
                // Top padding of 15 makes up for the header that is hidden in this layout.
                userList.setPadding(0,getPx(15),0,0)
                userList.show()
                hLine.hide()
                siblingsList.hide()
                nameLayout.hide()
                progressBar.hide()
                scrollView.show()
            }
            setupUserAdapter(false)
        }
    }

    // Requests the first page, at offset 0, for the activity's colleague and hides the chart until
    // the reply arrives.
    private fun requestUserOrgChart() {
        isReqSend = true
        progressBar.show()
        scrollView.hide()
        RequestUtility.getUserOrgChart(parentActivity,parentActivity.getColleagueId(), 0)
    }

    // Pass fromServer = true after a reply. Empty siblings or reportees are then accepted and
    // drawn, instead of causing another request. Example: a cached user with siblings but no
    // reportees triggers a request when fromServer is false, and renders an empty list when it is
    // true.
    fun setDataList(fromServer: Boolean = false) {
        if (fromServer) {
            isReqSend = false
        }
        dataList.clear()

        val user = OrgUserCache.master[parentActivity.getColleagueId()]
        // Calling with no cached entry, or with empty siblings when not from the server, is
        // treated as data not yet loaded.
        if (user == null || (!fromServer && user.siblings.isEmpty())) {
            requestUserOrgChart()
            return
        }

        dataList.addAll(user.reportees)

        if (dataList.isEmpty() && !fromServer) {
            requestUserOrgChart()
            return
        }
        progressBar.hide()
        scrollView.show()
        siblingsList.show()
        nameLayout.show()
        setUserUI(user)
        userList.setPadding(0,0,0,0)
        // The footer appears only when the list holds 50 or more rows: 50 reportees show it, 49 do
        // not.
        setupUserAdapter(dataList.size >= 50)

        if (dataList.isNotEmpty()) hLine.show() else hLine.hide()
    }

    // The adapter is created once and given its callbacks. Later calls only swap in the list and
    // the footer flag, then redraw.
    private fun setupUserAdapter(hasFooter: Boolean) {
        if (userAdapter == null) {

            userAdapter = OrgUserAdapter(requireContext(), dataList, hasFooter,
                { user ->
                    parentActivity.setColleagueId(user.id)
                    currentSibling = null
                    setDataList(false)
                },
                { user ->
                    showUserMenu(user)
                })

            // The adapter's load-more trigger calls onLoadMore on this fragment.
            userAdapter!!.setLoadMore(this)
            userList.adapter = userAdapter
        } else {
            userAdapter!!.isFooter = hasFooter
            userAdapter!!.dataList = dataList
            userAdapter!!.notifyDataSetChanged()
        }
    }

    // Uses the selected sibling's id, or the colleague's id when no sibling is selected, with the
    // current row count as the offset. For example, 50 loaded rows request from offset 50. The
    // isReqSend check prevents duplicate page requests.
    override fun onLoadMore() {
        if (!isReqSend) {
            val userId = currentSibling?.let {
                it.id
            } ?: parentActivity.getColleagueId()
            RequestUtility.getUserOrgChart(parentActivity,userId, dataList.size)

            isReqSend = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // The strip lists orgUser first and then its siblings, and the header is filled from
    // orgUser.manager.
    fun setUserUI(orgUser: OrgUser) {
        sibLingAdapter = SibLingAdapter(requireContext(), this,
            managerProfile.width,
            (managerProfile.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
            {
                // The sibling footer asks for more siblings, using the number already cached as
                // the offset.
                if (!isReqSend) {
                    isReqSend = true
                    RequestUtility.getUserSiblingOrgChart(parentActivity, orgUser.id, orgUser.siblings.size)
                }
            },
            { user, index ->
                if (!isReqSend) {
                    currentSibling = user
                    if (user.reporteesCount == "0" || user.reportees.isNotEmpty())
                        updateSiblingReportee()
                    else {
                        reporteeProgress.show()
                        userList.hide()
                        emptyView.hide()
                        isReqSend = true
                        RequestUtility.getUserSiblingOrgChart(parentActivity, user.id,0)
                    }
                    (siblingsList.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index, dp30)
                }
            })
        val newList = ArrayList<OrgUser>()
        newList.add(orgUser)
        newList.addAll(orgUser.siblings)
        // The sibling footer is shown only when 50 or more siblings are cached.
        sibLingAdapter!!.isFooter = orgUser.siblings.size >= 50
        sibLingAdapter!!.submitList(newList)
        siblingsList.adapter = sibLingAdapter
        Log.d("@@", "setUserUI:   "+ConfigurationCache.domainIconProperties)
        if (orgUser.manager.isEmpty()) {
            // The company icon is shown only when the property starts with "https" and splits on
            // "::" into exactly two parts: the icon URI and a colour string. Any other value hides
            // the header.
            if(isShowCompanyLogo && ConfigurationCache.domainIconProperties.isNotEmpty() && ConfigurationCache.domainIconProperties.startsWith("https")) {
                managerProfile.container.hide()
                managerProfile.companyIconLayout.show()
                managerProfile.companyIcon!!.isDrawingCacheEnabled = true
                val separatedArray = ConfigurationCache.domainIconProperties.split("::")
                if (separatedArray.size == 2) {
                    // Color.parseColor throws IllegalArgumentException if the second part is not a
                    // colour it can parse.
                    managerProfile.companyIconLayout.setBackgroundColor(Color.parseColor(separatedArray[1]))
                    managerProfile.companyIcon.setImageURI(separatedArray[0])
                } else {
                    nameLayout.hide()
                    topPadding.hide()
                }
            } else {
                nameLayout.hide()
                topPadding.hide()
            }
            // With no manager, the header does nothing on click.
            nameLayout.setOnClickListener(null)
        } else {
            nameLayout.show()

            // A long press opens the action menu for the first manager only.
            nameLayout.setOnLongClickListener {
                showUserMenu(orgUser.manager[0])
                true
            }
            managerProfile.container.show()
            managerProfile.companyIconLayout.hide()

            managerProfile.container.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.unread_imp_header_bg_color))

            // Several managers are joined with commas and no spaces, for example "A,B".
            managerProfile.name.text = if (orgUser.manager.size == 1) {
                orgUser.manager[0].name
            } else {
                var name = ""
                for (manager in orgUser.manager) {
                    name = if (name.isEmpty()) "${manager.name}" else "$name,${manager.name}"
                }
                name
            }

            // The count line reflects only the first manager, and uses the singular string when
            // the count is exactly "1".
            if (orgUser.manager[0].reporteesCount == "0") {
                managerProfile.reportee.hide()
            } else {
                managerProfile.reportee.show()
                managerProfile.reportee.text = if (orgUser.manager[0].reporteesCount == "1") {
                    String.format(getString(R.string.reportee), orgUser.manager[0].reporteesCount)
                } else {
                    String.format(getString(R.string.reportees), orgUser.manager[0].reporteesCount)
                }
            }
            val designationHidden = orgUser.manager[0].title.isNullOrEmpty()
            managerProfile.designation.apply {
                if (designationHidden)
                    hide()
                else {
                    show()
                    text = orgUser.manager[0].title
                }
            }

            processPhoto(orgUser.manager[0], managerProfile.profilePic)

            // A click moves up the chart: the first manager becomes the colleague, the sibling
            // selection is cleared, and the view reloads.
            nameLayout.setOnClickListener {
                if (orgUser.isMultipleHierarchy && orgUser.manager.isEmpty()) {
                    if (OrgUserCache.master[ROOT_ID] == null) {
                        sendNavigateTop()
                    } else {
                        setOrgTop()
                    }
                } else {
                    parentActivity.setColleagueId(orgUser.manager[0].id)
                    currentSibling = null
                    setDataList(false)
                }
            }
        }
    }

    // The image is drawn as a circle only when the photo shape setting is 2 and the hierarchy
    // already has rounding params. A name-based placeholder is set first, so it shows whenever no
    // photo loads.
    fun processPhoto(orgUser: OrgUser, image: SimpleDraweeView) {
        if (Utility.getPhotoShape(requireContext()) == 2) {
            val roundingParams = image.hierarchy!!.roundingParams
            if (roundingParams != null) {
                roundingParams.setRoundAsCircle(true)
                image.hierarchy.roundingParams = roundingParams
            }
        }
        // Set Default Placeholder Image
        image.hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromSenderName(requireContext(), orgUser.name, getPx(50)))
        // Loading Image
        if (!orgUser.hasDefaultPic && orgUser.photo != null) {
            // Spaces are encoded, so "a b.png" becomes "a%20b.png".
            image.setImageURI(orgUser.photo!!.replace(" ".toRegex(), "%20"))
        } else {
            image.setImageURI("")
        }
    }

    // Seeds an empty root node in the cache if none is there, then requests the top of the chart,
    // hiding the chart while the request runs.
    fun sendNavigateTop() {
        isReqSend = true
        progressBar.show()
        scrollView.hide()
        if (OrgUserCache.master[ROOT_ID] == null)
            OrgUserCache.master[ROOT_ID] = OrgUser(ROOT_ID, "", "","", "", "", false, false, false)
        RequestUtility.getNavigateTopOrgChart(parentActivity)
    }

    // Refills the reportee list after a page reply. gotZero = true means the last page arrived and
    // removes the footer. When currentSibling is set, its entry must be in the cache, because the
    // !! throws otherwise.
    fun updateList(gotZero: Boolean) {
        isReqSend = false
        this.isGotZero = gotZero
        dataList.clear()

        val user: OrgUser? = if (currentSibling != null) OrgUserCache.master[currentSibling!!.id]!! else OrgUserCache.master[parentActivity.getColleagueId()]
        if (user != null) {
            dataList.addAll(user.reportees)
            setupUserAdapter(!isGotZero)
        }
    }

    // Rebuilds the strip from the colleague's cached entry after a sibling page arrives, and
    // removes the footer when isLast is true.
    fun updateSiblingFooter(isLast: Boolean) {
        isReqSend = false
        val user = OrgUserCache.master[parentActivity.getColleagueId()]
        if (user != null) {
            val newList = ArrayList<OrgUser>()
            newList.add(user)
            newList.addAll(user.siblings)
            sibLingAdapter!!.isFooter = !isLast
            sibLingAdapter!!.submitList(newList)
            sibLingAdapter!!.notifyDataSetChanged()
        }
    }

    // Shows the selected sibling's cached reportees. The entry must already be in the cache,
    // because the !! throws otherwise. hLine is hidden again when the list is empty.
    fun updateSiblingReportee() {
        isReqSend = false
        if (currentSibling != null) {
            dataList.clear()
            dataList.addAll(OrgUserCache.master[currentSibling!!.id]!!.reportees)
            reporteeProgress.hide()
            userList.show()
            hLine.show()
            setupUserAdapter(dataList.size >= 50)

            if (dataList.isEmpty()) {
                hLine.hide()
            } else {
                hLine.show()
            }
        }
    }
}
