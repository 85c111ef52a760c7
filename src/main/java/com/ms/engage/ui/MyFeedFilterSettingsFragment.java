/*
 * Settings page inside NotificationSetting with two switches for the primary and secondary My Feed
 * filters. The switches start from ConfigurationCache, and every change marks the page dirty.
 * While isServer13_1 is false, turning one filter off switches the other back on. sendSaveData
 * checks the choice and sends the filter change request along with the other feed flags, taken
 * from the updated_flags argument or from the cached values. saveFeedFilterSettings writes the
 * switch states to ConfigurationCache and to the activity's shared preferences.
 */
package com.ms.engage.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.WeakReference;

public class MyFeedFilterSettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener
{
	public static String TAG = MyFeedFilterSettingsFragment.class.getSimpleName();

	/**
	 * Weak self reference used to register this fragment as the listener of both switches.
	 */
	private WeakReference<MyFeedFilterSettingsFragment> instanceRef;

	SwitchCompat primaryFilterSwitch ;
	SwitchCompat secondaryFilterSwitch ;

	/**
	 * Set in onCreateView except in the team health app build; it chooses between the keep-one-on
	 * rule and the count check in sendSaveData.
	 */
	boolean isServer13_1 = false;
	/**
	 * Set by any switch change; sendSaveData sends a request only while it is true.
	 */
	public boolean isDirty = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.my_feeds_filter_layout, container, false);

		instanceRef = new WeakReference<>(this);

		NotificationSetting notificationSettingActivity = (NotificationSetting)getActivity();
		if(notificationSettingActivity != null)
		{
			notificationSettingActivity.headerBar.setActivityName(getString(R.string.str_my_feed_settings), notificationSettingActivity, true);
		}

		primaryFilterSwitch = v.findViewById(R.id.primary_feed_filter_setting_switch);
		secondaryFilterSwitch = v.findViewById(R.id.secondary_feed_filter_setting_switch);

		primaryFilterSwitch.setChecked(ConfigurationCache.myFeedsPrimaryFilterEnabled);
		secondaryFilterSwitch.setChecked(ConfigurationCache.myFeedsSecondaryFilterEnabled);

		// The tags tie each switch to its preference key, and onCheckedChanged uses them to tell
		// the switches apart.
		primaryFilterSwitch.setTag(Constants.MY_FEEDS_PRIMARY_FILTER);
		secondaryFilterSwitch.setTag(Constants.MY_FEEDS_SECONDARY_FILTER);

		// Listeners are attached after setChecked, so the initial states do not mark the page
		// dirty.
		primaryFilterSwitch.setOnCheckedChangeListener(instanceRef.get());
		secondaryFilterSwitch.setOnCheckedChangeListener(instanceRef.get());

		if(!getResources().getBoolean(R.bool.isTeamHealthApp))
			isServer13_1 = Utility.isServerVersion13_1(getContext());

		return v;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked)
	{
		if(button.getTag() != null)
		{
			if(!isServer13_1)
			{
				// need to keep at least one of two filters turned on
				if(button.getTag() == Constants.MY_FEEDS_PRIMARY_FILTER && !isChecked)
				{
					// Re-checking the other switch fires this method again for that switch, which
					// then only sets isDirty because it is now checked.
					secondaryFilterSwitch.setChecked(true);
				}
				else if(button.getTag() == Constants.MY_FEEDS_SECONDARY_FILTER && !isChecked)
				{
					primaryFilterSwitch.setChecked(true);
				}
			}
		}
		// Programmatic re-checks also count as changes.
		isDirty = true;
	}

	protected void saveFeedFilterSettings()
	{
		// Updates ConfigurationCache first; the preferences are written only while the fragment is
		// attached, and commit writes them synchronously.
		ConfigurationCache.myFeedsPrimaryFilterEnabled = primaryFilterSwitch.isChecked();
		ConfigurationCache.myFeedsSecondaryFilterEnabled = secondaryFilterSwitch.isChecked();

		NotificationSetting notificationSettingActivity = (NotificationSetting)getActivity();
		if(notificationSettingActivity != null)
		{
			SharedPreferences.Editor editor = notificationSettingActivity.preferences.edit();
			editor.putBoolean(Constants.MY_FEEDS_PRIMARY_FILTER, ConfigurationCache.myFeedsPrimaryFilterEnabled);
			editor.putBoolean(Constants.MY_FEEDS_SECONDARY_FILTER, ConfigurationCache.myFeedsSecondaryFilterEnabled);
			editor.commit();
		}
	}

	protected void sendSaveData()
	{
		NotificationSetting notificationSettingActivity = (NotificationSetting)getActivity();

		if(isDirty)
		{
			if(isServer13_1)
			{
				int filtersEnabled = previousSelectedTabCount;

				if(primaryFilterSwitch.isChecked())
					filtersEnabled += 1;

				else if(secondaryFilterSwitch.isChecked())
					filtersEnabled += 1;

				// The count starts at previousSelectedTabCount; a total below one shows the
				// min_feed_count alert and sends nothing.
				if(filtersEnabled < 0x01)
				{
					UiUtility.showAlertDialog(getActivity(), getString(R.string.min_feed_count),"").show();
					return;
				}
			}

			if(notificationSettingActivity != null)
			{
				ProgressDialogHandler.show(notificationSettingActivity, getString(R.string.processing_str), true, false, "1");

				// When updated_flags is passed, index 4 supplies the team filter and indexes 0 to
				// 3 fill the positions the cached primary-only, secondary-only, mentions-only and
				// pinned-only values take otherwise, so it needs at least five entries.
				if(getArguments()!=null && getArguments().getBooleanArray("updated_flags")!=null)
				{
					boolean[] checkBoxStatus = getArguments().getBooleanArray("updated_flags");
					RequestUtility.setFeedFilterChange(notificationSettingActivity, checkBoxStatus[4], primaryFilterSwitch.isChecked(), secondaryFilterSwitch.isChecked(), checkBoxStatus[0], checkBoxStatus[1], checkBoxStatus[2],checkBoxStatus[3] );
				}
				else
				{
					RequestUtility.setFeedFilterChange(notificationSettingActivity, Engage.isFeedTeamFilterEnable, primaryFilterSwitch.isChecked(), secondaryFilterSwitch.isChecked(), ConfigurationCache.primaryOnlyFilterEnabled, ConfigurationCache.secondaryOnlyFilterEnabled, ConfigurationCache.mentionsOnlyFilterEnabled,ConfigurationCache.pinnedOnlyFilterEnabled );
				}
			}
		}
		else
		{
			// With no changes nothing is sent and the activity handles back.
			notificationSettingActivity.handleBack();
		}
	}

	/**
	 * Count of feed tabs already selected, set through setPreviousSelectedTabCount; it seeds the
	 * minimum-filter check in sendSaveData.
	 */
	private int previousSelectedTabCount = 0; 
	public void setPreviousSelectedTabCount(int previousSelectedTabCount)
	{
		this.previousSelectedTabCount = previousSelectedTabCount;
	}
}
