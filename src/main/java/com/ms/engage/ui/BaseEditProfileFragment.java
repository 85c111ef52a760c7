package com.ms.engage.ui;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.fragment.app.Fragment;

/**
 * Common part of the profile edit pages (profile, address, education, experience) hosted by
 * EditProfileScreen: whether the page holds unsaved edits, and how to drop them.
 */
public abstract class BaseEditProfileFragment extends Fragment {

    /** Set by the page on any edit; EditProfileScreen asks before leaving a dirty page. */
    public boolean isDirty;

    /** Attached by the pages to their text fields: any typed change makes the page dirty. */
    public final TextWatcher currentUser = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            isDirty = true;
        }
    };

    /** Puts the page's fields back to the values they had when it was opened. */
    public abstract void restoreData();
}
