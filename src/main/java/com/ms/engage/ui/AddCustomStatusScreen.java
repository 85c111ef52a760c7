/*
 * Screen for writing a custom status, either a new one or an edit of the Cache.customStatusOptions
 * entry picked by the SELECTED_STATUS_POS extra. The save action runs restoreRecentModels, which
 * rejects empty text, built-in presence names and duplicates. Valid text is either returned to the
 * caller in CUSTOM_STATUS or written into the cached entry in place before the screen closes. The
 * back key, the home item and the header logos all close it through handleBackKey with the end
 * transition.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomStatusModel;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.SoftReference;

import ms.imfusion.comm.IHttpTransactionListener;

import app.text.CommonHelpers;

public class AddCustomStatusScreen extends EngageBaseActivity implements View.OnClickListener {
	protected SoftReference<AddCustomStatusScreen> _instance;
	EditText statusInput;
	TextView countTextView;
	/**
	 * -1 means a new status; otherwise this is the index of the Cache.customStatusOptions entry
	 * being edited.
	 */
	private int selectedPosition = -1;
	@Override
	public void onClick(View v) {
		isActivityPerformed = true;
		int viewID = v.getId();
		int imageData = 0;
		if (viewID == R.id.app_header_logo || viewID == R.id.activity_title_logo) {
			handleBackKey();
		} else if (viewID == R.id.action_btn || viewID == R.id.image_action_btn) {
			// The header button's tag tells save apart from other actions; only the save text or
			// the done icon starts saving.
			imageData = Utility.getViewTag(v);
			if(imageData == R.string.save_txt || imageData == R.drawable.done) {
				restoreRecentModels();
			}
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_instance = new SoftReference<>(this);

		setContentView(R.layout.add_custom_status_layout);
		Toolbar toolbar =  findViewById(R.id.headerBar);
		MAToolBar tBar = new MAToolBar(_instance.get(), toolbar);

		if (EngageApp.getAppType() == 6) {
			Utility.setOCHeaderBar(tBar, "Your Status (150)", _instance.get());
		}else{
			tBar.removeAllActionViews();
			tBar.setActivityName("Your Status (150)", _instance.get(), true);
			tBar.setTitleTextColor(R.color.header_bar_title_txt_color);
		}
		tBar.setTitleToCentre();
		tBar.setLastActionTextBtn(R.string.save_txt, getString(R.string.save_txt), _instance.get());
			statusInput = findViewById(R.id.add_status_view);
			statusInput.setVisibility(View.VISIBLE);
			// The emoji filter is applied only when the app type is not 6 and comparePreference on
			// the stored current-version preference returns -1 or less.
			boolean isNewer = CommonHelpers.comparePreference(PulsePreferencesUtility.INSTANCE, _instance.get(),
					"mangoapps_current_version", "0.0", "12.8") > (-1);
		if(EngageApp.getAppType() != 6 && !isNewer) {
			Utility.setEmojiFilter(statusInput);
		}
			countTextView = findViewById(R.id.count_text_view);
			statusInput.setOnFocusChangeListener(new AddStatusFocusListener(this));
			statusInput.setHorizontallyScrolling(false); 
			statusInput.setMaxLines(Integer.MAX_VALUE); 
		statusInput.setOnEditorActionListener(new AddStatusEditorActionListener(this));
			statusInput.addTextChangedListener(new StatusTextWatcher(this));
			statusInput.setFocusable(true);
			statusInput.requestFocus();
	
			// With no extras at all the screen closes at once; with extras but no position it
			// opens empty for a new status.
			Bundle bundle = getIntent().getExtras();
			if(bundle != null){
				if(bundle.containsKey("SELECTED_STATUS_POS")){
					selectedPosition = bundle.getInt("SELECTED_STATUS_POS");
					String status = Cache.customStatusOptions.get(selectedPosition).toString();
					statusInput.setText(status);		
					// Puts the cursor at the end of the prefilled text.
					statusInput.setSelection(status.length());
				}
				AnalyticsUtility.sendScreenName("a_new_custom_status");
			}else{
				isActivityPerformed = true;
				finish();
			}
	}
	private void handleBackKey() {
		isActivityPerformed = true;
		finish();
		UiUtility.endActivityTransition(_instance.get());
	}	
		@Override
	protected IHttpTransactionListener getIHttpTransactionListener() {
		return Cache.responseHandler;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackKey();
			return true;
		}	
		return super.onKeyDown(keyCode, event);
	}
	final void restoreRecentModels() {
		String status = CommonHelpers.getTrimmedText(statusInput);
		if(status.length() == 0){
			Utility.showHeaderToast(_instance.get(), getString(R.string.str_custom_status_empty), Toast.LENGTH_SHORT);
		}else{
			// Names of built-in presence states are refused regardless of case, e.g. 'online' is
			// rejected.
			boolean isSystemStatus = status.equalsIgnoreCase("Offline") ||
					status.equalsIgnoreCase("Online") ||
					status.equalsIgnoreCase("Idle") ||
					status.equalsIgnoreCase("Online on mobile") ||
					status.equalsIgnoreCase("On Mobile");
			if(isSystemStatus){
				Utility.showHeaderToast(_instance.get(), new StringBuilder().append(status).append(" ").append(getString(R.string.str_custom_status_enter_different)).toString(), Toast.LENGTH_SHORT);
			}else{
				// The duplicate check relies on CustomStatusModel equality with a model built from
				// the new text.
				if(!Cache.customStatusOptions.contains(new CustomStatusModel(status))){
					if (selectedPosition == (-1)) {
						Intent data = new Intent();
						data.putExtra("CUSTOM_STATUS", status);
						setResult(RESULT_OK,data);
					} else {
				String oldStatus = Cache.customStatusOptions.get(selectedPosition).toString();
						// If the edited entry is the user's current status, the rename is also
						// pushed through updateCustomStatusOnUI with the user's current presence;
						// otherwise only the cached name changes.
						if (Engage.myCustomStatus != null && Engage.myCustomStatus.equals(oldStatus)) {
							Cache.customStatusOptions.get(selectedPosition).name = status;
							Utility.updateCustomStatusOnUI(Engage.myUser.presence, status, _instance.get(), getIHttpTransactionListener());
						} else {
					Cache.customStatusOptions.get(selectedPosition).name = status;
				}
				setResult(RESULT_OK);
					}
					handleBackKey();
				}else{
					Utility.showHeaderToast(_instance.get(),getString(R.string.str_custom_status_already_exists), Toast.LENGTH_SHORT);
				}
			}
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			handleBackKey();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}	
}
