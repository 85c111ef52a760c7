/*
 * Opens the screen for a bottom-menu item once its animation ends, first clearing the menu
 * drawer's selected index to -1 and then calling Utility.callActivity with the item's model.
 * Cancel, repeat and start do nothing, so a cancelled animation opens nothing.
 */
package com.ms.engage.ui;

import android.animation.Animator;
import android.util.Log;

import com.ms.engage.utils.Utility;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import ms.imfusion.model.BaseGridModel;

//Listener for Bottom menu animation
class ModelAnimatorListener implements Animator.AnimatorListener {
    final BottomMenuAdapter adapter;
    final BaseGridModel model;
    ModelAnimatorListener(BottomMenuAdapter bottomMenuAdapter, BaseGridModel model) {
        this.adapter = bottomMenuAdapter;
        this.model = model;
    }

    @Override
    public void onAnimationCancel(Animator arg0) {

    }

    @Override
    public void onAnimationEnd(Animator arg0) {
        MenuDrawer.setSelectedIndex(-1);
        // The adapter's activity must be a BaseActivity, or this cast throws.
        Utility.callActivity(this.model, (BaseActivity) this.adapter.activity);
        Log.d("TIME_CHECK","Bottom callActivity -- END "+System.currentTimeMillis());
    }

    @Override
    public void onAnimationRepeat(Animator arg0) {

    }

    @Override
    public void onAnimationStart(Animator arg0) {

    }
}
