/*
 * Runnable that passes MAToast the fragment's activity and the opening-file string, using the
 * short duration, whenever it runs.
 */
package com.ms.engage.ui.learns.fragments;

import android.widget.Toast;

import com.ms.engage.R;
import com.ms.engage.widget.MAToast;

final class OpenFileToastRunnable implements Runnable {
    final CourseInfoFragment fragment;

    OpenFileToastRunnable(CourseInfoFragment courseInfoFragment) {
        this.fragment = courseInfoFragment;
    }

    @Override
    public final void run() {
        MAToast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.str_opening_file), Toast.LENGTH_SHORT);
    }
}
