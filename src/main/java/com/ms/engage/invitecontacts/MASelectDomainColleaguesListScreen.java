/*
 * Shows a checkable list of colleagues from MAColleaguesCache so the user can pick people, either
 * from the full colleague list or from the address-book list. When the push service is running,
 * onStart reads the fragment arguments, seeds the shared tempSelection map from the passed ids,
 * and may request colleagues or a conversation's team members; onResume then builds the list.
 * cacheModified (request types 256 and 268) and gotPush post their UI updates through the handler.
 * displayedColleagues holds the rows and is rebuilt either without the user's own email or without
 * the conversation's current members. Tapping a row toggles its checkbox and its entry in
 * tempSelection, then asks the parent activity to refresh its header count.
 */
package com.ms.engage.invitecontacts;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MModel;

public class MASelectDomainColleaguesListScreen extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener,IPushNotifier,ICacheModifiedListener{

    private ListView colleaguesListView;
    private MASelectColleagueListAdapter adapter;
    private ArrayList<String> selectedColleagueIds;
    /**
     * Replaced by a new Vector on every rebuild; the adapter gets it in buildSelectListView or
     * through setData.
     */
    private Vector displayedColleagues;
    private Bundle screenArguments;
    /**
     * Set in onCreateView from the hosting activity, which must be a SelectColleaguesScreen or the
     * cast fails; onStart, onResume and the callbacks all rely on it.
     */
    private SelectColleaguesScreen parentScreen;
    private String extraInfo;
    private boolean isAddColleagues, isNewConversation;

    private RelativeLayout rootLayout;
    private Handler handler = new Handler();
    /**
     * Set in onCreateView and used to register this fragment as the item-click listener and the
     * push notifier.
     */
    private SoftReference<MASelectDomainColleaguesListScreen> selfReference;

    String conversationId;
    String errorMessage = "";
    MConversation conversation = null;
    /**
     * True while a team-members request is outstanding; member exclusion is skipped until the type
     * 268 response clears it.
     */
    boolean membersRequested = false;

    public static final String TAG = MASelectDomainColleaguesListScreen.class.getSimpleName();

	public static final int LIST_TYPE_ALL = 0;
	public boolean isKeyPressed = false;

    public MASelectDomainColleaguesListScreen(){
    }

	@Override
	public void onClick(View v) {
		// Clicks are handled entirely by the parent activity.
		parentScreen.onClick(v);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreate() BEGIN");
		selfReference = new SoftReference<MASelectDomainColleaguesListScreen>(this);
		parentScreen = (SelectColleaguesScreen) getActivity();
		rootLayout = (RelativeLayout) inflater.inflate(R.layout.ma_select_colleague_layout, null, false);
		SwipeRefreshLayout swipeRefreshLayout = rootLayout.findViewById(R.id.refreshLayout);
		swipeRefreshLayout.setEnabled(false);
		colleaguesListView =  rootLayout.findViewById(R.id.colleagues_list);
		// Arguments are only stored here; onStart parses them.
		screenArguments = getArguments();
		Log.d(TAG, "onCreate() END");
		return (rootLayout);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy() - BEGIN");
		super.onDestroy();
		Log.d(TAG, "onDestroy() - END");
	}

    /**
     * overridden method
     */
    public void onPause() {
        super.onPause();
    }

    /**
     * overridden method
     */
    public void onResume() {
        Log.d(TAG, "onResume() - BEGIN");
        super.onResume();

		// The list is built only while the push service runs; otherwise the view stays as
		// inflated.
		if (PushService.isRunning)
            setColleaguesView();

		if (PushService.getPushService() != null)
			PushService.getPushService().registerPushNotifier(selfReference.get());
		Log.d(TAG, "onResume() - END");
    }

