/*
 * Collects guest e-mail addresses typed into one field, checks them, and sends one invite request
 * for the team given by the extras. The toolbar's text button starts the flow through onClick,
 * which shows the progress loader before the request goes out. The answer comes back through
 * cacheModified, which posts it to the handler. handleUI then hides the loader and either closes
 * the screen or shows the error.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Invites guests into a team by e-mail (extras "projectId", "teamType": 1 project, 2 group,
 * 3 department; request 456). The box "announce on the team wall" sends generate_feed Y.
 */
public class InviteGuestUserActivity extends EngageBaseActivity {

	private WeakReference<InviteGuestUserActivity> instance;
	private MAToolBar headerBar;
	private String projectId;
	private int teamType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = new WeakReference<>(this);
		setContentView(R.layout.invite_guest_user_activity);
		projectId = getIntent().getStringExtra("projectId");
		// teamType falls back to 1 (project) when the extra is missing.
		teamType = getIntent().getIntExtra("teamType", 1);
		headerBar = new MAToolBar(instance.get(), (Toolbar) findViewById(R.id.headerBar));
		headerBar.setActivityName(getString(R.string.uirest2_invite_guests), instance.get(), true);
		headerBar.setTextButtonAction(R.string.uirest2_invite, getString(R.string.uirest2_invite), instance.get());
	}

	private void sendInvites() {
		LinkedHashSet<String> emails = new LinkedHashSet<>();
		for (String part : ((EditText) findViewById(R.id.guest_emails)).getText().toString().split("[,;\\s]+")) {
			if (!part.trim().isEmpty())
				emails.add(part.trim());
		}
		if (emails.isEmpty()) {
			Utility.showHeaderToast(this, getString(R.string.uirest2_enter_emails), Toast.LENGTH_SHORT);
			return;
		}
		// The first address that fails the platform e-mail pattern is named in a toast, and
		// nothing is sent.
		for (String email : emails) {
			if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
				Utility.showHeaderToast(this, getString(R.string.uirest2_invalid_email) + " " + email, Toast.LENGTH_SHORT);
				return;
			}
		}
		String generateFeed = ((CheckBox) findViewById(R.id.guest_generate_feed)).isChecked() ? "Y" : "N";
		headerBar.showProgressLoaderInUI();
		RequestUtility.inviteGuestUsers(instance.get(), TextUtils.join(",", new ArrayList<>(emails)), projectId, teamType, generateFeed);
	}

	@Override
	public void onClick(View v) {
		// The invite button is recognised by a tag equal to R.string.uirest2_invite, the id given
		// to setTextButtonAction; every other click goes to the base class.
		if (v.getTag() instanceof Integer && (Integer) v.getTag() == R.string.uirest2_invite) {
			sendInvites();
			return;
		}
		super.onClick(v);
	}

	@Override
	public MResponse cacheModified(MTransaction transaction) {
		MResponse response = super.cacheModified(transaction);
		// Only responses that the base class left unhandled and that have request type 456 are
		// forwarded, with arg2 4 on error or 3 on success and obj the error text.
		if (!response.isHandled && transaction.requestType == 456) {
			mHandler.sendMessage(mHandler.obtainMessage(1, 456, response.isError ? 4 : 3, response.errorString));
		}
		return response;
	}

	@Override
	public void handleUI(Message msg) {
		if (msg.what != 1 || msg.arg1 != 456) {
			super.handleUI(msg);
			return;
		}
		if (!UiUtility.isActivityAlive(instance.get()))
			return;
		headerBar.hideProgressLoaderInUI();
		// On error the screen stays open with its input, so the addresses can be corrected; a
		// blank error text shows no toast.
		if (msg.arg2 == 4) {
			if (msg.obj != null && !msg.obj.toString().trim().isEmpty())
				Utility.showHeaderToast(this, msg.obj.toString(), Toast.LENGTH_SHORT);
			return;
		}
		Utility.showHeaderToast(this, getString(R.string.uirest2_invites_sent), Toast.LENGTH_SHORT);
		setResult(RESULT_OK);
		isActivityPerformed = true;
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes without setting a result, unlike a successful invite.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isActivityPerformed = true;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
