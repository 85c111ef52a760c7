/*
 * Fetches the user's LinkedIn connections in the background with the access token saved in
 * preferences, stores each one as an EngageUser in the shared colleagues cache, and reports the
 * outcome to the calling activity. onPreExecute may show a progress dialog. doInBackground sends
 * the HTTP GET and parses the JSON. onPostExecute then dismisses the dialog, sets the activity
 * result, finishes the activity or reopens sign-in after a 401, and finally notifies the
 * completion listener. statusCode is written on the worker thread and read later in onPostExecute.
 */
package com.ms.engage.invitecontacts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.R;
import com.ms.engage.callback.IAsyncTaskOnCompletionListener;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomProgressDialog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class RetreiveLinkedInContactsTask extends AsyncTask<Object, Void, Boolean> {
	private String 								logTag = "RetreiveLinkedInContactsTask";
	private Dialog 								progressDialog;
	private IAsyncTaskOnCompletionListener 		completionListener;
	boolean finishActivity,showProgress;
	/**
	 * Stays -1 when the request throws before any response arrives; it is public so callers can
	 * read it once the task completes.
	 */
	public int statusCode = -1;
	private Activity activity;

	public RetreiveLinkedInContactsTask(Activity activity,boolean finishActivity,boolean showProgress) {
		this.activity = activity;
		this.finishActivity = finishActivity;
		this.showProgress = showProgress;
	}

	@Override
	protected void onPreExecute() {
		// A dialog is created only when showProgress is set and no dialog from this task is
		// already showing.
		if ((progressDialog == null || !progressDialog.isShowing()) && showProgress) {
            progressDialog = new CustomProgressDialog(activity, R.layout.progress_component_layout);
            progressDialog.setCancelable(true);
            progressDialog.show();
		}
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		Log.i(logTag, "doInBackground --- START");
		boolean status = false;
		String response = "";
		Log.i(logTag, "handleLinkedinContactsResponse --- START");
		SharedPreferences sp = activity.getSharedPreferences(Constants.LINKEDIN_AUTH_PREF_NAME, Context.MODE_PRIVATE);
		// With no saved token the empty string is sent as the token, and the request still goes
		// out.
		String accessToken = sp.getString("access_token", "");

		Log.i(logTag,"callLinkedInContactsApi --- START");
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			HttpGet httpGet = new HttpGet("https://api.linkedin.com/v1/people/~/connections:(id,headline,first-name,last-name,pictureUrl)/?format=json&oauth2_access_token=" + accessToken);
			// The logged URL has a placeholder in place of the real token.
			Log.i(logTag, "Requesting URL : https://api.linkedin.com/v1/people/~/connections:(id,headline,first-name,last-name,pictureUrl)/?format=json&oauth2_access_token=token");
			HttpResponse httpResponse = httpclient.execute(httpGet);
			Log.i(logTag, "Statusline : " + httpResponse.getStatusLine());
			statusCode = httpResponse.getStatusLine().getStatusCode();
			// Any other status leaves response empty, so the cache is left as it was and the task
			// returns false.
			if (statusCode == 200) {
				InputStream is = httpResponse.getEntity().getContent();
				BufferedReader in = new BufferedReader(new InputStreamReader(is));
				try {
					StringBuffer sb = new StringBuffer(2048);
					String tmp;
					while ((tmp = in.readLine()) != null) {
						sb.append(tmp);
					}
					Log.i(logTag, "Response : " + sb.toString());
					response = sb.toString();
				} finally {
					in.close();
				}
			}
		} catch (Exception e) {
            // A network or read failure is handled like a non-200 reply, and statusCode keeps
            // whatever it held last.
            response = "";
		} finally {
			// Runs on every path, including failures, so the client's connections are always
			// released.
			httpclient.getConnectionManager().shutdown();
		}
		if (response.length() != 0) {
            // The list is cleared before parsing, so a body that is not valid JSON leaves it empty
            // and the task reports false.
            MAColleaguesCache.getInstance().linkedinContactsColleagueList.clear();
			try {
                JSONObject contacts = new JSONObject(response);
				// With no connections the reply has no "values" array; that is an empty list.
				JSONArray accounts = contacts.has("values") ? contacts.getJSONArray("values") : new JSONArray();
    			// The sync time is saved only after the reply parses as JSON, before any entry
    			// is read.
    			SharedPreferences.Editor editor = activity.getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE).edit();
    			editor.putLong("linkedin_last_sync_time", System.currentTimeMillis());
    			editor.commit();

                for (int i = 0; i < accounts.length(); i++) {
					JSONObject obj = accounts.getJSONObject(i);
                    // firstName, lastName and id are required. If any is missing, the outer catch
                    // aborts the rest of the list and returns false, but users already added stay
                    // in both lists.
                    String uname = obj.getString("firstName") + " " + obj.getString("lastName");
					String id = obj.getString("id");
					String headline = "";
					String pictureUrl = "";
					// If headline is missing, both fields stay empty. If only pictureUrl is
					// missing, the headline is kept.
					try {
						headline = obj.getString("headline");
						pictureUrl = obj.getString("pictureUrl");
					} catch (Exception e) {
						e.printStackTrace();
						pictureUrl = "";
					}
                    // An entry whose id is "private", in any letter case, is skipped.
                    if (!id.equalsIgnoreCase("private")) {
						EngageUser user = new EngageUser(id, uname);
						user.emailId = id + "@linkedin.com";
						user.aboutMe = headline;
                        user.userType = "linkedin";
						user.imageUrl = pictureUrl;
                        MAColleaguesCache.getInstance().linkedinContactsColleagueList.add(user);
                        MAColleaguesCache.getInstance().addColleaguetoMaster(user);
					}
				}
                // The list is sorted once, after every entry has been added.
                Cache.sortColleaguesByName(MAColleaguesCache.getInstance().linkedinContactsColleagueList);
			} catch (Exception e) {
				Log.e(logTag, "ERR", e);
				// Returning here skips the preference flag below.
				return false;
			}
			// Set once the body has been parsed.
			SharedPreferences.Editor editor = SettingPreferencesUtility.INSTANCE.get(activity).edit();
			editor.putBoolean("linkedin_contacts_pref_key", true);
			editor.commit();
			status = true;
		}
		return status;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		try {
			if (progressDialog != null){
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The activity is marked as performed before its result is set.
		if (activity instanceof BaseActivity) {
		((BaseActivity)activity).isActivityPerformed =true;
		}
		if (result) {
			activity.setResult(Activity.RESULT_OK);
		} else {
			activity.setResult(Activity.RESULT_CANCELED);
		}
		// When finishActivity is true, the 401 handling below is skipped.
		if (finishActivity)
		 activity.finish();
		else
			if(statusCode !=200 && statusCode ==401){
				//Token rejected: clear contacts and sign in again
				Utility.clearLinkedinContacts(activity);
				Intent intent=new Intent(activity,LinkedinWebView.class);
				activity.startActivityForResult(intent,101);
			}

		// The listener runs last, after the result and any navigation; a listener set after the
		// task finishes is never called.
		if (completionListener != null) {
			completionListener.asyncTaskOnCompleted();
		}
	}

	public void setOnCompletionListener(IAsyncTaskOnCompletionListener listener) {
		completionListener = listener;
	}

}
