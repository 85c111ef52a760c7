package com.ms.engage.utils;

import android.content.Context;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.Engage;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.LearnModel;
import com.ms.engage.model.Transaction;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static builders that each assemble one REST URL plus a request-parameter array, wrap them in a
 * Transaction and hand it to TransactionQManager; every request is queued with
 * Cache.responseHandler, so the numeric request id passed to Transaction is what tells the shared
 * handler which response parser to run.
 */
public class RequestUtility {
    public static void getSharedNotes(ICacheModifiedListener listener, int offset, String sortBy) {
        String url = Constants.JSON_GET_URL + "v2/notes.json?note_filter=Shared With Me"
                + "&note_sort=" + sortBy;

        // Page number derived from the number of notes already loaded
        int page = 1;
        if (offset != 0) {
            // Pages are 200 items long and the page sent is the one after those already loaded:
            // offset 200 gives page 2, offset 250 gives 1 + 1 + 1 = 3. An offset of 0 keeps page
            // 1.
            page = 1 + offset / 200;
            if (offset % 200 != 0) page++;
        }

        // The limit of 200 must match the divisor used for the page above, or pages will overlap
        // or skip notes.
        url = url + "&page=" +page + "&limit=" + 200;

        // Offset and the literal 20 travel in requestParam separately from the URL's page and
        // limit, so changing the URL paging does not change these values.
        String[] requestParam = {Engage.sessionId, String.valueOf(offset), String.valueOf(20), "2", String.valueOf('Y')};

        // The computed page is passed as the transaction's extra object so the response side can
        // tell which page came back.
        Transaction transaction = new Transaction(1,
                "GET", url, Utility.getCookie(), 531, requestParam,
                Cache.responseHandler, listener, page, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getSubWikisById(ICacheModifiedListener listener, String wikiURL, Context context, int searchPageCount, int offset) {
        // wikiURL is placed in the query unencoded and is also stored as extraInfo, so the
        // response can be matched to the parent it was requested for.
        String url = Constants.JSON_GET_URL + "v2/wikis/get_children_wikis.json?hierarchy=lru&parent_id=" + wikiURL + "&mode=all";
        String[] requestParam = {String.valueOf(searchPageCount)};
        // Without network nothing is queued and the listener is never called.
        if(Utility.isNetworkAvailable(context)) {
            Transaction transaction = new Transaction(1,
                    "GET", url, Utility.getCookie(), 384, requestParam,
                    Cache.responseHandler, listener, null, 1);
            transaction.extraInfo = wikiURL;
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }


    public static void getTeamLearning(ICacheModifiedListener listener, String teamId) {
        String[] requestParam = {};
        String url = Constants.JSON_GET_URL + "v2/learn/teams/" + teamId+"/courses.json";
        Transaction transaction = new Transaction(1,
                "GET", url, Utility.getCookie(), 599, requestParam,
                Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getTeamTracker(@NotNull ICacheModifiedListener listener, int offset, String trackerId, int trackerSortBy) {
        // Any non-zero sort value switches to newest-activity-first; only 0 gives ascending by
        // name.
        String order = "A";
        String orderBy = "name";
        if(trackerSortBy != 0) {
            order = "D";
            orderBy = "last_activity";
        }

        // offset is sent directly as the page number here, not converted from an item count, and
        // the same value is passed as the transaction's extra object.
        String url = Constants.JSON_GET_URL + "v2/trackers.json?" + "&order=" + order + "&order_by=" + orderBy + "&status=active&page=" + offset + "&limit=" + 200 + "&conversation_id=" + trackerId;
        String[] requestParam = {};
        Transaction transaction = new Transaction(1,
                "GET", url, Utility.getCookie(), 577, requestParam,
                Cache.responseHandler, listener, offset, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getTempMediaGalleryItems(ICacheModifiedListener listener,
                                                String id, String appliedFilter,
                                                String mlink,
                                                int sortType, int pageCount) {
        String urlWithoutEncoding  = Constants.JSON_GET_URL + "v2/media_gallery/media.json"
                + "?page=" + pageCount
                + "&limit=" + 200;

        if(sortType == 1)
            urlWithoutEncoding  = urlWithoutEncoding  + "&sort_by=pinned";

        if (id != null)
            urlWithoutEncoding  = urlWithoutEncoding  + "&conversation_id=" + id;

        // appliedFilter is appended as a raw query fragment, so it must already be in key=value
        // form, possibly several joined by '&'.
        if (appliedFilter != null && !appliedFilter.isEmpty())
            urlWithoutEncoding  = urlWithoutEncoding  + "&" + appliedFilter;

        if (mlink != null && !mlink.isEmpty())
            urlWithoutEncoding = urlWithoutEncoding + "&mlink=" + mlink;

        // A null request-parameter array is passed here, unlike most builders, which pass an empty
        // array.
        Transaction transaction = new Transaction(1,
                "GET", urlWithoutEncoding , Utility.getCookie(), 565, null,
                Cache.responseHandler, listener, pageCount, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getToDoShareUserRequest(ICacheModifiedListener listener) {
        Transaction transaction;
        // The flag is set before the request is queued, so it reads true even if the request later
        // fails.
        ToDosCache.isShareUserReqSend = true;
        String[] requestParam = {};
        String url = Constants.JSON_GET_URL + "todos/get_shared_to.json";
        transaction = new Transaction(1,
                "GET", url, Utility.getCookie(), 452, requestParam,
                Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getTrackerDetails(ICacheModifiedListener listener, String trackerId) {
        String url = Constants.JSON_GET_URL + "v2/trackers/"+trackerId+".json";

        String[] requestParam = {};
        Transaction transaction = new Transaction(1,
                "GET", url, Utility.getCookie(), 578, requestParam,
                Cache.responseHandler, listener, trackerId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getTranscriptTemplates(ICacheModifiedListener listener) {
        String url = Constants.JSON_GET_URL + "v2/learn/transcript_templates.json"+"?user_id="+Engage.felixId;

        Transaction transaction = new Transaction(1,
                "GET", url, Utility.getCookie(), 663, new String[1],
                Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getUnreadDirectMessageRequest(ICacheModifiedListener listener) {
        String urlWithoutEncoding;
        Transaction transaction;

        // The unread list size drives paging: when empty, the request is the first page with no
        // offset or updated_from.
        final int size = FeedsCache.unreadDirectMessagesList.size();
        urlWithoutEncoding = Constants.JSON_GET_URL + "feeds/direct_messages.json"+"?"+"all_comments="+"N";

        if (size != 0)
        {
            // updated_from is added only with two or more cached items and uses the last item's
            // updatedAt; with exactly one item only the offset is sent.
            if (size != 0 && size > 1)
            {
                urlWithoutEncoding = urlWithoutEncoding + "&updated_from=" + FeedsCache.unreadDirectMessagesList.get(size-1).updatedAt;
            }
            urlWithoutEncoding = urlWithoutEncoding + "&offset=" + size;

        }
        urlWithoutEncoding = urlWithoutEncoding + "&filter=" + "U";
        // size is repeated in requestParam so it matches the offset sent in the URL.
        String[] requestParam = {Engage.sessionId, String.valueOf(size), String.valueOf(20), "2", String.valueOf('Y')};
        transaction = new Transaction(1,
                "GET", urlWithoutEncoding, Utility.getCookie(), 301, requestParam,
                Cache.responseHandler,
                listener, null, 1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getUserNotificationSettingRequest(ICacheModifiedListener listener, String[] requestParam) {
        String url = Constants.JSON_GET_URL + "v2/users/notifications/get_settings.json";

        Transaction transaction = new Transaction(1,
                "POST", url, Utility.getCookie(), 417, requestParam,
                Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getUserOrgChart(ICacheModifiedListener listener, String userId, int offset) {
        int requestId;
        String url = Constants.JSON_GET_URL + "v2/users/"+userId+"/get_reportees.json"+"?limit="+50+"&offset="+offset;
        url = url+"&send_siblings=true&siblings_limit="+50+"&siblings_offset=0";

        // The first page and later pages use different request ids, 685 and 690, so the handler
        // can decide whether to replace or append results; the siblings window always starts at 0
        // here.
        if(offset == 0) {
            requestId = 685;
        }
        else {
            requestId = 690;
        }

        Transaction transaction = new Transaction(1,
                "GET", url, Utility.getCookie(), requestId, new String[0],
                Cache.responseHandler, listener, userId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getUserSiblingOrgChart(ICacheModifiedListener listener, String userId, int offset) {
        int requestId;
        String url = Constants.JSON_GET_URL + "v2/users/"+userId+"/get_reportees.json";
        // Offset 0 pages the reportees themselves (id 692); any other offset pages only the
        // siblings (id 693), using offset as siblings_offset.
        if(offset == 0) {
            requestId = 692;
            url = url+"?limit="+50;
            url = url+"&offset="+offset;
        } else {
            url = url+"?send_siblings=true&siblings_limit="+50;
            url = url+"&siblings_offset="+offset;
            requestId = 693;
        }


        Transaction transaction = new Transaction(1,
                "GET", url, Utility.getCookie(), requestId, new String[0],
                Cache.responseHandler, listener, userId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getVaultData(ICacheModifiedListener listener, @NotNull String projectId, int pageNo) {
        // Ten vault items per page; pageNo is also returned as the transaction's extra object.
        String url = Constants.JSON_GET_URL + "v2/vaults.json?fid=" + projectId + "&page=" + pageNo + "&limit=" + 10;
        String[] requestParams = {projectId};
        Transaction transaction = new Transaction(1,
                "GET", url, Utility.getCookie(), 674, requestParams,
                Cache.responseHandler, listener, pageNo, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getWikisById(ICacheModifiedListener listener, String wikiId, String projectId,
                                    Context context, int offset,
                                    int searchPageCount, boolean moveMenuWiki) {
        int wikisLimit = Constants.WIKIS_LIMIT;
        String url;
        // The recent-wikis mode is fetched without limit or offset, so it is not paged.
        if(wikiId.equalsIgnoreCase(Constants.RECENT_WIKI_ID)) {
            url = Constants.JSON_GET_URL + "v2/wikis.json?&hierarchy=lru&mode=" + wikiId;
        } else {
            url = Constants.JSON_GET_URL + "v2/wikis.json?mode=" + wikiId + "&limit=" + wikisLimit + "&hierarchy=lru&offset=" + offset;
        }

        int requestId = 384;
        // Network is checked before the branches below, so when offline no URL variant is queued
        // at all.
        if(Utility.isNetworkAvailable(context)) {
            // Moving a wiki takes precedence over the project and all-wikis branches; in that case
            // wikiId is sent as project_id and request id stays 384.
            if(moveMenuWiki) {
                url = Constants.JSON_GET_URL + "v2/wikis.json?mode=all&project_id=" + wikiId;
                url = url + "&hierarchy=lru&limit=" + Constants.WIKIS_LIMIT + "&offset=" + offset ;
            } else if(projectId != null && !projectId.isEmpty()) {
                // Project-scoped requests use id 389 so the handler can tell them from plain wiki
                // lists.
                requestId = 389;

                if (wikiId.equalsIgnoreCase(Constants.RECENT_WIKI_ID))
                    url = Constants.JSON_GET_URL + "v2/wikis.json?mode=" + wikiId + "&hierarchy=lru" + "&project_id=" + projectId;
                else
                    url = Constants.JSON_GET_URL + "v2/wikis.json?mode=" + wikiId + "&hierarchy=lru" + "&project_id=" + projectId
                            + "&limit=" + Constants.WIKIS_LIMIT
                            + "&offset=" + offset;
            } else if(wikiId.equalsIgnoreCase(Constants.ALL_WIKIS_ID)) {
                url = Constants.JSON_GET_URL + "v2/wikis/conversation_for_tree.json?"+"limit="+Constants.WIKIS_LIMIT+"&offset="+offset;
            }
            // projectId may be null or empty here and is still placed in requestParam; extraInfo
            // carries wikiId for matching the response.
            String[] requestParam = {String.valueOf(offset), projectId};
            Transaction transaction = new Transaction(1,
                    "GET", url, Utility.getCookie(), requestId, requestParam,
                    Cache.responseHandler, listener, null, 1);
            transaction.extraInfo = wikiId;
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    /**
     * Same URL selection as getWikisById, except the caller chooses the request id; that id is
     * overridden to 389 whenever a non-empty projectId is given and moveMenuWiki is false.
     */
    public static void getWikisByIdType(ICacheModifiedListener listener, String wikiId, String projectId,
                                        Context context, int requestId, int offset,
                                        int searchPageCount, boolean moveMenuWiki) {
        int wikisLimit = Constants.WIKIS_LIMIT;
        String url;
        if(wikiId.equalsIgnoreCase(Constants.RECENT_WIKI_ID)) {
            url = Constants.JSON_GET_URL + "v2/wikis.json?&hierarchy=lru&mode=" + wikiId;
        } else {
            url = Constants.JSON_GET_URL + "v2/wikis.json?mode=" + wikiId + "&limit=" + wikisLimit + "&hierarchy=lru&offset=" + offset;
        }
        if(Utility.isNetworkAvailable(context)) {
            if(moveMenuWiki) {
                url = Constants.JSON_GET_URL + "v2/wikis.json?mode=all&project_id=" + wikiId;
                url = url + "&hierarchy=lru&limit=" + Constants.WIKIS_LIMIT + "&offset=" + offset ;
            } else if(projectId != null && !projectId.isEmpty()) {
                requestId = 389;
                if (wikiId.equalsIgnoreCase(Constants.RECENT_WIKI_ID))
                    url = Constants.JSON_GET_URL + "v2/wikis.json?mode=" + wikiId + "&hierarchy=lru" + "&project_id=" + projectId;
                else {
                    url = Constants.JSON_GET_URL + "v2/wikis.json?mode=" + wikiId + "&hierarchy=lru" + "&project_id=" + projectId
                            + "&limit=" + Constants.WIKIS_LIMIT
                            + "&offset=" + offset;
                }
            } else {
                if(wikiId.equalsIgnoreCase(Constants.ALL_WIKIS_ID)) {
                    url = Constants.JSON_GET_URL + "v2/wikis/conversation_for_tree.json?"+"limit="+Constants.WIKIS_LIMIT+"&offset="+offset;
                }
            }


            String[] requestParam = {String.valueOf(offset), projectId};
            Transaction transaction = new Transaction(1,
                    "GET", url, Utility.getCookie(), requestId, requestParam,
                    Cache.responseHandler, listener, null, 1);
            transaction.extraInfo = wikiId;
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void giveRatingCourse(@NotNull ICacheModifiedListener listener, @NotNull String rating, @Nullable String comment, String courseId, boolean isToshow) {
        // comment may be null and is passed through unchanged; only rating is run through
        // encodeTags.
        String[] requestParams = {comment, Utility.encodeTags(rating), String.valueOf(isToshow)};
        String url = Constants.JSON_GET_URL + "v2/learn/courses/"+courseId+"/learn_ratings.json";
        Transaction transaction = new Transaction(1,
                "POST", url, Utility.getCookie(), 606, requestParams,
                Cache.responseHandler, listener, courseId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void inviteGuestUsers(ICacheModifiedListener listener, String members, String id, int type, String message) {
        String[] requestParams = {"", "", members, message};
        // Types other than 1, 2 or 3 keep an empty URL and blank leading parameters, yet the
        // request is still queued.
        String url = "";
        if (type == 2)
        {
            requestParams = new String[]{"group", "", members, message};
            url = Constants.JSON_GET_URL+"groups"+"/"+id+"/"+"members"+"/"+"manage.json?send_member_list=" + false;
        }
        else if(type == 1)
        {
            requestParams = new String[]{"project", "", members, message};
            url = Constants.JSON_GET_URL+"projects"+"/"+id+"/"+"members"+"/"+"manage.json?send_member_list=" + false;
        }
        else if(type == 3)
        {
            requestParams = new String[]{"department", "", members, message};
            url = Constants.JSON_GET_URL+"departments"+"/"+id+"/"+"members"+"/"+"manage.json?send_member_list=" + false;
        }

        // The extra object carries an empty colleague list and the target id under "project_id"
        // for every type, including groups and departments.
        HashMap<String, Object> selectedItems = new HashMap<>();
        ArrayList<String> items = new ArrayList<>();
        selectedItems.put("selectedColleagueList", items);
        selectedItems.put("project_id", id);

        Transaction transaction = new Transaction(1,
                "PUT", url, Utility.getCookie(), 456, requestParams,
                Cache.responseHandler, listener, selectedItems, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void makePostArchiveUnarchiveRequest(ICacheModifiedListener listener, String id, boolean isPostArchived) {
        String url = Constants.JSON_GET_URL+"posts"+"/"+id;
        String[] requestParam = {};
        // The flag describes the current state: an archived post is sent to unarchive (id 656),
        // otherwise to archive (id 655).
        url += isPostArchived ? "/unarchive.json" : "/archive.json";

        int requestId = isPostArchived ? 656 : 655;

        Transaction transaction = new Transaction(1, "PUT", url,
                Utility.getCookie(), requestId, requestParam, Cache.responseHandler, listener, id, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void markAsCompleteTodo(ToDoItem toDoItem, ICacheModifiedListener listener) {
        String url = Constants.JSON_GET_URL + "todos/"+ toDoItem.id+ "/mark_completed.json";
        String[] requestParam = {Engage.sessionId};

        Transaction transaction = new Transaction(1,
                "GET", url, Utility.getCookie(), 164, requestParam,
                Cache.responseHandler, listener, toDoItem, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void markDMAsUnread(String id,  ICacheModifiedListener listener, Context context) {
        if (Utility.isNetworkAvailable(context)) {
            final String url = Constants.JSON_GET_URL + "feeds/direct_messages/mark_as_unread.json" + "?" + "feed_id=" + id + "&" + "mark_as=" + "Unread";
            Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 472, null, Cache.responseHandler, listener, id, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void pinUnpinChatConversation(ICacheModifiedListener listener, String convId) {
        String[] requestParam = new String[]{convId};
        String url = Constants.JSON_GET_URL+"v2/chats/pin_unpin_chat.json";

        Transaction transaction = new Transaction(1,
                "POST", url, Utility.getCookie(), 689, requestParam,
                Cache.responseHandler, listener, convId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void pinUnpinCourse(ICacheModifiedListener listener, LearnModel object) {
        String pinUnpinCourseMethod = "v2/learn/my_learning/pin_unpin_course.json";
        String url = Constants.JSON_GET_URL + pinUnpinCourseMethod;
        String[] requestParam = {object.getId()};

        Transaction transaction = new Transaction(1,
                "POST", url, Utility.getCookie(), 602, requestParam,
                Cache.responseHandler, listener, object, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void pinUnpinNote(@Nullable ICacheModifiedListener listener, boolean isNotePinned, @NotNull String noteId) {
        // Requests are skipped when completeUrl is null; the listener is not notified.
        if (Engage.completeUrl == null) {
            return;
        }

        final String url;
        final String requestMethod;
        final int requestId;
        // Pinning uses POST to pin.json with id 533, and unpinning uses DELETE to unpin.json with
        // id 534, so method and id must change together.
        if (isNotePinned) {
            url = Constants.JSON_GET_URL+ "v2/notes/" + noteId + "/pin.json";
            requestId = 533;
            requestMethod = "POST";
        } else {
            url = Constants.JSON_GET_URL+ "v2/notes/" + noteId + "/unpin.json";
            requestId = 534;
            requestMethod = "DELETE";
        }

        Transaction transaction = new Transaction(1,
                requestMethod, url, Utility.getCookie(), requestId, new String[1],
                Cache.responseHandler, listener, noteId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void pinUnpinTracker(@Nullable ICacheModifiedListener listener, boolean isTrackerPinned, @NotNull String trackerId) {
        if (Engage.completeUrl == null) {
            return;
        }

        final String url;
        // Trackers use PUT for both directions and share request id 579; only the path differs.
        if (isTrackerPinned) {
            url = Constants.JSON_GET_URL+ "v2/trackers/" + trackerId + "/pin.json";
        } else {
            url = Constants.JSON_GET_URL+ "v2/trackers/" + trackerId + "/unpin.json";
        }

        Transaction transaction = new Transaction(1,
                "PUT", url, Utility.getCookie(), 579, new String[1],
                Cache.responseHandler, listener, trackerId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void refreshColleaguesRequest(ICacheModifiedListener listener) {
        String[] requestParam = {Engage.sessionId};
        String url = Constants.JSON_GET_URL+"users/following.json";

        Transaction transaction = new Transaction(1,
                "GET", url, Utility.getCookie(), 54, requestParam,
                Cache.responseHandler, listener, null, 1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
}
