/*
 * Extends MMessage with chat-bubble display state: a preformatted timestamp, reaction counts and
 * flags, an attached file, and a bubbleUIFileType code. That code is chosen from message type,
 * subtype, file content type, sender and acknowledgment state. The constructor formats strDateTime
 * once. merge overwrites this message with a newer copy and then recomputes bubbleUIFileType.
 * Equality and hashing both go by the id, ignoring case.
 */
package com.ms.engage.Cache;

import android.text.TextUtils;

import com.ms.engage.Engage;
import com.ms.engage.communication.ThreadTask;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;

public class EngageMMessage extends MMessage {

    public MFile mfile;
    public int bubbleUIFileType;
    public int viewId;
    public String strDateTime;
    public boolean isReadShow = false;
    public int isDataStoredInDB = 0;
    public int isPlaying = 0;
    public long countDownTime = 121000L;
    public long countDownStoppedAt;
    // Duration of Videos
    public int playtime = 0;
    public boolean isVideoConversionShow = false;
    /**
     * Marked transient, so Java serialization leaves it out.
     */
    public transient ThreadTask task;
    public long lastTimeMsgAcked;

    public int sadCount=0,wowCount=0,yayCount=0,hahaCount=0,likeCount=0,superLikeCount=0;
    public boolean isLiked=false,isSuperliked=false,isHaha=false,isWow=false,isYay=false,isSad=false;
    public IntegrationMessage integrationMessage;
    public String mLink;

    public EngageMMessage(String pMsg, String pPlatform, byte[] pData, byte pType, byte pSubType, long pDateTime, String pTransId)
    {
        super(pMsg, pPlatform, pData, pType, pSubType , pDateTime, pTransId);
        bubbleUIFileType = 0;

        // The same-day test uses the deprecated Date getters, which read the default time zone. A
        // message from an earlier day gets both date and time in SHORT style.
        Date messageReceivedDate = new Date((dateTime));
        Date today = new Date(System.currentTimeMillis());

        int dateTimeType = DateFormat.SHORT;
        DateFormat dtf = DateFormat.getDateTimeInstance(dateTimeType, dateTimeType);
        // Messages from today show only the time
        if(messageReceivedDate.getDate() == today.getDate() &&
           messageReceivedDate.getMonth() == today.getMonth() &&
           messageReceivedDate.getYear() == today.getYear())
        {
            dtf = DateFormat.getTimeInstance(dateTimeType);
        }

        // A dateTime of 0 leaves strDateTime null.
        if (dateTime != 0) {
            strDateTime = dtf.format(new Date(dateTime));
        }

    }

    /**
     * Matches codes case-insensitively: "F", "Seen" or "D" give 3, "H" or "Delivered" give 2, and
     * any other code gives 1. For example, "seen" returns 3. A null argument throws
     * NullPointerException.
     */
    public static int getAckStatus(String EngageMessageAckStatus){
        int ACK_STATUS_SEEN = 1;
        int ACK_STATUS_DELIVERED = 2;
        int ACK_STATUS_REACHED = 3;
        if (EngageMessageAckStatus.equalsIgnoreCase("F") || EngageMessageAckStatus.equalsIgnoreCase("Seen") || EngageMessageAckStatus.equalsIgnoreCase("D"))
            return ACK_STATUS_REACHED;
        else if (EngageMessageAckStatus.equalsIgnoreCase("H") || EngageMessageAckStatus.equalsIgnoreCase("Delivered"))
            return ACK_STATUS_DELIVERED;
        else
            return ACK_STATUS_SEEN;
    }

