package com.ms.engage.people;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.ms.engage.AppDriver;
import com.ms.engage.ui.LocationScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Bob opens the company pages' office locations, sees the server's offices and opens one's details. */
@RunWith(RobolectricTestRunner.class)
public class OfficeLocationTest {
    @Test
    public void anOfficeLocationOpens() throws Exception {
        // the intent a location page's row of the company pages builds (CompanyInfoActivity.onItemClick)
        Intent entry = new Intent(RuntimeEnvironment.getApplication(), LocationScreen.class).putExtra("id", "81").putExtra("name", "Our offices");
        LocationScreen screen = AppDriver.signInAndOpen("bob@acme.test", "bob-pass-2", entry);
        assertTrue(AppDriver.texts(screen), AppDriver.idleUntil(() -> AppDriver.texts(screen).contains("Name: Head Office\nAddress: 1 Main Street, Springfield")
                && AppDriver.texts(screen).contains("Name: Harbour Studio"), 20000));

        AppDriver.rowWith(screen.getWindow().getDecorView(), "Name: Head Office\nAddress: 1 Main Street, Springfield").performClick();
        assertTrue(AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 15000));
        Dialog details = ShadowDialog.getLatestDialog();
        String shown = String.valueOf(((TextView) details.findViewById(android.R.id.message)).getText());
        assertTrue(shown, shown.contains("Phone: +1 555 0100") && shown.contains("Opening hours: Mon-Fri 8:00-18:00"));
    }
}
