/*
 * Hosts NotificationListFragment under a notifications header and redraws it from the cache
 * whenever a request answer arrives. cacheModified turns each answer that the base class leaves
 * unhandled into a what 1 message. handleUI then hides the header loader and rebuilds the
 * fragment's list.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.widget.MAToolBar;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * The bell: the latest notifications (NotificationListFragment) sliding up over the current screen,
 * with "mark all as read" and "view all". The fragment's requests answer here and redraw its list.
 */
public class NotificationCombinationScreen extends EngageBaseActivity {

    public MAToolBar maHeaderBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_combination_screen);
        maHeaderBar = new MAToolBar(this, (Toolbar) findViewById(R.id.headerBar));
        maHeaderBar.setActivityName(getString(R.string.str_notifications), this, true);
        // The fragment is added only on first creation; after a recreation the fragment manager
        // restores the existing one.
        if (savedInstanceState == null) {
            // with nothing cached the list asks the server for the latest
            Cache.isNotificationReqSend = true;
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, NotificationListFragment.Companion.getInstance(), NotificationListFragment.TAG).commit();
        }
    }

    /** Redraws the notifications from the cache. */
    public void buildNotificationList() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(NotificationListFragment.TAG);
        // Skipped when the fragment is missing or has no view yet.
        if (fragment != null && fragment.getView() != null)
            ((NotificationListFragment) fragment).buildList();
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        MResponse response = super.cacheModified(transaction);
        if (!response.isHandled) {
            // A non-blank error text is posted first as a what -1 message, which handleUI passes
            // to the base class; the what 1 redraw follows on success and on error alike.
            if (response.isError && response.errorString != null && response.errorString.trim().length() > 0)
                mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, response.errorString));
            mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, response.isError ? 4 : 3));
        }
        return response;
    }

    @Override
    public void handleUI(Message msg) {
        if (msg.what == 1) {
            maHeaderBar.hideProgressLoaderInUI();
            buildNotificationList();
            return;
        }
        super.handleUI(msg);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow exits the same way as back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        isActivityPerformed = true;
        finish();
        // Leaves with the slide_out_to_bottom animation while the screen below stays in place.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_to_bottom);
    }
}
