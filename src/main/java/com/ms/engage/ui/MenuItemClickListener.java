package com.ms.engage.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ms.engage.utils.Utility;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import ms.imfusion.model.BaseGridModel;

/**
 * A tap on a side-menu row opens that module's screen (its actionClass) and closes the menu; rows
 * without a screen (headers, groups) only close it. Row 0, the user's profile row, opens the
 * profile menu (status, own profile, photo).
 */
class MenuItemClickListener implements AdapterView.OnItemClickListener {
	final BaseActivity activity;
	final MenuDrawer menuDrawer;

	MenuItemClickListener(BaseActivity activity, MenuDrawer menuDrawer) {
		this.activity = activity;
		this.menuDrawer = menuDrawer;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (menuDrawer != null)
			menuDrawer.closeMenu();
		if (position == 0 && activity instanceof EngageBaseActivity) {
			((EngageBaseActivity) activity).showProfileMenu();
			return;
		}
		if (!(item instanceof BaseGridModel) || ((BaseGridModel) item).actionClass == null)
			return;
		BaseGridModel model = (BaseGridModel) item;
		MenuDrawer.setSelectedIndex(position);
		Utility.setActiveScreenPosition(activity.getApplicationContext(), position);
		if (model.actionClass == activity.getClass())
			return;
		BaseActivity.selectedModel = model.actionClass;
		BaseActivity.selectedModelName = model.displayName;
		Intent intent = new Intent(activity, model.actionClass);
		if (model.intentData != null)
			intent.putExtras(model.intentData);
		intent.putExtra("from_side_navigation", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.isActivityPerformed = true;
		activity.startActivity(intent);
	}
}
