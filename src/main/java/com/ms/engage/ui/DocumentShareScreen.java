/*
 * Gathers a share target, a role and a message, sends the share request and closes when it
 * succeeds. The share-type text, set through ShareTargetClickListener, decides which picker
 * openShareWithPicker starts. onActivityResult stores the picked ids in selectedColleagues or
 * selectedTeams and shows their names in the "share with" box. share builds the request parameters
 * from those lists and the permission label. cacheModified and handleUI bring the answer to
 * request type 120 back to the main thread.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Shares a file ("fromDoc") or a media gallery item ("fromMediaGallery"), extra "id", with
 * colleagues (with a role: owner, editor, viewer, viewer without download) or with a team, and a
 * message (request 120). Touching the "share with" field opens the colleague picker
 * (AddCoworkerScreen) or the team picker (SelectProjects).
 */
public class DocumentShareScreen extends EngageBaseActivity {

	private static final String TAG = "DocumentShareScreen";
	/**
	 * The two request codes tell onActivityResult which picker returned, and so which list to
	 * fill.
	 */
	private static final int PICK_COLLEAGUES = 101;
	private static final int PICK_TEAMS = 102;
	/**
	 * Indexed in step with the labels array in selectedRole and with the permission dialog rows;
	 * reordering one without the others maps a label to the wrong role.
	 */
	private static final String[] ROLES = {"owner", "editor", "viewer", "viewer_no_download"};

	/** The message sent with the share. */
	EditText shareEditText;
	/** Shows who or which team the item is shared with. */
	EditText shareWithEditText;
	/**
	 * Both lists outlive a single pick, and share gives a team precedence whenever selectedTeams
	 * is not empty.
	 */
	final ArrayList<String> selectedColleagues = new ArrayList<>();
	final ArrayList<String> selectedTeams = new ArrayList<>();

	private WeakReference<DocumentShareScreen> instance;
	private MAToolBar headerBar;
	private String itemId;
	/**
	 * Blocks a second picker launch until onActivityResult clears the flag.
	 */
	private boolean isPickerOpen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = new WeakReference<>(this);
		setContentView(R.layout.document_share_screen);
		itemId = getIntent().getStringExtra("id");
		headerBar = new MAToolBar(instance.get(), (Toolbar) findViewById(R.id.headerBar));
		headerBar.setActivityName(getString(R.string.str_share), instance.get(), true);
		headerBar.setTextButtonAction(R.string.str_share, getString(R.string.str_share), instance.get());

		shareEditText = findViewById(R.id.share_message);
		shareWithEditText = findViewById(R.id.share_with);
		shareWithEditText.setHint(R.string.select_colleagues_share);
		shareWithEditText.setOnTouchListener(new DocumentShareTouchListener(this));
		shareWithEditText.setOnFocusChangeListener(new DocumentShareFocusListener(this));
		shareEditText.setOnEditorActionListener(new DocumentShareEditorActionListener(this));

		final TextView shareType = findViewById(R.id.share_type);
		shareType.setText(R.string.str_colleagues);
		shareType.setOnClickListener(v -> new AlertDialog.Builder(instance.get())
				.setItems(new String[]{getString(R.string.str_colleagues), getString(R.string.team_txt)},
						new ShareTargetClickListener(instance.get(), shareType)).show());

