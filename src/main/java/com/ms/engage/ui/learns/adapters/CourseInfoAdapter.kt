/*
 * Shows a course's instructors in a RecyclerView, each with an avatar, and tapping the avatar
 * opens that person's profile screen. The row layout depends on how many instructors there are:
 * with more than one, each row uses all_intructor_list_item and only the avatar is bound; with
 * one, the row uses intructor_list_item and the name and designation are filled in too. DP_50 is
 * converted to pixels once in init and sizes the placeholder avatar.
 */
package com.ms.engage.ui.learns.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.log.text.DebugLog
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.Cache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.LearnUserModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.ColleagueProfileView
import com.ms.engage.ui.SelfProfileView
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show

class CourseInfoAdapter(context: Context?, instructorList: ArrayList<LearnUserModel>) : androidx.recyclerview.widget.RecyclerView.Adapter<CourseInfoAdapter.ViewHolder>()
{

    var context:Context ?= context
    var instructorList: ArrayList<LearnUserModel> = ArrayList()
    /**
     * Holds 50 dp until init converts it to pixels for the name-based placeholder drawable.
     */
    var DP_50 = 50

    init
    {
        this.instructorList = instructorList
        DP_50 = UiUtility.dpToPx(context, DP_50)
    }

    @SuppressLint("LogConditional")
    private fun showDetailsView(model:LearnUserModel)
    {
        val id: String? = model.id
        DebugLog.d("showDetailsView() - felixId :: ", id, "ColleaguesListView")
        // If the id equals Engage.felixId, the user's own profile screen opens; any other id opens
        // the colleague profile screen.
        val intent: Intent?
         intent = if (id == Engage.felixId)
        {
            Intent(context, SelfProfileView::class.java)
        } else
        {
            Intent(context, ColleagueProfileView::class.java)
        }
        intent.putExtra("felixId", id)
        intent.putExtra("currentTabNumber", 1)
        val tempBaseActivity = BaseActivity.baseIntsance
        tempBaseActivity?.get()?.isActivityPerformed = true
        // Throws if the adapter was built with a null context.
        context!!.startActivity(intent)

    }
    override fun getItemCount() = instructorList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int)
    {
        val modelItem = instructorList[position]
        val view = holder.itemView.findViewById(R.id.profileImg) as SimpleDraweeView
        // Sets the placeholder first, so it shows while the photo loads or when there is no real
        // photo.
        view.hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromSenderName(this.context, modelItem.name, DP_50))
        if (modelItem.profileImg.isNotEmpty() && !Utility.isDefaultPhoto(modelItem.profileImg)) {
            holder.itemView.findViewById<SimpleDraweeView>(R.id.profileImg)
                .setImageURI(modelItem.profileImg)
        } else {
            // Clears any image URI left on a recycled holder, so only the placeholder is shown.
            view.setImageURI(null as String?)
        }
        holder.itemView.findViewById<SimpleDraweeView>(R.id.profileImg)
            .setOnClickListener {
                showDetailsView(modelItem)
            }

        // Uses the same size test as onCreateViewHolder, so these fields are set only on the
        // single-instructor layout.
        if (instructorList.size <= 1){
            holder.itemView.findViewById<TextView>(R.id.name).text = modelItem.name
            if (modelItem.designation.isNotEmpty()){
                holder.itemView.findViewById<TextView>(R.id.designation).text = modelItem.designation
                holder.itemView.findViewById<TextView>(R.id.designation).show()
            }else
                holder.itemView.findViewById<TextView>(R.id.designation).hide()
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
    {
        // For example, 3 instructors use all_intructor_list_item and 1 instructor uses
        // intructor_list_item.
        return if (instructorList.size > 1) {
            val binding: View = LayoutInflater.from(context!!).inflate(R.layout.all_intructor_list_item, parent, false)
            ViewHolder(binding)
        }else{
            val binding: View = LayoutInflater.from(context!!).inflate(R.layout.intructor_list_item, parent, false)
            ViewHolder(binding)
        }

    }

    /**
     * Has no fields of its own, so onBindViewHolder finds each view by id on every bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) { }


}
