/*
 * Loads the course catalog of one category into the inherited list, paging through the server's
 * results 500 at a time. sendRequest always asks for page 1 and loadMoreData asks for the next
 * page. Both set isRequestSend, so no second request goes out until setListData runs with fromReq
 * true and clears it. setListData rebuilds the list from the cached category model, then either
 * starts a request or renders.
 */
package com.ms.engage.ui.learns.fragments

import android.view.View

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show

import ms.imfusion.comm.ICacheModifiedListener

class CourseCatalogFragment: BaseCourseCatalogFragment() {
    override fun loadMoreData() {
        if (view != null && !isRequestSend) {
               // Pages hold 500 items each; request the page after the ones already loaded.
               val page = listData.count() / 500
               // With 1000 items loaded, page is 2 and the remainder is 0, so page 3 is requested.
               // Below 500 items, page is 0 and the count is not over 500, so page 1 is requested.
               RequestUtility.getCourseCatalog(activity as ICacheModifiedListener,categoryId, if(listData.count() > 500 && listData.count().rem(500) > 0) (page + 1) + 1 else page + 1)
               isRequestSend = true
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val TAG = "CourseCatalogFragment"
    }

    override fun sendRequest() {
        RequestUtility.getCourseCatalog(activity as ICacheModifiedListener,categoryId, 1)
        isRequestSend = true
    }

    override fun setListData( fromReq: Boolean ) {
        if (fromReq) isRequestSend = false
        if (view != null) {
            listData.clear()
            val courseCategoryModel = courseCategoryModel
            if( courseCategoryModel?.courseCatalogList?.isNotEmpty() == true &&
                    courseCategoryModel.courseCatalogList.size > 0) {
                listData.addAll(courseCategoryModel.courseCatalogList)
            } else {
                if (!ConfigurationCache.canShowLMSCategoryView) {
                    for (model in Cache.allCatalogCourses) {
                        listData.add(model)
                    }
                }
            }
            // A request is made only when the list is empty and this call did not come from a
            // response, so an empty response renders an empty list instead of requesting again.
            if (listData.isEmpty() && !fromReq) {
                show(requireView().findViewById(R.id.progressBar))
                sendRequest()
            } else {
                hide(requireView().findViewById(R.id.progressBar))
                (requireView().findViewById<View>(R.id.mSwipeView) as SwipeRefreshLayout).isRefreshing = false
                buildList("")
            }
        }
    }

}
