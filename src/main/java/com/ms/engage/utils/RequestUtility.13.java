package com.ms.engage.utils;

import static app.text.CommonHelpers.concatStringInt;
import static app.text.CommonHelpers.concatTwo;
import static app.text.CommonHelpers.newBuilderConcatTwo;
import static com.ms.engage.utils.Constants.JSON_ACTION_TASK_URL;
import static com.ms.engage.utils.Constants.JSON_BOOKMARK_FEEDS_URL;
import static com.ms.engage.utils.Constants.JSON_BOOKMARK_URL;
import static com.ms.engage.utils.Constants.JSON_COMMENT_REQUEST_URL;
import static com.ms.engage.utils.Constants.JSON_FEEDS;
import static com.ms.engage.utils.Constants.JSON_GET_URL;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.MAConversationScreen;
import java.util.HashMap;
import java.util.Hashtable;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;

/**
 * Builds the server requests: each method forms a URL under JSON_GET_URL, wraps it in a
 * Transaction with a numeric request type and queues it; the request type, not the URL, is what
 * tells the response side how to handle the reply.
 */
public class RequestUtility {

	public static void sendReopenClosePollRequest(String id, int reqType, ICacheModifiedListener listener){

		Feed dataObject = FeedsCache.getInstance().getFeed(id);
		// A missing feed or a feed with no close time still sends one parameter, an empty string,
		// so the params array always has exactly one element.
		String[] params = { dataObject != null && dataObject.pollCloseTime != null ? dataObject.pollCloseTime : "" };

		// request type 333 closes the poll, any other one reopens it
		StringBuilder feedStr = new StringBuilder().
				append(JSON_GET_URL)
				.append(JSON_FEEDS)
				.append("poll/")
				.append(id)
				.append(reqType == 333 ? "/close" : "/reopen")
				.append(".json");

		// The feed id goes along as the transaction's extra data so the response can be tied back
		// to the poll it changed.
		Transaction addFeed = new Transaction(1,"GET", feedStr.toString(),
				Utility.getCookie(),reqType,params,Cache.responseHandler,listener,id,1);
		TransactionQManager.getInstance().addRoRToQueue(addFeed);
	}

	/**
	 * Requires a non-null myComment with a non-null gifList; only its first gif, if any, is sent,
	 * and a null gifPath is sent as an empty string.
	 */
	public static void sendReplyOnCommentRequest(String msg, String feedId, Comment myComment, Comment parentComment, ICacheModifiedListener parent, String gifPath, String parentID){

		String[] params = new String[]{parentID,msg,myComment.parentID,myComment.gifList.isEmpty() ? "" : myComment.gifList.get(0),(gifPath != null) ? gifPath : ""};

		String httpurl = JSON_GET_URL +
				JSON_FEEDS +
				feedId +
				JSON_COMMENT_REQUEST_URL;

		// Request type 323 always; the listener gets the reply through Cache.responseHandler.
		Transaction addFeed = new Transaction(1,"POST", httpurl,
				Utility.getCookie(),323,params,Cache.responseHandler,parent,null,1);

		// The placeholder comment and its parent ride along in extraInfo, replacing the null
		// passed to the constructor, so the response side can find the local copy that this reply
		// stands for.
		HashMap<String, Object> map = new HashMap<>();
		map.put("feedId", feedId);
		map.put("myMsg", msg);
		map.put("dummyComment", myComment);
		map.put("parentComment", parentComment);
		addFeed.extraInfo = map;
		TransactionQManager.getInstance().addRoRToQueue(addFeed);
	}

