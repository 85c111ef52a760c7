// Stand-in for im.ene.toro.ToroUtil (Toro 3, not served by any registry): only visibleAreaOffset.
package im.ene.toro;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.NonNull;

public final class ToroUtil {

    private ToroUtil() {
    }

    /**
     * Share (0..1) of the player view's drawn area that is visible on screen. The parent is not
     * needed for the measure: the view's global visible rect is already clipped by every ancestor.
     */
    public static float visibleAreaOffset(@NonNull ToroPlayer player, ViewParent parent) {
        View playerView = player.getPlayerView();
        Rect drawRect = new Rect();
        playerView.getDrawingRect(drawRect);
        int drawArea = drawRect.width() * drawRect.height();

        Rect visibleRect = new Rect();
        boolean visible = playerView.getGlobalVisibleRect(visibleRect, new Point());
        if (!visible || drawArea <= 0) {
            return 0f;
        }
        return visibleRect.width() * visibleRect.height() / (float) drawArea;
    }
}
