package com.ms.engage.utils;

import android.content.Context;
import android.text.TextUtils;
import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.EngageNotification;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.communication.RequestEncoder;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.model.Transaction;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;

public class RequestUtility {

	public static void sendColleaguesPresenceRequest(ICacheModifiedListener iCacheModifiedListenerObj, IHttpTransactionListener iHttpTransactionListener) {
		
		String url = Constants.JSON_GET_URL;
		// App type 6 uses the dedicated online-colleagues endpoint. All other types filter the
		// following list to online users.
		if(EngageApp.getAppType() == 6)
			url += "users/colleagues/online_colleagues.json";
		else
			url += "users/following.json?filter=online";
		
		Transaction tObj = new Transaction(1, "GET", url, Utility.getCookie(), 51, new String[0], iHttpTransactionListener, iCacheModifiedListenerObj, null, 1);
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}

	public static void sendColleaguesRequest(ICacheModifiedListener iCacheModifiedListenerObj, Context context) {
		String[] requestParam = { Engage.sessionId };

		String url = Constants.JSON_GET_URL + "users/following.json";
		Transaction tObj = new Transaction(1, "GET", url, Utility.getCookie(), 14, requestParam, Cache.responseHandler, iCacheModifiedListenerObj, null, 1);
		TransactionQManager.getInstance().addRoRToQueue(tObj);
		// Marks the colleagues request as in flight; this flag is set right after queuing.
		Cache.colleaguesRequestResponse = 1;

	}

	public static void sendCompanyInfoRequest(String param, String convId, ICacheModifiedListener iCacheModifiedListenerObj, CompanyInfoModel parent, boolean isInternetAvailable, boolean isSubPageRequest) {
		String url = null;
		int requestId = -1;
		if (convId == null) {

			// "-1" and "-2" both request the intranet root instead of a site page.
			if (!param.trim().equals("-1") && !param.trim().equals("-2")) {
				url = Constants.JSON_GET_URL + "site_pages/";
				StringBuilder sb;
				// A param such as "abc?x=1" becomes "site_pages/abc.json?x=1". If split gives
				// anything other than two parts, the part after the first '?' is dropped.
				if(param.contains("?")) {
					String[] parts = param.split("\\?");
					if(parts.length == 2) {
						url = url + parts[0] + ".json";
						sb = new StringBuilder(url);
						sb.append("?");
						sb.append(parts[1]);
						url = sb.toString();
					}else {
						url = url + parts[0] + ".json";
					}
				}else {
					url = url + param +".json";
				}
				requestId = 327;
				if(parent != null) {
					String lang = parent.lang;
					// The language is joined with '?' even when the param already carried a query,
					// so "abc?x=1" ends up as "...abc.json?x=1?lang=en".
					if(lang != null && !lang.isEmpty()) {
						url = url + "?lang="+parent.lang;
					}
				}
			} else {
				url = Constants.JSON_GET_URL + "intranet.json";
				requestId = 330;
			}
		} else {
			url = Constants.JSON_GET_URL + "site_pages.json?conversation_id=" + convId;
			if(parent != null) {
				String lang = parent.lang;
				if(lang != null && !lang.isEmpty()) {
					url = url + "&lang="+parent.lang;
				}
			}
			requestId = 328;
		}
		Transaction tObj = new Transaction(1, "GET", url, Utility.getCookie(), requestId, new String[0], Cache.responseHandler, iCacheModifiedListenerObj, parent, 1);
		// The handler reads the parent, the temp flag and the sub-page flag from this map, so
		// these keys must stay as they are.
		HashMap<String, Object> extraInfo = new HashMap<>();
		extraInfo.put("parent" , parent);
		extraInfo.put("isTemp" , isInternetAvailable);
		extraInfo.put("isSubPageRequest" , isSubPageRequest);
		tObj.extraInfo = extraInfo;
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}

	public static void sendCompanyNewsServerRequest(ICacheModifiedListener iCacheModifiedListenerObj, Context context, int index, boolean hasMore, int from, String error) {

		String[] requestParam;
		String url;
		if (from == 2) {
			requestParam = new String[]{Engage.sessionId};
			// from == 2 fetches intranet posts. Any other value treats the error argument as a
			// conversation id, despite its name.
			url = Constants.JSON_GET_URL + "posts/get_post_feeds.json?" + "intranet=true&all_comments=N&offset=";
		} else {
			requestParam = new String[]{Engage.sessionId};
			url = Constants.JSON_GET_URL + "posts/get_post_feeds.json?" + "&conversation_id=" + error + "&all_comments=N&offset=";
		}

		url = url + index;

		// The page index is passed as the transaction payload so the response can be matched to
		// the page it answers.
		Transaction tObj = new Transaction(1, "GET", url, Utility.getCookie(), 324, requestParam, Cache.responseHandler, iCacheModifiedListenerObj, Integer.valueOf(index), 1);
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}

