/*
 * Binds one AdvancedTask into a task row: an HTML title with links, a hidden notes line and a
 * swatch coloured by the task's priority. The task_container click goes to the listener given by
 * the caller. A click on the whole row opens AdvancedTaskDetails for a result with
 * TASK_DETAILS_REQUEST.
 */
package com.ms.engage.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ms.engage.Cache.AdvancedTask
import com.ms.engage.Cache.TaskCache
import com.ms.engage.R
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.Utility

import ms.imfusion.model.MModel

class TaskListViewHolder(
    itemView: View,
    internal var listener: View.OnClickListener,
    internal var parentActivity: TaskListNewScreen
) : RecyclerView.ViewHolder(itemView) {
    private val context: Context
    private var titleView: TextView?
    private var profileImageView: ImageView
    private var notesView: TextView
    private var containerView: View


    /**
     * The container listener is set once per holder, while the row listener is reset on every
     * bind.
     */
    init {
        context = itemView.context
        this.titleView = itemView.findViewById(R.id.task_title)
        this.profileImageView = itemView.findViewById(R.id.task_profile_img)
        this.notesView = itemView.findViewById(R.id.notes_txt)
        this.containerView = itemView.findViewById<LinearLayout>(R.id.task_container)
        containerView.setOnClickListener(listener)
    }

    /**
     * Parses the title as HTML before linkifying, so markup in a title shows as formatting.
     */
    fun bindData(viewModel: AdvancedTask) {

        val title: String? = viewModel.title
        titleView!!.text = KUtility.fromHtml(title)
        Utility.linkifyTextView(titleView, parentActivity, false, false, true, true)

        notesView.visibility = View.GONE

        // The colour is element 1 of the array stored in taskPriorityList for priorityID. With no
        // id or no entry it falls back to the colour for the "none" priority. Color.parseColor
        // throws on a string it cannot parse.
        val departmentID =  viewModel.priorityID
        val departmentData: Array<String?>? =
            if (departmentID != null) TaskCache.taskPriorityList[departmentID] else null
        var color: String
        if (departmentID != null && departmentData != null && departmentData.isNotEmpty()) {
            color = departmentData[1]!!
        } else {
            color = TaskCache.getTaskPriorityColor(context.getString(R.string.str_none))
        }

        profileImageView.setBackgroundColor(Color.parseColor(color))

        // Reset on each bind, so a recycled holder opens the task it now shows; the cast requires
        // the task to be an MModel.
        itemView.setOnClickListener { v ->
            val id: String = (viewModel as MModel).id

            parentActivity.makeActivityPerfromed()
            val intent =  Intent(parentActivity, AdvancedTaskDetails::class.java)
            intent.putExtra("task_id", "" + id)

            // start from the parent activity when hosted inside one
            if (parentActivity.parent != null) {
                parentActivity.parent!!.startActivityForResult(intent, TASK_DETAILS_REQUEST)
            } else {
                parentActivity.startActivityForResult(intent, TASK_DETAILS_REQUEST)
            }
        }
    }

    companion object {

        /**
         * Request code that onActivityResult receives from the task details screen.
         */
        const val TASK_DETAILS_REQUEST = 1
    }
}