    private void setColleaguesView(){
        Log.d(TAG, "setColleaguesView() - BEGIN");

        Vector<? extends MModel> modelList;
        // With no extraInfo, and either a conversation id or a new conversation, the full
        // colleague list is used; any non-null extraInfo switches to the address-book list.
        if((conversationId != null && extraInfo == null) || (extraInfo == null && isNewConversation)){
            // Conversation members are excluded only once they are cached; otherwise the full list
            // minus the user's own entry is shown.
            if(conversation != null && !membersRequested)
                excludeConversationMembers(conversation.members);
            else{
                modelList = MAColleaguesCache.getInstance().colleaguesList;
                loadColleaguesExcludingSelf ((Vector<EngageUser>) modelList);
            }
        }else {
            modelList = MAColleaguesCache.getInstance().addressBookcolleaguesList;
            loadColleaguesExcludingSelf ((Vector<EngageUser>) modelList);
        }

		colleaguesListView.setOnItemClickListener(selfReference.get());

		// Without extraInfo the view waits for the colleague cache: it sends a request unless
		// Cache.colleaguesRequestResponse is already 1, and it shows the spinner until
		// cacheModified handles type 256.
		if(extraInfo == null){
			if (!Cache.colleaguesCached) {
				if (Cache.colleaguesRequestResponse != 1) {
					RequestUtility.sendOCColleaguesTeamsRequest(parentScreen, parentScreen.getApplicationContext(), Cache.responseHandler,0);
				}
				rootLayout.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
				rootLayout.findViewById(R.id.colleagues_list).setVisibility(View.GONE);
			} else if(displayedColleagues != null && displayedColleagues.size() > 0){
				rootLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
				rootLayout.findViewById(R.id.colleagues_list).setVisibility(View.VISIBLE);
				buildSelectListView ();
				showListWithSelection(displayedColleagues);
            } else {
				rootLayout.findViewById(R.id.colleagues_list).setVisibility(View.VISIBLE);
				rootLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
            }
        }else{
            buildSelectListView ();
            showListWithSelection(displayedColleagues);
        }

        Log.d(TAG, "setColleaguesView() - END");
    }

    // get and set cached data only when team member request is not requested
    private void excludeConversationMembers(Vector<MMember> members){
        EngageUser colleague;
        displayedColleagues = new Vector();
        displayedColleagues.clear();
        int colleagueListSize = MAColleaguesCache.getInstance().colleaguesList.size();
        for(int i=0 ; i < colleagueListSize ; i++) {
            boolean userInTeam = false;
            colleague =MAColleaguesCache.getInstance().colleaguesList.get(i);
            for (int j = 0; j < members.size(); j++) {
                MModel coll = (MModel) members.get(j).user;
                if (coll.id.equals(colleague.id)) {
                    userInTeam = true;
                    break;
                }
            }
            if (!userInTeam)
                displayedColleagues.add(colleague);
        }
    }

    /**
     * Skips null entries, colleagues with a blank email, and the colleague whose trimmed email
     * equals the saved "my email" value; that saved value is not trimmed before comparing.
     */
    private void loadColleaguesExcludingSelf (Vector<EngageUser> modelList){

        displayedColleagues = new Vector();
		String email = PulsePreferencesUtility.INSTANCE.get(parentScreen).getString("my email", "");
		displayedColleagues.clear();
        EngageUser colleague ;
		int colleagueListSize = modelList.size();
		for(int i=0 ; i < colleagueListSize ; i++) {
			colleague = modelList.get(i);
			if (colleague != null) {
                if (colleague.emailId == null || colleague.emailId.trim().length() == 0
                        || colleague.emailId.trim().equals(email)) {

                } else {
                    displayedColleagues.add(colleague);
                }
            }
		}
    }

    private void buildSelectListView() {

        Log.d(TAG, "buildSelectListView() - BEGIN");

        // The adapter gets the row layout, the ids of the checkbox, image, name and presence
        // views, the rows, and the parent's current tab tag.
        adapter = new MASelectColleagueListAdapter(parentScreen, parentScreen.getApplicationContext(), R.layout.ma_contact_item_layout,
                new int[] {R.id.checkbox_btn, R.id.contact_item_image,R.id.contact_name,R.id.contact_presence_imageView}, displayedColleagues,parentScreen.getCurrentTabTag());
        colleaguesListView.setAdapter(adapter);
        colleaguesListView.setVisibility(View.VISIBLE);

        Log.d(TAG, "buildSelectListView() - END");
    }

