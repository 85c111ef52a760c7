/*
 * Models one comment with its attachments, reactions, translation state and child replies, built
 * either from a parsed key-value map or from explicit fields. The constructors normalize the
 * message and timestamp, precompute HTML-formatted title and message strings, and store a visible
 * line limit in viewProperty; that limit depends on which kinds of attachments are present. merge
 * refreshes a cached instance from a newer one, replacing most fields and then recomputing the
 * limit. As a ParentListItem it exposes childCommentList as its children and reports itself
 * initially expanded.
 */
package com.ms.engage.Cache;

import app.text.CommonHelpers;

import com.chinalwb.are.Util;
import com.ms.engage.Engage;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.expandablerecyclerview.Model.ParentListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.model.MModel;

public class Comment extends MModel implements ParentListItem {

    public ArrayList<Attachment> attachments = new ArrayList();
    public String createdAt;
    public String fromUserId;
    public String message;
    public String fullMessage;
    public String platform;
    public String senderName;
    public String titleForFeed;
    public String updatedAt;
    public boolean isEdited;
    public boolean isSystem;
    public int likeCount;
    public boolean iLiked;
    public String senderImgURL;
    public String optionID;
    public boolean postedToZendesk = false;

    public String commentTitle;
    /**
     * "-1" stands for no parent, and merge only replaces this value with a real parent id.
     */
    public String parentID = "-1";
    public int commentType;
    public int disLikeCount;
    public boolean iDisLiked;
    public boolean isAcceptedAnswer;
    /**
     * Returned directly by getChildItemList and swapped wholesale by merge, so callers share this
     * list rather than a copy.
     */
    public MModelVector<Comment> childCommentList = new MModelVector<>();

    public int superlikeCount;
    public int hahaCount;
    public int yayCount;
    public int wowCount;
    public int sadCount;
    public boolean isSuperliked;
    public boolean isHaha;
    public boolean isYay;
    public boolean isWow;
    public boolean isSad;

    public ArrayList<String> gifList = new ArrayList<>();

    public String msgContentType;
    public String msgContentUrl;
    public String commentMsgLocale = "";
    /**
     * merge fills this only while it is null or empty, so a translation already fetched survives
     * refreshes.
     */
    public String commentTranslatedText ;
    public boolean showTranslatedText = false;
    /**
     * Once this flag is true, merge never clears it.
     */
    public boolean isShowingTranslatedlText = false;
    public boolean isContainsHashTag;
    public ArrayList<HashtagModel> hashTags = new ArrayList<>();
    public boolean isAttachmentContainVideo;

    public ArrayList<Attachment> feedReferenceAttachments = new ArrayList<>();
    public ArrayList<Attachment> feedDocAttachments = new ArrayList<>();
    public ArrayList<Attachment> feedImageAttachments = new ArrayList<>();
    public LinkedHashMap<String,String> extraPropertiesMap = new LinkedHashMap<String, String>();
    
    /**
     * Rebuilt by merge, so any reference to the old ViewProperties stops tracking this comment.
     */
    public ViewProperties viewProperty = new ViewProperties();

