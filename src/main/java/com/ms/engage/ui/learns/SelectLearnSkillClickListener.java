/*
 * Handles taps on a skill chip. The activity toggles the stored skill using this chip, then is
 * marked dirty to record an unsaved change. Each chip gets its own listener holding its skill
 * string.
 */
package com.ms.engage.ui.learns;

import android.view.View;

import com.google.android.material.chip.Chip;

final class SelectLearnSkillClickListener implements View.OnClickListener {
    final SelectLearnSkillActivity activity;
    final String skill;
    final Chip chip;

    SelectLearnSkillClickListener(SelectLearnSkillActivity selectLearnSkillActivity, String str, Chip chip) {
        this.activity = selectLearnSkillActivity;
        this.skill = str;
        this.chip = chip;
    }

    @Override
    public final void onClick(View view) {
        this.activity.toggleSkill(this.skill, this.chip);
        this.activity.setDirty(true);
    }
}
