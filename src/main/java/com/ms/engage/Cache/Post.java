/*
 * Models a post page entry stored with Room and built from a server map keyed by field names. The
 * map constructor fills fields key by key, normalizes the URL and rewrites font properties in the
 * HTML description. It then builds attachments with the associated feed id read earlier.
 * merge(Post) refreshes a cached post, copying most fields only when the cached post's type is 2,
 * while ccTeams and a non-empty iconProperties are refreshed for every type.
 */
package com.ms.engage.Cache;

import app.text.CommonHelpers;

import androidx.room.Entity;
import androidx.room.Ignore;

import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;

@Entity
public class Post extends PostPageBaseModel {
    /**
     * Log tag used when the title and URL are logged during map parsing.
     */
    public static final String TAG = Post.class.getSimpleName();
    public String postURL;
    public boolean isCompanyAnnouncement;
    public boolean isAnnouncement;
    public boolean isCompanyMustRead;
    public boolean isDepartmentMustRead;


    public Post(String postID) {
        super(postID);
        this.postID = postID;
    }

    /**
     * Decodes tags in the name and mirrors it into shortName; id and postID both take the given
     * id.
     */
    @Ignore
    public Post(String id, String name){
        super(id);
        this.id = id;
        this.postID = id;
        this.name = Utility.decodeTags(name);
        this.shortName = this.name;
    }

