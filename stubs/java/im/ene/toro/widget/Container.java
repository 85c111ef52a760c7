// Stand-in for im.ene.toro.widget.Container (Toro 3, not served by any registry): a RecyclerView
// that manages the ToroPlayer view holders it shows. Whenever the list comes to rest (scroll idle,
// layout, a programmatic scroll, a new selector), it asks its PlayerSelector which of the players
// that want to play should play, initializes and plays those and pauses the others; a player whose
// view leaves the list is paused and released. Playback state is kept per player order (or per
// the CacheManager's key for it) so that a player resumes where it stopped.
package im.ene.toro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import im.ene.toro.CacheManager;
import im.ene.toro.PlayerSelector;
import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;

public class Container extends RecyclerView {

    private static final String TAG = "Container";

    /** Which managed players filterBy returns. */
    public enum Filter {
        /** Players that are playing now. */
        PLAYING,
        /** Every player whose view is attached to this container. */
        MANAGING
    }

    private static final Comparator<ToroPlayer> BY_ORDER = (a, b) -> Integer.compare(a.getPlayerOrder(), b.getPlayerOrder());

    private final List<ToroPlayer> managedPlayers = new ArrayList<>();
    private final Map<Object, PlaybackInfo> savedInfo = new HashMap<>();
    private PlayerSelector playerSelector = PlayerSelector.DEFAULT;
    private CacheManager cacheManager;

    private final Runnable updateRunnable = this::updatePlayback;

    public Container(Context context) {
        super(context);
    }

    public Container(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public Container(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlayerSelector(@NonNull PlayerSelector playerSelector) {
        this.playerSelector = playerSelector;
        updatePlayback();
    }

    public void setCacheManager(@Nullable CacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    /** The managed players that match the filter, in player order. */
    @NonNull
    public List<ToroPlayer> filterBy(Filter filter) {
        List<ToroPlayer> result = new ArrayList<>();
        for (ToroPlayer player : managedPlayers) {
            if (filter == Filter.MANAGING || player.isPlaying()) {
                result.add(player);
            }
        }
        Collections.sort(result, BY_ORDER);
        return result;
    }

    public void savePlaybackInfo(int order, @Nullable PlaybackInfo playbackInfo) {
        if (order >= 0 && playbackInfo != null) {
            savedInfo.put(keyForOrder(order), playbackInfo);
        }
    }

    /** The state saved for this order, or a fresh PlaybackInfo (start from the beginning). */
    @NonNull
    public PlaybackInfo getPlaybackInfo(int order) {
        PlaybackInfo info = order >= 0 ? savedInfo.get(keyForOrder(order)) : null;
        return info != null ? info : new PlaybackInfo();
    }

    /** The orders that have saved state; a new list that the caller may change. */
    @NonNull
    public Collection<Integer> getSavedPlayerOrders() {
        List<Integer> orders = new ArrayList<>();
        for (Object key : savedInfo.keySet()) {
            Integer order = cacheManager != null ? cacheManager.getOrderForKey(key) : (Integer) key;
            if (order != null) {
                orders.add(order);
            }
        }
        return orders;
    }

    private Object keyForOrder(int order) {
        return cacheManager != null ? cacheManager.getKeyForOrder(order) : order;
    }

    @Override
    public void onChildAttachedToWindow(@NonNull View child) {
        super.onChildAttachedToWindow(child);
        ViewHolder holder = getChildViewHolder(child);
        if (holder instanceof ToroPlayer && !managedPlayers.contains(holder)) {
            managedPlayers.add((ToroPlayer) holder);
            dispatchUpdate();
        }
    }

    @Override
    public void onChildDetachedFromWindow(@NonNull View child) {
        super.onChildDetachedFromWindow(child);
        ViewHolder holder = getChildViewHolder(child);
        if (holder instanceof ToroPlayer && managedPlayers.remove(holder)) {
            ToroPlayer player = (ToroPlayer) holder;
            if (player.isPlaying()) {
                savePlaybackInfo(player.getPlayerOrder(), player.getCurrentPlaybackInfo());
                player.pause();
            }
            player.release();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            dispatchUpdate();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            dispatchUpdate();
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // A programmatic scroll (scrollBy, scrollToPosition) ends without a state change.
        if (getScrollState() == SCROLL_STATE_IDLE) {
            dispatchUpdate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        dispatchUpdate();
    }

    /** Leaving the window frees every player; they are set up again when the container returns. */
    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(updateRunnable);
        for (ToroPlayer player : new ArrayList<>(managedPlayers)) {
            if (player.isPlaying()) {
                savePlaybackInfo(player.getPlayerOrder(), player.getCurrentPlaybackInfo());
                player.pause();
            }
            player.release();
        }
        super.onDetachedFromWindow();
    }

    private void dispatchUpdate() {
        removeCallbacks(updateRunnable);
        post(updateRunnable);
    }

    /** Plays what the selector picks among the players that want to play, pauses the rest. */
    private void updatePlayback() {
        if (getScrollState() != SCROLL_STATE_IDLE) {
            return;
        }
        List<ToroPlayer> candidates = new ArrayList<>();
        for (ToroPlayer player : managedPlayers) {
            if (player.wantsToPlay()) {
                candidates.add(player);
            }
        }
        Collections.sort(candidates, BY_ORDER);
        Collection<ToroPlayer> toPlay = playerSelector.select(this, candidates);

        for (ToroPlayer player : filterBy(Filter.MANAGING)) {
            if (!toPlay.contains(player) && player.isPlaying()) {
                savePlaybackInfo(player.getPlayerOrder(), player.getCurrentPlaybackInfo());
                player.pause();
            }
        }
        for (ToroPlayer player : toPlay) {
            if (!player.isPlaying()) {
                Log.d(TAG, "play order " + player.getPlayerOrder());
                player.initialize(this, getPlaybackInfo(player.getPlayerOrder()));
                player.play();
            }
        }
    }
}
