/*
 * Downloads one attachment with GET over HTTP or HTTPS and reports the outcome through the
 * listener of the CommunicationManager passed in. The address comes from manager.requestUrl, and
 * each redirect overwrites that field, so after a run it holds the last address requested.
 * Redirects are followed by hand so the cookie rule can be checked on every hop against the first
 * URL. The finally block passes a single map to manager.listener.gotResponse when a listener is
 * set, holding an open stream for 200 or 400, a status code for other replies, or an error message
 * after an exception.
 */
package com.ms.engage.communication;

import android.util.Log;

import com.ms.engage.utils.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;

import javax.net.ssl.SSLException;

import ms.imfusion.communication.MHttpsConnection;

import org.apache.http.client.ClientProtocolException;

/**
 * The Class AttachmentDownloadThread used for attachment downloads.
 */
class AttachmentDownloadThread extends Thread {
    
    AttachmentDownloadThread(final CommunicationManager pManager, final Runnable runnable) {
        super(runnable);
        manager=pManager;
        
    }
    
    /**
     * Shared with the caller: run() reads requestUrl, cancelled and listener from it and writes
     * requestUrl on each redirect.
     */
    final CommunicationManager manager;

    /**
     * Downloads the attachment, following redirects, and hands the result to the manager's listener.
     */
    @Override
    public void run() {
        HttpURLConnection urlConnection = null;
        final HashMap<String, Object> response = new HashMap<String, Object>();

        try {
            // Fixed before the loop so that each hop's cookie decision is compared against the
            // first requested host and scheme.
            final URL originUrl = new URL(manager.requestUrl);
            // Each pass requests manager.requestUrl. A 301 or 302 replaces it with the Location
            // header and loops again. The loop stops when a redirect leads back to an address
            // already requested, and a missing Location ends in an exception.
            final HashSet<String> visited = new HashSet<String>();
            visited.add(manager.requestUrl);
            while (true){
                final URL currentUrl = new URL(manager.requestUrl);
                if (manager.requestUrl.startsWith("https://")) {
                    urlConnection = MHttpsConnection.getConnection(manager.requestUrl);
                } else {
                    urlConnection = (HttpURLConnection) new URL(manager.requestUrl).openConnection();
                }

                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);
                urlConnection.setConnectTimeout(40000);
                urlConnection.setReadTimeout(40000);
                // Turned off so each 301 or 302 comes back to this loop, where the new Location is
                // recorded and the cookie rule is applied to its host.
                urlConnection.setInstanceFollowRedirects(false);
                final String cookie = Utility.getCookie();
                if (cookie != null && isCookieTarget(originUrl, currentUrl)) {
                    urlConnection.setRequestProperty("Cookie", cookie);
                }
                int getResponseCode;
                getResponseCode = urlConnection.getResponseCode();
                InputStream inputStream = null;
                final Long streamLength;
                if (getResponseCode == HttpURLConnection.HTTP_OK) {
                    // The connection stays open because the listener reads this stream;
                    // getContentLength gives -1 when the server sends no length.
                    inputStream = urlConnection.getInputStream();
                    streamLength = (long) urlConnection.getContentLength();
                    response.put("inputstream",inputStream);
                    response.put("streamLength", streamLength);
                    break;
                }  else if (getResponseCode == 400){
                    // A 400 reply hands over its error body the same way as a 200, and also
                    // records the code, as a string.
                    inputStream = urlConnection.getErrorStream();
                    streamLength = (long)urlConnection.getContentLength();
                    response.put("response_code", getResponseCode+"");
                    response.put("inputstream",inputStream);
                    response.put("streamLength", streamLength);
                    break;
                } else if (getResponseCode == HttpURLConnection.HTTP_MOVED_PERM || getResponseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                    // follow the redirect on the next pass
                    manager.requestUrl = urlConnection.getHeaderField("Location");
                    // A missing Location leaves requestUrl null; HashSet accepts null, so the next
                    // pass reaches new URL(null) and the IOException handler reports it.
                    urlConnection.disconnect();
                    // add returns false for an address seen before, e.g. A redirects to B and B
                    // back to A; the loop then ends with the 301 or 302 code as the only result.
                    if (!visited.add(manager.requestUrl)) {
                        response.put("response_code", getResponseCode);
                        break;
                    }
                }
                else{
                    response.put("response_code", getResponseCode);
                    urlConnection.disconnect();
                    break;
                }
            }
        }catch (SSLException ex) {
            Log.e(CommunicationManager.getLogTag(), "sendRequestForAttachmentDownload:SSLE");
            if(manager.cancelled){
                response.put("gotResponse", "cancelled");
            }
            response.put("errorMessage","sslException");
        } 
		catch (ClientProtocolException ex) {
            Log.e(CommunicationManager.getLogTag(), "sendRequestForAttachmentDownload:CPE");
            if(manager.cancelled) {
                response.put("gotResponse", "cancelled");
            }
            ex.printStackTrace();
            response.put("errorMessage", "No data network available");

        } catch (IOException ex) {
            Log.e(CommunicationManager.getLogTag(), "sendRequestForAttachmentDownload:IOE");

            if (manager.cancelled) {
                response.put("gotResponse", "cancelled");
            }

            ex.printStackTrace();
            response.put("errorMessage", "No data network available");

        } catch (Exception ex) {
            Log.e(CommunicationManager.getLogTag(), "sendRequestForAttachmentDownload:E");
            if(manager.cancelled) {
                response.put("gotResponse", "cancelled");
            }
            ex.printStackTrace();
            response.put("errorMessage", "Network connection error");

        } finally
        {
            // Runs after success and after every caught exception; with no listener the map, and
            // any open stream in it, is not read.
            if(manager.listener != null)
                manager.listener.gotResponse(response);
        }
        Log.d(CommunicationManager.getLogTag(), "sendRequestForAttachmentDownload() - end");
    }

    /**
     * The session cookie goes only to the host of the original request, and never over plain http
     * when the original request used https.
     */
    private static boolean isCookieTarget(final URL origin, final URL target) {
        return origin.getHost().equalsIgnoreCase(target.getHost())
                && (!"https".equalsIgnoreCase(origin.getProtocol()) || "https".equalsIgnoreCase(target.getProtocol()));
    }
    
}
