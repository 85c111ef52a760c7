/*
 * Plain holder for a badge's title, hint, creation date and image URL; badgeImage stays null until
 * assigned, and toString yields the title.
 */
package com.ms.engage.Cache;

import android.graphics.drawable.Drawable;

public class Badge {
	public String title;
	public String hint;
	public String createdDate;
	public String imgUrl;
	public Drawable badgeImage = null; 

	public Badge(String title, String hint, String createdDate, String imgUrl) {
		super();
		this.title = title;
		this.hint = hint;
		this.createdDate = createdDate;
		this.imgUrl = imgUrl;
	}

	@Override
	public String toString() {
		return this.title;
	}
}
