package com.ms.engage.ui

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.R
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.TextAwesome

/**
 * The icon grid of the wiki icon dialog: one cell per icon glyph of the app's R.string fa_*,
 * far_*, fal_*, fas_* and fab_* names. Each cell shows the glyph in its style's font and is tagged
 * with the icon's class names as a wiki stores them ("far fa-file-word", "fa fa-book"), which the
 * click listener reads. The dialog's search text filters the cells by those class names.
 */
internal class TextAwesomeIconsAdapter(
    private val context: Context,
    private val selectedClassNames: String,
    private val clickListener: View.OnClickListener
) : RecyclerView.Adapter<TextAwesomeIconsAdapter.IconViewHolder>(), Filterable {

    private val allIcons: List<String> = R.string::class.java.fields
        .map { it.name }
        .filter { name -> STYLES.any { name.startsWith(it + "_") } }
        .sorted()
        .map { toClassNames(it) }

    private var icons: List<String> = allIcons

    /** Position of the wiki's current icon in the full list, or 0 when it is not there. */
    val selectedIndex: Int = allIcons.indexOf(selectedClassNames).coerceAtLeast(0)

    class IconViewHolder(val icon: TextAwesome) : RecyclerView.ViewHolder(icon)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IconViewHolder {
        val icon = TextAwesome(context)
        val padding = UiUtility.dpToPx(context, 12)
        icon.setPadding(padding, padding, padding, padding)
        icon.gravity = Gravity.CENTER
        icon.textSize = 22f
        icon.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        icon.setOnClickListener(clickListener)
        return IconViewHolder(icon)
    }

    override fun onBindViewHolder(holder: IconViewHolder, position: Int) {
        val classNames = icons[position]
        val style = classNames.substringBefore(" ")
        // The old "fa" classes use the solid font, which setFont gives for an empty style.
        holder.icon.setFont(if (style == "fa") "" else style)
        holder.icon.text = Utility.getStringResourceByName(context, classNames)
        holder.icon.tag = classNames
        holder.icon.isSelected = classNames == selectedClassNames
    }

    override fun getItemCount(): Int = icons.size

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val query = constraint?.toString()?.trim()?.lowercase().orEmpty()
            val matches = if (query.isEmpty()) allIcons else allIcons.filter { it.contains(query) }
            return FilterResults().apply {
                values = matches
                count = matches.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            icons = results?.values as? List<String> ?: allIcons
            notifyDataSetChanged()
        }
    }

    companion object {
        private val STYLES = listOf("fa", "far", "fal", "fas", "fab")

        /**
         * "far_fa_file_word" gives "far fa-file-word"; an old "fa_book" gives "fa fa-book".
         */
        private fun toClassNames(resourceName: String): String {
            val style = resourceName.substringBefore("_")
            var icon = resourceName.substringAfter("_")
            if (style == "fa" || !icon.startsWith("fa_")) icon = "fa_$icon"
            return style + " " + icon.replace('_', '-')
        }
    }
}
