/*
 * Sends one HTTP POST with no body to the given URL and returns the response body as a string, or
 * an empty string when the status is not 200 or any exception occurs.
 */
package com.ms.engage.invitecontacts;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class AccessTokenWebService
{
	/**
	 * Holds the status code read by execute(); stays 0 if no response arrived.
	 */
	private int statusCode;
	String url;
	
	public AccessTokenWebService(Context context, String lurl)
	{
		this.url = lurl;
	}
	
	public String execute()
	{
		// Declared outside the try so the cleanup below can close the stream and shut the client
		// down whatever happened inside it.
		HttpClient httpClient = null;
		InputStream inputStream = null;  
	    String result = ""; 
	    
		try 
		{
			httpClient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			Log.i("", "url is  : "+url);
			
			HttpResponse httpResponse = httpClient.execute(httppost);
			Log.i("", "Statusline : " + httpResponse.getStatusLine());
			
			statusCode = httpResponse.getStatusLine().getStatusCode();
			
			if(statusCode==200)
	        {
	        	HttpEntity httpEntity = httpResponse.getEntity();
	            inputStream = httpEntity.getContent();
	            
	            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
	            StringBuilder builder = new StringBuilder();
	            // Lines are joined with no separators, so a body of "a" and "b" on two lines comes
	            // back as "ab".
	            for (String line = null; (line = reader.readLine()) != null;) 
	            {
	                builder.append(line);
	            }
	             result = builder.toString();
	        }

    	} 
		catch (Exception e)
		{
			
		}

		if (inputStream != null)
		{
			try
			{
				inputStream.close();
			}
			catch (Exception e)
			{
			}
		}
		if (httpClient != null)
		{
			httpClient.getConnectionManager().shutdown();
		}

		return result;
	}	
}
