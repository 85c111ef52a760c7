/*
 * Binds a two-level list of feed comments to an ExpandableListView: each top-level comment in the
 * adapter's own copy of the list is a group and its `childCommentList` entries are the children.
 * `getGroupView` and `getChildView` inflate or reuse a row with a `CommentViewHolder`, then run
 * the shared bind helpers for message, time, attachments, likes, edit controls and profile image.
 * Taps are forwarded to the item click listener for groups and the child click listener for
 * replies, and the tapped view's tag carries the comment or an action marker. `setFeedId` loads
 * the feed snapshot and sets the list-feed mode that several bind paths depend on, so it belongs
 * before rows are bound. Every group is expanded each time it is drawn.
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
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import java.util.ArrayList;
import java.util.Vector;

public class CommentListExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * Receives every tap on a group row (edit, reply, delete, like, more options, the row itself),
     * always with a null parent and the group position as both position and id.
     */
    private final AdapterView.OnItemClickListener itemClickListener;
    /**
     * Receives taps on reply rows, called with a null parent, the group position and the child
     * position passed as both child position and id.
     */
    private final ExpandableListView.OnChildClickListener childClickListener;
    /**
     * Left padding applied to each newly inflated child row so replies sit indented under their
     * parent; it is the value `Utility.convertPixelsToDP` gives for 51.
     */
    private final int childIndent;
    private final Handler handler;
    /**
     * Every inflation and resource lookup calls `get()` on this reference without a null check, so
     * the context must still be alive while rows are bound.
     */
    private final SoftReference<Context> contextRef;
    private final boolean allowSystemComments;
    /**
     * True when `Utility.isLatestServer` returns 1; together with `isListFeed` it turns the like
     * action on group rows into an add-reaction action.
     */
    boolean isLatestServer;
    /**
     * The adapter's own copy of the top-level comments; a group position is an index into this
     * vector.
     */
    private Vector<Comment> comments = null;
    private WeakReference<Activity> activityRef = null;
    /**
     * Empty until `setFeedId` runs; it is also sent as the `feedId` extra to the reaction list
     * screen and passed to `Utility.filterAttachments`.
     */
    private String feedId = "";
    /**
     * Snapshot taken in `setFeedId`, used for the reply rule and the category-18 profile check,
     * while the like section looks the feed up again in `FeedsCache` on every bind.
     */
    private Feed feed;
    /**
     * Set by `setFeedId`; in list feeds the like and count rows are hidden and a reaction summary
     * or add-reaction action is used instead.
     */
    private boolean isListFeed = false;
    /**
     * The default of 20 is replaced in the constructor by `Utility.convertPixelsToDP(20,
     * activity)`; used as both width and height of the plain like icon.
     */
    private int likeIconSize = 20;
    /**
     * Copies the given comments into a new vector, so later edits to the caller's vector are not
     * seen until `setCommentList` is called. The activity is held weakly and is used to start
     * profile and reaction screens and to find the list view for attachments.
     */
    public CommentListExpandableAdapter(Activity _activity, Context _context,
                                        AdapterView.OnItemClickListener clickListener,
                                        ExpandableListView.OnChildClickListener childClickListener,
                                        int childIndent, Vector<Comment> comments,
                                        Handler hHandler, boolean allowSystemComments) {
        this.contextRef = new SoftReference<>(_context);
        this.activityRef = new WeakReference<>(_activity);
        this.comments = new Vector<>();
        this.comments.addAll(comments);
        this.itemClickListener = clickListener;
        this.childClickListener = childClickListener;
        this.handler = hHandler;
        this.likeIconSize = Utility.convertPixelsToDP(20, _activity);
        this.childIndent = Utility.convertPixelsToDP(51, _activity);
        this.allowSystemComments = allowSystemComments;
        isLatestServer = Utility.isLatestServer(_context) == 1;
    }

    /**
     * Performs no bounds or null checks; an out-of-range index or a null `childCommentList`
     * throws, which is why `getChildView` checks bounds before calling it.
     */
    public Object getChild(int i, int i1) {
        return comments.get(i).childCommentList.get(i1);
    }

    /**
     * The child position is returned as its id, which fits with `hasStableIds` returning false.
     */
    public long getChildId(int i, int i1) {
        return i1;
    }

    /**
     * Binds one reply row. Views are looked up once at inflation and cached in the row tag. If the
     * positions fall outside the current data, the row is returned without rebinding, so a
     * recycled row keeps whatever it showed last.
     */
    public View getChildView(final int groupPosition, final int childPosition, boolean b, View view, final ViewGroup viewGroup) {
        final View convertView;
        final CommentViewHolder holder;
        if (view == null) {
            LayoutInflater li = (LayoutInflater) contextRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new CommentViewHolder();
            convertView = li.inflate(R.layout.feed_comment_child_item, viewGroup, false);
            holder.titleView = convertView.findViewById(R.id.comment_title);
            holder.bodyView = convertView.findViewById(R.id.comment_txt);
            holder.timeView = convertView.findViewById(R.id.comment_time_txt);
            holder.attachmentsLayout = convertView.findViewById(R.id.attachments_layout);
            holder.likeTextLayout = convertView.findViewById(R.id.like_txt_layout);
            holder.countLayout = convertView.findViewById(R.id.count_layout);
            holder.editView = convertView.findViewById(R.id.comment_edit_txt);
            holder.replyView = convertView.findViewById(R.id.comment_reply_txt);
            holder.likeView = convertView.findViewById(R.id.comment_like_txt);
            holder.editLayout = convertView.findViewById(R.id.commentEditView);
            holder.dotView1 = convertView.findViewById(R.id.dot_txt1);
            holder.dotView2 = convertView.findViewById(R.id.dot_txt2);
            holder.dotView3 = convertView.findViewById(R.id.dot_txt3);
            holder.deleteView = convertView.findViewById(R.id.comment_delete_txt);
            holder.likeCountLayout = convertView.findViewById(R.id.like_count_layout);
            holder.dislikeCountLayout = convertView.findViewById(R.id.dislike_count_layout);
            holder.postedImage = convertView.findViewById(R.id.posted_to_zendesk_img);
            holder.dividerLine = convertView.findViewById(R.id.line);
            holder.outerLayout = convertView.findViewById(R.id.comment_outer_layout);
            // Padding is set only when the row is inflated; recycled rows keep the indent from
            // their first inflation.
            convertView.setPadding(childIndent,0,0,0);
            convertView.setTag(holder);
        } else {
            convertView = view;
            holder = (CommentViewHolder) convertView.getTag();
        }
        // `comment` stays null when the group index is out of range, and `childComment` stays null
        // when the child index is too, so the whole binding block below is skipped.
        Comment comment = null, childComment = null;
        if (comments != null && comments.size() > 0 && groupPosition < comments.size()) {
            comment = comments.get(groupPosition);
            if (comment != null && comment.childCommentList != null && comment.childCommentList.size() > 0 && childPosition < comment.childCommentList.size()) {
                childComment = (Comment) getChild(groupPosition, childPosition);
            }
        }
        if (childComment != null) {
            holder.titleView.setText(UiUtility.removeUnderlines(childComment.commentTitle));
            holder.titleView.setLinksClickable(true);
            holder.titleView.setMovementMethod(LinkMovementMethod.getInstance());
            holder.dividerLine.setVisibility(View.VISIBLE);
            holder.bodyView.setTag(childComment);
            // The sibling count is passed so the helpers' range checks compare the child position
            // against the parent's reply list rather than against the group list.
            bindMessageText(holder.bodyView, childPosition, childComment,  comment.childCommentList.size());
            bindTimeText(holder.timeView,  childPosition, childComment, comment.childCommentList.size());
            holder.postedImage.setVisibility(childComment.postedToZendesk ? View.VISIBLE : View.GONE);
            bindAttachments(holder.attachmentsLayout,childPosition,childComment);
            // Passing `false` and the group position makes the like tap go to the child listener
            // with the correct parent group.
            if(holder.likeTextLayout != null && holder.countLayout != null && !isListFeed )
                bindLikeButtons(childPosition, holder, childComment, comment.childCommentList.size(), false, groupPosition);
            else if(holder.likeTextLayout != null && holder.countLayout != null)
            {
                holder.likeTextLayout.setVisibility(View.GONE);
                holder.countLayout.setVisibility(View.GONE);
            }
            // The edit listener is attached only when `bindEditControls` reports the comment as
            // editable, meaning the current user wrote it and editing is allowed.
            if (bindEditControls(holder, childComment)) {
                holder.editView.setOnClickListener(v -> childClickListener.onChildClick(null, v, groupPosition, childPosition, childPosition));
            }
            // Replies cannot be replied to, so the reply action and its separator dot are always
            // hidden on child rows.
            holder.dotView2.setVisibility(View.GONE);
            holder.replyView.setVisibility(View.GONE);
            // The delete action is offered only on the current user's own non-system replies, and
            // the comment is stored in the delete view's tag for the listener.
            if (!childComment.isSystem) {
                if (childComment.fromUserId.equals(Engage.felixId)) {
                    holder.dotView3.setVisibility(View.VISIBLE);
                    holder.deleteView.setVisibility(View.VISIBLE);
                    holder.deleteView.setTag(childComment);
                } else {
                    holder.dotView3.setVisibility(View.GONE);
                    holder.deleteView.setVisibility(View.GONE);
                }
            } else {
                holder.dotView3.setVisibility(View.GONE);
                holder.deleteView.setVisibility(View.GONE);
            }
            // The listener is set even when the delete view is hidden; a hidden view receives no
            // taps, so it only matters when delete is visible.
            holder.deleteView.setOnClickListener(v -> childClickListener.onChildClick(null, v, groupPosition, childPosition, childPosition));
            bindProfileImage(convertView, childPosition, childComment, comment.childCommentList.size());
            // A row tap first re-runs `getChildView` on this same row to refresh it from current
            // data, then forwards the rebound view with the child position as its id.
            convertView.setOnClickListener(v -> childClickListener.onChildClick(null, getChildView(groupPosition, childPosition, false, convertView, viewGroup), groupPosition, childPosition, childPosition));
            // The feed is fetched again from the cache instead of using the `feed` field. Feeds of
            // category "O" hide the whole like section and skip the unsynced styling below.
            Feed feed = FeedsCache.getInstance().getFeed(feedId);
            View commentLikeLayout = convertView.findViewById(R.id.comment_like_main_layout);
            if (feed != null && feed.category != null && feed.category.equalsIgnoreCase("O")) {
                commentLikeLayout.setVisibility(View.GONE);

            } else {

                commentLikeLayout.setVisibility(View.VISIBLE);
                boolean commentClickable = true;
                // Comments with a negative id are not yet synced with the server
                if (Integer.parseInt(childComment.id) < 0) {

                    convertView.findViewById(R.id.comments_list_item_id).setBackgroundResource(R.color.grey_comment_background);

                    holder.editView.setClickable(false);
                    commentClickable = false;
                } else {
                    convertView.findViewById(R.id.comments_list_item_id).setBackgroundResource(0);
                    holder.editLayout.setClickable(true);
                }
                // For an unsynced comment (id below zero) the body, like controls and the row are
                // made non-interactive, so the user cannot act on a comment the server has not
                // stored yet. `Integer.parseInt` requires a numeric id and throws otherwise.
                holder.bodyView.setClickable(commentClickable);
                holder.likeTextLayout.setClickable(commentClickable);
                holder.countLayout.setClickable(commentClickable);
                holder.likeView.setClickable(commentClickable);
                convertView.setEnabled(commentClickable);
            }
        }
        return convertView;
    }

    /**
     * Requires a non-null `childCommentList` on every group; an empty list gives a group with no
     * children.
     */
    public int getChildrenCount(int i) {
        return comments.get(i).childCommentList.size();
    }

    public Object getGroup(int i) {
        return comments.get(i);
    }

    /**
     * The group count is the size of the adapter's own copy, which changes only through
     * `setCommentList`.
     */
    public int getGroupCount() {
        return comments.size();
    }

    /**
     * Group ids are positions, the same value `getGroupView` passes as the id to the item click
     * listener.
     */
    public long getGroupId(int i) {
        return i;
    }

    /**
     * Binds one top-level comment row. It uses a different layout from replies, which adds the
     * reaction summary layout, and casts the parent to `ExpandableListView` so it can expand the
     * group.
     */
    public View getGroupView(final int groupPosition, boolean b, View view, final ViewGroup viewGroup) {
        final CommentViewHolder holder;
        final View convertView;
        if (view == null) {
            LayoutInflater li = (LayoutInflater) contextRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new CommentViewHolder();
            convertView = li.inflate(R.layout.feed_comment_header_item, viewGroup, false);
            holder.titleView = convertView.findViewById(R.id.comment_title);
            holder.bodyView = convertView.findViewById(R.id.comment_txt);
            holder.timeView = convertView.findViewById(R.id.comment_time_txt);
            holder.attachmentsLayout = convertView.findViewById(R.id.attachments_layout);
            holder.likeTextLayout = convertView.findViewById(R.id.like_txt_layout);
            holder.countLayout = convertView.findViewById(R.id.count_layout);
            holder.editView = convertView.findViewById(R.id.comment_edit_txt);
            holder.replyView = convertView.findViewById(R.id.comment_reply_txt);
            holder.likeView = convertView.findViewById(R.id.comment_like_txt);
            holder.editLayout = convertView.findViewById(R.id.commentEditView);
            holder.dotView1 = convertView.findViewById(R.id.dot_txt1);
            holder.dotView2 = convertView.findViewById(R.id.dot_txt2);
            holder.dotView3 = convertView.findViewById(R.id.dot_txt3);
            holder.deleteView = convertView.findViewById(R.id.comment_delete_txt);
            holder.likeCountLayout = convertView.findViewById(R.id.like_count_layout);
            holder.dislikeCountLayout = convertView.findViewById(R.id.dislike_count_layout);
            holder.postedImage = convertView.findViewById(R.id.posted_to_zendesk_img);
            holder.outerLayout = convertView.findViewById(R.id.comment_outer_layout);
            holder.reactionLayout = convertView.findViewById(R.id.dm_reply_reaction_layout);
            convertView.setTag(holder);
        } else {
            convertView = view;
            holder = (CommentViewHolder) convertView.getTag();
        }
        // Groups are always shown expanded
        ((ExpandableListView) viewGroup).expandGroup(groupPosition);
        // There is no range check here, unlike `getChildView`; the position must be valid for the
        // current `comments` vector.
        Comment comment = comments.get(groupPosition);
        holder.titleView.setText(UiUtility.removeUnderlines(comment.commentTitle));
        holder.titleView.setLinksClickable(true);
        holder.titleView.setMovementMethod(LinkMovementMethod.getInstance());
        holder.bodyView.setTag(comment);
        // The group count is passed as the size, so the helpers' range checks compare against the
        // number of top-level comments.
        bindMessageText(holder.bodyView, groupPosition, comment, comments.size());
        bindTimeText(holder.timeView, groupPosition, comment, comments.size());
        holder.postedImage.setVisibility(comment.postedToZendesk ? View.VISIBLE : View.GONE);
        bindAttachments(holder.attachmentsLayout, groupPosition, comment);
        if(holder.likeTextLayout != null && holder.countLayout != null && !isListFeed )
            bindLikeButtons(groupPosition, holder, comment, comments.size(), true, 0);
        else if(holder.likeTextLayout != null && holder.countLayout != null)
        {
            holder.likeTextLayout.setVisibility(View.GONE);
            holder.countLayout.setVisibility(View.GONE);
        }
        // In list feeds, a summary of the six reaction counts is shown only when at least one
        // count is non-zero; `bindCountLayout` then shows or hides each count on its own.
        if(isListFeed)
        {
            if(comment.likeCount == 0 && comment.superlikeCount == 0 && comment.hahaCount == 0 && comment.yayCount == 0 && comment.wowCount == 0 && comment.sadCount == 0)
            {
                holder.reactionLayout.setVisibility(View.GONE);
            } else {
                holder.reactionLayout.setVisibility(View.VISIBLE);

                bindCountLayout(holder.likeReactionLayout,holder.likeReactionText,comment.likeCount,comment);
                bindCountLayout(holder.superlikeLayout,holder.superlikeText,comment.superlikeCount,comment);
                bindCountLayout(holder.hahaLayout,holder.hahaText,comment.hahaCount,comment);

                bindCountLayout(holder.yayLayout,holder.yayText,comment.yayCount,comment);
                bindCountLayout(holder.wowLayout,holder.wowText,comment.wowCount,comment);
                bindCountLayout(holder.sadLayout,holder.sadText,comment.sadCount,comment);
            }
        }
        // The editable result is kept because it also decides the separator dot before the
        // add-reaction action below.
        final boolean editView = bindEditControls(holder, comment);
        if (editView) {
            holder.editView.setOnClickListener(v -> itemClickListener.onItemClick(null, v, groupPosition, getGroupId(groupPosition)));
        }
        // On list feeds with the latest server, the like row becomes an add-reaction action. Its
        // tag is the string resource id, which lets the item listener tell it apart from a plain
        // like, whose tag is the label text.
        if (isListFeed && isLatestServer) {
            if (editView) {
                holder.dotView1.setVisibility(View.VISIBLE);
            } else {
                holder.dotView1.setVisibility(View.GONE);
            }
            holder.likeTextLayout.setVisibility(View.VISIBLE);
            holder.likeView.setText(R.string.str_add_a_reaction);
            holder.likeView.setTag(R.string.str_add_a_reaction);

            holder.likeView.setOnClickListener(v -> itemClickListener.onItemClick(null, v, groupPosition, getGroupId(groupPosition)));
        }
        // Reply is offered only when the cached feed allows comments and the comment is top level
        // (`parentID` equal to "-1"). System comments get it only when `allowSystemComments` is
        // set, and list feeds never get it. The separator before reply is hidden when the user has
        // reacted and the edit layout is gone, because then nothing precedes it.
        if (this.feed != null && this.feed.areCommentsEnabled && comment.parentID.equals("-1")) {
            if (!comment.isSystem || comment.isSystem && allowSystemComments) {
                if (!isListFeed) {
                    holder.replyView.setVisibility(View.VISIBLE);
                    holder.replyView.setTag(comment);

                    holder.replyView.setOnClickListener(v -> itemClickListener.onItemClick(null, v, groupPosition, getGroupId(groupPosition)));
                    if ((comment.iLiked || comment.iDisLiked) && holder.editLayout.getVisibility() == View.GONE) {
                        holder.dotView2.setVisibility(View.GONE);
                    } else {
                        holder.dotView2.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.dotView2.setVisibility(View.GONE);
                    holder.replyView.setVisibility(View.GONE);
                }
            } else {
                holder.dotView2.setVisibility(View.GONE);
                holder.replyView.setVisibility(View.GONE);
            }
        } else {
            holder.dotView2.setVisibility(View.GONE);
            holder.replyView.setVisibility(View.GONE);
        }
        // Delete is limited to the current user's own non-system comments; the comment goes in the
        // view tag so the listener knows what to delete.
        if (!comment.isSystem && comment.fromUserId.equals(Engage.felixId)) {
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.deleteView.setTag(comment);
            holder.dotView3.setVisibility(View.VISIBLE);
        } else {
            holder.dotView3.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.GONE);
        }
        holder.deleteView.setOnClickListener(v -> itemClickListener.onItemClick(null, v, groupPosition, getGroupId(groupPosition)));
        bindProfileImage(convertView, groupPosition, comment, comments.size());
        // As with child rows, a row tap rebinds this row through `getGroupView` before forwarding
        // it.
        convertView.setOnClickListener(v -> itemClickListener.onItemClick(null, getGroupView(groupPosition, false, convertView, viewGroup), groupPosition, getGroupId(groupPosition)));
        // Same category "O" and unsynced-comment handling as for child rows; the id must parse as
        // an int, and a negative id marks a comment not yet on the server.
        Feed feed = FeedsCache.getInstance().getFeed(feedId);
        View commentLikeLayout = convertView.findViewById(R.id.comment_like_main_layout);
        if (feed != null && feed.category != null && feed.category.equalsIgnoreCase("O")) {
            commentLikeLayout.setVisibility(View.GONE);

        } else {

            commentLikeLayout.setVisibility(View.VISIBLE);
            boolean commentClickable = true;
            // Comments with a negative id are not yet synced with the server
            if (Integer.parseInt(comments.get(groupPosition).id) < 0) {
                convertView.findViewById(R.id.comments_list_item_id).setBackgroundResource(R.color.grey_comment_background);
                holder.editView.setClickable(false);
                commentClickable = false;
            } else {
                convertView.findViewById(R.id.comments_list_item_id).setBackgroundResource(0);
                holder.editLayout.setClickable(true);
            }
            holder.bodyView.setClickable(commentClickable);
            holder.likeTextLayout.setClickable(commentClickable);
            holder.countLayout.setClickable(commentClickable);
            holder.likeView.setClickable(commentClickable);
            convertView.setEnabled(commentClickable);
        }
        return convertView;
    }

    /**
     * Ids are plain positions, so they are not stable across data changes.
     */
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Every reply row is selectable, so child clicks reach the list's own click handling as well.
     */
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    /**
     * `groupPosition` is the row's index within its own list (the child index for replies), `size`
     * is that list's length, and `gPosition` is the parent group, used only for replies. Nothing
     * is bound when the index is -1 or out of range. For comments of type 1 the like becomes an
     * upvote paired with a downvote. Example: type 1 with `iDisLiked` true hides the action, the
     * same as `iLiked` true on any type.
     */
    private void bindLikeButtons(int groupPosition, CommentViewHolder holder, Comment comment, int size, boolean isGroupComment, int gPosition)
    {
        TextView commentcount = holder.likeCountLayout.findViewById(R.id.comment_like_count_txt);
        if (groupPosition != -1 && size != 0 && groupPosition < size) {
            int likesCount = comment.likeCount;
            if (!comment.iLiked && !(comment.commentType == 1 && comment.iDisLiked)) {
                holder.likeTextLayout.setVisibility(View.VISIBLE);
                holder.likeView.setVisibility(View.VISIBLE);
                holder.likeView.setText(comment.commentType == 1?R.string.str_upvote:R.string.str_like);
                // The visible label is stored as the tag so the listener can tell an upvote from a
                // like.
                holder.likeView.setTag(holder.likeView.getText().toString());
                holder.likeView.setOnClickListener(v -> {
                    if (isGroupComment) {
                        itemClickListener.onItemClick(null, v, groupPosition, getGroupId(groupPosition));
                    } else {
                        childClickListener.onChildClick(null, v, gPosition, groupPosition, groupPosition);
                    }
                });
            } else {
                holder.likeTextLayout.setVisibility(View.GONE);
            }
            // The count layout appears only for a positive like count. Its tag is the upvote
            // string id for type 1 and null otherwise, and the click handler sends that tag as the
            // `from` extra. Upvote icons keep their natural size, while like icons are forced to
            // `likeIconSize` square.
            if (likesCount > 0) {
                holder.likeCountLayout.setVisibility(View.VISIBLE);
                commentcount.setText(String.valueOf(likesCount));
                PressEffectHelper.attach(holder.likeCountLayout);
                ImageView likeImage = holder.likeCountLayout.findViewById(R.id.comment_like_img);
                LinearLayout.LayoutParams params;
                if(comment.commentType == 1) {
                    holder.likeCountLayout.setTag(R.string.str_upvote);
                    likeImage.setImageResource(R.drawable.upvote);
                    params = (LinearLayout.LayoutParams) likeImage.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    likeImage.setLayoutParams(params);
                } else {
                    holder.likeCountLayout.setTag(null);
                    likeImage.setImageResource(R.drawable.like_small);
                    params = (LinearLayout.LayoutParams) likeImage.getLayoutParams();
                    params.height = likeIconSize;
                    params.width = likeIconSize;
                    likeImage.setLayoutParams(params);
                }
                holder.likeCountLayout.setOnClickListener(view -> {
                    // The shared `Cache.likeList` is cleared before the reaction list screen
                    // opens. The six counts are sent in a fixed order: like, superlike, haha, yay,
                    // wow, sad.
                    Cache.likeList.clear();
                    Intent intent = new Intent(activityRef.get(), ListMemberReactionListView.class);
                    intent.putExtra("commentId", comment.id);
                    intent.putExtra("parentCommentId", comment.parentID);
                    intent.putExtra("feedId", feedId);
                    ArrayList<String> reactionCounts = new ArrayList<>();
                    reactionCounts.add(String.valueOf(comment.likeCount));
                    reactionCounts.add(String.valueOf(comment.superlikeCount));
                    reactionCounts.add(String.valueOf(comment.hahaCount));
                    reactionCounts.add(String.valueOf(comment.yayCount));
                    reactionCounts.add(String.valueOf(comment.wowCount));
                    reactionCounts.add(String.valueOf(comment.sadCount));
                    intent.putStringArrayListExtra("reactionCount", reactionCounts);
                    // A null tag becomes 0. Example: on a type 1 comment the tag is
                    // `R.string.str_upvote`, so that resource id is sent as `from`.
                    intent.putExtra("from", view.getTag() != null ? ((Integer) view.getTag()).intValue() : 0);
                    // `isActivityPerformed` is set on a `BaseActivity` host before the screen
                    // opens.
                    if (activityRef.get() instanceof BaseActivity) {
                        ((BaseActivity) activityRef.get()).isActivityPerformed = true;
                    }
                    activityRef.get().startActivity(intent);
                });
            } else {
                holder.likeCountLayout.setVisibility(View.GONE);
            }
            // Only type 1 comments show a downvote count and the more-options button; other types
            // hide both in the else branch.
            if (comment.commentType == 1) {
                TextView dislikecount = holder.dislikeCountLayout.findViewById(R.id.comment_dislike_count_txt);
                int dislikesCount = comment.disLikeCount;
                if (dislikesCount > 0) {
                    holder.dislikeCountLayout.setVisibility(View.VISIBLE);
                    dislikecount.setText(String.valueOf(dislikesCount));
                    PressEffectHelper.attach(holder.dislikeCountLayout);
                    holder.dislikeCountLayout.setOnClickListener(view -> {
                        Cache.likeList.clear();
                        Intent intent = new Intent(activityRef.get(), ListMemberReactionListView.class);
                        intent.putExtra("commentId", comment.id);
                        intent.putExtra("feedId", feedId);
                        ArrayList<String> reactionCounts = new ArrayList<>();
                        reactionCounts.add(String.valueOf(comment.likeCount));
                        reactionCounts.add(String.valueOf(comment.superlikeCount));
                        reactionCounts.add(String.valueOf(comment.hahaCount));
                        reactionCounts.add(String.valueOf(comment.yayCount));
                        reactionCounts.add(String.valueOf(comment.wowCount));
                        // The first five counts are added here in the same order as for likes, and
                        // the sad count goes through `CommonHelpers.addCountAndPutList`, which
                        // also receives the intent and the `reactionCount` key.
                        CommonHelpers.addCountAndPutList(comment.sadCount, reactionCounts, intent, "reactionCount", reactionCounts);
                        // The downvote string id is sent as `from`, so the list screen is opened
                        // from the downvote side.
                        intent.putExtra("from", R.string.str_downvote);
                        if (activityRef.get() instanceof BaseActivity) {
                            ((BaseActivity) activityRef.get()).isActivityPerformed = true;
                        }
                        activityRef.get().startActivity(intent);
                    });
                } else {
                    holder.dislikeCountLayout.setVisibility(View.GONE);
                }
                ImageView moreOptionsView = holder.countLayout.findViewById(R.id.comment_more_options);
                // More options is hidden when the user has already voted and neither the comment
                // nor the cached feed belongs to them. If the feed is not in the cache, the button
                // stays visible.
                if ((comment.iLiked || comment.iDisLiked) && !comment.fromUserId.equalsIgnoreCase(Engage.felixId) && FeedsCache.getInstance().getFeed(feedId) != null && !FeedsCache.getInstance().getFeed(feedId).fromUserId.equalsIgnoreCase(Engage.felixId)) {
                    moreOptionsView.setVisibility(View.GONE);
                } else {
                    moreOptionsView.setVisibility(View.VISIBLE);
                    moreOptionsView.setTag(comment);
                    moreOptionsView.setOnClickListener(v -> itemClickListener.onItemClick(null, v, groupPosition, getGroupId(groupPosition)));
                }
            } else {
                holder.dislikeCountLayout.setVisibility(View.GONE);
                holder.countLayout.findViewById(R.id.comment_more_options).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the commenter's avatar and opens their profile on tap. If the colleague is not cached,
     * a minimal user is built from the comment's sender fields and added to the master colleague
     * cache so that later rows find it. Nothing is bound when the position is -1 or out of range.
     */
    private void bindProfileImage(View convertView, int groupPosition, Comment comment, int size)
    {
        SimpleDraweeView commenterImageView = convertView.findViewById(R.id.profile_img);
        PressEffectHelper.attach(commenterImageView);
        if (groupPosition != -1 && size != 0 && groupPosition < size) {
            EngageUser colleague = MAColleaguesCache.getInstance().getColleague(comment.fromUserId);
            if (colleague == null) {
                colleague = new EngageUser(comment.fromUserId, comment.senderName);
                colleague.presence = 1;
                colleague.presenceStr = "";
                colleague.userType = "";
                colleague.imageUrl = comment.senderImgURL;
                colleague.profileImage = null;
                MAColleaguesCache.getInstance().addColleaguetoMasterAll(colleague);
                colleague.hasDefaultPhoto = Utility.isDefaultPhoto(colleague.imageUrl);
            }
            commenterImageView.setVisibility(View.VISIBLE);

            // Photo shape 2 turns the avatar into a circle, but only when the drawee hierarchy
            // already has rounding params to change.
            if (Utility.getPhotoShape(contextRef.get()) == 2) {
                RoundingParams params = commenterImageView.getHierarchy().getRoundingParams();
                if (params != null) {
                    params.setRoundAsCircle(true);
                    commenterImageView.getHierarchy().setRoundingParams(params);
                }
            }
            commenterImageView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(), colleague));

            // `Uri.EMPTY` is kept when the user has a default photo or no URL, so the name-based
            // placeholder stays visible. Spaces are encoded, for example "a b.png" becomes
            // "a%20b.png".
            Uri imageUri = Uri.EMPTY;
            if (!colleague.hasDefaultPhoto) {
                if (comment.senderImgURL != null) {
                    imageUri = Uri.parse(comment.senderImgURL.replaceAll(" ", "%20"));
                }
            }
            commenterImageView.setImageURI(imageUri);
            // A tap does nothing for guest users. It opens the self profile when the sender is the
            // current user and the colleague profile otherwise, both on tab 1.
            commenterImageView.setOnClickListener(v -> {
                // Profiles are not opened from feeds of category 18
                if(feed != null && feed.intCategory == 18) return;
                // The colleague action list is rebuilt before any profile screen is opened.
                Cache.getInstance().buildColleaguesActionList(contextRef.get());
                Intent intent = null;
                String felixId = comment.fromUserId;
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
                    if (activityRef.get() instanceof BaseActivity) {
                        ((BaseActivity) activityRef.get()).isActivityPerformed = true;
                    }
                    activityRef.get().startActivity(intent);
                }
            });
            // The accepted-answer badge appears only on type 1 comments marked as accepted, and is
            // hidden otherwise so recycled rows do not keep it.
            ImageView acceptedAnswer = convertView.findViewById(R.id.accept_answer_view);
            if(comment.commentType == 1 && comment.isAcceptedAnswer)
                acceptedAnswer.setVisibility(View.VISIBLE);
            else
                acceptedAnswer.setVisibility(View.GONE);

        }
    }

    /**
     * The attachments area is hidden when the comment has none, unless the position is -1.
     * `comment.attachments` must not be null. The scrolling container passed to
     * `Utility.filterAttachments` is `nestedScroll` when the activity has it, otherwise
     * `comments_list_id`.
     */
    private void bindAttachments(LinearLayout attachmentsLayout,int groupPosition,Comment comment)
    {
        if ((comment.attachments.size() <= 0) && groupPosition != -1) {
            attachmentsLayout.setVisibility(View.GONE);
        } else {

            attachmentsLayout.setVisibility(View.VISIBLE);
            View listView = activityRef.get().findViewById(R.id.nestedScroll) == null ? activityRef.get().findViewById(R.id.comments_list_id):activityRef.get().findViewById(R.id.nestedScroll);
            Utility.filterAttachments(attachmentsLayout, comment, activityRef.get(), handler, feedId, listView);
        }
    }

    private void bindMessageText(TextView messageTextView, int groupPosition, Comment comment, int size) {
        if (groupPosition != -1 && size != 0 && groupPosition < size) {
            String text = comment.fullMessage.trim();
            if (text.isEmpty()) {
                messageTextView.setVisibility(View.GONE);
            } else {
                messageTextView.setVisibility(View.VISIBLE);
                if (text.contains("/view_revision") || text.contains("/mobile/wikis/view_revision")) {
                    // Rewrite wiki revision links so they open inside the app
                    if (text.contains("/user")) {
                        // `replace` changes every occurrence, not only the first, both for "/user"
                        // and for "mlink".
                        text = text.replace("/user", "/mobile");
                    } else if (text.contains("mlink")) {
                        text = text.replace("mlink", "/mobile");
                    }
                    int startIndex = text.indexOf("/mobile");
                    // When no "/mobile" is found, `endIndex` is -1 and the path rewrite is
                    // skipped; the scheme and "update_changes" replacements still run.
                    int endIndex = startIndex < 0 ? -1 : text.indexOf("?", startIndex);
                    String replacedLink = text;
                    if (endIndex >= 0) {
                        String replacedToken = text.substring(startIndex, endIndex);
                        replacedLink = text.replace(replacedToken, "/mobile/wikis/view_revision");
                    }
                    if (replacedLink.contains("https://")) {
                        replacedLink = replacedLink.replace("https://", "engageschemea://");
                    }
                    // "update_changes" is replaced with "web_part" everywhere in the rewritten
                    // text.
                    replacedLink = replacedLink.replace("update_changes", "web_part");
                    text = replacedLink;
                    messageTextView.setText(KUtility.INSTANCE.fromHtml(text));
                    messageTextView.setLinksClickable(true);
                }else {
                    // Messages with anchors from idea campaign events keep their own links; every
                    // other message is passed through `Utility.linkifyTextView`.
                    messageTextView.setText(KUtility.INSTANCE.fromHtml(text));
                    if (text.contains("<a href")) {
                        if (text.contains("added a new Idea") || text.contains("under this Idea Campaign")|| text.contains("removed this Idea from campaign")) {
                            messageTextView.setLinksClickable(true);
                        } else{
                            Utility.linkifyTextView(messageTextView, activityRef.get(), false, true);
                        }
                    }
                    else
                        Utility.linkifyTextView(messageTextView, activityRef.get(), false, true);
                }
                // Without `LinkMovementMethod` the links in the text would draw but not respond to
                // taps.
                messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }
    /**
     * Shows one reaction count and hides it when zero or negative. The comment goes in the tag and
     * the host activity is cast to `View.OnClickListener`, so the activity must implement that
     * interface or the cast throws.
     */
    private void bindCountLayout(LinearLayout layout, TextView textView,int count,Comment comment)
    {
        if(count <= 0)
        {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
            textView.setText(String.valueOf(count));
            layout.setTag(comment);
            PressEffectHelper.attach(layout);
            layout.setOnClickListener((View.OnClickListener) activityRef.get());
        }
    }

    /**
     * Returns true only when editing is allowed, the comment is not a system comment, and the
     * current user wrote it; in every other case the edit layout is hidden. The separator before
     * edit is hidden when the user has reacted or the feed is a list feed. System comments also
     * hide the reply separator.
     */
    private boolean bindEditControls(CommentViewHolder holder, Comment comment)
    {
        boolean returnValue = false;
        if (Utility.canEdit(contextRef.get())) {
            if (!comment.isSystem) {
                if (comment.fromUserId.equals(Engage.felixId)) {
                    holder.editLayout.setVisibility(View.VISIBLE);
                    returnValue = true;
                    if (comment.iLiked || comment.iDisLiked || isListFeed)
                        holder.dotView1.setVisibility(View.GONE);
                    else
                        holder.dotView1.setVisibility(View.VISIBLE);
                    holder.editView.setTag(comment);
                } else {
                    holder.dotView1.setVisibility(View.GONE);
                    holder.editLayout.setVisibility(View.GONE);
                }
            } else {
                holder.dotView1.setVisibility(View.GONE);
                holder.dotView2.setVisibility(View.GONE);
                holder.editLayout.setVisibility(View.GONE);
            }
        } else {
            holder.dotView1.setVisibility(View.GONE);
            holder.editLayout.setVisibility(View.GONE);
        }
        return returnValue;
    }
    /**
     * `createdAt` is read as epoch milliseconds; a value that cannot be parsed is shown as the
     * current time. Edited comments get " . " and the edited label appended. When a platform is
     * set, `Utility.getPlatform` text is appended, and if it adds nothing the text is built from
     * the `str_from` resource and the raw platform value. Nothing is bound when the position is
     * out of range.
     */
    private void bindTimeText(TextView timeTextView, int groupPosition, Comment comment, int size) {
        if (groupPosition != -1 && size != 0 && groupPosition < size) {
            String dateValue = comment.createdAt;
            long date;
            try {
                date = Long.parseLong(dateValue);
            } catch (Exception e) {
                date = System.currentTimeMillis();
            }
            String formattedDate = TimeUtility.formatTime(date);
            if (comment.platform == null || comment.platform.trim().length() == 0) {
                timeTextView.setText(comment.isEdited ? CommonHelpers.joinToBuilder(formattedDate, " . ").append(contextRef.get().getResources().getString(R.string.str_edited)).toString() : formattedDate);
            } else {
                String timestamp = CommonHelpers.startBuilder(formattedDate).append(Utility.getPlatform(contextRef.get(), comment.platform)).toString();
                // The "from <platform>" text is built by hand only when the platform lookup
                // adds nothing to the time.
                if (timestamp.equals(formattedDate)) {
                    StringBuilder builder = CommonHelpers.joinToBuilder(timestamp, " ");
                    CommonHelpers.appendResourceString(contextRef.get(), R.string.str_from, builder, " ");
                    timestamp = builder.append(comment.platform).toString();
                }
                timeTextView.setText(comment.isEdited ? CommonHelpers.joinToBuilder(timestamp, " . ").append(contextRef.get().getResources().getString(R.string.str_edited)).toString() : timestamp);
            }
        }
    }

    /**
     * Replaces the contents in place and does not call `notifyDataSetChanged`, so the list redraws
     * only when the caller triggers it.
     */
    public void setCommentList(Vector<Comment> comments) {
        this.comments.clear();
        this.comments.addAll(comments);
    }

    /**
     * Sets the feed context for binding. A list feed is one whose type is "LST" and whose category
     * is null or empty. An unknown feed id leaves `feed` null and `isListFeed` false.
     */
    public void setFeedId(String feedId)
    {
        this.feedId = feedId;
        feed = FeedsCache.getInstance().getFeed(this.feedId);
        isListFeed = feed != null && feed.feedType != null && (feed.feedType.equals("LST") && (feed.category == null || feed.category.length() == 0));
    }

    /**
     * Caches the row's subviews, found once at inflation and stored as the row tag, so recycled
     * rows skip `findViewById`. Fields not looked up in a layout stay null.
     */
    private class CommentViewHolder {
        private TextView titleView = null;
        private TextView bodyView = null;
        private TextView timeView = null;
        private LinearLayout attachmentsLayout = null;
        private LinearLayout likeTextLayout = null;
        private LinearLayout countLayout = null;
        private TextView editView = null;
        private TextView replyView = null;
        private TextView likeView = null;
        private LinearLayout editLayout = null;
        private TextView dotView1 = null;
        private TextView dotView2 = null;
        private TextView dotView3 = null;
        private TextView deleteView = null;
        private LinearLayout likeCountLayout = null;
        private LinearLayout dislikeCountLayout = null;
        private ImageView postedImage = null;
        private ImageView dividerLine = null;
        private LinearLayout outerLayout = null;

        private LinearLayout likeReactionLayout = null;
        private TextView likeReactionText = null;

        private LinearLayout superlikeLayout = null;
        private TextView superlikeText = null;

        private LinearLayout hahaLayout = null;
        private TextView hahaText = null;

        private LinearLayout yayLayout = null;
        private TextView yayText = null;

        private LinearLayout wowLayout = null;
        private TextView wowText = null;

        private LinearLayout sadLayout = null;
        private TextView sadText = null;

        private RelativeLayout reactionLayout = null;
    }
}
