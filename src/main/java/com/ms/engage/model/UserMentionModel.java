package com.ms.engage.model;

/**
 * A mention tag known to the app (Cache.userMentionTags, kept across restarts as JSON in the
 * "mentionMap" preference): the tag, the name shown for it and the id of the user or team it
 * stands for.
 */
public class UserMentionModel {

    public String mentionName;
    public String humanMentionName;
    public String id;
    public boolean isUser;

    public UserMentionModel(String mentionName, String humanMentionName, String id, boolean isUser) {
        this.mentionName = mentionName;
        this.humanMentionName = humanMentionName;
        this.id = id;
        this.isUser = isUser;
    }
}
