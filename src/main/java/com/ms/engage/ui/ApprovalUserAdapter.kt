/*
 * Fills a popup's list with approval audience rows, one row for each entry in the given list, each
 * showing the entry's name in black. Rows whose audience type is "user" show a circular image from
 * the entry's icon. Tapping such a row opens the entry's link and then dismisses the popup. Other
 * rows show the text icon view instead, and a tap on them does nothing.
 */
package com.ms.engage.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.R
import com.ms.engage.model.ApprovalUser
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.LinkifyWithMangoApps
import com.ms.engage.widget.RelativePopupWindow

class ApprovalUserAdapter constructor(
    val context: Context,
    val users: ArrayList<ApprovalUser>,
    val popupWindow: RelativePopupWindow
) : RecyclerView.Adapter<ApprovalUserAdapter.UserHolder>() {
    /**
     * The count comes straight from the shared list, so a caller that changes the list must notify
     * the adapter.
     */
    override fun getItemCount(): Int = users.size

    override fun onBindViewHolder(holder: UserHolder, position: Int) {


        val approvalUser = users[position]
        // This is an exact, case-sensitive match, so any other value, "User" included, takes the
        // else branch.
        if (approvalUser.audianceType == "user") {
            holder.itemView.findViewById<SimpleDraweeView>(R.id.userImg).show()
            holder.itemView.findViewById<TextView>(R.id.icon).hide()


            holder.itemView.findViewById<SimpleDraweeView>(R.id.userImg)
                .setImageURI(approvalUser.icon)
            // Rows that are not "user" clear the listener, so a recycled holder keeps no earlier
            // one.
            holder.itemView.setOnClickListener {
                val i = Intent(Intent.ACTION_VIEW, Uri.parse(approvalUser.mlink))
                LinkifyWithMangoApps(context, i).handleLinkifyText()
                popupWindow.dismiss()
            }

        }else{
            holder.itemView.findViewById<SimpleDraweeView>(R.id.userImg).hide()
            holder.itemView.findViewById<TextView>(R.id.icon).show()
            holder.itemView.setOnClickListener(null)

        }

        // Circular rounding is applied on every bind, including rows whose image is hidden.
        val roundingParams = RoundingParams()
        roundingParams.setRoundAsCircle(true)
        val hierarchy = holder.itemView.findViewById<SimpleDraweeView>(R.id.userImg).hierarchy
        hierarchy.roundingParams = roundingParams

        holder.itemView.findViewById<TextView>(R.id.userName).text = approvalUser.name
        holder.itemView.findViewById<TextView>(R.id.userName)
            .setTextColor(ContextCompat.getColor(context, R.color.black))
    }


    /**
     * attachToRoot is false because RecyclerView attaches the row itself, while parent is still
     * passed so the row gets its layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserHolder =
        UserHolder(
            LayoutInflater.from(context).inflate(R.layout.location_user_item, parent, false)
        )

    inner class UserHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
