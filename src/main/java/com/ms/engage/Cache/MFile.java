/*
 * Models a document in the file cache. Constructors build it from an id and title, from a base
 * document, from explicit strings, or from a server map whose short keys feed the 22-argument
 * constructor by position. A cached file is refreshed by merge(MFile). That method overwrites
 * server-driven fields with a newer copy but keeps local facts such as a downloaded view copy, a
 * liked flag or a running task. merge(HashMap) refreshes only the comment flag and the comment
 * list, which getComment then searches.
 */
package com.ms.engage.Cache;

import android.graphics.drawable.Drawable;

import com.ms.engage.communication.ThreadTask;
import com.ms.engage.model.FileSubfieldModel;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.utils.Utility;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class MFile extends AdvancedDocument {

    /**
     * Both merges replace this vector wholesale, so code holding the old vector does not see later
     * updates.
     */
    public Vector<Comment> comments = new Vector<>();
    public Vector<EngageUser> followers = new Vector<>();

    public String docPreviewUrl;

    public String contentType;
    public String uploadedBy;
    public String tags;
    public String docFeedId;

    public String carrierFeedId;
    public String documentUrl;
    public String versionNumber;

    public int followerCount;

    public boolean isFavourite;

    public boolean isCommentEnabled;

    /**
     * Transient, so Java serialization skips it and a deserialized file has it null.
     */
    public transient Drawable previewImage;

    public String localStorageViewPath;

    public String localStorageDownloadedPath;

    public boolean isDownloaded;
    public boolean isViewed;

    public transient ThreadTask task;
    public boolean isSavedOnly;

    public String boxURL;

    public boolean isNewVersion;
    public String oldVersionDocId;
    public int viewId;

    public boolean isLiked;
    public int likeCount;
    public boolean hasActivity;
    public boolean canEdit;

    //video
    public int fileUploadStatus=-1;
    /**
     * Upload and download status both start at -1 until a status value is recorded.
     */
    public int fileDownloadStatus=-1;
    public long resumePosition=0;
    public String videoMobileURL;
    public String videoUrl;
    public String duration="0";

    public String mobileStreamingUrl;

    public boolean isFileDownloadingFromNotification = false;

    /**
     * merge(MFile) shares this list by reference with the source file, while hashtagList and
     * subfields are copied into this object's own lists.
     */
    public ArrayList<String[]> fileVersions = new ArrayList<>();

    public ArrayList<HashtagModel> hashtagList = new ArrayList<>();
    public ArrayList<FileSubfieldModel> subfields = new ArrayList<>();
    public ArrayList<FileSubfieldModel> viewOnlySubFields = new ArrayList<>();
    /**
     * Decodes the title into name and seeds the URL and feed ids with empty strings and the
     * version with "0". This gives merge's version comparison a non-null receiver for files made
     * this way.
     */
    public MFile(String id, String title) {
        super(id,title);
        this.id = id;
        name = Utility.decodeData(title);
        documentUrl = "";
        versionNumber = "0";

        docFeedId = "";
        carrierFeedId = "";
        description = "";
        docType = "";
    }

    public MFile(AdvancedDocument doc) {
        super(doc.id, doc.name, doc.message, doc.updatedAt,
                doc.size, doc.fromUserId,
                doc.fromUserId, (doc.isFolder ? "Y" : "N"), doc.description, doc.docType);
    }

    public MFile(String id, String name, String message, String createdAt, String size, String createdById,
                 String createdByName, String isFolder, String description, String docType
    ){
        super(id, name, message, createdAt, size, createdById, createdByName, isFolder, description, docType);
    }

    public MFile(String id, String name, String message, String documentUrl, String docPreviewUrl,
                 String createdAt, String size, String followerCount, String createdById, String createdByName,
                 String createdByImg, String contentType, String uploadedById,
                 String docFeedId, String version, String carrierFeedId, String shortName, String tags, String favourite
            , String isCommentEnabled, String description, String docType
    ){
        super(id, name, message, createdAt, size, createdById, shortName, tags, description, docType);
        this.contentType = contentType;
        this.uploadedBy = uploadedById;
        this.docFeedId = docFeedId;

        this.versionNumber = version;
        this.carrierFeedId = carrierFeedId;

        this.docPreviewUrl = docPreviewUrl;
        this.documentUrl = documentUrl;

        this.docType = docType;

        // favourite must not be null here; only the exact value "Y" sets the flag and anything
        // else leaves it false.
        if(favourite.equals("Y"))
            this.isFavourite = true;

        if(isCommentEnabled!=null && isCommentEnabled.equals("Y"))
            this.isCommentEnabled = hasActivity = true; // its sheet then offers its comments

        // A null or empty count leaves 0; a numeric string such as "12" becomes 12, and a
        // non-numeric one throws NumberFormatException.
        if(followerCount!=null && followerCount.length()>0)
            this.followerCount = Integer.valueOf(followerCount);
    }

    public MFile(HashMap hashMap) {
        // Each key's value fills the parameter at the same position, e.g. "VN" becomes version and
        // "CE" becomes isCommentEnabled. The map must hold "IC", because its value reaches
        // favourite, which is not null-checked.
        this((String) hashMap.get("IN"), (String) hashMap.get("FQ"), (String) hashMap.get("MX")
                , (String) hashMap.get("AU"), (String) hashMap.get("SL")
                , (String) hashMap.get("SB"), (String) hashMap.get("SZ"), (String) hashMap.get("OU")
                , (String) hashMap.get("FD"), (String) hashMap.get("AID")
                , (String) hashMap.get("URL"), (String) hashMap.get("CT")
                , (String) hashMap.get("UB"), (String) hashMap.get("DFI")
                , (String) hashMap.get("VN"), (String) hashMap.get("CFI")
                , (String) hashMap.get("LUB"), (String) hashMap.get("IF")
                , (String) hashMap.get("IC"), (String) hashMap.get("CE")
                , (String) hashMap.get("DK"), (String) hashMap.get("FOT")
        );
    }

    @Override
    public boolean equals(Object o) {
        // Ids are compared with the default-locale Collator, so equality follows collation rather
        // than raw chars; the argument is cast to AdvancedDocument and must be one.
        boolean result = Collator.getInstance().equals(this.id, ((AdvancedDocument) o).id);
        if(result)
            return true;
        else
            return false;
    }

    /**
     * Linear scan that returns the first comment whose id equals the given one exactly, or null
     * when none matches or the list is empty.
     */
    public Comment getComment(String id){
        int size = comments.size();
        Comment comment = null;
        for(int i=0; i<size; i++){
            comment = comments.get(i);
            if(comment.id.equals(id))
                return comment;
        }
        return null;
    }

    /**
     * Always returns true. Most fields are overwritten unconditionally. name keeps its current
     * value when the incoming one is null or blank, and boxURL, task and docRole keep theirs when
     * the incoming one is null.
     */
    public boolean merge(MFile file) {
        comments = file.comments;
        followers = file.followers;

        contentType = file.contentType;
        uploadedBy = file.uploadedBy;
        docFeedId = file.docFeedId;
        followerCount = file.followerCount;
        carrierFeedId = file.carrierFeedId;
        documentUrl = file.documentUrl;
        docPreviewUrl = file.docPreviewUrl;
        previewImage = file.previewImage;
        isFavourite = file.isFavourite;
        isCommentEnabled = file.isCommentEnabled;
        message = file.message;
        parentDocID = file.parentDocID;
        updatedAt = file.updatedAt;

        description = file.description;
        docType = file.docType;

        // Must run before versionNumber is overwritten below. With cached "1", incoming "2" and
        // the local view file on disk, isDownloaded is set true; otherwise the incoming flag wins.
        if(localStorageViewPath!=null && localStorageViewPath.trim().length()>0 && !versionNumber.equals(file.versionNumber) &&
                new File(localStorageViewPath).exists())
            isDownloaded = true;
        else
            isDownloaded = file.isDownloaded;

        versionNumber = file.versionNumber;
        isViewed = file.isViewed;
        if(file.name!=null && file.name.trim().length()>0)
            name = file.name;

        size = file.size;
        updatedAt = file.updatedAt;
        videoMobileURL = file.videoMobileURL;

        // Sticky: a like already recorded here is never cleared by an incoming copy, only set.
        if(!isLiked)
            isLiked = file.isLiked;
        likeCount = file.likeCount;

        hasActivity = file.hasActivity;

        if(file.boxURL!=null)
            boxURL = file.boxURL;

        mLink  = file.mLink;

        if(file.task!=null)
            task = file.task;

        if(file.docRole!=null)
            docRole = file.docRole;

        isPinned = file.isPinned;

        mobileStreamingUrl = file.mobileStreamingUrl;
        videoUrl = file.videoUrl;
        fileVersions = file.fileVersions;
        // The list is cleared and refilled in place, so this object keeps its own list instance.
        if(file.hashtagList!=null) {
            hashtagList.clear();
            hashtagList.addAll(file.hashtagList);
        }
        if(subfields!=null){
            subfields.clear();
            subfields.addAll(file.subfields);
        }

        canEdit = file.canEdit;
        autoDeleteFileDate = file.autoDeleteFileDate;
        visibility = file.visibility;
        conversationName = file.conversationName;
        return true;
    }

	/*
	 * Updates the comment-enabled flag and replaces the comments with those of the fetched record.
	 */

    public boolean merge(HashMap tempFile) {
        // A missing value, or any value other than "Y", turns both the comment flag and
        // hasActivity off.
        String isCommentEnabled = (String) tempFile.get("CE");
        if(isCommentEnabled!=null && isCommentEnabled.equals("Y"))
            this.isCommentEnabled = hasActivity = true;
        else
            this.isCommentEnabled = hasActivity = false;
        comments = DocsCache.getInstance().addComments(new Vector<>(), tempFile);
        return true;
    }
}
