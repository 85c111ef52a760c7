/*
 * Reports chat typing to the server in two ways: a status (composing, paused or inactive) for
 * every watched conversation, and, in hyper real-time mode, each text change as an add, delete or
 * replace for one-to-one conversations. setTextWatcher must run first, because it stores the
 * context, EditText and conversation that the watcher and both send methods read. The watcher's
 * beforeTextChanged records the coming edit; onTextChanged sets composing, restarts a
 * TypingTimerTask that sets paused after five seconds without typing, and sends the change. Status
 * is updated under the handler's lock because the timer thread also writes it.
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
import com.ms.engage.EngageApp;

import java.lang.ref.SoftReference;
import java.util.Timer;
import java.util.TimerTask;

import ms.imfusion.model.MConversation;

public class TypingIndicatorHandler
{
	private TypingWatcher textWatcher;
	/**
	 * Pending action codes, which sendTypingText maps to "a", "d" and "r"; INVALID means nothing
	 * is pending and sends an empty action.
	 */
	public static final int ADD = 1001;
	public static final int DELETE = 1002;
	public static final int INVALID = 1000;
	public static final int REPLACE = 1003;
	/**
	 * Static, so it is shared by all handlers; it is reread from the "hyper_real_time" setting
	 * whenever a watcher is built or a timer task runs.
	 */
	private static boolean hyperRealTimeEnabled;
	private MConversation conversation;
	private boolean deletePending;
	private EditText editText;
	/**
	 * The before* fields keep the last beforeTextChanged call: beforeStart its start, beforeCount
	 * its after and beforeAfter its count.
	 */
	private int beforeAfter;
	private int beforeCount;
	private int beforeStart;
	/**
	 * Length when status was last updated, so an edit that keeps the same length does not restart
	 * the pause timer.
	 */
	int lastLength;
	private String logTag;
	private int pendingAction;
	private String previousText;
	private int replaceCount;
	/**
	 * Starts at -1 after construction or reset and is incremented for each recorded change, so the
	 * first change sent carries 0.
	 */
	private int sequenceNumber;
	private int startIndex;
	private int endIndex;
	/**
	 * 10001 composing, 10002 paused, 10003 inactive; starts as inactive.
	 */
	private int status;
	private Timer timer;
	private TypingTimerTask typingTask;
	private String changedText;
	private String currentText;
	private SoftReference<Context>  contextRef;
	/**
	 * While true, sendTypingText builds its parameters but does not send them.
	 */
	private boolean ack;
	
	public TypingIndicatorHandler() 
	{
		logTag = "TypingIndicatorHandler";
		timer = new Timer();
		status =10003;
		pendingAction = INVALID;
		sequenceNumber = -1;
		changedText = "";
		startIndex = -1;
		endIndex = -1;
		beforeStart = -1;
		beforeCount = -1;
		beforeAfter = -1;
		replaceCount = -1;
		previousText = "";	
		currentText = "";
		lastLength = 0;
		
	}
	private void sendTypingText()
	{
		Log.d(logTag, "<message sendText() BEGIN ");
		if(conversation != null)
		{
			if(!Utility.isAirplaneMode(contextRef.get()))
				Utility.isNetworkAvailable(contextRef.get());
			String action = "";
			switch(pendingAction)
			{
				case ADD:
					action = "a";
					break;
				case DELETE:
					action = "d";
					break;
				case REPLACE:
					action = "r";
					break;
			}
			EngageMMessage mmsg = new EngageMMessage(Engage.felixId, CommonHelpers.buildString(CommonHelpers.newBuilder("")) , new byte[ 0 ] , (byte) 3 , (byte) 1 ,System.currentTimeMillis(), Engage.myFullName);
			String[] _param = null;
			// Only a replace carries a ninth parameter, replaceCount, the number of characters it
			// overwrote.
			if(action.equals("r"))
				_param = new String[]{conversation.id, Engage.felixId, Engage.sessionId, action, String.valueOf(sequenceNumber), changedText, String.valueOf(startIndex), String.valueOf(endIndex), String.valueOf(replaceCount)};
			else
				_param = new String[]{conversation.id, Engage.felixId, Engage.sessionId, action, String.valueOf(sequenceNumber), changedText, String.valueOf(startIndex), String.valueOf(endIndex)};
			
			if(!ack)
			RequestUtility.sendTypingText(mmsg,_param);
		}
		Log.d(logTag, "sendText() END");
	}
	/**
	 * Does nothing without a conversation or when the app does not support typing indicators.
	 */
	private void sendTypingStatus()
	{
		CommonHelpers.appendIntAndLog(CommonHelpers.newBuilder("<message sendStatus() BEGIN "), status, logTag);
		
		if(conversation != null && EngageApp.supportTypingIndicator)
		{
			if(!Utility.isAirplaneMode(contextRef.get()))
				Utility.isNetworkAvailable(contextRef.get());
			EngageMMessage mmsg = new EngageMMessage(Engage.felixId, CommonHelpers.buildString(CommonHelpers.newBuilder("")) , new byte[ 0 ] , (byte) 3 , (byte) 1 ,System.currentTimeMillis(), Engage.myFullName );
			String status = "inactive";
			switch(this.status)
			{
			
				case 10003:
					status = "inactive";
					break;
				case 10001:
					status = "composing";
					break;
				case 10002:
					status = "paused";
					break;
			}
			String[] param = new String[]{Engage.sessionId,conversation.id,Engage.felixId,"chat",Engage.myFullName,"1",status};
			RequestUtility.sendTypingStatus(mmsg,param);
		}
		Log.d(logTag, "sendMessage() END");
	}
	/**
	 * Reuses one watcher for any EditText, but stores no EditText, context or conversation;
	 * building the watcher reads a setting through the context that setTextWatcher stores.
	 */
	public void addTextWatcher(EditText editText)
	{
		if(textWatcher == null)
			textWatcher = new TypingWatcher();
		editText.addTextChangedListener(textWatcher);
	}
	public boolean isAck()
	{
		return ack;
	}
	
	public void removeTextWatcher(EditText editText)
	{
		if(textWatcher != null)
			editText.removeTextChangedListener(textWatcher);
	}
	
	/**
	 * Clears change tracking and the ack flag but leaves status, the timer task and replaceCount
	 * as they are.
	 */
	public void resetTypingTextAttributes()
	{
		pendingAction = INVALID;
		sequenceNumber = -1;
		changedText = "";
		startIndex = -1;
		endIndex = -1;
		this.ack =false;
	}
	
	/**
	 * On returning to the foreground, non-blank text makes the handler announce composing again
	 * and start a fresh pause timer; blank text leaves status unchanged.
	 */
	public void screenBackInForeground()
	{
		if( EngageApp.supportHyperRealTimeIndicator || EngageApp.supportTypingIndicator){
			if(status != 10001){ 
				int newLength = editText.getText().toString().trim().length();
				if(editText!=null && newLength>0) {
					
					lastLength = newLength;
					status = 10001;
					sendTypingStatus();
					if (typingTask != null) typingTask.cancel();
					typingTask = new TypingTimerTask();
					timer.schedule(typingTask, 0);
					
				}
			}
		}
	}
	
	/**
	 * Ends typing when the screen leaves the foreground: the pause timer is cancelled and inactive
	 * is sent, unless the status is already inactive.
	 */
	public void screenInBackground()
	{
		
		if(status != 10003) {
			if (typingTask != null) typingTask.cancel();
			lastLength = 0;
			status =10003;
			sendTypingStatus();
		}
	}
	public void setAck(boolean ack)
	{
		this.ack = ack;
	}
	
	/**
	 * Same state change as screenInBackground, but nothing is sent to the server.
	 */
	public void setStatusAsInactive() {
		
		if(status != 10003) {
			if (typingTask != null) typingTask.cancel();
			lastLength = 0;
			status =10003;
		}
	}
	
	public void setTextWatcher(EditText editText, Context context,MConversation conversation)
	{
		// Must come before the watcher is built, since the TypingWatcher constructor reads the
		// hyper real-time setting through this context.
		contextRef = new SoftReference<>(context);
		
		textWatcher = new TypingWatcher();
		editText.addTextChangedListener(textWatcher);
		this.editText = editText;
		this.conversation = conversation;
	}

	/**
	 * Runs on the shared Timer thread; it is scheduled with no delay, sleeps five seconds itself,
	 * then turns composing into paused unless it was flagged cancelled or status has already
	 * changed.
	 */
	private class TypingTimerTask extends TimerTask
	{
	    
		/**
		 * onTextChanged sets this together with cancel(), because cancel() does not stop a run
		 * that is already sleeping.
		 */
		public boolean cancelled = false;
		public void run()
	    {
			try{
				hyperRealTimeEnabled = SettingPreferencesUtility.INSTANCE.get(contextRef.get()).getBoolean("hyper_real_time", false);
				Thread.sleep(5*1000);
			}catch (Exception e) {
			}
			synchronized (TypingIndicatorHandler.this) {
			if(status != 10002 && status != 10003 && !cancelled) { 
				status = 10002;
			sendTypingStatus();
		}
			}
	    }
	}
	private class TypingWatcher implements TextWatcher
	{
		public TypingWatcher()
		{
			hyperRealTimeEnabled = SettingPreferencesUtility.INSTANCE.get(contextRef.get()).getBoolean("hyper_real_time", false);
		}
		@Override
		public void afterTextChanged(Editable arg0)
		{			
		}
		/**
		 * Records the coming edit and, for one-to-one conversations only, may queue a delete: a
		 * one-character removal, a larger removal when no delete is pending, or an insertion or
		 * overwrite that must first remove the old span after an add or replace.
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after)
		{
			if(!hyperRealTimeEnabled || !EngageApp.supportHyperRealTimeIndicator) return;
			
			previousText = s.toString();
			beforeStart = start;
			beforeCount = after;
			beforeAfter = count;

			if(conversation == null || conversation.isGroup) return;
			
			if(after < count)
			{
				// Example: deleting one character at index 4 gives start 4, count 1, after 0, so
				// endIndex is 4 and startIndex is 5.
				if((count-after) == 1)//one deletion happened
				{
					endIndex = after + start;
					startIndex = start + count;
					changedText = "";
					pendingAction = DELETE;
					}
				else
				{
					// A larger removal while a delete is pending is folded into it without a new
					// sequence number.
					if(pendingAction == DELETE) return;
					endIndex = start;
					startIndex = start + count;
					changedText = "";
					pendingAction = DELETE;
					// Tells onTextChanged to send this bulk delete once it sees that nothing was
					// inserted.
					deletePending = true;
				}
			}
			else if(after > count)
			{
				if(!(((pendingAction == ADD ) && (after-count)!=1)
						|| ((pendingAction == REPLACE ) && (after-count) > 1)
						|| ((pendingAction == INVALID ) && (after-count)!=1))) return;
				endIndex = start;
				startIndex = start + count;
				changedText = "";
				pendingAction = DELETE;					
				}
			else
			{
				if(after == count && (pendingAction == ADD || pendingAction == REPLACE))
				{
					endIndex = start;
					startIndex = start + count;
					changedText = "";
					pendingAction = DELETE;
					
				}
				else return;				
			} 
			// Reached only when a delete was recorded.
			sequenceNumber++;	
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count)
		{
			
			CommonHelpers.appendIntAndLog(CommonHelpers.newBuilder("<message onTextChanged : BEGIN ").append(s.length()).append(" status "), status, "");
			currentText = s.toString();
            
            synchronized (TypingIndicatorHandler.this) {
            if(s.length() > 0) {
            	
            	// Edits that keep the length, such as a single-character overwrite, neither resend
            	// composing nor restart the timer.
            	if(s.length() != lastLength) {
            		
            		lastLength = s.length();
            		
            		if(status == 10002 || status == 10003) {
            			status = 10001;
    					sendTypingStatus();
    				}
            		
            		if(typingTask != null ) {
            			typingTask.cancelled = true;
                    	typingTask.cancel(); 
                    	typingTask = null; 
            		}
            		typingTask = new TypingTimerTask();
            		timer.schedule(typingTask, 0);
            	}
            	
            }else if(status != 10003){
            	if(typingTask != null ) {
            		typingTask.cancelled = true;
                    typingTask.cancel(); 
                    typingTask = null; 
            	}
            	lastLength = 0;
            	status =10003;
				sendTypingStatus();
            } 
            }
             
            if(!hyperRealTimeEnabled || !EngageApp.supportHyperRealTimeIndicator) return;
            
            // Clearing the field has just set status to inactive, so a pending delete is sent
            // here, because the branch below handles only composing or paused.
            if( status == 10003 && conversation != null && !conversation.isGroup && pendingAction == DELETE) {
				sendTypingText();
				pendingAction = INVALID;
            }
            
            if( conversation != null && !conversation.isGroup && ((status == 10001 || status == 10002)) )
			{
				// set when the change is sent as a replace instead of an add
				boolean replace = false;
				// With no delete pending this is an insertion, and one no longer than the text it
				// replaced is ignored. Example: typing "a" after "hi" gives start 2, before 0,
				// count 1, so startIndex 2, endIndex 3 and changedText "a".
				if(pendingAction != DELETE)
				{
					if(before >= count)
						return;
					if(count - before == 1)
					{
						if((!currentText.contains(previousText) || before <= 0) && before != 0)
							replace = true;
						else
							startIndex = before + start;
					}
					else
					{
						startIndex = start;
					}
				}
				else if(before == 0 && before == beforeAfter)
				{
					startIndex = start;
				}
				else
				{
					// A pure bulk deletion (after and count both 0) is sent by itself with no add.
					if((beforeCount == 0) && beforeCount == count && deletePending)
					{
	    				sendTypingText();
	    				pendingAction = INVALID;
	    				deletePending = false;
	    				return;
					}
					// Same start and span as the recorded delete, and not a one-character shrink:
					// the text was overwritten, so it is sent as a replace unless it is unchanged.
					if((before == beforeAfter) && (start == beforeStart) && (before-count != 1))
					{
						if (previousText.equals(currentText))
							return;
						replace = true;
					}
					else if(status != 10003)
					{
						// The pending delete is sent alone only if beforeTextChanged saw exactly
						// one character removed and none inserted; otherwise it is sent as a
						// replace.
						if(beforeCount != 0 || beforeAfter != 1)
						{
							replace = true;
						}
						else
						{
							sendTypingText();
							pendingAction = INVALID;
							return;
						}
					}
					else
					{
						pendingAction = INVALID;
						return;
					}
				}
				// A replace sends the characters from start to start + count and sets replaceCount
				// to how many it overwrote; an add sends from startIndex to start + count.
				if(replace)
				{
					startIndex = start;
					endIndex = start + count;					
					changedText = s.subSequence(startIndex, endIndex).toString();
					pendingAction = REPLACE;
					sequenceNumber++;
					replaceCount = before;
				}
				else
				{
					endIndex = start + count;				
					changedText = s.subSequence(startIndex, endIndex).toString();
					pendingAction = ADD;
					sequenceNumber++;
				}
				
				sendTypingText();
			}
		}
	}
}
