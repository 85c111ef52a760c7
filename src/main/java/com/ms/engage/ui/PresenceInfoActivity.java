/*
 * Shows a fixed legend of presence states in a list, each row with an icon, a label and a
 * description. When EngageApp.getAppType() returns 6 the toolbar is styled through
 * Utility.setOCHeaderBar; otherwise it gets a centred title with a back control. Header logo
 * clicks, the back key and the home menu item all leave the screen through handleBackKey.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;

public class PresenceInfoActivity extends EngageBaseActivity {
	private MAToolBar toolBar;
	private ListView infoList;
	/**
	 * Weak handle to this activity, passed wherever a context is needed.
	 */
	public WeakReference<PresenceInfoActivity> _instance;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		_instance = new WeakReference<>(this);
		setContentView(R.layout.presence_info_list_layout);

		Toolbar toolBarView = (Toolbar) findViewById(R.id.headerBar);
		toolBar = new MAToolBar(_instance.get(), toolBarView);

		infoList = (ListView) findViewById(R.id.presence_info_list);

		toolBarView = (Toolbar) findViewById(R.id.headerBar);
		toolBar = new MAToolBar(_instance.get(), toolBarView);
		toolBar.removeAllActionViews();

		if (EngageApp.getAppType() == 6) {

			Utility.setOCHeaderBar(toolBar, getString(R.string.str_presence_info),_instance.get());
		}else{

			toolBar.removeAllActionViews();
			toolBar.setActivityName(getString(R.string.str_presence_info), _instance.get(), true);
			toolBar.setTitleTextColor(R.color.header_bar_title_txt_color);
		}

		toolBar.setTitleToCentre();
	}

	/**
	 * Sets isActivityPerformed before finishing, then applies the closing transition to the
	 * current instance.
	 */
	private void handleBackKey() {
		isActivityPerformed = true;
		finish();
		UiUtility.endActivityTransition(_instance.get());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.app_header_logo:
			case R.id.activity_title_logo:
				handleBackKey();
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, so the base class never receives it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackKey();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// After finishing, the home item still goes to the base class, and its result is returned.
		if (itemId == android.R.id.home) {
			handleBackKey();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The three arrays are index-aligned: entry i of each forms row i, so they must stay the
		// same length and order. For example, index 2 pairs idle_icon with idle_str and
		// idle_info_str.
		int[] imgarr = {R.drawable.online_icon, R.drawable.onmobile_bullet, R.drawable.idle_icon, R.drawable.offline_bullet};
		int[] textarr = {R.string.presence_online, R.string.onmobile_str, R.string.idle_str, R.string.presence_offline};
		int[] infoarr = {R.string.online_info_str, R.string.onmobile_info_str, R.string.idle_info_str, R.string.offline_info_str};
		// Built in onResume, so a new adapter is set every time the screen returns to the
		// foreground.
		PresenceInfoAdapter adapter = new PresenceInfoAdapter(_instance.get(), R.layout.presence_info_list_item, imgarr, textarr, infoarr);
		infoList.setAdapter(adapter);


	}
}
