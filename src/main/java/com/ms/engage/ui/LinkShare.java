package com.ms.engage.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ms.engage.R;
import com.ms.engage.widget.MAToast;

/**
 * Actions for one link taken from a feed (the "link" extra): open it in the browser, copy it, or
 * share it with another app. The screen is only the choice dialog and closes with it.
 */
public class LinkShare extends BaseActivity {

    private String link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        link = getIntent().getStringExtra("link");
        if (link == null || link.trim().isEmpty()) {
            isActivityPerformed = true;
            finish();
            return;
        }
        String[] actions = {getString(R.string.str_open_link), getString(R.string.copy_to_clipboard), getString(R.string.str_share)};
        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setTitle(link)
                .setItems(actions, (dialog, which) -> {
                    if (which == 0) {
                        openLink();
                    } else if (which == 1) {
                        copyLink();
                    } else {
                        shareLink();
                    }
                })
                .setOnDismissListener(dialog -> {
                    isActivityPerformed = true;
                    finish();
                })
                .show();
    }

    /** Links without a scheme (phone numbers and mail addresses have theirs removed) open as web pages. */
    private void openLink() {
        String url = link.contains("://") ? link : "http://" + link;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        isActivityPerformed = true;
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    private void copyLink() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("link", link));
            MAToast.makeText(this, getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT);
        }
    }

    private void shareLink() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, link);
        isActivityPerformed = true;
        startActivity(Intent.createChooser(intent, getString(R.string.str_share)));
    }
}
