/*
 * Reports a copy result: on success, message lists in a hashtable keyed by string, plus a buffer;
 * otherwise a failure.
 */
package com.ms.engage.callback;

import com.ms.engage.Cache.EngageMMessage;

import java.util.ArrayList;
import java.util.Hashtable;

public interface FileCopyListener 
{
	public void OnSuccessfulCopy(Hashtable<String, ArrayList<EngageMMessage>> immsgHashtable, StringBuffer strMsgArrBuff);
	
	public void OnFailure();
	
}