	public static void sendConfigurationRequest(ICacheModifiedListener iCacheModifiedListenerObj, Context context, boolean lastCached) {
		String url;
		url = Constants.JSON_GET_URL + "configuration.json";
		Transaction tObj = new Transaction(1, "GET", url,
				Utility.getCookie(), 135, new String[0],
				Cache.responseHandler, iCacheModifiedListenerObj, lastCached, 1);
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}

	public static void sendCoreValuesRequest(ICacheModifiedListener iCacheModifiedListenerObj) {
		String url;
		url = Constants.JSON_GET_URL + "/v2/recognitions/get_core_value_tags.json";
		Transaction tObj = new Transaction(1, "GET", url,
				Utility.getCookie(), 100, null,
				Cache.responseHandler, iCacheModifiedListenerObj, null, 1);
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}

	public static void sendCreateFolderRequest(ICacheModifiedListener iCacheModifiedListenerObj, String folderName, String parentFolderId) {
		String url = Constants.JSON_GET_URL;

		url = url + "folders.json";
		String[] requestParam = { folderName, parentFolderId };
		Transaction tObj = new Transaction(1, "POST", url,
				Utility.getCookie(), 372, requestParam, Cache.responseHandler, iCacheModifiedListenerObj, null, 1);
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}

	public static void sendCreatePollFeedRequest(String myMsg, ArrayList<String> teamId, String checkedProjType, String option1, String option2, String option3, String option4, String option5, String option6, int extraTagValue, String extraFilterId, ICacheModifiedListener iCacheModifiedListenerObj, String endDate, String isNotify, String graphType) {
		String msg = myMsg;
		String[] requestParamJson;

		// Servers that pass the 15_2 version check take a thirteenth parameter for the chart type,
		// "pie" or "bar". Older servers get twelve parameters.
		if (Utility.isServerVersion15_2(EngageApp.baseAppIntsance.get().getApplicationContext()))
			requestParamJson = new String[]{msg, "", "", checkedProjType, option1, option2, option3, option4, option5, option6, endDate, isNotify, graphType.equalsIgnoreCase(EngageApp.baseAppIntsance.get().getApplicationContext().getString(R.string.str_pie_chart)) ? "pie" : "bar"};
		else
			requestParamJson = new String[]{msg, "", "", checkedProjType, option1, option2, option3, option4, option5, option6, endDate, isNotify};

		String visibility = "";
		if (checkedProjType != null && !checkedProjType.equals("null")) {
			visibility = checkedProjType;
		} else {
			visibility = "DEFAULT";
		}

		HashMap hashMap = new HashMap();

		// Only these two audience choices send a poll; any other tag value returns without queuing
		// anything.
		if (extraTagValue == R.string.to_all_my_followers || extraTagValue == R.string.share_with_team) {
			// With teams chosen, slots 1 and 2 carry the comma-joined team ids and "project".
			// Without teams the poll is sent as a plain "status" post.
			if (teamId != null && !teamId.isEmpty()) {
				String arrayValues = TextUtils.join(",", teamId);
				requestParamJson[1] = arrayValues;
				requestParamJson[2] = "project";

				hashMap.put("visibility", visibility);
				hashMap.put("ProjectID", arrayValues);
			} else {
				requestParamJson[2] = "status";
			}
		} else {
			return;
		}

		String url = Constants.JSON_GET_URL + Constants.JSON_FEEDS_CREATE_POLL_URL;
		Transaction tObj = new Transaction(1, "POST", url, Utility.getCookie(),
				331, requestParamJson,
				Cache.responseHandler, iCacheModifiedListenerObj, null,
				1);

		hashMap.put("tagValue", extraTagValue);
		hashMap.put("myMsg", msg);
		hashMap.put("tempFeedId", extraFilterId);

		tObj.extraInfo = hashMap;
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}

