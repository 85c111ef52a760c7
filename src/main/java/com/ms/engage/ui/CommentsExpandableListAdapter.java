/*
 * Binds poll comments to an expandable list, with one group per poll option and one child row per
 * comment filed under that option's text. The constructor copies the comment map into a TreeMap,
 * and setFeedId must run before the list is shown: it loads the feed, the read-only flag, the vote
 * total and the ordered group keys that every position lookup goes through. getGroupView draws
 * each option header with its comment count and vote share. getChildView fills a recycled row from
 * the comment and the shared feed and colleague caches. Clicks on avatars, like counts and dislike
 * counts go to listener objects that get this adapter and the comment; openUserProfile is the
 * profile route they can call.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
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
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import ms.imfusion.model.MModel;

public class CommentsExpandableListAdapter extends BaseExpandableListAdapter
{
    /**
     * Comments keyed by poll option text. Group positions never index this map directly; they pass
     * through groupKeys, so a key missing here makes get return null for that group.
     */
    private TreeMap<String, Vector<Comment>> commentsByGroup = null;

    /**
     * A weak reference, so the adapter does not keep a finished activity alive; get() is called
     * again at each use.
     */
    WeakReference<Activity> activityRef = null;
    String feedId = "";
    /**
     * Set only by setFeedId. When true, getChildView hides the like controls, the first separator
     * dot and the reply action.
     */
    private boolean readOnly = false;
    Feed feed;
    /**
     * Sum of all option vote values, recomputed by setFeedId and used as the divisor for header
     * percentages.
     */
    private int totalPollVotes;
    private LayoutInflater inflater;
    private final int itemLayoutRes;
    /**
     * Starts as 20 and is converted once in the constructor. It sizes the plain like icon; upvote
     * icons use WRAP_CONTENT instead.
     */
    private int likeIconSize = 20;
    final SoftReference<Context> contextRef;
    private final Handler handler;
    /**
     * Ordered option texts that map a group position to a map key. The list is empty until
     * setFeedId fills it, so getGroupCount returns 0 before that call.
     */
    private ArrayList<String> groupKeys = new ArrayList<>();

	/**
	 * Only stores references and builds the inflater; the feed-dependent state stays unset until
	 * setFeedId. The commentListener argument is not stored.
	 */
	public CommentsExpandableListAdapter(Activity act,
			Context appContext,
			AdapterView.OnItemClickListener commentListener,
			int itemLayout,
			HashMap<String, Vector<Comment>> commentMap,
			Handler h)
	{
        itemLayoutRes = itemLayout;
        contextRef = new SoftReference<>(appContext);
        activityRef = new WeakReference<>(act);
        // The TreeMap copy keeps later changes to the caller's HashMap from showing up here. It
        // also sorts the keys, although display order comes from groupKeys.
        commentsByGroup = new TreeMap<>(commentMap);
        handler = h;
        likeIconSize = Utility.convertPixelsToDP(likeIconSize, act);

        inflater = (LayoutInflater)appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    // Opens the profile of the given user, unless the feed is of category 18 or the user is a guest
    void openUserProfile(String userId) {
        // Reads the field once. A null feed (setFeedId not yet called or the feed not cached)
        // still allows navigation; only category 18 blocks it.
        Feed currentFeed = feed;
        if (currentFeed == null || currentFeed.intCategory != 18) {
            // Builds the colleague action list before either profile screen starts.
            Cache.getInstance().buildColleaguesActionList(contextRef.get());
            Intent intent = null;
            // The current user's id goes to SelfProfileView and any other id to
            // ColleagueProfileView. A guest user gets no intent, so nothing starts.
            if (userId.equals(Engage.felixId)) {
                if (!Engage.isGuestUser) {
                    intent = new Intent(activityRef.get(), SelfProfileView.class);
                }
            } else if (!Engage.isGuestUser) {
                intent = new Intent(activityRef.get(), ColleagueProfileView.class);
            }
            if (intent != null) {
                intent.putExtra("felixId", userId);
                intent.putExtra("following", "");
                intent.putExtra("currentTabNumber", 1);
                // Flags the host activity before startActivity when it is a BaseActivity; other
                // activity types start the profile without the flag.
                if (activityRef.get() instanceof BaseActivity) {
                    ((BaseActivity) activityRef.get()).isActivityPerformed = true;
                }
                activityRef.get().startActivity(intent);
            }
        }
    }

    /**
     * Caches the row's sub-views in the row's tag, so a recycled convertView skips the
     * findViewById calls.
     */
    private class CommentViewHolder {
        private TextView commentTitle = null;
        private TextView commentText = null;
        private TextView commentTimeText = null;
        private LinearLayout attachmentsLayout = null;
        private LinearLayout likeTextLayout = null;
        private LinearLayout countLayout = null;
        private TextView editText = null;
        private TextView replyText = null;
        private TextView viewRepliesText = null;
        private TextView dotText1 = null;
        private TextView dotText2 = null;
        private LinearLayout likeCountLayout = null;
        private LinearLayout dislikeCountLayout=null;
        private TextView likeText = null;
        private LinearLayout commentEditView = null;
        private ImageView postedToZendeskImg=null;
    }

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return commentsByGroup.get(groupKeys.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Child ids are just positions within the group. This matches hasStableIds returning
		// false.
		return childPosition;
	}

	@Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        CommentViewHolder commentViewHolder = null;

        // A new row is inflated and given a holder; a recycled one reuses its tag. Every branch
        // below sets visibility both ways, because a recycled row keeps whatever the last comment
        // left on it.
        if (convertView == null) {

            commentViewHolder = new CommentViewHolder();
            convertView = inflater.inflate(itemLayoutRes,
                    parent, false);

            commentViewHolder.commentTitle = convertView.findViewById(R.id.comment_title);
            commentViewHolder.commentText = convertView.findViewById(R.id.comment_txt);
            commentViewHolder.commentTimeText = convertView.findViewById(R.id.comment_time_txt);
            commentViewHolder.attachmentsLayout = convertView.findViewById(R.id.attachments_layout);
            commentViewHolder.likeTextLayout = convertView.findViewById(R.id.like_txt_layout);
            commentViewHolder.countLayout = convertView.findViewById(R.id.count_layout);
            commentViewHolder.editText = convertView.findViewById(R.id.comment_edit_txt);
            commentViewHolder.replyText = convertView.findViewById(R.id.comment_reply_txt);
            commentViewHolder.viewRepliesText = convertView.findViewById(R.id.view_replies);
            commentViewHolder.likeText = convertView.findViewById(R.id.comment_like_txt);
            commentViewHolder.commentEditView = convertView.findViewById(R.id.commentEditView);
            commentViewHolder.dotText1 = convertView.findViewById(R.id.dot_txt1);
            commentViewHolder.dotText2 = convertView.findViewById(R.id.dot_txt2);
            commentViewHolder.likeCountLayout =  convertView.findViewById(R.id.like_count_layout);
            commentViewHolder.dislikeCountLayout =  convertView.findViewById(R.id.dislike_count_layout);
            commentViewHolder.postedToZendeskImg=convertView.findViewById(R.id.posted_to_zendesk_img);

            convertView.setTag(commentViewHolder);
        } else {
            commentViewHolder = (CommentViewHolder) convertView.getTag();
        }

        Comment messageBean = commentsByGroup.get(groupKeys.get(groupPosition)).get(childPosition);

        TextView cmtTitle = commentViewHolder.commentTitle;
        // The title is HTML with link underlines removed. The LinkMovementMethod set next is what
        // makes its links respond to taps.
        Spanned spanHTML = UiUtility.removeUnderlines(commentsByGroup.get(groupKeys.get(groupPosition)).get(childPosition).commentTitle);
        cmtTitle.setText(spanHTML);
        cmtTitle.setLinksClickable(true);
        cmtTitle.setMovementMethod(LinkMovementMethod.getInstance());
        // The bound comment goes on the text view's tag for whatever handles clicks on it.
        commentViewHolder.commentText.setTag(messageBean);
        TextView cmtTxt = commentViewHolder.commentText;
        // The guard checks the groupKeys size that indexing goes through. The comment text is
        // left unchanged when the check fails.
        if (groupPosition == -1 || commentsByGroup.size() == 0 || groupPosition >= groupKeys.size()){

        }else {
            String htmlStr = commentsByGroup.get(groupKeys.get(groupPosition)).get(childPosition).fullMessage.trim();
            if(htmlStr.isEmpty()) {
                cmtTxt.setVisibility(View.GONE);
            }else{
                cmtTxt.setVisibility(View.VISIBLE);
                // Site page bodies arrive with escaped angle brackets. They are unescaped only
                // when the body also contains "/sites/site_pages/", so that fromHtml parses the
                // markup.
                if (htmlStr.contains("/sites/site_pages/") && (htmlStr.contains("&gt;")||htmlStr.contains("&lt;"))) {
                    htmlStr = htmlStr.replaceAll("&gt;", ">").replaceAll("&lt;", "<");
                }
                if (htmlStr.contains("/view_revision") || htmlStr.contains("/mobile/wikis/view_revision")) {

                    if (htmlStr.contains("&gt;")||htmlStr.contains("&lt;")){
                        htmlStr = htmlStr.replaceAll("&gt;", ">").replaceAll("&lt;", "<");
                    }
                    String mLinkURL = htmlStr;
                    if (mLinkURL.contains("/user")){
                        mLinkURL = mLinkURL.replace("/user", "/mobile");
                    }else if (mLinkURL.contains("mlink")){
                        mLinkURL = mLinkURL.replace("mlink", "/mobile");
                    }

                    String bodyContent = mLinkURL;
                    // Swaps the path between the first "/mobile" and the next "?" for the
                    // revision path. It is left as is when either marker is missing.
                    int mobileStart = mLinkURL.indexOf("/mobile");
                    int queryStart = mobileStart >= 0 ? mLinkURL.indexOf("?", mobileStart) : -1;
                    if (queryStart >= 0) {
                        bodyContent = bodyContent.replace(mLinkURL.substring(mobileStart,
                                queryStart),"/mobile/wikis/view_revision");
                    }

                    if (bodyContent.contains("https://")){
                        bodyContent = bodyContent.replace("https://", "engageschemea://");
                    }

                    // Applied to the whole string on every revision body, whether or not the word
                    // appears.
                    bodyContent = bodyContent.replace("update_changes", "web_part");
                    cmtTxt.setText(KUtility.INSTANCE.fromHtml(bodyContent));
                    cmtTxt.setLinksClickable(true);

                }else {
                    cmtTxt.setText(KUtility.INSTANCE.fromHtml(htmlStr));
                    // Only non-revision bodies are linkified. Revision bodies keep just the links
                    // that fromHtml produced.
                    Utility.linkifyTextView(cmtTxt, activityRef.get(), false, true);
                }
                cmtTxt.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
        TextView cmtTimeTxt = commentViewHolder.commentTimeText;
        Comment messageBean1 = commentsByGroup.get(groupKeys.get(groupPosition)).get(childPosition);

        if (groupPosition == -1 || commentsByGroup.size() == 0 || groupPosition >= groupKeys.size()){

        }else{
            // createdAt is parsed as epoch milliseconds. A null or non-numeric value throws, and
            // the catch falls back to the current time, so the row then shows a "now"-style time.
            String sendTimeStr = messageBean1.createdAt;
            long timeStamp;
            try{
                timeStamp=Long.parseLong(sendTimeStr);
            }catch (Exception e){
                timeStamp=System.currentTimeMillis();
            }

            String userFriendlySentTime = TimeUtility.formatTime(timeStamp);

            if (messageBean1.platform != null && messageBean1.platform.trim().length()!=0){
                StringBuilder sb;
                String timeOnly = userFriendlySentTime;
                // getPlatform's result is appended straight after the formatted time.
                sb = new StringBuilder().append(userFriendlySentTime).append(Utility.getPlatform(contextRef.get(), messageBean1.platform));
                userFriendlySentTime = sb.toString();
                // The "from <platform>" wording is used only when getPlatform adds no visible
                // text to the time.
                if (userFriendlySentTime.trim().equals(timeOnly.trim())){
                    sb = new StringBuilder().append(timeOnly).append(" ");
                    sb.append(contextRef.get().getString(R.string.str_from)).append(" ");
                    sb.append(messageBean1.platform);
                    userFriendlySentTime = sb.toString();
                }
            }

            // An edited comment gets " . " and the edited label, added after any platform text.
            if (messageBean1.isEdited) {
                userFriendlySentTime = new StringBuilder().append(userFriendlySentTime).append(" . ").append(contextRef.get().getResources().getString(R.string.str_edited)).toString();
            }
            cmtTimeTxt.setText(userFriendlySentTime);
        }
        // Recycled rows can carry a shown badge, so it is set to GONE as well as VISIBLE.
        boolean isPostedToZendesk= commentsByGroup.get(groupKeys.get(groupPosition)).get(childPosition).postedToZendesk;
        commentViewHolder.postedToZendeskImg.setVisibility(isPostedToZendesk ?View.VISIBLE:View.GONE);

		LinearLayout attachmentsLayout =commentViewHolder.attachmentsLayout;
        Comment commentBeanAttach = commentsByGroup.get(groupKeys.get(groupPosition)).get(childPosition);
        // Attachment views are built only for comments that have attachments; otherwise the
        // container is hidden.
        if (commentBeanAttach.attachments.size()>0 || groupPosition == -1){
            attachmentsLayout.setVisibility(View.VISIBLE);
            Utility.filterAttachments(attachmentsLayout, commentBeanAttach, activityRef.get(),handler, feedId,null);
        }else{
            attachmentsLayout.setVisibility(View.GONE);
        }


        // Runs only for layouts that have both like containers, and only when the feed is not
        // read-only. In read-only mode both containers are hidden in the else-if below.
        if (commentViewHolder.likeTextLayout != null
                && commentViewHolder.countLayout != null
                && !readOnly) {

            final TextView likeCountTextView = commentViewHolder.likeCountLayout.findViewById(R.id.comment_like_count_txt);
                ImageView likeMoreOptions;
            if (groupPosition != -1 && commentsByGroup.size() != 0 && groupPosition < groupKeys.size()) {
               Comment comment1 = commentsByGroup.get(groupKeys.get(groupPosition)).get(childPosition);
               int likes = comment1.likeCount;
                // The like or upvote prompt is shown only while the user has not reacted yet. For
                // commentType 1 a dislike also counts as a reaction. Example: iLiked false and
                // iDisLiked true hides it for type 1 but shows "Like" for other types.
                if (!comment1.iLiked && !(comment1.commentType == 1 && comment1.iDisLiked)) {
                    commentViewHolder.likeTextLayout.setVisibility(View.VISIBLE);
                    TextView likeTextView =commentViewHolder.likeTextLayout.findViewById(R.id.comment_like_txt);
                    likeTextView.setVisibility(View.VISIBLE);
                    likeTextView.setText(comment1.commentType == 1 ? R.string.str_upvote : R.string.str_like);
                    // The tag keeps the label text that was actually shown.
                    likeTextView.setTag(likeTextView.getText().toString());

				} else{
                    commentViewHolder.likeTextLayout.setVisibility(View.GONE);
                }

                // A zero count hides the like count control instead of showing "0".
                if (likes > 0) {
                    commentViewHolder.likeCountLayout.setVisibility(View.VISIBLE);
                    likeCountTextView.setText(String.valueOf(likes));
                    PressEffectHelper.attach(commentViewHolder.likeCountLayout);

					ImageView likeImg = commentViewHolder.likeCountLayout.findViewById(R.id.comment_like_img);
                    LinearLayout.LayoutParams layoutParams;
                    int size;
                    if (comment1.commentType == 1) {
                        // The tag marks upvote counts. It is cleared to null in the other branch
                        // because a recycled row could still hold the upvote marker.
                        commentViewHolder.likeCountLayout.setTag(R.string.str_upvote);
                        likeImg.setImageResource(R.drawable.upvote);
                         layoutParams = (LinearLayout.LayoutParams) likeImg.getLayoutParams();
                        size =LinearLayout.LayoutParams.WRAP_CONTENT;
                    } else {
                        commentViewHolder.likeCountLayout.setTag(null);
                        likeImg.setImageResource(R.drawable.like_small);
                         layoutParams = (LinearLayout.LayoutParams) likeImg.getLayoutParams();
                        size =likeIconSize;
                    }
                    layoutParams.height = size;
                    layoutParams.width = size;
                    likeImg.setLayoutParams(layoutParams);
                    // A new listener is bound on each pass, so a recycled row always reports the
                    // comment it now shows.
                    commentViewHolder.likeCountLayout.setOnClickListener(new CommentLikeClickListener(this, comment1));
                } else {
                    commentViewHolder.likeCountLayout.setVisibility(View.GONE);
                }
                // Dislike counts and the more-options icon are used only for commentType 1; for
                // other types both are hidden.
                if (comment1.commentType == 1) {
                    final TextView dislikeCountTextView = commentViewHolder.dislikeCountLayout.findViewById(R.id.comment_dislike_count_txt);
                    final int dislike = comment1.disLikeCount;
                    if (dislike > 0) {
                        commentViewHolder.dislikeCountLayout.setVisibility(View.VISIBLE);
                        dislikeCountTextView.setText(String.valueOf(dislike));
                        PressEffectHelper.attach(commentViewHolder.dislikeCountLayout);

						commentViewHolder.dislikeCountLayout.setOnClickListener(new CommentReactionsClickListener(this, comment1));
                    } else {
                        commentViewHolder.dislikeCountLayout.setVisibility(View.GONE);
                    }
                     likeMoreOptions = commentViewHolder.countLayout.findViewById(R.id.comment_more_options);

                    boolean userReact = (comment1.iLiked || comment1.iDisLiked);

                    // The more-options icon is hidden only when the user has reacted and is
                    // neither the comment's author nor the feed's author, and the feed is in
                    // FeedsCache. In every other case it is shown and tagged with the comment.
                    if (userReact && !comment1.fromUserId.equalsIgnoreCase(Engage.felixId) && FeedsCache.getInstance().getFeed(feedId) != null && !FeedsCache.getInstance().getFeed(feedId).fromUserId.equalsIgnoreCase(Engage.felixId)) {
                        likeMoreOptions.setVisibility(View.GONE);
                    } else {
                        likeMoreOptions.setVisibility(View.VISIBLE);
                        likeMoreOptions.setTag(comment1);

                    }

                } else {
                    commentViewHolder.dislikeCountLayout.setVisibility(View.GONE);
                    (commentViewHolder.countLayout.findViewById(R.id.comment_more_options)).setVisibility(View.GONE);

                }
            }
        } else if (commentViewHolder.likeTextLayout != null && commentViewHolder.countLayout != null) {
            commentViewHolder.likeTextLayout.setVisibility(View.GONE);
            commentViewHolder.countLayout.setVisibility(View.GONE);
        }

        Comment comment = commentsByGroup.get(groupKeys.get(groupPosition)).get(childPosition);

               // Edit controls depend on the app-level canEdit setting, then on whether the
               // comment is a system comment, then on whether the current user wrote it.
               if (Utility.canEdit(contextRef.get())){
            if(comment.isSystem) {
                commentViewHolder.dotText1.setVisibility(View.GONE);
                commentViewHolder.dotText2.setVisibility(View.GONE);
                commentViewHolder.commentEditView.setVisibility(View.GONE);
            }else{
                if(comment.fromUserId.equals(Engage.felixId)){
                    commentViewHolder.commentEditView.setVisibility(View.VISIBLE);
                    // The first separator dot shows only when the user has not reacted and the
                    // feed is not read-only.
                    if (!comment.iLiked && !comment.iDisLiked && !readOnly){
                        commentViewHolder.dotText1.setVisibility(View.VISIBLE);
                    }else{
                        commentViewHolder.dotText1.setVisibility(View.GONE);

                    }
                    commentViewHolder.editText.setTag(comment);
                }else{
                    commentViewHolder.dotText1.setVisibility(View.GONE);
                    commentViewHolder.commentEditView.setVisibility(View.GONE);

                }
            }

        }else{
            commentViewHolder.dotText1.setVisibility(View.GONE);
            commentViewHolder.commentEditView.setVisibility(View.GONE);

        }
        // Only top-level comments (parentID "-1") that are not system comments can be replied to,
        // and only in a writable feed.
        if((comment.parentID.equals("-1")) && (!comment.isSystem) && (!readOnly)){

            commentViewHolder.replyText.setVisibility(View.VISIBLE);
            commentViewHolder.replyText.setTag(comment);
            // The second dot is hidden when the user has reacted and the edit view is hidden,
            // since then no visible item sits before the reply action for it to separate.
            if ((comment.iLiked || comment.iDisLiked) && commentViewHolder.commentEditView.getVisibility()==View.GONE){
                commentViewHolder.dotText2.setVisibility(View.GONE);
            }else{
                commentViewHolder.dotText2.setVisibility(View.VISIBLE);
            }
        }else{
            commentViewHolder.dotText2.setVisibility(View.GONE);
            commentViewHolder.replyText.setVisibility(View.GONE);
        }
        // Example: 1 child gives "View 1 Reply", 3 give "View 3 Replies", and 0 hides the label.
        int replies=comment.childCommentList.size();
        if(replies!=0){
            commentViewHolder.viewRepliesText.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder().append("View ").append(replies);
            sb.append((replies==1 ? " Reply" : " Replies"));
            commentViewHolder.viewRepliesText.setText(sb.toString());
            commentViewHolder.viewRepliesText.setTag(comment);
        }else{
            commentViewHolder.viewRepliesText.setVisibility(View.GONE);
        }

            // Looked up on every bind rather than kept in the holder.
            SimpleDraweeView profile_img = convertView.findViewById(R.id.profile_img);
            PressEffectHelper.attach(profile_img);
            EngageUser cou;

        if (groupPosition == -1 || commentsByGroup.size() == 0 || groupPosition >= groupKeys.size()) {
            
        }else{
            Comment comment1 = commentsByGroup.get(groupKeys.get(groupPosition)).get(childPosition);
            // When the sender is not in the colleague cache, a stub user is built from the
            // comment's sender fields and added to the master list, so the next comment from the
            // same sender finds it there.
            cou = MAColleaguesCache.getInstance().getColleague(comment1.fromUserId);
            if (cou == null)
            {
                cou =  new EngageUser(comment1.fromUserId, comment1.senderName);
                cou.presence = 1;
                cou.presenceStr = "";
                cou.userType = "";
                cou.imageUrl = comment1.senderImgURL;
                cou.profileImage = null;
                MAColleaguesCache.getInstance().addColleaguetoMasterAll(cou);
                // Set after the stub is added to the cache; this is the flag that decides whether
                // the sender's image URL is loaded below.
                cou.hasDefaultPhoto = Utility.isDefaultPhoto(cou.imageUrl);
            }
            profile_img.setVisibility(View.VISIBLE);
            // Photo shape setting 2 switches the avatar to a circle, but only when the view's
            // hierarchy already has rounding params.
            if (Utility.getPhotoShape(contextRef.get()) == 2) {
                RoundingParams params = profile_img.getHierarchy().getRoundingParams();
                if (params != null) {
                    params.setRoundAsCircle(true);
                    profile_img.getHierarchy().setRoundingParams(params);
                }
            }

            // The placeholder is built from the user's name and stays visible while a remote image
            // loads, or alone when none is loaded.
            profile_img.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(), cou));
            if (!cou.hasDefaultPhoto && comment1.senderImgURL != null) {
                // Spaces are encoded as %20 so that Uri.parse yields a loadable URL.
                Uri imageUri = Uri.parse(comment1.senderImgURL.replaceAll(" ", "%20"));
                profile_img.setImageURI(imageUri);
            }else{
                // Setting Uri.EMPTY clears any image left on a recycled row, so only the
                // placeholder shows.
                Uri imageUri = Uri.EMPTY;
                profile_img.setImageURI(imageUri);
            }

            profile_img.setOnClickListener(new CommentUserClickListener(this, comment1));

            ImageView acceptAnswerView = convertView.findViewById(R.id.accept_answer_view);
            // The accepted-answer mark appears only on type 1 comments flagged as accepted.
            if (comment1.commentType == 1 && comment1.isAcceptedAnswer) {
                acceptAnswerView.setVisibility(View.VISIBLE);
            } else {
                acceptAnswerView.setVisibility(View.GONE);
            }
        }
        String category = null;
        Feed feedObj = FeedsCache.getInstance().getFeed(feedId);
        if(feedObj != null && feedObj.category != null)
            category = feedObj.category;

        // For feeds of category "O" the whole like area is hidden and the method returns before
        // the negative-id styling below.
        if((category != null) && (category.equalsIgnoreCase("O")))
        {
            View likeMainLayout = convertView.findViewById(R.id.comment_like_main_layout);
            likeMainLayout.setVisibility(View.GONE);
            return convertView;
        }
        else{
            View likeMainLayout = convertView.findViewById(R.id.comment_like_main_layout);
            likeMainLayout.setVisibility(View.VISIBLE);
        }
        // The comment's id is parsed as an int. A negative id greys the row and turns off clicks
        // on its controls and on the row itself; a zero or positive id clears the background and
        // turns them back on.
        if(Integer.parseInt(((MModel) commentsByGroup.get(groupKeys.get(groupPosition)).get(childPosition)).id)<0){
            convertView.findViewById(R.id.comments_list_item_id).setBackgroundResource(R.color.grey_comment_background);

            // This branch disables editText, while the other enables editText and commentEditView.
            commentViewHolder.editText.setClickable(false);
            commentViewHolder.commentText.setClickable(false);
            commentViewHolder.likeTextLayout.setClickable(false);
            commentViewHolder.countLayout.setClickable(false);
            commentViewHolder.likeText.setClickable(false);

            convertView.setEnabled(false);
        }else {
            convertView.findViewById(R.id.comments_list_item_id).setBackgroundResource(0);

            commentViewHolder.commentEditView.setClickable(true);
            commentViewHolder.editText.setClickable(true);
            commentViewHolder.commentText.setClickable(true);
            commentViewHolder.likeTextLayout.setClickable(true);
            commentViewHolder.countLayout.setClickable(true);
            commentViewHolder.likeText.setClickable(true);

            convertView.setEnabled(true);
        }

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		// Counts the comments filed under the option at this position. It depends on setFeedId
		// having filled groupKeys.
		return commentsByGroup.get(groupKeys.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return commentsByGroup.get(groupKeys.get(groupPosition));
	}

	@Override
	public int getGroupCount()
	{
		return groupKeys.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
        return groupPosition;
	}

    static class PollHeaderHolder {
        TextView titleView = null;
        TextView percentageView = null;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        PollHeaderHolder pollHeaderHolder = null;

        if (convertView == null) {
            pollHeaderHolder = new PollHeaderHolder();

            // Group headers always use the poll comment header layout, whatever item layout was
            // given for the children.
            convertView = inflater.inflate(R.layout.poll_comment_header, parent, false);
            pollHeaderHolder.titleView = convertView.findViewById(R.id.title_view);
            pollHeaderHolder.percentageView = convertView.findViewById(R.id.percentage);
            convertView.setTag(pollHeaderHolder);
        } else {
            pollHeaderHolder = (PollHeaderHolder) convertView.getTag();
        }

        String pollName = groupKeys.get(groupPosition);

        String title;
        // Example: option "Yes" gives the title part " \"Yes\"". An empty or null name adds
        // nothing to the format string.
        if (pollName != null && !pollName.isEmpty())
            title = " \"" + pollName + "\"";
        else
            title = "";
        String titleText = String.format(contextRef.get().getString(R.string.colleague_who_said), ConfigurationCache.ColleaguePluralName, title);
        pollHeaderHolder.titleView.setText(KUtility.INSTANCE.fromHtml(titleText));

        // An empty first poll option is skipped in the group list, so shift the value index
        int selection = groupPosition;
        if(feed.pollOptionsList.size() == 4 && feed.pollOptionsList.get(0).isEmpty())
            selection = groupPosition + 1;

        // Option vote values are keyed by the index in the feed's full option list, not by the
        // filtered group position.
        Integer value = feed.pollOptionsValuesMap.get(selection);
        float vote = value != null ? value.intValue() : 0;
        // Example: 3 of 12 votes gives 25.0, shown as "25 %". If both the value and the total are
        // 0, the float division is NaN and Math.round turns it into 0.
        float votePercentage = (vote * 100) / totalPollVotes;
        // The bold number is how many comments are filed under this option, which is separate from
        // the option's vote value.
        String txt = new StringBuilder("   <b> ").append(String.valueOf(commentsByGroup.get(groupKeys.get(groupPosition)).size())).append("</b>")
                .append(" [").append(Math.round(votePercentage)).append(" %]").toString();
        pollHeaderHolder.percentageView.setText(KUtility.INSTANCE.fromHtml(txt));

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Must be called before the list shows groups, because it sets every piece of feed-dependent
     * state that the getters read. The feed must be in FeedsCache, since its poll maps are read
     * without a null check.
     */
    public void setFeedId(String id)
    {
        feedId = id;
        feed = FeedsCache.getInstance().getFeed(feedId);
        // The feed is read-only when its type is "LST" and its category is null or empty.
        this.readOnly = feed != null && feed.feedType != null && feed.feedType.equals("LST") && (feed.category == null || feed.category.length() == 0);
        totalPollVotes = 0;
        // Sums every option's value. Example: values {0:2, 1:5, 2:5} give totalPollVotes 12.
        for (Map.Entry<Integer, Integer> entry : feed.pollOptionsValuesMap.entrySet())
        {
            totalPollVotes += entry.getValue();
        }

        // Clearing first lets the adapter be pointed at another feed without keeping stale keys.
        groupKeys.clear();
        groupKeys.addAll(feed.pollOptionsList);

        // With exactly four options and an empty first one, the blank option is dropped from the
        // groups. Example: ["", "A", "B", "C"] gives three groups, and getGroupView adds 1 to find
        // each group's vote value.
        if (feed.pollOptionsList.size() == 4 && feed.pollOptionsList.get(0).isEmpty())
            groupKeys.remove(0);
    }

}
