/*
 * Shows the hashtag category screen. It sets up two divided lists and reads Cache.selectedHashTag
 * to decide which one selection marker is visible: the "all followed" icon, the followed-tag label
 * or the super-tag label. Its cards get click listeners that act through parentActivity. Because
 * every step uses requireView(), the setup only works once the view from onCreateView exists.
 */
package com.ms.engage.ui.hashtag.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.HashtagModel
import com.ms.engage.ui.hashtag.HashTagFilter
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration

class HashTagsListFragment : Fragment() {

    private var selectedTag: HashtagModel? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.categoryList).layoutManager = layoutManager

        val mpLayoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.mostPopularList).layoutManager = mpLayoutManager

        with(requireView()) {
            with(findViewById<RecyclerView>(R.id.categoryList)) {
                addItemDecoration(SimpleDividerItemDecoration(activity))
            }
            with(findViewById<RecyclerView>(R.id.mostPopularList)) {
                addItemDecoration(SimpleDividerItemDecoration(activity))
            }
        }

        // If the cached id is not in masterOfHashTags, selectedTag stays null, and the followed
        // label below is then hidden.
        if (Cache.selectedHashTag != null && Cache.selectedHashTag.isNotEmpty())
            selectedTag = Cache.masterOfHashTags[Cache.selectedHashTag]

        MAThemeUtil.setTextViewThemeColor(requireView().findViewById<TextAwesome>(R.id.allHashTagFollowedByMeIcon))

        //Nodify selected label
        if (Cache.selectedHashTag == null || Cache.selectedHashTag.isEmpty())
            // The icon marks "all followed" as chosen only when no tag is selected and the host
            // allows selection markers.
            if (!parentActivity.notShowSelection) {
                show(requireView().findViewById(R.id.allHashTagFollowedByMeIcon))
            } else {
                hide(requireView().findViewById(R.id.allHashTagFollowedByMeIcon))
            }
        else {
            hide(requireView().findViewById(R.id.allHashTagFollowedByMeIcon))
        }
        requireView().findViewById<CardView>(R.id.allHashTagFollowedByMe).setOnClickListener(ClearHashTagSelectionListener(this))
        requireView().findViewById<CardView>(R.id.followByMe).setOnClickListener(FollowCategoryClickListener(this))
        // An empty parentId or "FOLLOW" puts the tag under "followed by me", e.g. parentId "" and
        // name "news" shows "#news". A null parentId hides the label.
        selectedTag?.let { model ->
            val pId: String? = model.parentId
            if (!parentActivity.notShowSelection && pId != null && (pId.isEmpty() || pId == "FOLLOW")) {
                requireView().findViewById<TextView>(R.id.followByMeTag).text = ("#" + model.name)
                show(requireView().findViewById(R.id.followByMeTag))
            } else {
                hide(requireView().findViewById(R.id.followByMeTag))
            }
        } ?: hide(requireView().findViewById(R.id.followByMeTag))


        requireView().findViewById<CardView>(R.id.superHashTag).setOnClickListener(SuperCategoryClickListener(this))

        val model = selectedTag
        val pId: String? = model?.parentId
        // Three cases are checked in order: a tag whose parent is "SUPER" shows its own name, the
        // "ALL_SUPER_TAG" id shows the all-hashtags text, and anything else hides the label.
        if (!parentActivity.notShowSelection && model != null && pId != null && pId == "SUPER") {
            requireView().findViewById<TextView>(R.id.superHashTagSelectedTag).text = ("#" + model.name)
        } else if (!parentActivity.notShowSelection && Cache.selectedHashTag == "ALL_SUPER_TAG") {
            requireView().findViewById<TextView>(R.id.superHashTagSelectedTag).text = (getString(R.string.str_all_hashtags))
        } else {
            hide(requireView().findViewById(R.id.superHashTagSelectedTag))
            // The early return skips the show() call below, so the hidden label stays hidden.
            return
        }
        show(requireView().findViewById(R.id.superHashTagSelectedTag))
    }

    /**
     * Opening a category is handed to the host activity.
     */
    fun openCategory(category: String) {
        parentActivity.attacheCategoryHashTags(category)
    }

    /**
     * The host activity is read on every access, so this throws NullPointerException when the
     * fragment is detached, and the cast fails if the host is not a HashTagFilter.
     */
    val parentActivity: HashTagFilter
        get() = activity as HashTagFilter?
                ?: throw NullPointerException("null cannot be cast to non-null type com.ms.engage.ui.hashtag.HashTagFilter")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // The view is not attached here; the fragment manager adds it to the container.
        return inflater.inflate(R.layout.hashtah_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val TAG = "HashTagsListFragment"
    }
}
