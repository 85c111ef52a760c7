/*
 * Collects invite addresses from a text field, merges in those chosen in SelectColleaguesScreen,
 * checks every address and sends them with the note in one request. The toolbar's invite button
 * starts sendInvites; the reply reaches cacheModified, which posts a message through mHandler, and
 * handleUI acts on it. On success the screen closes, and on error it stays open so the user can
 * edit and retry.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.invitecontacts.SelectColleaguesScreen;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Invites people to the network by e-mail (request 134, POST users.json) with a personal note.
 * Addresses are typed (separated by commas, spaces or lines) or picked from the address book,
 * Google or LinkedIn in SelectColleaguesScreen.
 */
public class MAAddInviteColleagueScreen extends EngageBaseActivity {

	/**
	 * The request code for the contact picker; onActivityResult ignores results that carry any
	 * other code.
	 */
	private static final int PICK_CONTACTS = 201;

	private WeakReference<MAAddInviteColleagueScreen> instance;
	private MAToolBar headerBar;
	private EditText emailsEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = new WeakReference<>(this);
		setContentView(R.layout.add_invite_colleague_screen);
		headerBar = new MAToolBar(instance.get(), (Toolbar) findViewById(R.id.headerBar));
		headerBar.setActivityName(getString(R.string.uirest2_invite_colleagues), instance.get(), true);
		headerBar.setTextButtonAction(R.string.uirest2_invite, getString(R.string.uirest2_invite), instance.get());
		emailsEdit = findViewById(R.id.invite_emails);
		findViewById(R.id.invite_from_contacts).setOnClickListener(v -> {
			isActivityPerformed = true;
			startActivityForResult(new Intent(getApplicationContext(), SelectColleaguesScreen.class), PICK_CONTACTS);
		});
	}

	/** The typed addresses, each once, in the order typed. */
	private ArrayList<String> emails() {
		LinkedHashSet<String> emails = new LinkedHashSet<>();
		for (String part : emailsEdit.getText().toString().split("[,;\\s]+")) {
			if (!part.trim().isEmpty())
				emails.add(part.trim());
		}
		return new ArrayList<>(emails);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_CONTACTS || resultCode != RESULT_OK || data == null)
			return;
		ArrayList<String> picked = data.getStringArrayListExtra("emails");
		if (picked == null || picked.isEmpty())
			return;
		// Typed addresses come first, then each picked address that is not already an exact match.
		// The field is rewritten as a comma-separated list, which emails() parses back the same
		// way.
		ArrayList<String> emails = emails();
		for (String email : picked) {
			if (!emails.contains(email))
				emails.add(email);
		}
		emailsEdit.setText(TextUtils.join(", ", emails));
	}

	private void sendInvites() {
		ArrayList<String> emails = emails();
		if (emails.isEmpty()) {
			Utility.showHeaderToast(this, getString(R.string.uirest2_enter_emails), Toast.LENGTH_SHORT);
			return;
		}
		for (String email : emails) {
			// Checking stops at the first address that fails. That address is named in the toast
			// and nothing is sent.
			if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
				Utility.showHeaderToast(this, getString(R.string.uirest2_invalid_email) + " " + email, Toast.LENGTH_SHORT);
				return;
			}
		}
		String note = ((EditText) findViewById(R.id.invite_note)).getText().toString().trim();
		// The loader stays visible until handleUI receives the reply for request 134.
		headerBar.showProgressLoaderInUI();
		// The request sends its first text as the personal note and its second as the address list.
		RequestUtility.sendInviteColleagueRequest(instance.get(), this, note, Utility.encodeData(emails), Cache.responseHandler);
	}

	@Override
	public void onClick(View v) {
		// The invite button is recognised by a tag equal to its string resource id. Any other
		// click goes to the base class.
		if (v.getTag() instanceof Integer && (Integer) v.getTag() == R.string.uirest2_invite) {
			sendInvites();
			return;
		}
		super.onClick(v);
	}

	@Override
	public ms.imfusion.comm.MResponse cacheModified(ms.imfusion.comm.MTransaction transaction) {
		ms.imfusion.comm.MResponse response = super.cacheModified(transaction);
		// Only responses that the base class left unhandled are posted. arg2 is 4 for an error and
		// 3 for success, and obj carries the error text.
		if (!response.isHandled && transaction.requestType == 134) {
			mHandler.sendMessage(mHandler.obtainMessage(1, 134, response.isError ? 4 : 3, response.errorString));
		}
		return response;
	}

	@Override
	public void handleUI(Message msg) {
		if (msg.what != 1 || msg.arg1 != 134) {
			super.handleUI(msg);
			return;
		}
		// The reply can arrive after the screen has gone away. In that case nothing is touched.
		if (!UiUtility.isActivityAlive(instance.get()))
			return;
		headerBar.hideProgressLoaderInUI();
		// On error the server's text is shown only if it is not blank. The screen stays open with
		// the addresses still in the field.
		if (msg.arg2 == 4) {
			if (msg.obj != null && !msg.obj.toString().trim().isEmpty())
				Utility.showHeaderToast(this, msg.obj.toString(), Toast.LENGTH_SHORT);
			return;
		}
		Utility.showHeaderToast(this, getString(R.string.uirest2_invites_sent), Toast.LENGTH_SHORT);
		isActivityPerformed = true;
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen without sending anything.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isActivityPerformed = true;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
