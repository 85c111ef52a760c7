/*
 * Routes an incoming deep link to the matching app screen, or sends the user to login with the
 * link attached. onCreate reads the link from the launch intent's data, or from its "url" extra,
 * plus an optional "key" naming a grid model. It then schedules restoreRecentModels 200 ms later.
 * That method compares the lower-cased link against a chain of link-scheme prefixes, pulls an id
 * from the query, builds an intent for the matching screen and copies the launch intent's extras
 * into it. After a successful launch it marks the activity as performed and finishes; when the
 * stored login flag is set, showLoginScreen forwards the link instead.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.learns.CourseDetailsActivity;
import com.ms.engage.ui.learns.LMSActivity;
import com.ms.engage.ui.people.ColleaguesListView;
import com.ms.engage.ui.trackers.TrackerDetailsWebView;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import ms.imfusion.model.BaseGridModel;

public class MAIntentChooserActivity extends EngageBaseActivity {
    /**
     * linkUrl is the raw link as received, and prefix matching works on a lower-cased copy of it.
     * linkId is whatever the matched branch parsed, and it is also forwarded to login.
     * baseGridName is the "key" extra, used only by the profile and project/group/department
     * branches.
     */
    private String linkId,linkUrl,baseGridName;
    /**
     * launchIntent is the intent that started this activity; its extras are merged into every
     * outgoing targetIntent. targetIntent is rebuilt by whichever branch matches.
     */
    private Intent targetIntent,launchIntent;
    /**
     * Used as the Context for new intents and preferences. It is set in onCreate before the
     * delayed routing call runs.
     */
    private WeakReference<MAIntentChooserActivity> activityRef;

    /**
     * Runs once, posted from onCreate. Each branch either starts the target screen, calls
     * showLoginScreen, or returns early without finishing. Only a branch that falls through to the
     * end sets isActivityPerformed and finishes.
     */
    private void restoreRecentModels(){

        // If the key is missing the flag defaults to true, and every recognised branch then takes
        // the login path instead of opening its screen.
        boolean isLastSessionExist = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getBoolean("last_logged_in", true);

        // A null link skips all routing, so the activity stays on its empty layout and is not
        // finished here.
        if(linkUrl!=null){
            if(linkUrl.toLowerCase().contains("mangoapps://profile")){
                HashMap<String,String> map = Utility.getURLQueryMap(linkUrl);
                // StringBuilder.append(null) writes the text "null", so a link with no id query
                // parameter gives linkId the four-letter string "null" rather than a null value.
                linkId = new StringBuilder().append(map.get("id")).toString();
                if(!isLastSessionExist){
                    String userId = linkId;

                    // The link's id is compared with the signed-in user's id to choose the self or
                    // the colleague profile screen. Guest users get no intent at all.
                    targetIntent = userId.equals(Engage.felixId)
                            ?(Engage.isGuestUser ? null : new Intent(activityRef.get(), SelfProfileView.class))
                            :(Engage.isGuestUser ? null : new Intent(activityRef.get(), ColleagueProfileView.class));

                    // When launched from a named grid model, that model's stored URL and action
                    // class are repointed at the linked profile. For example, a stored url
                    // "x/profile/12" and linkId "45" give "x/profile/45".
                    if(baseGridName!=null && !baseGridName.isEmpty()) {
                        BaseGridModel tempGridModel = Utility.getBaseGridModelByName(baseGridName);
                        if( tempGridModel != null && tempGridModel.name.equalsIgnoreCase(baseGridName)) {
                            String url = tempGridModel.intentData.getString("url");
                            // split("/profile/")[0] keeps everything before the first "/profile/".
                            // If the stored URL lacks that segment, the whole URL is kept and
                            // "/profile/<id>" is appended to it.
                            String urlAppend = url.split("/profile/")[0] + "/profile/" + linkId;
                            tempGridModel.intentData.putString("url",urlAppend);
                            tempGridModel.actionClass = Engage.isGuestUser ? null
                                    : userId.equals(Engage.felixId) ? SelfProfileView.class : ColleagueProfileView.class;
                            tempGridModel.intentData.putBoolean("FROM_LINK",true);
                            tempGridModel.intentData.putString("ID_FROM_LINK",linkId);
                        }
                    }
                    // A guest user (null target) finishes without launching. A null launch intent
                    // with a real target returns without finishing, and the activity stays open.
                    if(launchIntent == null || targetIntent == null) {
                        if(targetIntent == null)
                            finish();
                        return;
                    }
                    targetIntent.putExtra("FROM_LINK",true);
                    targetIntent.putExtra("ID_FROM_LINK",linkId);
                    // putExtras runs after the link extras, so any same-named extra in the launch
                    // intent, such as its own FROM_LINK, overwrites the value just set.
                    targetIntent.putExtras(launchIntent);
                    startActivity(targetIntent);
                } else {
                    // These flags are passed through to showLoginScreen, which applies them to the
                    // login intent. Every branch uses the same three flags.
                    showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    return;
                }
            } else if(linkUrl.toLowerCase().contains("mangoapps://project_tasks_list")){
                // This test must stay ahead of the plain project prefix below, because a
                // project_tasks_list link also contains that shorter prefix and would otherwise
                // open project details.
                if(!isLastSessionExist){
                    // Takes the text after the last '=', so "...?a=1&project_id=5" yields "5".
                    // With no '=' at all, lastIndexOf gives -1 and the whole link becomes the id.
                    linkId = linkUrl.substring(linkUrl.lastIndexOf('=') + 1);
                    targetIntent = new Intent(activityRef.get(), TaskListNewScreen.class);
                    if(launchIntent == null)
                        return;
                    targetIntent.putExtra("FROM_LINK",true);
                    targetIntent.putExtra("project_id", linkId);
                    targetIntent.putExtras(launchIntent);
                    startActivity(targetIntent);
                } else {
                    showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    return;
                }
            } else if(linkUrl.toLowerCase().contains("mangoapps://project")
                        || linkUrl.toLowerCase().contains("mangoapps://group")
                        || linkUrl.toLowerCase().contains("mangoapps://department")){
                // This branch serves project, group and department links alike. All three open the
                // same details screen, and only the grid-model URL rewrite tells them apart.
                HashMap<String, String> map = Utility.getURLQueryMap(linkUrl);
                linkId = new StringBuilder().append(map.get("id")).toString();

                // Unlike the profile branch, the grid model is updated before the login check, so
                // the rewrite also happens when the user is sent to log in.
                if(baseGridName!=null && !baseGridName.isEmpty()) {
                    BaseGridModel tempGridModel = Utility.getBaseGridModelByName(baseGridName);
                    if( tempGridModel != null && tempGridModel.name.equalsIgnoreCase(baseGridName)) {
                        String url = tempGridModel.intentData.getString("url");
                        if(url.contains("mlink/project")
                                || url.contains("mlink/group")
                                || url.contains("mlink/department")) {
                            // The segment is chosen in the order project, group, department. A
                            // stored url "x/mlink/group/3" with linkId "9" becomes
                            // "x/mlink/group/9". A URL matching none of the three is left
                            // untouched.
                            String segment = url.contains("mlink/project") ? "/project/" : url.contains("mlink/group") ? "/group/" : "/department/";
                            String urlAppend = url.split(segment)[0] + segment + linkId;
                            tempGridModel.intentData.putString("url", urlAppend);
                            tempGridModel.actionClass = ProjectDetailsView.class;
                            tempGridModel.intentData.putBoolean("FROM_LINK", true);
                            tempGridModel.intentData.putString("ID_FROM_LINK", linkId);
                        }
                    }
                }

                // Opens the details screen with the parsed id. The screen kind comes only from the
                // launch extras, not from the link prefix.
                if(!isLastSessionExist){
                    targetIntent = new Intent(activityRef.get(), ProjectDetailsView.class);
                    if(launchIntent == null)
                        return;
                    targetIntent.putExtra("FROM_LINK",true);
                    targetIntent.putExtra("ID_FROM_LINK",linkId);
                    targetIntent.putExtras(launchIntent);
                    startActivity(targetIntent);
                } else {
                    showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    return;
                }
            } else if(linkUrl.toLowerCase().contains("mangoapps://form")){
                // Form links are recognised but open nothing. The activity returns without
                // finishing and stays on screen.
                return;
            } else if(linkUrl.toLowerCase().contains("mangoapps://wiki")){
                // Wiki links reuse the post detail screen, marked with post_type "W" and flagged
                // as temporary and link-originated.
                HashMap<String,String> map = Utility.getURLQueryMap(linkUrl);
                linkId = new StringBuilder().append(map.get("id")).toString();
                if(!isLastSessionExist){
                    targetIntent = new Intent(activityRef.get(), NewReaderPostDetailActivity.class);
                    if(launchIntent == null)
                        return;
                    targetIntent.putExtra("isTemp",true);
                    targetIntent.putExtra("id",linkId);
                    targetIntent.putExtra("post_type","W");
                    targetIntent.putExtra("isFromLink",true);
                    targetIntent.putExtras(launchIntent);
                    startActivity(targetIntent);
                } else {
                    showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    return;
                }
            } else if(linkUrl.toLowerCase().contains("mangoapps://post")){
                String suffix = "";
                // The link is tag-decoded before query parsing, so encoded separators are turned
                // back into real ones before the id and extra parameters are read.
                linkUrl = Utility.decodeTags(linkUrl);
                HashMap<String, String> map = Utility.getURLQueryMap(linkUrl);
                // Unlike the other id branches, this reads the map directly, so a missing id
                // leaves linkId null rather than the string "null".
                linkId  = map.get("id");
                // pass along any query parameters other than the id
                if(map.size() > 1){
                    // The id is removed so that only the remaining parameters are re-joined. For
                    // example {id=5, type=draft, c=3} yields "type=draft&c=3&" with a trailing
                    // '&'. The pair order follows HashMap iteration, which is unspecified.
                    map.remove("id");
                    StringBuilder extraLinkParam = new StringBuilder();
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        extraLinkParam.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
                    }
                    suffix = extraLinkParam.toString();
                }
                if(!isLastSessionExist){
                    targetIntent = new Intent(activityRef.get(), NewReaderPostDetailActivity.class);
                    if(launchIntent == null)
                        return;
                    targetIntent.putExtra("isTemp",true);
                    targetIntent.putExtra("id",linkId);
                    targetIntent.putExtra("isFromLink",true);
                    targetIntent.putExtra("post_type","P");
                    // The draft flag is taken from the decoded full link text, not from the parsed
                    // map. Any occurrence of "type=draft" anywhere in it sets the flag.
                    targetIntent.putExtra("isDraft", linkUrl.contains("type=draft"));
                    if(!suffix.isEmpty())
                        targetIntent.putExtra("extraParams",suffix);
                    targetIntent.putExtras(launchIntent);
                    startActivity(targetIntent);
                    // The flag is set only after the screen has been started. onCreate has already
                    // set it to true for any non-null link.
                    Cache.isFromPostNotification = true;
                } else {
                    showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    return;
                }
            } else if(linkUrl.toLowerCase().contains("mangoapps://site_page")){
                HashMap<String,String> map = Utility.getURLQueryMap(linkUrl);
                linkId = new StringBuilder().append(map.get("id")).toString();
                if(!isLastSessionExist){
                    targetIntent = new Intent(activityRef.get(), PageDetailActivity.class);
                    if(launchIntent == null)
                        return;
                    targetIntent.putExtra("isTemp",true);
                    targetIntent.putExtra("id",linkId);
                    targetIntent.putExtra("isFromLink",true);
                    targetIntent.putExtras(launchIntent);
                    startActivity(targetIntent);
                } else {
                    showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    return;
                }
            } else if(linkUrl.toLowerCase().contains("mangoapps://task")){
                // This check comes after the project_tasks_list and pending_tasks_list tests, and
                // neither of those contains this prefix. The id is passed as "task_id".
                HashMap<String,String> map = Utility.getURLQueryMap(linkUrl);
                linkId = new StringBuilder().append(map.get("id")).toString();
                if(!isLastSessionExist){
                    targetIntent = new Intent(activityRef.get(), AdvancedTaskDetails.class);
                    if(launchIntent == null)
                        return;
                    targetIntent.putExtra("task_id", new StringBuilder().append(linkId).toString());
                    targetIntent.putExtra("FROM_LINK",true);
                    targetIntent.putExtras(launchIntent);
                    startActivity(targetIntent);
                } else {
                    showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    return;
                }
            } else if(linkUrl.toLowerCase().contains("mangoapps://doc")){
                HashMap<String,String> map = Utility.getURLQueryMap(linkUrl);
                linkId = new StringBuilder().append(map.get("id")).toString();
                if(!isLastSessionExist){
                    targetIntent = new Intent(activityRef.get(), AttachmentDownloadView.class);
                    if(launchIntent == null)
                        return;
                    targetIntent.putExtra("doc_id", linkId);
                    targetIntent.putExtra("FROM_LINK",true);
                    targetIntent.putExtras(launchIntent);
                    startActivity(targetIntent);
                } else {
                    showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    return;
                }
            } else if(linkUrl.toLowerCase().contains("mangoapps://launch_external") ||
                      linkUrl.toLowerCase().contains("mangoapps://murl")){
                linkId = linkUrl.substring(linkUrl.indexOf('=') + 1);
                if(!isLastSessionExist){
                    targetIntent = new Intent(activityRef.get(), BaseWebView.class);
                    if(launchIntent == null)
                        return;
                    // Here the launch extras are copied first, so the "url" put next replaces any
                    // "url" extra the launch intent carried, including the one onCreate may have
                    // read the link from.
                    targetIntent.putExtras(launchIntent);
                    targetIntent.putExtra("url", linkId);
                    targetIntent.putExtra("showHeaderBar", true);
                    startActivity(targetIntent);
                } else {
                    showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    return;
                }
            } else if(linkUrl.toLowerCase().contains("mangoapps://folder")){
                HashMap<String,String> map = Utility.getURLQueryMap(linkUrl);
                linkId = new StringBuilder().append(map.get("id")).toString();
                if(!isLastSessionExist){
                    targetIntent = new Intent(activityRef.get(), DocsListActivity.class);
                    if(launchIntent == null)
                        return;
                    targetIntent.putExtra("intentDocId", new StringBuilder().append(linkId).toString());
                    targetIntent.putExtra("FROM_LINK",true);
                    targetIntent.putExtra("showHeader",true);
                    targetIntent.putExtras(launchIntent);
                    startActivity(targetIntent);
                } else {
                    showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    return;
                }
            } else if(linkUrl.toLowerCase().contains("mangoapps://home")){
                if(!isLastSessionExist){
                    targetIntent = new Intent(activityRef.get(), BaseFeedListActivity.class);
                    if(launchIntent == null)
                        return;
                    // The selected home tab position is written with commit, which saves
                    // synchronously, before the feed screen starts and reads it.
                    SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).edit();
                    editor.putInt("SELECTED_POS", 1);
                    editor.commit();
                    targetIntent.putExtra("FROM_LINK",true);
                    targetIntent.putExtras(launchIntent);
                    startActivity(targetIntent);
                } else {
                    showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    return;
                }
            }else if(linkUrl.toLowerCase().contains("mangoapps://all_groups_list")){
                if(!isLastSessionExist){
                    // The group, project and department list links each open their list screen
                    // with "all" set. People, chats, pending tasks and company pages follow the
                    // same pattern with their own flag extras.
                    targetIntent = new Intent(activityRef.get(), GroupListViewKt.class);
                    if(launchIntent == null)
                        return;
                    targetIntent.putExtra("all",true);
                    targetIntent.putExtra("FROM_LINK",true);
                    targetIntent.putExtras(launchIntent);
                    startActivity(targetIntent);
                } else {
                    showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    return;
                }
            } else if(linkUrl.toLowerCase().contains("mangoapps://all_projects_list")){
                if(!isLastSessionExist){
                    targetIntent = new Intent(activityRef.get(), ProjectListViewKt.class);
                    if(launchIntent == null)
                        return;
                    targetIntent.putExtra("all",true);
                    targetIntent.putExtra("FROM_LINK",true);
                    targetIntent.putExtras(launchIntent);
                    startActivity(targetIntent);
                } else {
                    showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    return;
                }
            } else if(linkUrl.toLowerCase().contains("mangoapps://all_departments_list")){
                if(!isLastSessionExist){
                    targetIntent = new Intent(activityRef.get(), DepartmentListViewKt.class);
                    if(launchIntent == null)
                        return;
                    targetIntent.putExtra("all",true);
                    targetIntent.putExtra("FROM_LINK",true);
                    targetIntent.putExtras(launchIntent);
                    startActivity(targetIntent);
                } else {
                    showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    return;
                }
            } else if(linkUrl.toLowerCase().contains("mangoapps://all_people_directory")){
                if(!isLastSessionExist){
                    targetIntent = new Intent(activityRef.get(), ColleaguesListView.class);
                    if(launchIntent == null)
                        return;
                    targetIntent.putExtra("toHeaderEveryone",true);
                    targetIntent.putExtra("FROM_LINK",true);
                    targetIntent.putExtras(launchIntent);
                    startActivity(targetIntent);
                } else {
                    showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    return;
                }
            } else if(linkUrl.toLowerCase().contains("mangoapps://all_chats_list")){
                if(!isLastSessionExist){
                    targetIntent = new Intent(activityRef.get(), MAChatListView.class);
                    if(launchIntent == null)
                        return;
                    // Chats open on the tab at position 1 through this extra. As in most branches,
                    // a same-named launch extra would override it.
                    targetIntent.putExtra("landing_tab_pos", 1);
                    targetIntent.putExtra("FROM_LINK",true);
                    targetIntent.putExtras(launchIntent);
                    startActivity(targetIntent);
                } else {
                    showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    return;
                }
            } else if(linkUrl.toLowerCase().contains("mangoapps://pending_tasks_list")){
                if(!isLastSessionExist){
                    targetIntent = new Intent(activityRef.get(), TaskListNewScreen.class);
                    if(launchIntent == null)
                        return;
                    targetIntent.putExtra("FROM_LINK",true);
                    targetIntent.putExtra("isPending",true);
                    targetIntent.putExtras(launchIntent);
                    startActivity(targetIntent);
                } else {
                    showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    return;
                }
            } else if(linkUrl.toLowerCase().contains("mangoapps://company_pages_list")){
                if(!isLastSessionExist){
                    targetIntent = new Intent(activityRef.get(), CompanyInfoActivity.class);
                    if(launchIntent == null)
                        return;
                    targetIntent.putExtra("showList",true);
                    targetIntent.putExtra("FROM_LINK",true);
                    targetIntent.putExtras(launchIntent);
                    startActivity(targetIntent);
                } else {
                    showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    return;
                }
            } else if(linkUrl.toLowerCase().contains("mangoapps://company_posts_list")){
                if(!isLastSessionExist){
                    targetIntent = new Intent(activityRef.get(), CompanyNewsScreen.class);
                    if(launchIntent == null)
                        return;
                    targetIntent.putExtra("FROM_LINK",true);
                    targetIntent.putExtras(launchIntent);
                    startActivity(targetIntent);
                } else {
                    showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    return;
                }
            } else if(linkUrl.toLowerCase().contains("mangoapps://note")){
                HashMap<String,String> map = Utility.getURLQueryMap(linkUrl);
                linkId = new StringBuilder().append(map.get("id")).toString();
                if(!isLastSessionExist){
                    targetIntent = new Intent(activityRef.get(), NotesDetailsViewKt.class);
                    if(launchIntent == null)
                        return;
                    targetIntent.putExtra("FROM_LINK", true);
                    targetIntent.putExtra("noteId", linkId);
                    targetIntent.putExtras(launchIntent);
                    startActivity(targetIntent);
                } else {
                    showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    return;
                }
            }  else if(linkUrl.toLowerCase().contains("mangoapps://tracker_url") ||
                       linkUrl.toLowerCase().contains("mangoapps://tracker_entry_url")){

                // Java's indexOf(61) finds the first '=' character. Everything after it is taken
                // as the tracker URL, and HTML-escaped ampersands are unescaped so its query
                // splits into separate parameters.
                String original_url = linkUrl.substring(linkUrl.indexOf(61) + 1).replaceAll("&amp;", "&");
                HashMap<String, String> parameterFromURL = Utility.getParameterFromURL(original_url);
                // A tracker URL without an id parameter yields an empty trackerId rather than
                // null.
                String trackerId = parameterFromURL.containsKey("id") ? parameterFromURL.get("id") : "";

                // Only share and data tracker paths are mapped to their mobile equivalents. Any
                // other path leaves url empty, and the empty string is still passed to the web
                // view.
                String url = "";
                if (original_url.contains("/tracker/share/")) {
                    url = original_url.replace("/tracker/share/", "/mobile/v2/trackers/share/");
                } else if (original_url.contains("/user/v2/tracker/data")) {
                    url = original_url.replace("/user/v2/tracker/data", "/mobile/v2/tracker/data");
                }
                // The entry id is read from the unescaped original URL, not from the mapped mobile
                // URL.
                String trackerEntryId = UiUtility.getTrackerEntryIdfromUrl(original_url);

                if(!isLastSessionExist) {
                    targetIntent = new Intent(activityRef.get(), TrackerDetailsWebView.class);
                    if (launchIntent == null)
                        return;
                    targetIntent.putExtra("FROM_LINK", true);
                    targetIntent.putExtra("trackerId",trackerId);
                    // The launch extras are merged before url, original_url and trackerEntryId are
                    // set, so these three always hold this link's values. trackerId and FROM_LINK
                    // can still be overridden by the launch extras.
                    targetIntent.putExtras(launchIntent);
                    targetIntent.putExtra("url", url);
                    targetIntent.putExtra("original_url", original_url);
                    targetIntent.putExtra("trackerEntryId", trackerEntryId);
                    startActivity(targetIntent);
                } else {
                    showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    return;
                }
            }  else if(linkUrl.toLowerCase().contains("mangoapps://feed")){
                if(!isLastSessionExist) {
                    // Feed, survey and quiz links parse their id only inside the non-login path.
                    // On the login path, showLoginScreen forwards whatever linkId already held.
                    linkId = Utility.getURLQueryMap(linkUrl).get("id");
                    targetIntent = new Intent(activityRef.get(), FeedDetailsView.class);
                    if (launchIntent == null)
                        return;
                    targetIntent.putExtra("feedId",linkId);
                    targetIntent.putExtra("FROM_LINK",true);
                    targetIntent.putExtras(launchIntent);
                    startActivity(targetIntent);
                } else {
                    showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    return;
                }
            }  else if(linkUrl.toLowerCase().contains("mangoapps://survey")){
                if(!isLastSessionExist) {
                    linkId = Utility.getURLQueryMap(linkUrl).get("id");
                    targetIntent = new Intent(activityRef.get(), SurveyActivity.class);
                    if (launchIntent == null)
                        return;
                    targetIntent.putExtra("surveyID",linkId);
                    targetIntent.putExtra("FROM_LINK",true);
                    targetIntent.putExtras(launchIntent);
                    startActivity(targetIntent);
                } else {
                    showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    return;
                }
            } else if(linkUrl.toLowerCase().contains("mangoapps://quiz")){
                if(!isLastSessionExist) {
                    linkId = Utility.getURLQueryMap(linkUrl).get("id");
                    targetIntent = new Intent(activityRef.get(), QuizActivity.class);
                    if (launchIntent == null)
                        return;
                    targetIntent.putExtra("quizID",linkId);
                    targetIntent.putExtra("FROM_LINK",true);
                    targetIntent.putExtras(launchIntent);
                    startActivity(targetIntent);
                } else {
                    showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    return;
                }
            } else if(linkUrl.toLowerCase().contains("mangoapps://course")){
                HashMap<String,String> map = Utility.getURLQueryMap(linkUrl);
                linkId = new StringBuilder().append(map.get("id")).toString();
                if(!isLastSessionExist){
                    targetIntent = new Intent(activityRef.get(), CourseDetailsActivity.class);
                    if(launchIntent == null)
                        return;
                    targetIntent.putExtra("courseId", linkId);
                    targetIntent.putExtra("courseName", "");
                    targetIntent.putExtra("IS_FROM_LINK", true);
                    targetIntent.putExtras(launchIntent);
                    startActivity(targetIntent);
                } else {
                    showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    return;
                }
            } else if(linkUrl.toLowerCase().contains("mangoapps://learn_my_learning")||
                    linkUrl.toLowerCase().contains("mangoapps://learn_course_catalog")||
                    linkUrl.toLowerCase().contains("mangoapps://learn_my_certificates")||
                    linkUrl.toLowerCase().contains("mangoapps://learn_my_transcripts")||
                    linkUrl.toLowerCase().contains("mangoapps://learn_staff_learning")) {
                if(!isLastSessionExist) {
                    targetIntent = new Intent(activityRef.get(), LMSActivity.class);
                    targetIntent.putExtra("FROM_LINK", true);
                    // Maps the learning link to a tab: course catalog gives 1, certificates 2,
                    // transcripts 3, staff learning -1, and my learning, the remaining case, gives
                    // 0.
                    int selectedPos = linkUrl.toLowerCase().contains("mangoapps://learn_course_catalog") ? 1 : linkUrl.toLowerCase().contains("mangoapps://learn_my_certificates") ? 2 :
                            linkUrl.toLowerCase().contains("mangoapps://learn_my_transcripts") ? 3 : linkUrl.toLowerCase().contains("mangoapps://learn_staff_learning") ? -1 : 0;

                    // The tab position is saved with apply, which writes asynchronously, before
                    // the null launch-intent check. So it is stored even when that check returns
                    // without starting the screen.
                    PulsePreferencesUtility.INSTANCE.get(activityRef.get()).edit().putInt("LMS_SELECTED_POS", selectedPos).apply();

                    if (launchIntent == null)
                        return;
                    targetIntent.putExtra("IS_FROM_LINK", true);
                    targetIntent.putExtras(launchIntent);
                    startActivity(targetIntent);
                } else {
                    showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    return;
                }
            } else {
                // Links matching no known prefix leave the activity open and unfinished.
                return;
            }
            // Reached only after a branch has called startActivity. Early returns and login
            // redirects skip this, and showLoginScreen sets the same flag itself.
            isActivityPerformed = true;
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launch intent and link are read before super.onCreate, so they are already set when
        // the base class initialises.
        launchIntent = getIntent();
        // The intent's data URI is preferred. The "url" string extra is the fallback for callers
        // that pass the link as an extra instead.
        linkUrl = launchIntent.getDataString();

        if(linkUrl==null) {
            linkUrl = launchIntent.getStringExtra("url");
        }
        Log.wtf("MAIntentChooserActivity", "External Link is -- " + linkUrl);
        if(linkUrl!=null){
            // Set for any non-null link, before routing decides whether a screen is actually
            // opened.
            Cache.isFromPostNotification = true;
        }
        // The name of a grid model whose stored URL the profile and project/group/department
        // branches may rewrite. It is null or empty when the link did not come from a grid.
        baseGridName = launchIntent.getStringExtra("key");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ma_intent_chooser);
        // Created after super.onCreate and before routing is posted, so restoreRecentModels can
        // always dereference it while the activity exists.
        activityRef = new WeakReference<>(this);

        Toolbar toolbar = findViewById(R.id.headerbar);
        new MAToolBar(activityRef.get(),toolbar).setActivityName("", activityRef.get(), true);
        // Routing is deferred 200 ms on the handler, so the header bar and layout are set up
        // before the target screen or login is launched.
        mHandler.postDelayed(this::restoreRecentModels,200);

    }

    @Override
    protected void showLoginScreen(int flags) {
        Intent i;

        // Builds the login intent with the application context. The link URL and parsed id ride
        // along as extras, so the link can be handled again after sign-in.
        i = new Intent(getApplicationContext(), LoginView.class);
        i.putExtra("FROM_LINK", true);
        i.putExtra("LINK_URL", linkUrl);
        // This is null if no branch parsed an id before redirecting, for example for a
        // project_tasks_list, feed or list link whose id is read only on the non-login path.
        i.putExtra("ID_FROM_LINK",linkId);

        // Marked as performed before launching, matching the flag set at the end of a successful
        // route.
        isActivityPerformed = true;
        // setFlags replaces any flags on the intent with exactly those the caller passed. Every
        // caller in this class passes clear-top, brought-to-front and reset-task-if-needed.
        i.setFlags(flags);
        startActivity(i);
        finish();
    }
}
