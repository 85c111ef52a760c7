/*
 * Callback fired when a reaction list has loaded, with a position and type.
 */
package com.ms.engage.ui;

public interface OnReactionListLoadedListener {
    void onReactionListloaded(int position, int type);
}
