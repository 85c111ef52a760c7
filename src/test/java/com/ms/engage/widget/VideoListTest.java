/*
 * Fills a SwipeMenuRecyclerView with five plain 700-px rows whose holders are toro players, and
 * checks which row the list's player selector plays. The check runs first at rest and again after
 * a two-row scroll. Each holder logs play and pause with its adapter position into a shared list
 * that the failure message prints.
 */
package com.ms.engage.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import im.ene.toro.PlayerSelector;
import im.ene.toro.ToroPlayer;
import im.ene.toro.ToroUtil;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

/** A list of video rows, as the feed and chat lists hold them: scrolled, the video in view plays and the one gone pauses. */
@RunWith(RobolectricTestRunner.class)
public class VideoListTest {
    /**
     * Shared by every row and only read for the assertion message.
     */
    static final List<String> log = new ArrayList<>();

    /** A row whose video wants to play when more than half of it is in view, as the app's video holders decide. */
    static class VideoRow extends RecyclerView.ViewHolder implements ToroPlayer {
        boolean playing;

        VideoRow(View v) {
            super(v);
        }

        @Override public View getPlayerView() { return itemView; }
        /**
         * A fresh PlaybackInfo on each call, so no playback position is kept between calls.
         */
        @Override public PlaybackInfo getCurrentPlaybackInfo() { return new PlaybackInfo(); }
        @Override public void initialize(Container container, PlaybackInfo info) { }
        @Override public void play() { playing = true; log.add("play " + getAdapterPosition()); }
        @Override public void pause() { playing = false; log.add("pause " + getAdapterPosition()); }
        @Override public boolean isPlaying() { return playing; }
        @Override public void release() { playing = false; }
        /**
         * At least 55% of the row must show, so a 700-px row needs 385 px in view.
         */
        @Override public boolean wantsToPlay() { return ToroUtil.visibleAreaOffset(this, itemView.getParent()) >= 0.55; }
        @Override public int getPlayerOrder() { return getAdapterPosition(); }
    }

    @Test
    public void scrolledListPlaysTheVisibleVideo() throws Exception {
        ListWidgetsTest.Host host = Robolectric.buildActivity(ListWidgetsTest.Host.class).setup().get();
        SwipeMenuRecyclerView list = new SwipeMenuRecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setPlayerSelector(PlayerSelector.DEFAULT);
        list.setAdapter(new RecyclerView.Adapter<VideoRow>() {
            @Override public VideoRow onCreateViewHolder(ViewGroup parent, int type) {
                View v = new View(parent.getContext());
                // A fixed 700 px height makes a scroll of 1400 exactly two rows.
                v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 700));
                return new VideoRow(v);
            }
            @Override public void onBindViewHolder(VideoRow holder, int position) { }
            @Override public int getItemCount() { return 5; }
        });
        host.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Idling runs the layout and what the list posts after it, so holders exist and a player
        // has been chosen before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        VideoRow first = (VideoRow) list.findViewHolderForAdapterPosition(0);
        assertTrue("the first video plays", first.isPlaying());

        // Rows 0 and 1 leave the list and row 2's top lines up with the list's top, so row 2 now
        // has the most of itself showing.
        list.scrollBy(0, 1400); // the third row comes into view
        shadowOf(Looper.getMainLooper()).idle();
        VideoRow third = (VideoRow) list.findViewHolderForAdapterPosition(2);
        assertTrue("the video in view plays: " + log, third.isPlaying());
        assertFalse(first.isPlaying());
        // After the scroll, exactly one row in the list is playing.
        assertEquals(1, list.filterBy(Container.Filter.PLAYING).size());
    }
}
