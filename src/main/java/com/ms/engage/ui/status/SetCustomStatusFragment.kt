/*
 * Lets the user compose a custom status from an emoji, a text, a do-not-disturb switch and a
 * clear-after choice, and stores the result when the host screen calls onDoneClick.
 * onActivityCreated wires an emoji popup to the emoji field, a clear listener to the status field
 * and a single-choice dialog to the clear-after row. It then prefills the form from the host's
 * selected status and, in edit mode, from Engage.customStatusModel. isEmojiSet and the host's Done
 * button track whether the emoji field holds a real pick, and selecClearAfter carries the
 * clear-after key into the saved model.
 */
package com.ms.engage.ui.status

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.EngageUser
import com.ms.engage.Cache.MAColleaguesCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.ClearAfter
import com.ms.engage.model.CustomStatusModel
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.CustomClearEditText
import com.vanniktech.emoji.EmojiEditText
import com.vanniktech.emoji.EmojiPopup

class SetCustomStatusFragment : Fragment(), CustomClearEditText.CustomTouchListener {
    private lateinit var emojiPopup: EmojiPopup

    /**
     * True only after setEmojiText; clearEmoji resets it, and setDefaultEmoji leaves it unchanged.
     */
    var isEmojiSet: Boolean = false
    /**
     * Key into Cache.clearAftersMaster; starts at 4, is replaced by a prefilled status's
     * clearAfter and is written into the model built in onDoneClick.
     */
    var selecClearAfter: Int = 4

    private fun setEmojiText(s: String) {
        parentActivity.isEnableDone(true)
        isEmojiSet = true
        (requireView().findViewById<View>(R.id.emojiEditTextView) as EmojiEditText).setText("")
        (requireView().findViewById<View>(R.id.emojiEditTextView) as EmojiEditText).setText(s)
    }

    /**
     * Casts on every access, so it throws if the fragment is detached or hosted by another
     * activity type.
     */
    private val parentActivity: CustomStatusScreen
        get() = activity as CustomStatusScreen

    /**
     * Shows a fixed default emoji and enables Done without setting isEmojiSet, so the field still
     * counts as unpicked.
     */
    @SuppressLint("SetTextI18n")
    private fun setDefaultEmoji() {
        (requireView().findViewById<View>(R.id.emojiEditTextView) as EmojiEditText).setText(
            "\uD83D\uDE42"
        )
        parentActivity.isEnableDone(true)
    }

    /**
     * Puts the placeholder text from R.string.fal_fa_smile back into the emoji field and disables
     * Done until an emoji or text is entered again.
     */
    private fun clearEmoji() {
        (requireView().findViewById<View>(R.id.emojiEditTextView) as EmojiEditText).setText(R.string.fal_fa_smile)
        isEmojiSet = false
        parentActivity.isEnableDone(false)
    }

    /**
     * Clearing the status text through its clear control also resets the emoji and disables Done.
     */
    override fun didClearText(v: View) {
        if (v.id == R.id.statusTxt) {
            clearEmoji()
        }
    }