    /**
     * Copies a newer version of the message into this one, resetting isReadShow; conv is kept when
     * the source has none. bubbleUIFileType is first copied from the source. Types other than 0,
     * 1, 2 and 16, and types 2 and 16 without a source file, keep that copied value; the rest get
     * it recomputed below.
     */
    public void merge(EngageMMessage msg) {
        isReadShow = false;
        sender = msg.sender;
        data = msg.data;
        type = msg.type;
        platform = msg.platform;
        dateTime = msg.dateTime;
        transId = msg.transId;

        senderId = msg.senderId;
        extData = msg.extData;
        isError = msg.isError;
        messageAckCount = msg.messageAckCount;
        messageAckType = msg.messageAckType;
        haveIAcked = msg.haveIAcked;
        updatedAt = msg.updatedAt;
        senderImageUrl = msg.senderImageUrl;
        if(msg.conv!=null)
        conv = msg.conv;

        lastTimeMsgAcked = msg.lastTimeMsgAcked;
        ackStatus = msg.ackStatus;
        strDateTime = msg.strDateTime;
        fromUserName = msg.fromUserName;
        subType = msg.subType;
        bubbleUIFileType = msg.bubbleUIFileType;

        // For file messages, non-null file fields from the source overwrite this message's file.
        // If this message had no file, it takes the source's file object itself, so the copies
        // below write onto that shared object. mLink is only updated on this path.
        if (type == 16 || type == 2) {
            if(msg.mfile!=null) {
                if(mfile==null)
                    mfile = msg.mfile;
                if (msg.mfile.name != null) {
                    mfile.name = msg.mfile.name;
                    fileName = msg.mfile.name;
                }
                if (((MModel) msg.mfile).id != null) {
                    ((MModel) mfile).id = ((MModel) msg.mfile).id;
                }
                if (msg.mfile.docPreviewUrl != null)
                    mfile.docPreviewUrl = msg.mfile.docPreviewUrl;
                if (msg.mLink != null)
                    mLink = msg.mLink;
                if (msg.mfile.size != null) {
                    mfile.size = msg.mfile.size;
                }
                if (msg.mfile.contentType != null) {
                    mfile.contentType = msg.mfile.contentType;
                }
                if (msg.mfile.documentUrl != null) {
                    this.mfile.documentUrl = msg.mfile.documentUrl;
                }
                // A file whose local view path exists on disk counts as downloaded regardless of
                // the source flag; otherwise the source's flag is taken.
                if(mfile.localStorageViewPath != null && mfile.localStorageViewPath.trim().length() > 0){
                    final File file = new File(mfile.localStorageViewPath);
                    if(file.exists())
                        mfile.isDownloaded = true;
                    else{
                        mfile.isDownloaded = msg.mfile.isDownloaded;
                    }
                }
                else {
                    mfile.isDownloaded = msg.mfile.isDownloaded;
                }
                final String contentType = mfile.contentType != null ? mfile.contentType : "";
                // The message counts as my own when Engage.myUser is set and the sender equals
                // Engage.felixId. Image and video are matched by prefix, but audio anywhere in the
                // type, so "audio/mpeg" gives 16 here and 15 for an acknowledged message from
                // someone else.
                if (Engage.myUser != null && TextUtils.equals(this.sender, Engage.felixId)) { // My Message
                    // A missing contentType is treated as an empty one.
                    if(contentType.startsWith("image")){
                        bubbleUIFileType = 9;
                    }
                    else if (contentType.startsWith("video")) {
                        bubbleUIFileType = 18;
                    } else if (contentType.contains("audio")){
                        bubbleUIFileType = 16;
                    }
                    else {
                        bubbleUIFileType = 14;
                    }
                }
                else { // Other Message

                    if(contentType.startsWith("image")){
                        if((this.haveIAcked || this.messageAckType == 0 || this.messageAckType == 1))
                            bubbleUIFileType = 10;
                        else
                            bubbleUIFileType = 8;
                    }
                    else if (contentType.startsWith("video")) {
                        if((this.haveIAcked || this.messageAckType == 0 || this.messageAckType == 1))
                            bubbleUIFileType = 17;
                        else
                            bubbleUIFileType = 8;
                    } else if (contentType.contains("audio")){
                        if((this.haveIAcked || this.messageAckType == 0 || this.messageAckType == 1))
                            bubbleUIFileType = 15;
                        else
                            bubbleUIFileType = 8;
                    }
                    else {
                        if((this.haveIAcked || this.messageAckType == 0 || this.messageAckType == 1))
                            bubbleUIFileType = 13;
                        else
                            bubbleUIFileType = 8;
                    }
                }
            }
        }
        if(msg.integrationMessage!=null)
            this.integrationMessage = msg.integrationMessage;

        // Type 1 ignores the sender: subtype 17 gives 4, anything else gives 5.
        if(type == 1){
            if(subType == 17){
                bubbleUIFileType = 4;
            }
            else{
                bubbleUIFileType = 5;
            }
        }
        else if (type == 0) {
            // Subtypes 20 and 21 get their own codes: 12 and 21 for my messages, 11 and 20 for
            // others. Other subtypes give 7 or 6. An unacked message from someone else gives 8
            // whatever its subtype.
            if (Engage.myUser != null && TextUtils.equals(this.sender, Engage.felixId)) { // My Message
                if(subType == 20)
                    bubbleUIFileType = 12;
                else if(subType == 21){
                    bubbleUIFileType = 21;
                }
                else
                    bubbleUIFileType = 7;
            }
            else { // Other Message
                if((this.haveIAcked || this.messageAckType == 0 || this.messageAckType == 1)) {
                    if(subType == 20){
                        bubbleUIFileType = 11;
                    }
                    else if(subType == 21){
                        bubbleUIFileType = 20;
                    }
                    else
                        bubbleUIFileType = 6;

                }
                else{
                    bubbleUIFileType = 8;
                }
            }
        }

        // Reactions are copied whole, replacing the counts and my own reaction flags rather than
        // adding to them.
        this.anim = msg.anim;

        this.sadCount = msg.sadCount;
        this.likeCount = msg.likeCount;
        this.superLikeCount = msg.superLikeCount;
        this.yayCount = msg.yayCount;
        this.wowCount = msg.wowCount;
        this.hahaCount = msg.hahaCount;
        this.isLiked = msg.isLiked;
        this.isSuperliked = msg.isSuperliked;
        this.isHaha = msg.isHaha;
        this.isWow = msg.isWow;
        this.isYay = msg.isYay;
        this.isSad = msg.isSad;
    }

    @Override
    public boolean equals(Object o) {
        // Compares ids case-insensitively; a non-EngageMMessage argument or a null id gives false.
        // hashCode is overridden to match.
        if (this == o)
           return true;
        if (!(o instanceof EngageMMessage))
           return false;
        if(id != null && id.equalsIgnoreCase(((EngageMMessage)o).id))
           return true;
        else
           return false;
    }

    @Override
    public int hashCode() {
        if (id == null)
            return 0;
        int h = 0;
        for (int i = 0; i < id.length(); i++) {
            // Mapping each char to upper case and then lower case folds case, so ids that
            // equalsIgnoreCase treats as equal also hash equal. For example, "Ab" and "aB" both
            // give 31*97+98 = 3105.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(id.charAt(i)));
        }
        return h;
    }
}
