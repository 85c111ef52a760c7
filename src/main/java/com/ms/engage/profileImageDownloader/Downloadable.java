/*
 * Holds one download request: the url, the view to fill, the placeholder drawable, and the data
 * holder and notifier to call when the image arrives.
 */
package com.ms.engage.profileImageDownloader;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class Downloadable 
{
	String url;
	ImageView imageView;
	ModelDataHolder dataHolder;
	ImageAvailableNotifier notifier;
	Drawable drawable;
	
	public Downloadable(String url) 
	{
		this.url = url;
	}
	
	@Override
	public String toString() 
	{
		// Returns the url, so printing a request or the queue shows its urls.
		return url;
	
	}
}
