/*
 * Callback that reports a clicked view together with an integer view type.
 */
package com.ms.engage.ui;

import android.view.View;

public interface OnItemClick {

    public void onItemClick(View view, int viewType);
}
