/*
 * Click handler that reads an image Uri stored as the clicked view's tag and asks the holder's
 * activity to fetch that bitmap.
 */
package com.ms.engage.ui;

import android.net.Uri;
import android.view.View;

class ImageTagClickListener implements View.OnClickListener {
    final ImagePageViewerActivity.ImageControllerListener holder;
    ImageTagClickListener (ImagePageViewerActivity.ImageControllerListener holder){
        this.holder = holder;
    }
    @Override
    public void onClick(View v) {
        final Uri imageURI = (Uri) v.getTag();
        holder.activity.fetchBitmap(imageURI,true);
    }
}
