/*
 * Lists users with their name and profile picture and opens a profile screen when a row is tapped.
 * The tapped user's id decides the target: an id equal to Engage.felixId opens the self profile,
 * any other id opens the colleague profile, and a guest user opens neither. Either screen gets the
 * user id and tab number 1 as extras.
 */
package com.ms.engage.ui.learns.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.ms.engage.Cache.Cache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.ShareUser
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.ColleagueProfileView
import com.ms.engage.ui.SelfProfileView
import com.ms.engage.utils.Utility
import kotlinx.android.synthetic.main.intructor_list_item.view.*

class UpvoteDownvoteAdapter(val context : Context,private val userlist: java.util.ArrayList<ShareUser>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun getItemViewType(position: Int): Int {
        return USER_ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if(holder is ViewHolder) {
            val model = userlist.get(position)
            holder.itemView.name.text = userlist.get(position).name
            val hierarchy = holder.itemView.profileImg.hierarchy as GenericDraweeHierarchy
            // The placeholder is derived from the name, so rows without a usable photo still show
            // a per-user default image.
            hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(context, model.name))

            // An empty or default photo sets a null URI, which clears an image left on a recycled
            // row by an earlier user.
            if (model.photo.isNotEmpty() && !Utility.isDefaultPhoto(model.photo)) {
                holder.itemView.profileImg.setImageURI(model.photo)
            } else {
                holder.itemView.profileImg.setImageURI(null as String?)
            }

            holder.itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // position is captured at bind time, so the click reads the user that was at
                    // this index when the row was last bound.
                    val profileIntent = if (userlist.get(position).id == Engage.felixId) {
                        if (!Engage.isGuestUser){
                            Intent(context, SelfProfileView::class.java)
                        }
                        else {
                            null
                        }

                    }
                    else{
                        if(!Engage.isGuestUser){
                            Intent(context, ColleagueProfileView::class.java)
                        }else{
                            null
                        }
                    }
                    if(profileIntent != null){
                        profileIntent.putExtra("felixId", userlist[position].id)
                        profileIntent.putExtra("currentTabNumber", 1)

                        // The flag is set on the hosting BaseActivity before the profile screen is
                        // started.
                        if(context is BaseActivity){
                            context.isActivityPerformed = true
                        }
                        context.startActivity(profileIntent)
                    }
                }
            })
        }
    }

    override fun getItemCount(): Int {
        return userlist.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.intructor_list_item, parent,
            false
        )
        return ViewHolder(itemView)

    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    companion object{
        const val USER_ITEM = 1
        var DP_50 : Int = 50
    }
}
