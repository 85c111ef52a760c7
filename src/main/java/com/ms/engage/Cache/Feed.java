/*
 * Represents one feed post as a Room entity and builds it from a server key map, from positional
 * values or from stored values, turning "Y"/"N" strings into flags and deriving display text,
 * category index, poll counts, comments and attachments. The HashMap constructor first delegates
 * to the positional constructor and then reads the map's extra keys. It looks up names and project
 * privacy in MAColleaguesCache and MATeamsCache. merge copies a newer Feed's fields into this
 * cached instance. viewProperty depends on the attachments list, so every path that builds or
 * changes a Feed recomputes it last.
 */
package com.ms.engage.Cache;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.ms.engage.Engage;
import com.ms.engage.model.CoreValue;
import com.ms.engage.model.FeedActions;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.model.MangoReferences;
import com.ms.engage.model.QuizSurveyModel;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.model.MModel;
import ms.imfusion.model.MUser;

/**
 * Room table keyed by feedId. Constructors that take an id pass the same value to MModel, so id
 * and feedId match. Fields of non-primitive types are stored through FeedTypeConverter.
 */
@Entity
public class Feed extends MModel {

    public String convId;

    public String fromUserId;
    public String toUserId;

    /**
     * Primary key and never null for rows built by the id-taking constructors. merge also
     * overwrites it with the other feed's value.
     */
    @NonNull
    @PrimaryKey
    public String feedId;

    public String feedType;
    public String convName;
    public String name;

    public String yourVote;
    public String category;

    public String createdAt;
    public String updatedAt;
    public String feedMessage;
    public String fullFeedMessage;
    public String platform;

    /**
     * Three fixed poll options with their own counters. Counts gathered from comment votes are
     * kept separately in pollOptionsValuesMap by option index.
     */
    public String pollLable1;
    public int pollVote1;

    public String pollLable2;
    public int pollVote2;

    public String pollLable3;
    public int pollVote3;

    public boolean isPollClosed;

    /**
     * Both flags start from the IZ/isLocked string in the positional constructors. The map
     * constructor can then replace them from the IS key and from the conversation's Project.
     */
    public boolean isLocked;
    public boolean isSecret;

    public String strippedDesc;
    /**
     * transient, so it is left out of Java serialization. Only the URL in activityImgurl survives
     * a round trip.
     */
    public transient Drawable activityImg = null;
    public String activityImgurl;
    public String watchedSubCategory;

    public String mLink;

    public String title;
    public String imgUrl;
    public int likeCount;
    public int superlikeCount;
    public int hahaCount;
    public int yayCount;
    public int wowCount;
    public int sadCount;
    public boolean isLiked;
    public boolean isUnseen;
    public boolean isUpdating;
    public boolean isSuperliked;
    public boolean isHaha;
    public boolean isYay;
    public boolean isWow;
    public boolean isSad;
    public String toUserName;
    public boolean isWatched;
    public String subCategory;
    public String msgContentUrl;
    public boolean isMention;
    public boolean isAcked;
    public boolean isAttachmentContainVideo;
    public int totalNewsCount;
    public int totalViewCount;
    public String ideaCampTitle;

    /**
     * Room cannot hold these types in a column directly, so each one is written and read through
     * FeedTypeConverter.
     */
    @TypeConverters(FeedTypeConverter.class)
    public FeedActions feedAction;

    @TypeConverters(FeedTypeConverter.class)
    public ArrayList<String> projectIdList;

    @TypeConverters(FeedTypeConverter.class)
    public ViewProperties viewProperty;

    /**
     * Index of category in Constants.STR_CATEGORY_ARRAY, or -1 when no entry matches. For example,
     * a category equal to the third entry gives 2.
     */
    public int intCategory = -1;
    public String remainingUserCount = "";

    /**
     * Shows the comment view by default. Reached only through getIntance.
     */
    private Feed(String id)
    {
        super (id);
        viewProperty = new ViewProperties();
        viewProperty.showCommentView = true;
    }


    /**
     * Sets category to "" rather than null, because updateCategoryIndex and several later checks
     * call methods on category without a null test.
     */
    public static Feed getIntance(String id)
    {
        Feed entity = new Feed(id);
        entity.feedId = id;
        entity.category = "";
        return entity;
    }

    /**
     * Two feeds are equal when their MModel ids match ignoring letter case, so "AbC" equals "abc".
     */
    @Override
    public boolean equals(Object o)
    {
        Feed f = (Feed) o;
        if (this.id.equalsIgnoreCase(f.id)) {
            return true;
        }
        return false;
    }