    /**
	 * Select or deselect colleague
	 */
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		// Each row's ViewHolder checkbox carries the row's model object as its tag, and that
		// object keys mCheckBoxData.
		MASelectColleagueListAdapter.ViewHolder holder = (MASelectColleagueListAdapter.ViewHolder) v.getTag();
		CheckBox checkbox = holder.title;
		checkbox.toggle();
		adapter.mCheckBoxData.put(checkbox.getTag(), checkbox.isChecked());
		adapter.notifyDataSetChanged();
		// update temp slection vector
		Object cb = checkbox.getTag();
		// tempSelection is toggled by id, not from the checkbox state. An id already present is
		// removed and a missing one is added; the cast means tempSelection must be a LinkedHashMap
		// at runtime.
		if (cb instanceof EngageUser) {
			MModel data = (EngageUser) cb;
			if (!MAColleaguesCache.getInstance().tempSelection
					.containsKey(data.id)) {
				((LinkedHashMap) MAColleaguesCache.getInstance().tempSelection).put(data.id,
						data);
			} else {
				if (MAColleaguesCache.getInstance().tempSelection
						.containsKey(data.id))
					MAColleaguesCache.getInstance().tempSelection
							.remove(data.id);
			}
			// The parent recounts the selection for its header after every toggle of a colleague.
			parentScreen.updateHeaderBarNameWithCount();
		}
	}

    @Override
    public void onStart() {
        Log.d(TAG, "onStart() - BEGIN");
        super.onStart();
        // update temp selection vector
        if (PushService.isRunning){
            if (screenArguments != null) {
                extraInfo= screenArguments.getString("extra_info");
                isNewConversation = screenArguments.getBoolean("isNewConversation");
                selectedColleagueIds = screenArguments.getStringArrayList("user_id_list");
                // When ids are passed, tempSelection is cleared and refilled with the colleagues
                // the cache knows, and unknown ids are skipped. When no ids are passed, the
                // earlier selection is kept.
                if (selectedColleagueIds != null && selectedColleagueIds != null && selectedColleagueIds.size() > 0) {

                    MAColleaguesCache.getInstance().tempSelection.clear();
                    for (int i = 0; i < selectedColleagueIds.size(); i++) {
                        EngageUser colleague = MAColleaguesCache.getInstance().getColleague(selectedColleagueIds.get(i));
                        if (colleague == null)
                            continue;
                        else
                            MAColleaguesCache.getInstance().tempSelection.put(selectedColleagueIds.get(i), colleague);
                    }
                }


                isAddColleagues = screenArguments.getBoolean("is_add_coll");
                // When adding to an existing conversation, it is looked up in
                // MAConversationCache.master. If its members are not cached, a team-members
                // request is sent and membersRequested stays true until the type 268 response.
                if(extraInfo == null && isAddColleagues){
                    conversationId = screenArguments.getString("conv_id");
                    if(conversationId != null && MAConversationCache.master.containsKey(conversationId)){
                        conversation = MAConversationCache.master.get(conversationId);
                        // get team members if its not cached
                        if(conversation.members == null || conversation.members.size() == 0){
                            membersRequested = true;
                            RequestUtility.sendOCGetTeamMembersRequest(parentScreen, parentScreen, conversation, Cache.responseHandler);
                        }else
                            membersRequested = false;
                    }
                }
            }

            if(extraInfo == null){
                // A cached but empty colleague list marks the cache as stale and fetches again,
                // unless Cache.colleaguesRequestResponse is 1. It then returns without filling
                // displayedColleagues.
                if (Cache.colleaguesCached && MAColleaguesCache.getInstance().colleaguesList != null && MAColleaguesCache.getInstance().colleaguesList.size() == 0) {
                    if (Cache.colleaguesRequestResponse != 1) {
                        Cache.colleaguesCached = false;
                        RequestUtility.sendColleaguesRequest(parentScreen, parentScreen.getApplicationContext());
                    }
					Log.d(TAG, "onStart() - END");
                    return;
                }

                // The list is prepared here so that setColleaguesView in onResume finds it ready.
                if(conversation == null)
                    loadColleaguesExcludingSelf (MAColleaguesCache.getInstance().colleaguesList);
                else{
                    if(!membersRequested)
                        excludeConversationMembers(conversation.members);
                }
            }
        }

        Log.d(TAG, "onStart() - END");
    }

    /**
     * Reapplies the parent's current filter text so a rebuilt adapter shows the same filtered
     * rows.
     */
    public void refreshColleaguesView () {

		SelectColleaguesScreen Screen = parentScreen;

		if(adapter!=null && Screen.filterText!=null)
			adapter.getFilter().filter(Screen.filterText);


	}

	/**
	 * An empty list shows the empty label. Otherwise each id the parent reports as selected marks
	 * the first row with that id as checked, and rows that are null are skipped.
	 */
	private void showListWithSelection(Vector colleaguesList) {

        if (colleaguesList.size() == 0) {
			rootLayout.findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
			colleaguesListView.setVisibility(View.GONE);
		} else {
			rootLayout.findViewById(R.id.empty_list_label).setVisibility(View.GONE);
			colleaguesListView.setVisibility(View.VISIBLE);
			selectedColleagueIds = parentScreen.getSelectedColleagueIds();
			if (null == this.selectedColleagueIds || this.selectedColleagueIds.isEmpty()){}
			else if (selectedColleagueIds != null && selectedColleagueIds.size() > 0) {
				for (int i = 0; i < selectedColleagueIds.size(); i++) {

					String unsubscribeId = selectedColleagueIds.get(i);
					int colleagueSize= colleaguesList.size();
					for(int j=0 ; j< colleagueSize ; j++) {
						MModel data = (EngageUser) colleaguesList.get(j);
                        if (data == null)
                            continue;
                        if (data.id.equals(unsubscribeId)) {
							adapter.mCheckBoxData.put(data,true);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}

			// Filtering is reapplied after the checkmarks are set, so the visible rows match the
			// parent's search text.
			refreshColleaguesView();
		}
	}

	@Override
	public MResponse cacheModified(final MTransaction transaction) {
		Log.d(TAG, "cacheModified() - BEGIN");
		MResponse transactionResponse = transaction.mResponse;
		final HashMap<String, Object> response = transactionResponse.response;
		final int requestType = transaction.requestType;
		// Reset on each callback; the toast below uses its own copy of this transaction's error.
		errorMessage = "";

		// Responses already handled elsewhere are ignored and returned as they are.
		if (!transactionResponse.isHandled) {
			if (transactionResponse.isError) {
				errorMessage = transactionResponse.errorString;
				final String error = transactionResponse.errorString;
                // On a failed colleagues request (type 256), a non-blank error is shown as a toast
                // and the spinner gives way to the list.
                if (requestType == 256) {
                    handler.post(new Runnable() {
                        public void run() {
                            if (error != null && error.trim().length() > 0)
                                Utility.showHeaderToast(parentScreen,error, Toast.LENGTH_SHORT);
                            rootLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
                            rootLayout.findViewById(R.id.colleagues_list).setVisibility(View.VISIBLE);
                        }
                    });
                }
			} else {
                // A successful colleagues response refills the rows. setColleaguesView then
                // rebuilds them again by its own rules, so its choice of list decides the result.
                if (requestType == 256) {
                    handler.post(new Runnable() {
                        public void run() {
                            rootLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
                            loadColleaguesExcludingSelf(MAColleaguesCache.getInstance().colleaguesList);
							setColleaguesView();
                        }
                    });
                } else if(requestType == 268){
					handler.post(new Runnable() {
						@Override
						public void run() {
							membersRequested = false;
							if(adapter != null){
								if(conversation != null)
									excludeConversationMembers(conversation.members);
								adapter.setData(displayedColleagues);
								adapter.notifyDataSetChanged();
							}else
								setColleaguesView();
						}
					});
				}
			}
		}
		Log.d(TAG, "cacheModified() - END");
		// The same response object is returned to the caller unchanged.
		return transactionResponse;
	}

	/**
	 * Only pushType 8 is acted on, by redrawing the rows from the adapter's current data. The
	 * pushType value must be an Integer or the cast throws.
	 */
	public void gotPush(final HashMap pushCollection) {
		handler.post(new Runnable() {
			public void run() {
				if (pushCollection != null) {
					if (pushCollection.containsKey("pushType")) {
						int pushType = ((Integer)pushCollection.get("pushType")).intValue();
						if (pushType == 8) {
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
				}
			}
		});
	}
}
