package com.ms.engage.ui.hashtag.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.chip.ChipGroup
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.HashtagModel
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import ms.imfusion.comm.ICacheModifiedListener

/**
 * Bottom sheet of the compose screen listing the popular hashtags as chips. A tap toggles a
 * hashtag in the compose selection (Cache.selectedHashTagsForCompose, which the compose screen
 * reads when the sheet closes). When no popular hashtags are cached they are requested with the
 * compose screen as listener, which calls setData() once they arrive.
 */
class HashTagChooserFragment : BottomSheetDialogFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): HashTagChooserFragment = HashTagChooserFragment()
    }

    /** The compose selection, keyed by hashtag id. */
    val selectedHashTagsForCompose: HashMap<String, HashtagModel>
        get() = Cache.selectedHashTagsForCompose

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.hashtag_chooser_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.done_btn).setOnClickListener { dismiss() }
        val popular = Cache.hashTagCatList["POPULAR"]
        if (popular.isNullOrEmpty() && activity is ICacheModifiedListener) {
            view.findViewById<View>(R.id.progress_bar).show()
            RequestUtility.getHashTagCategories(activity as ICacheModifiedListener, "POPULAR", 0)
        }
        setData()
    }

    /** Rebuilds the chips from the cached popular hashtags, marking the selected ones. */
    fun setData() {
        val root = view ?: return
        val chipGroup = root.findViewById<ChipGroup>(R.id.chipGroupParent)
        chipGroup.removeAllViews()
        val popular = Cache.hashTagCatList["POPULAR"] ?: ArrayList()
        if (popular.isNotEmpty()) root.findViewById<View>(R.id.progress_bar).hide()
        val emptyLabel = root.findViewById<TextView>(R.id.emptyLabel)
        if (popular.isEmpty() && root.findViewById<View>(R.id.progress_bar).visibility != View.VISIBLE) emptyLabel.show() else emptyLabel.hide()
        for (hashTag in popular) {
            val chip = LayoutInflater.from(context).inflate(R.layout.hash_tag_item, chipGroup, false) as FrameLayout
            val tagText = chip.findViewById<TextView>(R.id.tagText)
            tagText.text = hashTag.name
            if (!hashTag.color.isNullOrEmpty()) {
                try {
                    val tagColor = android.graphics.Color.parseColor("#" + hashTag.color)
                    chip.findViewById<CardView>(R.id.cardView).setCardBackgroundColor(tagColor)
                    tagText.setTextColor(UiUtility.getContrastColor(tagColor))
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }
            }
            if (selectedHashTagsForCompose.containsKey(hashTag.id)) setChipBackground(chip)
            chip.setOnClickListener(HashTagChipClickListener(this, chip, hashTag, root))
            chipGroup.addView(chip)
        }
        updateSelectedCount(root)
    }

    /** Marks a chip as selected; an unselected chip has no background. */
    fun setChipBackground(chipLayout: FrameLayout) {
        chipLayout.setBackgroundResource(R.drawable.preview_rounded_corner_selected_bg)
    }

    /** Shows how many hashtags are selected, hiding the count when none is. */
    fun updateSelectedCount(chipView: View) {
        val count = chipView.findViewById<TextView>(R.id.hashTagCount)
        if (selectedHashTagsForCompose.isEmpty()) {
            count.hide()
        } else {
            count.text = selectedHashTagsForCompose.size.toString()
            count.show()
        }
    }
}
