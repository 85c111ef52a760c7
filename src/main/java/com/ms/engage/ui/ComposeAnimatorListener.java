package com.ms.engage.ui;

import android.animation.Animator;
import android.view.View;

/**
 * Shows the chat screen's effect animation (balloons, confetti) while it plays and hides it when it
 * ends; the listener then takes itself off the view, as playEffectAnimation adds a new one each time.
 */
class ComposeAnimatorListener implements Animator.AnimatorListener {
    final MAComposeScreen screen;

    ComposeAnimatorListener(MAComposeScreen maComposeScreen) {
        this.screen = maComposeScreen;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (screen.lottieAnimationView != null)
            screen.lottieAnimationView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (screen.lottieAnimationView != null) {
            screen.lottieAnimationView.setVisibility(View.GONE);
            screen.lottieAnimationView.removeAnimatorListener(this);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        onAnimationEnd(animation);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
