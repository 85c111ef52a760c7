/*
 * Exposes native Android navigation and messaging to React Native calendar screens under the
 * JavaScript name RoosterViewController. Most @ReactMethod calls build an Intent for a native
 * screen, or for RoosterReactActivity with a screenType extra, then set isActivityPerformed on the
 * current BaseActivity. They either start the screen from the application context with
 * FLAG_ACTIVITY_NEW_TASK, or from the current activity with a request code (70, 71, 72, 100, 101)
 * so the result returns there. Success callbacks finish the current activity and broadcast a
 * refresh string on the local "my-custom-event" action. The inner LocalBroadcastReceiver listens
 * on that same action and turns each payload into a JavaScript device event, so native screens and
 * JavaScript talk through one local broadcast channel.
 */
package com.ms.engage.reactactivity;

import app.text.CommonHelpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.reminderwidget.ReminderWidgetFetchJobIntentService;
import com.ms.engage.reminderwidget.WidgetProvider;
import com.ms.engage.ui.AddCoworkerScreen;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.ColleagueProfileView;
import com.ms.engage.ui.MAComposeScreen;
import com.ms.engage.ui.ProgressDialogHandler;
import com.ms.engage.ui.ProjectDetailsView;
import com.ms.engage.ui.SelectProjects;
import com.ms.engage.ui.SelfProfileView;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UrlUtils;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class RoosterModule extends ReactContextBaseJavaModule {
    /**
     * Keys under which getConstants hands the Toast durations to JavaScript.
     */
    private static final String DURATION_LONG_KEY = "LONG";
    /**
     * Action code passed to SelectProjects by showTeamSelectionController.
     */
    public static final int CALENDAR_ENABLED_PROJECTS = 25;
    /**
     * Kept so the inner receiver can reach the JavaScript event emitter, and so
     * onCatalystInstanceDestroy unregisters from the same LocalBroadcastManager it registered
     * with.
     */
    private ReactContext mReactContext;
    private  LocalBroadcastReceiver mLocalBroadcastReceiver;
    /**
     * Static, so it is shared by every instance and goes up by one on each constructor call.
     */
    private static int registerReceiver=0;
    private ArrayList<EngageUser> selectedColleagues;
    private static final String DURATION_SHORT_KEY = "SHORT";

    /**
     * Each new instance registers its own receiver for "my-custom-event" and bumps the static
     * counter. The receiver is unregistered when the React instance is destroyed, so a recreated
     * React context keeps a single listener.
     */
    public RoosterModule(ReactApplicationContext reactContext) {
            super(reactContext);
            mReactContext = reactContext;
            mLocalBroadcastReceiver = new LocalBroadcastReceiver();
            registerReceiver=registerReceiver+1;
                // Registered on the application context's LocalBroadcastManager, the same one the
                // success callbacks broadcast on, so this module also hears its own refresh
                // broadcasts.
                LocalBroadcastManager.getInstance(reactContext).registerReceiver(
                        mLocalBroadcastReceiver, new IntentFilter("my-custom-event"));

        }

    /**
     * Removing the receiver here stops broadcasts from being emitted to a JavaScript side that has
     * been torn down.
     */
    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        LocalBroadcastManager.getInstance(mReactContext).unregisterReceiver(mLocalBroadcastReceiver);
    }

    /**
     * Splits a comma-separated id string without trimming, so "12, 34" yields "12" and " 34".
     * Callers skip it for an empty string, because "".split(",") returns one empty element.
     */
    private ArrayList<String> getColleague(String unSelectedEmails) {
        ArrayList<String> selUnSelColleagues = new ArrayList<>();
        String[] emailArray = unSelectedEmails.split(",");
        for (int i = 0; i < emailArray.length; i++) {
            selUnSelColleagues.add(emailArray[i]);
        }
        return selUnSelColleagues;
    }

    /**
     * Starts RoosterReactActivity in "eventedit" mode for a result with request code 101. Flags 0
     * keep it in the caller's task, unlike the NEW_TASK launches elsewhere. The cast requires the
     * current activity to be a BaseActivity, as in every method here.
     */
    @ReactMethod
    public void EditEventDetailsScreen(String eventID,boolean fromEventDetailsScreen) {
        Intent addColleagueScreen = new Intent(getReactApplicationContext(), RoosterReactActivity.class);
        addColleagueScreen.setFlags(0);
        addColleagueScreen.putExtra("eventID", eventID);
        addColleagueScreen.putExtra("screenType", "eventedit");
        addColleagueScreen.putExtra("fromEventDetailsScreen", fromEventDetailsScreen);
        ((BaseActivity) getCurrentActivity()).isActivityPerformed = true;
        // Started from the current activity rather than the application context, so the result for
        // request code 101 comes back to that activity.
        getCurrentActivity().startActivityForResult(addColleagueScreen, 101);
    }

    /**
     * Opens the reminder editor from the application context. Android requires
     * FLAG_ACTIVITY_NEW_TASK for a non-activity context, and no result is returned to the caller.
     */
    @ReactMethod
    public void EditReminderDetailsScreen(String eventID) {
        Intent intentActivity = new Intent(getReactApplicationContext(), RoosterReactActivity.class);
        intentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentActivity.putExtra("eventID", eventID);
        intentActivity.putExtra("screenType", "reminderedit");

        ((BaseActivity) getCurrentActivity()).isActivityPerformed = true;
        getReactApplicationContext().startActivity(intentActivity);
    }

    /**
     * Shows event details in RoosterReactActivity for a result with request code 100, with the
     * organizer name passed along as an extra.
     */
    @ReactMethod
    public void ShowEventDetailsScreen(String eventID, String OrganizerName) {
        Intent intentEventDetail = new Intent(getReactApplicationContext(), RoosterReactActivity.class);
        intentEventDetail.setFlags(0);
        intentEventDetail.putExtra("eventID", eventID);
        intentEventDetail.putExtra("screenType", "showeventdetails");
        intentEventDetail.putExtra("OrganizerName", OrganizerName);
        ((BaseActivity) getCurrentActivity()).isActivityPerformed = true;
        ((BaseActivity) getCurrentActivity()).startActivityForResult(intentEventDetail, 100);
    }

    /**
     * Finishes whichever activity currently hosts the React view, after setting its
     * isActivityPerformed flag.
     */
    @ReactMethod
    public void closetSearchActivity() {
        Log.d("ReactActivity", "RoosterModule- closetSearchActivity :: ");
        ((BaseActivity) getCurrentActivity()).isActivityPerformed = true;
        getCurrentActivity().finish();
        Log.d("ReactActivity", "RoosterModule - closetSearchActivity - end");
    }

    /**
     * JavaScript reads SHORT and LONG from here and passes one of them back as the duration
     * argument of show.
     */
    @Override
    public Map<String, Object> getConstants() {
            final Map<String, Object> constants = new HashMap<>();
            constants.put(DURATION_SHORT_KEY, Toast.LENGTH_SHORT);
            constants.put(DURATION_LONG_KEY, Toast.LENGTH_LONG);
            return constants;
        }

        /**
         * The name JavaScript uses to find this module; it differs from the class name.
         */
        @Override
        public String getName() {
            return "RoosterViewController";
        }

    /**
     * When showSuccessMessage is true, result code 101 is set before finish, which Android
     * requires for the code to be delivered. Either way the activity finishes and
     * "RefreshCurrentListonEditEventSuccess" is broadcast. This module's own receiver picks that
     * up and emits it to JavaScript as both onActionReceived and onCalendarFilterChange.
     */
    @ReactMethod
    public void onEditEventSuccess(boolean showSuccessMessage ) {
        Log.d("ReactActivity", "RoosterModule - onEventSuccess - ");
        if(showSuccessMessage ) {
            ((BaseActivity) getCurrentActivity()).setResult(101);
        }
        ((BaseActivity)getCurrentActivity()).isActivityPerformed = true;
        getCurrentActivity().finish();
        LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(new Intent("my-custom-event").putExtra("my-extra-data", "RefreshCurrentListonEditEventSuccess"));
        // getCurrentActivity is read again here, and the null check guards this second write of
        // the flag.
        if((BaseActivity) getCurrentActivity() != null) {
            ((BaseActivity) getCurrentActivity()).isActivityPerformed = true;
        }
        }

    /**
     * Finishes without setting a result code, so the caller gets the default cancelled result,
     * then broadcasts the delete refresh action.
     */
    @ReactMethod
    public void onEventDeleteSuccess() {
        Log.d("ReactActivity", "RoosterModule - onEventSuccess - ");
        ((BaseActivity)getCurrentActivity()).isActivityPerformed = true;
        getCurrentActivity().finish();
        LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(new Intent("my-custom-event").putExtra("my-extra-data", "RefreshCurrentListonEventDeleteSuccess"));
    }

    /**
     * Same finish-and-broadcast sequence as onEditEventSuccess, gated on refreshScreen, with its
     * own action string.
     */
    @ReactMethod
    public void onEventSuccess(boolean refreshScreen) {
        Log.d("ReactActivity", "RoosterModule - onEventSuccess - ");
        // Result code 101 is only set when refreshScreen is true; otherwise the caller gets the
        // default result.
        if(refreshScreen) {
                ((BaseActivity) getCurrentActivity()).setResult(101);
        }
        ((BaseActivity)getCurrentActivity()).isActivityPerformed = true;
        getCurrentActivity().finish();
        LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(new Intent("my-custom-event").putExtra("my-extra-data", "RefreshCurrentListonEventSuccess"));
        ((BaseActivity)getCurrentActivity()).isActivityPerformed = true;
    }

    /**
     * Finishes the reminder screen without a result code and broadcasts a reminder refresh action
     * for JavaScript listeners.
     */
    @ReactMethod
    public void onReminderSuccess() {
        Log.d("ReactActivity", "RoosterModule - onReminderSuccess - ");


        ((BaseActivity)getCurrentActivity()).isActivityPerformed = true;
        getCurrentActivity().finish();
        LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(new Intent("my-custom-event").putExtra("my-extra-data", "RefreshCurrentListonReminderSuccess"));
    }

    /**
     * Same sequence as onReminderSuccess, but with a distinct action string so listeners can tell
     * the two paths apart.
     */
    @ReactMethod
    public void onReminderSuccessfromEventDetails() {
        Log.d("ReactActivity", "RoosterModule - onReminderSuccessfromEventDetails - ");
        ((BaseActivity)getCurrentActivity()).isActivityPerformed = true;
        getCurrentActivity().finish();
        LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(new Intent("my-custom-event").putExtra("my-extra-data", "RefreshCurrentListonReminderSuccessfromEventDetails"));
    }

    /**
     * Opens the existing conversation convId in MAComposeScreen as a new task from the application
     * context.
     */
    @ReactMethod
     public void openChatItem(String convId) {
        Log.d("ReactActivity", "RoosterModule- openChatItem :: " + convId);
        Intent convIntent = new Intent(getReactApplicationContext(), MAComposeScreen.class);
        convIntent.putExtra("isNewConversation",false);
        convIntent.putExtra("conv_id",convId);
        convIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ((BaseActivity) getCurrentActivity()).isActivityPerformed = true;
        getReactApplicationContext().startActivity(convIntent);
        Log.d("ReactActivity", "RoosterModule - openChatItem() - end");

    }

    /**
     * Passes an https prefix built from Engage.domain, then Engage.url and felixId, to
     * CommonHelpers.buildString to form a profile URL. That URL goes to LinkifyWithMangoApps as an
     * ACTION_VIEW intent instead of a direct activity start. Unlike most methods here, it does not
     * set isActivityPerformed.
     */
    @ReactMethod
    public void openColleagueItem(String felixId) {
        Log.d("ReactActivity", "RoosterModule- openColleagueItem :: ");
        String webServiceUrl = CommonHelpers.buildString(new StringBuilder().append("https://").append(Engage.domain).append("."), Engage.url, felixId);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webServiceUrl.trim()));
        LinkifyWithMangoApps linkyfisForMangoApp=new LinkifyWithMangoApps(getReactApplicationContext(),intent);
        linkyfisForMangoApp.handleLinkifyText();
        Log.d("ReactActivity", "RoosterModule - openColleagueItem() - end");
    }

    /**
     * Opens AddCoworkerScreen as a colleague picker with server search, preselecting the
     * comma-separated ids, for a result with request code 72.
     */
    @ReactMethod
    public void openColleagueScreenForSearchFilter(String existingCoworker) {
        Log.d("ReactActivity", "RoosterModule - openColleagueScreenForSearchFilter - ");
        Intent intent = new Intent(getReactApplicationContext(),AddCoworkerScreen.class);
        intent.putExtra("action", 1);
        intent.putExtra("list_type", 0);
        intent.putExtra("list_title", getReactApplicationContext().getString(R.string.select_str) + " " + ConfigurationCache.ColleaguePluralName);
        // Empty input is skipped because splitting it would preselect one empty id.
        if (!existingCoworker.isEmpty()) {
            intent.putStringArrayListExtra("colleague_id_list", getColleague(existingCoworker));
        }
        intent.putExtra("isFooter", false);
        intent.putExtra("isDirectMessage", true);
        intent.putExtra("canServerSearch", true);
        ((BaseActivity) getCurrentActivity()).isActivityPerformed = true;
        getCurrentActivity().startActivityForResult(intent, 72);
    }

    /**
     * Opens RoosterReactActivity in "editreminderforevent" mode as a new task, carrying the event
     * id, title and existing reminder id. No result comes back to the caller.
     */
    @ReactMethod
    public void openEditReminderScreen(String eventID, String title, String reminderId) {
        Intent intentActivity = new Intent(getReactApplicationContext(), RoosterReactActivity.class);
        intentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentActivity.putExtra("reminder_eventID", eventID);
        intentActivity.putExtra("reminder_Title", title);
        intentActivity.putExtra("reminder_ID", reminderId);
        intentActivity.putExtra("screenType", "editreminderforevent");
        intentActivity.putExtra("fromEventDetailsScreen", true);
        ((BaseActivity) getCurrentActivity()).isActivityPerformed = true;
        getReactApplicationContext().startActivity(intentActivity);

    }

    /**
     * Opens a member picker for request code 70. With no project id it lists all colleagues
     * (list_type 0). With a project whose members are cached, it switches to list_type 1 scoped to
     * that projectId. Otherwise it shows a progress dialog, sends a team members request through
     * the current RoosterReactActivity, and returns without opening the picker in this call.
     */
    @ReactMethod
    public void openMemberScreen(String existingMembers, String selectedProjectId) {
        Log.d("ReactActivity", "RoosterModule - openMemberScreen - ");
        Intent addColleagueScreen = new Intent(getReactApplicationContext(),AddCoworkerScreen.class);
        addColleagueScreen.putExtra("action", 1);
        addColleagueScreen.putExtra("list_type", 0);
        addColleagueScreen.putExtra("list_title", getReactApplicationContext().getString(R.string.select_str) + " " + ConfigurationCache.ColleaguePluralName);
        if (!existingMembers.isEmpty()) {
            addColleagueScreen.putStringArrayListExtra("colleague_id_list", getColleague(existingMembers));
        }
        // A null or empty project id skips the project branch entirely and keeps the
        // all-colleagues list.
        if((!(selectedProjectId == null)) && (!selectedProjectId.isEmpty())){
            MATeamsCache ProjectCache = MATeamsCache.getInstance();
            Project currentProject = ProjectCache.getProject(selectedProjectId);
            Vector<EngageUser> projectMembers = com.ms.engage.Cache.Cache.getProjectMembers(currentProject);
            // Members not cached yet: fetch them from the server first
            if ((projectMembers == null) || (projectMembers != null && projectMembers.size() == 0)) {
                // The FragmentActivity and RoosterReactActivity casts in this branch require the
                // current activity to be of those types.
                ProgressDialogHandler.show((FragmentActivity) getCurrentActivity(), getCurrentActivity().getString(R.string.processing_str),true, false, "1");
                RequestUtility.sendTeamMembersRequest(((RoosterReactActivity) getCurrentActivity()), "500", "0", currentProject, 112, 1);
                return;
            } else if (projectMembers != null && projectMembers.size() > 0) {
                addColleagueScreen.putExtra("list_type", 1);
                addColleagueScreen.putExtra("projectId", selectedProjectId);
                addColleagueScreen.putExtra("isFooter", false);
            }
        }
        // Server search stays on in both remaining cases, all colleagues or cached project
        // members.
        addColleagueScreen.putExtra("canServerSearch", true);
        ((BaseActivity) getCurrentActivity()).isActivityPerformed = true;
        getCurrentActivity().startActivityForResult(addColleagueScreen, 70);
    }

    /**
     * Variant of openMemberScreen that excludes guest users and sets fromTask. If the project is
     * missing from MATeamsCache, it builds a Project from the given id and name before looking up
     * members, so the members request has a project to work with.
     */
    @ReactMethod
    public void openMemberScreenNew(String existingMembers, String selectedProjectId,String selectedProjectName,String selectedProjectSubType) {
        Log.d("ReactActivity", "RoosterModule - openMemberScreen - "+existingMembers+"::"+selectedProjectId);
        Intent addColleagueScreen = new Intent(getReactApplicationContext(),AddCoworkerScreen.class);
        addColleagueScreen.putExtra("action", 1);
        addColleagueScreen.putExtra("list_type", 0);
        CommonHelpers.putStringExtra(new StringBuilder().append(getReactApplicationContext().getString(R.string.select_str)).append(" "), ConfigurationCache.ColleaguePluralName, addColleagueScreen, "list_title");
        addColleagueScreen.putExtra("canServerSearch", true);
        addColleagueScreen.putExtra("excludeGuestUser", true);
        addColleagueScreen.putExtra("fromTask", true);
        if (!existingMembers.isEmpty()) {
            addColleagueScreen.putStringArrayListExtra("colleague_id_list", getColleague(existingMembers));
        }
        if((!(selectedProjectId == null)) && (!selectedProjectId.isEmpty())){
            MATeamsCache ProjectCache = MATeamsCache.getInstance();
            Project currentProject = ProjectCache.getProject(selectedProjectId);
            // When the project is not cached, selectedProjectSubType must be non-null. It is
            // compared case-insensitively: "o" gives -1, "G" gives 2, "d" gives 3, "A" gives 4,
            // and anything else gives 1.
            if(currentProject==null){
                currentProject=new Project(selectedProjectId,selectedProjectName);
                // Map the conversation sub type to its team type
                currentProject.teamType = selectedProjectSubType.equalsIgnoreCase("O") ? -1 : selectedProjectSubType.equalsIgnoreCase("G") ?
                        2 : selectedProjectSubType.equalsIgnoreCase("D") ? 3 : selectedProjectSubType.equalsIgnoreCase("A") ? 4 : 1;
                currentProject.convSubType = selectedProjectSubType;
                // Storing the new Project in MATeamsCache.master means later getProject calls for
                // this id return it instead of null.
                MATeamsCache.master.put(currentProject.id, currentProject);
            }
            Vector<EngageUser> projectMembers = com.ms.engage.Cache.Cache.getProjectMembers(currentProject);
            // Members not cached yet: fetch them from the server first
            if ((projectMembers == null) || (projectMembers != null && projectMembers.size() == 0)) {
                // Same fetch path as openMemberScreen: the picker is not opened in this call.
                ProgressDialogHandler.show((FragmentActivity) getCurrentActivity(), getCurrentActivity().getString(R.string.processing_str),true, false, "1");
                RequestUtility.sendTeamMembersRequest(((RoosterReactActivity) getCurrentActivity()), "500", "0", currentProject, 112, 1);
                return;
            } else if (projectMembers != null && projectMembers.size() > 0) {
                // With cached members the picker is limited to this project, and it is marked as a
                // direct-message list.
                addColleagueScreen.putExtra("list_type", 1);
                addColleagueScreen.putExtra("isDirectMessage", true);
                addColleagueScreen.putExtra("projectId", selectedProjectId);
                addColleagueScreen.putExtra("isFooter", false);
                // Overrides the canServerSearch true set above, so only the project's own members
                // are searchable.
                addColleagueScreen.putExtra("canServerSearch", false);
            }
        }
        ((BaseActivity) getCurrentActivity()).isActivityPerformed = true;
        getCurrentActivity().startActivityForResult(addColleagueScreen, 70);
    }

    /**
     * mailto links become an ACTION_SEND email intent started from the current activity. Every
     * other URL goes to LinkifyWithMangoApps as ACTION_VIEW.
     */
    @ReactMethod
    public void openSearchItem(String url) {
        if (url.startsWith("mailto:")) {
            // The recipient is the text after the first ':' up to the first '?', or to the end if
            // there is none. For "mailto:a%40b.com?subject=Hi" that is "a%40b.com", which is then
            // passed through UrlUtils.urlDecode.
            int startIndex = url.indexOf(":") + 1;
            int endIndex = url.indexOf("?") != -1 ? url.indexOf("?") : url.length();

            String to = url.substring(startIndex, endIndex);
            // The message/rfc822 type marks the intent as an email send.
            Intent emailIntent = CommonHelpers.newIntentWithType(Intent.ACTION_SEND, "message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{UrlUtils.urlDecode(to)});
            // The query is parsed only when "subject" or "body" appears anywhere in the URL. A key
            // missing from the parsed map becomes an empty string, not null.
            if (url.contains("subject") || url.contains("body")) {
                HashMap<String, String> queryParam = Utility.getURLQueryMap(url);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, queryParam.get("subject") != null ? UrlUtils.urlDecode(queryParam.get("subject")) : "");
                emailIntent.putExtra(Intent.EXTRA_TEXT, queryParam.get("body") != null ? UrlUtils.urlDecode(queryParam.get("body")) : "");
            }
            ((BaseActivity) getCurrentActivity()).isActivityPerformed = true;
            getCurrentActivity().startActivity(emailIntent);
        } else {
            Log.d("ReactActivity", "RoosterModule- openSearchItem :: ");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
            // Unlike openColleagueItem, this passes the current activity, which must be a
            // RoosterReactActivity, instead of the application context.
            LinkifyWithMangoApps linkyfisForMangoApp=new LinkifyWithMangoApps(((RoosterReactActivity) getCurrentActivity()), intent);
            linkyfisForMangoApp.handleLinkifyText();
        }
        Log.d("ReactActivity", "RoosterModule - openSearchItem() - end");
    }

    /**
     * Same launch as openEditReminderScreen, but without a reminder id and in
     * "setreminderforevent" mode.
     */
    @ReactMethod
    public void openSetReminderScreen(String eventID, String title) {
        Intent intentActivity = new Intent(getReactApplicationContext(), RoosterReactActivity.class);
        intentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentActivity.putExtra("reminder_eventID", eventID);
        intentActivity.putExtra("reminder_Title", title);
        intentActivity.putExtra("screenType", "setreminderforevent");
        intentActivity.putExtra("fromEventDetailsScreen", true);
        ((BaseActivity) getCurrentActivity()).isActivityPerformed = true;
        getReactApplicationContext().startActivity(intentActivity);
    }

    /**
     * Opens ProjectDetailsView for teamId as a new task from the application context, with
     * FROM_LINK set to true.
     */
    @ReactMethod
    public void openTeamItem(String teamId) {

        Log.d("ReactActivity", "RoosterModule- openColleagueItem :: ");
        Intent intent = new Intent(getReactApplicationContext(), ProjectDetailsView.class);
        intent.putExtra("projectId", teamId);
        intent.putExtra("FROM_LINK", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ((BaseActivity) getCurrentActivity()).isActivityPerformed = true;
        getReactApplicationContext().startActivity(intent);
        Log.d("ReactActivity", "RoosterModule - openColleagueItem() - end");

    }

    /**
     * Resolves the promise at once with a WritableArray of two fixed strings; it never rejects.
     */
    @ReactMethod
    public void sendArrays( Promise promise) {
        WritableArray array = new WritableNativeArray();
        array.pushString("Name:Alex, isSelected:0, id:13593");
        array.pushString("Name:XXX, isSelected:0, id:3410");
        promise.resolve(array);

    }

    /**
     * Forwards all menu flags, calendar account names and calendar URLs, in order, to
     * RoosterReactActivity.setEventDetailsFlag. The current activity must be a
     * RoosterReactActivity.
     */
    @ReactMethod
    public void setEventDetailsMoreMenuOptions(boolean isEdit, boolean isDelete,
                                               boolean isyahooCal, boolean isGoogleCal,
                                               boolean isOutlookCal, boolean isiCalArrow,
                                               String yahooCalAccName, String OutlookCalAccName ,boolean isSetReminder,
                                               String reminderMessage,
                                               String reminderTitle, String yahooUrlForCalendar,
                                               String Outlook_Ios_UrlForCalendar,String mI_Google_UrlForCalendar, boolean isMeetingNote) {
        Log.d("ReactActivity", "RoosterModule- closetSearchActivity :: ");
        ((RoosterReactActivity) getCurrentActivity()).setEventDetailsFlag(isEdit,isDelete,isyahooCal,isGoogleCal,
                isOutlookCal,isiCalArrow,
                yahooCalAccName,OutlookCalAccName ,isSetReminder,
                reminderMessage,
                reminderTitle,yahooUrlForCalendar,Outlook_Ios_UrlForCalendar,
                mI_Google_UrlForCalendar,isMeetingNote);
        Log.d("ReactActivity", "RoosterModule - closetSearchActivity - end");
    }

    /**
     * The duration is expected to be one of the SHORT or LONG constants from getConstants, and is
     * passed to MAToast as is.
     */
    @ReactMethod
    public void show(String message, int duration) {
            MAToast.makeText(getReactApplicationContext(), message, duration);
        }

    /**
     * Opens SelectProjects with action CALENDAR_ENABLED_PROJECTS for request code 71, with only
     * the given project preselected.
     */
    @ReactMethod
    public void showTeamSelectionController(String alreadySelectedProjectid) {
        Log.d("ReactActivity", "RoosterModule- showTeamSelectionController :: ");
        Intent intent = new Intent(getReactApplicationContext(),SelectProjects.class);
        intent.putExtra("action", CALENDAR_ENABLED_PROJECTS);
        intent.putExtra("whichTeam", "TEAM");
        // Cache.selectedProjects is shared static state. It is cleared first so selections left
        // from an earlier picker do not carry over, and then only the current project is marked.
        Cache.selectedProjects.clear();
        Cache.selectedProjects.put(alreadySelectedProjectid,"");
        // The same id is also sent as a one-element projectId list extra.
        ArrayList<String> arraylist = new ArrayList<>();
        arraylist.add(alreadySelectedProjectid);
        intent.putExtra("projectId",arraylist);
        ((BaseActivity) getCurrentActivity()).isActivityPerformed = true;
        getCurrentActivity().startActivityForResult(intent, 71);
        Log.d("ReactActivity", "RoosterModule - showTeamSelectionController() - end");
    }

    /**
     * The int id is compared as a string with Engage.felixId, so 42 is checked as "42". A match
     * opens SelfProfileView; anything else opens ColleagueProfileView.
     */
    @ReactMethod
    public void showUserProfileWithFelixId( int felixId) {
        Log.d("ReactActivity", "RoosterModule - showUserProfileWithFelixId - Start::" + felixId);
        Intent colleagueOrSelfProfileView;
        if (String.valueOf(felixId).equals(Engage.felixId)) {
            colleagueOrSelfProfileView = new Intent(getReactApplicationContext(), SelfProfileView.class);
        } else {
            colleagueOrSelfProfileView = new Intent(getReactApplicationContext(),ColleagueProfileView.class);
        }
        // Both profile screens get the id as a String extra, not the int received from JavaScript.
        colleagueOrSelfProfileView.putExtra("felixId", String.valueOf(felixId));
        colleagueOrSelfProfileView.putExtra("following", "");
        colleagueOrSelfProfileView.putExtra("currentTabNumber", 1);
        colleagueOrSelfProfileView.putExtra("FROM_LINK", true);
        colleagueOrSelfProfileView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ((BaseActivity) getCurrentActivity()).isActivityPerformed = true;
        getReactApplicationContext().startActivity(colleagueOrSelfProfileView);
    }

    /**
     * Only the exact string "1" sets the flag, and only while an activity is current. Any other
     * value leaves the flag as it was rather than clearing it.
     */
    @ReactMethod
    public void updateFlagReactPageLoadedFlag(String isReactPageLOaded) {
        if (isReactPageLOaded.equals("1") && (getCurrentActivity())!=null) {
            ((RoosterReactActivity) getCurrentActivity()).isReactPageLoadedSuccessfully =true;
        }
    }

    /**
     * Does nothing unless WidgetProvider reports the widget active. In that case it queues work on
     * ReminderWidgetFetchJobIntentService with the calendar-reminder fetch extra set to 1.
     */
    @ReactMethod
    public void updateNotificationList() {
        Log.d("ReactActivity", "RoosterModule- updateNotificationList :: ");
        if (WidgetProvider.isWidgetActive(getReactApplicationContext())) {
            Intent widgetIntent = new Intent(getReactApplicationContext(), ReminderWidgetFetchJobIntentService.class);
            widgetIntent.putExtra("com.ms.engage.FETCH_CALENDAR_REMINDER_DATA", 1);
            ReminderWidgetFetchJobIntentService.enqueueWork(getReactApplicationContext(), widgetIntent);
        }
        Log.d("ReactActivity", "RoosterModule - updateNotificationList() - end");
    }

    /**
     * Maps the "my-extra-data" action of each "my-custom-event" broadcast to a JavaScript event.
     * MemberData and searchfiltermembers string lists are copied into a WritableArray and emitted
     * as onListFetch. SelectedTeamData emits its string as onListFetch. Any other action emits the
     * action text as both onActionReceived and onCalendarFilterChange.
     */
    public class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String action = intent.getStringExtra("my-extra-data");
            WritableArray array;
            // The broadcast must carry "my-extra-data", because action is dereferenced directly;
            // the action names are matched case-insensitively.
            if (action.equalsIgnoreCase("MemberData")) {

                ArrayList<String> arr;
                // The sender must include the "members" list; each entry is pushed unchanged and
                // in order.
                arr = intent.getExtras().getStringArrayList("members");
                array = new WritableNativeArray();
                for (String s : arr) {
                    array.pushString(s);
                }
            } else if(action.equalsIgnoreCase("SelectedTeamData")) {
                String arr = intent.getStringExtra("selectedTeamDetails");
                mReactContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("onListFetch", arr);
                // Returns early because the payload here is a string, not the array used by the
                // shared emit at the end.
                return;

            }else if(action.equalsIgnoreCase("searchfiltermembers")) {
                ArrayList<String> arr3;
                // The sender must include "searchfiltermembersArray" for this action.
                arr3 = intent.getExtras().getStringArrayList("searchfiltermembersArray");
                array = new WritableNativeArray();
                for (String s : arr3) {
                    array.pushString(s);
                }
            }else {
                mReactContext
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("onActionReceived", action);
                mReactContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("onCalendarFilterChange", action);
                    // Returns so that the final emit runs only after the two list branches, the
                    // only ones that assign array.
                    return;

                }
            // Reached only from MemberData and searchfiltermembers, so JavaScript receives both
            // member lists under the same onListFetch event as SelectedTeamData's string.
            mReactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("onListFetch", array);
        }
    }
}
