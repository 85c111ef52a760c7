/*
 * Hosts the settings screen inside the menu drawer layout. It puts either
 * FormerEmployeeSettingsFragment or PreferencesFragment into R.id.content, depending on
 * ConfigurationCache.isFormerEmployee. Cache-change callbacks for four request types, and
 * permission results, are passed to whatever fragment is registered under PreferencesFragment.TAG.
 * On back it resets Cache.getNotifRequestSent, restores the stored landing-page selection in the
 * drawer and finishes.
 */
package com.ms.engage.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.R;
import com.ms.engage.ui.vault.FormerEmployeeSettingsFragment;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.lang.ref.WeakReference;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class Preferences extends EngageBaseActivity implements View.OnClickListener {

	MAToolBar toolBar;
	/**
	 * Weak handle to this activity, used wherever the activity is passed on as a context or
	 * listener.
	 */
	private WeakReference<Preferences> activityRef;
	
	@Override
	public MResponse cacheModified(MTransaction transaction) {
		int requestType = transaction.requestType;

		// Only these four request types are offered to the settings fragment. Any other type, or
		// these types when no PreferencesFragment is registered under its tag, falls through to
		// the base class.
		if (requestType == 132 ||
				requestType == 417 ||
				requestType == 425 ||
				requestType == 133 ) {
			if(getFragmentManager() != null){
				Fragment frg = getSupportFragmentManager().findFragmentByTag(PreferencesFragment.TAG);
				if (null != frg && frg instanceof PreferencesFragment) {
					PreferencesFragment fragment = (PreferencesFragment)frg;
					// For these types the fragment's response is returned as is, and the base
					// class is not called.
					return fragment.cacheModified(transaction);
				}
			}
		}
		return super.cacheModified(transaction);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		activityRef =  new WeakReference<>(this);
		// If the base-activity check reports this instance as not usable, setup stops before any
		// layout is set.
		if(Utility.checkBaseActivityInstanceLife(activityRef.get())) return;
		// Must come before the findViewById call below, because the header bar and R.id.content
		// belong to this layout.
		super.setMenuDrawer(R.layout.layout_with_simple_listview_only);

		Toolbar toolBarView = findViewById(R.id.header_bar);
		toolBar = new MAToolBar(activityRef.get(), toolBarView);

		toolBar.setActivityName(getResources().getString(R.string.settings_str), activityRef.get(),false,false, true);

		if(getSupportFragmentManager() == null) return;
		if (ConfigurationCache.isFormerEmployee) {
			// This fragment is added under a tag other than PreferencesFragment.TAG, so the
			// forwarding in cacheModified and onRequestPermissionsResult finds nothing while it is
			// shown.
			getSupportFragmentManager().beginTransaction().replace(R.id.content, new FormerEmployeeSettingsFragment(), "FormerEmployeeSettingsFragment").commitAllowingStateLoss();
		}else {
			getSupportFragmentManager().beginTransaction().replace(R.id.content, new PreferencesFragment(), PreferencesFragment.TAG).commitAllowingStateLoss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag is reset here as well as on back, so it is cleared however the activity ends.
		Cache.getNotifRequestSent=false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int state=mMenuDrawer.getDrawerState();
			// Finish only when the drawer is neither open nor opening
			if(state!=MenuDrawer.STATE_OPEN && state!=MenuDrawer.STATE_OPENING){
				Cache.getNotifRequestSent = false;
				// Falls back to Constants.DEFAULT_MODEL_POSITION when nothing is stored under
				// landing_page_index. The drawer selection and the active screen are both set to
				// this index before finishing.
				int selectedInx = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getInt("landing_page_index",Constants.DEFAULT_MODEL_POSITION);
				MenuDrawer.setSelectedIndex(selectedInx);
				Utility.setActiveScreenPosition(activityRef.get(), selectedInx);
				isActivityPerformed=true;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					if(activityRef != null && activityRef.get() != null)
						Utility.checkForNotificationSettings(activityRef.get(), activityRef.get(), getIHttpTransactionListener());
				}
				finish();
				return true;
			}else{
				// Back with the drawer open or opening only closes the drawer and consumes the
				// key, so the activity keeps running.
				mMenuDrawer.closeMenu();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	public void onRequestPermissionsResult(int requestCode,
	                                       final String[] permissions, final int[] grantResults) {
		PreferencesFragment fragment = (PreferencesFragment) getSupportFragmentManager().findFragmentByTag(PreferencesFragment.TAG);
		// Results reach the fragment only while it is visible; the superclass is called in every
		// case.
		if (fragment != null && fragment.isVisible())
			fragment.onRequestPermissionsResult( requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
