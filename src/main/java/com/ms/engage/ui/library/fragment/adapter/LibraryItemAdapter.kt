/*
 * Shows library items in a RecyclerView, with an optional trailing footer row that asks the
 * OnLoadMoreListener for more items each time it is attached to the window. dataList is what rows
 * bind to, and libItemListData is a copy of the starting list. LibraryFilter searches that copy by
 * name and swaps the result in as dataList, so rows, item count and view types all follow the
 * filtered list. Each item row can have an overflow popup for copying the item's link or opening
 * tracker submissions.
 */
package com.ms.engage.ui.library.fragment.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.ContextMenu
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.R
import com.ms.engage.model.LibraryItemModel
import com.ms.engage.ui.library.TrackerSubmissionScreen
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.TextDrawable
import com.ms.engage.widget.recycler.OnLoadMoreListener
import java.util.Locale

class LibraryItemAdapter(
    var dataList: ArrayList<LibraryItemModel>, var context: Context,
    var listener: View.OnClickListener, private val iconPropertyEnable: Boolean, private val onLoadMoreListener: OnLoadMoreListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    View.OnCreateContextMenuListener {
    private var filter: LibraryFilter? = null
    /**
     * The text size for generated letter icons: 20dp turned into pixels once, when the adapter is
     * built.
     */
    var fontSize: Double = UiUtility.dpToPx(context, 20f).toDouble()
    var photoShape: Int = Utility.getPhotoShape(context)
    /**
     * Filled once in init from the constructor's list. The filter always searches this copy, so
     * items later added only to dataList cannot be found by a search.
     */
    var libItemListData: ArrayList<LibraryItemModel> = ArrayList()
    /**
     * When true, getItemCount reports one extra position, which getItemViewType maps to
     * FOOTER_ITEM.
     */
    var isFooter = false

    init {
        libItemListData.clear()
        libItemListData.addAll(dataList)
    }
    /**
     * Only VIEW_ITEM positions are bound; the footer holder sets itself up in its constructor.
     * Each view's visibility and content is set on both branches because holders are recycled
     * between items.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == VIEW_ITEM) {
            val libraryHolder = holder as LibraryItem
            val model = dataList[position]
            if (iconPropertyEnable) {
                libraryHolder.itemView.findViewById<SimpleDraweeView>(R.id.libraryIcon).show()
                if (model.iconProperty.isNotEmpty()) {
                    // Clears the recycled holder's old drawable first, so a bad iconProperty
                    // leaves the icon blank rather than showing another item's icon.
                    libraryHolder.itemView.findViewById<SimpleDraweeView>(R.id.libraryIcon).setImageDrawable(null)
                    try {
                        // iconProperty is "<color>:<icon text>"
                        val property = model.iconProperty.split(":")
                        // For "#FF0000:AB" the color is "#FF0000" and the text is "AB". A value
                        // with no colon throws on property[1], and an unparseable color throws in
                        // Color.parseColor. Both are caught, leaving the icon empty.
                        val color = property[0]
                        val icon = property[1]
                        libraryHolder.itemView.findViewById<SimpleDraweeView>(R.id.libraryIcon).setImageDrawable(
                            TextDrawable.createDrawable(
                                context, icon, fontSize,
                                Color.parseColor(color), 150, Color.parseColor("#FFFFFF"),
                                photoShape, true
                            )
                        )
                    } catch (ex: Exception) {
                    }
                } else {
                    libraryHolder.itemView.findViewById<SimpleDraweeView>(R.id.libraryIcon)
                        .setImageURI(model.imageUrl)
                }
            } else {
                libraryHolder.itemView.findViewById<SimpleDraweeView>(R.id.libraryIcon).hide()
            }
            // The model is stored on the container, so the view passed to listener carries its
            // item.
            libraryHolder.itemView.findViewById<RelativeLayout>(R.id.itemContainer).tag = model
            libraryHolder.itemView.findViewById<TextView>(R.id.title).text = KUtility.fromHtml(model.name)
            if (model.description.isEmpty()) {
                libraryHolder.itemView.findViewById<TextView>(R.id.description).hide()
            } else {
                libraryHolder.itemView.findViewById<TextView>(R.id.description).text =
                    KUtility.fromHtml(model.description)
                libraryHolder.itemView.findViewById<TextView>(R.id.description).show()
            }
            libraryHolder.itemView.findViewById<RelativeLayout>(R.id.itemContainer)
                .setOnClickListener(listener)
            // The overflow icon is shown only when the popup will have something to offer: a link
            // to copy or the tracker actions.
            if (model.mLink.isNotEmpty() || model.type == "TrackerView") {
                libraryHolder.itemView.findViewById<TextView>(R.id.rightIcon).show()
                libraryHolder.itemView.findViewById<TextView>(R.id.rightIcon).setOnClickListener { v ->
                    showPopupMenu(
                        v, model,
                        libraryHolder.itemView.findViewById<RelativeLayout>(R.id.itemContainer)
                    )
                }
            } else {
                libraryHolder.itemView.findViewById<TextView>(R.id.rightIcon).hide()
            }
        }
    }

    private fun showPopupMenu(v: View, model: LibraryItemModel, layout: RelativeLayout) {
        val popupMenu = PopupMenu(v.context, v, Gravity.END)
        popupMenu.menuInflater.inflate(R.menu.todo_details_menu, popupMenu.menu)
        val item = popupMenu.menu.findItem(R.id.delete_todo)
        if (model.mLink.isNotEmpty()) {
            item.setTitle(R.string.str_get_link)
            item.isVisible = true
        } else item.isVisible = false
        // The tracker entries are only switched on here; for other types they keep whatever
        // visibility the menu resource gives them.
        if (model.type == "TrackerView") {
            popupMenu.menu.findItem(R.id.viewUrSubmissions).isVisible = true
            popupMenu.menu.findItem(R.id.openFrom).isVisible = true
        }
        popupMenu.setOnMenuItemClickListener(
            MyMenuItemClickListener(
                context,
                model, layout
            )
        )
        popupMenu.show()
    }


    /**
     * Creates one LibraryFilter lazily and hands back the same instance on later calls.
     */
    fun getFilter(): Filter? {
        if (filter == null) {
            filter = LibraryFilter()
        }
        return filter
    }

    inner class LibraryFilter : Filter() {
        var count = 0
        var oldConstraint: CharSequence? = ""
        @SuppressLint("DefaultLocale")
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val query = constraint.toString().toLowerCase()
            val filterResults = FilterResults()
            val list = ArrayList<LibraryItemModel>()
            val trimmedQuery = query.trim { it <= ' ' }
            val size: Int
            // A blank or whitespace-only query returns a new list holding every stored item, so
            // clearing the search restores the full list.
            if (TextUtils.isEmpty(trimmedQuery)) {
                list.addAll(libItemListData)
                filterResults.values = list
                size = libItemListData.size
            } else {
                if (libItemListData.isNotEmpty()) {
                    val listSize = libItemListData.size
                    for (i in 0 until listSize) {
                        val libModel = libItemListData[i]
                        val itemName = libModel.name.lowercase(Locale.getDefault())
                        if (itemName.contains(
                                query.lowercase(
                                    Locale.getDefault()
                                )
                            )
                        ) list.add(libModel)
                    }
                }
                // With no match, an empty list is still published, so the adapter shows no item
                // rows.
                filterResults.values = list
                size = list.size
            }
            filterResults.count = size
            return filterResults
        }

        /**
         * Runs on the main thread. Replacing dataList changes what getItemCount and
         * onBindViewHolder see, and the full notify redraws every row.
         */
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            if (null != results.values) {
                dataList = results.values as ArrayList<LibraryItemModel>
                count = results.count
            }
            notifyDataSetChanged()
            oldConstraint = constraint
        }
    }

    override fun getItemCount(): Int {
        // For example, 10 items with isFooter true give 11 positions; position 10 becomes the
        // footer.
        return if (isFooter) dataList.size + 1 else dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (position < dataList.size) VIEW_ITEM else FOOTER_ITEM
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == FOOTER_ITEM) {
            val footerView =
                LayoutInflater.from(context).inflate(R.layout.old_feeds_footer_layout, parent, false)
            viewHolder = FooterHolder(footerView)
        } else {
            val itemLayoutView =
                LayoutInflater.from(context).inflate(R.layout.library_item, parent, false)
            viewHolder = LibraryItem(itemLayoutView)
        }
        return viewHolder
    }
    /**
     * The load-more callback fires every time the footer row is attached, for example when it
     * scrolls back into view. Callers may therefore get repeated onLoadMore calls.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is FooterHolder) {
            onLoadMoreListener.onLoadMore()
        }
    }

    inner class FooterHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            // Footer text and colors are fixed once per holder, since onBindViewHolder never binds
            // footers.
            view.findViewById<TextView>(R.id.old_feeds_id).text =
                context.getString(R.string.fetch_more)
            MAThemeUtil.setThemColorTextSelector(itemView.findViewById<TextView>(R.id.old_feeds_id))
            MAThemeUtil.setProgressBarColor(itemView.findViewById<ProgressBar>(R.id.old_feeds_footer_progressbar))
        }
    }

    inner class LibraryItem constructor(view: View) : RecyclerView.ViewHolder(view) {

        init {
            view.findViewById<TextView>(R.id.description).show()
            // Sets the ellipsis glyph once per holder; binding only toggles its visibility and
            // click handler.
            view.findViewById<TextView>(R.id.rightIcon).setText(R.string.far_fa_ellipsis_v)
        }

    }


    override fun onCreateContextMenu(
        menu: ContextMenu?,
        v: View?,
        menuInfo: ContextMenu.ContextMenuInfo?
    ) {
        // Adds a single get-link entry whose id is the view's id. The call throws if menu is
        // non-null while v is null.
        menu?.add(Menu.NONE, v!!.id, Menu.NONE, context.getString(R.string.str_get_link))
    }

    inner class MyMenuItemClickListener(
        private val context: Context,
        private val model: LibraryItemModel,
        private val itemContainer: RelativeLayout
    ) :
        PopupMenu.OnMenuItemClickListener {
        /**
         * Returns false for every item.
         */
        override fun onMenuItemClick(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.delete_todo -> {
                    if (model.mLink.isNotEmpty()) {
                        // The toast appears only when Utility.copytext reports success.
                        if (Utility.copytext(model.mLink, context)) {
                            MAToast.makeText(
                                context,
                                context.getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT
                            )
                        }
                    }
                }

                R.id.viewUrSubmissions -> {
                    val intent = Intent(context, TrackerSubmissionScreen::class.java)
                    // The activity receives the item's linkID under the "link_id" key.
                    intent.putExtra("link_id", model.linkID)
                    context.startActivity(intent)
                }

                // Simulates a tap on the row, so it goes through the same listener as a normal
                // click.
                R.id.openFrom -> itemContainer.performClick()

            }
            return false
        }

    }

    /**
     * View type values returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    companion object {
        const val VIEW_ITEM = 1
        const val FOOTER_ITEM = 2
    }
}
