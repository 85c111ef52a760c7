/*
 * ViewPager page animation using one of four styles picked at construction. For each page,
 * position is its offset from the centre: 0 means centred and -1 or 1 means one page away. From it
 * the style derives alpha, horizontal shift and a uniform scale. Outside a style's active range
 * these reset to 1, 0 and 1, so reused pages lose old effects. FLOW only rotates the page.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ReaderViewPagerTransformer implements ViewPager.PageTransformer{
    public enum TransformType {
        FLOW,
        DEPTH,
        ZOOM,
        SLIDE_OVER
    }

    private final TransformType transformType;

    public ReaderViewPagerTransformer(TransformType transformType) {
        this.transformType = transformType;
    }

    @Override
    public void transformPage(View page, float position) {
        float alpha = 1;
        float translationX = 0;
        float scale = 1;

        switch (transformType) {
            case SLIDE_OVER:
                // Only the page leaving to the left changes, and its shift cancels the scroll so
                // it stays put beneath the incoming page. E.g. position -0.5 gives scale 0.925,
                // alpha 0.5 and a shift of half a page width.
                if (position < 0 && position > -1) {    // (-1,0)
                    // ScaleX and ScaleY are between 0.85 and 1
                    scale = (Math.abs(Math.abs(position) - 1)) * 0.14999998f + 0.85f;
                    alpha = Math.max(0.35f, 1-Math.abs(position));
                    float pageWidth = page.getWidth();
                    float v = position * -pageWidth;
                    if (v > -pageWidth) {
                        translationX = v;
                    }
                }
                break;
            case DEPTH:
                // Only the page coming in from the right changes: it is held in place while it
                // fades and grows. E.g. position 0.4 gives scale 0.9, alpha 0.6 and a shift of
                // -0.4 page widths.
                if (position > 0 && position < 1) {     // (0,1)
                    scale = (1 - Math.abs(position)) * 0.25f + 0.75f;
                    translationX = page.getWidth() * -position;
                    alpha = 1 - position;
                }
                break;
            case ZOOM:
                if (position >= -1 && position <= 1) {    // [-1,1]
                    // Scale bottoms out at 0.85 once the page is 0.15 off centre, and alpha maps
                    // scale 0.85–1 onto 0.5–1. The shift pulls a shrunken page back toward the
                    // centre.
                    scale = Math.max(0.85f, 1 - Math.abs(position));
                    float vertMargin = page.getHeight() * (1 - scale) / 2;
                    float horzMargin = page.getWidth() * (1 - scale) / 2;
                    translationX = position < 0 ? horzMargin - vertMargin / 2 : vertMargin / 2 - horzMargin;
                    // Fade the page relative to its scale
                    alpha = (scale - 0.85f) / 0.14999998f * 0.5f + 0.5f;
                }
                break;
            case FLOW:
                // Each page of offset tilts the view by 30 degrees; the early return leaves alpha,
                // scale and translation as they were.
                page.setRotationY(position * -30);
                return;
        }

        page.setAlpha(alpha);
        page.setTranslationX(translationX);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
