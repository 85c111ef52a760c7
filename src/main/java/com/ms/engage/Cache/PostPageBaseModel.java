/*
 * Holds one page, post or blog item with its creator, editor, permission, reaction and scheduling
 * state, keyed by postID for local storage. The constructor sets postID from the same id it passes
 * to the parent model. merge folds a freshly fetched copy into this cached one, keeping existing
 * text where the incoming copy is blank and taking flags and counts as sent. Attachments are
 * stored through FeedTypeConverter, while child posts and the fields marked transient are held in
 * memory only.
 */
package com.ms.engage.Cache;

import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.ms.engage.utils.Utility;

import java.util.ArrayList;

import ms.imfusion.model.MModel;

import org.jetbrains.annotations.NotNull;

public class PostPageBaseModel extends MModel {
    public String creatorName;
    public String updatedByID;
    public String updatedAt;
    public String updatedByImgUrl;
    public String createdAt;
    public String description;
    public String stripDesc;
    public boolean canEdit;
    public boolean isLiked;
    public int type;
    public String assocFeedID;
    public String creatorImgUrl;
    public boolean canComment;
    public boolean canShowViewCount;
    public boolean canShowReactions;
    public boolean canDelete;
    public boolean canDuplicate;
    public boolean canMove;
    public String updatedByName;
    public int ackCount;
    public int children_count;
    public String uiParentId;

    /**
     * Primary key for storage; the constructor sets it to the same id passed to the parent model,
     * so it matches id.
     */
    @NotNull
    @PrimaryKey
    public String postID = "";

    public String parentId;
    public int likeCount = 0;
    public int commentCount = 0;
    public int superlikeCount;
    public int hahaCount;
    public int yayCount;
    public int wowCount;
    public int sadCount;
    public int viewsCount;
    public boolean isSuperliked;
    public boolean isHaha;
    public boolean isYay;
    public boolean isWow;
    public boolean isSad;
    public boolean isPinned;
    public boolean isAcknowledge;
    public boolean isAckRequired;
    public boolean isExplored;
    public boolean isExploredPermission;
    public String tile_image;
    public String mLink;
    public String creatorID;
    public String name = "";
    public String shortName = "";
    public String postDBType;
    @TypeConverters(FeedTypeConverter.class)
    public ArrayList<Attachment> attachments = new ArrayList<>();
    /**
     * Child posts are filled in by merge only when the incoming item has type 3 or 5.
     */
    public transient ArrayList<Post> posts = new ArrayList<>();

    public boolean isVoiceEnabled = false;
    public String voiceUrl = "";

    // Not to be stored in Local DB.
    public transient boolean isArchived;
    public transient String archiveOpt;
    public transient long archiveOn;
    public transient boolean canRename;
    public transient boolean pdfAccess;

    public boolean isCompanyPost = false;
    public boolean isScheduled = false;
    public String expireOption;
    public String expiresOn;
    public long scheduledOn;
    public boolean isDraft = false;

    public boolean canSeeAckMembers =true;

    /**
     * Sets defaults that differ from Java's: empty parent, UI parent and DB-type strings, and view
     * count, reactions and PDF access shown until merge copies other values.
     */
    public PostPageBaseModel(String pageId) {
        super(pageId);
        postID = pageId;
        children_count = 0;
        postDBType = "";
        uiParentId = "";
        parentId = "";
        isArchived = false;
        canShowViewCount = true;
        canShowReactions = true;
        pdfAccess = true;
    }

    /**
     * Equality rests only on the id inherited from the parent model, so two objects for the same
     * item compare equal whatever their other fields hold.
     */
    @Override public boolean equals(Object obj) {
        PostPageBaseModel item = (PostPageBaseModel) obj;
        return id.equals(item.id);
    }

