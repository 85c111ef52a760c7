/*
 * Flips the wrapped check box on every click of the attached view, so a row or label can toggle
 * it.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.CheckBox;

final class CheckBoxToggleClickListener implements View.OnClickListener
{
    final CheckBox checkBox;

    CheckBoxToggleClickListener(CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(View v)
    {
        this.checkBox.setChecked(!this.checkBox.isChecked());
    }
}
