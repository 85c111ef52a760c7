/*
 * Binds a list of LibraryModel entries into RecyclerView rows. Each row shows the entry's name and
 * an optional text icon whose color and text come from iconProperty. Every row's container carries
 * its model in the tag and reports taps to the one shared listener.
 */
package com.ms.engage.ui.library.fragment.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.R
import com.ms.engage.model.LibraryModel
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.TextDrawable
import kotlinx.android.synthetic.main.library_item.view.*

class LibraryModuleAdapter(var dataList: ArrayList<LibraryModel>, var context: Context, var listener: View.OnClickListener): RecyclerView.Adapter<LibraryModuleAdapter.LibraryItem>() {
	var fontSize:Double = 20.0
	var photoShape:Int = 2
	
	init {
		// Converts 20dp to pixels once and replaces the 20.0 default, so every icon uses the same
		// scaled size.
		fontSize = UiUtility.dpToPx(context, 20f).toDouble()
		photoShape = Utility.getPhotoShape(context)
	}

	override fun getItemCount(): Int {
		return dataList.size
	}

	override fun onBindViewHolder(holder: LibraryItem, position: Int) {
		val libModel = dataList[position]
		
		// Cleared first so that a recycled row whose iconProperty is empty or malformed shows no
		// icon instead of the previous row's icon.
		holder.itemView.libraryIcon.setImageDrawable(null)
		if (libModel.iconProperty.isNotEmpty()) {
			try {
				// iconProperty holds "<color>:<text>"
				val iconProperties = libModel.iconProperty.split(":").toTypedArray()
				// For example, "#3366CC:AB" gives color "#3366CC" and text "AB". A value without a
				// colon or with a bad color throws, and the empty catch leaves the icon blank.
				val iconColor = iconProperties[0]
				val dtxt = iconProperties[1]
				
				holder.itemView.libraryIcon.setImageDrawable(TextDrawable.createDrawable(context,dtxt,fontSize,Color.parseColor(iconColor),150,Color.parseColor("#FFFFFF"),photoShape, true))
	
			} catch (e: Exception) {
			}
		}
		
		// The shared listener reads this tag to tell which entry was tapped.
		holder.itemView.itemContainer.tag = libModel
		holder.itemView.title.text = libModel.name
		holder.itemView.itemContainer.setOnClickListener(listener)
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LibraryItem {
		val view = LayoutInflater.from(context).inflate(R.layout.library_item, parent, false)
		return LibraryItem(view)
	}

	inner class LibraryItem(it: View) : RecyclerView.ViewHolder(it)
}
