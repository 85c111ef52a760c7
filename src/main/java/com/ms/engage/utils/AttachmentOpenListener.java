/*
 * Click handler that opens an attachment's URL in a BaseWebView screen from whichever activity
 * hosts it. It shows an alert when Utility.canShowImage fails, does nothing inside a read-only DM
 * FeedDetailsView, and otherwise flags the host activity as having performed an activity before
 * launching the web view.
 */
package com.ms.engage.utils;

import app.text.CommonHelpers;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.ms.engage.Cache.Attachment;
import com.ms.engage.R;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.BaseWebView;
import com.ms.engage.ui.ColleagueProfileView;
import com.ms.engage.ui.FeedDetailsView;
import com.ms.engage.ui.feed.team.ProjectWallScreen;

class AttachmentOpenListener implements View.OnClickListener
{
	final Activity activity;
	final Attachment attachment;
	AttachmentOpenListener( Activity activity, Attachment attachment )
	{
		this.activity = activity;
		this.attachment = attachment;
	}

	@Override
	public void onClick( View v )
	{
		if( !Utility.canShowImage(activity))
		{
			UiUtility.showAlertDialog( activity, activity.getString( R.string.str_not_logged_into_box ), activity.getString( R.string.str_not_configured ) );
		}
		else if( activity instanceof FeedDetailsView && ((FeedDetailsView) activity).isReadOnlyDMView )
		{}
		else
		{
			// Logs the URL, then passes it to the web view under the "url" extra.
			Log.d( " ", CommonHelpers.newBuilder( " URL to Download " ).append( attachment.url ).toString() );
			Intent intent = new Intent( activity, BaseWebView.class );
			intent.putExtra( "url", attachment.url );
			// ColleagueProfileView also gets its wall tab details refreshed; because of the
			// else-if, any other BaseActivity only has the flag set.
			if( activity instanceof ColleagueProfileView )
			{
				( ( ColleagueProfileView ) activity ).isActivityPerformed = true;
				( ( ColleagueProfileView ) activity ).updateWallTabDetails();
			}
			else if( activity instanceof BaseActivity )
			{
				( ( BaseActivity ) activity ).isActivityPerformed = true;
			}
			if( activity instanceof ProjectWallScreen )
			{
				( ( ProjectWallScreen ) activity ).makeActivityPerfromed();
			}
			// Only ColleagueProfileView starts the web view for a result, with request code 13, so
			// the result comes back to that activity.
			if( activity instanceof ColleagueProfileView )
				activity.startActivityForResult( intent, 13 );
			else
				activity.startActivity( intent );
		}
	}
}