	public static void sendCreateTaskRequest(final AdvancedTask mTask, final ICacheModifiedListener iCacheModifiedListenerObj, String prId, String msId) {

		String url = Constants.JSON_ADD_TASK_URL;

		// The placeholder one-slot array is replaced below once the transaction id can be read.
		Transaction tObj = new Transaction(1, "POST", url, Utility.getCookie(),
				103, new String[1], Cache.responseHandler,
				iCacheModifiedListenerObj, mTask);

		ArrayList<String> inviteeUserIds = new ArrayList<>();
		if(mTask.reviewerList != null && mTask.reviewerList.size() > 0){
			// Reviewer ids are gathered only when the colleagues cache list is non-null. Otherwise
			// the invitee list is encoded empty even if reviewers were chosen.
			if (MAColleaguesCache.getInstance().colleaguesList != null) {
				Enumeration e = mTask.reviewerList.elements();
				while (e.hasMoreElements()) {
					EngageUser user = (EngageUser) e.nextElement();
					if (user != null && user.id != null && !user.id.isEmpty()) {
						inviteeUserIds.add(user.id);
					}
				}
			}
		}
		String inviteeUserId = UiUtility.encodeData(inviteeUserIds);
		// The request parameters are built after the Transaction exists because the first entry is
		// the transaction's own id. A best or worst case of -1 is sent as an empty string.
		tObj.requestParam = new String[]{tObj.id + "", mTask.title, mTask.notes,
				(mTask.bestCase == -1 ? "" : mTask.bestCase + ""), mTask.bestCaseUnit, (mTask.worstCase == -1 ? "" : mTask.worstCase + ""),
				mTask.worstCaseUnit, mTask.assigneeId, mTask.taskDue, mTask.date, mTask.type, mTask.taskVisibility,inviteeUserId,mTask.projectId,mTask.feedId,mTask.priorityID,mTask.mileStoneID,prId,msId};
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}

	public static void sendCreateTeam(String filterId, ArrayList<String> teamAdd, ICacheModifiedListener iCacheModifiedListenerObj) {
		String url = Constants.JSON_GET_URL;

		if (filterId != null && filterId.equalsIgnoreCase("GRP")) {
			url = url + "groups" + ".json";
			// The team type word is put at index 0 of the caller's own list, so the caller sees
			// the list grow by one. An unknown or null filterId leaves the URL at the bare base
			// and adds no type word.
			teamAdd.add(0, "group");
		} else if (filterId != null && filterId.equalsIgnoreCase("PRJ")) {
			url = url + "projects" + ".json";
			teamAdd.add(0, "project");
		} else if (filterId != null && filterId.equalsIgnoreCase("DEP")) {
			url = url + "departments.json";
			teamAdd.add(0, "department");
		}

		String[] strArray = teamAdd.toArray(new String[teamAdd.size()]);

		Transaction tObj = new Transaction(1, "POST", url, Utility.getCookie(),
				433, strArray, Cache.responseHandler, iCacheModifiedListenerObj, filterId, 1);
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}

	public static void sendCreateWikiRequest(String teamId, String title, String summary, String filterProjectId, ICacheModifiedListener iCacheModifiedListenerObj, boolean isPublished, String draftWikiId, boolean isDraftWiki, String extraTagValue, String visibility) {
		String status = "P";

		// A published non-draft wiki gets status "D"; every other combination gets "P". The
		// "isDraft" extra entry below holds isPublished, not isDraftWiki.
		if (isPublished && !isDraftWiki) {
			status = "D";
		}

		String[] requestParam = new String[]{title, summary, filterProjectId != null && !filterProjectId.isEmpty() ? filterProjectId : "", teamId, status,extraTagValue,visibility};
		String requestType = "POST";
		String url = Constants.JSON_GET_URL;
		url = url + "wikis.json";
		// draftWikiId must be non-null. An empty id creates a new wiki by POST to wikis.json. A
		// non-empty id either publishes the draft (POST .../publish.json) or updates the wiki in
		// place (PUT .../<id>.json).
		if (!draftWikiId.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			sb.append(Constants.JSON_GET_URL);
			sb.append("wikis/");
			sb.append(draftWikiId);
			if (isDraftWiki) {
				sb.append("/publish.json");
			} else {
				sb.append(".json");
			}
			url = sb.toString();
			if (!isDraftWiki) {
				requestType = "PUT";
			} else {
				requestType = "POST";
			}
		}

		HashMap hashMap = new HashMap();
		hashMap.put("projectID", filterProjectId);
		hashMap.put("isDraft", isPublished);
		hashMap.put("wikiDraftId", draftWikiId);
		hashMap.put("name", title);
		hashMap.put("status", status);
		Transaction tObj = new Transaction(1, requestType, url,
				Utility.getCookie(), 537, requestParam,
				Cache.responseHandler, iCacheModifiedListenerObj, hashMap,
				1);
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}