    /**
     * Updates this cached item in place from item. Name and short name are always taken, even when
     * empty, but description, strip text and the creator and updater fields are only replaced by
     * non-empty values, so a partial payload keeps what was already known.
     */
    public void merge(PostPageBaseModel item){
        super.merge(item);
        name = item.name;
        shortName = item.shortName;
        if (item.description != null && item.description.length() != 0) {
            description = item.description;
        }
        if (item.stripDesc != null && item.stripDesc.length() != 0) {
            stripDesc = item.stripDesc;
        }
        assocFeedID = item.assocFeedID;
        canComment = item.canComment;
        commentCount = item.commentCount;
        parentId = item.parentId;
        mLink = item.mLink;
        tile_image = item.tile_image;
        isAcknowledge = item.isAcknowledge;
        isAckRequired = item.isAckRequired;
        isArchived = item.isArchived;

        if (item.creatorID != null && item.creatorID.length() != 0) {
            creatorID = item.creatorID;
        }

        if (item.creatorName != null && item.creatorName.length() != 0) {
            creatorName = item.creatorName;
        }

        if (item.createdAt != null && item.createdAt.length() != 0) {
            createdAt = item.createdAt;
        }

        if (item.creatorImgUrl != null && item.creatorImgUrl.length() != 0) {
            creatorImgUrl = item.creatorImgUrl;
        }

        if (item.updatedByID != null && item.updatedByID.length() != 0) {
            updatedByID = item.updatedByID;
        }

        if (item.updatedByName != null && item.updatedByName.length() != 0) {
            updatedByName = item.updatedByName;
        }

        if (item.updatedAt != null && item.updatedAt.length() != 0) {
            updatedAt = item.updatedAt;
        }

        if (item.updatedByImgUrl != null && item.updatedByImgUrl.length() != 0) {
            updatedByImgUrl = item.updatedByImgUrl;
        }

        // Utility.optimizeAttachments sees the old and new lists before the incoming list replaces
        // this one.
        if (item.attachments != null) {
            Utility.optimizeAttachments(attachments, item.attachments);
            attachments = item.attachments;
        }

        likeCount = item.likeCount;
        isLiked = item.isLiked;
        type = item.type;

        // Type 3 is a post, type 5 a blog
        if (type == 3 || type == 5) {
            if (item.posts != null) {
                posts = item.posts;
            }

            // A zero child count or view count in the incoming item is read as absent and leaves
            // the stored value.
            if (item.children_count != 0) {
                children_count = item.children_count;
            }
            if (type == 3) {
                superlikeCount = item.superlikeCount;
                hahaCount = item.hahaCount;
                yayCount = item.yayCount;
                wowCount = item.wowCount;
                sadCount = item.sadCount;

                isSuperliked = item.isSuperliked;
                isHaha = item.isHaha;
                isYay = item.isYay;
                isWow = item.isWow;
                isSad = item.isSad;
                isPinned = item.isPinned;

                if (item.viewsCount != 0) {
                    viewsCount = item.viewsCount;
                }

                canMove = item.canMove;
                canDelete = item.canDelete;
                canDuplicate = item.canDuplicate;
            }
        }

        canEdit = item.canEdit;
        type = item.type;
        // isVoiceEnabled ends up true exactly when the copied voiceUrl is non-empty; the value
        // copied from item on the next line is replaced right after.
        voiceUrl = item.voiceUrl;
        isVoiceEnabled = item.isVoiceEnabled;
        isVoiceEnabled = ! voiceUrl.isEmpty();
        canShowViewCount = item.canShowViewCount;
        canShowReactions = item.canShowReactions;

        isCompanyPost = item.isCompanyPost;
        isScheduled = item.isScheduled;
        expireOption = item.expireOption;
        expiresOn = item.expiresOn;
        isDraft = item.isDraft;
        scheduledOn = item.scheduledOn;
        ackCount = item.ackCount;
        canSeeAckMembers = item.canSeeAckMembers;

        // Archive option and time are copied as sent, including null or zero values.
        archiveOpt =item.archiveOpt;
        archiveOn =item.archiveOn;

        pdfAccess = item.pdfAccess;
    }


    @Override public String getName () {
        return name;
    }

}