	/**
	 * Requires non-null isSticky, isWatch and dataObject; isWatch "N" (any case) turns the call
	 * into a DELETE on the bookmark URL, any other value a POST on the bookmark-feeds URL.
	 */
	public static void sendRequestForWatchUnwatchFeed(String isSticky, String isWatch, Feed dataObject, ICacheModifiedListener listener) {

		String val = "Y";

		// Any isSticky other than "N" in some case is sent as "Y", so the sticky flag in params is
		// always exactly "Y" or "N".
		if(isSticky.equalsIgnoreCase("N"))
			val = "N";

		// The id goes through a StringBuilder so a non-string id is turned into its text form.
		String[] params = new String[]{Engage.sessionId,new StringBuilder().append(dataObject.id).toString(),val, isWatch};
		Hashtable<String, Object> extraInfo = new Hashtable<String, Object>();
		extraInfo.put("watch_status", isWatch);
		extraInfo.put("watch_category", isSticky);
		// The original, unnormalised isSticky and isWatch values are kept in extraInfo next to the
		// feed itself for the response side.
		extraInfo.put("FJ", dataObject);
		// The path uses dataObject.feedId while params carry dataObject.id; the two fields are
		// read separately.
		String httpurl = new StringBuilder().append(JSON_GET_URL).
				append(JSON_FEEDS).
				append(dataObject.feedId).
				append(isWatch.equalsIgnoreCase("N")? JSON_BOOKMARK_URL:JSON_BOOKMARK_FEEDS_URL).
				toString();
		Transaction searchColleague = new Transaction(1, isWatch.equalsIgnoreCase("N")?"DELETE":"POST", httpurl,Utility.getCookie(),44, params,Cache.responseHandler,listener,extraInfo,1);
		TransactionQManager.getInstance().addRoRToQueue(searchColleague);
	}

	public static void sendRequestToGetIdeaCampaignDetails(ICacheModifiedListener listener, String ideaCampId, boolean isRefresh) {

		StringBuilder campaignDetailBuilder =new StringBuilder().
				append(JSON_GET_URL).append("campaigns/")
				.append(ideaCampId).append(".json");

		// isRefresh is passed as the extra data so the response side knows whether to replace or
		// add to what it holds.
		Transaction tran = new Transaction(1, "GET", campaignDetailBuilder.toString(), Utility.getCookie(), 364, new String[]{},Cache.responseHandler, listener,isRefresh,1);
		TransactionQManager.getInstance().addRoRToQueue(tran);
	}

	public static void sendRequestToGetIdeaDetails(ICacheModifiedListener listener, String ideaId, boolean isRefresh) {

		StringBuilder ideaDetailBuilder =new StringBuilder().
				append(JSON_GET_URL).append("ideas/")
				.append(ideaId).append(".json");

		Transaction tran =new Transaction(1, "GET", ideaDetailBuilder.toString(), Utility.getCookie(), 362, new String[]{},Cache.responseHandler, listener,isRefresh,1);
		TransactionQManager.getInstance().addRoRToQueue(tran);
	}

	/**
	 * offset is used as a page number, not a row count: 0 and 1 both ask for page 1, 2 asks for
	 * page 2.
	 */
	public static void sendRequestToGetIdeas(ICacheModifiedListener listener, int offset, int limit, boolean calledFromPullToRefresh, String selectedFilterId) {

		// Limits below 20 are raised to 20, so a limit of 5 still asks for 20 ideas; larger limits
		// pass through.
		if(limit < 20)
			limit = 20;

		String ideaRequestFormattedUrl= JSON_GET_URL+"ideas/get_ideas.json?limit="+limit +"&filter=all_ideas";

		ideaRequestFormattedUrl = ideaRequestFormattedUrl + "&page=" + (offset == 0 ? 1 : offset);

		int reqType = 357;

		// filtering by conversation uses its own request type
		if(selectedFilterId != null && !selectedFilterId.isEmpty()){
			// A non-empty conversation filter switches the request type from 357 to 404; null and
			// empty strings both mean no filter.
			ideaRequestFormattedUrl += "&conversation_id=" + selectedFilterId;
			reqType = 404;
		}

		Transaction ideaTransaction=new Transaction(1, "GET", ideaRequestFormattedUrl,Utility.getCookie(), reqType, new String[]{},Cache.responseHandler, listener,calledFromPullToRefresh, 1);
		TransactionQManager.getInstance().addRoRToQueue(ideaTransaction);

	}

	/**
	 * Unlike sendRequestToGetIdeas, limit is sent unchanged; offset 0 still maps to page 1.
	 */
	public static void sendRequestToGetIdeasUnderIdeaCampaign(ICacheModifiedListener listener, int offset, int limit, boolean calledFromPullToRefresh, String parentCampId) {

		StringBuilder allCampIdeaListBuilder =new StringBuilder().
				append(JSON_GET_URL).append("campaigns/")
				.append(parentCampId).append("/ideas.json?limit=").append(limit);

		String allCampIdeaListURl = allCampIdeaListBuilder.append("&page=" + (offset == 0 ? 1 : offset)).toString();

		Transaction tran=new Transaction(1, "GET", allCampIdeaListURl,Utility.getCookie(), 365, new String[]{},Cache.responseHandler, listener,null,1);

		// The refresh flag and campaign id go in extraInfo, replacing the null passed to the
		// constructor, so the response can be stored under the right campaign.
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("isRefresh", Boolean.valueOf(calledFromPullToRefresh));
		map.put("ideaCampId", parentCampId);
		tran.extraInfo=map;

		TransactionQManager.getInstance().addRoRToQueue(tran);
	}

