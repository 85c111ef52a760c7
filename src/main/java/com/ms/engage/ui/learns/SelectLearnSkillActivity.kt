/*
 * Lets the user pick skills as chips built from the country_code string array. Selection is kept
 * in the shared Cache.selectedSkillLearnList, so it outlives this screen. Each chip gets a
 * SelectLearnSkillClickListener and starts selected or unselected depending on whether the list
 * already holds its text. Leaving by back key or the home button finishes the activity, with
 * RESULT_OK only when isDirty is set.
 */
package com.ms.engage.ui.learns

import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import com.google.android.material.chip.Chip
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.widget.MAToolBar
import kotlinx.android.synthetic.main.select_learn_skill.*
import java.lang.ref.WeakReference

class SelectLearnSkillActivity : EngageBaseActivity() {
    var headerBar: MAToolBar? = null
    var isDirty = false
    /**
     * A weak reference to this activity, set first in onCreate before any other code reads it.
     */
    lateinit var instance: WeakReference<SelectLearnSkillActivity>

    override fun onCreate(savedInstanceState: Bundle?) {
        instance = WeakReference(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.select_learn_skill)
        val activity = instance.get()
        headerBar = MAToolBar(activity, toolBar)

        headerBar?.setActivityName(getString(R.string.str_skills), instance.get(), true)
        val skills = resources.getStringArray(R.array.country_code)
        for (eachString in skills) {
            val chip = LayoutInflater
                    .from(instance.get())
                    .inflate(R.layout.skill_chip, null, false) as Chip
            chip.text = eachString
            val clickListener = SelectLearnSkillClickListener(this, eachString, chip)
            chip.setOnClickListener(clickListener)
            chipGroupParent.addView(chip)
            if (Cache.selectedSkillLearnList.contains(eachString))
                applySelectedStyle(chip)
            else
                applyUnselectedStyle(chip)
        }
    }

    /**
     * Removes the skill if it is already present and adds it otherwise. The chip is restyled to
     * match, with the same colours as applyUnselectedStyle and applySelectedStyle. chip must be
     * non-null, or the !! throws.
     */
    fun toggleSkill(skill: String, chip: Chip?) {
        if(Cache.selectedSkillLearnList.contains(skill)) {
            Cache.selectedSkillLearnList.remove(skill)
            chip!!.setChipBackgroundColorResource(R.color.white)
            chip.setChipStrokeColorResource(R.color.black)
            chip.chipStrokeWidth = 1f
            chip.setTextColor(Color.BLACK)
        } else {
            Cache.selectedSkillLearnList.add(skill)
            chip!!.setChipBackgroundColorResource(R.color.theme_color)
            chip.chipStrokeWidth = 0f
            chip.setTextColor(Color.WHITE)
        }
    }

    private fun applySelectedStyle(chip: Chip?) {
        chip!!.setChipBackgroundColorResource(R.color.theme_color)
        chip.chipStrokeWidth = 0f
        chip.setTextColor(Color.WHITE)
    }

    private fun applyUnselectedStyle(chip: Chip?) {
        chip!!.setChipBackgroundColorResource(R.color.white)
        chip.setChipStrokeColorResource(R.color.black)
        chip.chipStrokeWidth = 1f
        chip.setTextColor(Color.BLACK)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // RESULT_OK is set only when isDirty is true, so the caller can tell whether to
            // reload; otherwise the default result is kept.
            if (isDirty) setResult(RESULT_OK)
            isActivityPerformed = true
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the home button finishes the activity; every other item returns true without going
        // to the superclass.
        if (item.itemId == android.R.id.home) {
            if (isDirty) setResult(RESULT_OK)
            isActivityPerformed = true
            finish()
            return super.onOptionsItemSelected(item)
        }
        return true
    }
}
