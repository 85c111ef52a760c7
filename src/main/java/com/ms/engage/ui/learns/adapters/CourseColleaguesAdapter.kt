/*
 * Lists learners of a course as rows with a name, an optional designation and a profile photo, and
 * can add a loading footer after them. While isFooter is true, getItemCount reports one extra
 * position, and getItemViewType maps that position to the footer type. Each time the footer is
 * attached to the window, the adapter calls the load-more listener, so the caller can fetch more
 * users and turn isFooter off when it is done. Tapping a user row opens either the user's own
 * profile or a colleague's profile.
 */
package com.ms.engage.ui.learns.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.Cache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.LearnUserModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.ColleagueProfileView
import com.ms.engage.ui.SelfProfileView
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.OnLoadMoreListener

class CourseColleaguesAdapter(
    val context: Context?,
    learnUsersList: ArrayList<LearnUserModel>,
    moreListener: OnLoadMoreListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var learnUsersList: ArrayList<LearnUserModel>
    private var moreListener: OnLoadMoreListener
    /**
     * When true, adds one footer row after the users. For example, 10 users give an item count of
     * 11, and position 10 is the footer.
     */
    var isFooter = true

    /**
     * Both branches pass felixId and open tab 1. They set isActivityPerformed on the current
     * BaseActivity before starting the activity. The context must be non-null here, or the !!
     * throws.
     */
    private fun openProfile(userModel: LearnUserModel) {
        if (userModel.id == Engage.felixId) {
            val selfProfileIntent = Intent(context, SelfProfileView::class.java)
            selfProfileIntent.putExtra("felixId", userModel.id)
            selfProfileIntent.putExtra("currentTabNumber", 1)
            BaseActivity.baseIntsance?.get()?.isActivityPerformed = true
            context!!.startActivity(selfProfileIntent)
        } else {
            val intent = Intent(context, ColleagueProfileView::class.java)
            intent.putExtra("felixId", userModel.id)
            intent.putExtra("currentTabNumber", 1)
            BaseActivity.baseIntsance?.get()?.isActivityPerformed = true
            context!!.startActivity(intent)
        }
    }

    init {
        this.learnUsersList = learnUsersList
        this.moreListener = moreListener
        // dp50 lives in the companion object, so it is shared by all instances, and each new
        // adapter overwrites it. The conversion always starts from the literal 50, so the value
        // does not grow when the adapter is built again.
        dp50 = UiUtility.dpToPx(context, 50)
    }

    override fun getItemCount(): Int {
        return if (isFooter) {
            learnUsersList.size + 1
        } else {
            learnUsersList.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position < learnUsersList.size)
            USER_ITEM
        else
            FOOTER_ITEM
    }

    /**
     * Footer holders pass the type check and are left as they were created, because all their
     * setup happens in FooterHolder's init.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            val userModel = this.learnUsersList[position]
            holder.itemView.findViewById<TextView>(R.id.name).text = userModel.name
            if (userModel.designation.length > 0) {
                holder.itemView.findViewById<TextView>(R.id.designation).text = userModel.designation
                holder.itemView.findViewById<TextView>(R.id.designation).show()
            } else {
                holder.itemView.findViewById<TextView>(R.id.designation).hide()
            }
            holder.itemView.findViewById<SimpleDraweeView>(R.id.profileImg)
                .hierarchy.setPlaceholderImage(
                    Cache.getDefaultDrawableFromSenderName(
                        context,
                        userModel.name,
                        dp50
                    )
                )
            // Clearing the URI first means a recycled row never keeps the previous user's photo. A
            // photo is loaded only when profileImg is non-empty and is not the default photo;
            // otherwise the name-based placeholder stays.
            holder.itemView.findViewById<SimpleDraweeView>(R.id.profileImg).setImageURI(null as String?)
            if (userModel.profileImg.length > 0) {
                if (!Utility.isDefaultPhoto(userModel.profileImg)) {
                    holder.itemView.findViewById<SimpleDraweeView>(R.id.profileImg)
                        .setImageURI(userModel.profileImg)
                }
            }
            holder.itemView.setOnClickListener {
                openProfile(userModel)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == USER_ITEM) {
            val layoutInflater = LayoutInflater.from(context).inflate(
                R.layout.intructor_list_item,
                parent, false
            )
            ViewHolder(layoutInflater)
        } else {
            val layoutInflater = LayoutInflater.from(context).inflate(
                R.layout.old_feeds_footer_layout,
                parent, false
            )
            FooterHolder(
                layoutInflater
            )
        }
    }

    /**
     * The footer triggers a load every time it is attached, not only the first time, so repeated
     * scrolling to the end can call onLoadMore more than once.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is FooterHolder) {
            moreListener.onLoadMore()
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * The text and the theme colors are applied once, when the footer is inflated, because binding
     * does nothing for this holder.
     */
    inner class FooterHolder(it: View) : RecyclerView.ViewHolder(it) {
        init {
            it.findViewById<TextView>(R.id.old_feeds_id).text =
                context?.getString(R.string.fetching_older)
            MAThemeUtil.setThemColorTextSelector(itemView.findViewById<TextView>(R.id.old_feeds_id))
            MAThemeUtil.setProgressBarColor(itemView.findViewById<ProgressBar>(R.id.old_feeds_footer_progressbar))
        }
    }

    companion object {
        /**
         * These match the values getItemViewType returns, and onCreateViewHolder uses them to
         * choose between the user layout and the footer layout.
         */
        const val USER_ITEM = 1
        const val FOOTER_ITEM = 2
        var dp50 = 50
    }

}
