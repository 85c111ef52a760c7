/*
 * Switches the document share screen between colleagues and teams as targets. Each choice relabels
 * the target, clears the other kind of selection and the typed text, and updates the hint. The
 * permission controls and their dividers are shown for colleagues and hidden for teams.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.ms.engage.R;

/** Handles the share-type chooser: switches between sharing with colleagues and with teams. */
class ShareTargetClickListener implements DialogInterface.OnClickListener{
    final TextView shareTypeLabel;
	final DocumentShareScreen screen;

    ShareTargetClickListener(DocumentShareScreen screen, TextView label) {
        this.screen = screen;
        this.shareTypeLabel = label;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
            // Index 0 means colleagues and 1 means teams, so the dialog's items must be in that
            // order. Any other index only closes the dialog.
            switch (which) {
            case 0:
                shareTypeLabel.setText(screen.getString(R.string.str_colleagues));
                // Clearing the other list keeps only one kind of recipient selected at a time;
                // case 1 clears selectedColleagues the same way.
                screen.selectedTeams.clear();
                screen.shareWithEditText.setHint(R.string.select_colleagues_share);
                screen.shareWithEditText.setText("");
                screen.findViewById(R.id.permission)
                        .setVisibility(View.VISIBLE);
                screen.findViewById(R.id.permission_txt_view)
                        .setVisibility(View.VISIBLE);
                screen.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                screen.findViewById(R.id.divider1).setVisibility(View.VISIBLE);
                break;
            case 1:
                shareTypeLabel.setText(screen.getString(R.string.team_txt));
                screen.shareWithEditText.setHint(R.string.select_teams_share);
                screen.selectedColleagues.clear();
                screen.shareWithEditText.setText("");
                // Hidden for teams and shown again in case 0, so the two cases must keep these
                // four views in step.
                screen.findViewById(R.id.permission)
                        .setVisibility(View.GONE);
                screen.findViewById(R.id.permission_txt_view)
                        .setVisibility(View.GONE);
                screen.findViewById(R.id.divider).setVisibility(View.GONE);
                screen.findViewById(R.id.divider1).setVisibility(View.GONE);
                break;
            default:
                dialog.dismiss();
                return;

            }
            dialog.dismiss();
	}
}
