/*
 * Keeps the compose screen's overlay views in step with a bottom sheet. While the sheet slides, a
 * dim layer is shown, with its alpha taken from the screen's getAlphaForSlideOffset. When the
 * sheet is hidden, the dim layer and the talk overlap are removed and the special-menu icon and
 * title are restyled. When it is expanded, the overlap appears and the presence info animates.
 * Other states change nothing.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ms.engage.R;
import com.ms.engage.utils.MAThemeUtil;

class ComposeBottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback{
    final MAComposeScreen screen;

    ComposeBottomSheetCallback(MAComposeScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        switch (newState) {
            case BottomSheetBehavior.STATE_HIDDEN:
                Log.d(MAComposeScreen.TAG, "onStateChanged: Hidden");
                // With a special menu, the icon takes the theme colour and its title stays
                // selected after the sheet hides. Without one, both go back to the default chat
                // icon colour and unselected.
                if (screen.hasSpecialMenu) {
                    MAThemeUtil.INSTANCE.setTextViewColor(screen.specialMenuIcon, ContextCompat.getColor(screen._instance.get(), R.color.theme_color));
                    screen.specialMenuView.findViewById(R.id.title_special_menu).setSelected(true);

                } else {
                    MAThemeUtil.INSTANCE.setTextViewColor(screen.specialMenuIcon, ContextCompat.getColor(screen._instance.get(), R.color.chat_icon_default_color));
                    screen.specialMenuView.findViewById(R.id.title_special_menu).setSelected(false);

                }
                // Hides the dim layer that onSlide made visible, because onSlide only ever shows
                // it.
                screen.findViewById(R.id.dim_layout).setVisibility(View.GONE);
                screen.findViewById(R.id.oc_overlap_for_talk).setVisibility(View.GONE);

                break;
            case BottomSheetBehavior.STATE_EXPANDED:
            {
                // The overlap is shown only on full expansion and removed again in the hidden
                // case.
                screen.findViewById(R.id.oc_overlap_for_talk).setVisibility(View.VISIBLE);
                screen.animatePresenceInfo();
                Log.d(MAComposeScreen.TAG, "onStateChanged: Expanded");
            }
            break;
        }
    }
    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        screen.findViewById(R.id.dim_layout).setVisibility(View.VISIBLE);
        // The offset is multiplied by ten before mapping, so 0.05 passes 0.5. The same value is
        // computed again for the log line below.
        screen.findViewById(R.id.dim_layout).setAlpha(screen.getAlphaForSlideOffset(slideOffset*10));
        Log.d(MAComposeScreen.TAG, CommonHelpers.newBuilderFromString("onSlide: ").append(screen.getAlphaForSlideOffset(slideOffset*10)).toString());
    }
}
