/*
 * Adapter for a mention picker that lists either people or teams, chosen by isPeopleModel, and
 * narrows them as the user types. Construction builds a base list from the recent and colleague or
 * team caches, capped near 40 entries, with already-selected ids removed. MyFilter matches typed
 * text against originalList and swaps the result into userList, the list the views read. When
 * fewer than three items match, it sends a server search through cacheModifiedListener.
 * updateSearchResult rebuilds userList from the search caches, and the add and remove selection
 * methods keep selectedUsersIds in step with what is shown.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.EngageUser
import com.ms.engage.Cache.MAColleaguesCache
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.Cache.Project
import com.ms.engage.Cache.RecentCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MentionMultiAutoCompleteTextView
import java.util.Locale
import java.util.Vector
import ms.imfusion.collection.MModelVector
import ms.imfusion.comm.ICacheModifiedListener

/**
 * Extends ArrayAdapter but replaces getCount, getItem and getFilter, so rows come from userList
 * and not from the ArrayAdapter's own storage.
 */
class TeamPeopleSelector(
    myContext: Context, val resource: Int,
    val cacheModifiedListener: ICacheModifiedListener, val onClickListener: View.OnClickListener, val isPeopleModel: Boolean, filterString: String?
) : ArrayAdapter<MentionModel>(myContext, resource), Filterable {
    /**
     * Used both to inflate rows and for cache and request calls, so it must be a context that can
     * inflate layouts.
     */
    var myContext: Context = myContext
    /**
     * Passed to the cache filters and the team search request to narrow results beyond the typed
     * text.
     */
    var filterString: String? = filterString
    val myFilter: MyFilter = MyFilter()
    /**
     * The rows shown right now; rebuilt in place by the update methods and replaced whole by
     * MyFilter.publishResults.
     */
    var userList: ArrayList<MentionModel> = ArrayList()
    /**
     * Typed-text matching always starts from this list, not from userList, so each keystroke
     * filters the full base set again.
     */
    var originalList: ArrayList<MentionModel> = ArrayList()
    /**
     * Ids of users or teams already chosen; both rebuilds skip any item whose id is here.
     */
    val selectedUsersIds: ArrayList<String> = ArrayList()
    // 2 is the circular photo shape
    private var photoShape = 2

    init {
        // Replaces the default with the configured shape before any row is bound.
        photoShape = Utility.getPhotoShape(myContext)
        // Runs after the property initializers above, so the lists and selectedUsersIds exist when
        // the first rebuild fills them.
        updateOriginalList()
    }

    fun addSelectedMentionModelId(mentionModel: MentionModel) {
        // An obj that is neither EngageUser nor Project fails the cast, and a null obj reaches the
        // Project branch and fails the non-null assertion; ids are added even if already present.
        selectedUsersIds.add(
            (if (mentionModel.obj is EngageUser) mentionModel.obj as EngageUser?
            else mentionModel.obj as Project?)!!.id
        )
        // Rebuilding drops the chosen item from both lists, but this method does not call
        // notifyDataSetChanged itself.
        updateOriginalList()
    }

    override fun getCount(): Int {
        return userList.size
    }

    override fun getFilter(): Filter {
        return myFilter
    }

    override fun getItem(position: Int): MentionModel? {
        return userList[position]
    }

    /**
     * Rows are recycled through a Holder kept in the view tag, so every branch below sets the
     * visibility of each child to undo whatever a previous item left.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        val holder: Holder
        if (view == null) {
            // Inflated without a parent, so the row layout's root layout params are not applied
            // from the list.
            view = LayoutInflater.from(myContext).inflate(resource, null)
            holder = Holder()
            holder.mentionLayout = view.findViewById(R.id.mention_layout_id) as LinearLayout
            holder.loaderLayout = view.findViewById(R.id.loader_layout) as RelativeLayout
            holder.name = view.findViewById(R.id.contact_name) as TextView
            holder.guestText = view.findViewById(R.id.guest_text) as TextView
            holder.profileImgView = view.findViewById(R.id.contact_item_image) as SimpleDraweeView
            holder.presenceView = view.findViewById(R.id.presence_bottom_imageview) as ImageView
            view.setTag(holder)
        } else {
            holder = view.getTag() as Holder
        }
        // Three row kinds follow: a loader row, a normal user or team row, and a title row with a
        // divider background.
        val item = getItem(position)!!
        // An item whose name is the string "-100" shows only the loader layout.
        if (item.name == "-100") {
            holder.mentionLayout.setBackgroundResource(R.drawable.mt_header_transparent)
            holder.loaderLayout.visibility = View.VISIBLE
            holder.guestText.visibility = View.GONE
            holder.name.visibility = View.GONE
            holder.profileImgView.visibility = View.GONE
            holder.presenceView.visibility = View.GONE
        } else if (!item.isTitleView) {
            holder.mentionLayout.setBackgroundResource(R.drawable.custom_selector)
            holder.loaderLayout.visibility = View.GONE
            holder.name.visibility = View.VISIBLE
            holder.name.setPaddingRelative(0, 0, 0, 0)
            holder.name.setText(item.name)
            if (item.isGuestUser) {
                holder.guestText.visibility = View.VISIBLE
            } else {
                holder.guestText.visibility = View.GONE
            }
            holder.profileImgView.visibility = View.VISIBLE
            // Rounding is applied only when the image hierarchy already has rounding params;
            // otherwise the image keeps its shape.
            if (photoShape == 2) {
                val roundingParamsImage = holder.profileImgView.getHierarchy().getRoundingParams()
                if (roundingParamsImage != null) {
                    roundingParamsImage.setRoundAsCircle(true)
                    holder.profileImgView.getHierarchy().setRoundingParams(roundingParamsImage)
                }
            }
            // Users get a presence icon looked up by id from the colleague cache and a name-based
            // placeholder; any other obj is cast to Project for a team placeholder.
            if (item.obj is EngageUser) {
                if (Utility.canShowPresence(item.obj as EngageUser?)) {
                    holder.presenceView.visibility = View.VISIBLE
                    holder.presenceView.setImageResource(
                        UiUtility.getPresenceStatusIcon(
                            MAColleaguesCache.getColleague(
                                (item.obj as EngageUser).id
                            )
                        )
                    )
                } else holder.presenceView.visibility = View.GONE
                holder.profileImgView.getHierarchy().setPlaceholderImage(
                    Cache.getDefaultDrawableFromUserName(
                        myContext,
                        item.obj as EngageUser?
                    )
                )
            } else {
                holder.presenceView.visibility = View.GONE
                holder.profileImgView.getHierarchy().setPlaceholderImage(
                    Cache.getDefaultDrawableFromConvName(
                        myContext,
                        item.obj as Project
                    )
                )
            }

            val imageUrl: String? = item.imageUrl
            // Spaces are replaced with %20 before loading, so "my photo.png" becomes
            // "my%20photo.png".
            if (!item.hasDefaultPhoto && imageUrl != null) {
                val finalUrl = imageUrl.replace(" ".toRegex(), "%20")
                holder.profileImgView.setImageURI(finalUrl)
            } else {
                // Setting an empty URI replaces any image left from a recycled row, leaving the
                // placeholder.
                holder.profileImgView.setImageURI("")
            }
        } else {
            // Title rows get a 10-pixel padding on every side, which normal rows reset to zero.
            holder.mentionLayout.setBackgroundResource(R.color.main_menu_list_divider_bg)
            holder.loaderLayout.visibility = View.GONE
            holder.guestText.visibility = View.GONE
            holder.name.visibility = View.VISIBLE
            holder.name.setPaddingRelative(10, 10, 10, 10)
            holder.name.setText(item.name)
            holder.profileImgView.visibility = View.GONE
            holder.presenceView.visibility = View.GONE
        }
        // Stores the item on the layout's tag so code holding the row view can read which item it
        // shows.
        holder.mentionLayout.tag = item
        return view!!
    }

    /**
     * Same cast and failure rules as addSelectedMentionModelId; the model is appended to the end
     * of userList while originalList stays as the last rebuild left it.
     */
    fun removeSelectedMentionModel(mentionModel: MentionModel) {
        selectedUsersIds.remove(
            (if (mentionModel.obj is EngageUser) mentionModel.obj as EngageUser?
            else mentionModel.obj as Project?)!!.id
        )
        // The item reappears at the end of userList, not where it sat before it was selected.
        userList.add(mentionModel)
    }

    fun updateOriginalList() {
        userList.clear()
        val tempOriginalList: MutableList<MentionModel> = ArrayList()
        // People mode merges recent and colleague lists; team mode merges recent, pinned and
        // unpinned teams.
        if (isPeopleModel) {
            val list = MModelVector<EngageUser>()
            for (user in RecentCache.recentlyAccessedPeople) {
                list.add(user)
            }
            var size = list.size
            // Recently accessed people go first, then colleagues not already in the list are
            // appended until the count reaches 40, the same number as MAX_SIZE. The check is
            // at-least and comes first, so a recent list that already holds 40 or more takes no
            // colleague.
            for (user in MAColleaguesCache.colleaguesList) {
                if (size >= 40) {
                    break
                }
                if (list.contains(user)) {
                    continue
                }
                list.add(user)
                size++
            }
            // filterString narrows the merged list before it is turned into mention models.
            tempOriginalList.addAll(
                MentionMultiAutoCompleteTextView.getCollegueMentionModel(
                    MAColleaguesCache.filterPeopleForCompose(
                        list, filterString
                    )
                )
            )
            val iterator = tempOriginalList.iterator()
            while (iterator.hasNext()) {
                val mentionModel: MentionModel? = iterator.next()
                // Besides selected users, the user whose id equals Engage.felixId is always
                // dropped.
                if (selectedUsersIds.contains((mentionModel!!.obj as EngageUser).id) || (mentionModel.obj as EngageUser).id == Engage.felixId) {
                    iterator.remove()
                }
            }
        } else {
            val list = MModelVector<Project>()
            val projectsList = ArrayList<Project>()
            // With 38 recent teams, only two more teams are gathered before the walk stops.
            var size2 = RecentCache.recentlyAccessedTeam.size
            val pinnedList = ArrayList<Project>()
            val unpinnedList = ArrayList<Project>()
            for (project in MATeamsCache.projects) {
                // The counter starts at the number of recent teams and rises only for teams
                // gathered beyond them, and the walk stops once the count is 40 or more.
                if (size2 >= 40) {
                    break
                }
                // Recent teams are skipped here because they are added first, which keeps them
                // from appearing twice.
                if (!RecentCache.recentlyAccessedTeam.contains(project)) {
                    val isPinned = project.isPinned
                    if (isPinned) pinnedList.add(project)
                    else unpinnedList.add(project)
                    size2++
                }
            }
            // Each group is sorted on its own, so every pinned team stays ahead of every unpinned
            // one whatever their update times.
            MATeamsCache.sortTeamsByUpdateAt(pinnedList)
            MATeamsCache.sortTeamsByUpdateAt(unpinnedList)
            projectsList.addAll(RecentCache.recentlyAccessedTeam)
            projectsList.addAll(pinnedList)
            projectsList.addAll(unpinnedList)
            // Fills list from projectsList, using filterString.
            MATeamsCache.filterProjectByModule(projectsList, list, filterString)
            tempOriginalList.addAll(
                MentionMultiAutoCompleteTextView.getTeamsMentionModel(
                    Vector(
                        list
                    ), myContext
                )
            )
            val iterator = tempOriginalList.iterator()
            while (iterator.hasNext()) {
                val mentionModel: MentionModel? = iterator.next()
                // Team mode removes only selected ids; it has no equivalent of the felixId
                // exclusion.
                if (selectedUsersIds.contains((mentionModel!!.obj as Project).id)) {
                    iterator.remove()
                }
            }
        }
        userList.addAll(tempOriginalList)
        // originalList is the base list that MyFilter searches, so it is replaced with a new copy
        // after every rebuild, leaving any list a running filter pass still reads untouched.
        originalList = ArrayList(userList)
    }

    /**
     * Unlike updateOriginalList, this applies no 40-item cap, and it leaves originalList
     * unchanged, so the next typed filter works from the base list again.
     */
    fun updateSearchResult() {
        userList.clear()
        val tempOriginalList: MutableList<MentionModel> = ArrayList()
        if (isPeopleModel) {
            val list = MAColleaguesCache.filterPeopleForCompose(
                MAColleaguesCache.searchColleaguesList,
                filterString
            )
            tempOriginalList.addAll(MentionMultiAutoCompleteTextView.getCollegueMentionModel(list))
            val iterator = tempOriginalList.iterator()
            while (iterator.hasNext()) {
                val mentionModel: MentionModel? = iterator.next()
                if (selectedUsersIds.contains((mentionModel!!.obj as EngageUser).id) || (mentionModel.obj as EngageUser).id == Engage.felixId) {
                    iterator.remove()
                }
            }
        } else {
            // The team results are not passed through filterString here, while the people results
            // above are.
            val list = Vector(MATeamsCache.searchProjectsList)
            tempOriginalList.addAll(
                MentionMultiAutoCompleteTextView.getTeamsMentionModel(
                    list,
                    myContext
                )
            )
            val iterator = tempOriginalList.iterator()
            while (iterator.hasNext()) {
                val mentionModel: MentionModel? = iterator.next()
                if (selectedUsersIds.contains((mentionModel!!.obj as Project).id)) {
                    iterator.remove()
                }
            }
        }
        userList.addAll(tempOriginalList)
        // Needed here because the rebuild changes userList in place.
        notifyDataSetChanged()
    }

    inner class Holder {
        lateinit var mentionLayout: LinearLayout
        lateinit var loaderLayout: RelativeLayout
        lateinit var name: TextView
        lateinit var guestText: TextView
        lateinit var profileImgView: SimpleDraweeView
        lateinit var presenceView: ImageView
    }

    /**
     * Android runs performFiltering on a worker thread and publishResults on the main thread,
     * which is why only publishResults touches userList.
     */
    inner class MyFilter : Filter() {
        var myConstraint: String = ""

        @SuppressLint("DefaultLocale")
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            myConstraint = constraint.toString()
            val tempList: MutableList<MentionModel> = ArrayList()
            // A null or empty constraint yields an empty list, so clearing the text empties the
            // shown rows.
            if (constraint != null && constraint.length != 0) {
                for (`object` in originalList) {
                    // Case-insensitive substring match in the default locale, so typing "Ann"
                    // matches "Joanne".
                    if (`object`.name.lowercase(Locale.getDefault()).contains(constraint.toString().lowercase(Locale.getDefault()))
                    ) {
                        tempList.add(`object`)
                    }
                }
            }
            val filterResults = FilterResults()
            filterResults.values = tempList
            filterResults.count = tempList.size
            return filterResults
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            if (results?.values != null) {
                // The cast holds because performFiltering always stores an ArrayList.
                userList = results.values as ArrayList<MentionModel>
                notifyDataSetChanged()
                // With fewer than three local matches and non-empty text, a server search is sent;
                // typing "an" with two matches sends one, three matches sends none.
                if (results.count < 3) {
                    if (constraint != null && constraint.length != 0) {
                        val filter = constraint.toString()
                        if (isPeopleModel) {
                            // Inside this branch !isPeopleModel is always false.
                            RequestUtility.sendSearchColleagueRequestforToField(
                                filter, cacheModifiedListener, myContext, !isPeopleModel, ""
                            )
                        } else RequestUtility.sendSearchProjectRequestForCompose(
                            filter, cacheModifiedListener, myContext, filterString
                        )
                    }
                }
            }
        }
    }

    companion object {
        /**
         * The list caps in updateOriginalList write 40 directly instead of reading this constant.
         */
        const val MAX_SIZE = 40
    }
}
