/*
 * Holds one notification: its sender, feed, text, time, read and announcement flags, and an extra
 * map. Two constructors cover message-style and titled notifications. equals matches by id or by
 * feed ID, and merge copies another notification's fields over this one.
 */
package com.ms.engage.Cache;

import com.ms.engage.utils.Utility;

import java.util.HashMap;

public class EngageNotification {
    public String id;
    public String feedID; //Feed Id
    public String senderID,text;
    public String senderImageURL, userName, userID;
    public String updatedAt;
    public String notifType, notifTitle, notifDesc;
    public boolean isRead, isAnnouncement, isMustRead; // read/unread
    public HashMap<String, Object> extra;
    public String actionText, uniueUserID, mLink;

    public EngageNotification(String pSenderID, String pFeedID, String pSenderURL, String pMessage, String pDate) {
        senderID = pSenderID;// profile id

        feedID = pFeedID; // feed id

        senderImageURL = pSenderURL; // user image url

        // The image URL goes through Utility.convertToHDImage only when present; null stays null.
        if(senderImageURL != null)
            senderImageURL = Utility.convertToHDImage(senderImageURL);

        text = pMessage; // message text

        updatedAt = pDate;
    }
    public EngageNotification(String pFeedID, String pNotifType, String pNotifTitle, String pNotifDesc, String pSenderURL, String pDate, String pUserName) {
        // Sender ID and message text start empty for titled notifications.
        this("",pFeedID,pSenderURL,"",pDate);
        notifType = pNotifType;

        notifTitle =  pNotifTitle;

        notifDesc = pNotifDesc;

        userName = pUserName;
    }

    @Override
    public boolean equals(Object o) {
        // Matches by id when one is set, otherwise by feedID; an empty feedID matches only
        // the notification itself.
        if(this.id != null && !this.id.isEmpty())
            return this.id.equalsIgnoreCase(((EngageNotification) o).id);
        else if(this.feedID.isEmpty())
            return this == o;
        return this.feedID.equalsIgnoreCase(((EngageNotification) o).feedID);
    }
    @Override
    public String toString() {
        return text;
    }
    /**
     * Copies every field except id from the source, and replaces extra with a new empty map
     * instead of copying the source's extras. Always returns true.
     */
    public boolean merge(EngageNotification notif)
    {
        senderID = notif.senderID;

        feedID = notif.feedID;

        senderImageURL = notif.senderImageURL;

        text = notif.text;

        updatedAt = notif.updatedAt;
        notifType = notif.notifType;
        notifTitle = notif.notifTitle;
        notifDesc = notif.notifDesc;
        userName = notif.userName;
        userID = notif.userID;
        isRead = notif.isRead;
        extra = new HashMap<String,Object>();
        actionText = notif.actionText;
        uniueUserID = notif.uniueUserID;
        isAnnouncement = notif.isAnnouncement;
        isMustRead = notif.isMustRead;
        mLink = notif.mLink;

        return true;
    }
}
