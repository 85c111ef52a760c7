package com.ms.engage.communication;

import com.ms.engage.Cache.Comment;
import com.ms.engage.utils.Utility;

/**
 * Separate Class to create and merge comments.
 *
 */
public class FeedCommentCreator {

	/**
	 * Responsible for creating a Comment from the params passed.
	 * @param commentId : commentId
	 * @param feedId : feedId
	 * @param commentedBy : commentedBy
	 * @param commentedByUserName : commentedByUserName
	 * @param message : message
	 * @param createdAt : createdAt
	 * @param commentedByImage : commentedByImage
	 * @param iLiked : iLiked
	 * @param totalLiked : totalLiked
	 * @param isEdited : isEdited
	 * @return Comment : Object of comment class.
	 */
	public Comment createComment(String commentId, String feedId, String commentedBy, String commentedByUserName,
			String message, String createdAt,String commentedByImage, boolean iLiked, int totalLiked,
			boolean isEdited) {

		  Comment comment = new Comment(commentId, feedId, commentedBy, commentedByUserName, message, createdAt);
		  comment.senderImgURL = commentedByImage;
		  comment.iLiked = iLiked;
		  comment.likeCount = totalLiked;
		  comment.isEdited = isEdited;
		  comment.createdAt = comment.updatedAt;
		  return comment;
	}

	/**
	 * Merge Comment from the params passed with the existing comment and return.
	 * @param commentId : commentId
	 * @param feedId : feedId
	 * @param commentedBy : commentedBy
	 * @param commentedByUserName : commentedByUserName
	 * @param message : message
	 * @param createdAt : createdAt
	 * @param commentedByImage : commentedByImage
	 * @param iLiked : iLiked
	 * @param totalLiked : totalLiked
	 * @param isEdited : isEdited
	 * @param existingComment : existingComment
	 * @return Comment : merged comment object.
	 */
	public Comment mergeComment(String commentId, String feedId, String commentedBy, String commentedByUserName,
			String message, String createdAt,String commentedByImage, boolean iLiked, int totalLiked,
			boolean isEdited,Comment existingComment) {

		Comment incomingComment = new Comment(commentId, feedId, commentedBy, commentedByUserName, message, createdAt);
		incomingComment.senderImgURL = commentedByImage;
		incomingComment.iLiked = iLiked;
		incomingComment.likeCount = totalLiked;
		incomingComment.isEdited = isEdited;

		incomingComment.attachments = existingComment.attachments;
		incomingComment.commentType = existingComment.commentType;
		incomingComment.createdAt = incomingComment.updatedAt;
		incomingComment.msgContentType = existingComment.msgContentType;
		incomingComment.msgContentUrl = existingComment.msgContentUrl;

        existingComment.merge(incomingComment);
        // set filtered attachments
		if (!existingComment.attachments.isEmpty()) {
			Utility.filterAttachments(existingComment);
		}
        return existingComment;
	}
}
