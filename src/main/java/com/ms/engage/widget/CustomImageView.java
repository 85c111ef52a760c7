package com.ms.engage.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Image view for chat and feed attachments: a {@link RoundedPhotoView} (so it loads previews from
 * a URL through the shared download threads) that keeps the image's own rectangular shape.
 */
public class CustomImageView extends RoundedPhotoView {

    public CustomImageView(Context context) {
        super(context);
        isRounded = false;
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        isRounded = false;
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        isRounded = false;
    }
}
