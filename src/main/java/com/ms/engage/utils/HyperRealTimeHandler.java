/*
 * Tracks edits in a chat text field as numbered change records and marks the user as composing.
 * setTextWatcher attaches a TextWatcher and stores the context and conversation that it reads
 * later. beforeTextChanged records deletions and onTextChanged records insertions; both write the
 * shared fields and publish the latest record in data. A delete sets changeType to "d", which
 * makes the onTextChanged call for the same edit return without recording, so one edit yields one
 * record. resetAttributes clears the record state between uses.
 */
package com.ms.engage.utils;

import app.text.CommonHelpers;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Engage;

import java.lang.ref.SoftReference;

import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

public class HyperRealTimeHandler {

	/* 10001: composing, 10003: inactive */
	private int typingState = 10003;
	/**
	 * A soft reference, so the handler does not keep the context alive. It is null until
	 * setTextWatcher runs, and get() may return null once the context has been collected.
	 */
	private SoftReference<Context> contextRef;
	private MConversation conversation;
	private String changeType = "";	/* a: add,  d: delete  */
	/**
	 * Starts at -1 so that the first recorded change is revision 0. Each recorded insertion or
	 * deletion adds one.
	 */
	private int revision = -1;
	private String changeSet = "";
	/**
	 * The range of the change in the text. For deletions the names are swapped: toIndex holds the
	 * start and fromIndex holds the end.
	 */
	private int fromIndex = -1;
	private int toIndex = -1;
	/**
	 * The latest record, as {changeType, revision, changeSet, fromIndex, toIndex}. It is null
	 * until the first change.
	 */
	public String[] data;

	/**
	 * Returns the record fields to their initial values, so the next change is revision 0. data
	 * and typingState keep their values.
	 */
	public void resetAttributes() {
		changeType = "";
		revision = -1;
		changeSet = "";
		fromIndex = -1;
		toIndex = -1;
	}
	
	/**
	 * The watcher is attached before the context and conversation are stored. Its callbacks fire
	 * on later edits, not during this call.
	 */
	public void setTextWatcher(EditText chat_edittext,Context context, MConversation conv) {
		chat_edittext.addTextChangedListener(watcher);
		contextRef = new SoftReference<>(context);
		this.conversation = conv;
	}
	
	private TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Clears the delete marker and returns, because the matching beforeTextChanged call
			// has already recorded this edit.
			if(changeType.equals("d")) {
				changeType = "";	// do not process next time.
				return;
			}
			if(before < count) { /* add */
				// When the text grows by one character, only the new tail is taken. Replacing "ca"
				// with "cat" gives start 0, before 2 and count 3, so the range is 2 to 3 and the
				// change set is "t".
				if(count - before == 1) {
					fromIndex = before+start;
					toIndex = start+count;
					changeSet = s.subSequence(fromIndex, toIndex).toString();
					changeType = "a";
					++revision;
					Log.wtf("onTextChanged Single", "type: "+changeType+" rev: "+revision+" changeset: "+changeSet+" from: "+fromIndex+" to: "+toIndex);
					data=new String[]{changeType, String.valueOf(revision), changeSet, String.valueOf(fromIndex), String.valueOf(toIndex)};
				} else { /* add bulk */
					// Larger insertions take the whole replacement text. Pasting "abc" at index 2
					// gives the range 2 to 5.
					fromIndex = start;
					toIndex = start+count;
					changeSet = s.subSequence(fromIndex, toIndex).toString();
					changeType = "a";
					++revision;
					Log.wtf("onTextChanged Bulk", "type: "+changeType+" rev: "+revision+" changeset: "+changeSet+" from: "+fromIndex+" to: "+toIndex);
					data=new String[]{changeType, String.valueOf(revision), changeSet, String.valueOf(fromIndex), String.valueOf(toIndex)};
				}
                typingState = 10001;
				if(data!=null&&data.length>0) {
		        	int index=-1;
		        	for (String str:data) {
		        		Log.wtf("MainActivity", "data at "+(++index)+" is "+str);
		        	}
		        }
		        // The network check and the composing status run only when a conversation is
		        // bound; contextRef must have been set by then.
		        if (conversation != null) {
		        	if (!Utility.isAirplaneMode(contextRef.get())) {
						Utility.isNetworkAvailable(contextRef.get());
					}
					new EngageMMessage(Engage.felixId, CommonHelpers.appendCurrentTime(new StringBuilder("")), new byte[0], (byte) 3, (byte) 1, System.currentTimeMillis(), Engage.myFullName);
			        String composing_status = "composing";
			        switch (typingState) {
						case 10001:
							composing_status = "composing";
							break;
						case 10003:
							composing_status = "inactive";
							break;
						default:
							break;
					}
					String[] event = new String[] {Engage.sessionId, ((MModel) conversation).id, Engage.felixId, "chat", Engage.myFullName, "1", composing_status};
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Runs on the old text, so the characters being removed can still be read.
			if(after < count) { /* del */
				Log.wtf("beforeTextChanged", "count: "+count);

				// Deleting one character at index 4 gives start 4, count 1 and after 0. That makes
				// toIndex 4, fromIndex 5, and the change set that one character.
				if(count - after == 1) {
					toIndex = after+start;
					fromIndex = start+count;
					changeSet = s.subSequence(toIndex,  fromIndex).toString();
					changeType = "d";
					++revision;
					Log.wtf("beforeTextChanged Single", "type: "+changeType+" rev: "+revision+" changeset: "+changeSet+" from: "+fromIndex+" to: "+toIndex);
					data=new String[]{changeType, String.valueOf(revision), changeSet, String.valueOf(fromIndex), String.valueOf(toIndex)};
				} else {
					// A bulk delete returns without a new record while changeType is still "d".
					if(changeType.equals("d")) // already handled
						return;
					toIndex = start;
					fromIndex = start+count;
					changeSet = s.subSequence(toIndex,  fromIndex).toString();
					changeType = "d";
					++revision;
					Log.wtf("beforeTextChanged Bulk", "type: "+changeType+" rev: "+revision+" changeset: "+changeSet+" from: "+fromIndex+" to: "+toIndex);
					data=new String[]{changeType, String.valueOf(revision), changeSet, String.valueOf(fromIndex), String.valueOf(toIndex)};
				}
                typingState = 10001;
                if(data!=null&&data.length>0) {
                    int index=-1;
                    for (String str:data) {
                        Log.wtf("MainActivity", "data at "+(++index)+" is "+str);
                    }
                }
                if (conversation != null) {
                	if (!Utility.isAirplaneMode(contextRef.get())) {
						Utility.isNetworkAvailable(contextRef.get());
					}
                	new EngageMMessage(Engage.felixId, CommonHelpers.appendCurrentTime(new StringBuilder("")), new byte[0], (byte) 3, (byte) 1, System.currentTimeMillis(), Engage.myFullName);
			        String composing_status = "composing";
			        switch (typingState) {
	                    case 10001:
	                            composing_status = "composing";
	                            break;
	                    case 10003:
	                            composing_status = "inactive";
	                            break;
	                    default:
	                            break;
                    }
                    String[] event = new String[] {Engage.sessionId, ((MModel) conversation).id, Engage.felixId, "chat", Engage.myFullName, "1", composing_status};
                }
			}
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};

}
