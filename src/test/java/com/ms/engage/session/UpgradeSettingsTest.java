package com.ms.engage.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ms.engage.AppDriver;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Engage;
import com.ms.engage.TestServer;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * At start the app asks the server's configuration; the release it offers (seed app_releases) is kept where the
 * upgrade prompt reads it. The prompt itself is off for this package (the store build), so it is not shown here.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeSettingsTest {
    @Test
    public void configurationAnswerKeepsTheOfferedRelease() throws Exception {
        AppDriver.restoreSession(TestServer.get(), "bob@acme.test", "bob-pass-2");
        AppDriver.follow(Robolectric.buildActivity(Engage.class).setup().get(), BaseFeedListActivity.class, 20000);
        assertTrue(AppDriver.idleUntil(() -> "2.5.0".equals(ConfigurationCache.app_version), 20000));
        assertEquals("com.ms.engage", ConfigurationCache.app_pkg_name);
        assertEquals("Engage for Android", ConfigurationCache.mobileAppDescription);
        assertFalse(ConfigurationCache.is_mandatory_upgrade);
        assertEquals("2.0.0", ConfigurationCache.last_mandatory_version);
        assertEquals("https://acme.engage.test/downloads/engage-2.5.0.apk", ConfigurationCache.download_url);
        assertEquals("Calendar event types and faster team lists.", ConfigurationCache.releaseNotes);
    }
}
