/*
 * Lists the user's LinkedIn contacts as checkable rows inside the SelectColleaguesScreen activity
 * and keeps the picks in the shared MAColleaguesCache.tempSelection map. onCreateView caches the
 * host activity, views and settings. onStart seeds the selection from the "user_id_list" argument,
 * and onResume builds the list through setColleaguesView. When "linkedin_contacts_pref_key" is
 * off, a connect panel is shown instead, and its button starts LinkedinWebView from the activity.
 * A swipe runs RetreiveLinkedInContactsTask, whose completion callback posts a rebuild of the list
 * and re-applies the activity's filter.
 */
package com.ms.engage.invitecontacts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.R;
import com.ms.engage.callback.IAsyncTaskOnCompletionListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Fragment whose every list, button, refresh and task callback is routed back to itself through
 * selfReference.
 */
@SuppressWarnings("deprecation")
public class MASelectLinkedinColleaguesListScreen extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener,IAsyncTaskOnCompletionListener,SwipeRefreshLayout.OnRefreshListener
{
	private ListView colleaguesListView;
	private MASelectColleagueListAdapter colleagueAdapter;
	/**
	 * Holds the cache's linkedinContactsColleagueList reference itself, so it sees whatever the
	 * cache list contains.
	 */
	private Vector linkedinColleagues;
	/**
	 * Created with the fragment, so it is bound to the looper of the thread that constructs the
	 * fragment; completion work is posted here so it can touch views.
	 */
	private Handler handler = new Handler();
	private boolean linkedinContactsEnabled;
	private Bundle arguments;
	/**
	 * Reused for two sources: the fragment arguments in onStart and the activity's current
	 * selection in setColleaguesView.
	 */
	private ArrayList<String> selectedColleagueIds;
	/**
	 * Host activity, set in onCreateView; almost every method dereferences it, so none of them may
	 * run before onCreateView.
	 */
	private SelectColleaguesScreen colleaguesScreen;
    public boolean isKeyPressed = false;
    private RelativeLayout rootView;
    public final static String TAG = MASelectLinkedinColleaguesListScreen.class.getSimpleName();
    /**
     * Supplies this fragment as the listener for the list, the connect button and the refresh
     * task.
     */
    private SoftReference<MASelectLinkedinColleaguesListScreen> selfReference;
    /**
     * Settings store read for "linkedin_contacts_pref_key", which decides between the contact list
     * and the connect panel.
     */
    private SharedPreferences preferences;
    SwipeRefreshLayout refreshLayout;
    
