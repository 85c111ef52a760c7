package com.ms.engage.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.service.AudioExoService;
import com.ms.engage.ui.CompanyNewsScreen;
import com.ms.engage.ui.NewReaderPostDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bob opens the company's posts: the server's post is listed, its podcast button plays its voice, and it opens in the reader. */
@RunWith(RobolectricTestRunner.class)
public class CompanyPostsTest {
    @Test
    public void aPostIsListedPlaysAndOpens() throws Exception {
        CompanyNewsScreen news = AppDriver.openFromMenu("bob@acme.test", "bob-pass-2", "Company News", CompanyNewsScreen.class);
        String text = "The office is closed for the public holiday.";
        assertTrue(AppDriver.texts(news), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(news), text) != null, 20000));

        AppDriver.tap(news.findViewById(R.id.podcastIcon));
        assertTrue(AppDriver.idleUntil(() -> {
            SimpleExoPlayer player = AppDriver.tick(AudioExoService.Companion.getPlayer()); // the player's thread works by the looper clock
            return player != null && player.getDuration() > 0;
        }, 20000));
        assertEquals("/files/455/All-hands recap.wav", AudioExoService.Companion.getPlayer().getCurrentMediaItem().localConfiguration.uri.getPath());
        assertEquals("Office closed on Monday", AudioExoService.Companion.getName());

        AppDriver.tap(news, text);
        NewReaderPostDetailActivity post = AppDriver.follow(news, NewReaderPostDetailActivity.class, 10000);
        // the server's post: its author under the title, its page in the reader's web view
        assertTrue(AppDriver.texts(post), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(post)).contains("Alice Admin"), 10000));
        assertTrue(shadowOf((WebView) post.findViewById(R.id.postWebView)).getLastLoadedUrl().endsWith("/posts/701"));
    }
}