    @Ignore
    public Post(HashMap<String, Object> hashMap, int moduleId){
        // Chains to the (id, name) constructor, so the id is read as a string and the title is
        // decoded before any other key is parsed.
        this(CommonHelpers.valueToString(hashMap, "id", CommonHelpers.newBuilder("")), (String)hashMap.get("title"));
        this.postID = id;
        postURL = (String)hashMap.get("url");

        CommonHelpers.logAppended(CommonHelpers.newBuilder("Title ").append(name).append("\n"), postURL, TAG);
        if (postURL != null && !postURL.regionMatches(true, 0, "https:", 0, 6)
                && !postURL.regionMatches(true, 0, "http:", 0, 5)) {
            postURL = CommonHelpers.newBuilder("https://").append(postURL).toString();
        }
        // Flag keys are read only when present, so an absent key leaves the default false; a
        // present key is true only when CommonHelpers.valueEquals matches it against "true".
        if(hashMap.containsKey("is_company_announcement")) {
            isCompanyAnnouncement = CommonHelpers.valueEquals(hashMap, "is_company_announcement", CommonHelpers.newBuilder(""), "true");
        }
        if(hashMap.containsKey("is_announcement")) {
            isAnnouncement = CommonHelpers.valueEquals(hashMap, "is_announcement", CommonHelpers.newBuilder(""), "true");
        }

        if(hashMap.containsKey("is_company_must_read")) {
            isCompanyMustRead = CommonHelpers.valueEquals(hashMap, "is_company_must_read", CommonHelpers.newBuilder(""), "true");
        }

        if(hashMap.containsKey("is_department_must_read")) {
            isDepartmentMustRead = CommonHelpers.valueEquals(hashMap, "is_department_must_read", CommonHelpers.newBuilder(""), "true");
        }
        if(hashMap.containsKey("description")) {
            if (hashMap.get("description") != null) {
                description = CommonHelpers.valueToString(hashMap, "description", CommonHelpers.newBuilder(""));
                // replaceAll rewrites every occurrence in this order:
                // "font-size:12px;font-family:x" becomes "font-size:12px;font2:x" and then
                // "font3:12px;font2:x". The contains checks just skip the regex when a property is
                // absent.
                if (description.contains("font-family")){
                    description = description.replaceAll("font-family", "font2");
                }
                if (description.contains("font-size")){
                    description = description.replaceAll("font-size", "font3");
                }
            }
        }
        if(hashMap.containsKey("stripped_description")) {
                stripDesc = CommonHelpers.textValue(hashMap, "stripped_description", CommonHelpers.newBuilder(""));
        }
        if(hashMap.get("created_by") != null) {
            creatorID = CommonHelpers.valueToString(hashMap, "created_by", CommonHelpers.newBuilder(""));
        }

        if(hashMap.get("created_name") != null) {
            creatorName = CommonHelpers.textValue(hashMap, "created_name", CommonHelpers.newBuilder(""));
        }

        if(hashMap.containsKey("created_at")) {
            createdAt = CommonHelpers.valueToString(hashMap, "created_at", CommonHelpers.newBuilder(""));
        }

        if(hashMap.containsKey("creator_id_profile_url")) {
            if (hashMap.get("creator_id_profile_url") != null) {
                creatorImgUrl = Utility.convertToHDImage(CommonHelpers.newBuilder("").append(hashMap.get("creator_id_profile_url")).toString());
            }
        }

        if(hashMap.containsKey("conversation_id")) {
            if (hashMap.get("conversation_id") != null) {
                // The value's string form must be a plain integer: 42 parses, but 42.0 or text
                // throws NumberFormatException; the same holds for like_count and comment_count.
                conversation_id = Integer.parseInt(CommonHelpers.newBuilder("").append(hashMap.get("conversation_id")).toString());
            }
        }

        if(hashMap.containsKey("can_edit")) {
            canEdit = CommonHelpers.valueEquals(hashMap, "can_edit", CommonHelpers.newBuilder(""), "true");
        }

        // Must be read before the attachments below, because each attachment is created with
        // assocFeedID.
        if(hashMap.containsKey("associated_feed_id")) {
            assocFeedID = CommonHelpers.valueToString(hashMap, "associated_feed_id", CommonHelpers.newBuilder(""));
        }

        if(hashMap.containsKey("can_comment")) {
            canComment = CommonHelpers.valueEquals(hashMap, "can_comment", CommonHelpers.newBuilder(""), "true");
        }

        // like_count and comment_count are checked for a non-null value rather than key presence,
        // so a null value leaves the count unchanged.
        if(hashMap.get("like_count") != null) {
            likeCount = Integer.parseInt(CommonHelpers.newBuilder("").append(hashMap.get("like_count")).toString());
        }

        if(hashMap.get("comment_count") != null) {
            commentCount = Integer.parseInt(CommonHelpers.newBuilder("").append(hashMap.get("comment_count")).toString());
        }

        if(hashMap.containsKey("liked")) {
            isLiked = CommonHelpers.valueEquals(hashMap, "liked", CommonHelpers.newBuilder(""), "true");
        }

        if(hashMap.containsKey("mlink")) {
            mLink = CommonHelpers.valueToString(hashMap, "mlink", CommonHelpers.newBuilder(""));
        }

        if(hashMap.containsKey("tile")) {
            // The tile value is cast to a string map, and tile_image is upgraded with
            // convertToHDImage only when it is present.
            HashMap<String, String> tileHash = (HashMap<String, String>) hashMap.get("tile");
            if (tileHash!=null && tileHash.get("tile_image") != null) {
                tile_image = Utility.convertToHDImage(CommonHelpers.newBuilder("").append(tileHash.get("tile_image")).toString());
            }
        }

        if(hashMap.containsKey("is_post_acked")) {
            isAcknowledge = CommonHelpers.valueEquals(hashMap, "is_post_acked", CommonHelpers.newBuilder(""), "true");
        }

        if(hashMap.containsKey("is_post_ack_required")) {
            isAckRequired = CommonHelpers.valueEquals(hashMap, "is_post_ack_required", CommonHelpers.newBuilder(""), "true");
        }


        // Each attachment map is converted by Utility.createAttachment and appended in order; a
        // missing or empty list adds nothing.
        ArrayList<HashMap<String, Object>> attachmentsList = (ArrayList<HashMap<String, Object>>)hashMap.get("attachments");
        if(attachmentsList != null && !attachmentsList.isEmpty()) {
            for(int i = 0, size = attachmentsList.size(); i < size; i++) {
                Attachment attachment = Utility.createAttachment(attachmentsList.get(i), assocFeedID);
                attachments.add(attachment);
            }
        }


        // Referenced attachments are handled with the same list and feed id; when the key is
        // absent, null is passed.
        Utility.processReferencedAttachments((ArrayList<HashMap<String, Object>>) hashMap.get("attachment_references"), attachments, assocFeedID, false);

        // merge later checks this type against 2 to decide how much to copy.
        this.type = moduleId;

        if(hashMap.containsKey("updated_by")) {
            updatedByID = CommonHelpers.valueToString(hashMap, "updated_by", CommonHelpers.newBuilder(""));
        }

        if(hashMap.containsKey("updated_name")) {
            updatedByName = CommonHelpers.textValue(hashMap, "updated_name", CommonHelpers.newBuilder(""));
        }

        // A missing or null updated_at becomes "0" rather than staying null.
        if(hashMap.get("updated_at") != null) {
            updatedAt = CommonHelpers.valueToString(hashMap, "updated_at", CommonHelpers.newBuilder(""));
        }else{
            updatedAt = "0";
        }
        if(hashMap.containsKey("updator_id_profile_url")) {
            if (hashMap.get("updator_id_profile_url") != null) {
                updatedByImgUrl = Utility.convertToHDImage(CommonHelpers.newBuilder("").append(hashMap.get("updator_id_profile_url")).toString());
            }
        }

    }

