package com.ms.engage.Cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import ms.imfusion.model.MModel;

/**
 * A feed addressed to chosen users (everyone posts, gratitude, praise and other recognition feeds
 * that carry a "TU" recipient list). Like DirectMessage it keeps the recipients' names, IDs and
 * resolved users in three lists; FeedTable stores it with Constants.IS_APPMESSAGE.
 */
public class AppMessage extends Feed {

    public ArrayList<EngageUser> toUsers = new ArrayList<>();
    public ArrayList<String> toUserNameList = new ArrayList<>(); // names of the recipients
    public ArrayList<String> toUserIDList = new ArrayList<>(); // ids of the recipients
    public ArrayList<EngageUser> storyUsersList = new ArrayList<>();

    public AppMessage(String feedId, String feedType, String name, String feedMessage, String convId,
                      String convName, String fromUserId, String toUserId, String platform, String createdAt,
                      String isLocked, String category, String pollLabel1, String pollLabel2, String pollLabel3,
                      String title, String imgUrl, boolean isUnseen, String remaningUserCount, String vote,
                      String isPollClosed, String isUpdating, String mLink, String img, String toUsersList,
                      int likeCount, String isLiked) {
        super(feedId, feedType, name, feedMessage, convId, convName, fromUserId, toUserId, platform, createdAt,
                isLocked, category, pollLabel1, pollLabel2, pollLabel3, title, imgUrl, isUnseen,
                remaningUserCount, vote, isPollClosed, isUpdating, mLink, img, likeCount, isLiked);
        // Comma separated names of the recipients
        if (toUsersList != null) {
            StringTokenizer tokenizer = new StringTokenizer(toUsersList, ",");
            while (tokenizer.hasMoreTokens()) {
                toUserNameList.add(tokenizer.nextToken());
            }
        }
    }

    public AppMessage(HashMap feedDict) {
        super(feedDict);
        // "TU" holds the recipients' ids
        if (feedDict.containsKey("TU")) {
            ArrayList<String> toUserIds = (ArrayList<String>) feedDict.get("TU");
            if (toUserIds != null) {
                for (int i = 0; i < toUserIds.size(); i++) {
                    toUserIDList.add(toUserIds.get(i));
                    EngageUser user = MAColleaguesCache.getInstance().getColleague(toUserIds.get(i));
                    if (user != null) {
                        toUsers.add(user);
                        toUserNameList.add(user.name);
                    }
                }
            }
        }
        // "story_users" holds the users (id, name) who posted stories to the feed
        if (feedDict.get("story_users") instanceof ArrayList) {
            for (Object item : (ArrayList) feedDict.get("story_users")) {
                if (!(item instanceof HashMap))
                    continue;
                String id = "" + ((HashMap) item).get("id");
                EngageUser user = MAColleaguesCache.getInstance().getColleague(id);
                storyUsersList.add(user != null ? user : new EngageUser(id, "" + ((HashMap) item).get("name")));
            }
        }
    }

    /**
     * Adds the comma separated recipient ids, resolving each through the colleague cache.
     */
    public void setUserIDList(String idList) {
        if (idList != null) {
            StringTokenizer tokenizer = new StringTokenizer(idList, ",");
            while (tokenizer.hasMoreTokens()) {
                String s = tokenizer.nextToken();
                toUserIDList.add(s);
                EngageUser colleague = MAColleaguesCache.getInstance().getColleague(s);
                if (colleague != null) {
                    toUsers.add(colleague);
                }
            }
        }
    }

    @Override
    public boolean merge(MModel model) {
        super.merge(model);
        if (model instanceof AppMessage) {
            AppMessage msg = (AppMessage) model;
            toUserNameList = msg.toUserNameList;
            toUserIDList = msg.toUserIDList;
            toUsers = msg.toUsers;
            storyUsersList = msg.storyUsersList;
        }
        return true;
    }
}
