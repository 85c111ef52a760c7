/*
 * Shows org-chart users as cards in a RecyclerView, with an optional trailing footer row that asks
 * for more data. View type 0 is a user cell and 1 is the footer: getItemCount adds one slot when
 * isFooter is set, getItemViewType marks that last slot, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder either binds a user or fires the load-more listener. Call
 * setLoadMore before the footer can appear, or footer binds fetch nothing.
 */
package com.ms.engage.ui.orgchart

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.card.MaterialCardView
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.OrgUser
import com.ms.engage.R
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.Utility
import com.ms.engage.utils.px
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.OnLoadMoreListener

/**
 * click and longClick receive the OrgUser bound to the tapped row.
 */
class OrgUserAdapter(
    val requireContext   : Context,
    var dataList         : ArrayList<OrgUser>,
    var isFooter         : Boolean = false,
    val click            : (orgUser : OrgUser)   ->  Unit,
    val longClick        : (orgUser : OrgUser)   ->  Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * While null, binding the footer does nothing.
     */
    var onLoadMoreListener: OnLoadMoreListener? = null

    /**
     * Lazy, so the px conversions run on first use rather than at construction.
     */
    private val verticalMargin    by lazy { 3.px }
    private val horizontalMargin  by lazy { 16.px }
    private val avatarSize        by lazy { 50.px }

    /**
     * The footer calls onLoadMore every time it is bound, so the listener may fire repeatedly as
     * it scrolls in and out.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            // 1 is the footer view type
            1   -> onLoadMoreListener?.onLoadMore()
            else -> bindCell(holder, position)
        }
    }

    private fun bindCell(holder: RecyclerView.ViewHolder, position: Int) {
        val orgUser = dataList[position]
        // The cast holds because rows are inflated with the RecyclerView as parent.
        val params = holder.itemView.layoutParams as RecyclerView.LayoutParams
        // Only the first row has no top margin; position 0 gets top 0, position 1 gets
        // verticalMargin.
        params.setMargins(
            horizontalMargin,
            if (position == 0) 0 else verticalMargin,
            horizontalMargin,
            verticalMargin
        )

        processPhoto(orgUser, holder.itemView.findViewById<SimpleDraweeView>(R.id.profilePic))

        val reportee = holder.itemView.findViewById<TextView>(R.id.reportee)
        // The count is a string: exactly "0" hides the label, "1" uses the singular text, and any
        // other value uses the plural text.
        if (orgUser.reporteesCount == "0") {
            reportee.hide()
        } else {
            reportee.apply {
                show()
                text = if (orgUser.reporteesCount == "1")
                    requireContext.getString(R.string.reportee).format(orgUser.reporteesCount)
                else
                    requireContext.getString(R.string.reportees).format(orgUser.reporteesCount)
            }
        }

        // Listeners are set again on every bind because holders are recycled, so each click gets
        // the current orgUser.
        holder.itemView.setOnClickListener { click(orgUser) }
        holder.itemView.findViewById<TextView>(R.id.name).text = orgUser.name
        val designation = holder.itemView.findViewById<TextView>(R.id.designation)
        // Hiding on a null or empty title keeps a recycled view from showing an earlier user's
        // title.
        if (orgUser.title.isNullOrEmpty()) {
            designation.hide()
        } else {
            designation.show()
            designation.text = orgUser.title
        }

        holder.itemView.setOnLongClickListener {
            longClick(orgUser)
            true
        }
    }

    fun processPhoto(orgUser: OrgUser, image: SimpleDraweeView) {
        // photo shape 2 is drawn as a circle
        if (Utility.getPhotoShape(requireContext) == 2) {
            // Only changes rounding that already exists; if roundingParams is null, nothing
            // happens. Assigning it back makes the hierarchy apply the change.
            image.hierarchy.roundingParams?.apply {
                setRoundAsCircle(true)
                image.hierarchy.roundingParams = this
            }
        }
        // The placeholder is built from the user's name and bgColor at avatarSize.
        image.hierarchy.setPlaceholderImage(
            Cache.getDefaultDrawableFromUserName(
                requireContext,
                orgUser.name,
                this.avatarSize,
                orgUser.bgColor
            )
        )
        // A default picture or blank URL skips the remote photo. Otherwise spaces are encoded, so
        // "a b.png" becomes "a%20b.png".
        if ((orgUser.hasDefaultPic || orgUser.photo.isBlank()))
            image.setImageURI("")
        else image.setImageURI(orgUser.photo.replace(" ".toRegex(), "%20"))
    }

    override fun getItemCount(): Int {
        return if (isFooter)
            dataList.size + 1
        else
            dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        super.getItemViewType(position)
        // With 5 users and a footer, the count is 6 and position 5 is the footer.
        return if (isFooter && position == dataList.size) {
            1
        } else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == 1) {
            val view = LayoutInflater.from(requireContext).inflate(
                R.layout.old_feeds_footer_layout,
                parent,
                false
            )
            FooterHolder(view)
        } else {
            val itemView = LayoutInflater.from(requireContext).inflate(R.layout.org_chart_item, parent, false)
            OrgUserHolder(itemView)
        }

    fun setLoadMore(onLoadMoreListener: OnLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener
    }

    inner class OrgUserHolder (view : View) : RecyclerView.ViewHolder(view){
        init {
            // The card colour is set once when the holder is created, not on each bind.
            itemView.findViewById<MaterialCardView>(R.id.cardView)
                .setCardBackgroundColor(
                    ContextCompat.getColor(
                        requireContext,
                        R.color.unread_imp_header_bg_color
                    )
                )
        }

    }
    inner class FooterHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            // The footer's text and theme colours are applied once per holder.
            view.findViewById<TextView>(R.id.old_feeds_id).text = requireContext.getString(R.string.fetch_more)
            val view = itemView.findViewById<TextView>(R.id.old_feeds_id)
            MAThemeUtil.setThemColorTextSelector(view)
            val bar = itemView.findViewById<ProgressBar>(R.id.old_feeds_footer_progressbar)
            MAThemeUtil.setProgressBarColor(bar)
        }
    }
}
