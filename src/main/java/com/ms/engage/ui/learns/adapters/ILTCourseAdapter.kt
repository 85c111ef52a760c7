/*
 * Turns a list of instructor-led session records into RecyclerView rows. Each row shows a title, a
 * date range, and an optional location, URL and presenter, plus enrol or cancel controls. The row
 * text comes from each session. Whether the buttons appear depends on the enclosing learn model:
 * instructors never see them, and learners see them only when enrolment is self-service, automated
 * or assigned and the course session is not completed. Button clicks go to the listener with the
 * row's session and a flag that is true for enrol and false for cancel.
 */
package com.ms.engage.ui.learns.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.ILTSessionModel
import com.ms.engage.model.LearnModel
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show

/**
 * Binding dereferences context with !!, so it must stay non-null while rows are bound. sessionList
 * is indexed by position, and its size drives getItemCount.
 */
class ILTCourseAdapter(
    var context: Context?, private val learnModel: LearnModel,
    private var sessionList: ArrayList<ILTSessionModel>, private var enrollSessionClickListener: EnrollSessionClickListener?
) :
    RecyclerView.Adapter<ILTCourseAdapter.ItemViewHolder>() {
    /**
     * The holder caches no child views, so every bind looks each view up again with findViewById.
     */
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view =
            LayoutInflater.from(
                context
            ).inflate(R.layout.ilt_session_item, parent, false)

        return ItemViewHolder(view)
    }

    /**
     * Rows are recycled, so each optional field sets both its shown and hidden state. Otherwise a
     * reused row could keep text or visibility from another session.
     */
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {

        val iltSessionModel = sessionList[position]

        holder.itemView.findViewById<TextView?>(R.id.sessionTitle).text =
            iltSessionModel.iltSessionTitle

        // Both timestamps are stored as strings and parsed with toLong(), so a non-numeric value
        // throws NumberFormatException. The two formatted dates are joined as "start - end" and
        // fill the single placeholder of str_session_date.
        holder.itemView.findViewById<TextView?>(R.id.sessionDate).text = String.format(
            context!!.getString(R.string.str_session_date), TimeUtility.formatTimeOfByUserDateWithoutTimezone(iltSessionModel.iltStartDate.toLong()) + " - " +
                    TimeUtility.formatTimeOfByUserDateWithoutTimezone(iltSessionModel.iltEndDate.toLong())
        )

        if (iltSessionModel.iltSessionLocation?.isNotEmpty() == true) {
            holder.itemView.findViewById<TextView>(R.id.sessionLocation).text = String.format(context!!.getString(R.string.str_location), iltSessionModel.iltSessionLocation)
            holder.itemView.findViewById<TextView?>(R.id.sessionLocation).show()
        } else {
            holder.itemView.findViewById<TextView?>(R.id.sessionLocation).hide()
        }

        if (iltSessionModel.iltSessionUrl?.isNotEmpty() == true) {
            // Whether the URL is clickable depends on the learn model's own session id, not on
            // this row's session. With an id the text is linkified and a LinkMovementMethod makes
            // the links respond to taps; without one the same formatted text is shown as plain
            // text.
            if(learnModel.iltSessionModel.iltSessionId?.isNotEmpty() == true){
            holder.itemView.findViewById<TextView?>(R.id.sessionURL)
                .text = Utility.linkifyHtml(String.format(context!!.getString(R.string.str_url), iltSessionModel.iltSessionUrl), Linkify.ALL)
                holder.itemView.findViewById<TextView?>(R.id.sessionURL).movementMethod =
                    LinkMovementMethod.getInstance()
            }else{
                holder.itemView.findViewById<TextView>(R.id.sessionURL).text = String.format(context!!.getString(R.string.str_url), iltSessionModel.iltSessionUrl)
            }
            holder.itemView.findViewById<TextView?>(R.id.sessionURL).show()
        } else {
            holder.itemView.findViewById<TextView?>(R.id.sessionURL).hide()
        }

        if (iltSessionModel.iltSessionByUserModel?.isNotEmpty() == true) {
            // Only the first entry of the presenter list is shown, even when a session has
            // several.
            holder.itemView.findViewById<TextView>(R.id.sessionBy).text = String.format(context!!.getString(R.string.str_by), iltSessionModel.iltSessionByUserModel[0].name)
            holder.itemView.findViewById<TextView?>(R.id.sessionBy).show()
        } else {
            holder.itemView.findViewById<TextView?>(R.id.sessionBy).hide()
        }

        // Controls appear only for a non-instructor who reached the course through self-enrolment,
        // automation or a non-empty assigner. Every other case falls through to hiding
        // buttonsLayout.
        if (!learnModel.isInstructor && (learnModel.isSelfEnroll || learnModel.isAutomation || !learnModel.assignedBy.isNullOrEmpty())) {
            // Completion is read from the learn model's session, so once it is completed every row
            // hides its buttons.
            if (learnModel.iltSessionModel.isSessionCompleted) {
                holder.itemView.findViewById<RelativeLayout?>(R.id.buttonsLayout).hide()
            } else {
                holder.itemView.findViewById<RelativeLayout?>(R.id.buttonsLayout).show()
                if (iltSessionModel.isSessionEnrolled) {
                    holder.itemView.findViewById<Button?>(R.id.cancelBtn).show()
                    holder.itemView.findViewById<Button?>(R.id.enrollBtn).hide()
                    holder.itemView.findViewById<TextView?>(R.id.sessionFull).hide()
                    holder.itemView.findViewById<Button?>(R.id.cancelBtn)
                        .setOnClickListener { v: View? -> enrollSessionClickListener?.enrolledSession(iltSessionModel, false) }
                } else {
                    // The background is reset on each bind before its first state is recoloured
                    // below.
                    holder.itemView.findViewById<Button?>(R.id.enrollBtn)
                        .setBackground(
                            ContextCompat.getDrawable(
                                context!!,
                                R.drawable.custom_alert_button
                            )
                        )
                    holder.itemView.findViewById<Button?>(R.id.enrollBtn).setTextColor(
                        Color.WHITE
                    )
                    // The casts assume custom_alert_button is a selector whose first child is a
                    // shape; any other drawable type throws ClassCastException. The first child's
                    // fill is then set to home_text_color.
                    val stateList =
                        holder.itemView.findViewById<Button?>(R.id.enrollBtn)
                            .getBackground() as StateListDrawable
                    val container =
                        stateList.getConstantState() as DrawableContainer.DrawableContainerState?
                    val gradientDrawable =
                        container!!.getChildren().get(0) as GradientDrawable
                    gradientDrawable.setColor(ContextCompat.getColor(context!!, R.color.home_text_color))

                    holder.itemView.findViewById<Button?>(R.id.cancelBtn).hide()

                    holder.itemView.findViewById<Button?>(R.id.enrollBtn).show()

                    // A full session keeps the enrol button visible but disables it and dims it to
                    // 0.4 alpha. The notice uses the configured singular session label.
                    if(iltSessionModel.isSessionFull){
                        holder.itemView.findViewById<TextView>(R.id.sessionFull).text = String.format(context!!.getString(R.string.str_session_full), ConfigurationCache.lmsSessionLabelSingular)
                        holder.itemView.findViewById<TextView?>(R.id.sessionFull).show()
                        holder.itemView.findViewById<Button?>(R.id.enrollBtn).isEnabled =false
                        holder.itemView.findViewById<Button?>(R.id.enrollBtn).alpha =0.4f
                    }else{
                        holder.itemView.findViewById<TextView?>(R.id.sessionFull).hide()
                        holder.itemView.findViewById<Button?>(R.id.enrollBtn).isEnabled =true
                        holder.itemView.findViewById<Button?>(R.id.enrollBtn).alpha =1f
                        // Enrolling sends true, and cancelling sends false, to the same listener
                        // callback.
                        holder.itemView.findViewById<Button?>(R.id.enrollBtn)
                            .setOnClickListener { v: View? -> enrollSessionClickListener?.enrolledSession(iltSessionModel, true) }
                    }
                }
            }
        } else {
            holder.itemView.findViewById<RelativeLayout?>(R.id.buttonsLayout).hide()
        }
    }

    override fun getItemCount(): Int {
        return sessionList.size
    }
}
