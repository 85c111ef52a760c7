/*
 * Represents a shared document as a Feed, built either from explicit strings or from a server map
 * whose short keys feed the same constructor. The feed starts with type "FAV" and switches to
 * "GRP", taking the group's name, when MATeamsCache knows the group ID.
 */
package com.ms.engage.Cache;

import android.graphics.drawable.Drawable;

import java.util.HashMap;

import ms.imfusion.model.MConversation;

public class Document extends Feed{
    public String documentId;
    public int size;
    public String documentUrl;
    public Drawable previewImage;
    public boolean isPreviewAvailable, isFavourite, isDownloaded;
    public int type;
    public int followerCount;
    public String localStoragePath;

    public Document(String pFeedId, String pName,String pSenderId, String pDocumentUrl,
                    String pUpdatedAt, String pDateAttach, String pFileSize, String pFollowerCount, String pGroupId,
                    String pOwnerId, String pOwnerName, String pOwnerImageUrl)
    {
        super(pFeedId, "FAV", pName, pSenderId, pGroupId, "", pOwnerId,
                pOwnerName, "", pDateAttach, "N", "", null, null, null, null, pUpdatedAt, false, null, null, null, "N", pOwnerImageUrl, "N", 0, "N");

        documentId = pFeedId;
        MConversation group = MATeamsCache.getInstance().getProject(pGroupId);
        if (group != null) {
            convName = group.name;
            feedType = "GRP";
        }
        // Integer.valueOf throws NumberFormatException on a null or non-numeric follower count. A
        // blank file size is skipped and leaves size at 0.
        followerCount = Integer.valueOf(pFollowerCount);
        if(pFileSize != null && pFileSize.trim().length() > 0)
            size = Integer.valueOf(pFileSize);
        documentUrl = pDocumentUrl;
    }

    public Document(HashMap map) {
        // Keys map by position: IN id, FQ name, MX sender, AU document URL, SL updated time, SB
        // attach date, SZ size, OU followers, OI group, FD owner ID, AID owner name, URL owner
        // image. Comments from the same map are added after construction.
        this((String)map.get("IN"),(String)map.get("FQ"),(String)map.get("MX"),(String)map.get("AU"),(String)map.get("SL"),(String)map.get("SB"),(String)map.get("SZ"),(String)map.get("OU"),(String)map.get("OI"),(String)map.get("FD"),(String)map.get("AID"),(String)map.get("URL"));

        addComments(map);
    }
}
