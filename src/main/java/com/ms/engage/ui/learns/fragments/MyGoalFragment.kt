/*
 * Shows recommended courses from Cache.recommandedCourse, with a row of chips for the skills
 * chosen in SelectLearnSkillActivity. After the view is inflated, onActivityCreated opens the
 * skill picker when its card is tapped, sets up the list and makes pull-to-refresh call
 * sendRequest. setListData either asks for courses when the cache is empty or rebuilds the adapter
 * from the cache. The requestSent flag stops a second request while one is pending. Only
 * setListData(true) clears it, so that call must follow each response.
 */
package com.ms.engage.ui.learns.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.LearnSectionModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.ColleagueProfileView
import com.ms.engage.ui.learns.SelectLearnSkillActivity
import com.ms.engage.ui.learns.adapters.LMSAdapter
import com.ms.engage.ui.learns.adapters.OnViewAllCourse
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.recycler.EmptyRecyclerView

import ms.imfusion.comm.ICacheModifiedListener

class MyGoalFragment : Fragment() {
    
    private var requestSent = false
    
    var listData: ArrayList<LearnSectionModel> = ArrayList()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful return from the skill picker rebuilds the chips. Every other result
        // goes to the superclass.
        if (requestCode == SKILL_REQ && resultCode == Activity.RESULT_OK) {
            // Old chips are removed first, so picking skills again replaces the row instead of
            // adding to it.
            requireView().findViewById<ChipGroup>(R.id.chipGroupParent).removeAllViews()
            for (selectedSkill in Cache.selectedSkillLearnList) {
                // The chip is inflated with no parent and takes its layout params only when added
                // to the ChipGroup.
                val chip = LayoutInflater.from(context)
                    .inflate(R.layout.skill_chip, null, false) as Chip
                chip.setText(selectedSkill)
                requireView().findViewById<ChipGroup>(R.id.chipGroupParent).addView(chip)
                chip.setChipBackgroundColorResource(R.color.white)
                chip.setChipStrokeColorResource(R.color.black)
                chip.setChipStrokeWidth(1f)
                chip.setTextColor(Color.BLACK)
            }
            // Passing false lets an empty cache start a request. A filled cache just redraws.
            setListData(false)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Passing true means the call comes after a response. It clears requestSent and shows whatever
     * is cached, even an empty list, instead of sending another request. That avoids a request
     * loop when the server has no courses.
     */
    fun setListData(fromReq: Boolean) {
        if (fromReq) {
            requestSent = false
        }
        // With no view there are no widgets to update, so nothing happens, not even the flag reset
        // above.
        if (view != null) {
            listData.clear()
            if (view != null) requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).setRefreshing(false)
            // Example: an empty cache with fromReq false sends a request. An empty cache with
            // fromReq true falls through and draws an empty list.
            if (Cache.recommandedCourse.isEmpty() && !fromReq) {
                sendRequest()
            } else {
                listData.addAll(Cache.recommandedCourse)
             // The adapter's view-all listener is the host activity if it implements
             // OnViewAllCourse. Inside ColleagueProfileView it is the fragment tagged
             // "ColleagueLearnFragment", or null if that fragment is not an OnViewAllCourse.
             // Otherwise it is null.
             val mobj: OnViewAllCourse? = when {
                        activity is OnViewAllCourse 
                            -> activity as OnViewAllCourse
                        activity is ColleagueProfileView  -> {
                            val colleagueProfileView = activity as ColleagueProfileView
                            colleagueProfileView.supportFragmentManager
                                .findFragmentByTag("ColleagueLearnFragment") as? OnViewAllCourse
                        }
                        else -> {
                           null
                        }
                    }
                // A new adapter is created on every redraw, wrapping the same listData list that
                // was just refilled.
                lmsAdapter = LMSAdapter(listData, requireContext(), mobj)
                (requireView().findViewById<EmptyRecyclerView>(R.id.listView)).adapter = lmsAdapter
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast means the host must be a BaseActivity. isActivityPerformed is set before the
        // picker starts.
        requireView().findViewById<CardView>(R.id.select_skill_list).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(requireContext(), SelectLearnSkillActivity::class.java)
                (activity as BaseActivity).isActivityPerformed = true
                startActivityForResult(intent, SKILL_REQ)
            }
        })
        (requireView().findViewById<RecyclerView>(R.id.listView)).layoutManager =
            LinearLayoutManager(requireContext())
        // sendRequest does nothing while a request is pending, so repeated swipes send at most one
        // request.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                sendRequest()
            }
        })
        UiUtility.setSwipeRefreshLayoutColor( requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView), context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.goal_fragment, container, false)
    }
    
    override fun onDestroyView() {
        // Drops the adapter reference held in the companion. The next setListData after the view
        // is recreated makes a new one.
        lmsAdapter = null
        super.onDestroyView()
    }

    /**
     * The host activity must implement ICacheModifiedListener. The request result goes to that
     * listener, not to this fragment.
     */
    fun sendRequest() {
        if (!requestSent) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).setRefreshing(true)
            RequestUtility.getRecommendedLearning(activity as ICacheModifiedListener)
            requestSent = true
        }
    }

    companion object {
        /**
         * Request code that onActivityResult matches to recognise the skill picker's result.
         */
        const val SKILL_REQ = 8585
        private var myLearningFragment: MyLearningFragment? = null
        /**
         * Creates the shared object on first access and returns the same one afterwards.
         */
        val instance: MyLearningFragment
            get() {
                if (myLearningFragment == null) myLearningFragment = MyLearningFragment()
                return myLearningFragment!!
            }
          private var lmsAdapter: LMSAdapter? = null
    }
}
