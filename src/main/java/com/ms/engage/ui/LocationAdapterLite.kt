/*
 * Lists office locations for selection, with each row showing a check box or a radio button
 * according to action. A row is ticked when its location's id is a key in the shared
 * Cache.selectedLocation map. While isFooter is true, an extra footer row calls
 * loadMoreListener.onLoadMore whenever it is attached. The inner LocationFilter matches the query
 * against word prefixes in fullList and swaps the result into locationList. It then refreshes the
 * list and its decoration, and asks the server for more matches when three or fewer remain.
 */
package com.ms.engage.ui

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Filter
import android.widget.Filterable
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.OfficeLocationModelLite
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.recycler.OnLoadMoreListener
import java.util.Locale

open class LocationAdapterLite(
    private val mContext: Activity,
    private var locationList: List<OfficeLocationModelLite>?,
    private var decorationCallBack: DecorationCallBack,
    private val loadMoreListener: OnLoadMoreListener,
    private val activity: LocationSelection?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    Filterable {

    private val inflater: LayoutInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private var filter: LocationFilter? = null
    /**
     * This is the unfiltered source that LocationFilter reads. publishResults replaces only
     * locationList, so this list keeps every entry between searches.
     */
    private var fullList: List<OfficeLocationModelLite>? = locationList
    /**
     * When true, one footer row follows the last location. publishResults clears this flag for any
     * non-empty query.
     */
    internal var isFooter: Boolean = false
    // 1 = check box selection, otherwise radio button selection
    var action = 1
    init {
        val display = mContext.windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val widthPixels = size.x / 3
    }

    val data: List<OfficeLocationModelLite>?
        get() = locationList

    val locationFilter: LocationFilter?
        get() = filter

    override fun getFilter(): Filter {
        if (filter == null)
            filter = LocationFilter()
        return filter!!
    }

    /**
     * Returns null for the footer position, which equals the list size, and when no list is set.
     */
    fun getItem(position: Int): OfficeLocationModelLite? {
        return if (locationList != null && position < locationList!!.size)
            locationList!![position]
        else
            null
    }

    /**
     * The footer adds one row. For example, 20 locations with isFooter true give 21 rows, and
     * position 20 is the footer.
     */
    override fun getItemCount(): Int {
        val size = locationList!!.size
        return if (isFooter) size + 1 else size
    }

    /**
     * The position doubles as the id. The footer and any out-of-range positions all share id 0.
     */
    override fun getItemId(position: Int): Long {
        return if (locationList != null && position < locationList!!.size)
            position.toLong()
        else
            0
    }

    // 1 = location row, 2 = load-more footer
    override fun getItemViewType(position: Int): Int {
        // The footer sits exactly one past the last location, so with 20 locations only position
        // 20 is type 2.
        return if (isFooter && position == locationList!!.size)
            2
        else
            1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == 1) {
            val itemHolder = holder as ItemHolder
            // The location is stored as the row view's tag, and that same view is what the host's
            // onClick receives.
            itemHolder.locationItem.setTag(locationList!![position])
            itemHolder.locationName.text = locationList!![position].name
            itemHolder.locationItem.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    activity?.onClick(v)
                }

            })
            // The checked state is recomputed from Cache.selectedLocation on every bind, so a
            // recycled row shows the state of its new location rather than its old one.
            if (action == 1) {
                itemHolder.checkBox.visibility = View.VISIBLE
                itemHolder.radioButton.visibility = View.GONE
                itemHolder.checkBox.isChecked = Cache.selectedLocation.containsKey(locationList!![position].id)
            } else {
                itemHolder.checkBox.visibility = View.GONE
                itemHolder.radioButton.visibility = View.VISIBLE
                itemHolder.radioButton.isChecked = Cache.selectedLocation.containsKey(locationList!![position].id)
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 1) {
            val view = inflater.inflate(mContext.resources.getLayout(R.layout.select_location), parent, false)
            return ItemHolder(view)
        } else {
            val view = LayoutInflater.from(mContext).inflate(R.layout.old_feeds_footer_layout, parent, false)
            return FooterHolder(view)
        }


    }

    /**
     * Load-more runs when the footer row is attached at the end of the list. Every re-attach calls
     * onLoadMore again.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder.itemViewType == 2) {
            loadMoreListener.onLoadMore()
        }
    }

    /**
     * A value of 1 shows check boxes and any other value shows radio buttons. The change takes
     * effect on the next bind, since no notify is sent here.
     */
    fun setActionMode(action: Int) {
        this.action = action
    }

    inner class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val footerTxt: TextView = itemView.findViewById(R.id.old_feeds_id) as TextView

        init {
            footerTxt.text = mContext.getString(R.string.fetching_older)
        }
    }

    class ItemHolder(mainView: View) : RecyclerView.ViewHolder(mainView) {
        internal var locationName: TextView = mainView.findViewById(R.id.location_name) as TextView
        internal var checkBox: CheckBox = mainView.findViewById(R.id.checkBox) as CheckBox
        internal var radioButton: RadioButton = mainView.findViewById(R.id.radioBtn) as RadioButton
        internal var locationItem: View = mainView.findViewById(R.id.locationItem) as View

        init {
            MAThemeUtil.setCheckBoxColor(checkBox )
            MAThemeUtil.setRadioColor(radioButton)
        }
    }

    /**
     * Copies the list and points fullList at the same copy, so later filters start from this data.
     */
    fun setData(list: List<OfficeLocationModelLite>) {
        locationList = ArrayList(list)
        fullList = locationList
    }

    fun setLocationFilter(filter: LocationFilter?) {
        this.filter = filter
    }

    inner class LocationFilter : Filter() {

        /**
         * Holds the result count from the last publish, which decides whether to query the server.
         */
        internal var count: Int = 0

        var oldConstraint: CharSequence? = ""

        override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
            // A null constraint is treated as empty, which returns every location.
            val filterPatten = if (constraint == null) "" else constraint.toString().lowercase(Locale.getDefault())
            val results = FilterResults()
            val filteredArray = ArrayList<OfficeLocationModelLite>()
            // publishResults replaces locationList, so each filter runs over the full list kept
            // by setData rather than over the previous result.
            val locationList = fullList
            // Blank or whitespace-only queries copy the full list unchanged.
            if (!TextUtils.isEmpty(filterPatten.trim { it <= ' ' }) && locationList!!.isNotEmpty()) {
                for (i in locationList!!.indices) {
                    val listName = locationList?.get(i)?.name
                    // Matching is per word. For example, the query "bos" matches "New Boston
                    // Office" because the word "boston" starts with it, but "ton" matches nothing
                    // in that name.
                    val split= listName.toString().lowercase(Locale.getDefault()).split(" ".toRegex())
                    val result = split.dropLastWhile { it.isEmpty() }.toTypedArray()
                    for (j in result.indices) {
                        if (result[j].startsWith(filterPatten) ||
                            result[j].equals(filterPatten, ignoreCase = true)
                        ) {
                            filteredArray.add(locationList!![i])
                            // Stops at the first matching word, so a location is added only once
                            // even when several of its words match.
                            break
                        }
                    }
                }
            } else {
                for (i in locationList!!.indices) {
                    filteredArray.add(locationList!![i])
                }
            }
            results.values = filteredArray
            results.count = filteredArray.size
            return results
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            if (results.values != null) {
                // Only an ArrayList result replaces the shown list, but count is updated whenever
                // values are non-null.
                if (results.values is ArrayList<*>)
                    locationList = results.values as ArrayList<OfficeLocationModelLite>
                this.count = results.count
            }
            // A non-empty query removes the footer, so no load-more is triggered while filtering.
            if (constraint.isNotEmpty())
                isFooter = false

            // A cleared query notifies the Cache listener, if one is registered.
            if (Cache.onFilterTextChange != null && constraint.toString().trim { it <= ' ' }.isEmpty())
                Cache.onFilterTextChange.onFilterTextChange()

            notifyDataSetChanged()
            decorationCallBack.setHeaderDecorator()

            // A sparse result triggers a server search for the trimmed query. For example, 2
            // matches for "bos" qualify, while a blank query never does.
            if (count <= 3 && constraint.trim().isNotEmpty())
                RequestUtility.searchOfficeLocationLite(constraint.toString().trim(), activity, mContext)
            oldConstraint = constraint
        }
    }

    companion object

}
