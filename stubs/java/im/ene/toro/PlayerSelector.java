// Stand-in for im.ene.toro.PlayerSelector (Toro 3, not served by any registry): picks, among the
// players of a Container that want to play, the ones to play.
package im.ene.toro;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import im.ene.toro.widget.Container;

public interface PlayerSelector {

    /**
     * @param items the players that want to play, in player order
     * @return the players to play; every other player of the container is paused
     */
    @NonNull
    Collection<ToroPlayer> select(@NonNull Container container, @NonNull List<ToroPlayer> items);

    /** The first player (lowest order) that wants to play. */
    PlayerSelector DEFAULT = (container, items) ->
            items.isEmpty() ? Collections.<ToroPlayer>emptyList() : Collections.singletonList(items.get(0));

    /** The player with the largest visible share; on a tie the lower order wins. */
    PlayerSelector BY_AREA = (container, items) -> {
        ToroPlayer best = null;
        float bestOffset = -1f;
        for (ToroPlayer player : items) {
            float offset = ToroUtil.visibleAreaOffset(player, container);
            if (offset > bestOffset) {
                best = player;
                bestOffset = offset;
            }
        }
        return best == null ? Collections.<ToroPlayer>emptyList() : Collections.singletonList(best);
    };

    /** Plays nothing: setting it pauses every player of the container. */
    PlayerSelector NONE = (container, items) -> Collections.emptyList();
}