    /**
     * Builds a feed from positional wire values. isUpdating and createdAt must not be null,
     * because equals and trim are called on them. category must not be null, because
     * updateCategoryIndex calls equalsIgnoreCase on it. A "Y" value sets a flag; any other value
     * leaves it false.
     */
    public Feed(
            String feedId,
            String feedType, String name, String feedMessage,
            String convId, String convName, String fromUserId,
            String toUserId, String platform, String createdAt,
            String isLocked, String category, String pollLabel1,
            String pollLabel2, String pollLabel3, String title,
            String imgUrl, boolean isUnseen,
            String remaningUserCount, String vote,
            String isPollClosed, String isUpdating, String mLink,
            String img, int likeCount, String isLiked) {
        super(feedId);
        viewProperty = new ViewProperties();
        this.convId = convId;
        this.fromUserId = fromUserId;
        this.toUserId = toUserId;
        this.feedId = feedId;
        // "Y" marks the feed locked and "S" marks it secret. Any other value, or null, leaves both
        // false.
        if(isLocked!=null)
        {
            this.isLocked =isLocked.equals("Y");
            this.isSecret =isLocked.equals("S");
        }
        this.feedType = feedType;
        // convName is kept only for GRP or LST feeds that have a convId, and is decoded through
        // Utility.decodeData. Otherwise it stays null.
        if(feedType !=null&&(feedType.equals("GRP") || feedType.equals("LST")))
        {
            if(convId!=null)
            {
                this.convName = convName;
                this.convName = Utility.decodeData(this.convName);
            }
        }

        this.name = name;
        this.yourVote = vote;
        this.title = title;
        this.imgUrl = imgUrl;
        this.isUnseen = isUnseen;
        this.isUpdating = isUpdating.equals("Y");
        // When toUserId is not in the colleague cache, toUserName stays null, and that null
        // reaches getFullFeedMessage.
        MAColleaguesCache.getInstance();
        MUser user = MAColleaguesCache.getColleague(this.toUserId);
        if(user != null) {
            this.toUserName = user.name;
        }

        // PRV is stored as WAL. Every other type, including ALL, keeps its value.
        // getFullFeedMessage below receives the original parameter, not this renamed field.
        if (this.feedType == null || (!this.feedType.equals("GRP"))) {
            if (this.feedType != null && (this.feedType.equals("PRV")))
                this.feedType = "WAL";
            else if (this.feedType != null && this.feedType.equals("ALL")) {
                this.feedType = "ALL";
            }
        }
        // The category is assigned before updateCategoryIndex, because that method reads the field
        // rather than a parameter.
        this.category = category;
        this.updateCategoryIndex ();
        this.fullFeedMessage = getFullFeedMessage(category, toUserName, this.fromUserId, this.toUserId, this.name, feedType, feedMessage, platform, title, convName);
        this.platform = platform;
        this.createdAt = createdAt.trim();

        // For category O, each non-blank label becomes an option with a zero count. A vote of "1"
        // to "3" is replaced by that option's label text. For example, vote "2" with label2 "Blue"
        // stores yourVote "Blue". Any other vote keeps the raw value set earlier.
        if(this.category != null && this.category.equals("O"))
        {																					// Make Poll
            if(pollLabel1!=null && pollLabel1.trim().length()>0) { this.pollLable1=pollLabel1; this.pollVote1=0;}
            if(pollLabel2!=null && pollLabel2.trim().length()>0) { this.pollLable2=pollLabel2; this.pollVote2=0;}
            if(pollLabel3!=null && pollLabel3.trim().length()>0) { this.pollLable3=pollLabel3; this.pollVote3=0;}

            if(vote!=null)
            {
                if(vote.equals("1"))	   this.yourVote=pollLabel1;
                else if(vote.equals("2"))	this.yourVote=pollLabel2;
                else if(vote.equals("3"))    this.yourVote=pollLabel3;
            }

            // Set only when a value is given; a null leaves the default false.
            if(isPollClosed!=null)
            {
                this.isPollClosed =!isPollClosed.equals("Y");
            }
        }

        // For category E, the labels are only unicode-decoded. No counters are touched.
        if(this.category != null && this.category.equals("E"))
        {
            if(pollLabel1!=null && pollLabel1.trim().length()>0) { this.pollLable1=Utility.decodeUnicode(pollLabel1);}
            if(pollLabel2!=null && pollLabel2.trim().length()>0) { this.pollLable2=Utility.decodeUnicode(pollLabel2);}
            if(pollLabel3!=null && pollLabel3.trim().length()>0) { this.pollLable3=Utility.decodeUnicode(pollLabel3);}
        }

        this.feedMessage = feedMessage;
        this.mLink = mLink;
        this.likeCount=likeCount;
        if(isLiked!=null)
        {
            this.isLiked = isLiked.equals("Y");
        }
        // Computed last because showExpandableView reads this feed. attachments is still empty at
        // this point, so the line count is 14.
        this.viewProperty.showCommentView = UiUtility.showExpandableView(this);
        this.viewProperty.maxLineCountToShow = computeMaxLineCount();
    }

    /**
     * Same steps as the first positional constructor, plus ideaTitle and ideaCampId. Here isLocked
     * reads only "Y", and category E labels are not decoded.
     */
    public Feed(
            String feedId,
            String feedType, String name, String feedMessage,
            String convId, String convName, String fromUserId,
            String toUserId, String platform, String createdAt,
            String isLocked, String category, String pollLabel1,
            String pollLabel2, String pollLabel3, String title,
            String imgUrl, boolean isUnseen,
            String remaningUserCount, String vote,
            String isPollClosed, String isUpdating, String mLink,
            String img, int likeCount, String isLiked,
            String ideaTitle, String ideaCampId) {
        super(feedId);
        viewProperty = new ViewProperties();
        this.convId = convId;
        this.fromUserId = fromUserId;
        this.toUserId = toUserId;
        this.feedId = feedId;
        if(isLocked!=null)
        {
            this.isLocked =isLocked.equals("Y");
        }
        this.feedType = feedType;
        if(feedType !=null&&(feedType.equals("GRP")||feedType.equals("LST")))
        {
            if(convId!=null)
            {
                this.convName = convName;
                this.convName = Utility.decodeData(this.convName);
            }
        }

        this.name = name;
        this.yourVote = vote;
        this.title = title;
        this.imgUrl = imgUrl;
        this.isUnseen = isUnseen;
        this.isUpdating = isUpdating.equals("Y");
        MAColleaguesCache.getInstance();
        MUser user = MAColleaguesCache.getColleague(this.toUserId);
        if(user != null) {
            this.toUserName = user.name;
        }

        if (this.feedType == null || (!this.feedType.equals("GRP"))) {
            if (this.feedType != null && (this.feedType.equals("PRV")))
                this.feedType = "WAL";
            else if (this.feedType != null && this.feedType.equals("ALL")) {
                this.feedType = "ALL";
            }
        }
        this.category = category;
        this.updateCategoryIndex ();
        this.ideaTitle = ideaTitle;
        this.ideaCampId = ideaCampId;
        this.fullFeedMessage = getFullFeedMessage(category, toUserName, this.fromUserId, this.toUserId, this.name, feedType, feedMessage, platform, title, convName);
        this.platform = platform;
        this.createdAt = createdAt.trim();

        if(this.category != null && this.category.equals("O"))
        {																					// Make Poll
            if(pollLabel1!=null && pollLabel1.trim().length()>0) { this.pollLable1=pollLabel1; this.pollVote1=0;}
            if(pollLabel2!=null && pollLabel2.trim().length()>0) { this.pollLable2=pollLabel2; this.pollVote2=0;}
            if(pollLabel3!=null && pollLabel3.trim().length()>0) { this.pollLable3=pollLabel3; this.pollVote3=0;}

            if(vote!=null)
            {
                if(vote.equals("1"))	   this.yourVote=pollLabel1;
                else if(vote.equals("2"))	this.yourVote=pollLabel2;
                else if(vote.equals("3"))    this.yourVote=pollLabel3;
            }

            if(isPollClosed!=null)
            {
                this.isPollClosed =!isPollClosed.equals("Y");
            }
        }

        this.feedMessage = feedMessage;
        this.mLink = mLink;
        this.likeCount=likeCount;
        if(isLiked!=null)
        {
            this.isLiked = isLiked.equals("Y");
        }
        this.viewProperty.showCommentView = UiUtility.showExpandableView(this);
        this.viewProperty.maxLineCountToShow = computeMaxLineCount();
    }

