/*
 * Enables the attachment preview screen's caption view while the toggle is checked and disables it
 * when unchecked, looking the view up by id on each change.
 */
package com.ms.engage.ui;

import android.widget.CompoundButton;

import com.ms.engage.R;

class AttachmentCaptionToggleListener implements CompoundButton.OnCheckedChangeListener
{
    final AttachmentPreviewActivity activity;
    AttachmentCaptionToggleListener(AttachmentPreviewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        (isChecked ? activity.findViewById(R.id.caption) : activity.findViewById(R.id.caption)).setEnabled(isChecked);
    }
}
