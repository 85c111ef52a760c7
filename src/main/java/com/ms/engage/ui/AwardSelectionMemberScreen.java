/*
 * Collects award recipients as two index-aligned lists of ids and display names, filled either
 * from a team's member checklist or from AddCoworkerScreen. The team row shows only when a
 * "projectId" extra is given; the colleagues row goes through AwardColleaguesClickListener, which
 * calls openProjectMember(true) or openMemberSelection depending on a resource flag. Every pick
 * replaces the whole selection and redraws the comma-joined names. Done returns the ids in "data"
 * with RESULT_OK, while back returns RESULT_CANCELED.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.model.MMember;

/**
 * Chooses who receives an award: members of the team given by "projectId" (a checklist of the
 * team's members) or any colleagues (AddCoworkerScreen, opened for awards). Done returns the chosen
 * ids in the "data" extra with RESULT_OK.
 */
public class AwardSelectionMemberScreen extends EngageBaseActivity {

	/**
	 * Request code shared by both AddCoworkerScreen launches; onActivityResult ignores any other.
	 */
	private static final int PICK_COLLEAGUES = 301;

	private WeakReference<AwardSelectionMemberScreen> instance;
	/**
	 * selectedIds and selectedNames grow and clear together, so index i of one names index i of
	 * the other; the current ids are also passed to the picker as "colleague_id_list".
	 */
	private final ArrayList<String> selectedIds = new ArrayList<>();
	private final ArrayList<String> selectedNames = new ArrayList<>();
	private String projectId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = new WeakReference<>(this);
		setContentView(R.layout.award_selection_member_screen);
		projectId = getIntent().getStringExtra("projectId");
		MAToolBar headerBar = new MAToolBar(instance.get(), (Toolbar) findViewById(R.id.headerBar));
		headerBar.setActivityName(getString(R.string.uirest2_award_recipients), instance.get(), true);
		headerBar.setTextButtonAction(R.string.done, getString(R.string.done), instance.get());

		View teamMembers = findViewById(R.id.award_team_members);
		teamMembers.setVisibility(projectId != null ? View.VISIBLE : View.GONE);
		teamMembers.setOnClickListener(new AwardSelectionClickListener(this));
		findViewById(R.id.award_colleagues).setOnClickListener(new AwardColleaguesClickListener(this));
	}

	/** The organisation's own member directory; this build picks from all colleagues with a server search. */
	void openYMCAMemberPicker() {
		// Like openMemberSelection, but with "canServerSearch" set.
		Intent intent = new Intent(getApplicationContext(), AddCoworkerScreen.class);
		intent.putExtra("isDirectMessage", true);
		intent.putExtra("canServerSearch", true);
		intent.putExtra("fromAward", true);
		intent.putStringArrayListExtra("colleague_id_list", selectedIds);
		isActivityPerformed = true;
		startActivityForResult(intent, PICK_COLLEAGUES);
	}

	/** Members of the team, ticked in a list (several when multiple is set, else one). */
	void openProjectMember(boolean multiple) {
		Project project = projectId != null ? MATeamsCache.getProject(projectId) : null;
		// With no team id, an uncached team or a team without members, this falls back to the
		// colleagues picker.
		if (project == null || project.members.isEmpty()) {
			openMemberSelection();
			return;
		}
		final ArrayList<String> ids = new ArrayList<>();
		final ArrayList<String> names = new ArrayList<>();
		for (MMember member : project.members) {
			ids.add(member.id);
			names.add(member.getName());
		}
		// Ticks start from the current selection, so reopening shows earlier choices.
		final boolean[] checked = new boolean[ids.size()];
		for (int i = 0; i < ids.size(); i++)
			checked[i] = selectedIds.contains(ids.get(i));
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(project.name);
		if (multiple) {
			// Ticking changes only the local array; the selection is replaced only on OK, and
			// cancel keeps it unchanged.
			builder.setMultiChoiceItems(names.toArray(new String[0]), checked, (dialog, which, isChecked) -> checked[which] = isChecked)
					.setPositiveButton(R.string.ok, (dialog, which) -> {
						selectedIds.clear();
						selectedNames.clear();
						for (int i = 0; i < ids.size(); i++) {
							if (checked[i]) {
								selectedIds.add(ids.get(i));
								selectedNames.add(names.get(i));
							}
						}
						showSelection();
					})
					.setNegativeButton(R.string.cancel, null);
		} else {
			// A single tap replaces the whole selection with that one member.
			builder.setItems(names.toArray(new String[0]), (dialog, which) -> {
				selectedIds.clear();
				selectedNames.clear();
				selectedIds.add(ids.get(which));
				selectedNames.add(names.get(which));
				showSelection();
			});
		}
		builder.show();
	}

	/** Any colleagues, several at a time. */
	void openMemberSelection() {
		Intent intent = new Intent(getApplicationContext(), AddCoworkerScreen.class);
		intent.putExtra("isDirectMessage", true);
		intent.putExtra("fromAward", true);
		intent.putStringArrayListExtra("colleague_id_list", selectedIds);
		isActivityPerformed = true;
		startActivityForResult(intent, PICK_COLLEAGUES);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result keeps the previous selection.
		if (requestCode != PICK_COLLEAGUES || resultCode != RESULT_OK || data == null)
			return;
		ArrayList<String> ids = data.getStringArrayListExtra("data");
		if (ids == null)
			return;
		selectedIds.clear();
		selectedNames.clear();
		for (String id : ids) {
			selectedIds.add(id);
			// Names come from Cache.selectionMap first, then the colleagues cache, and fall back
			// to the id itself, so every id still has a name entry.
			Object user = Cache.selectionMap != null ? Cache.selectionMap.get(id) : null;
			if (!(user instanceof EngageUser))
				user = MAColleaguesCache.getColleague(id);
			selectedNames.add(user instanceof EngageUser ? ((EngageUser) user).name : id);
		}
		showSelection();
	}

	private void showSelection() {
		((TextView) findViewById(R.id.award_selected_members)).setText(TextUtils.join(", ", selectedNames));
	}

	@Override
	public void onClick(View v) {
		// Done is recognised by its Integer tag equal to the string id given to
		// setTextButtonAction.
		if (v.getTag() instanceof Integer && (Integer) v.getTag() == R.string.done) {
			Intent result = new Intent();
			result.putStringArrayListExtra("data", selectedIds);
			setResult(RESULT_OK, result);
			isActivityPerformed = true;
			finish();
			return;
		}
		super.onClick(v);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back discards the choices and reports a cancel instead of the current selection.
			setResult(RESULT_CANCELED);
			isActivityPerformed = true;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
