/*
 * Upload job holding a model object, its ids and type, and the list of gallery attachments to
 * send. It also keeps a status code from WAITING to CANCEL and a removed-items list. Attachment
 * lists are merged and trimmed by comparing CustomGalleryItem ids.
 */
package com.ms.engage.upload;

import com.ms.engage.Cache.CustomGalleryItem;

import java.util.ArrayList;
import java.util.Collection;

public class MAUploadModel {

	public static final int WAITING = -1;
	public static final int PICKED_UP = 0;
	public static final int PROCESSING = 1;
	public static final int SUCCESS = 2;
	public static final int FAILURE = 3;
	public static final int CANCEL = 4;

	public Object modelObj;
	public ArrayList<CustomGalleryItem> galleryList = new ArrayList<>();
	public ArrayList<CustomGalleryItem> removedList = new ArrayList<>();
	public String modelId;
	public String feedId;
	public String modelType = "";
	public boolean isSendClicked = false;
	public String colleagueIds = "";
	public int status = WAITING;
    /**
     * Each instance takes the next value of the static counter as it is built, so the first model
     * gets 0, the next 1, and so on, within the process.
     */
    public int id = autoIncreament++;
	public static int autoIncreament = 0;

	public MAUploadModel(Object obj, CustomGalleryItem item, String modelId_, String _modelType, String feedId_) {
		this.modelObj = obj;
		this.galleryList.add(item);
		this.modelId = modelId_;
		this.modelType = _modelType;
		this.feedId = feedId_;
	}

	public MAUploadModel(Object obj, Collection<? extends CustomGalleryItem> items, String modelId_, String _modelType, String feedId_) {
		this.modelObj = obj;
		this.galleryList.clear();
		this.galleryList.addAll(items);
		this.modelId = modelId_;
		this.modelType = _modelType;
		this.feedId = feedId_;

	}

	public void removeAttachment(CustomGalleryItem item) {
		// Removes one equal occurrence of the item; an absent item leaves the list unchanged.
		if(galleryList.contains(item)) {
			galleryList.remove(item);
		}
	}

	public void removeAttachment(Collection<? extends CustomGalleryItem> items) {
		ArrayList<CustomGalleryItem> tempList = new ArrayList<>();
		tempList.addAll(items);
		for (int i = 0; i < tempList.size(); i++) {
			for (int j = 0; j < galleryList.size(); j++) {
				// Matching is by id, but the removal itself uses the list's equality on the passed
				// item. Each passed item that matches is also recorded in removedList.
				if(tempList.get(i).id.equals(galleryList.get(j).id)){
					removedList.add(tempList.get(i));
					galleryList.remove(tempList.get(i));
				}
			}
		}
	}

	public void updateModelAttachmentList(CustomGalleryItem item) {
		galleryList.add(item);
	}

	public void updateModelAttachmentList(Collection<? extends CustomGalleryItem> items) {
		// With attachments present, only items whose id is not already listed are appended. For
		// example, ids {a,b} merged with {b,c} give {a,b,c}. An empty list is simply replaced by
		// the given items.
		if(this.galleryList.size() > 0) {
			ArrayList<CustomGalleryItem> existingList = new ArrayList<>();
			ArrayList<CustomGalleryItem> newItemsList = new ArrayList<>();
			existingList.addAll(items);
			boolean isItemAlreadyAdded = false;
			for (int i = 0; i < existingList.size(); i++) {
				//iterating existing list
				for (int j = 0; j < galleryList.size(); j++) {
					if(existingList.get(i).id.equals(galleryList.get(j).id)){
						isItemAlreadyAdded = true;
						break;
					}else {
						isItemAlreadyAdded = false;
						continue;
					}
				}
				//finding new items from existing list
				if(!isItemAlreadyAdded) {
					newItemsList.add(existingList.get(i));
				}
			}
			//adding new items to existing list
			this.galleryList.addAll(newItemsList);
			existingList.clear();
			newItemsList.clear();
		}else {
			this.galleryList.clear();
			this.galleryList.addAll(items);
		}
	}

}
