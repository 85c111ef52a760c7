package com.ms.engage.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.MAIntentChooserActivity;
import com.ms.engage.ui.MAWebView;
import com.ms.engage.utils.Utility;

/**
 * Opens a link inside the app when it belongs to the app: "mangoapps://" links go to the screen
 * they name (through {@link MAIntentChooserActivity}), and pages of the company's own server open
 * in the in-app web view. Any other link is left to the caller.
 */
public class LinkifyWithMangoApps {

    private static final String TAG = "LinkifyWithMangoApps";

    private final Context context;
    private final Intent intent;

    public LinkifyWithMangoApps(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    /** @return true when the link was opened inside the app */
    public boolean handleLinkifyText() {
        if (context == null || intent == null || intent.getData() == null) {
            return false;
        }
        Uri uri = intent.getData();
        String url = uri.toString().trim();
        Intent target;
        if ("mangoapps".equalsIgnoreCase(uri.getScheme())) {
            target = new Intent(context, MAIntentChooserActivity.class);
            target.setData(uri);
        } else if (Utility.isManngoAppsURL(url, false)) {
            target = new Intent(context, MAWebView.class);
            target.putExtra("url", url);
            target.putExtra("title", "");
        } else {
            Log.d(TAG, "not an app link: " + url);
            return false;
        }
        if (intent.hasExtra("key")) {
            target.putExtra("key", intent.getStringExtra("key"));
        }
        if (!(context instanceof Activity)) {
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).isActivityPerformed = true;
        }
        context.startActivity(target);
        return true;
    }
}
