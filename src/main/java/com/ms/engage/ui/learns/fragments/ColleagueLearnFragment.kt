/*
 * Builds a profile's learning section as a tabbed pager: one learning page, which is the user's
 * own list on a SelfProfileView and the colleague's list otherwise, plus a certificates page when
 * the server version check passes. Choosing "view all" on a section hides the tabs and pager and
 * puts an AllCourseFragment, tagged "AllCourseFragment", into the container; showViewPager
 * reverses this. isViewAllShown records which of the two modes is showing, and updateAllCourse
 * reads it. The refresh methods forward to the matching page's setListData(true).
 */
package com.ms.engage.ui.learns.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.LearnSectionModel
import com.ms.engage.ui.ColleagueProfileView
import com.ms.engage.ui.SelfProfileView
import com.ms.engage.ui.learns.adapters.OnViewAllCourse
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.NonSwipeableViewPager

class ColleagueLearnFragment : Fragment(), OnViewAllCourse {

    private lateinit var viewPagerAdapter: ViewPagerAdapter
    var isViewAllShown : Boolean = false
    var userID : String? = ""
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The id comes from the "colleagueId" argument and is null when there are no arguments or
        // no such key.
        userID = arguments?.getString("colleagueId")
        val isSelf = userID.equals(Engage.felixId,false)
        // This local copy shadows the field, so the bundles built below read this value.
        val userID = userID
        requireView().findViewById<ViewGroup>(R.id.viewPager).visibility = View.VISIBLE
        // A limit of three keeps every page of this pager alive, because it holds at most two.
        requireView().findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 3

        val fragmentList = ArrayList<Fragment>()

        // The own profile shows the user's learning, any other profile the colleague's
        val fragment1: Fragment = if (activity is SelfProfileView) {
            MyLearningFragment()
        }
        else {
            OtherLearningFragment().apply {
                val bundle = Bundle()
                bundle.putString("userID", userID)
                bundle.putBoolean("fromProfileView",true)
                arguments = bundle
            }
        }
        fragmentList.add(fragment1)
        // Only servers that pass this check get the certificates page and visible tabs; otherwise
        // the pager holds a single page and the tabs are hidden.
        if (Utility.isServerVersion14_4(context)) {
            val fragment2: Fragment = MyCertificatesFragment().apply {
                val bundle = Bundle()
                bundle.putString("userID", userID)
                bundle.putBoolean("fromProfileView",true)
                arguments = bundle
            }
            fragmentList.add(fragment2)
            requireView().findViewById<TabLayout>(R.id.tabs).show()
            // getParentActivity casts the host to ColleagueProfileView, so this line needs that
            // host type.
            MAThemeUtil.setTabLayoutColor(getParentActivity(), requireView().findViewById(R.id.tabs))

        } else {
            requireView().findViewById<TabLayout>(R.id.tabs).hide()
        }

        // The adapter is given the already-built fragment list, so getItem returns these same
        // instances and the refresh methods below reach the live pages.
        viewPagerAdapter = ViewPagerAdapter(requireActivity().supportFragmentManager, fragmentList)
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = viewPagerAdapter
        requireView().findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(p0: Int) {

            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {

            }

            override fun onPageSelected(p0: Int) {
                // The selected page's onResume is called directly, so it reloads each time the
                // user switches to it.
                viewPagerAdapter.getItem(p0).onResume()
            }

        })
        // The tab labels come from getPageTitle, by index.
        requireView().findViewById<TabLayout>(R.id.tabs).setupWithViewPager(requireView().findViewById(R.id.viewPager))
        requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.colleauge_learn, container, false)
    }

    companion object {
        @JvmField
        val TAG = "ColleagueLearnFragment"
    }

    @SuppressLint("WrongConstant")
    inner class ViewPagerAdapter(fm: FragmentManager, val fragment: ArrayList<Fragment>) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int {
            return fragment.size
        }

        override

        fun getItem(position: Int): Fragment {
            return fragment[position]
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // The titles follow fragmentList order: the course label at 0 and certificates at 1.
            val list = arrayListOf<String>()
            list.add(ConfigurationCache.lmsCourseLabelPlural)
            list.add(getString(R.string.str_certificates))
            return list.get(position)
        }


    }

    private fun getParentActivity(): ColleagueProfileView {
        return activity as ColleagueProfileView

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Swaps the pager for a full course list of one section, and the header bar shows that
     * section's name.
     */
    override fun onViewAllClick(model : LearnSectionModel){
        requireView().findViewById<TabLayout>(R.id.tabs).hide()

        requireView().findViewById<NonSwipeableViewPager>(R.id.viewPager).hide()
        requireView().findViewById<FrameLayout>(R.id.container).show()

        val fragment : Fragment = AllCourseFragment().apply {
            val bundle = Bundle()
            bundle.putString("sectionKey",model.keyName)
            bundle.putBoolean("showSearch",true)
            bundle.putString("userID",userID)
            arguments = bundle
        }
        // The tag lets showViewPager and updateAllCourse find this fragment again.
        parentFragmentManager.beginTransaction().add(R.id.container,fragment,"AllCourseFragment").commit()
        val toolBar = getParentActivity().headerBar
        toolBar.removeAllActionViews()
        toolBar.setActivityName(model.name, getParentActivity(), true)
        isViewAllShown = true
    }

    fun refreshLearn(){
        // Only the page on screen is reloaded, and page types not listed below are left alone.
        val currentFragment = viewPagerAdapter.getItem(requireView().findViewById<ViewPager>(R.id.viewPager).currentItem)
        when(currentFragment){
            is BaseSectionLearningFragment ->{
                currentFragment.setListData(true)
            }
            is MyGoalFragment ->{
                currentFragment.setListData(true)
            }
            is MyCertificatesFragment ->{
                currentFragment.setListData(true)
            }
        }
    }

    fun refreshRecommendedLearn(){
            // getOrNull returns null when the list has fewer than three entries, and then nothing
            // is refreshed.
            val currentFragment = viewPagerAdapter.fragment.getOrNull(2) as? MyGoalFragment
            currentFragment?.setListData(true)
    }

    fun showViewPager(){
        requireView().findViewById<TabLayout>(R.id.tabs).show()

        requireView().findViewById<NonSwipeableViewPager>(R.id.viewPager).show()

        requireView().findViewById<FrameLayout>(R.id.container).hide()
        // Removing the tagged fragment clears the container, so the next view-all starts from
        // empty.
        val fragment = parentFragmentManager.findFragmentByTag("AllCourseFragment")
        if (fragment != null) {
            parentFragmentManager.beginTransaction().remove(fragment).commit()
        }
        isViewAllShown = false


    }

    fun updateAllCourse() {
        // When the pager is showing, this call does nothing.
        if(isViewAllShown) {
            val mFragment = parentFragmentManager.findFragmentByTag("AllCourseFragment")
            if (mFragment != null && mFragment is AllCourseFragment) {
                mFragment.setListData(true)
            }
        }
    }

}
