/*
 * Applies the option picked in a dialog to a task details screen: it shows the option's label,
 * stores its value as priorityId, colours the swatch and flags unsaved changes.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.ms.engage.R;

import java.util.Vector;

class OptionPickListener implements DialogInterface.OnClickListener {
	final AdvancedTaskDetails details;
	final TextView valueView;
	final Vector labels;
	final Vector values;
	final Vector colors;
	final ImageView colorView;

	/**
	 * labels, values and colors are all read at the clicked index, so they must be parallel.
	 * colors may be null.
	 */
	OptionPickListener(AdvancedTaskDetails taskDetails, TextView textView, Vector vector, Vector vector2, Vector vector3, ImageView imageView) {
		this.details = taskDetails;
		this.valueView = textView;
		this.labels = vector;
		this.values = vector2;
		this.colors = vector3;
		this.colorView = imageView;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		this.valueView.setText(this.labels.get(id).toString());
		details.priorityId = CommonHelpers.newBuilderFromString("").append(this.values.get(id)).toString();
		// A missing colour list or a blank entry falls back to the grey resource. Otherwise the
		// entry must be text that Color.parseColor accepts, such as #RRGGBB, or the call throws.
		if (this.colors == null) {
			this.colorView.setBackgroundResource(R.color.grey_about);
		}else {
			String colorVect = (String) this.colors.get(id);
			if (colorVect == null || colorVect.length() <= 0) {
				this.colorView.setBackgroundResource(R.color.grey_about);
			} else {
				this.colorView.setBackgroundColor(Color.parseColor(this.colors.get(id).toString()));
			}
		}
		// Marks the screen as edited before closing the dialog.
		this.details.hasChanges = true;
		dialog.dismiss();
	}
}
