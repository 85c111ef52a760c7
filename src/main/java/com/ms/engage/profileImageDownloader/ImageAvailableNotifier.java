/*
 * Callback that ImageProcessor uses to report, for a data holder, that an image has been placed in
 * its view.
 */
package com.ms.engage.profileImageDownloader;

import android.graphics.drawable.Drawable;

public interface ImageAvailableNotifier
{
	public void ImageAvailableFor(ModelDataHolder dataHolder,Drawable drawable);
	public void ImageAvailableFor(ModelDataHolder dataHolder,String url);
}
