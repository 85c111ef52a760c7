/*
 * Shows a filterable list of certificates taken from Cache, using the profile list or the general
 * list depending on the "fromProfileView" argument. onActivityCreated reads the arguments and sets
 * up swipe-to-refresh, the empty view and the filter box. onResume then calls setListData, which
 * copies the cached list into dataList and either draws it through buildList or, when the cache is
 * empty, shows the progress bar and calls sendRequest. isReqSend keeps fetches from overlapping: a
 * fetch sets it, and setListData(true), called once a response is in the cache, clears it.
 */
package com.ms.engage.ui.learns.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.CertificateModel
import com.ms.engage.ui.CallBack
import com.ms.engage.ui.EditTextDebounce
import com.ms.engage.ui.learns.adapters.CertificateAdapter
import com.ms.engage.utils.Constants
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import ms.imfusion.comm.ICacheModifiedListener

class MyCertificatesFragment : Fragment() {
    var fromProfileView = false
    var certificateAdapter: CertificateAdapter?=null
    var userID: String?=null
    /**
     * True while a certificate fetch is treated as outstanding; only setListData(true) sets it
     * back to false.
     */
    var isReqSend = false

    var dataList = ArrayList<CertificateModel>()

    companion object{
        const val TAG= "MyCertificatesFragment"
    }

