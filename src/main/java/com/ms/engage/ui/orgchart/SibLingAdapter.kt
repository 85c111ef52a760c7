/*
 * Shows an org chart user's siblings as a horizontal list of fixed-width cards, with an optional
 * trailing footer that shows a loading label and asks for more data. ListAdapter diffs the OrgUser
 * list through DiFF, and getItemCount and getItemViewType add the footer as view type 1 after the
 * real items. When a card is bound, OrgChartFragment.currentSibling decides which card gets the
 * highlighted background. A tap passes the user and position to the click callback and then
 * rebinds every row. The fetchMore callback runs each time a footer view is attached to the
 * window.
 */
package com.ms.engage.ui.orgchart

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.OrgUser
import com.ms.engage.R
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.getDp
import com.ms.engage.utils.getPx
import com.ms.engage.utils.hide
import com.ms.engage.utils.show

class SibLingAdapter(
    val context: Context,
    val fragment: OrgChartFragment,
    var singleWidth: Int,
    val leftMargin: Int,
    val fetchMore: () -> Unit,
    val click: (OrgUser, Int) -> Unit
) : ListAdapter<OrgUser, RecyclerView.ViewHolder>(DiFF) {

    /**
     * When true, one extra footer row follows the real items, and fetchMore runs whenever that row
     * is attached.
     */
    var isFooter = true
    /**
     * These spacing values are computed lazily on first use and reused for every bind.
     */
    private val dp10Value: Int by lazy { getPx(6) }
    private  val dp2Value: Int by lazy { getDp(3)  }
    private val px35Value: Int by lazy { getPx(35) }
    private val px50Value: Int by lazy { getPx(50) }


    /**
     * Theme color passed through adjustAlpha with 0.2f, used as the background of the selected
     * card; bgColorOther is used for every other card.
     */
    var bgColor = UiUtility.adjustAlpha(MAThemeUtil.getThemeColor(context), 0.2f)
    var bgColorOther = ContextCompat.getColor(context, R.color.unread_imp_header_bg_color)

    init {
        // Zero means no width was supplied, so cards fall back to the display width minus
        // getPx(80).
        if (singleWidth == 0) singleWidth = UiUtility.getDisplayPixelWidth(context) - getPx(80)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            // Footer rows need no binding because FooterHolder sets its text and colors when it is
            // created.
            1 -> {}
            else -> {
                val item = getItem(position)
                val linearParams = holder.itemView.layoutParams as RecyclerView.LayoutParams
                when {
                    // itemCount includes the footer while isFooter is true. In that case a real
                    // item never makes the count equal to 1 and never sits at itemCount - 1, so
                    // these branches match real items only when isFooter is false.
                    itemCount == 1 -> {
                        linearParams.width = singleWidth
                        linearParams.setMargins(0, dp2, 0, dp2)
                    }

                    else -> {
                        linearParams.width = singleWidth
                        // With three items and no footer, position 0 gets px35 on the left,
                        // position 1 gets dp10 on both sides and position 2 gets px35 on the
                        // right, padding both ends of the list.
                        when (position) {
                            itemCount - 1 -> {
                                linearParams.width = singleWidth
                                linearParams.setMargins(dp10, dp2, px35, dp2)
                            }

                            0 -> linearParams.setMargins(px35, dp2, dp10, dp2)
                            else -> linearParams.setMargins(dp10, dp2, dp10, dp2)
                        }
                    }
                }
                val photo: SimpleDraweeView = holder.itemView.findViewById(R.id.profilePic)
                processPhoto(item, photo)
                // reporteesCount is a string, so "0" hides the label, "1" uses the singular string
                // and any other value uses the plural format.
                if (item.reporteesCount == "0") holder.itemView.findViewById<TextView>(R.id.reportee).hide() else {
                    holder.itemView.findViewById<TextView>(R.id.reportee).show()
                    holder.itemView.findViewById<TextView>(R.id.reportee).text =
                        if (item.reporteesCount == "1") context.resources.getString(R.string.reportee).format(item.reporteesCount) else context.resources.getString(
                            R.string.reportees
                        ).format(item.reporteesCount)
                }
                holder.itemView.setOnClickListener {
                    click.invoke(item, position)
                    // Rebinds all rows so the highlight is recomputed after the click callback has
                    // changed the fragment's selection.
                    notifyDataSetChanged()
                }
                holder.itemView.findViewById<TextView>(R.id.name).text = item.name
                if (item.title.isNullOrEmpty()) holder.itemView.findViewById<TextView>(R.id.designation).hide() else {
                    holder.itemView.findViewById<TextView>(R.id.designation).show()
                    holder.itemView.findViewById<TextView>(R.id.designation).text = item.title
                }
                val isActiveSibling =
                    fragment.currentSibling != null && item.id == fragment.currentSibling!!.id
                // The item whose id matches fragment.currentSibling is selected. If there is no
                // current sibling, the first position is selected.
                val isSelected =
                    isActiveSibling || (fragment.currentSibling == null && position == 0)
                holder.itemView.findViewById<RelativeLayout>(R.id.container)
                    .setBackgroundColor(
                        if (!isSelected) bgColorOther
                        else bgColor
                    )
            }
        }
    }

    fun processPhoto(
        orgUser: OrgUser,
        image: SimpleDraweeView
    ) {
        // Round the photo when the circle shape is configured
        if (Utility.getPhotoShape(context) == 2) {
            // Circle rounding is applied only when the hierarchy already has rounding params.
            // Otherwise the photo keeps its shape.
            val roundingParams = image.hierarchy!!.roundingParams
            roundingParams?.let {
                it.setRoundAsCircle(true)
                image.hierarchy.roundingParams = it
            }
        }

        // Set placeholder image
        image.hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromUserName(context, orgUser.name, px50Value, orgUser.bgColor))

        // Handle photo URI
        when {
            !orgUser.hasDefaultPic -> {
                orgUser.photo?.takeIf { it.isNotBlank() }?.let { photoUrl ->
                    val formattedUrl = photoUrl.replace(" ".toRegex(), "%20")
                    image.setImageURI(formattedUrl)
                } ?: image.setImageURI("") // Clear the image if no valid URL
            }
            else -> image.setImageURI("") // Clear the image if no valid URL
        }
    }

    private val px35: Int
        get() = px35Value
    private val dp10: Int
        get() = dp10Value
    private val dp2: Int
        get() = dp2Value

    /**
     * Adds one row for the footer when isFooter is true.
     */
    override fun getItemCount(): Int = if (isFooter)super.getItemCount() + 1 else super.getItemCount()
    override fun getItemViewType(position: Int): Int {
        // The footer's position equals the number of real items, so it always follows the last
        // user.
        return if(position == super.getItemCount()) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            FooterHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.old_feeds_footer_layout,
                    parent,
                    false
                )
            )
        } else
            SibLingHolder(LayoutInflater.from(context).inflate(R.layout.org_chart_item, parent, false))
    }


    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Attaching the footer means the list has reached its end. This runs again on every
        // re-attach.
        if (holder is FooterHolder) fetchMore()
    }

    /**
     * Holds no view references, so onBindViewHolder looks up each child view on every bind.
     */
    inner class SibLingHolder(it: View) : RecyclerView.ViewHolder(it)
    /**
     * Contents are compared by id, name, title, photo and reportee count, so a change in any of
     * these under the same id is rebound by list diffing.
     */
    object DiFF : DiffUtil.ItemCallback<OrgUser>() {
        override fun areItemsTheSame(oldItem: OrgUser, newItem: OrgUser): Boolean {
            return oldItem.id == newItem.id
        }

        /**
         * hasDefaultPic is also compared, because it decides whether the photo URL is loaded at
         * all.
         */
        override fun areContentsTheSame(oldItem: OrgUser, newItem: OrgUser): Boolean {
            return oldItem.id == newItem.id && oldItem.name == newItem.name &&
                oldItem.title == newItem.title && oldItem.photo == newItem.photo &&
                oldItem.hasDefaultPic == newItem.hasDefaultPic &&
                oldItem.reporteesCount == newItem.reporteesCount
        }

    }

    inner class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Runs once per holder creation, so the label and theme colors are not reapplied on
         * rebind.
         */
        init {
            val txtOldFeedsView = itemView.findViewById<TextView>(R.id.old_feeds_id)
            txtOldFeedsView.text = context.getString(R.string.loading_str)
            MAThemeUtil.setThemColorTextSelector(txtOldFeedsView)
            MAThemeUtil.setProgressBarColor(itemView.findViewById(R.id.old_feeds_footer_progressbar))
        }
    }
}
