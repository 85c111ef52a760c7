/*
 * Fetches the signed-in user's Google contacts as JSON with a stored bearer token, and rebuilds
 * the Google contacts in MAColleaguesCache and the database. The constructor captures the activity
 * and its flags, and onPreExecute may show a progress dialog. doInBackground runs the request,
 * writes the contacts and a summary preference, and turns the preference "gmail_contacts_pref_key"
 * on. onPostExecute sets the activity result, relaunches AccountMangerForGoogle on failure,
 * optionally finishes the activity and finally notifies the listener. Failed requests and failed
 * parses clear the token, so the next run returns false until a new token is stored.
 */
package com.ms.engage.invitecontacts;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;

import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.R;
import com.ms.engage.callback.IAsyncTaskOnCompletionListener;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomProgressDialog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AsyncTask that takes no parameters and yields true only when the contact feed was fetched and
 * parsed.
 */
@SuppressWarnings("deprecation")
public class RetreiveGoogleContactsTask extends AsyncTask<Object, Void, Boolean>
{
    private String logTag = "RetreiveGContactsTask";
    private GoogleAuthPreferences authPreferences;
    private Activity activity;
    /**
     * Starts at -1; onPostExecute compares it with 200 and 401 to decide whether to reopen the
     * account screen.
     */
    public int statusCode = -1;
    boolean showProgress;
    /**
     * When true, onPostExecute finishes the activity once the result is set.
     */
    boolean finishOnComplete = false;
    /**
     * Created in onPreExecute; whichever step dismisses it first sets it to null, so it is not
     * dismissed twice.
     */
    private Dialog progressDialog;
    private IAsyncTaskOnCompletionListener completionListener;
    
