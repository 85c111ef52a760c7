/*
 * Shows and removes ProgressDialogFragment instances by fragment tag. show adds a dialog under the
 * tag and dismiss removes whatever fragment holds it, so callers must use the same tag for both.
 * Both methods do nothing when the activity is null.
 */
package com.ms.engage.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ms.engage.widget.ProgressDialogFragment;

public class ProgressDialogHandler {

	public static void dismiss(FragmentActivity activity, String tag) {
		if (activity != null) {
			FragmentManager manger = activity.getSupportFragmentManager();
			if (manger != null) {
				Fragment frg = manger.findFragmentByTag(tag);
				// If no fragment is found under the tag, nothing happens.
				if (frg != null) manger.beginTransaction().remove(frg).commitAllowingStateLoss();
			}
		}
	}

	public static void show(FragmentActivity activity, String message, boolean canceledOnTouchOutside, boolean cancelable, String tag) {
		if (activity != null) {
			ProgressDialogFragment obj = ProgressDialogFragment.newInstance(message, canceledOnTouchOutside, cancelable);
			FragmentManager manger = activity.getSupportFragmentManager();
			if (manger != null) {
				FragmentTransaction transaction = manger.beginTransaction();
				// Added without a container. Each call adds another fragment, even if one already
				// uses the tag.
				transaction.add(obj, tag);
				transaction.commitAllowingStateLoss();
			}
		}
	}
}