	/**
	 * Does nothing when the docs list is empty or has no entry "0"; the entry under "0" must be an
	 * MFolder or the cast throws.
	 */
	public static void sendRootDocRequest(ICacheModifiedListener listener, Context context){

		Hashtable<String, AdvancedDocument> masterDocsList = DocsCache.masterDocsList;
		if(masterDocsList != null && !masterDocsList.isEmpty()){
			MFolder parentFolder = (MFolder)masterDocsList.get("0");

			if(parentFolder != null){
				// The root folder is marked with requestStatus 1 before queuing, so the status is
				// set even before the reply comes back.
				parentFolder.requestStatus = 1;

				StringBuilder docUrlBuilder = new StringBuilder();

				docUrlBuilder.append(JSON_GET_URL).
				append("folders").
				append(".json");

				// "0" is passed as the extra data to mark the reply as the root folder's contents.
				Transaction rootDocTrans = new Transaction(1,"GET", docUrlBuilder.toString(),
						Utility.getCookie(), 277, new String[]{}, Cache.responseHandler, listener, "0",1);

				TransactionQManager.getInstance().addRoRToQueue(rootDocTrans);
			}
		}
	}

	public static void sendSaveMetaDataRequest(String fileId, ICacheModifiedListener listener, String isBookMark, String title, String description) {

		StringBuilder url =new StringBuilder().
				append(JSON_GET_URL).append("v2/files/")
				.append(fileId).append("/save_metedata.json");

		String[] params = new String[]{isBookMark,title, description};
		Transaction docBookMark = new Transaction(1,"PUT",url.toString(),Utility.getCookie(),87, params,Cache.responseHandler,listener,fileId,1);
		TransactionQManager.getInstance().addRoRToQueue(docBookMark);
	}

	/**
	 * offset goes into the URL as a plain offset, not a page, and is also passed as the extra
	 * data.
	 */
	public static void sendSchedulePostRequest(ICacheModifiedListener listener, int offset){

		final String[] params = new String[]{Engage.sessionId};
		String postHttpUrl = JSON_GET_URL+"posts/scheduled_posts.json?offset="+offset;

		// The base instance reference must hold a live Context here; include_all is added only
		// when the server version check passes.
		boolean isServerVersion = Utility.isServerVersion15_2((Context) BaseActivity.getBaseInstance().get());
		if(isServerVersion)
			postHttpUrl = concatTwo(postHttpUrl, "&include_all=true");

		// first page and further pages use different request types
		int reqType = 545;
		// Offset 0 uses request type 545 and any other offset 546.
		if(offset !=0)
			reqType = 546;

		Transaction schedule = new Transaction(1,"GET",postHttpUrl,Utility.getCookie(),reqType,params,Cache.responseHandler,listener,offset,1);
		TransactionQManager.getInstance().addRoRToQueue(schedule);
	}

	/**
	 * Sends nothing when there is no network. filterby must be non-null; an empty filterby leaves
	 * out the location filter.
	 */
	public static void sendSearchColleagueRequest(String str, ICacheModifiedListener listener, Context context, boolean showByTeam, String filterby){

		if (Utility.isNetworkAvailable(context)){

			// Only spaces are encoded, as %20, over the whole URL after it is built; other special
			// characters in str or filterby go through as they are.
			String httpurl = new StringBuilder().
			  				append(JSON_GET_URL)
			  				.append("users/colleagues.json?query=")
			  				.append(str)
			  				.append(filterby.isEmpty() ? "" : concatTwo("&filter_by_location=" , filterby))
			  				.toString().replaceAll(" ","%20");

			if(Utility.isServerVersion13_1(context) && showByTeam)
				httpurl = concatTwo(httpurl, "&team_included=true");

			// Ad hoc results are asked for only when the listener is the conversation screen and
			// the server version check passes.
			if(listener instanceof MAConversationScreen && Utility.isServerVersion15_5(context))
				httpurl = concatTwo(httpurl, "&include_adhoc=true");

			HashMap<String, Object> map=new HashMap<>();
			map.put("searchString",str);
			map.put("teamMention",showByTeam);
			// fromTo false marks this as the general search; sendSearchColleagueRequestforToField
			// sends the same request type 290 with fromTo true, and that flag is what lets the
			// reply be told apart.
			map.put("fromTo",false);
			
			Transaction searchColleague=new Transaction(1,"GET",httpurl,Utility.getCookie(),290, null,Cache.responseHandler,listener,map,1);
			TransactionQManager.getInstance().addRoRToQueue(searchColleague);
		}
	}
  
