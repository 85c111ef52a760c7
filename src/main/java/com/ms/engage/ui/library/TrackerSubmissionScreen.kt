/*
 * Shows one tracker submission. onCreate reads the "link_id" extra and finishes when it is
 * missing, then sets up the toolbar with an overflow button and puts the shared
 * MySubmissionDetailFragment into the container. Network results arrive in cacheModified. For
 * request type 648 it posts a message with what = 1, arg1 = the request type, and arg2 = 4 on
 * error or 3 on success; handleUI then shows a toast on error and, in both cases, asks the
 * fragment to reload its list. The overflow popup either copies the fragment's baseURL or opens
 * the activity feed for the tracker entry parsed from that URL. Destroying the screen clears
 * Cache.allMySubmission.
 */
package com.ms.engage.ui.library

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.PopupWindow
import android.widget.Toast

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.PostCommentListView
import com.ms.engage.ui.library.fragment.MySubmissionDetailFragment
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar

import java.lang.ref.WeakReference

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

open class TrackerSubmissionScreen : EngageBaseActivity() {
    /**
     * Weak reference to this activity; the toolbar, popup, clipboard and intents all reach the
     * activity through instance.get().
     */
    lateinit var instance: WeakReference<TrackerSubmissionScreen>
    /**
     * Filled from the "link_id" extra; it stays empty when the intent carries no such extra.
     */
    var linkID = ""
    /**
     * Built anew on each showMoreOptionPopup call and kept so an item click can dismiss it.
     */
    private var moreOptionsPopup: PopupWindow? = null
    lateinit var headerBar: MAToolBar


    override fun onBackPressed() {
        super.onBackPressed()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before any other step so every later call in onCreate can read it.
        instance = WeakReference(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tracker_submission_screen)

        intent?.let {
            if (it.extras != null)
                if (it.extras!!.containsKey("link_id")) {
                    linkID = intent.extras!!.getString("link_id", "")
                }
        }

        // An absent or empty link_id finishes the activity.
        if (linkID.isEmpty()) {
            isActivityPerformed = true;
            finish();
        }
        headerBar = MAToolBar(instance.get(), findViewById(R.id.toolbar))
        headerBar.setActivityName(getString(R.string.str_my_submission), instance.get(), true)

        attachSubmissionDetails()
    }

    fun attachSubmissionDetails() {
        // Clearing first keeps repeated calls from adding a second overflow button.
        headerBar.removeAllActionViews()
        // Overflow button; onClick opens the popup for clicks on image_action_btn.
        headerBar.setTextAwesomeButtonAction(R.drawable.more_action , R.string.far_fa_ellipsis_v, instance.get())
        // The tag given here is the one handleUI and CustomItemClickListener use to find the
        // fragment again.
        supportFragmentManager.beginTransaction().replace(R.id.container, MySubmissionDetailFragment.instance, "MySubmissionDetailFragment").commit()

    }

    override fun cacheModified(transaction: MTransaction?): MResponse {
        Log.d("QuestionReviewActivity", "cacheModified() : BEGIN")

        // The base class runs first; only transactions it leaves unhandled reach the checks below.
        val response: MResponse = super.cacheModified(transaction)

        if (!response.isHandled) {
            if (response.isError) {
                when {
                    transaction?.requestType == 648 -> {
                        // Error: arg2 = 4 marks failure and obj carries the error text that
                        // handleUI shows as a toast.
                        mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, 4, response.errorString))

                    }
                    else -> {} // already processed by the base class above
                }
            } else {
                when {
                    transaction?.requestType == 648 -> {
                        // Success: arg2 = 3 with the transaction's extra info as obj; handleUI
                        // does not read obj in this case.
                        mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, 3, transaction.extraInfo as Boolean))

                    }
                    else -> {} // already processed by the base class above
                }

            }
        }

        Log.d("QuestionReviewActivity", "cacheModified() : END")
        return response
    }

    /**
     * Handles only what = 1 with arg1 = 648 here; every other message goes to the base class.
     */
    override fun handleUI(msg: Message?) {
        msg?.let {
            if (it.what == 1) {
                when (msg.arg1) {
                    648 -> {
                        val fragment = supportFragmentManager.findFragmentByTag("MySubmissionDetailFragment")
                        when (msg.arg2) {
                            4 -> {
                                msg.obj?.let {
                                    MAToast.makeText(this, it.toString(), Toast.LENGTH_SHORT)
                                }


                            }


                        }

                        // Reached for both arg2 = 3 and arg2 = 4, so the list reloads after
                        // success and failure alike; the type check skips this when the fragment
                        // is not attached.
                        if (fragment is MySubmissionDetailFragment) {
                            fragment.setList(true)
                        }

                    }
                    else -> {
                        super.handleUI(msg)

                    }

                }
            } else {
                super.handleUI(msg)

            }
        }

    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onClick(v: View?) {
        // Only the overflow button is handled here; clicks on any other view go to the base class.
        if (v!!.id == R.id.image_action_btn) {
            showMoreOptionPopup()
        } else {
            super.onClick(v)
        }
    }

    inner class CustomItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            if (parent.id == R.id.more_option_list) {
                // Each popup row's tag is the string resource ID it was built from, and that ID
                // selects the action.
                val value = view.tag as Int
                var baseUrl = ""

                // baseUrl is read from the detail fragment only when it is attached under its tag.
                val fragment = supportFragmentManager.findFragmentByTag("MySubmissionDetailFragment")
                if (fragment is MySubmissionDetailFragment) {
                    baseUrl = fragment.baseURL
                }
                if (value == R.string.str_get_link) {
                    // The toast appears only when copytext reports success.
                    if (Utility.copytext(baseUrl, instance.get())) {
                        MAToast.makeText(this@TrackerSubmissionScreen.instance.get(), getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT)
                    }
                } else if (value == R.string.str_view_activity) {
                    val intent = Intent(instance.get(), PostCommentListView::class.java)
                    // The feed screen gets the tracker entry ID parsed from the fragment's URL and
                    // opens with commenting turned off.
                    intent.putExtra("trackerEntryID", UiUtility.getTrackerEntryIdfromUrl(baseUrl));
                    intent.putExtra("canComment", false)
                    isActivityPerformed = true;
                    startActivity(intent)


                }
                // Dismissed after any click on the list, whether or not it matched one of the two
                // actions.
                moreOptionsPopup?.dismiss()
            }
        }

    }

    fun showMoreOptionPopup() {
        val arrayMoreOption: IntArray?
        arrayMoreOption = intArrayOf(R.string.str_view_activity, R.string.str_get_link)

        // The array order sets the popup's row order, and each row carries its string ID as its
        // tag for CustomItemClickListener.
        moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(arrayMoreOption, instance.get(), CustomItemClickListener(), getString(R.string.share_an_update))
        val anchorView = findViewById<View>(R.id.image_action_btn)
        // Placed at the top-end corner, offset horizontally by arrow_padding and vertically by
        // half the header height plus arrow_padding.
        moreOptionsPopup?.showAtLocation(anchorView, Gravity.TOP or Gravity.END, resources.getDimension(R.dimen.arrow_padding).toInt(), (resources.getDimension(R.dimen.headerbar_height) / 2).toInt() + resources.getDimension(R.dimen.arrow_padding).toInt())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the cached submissions here means the next time this screen opens, it starts
        // from an empty cache.
        Cache.allMySubmission.clear()
    }
}
