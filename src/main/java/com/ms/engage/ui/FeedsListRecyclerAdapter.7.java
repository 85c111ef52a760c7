package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.Cache.AppMessage;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.ui.feed.team.ProjectWallScreen;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.customspan.RoundedCornersBackgroundSpan;
import com.ms.engage.widget.piechart.OnChartValueSelectedListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

import im.ene.toro.CacheManager;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ms.imfusion.model.MModel;

/**
 * Adapter for the feed list. The context is held softly and the activity weakly, so their get()
 * may return null once they are released.
 */
@SuppressLint("InflateParams")
public class FeedsListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CacheManager {

    private SoftReference<Context> contextRef;
    private WeakReference<Activity> activityRef;
    private ArrayList<Feed> feedsList;
    private View.OnClickListener itemClickListener;
    Handler handler;
    private SwipeMenuRecyclerView recyclerView;
    private boolean awardIconEnabled;
    private OnChartValueSelectedListener chartValueListener;
    private String searchQuery = "";
    private View.OnCreateContextMenuListener contextMenuListener;

    /**
     * Black clickable span whose click does nothing by default. The CC team entries override
     * onClick with the navigation.
     */
    private class BlankSpan extends CustomSpan {
        BlankSpan(TranslateResultCallback actionLabel) {
            super(Color.BLACK, null);
        }

        @Override
        public void onClick(View widget) {
        }
    }

