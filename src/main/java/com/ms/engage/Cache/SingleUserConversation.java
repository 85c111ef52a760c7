/*
 * One-to-one conversation whose name is decoded through Utility.decodeData before reaching
 * MConversation.
 */
package com.ms.engage.Cache;

import android.graphics.drawable.Drawable;

import com.ms.engage.utils.Utility;

import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;

public class SingleUserConversation extends MConversation {
	public Drawable  profileImage;
	
	public SingleUserConversation(String conversationId,String conversationName) {
		super(conversationId,Utility.decodeData(conversationName),0);
	}
	
	/**
	 * Both messages must be EngageMMessage instances; otherMsg's data is merged into msg.
	 */
	public void mergerMessage(MMessage msg, MMessage otherMsg) {
		((EngageMMessage)msg).merge((EngageMMessage)otherMsg);
		
	}
}
