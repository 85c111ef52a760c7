package com.ms.engage.widget.exoplyer2;

/**
 * Implemented by an adapter that owns a video player, so the hosting activity can release it when
 * it pauses or is destroyed and re-bind it after a configuration change.
 */
public interface IReleasePlayer {

    /** Stops and releases the player. */
    void cleanUpPlayer();

    /** Forgets the URL that was playing, so it is not resumed. */
    void cleanUpURL();

    /** Called after a configuration change so the adapter can redraw its player views. */
    void notifyAdapterForConfigChange();
}
