/*
 * Holds an idea campaign with its dates, counts, creator and team details, plus a vector of the
 * ideas collected under it. merge refreshes the campaign's own fields from a newer copy. addIdea
 * keeps the idea vector free of repeats by merging an incoming idea into one already held.
 */
package com.ms.engage.model;

import com.ms.engage.Cache.Attachment;

import java.util.ArrayList;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.model.MModel;

public class IdeaCampaign extends MModel {
    public String status;
    public String createdAt;
    public String title;
    public ArrayList<Attachment> attachments;
    public int ideasCount;
    public String creatorImgUrl;
    public String strippedDesc;
    public String description;
    public String creatorName;
    public String mobileUrl;
    public String creatorId;
    public String endDate;
    public String startDate;
    public String teamName;
    public String teamId;
    public int commentCount;
    public String assocFeedID;

    /**
     * Filled only through addIdea; merge leaves it untouched.
     */
    public MModelVector<Idea> ideas = new MModelVector<>();

    public IdeaCampaign(String id, String title) {
        super(id);
        this.title = title;
        attachments = new ArrayList<>();
    }

    public boolean merge(IdeaCampaign ideaCampModel) {
        super.merge(ideaCampModel);
        this.title = ideaCampModel.title;
        this.status = ideaCampModel.status;
        this.createdAt = ideaCampModel.createdAt;
        this.lastActiveAt = ideaCampModel.lastActiveAt;
        this.creatorName = ideaCampModel.creatorName;
        this.title = ideaCampModel.title;
        this.ideasCount = ideaCampModel.ideasCount;
        this.commentCount = ideaCampModel.commentCount;
        this.creatorImgUrl = ideaCampModel.creatorImgUrl;
        this.strippedDesc = ideaCampModel.strippedDesc;
        this.creatorId = ideaCampModel.creatorId;
        this.mobileUrl = ideaCampModel.mobileUrl;
        this.description = ideaCampModel.description;
        // The incoming list replaces the current one directly.
        this.attachments = ideaCampModel.attachments;
        this.assocFeedID = ideaCampModel.assocFeedID;
        this.startDate = ideaCampModel.startDate;
        this.endDate = ideaCampModel.endDate;
        // As in Idea.merge, a null or empty incoming team name keeps the current team.
        if (ideaCampModel.teamName != null && !ideaCampModel.teamName.isEmpty()) {
            this.teamId = ideaCampModel.teamId;
            this.teamName = ideaCampModel.teamName;
        }
        return true;
    }


    /**
     * When the vector already contains ideaModel, the stored idea looked up by ideaModel.id takes
     * the new values through Idea.merge, so existing references to it stay valid. Otherwise
     * ideaModel itself is appended.
     */
    public void addIdea(Idea ideaModel) {
        if (!ideas.contains(ideaModel)) {
            ideas.add(ideaModel);
        } else {
            ideas.getElement(ideaModel.id).merge(ideaModel);
        }
    }

    @Override
    public String getName() {
        return this.title;
    }
}
