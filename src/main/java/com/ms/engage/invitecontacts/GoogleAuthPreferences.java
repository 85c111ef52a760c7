/*
 * Stores the chosen Google account name and its OAuth token in the app-private "auth"
 * SharedPreferences; each getter returns null when its value was never saved.
 */
package com.ms.engage.invitecontacts;

import android.content.Context;
import android.content.SharedPreferences;

public class GoogleAuthPreferences {
	private SharedPreferences prefs;

	public GoogleAuthPreferences(Context context) {
		this.prefs = context.getSharedPreferences("auth", Context.MODE_PRIVATE);
	}

	public String getToken() {
		return prefs.getString("token", null);
	}

	public String getUser() {
		return prefs.getString("user", null);
	}

	/**
	 * commit() writes synchronously; passing null removes the key, so getToken() then returns
	 * null.
	 */
	public void setToken(String token) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("token", token);
		editor.commit();
	}

	public void setUser(String user) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("user", user);
		editor.commit();
	}
}
