package com.ms.engage.utils;

import app.text.CommonHelpers;

import android.content.Context;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.PostPageBaseModel;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.ui.ListMemberReactionFragmentNew;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.model.MModel;

/**
 * Static helpers that each build one request URL and its parameters, wrap them in a Transaction
 * and put it on the shared TransactionQManager queue; none of them waits for the response.
 */
@SuppressWarnings({ "unchecked"})
public class RequestUtility 
{

	public static void sendGetFeedDetailsRequest(ICacheModifiedListener aryListener, Context ctx, String feedID, boolean forFeedDetail){
		Transaction transaction = new Transaction(1,"GET", CommonHelpers.appendFourBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "feeds/", feedID, ".json?all_comments=N"), Utility.getCookie(), 136, new String[]{feedID}, Cache.responseHandler, aryListener, forFeedDetail, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}


	// At least 20 items are requested: a requestedPage of 5 still sends limit=20, while 50 sends
	// limit=50. Page 0 is treated as page 1, since pages are numbered from 1.
	public static void sendGetIdeaCampaignRequest(ICacheModifiedListener aryListener, int page, int requestedPage, boolean descriptionRequire, String conversationID){
		int count =  requestedPage;
		if(requestedPage<20){	
			count = 20;
		}
		String url_part = Constants.JSON_GET_URL + "campaigns.json?limit=" + count;
		int request_type;
		if(page==0) {
			page = 1;
		}

		// Limiting the request to one conversation changes the request type to 405, which lets the
		// response handler tell it apart from the full campaign list (363).
		if (null != conversationID && !conversationID.isEmpty()) {
			url_part = CommonHelpers.concatThree(url_part, "&conversation_id=", conversationID);
			request_type = 405;
		} else {
			request_type = 363;
		}

		url_part = CommonHelpers.concatStringIntSuffix(url_part,"&page=",page);
		Transaction transaction = new Transaction(1,"GET", url_part, Utility.getCookie(), request_type, new String[0], Cache.responseHandler, aryListener, descriptionRequire, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	// Same as sendGetIdeaCampaignRequest but asks for filter=minimal; the request types are 407
	// for one conversation and 406 otherwise.
	public static void sendGetIdeaCampaignRequestLite(ICacheModifiedListener aryListener, int page, int requestedPage, boolean descriptionRequire, String conversationID){
		int count =  requestedPage;
		if(requestedPage<20){
			count = 20;
		}
		String url_part = Constants.JSON_GET_URL + "campaigns.json?filter=minimal&limit=" + count;
		int request_type;
		if(page==0) {
			page = 1;
		}

		if (null != conversationID && !conversationID.isEmpty()) {
			url_part = CommonHelpers.concatThree(url_part, "&conversation_id=", conversationID);
			request_type = 407;
		} else {
			request_type = 406;
		}
		url_part = CommonHelpers.concatStringIntSuffix(url_part,"&page=",page);

		Transaction transaction = new Transaction(1,"GET", url_part, Utility.getCookie(), request_type, new String[0], Cache.responseHandler, aryListener, descriptionRequire, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendGetMsgAckMembersRequest(String serverVersionOwnerID, String msgID, ICacheModifiedListener ICModifiedListener){
		String url = CommonHelpers.appendThreeBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "workflows/get_acknowledge_report.json?conversation_msg_id=", msgID);
		String[] params = new String[2];
		params[0] = msgID;
		params[1] = serverVersionOwnerID;
		Transaction transaction = new Transaction(1,"GET", url, Utility.getCookie(), 280, new String[0], Utility.getresponseHandler(), ICModifiedListener, params, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}


	public static void sendGetVideoStreamingURLRequest(ICacheModifiedListener listener, String videoFileID, Object objectToSend) {
		// This URL is built from Engage.domain and Engage.url over https rather than from
		// Constants.JSON_GET_URL.
		final String host = new StringBuilder("https://").append(Engage.domain).append(".").append(Engage.url).append("/ce/pulse/files/video_status.json?id=").append(videoFileID).append("&include_convertion_status=true").toString();
		Transaction tran = new Transaction(1, "GET", host, Utility.getCookie(), 403, new String[0], Utility.getresponseHandler(), listener, objectToSend, 1);
		TransactionQManager.getInstance().addRoRToQueue(tran);
	}

	// message.mfile must be set, because its id is read without a check.
	public static void sendGetVideoThumbnailUrlRequest(ICacheModifiedListener listener, Context ctx, EngageMMessage message) {
		String url = CommonHelpers.appendTwoAndString(new StringBuilder().append(Constants.JSON_GET_URL).append("files/"), ((MModel) message.mfile).id, "/video_thumbnail.json");
		String[] params = new String[1];
		Transaction tran = new Transaction(1, "GET", url, Utility.getCookie(), 270, params, Utility.getresponseHandler(), listener, message, 1);
		TransactionQManager.getInstance().addRoRToQueue(tran);
	}

	public static void sendGreeting(ICacheModifiedListener AryListener, boolean isShareMode, String message, String aryID, String fileID, String imgUrl, String feedID, String cardType) {
		// The share mode is sent as "T" when shared with the team and "C" otherwise. The label
		// resource chosen below follows the same flag.
		String sharedMode = isShareMode ? "T" : "C";
		String params[] = new String[]{sharedMode, message, aryID, fileID, imgUrl, feedID,cardType};
		String url = CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL, "v2/greetings.json");
		HashMap<String, Object> extraInfo = new HashMap<>();
		extraInfo.put("tagValue", isShareMode ? R.string.share_with_team : R.string.to_all_my_followers);
		extraInfo.put("ProjectID",aryID);
		Transaction tran = new Transaction(1, "POST", url, Utility.getCookie(), 514, params, Cache.responseHandler, AryListener, extraInfo, 1);
		TransactionQManager.getInstance().addRoRToQueue(tran);
	}

	public static void sendGreetingCategoryListRequest(ICacheModifiedListener aryListener, boolean isTopGreetings){
		String url = CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL, "v2/greetings/get_greeting_categories.json");
		Transaction transaction = new Transaction(1,"GET", url, Utility.getCookie(), 512, new String[0], Cache.responseHandler, aryListener, isTopGreetings, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendGreetingSubCategoryListRequest(ICacheModifiedListener aryListener, String caegoryID, boolean isRefresh){
		HashMap<String, Object> extraInfo = new HashMap<>();
		extraInfo.put("isRefresh", isRefresh);
		extraInfo.put("awardCategoryId", caegoryID);
		String url = CommonHelpers.appendThreeBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "v2/greetings/get_greetings_list.json?category_id=", caegoryID);
		Transaction transaction = new Transaction(1,"GET", url, Utility.getCookie(), 513, new String[0], Cache.responseHandler, aryListener, extraInfo, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	// The request type depends on canFetchFavorite: 518 for the grouped (favorite) listing, which
	// also carries the category and source as extra info, and 24 for the plain listing.
	public static void sendGroupsRequest(ICacheModifiedListener aryListener, Context ctx, String requestFrom, boolean canFetchFavorite){
		Cache.projectsRequestResponse = 1;
		String url = CommonHelpers.appendThreeBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "teams", ".json");
		if(canFetchFavorite){
			// This URL already has a query string, so the category is appended with "&" instead of
			// "?".
			url = CommonHelpers.appendThreeBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "teams", ".json?show_by=group");
		}
		String category_ID = "0";
		// requestFrom picks which cached category selection applies. "0" means no category filter,
		// and unknown or empty sources fall back to it.
		if(requestFrom != null && !requestFrom.isEmpty()){
			if(requestFrom.equalsIgnoreCase("groups")){
				category_ID = Cache.selectedGroupCategoryID;
			}else if(requestFrom.equalsIgnoreCase("depts")){
				category_ID = Cache.selectedDepartmentCategoryID;
			}else if(requestFrom.equalsIgnoreCase("projects")){
				category_ID = Cache.selectedProjectCategoryID;
			}else{
				category_ID = "0";
			}
			// The category value read from Cache is compared without a null check, so it must not
			// be null when one of these sources is selected.
			if(!category_ID.equals("0")){
				StringBuilder builder = CommonHelpers.newBuilderFromString(url);
				if(canFetchFavorite){
					builder.append("&category_id=");
				}else{
					builder.append("?category_id=");
				}
				builder.append(category_ID);
				url = builder.toString();
			}
		}
		String[] params = {Engage.sessionId, String.valueOf(20), String.valueOf(2), "teams"};
		Transaction transaction = new Transaction(1,"GET", url, Utility.getCookie(), canFetchFavorite?518:24, params, Cache.responseHandler, aryListener, canFetchFavorite?new String[]{category_ID,requestFrom}: null, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	// Overload that sends the response to a raw IHttpTransactionListener instead of
	// Cache.responseHandler, and always uses the plain listing with no category.
	public static void sendGroupsRequest(IHttpTransactionListener aryListener, Context ctx){
		Cache.projectsRequestResponse = 1;
		String url = CommonHelpers.appendThreeBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "teams", ".json");
		String[] params = {Engage.sessionId, String.valueOf(20), String.valueOf(2), "teams"};
		Transaction transaction = new Transaction(1,"GET", url, Utility.getCookie(), 24, params, aryListener, null, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendGroupsRequestCache(ICacheModifiedListener aryListener, Context ctx){
		Cache.projectsRequestResponse = 1;
		String url = CommonHelpers.appendThreeBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "teams", ".json");
		String[] params = {Engage.sessionId, String.valueOf(20), String.valueOf(2), "teams"};
		Transaction transaction = new Transaction(1,"GET", url, Utility.getCookie(), 24, params, Cache.responseHandler, aryListener, null, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	// The requested tag is stored in Cache, probably so the response can be checked against the
	// latest request.
	public static void sendHashTagsRequest(ICacheModifiedListener ary, String HashTagID, int page){
		Cache.lastReqForHashTag = HashTagID;
		String[] params = {Engage.sessionId};
		String extendedUrl = CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL, "hash_tags/feeds.json");
		if (null != HashTagID && !HashTagID.isEmpty()) {
			// "ALL_SUPER_TAG" stands for every super tag rather than one tag id, and asks for
			// type=S.
			if (HashTagID.equalsIgnoreCase("ALL_SUPER_TAG"))
				extendedUrl = CommonHelpers.concatTwo(extendedUrl, "?type=S");
			else 
				extendedUrl = CommonHelpers.concatThree(extendedUrl, "?tag_id=", HashTagID);
		}
		// The separator is chosen from what came before: "?" when no tag filter was added and "&"
		// otherwise, so the limit parameter always forms a valid query.
		extendedUrl = CommonHelpers.concatTwo(extendedUrl, extendedUrl.contains("?") ? "&":"?");	
		int transactionType;
		// Despite its name, page is sent as the offset. A nonzero value marks a follow-up page
		// (type 610) rather than the first load (609), so the handler can append instead of
		// replace.
		if (page != 0) {
			extendedUrl = CommonHelpers.concatStringIntSuffix(extendedUrl, "limit=20&offset=", page);
			transactionType = 610;
		} else {
			extendedUrl = CommonHelpers.concatTwo(extendedUrl, "limit=20");
			transactionType = 609;
		}
		Transaction trans = new Transaction(1, "GET", extendedUrl, Utility.getCookie(), transactionType, params, Cache.responseHandler, ary, page, 1);
		TransactionQManager.getInstance().addRoRToQueue(trans);
	}

	public static void sendHashtagRequest(ICacheModifiedListener aryListener, boolean feedResponse, int type, String searchString){
		String url = CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL, "hash_tags.json?limit=100");
		// searchString must not be null, because isEmpty is called on it directly. An empty string
		// lists tags without a search filter.
		if(!searchString.isEmpty()){
			url = CommonHelpers.concatThree(url,"&search_by=", searchString);
		}
		String params[] = new String[]{searchString};
		Transaction tran = new Transaction(1,"GET", url, Utility.getCookie(), 85, params, Cache.responseHandler, aryListener, feedResponse, 1);
		TransactionQManager.getInstance().addRoRToQueue(tran);
	}

	public static void sendHideFeedReedRequest(Feed feedObj, ICacheModifiedListener ary){
		String currentURL = Constants.JSON_GET_URL + "feeds/hide_entity?entity=feed&entityVal=" + feedObj.feedId;
		Transaction trans = new Transaction(1, "POST", currentURL, Utility.getCookie(), 88, new String[0], Cache.responseHandler, ary, feedObj.feedId, 1);
		TransactionQManager.getInstance().addRoRToQueue(trans);
	}

	public static void sendIdeaCampaignRequest(String youOptions, String startDate, String expectResults, String thirdPartyKey, ICacheModifiedListener aryListener) {
		String[] params;
		// A missing third-party key is sent as an empty string, so the parameter array always
		// keeps four positions.
		if (null != thirdPartyKey && !thirdPartyKey.isEmpty())
			params = new String[]{startDate, expectResults, thirdPartyKey, youOptions};
		else
			params = new String[]{startDate, expectResults, "", youOptions};
		String url = CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL, "campaigns.json");
		Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 536, params, Cache.responseHandler, aryListener, params, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	// Both cached like lists are cleared fully before the voter list for this idea is fetched.
	public static void sendIdeaLikeMembersRequest(ICacheModifiedListener aryListener, String ideaID, int request_type, Object extraInfo){
		Cache.likeList.clear();
		Cache.allLikeList.clear();
		String url = CommonHelpers.appendThreeBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL,"ideas/get_idea_votes.json?id=",ideaID);
		String[] params = new String[]{};
		Transaction trans = new Transaction(1, "GET", url, Utility.getCookie(), request_type, params, Cache.responseHandler, aryListener, extraInfo);
		TransactionQManager.getInstance().addRoRToQueue(trans);
	}
	
	// Up- and down-votes go to different endpoints and request types (360 and 361). The idea ID is
	// set as extra info so the handler knows which idea to update.
	public static void sendIdeaLikeRequest(String ideaID, ICacheModifiedListener aryListener, boolean isUpVoted){
		String url = CommonHelpers.appendThreeBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "ideas/", ideaID);
		int req_type;
		if (isUpVoted) {
			url = CommonHelpers.concatTwo(url, "/upvote_idea.json");
			req_type = 360;
		} else {
			url = CommonHelpers.concatTwo(url, "/downvote_idea.json");
			req_type = 361;
		}
		Transaction trans = new Transaction(1, "PUT", url, Utility.getCookie(), req_type, new String[0], Cache.responseHandler, aryListener, null, 1);
		trans.extraInfo = (ideaID);
		TransactionQManager.getInstance().addRoRToQueue(trans);
	}

	// The transaction is created first so that its id can be sent as the first request parameter.
	// Missing campaign or project IDs go as empty strings, so the array always holds eight entries
	// in the same order.
	public static void sendIdeaRequest(String title, String type, String content, String thirdPartyKey, String tempFeedId, ICacheModifiedListener aryListener, String ideaCampaignID, String projectID){
		Transaction transaction = new Transaction(1, "POST", Constants.JSON_POST_IDEA_URL, Utility.getCookie(), 60, new String[1], Cache.responseHandler, aryListener, null, 1);
		if(null != ideaCampaignID && !ideaCampaignID.isEmpty()){
			if (null != projectID && !projectID.isEmpty())
				transaction.requestParam = new String[]{CommonHelpers.newBuilderFromString("").append(transaction.id).toString(), content, thirdPartyKey, "", type, title, ideaCampaignID, projectID};
			else
				transaction.requestParam = new String[]{CommonHelpers.newBuilderFromString("").append(transaction.id).toString(), content, thirdPartyKey, "", type, title, ideaCampaignID, ""};
		}else{
			if (null != projectID && !projectID.isEmpty())
				transaction.requestParam = new String[]{CommonHelpers.newBuilderFromString("").append(transaction.id).toString(), content, thirdPartyKey, "", type, title, "", projectID};
			else
				transaction.requestParam = new String[]{CommonHelpers.newBuilderFromString("").append(transaction.id).toString(), content, thirdPartyKey, "", type, title, "", ""};
		}
		
		// The posted content and the temporary feed ID go along with the request so the handler
		// can match the response to the placeholder post. The campaign and project values may be
		// null here.
		HashMap<String, String> extraInfo = new HashMap<>();
		extraInfo.put("myMsg", content);
		extraInfo.put("tempFeedId", tempFeedId);
		extraInfo.put("ideaCampId", ideaCampaignID);
		extraInfo.put("projectid", projectID);
		transaction.extraInfo = (extraInfo);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}
	
	public static void sendImportantChatsRequest(ICacheModifiedListener aryListener, String ConversationID, Context ctx, IHttpTransactionListener aryListener1){
		String url_frag1 = "conversations/";
		String url_frag2 = "/message/get_important_messages.json";
		String currentURL = CommonHelpers.appendFourBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, url_frag1, ConversationID, url_frag2);

		String params[] = new String[]{Engage.sessionId, ConversationID};
		// The server version check is kept with the conversation ID so the handler can parse the
		// response in the matching format.
		HashMap<String, Object> extraInfoImportantZone = CommonHelpers.newHashMapPair("convId", ConversationID);
		extraInfoImportantZone.put("serverVersion", Utility.isServerVersion15_5(ctx));

		Transaction tran = new Transaction(1, "GET", currentURL, Utility.getCookie(), 445, params, aryListener1, aryListener, extraInfoImportantZone, 1);
		TransactionQManager.getInstance().addRoRToQueue(tran);

	}

	public static void sendInviteColleagueRequest(ICacheModifiedListener aryListener, Context ctx, String email, String name, IHttpTransactionListener aryListener1){
		String url = CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL, "users.json");
		String[] params = new String[]{email, name};

		Transaction tran = new Transaction(1,"POST", url, Utility.getCookie(), 134, params, aryListener1, aryListener, null, 1);
		TransactionQManager.getInstance().addRoRToQueue(tran);
	}

	// Offset 0 is the first page of one year of greetings (type 502); any other offset is a
	// follow-up page (503). The 3- and 6-month variants below use the same pattern with their own
	// type pairs.
	public static void sendLast1yrGreetingRequest(ICacheModifiedListener ary, int offset) {
		String[] params = new String[] {Engage.sessionId};
		String host = CommonHelpers.newBuilderFromString(Constants.JSON_GET_URL).append("v2/greetings/get_greeting_feeds.json?time=").append(CommonHelpers.newBuilderFromString("1").append("year").toString()).toString();
		int transactionType;
		if (offset != 0) {
			host = CommonHelpers.concatStringIntSuffix(host, "&limit=20&offset=", offset);
			transactionType = 503;
		} else {
			host = CommonHelpers.concatTwo(host, "&limit=20");
			transactionType = 502;
		}
		Transaction tran = new Transaction(1, "GET", host, Utility.getCookie(), transactionType, params, Cache.responseHandler, ary, offset, 1);
		TransactionQManager.getInstance().addRoRToQueue(tran);
	}

	public static void sendLast3MonthsGreetingRequest(ICacheModifiedListener ary, int offset) {
		String[] params = new String[] {Engage.sessionId};
		String host = CommonHelpers.newBuilderFromString(Constants.JSON_GET_URL).append("v2/greetings/get_greeting_feeds.json?time=").append(CommonHelpers.newBuilderFromString("3").append("month").toString()).toString();
		int transactionType;
		if (offset != 0) {
			host = CommonHelpers.concatStringIntSuffix(host, "&limit=20&offset=", offset);
			transactionType = 507;
		} else {
			host = CommonHelpers.concatTwo(host, "&limit=20");
			transactionType = 506;
		}
		Transaction tran = new Transaction(1, "GET", host, Utility.getCookie(), transactionType, params, Cache.responseHandler, ary, offset, 1);
		TransactionQManager.getInstance().addRoRToQueue(tran);
	}

	public static void sendLast6MonthsGreetingRequest(ICacheModifiedListener ary, int offset) {
		String[] params = new String[] {Engage.sessionId};
		String host = CommonHelpers.newBuilderFromString(Constants.JSON_GET_URL).append("v2/greetings/get_greeting_feeds.json?time=").append(CommonHelpers.newBuilderFromString("6").append("month").toString()).toString();
		int transactionType;
		if (offset != 0) {
			host = CommonHelpers.concatStringIntSuffix(host, "&limit=20&offset=", offset);
			transactionType = 505;
		} else {
			host = CommonHelpers.concatTwo(host, "&limit=20");
			transactionType = 504;
		}
		Transaction tran = new Transaction(1, "GET", host, Utility.getCookie(), transactionType, params, Cache.responseHandler, ary, offset, 1);
		TransactionQManager.getInstance().addRoRToQueue(tran);
	}
	
	// The request is queued before the comment is marked as liked and before extraInfo is
	// attached. Anything that reads the transaction must not assume those values are already in
	// place when it is queued.
	public static void sendLikeCommentRequest(Comment commentObj, ICacheModifiedListener ary){
		String currentURL = Constants.JSON_GET_URL + Constants.JSON_COMMENT_URL + commentObj.id + Constants.JSON_LIKE_URL;
		Transaction trans = new Transaction(1, "POST", currentURL, Utility.getCookie(), 123, new String[0], Cache.responseHandler, ary, null, 1);
		TransactionQManager.getInstance().addRoRToQueue(trans);
		commentObj.iLiked = true;
		commentObj.likeCount++;
		HashMap<String, Object> extraInfo = new HashMap<>();
		extraInfo.put("comment", commentObj);
		extraInfo.put("type","Like");
		trans.extraInfo = (extraInfo);
	}
	
	// The counters on the Feed, and on the cached post for the same feedId if there is one, are
	// raised before the request is queued, so the UI shows the reaction at once. The Feed itself
	// travels in extraInfo so the response handler can reach it. A type that matches none of the
	// branches still sends the request but changes no counter.
	public static void sendLikeFeedRequest(Feed feedObj, ICacheModifiedListener ary, String type){
		String currentURL = Constants.JSON_GET_URL + Constants.JSON_FEEDS + feedObj.feedId + Constants.JSON_LIKE_URL;
		// "ALL" sends no type parameter, and the server gets a plain like; the "ALL" branch below
		// raises the like counters the same way "Like" does.
		if(!type.equals("ALL")){
			currentURL= CommonHelpers.concatThree(currentURL,"?type=",type);
		}
		Cache.getInstance();
		// The same item can be held both as a Feed and as a PostPageBaseModel, and both copies
		// have to be updated or they disagree on screen.
		PostPageBaseModel model = Cache.getPostFromFeedID(feedObj.feedId);
		Transaction trans = new Transaction(1, "POST", currentURL, Utility.getCookie(), 6, new String[0], Cache.responseHandler, ary, null, 1);
		if(type.equals("Like")){
			feedObj.isLiked = true;
			feedObj.likeCount++;
			if(model != null){
				model.isLiked = true;
				model.likeCount++;
			}
		}else if(type.equals("SuperLike")){
			feedObj.isSuperliked = true;
			feedObj.superlikeCount++;
			if(model != null){
				model.isSuperliked = true;
				model.superlikeCount++;
			}
		}else if(type.equals("Haha")){
			feedObj.isHaha = true;
			feedObj.hahaCount++;
			if(model != null){
				model.isHaha = true;
				model.hahaCount++;
			}
		}else if(type.equals("Yay")){
			feedObj.isYay = true;
			feedObj.yayCount++;
			if(model != null){
				model.isYay = true;
				model.yayCount++;
			}
		}else if(type.equals("Wow")){
			feedObj.isWow = true;
			feedObj.wowCount++;
			if(model != null){
				model.isWow = true;
				model.wowCount++;
			}
		}else if(type.equals("Sad")){
			feedObj.isSad = true;
			feedObj.sadCount++;
			if(model != null){
				model.isSad = true;
				model.sadCount++;
			}
		}else if(type.equals("ALL")){
			feedObj.isLiked = true;
			feedObj.likeCount++;
			if(model != null){
				model.isLiked = true;
				model.likeCount++;
			}
		}
		
		HashMap<String, Object> extraInfo = new HashMap<>();
		extraInfo.put("feed", feedObj);
		extraInfo.put("type", type);
		trans.extraInfo = (extraInfo);

		TransactionQManager.getInstance().addRoRToQueue(trans);
	}
	
	//this method is used send request for like
	public static void sendLikeFileRequest(MFile mFileObj, ICacheModifiedListener ary){
		String tempURL = Constants.JSON_GET_URL+"likes.json";
		String [] reqParams = new String[]{mFileObj.id, "Attachment"};
		Transaction trans = new Transaction(1, "POST", tempURL, Utility.getCookie(), 347, reqParams, Cache.responseHandler, ary, mFileObj, 1);
		mFileObj.isLiked = true;
		mFileObj.likeCount ++ ;
		TransactionQManager.getInstance().addRoRToQueue(trans);
	}
	
	// Clears the cached like lists before queuing, so the screen starts empty instead of mixing in
	// the previous item's members. When commentID is set it takes priority over feedID; with both
	// null the builder stays empty and nothing is queued.
	public static void sendLikeMembersRequest(ICacheModifiedListener aryListener, String feedID, String commentID, int request_type, Object extraInfo, String type){
		Cache.likeList.clear();
	    // Only the list for this reaction type is cleared, and only if it exists; lists for the
	    // other reaction types stay as they were.
	    if(Cache.allLikeList.get(ListMemberReactionFragmentNew.getReactionTypeRequest(type))!=null)
	        Cache.allLikeList.get(ListMemberReactionFragmentNew.getReactionTypeRequest(type)).clear();
    	StringBuilder builder = new StringBuilder();
    	if(null != commentID){
			if(type.isEmpty()){
				CommonHelpers.appendFourToBuilder(builder, Constants.JSON_GET_URL, "comments/", commentID, "/likes.json");
			}
			else{
				CommonHelpers.appendFourToBuilder(builder, Constants.JSON_GET_URL, "comments/", commentID, "/likes.json?type=");
				builder.append(type);
			}
		}else if(null != feedID){
			if(type.isEmpty()){
				CommonHelpers.appendFourToBuilder(builder, Constants.JSON_GET_URL, "feeds/", feedID, "/likes.json");
			}
			else{
				CommonHelpers.appendFourToBuilder(builder, Constants.JSON_GET_URL, "feeds/", feedID, "/likes.json?type=");
				builder.append(type);
			}
		}
    	String url = builder.toString();
    	// An empty URL here means neither a comment nor a feed ID was given, so the method returns
    	// without sending anything.
    	if(url.trim().length() == 0){
    		return;
    	}
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), request_type, new String[0], Cache.responseHandler, aryListener, extraInfo);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
	}


}
