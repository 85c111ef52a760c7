/*
 * Holds one mention's start and end offsets in the text, with the mentioned name and id;
 * serverMentionData starts empty and the constructor leaves it unset.
 */
package com.ms.engage.mentions;

public class SpanModel {
    public int startSpan = -1;
    public int endSpan = -1;
    public boolean isUser = true;
    public String  userName;
    public String  userId;
    public String  serverMentionData = "";

    public SpanModel(int startSpan, int endSpan, String userName, String userId, boolean isUser) {
        this.startSpan  = startSpan;
        this.endSpan    = endSpan;
        this.userName   = userName;
        this.userId     = userId;
        this.isUser     = isUser;
    }
}