	/**
	 * Same as sendSearchColleagueRequest apart from the fromTo flag and never asking for ad hoc
	 * results.
	 */
	public static void sendSearchColleagueRequestforToField(String str, ICacheModifiedListener listener, Context context, boolean showByTeam, String filterby){

		if (Utility.isNetworkAvailable(context)){

			String httpurl = new StringBuilder().
	  				append(JSON_GET_URL)
	  				.append("users/colleagues.json?query=")
	  				.append(str)
	  				.append(filterby.isEmpty() ? "" : concatTwo("&filter_by_location=" , filterby))
	  				.toString().replaceAll(" ","%20");

			if(Utility.isServerVersion13_1(context) && showByTeam)
				httpurl = concatTwo(httpurl, "&team_included=true");

			HashMap<String, Object> map=new HashMap<>();
			map.put("searchString",str);
			map.put("teamMention",showByTeam);
			map.put("fromTo",true);
			
			Transaction searchColleague=new Transaction(1,"GET",httpurl,Utility.getCookie(),290, null,Cache.responseHandler,listener,map,1);
			TransactionQManager.getInstance().addRoRToQueue(searchColleague);
		}
	}
	
	/**
	 * Posts to Engage.completeUrl with a fixed page size of "10"; the page number is sent as text,
	 * for example pageNo 3 becomes "3".
	 */
	public static void sendSearchCollegueRequestXML(int requestType, String searchText, String searchKeyword, int pageNo, ICacheModifiedListener listener){

		final String[] params=new String[]{Engage.sessionId,searchText,searchKeyword,"10",concatStringInt("",pageNo)};
		Transaction includeMyTeam = new Transaction(requestType,"POST",Engage.completeUrl,Utility.getCookie(),38,params,Cache.responseHandler,listener,searchKeyword,0);
		TransactionQManager.getInstance().addRoRToQueue(includeMyTeam);
	}
  
	public static void sendSearchHashTagsRequest(String str, ICacheModifiedListener listener, Context context){

		if (Utility.isNetworkAvailable(context)){

			// The limit of 10 is fixed; spaces are encoded over the whole URL after it is built.
			String httpurl = new StringBuilder().
	  				append(JSON_GET_URL)
	  				.append("hash_tags/search.json?query=")
	  				.append(str)
	  				.append("&limit=10")
	  				.toString().replaceAll(" ","%20");

			HashMap<String, Object> map=new HashMap<>();
			map.put("searchString",str);
			Transaction searchColleague=new Transaction(1,"GET",httpurl,Utility.getCookie(),611, null,Cache.responseHandler,listener,map,1);
			TransactionQManager.getInstance().addRoRToQueue(searchColleague);
		}
	}

	public static void sendSearchIdeaCampaignRequest(String searchStr, ICacheModifiedListener listener, Context context, String selectedFilterId){
		if (Utility.isNetworkAvailable(context)){

			StringBuilder campaignDetailBuilder = new StringBuilder()
					.append(JSON_GET_URL)
					.append("campaigns.json")
					.append("?filter=")
					.append("minimal")
					.append("&query=")
					.append(searchStr);

			// The conversation filter is added only for a non-null, non-empty id, before spaces
			// are encoded, so the filter id is encoded as well.
			if(selectedFilterId != null && !selectedFilterId.isEmpty())
				campaignDetailBuilder.append("&conversation_id=").append(selectedFilterId);

			String httpurl = campaignDetailBuilder.toString().replaceAll(" ","%20");
			Transaction searchColleague=new Transaction(1,"GET",httpurl,Utility.getCookie(),366, null,Cache.responseHandler,listener,searchStr,1);
			TransactionQManager.getInstance().addRoRToQueue(searchColleague);
		}
	}

