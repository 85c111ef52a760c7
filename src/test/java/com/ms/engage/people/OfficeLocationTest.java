package com.ms.engage.people;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.ms.engage.AppDriver;
import com.ms.engage.ui.CompanyInfoActivity;
import com.ms.engage.ui.LocationScreenAsLandingPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Bob opens the company pages (a library item's link), taps the office locations page, sees the server's offices and opens one's details. */
@RunWith(RobolectricTestRunner.class)
public class OfficeLocationTest {
    @Test
    public void anOfficeLocationOpens() throws Exception {
        // the pages' list is the link a library item holds (the side menu's company row opens the first page)
        CompanyInfoActivity pages = AppDriver.companyPagesList("bob@acme.test", "bob-pass-2");
        assertTrue(AppDriver.texts(pages), AppDriver.idleUntil(() -> AppDriver.texts(pages).contains("Our offices"), 20000));
        AppDriver.tap(pages, "Our offices");
        LocationScreenAsLandingPage screen = AppDriver.follow(pages, LocationScreenAsLandingPage.class, 10000);
        assertTrue(AppDriver.texts(screen), AppDriver.idleUntil(() -> AppDriver.texts(screen).contains("Name: Head Office\nAddress: 1 Main Street, Springfield")
                && AppDriver.texts(screen).contains("Name: Harbour Studio"), 20000));

        AppDriver.tap(screen, "Name: Head Office\nAddress: 1 Main Street, Springfield");
        assertTrue(AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 15000));
        Dialog details = ShadowDialog.getLatestDialog();
        String shown = String.valueOf(((TextView) details.findViewById(android.R.id.message)).getText());
        assertTrue(shown, shown.contains("Phone: +1 555 0100") && shown.contains("Opening hours: Mon-Fri 8:00-18:00"));
    }
}