    /**
     * The footer text and progress bar are themed once, when the holder is created, not on each
     * bind.
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {
        View footerLayout;
        TextView footerText;
        ProgressBar footerProgressBar;

        FooterViewHolder(final View view, TranslateResultCallback actionLabel) {
            super(view);
            footerLayout = view.findViewById(R.ViewIds.old_feeds_list_layout_id);
            footerText = view.findViewById(R.ViewIds.old_feeds_id);
            footerProgressBar = view.findViewById(R.ViewIds.old_feeds_footer_progressbar);
            MAThemeUtil.INSTANCE.setTextViewThemeColor(this.footerText);
            MAThemeUtil.INSTANCE.setProgressBarColor(this.footerProgressBar);
        }
    }

    private void bindCommentInfo(LinearLayout comment_info_layout, TextView fullCommentInfoTextView, ImageView mi_img, final Object item) {
        final Feed agenda = (Feed) item;
        int iCategory = agenda.intCategory;
        // Categories 22, and 19 or 20 unless the feed is a test quiz, never show the comment
        // summary. The early return leaves the rest of this row untouched.
        if (iCategory == 22 || (
                (iCategory == 19 || iCategory == 20) && !Utility.isTestQuiz(agenda))) {
            comment_info_layout.setVisibility(View.GONE);
            return;
        }

        // Rows are recycled, so the text is reset before any branch sets it.
        fullCommentInfoTextView.setText(String.valueOf(0));
        int commentCount = agenda.commentCount;


        // A zero server count falls back to the local comment list size. The one exception is a
        // list holding a single comment whose id parses as negative, which leaves the count at 0.
        // The first comment's id must parse as a long.
        if (commentCount == 0 && (agenda.comments.size() != 1 || Long.parseLong(((MModel) agenda.comments.get(0)).id) >= 0)) {
            commentCount = agenda.comments.size();
        }

        int category = agenda.intCategory;
        String your_vote1 = agenda.yourVote;
        final String yourVote = " ";
        final String  your_vote_txt = CommonHelpers.appendContextString(contextRef.get(), R.string.your_vote_txt, CommonHelpers.newBuilderFromString(yourVote));

        // With no comments, only category 6 keeps the row, to show the user's vote status. Every
        // other category hides it.
        if (commentCount <= 0) {
            if (category != 6) {
                comment_info_layout.setVisibility(View.GONE);
            } else {
                comment_info_layout.setVisibility(View.VISIBLE);
                mi_img.setVisibility(View.GONE);
                // A null or empty vote counts as not voted.
                if (your_vote1 == null || your_vote1.length() == 0) {
                    StringBuilder notVoted = new StringBuilder();
                    CommonHelpers.appendFourToBuilder(notVoted,"<font color='0'>", your_vote_txt, "</font>", " ");
                    fullCommentInfoTextView.setText(KUtility.INSTANCE.fromHtml(notVoted.append(contextRef.get().getString(R.string.not_voted_txt)).toString()));
                } else {
                    StringBuilder voted = new StringBuilder();
                    CommonHelpers.appendFourToBuilder(voted,"<font color='0'>", your_vote_txt, "</font>", " ");
                    fullCommentInfoTextView.setText(KUtility.INSTANCE.fromHtml(voted.append(UiUtility.getVoteLabel(agenda, false)).toString()));
                }
                fullCommentInfoTextView.setVisibility(View.VISIBLE);
            }
        } else {
            comment_info_layout.setVisibility(View.VISIBLE);
            if (category != 6) {
                if (category == 14) {
                    StringBuilder recent = new StringBuilder();
                    recent.append(commentCount).append(" ");
                    recent.append(contextRef.get().getString((commentCount == 1)  ? R.string.str_response : R.string.str_responses));
                    fullCommentInfoTextView.setText(recent.toString());
                } else {
                    StringBuilder recent = new StringBuilder();
                    recent.append(commentCount).append(" ");
                    recent.append(contextRef.get().getString((commentCount == 1) ? R.string.one_comment_str : R.string.comments_str));
                    fullCommentInfoTextView.setText(recent.toString());
                }
                fullCommentInfoTextView.setVisibility(View.VISIBLE);
                fullCommentInfoTextView.setClickable(false);
            } else {
                mi_img.setVisibility(View.GONE);
                if (your_vote1 == null || your_vote1.length() == 0) {
                    StringBuilder notVoted = new StringBuilder();
                    CommonHelpers.appendFourToBuilder(notVoted,"<font color='0'>", your_vote_txt, "</font>", " ");
                    fullCommentInfoTextView.setText(KUtility.INSTANCE.fromHtml(notVoted.append(contextRef.get().getString(R.string.not_voted_txt)).toString()));
                } else {
                    StringBuilder voted = new StringBuilder();
                    CommonHelpers.appendFourToBuilder(voted,"<font color='0'>", your_vote_txt, "</font>", " ");
                    fullCommentInfoTextView.setText(KUtility.INSTANCE.fromHtml(voted.append(UiUtility.getVoteLabel(agenda, false)).toString()));
                }
                fullCommentInfoTextView.setVisibility(View.VISIBLE);
            }
        }

        // Category 6 rows drop the press effect and click listener, so a recycled view does not
        // keep a handler bound for another category.
        if (category != 6) {
            PressEffectHelper.attach(comment_info_layout);
            comment_info_layout.setTag(agenda);
            if (!Engage.isGuestUser) {
                comment_info_layout.setOnClickListener(itemClickListener);
                comment_info_layout.setTag(agenda);
            } else {
                // A guest can open the feed when it has no conversation, or when that project is
                // cached and not read-only for guests. An uncached project gives no listener.
                comment_info_layout.setOnClickListener(agenda.convId == null  ||
                        (MATeamsCache.getProject(agenda.convId) != null && !MATeamsCache.getProject(agenda.convId).isReadOnlyAccessForGuest) ? itemClickListener : null);
            }
        } else {
            PressEffectHelper.remove(comment_info_layout);
            comment_info_layout.setOnClickListener(null);
        }
    }

    private void bindLikeButton(LinearLayout like_parent_layout, TextView like_txt, Object item, int position) {
        Feed agenda = (Feed) item;
        int iCategory = agenda.intCategory;

        // The position is stored under the like_txt id key, so it does not clash with the feed tag
        // set on the parent.
        like_txt.setTag(R.ViewIds.like_txt, position);
        // For category 6 the poll button shows only when the count is nonzero and the user has not
        // voted yet.
        if (iCategory == 6) {
            if (agenda.commentCount == 0) {
                like_parent_layout.setVisibility(View.GONE);
                return;
            } else {
                String your_vote = agenda.yourVote;
                if (your_vote != null && !your_vote.isEmpty()) {
                    like_parent_layout.setVisibility(View.GONE);
                    return;
                } else {
                    like_parent_layout.setVisibility(View.VISIBLE);
                    like_parent_layout.setTag(agenda);
                    like_txt.setText(activityRef.get().getString(R.string.far_fa_poll_people));
                    like_parent_layout.setOnClickListener(itemClickListener);
                }
            }
        } else if (agenda.intCategory == 3) {
            like_parent_layout.setVisibility(View.GONE);
            return;
        } else if (agenda.intCategory == 22) {
            // INVISIBLE rather than GONE keeps the space this button takes in the row.
            like_parent_layout.setVisibility(View.INVISIBLE);
            return;
        } else if (iCategory == 4 || agenda.isAcked) {
            if (agenda.isLiked) {
                like_parent_layout.setVisibility(View.GONE);
                return;
            } else {
                like_parent_layout.setVisibility(View.VISIBLE);
                like_txt.setText(activityRef.get().getString(R.string.far_fa_user_check));
                bindItemClickListeners(like_parent_layout, agenda);
            }
        } else {
            like_parent_layout.setVisibility(View.VISIBLE);
            TextView likeTxt = like_parent_layout.findViewById(R.ViewIds.like_txt);
            likeTxt.setText(activityRef.get().getString(R.string.far_fa_thumbs_up));
            like_txt.setTextColor(agenda.isLiked ? MAThemeUtil.INSTANCE.getThemeColor(activityRef.get()) : ContextCompat.getColor(activityRef.get(), R.color.black_dark));
            bindItemClickListeners(like_parent_layout, agenda);
        }
        // The early returns above skip this, so hidden buttons get no press effect.
        PressEffectHelper.attach(like_parent_layout);
    }


    private void bindAwardView(LinearLayout desc_layout, final Feed agenda) {
        desc_layout.setVisibility(View.VISIBLE);
                final SimpleDraweeView previewImage = desc_layout.findViewById(R.ViewIds.award_preview_image);
        if (agenda.recFeedCoreValues != null && !agenda.recFeedCoreValues.isEmpty()) {
            desc_layout.findViewById(R.ViewIds.core_values_layout).setVisibility(View.VISIBLE);
            FlowLayout coreValueFlow = desc_layout.findViewById(R.ViewIds.core_values_flow_layout);
            UiUtility.showCoreValues(agenda.recFeedCoreValues, coreValueFlow, true, false, null);
        } else
            desc_layout.findViewById(R.ViewIds.core_values_layout).setVisibility(View.GONE);

        // The aspect ratio is updated on both intermediate and final images, so a progressive load
        // resizes the view before the full image arrives.
        BaseControllerListener subcategoryLoadListener = new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                ImageInfo info = (ImageInfo) imageInfo;
                Log.i("AwardDraweeUpdate", "Image is fully loaded!");
                setImageAspectRatio(previewImage, info);
            }

            @Override
            public void onIntermediateImageSet(String id, Object imageInfo) {
                ImageInfo info = (ImageInfo) imageInfo;
                super.onIntermediateImageSet(id, info);
                setImageAspectRatio(previewImage, info);
            }
        };

        // Passing the old controller lets Fresco reuse it when the view is rebound.
        AbstractDraweeController dc = Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequest.fromUri(agenda.activityImgurl))
                .setOldController(previewImage.getController())
                .setAutoPlayAnimations(true)
                .setControllerListener(subcategoryLoadListener)
                .build();

        if (dc != null) {
            previewImage.setController(dc);
        }
        // The award description only shows when pollLable2 is non-empty. In that case pollLable1
        // must be non-null, because its length is read below.
        if(agenda.pollLable2 != null && !agenda.pollLable2.isEmpty()) {
            desc_layout.findViewById(R.ViewIds.award_title_view).setVisibility(View.GONE);
            desc_layout.findViewById(R.ViewIds.award_desc_text_view).setVisibility(View.VISIBLE);
            ((TextView) desc_layout.findViewById(R.ViewIds.award_title_view)).setText(agenda.pollLable2);
            desc_layout.findViewById(R.ViewIds.points_layout).setVisibility(View.GONE);

            if(Utility.shouldShowRewardPoints(contextRef.get(), agenda)) {
                String rewardPoints;
                desc_layout.findViewById(R.ViewIds.reward_points_layout).setVisibility(View.VISIBLE);
                rewardPoints = String.format(contextRef.get().getString(R.string.str_reward_point_fromated), agenda.rewardPoints);
                ((TextView) desc_layout.findViewById(R.ViewIds.reward_points)).setText(rewardPoints);
            } else  {
                desc_layout.findViewById(R.ViewIds.reward_points_layout).setVisibility(View.GONE);
            }

            if(Constants.showGamificationPoints && agenda.gamificationPoints != null && !agenda.gamificationPoints.isEmpty()) {
                desc_layout.findViewById(R.ViewIds.points_layout).setVisibility(View.VISIBLE);
                ((TextView) desc_layout.findViewById(R.ViewIds.points)).setText(contextRef.get().getString(R.string.str_gamification_point_fromated, agenda.gamificationPoints));
            } else  {
                desc_layout.findViewById(R.ViewIds.points_layout).setVisibility(View.GONE);
            }
            SpannableString desc = new SpannableString(KUtility.INSTANCE.fromHtml(CommonHelpers.newBuilderFromString("<b>").append(agenda.pollLable1).append("</b><br>").append(agenda.strippedDesc).toString()));
            // The span covers the first pollLable1.length() characters of the rendered text, where
            // the bold label now sits once the tags are gone. For example, "Star" enlarges
            // characters 0 to 4 by 1.1x. Markup or entities inside the label would shift this
            // range.
            desc.setSpan(new RelativeSizeSpan(1.1f), 0, agenda.pollLable1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) desc_layout.findViewById(R.ViewIds.award_desc_text_view)).setText((desc));
        } else {
            desc_layout.findViewById(R.ViewIds.award_title_view).setVisibility(View.GONE);
            desc_layout.findViewById(R.ViewIds.award_desc_text_view).setVisibility(View.GONE);
        }

        if(agenda instanceof AppMessage ) {
            AppMessage msg = (AppMessage) agenda;
            // The single awardee avatar shows only for exactly one recipient. Zero or several
            // recipients hide it.
            if(msg.toUsers.size()==1) {
                desc_layout.findViewById(R.ViewIds.to_awardee_img_view).setVisibility(View.VISIBLE);
                desc_layout.findViewById(R.ViewIds.to_awardee_img).setVisibility(View.VISIBLE);
                bindUserAvatar((SimpleDraweeView) desc_layout.findViewById(R.ViewIds.to_awardee_img), msg.toUsers.get(0));
            } else {
                desc_layout.findViewById(R.ViewIds.to_awardee_img).setVisibility(View.GONE);
                desc_layout.findViewById(R.ViewIds.to_awardee_img_view).setVisibility(View.GONE);
            }
        }  else {
            desc_layout.findViewById(R.ViewIds.to_awardee_img).setVisibility(View.GONE);
            desc_layout.findViewById(R.ViewIds.to_awardee_img_view).setVisibility(View.GONE);
        }

        // Stories need all three: an automation feed, hasStories, and an AppMessage instance,
        // since storyUsersList is read from AppMessage.
        if(!agenda.isAutomationFeed || !agenda.hasStories || !(agenda instanceof AppMessage)) {
            desc_layout.findViewById(R.ViewIds.story_info_layout).setVisibility(View.GONE);
        } else {
            desc_layout.findViewById(R.ViewIds.story_info_layout).setVisibility(View.VISIBLE);
            ArrayList<String> userNameList = new ArrayList<>();
            ((LinearLayout) desc_layout.findViewById(R.ViewIds.user_story_img_layout)).removeAllViews();
            desc_layout.findViewById(R.ViewIds.user_story_img_layout).setVisibility(View.VISIBLE);
            for (EngageUser user: ((AppMessage) agenda).storyUsersList) {
                // The view is inflated unattached so it takes the container's layout params, then
                // added explicitly below.
                SimpleDraweeView imageView = (SimpleDraweeView) LayoutInflater.from(contextRef.get()).inflate(R.layout.simple_drawee_view_layout, (ViewGroup) desc_layout.findViewById(R.ViewIds.user_story_img_layout), false);
                bindUserAvatar(imageView, user);
                ((LinearLayout) desc_layout.findViewById(R.ViewIds.user_story_img_layout)).addView(imageView);
                userNameList.add("<b>"+user.name+"</b>");
            }
            if(!userNameList.isEmpty()) {
                String remainingText = null;
                String s = TextUtils.join(", ", userNameList);
                // A count of exactly "1" picks the singular string. Any other non-empty value uses
                // the plural. For example, users A and B with count "3" format "<b>A</b>,
                // <b>B</b>" and "3" into the plural text.
                if (agenda.remaining_audience_count != null && !agenda.remaining_audience_count.isEmpty()) {
                    String str = agenda.remaining_audience_count.equals("1") ? contextRef.get().getString(R.string.str_story_user_formatted) : contextRef.get().getString(R.string.str_story_users_formatted);
                    remainingText = String.format(str, s, agenda.remaining_audience_count);
                } else {
                    String str = contextRef.get().getString(R.string.str_posted_to_celebrate);
                    remainingText = String.format(str, s);
                }
                ((TextView)(desc_layout.findViewById(R.ViewIds.user_story_text))).setText(KUtility.INSTANCE.fromHtml(remainingText));
            }
            desc_layout.findViewById(R.ViewIds.view_user_stories).setOnClickListener(v -> {
                BaseActivity baseActivity= (BaseActivity) activityRef.get();
                UiUtility.openShowMyStory(baseActivity, agenda);
            });
        }
    }
    private void bindPinButton(LinearLayout desc_layout, Feed agenda, int position) {
        // Pin button
        final TextAwesome pin_it_btn_parent = desc_layout.findViewById(R.ViewIds.pin_it_btn_parent);
        // The click listener reads the position from this tag.
        pin_it_btn_parent.setTag(position);
        // A pinned feed shows a 45-degree rotated, theme-coloured icon, but only while
        // awardIconEnabled is set. Otherwise the rotation and colour are reset for recycled views.
        if(awardIconEnabled && agenda.isWatched) {
            pin_it_btn_parent.setRotation(45.0f);
            MAThemeUtil.INSTANCE.setTextViewThemeColor(pin_it_btn_parent);
        } else {
            pin_it_btn_parent.setRotation(0.0f);
            pin_it_btn_parent.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.black_dark));
        }
        pin_it_btn_parent.setOnClickListener(itemClickListener);
        PressEffectHelper.attach(pin_it_btn_parent);
    }

    private void bindCommentButton(LinearLayout desc_layout, Object item, int position) {
        // Comment button
        final Feed agenda = (Feed) item;
        // INVISIBLE keeps the button's space, so the row layout stays aligned when comments are
        // off or the feed is category 6.
        if (agenda.intCategory == 6 || !agenda.areCommentsEnabled) {
            desc_layout.setVisibility(View.INVISIBLE);
        } else {
            //For guest, user Comment button based on "readOnly" flag
            desc_layout.setVisibility(View.VISIBLE);
            desc_layout.setTag(agenda);
            // The position goes under the comment_txt id key, separate from the feed tag.
            desc_layout.setTag(R.ViewIds.comment_txt, position);
            PressEffectHelper.attach(desc_layout);
            // A guest on a conversation feed gets no comment action when that project is uncached
            // or read-only for guests. Feeds without convId stay clickable.
            if(Engage.isGuestUser) {
                if (agenda.convId != null) {
                    if (MATeamsCache.getProject(agenda.convId) == null || MATeamsCache.getProject(agenda.convId).isReadOnlyAccessForGuest) {
                        desc_layout.setOnClickListener(null);
                        return;
                    }
                }
            }

            desc_layout.setOnClickListener(itemClickListener);
        }
    }

    private void bindCcTeams(LinearLayout desc_layout, HashMap<String, String> ccTeamsList) {
        desc_layout.findViewById(R.ViewIds.cc_team_view).setPadding(10, 10, 10, 10);
        ((TextView) desc_layout.findViewById(R.ViewIds.cc_team_view)).setMovementMethod(ClickableMovementMethod.getInstance());
        ((TextView) desc_layout.findViewById(R.ViewIds.cc_team_view)).setHighlightColor(Color.TRANSPARENT);

        RoundedCornersBackgroundSpan.Builder builder = new RoundedCornersBackgroundSpan.Builder(contextRef.get())
                .setTextPadding(10)
                .setCornersRadius(0)
                .setTextAlignment(0)
                .setPartsSpacing(20);
        // "CC:" is always the first part, even when the map is empty.
        builder.addTextPart("CC:");
        // HashMap iteration order is unspecified, so teams may appear in a different order between
        // binds.
        for (final Map.Entry<String, String> entry : ccTeamsList.entrySet()) {
            final String teamName = entry.getValue();
            SpannableString sb1 = new SpannableString(teamName);
            sb1.setSpan(new BlankSpan(null) {
                @Override
                public void onClick(View tv) {
                    super.onClick(tv);
                    String projectId = entry.getKey();
                    Project teamObj = MATeamsCache.getProject(projectId);
                    // A guest may only open teams that are cached and marked as their group. A
                    // null project id is always refused with a toast.
                    if ((Engage.isGuestUser && (teamObj == null || !teamObj.isMyGroup)) || projectId == null) {
                        MAToast.makeText(contextRef.get(),
                                contextRef.get().getString(R.string.str_you_do_not_permission), Toast.LENGTH_SHORT);
                    } else {
                        tv.invalidate();
                        Intent teamDetailsIntent = new Intent(contextRef.get(), ProjectDetailsView.class);
                        teamDetailsIntent.putExtra("projectId", projectId);
                        teamDetailsIntent.putExtra("FROM_LINK", true);
                        // The host activity is flagged as having performed an action before the
                        // details screen starts.
                        if (activityRef.get() instanceof ColleagueProfileView) {
                            ((ColleagueProfileView) activityRef.get()).isActivityPerformed = true;
                            ((ColleagueProfileView) activityRef.get()).updateWallTabDetails();
                        } else if (activityRef.get() instanceof ProjectWallScreen) {
                            // Tapping the team whose wall is already open does nothing.
                            if (((ProjectWallScreen) activityRef.get()).projectId.equals(projectId)) {
                                return;
                            } else {
                                ((ProjectWallScreen) activityRef.get()).makeActivityPerfromed();
                            }
                        } else if (activityRef.get() instanceof BaseActivity) {
                            ((BaseActivity) activityRef.get()).isActivityPerformed = true;
                        }
                        contextRef.get().startActivity(teamDetailsIntent);
                    }
                }
            },0, sb1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.addTextPart(sb1, contextRef.get().getResources().getColor(R.color.grey_tag_color));
        }
        ((TextView) desc_layout.findViewById(R.ViewIds.cc_team_view)).setText(builder.build());
    }

    private void bindAttachments(RelativeLayout msgAttch,Feed agenda,Comment comment){
        // Attachments stay hidden for a category 8 feed shown without a comment, and while a
        // required acknowledgement is still pending.
        if ((agenda.intCategory == 8 && comment == null) || (agenda.isAckRequired &&
                !agenda.isAcknowledge)) {
            msgAttch.setVisibility(View.GONE);
            return;
        }

        // A comment's own attachments take precedence over the feed's.
        if (((comment != null) ? comment.attachments : agenda.attachments).size() > 0){
            msgAttch.setVisibility(View.VISIBLE);
            if (comment != null) {
                Utility.filterAttachments(msgAttch, comment, activityRef.get(), handler, agenda.id,recyclerView);
            } else {
                Utility.filterAttachments(msgAttch, agenda, activityRef.get(), handler, agenda.id,recyclerView);
            }
        }else{
            msgAttch.setVisibility(View.GONE);
        }
    }
}
