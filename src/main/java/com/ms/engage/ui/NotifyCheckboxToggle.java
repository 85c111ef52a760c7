package com.ms.engage.ui;

import android.view.View;
import android.widget.CheckBox;

import com.ms.engage.R;

/**
 * A tap anywhere on the "notify about the new version" row flips its check box.
 */
class NotifyCheckboxToggle implements View.OnClickListener {
	final AttachmentPreviewActivity activity;

	NotifyCheckboxToggle(AttachmentPreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		CheckBox checkBox = activity.findViewById(R.id.notify_checkbox);
		checkBox.setChecked(!checkBox.isChecked());
	}
}
