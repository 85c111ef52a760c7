/*
 * Lets the user tick which resend modes to use for members who have not acknowledged, and shows
 * their count from the fragment arguments. Mode titles come from a string array resource, and each
 * row's checked state lives in the shared Cache.acknowledgedModeList, keyed by the row position
 * followed by "1". Every toggle, whether from the row or its checkbox, calls back into the
 * fragment, which asks the hosting AlertAcknowledgedActivity to refresh its action button state.
 */
package com.ms.engage.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.widget.recycler.EmptyRecyclerView

class ResendAcknowledgedFragment : Fragment(), OnItemClick {

    private lateinit var acknowledgeModeAdapter: AcknowledgeModeAdapter
    /**
     * Count shown in the header text; read from the "NonAckCount" argument in init.
     */
    var nonAckCount = 0

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // init looks up views through requireView, so it must run after onCreateView has returned
        // the layout.
        init()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_acknowledge_resend, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun init() {
        requireView().findViewById<EmptyRecyclerView>(R.id.rvModeList).layoutManager = LinearLayoutManager(context)
        acknowledgeModeAdapter = AcknowledgeModeAdapter(context, resources.getStringArray(R.array.resend_ack_mode), this)
        requireView().findViewById<EmptyRecyclerView>(R.id.rvModeList).adapter = acknowledgeModeAdapter
        // Arguments must be set or this throws; a missing key gives 0.
        nonAckCount = arguments!!.getInt("NonAckCount")
        requireView().findViewById<TextView>(R.id.tvNonAckCount).text =
            String.format(getString(R.string.str_not_ack_members), nonAckCount.toString())
    }

    /**
     * Gets the fragment as onClick, so each toggle reaches the fragment's onItemClick.
     */
    class AcknowledgeModeAdapter(val context: Context?, private var ackModeList: Array<String>, private var onClick: OnItemClick) : RecyclerView.Adapter<AcknowledgeModeAdapter.CustomViewHolder>() {

        override fun getItemCount(): Int {
            return ackModeList.size
        }

        override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.tvModeTitle).text = ackModeList[position]
            // The key is the position text with "1" appended, so row 0 uses "01" and row 2 uses
            // "21"; the click and check handlers build the same string by concatenation.
            holder.itemView.findViewById<CheckBox>(R.id.cbResendMode).isChecked = Cache.acknowledgedModeList.contains(position.toString() + 1.toString())
            // A tap on the row flips the mode: a present key is removed and the box cleared, an
            // absent one is added and the box ticked.
            holder.itemView.setOnClickListener { view ->
                if (Cache.acknowledgedModeList.contains("" + position + 1)) {
                    holder.itemView.findViewById<CheckBox>(R.id.cbResendMode).isChecked = false
                    Cache.acknowledgedModeList.remove("" + position + 1)
                } else {
                    holder.itemView.findViewById<CheckBox>(R.id.cbResendMode).isChecked = true
                    Cache.acknowledgedModeList.add("" + position + 1)
                }

                onClick.onItemClick(holder.itemView, position)
            }
            // Keeps the cache in step when the checkbox itself is toggled rather than the row.
            holder.itemView.findViewById<CheckBox>(R.id.cbResendMode).setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    Cache.acknowledgedModeList.add("" + position + 1)
                } else {
                    Cache.acknowledgedModeList.remove("" + position + 1)
                }

                onClick.onItemClick(holder.itemView, position)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
            return CustomViewHolder(LayoutInflater.from(context).inflate(R.layout.resend_mode_item, parent, false))
        }

        inner class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    /**
     * Requires the host activity to be an AlertAcknowledgedActivity, otherwise the cast throws.
     */
    override fun onItemClick(view: View?, position: Int) {
        (activity as AlertAcknowledgedActivity).setActionBtnState()
    }
}
