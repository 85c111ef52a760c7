/*
 * Shows a team's document list inside a ProjectDetailsView parent and tracks whether leaving it
 * counts as a performed action. isKeyPressed marks a back press; onResume clears it, and onPause,
 * when it is unset, takes isActivityPerformed from whether the parent is also pausing.
 */
package com.ms.engage.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.ms.engage.utils.Utility;

import java.lang.ref.WeakReference;

public class TeamFiles extends DocsListActivity{
	public boolean isKeyPressed = false;

	@Override
	protected void makeActivityPerfromed() {
		isKeyPressed = true;
		isActivityPerformed = true;
		if (getParent() != null) {
			((ProjectDetailsView) getParent()).isActivityPerformed = true;
		}
	}

	@Override
	public void onServiceStartCompleted() {
		super.onServiceStartCompleted();

	}

	@Override
	protected void onResume() {
		isKeyPressed = false;
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (!isKeyPressed && getParent() != null) {
			// If the parent is not pausing, this child paused on its own and that counts as
			// performed.
			isActivityPerformed = !((ProjectDetailsView) getParent()).isParentOnPauseCalled();
		}
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
			{
				makeActivityPerfromed();
				if(getParent()!= null) {
					// On back inside a parent, the project's cached data is cleaned before the
					// default key handling runs.
					Utility.cleanProjectData(getProject());
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		_instance= new WeakReference<>(this);
		// showHeader is optional; without the extra the inherited value is kept.
		Bundle b = getIntent().getExtras();
		if (b != null && b.containsKey("showHeader")) {
			showHeader = b.getBoolean("showHeader");
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
}
