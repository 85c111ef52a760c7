/*
 * Binds each comment of one feed to a list row: title, message text with link handling, timestamp
 * with platform and edited markers, attachments, like/upvote and dislike counts,
 * edit/reply/replies controls, sender avatar and accepted-answer badge. The adapter keeps its own
 * copy of the comment vector, filled in the constructor and replaced through setCommentList.
 * setFeedId fills feedId, currentFeed and isSimpleListFeed, which getView and openUserProfile read
 * to hide reactions and replies for simple list feeds, hide the like area for category "O" feeds
 * and block profiles for category 18. Edit, reply, replies, more-options and whole-row clicks all
 * go to the one OnItemClickListener with the row position; like, count and avatar clicks call
 * BaseActivity methods or open profile screens.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.PressEffectHelper;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Vector;

import ms.imfusion.model.MModel;

public class CommentsListAdapter extends BaseAdapter {
	/**
	 * The adapter's own copy of the comments; the caller's vector is never kept, so later changes
	 * to it appear only after setCommentList.
	 */
	private Vector<Comment> comments = null;
	/**
	 * Dereferenced without null checks, and cast to BaseActivity by the reaction and like
	 * listeners, so clicks there need the context to be a BaseActivity.
	 */
	final SoftReference<Context> contextRef;
	private final int itemLayoutRes;
	final AdapterView.OnItemClickListener itemClickListener;
	/**
	 * Used to start profile screens, to build attachment views and to linkify message text.
	 */
	WeakReference<Activity> activityRef = null;
	String feedId = "";
	/**
	 * Set only by setFeedId; when true the reaction area, the reply button and the first dot
	 * separator are hidden.
	 */
	private boolean isSimpleListFeed = false;
	/**
	 * The 20 here is replaced in the constructor by the converted size, which is used as the width
	 * and height of the like icon on non-question comments.
	 */
	private int likeIconSize = 20;
	/**
	 * Passed through to Utility.filterAttachments when attachment views are built.
	 */
	private final Handler handler;
	/**
	 * Cached by setFeedId and read by openUserProfile to check the feed's intCategory.
	 */
	Feed currentFeed;

	public CommentsListAdapter(Activity activity, Context context, AdapterView.OnItemClickListener onItemClickListener,
			int commentListItem, Vector<Comment> feeds, Handler handler) {
		itemLayoutRes = commentListItem;
		contextRef = new SoftReference<>(context);
		activityRef = new WeakReference<>(activity);
		comments = new Vector<>();
		comments.addAll(feeds);
		itemClickListener = onItemClickListener;
		this.handler = handler;
		// The like icon size is derived once from the activity, so it stays fixed for the
		// adapter's lifetime.
		likeIconSize = Utility.convertPixelsToDP(20, activity);
	}

	
	/**
	 * Caches the row's child views so recycled rows skip findViewById; it is stored as the row's
	 * tag and read back when convertView is reused.
	 */
	private class ViewHolder {
		private TextView titleTxt = null;
		private TextView messageTxt = null;
		private TextView timeTxt = null;
		private LinearLayout attachmentsLayout = null;
		private LinearLayout likeTxtLayout = null;
		private LinearLayout countLayout = null;
		private TextView editTxt = null;
		private TextView replyTxt = null;
		private TextView repliesTxt = null;
		private TextView likeTxt;
		private LinearLayout editView;
		private TextView dotTxt1;
		private TextView dotTxt2;
		private ImageView postedToZendeskImg = null;
		private LinearLayout likeCountLayout;
		private LinearLayout dislikeCountLayout;
	}

	/**
	 * Reuses convertView when given, then sets every control's visibility on both branches,
	 * because a recycled row keeps whatever state the previous comment left in it.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		/* Initialize ViewHolder */
		ViewHolder viewholder;
		View.OnClickListener onClickListener;
		View rowView = convertView;
		/* Check if view exists */
		if (rowView == null) {
			/* Initialize the LayoutInflater */
			LayoutInflater inflater = (LayoutInflater) contextRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewholder = new ViewHolder();
			/* Inflate the rowlayout */
			rowView = inflater.inflate(itemLayoutRes, null);
			/* Initialize the viewholder objects */
			viewholder.titleTxt = (TextView) rowView.findViewById(R.id.comment_title);
			viewholder.messageTxt = (TextView) rowView.findViewById(R.id.comment_txt);
			viewholder.timeTxt = (TextView) rowView.findViewById(R.id.comment_time_txt);
			viewholder.attachmentsLayout = (LinearLayout) rowView.findViewById(R.id.attachments_layout);
			viewholder.likeTxtLayout = (LinearLayout) rowView.findViewById(R.id.like_txt_layout);
			viewholder.countLayout = (LinearLayout) rowView.findViewById(R.id.count_layout);
			viewholder.editTxt = (TextView) rowView.findViewById(R.id.comment_edit_txt);
			viewholder.replyTxt = (TextView) rowView.findViewById(R.id.comment_reply_txt);
			viewholder.repliesTxt = (TextView) rowView.findViewById(R.id.view_replies);
			viewholder.likeTxt = (TextView) rowView.findViewById(R.id.comment_like_txt);
			viewholder.editView = (LinearLayout) rowView.findViewById(R.id.commentEditView);
			viewholder.dotTxt1 = (TextView) rowView.findViewById(R.id.dot_txt1);
			viewholder.dotTxt2 = (TextView) rowView.findViewById(R.id.dot_txt2);
			viewholder.likeCountLayout = (LinearLayout) rowView.findViewById(R.id.like_count_layout);
			viewholder.dislikeCountLayout = (LinearLayout) rowView.findViewById(R.id.dislike_count_layout);
			viewholder.postedToZendeskImg = (ImageView) rowView.findViewById(R.id.posted_to_zendesk_img);
			/* Set the viewholder as tag */
			rowView.setTag(viewholder);
		} else {
			/* Get the viewholder from tag */
			viewholder = (ViewHolder) rowView.getTag();
		}

		// This get throws for an out-of-range position before any of the later bounds checks run.
		Comment comment = comments.get(position);

		/* Set the view controls */
		TextView titleTxt = viewholder.titleTxt;
		// Underlines are removed from the title, while LinkMovementMethod keeps its links
		// tappable.
		titleTxt.setText(UiUtility.removeUnderlines(comments.get(position).commentTitle));
		titleTxt.setLinksClickable(true);
		titleTxt.setMovementMethod(LinkMovementMethod.getInstance());

		TextView messageTxt = viewholder.messageTxt;
		// The comment is stored as the tag so handlers that receive this view can find which
		// comment was tapped.
		messageTxt.setTag(comment);

		setCommentTextNew(position, messageTxt);

		TextView timeTxt = viewholder.timeTxt;

		// createdAt is parsed as a long; any failure, including a null value, falls back to the
		// current time.
		if (position != -1 && comments.size() != 0 && position < comments.size()) {
			String mTime = comment.createdAt;
			long sTime;

			try {
				sTime = Long.parseLong(mTime);
			} catch (Exception e) {
				sTime = System.currentTimeMillis();
			}

			String formatTime = TimeUtility.formatTime(sTime);
			String platform = comment.platform;
			if (platform != null && platform.trim().length() != 0) {
				String platformText = Utility.getPlatform(contextRef.get(), comment.platform);
				// The platform text is appended directly after the formatted time with no
				// separator of its own.
				formatTime = CommonHelpers.newBuilderFromString(formatTime).append(platformText).toString();
				// The localised "from <platform>" text is added only when the platform lookup
				// gives nothing.
				if (platformText.trim().length() == 0) {
					// When the lookup is blank, the result is the time, a space, the str_from text
					// and the raw platform value.
					StringBuilder builder = CommonHelpers.newBuilderConcatTwo(formatTime, " ");
					CommonHelpers.appendContextStringAndText(contextRef.get(), R.string.str_from, builder, " ");
					formatTime = builder.append(comment.platform).toString();
				}
			}
			// Edited comments get " . " and the localized edited label after the time and platform
			// text.
			if (comment.isEdited) {
				formatTime = CommonHelpers.newBuilderConcatTwo(formatTime, " . ")
						.append(contextRef.get().getResources()
								.getString(R.string.str_edited))
						.toString();
			}
			timeTxt.setText(formatTime);
		}

		// Set on both branches so a recycled row does not keep the icon from a previous comment.
		boolean postedToZendesk = comments.get(position).postedToZendesk;
		if (postedToZendesk) {
			viewholder.postedToZendeskImg.setVisibility(View.VISIBLE);
		} else {
			viewholder.postedToZendeskImg.setVisibility(View.GONE);
		}

		/* Configure attachments */
		LinearLayout attachmentsLayout = viewholder.attachmentsLayout;
		// Attachment views are rebuilt on every bind; the layout is hidden when there are none.
		if (comment.attachments.size() > 0 || position == -1) {
			attachmentsLayout.setVisibility(View.VISIBLE);
			Utility.filterAttachments(attachmentsLayout, comment, activityRef.get(), handler, feedId, null);
		} else {
			attachmentsLayout.setVisibility(View.GONE);
		}

		// The reaction area is drawn only when the item layout contains both layouts and the feed
		// is not a simple list.
		if (viewholder.likeTxtLayout != null && viewholder.countLayout != null && !isSimpleListFeed) {
			TextView likeCountTextView = (TextView) viewholder.likeCountLayout.findViewById(R.id.comment_like_count_txt);
			if (position != -1 && comments.size() != 0 && position < comments.size()) {
				// This local shadows the comments field for the rest of this block.
				Comment comments = this.comments.get(position);
				int likeCount = comments.likeCount;
				// The like button shows unless the user already liked, or, on a question comment
				// (commentType 1), already disliked. A commentType 0 comment with iDisLiked true
				// still shows it.
				if (!comments.iLiked && !(comments.commentType == 1 && comments.iDisLiked)) {
					viewholder.likeTxtLayout.setVisibility(View.VISIBLE);
					TextView likeTxt = (TextView) viewholder.likeTxtLayout.findViewById(R.id.comment_like_txt);
					likeTxt.setVisibility(View.VISIBLE);
					likeTxt.setText(comments.commentType == 1 ? R.string.str_upvote : R.string.str_like);
					// The tag holds the displayed label, either upvote or like, as a string.
					likeTxt.setTag(likeTxt.getText().toString());
					onClickListener = new CommentItemClickListener(position);
					likeTxt.setOnClickListener(onClickListener);
				} else {
					viewholder.likeTxtLayout.setVisibility(View.GONE);
				}
				// The count chip appears only for a positive likeCount; tapping it opens the likes
				// list through CommentReactionClickListener.
				if (likeCount > 0) {
					viewholder.likeCountLayout.setVisibility(View.VISIBLE);
					likeCountTextView.setText(String.valueOf(likeCount));
					PressEffectHelper.attach(viewholder.likeCountLayout);
					ImageView likeImageView = (ImageView) viewholder.likeCountLayout.findViewById(R.id.comment_like_img);
					LinearLayout.LayoutParams likeParams;
					// Question comments use the upvote drawable at wrap size and the str_upvote
					// tag; others use like_small at likeIconSize square. The tag is reset to null
					// so a recycled row loses the upvote marker.
					if (comments.commentType == 1) {
						viewholder.likeCountLayout.setTag(R.string.str_upvote);
						likeImageView.setImageResource(R.drawable.upvote);
						likeParams = (LinearLayout.LayoutParams) likeImageView.getLayoutParams();
						likeParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						likeParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					} else {
						viewholder.likeCountLayout.setTag(null);
						likeImageView.setImageResource(R.drawable.like_small);
						likeParams = (LinearLayout.LayoutParams) likeImageView.getLayoutParams();
						likeParams.height = likeIconSize;
						likeParams.width = likeIconSize;
					}
					likeImageView.setLayoutParams(likeParams);
					viewholder.likeCountLayout.setOnClickListener(new CommentReactionClickListener(comments));
				} else {
					viewholder.likeCountLayout.setVisibility(View.GONE);
				}

				// Dislike counts and the more-options icon exist only for question comments; other
				// types hide both.
				if (comments.commentType == 1) {
					TextView dislikeCountTextView = (TextView) viewholder.dislikeCountLayout.findViewById(R.id.comment_dislike_count_txt);
					int disLikeCount = comments.disLikeCount;
					if (disLikeCount > 0) {
						viewholder.dislikeCountLayout.setVisibility(View.VISIBLE);
						dislikeCountTextView.setText(String.valueOf(disLikeCount));
						PressEffectHelper.attach(viewholder.dislikeCountLayout);
						viewholder.dislikeCountLayout.setOnClickListener(new CommentDislikesClickListener(comments));
					} else {
						viewholder.dislikeCountLayout.setVisibility(View.GONE);
					}
					ImageView imageView = (ImageView) viewholder.countLayout.findViewById(R.id.comment_more_options);
					// More-options is hidden only when the user has reacted, the comment is not
					// the user's, and the feed is cached and not the user's; if the feed is not
					// cached it stays visible.
					if ((comments.iLiked || comments.iDisLiked) && !comments.fromUserId.equalsIgnoreCase(Engage.felixId) &&
							(FeedsCache.getInstance().getFeed(feedId) != null && !FeedsCache.getInstance().getFeed(feedId).fromUserId.equalsIgnoreCase(Engage.felixId))) {
						imageView.setVisibility(View.GONE);
					} else {
						imageView.setVisibility(View.VISIBLE);
						imageView.setTag(comments);
						onClickListener = new CommentMoreOptionsClickListener(position);
						imageView.setOnClickListener(onClickListener);
					}
				} else {
					viewholder.dislikeCountLayout.setVisibility(View.GONE);
					viewholder.countLayout.findViewById(R.id.comment_more_options).setVisibility(View.GONE);
				}
			}
		} else {
			// Simple list feeds, or layouts lacking the reaction views, get the whole reaction
			// area hidden.
			if (viewholder.likeTxtLayout != null && viewholder.countLayout != null) {
				viewholder.likeTxtLayout.setVisibility(View.GONE);
				viewholder.countLayout.setVisibility(View.GONE);
			}
		}

		/* Configure edit view */
		if (Utility.canEdit(contextRef.get())) {
			// System comments show no edit link and neither dot separator.
			if (comment.isSystem) {
				viewholder.dotTxt1.setVisibility(View.GONE);
				viewholder.dotTxt2.setVisibility(View.GONE);
				viewholder.editView.setVisibility(View.GONE);
			} else if (comment.fromUserId.equals(Engage.felixId)) {
				// Only the user's own comments get the edit link; the first dot shows only while
				// the like button beside it can also show.
				viewholder.editView.setVisibility(View.VISIBLE);
				if (!comment.iLiked && !comment.iDisLiked && !isSimpleListFeed) {
					viewholder.dotTxt1.setVisibility(View.VISIBLE);
				} else {
					viewholder.dotTxt1.setVisibility(View.GONE);
				}
				viewholder.editTxt.setTag(comment);
				onClickListener = new CommentEditClickListener(position);
				viewholder.editTxt.setOnClickListener(onClickListener);
			} else {
				viewholder.dotTxt1.setVisibility(View.GONE);
				viewholder.editView.setVisibility(View.GONE);
			}
		} else {
			viewholder.dotTxt1.setVisibility(View.GONE);
			viewholder.editView.setVisibility(View.GONE);
		}

		/* Configure reply view */
		if (comment.parentID.equals("-1") && !comment.isSystem && !isSimpleListFeed) {
			// Reply is offered only on top-level comments (parentID "-1") that are not system
			// comments and not in a simple list feed.
			viewholder.replyTxt.setVisibility(View.VISIBLE);
			viewholder.replyTxt.setTag(comment);
			viewholder.replyTxt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					itemClickListener.onItemClick(null, view, position, getItemId(position));
				}
			});

			// The second dot is dropped when nothing visible is left before it: the user has
			// reacted and the edit view is hidden.
			if ((comment.iLiked || comment.iDisLiked) && viewholder.editView.getVisibility() == View.GONE) {
				viewholder.dotTxt2.setVisibility(View.GONE);
			} else {
				viewholder.dotTxt2.setVisibility(View.VISIBLE);
			}
		} else {
			viewholder.dotTxt2.setVisibility(View.GONE);
			viewholder.replyTxt.setVisibility(View.GONE);
		}

		// The replies link shows the number of child comments.
		int count = comment.childCommentList.size();

		if (count != 0) {
			viewholder.repliesTxt.setVisibility(View.VISIBLE);
			TextView repliesTxt = viewholder.repliesTxt;
			// The builder holds "View " and the count, with the suffix " Reply" for a count of 1
			// and " Replies" otherwise, for example "View 3 Replies".
			CommonHelpers.setTextFromBuilder(new StringBuilder().append("View ")
					.append(count), (count == 1) ? " Reply" : " Replies", repliesTxt);
			viewholder.repliesTxt.setTag(comment);
			viewholder.repliesTxt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					itemClickListener.onItemClick(null, view, position, getItemId(position));
				}
			});
		} else {
			viewholder.repliesTxt.setVisibility(View.GONE);
		}

		SimpleDraweeView rowImage = (SimpleDraweeView)rowView.findViewById(R.id.profile_img);
		PressEffectHelper.attach(rowImage);
		final View v = rowView;
		if (position != -1 && comments.size() != 0 &&
				position < comments.size()) {
            // A sender missing from the colleague cache is built from the comment's sender fields
            // and added to the master list, so later rows find it there.
            EngageUser colleague = MAColleaguesCache.getInstance().getColleague(comment.fromUserId);
            if (colleague == null) {
				colleague = new EngageUser(comment.fromUserId, comment.senderName);
                colleague.presence = 1;
                colleague.presenceStr = "";
                colleague.userType ="";
                colleague.imageUrl = comment.senderImgURL;
                colleague.profileImage = null;
                MAColleaguesCache.getInstance().addColleaguetoMasterAll(colleague);
                colleague.hasDefaultPhoto = Utility.isDefaultPhoto(colleague.imageUrl);
            }

			rowImage.setVisibility(View.VISIBLE);
			// When the photo-shape setting is 2, the existing rounding params are switched to a
			// circle.
			if(Utility.getPhotoShape(contextRef.get()) == 2){
				RoundingParams roundingParams = rowImage.getHierarchy()
						.getRoundingParams();
				if(roundingParams!=null){
					roundingParams.setRoundAsCircle(true);
					rowImage.getHierarchy().setRoundingParams(roundingParams);
				}
			}
			rowImage.getHierarchy()
					.setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(), colleague));
			// Spaces in the URL are encoded as %20; a default photo or a null URL gives Uri.EMPTY,
			// so only the placeholder shows.
			rowImage.setImageURI(!colleague.hasDefaultPhoto
					&& comment.senderImgURL != null ? Uri.parse(comment.senderImgURL.replaceAll(" ", "%20")) : Uri.EMPTY);
			rowImage.setOnClickListener(new CommentUserProfileClickListener(comment));
			ImageView accpetedAnswer =
					(ImageView)v.findViewById(R.id.accept_answer_view);
			// The accepted-answer badge appears only on a question comment marked
			// isAcceptedAnswer.
			if (comment.commentType == 1)
			{
				if (comment.isAcceptedAnswer)
					accpetedAnswer.setVisibility(View.VISIBLE);
				else
					accpetedAnswer.setVisibility(View.GONE);
			}
			else
				accpetedAnswer.setVisibility(View.GONE);
		}

		final View rowView2 = rowView;
		rowView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The row is bound again with getView before the click is forwarded, so the
				// listener gets the freshly bound view.
				itemClickListener.onItemClick(null, getView(position, rowView2, parent), position, getItemId(position));
			}
		});
		// Category "O" feeds hide the like area and return early, skipping the pending-style
		// handling below.
		Feed feed = FeedsCache.getInstance().getFeed(feedId);
		if(feed != null){
			if(feed.category!=null&& feed.category.equalsIgnoreCase("O")) {
				rowView.findViewById(R.id.comment_like_main_layout).setVisibility(View.GONE);
				return rowView;
			} 
		}
		
		rowView.findViewById(R.id.comment_like_main_layout).setVisibility(View.VISIBLE);
		MModel model = comments.get(position);
		// The id is parsed as an int, so a non-numeric id throws here. A negative id greys the row
		// and disables it; otherwise the background and clickability are restored for recycled
		// rows.
		if(Integer.parseInt(model.id) < 0) {
			rowView.findViewById(R.id.comments_list_item_id).setBackgroundResource(R.color.grey_comment_background);
			viewholder.editTxt.setClickable(false);
			viewholder.messageTxt.setClickable(false);
			viewholder.likeTxtLayout.setClickable(false);
			viewholder.countLayout.setClickable(false);
			viewholder.likeTxt.setClickable(false);
			rowView.setEnabled(false);
		}else{
			rowView.findViewById(R.id.comments_list_item_id).setBackgroundResource(0);
			viewholder.editView.setClickable(true);
			viewholder.messageTxt.setClickable(true);
			viewholder.likeTxtLayout.setClickable(true);
			viewholder.countLayout.setClickable(true);
			viewholder.likeTxt.setClickable(true);
			rowView.setEnabled(true);
		}

		return rowView;
	}

	/**
	 * Opens the profile of the given user, unless the current feed is of category 18
	 * or the user is a guest.
	 */
	void openUserProfile(String felixId) {
		// Own id opens SelfProfileView, any other id ColleagueProfileView; guests get no screen.
		// All extras are the same for both screens.
		Feed feed = currentFeed;
		if (feed == null || feed.intCategory != 18) {
			// The colleague action list is built before the guest checks, so it is built even when
			// no screen opens.
			Cache.getInstance().buildColleaguesActionList(contextRef.get());
			Intent intent = null;
			if (felixId.equals(Engage.felixId)) {
				if (!Engage.isGuestUser) {
					intent = new Intent(activityRef.get(), SelfProfileView.class);
				}
			} else if (!Engage.isGuestUser) {
				intent = new Intent(activityRef.get(), ColleagueProfileView.class);
			}
			if (intent != null) {
				intent.putExtra("felixId", felixId);
				intent.putExtra("following", "");
				intent.putExtra("currentTabNumber", 1);
				// BaseActivity is flagged before the new screen starts, so it can tell this launch
				// came from an action here.
				if (activityRef.get() instanceof BaseActivity) {
					((BaseActivity) activityRef.get()).isActivityPerformed = true;
				}
				activityRef.get().startActivity(intent);
			}
		}
	}

	/**
	 * Edit clicks reach the shared item listener only through the clicked view and the position,
	 * so the listener must tell edit apart from reply or row clicks by that view.
	 */
	private class CommentEditClickListener implements View.OnClickListener {
		int position;

		CommentEditClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			itemClickListener.onItemClick(null, v, position, getItemId(position));
		}
	}

	/**
	 * Holds the comment itself, not a position, so the profile opened matches the comment bound
	 * when the row was drawn.
	 */
	private class CommentUserProfileClickListener implements View.OnClickListener {

		Comment comment;

		CommentUserProfileClickListener(Comment comment) {
			this.comment = comment;
		}

		@Override
		public void onClick(View v) {
			openUserProfile(this.comment.fromUserId);
		}
	}

	/**
	 * If a disclaimer is required it is shown instead of the likes list; otherwise the likes popup
	 * opens for the comment id with 0 as the second argument.
	 */
	private class CommentReactionClickListener implements View.OnClickListener {

		Comment comment;

		CommentReactionClickListener(Comment comment) {
			this.comment = comment;
		}

		@Override
		public void onClick(View v) {
			if (Utility.showDisclaimer()) {
				((BaseActivity) contextRef.get()).showDisclaimer(this.comment);
			} else {
				((BaseActivity) contextRef.get()).showLikesListPopup(this.comment.id, 0);
			}
		}
	}

	/**
	 * Same flow as the likes listener, but it opens the dislikes popup.
	 */
	private class CommentDislikesClickListener implements View.OnClickListener {

		Comment comment;

		CommentDislikesClickListener(Comment comment) {
			this.comment = comment;
		}

		@Override
		public void onClick(View v) {
			if (Utility.showDisclaimer()) {
				((BaseActivity) contextRef.get()).showDisclaimer(this.comment);
			} else {
				((BaseActivity) contextRef.get()).showDislikeListPopup(this.comment.id, 0);
			}
		}
	}

	/**
	 * Forwards taps on the question-comment more-options icon to the shared item listener with the
	 * row position.
	 */
	private class CommentMoreOptionsClickListener implements View.OnClickListener {
		int position;

		private CommentMoreOptionsClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			itemClickListener.onItemClick(null, v, position, getItemId(position));
		}
	}

	/**
	 * Click handler for the Upvote / Like button that sends the reaction.
	 * For question comments this corresponds to upvoting.
	 */
	private class CommentItemClickListener implements View.OnClickListener {
		int position;

		CommentItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Reads the comment by position at click time, so it uses whatever list is current
			// then. A question comment the user already disliked asks to switch to an upvote;
			// otherwise the like reaction is sent.
			if (comments.get(position).commentType == 1 &&
					comments.get(position).iDisLiked) {
				((BaseActivity) contextRef.get()).showSwitchUpvoteAlert(comments.get(position).id, "",
						Cache.FEED_STREAM_ID_LIKE, false);
			} else {
				((BaseActivity) contextRef.get()).sendCommentsReaction(comments.get(position).id, "",
						Cache.FEED_STREAM_ID_LIKE, false);
			}
		}
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply positions, so they change whenever the list is reordered or replaced.
		return position;
	}

	/**
	 * Copies into the existing vector and does not call notifyDataSetChanged itself, so the list
	 * redraws only when the caller notifies.
	 */
	public void setCommentList(Vector<Comment> comments) {
		this.comments.clear();
		this.comments.addAll(comments);
	}

	/**
	 * A feed counts as a simple list when it is cached, its feedType is "LST" and its category is
	 * null or empty.
	 */
	public void setFeedId(String feedId) {
		this.feedId = feedId;
		currentFeed = FeedsCache.getInstance().getFeed(this.feedId);
		isSimpleListFeed = currentFeed != null
				&& currentFeed.feedType != null && currentFeed.feedType.equals("LST")
				&& (currentFeed.category == null || currentFeed.category.length() == 0);
	}

	/**
	 * Sets the message text as HTML. Revision links are rewritten before display, and other text
	 * is linkified.
	 */
	private void setCommentTextNew(int position, TextView textView) {
		if (position == -1 || comments.size() == 0 || position >= comments.size()) {
			return;
		}

		// A blank message hides the text view so the row does not show an empty gap.
		String comment = comments.get(position).fullMessage.trim();
		if(comment.isEmpty()) {
			textView.setVisibility(View.GONE);
			return;
		}
		textView.setVisibility(View.VISIBLE);
		// Site-page messages carry escaped angle brackets, which are unescaped so fromHtml sees
		// real tags.
		if (comment.contains("/sites/site_pages/")
				&& (comment.contains("&gt;") || comment.contains("&lt;"))) {
			comment = comment.replaceAll("&gt;", ">").replaceAll("&lt;", "<");
		}

		// Revision messages have their escaped brackets unescaped and their paths rewritten toward
		// the mobile revision path.
		if (comment.contains("/view_revision") || comment.contains("/mobile/wikis/view_revision")) {
			if (comment.contains("&gt;") || comment.contains("&lt;")) {
				comment = comment.replaceAll("&gt;", ">").replaceAll("&lt;", "<");
			}

			// String.replace swaps every occurrence, so all "/user" parts become "/mobile";
			// "mlink" is replaced only when no "/user" is present.
			if (comment.contains("/user")) {
				comment = comment.replace("/user", "/mobile");
			} else if (comment.contains("mlink")) {
				comment = comment.replace("mlink", "/mobile");
			}

			// Rewrites the span from the first "/mobile" up to the first "?" into the revision
			// path. If either is missing, or "?" comes before "/mobile", the text is left as is.
			int mobileIndex = comment.indexOf("/mobile");
			int queryIndex = comment.indexOf("?");
			if (mobileIndex != -1 && queryIndex > mobileIndex) {
				// The replacement is by text, so every copy of that span changes. For example
				// "…/mobile/wikis/7/view_revision?r=2" becomes "…/mobile/wikis/view_revision?r=2".
				comment = comment.replace(comment.substring(mobileIndex, queryIndex),
						"/mobile/wikis/view_revision");
			}


			if (comment.contains("https://")) {
				// All https links get the engageschemea scheme, so a tap sends the link with that
				// scheme instead of https.
				comment = comment.replace("https://", "engageschemea://");
			}

			// Every "update_changes" in the text becomes "web_part" before rendering.
			comment = comment.replace("update_changes", "web_part");
			textView.setText(KUtility.INSTANCE.fromHtml(comment));
			textView.setLinksClickable(true);
		} else {
			// Other messages are rendered from HTML and then linkified by Utility.linkifyTextView.
			textView.setText(KUtility.INSTANCE.fromHtml(comment));
			Utility.linkifyTextView(textView, activityRef.get(), false, true);
		}

		// Without LinkMovementMethod the link spans in the text would not react to taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
