/*
 * Describes one gallery media item with its file details, selection and capture flags, caption and
 * linked Attachment and MFile, and is Serializable. compareTo orders items by updatedAt ascending,
 * and equals compares ids only.
 */
package com.ms.engage.Cache;

import java.io.Serializable;

public class CustomGalleryItem implements Serializable, Comparable {
	public String id;
	public int tag;
	public String sdcardPath = "";
	public String mimeType = "";
	public String fileName = "";
	public long updatedAt = 0;
	public long createdAt = 0;
	public String fileSize;
	public String type = "";
	public boolean isSeleted = false;
	public boolean isCaptured = false;
	public Attachment attachmemt;
	public String duration = "0";
	public String caption = "";
	public String durationStr = "0";
	public String gifSmallUrl = "";
	public MFile uploadedTempFile;


	@Override
	public int compareTo(Object _obj) {
		if(_obj != null){
			return Long.valueOf(this.updatedAt).compareTo(Long.valueOf(((CustomGalleryItem)_obj).updatedAt));
		}
		// A null argument returns -1, so this item counts as smaller.
		return -1;
	}

	@Override
	public boolean equals(Object data) {
		// Equality rests on id alone; a null id on the argument throws NullPointerException.
		CustomGalleryItem _CustomGalleryItem = (CustomGalleryItem) data;
		return _CustomGalleryItem.id.equals(id);
	}
}
