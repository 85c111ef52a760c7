/*
 * Models a team or group conversation built either from an id and name or from a server map of
 * short keys, with per-team module flags, guest permissions and mention text. merge copies a
 * freshly parsed team into the cached one, overwriting most flags but keeping some text fields
 * unless the newer value is present. Static collections such as masterTeamFeedsList are shared by
 * every team, and editProjectFeed updates a feed held there. As a Mentionable, the team shows its
 * human-readable mention text in FULL and PARTIAL display modes.
 */
package com.ms.engage.Cache;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.ms.engage.mentions.Mentionable;
import com.ms.engage.model.CoreValue;
import com.ms.engage.model.Idea;
import com.ms.engage.model.IdeaCampaign;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.model.MConversation;

public class Project extends MConversation implements Mentionable{

    public transient Drawable  profileImage;
    public transient ArrayList<Feed> primaryTeamfeeds = new ArrayList<>();
    public transient ArrayList<Feed> secondaryTeamfeeds = new ArrayList<>();
    public transient ArrayList<Feed> mentionTeamfeeds = new ArrayList<>();
    public transient ArrayList<Feed> pinnedTeamFeeds = new ArrayList<>();
    public transient ArrayList<Feed> myFeedsTeamfeeds = new ArrayList<>();
    public transient ArrayList<Feed> unreadTeamFeeds = new ArrayList<>();
    /**
     * Static, so one map keyed by feed id is shared by every team; editProjectFeed looks feeds up
     * here.
     */
    public transient static ConcurrentHashMap<String, Feed> masterTeamFeedsList = new ConcurrentHashMap<>();
    public transient static ArrayList<EngageNotification> allTeamNotificationsList = new ArrayList<>();
    public transient static MModelVector<IdeaCampaign> teamIdeaCampaignList = new MModelVector<>();
    public transient static MModelVector<IdeaCampaign> teamIdeaCampaignListLite = new MModelVector<>();
    public transient static MModelVector<Idea> teamIdeaList = new MModelVector<>();

    public transient ArrayList<String> modulePrefs = new ArrayList<>();
    public boolean isWikiEnabled;
    public boolean isWallEnabled = true;
    public boolean isChatEnabled;
    public boolean isPostEnabled;
    public boolean isIdeaEnabled;
    public boolean isMemberEnabled;
    public boolean isMyGroup;
    public boolean isPageEnabled;
    public boolean isMentionEnabled = true;
    public boolean canGuestDoChat;
    public boolean isReadOnlyAccessForGuest;
    public boolean canGuestCreateTask;
    public boolean canGuestViewMembers;
    public boolean canGuestInviteMembers;
    public String description;
    public String landingPage;
    public String pageLable = "Pages";
    public String mlink;
    public String emailID;
    public boolean isPinned;
    public boolean canEdit;
    public boolean isCalendarEnabled;
    public boolean isLearnEnabled;
    public boolean isArchived;
    public boolean isFeedsRequestSent;
    public int notificationSetting;
    public int landingPageIndex = -1;
    public String defalutMembership = "";
    public int canPost =0;

    /**
     * Values for uploadAccess; ANYONE equals the field's default of zero.
     */
    public static final int ANYONE = 0;
    public static final int ME_AND_ADMIN = 1;
    public int uploadAccess;
    public String startDate =null;
    public String completionDate = null;
    public boolean hasGuestUsers;
    public boolean isPrivate;

    public transient ArrayList<Post> posts;
    public transient ArrayList<Post> wikis;

    public boolean canPostAnnouncement = true;

    public boolean isOfficeLocationGrp =false;

    public String teamMention = "";
    public String teamHumanMention = "";
    public transient ArrayList<CoreValue> coreValues = new ArrayList<>();

    public boolean isSecret;
    public boolean isGuestEnabled;
    public boolean isTaskEnabled;
    public boolean isFileEnabled;
    public boolean isOpportunity;

    /**
     * Lighter constructor: marks the conversation as a group and picks the next UI color, but
     * leaves posts and wikis unset, unlike the seven-argument constructor.
     */
    public Project(String teamId, String teamName) {
        super(teamId, Utility.decodeData(teamName), 0);
        isGroup = true;
        bgColor = UiUtility.getNextColor();
    }