	public static void sendSearchProjectRequest(String str, String strToSearch, ICacheModifiedListener listener, Context context, boolean showByTeam){

		if (Utility.isNetworkAvailable(context)){
			StringBuilder builder = new StringBuilder();
			builder.append(JSON_GET_URL).
			append("teams/search.json?query=").
			append(strToSearch).
			append("&team_type=").
			append(str);

			String strURl = builder.toString().replaceAll(" ","%20");

			final HashMap<String, Object> map= new HashMap<>();
			map.put("fromCompose",showByTeam);
			map.put("strToBeSearch",strToSearch);
			
			// When the version check passes, the URL asks for group display and the same flag is
			// stored in the map so the response side reads the reply in the same mode.
			boolean showByGroup = Utility.isServerVersion13_1(context);
			map.put("showByGroup", showByGroup);
			if(showByGroup)
				strURl = concatTwo(strURl, "&show_by=group");
			
			Transaction searchTeam=new Transaction(1,"GET",strURl,Utility.getCookie(),291, null,Cache.responseHandler,listener,map,1);
			TransactionQManager.getInstance().addRoRToQueue(searchTeam);
		}
	}

	public static void sendSearchProjectRequestForCompose(String str, ICacheModifiedListener listener, Context context, String filterString){

		if (Utility.isNetworkAvailable(context)){

			StringBuilder builder = new StringBuilder();
			builder.append(JSON_GET_URL).
					append("teams/search.json?query=").
					append(str);

			final String strURl = builder.toString().replaceAll(" ","%20");

			HashMap<String, Object> map=new HashMap<>();
			map.put("FilterString",filterString);
			map.put("searchString",str);

			Transaction searchTeam=new Transaction(1,"GET",strURl,Utility.getCookie(),539, null,Cache.responseHandler,listener,map,1);
			TransactionQManager.getInstance().addRoRToQueue(searchTeam);
		}
	}

	/**
	 * The search text is added without any encoding, spaces included, unlike the other search
	 * methods; the limit of 250 is fixed.
	 */
	public static void sendSearchTeamForShareRequest(String checkText, ICacheModifiedListener listener){

		StringBuilder builder = new StringBuilder();
		builder.append(JSON_GET_URL)
				.append("conversations/get_teams_colleagues.json?limit=250&search_type=teams&search_query=")
				.append(checkText)
				.append("&sub_type=A");

		String strURl = builder.toString();
		Transaction searchTeam=new Transaction(1,"GET",strURl,Utility.getCookie(),423, null,Cache.responseHandler,listener,checkText,1);
		TransactionQManager.getInstance().addRoRToQueue(searchTeam);
	}

	public static void sendSearchUserForShareRequest(String checkText, ICacheModifiedListener listener){

		StringBuilder builder = new StringBuilder();
		builder.append(JSON_GET_URL)
				.append("conversations/get_teams_colleagues.json?limit=250&search_type=colleagues&search_query=")
				.append(checkText)
				.append("&sub_type=A");

		String strURl = builder.toString();

		Transaction searchTeam=new Transaction(1,"GET",strURl,Utility.getCookie(),424, null,Cache.responseHandler,listener,checkText,1);
		TransactionQManager.getInstance().addRoRToQueue(searchTeam);
	}

	public static void sendSecondaryFeedRequest(ICacheModifiedListener listener, Context mContext, int offset, int requestType, String updatedDate){
		String[] params;
		// The fixed fifteen-entry params array is identical to the one in
		// sendSecondaryUnreadFeedRequest.
		params = new String[]{Engage.sessionId,"0","20","2","","","","",Engage.domain,"","","N","","",""};

		String extras = "";
		extras = extras + "&feed_status_type=S";
		String httpurl = new StringBuilder().append(JSON_GET_URL).append("feeds.json?all_comments=N").append(extras).toString();

		// The team filter is added only when teams are selected and the feature is on; ids are
		// joined with commas, so teams 4 and 9 give "&conversation_ids=4,9".
		if(!Cache.selectedFilterTeam.isEmpty() && Engage.isFeedTeamFilterEnable)
			httpurl = newBuilderConcatTwo(httpurl, "&conversation_ids=").append(TextUtils.join(",", Cache.selectedFilterTeam.toArray())).toString();

		// The first page (offset 0) sends neither offset nor updated_from; later pages send both,
		// so updatedDate is only read when offset is non-zero.
		if(offset !=0)
			httpurl += "&offset=" + offset + "&updated_from=" + updatedDate;

		Transaction allFeeds = new Transaction(1,"GET",httpurl,Utility.getCookie(),requestType,params,Cache.responseHandler,listener,null,1);
		TransactionQManager.getInstance().addRoRToQueue(allFeeds);
	}