    /**
     * Returns false when there is no token, the server does not answer OK, the body is empty or
     * parsing fails, and true otherwise. An exception during the request also clears the token,
     * which leaves the body empty.
     */
    @Override
    protected Boolean doInBackground(Object... params)
    {
        Log.i( logTag, "doInBackground --- START");
        if (authPreferences.getToken() != null) {
            String reponse = "";
            DefaultHttpClient client = new DefaultHttpClient();
            try {
                HttpGet get = new HttpGet("https://www.google.com/m8/feeds/contacts/default/full?alt=json&max-results=1000");
                get.setHeader("Authorization", "Bearer " + authPreferences.getToken());
                Log.i( logTag, "Requesting URL : https://www.google.com/m8/feeds/contacts/default/full?alt=json&max-results=1000");
                HttpResponse response = client.execute(get);
                Log.i( logTag, "Statusline : " + response.getStatusLine());
                // The body is always read and logged, but it is kept only for status 200. A 401
                // therefore leaves reponse empty, which leads to clearAuthToken and a false
                // result.
                InputStream is = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                Log.i( logTag, "Response : " + sb.toString());
                if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK)
                    reponse = sb.toString();
                
            } catch (Exception e) {
                e.printStackTrace();
                clearAuthToken();
            } finally {
                // Runs after success or failure, so the client's connections are shut down either
                // way.
                client.getConnectionManager().shutdown();
            }
            if (reponse.length() != 0) {
                // Stored Google contacts are cleared before parsing, so the list is rebuilt from
                // this response alone.
                Utility.clearGContacts(activity);
                try {
                    JSONObject json = new JSONObject(reponse);
                    JSONObject json2 = (JSONObject) json.get("feed");
                    // A feed with no contacts has no "entry" array; that is an empty list, not a
                    // parse failure.
                    JSONArray array = json2.has("entry") ? json2.getJSONArray("entry") : new JSONArray();
                    String mEmailAddress = "";
                    // The feed must contain an "author" array; if it is missing, getJSONArray
                    // throws and the outer catch returns false.
                    JSONArray jArray = json2.getJSONArray("author");
                    JSONObject gd$objEmail;
                    // Each author with a non-empty email rewrites the summary preference with that
                    // address and the formatted current time, so the last such author is what
                    // remains stored.
                    for (int j = 0; j < jArray.length(); j++) {
                        gd$objEmail = null;
                        JSONObject obj = jArray.getJSONObject(j);
                        gd$objEmail = obj.getJSONObject("email");
                        if (gd$objEmail != null && gd$objEmail.getString("$t") != null
                                && gd$objEmail.getString("$t").length() > 0) {
                            mEmailAddress = gd$objEmail.getString("$t");
                            SharedPreferences pref = activity.getSharedPreferences(
                                    Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("gmail_contacts_summary_pref", mEmailAddress + " "
                                    + TimeUtility.formatTime(System.currentTimeMillis()));
                            editor.commit();
                        }
                    }
                    for (int i = 0; i < array.length(); i++) {
                        String mName = null;
                        String emailId = null;
                        // The current time in milliseconds is the fallback id, used only when the
                        // entry's id text is empty.
                        String gUserId = System.currentTimeMillis() + "";
                        JSONObject jObj = array.getJSONObject(i);
                        // getJSONObject throws when "title" or "id" is missing, which ends the
                        // whole parse through the outer catch rather than skipping this contact.
                        JSONObject jTitle = jObj.getJSONObject("title");
                        if (jTitle != null && jTitle.getString("$t") != null
                                && jTitle.getString("$t").length() > 0) {
                            mName = jTitle.getString("$t");
                        }
                        
                        JSONObject jId = jObj.getJSONObject("id");
                        if (jId != null && jId.getString("$t") != null
                                && jId.getString("$t").length() > 0) {
                            gUserId = jId.getString("$t");
                            // Only the text after the last slash is kept, so "a/b/abc123" becomes
                            // "abc123".
                            if (gUserId.lastIndexOf("/") != -1) {
                                gUserId = gUserId.substring(gUserId.lastIndexOf("/") + 1);
                            }
                        }
                        // A bad email entry here affects only this contact: its remaining
                        // addresses are skipped and the loop goes on to the next contact.
                        try {
                            if (jObj != null && jObj.has("gd$email")) {
                                Object obj = jObj.get("gd$email");
                                if (obj != null && obj instanceof JSONArray) {
                                    JSONArray array2 = (JSONArray) obj;
                                    // The last non-empty address wins
                                    for (int j = 0; j < array2.length(); j++) {
                                        gd$objEmail = array2.getJSONObject(j);
                                        if (gd$objEmail != null) {
                                            // An address that is not a string raises
                                            // ClassCastException, which the surrounding catch
                                            // absorbs.
                                            String emailValue = (String) gd$objEmail.get("address");
                                            if (emailValue != null && emailValue.length() > 0) {
                                                emailId = emailValue;
                                            }
                                        }
                                    }
                                }
                            }
                            
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        
                        Log.d("New user is-" + i+"-------", mName +":: "+ gUserId+"::"+emailId);
                        
                        // Contacts without any email are dropped, and a missing name falls back to
                        // the email.
                        if (emailId != null) {
                            if (mName == null)
                                mName = emailId; // Either the mName or email should be present
                            EngageUser mGColleague = new EngageUser(gUserId, mName);
                            mGColleague.emailId = emailId;
                            mGColleague.userType = "Google";
                            // A contact is added only when no cached colleague already has the
                            // same email.
                            if (MAColleaguesCache.getInstance().getColleagueFromEmailID(
                                    mGColleague.emailId) == null) {
                                MAColleaguesCache.getInstance().googleContactsColleagueList
                                        .add(mGColleague);
                                MAColleaguesCache.addColleaguetoMaster(mGColleague);
                            }
                        }
                    }
                    
                    // The database is written only when at least one Google contact is in the
                    // list.
                    if (MAColleaguesCache.getInstance().googleContactsColleagueList.size() > 0)
                        MAColleaguesCache.addThirdPartyGoogleColleaguesToDB();
                    
                } catch (Exception e) {
                    Log.e(logTag, "ERR", e);
                    e.printStackTrace();
                    clearAuthToken();
                    return false;
                }
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                // Written only after a successful parse; a failed parse returns before this point.
                SharedPreferences pref = SettingPreferencesUtility.INSTANCE.get(activity);
                SharedPreferences.Editor editor = pref.edit();
                // The Google contacts preference is turned on once the body has been parsed.
                editor.putBoolean("gmail_contacts_pref_key", true);
                editor.commit();
            } else {
                clearAuthToken();
                return false;
            }
            return true;
        } else
            return false;
    }
    
    @Override
    protected void onPreExecute()
    {
        if ((progressDialog == null || !progressDialog.isShowing()) && showProgress) {
            progressDialog = new CustomProgressDialog( activity,R.layout.progress_component_layout);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }
    
    /**
     * Builds the token store from the activity and sets the calling thread's StrictMode thread
     * policy to permit everything.
     */
    public RetreiveGoogleContactsTask(Activity activity, boolean isFinish, boolean showProgress) {
        this.activity = activity;
        this.finishOnComplete = isFinish;
        this.showProgress = showProgress;
        authPreferences = new GoogleAuthPreferences(activity);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }
    
    /**
     * The token is invalidated in AccountManager under the "com.google" account type before the
     * stored copy is set to null, because the invalidation call needs the token's value.
     */
    private void clearAuthToken() {
        AccountManager accountManager = AccountManager.get(activity);
        accountManager.invalidateAuthToken("com.google", authPreferences.getToken());
        authPreferences.setToken(null);
    }
    
    @Override
    protected void onPostExecute(Boolean result)
    {
        super.onPostExecute(result);
        
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog=null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if (activity instanceof BaseActivity)
            ((BaseActivity) activity).isActivityPerformed = true;
        
        if (result == true) {
            activity.setResult(Activity.RESULT_OK);
        } else {
            // On failure, the result is RESULT_CANCELED, stored Google contacts are cleared and
            // the account screen is started with request code 100.
            activity.setResult(Activity.RESULT_CANCELED);
            Utility.clearGContacts(activity);
            Intent intent = new Intent(activity ,AccountMangerForGoogle.class);
            activity.startActivityForResult(intent, 100);
        }
        if (finishOnComplete) {
            activity.finish();
        } else {
            // When the activity is not being finished, a 401 status clears contacts again and
            // starts the account screen with request code 100.
            if (statusCode != HttpURLConnection.HTTP_OK) {
                if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    Utility.clearGContacts(activity);
                    Intent intent = new Intent(activity, AccountMangerForGoogle.class);
                    activity.startActivityForResult(intent, 100);
                }
            }
        }
        // The listener is called last, after the result and any navigation have been handled.
        if (completionListener != null) {
            completionListener.asyncTaskOnCompleted();
        }
    }
    
    public void setOnCompletionListener(IAsyncTaskOnCompletionListener listener)
    {
        completionListener = listener;
    }
}
