package com.ms.engage.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.ms.engage.R;
import com.ms.engage.ui.ShareScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Text another app shares (ACTION_SEND text/plain) lands in the composer. */
@RunWith(RobolectricTestRunner.class)
public class ShareTextTest {
    @Test
    public void sharedTextReachesTheComposer() throws Exception {
        Device.signedInAndStarted("bob@acme.test", "bob-pass-2");
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .setClassName(RuntimeEnvironment.getApplication(), ShareScreen.class.getName())
                .putExtra(Intent.EXTRA_SUBJECT, "Quarterly numbers")
                .putExtra(Intent.EXTRA_TEXT, "Have a look at https://example.org/q3");
        ShareScreen screen = Robolectric.buildActivity(ShareScreen.class, send).setup().get();
        Device.tick();

        assertFalse("the share screen closed", screen.isFinishing());
        EditText composer = screen.findViewById(R.id.compose_msg);
        assertEquals("Quarterly numbers\nHave a look at https://example.org/q3", composer.getText().toString());
    }
}