    /**
     * Rebuilds a feed from already-processed values. It decodes nothing except tags in
     * feedMessage, does no cache lookups and does not rename the feed type. createdAt is stored
     * untrimmed. category must be non-null for updateCategoryIndex.
     */
    public Feed(
            String feedId,
            String feedType, String name, String feedMessage,
            String fullFeedMessage, String convId, String convName,
            String fromUserId, String toUserId, String toUserName,
            String platform, String createdAt, boolean isLocked,
            String category, String pollLable1, String pollLable2,
            String pollLable3, int pollVote1, int pollVote2,
            int pollVote3, String title, String imgUrl,
            boolean isUnseen, String yourVote, boolean isPollClosed,
            String mLink, boolean isWatched, int likeCount,
            boolean isLiked) {
        super(feedId);
        viewProperty = new ViewProperties();
        this.convId = convId;
        this.fromUserId = fromUserId;
        this.toUserId = toUserId;
        this.feedId = feedId;
        this.isLocked = isLocked;
        this.feedType = feedType;
        this.convName = convName;
        this.category = category;
        this.updateCategoryIndex ();
        this.name = name;
        this.yourVote = yourVote;
        this.title = title;
        this.imgUrl = imgUrl;
        this.isUnseen = isUnseen;
        this.toUserName = toUserName;
        this.feedMessage = Utility.decodeTags(feedMessage);
        this.fullFeedMessage = fullFeedMessage;
        this.platform = platform;
        this.createdAt = createdAt;
        this.pollLable1 = pollLable1;
        this.pollVote1 = pollVote1;
        this.pollLable2 = pollLable2;
        this.pollVote2 = pollVote2;
        this.pollLable3 = pollLable3;
        this.pollVote3 = pollVote3;
        this.yourVote = yourVote;
        this.isPollClosed = isPollClosed;
        this.mLink = mLink;
        this.isWatched = isWatched;
        this.likeCount=likeCount;
        this.isLiked = isLiked;
        this.viewProperty.showCommentView = UiUtility.showExpandableView(this);
        this.viewProperty.maxLineCountToShow = computeMaxLineCount();
    }


    /**
     * Reads the map's COMMENT_LIST in order. A comment with a non-blank OZ value first adds its
     * poll votes through updatePoll, and it also sets yourVote only when its FD equals
     * Engage.felixId. When OZ is present, FD must be present too, because it is cast and compared
     * without a null test.
     */
    protected void addComments(HashMap map)
    {
        if(map.containsKey("COMMENT_LIST"))
        {
            ArrayList list = (ArrayList) map.get("COMMENT_LIST");
            int count = list.size();
            for(int i=0; i<count;i++)
            {
                final HashMap commentsMap = (HashMap) list.get(i);

                String tempPoll = (String) commentsMap.get("OZ");
                if(tempPoll!=null && tempPoll.trim().length()>0)
                {
                    if(((String)commentsMap.get("FD")).equals(Engage.felixId))
                    { updatePoll(tempPoll, true); }
                    else updatePoll(tempPoll, false);
                }

                Comment comment = new Comment(commentsMap);
                // a reply goes under its comment, newest first, as the composer puts it
                Comment parent = comment.parentID.equals("-1") ? null : getComment(comment.parentID);
                // getComment searches only top-level comments. A reply whose parent is itself a
                // reply, or whose parent appears later in the list, is added at the top level
                // instead.
                if (parent != null)
                    parent.childCommentList.add(0, comment);
                else
                    comments.add(comment);
            }
        }
    }

    /**
     * Field initializers run before every constructor body, so both collections exist but are
     * empty while the positional constructors compute the line count.
     */
    @TypeConverters(FeedTypeConverter.class)
    public ArrayList<Attachment> attachments=new ArrayList<>();
    @TypeConverters(FeedTypeConverter.class)
    public MModelVector<Comment> comments = new MModelVector<>() ;

