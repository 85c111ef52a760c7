package com.ms.engage.ui

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.ms.engage.R
import com.ms.engage.utils.TimeUtility
import java.util.Calendar
import java.util.Vector

/**
 * Poll options of the compose screen: the choice type (Yes/No/Maybe or custom choices), multiple
 * votes (custom choices only), comments, vote notifications, the result chart and an optional
 * closing time. ShareScreen reads the values through the getters when it sends the poll.
 */
class PollSettingFragment : Fragment() {

    companion object {
        @JvmStatic
        fun getInstanceObj(): PollSettingFragment = PollSettingFragment()
    }

    /** Index of the choice type shown in the choice dialog: 0 default choices, 1 custom ones. */
    @JvmField
    var pollChoiceIndex = 0

    /** 0 notifies the author of every vote, 1 does not. */
    @JvmField
    var pollNotifyPosition = 0

    private var resultFormatIndex = 0
    private var pollCloseTime = 0L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.poll_setting_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val choices = arrayOf(getString(R.string.str_poll_choice_default), getString(R.string.str_poll_choice_custom))
        val formats = arrayOf(getString(R.string.str_bar_chart), getString(R.string.str_pie_chart))
        val notifyOptions = arrayOf(getString(R.string.str_poll_notify_each_vote), getString(R.string.str_poll_notify_never))

        view.findViewById<RelativeLayout>(R.id.pollChoiceItemView).findViewById<TextView>(R.id.poll_choice_type).text = choices[0]
        view.findViewById<RelativeLayout>(R.id.resultFormatChoiceLayout).findViewById<TextView>(R.id.result_choice_type).text = formats[0]
        val notifyText = view.findViewById<TextView>(R.id.poll_notify_type)
        notifyText.text = notifyOptions[0]
        view.findViewById<LinearLayout>(R.id.pollCustomChoiceLayout).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.pollMultipleVoteLayout).visibility = View.GONE

        view.findViewById<View>(R.id.pollChoiceItemView).setOnClickListener {
            val dialog = AlertDialog.Builder(requireContext())
                .setTitle(R.string.str_select_poll_choice)
                .setSingleChoiceItems(choices, pollChoiceIndex) { di, which ->
                    pollChoiceIndex = which
                    PollChoiceClickListener(this, choices).onClick(di, which)
                }
                .create()
            dialog.setOnDismissListener(PollSettingDismissListener(this))
            dialog.show()
        }
        view.findViewById<View>(R.id.resultFormatChoiceLayout).setOnClickListener {
            val dialog = AlertDialog.Builder(requireContext())
                .setSingleChoiceItems(formats, resultFormatIndex) { di, which ->
                    resultFormatIndex = which
                    PollResultFormatClickListener(this, formats).onClick(di, which)
                }
                .create()
            dialog.setOnDismissListener(PollSettingDismissListener2(this))
            dialog.show()
        }
        view.findViewById<View>(R.id.pollNotifyItemView).setOnClickListener {
            AlertDialog.Builder(requireContext())
                .setSingleChoiceItems(notifyOptions, pollNotifyPosition, PollTypeClickListener(this, notifyText, notifyOptions))
                .show()
        }
        view.findViewById<View>(R.id.pollCloseTimeItemView).setOnClickListener { pickCloseTime() }
    }

    /** Asks for a date, then a time; the chosen moment becomes the poll's closing time. */
    private fun pickCloseTime() {
        val calendar = Calendar.getInstance()
        if (pollCloseTime != 0L) calendar.timeInMillis = pollCloseTime
        DatePickerDialog(requireContext(), { _, year, month, day ->
            calendar.set(year, month, day)
            TimePickerDialog(requireContext(), { _, hour, minute ->
                calendar.set(Calendar.HOUR_OF_DAY, hour)
                calendar.set(Calendar.MINUTE, minute)
                calendar.set(Calendar.SECOND, 0)
                pollCloseTime = calendar.timeInMillis
                requireView().findViewById<TextView>(R.id.poll_close_time).text = TimeUtility.formatTimeOfFeedToString(pollCloseTime)
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show()
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).apply {
            datePicker.minDate = System.currentTimeMillis()
        }.show()
    }

    /** Closing time in milliseconds; 0 when the poll stays open. */
    fun getPollCloseTime(): Long = pollCloseTime

    fun isCustomPollChoice(): Boolean = pollChoiceIndex == 1

    /** The custom choices as typed. */
    fun getCustomeTxt(): String = requireView().findViewById<EditText>(R.id.customChoiceEditText).text.toString()

    /** The custom choices, one per line or comma, without blanks. */
    fun getCustomeOpt(): Vector<String> {
        val options = Vector<String>()
        for (option in getCustomeTxt().split('\n', ',')) {
            if (option.trim().isNotEmpty()) options.add(option.trim())
        }
        return options
    }

    fun isPollMultiplVoteAllowed(): Boolean =
        isCustomPollChoice() && requireView().findViewById<SwitchCompat>(R.id.pollMultipleVoteSwitch).isChecked

    fun isPollCommentAllowed(): Boolean = requireView().findViewById<SwitchCompat>(R.id.pollCommentSwitch).isChecked

    /** "1" when the author is notified of each vote, else "0". */
    fun isPollNotifyVoteAllowed(): String = if (pollNotifyPosition == 0) "1" else "0"

    fun getPollNotifyValue(): String = isPollNotifyVoteAllowed()

    /** Label of the chosen result chart (bar or pie); the request maps the pie label to "pie". */
    fun getResultFormatChoice(): String =
        requireView().findViewById<RelativeLayout>(R.id.resultFormatChoiceLayout).findViewById<TextView>(R.id.result_choice_type).text.toString()
}
