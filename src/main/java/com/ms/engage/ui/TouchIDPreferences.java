/*
 * Settings screen that hosts TouchIDFragment under a toolbar whose title depends on whether
 * fingerprint hardware support was detected. Both the hardware back key and the toolbar home
 * button go through handleBackKey. It reports RESULT_OK when the screen was launched with
 * fromBackground, then finishes and plays the closing transition. On KitKat and newer, the home
 * button first runs the notification settings check.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;

public class TouchIDPreferences extends EngageBaseActivity implements View.OnClickListener
{

    /**
     * Set in onCreate. handleBackKey dereferences it, so back handling relies on onCreate having
     * run.
     */
    protected WeakReference<TouchIDPreferences> _instance;

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Set for every key press before the back check, not just for back.
        isActivityPerformed = true;
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            handleBackKey();
            // Consuming back here stops the default handling from finishing the activity a second
            // time.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleBackKey()
    {
        // Only a launch marked fromBackground reports RESULT_OK; otherwise no result is set here.
        if(getIntent()!=null && getIntent().getBooleanExtra("fromBackground",false))
        {
            setResult(Activity.RESULT_OK);
        }

        isActivityPerformed = true;
        finish();
        UiUtility.endActivityTransition(_instance.get());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        _instance = new WeakReference<TouchIDPreferences>(this);
        // When this check returns true, onCreate returns before any layout, toolbar or fragment is
        // set up.
        if(Utility.checkBaseActivityInstanceLife(_instance.get()))
            return;
        super.setContentView(R.layout.layout_with_simple_listview_only);
        final Toolbar toolbar = findViewById(R.id.header_bar);
        MAToolBar maToolBar = new MAToolBar(_instance.get(), toolbar);
        maToolBar.setActivityName(getResources().getString(R.string.settings_str), _instance.get(), true);
        // The title depends on EngageApp.hasFingerPrintHardwareSupport: exactly 1 picks
        // touch_id_and_pin_str, and any other value picks str_set_passcode.
        Utility.setOCHeaderBar(maToolBar, (EngageApp.hasFingerPrintHardwareSupport==1)?getResources().getString(R.string.touch_id_and_pin_str):getResources().getString(R.string.str_set_passcode), _instance.get());
        // The fragment is committed allowing state loss, so the commit still goes through if state
        // was already saved, but it may be lost on restore.
        if (getSupportFragmentManager() != null)
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content, new TouchIDFragment(), TouchIDFragment.TAG)
                    .commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                if (_instance != null && _instance.get() != null)
                    Utility.checkForNotificationSettings(_instance.get(), _instance.get(), getIHttpTransactionListener());

            }
            handleBackKey();
        }

        // The item is still passed to super after handleBackKey, whether or not it was home.
        return super.onOptionsItemSelected(item);
    }
}
