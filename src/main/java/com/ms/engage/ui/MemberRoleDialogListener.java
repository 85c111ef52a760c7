/*
 * Dialog choice handler that sets the member role label. Index 0 shows the member string and any
 * other index shows the admin string; the fragment is then marked dirty and the dialog dismissed.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

import com.ms.engage.R;

class MemberRoleDialogListener implements DialogInterface.OnClickListener {
    private final CreateTeamFragment fragment;
    MemberRoleDialogListener(CreateTeamFragment fragment){
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int item) {
        if(item==0)
            fragment.membershipView.setText(fragment.getString(R.string.str_member));
        else
            fragment.membershipView.setText(fragment.getString(R.string.str_admin));
        
        fragment.isDirty = true;
        dialog.dismiss();
    }
}
