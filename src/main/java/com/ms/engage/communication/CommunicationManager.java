/*
 * Sends HTTP requests on background threads and hands each result to an IHttpListener as a
 * HashMap. The sendRequest overloads store the request type and parameters in fields. A worker
 * thread then POSTs the encoded body, repeats it on 301/302, decodes the reply and, in a finally
 * block, adds "requestType" and "extraInfo" before calling the listener if one is set.
 * sendRequestForRedirection adds the session id to the URL, issues one GET without following
 * redirects, and reports either the body or the Location header. requestUrl, listener and conn are
 * per-instance fields written by whichever call ran last, so each instance is meant to carry one
 * request at a time.
 */
package com.ms.engage.communication;

import app.text.CommonHelpers;

import android.os.Build;
import android.util.Log;

import com.ms.engage.Engage;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.utils.Utility;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;

import javax.net.ssl.SSLException;

import ms.imfusion.communication.MHttpsConnection;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

public class CommunicationManager extends Thread
{
	/**
	 * Static, so it is shared by all instances; the constructor replaces it whenever a PushService
	 * instance exists.
	 */
	private static String logTag = "CM";

	/**
	 * Set only by the four- and five-argument sendRequest overloads; the three-argument overload
	 * reads whatever an earlier call left here, which is 0 before any such call.
	 */
	private int requestType;

	private String[] requestParams;
	IHttpListener listener;
	String requestUrl;
	/**
	 * Reassigned on every pass of the redirect loop and disconnected in the worker's finally
	 * block.
	 */
	private HttpURLConnection conn;
	boolean cancelled;
	/**
	 * cancelAttachmentDownload aborts this request only when it is non-null.
	 */
	public HttpGet httpget = null;
	
	
	Thread downloadThread = null;
	/**
	 * These three values are what the worker stores under the "gotResponse" key.
	 */
	public static String EXCEPTION = "exception";
	public static String SUCCESS = "success";
	public static String UNKNOWNHOSTEXCEPTION = "host_exception";
	
	/**
	 * Spaces become %20 before use, so "a b.pdf" is sent as "a%20b.pdf"; this instance is passed
	 * twice to AttachmentDownloadThread, which then runs on its own thread.
	 */
	public void sendRequestForAttDownload(String uRequestUrl, IHttpListener listener)
	{
		String requestUrl = uRequestUrl.replaceAll(" ", "%20");
		Log.d(logTag, "sendRequestForAttachmentDownload() - begin");
		this.requestUrl = requestUrl;
		this.listener = listener;
		// Replaces the process-wide default cookie handler with an empty CookieManager, as each
		// request entry point here does.
		CookieHandler.setDefault(new CookieManager());

		downloadThread = new AttachmentDownloadThread(this,this);
		downloadThread.start();
	}

	public CommunicationManager()
	{
		if (PushService.getPushService() != null){
			logTag = Utility.getTag(PushService.getPushService()
					.getApplicationContext(), "CommunicationManager", "CM");
		}
	}

	static String getLogTag()
	{
		return logTag;
	}

	public void cancelAttachmentDownload()
	{
		Log.v("CommunicationManager","cancelDownload--START");
		
		if(this.httpget!=null){
			this.cancelled = true;

			this.httpget.abort();
		}
		if(downloadThread!=null){
			downloadThread.interrupt();
		}
		Log.v("CommunicationManager","cancelDownload--END");
	}

