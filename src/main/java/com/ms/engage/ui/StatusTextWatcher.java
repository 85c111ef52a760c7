package com.ms.engage.ui;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;

import com.ms.engage.R;

/**
 * Keeps the count under the status input current: the characters left when the input has a length
 * limit, otherwise the characters typed.
 */
class StatusTextWatcher implements TextWatcher {
	final AddCustomStatusScreen screen;

	StatusTextWatcher(AddCustomStatusScreen screen) {
		this.screen = screen;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (screen.countTextView == null)
			return;
		int max = -1;
		for (InputFilter filter : screen.statusInput.getFilters()) {
			if (filter instanceof InputFilter.LengthFilter)
				max = ((InputFilter.LengthFilter) filter).getMax();
		}
		if (max > 0)
			screen.countTextView.setText(String.format(screen.getString(R.string.str_char_left), String.valueOf(max - s.length())));
		else
			screen.countTextView.setText(String.valueOf(s.length()));
	}
}
