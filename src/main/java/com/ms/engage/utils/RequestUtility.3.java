package com.ms.engage.utils;

import app.text.CommonHelpers;

import android.content.Context;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.LibraryCategoryModel;
import com.ms.engage.model.MediaGalleryItem;
import com.ms.engage.model.Transaction;
import com.ms.engage.ui.BaseActivity;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RequestUtility {

	public static void getLibraryItemsList(ICacheModifiedListener iCacheModifiedListener, String projectId, LibraryCategoryModel model, boolean isComplete) {
		// Nothing is queued until Engage.completeUrl is set. Before that the call does nothing and
		// calls no listener.
		if (Engage.completeUrl != null) {
			// A complete reload starts from offset 0. Otherwise the offset is the number of items
			// already held in the model, so the next batch of up to 200 follows on from what was
			// loaded.
			int page = isComplete ? 0 : model.getItemList().size();
			StringBuilder builder = new StringBuilder();
			String url = builder
					.append(Constants.JSON_GET_URL)
					.append("users/libraries/")
					.append(projectId)
					.append("/categories/")
					.append(model.getId())
					.append("/library_items/get_library_items.json?")
					.append("limit=").append(200)
					.append("&offset=").append(page)
					.toString();
			final HashMap<String, Object> map = new HashMap<>();
			// The model and the offset travel with the transaction so the response handler knows
			// which category to fill and whether to append or replace.
			map.put("model", model);
			map.put("page", page);
			Transaction transaction = new Transaction(1, "GET", url,
					Utility.getCookie(), 647, new String[1],
					Cache.responseHandler, iCacheModifiedListener, map,
					1);
			TransactionQManager.getInstance().addRoRToQueue(transaction);
		}
	}

	public static void getLibraryList(ICacheModifiedListener iCacheModifiedListener) {
		if (Engage.completeUrl != null) {
			String url = CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL, "users/libraries/get_libraries.json");
			Transaction transaction = new Transaction(1, "GET", url,
					Utility.getCookie(), 646, new String[1],
					Cache.responseHandler, iCacheModifiedListener, null,
					1);
			TransactionQManager.getInstance().addRoRToQueue(transaction);
		}
	}

	public static void getMediaGalleryFilters(ICacheModifiedListener iCacheModifiedListener, String projectId) {
		Transaction transaction;
		String url;

		HashMap<String, Object> map = CommonHelpers.newHashMapPair("projectId", projectId);
		// The flag starts false on every request and travels with the projectId in the extra map.
		map.put("filterDataChanged", false);

		StringBuilder builder = new StringBuilder();
		builder.append(Constants.JSON_GET_URL);
		builder.append("v2/media_gallery/");

		// With no projectId the URL becomes v2/media_gallery/filters.json. A projectId adds one
		// path segment before the file name.
		if (projectId != null) {
			builder.append(CommonHelpers.concatTwo(projectId, "/"));
		}

		builder.append("filters.json");
		url = builder.toString();

		transaction = new Transaction(1, "GET", url,
				Utility.getCookie(), 650, new String[1],
				Cache.responseHandler, iCacheModifiedListener, map,
				1);

		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getMediaGalleryItemRelatedActionsRequest(ICacheModifiedListener iCacheModifiedListener, Context context, MediaGalleryItem item) {
		// With no network the request is dropped silently and the listener hears nothing.
		if (Utility.isNetworkAvailable(context)) {
			String url = CommonHelpers.appendTwoAndString(new StringBuilder().append(Constants.JSON_GET_URL).append("v2/files/"), item.id, "/user_actions.json");
			Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 381, null, Cache.responseHandler, iCacheModifiedListener, item, 1);
			TransactionQManager.getInstance().addRoRToQueue(transaction);
		}
	}

	public static void getMediaGalleryItems(ICacheModifiedListener iCacheModifiedListener, String projectId, String filterQuery, int sortBy, int page, String dateBucket) {
		Transaction transaction;
		String url = CommonHelpers.appendStrInt(new StringBuilder().append(Constants.JSON_GET_URL).append("v2/media_gallery/media.json")
				.append("?page=").append(page), "&limit=", 200);

		// The request type separates the global gallery from a project's gallery. A non-null
		// dateBucket overrides both with 649, so the date-refined path wins whatever projectId is.
		int requestType = projectId == null ? 562 : 564;

		if (sortBy == 1) {
			url = CommonHelpers.concatTwo(url, "&sort_by=pinned");
		}

		if (projectId != null) {
			url = CommonHelpers.concatThree(url, "&conversation_id=", projectId);
		}

		// The bucket is sent as the refine parameter and also passed in the params array. That
		// array is null when there is no bucket.
		if (dateBucket != null) {
			url = CommonHelpers.concatThree(url, "&refine=", dateBucket);
			requestType = 649;
		}

		// filterQuery is appended after a bare "&", so it must already be in key=value form. Null
		// and empty are both skipped.
		if (filterQuery != null && !filterQuery.isEmpty()) {
			url = CommonHelpers.concatThree(url, "&", filterQuery);
		}

		// The page number is the extra object, which lets results be merged per page.
		transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestType, dateBucket != null ? new String[]{dateBucket} : null, Cache.responseHandler, iCacheModifiedListener, page, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getMyChatNotifications(ICacheModifiedListener iCacheModifiedListener, int page) {
		// The query string begins with "?&", and the page size is fixed at 50.
		String url = Constants.JSON_GET_URL + "chats/list.json?&page=" + page + "&limit=" + 50;
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 682, new String[1],
				Cache.responseHandler, iCacheModifiedListener, page, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getMyLearning(ICacheModifiedListener iCacheModifiedListener) {
		String url = CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL, "v2/learn/my_learning.json");
		// my_learning.json is requested here with type 593. getRecommendedLearning requests the
		// same URL with 597, so only the type tells the two responses apart.
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 593, new String[0],
				Cache.responseHandler, iCacheModifiedListener, null, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getMyNotes(ICacheModifiedListener iCacheModifiedListener, int offset, String sort) {
		Transaction transaction;
		String url;
		int noteDisplayLimit = 200;

		StringBuilder builder = new StringBuilder();
		builder.append(Constants.JSON_GET_URL);
		builder.append("v2/notes.json?note_filter=Created By Me");

		builder.append("&note_sort=");
		builder.append(sort);

		url = builder.toString();

		// Pages are 1-based and sized by noteDisplayLimit. An offset of 0 gives page 1, and an
		// offset of 200 gives page 2. An offset that is not a multiple of 200 is bumped one page
		// further, so 250 gives page 3, because 250/200+1 = 2 and then the remainder adds 1.
		int page = offset != 0 ? ((offset / noteDisplayLimit) + 1) : 1;

		if ((offset % noteDisplayLimit) != 0) {
			page++;
		}

		url += "&page=" + page + "&limit=" + noteDisplayLimit;

		// The extra params for note listing hold the session id and the raw offset, followed by
		// three fixed values.
		String[] params = new String[5];
		params[0] = Engage.sessionId;
		params[1] = offset + "";
		params[2] = "20";
		params[3] = "2";
		params[4] = "Y";

		transaction = new Transaction(1, "GET", url, Utility.getCookie(), 529, params, Cache.responseHandler, iCacheModifiedListener, page,
				1);

		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getMyStaffLearning(ICacheModifiedListener iCacheModifiedListener, int page) {
		String url = Constants.JSON_GET_URL + "v2/learn/staff_learning.json?limit=50&page=" + page;
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 684, new String[1],
				Cache.responseHandler, iCacheModifiedListener, page, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getMyTranscripts(ICacheModifiedListener iCacheModifiedListener, int page) {
		String url = Constants.JSON_GET_URL + "v2/learn/transcripts.json?user_id=" + Engage.felixId + "&page=" + page + "&per_page=50";
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 662, new String[1],
				Cache.responseHandler, iCacheModifiedListener, page, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getNavigateTopOrgChart(ICacheModifiedListener iCacheModifiedListener) {
		String url = CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL, "v2/users/top_org_chart.json");
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 686, new String[0],
				Cache.responseHandler, iCacheModifiedListener, "0", 1);

		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getNoteDetail(@Nullable ICacheModifiedListener iCacheModifiedListener, @NotNull String id, boolean isForResponse) {
		String url;
		Transaction transaction;

		if (Engage.completeUrl != null) {
			url = new StringBuilder().append(Constants.JSON_GET_URL).append("v2/notes/").append(id).append(".json").toString();
			// isForResponse comes back to the handler as the extra object.
			transaction = new Transaction(1, "GET", url, Utility.getCookie(), 532, new String[1], Cache.responseHandler, iCacheModifiedListener, isForResponse,
					1);
			TransactionQManager.getInstance().addRoRToQueue(transaction);
		}
	}

	public static void getNoteShareUser(ICacheModifiedListener iCacheModifiedListener, @NotNull String noteId) {
		String url = CommonHelpers.appendFourBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "v2/notes/", noteId, "/collaborators.json");
		Transaction transaction;
		transaction = new Transaction(1, "GET", url, Utility.getCookie(), 549, new String[0],
				Cache.responseHandler, iCacheModifiedListener, noteId, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getOCGroupInviteColleagueRequest(ICacheModifiedListener iCacheModifiedListener, Context activity, Project ocGroupData) {
		if (Constants.JSON_GET_URL != null) {
			Transaction transaction;
			String url = CommonHelpers.appendTwoAndString(new StringBuilder().append(Constants.JSON_GET_URL).append("conversations/"), ocGroupData.id, "/settings.json");
			transaction = new Transaction(1, "GET", url, Utility.getCookie(), 272, new String[0], Utility.getresponseHandler(), iCacheModifiedListener, ocGroupData,
					1);
			TransactionQManager.getInstance().addRoRToQueue(transaction);
		}
	}

	public static void getOfficeLocation(ICacheModifiedListener iCacheModifiedListener, int page, String searchString) {

		// A null searchString adds nothing to the URL, but it is still placed in the params array
		// as a single null element. A non-null searchString is appended after "&" as it stands, so
		// it must already be a query fragment.
		String url = Constants.JSON_GET_URL + "v2/office_locations/get_office_location_list.json?" + "limit=" + Constants.LOCATION_LIMIT_SIZE + "&page=" + page
				+ (searchString != null ? CommonHelpers.concatTwo("&", searchString) : "");
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 459, new String[]{searchString},
				Cache.responseHandler, iCacheModifiedListener, page, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getOfficeLocationDetails(ICacheModifiedListener iCacheModifiedListener, String locationId) {
		String url = CommonHelpers.appendThreeBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "v2/office_locations/get_office_location_details?id=", locationId);
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 460, null, Cache.responseHandler,
				iCacheModifiedListener, null, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getOfficeLocationDetailsWithSection(ICacheModifiedListener iCacheModifiedListener, String locationId) {
		String url = CommonHelpers.appendFourBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "v2/office_locations/get_office_location_details?id=", locationId, "&showSections=true");
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 501, null, Cache.responseHandler,
				iCacheModifiedListener, null, 1);

		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getOfficeLocationLite(ICacheModifiedListener iCacheModifiedListener, int page) {
		String url = CommonHelpers.appendIntStrInt(new StringBuilder().append(Constants.JSON_GET_URL).append("v2/office_locations/get_list_with_search.json?").append("limit="), Constants.LOCATION_LITE_LIMIT_SIZE, "&page=", page);
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 469, null, Cache.responseHandler,
				iCacheModifiedListener, page, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getOtherLearning(ICacheModifiedListener iCacheModifiedListener, String messageId) {
		String url = CommonHelpers.appendFourBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "v2/learn/my_learning/profile_courses.json?profile_id=", messageId, "&loc=P");
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 598, new String[0],
				Cache.responseHandler, iCacheModifiedListener, null, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getPendingToDoListOther(ICacheModifiedListener iCacheModifiedListener, String userId) {
		// The query string is built from separate pieces, so the share_user_id follows directly
		// after pending.json.
		String url = CommonHelpers.appendFourBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "todos/pending.json", "?share_user_id=", userId);
		String[] params = new String[1];
		params[0] = Engage.sessionId;
		Transaction transaction;
		transaction = new Transaction(1, "GET", url, Utility.getCookie(), 453, params, Cache.responseHandler, iCacheModifiedListener, null,
				1);

		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getPendingTodoList(boolean isFromSession, ICacheModifiedListener iCacheModifiedListener) {
		String url;
		Transaction transaction;

		String[] params = new String[1];
		params[0] = Engage.sessionId;

		// The force-refresh flag is added only when the call comes from session handling.
		// Otherwise the plain pending list is asked for.
		url = Constants.JSON_GET_URL + "todos/pending.json" + (isFromSession ? "?is_force_refresh=true" : "");

		transaction = new Transaction(1, "GET", url, Utility.getCookie(), 162, params, Cache.responseHandler, iCacheModifiedListener, null,
				1);

		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getPinnedActiveConvRequest(ICacheModifiedListener iCacheModifiedListener, Context activity, IHttpTransactionListener iHttpTransactionListener, boolean isForPinning) {
		if (Constants.JSON_GET_URL != null) {
			Transaction inboxTrans;
			String url = CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL, "chats/consolidate_list.json");
			inboxTrans = new Transaction(1, "GET", url, Utility.getCookie(), 691, null, iHttpTransactionListener, iCacheModifiedListener,
					isForPinning, 1);
			TransactionQManager.getInstance().addRoRToQueue(inboxTrans);
			// This is set only after the transaction is queued, and only when JSON_GET_URL is
			// non-null. The response is delivered to the passed IHttpTransactionListener instead
			// of Cache.responseHandler.
			Cache.inboxRequestResponse = 1;
		}
	}

	public static void getPinnedNotes(ICacheModifiedListener iCacheModifiedListener, int offset, String sort) {
		int page;
		Transaction transaction;
		String url;
		int noteDisplayLimit = 200;

		StringBuilder builder = new StringBuilder();
		builder.append(Constants.JSON_GET_URL);
		builder.append("v2/notes.json?note_filter=Pinned By Me");

		builder.append("&note_sort=");
		builder.append(sort);

		url = builder.toString();

		page = offset != 0 ? ((offset / noteDisplayLimit) + 1) : 1;

		// Same paging rule as getMyNotes. An offset of 400 gives page 3, and 450 gives page 4,
		// since a partial page pushes the request past the page that holds the offset.
		if ((offset % noteDisplayLimit) != 0) {
			page++;
		}

		url += "&page=" + page + "&limit=" + noteDisplayLimit;

		String[] params = new String[5];
		params[0] = Engage.sessionId;
		params[1] = offset + "";
		params[2] = "20";
		params[3] = "2";
		params[4] = "Y";

		transaction = new Transaction(1, "GET", url, Utility.getCookie(), 530, params, Cache.responseHandler, iCacheModifiedListener, page,
				1);

		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getPinnedTracker(@NotNull ICacheModifiedListener iCacheModifiedListener, int pageNumber) {
		String sortOrder;
		String sortBy;

		// A trackerFilter of 0 sorts ascending by name. Any other value sorts descending by last
		// activity.
		if (ConfigurationCache.trackerFilter == 0) {
			sortOrder = "A";
			sortBy = "name";
		} else {
			sortOrder = "D";
			sortBy = "last_activity";
		}

		StringBuilder builder = new StringBuilder();
		builder.append(Constants.JSON_GET_URL);
		// The URL ends in "?" and the next append starts with "&", so the query string begins with
		// "?&". The order parameter still follows after that.
		builder.append("v2/trackers.json?");
		builder
				.append("&order=")
				.append(sortOrder)
				.append("&order_by=")
				.append(sortBy)
				.append("&filter=pinned&status=active&page=");

		String url = builder
				.append(pageNumber)
				.append("&limit=").append(200)
				.toString();
		Transaction regulartrans = new Transaction(1, "GET", url, Utility.getCookie(), 576, new String[0],
				Cache.responseHandler, iCacheModifiedListener, pageNumber, 1);
		TransactionQManager.getInstance().addRoRToQueue(regulartrans);
	}

	public static void getPodCastMetaData(String postId) {
		Transaction transaction = new Transaction(1, "GET",
				CommonHelpers.appendFourBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "posts/", postId, "/get_post_voice_data.json"),
				Utility.getCookie(), 495, new String[0], Cache.responseHandler, (ICacheModifiedListener) BaseActivity.getBaseInstance().get(), "POSTCATEGORY",
				1);

		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getPostCategories(ICacheModifiedListener iCacheModifiedListener) {
		String url = CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL, "posts/get_post_categories.json");
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 658, new String[1],
				Cache.responseHandler, iCacheModifiedListener, null, 1);

		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getPostReviewHistory(ICacheModifiedListener iCacheModifiedListener, String postId) {
		String url = CommonHelpers.appendFourBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "posts/", postId, "/review_history.json");
		Transaction transaction;
		String[] params = new String[0];

		transaction = new Transaction(1, "GET", url, Utility.getCookie(), 679, params, Cache.responseHandler, iCacheModifiedListener, postId,
				1);

		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getPostReviewSettingsRequest(ICacheModifiedListener iCacheModifiedListener, Context activity, int isForPause, String postId, String projectId) {
		String url;
		Transaction transaction;

		StringBuilder builder = new StringBuilder();
		builder
				.append(Constants.JSON_GET_URL)
				.append("/posts/")
				.append(postId)
				.append("/get_review_settings.json?feed_id=")
				.append(projectId);

		url = builder.toString();

		transaction = new Transaction(1, "GET", url, Utility.getCookie(), 681, new String[1], Cache.responseHandler, iCacheModifiedListener, postId,
				1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getProjectPostsOrWikis(ICacheModifiedListener iCacheModifiedListener, String projectId, Context activity, int requestType, int page, int limit) {
		Transaction transaction;
		String url = "";
		// Each request type shares its URL with one partner type: 175/181 project wikis, 176/182
		// project posts, 177/180 all wikis, 178/179 all posts. Any other type leaves the URL empty
		// but still queues the transaction.
		switch (requestType) {
			case 175:
			case 181:
				StringBuilder builder = new StringBuilder();
				builder.append(Constants.JSON_GET_URL);
				builder.append("wikis.json?conversation_id=");
				url = builder.append(projectId).append("&page=").append(page).append("&limit=").append(limit).toString();
				break;

			case 176:
			case 182:
				builder = new StringBuilder();
				builder.append(Constants.JSON_GET_URL);
				builder.append("posts.json?all_post=T&conversation_id=");
				url = builder.append(projectId).append("&page=").append(page).append("&limit=").append(limit).append("&allowEmoji=true").toString();
				break;

			case 177:
			case 180:
				builder = new StringBuilder();
				builder.append(Constants.JSON_GET_URL);
				builder.append("wikis.json");
				url = builder.append("?page=").append(page).append("&limit=").append(limit).toString();
				break;

			case 178:
			case 179:
				builder = new StringBuilder();
				builder.append(Constants.JSON_GET_URL);
				builder.append("posts.json");
				builder.append("?all_post=T");
				url = builder.append("&page=").append(page).append("&limit=").append(limit).append("&allowEmoji=true").toString();
				break;

			default:
				break;
		}

		// projectId and page are passed in both params and the extra object so the handler can
		// tell pages and projects apart.
		String[] params = new String[3];
		params[0] = Engage.sessionId;
		params[1] = projectId;
		params[2] = page + "";

		transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestType, params, Cache.responseHandler, iCacheModifiedListener, projectId, 1);

		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getQuizPlayer(ICacheModifiedListener iCacheModifiedListener, String contentId, int pageCount, Context activity, String type, boolean isAudience) {
		// With no network nothing is queued and the listener gets no callback.
		if (Utility.isNetworkAvailable(activity)) {
			Transaction transaction;
			String url;

			StringBuffer stringBuf = new StringBuffer();
			stringBuf.append(Constants.JSON_GET_URL);

			// Only "QZ", in any case, selects the quiz path. Every other type is treated as a
			// survey, and a null type throws.
			if (type.equalsIgnoreCase("QZ")) {
				stringBuf.append("v2/quiz/");
			} else {
				stringBuf.append("v2/survey/");
			}

			stringBuf.append(contentId);

			if (isAudience) {
				stringBuf.append("/audience.json?limit=20&page="); // Default page limit is 20.
			} else {
				stringBuf.append("/players.json?limit=20&page="); // Default page limit is 20.
			}

			stringBuf.append(pageCount + "");
			url = stringBuf.toString();

			transaction = new Transaction(1, "GET", url, Utility.getCookie(), 394, null, Cache.responseHandler, iCacheModifiedListener, null,
					1);

			// The page count is carried in extraInfo because the extra object is null for this
			// request.
			transaction.extraInfo = pageCount;

			TransactionQManager.getInstance().addRoRToQueue(transaction);
		}
	}

	public static void getRecentDirectMessagesRequest(ICacheModifiedListener iCacheModifiedListener, Context activity, String[] params) {
		String url = CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL, "feeds/direct_messages/check_append_msg.json");
		Transaction transaction;
		// This is a POST whose params array is used both as the request parameters and as the
		// extra object handed back with the response.
		transaction = new Transaction(1, "POST", url, Utility.getCookie(), 422, params, Cache.responseHandler, iCacheModifiedListener, params,
				1);

		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getRecentStatusList(ICacheModifiedListener iCacheModifiedListener) {
		String url = CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL, "v2/custom_status.json");
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 580, new String[0],
				Cache.responseHandler, iCacheModifiedListener, null, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getRecommendedLearning(ICacheModifiedListener iCacheModifiedListener) {
		String url = CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL, "v2/learn/my_learning.json");
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 597, new String[0],
				Cache.responseHandler, iCacheModifiedListener, null, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getReviewVoteList(ICacheModifiedListener iCacheModifiedListener, String reviewId, int votingType, int postId) {
		String url;
		Transaction transaction;

		String[] params = new String[1];
		params[0] = reviewId;

		StringBuilder builder = new StringBuilder();
		builder
				.append(Constants.JSON_GET_URL)
				.append("v2/learn/reviews/")
				.append(reviewId)
				.append("/votings.json?vote=")
				.append(votingType);

		url = builder.toString();
		// A votingType of 1 maps to request type 631, and every other value maps to 632. The raw
		// votingType is still sent in the URL.
		transaction = new Transaction(1, "GET", url, Utility.getCookie(), votingType == 1 ? 631 : 632, params, Cache.responseHandler,
				iCacheModifiedListener, postId, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getSearchTaskList(ICacheModifiedListener iCacheModifiedListener, String searchText, String projectID, boolean isProjectTask) {
		String url = CommonHelpers.appendFourBuilderStrings(new StringBuilder(), Constants.JSON_GET_URL, "tasks/new_index.json?query=", searchText, "&global_like_search=Y");

		// A project task search replaces the global URL with one scoped under
		// projects/{projectID}. It keeps the same query and like-search flag.
		if (isProjectTask) {
			StringBuilder builder = new StringBuilder();
			url = builder.append(Constants.JSON_GET_URL).append("projects/").append(projectID).append("/tasks/new_index.json?query=").append(searchText).append("&global_like_search=Y").toString();
		}

		// The search text goes with the request so the handler can match the response to the query
		// that produced it.
		HashMap<String, Object> params = CommonHelpers.newHashMapPair("searchString", searchText);
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 326, new String[1],
				Cache.responseHandler, iCacheModifiedListener, params, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void getSessionOfficeLocations(ICacheModifiedListener iCacheModifiedListener) {
		String url = CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL, "office_locations.json?lite=true");
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 670, new String[0],
				Cache.responseHandler, iCacheModifiedListener, null, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

}
