/*
 * Identifies the model an image belongs to, and is handed back unchanged to the
 * ImageAvailableNotifier.
 */
package com.ms.engage.profileImageDownloader;

public class ModelDataHolder
{
	public String id;
	public int type;
	public String otherAssociatedId;
	
	public ModelDataHolder(String id,int type)
	{
		this.id=id;
		this.type=type;
	}
}