	public static void sendCustomEventSettingsRequest(ICacheModifiedListener iCacheModifiedListenerObj, boolean createDetaultCal) {
		String url = Constants.JSON_GET_URL + "events/get_event_setting_details.json";
		Transaction tObj = new Transaction(1, "GET", url,
				Utility.getCookie(), 497, new String[0],
				Cache.responseHandler, iCacheModifiedListenerObj, createDetaultCal,
				1);
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}

	public static void sendCustomStatusOverHttp(String[] param, ICacheModifiedListener iCacheModifiedListenerObj, IHttpTransactionListener iHttpTransactionListener) {
		String url = Constants.JSON_GET_URL;
		url = url + "httpsMessaging";
		// The message is encoded as XML under request id 214 and sent through the HTTP message
		// queue, not the REST queue. param needs at least eight entries, since index 7 is read.
		String xml = RequestEncoder.getInstance().encode(214, param);
		String[] requestParam = new String[] { Engage.felixId, Engage.sessionId, xml, param[7] };
		Transaction tObj = new Transaction(1, "POST", url,
				Utility.getCookie(), 214, requestParam,
				iHttpTransactionListener, iCacheModifiedListenerObj, null, 1);
		TransactionQManager.getInstance().addHttpMsgToQueue(tObj);
	}

	public static void sendDMWatchedFeedRequest(ICacheModifiedListener iCacheModifiedListenerObj, Context context, int type) {
		String url;
		int offset = 0;
		int dmOffsetRequest = 20;
		String updatedFrom = "";
		// Returns without queuing anything until a complete URL is known, so callers get no
		// response for this call.
		if (Engage.completeUrl == null)
			return;
		url = Constants.JSON_GET_URL;
		if (type == 337
				|| type == 338) {
			url = url + "feeds/direct_messages.json?all_comments=N&filter=P";
			offset = FeedsCache.pinnedDirectMessagesList.size();
			// The 338 type reloads from the start: it skips paging even when the pinned list
			// already holds items, so the server returns the first page.
			if (offset != 0 && type != 338) {
				// Paging only starts once the list holds at least two items; with exactly one
				// cached item the request goes out without updated_from or offset, asking again
				// from the top. With 5 items the cursor is item 4's updatedAt and offset=5.
				if (offset > 1) {
					updatedFrom = FeedsCache.pinnedDirectMessagesList.get(offset - 1).updatedAt;
					url = url + "&updated_from=" + updatedFrom;
					url = url + "&offset=" + offset;
				}
			}
		} else if (type == 462
				|| type == 464) {
			url = url + "feeds/direct_messages.json?all_comments=N&filter=D";
			offset = FeedsCache.draftDirectMessagesList.size();
			// Same rule for drafts: 464 always reloads from the start; 462 pages only when two or
			// more drafts are cached.
			if (offset != 0 && type != 464) {
				if (offset > 1) {
					updatedFrom = FeedsCache.draftDirectMessagesList.get(offset - 1).updatedAt;
					url = url + "&updated_from=" + updatedFrom;
					url = url + "&offset=" + offset;
				}
			}
		} else if (type == 463
				|| type == 465) {
			url = url + "feeds/direct_messages.json?all_comments=N&filter=R";
			offset = FeedsCache.archivedDirectMessagesList.size();
			// Same rule for archived messages: 465 reloads from the start; 463 pages from the last
			// cached item.
			if (offset != 0 && type != 465) {
				if (offset > 1) {
					updatedFrom = FeedsCache.archivedDirectMessagesList.get(offset - 1).updatedAt;
					url = url + "&updated_from=" + updatedFrom;
					url = url + "&offset=" + offset;
				}
			}
		} else if (type == 521
				|| type == 522) {
			url = url + "feeds/direct_messages.json?all_comments=N&filter=AR";
			offset = FeedsCache.approvalsDirectMessagesList.size();
			// Same rule for approvals: 522 reloads from the start; 521 pages from the last cached
			// item.
			if (offset != 0 && type != 522) {
				if (offset > 1) {
					updatedFrom = FeedsCache.approvalsDirectMessagesList.get(offset - 1).updatedAt;
					url = url + "&updated_from=" + updatedFrom;
					url = url + "&offset=" + offset;
				}
			}
		} else {
			// any other type falls back to the pinned list without paging
			url = url + "feeds/direct_messages.json?all_comments=N&filter=P";
			offset = FeedsCache.pinnedDirectMessagesList.size();
		}

		// The offset sent here is the list size even when the URL carried no offset, so a
		// first-page reload still reports how many items are cached. The page size is fixed at 20.
		String[] requestParam = { Engage.sessionId, String.valueOf(offset) + "", String.valueOf(dmOffsetRequest), "2",
				"", "Y" };
		Transaction tObj = new Transaction(1, "GET", url,
				Utility.getCookie(), type, requestParam, Cache.responseHandler, iCacheModifiedListenerObj, null,
				1);
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}

