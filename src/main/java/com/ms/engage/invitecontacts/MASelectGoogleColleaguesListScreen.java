/*
 * Shows the user's Google contacts as a checkbox list inside the hosting SelectColleaguesScreen,
 * split into a section for emails that contain the user's email domain and a section for all
 * others. Tapping a row flips its checkbox in the adapter and adds or removes that user in the
 * shared MAColleaguesCache.tempSelection, then asks the host to redraw its count. When the gmail
 * preference is off, a connect panel launches AccountMangerForGoogle for a result instead of the
 * list. setColleaguesView rebuilds everything and is called from onResume, onActivityResult and
 * the completion callback of RetreiveGoogleContactsTask. onCreateView must run first, because it
 * sets the host, views and preferences that the other callbacks dereference.
 */
package com.ms.engage.invitecontacts;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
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

import ms.imfusion.model.MModel;

/**
 * Registers itself as the click, child-click, swipe-refresh and contact-task completion listener,
 * so all user and task events for this tab come back into this class.
 */
public class MASelectGoogleColleaguesListScreen extends Fragment implements View.OnClickListener,
        ExpandableListView.OnChildClickListener,
        IAsyncTaskOnCompletionListener, SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = MASelectGoogleColleaguesListScreen.class.getSimpleName();

    /**
     * Built with no looper argument, so it posts to the thread that created the fragment;
     * asyncTaskOnCompleted relies on this to touch views.
     */
    private Handler			handler							= new Handler();
    private MASelectColleagueExpandableListAdapter adapter;

    private Bundle			arguments;

    /**
     * Seeded from the "user_id_list" argument in onStart, then replaced by the host's list each
     * time setColleaguesView shows a non-empty list.
     */
    private ArrayList<String>	selectedColleagueIds;
    /**
     * Holds the same object as MAColleaguesCache.googleContactsColleagueList, not a copy, and its
     * items are cast to EngageUser.
     */
    private Vector			googleColleagues;
    private Vector<MModel>			domainColleagues;
    private Vector<MModel>			otherColleagues;
    /**
     * Index 0 holds domain contacts and index 1 the others; when one of them is empty it is
     * removed, so the header array passed to setupAdapter has one entry per remaining section.
     */
    private Vector<Vector<MModel>>	sections					= new Vector<>();
    SwipeRefreshLayout	refreshLayout;
    private ExpandableListView	listView;
    private RelativeLayout		rootView;
    private SharedPreferences	preferences;
    private boolean				gmailContactsEnabled;
    private SelectColleaguesScreen selectScreen;

    public boolean isKeyPressed = false;
    /**
     * Used wherever the fragment must be passed as a listener or task callback.
     */
    private SoftReference<MASelectGoogleColleaguesListScreen> screenRef;


    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        EngageUser selectedModel;
        // Expects the adapter to have stored its ViewHolder as the row's tag; the checkbox's own
        // tag is the row's model object.
        MASelectColleagueExpandableListAdapter.ViewHolder holder = (MASelectColleagueExpandableListAdapter.ViewHolder) v.getTag();
        CheckBox checkBoxView = holder.title;
        checkBoxView.toggle();

        // The checkbox map is keyed by that model object, which is the same key setColleaguesView
        // uses when pre-checking rows.
        adapter.mCheckBoxData.put(checkBoxView.getTag(), checkBoxView.isChecked());
        adapter.notifyDataSetChanged();
        Object obj = checkBoxView.getTag();
        if (obj instanceof EngageUser) {

            selectedModel = (EngageUser) obj;
            MAColleaguesCache.getInstance();
            // Selection is a toggle keyed by user id: an absent id is added with its model, a
            // present one is removed, so the cache mirrors the checkbox.
            if (!MAColleaguesCache.tempSelection.containsKey(selectedModel.id)) {
                MAColleaguesCache.tempSelection.put(selectedModel.id, selectedModel);
            } else if (MAColleaguesCache.tempSelection.containsKey(selectedModel.id)) {
                MAColleaguesCache.getInstance();
                MAColleaguesCache.tempSelection.remove(selectedModel.id);
            }
            // The host recomputes its header count from the selection just changed.
            selectScreen.updateHeaderBarNameWithCount();
        }
        // Returns false, which tells ExpandableListView the click was not consumed.
        return false;
    }

    @Override
    public void onClick(View v) {
        Intent i;
        int viewId = v.getId();
        if (viewId == R.id.connect_btn) {
            // Appending the tag through StringBuilder yields the text "null" for a missing tag, so
            // the equals test below cannot throw; the tag is set to "Google" in setColleaguesView.
            String serviceName = new StringBuilder("").append(v.getTag()).toString();
            // Without a network the tap is ignored with no message.
            if (!Utility.isNetworkAvailable(selectScreen)) {
                return;
            } else if (serviceName.equals("Google")) {
                i = new Intent(selectScreen, AccountMangerForGoogle.class);
                // The flag is set on the host before the account screen starts; request code 100
                // is used for both connect paths.
                selectScreen.isActivityPerformed = true;
                selectScreen.startActivityForResult(i, 100);
            }
        } else if (viewId == R.id.pull_to_refresh_text) {
            if (Utility.isNetworkAvailable(selectScreen)) {
                refreshGContacts();
            } else {
                // Offline, the spinner is stopped so it does not spin with no task running.
                refreshLayout.setRefreshing(false);
            }
        } else if (viewId == R.id.tab_to_refresh_g_contacts) {
            String serviceName = new StringBuilder("").append(v.getTag()).toString();
            // Starts the same Google account flow as the connect button, but without checking the
            // tag.
            if (Utility.isNetworkAvailable(selectScreen)) {
                i = new Intent(selectScreen, AccountMangerForGoogle.class);
                selectScreen.isActivityPerformed = true;
                selectScreen.startActivityForResult(i, 100);
            }
        } else {
            // Every other view id is handed to the host activity.
            selectScreen.onClick(v);
        }
    }

    @Override
    public void onStart() {
        Log.d(TAG,"onStart() - BEGIN");
        super.onStart();
        // Selection seeding happens only while PushService reports it is running.
        if (PushService.isRunning) {
            if(arguments != null)
            {

                if(arguments != null)
                {
                    selectedColleagueIds = arguments.getStringArrayList("user_id_list");
                }
                // A null or empty id list leaves tempSelection untouched; otherwise it is cleared
                // and rebuilt.
                if (selectedColleagueIds != null && arguments != null && selectedColleagueIds.size() > 0) {
                    MAColleaguesCache.getInstance();
                    MAColleaguesCache.tempSelection.clear();
                    for (int i = 0; i < selectedColleagueIds.size(); i++) {
                        MAColleaguesCache.getInstance();
                        // Ids missing from the colleague cache are skipped, e.g. ids ["a","b"]
                        // with only "a" cached leave tempSelection holding just "a".
                        EngageUser selectedColleague = MAColleaguesCache.getColleague(selectedColleagueIds.get(i));
                        if (selectedColleague != null) {
                            MAColleaguesCache.getInstance();
                            MAColleaguesCache.tempSelection.put(selectedColleagueIds.get(i), selectedColleague);
                        }
                    }
                }
            }
        }
        Log.d(TAG,"onStart() - END");
    }

    /**
     * Method to update View for google tab. Consists of connect view and
     * colleagues list.
     */
    public void setColleaguesView() {
        Log.d(TAG,"setColleaguesView() - BEGIN");
        // The preference is read again on every call, so connecting or disconnecting elsewhere
        // takes effect at the next rebuild.
        gmailContactsEnabled = preferences.getBoolean("gmail_contacts_pref_key", false);
        if (gmailContactsEnabled) {
            MAColleaguesCache.getInstance();
            googleColleagues = MAColleaguesCache.googleContactsColleagueList;
            // An empty cached list triggers a load from the database, after which the static field
            // is read again to pick up what the load left there.
            if (googleColleagues.isEmpty()) {
                Utility.loadGContactsFromDB(selectScreen);
                MAColleaguesCache.getInstance();
                googleColleagues = MAColleaguesCache.googleContactsColleagueList;
            }
            sections.clear();
            domainColleagues = new Vector<>();
            otherColleagues = new Vector<>();
            Vector<EngageUser> tempdomainColleagues = new Vector<>();
            Vector<EngageUser> tempotherColleagues = new Vector<>();
            Cache.emailDomainID = Utility.getEmailDomainiD(selectScreen);

            int size = googleColleagues.size();
            for (int i = 0; i < size; i++) {
                EngageUser colleague = (EngageUser) googleColleagues.get(i);
                // A plain substring test, so any email containing the domain id anywhere, not only
                // after the "@", lands in the domain section.
                if (colleague.emailId.contains(Cache.emailDomainID)) {
                    tempdomainColleagues.add(colleague);
                } else {
                    tempotherColleagues.add(colleague);
                }
            }
            // Each group is sorted by name separately before being copied into the section
            // Vectors.
            Cache.sortColleaguesByName(tempdomainColleagues);
            Cache.sortColleaguesByName(tempotherColleagues);
            domainColleagues.addAll(tempdomainColleagues);
            otherColleagues.addAll(tempotherColleagues);
            sections.add(domainColleagues);
            sections.add(otherColleagues);
            Log.d(TAG,"buildSelectListView() - BEGIN");
            // With both groups empty no adapter is set up here and only the no-contacts notice is
            // shown.
            if (sections.get(0).size() == 0 && sections.get(1).size() == 0) {
                rootView.findViewById(R.id.no_contacts_available).setVisibility(View.VISIBLE);
            } else if (sections.get(0).size() == 0 || sections.get(1).size() == 0) {
                rootView.findViewById(R.id.no_contacts_available).setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                String[] headerBar;
                if (sections.get(0).size() != 0) {
                    headerBar = new String[1];
                    // The domain header is the upper-cased domain followed by the upper-cased
                    // contacts label.
                    headerBar[0] = Utility.getEmailDomain(selectScreen).toUpperCase() + " " + getString(R.string.str_contacts).toUpperCase();
                    sections.remove(1);
                } else if (sections.get(1).size() != 0) {
                    headerBar = new String[1];
                    headerBar[0] = getString(R.string.str_other_contacts);
                    sections.remove(0);
                } else
                    headerBar = new String[1];

                setupAdapter(headerBar);
            } else {

                rootView.findViewById(R.id.no_contacts_available).setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

                String[] headerBar = new String[]{Utility.getEmailDomain(selectScreen).toUpperCase() + " " + getString(R.string.str_contacts).toUpperCase(),getString(R.string.str_other_contacts)};
                setupAdapter(headerBar);
            }
            Log.d(TAG,"buildSelectListView() - END");
            // This branch runs only with the preference on, so an empty contact list shows
            // already_exist_in_contact and hides both the list and the no-contacts notice.
            if (googleColleagues.size() == 0) {
                if (gmailContactsEnabled) {
                    rootView.findViewById(R.id.already_exist_in_contact).setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    rootView.findViewById(R.id.no_contacts_available).setVisibility(View.GONE);
                } else {
                    rootView.findViewById(R.id.no_contacts_available).setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    rootView.findViewById(R.id.already_exist_in_contact).setVisibility(View.GONE);
                }
            } else {
                rootView.findViewById(R.id.no_contacts_available).setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // Rows for ids the host already holds are pre-checked; adapter is non-null here
                // because a non-empty contact list means setupAdapter ran above.
                selectedColleagueIds = selectScreen.getSelectedColleagueIds();
                if (selectedColleagueIds != null && !selectedColleagueIds.isEmpty() && selectedColleagueIds != null && selectedColleagueIds.size() > 0) {
                    for (int i = 0; i < selectedColleagueIds.size(); i++) {
                        String id = selectedColleagueIds.get(i);
                        int gContactsSize = googleColleagues.size();
                        // Each id scans the whole contact list and stops at its first match, so
                        // the cost grows with ids times contacts.
                        for (int j = 0; j < gContactsSize; j++) {
                            EngageUser colleague = (EngageUser) googleColleagues.get(j);
                            if (colleague != null && colleague.id.equals(id)) {
                                adapter.mCheckBoxData.put(colleague, Boolean.TRUE);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }

                // Reapplies the host's current search text to the rebuilt list.
                refreshColleaguesView();
            }

            rootView.findViewById(R.id.google_contacts_connect).setVisibility(View.GONE);
            // Swipe-to-refresh is disabled in onCreateView and only enabled once contacts are
            // connected.
            refreshLayout.setEnabled(true);

            AnalyticsUtility.sendScreenName("a_invite_coworkers_google_tab");

        } else {
            // Not connected: the list is hidden and the connect panel is filled in, with the
            // button tagged to match the check in onClick.
            listView.setVisibility(View.GONE);

            rootView.findViewById(R.id.google_contacts_connect).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.connect_btn).setTag("Google");
            ((TextView) rootView.findViewById(R.id.info_txt)).setText(KUtility.INSTANCE.fromHtml(getString(R.string.str_gcontacts_connect)));
            ((Button) rootView.findViewById(R.id.connect_btn)).setText(getString(R.string.str_connect_google));
            rootView.findViewById(R.id.connect_btn).setOnClickListener(screenRef.get());
        }
        Log.d(TAG,"setColleaguesView() - END");
    }

    private void setupAdapter(String[] headerBar){
        // Only the first call builds the adapter, so its header labels come from that call; later
        // calls re-attach the existing adapter to the list.
        if(adapter == null)
        {
            adapter = new MASelectColleagueExpandableListAdapter(selectScreen, selectScreen, R.layout.ma_contact_item_layout, new int[] { R.id.checkbox_btn, R.id.contact_item_image, R.id.contact_name,
                    R.id.bottom_imageview, R.id.contact_item_about_txt}, sections,headerBar,"tab3");
        }
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void asyncTaskOnCompleted() {
        // Task completion is handled through the handler so the view updates run on the fragment's
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null listView means onCreateView has not run and there is nothing to update.
                if (listView != null) {
                    refreshLayout.setRefreshing(false);
                    gmailContactsEnabled = preferences.getBoolean("gmail_contacts_pref_key", false);
                    if (!gmailContactsEnabled) {
                        // When Google is disconnected, any search text in the host is cleared.
                        if ((selectScreen.filterEditText != null) && (selectScreen.filterEditText.length() != 0)) {
                            selectScreen.filterEditText.setText("");
                        }
                    } else {
                        //setup refresh dialog
                        if(screenRef != null && UiUtility.isActivityAlive(selectScreen)){
                            try {
                                showRefreshSuccessDialog();
                            } catch (Exception e) {
                               e.printStackTrace();
                            }
                        }
                    }
                    // The list is rebuilt from the cache, then the host's filter text is applied
                    // again.
                    setColleaguesView();
                    refreshColleaguesView();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned result, including a cancelled one, triggers a full rebuild, which picks up
        // a newly set gmail preference.
        setColleaguesView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG,"onCreate() BEGIN");
        // The soft reference wraps this fragment so it can be handed out as a listener in this
        // class.
        screenRef = new SoftReference<>(this);
        // The cast assumes the fragment is always hosted by SelectColleaguesScreen; every later
        // use of selectScreen depends on it.
        selectScreen = (SelectColleaguesScreen)getActivity();

        // Inflated without a parent, and the root is cast to RelativeLayout.
        rootView = (RelativeLayout) inflater.inflate(R.layout.ma_manage_colleagues_layout, null,false);
        listView = (ExpandableListView) rootView.findViewById(R.id.listRecycler);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.colleagues_list);
        refreshLayout.setOnRefreshListener(screenRef.get());
        UiUtility.setSwipeRefreshLayoutColorForOfficechat(refreshLayout, screenRef.get().selectScreen);

        refreshLayout.setEnabled(false);

        // Read here and used later in onStart, which the fragment lifecycle runs after
        // onCreateView.
        arguments = getArguments();

        rootView.findViewById(R.id.tab_to_refresh_g_contacts).setOnClickListener(screenRef.get());
        preferences = SettingPreferencesUtility.INSTANCE.get(selectScreen);
        Log.d(TAG,"onCreate() END");
        return rootView;
    }

    @Override
    public void onPause() {
        Log.d(TAG,"onPause() - BEGIN");
        super.onPause();
        // Stops the spinner when leaving the screen; the listView check guards against views that
        // were never created.
        if (listView != null) {
            refreshLayout.setRefreshing(false);
        }
        Log.d(TAG,"onPause() - END");
    }

    @Override
    public void onRefresh() {
        refreshGContacts();
    }

    @Override
    public void onResume() {
        Log.d(TAG,"onResume() - BEGIN");
        super.onResume();
        // The list is rebuilt on every resume, but only while PushService is running.
        if (PushService.isRunning) {
            setColleaguesView();
        }
        Log.d(TAG,"onResume() - END");
    }

    @Override
    public void onStop() {
        Log.d(TAG,"onStop() - BEGIN");
        super.onStop();
        if (listView != null) {
            refreshLayout.setRefreshing(false);
        }
        Log.d(TAG,"onStop() - END");
    }

    /**
     * Method to re-apply the current search text to the colleagues list.
     */
    public void refreshColleaguesView() {
        // Does nothing when the host has no filter text or no adapter has been built yet.
        if (selectScreen.filterText != null && adapter != null) {
            adapter.getFilter().filter(selectScreen.filterText);
        }
    }

    /**
     * Method to refresh contacts from Google.
     */
    public void refreshGContacts() {
        Log.d(TAG,"refreshGContacts() - BEGIN");
        // A new task is created on each refresh; its result arrives in asyncTaskOnCompleted
        // through the completion listener set below.
        RetreiveGoogleContactsTask task = new RetreiveGoogleContactsTask(selectScreen, false,false);
        task.setOnCompletionListener(screenRef.get());
        task.execute();
        Log.d(TAG,"refreshGContacts() - END");
    }

    protected void showRefreshSuccessDialog() {

        // Reuses a shared two-button dialog layout: the yes button acts as the only dismiss
        // control and the no button is hidden.
        final AppCompatDialog dialog = UiUtility.getDialogBox(selectScreen,null, R.string.app_name, R.string.gmail_refesh_success);
        dialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.signout_no_btn_id).setVisibility(View.GONE);
        dialog.setCancelable(true);
        dialog.show();
    }

}
