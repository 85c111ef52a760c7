/*
 * Sends one HTTP request to a sign-in service off the main thread and routes the reply to an
 * IGotOKTAResponse callback. doInBackground takes the URL, the request type, an optional JSON body
 * and an optional request code. It returns the body text, "error", a redirect status code, or
 * null. onPostExecute then reads that text. Errors hide the progress dialog and may report
 * failure. A reply with a session token saves the token and starts a second handler to fetch the
 * session cookie. Other replies are decoded and passed on according to their status.
 */
package com.ms.engage.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;
import android.widget.Toast;

import com.ms.engage.Cache.Cache;
import com.ms.engage.callback.IGotOKTAResponse;
import com.ms.engage.communication.JsonDecoder;
import com.ms.engage.ui.SingleSignOnWebView;
import com.ms.engage.widget.MAToast;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class OkHttpHandler extends AsyncTask {

    public Context context;
    String requestUrl = "";
    IGotOKTAResponse callback;
    String oktaUrl = "";
    /**
     * Stays -1 unless a POST call passes a fourth argument. Only the value 0 lets an auth failure
     * reach gotOKTAResponse.
     */
    int requestCode=-1;
    public final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // A null result comes from an exception in doInBackground, and it only hides the dialog.
        if (o != null) {
            callback.hideProgressDialog(1);

            Log.d("OkHttpHandler", "onPostExecute() :" + "Final Response received");
            String response = o.toString();
            // The "error" string returned for unsuccessful replies also lands here, as does any
            // body that contains the word error.
            if (!response.contains("errorCode") && !response.contains("error")) {
                if (!response.contains("sessionToken")) {

                    // Replies without a session token are decoded into a map kept in
                    // Cache.mfaFactor. Status MFA_REQUIRED passes true to mfaParsing and the
                    // enroll statuses pass false. A reply with no status reaches gotOKTAResponse
                    // only when it came from the session cookie URL.
                    final HashMap responseMap = new HashMap();
                    java.io.InputStream inputStream = new ByteArrayInputStream(response.getBytes());
                    ((JsonDecoder) JsonDecoder.getInstance()).readJsonObject(responseMap, new JsonReader(new InputStreamReader(inputStream)));
                    Cache.mfaFactor = responseMap;
                    callback.hideProgressDialog(2);
                    if (responseMap.get("status") != null) {
                        if (responseMap.get("status").equals("MFA_REQUIRED")) {
                            callback.mfaParsing(true,response);
                        } else if (responseMap.get("status").equals("MFA_ENROLL") || responseMap.get("status").equals("MFA_ENROLL_ACTIVATE")){
                            callback.mfaParsing(false,response);
                        }
                    }else {
                        Log.e("@@", "parseResponse: " + responseMap.toString());
                        if (requestUrl.contains(Constants.OKTA_GET_SESSION_COOKIE_API)) {
                            callback.gotOKTAResponse("",response);
                        }
                    }
                } else {
                    // The session token is saved under "SessionToken" and used in a GET to the
                    // session cookie URL. A fresh handler is needed because an AsyncTask can run
                    // only once. Any failure while reading the token hides the dialog.
                    callback.presentProgressDialog(1);
                    JSONObject jsonResponse;
                    try {
                        jsonResponse = new JSONObject(response);
                        OkHttpHandler okHttpHandler = new OkHttpHandler(context,callback);
                        PulsePreferencesUtility.INSTANCE.get(context).edit().putString("SessionToken", "" + jsonResponse.get("sessionToken")).commit();
                        okHttpHandler.execute(oktaUrl + Constants.OKTA_GET_SESSION_COOKIE_API + jsonResponse.get("sessionToken") + "&redirectUrl=REDIRECT_URI", Constants.REQUEST_TYPE_GET);
                    } catch (Exception ex) {
                        callback.hideProgressDialog(2);
                    }
                }
            } else {
                try {
                    if(callback instanceof SingleSignOnWebView)
                        MAToast.makeText(context, "Sign in failed!", Toast.LENGTH_LONG);
                    callback.hideProgressDialog(2);
                    // Only a failed auth request made with request code 0 reports "Error" to the
                    // callback.
                    if (requestUrl.contains(Constants.OKTA_AUTH_API)) {
                        if (requestCode == 0) {
                            callback.gotOKTAResponse("Error",response);
                        }
                    }
                } catch (Exception ex) {
                    callback.hideProgressDialog(2);
                }
            }
        } else {
            callback.hideProgressDialog(2);
        }
    }

    /**
     * Reads the stored base URL once, here. The session cookie request built later is appended to
     * it.
     */
    public OkHttpHandler(Context context,IGotOKTAResponse sampleTestCallBack){
        this.context=context;
        this.callback=sampleTestCallBack;
        oktaUrl = PulsePreferencesUtility.INSTANCE.get(context).getString("OKTA_URL", "");
    }

    @Override
    protected String doInBackground(Object[] arguments) {

        // A new client is built for each request, with cookies passed through
        // WebViewCookieHandler.
        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(new WebViewCookieHandler())
                .build();

        Request.Builder builder=new Request.Builder();
        builder.url(""+arguments[0]);
        // the query part may carry a session token, so it is not logged
        Log.d("OkHttpHandler", "doInBackground() :" + "Final request URL is " + String.valueOf(arguments[0]).split("\\?")[0]);
        // Kept so that onPostExecute, which AsyncTask runs after this method, can tell which
        // endpoint answered.
        requestUrl = ""+arguments[0];

        builder.addHeader("Accept","application/json");
        builder.addHeader("Content-Type","application/json");
        client.cookieJar();

        // The arguments are the URL and the request type. For POST they also carry a body, whose
        // toString() is sent as JSON, and an optional Integer request code.
        if (arguments[1].equals(Constants.REQUEST_TYPE_GET)) {
            builder.get();
        }
        else if (arguments[2] != null && arguments[1].equals(Constants.REQUEST_TYPE_POST)) {
            RequestBody body = RequestBody.create(JSON, arguments[2].toString());
            builder.post(body);
            if(arguments.length==4)
                requestCode=(Integer)arguments[3];
        }
        okhttp3.Request request = builder.build();
        try {
            okhttp3.Response response = client.newCall(request).execute();
            // For the session cookie URL, a redirect returns the status code of the redirecting
            // response as text, for example "302", instead of the body of the followed page.
            if(requestUrl.contains(Constants.OKTA_GET_SESSION_COOKIE_API)){
                if(response.priorResponse()!=null && response.priorResponse().isRedirect()) {
                    response.close();
                    return "" + response.priorResponse().code();
                }
            }
            // Any other non-2xx reply becomes "error", which onPostExecute treats as a failure.
            if (!response.isSuccessful()) {
                response.close();
                return "error";
            }
            String x = response.body().string();
            return x;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
