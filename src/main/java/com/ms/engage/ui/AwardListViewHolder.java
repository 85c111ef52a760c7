/*
 * Binds one AwardListViewModel into an award row: title, awarder, formatted creation time, a round
 * profile image with a font-glyph placeholder, optional core-value chips, optional reward points
 * and gamification points. The row container carries the award's mlink as its tag, so the single
 * click listener shared by all rows can tell which award was tapped.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.R;
import com.ms.engage.model.AwardListViewModel;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.FontDrawable;

public class AwardListViewHolder extends RecyclerView.ViewHolder{
    private TextView titleView;
    private TextView awardedByView;
    private SimpleDraweeView profileImage;
    private TextView pointsView;
    private TextView rewardPointsView;
    private final LinearLayout rewardPointsLayout;
    private TextView createdAtView;
    View awardContainer;
    private Context context;
    private LinearLayout coreValuesLayout;
    private FlowLayout coreValuesFlowLayout;
    /**
     * Built once per holder in the constructor and reused on every bind.
     */
    FontDrawable placeholderDrawable;

    public AwardListViewHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView);
        context = itemView.getContext();
        titleView = itemView.findViewById(R.id.award_title);
        awardedByView = itemView.findViewById(R.id.awarded_by);
        profileImage = itemView.findViewById(R.id.profile_img);
        pointsView = itemView.findViewById(R.id.points);
        rewardPointsView = itemView.findViewById(R.id.reward_points);
        rewardPointsLayout = itemView.findViewById(R.id.reward_points_layout);

        createdAtView = itemView.findViewById(R.id.created_at);
        awardContainer = itemView.findViewById(R.id.award_container);
        // The listener is shared across rows; bindData puts the row's identity in the container's
        // tag.
        awardContainer.setOnClickListener(clickListener);
        coreValuesLayout = itemView.findViewById(R.id.core_values_layout);
        coreValuesFlowLayout = itemView.findViewById(R.id.core_values_flow_layout);

        // A glyph from the bundled font file, drawn grey at 25dp.
        placeholderDrawable = new FontDrawable.Builder(context, (char) 0xf091, "fontawesome-webfont.ttf")
                .setColor(context.getResources().getColor(R.color.grey_about)).setSizeDp(25).build();
    }

    public void bindData(AwardListViewModel awardListViewModel) {
        titleView.setText(awardListViewModel.getAwardTitle());
        awardedByView.setText(awardListViewModel.getAwardBy());
        // getAwardCreatedAt must hold a decimal number string, since Long.parseLong throws
        // NumberFormatException otherwise.
        createdAtView.setText(TimeUtility.formatTime(Long.parseLong(awardListViewModel.getAwardCreatedAt())));
        awardContainer.setTag(awardListViewModel.getAwardMlink());
        // Circular rounding is applied only when the hierarchy already has rounding params;
        // otherwise the image keeps its configured shape.
        RoundingParams roundingParams = profileImage.getHierarchy().getRoundingParams();
        if (roundingParams != null) {
            roundingParams.setRoundAsCircle(true);
            profileImage.getHierarchy().setRoundingParams(roundingParams);
        }
        profileImage.setBackgroundResource(R.drawable.theme_circular_rounded_corner_bg);
        profileImage.getHierarchy().setPlaceholderImage(placeholderDrawable);
        Uri uri = Uri.parse(awardListViewModel.getAwardImageURL());
        profileImage.setImageURI(uri);


        // Null and empty core values both hide the section, and visibility is set in both branches
        // because holders are recycled between awards.
        if (awardListViewModel.getCoreValues() != null && !awardListViewModel.getCoreValues().isEmpty()) {
            coreValuesLayout.setVisibility(View.VISIBLE);
            UiUtility.showCoreValues(awardListViewModel.getCoreValues(), coreValuesFlowLayout, true, false, null);
        } else {
            coreValuesLayout.setVisibility(View.GONE);
        }
        // Reward points appear only when Utility allows them for this feed, while gamification
        // points below are always shown.
        if(Utility.shouldShowRewardPoints(context,awardListViewModel.feed)) {
            rewardPointsLayout.setVisibility(View.VISIBLE);
            // Only the number is wrapped in a font tag coloured Constants.COLOR_BLACK, then
            // substituted into the resource string and parsed as HTML: 50 points becomes "<font
            // color='…'>50</font>" inside the surrounding label text.
            rewardPointsView.setText(KUtility.INSTANCE.fromHtml(String.format(context.getString(R.string.str_reward_point_fromated),
                    "<font color='" + Constants.COLOR_BLACK + "'>"
                            + awardListViewModel.getRewardPoints() + "</font>")));
        } else {
            rewardPointsLayout.setVisibility(View.GONE);
        }
        pointsView.setText(KUtility.INSTANCE.fromHtml(String.format(context.getString(R.string.str_gamification_point_fromated),
                "<font color='" + Constants.COLOR_BLACK + "'>"
                        + awardListViewModel.getGamificationPoints() + "</font>")));
    }
}
