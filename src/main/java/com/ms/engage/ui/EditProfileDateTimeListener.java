/*
 * Writes a date picked in the slide picker into a profile field's TextInputLayout. The formatted
 * text goes into the EditText, the Date into the layout's plain tag, and epoch milliseconds into
 * the tag keyed by R.string.fa_key. Clearing empties all three, and cancelling changes nothing.
 */
package com.ms.engage.ui;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;
import com.ms.engage.datetimepicker.SlideDateTimeListener;
import com.ms.engage.utils.TimeUtility;

import java.util.Date;

class EditProfileDateTimeListener extends SlideDateTimeListener {
	private final boolean withoutYear;
	private final KeyValue keyValue;
	private final TextInputLayout layout;

	EditProfileDateTimeListener(EditProfileFragment editProfileFragment, boolean withoutYear, KeyValue keyValue,
			TextInputLayout layout) {
		this.withoutYear = withoutYear;
		this.keyValue = keyValue;
		this.layout = layout;
	}

	@Override
	public void onDateTimeSet(Date date) {
		String str;
		// The year-less format wins if either the constructor flag asks for it or the key value
		// has isShowYear false; only the full-format text has the ", 1910" part removed.
		if (withoutYear || !keyValue.isShowYear){
			str = TimeUtility.getFormatForEventDateWithoutYear(date.getTime());
		}else {
			str = TimeUtility.getFormatForEventDate(date.getTime());
			if (str.contains(", 1910")) str = str.replace(", 1910", "");
		}
		layout.getEditText().setText(str);
		layout.setTag(date);
		layout.setTag(R.string.fa_key, date.getTime());
	}

	@Override
	public void onDateTimeCancel() {
	}

	@Override
	public void onDateTimeClear() {
		layout.getEditText().setText("");
		layout.setTag(null);
		layout.setTag(R.string.fa_key, "");
	}
}
