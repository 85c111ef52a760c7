package com.ms.engage.device;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ms.engage.AppDriver;
import com.ms.engage.ui.CompanyInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The company page opens from its menu entry, under the company's title. */
@RunWith(RobolectricTestRunner.class)
public class CompanyPageTest {
    @Test
    public void companyPageOpens() throws Exception {
        Device.signedInAndStarted("bob@acme.test", "bob-pass-2");
        Intent entry = new Intent(RuntimeEnvironment.getApplication(), CompanyInfoActivity.class).putExtra("from_side_navigation", true)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        CompanyInfoActivity screen = Robolectric.buildActivity(CompanyInfoActivity.class, entry).setup().get();
        AppDriver.idleUntil(() -> false, 5000);
        Device.tick();
        String shown = AppDriver.texts(screen);
        assertFalse("the company page closed", screen.isFinishing());
        assertTrue(shown, shown.startsWith("Company\n"));
    }
}