    /**
     * fromReq marks a call made after a response; it clears isReqSend and forces buildList even
     * for an empty list, so an empty result shows the empty view instead of fetching again. With
     * no view, nothing is redrawn.
     */
    fun setListData(fromReq: Boolean = false) {
        if (fromReq) isReqSend = false
        if (view != null) {
            dataList.clear()
            if (fromProfileView) dataList.addAll(Cache.profileCertificateModelArrayList)
             else dataList.addAll(Cache.certificateModelArrayList)
             // Example: the first resume with an empty cache and fromReq false goes to the else
             // branch, which shows the progress bar and sends a single request.
             if (dataList.isNotEmpty() || fromReq) {
                requireView().findViewById<View>(R.id.progressBar).hide()
                requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = false
                buildList()
                // Cached rows are shown first, then one background refresh runs when
                // Cache.isCertificateRefresh is set; clearing the flag keeps later resumes from
                // fetching again.
                if (Cache.isCertificateRefresh && Utility.isNetworkAvailable(context)) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = true
                    isReqSend = true
                    RequestUtility.getAllCertificates(activity as ICacheModifiedListener, Cache.selectedCertificateFilter,fromProfileView,userID)
                    Cache.isCertificateRefresh = false
                }
            } else {
                requireView().findViewById<View>(R.id.progressBar).show()
                sendRequest()
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun updateFilterUI(text: String) {
        if(requireView().findViewById<EditText>(R.id.filter_edit_text) == null)
            initFilterHint()

        requireView().findViewById<EditText>(R.id.filter_edit_text)!!.setText(text)
        // The box is not focusable until touched; the touch listener turns focus back on and
        // returns false so the EditText still handles the touch.
        setFilterEditable(false)
        requireView().findViewById<EditText>(R.id.filter_edit_text)!!.setOnTouchListener { _, _ ->
            setFilterEditable(true)
            false
        }
        EditTextDebounce(requireView().findViewById<EditText>(R.id.filter_edit_text)!!,object : CallBack {
            override fun search(searchKey: String) {
                try {
                    if (certificateAdapter != null) {
                        // The adapter is given the full dataList before each filter, so every
                        // search starts from all items rather than the last filtered result.
                        certificateAdapter!!.dataList = dataList
                        certificateAdapter!!.getFilter()!!.filter(searchKey.trim { it <= ' ' })
                        // Example: with the list at or above Constants.LOCATION_LIMIT_SIZE and an
                        // empty key, isFooter becomes true and the adapter redraws on the UI
                        // thread; any non-empty key sets it false with no redraw.
                        val showFooter = dataList.size >= Constants.LOCATION_LIMIT_SIZE && searchKey.isEmpty()
                        if (showFooter) {
                            activity!!.runOnUiThread {
                                certificateAdapter!!.isFooter = true
                                certificateAdapter!!.notifyDataSetChanged()
                            }
                        }else{
                            certificateAdapter!!.isFooter = showFooter
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }).init()
    }


    private fun setFilterEditable(isEditable: Boolean) {
        if(requireView().findViewById<EditText>(R.id.filter_edit_text) != null) {
            requireView().findViewById<EditText>(R.id.filter_edit_text)!!.isCursorVisible = isEditable
            requireView().findViewById<EditText>(R.id.filter_edit_text)!!.isFocusable = isEditable
            requireView().findViewById<EditText>(R.id.filter_edit_text)!!.isFocusableInTouchMode = isEditable

        }
    }

    private fun initFilterHint() {
        requireView().findViewById<EditText>(R.id.filter_edit_text)!!.hint = getString(R.string.quick_find)
        // The leading spaces give room at index 0 for the search icon span set below.
        val stringBuilder = StringBuilder("   ")
                .append(requireView().findViewById<EditText>(R.id.filter_edit_text)!!.hint)
                .toString()

        val builder = SpannableString(stringBuilder)
        val image = ContextCompat.getDrawable(requireContext(), R.drawable.search_icon)
        // search icon sized relative to the hint text
        val imageDimension = (requireView().findViewById<EditText>(R.id.filter_edit_text)!!.textSize * 1.25).toInt()
        // Square bounds at 1.25 times the text size; a 40px text size gives a 50px icon.
        image!!.setBounds(0, 0, imageDimension, imageDimension)
        builder.setSpan(ImageSpan(image), 0, 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        requireView().findViewById<EditText>(R.id.filter_edit_text)!!.hint = builder
    }



    /**
     * Creates the adapter and attaches it to learnList once, then only hands it the new dataList;
     * the footer is reset each time and shown again only by the filter callback.
     */
    fun buildList() {
        if (certificateAdapter == null) {
            certificateAdapter = CertificateAdapter(dataList, requireContext())
            certificateAdapter?.isFooter = false
            requireView().findViewById<EmptyRecyclerView>(R.id.learnList).adapter = certificateAdapter
        } else {
            certificateAdapter?.isFooter = false
            certificateAdapter?.setListData(dataList)
        }

        // With no certificates the search box is hidden, so filtering is not offered on an empty
        // list.
        if(dataList.isEmpty())
            requireView().findViewById<View>(R.id.search_box_layout).hide()
         else
            requireView().findViewById<View>(R.id.search_box_layout).show()

    }


    /**
     * Arguments are read first so fromProfileView and userID are set before any request; the list
     * itself is filled later, in onResume.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setfromProfileView()


        UiUtility.setSwipeRefreshLayoutColor(
            requireView().findViewById<View>(R.id.mSwipeView) as SwipeRefreshLayout,
            requireContext()
        )
            requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView)
                .setOnRefreshListener {
                    // A pull clears the filter and fetches; if isReqSend is already true,
                    // sendRequest sends nothing.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = true
                    updateFilterUI("")
                    sendRequest()
                }


        UiUtility.setRecyclerDecoration(
            requireView().findViewById<EmptyRecyclerView>(R.id.learnList),
            -1,
            activity,
            requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView)!!
        )
        requireView().findViewById<EmptyRecyclerView>(R.id.learnList)
            .setEmptyView(requireView().findViewById<RelativeLayout>(R.id.emptyView))
        requireView().findViewById<TextView>(R.id.emptyText).setText(R.string.no_certificates_found)
        // The hint is built before updateFilterUI sets the text and the debounced search.
        initFilterHint()
        updateFilterUI("")
    }

    private fun setfromProfileView(){
        arguments?.apply {
            // A missing flag reads as false, so the general list is used; userID stays null unless
            // the key is present.
            fromProfileView = getBoolean("fromProfileView")
            if(containsKey("userID")) userID = getString("userID")
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.my_leaning_list, container, false)
    }


    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onResume() {
        super.onResume()
            // Every resume reloads dataList from Cache and redraws, so changes made elsewhere show
            // on return.
            setListData()
    }
    /**
     * send request to My Certificates List
     */
    fun sendRequest() {
        // The flag is set right after the call, so repeated calls before a response send nothing.
        if(!isReqSend) {
            Log.v(TAG,fromProfileView.toString())
            RequestUtility.getAllCertificates(activity as ICacheModifiedListener, Cache.selectedCertificateFilter, fromProfileView, userID)
            isReqSend = true
        }
    }

}
