/*
 * Shows a chat message's full text as selectable, link-aware HTML under a toolbar titled from the
 * intent extras. onCreate reads the "message" and "headerName" extras, builds the toolbar and
 * renders the text after Utility.decodeTags. The toolbar's navigation tap, the hardware back key
 * and the home menu item all go through handleBack, which finishes the screen and plays the
 * closing transition.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.text.HtmlCompat;

import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;

/**
 * A chat message too long for its bubble, shown in full and selectable. Extras: "message" (the
 * text) and "headerName" (the title).
 */
public class MessageViewScreen extends BaseActivity {

    /**
     * Weak reference to this screen, handed to the toolbar and the transition helper in place of a
     * strong this.
     */
    private WeakReference<MessageViewScreen> instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = new WeakReference<>(this);
        setContentView(R.layout.message_view_layout);
        // A missing extra falls back to an empty string below, so the title and the HTML
        // conversion always get a non-null value.
        String message = getIntent().getStringExtra("message");
        String header = getIntent().getStringExtra("headerName");

        Toolbar toolbar = findViewById(R.id.header_bar);
        MAToolBar headerBar = new MAToolBar(instance.get(), toolbar);
        headerBar.setActivityName(header != null ? header : "", instance.get(), true);
        toolbar.setNavigationOnClickListener(v -> handleBack());

        TextView messageView = findViewById(R.id.message_txt);
        messageView.setText(HtmlCompat.fromHtml(Utility.decodeTags(message != null ? message : ""), HtmlCompat.FROM_HTML_MODE_LEGACY));
        messageView.setTextIsSelectable(true);
        // Set after setTextIsSelectable, which installs its own movement method; this one replaces
        // it so links in the message stay tappable.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void handleBack() {
        // The base class's flag is set before finishing, as every navigation in these screens
        // does.
        isActivityPerformed = true;
        finish();
        UiUtility.endActivityTransition(instance.get());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            // Consuming the key stops the default back handling from finishing the screen a second
            // time.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            handleBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