		final TextView permission = findViewById(R.id.permission);
		// A new share starts with the viewer role.
		permission.setText(R.string.str_viewer);
		permission.setOnClickListener(v -> new AlertDialog.Builder(instance.get())
				.setItems(new String[]{getString(R.string.str_owner), getString(R.string.str_editor),
						getString(R.string.str_viewer), getString(R.string.str_viewer_no_download)},
						new DocumentSharePermissionClickListener(instance.get(), permission)).show());
	}

	/** Opens the picker for the current target: teams when a team share is chosen, else colleagues. */
	void openShareWithPicker() {
		if (isPickerOpen)
			return;
		isPickerOpen = true;
		isActivityPerformed = true;
		// Compares the shown share-type text with the team label; any other text, including the
		// colleagues label, opens the colleague picker.
		boolean teams = getString(R.string.team_txt).contentEquals(((TextView) findViewById(R.id.share_type)).getText());
		if (teams) {
			Intent intent = new Intent(getApplicationContext(), SelectProjects.class);
			intent.putExtra("action", 100);
			intent.putExtra("whichTeam", "TEAM");
			startActivityForResult(intent, PICK_TEAMS);
		} else {
			Intent intent = new Intent(getApplicationContext(), AddCoworkerScreen.class);
			intent.putExtra("isDirectMessage", true);
			intent.putExtra("canServerSearch", true);
			// The current colleague ids are passed to the picker under "colleague_id_list".
			intent.putStringArrayListExtra("colleague_id_list", selectedColleagues);
			startActivityForResult(intent, PICK_COLLEAGUES);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The flag and the focus are reset before the result checks, so a cancelled pick still
		// allows a new one.
		isPickerOpen = false;
		shareWithEditText.clearFocus();
		// A cancel or an empty result leaves the earlier selection as it was.
		if (resultCode != RESULT_OK || data == null)
			return;
		ArrayList<String> ids = data.getStringArrayListExtra("data");
		if (ids == null)
			return;
		ArrayList<String> names = new ArrayList<>();
		if (requestCode == PICK_COLLEAGUES) {
			// A colleague pick replaces the earlier one instead of adding to it.
			selectedColleagues.clear();
			selectedColleagues.addAll(ids);
			for (String id : ids) {
				Object user = Cache.selectionMap != null ? Cache.selectionMap.get(id) : null;
				// The name comes from Cache.selectionMap when it holds an EngageUser for the id;
				// otherwise the raw id is shown.
				names.add(user instanceof EngageUser ? ((EngageUser) user).name : id);
			}
		} else if (requestCode == PICK_TEAMS) {
			selectedTeams.clear();
			// A file is shared with one team at a time.
			if (!ids.isEmpty())
				selectedTeams.add(ids.get(0));
			// This loop sees at most one team id.
			for (String id : selectedTeams) {
				Project project = MATeamsCache.getProject(id);
				names.add(project != null ? project.name : id);
			}
		}
		// The names are joined with ", ", so picks named A and B show as "A, B".
		shareWithEditText.setText(TextUtils.join(", ", names));
	}

	private String selectedRole() {
		// Reverse lookup from the shown label to its ROLES entry; text that matches no label falls
		// back to "viewer".
		String text = ((TextView) findViewById(R.id.permission)).getText().toString();
		int[] labels = {R.string.str_owner, R.string.str_editor, R.string.str_viewer, R.string.str_viewer_no_download};
		for (int i = 0; i < labels.length; i++) {
			if (getString(labels[i]).equals(text))
				return ROLES[i];
		}
		return "viewer";
	}

	private void share() {
		String message = shareEditText.getText().toString().trim();
		String[] params;
		// The two parameter layouts differ: a team share sends type, id, message and role, while a
		// user share sends type, encoded ids, an empty string, role and message.
		if (!selectedTeams.isEmpty()) {
			params = new String[]{"Team", selectedTeams.get(0), message, selectedRole()};
		} else if (!selectedColleagues.isEmpty()) {
			params = new String[]{"User", Utility.encodeData(selectedColleagues), "", selectedRole(), message};
		} else {
			Utility.showHeaderToast(this, getString(R.string.select_colleagues_share), Toast.LENGTH_SHORT);
			return;
		}
		// The network check runs only after a target is known, so a missing target is reported
		// first.
		if (!Utility.isNetworkAvailable(this)) {
			Utility.showHeaderToast(this, getString(R.string.no_network_connection), Toast.LENGTH_SHORT);
			return;
		}
		// The loader stays until handleUI receives the answer to request type 120.
		headerBar.showProgressLoaderInUI();
		RequestUtility.sendShareDocumentRequest(instance.get(), itemId, this, params, false);
	}

	@Override
	public void onClick(View v) {
		// The share button is recognised by an Integer tag equal to R.string.str_share; every
		// other click goes to the base class.
		if (v.getTag() instanceof Integer && (Integer) v.getTag() == R.string.str_share) {
			share();
			return;
		}
		super.onClick(v);
	}

	@Override
	public MResponse cacheModified(MTransaction transaction) {
		MResponse response = super.cacheModified(transaction);
		// Only unhandled answers of type 120 are posted, with arg2 4 for an error and 3 otherwise.
		if (!response.isHandled && transaction.requestType == 120) {
			Log.d(TAG, "cacheModified() share answered, error " + response.isError);
			mHandler.sendMessage(mHandler.obtainMessage(1, 120, response.isError ? 4 : 3, response.errorString));
		}
		return response;
	}

	@Override
	public void handleUI(Message msg) {
		if (msg.what != 1 || msg.arg1 != 120) {
			super.handleUI(msg);
			return;
		}
		if (!UiUtility.isActivityAlive(instance.get()))
			return;
		headerBar.hideProgressLoaderInUI();
		// On error the screen stays open with the selection kept, so the user can send again; on
		// success RESULT_OK is set and the screen closes.
		if (msg.arg2 == 4) {
			if (msg.obj != null && !msg.obj.toString().trim().isEmpty())
				Utility.showHeaderToast(this, msg.obj.toString(), Toast.LENGTH_SHORT);
			return;
		}
		setResult(RESULT_OK);
		isActivityPerformed = true;
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isActivityPerformed = true;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