	public void sendRequest(String requestUrl, IHttpListener listener, int requestType, String[] params)
	{
		try
		{
			this.requestParams=params;
			this.requestType = requestType;
			requestUrl = requestUrl.replaceAll(" ", "%20");
			// An empty string is passed as extraInfo, so listeners see "" under that key. Any
			// setup exception, such as a null URL reaching replaceAll, is only printed and the
			// listener is never called.
			sendRequest(requestUrl, listener, "");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void sendRequest(String requestUrl, IHttpListener listener, int requestType, String[] params, Object extraInfo)
	{
		try
		{
			this.requestParams=params;
			this.requestType = requestType;
			requestUrl = requestUrl.replaceAll(" ", "%20");
			sendRequest(requestUrl, listener, extraInfo);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Unlike the other overloads, this one does not replace spaces in the URL.
	 */
	public void sendRequest(String requestUrl, IHttpListener listener, Object extraInfo)
	{
		this.requestUrl = requestUrl;
		this.listener = listener;
		CookieHandler.setDefault(new CookieManager());

		// Because run is overridden below, the CommunicationManager passed as the Runnable target
		// is not what this thread executes.
		new Thread(this)
		{
			public void run()
			{
				HashMap<String, Object> response = null;

				try
				{
					// repeat the request at the new location on 301/302
					while (true)
					{
						// Each pass rebuilds the URL from the field, which a 301/302 reply
						// rewrites to the Location value.
						URL u = new URL(CommunicationManager.this.requestUrl);

						if (u.getProtocol().equalsIgnoreCase("https"))
						{
							conn = MHttpsConnection.getConnection(CommunicationManager.this.requestUrl);
						}
						else
						{
							conn = (HttpURLConnection) u.openConnection();
						}                  			
						
						conn.setRequestMethod("POST");
						// request type 276 sends its own JSON body without the session cookie
						if (Engage.sessionId != null && Engage.sessionId.trim().length()>0 && requestType != 276) {
							// Added only when the session id is non-blank, so an empty or
							// whitespace-only id sends no Cookie header.
							conn.setRequestProperty("Cookie",
									"_felix_session_id="+Engage.sessionId);
						}
						conn.setDoInput(true);
						conn.setDoOutput(true);
						// If either 30-second limit expires, a SocketTimeoutException is raised
						// and reported as "Server is not reachable".
						conn.setConnectTimeout(30000);
						conn.setReadTimeout(30000);

						byte[] data = null;

						// getBytes() with no argument uses the platform default charset. For type
						// 276, extraInfo must be a String; anything else throws
						// ClassCastException, which the Throwable branch reports.
						if(requestType != 276){
							data = RequestEncoder.getInstance().encode(requestType, requestParams).getBytes();
						}else{
							String content = (String)extraInfo;
							data = content.getBytes();
							conn.setRequestProperty("Content-Type", "application/json");
						} 
						
						OutputStream oos = conn.getOutputStream();
						oos.write(data);
						oos.flush();
						oos.close();
						
						int responseCode = conn.getResponseCode();
						Log.i(getLogTag(),"sendRequest() :: responseCode()----" + responseCode);
						if(responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP)
						{
							// If the header is missing, the next pass builds a URL from null,
							// which throws MalformedURLException and lands in the IOException
							// branch.
							CommunicationManager.this.requestUrl = conn.getHeaderField("Location");
							conn.disconnect();
							
						}else{
							// For error codes such as 500, getInputStream throws IOException, so
							// the listener receives "No data network available" rather than a
							// decoded body.
							InputStream is = conn.getInputStream();
							
							StringBuffer sb= new StringBuffer();	
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							int c;
							while ((c = is.read()) != -1)
							{
								bos.write(c);
							}
							is.close();

							// The bytes are decoded as UTF-8 and then re-encoded, so
							// ResponseDecoder reads a stream of the same text.
							String dt = bos.toString("UTF-8");
							Log.d(getLogTag(), "sendRequest() ::  run() :: Response data value - " + dt);
							if(requestType != 276){
								is = new ByteArrayInputStream(dt.getBytes("UTF-8"));

								ResponseDecoder decoder = new ResponseDecoder();
								response = decoder.decode(is, 0);						
							}	else{
								response = new HashMap<String, Object>();
							}
							
							response.put("gotResponse",SUCCESS);
							break;
						}
					}

				}
				catch(SocketTimeoutException ste)
				{
					Log.e(getLogTag(),"sendRequest:STE");
					ste.printStackTrace();

					response = new HashMap<String, Object>();
					response.put("errorMessage","Server is not reachable");
					response.put("gotResponse",EXCEPTION);
				}
				catch(UnknownHostException ste)
				{
					Log.e(getLogTag(),"UHE");
					ste.printStackTrace();
					response = new HashMap<String, Object>();
					response.put("errorMessage","Entered domain URL is incorrect. Please try again. If you are unsure what to enter here please read our login help section.");
					response.put("gotResponse",UNKNOWNHOSTEXCEPTION);
				}
				catch(IOException e)
				{
					Log.e(getLogTag(),"sendRequest:IOE");
					e.printStackTrace();
					response = new HashMap<String, Object>();
					response.put("errorMessage","No data network available");
					response.put("gotResponse",EXCEPTION);
				}
				catch(Throwable e)
				{
					Log.e(getLogTag(),"sendRequest:TH");
					e.printStackTrace();
					response = new HashMap<String, Object>();
					response.put("errorMessage","Network connection error");
					response.put("gotResponse",EXCEPTION);

				}
				finally
				{
				
					// The finally block runs on every path, so the listener is called once per
					// request, on this worker thread and not the caller's.
					if (conn != null)
					{
						conn.disconnect();
					}
					response.put("requestType",requestType);
					response.put("extraInfo",extraInfo);
					if(CommunicationManager.this.listener!=null){
						CommunicationManager.this.listener.gotResponse(response);
					}
				}

			}
		}.start();
	}

	/**
	 * The session id is appended as a query parameter: "h/s?x=1" becomes
	 * "h/s?x=1&_felix_session_id=ID", and "h/s" becomes "h/s?_felix_session_id=ID". A null id is
	 * appended as the text "null".
	 */
	public void sendRequestForRedirection(final String tappedListenerString, final String tappedForwardString,
			final String url, final IHttpListener listener)
	{
		boolean isParamFound = url.contains("?");
		StringBuilder builder = CommonHelpers.newBuilderFromString(url);
		builder.append(isParamFound?"&_felix_session_id=":"?_felix_session_id=");
		builder.append(Engage.sessionId);
		requestUrl = builder.toString();
		CommonHelpers.logBuilderText(CommonHelpers.newBuilderFromString("sendRequestForRedirection path is short url -- "),
				  url,
				  "CommManager: onCreate");
		this.listener = listener;
		CookieHandler.setDefault(new CookieManager());

		new Thread()
		{

			public void run()
			{
				// Created before the try, so error branches add to the same map; unlike
				// sendRequest, no "gotResponse" or "requestType" key is set.
				HashMap<String, Object> response = new HashMap<String, Object>();
				HttpURLConnection shortenserver = null;
				try
				{
					// This check is case-sensitive, unlike the equalsIgnoreCase test in
					// sendRequest.
					if(requestUrl.startsWith("https://"))
					{
						shortenserver = MHttpsConnection.getConnection(requestUrl, false);
					}
					else
					{
						URL url = new URL(requestUrl);
						shortenserver = (HttpURLConnection) url.openConnection();
						// setFollowRedirects is static and affects every HttpURLConnection created
						// afterwards in the process; it is set only on the plain-http branch.
						HttpURLConnection.setFollowRedirects(false);
					}
					shortenserver.setRequestMethod("GET");
					shortenserver.setDoInput(true);
					shortenserver.setConnectTimeout(40000);
					shortenserver.setReadTimeout(40000);
					shortenserver.setInstanceFollowRedirects(false);
					/*
					 * Send the cookie received from the login call with the
					 * request.
					 */
					final int sdk_int = Build.VERSION.SDK_INT;
					// Uses the cookie stored by Utility rather than Engage.sessionId.
					if (!(Utility.getCookie() == null)) {
						shortenserver.setRequestProperty("Cookie", Utility.getCookie());
					}

					int responseCode = shortenserver.getResponseCode();
					// readLine strips line breaks, so a multi-line body is joined into one string.
					// The key "200" maps to the URL that was requested.
					if (responseCode == HttpURLConnection.HTTP_OK)
					{
						/* Read response form shorten server */
						InputStream is = shortenserver.getInputStream();
						BufferedReader br = new BufferedReader(new InputStreamReader(is));
						String temp;
						StringBuffer sb = new StringBuffer(1024);
						while ((temp = br.readLine()) != null)
						{
							sb.append(temp);
						}
						Log.d("CommManager:gotresponse", "Response from server -- " + sb.toString());

						String data = sb.toString();
						response.put("response_code", data);
						response.put(responseCode + "", requestUrl);
						response.put("extraInfo", tappedForwardString);
						response.put("extra_info", tappedListenerString);

						is.close();
						br.close();
					}
					else if(responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP)
					{
						// The redirect target goes under the same "200" key with an empty
						// "response_code", so callers read both cases the same way. Any other
						// status, such as 404, leaves the map empty.
						String redirectUrl = shortenserver.getHeaderField("Location");
						requestUrl = redirectUrl;
						response.put("response_code", "");
						response.put("200", requestUrl);
						response.put("extraInfo", tappedForwardString);
						response.put("extra_info", tappedListenerString);


						Log.e("CommManager:gotresponse", "Redirected url is -- " + requestUrl);
					}
				}
				catch (SSLException ce)
				{
					Log.e(getLogTag(),"sendRequestForRedirection:SSLE");
					response.put("errorMessage","sslException");
				}
				catch (ClientProtocolException ce)
				{
					Log.e(getLogTag(),"sendRequestForRedirection:CPE");
					ce.printStackTrace();
					response.put("errorMessage","No data network available");
				}
				catch (IOException ie)
				{
					Log.e(getLogTag(),"sendRequestForRedirection:IOE");
					ie.printStackTrace();
					response.put("errorMessage","No data network available");
				}
				catch (Exception e)
				{
					Log.e(getLogTag(),"sendRequestForRedirection:E");
					e.printStackTrace();
					response.put("errorMessage","Network connection error");
				}
				finally
				{
					if (shortenserver != null)
					{
						shortenserver.disconnect();
					}
					if (CommunicationManager.this.listener != null)
					{
						CommunicationManager.this.listener.gotResponse(response);
					}
				}
				// Logged only after the finally block, so an exception thrown by the listener
				// skips it.
				Log.d(getLogTag(), "sendRequestForRedirection() - end");
			}
		}.start();

	}


}