    public Comment(HashMap _hashMap) {
        // SB and FD must both be present. The delegated constructor trims updatedAt and calls
        // equals on fromUserId, so a missing value throws NullPointerException.
        this((String) _hashMap.get("NI"), //id
                (String) _hashMap.get("MX"), //message
                (String) _hashMap.get("ME"), //senderName
                (String) _hashMap.get("PF"), //platform
                (String) _hashMap.get("SB"), //updatedAt
                (String) _hashMap.get("FD")); //fromUserID

        // Each attachment map is changed in place, with HI set to "" and NI set to this comment's
        // id. Every Attachment therefore gets an empty feedID and a commentID equal to this
        // comment's id.
        if (_hashMap.containsKey("ATTACHMENT_LIST")) {
            ArrayList<HashMap<String, String>> attahmentTemp = (ArrayList<HashMap<String, String>>) _hashMap.get("ATTACHMENT_LIST");
            HashMap<String, String> attachmentMap;
            int tempTotalAttachmentList = attahmentTemp.size();
            for (int i = 0; i < tempTotalAttachmentList; i++) {
                attachmentMap = attahmentTemp.get(i);
                attachmentMap.put("HI","");
                attachmentMap.put("NI", id);
                attachments.add(new Attachment(attachmentMap));
            }
        }
        // Reference attachments go into the same attachments list as ordinary ones, not into
        // feedReferenceAttachments.
        if (_hashMap.containsKey("ATTACHMENT_REFERENCE_LIST")) {
            ArrayList<HashMap<String, String>> attahmentTemp = (ArrayList<HashMap<String, String>>) _hashMap.get("ATTACHMENT_REFERENCE_LIST");
            HashMap<String, String> attachmentMap;
            int tempTotalAttachmentList = attahmentTemp.size();
            for (int i = 0; i < tempTotalAttachmentList; i++) {
                attachmentMap = attahmentTemp.get(i);
                attachmentMap.put("HI","");
                attachmentMap.put("NI", id);
                attachments.add(new Attachment(attachmentMap));
            }
        }

        // Only the exact value "Y" marks the comment as liked; any other value gives false. LC
        // must be numeric text or parseInt throws.
        if (_hashMap.containsKey("ILC"))
            this.iLiked = ((String) _hashMap.get("ILC")).equals("Y");
        if (_hashMap.containsKey("LC"))
            this.likeCount = Integer.parseInt((String) _hashMap.get("LC"));

        if (_hashMap.containsKey("UU")) {
            this.senderImgURL = (String) _hashMap.get("UU");
            this.senderImgURL = Utility.convertToHDImage(senderImgURL);
        }
        if (_hashMap.containsKey("OZ"))
            this.optionID = (String) _hashMap.get("OZ");
        // A parent id is taken only when it is non-null and non-empty; concatenating with "" turns
        // any value type into a String.
        if (_hashMap.get("parent_id") != null && !"".equals(_hashMap.get("parent_id")))
            this.parentID = "" + _hashMap.get("parent_id");
        this.msgContentType = (String) _hashMap.get("msg_content_type"); // as a feed's comments read it (FeedsCache)

        // Copies updatedAt after it has been trimmed and padded by the delegated constructor.
        this.createdAt = this.updatedAt;
        // Overwrites the earlier value now that both attachment lists have been added.
        viewProperty.maxLineCountToShow = getLineCount();
    }

    public Comment(String id, String message, String senderName, String platform, String updatedAt, String fromUserId) {
        super(id);
        this.message = message;

        // An empty string replaces null so that getFullMessage can call trim safely.
        if (this.message == null)
            this.message = "";

        this.fromUserId = fromUserId;
        this.platform = platform;
        this.updatedAt = updatedAt;
        this.updatedAt = this.updatedAt.trim();
        // Only values of exactly ten characters are padded. For example, "1234567890" becomes
        // "1234567890000", while other lengths are kept as they are.
        if (this.updatedAt.length() == 10)
            this.updatedAt = CommonHelpers.appendTwoAndString(new StringBuilder(), this.updatedAt, "000");

        this.senderName = senderName;
        this.commentTitle = getTitle(fromUserId, senderName);
        this.fullMessage = getFullMessage(fromUserId, senderName, this.message);
        this.titleForFeed = UiUtility.getCommentTitle(this , fromUserId, senderName);
        // This runs before any attachments are added by the map constructor, so the count reflects
        // an empty list until the map constructor or merge recalculates it.
        viewProperty.maxLineCountToShow = getLineCount();
    }

    /**
     * Unlike the six-argument form, this one takes fromUserId third and senderName sixth. It
     * decodes tags in both message and fullMessage, uses the supplied fullMessage instead of
     * building one, and neither trims nor pads updatedAt.
     */
    public Comment(String id, String message, String fromUserId, String platform, String updatedAt, String senderName, String fullMessage) {
        super(id);
        this.message = Utility.decodeTags(message);

        if (this.message == null)
            this.message = "";

        this.fromUserId = fromUserId;
        this.platform = platform;
        this.updatedAt = updatedAt;
        this.senderName = senderName;
        this.commentTitle = getTitle(fromUserId, senderName);
        this.fullMessage = Utility.decodeTags(fullMessage);
        this.titleForFeed = UiUtility.getCommentTitle(this , fromUserId, senderName);
        viewProperty.maxLineCountToShow = getLineCount();
    }

