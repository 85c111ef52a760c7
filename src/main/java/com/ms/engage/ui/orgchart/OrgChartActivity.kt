/*
 * Hosts OrgChartFragment and keeps the colleague id the chart centres on: the intent's id, or
 * Engage.felixId when none is given, with forTop recording that case. Cache answers not handled by
 * the base class are posted to mHandler as message 1 with the request type and a 3/4 status.
 * handleUI then routes each one to the fragment by request type.
 */
package com.ms.engage.ui.orgchart

import android.os.Bundle
import android.os.Message
import android.view.MenuItem
import android.view.View
import android.widget.PopupWindow
import androidx.appcompat.widget.Toolbar
import com.ms.engage.Cache.OrgUserCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.MAToolBar
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

/**
 * Org chart around a colleague ("colleague_felix_id"), or from the top of the company when opened
 * without one. The chart itself is OrgChartFragment; this screen holds the colleague in focus, the
 * header with "navigate to top", and hands the chart answers back to the fragment.
 */
class OrgChartActivity : EngageBaseActivity(), View.OnClickListener {

    private lateinit var headerBar: MAToolBar
    private var colleagueId: String = ""
    private var forTop = false
    /**
     * Assigned on the first tap of the more-options button.
     */
    lateinit var moreOptionsPopup: PopupWindow

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.org_chart_activity)
        colleagueId = intent.getStringExtra("colleague_felix_id") ?: ""
        forTop = colleagueId.isEmpty()
        // An empty or missing extra centres the chart on Engage.felixId.
        if (forTop) colleagueId = Engage.felixId
        headerBar = MAToolBar(this, findViewById<Toolbar>(R.id.headerBar))
        headerBar.setActivityName(getString(R.string.str_org_chart), this, true)
        headerBar.setTextAwesomeButtonAction(R.drawable.more_action, R.string.far_fa_ellipsis_v, this)
        // Added only on first creation, so a recreated screen reuses the restored fragment.
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().replace(R.id.container, OrgChartFragment()).commit()
    }

    fun getColleagueId(): String = colleagueId

    fun setColleagueId(id: String) {
        colleagueId = id
    }

    /** Opened without a colleague: the chart starts at the top of the company. */
    fun getForTop(): Boolean = forTop

    fun getHeaderBar(): MAToolBar = headerBar

    override fun onClick(v: View?) {
        // Only the header action button tagged more_action opens the popup; every other click goes
        // to the base class.
        if (v != null && v.id == R.id.image_action_btn && v.tag == R.drawable.more_action) {
            moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(intArrayOf(R.string.navigate_to_top), this,
                TopNavItemClickListener(this), getString(R.string.navigate_to_top))
            moreOptionsPopup.showAsDropDown(v)
            return
        }
        super.onClick(v)
    }

    /**
     * Null when the fragment is missing or has no view yet, so handleUI then drops the answer.
     */
    private fun chart(): OrgChartFragment? =
        (supportFragmentManager.findFragmentById(R.id.container) as? OrgChartFragment)?.takeIf { it.view != null }

    override fun cacheModified(transaction: MTransaction): MResponse {
        val response = super.cacheModified(transaction)
        if (!response.isHandled) {
            // A non-blank error text is posted as message -1 before the status message.
            if (response.isError && !response.errorString.isNullOrBlank())
                mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, response.errorString))
            mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, if (response.isError) 4 else 3))
        }
        return response
    }

    override fun handleUI(msg: Message) {
        if (msg.what == 1) {
            headerBar.hideProgressLoaderInUI()
            val fragment = chart() ?: return
            // On error, the fragment's isReqSend is cleared and no list is updated.
            if (msg.arg2 == 4) {
                fragment.isReqSend = false
                return
            }
            when (msg.arg1) {
                686 -> fragment.setOrgTop()
                685 -> fragment.setDataList(true)
                690 -> {
                    // The page added nothing when the cached reportees are no more than shown.
                    val user = OrgUserCache.master[fragment.currentSibling?.id ?: colleagueId]
                    // For example, 20 cached reportees with 20 rows shown gives true; a colleague
                    // missing from the cache also gives true.
                    fragment.updateList(user == null || user.reportees.size <= fragment.dataList.size)
                }
                692 -> fragment.updateSiblingReportee()
                693 -> {
                    val user = OrgUserCache.master[colleagueId]
                    val shown = fragment.sibLingAdapter?.itemCount ?: 0
                    // For example, 5 cached siblings with 6 items shown gives true, since 5 + 1 <=
                    // 6.
                    fragment.updateSiblingFooter(user == null || user.siblings.size + 1 <= shown)
                }
                else -> fragment.getAdapter()?.notifyDataSetChanged()
            }
            return
        }
        super.handleUI(msg)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // isActivityPerformed is set before finishing when home is pressed.
            isActivityPerformed = true
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
