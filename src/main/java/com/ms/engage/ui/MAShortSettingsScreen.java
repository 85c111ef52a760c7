/*
 * Runs the short settings screen. It shows a titled toolbar, copies the user and domain names from
 * the launching intent into public fields, and places MAShortSettingsFragment in the content
 * container. The header logos, the toolbar home item and the back key all close the screen through
 * handleBackKey. Permission results for PermissionUtil's request code are passed on to the
 * fragment found under its tag.
 */
package com.ms.engage.ui;

import androidx.fragment.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.ms.engage.R;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;

public class MAShortSettingsScreen extends BaseActivity implements View.OnClickListener {

	private WeakReference<MAShortSettingsScreen> activityRef;
	/**
	 * Both names stay empty strings when the intent has no extras or lacks the "uName" or
	 * "domainName" key, because the lookups below default to "".
	 */
	public String userName = "";
	public String domainName = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_title_logo:
			case R.id.app_header_logo:
				handleBackKey();
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityRef = new WeakReference<>(this);
		setContentView(R.layout.layout_with_simple_listview_only);
		Toolbar toolbar = findViewById(R.id.header_bar);
		MAToolBar headerBar = new MAToolBar(activityRef.get(), toolbar);
		headerBar.setActivityName(getResources().getString(R.string.settings_str), activityRef.get(), true);
		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				userName = bundle.getString("uName", "");
				domainName = bundle.getString("domainName", "");
			}
		}
		if (getSupportFragmentManager() != null) {
			// Replace rather than add, so the content container ends up holding one settings
			// fragment under TAG; commitAllowingStateLoss commits even after the activity state
			// has been saved, where commit would throw.
			getSupportFragmentManager().beginTransaction().replace(R.id.content, new MAShortSettingsFragment(), MAShortSettingsFragment.TAG).commitAllowingStateLoss();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackKey();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void handleBackKey() {
		// The BaseActivity flag is set before finishing, as on every exit path of MAWebView.
		isActivityPerformed = true;
		finish();
		// Passing 0 as the enter animation means only the slide-out to the bottom plays while the
		// screen closes.
		overridePendingTransition(0, R.anim.slide_out_to_bottom);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				handleBackKey();
				break;
		}
		// Returns true for every item, so no menu selection reaches the superclass handler.
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == PermissionUtil.PERMISSION_REQUEST_CODE) {
			// The lookup and the cast below both go through the support manager, which holds the
			// fragment under TAG; a fragment must be found before results are forwarded.
			Fragment preferenceFragment = getSupportFragmentManager().findFragmentByTag(MAShortSettingsFragment.TAG);
			if (preferenceFragment != null) {
				MAShortSettingsFragment fragment = (MAShortSettingsFragment) getSupportFragmentManager().findFragmentByTag(MAShortSettingsFragment.TAG);
				fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

}