    // Keeps the emoji popup open while the field has focus, then forwards to the wrapped listener.
    class ForceEmojisOnlyFocusChangeListener(
        val onFocusChangeListener: View.OnFocusChangeListener?,
        private val emojiPopup: EmojiPopup
    ) :
        View.OnFocusChangeListener {
        /**
         * toggle() flips visibility, so it runs only when the popup is hidden; this keeps an open
         * popup from closing on refocus.
         */
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            if (hasFocus) {
                if (!emojiPopup.isShowing) {
                    emojiPopup.toggle()
                }
            } else {
                emojiPopup.dismiss()
            }

            onFocusChangeListener?.onFocusChange(view, hasFocus)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both the popup and the lookups below need the inflated view, so this setup runs here
        // rather than in onCreateView. A picked emoji replaces the field's content, and backspace
        // restores the default emoji instead of deleting a character.
        emojiPopup = EmojiPopup.Builder.fromRootView(this.view)
            .setOnEmojiClickListener { _, imageView ->
                setEmojiText(imageView.unicode)

                Log.e("imageView.unicode", "" + imageView.unicode)
            }
            .setOnEmojiBackspaceClickListener { _ ->
                setDefaultEmoji()
            }
            .build((requireView().findViewById<View>(R.id.emojiEditTextView) as EmojiEditText))

        (requireView().findViewById<View>(R.id.statusTxt) as CustomClearEditText).setListener(this)
        (requireView().findViewById<View>(R.id.emojiEditTextView) as EmojiEditText).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Same guard as the focus listener, so tapping with the popup open keeps it
                    // open.
                    if (!emojiPopup.isShowing) {
                        emojiPopup.toggle()
                    }
                }
            })
        val editTextView: EditText =
            requireView().findViewById<View>(R.id.emojiEditTextView) as EmojiEditText
        // The field's current focus listener is wrapped rather than replaced, so it still runs
        // after the popup handling.
        editTextView.setOnFocusChangeListener(
            ForceEmojisOnlyFocusChangeListener(
                (requireView().findViewById<View>(R.id.emojiEditTextView) as EmojiEditText).onFocusChangeListener,
                emojiPopup
            )
        )
        val clearAfterTxtView: TextView =
            requireView().findViewById<View>(R.id.clearAfter_txt_view) as TextView
        // Initial label for the clear-after row; a prefilled status below overwrites it with the
        // master entry's name.
        clearAfterTxtView.setText(getString(R.string.str_until_8_am_tomorrow))
        (requireView().findViewById<View>(R.id.clearAfter_txt_layout) as RelativeLayout).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    emojiPopup.dismiss()
                    Utility.hideKeyboard(activity)

                    // The master entry lookup is null if selecClearAfter has no entry in
                    // Cache.clearAftersMaster; then no option is checked.
                    val selectClearAfter: ClearAfter? =
                        Cache.clearAftersMaster[selecClearAfter]
                    // Dialog rows are 0-based while positions start at 1: position 3 checks row 2,
                    // and -1 leaves every row unchecked.
                    val checked = selectClearAfter?.let { it.position - 1 } ?: -1
                    val builder: AlertDialog.Builder = AlertDialog.Builder(
                        requireContext(),
                        R.style.AppCompatAlertDialogStyle
                    )
                    builder.setTitle(R.string.str_clear_after)
                    builder.setIcon(0)
                    val availableCalAfter = Cache.clearAfters
                    val clearAfterArray = availableCalAfter.toTypedArray()
                    // The adapter and the click listener share one array, so a clicked index maps
                    // to the same ClearAfter that was shown.
                    builder.setSingleChoiceItems(
                        ClearAfterAdapter(parentActivity, clearAfterArray),
                        checked, ClearAfterClickListener(
                            this@SetCustomStatusFragment,
                            clearAfterArray
                        )
                    ).create().show()
                }
            })

        // Prefills emoji, text, clear-after key and DND from the host's chosen status; with none,
        // the form starts empty with Done disabled.
        if (parentActivity.selectedCustomStatus != null) {
            setEmojiText(parentActivity.selectedCustomStatus!!.emoji)
            (requireView().findViewById<View>(R.id.statusTxt) as CustomClearEditText).setText(
                parentActivity.selectedCustomStatus!!.name
            )
            selecClearAfter = parentActivity.selectedCustomStatus!!.clearAfter

            // The clear-after label is only replaced when the master map has been loaded;
            // otherwise the default label stays.
            if (Cache.clearAftersMaster.isNotEmpty()) {
                (requireView().findViewById<View>(R.id.clearAfter_txt_view) as TextView).setText(
                    Cache.clearAftersMaster[parentActivity.selectedCustomStatus!!.clearAfter]!!
                        .name
                )
            }
            (requireView().findViewById<View>(R.id.dnd) as SwitchCompat).setChecked(parentActivity.selectedCustomStatus!!.isDND)
        } else {
            clearEmoji()
            (requireView().findViewById<View>(R.id.statusTxt) as CustomClearEditText).setText("")
        }
        // Runs after the block above, so in edit mode the current status overrides any host
        // selection.
        if (parentActivity.isEditStatus && Engage.customStatusModel != null) {
            (requireView().findViewById<View>(R.id.statusTxt) as CustomClearEditText).setText(
                Engage.customStatusModel!!.name
            )
            setEmojiText(Engage.customStatusModel!!.emoji)
            (requireView().findViewById<View>(R.id.dnd) as SwitchCompat).setChecked(
                Engage.customStatusModel!!.isDND
            )
            selecClearAfter = Engage.customStatusModel!!.clearAfter

            if (Cache.clearAftersMaster.isNotEmpty()) {
                (requireView().findViewById<View>(R.id.clearAfter_txt_view) as TextView).setText(
                    Cache.clearAftersMaster[Engage.customStatusModel!!.clearAfter]!!
                        .name
                )
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.set_custom_status, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Reads the three fields and the clear-after key, sends the new status with RequestUtility,
     * then stores the same object in three in-memory places.
     */
    fun onDoneClick() {
        val statusName: String = (requireView().findViewById<View>(R.id.statusTxt) as AppCompatEditText?)!!.text.toString()
        val statusEmoji: String =
            (requireView().findViewById<View>(R.id.emojiEditTextView) as AppCompatEditText?)!!.text.toString()
        val isDND: Boolean = (requireView().findViewById<View>(R.id.dnd) as SwitchCompat).isChecked

        // The two string fields are passed as empty and the last flag as false.
        val status =
            CustomStatusModel("", statusName, statusEmoji, isDND, selecClearAfter, "", false)
        RequestUtility.setCustomStatusList(parentActivity, status)
        Engage.myUser.customStatusModel = status


        // The current user's entry in the colleague cache is updated only if it is cached.
        val userInfo: EngageUser? = MAColleaguesCache.getColleague(Engage.felixId)
        if (userInfo != null) {
            userInfo.customStatusModel = status
        }
        // Edit mode reads this value back when prefilling the form.
        Engage.customStatusModel = status
    }

    /**
     * Any non-empty text without a picked emoji shows the default emoji; since isEmojiSet stays
     * false, this repeats on each such change until an emoji is picked.
     */
    override fun onEditTextChanged(text: String?) {
        if (text != null && text.isNotEmpty()) {
            if (!isEmojiSet) {
                setDefaultEmoji()
            }
        }
    }

    companion object {
        const val TAG = "SetCustomStatusFragment"
        var obj: SetCustomStatusFragment? = null


        /**
         * Each call creates a new fragment and overwrites obj with it.
         */
        fun getInstance(): SetCustomStatusFragment {
            obj = SetCustomStatusFragment()
            return obj!!
        }
    }
}
