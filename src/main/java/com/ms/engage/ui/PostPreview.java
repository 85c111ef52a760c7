/*
 * Shows a read-only post preview screen under a toolbar titled with the view text. It reveals the
 * announcement and must-read labels when the launching intent's extras set those flags to true.
 * With no extras at all it finishes immediately. Back and the toolbar home item both set
 * isActivityPerformed before finishing.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;

public class PostPreview extends EngageBaseActivity{
    private MAToolBar toolBar;
    /**
     * Static but weak, so the field does not keep a finished activity alive; each onCreate
     * reassigns it.
     */
    private static WeakReference<PostPreview> activityRef;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_preview);
        activityRef = new WeakReference<PostPreview>(PostPreview.this);

        Toolbar headerBar = findViewById(R.id.headerBar);

        toolBar = new MAToolBar(activityRef.get(),headerBar);
        toolBar.removeAllActionViews();
        String titleName = getString(R.string.view_txt);
        toolBar.setActivityName(titleName,activityRef.get(),true);
        toolBar.setTitleTextColor(R.color.header_bar_title_txt_color);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing or false flag leaves the label at its layout default visibility.
            if (bundle.containsKey(Constants.ANNOUNCEMENT)) {
                if (bundle.getBoolean(Constants.ANNOUNCEMENT)) {
                    findViewById(R.id.announcement_txt).setVisibility(View.VISIBLE);
                }
            }
            if (bundle.containsKey(Constants.MUST_READ)) {
                if (bundle.getBoolean(Constants.MUST_READ)) {
                    findViewById(R.id.mustread_txt).setVisibility(View.VISIBLE);
                }
            }
        }else {
            // finish() does not stop onCreate; the method simply returns after this branch.
            isActivityPerformed = true;
            finish();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isActivityPerformed = true;
            finish();
            // Returning true consumes the back key, so the default handling does not run after
            // finish.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            isActivityPerformed = true;
            finish();
        }
        // The home item still reaches super after finishing, and super's return value is passed
        // back.
        return super.onOptionsItemSelected(item);
    }
}