    /**
     * "Y" in any case marks the team private, while canInviteMembers is set only for an exact "Y";
     * a null canInviteMembers leaves the value inherited from MConversation.
     */
    public Project(String teamId, String teamName, String isPrivate, String profileImageUrl, int type, String creatorId, String canInviteMembers) {
        super(teamId, Utility.decodeData(teamName), 0);
        if (isPrivate != null && isPrivate.equalsIgnoreCase("Y")) {
            this.isPrivate = true;
        }
        this.profileImageUrl = profileImageUrl;
        this.teamType = type;
        if (canInviteMembers != null) {
            this.canInviteMembers = canInviteMembers.equals("Y") ? true : false;
        }

        this.creatorID = creatorId;
        isGroup = true;
        posts = new ArrayList<>();
        wikis = new ArrayList<>();
        bgColor = UiUtility.getNextColor();
    }

    /**
     * Builds a team from a parsed server map, passing the values under keys OI, ON, IZ, UU, RB and
     * OC to the seven-argument constructor with type 1, then reads optional keys. For the flag
     * keys below, any value other than exactly "Y" leaves the matching flag false.
     */
    public Project(HashMap map) {
        this((String) map.get("OI"), Utility.decodeData((String) map.get("ON")), (String) map.get("IZ"), (String) map.get("UU"), 1, (String) map.get("RB"), (String) map.get("OC"));

        if (map.containsKey("DK")) {
            if (map.get("DK") != null) {
                description = (String) map.get("DK");
            }
        }

        // Any upload value other than "E" restricts uploads to ME_AND_ADMIN; "E" opens them to
        // ANYONE, and a missing or null entry keeps the default zero, which is ANYONE.
        if (map.containsKey("UX")) {
            if (map.get("UX") != null) {
                if (!map.get("UX").equals("E")) {
                    uploadAccess = Project.ME_AND_ADMIN;
                } else {
                    uploadAccess = Project.ANYONE;
                }
            }
        }

        // The first ten characters are read as seconds and three zeros appended to give
        // milliseconds, so "1234567890123" becomes 1234567890000. A shorter or non-numeric string
        // throws, which is caught and printed, leaving last-active unset.
        try {
            String ts = (String) map.get("AA");
            if (ts != null) {
                setLastActiveAt(Long.parseLong(ts.substring(0, 10) + "000"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (map.containsKey("IE")) {
            if (map.get("IE").equals("Y"))
                isMyGroup = true;
        }

        if (map.containsKey("IGE")) {
            if (map.get("IGE").equals("Y"))
                isGuestEnabled = true;
        }

        if (map.containsKey("ITE")) {
            if (map.get("ITE").equals("Y"))
                isTaskEnabled = true;
        }

        if (map.containsKey("IFE")) {
            if (map.get("IFE").equals("Y"))
                isFileEnabled = true;
        }
        if (map.containsKey("IS")) {
            if(map.get("IS").equals("Y"))
                isSecret = true;
        }
        if (map.containsKey("IOR")) {
            if(map.get("IOR").equals("Y"))
                isOpportunity = true;
        }
    }

    public void setCreatedAt(long joiningOn) {
        createdAt = joiningOn;
    }

    /**
     * Ids compare case-insensitively, and obj is cast to MConversation, so any conversation with
     * the same id matches.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null)
            return id.equalsIgnoreCase(((MConversation) obj).id);
        else
            return false;
    }

    @Override
    public MentionDeleteStyle getDeleteStyle() {
        return MentionDeleteStyle.FULL_DELETE;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @NonNull
    public String toString() {
        return name;
    }

    /**
     * Copies a newer team into this cached one and always returns true. Most flags and permissions
     * are overwritten as sent; link, membership, dates, description and permission are only
     * replaced when the incoming value is not null, and mention and email strings only when also
     * non-empty.
     */
    public boolean merge(Project team) {
        super.merge(team);
        uploadAccess = team.uploadAccess;
        canInviteMembers = team.canInviteMembers;
        isGuestEnabled = team.isGuestEnabled;
        isTaskEnabled = team.isTaskEnabled;
        isFileEnabled = team.isFileEnabled;

        if (team.mlink != null)
            mlink = team.mlink;
        if (team.defalutMembership != null)
            defalutMembership = team.defalutMembership;
        if (team.startDate != null)
            startDate = team.startDate;
        if (team.completionDate != null)
            completionDate = team.completionDate;
        isSecret = team.isSecret;
        isDetailsAvailable = team.isDetailsAvailable;
        // Merging can clear isOpportunity but never set it.
        if(!team.isOpportunity)
            isOpportunity = false;

        if (team.description != null)
            description = team.description;
        if (team.imPermission != null)
            imPermission = team.imPermission;

        isPageEnabled = team.isPageEnabled;
        isWikiEnabled = team.isWikiEnabled;
        isPostEnabled = team.isPostEnabled;
        isWallEnabled = team.isWallEnabled;
        isMemberEnabled = team.isMemberEnabled;
        isIdeaEnabled = team.isIdeaEnabled;
        isChatEnabled = team.isChatEnabled;
        isMyGroup = team.isMyGroup;
        isPrivate = team.isPrivate;
        pageLable = team.pageLable;
        canGuestViewMembers = team.canGuestViewMembers;
        canGuestDoChat = team.canGuestDoChat;
        isReadOnlyAccessForGuest = team.isReadOnlyAccessForGuest;
        landingPage = team.landingPage;
        hasGuestUsers = team.hasGuestUsers;
        canGuestCreateTask = team.canGuestCreateTask;
        isPinned = team.isPinned;
        canEdit = team.canEdit;
        isCalendarEnabled = team.isCalendarEnabled;
        isLearnEnabled = team.isLearnEnabled;
        memberTotalCount = team.memberTotalCount;
        notificationSetting = team.notificationSetting;
        canGuestInviteMembers = team.canGuestInviteMembers;
        // The cached drawable is dropped when the incoming image URL is set and the current one is
        // null or differs from it ignoring case, so the old picture is not shown for a new URL.
        if (team.profileImageUrl != null && (profileImageUrl == null || !profileImageUrl.equalsIgnoreCase(team.profileImageUrl))) {
            profileImage = null;
        }

        // A null or empty module list leaves the current preferences; a non-empty one replaces
        // them inside the same list object.
        if (team.modulePrefs != null && !team.modulePrefs.isEmpty()) {
            modulePrefs.clear();
            modulePrefs.addAll(team.modulePrefs);
        }
        isMentionEnabled = team.isMentionEnabled;
        canPostAnnouncement = team.canPostAnnouncement;
        isOfficeLocationGrp = team.isOfficeLocationGrp;
        if (team.teamMention != null && !team.teamMention.isEmpty() )
            teamMention = team.teamMention;
        if (team.teamHumanMention != null && !team.teamHumanMention.isEmpty() )
            teamHumanMention = team.teamHumanMention;

        // coreValues takes the incoming list reference as is, even when null.
        coreValues =team.coreValues;

        if (team.emailID != null && !team.emailID.isEmpty() )
            emailID = team.emailID;

        return true;
    }

    @Override
    public String getTextForDisplayMode(MentionDisplayMode displayMode) {
        // FULL wraps the human-readable mention in single spaces. PARTIAL returns the first word
        // only when the mention has at least two space-separated words; otherwise it falls through
        // to default and returns an empty string, so "Sales Team" gives "Sales" and "Sales" gives
        // "".
        switch (displayMode) {
            case FULL:
                String llo = " ";
                return llo + teamHumanMention + " ";
            case PARTIAL:
                String[] spl = teamHumanMention.split(" ");
                if (spl.length > 1)
                    return spl[0];
            default:
                return "";
        }
    }

    /**
     * Same spaced text as the FULL display mode.
     */
    public String getPrimaryText() {
        String llo = " ";
        return llo + teamHumanMention + " ";
    }

    /**
     * Applies an edit to the copy of feed kept in the shared master map; if that map has no entry
     * for feed.id nothing changes. The full message and header title are rebuilt from the passed
     * feed's category, users and type with the new message, and isEdited is set to myPost.
     */
    public void editProjectFeed(Feed feed, boolean myPost, String message) {
        Feed team_Feed = masterTeamFeedsList.get(feed.id);
        if (team_Feed != null) {
            team_Feed.feedMessage = message;
            team_Feed.fullFeedMessage = feed.getFullFeedMessage(feed.category, feed.toUserName, feed.fromUserId, feed.toUserId, feed.name, feed.feedType, message, feed.platform, feed.title, feed.convName);
            team_Feed.isEdited = myPost;
            team_Feed.feedHeaderTitle = UiUtility.processFeedHeaderTitle(feed.toUserName, feed.toUserId, feed.name, feed.toUserId, feed.category, feed.convName, feed.feedRawTitle, feed.feedType);

            team_Feed.feedHeaderMessage = UiUtility.processFeedHeaderMessage(message);
        }
    }
}
