package com.ms.engage.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.ms.engage.R;

/**
 * Shows how many characters remain out of 50 in the team name, and marks the form as changed.
 */
class CaptionCounterWatcher implements TextWatcher {
	final CreateTeamFragment fragment;

	CaptionCounterWatcher(CreateTeamFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		fragment.teamNameCountView.setText(String.format(fragment.getString(R.string.str_char_left), String.valueOf(50 - s.length())));
		fragment.isDirty = true;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
