/*
 * Shows either the terms of service or the privacy policy as HTML in a WebView, inside a dialog
 * that can't be cancelled, with an optional agree checkbox. The fromPrivacyPolicy argument picks
 * which preference keys, with ConfigurationCache values as defaults, supply the title, content,
 * agree text and whether acceptance is needed. Continue records acceptance in preferences and
 * sends the matching accept request when the box is ticked or no acceptance is needed; otherwise
 * it shows an alert. When a terms dialog closes, onDismiss opens a privacy-policy instance if the
 * policy has a title and is not yet accepted, so the two dialogs run in turn.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

public class TermAndServiceDialog extends DialogFragment {

	TextView agreeText;
	WebView messageView;
	Button continueButton;
	TextView titleView;
	SharedPreferences preferences;
	/**
	 * Stays false unless the argument is present, so a dialog created without arguments shows the
	 * terms.
	 */
	boolean fromPrivacyPolicy;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, R.style.AppCompatAlertDialogStyle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View rootView = inflater.inflate(R.layout.term_and_service_dialog_layout, container, false);

		Bundle arguments = getArguments();
		if (arguments != null && arguments.containsKey("fromPrivacyPolicy")) {
			fromPrivacyPolicy = arguments.getBoolean("fromPrivacyPolicy", false);
		}

		agreeText = (TextView)rootView.findViewById(R.id.i_agree);
		messageView = (WebView)rootView.findViewById(R.id.message);
		continueButton = (Button)rootView.findViewById(R.id.continue1);
		titleView = (TextView)rootView.findViewById(R.id.title);
		this.preferences=PulsePreferencesUtility.INSTANCE.get(getContext());
		// setData uses the views and preferences assigned just above, and it returns early if
		// preferences is null.
		setData();

        boolean isAcceptRequired=false;

		if (fromPrivacyPolicy) {
			isAcceptRequired = preferences.getBoolean("privacy_policy_acceptance_needed", ConfigurationCache.privacyPolicyAccepted);

		} else {

			isAcceptRequired = preferences.getBoolean("terms_of_service_acceptance_needed", ConfigurationCache.tosAcceptanceNeeded);
		}
		// When acceptance isn't needed, the checkbox and text are hidden and Continue accepts at
		// once.
		if(!isAcceptRequired){
            ((CheckBox)rootView.findViewById(R.id.check)).setVisibility(View.GONE);
            agreeText.setVisibility(View.GONE);
		}
		continueButton.setOnClickListener(view -> {
			if (fromPrivacyPolicy) {
				// The flag is read again at click time instead of reusing the value from view
				// creation.
				boolean isPrivacypolicyAcceptanceRequired = preferences.getBoolean("privacy_policy_acceptance_needed", ConfigurationCache.privacyPolicyAccepted);
				if (!isPrivacypolicyAcceptanceRequired || ((CheckBox)rootView.findViewById(R.id.check)).isChecked()) {
					ConfigurationCache.isPrivacyPolicyAccepted=true;
					getDialog().dismiss();
					RequestUtility.sendPrivacyPolicyAccept((BaseActivity) getActivity());
					// The privacy path sets both the cache flag and the preference. onDismiss
					// reads the preference and falls back to the cache flag.
					preferences.edit().putBoolean("is_privacy_policy_of_service_accept", true).commit();
				} else {
					UiUtility.showAlertDialog(getActivity(), getString(R.string.scroll_downt_to_accept)+" "+titleView.getText(), "");
				}
			} else {
				boolean isTOSAcceptanceRequired = preferences.getBoolean("terms_of_service_acceptance_needed", ConfigurationCache.tosAcceptanceNeeded);

				if (!isTOSAcceptanceRequired || ((CheckBox)rootView.findViewById(R.id.check)).isChecked()) {
					preferences.edit().putBoolean("terms_of_service_accept", true).commit();
					RequestUtility.sendTOSAccept((BaseActivity) getActivity());
					getDialog().dismiss();
				} else {
					UiUtility.showAlertDialog(getActivity(), getString(R.string.scroll_downt_to_accept)+" "+titleView.getText(), "");
				}
			}
		});

		// Back presses and outside taps can't close the dialog, so the Continue branches that call
		// dismiss are the only way out.
		getDialog().setCancelable(false);
		getDialog().setCanceledOnTouchOutside(false);
		return rootView;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		// Only a terms dialog chains on, and the privacy dialog it opens never opens another, so
		// the chain stops at two. The context check skips this once the fragment is detached.
		if (!fromPrivacyPolicy && getContext() != null) {
			SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(getContext());
			boolean isPrivacyPolicyAccepted = preferences.getBoolean("is_privacy_policy_of_service_accept", ConfigurationCache.isPrivacyPolicyAccepted);
			String privacyPolicyTitle = preferences.getString("privacy_policy_title", ConfigurationCache.privacyPolicyTitle);

			// If the policy is not accepted and has a non-empty title, the privacy dialog is
			// shown. An empty title shows nothing.
			if (!isPrivacyPolicyAccepted && !privacyPolicyTitle.isEmpty()) {

				FragmentManager fm = getActivity().getSupportFragmentManager();
				TermAndServiceDialog tosDialog = new TermAndServiceDialog();

				Bundle bundle = new Bundle();
				bundle.putBoolean("fromPrivacyPolicy", true);

				tosDialog.setArguments(bundle);
				tosDialog.show(fm, "TOSFragment");
				tosDialog.setCancelable(false);
			}
		}
	}

	public void setData() {
		if(preferences==null){
			return;
		}
		String content="";
        String agreeTxt="";
         String  title="";
		if (fromPrivacyPolicy) {
			content = preferences.getString("privacy_policy_content", ConfigurationCache.privacyPolicyContent);
			title = preferences.getString("privacy_policy_title", ConfigurationCache.privacyPolicyTitle);
			agreeTxt = preferences.getString("privacy_policy_acceptance_text", ConfigurationCache.privacyPolicyAcceptedText);
		} else {
			content = preferences.getString("terms_of_service_content", ConfigurationCache.tosContent);
			title = preferences.getString("terms_of_service_title", ConfigurationCache.tosTitle);
			agreeTxt = preferences.getString("terms_of_service_acceptance_text", ConfigurationCache.tosAcceptanceNeededTxt);
			// Only the terms side falls back to "agree to" plus the title. The privacy side shows
			// its stored text even when it is empty.
			if(agreeTxt.isEmpty()){
				agreeTxt = getString(R.string.str_agree_to)+" "+title;
			}
		}
		agreeText.setText(agreeTxt);

		CookieSyncManager.createInstance(getContext()).startSync();
		CookieManager cookieManager1 = CookieManager.getInstance();
		cookieManager1.setAcceptCookie(true);
		// The session cookie is set for Engage.url before the content is loaded.
		String cookie = Utility.getCookie();
		if (cookie != null) {
			cookieManager1.setCookie(Engage.url, cookie + " ; Domain=" + Engage.url);
			CookieSyncManager.getInstance()
					.sync();
		}
		// The content string is loaded as inline HTML, not fetched from a URL.
		messageView.loadData(content, "text/html", "UTF-8");

		titleView.setText(title);
		messageView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				CookieSyncManager.createInstance(getActivity()).startSync();
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);
				String generalCookie = Utility.getCookie();
				if (generalCookie != null && url != null) {
					String engageHost = Engage.domain + "." + Engage.url;
					String urlHost = Uri.parse(url).getHost();
					// The page URL gets the cookie only when its host equals the Engage host or
					// Engage.url, ignoring case. The https root of the Engage host always gets it.
					if (urlHost != null && (urlHost.equalsIgnoreCase(engageHost) || urlHost.equalsIgnoreCase(Engage.url))) {
						cookieManager.setCookie(url, generalCookie);
					}
					cookieManager.setCookie("https://" + engageHost + "/", generalCookie);
					CookieSyncManager.getInstance().sync();
				}

				// Third-party cookies are enabled only on API levels above Lollipop.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
					cookieManager.setAcceptThirdPartyCookies(messageView, true);
				}

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				((BaseActivity)getActivity()).isActivityPerformed = true;
				startActivity(i);
				return true;
			}
		});

		messageView.getSettings().setJavaScriptEnabled(true);
		// The window title repeats the same title shown in titleView.
		getDialog().setTitle(title);
	}

}
