/*
 * Shows a paged list of staff members' learning summaries in a RecyclerView, with an optional
 * trailing "fetch more" footer row. getItemCount and getItemViewType treat every position past the
 * data as the footer, and onCreateViewHolder inflates the matching layout. Attaching the footer to
 * the window calls moreListener.onLoadMore, which drives paging. setListData replaces the rows.
 * dp50 lives in the companion, so its value is shared by every instance and set by whichever
 * adapter was built last.
 */
package com.ms.engage.ui.learns.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.MyStaffLearningModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.ColleagueProfileView
import com.ms.engage.ui.SelfProfileView
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.OnLoadMoreListener

/**
 * dataList is changed in place by setListData, so any caller holding the same list object sees
 * those changes.
 */
class MyStaffLearningAdapter(
    var dataList: ArrayList<MyStaffLearningModel>,
    var context: Context,
    private var moreListener: OnLoadMoreListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * While true, an extra footer row follows the data, and each time that row attaches it asks
     * for more data.
     */
    var isFooter = true
    /**
     * A copy of the rows, refilled in init and setListData; the shown code reads it only to refill
     * dataList.
     */
    var dataListOriginal = ArrayList<MyStaffLearningModel>()


    /**
     * Example: three models with isFooter true give four rows, and position 3 is the footer.
     */
    override fun getItemCount(): Int {
        return if (isFooter) {
            // if footer is used than last item of list should be treated as footer
            // I calculate size by adding the last footer in size of list
            dataList.size + 1
        } else {
            dataList.size
        }
    }

    /**
     * Any position at or past dataList.size is the footer, which matches the extra row counted in
     * getItemCount.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position < dataList.size) {
            VIEW_ITEM
        } else {
            FOOTER_ITEM
        }
    }


    /**
     * Only data rows are bound; the footer's text is set once in FooterHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TranscriptHolder) {
            val model = dataList[position]
            holder.itemView.findViewById<TextView>(R.id.name).text = model.name
            // Hours and minutes are bolded inside the resource string, e.g. 2 and 5 give "2hr
            // 5min" in bold.
            holder.itemView.findViewById<TextView>(R.id.trainingTime).text = KUtility.fromHtml(
                String.format(
                    context.getString(R.string.str_staff_training_time),
                    ("<b>" + model.trainigTimeHr + "hr " + model.trainigTimeMin + "min" + "</b>")
                )
            )
            // processView looks the model up again from the same position.
            processView(holder.itemView.findViewById(R.id.profile_img), position)
            // Both branches set visibility on both views, because a reused holder may still show
            // the other state.
            if (model.noLearnerActivity) {
                hide(holder.itemView.findViewById<LinearLayout>(R.id.myLearnHeaderLayout))
                show(holder.itemView.findViewById<TextView>(R.id.nolearnerLayout))
            } else {
                show(holder.itemView.findViewById<LinearLayout>(R.id.myLearnHeaderLayout))
                hide(holder.itemView.findViewById<TextView>(R.id.nolearnerLayout))
                // The plural course label from ConfigurationCache fills the resource placeholder,
                // and the count is appended in a font tag.
                holder.itemView.findViewById<TextView>(R.id.tvAssignedCourses).text =
                    KUtility.fromHtml(
                        String.format(
                            context.getString(R.string.str_assigned_courses),
                            ConfigurationCache.lmsCourseLabelPlural
                        ) +
                                " <font color='0'>" + model.assignedCourses.toString() + "</font>"
                    )

                holder.itemView.findViewById<TextView>(R.id.tvCompletedCourses).text =
                    KUtility.fromHtml(
                        String.format(
                            context.getString(R.string.str_completed_courses),
                            ConfigurationCache.lmsCourseLabelPlural
                        ) +
                                " <font color='0'>" + model.completedCourses.toString() + "</font>"
                    )
                // Unlike the other rows, the count goes in as a second format argument and the
                // closing tag is appended after formatting, so this resource needs two
                // placeholders.
                holder.itemView.findViewById<TextView>(R.id.tvOverDueCourses).text =
                    KUtility.fromHtml(
                        String.format(
                            context.getString(R.string.str_overdue_courses),
                            ConfigurationCache.lmsCourseLabelPlural,
                            ("<font color='0'>" + model.overdueCourses.toString())
                        ) + "</font>"
                    )
                holder.itemView.findViewById<TextView>(R.id.tvInProgressCourses).text =
                    KUtility.fromHtml(
                        String.format(
                            context.getString(R.string.str_in_progress_courses),
                            ConfigurationCache.lmsCourseLabelPlural
                        ) +
                                " <font color='0'>" + model.inprogressCourses.toString() + "</font>"
                    )

                // The certificates label takes no course label, so it is used without formatting.
                holder.itemView.findViewById<TextView>(R.id.tvCertificatesEarned).text =
                    KUtility.fromHtml(
                        context.getString(R.string.str_certificates_earned) + " <font color='0'>" + model.certificatesEarned.toString() + "</font>"
                    )

            }
            // If the row's id matches the signed-in user's felixId (ignoring case), the row opens
            // the self profile; otherwise it opens the colleague profile.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val felixId: String = model.id
                    val openIntent: Intent = if (felixId.equals(Engage.felixId, ignoreCase = true)) {
                        Intent(context, SelfProfileView::class.java)
                    } else {
                        Intent(context, ColleagueProfileView::class.java)
                    }
                    openIntent.putExtra("felixId", felixId)
                    // These extras ask the profile to open on tab 1 with the learn module shown.
                    openIntent.putExtra("currentTabNumber", 1)
                    openIntent.putExtra("openLearnModule", true)
                    openIntent.putExtra("FROM_LINK", true)
                    // The flag is set on the host activity before the new screen starts.
                    if (context is BaseActivity) (context as BaseActivity).isActivityPerformed = true
                    context.startActivity(openIntent)
                }
            })

        }
    }

    /**
     * Any view type other than VIEW_ITEM gets the footer layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val vh: RecyclerView.ViewHolder
        if (viewType == VIEW_ITEM) {
            vh = TranscriptHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.my_staff_learning_item,
                    parent,
                    false
                )
            )
        } else {
            vh = FooterHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.old_feeds_footer_layout,
                    parent,
                    false
                )
            )
        }
        return vh
    }

    /**
     * onLoadMore fires on every attach of the footer, so scrolling the footer out and back in
     * requests more data again.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is FooterHolder) {
            moreListener.onLoadMore()
        }
    }


    /**
     * Does nothing for a null image. It rounds the image into a circle when the photo shape
     * setting is 2 and rounding params exist. A placeholder is drawn from the name at dp50 size. A
     * real photo URL has its spaces encoded, e.g. "a b.jpg" becomes "a%20b.jpg". Otherwise an
     * empty URI replaces whatever a reused view last loaded.
     */
    fun processView(image: SimpleDraweeView?, position: Int) {
        if (image != null) {
            val model = dataList[position]
            image.visibility = View.VISIBLE
            if (Utility.getPhotoShape(context) == 2) {
                val roundingParams = image.hierarchy.roundingParams
                roundingParams?.let {
                    roundingParams.roundAsCircle = true
                    image.hierarchy.roundingParams = roundingParams
                }
            }
            image.hierarchy.setPlaceholderImage(
                Cache.getDefaultDrawableFromSenderName(
                    context,
                    model.name,
                    dp50
                )
            )
            if (model.profileImg.isNotEmpty() && (!Utility.isDefaultPhoto(model.profileImg))) {
                model.profileImg?.let { image.setImageURI(model.profileImg.replace(" ".toRegex(), "%20")) }
            } else {
                image.setImageURI("")
            }
        }
    }


    /**
     * A plain holder; its views are looked up on each bind.
     */
    class TranscriptHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /*
     * Footer view holder
     */
    inner class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * It is an inner class so it can reach the adapter's context for the string.
         */
        init {
            itemView.findViewById<TextView>(R.id.old_feeds_id).apply {
                text = this@MyStaffLearningAdapter.context.getString(R.string.fetch_more)
            }
        }
    }

    /**
     * Copies the initial rows and converts 50dp to pixels for the shared placeholder size.
     */
    init {
        dataListOriginal.clear()
        dataListOriginal.addAll(dataList)
        dp50 = UiUtility.dpToPx(context, 50)
    }

    /**
     * The new rows are copied into dataListOriginal before dataList is cleared. This keeps it
     * working when the caller passes dataList itself. Every row is then redrawn.
     */
    fun setListData(listData: ArrayList<MyStaffLearningModel>) {
        dataListOriginal.clear()
        dataListOriginal.addAll(listData)
        dataList.clear()
        dataList.addAll(dataListOriginal)
        notifyDataSetChanged()
    }

    /**
     * dp50 keeps its default of 50 until an adapter is constructed.
     */
    companion object {
        const val VIEW_ITEM = 1
        const val FOOTER_ITEM = 2
        var dp50 = 50
    }
}
