/*
 * Shows a list of ShareUser rows (name plus avatar) and, while isFooter is true, one extra loading
 * footer after the last user. The footer drives paging: each time it is attached to the window the
 * adapter calls moreListener.onLoadMore, and the owner fills userList. Rows and footer are told
 * apart only by position: indices below userList.size are users, and the one after them is the
 * footer. Tapping a row opens either the self profile or a colleague profile, keyed by the user's
 * id.
 */
package com.ms.engage.ui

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
import com.ms.engage.model.ShareUser
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.Utility
import com.ms.engage.widget.recycler.OnLoadMoreListener

/**
 * The adapter keeps the passed list reference and indexes it directly, so rows show whatever that
 * list holds when they are bound.
 */
class AlertAcknowledgedAdapter(val context: Context, private val userList: java.util.ArrayList<ShareUser>, var moreListener: OnLoadMoreListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        /**
         * USER_ITEM and FOOTER_ITEM are the view types returned by getItemViewType and checked in
         * onCreateViewHolder.
         */
        const val USER_ITEM = 1
        const val FOOTER_ITEM = 2
        /**
         * This value lives in the companion, so all instances share it; the accessors only read
         * and write the backing field.
         */
        var DP_50: Int = 50
            get() = field
            set(DP) {
                field = DP
            }


    }
    /**
     * When true, getItemCount adds one slot after the users for the footer; when false that slot
     * is gone, so attaching no longer triggers loads.
     */
    var isFooter = true

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val vh: RecyclerView.ViewHolder
        val v: View
        /**
         * Any view type other than USER_ITEM gets the footer layout and holder.
         */
        if (viewType == USER_ITEM) {
            v = LayoutInflater.from(parent.context).inflate(R.layout.intructor_list_item, parent, false)
            vh = ViewHolder(v)
        } else {
            v = LayoutInflater.from(context).inflate(R.layout.old_feeds_footer_layout, parent, false)
            vh = FooterHolder(v)
        }
        return vh
    }

    /**
     * The footer attaches again whenever it scrolls back into view, so onLoadMore can fire more
     * than once.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is FooterHolder) {
            moreListener.onLoadMore()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Footer holders need no binding here because their text and colors are set once in
        // FooterHolder's init.
        if (holder is ViewHolder) {
            val item = userList[position]
            holder.itemView.findViewById<TextView>(R.id.name).text = userList[position].name
            val drawee = holder.itemView.findViewById<SimpleDraweeView>(R.id.profileImg)
            val hierarchy = drawee.hierarchy
            // The placeholder is built from the user's name and shows while the photo loads, or in
            // place of a photo.
            hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(context, item.name))

            // Setting a null URI in the else branch clears an image left by a recycled row, so
            // users without a real photo show only the placeholder.
            if (item.photo.isNotEmpty() && !Utility.isDefaultPhoto(
                    item.photo
                )
            )
                holder.itemView.findViewById<SimpleDraweeView>(R.id.profileImg).setImageURI(item.photo)
            else
                drawee.setImageURI(null as String?)

            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    var intent: Intent? = null
                    // The user's own id matches Engage.felixId and opens SelfProfileView; other
                    // ids open ColleagueProfileView. Guest users get no intent, so the tap does
                    // nothing.
                    if (userList[position].id == Engage.felixId) {
                        if (!Engage.isGuestUser) {
                            intent = Intent(context, SelfProfileView::class.java)
                        }
                    } else {
                        if (!Engage.isGuestUser)
                            intent = Intent(context, ColleagueProfileView::class.java)
                    }
                    if (intent != null) {
                        intent.putExtra("felixId", userList[position].id)
                        intent.putExtra("currentTabNumber", 1)
                        // The flag is set on BaseActivity contexts before startActivity; other
                        // contexts start the activity without it.
                        if (context is BaseActivity) context.isActivityPerformed =
                            true
                        context.startActivity(intent)
                    }
                }
            })
        }
    }

    /**
     * This is an inner class so its init can use the adapter's context for the string.
     */
    inner class FooterHolder(footerView: View) : RecyclerView.ViewHolder(footerView) {
        init {
            footerView.findViewById<TextView>(R.id.old_feeds_id).text =
                context.getString(R.string.fetching_older)
            MAThemeUtil.setThemColorTextSelector(footerView.findViewById<TextView>(R.id.old_feeds_id))
            MAThemeUtil.setProgressBarColor(footerView.findViewById<ProgressBar>(R.id.old_feeds_footer_progressbar))
        }
    }

    override fun getItemCount(): Int {
        // For example, 3 users with isFooter true give 4 items, and position 3 maps to
        // FOOTER_ITEM.
        return if (isFooter) userList.size + 1 else userList.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (position < userList.size) USER_ITEM else FOOTER_ITEM
    }
}
