/*
 * Shows company pages in a RecyclerView, filters them by name, and can add a "fetching older"
 * footer row that asks for more data. The full list is kept in mainDataList, which is copied in
 * init and in setData. The filter builds a new list from it and assigns that list to dataList,
 * which drives getItemCount and binding. When few local matches remain for a changed query,
 * publishing the filter results asks the activity to search the server. Tapping a row opens a
 * news, location or page detail screen, chosen by the model's flags.
 */
package com.ms.engage.ui.company

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ms.engage.R
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.model.CompanyInfoModel
import com.ms.engage.ui.CompanyInfoActivity
import com.ms.engage.ui.CompanyNewsScreen
import com.ms.engage.ui.CompanyNewsScreenAsLandingPage
import com.ms.engage.ui.LocationScreen
import com.ms.engage.ui.LocationScreenAsLandingPage
import com.ms.engage.ui.PageDetailActivity
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.recycler.OnLoadMoreListener

import ms.imfusion.model.MModel

class CompanySearchAdapter(
    var context: Context,
    var activity: CompanyInfoActivity,
    var dataList: ArrayList<CompanyInfoModel>,
    var loadMoreListener: OnLoadMoreListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    companion object {
        const val Item = 1
        const val Footer = 2
    }

    /**
     * Set from outside to add one extra row after the data; publishResults clears it after every
     * filter pass.
     */
    var isFooter = false

    /**
     * Created lazily by getFilter and then reused, so oldConstraint and count carry over from one
     * search to the next.
     */
    private var pageFilter: CompanyPageFilter? = null
    /**
     * Unfiltered source list that filtering reads from; it is a separate copy, so replacing
     * dataList with filter results never shrinks it.
     */
    var mainDataList = ArrayList<CompanyInfoModel>()


    init {
        this.mainDataList.clear()
        this.mainDataList.addAll(dataList)
    }

    override fun getFilter(): Filter {
        if (pageFilter == null)
            pageFilter = CompanyPageFilter()
        return pageFilter!!
    }

    inner class CompanyPageFilter : Filter() {

        /**
         * Starts as an empty string, so the first non-empty query always counts as changed in
         * publishResults.
         */
        var oldConstraint: CharSequence? = ""
        /**
         * Size of the most recently published result; it keeps its old value when a result arrives
         * with null values.
         */
        var count = 0

        @SuppressLint("DefaultLocale")
        override fun performFiltering(constraint: CharSequence): FilterResults {

            val filterString = constraint.toString().toLowerCase()
            val results = FilterResults()
            val filterData = ArrayList<CompanyInfoModel>()

            // The loop below trims characters with code 32 or less from both ends, as String.trim
            // does. For example, "  ab " gives st = 2 and slen = 3, so json is "ab".
            val len = filterString.length
            var st = 0
            var slen = len - 1
            var startFound = false

            // Trim leading and trailing whitespace/control characters
            while (st <= slen) {
                val index = if (startFound) slen else st
                val ch = filterString[index]
                val isSpace = ch.code <= 32

                if (startFound) {
                    if (isSpace)
                        slen--
                    else
                        break
                } else {
                    if (isSpace)
                        st++
                    else
                        startFound = true
                }
            }
            // For an empty or all-blank constraint, st ends past slen, so json is empty and the
            // else branch returns a full copy of mainDataList.
            val json = filterString.subSequence(st, slen + 1).toString()
            return if (!TextUtils.isEmpty(json)) {
                val filteredDataList = ArrayList<CompanyInfoModel>()
                if (!mainDataList.isEmpty()) {
                    var page: CompanyInfoModel
                    for (i in 0 until mainDataList.size) {
                        page = mainDataList[i]
                        // The match is a case-insensitive substring test on name only, because
                        // both sides are lowercased with the default locale; tileName and convName
                        // are not searched.
                        if (page.name.toLowerCase().contains(json))
                            filteredDataList.add(page)
                    }
                }
                results.values = filteredDataList
                results.count = filteredDataList.size
                results
            } else {
                filterData.addAll(mainDataList)
                results.values = filterData
                results.count = mainDataList.size
                results
            }
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            if ((results.values != null)) {
                //noinspection unchecked
                dataList = results.values as ArrayList<CompanyInfoModel>
                // The filtered list replaces dataList by reference, so getItemCount and binding
                // follow the latest result until setData or another filter pass changes it.
                count = results.count
            }
            isFooter = false
            notifyDataSetChanged()
            // The server search runs only when the result has 3 or fewer rows, the query is
            // non-empty, and the trimmed query differs from the previous one ignoring case. For
            // example, going from "ac" to "acme" with 2 matches calls searchOnServer("acme"),
            // while retyping "Acme" does not.
            if (count <= 3 && (oldConstraint != null) && constraint.isNotEmpty() && !oldConstraint.toString().trim().equals(constraint.toString().trim(), ignoreCase = true)) {
                activity.searchOnServer(constraint.toString().trim())
            }
            oldConstraint = constraint
        }
    }

    override fun getItemCount(): Int {
        // When the footer is on, the count is one more than the data size, and the last position
        // maps to the footer row.
        return if (isFooter)
            dataList.size + 1
        else
            dataList.size
    }

    @Suppress("LiftReturnOrAssignment")
    override fun getItemViewType(position: Int): Int {
        // Only the position just past the data is treated as the footer, so this depends on
        // getItemCount adding exactly one row.
        if(position == dataList.size)
            return Footer
        return Item
    }

    inner class CompanySearchHolder(it: View) : RecyclerView.ViewHolder(it)

    @Suppress("ControlFlowWithEmptyBody")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemType = holder.itemViewType
        when(itemType) {
            Item -> {
                var b: CompanyInfoModel = dataList[position]
                // tileName is preferred when present, but a non-empty convName overrides it with
                // name and convName formatted through str_format_in.
                holder.itemView.findViewById<TextView>(R.id.name).text = if (b.tileName != null) b.tileName else b.name
                if(!b.convName.isNullOrEmpty()) holder.itemView.findViewById<TextView>(R.id.name).text = String.format(context.getString(R.string.str_format_in), b.name, b.convName)
                if (b.iconClass!=null && b.iconClass.isNotEmpty()) {
                    Utility.getStringResourceByName(context, b.iconClass, holder.itemView.findViewById<TextAwesome>(R.id.iconText))
                    // An iconClass starting with "fa " gets setFont(""), one starting with "fab"
                    // gets setFont("fab"), and any other prefix falls back to init().
                    if (b.iconClass.startsWith("fa ")) {
                        holder.itemView.findViewById<TextAwesome>(R.id.iconText).setFont("")
                    }
                    else if (b.iconClass.startsWith("fab")) {
                        holder.itemView.findViewById<TextAwesome>(R.id.iconText).setFont("fab")
                    }
                    else{
                        holder.itemView.findViewById<TextAwesome>(R.id.iconText).init()
                    }
                }
                // Photo shape 2 selects a circular background, and any other value selects a
                // rounded one. Either background is then cast to GradientDrawable so it can be
                // tinted with iconColor.
                if (Utility.getPhotoShape(context) == 2){
                    holder.itemView.findViewById<TextAwesome>(R.id.iconText).setBackgroundResource(R.drawable.gray_circle1)
                }else{
                    holder.itemView.findViewById<TextAwesome>(R.id.iconText).setBackgroundResource(R.drawable.gray_round_couner)
                }
                (holder.itemView.findViewById<TextAwesome>(R.id.iconText).background as GradientDrawable).setColor(b.iconColor)
                holder.itemView.findViewById<TextAwesome>(R.id.iconText).show()
                holder.itemView.findViewById<ImageView>(R.id.iconDefault).hide()

                holder.itemView.setOnClickListener {
                    var intent: Intent
                    if (b.isNewsPage) {
                        // Which screen opens depends on showCompanyListAsLanding. When it is
                        // false, this activity is finished after the launch setup.
                        intent = Intent(activity, if (activity.showCompanyListAsLanding) CompanyNewsScreen::class.java else CompanyNewsScreenAsLandingPage::class.java)
                        ConfigurationCache.CompanyNewsLabelName = b.name
                        intent.putExtra("id", b.id)
                        activity.makeActivityPerfromed()
                        if (!activity.showCompanyListAsLanding)
                            activity.finish()
                    } else if (b.isLocationPage) {
                        intent = Intent(activity, if (activity.showCompanyListAsLanding) LocationScreen::class.java else LocationScreenAsLandingPage::class.java)
                        intent.putExtra("id", (b as MModel).id)
                        intent.putExtra("name", b.name)
                        activity.makeActivityPerfromed()
                        if (!activity.showCompanyListAsLanding)
                            activity.finish()
                    } else {
                        // Page detail is started without a result and with
                        // FLAG_ACTIVITY_CLEAR_TOP. The early return skips the
                        // startActivityForResult call shared by the news and location branches.
                        intent = Intent(activity, PageDetailActivity::class.java)
                        intent.putExtra("id", (b as MModel).id)
                        intent.putExtra("hasSubpage", b.hasSubpage)
                        intent.putExtra("post_type", "C")
                        intent.putExtra("headertitle", b.name)
                        intent.putExtra("showHeaderBar", true)//For displaying header bar in PageDetailed Screen
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        activity.makeActivityPerfromed()
                        activity.startActivity(intent)
                        return@setOnClickListener
                    }
                    // News and location screens are started for a result with request code 10100.
                    activity.startActivityForResult(intent, 10100)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when (viewType) {
            Item -> {
                holder = CompanySearchHolder(LayoutInflater.from(context).inflate(R.layout.company_search_item, parent, false))
            }
            else -> {
                holder = FooterHolder(LayoutInflater.from(context).inflate(R.layout.old_feeds_footer_layout, parent, false))
            }
        }
        return holder
    }

    /**
     * onLoadMore fires each time the footer is attached to the window, so scrolling it off screen
     * and back can ask for more again.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is FooterHolder) {
            loadMoreListener.onLoadMore()
        }
    }

    inner class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<TextView>(R.id.old_feeds_id).text = context.getString(R.string.fetching_older)
        }
    }

    /**
     * The adapter keeps the caller's list as dataList and copies it into mainDataList. This method
     * does not call notifyDataSetChanged itself.
     */
    fun setData(dataList: ArrayList<CompanyInfoModel>) {
        this.dataList = dataList
        mainDataList.clear()
        mainDataList.addAll(dataList)
    }
}