    @Override
    public boolean equals(Object o) {
        // Case-insensitive id comparison; the argument is cast to Post and must be one.
        return id.equalsIgnoreCase(((Post) o).id);
    }

    @Override
    public String getName() {
        return this.name;
    }

    /**
     * Base fields are merged first. The long copy below runs only when this cached post's type is
     * 2; for any other type, only ccTeams and a non-empty iconProperties come from post. Returns
     * this for chaining.
     */
    public Post merge(Post post) {
        super.merge(post);

        if(type == 2) {
            isCompanyAnnouncement = post.isCompanyAnnouncement;
            isAnnouncement = post.isAnnouncement;
            isCompanyMustRead = post.isCompanyMustRead;
            isDepartmentMustRead = post.isDepartmentMustRead;
            conversation_id = post.conversation_id;
            isPinned = post.isPinned;
            likeCount = post.likeCount;
            superlikeCount = post.superlikeCount;

            yayCount = post.yayCount;
            wowCount = post.wowCount;
            sadCount = post.sadCount;
            hahaCount = post.hahaCount;

            isLiked = post.isLiked;
            isSuperliked = post.isSuperliked;

            isYay = post.isYay;
            isWow = post.isWow;
            isSad = post.isSad;
            isHaha = post.isHaha;

            viewsCount = post.viewsCount;
            teamName = post.teamName;
            postTitleLocale = post.postTitleLocale;
            showTranslatedText = post.showTranslatedText;
            postCategories = post.postCategories;
            // Sticky: once this post shows translated text, an incoming false does not turn it
            // off, and a non-empty translated title already held is kept.
            if (!isShowingTranslatedlText)
                isShowingTranslatedlText = post.isShowingTranslatedlText;
            if (postTitleTranslatedText==null || postTitleTranslatedText.isEmpty())
                postTitleTranslatedText = post.postTitleTranslatedText;
            isAlertPost = post.isAlertPost;
            iconProperties = post.iconProperties;
            ackCount = post.ackCount;
            canSeeViewMembers = post.canSeeViewMembers;
            featuredImageUrl = post.featuredImageUrl;
            expiresAfterDays = post.expiresAfterDays;
            createdFromMobile = post.createdFromMobile;
            isStory = post.isStory;
            showStoryTitle = post.showStoryTitle;
            storyTextColor = post.storyTextColor;
            storyUrl = post.storyUrl;
            isModerationApplied = post.isModerationApplied;
        }

        // The list is cleared and refilled in place, so its instance is kept while its contents
        // come to match post's.
        ccTeams.clear();
        ccTeams.addAll(post.ccTeams);
        // Runs for every type, so outside type 2 an empty or null incoming value never wipes an
        // existing icon setting.
        if(post.iconProperties!=null && !post.iconProperties.isEmpty())
            iconProperties = post.iconProperties;
        return this;
    }

    public String teamName;

    /**
     * Transient fields are skipped by Java serialization, so they are lost when a post is
     * serialized and restored that way.
     */
    public transient ArrayList<KeyValue> ccTeams = new ArrayList<>();

    public String postTitleLocale = "";
    public String postTitleTranslatedText;
    public boolean showTranslatedText = false;
    public boolean isShowingTranslatedlText = false;
    public String iconProperties;
    public boolean isAlertPost;
    /**
     * Defaults to true; in this class only merge changes it.
     */
    public boolean canSeeViewMembers = true;

    public transient String postCategories = "";
    public transient String featuredImageUrl = "";
    public transient String expiresAfterDays = "";
    public transient boolean createdFromMobile = false;
    public transient boolean isStory = false;
    public transient boolean showStoryTitle = false;
    public transient String storyTextColor = "";
    public transient String storyUrl = "";
    public transient boolean isModerationApplied = false;
    /**
     * Boxed, so it stays null until a conversation_id value is parsed or merged in.
     */
    public Integer conversation_id;

}
