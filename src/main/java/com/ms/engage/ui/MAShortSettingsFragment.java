/*
 * A fragment inside MAShortSettingsScreen that shows a short settings list and sends taps on its
 * rows to other screens. onCreateView inflates the layout; onActivityCreated attaches click
 * handling to the feedback, sign-in help and about rows. onResume, in portal builds only, shows or
 * hides the home-icon and change-company rows based on stored preferences. Each launch sets the
 * parent's isActivityPerformed flag first. Sending feedback needs storage permission, which is
 * requested when missing; onRequestPermissionsResult then sends feedback or points the user to the
 * settings dialog.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ms.engage.R;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.WeakReference;

public class MAShortSettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * The tag uses the host screen's simple name, not this fragment's.
     */
    protected static final String TAG = MAShortSettingsScreen.class.getSimpleName();
    private MAShortSettingsScreen parentActivity;
    private View rootView;
    /**
     * Created in onCreate, which must run before onActivityCreated and onResume, since both hand
     * listenerRef.get() to setOnClickListener.
     */
    private WeakReference<MAShortSettingsFragment> listenerRef;

    public MAShortSettingsScreen getParentActivity() {
        // Cached on first use; this assumes the host activity is an MAShortSettingsScreen and
        // throws ClassCastException otherwise.
        if (parentActivity == null) {
            parentActivity = (MAShortSettingsScreen) getActivity();
        }

        return parentActivity;
    }

    /**
     * Launch Help Screen
     */
    protected void handleReview() {

        Intent intent = new Intent(getParentActivity(), Help.class);
        // The parent's flag is set before startActivity, as in every other launch in this
        // fragment.
        getParentActivity().isActivityPerformed = true;
        startActivity(intent);
    }

    /**
     * Fragment Activity Created
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needs rootView from onCreateView, which runs before onActivityCreated.
        rootView.findViewById(R.id.send_feedback_preference).setOnClickListener(listenerRef.get());
        rootView.findViewById(R.id.sign_in_help_preference).setOnClickListener(listenerRef.get());
        rootView.findViewById(R.id.about_preference_key).setOnClickListener(listenerRef.get());
    }

    /**
     * onClick Listener
     */
    @Override
    public void onClick(View v) {
        // Set for every tap, including rows that launch nothing.
        getParentActivity().isActivityPerformed = true;

        if (v.getId() == R.id.changeHomeScreenIcon) {
            Intent returnIntent = new Intent(Intent.ACTION_MAIN);
            // Starts an activity in the com.ms.portal package by explicit class name, passing
            // fromShortSetting so that screen knows where it was opened from.
            returnIntent.setClassName("com.ms.portal", "com.ms.portal.PersonalizeHomeIconActivity");
            returnIntent.putExtra("fromShortSetting", true);
            getParentActivity().isActivityPerformed = true;
            startActivity(returnIntent);
        } else if (v.getId() == R.id.changeCompanyText) {
            Intent returnIntent = new Intent(Intent.ACTION_MAIN);
            // Opens company selection with showBack set to true.
            returnIntent.setClassName("com.ms.portal", "com.ms.portal.MASelectCompany");
            returnIntent.putExtra("showBack", true);
            getParentActivity().isActivityPerformed = true;
            startActivity(returnIntent);
        } else if (v.getId() == R.id.about_preference_key) {
            showAboutScreen();
        } else if (v.getId() == R.id.send_feedback_preference) {
            // Without storage permission the request is made, and its result arrives in
            // onRequestPermissionsResult.
            if (PermissionUtil.checkStoragePermission(getActivity())) {
                Utility.sendFeedback(getParentActivity(), getParentActivity().userName,
                        getParentActivity().domainName,
                        Utility.getUserRole(getParentActivity()),
                        Utility.getCurrentChannel(getParentActivity()));
            } else {
                PermissionUtil.askStorageStatePermission(getParentActivity());
            }
        } else if (v.getId() == R.id.sign_in_help_preference) {
            handleReview();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listenerRef = new WeakReference<>(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.short_preferences_fragment, container, false);
        return rootView;
    }

    /**
     * Handle Permission related callback
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only PERMISSION_REQUEST_CODE is handled, and only when no rationale is to be shown, which
        // covers a first denial as well as "never ask again". Only the first permission is
        // checked.
        if (requestCode == PermissionUtil.PERMISSION_REQUEST_CODE
                && permissions.length > 0
                && !ActivityCompat.shouldShowRequestPermissionRationale(getParentActivity(), permissions[0])) {
            //User has denied permission and checked the never show again
            // so check if permission was granted now
            if (ContextCompat.checkSelfPermission(getParentActivity(), permissions[0])
                    == PackageManager.PERMISSION_GRANTED) {
                Utility.sendFeedback(getParentActivity(), getParentActivity().userName,
                        getParentActivity().domainName,
                        Utility.getUserRole(getParentActivity()),
                        Utility.getCurrentChannel(getParentActivity()));
            } else {
                //Permission is still denied
                PermissionUtil.showPermissionDialogSetting(getParentActivity(), permissions[0], false);
            }
        }
        // The superclass is called for every request code, after this fragment's own handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Resume Fragment
     */
    @Override
    public void onResume() {
        super.onResume();

        // The home-icon and company rows are managed only in portal builds; elsewhere they keep
        // their layout settings.
        if (getResources().getBoolean(R.bool.isPortalApp)) {
            SharedPreferences sharedPreferenceManager = SettingPreferencesUtility.INSTANCE.get(getContext());
            // When no app has been selected yet, the status bar icon colour is set on the parent.
            if (sharedPreferenceManager.getString("Selected App", null) == null) {
                MAThemeUtil.INSTANCE.setStatusBarIconColor(getParentActivity());
            }

            // The home-icon row is hidden once an icon has been set or the company step was
            // skipped; otherwise it is shown and wired to onClick.
            if (sharedPreferenceManager.getBoolean("IS_HOME_ICON_SET", false)
                    || sharedPreferenceManager.getBoolean("select_without_company", false)) {
                rootView.findViewById(R.id.changeHomeScreenIcon).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.changeHomeScreenIcon).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.changeHomeScreenIcon).setOnClickListener(listenerRef.get());
            }

            SharedPreferences preferenceManager = PulsePreferencesUtility.INSTANCE.get(getContext());
            // Defaults to true, so the change-company row is shown unless the flag is stored as
            // false; there is no else, so it then keeps its layout visibility.
            boolean lastLoggedInPref = preferenceManager.getBoolean("last_logged_in", true);
            if (lastLoggedInPref) {
                rootView.findViewById(R.id.changeCompanyText).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.changeCompanyText).setOnClickListener(listenerRef.get());
            }
        }
    }

    /**
     * Open About Activity
     */
    protected void showAboutScreen() {
        // Opens the About screen after setting the parent's flag.
        Intent intent = new Intent(getParentActivity(), About.class);
        getParentActivity().isActivityPerformed = true;
        startActivity(intent);
    }
}