	/**
	 * Same as sendSecondaryFeedRequest but aimed at the what's new list with feeds only.
	 */
	public static void sendSecondaryUnreadFeedRequest(ICacheModifiedListener listener, Context mContext, int offset, int requestType, String updatedDate) {
		String[] params;
		params = new String[]{Engage.sessionId,"0","20","2","","","","",Engage.domain,"","","N","","",""};

		String extras = "";
		extras = extras + "&feed_status_type=S";
		String httpurl = new StringBuilder().append(JSON_GET_URL).append("feeds/whats_new.json?all_comments=N&feeds_only=true").append(extras).toString();

		if(!Cache.selectedFilterTeam.isEmpty() && Engage.isFeedTeamFilterEnable)
			httpurl = newBuilderConcatTwo(httpurl, "&conversation_ids=").append(TextUtils.join(",", Cache.selectedFilterTeam.toArray())).toString();

		if(offset !=0)
			httpurl += "&offset=" + offset + "&updated_from=" + updatedDate;

		Transaction getWhatsNew = new Transaction(1,"GET",httpurl,Utility.getCookie(),requestType,params,Cache.responseHandler,listener,null,1);
		TransactionQManager.getInstance().addRoRToQueue(getWhatsNew);
	}

	/**
	 * The caller supplies params; folderId is used as a folder or a file id depending on isFolder.
	 * Nothing is sent without a network.
	 */
	public static void sendShareDocumentRequest(ICacheModifiedListener listener, String folderId, Context context,  String[] params, boolean isFolder){
		if (Utility.isNetworkAvailable(context)){

			String httpurl;
			if(isFolder)
				httpurl	= new StringBuilder().append(JSON_GET_URL).append("v2/folders/").append(folderId +"/share.json").toString();
			else
				httpurl	= new StringBuilder().append(JSON_GET_URL).append("v2/files/").append(folderId +"/share.json").toString();

			Transaction shareDocument = new Transaction(1,"PUT",httpurl,Utility.getCookie(),120, params,Cache.responseHandler,listener,folderId,1);
			TransactionQManager.getInstance().addRoRToQueue(shareDocument);
		}
	}

	public static void sendSkillsRequest(ICacheModifiedListener listener, boolean isPullToRefresh, int offset){

		StringBuilder skillsUrl =new StringBuilder().
				append(JSON_GET_URL).
				append("v2/skills/get_skills.json?limit=20");

		String skillsUrlFormatted = skillsUrl.toString();
		// The first page leaves the offset out; the page size stays 20.
		if(offset != 0)
			skillsUrlFormatted = skillsUrlFormatted + "&offset=" + offset;
		
		Transaction skillsRequest=new Transaction(1,"GET", skillsUrlFormatted,Utility.getCookie(),83, new String[]{},Cache.responseHandler,listener,Boolean.valueOf(isPullToRefresh),1);
		TransactionQManager.getInstance().addRoRToQueue(skillsRequest);
	}

	public static void sendSpecialNotificationsRequest(ICacheModifiedListener parent){

		// No request is queued until Engage.completeUrl is set.
		if (Engage.completeUrl != null) {
			StringBuilder feedStr = new StringBuilder()
					.append(JSON_GET_URL)
					.append("users/notifications/get_important_dates.json");

			// new String[1] sends one null parameter, not an empty array.
			Transaction feedDetail = new Transaction(1,"GET", feedStr.toString(),
					Utility.getCookie(),346, new String[1],Cache.responseHandler,parent,null,1);
			TransactionQManager.getInstance().addRoRToQueue(feedDetail);
		}
	}

