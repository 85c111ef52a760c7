/*
 * Holds one idea posted in a campaign, with its vote, comment, creator and team details,
 * identified by the id passed to MModel. merge copies a newer copy into this instance, and getName
 * exposes the title as the model's name.
 */
package com.ms.engage.model;

import com.ms.engage.Cache.Attachment;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;

import ms.imfusion.model.MModel;

public class Idea extends MModel {

    public String parentCampaignName;
    public String status;
    public String createdAt;
    public String title;
    public ArrayList<Attachment> attachments;
    public int upvoteCount;
    public boolean iUpvoted;
    public int downVoteCount;
    public boolean iDownVoted;
    public String creatorImgUrl;
    public String strippedDesc;
    public String description;
    public String creatorName;
    public String mobileUrl;
    public String creatorId;
    public String teamName;
    public String teamId;
    public int commentCount;
    public boolean isParentCampaignClose;
    public String ideaCampaignId;

    public Idea(String id, String title) {
        super(id);
        this.title = title;
        attachments = new ArrayList<>();
    }

    /**
     * After super.merge runs, overwrites every field from ideaModel, including lastActiveAt held
     * by MModel, except for the team rule below. Always returns true.
     */
    public boolean merge(Idea ideaModel) {
        super.merge(ideaModel);
        this.title = ideaModel.title;
        this.parentCampaignName = ideaModel.parentCampaignName;
        this.status = ideaModel.status;
        this.createdAt = ideaModel.createdAt;
        this.lastActiveAt = ideaModel.lastActiveAt;
        this.creatorName = ideaModel.creatorName;
        this.title = ideaModel.title;
        this.upvoteCount = ideaModel.upvoteCount;
        this.iUpvoted = ideaModel.iUpvoted;
        this.downVoteCount = ideaModel.downVoteCount;
        this.iDownVoted = ideaModel.iDownVoted;
        this.creatorImgUrl = ideaModel.creatorImgUrl;
        this.strippedDesc = ideaModel.strippedDesc;
        this.creatorId = ideaModel.creatorId;
        this.mobileUrl = ideaModel.mobileUrl;
        this.commentCount = ideaModel.commentCount;
        this.description = ideaModel.description;

        // Runs while this.attachments still holds the old list, before the next line replaces it
        // with the incoming one.
        Utility.optimizeAttachments(this.attachments, ideaModel.attachments);

        this.attachments = ideaModel.attachments;
        this.isParentCampaignClose = ideaModel.isParentCampaignClose;
        this.ideaCampaignId = ideaModel.ideaCampaignId;
        // Team fields change only when the incoming team name is non-empty, so an update without a
        // team keeps the current one. A name of "" leaves both teamId and teamName unchanged.
        if (ideaModel.teamName != null && !ideaModel.teamName.isEmpty()) {
            this.teamId = ideaModel.teamId;
            this.teamName = ideaModel.teamName;
        }
        return true;
    }

    @Override
    public String getName() {
        return this.title;
    }

}
