package com.ms.engage.callback;

import android.content.Context;

import com.ms.engage.model.Transaction;

import java.util.Hashtable;

/**
 * This will notify if reconnect is required
 * 
 *
 */
public interface IReconnectCallback 
{
	/**
	 * Implementor should register this with the calling component 
	 * if app wants to reconnect on network change
	 * 
	 * @param context
	 */
	void onReconnect(Context context);
	
	/**
	 * Reconnect variant that carries the transaction and message that caused it.
	 */
	void onReconnect(Context context, Transaction object, String message);
	
	/**
	 * Reconnect variant that carries request parameters.
	 */
	void onReconnect(Context context, Hashtable<String, Object> params);
}
