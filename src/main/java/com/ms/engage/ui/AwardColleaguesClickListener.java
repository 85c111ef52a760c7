/*
 * Routes a click to one of two member pickers on AwardSelectionMemberScreen:
 * openProjectMember(true) when the isYMCAApp boolean resource is true, and openMemberSelection
 * otherwise.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.R;

final class AwardColleaguesClickListener implements View.OnClickListener 
{
	final AwardSelectionMemberScreen screen;

	AwardColleaguesClickListener(AwardSelectionMemberScreen screen)
	{
		this.screen = screen;
	}

	@Override
	public final void onClick(View view) {
		if(screen.getResources().getBoolean(R.bool.isYMCAApp)){
			screen.openProjectMember(true);
		}
		else{
			screen.openMemberSelection();
		}
	}
}
