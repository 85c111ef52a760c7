package com.ms.engage.ui;

import android.animation.LayoutTransition;
import android.view.View;
import android.view.ViewGroup;

/**
 * Drops the layout transition from a row once its checkbox animation ends, so later changes to
 * the row are not animated.
 */
class MessageListTransitionListener implements LayoutTransition.TransitionListener {

    @Override
    public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
    }

    @Override
    public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
        container.setLayoutTransition(null);
    }
}
