/*
 * Hosts the share-and-feedback preference screen. onCreate sets up the toolbar titled for
 * share/feedback and places ShareFeedbackPreferencesFragment into R.id.content. The back key, the
 * toolbar home item and the title logo each raise isActivityPerformed and close the screen.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.ms.engage.R;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;

public class ShareFeedbackPreferences extends EngageBaseActivity {
	private WeakReference<ShareFeedbackPreferences> activityRef;
	MAToolBar toolBar;

	@Override
	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
		// The back key is consumed here, returning true, so the superclass never sees it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isActivityPerformed = true;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			isActivityPerformed = true;
			finish();
		}
		// Every menu item is reported as handled, even when it is not home.
		return true;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// The flag is raised for any click, but only the title logo closes the screen.
		isActivityPerformed = true;
		if (id == R.id.activity_title_logo) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityRef = new WeakReference<>(this);

		setContentView(R.layout.layout_with_simple_listview_only);
		Toolbar header_bar = this.findViewById(R.id.header_bar);

		toolBar = new MAToolBar(activityRef.get(), header_bar);
		toolBar.removeAllActionViews();
		toolBar.setActivityName(getResources().getString(R.string.preference_share_feedback), activityRef.get(), true);
		if (getSupportFragmentManager() != null) {
			// replace() leaves exactly one fragment in R.id.content, even when onCreate runs again
			// after the activity is recreated.
			getSupportFragmentManager().beginTransaction().replace(R.id.content, new ShareFeedbackPreferencesFragment(), ShareFeedbackPreferencesFragment.TAG).commit();
		}
	}
}
