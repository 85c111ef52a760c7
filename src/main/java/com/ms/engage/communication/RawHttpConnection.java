/*
 * Opens an HTTP GET connection, following 301 and 302 redirects in a loop. A session id is added
 * only for /media URLs on the first URL's host. The result map holds "RESPONSE_CODE" and, on 200,
 * the open "INPUTSTREAM", which the caller must read and close. On an exception it holds "ERROR"
 * set to "-1".
 */
package com.ms.engage.communication;

import com.ms.engage.Engage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

public class RawHttpConnection
{
	public Hashtable<String, Object> fetchData(String url){
		Hashtable<String, Object> result = new Hashtable<>();
		String originHost = null;
		HttpURLConnection urlConnection=null;
		try{
			do{
				
				urlConnection=null;
				
				// Only spaces are percent-encoded.
				url = url.replaceAll(" ", "%20");
				
				String host = new URL(url).getHost();
				if(originHost == null)
					originHost = host;
				boolean attachSession = url.contains("/media") && originHost.equalsIgnoreCase(host);
				
				if(attachSession){
					if(url.contains("?"))
						url += "&_felix_session_id="+Engage.sessionId;
					else
						url += "?_felix_session_id="+Engage.sessionId;
				}
				
				URL	url_value = new URL(url);
				urlConnection = (HttpURLConnection) url_value.openConnection();
				
				if(attachSession){
					urlConnection.setRequestProperty("Cookie","_felix_session_id="+Engage.sessionId);
				}
				
				int responseCode = urlConnection.getResponseCode();
				if(responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP){
					// A missing Location header makes the next pass throw, which yields the
					// "ERROR" result.
					url = urlConnection.getHeaderField("Location");
					urlConnection.disconnect();
				}else if(responseCode == HttpURLConnection.HTTP_OK){
					result.put("RESPONSE_CODE",Integer.valueOf(responseCode));
					// The connection is not disconnected on this path, so the stream stays
					// readable.
					InputStream responseStream = urlConnection.getInputStream();
					result.put("INPUTSTREAM", responseStream);
					break;
				}else{
					result.put("RESPONSE_CODE", Integer.valueOf(responseCode));
					urlConnection.disconnect();
					break;
				}
			}while(true);
		}catch(Exception e){
			e.printStackTrace();
			if(urlConnection != null)
				urlConnection.disconnect();
			result.put("ERROR", "-1");
		}
		return result;
	}
}
