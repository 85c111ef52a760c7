/*
 * Shows a list of notes in a RecyclerView, with an optional trailing footer row that asks for more
 * notes when it scrolls into view. Two lists are kept: listMain is the full copy loaded through
 * the constructor or setData, and list is what is currently shown. The nested filter reads
 * listMain and replaces list with the matches. Row controls carry the note and its position in
 * their view tags and all go to the one clickListener passed in, so the caller reads those tags to
 * know which note was acted on.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.R
import com.ms.engage.model.NoteModel
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.recycler.OnLoadMoreListener
import java.util.Locale

class NotesRecyclerAdapter(
    var list: ArrayList<NoteModel>,
    var context: Activity,
    var onLoadMoreListener: OnLoadMoreListener,
    private val contextMenuListener: View.OnCreateContextMenuListener,
    val clickListener: View.OnClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    companion object {
        const val MAIN_ITEM = 1
        const val FOOTER_ITEM = 2
    }

    /**
     * Full unfiltered copy of the notes, the only source the filter searches; list may hold a
     * filtered subset of it.
     */
    var listMain = ArrayList<NoteModel>()
    private var filter: NotesFilter? = null

    //track of selected position
    var selectedPosition = -1
    /**
     * When false, no footer row is counted, so the load-more callback in onViewAttachedToWindow
     * cannot fire.
     */
    var isFooter = true //used for control of footer

    init {
        listMain.addAll(list)
    }

    /**
     * Both lists are reset together so a later filter searches the new notes; any filter applied
     * before is dropped until it runs again.
     */
    fun setData(list: ArrayList<NoteModel>) {
        this.list = list
        listMain.clear()
        listMain.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Built once and reused, so count and oldConstraint carry over from one filter call to the
     * next.
     */
    override fun getFilter(): NotesFilter {
        if (filter == null) {
            filter = NotesFilter()
        }
        return filter!!
    }

    /**
     * With 3 notes and the footer on, this returns 4, and position 3 becomes the footer.
     */
    override fun getItemCount(): Int = when (isFooter) {
        true -> list.size + 1
        false -> list.size
    }

    /**
     * The footer is always the slot just past the last note, matching the extra count added in
     * getItemCount.
     */
    override fun getItemViewType(position: Int): Int = if (position == list.size) FOOTER_ITEM
    else MAIN_ITEM

    override fun onBindViewHolder(baseHolder: RecyclerView.ViewHolder, position: Int) {
        if (baseHolder.itemViewType == MAIN_ITEM) {
            val b: NoteModel = list[position]
            val holder = baseHolder as ViewHolder
            // The icon is the same in both branches; only the label changes with the pinned state.
            if (b.pinned) {
                holder.itemView.findViewById<RelativeLayout>(R.id.pin_it).findViewById<ImageView>(R.id.pin_it_img)
                    .setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.feed_pinit_icon
                        )
                    )
                holder.itemView.findViewById<RelativeLayout>(R.id.pin_it).findViewById<TextView>(R.id.pin_it_label)
                    .setText(context.resources.getString(R.string.str_dm_unwatch_it))
            } else {
                holder.itemView.findViewById<RelativeLayout>(R.id.pin_it).findViewById<ImageView>(R.id.pin_it_img)
                    .setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.feed_pinit_icon
                        )
                    )
                holder.itemView.findViewById<RelativeLayout>(R.id.pin_it).findViewById<TextView>(R.id.pin_it_label)
                    .setText(context.resources.getString(R.string.str_watch))
            }

            holder.itemView.findViewById<TextView>(R.id.title).setText(b.title)
            // The row's position as text, set again on every bind so it follows recycling.
            holder.itemView.contentDescription = "$position"

            val workingDate =
                context.getString(R.string.str_modified_on) + " " + TimeUtility.formatTime(b.updatedAt.toLong())
            holder.itemView.findViewById<TextView>(R.id.date).setText(workingDate)

            // The note in the tag lets the shared context menu listener find which note was
            // long-pressed.
            holder.itemView.findViewById<View>(R.id.smContentView).tag = b
            holder.itemView.findViewById<View>(R.id.smContentView).setOnCreateContextMenuListener(contextMenuListener)

            // The menu arrow's tag holds the note and its position, so clickListener can tell
            // which row opened the menu.
            holder.itemView.findViewById<ImageView>(R.id.three_dot_icon).tag = hashMapOf("note" to b, "pos" to position)

            holder.itemView.findViewById<ImageView>(R.id.three_dot_icon).setOnClickListener(clickListener)

            // A recycled row may have been the selected one, so the else branch clears the tint
            // and restores the plain arrow.
            if (selectedPosition == position) {
                holder.itemView.findViewById<ImageView>(R.id.three_dot_icon).setImageResource(R.drawable.down_arrow_active)

                holder.itemView.findViewById<ImageView>(R.id.three_dot_icon).setColorFilter(
                    ContextCompat.getColor(
                        context,
                        R.color.home_text_color
                    ), PorterDuff.Mode.SRC_ATOP
                );


            } else {

                holder.itemView.findViewById<ImageView>(R.id.three_dot_icon).clearColorFilter()

                holder.itemView.findViewById<ImageView>(R.id.three_dot_icon)
                    .setImageResource(R.drawable.down_arrow)
            }

            holder.itemView.findViewById<View>(R.id.smContentView)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val intent = Intent(context, NotesDetailsViewKt::class.java)
                        intent.putExtra("noteId", b.id)
                        // The flag is set before the details screen starts, so BaseActivity can
                        // tell that this launch came from inside the app.
                        if (context is BaseActivity)
                            (context as BaseActivity).isActivityPerformed = true
                        // Request code 1000 comes back in the activity's onActivityResult once the
                        // details screen closes.
                        context.startActivityForResult(intent, 1000)
                    }
                })
            holder.itemView.tag = b
            // The share marker shows if any one of the three sharing flags is set.
            holder.itemView.findViewById<TextAwesome>(R.id.shareIcon)
                .setVisibility(if (b.isShare || b.isLinkSharingOn || b.isckeditorcollab) View.VISIBLE else View.GONE)
            bindTaggedClick(holder.itemView.findViewById<RelativeLayout>(R.id.pin_it), b, position)

            // The copy-link control is bound and made visible only for notes with link sharing on,
            // and hidden otherwise, so a recycled row does not keep a stale one.
            if (b.isLinkSharingOn) {
                bindTaggedClick(holder.itemView.findViewById<RelativeLayout>(R.id.copy_link), b, position)
                show(holder.itemView)
            } else {
                hide(holder.itemView.findViewById<RelativeLayout>(R.id.copy_link))
            }
        }
    }

    /**
     * Makes the view visible and gives it the same pos and note tag map as the menu arrow, so
     * clickListener handles every control the same way.
     */
    private fun bindTaggedClick(view: View, model: NoteModel, position: Int) {
        view.visibility = View.VISIBLE
        val dataMap = HashMap<String, Any>()
        dataMap["pos"] = position
        dataMap["note"] = model
        view.tag = dataMap
        view.setOnClickListener(clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            MAIN_ITEM -> {
                val inflater = LayoutInflater.from(context)
                val view = inflater.inflate(
                    R.layout.notes_item_basic,
                    parent, false
                )
                ViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.old_feeds_footer_layout, parent, false)
                FooterHolder(view)
            }
        }

    /**
     * Binding the footer does not fetch anything; the fetch starts only when the footer row is
     * attached and becomes visible.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is FooterHolder) {
            //setup the on load listener call back for load more
            onLoadMoreListener.onLoadMore()
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * A photo shape setting of 2 gives a circular icon background and any other value a
         * rounded one; either drawable must be a GradientDrawable for the grey tint cast to work.
         */
        init {
            val shape =
                if (Utility.getPhotoShape(context) == 2) R.drawable.gray_circle1 else R.drawable.gray_round_couner
            itemView.findViewById<TextView>(R.id.note_icon).setBackgroundResource(shape)
            (itemView.findViewById<TextView>(R.id.note_icon).background as GradientDrawable).setColor(
                ContextCompat.getColor(
                    context,
                    R.color.grey
                )
            )
        }
    }

    inner class NotesFilter : Filter() {
        /**
         * Set to the result size in publishResults.
         */
        internal var count = 0

        /**
         * Saved after each publish so the last search text can be read back.
         */
        internal var oldConstraint: CharSequence? = ""

        @SuppressLint("DefaultLocale")
        override fun performFiltering(constraint: CharSequence?): FilterResults {

            // Do your search here based on
            // the users query.
            val srt = constraint?.toString()?.lowercase(Locale.getDefault()) ?: ""

            val results = FilterResults()
            val tempList = ArrayList<NoteModel>()
            // Trim the string
            var st = 0
            var en = srt.length - 1
            var started = false
            while (st <= en) {
                val ch =
                    srt[if (!started) st else en]
                if (ch.code <= 0x20) {    // whitespace or control character
                    if (!started) {
                        st++
                    } else {
                        en--
                    }
                } else {
                    if (!started) {
                        started = true
                    } else {
                        break
                    }
                }
            }

            // For an empty or all-blank query, st passes en and this gives an empty sequence,
            // which sends control to the branch that shows every note.
            val stText: CharSequence = srt.subSequence(st, en + 1)

            val size: Int
            if (!TextUtils.isEmpty(stText.toString())) { // Do the filtering
                if (!listMain.isEmpty()) {
                    for (useProduct in listMain) {
                        val value = useProduct.title.lowercase(Locale.getDefault())
                        // The query is escaped, so characters such as "." or "*" are matched
                        // literally, and the pattern accepts any title that contains the query.
                        val text = "(.*)${Regex.escape(stText.toString())}(.*)".toRegex()
                        if (value.matches(text))
                            tempList.add(useProduct)
                    }
                }

                results.values = tempList
                size = tempList.size
            } else {
                // A blank query gives back a new copy of the full list rather than listMain
                // itself, so changes to list never reach the master copy.
                tempList.addAll(listMain)
                results.values = tempList
                size = tempList.size
            }
            results.count = size

            return results
        }


        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // The shown list changes only when there are results, but the view is refreshed either
            // way.
            if (results.values != null) {
                list = results.values as ArrayList<NoteModel>
                count = results.count
            }
            notifyDataSetChanged()
            oldConstraint = constraint
        }
    }

    /**
     * Static footer row that reuses a feeds footer layout, showing the fetch-older-notes text and
     * a progress bar in the app's theme colors.
     */
    class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<TextView>(R.id.old_feeds_id)
                .setText(R.string.fetch_older_notes)
            val textView = itemView.findViewById<TextView>(R.id.old_feeds_id)
            MAThemeUtil.setThemColorTextSelector(textView)
            val progressBar = itemView.findViewById<ProgressBar>(R.id.old_feeds_footer_progressbar)
            MAThemeUtil.setProgressBarColor(progressBar)
        }
    }

}
