package com.ms.engage.callback;

import java.util.HashMap;

import ms.imfusion.comm.MResponse;

/**
 * Listener interface for http requests
 * 
 * 
 */
public interface IHttpListener 
{
	/**
	 * Called when response comes back from server
	 * 
	 * @param params
	 */
	MResponse gotResponse(HashMap<String, Object> params);
}