    /**
     * There are three cases, each wrapped in a black font tag. Sender "0" gives the bold raw
     * sender name; Engage.felixId gives formatFromUser applied to Engage.myFullName; any other id
     * gives formatFromUser applied to senderName. A null fromUserId throws.
     */
    public String getTitle(String fromUserId, String senderName) {
        if (!fromUserId.equals("0")) {
            if (fromUserId.equals(Engage.felixId)) {
                return CommonHelpers.newBuilderFromString("<font color='").append(Constants.COLOR_BLACK).append("'>").append(UiUtility.formatFromUser(fromUserId,Engage.myFullName)).append("</font>").toString();
            } else {
                return CommonHelpers.newBuilderFromString("<font color='").append(Constants.COLOR_BLACK).append("'>").append(UiUtility.formatFromUser(fromUserId,senderName)).append("</font>").toString();
            }
        } else {
            return CommonHelpers.newBuilderFromString("<font color='").append(Constants.COLOR_BLACK).append("'><b>").append(senderName).append("</b></font>").toString();
        }
    }
    
    /**
     * Always bold and never passed through formatFromUser, and "0" gets no special case here.
     */
    public String getTitleForZendesk(String fromUserId, String senderName){
    	if (fromUserId.equals(Engage.felixId))
			return CommonHelpers.appendTwoAndString(CommonHelpers.newBuilderFromString("<font color='").append(Constants.COLOR_BLACK).append("'><b>"), Engage.myFullName, "</b></font>");
		else
			return CommonHelpers.appendTwoAndString(CommonHelpers.newBuilderFromString("<font color='").append(Constants.COLOR_BLACK).append("'><b>"), senderName, "</b></font>");
    }

    /**
     * A non-blank plain message is wrapped in the feed text colour: "hi" becomes "<font
     * color='…'>hi</font>". HTML or blank input comes back unchanged.
     */
    public String getFullMessage(String fromUserId, String senderName, String message) {
        if (!message.trim().isEmpty()) {
            if (Util.isHtml(message)) {
                return message;
            } else {
                return CommonHelpers.newStringBuffer("<font color='").append(Constants.COLOR_FEED_TEXT).append("'>").append(message).append("</font>").toString();
            }
        }
        return message;
    }

    public int getLineCount() {
        ArrayList<Attachment> externalLinks = new ArrayList<>();
        ArrayList<Attachment> otherAttachments = new ArrayList<>();
        ArrayList<Attachment> mediaAttachments = new ArrayList<>();

        // Each attachment lands in exactly one bucket, checked in this order: any repositoryType
        // makes it an external link, then an image extension or video makes it media, and
        // everything else is other.
        for (int index = 0; index < attachments.size(); index++) {
            Attachment attachment = attachments.get(index);
            if (attachment.repositoryType != null) {
                externalLinks.add(attachment);
            } else if(FileUtility.isImage(FileUtility.getExtentionOfFile(attachment.name)) || FileUtility.isVideoAttachment(attachment)) {
                mediaAttachments.add(attachment);
            } else {
                otherAttachments.add(attachment);
            }
        }

        // Without media the limit stays 14 whatever else is attached. One image alone gives 9, and
        // an image plus any non-media file gives 5.
        int maxLineCountToShow = 14;

        // Media alone leaves more room for text than media mixed with other attachments
        if (!mediaAttachments.isEmpty())
            maxLineCountToShow = otherAttachments.isEmpty() && externalLinks.isEmpty() ? 9 : 5;

        return maxLineCountToShow;
    }


    @Override
	public List<Comment> getChildItemList() {
		return childCommentList;
	}