	public static void sendDeactivateUserRequest(String userId, ICacheModifiedListener iCacheModifiedListenerObj) {
		String url = Constants.JSON_GET_URL + "users/change_user_state.json?user_ids="
				+ userId + "&new_state=S";
		Transaction tObj = new Transaction(1, "PUT", url,
				Utility.getCookie(), 282, new String[0],
				Cache.responseHandler, iCacheModifiedListenerObj, userId, 1);
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}

	public static void sendDeclineStoryRequest(ICacheModifiedListener iCacheModifiedListenerObj, String data) {
		String[] requestParam = { data };
		String url = Constants.JSON_GET_URL + "v2/story_collection_requests/decline_story_request.json";
		Transaction tObj = new Transaction(1, "POST", url,
				Utility.getCookie(), 573, requestParam, Cache.responseHandler,
				iCacheModifiedListenerObj, data, 1);
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}

	public static void sendDeleteAllNotifications(ICacheModifiedListener iCacheModifiedListenerObj) {
		String url = Constants.JSON_GET_URL + "users/notifications/delete_all.json";
		Transaction tObj = new Transaction(1, "DELETE", url,
				Utility.getCookie(), 592, null,
				Cache.responseHandler, iCacheModifiedListenerObj, null, 1);
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}

	public static void sendDeleteCommentRequest(final Comment com,
			ICacheModifiedListener iCacheModifiedListenerObj, String feedId) {

		String url = Constants.JSON_GET_URL + Constants.JSON_COMMENT_URL + com.id + ".json";

		String[] requestParam = { com.optionID, feedId, com.parentID };
		Transaction tObj = new Transaction(1, "DELETE", url,
				Utility.getCookie(), 9, requestParam,
				Cache.responseHandler, iCacheModifiedListenerObj, com.id, 1);
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}

	public static void sendDeleteConversationMessageRequest(String convId, String msgId,
			ICacheModifiedListener iCacheModifiedListenerObj) {

		// Nothing is queued while the base JSON URL is unset. The parameter array is also passed
		// as payload so the response handler can find the message and conversation.
		if (Constants.JSON_GET_URL != null) {

			String url = Constants.JSON_GET_URL + "conversations/" + convId + "/delete_conv_msg.json";
			String[] requestParam = { msgId, convId };
			Transaction tObj = new Transaction(1, "POST", url,
					Utility.getCookie(), 285, requestParam,
					Utility.getresponseHandler(), iCacheModifiedListenerObj, requestParam,
					1);
			TransactionQManager.getInstance().addRoRToQueue(tObj);
		}
	}

	public static void sendDeleteConversationMultipleMessageRequest(String convId, String msgIds,boolean allMessage,
			ICacheModifiedListener iCacheModifiedListenerObj) {

		// Nothing is queued while the base JSON URL is unset. allMessage is sent as the string
		// "true" or "false".
		if (Constants.JSON_GET_URL != null) {

			String url = Constants.JSON_GET_URL + "conversations/" + convId + "/delete_conv_msgs.json";
			String[] requestParam = { msgIds, convId,allMessage+""};
			Transaction tObj = new Transaction(1, "POST", url,
					Utility.getCookie(), 353, requestParam,
					Utility.getresponseHandler(), iCacheModifiedListenerObj, requestParam,
					1);
			TransactionQManager.getInstance().addRoRToQueue(tObj);
		}
	}

	public static void sendDeleteConversationRequest(String conId,
			ICacheModifiedListener iCacheModifiedListenerObj,
			IHttpTransactionListener iHttpTransactionListener) {

		String url = Constants.JSON_GET_URL + "teams/" + conId + ".json";
		Transaction tObj = new Transaction(1, "DELETE", url,
				Utility.getCookie(), 283, new String[0],
				iHttpTransactionListener, iCacheModifiedListenerObj, conId,
				1);
		TransactionQManager.getInstance().addRoRToQueue(tObj);

	}

