/*
 * Shows either a help image or, when started with a fromSSO extra, a titled list of SAML provider
 * names from a string array resource. The close button, the back key and the toolbar home item
 * each finish the activity, and push notifications are received but ignored.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class Help extends BaseActivity implements IPushNotifier, View.OnClickListener {
	/**
	 * Weak reference to this activity, read back with get() when the toolbar is built.
	 */
	private WeakReference<Help> activityRef;
	@Override
	public void gotPush(HashMap map) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityRef = new WeakReference<Help>(this);
		setContentView(R.layout.help_layout);

		final Toolbar toolBar = (Toolbar)findViewById(R.id.headerBar);
		final MAToolBar ab = new MAToolBar(activityRef.get(), toolBar);
		MAThemeUtil.INSTANCE.setViewBackgroundThemeColor(findViewById(R.id.container));

		// Only the presence of the fromSSO key matters; its value is never read.
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("fromSSO")) {
		
			findViewById(R.id.helpImage).setVisibility(View.GONE);

			ab.setActivityName(getString(R.string.saml_provider_str), activityRef.get(), true);

			MAThemeUtil.INSTANCE.setViewBackgroundThemeColor(findViewById(R.id.container));

			ListView samlList = (ListView)findViewById(R.id.samlList);

			ArrayAdapter<String> uiCapabilities = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, android.R.id.text1, getResources().getStringArray(R.array.saml_list));

			samlList.setAdapter(uiCapabilities);
			samlList.setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.helpImage).setVisibility(View.VISIBLE);
			// In help-image mode no title is set and the action bar is hidden.
			ab.getActionBar().hide();
		}

		findViewById(R.id.closeBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any of the listed ids closes the screen; clicks from other views are ignored.
		switch (v.getId()) {
		case R.id.activity_title_logo:
		case R.id.app_header_logo:
		case R.id.closeBtn:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		Log.d("Help", "onStop");
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default: break;
		}

		// After finish() the key still goes to the superclass, so other keys keep their default
		// handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default: break;
		}

		// Returns true for every item, so menu selections never reach the superclass.
		return true;
	}

}//end of class