	@Override
	public boolean isInitiallyExpanded() {
		// Always true, so every comment's replies start out shown.
		return true;
	}

	@Override
    public String getName() {
        // Returns senderName, unlike Attachment, whose getName is null.
        return senderName;
    }

    @Override
    public boolean merge(MModel _model) {
        super.merge(_model);

        Comment _comment = (Comment) _model;

        message = _comment.message;
        fromUserId = _comment.fromUserId;
        platform = _comment.platform;
        createdAt = _comment.createdAt;
        updatedAt = _comment.updatedAt;
        senderName = _comment.senderName;
        fullMessage = _comment.fullMessage;

        // The old list is handed to the helper alongside the new one before the reference is
        // swapped, so the helper still sees the previous attachments.
        Utility.optimizeAttachments(this.attachments, _comment.attachments);
        this.attachments = _comment.attachments;

        likeCount = _comment.likeCount;
        iLiked = _comment.iLiked;

        senderImgURL = _comment.senderImgURL;
        optionID = _comment.optionID;

        this.postedToZendesk = _comment.postedToZendesk;
        this.isEdited = _comment.isEdited;
        this.isSystem = _comment.isSystem;

        this.titleForFeed = _comment.titleForFeed;
        this.commentTitle = _comment.commentTitle;
        // Must run after attachments are replaced; running it earlier would size the limit from
        // the old attachment list.
        viewProperty = new ViewProperties();
        viewProperty.maxLineCountToShow = getLineCount();

        this.commentType = _comment.commentType;
        this.disLikeCount = _comment.disLikeCount;
        this.iDisLiked = _comment.iDisLiked;
        this.isAcceptedAnswer = _comment.isAcceptedAnswer;

        // A null, empty or "-1" incoming parent leaves the current parentID, so a refresh without
        // parent data cannot detach a reply.
        if(_comment.parentID != null && !_comment.parentID.isEmpty() && !_comment.parentID.equals("-1")) {
            this.parentID = _comment.parentID;
        }
        // The child list and the other collections below are shared by reference with the incoming
        // comment, not copied.
        this.childCommentList = _comment.childCommentList;
        
        this.superlikeCount = _comment.superlikeCount;
        this.hahaCount = _comment.hahaCount;
        this.yayCount = _comment.yayCount;
        this.wowCount = _comment.wowCount;
        this.sadCount = _comment.sadCount;
        this.isSuperliked = _comment.isSuperliked;
        this.isHaha = _comment.isHaha;
        this.isYay = _comment.isYay;
        this.isWow = _comment.isWow;
        this.isSad = _comment.isSad;
        this.gifList = _comment.gifList;
        
        this.msgContentType = _comment.msgContentType;
        this.msgContentUrl = _comment.msgContentUrl;
        this.commentMsgLocale = _comment.commentMsgLocale;
        this.showTranslatedText = _comment.showTranslatedText;
        // The translated display state and translated text are kept once set locally; the other
        // translation fields always follow the incoming comment.
        if(! isShowingTranslatedlText)
        	this.isShowingTranslatedlText = _comment.isShowingTranslatedlText;
        if(this.commentTranslatedText == null || this.commentTranslatedText.isEmpty()) {
	        this.commentTranslatedText = _comment.commentTranslatedText;
        }
        this.hashTags = _comment.hashTags;
        this.isContainsHashTag = _comment.isContainsHashTag;
        this.extraPropertiesMap = _comment.extraPropertiesMap;
        return true;
    }

    /**
     * Removes only the first attachment with a matching id and then stops. No match, or a null
     * attachmentID, leaves the list unchanged.
     */
    public void deleteAttachment(String attachmentID) {
        if (attachments != null) {
            int attachmentSize = attachments.size();

            for (int index = 0; index < attachmentSize; index++) {
                if (attachments.get(index).id.equals(attachmentID)) {
                    attachments.remove(index);
                    return;
                }
            }
        }
    }

    /**
     * A non-static inner class, so each instance is tied to its enclosing Comment.
     */
    public class ViewProperties {
        public int maxLineCountToShow;
    }
}