	public static void sendDeleteFeedRequest(Feed feed, String feedId,
			ICacheModifiedListener iCacheModifiedListenerObj) {

		// The URL uses feed.feedId, while the separate feedId argument goes only into the request
		// parameters.
		String url = Constants.JSON_GET_URL + Constants.JSON_FEEDS + feed.feedId + ".json";
		String[] requestParam = { feedId };

		Transaction tObj = new Transaction(1, "DELETE", url,
				Utility.getCookie(), 7, requestParam,
				Cache.responseHandler, iCacheModifiedListenerObj, feed.feedId,
				1);
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}
	
	public static void sendDeleteFeedRequest(Feed feed,
			ICacheModifiedListener iCacheModifiedListenerObj) {

		String url = Constants.JSON_GET_URL + Constants.JSON_FEEDS + feed.feedId + ".json";
		String[] requestParam = new String[]{};
		Transaction tObj = new Transaction(1, "DELETE", url,
				Utility.getCookie(), 7, requestParam,
				Cache.responseHandler, iCacheModifiedListenerObj, feed.feedId,
				1);
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}

	public static void sendDeleteFolderFileRequest(ICacheModifiedListener iCacheModifiedListenerObj, String folderOrFileId, boolean isFolder) {
		String url = Constants.JSON_GET_URL;

		if (isFolder)
			url = url + "folders/" + folderOrFileId + ".json";
		else
			url = url + "files/" + folderOrFileId + ".json";

		String[] requestParam = { folderOrFileId };

		Transaction tObj = new Transaction(1, "DELETE", url,
				Utility.getCookie(), 368, requestParam,
				Cache.responseHandler, iCacheModifiedListenerObj, null,
				1);
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}

	public static void sendDeleteNotification(ICacheModifiedListener iCacheModifiedListenerObj, EngageNotification notificationBean, int position) {
		String url = Constants.JSON_GET_URL + "users/notifications/";

		url = url + notificationBean.id + ".json";
		Transaction tObj = new Transaction(1, "DELETE", url,
				Utility.getCookie(), 413, null,
				Cache.responseHandler, iCacheModifiedListenerObj, null,
				1);
		// Position is kept with the notification so the handler can remove the right row after the
		// delete.
		HashMap<String, Object> extraInfo = new HashMap<>();
		extraInfo.put("notification", notificationBean);
		extraInfo.put("position", position);
		tObj.extraInfo = extraInfo;
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}

	public static void sendDeletePost(ICacheModifiedListener iCacheModifiedListenerObj, String postId, Context context, boolean isPostOrWikiFeed, String inResponseOfFeedId,String inResponseOfProjectId) {
		// Nothing is queued when the network is down, and no error is reported back to the caller.
		// isPostOrWikiFeed chooses between the v2 wikis endpoint and the posts endpoint.
		if (Utility.isNetworkAvailable(context)) {
			String postUrl = Constants.JSON_GET_URL + "v2/wikis/" + postId + ".json";
			if (!isPostOrWikiFeed) {
				postUrl = Constants.JSON_GET_URL + "posts/" + postId + ".json";
			}

			Transaction tObj = new Transaction(1, "DELETE", postUrl,
					Utility.getCookie(), 387, null, Cache.responseHandler,
					iCacheModifiedListenerObj, postId, 1);
			HashMap<String, Object> extraInfo = new HashMap<>();
			extraInfo.put("postID" , postId);
			extraInfo.put("feedID" , inResponseOfFeedId);
			extraInfo.put("projectID" , inResponseOfProjectId);
			tObj.extraInfo = extraInfo;
			TransactionQManager.getInstance().addRoRToQueue(tObj);
		}
	}

	public static void sendDeviceWipedOut(ICacheModifiedListener iCacheModifiedListenerObj, Context context, String isWipedByUser, String baseDomain) {
		String requestParam[] = new String[] { Utility.getDeviceId(context), isWipedByUser, baseDomain };

		// This URL is built from the domain and url fields rather than JSON_GET_URL, so it does
		// not depend on that base being set.
		String url = "https://" + Engage.domain + "." + Engage.url +"/api/access.json";
		Transaction tObj = new Transaction(1, "PUT", url,
				Utility.getCookie(), 57, requestParam,
				Utility.getresponseHandler(), iCacheModifiedListenerObj, null,
				1);
		TransactionQManager.getInstance().addRoRToQueue(tObj);
	}


}
