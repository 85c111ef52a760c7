/*
 * Dialog choice handler that sets the team permission label: index 0 is public, 1 is private, and
 * any other index is secret. It then marks the fragment dirty and dismisses the dialog.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

import com.ms.engage.R;

class TeamTypeDialogListener implements DialogInterface.OnClickListener {
    private final CreateTeamFragment fragment;
    
    TeamTypeDialogListener(CreateTeamFragment fragment){
        this.fragment = fragment;
    }
    
    public void onClick(DialogInterface dialog, int item) {
        if(item==0)
            fragment.permissionView.setText(fragment.getString(R.string.public_txt));
        else if(item==1)
            fragment.permissionView.setText(fragment.getString(R.string.str_team_private));
        else
            fragment.permissionView.setText(fragment.getString(R.string.str_secret));
        
        fragment.isDirty = true;
        dialog.dismiss();
    }
}
