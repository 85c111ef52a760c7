/*
 * Opens a reminder that was tapped in the widget or in a notification. When a link is present, it
 * hands an ACTION_VIEW intent to LinkifyWithMangoApps and finishes at once. Otherwise, it shows
 * the reminder's short note in a dialog whose OK and cancel actions go to listeners given this
 * activity.
 */
package com.ms.engage.reminderwidget;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import app.text.CommonHelpers;

import com.ms.engage.R;
import com.ms.engage.ui.EngageBaseActivity;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.menudrawer.ColorDrawable;

import java.lang.ref.WeakReference;

public class ReminderRowActivity extends EngageBaseActivity
{
	/**
	 * A weak reference to the latest instance, so a finished activity can still be
	 * garbage-collected; it also serves as the dialog's context.
	 */
	public static WeakReference<ReminderRowActivity> _instance;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before any content is added, so this call comes ahead
		// of super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		_instance = new WeakReference<ReminderRowActivity>(this);
		
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
				
		String mLink = getIntent().getStringExtra("com.ms.engage.REMINDER_MLINK");
		String sourceId = getIntent().getStringExtra("com.ms.engage.REMINDER_SOURCEID");
		String actualSource = getIntent().getStringExtra("com.ms.engage.REMINDER_SOURCE");
		String shortNote = getIntent().getStringExtra("com.ms.engage.REMINDER_SHORT_NOTE");
		String sourceFeedId = getIntent().getStringExtra("com.ms.engage.REMINDER_SOURCE_FEED_ID");
		
		Log.d("ReminderWidget", 
				CommonHelpers.newBuilderFromStrings("ReminderRowActivity---mlink::", mLink, "::", sourceId, "::")
				.append(actualSource)
				.append("::")
				.append(sourceFeedId)
				.toString());
		
		// The link is trimmed before parsing, so stray surrounding spaces in the stored link do
		// not end up in the URI.
		if (mLink != null && !TextUtils.isEmpty(mLink))
		{			
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mLink.trim()));
			LinkifyWithMangoApps linkWithMangoObject = new LinkifyWithMangoApps(this, intent);
			linkWithMangoObject.handleLinkifyText();
			finish();
		}else
		{			
			new AlertDialog.Builder(_instance.get(), R.style.customMaterialDialogNoTiitle)
			.setTitle(String.format(getString(R.string.reminder_list_title), getString(R.string.app_name)))
			.setMessage(shortNote)
			.setPositiveButton(android.R.string.ok, new FinishOnClickListener(this))
			.setCancelable(true)
			.setOnCancelListener(new FinishOnCancelListener(this))
			.show()
			.setCanceledOnTouchOutside(true);
		}
	}
}
