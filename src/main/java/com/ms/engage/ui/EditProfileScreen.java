/*
 * Activity that edits one entry of the signed-in user's full profile. onCreate finds the
 * ProfileData entry named by the "key" extra, and optionally a sub-field named by "subkey". It
 * then loads one of four edit fragments into the container: education, experience, address or a
 * general one. The toolbar action button leads to onClick, which reads the visible fragment's
 * data. In sub-field mode it returns the data to the caller with result code 200; otherwise it
 * sends it through RequestUtility.sendUpdateProfile and shows a progress dialog that cacheModified
 * dismisses. Back and home both go through restoreRecentModels.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ms.engage.Cache.KeyValue;
import com.ms.engage.Cache.ProfileData;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.model.SkillModel;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class EditProfileScreen extends EngageBaseActivity implements View.OnClickListener {

	/**
	 * Entry from Engage.myUser.fullProfile whose key matches the "key" extra exactly; if none
	 * matches it stays null and the screen finishes.
	 */
	public ProfileData profileData;
	AppCompatDialog discardDialog;

	protected MAToolBar headerBar;
	/**
	 * Reassigned in onCreate and onStart, and passed as context and listener to the toolbar,
	 * dialogs and requests.
	 */
	public static WeakReference<EditProfileScreen> _instance;
	String subKey;
	boolean hasSubField;
	boolean mandatory;
	/**
	 * Ends up true only when a section was requested and its single sub-entry shares the section
	 * key; whole-section payloads are then wrapped under that key.
	 */
	boolean fromSection;
	/**
	 * Entry of profileData.other whose key matches subKey ignoring case; stays null when there is
	 * no subkey or no match, so the title falls back to the section label.
	 */
	public KeyValue subField;
	/**
	 * Passed to EditProfileFragment and SelectSkillsFragment through argument bundles; refilled
	 * from the picker's adapter only when the action button confirms the picker.
	 */
	public ArrayList<SkillModel> selectedSkills = new ArrayList<>();
	/**
	 * Hold the "data" string that a child screen returned with result code 200, chosen by its
	 * "whom" value.
	 */
	public String resultDatAddress;
	public String resultDataEducation;
	public String resultDataExperiance;
	/**
	 * True while SelectSkillsFragment fills the container; the action button and back then close
	 * the picker instead of saving or leaving.
	 */
	boolean skillsSelectionActive = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_instance = new WeakReference<>(this);

		// The same layout goes through setMenuDrawer when bottom navigation is on, otherwise
		// straight to setContentView.
		if (isBottomNavigationOn) setMenuDrawer(R.layout.edit_profile);
		else setContentView(R.layout.edit_profile);
        Bundle extras = getIntent().getExtras();

		if (extras != null) {
			String keyName = extras.getString("key");
			subKey = extras.getString("subkey");
			mandatory = extras.getBoolean("mandatory");
			// An empty subkey counts the same as no subkey.
			hasSubField = (subKey != null && !subKey.isEmpty());

			// Editing a whole section rather than a single sub-field
			if (extras.containsKey("isFromSection")) {
				fromSection = extras.getBoolean("isFromSection");
				// Section mode overrides sub-field mode even when a subkey was also given.
				hasSubField = false;
			}

			if (keyName == null || keyName.isEmpty()) {
				isActivityPerformed = true;
				finish();
			} else {
				// Case-sensitive match; the first matching entry wins.
				for (ProfileData pd : Engage.myUser.fullProfile) {
					if (pd.key.equals(keyName)) {
						this.profileData = pd;
						break;
					}
				}
			}
		}

		// Also reached when there are no extras or the key matched nothing, so the rest of
		// onCreate never runs against a null entry.
		if (profileData == null) {
			isActivityPerformed = true;
			finish();
		} else {
			if (hasSubField) {
				for (KeyValue kv : profileData.other) {
					if (kv.key.equalsIgnoreCase(subKey)) {
						subField = kv;
						break;
					}
				}
			} else if (fromSection) {
				// Example: a section whose other list holds one entry keyed "Education" under
				// section key "education" keeps fromSection true; two entries, or one entry with a
				// different key, turn it false.
				if (profileData.other.size() == 1) {
					if (profileData.key.equalsIgnoreCase(profileData.other.get(0).key)) {
						fromSection = true;
					} else fromSection = false;
				} else fromSection = false;
			}

			String title = subField != null ? subField.label : profileData.label;

			Toolbar toolbar = findViewById(R.id.headerBar);

			headerBar = new MAToolBar(_instance.get(), toolbar);
			headerBar.setActivityName(title, _instance.get(), true);
			// Sub-field mode shows an OK label because the result goes back to the caller;
			// otherwise the label is save because the data is sent to the server.
			if (hasSubField)
				headerBar.setTextButtonAction(R.string.save_txt, getString(R.string.ok), _instance.get());
			else
				headerBar.setLastActionTextBtn(R.string.save_txt, getString(R.string.save_txt), _instance.get());

			Bundle bundle = new Bundle();

			if (hasSubField) {
				bundle.putString("subkey", subKey);
				bundle.putBoolean("mandatory", mandatory);
			}
			if (fromSection) {
				// In section mode the section key itself is passed as the subkey.
				bundle.putString("subkey", profileData.key);
				bundle.putBoolean("isFromSection", true);
			}
			Fragment fragment;

			// The first matching condition picks the fragment, in the order education, experience,
			// address, general; onClick tests the same conditions in the same order so it can find
			// this fragment by its tag. commitNow attaches it before onCreate returns.
			if ((profileData.key.equalsIgnoreCase("education") && fromSection) || profileData.isEducation || (subField != null && subField.isEducation)) {
				fragment = new EditEucationFragment();
				fragment.setArguments(bundle);
				getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, EditEucationFragment.TAG).commitNow();

			} else if ((profileData.key.equalsIgnoreCase("experience") && fromSection) || profileData.isExperience || (subField != null && subField.isExperiance)) {
				fragment = new EditExperienceFragment();
				fragment.setArguments(bundle);
				getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, EditExperienceFragment.TAG).commitNow();

			} else if ((profileData.key.equalsIgnoreCase("addresses") && fromSection) || profileData.isAddress || (subField != null && subField.isAddress)) {
				fragment = new EditAddressFragment();
				fragment.setArguments(bundle);
				getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, EditAddressFragment.TAG).commitNow();
				
			} else {
				fragment = new EditProfileFragment();
				// Only the general fragment receives the skills list.
				bundle.putParcelableArrayList("selectedSkills",selectedSkills);
				fragment.setArguments(bundle);
				getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, EditProfileFragment.TAG).commitNow();

			}
		}

	}

	@Override
	public MResponse cacheModified(MTransaction transaction) {
		HashMap<String, Object> finalResult = transaction.mResponse.response;
		// The base class runs first; when it marks the response handled, only the progress dialog
		// dismissal below still runs.
		MResponse response = super.cacheModified(transaction);
		int requestType = transaction.requestType;
		if (!response.isHandled) {
			if (response.isError) {
				// process error
				String errorMessage = response.errorString;
				// For request type 438 an error shows a toast only when the message is non-empty,
				// while success finishes the screen.
				if (requestType == 438) {
					if (!TextUtils.isEmpty(errorMessage)) {
						MAToast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
					}
				}
			} else {
				if (requestType == 438) {
                    isActivityPerformed = true;
					finish();
				}
			}
		}
		// Runs on every path, pairing with the show at the end of onClick.
		ProgressDialogHandler.dismiss(_instance.get(), PostView.U0);
		return response;
	}

	/**
	 * Returns whatever the container holds, including SelectSkillsFragment.
	 */
	Fragment getCurrentFragment() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
		return fragment;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        Bundle bdl;
		// Only result code 200 with extras is handled. Example: "whom" set to "Experience" plus a
		// "data" extra stores that data in resultDataExperiance, since the match ignores case;
		// other "whom" values store nothing but are still forwarded.
		if (200 == resultCode) {
			bdl = data.getExtras();

			if (bdl != null) {
                String bundleType = null;
                if (bdl.containsKey("whom")) {
                    bundleType = bdl.getString("whom");
                }

                if (bundleType != null && bundleType.equalsIgnoreCase("education") && bdl.containsKey("data")) {
                    resultDataEducation = bdl.getString("data");
                }
				else if (bundleType != null && bundleType.equalsIgnoreCase("experience") && bdl.containsKey("data")) {
					resultDataExperiance = bdl.getString("data");
				}
				else if (bundleType != null && bundleType.equalsIgnoreCase("addresses") && bdl.containsKey("data")) {
					resultDatAddress = bdl.getString("data");
				}

                // Forwarded by tag and marked dirty, so leaving afterwards asks before discarding.
                final Fragment fragment = getSupportFragmentManager().findFragmentByTag(EditProfileFragment.TAG);

                         if (fragment != null && fragment instanceof EditProfileFragment){
                             final EditProfileFragment editProfileFragment = (EditProfileFragment) fragment;
                            editProfileFragment.onActivityResult(requestCode,resultCode,data);
                            editProfileFragment.isDirty = true;
                          }

            }

		}


	}
	/**
	 * Decides what back or home does: confirm discarding a dirty edit fragment, close the skills
	 * picker, or simply finish.
	 */
	private void restoreRecentModels() {
		Fragment curFragment = getCurrentFragment();
		if (curFragment != null && curFragment instanceof BaseEditProfileFragment && ((BaseEditProfileFragment) curFragment).isDirty) {

			discardDialog = UiUtility.getDialogBox(_instance.get(), _instance.get(), R.string.discard, R.string.str_cancel_edit_text);
			discardDialog
					.findViewById(R.id.signout_yes_btn_id)
					.setOnClickListener(view -> {
						discardDialog.dismiss();
						Fragment fragment = getSupportFragmentManager().findFragmentByTag(EditProfileFragment.TAG);
						if (fragment != null && fragment instanceof EditProfileFragment)
							((EditProfileFragment) fragment).restoreData();
						else{
							fragment =getSupportFragmentManager().findFragmentByTag(EditAddressFragment.TAG);
							if(fragment==null){
								fragment =getSupportFragmentManager().findFragmentByTag(EditEucationFragment.TAG);
							}
							if(fragment==null){
								fragment =getSupportFragmentManager().findFragmentByTag(EditExperienceFragment.TAG);
							}
							((BaseEditProfileFragment) fragment).restoreData();
						}
                        isActivityPerformed = true;
						finish();
					});

			discardDialog
					.setOnDismissListener(dialog -> dialog.dismiss());

			discardDialog
					.findViewById(R.id.signout_no_btn_id)
					.setOnClickListener(view -> discardDialog.dismiss());

			discardDialog.show();
		} else if (curFragment instanceof SelectSkillsFragment) {
			// Rebuilds the general fragment with the current selectedSkills; unlike the
			// action-button path, nothing is copied from the picker's adapter first.
			Fragment newFragment = new EditProfileFragment();
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("selectedSkills",selectedSkills);
			newFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.container, newFragment, EditProfileFragment.TAG).commitNow();
			skillsSelectionActive = false;
			headerBar.setActivityName(profileData.label, _instance.get(), true);
		} else {
            // A clean edit fragment or any other content leaves without asking.
            isActivityPerformed = true;
            finish();
		}
	}

	@Override
	public void onClick(View view) {
		int which = view.getId();
		// Any other view id goes to the base class.
		if (which == R.id.action_btn) {

			Utility.hideKeyboard(_instance.get());
				// Without network the click does nothing here, and no progress dialog is shown.
				if (Utility.isNetworkAvailable(_instance.get())) {

					if (profileData.isEducation || (subField != null && subField.isEducation) || (profileData.key.equalsIgnoreCase("education") && fromSection)) {
						Fragment fragment = getSupportFragmentManager().findFragmentByTag(EditEucationFragment.TAG);
						// A missing or hidden fragment, or null data from getData, returns before
						// any request or progress dialog.
						if (fragment != null && fragment.isVisible()) {
							EditEucationFragment educationFragment = (EditEucationFragment) fragment;
							ArrayList<String> data = educationFragment.getData();
							if (data == null) return;
							// The fragment's items are joined with commas into one string.
							String type = TextUtils.join(",", data);

							// Sub-field mode hands the joined string to the caller with "whom" set
							// to the sub-field key and result code 200, then finishes without a
							// request.
							if (hasSubField) {
								Intent intent = new Intent();
								intent.putExtra("data", type);
								intent.putExtra("whom", subField.key);
								setResult(200, intent);
                                isActivityPerformed = true;
                                finish();
                                return;
							} else {
								// Example: key "education" with items "A" and "B" gives
								// "education":[A,B] with the key in double quotes.
								if (fromSection) type = "\"" + profileData.key + "\":[" + type + "]";
								
								// A section sends the section's other list with the flag false; a
								// plain entry sends the fragment's updatedData with the flag true.
								RequestUtility.sendUpdateProfile(_instance.get(), type, profileData.key, !fromSection, fromSection ? profileData.other : educationFragment.updatedData, profileData.key, _instance.get());
							}
						} else return;
					} else if (profileData.isExperience || (subField != null && subField.isExperiance) || (profileData.key.equalsIgnoreCase("experience") && fromSection)) {
						Fragment fragment = getSupportFragmentManager().findFragmentByTag(EditExperienceFragment.TAG);
						if (fragment != null && fragment.isVisible()) {
							EditExperienceFragment experienceFragment = (EditExperienceFragment) fragment;
							ArrayList<String> data = experienceFragment.getData();
							if (data == null) return;
							String type = TextUtils.join(",", data);
							if (hasSubField) {
								Intent intent = new Intent();
								intent.putExtra("data", type);
								intent.putExtra("whom", subField.key);
								setResult(200, intent);
                                isActivityPerformed = true;
                                finish();
                                return;
							} else {
								if (fromSection) type = "\"" + profileData.key + "\":[" + type + "]";
								RequestUtility.sendUpdateProfile(_instance.get(), type, profileData.key, !fromSection, fromSection ? profileData.other : experienceFragment.updatedData, profileData.key, _instance.get());
							}
						} else return;
					} else if (profileData.isAddress || (subField != null && subField.isAddress) || (profileData.key.equalsIgnoreCase("addresses") && fromSection)) {
						Fragment fragment = getSupportFragmentManager().findFragmentByTag(EditAddressFragment.TAG);
						if (fragment != null && fragment.isVisible()) {
							EditAddressFragment addressFragment = (EditAddressFragment) fragment;
							ArrayList<String> data = addressFragment.getData();
							if (data == null) return;
							String type = TextUtils.join(",", data);
							if (hasSubField) {
								Intent intent = new Intent();
								intent.putExtra("data", type);
								intent.putExtra("whom", subField.key);
								setResult(200, intent);
                                isActivityPerformed = true;
                                finish();
                                return;
							} else {
                                if (fromSection) type = "\"" + profileData.key + "\":[" + type + "]";
                                RequestUtility.sendUpdateProfile(_instance.get(), type, profileData.key, !fromSection, fromSection ? profileData.other : addressFragment.updatedData, profileData.key, _instance.get());
							}
						} else return;
					} else {
						if (skillsSelectionActive) {
							// Confirms the picker: selectedSkills is cleared first, so a picker
							// without an adapter or temp list leaves it empty. The general
							// fragment is then rebuilt with "fromSkill" set and the section title
							// restored, returning before any request.
							SelectSkillsFragment aFragment = ((SelectSkillsFragment) getSupportFragmentManager().findFragmentByTag("SelectSkillsFragment"));
							selectedSkills.clear();

							if (aFragment!=null		&&	aFragment.skillsAdapter!=null && aFragment.skillsAdapter.tempSkillList!=null) {
								selectedSkills.addAll(aFragment.skillsAdapter.tempSkillList);
							}

							Fragment newFragment = new EditProfileFragment();
							Bundle bundle = new Bundle();
							bundle.putParcelableArrayList("selectedSkills", selectedSkills);
							bundle.putBoolean("fromSkill", true);
							newFragment.setArguments(bundle);
							getSupportFragmentManager().beginTransaction().replace(R.id.container, newFragment, EditProfileFragment.TAG).commitNow();
							skillsSelectionActive = false;
							headerBar.setActivityName(profileData.label, _instance.get(), true);
							return;
						} else {
							Fragment fragment = getSupportFragmentManager().findFragmentByTag(EditProfileFragment.TAG);
							if (fragment != null && fragment.isVisible()) {
								EditProfileFragment editProfileFragment = (EditProfileFragment) fragment;
								ArrayList<String> data = editProfileFragment.getData();
								if (data == null) return;
								String type = TextUtils.join(",", data);

								// General fields always send the flag false along with the
								// fragment's mainData.
								RequestUtility.sendUpdateProfile(this, type, profileData.key, false, editProfileFragment.mainData, profileData.key
										, _instance.get());
							} else return;
						}
					}
					// Reached only after one of the sendUpdateProfile calls above; cacheModified
					// dismisses it.
					ProgressDialogHandler.show(_instance.get(), getString(R.string.processing_str), true, false, PostView.U0);
				}
		} else super.onClick(view);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here and handled by restoreRecentModels.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			restoreRecentModels();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home behaves like back; every item reports handled.
		if (item.getItemId()== android.R.id.home) {
			restoreRecentModels();
		}
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Refreshes the shared reference when the activity comes back to the foreground.
		_instance = new WeakReference<>(this);

	}
	/**
	 * Swaps in the skills picker with the current selection and the given title. Its tag
	 * "SelectSkillsFragment" is the one onClick looks up, and the flag makes the action button and
	 * back close the picker.
	 */
	public void showSkillsFragment(String key, String title) {
		skillsSelectionActive=true;
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("selectedSkills", selectedSkills);
		Fragment fragment = new SelectSkillsFragment();
		headerBar.setActivityName(title, _instance.get(), true);
		fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "SelectSkillsFragment").commitNow();
	}
}
