/*
 * Sends analytics: Google Analytics screen views, events and non-fatal exceptions go through the
 * tracker that EngageApp returns, reached via the running PushService's application, and Facebook
 * events go through the logger from BaseActivity. Every Google send is skipped when
 * PushService.getPushService() is null or the can_send_google_event setting is false, which
 * defaults to true. Facebook events go out only when can_send_fb_event is true, which defaults to
 * false. The ForSignUp variants pass an email domain to getTracker instead of null.
 */
package com.ms.engage.utils;

import app.text.CommonHelpers;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ms.engage.EngageApp;
import com.ms.engage.communication.PushService;
import com.ms.engage.ui.BaseActivity;

public class AnalyticsUtility {

	/**
	 * Builds the base Facebook parameter bundle with three keys (server domain, user email and app
	 * version), which sendFBEvent extends.
	 */
	public static Bundle getDefaultFBParams(Context context){
		
		Bundle params = new Bundle();
	
	    params.putString("domain",Utility.getServerUrl(context));
        params.putString("email_id",Utility.getUserEmailID(context));
		params.putString("app_version",Utility.getAppVersion(context));

		return params;
	}
	
	
	/**
	 * Flattens a throwable into its toString line followed by one line per stack frame, each
	 * ending in a newline; a null throwable yields an empty buffer, which leaves the exception
	 * description empty.
	 */
	private static StringBuffer stackTraceToString(Throwable throwable){
		
		StringBuffer strBuffer = new StringBuffer();
		
		if(throwable!=null){
			

			strBuffer.append(throwable.toString());
	        strBuffer.append("\n");
			
			StackTraceElement [] elementArr = throwable.getStackTrace();
			if(elementArr!=null){
				
				for(int i=0;i<elementArr.length;i++){
						
					strBuffer.append(elementArr[i].toString());
					strBuffer.append("\n");
				}	
			}
		}
		return strBuffer;
	}
	
	
	public static void sendEventOnScreen(String screenName,String category,String action,String label){
		if(PushService.getPushService()!=null){

			// The setting is read on every call, so changing the preference affects the next
			// event.
			boolean canSend = PushService.getPushService().getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE).getBoolean("can_send_google_event", true);
			if(canSend){
				Tracker mTracker =   ((EngageApp)PushService.getPushService().getApplication()).getTracker(EngageApp.TrackerName.APP_TRACKER, null);
				// A null tracker skips the send silently.
				if(mTracker != null){
					mTracker.setScreenName(screenName);
					mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
				}
			}
		}
	}
	
	
	public static void sendEventOnScreenForSignUp(String screenName,String category,String action,String label, String emailIdDomain){
		if(PushService.getPushService()!=null){

			boolean canSend = PushService.getPushService().getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE).getBoolean("can_send_google_event", true);
			if(canSend){
				Tracker mTracker =   ((EngageApp)PushService.getPushService().getApplication()).getTracker(EngageApp.TrackerName.APP_TRACKER, emailIdDomain);
				mTracker.setScreenName(screenName);
				mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
			}
		}
	}
	
	
	
	public static void sendFBEvent(String eventName, Context context){
		
		if(SettingPreferencesUtility.INSTANCE.get(context).getBoolean("can_send_fb_event", false)){
			
			Bundle params = getDefaultFBParams(context);
			// Only the completed-registration event gets the extra registration-method parameter,
			// fixed to Email.
			if(eventName.equals(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION)){
				params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD,"Email");
			}
			CommonHelpers.logDConcatTwo("sending FB Event::",eventName, "AnalyticsUtility");
			// Requires BaseActivity.baseIntsance to hold an activity at call time, since get() is
			// dereferenced directly.
			BaseActivity.baseIntsance.get().getLogger(context).logEvent(eventName, params);
		}
	}
	
	public static void sendGAException(Throwable throwable){
		
		if(PushService.getPushService()!=null){

			boolean canSend = PushService.getPushService().getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE).getBoolean("can_send_google_event", true);
			if(canSend){
				Tracker mTracker =   ((EngageApp)PushService.getPushService().getApplication()).getTracker(EngageApp.TrackerName.APP_TRACKER, null);
				// Exceptions are always reported as non-fatal, with the flattened stack trace as
				// the description.
				mTracker.send(new HitBuilders.ExceptionBuilder().setDescription(stackTraceToString(throwable).toString()).setFatal(false).build());
			}
		}
	}
	
	public static void sendGAExceptionForSignUp(Throwable throwable, String emailIdDomain){
		
		if(PushService.getPushService()!=null){

			// Unlike the other methods, this one reads the flag through SettingPreferencesUtility
			// rather than the named shared preferences file.
			boolean canSend = SettingPreferencesUtility.INSTANCE.get(PushService.getPushService()).getBoolean("can_send_google_event", true);
			if(canSend){
				Tracker mTracker =   ((EngageApp)PushService.getPushService().getApplication()).getTracker(EngageApp.TrackerName.APP_TRACKER, emailIdDomain);
				mTracker.send(new HitBuilders.ExceptionBuilder().setDescription(stackTraceToString(throwable).toString()).setFatal(false).build());
			}
		}
	}
	
	
	public static void sendScreenName(String screenName){
		
		// A null screen name sends nothing.
		if(PushService.getPushService()!=null && screenName!=null){

			boolean canSend = PushService.getPushService().getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE).getBoolean("can_send_google_event", true);

			if(canSend){
				Tracker mTracker =   ((EngageApp)PushService.getPushService().getApplication()).getTracker(EngageApp.TrackerName.APP_TRACKER, null);
				if(mTracker != null){
					mTracker.setScreenName(screenName);
					// AppViewBuilder produces a screen-view hit for the screen name just set on
					// the tracker.
					mTracker.send(new HitBuilders.AppViewBuilder().build());
				}
			}
		}
	}
	
	
	public static void sendScreenNameForSignUp(String screenName,String emailIdDomain){

		if(PushService.getPushService()!=null){

			boolean canSend = PushService.getPushService().getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE).getBoolean("can_send_google_event", true);

			if(canSend){
				Tracker mTracker =   ((EngageApp)PushService.getPushService().getApplication()).getTracker(EngageApp.TrackerName.APP_TRACKER, emailIdDomain);
				mTracker.setScreenName(screenName);									
				mTracker.send(new HitBuilders.AppViewBuilder().build());				
			}
		}
	}
}
