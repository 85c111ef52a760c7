/*
 * Keeps the team-description character counter on the create-team screen current as the user
 * types, and marks the fragment as having unsaved changes.
 */
package com.ms.engage.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.ms.engage.R;

class CharCountTextWatcher implements TextWatcher
{
	final CreateTeamFragment fragment;

	CharCountTextWatcher(CreateTeamFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Remaining count is 2000 minus the current length, so 150 typed characters show 1850,
		// formatted through the str_char_left template.
		fragment.teamDescriptionCountView.setText(String.format(fragment.getString(R.string.str_char_left), String.valueOf(2000 - s.length())));
		fragment.isDirty = true;
	}

	@Override
	public void afterTextChanged(Editable s)
	{

	}
}
