/*
 * Pairs a drawable with an int id and a file path; getIndexOfPath ignores this instance's fields
 * and scans the shared Cache.attachmentDrawable list for a case-insensitive path match, returning
 * its index or -1.
 */
package com.ms.engage.Cache;

import android.graphics.drawable.Drawable;

public class CustomDrawable {
	public String path;
	public Drawable mDrawable;
	public int id;

	public CustomDrawable() {
	}

	public CustomDrawable(int id, Drawable drawable, String path) {
		this.id = id;
		this.mDrawable = drawable;
		this.path = path;
	}

	public int getIndexOfPath(String path) {
		for (int index = 0; index < Cache.attachmentDrawable.size(); index++) {
			CustomDrawable dr = Cache.attachmentDrawable.get(index);
			if (dr.path.equalsIgnoreCase(path))
				return index;
		}
		return -1;
	}

}
