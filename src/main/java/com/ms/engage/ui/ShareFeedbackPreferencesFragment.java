/*
 * Loads four preferences from R.xml.share_feedback_preferences and handles their clicks here. Send
 * feedback composes an email to a fixed address with the OS, device and app versions. Write review
 * opens a store URI built from a string resource plus the package name. Tell a friend composes an
 * HTML email with a store link and no recipient. Rate app records a shared-preference flag and
 * then opens the same store URI. Each branch raises the host activity's isActivityPerformed before
 * starting the outside activity, and getParentActivity caches the host on first use.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.WeakReference;

public class ShareFeedbackPreferencesFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {
	public static String TAG = "ShareFeedbackPreferencesFragment";
	private ShareFeedbackPreferences parentActivity;
	private static WeakReference<ShareFeedbackPreferencesFragment> fragmentRef;

	private Preference sendFeedbackPref;
	private Preference writeReviewPref;
	private Preference tellFriendPref;
	private Preference rateAppPref;

	@Override
	public boolean onPreferenceClick(Preference pref) {
		// A branch is chosen when Preference.compareTo returns 0, meaning the clicked preference
		// orders equal to a stored one.
		if (pref.compareTo(sendFeedbackPref) == 0) {
			// get current version
			PackageManager packageManager = getParentActivity().getPackageManager();
			// Stays empty if the package lookup throws, in which case the subject ends with a bare
			// space.
			String current_version = "";
			try {
				current_version = packageManager.getPackageInfo(getParentActivity().getPackageName(), 0).versionName;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// get current android version, device manufacturer and model
			StringBuilder messageBody = new StringBuilder();

			// The body has three lines: "<label> <release>", "<label> <manufacturer> : <model>"
			// and "<label> <app version>".
			messageBody.append(getString(R.string.str_android_version) + " ").append(Build.VERSION.RELEASE).append("\n");
			messageBody.append(getString(R.string.str_android_device) + " ").append(Build.MANUFACTURER).append(" ").append(": ").append(Build.MODEL).append("\n");
			messageBody.append(getString(R.string.str_app_version) + " ").append(current_version);

			// prepare email
			String subject = Utility.getApplicationName(getParentActivity()) + " " + current_version;
			// The message/rfc822 type limits the targets to apps that handle email.
			final Intent intent = CommonHelpers.buildTypedIntent(Intent.ACTION_SEND, "message/rfc822");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.feedback_link_label)});
			// Two leading newlines leave room for the user's own text above the device details.
			intent.putExtra(Intent.EXTRA_TEXT, "\n\n" + messageBody);
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			// When this check passes, the intent starts directly; otherwise the user picks an app
			// from a chooser titled with the subject plus " via".
			boolean doesGmailClientExist = UiUtility.isGmailClientExists(intent, packageManager);

			getParentActivity().isActivityPerformed = true;
			if (doesGmailClientExist) {
				startActivity(intent);
			} else {
				startActivity(Intent.createChooser(intent, subject + " via"));
			}
		} else if (pref.compareTo(writeReviewPref) == 0) {
			// The store URI is the get_suite_uri string with the package name appended.
			Intent openPlayStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(R.string.get_suite_uri)+getParentActivity().getPackageName()));
			getParentActivity().isActivityPerformed = true;
			startActivity(openPlayStoreIntent);
		} else if (pref.compareTo(tellFriendPref) == 0) {
			// get application name
			String title = Utility.getApplicationName(getParentActivity());

			PackageManager packageManager = getParentActivity().getPackageManager();
			// get message
			String msg = getString(R.string.str_tell_a_friend_body1) + " " + title + " " + getString(R.string.str_tell_a_friend_body2) + " " + CommonHelpers.newBuilderFromString("<a href=\"http://play.google.com/store/apps/details?id=").append(getParentActivity().getPackageName()).append("\">Get ").append(title).append("</a>");

			// get email subject
			String subject = getString(R.string.str_tell_a_friend_subject) + " " + title;

			// No EXTRA_EMAIL is set here, so the user fills in the recipient.
			Intent intent = CommonHelpers.buildTypedIntent(Intent.ACTION_SEND, "message/rfc822");
			// The HTML anchor is converted to styled text, so the link survives in the email body.
			intent.putExtra(Intent.EXTRA_TEXT, KUtility.INSTANCE.fromHtml(msg));
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);

			boolean doesGmailClientExist = UiUtility.isGmailClientExists(intent, packageManager);

			getParentActivity().isActivityPerformed = true;
			if (doesGmailClientExist) {
				startActivity(intent);
			} else {
				startActivity(Intent.createChooser(intent, subject + " via"));
			}
		} else if (pref.compareTo(rateAppPref) == 0) {
			SharedPreferences preferences = getParentActivity().getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// The flag is saved with apply() into PULSE_PREF before the store opens, so it is
			// written even if the user never rates.
			editor.putBoolean("isAppRaterDlgShown", true);
			editor.apply();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(R.string.get_suite_uri)+getParentActivity().getPackageName()));
			getParentActivity().isActivityPerformed = true;
			startActivity(intent);
		}
		// False tells the preference framework that the click was not consumed, so its default
		// handling still runs after these branches.
		return false;
	}

	@Override
	public Fragment getCallbackFragment() {
		// Returning this routes preference-screen callbacks to this fragment.
		return this;
	}

	/**
	 * Resolves the host lazily; this is null before the fragment is attached, and it throws
	 * ClassCastException in any host other than ShareFeedbackPreferences.
	 */
	public ShareFeedbackPreferences getParentActivity() {
		if (parentActivity == null) {
			parentActivity = (ShareFeedbackPreferences) getActivity();
		}
		return parentActivity;
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		parentActivity = getParentActivity();
		// Static weak handle; the listeners below receive this same fragment through it.
		fragmentRef = new WeakReference<>(this);
		addPreferencesFromResource(R.xml.share_feedback_preferences);

		// Prepare share feedback
		sendFeedbackPref = getPreferenceScreen().findPreference("send_feedback_preference");
		sendFeedbackPref.setOnPreferenceClickListener(fragmentRef.get());

		writeReviewPref = getPreferenceScreen().findPreference("write_review_preference");
		writeReviewPref.setOnPreferenceClickListener(fragmentRef.get());

		rateAppPref = getPreferenceScreen().findPreference("rate_app_preference");
		rateAppPref.setOnPreferenceClickListener(fragmentRef.get());

		tellFriendPref = getPreferenceScreen().findPreference("tell_friend_preference");
		tellFriendPref.setOnPreferenceClickListener(fragmentRef.get());
	}
}
