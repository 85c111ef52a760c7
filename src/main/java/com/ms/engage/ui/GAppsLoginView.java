/*
 * Single sign-on screen that lets the user pick Google Apps, ADFS or SAML login, enter a domain,
 * and hand off to a web login activity. onCreate reads the starting mode from the "from" byte
 * extra, prefills the domain and routes every button to onClick. Tapping a top mode button fades
 * it out and then calls the matching show*Login(false). A bottom switch button calls it with true,
 * so the whole root also fades in. Each show*Login sets loginType when its fade-in ends and
 * rebuilds the hint, so loginType decides both the hint text and which web activity the login
 * button starts. A successful result for request code 10 is passed back with "from" set to
 * loginType, and the screen finishes.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.text.CommonHelpers;

import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomClearEditText;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;

public class GAppsLoginView extends BaseActivity implements View.OnClickListener {
	private CustomClearEditText domainEdit;
	private static final String TAG = GAppsLoginView.class.getSimpleName();
	/**
	 * Domain passed in the "DomainURL" extra; when non-blank it takes priority over the stored
	 * Engage domain when prefilling the edit box.
	 */
	private String domainUrl;
	// 1 = Google Apps, 2 = ADFS, 3 = SAML
	private byte loginType;
	private TextView hintView;
	private MAToolBar toolBar;
	/**
	 * Static weak handle set in onCreate and read by the click handlers and animation callbacks as
	 * their Context and listener; each new instance replaces it.
	 */
	private static WeakReference<GAppsLoginView> activityRef;
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id==R.id.login_gapps_btn){
			// Trimmed input; an empty value shows a prompt and refocuses the field instead of
			// being validated.
			String domainTxt = domainEdit.getText().toString().trim();
				if(domainTxt.length()!=0){
				// Validation runs on the sanitized text, and that same sanitized text is what the
				// web activity receives as "url".
				domainTxt = Utility.sanitaizDomain(domainTxt);
				String baseDoamin = "";
				// Only the part after a dot is checked as the server URL; input without a dot
				// leaves baseDoamin empty and it goes to the check unchanged.
				if(domainTxt.indexOf(".")>-1)
					baseDoamin = CommonHelpers.substringAfterIndexOf(domainTxt,".",1);
				if(Utility.isValidServerUrl(baseDoamin)){
					if(Utility.isNetworkAvailable(getApplicationContext())){
						Intent intentToWebView = null;
						// Mode 1 goes to GAppsWebView; modes 2 and 3 share SingleSignOnWebView,
						// and isSAML tells it which of the two it is.
						if(loginType==1){
							 intentToWebView = new Intent(activityRef.get(),GAppsWebView.class);
						}else{
							intentToWebView = new Intent(activityRef.get(),SingleSignOnWebView.class);
							intentToWebView.putExtra("isSAML",loginType==3 ?true:false);
						}
						intentToWebView.putExtra("url", domainTxt);
						isActivityPerformed=true;
						// Request code 10 must match the check in onActivityResult, otherwise the
						// web login result is ignored and this screen stays open.
						startActivityForResult(intentToWebView, 10);
					}else
						Utility.showHeaderToast(GAppsLoginView.this, getString(R.string.network_error),Toast.LENGTH_SHORT);
				}else{
					MAToast.makeText(activityRef.get(), getString(R.string.server_url_field_validation_msg), Toast.LENGTH_LONG);
					if(domainEdit!=null)
						domainEdit.requestFocus();
				}
			}else{
				MAToast.makeText(activityRef.get(), getString(R.string.str_enter_domainName), Toast.LENGTH_SHORT);
		 	if(domainEdit!=null)
			 domainEdit.requestFocus();
			}
		}else if(id==R.id.adfs_login_btn){
			// The providers help link is hidden as soon as a mode is chosen, and this class never
			// makes it visible again.
			findViewById(R.id.saml_providers_view).setVisibility(View.GONE);
			// 300 ms fade of the tapped button. At its start the other two top buttons become
			// INVISIBLE, so they keep their layout space while it fades. At its end all three are
			// GONE before the ADFS form is shown, with no root fade.
			final AlphaAnimation animateFadeout = new AlphaAnimation(1.0f, 0.0f);
			animateFadeout.setInterpolator(new AccelerateInterpolator());
			animateFadeout.setDuration(300);
			animateFadeout.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					findViewById(R.id.gapp_login_btn).setVisibility(View.GONE);
					findViewById(R.id.saml_login_btn).setVisibility(View.GONE);
					findViewById(R.id.adfs_login_btn).setVisibility(View.GONE);
					showAdfsLogin(false);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationStart(Animation animation) {
					findViewById(R.id.gapp_login_btn).setVisibility(View.INVISIBLE);
					findViewById(R.id.saml_login_btn).setVisibility(View.INVISIBLE);
				}
			});
			v.startAnimation(animateFadeout);
		}else if(id==R.id.adfs_login_btn_bottom){
			// Bottom buttons switch modes from an already visible form, so they skip the button
			// fade and pass true to also fade the root in.
			showAdfsLogin(true);
		}else if(id==R.id.gapp_login_btn){
			// Same sequence as the ADFS button, ending in the Google Apps form.
			findViewById(R.id.saml_providers_view).setVisibility(View.GONE);
			final AlphaAnimation adfsFadeout = new AlphaAnimation(1.0f, 0.0f);
			adfsFadeout.setInterpolator(new AccelerateInterpolator());
			adfsFadeout.setDuration(300);
			adfsFadeout.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					findViewById(R.id.gapp_login_btn).setVisibility(View.GONE);
					findViewById(R.id.saml_login_btn).setVisibility(View.GONE);
					findViewById(R.id.adfs_login_btn).setVisibility(View.GONE);
					showGappLogin(false);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationStart(Animation animation) {
					findViewById(R.id.adfs_login_btn).setVisibility(View.INVISIBLE);
					findViewById(R.id.saml_login_btn).setVisibility(View.INVISIBLE);
				}
			});
			v.startAnimation(adfsFadeout);
		}else if(id==R.id.gapp_login_btn_bottom){
			showGappLogin(true);
		}else if(id==R.id.saml_providers_view){
			// Opens the help screen flagged with fromSSO; it is started without a request code, so
			// returning here does not reach onActivityResult.
			Intent intent = new Intent(activityRef.get(),Help.class);
			intent.putExtra("fromSSO", true);
			isActivityPerformed=true;
			startActivity(intent);
		}else if(id == R.id.saml_login_btn){
			// Same fade-out sequence as the other top buttons, ending in the SAML form.
			findViewById(R.id.saml_providers_view).setVisibility(View.GONE);
			final AlphaAnimation samlFadeout = new AlphaAnimation(1.0f, 0.0f);
			samlFadeout.setInterpolator(new AccelerateInterpolator());
			samlFadeout.setDuration(300);
			samlFadeout.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					findViewById(R.id.saml_login_btn).setVisibility(View.GONE);
					findViewById(R.id.gapp_login_btn).setVisibility(View.GONE);
					findViewById(R.id.adfs_login_btn).setVisibility(View.GONE);
					showSamlLogin(false);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
					findViewById(R.id.gapp_login_btn).setVisibility(View.INVISIBLE);
					findViewById(R.id.adfs_login_btn).setVisibility(View.INVISIBLE);
				}
			});
			v.startAnimation(samlFadeout);
		}else if(id == R.id.saml_login_btn_bottom){
			showSamlLogin(true);
		}
	}
	
	/**
	 * Fades the login form in over 300 ms. Only when the fade ends does it hide the mode buttons,
	 * show the two other bottom switches, retitle the toolbar and set loginType to 2, so a login
	 * tap during the fade still uses the previous mode.
	 */
	private void showAdfsLogin(boolean next){
		if(next)
			fadeInRootLayout();
		AlphaAnimation animateFadein = new AlphaAnimation(0.0f, 1.0f);
		animateFadein.setInterpolator(new AccelerateInterpolator());
		animateFadein.setDuration(300);
		// Made visible before the animation starts so the fade is drawn; the end callback sets it
		// again.
		findViewById(R.id.login_layout).setVisibility(View.VISIBLE);
		animateFadein.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.btn_layout).setVisibility(View.GONE);
				findViewById(R.id.login_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.gapp_login_btn_bottom).setVisibility(View.VISIBLE);
				findViewById(R.id.saml_login_btn_bottom).setVisibility(View.VISIBLE);
				findViewById(R.id.adfs_login_btn_bottom).setVisibility(View.GONE);
				toolBar.setActivityName(getString(R.string.adfc_login), activityRef.get(), true);
				loginType = 2;
				restoreRecentModels();
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		findViewById(R.id.login_layout).startAnimation(animateFadein);
	}
	
	
	/**
	 * Same flow as showAdfsLogin for Google Apps: it sets loginType to 1 and leaves the ADFS and
	 * SAML switches visible.
	 */
	private void showGappLogin(boolean next){
		if(next)
			fadeInRootLayout();
		AlphaAnimation animateFadein = new AlphaAnimation(0.0f, 1.0f);
		animateFadein.setInterpolator(new AccelerateInterpolator());
		animateFadein.setDuration(300);
		findViewById(R.id.login_layout).setVisibility(View.VISIBLE);
		animateFadein.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.btn_layout).setVisibility(View.GONE);
				findViewById(R.id.login_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.adfs_login_btn_bottom).setVisibility(View.VISIBLE);
				findViewById(R.id.saml_login_btn_bottom).setVisibility(View.VISIBLE);
				findViewById(R.id.gapp_login_btn_bottom).setVisibility(View.GONE);
				toolBar.setActivityName(getResources().getString(R.string.gapp_login), activityRef.get(), true);
				loginType = 1;
				restoreRecentModels();
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		findViewById(R.id.login_layout).startAnimation(animateFadein);
	}

	/**
	 * SAML flow that sets loginType to 3; its end callback does not set login_layout again and
	 * relies on the call made before the animation.
	 */
	private void showSamlLogin(boolean next){
		if(next)
			fadeInRootLayout();
		AlphaAnimation animateFadein = new AlphaAnimation(0.0f, 1.0f);
		animateFadein.setInterpolator(new AccelerateInterpolator());
		animateFadein.setDuration(300);
		findViewById(R.id.login_layout).setVisibility(View.VISIBLE);
		animateFadein.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.btn_layout).setVisibility(View.GONE);
				findViewById(R.id.adfs_login_btn_bottom).setVisibility(View.VISIBLE);
				findViewById(R.id.gapp_login_btn_bottom).setVisibility(View.VISIBLE);
				findViewById(R.id.saml_login_btn_bottom).setVisibility(View.GONE);
				toolBar.setActivityName(getResources().getString(R.string.saml_login), activityRef.get(), true);
				loginType = 3;
				restoreRecentModels();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		findViewById(R.id.login_layout).startAnimation(animateFadein);
	}

	/**
	 * 600 ms fade of the whole screen, run only for bottom-button switches, alongside the 300 ms
	 * form fade.
	 */
	private void fadeInRootLayout(){
		AlphaAnimation animateFadein = new AlphaAnimation(0.0f, 1.0f);
		animateFadein.setInterpolator(new AccelerateInterpolator());
		animateFadein.setDuration(600);
		findViewById(R.id.root_layout).startAnimation(animateFadein);
	}
	
	
	@Override
	protected void onCreate( final Bundle savedInstanceState)
	{
        super.onCreate( savedInstanceState );
        Log.d( TAG, "onCreate() - begin" );
		activityRef = new WeakReference<GAppsLoginView>(this);
		setContentView( R.layout.gapps_login_layout );
		Toolbar toolbar = findViewById(R.id.headerBar);
		toolBar = new MAToolBar(activityRef.get(), toolbar);
        if( getIntent() != null ) {
        	// Defaults to mode 1 when the caller sends no "from" byte; this value sets the first
        	// hint text before any mode button is tapped.
        	loginType = getIntent().getByteExtra("from", (byte) 1);
        	domainUrl = getIntent().getStringExtra("DomainURL");
        }
		// Generic sign-in title shown until a mode is picked; each show*Login replaces it.
		toolBar.setActivityName(getResources().getString(R.string.sign_in_sso), activityRef.get(), true);
        Button login_btn = findViewById(R.id.login_gapps_btn);
		
		// Every button shares this activity as its listener, and onClick branches on the view id.
		findViewById(R.id.gapp_login_btn).setOnClickListener(activityRef.get());
		findViewById(R.id.adfs_login_btn).setOnClickListener(activityRef.get());
		findViewById(R.id.adfs_login_btn_bottom).setOnClickListener(activityRef.get());
		findViewById(R.id.gapp_login_btn_bottom).setOnClickListener(activityRef.get());
		findViewById(R.id.saml_providers_view).setOnClickListener(activityRef.get());
		findViewById(R.id.saml_login_btn).setOnClickListener(activityRef.get());
		findViewById(R.id.saml_login_btn_bottom).setOnClickListener(activityRef.get());
		login_btn.setOnClickListener( activityRef.get() );
        domainEdit = findViewById(R.id.domainid_edit);
		restoreRecentModels();
        // Prefill order is a non-blank DomainURL extra first, then Engage.domain and Engage.url
        // joined with a dot when both are non-empty, else the field stays empty. For example,
        // domain team and url example.com give team.example.com.
        if(domainUrl != null && domainUrl.trim().length() > 0){
			domainEdit.setText(domainUrl);
		}else if(Engage.domain != null && Engage.url != null && Engage.domain.length()>0 && Engage.url.length() >0){
        	String domain = Engage.domain+"."+Engage.url;
			domainEdit.setText(domain);
        }
        
        Log.d( TAG, "onCreate() - end" );
	}
	
	/**
	 * Rebuilds the hint from sso_hint, filling its first argument with the name for the current
	 * loginType and its second with app_name. The name is gapp_str for 1 and for any value other
	 * than 2 or 3. Called on create and after each mode switch.
	 */
	private void restoreRecentModels(){
		hintView = findViewById(R.id.hint);
		String hintText = getString(R.string.sso_hint);
		String loginString = getString(R.string.gapp_str);
		if(loginType==2)
			loginString = getString(R.string.adfs_str);
		else if(loginType==3)
			loginString = getString(R.string.saml_login_str);
		hintText = String.format(hintText, loginString,getString(R.string.app_name));
		hintView.setText(hintText);
	}


	@Override
	protected void onActivityResult( final int requestCode, final int resultCode, final Intent data ) {
		Log.d( TAG, "onActivityResult() :: START" );
		// Only a successful web login with code 10 closes this screen; cancellation or other codes
		// leave it open for another attempt.
		if( 10 == requestCode && resultCode == RESULT_OK ) {
			if( data != null ) {
				// The caller learns which mode was used through the "from" extra, the same key
				// this screen reads on create. If data is null no result is set, but the screen
				// still finishes.
				data.putExtra("from", loginType);
				setResult(resultCode,data);
			}
			isActivityPerformed=true;
			finish();
		}
		
		Log.d( TAG, "onActivityResult() :: END" );
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Toolbar home closes the screen without setting a result; every item returns true, so
		// none falls through to the superclass.
		if (item.getItemId() == android.R.id.home) {
			isActivityPerformed=true;
			finish();
		}
		return true;
	}
}
