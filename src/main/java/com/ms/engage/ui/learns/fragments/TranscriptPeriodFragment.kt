/*
 * Shows a fixed list of transcript periods and records which one the user picks. onResume calls
 * setListData, which refills listData with four options and calls buildList; buildList makes the
 * adapter and its click handler once per view, and otherwise only refreshes it. Picking the last
 * option shows two date cards, which start at three months ago and today and each open a date-only
 * picker. Any other pick clears the server dates and hides the cards. selectedPeriod and the two
 * server date strings are public, so the host can read the user's choice.
 */
package com.ms.engage.ui.learns.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.datetimepicker.SlideDateTimeListener
import com.ms.engage.datetimepicker.SlideDateTimePicker
import com.ms.engage.ui.learns.AddTranscriptActivity
import com.ms.engage.ui.learns.adapters.TranscriptPeriodAdapter
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class TranscriptPeriodFragment : Fragment() {
    /**
     * The adapter is given this same list object, so clearing it and adding items again, then
     * calling notifyDataSetChanged, updates the shown rows without a new adapter.
     */
    var listData : ArrayList<PeriodModel>
    var selectedPeriod : String = "domain_all_time"
    private var fromDisplayDate: String
    private var toDisplayDate: String
    /**
     * Both server dates use the "yyyy/MM/dd" pattern and hold values only while the custom period
     * is selected; any other choice sets them back to empty.
     */
    var fromServerDateSelected : String
    var toServerDateSelected : String

    var isReqSend : Boolean = false
    private var adapter: TranscriptPeriodAdapter? = null

    init {
        selectedPeriod = "domain_all_time"
        listData = ArrayList()
        fromDisplayDate = ""
        toDisplayDate = ""
        fromServerDateSelected = ""
        toServerDateSelected = ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.transcript_period_fragment, container, false)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView has returned the layout, so requireView finds the inflated list
        // here.
        requireView().findViewById<EmptyRecyclerView>(R.id.periodList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<EmptyRecyclerView>(R.id.periodList).addItemDecoration(SimpleDividerItemDecoration(context))
        requireView().findViewById<EmptyRecyclerView>(R.id.periodList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.emptyLayout))
        requireView().findViewById<TextView>(R.id.emptyText).text = getString(R.string.str_no_data_available)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the adapter makes the next buildList create a new one and attach it to the
        // recreated RecyclerView, instead of notifying an adapter tied to the old view.
        adapter = null
    }

    override fun onResume() {
        super.onResume()
        setListData(false)
    }

    /**
     * Calling it with fromReq true resets isReqSend before the view check, so the flag is cleared
     * even when no view exists yet.
     */
    fun setListData(fromReq : Boolean = false) {
        if (fromReq) {
            isReqSend = false
        }
        // Returns without work when the view is not created or is already destroyed, because the
        // steps below need requireView and string resources.
        if(view == null)
            return
        listData.clear()
        listData.add(PeriodModel("domain_all_time", getString(R.string.str_all_time)))
        listData.add(PeriodModel("this_year", getString(R.string.str_this_year)))
        listData.add(PeriodModel("this_month", getString(R.string.str_this_month)))

        // The custom option must stay last, because the click handler finds it by position
        // (listData.size - 1) and not by its id.
        listData.add(PeriodModel("custom", getString(R.string.str_poll_choice_custom)))

        val progressBar = requireView().findViewById<RelativeLayout>(R.id.progressBar)
        progressBar.hide()
        buildList()
    }

    @SuppressLint("SimpleDateFormat")
    private fun updateFromDate(date: Date?) {
        // The display string is parsed back later with the same Engage.dateFormat to seed the
        // picker, so both steps must keep one pattern.
        fromDisplayDate = SimpleDateFormat(Engage.dateFormat).format(date?.time)
        fromServerDateSelected = SimpleDateFormat("yyyy/MM/dd").format(date?.time)
        val fromDateView = requireView().findViewById<TextView>(R.id.fromDate)
        fromDateView.text = fromDisplayDate
    }

    @SuppressLint("SimpleDateFormat")
    private fun updateToDate(date: Date?) {
        toDisplayDate = SimpleDateFormat(Engage.dateFormat).format(date?.time)
        toServerDateSelected = SimpleDateFormat("yyyy/MM/dd").format(date?.time)
        val toDateView = requireView().findViewById<TextView>(R.id.toDate)
        toDateView.text = toDisplayDate
    }

    // show date time picker
    private fun showDatePicker(dateOnly: Boolean, from : Boolean = false)
    {
        // Only works when the host activity is AddTranscriptActivity; any other host, or none,
        // throws here.
        val activity = activity as AddTranscriptActivity? ?: throw NullPointerException("null cannot be cast to non-null type com.ms.engage.ui.learns.AddTranscriptActivity")
        // The picker starts at the date now shown for the chosen side, parsed from its display
        // string, and uses 24-hour time when Engage.timeFormat has no " a".
        SlideDateTimePicker.Builder(activity.supportFragmentManager)
            .setListener(object : SlideDateTimeListener() {
                override fun onDateTimeSet(date: Date?) {
                    if (from) { updateFromDate(date) } else { updateToDate(date) }
                }
            })
            .setInitialDate(
                SimpleDateFormat(Engage.dateFormat).parse(if (from) fromDisplayDate else toDisplayDate)!!
            )
            .setShowClear(false)
            .setShowDateOnly(dateOnly)
            .setIs24HourTime(!Engage.timeFormat.contains(" a"))
            .setLandOnTime(!dateOnly)
            .build()
            .show()
    }

    fun buildList()
    {
        // The click handler is attached only here, so it is set up once for each adapter instance.
        if(adapter == null) {
            adapter = TranscriptPeriodAdapter(
                this, listData,
                View.OnClickListener { v ->
                    val selectedModel =
                        v.tag as PeriodModel? ?: throw NullPointerException("null cannot be cast to non-null type com.ms.engage.ui.learns.fragments.TranscriptPeriodFragment.PeriodModel")
                    selectedPeriod = selectedModel.id
                    if(selectedPeriod == listData[listData.size - 1].id)
                    {
                        // custom period: default range is the last three months up to today
                        val c = Calendar.getInstance()
                        c.time = c.time
                        // Subtracting three months from the 31st of May lands in February, where
                        // Calendar moves the day back to the last day of that month.
                        c.add(Calendar.MONTH, -3)
                        updateFromDate(c.time)
                        // Each new pick of the custom period replaces these card listeners and
                        // resets both dates to their defaults.
                        requireView().findViewById<CardView>(R.id.cardLayoutFrom).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                showDatePicker(true, true)
                            }
                        })

                        updateToDate(Calendar.getInstance().time)
                        requireView().findViewById<CardView>(R.id.cardLayoutTo).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                showDatePicker(true, false)
                            }
                        })

                        requireView().findViewById<CardView>(R.id.cardLayoutFrom).show()
                        requireView().findViewById<CardView>(R.id.cardLayoutTo).show()

                    }
                    else {
                        fromServerDateSelected = ""
                        toServerDateSelected = ""
                        requireView().findViewById<CardView>(R.id.cardLayoutFrom).hide()
                        requireView().findViewById<CardView>(R.id.cardLayoutTo).hide()
                    }
                })
            requireView().findViewById<EmptyRecyclerView>(R.id.periodList).adapter = adapter
        } else {
            // A later call only refreshes the rows, because the adapter already uses listData.
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * id is the fixed key stored in selectedPeriod, and name is the localized label shown in the
     * row.
     */
    data class PeriodModel (var id : String, var name : String)
    companion object {
        const val TAG = "TranscriptPeriodFragment"
    }
}