    public Feed(HashMap map) {
        // LC is turned into text with a StringBuilder so that either a number or a string parses;
        // a missing LC becomes "null" and parseInt throws. "N" is passed for isUpdating so that
        // constructor never calls equals on null. The isUnseen argument is overwritten from
        // is_read below.
        this(
            (String) map.get("HI"),
            (String) map.get("HT"),
            Utility.decodeTags((String) map.get("ME")),
            Utility.decodeTags((String) map.get("MX")),
            (String) map.get("OI"),
            (String) map.get("ON"),
            (String) map.get("FD"),
            (String) map.get("HO"),
            (String) map.get("PF"),
            (String) map.get("SB"),
            (String) map.get("IZ"),
            (String) map.get("TE"),
            (String) map.get("label1"),
            (String) map.get("label2"),
            (String) map.get("label3"),
            (String) map.get("FTG"),
            Utility.convertToHDImage((String) map.get("UU")),
            false,
            null,
            (String) map.get("your_vote"),
            (String) map.get("PJ"),
            "N", // Updating
            (String) map.get("URL"),
            (String) map.get("WC"),
            Integer.parseInt(new StringBuilder().append(map.get("LC")).toString()),
            (String) map.get("ILC"));
        // the reactions other than Like: how many of each kind, and whether the user gave it
        if (map.containsKey("wow_count")) {
            // Read only when wow_count is present, and then every count key must hold a number. A
            // missing one becomes "null" and throws. The "Y".equals checks accept a missing flag
            // as false.
            superlikeCount = Integer.parseInt("" + map.get("superlike_count"));
            hahaCount = Integer.parseInt("" + map.get("haha_count"));
            yayCount = Integer.parseInt("" + map.get("yay_count"));
            wowCount = Integer.parseInt("" + map.get("wow_count"));
            sadCount = Integer.parseInt("" + map.get("sad_count"));
            isSuperliked = "Y".equals(map.get("is_superlike"));
            isHaha = "Y".equals(map.get("is_haha"));
            isYay = "Y".equals(map.get("is_yay"));
            isWow = "Y".equals(map.get("is_wow"));
            isSad = "Y".equals(map.get("is_sad"));
        }

        // Runs after the positional constructor, so poll labels already exist when comment votes
        // are counted.
        addComments(map);
        if(map.containsKey("ATTACHMENT_LIST"))
        {
            ArrayList list = (ArrayList) map.get("ATTACHMENT_LIST");
            int count = list.size();
            for(int i=0; i<count;i++)
            {
                final HashMap hashMap = (HashMap) list.get(i);
                // Each attachment map is tagged with this feed's id and an empty NI before an
                // Attachment is built. Plain attachments come first, then references, all in one
                // list.
                hashMap.put("HI", feedId);
                hashMap.put("NI", "");

                attachments.add(new Attachment(hashMap));
            }
        }

        if(map.containsKey("ATTACHMENT_REFERENCE_LIST"))
        {
            ArrayList list = (ArrayList) map.get("ATTACHMENT_REFERENCE_LIST");
            int count = list.size();
            for(int i=0; i<count;i++)
            {
                final HashMap attachmentMap = (HashMap) list.get(i);
                attachmentMap.put("HI", feedId);
                attachmentMap.put("NI", "");

                attachments.add(new Attachment(attachmentMap));
            }
        }
        // Keys that are absent leave documentID and activityImgurl at null.
        if(map.containsKey("AG"))
            documentID = (String) map.get("AG");

        if(map.containsKey("SL"))
            activityImgurl = (String) map.get("SL");

        // watchedSubCategory keeps the raw BUK text. isWatched is true for any non-empty value
        // other than N in any case. For example, "N" gives false, "" gives false, and "F" gives
        // true.
        if(map.containsKey("BUK"))
        {
            String tempStr = (String) map.get("BUK");
            if(tempStr!=null)
            {
                watchedSubCategory =  tempStr;
                isWatched = tempStr.length() > 0 && !tempStr.equalsIgnoreCase("N");
            }
        }
        // is_read: whether the user has read it ("false" shows its unread mark)
        isUnseen = "false".equals(map.get("is_read"));

        if(map.containsKey("VIS"))
        {
            String tempStr = (String) map.get("VIS");
            if(tempStr!=null) {
                prjFeedVisibility = tempStr;
            }
        }

        // Replaces the secret flag the positional constructor derived from IZ "S".
        if(map.containsKey("IS"))
        {
            String isSecret = (String) map.get("IS");
            if(isSecret!=null)
            {
                this.isSecret = isSecret.equals("Y");
            }
        }

        // A blank or missing CNT leaves commentCount at 0. A non-numeric value throws.
        if(map.containsKey("CNT"))
        {
            String temp_comment_count = (String) map.get("CNT");
            if(temp_comment_count!=null && temp_comment_count.trim().length()>0)
                commentCount = Integer.parseInt(temp_comment_count);
        }

        // hash_tags: Base64 text of a JSON array of the feed's tags, as the push message carries it
        if(map.get("hash_tags") != null)
        {
            try {
                JSONArray tags = new JSONArray(Utility.getBase64DecodedString(map.get("hash_tags") + ""));
                for (int i = 0; i < tags.length(); i++) {
                    JSONObject tag = tags.getJSONObject(i);
                    hashTags.add(new HashtagModel(tag.getString("id"), tag.getString("tag_name"), tag.getString("color"), "", tag.getBoolean("is_super_tag"), false, false));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Set even when parsing stopped partway. Tags added before a JSONException stay in
            // hashTags.
            isHashTag = !hashTags.isEmpty();
        }

        // Event fields are read only for category V. category must not be null here.
        if(category.equals("V"))
        {
            if(map.containsKey("ER"))
            {
                String tempString = (String) map.get("ER");
                if(tempString!=null)
                {
                    feedEventRSVPValue = tempString;

                    // An empty RSVP on a feed whose sender equals Engage.felixId is stored as "Y".
                    if(feedEventRSVPValue.length() == 0 && Engage.felixId.equalsIgnoreCase(fromUserId))
                    {
                        feedEventRSVPValue = "Y";
                    }
                }
            }

            if(map.containsKey("ES"))
            {
                String tempString = (String) map.get("ES");
                if(tempString!=null && !tempString.equalsIgnoreCase(""))
                {
                    feedEventStartDate = (tempString);
                    // A 10-character value gets three zeros appended, turning 1700000000 into
                    // 1700000000000. Values of any other length are kept as given.
                    if(feedEventStartDate.length() == 10)
                    {
                        feedEventStartDate = (new StringBuilder(String.valueOf(feedEventStartDate)).append("000").toString());
                    }
                }
            }

            if(map.containsKey("ED"))
            {
                String tempString = (String) map.get("ED");
                if(tempString!=null && !tempString.equalsIgnoreCase(""))
                {
                    feedEventEndDate = (tempString);
                    if(feedEventEndDate.length() == 10)
                    {
                        feedEventEndDate = (new StringBuilder(String.valueOf(feedEventEndDate)).append("000").toString());
                    }
                }
            }

            if(map.containsKey("ET"))
            {
                String tempString = (String) map.get("ET");
                if(tempString!=null)
                {
                    feedEventTitle = (tempString);
                }
            }

            if(map.containsKey("EL"))
            {
                String tempString = (String) map.get("EL");
                if(tempString!=null)
                {
                    feedEventLocation = (tempString);
                }
            }

            if(map.containsKey("EI"))
            {
                String tempString = (String) map.get("EI");
                if(tempString!=null)
                {
                    feedEventID = (tempString);
                }
            }
        }

        // For category D, the display text becomes the first attachment's name when that name is
        // not blank.
        if(category.equals("D") && attachments.size()!=0)
        {
            String tempAttachmentName = attachments.get(0).name;
            if(tempAttachmentName!=null && tempAttachmentName.trim().length()!=0)
                fullFeedMessage = tempAttachmentName;
        }

        // When both feedType and convId are set and the project is cached, the project's privacy
        // and secrecy override every earlier value of isLocked and isSecret.
        if((feedType != null) && (convId != null))
        {
            // Applied check for getting Project
            MATeamsCache.getInstance();
            Project project = MATeamsCache.getProject(convId);
            if(project!=null)
            {
                isLocked = project.isPrivate;
                isSecret = project.isSecret;
            }
        }

        // A quiz or survey carries its fields under the keys of a pushed quiz feed; its text is its description
        if(category.equals("QZ") || category.equals("SU"))
        {
            strippedDesc = feedMessage;
            readQuizSurveyFields(map);
        }

        // An automated feed (a work anniversary, a birthday), and whether stories were posted to it
        isAutomationFeed = "true".equals("" + map.get("is_automation_feed"));
        hasStories = "true".equals("" + map.get("has_stories"));

        // detailsURL stays null when MOBILE_URL is missing. The header title uses toUserName and
        // convName as they were set above.
        detailsURL = (String) map.get("MOBILE_URL");
        feedHeaderTitle = UiUtility.processFeedHeaderTitle(toUserName, toUserId, name, fromUserId, category, convName, title, feedType);
        feedHeaderMessage = UiUtility.processFeedHeaderMessage(feedMessage);

        // Recomputed now that attachments are filled. For example, a feed with only images gets 9
        // lines.
        viewProperty.showCommentView = UiUtility.showExpandableView(this);
        viewProperty.maxLineCountToShow = computeMaxLineCount();
    }

    /**
     * A quiz's or survey's fields under the keys its feed carries (a pushed feed, PushHandler, and the
     * feeds answer alike). It starts as not completed (-1) with no hidden players; comments are
     * enabled only for test quizzes.
     */
    public void readQuizSurveyFields(HashMap hm) {
        isQuizCompleted = -1;   // set to -1 default
        hidden_player_count="0";
        if (hm.containsKey("quiz_survey_id")) {
            quizID = (String) hm.get("quiz_survey_id");
        }

        if (hm.containsKey("quiz_survey_enabled")) {
            // Only the exact string "true" enables the quiz. The value is cast to String first.
            isQuizEnabled = ((String) hm.get("quiz_survey_enabled")).equals("true") ? true : false;
        }

        // Padded like the event dates: a 10-character end date gets "000" appended.
        if (hm.containsKey("quiz_survey_end_date")) {
            expireOn = (String) hm.get("quiz_survey_end_date");
            if (expireOn.length() == 10)
                expireOn += "000";
        }

        if (hm.containsKey("quiz_survey_end_date_enabled")) {
            // Uses the stored object's equals, so only a String "true" matches. A Boolean true
            // stays false.
            isEndDateEnabled = (hm.get("quiz_survey_end_date_enabled")).equals("true") ? true : false;
        }
        if (hm.containsKey("quiz_survey_mandatory")) {
            isquizMandatory = (hm.get("quiz_survey_mandatory")).equals("true") ? true : false;
        }

        if (hm.containsKey("quiz_survey_anonymous")) {
            isAnonymousQuizSurvey = (hm.get("quiz_survey_anonymous")).equals("true") ? true : false;
        }
        if (hm.containsKey("quiz_survey_questions")) {
            // The question count must be a numeric String, or parseInt throws.
            noOfQuestions = Integer.parseInt((String) hm.get("quiz_survey_questions"));
        }
        if (hm.containsKey("quiz_survey_remaining_audience")) {
            remaining_audience_count = hm.get("quiz_survey_remaining_audience")+"";
        }

        if(Utility.isTestQuiz(this)) {
            areCommentsEnabled = true;
        }else {
            areCommentsEnabled = false;
        }
    }

    // Fewer lines are shown when the feed carries images or videos
    private int computeMaxLineCount() {
        // Each attachment falls into one group. A non-null repositoryType makes it a repository
        // item. Otherwise, anything that is neither an image by extension nor a video is a
        // document, and the rest are media.
        ArrayList<Attachment> repositoryAttachments = new ArrayList<>();
        ArrayList<Attachment> docAttachments = new ArrayList<>();
        ArrayList<Attachment> mediaAttachments = new ArrayList<>();
        for(int i = 0; i < attachments.size(); i++)
        {
            Attachment attachment = attachments.get(i);
            if(attachment.repositoryType != null)
                repositoryAttachments.add(attachment);
            else if(!FileUtility.isImage(FileUtility.getExtentionOfFile(attachment.name)) && !FileUtility.isVideoAttachment(attachment))
                docAttachments.add(attachment);
            else
                mediaAttachments.add(attachment);
        }
        // No media gives 14 lines. Media alone gives 9. Media mixed with any document or
        // repository item gives 5. For example, two images and a PDF give 5.
        int maxLines = 14;
        if(!mediaAttachments.isEmpty())
        {
            maxLines = docAttachments.isEmpty() && repositoryAttachments.isEmpty() ? 9 : 5;
        }
        return maxLines;
    }


    /**
     * Removes only the first attachment whose id matches exactly, case-sensitive, unlike
     * getAttachment. The break is needed because removal shifts the later items and count would
     * then be stale.
     */
    public void deleteAttachment(String attachId) {
        if(attachments!=null)
        {
            int count = attachments.size();
            for(int i=0;i<count;i++)
            {
                if(attachments.get(i).id.equals(attachId))
                {
                    attachments.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * The comment is found through getComment, which looks only at top-level comments.
     */
    public void deleteCommentAttachment(String commentId,String attachId)
    {
            comments.size();
            Comment comment = getComment(commentId);
                    comment.deleteAttachment(attachId);
    }

    /**
     * indexOf relies on Comment's equals. When nothing matches, no field changes. fullMessage is
     * rebuilt from the passed comment's sender fields and the new text.
     */
    public void editFeedComment(Comment comment, boolean editedComment, String messageComment) {
        int index = comments.indexOf(comment);
        if(index!=-1)
        {
            comments.get(index).message = messageComment;
            comments.get(index).fullMessage = comment.getFullMessage(comment.fromUserId, comment.senderName, messageComment);
            comments.get(index).isEdited = editedComment;
        }
    }

    /**
     * Compares ids ignoring letter case and returns the first match, or null. attachmentId must
     * not be null.
     */
    public Attachment getAttachment(String attachmentId)
    {
        for(int i = 0; i < attachments.size(); i++)
        {
            Attachment attachment = attachments.get(i);
            if(attachmentId.equalsIgnoreCase(attachment.id))
            {
                return attachment;
            }
        }

        return null;
    }

    /**
     * Exact id match among top-level comments only; replies in childCommentList are not searched.
     * Returns null when nothing matches.
     */
    public Comment getComment(String commentId)
    {
        int count = comments.size();
        for(int i = 0; i < count; i++)
        {
            Comment comment = comments.get(i);
            if(comment.id.equals(commentId))
            {
                return comment;
            }
        }

        return null;
    }

    public String feedDBType = "";
    /**
     * Uses "-1" as the MModel id and sets nothing else, so feedId and viewProperty stay null until
     * assigned.
     */
    public Feed() {
        super("-1");
    }

    @Override
    public String getName() {
        return null;
    }

    /**
     * An inner class, so each instance is bound to its Feed. Constructors, merge and
     * updateProperties replace or refresh it.
     */
    public class ViewProperties {

        public int maxLineCountToShow;
        public boolean showCommentView;
    }

    public String getFullFeedMessage(String category, String toUserName, String fromUserId, String toUserId, String name, String feedType, String feedMessage, String platform, String title, String convName )
    {
        return getFeedMessage(category, toUserName, fromUserId, toUserId, name, feedType, feedMessage, platform, title, convName);
    }

    public transient boolean isFeedArchived = false;

    /**
     * Keeps the first case-insensitive match. When no entry matches, intCategory keeps its
     * previous value. merge therefore leaves the old index in place for an unknown category.
     */
    private void updateCategoryIndex() {
        int length = Constants.STR_CATEGORY_ARRAY.length;
        for(int i = 0; i < length; i++)
        {
            if(category.equalsIgnoreCase(Constants.STR_CATEGORY_ARRAY[i]))
            {
                intCategory = i;
                break;
            }
        }
    }

    public String ideaCampId = "";

    public String getFeedMessage(String category, String toUserName, String fromUserId, String toUserId, String name, String feedType, String feedMessage, String platform, String title, String convName)
    {
        if(category != null && (!category.equals("E")) && !category.equals("K") && !category.equals("B") && !category.equals("I") && !category.equals("O") && !category.equals("D") && !category.equals("T") && !category.equals("P") && !category.equals("G") && !category.equals("M") && !category.equals("W") && !category.equals("V") && !category.equals("S") && !category.equals("C") && !category.equals("TR") && !category.equals("GM") && !category.equals("SU") && !category.equals("QZ") && !category.equals("GR") && !category.equals("BL"))
            return UiUtility.formatFeedMessage(feedMessage);
        else
            if((category != null && category.equals("W")) || category.equals("P") || category.equals("G") || category.equals("C") || category.equals("TR"))
                return new StringBuilder().append("<font color = ").append(Constants.COLOR_FEED_TEXT).append(">").append(feedMessage).append("</font>").toString();
            else
                if(category.equals("I") || category.equals("S"))
                {
                    // A newline is always appended, so the contains check is true and every "\n"
                    // becomes "<br>". For example, title "Solar" and message "a\nb" give "<font
                    // color='…'><b>Solar</b></font><br>a<br>b".
                    String tempString = new StringBuilder().append("<font color='").append(Constants.COLOR_FEED_TEXT).append("'><b>").append(ideaTitle).append("</b></font>").append("\n").append(feedMessage).toString();
                    return tempString.contains("\n") ? tempString.replaceAll("\n", "<br>") : tempString;
                } else
                    return feedMessage;
    }

    /**
     * Copies almost every field from a newer Feed after MModel's own merge, and always returns
     * true. Lists and maps are shared by reference, not copied. model must be a Feed.
     */
    @Override
    public boolean merge(MModel model) {
        super.merge(model);
        Feed feed = (Feed) model;
        feedType = feed.feedType;
        convId = feed.convId;
        fromUserId = feed.fromUserId;
        toUserId = feed.toUserId;
        toUserName = feed.toUserName;
        platform = feed.platform;
        updatedAt = feed.updatedAt;
        feedId = feed.feedId;
        isLocked = feed.isLocked;
        convName = feed.convName;
        name = feed.name;
        remainingUserCount = feed.remainingUserCount;
        category = feed.category;
        updateCategoryIndex();
        feedMessage = feed.feedMessage;
        fullFeedMessage = feed.fullFeedMessage;
        pollLable1 = feed.pollLable1;
        activityImgurl = feed.activityImgurl;
        pollLable2 = feed.pollLable2;
        pollLable3 = feed.pollLable3;
        pollVote1 = feed.pollVote1;
        pollVote2 = feed.pollVote2;
        pollVote3 = feed.pollVote3;
        yourVote = feed.yourVote;
        isPollClosed = feed.isPollClosed;
        // Event feeds (V) keep their current title and take the event fields. All other categories
        // take the title.
        if(!category.equals("V"))
        {
            title = feed.title;
        }
        else
        {
            feedEventRSVPValue = feed.feedEventRSVPValue;
            feedEventID = feed.feedEventID;
            feedEventStartDate = feed.feedEventStartDate;
            feedEventEndDate = feed.feedEventEndDate;
            feedEventTitle = feed.feedEventTitle;
            event_detail_hash = feed.event_detail_hash;
            event_day_based_flag = feed.event_day_based_flag;
            feedEventLocation = feed.feedEventLocation;
            feedEventNote = feed.feedEventNote;
            isRecEvent = feed.isRecEvent;
            feedEventRecStartDate = feed.feedEventRecStartDate;
            feedEventRecEndDate = feed.feedEventRecEndDate;
            feedEventNextRecEndDate = feed.feedEventNextRecEndDate;
            feedEventLastRecEndDate = feed.feedEventLastRecEndDate;
        }
        // Runs while attachments still holds the old list, before the assignment below replaces it
        // with the other feed's list.
        Utility.optimizeAttachments(attachments, feed.attachments);
        imgUrl = feed.imgUrl;
        isUpdating = feed.isUpdating;
        isUnseen = feed.isUnseen;
        mLink = feed.mLink;
        attachments = feed.attachments;
        isWatched = feed.isWatched;
        subCategory = feed.subCategory;
        likeCount = feed.likeCount;
        superlikeCount = feed.superlikeCount;
        hahaCount = feed.hahaCount;
        yayCount = feed.yayCount;
        wowCount = feed.wowCount;
        sadCount = feed.sadCount;
        isLiked = feed.isLiked;
        isSuperliked = feed.isSuperliked;
        isHaha = feed.isHaha;
        isYay = feed.isYay;
        isWow = feed.isWow;
        isSad = feed.isSad;
        documentID = feed.documentID;
        prjFeedVisibility = feed.prjFeedVisibility;
        isSecret = feed.isSecret;
        commentCount = feed.commentCount;
        comments = feed.comments;
        detailsURL = feed.detailsURL;
        // Only isLocked is refreshed from the project here, unlike the map constructor, which also
        // sets isSecret.
        if((feedType != null) && (convId != null))
        {
            MATeamsCache.getInstance();
            Project project = MATeamsCache.getProject(convId);
            if(project!=null)
            {
                isLocked = project.isPrivate;
            }
        }
        createdAt = feed.createdAt;
        isEdited = feed.isEdited;
        companyNewsHeader = feed.companyNewsHeader;
        isCompanyAnnouncement = feed.isCompanyAnnouncement;
        isAnnouncement = feed.isAnnouncement;
        isCompanyMustRead = feed.isCompanyMustRead;
        isDepartmentMustRead = feed.isDepartmentMustRead;
        areCommentsEnabled = feed.areCommentsEnabled;
        isAlertPost = feed.isAlertPost;
        feedRequestResponse = feed.feedRequestResponse;
        ideaTitle = feed.ideaTitle;
        ideaCampId = feed.ideaCampId;
        ideaCampTitle = feed.ideaCampTitle;
        ideaStatus = feed.ideaStatus;
        teamTypeRequest = feed.teamTypeRequest;
        feedHeaderMessage = feed.feedHeaderMessage;
        feedHeaderTitle = feed.feedHeaderTitle;
        milestoneDueDate = feed.milestoneDueDate;
        milestoneStatus = feed.milestoneStatus;
        feedRawTitle = feed.feedRawTitle;
        isPastEvent = feed.isPastEvent;
        // A new ViewProperties is built after attachments and comments are replaced, so the line
        // count reflects the new list.
        viewProperty = new ViewProperties();
        viewProperty.showCommentView = UiUtility.showExpandableView(this);
        viewProperty.maxLineCountToShow = computeMaxLineCount();
        // A statusType of -1 from the other feed leaves this one unchanged.
        int statusType = feed.statusType;
        if(statusType != -1)
        {
            this.statusType = statusType;
        }
        strippedDesc = feed.strippedDesc;
        isAcknowledge = feed.isAcknowledge;
        isAckRequired = feed.isAckRequired;
        tileUrl = feed.tileUrl;
        pollOptionsList = feed.pollOptionsList;
        pollCloseTime = feed.pollCloseTime;
        pollMultiplVoteAllowed = feed.pollMultiplVoteAllowed;
        pollCommentAllowed = feed.pollCommentAllowed;
        pollOptionsValuesMap = feed.pollOptionsValuesMap;
        pollNotifyVoteAllowed = feed.pollNotifyVoteAllowed;
        extraPropertiesMap = feed.extraPropertiesMap;
        hasCustomLabels = feed.hasCustomLabels;
        mustReadAckOption = feed.mustReadAckOption;
        expireOption = feed.expireOption;
        expireOn = feed.expireOn;
        feedAdditionalInfoUrl = feed.feedAdditionalInfoUrl;
        trackerAdditionalInfoUrl = feed.trackerAdditionalInfoUrl;
        isHighlighted = feed.isHighlighted;
        convHasGuestUsers = feed.convHasGuestUsers;
        // Quiz fields are copied only for QZ and SU. The fields after this block are copied for
        // every category.
        if(category.equals("QZ") || category.equals("SU"))
        {
            quizID = feed.quizID;
            isQuizEnabled = feed.isQuizEnabled;
            isquizMandatory = feed.isquizMandatory;
            isEndDateEnabled = feed.isEndDateEnabled;
            noOfQuestions = feed.noOfQuestions;
            answeredCount = feed.answeredCount;
            isQuizCompleted = feed.isQuizCompleted;
            takenOn = feed.takenOn;
            quizUserNameList = feed.quizUserNameList;
            hidden_player_count = feed.hidden_player_count;
        }
        quiz = feed.quiz;
        isMention = feed.isMention;
        remaining_audience_count = feed.remaining_audience_count;
        isAnonymousQuizSurvey = feed.isAnonymousQuizSurvey;
        canDelete = feed.canDelete;
        gifList = feed.gifList;
        ccTeamDataMap = feed.ccTeamDataMap;
        gamificationPoints = feed.gamificationPoints;
        msgContentType = feed.msgContentType;
        msgContentUrl = feed.msgContentUrl;
        recFeedCoreValues = feed.recFeedCoreValues;
        rewardPoints = feed.rewardPoints;
        mangoReferencesList = feed.mangoReferencesList;
        canEdit = feed.canEdit;
        hasStories = feed.hasStories;
        isAutomationFeed = feed.isAutomationFeed;
        colorCode = feed.colorCode;
        icon_url = feed.icon_url;
        isBoostPostDm = feed.isBoostPostDm;
        hashTags = feed.hashTags;
        isHashTag = feed.isHashTag;
        feedMsgLocale = feed.feedMsgLocale;
        showTranslatedText = feed.showTranslatedText;
        // The translated-text flag can be switched on by a merge but never off.
        if(!isShowingTranslatedlText)
        {
            isShowingTranslatedlText = feed.isShowingTranslatedlText;
        }
        // An existing non-empty translation is kept. Only a missing or empty one is filled from
        // the other feed.
        if(feedTranslatedText == null || feedTranslatedText.isEmpty())
        {
            feedTranslatedText = feed.feedTranslatedText;
        }
        // A null iconProperties in the newer feed does not erase the current value.
        if(feed.iconProperties != null)
        {
            iconProperties = feed.iconProperties;
        }
        ackCount = feed.ackCount;
        isFeedArchived = feed.isFeedArchived;
        postCategories = feed.postCategories;
        featuredImageUrl = feed.featuredImageUrl;
        chartResultFormat = feed.chartResultFormat;
        return true;
    }

    public transient String postCategories = "";

    public String prjFeedVisibility;
    public String documentID;

    public int commentCount;
    public boolean isAcknowledge;
    public boolean isAckRequired;

    public String tileUrl;
    public String hidden_player_count;

    /**
     * Reset to -1 by readQuizSurveyFields each time quiz fields are read.
     */
    public int isQuizCompleted = -1;

    @TypeConverters(FeedTypeConverter.class)
    public ArrayList<String> pollOptionsList = new ArrayList<>();

    public String pollCloseTime;
    public boolean pollMultiplVoteAllowed;
    public boolean pollCommentAllowed;
    public String pollNotifyVoteAllowed = "1";

    /**
     * Vote counts keyed by option index, incremented by updatePoll. resetAllPollVoteCount does not
     * touch it.
     */
    @TypeConverters(FeedTypeConverter.class)
    public HashMap<Integer, Integer> pollOptionsValuesMap = new HashMap<>();

    @TypeConverters(FeedTypeConverter.class)
    public LinkedHashMap<String, String> extraPropertiesMap = new LinkedHashMap<>();

    public boolean hasCustomLabels;

    public String mustReadAckOption;
    public String expireOption;
    public String expireOn;

    public String feedAdditionalInfoUrl;
    public String trackerAdditionalInfoUrl;
    public boolean isHighlighted;
    public boolean convHasGuestUsers;
    public String quizID;
    public boolean isQuizEnabled;
    public boolean isquizMandatory;
    public boolean isEndDateEnabled;
    public int noOfQuestions;
    public int answeredCount;
    public String takenOn;

    @TypeConverters(FeedTypeConverter.class)
    public ArrayList<String> quizUserNameList = new ArrayList<>();

    @TypeConverters(FeedTypeConverter.class)
    public QuizSurveyModel quiz;
    public String remaining_audience_count;
    public boolean isAnonymousQuizSurvey;
    public boolean canDelete;

    @TypeConverters(FeedTypeConverter.class)
    public ArrayList<Attachment> feedReferenceAttachments = new ArrayList<>();
    @TypeConverters(FeedTypeConverter.class)
    public ArrayList<Attachment> feedDocAttachments = new ArrayList<>();
    @TypeConverters(FeedTypeConverter.class)
    public ArrayList<Attachment> feedImageAttachments = new ArrayList<>();
    @TypeConverters(FeedTypeConverter.class)
    public ArrayList<String> gifList = new ArrayList<>();
    @TypeConverters(FeedTypeConverter.class)
    public HashMap<String,String> ccTeamDataMap = new HashMap<>();

    public String gamificationPoints;
    public boolean isPostVoiceEnabled = false;
    public String postVoiceUrl = "";

    public String msgContentType = "";
    @TypeConverters(FeedTypeConverter.class)
    public ArrayList<CoreValue> recFeedCoreValues = new ArrayList<>();

    @TypeConverters(FeedTypeConverter.class)
    public ArrayList<MangoReferences> mangoReferencesList = new ArrayList<>();
    public String rewardPoints;

    public boolean canEdit = false;
    public boolean hasStories = false;
    public boolean isAutomationFeed= false;

    public String colorCode;
    public String icon_url;
    public boolean isBoostPostDm=false;


    /**
     * Call after changing attachments or any field read by showExpandableView, so that the view
     * settings match the feed.
     */
    public void updateProperties() {
        viewProperty.showCommentView = UiUtility.showExpandableView(this);
        viewProperty.maxLineCountToShow = computeMaxLineCount();
    }

    @TypeConverters(FeedTypeConverter.class)
    public ArrayList<HashtagModel> hashTags = new ArrayList<>();
    public boolean isHashTag;
    public String feedMsgLocale = "";
    public String feedTranslatedText;
    public boolean showTranslatedText = false;

    public boolean isShowingTranslatedlText=false;

    public String iconProperties;
    public String companyNewsHeader;
    public String feedEventLocation = "";
    public String feedEventNote = "";

    public boolean isCompanyAnnouncement;
    public boolean isAnnouncement;
    public boolean isCompanyMustRead;
    public boolean isDepartmentMustRead;
    public String milestoneDueDate ="";
    public String ideaStatus;

    public String milestoneStatus = "";

    public String feedRawTitle = "";
    public String event_detail_hash = "";

    public boolean areCommentsEnabled = true;
    public boolean isAlertPost;
    public boolean isEdited;

    public String event_day_based_flag = "";

    public int feedRequestResponse = 2;

    public String ideaTitle = "";

    public transient String chartResultFormat= "pie";

    public int teamTypeRequest = 0;

    public String feedHeaderTitle = "";
    public String feedHeaderMessage = "";
    public int ackCount;

    public int statusType;

    public boolean isApprovalDM=false;

    transient  public String featuredImageUrl = "";

    public String feedEventRecStartDate;
    public String feedEventRecEndDate;
    public String feedEventNextRecEndDate;
    public String feedEventLastRecEndDate;
    public boolean isRecEvent;

    public boolean isPastEvent;

    public String detailsURL;

    public String feedEventRSVPValue;
    public String feedEventStartDate;
    public String feedEventEndDate;
    public String feedEventTitle;
    public String feedEventID;
    public boolean isSystem;

    /**
     * Zeroes only the three fixed counters. pollOptionsValuesMap keeps its counts.
     */
    public void resetAllPollVoteCount() {
        pollVote1 = 0;
        pollVote2 = 0;
        pollVote3 = 0;
    }

    /**
     * Returns feedMessage, which may be null.
     */
    @Override
    public String toString() {
        return feedMessage;
    }

    /**
     * Each comma-separated entry in pollMessage is read as an integer option index, and the count
     * stored for that index in pollOptionsValuesMap goes up by one. An index with no entry in the
     * map starts from zero. An entry that is not a number raises an exception inside the try. That stops the
     * loop, so later entries are not counted, and the exception is swallowed. yourVote is still
     * updated afterwards.
     */
    public void updatePoll(String pollMessage, boolean yourVote) {
        // Increment the vote count of each selected option
        pollMessage = Utility.decodeTags(pollMessage);
        try {
            Vector pollVector = Utility.decodeString(pollMessage, ",");
            int size = pollVector.size();

            // For example, "1,3" on an empty map gives {1=1, 3=1}. A later "3" makes index 3 hold
            // 2.
            for (int i = 0; i < size; i++) {
                String tempVal = "" + pollVector.get(i);
                int index = Integer.parseInt(tempVal);
                Integer storedCount = pollOptionsValuesMap.get(index);
                int tempCount = storedCount == null ? 0 : storedCount;
                tempCount++;
                pollOptionsValuesMap.put(index, tempCount);
            }
        } catch (Exception e) {
        }
        // Stores the decoded index list itself, for example "1,3". This replaces any label text a
        // constructor put in yourVote.
        if(yourVote){ this.yourVote = pollMessage;}
    }

}
