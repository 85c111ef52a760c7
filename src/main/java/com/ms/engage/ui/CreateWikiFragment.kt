/*
 * Builds the first step of wiki creation inside ShareScreen. The step has a team picker (a chip
 * group fed by an autocomplete field), a title field, an icon chooser and a background-colour
 * chooser. Each choice is written straight into fields of the parent activity, which holds the
 * state shared across steps. The Next header button starts disabled. enableNextBtn turns it on
 * only when a title is present and at least one project is selected, and it runs after each title
 * edit and in onStart. Views are looked up through requireView, so these methods need the
 * fragment's view to exist.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.ChipGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.Cache.Project
import com.ms.engage.R
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.Utility
import com.ms.engage.utils.getDp
import com.ms.engage.utils.hide
import com.ms.engage.widget.BaseFragment
import com.ms.engage.widget.CustomClearEditText
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.colorpicker.ColorDialog
import com.ms.engage.widget.colorpicker.ColorShape
import com.ms.engage.widget.colorpicker.ColorUtils

class CreateWikiFragment : BaseFragment(), ColorDialog.OnColorSelectedListener {

    /**
     * Resolved lazily on first read, so reading it before the view is created throws.
     */
    val autoComplete: AutoCompleteTextView by lazy { requireView().findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView) }

    override fun getLayoutId() = R.layout.create_wiki_fragment

    @SuppressLint("InflateParams")
    override fun initUI() {
        // Next stays disabled until enableNextBtn finds both a title and a selected project.
        enableLastBtn(false)

        // When editing an existing wiki, the project picker is hidden and none of the chip or
        // autocomplete wiring below is set up.
        if (parentActivity.isEditingWiki) {
            hide(requireView().findViewById<Group>(R.id.projectSelection))
        } else {
            // A preset single project id goes through the passcode check. Otherwise the first
            // entry of projectIds becomes a fixed chip; this branch is the guard that lets
            // addProjectChip read index 0.
            if (parentActivity.projectId != null) {
                parentActivity.isPasscodeExpired(parentActivity.projectId)
            } else if (parentActivity.projectIds.isNotEmpty()) {
                addProjectChip()
            }

            requireView().findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView).let { autoCompleteTextView ->
                val chipGroup = requireView().findViewById<ChipGroup>(R.id.inputChipGroup)
                chipGroup.visibility = View.VISIBLE
                // Supplies suggestions. With threshold 1, they appear after the first typed
                // character.
                val autoCompleteTextViewAdapter = TeamPeopleSelector(requireContext(), R.layout.mention_item_layout, parentActivity, PeopleSelectorFilter.INSTANCE, false, getString(R.string.create_a_wiki))
                autoCompleteTextView.apply {
                    threshold = 1
                    dropDownVerticalOffset = getDp(8)
                    dropDownWidth = ViewGroup.LayoutParams.MATCH_PARENT
                    setAdapter(autoCompleteTextViewAdapter)
                }
                // A non-empty preset id is marked as selected in the adapter, then
                // updateOriginalList is called so the suggestion list reflects it.
                parentActivity.projectId?.let {
                    if(it.isNotEmpty()) {
                        (autoCompleteTextView.adapter as TeamPeopleSelector).selectedUsersIds.add(it)
                        autoCompleteTextViewAdapter.updateOriginalList()
                    }
                }

                // Item clicks, focus and backspace are handled by helper listeners that share the
                // same chipGroup.
                autoCompleteTextView.onItemClickListener = WikiMentionClickListener(this, autoCompleteTextView, chipGroup)
                autoCompleteTextView.onFocusChangeListener = FocusDropDownListener(autoCompleteTextView)

                autoCompleteTextView.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                    // Once the user types, the chip just before the last child is disabled. The
                    // code treats the final child as not a chip. For example, with 3 children the
                    // chip at index 1 is disabled; with only 1 child there is no chip, so the
                    // method returns.
                    override fun afterTextChanged(s: Editable) {
                        if (s.toString().isNotEmpty()){
                            val count = chipGroup.childCount
                            if (count == 1){
                                return
                            }
                            val chip = chipGroup.getChildAt(count - 2) as LinearLayout
                            if (chip.isEnabled){
                                parentActivity.setChipDisabled(chip)
                            }
                        }
                    }
                })

                autoCompleteTextView.setOnKeyListener(ChipBackspaceListener(this, chipGroup, autoCompleteTextView))
            }
        }

        // An empty icon class falls back to the default name. A name with a space is resolved onto
        // the icon view by the three-argument lookup. A name without a space has its text set
        // directly, and its font is chosen by prefix.
        if (parentActivity.iconClassNames.isEmpty()) {
            parentActivity.iconClassNames = "far fa-file-word"
        } else {
            if (parentActivity.iconClassNames.contains(" ")) {
                Utility.getStringResourceByName(requireContext(), parentActivity.iconClassNames, requireView().findViewById(R.id.icon))
            } else {
                requireView().findViewById<TextAwesome>(R.id.icon).text = Utility.getStringResourceByName(requireContext(), parentActivity.iconClassNames)
                if(parentActivity.iconClassNames.startsWith("fa ")) {
                    requireView().findViewById<TextAwesome>(R.id.icon).setFont("")
                } else if(parentActivity.iconClassNames.startsWith("fab")) {
                    requireView().findViewById<TextAwesome>(R.id.icon).setFont("fab")
                } else {
                    requireView().findViewById<TextAwesome>(R.id.icon).init()
                }
            }
        }

        // Every title edit re-checks Next and mirrors the text into draftText. hasTitle is set
        // true even when the field is cleared.
        requireView().findViewById<EditText>(R.id.wikiName).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                enableNextBtn()
                parentActivity.draftText = s.toString()
                parentActivity.hasTitle = true
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // -1 means no colour has been chosen yet, so the third entry (index 2) of the default
        // palette is used.
        val colorList = ColorUtils.extractColorArray(R.array.default_color_choice_values, requireContext())
        if (parentActivity.iconColor == -1) {
            parentActivity.iconColor = colorList[2]
        }
        (requireView().findViewById<CardView>(R.id.colorIcon)).setCardBackgroundColor(parentActivity.iconColor)

        requireView().findViewById<CardView>(R.id.colorIcon).setOnClickListener{
            // Shows 5 columns of square swatches with the current colour preselected. Because this
            // fragment is passed as the listener, the pick comes back to onColorSelected.
            ColorUtils.showDialog(requireContext(), this, "",5,ColorShape.SQUARE,colorList,parentActivity.iconColor, true,getString(R.string.str_select_bg_color))
        }

        requireView().findViewById<TextAwesome>(R.id.icon).setOnClickListener {
            showIconDialog(this)
        }
    }

    @Suppress("DEPRECATION")
    private fun showIconDialog(f : CreateWikiFragment) {
        val view = LayoutInflater.from(f.requireContext()).inflate(R.layout.icon_dialog,null)
        view.findViewById<RecyclerView>(R.id.iconList).layoutManager = GridLayoutManager(f.context,5)
        val titleView = view.findViewById<TextView>(R.id.title)

        titleView.setBackgroundColor(MAThemeUtil.getThemeColor(f.requireContext()))

        @Suppress("DEPRECATION")
        val dialog: androidx.appcompat.app.AlertDialog = MaterialAlertDialogBuilder(f.requireContext(),R.style.MAMaterialAlertDialogTheme)
            .setView(view)
            .show()
        // show() has already attached the dialog, so its window is present here.
        dialog.window!!.setBackgroundDrawableResource(R.color.transparentColor)

        val adapter = TextAwesomeIconsAdapter(
                f.requireContext(), f.parentActivity.iconClassNames,
                IconSelectListener(
                    f,
                    dialog
                ))
        view.findViewById<RecyclerView>(R.id.iconList).adapter = adapter
        // Keeps the currently selected icon in view when the dialog opens.
        view.findViewById<RecyclerView>(R.id.iconList).scrollToPosition(adapter.selectedIndex)
        view.findViewById<CustomClearEditText>(R.id.searchEdit).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (view.findViewById<RecyclerView>(R.id.iconList).adapter != null) {
                    ((view.findViewById<RecyclerView>(R.id.iconList).adapter) as TextAwesomeIconsAdapter).filter.filter(s)
                }
            }
        })
    }

    /**
     * Stores the picked colour for later steps and repaints the swatch; the tag is not used.
     */
    override fun onColorSelected(newColor: Int, tag: String?) {
        parentActivity.iconColor = newColor
        (requireView().findViewById<CardView>(R.id.colorIcon)).setCardBackgroundColor(newColor)
    }

    /**
     * Rebuilds the project selection from projectIds[0] alone and hides the autocomplete field so
     * the team cannot be changed. The project is taken from the team cache, falling back to the
     * search list. If neither holds it, selectedProjects stays empty and Next stays disabled.
     * Throws if projectIds is empty.
     */
    fun addProjectChip() {
        parentActivity.selectedProjects.clear()
        val autoCompleteTextView = requireView().findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView)
        hide(autoCompleteTextView)

        val projectId = parentActivity.projectIds[0]
        if (projectId.isNotEmpty()) {
            var project: Project? = MATeamsCache.getProject(projectId)
            if (project == null) {
                project = MATeamsCache.getProjectFromSearchList(projectId)
            }
            project?.let { nonNullTeam ->
                val mentionModel = run {
                    val name = nonNullTeam.name
                    val shouldShowDefaultAvatar = nonNullTeam.hasDefaultPhoto
                    val defPhoto = nonNullTeam.profileImageUrl
                    val mentionText = nonNullTeam.teamHumanMention
                    // The chip label and avatar come from the project's name, photo flag, image
                    // URL and human mention text.
                    MentionModel(name, shouldShowDefaultAvatar, false, defPhoto, nonNullTeam, false, mentionText)
                }
                // Adding the project here is what lets enableNextBtn pass its project check.
                parentActivity.selectedProjects.add(nonNullTeam)
                parentActivity.storeRecentModels()
                parentActivity.addChip(mentionModel, requireView().findViewById(R.id.inputChipGroup))
                parentActivity.hasChips = true
            }
            hide(requireView().findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView))
        }
    }

    fun enableLastBtn(isEnable: Boolean) {
        // The header button is found by its string tag. If it is not found, nothing changes.
        val view = parentActivity.headerBar.getActionBtnTextByTag(R.string.str_next)
        view?.let {
            // A disabled button is shown at half opacity.
            it.alpha = if (isEnable) 1f else 0.5f
            it.isEnabled = isEnable
        }

    }

    fun enableNextBtn() {
        val wikiName = requireView().findViewById<EditText>(R.id.wikiName)
        // Both conditions are needed. For example, a typed title with no resolved project keeps
        // Next disabled.
        if (wikiName.text.isNotEmpty() && parentActivity.selectedProjects.isNotEmpty()){
            enableLastBtn(true)
        } else {
            enableLastBtn(false)
        }
    }

    override fun onStart() {
        super.onStart()
        // A saved draft with an id re-checks Next as soon as the step becomes visible.
        if (parentActivity.isDraftWiki && parentActivity.draftPostId != null) {
            enableNextBtn()
        }
        // The title comes from the post being edited, or else from the stored draft text. setText
        // fires the title watcher, which re-runs enableNextBtn and rewrites draftText and
        // hasTitle.
        val name = if (parentActivity.currentPost != null) parentActivity.currentPost.name else parentActivity.draftText
        requireView().findViewById<EditText>(R.id.wikiName).setText(name)
    }

    /**
     * The adapter is read and cast on each access. It throws when no adapter was set, as on the
     * editing path, which skips that setup.
     */
    val adapter: TeamPeopleSelector
        get() {
            val autoCompleteTextView = requireView().findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView)
            return autoCompleteTextView.adapter as TeamPeopleSelector
        }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        var instance: CreateWikiFragment? =null
        const val TAG="CreateWikiFragment"

        /**
         * Each call creates a new fragment and replaces the shared instance.
         */
        fun getObject(): CreateWikiFragment {
            instance = CreateWikiFragment()
            return instance!!
        }
    }

    /**
     * Throws if the fragment is detached or hosted by an activity other than ShareScreen.
     */
    val parentActivity: ShareScreen get()= activity as ShareScreen
}