    @Override
	public void onClick(View v)
	{
    	colleaguesScreen.isActivityPerformed = true;
	    final int id = v.getId();
	    if (id == R.id.connect_btn) {
            if (Utility.isNetworkAvailable(colleaguesScreen)) {
                Intent intent = new Intent(colleaguesScreen, LinkedinWebView.class);
                colleaguesScreen.isActivityPerformed = true;
                // The request is started from the activity, so result code 101 comes back to
                // SelectColleaguesScreen and not to this fragment.
                colleaguesScreen.startActivityForResult(intent, 101);
            }
        }
	    else
	        colleaguesScreen.onClick(v);
	}
    
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
            final long rowId)
    {
        // The adapter stores a ViewHolder as each row's tag; its title field is the row's
        // checkbox.
        final MASelectColleagueListAdapter.ViewHolder holder = (MASelectColleagueListAdapter.ViewHolder) (view).getTag();
        final CheckBox chkBox = holder.title;
        chkBox.toggle();
        colleagueAdapter.mCheckBoxData.put(chkBox.getTag(), chkBox.isChecked());
        colleagueAdapter.notifyDataSetChanged();
        final Object obj = chkBox.getTag();
        // Only rows tagged with an EngageUser change the shared selection and the header count.
        if (obj instanceof EngageUser) {
            final EngageUser lUser = (EngageUser) obj;
            if (!MAColleaguesCache.getInstance().tempSelection.containsKey(lUser.id)) {
                MAColleaguesCache.getInstance().tempSelection.put(lUser.id, lUser);
            } else if (MAColleaguesCache.getInstance().tempSelection
                    .containsKey(lUser.id)) {
                MAColleaguesCache.getInstance().tempSelection.remove(lUser.id);
            }
            colleaguesScreen.updateHeaderBarNameWithCount();
        }
    }
    
    @Override
    public void onStart() {
        Log.d( TAG, "onStart() - BEGIN");
        super.onStart();
        if (PushService.isRunning) {
            if (arguments != null && arguments != null) {
                selectedColleagueIds = arguments
                        .getStringArrayList("user_id_list");
                if (selectedColleagueIds != null && selectedColleagueIds != null
                        && selectedColleagueIds.size() > 0) {
                    // Cleared first so that earlier picks do not survive alongside the ones passed
                    // in.
                    MAColleaguesCache.getInstance().tempSelection.clear();
                    for (int i = 0; i < selectedColleagueIds.size(); i++) {
                        EngageUser mColleague = MAColleaguesCache.getInstance().getColleague(
                                selectedColleagueIds.get(i));
                        if (mColleague != null)
                            MAColleaguesCache.getInstance().tempSelection.put(
                                    selectedColleagueIds.get(i), mColleague);
                    }
                }
            }
        }
        Log.d( TAG, "onStart() - END");
    }
    
    /**
     * Requires onCreateView to have run, since it uses preferences, rootView and
     * colleaguesListView. It rebuilds the adapter on each call, so the checkbox states start empty
     * and are restored from the activity's selected ids.
     */
    public void setColleaguesView()
    {
        Log.d( TAG, "setColleaguesView() - BEGIN");
        
        linkedinContactsEnabled = preferences.getBoolean("linkedin_contacts_pref_key", false);
        if (linkedinContactsEnabled) {
            
            linkedinColleagues = MAColleaguesCache.getInstance().linkedinContactsColleagueList;
            
            // An empty cache list triggers a load from the database; the field is then read again
            // so it points to whatever list the cache holds after loading.
            if (linkedinColleagues.isEmpty()) {
                Utility.loadLinkedInContactsFromDB(colleaguesScreen);
                linkedinColleagues = MAColleaguesCache.getInstance().linkedinContactsColleagueList;
            }
            
            Log.d( TAG, "buildSelectListView() - BEGIN");
            colleagueAdapter = new MASelectColleagueListAdapter(colleaguesScreen, colleaguesScreen,
                    R.layout.ma_contact_item_layout, new int[] { R.id.checkbox_btn,
                            R.id.contact_item_image, R.id.contact_name ,R.id.contact_presence_imageView}, linkedinColleagues,
                    colleaguesScreen.getCurrentTabTag());
            
            colleaguesListView.setAdapter(colleagueAdapter);
            colleaguesListView.setVisibility(View.VISIBLE);
            Log.d( TAG, "buildSelectListView() - END");
            
            int size = linkedinColleagues.size();
            if (size == 0) {
                rootView.findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
                colleaguesListView.setVisibility(View.GONE);
                
            } else {
                rootView.findViewById(R.id.empty_list_label).setVisibility(View.GONE);
                colleaguesListView.setVisibility(View.VISIBLE);
                selectedColleagueIds = colleaguesScreen.getSelectedColleagueIds();
                
                // Each selected id is matched by a linear scan, and only the first user with that
                // id is checked. For example, 5 ids against 200 contacts take up to 1000
                // comparisons.
                if(selectedColleagueIds!=null&&!selectedColleagueIds.isEmpty())
                {
                	if (selectedColleagueIds != null && selectedColleagueIds.size() > 0) {
                		for (int i = 0; i < selectedColleagueIds.size(); i++) {
                			String lId = selectedColleagueIds.get(i);
                			int listSize = linkedinColleagues.size();
                			for (int j = 0; j < listSize; j++) {
                				EngageUser mUser = (EngageUser) linkedinColleagues.get(j);
                				
                				if (mUser != null && mUser.id.equals(lId)) {
                					colleagueAdapter.mCheckBoxData.put(mUser, true);
                					colleagueAdapter.notifyDataSetChanged();
                					break;
                				}
                			}
                		}
                	}
                }
                // The new adapter starts unfiltered, so the activity's current filter text is
                // applied to it again.
                refreshColleaguesView();
            }
            
            colleaguesListView.setOnItemClickListener(selfReference.get());
            // The shared layout's connect panel is hidden while the list is in use.
            rootView.findViewById(R.id.google_contacts_connect).setVisibility(View.GONE);
            AnalyticsUtility.sendScreenName("a_invite_coworkers_linkedin_tab");

	    } else {
            
            // With the LinkedIn preference off, the list is hidden and the connect panel gets
            // LinkedIn text, with its button routed to onClick.
            colleaguesListView.setVisibility(View.GONE);
            rootView.findViewById(R.id.google_contacts_connect).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.info_txt)).setText(KUtility.INSTANCE.fromHtml(getString(R.string.str_linkedincontacts_connect)));
            
            ((Button) rootView.findViewById(R.id.connect_btn)).setText(getString(R.string.str_connect_linkedin));
            rootView.findViewById(R.id.connect_btn).setOnClickListener(selfReference.get());
        }
        
        Log.d( TAG, "setColleaguesView() - END");
    }
    
    @Override
    public void asyncTaskOnCompleted()
    {
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                if (colleaguesListView != null) {
                    refreshLayout.setRefreshing(false);
                    linkedinContactsEnabled = preferences.getBoolean("linkedin_contacts_pref_key", false);
                    // If the preference is still off after the refresh, the filter field is
                    // emptied; otherwise a success dialog is shown, but only while the activity is
                    // alive.
                    if (!linkedinContactsEnabled) {
                        if (colleaguesScreen.filterEditText != null && colleaguesScreen.filterEditText.length() != 0) {
                            colleaguesScreen.filterEditText.setText("");
                        }
                    } else  {
                        if (selfReference != null && UiUtility.isActivityAlive(colleaguesScreen)) {
                            try {
                                showRefreshSuccessDialog();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    // Rebuilds the list from the cache and then re-applies the filter, in that
                    // order, because the filter acts on the adapter that setColleaguesView
                    // creates.
                    setColleaguesView();
                    refreshColleaguesView();
                }
            }
        });
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d( TAG, "onCreate() BEGIN");
        selfReference = new SoftReference<>(this);
        colleaguesScreen = (SelectColleaguesScreen) getActivity();
        rootView = (RelativeLayout) inflater.inflate(R.layout.ma_select_colleague_layout, null, false);
        
        colleaguesListView = (ListView) rootView.findViewById(R.id.colleagues_list);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        
        arguments = getArguments();
        preferences = SettingPreferencesUtility.INSTANCE.get(colleaguesScreen);
        Log.d( TAG, "onCreate() END");
        return rootView;
    }
    
    @Override
    public void onPause() {
        Log.d( TAG, "onPause() - BEGIN");
        super.onPause();
        if (colleaguesListView != null) {
            refreshLayout.setRefreshing(false);
        }
        Log.d( TAG, "onPause() - END");
    }
    
    @Override
    public void onRefresh()
    {
        refreshLinkedinContacts();
    }
    
    @Override
    public void onResume() {
        Log.d( TAG, "onResume() - BEGIN");
        super.onResume();
        if (PushService.isRunning) {
            setColleaguesView();
        }
        Log.d( TAG, "onResume() - END");
    }
    
    @Override
    public void onStop() {
        Log.d( TAG, "onStop() - BEGIN");
        super.onStop();
        if (colleaguesListView != null) {
            refreshLayout.setRefreshing(false);
        }
        Log.d( TAG, "onStop() - END");
    }
    
    /**
     * Does nothing when there is no filter text or no adapter yet.
     */
    public void refreshColleaguesView() {
        if (colleaguesScreen.filterText != null) {
            if (colleagueAdapter != null)
                colleagueAdapter.getFilter().filter(colleaguesScreen.filterText);
        }
    }
    
    /**
     * A new task is made each time, and its completion goes to asyncTaskOnCompleted on this
     * fragment.
     */
    public void refreshLinkedinContacts() {
        Log.d( TAG, "refreshLinkedinContacts() - BEGIN");
        RetreiveLinkedInContactsTask retreiveContactsTask = new RetreiveLinkedInContactsTask(colleaguesScreen, false, false);
        retreiveContactsTask.setOnCompletionListener(selfReference.get());
        retreiveContactsTask.execute();
        Log.d( TAG, "refreshLinkedinContacts() - END");
    }
    
    protected void showRefreshSuccessDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(colleaguesScreen);
        dialogBuilder.setMessage(getString(R.string.linkedin_refesh_success));
        dialogBuilder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialogBuilder.setCancelable(true);
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setTitle(getString(R.string.app_name));
        alertDialog.show();
        // The positive button exists only once the dialog has been shown, so it is styled after
        // show().
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(R.drawable.custom_selector);
    }
}
