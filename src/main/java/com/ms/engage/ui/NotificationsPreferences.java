/*
 * Hosts NotificationPreferenceFragment and saves its settings when the user leaves. Back and the
 * toolbar's up arrow both call close, which sets RESULT_OK and asks the fragment to send its
 * update. The save answer is routed through cacheModified to the fragment.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ms.engage.R;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Settings screen that hosts NotificationPreferenceFragment. isVersionSupported tells the fragment
 * whether the server takes the newer notification settings (from server 13.1).
 */
public class NotificationsPreferences extends EngageBaseActivity {

	protected WeakReference<NotificationsPreferences> _instance;
	MAToolBar toolBar;
	boolean isVersionSupported;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_instance = new WeakReference<>(this);
		// When this check returns true, onCreate stops before any layout or fragment is set up.
		if (Utility.checkBaseActivityInstanceLife(_instance.get()))
			return;
		// Worked out before the fragment is added, so the value is in place before the fragment
		// exists.
		isVersionSupported = Utility.isServerVersion13_1(_instance.get());
		super.setContentView(R.layout.layout_with_simple_listview_only);
		final Toolbar toolbar = findViewById(R.id.header_bar);
		toolBar = new MAToolBar(_instance.get(), toolbar);
		toolBar.setActivityName(getString(R.string.str_notifications), _instance.get(), true);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.content, new NotificationPreferenceFragment(), NotificationPreferenceFragment.TAG)
				.commitAllowingStateLoss();
	}

	/** Back saves the settings; the fragment's answer handler closes the screen. */
	private void close() {
		// RESULT_OK is set before the request goes out, so the caller receives it whenever the
		// screen later finishes; close itself never calls finish.
		isActivityPerformed = true;
		setResult(Activity.RESULT_OK);
		((NotificationPreferenceFragment) getSupportFragmentManager().findFragmentByTag(NotificationPreferenceFragment.TAG)).updateNotificationSettingsRequest();
	}

	@Override
	public MResponse cacheModified(MTransaction transaction) {
		// the save's answer (418, or 132 on older servers) goes to the fragment that sent it
		if (transaction.requestType == 418 || transaction.requestType == 132) {
			// Such answers return the fragment's own response and skip the base handling; when no
			// matching fragment is found, they fall through to super.
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(NotificationPreferenceFragment.TAG);
			if (fragment instanceof NotificationPreferenceFragment)
				return ((NotificationPreferenceFragment) fragment).cacheModified(transaction);
		}
		return super.cacheModified(transaction);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			close();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
