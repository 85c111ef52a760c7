package com.ms.engage.utils;

import app.text.CommonHelpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.communication.PushService;
import com.ms.engage.communication.RequestEncoder;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.ui.BaseActivity;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;

/**
 * Builds and enqueues team-related HTTP requests; every method ends by handing a Transaction to
 * TransactionQManager instead of sending it directly, so the calls do not block on the network.
 */
public class RequestUtility {

	public static void sendTeamAwardListRequest(ICacheModifiedListener listener, MConversation conversation,
			Context context, int page) {
		String url = Constants.JSON_GET_URL + "v2/recognitions/get_team_awards.json?project_id=" + conversation.id
				+ "&page=" + page;
		String domain = Engage.domain;
		String serverUrl;
		if (domain == null || domain.trim().length() == 0 || (serverUrl = Engage.url) == null
				|| serverUrl.trim().length() == 0) {
			// Domain or server got lost, restore them from the stored preferences
			SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(context);
			Engage.domain = preferences.getString("domain", "");
			Engage.url = preferences.getString("server_url", "");
			Constants.JSON_GET_URL = CommonHelpers.appendTwo(
					CommonHelpers.newBuilder("https://").append(Engage.domain).append("."), Engage.url, "/api/");
			// The URL has to be rebuilt here because the first one was made from the stale base
			// before the restore.
			url = Constants.JSON_GET_URL + "v2/recognitions/get_team_awards.json?project_id=" + conversation.id
					+ "&page=" + page;
		}
		// Selected core values narrow the award list; with an empty selection no tag_ids parameter
		// is added at all rather than an empty one.
		String requestUrl = !Cache.selectedCoreValues.isEmpty()
				? CommonHelpers.builderOf(url, "&tag_ids=").append(TextUtils.join(",", Cache.selectedCoreValues))
						.toString()
				: url;
		Transaction transaction = new Transaction(1, "GET", requestUrl, Utility.getCookie(), 484, new String[0],
				Utility.getresponseHandler(), listener, conversation, 1);
		HashMap<String, Object> map = new HashMap<>();
		map.put("conv", conversation);
		map.put("pageNo", page);
		transaction.extraInfo = map;
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendTeamDetailsRequest(ICacheModifiedListener listener, MConversation conversation,
			Context context, boolean isFromLink) {
		String url = CommonHelpers.appendTwo(new StringBuilder().append(Constants.JSON_GET_URL).append("teams/"),
				conversation.id, ".json");
		String apiUrl = CommonHelpers.newBuilder("https://").append(Utility.getDomainUrl(context)).append("/api/")
				.toString();
		// If the stored domain is missing, the string concatenation puts the text "null" into
		// apiUrl. In that case the current base URL is kept and the shared constant is not
		// overwritten.
		if (!apiUrl.contains("null")) {
			Constants.JSON_GET_URL = apiUrl;
			url = CommonHelpers.appendTwo(new StringBuilder().append(Constants.JSON_GET_URL).append("teams/"),
					conversation.id, ".json");
		}
		String detailsUrl = CommonHelpers.concat(url, "?skip_member_check=true&send_details=true");
		// Newer servers also return every module in the team details. Older servers get the plain
		// details URL.
		String requestUrl = Utility.isServerVersion13_1(context)
				? CommonHelpers.concat(detailsUrl, "&include_all_modules=true")
				: detailsUrl;
		Transaction transaction = new Transaction(1, "GET", requestUrl, Utility.getCookie(), 121, new String[0],
				Utility.getresponseHandler(), listener, conversation, 1);
		HashMap<String, Object> map = new HashMap<>();
		map.put("conv", conversation);
		// Records whether the details request came from a link, so the response side can act on
		// it.
		map.put("isFromLink", isFromLink);
		transaction.extraInfo = map;
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	/**
	 * The path depends on the team type: 1 uses projects/, 3 uses departments/, and any other
	 * value keeps the default groups/ URL.
	 */
	public static void sendTeamJoinRequest(ICacheModifiedListener listener, Project project, int requestType) {
		String url = CommonHelpers.appendTwo(new StringBuilder().append(Constants.JSON_GET_URL).append("groups/"),
				project.id, "/members.json");
		int teamType = project.teamType;
		StringBuilder builder;
		String path;
		if (teamType == 1) {
			builder = new StringBuilder();
			builder.append(Constants.JSON_GET_URL);
			path = "projects/";
			url = CommonHelpers.appendTwo(builder.append(path), project.id, "/members.json");
		} else if (teamType == 3) {
			builder = new StringBuilder();
			builder.append(Constants.JSON_GET_URL);
			path = "departments/";
			url = CommonHelpers.appendTwo(builder.append(path), project.id, "/members.json");
		}
		// Sends the session id and team id as POST parameters. The caller picks the request type,
		// so the same builder serves different join actions.
		String[] params = {Engage.sessionId, project.id};
		Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), requestType, params,
				Cache.responseHandler, listener, project, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	/**
	 * Type 4 reuses the groups/ path, the same as the default. A null limit and a null offset
	 * together mean the request carries no paging parameters.
	 */
	public static void sendTeamMembersRequest(ICacheModifiedListener listener, String limit, String offset,
			Project project, int requestType, Object original) {
		StringBuilder builder = new StringBuilder().append(Constants.JSON_GET_URL);
		String path = "groups/";
		String url = CommonHelpers.appendTwo(builder.append("groups/"), project.id, "/members.json");
		int teamType = project.teamType;
		StringBuilder teamBuilder;
		if (teamType == 1) {
			teamBuilder = new StringBuilder();
			teamBuilder.append(Constants.JSON_GET_URL);
			path = "projects/";
			url = CommonHelpers.appendTwo(teamBuilder.append(path), project.id, "/members.json");
		} else if (teamType == 3) {
			teamBuilder = new StringBuilder();
			teamBuilder.append(Constants.JSON_GET_URL);
			path = "departments/";
			url = CommonHelpers.appendTwo(teamBuilder.append(path), project.id, "/members.json");
		} else if (teamType == 4) {
			teamBuilder = new StringBuilder();
			teamBuilder.append(Constants.JSON_GET_URL);
			url = CommonHelpers.appendTwo(teamBuilder.append(path), project.id, "/members.json");
		}
		Transaction transaction;
		if (limit == null && offset == null) {
			transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestType, new String[0],
					Cache.responseHandler, listener, original);
		} else {
			// When only one of limit and offset is given, the other is passed on as null inside
			// the params array.
			transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestType,
					new String[]{limit, offset}, Cache.responseHandler, listener, original);
		}
		HashMap<String, Object> map = new HashMap<>();
		map.put("ProjectId", project.id);
		map.put("original", original);
		// Only a non-zero offset is flagged, so the handler can treat that response as a further
		// page rather than the first one.
		if (offset != null && !offset.equalsIgnoreCase("0")) {
			map.put("offset", true);
		}
		transaction.extraInfo = map;
		// prepareTransaction runs before queueing, so any changes it makes are in place when the
		// transaction is sent.
		prepareTransaction(transaction);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendTeamMembersSearchRequest(ICacheModifiedListener listener, Project project,
			String searchString) {
		StringBuilder builder = new StringBuilder().append(Constants.JSON_GET_URL);
		String path = "groups/";
		String url = CommonHelpers.appendTwo(builder.append("groups/"), project.id, "/members.json");
		int teamType = project.teamType;
		StringBuilder teamBuilder;
		if (teamType == 1) {
			teamBuilder = new StringBuilder();
			teamBuilder.append(Constants.JSON_GET_URL);
			path = "projects/";
			url = CommonHelpers.appendTwo(teamBuilder.append(path), project.id, "/members.json");
		} else if (teamType == 3) {
			teamBuilder = new StringBuilder();
			teamBuilder.append(Constants.JSON_GET_URL);
			path = "departments/";
			url = CommonHelpers.appendTwo(teamBuilder.append(path), project.id, "/members.json");
		} else if (teamType == 4) {
			teamBuilder = new StringBuilder();
			teamBuilder.append(Constants.JSON_GET_URL);
			url = CommonHelpers.appendTwo(teamBuilder.append(path), project.id, "/members.json");
		}
		// The search text goes into the URL exactly as given, with no encoding. A null search
		// string sends the plain member list URL.
		String requestUrl = searchString != null ? CommonHelpers.concatThree(url, "?search=", searchString) : url;
		Transaction transaction = new Transaction(1, "GET", requestUrl, Utility.getCookie(), 412, new String[0],
				Cache.responseHandler, listener, null);
		HashMap<String, Object> map = new HashMap<>();
		map.put("ProjectId", project.id);
		map.put("searchString", searchString);
		transaction.extraInfo = map;
		prepareTransaction(transaction);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	/**
	 * Team type codes GRP, PRJ and DEP are matched without regard to case. Any other code, or
	 * null, leaves url as the bare base URL with no modules path.
	 */
	public static void sendTeamModule(String teamType, ICacheModifiedListener listener, Project project) {
		String url = Constants.JSON_GET_URL;
		StringBuilder builder;
		String path;
		if (teamType != null && teamType.equalsIgnoreCase("GRP")) {
			builder = CommonHelpers.newBuilder(url);
			path = "groups";
			url = CommonHelpers.appendTwo(builder.append(path).append("/"), project.id, "/modules.json");
		} else if (teamType != null && teamType.equalsIgnoreCase("PRJ")) {
			builder = CommonHelpers.newBuilder(url);
			path = "projects";
			url = CommonHelpers.appendTwo(builder.append(path).append("/"), project.id, "/modules.json");
		} else if (teamType != null && teamType.equalsIgnoreCase("DEP")) {
			builder = CommonHelpers.newBuilder(url);
			path = Constants.PROFILE_ABOUT_ME_DEPARTMENTS;
			url = CommonHelpers.appendTwo(builder.append(path).append("/"), project.id, "/modules.json");
		}
		// The team type code is passed as the transaction's context object, so the response can be
		// matched to the kind of team it came from.
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 434, null,
				Cache.responseHandler, listener, teamType, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	/**
	 * Replaces a team's module set with a PUT. The module names become the request parameters,
	 * kept in list order.
	 */
	public static void sendTeamModule(String teamType, ICacheModifiedListener listener, ArrayList<String> modules,
			String teamId) {
		String url = Constants.JSON_GET_URL;
		StringBuilder builder;
		String path;
		if (teamType != null && teamType.equalsIgnoreCase("GRP")) {
			builder = CommonHelpers.newBuilder(url);
			path = "groups";
			url = CommonHelpers.appendFour(builder, path, "/", teamId, "/manage_modules.json");
		} else if (teamType != null && teamType.equalsIgnoreCase("PRJ")) {
			builder = CommonHelpers.newBuilder(url);
			path = "projects";
			url = CommonHelpers.appendFour(builder, path, "/", teamId, "/manage_modules.json");
		} else if (teamType != null && teamType.equalsIgnoreCase("DEP")) {
			builder = CommonHelpers.newBuilder(url);
			path = Constants.PROFILE_ABOUT_ME_DEPARTMENTS;
			url = CommonHelpers.appendFour(builder, path, "/", teamId, "/manage_modules.json");
		}
		// An empty module list produces an empty parameter array. A null list throws before
		// anything is queued.
		String[] params = modules.toArray(new String[modules.size()]);
		Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 435, params,
				Cache.responseHandler, listener, teamType, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendTeamRequest(String feedType, String message, int requestType, ArrayList<String> projectIds,
			String tempFeedId, String attachmentIds, String mentionIds, ICacheModifiedListener listener,
			boolean sendNotification, String extraValue) {
		// The notification flag is only understood by newer servers
		String notificationFlag = Utility.isServerVersion13_1(EngageApp.baseAppIntsance.get().getApplicationContext())
				? String.valueOf(sendNotification) : "";
		// The parameter order here is positional, so it must stay as it is. Project ids are joined
		// with commas, for example ids 5 and 9 become "5,9".
		String[] params = {feedType, "project", TextUtils.join(",", projectIds), attachmentIds, message, mentionIds,
				notificationFlag, extraValue};
		String url = CommonHelpers.appendTwo(new StringBuilder(), Constants.JSON_GET_URL, "feeds.json");
		Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), requestType, params,
				Cache.responseHandler, listener, null, 1);
		HashMap<String, Object> map = CommonHelpers.mapOf("myMsg", message);
		map.put("projectid", TextUtils.join(",", projectIds));
		// The temporary feed id goes with the request, so the response can replace the locally
		// shown placeholder feed.
		map.put("tempFeedId", tempFeedId);
		transaction.extraInfo = map;
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendTeamWallMentionTypeRequest(String teamId, int teamType, ICacheModifiedListener listener,
			int offset, String updatedFrom) {
		// The fixed values "0", "20", "2" sit next to the session and team ids as wall parameters.
		// Every wall request below sends the same set.
		String[] params = {Engage.sessionId, "0", "20", "2", teamId};
		String url = CommonHelpers.appendFour(new StringBuilder(), Constants.JSON_GET_URL, "groups/", teamId,
				"/wall/mentions.json?all_comments=N");
		StringBuilder builder;
		String path;
		if (teamType == 1) {
			builder = new StringBuilder();
			builder.append(Constants.JSON_GET_URL);
			path = "projects/";
			url = CommonHelpers.appendThree(builder, path, teamId, "/wall/mentions.json?all_comments=N");
		} else if (teamType == 3) {
			builder = new StringBuilder();
			builder.append(Constants.JSON_GET_URL);
			path = "departments/";
			url = CommonHelpers.appendThree(builder, path, teamId, "/wall/mentions.json?all_comments=N");
		}
		// Paging is added only for a non-zero offset. The base URL already has a query, so the
		// paging parameters are joined with "&".
		String requestUrl = offset != 0 ? url + "&offset=" + offset + "&updated_from=" + updatedFrom : url;
		Transaction transaction = new Transaction(1, "GET", requestUrl, Utility.getCookie(), 402, params,
				Cache.responseHandler, listener, null, 1);
		// The offset is stored as the extra info, so the handler can tell the first page from a
		// later one.
		transaction.extraInfo = offset;
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendTeamWallMyFeedsRequest(String teamId, int teamType, ICacheModifiedListener listener,
			int offset, String updatedFrom) {
		String[] params = {Engage.sessionId, "0", "20", "2", teamId};
		String url = CommonHelpers.appendFour(new StringBuilder(), Constants.JSON_GET_URL, "groups/", teamId,
				"/wall/my_feeds.json?all_comments=N");
		StringBuilder builder;
		String path;
		if (teamType == 1) {
			builder = new StringBuilder();
			builder.append(Constants.JSON_GET_URL);
			path = "projects/";
			url = CommonHelpers.appendThree(builder, path, teamId, "/wall/my_feeds.json?all_comments=N");
		} else if (teamType == 3) {
			builder = new StringBuilder();
			builder.append(Constants.JSON_GET_URL);
			path = "departments/";
			url = CommonHelpers.appendThree(builder, path, teamId, "/wall/my_feeds.json?all_comments=N");
		}
		String requestUrl = offset != 0 ? url + "&offset=" + offset + "&updated_from=" + updatedFrom : url;
		Transaction transaction = new Transaction(1, "GET", requestUrl, Utility.getCookie(), 590, params,
				Cache.responseHandler, listener, null, 1);
		transaction.extraInfo = offset;
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendTeamWallPinnedStatusTypeRequest(String teamId, int teamType,
			ICacheModifiedListener listener, int offset, String updatedFrom) {
		String[] params = {Engage.sessionId, "0", "20", "2", teamId};
		String url = CommonHelpers.appendFour(new StringBuilder(), Constants.JSON_GET_URL, "groups/", teamId,
				"/wall/pinned.json");
		StringBuilder builder;
		String path;
		if (teamType == 1) {
			builder = new StringBuilder();
			builder.append(Constants.JSON_GET_URL);
			path = "projects/";
			url = CommonHelpers.appendThree(builder, path, teamId, "/wall/pinned.json");
		} else if (teamType == 3) {
			builder = new StringBuilder();
			builder.append(Constants.JSON_GET_URL);
			path = "departments/";
			url = CommonHelpers.appendThree(builder, path, teamId, "/wall/pinned.json");
		}
		// The pinned URL has no query string of its own, so its paging parameters start with "?"
		// instead of "&".
		String requestUrl = offset != 0 ? url + "?offset=" + offset + "&updated_from=" + updatedFrom : url;
		Transaction transaction = new Transaction(1, "GET", requestUrl, Utility.getCookie(), 498, params,
				Cache.responseHandler, listener, null, 1);
		transaction.extraInfo = offset;
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendTeamWallPrimaryStatusTypeRequest(String teamId, int teamType,
			ICacheModifiedListener listener, int offset, String updatedFrom) {
		String[] params = {Engage.sessionId, "0", "20", "2", teamId};
		String url = CommonHelpers.appendFour(new StringBuilder(), Constants.JSON_GET_URL, "groups/", teamId,
				"/wall.json?all_comments=N");
		StringBuilder builder;
		String path;
		if (teamType == 1) {
			builder = new StringBuilder();
			builder.append(Constants.JSON_GET_URL);
			path = "projects/";
			url = CommonHelpers.appendThree(builder, path, teamId, "/wall.json?all_comments=N");
		} else if (teamType == 3) {
			builder = new StringBuilder();
			builder.append(Constants.JSON_GET_URL);
			path = "departments/";
			url = CommonHelpers.appendThree(builder, path, teamId, "/wall.json?all_comments=N");
		}
		// The status type P is always added, including on the first page. S on the secondary wall
		// works the same way; the two differ only in this flag and in the request type.
		String statusUrl = CommonHelpers.concat(url, "&feed_status_type=P");
		String requestUrl = offset != 0 ? statusUrl + "&offset=" + offset + "&updated_from=" + updatedFrom
				: statusUrl;
		Transaction transaction = new Transaction(1, "GET", requestUrl, Utility.getCookie(), 400, params,
				Cache.responseHandler, listener, null, 1);
		transaction.extraInfo = offset;
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	/**
	 * Loads the first page of the wall only. It adds no offset and no status filter and stores no
	 * extra info.
	 */
	public static void sendTeamWallRequest(String teamId, int teamType, ICacheModifiedListener listener) {
		String[] params = {Engage.sessionId, "0", "20", "2", teamId};
		String url = CommonHelpers.appendFour(new StringBuilder(), Constants.JSON_GET_URL, "groups/", teamId,
				"/wall.json?all_comments=N");
		StringBuilder builder;
		String path;
		if (teamType == 1) {
			builder = new StringBuilder();
			builder.append(Constants.JSON_GET_URL);
			path = "projects/";
			url = CommonHelpers.appendThree(builder, path, teamId, "/wall.json?all_comments=N");
		} else if (teamType == 3) {
			builder = new StringBuilder();
			builder.append(Constants.JSON_GET_URL);
			path = "departments/";
			url = CommonHelpers.appendThree(builder, path, teamId, "/wall.json?all_comments=N");
		}
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 56, params,
				Cache.responseHandler, listener, null, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendTeamWallSecondaryStatusTypeRequest(String teamId, int teamType,
			ICacheModifiedListener listener, int offset, String updatedFrom) {
		String[] params = {Engage.sessionId, "0", "20", "2", teamId};
		String url = CommonHelpers.appendFour(new StringBuilder(), Constants.JSON_GET_URL, "groups/", teamId,
				"/wall.json?all_comments=N");
		StringBuilder builder;
		String path;
		if (teamType == 1) {
			builder = new StringBuilder();
			builder.append(Constants.JSON_GET_URL);
			path = "projects/";
			url = CommonHelpers.appendThree(builder, path, teamId, "/wall.json?all_comments=N");
		} else if (teamType == 3) {
			builder = new StringBuilder();
			builder.append(Constants.JSON_GET_URL);
			path = "departments/";
			url = CommonHelpers.appendThree(builder, path, teamId, "/wall.json?all_comments=N");
		}
		String statusUrl = CommonHelpers.concat(url, "&feed_status_type=S");
		String requestUrl = offset != 0 ? statusUrl + "&offset=" + offset + "&updated_from=" + updatedFrom
				: statusUrl;
		Transaction transaction = new Transaction(1, "GET", requestUrl, Utility.getCookie(), 401, params,
				Cache.responseHandler, listener, null, 1);
		transaction.extraInfo = offset;
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendTeamWallUnreadFeedRequest(String teamId, int teamType, ICacheModifiedListener listener,
			int offset, String updatedFrom) {
		String[] params = {Engage.sessionId, "0", "20", "2", teamId};
		String url = CommonHelpers.appendFour(new StringBuilder(), Constants.JSON_GET_URL, "groups/", teamId,
				"/wall/unread.json?all_comments=N");
		StringBuilder builder;
		String path;
		if (teamType == 1) {
			builder = new StringBuilder();
			builder.append(Constants.JSON_GET_URL);
			path = "projects/";
			url = CommonHelpers.appendThree(builder, path, teamId, "/wall/unread.json?all_comments=N");
		} else if (teamType == 3) {
			builder = new StringBuilder();
			builder.append(Constants.JSON_GET_URL);
			path = "departments/";
			url = CommonHelpers.appendThree(builder, path, teamId, "/wall/unread.json?all_comments=N");
		}
		String requestUrl = offset != 0 ? url + "&offset=" + offset + "&updated_from=" + updatedFrom : url;
		Transaction transaction = new Transaction(1, "GET", requestUrl, Utility.getCookie(), 591, params,
				Cache.responseHandler, listener, null, 1);
		transaction.extraInfo = offset;
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	/**
	 * Both calls ask for 20 greetings a page. The time window is one month here and one week in
	 * the week variant.
	 */
	public static void sendThisMonthsGreetingRequest(ICacheModifiedListener listener, int offset) {
		String[] params = {Engage.sessionId};
		String url = CommonHelpers.appendThree(new StringBuilder(), Constants.JSON_GET_URL,
				"v2/greetings/get_greeting_feeds.json?time=", "1month");
		String requestUrl;
		int requestType;
		// Paging requests use their own request type
		if (offset != 0) {
			// An offset of 40, for example, gives "...time=1month&limit=20&offset=40".
			requestUrl = CommonHelpers.concatWithNumber(url, "&limit=20&offset=", offset);
			requestType = 509;
		} else {
			requestUrl = CommonHelpers.concat(url, "&limit=20");
			requestType = 508;
		}
		Transaction transaction = new Transaction(1, "GET", requestUrl, Utility.getCookie(), requestType, params,
				Cache.responseHandler, listener, Integer.valueOf(offset), 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendThisWeekGreetingRequest(ICacheModifiedListener listener, int offset) {
		String[] params = {Engage.sessionId};
		String url = CommonHelpers.appendThree(new StringBuilder(), Constants.JSON_GET_URL,
				"v2/greetings/get_greeting_feeds.json?time=", "1week");
		String requestUrl;
		int requestType;
		// Paging requests use their own request type
		if (offset != 0) {
			requestUrl = CommonHelpers.concatWithNumber(url, "&limit=20&offset=", offset);
			requestType = 511;
		} else {
			requestUrl = CommonHelpers.concat(url, "&limit=20");
			requestType = 510;
		}
		Transaction transaction = new Transaction(1, "GET", requestUrl, Utility.getCookie(), requestType, params,
				Cache.responseHandler, listener, Integer.valueOf(offset), 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendTrackerApproval(ICacheModifiedListener listener, boolean approve, String itemId,
			String remarks) {
		// The approve flag becomes the action word, which goes first and is followed by the item
		// id and the remarks.
		String[] params = {approve ? "approve" : "decline", itemId, remarks};
		String url = CommonHelpers.appendTwo(new StringBuilder(), Constants.JSON_GET_URL,
				"v2/tracker/automations/appove_or_decline.json");
		Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 678, params,
				Cache.responseHandler, listener, null, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	/**
	 * Typing status is sent only when the stored "last_logged_in" flag is false; if the key is
	 * missing it defaults to true, so nothing is sent. The status travels over HTTP when the
	 * fallback is on, and otherwise through the push service.
	 */
	public static void sendTypingStatus(EngageMMessage message, String[] params) {
		if (!PulsePreferencesUtility.INSTANCE.get((Context) BaseActivity.getBaseInstance().get())
				.getBoolean("last_logged_in", true)) {
			if (Cache.isHTTPFallback) {
				sendTypingStatusOverHttp(params, message);
			} else {
				PushService pushService = PushService.getPushService();
				// When the push service is not running, the status is dropped without any error.
				if (pushService != null) {
					pushService.sendTypingStatus(params, message);
				}
			}
		}
	}

	public static void sendTypingStatusOverHttp(String[] params, EngageMMessage message) {
		String url = CommonHelpers.appendTwo(new StringBuilder(), Constants.JSON_GET_URL, "httpsMessaging");
		// The typing payload is encoded as message type 264 and sent together with the felix and
		// session ids to the HTTP messaging endpoint.
		String encoded = RequestEncoder.getInstance().encode(264, params);
		String[] httpParams = {Engage.felixId, Engage.sessionId, encoded};
		Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 264, httpParams,
				Utility.getresponseHandler(), message, 1);
		// Goes on the HTTP message queue, not the request queue used everywhere else in this
		// class.
		TransactionQManager.getInstance().addHttpMsgToQueue(transaction);
	}

	public static void sendTypingText(EngageMMessage message, String[] params) {
		// Typing text goes only through the push service. With no service, nothing is sent, and
		// there is no HTTP fallback here.
		PushService pushService = PushService.getPushService();
		if (pushService != null) {
			pushService.sendTypingText(params, message);
		}
	}
}
