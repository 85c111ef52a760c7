/*
 * Runs as a screen that gets a Google OAuth token for read-only contacts access through
 * AccountManager, downloads the user's contacts as JSON on a worker thread, and adds each contact
 * with an email address to MAColleaguesCache as a "Google" colleague. onCreate() fetches at once
 * when GoogleAuthPreferences already holds a user and a token; otherwise it opens the account
 * chooser, and onActivityResult() saves the chosen account and asks for a token through
 * canShowPrompts(). TokenCallback either starts the consent screen or saves the token and starts
 * the fetch. On failure the token is invalidated and, for a known user, requested again, and a
 * finished fetch ends the screen with RESULT_OK or RESULT_CANCELED.
 */
package com.ms.engage.invitecontacts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.R;
import com.ms.engage.ui.EngageBaseActivity;
import com.ms.engage.ui.ProgressDialogHandler;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.menudrawer.ColorDrawable;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class AccountMangerForGoogle extends EngageBaseActivity {
    private AccountManager accountManager;
    /**
     * Appended to "oauth2:" in canShowPrompts() to form the token type asked of AccountManager.
     */
    public static final String SCOPE = "https://www.googleapis.com/auth/contacts.readonly";
    private GoogleAuthPreferences authPreferences;
    
    /**
     * Hands this activity to ProgressDialogHandler when the dialog is shown and, from the worker
     * thread's UI runnable, when it is dismissed.
     */
    SoftReference<AccountMangerForGoogle> activityRef;
    
    /**
     * Runs when AccountManager completes getAuthToken(); getResult() throws if the request failed
     * or was cancelled, which lands in the catch and shows a toast.
     */
    private class TokenCallback implements AccountManagerCallback<Bundle> {
        @Override
        public void run(AccountManagerFuture<Bundle> result) {
            try {
                Bundle bundle = result.getResult();
                Intent intent = (Intent) bundle.get(AccountManager.KEY_INTENT);
                // A returned intent means the user must still grant access; its result comes back
                // to onActivityResult() with code 1993, which asks for the token again.
                if (intent != null) {
                    startActivityForResult(intent, 1993);
                } else {
                    String token = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                    authPreferences.setToken(token);
                    // A token that arrives after a failed fetch finished the screen is only kept.
                    if (!isFinishing())
                        restoreRecentModels();
                }
            } catch (Exception e) {
                e.printStackTrace();
                MAToast.makeText(AccountMangerForGoogle.this, getString(R.string.gmail_contact_permission_can), Toast.LENGTH_SHORT);
            }
        }
    }
    /**
     * Runs on the worker thread started by restoreRecentModels(): downloads up to 1000 contacts
     * with the stored token as a Bearer header, parses and stores them, then finishes the activity
     * on the UI thread.
     */
    private void storeRecentModels() {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        String response = "";

        try {
            HttpGet httpGet = new HttpGet("https://www.google.com/m8/feeds/contacts/default/full?alt=json&max-results=1000");

            httpGet.setHeader("Authorization", "Bearer " + authPreferences.getToken());
            Log.i("AccountMangerForGoogle", "Requesting URL : https://www.google.com/m8/feeds/contacts/default/full?alt=json&max-results=1000");

            HttpResponse httpResponse = httpClient.execute(httpGet);
            Log.i("AccountMangerForGoogle", "Statusline : " + httpResponse.getStatusLine());

            HttpEntity httpEntity = httpResponse.getEntity();
            InputStream inputStream = httpEntity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder builder = new StringBuilder();
            for (String line = null; (line = reader.readLine()) != null;) {
                builder.append(line);
            }
            Log.i("AccountMangerForGoogle", "Response length : " + builder.length());
            // The body is always read but kept only for status 200, so any other status leaves
            // response empty.
            if (httpResponse.getStatusLine().getStatusCode() == 200)
                response = builder.toString();

        } catch (Exception e) {
            e.printStackTrace();
            // A network or read failure invalidates the token; response stays empty, so the branch
            // below also requests a new one.
            launchCameraCapture();
        } finally {
            // Runs in finally so the client's connections are released whether or not the request
            // succeeded.
            httpClient.getConnectionManager().shutdown();
        }

        // An empty response, whether from an error, a status other than 200 or an empty body,
        // cancels the result instead of parsing it.
        if (response.length() != 0) {
            try {
                JSONObject jObj = new JSONObject(response);

                JSONObject jObjfeed = (JSONObject) jObj.get("feed");

                JSONArray jsonArray = jObjfeed.getJSONArray("entry");
                JSONArray jsonArrayAuthor = jObjfeed.getJSONArray("author");

                // Each author email overwrites the summary preference with that email and the
                // formatted current time, so the last author in the array wins.
                for (int i = 0; i < jsonArrayAuthor.length(); i++) {
                    JSONObject jsonObjectAuthor = jsonArrayAuthor.getJSONObject(i);
                    JSONObject emailObject = jsonObjectAuthor.getJSONObject("email");
                    if (emailObject.getString("$t") != null && emailObject.getString("$t").length() > 0) {
                        String strEmailID = emailObject.getString("$t");
                        SharedPreferences sharedPreferences = getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("gmail_contacts_summary_pref", strEmailID + " " + TimeUtility.formatTime(System.currentTimeMillis()));
                        editor.commit();

                    }
                }

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String strName = null;
                    String strEmailID = null;
                    // Fallback contact id, used when the entry has no usable id.
                    String strContactID = "" + System.currentTimeMillis();

                    JSONObject Object = jsonObject.getJSONObject("title");
                    if (Object.getString("$t") != null && Object.getString("$t").length() > 0) {
                        strName = Object.getString("$t");
                    }

                    JSONObject idObject = jsonObject.getJSONObject("id");
                    if (idObject.getString("$t") != null && idObject.getString("$t").length() > 0) {
                        String strIDUrl = idObject.getString("$t");
                        // Keeps the text after the last slash, so an id ending in "/base/abc123"
                        // gives "abc123"; an id without a slash is used whole.
                        if (strIDUrl.lastIndexOf("/") != -1) {
                            strContactID  = strIDUrl.substring(strIDUrl.lastIndexOf("/") + 1);
                        } else {
                            strContactID  = strIDUrl;
                        }
                    }

                    // A malformed email list is logged and skipped, leaving the entry without an
                    // email instead of aborting the whole parse.
                    try {
                        if (jsonObject.has("gd$email")) {
                            Object obj = jsonObject.get("gd$email");
                            if (obj != null && obj instanceof JSONArray) {
                                JSONArray jsonArrayEmail = (JSONArray) obj;
                                // Each non-empty address overwrites the previous one, so the last
                                // address in the array becomes the contact's email.
                                for (int k = 0; k < jsonArrayEmail.length(); k++) {
                                    JSONObject jsonObjectEmail = jsonArrayEmail.getJSONObject(k);
                                    if (jsonObjectEmail != null) {
                                        String strAddress = (String) jsonObjectEmail.get("address");
                                        if (strAddress != null && strAddress.length() > 0) {
                                            strEmailID = strAddress;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        
                    }

                    Log.d("New user is-" + i + "-------", strName + ":: " + strContactID + "::" + strEmailID);
                    // Entries without any email are dropped; one without a title takes its email
                    // as its name.
                    if (strEmailID != null) {
                        if (strName == null) strName = strEmailID;
                        EngageUser user = new EngageUser(strContactID, strName);
                        user.emailId = strEmailID;
                        user.userType = "Google";
                        // A contact whose email already belongs to a known colleague is not added
                        // again.
                        if (MAColleaguesCache.getColleagueFromEmailID(user.emailId) == null) {
                            MAColleaguesCache.googleContactsColleagueList.add(user);
                            MAColleaguesCache.addColleaguetoMaster(user);
                        }
                    }
                }

                // Persists only when the Google list holds at least one colleague.
                if(MAColleaguesCache.googleContactsColleagueList.size()>0){
                    MAColleaguesCache.addThirdPartyGoogleColleaguesToDB();
                }
            } catch (Exception e) {
                Log.e("AccountMangerForGoogle", "ERR", e);
                e.printStackTrace();
                // A parse error invalidates the token and requests a fresh one for the stored
                // user.
                launchCameraCapture();
                canShowPrompts();
            }
            try {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Marks the import as done in the settings preferences and reports RESULT_OK to the
            // caller.
            SharedPreferences sharedPreferences = SettingPreferencesUtility.INSTANCE.get(this);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("gmail_contacts_pref_key", true);
            editor.commit();

            setResult(RESULT_OK);
        } else {
            launchCameraCapture();
            canShowPrompts();
            setResult(RESULT_CANCELED);
        }

        // finish() and the dialog dismissal are posted to the UI thread because this method runs
        // on the worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                isActivityPerformed=true;
                ProgressDialogHandler.dismiss(activityRef.get(),"10");
                finish();
            }
        });
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef= new SoftReference<AccountMangerForGoogle>(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new com.ms.engage.widget.menudrawer.ColorDrawable(0x00000000));
        accountManager = AccountManager.get(this);
        authPreferences = new GoogleAuthPreferences(this);
        // A saved account name and a saved token are both needed to fetch directly; missing either
        // one goes through the account chooser.
        if(authPreferences.getUser() != null && authPreferences.getToken() != null){
            restoreRecentModels();
        }else{
            isActivityPerformed=true;
            // Only "com.google" accounts are offered; the pick returns with request code 1601.
            startActivityForResult(AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null), 1601);
            // Drops any stored token so the chosen account gets a fresh one.
            launchCameraCapture();
        }
    }
    
    private void restoreRecentModels() {
        // Shows a progress dialog under tag "10", dismissed with the same tag at the end of
        // storeRecentModels(), then runs the network fetch off the UI thread.
        ProgressDialogHandler.show(activityRef.get(),getString(R.string.fetching_gmail_contact),true,false,"10");

        Runnable runnable = new Runnable() {
            public void run() {
                storeRecentModels();
            }
        };

        new Thread(runnable).start();
    }

    private void launchCameraCapture() {
        // invalidate the token
        AccountManager.get(this).invalidateAuthToken("com.google", authPreferences.getToken());
        // Clearing the saved token too makes getToken() return null until TokenCallback stores a
        // new one.
        authPreferences.setToken(null);
    }

    /**
     * Looks up the device Google account whose name equals the stored user and asks
     * AccountManager, asynchronously, for a contacts token, with TokenCallback handling the
     * answer.
     */
    private void canShowPrompts() {
        String user = authPreferences.getUser();
        Account account = null;
        Account[] accts = accountManager.getAccountsByType("com.google");
        for (Account acct : accts) {
            if (acct.name.equals(user)) {
                account = acct;
                break;
            }
        }
        // A null account is possible when the stored user no longer matches any Google account on
        // the device; no token is asked for then.
        if (account == null)
            return;
        TokenCallback tokenCb = new TokenCallback();
        accountManager.getAuthToken(account, "oauth2:" + SCOPE, null, this, tokenCb, null);
    }


    /**
     * Any result other than RESULT_OK, from the chooser or the consent screen, finishes the
     * activity.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
            	case 1601:
            		
	                // A chosen account replaces the stored user, and its old token is invalidated
	                // before the fall-through requests a new one.
	                String accName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
	                authPreferences.setUser(accName);
	                launchCameraCapture();
	                // Fall through
            	case 1993:
	                canShowPrompts();
	                break;

            }
        } else {
        	isActivityPerformed=true;
            finish();
        }
    }

}
