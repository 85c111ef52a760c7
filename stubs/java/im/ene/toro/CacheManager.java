// Stand-in for im.ene.toro.CacheManager (Toro 3, not served by any registry): lets an adapter give
// each player order a stable key, under which the Container keeps its saved PlaybackInfo.
package im.ene.toro;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface CacheManager {

    @NonNull
    Object getKeyForOrder(int order);

    @Nullable
    Integer getOrderForKey(@NonNull Object key);
}