	/**
	 * listener here is a String, not a callback, and the transaction goes through the HTTP
	 * messaging queue rather than the RoR queue.
	 */
	public static void sendSubscribeOverHttp(String sessionId, final String listener) {
		Log.d("RequestUtility", "sendSubscribeOverHttp : BEGIN");
		StringBuilder feedStr = new StringBuilder()
				.append(JSON_GET_URL)
				.append("httpsMessaging");

		String[] params = new String[]{Engage.felixId,Engage.sessionId,sessionId};

		Transaction socketModeTrans = new Transaction(1,"POST", feedStr.toString(),
				Utility.getCookie(), 4, params,Utility.getresponseHandler(),listener, 1);

		TransactionQManager.getInstance().addHttpMsgToQueue(socketModeTrans);
	}

	public static void sendSubscribePodcastRequest(ICacheModifiedListener listener, String action, String userId){

		StringBuilder url =new StringBuilder().
				append(JSON_GET_URL).
				append("posts/subscribe_podcasts.json?subscribe_to=")
				.append(action)
				.append("&filter_by=")
				.append(userId);

		Transaction transaction = new Transaction(1,"POST",url.toString(),Utility.getCookie(),496, new String[0],Utility.getresponseHandler(),listener,null,1);

		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendSufficientRewardPointsRequest(ICacheModifiedListener listener, boolean isTeamFlag, String teamIds,
														 String teamNames, String selectedRewardId, String teamUrlImage,
														 String ecardTitle, String ecardMessage, String comment){

		String visibility = isTeamFlag ? "T" : "C";
		String[] params = new String[]{visibility, teamIds,teamNames,selectedRewardId,teamUrlImage,ecardTitle,ecardMessage,comment};

		StringBuilder feedStr = new StringBuilder().
				append(JSON_GET_URL).
				append("v2/recognitions/sufficient_rewards_points_available.json");

		HashMap<String,Object> map = new HashMap<>();
		// The stored tag is a string resource id chosen by isTeamFlag, matching the "T" or "C"
		// visibility sent in params.
		map.put("tagValue",isTeamFlag ? R.string.share_with_team : R.string.to_all_my_followers);
		map.put("ProjectID", teamNames);

		Transaction addFeed = new Transaction(1,"POST",feedStr.toString(),
				Utility.getCookie(),523,params,Cache.responseHandler,listener, map,1);

		TransactionQManager.getInstance().addRoRToQueue(addFeed);
	}

	/**
	 * The reply goes to the given transactionListener instead of Cache.responseHandler.
	 */
	public static void sendSurveyDetailRequest(ICacheModifiedListener listener, String svId, IHttpTransactionListener transactionListener, String qpo){

		StringBuilder feedStr = new StringBuilder()
				.append(JSON_GET_URL)
				.append("v2/survey/")
				.append(svId)
				.append("/play.json");

		String[] params = new String[]{Engage.sessionId,svId,qpo};

		Transaction svDetails = new Transaction(1,"GET", feedStr.toString(),
				Utility.getCookie(),398, params,transactionListener,listener,svId,1);

		TransactionQManager.getInstance().addRoRToQueue(svDetails);
	}

	public static void sendTOSAccept(ICacheModifiedListener listener){

		StringBuilder tosAgreeUrl = new StringBuilder().append(JSON_GET_URL).append("users/tos.json");
		Transaction passTransaction = new Transaction(1,"PUT",tosAgreeUrl.toString(),Utility.getCookie(),443,new String[]{"true"},Cache.responseHandler,listener,null,1);
		TransactionQManager.getInstance().addRoRToQueue(passTransaction);
	}

	public static void sendTaskActions(String actionType, String taskId, String title, String bucket, ICacheModifiedListener listener){

		String[] params = new String[]{taskId,actionType,title};
		HashMap<String,Object> map = new HashMap<>();
		map.put("bucket", bucket);
		map.put("action", actionType);

		// Unlike the other methods, this Transaction is built without the trailing 1 argument, and
		// the URL starts from JSON_ACTION_TASK_URL rather than JSON_GET_URL.
		Transaction taskActionTransaction=new Transaction(1,"PUT",new StringBuilder().append(JSON_ACTION_TASK_URL).append(taskId).append("/lifecycle.json").toString(),Utility.getCookie(),106,params,Cache.responseHandler, listener,map);
		TransactionQManager.getInstance().addRoRToQueue(taskActionTransaction);
	}
	
}
